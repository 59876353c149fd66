/*
 * Lets the user change the phone number tied to the account and switch whether that number is
 * shown. When the screen opens, QueryShowNumTask loads the "shownum" setting into the checkbox,
 * and every checkbox change is sent back at once through UserControl. The change button opens a
 * confirmation dialog. On confirm, the password is checked against the locally held UserInfo and
 * the new number is checked with PhoneUtil before updateUserPhone is called. On success, the local
 * UserInfo host number is updated and the server's "desc" is shown. A non-zero reply code is
 * handed to PublicUtil.showLoginActivity.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.client.common.PhoneUtil;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePhoneActivity extends Activity {

	private EditText newtelephoneEditText;
	private EditText userpwdEditText;
	/**
	 * Reflects the server's "shownum" value, where "1" means checked.
	 */
	private CheckBox shownumCheckBox; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initData();
		
		// Wired after initData, so the fields it reads are already bound.
		Button changePhoneButton = (Button) findViewById(R.id.changePhoneButton);
		changePhoneButton.setOnClickListener(new ChangePhoneButton_OnClickListener());
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_phone, menu);
		return true;
	}
	
	private void initData() {
		ImageView  iv_leftImageView =(ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
		newtelephoneEditText = (EditText) findViewById(R.id.newtelephoneEditText);
		userpwdEditText = (EditText) findViewById(R.id.userpwdEditText);
		shownumCheckBox = (CheckBox) findViewById(R.id.shownumCheckBox);
		
		// This fires on every change of state, including the setChecked calls in
		// QueryShowNumTask.onPostExecute. A loaded value that changes the box is therefore sent back to the
		// server.
		shownumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Encodes the state as "1" or "0", the same encoding QueryShowNumTask reads back.
				String shownum="";
				if(isChecked){
					shownum = "1";
				}else{
					shownum = "0";
				}
				
				UserControl aUserControl = new UserControl(ChangePhoneActivity.this);
				try
				{
					String msg = aUserControl.updateUserInfoShowNum(shownum);
					JSONTokener jsonParser = new JSONTokener(msg);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					String code = person.getString("code");
					// A non-zero code leaves the box as the user set it. Only the exception path
					// below reverts it.
					if(!code.equals("0")){
						PublicUtil.showLoginActivity(ChangePhoneActivity.this, person);
					}
				} catch (Exception e) {
					System.out.print(e.toString());
					PublicUtil.showRequestFailed(ChangePhoneActivity.this);
					// The server keeps the old setting, so the box shows it again, without sending it.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!isChecked);
					// Here `this` is the anonymous listener, so the same listener is reattached
					// once the silent revert is done.
					buttonView.setOnCheckedChangeListener(this);
				}			
			}
		});	
		
		QueryShowNumTask task = new QueryShowNumTask();
		task.execute();		
	}
	
	/**
	 * A single-button dialog that only dismisses itself and changes nothing.
	 */
	protected void dialog_fail(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("更改失败");
		builder.setIcon(R.drawable.dialog_fail);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Both buttons only dismiss. By the time this is shown, the phone change has already been
	 * applied.
	 */
	protected void dialog_sucess(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("更改成功");
		builder.setIcon(R.drawable.dialog_sucess);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		        dialog.dismiss();  
		    }  
		    });  

		builder.create().show();
	}
	
	/**
	 * Checks run in order: the password is compared with the locally stored one first, then the
	 * phone format. The server is called only when both pass, so a wrong password never leaves the
	 * device.
	 */
	protected void dialog_confirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认要更改为该手机号码吗?");
		builder.setTitle("更改手机号");
		builder.setIcon(R.drawable.dialog_warning);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
						
				UserInfo aUserInfo = UserInfo.getDefaultUserInfo(ChangePhoneActivity.this);
				if(!aUserInfo.getPassWord().equals(userpwdEditText.getText().toString())){
					dialog_fail("您输入的密码有误,请重新输入!");
				}else if(!PhoneUtil.validUserPhone(newtelephoneEditText.getText().toString())){
					dialog_fail("您输入的新手机号码有误,请重新输入!");
				}else{
					UserControl aUserControl = new UserControl(ChangePhoneActivity.this);
					try
					{
						String msg = aUserControl.updateUserPhone(newtelephoneEditText.getText().toString());
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						String code = person.getString("code");
						if(!code.equals("0")){
							PublicUtil.showLoginActivity(ChangePhoneActivity.this, person);
						}else{
							// The local host number is set from the same text field only after
							// code "0", so a rejected change leaves it as it was.
							UserInfo localUserInfo = UserInfo.getDefaultUserInfo(ChangePhoneActivity.this);
							localUserInfo.setHostNumber(newtelephoneEditText.getText().toString());
							dialog_sucess(person.getString("desc"));
						}
					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(ChangePhoneActivity.this);
					}					
				}
			}
		});
		builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		        dialog.dismiss();  
		    }  
		  });  
		builder.create().show();
	}
	
	class LeftButton_OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ChangePhoneActivity.this.finish();
		}	
	}
	
	class ChangePhoneButton_OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			dialog_confirm();
		}	
	}
	
	/**
	 * Loads the show-number setting in the background and applies it to the checkbox on the UI
	 * thread.
	 */
	private class QueryShowNumTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... arg0) {
			 UserControl aUserControl = new UserControl(ChangePhoneActivity.this);
			 
			try
			{
				
				String msg = aUserControl.queryUserInfoShowNum();
				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				return person;
			} catch (Exception e) {
				System.out.print(e.toString());
			}
			// Returns null on failure. getString in onPostExecute then throws into its catch, which
			// tells the user, and the checkbox is left as it is.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				String code = result.getString("code");
				if(!code.equals("0")){
					PublicUtil.showLoginActivity(ChangePhoneActivity.this, result);
				}else{
					
					// Any value other than "1" unchecks the box, and a missing "shownum" throws
					// into the catch.
					if(result.getString("shownum").equals("1")){
						
						shownumCheckBox.setChecked(true);
					}else{
						shownumCheckBox.setChecked(false);
					}				
				}
			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(ChangePhoneActivity.this);
			}
		}
	}
}
