/*
 * Scans a circle QR code using MipcaActivityCapture, which calls ByValueScale to set up the screen
 * and handleDecode with each decoded result. The text is read as JSON and its "id" parsed into
 * groupId, which goes back to the caller in the "qrcode_bundle" bundle under "qrcode_id" with
 * result code 2.
 */
package cn.welsavik.control.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码（论坛）
 * 
 * 
 */
public class SocietyCircleScannQrCodeActivity extends MipcaActivityCapture {
	/**
	 * Stays -1 when the text is not JSON, lacks "id" or the id is not a number; the caller still
	 * receives that -1.
	 */
	private Integer groupId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExitUtil.getInstance().addActivity(this);// 将该页面添加到该集合中，后面可以关闭
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	
	@Override
	public void ByValueScale() {
		this.tabRegisterView(this);
		changeTable("capture", this);
		viewfinderView.setScale(1);

		capture_title.setText("加入论坛");
		viewfinder_hint.setText("扫一扫，加入论坛");
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// Empty scan text shows a toast and finishes without setting a result.
		if (StringUtil.isNull(resultString)) {
			Toast.makeText(this, "论坛二维码扫描失败!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				if (jsonObject.has("id")
						&& !StringUtil.isNull(jsonObject.getString("id"))) {
					groupId = Integer.parseInt(jsonObject.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(SocietyCircleScannQrCodeActivity.this,
					SocietyCircleContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("qrcode_id", groupId);
			intent.putExtra("qrcode_bundle", bundle);
			// Result code 2 with the bundle is what the calling page receives; the page then
			// closes.
			setResult(2, intent);
			finish();
		}
	}
}
