/*
 * Robolectric tests for the community carpool and pet screens: publishing from the title menu, the
 * new item showing in the list, opening its details, replying, replying to a reply, picking
 * several comment pictures, and viewing a carpool picture full size. Lists are read through the
 * AnnouncementsAndPostsTest helpers, and popups and private views through field with the field's
 * name, so renaming those fields in the screens breaks these tests. Each flow waits for the
 * asynchronous load or send, then confirms it on screen or by querying the services directly.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.ShowBigImageActivity;
import cn.welsavik.control.activity.SocietyCarpoolDetailsActivity;
import cn.welsavik.control.activity.SocietyCarpoolListActivity;
import cn.welsavik.control.activity.SocietyCarpoolPublishOwnersActivity;
import cn.welsavik.control.activity.SocietyPetDetailActivity;
import cn.welsavik.control.activity.SocietyPetInfoPublishActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.pojo.SocietyCarpoolReplay;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.pojo.SocietyPetsReplay;
import cn.welsavik.service.impl.SocietyCarPoolServiceImpl;
import cn.welsavik.service.impl.SocietyPetServiceImpl;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A carpool and a pet published, listed, opened and replied to. */
public class CarpoolAndPetsTest extends CommunityTest {

	@Test
	public void publishedCarpoolIsListedAndTakesReply() {
		SocietyCarpoolListActivity carpools = start(SocietyCarpoolListActivity.class,
				new Intent(context, SocietyCarpoolListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(carpools, R.id.carpool_list_lv);
		// Waits until the first load has filled the list with at least one data row.
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() > 0);

		// 找车主 from the title menu
		click(carpools, R.id.title_right_ll);
		// The title menu's popup view is reached through the screen's pWindowView field, and its
		// 找车主 entry is tapped.
		click((View) field(carpools, "pWindowView"), R.id.carpool_find_owners);
		SocietyCarpoolPublishOwnersActivity publish = start(SocietyCarpoolPublishOwnersActivity.class,
				shadowOf(carpools).getNextStartedActivityForResult().intent);
		type(publish, R.id.activity_publish_find_car_content_edt, "明早去蛇口港，求顺路车");
		type(publish, R.id.activity_publish_find_car_start_address_edt, "海湾花园");
		type(publish, R.id.activity_publish_find_car_end_address_edt, "蛇口港");
		click(publish, R.id.activity_publish_find_car_start_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set to 7:05 and confirmed; the start time is shown zero-padded as 07:05.
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", ((TextView) publish.findViewById(R.id.activity_publish_find_car_start_time)).getText().toString());
		click(publish, R.id.activity_publish_find_car_publish_btn);
		waitFor(publish::isFinishing);
		// Handing the publish result back makes the list reload until a row holds the new
		// destination.
		returnResult(carpools, publish);
		waitFor(() -> rows(list).contains("蛇口港"));

		// opened, and answered through its reply box
		row(list, 0).findViewById(R.id.carpool_list_item_ll).performClick();
		// The new carpool is the first row.
		SocietyCarpoolDetailsActivity details = start(SocietyCarpoolDetailsActivity.class,
				next(carpools, SocietyCarpoolDetailsActivity.class));
		click(details, R.id.carpool_detai_replay_num_rl);
		View box = (View) field(details, "popupWindowView");
		((TextView) box.findViewById(R.id.et_sendmessage)).setText("我也去，带上我");
		click(box, R.id.btn_send);
		waitFor(() -> toasted("回复成功！"));

		// The shown carpool's id is used to read its replies from the server; the first is the one
		// just sent.
		Integer id = ((cn.welsavik.pojo.SocietyCarpool) field(details, "societyCarpool")).getId();
		List<?> replies = new SocietyCarPoolServiceImpl(context).queryCarpoolRepalyMsg(id).getList();
		assertEquals("我也去，带上我", ((SocietyCarpoolReplay) replies.get(0)).getContent());
	}

	@Test
	public void publishedPetIsListedAndTakesReply() {
		SocietyPetListActivity pets = start(SocietyPetListActivity.class, new Intent(context, SocietyPetListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(pets, R.id.pet_list_customlistview);
		// Before publishing, the list holds two pets.
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 2);

		// 领养 from the title menu
		click(pets, R.id.title_right_ll);
		ListView kinds = (ListView) ((PopupWindow) field(pets, "publishPetInfoPopupWindow")).getContentView()
				.findViewById(R.id.pop_gray_listview);
		// Row 1 of the kinds menu is the adoption kind, as the 领养 label checked on the new row
		// shows.
		tapRow(kinds, 1);
		SocietyPetInfoPublishActivity publish = start(SocietyPetInfoPublishActivity.class,
				shadowOf(pets).getNextStartedActivityForResult().intent);
		type(publish, R.id.activity_pet_publish_title_edt, "泰迪求领养");
		type(publish, R.id.activity_pet_publish_content_edt, "一岁泰迪，已打疫苗。");
		type(publish, R.id.activity_pet_publish_variety_edt, "泰迪");
		click(publish, R.id.activity_pet_publish_sex_male_rb);
		type(publish, R.id.activity_pet_publish_age_edt, "1");
		click(publish, R.id.activity_pet_publish_btn);
		waitFor(publish::isFinishing);
		returnResult(pets, publish);
		// After the list reloads it holds three pets, the new one on top.
		waitFor(() -> AnnouncementsAndPostsTest.items(list).getCount() == 3 && rows(list).contains("泰迪求领养"));
		assertTrue(text(row(list, 0)).contains("领养"));

		tapRow(list, 0);
		SocietyPetDetailActivity detail = start(SocietyPetDetailActivity.class,
				shadowOf(pets).getNextStartedActivityForResult().intent);
		// The male button is shown as 公 on the detail screen.
		assertEquals("公", ((TextView) detail.findViewById(R.id.pet_detaile_list_pet_sex)).getText().toString());
		click(detail, R.id.pet_detail_comment);
		View box = (View) ((PopupWindow) field(detail, "commentPopupWindow")).getContentView();
		((TextView) box.findViewById(R.id.et_sendmessage)).setText("我想领养");
		click(box, R.id.btn_send);

		SocietyPets shown = (SocietyPets) field(detail, "societyPets");
		SocietyPetsReplay asked = new SocietyPetsReplay();
		asked.setThemeId(shown.getId());
		// The comment is polled for on the server until pet's only comment is this one.
		waitFor(() -> {
			List<?> replies = new SocietyPetServiceImpl().queryPetComment(context, asked).getList();
			return replies != null && replies.size() == 1 && "我想领养".equals(((SocietyPetsReplay) replies.get(0)).getContent());
		});
		// back on the list, the pet's reply count
		waitFor(() -> Integer.valueOf(1).equals(field(detail, "replyCount")));
		detail.onBackPressed();
		returnResult(pets, detail);
		// The returned result updates the count on the list's first pet.
		assertEquals(Integer.valueOf(1), ((SocietyPets) AnnouncementsAndPostsTest.items(list).getItem(0)).getReplyCount());
	}

	@Test
	public void petReplyToAFollowReplyNamesWhomItAnswers() {
		// the server's reply ids pass 127: the pet 小猫求领养 takes 127 replies
		SocietyPetServiceImpl service = new SocietyPetServiceImpl();
		// Ids above 127 are outside the boxed Integer values Java caches, so matching the reply
		// ids is exercised where equal ids are distinct objects.
		SocietyPetsReplay reply = new SocietyPetsReplay();
		reply.setThemeId(2);
		reply.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
		reply.setContent("顶");
		for (int n = 0; n < 127; n++) {
			// An empty file array sends each reply without pictures.
			assertTrue(service.addPetInfoAply(context, reply, new File[0]));
		}
		// on 金毛找玩伴, 韩梅梅 answers 刘洋's comment
		SocietyPetsReplay follow = new SocietyPetsReplay();
		follow.setThemeId(1);
		follow.setFollowId(1);
		follow.setMemberId(2);
		follow.setContent("周末一起去公园吧");
		// The reply by member 2 to reply 1 on pet 1 gives lilei a reply to answer.
		assertTrue(service.addPetAplyPersonAply(context, follow));

		SocietyPetListActivity pets = start(SocietyPetListActivity.class, new Intent(context, SocietyPetListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(pets, R.id.pet_list_customlistview);
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 2);
		// 金毛找玩伴 is the second row, and it has one top-level comment.
		assertTrue(text(row(list, 1)).contains("金毛找玩伴"));
		tapRow(list, 1);
		SocietyPetDetailActivity detail = start(SocietyPetDetailActivity.class,
				shadowOf(pets).getNextStartedActivityForResult().intent);
		ListView comments = (ListView) detail.findViewById(R.id.pet_detail_listview);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

		// lilei answers 韩梅梅's reply, and his reply names her
		tapRow((ListView) row(comments, 0).findViewById(R.id.adapter_pet_detail_listview), 0);
		// Tapping the nested reply opens the comment-to-comment popup instead of the plain comment
		// box.
		View box = ((PopupWindow) field(detail, "commentToCommentPopupWindow")).getContentView();
		((TextView) box.findViewById(R.id.et_sendmessage)).setText("好呀");
		click(box, R.id.btn_send);
		waitFor(() -> toasted("评论成功"));
		// The nested list grows from one to two once the answer is stored and reloaded.
		waitFor(() -> ((ListView) row(comments, 0).findViewById(R.id.adapter_pet_detail_listview)).getAdapter().getCount() == 2);
		View answer = row((ListView) row(comments, 0).findViewById(R.id.adapter_pet_detail_listview), 1);
		assertTrue(text(answer).contains("好呀"));
		// The answer's name label shows whom it answers, followed by a colon.
		assertEquals("韩梅梅:", ((TextView) answer.findViewById(R.id.pet_rely_name)).getText().toString());
	}

	@Test
	public void carpoolReplyToAFollowReplyNamesWhomItAnswers() {
		// the server's reply ids pass 127: the carpool 兰溪谷→科技园 takes 127 replies
		SocietyCarPoolServiceImpl service = new SocietyCarPoolServiceImpl(context);
		SocietyCarpoolReplay reply = new SocietyCarpoolReplay();
		reply.setThemeId(2);
		reply.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
		reply.setContent("顶");
		for (int n = 0; n < 127; n++) {
			assertTrue(service.addCarPoolReplayMsg(reply, new File[0]));
		}
		// on 科技园→福田CBD, 韩梅梅 answers 李雷's reply
		SocietyCarpoolReplay follow = new SocietyCarpoolReplay();
		follow.setThemeId(1);
		follow.setFollowId(1);
		follow.setMemberId(2);
		follow.setContent("我也想搭车");
		// Member 2 answers reply 1 on carpool 1, giving lilei a reply to answer.
		assertTrue(service.addReplayCarPoolReplayMsg(follow));

		SocietyCarpoolListActivity carpools = start(SocietyCarpoolListActivity.class,
				new Intent(context, SocietyCarpoolListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(carpools, R.id.carpool_list_lv);
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 2);
		// 科技园→福田CBD is the second row.
		assertTrue(text(row(list, 1)).contains("福田CBD"));
		row(list, 1).findViewById(R.id.carpool_list_item_ll).performClick();
		SocietyCarpoolDetailsActivity details = start(SocietyCarpoolDetailsActivity.class,
				next(carpools, SocietyCarpoolDetailsActivity.class));
		// The replies list is the screen's carpool_details_list field, read by name.
		ListView replies = (ListView) field(details, "carpool_details_list");
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);

		// lilei answers 韩梅梅's reply, and his reply names her
		click(row((ListView) row(replies, 0).findViewById(R.id.carpool_tetails_replay_replaylv), 0), R.id.adapter_friend_ring_replay_tv);
		View box = (View) field(details, "popupWindowView");
		((TextView) box.findViewById(R.id.et_sendmessage)).setText("好呀");
		click(box, R.id.btn_send);
		waitFor(() -> toasted("回复成功！"));
		waitFor(() -> ((ListView) row(replies, 0).findViewById(R.id.carpool_tetails_replay_replaylv)).getAdapter().getCount() == 2);
		// A nested carpool reply reads as replier 回复 answered member, then the text, e.g.
		// 李雷回复韩梅梅：好呀, after trimming.
		assertEquals("李雷回复韩梅梅：好呀",
				text(row((ListView) row(replies, 0).findViewById(R.id.carpool_tetails_replay_replaylv), 1)).trim());
	}

	@Test
	public void petCommentPicturesPickedTogetherAreDeletedOneByOne() throws Exception {
		SocietyPetListActivity pets = start(SocietyPetListActivity.class, new Intent(context, SocietyPetListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(pets, R.id.pet_list_customlistview);
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 2);
		tapRow(list, 0);
		SocietyPetDetailActivity detail = start(SocietyPetDetailActivity.class,
				shadowOf(pets).getNextStartedActivityForResult().intent);
		click(detail, R.id.pet_detail_comment);
		View box = ((PopupWindow) field(detail, "commentPopupWindow")).getContentView();
		// Each tap waits until the popup's view has a width, i.e. has been laid out.
		waitFor(() -> box.findViewById(R.id.btn_image_2).getWidth() > 0);
		click(box, R.id.btn_image_2);
		waitFor(() -> box.findViewById(R.id.image_container_add_iv).getWidth() > 0);
		click(box, R.id.image_container_add_iv);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The chooser's first item starts the album for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// with photo.png the album holds three pictures, all picked at once
		Intent albumIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		File folder = new File(context.getCacheDir(), "Camera");
		folder.mkdirs();
		for (String name : new String[] { "dog.png", "cat.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		SocietyCustomAlbumActivity album = pickFromAlbum(albumIntent);
		GridView grid = (GridView) album.findViewById(R.id.custom_album_gv);
		// Taps the first two grid cells, building each cell's view from the adapter so the grid's
		// item click handler sees it.
		for (int n = 0; n < 2; n++) {
			grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
		}
		click(album, R.id.title_right_ll);
		// The album's result is handed to the detail screen, which adds the picked pictures to the
		// preview row.
		shadowOf(detail).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		ViewGroup row = (ViewGroup) box.findViewById(R.id.image_container_scroll_ll);
		// Four children are expected: the loop below deletes three previews and leaves one child.
		waitFor(() -> row.getChildCount() == 4);

		// each preview's delete button takes away that preview, the oldest first
		for (int left = 3; left > 0; left--) {
			// With left = 3 the child at index 2 is deleted and the count must drop to 3, then
			// index 1 to 2, then index 0 to 1.
			View oldest = row.getChildAt(left - 1);
			((ViewGroup) oldest).getChildAt(1).performClick();
			// -1 means the deleted preview is no longer in the row.
			assertEquals(-1, row.indexOfChild(oldest));
			assertEquals(left, row.getChildCount());
		}
	}

	@Test
	public void carpoolPictureOpensInBigImageViewer() {
		SocietyCarpoolListActivity carpools = start(SocietyCarpoolListActivity.class,
				new Intent(context, SocietyCarpoolListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(carpools, R.id.carpool_list_lv);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("科技园"));
		int n = 0;
		// The row holding 科技园 is searched for; the wait above makes sure one exists.
		while (!text(row(list, n)).contains("科技园")) {
			n++;
		}
		row(list, n).findViewById(R.id.carpool_list_item_ll).performClick();
		SocietyCarpoolDetailsActivity details = start(SocietyCarpoolDetailsActivity.class,
				next(carpools, SocietyCarpoolDetailsActivity.class));

		click(details, R.id.carpool_details_pic1);
		ShowBigImageActivity big = start(ShowBigImageActivity.class, next(details, ShowBigImageActivity.class));
		// The viewer counts pages as current/total, so 1/1 means the carpool has one picture.
		assertEquals("1/1", ((TextView) big.findViewById(R.id.view_pager_pisition)).getText().toString());
		// The image loads asynchronously, so the first page is polled until its image view has a
		// drawable.
		waitFor(() -> {
			View page = ((android.view.ViewGroup) big.findViewById(R.id.view_pager)).getChildAt(0);
			return page != null && ((ImageView) page.findViewById(R.id.touchImageView)).getDrawable() != null;
		});
	}
}
