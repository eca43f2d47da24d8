/*
 * Drives the business directory screens end to end. Each test starts a screen either directly with
 * an explicit intent or through an ActivityUtil helper, then acts on its views with click, type
 * and the row helpers. Steps that depend on data the screen loads poll with waitFor instead of
 * asserting at once, because the screens post their replies from their own threads. Results are
 * checked on screen, in the intent a screen starts next, or by querying the service
 * implementations directly, as for the collected business.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.welsavik.control.activity.SocietyCommentActivity;
import cn.welsavik.control.activity.SocietyCommentAddActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.activity.shop.BusinessAdvInformationActivity;
import cn.welsavik.control.activity.shop.CanyinShopIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyBussinessNewListActivity;
import cn.welsavik.control.activity.societyContent.SocietyFindBusinessActivity;
import cn.welsavik.control.activity.societyContent.SocietyScanningBusinessActivity;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The business directory: lists by type and area, search by keyword, a business's page, comments, adverts, scanning. */
public class BusinessDirectoryTest extends ShopScreens {

	/**
	 * The pull-to-refresh view wraps the real ListView; lookups and counts need the inner one,
	 * whose adapter also counts header and footer views.
	 */
	private static ListView list(SocietyBussinessNewListActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.activity_society_bussiness_new_lv)).getRefreshableView();
	}

	/**
	 * Waits until the screen's own worker threads have ended and their replies are handled: its
	 * start-up loads (borough tree, type lists) land on shared fields and views and show nothing.
	 */
	private static void workersDone(Activity screen) {
		// Inner and anonymous classes of the screen are named with this Outer$ prefix, so a stack
		// frame starting with it marks a thread running the screen's own code.
		String worker = screen.getClass().getName() + "$";
		// Only threads with the default Thread-N name are looked at; one whose stack is empty
		// gives no proof it is not the screen's, so it also keeps the wait going.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().matches("Thread-\\d+")
				&& (t.getValue().length == 0 || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(worker)))));
		// Idling after the threads end runs the replies they posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theBusinessListIsFilteredByTypeAndArea() {
		SocietyType supermarkets = new SocietyType();
		supermarkets.setFatherId(240);
		supermarkets.setId(276);
		ActivityUtil.showBusinessNewListActivity(caller, supermarkets, 1);
		SocietyBussinessNewListActivity screen = start(startedByApp());
		// The nearby list first, and the screen's start-up loads must land before a tab starts others.
		rowWith(list(screen), "海湾超市");
		workersDone(screen);
		// The whole city
		click(screen, R.id.activity_society_bussiness_new_bottom_l1);
		rowWith(list(screen), "海湾超市");
		// Adapter count minus header and footer views is the number of business rows; for this
		// type, exactly one is expected across the whole city.
		assertEquals(1, list(screen).getAdapter().getCount() - list(screen).getHeaderViewsCount() - list(screen).getFooterViewsCount());

		// Waits again so the loads started by the whole-city tab have finished before the area
		// popup is opened.
		workersDone(screen);
		click(screen, R.id.activity_society_bussiness_new_area_rl);
		// The area selector is a PopupWindow, not a dialog, so it is taken from the application's
		// shadow as the latest popup shown.
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		ListView boroughs = (ListView) popup.getContentView().findViewById(R.id.business_left_listview);
		View nanshan = rowWith(boroughs, "南山区");
		// the boroughs' column has a width beside the areas', and a row's tapped part holds its word,
		// so it can be seen and tapped
		assertTrue(boroughs.getWidth() > 0);
		// The row is laid out before its inner part's height is read, since a view that has not
		// been laid out reports a height of 0.
		layOut(nanshan);
		assertTrue(nanshan.findViewById(R.id.adapter_business_new_popup_rl).getHeight() > 0);
		// Tapping a borough fills the right-hand list with its areas, which rowWith then searches.
		click(nanshan, R.id.adapter_business_new_popup_rl);
		ListView areas = (ListView) popup.getContentView().findViewById(R.id.business_right_listview);
		click(rowWith(areas, "科技园片区"), R.id.adapter_business_new_popup_rl);
		// No supermarket there: the list gives way to the no-result hint.
		waitFor(() -> "抱歉！您所在的城市暂时没有商家信息！".equals(text(screen, R.id.load_noresult2_text)));
		assertEquals("科技园片区", text(screen, R.id.bussiness_new_area_tv));
		// GONE, not INVISIBLE: the no-result state takes the list out of the layout.
		assertEquals(View.GONE, screen.findViewById(R.id.activity_society_bussiness_new_lv).getVisibility());
	}

	@Test
	public void aBusinessFoundByKeywordIsCollected() {
		Intent intent = new Intent(context, SocietyFindBusinessActivity.class);
		// The same intent is reused for the second opening further down, so both openings carry
		// this activityFrom value.
		intent.putExtra("activityFrom", "index");
		SocietyFindBusinessActivity find = start(SocietyFindBusinessActivity.class, intent);
		type(find, R.id.society_find_business_find_key, "KTV");
		// Typing already searches; the screen's searches share one result list, so the tap waits
		// for that search's count (…个), and the rows are read once the tap's own search has counted.
		waitFor(() -> text(find, R.id.society_find_business_key_describe).endsWith("个"));
		// A tap on the field focuses it (Robolectric's activity keeps its focused view apart).
		find.findViewById(R.id.society_find_business_find_key).requestFocus();
		shadowOf(find).setCurrentFocus(find.findViewById(R.id.society_find_business_find_key));
		click(find, R.id.ivSearch);
		waitFor(() -> text(find, R.id.society_find_business_key_describe).endsWith("个"));
		ListView results = ((PullToRefreshListView) find.findViewById(R.id.society_find_find_result_listview)).getRefreshableView();
		// Opens the row by its name; next() then checks that the intent the find screen started
		// targets the business info screen.
		clickRow(results, "星光KTV");
		SocietyLowBussinessInfoActivity page = start(next(find, SocietyLowBussinessInfoActivity.class));
		waitFor(() -> "星光KTV".equals(text(page, R.id.society_low_bussiness_name)));
		waitFor(() -> "收藏".equals(text(page, R.id.bussiness_operating_collect_tv)));
		click(page, R.id.society_low_bussiness_collection_btn);
		// The collect button asks for confirmation; its positive handler is called directly with 1
		// instead of clicking a dialog button.
		page.onPositiveButtonClicked(1);
		waitForToast("收藏成功！");
		// Checked through the service rather than on screen: a non-null collection id for business
		// 3 means the collect was stored.
		assertTrue(new MemberCollectQueryServiceImpl(context).isCollectionBussiness(3).getCollectionId() != null);

		// Opened again, the search lists "KTV" in its history; a tap on the 清空历史记录 footer row,
		// outside its button, leaves the history as it is.
		SocietyFindBusinessActivity again = start(SocietyFindBusinessActivity.class, intent);
		ListView history = (ListView) again.findViewById(R.id.society_find_find_history_listview);
		// The footer is the adapter's last item, so its position is count - 1; a null view clicks
		// the row itself, not the button inside it.
		int footer = history.getAdapter().getCount() - 1;
		history.performItemClick(null, footer, footer);
		// History items are maps whose "text" key holds the keyword; item 0 is still the keyword
		// searched above.
		assertEquals("KTV", ((Map<?, ?>) history.getAdapter().getItem(0)).get("text"));
	}

	@Test
	public void anAddedCommentIsListed() {
		// Business 2's comments are loaded through the service and handed to the list screen as it
		// is started.
		SocietyComment comments = new SocietyBussinessQueryServiceImpl().queryBussinessCommonInfo(context, 2);
		ActivityUtil.ShowSocietyCommentActivity(caller, comments);
		// Built with a kept controller instead of start(), so the same list screen can be taken
		// from pause back to resume after the add screen closes.
		ActivityController<SocietyCommentActivity> controller = Robolectric.buildActivity(SocietyCommentActivity.class, startedByApp()).setup();
		SocietyCommentActivity list = controller.get();
		click(list, R.id.title_right_ll);
		SocietyCommentAddActivity add = start(next(list, SocietyCommentAddActivity.class));
		// Gives a score, without which the add screen refuses to send, as the next test shows.
		click(add, R.id.society_add_comment_socre_li4);
		type(add, R.id.society_add_comment_content_et, "鲈鱼很好吃。");
		click(add, R.id.comment_title_right_ll);
		waitForToast("添加评论成功！");
		// isFinishing shows that the add screen closed itself after saving.
		assertTrue(add.isFinishing());

		// The new comment is only expected on the list after this round trip, which runs the
		// screen's restart and resume steps again.
		controller.pause().stop().restart().start().resume();
		rowWith(((PullToRefreshListView) list.findViewById(R.id.society_comment_list_lv)).getRefreshableView(), "鲈鱼很好吃。");
	}

	@Test
	public void aCommentNeedsAScoreAndText() {
		ActivityUtil.ShowSocietyCommentAddActivity(caller, 2);
		SocietyCommentAddActivity add = start(startedByApp());
		type(add, R.id.society_add_comment_content_et, "鲈鱼很好吃。");
		click(add, R.id.comment_title_right_ll);
		// The text was typed first, so the missing score is the only fault left and its message is
		// the one shown.
		waitForToast("请您为本店评分！");
		click(add, R.id.society_add_comment_socre_li5);
		// A single space counts as no text once a score is set.
		type(add, R.id.society_add_comment_content_et, " ");
		click(add, R.id.comment_title_right_ll);
		waitForToast("请输入评论信息！");
	}

	@Test
	public void anAdvertShowsItsBusiness() {
		Intent intent = new Intent(context, BusinessAdvInformationActivity.class);
		intent.putExtra("advId", 1);
		BusinessAdvInformationActivity advert = start(BusinessAdvInformationActivity.class, intent);
		// Waited for because the advert screen fills the name from a load off the main thread.
		waitFor(() -> "深圳洁家家政服务有限公司".equals(text(advert, R.id.enterprise_name_tv)));
	}

	@Test
	public void aScannedBusinessCodeOpensThatBusiness() {
		SocietyScanningBusinessActivity scan = start(SocietyScanningBusinessActivity.class, new Intent(context, SocietyScanningBusinessActivity.class));
		// handleDecode is called directly with a built Result, skipping the camera; the code's
		// business opens the catering shop screen with its ids in a bundle extra.
		scan.handleDecode(new Result("B0002", null, null, BarcodeFormat.QR_CODE), null);
		Bundle bundle = next(scan, CanyinShopIndexActivity.class).getBundleExtra("bundle");
		// shopId and zanShopId differ for the same business, 2 and 1, so both are checked.
		assertEquals(2, bundle.getInt("shopId"));
		assertEquals(1, bundle.getInt("zanShopId"));
	}

	@Test
	public void anUnknownCodeOrNoNetworkOpensNoBusiness() {
		SocietyScanningBusinessActivity scan = start(SocietyScanningBusinessActivity.class, new Intent(context, SocietyScanningBusinessActivity.class));
		scan.handleDecode(new Result("X9999", null, null, BarcodeFormat.QR_CODE), null);
		waitForToast("请核对您扫描的二维码是否正确!");
		// An unknown code closes the scan screen after the toast instead of leaving it open to
		// scan again.
		assertTrue(scan.isFinishing());

		// With no active network the info screen does not load the business, so its name field
		// stays empty.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(context, SocietyLowBussinessInfoActivity.class);
		intent.putExtra("bussinessId", 3);
		SocietyLowBussinessInfoActivity page = start(SocietyLowBussinessInfoActivity.class, intent);
		assertEquals("", text(page, R.id.society_low_bussiness_name));
	}
}
