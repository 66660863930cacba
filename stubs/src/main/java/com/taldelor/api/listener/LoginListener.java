/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): told of login and logout.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorUser;

public interface LoginListener extends TaldelorListener {
	void onLogin(int code, TaldelorUser user);

	void onLogout(int code);

	void onReconnecting(int code, TaldelorUser user);
}
