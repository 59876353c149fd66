/*
 * Shows a list of system notices fetched in the background, and records a message id for the user
 * when the screen stops. onCreate calls initData, which wires the back arrow, starts
 * QuerySysMessageTask and reads messageId from the launching intent. The task parses the server
 * reply off the UI thread. Back on the UI thread, it turns each messagelist entry into a
 * NotifyList, appends it to notifies and binds the list view through NotifyAdapter. A non-zero
 * code is handed to PublicUtil.showLoginActivity, and any parse or field error ends in
 * PublicUtil.showRequestFailed.
 */
package com.client.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;
import com.client.module.NotifyList;
import com.client.ui.NotifyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SysNoticeActivity extends Activity {

	private ListView notifyLv;
	/**
	 * Only grows, by appending in onPostExecute, and is never cleared; the task is started once
	 * per onCreate.
	 */
	private List<NotifyList> notifies=new ArrayList<NotifyList>();
	private NotifyAdapter adapter;
	/**
	 * Stays 0 until initData reads the "messageId" extra, and a missing extra also yields 0.
	 */
	private int messageId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_notice);
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sys_notice, menu);
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Written on every stop, so the stored value is whatever the intent carried, or 0 if it
		// carried nothing.
		UserInfo.getDefaultUserInfo(this).setMessageId(messageId);
	}
	
	
	private void initData(){

		ImageView iv_leftImageView=(ImageView)findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
		
		QuerySysMessageTask task = new QuerySysMessageTask();
		task.execute();
		
		// The task never reads messageId, so reading it after execute() has no effect on the
		// query.
		messageId=getIntent().getIntExtra("messageId", 0);
		
	}
	
	
	
	/**
	 * 返回事件
	 *
	 */
	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
			
		}
		
	}
	
	/**
	 * 后台查询消息
	 * 
	 *
	 */
	private class QuerySysMessageTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONTokener jsonParser;
			JSONObject object;
			UserControl aUserControl=new UserControl(SysNoticeActivity.this);
			try {
				String msg = aUserControl.querySysMessage();
				jsonParser= new JSONTokener(msg);
				// The cast succeeds only when the reply is a JSON object; any other value throws,
				// and the catch turns that into a null result.
				object = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
				System.out.print(e.toString());
				object=null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// A null result throws here and lands in the catch, so failed requests show the
				// request-failed message. Any code other than the string "0" sends the whole reply
				// to showLoginActivity.
				if(result.getString("code").equals("0")){
					JSONArray list=result.getJSONArray("messagelist");
					for(int i=0;i<list.length();i++){
						NotifyList notifyList=new NotifyList();
						JSONObject oj=list.getJSONObject(i);
						notifyList.setCreatTime(oj.getString("creattime"));
						notifyList.setMessageContent(oj.getString("content"));
						notifyList.setMessageTitle(oj.getString("title"));
						notifies.add(notifyList);
					}
					// The list view is looked up and bound only on success; on failure it never
					// gets an adapter.
					notifyLv=(ListView)findViewById(R.id.nofity_main_lv_notifies);
					adapter=new NotifyAdapter(SysNoticeActivity.this,notifies);
					notifyLv.setAdapter(adapter);
				}
				else{					
					PublicUtil.showLoginActivity(SysNoticeActivity.this, result);
				}

			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(SysNoticeActivity.this);
			}

		}
	}
}
