/*
 * Shows a one-to-one text chat with the friend whose chat account arrives as userId. onCreate
 * binds the views and opens the chat conversation for that account. refreshMessages copies the
 * conversation's messages into messageList, which TalkChatAdapter renders; it runs on every
 * onResume and after each successful send. Sending builds a text message, disables the button
 * until the SDK callback arrives, and posts any view changes to the UI thread. Tapping the
 * friend's avatar in a received row opens the friend's profile.
 */
package cn.welsavik.control.activity.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.MemberFriendDataActivity;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与好友聊天：经聊天服务收发文字消息，从好友资料页的“聊天”进入。
 * intent参数：userId 好友会员id（即聊天账号），userNick 显示名称，userAvatar 好友头像
 * 
 */
public class TalkChatActivity extends BaseActivity {

	private Context context;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private ListView listView;
	private EditText contentEdt;
	private Button sendBtn;

	/** 聊天对象的聊天账号 */
	private String toChatUsername;
	private String userNick;
	private String userAvatar;

	private EMConversation conversation;
	private final List<EMMessage> messageList = new ArrayList<EMMessage>();
	private TalkChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_chat);
		ExitUtil.getInstance().addActivity(this);
		context = this;

		// This one value serves as the chat account, the conversation key and, in
		// head_click_listener, a numeric member id.
		toChatUsername = getIntent().getStringExtra("userId");
		userNick = getIntent().getStringExtra("userNick");
		userAvatar = getIntent().getStringExtra("userAvatar");

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		listView = (ListView) findViewById(R.id.talk_chat_listview);
		contentEdt = (EditText) findViewById(R.id.talk_chat_content_edt);
		sendBtn = (Button) findViewById(R.id.talk_chat_send_btn);

		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText(userNick);
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		sendBtn.setOnClickListener(send_click_listener);

		// Opened only once; later refreshes just re-read its messages.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new TalkChatAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMessages();
	}

	/**
	 * 重新读取会话消息，清除未读数，列表滚到最后一条
	 */
	private void refreshMessages() {
		messageList.clear();
		// Replaces the list wholesale rather than appending, so the adapter always mirrors the
		// conversation and no message appears twice.
		messageList.addAll(conversation.getAllMessages());
		// Opening the chat counts as reading it, so the unread count resets on every refresh,
		// including after a send.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		if (messageList.size() > 0) {
			// Jumps to the newest message; this is skipped for an empty conversation, where the
			// position would be -1.
			listView.setSelection(messageList.size() - 1);
		}
	}

	/**
	 * 发送文字消息
	 */
	private final View.OnClickListener send_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = contentEdt.getText().toString().trim();
			// The content is trimmed first, so text made only of spaces is rejected too.
			if (StringUtil.isNull(content)) {
				ToastUtil.showToast(context, "请输入聊天内容", Toast.LENGTH_SHORT);
				return;
			}
			// Checked before the message is built, so nothing is sent while the chat service is
			// logged out.
			if (!EMChat.getInstance().isLoggedIn()) {
				ToastUtil.showToast(context, "聊天服务未登录，请重新登录", Toast.LENGTH_SHORT);
				return;
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(content));
			message.setReceipt(toChatUsername);
			// Stays disabled until onSuccess or onError runs, so a second tap cannot send the same
			// text twice.
			sendBtn.setEnabled(false);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The callback's thread is not relied on; view updates are posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendBtn.setEnabled(true);
							// The input is cleared only after success; on failure the text stays
							// for another try.
							contentEdt.setText("");
							refreshMessages();
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendBtn.setEnabled(true);
							ToastUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	};

	/**
	 * 点击好友头像，查看好友资料
	 */
	private final View.OnClickListener head_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MemberFriendDataActivity.class);
			Bundle bundle = new Bundle();
			// Throws NumberFormatException if userId is not a decimal integer.
			bundle.putInt("friendId", Integer.parseInt(toChatUsername));
			bundle.putString("fromActivity", "TalkChatActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtil.getInstance().deleteActivity(this);
	}

	/**
	 * 聊天消息列表：收到的消息在左，发出的在右
	 */
	private class TalkChatAdapter extends BaseAdapter {
		/**
		 * Minute precision with a 24-hour clock; the seconds of the message time are dropped.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, received (0) and sent (1), so the ListView only recycles a row into one
			// of the same direction and the left or right ids looked up in getView always exist in
			// the recycled layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			if (convertView == null) {
				// The layout is chosen only at inflation; getItemViewType ensures a recycled left
				// row never receives a sent message.
				convertView = LayoutInflater.from(context).inflate(received
						? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, parent, false);
			}
			TextView timeTv = (TextView) convertView.findViewById(received ? R.id.tv_sendtime_left : R.id.tv_sendtime_right);
			ImageView headIv = (ImageView) convertView.findViewById(received ? R.id.iv_userhead_left : R.id.iv_userhead_right);
			TextView contentTv = (TextView) convertView.findViewById(received ? R.id.tv_chatcontent_left : R.id.tv_chatcontent_right);
			// 只有文字消息：隐藏图片、语音与发送状态
			convertView.findViewById(received ? R.id.chattring_imageview_left : R.id.chattring_imageview_right).setVisibility(View.GONE);
			convertView.findViewById(received ? R.id.chattring_voice_left_ll : R.id.chattring_voice_right_ll).setVisibility(View.GONE);
			convertView.findViewById(received ? R.id.tv_progressBar_left : R.id.tv_progressBar_right).setVisibility(View.GONE);
			convertView.findViewById(received ? R.id.tv_reload_left : R.id.tv_reload_right).setVisibility(View.GONE);

			timeTv.setText(format.format(new Date(message.getMsgTime())));
			// Non-text bodies get an empty bubble instead of keeping the previous row's text.
			if (message.getBody() instanceof TextMessageBody) {
				contentTv.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				contentTv.setText("");
			}

			// Received rows use the avatar from the intent. Sent rows use the logged-in member's
			// photo, or none if the member info is absent.
			String photo = received ? userAvatar
					: (CommonConstant.MEMBER_INFO != null ? CommonConstant.MEMBER_INFO.getMemberPhoto() : null);
			// The placeholder is set first, so a recycled row never shows the previous avatar
			// while the new one downloads or when there is no photo.
			headIv.setImageResource(R.drawable.member_photo);
			if (!StringUtil.isNull(photo)) {
				CommonConstant.downloadImage.addTask(ActivityUtil.changeImageUrl(context, TalkChatActivity.class, photo), headIv);
				CommonConstant.downloadImage.doTask(TalkChatActivity.class.getName());
			}
			// Clears the listener on sent rows so that only the friend's avatar opens a profile.
			headIv.setOnClickListener(received ? head_click_listener : null);
			return convertView;
		}
	}
}
