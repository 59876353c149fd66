/*
 * Shows an about screen with a fixed web address and the version held by UserInfo. The top-left
 * image closes the screen.
 */
package com.client.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.conference.UserInfo;
import com.client.login.R;

public class AboutMeActivity extends Activity {

	private TextView webURLTextView;
	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initData(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_me, menu);
		return true;
	}
    private void initData() {
		ImageView iv_leftImageView =(ImageView)findViewById(R.id.iv_left);
		// The image listener calls finish, so tapping it returns to whatever screen opened this
		// one.
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
		webURLTextView = (TextView)findViewById(R.id.webURLTextView);
		webURLTextView.setText("http://www.company.example");
		versionTextView = (TextView)findViewById(R.id.versionTextView);
		// The "版" suffix is appended to whatever getVersion returns, even if it is empty.
		versionTextView.setText(UserInfo.getDefaultUserInfo(this).getVersion()+"版");
	}
	class LeftButton_OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
}
