/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): told of talks and messages.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorUser;

import java.util.List;

public interface ChatListener extends TaldelorListener {
	void onStartTalk(int code, boolean isRealTime, int duration, TaldelorChatTarget to);

	void onStopTalk(int code, TaldelorMessage message, boolean isRealTime);

	void onSendMessage(int code, TaldelorMessage message);

	void onReceiveMessage(int code, TaldelorMessage message);

	void onDownloadMessage(int code, TaldelorMessage message);

	void onDecodeMessage(int code, TaldelorMessage message);

	void onGetMessageList(int code, List<TaldelorMessage> messages);

	void onGetCustomerService(int code, TaldelorUser service, int sessionId, String accessInfo);

	void onOutputAudioData(byte[] audioData);

	void onReleaseMessage(int code);

	void onReport(int code, TaldelorMessage message);
}
