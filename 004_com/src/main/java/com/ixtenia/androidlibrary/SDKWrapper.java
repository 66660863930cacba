/*
 * Bridges calls made with FREObject argument arrays to the voice chat SDK singleton, and reports
 * results back as small XML strings sent in broadcasts limited to the app's own package. The
 * constructor initializes the SDK and registers five listener objects. udLogin, udLogout and
 * udExtraFunction only issue requests; their results arrive later in the listener callbacks. Group
 * actions take two steps: udExtraFunction stores the action in _groupCtrlFlag along with the
 * target IDs and starts a search, and onSearchGroupList later reads those fields to act on the
 * matching group. Sent and received voice messages are kept in _messages under the index that is
 * broadcast, and a later PlayTalkMessage request uses that index to download and play one of them.
 */
package com.ixtenia.androidlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREObject;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorChatTargetType;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorRoom;
import com.taldelor.api.TaldelorUser;
import com.taldelor.api.WhineMode;
import com.taldelor.api.listener.ChatListener;
import com.taldelor.api.listener.GroupListener;
import com.taldelor.api.listener.LoginListener;
import com.taldelor.api.listener.PlayListener;
import com.taldelor.api.listener.RoomListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the pending group action, target IDs, recording flag and message history as instance state
 * shared between the entry methods and the asynchronous listener callbacks.
 */
public class SDKWrapper {
	
	private final static String TAG = "SDKWrapper";
	// 录音时间
	private final int MaxTalkTime = 30000; // 30s
	// 开始录音标志位
	private volatile boolean _talkFlag = false;
	// 录音计时器
	private Timer _talkTimer = null;
	// 接收到的消息列表
	private List<TaldelorMessage> _messages = new ArrayList<TaldelorMessage> ();
	// 接收到的消息计数
	private int _msgCount = 0;
	
	/**
	 * Static, so each new SDKWrapper overwrites it; dialogs and every broadcast use whichever
	 * activity was passed last, and nothing can be sent before the constructor has run.
	 */
	private static Activity _activity;
	// 世界频道群名
	private final String _world = "zhsjWorld";
	
	// 群ID
	private int _groupID = -1;
	/**
	 * Filled from the same argument slot as _groupID, so one number serves as group ID, room ID or
	 * message index depending on the request code.
	 */
	private int _roomID = -1;
	/**
	 * Read from slot 3 on every udExtraFunction call; only the kick and owner-change branches of
	 * onSearchGroupList use it to look up a user.
	 */
	private String _groupUserName = "";
	/**
	 * Holds the action that onSearchGroupList performs once search results arrive; it keeps its
	 * value until the next request overwrites it.
	 */
	private int _groupCtrlFlag = -1;
	// 错误ID
	private final int ErrorCode = -1;
	
	/**
	 * Request codes for one-to-one voice: they are compared with extraInfo[0] in udExtraFunction.
	 */
	private final int StartTalkFriend = 0;
	private final int StopTalkFriend = 1;
	private final int PlayTalkMessage = 2;
	
	/**
	 * Group request codes; apart from CreateGroup, each one only starts a search, and the real
	 * action happens in onSearchGroupList.
	 */
	private final int JoinWorld = 3;
	private final int CreateGroup = 4;
	private final int JoinGroup = 5;
	private final int StartTalkGroup = 6;
	private final int LeaveGroup = 7;
	private final int KickOutUser = 8;
	private final int ChangeGroupOwner = 9;
	private final int DismissGroup = 10;

	/**
	 * Room request codes act on the room ID right away, with no search step.
	 */
	private final int JoinRoom = 11;
	private final int StartTalkRoom = 12;
	
	/**
	 * Listeners are registered right after init so that no callback is missed; the init-complete
	 * message with code 1 is then sent without checking any result from init.
	 */
	public SDKWrapper(Activity activity, String appkey) {
		Log.e(TAG, "Start Init!!!");
		_activity = activity;
		TaldelorAPI.getInstance().init(_activity, appkey);
		TaldelorAPI.getInstance().addListener(_loginlistener);
		TaldelorAPI.getInstance().addListener(_chatListener);
		TaldelorAPI.getInstance().addListener(_playListener);
		TaldelorAPI.getInstance().addListener(_groupListener);
		TaldelorAPI.getInstance().addListener(_roomListener);
		
		sendBroadcaseToAS("<root>" +
				"<jcid>GET_INIT_COMPLETE</jcid>" +
				"<code>1</code>" +
				"<message>初始化完成</message>" +
				"</root>");
		
		Log.e(TAG, "End Init!!!");
	}
	
