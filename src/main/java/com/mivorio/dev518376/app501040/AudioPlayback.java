/*
 * Holds the playback-state enum, whose only value is Paused.
 */
package com.mivorio.dev518376.app501040;

public final class AudioPlayback {
	public enum PlaybackState {
		Paused
	}
}
