/*
 * Tests the voice-chat AIR extension through AirHost. Each call goes to a context function, and
 * the status events it sends are recorded as XML strings in air.events. Group and room answers
 * don't appear as events; they show up only as SDKWrapper log lines, which answers() reads back.
 * setUp clears the static UDContext.sdkCtrl so each test creates its own wrapper through Init. The
 * init and relogin helpers clear the events afterwards, so later asserts see only what the test's
 * own calls sent.
 */
package com.ixtenia.androidlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import air.AirHost;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTargetType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
	/**
	 * jcid names the event and code holds its result, e.g. GET_LOGIN_SUCCESS with 1.
	 */
	private static final String OK = "<root><jcid>%s</jcid><code>%d</code></root>";
	private AirHost air;

	@Before
	public void setUp() throws Exception {
		// The field is static, so without this a wrapper would carry over from one test to the
		// next.
		UDContext.sdkCtrl = null;
		air = new AirHost(new UDExtension());
	}

	private void init(String user) throws Exception {
		air.call("Init", "key");
		air.call("Login", user);
		air.events.clear();
	}

	private void relogin(String user) throws Exception {
		air.call("LoginOut");
		air.call("Login", user);
		air.events.clear();
	}

	private void extra(int code, String name, int id, String user) throws Exception {
		// Every action sent through this helper must return 1, even when it changes nothing.
		assertEquals(1, air.call("Extra", code, name, id, user).getAsInt());
	}

	private String talk(String name, int type, int code, long target) {
		// In these tests, type follows the target: 1 for a friend with groupID -1, 2 for a group
		// and 3 for a room.
		return "<root><jcid>SHOW_TALK_MESSAGE</jcid><name>" + name + "</name><type>" + type + "</type><code>" + code + "</code><groupID>" + target + "</groupID></root>";
	}

	/** The wrapper's log lines that tell a group or room answer. */
	private List<String> answers() {
		List<String> answers = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKWrapper")) {
			if (item.msg.matches("on(EnterRoom|JoinGroup|LeaveGroup|KickOutUser|ChangeGroupOwner|DismissGroup) \t (CODE_OK|ELSE)")) {
				// The tab separator is replaced by a space, so entries read like "onJoinGroup
				// CODE_OK".
				answers.add(item.msg.replace(" \t ", " "));
			}
		}
		return answers;
	}

	private int createGroup(String name) throws Exception {
		extra(4, name, 0, "");
		return created(name);
	}

	/** Takes the last event, which must tell the group name was created, and gives its id. */
	private int created(String name) {
		String event = air.events.remove(air.events.size() - 1);
		// The event carries the name XML-escaped, so "team&co" must appear as "team&amp;co".
		assertTrue(event, event.startsWith("<root><jcid>CREATE_GROUP</jcid><code>1</code><name>" + name.replace("&", "&amp;") + "</name><id>"));
		// Keeps only the digits inside <id>, e.g. "...<id>42</id>..." gives 42.
		return Integer.parseInt(event.replaceAll(".*<id>(\\d+)</id>.*", "$1"));
	}

	@Test
	public void initLoginAndLogout() throws Exception {
		assertEquals(1, air.call("Init", "key").getAsInt());
		air.call("Login", "amy");
		air.call("LoginOut");
		air.call("Login", "");
		air.call("LoginOut");
		// A login with "" gives GET_LOGIN_SUCCESS with code 0, and the LoginOut after a real login
		// sends GET_SWITCH_ACCOUNT. The final LoginOut sends nothing.
		assertEquals(Arrays.asList("<root><jcid>GET_INIT_COMPLETE</jcid><code>1</code><message>初始化完成</message></root>",
				String.format(OK, "GET_LOGIN_SUCCESS", 1), String.format(OK, "GET_SWITCH_ACCOUNT", 1),
				String.format(OK, "GET_LOGIN_SUCCESS", 0)), air.events);
	}

	@Test
	public void showAlert() throws Exception {
		air.call("Init", "key");
		for (int flag = 0; flag < 2; flag++) {
			assertEquals(1, air.call("showAlert", "Title", "Body", flag, "Yes", "No").getAsInt());
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("Body", shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		// Pressing the negative button in both dialogs logs the cancel line only once, so the flag
		// decides what that button does.
		assertEquals(1, ShadowLog.getLogsForTag("SDKWrapper").stream().filter(l -> l.msg.startsWith("Alert取消")).count());
	}

	@Test
	public void createAndJoinWorld() throws Exception {
		init("amy");
		int team = createGroup("team&co");
		// Code 3 joins the world group. None exists yet, so it is created as zhsjWorld, with an id
		// different from team's.
		extra(3, "", 0, "");
		assertTrue(created("zhsjWorld") != team);
		relogin("bob");
		// For bob the world group already exists, so he joins it: this gives one onJoinGroup
		// answer and no event.
		extra(3, "", 0, "");
		assertEquals(Arrays.asList("onJoinGroup CODE_OK"), answers());
		assertEquals(0, air.events.size());
	}

	@Test
	public void talkToFriendAndPlay() throws Exception {
		init("amy");
		// A stop while nothing is being said sends no event.
		extra(1, "", 0, "");
		extra(0, "bob", 0, "");
		extra(1, "", 0, "");
		extra(2, "", 0, "");
		extra(2, "", 1, "");
		assertEquals(Arrays.asList(talk("amy", 1, 0, -1), String.format(OK, "PLAY_TALK_MESSAGE", 1), String.format(OK, "PLAY_TALK_MESSAGE", 0)), air.events);
	}

	@Test
	public void talkStoppedEarlyLeavesTheNextTalkItsFullTime() throws Exception {
		init("amy");
		extra(0, "bob", 0, "");
		extra(1, "", 0, "");
		// The next talk starts 1 s after the first; the stop at 940 then comes 30.5 s after the
		// first talk began and 29.5 s after the second.
		Thread.sleep(1000);
		extra(0, "bob", 0, "");
		// the first talk's 30 s are over, the second's are not: it is still stopped when asked
		Thread.sleep(29500);
		extra(1, "", 0, "");
		assertEquals(Arrays.asList(talk("amy", 1, 0, -1), talk("amy", 1, 1, -1)), air.events);
	}

	@Test
	public void messageFromAnotherUserInGroupIsShownAndPlayed() throws Exception {
		init("amy");
		int team = createGroup("team");
		// AirHost.idle lets the main looper run whatever is queued, so the event is recorded
		// before the play call.
		TaldelorAPI.getInstance().receiveMessage("bob", TaldelorChatTargetType.TaldelorChatTargetTypeGroup, team);
		AirHost.idle();
		extra(2, "", 0, "");
		assertEquals(Arrays.asList(talk("bob", 2, 0, team), String.format(OK, "PLAY_TALK_MESSAGE", 1), String.format(OK, "PLAY_TALK_MESSAGE", 0)), air.events);
	}

	@Test
	public void talkInRoomAndGroup() throws Exception {
		init("amy");
		// Talking in room 7 before entering it, and stopping that talk, send nothing; only the
		// talk after code 11 gives an event.
		extra(12, "", 7, "");
		extra(1, "", 0, "");
		extra(11, "", 7, "");
		extra(12, "", 7, "");
		extra(1, "", 0, "");
		int team = createGroup("team");
		// Code 6 talks in the group given by both name and id.
		extra(6, "team", team, "");
		extra(1, "", 0, "");
		assertEquals(Arrays.asList("onEnterRoom CODE_OK"), answers());
		assertEquals(Arrays.asList(talk("amy", 3, 0, 7), talk("amy", 2, 1, team)), air.events);
	}

	@Test
	public void leaveKickChangeOwnerDismiss() throws Exception {
		init("amy");
		int team = createGroup("team");
		relogin("bob");
		// found by name, but not with that id: nothing is done
		extra(5, "team", team + 1, "");
		// Codes 5 and 7 join and leave; they give the first three answers.
		extra(5, "team", team, "");
		extra(7, "team", team, "");
		extra(5, "team", team, "");
		relogin("amy");
		// Code 9 from the owner hands the group to bob, who then uses code 8 to kick amy and code
		// 10 to dismiss it.
		extra(9, "team", team, "bob");
		relogin("bob");
		extra(8, "team", team, "amy");
		extra(10, "team", team, "");
		// Joining a dismissed group gives no answer, so the list ends with onDismissGroup.
		extra(5, "team", team, "");
		assertEquals(Arrays.asList("onJoinGroup CODE_OK", "onLeaveGroup CODE_OK", "onJoinGroup CODE_OK",
				"onChangeGroupOwner CODE_OK", "onKickOutUser CODE_OK", "onDismissGroup CODE_OK"), answers());
	}

	@Test
	public void callsBeforeInitOrWithTooFewArguments() throws Exception {
		assertEquals(1, air.call("Login", "amy").getAsInt());
		// Login, Extra and showAlert all return 1 even though Init hasn't run.
		assertEquals(1, air.call("Extra", 4, "team", 0, "").getAsInt());
		assertEquals(1, air.call("showAlert", "T", "B", 0, "Y", "N").getAsInt());
		air.call("Init", "key");
		air.events.clear();
		air.call("Login", "amy");
		// Extra given two of its four arguments still returns 1, but showAlert given three of its
		// five returns null and shows no dialog.
		assertEquals(1, air.call("Extra", 4, "team").getAsInt());
		assertNull(air.call("showAlert", "T", "B", 0));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(Arrays.asList(String.format(OK, "GET_LOGIN_SUCCESS", 1)), air.events);
		UDContext.sdkCtrl = null;
		// Init without a key returns null and leaves sdkCtrl unset.
		assertNull(air.call("Init"));
		assertNull(UDContext.sdkCtrl);
	}
}
