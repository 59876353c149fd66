/*
 * Shows the user's earlier opinions, with any replies, and lets them send a new one. onCreate
 * wires the views and starts QueryOpinionTask, which fetches and parses the list off the UI thread
 * and refills the list shared with OpinoinAdapter. Typing turns the send button on or off. A click
 * with at least three characters starts UpOpinionTask, and a successful post starts another
 * QueryOpinionTask so the new entry appears. The sending flag stops a list reload from enabling
 * the button while a post is still running.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.login.R;
import com.client.module.OpinoinList;
import com.client.ui.OpinoinAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OpinionListActivity extends Activity {

	private Button sendBtn;
	private EditText contentEt;
	private ListView opinionLv;
	/**
	 * Backing list handed to the adapter in initView; the tasks change it in place and never
	 * replace it, so the adapter always sees the current entries.
	 */
	private ArrayList<OpinoinList> opinoinList = new ArrayList<OpinoinList>();
	private OpinoinAdapter adapter;
	/** True while a send is in flight; its onPostExecute enables the button again. */
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_list);
		// initView must run first, because the query task's onPostExecute uses adapter, and
		// setSendEnable reads contentEt and sendBtn.
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.opinion_list, menu);
		return true;
	}

	/**
	 * Hides the soft keyboard on Back, then leaves the key to the default handling, which closes
	 * the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses contentEt's window token, which exists only after initView has run.
			imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		opinionLv = (ListView) findViewById(R.id.opinoin_main_lv);
		// The adapter wraps the same list object the tasks refill later, so notifyDataSetChanged
		// alone is enough to redraw.
		adapter = new OpinoinAdapter(this, opinoinList);
		opinionLv.setAdapter(adapter);

		contentEt = (EditText) findViewById(R.id.secondsms_dialog_et_content);
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs after every edit, so the button state follows the text from then on.
				setSendEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		sendBtn = (Button) findViewById(R.id.secondsms_dialog_btn_send);
		sendBtn.setOnClickListener(new SendButton_OnClickListener());
	}

	private void setSendEnable() {
		// Only a fully empty string disables the button; a single space enables it, though the
		// click handler still rejects anything under three characters.
		if ((contentEt.getText().toString()).equals("")) {
			sendBtn.setEnabled(false);
		} else {
			sendBtn.setEnabled(true);
		}
	}

	private void initData() {
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());

		QueryOpinionTask task = new QueryOpinionTask();
		task.execute();
	}

	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			OpinionListActivity.this.finish();
		}

	}

	class SendButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// length counts UTF-16 chars, so "ab" gets the error dialog and "abc" is posted; this
			// check is stricter than setSendEnable, which only rejects empty text.
			if (contentEt.getText().toString().length() < 3) {
				new AlertDialog.Builder(OpinionListActivity.this)
						.setTitle("错误").setMessage("意见内容不能少于3个字.")
						.setPositiveButton("确定", null).show();
			} else {
				try {
					// Disabled while the request runs so the same text is not sent twice; UpOpinionTask's
					// onPostExecute enables it again.
					sendBtn.setEnabled(false);
					sending = true;
					UpOpinionTask task = new UpOpinionTask();
					// The text is read now on the UI thread and passed as the task parameter, so
					// edits made during the request do not change what is posted.
					task.execute(contentEt.getText().toString());
				} catch (Exception e) {
					System.out.print(e.toString());
				}
			}

		}

	}

	/**
	 * Posts the text read from contentEt on the UI thread, given as params[0]; yields null when the
	 * call or the parse throws.
	 */
	private class UpOpinionTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(OpinionListActivity.this);
			JSONObject object = null;
			try {
				String msg = aUserControl.upOpinionUser((String) params[0]);
				JSONTokener jsonParser = new JSONTokener(msg);
				// nextValue returns whatever JSON value the text starts with; if it is not an
				// object the cast throws and object stays null.
				object = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
				System.out.print(e.toString());
			}
			return object;
		}

		protected void onPostExecute(JSONObject result) {
			try {
				// A null result throws here and is told as a failed request. Any code other than "0"
				// is passed to PublicUtil.showLoginActivity.
				if (!(result.getString("code").equals("0"))) {
					PublicUtil.showLoginActivity(OpinionListActivity.this,
							result);
				} else {
					new AlertDialog.Builder(OpinionListActivity.this)
							.setTitle("谢谢")
							.setMessage(result.getString("desc"))
							.setPositiveButton("确定", null).show();
					// By the time this reload's onPostExecute runs, the lines below have cleared
					// sending, so it sets the button from the current text.
					QueryOpinionTask task = new QueryOpinionTask();
					task.execute();
				}
			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(OpinionListActivity.this);
			}
			// Reached on success, server error and failure alike, so the button is enabled again
			// after each attempt, whatever the field holds, until the next edit or list load calls
			// setSendEnable.
			sending = false;
			sendBtn.setEnabled(true);
		}
	}

	private class QueryOpinionTask extends
			AsyncTask<Object, Integer, ArrayList<OpinoinList>> {

		@Override
		protected ArrayList<OpinoinList> doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(OpinionListActivity.this);
			// Starts empty and is returned even when the call or parse fails, so a failed load
			// clears the shown list rather than passing null to onPostExecute.
			ArrayList<OpinoinList> tempArrayList = new ArrayList<OpinoinList>();
			try {
				String msg = aUserControl.queryUserOpinion();
				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// A code other than "0" yields an empty list here; unlike the other tasks, it is
				// not passed to PublicUtil.showLoginActivity.
				if (person.getString("code").equals("0")) {
					JSONArray list = person.getJSONArray("userOpinionList");
					// An exception part way through ends the loop, but entries already added stay
					// in tempArrayList and are still shown.
					for (int i = 0; i < list.length(); i++) {
						OpinoinList aOpinoinList = new OpinoinList();
						JSONObject oj = list.getJSONObject(i);

						// up_time is taken as milliseconds since the epoch, which is what the
						// Date(long) constructor expects.
						Date date = new Date(oj.getLong("up_time"));
						aOpinoinList.setUpTime(date);
						aOpinoinList.setContent(oj.getString("content"));

						// reply_content is read only when is_reply is exactly 1; for any other
						// value the reply keeps OpinoinList's default.
						if (oj.getInt("is_reply") == 1) {
							aOpinoinList.setReplyContent(oj
									.getString("reply_content"));
						}
						tempArrayList.add(aOpinoinList);
					}
				}
			} catch (Exception e) {
				System.out.print(e.toString());
			}
			return tempArrayList;
		}

		protected void onPostExecute(ArrayList<OpinoinList> result) {
			try {
				// Replace the adapter's data with the freshly loaded opinions
				opinoinList.clear();
				opinoinList.addAll(result);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				System.out.print(e.toString());
			}
			// Only text to send enables the button, as typing does, and not while a send is in flight.
			if (!sending) {
				setSendEnable();
			}
		}
	}
}
