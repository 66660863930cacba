package com.ixtenia.androidlibrary;

import android.app.AlertDialog;

import air.AirHost;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTargetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The voice-chat extension as AIR uses it: init, login, groups, a talk to a friend played back, a friend's message played, a room, an alert. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatExample {
	private AirHost air;

	private void call(String name, Object... args) throws Exception {
		// Prints each call and its result for reading; this example asserts nothing.
		System.out.println(name + java.util.Arrays.toString(args));
		System.out.println("  returns " + air.call(name, args));
	}

	@Test
	public void run() throws Exception {
		air = new AirHost(new UDExtension());
		// Replaces AirHost's listener, which asserts the code, with one that only prints.
		air.context.setStatusEventListener((code, level) -> System.out.println("  status " + code + ": " + level));
		call("Init", "demo-app-key");
		call("Login", "amy");
		call("Extra", 4, "Friends", 0, "");     // create group
		call("Extra", 3, "", 0, "");            // join world: none yet, so it is created
		call("Extra", 0, "bob", 0, "");         // talk to friend bob
		call("Extra", 1, "", 0, "");            // stop talking: the message is sent
		call("Extra", 2, "", 0, "");            // play message 0
		System.out.println("bob sends a message to the group Friends");
		TaldelorAPI.getInstance().receiveMessage("bob", TaldelorChatTargetType.TaldelorChatTargetTypeGroup, 1);
		// The received message comes through the main looper, so that runs before message 1 is
		// played.
		AirHost.idle();
		call("Extra", 2, "", 1, "");            // play message 1, bob's
		call("Extra", 11, "", 7, "");           // enter room 7
		call("Extra", 12, "", 7, "");           // talk in room 7
		call("Extra", 1, "", 0, "");
		call("showAlert", "Voice chat", "Leave the room?", 0, "Stay", "Leave");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("  alert buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " / "
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "; pressing Leave");
		// The negative button is the second text, "Leave".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		call("LoginOut");
	}
}
