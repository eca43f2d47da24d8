/*
 * Robolectric tests for the member centre, the profile page, the account page and the shopping
 * centre, run as the member signed in by logIn(). Screens read the signed-in member from the
 * static CommonConstant.MEMBER_INFO, which tests read after a save and set to null to act as
 * logged out. editAndSave() goes from the centre to the profile page, edits one row through its
 * dialog, saves, and returns member 1 as the server then holds him. Other checks cover the QR card
 * drawing without main-thread connections, a province dialog that still reports after its screen
 * is recreated, and the centre offline.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.LoginNewActivity;
import cn.welsavik.control.activity.MemberAccountActivity;
import cn.welsavik.control.activity.MemberActivityCenterActivity;
import cn.welsavik.control.activity.MemberCenterActivity;
import cn.welsavik.control.activity.MemberDataActivity;
import cn.welsavik.control.activity.MemberOrderActivity;
import cn.welsavik.control.activity.memberCenter.MemberDimensionsCodeActivity;
import cn.welsavik.control.activity.memberCenter.MemberShoppingActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.util.dialog.ChooseCityDialogFragment;
import cn.welsavik.zan_society.R;

/** The member centre, the profile and the shopping centre. */
public class MemberCentreTest extends MemberTestBase {

	private MemberCenterActivity centre() {
		logIn();
		MemberCenterActivity centre = open(MemberCenterActivity.class);
		// The centre fills in the name after it opens, so this wait marks it as loaded.
		waitFor(() -> "李雷".equals(text(centre, R.id.member_name_tv)));
		return centre;
	}

