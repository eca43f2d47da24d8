/*
 * Drives the announcement and neighbour-post screens against the test server. It covers the notice
 * list with its property-phone header and opening a notice, and publishing a post with an album
 * picture, then replying to and praising it. It also covers switching post tabs offline, rendering
 * a post's pictures, and search history. Several checks read screens' private fields and the
 * support fragment manager's active list by name, so they depend on those internals. postList,
 * fragments, refreshable and items are package-visible helpers.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.control.activity.SocietyAnnouncementInfoActivity;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.SocietyCardDetailActivity;
import cn.welsavik.control.activity.SocietyCardSeachActivity;
import cn.welsavik.control.activity.SocietyPublishCardActivity;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.activity.societyContent.SocietyPreviewAlbumActivity;
import cn.welsavik.control.activity.societyContent.SocietyNeighborExchangeNewActivity;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.ExactlyImageView;
import cn.welsavik.pojo.Announcement;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.impl.SocietyAnnouncementServiceImpl;
import cn.welsavik.service.impl.SocietyCardHistoryServiceImpl;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The property's announcements and phones; neighbour posts with an album picture, replies and praise. */
public class AnnouncementsAndPostsTest extends CommunityTest {

	@Test
	public void announcementsListPhonesAndOpenedNoticeCountsAView() {
		SocietyAnnouncementListActivity list = start(SocietyAnnouncementListActivity.class,
				new Intent(context, SocietyAnnouncementListActivity.class));
		ListView notices = refreshable(list, R.id.announcement_list_lv);
		// The list must show the seed's two notices, and the phone header must also be in place
		// before any rows are read.
		waitFor(() -> phoneList(notices) != null && items(notices) != null && items(notices).getCount() == 2);

		// the property's phones head the list; the dial icon offers the mobile number, which is dialled
		ListView phones = phoneList(notices);
		assertTrue(rows(phones).contains("物业服务中心"));
		// The dial icon opens a dialog of numbers; tapping its number field places the call.
		row(phones, 0).findViewById(R.id.adapter_tenement_list_dial_phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_num_tv).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000101", call.getDataString());

		// the newest notice opens with its text, and the server counts the view
		row(notices, 0).findViewById(R.id.adapter_announcement_list_rl).performClick();
		SocietyAnnouncementInfoActivity info = start(SocietyAnnouncementInfoActivity.class,
				next(list, SocietyAnnouncementInfoActivity.class));
		assertEquals("电梯年检", ((TextView) info.findViewById(R.id.announcement_info_title)).getText().toString());
		// The screen shows the count the list carried, 3. The server records this view afterwards,
		// so its count reaches 4 asynchronously.
		assertEquals("3", ((TextView) info.findViewById(R.id.announcement_info_viewcount_tv)).getText().toString());
		waitFor(() -> viewCountOfNewest() == 4);
	}

