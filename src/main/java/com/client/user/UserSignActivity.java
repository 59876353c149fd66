/*
 * Sends a sign request through UserControl.signUser in the background and reports the server's
 * reply. Tapping the sign button disables it and starts SignTask, which parses the reply off the
 * UI thread. On the UI thread, code "0" shows desc in a success dialog; any other code goes to
 * PublicUtil.showLoginActivity, and any error goes to PublicUtil.showRequestFailed. The button is
 * re-enabled once the task finishes.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.login.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSignActivity extends Activity {
	
	protected Button userSignButton;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign);
		initData();
	}

	private void initData(){
		userSignButton = (Button) findViewById(R.id.userSignButton);
		userSignButton.setOnClickListener(new SignButton_OnClickListener());
		
		ImageView iv_leftImageView=(ImageView)findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_sign, menu);
		return true;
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
	 * 后台签到
	 * 
	 *
	 */
	private class SignTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONTokener jsonParser;
			JSONObject object;
			UserControl aUserControl=new UserControl(UserSignActivity.this);
			try {
				String msg = aUserControl.signUser();
				jsonParser= new JSONTokener(msg);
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
				// A null result from doInBackground throws here and is handled by the catch as a
				// failed request.
				if(!result.getString("code").equals("0")){
					PublicUtil.showLoginActivity(UserSignActivity.this, result);
				}
				else{
					// The confirm button has no listener, so tapping it only closes the dialog.
					new AlertDialog.Builder(UserSignActivity.this).setTitle("成功").setMessage(result.getString("desc")).setPositiveButton("确定",null).show();
				}

			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(UserSignActivity.this);
			}
			// Placed after the try/catch so it runs on success, on failure and after an exception
			// alike.
			userSignButton.setEnabled(true);
		}
	}
	
	/**
	 * 签到事件
	 *
	 */
	class SignButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Disabling the button before execute stops a second tap from starting another task
			// while one is still running.
			userSignButton.setEnabled(false);
			SignTask task = new SignTask();
			task.execute();
			
		}
		
	}
}
