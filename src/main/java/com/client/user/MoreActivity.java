/*
 * Builds the "more" tab shown inside MainActivity: it borrows the parent's title bar views, then
 * wires each settings row to one click listener that opens the matching screen by view id. Each
 * onResume runs showView, which picks the logged-in or logged-out layout from
 * PublicUtil.checkUserLogin and starts background tasks that fetch JSON through UserControl and
 * update views in onPostExecute. QueryUserInfoTask fills the account panels,
 * QueryClientInitInfoTask sets the new-message and new-version badges, and QueryClientVersionTask
 * runs only from the update row. Logout and a non-"0" answer from the account or init query clear
 * the stored password, user id and login flag in UserInfo.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.alipay.AlixActivity;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;
import com.client.ui.UpdateManager;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no login state of its own; UserInfo and PublicUtil.checkUserLogin are read again at each
 * decision, so changes made by other screens show up on the next showView.
 */
public class MoreActivity extends Activity {
	/**
	 * The two top image views and the title view belong to the parent's title bar, so what this
	 * tab sets on them stays visible across the shared bar.
	 */
	private ImageView iv_leftTop;
	private ImageView iv_rightTop;
	private MainActivity mainActivity;
	protected TextView titleTextView;

	private RelativeLayout userinfo_layout = null;
	private LinearLayout useracc_layout = null;
	private LinearLayout user_layout = null;
	private LinearLayout logoutButton = null;
	protected RelativeLayout updateSoftRelativeLayout = null;
	private ImageView newMessage;
	private ImageView newSoft;
	/**
	 * Newest notice id from the last successful init answer; stays 0 until one arrives and is what
	 * the notice screen receives.
	 */
	private int messageId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_new);
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more, menu);
		return true;
	}

	private void initData() {
		// This activity must run embedded in a MainActivity: getParent() of a stand-alone activity
		// gives null and the next line fails, and another parent type fails the cast.
		mainActivity = (MainActivity) getParent();
		iv_leftTop = mainActivity.getLeftImageView();
		iv_rightTop = mainActivity.getRightImageView();
		titleTextView = mainActivity.getTitleTextView();
		newMessage = (ImageView) this.findViewById(R.id.more_iv_newmessage);
		// Both badges start hidden and are shown only by QueryClientInitInfoTask when the server
		// reports something newer.
		newMessage.setVisibility(View.INVISIBLE);
		newSoft = (ImageView) this.findViewById(R.id.more_iv_newsoft);
		newSoft.setVisibility(View.INVISIBLE);
		iv_leftTop.setVisibility(View.INVISIBLE);
		titleTextView.setText(R.string.strTitleMoreInfo);
		userinfo_layout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		useracc_layout = (LinearLayout) findViewById(R.id.useracc_layout);
		user_layout = (LinearLayout) findViewById(R.id.user_layout);
		logoutButton = (LinearLayout) findViewById(R.id.cancelLogin);
		logoutButton.setOnClickListener(new LogoutButton_OnClickListener());
		// Every row gets its own listener instance, but all of them dispatch on the clicked view's
		// id inside RelativeLayout_ClickListener.
		RelativeLayout rechargeRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.rechargeRelativeLayout);
		rechargeRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout passWordRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.passWordRelativeLayout);
		passWordRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout messageRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.messageRelativeLayout);
		messageRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout feedbackRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.feedbackRelativeLayout);
		feedbackRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		updateSoftRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.updateSoftRelativeLayout);
		updateSoftRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout comboManageRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.comboManageRelativeLayout);
		comboManageRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout helpRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.helpRelativeLayout);
		helpRelativeLayout.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout costInfoRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.costInfoRelativeLayout);
		costInfoRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout numberChangeRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.numberChangeRelativeLayout);
		numberChangeRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout signRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.signRelativeLayout);
		signRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
		RelativeLayout aboutRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.aboutRelativeLayout);
		aboutRelativeLayout
				.setOnClickListener(new RelativeLayout_ClickListener());
	}

	/**
	 * Asks before logging out; only the positive button changes any state.
	 */
	protected void dialog_confirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要注消退出吗?");
		builder.setTitle("注消");
		builder.setIcon(R.drawable.dialog_warning);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UserControl aUserControl = new UserControl(MoreActivity.this);
				try {
				  // A failing server logout is printed and ignored, so the local login is still
				  // cleared below.
				  aUserControl.logoutUser();
				} catch (Exception ex) {
				  System.out.print(ex.toString());
				}
				// Clearing the password and user id and dropping the login flag is what makes
				// checkUserLogin report logged out when showView runs next.
				UserInfo.getDefaultUserInfo(MoreActivity.this).setPassWord("");
				UserInfo.getDefaultUserInfo(MoreActivity.this).setUserId("");
				UserInfo.getDefaultUserInfo(MoreActivity.this).setIsLogin(false);
				showView();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showView () {
		// The logged-in branch shows the user and logout rows at once but leaves the info and
		// account panels to the task's answer.
		if (PublicUtil.checkUserLogin(this)){
			iv_rightTop.setVisibility(View.INVISIBLE);
			// userinfo_layout and useracc_layout stay as they are here; QueryUserInfoTask shows them only
			// when the server answers code "0".
			user_layout.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			QueryUserInfoTask task = new QueryUserInfoTask();
			task.execute();
		} else {
			// Logged out: the parent's right button is turned into a login button, and all account
			// panels and the logout row are hidden.
			iv_rightTop.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_rightTop.setImageResource(R.drawable.loginright_button);
			iv_rightTop.setVisibility(View.VISIBLE);
			iv_rightTop.setOnClickListener(new LoginButton_OnClickListener());
			userinfo_layout.setVisibility(View.GONE);
			useracc_layout.setVisibility(View.GONE);
			user_layout.setVisibility(View.GONE);
			logoutButton.setVisibility(View.INVISIBLE);
		}
		// Runs in both branches, so the badges are refreshed whether or not a user is logged in.
		QueryClientInitInfoTask task = new QueryClientInitInfoTask();
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showView();
	}

	class LoginButton_OnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, LoginDialogActivity.class);
			// Request code 8193 is used for the login screen wherever it is opened from this tab;
			// every other screen has its own code.
			startActivityForResult(intent, 8193);
		}
	}

	class LogoutButton_OnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			dialog_confirm();
		}
	}
	
	/**
	 * Fetches the account data for the logged-in layout; the same fetch-and-parse shape is
	 * repeated in the other two tasks with a different UserControl query.
	 */
	private class QueryUserInfoTask extends AsyncTask<Object, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(MoreActivity.this);
			JSONObject jsonobject = null;
			try {
				// Any failure, including an answer that parses to something other than a JSON
				// object (the cast throws), leaves jsonobject null.
				String msg = aUserControl.queryUserInfo();
				JSONTokener jsonParser = new JSONTokener(msg);
				jsonobject = (JSONObject) jsonParser.nextValue();
			} catch (Exception ex) {
			    System.out.print(ex.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				String code = result.getString("code");
				// Any code but "0" is read as invalid login: the user is told, the stored login is
				// wiped, and showView switches to the logged-out layout.
				if (!code.equals("0")) {
					new AlertDialog.Builder(MoreActivity.this).setTitle("登录错误")
					.setMessage("您的登录信息错误，请重新登录！")
					.setPositiveButton("确定",null).show();
					UserInfo.getDefaultUserInfo(MoreActivity.this).setPassWord("");
					UserInfo.getDefaultUserInfo(MoreActivity.this).setUserId("");
					UserInfo.getDefaultUserInfo(MoreActivity.this).setIsLogin(false);
					// Redraws the panels for the new logged-out state, as the logout does.
					showView();
				} else {
					TextView userPhoneNo = (TextView) findViewById(R.id.userPhoneNo);
					// The phone number comes from the locally stored UserInfo, not from the server
					// answer.
					userPhoneNo.setText(UserInfo.getDefaultUserInfo(MoreActivity.this).getHostNumber());
					// The info panel is made visible before "main" is read, so an answer missing
					// "main" or "init" leaves it shown while the account panel stays hidden.
					userinfo_layout.setVisibility(View.VISIBLE);
					TextView userMain = (TextView) findViewById(R.id.userMain);
					userMain.setText(result.getString("main"));
					TextView userInit = (TextView) findViewById(R.id.userInit);
					userInit.setText(result.getString("init"));
					useracc_layout.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
	          System.out.print(ex.toString());
			}
		}
	}
	
	/**
	 * Started only by the update row, which it finds disabled and enables again when done.
	 */
	private class QueryClientVersionTask extends AsyncTask<Object, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(MoreActivity.this);
			JSONObject jsonobject = null;
			try {
				String msg = aUserControl.queryClientVersion();
				JSONTokener jsonParser = new JSONTokener(msg);
				jsonobject = (JSONObject) jsonParser.nextValue();
			} catch (Exception ex) {
			    System.out.print(ex.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				String code = result.getString("code");
				if (!code.equals("0")) {
					// On a non-"0" code the whole answer is passed to PublicUtil.showLoginActivity
					// and no update check runs.
					PublicUtil.showLoginActivity(MoreActivity.this, result); 
				} else {
					// The installed version from UserInfo and the server answer are handed
					// together to UpdateManager.
					UpdateManager manager = new UpdateManager(MoreActivity.this,UserInfo.getDefaultUserInfo(MoreActivity.this).getVersion(),result);
					manager.checkUpdate();
				}
			} catch (Exception ex) {
	          System.out.print(ex.toString());
			}
			// Outside the try, so the row is enabled again even when the result was null or a key
			// was missing.
			updateSoftRelativeLayout.setEnabled(true);
		}
	}
	
	/**
	 * Refreshes the message and version badges; runs on every showView whatever the login state.
	 */
	private class QueryClientInitInfoTask extends AsyncTask<Object, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(MoreActivity.this);
			JSONObject jsonobject = null;
			try {
				String msg = aUserControl.queryClientInitInfo();
				JSONTokener jsonParser = new JSONTokener(msg);
				jsonobject = (JSONObject) jsonParser.nextValue();
			} catch (Exception ex) {
			    System.out.print(ex.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				String code = result.getString("code");
				// A non-"0" code clears the stored login, the same way QueryUserInfoTask does.
				if (!code.equals("0")) {
					UserInfo.getDefaultUserInfo(MoreActivity.this).setPassWord("");
					UserInfo.getDefaultUserInfo(MoreActivity.this).setUserId("");
					UserInfo.getDefaultUserInfo(MoreActivity.this).setIsLogin(false);
		        } else {
		        	// A non-numeric messageId throws here, so messageId and both badges keep their
		        	// previous state.
		        	messageId = Integer.parseInt(result.getString("messageId"));
		        	// Each answer shows or hides the badges again, so notices read meanwhile clear
		        	// the message badge.
		        	if (messageId > UserInfo.getDefaultUserInfo(MoreActivity.this).getMessageId()) {
		        		newMessage.setVisibility(View.VISIBLE);
		        	} else {
		        		newMessage.setVisibility(View.INVISIBLE);
		        	}
		        	String versionNum = result.getString("versionNum");
		        	// Compared part by part as numbers: "1.9.0" against "1.10.0" shows the badge.
		        	if (UpdateManager.isOlder(UserInfo.getDefaultUserInfo(MoreActivity.this).getVersion(), versionNum)) {
		        		newSoft.setVisibility(View.VISIBLE);
		        	} else {
		        		newSoft.setVisibility(View.INVISIBLE);
		        	}
				}
			} catch (Exception ex) {
	          System.out.print(ex.toString());
			}
		}
	}

	/**
	 * Rows that need a login open LoginDialogActivity with code 8193 when checkUserLogin fails;
	 * notices, update, help, rates and about work without a login.
	 */
	private class RelativeLayout_ClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rechargeRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, AlixActivity.class);
					startActivityForResult(intent, 8195);
				} else {
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent, 8193);
				}
				break;
			case R.id.passWordRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, ModifyPwdActivity.class);
					startActivityForResult(intent, 8196);
				} else {
					Intent intent = new Intent();
					intent.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent, 8193);
				}
				break;
			case R.id.messageRelativeLayout:
				// Declared directly in the switch block, this name is in scope for every later
				// case, which is why the following cases use intent1 to intent11.
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, SysNoticeActivity.class);
				Bundle bundle = new Bundle();
				// Passes the newest id from the last init answer, or 0 if none has arrived yet.
				bundle.putInt("messageId", messageId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 8197);
				break;
			case R.id.feedbackRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent1 = new Intent();
					intent1.setClass(MoreActivity.this, OpinionListActivity.class);
					startActivityForResult(intent1, 8198);
				} else {
					Intent intent2 = new Intent();
					intent2.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent2, 8193);
				}
				break;
			case R.id.updateSoftRelativeLayout:
				// Disabled until QueryClientVersionTask finishes, so repeated taps cannot start a second version
				// check at the same time.
				updateSoftRelativeLayout.setEnabled(false);
				// A new AsyncTask each tap, since an AsyncTask instance can be executed only once.
				QueryClientVersionTask task = new QueryClientVersionTask();
				task.execute();
				break;
			case R.id.comboManageRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent3 = new Intent();
					intent3.setClass(MoreActivity.this, PackageListActivity.class);
					startActivityForResult(intent3, 8199);
				} else {
					Intent intent4 = new Intent();
					intent4.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent4, 8193);
				}
				break;
			case R.id.helpRelativeLayout:
				Intent intent5 = new Intent();
				intent5.setClass(MoreActivity.this, HelpFAQActivity.class);
				startActivityForResult(intent5, 8200);
				break;
			case R.id.costInfoRelativeLayout:
				Intent intent6 = new Intent();
				intent6.setClass(MoreActivity.this, RateFAQActivity.class);
				startActivityForResult(intent6, 8201);
				break;
			case R.id.numberChangeRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent7 = new Intent();
					intent7.setClass(MoreActivity.this, ChangePhoneActivity.class);
					startActivityForResult(intent7, 8208);
				} else { 
					Intent intent8 = new Intent();
					intent8.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent8, 8193);
				}
				break;
			case R.id.signRelativeLayout:
				if (PublicUtil.checkUserLogin(MoreActivity.this)){
					Intent intent9 = new Intent();
					intent9.setClass(MoreActivity.this, UserSignActivity.class);
					startActivityForResult(intent9, 8209);
				} else {
					Intent intent10 = new Intent();
					intent10.setClass(MoreActivity.this, LoginDialogActivity.class);
					startActivityForResult(intent10, 8193);
				}
				break;
			case R.id.aboutRelativeLayout:
				Intent intent11 = new Intent();
				intent11.setClass(MoreActivity.this, AboutMeActivity.class);
				startActivityForResult(intent11, 8210);
				break;
			}
		}
	}

}
