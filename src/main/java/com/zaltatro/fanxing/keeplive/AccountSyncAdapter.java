package com.zaltatro.fanxing.keeplive;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The sync adapter of the keep-alive account. There is no data to sync: a periodic sync only
 * wakes the process, and the adapter makes sure the keep-alive service runs.
 */
public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            KeepLiveManager.startKeepLiveService();
        } catch (Exception e) {
            // Starting a service from the background can be refused; the next sync tries again.
            syncResult.stats.numIoExceptions++;
        }
    }
}
