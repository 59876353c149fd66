/*
 * Lets the user build a conference member list, start and stop the conference, and control each
 * member's call while it runs. Members live in ConferenceInfo.getDefaultConference(), which
 * MyAdapter reads directly for every row. Starting runs ConfStartTask, which saves the members'
 * numbers and, on code "0", schedules QueryConfInfoTask on a Timer. Each poll writes member status
 * and forbid flags into the shared conference and sends the host's status to handler, which
 * redraws the list and relabels conflistBut. That label is also the state the start/stop click
 * listener branches on.
 */
package com.client.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.client.db.DBHelper;
import com.client.login.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 会议发起管理
 */
@SuppressLint("HandlerLeak")
public class MultiConfActivity extends Activity {
	public static final String TAG = MultiConfActivity.class.getSimpleName();

	/**
	 * 呼叫状态，是否呼叫成功或失败，及正在呼叫中
	 */
	public static final int CALL_OUT = R.drawable.callout;
	public static final int CALL_ING = R.drawable.calling;
	public static final int NO_CALL = R.drawable.nocall;

	/**
	 * btn_leftTop closes the screen, btn_rightTop opens member adding, and conflistBut's text
	 * doubles as the conference state read in its own click listener.
	 */
	protected ImageView btn_leftTop;
	protected Button btn_rightTop;
	protected Button conflistBut;

	/**
	 * Holds no data of its own; every count and row is read from the shared default conference.
	 */
	private MyAdapter myAdapter = null;// 自定义Adapter
	private ListView list;// 会议列表

	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;

	/**
	 * Polls the started conference; cancelled when this screen is destroyed.
	 */
	private Timer timer = null;

