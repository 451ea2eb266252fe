/*
 * Base for the service's request handlers: it holds the context given at construction and sends
 * results with LocalBroadcastManager, so they reach only receivers registered inside this app
 * process.
 */
package lv.synelor.pf.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class IntentHandler {

    private Context mContext;

    protected IntentHandler(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected ContentResolver getContentResolver() { return mContext.getContentResolver(); }

    protected void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public abstract void handle(Intent intent);

}
