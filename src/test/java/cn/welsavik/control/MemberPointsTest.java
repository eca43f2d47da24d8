/*
 * Drives the member's points screens against the test server. The activity centre shows the
 * balance, and the sign page records a daily sign-in that raises the balance and appears first in
 * the points record. The sign page also lets a reached sign prize be claimed, and a member without
 * a housing is refused. Each screen is reached by clicking on the screen before and then following
 * the intent that screen started, so every click must come before its matching follow.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberActivityCenterActivity;
import cn.welsavik.control.activity.MemberCenterActivity;
import cn.welsavik.control.activity.MemberMakeScoreActivity;
import cn.welsavik.control.activity.MemberPrizeActivity;
import cn.welsavik.control.activity.MemberScoreRecordListActivity;
import cn.welsavik.control.activity.memberCenter.MemberSignActivity;
import cn.welsavik.control.activity.memberCenter.MemberSignPrizeListActivity;
import cn.welsavik.zan_society.R;

/** Points, the daily sign-in and prizes. */
public class MemberPointsTest extends MemberTestBase {

	/** Logged in and settled in the seed's housing, as the log-in screen leaves the member; opened from the centre. */
	private MemberActivityCenterActivity activityCentre() {
		logIn();
		// The housing is copied from the logged-in member before the centre opens, so the screens
		// it leads to see one. signingInNeedsAHousing sets null at this point instead, to get the
		// refusal.
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		MemberCenterActivity centre = open(MemberCenterActivity.class);
		click(centre, R.id.member_datum_show_prize_rl);
		return follow(centre, MemberActivityCenterActivity.class);
	}

	/**
	 * The pull-to-refresh wrapper is a view of its own. The rows live in the ListView it wraps,
	 * and that inner list is what column and getChildAt need.
	 */
	private static ListView pullList(View screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	@Test
	public void signingInTodayShowsOnTheSignPageAndInThePoints() {
		MemberActivityCenterActivity centre = activityCentre();
		// The seeded balance is 300 points before anything is done; the sign-in checks below count
		// from this number.
		assertEquals("300", text(centre, R.id.member_activity_center_accout_number));
		// its rows (积分记录, 赚积分, 积分抽奖, 积分说明, 我的奖品) are laid out with a size, so they can be tapped
		ShadowLooper.idleMainLooper();
		for (int row : new int[] { R.id.member_activity_center_score_record, R.id.member_activity_center_make_score_ll,
				R.id.member_activity_center_score_lottery_ll, R.id.member_activity_center_score_explain_ll,
				R.id.member_activity_center_myprize_score_ll }) {
			assertTrue(centre.findViewById(row).getHeight() > 0);
		}
		click(centre, R.id.title_right_ll);
		MemberSignActivity sign = follow(centre, MemberSignActivity.class);
		// Both the unsigned button label and the three days already signed must have loaded before
		// the click, so the click acts on the loaded state of the page.
		waitFor(() -> "签到".equals(text(sign, R.id.member_sign_btn))
				&& "本月累计签到3天".equals(text(sign, R.id.member_sign_activity_total_days)));

		click(sign, R.id.member_sign_btn);
		waitFor(() -> "已签到".equals(text(sign, R.id.member_sign_btn)));
		assertEquals("签到成功！", toast());
		assertEquals("本月累计签到4天", text(sign, R.id.member_sign_activity_total_days));
		// Worked numbers: one sign-in takes the month's days from 3 to 4 and the balance from 300
		// to 305, which matches the +5 row checked below.
		assertEquals(Integer.valueOf(305), CommonConstant.MEMBER_INFO.getBalance());

		// the points record shows today's sign-in first
		click(centre, R.id.member_activity_center_score_record);
		MemberScoreRecordListActivity records = follow(centre, MemberScoreRecordListActivity.class);
		ListView list = pullList(records.getWindow().getDecorView(), R.id.member_score_record_listview);
		// The record loads asynchronously, so the test waits for the row count: four rows are
		// expected, with today's sign-in at index 0.
		waitFor(() -> column(list, R.id.adapter_memebre_score_record_content).size() == 4);
		assertEquals("每日签到 +5", column(list, R.id.adapter_memebre_score_record_content).get(0));
	}

	@Test
	public void signPrizeIsClaimedAndPrizesAreListed() {
		MemberActivityCenterActivity centre = activityCentre();
		click(centre, R.id.member_activity_center_myprize_score_ll);
		MemberPrizeActivity prizes = follow(centre, MemberPrizeActivity.class);
		ListView list = pullList(prizes.getWindow().getDecorView(), R.id.member_prize_list_view);
		// The seed gives this member exactly one prize.
		waitFor(() -> column(list, R.id.memebr_prize_name).size() == 1);
		assertEquals("矿泉水一箱", column(list, R.id.memebr_prize_name).get(0));

		// three days signed this month: the three-day prize can be claimed on the sign page
		click(centre, R.id.title_right_ll);
		MemberSignActivity sign = follow(centre, MemberSignActivity.class);
		waitFor(() -> "本月累计签到3天".equals(text(sign, R.id.member_sign_activity_total_days)));
		// Running the looper 100 ms ahead lets delayed posts on the sign page run, so the prize
		// list is laid out and has child rows before getChildAt(0) and top are used.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView signPrizes = (ListView) sign.findViewById(R.id.member_sign_activity_listview);
		// the prize list lies below the sign activity's name, days and time
		assertTrue(top(signPrizes) >= top(sign.findViewById(R.id.member_sign_activity_time))
				+ sign.findViewById(R.id.member_sign_activity_time).getHeight());
		// getChildAt(0) is the first laid-out row, not an adapter view, so clicking its button
		// changes the label the user would see.
		Button accept = (Button) signPrizes.getChildAt(0).findViewById(R.id.member_activity_prize_accept);
		assertEquals("领取", accept.getText().toString());
		accept.performClick();
		// toasted checks every toast shown so far, so a later toast cannot hide the success one.
		waitFor(() -> toasted("领取奖品成功！"));
		assertEquals("已领取,查看", accept.getText().toString());

		// The sign page's title button opens the list of claimed sign prizes, which must then hold
		// the one prize just taken.
		click(sign, R.id.title_right_ll);
		MemberSignPrizeListActivity taken = follow(sign, MemberSignPrizeListActivity.class);
		ListView takenList = pullList(taken.getWindow().getDecorView(), R.id.member_sign_prize_list_view);
		waitFor(() -> column(takenList, R.id.member_sign_prize_list_name).size() == 1);
		assertEquals("抽纸一提", column(takenList, R.id.member_sign_prize_list_name).get(0));
	}

	@Test
	public void signingInNeedsAHousing() {
		logIn();
		CommonConstant.HOUSING_INFO = null;
		MemberMakeScoreActivity make = open(MemberMakeScoreActivity.class);
		// his completed profile shows in its row, in words
		View done = make.findViewById(R.id.make_score_already_perfect_ll);
		assertTrue(done.isShown() && done.getParent() == make.findViewById(R.id.make_score_perfect_info_rl));
		assertEquals("资料已完善", ((TextView) ((ViewGroup) done).getChildAt(0)).getText().toString());
		click(make, R.id.make_score_sign_rl);
		waitFor(() -> "您还没有入住小区，不能签到！".equals(toast()));
		// With no housing the sign row is refused with a toast, and the balance stays at the
		// seeded 300, so nothing was credited.
		assertTrue(CommonConstant.MEMBER_INFO.getBalance() == 300);
	}
}
