/*
 * Shows a code to the capture screens by handing a bitmap to CameraManager.setFrame before the
 * screen is built, so the screen's decoding thread finds the code as if the camera had seen it.
 * scan() also keeps the controller in started, so that closeCamera can take the screen through
 * pause, stop and destroy after each test and then clear the frame. Tests then wait for the screen
 * to finish and read the intent it started or the toast it showed.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import cn.welsavik.ServerTest;
import cn.welsavik.control.activity.MemberBusinessRegistActivity;
import cn.welsavik.control.activity.MemberCenterActivity;
import cn.welsavik.control.activity.MemberFriendDataActivity;
import cn.welsavik.control.activity.MipcaActivityCapture;
import cn.welsavik.control.activity.memberCenter.MemberFriendAddScanActivity;
import cn.welsavik.control.zxing.QRCodeUtil;
import cn.welsavik.control.zxing.camera.CameraManager;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.zan_society.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The QR-code capture screen: a code in the camera's picture is decoded and handled as its screen says. */
public class CaptureDecodeTest extends ServerTest {

	/**
	 * Set by every call to scan(); closeCamera relies on it, so every test must start its screen
	 * through scan().
	 */
	private ActivityController<? extends Activity> started;

	@After
	public void closeCamera() {
		// the screen's decoding thread reads the camera until the screen pauses
		started.pause().stop().destroy();
		// Cleared so a frame from one test cannot be decoded by the next test's screen.
		CameraManager.setFrame(null);
	}

	private <T extends Activity> T scan(Class<T> screen, Intent intent, Bitmap picture) {
		// The frame must be in place before setup(), which starts the camera and its decoding.
		CameraManager.setFrame(picture);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		started = controller;
		// setup() runs create through resume, so decoding has already begun when the screen is
		// returned.
		return controller.setup().get();
	}

	@Test
	public void scanningAFriendsCardOpensHerData() throws Exception {
		// 韩梅梅's card as her member centre draws it: her id under hint2, her photo in the middle
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		// A solid colour is enough for the centre image that createQRCode places in the code,
		// which must still decode around it.
		photo.eraseColor(Color.BLUE);
		Bitmap card = QRCodeUtil.createQRCode("{\"hint1\":\"看什么看\",\"hint2\":\"2\"}", photo);
		// started as the add-friend screen starts it
		MemberFriendAddScanActivity screen = scan(MemberFriendAddScanActivity.class,
				new Intent().setClass(context, MemberFriendAddScanActivity.class), card);

		// The screen finishes itself once it has handled a code, so waiting on isFinishing waits
		// for the decode.
		waitFor(screen::isFinishing);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MemberFriendDataActivity.class.getName(), next.getComponent().getClassName());
		// Read as an int: hint2's string value "2" has to arrive as the number 2.
		assertEquals(2, next.getExtras().getInt("friendId"));
	}

	@Test
	public void theTabBarMarksScanAndOpensTheMemberCentre() throws Exception {
		MemberFriendAddScanActivity screen = scan(MemberFriendAddScanActivity.class,
				new Intent().setClass(context, MemberFriendAddScanActivity.class), null);

		assertTrue(screen.findViewById(R.id.base_tab_capture_tv).isSelected());
		screen.findViewById(R.id.base_tab_member_rl).performClick();
		assertEquals(MemberCenterActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The log-in screen's business registration: the business's own code opens its member registration. */
	private MipcaActivityCapture registerWithCode(String code) throws Exception {
		Intent intent = new Intent(context, MipcaActivityCapture.class);
		Bundle bundle = new Bundle();
		// This activityFlag value selects the business-registration path, which the title asserted
		// below confirms.
		bundle.putString("activityFlag", "login");
		intent.putExtras(bundle);
		return scan(MipcaActivityCapture.class, intent, QRCodeUtil.cretaeBitmap(code));
	}

	@Test
	public void aBusinessCodeOpensItsMemberRegistration() throws Exception {
		MipcaActivityCapture screen = registerWithCode("B0001");

		assertEquals("商家注册", ((TextView) screen.findViewById(R.id.capture_title)).getText().toString());
		waitFor(screen::isFinishing);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MemberBusinessRegistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("海湾超市", ((SocietyJoin) next.getSerializableExtra("business")).getTitle());
	}

	@Test
	public void anUnknownBusinessCodeIsRefused() throws Exception {
		MipcaActivityCapture screen = registerWithCode("B9999");

		waitFor(screen::isFinishing);
		assertEquals("请核对您扫描的二维码是否正确!", ShadowToast.getTextOfLatestToast());
		// No intent at all is started for a code that names no business.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
