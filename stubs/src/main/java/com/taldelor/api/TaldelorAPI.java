/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): its entry point. It keeps everything in
 * memory, as one device's session with the service from init on: the logged-in user, groups, rooms, talks and
 * messages; there is no audio. Each call answers the added listeners on the main thread, with code 0, or
 * NOT_LOGGED_IN / REFUSED when it can't be met (not logged in, no such group, not its owner or member).
 * An empty user name fails login with 400, the wrapper's authentication failure.
 * receiveMessage is the service's side: it stands for a message that another user sends to this device's user.
 */
package com.taldelor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldelor.api.listener.ChatListener;
import com.taldelor.api.listener.GroupListener;
import com.taldelor.api.listener.LoginListener;
import com.taldelor.api.listener.PlayListener;
import com.taldelor.api.listener.RoomListener;
import com.taldelor.api.listener.TaldelorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TaldelorAPI {
	private static final int NOT_LOGGED_IN = 1;
	private static final int REFUSED = 2;
	private static final int AUTH_FAILED = 400;
	private static final int PAGE_SIZE = 20;

	private static TaldelorAPI instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<TaldelorListener> listeners = new ArrayList<TaldelorListener>();
	private final Map<String, TaldelorUser> users = new HashMap<String, TaldelorUser>();
	private final Map<Long, TaldelorGroup> groups = new LinkedHashMap<Long, TaldelorGroup>();
	private final Map<Integer, TaldelorRoom> rooms = new HashMap<Integer, TaldelorRoom>();
	private final List<TaldelorGroup> searchResults = new ArrayList<TaldelorGroup>();
	private TaldelorUser me;
	private TaldelorChatTarget talkTarget;
	private boolean talkRealTime;
	private long lastId;

	public static synchronized TaldelorAPI getInstance() {
		if (instance == null) {
			instance = new TaldelorAPI();
		}
		return instance;
	}

	/** Starts the app's session afresh: no listeners, no user, and the in-memory service empty. */
	public void init(Context context, String appKey) {
		synchronized (TaldelorAPI.class) {
			instance = new TaldelorAPI();
		}
	}

	public void addListener(TaldelorListener listener) {
		listeners.add(listener);
	}

	public void login(String userName, String nickname) {
		int code = AUTH_FAILED;
		if (userName != null && userName.length() > 0) {
			me = requestUserInfo(userName, false);
			code = 0;
		}
		final int c = code;
		final TaldelorUser user = me;
		answer(LoginListener.class, l -> l.onLogin(c, user));
	}

	public void logout() {
		final int code = me == null ? NOT_LOGGED_IN : 0;
		me = null;
		talkTarget = null;
		answer(LoginListener.class, l -> l.onLogout(code));
	}

	public TaldelorUser requestUserInfo(String userName, boolean refresh) {
		TaldelorUser user = users.get(userName);
		if (user == null) {
			user = new TaldelorUser(userName);
			users.put(userName, user);
		}
		return user;
	}

	/************************ groups ************************/
	public void createGroup(final TaldelorGroup group, List<TaldelorUser> members) {
		final int code = me == null ? NOT_LOGGED_IN : 0;
		if (code == 0) {
			group.setGroupID(++lastId);
			group.owner = me.getName();
			group.members.add(me.getName());
			groups.put(group.getGroupID(), group);
		}
		answer(GroupListener.class, l -> l.onCreateGroup(code, group));
	}

	public void resetGroupSearch() {
		searchResults.clear();
	}

	/** Finds the groups whose name holds groupName; pageIndex counts from 0. */
	public void requestSearchGroup(String groupName, int pageIndex) {
		List<TaldelorGroup> found = new ArrayList<TaldelorGroup>();
		if (me != null) {
			for (TaldelorGroup group : groups.values()) {
				if (group.getGroupName() != null && group.getGroupName().contains(groupName)) {
					found.add(group);
				}
			}
		}
		final int code = me == null ? NOT_LOGGED_IN : 0;
		final int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		final List<TaldelorGroup> page = new ArrayList<TaldelorGroup>(
				found.subList(Math.min(pageIndex * PAGE_SIZE, found.size()), Math.min((pageIndex + 1) * PAGE_SIZE, found.size())));
		searchResults.addAll(page);
		final List<TaldelorGroup> all = new ArrayList<TaldelorGroup>(searchResults);
		answer(GroupListener.class, l -> l.onSearchGroupList(code, page, all, pages));
	}

	public void joinGroup(final TaldelorGroup group) {
		final TaldelorGroup g = findGroup(group);
		final int code = me == null ? NOT_LOGGED_IN : g == null ? REFUSED : 0;
		if (code == 0) {
			g.members.add(me.getName());
		}
		answer(GroupListener.class, l -> l.onJoinGroup(code, group));
	}

	public void leaveGroup(final TaldelorGroup group) {
		final int code = check(group, false, null);
		if (code == 0) {
			findGroup(group).members.remove(me.getName());
		}
		answer(GroupListener.class, l -> l.onLeaveGroup(code, group));
	}

	public void kickOutUser(final TaldelorGroup group, TaldelorUser user) {
		final int code = check(group, true, user.getName());
		if (code == 0) {
			findGroup(group).members.remove(user.getName());
		}
		answer(GroupListener.class, l -> l.onKickOutUser(code, group));
	}

	public void changeGroupowner(final TaldelorGroup group, TaldelorUser user) {
		final int code = check(group, true, user.getName());
		if (code == 0) {
			findGroup(group).owner = user.getName();
		}
		answer(GroupListener.class, l -> l.onChangeGroupOwner(code, group));
	}

	public void dismissGroup(final TaldelorGroup group) {
		final int code = check(group, true, null);
		if (code == 0) {
			groups.remove(group.getGroupID());
		}
		answer(GroupListener.class, l -> l.onDismissGroup(code, group));
	}

	/************************ rooms ************************/
	public TaldelorRoom requestRoomInfo(int roomID, boolean refresh) {
		TaldelorRoom room = rooms.get(roomID);
		if (room == null) {
			room = new TaldelorRoom(roomID);
			rooms.put(roomID, room);
		}
		return room;
	}

	public void enterRoom(final TaldelorRoom room) {
		final int code = me == null ? NOT_LOGGED_IN : 0;
		if (code == 0) {
			room.members.add(me.getName());
		}
		answer(RoomListener.class, l -> l.onEnterRoom(code, 0, room));
	}

	/** Realtime talk is open to the users inside the room. */
	public boolean supportRealtime(TaldelorRoom room) {
		return me != null && room.members.contains(me.getName());
	}

	/************************ talk and messages ************************/
	public void startTalk(TaldelorChatTarget to, WhineMode mode, int duration) {
		startTalk(to, mode, false, duration);
	}

	public void startTalk(final TaldelorChatTarget to, WhineMode mode, final boolean isRealTime, final int duration) {
		final int code = me == null ? NOT_LOGGED_IN : canTalkTo(to) ? 0 : REFUSED;
		if (code == 0) {
			talkTarget = to;
			talkRealTime = isRealTime;
		}
		answer(ChatListener.class, l -> l.onStartTalk(code, isRealTime, duration, to));
	}

	/** Ends the talk: its message goes from the logged-in user to the talk's target. */
	public void stopTalk() {
		final TaldelorMessage message = talkTarget == null ? null : new TaldelorMessage(me, talkTarget);
		final int code = message == null ? REFUSED : 0;
		final boolean realTime = talkRealTime;
		talkTarget = null;
		answer(ChatListener.class, l -> l.onStopTalk(code, message, realTime));
	}

	public void sendMessage(final TaldelorMessage message) {
		final int code = me == null ? NOT_LOGGED_IN : message.getSender() == me && canTalkTo(message.getReceiver()) ? 0 : REFUSED;
		if (code == 0) {
			message.sent = true;
		}
		answer(ChatListener.class, l -> l.onSendMessage(code, message));
	}

	/**
	 * The service delivers a message from another user, sender, to a target of this device's session: the logged-in
	 * user (targetType user, targetId unused), a group or a room by id. It is sent, so it can be downloaded and played.
	 */
	public void receiveMessage(String sender, TaldelorChatTargetType targetType, long targetId) {
		final TaldelorChatTarget to = targetType == TaldelorChatTargetType.TaldelorChatTargetTypeUser ? me
				: targetType == TaldelorChatTargetType.TaldelorChatTargetTypeGroup ? groups.get(targetId)
				: requestRoomInfo((int) targetId, false);
		final TaldelorMessage message = new TaldelorMessage(requestUserInfo(sender, false), to);
		message.sent = true;
		answer(ChatListener.class, l -> l.onReceiveMessage(0, message));
	}

	public void downloadMessage(final TaldelorMessage message) {
		final int code = me == null ? NOT_LOGGED_IN : message.sent ? 0 : REFUSED;
		message.downloaded = code == 0;
		answer(ChatListener.class, l -> l.onDownloadMessage(code, message));
	}

	public void playMessage(final TaldelorMessage message) {
		final int code = message.downloaded ? 0 : REFUSED;
		answer(PlayListener.class, l -> l.onPlayStart(code, message));
		if (code == 0) {
			answer(PlayListener.class, l -> l.onPlayStop(0));
		}
	}

	private boolean canTalkTo(TaldelorChatTarget to) {
		if (to instanceof TaldelorGroup) {
			TaldelorGroup group = findGroup((TaldelorGroup) to);
			return group != null && group.members.contains(me.getName());
		}
		if (to instanceof TaldelorRoom) {
			return supportRealtime((TaldelorRoom) to);
		}
		return to != null;
	}

	private TaldelorGroup findGroup(TaldelorGroup group) {
		return group == null ? null : groups.get(group.getGroupID());
	}

	/** 0 when the group exists, the logged-in user is its owner (or, ownerOnly false, a member), and member is in it. */
	private int check(TaldelorGroup group, boolean ownerOnly, String member) {
		TaldelorGroup g = findGroup(group);
		if (me == null) {
			return NOT_LOGGED_IN;
		}
		if (g == null || (ownerOnly ? !me.getName().equals(g.owner) : !g.members.contains(me.getName()))
				|| (member != null && !g.members.contains(member))) {
			return REFUSED;
		}
		return 0;
	}

	private <T extends TaldelorListener> void answer(final Class<T> type, final Consumer<T> call) {
		for (final TaldelorListener listener : new ArrayList<TaldelorListener>(listeners)) {
			if (type.isInstance(listener)) {
				handler.post(() -> call.accept(type.cast(listener)));
			}
		}
	}
}
