/*
 * Tests releasing a mood and acting on it, and the release screen's guards. A released mood comes
 * back to the mood list by a result that the test hands over itself. It is then opened from the
 * list's first row, commented on through a popup and praised. The guards refuse blank or overlong
 * text and keep the page on the back key while text is unsent.
 */
package cn.welsavik.control;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.welsavik.control.activity.MemberMoodDetailsActivity;
import cn.welsavik.control.activity.MemberMoodInfoActivity;
import cn.welsavik.control.activity.MemberMoodReleaseActivity;
import cn.welsavik.zan_society.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Moods. */
public class MoodsTest extends SocialTest {

	@Test
	public void releaseAMoodSeeItCommentAndPraiseIt() {
		MemberMoodInfoActivity moods = start(MemberMoodInfoActivity.class, new Intent(context, MemberMoodInfoActivity.class));
		waitForText(moods, "今天海边的日落很美");
		click(root(moods), R.id.title_right);
		// The release screen is started for a result, so its intent is taken from the for-result
		// queue and is needed again for receiveResult.
		Intent releasing = shadowOf(moods).getNextStartedActivityForResult().intent;
		MemberMoodReleaseActivity release = start(MemberMoodReleaseActivity.class, releasing);
		type(root(release), R.id.release_mood_content, "楼下新开了面包店");
		click(root(release), R.id.release_mood_content_send);
		waitFor(release::isFinishing);
		// The result is handed to the mood list by hand once the release screen has finished;
		// after that the list shows the new mood.
		shadowOf(moods).receiveResult(releasing, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		waitForText(moods, "楼下新开了面包店");

		// open it (the newest mood comes first), comment on it and praise it
		ListView list = ((PullToRefreshListView) moods.findViewById(R.id.activity_member_mood_lv)).getRefreshableView();
		// A position equal to the header count is the first data row, and that row holds the
		// newest mood, the one just released.
		View first = row(list, list.getHeaderViewsCount());
		first.findViewById(R.id.adapter_member_mood_item_ll).performClick();
		MemberMoodDetailsActivity details = start(MemberMoodDetailsActivity.class,
				shadowOf(moods).getNextStartedActivityForResult().intent);
		waitForText(details, "楼下新开了面包店");
		click(root(details), R.id.activity_member_mood_details_comment1);
		// The comment box is a popup window, found through the application's shadow as the latest
		// one shown.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_sendmessage)).setText("周末去尝尝");
		popup.findViewById(R.id.btn_send).performClick();
		waitForText(details, "周末去尝尝");
		click(root(details), R.id.activity_member_mood_details_praise1);
		waitForText(details, "已赞");
	}

	@Test
	public void anEmptyOrTooLongMoodIsNotSent() {
		MemberMoodReleaseActivity release = start(MemberMoodReleaseActivity.class, new Intent(context, MemberMoodReleaseActivity.class));
		type(root(release), R.id.release_mood_content, "   ");
		click(root(release), R.id.release_mood_content_send);
		// Text of spaces alone is refused as empty.
		assertEquals("发布内容不能为空！", ShadowToast.getTextOfLatestToast());
		// new char[151] is 151 zero characters; replacing each with one character gives a text one
		// longer than the 150 allowed.
		type(root(release), R.id.release_mood_content, new String(new char[151]).replace('\0', '好'));
		click(root(release), R.id.release_mood_content_send);
		assertEquals("发布内容已超过150字，请重新输入！", ShadowToast.getTextOfLatestToast());

		// the back key with unsent text asks first and keeps the page
		release.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		release.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Down and up of the back key with text still in the box must leave the page open.
		assertFalse(release.isFinishing());
	}
}
