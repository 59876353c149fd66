/*
 * Logs a user in by phone number and password, prefilling the form from the private
 * SharedPreferences file "prefsPWH". onCreate restores hostNumber, and restores the saved password
 * when the remember flag is set (it defaults to true). On login the handler validates the input
 * and calls UserControl.loginUser directly in the click handler. It parses the JSON reply and
 * either shows its desc in an error dialog, or stores the user data through saveUserInfo and opens
 * MainActivity. Any exception during the request or the parse shows PublicUtil.showRequestFailed.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.client.common.PhoneUtil;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.login.R;
import com.client.login.UserRegActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserLoginActivity extends Activity implements View.OnClickListener {

	private Button regButton;
	private Button loginButton;

	protected EditText phoneEditText;
	protected EditText pwhEditText;
	protected CheckBox savePwhCheckBox;

	/**
	 * Opened in onCreate and written by saveUserInfo, so the keys written there are the ones read
	 * back on the next start.
	 */
	private SharedPreferences mSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		regButton = (Button) findViewById(R.id.registButton);
		regButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);

		phoneEditText = (EditText) findViewById(R.id.accEditText);
		pwhEditText = (EditText) findViewById(R.id.pwdEditText);
		savePwhCheckBox = (CheckBox) findViewById(R.id.auto_save_password);
		mSettings = getSharedPreferences("prefsPWH", MODE_PRIVATE);
		phoneEditText.setText(mSettings.getString("hostNumber", ""));
		// With no stored value the box starts checked, so a first-time user's password is
		// remembered unless they clear the box.
		savePwhCheckBox.setChecked(mSettings.getBoolean("remember", true));
		if (savePwhCheckBox.isChecked()) {
			pwhEditText.setText(mSettings.getString("passWord", ""));
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.registButton) {
			Intent mainIntent = new Intent(UserLoginActivity.this,
					UserRegActivity.class);
			startActivity(mainIntent);
		} else if (v.getId() == R.id.loginButton) {
			// The raw text is validated, but loginUser receives PhoneUtil.getUserPhone of it, so
			// the number sent may differ from the one typed and saved.
			if (!PhoneUtil.validUserPhone(phoneEditText.getText().toString())) {
				showToast("输入手机号码错误!");
			} else if (pwhEditText.getText().toString().equals("")) {
				showToast("密码不能为空!");
			} else {
				UserControl aUserControl = new UserControl(UserLoginActivity.this);
				try {
					String msg = aUserControl.loginUser(PhoneUtil
							.getUserPhone(phoneEditText.getText().toString()),
							pwhEditText.getText().toString());
					JSONTokener jsonParser = new JSONTokener(msg);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// The code is compared as a string, and any value other than "0" shows desc. A
					// reply without code, desc or userId throws and ends in the request-failed
					// message.
					if (!person.getString("code").equals("0")) {
						dialog(person.getString("desc"));
					} else {
						// User data is saved before MainActivity starts; this activity is not
						// finished, so Back returns to the login form.
						saveUserInfo(person.getString("userId"));

						Intent mainIntent = new Intent(UserLoginActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
					}
				} catch (Exception e) {
					System.out.print(e.toString());
					PublicUtil.showRequestFailed(this);
				}

			}
		}
	}

	/**
	 * 本地保存用户信息
	 * 
	 * @param userId
	 */
	private void saveUserInfo(String userId) {

		// hostNumber, realPassWord and userId are written on every successful login whatever the
		// checkbox state; only passWord and remember depend on it.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("hostNumber", phoneEditText.getText().toString());
		editor.putString("realPassWord", pwhEditText.getText().toString());
		editor.putString("userId", userId);

		if (savePwhCheckBox.isChecked()) {
			// 记住密码则保存密码、保存复选项
			editor.putString("passWord", pwhEditText.getText().toString());
			editor.putBoolean("remember", true);
		} else {
			// 没有选中记住密码，则清空保存的密码
			editor.putString("passWord", "");
			editor.putBoolean("remember", false);
		}

		// commit writes synchronously, so the values are stored before the caller goes on to start
		// MainActivity.
		editor.commit();
	}

	/**
	 * 显示提示错误
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {

		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);

		// Shows the toast in the centre of the screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示错误
	 * 
	 * @param msg
	 */
	protected void dialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("登录错误");
		builder.setIcon(R.drawable.dialog_fail);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only dismisses the dialog, so the form keeps its input for another try.
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_login, menu);
		return true;
	}

}
