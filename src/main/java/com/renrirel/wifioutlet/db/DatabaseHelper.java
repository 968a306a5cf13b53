/*
 * Opens the IoTDB database at schema version 2 and hands table creation and removal to the
 * DeviceDatabase singleton. Any upgrade drops the device table and recreates it empty, so saved
 * devices are lost.
 */
package com.renrirel.wifioutlet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//数据库操作类
public final class DatabaseHelper extends SQLiteOpenHelper{
	
	private Context context = null;
	
	public DatabaseHelper(Context context) {
		super(context, "IoTDB", null, 2);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		DeviceDatabase.getInstance(this.context).createTable(database);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		DeviceDatabase.getInstance(this.context).dropTable(database);
		onCreate(database);
	}
}
