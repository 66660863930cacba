package com.taldelor.api.listener;

import com.taldelor.api.TaldelorRoom;
import com.taldelor.api.TaldelorUser;

import java.util.List;

public abstract interface RoomListener extends TaldelorListener
{
  public abstract void onEnterRoom(int code, long lastMsgId, TaldelorRoom room);

  public abstract void onLeaveRoom(int code, TaldelorRoom room);

  public abstract void onRequestRoomInfo(int code, TaldelorRoom room);

  public abstract void onGetRoomList(int code, List<TaldelorRoom> roomList);

  public abstract void onGetRoomMemberList(int code, TaldelorRoom room, List<TaldelorUser> totalMembers, List<TaldelorUser> currentPageMembers, int pageIndex);
}
