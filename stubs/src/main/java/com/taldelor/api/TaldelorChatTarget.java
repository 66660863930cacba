/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): what a talk or message goes to: a
 * user, a group or a room.
 */
package com.taldelor.api;

public abstract class TaldelorChatTarget {
	public abstract TaldelorChatTargetType getType();
}
