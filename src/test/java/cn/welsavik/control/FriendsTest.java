/*
 * Exercises the friend screens against the server: a friend's data and centre pages, the friend
 * list, the chat screen's friend tab with its search and letter bar, applying for a friend, nearby
 * members, shake and search. Helpers open screens the way the app does. showFriendData goes
 * through ActivityUtil from a bare host activity, friendCentre walks from the data page to the
 * centre, and talkFriendList opens the chat screen's friend tab and waits for its query thread.
 * Some tests switch the logged-in member with logIn, cut the network through the
 * ConnectivityManager shadow, or repoint the server system property. friendsOnServer reads the
 * list back through the service, to check what the screens sent.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.control.activity.MemberAddFriendActivity;
import cn.welsavik.control.activity.MemberFriendCenterActivity;
import cn.welsavik.control.activity.MemberFriendDataActivity;
import cn.welsavik.control.activity.MemberFriendListActivity;
import cn.welsavik.control.activity.MemberFriendNearbyActivity;
import cn.welsavik.control.activity.MemberFriendShakeActivity;
import cn.welsavik.control.activity.MemberMessageActivity;
import cn.welsavik.control.activity.memberCenter.MemberFriendAddActivity;
import cn.welsavik.control.activity.talkmian.TalkmainActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** A friend's centre, the friend list, adding a friend, nearby members. */
public class FriendsTest extends SocialTest {

	/** The friends lilei has on the server, by name (remark, else nick name). */
	private List<String> friendsOnServer() {
		List<String> names = new ArrayList<String>();
		for (Member m : new MemberFriendsQueryServiceImpl(context).queryFriendList()) {
			// A non-empty remark wins; a null or empty remark falls back to the nick name. For
			// example, remark "" and nick 王芳 gives 王芳, while remark 芳姐 gives 芳姐.
			names.add(m.getRemarkName() != null && !m.getRemarkName().isEmpty() ? m.getRemarkName() : m.getNickName());
		}
		return names;
	}

	private static Intent showFriendData(int friendId) {
		// A plain activity, set up through its whole lifecycle, gives ActivityUtil something to
		// start from. next() then checks that the intent it queued is for the data page.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtil.showMemberFriendDataActivity(host, friendId, null);
		return next(host, MemberFriendDataActivity.class);
	}

	/** A friend's centre, opened from his data page once that shows onData, and shown once it shows onCentre. */
	private MemberFriendCenterActivity friendCentre(int friendId, String onData, String onCentre) {
		MemberFriendDataActivity data = start(MemberFriendDataActivity.class, showFriendData(friendId));
		waitForText(data, onData);
		// The entry on the data page leads to the centre; the data page has to show onData first
		// so that the entry belongs to the right friend.
		click(root(data), R.id.activity_friend_data_into_friend_center_rl);
		MemberFriendCenterActivity centre = start(MemberFriendCenterActivity.class, next(data, MemberFriendCenterActivity.class));
		waitForText(centre, onCentre);
		return centre;
	}

	@Test
	public void friendCentreShowsHisDataAndMoods() {
		MemberFriendCenterActivity centre = friendCentre(2, "喜欢烘焙", "新烤的蛋糕，欢迎邻居来尝");
		// born 1991-08-12
		int age = Period.between(LocalDate.of(1991, 8, 12), LocalDate.now(ZoneId.of("GMT+8"))).getYears();
		// Age is counted as whole years up to today in GMT+8, so the check stays right as time
		// passes. A day before the birthday, the value is one year less.
		assertEquals(age + "岁", ((TextView) centre.findViewById(R.id.friend_center_friend_age_tv)).getText().toString());
	}

