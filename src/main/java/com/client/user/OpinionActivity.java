/*
 * Collects user feedback and submits it. The submit listener rejects text shorter than 3
 * characters, sends the rest through UserControl.upOpinionUser, and shows the reply's desc as an
 * error or a thank-you. The right toolbar button opens OpinionListActivity, and the left one
 * closes the screen.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.client.common.UserControl;
import com.client.login.R;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 意见反馈
 * 
 */
public class OpinionActivity extends Activity {

	private EditText contentEditText;
	protected Button saveOpinionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);

		// 初始化数据
		initData();
	}

	/**
	 * 菜单创建
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.opinion, menu);
		return true;
	}

	/**
	 * 点击按钮监听事件
	 */
	class LeftButton_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 提交
	 * 
	 */
	class OpinionButton_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Counts characters, not words; for example "ab" is rejected with no request sent.
				if (contentEditText.getText().toString().length() < 3) {
					AlertDialog alertDialog = new AlertDialog.Builder(OpinionActivity.this)
							.setTitle("错误")
							.setMessage("意见内容不能少于3个字.")
							.setPositiveButton("确定", null).show();
					return;
				}

				// 调用提交意见接口
				UserControl aUserControl = new UserControl(OpinionActivity.this);
				String msg = aUserControl.upOpinionUser(contentEditText.getText()
						.toString());

				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// A non-"0" code shows the server's desc under an error title, and the text is
				// kept for another try.
				if (!person.getString("code").equals("0")) {
					AlertDialog alertDialog = new AlertDialog.Builder(OpinionActivity.this)
							.setTitle("错误")
							.setMessage(person.getString("desc"))
							.setPositiveButton("确定", null).show();
					return;
				}

				// On success the reply's desc is shown as thanks; the input box is not cleared.
				AlertDialog alertDialog = new AlertDialog.Builder(OpinionActivity.this)
						.setTitle("谢谢")
						.setMessage(person.getString("desc"))
						.setPositiveButton("确定", null).show();
			} catch (Exception e) {
				// Failures, including a reply that is not a JSON object, are only printed, so the
				// user sees no dialog.
				System.out.print(e.toString());
			}
		}
	}

	class RightButton_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OpinionActivity.this, OpinionListActivity.class);
			// Opens the submitted-opinions list with request code 4102; no result is read back
			// here.
			OpinionActivity.this.startActivityForResult(intent, 4102);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 返回
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());

		Button bt_rightButton = (Button) findViewById(R.id.iv_right);

		// 点击标题回退
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
		bt_rightButton.setOnClickListener(new RightButton_OnClickListener());

		// 提交
		saveOpinionButton = (Button) findViewById(R.id.saveOpinionButton);
		// Both views must be bound here before any tap, since the submit listener reads
		// contentEditText.
		contentEditText = (EditText) findViewById(R.id.editOpinion);
		saveOpinionButton
				.setOnClickListener(new OpinionButton_OnClickListener());
	}

}
