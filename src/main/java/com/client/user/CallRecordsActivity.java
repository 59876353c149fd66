/*
 * Shows the signed-in user's call records, which come from the server through UserControl, and
 * lets the user call a number back, delete one record or clear them all. QueryCallRecordsTask
 * fetches and parses the records off the UI thread, resolves each called number to a contact name,
 * and then installs a fresh callRecordsList and CallRecordsAdapter together. Tapping a row goes
 * through dialNumber to ConfStartTask, which asks ConfControl to start a callback and saves the
 * number through DBHelper. On success, ConfStartTask resets the default conference to that single
 * member and opens ConflistActivity. progressDialog is shared: dialNumber creates it and
 * ConfStartTask dismisses it.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.client.common.ConfControl;
import com.client.common.ContactsUtil;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.ConferenceInfo;
import com.client.db.DBHelper;
import com.client.login.R;
import com.client.module.CallRecords;
import com.client.ui.CallRecordsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallRecordsActivity extends Activity{

	private ListView callRecordsListView;
	/**
	 * Created on the list from callRecordsList and replaced together with it in
	 * QueryCallRecordsTask.onPostExecute, so notifyDataSetChanged reflects edits to
	 * callRecordsList only while the two still form a pair.
	 */
	private CallRecordsAdapter callRecordsAdapter;
	/**
	 * Empty until the first QueryCallRecordsTask finishes, and replaced with a new list on every
	 * reload. Row positions index into it because the adapter is built on this same list.
	 */
	private ArrayList<CallRecords> callRecordsList = new ArrayList<CallRecords>();
	/**
	 * Each tap in dialNumber creates a new dialog and overwrites this reference, so ConfStartTask
	 * dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_records);
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.call_records, menu);
		return true;
	}
	
	/**
	 * Wires the header buttons and the list listeners, then starts the first load. The adapter
	 * starts on the empty list, so no rows appear until QueryCallRecordsTask finishes.
	 */
	private void initData() {
		
		ImageView  iv_leftImageView =(ImageView) findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
		Button button_leftButton = (Button)findViewById(R.id.iv_right);
		button_leftButton.setOnClickListener(new RightButton_OnClickListener());
		
		callRecordsListView = (ListView) findViewById(R.id.callRecordsListView);
		callRecordsAdapter = new CallRecordsAdapter(this, callRecordsList);
		callRecordsListView.setAdapter(callRecordsAdapter);
		
		callRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				// The index lines up with callRecordsList because QueryCallRecordsTask.onPostExecute hands this
				// list to the adapter.
				dialNumber(callRecordsList.get(index).getCalled());
			};
			
		});
		
		// One item is added, in group 1 with id 0, and onContextItemSelected matches on exactly
		// those two values.
		callRecordsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("请选择");
				menu.add(1 , 0, 0, "删除记录");
			}
		});
		
		QueryCallRecordsTask task = new QueryCallRecordsTask();
		task.execute();
	}

	/**
	 * The login check picks the path. A signed-in user gets a callback through ConfStartTask, and
	 * anyone else is sent to LoginDialogActivity with request code 8193, the same code used later
	 * for ConflistActivity.
	 */
	private void dialNumber(String calledNumber){
		if(PublicUtil.checkUserLogin(CallRecordsActivity.this)){
			
			// The dialog can be cancelled only with the back key, since outside touches are
			// disabled. The empty cancel listener leaves ConfStartTask running.
			progressDialog = ProgressDialog.show(CallRecordsActivity.this, null, "请稍候,系统将自动回拨您的电话,请接听.", true, true) ;
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			
			ConfStartTask task = new ConfStartTask();
			task.execute(new String[]{calledNumber});
		}else{

			Intent intent = new Intent();
			intent.setClass(CallRecordsActivity.this, LoginDialogActivity.class);
	        startActivityForResult(intent,8193);
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.position is the long-pressed row, which indexes callRecordsList because the
		// adapter shows that list.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		
		switch (item.getGroupId()) {
		case 1:
			switch (item.getItemId()) {
			case 0:
				CallRecords callRecords = callRecordsList.get(menuInfo.position);
				try
				{
					UserControl aUserControl = new UserControl(this);
					// The record is deleted on the server by its id. The JSON reply's "code" is
					// "0" on success, and a reply that fails to parse or lacks "code" lands in the
					// catch below.
					String msg = aUserControl.deleUserCallRecords(callRecords.getId());
					
					JSONTokener jsonParser = new JSONTokener(msg);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					String code = person.getString("code");
					if(!code.equals("0")){
						Toast.makeText(this,"删除失败!",Toast.LENGTH_SHORT).show();
					}else{
						// The list is emptied at once and refilled later by QueryCallRecordsTask. Its
						// onPostExecute installs a new list and adapter, so the notify below only
						// redraws the old adapter as empty.
						callRecordsList.clear();
						QueryCallRecordsTask task = new QueryCallRecordsTask();
						task.execute();
						
						callRecordsAdapter.notifyDataSetChanged();	
						Toast.makeText(this,"删除成功!",Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					System.out.print(e.toString());
					PublicUtil.showRequestFailed(this);
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
			// Reached for every item, including the delete case, so the superclass's return value
			// decides whether the event counts as handled.
			return super.onContextItemSelected(item);
	}
	
	class LeftButton_OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CallRecordsActivity.this.finish();
		}	
	}
	
	/**
	 * Clears every record on the server, then reloads synchronously through getCallRecords and
	 * keeps the existing adapter instead of starting QueryCallRecordsTask.
	 */
	class RightButton_OnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try
			{
				UserControl aUserControl = new UserControl(CallRecordsActivity.this);
				String msg = aUserControl.deleAllUserCallRecords();
				
				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String code = person.getString("code");
				if(!code.equals("0")){
					Toast.makeText(CallRecordsActivity.this,"清空数据失败!",Toast.LENGTH_SHORT).show();
				}else{
					
					// If the reload gets a non-zero code, getCallRecords returns this same list,
					// which was just cleared. addAll then copies zero rows and the list stays
					// empty.
					callRecordsList.clear();
					callRecordsList.addAll(getCallRecords());
					
					callRecordsAdapter.notifyDataSetChanged();	
					Toast.makeText(CallRecordsActivity.this,"清空数据成功!",Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(CallRecordsActivity.this);
			}
		}	
	}
	
	/**
	 * Synchronous counterpart of QueryCallRecordsTask.doInBackground. On code "0" it returns a new
	 * list. On any other code it shows the server's "desc" and returns the current callRecordsList. After an
	 * exception it returns whatever rows were parsed before it.
	 */
	private ArrayList<CallRecords> getCallRecords(){
		// Starts empty, so a failure before any row is parsed yields an empty list.
		ArrayList<CallRecords> tmpList = new ArrayList<CallRecords>();
		try
		{
			 UserControl aUserControl = new UserControl(this);
			 String msg = aUserControl.queryUserCallRecords();

			 JSONTokener jsonParser = new JSONTokener(msg);
			 JSONObject person = (JSONObject) jsonParser.nextValue();
			 String code = person.getString("code");

			 if(code.equals("0")){

				 JSONArray list = person.getJSONArray("recordslist");

				 for (int i = 0; i < list.length(); i++) {

					 CallRecords aCallRecords = new CallRecords();
					
					 JSONObject oj = list.getJSONObject(i);
					 aCallRecords.setId(oj.getString("id"));
					 aCallRecords.setCalled(oj.getString("called"));
					 
					 // Name lookup is by the called number. When no contact matches, a fixed
					 // placeholder name is used so the row never carries a null name.
					 String  name= ContactsUtil.queryNameByNum(oj.getString("called"), CallRecordsActivity.this);
					 if(name==null)
						 name = "未知";
					 aCallRecords.setName(name);
					 
					 aCallRecords.setStarttime(oj.getString("starttime"));
					 // The server's minute count gets a unit suffix; for example, "3" is stored as
					 // "3 分钟".
					 aCallRecords.setTimelength(oj.getString("timelen")+" 分钟");
					 tmpList.add(aCallRecords);
				 }
			 }else{
				 (new AlertDialog.Builder(this)).setTitle("错误").setMessage(person.getString("desc")).setPositiveButton("确定", null).show();
				 // Returns the live list object itself, not a copy.
				 tmpList = callRecordsList;
			 }
		 }catch(Exception e){
			 System.out.print(e.toString());
		 }
		return tmpList;
	}
	
	/**
	 * Parsing runs in doInBackground, and the result goes to onPostExecute on the UI thread, where
	 * the list and adapter are swapped.
	 */
	private class QueryCallRecordsTask extends AsyncTask<Object, Integer, ArrayList<CallRecords>> {

		@Override
		protected ArrayList<CallRecords> doInBackground(Object... arg0) {
			 UserControl aUserControl = new UserControl(CallRecordsActivity.this);
			 ArrayList<CallRecords> tmpList = new ArrayList<CallRecords>();
			 try
			 {
				 String msg = aUserControl.queryUserCallRecords();

				 JSONTokener jsonParser = new JSONTokener(msg);
				 JSONObject person = (JSONObject) jsonParser.nextValue();
				 String code = person.getString("code");

				 if(code.equals("0")){

					 JSONArray list = person.getJSONArray("recordslist");
					 for (int i = 0; i < list.length(); i++) {

						 CallRecords aCallRecords = new CallRecords();
						 JSONObject oj = list.getJSONObject(i);
						 
						 aCallRecords.setId(oj.getString("id"));
						 aCallRecords.setCalled(oj.getString("called"));
						 String  name= ContactsUtil.queryNameByNum(oj.getString("called"), CallRecordsActivity.this);
						 if(name==null)
							 name = "未知";
						 aCallRecords.setName(name);
						 
						 aCallRecords.setStarttime(oj.getString("starttime"));
						 aCallRecords.setTimelength(oj.getString("timelen")+" 分钟");
						 tmpList.add(aCallRecords);
					 }
				 }else{
					 final String desc = person.getString("desc");
					 // doInBackground runs off the UI thread, so the error dialog is posted with
					 // runOnUiThread.
					 runOnUiThread(new Runnable() {
						 public void run() {
							 (new AlertDialog.Builder(CallRecordsActivity.this)).setTitle("错误").setMessage(desc).setPositiveButton("确定", null).show();
						 }
					 });
					 // Handing back the current list keeps the rows on screen unchanged, though
					 // after a delete that list has already been cleared.
					 tmpList = callRecordsList;
				 }
			 }catch(Exception e){
				 System.out.print(e.toString());
			 }
			return tmpList;
		}

		@Override
		protected void onPostExecute(ArrayList<CallRecords> result) {
			try {
				// A new list is built instead of clearing the old one, because result can be the
				// same object as callRecordsList. Clearing and then adding from itself would leave
				// it empty.
				callRecordsList = new ArrayList<CallRecords>();
				callRecordsList.addAll(result);
				callRecordsAdapter = new CallRecordsAdapter(CallRecordsActivity.this,callRecordsList);
				callRecordsListView.setAdapter(callRecordsAdapter); 
			} catch (Exception e) {
				System.out.print(e.toString());
			}
		}
	}
	
	/**
	 * The number is kept in a field so that onPostExecute can add it to the conference after the
	 * server replies.
	 */
	private class ConfStartTask extends AsyncTask<String, Integer, JSONObject> {
		private String calledNumber;  
		@Override
		protected JSONObject doInBackground(String... arg0) {
			// The caller passes exactly one number, in arg0[0].
			calledNumber = arg0[0];
			
			ConfControl confControl = new ConfControl(CallRecordsActivity.this);
			
			try {
				String msg = confControl.confStart(calledNumber);
				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				//保存拨出的号码
				ContentValues values = new ContentValues();
				values.put("phone", calledNumber);
				// The number is saved locally only after the server reply has parsed, so a failed
				// confStart or an unparsable reply saves nothing.
				DBHelper dbHelper = new DBHelper(CallRecordsActivity.this.getApplicationContext());
				dbHelper.insert(values);
				dbHelper.close();
				return person;
			} catch (Exception e) {
				// On failure the dialog is dismissed here and null is returned. onPostExecute then
				// throws on result.getString and reports the request as failed.
				progressDialog.dismiss();
				System.out.print(e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {

				String action =result.getString("code");
				// A non-zero code passes the whole reply to PublicUtil.showLoginActivity.
				if(!action.equals("0")){

					progressDialog.dismiss();
					PublicUtil.showLoginActivity(CallRecordsActivity.this, result);
				}else{

					progressDialog.dismiss();
					// The host number saved in preferences selects which default conference is
					// reset.
					SharedPreferences preferences = getSharedPreferences("prefsPWH", Context.MODE_PRIVATE);
					String hostNumber = preferences.getString("hostNumber", "");
					ConferenceInfo aConferenceInfo = ConferenceInfo.getDefaultConference(hostNumber);
					
					//清空所有群成员
					aConferenceInfo.removeAll();
					
					String  name = ContactsUtil.queryNameByNum(calledNumber, getApplicationContext());
					if(name==null)
						name = "未知";
					
					// After removeAll, the conference holds exactly this one member, added with
					// the CALLNO and UNFORBID flags.
					aConferenceInfo.addMember(name, calledNumber, ConferenceInfo.CALLNO, ConferenceInfo.UNFORBID);
					Intent intent = new Intent();
					intent.setClass(CallRecordsActivity.this, ConflistActivity.class);
				    startActivityForResult(intent,8193);
				}
			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(CallRecordsActivity.this);
			}
		}
	}	
}
