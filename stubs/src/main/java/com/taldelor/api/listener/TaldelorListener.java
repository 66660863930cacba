/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): the base of the listeners that
 * TaldelorAPI.addListener takes.
 */
package com.taldelor.api.listener;

public interface TaldelorListener {
}
