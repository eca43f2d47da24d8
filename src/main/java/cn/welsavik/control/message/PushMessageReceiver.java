/*
 * Receives push-service broadcasts and routes them by action. A message broadcast is parsed from
 * JSON, its id is added to a shared list, and its "type" picks a status-bar notification that
 * opens a matching activity. Private letters are also stored through LetterOperation and are
 * handed to registered handlers when there are any. A bind result is parsed into channel and user
 * ids, which are saved to preferences and CommonConstant before handlers are called. Notification
 * clicks and connectivity changes are only forwarded to the handlers held in the static ehList,
 * which this class reads but never adds to or removes from.
 */
package cn.welsavik.control.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberChatActivity;
import cn.welsavik.control.activity.MemberMessageActivity;
import cn.welsavik.control.activity.MemberMoodDetailsActivity;
import cn.welsavik.control.activity.MemberOrderVoucherListActivity;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.SocietyCardDetailActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsDetailActivity;
import cn.welsavik.control.provider.LetterOperation;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * 用于接收消息的handler
     */
    public static interface EventHandler {
        /**
         * Called once per handler for each letter-type push, each time with a newly built
         * PrivateLetter rather than the instance written to the database.
         */
        void onMessage(PrivateLetter privateLetter);

        /**
         * Called after paraseContent has stored the ids, so a handler can already read
         * CommonConstant.CHANNEL_ID and USER_ID; errorCode comes from the "error_msg" extra and
         * defaults to 0.
         */
        void onBind(String method, int errorCode, String content);

        /**
         * Receives the result of ActivityUtil.checkNetWork, read when the connectivity broadcast
         * arrives.
         */
        void onNetChange(boolean isNetConnected);

        /**
         * Receives the title and content extras of a clicked notification; no activity is started
         * here for this case.
         */
        void onNotify(String title, String content);
    }

    public static final String RESPONSE = "response";
    /**
     * Notification id shared by the announcement, activity, mood, friend-apply and voucher
     * notifications, so a new one of any of these types replaces the one already shown.
     */
    public static final int NOTIFY_ID = 0;
    public static final int NOTIFY_ID1 = 1;
    /**
     * Shared by every receiver instance and filled by other code; an empty list is what makes
     * letter pushes fall back to a notification.
     */
    public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch matches one action string exactly; a broadcast with any other action is
        // ignored.
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            // 获得消息
            String message = intent.getExtras().getString("message_string");
            // Defaults that stay when a key is absent or parsing stops early: the ids stay 0 and
            // the strings stay null.
            String title = null;
            String content = null;
            String type = null;
            Integer messageId = 0;
            Integer societyId = 0;
            String activityType = null;
            String contentType = null;

            JSONObject jsonObject;
            try {
                // The keys "title", "description" and "custom_content" are required: if one is
                // missing the JSONException skips every later read, leaving the defaults above.
                jsonObject = new JSONObject(message);
                title = jsonObject.getString("title");
                content = jsonObject.getString("description");
                JSONObject jObject = jsonObject.getJSONObject("custom_content");
                if (jObject.has("type"))
                    type = jObject.getString("type");
                if (jObject.has("contentType"))
                    contentType = jObject.getString("contentType");
                if (jObject.has("messageId"))
                    messageId = jObject.getInt("messageId");
                if (jObject.has("societyId"))
                    societyId = jObject.getInt("societyId");
                if (jObject.has("activityType"))
                    activityType = jObject.getString("activityType");
            } catch (JSONException e) {
                // After a parse failure the id 0 is still added to the shared list, and a null
                // type then skips all notifications.
                e.printStackTrace();
            }

            // 保存消息ID到list
            CommonConstant.messageIdList.add(messageId);

            // 接收消息小区ID
            SharedPreferences sharedPreferences = context.getSharedPreferences("society_id", Context.MODE_PRIVATE);
            // The community id stored in preferences, defaulting to 0, is compared only against
            // announcements; autoboxing getInt's result means it is never null.
            Integer societyId1 = sharedPreferences.getInt("societyId", 0);

            // Nothing is shown or stored unless type is not rejected by StringUtil.isNull and the
            // housing, member and society info objects are all set.
            if (!StringUtil.isNull(type) && null != CommonConstant.HOUSING_INFO && null != CommonConstant.MEMBER_INFO && null != CommonConstant.SOCIETY_INFO) {
                if (type.equals("announcement")) { // 接收到【宣告】信息
                    // An announcement is shown only for the stored community: pushed 5 with stored
                    // 5 shows it, stored 7 drops it, and both absent compares 0 with 0 and shows
                    // it.
                    if (societyId != null && societyId1 != null && societyId.equals(societyId1))
                        showAnnouncementMessage(context, title, content, messageId);
                } else if (type.equals("activity")) { // 接收到【活动】信息
                    showActivityMessage(context, title, content, messageId, activityType);
                } else if (type.equals("breast")) { // 接收到【告白】信息
                    showBreastMessage(context, title, content, messageId);
                } else if ("posts".equals(type)) { // 接收到雷区回复信息
                    showPostsMessage(context, title, content, messageId);
                } else if ("friendApply".equals(type)) { // 接收到好友申请信息
                    showAddFriend(context, title, content, messageId);
                } else if ("voucher".equals(type)) { // 接收到优惠券领用信息
                    showVoucherOrder(context, title, content, messageId);
                } else if (type.startsWith("letter")) { // 接收私信息
                    String sendTime = "";
                    String unReadLSIds = "";
                    String photo = "";
                    String[] item = type.split(",");
                    // The last three items are taken as send time, unread ids and photo:
                    // "letter,t1,3;4,p.jpg" gives "t1", "3;4" and "p.jpg". With only three items,
                    // "letter" itself becomes the send time, and with fewer all three stay empty.
                    if (item.length >= 3) {
                        sendTime = item[item.length - 3];
                        unReadLSIds = item[item.length - 2];
                        photo = item[item.length - 1];
                    }
                    // The push's messageId is used as the sender id of the letter.
                    PrivateLetter privateLetter = parasePrivateLetter(contentType, title, content, messageId, sendTime, unReadLSIds, photo);
                    // 插入数据库
                    LetterOperation letterOperation = new LetterOperation(context);
                    // The letter is written to the database before the code decides between
                    // handlers and a notification, so it is stored in both cases.
                    letterOperation.insertLetter(privateLetter.getSenderId(), privateLetter);
                    // When any handler is registered, the letters are delivered to the handlers
                    // and no notification is posted; only an empty list produces the notification.
                    if (ehList.size() > 0) {
                        for (int i = 0; i < ehList.size(); i++) {
                            ehList.get(i).onMessage(parasePrivateLetter(contentType, title, content, messageId, sendTime, unReadLSIds, photo));
                        }
                    } else {
                        showLetterMessage(context, contentType, title, content, messageId, sendTime, unReadLSIds, photo);
                    }
                }
            }

        }
        // 绑定接口
        else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_msg", 0);
            // The byte payload is decoded with the platform's default charset before being parsed
            // as JSON.
            String content = new String(intent.getByteArrayExtra("content"));

            // 解析content,保存至share preferences
            paraseContent(context, errorCode, content);
            // Handlers are told about the bind even when errorCode is nonzero and nothing was
            // saved.
            for (int i = 0; i < ehList.size(); i++) {
                ehList.get(i).onBind(method, errorCode, content);
            }
        }
        // 通知点击接口
        else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            // A click is only reported to the handlers; nothing in this receiver opens an activity
            // for it.
            String title = intent.getStringExtra("notification_title");
            String content = intent.getStringExtra("notification_content");
            for (int i = 0; i < ehList.size(); i++) {
                ehList.get(i).onNotify(title, content);
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // The state is read again here instead of from the intent extras, so handlers get the
            // current connectivity.
            boolean isNetConnected = ActivityUtil.checkNetWork(context);
            for (int i = 0; i < ehList.size(); i++) {
                ehList.get(i).onNetChange(isNetConnected);
            }
        }

    }

    /**
     * Stores the push channel and user ids, but only for a successful bind (errorCode 0); any
     * other code leaves the saved ids untouched.
     */
    private void paraseContent(Context context, int errorCode, String content) {
        String channelid = "";
        String userid = "";
        if (errorCode == 0) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                JSONObject params = jsonContent.getJSONObject("response_params");
                // The result is discarded, but the read still requires "appid": if it is missing,
                // the exception skips both id reads and both ids are saved as empty strings.
                params.getString("appid");
                channelid = params.getString("channel_id");
                userid = params.getString("user_id");
            } catch (JSONException e) {
            }
            // This runs even after a parse failure, so an unparsable success response overwrites
            // earlier ids with empty strings.
            SharedPreferences sharedPreferences = context.getSharedPreferences("channel_user_id", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("channel_id", channelid);
            editor.putString("user_id", userid);
            // commit writes synchronously, so the preferences already hold the ids when the static
            // fields and the handlers are updated.
            editor.commit();
            CommonConstant.CHANNEL_ID = channelid;
            CommonConstant.USER_ID = userid;
        }
    }

    /**
     * 解析私信息通知返回data
     *
     * @param contentType
     * @param nickName
     * @param content
     * @param id
     * @param sendTime
     * @param unReadLSIds
     * @param photo
     * @return
     */
    private PrivateLetter parasePrivateLetter(String contentType, String nickName, String content, Integer id, String sendTime, String unReadLSIds, String photo) {
        // Turns the push fields into a PrivateLetter; it is called once for storage, once per
        // handler and once for the notification intent, each time producing a new object.
        PrivateLetter privateLetter = new PrivateLetter();
        privateLetter.setSenderId(id);
        privateLetter.setSenderNickName(nickName);
        String[] arr;
        if (content != null) {
            // The content is split on commas: the first part is the text and the second the small
            // picture, so "hi,s.jpg" gives "hi" and "s.jpg", and any text after a first comma in
            // the message body is lost.
            arr = content.split(",");
            if (arr != null && arr.length > 0) {
                privateLetter.setLetterContent(arr[0]);
            }
            if (arr != null && arr.length > 1) {
                privateLetter.setContentPicSmall(arr[1]);
            }
        }
        // These three come from the type string's trailing fields and are empty strings when it
        // had fewer than three items.
        privateLetter.setSendTime(sendTime);
        privateLetter.setUnReadLSIds(unReadLSIds);
        privateLetter.setSenderPhoto(photo);
        privateLetter.setContentType(contentType);
        // Unread count always starts at 0 here; a null contentType is passed through unchanged.
        privateLetter.setUnReadCount(0);
        return privateLetter;
    }

    /**
     * 展示宣告信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showAnnouncementMessage(Context context, String title, String content, Integer id) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        // The ticker text shown in the status bar is the push title itself.
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        // Assignment replaces any earlier defaults before vibration is OR-ed in, so the result is
        // exactly sound plus vibrate.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, SocietyAnnouncementListActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        notificationIntent.putExtras(bundle);
        // Flags 0 return an existing matching PendingIntent unchanged, keeping its earlier extras,
        // because intent matching ignores extras; most other notifications here pass
        // FLAG_UPDATE_CURRENT to replace them.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means only one notification of the shared-id group is visible at a time.
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * 展示活动信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showActivityMessage(Context context, String title, String content, Integer id, String activityType) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, SocietyDoingsDetailActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        // The detail screen reads this id under "activityId", not under "id" as the announcement
        // and voucher screens do.
        bundle.putInt("activityId", id);
        notificationIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this activity
        // id, so tapping an older notification opens the latest activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * 展示心情信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showBreastMessage(Context context, String title, String content, Integer id) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, MemberMoodDetailsActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        bundle.putInt("mood_id", id);
        // The mood screen is opened as the user's own view and receives MEMBER_INFO, which the
        // check in onReceive guarantees is set.
        bundle.putString("relationship", "myself");
        bundle.putSerializable("member", CommonConstant.MEMBER_INFO);
        notificationIntent.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * 展示雷区评论信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showPostsMessage(Context context, String title, String content, Integer id) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, SocietyCardDetailActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        // Only the id of the card is filled in; the detail screen receives this minimal
        // SocietyCard.
        SocietyCard societyCard = new SocietyCard();
        societyCard.setId(id);
        bundle.putSerializable("societyCard", societyCard);
        // The bundle is nested under the "bundle" extra instead of being merged with putExtras, so
        // the target must read getBundleExtra("bundle").
        notificationIntent.putExtra("bundle", bundle);
        // Using the card id as request code gives each card its own PendingIntent, so extras for
        // different cards do not overwrite each other.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per card id: a new reply to the same card replaces it, and an id of 0
        // replaces the shared-id group's notification.
        mNotificationManager.notify(id, notification);
    }

    /**
     * 展示添加好友信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showAddFriend(Context context, String title, String content, Integer id) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        // The friend-apply screen is opened without extras, so the id does not reach it.
        Intent notificationIntent = new Intent(context, MemberMessageActivity.class); // 点击该通知后要跳转的Activity
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * 展示优惠券领用信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showVoucherOrder(Context context, String title, String content, Integer id) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, title, when);

        // 设置通知的事件消息
        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = content; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, MemberOrderVoucherListActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        // Stored under "id" like the announcement intent, but FLAG_UPDATE_CURRENT below keeps it
        // current.
        bundle.putInt("id", id);
        notificationIntent.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * 展示私信息通知
     *
     * @param context
     * @param title
     * @param content
     * @param id
     */
    @SuppressWarnings("deprecation")
    private void showLetterMessage(Context context, String contentType, String title, String content, Integer id, String sendTime, String unReadLSIds, String photo) {
        // 定义Notification的各种属性
        int icon = R.drawable.ic_launcher; // 通知图标

        String text = "";
        // Only "text" shows the message body; pictures and voice show a fixed label, and any other
        // or null type leaves the content line empty.
        if (TextUtils.equals("text", contentType)) {
            text = content;
        } else if (TextUtils.equals("picture", contentType)) {
            text = "[图片]";
        } else if (TextUtils.equals("voice", contentType)) {
            text = "[语音]";
        }

        // The sender's nickname (the push title) is used both as ticker text and as the
        // notification title.
        CharSequence tickerText = title + "给您发来一条私信信息"; // 状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification = new Notification(icon, tickerText, when);

        // 设置通知的事件消息
        CharSequence contentTitle = tickerText; // 通知栏标题
        CharSequence contentText = text; // 通知栏内容

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = null;

        Intent notificationIntent = new Intent(context, MemberChatActivity.class); // 点击该通知后要跳转的Activity
        Bundle bundle = new Bundle();
        // The chat screen gets a freshly built letter with the same fields as the stored one,
        // nested under the "bundle" extra.
        bundle.putSerializable("PrivateLetter", parasePrivateLetter(contentType, title, content, id, sendTime, unReadLSIds, photo));
        notificationIntent.putExtra("bundle", bundle);
        // Request code is the sender id, so each sender keeps a separate PendingIntent whose
        // extras are refreshed by their latest letter.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 把Notification传递给NotificationManager
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per sender: a later letter from the same sender replaces the earlier
        // one instead of adding another.
        mNotificationManager.notify(id, notification);
    }
}
