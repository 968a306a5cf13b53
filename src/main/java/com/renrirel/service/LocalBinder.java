/*
 * Binder handed to clients that bind in-process, giving them direct access to the
 * NotificationService it was built with.
 */
package com.renrirel.service;

import android.os.Binder;

public final class LocalBinder extends Binder {
	final NotificationService service;

	/**
	 * 构造方法
	 */
    public LocalBinder(NotificationService service) {
        this.service = service;
    }

    public final NotificationService getService() {
        return this.service;
    }
}