	/**
	 * 请求码 - 邀请成员
	 */
	public static final int CONF_ADD_MULTI = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData binds the toolbar and conference buttons before the list gets its adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_conf);

		initData();

		list = (ListView) findViewById(R.id.confListView);
		myAdapter = new MyAdapter(this);
		list.setAdapter(myAdapter);
	}

	/**
	 * 刷新列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every row from the shared conference, so member changes made while this screen
		// was hidden show up on return.
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Stays null until a conference start succeeds; cancelling stops further polls from that
		// Timer.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		btn_leftTop = (ImageView) findViewById(R.id.iv_left);
		btn_rightTop = (Button) findViewById(R.id.iv_right);
		// Both toolbar buttons are shown here, and the right one is relabelled for adding members.
		btn_rightTop.setVisibility(View.VISIBLE);
		btn_leftTop.setVisibility(View.VISIBLE);

		btn_rightTop.setText(R.string.strTitleAddMember);

		conflistBut = (Button) findViewById(R.id.conflistBut);

		// 注册监听
		btn_leftTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右上：邀请成员
		btn_rightTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MultiConfActivity.this,
						ConfMemberAddActivity.class);
				// No result is read back here; the list is refreshed by onResume when this screen
				// returns.
				startActivityForResult(intent, CONF_ADD_MULTI);
			}
		});

		// 发起/挂断会议
		conflistBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the handler sets this label. While it reads "呼叫中" neither branch matches,
				// so taps during calling do nothing.
				if (conflistBut.getText().toString().equals("开始会议")) {
					// 弹出一个提示框，发起会议通知
					progressDialog = ProgressDialog.show(MultiConfActivity.this,
							null, "请稍候,系统将自动回拨您的电话,请接听.", true, true);
					// The dialog can be cancelled with the back key but not by touching outside
					// it. Cancelling only closes it; the start request keeps going.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							return;
						}
					});
					// The dialog is dismissed by ConfStartTask on every path.
					startConf(); // 发起会议
				} else if (conflistBut.getText().toString().equals("挂断会议")) {
					// 挂断会议接口
					try {
						ConfControl confControl = new ConfControl(MultiConfActivity.this);
						// On code "0" nothing changes here; the button label changes only when the
						// next handler message arrives.
						String msg = confControl.confStop();

						// json解析：confStop
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// A non-"0" reply is passed whole to PublicUtil.showLoginActivity.
						if (!person.getString("code").equals("0")) {
							PublicUtil.showLoginActivity(MultiConfActivity.this,
									person);
							return;
						}
					} catch (Exception e) {
						// Any failure, including a reply that is not a JSON object, ends with the
						// request-failed notice.
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(MultiConfActivity.this);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multi_conf, menu);
		return true;
	}

	/**
	 * 发起会议
	 */
	@SuppressWarnings("deprecation")
	public void startConf() {
		// execute() returns at once, so this catch only covers failures while creating or starting
		// the task, not the request itself.
		try {
			ConfStartTask task = new ConfStartTask();
			task.execute();
		} catch (Exception e) {
            progressDialog.dismiss();
			System.out.print(e.toString());
		}
	}

	/**
	 * 自定义Adapter，动态加载ListView
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 动态布局映射
		/**
		 * These fields are overwritten by each getView call. The listeners use the final position
		 * and rowPhone captured per row instead.
		 */
		int thisposition;
		ImageView phoneDelete;
		ImageView phoneHangup;
		ImageView phoneMute;
		String memberPhone = "";

		public MyAdapter(Context context) {
			// 动态布局映射
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the live list size on every call, so any change to the conference shows up at
			// the next notifyDataSetChanged.
			return ConferenceInfo.getDefaultConference().getMembersItems().size();
		}

		@Override
		public Object getItem(int position) {
			return ConferenceInfo.getDefaultConference().getIndexMemberName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			thisposition = position;
			// 获得容器
			View view = inflater.inflate(R.layout.conf_list_items, null, false);

			// 获得控件
			ImageView callStatus = (ImageView) view
					.findViewById(R.id.callStatus);
			// Each row gets a freshly inflated view; convertView is not reused.
			phoneMute = (ImageView) view
					.findViewById(R.id.phoneMute);
			phoneHangup = (ImageView) view
					.findViewById(R.id.phoneHangup);
			phoneDelete = (ImageView) view
					.findViewById(R.id.phoneDelete);

			TextView phoneNameTextView = (TextView) view
					.findViewById(R.id.phoneName);
			TextView phoneNumTextView = (TextView) view
					.findViewById(R.id.phoneNum);
			LinearLayout linearLayout2 = (LinearLayout) view
					.findViewById(R.id.linearLayout2);

			// Status and forbid are strings compared against ConferenceInfo constants; they pick
			// the icons and the button ids below.
			String status = ConferenceInfo.getDefaultConference().getIndexMemberStatus(position);
			String forbid = ConferenceInfo.getDefaultConference().getIndexMemberForbid(position);
			String memberName = ConferenceInfo.getDefaultConference().getIndexMemberName(position);

			// 设置内容 关联好文字与图片
			phoneNameTextView.setText(memberName);
			memberPhone = ConferenceInfo.getDefaultConference().getIndexMemberPhone(position);
			// 本行成员的号码，供按钮回调使用
			final String rowPhone = memberPhone;
			phoneNumTextView.setText(memberPhone);
			phoneDelete.setImageResource(R.drawable.btn_remove);

			// 1.是否入会
			if (status.equals(ConferenceInfo.CALLNO)) { // 未入会
				callStatus.setImageResource(NO_CALL);
				phoneHangup.setImageResource(R.drawable.btn_callmember);
				phoneHangup.setId(20);

				phoneDelete.setId(30);
				linearLayout2.setVisibility(View.VISIBLE);
			} else if (status.equals(ConferenceInfo.CALLING)) { // 呼叫中
				callStatus.setImageResource(CALL_ING);
				phoneHangup.setImageResource(R.drawable.btn_callmember);
				phoneHangup.setId(20);

				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.GONE);
			} else if (status.equals(ConferenceInfo.CALLON) && forbid.equals(ConferenceInfo.UNFORBID)) { // 通话中
				// 0是否静音
				callStatus.setImageResource(CALL_OUT);
				phoneHangup.setImageResource(R.drawable.btn_hangup);
				phoneHangup.setId(21);

				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.VISIBLE);
			} else if (status.equals(ConferenceInfo.CALLON) && forbid.equals(ConferenceInfo.FORBID)) { // 通话中
				// 0是否静音
				callStatus.setImageResource(R.drawable.callmute);
				phoneHangup.setImageResource(R.drawable.btn_hangup);
				phoneHangup.setId(21);

				phoneDelete.setId(31);
				linearLayout2.setVisibility(View.VISIBLE);
			}

			// The mute button follows only the forbid flag: id 10 sends a forbid, id 11 lifts it.
			if (forbid.equals(ConferenceInfo.UNFORBID)) { // 未禁言
				phoneMute.setImageResource(R.drawable.btn_mute);
				phoneMute.setId(10);
			} else if (forbid.equals(ConferenceInfo.FORBID)) { // 已禁言
				phoneMute.setImageResource(R.drawable.btn_unmute);
				phoneMute.setId(11);
			}

			// 删除
			phoneDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only members not yet in the call (id 30) can be removed. position is the
					// row's index at the time it was drawn.
					if (v.getId() == 30) {
						ConferenceInfo.getDefaultConference().deleteIndexMember(position);
						notifyDataSetChanged();
					}
				}
			});

			// 挂断、再呼叫
			phoneHangup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfControl confControl = new ConfControl(MultiConfActivity.this);
					try {
						String msg = null;
						// id 20 places a call to this row's number; any other id hangs it up.
						if (v.getId() == 20) { // 呼叫电话
							msg = confControl.confCallMember(rowPhone);
						} else { // 挂断电话
							msg = confControl.confDeleMember(rowPhone);
						}

						// json解析
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// A non-"0" code shows the server's desc. On success only this icon
						// changes, to the member's new state; the row's status comes from the next
						// poll.
						if (!person.getString("code").equals("0")) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									MultiConfActivity.this)
									.setTitle("错误")
									.setMessage(person.getString("desc"))
									.setPositiveButton("确定", null).show();
						} else {
							if (v.getId() == 20) { // 呼叫电话
								((ImageView) v).setImageResource(R.drawable.btn_hangup);
							} else { // 挂断电话
								((ImageView) v).setImageResource(R.drawable.btn_callmember);
							}
						}
					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(MultiConfActivity.this);
					}
				}
			});

			// 禁言、取消禁言
			phoneMute.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfControl confControl = new ConfControl(MultiConfActivity.this);
					try {
						String msg = null;
						// id 10 forbids the member and any other id lifts it. The id itself is
						// reset only when the row is redrawn from the member's forbid flag.
						if (v.getId() == 10) { // 禁言
							msg = confControl.confMemberForbid(rowPhone);
						} else { // 取消禁言
							msg = confControl.confMemberUnForbid(rowPhone);
						}

						// json解析
						JSONTokener jsonParser = new JSONTokener(msg);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						if (!person.getString("code").equals("0")) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									MultiConfActivity.this)
									.setTitle("错误")
									.setMessage(person.getString("desc"))
									.setPositiveButton("确定", null).show();
						} else {
							// Only the icon flips here; the stored forbid flag is refreshed by the
							// next poll.
							if (v.getId() == 10) { // 禁言
								((ImageView) v).setImageResource(R.drawable.btn_unmute);
							} else { // 取消禁言
								((ImageView) v).setImageResource(R.drawable.btn_mute);
							}
						}
					} catch (Exception e) {
						System.out.print(e.toString());
						PublicUtil.showRequestFailed(MultiConfActivity.this);
					}
				}
			});

			// 返回一个布局
			return view;
		}
	}

	/**
	 * 发送消息到线程
	 */
	private Handler handler = new Handler() {

		// msg.obj is either the host's status from a poll or CALLNO after a failure or stop. For
		// example, CALLON gives a red "挂断会议" button, and any unknown value falls back to a green
		// "开始会议".
		@Override
		public void handleMessage(Message msg) {

			// 修改UI界面
			String status = String.valueOf(msg.obj);

			if (myAdapter != null) {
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

	/**
	 * 线程-定时器
	 */
	class QueryConfInfoTask extends TimerTask {
		/**
		 * Created once per task and reused on every timer run, so result, person and msg carry
		 * over between runs.
		 */
		ConfControl confControl = new ConfControl(MultiConfActivity.this);
		String result = null;
		JSONTokener jsonParser = null;
		JSONObject person = null;
		Message msg = null;

		public void run() {
			try {
				// Runs on the Timer's thread, not the UI thread; UI changes go through handler.
				result = confControl.queryConfInfo();

				// json解析：queryConfInfo
				jsonParser = new JSONTokener(result);
				person = (JSONObject) jsonParser.nextValue();
				// A non-"0" reply marks the conference CALLNO, clears its members, resets the
				// button and stops this task from running again.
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
					cancel();
				} else {
					JSONArray list = person.getJSONArray("confInfo");
					// The host number comes from the "prefsPWH" preferences. When it is unset it
					// reads as "", no member matches it, and this run leaves the button label as
					// it was.
					String hostNumber = getSharedPreferences("prefsPWH",
							Context.MODE_PRIVATE).getString("hostNumber", "");
					ConferenceInfo.getDefaultConference().setMainPhone(hostNumber);
					for (int i = 0; i < list.length(); i++) {
						JSONObject oj = list.getJSONObject(i);
						Log.d(TAG, ">>> member: \r\n" + oj.getString("member"));
						// Status and forbid are stored by member number, so entries for numbers in
						// the reply update the matching members.
						ConferenceInfo.getDefaultConference().setMemberStatus(
								oj.getString("member"), oj.getString("status"));
						ConferenceInfo.getDefaultConference().setMemberForbid(
								oj.getString("member"), oj.getString("forbid"));

						// Only the host's entry sends a message. Example: host status CALLON
						// relabels the button "挂断会议".
						if (hostNumber.equals(oj.getString("member"))) {
							msg = handler.obtainMessage();
							msg.obj = oj.getString("status");
							handler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				// Any parse error or missing key also resets the button to start and stops
				// polling.
				System.out.print(e.toString());
				msg = handler.obtainMessage();
				msg.obj = ConferenceInfo.CALLNO;
				handler.sendMessage(msg);
				cancel();
			}
		}
	}

	/**
	 * 开始会议异步调用
	 * 
	 */
	private class ConfStartTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Runs off the UI thread. Returns null if the request or parsing fails; onPostExecute then
		 * throws on result and its catch dismisses the dialog and tells the user.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null; // 用于存放调用接口的结果
			ConfControl confControl = new ConfControl(MultiConfActivity.this);
			String members;
			try {
				// The members string built by the shared conference is the only input to
				// confStart.
				members = ConferenceInfo.getDefaultConference().getMembers();
				String msg = confControl.confStart(members);

				// json解析：confStart
				JSONTokener jsonParser = new JSONTokener(msg);
				object = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
                progressDialog.dismiss();
				System.out.print(e.toString());
			}

			return object;
		}

		/**
		 * 保存成员号码，成功后启动会议查询定时器
		 * 
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// Each member's number is saved through DBHelper before the reply code is checked,
				// so numbers are stored even when the start fails. A null result only throws after
				// this loop, at the code check.
				for (int i = 0; i < ConferenceInfo.getDefaultConference()
						.getMembersItems().size(); i++) {
					// 获取其中的值
					String calledNumber = ConferenceInfo.getDefaultConference()
							.getMembersItems().get(i).get("phoneNum").toString();
					ContentValues values = new ContentValues();
					values.put("phone", calledNumber);

					DBHelper helper = new DBHelper(getApplicationContext());
					helper.insert(values);
					helper.close();
				}

				// A non-"0" code closes the dialog and hands the whole reply to
				// PublicUtil.showLoginActivity; no polling starts.
				if (!result.getString("code").equals("0")) {
                    progressDialog.dismiss();
					PublicUtil.showLoginActivity(MultiConfActivity.this, result);
					return;
				}
				// 呼叫成功启动计时器
                progressDialog.dismiss();
				// Polling begins only after a code "0" reply.
				QueryConfInfoTask task = new QueryConfInfoTask();
				timer = new Timer();
				// First poll after 1 s, then every 3 s. Each successful start creates a new Timer;
				// repeats stop through cancel() inside QueryConfInfoTask or when this screen is destroyed.
				timer.schedule(task, 1000, 3000);
			} catch (Exception e) {
                progressDialog.dismiss();
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(MultiConfActivity.this);
			}
		}
	}

}
