/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): a room, known by id; it holds the
 * users who entered it.
 */
package com.taldelor.api;

import java.util.HashSet;
import java.util.Set;

public class TaldelorRoom extends TaldelorChatTarget {
	private final int roomID;
	final Set<String> members = new HashSet<String>();

	TaldelorRoom(int roomID) {
		this.roomID = roomID;
	}

	public int getRoomID() {
		return roomID;
	}

	@Override
	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeRoom;
	}
}
