/*
 * Validates the forgot-password form and checks the phone number format, with one onClick serving
 * all three buttons. onCreate looks up the four inputs and registers this activity as the listener
 * for the validate-code, confirm and back buttons. The confirm branch checks, in order, the phone,
 * the password, the repeated password, whether the two passwords match, and the verification code.
 * It stops at the first failure with a toast. Only when every check passes does it fall through
 * into the validate-code branch, which reports an empty phone, or an invalid one according to
 * PhoneUtil.validUserPhone.
 */
package com.client.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.common.PhoneUtil;
import com.client.login.R;

public class UserForgetPwdActivity extends Activity implements View.OnClickListener {

	private EditText password = null;
	private EditText checkCode = null;
	private EditText phoneEdit = null;
	private EditText confirmPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forget_pwd);

		phoneEdit = (EditText) findViewById(R.id.phoneNo);
		checkCode = (EditText) findViewById(R.id.validateCode);

		password = (EditText) findViewById(R.id.password);
		Button getAuthCodeBut = (Button) findViewById(R.id.getValidateBut);
		getAuthCodeBut.setOnClickListener(this);
		confirmPassword = (EditText) findViewById(R.id.passwordConfirm);

		Button confirmBut = (Button) findViewById(R.id.confirmBut);
		confirmBut.setOnClickListener(this);
		Button cancelBut = (Button) findViewById(R.id.backBut);
		cancelBut.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_forget_pwd, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// Read once before the switch and trimmed, so a number made only of spaces counts as
		// empty; it is read even for the back button, which ignores it.
		String tmpPhoneNo = phoneEdit.getText().toString().trim();

		switch (v.getId()) {

		case R.id.confirmBut:
			// Each failed check breaks out of the switch, so only the first problem is shown; for
			// example, an empty phone with an empty password shows only the phone message.
			if (tmpPhoneNo.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入您的手机号码。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "密码不能为空!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (confirmPassword.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "重复的密码不能为空!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Both sides are trimmed before comparing, so "abc " and "abc" count as the same
			// password.
			if (!confirmPassword.getText().toString().trim()
					.equals(password.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "您两次输入的密码不一致!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (checkCode.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "验证码不能为空!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// all fields valid: continue with the phone number check below

		case R.id.getValidateBut:
			// Reached from either button; coming from confirm, the phone is already non-empty, so
			// only the format check can still fire.
			if (tmpPhoneNo.equals(""))
				Toast.makeText(getApplicationContext(), "请输入您的手机号码。",
						Toast.LENGTH_SHORT).show();
			else if (!PhoneUtil.validUserPhone(tmpPhoneNo))
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码。",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.backBut:
			finish();
			break;
		}
	}
}
