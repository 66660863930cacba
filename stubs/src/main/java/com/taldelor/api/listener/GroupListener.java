/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): told of groups.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;

import java.util.List;

public interface GroupListener extends TaldelorListener {
	void onCreateGroup(int code, TaldelorGroup group);

	/** pageGroups: the page asked for; groups: every page found since resetGroupSearch. */
	void onSearchGroupList(int code, List<TaldelorGroup> pageGroups, List<TaldelorGroup> groups, int totalPages);

	void onJoinGroup(int code, TaldelorGroup group);

	void onLeaveGroup(int code, TaldelorGroup group);

	void onKickOutUser(int code, TaldelorGroup group);

	void onChangeGroupOwner(int code, TaldelorGroup group);

	void onDismissGroup(int code, TaldelorGroup group);

	void onGetGroupList(int code, List<TaldelorGroup> groups);

	void onGetGroupMemberList(int code, List<TaldelorUser> users, List<TaldelorUser> admins, TaldelorGroup group, int unSynced);

	void onGetOfflineMessageList(int code, List<TaldelorMessage> messages);

	void onModifyGroupInfo(int code, TaldelorGroup group);

	void onRequestGroupInfo(int code, TaldelorGroup group);

	void onReceiveGroupInvite(int code, TaldelorGroup group, TaldelorUser inviter, String reason);

	void onReceiveRequestJoinGroup(int code, TaldelorGroup group, TaldelorUser applicant, String reason);

	void onReceiveReplayJoinGroup(int code, TaldelorGroup group, TaldelorUser deal, String reason, boolean agreed);

	void onSendNotify(int code, TaldelorNotify notify);

	void onUserJoinGroup(TaldelorGroup group, TaldelorUser member);

	void onUserLeaveGroup(TaldelorGroup group, TaldelorUser member);

	void onUserKickdFromGroup(TaldelorGroup group, TaldelorUser owner, TaldelorUser kickedUser);

	void onUserDismissGroup(TaldelorGroup group, TaldelorUser owner);
}
