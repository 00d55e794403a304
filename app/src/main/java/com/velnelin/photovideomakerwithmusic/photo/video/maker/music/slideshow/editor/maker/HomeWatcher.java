/*
 * Listens for the system's close-system-dialogs broadcast and turns its reason extra into Home or
 * Recents calls on one listener. Construct it with a context, then call startWatch, which
 * registers a new receiver on that context, and stopWatch, which unregisters it. The receiver
 * reads mListener each time a broadcast arrives, so the listener can be set before or after
 * starting.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports the Home and Recents keys while started, from the system's close-system-dialogs
 * broadcast and its "reason" extra.
 */
public class HomeWatcher {
    /**
     * The extra key read from the broadcast; the two values below are the only reasons acted on.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter;
    private OnHomePressedListener mListener;
    /**
     * Null while not watching; stopWatch checks it to decide whether there is anything to
     * unregister.
     */
    private BroadcastReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onRecentAppPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Registers the receiver. The broadcast comes from the system, so a receiver that is not
     * exported still gets it; from API 33 the flag must be given.
     */
    public void startWatch() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason, or arriving while no listener is set, are dropped.
                // Reasons other than the two handled ones fall through with no call.
                if (reason == null || mListener == null) {
                    return;
                }
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    mListener.onHomePressed();
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    mListener.onRecentAppPressed();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    /**
     * Unregisters the receiver, if started.
     */
    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field makes a second stopWatch do nothing. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            mReceiver = null;
        }
    }
}
