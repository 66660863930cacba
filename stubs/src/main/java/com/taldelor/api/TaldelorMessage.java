/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): a voice message (no audio here): who
 * sent it, to whom, and whether it was sent and downloaded.
 */
package com.taldelor.api;

public class TaldelorMessage {
	private final TaldelorUser sender;
	private final TaldelorChatTarget receiver;
	boolean sent;
	boolean downloaded;

	TaldelorMessage(TaldelorUser sender, TaldelorChatTarget receiver) {
		this.sender = sender;
		this.receiver = receiver;
	}

	public TaldelorUser getSender() {
		return sender;
	}

	public TaldelorChatTarget getReceiver() {
		return receiver;
	}
}
