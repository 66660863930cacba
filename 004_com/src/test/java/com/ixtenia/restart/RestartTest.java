/*
 * Checks each function of the restart extension through AirHost. It covers Init's status event
 * with the package name, the Logout, Show and showMessage dialogs and the events their buttons
 * send, and EndClass relaunching the game. It also covers calls made before Init, with too few
 * arguments, or off the main thread. Events are read in order from air.events as XML strings.
 * setUp clears the static UDContext.sdkCtrl before each test, since a static field would otherwise
 * carry one test's state into the next.
 */
package com.ixtenia.restart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.View;

import air.AirHost;

import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {
	private static final String PKG = "com.ixtenia.restart";
	/**
	 * Form of a button event with code 1; for example String.format(END, 3, "cancel") gives
	 * "<root><jcid>3</jcid><code>1</code><message>cancel</message></root>". The tests use jcid 3
	 * for Show and 4 for showMessage.
	 */
	private static final String END = "<root><jcid>%d</jcid><code>1</code><message>%s</message></root>";
	private AirHost air;

	@Before
	public void setUp() throws Exception {
		UDContext.sdkCtrl = null;
		air = new AirHost(new UDExtension());
	}

	/** Presses the button of the latest dialog and returns the activity started from the game's activity. */
	private Intent press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		AirHost.idle();
		return shadowOf(air.activity).getNextStartedActivity();
	}

	/**
	 * The intent must carry the action "com.ixtenia.restart.EndClass" and the packName extra. The
	 * package manager must also resolve it to EndClass, so the action alone reaches that activity.
	 */
	private void assertEndClass(Intent started) {
		assertEquals(PKG + ".EndClass", started.getAction());
		assertEquals(PKG, started.getStringExtra("packName"));
		assertEquals(EndClass.class.getName(), air.activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
	}

	@Test
	public void initSendsPackageName() throws Exception {
		assertEquals(1, air.call("Init").getAsInt());
		// Init must return 1 and send exactly one event, with jcid 1 and the app's package name.
		assertEquals(Collections.singletonList("<root><jcid>1</jcid><code>1</code><message>初始化完成</message><packageName>" + PKG + "</packageName></root>"), air.events);
	}

	@Test
	public void logoutStartsEndClassAndKillsProcess() throws Exception {
		air.call("Init");
		assertEquals(1, air.call("Logout", "Log in again", "Logged out", "OK").getAsInt());
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Logged out", dialog.getTitle());
		assertEquals("Log in again", dialog.getMessage());
		// The dialog can't be cancelled, so it is left only through its button.
		assertFalse(dialog.isCancelable());
		assertEndClass(press(AlertDialog.BUTTON_POSITIVE));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void showButtons() throws Exception {
		air.call("Init");
		// Drops Init's event so that only the button events are compared.
		air.events.clear();
		air.call("Show", "Quit?", "Exit", "Yes", "No");
		assertEndClass(press(AlertDialog.BUTTON_POSITIVE));
		air.call("Show", "Quit?", "Exit", "Yes", "No");
		assertNull(press(AlertDialog.BUTTON_NEGATIVE));
		// The positive press, which starts EndClass, is expected as "cancel". The negative press,
		// which starts nothing, is expected as "confirm".
		assertEquals(Arrays.asList(String.format(END, 3, "cancel"), String.format(END, 3, "confirm")), air.events);
	}

	@Test
	public void showMessageButtons() throws Exception {
		air.call("Init");
		air.events.clear();
		air.call("showMessage", "Saved", "Info", "", "OK");
		// An empty negative label must hide the negative button.
		assertEquals(View.GONE, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		press(AlertDialog.BUTTON_POSITIVE);
		air.call("showMessage", "Save?", "Info", "Cancel", "OK");
		press(AlertDialog.BUTTON_POSITIVE);
		air.call("showMessage", "Save?", "Info", "Cancel", "OK");
		press(AlertDialog.BUTTON_NEGATIVE);
		// For showMessage the positive press is expected as "confirm" and the negative as
		// "cancel", one event per press in order.
		assertEquals(Arrays.asList(String.format(END, 4, "confirm"), String.format(END, 4, "cancel"), String.format(END, 4, "confirm")), air.events);
	}

	@Test
	public void endClassStartsGame() throws Exception {
		air.call("Init");
		Activity end = Robolectric.buildActivity(EndClass.class).setup().get();
		// With no packName extra after Init, EndClass starts the host activity's own class and
		// finishes itself.
		assertEquals(air.activity.getClass().getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		assertTrue(end.isFinishing());
		// In a new process there is no wrapper: the package's launch intent starts the game.
		UDContext.sdkCtrl = null;
		// Registers a MAIN/LAUNCHER activity for the package, so that its launch intent resolves
		// to it.
		ComponentName game = new ComponentName(PKG, "com.ixtenia.Game");
		shadowOf(air.activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(air.activity.getPackageManager()).addIntentFilterForActivity(game, main);
		end = Robolectric.buildActivity(EndClass.class, new Intent().putExtra("packName", PKG)).setup().get();
		assertEquals(game, shadowOf(end).getNextStartedActivity().getComponent());
		assertTrue(end.isFinishing());
	}

	@Test
	public void callsBeforeInitOrWithTooFewArguments() throws Exception {
		// Before Init each function returns 1 and shows no dialog.
		assertEquals(1, air.call("Logout", "a", "b", "c").getAsInt());
		assertEquals(1, air.call("Show", "a", "b", "c", "d").getAsInt());
		assertEquals(1, air.call("showMessage", "a", "b", "", "d").getAsInt());
		assertNull(ShadowAlertDialog.getLatestDialog());
		air.call("Init");
		// After Init, Logout needs three arguments and Show and showMessage need four; with fewer,
		// each returns null and no dialog appears.
		assertNull(air.call("Logout", "a", "b"));
		assertNull(air.call("Show", "a", "b", "c"));
		assertNull(air.call("showMessage", "a", "b", "c"));
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Off the main looper, FREObject.newObject(int) throws FREWrongThreadException; the test
		// expects Init called there to return null. get() waits for the thread.
		FutureTask<FREObject> offThread = new FutureTask<FREObject>(() -> air.context.getFunctions().get("Init").call(air.context, new FREObject[0]));
		new Thread(offThread).start();
		assertNull(offThread.get());
	}
}
