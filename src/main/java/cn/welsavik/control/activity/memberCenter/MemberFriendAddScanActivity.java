/*
 * Reads a scanned QR code and opens the matching member's page, reusing the scanner from
 * MipcaActivityCapture with its own header, title and hint text. The code text must be JSON whose
 * hint2 field holds a member id.
 */
package cn.welsavik.control.activity.memberCenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MipcaActivityCapture;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友添加扫描
 */
public class MemberFriendAddScanActivity extends MipcaActivityCapture{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 将界面重绘成自己需要的形式
	 */
	@Override
	public void ByValueScale() {
		// 引入共同的头控件
		tabRegisterView(this);
		
		// 改变头控件上的显示内容
		changeTable("capture", this);
		
		viewfinderView.setScale(1);
		
		// 设置标题
		capture_title.setText("扫一扫");
		viewfinder_hint.setText("将取景框对准二维码，即可自动扫描");
	}
	
	/**
	 * 显示扫描结果
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		// Each decode counts as activity for the inactivity timer and gives beep and vibration
		// feedback before the text is checked.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();

		if (StringUtil.isNull(resultString)) {
			Toast.makeText(MemberFriendAddScanActivity.this, "扫描失败，请重新扫描!",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				if (jsonObject.has("hint2")
						&& !StringUtil.isNull(jsonObject.getString("hint2"))) {
					// getInt throws JSONException for a non-numeric hint2, which the catch below
					// handles; an id equal to the logged-in member's opens the member center
					// instead.
					Integer friendId = jsonObject.getInt("hint2");
					// 转入好友数据页面，若要查询的好友为自己，则转入个人中心
					if (CommonConstant.MEMBER_INFO != null && friendId.equals(CommonConstant.MEMBER_INFO.getMemId())) {
						// 转入个人中心
						ActivityUtil.showMemberCenterActivity(this);
					} else {
						// 转入好友资料页面
						ActivityUtil.showMemberFriendDataActivity(this, friendId,
								null);
					}
				} else {
					Toast.makeText(MemberFriendAddScanActivity.this,
							"扫描失败，请核对您的二维码是否正确!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(MemberFriendAddScanActivity.this,
						"扫描失败，请核对您的二维码是否正确!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
		// The screen closes after every decode, success or failure, so each launch handles exactly
		// one scan.
		finish();
	}
}
