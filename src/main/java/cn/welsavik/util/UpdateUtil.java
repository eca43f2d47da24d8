/*
 * Shows an update prompt for a version-check result and, if the user accepts, binds to
 * DownLoadService and calls start() on its AIDL proxy once the connection arrives. Code 2 offers
 * "update now" or "later". Code 1 offers "download" or "exit", where exit ends the process.
 * Version labels and the optional list of changes come from shared static fields in
 * CommonConstant, and the constructor fills the update URL there when it is empty. The caller
 * should call unbind() when finished, and it only releases a binding whose connection has been
 * reported.
 */
package cn.welsavik.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.AlertView;
import cn.welsavik.util.update.DownLoadAidl;
import cn.welsavik.util.update.DownLoadService;
import cn.welsavik.zan_society.R;

/**
 * 应用内更新
 *
 */
public class UpdateUtil {
	private Activity activity;
	private AlertView alertView;//提示框
	
	// 用来保存下载回来的服务的代理
	private DownLoadAidl myAIDLService;
	// 判断是否已经连接上服务
	private boolean mIsBound;

	/**
	 * 下载服务
	 */
	private View.OnClickListener du_update_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭
			alertView.dismiss();
			
			Intent mIntent = new Intent(activity,DownLoadService.class);
			// BIND_AUTO_CREATE creates the service if needed; the proxy arrives later and
			// asynchronously in conn.onServiceConnected.
			activity.bindService(mIntent, conn, Context.BIND_AUTO_CREATE);			
		}
	};

	/**
	 * 用来保存与服务连接通信的对象
	 */
	private ServiceConnection conn = new ServiceConnection() {
		// 当接触到服务的代理时调用，可以通过代理来调用服务方法 binder就是从service 中的onBinder中获取
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The flag keeps start() from being called again if another connection callback
			// arrives while still marked bound.
			if (!mIsBound) {
				myAIDLService = DownLoadAidl.Stub.asInterface(service);
				try {
					myAIDLService.start();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The flag is set even when start() threw, so unbind() will still release the
				// binding.
				mIsBound = true;
			}

		}

		// 当服务断开连接的时候调用
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect the flag is false, so unbind() skips unbindService and the next
			// connection calls start() again.
			mIsBound = false;
		}
	};

	/**
	 * 取消
	 */
	private View.OnClickListener du_cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭
			alertView.dismiss();
		}
	};
	
	/**
	 * 强制退出
	 */
	private View.OnClickListener du_cancel_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 退出程序
			System.exit(0);
		}
	};

	public UpdateUtil(Activity act) {
		this.activity = act;
		
		//获取更新url
		if(StringUtil.isNull(CommonConstant.UPDATE_APK_URL)){
			// Only the first construction with an empty value reads the config property; later
			// instances reuse the static value.
			CommonConstant.UPDATE_APK_URL = FileUtil.getConfigProperty(activity, "forNewApk");
		}
	}
	
	/**
	 * 检查更新，显示更新对话框
	 */	
	public void checkUpdateInfo(int versionUpCode,String versionName) {
		showNoticeDialog(versionUpCode,versionName);
	}
	
	/**
	 * 显示更新对话框
	 */
	private void showNoticeDialog(int versionUpCode,String versionName) {
		// Any code other than 1 or 2 shows no dialog at all.
		if(versionUpCode==2){//在有安装包的基础上，提示更新
			alertView = new AlertView(activity,R.style.dialog);
			alertView.show();
			// Made non-cancelable so the user has to choose one of the two buttons.
			alertView.setCancelable(false);
			alertView.setDu_submitText("立即更新");
			alertView.setDu_cancelText("稍后更新");
			
			alertView.setDu_submitClick(du_update_listener);
			alertView.setDu_cancelClick(du_cancel_listener);
			
			alertView.setNewVersionMemberText("最新版本："+CommonConstant.NEW_VERSION_NUM);
			alertView.setOldVersionMemberText("当前版本："+CommonConstant.OLD_VERSION_NUM);

			if(CommonConstant.UPDATE_INFO!=null&&CommonConstant.UPDATE_INFO.size()>0){
				//显示列表
				alertView.setDu_Content_Visibility(View.VISIBLE);
				showMessage();
			}
		}else if(versionUpCode==1){//重新下载更新包,否则退出程序
			alertView = new AlertView(activity,R.style.dialog);
			alertView.show();
			alertView.setCancelable(false);
			alertView.setDu_submitText("下载更新");	
			alertView.setDu_cancelText("退出系统");
			//修改右键功能，显示框不消失，且点击后调用退出功能。
			alertView.setDu_submitClick(du_update_listener);
			// In this branch the second button exits instead of dismissing, so the app cannot
			// continue without updating.
			alertView.setDu_cancelClick(du_cancel_click_listener);
			
			// Unlike code 2, the raw version values are shown without a label prefix.
			alertView.setNewVersionMemberText(CommonConstant.NEW_VERSION_NUM+"");
			alertView.setOldVersionMemberText(CommonConstant.OLD_VERSION_NUM+"");

			if(CommonConstant.UPDATE_INFO!=null&&CommonConstant.UPDATE_INFO.size()>0){
				//显示列表
				alertView.setDu_Content_Visibility(View.VISIBLE);//显示
				showMessage();
			}
		
		}		
	}	
	
	/**
	 * 更新信息详细列表
	 */
	private void showMessage(){
		StringBuffer updateItemMessages = new StringBuffer();//拼接更新信息
		
		// For example, UPDATE_INFO ["a", "b"] builds "\t1.a\n\t2.b\n", with numbering that starts
		// at 1.
		for(int i=0;i<CommonConstant.UPDATE_INFO.size();i++){
			updateItemMessages.append("\t");
			updateItemMessages.append((i+1)+".");

			updateItemMessages.append(CommonConstant.UPDATE_INFO.get(i));
			updateItemMessages.append("\n");
		}
		
		if(updateItemMessages!=null){
			alertView.setDu_ContentText(updateItemMessages.toString());
		}
	}
	
	/**
	 * 断开服务
	 */
	public void unbind() {
		// Unbinds only after a connection was reported and not yet lost.
		if (mIsBound&&activity!=null&&conn!=null) {
			activity.unbindService(conn);
		}
	}	

}
