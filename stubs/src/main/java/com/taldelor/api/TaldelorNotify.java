/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): a group notice; no call makes one here.
 */
package com.taldelor.api;

public class TaldelorNotify {
}