	/**
	 * All four slots are read before the switch, so an array shorter than four throws and is
	 * caught below, and nothing happens even for codes that need fewer slots.
	 */
	public void udExtraFunction(FREObject[] extraInfo) {
		// extraInfo[0] : JCID类型
		// extraInfo[1] : userName or groupName
		// extraInfo[2] : groupID or index Of message
		// extraInfo[2] : roomID
		// extraInfo[3] : UserName In Group
		Log.e(TAG, "Start udExtraFunction!!!");
				
		try {
			int code = extraInfo[0].getAsInt();
			String groupName = extraInfo[1].getAsString();
			_groupID = extraInfo[2].getAsInt();
			// Both fields come from slot 2; the slot stands for a group ID, a room ID or a message
			// index depending on code.
			_roomID = extraInfo[2].getAsInt();
			_groupUserName = extraInfo[3].getAsString();
			Log.e(TAG, "code : " + code);
			Log.e(TAG, "groupName : " + groupName);
			Log.e(TAG, "_groupID : " + _groupID);
			Log.e(TAG, "_roomID : " + _roomID);
			Log.e(TAG, "_groupUserName : " + _groupUserName);
			
			// -1 is only logged, and codes outside 0 to 12 fall through to the empty default case.
			switch (code) {
				case ErrorCode:{
					Log.e(TAG, "ErrorCode");
					
					break;
				}
				
				case StartTalkFriend:{
					Log.e(TAG, "StartTalkFriend");
					// The user name comes from slot 1, the same slot that group requests treat as
					// the group name.
					String userName = extraInfo[1].getAsString();
					TaldelorUser user = TaldelorAPI.getInstance().requestUserInfo(userName,false);
					
					Log.e(TAG, "username : " + user.getName());
					Log.e(TAG, "nickname : " + user.getNickname());
					
					// The recording stops through StopTalkFriend or when the SDK reaches
					// MaxTalkTime; onStopTalk then sends the message.
					TaldelorAPI.getInstance().startTalk(user, WhineMode.DEFAULT, MaxTalkTime);
					
					break;
				}
				
				case StopTalkFriend:{
					Log.e(TAG, "StopTalkFriend");
					
					// _talkFlag is set only after onStartTalk reports success and is cleared by
					// onStopTalk or by the timer, so a stop request sent before the start is
					// confirmed does nothing.
					if(_talkFlag)
						TaldelorAPI.getInstance().stopTalk();
					
					break;
				}
				
				case PlayTalkMessage:{
					Log.e(TAG, "PlayTalkMessage");
					// Expected to be the code value sent earlier in a SHOW_TALK_MESSAGE broadcast;
					// an index outside the list throws, and the catch below swallows it.
					int index = extraInfo[2].getAsInt();
					
					// Only the download starts here; onDownloadMessage plays the message on
					// success, and onPlayStart and onPlayStop then report codes 1 and 0.
					TaldelorAPI.getInstance().downloadMessage(_messages.get(index));
					
					break;
				}
					
				case JoinWorld:{
					Log.e(TAG, "JoinWorld");
					
					// The world channel is searched under the fixed name _world; if nothing is
					// found, onSearchGroupList creates it.
					_groupCtrlFlag = JoinWorld;
					udSearchGroup(_world);
					
					break;
				}
				
				case CreateGroup:{
					Log.e(TAG, "CreateGroup");
					_groupCtrlFlag = CreateGroup;
					// Creation needs no search; onCreateGroup reports the new name and ID on
					// success.
					udCreateGroup(groupName);
					
					break;
				}
				
				case JoinGroup:{
					Log.e(TAG, "JoinGroup");
					_groupCtrlFlag = JoinGroup;
					// The search is made by name, but onSearchGroupList acts only on a result
					// whose ID equals _groupID from slot 2.
					udSearchGroup(groupName);
					
					break;
				}
				
				case StartTalkGroup:{
					Log.e(TAG, "StartTalkGroup");
					_groupCtrlFlag = StartTalkGroup;
					udSearchGroup(groupName);
					
					break;
				}
				
				case LeaveGroup:{
					Log.e(TAG, "LeaveGroup");
					_groupCtrlFlag = LeaveGroup;
					udSearchGroup(groupName);
					
					break;
				}
				
				case KickOutUser:{
					Log.e(TAG, "KickOutUser");
					_groupCtrlFlag = KickOutUser;
					udSearchGroup(groupName);
					
					break;
				}
				
				case ChangeGroupOwner:{
					Log.e(TAG, "ChangeGroupOwner");
					_groupCtrlFlag = ChangeGroupOwner;
					udSearchGroup(groupName);
					
					break;
				}
				
				case DismissGroup:{
					Log.e(TAG, "DismissGroup");
					_groupCtrlFlag = DismissGroup;
					udSearchGroup(groupName);
					
					break;
				}
				
				case JoinRoom:{
					Log.e(TAG, "JoinRoom");
					
					// The flag is set, but no search starts, so onSearchGroupList is not triggered
					// by room requests.
					_groupCtrlFlag = JoinRoom;
					// The room object is built from _roomID, which is slot 2; the result of
					// entering is only logged in onEnterRoom.
					TaldelorRoom room = TaldelorAPI.getInstance().requestRoomInfo(_roomID, false);
					
					Log.e(TAG, "_roomID : " +_roomID);
					Log.e(TAG, "getRoomID : " +room.getRoomID());
					
					TaldelorAPI.getInstance().enterRoom(room);
					
					break;
				}
				
				case StartTalkRoom:{
					Log.e(TAG, "StartTalkRoom");
					
					_groupCtrlFlag = StartTalkRoom;
					TaldelorRoom room = TaldelorAPI.getInstance().requestRoomInfo(_roomID, false);
					// The SDK's realtime support for this room decides whether startTalk records
					// in streaming or normal mode.
					boolean isRealTime = TaldelorAPI.getInstance().supportRealtime(room);
					
					Log.e(TAG, "_roomID : " +_roomID);
					Log.e(TAG, "getRoomID : " +room.getRoomID());
					
					TaldelorAPI.getInstance().startTalk(room, WhineMode.DEFAULT, isRealTime, MaxTalkTime);
					
					break;
				}
				
				default:{
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e(TAG, "End udExtraFunction!!!");
	}
	
	// 群组搜索
	private void udSearchGroup(String groupName) {
		// resetGroupSearch runs before page 0 is requested, and the results arrive in
		// onSearchGroupList rather than here.
		Log.e(TAG, "Start udSearch!!!");
		
		TaldelorAPI.getInstance().resetGroupSearch();
		TaldelorAPI.getInstance().requestSearchGroup(groupName, 0);
		
		Log.e(TAG, "End udSearch!!!");
	}
	
	// 创建群组
	private void udCreateGroup(String groupName) {
		
		// The name is also used as the info text; the group is created with owner type 0 and
		// without authentication, and the result arrives in onCreateGroup.
		TaldelorGroup group = new TaldelorGroup();
		group.setGroupName(groupName);
		group.setGroupInfo(groupName);
		group.setOwnerType(0);
		group.setNeedAuthentication(false);
		
		TaldelorAPI.getInstance().createGroup(group, null);
	}
	
	/************************  登录登出  *************************/
	// 登录
	public void udLogin(FREObject[] extraInfo) {
		Log.e(TAG, "Start Login!!!");

		try {
			// Only slot 0 is read; login gets null as its second argument, and the outcome is
			// broadcast from onLogin.
			String username = extraInfo[0].getAsString();
			
			TaldelorAPI.getInstance().login(username, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e(TAG, "End Login!!!");
	}
	
	// 登出
	public void udLogout(){
		Log.e(TAG, "Start Logout!!!");
		// Completion, a forced logout and a drop to offline all arrive in onLogout.
		TaldelorAPI.getInstance().logout();
		Log.e(TAG, "End Logout!!!");
	}
	
	/************************  提示框  ***************************/
	public void udShowAlert(final String titleMsg,
							final String bodyMsg,
							final int flag,
							String yesButtonName, 
							String cancelButtonName){
		// Built from the static _activity; Android shows dialogs only from the UI thread, so the
		// caller must run there.
		Dialog alertDialog = new AlertDialog.Builder(_activity) 
		.setTitle(titleMsg) 
		.setMessage(bodyMsg) 
		.setPositiveButton(yesButtonName, new DialogInterface.OnClickListener() { 
			// Empty handler: the dialog closes on the click with no further action.
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
			}
		}) 
		.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				// Pressing cancel is logged for every flag except 1.
				if(1 != flag){
					Log.i(TAG, "Alert取消 flag:"+ flag);
				}
			} 
		}) 
		.create(); // 创建对话框
		alertDialog.show(); 
	} 
	
	/************************  语音消息 回调  *******************/
	private RoomListener _roomListener = new RoomListener(){
		@Override
		public void onEnterRoom(int resultCode, long totalTime, TaldelorRoom room) {
			
			// The enter-room result is logged only; nothing is sent back to the caller.
			if(0 == resultCode){
				Log.e(TAG, "onEnterRoom \t CODE_OK");
			}
			else{
				Log.e(TAG, "onEnterRoom \t ELSE");
			}
		}

		// The other room callbacks are empty bodies that the interface requires.
		@Override
		public void onGetRoomList(int resultCode, List<TaldelorRoom> roomList) {
		}

		@Override
		public void onGetRoomMemberList(int resultCode, TaldelorRoom room,
				List<TaldelorUser> users, List<TaldelorUser> operators, int amount) {
		}

		@Override
		public void onLeaveRoom(int resultCode, TaldelorRoom room) {
		}

		@Override
		public void onRequestRoomInfo(int resultCode, TaldelorRoom room) {
			
		}
		
	};
	
	// 群组消息通知 监听器
	private GroupListener _groupListener = new GroupListener() {
		
		/**
		 * resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onChangeGroupOwner(int resultCode, TaldelorGroup group) {
			
			// The result of an owner change is only logged, with no broadcast.
			if(0 == resultCode){
				Log.e(TAG, "onChangeGroupOwner \t CODE_OK");
			}
			else{
				Log.e(TAG, "onChangeGroupOwner \t ELSE");
			}
		}

		/**
		 * 群组创建通知<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onCreateGroup(int resultCode, TaldelorGroup group) {
			
			// Only success sends CREATE_GROUP, with the escaped name and the numeric ID. A failed
			// creation sends nothing, and a world channel created from JoinWorld is reported here
			// but not joined.
			if(0 == resultCode){
				
				Log.e(TAG, "onCreateGroup \t CODE_OK");
				Log.e(TAG, "group name \t " + group.getGroupName());
				Log.e(TAG, "group ID \t " + group.getGroupID());
				
				sendBroadcaseToAS("<root>" +
									"<jcid>CREATE_GROUP</jcid>" +
									"<code>1</code>" +
									"<name>" + escapeXml(group.getGroupName()) + "</name>" +
									"<id>" + group.getGroupID() + "</id>" +
									"</root>");
			}
		}
		
		/**
		 * 解散群返回
		 */
		@Override
		public void onDismissGroup(int resultCode, final TaldelorGroup group) {
			
			// The dismiss result is only logged.
			if(0 == resultCode){
				Log.e(TAG, "onDismissGroup \t CODE_OK");
			}
			else{
				Log.e(TAG, "onDismissGroup \t ELSE");
			}
		}

		@Override
		public void onGetGroupList(int resultCode, List<TaldelorGroup> groupArray) {
		}

		@Override
		public void onGetGroupMemberList(int resultCode,
				List<TaldelorUser> userArray, List<TaldelorUser> adminArray,
				TaldelorGroup group, int unSynced) {
		}

		/**
		 * 获取离线消息列表<br>
		 * @param resultCode 返回码<br>
		 * @param messageArray 获取到的离线消息列表
		 */
		@Override
		public void onGetOfflineMessageList(int resultCode,
				List<TaldelorMessage> messageArray) {
		}

		/**
		 * 加入群组返回<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onJoinGroup(int resultCode, TaldelorGroup group) {
			
			// Join results are logged only, so the caller gets no confirmation message.
			if(0 == resultCode){
				Log.e(TAG, "onJoinGroup \t CODE_OK");
				
			}
			else{
				Log.e(TAG, "onJoinGroup \t ELSE");
				
			}
		}

		/**
		 * 踢出群用户通知<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onKickOutUser(int resultCode, TaldelorGroup group) {
			
			// Kick results are logged only.
			if(0 == resultCode){
				Log.e(TAG, "onKickOutUser \t CODE_OK");
				
			}
			else{
				Log.e(TAG, "onKickOutUser \t ELSE");
			}
		}

		/**
		 * 离开群组<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onLeaveGroup(int resultCode, TaldelorGroup group) {
			
			// Leave results are logged only.
			if(0 == resultCode){
				Log.e(TAG, "onLeaveGroup \t CODE_OK");
				
			}
			else{
				Log.e(TAG, "onLeaveGroup \t ELSE");
				
			}
		}

		@Override
		public void onModifyGroupInfo(int resultCode, TaldelorGroup group) {
			
		}

		@Override
		public void onReceiveGroupInvite(int resultCode, TaldelorGroup group,
				TaldelorUser inviter, String reason) {
			
		}

		@Override
		public void onReceiveReplayJoinGroup(int resultCode, TaldelorGroup group,
				TaldelorUser deal, String reason, boolean agreed) {
			
		}

		@Override
		public void onReceiveRequestJoinGroup(int resultCode,
				TaldelorGroup group, TaldelorUser applicant, String reason) {
			
		}

		@Override
		public void onRequestGroupInfo(int resultCode, TaldelorGroup group) {
			
		}

		// 根据 _groupCtrlFlag 对搜索到的群执行对应操作
		@Override
		public void onSearchGroupList(int resultCode,
				List<TaldelorGroup> groupPageArray, 
				List<TaldelorGroup> groupArray, 
				int totalPages) {
			
			// group stays null if the list is non-empty but resultCode is not 0, because that case
			// skips all the code below.
			TaldelorGroup group = null;
			
			// An empty result leads to an action only for JoinWorld, which creates the channel;
			// every other pending action ends silently.
			if(groupArray.size() == 0){
				Log.e(TAG, "onSearchGroupList \t NotFound");
				
				if(JoinWorld == _groupCtrlFlag)
					udCreateGroup(_world);
			}
			else {
				if(0 == resultCode){
					
					// Linear scan that stops at the first ID equal to _groupID. If nothing
					// matches, group is left as the last element. Example: IDs 7, 12, 30 with
					// _groupID 12 stop at index 1; with _groupID 99, group is 30.
					for (int i = 0; i <  groupArray.size(); i++) {
						group = groupArray.get(i);
						Log.e(TAG, "group name \t " + group.getGroupName());
						Log.e(TAG, "group ID \t " + group.getGroupID());
						Log.e(TAG, "Index : " + i + "\n");
						
						if(group.getGroupID() == _groupID){
							break;
						}
					}
					
					// 世界频道按群名查找，其余操作须找到指定群ID
					if(group.getGroupID() != _groupID && JoinWorld != _groupCtrlFlag){
						Log.e(TAG, "onSearchGroupList \t NotFound");
						return;
					}
					
					// Each branch returns after its single SDK call, and the SDK reports the
					// result in the matching group callback above.
					if(StartTalkGroup == _groupCtrlFlag){
						TaldelorAPI.getInstance().startTalk(group, WhineMode.DEFAULT, MaxTalkTime);
						return;
					}
					else if(LeaveGroup == _groupCtrlFlag){
						TaldelorAPI.getInstance().leaveGroup(group);
						return;
					}
					else if(KickOutUser == _groupCtrlFlag){
						// The target user is looked up by the name taken from slot 3 of the last
						// udExtraFunction call.
						TaldelorUser user = TaldelorAPI.getInstance().requestUserInfo(_groupUserName,false);
						Log.e(TAG, "username : " + user.getName());
						Log.e(TAG, "nickname : " + user.getNickname());
						
						TaldelorAPI.getInstance().kickOutUser(group, user);
						return;
					}
					else if(ChangeGroupOwner == _groupCtrlFlag){
						TaldelorUser user = TaldelorAPI.getInstance().requestUserInfo(_groupUserName,false);
						Log.e(TAG, "username : " + user.getName());
						Log.e(TAG, "nickname : " + user.getNickname());
						
						TaldelorAPI.getInstance().changeGroupowner(group, user);
						return;
					}
					else if(DismissGroup == _groupCtrlFlag){
						TaldelorAPI.getInstance().dismissGroup(group);
						return;
					}
					else{
						// Reached by JoinGroup and JoinWorld, and also by any other flag value
						// that reaches this point, such as CreateGroup or a room code.
						TaldelorAPI.getInstance().joinGroup(group);
						return;
					}
				}
			}
		}

		@Override
		public void onSendNotify(int resultCode, TaldelorNotify notify) {
			
		}

		@Override
		public void onUserDismissGroup(TaldelorGroup group, TaldelorUser owner) {
			
		}

		@Override
		public void onUserJoinGroup(TaldelorGroup group, TaldelorUser member) {
			
		}

		@Override
		public void onUserKickdFromGroup(TaldelorGroup group, TaldelorUser owner,
				TaldelorUser kickedUser) {
			
		}

		@Override
		public void onUserLeaveGroup(TaldelorGroup group, TaldelorUser member) {
			
		}
		
	};

	// 播放语音消息 监听器
	private PlayListener _playListener = new PlayListener() {

		@Override
		public void onPlayStart(int resultCode, TaldelorMessage message) {
			
			// PLAY_TALK_MESSAGE with code 1 marks the start of playback; onPlayStop sends the same
			// jcid with code 0.
			if(0 == resultCode){
				Log.e(TAG, "onPlayStart \t CODE_OK");
				sendBroadcaseToAS("<root>" +
									"<jcid>PLAY_TALK_MESSAGE</jcid>" +
									"<code>1</code>" +
									"</root>");
			}
			else{
				Log.e(TAG, "onPlayStart \t ELSE");
				
			}
		}

		// 流式音频播放开始
		@Override
		public void onPlayStartReal(int resultCode,
				long totalPlayTime, String text) {
			
		}

		@Override
		public void onPlayStop(int resultCode) {
			
			// Only a successful stop sends code 0; a failed stop is logged.
			if(0 == resultCode){
				Log.e(TAG, "onPlayStop \t CODE_OK");
				sendBroadcaseToAS("<root>" +
									"<jcid>PLAY_TALK_MESSAGE</jcid>" +
									"<code>0</code>" +
									"</root>");
			}
			else{
				Log.e(TAG, "onPlayStop \t ELSE");
				
			}
		}

		@Override
		public void onPlaying(int resultCode, int lenFinished) {
			
		}
		
	};
	
	// 语音消息 聊天 监听器
	private ChatListener _chatListener = new ChatListener() {
		
		@Override
		public void onSendMessage(int resultCode, TaldelorMessage message) {
			
			// A message this user sent is stored and announced the same way as a received one, so
			// it can be replayed by index.
			if(0 == resultCode){
				
				Log.e(TAG, "onSendMessage \t CODE_OK");
				int msgType = 0;
				long targetID = -1;
				TaldelorChatTarget receiver = message.getReceiver();
				
				// The receiver type maps to 1 for a user, 2 for a group and 3 for a room; user
				// targets keep targetID -1.
				if (TaldelorChatTargetType.TaldelorChatTargetTypeUser == receiver.getType()) {
					
					msgType = 1;
				} else if (TaldelorChatTargetType.TaldelorChatTargetTypeGroup == receiver.getType()) {
					
					msgType = 2;
					// The cast depends on the receiver's type matching its class, which the type
					// check just before it confirms.
					TaldelorGroup group = (TaldelorGroup)receiver;
					targetID = group.getGroupID();
				} else if (TaldelorChatTargetType.TaldelorChatTargetTypeRoom == receiver.getType()) {
					
					msgType = 3;
					TaldelorRoom room = (TaldelorRoom) receiver;
					targetID = room.getRoomID();
				}

				String userNmae = message.getSender().getName();
				
				Log.e(TAG, "name \t " + userNmae
						+ "\ntype \t " + msgType
						+ "\ncode \t " + _msgCount
						+ "\ngroupID \t " + targetID);
				
				// A message of type 0 is not broadcast but is still stored below and uses up an
				// index, so the indexes stay equal to list positions.
				if(0 != msgType){	// 不显示来自群、房间未定义的消息
					sendBroadcaseToAS("<root>" + 
										"<jcid>SHOW_TALK_MESSAGE</jcid>" +
										"<name>" + escapeXml(userNmae) + "</name>" +
										"<type>" + msgType + "</type>" +
										"<code>" + _msgCount + "</code>" +
										"<groupID>" + targetID + "</groupID>" +
										"</root>");
				}
				
				// _messages grows only here and in onReceiveMessage and is never cleared, so
				// _msgCount always equals its size and add appends. Example: after three messages,
				// the next one is stored at index 3 and broadcast with code 3.
				_messages.add(_msgCount++, message);
			}
			else{
				Log.e(TAG, "onSendMessage \t ELSE");
				
				
			}
		}

		@Override
		public void onDecodeMessage(int resultCode, TaldelorMessage message) {
			
		}

		@Override
		public void onDownloadMessage(int resultCode, TaldelorMessage message) {
			
			// Second step of PlayTalkMessage: a successful download starts playback, and a failed
			// one is only logged.
			if(0 == resultCode){
				Log.e(TAG, "onDownloadMessage \t CODE_OK");
				TaldelorAPI.getInstance().playMessage(message);
			}
			else{
				Log.e(TAG, "onDownloadMessage \t ELSE");
				
			}
		}

		@Override
		public void onGetCustomerService(int resultCode, TaldelorUser service,
				int sessionId, String accessInfo) {
			
		}

		@Override
		public void onGetMessageList(int resultCode,
				List<TaldelorMessage> messageArray) {
			
		}

		@Override
		public void onOutputAudioData(byte[] audioData) {
			
		}

		/**
		 * 收到消息<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 */
		@Override
		public void onReceiveMessage(int resultCode, TaldelorMessage message) {
			
			// Mirrors onSendMessage: the same type mapping and broadcast, and storage under the
			// shared counter.
			if(0 == resultCode){
				Log.e(TAG, "onReceiveMessage \t CODE_OK");
				int msgType = 0;
				long targetID = -1;
				TaldelorChatTarget receiver = message.getReceiver();
				
				if (TaldelorChatTargetType.TaldelorChatTargetTypeUser == receiver.getType()) {
					
					msgType = 1;
				} else if (TaldelorChatTargetType.TaldelorChatTargetTypeGroup == receiver.getType()) {
					
					msgType = 2;
					TaldelorGroup group = (TaldelorGroup)receiver;
					targetID = group.getGroupID();
				} else if (TaldelorChatTargetType.TaldelorChatTargetTypeRoom == receiver.getType()) {
					
					msgType = 3;
					TaldelorRoom room = (TaldelorRoom) receiver;
					targetID = room.getRoomID();
				}

				String userNmae = message.getSender().getName();
				
				Log.e(TAG, "name \t " + userNmae
						+ "\ntype \t " + msgType
						+ "\ncode \t " + _msgCount
						+ "\ngroupID \t " + targetID);
				
				// A type of 0 skips the broadcast but still takes an index, as in onSendMessage.
				if(0 != msgType){	// 不显示来自群、房间未定义的消息
					sendBroadcaseToAS("<root>" + 
										"<jcid>SHOW_TALK_MESSAGE</jcid>" +
										"<name>" + escapeXml(userNmae) + "</name>" +
										"<type>" + msgType + "</type>" +
										"<code>" + _msgCount + "</code>" +
										"<groupID>" + targetID + "</groupID>" +
										"</root>");
				}
				
				// Shares the counter with onSendMessage, so sent and received messages use one
				// index sequence.
				_messages.add(_msgCount++, message);
			}
			else{
				Log.e(TAG, "onReceiveMessage \t ELSE");
				
			}
		}

		@Override
		public void onReleaseMessage(int resultCode) {
			
		}

		@Override
		public void onReport(int resultCode, TaldelorMessage message) {
			
		}

		/**
		 * 开始录音返回<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 * @param isRealTime 录音类型标志: 值为true时，为流式录音，值为false为普通录音<br>
		 * @param duration 最大录音时长
		 */
		@Override
		public void onStartTalk(int resultCode, boolean isRealTime,
				int duration, TaldelorChatTarget to) {
			
			// A failed start leaves _talkFlag unchanged and starts no timer.
			if(0 == resultCode){
				Log.e(TAG, "onStartTalk \t CODE_OK");
				_talkFlag = true;
				
				// 计时到达录音时间，重置录音标志；上一次录音的计时作废
				if(_talkTimer != null)
					_talkTimer.cancel();
				// Each start gets a new timer, and the previous one is cancelled just before, so
				// an old timer cannot clear the flag of a newer recording. Example: a start at 0s
				// and another at 20s clears the flag at 50s, not 30s.
				Timer timer = new Timer();
				_talkTimer = timer;
				TimerTask tt = new TimerTask() {
					public void run() {
						Log.e(TAG, "change flag");
						// Runs on the timer thread; _talkFlag is volatile, so this write is
						// visible to the thread that later checks it in StopTalkFriend.
						_talkFlag = false;
						// Cancelling after the single run ends the timer's background thread.
						timer.cancel();
					}
				};
				timer.schedule(tt, MaxTalkTime);
			}
		}
		
		/**
		 * 结束录音 回调<br>
		 * @param resultCode 返回码<br>
		 * 0x0：操作成功<br>
		 * @param message 消息体对象<br>
		 * @param isRealTime 是否是流式录音标志<br>
		 */
		@Override
		public void onStopTalk(int resultCode, TaldelorMessage message,
				boolean isRealTime) {
			
			// On success the recorded message is sent, and onSendMessage then stores and
			// broadcasts it; on failure nothing is sent, and the flag waits for the timer.
			if(0 == resultCode){
				Log.e(TAG, "onStopTalk \t CODE_OK");
				
				_talkFlag = false;
				TaldelorAPI.getInstance().sendMessage(message);
			}
		}
		
	};
	
	private LoginListener _loginlistener = new LoginListener() {
		
		/**
		 * 登入（登陆）返回
		 */
		@Override
		public void onLogin(int resultCode, TaldelorUser user) {
			
			// Codes 0, 5 and 6 all send GET_LOGIN_SUCCESS with code 1, and 400 and 700 send code
			// 0; any other result sends nothing.
			switch (resultCode) {
				case 0: {
					Log.e(TAG, "正常登录成功");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_LOGIN_SUCCESS</jcid>" +
										"<code>1</code>" +
										"</root>");
					break;
				}
				
				case 5: {
					Log.e(TAG, "重新登录成功（离线转在线）");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_LOGIN_SUCCESS</jcid>" +
										"<code>1</code>" +
										"</root>");
					break;
				}
				
				case 6: {
					Log.e(TAG, "离线登录成功");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_LOGIN_SUCCESS</jcid>" +
										"<code>1</code>" +
										"</root>");
					break;
				}
				
				case 400: {
					Log.e(TAG, "认证失败");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_LOGIN_SUCCESS</jcid>" +
										"<code>0</code>" +
										"</root>");
					break;
				}
				
