/* Stand-in for the vendor's cloud speech SDK (see README): what the player reports. */
package com.velvalia.hcicloudsdk.player;

public interface TTSPlayerListener {
	void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent playerEvent);

	/** The piece of the text now playing, from beginPos up to endPos. */
	void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent playerEvent, int beginPos, int endPos);

	void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent playerEvent, int errorCode);
}
