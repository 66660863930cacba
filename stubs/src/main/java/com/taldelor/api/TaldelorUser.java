/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): a user, known by name.
 */
package com.taldelor.api;

public class TaldelorUser extends TaldelorChatTarget {
	private final String name;
	String nickname;

	TaldelorUser(String name) {
		this.name = name;
		this.nickname = name;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	@Override
	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeUser;
	}
}
