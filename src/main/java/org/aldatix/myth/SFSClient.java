/*
 * Bridges a SmartFoxServer client to a native Cocos2d-x layer through static state shared by all
 * methods, so the process holds one connection. init must run first: it captures the activity,
 * creates the SmartFox instance and registers one EventListener for nine event types. Each
 * incoming event's arguments become a JSON string that is passed, on the GL thread, to
 * nativeDispatchSfsEvent. Outgoing calls run the other way: JSON parameter strings are turned into
 * SFSObject/SFSArray trees and sent as login, extension or message requests. Query methods read
 * users, rooms and user variables from the client's managers and return ids or strings.
 */
package org.aldatix.myth;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SFSClient
{
	private static final String TAG = "SFSClient";
	private static final String TAG2 = "SFSClientTag2";
	private static Handler sMainThreadHandler = null;
	private static Cocos2dxActivity sActivity = null;
	/**
	 * Stays null until init runs; nearly every public method dereferences it, so calling them
	 * before init throws NullPointerException.
	 */
	private static SmartFox sfsClient = null;
	private static EventListener sEventListener = null;
	
	/**
	 * Receives every registered event and turns its argument map into one JSON object keyed like
	 * the map, so the native side gets a single string per event.
	 */
	public static class EventListener implements IEventListener
	{	
		@Override
		public void dispatch(BaseEvent event) throws SFSException 
		{
			// The login event gets only this extra log line; it is then converted like every other
			// event.
			if(event.getType().equalsIgnoreCase("login")) {
				Log.d(TAG2, "LOGIN");
			}
			Log.d(TAG2, "type:" + event.getType() + ", param:" + event.getArguments().toString());
			JSONObject jsonObj = new JSONObject();
			try 
			{
				Map<String, Object> params = event.getArguments();
				// Nested SFSObject and SFSArray values are converted recursively. A user becomes
				// {"User","Id","isMe"} and a room becomes {"Room","Id","GroupId"}. Other values
				// are put as they are, so numbers and booleans keep their JSON type here, unlike
				// in the nested converters.
				for (String key : params.keySet()) 
				{
					Object value = params.get(key);
					if (value instanceof SFSObject) {
						jsonObj.put(key, convertSFSObjectToJson((SFSObject) value));
					}
					else if (value instanceof SFSArray) {
						jsonObj.put(key, convertSFSArrayToJson((SFSArray) value));
					}
					else if (value instanceof SFSUser) {
						SFSUser user = (SFSUser) value;
						JSONObject temp = new JSONObject();
						temp.put("User", user.getName());
						temp.put("Id", user.getId());
						temp.put("isMe", user.isItMe());
						jsonObj.put(key, temp);
					}
					else if (value instanceof SFSRoom) {
						SFSRoom room = (SFSRoom) value;
						JSONObject temp = new JSONObject();
						temp.put("Room", room.getName());
						temp.put("Id", room.getId());
						temp.put("GroupId", room.getGroupId());
						jsonObj.put(key, temp);
					}
					else {
						if(value == null) {
							// org.json drops a key whose value is null, so null is stored as an
							// empty string to keep the key present for the native side.
							jsonObj.put(key, "");
						}
						else{
							jsonObj.put(key, value);
						}
						Log.d(TAG2, "key=" + key + " value=" + value);
					}
				} 
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			Log.d(TAG2, jsonObj.toString());
			// Type and JSON text are copied into finals because the Runnable runs later on the GL
			// thread and must not depend on the event object.
			final String type = event.getType();
			final String param = jsonObj.toString();
			// hand the event over to the GL thread, where the native side runs
			sActivity.runOnGLThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					nativeDispatchSfsEvent(type, param);
				}
			});
		}
		
		/**
		 * Walks the array by index. Scalar elements are stored as their toString form, so an int 5
		 * arrives as "5" and a boolean as "true"; null elements become "".
		 */
		private static JSONArray convertSFSArrayToJson(SFSArray sfsArray)
		{
			JSONArray jsonArr = new JSONArray();
			try
			{
				for (int i = 0; i < sfsArray.size(); i++) 
				{
					Object value = sfsArray.getElementAt(i);
					if (value instanceof SFSObject) {
						jsonArr.put(convertSFSObjectToJson((SFSObject) value));
					}
					else if (value instanceof SFSArray) {
						jsonArr.put(convertSFSArrayToJson((SFSArray) value));
					}
					else if (value instanceof SFSUser) {
						SFSUser user = (SFSUser) value;
						JSONObject temp = new JSONObject();
						temp.put("User", user.getName());
						temp.put("Id", user.getId());
						temp.put("isMe", user.isItMe());
						jsonArr.put(temp);
					}
					else if (value instanceof SFSRoom) {
						SFSRoom room = (SFSRoom) value;
						JSONObject temp = new JSONObject();
						temp.put("Room", room.getName());
						temp.put("Id", room.getId());
						temp.put("GroupId", room.getGroupId());
						jsonArr.put(temp);
					}
					else {
						if(value == null) {
							jsonArr.put("");
						}
						else {
							jsonArr.put(value.toString());
						}
					}
				}
			}
			catch(JSONException jsonEx) {
				// Rethrown unchecked so the failure reaches the catch in dispatch instead of
				// yielding a partial array.
				throw new RuntimeException(jsonEx);
			}
			return jsonArr;
		}
		
		/**
		 * Each entry's value is first unwrapped from its SFSDataWrapper. Nested objects and arrays
		 * recurse; other values are stored as strings, with null stored as "".
		 */
		private static JSONObject convertSFSObjectToJson(SFSObject sfsObj) 
		{
			JSONObject jsonObj = new JSONObject();
			try
			{
				for (Iterator<Map.Entry<String, SFSDataWrapper>> it = sfsObj.iterator(); it.hasNext();) 
				{
					Map.Entry<String, SFSDataWrapper> entry = it.next();
					String key = entry.getKey();
					Object value = entry.getValue().getObject();
					if (value instanceof SFSObject) {
						jsonObj.put(key,
								convertSFSObjectToJson((SFSObject) value));
					}
					else if (value instanceof SFSArray) {
						jsonObj.put(key,
								convertSFSArrayToJson((SFSArray) value));
					}
					else if (entry instanceof SFSUser) {
						SFSUser user = (SFSUser) entry;
						JSONObject temp = new JSONObject();
						temp.put("User", user.getName());
						temp.put("Id", user.getId());
						temp.put("isMe", user.isItMe());
						jsonObj.put(key, temp);
					}
					else if (entry instanceof SFSRoom) {
						SFSRoom room = (SFSRoom) entry;
						JSONObject temp = new JSONObject();
						temp.put("Room", room.getName());
						temp.put("Id", room.getId());
						temp.put("GroupId", room.getGroupId());
						jsonObj.put(key, temp);
					}
					else {
						if(value == null) {
							jsonObj.put(key, "");
						}
						else {
							jsonObj.put(key, value.toString());
						}
					}
				}
			}
			catch (JSONException jsonEx)
			{
				throw new RuntimeException(jsonEx);
			}
			return jsonObj;
		}
	}

	private static void LOG(String text) {
		Log.d(TAG2, text);
	}
	
	public static void destroy() {
		// Only the game's own activity closes the connection; a relaunch that finished at once
		// leaves it open.
		if (sActivity != null && sActivity.isDestroyed()) {
			sfsClient.disconnect();
		}
	}
	
	public static void removeRoom(int roomID) {
            // A room id that is not known locally yields null, and then nothing is removed.
            Room room = sfsClient.getRoomManager().getRoomById(roomID);
            LOG("roomId:33" + roomID);
            if (room != null) {
                sfsClient.removeJoinedRoom(room);
            }
        }

	
	public static boolean checkRoomById(int roomID) {
		return sfsClient.getRoomManager().containsRoom(roomID);
	}
	
	
	/**
	 * Maps a value read from org.json onto the typed SFSObject setter. A Long is widened and
	 * stored with putDouble, so 42L is sent as the double 42.0. Any other type is stored as its
	 * string form, so JSONObject.NULL is sent as the text "null".
	 */
	private static void putObjectToSFSObject(SFSObject sfs, String key, Object value)
	{
		if (value instanceof JSONObject) {
			sfs.putSFSObject(key, convertJsonObjectToSFSObject((JSONObject) value));
		}
		else if (value instanceof JSONArray) {
			sfs.putSFSArray(key, convertJsonArrayToSFSArray((JSONArray) value));
		}
		else {
			if (value instanceof Boolean) {
				sfs.putBool(key, (Boolean) value);
			}
			else if (value instanceof Integer) {
				sfs.putInt(key, (Integer) value);
			}
			else if (value instanceof Float) {
				sfs.putFloat(key, (Float) value);
			}
			else if (value instanceof Double) {
				sfs.putDouble(key, (Double) value);
			}
			else if (value instanceof Long) {
				sfs.putDouble(key, (Long) value);
			}
			else if (value instanceof String) {
				sfs.putUtfString(key, (String) value);
			}
			else {
				sfs.putUtfString(key, value.toString());
				Log.w(TAG2, "putObjectToSFSObject: json type unknown.");
			}

			// Only scalar values are logged; nested objects and arrays are converted without
			// logging.
			Log.d(TAG2, "{" + key + ": " + value.toString() + "}");
		}
	}

	/**
	 * Same type mapping as putObjectToSFSObject, but it appends to an array.
	 */
	private static void putObjectToSFSArray(SFSArray sfs, Object value)
	{
		if (value instanceof JSONObject) {
			sfs.addSFSObject(convertJsonObjectToSFSObject((JSONObject) value));
		}
		else if (value instanceof JSONArray) {
			sfs.addSFSArray(convertJsonArrayToSFSArray((JSONArray) value));
		}
		else {
			if (value instanceof Boolean) {
				sfs.addBool((Boolean) value);
			}
			else if (value instanceof Integer) {
				sfs.addInt((Integer) value);
			}
			else if (value instanceof Float) {
				sfs.addFloat((Float) value);
			}
			else if (value instanceof Double) {
				sfs.addDouble((Double) value);
			}
			else if (value instanceof Long) {
				sfs.addDouble((Long) value);
			}
			else if (value instanceof String) {
				sfs.addUtfString((String) value);
			}
			else {
				sfs.addUtfString(value.toString());
				Log.w(TAG2, "putObjectToSFSArray: json type unknown.");
			}

			Log.d(TAG2, "value:" + value.toString());
		}
	}
	
	/**
	 * Elements are appended in index order. A JSONException is printed, and the array is returned
	 * holding whatever was added before it.
	 */
	private static SFSArray convertJsonArrayToSFSArray(JSONArray jsonArr) 
	{
		SFSArray sfsArr = SFSArray.newInstance();
		try 
		{
			for (int i = 0; i < jsonArr.length(); i++) 
			{
				Object value = jsonArr.get(i);
				putObjectToSFSArray(sfsArr, value);
			}
		} 
		catch (JSONException jsonEx) 
		{
			jsonEx.printStackTrace();
		}

		return sfsArr;
	}
	
	/**
	 * Converts every key through putObjectToSFSObject, which recurses back into these two
	 * converters for nested JSON.
	 */
	private static SFSObject convertJsonObjectToSFSObject(JSONObject jsonObj) 
	{
		SFSObject sfsObj = SFSObject.newInstance();
		try 
		{
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) 
			{
				String key = keys.next().toString();
				putObjectToSFSObject(sfsObj, key, jsonObj.get(key));
			}
		} 
		catch (JSONException jsonEx) 
		{
			jsonEx.printStackTrace();
		}

		return sfsObj;
	}

	/**
	 * Takes the current context as the activity, so it must be called while a Cocos2dxActivity is
	 * current. It must also run on a thread with a Looper, because new Handler() binds to the
	 * calling thread's Looper.
	 */
	public static void init() 
	{
		LOG("this initMethod");
		// just get current activity and no need to call runOnUiThread
		sActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// Makes Java name resolution prefer IPv4 addresses over IPv6 ones when connecting.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		sMainThreadHandler = new Handler();
		sEventListener = new EventListener();
		sfsClient = new SmartFox(true);
		sfsClient.setDebug(false);
		// Only these nine event types reach the listener; any other event the client raises is not
		// forwarded to the native side.
		sfsClient.addEventListener("connection", sEventListener);
		sfsClient.addEventListener("connectionLost", sEventListener);
		sfsClient.addEventListener("login", sEventListener);
		sfsClient.addEventListener("roomJoin", sEventListener);
		sfsClient.addEventListener("handshake", sEventListener);
		sfsClient.addEventListener("configLoadSuccess", sEventListener);
		sfsClient.addEventListener("publicMessage", sEventListener);
		sfsClient.addEventListener("privateMessage", sEventListener);
		sfsClient.addEventListener("extensionResponse", sEventListener);
	}
	
	/**
	 * Returns at once; the outcome arrives later as a "connection" or "connectionLost" event
	 * through the listener.
	 */
	public static void connect(final String ip, final int port)
	{
		// to avoid exception: android.os.NetworkOnMainThread
		new Thread() 
        {
    		@Override
    		public void run() 
    		{
    			try
    			{
    				LOG("ip:" + ip + ",port:" + port);
    				sfsClient.connect(ip, port);
    			}
    			catch (Exception e)
    			{
    				LOG("1111111111111111111");
    				e.printStackTrace();
    			}
    		}
        }.start();
	}
	
	// implemented on the native side; receives the event type and its JSON arguments
	static native void nativeDispatchSfsEvent(String type, String param);

	/**
	 * The password is not passed as LoginRequest's password argument. It travels with serverId
	 * inside the parameter object, for the server-side zone logic to read. The result arrives as a
	 * "login" event.
	 */
	public static void sendLoginRequest(final String userName, final String password, final String zoneName, final int serverId)
	{
		// to avoid exception: android.os.NetworkOnMainThread
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
				    LOG("userName:11111" + userName + ",zoneName:" + zoneName +"serverId:"+ serverId);
					SFSObject sfo = SFSObject.newInstance();
                    sfo.putUtfString("pass",password);
                    sfo.putInt("serverId",serverId);
					sfsClient.send(new LoginRequest(userName, null, zoneName,sfo));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * The room is looked up by name on the client; the request is built with that lookup's result.
	 */
	public static void sendPublicMessage(String text, String roomName) {
		LOG("msg:" + text + ",room:" + roomName);
		sfsClient.send(new PublicMessageRequest(text, null, sfsClient.getRoomByName(roomName)));
	}
	
	/**
	 * jsonParams must hold a JSON object. If it does not parse, the JSONException is printed and
	 * nothing is sent. A null string sends the command with no parameters to the room found by id.
	 */
	public static void sendExtensionRoomMessage(String cmdId, String jsonParams, int roomID) {
		LOG("cmd:" + cmdId + "roomID" + roomID + ",jsonParam:" + jsonParams);
		try {
			if (jsonParams != null) {
				SFSObject objParams = convertJsonObjectToSFSObject(new JSONObject(jsonParams));
				sfsClient.send(new ExtensionRequest(cmdId, objParams, sfsClient.getRoomById(roomID)));
			}
			else {
				sfsClient.send(new ExtensionRequest(cmdId, null, sfsClient.getRoomById(roomID)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as sendExtensionRoomMessage, but the request names no room.
	 */
	public static void sendExtensionMessage(String cmdId, String jsonParams) {
		LOG("cmd:" + cmdId + ",jsonParam:" + jsonParams);
		try {
			if (jsonParams != null) {
				SFSObject objParams = convertJsonObjectToSFSObject(new JSONObject(jsonParams));
				sfsClient.send(new ExtensionRequest(cmdId, objParams));
			}
			else {
				sfsClient.send(new ExtensionRequest(cmdId, null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void sendPrivateMessage(String text, int recipientId) {
		sfsClient.send(new PrivateMessageRequest(text, recipientId));
	}
	/**
	 * Reads the id of the logged-in user.
	 */
	public static int getMyUserId(){
        int myselfId = sfsClient.getMySelf().getId();
        LOG("myUserId11:" + myselfId);
        return myselfId;
    }
    /**
     * Expects userId to be present in the user manager; the seat is that user's player id.
     */
    public static int getMySeatId(int userId){
        User player = sfsClient.getUserManager().getUserById(userId);
        int seatId = player.getPlayerId();
        LOG("mySeatId22:" + seatId);
        return seatId;
    }
    public static void disconnectNet(){
        sfsClient.disconnect();
    }
	
	/**
	 * Collects six known user variables and ignores the rest. Missing ones keep "" or 0. For
	 * example, nickname "Ann" and level 3 alone give
	 * {"nickname":"Ann","head":0,"serverName":"","title":0,"level":3,"fighter_id":0}.
	 */
	public static String getUserInfo(int userId){
        String userName = "";
		String serverName = "";
        LOG("userId:" + userId);
		int portrait = 0;
		int level = 0;
		int title = 0;
		int fighter = 0;
        User player = sfsClient.getUserManager().getUserById(userId);
        List<UserVariable> userVal = player.getVariables();
        for (UserVariable var : userVal){
            if (var.getName().equals("nickname")){
                userName = var.getStringValue();
            }
			else if (var.getName().equals("head")){
   				portrait = var.getIntValue();
           	}
			else if (var.getName().equals("level")){
  				level = var.getIntValue();
			}
			else if (var.getName().equals("serverName")){
                serverName = var.getStringValue();
            }
			else if (var.getName().equals("title")){
				title = var.getIntValue();
            }
			else if (var.getName().equals("fighter_id")){
				fighter = var.getIntValue();
            }
        }
		// Built by hand; JSONObject.quote escapes the two strings and adds their quotes, while the
		// ints are written bare.
		String str = "{\"nickname\":" + JSONObject.quote(userName) + ",\"head\":" + portrait + ",\"serverName\":" + JSONObject.quote(serverName) + ",\"title\":" + title + ",\"level\":" + level + ",\"fighter_id\":" + fighter + "}";
        LOG("str:" + str);
        return str;
    }

    /**
     * Does a linear scan over all known users and compares userName with each user's "nickname"
     * variable. Returns the first match with a positive id, or 0 when none matches.
     */
    public static int getUserId(String userName) {
        LOG("userName:" + userName);
        for (User user : sfsClient.getUserManager().getUserList()) {
            String nickname = "";
            Log.d(TAG2, user.toString());

            for (UserVariable var: user.getVariables()) {
                if (var.getName().equals("nickname")) {
                    nickname = var.getStringValue();
                    break;
                }
            }
            // A user without a nickname variable compares as "", so an empty userName can match
            // such a user.
            if (nickname.equals(userName)){
                int uid = user.getId();
                if (uid >0) {
                    return uid;
                }
            }
        }
        return 0;
    }
    
    // 获取对战对手信息
    public static String roomIdGetBattleRivalInfo(int roomId){
        String userInfo = "";
		LOG("userInfo111:" + userInfo);
		// Expects roomId to be known locally. Returns the info of the first user in the room who
		// is not this client. If this client is alone in the room, the result is "".
		Room room = sfsClient.getRoomManager().getRoomById(roomId);
		LOG("userInfo222:" + userInfo);
		List<User> userList = room.getUserList();
		for (int i = 0; i < userList.size(); i++) {
			User user = userList.get(i);
			User mySelf = sfsClient.getMySelf();
			if(user.getId() != mySelf.getId()){
				userInfo = getUserInfo(user.getId());
				LOG("userInfo333:" + userInfo);
				return userInfo;
			}
		}
        LOG("userInfo44444:" + userInfo);
        return userInfo;
    }
    /**
     * Joins the names of the rooms the current user is in, in list order. For example, two rooms
     * give "lobby,game1" and no rooms give "".
     */
    public static String getJoinedRooms(){
        String roomNames = "";
        List<Room> list = sfsClient.getRoomManager().getUserRooms(sfsClient.getMySelf());
        for (int i = 0; i < list.size(); i++) {
            Room r = list.get(i);

            if (i > 0) {
                roomNames += "," + r.getName(); // 逗号分割
            } else {
                roomNames = r.getName();
            }
        }
        return roomNames;
    }
    /**
     * Expects the room id to be known to the room manager; the result is the room's group id as a
     * string.
     */
    public static String getRoomGroupId(int roomId) {
        Room rm = sfsClient.getRoomManager().getRoomById(roomId);
        return rm.getGroupId().toString();
    }
	/**
	 * Same as getRoomGroupId, but it looks the room up by name.
	 */
	public static String getSFSRoomGroupId(String roomName){
		return sfsClient.getRoomManager().getRoomByName(roomName).getGroupId().toString();
	}
}
