/*
 * Scans a merchant QR code and opens that merchant's shop page. ByValueScale customizes the
 * inherited capture screen. On a decode, the code is looked up on a background thread, the answer
 * is stored in the inherited business field, and queryBusinessHandler is then signalled to choose
 * the next screen on the main thread. An empty code, a failed lookup or an unrecognized type shows
 * a toast and closes the scanner.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.welsavik.control.activity.MipcaActivityCapture;
import cn.welsavik.control.activity.shop.CanyinShopIndexActivity;
import cn.welsavik.control.activity.shop.MendianShopIndexActivity;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import com.google.zxing.Result;

/** 
 * 功能描述: 扫描商家二维码主函数
 * 类的结构: 在MipcaActivityCapture的基础上重写ByValueScale方法和handleDecode方法
 *                
 */
public class SocietyScanningBusinessActivity extends MipcaActivityCapture {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);//添加activity到堆栈中
	}
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);//从堆栈中移除activity
		super.onDestroy();
	}	
	@Override
	public void ByValueScale() {
		//初始化布局坐标
		title_left_ll.setVisibility(View.VISIBLE);
		viewfinderView.setScale(1);
		capture_title.setText("扫描商家");//设置标题名称
		viewfinder_hint.setText("将取景框对准二维码，即可自动扫描");//设置扫描框底部提示文字
	}
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		super.handleDecode(result, barcode);
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		
		String resultString = result.getText();
		if (resultString.equals("")) {
			Toast.makeText(SocietyScanningBusinessActivity.this, "扫描失败，请重新扫描!", Toast.LENGTH_SHORT).show();
			finish();
		}else{			
			// The lookup runs off the main thread. The empty handler message is the only hand-off
			// back, and the result itself travels through the business field rather than the
			// message.
			Thread thread = new Thread(new queryBusinessRunnable(resultString));
			thread.start();
		}
	}
	
	/**
	 * 调用接口查询商家信息线程处理
	 * 
	 */
	private class queryBusinessRunnable implements Runnable {

		private String businessCode;
		
		public queryBusinessRunnable(String businessCode) {
			this.businessCode = businessCode;
		}

		public void run() {
			// The service is created on first use and then kept in the inherited field for later
			// scans.
			if (memberAddService == null) {
				memberAddService = new MemberAddServiceImpl();
			}
			business = memberAddService.queryBusinessByCode(businessCode,SocietyScanningBusinessActivity.this);
			
			Message message = new Message();
			queryBusinessHandler.sendMessage(message);
		}
	}
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs the activity,
	 * so handleMessage runs on the main thread, where toasts and startActivity can be used.
	 */
	private Handler queryBusinessHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (business != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//判断类型（餐饮和门店）
				if(!StringUtil.isNull(business.getZanType()) && business.getZanType().equals("canyin")){
					intent.setClass(SocietyScanningBusinessActivity.this, CanyinShopIndexActivity.class);
					bundle.putInt("shopId",business.getId());
					bundle.putInt("zanShopId",business.getZanTypeId());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}else if(!StringUtil.isNull(business.getZanType()) && business.getZanType().equals("mendian")){
					intent.setClass(SocietyScanningBusinessActivity.this, MendianShopIndexActivity.class); 
					bundle.putInt("shopId",business.getId());
					bundle.putInt("zanShopId",business.getZanTypeId());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
				else{
					Toast.makeText(SocietyScanningBusinessActivity.this, "请核对您扫描的二维码是否正确!",Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(SocietyScanningBusinessActivity.this, "请核对您扫描的二维码是否正确!",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	
	 /**
     * 底层按键盘触发动作
     * @param keyCode 按键盘代码
     * @param event KeyEvent对象
     * @return 返回是否按键盘处理完毕
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // The back key also plays the zoom-out transition, and the event is still passed to the
		   // base class afterwards.
		   if(keyCode == KeyEvent.KEYCODE_BACK)//返回按钮按下
		   {
			   onBackPressed();
			   overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);//进入的页面从小放大，退出的页面从大缩小		 
		   }
		return super.onKeyDown(keyCode, event);
	}
}
