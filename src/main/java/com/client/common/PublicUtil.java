/*
 * Holds the login check and the two notices screens show after a server reply: a login prompt for
 * a refused request and a toast for a failed one.
 */
package com.client.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.client.conference.UserInfo;
import com.client.user.LoginDialogActivity;

import org.json.JSONObject;

public class PublicUtil {

	public static boolean checkUserLogin(Context context) {
		return UserInfo.getDefaultUserInfo(context).getIsLogin();
	}

	/**
	 * Shows a refused reply's desc and opens the login dialog with request code 8193, as every
	 * other login prompt does.
	 */
	public static void showLoginActivity(Activity activity, JSONObject reply) {
		// optString gives an empty text when the reply has no desc.
		Toast.makeText(activity, reply.optString("desc"), Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setClass(activity, LoginDialogActivity.class);
		// The calling activity receives the dialog's result in onActivityResult under 8193.
		activity.startActivityForResult(intent, 8193);
	}

	/**
	 * Tells the user that a request brought no readable reply: the server was not reached, or its
	 * answer was not the expected JSON object.
	 */
	public static void showRequestFailed(Context context) {
		Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
	}
}
