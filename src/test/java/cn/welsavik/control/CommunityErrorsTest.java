/*
 * Runs the community screens' failure paths, starting from the logged-in, settled state
 * CommunityTest sets before each test. Each test changes one condition: a required field left
 * blank, a member id the server does not know, no active network, or the housing and member
 * globals cleared. It then checks the toast or text the screen shows, whether the screen stayed
 * open and, for blank fields, that the server got nothing.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.SocietyCarpoolPublishOwnersActivity;
import cn.welsavik.control.activity.SocietyPetInfoPublishActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.service.impl.SocietyPetServiceImpl;
import cn.welsavik.zan_society.R;

import org.junit.Test;

/** The community's error paths: fields left empty, a refusing server, no network, no log-in or housing. */
public class CommunityErrorsTest extends CommunityTest {

	@Test
	public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
		Intent intent = new Intent(context, SocietyPetInfoPublishActivity.class);
		// The publish screen reads its "title" extra; this test and the next start it with
		// different values.
		intent.putExtra("title", "转送");
		SocietyPetInfoPublishActivity pet = start(SocietyPetInfoPublishActivity.class, intent);
		// Only the content is filled and the title is left empty, so the title check is the one
		// that must fire.
		type(pet, R.id.activity_pet_publish_content_edt, "猫粮一袋");
		click(pet, R.id.activity_pet_publish_btn);
		// Asserted without waiting: the refusal toast must appear during the click itself, before
		// any background send.
		assertTrue(toasted("请输入标题"));

		SocietyCarpoolPublishOwnersActivity carpool = start(SocietyCarpoolPublishOwnersActivity.class,
				new Intent(context, SocietyCarpoolPublishOwnersActivity.class));
		// Only the start address is filled, so the content check refuses the carpool.
		type(carpool, R.id.activity_publish_find_car_start_address_edt, "海湾花园");
		click(carpool, R.id.activity_publish_find_car_publish_btn);
		assertTrue(toasted("请输入内容"));

		assertFalse(pet.isFinishing() || carpool.isFinishing());
		// The server's pet list (page 1, an empty filter) still holds 2 rows, the count expected
		// before any publish, so neither refused form sent anything.
		assertEquals(2, (int) new SocietyPetServiceImpl().queryPetList(context, new SocietyPets(), 1).getAllRow());
	}

	@Test
	public void refusedPublishIsReportedAndScreenStays() {
		// a member the server does not know
		CommonConstant.MEMBER_INFO.setMemId(99);
		Intent intent = new Intent(context, SocietyPetInfoPublishActivity.class);
		intent.putExtra("title", "约会");
		SocietyPetInfoPublishActivity pet = start(SocietyPetInfoPublishActivity.class, intent);
		type(pet, R.id.activity_pet_publish_title_edt, "柯基找玩伴");
		type(pet, R.id.activity_pet_publish_content_edt, "周末公园见");
		click(pet, R.id.activity_pet_publish_btn);
		waitFor(() -> toasted("发布失败"));
		// A refused publish leaves the screen open, so the typed title and content remain.
		assertFalse(pet.isFinishing());
	}

	@Test
	public void withoutNetworkTheListSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the screen starts, so its very first load finds no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SocietyAnnouncementListActivity list = start(SocietyAnnouncementListActivity.class,
				new Intent(context, SocietyAnnouncementListActivity.class));
		assertEquals(View.VISIBLE, list.findViewById(R.id.load_no_internet_rl).getVisibility());
	}

	@Test
	public void withoutLogInOrHousingScreensAskForThem() {
		// Housing is cleared while the member is still logged in; that state gives the not-settled
		// message, and only after MEMBER_INFO is cleared too does the not-logged-in message
		// appear, so the order of these steps matters.
		CommonConstant.HOUSING_INFO = null;
		SocietyAnnouncementListActivity unsettled = start(SocietyAnnouncementListActivity.class,
				new Intent(context, SocietyAnnouncementListActivity.class));
		assertEquals("您还未入驻小区，不能查看您入住小区的物业信息！",
				((TextView) unsettled.findViewById(R.id.no_login_tv)).getText().toString());

		SocietyPetListActivity pets = start(SocietyPetListActivity.class, new Intent(context, SocietyPetListActivity.class));
		click(pets, R.id.title_right_ll);
		// Even with the member still logged in but without housing, the pet list's publish tap
		// gives the log-in toast.
		assertTrue(toasted("登录后才能发布宠物信息，请先登录"));

		CommonConstant.MEMBER_INFO = null;
		SocietyAnnouncementListActivity loggedOut = start(SocietyAnnouncementListActivity.class,
				new Intent(context, SocietyAnnouncementListActivity.class));
		assertEquals("您还未登录，不能查看您入住小区的物业信息！",
				((TextView) loggedOut.findViewById(R.id.no_login_tv)).getText().toString());
	}
}
