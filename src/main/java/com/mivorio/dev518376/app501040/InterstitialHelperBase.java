/*
 * Static state for interstitial helpers tied to audio playback: a broadcast manager, a receiver,
 * the last captured audio item and a flag that requests the next one. On the expected action, the
 * receiver parses the playback state name. When playback is paused and an update is pending, it
 * stores the item from the intent and clears the flag.
 */
package com.mivorio.dev518376.app501040;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static AudioServiceReceiver audioServiceReceiver = null;
    static android.support.v4.content.LocalBroadcastManager broadcastManager = null;

    static AudioItem audioItem = null;
    static boolean pendingAudioUpdate = false;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            if (data != null && "".equals(data.getAction())) {

                String playbackStateName = data.getStringExtra("");

                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing.
                AudioPlayback.PlaybackState state = AudioPlayback.PlaybackState.valueOf(playbackStateName);

                switch (state) {
                    case Paused:
                        // Only the first pause after the flag is raised captures an item; later
                        // pauses leave audioItem unchanged.
                        if (pendingAudioUpdate) {
                            audioItem = data.getParcelableExtra("");
                            pendingAudioUpdate = false;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
