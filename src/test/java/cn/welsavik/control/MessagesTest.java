/*
 * Tests private letters, the chat service and push messages. Letters are checked both on the chat
 * screen and in the local letter store. The chat service is driven by logging in as one account,
 * then the other, then back. Push handling is driven by broadcasting the push service's message
 * and notification-click actions to the app's own package. The chat login is ended after every
 * test, so each test starts logged out of chat.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberChatActivity;
import cn.welsavik.control.activity.MemberFriendDataActivity;
import cn.welsavik.control.activity.MemberMessageActivity;
import cn.welsavik.control.activity.talk.TalkChatActivity;
import cn.welsavik.control.provider.LetterOperation;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.pojo.Society;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Private letters, chat, push messages. */
public class MessagesTest extends SocialTest {

	@After
	public void logOutOfChat() {
		// Logging out after each test keeps a chat login from carrying into the next test, which
		// matters for the test that expects sending to fail without a login.
		EMChatManager.getInstance().logout();
	}

	/** The contents of the letters the local letter store holds for a conversation. */
	private List<String> storedLetters(int withId) {
		List<String> contents = new ArrayList<String>();
		// The letters are read from the local store rather than the screen, so a letter that is
		// shown but not stored fails the checks.
		for (PrivateLetter letter : new LetterOperation(context).queryLetter(withId, 1)) {
			contents.add(letter.getLetterContent());
		}
		return contents;
	}

	private static void chatLogIn(String user) {
		// The callback does nothing; success is seen by waiting on the service's logged-in state,
		// so a failed login shows up as a wait that never ends.
		EMChatManager.getInstance().login(user, "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor(() -> EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void sendALetterAndSeeItInTheChatAndTheLetterStore() {
		PrivateLetter with = new PrivateLetter();
		with.setSenderId(2);
		with.setSenderNickName("韩梅梅");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtil.showMemberChatActivity(host, with);
		// A bare activity hosts the ActivityUtil call, and the chat it starts gets the letter
		// naming sender 2 as the other party.
		MemberChatActivity chat = start(MemberChatActivity.class, next(host, MemberChatActivity.class));
		waitForText(chat, "明天一起买菜吗？");
		// her letter is received, not being sent
		assertEquals(View.GONE, root(chat).findViewById(R.id.tv_progressBar_left).getVisibility());
		type(root(chat), R.id.et_sendmessage, "九点楼下见");
		click(root(chat), R.id.btn_send);
		// The sent letter must reach the local store under the partner's id 2, then appear on
		// screen.
		waitFor(() -> storedLetters(2).contains("九点楼下见"));
		waitForText(chat, "九点楼下见");
	}

	@Test
	public void chatWithAFriendOnTheChatService() {
		chatLogIn("1");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityUtil.showMemberFriendDataActivity(host, 2, CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST);
		MemberFriendDataActivity data = start(MemberFriendDataActivity.class, next(host, MemberFriendDataActivity.class));
		waitForText(data, "韩梅梅");
		click(root(data), R.id.activity_friend_data_into_friend_center_talkchat_button);
		// The chat intent is kept so the same chat can be reopened at the end.
		Intent chatting = next(data, TalkChatActivity.class);
		TalkChatActivity chat = start(TalkChatActivity.class, chatting);
		type(root(chat), R.id.talk_chat_content_edt, "周末打球吗");
		click(root(chat), R.id.talk_chat_send_btn);
		waitForText(chat, "周末打球吗");

		// she answers from her own account; lilei sees it when he opens the chat again
		chatLogIn("2");
		TalkChatActivity hers = start(TalkChatActivity.class, new Intent(context, TalkChatActivity.class)
				.putExtra("userId", "1").putExtra("userNick", "李雷"));
		waitForText(hers, "周末打球吗");
		type(root(hers), R.id.talk_chat_content_edt, "好呀");
		click(root(hers), R.id.talk_chat_send_btn);
		waitForText(hers, "好呀");
		chatLogIn("1");
		// Back as user 1, a fresh screen built from the kept intent must show the reply.
		waitForText(start(TalkChatActivity.class, chatting), "好呀");
	}

	@Test
	public void aPushedLetterIsStoredAndNotifiedAndAClickedApplyOpensTheMessages() {
		// his housing and society set, as the app's start sets them for a member logged in
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		CommonConstant.SOCIETY_INFO = new Society();
		Context app = RuntimeEnvironment.getApplication();
		// The message JSON's custom content has type letter and message id 2, and its description
		// must become the stored letter's content for conversation 2.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"title\":\"韩梅梅\",\"description\":\"记得带伞\","
						+ "\"custom_content\":{\"type\":\"letter,2026-12-14 08:00:00,7,m2.png\",\"messageId\":2,\"contentType\":\"text\"}}"));
		waitFor(() -> storedLetters(2).contains("记得带伞"));
		// The content is stored exactly once, not twice, and exactly one notification is posted.
		assertEquals(1, Collections.frequency(storedLetters(2), "记得带伞"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// A clicked notification of type friendApply must start the messages screen. The start
		// comes from the application context, so the application's shadow is checked, not a
		// screen's.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
				.putExtra("notification_title", "好友申请").putExtra("notification_content", "刘洋请求加您为好友")
				.putExtra("extra_extra_custom_content", "{\"type\":\"friendApply\",\"messageId\":5}"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(MemberMessageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyChatMessageOrNoChatLogInSendsNothing() {
		TalkChatActivity chat = start(TalkChatActivity.class, new Intent(context, TalkChatActivity.class)
				.putExtra("userId", "2").putExtra("userNick", "韩梅梅"));
		// Empty text is refused before any login check. The typed text then fails on the missing
		// chat login, and conversation 2 stays empty.
		click(root(chat), R.id.talk_chat_send_btn);
		assertEquals("请输入聊天内容", ShadowToast.getTextOfLatestToast());
		type(root(chat), R.id.talk_chat_content_edt, "在吗");
		click(root(chat), R.id.talk_chat_send_btn);
		assertEquals("聊天服务未登录，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(EMChatManager.getInstance().getConversation("2").getAllMessages().isEmpty());
	}
}
