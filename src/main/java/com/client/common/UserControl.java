/*
 * Public methods differ only in the server method name and fields; all share request, which reads
 * the account from the shared UserInfo on each call, builds the form with appendField and hands
 * post to a FutureTask on a fresh thread. post sets timeouts and the form content type, writes the
 * body and collects the entire reply before decoding it. Replies come back as raw text for callers
 * to parse, and network, HTTP-status and thread failures all reach the caller as exceptions.
 */
package com.client.common;

import android.content.Context;

import com.client.conference.UserInfo;
import com.client.login.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.FutureTask;

/**
 * Client of the account server. Each method posts its fields, together with the stored account,
 * to <serverUrl>/<method> on a worker thread, waits for it and returns the JSON reply body.
 */
public class UserControl {
	private Context context;

	public UserControl(Context context) {
		this.context = context;
	}

	public String loginUser(String phone, String pwd) throws Exception {
		return request(context, "loginUser", "phone", phone, "pwd", pwd);
	}

	/**
	 * A null argument here, such as mac, is left out of the form rather than sent empty.
	 */
	public String registerUser(String phone, String pwd, String email, String mac) throws Exception {
		return request(context, "registerUser", "phone", phone, "pwd", pwd, "email", email, "mac", mac);
	}

	public String logoutUser() throws Exception {
		return request(context, "logoutUser");
	}

	public String queryUserInfo() throws Exception {
		return request(context, "queryUserInfo");
	}

	public String queryClientInitInfo() throws Exception {
		return request(context, "queryClientInitInfo");
	}

	public String queryClientVersion() throws Exception {
		return request(context, "queryClientVersion");
	}

	public String modifyPwdUser(String newPwd) throws Exception {
		return request(context, "modifyPwdUser", "newPwd", newPwd);
	}

	public String updateUserPhone(String newPhone) throws Exception {
		return request(context, "updateUserPhone", "newPhone", newPhone);
	}

	public String queryUserInfoShowNum() throws Exception {
		return request(context, "queryUserInfoShowNum");
	}

	public String updateUserInfoShowNum(String shownum) throws Exception {
		return request(context, "updateUserInfoShowNum", "shownum", shownum);
	}

	public String signUser() throws Exception {
		return request(context, "signUser");
	}

	public String querySysMessage() throws Exception {
		return request(context, "querySysMessage");
	}

	public String upOpinionUser(String content) throws Exception {
		return request(context, "upOpinionUser", "content", content);
	}

	public String queryUserOpinion() throws Exception {
		return request(context, "queryUserOpinion");
	}

	public String queryUserPackage() throws Exception {
		return request(context, "queryUserPackage");
	}

	public String updateUserPackage(String packageId) throws Exception {
		return request(context, "updateUserPackage", "packageId", packageId);
	}

	public String queryUserCallRecords() throws Exception {
		return request(context, "queryUserCallRecords");
	}

	public String deleUserCallRecords(String id) throws Exception {
		return request(context, "deleUserCallRecords", "id", id);
	}

	public String deleAllUserCallRecords() throws Exception {
		return request(context, "deleAllUserCallRecords");
	}

	/**
	 * Posts the name/value pairs and the stored account as a UTF-8 form. Runs the exchange on its
	 * own thread and waits, so it may be called from the UI thread too.
	 */
	static String request(Context context, String method, String... fields) throws Exception {
		UserInfo userInfo = UserInfo.getDefaultUserInfo(context);
		StringBuilder form = new StringBuilder();
		appendField(form, "userId", userInfo.getUserId());
		appendField(form, "hostNumber", userInfo.getHostNumber());
		appendField(form, "password", userInfo.getPassWord());
		// fields holds name/value pairs in turn, so its length must be even; an odd count throws
		// ArrayIndexOutOfBoundsException on fields[i + 1]. With userId "7", hostNumber
		// "13900000001" and password "a b", confCallMember with phone "13900000002" posts
		// "userId=7&hostNumber=13900000001&password=a+b&phone=13900000002".
		for (int i = 0; i < fields.length; i += 2) {
			appendField(form, fields[i], fields[i + 1]);
		}
		final URL url = new URL(context.getString(R.string.serverUrl) + "/" + method);
		final byte[] body = form.toString().getBytes("UTF-8");
		FutureTask<String> task = new FutureTask<String>(() -> post(url, body));
		new Thread(task).start();
		// get blocks this thread until post ends and rethrows its failure wrapped in an
		// ExecutionException.
		return task.get();
	}

	private static void appendField(StringBuilder form, String name, String value) throws Exception {
		// Null values are skipped, so an account not yet stored sends no userId, hostNumber or
		// password.
		if (value == null) {
			return;
		}
		if (form.length() > 0) {
			form.append('&');
		}
		// Only the value is URL-encoded; names are written as given, so they must already be
		// form-safe.
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String post(URL url, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Up to 10 s to connect and 30 s for each read; a reply that keeps trickling in can
			// hold the waiting caller longer.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getInputStream throws for an HTTP error status, so only a successful reply's body is
			// ever returned.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// Decoding after all bytes are collected keeps a multi-byte character split across two
			// buffers intact.
			return reply.toString("UTF-8");
		} finally {
			// disconnect runs on success and failure alike.
			connection.disconnect();
		}
	}
}