				case 700 :{
					Log.e(TAG, "网络请求失败");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_LOGIN_SUCCESS</jcid>" +
										"<code>0</code>" +
										"</root>");
					break;
				}
				
				default:{
					break;
				}
				
			}
		}

		/**
		 * 登出返回
		 */
		@Override
		public void onLogout(int resultCode) {
			
			// GET_SWITCH_ACCOUNT carries 1 for a normal logout, 2 when another device takes over
			// the account and 0 when the network drops to offline; other codes send nothing.
			switch (resultCode) {
				case 0:{
					Log.e(TAG, "正常登出成功");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_SWITCH_ACCOUNT</jcid>" +
										"<code>1</code>" +
										"</root>");
					break;
				}
				
				case 600: {
					Log.e(TAG, "账号在其他设备登录，被强制下线");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_SWITCH_ACCOUNT</jcid>" +
										"<code>2</code>" +
										"</root>");
					break;
				}
				
				case 700:{
					Log.e(TAG, "网络异常，转换成离线状态");
					sendBroadcaseToAS("<root>" +
										"<jcid>GET_SWITCH_ACCOUNT</jcid>" +
										"<code>0</code>" +
										"</root>");
					break;
				}
				
				default: {
					break;
				}
			}
		}

		@Override
		public void onReconnecting(int resultCode, TaldelorUser user) {
			
			// Only result 5 is reported, again as GET_LOGIN_SUCCESS with code 1; other reconnect
			// results are ignored.
			if(5 == resultCode){
				Log.e(TAG, "表示重新连接成功");
				sendBroadcaseToAS("<root>" +
									"<jcid>GET_LOGIN_SUCCESS</jcid>" +
									"<code>1</code>" +
									"</root>");
			}			
		}
	};

	/**
	 * Only names are passed through here, since the numeric fields cannot contain markup. Null
	 * becomes an empty string, and each of the five XML special characters becomes its entity.
	 * Example: a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(String value){
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * The payload is logged, then sent with MyReceiver's action constant in the data extra.
	 * setPackage limits delivery to components of this app's package.
	 */
	private void sendBroadcaseToAS(String broadcastStr){
		Log.e(TAG, broadcastStr);
		
		Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION);
		intent.setPackage(_activity.getPackageName());
		intent.putExtra("data", broadcastStr);	// 发送数据参数
		_activity.sendBroadcast(intent);		// 发送通知
	}
	
}