	@Test
	public void centreShowsTheMembersDataAndNewFans() {
		MemberCenterActivity centre = centre();
		assertEquals("住在海边的程序员", text(centre, R.id.member_center_Sign_tv));
		// two members follow lilei and two have visited him in the seed: the fans and visitors dots show
		waitFor(() -> centre.findViewById(R.id.activity_member_new_center_fans_red_iv).getVisibility() == View.VISIBLE
				&& centre.findViewById(R.id.activity_member_new_center_fangke_red_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void qrCodeCardIsDrawnOffTheMainThread() {
		MemberCenterActivity centre = centre();
		// Collects the URIs of the connections made on the main thread while the block runs.
		List<URI> onMain = connectionsOnMainThread(() -> {
			click(centre, R.id.member_center_user_qrcode_rl);
			MemberDimensionsCodeActivity code = follow(centre, MemberDimensionsCodeActivity.class);
			// he has no code from the server: the card is drawn with his photo
			waitFor(() -> ((ImageView) code.findViewById(R.id.member_dimensions_info_iv)).getDrawable() != null);
		});
		// An empty list prints as "[]": no connection was made on the main thread.
		assertEquals("[]", onMain.toString());
	}

	@Test
	public void theProvinceDialogStillReportsAChoiceAfterItsScreenIsRecreated() {
		logIn();
		ActivityController<MemberDataActivity> screen = Robolectric
				.buildActivity(MemberDataActivity.class, new Intent(context, MemberDataActivity.class)).setup();
		// The dialog is filled from the stored provinces, cities and districts.
		ChooseCityDialogFragment.show(screen.get(), "请选择", new MemberAddressQueryServiceImpl(context).queryPCB());
		// Recreating destroys the screen and builds a new one; the dialog fragment is restored
		// into the new screen's fragment manager.
		MemberDataActivity data = screen.recreate().get();
		DialogFragment choose = (DialogFragment) data.getSupportFragmentManager().findFragmentByTag("choose_city_dialog");
		((AlertDialog) choose.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The choice lands in the recreated screen's field, so the dialog reports to the new
		// screen and not to the destroyed one.
		waitFor(() -> "广东省 深圳市 南山区".equals(text(data, R.id.member_address_tag_tv)));
	}

	/**
	 * On his profile page, opened from the centre once it shows his nickname: types value into the row's dialog,
	 * checks that shownId shows it, saves, and answers his data as the server now holds it.
	 */
	private Member editAndSave(int rowId, String value, int shownId) {
		MemberCenterActivity centre = centre();
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing(); // settled, as the log-in leaves him
		click(centre, R.id.member_center_editing_bt);
		MemberDataActivity data = follow(centre, MemberDataActivity.class);
		waitFor(() -> "李雷".equals(text(data, R.id.member_nickname_tv)));
		click(data, rowId);
		MemberDialogs.typeAndConfirm(data, value);
		// The dialog's value shows on the page before it is saved.
		assertEquals(value, text(data, shownId));
		click(data, R.id.title_right_ll);
		waitFor(() -> toasted("保存成功"));
		Member where = new Member();
		where.setMemId(1);
		// Reads member 1 back through the query service, so the result shows what was stored, not
		// what the screen shows.
		return new MemberQueryServiceImpl(context).queryMemberData(where);
	}

	@Test
	public void editedNicknameIsStoredOnTheServer() {
		Member onServer = editAndSave(R.id.member_nickname_rl, "雷雷", R.id.member_nickname_tv);
		// his profile was completed before: no points again
		assertFalse(toasted("完善资料成功,增加5积分"));
		assertEquals("雷雷", onServer.getNickName());
		// The static session copy is updated as well as the server's.
		assertEquals("雷雷", CommonConstant.MEMBER_INFO.getNickName());
	}

	@Test
	public void editedPhoneIsStoredOnTheServer() {
		assertEquals("13800000009", editAndSave(R.id.member_mobile_rl, "13800000009", R.id.member_mobile_tv2).getPhone());
	}

	@Test
	public void accountPageShowsTheCompletedProfile() {
		logIn();
		MemberActivityCenterActivity activities = open(MemberActivityCenterActivity.class);
		click(activities, R.id.member_activity_center_accout_number);
		MemberAccountActivity account = follow(activities, MemberAccountActivity.class);
		assertEquals("已完善", text(account, R.id.member_account_perfect_info_state));
	}

	@Test
	public void shoppingCentreOpensTheMembersOrders() {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_friend_shop_car_rl);
		MemberShoppingActivity shopping = follow(centre, MemberShoppingActivity.class);
		assertEquals("李雷", text(shopping, R.id.member_shopping_name_tv));

		click(shopping, R.id.member_shopping_weizhifu);
		MemberOrderActivity unpaid = follow(shopping, MemberOrderActivity.class);
		assertEquals("未支付订单", text(unpaid, R.id.title_tv));
		// The shopping screen is still there after the first order screen opened, so its other
		// entry can be clicked too.
		click(shopping, R.id.member_shopping_all_order);
		MemberOrderActivity all = follow(shopping, MemberOrderActivity.class);
		assertEquals("全部订单", text(all, R.id.title_tv));
	}

	@Test
	public void savingAnUnchangedProfileOrBeingLoggedOutOrOffline() {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_center_editing_bt);
		MemberDataActivity data = follow(centre, MemberDataActivity.class);
		waitFor(() -> "李雷".equals(text(data, R.id.member_nickname_tv)));
		click(data, R.id.title_right_ll);
		// Saving with nothing changed is answered at once, with no wait.
		assertEquals("您没有修改信息哦", toast());

		// offline: the centre shows the member it cached last time
		offline();
		MemberCenterActivity cached = open(MemberCenterActivity.class);
		// Offline, the name comes from the cached member.
		assertEquals("李雷", text(cached, R.id.member_name_tv));

		// logged out: the centre asks to log in and its entries lead to the log-in screen
		CommonConstant.MEMBER_INFO = null;
		MemberCenterActivity loggedOut = open(MemberCenterActivity.class);
		assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.member_center_no_login_hint_rl).getVisibility());
		click(loggedOut, R.id.member_attention_info_rl);
		// startedBy() gives the intent the logged-out centre started; its target must be the
		// log-in screen.
		assertTrue(startedBy(loggedOut).getComponent().getClassName().equals(LoginNewActivity.class.getName()));
	}
}
