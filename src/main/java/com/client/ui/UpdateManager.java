/*
 * Compares the running version with the one in a version-info JSON object and, after two dialogs,
 * downloads the new package on a plain thread. The download thread reports progress, completion
 * and failure by posting to a main-looper Handler, which alone touches the progress bar and
 * dialog; the cancel button only sets a flag that the download loop reads. A finished file is
 * opened with the package installer.
 */
package com.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.client.login.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Offers the version announced by queryClientVersion when it is newer than the running one,
 * downloads it off the UI thread behind a progress dialog and hands the file to the installer.
 */
public class UpdateManager {
	private Context mContext;
	private String currentVersion;
	private JSONObject versionInfo;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Written by the cancel button on the UI thread and read by the download thread between reads.
	 */
	private boolean cancelUpdate = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String currentVersion, JSONObject versionInfo) {
		this.mContext = context;
		this.currentVersion = currentVersion;
		this.versionInfo = versionInfo;
	}

	/**
	 * Whether version is older than other, compared part by part as numbers: "1.9.0" is older than
	 * "1.10.0". A missing or empty part counts as 0.
	 */
	public static boolean isOlder(String version, String other) {
		String[] mine = version.split("\\."), theirs = other.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			// Parts must be digits or empty, else parseInt throws NumberFormatException.
			// isOlder("2.1", "2.1.0") pads the missing third part to 0 and returns false.
			int a = i < mine.length && !mine[i].isEmpty() ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length && !theirs[i].isEmpty() ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	/**
	 * A missing versionNum becomes "", which splits to one empty part, counts as 0 and so never
	 * looks newer.
	 */
	public void checkUpdate() {
		// Versions are compared as numbers, as the More tab's badge does.
		if (isOlder(currentVersion, versionInfo.optString("versionNum"))) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		// Both fields are set before the thread starts because the runnables that download posts
		// use them.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).show();
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(versionInfo.getString("downloadUrl")).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File dir = mContext.getExternalFilesDir(null);
			// getExternalFilesDir gives null when external storage is unavailable, in which case
			// internal storage is used.
			final File apkFile = new File(dir != null ? dir : mContext.getFilesDir(), "update_" + versionInfo.getString("versionNum") + ".apk");
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			// cancelUpdate is checked before each read, so a cancel stops after the chunk in
			// progress and the install below is skipped.
			for (int n; !cancelUpdate && (n = is.read(buf)) > 0;) {
				fos.write(buf, 0, n);
				count += n;
				// Multiplying in long avoids int overflow past about 21 MB; 1048576 of 4194304
				// bytes gives 25. Without a Content-Length, length is -1 and the bar stays at 0.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			conn.disconnect();
			if (!cancelUpdate) {
				mHandler.post(new Runnable() {
					public void run() {
						mDownloadDialog.dismiss();
						installApk(apkFile);
					}
				});
			}
		} catch (Exception e) {
			System.out.print(e.toString());
			// Any failure, including a missing downloadUrl or versionNum key, only closes the
			// dialog.
			mHandler.post(new Runnable() {
				public void run() {
					mDownloadDialog.dismiss();
				}
			});
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
