/*
 * Shows a help page from a fixed web address in a WebView, with a top-left image that closes the
 * screen.
 */
package com.client.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.client.login.R;

public class HelpFAQActivity extends Activity {
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_faq);
		mWebView = (WebView) findViewById(R.id.guideContent);
		initData();

		// Posting the load defers it until onCreate has returned, running it later on the main
		// thread's message queue.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("http://help.example:8080/web/operation.html");
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_faq, menu);
		return true;
	}

	private void initData() {
		ImageView iv_leftImageView = (ImageView) this.findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
	}
	
	class LeftButton_OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HelpFAQActivity.this.finish();
		}

	}


}
