/*
 * Stores discovered devices in one SQLite table, device_table, through a single process-wide
 * instance. DatabaseHelper calls createTable and dropTable with the database it is opening, while
 * the load, save, update and delete methods open the database themselves and close it before
 * returning. Saving matches rows by MAC address, but updating and deleting match by UUID. The
 * device_type column carries DeviceInfo.udpPort.
 */
package com.renrirel.wifioutlet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renrirel.device.DeviceInfo;

import java.util.ArrayList;

public final class DeviceDatabase {

	// 单例设计模式(Singleton)
	private static DeviceDatabase instance = null;
	
	/**
	 * A second monitor used by dropTable and saveDevice, on top of the lock that the synchronized
	 * methods take on this.
	 */
	protected Object lock = new Object();
	protected DatabaseHelper helper = null;
	
	// 单例设计模式(Singleton)，私有构造器，防止实例化
	private DeviceDatabase(final Context context) {
		this.helper = new DatabaseHelper(context);
	}
	
	// 单例设计模式(Singleton)，工厂方法
	public static DeviceDatabase getInstance(final Context context) {
		// The context passed on the first call is the one kept; later calls ignore theirs.
		if (DeviceDatabase.instance == null) {
			DeviceDatabase.instance = new DeviceDatabase(context);
		}	
		
		return DeviceDatabase.instance;
	}
	
	// 创建表格
	public synchronized void createTable(final SQLiteDatabase database) {
		if (database != null) {
			try {
				final StringBuffer buffer = new StringBuffer();
				// IF NOT EXISTS makes a repeated call harmless. An SQLException is printed and
				// swallowed, which leaves the table absent.
				buffer.append("CREATE TABLE IF NOT EXISTS " + "device_table" + " (");
				buffer.append("device_id" + " " + "INTEGER PRIMARY KEY AUTOINCREMENT,");
				buffer.append("device_name" + " " + "TEXT,");
				buffer.append("device_type" + " " + "TEXT,");
				buffer.append("ip_address" + " " + "TEXT,");
				buffer.append("mac_address" + " " + "TEXT,");
				buffer.append("uuid" + " " + "TEXT,");
				buffer.append("vendor_name" + " " + "TEXT)");

				database.execSQL(buffer.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
	}
	
	// 删除表格
	public synchronized boolean dropTable(final SQLiteDatabase database) {
		// Returns false when the database is null or the DROP fails, and true otherwise.
		boolean bRet = true;
		synchronized (this.lock) {
			try {
				if (database != null) {
					database.execSQL("DROP TABLE IF EXISTS " + "device_table");
				} else {
					bRet = false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				bRet = false;
			}
		}

		return bRet;		
	}
	
	// 获取所有设备
	public synchronized ArrayList<DeviceInfo> loadDevices() {
		ArrayList<DeviceInfo> result = new ArrayList<DeviceInfo>();
				
		// getWritableDatabase may run onCreate or onUpgrade through DatabaseHelper before the
		// query executes.
		SQLiteDatabase database = this.helper.getWritableDatabase();
		if(database.isOpen()){
			Cursor cursor = database.query("device_table", null, null, null, null, null, null);
			while(cursor.moveToNext()){
				DeviceInfo device = new DeviceInfo();		
				
				final int name = cursor.getColumnIndex("device_name");
				device.name = cursor.getString(name);
				
				final int ip = cursor.getColumnIndex("ip_address");
				device.ip = cursor.getString(ip);
				
				final int mac = cursor.getColumnIndex("mac_address");
				device.macAddress = cursor.getString(mac);
				
				final int uuid = cursor.getColumnIndex("uuid");
				device.uuid = cursor.getString(uuid);
				
				// device_type is read as an integer into udpPort, matching what saveDevice writes
				// there.
				final int port = cursor.getColumnIndex("device_type");
				device.udpPort = cursor.getInt(port);
				
				result.add(device);
			}
			cursor.close();
		}
		// Closing here means every later call reopens the database through the helper.
		database.close();
		
		return result;		
	}
	
	
	// 插入/更新 设备
	public synchronized void saveDevice(DeviceInfo params) {
		synchronized (lock) {
			Cursor cursor = null;
			SQLiteDatabase database = null;
			
			// A device with an empty uuid is never written.
			if (params == null || params.uuid.isEmpty() || this.helper == null) {
				return;
			}
			
			try {
				database = this.helper.getWritableDatabase();
				database.beginTransaction();
				// Looking up the MAC first decides between insert and update, so saving the same
				// MAC again rewrites its row instead of adding another.
				cursor = database.rawQuery("select * from " + "device_table" + " where " + "mac_address" + "=? ",
						new String[] { params.macAddress });
				final int count = cursor.getCount();
				final StringBuilder builder = new StringBuilder();
				final Object[] parm;
				if (count == 0) {
					builder.append("insert into " + "device_table" + "("
							+ "device_name" + "," 
							+ "ip_address" + "," 
							+ "mac_address" + "," 
							+ "vendor_name" + "," 
							+ "device_type" + ","
							+ "uuid" + ")  values(?, ?, ?, ?, ?, ?)");

					// Values follow the column order of the insert statement, so label lands in
					// vendor_name and udpPort lands in device_type.
					parm = new Object[] { 
							params.name, 
							params.ip, 
							params.macAddress, 
							params.label,
							params.udpPort,
							params.uuid };
					
				} else {
					builder.append("update " + "device_table" + " set "
							+ "device_name" + "=?, " 
							+ "ip_address" + "=?, " 
							+ "mac_address" + "=?, "
							+ "device_type" + "=?, "
							+ "uuid" + "=?, "
							+ "vendor_name" + "=?"
							+ " where " 
							+ "mac_address" + "=? ");
	
					// The trailing macAddress binds the WHERE clause; the other six values follow
					// the SET order.
					parm = new Object[] { 
							params.name, 
							params.ip, 
							params.macAddress, 
							params.udpPort,
							params.uuid,
							params.label,
							params.macAddress	// 按照设备的Mac地址更新
							};
				}
				database.execSQL(builder.toString(), parm);
				// endTransaction commits only a transaction marked successful, so after an
				// SQLException the write is rolled back.
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// The cursor and transaction are cleaned up only when the database was actually
				// obtained.
				if (database != null) {
					if (cursor != null)
						cursor.close();
					database.endTransaction();
					database.close();
				}
			}					
		}
	}
	
	// 更新设备信息(仅根据UUID)
	public synchronized void updateDevice(final DeviceInfo devInfo) {
		final SQLiteDatabase database = this.helper.getWritableDatabase();
		if(database.isOpen()){
			ContentValues values = new ContentValues();
			values.put("device_name", devInfo.name);
			values.put("ip_address", devInfo.ip);
			values.put("mac_address", devInfo.macAddress);
			values.put("vendor_name", devInfo.label);
			values.put("device_type", devInfo.udpPort);
			values.put("uuid", devInfo.uuid);

			// Every column is overwritten in each row whose uuid matches. If no row matches,
			// nothing changes and no row is added.
			database.update("device_table", values,
						"uuid" + "=?",
						new String[] { devInfo.uuid});
		}
		database.close();		
	}
	
	// 删除设备(仅根据UUID)
	public synchronized void deleteDevice(final DeviceInfo devInfo) {
		final SQLiteDatabase database = this.helper.getWritableDatabase();
		if(database.isOpen()){
			// Removes every row that shares the device's uuid, however many there are.
			database.delete("device_table", 
					"uuid" + "=?",
					new String[] { devInfo.uuid });
		}		
		database.close();		
	}	
}
