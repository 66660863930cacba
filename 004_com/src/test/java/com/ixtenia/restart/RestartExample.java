/*
 * Drives the restart extension through an AirHost wrapping UDExtension, printing each native call
 * with its arguments and result, each status event, and what each button press starts. The order
 * matters: Init comes first, then showMessage with one and with two buttons, Show pressed both
 * ways, and Logout. After Logout's button it prints whether the process was killed. Last, it
 * builds an EndClass activity and prints the class it starts and whether it is finishing.
 */
package com.ixtenia.restart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;

import air.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The restart extension as AIR uses it: init, each dialog with its buttons pressed, and EndClass restarting the game. */
@RunWith(RobolectricTestRunner.class)
public class RestartExample {
	private AirHost air;

	/**
	 * Prints the name followed by the arguments in Arrays.toString form, e.g.
	 * "showMessage[Progress saved., Notice, , OK]", then the result; string concatenation prints a
	 * null result as "null".
	 */
	private void call(String name, Object... args) throws Exception {
		System.out.println(name + java.util.Arrays.toString(args));
		System.out.println("  returns " + air.call(name, args));
	}

	/**
	 * Clicks a button on the latest dialog and waits for AirHost.idle(). It then reads the next
	 * activity started from the host's activity. A null intent means the press started nothing,
	 * and then nothing is printed.
	 */
	private void press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("  pressing " + dialog.getButton(button).getText());
		dialog.getButton(button).performClick();
		AirHost.idle();
		Intent started = shadowOf(air.activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("  started " + started.getAction() + " packName=" + started.getStringExtra("packName"));
		}
	}

	@Test
	public void run() throws Exception {
		air = new AirHost(new UDExtension());
		// The listener is set before Init because dispatchStatusEventAsync drops events while no
		// listener is set.
		air.context.setStatusEventListener((code, level) -> System.out.println("  status " + code + ": " + level));
		call("Init");
		// The empty cancel label gives a dialog with only the positive button; the negative one is
		// GONE, as RestartTest checks.
		call("showMessage", "Progress saved.", "Notice", "", "OK");
		press(AlertDialog.BUTTON_POSITIVE);
		call("showMessage", "Save before leaving?", "Notice", "Cancel", "OK");
		press(AlertDialog.BUTTON_POSITIVE);
		call("showMessage", "Save before leaving?", "Notice", "Cancel", "OK");
		press(AlertDialog.BUTTON_NEGATIVE);
		call("Show", "Leave the game?", "Exit", "Restart", "Stay");
		press(AlertDialog.BUTTON_NEGATIVE);
		call("Show", "Leave the game?", "Exit", "Restart", "Stay");
		press(AlertDialog.BUTTON_POSITIVE);
		call("Logout", "Please log in again.", "Logged out", "OK");
		press(AlertDialog.BUTTON_POSITIVE);
		System.out.println("  process killed: " + ShadowProcess.wasKilled(Process.myPid()));
		// Built without a packName extra, in the same process after Init.
		Activity end = Robolectric.buildActivity(EndClass.class).setup().get();
		System.out.println("EndClass started " + shadowOf(end).getNextStartedActivity().getComponent().getClassName()
				+ ", finishing: " + end.isFinishing());
	}
}
