/*
 * Checks a server for a newer app build and, when one exists, downloads the APK and starts its
 * installation. doUpdate runs updateTask, which calls getServerVersion in the background to fill
 * the version fields and rewrite Constants.UPDATE_APKNAME and UPDATE_SAVENAME. On the UI thread it
 * compares the new code with Config.getVerCode and either prompts or, when forced, calls
 * newVersion directly. newVersion runs downTask, which creates the shared mydialog, loads the
 * update log, streams the APK to external storage while posting progress messages, and calls
 * installNewVersion on success. The context must be an Activity, because installation finishes it.
 */
package com.qualatec.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.qualatec.twmeeting.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateSystem {
	// 新版本名称
	String newVerName;

	Context context;
	int newVerCode;

	/**
	 * A value of 1 forces the update without asking; getServerVersion sets it to -1 when the
	 * server data cannot be parsed.
	 */
	int forceUpdateTag;

	// 当前时间点下一步完成任务
	private Handler handler = new Handler();

	/**
	 * Created lazily on the first shown check and reused by every later check.
	 */
	ProgressDialog checkDialog;

	public UpdateSystem(Context context) {
		this.context = context;
	}

	/**
	 * Created in downTask.onPreExecute; sendmsg, the download loops and installNewVersion all use
	 * it, so they may only run after that point.
	 */
	MyDialog mydialog;

	/**
	 * Codes sent in this class are 1 after the log or version name is set, 2 after the maximum is
	 * set, and 3 after each chunk. Each message goes to mydialog.myHandler, which handles it on
	 * its own looper thread rather than on the calling background thread.
	 */
	final void sendmsg(int id) {
		if (mydialog != null) {
			Message msg = new Message();
			msg.what = id;
			mydialog.myHandler.sendMessage(msg);
		}
	}

	final void showDialog(String str) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(str)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	class downTask extends AsyncTask<String, String, Boolean> {
		private String updateMethod = "";

		/**
		 * Written by the dialog listeners on the UI thread and read by the download loop after
		 * each chunk.
		 */
		boolean iscancel = false;

		public downTask(String updateMethod) {
			this.updateMethod = updateMethod;
		}

		public Boolean doInBackground(String... params) {
			try {
				StringBuffer sb = new StringBuffer();
				// 读取服务器端更新日志
				String content = getContent(Constants.SERVER_URL
						+ "upgrade/" + Constants.UPDATE_LOG);

				// Expects an array of objects that each have "update_point"; a missing key throws,
				// so doInBackground returns false and no APK is fetched.
				JSONArray arrys = new JSONArray(content);

				sb.append("\n-----更新日志-----\n\n");

				for (int i = 0; i < arrys.length(); i++) {
					JSONObject obj = arrys.getJSONObject(i);
					sb.append(obj.getString("update_point") + "\n");
				}

				// The log is stored before sendmsg(1) so that the message handler sees it.
				mydialog.setUpdateLog(sb.toString());
				sendmsg(1);

				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				// Zero retries, so a failed request is not repeated.
				defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
						0, false));
				HttpRequestBase httpRequest = new HttpGet(Constants.SERVER_URL
						+ "upgrade/" + Constants.UPDATE_APKNAME);
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);

				// 获取返回的数据
				HttpEntity entity = httpResponse.getEntity();
				// This can be -1 when the server sends no length; the percent step below allows
				// for that.
				long len = entity.getContentLength();

				FileOutputStream os = null;
				InputStream inputStream = entity.getContent();
				if (inputStream != null) {
					File file = saveFile(Constants.UPDATE_SAVENAME);
					mydialog.setMax(len);
					sendmsg(2);
					os = new FileOutputStream(file);
					// 读取数据
					byte[] buffer = new byte[1024];
					int ch = 0;
					int count = 0;
					while ((ch = inputStream.read(buffer)) != -1) {
						os.write(buffer, 0, ch);
						count += ch;
						mydialog.setProgress(count);
						// The 100L forces long arithmetic so count*100 cannot overflow an int.
						// Example: count 512000 and len 2048000 give 51200000 / 2048000 = 25.
						mydialog.setPercent(len > 0 ? count * 100L / len : 0L);
						sendmsg(3);
						// The chunk is already written when cancel is seen, so a partial file
						// stays on disk; onPostExecute then skips installation.
						if (iscancel) {
							break;
						}
					}
				}
				os.flush();
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public void onPostExecute(Boolean result) {
			mydialog.dismiss();
			if (result && !iscancel) {
				installNewVersion();
			}
		}

		protected void onPreExecute() {
			// Built here on the UI thread before doInBackground starts, which is why the
			// background code can use mydialog.
			mydialog = new MyDialog(context, R.style.MyDialog);
			mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					// iscancel copies whatever getDismiss reports rather than being set to true.
					// The dismiss in onPostExecute also triggers this listener.
					iscancel = mydialog.getDismiss();

				}
			});

			mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					iscancel = mydialog.getDismiss();
				}
			});

			mydialog.show();
			mydialog.setUpdateMethod(updateMethod);
			mydialog.setNewVerName(newVerName);
			sendmsg(1);

		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

	}

	class updateTask extends AsyncTask<String, String, Boolean> {
		public Boolean doInBackground(String... params) {

			boolean b = false;
			try {
				// Any exception counts as a failed check and leads to the failure message when
				// dialogs are shown.
				b = getServerVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return b;
		}

		public void onPostExecute(Boolean result) {
			if (checkDialog != null) {
				checkDialog.cancel();
			}
			if (result) {
				// Only a strictly higher code counts; an equal code takes the "already latest"
				// branch.
				if (newVerCode > Config.getVerCode(context)) {
					// A forced update skips both the preference check and the confirmation dialog.
					if (forceUpdateTag == 1){
						//强制更新
						newVersion("强制更新");
					}
					else if (context.getSharedPreferences("meeting_3.1.xml", 0
							).getString("set_update", "1")
							.equals("1")) {
						// Reached only when set_update in that preference file is "1", which is
						// also the default when it is unset; any other value skips the prompt
						// without a message.
						StringBuffer sb = new StringBuffer();
						sb.append("当前版本:");
						sb.append(Config.getVerName(context));
						sb.append(", 发现新版本:");
						sb.append(newVerName);
						sb.append(", 是否更新?");
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage(sb.toString())
								.setPositiveButton("立即更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												newVersion("自动更新");
											}
										})
								.setNegativeButton("暂不更新",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();// 创建
					}

				} else {
					// With isshowdialog false the check stays silent unless an update is offered.
					if (isshowdialog)
						showDialog("当前已经是最新版本！");
				}
			} else {
				if (isshowdialog)
					showDialog("检查更新失败！");
			}

		}

		protected void onPreExecute() {
			if (isshowdialog) {
				if (checkDialog == null) {
					checkDialog = new ProgressDialog(context);
					checkDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为园形进度条
					checkDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
					checkDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
				}
				checkDialog.setMessage("正在检查更新");
				checkDialog.show();
			}
		}

	}

	boolean isshowdialog;

	/**
	 * Pass true for a user-started check that should show progress and result dialogs. The flag is
	 * a field, so it also affects any check that is still running.
	 */
	public void doUpdate(boolean isshow) {
		isshowdialog = isshow;
		updateTask task = new updateTask();
		task.execute();
	}

	public int getNewVerCode() {
		return newVerCode;
	}

	public String getNewVerName() {
		return newVerName;
	}

	public int getForceUpdateTag() {
		return forceUpdateTag;
	}

	public void setNewVerCode(int newVerCode) {
		this.newVerCode = newVerCode;
	}

	public void setNewVerName(String newVerName) {
		this.newVerName = newVerName;
	}

	public void setForceUpdateTag(int tag) {
		this.forceUpdateTag = tag;
	}

	/**
	 * 从服务器下载最新版本apk
	 * 
	 */
	public boolean downServerApk(String url) {
		// Uses the same loop as downTask but without the cancel check. It needs mydialog to exist
		// already and saves to Constants.UPDATE_SAVENAME whatever url it is given.
		boolean downloaded = false;
		// 创建Http Client对象
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);

		try {
			HttpResponse httpResponse = httpClient.execute(get);
			// 获取返回的数据
			HttpEntity entity = httpResponse.getEntity();
			long len = entity.getContentLength();
			FileOutputStream os = null;
			InputStream inputStream = entity.getContent();
			if (inputStream != null) {
				File file = saveFile(Constants.UPDATE_SAVENAME);
				mydialog.setMax(len);
				sendmsg(2);
				os = new FileOutputStream(file);
				// 读取数据
				byte buffer[] = new byte[1024];
				int ch = 0;
				int count = 0;
				while ((ch = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, ch);
					count += ch;
					mydialog.setProgress(count);
					mydialog.setPercent(len > 0 ? count * 100L / len : 0L);
					sendmsg(3);
				}
			}
			os.flush();
			if (os != null) {
				os.close();
			}
			downloaded = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloaded;
	}

	/**
	 * 安装新版本
	 * 
	 */
	public void installNewVersion() {
		// Posted to handler, which belongs to the looper of the thread that constructed this
		// object.
		handler.post(new Runnable() {
			public void run() {
				mydialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// This path must match the file that saveFile(Constants.UPDATE_SAVENAME) produced
				// during the download.
				intent.setDataAndType(Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						Constants.UPDATE_SAVENAME)),
						"application/vnd.android.package-archive");
				// The cast below throws ClassCastException unless context is an Activity.
				context.startActivity(intent);
				((Activity)context).finish();

			}
		});
	}

	public String getContent(String url) {
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Connection and read timeouts of 30 s each; a timeout reaches the caller as an exception.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// With no entity the result is an empty string, which makes the JSON parse fail in the
			// callers.
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"),
						8 * 1024);

				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				reader.close();
			}
		} catch (Exception e) {
			// checked exceptions are passed on to the caller unchanged
			throw UpdateSystem.<RuntimeException>sneakyThrow(e);
		}
		return builder.toString();
	}

	/**
	 * 获取服务器端更新版本名称
	 */
	public boolean getServerVersion() {
		boolean flag = false;
		try {
			String content = getContent(Constants.SERVER_URL
					+ "upgrade/" + Constants.UPDATE_VERJSON);

			// Only the first element is read.
			JSONArray arrys = new JSONArray(content);
			// An empty array still returns true and leaves the fields untouched. For example,
			// newVerCode stays 0, so no update is offered.
			if (arrys.length() > 0) {
				JSONObject obj = (JSONObject) arrys.get(0);

				try {
					// The server sends numbers as strings. A non-numeric value lands in the inner
					// catch, which resets the fields and returns false.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					forceUpdateTag = Integer.parseInt(obj
							.getString("forceUpdateTag"));

					// Called only for its check: it throws for a name that resolves outside
					// external storage, such as "../x.apk", before the Constants are overwritten.
					saveFile(obj.getString("apkname"));
					// These static fields change every later download URL, save name and install
					// path.
					Constants.UPDATE_APKNAME = obj
							.getString("apkname");
					Constants.UPDATE_SAVENAME = obj
							.getString("apkname");
					
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					forceUpdateTag = -1;
					return flag;
				}
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void notNewVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(Config.getVerName(context));
		sb.append(",\n已是最新版,无需更新!");
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).create().show();// 创建

	}

	public void newVersion(String s) {
		downTask task = new downTask(s);
		task.execute();
	}

	/**
	 * Resolves name under external storage and rejects it if the canonical path leaves that
	 * directory. The separator is appended so that "/sdcard2/a.apk" does not pass the prefix check
	 * for "/sdcard".
	 */
	private static File saveFile(String name) throws IOException {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * The cast to T is unchecked and erased, so the original exception is thrown as is, without
	 * being wrapped. The return type only lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
