package com.belrivia.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeUtils {
    /** Android's broadcast of a volume change, with the stream that changed in EXTRA_VOLUME_STREAM_TYPE. */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeCallback {
        void volumeChanged();
    }

    /** Calls callback on each change of the media volume; returns the receiver, to unregister it. */
    public static BroadcastReceiver registerVolumeReceiver(Context context, final VolumeCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Changes to other streams are ignored. An intent without the extra reads as -1,
                // which never matches.
                if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                    callback.volumeChanged();
                }
            }
        };
        // Each call registers another receiver. Only the returned one can be unregistered.
        context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
        return receiver;
    }

    public static void unRegisterVolumeReceiver(Context context, BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }
}
