/*
 * Drives an in-app update from a Version the caller has already obtained: checkNeedUpdate compares
 * its versionCode with the installed one, showRemindDialog asks the user, and its positive button
 * starts downloadPackage. The download runs through HttpManager into the app's cache folder, with
 * a progress dialog fed by the progress listener. The response listener then dismisses the dialog
 * and either opens the saved package with the system installer or toasts the error.
 */
package com.quanenix.lib.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanenix.lib.http.HttpManager;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.listener.OnHttpProgressUpdateListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;

import java.io.File;

/**
 * Compares the server's newest version with the installed one and, when the user agrees,
 * downloads the new package (progress shown) and opens it with the installer.
 */
public class UpdateManager<T extends UpdateManager.Version> {
	private Context mContext;
	private T mVersion;

	public UpdateManager(Context context, T version) {
		mContext = context;
		mVersion = version;
	}

	/**
	 * The installed versionCode, 0 when unknown.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * True when the server's versionCode is newer than the installed one.
	 */
	public boolean checkNeedUpdate() {
		// For example, server 12 against installed 11 gives true; when the installed version is
		// unknown it reads as 0, so any positive server code counts as newer.
		return mVersion.versionCode > getVersionCode(mContext);
	}

	/**
	 * Asks whether to update; force leaves no way to decline.
	 */
	public void showRemindDialog(boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + mVersion.versionName)
				.setMessage(mVersion.content)
				.setCancelable(!force)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadPackage();
					}
				});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void downloadPackage() {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until the download's response dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Uses the external cache when the system provides one, and the internal cache otherwise.
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		HttpManager httpManager = new HttpManager();
		httpManager.setHttpProgressUpdateListener(new OnHttpProgressUpdateListener() {
			@Override
			public boolean onProgressUpdate(Request request, long completedSize, long totalLength) {
				// Without a content length (-1) the bar stays where it is; for example, 512 of
				// 2048 bytes sets it to 25.
				if (totalLength > 0) {
					progressDialog.setProgress((int) (completedSize * 100 / totalLength));
				}
				// Returning false lets the download run to the end.
				return false;
			}
		});
		httpManager.setListener(new OnHttpListener() {
			@Override
			public void onResponse(Request request, Response response) {
				progressDialog.dismiss();
				if (response.file != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(response.file), "application/vnd.android.package-archive");
					// Needed when mContext is not an Activity, since such a context cannot start
					// an activity without a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					ToastUtil.show(mContext, response.error);
				}
			}
		});
		// With a null file name, the saved name is taken from the URL.
		httpManager.downloadFile(mVersion.url, dir.getPath(), null);
	}

	/**
	 * The newest version as the server describes it.
	 */
	public static class Version implements Parcelable {
		public int versionCode;
		public String versionName;
		/** What is new, shown in the remind dialog */
		public String content;
		/** Where the package is downloaded from */
		public String url;

		public Version() {
		}

		protected Version(Parcel in) {
			// Reads must follow the order in which writeToParcel writes: code, name, content, url.
			versionCode = in.readInt();
			versionName = in.readString();
			content = in.readString();
			url = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(versionCode);
			dest.writeString(versionName);
			dest.writeString(content);
			dest.writeString(url);
		}

		public static final Creator<Version> CREATOR = new Creator<Version>() {
			@Override
			public Version createFromParcel(Parcel in) {
				return new Version(in);
			}

			@Override
			public Version[] newArray(int size) {
				return new Version[size];
			}
		};
	}
}
