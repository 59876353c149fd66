/*
 * Loads the user's current package and the list of available packages, then builds the screen from
 * the response. QueryPackageTask fetches and parses in the background. Its onPostExecute fills
 * myPackageInfo and the fixed header row, then adds one row to linearLayout31 for each entry in
 * "packagelist", keeping that array in list. The two touch listeners act as buttons: pressing
 * shades the row and swaps its arrow image. Releasing builds a PackageInfo and opens
 * MyPackageInfoActivity for the current package or PackageInfoActivity for a listed one. Row ids
 * double as indexes into list, and each row's arrow id is the row id plus 10.
 */
package com.client.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.login.R;
import com.client.module.PackageInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@TargetApi(8)
public class PackageListActivity extends Activity {

	/**
	 * Filled before the header gets its touch listener, so the header can only open
	 * MyPackageInfoActivity after this is set.
	 */
	private PackageInfo myPackageInfo = null;
	/**
	 * The "mypackage" object from the last successful response.
	 */
	private JSONObject jsonObject;
	/**
	 * Kept after loading so PackageRowTouchListener can rebuild a PackageInfo from a row's index
	 * when the row is tapped.
	 */
	private JSONArray list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_list);
		ImageView iv_leftImageView = (ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());

		QueryPackageTask task = new QueryPackageTask();
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.package_list, menu);
		return true;
	}

	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PackageListActivity.this.finish();
		}

	}

	private class QueryPackageTask extends AsyncTask<Object, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			UserControl aUserControl = new UserControl(PackageListActivity.this);
			JSONObject object = null;
			try {
				String msg = aUserControl.queryUserPackage();
				JSONTokener jsonParser = new JSONTokener(msg);
				object = (JSONObject) jsonParser.nextValue();
			} catch (Exception e) {
				System.out.print(e.toString());
			}
			return object;
		}

		protected void onPostExecute(JSONObject result) {
			try {
				// A null result (request or parse failed) throws here and is told as a failed
				// request. Any code other than "0" is passed to PublicUtil.showLoginActivity.
				if (!(result.getString("code").equals("0"))) {
					PublicUtil.showLoginActivity(PackageListActivity.this,
							result);
				} else {
					TextView myPackageTextView = (TextView) PackageListActivity.this
							.findViewById(R.id.myPackageTextView);

					// get plus a cast: a "mypackage" value that is not an object throws
					// ClassCastException, which the catch below reports as a failed request.
					jsonObject = (JSONObject) result.get("mypackage");

					myPackageInfo = new PackageInfo();

					myPackageInfo.setPackageid(jsonObject
							.getString("packageid"));
					myPackageInfo.setPackagename(jsonObject
							.getString("packagename"));
					myPackageInfo
							.setEachfee(jsonObject.getString("eachfee"));
					myPackageInfo.setTimelen(jsonObject.getString("timelen"));
					myPackageInfo.setTcrate(jsonObject.getString("tcrate"));
					myPackageInfo
							.setOverrate(jsonObject.getString("overrate"));
					myPackageInfo.setRoaming(jsonObject.getString("roaming"));
					myPackageInfo.setLimitfee(jsonObject.getString("limitfee"));

					myPackageTextView.setText(jsonObject
							.getString("packagename"));

					TextView nextPayDayTextView = (TextView) PackageListActivity.this
							.findViewById(R.id.nextPayDayTextView);
					nextPayDayTextView.setText(result
							.getString("nextpaymentdate"));

					LinearLayout linearLayout30_1 = (LinearLayout) PackageListActivity.this
							.findViewById(R.id.linearLayout30_1);

					linearLayout30_1.setOnTouchListener(new MyPackageTouchListener());

					// With UNSPECIFIED mode the header reports its natural height, and every
					// package row gets that height plus 30 px; for example a 60 px header gives 90
					// px rows.
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);

					linearLayout30_1.measure(w + 20, h + 20);
					int height = linearLayout30_1.getMeasuredHeight() + 30;

					list = result.getJSONArray("packagelist");
					LinearLayout layout = (LinearLayout) PackageListActivity.this
							.findViewById(R.id.linearLayout31);
					// Rows are appended without clearing linearLayout31; this task runs once per
					// onCreate.
					for (int i = 0; i < list.length(); i++) {
						JSONObject oj = list.getJSONObject(i);

						// Row id is the package index; its arrow image uses index + 10
						LinearLayout layout1 = new LinearLayout(
								PackageListActivity.this);
						layout1.setId(i);
						layout1.setOnTouchListener(new PackageRowTouchListener());
						layout1.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, height));
						layout1.setGravity(Gravity.CENTER_VERTICAL);
						TextView textView1 = new TextView(
								PackageListActivity.this);

						textView1.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1));
						textView1.setPadding(8, 0, 0, 0);

						textView1.setText(oj.getString("packagename"));
						textView1.setGravity(Gravity.LEFT);
						textView1.setTextColor(Color.parseColor("#000000"));
						textView1.setTextSize(18);
						TextView textView2 = new TextView(
								PackageListActivity.this);

						textView2.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1));
						textView2.setPadding(0, 0, 8, 0);
						textView2.setTextSize(14);
						textView2.setText(oj.getString("eachfee"));
						textView2.setGravity(Gravity.RIGHT);
						ImageView imageView = new ImageView(
								PackageListActivity.this);
						// Pairs with the row id set above: the row with id 3 finds its arrow by
						// looking up id 13.
						imageView.setId(10 + i);
						imageView.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						imageView.setPadding(0, 0, 8, 0);
						imageView.setImageResource(R.drawable.arrowright_up);

						layout1.addView(textView1);
						layout1.addView(textView2);
						layout1.addView(imageView);
						layout1.setClickable(true);
						layout1.setBackgroundResource(R.drawable.linear_button);
						layout.addView(layout1);
						// A 1 px divider goes between rows but not after the last, so n packages
						// give n-1 dividers.
						if (i != list.length() - 1) {
							View view1 = new View(PackageListActivity.this);
							view1.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT, 1));
							view1.setBackgroundColor(Color.parseColor("#ffc0c3c4"));
							layout.addView(view1);
						}
					}
				}
			} catch (Exception e) {
				// A missing key or wrong type at any step lands here; rows already added stay on
				// screen under the failure message.
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(PackageListActivity.this);
			}
		}
	}

	private class MyPackageTouchListener implements View.OnTouchListener {

		/**
		 * Looked up when the listener is built in onPostExecute, after setContentView, so the
		 * header's arrow view already exists.
		 */
		ImageView myPackageImageView = (ImageView) findViewById(R.id.myPackageImageView);

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(Color.argb(255, 221, 221, 221));
				myPackageImageView.setImageResource(R.drawable.arrowright_down);
				break;
			// Only the release opens the detail screen. Every other action, including a move,
			// resets the shading and arrow only, and a later release still opens it.
			case MotionEvent.ACTION_UP:
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
				myPackageImageView.setImageResource(R.drawable.arrowright_up);

				Intent mIntent = new Intent();
				mIntent.setClass(PackageListActivity.this,
						MyPackageInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("packageInfo", myPackageInfo);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 0x2006);
				break;
			default:
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
				myPackageImageView.setImageResource(R.drawable.arrowright_up);
			}

			// Returning true for every event keeps the later events of the gesture coming, which
			// is how ACTION_UP reaches this listener.
			return true;
		}

	}

	private class PackageRowTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Finds this row's arrow through the id + 10 rule set up in onPostExecute.
			ImageView myPackageImageView = (ImageView) findViewById(view
					.getId() + 10);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(Color.argb(255, 221, 221, 221));
				myPackageImageView.setImageResource(R.drawable.arrowright_down);
				break;
			case MotionEvent.ACTION_UP:
				PackageInfo aPackageInfo = new PackageInfo();
				try {
					// The row id is its index into list, so this reads the same JSON entry the row
					// was built from. A missing key leaves the remaining fields unset, but the
					// detail screen still opens.
					JSONObject oj = list.getJSONObject(view.getId());

					aPackageInfo.setPackageid(oj.getString("packageid"));
					aPackageInfo.setPackagename(oj.getString("packagename"));
					aPackageInfo.setEachfee(oj.getString("eachfee"));
					aPackageInfo.setTimelen(oj.getString("timelen"));
					aPackageInfo.setTcrate(oj.getString("tcrate"));
					aPackageInfo.setOverrate(oj.getString("overrate"));
					aPackageInfo.setRoaming(oj.getString("roaming"));
					aPackageInfo.setLimitfee(oj.getString("limitfee"));

				} catch (Exception e) {
					System.out.print(e.toString());
				}
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
				myPackageImageView.setImageResource(R.drawable.arrowright_up);

				Intent mIntent = new Intent();
				mIntent.setClass(PackageListActivity.this,
						PackageInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("packageInfo", aPackageInfo);
				mIntent.putExtras(mBundle);
				// Unlike the header row, which uses startActivityForResult, a listed package opens
				// with plain startActivity.
				startActivity(mIntent);

				break;
			default:
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
				myPackageImageView.setImageResource(R.drawable.arrowright_up);

			}

			return true;
		}

	}
}