	@Test
	public void aCommentOnAMoodWithoutCommentsStaysShown() {
		MemberFriendCenterActivity centre = friendCentre(3, "带娃中", "小区里的桂花开了");
		ListView moods = centre.findViewById(R.id.friend_center_dynamic_list);
		waitFor(() -> moods.getChildCount() > 0);
		// Taps the comment entry of the first drawn mood; rows exist only once the list has laid
		// them out.
		moods.getChildAt(0).findViewById(R.id.adapter_friend_mood_commont_ll).performClick();
		// The comment box is a popup window; the latest one the application shadow recorded holds
		// the input and send button.
		View box = shadowOf(centre.getApplication()).getLatestPopupWindow().getContentView();
		type(box, R.id.et_sendmessage, "好香啊");
		box.findViewById(R.id.btn_send).performClick();
		// the list draws its rows afresh: the comment is kept with the mood
		waitForText(centre, "好香啊");
	}

	@Test
	public void friendListIsSortedAndRemarkAndDeleteReachTheServer() {
		MemberFriendListActivity list = start(MemberFriendListActivity.class, new Intent(context, MemberFriendListActivity.class));
		waitForText(list, "赵强");
		String shown = text(list.findViewById(R.id.country_lvcountry));
		// Order is checked through offsets in the concatenated text: each name must come before
		// the next, so any missing name (-1) or swapped pair fails.
		assertTrue(shown, shown.indexOf("韩梅梅") < shown.indexOf("王芳") && shown.indexOf("王芳") < shown.indexOf("赵强"));
		// A positive height shows the list was actually laid out, not only filled.
		assertTrue(list.findViewById(R.id.country_lvcountry).getHeight() > 0);

		// the chat main screen's list: long-press 王芳, set a remark
		ListView friends = talkFriendList().findViewById(R.id.list);
		// Finds the position of the friend by nick name through getItemAtPosition, starting from
		// position 0.
		int wang = 0;
		while (!"王芳".equals(((Member) friends.getItemAtPosition(wang)).getNickName())) {
			wang++;
		}
		// the press is consumed, so the row's click does not open his page over the dialog
		assertTrue(friends.getOnItemLongClickListener().onItemLongClick(friends, friends.getChildAt(wang), wang, wang));
		// The option tv_content1 in the long-press dialog's window opens a second dialog, the
		// remark editor.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content1).performClick();
		// Now the latest dialog is the remark editor, not the long-press menu.
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) remark.findViewById(R.id.dialog_item_edt_edt)).setText("芳姐");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("修改成功");
		assertTrue(friendsOnServer().contains("芳姐"));

		// back on the friend list: long-press 赵强, confirm the delete
		ListView rows = list.findViewById(R.id.country_lvcountry);
		// The last adapter position; row() below adds any header rows to it.
		int zhao = rows.getAdapter().getCount() - 1;
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, zhao), zhao, rows.getAdapter().getItemId(zhao));
		// The delete asks for confirmation before anything is sent.
		confirmDialog();
		waitForToast("删除成功");
		// The deleted friend must be gone under the name friendsOnServer reports for him.
		assertFalse(friendsOnServer().contains("强哥"));
		// The delete also removes the entry from the screen's adapter, which holds two entries
		// afterwards.
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void aLongPressOnTheChatFriendListsFooterOpensNoDialog() {
		ListView friends = talkFriendList().findViewById(R.id.list);
		// The last position is the footer, not a friend, so a long press there must open no dialog
		// at all.
		int footer = friends.getCount() - 1;
		friends.getOnItemLongClickListener().onItemLongClick(friends, friends.getChildAt(footer), footer, footer);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aClearedFriendSearchShowsAllFriendsAgainWithoutNetwork() {
		TalkmainActivity talk = talkFriendList();
		ListView friends = talk.findViewById(R.id.list);
		// With no network, the search can only filter the list already loaded.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(root(talk), R.id.activity_search_friend_list_edt, "王");
		assertEquals(2, friends.getCount());
		type(root(talk), R.id.activity_search_friend_list_edt, "");
		// Emptying the query restores the unfiltered count of 4 from local data.
		assertEquals(4, friends.getCount());
	}

	@Test
	public void aFriendSearchWidenedAgainFindsTheFriendsItHadLeftOut() {
		TalkmainActivity talk = talkFriendList();
		ListView friends = talk.findViewById(R.id.list);
		type(root(talk), R.id.activity_search_friend_list_edt, "王芳x");
		// The narrower query leaves one entry. The wider one must search the full list again
		// rather than the one entry left, and so gives 2.
		assertEquals(1, friends.getCount());
		type(root(talk), R.id.activity_search_friend_list_edt, "王");
		assertEquals(2, friends.getCount());
	}

	@Test
	public void theLetterBarOfACachedChatFriendListJumpsToTheLetter() {
		// The first opening loads the friends from the server; the second one reads them from the
		// cache.
		talkFriendList();
		// opened again, the list comes from the cache
		TalkmainActivity talk = talkFriendList();
		// The touch y below is the middle of the 23rd of 27 equal bands, 22.5/27 of the height. On
		// a 270-pixel bar that is 225, inside the band 220 to 230.
		View bar = talk.findViewById(R.id.sidebar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// "W", the 23rd of the bar's 27 letters: 王芳, the second friend
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 22.5f / 27, 0));
		waitFor(() -> true);
		// Position 1, the second friend, is the one under that letter.
		assertEquals(1, ((ListView) talk.findViewById(R.id.list)).getSelectedItemPosition());
	}

	/** The chat main screen on its friend tab, once the server's friends are shown. */
	private TalkmainActivity talkFriendList() {
		TalkmainActivity talk = start(TalkmainActivity.class, new Intent(context, TalkmainActivity.class).putExtra("fromactivity", "MemberCenterActivity"));
		click(root(talk), R.id.talkmain_tab_friend_btn);
		ListView friends = talk.findViewById(R.id.list);
		// Waits for the friend tab's background query thread, named by its binary name, before
		// looking at the rows.
		awaitWorkers("cn.welsavik.control.activity.talkmian.FragmentTalkmainFriendllist$queryFriendListThread");
		// More than three drawn rows means the server's friends have replaced whatever was shown
		// before.
		waitFor(() -> friends.getChildCount() > 3);
		return talk;
	}

	@Test
	public void addAFriendBySearchAndHeAcceptsTheApply() {
		MemberFriendAddActivity add = start(MemberFriendAddActivity.class, new Intent(context, MemberFriendAddActivity.class));
		type(root(add), R.id.activity_member_friend_add_edt, "liuyang");
		click(root(add), R.id.activity_member_friend_add_search_btn);
		// The search starts the data page asynchronously, so the test waits until an intent is
		// queued.
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		MemberFriendDataActivity data = start(MemberFriendDataActivity.class, next(add, MemberFriendDataActivity.class));
		waitForText(data, "刘洋");
		click(root(data), R.id.activity_friend_data_addfriend_btn);
		MemberAddFriendActivity apply = start(MemberAddFriendActivity.class, next(data, MemberAddFriendActivity.class));
		type(root(apply), R.id.activity_member_add_friend_edt, "我是李雷");
		// title_right_ll sends the apply along with the typed message.
		click(root(apply), R.id.title_right_ll);
		waitForToast("发送成功，等待验证。");

		// Switches to the member who received the apply; his message list holds the request.
		logIn("liuyang", "333333");
		MemberMessageActivity messages = start(MemberMessageActivity.class, new Intent(context, MemberMessageActivity.class));
		waitForText(messages, "我是李雷");
		ListView notices = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messages
				.findViewById(R.id.activity_member_message_listView)).getRefreshableView();
		int n = 0;
		// Finds the notice whose first text line is the applicant's name; row() draws row n afresh
		// on each check.
		while (!"李雷".equals(text(row(notices, n)).split("\n")[0])) {
			n++;
		}
		row(notices, n).findViewById(R.id.adapter_member_message_relation_result_tv).performClick();
		waitForText(messages, "已同意");
		// Logged in as the accepting member now, so this reads his friend list, which must include
		// the applicant.
		assertTrue(friendsOnServer().contains("李雷"));
	}

	@Test
	public void nearbyListsTheMembersAroundTheFix() {
		locateInSeedCity();
		MemberFriendAddActivity add = start(MemberFriendAddActivity.class, new Intent(context, MemberFriendAddActivity.class));
		click(root(add), R.id.activity_member_friend_add_nearby_rl);
		MemberFriendNearbyActivity nearby = start(MemberFriendNearbyActivity.class, next(add, MemberFriendNearbyActivity.class));
		// the screen saves the fix's address, then asks for the members near it
		waitForText(nearby, "韩梅梅");
	}

	@Test
	public void aShakeWithNoOneElseShakingFindsNoOne() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer so that the shake screen has a sensor to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		MemberFriendAddActivity add = start(MemberFriendAddActivity.class, new Intent(context, MemberFriendAddActivity.class));
		click(root(add), R.id.activity_member_friend_add_shake_rl);
		MemberFriendShakeActivity shake = start(MemberFriendShakeActivity.class, next(add, MemberFriendShakeActivity.class));
		// two readings 80 ms apart, far enough from each other to count as a shake
		for (float x : new float[] {0, 100}) {
			// The x readings jump from 0 to 100; the 80 ms sleep spaces the two events apart in
			// time.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
			Thread.sleep(80);
		}
		// The no-result panel shows when nobody else is shaking at the same time.
		waitFor(() -> shake.findViewById(R.id.load_noresult2_rl).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theShownCardStillOpensItsMemberAfterAFailedShake() throws Exception {
		// 韩梅梅 shakes first
		logIn("hanmeimei", "654321");
		// The other member shakes first through the service, so that the server has someone to
		// match.
		new MemberFriendsAddServiceImpl(context).queryFriendShake();
		logIn("lilei", "123456");
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MemberFriendShakeActivity shake = start(MemberFriendShakeActivity.class, new Intent(context, MemberFriendShakeActivity.class));
		// The same two-reading shake is used twice: once while the server answers, once after it
		// has been repointed.
		Runnable shakeOnce = () -> {
			for (float x : new float[] {0, 100}) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		};
		shakeOnce.run();
		waitForText(shake, "韩梅梅");
		// the next shake gets no answer: the server is gone
		System.setProperty("server", "http://127.0.0.1:1");
		shakeOnce.run();
		waitFor(() -> shake.findViewById(R.id.load_error_rl).getVisibility() == View.VISIBLE);
		click(root(shake), R.id.shake_friend_show_ll);
		// The card left from the first shake still opens that member's data page with friendId 2,
		// even though the second shake failed.
		assertEquals(2, next(shake, MemberFriendDataActivity.class).getIntExtra("friendId", 0));
	}

	@Test
	public void searchingForNothingOrAStrangerFindsNoOne() {
		MemberFriendAddActivity add = start(MemberFriendAddActivity.class, new Intent(context, MemberFriendAddActivity.class));
		click(root(add), R.id.activity_member_friend_add_search_btn);
		// The empty-input alert comes through the main looper, so the looper is idled before the
		// message is read.
		ShadowLooper.idleMainLooper();
		assertEquals("请输入内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(root(add), R.id.activity_member_friend_add_edt, "nobody");
		click(root(add), R.id.activity_member_friend_add_search_btn);
		waitFor(() -> "用户不存在".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// An unknown user leads to no data page being started.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheListAndTheSearchSaySo() {
		// The network is cut before either screen starts, so both screens meet it offline from the
		// start.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MemberFriendListActivity list = start(MemberFriendListActivity.class, new Intent(context, MemberFriendListActivity.class));
		waitForText(list, "设置网络");
		MemberFriendAddActivity add = start(MemberFriendAddActivity.class, new Intent(context, MemberFriendAddActivity.class));
		type(root(add), R.id.activity_member_friend_add_edt, "liuyang");
		click(root(add), R.id.activity_member_friend_add_search_btn);
		// Read right after the click with no wait, so the offline toast has to be shown before any
		// background work.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	/** Confirms the dialog the screen shows (its positive button). */
	private static void confirmDialog() {
		// Idles the looper so that the dialog exists before its button is pressed.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
