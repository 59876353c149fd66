/*
 * Holds the user's settings in one shared object backed by the "prefsPWH" SharedPreferences file.
 * getDefaultUserInfo loads each stored value on its first call by passing it to the setter, and
 * every setter updates the field and then commits that single key to the file at once. Because the
 * setters write through the static preferences, they work only after getDefaultUserInfo has run
 * once.
 */
package com.client.conference;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
	private   static UserInfo userInfo=null;
	private static  SharedPreferences mSettings=null;
	private String userId="";
	private String realPassWord="";
	private String hostNumber="";
	private String version="1.0.0";
	private String channel="";
	private boolean isLogin=false;
	private int messageId=0;
	/**
	 * The context is used only on the first call, to open the preferences; loading through the
	 * setters writes each value straight back, so the file then holds every key, with defaults for
	 * the missing ones.
	 */
	public  static synchronized  UserInfo getDefaultUserInfo(Context context){
		if(userInfo==null){
			userInfo=new UserInfo();
			mSettings = context.getSharedPreferences("prefsPWH", 0);
			userInfo.setHostNumber(mSettings.getString("hostNumber", ""));
			userInfo.setPassWord(mSettings.getString("realPassWord", ""));
			userInfo.setUserId(mSettings.getString("userId", ""));
			userInfo.setChannel(mSettings.getString("channel", ""));
			userInfo.setVersion(mSettings.getString("version", "1.0.0"));
			userInfo.setIsLogin(mSettings.getBoolean("isLogin",false));
			userInfo.setMessageId(mSettings.getInt("messageId", 0));
		}
		return userInfo;
	}

	public  String getPassWord() {
		return realPassWord;
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the file is saved; each
	 * setter does this for its own key.
	 */
	public  void setPassWord(String realPassWord) {
		this.realPassWord = realPassWord;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("realPassWord", realPassWord);
		editor.commit();
	}


	public  String getHostNumber() {
		return hostNumber;
	}

	public  void setHostNumber(String hostNumber) {
		this.hostNumber = hostNumber;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("hostNumber", hostNumber);
		editor.commit();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("version", version);
		editor.commit();
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("channel", channel);
		editor.commit();
	}

    public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}
	   
	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int  messageId) {
		this.messageId = messageId;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("messageId", messageId);
		editor.commit();
	}
 
}
