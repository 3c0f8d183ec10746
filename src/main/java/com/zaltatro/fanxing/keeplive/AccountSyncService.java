package com.zaltatro.fanxing.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountSyncService extends Service {
	// 同步适配器
	private static AccountSyncAdapter syncAdapter = null;
	private static final Object lock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		// The lock keeps one adapter shared by all instances. onBind relies on onCreate having
		// created it.
		synchronized (lock) {
			if (syncAdapter == null)
				syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
