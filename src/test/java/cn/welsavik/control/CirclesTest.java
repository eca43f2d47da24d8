/*
 * Drives the circle screens end to end, with the member logged in and placed in a housing by the
 * inherited setup. Each test reaches a circle through openCircle, which starts the circle list,
 * taps a circle's introduction entry and waits until the content screen is ready. menu then opens
 * that screen's title popup, whose items the tests tap. Child screens are started from the intents
 * their parent recorded, and their results are handed back with returnResult. Membership is
 * checked afterwards with a fresh SocietyCircleServiceImpl for group id 2, the circle the tests
 * open.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.control.activity.SocietyCircleAddCardActivity;
import cn.welsavik.control.activity.SocietyCircleContentActivity;
import cn.welsavik.control.activity.SocietyCircleDetailsActivity;
import cn.welsavik.control.activity.SocietyCircleListActivity;
import cn.welsavik.control.activity.SocietyCircleQrCodeAvtivity;
import cn.welsavik.control.activity.SocietyCircleScannQrCodeActivity;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.zan_society.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;

/** Circles: the list, joining, posting in a circle and quitting; a circle's QR code scanned. */
public class CirclesTest extends CommunityTest {

	@Test
	public void joinCircleFromListPostInItAndQuit() {
		SocietyCircleContentActivity circle = openCircle("烘焙小组");
		View menu = menu(circle);

		// The same menu item joins when the member is not in the circle and quits when he is (see
		// the second tap below); only the toast tells which happened.
		click(menu, R.id.circle_content_adddiscuss);
		waitFor(() -> toasted("加入论坛成功！"));
		// A new service instance reads membership apart from the screen's own state, so this
		// checks that the join went through.
		assertTrue(new SocietyCircleServiceImpl(context).queryIsAddCircle(2).isAddGroup());

		click(menu, R.id.circle_content_posting);
		// Posting is started for a result, so its intent is taken from the for-result record;
		// returnResult later matches that intent to its request code.
		SocietyCircleAddCardActivity post = start(SocietyCircleAddCardActivity.class,
				shadowOf(circle).getNextStartedActivityForResult().intent);
		type(post, R.id.activity_cricle_add_card_title, "本月共读《活着》");
		type(post, R.id.activity_cricle_add_card_content, "周五晚上活动室见。");
		// a tap while offline sends nothing; once back online the card goes out
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the very same network info can be restored after the offline tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(post, R.id.title_right_ll);
		waitFor(() -> toasted("网络连接失败"));
		shadowOf(cm).setActiveNetworkInfo(online);
		click(post, R.id.title_right_ll);
		// The post screen finishing means the card was accepted. Its result then has to be handed
		// back by hand before the circle reloads its posts.
		waitFor(post::isFinishing);
		returnResult(circle, post);
		ListView posts = (ListView) circle.findViewById(R.id.circle_content_post_lv);
		// The adapter can still be null until the circle reloads after the result, so it is
		// checked before the rows are read.
		waitFor(() -> posts.getAdapter() != null && rows(posts).contains("本月共读《活着》"));

		// A second tap on the same item, now as a member, quits the circle.
		click(menu, R.id.circle_content_adddiscuss);
		waitFor(() -> toasted("退出论坛成功！"));
		assertFalse(new SocietyCircleServiceImpl(context).queryIsAddCircle(2).isAddGroup());
	}

	@Test
	public void joinCircleFromItsIntroduction() {
		SocietyCircleContentActivity circle = openCircle("烘焙小组");
		click(menu(circle), R.id.circle_content_synopsis);
		SocietyCircleDetailsActivity details = start(SocietyCircleDetailsActivity.class,
				next(circle, SocietyCircleDetailsActivity.class));
		View join = details.findViewById(R.id.circle_add);
		// Waits until the join button is shown and laid out, so its label is read only after the
		// details have loaded.
		waitFor(() -> join.isShown() && join.getHeight() > 0);
		assertEquals("加入", text(details, R.id.circle_add));
		join.performClick();
		waitFor(() -> toasted("加入论坛成功！"));
		assertTrue(new SocietyCircleServiceImpl(context).queryIsAddCircle(2).isAddGroup());
	}

