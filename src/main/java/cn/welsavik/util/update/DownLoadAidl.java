/*
 * Declares a one-method binder interface for starting the update download. Its Stub attaches
 * itself under DESCRIPTOR, and asInterface casts whatever queryLocalInterface returns, so it
 * builds no proxy for a binder from another process.
 */
package cn.welsavik.util.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务的接口（进程内绑定）：start 开始下载新版本
 */
public interface DownLoadAidl extends IInterface {
	void start() throws RemoteException;

	abstract class Stub extends Binder implements DownLoadAidl {
		private static final String DESCRIPTOR = "cn.welsavik.util.update.DownLoadAidl";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can find it again.
			attachInterface(this, DESCRIPTOR);
		}

		public static DownLoadAidl asInterface(IBinder obj) {
			return obj == null ? null : (DownLoadAidl) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
