/*
 * Shows the details of one package passed in the "packageInfo" intent extra and lets the user
 * switch to it. initData copies the PackageInfo fields into text views and keeps the package id in
 * newPackageId. The choose button opens a confirm dialog. Its positive button sends that id
 * through UserControl.updateUserPackage and parses the reply. On code "0" it shows the server's
 * desc in a success dialog; any other code is handed to PublicUtil.showLoginActivity.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.login.R;
import com.client.module.PackageInfo;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PackageInfoActivity extends Activity {
	/**
	 * Stays null when the extra is absent, because the first getter call then throws before this
	 * is assigned.
	 */
	private String newPackageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_info);

		Button choosePackageButton = (Button) findViewById(R.id.choosePackageButton);
		choosePackageButton
				.setOnClickListener(new ChoosePackageButton_OnClickListener());

		initData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.package_info, menu);
		return true;
	}

	private void initData() {
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());

		Intent myIntent = getIntent();
		PackageInfo aPackageInfo = (PackageInfo) myIntent
				.getSerializableExtra("packageInfo");

		// One try covers every field, so an exception at any field leaves the later views at their
		// layout text and newPackageId unset.
		try {
			TextView packagenameTextView = (TextView) findViewById(R.id.packagenameTextView);
			packagenameTextView.setText(aPackageInfo.getPackagename());

			TextView eachfeeTextView = (TextView) findViewById(R.id.eachfeeTextView);
			eachfeeTextView.setText(aPackageInfo.getEachfee());
			TextView timelenTextView = (TextView) findViewById(R.id.timelenTextView);
			timelenTextView.setText(aPackageInfo.getTimelen());
			TextView tcrateTextView = (TextView) findViewById(R.id.tcrateTextView);
			tcrateTextView.setText(aPackageInfo.getTcrate());
			TextView overrateTextView = (TextView) findViewById(R.id.overrateTextView);
			overrateTextView.setText(aPackageInfo.getOverrate());
			TextView roamingTextView = (TextView) findViewById(R.id.roamingTextView);
			roamingTextView.setText(aPackageInfo.getRoaming());
			TextView limitfeeTextView = (TextView) findViewById(R.id.limitfeeTextView);
			limitfeeTextView.setText(aPackageInfo.getLimitfee());
			newPackageId = aPackageInfo.getPackageid();

		} catch (Exception e) {
			System.out.print(e.toString());
		}
	}

	class ChoosePackageButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.out.println(v.toString());
			dialog_confirm();
		}

	}

	protected void dialog_confirm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认要更改为该套餐吗?");

		builder.setTitle("更改套餐");

		builder.setIcon(R.drawable.dialog_warning);

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirm dialog is dismissed before the request, so it is gone while
						// the update runs.
						dialog.dismiss();
						UserControl aUserControl = new UserControl(
								PackageInfoActivity.this);
						try {
							// Called directly inside the click handler on the main thread, so the
							// screen waits for the server's answer.
							String msg = aUserControl
									.updateUserPackage(newPackageId);

							JSONTokener jsonParser = new JSONTokener(msg);
							JSONObject person = (JSONObject) jsonParser
									.nextValue();
							// Exceptions from the call or the parse are only printed below; no
							// dialog is shown for them.
							if (!(person.getString("code").equals("0"))) {
								PublicUtil.showLoginActivity(
										PackageInfoActivity.this, person);
							} else {
								dialog_sucess(person.getString("desc"));
							}
						} catch (Exception e) {
							System.out.print(e.toString());
						}
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * Both buttons only dismiss the dialog; the activity stays open on the same package.
	 */
	protected void dialog_sucess(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setTitle("更改成功");

		builder.setIcon(R.drawable.dialog_sucess);

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Single-button variant with a failure title and icon.
	 */
	protected void dialog_fail(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setTitle("更改失败");

		builder.setIcon(R.drawable.dialog_fail);

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PackageInfoActivity.this.finish();
		}

	}
}
