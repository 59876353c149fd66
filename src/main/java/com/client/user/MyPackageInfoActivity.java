/*
 * Shows the details of one package. The package arrives as a serialized PackageInfo under the
 * "packageInfo" Intent extra. initData wires the back button to finish() and copies seven
 * PackageInfo getters into matching text views.
 */
package com.client.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.PackageInfo;

/**
 * 我的套餐
 * 
 */
public class MyPackageInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_package_info);
		initData(); // 初始化数据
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_package_info, menu);
		return true;
	}

	private void initData() {
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());

		// getSerializableExtra returns null when the extra is absent; the first getter call then
		// throws.
		PackageInfo aPackageInfo = (PackageInfo) getIntent().getSerializableExtra("packageInfo");

		// A failure here is only printed, and any fields not yet filled keep their layout text.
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
		} catch (Exception e) {
			System.out.print(e.toString());
		}
	}
}
