/* Stand-in for the vendor's cloud speech SDK (see README): the player's events. */
package com.velvalia.hcicloudsdk.player;

public class TTSCommonPlayer {
	public enum PlayerEvent {
		PLAYER_EVENT_BEGIN,
		PLAYER_EVENT_PAUSE,
		PLAYER_EVENT_RESUME,
		PLAYER_EVENT_PROGRESS,
		PLAYER_EVENT_END,
		PLAYER_EVENT_DEVICE_ERROR,
		PLAYER_EVENT_ENGINE_ERROR
	}
}