	@Test
	public void pullingACircleDownShowsItsNewPosts() {
		// Adds a card straight through the service, with no pictures (an empty File array), so
		// that group 2 has a known post before the screen loads.
		SocietyCard card = new SocietyCard();
		card.setGroupId(2);
		card.setCardTitle("本月共读《活着》");
		card.setPostsClientContent("周五晚上活动室见。");
		assertTrue(new SocietyCircleServiceImpl(context).addSocietyCircleCard(new File[0], card));
		SocietyCircleContentActivity circle = openCircle("烘焙小组");
		ListView posts = (ListView) circle.findViewById(R.id.circle_content_post_lv);
		waitFor(() -> posts.getAdapter() != null && rows(posts).contains("本月共读《活着》"));
		// The same card object is retitled and added again after the list has loaded, so only a
		// refresh can bring the second post onto the screen.
		card.setCardTitle("周六烘焙课报名");
		card.setPostsClientContent("自带围裙。");
		assertTrue(new SocietyCircleServiceImpl(context).addSocietyCircleCard(new File[0], card));

		View page = circle.findViewById(R.id.circle_show_content_info);
		// A pull-down gesture on the content area: a press near the top, moves to y 60 and then y
		// 600, then a release. This long drag is what sets off the reload this test waits for.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> rows(posts).contains("周六烘焙课报名"));
	}

	@Test
	public void scannedQrCodeOfCircleJoinsIt() throws Exception {
		SocietyCircleContentActivity circle = openCircle("烘焙小组");
		View menu = menu(circle);

		// the circle's own QR code, as its QR screen draws it
		click(menu, R.id.circle_content_qrcode);
		SocietyCircleQrCodeAvtivity code = start(SocietyCircleQrCodeAvtivity.class,
				next(circle, SocietyCircleQrCodeAvtivity.class));
		ImageView image = (ImageView) code.findViewById(R.id.circle_qrcode_info_iv);
		// The cast requires the QR screen to show a BitmapDrawable. Pixels are read row by row
		// with a stride equal to the width, so a 300×300 code gives 90000 ints.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ZXing turns the drawn code back into the Result a camera scan would give, so the scanner
		// gets real content without a camera.
		Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));

		// scanned from the circle's menu
		click(menu, R.id.scanning_circle_qrcode);
		SocietyCircleScannQrCodeActivity scanner = start(SocietyCircleScannQrCodeActivity.class,
				shadowOf(circle).getNextStartedActivityForResult().intent);
		// The decoded result is passed in directly, with no bitmap. The scanner finishing shows
		// that it accepted the code.
		scanner.handleDecode(read, null);
		assertTrue(scanner.isFinishing());
		// The circle acts on the scanner's result, and that is what joins it.
		returnResult(circle, scanner);
		waitFor(() -> toasted("加入论坛成功！"));
		assertTrue(new SocietyCircleServiceImpl(context).queryIsAddCircle(2).isAddGroup());
	}

	/** Opens a circle from the circle list, as the home page's 社区圈圈 does, once its details show. */
	private SocietyCircleContentActivity openCircle(String name) {
		SocietyCircleListActivity list = start(SocietyCircleListActivity.class,
				new Intent(context, SocietyCircleListActivity.class));
		ListView circles = AnnouncementsAndPostsTest.refreshable(list, R.id.society_cricle_list);
		// The row choice below depends on exactly two circles being listed.
		waitFor(() -> circles.getAdapter() != null && AnnouncementsAndPostsTest.items(circles).getCount() == 2);
		// Picks row 0 when name appears earlier in the rows' text than the other circle, else row
		// 1. For example, name at offset 0 and the other at offset 12 gives 0. A name missing from
		// the text gives -1, and so also row 0.
		int n = rows(circles).indexOf(name) < rows(circles).indexOf("海湾跑团") ? 0 : 1;
		// The introduction entry inside the row, not the row itself, is what opens the content
		// screen.
		row(circles, n).findViewById(R.id.cricle_into_introduce).performClick();
		SocietyCircleContentActivity circle = start(SocietyCircleContentActivity.class,
				next(list, SocietyCircleContentActivity.class));
		// Besides the title, waits until the shared member record has a non-null circle number
		// before any menu tap can run.
		waitFor(() -> name.equals(((TextView) circle.findViewById(R.id.circle_content_title)).getText().toString())
				&& cn.welsavik.common.CommonConstant.MEMBER_INFO.getCircleNum() != null);
		return circle;
	}

	/** The circle's title menu, opened. */
	private static View menu(SocietyCircleContentActivity circle) {
		// On this screen title_right_ll opens the popup. The popup's view is a private field, read
		// by reflection, so that its items can be clicked.
		click(circle, R.id.title_right_ll);
		return (View) field(circle, "pWindowView");
	}
}
