/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): told of a voice message playing.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorMessage;

public interface PlayListener extends TaldelorListener {
	void onPlayStart(int code, TaldelorMessage message);

	void onPlayStartReal(int code, long totalPlayTime, String text);

	void onPlayStop(int code);

	void onPlaying(int code, int lenFinished);
}
