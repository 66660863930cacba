/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): the voice changer of a talk.
 */
package com.taldelor.api;

public enum WhineMode {
	DEFAULT
}
