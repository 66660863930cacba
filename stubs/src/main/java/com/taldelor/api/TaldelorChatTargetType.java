/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): what a chat target is.
 */
package com.taldelor.api;

public enum TaldelorChatTargetType {
	TaldelorChatTargetTypeUser, TaldelorChatTargetTypeGroup, TaldelorChatTargetTypeRoom
}
