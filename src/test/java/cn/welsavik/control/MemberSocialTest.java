/*
 * Exercises the member centre's social pages against seeded data: the members followed, fans and
 * visitors, collected businesses and the form for recommending a business. Each test reaches a
 * page as a member would and waits for its list to fill. It acts through the rows' own click,
 * long-click and button listeners and a confirmation dialog, then checks the shown list. Where
 * something is removed, it also checks what the attention or collection service reads back. Rows
 * are located by their text rather than by a fixed position.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.welsavik.control.activity.MemberAttentionActivity;
import cn.welsavik.control.activity.MemberAttentionMovingActivity;
import cn.welsavik.control.activity.MemberCenterActivity;
import cn.welsavik.control.activity.MemberFansActivity;
import cn.welsavik.control.activity.MemberFindBussinessActivity;
import cn.welsavik.control.activity.MemberVisitorActivity;
import cn.welsavik.control.activity.SocietyLowBussinessInfoActivity;
import cn.welsavik.control.activity.memberCenter.MemberCommonUsedActivity;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.impl.MemberAttentionQueryServiceImpl;
import cn.welsavik.service.impl.MemberCollectQueryServiceImpl;
import cn.welsavik.zan_society.R;

/** Attention, fans and visitors; collections and recommending a business. */
public class MemberSocialTest extends MemberTestBase {

	/**
	 * Waits for the member name, so the centre's entries are clicked on a loaded profile.
	 */
	private MemberCenterActivity centre() {
		logIn();
		MemberCenterActivity centre = open(MemberCenterActivity.class);
		waitFor(() -> "李雷".equals(text(centre, R.id.member_name_tv)));
		return centre;
	}

	@Test
	public void attentionIsCancelledAndFansAndVisitorsAreListed() {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_attention_info_rl);
		MemberAttentionActivity attention = follow(centre, MemberAttentionActivity.class);
		ListView list = (ListView) attention.findViewById(R.id.attention_listview);
		// The wait holds until the followed member appears; the non-zero height then shows the
		// list was laid out, not just filled.
		waitFor(() -> column(list, R.id.title).contains("韩梅梅"));
		assertTrue(list.getHeight() > 0);

		// the moving of those he follows
		click(attention, R.id.title_right_ll);
		// Following only checks that the moving page is launched; the test carries on in the
		// attention page.
		follow(attention, MemberAttentionMovingActivity.class);

		int row = column(list, R.id.title).indexOf("韩梅梅");
		// The long-click listener is called directly with a freshly built row view, and the column
		// index is used as position and id with no header offset.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		MemberDialogs.confirm(attention);
		waitFor(() -> "取消关注成功".equals(toast()));
		// Once the only followed member is removed, the list shows no rows and the service query
		// for member 1 comes back empty.
		assertEquals(0, column(list, R.id.title).size());
		assertTrue(new MemberAttentionQueryServiceImpl().queryMemberAttention(context, 1).isEmpty());

		click(centre, R.id.member_attention_fans_rl);
		MemberFansActivity fans = follow(centre, MemberFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.activity_member_fans_list_view);
		// Two seeded fans and, below, two seeded visitors are expected, matched by name in any
		// order.
		waitFor(() -> column(fansList, R.id.title).size() == 2);
		assertTrue(column(fansList, R.id.title).containsAll(Arrays.asList("王芳", "刘洋")));
		assertTrue(fansList.getHeight() > 0);

