/*
 * Keeps a call button's label and colour in step with the host number's call status by polling.
 * The constructor reads the host number from preferences and schedules QueryConfInfoTask on a
 * Timer thread. Each run queries conference info, parses the JSON reply and finds the member entry
 * equal to that host number. It sends that entry's status to the handler, which restyles the
 * button on the thread that built this object. A non-zero code or any exception sends "-1" instead
 * and cancels the task for good.
 */
package com.client.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.client.common.ConfControl;
import com.client.conference.ConferenceInfo;
import com.client.login.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("HandlerLeak")
public class SingleCall {
	private TextView calltoButton;
	private String hostNumber;
	public SingleCall(TextView button){
		this.calltoButton = button;
		SharedPreferences setPre = calltoButton.getContext().getSharedPreferences("prefsPWH", 0);
		// An empty default matches only a member whose number is also empty, so normally no status
		// is ever sent.
		hostNumber = setPre.getString("hostNumber", "");
		QueryConfInfoTask task = new QueryConfInfoTask();
		Timer timer = new Timer();
		// The first query runs after 1000 ms, then every 4000 ms on the Timer's own thread, never
		// the UI thread.
		timer.schedule(task, 1000,4000);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String status = String.valueOf(msg.obj);
			if(status.equals(ConferenceInfo.CALLING)){//振铃中
				calltoButton.setText("呼叫中...");
				calltoButton.setBackgroundResource(R.drawable.red_panel);
			}else if(status.equals(ConferenceInfo.CALLON)){//通话中
				calltoButton.setText("挂断");
				calltoButton.setBackgroundResource(R.drawable.red_panel);
			}else{
				calltoButton.setText("呼叫");
				calltoButton.setBackgroundResource(R.drawable.green_panel);
			}
		}
	};

	class QueryConfInfoTask extends TimerTask {
		ConfControl confControl = new ConfControl(calltoButton.getContext());
		@Override
		public void run() {
			try {
				String result = null;
				JSONTokener jsonParser = null;
				JSONObject person = null;
				result = confControl.queryConfInfo();
				jsonParser = new JSONTokener(result);
				// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				person = (JSONObject) jsonParser.nextValue();
				if(person.getString("code").equals("0")){
					JSONArray list = person.getJSONArray("confInfo");
					for(int i=0;i<list.length();i++){
						JSONObject oj = list.getJSONObject(i);
						// Only the first matching member is reported. If none matches, no message
						// is sent and the button keeps its last look.
						if(hostNumber.equals(oj.getString("member"))){
							String status = oj.getString("status");
							Message msg = handler.obtainMessage();
							msg.obj = status;
							handler.sendMessage(msg);
							break;
						}
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.obj = "-1";
					handler.sendMessage(msg);
					// Cancelling here stops all later polls, so after one failed reply the button
					// stays in the idle look.
					this.cancel();
				}
				
			} catch (Exception e) {
				
				System.out.print(e.toString());
				Message msg = handler.obtainMessage();
				msg.obj = "-1";
				handler.sendMessage(msg);
				this.cancel();
			}

		}
	}

}
