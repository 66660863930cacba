/*
 * Stand-in for the voice-chat SDK (com.taldelor.api, which can't be had): a group. The caller fills one in to
 * create it; TaldelorAPI gives it its id and keeps its owner and members.
 */
package com.taldelor.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class TaldelorGroup extends TaldelorChatTarget {
	private long groupID;
	private String groupName;
	String owner;
	final Set<String> members = new LinkedHashSet<String>();

	public long getGroupID() {
		return groupID;
	}

	void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupInfo(String groupInfo) {
	}

	public void setOwnerType(int ownerType) {
	}

	public void setNeedAuthentication(boolean needAuthentication) {
	}

	@Override
	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeGroup;
	}
}
