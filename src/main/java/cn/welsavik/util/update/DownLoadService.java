/*
 * Bound service that downloads the update package over HTTP when start is called through its
 * binder. The work runs on a new thread, which saves the package to external storage and launches
 * the package installer on it. The service then stops itself; if the fetch fails, no installer is
 * launched but the service still stops.
 */
package cn.welsavik.util.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import cn.welsavik.common.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（CommonConstant.UPDATE_APK_URL）并打开安装
 */
public class DownLoadService extends Service {
	private final DownLoadAidl.Stub binder = new DownLoadAidl.Stub() {
		@Override
		public void start() {
			// Network I/O runs off the caller's thread, because start may be called on the main
			// thread, where Android forbids network access.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File apk = download();
					if (apk != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// A service has no activity task of its own, so starting an activity from
						// it needs FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					// Runs on both outcomes, so each start call ends the service after one
					// download attempt.
					stopSelf();
				}
			}).start();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The downloaded package, or null when it could not be fetched. */
	private File download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonConstant.UPDATE_APK_URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns null before any directory or file is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "zan_society");
			dir.mkdirs();
			File apk = new File(dir, "zan_society.apk");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, and each write copies only the len bytes
			// actually read into the buffer.
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