	@Test
	public void postWithAlbumPictureIsListedOpensAndTakesReplyAndPraise() throws Exception {
		SocietyNeighborExchangeNewActivity posts = start(SocietyNeighborExchangeNewActivity.class,
				new Intent(context, SocietyNeighborExchangeNewActivity.class));
		// Tab 0's fragment and its adapter are created after the screen starts, so the test waits
		// for both.
		waitFor(() -> postList(posts, 0) != null && items(postList(posts, 0)) != null);
		// Recorded so that the new post shows up as exactly one more row.
		int before = items(postList(posts, 0)).getCount();

		// the title menu's "发布新帖" opens the publish screen for the shown type
		click(posts, R.id.title_right_ll);
		// The title menu is a popup, outside the activity's view tree, so its view is read from
		// the screen's popupView field.
		View menu = (View) field(posts, "popupView");
		click(menu, R.id.dialog_post_list_public_ll);
		SocietyPublishCardActivity publish = start(SocietyPublishCardActivity.class,
				shadowOf(posts).getNextStartedActivityForResult().intent);
		type(publish, R.id.activity_publish_card_title, "楼下新开了面包店");
		type(publish, R.id.activity_publish_card_content, "早上七点开门，全麦面包很好吃。");

		// a picture from the album
		click(publish, R.id.image_container_add_ll);
		Intent albumIntent = shadowOf(publish).peekNextStartedActivityForResult().intent;
		assertEquals(SocietyCustomAlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
		SocietyCustomAlbumActivity album = pickFromAlbum(albumIntent);
		// 预览 opens the preview, whose 确定 hands the picture on to the album's opener
		assertEquals(View.VISIBLE, album.findViewById(R.id.select_picture_preview_rl).getVisibility());
		click(album, R.id.select_picture_preview_rl);
		Intent previewIntent = shadowOf(album).getNextStartedActivity();
		// FORWARD_RESULT makes the preview's result go to the album's opener instead of the album.
		// That is why the result is read from the preview below.
		assertTrue((previewIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		Activity preview = start(SocietyPreviewAlbumActivity.class, previewIntent);
		click(preview, R.id.title_right_ll);
		assertTrue(album.isFinishing() && preview.isFinishing());
		// Delivered by hand under the album request's intent, as the forwarded result would
		// arrive.
		shadowOf(publish).receiveResult(albumIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// The picture reaches the container asynchronously, so the test waits until it holds one
		// file.
		waitFor(() -> ((cn.welsavik.control.view.ImageViewContainer) publish.findViewById(R.id.image_container_rl))
				.getFiles().size() == 1);

		click(publish, R.id.title_right_ll);
		waitFor(publish::isFinishing);
		returnResult(posts, publish);

		ListView first = postList(posts, 0);
		// Both the count and the title are checked, so an unrelated refresh does not pass.
		waitFor(() -> items(first).getCount() == before + 1 && rows(first).contains("楼下新开了面包店"));
		tapRow(first, 0);
		SocietyCardDetailActivity detail = start(SocietyCardDetailActivity.class,
				shadowOf(posts).getNextStartedActivityForResult().intent);
		waitFor(() -> text(detail.getWindow().getDecorView()).contains("楼下新开了面包店"));
		// the spinner is for a reply being sent, not for the opening
		assertEquals(View.GONE, detail.findViewById(R.id.activity_society_card_detail_progress).getVisibility());
		// grandFatherSdMain holds the post the detail screen shows.
		SocietyCard shown = (SocietyCard) field(detail, "grandFatherSdMain");
		// the picture came along: the post's content ends with the uploaded image
		SocietyCard.ContentContainer image = shown.getContainerList().get(shown.getContainerList().size() - 1);
		assertEquals("image", image.type);
		// A positive width and a path under /files/ show that the picture was uploaded and its
		// size recorded.
		assertTrue(image.width > 0 && image.value.contains("/files/"));

		// a reply through the reply box, then a praise
		click(detail, R.id.adapter_neighbor_exchange_card_reply_num_ll);
		// The reply box is a popup held in the screen's viewPop field.
		View box = (View) field(detail, "viewPop");
		((TextView) box.findViewById(R.id.et_sendmessage)).setText("明天去尝尝");
		click(box, R.id.btn_send);
		waitFor(() -> toasted("回复成功"));
		click(detail, R.id.adapter_neighbor_exchange_card_zan_num_ll);
		waitFor(() -> toasted("点赞成功"));
		// back on the list, the post's counts
		click(detail, R.id.title_left_ll);
		returnResult(posts, detail);
		// The list row's answer count is updated from the detail screen's result. The praise is
		// checked on the server below.
		assertEquals(1, (int) ((SocietyCard) items(first).getItem(0)).getCardAnswerCount());

		SocietyCard asked = new SocietyCard();
		// grandFatherSd's id identifies the post to query on the server.
		asked.setId(((SocietyCard) field(detail, "grandFatherSd")).getId());
		SocietyCard onServer = new SocietyCardQueryServiceImpl(context).queryCardDetail(asked, cn.welsavik.common.CommonConstant.MEMBER_INFO);
		assertEquals(1, (int) onServer.getCardGoodCount());
		assertEquals(1, (int) onServer.getCardAnswerCount());
	}

	@Test
	public void postTabsSwitchBeforeTheTypesLoad() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the post types never load. Tapping the second tab must still show the
		// no-internet view.
		shadowOf(cm).setActiveNetworkInfo(null);
		SocietyNeighborExchangeNewActivity posts = start(SocietyNeighborExchangeNewActivity.class,
				new Intent(context, SocietyNeighborExchangeNewActivity.class));
		((ViewGroup) field(posts, "mIndicator")).getChildAt(1).performClick();
		// Runs the work the tab click posted before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, posts.findViewById(R.id.load_no_internet_rl).getVisibility());
	}

	@Test
	public void aPostsTwoPicturesAreBothShown() {
		// a post's content as the server sends it for two pictures: its text, then one block per picture
		List<SocietyCard.ContentContainer> content = new java.util.ArrayList<SocietyCard.ContentContainer>();
		// Values starting with files/ become image blocks, so this builds one text block followed
		// by two 400-by-300 image blocks.
		for (String value : new String[] { "早上七点开门。", "files/p1.png", "files/p2.png" }) {
			SocietyCard.ContentContainer block = new SocietyCard.ContentContainer();
			block.type = value.startsWith("files/") ? "image" : "text";
			block.value = value;
			block.width = 400;
			block.height = 300;
			content.add(block);
		}
		CustomTextView shown = new CustomTextView(context, (android.util.AttributeSet) null);
		shown.setWidth(720);
		shown.setText(content);
		// Each picture must become its own ExactlyImageView somewhere in the view tree.
		assertEquals(2, pictures(shown));
	}

	private static int pictures(View view) {
		// Counts the view itself, then recurses into its children. The loop condition ends at once
		// for a view that is not a ViewGroup.
		int n = view instanceof ExactlyImageView ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += pictures(((ViewGroup) view).getChildAt(i));
		}
		return n;
	}

	@Test
	public void aSearchedWordIsListedInTheHistoryWhenSearchIsOpenedAgain() {
		SocietyNeighborExchangeNewActivity posts = start(SocietyNeighborExchangeNewActivity.class,
				new Intent(context, SocietyNeighborExchangeNewActivity.class));
		SocietyCardSeachActivity search = openSearch(posts);
		// no history yet: the list's empty view says so, and no spinner turns before a search
		assertEquals("暂无搜索历史", text(search, R.id.society_card_seach_no_history_tv));
		assertEquals(View.GONE, search.findViewById(R.id.society_card_seach_no_history_progress).getVisibility());
		type(search, R.id.society_card_seach_ev, "面包");
		click(search, R.id.society_card_seach_ll);
		// Reads the saved history, page 0, straight through the history service until the search
		// has stored the word.
		waitFor(() -> !new SocietyCardHistoryServiceImpl().readSearchSocietyCard(context, 0).isEmpty());

		// A freshly opened search screen reads the stored history when it starts.
		ListView history = refreshable(openSearch(posts), R.id.society_card_seach_history);
		waitFor(() -> history.getAdapter() != null && rows(history).contains("面包"));
		// the history's own footer, below the list's load-more one
		ListAdapter all = history.getAdapter();
		// The last adapter position is the history's own footer, which comes after the list's
		// load-more footer.
		assertEquals("清空历史记录\n", text(all.getView(all.getCount() - 1, null, history)));
	}

	/** The search screen, as the posts' title menu opens it. */
	private static SocietyCardSeachActivity openSearch(SocietyNeighborExchangeNewActivity posts) {
		click(posts, R.id.title_right_ll);
		click((View) field(posts, "popupView"), R.id.dialog_post_list_search_ll);
		return start(SocietyCardSeachActivity.class, next(posts, SocietyCardSeachActivity.class));
	}

	/** The property phones' list, in the header row the notices list gets once they are loaded. */
	private static ListView phoneList(ListView notices) {
		// A list adapter puts headers first, so positions 0 up to getHeaderViewsCount() minus 1
		// visit only headers. A null adapter means nothing has loaded yet.
		for (int n = 0; notices.getAdapter() != null && n < notices.getHeaderViewsCount(); n++) {
			// For a header position, getView returns the header view itself, so findViewById
			// searches inside that header.
			View phones = notices.getAdapter().getView(n, null, notices).findViewById(R.id.phone_list_view);
			if (phones != null) {
				return (ListView) phones;
			}
		}
		return null;
	}

	private int viewCountOfNewest() {
		// Asks for one notice on page 1, which the test treats as the newest one.
		List<?> page = new SocietyAnnouncementServiceImpl().querySocietyAnnouncement(context, 1, 1).getList();
		return ((Announcement) page.get(0)).getViewCount();
	}

	/** The list that tab n of the neighbour posts shows, once its fragment is made. */
	static ListView postList(SocietyNeighborExchangeNewActivity posts, int n) {
		for (Fragment fragment : fragments(posts)) {
			// The tag's :n suffix marks tab n. Fragments whose view is not made yet are skipped,
			// so the caller gets null and keeps waiting.
			if (fragment != null && fragment.getTag() != null && fragment.getTag().endsWith(":" + n) && fragment.getView() != null) {
				// The pull-to-refresh wrapper holds the ListView that carries the rows.
				return ((PullToRefreshListView) fragment.getView().findViewById(R.id.member_message_listView)).getRefreshableView();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<Fragment> fragments(android.support.v4.app.FragmentActivity screen) {
		try {
			// mActive is the support fragment manager's internal list of active fragments. It can
			// hold null slots, hence the null check in postList.
			return (List<Fragment>) field(screen.getSupportFragmentManager(), "mActive");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ListView refreshable(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** A list's own adapter, without its header and footer rows. */
	static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Header and footer rows come from a HeaderViewListAdapter. Unwrapping it leaves only the
		// data rows, so counts and getItem positions match the items.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
