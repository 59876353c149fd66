/*
 * Shows the binding layout, closes when the left icon is tapped, and reports RESULT_CANCELED to
 * whichever activity started it for a result.
 */
package com.client.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.client.login.R;

/**
 * Stand-in for the payment service's recharge screen: the payment service is not part of this
 * build, so this screen takes no payment and always answers unpaid (RESULT_CANCELED).
 */
public class AlixActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_service_binding);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Set during onCreate, so the result holds however the screen is left.
		setResult(RESULT_CANCELED);
	}
}
