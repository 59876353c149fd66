/*
 * Shows the members of the default conference and lets the user call, hang up, mute or remove each
 * one, while a background poll keeps their states current. Every 3 seconds a TimerTask asks the
 * server for conference info, writes each member's status and mute flag into ConferenceInfo, and
 * sends the host's status as a Message to a Handler on the UI thread; the Handler redraws the list
 * and sets the main button's label. That label is then read by the main button to decide its
 * action. Each row's buttons carry their current action in their view ids, set in getView and read
 * back on click.
 */
package com.client.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.client.common.ConfControl;
import com.client.common.PublicUtil;
import com.client.conference.ConferenceInfo;
import com.client.login.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("HandlerLeak")
public class ConflistActivity extends Activity {
	protected ImageView btn_leftTop;
	protected Button btn_rightTop;
	protected Button conflistBut;

	private ArrayList<HashMap<String, Object>> listItems = null;
	private String hostNumber = null;
	private MyAdapter myAdapter = null;
	private Timer timer = null;

	// 呼叫状态图片标志
	public static final int CALL_ING = R.drawable.calling;
	public static final int CALL_OUT = R.drawable.callout;
	public static final int NO_CALL = R.drawable.nocall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conflist);

		initData();
		ListView list = (ListView) findViewById(R.id.confListView);
		ConferenceInfo conferenceInfo = ConferenceInfo.getDefaultConference();
		listItems = conferenceInfo.getMembersItems();
		myAdapter = new MyAdapter(ConflistActivity.this);
		list.setAdapter(myAdapter);

		multiCall();
	}

	private void initData() {
		btn_leftTop = (ImageView) findViewById(R.id.iv_left);
		btn_rightTop = (Button) findViewById(R.id.iv_right);
		conflistBut = (Button) findViewById(R.id.conflistBut);
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_rightTop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ConflistActivity.this,
						ConfMemberAddActivity.class);
				// Opens the member picker; onResume redraws the list once that screen closes, so
				// any added members appear.
				startActivityForResult(intent, 12290);
			}
		});
		conflistBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击开始会议或挂断会议触发相应的事件
				ConfControl confControl = new ConfControl(ConflistActivity.this);
				String msg;
				// The label set by the Handler is the only record of the conference state here, so
				// the action depends on the text last shown.
				if (conflistBut.getText().toString().equals("开始会议")) {

				} else if (conflistBut.getText().toString().equals("挂断会议")) {
					try {
						msg = confControl.confStop();
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// A reply is treated as successful only when its "code" field is "0"; any
						// other code goes to the login screen together with the reply.
						if (!person.getString("code").equals("0")) {
							PublicUtil.showLoginActivity(ConflistActivity.this, person);
						} 

					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(ConflistActivity.this);
					}
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.conflist, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	public void multiCall() {
		// The host number read here lets the poll pick out the host's own entry, whose status
		// drives the main button.
		hostNumber = getSharedPreferences("prefsPWH", MODE_PRIVATE).getString("hostNumber", "");
		QueryConfInfoTask task = new QueryConfInfoTask();
		// The first poll runs after 1 s and then every 3 s on the Timer thread. It stops when the
		// task cancels itself or when this screen is destroyed.
		timer = new Timer();
		timer.schedule(task, 1000L, 3000L);
	}

	@Override
	protected void onDestroy() {
		// timer is always set in onCreate via multiCall, so it exists here; cancelling stops the
		// polling thread with the screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Row count comes from listItems while each row's data is read from the default conference by
	 * position, so the two must keep the same length and order.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;// 视图容器

		/**
		 * These fields are overwritten by whichever row was drawn last, so click listeners rely on
		 * the per-row final copies made in getView.
		 */
		int thisposition;
		ImageView phoneMute;
		ImageView phoneHangup;
		ImageView phoneDelete;
		String memberPhone = "";

		public MyAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return ConferenceInfo.getDefaultConference().getIndexMemberName(
					position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			thisposition = position;
			// A fresh row is inflated on every call, so the ids set on its buttons below never
			// carry over from an earlier row.
			convertView = inflater.inflate(R.layout.conf_list_items, null,
					false);
			ImageView callStatus = (ImageView) convertView
					.findViewById(R.id.callStatus);
			phoneMute = (ImageView) convertView.findViewById(R.id.phoneMute);
			phoneHangup = (ImageView) convertView
					.findViewById(R.id.phoneHangup);
			phoneDelete = (ImageView) convertView
					.findViewById(R.id.phoneDelete);
			TextView phoneNameTextView = (TextView) convertView
					.findViewById(R.id.phoneName);
			TextView phoneNumTextView = (TextView) convertView
					.findViewById(R.id.phoneNum);
			LinearLayout linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);
			String status = ConferenceInfo.getDefaultConference()
					.getIndexMemberStatus(position);
			String forbid = ConferenceInfo.getDefaultConference()
					.getIndexMemberForbid(position);
			String memberName = ConferenceInfo.getDefaultConference()
					.getIndexMemberName(position);
			phoneNameTextView.setText(memberName);
			memberPhone = ConferenceInfo.getDefaultConference()
					.getIndexMemberPhone(position);
			phoneNumTextView.setText(memberPhone);
			phoneDelete.setImageResource(R.drawable.btn_remove);
			// 该行自己的号码和按钮，供点击事件使用
			final String rowPhone = memberPhone;
			final ImageView rowHangup = phoneHangup;
			final ImageView rowMute = phoneMute;
			// 呼叫状态
			if (status.equals(ConferenceInfo.CALLNO)) {
				callStatus.setImageResource(NO_CALL);
				phoneHangup.setImageResource(R.drawable.btn_callmember);
				phoneHangup.setId(20);
				phoneDelete.setId(30);
				linearLayout2.setVisibility(View.VISIBLE);

			} else if (status.equals(ConferenceInfo.CALLING)) {

				callStatus.setImageResource(CALL_ING);
				phoneHangup.setImageResource(R.drawable.btn_callmember);
				phoneHangup.setId(20);
				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.GONE);

			} else if (status.equals(ConferenceInfo.CALLON) && forbid.equals(ConferenceInfo.UNFORBID)) {// 正常状态还要根据是否静音判断
				callStatus.setImageResource(CALL_OUT);
				phoneHangup.setImageResource(R.drawable.btn_hangup);
				phoneHangup.setId(21);
				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.VISIBLE);

			} else if (status.equals(ConferenceInfo.CALLON) && forbid.equals(ConferenceInfo.FORBID)) {// 正常状态还要根据是否静音判断
				callStatus.setImageResource(R.drawable.callmute);
				phoneHangup.setImageResource(R.drawable.btn_hangup);
				phoneHangup.setId(21);
				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.VISIBLE);

			}
			// 静音状态
			if (forbid.equals(ConferenceInfo.UNFORBID)) {
				phoneMute.setImageResource(R.drawable.btn_mute);
				phoneMute.setId(10);
			} else if (forbid.equals(ConferenceInfo.FORBID)) {
				phoneMute.setImageResource(R.drawable.btn_unmute);
				phoneMute.setId(11);
			}
			// 删除成员操作
			phoneDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除
					if (v.getId() == 30) {
						// 未呼叫的成员只需从list中删除
						listItems.remove(position);
						notifyDataSetChanged();
					} else {
					}
				}
			});

			// 挂断拨打操作
			phoneHangup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 挂断拨打
					ConfControl confControl = new ConfControl(
							ConflistActivity.this);
					String msg;
					try {
						// Uses the id set in getView, so a row drawn as not called places a call
						// and any other row hangs up.
						if (v.getId() == 20) {
							msg = confControl.confCallMember(rowPhone);
						} else {
							msg = confControl.confDeleMember(rowPhone);
						}
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						// On a non-zero code the server's "desc" text is shown as the error.
						if (!person.getString("code").equals("0")) {
							new AlertDialog.Builder(ConflistActivity.this)
									.setTitle("错误")
									.setMessage(person.getString("desc"))
									.setPositiveButton("确定", null).show();
						} else {
							// Only the icon changes here, to the member's new state: hang-up after a
							// call, call after a hang-up. The id, and so the action of the next
							// click, stays the same until a refresh redraws the row.
							if (v.getId() == 20) {
								rowHangup
										.setImageResource(R.drawable.btn_hangup);
							} else {
								rowHangup
										.setImageResource(R.drawable.btn_callmember);
							}
						
						}

					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(ConflistActivity.this);
					}

				}
			});

			phoneMute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 禁言操作
					ConfControl confControl = new ConfControl(
							ConflistActivity.this);
					String msg;
					try {
						if (v.getId() == 10) {

							msg = confControl.confMemberForbid(rowPhone);
						} else {

							msg = confControl.confMemberUnForbid(rowPhone);
						}
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						if (!person.getString("code").equals("0")) {
							new AlertDialog.Builder(ConflistActivity.this)
									.setTitle("错误")
									.setMessage(person.getString("desc"))
									.setPositiveButton("确定", null).show();
						} else {
							// As with the hang-up button, only the icon flips here; the id stays
							// until a poll redraws the row with the new mute state.
							if (v.getId() == 10) {
								rowMute
										.setImageResource(R.drawable.btn_unmute);

							} else {
								rowMute.setImageResource(R.drawable.btn_mute);
							}
				
						}

					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(ConflistActivity.this);
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Runs on the Timer's thread, so all view changes go through the handler instead of touching
	 * views directly.
	 */
	class QueryConfInfoTask extends java.util.TimerTask {

		ConfControl confControl = new ConfControl(ConflistActivity.this);

		String result = null;
		JSONTokener jsonParser = null;
		JSONObject person = null;
		Message msg = null;

		@Override
		public void run() {

			try {
				result = confControl.queryConfInfo();
				jsonParser = new JSONTokener(result);
				person = (JSONObject) jsonParser.nextValue();
				if (!person.getString("code").equals("0")) {

					// The list is emptied on the UI thread, where the redraw below follows it.
					handler.post(new Runnable() {
						public void run() {
							ConferenceInfo.getDefaultConference().setCallStatus(ConferenceInfo.CALLNO);
							ConferenceInfo.getDefaultConference().removeAll();
						}
					});
					msg = handler.obtainMessage();
					msg.obj = ConferenceInfo.CALLNO;
					handler.sendMessage(msg);
					// Stops this task's future runs after reporting the conference as not called,
					// whether the server returned an error code or the reply failed.
					cancel();

				} else {
					// Each entry names a member and gives its status and mute flag; for example
					// with hostNumber "100" and entries for "100" and "200", both members are
					// updated but only the "100" entry sends a message. If the host is absent, no
					// message is sent and the list is not redrawn on that poll.
					JSONArray list = person.getJSONArray("confInfo");
					for (int i = 0; i < list.length(); i++) {
						JSONObject oj = list.getJSONObject(i);
						ConferenceInfo.getDefaultConference().setMemberStatus(
								oj.getString("member"), oj.getString("status"));
						ConferenceInfo.getDefaultConference().setMemberForbid(
								oj.getString("member"), oj.getString("forbid"));
						// Only the host's own status drives the button label.
						if (hostNumber.equals(oj.getString("member"))) {
							msg = handler.obtainMessage();
							msg.obj = oj.getString("status");
							handler.sendMessage(msg);
						}
					}
				}

			} catch (Exception e) {
				System.out.print(e.toString());
				msg = handler.obtainMessage();
				msg.obj = ConferenceInfo.CALLNO;
				handler.sendMessage(msg);
				cancel();
			}

		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and can
	 * change views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null obj into "null", which falls to the last branch and
			// shows the start label.
			String status = String.valueOf(msg.obj);
			if (myAdapter != null) {
				// Every message redraws the list first, so rows show the states the poll just
				// stored even when the label does not change.
				myAdapter.notifyDataSetChanged();
			}

			if (status.equals(ConferenceInfo.CALLING)) {
				conflistBut.setText("呼叫中");
				conflistBut.setBackgroundResource(R.drawable.btn_red_new);
			} else if (status.equals(ConferenceInfo.CALLON)) {
				conflistBut.setText("挂断会议");
				conflistBut.setBackgroundResource(R.drawable.btn_red_new);

			} else if (status.equals(ConferenceInfo.CALLNO)) {
				conflistBut.setText("开始会议");
				conflistBut.setBackgroundResource(R.drawable.btn_green_new);
			} else {
				conflistBut.setText("开始会议");
				conflistBut.setBackgroundResource(R.drawable.btn_green_new);
			}

		}
	};

}
