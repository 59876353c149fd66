/*
 * Shows a rates information page from the web service in a WebView. A back image closes the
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

public class RateFAQActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_faq);
		mWebView = (WebView) findViewById(R.id.guideContent);
		// The page load is posted to the main thread's queue, so it runs after onCreate, including
		// initData, has returned rather than during it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("http://www.service.example:8080/web/rate_info.html");
			}
		});
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rate_faq, menu);
		return true;
	}

	private void initData() {
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
	}

	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RateFAQActivity.this.finish();
		}
	}
}