		click(centre, R.id.member_visitor_info_rl);
		MemberVisitorActivity visitors = follow(centre, MemberVisitorActivity.class);
		ListView seeMe = ((PullToRefreshListView) visitors.findViewById(R.id.activity_who_see_me_lv)).getRefreshableView();
		waitFor(() -> column(seeMe, R.id.adapter_friend_visitor_member_name).size() == 2);
		assertTrue(column(seeMe, R.id.adapter_friend_visitor_member_name).containsAll(Arrays.asList("韩梅梅", "赵强")));
	}

	@Test
	public void unfollowingAMemberFoundBySearchDropsThatMember() {
		MemberCenterActivity centre = centre();
		// follow back the fan 王芳, so that he follows two
		click(centre, R.id.member_attention_fans_rl);
		MemberFansActivity fans = follow(centre, MemberFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(R.id.activity_member_fans_list_view);
		// Waiting on child views rather than on the column makes sure both rows are laid out. The
		// follow button is then clicked on the laid-out child at the fan's column index.
		waitFor(() -> fansList.getChildCount() == 2);
		fansList.getChildAt(column(fansList, R.id.title).indexOf("王芳")).findViewById(R.id.sortadapter_private_letter).performClick();
		waitFor(() -> toasted("关注成功！"));

		click(centre, R.id.member_attention_info_rl);
		MemberAttentionActivity attention = follow(centre, MemberAttentionActivity.class);
		ListView list = (ListView) attention.findViewById(R.id.attention_listview);
		waitFor(() -> column(list, R.id.title).containsAll(Arrays.asList("韩梅梅", "王芳")));
		// One typed character filters the list down to the followed member whose name contains it.
		// The wait ends when a single row is laid out, and that row is then at position 0.
		type(attention, R.id.attention_search_friend_edt, "王");
		waitFor(() -> list.getChildCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		MemberDialogs.confirm(attention);
		waitFor(() -> "取消关注成功".equals(toast()));
		// Clearing the filter brings back every remaining followed member, leaving only the one
		// followed before the test.
		type(attention, R.id.attention_search_friend_edt, "");
		assertEquals(Arrays.asList("韩梅梅"), column(list, R.id.title));
	}

	@Test
	public void collectedBusinessIsListedAndCancelled() {
		logIn();
		// collect 星光KTV on its page, opened as the collections list opens a business
		Intent page = new Intent(context, SocietyLowBussinessInfoActivity.class);
		page.putExtra("bussinessId", 3);
		SocietyLowBussinessInfoActivity business = Robolectric.buildActivity(SocietyLowBussinessInfoActivity.class, page).setup().get();
		// the collect prompt needs both the business and its collection state loaded
		waitFor(() -> "星光KTV".equals(text(business, R.id.society_low_bussiness_name))
				&& "收藏".equals(text(business, R.id.bussiness_operating_collect_tv)));
		click(business, R.id.society_bussiness_operating_collect);
		// Collecting asks for confirmation before the success toast.
		MemberDialogs.confirm(business);
		waitFor(() -> toasted("收藏成功！"));

		MemberCommonUsedActivity used = open(MemberCommonUsedActivity.class);
		ListView list = ((PullToRefreshListView) used.findViewById(R.id.common_business_lv)).getRefreshableView();
		// The collections list then holds the new business alongside the one collected before.
		waitFor(() -> column(list, R.id.adapter_society_bussiness_new_name).containsAll(Arrays.asList("星光KTV", "渔港餐厅")));

		int row = column(list, R.id.adapter_society_bussiness_new_name).indexOf("星光KTV") + list.getHeaderViewsCount();
		// The long click lands on the row's line view, and the removal prompt it brings up is
		// confirmed next.
		list.getAdapter().getView(row, null, list).findViewById(R.id.adapter_society_bussiness_new_list_line).performLongClick();
		MemberDialogs.confirm(used);
		// Removal is checked through the service: the wait ends when one collection remains, and
		// that one must be the business collected before.
		waitFor(() -> new MemberCollectQueryServiceImpl(context).queryJoinCollection(1, 1).getList().size() == 1);
		assertEquals("渔港餐厅", ((SocietyJoinCollection) new MemberCollectQueryServiceImpl(context).queryJoinCollection(1, 1).getList().get(0)).getSocietyJoin().getTitle());
	}

	@Test
	public void recommendingABusinessChecksItsFields() {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_datum_show_business);
		MemberFindBussinessActivity find = follow(centre, MemberFindBussinessActivity.class);
		click(find, R.id.title_right);
		// Submitting the empty form reports the missing name first.
		assertEquals("请输入您推荐的商家名称！", toast());
		type(find, R.id.find_bs_et_name, "海湾书店");
		// the type is chosen in its pop-up: a parent type on the left, one of its children on the right
		click(find, R.id.find_bs_et_type);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView children = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.business_right_listview);
		// The first entry of the right-hand list is chosen, and its name is kept to check the type
		// field, which must end with a dash and that name.
		View child = children.getAdapter().getView(0, null, children);
		String childName = String.valueOf(((TextView) child.findViewById(R.id.adapter_business_popup_tv)).getText());
		child.findViewById(R.id.adapter_business_popup_rl).performClick();
		assertTrue(text(find, R.id.find_bs_et_type).endsWith("-" + childName));
		type(find, R.id.find_bs_et_phone, "12345");
		click(find, R.id.title_right);
		// A five-digit phone is refused and the field is emptied, so the next number is typed into
		// a blank field.
		assertEquals("您输入的电话有误，请您重新输入！", toast());
		assertEquals("", text(find, R.id.find_bs_et_phone));
		type(find, R.id.find_bs_et_phone, "13600000009");
		type(find, R.id.find_bs_et_addr, "南山区海湾路5号");
		click(find, R.id.title_right);
		// With name, type, phone and address given, the check still unmet is the picture.
		assertEquals("请添加您推荐的商家图片！", toast());
	}
}
