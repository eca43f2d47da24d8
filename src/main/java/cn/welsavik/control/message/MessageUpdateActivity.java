/*
 * Static helpers that turn push-message data either into a status-bar notification or into a
 * started screen. The receiver's parsed fields go to parasePrivateLetter, which builds a
 * PrivateLetter, and to the show methods. These build Intents with extras and start them from the
 * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when the caller is not
 * an activity. Some of them first fill the shared CommonConstant member, housing and society
 * fields from stored login data via getMemberInfo when MEMBER_INFO is still null. Notifications
 * are posted through NotificationManager with an id that decides whether a later one replaces an
 * earlier one.
 */
package cn.welsavik.control.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberChatActivity;
import cn.welsavik.control.activity.MemberMessageActivity;
import cn.welsavik.control.activity.MemberMoodDetailsActivity;
import cn.welsavik.control.activity.MemberOrderVoucherListActivity;
import cn.welsavik.control.activity.SocietyAnnouncementListActivity;
import cn.welsavik.control.activity.SocietyCardDetailActivity;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.pojo.Society;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 描    述：推送消息的处理工具，生成通知栏消息并跳转到对应页面
 */

public class MessageUpdateActivity{
	// 通知ID需要具有唯一性，这样每个通知才能分别弹出
	public static final int NOTIFY_ID = 0;
	
	public MessageUpdateActivity() {
	}
	
	 /**
	  * Builds a PrivateLetter from push fields. unReadLSIds is both parsed as the letter id and
	  * stored unchanged, so an empty, null or non-numeric value leaves the id unset and only
	  * prints the stack trace. The unread count is always 0.
	  */
	 public static PrivateLetter parasePrivateLetter(String contentType,String userName,String messageContent,Integer messageId,
			String sendTime,String unReadLSIds,String photo){
		 PrivateLetter letter = new PrivateLetter();
         try {
        	 letter.setId(Integer.parseInt(unReadLSIds));
         } catch (NumberFormatException e) {
        	 e.printStackTrace();
         }
         letter.setSenderId(messageId);
         letter.setSenderNickName(userName);
         // A null messageContent leaves text and picture unset. Otherwise it is split on commas:
         // "hi,p.jpg" gives text "hi" and small picture "p.jpg", and any parts after the second
         // are dropped.
         if(messageContent != null){
        	 String arr[] = messageContent.split(",");
        	 if(arr != null && arr.length > 0){
        		 letter.setLetterContent(arr[0]);
        	 }
        	 if(arr != null && arr.length > 1){
        		 letter.setContentPicSmall(arr[1]);
        	 }
         } 
         letter.setSendTime(sendTime);
         letter.setUnReadLSIds(unReadLSIds);
         letter.setSenderPhoto(photo);
         letter.setContentType(contentType);
         letter.setUnReadCount(0);
         return letter;
	}
	
	/**
	 * Works only when the last stored member's log state is "login". In that case it becomes the
	 * shared MEMBER_INFO and its housing becomes HOUSING_INFO. On an empty list or a logged-out
	 * member, the shared fields stay as they were, so MEMBER_INFO may still be null afterwards.
	 */
	private static  void getMemberInfo(Context context ){
		//得到会员登陆信息
        MemberXmlUpdateService exitSerivce = new MemberXmlUpdateServiceImpl(context);
        List<Member> memberList = exitSerivce.queryMemberInfoXml();// 查询会员信息表
        if(memberList != null && memberList.size() > 0){
        	Member memberSettledInfo = memberList.get(memberList.size() -1);
        	if("login".equals(memberSettledInfo.getLogState())){
        		CommonConstant.MEMBER_INFO = memberSettledInfo;

        		CommonConstant.HOUSING_INFO = new Housing();
            	CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing(); 
            	// SOCIETY_INFO is replaced by a new Society carrying only the housing's society
            	// id. It is left untouched when the housing or its society id is null.
            	if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getSocietyId() != null){
            		CommonConstant.SOCIETY_INFO = new Society();
                	CommonConstant.SOCIETY_INFO.setId(CommonConstant.HOUSING_INFO.getSocietyId());
            	}
        		
        	}
        }
	}
	//跳入详细页面
	public static void showAnnouncementActivity(Context context,Integer announcementId){
		// announcementId must not be null, since putInt unboxes it into the "id" extra.
		Intent intent = new Intent(context,
				SocietyAnnouncementListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", announcementId);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	//跳入详细页面
	public static void showBreastActivity(Context context,Integer moodId){
		// Fills MEMBER_INFO before it is put under "member". If no logged-in member is stored,
		// null is passed.
		if(CommonConstant.MEMBER_INFO == null){
			getMemberInfo(context);
		}
		
		Intent intent = new Intent(context,
				MemberMoodDetailsActivity.class);
		Bundle b = new Bundle();
		b.putInt("mood_id", moodId);
		b.putString("relationship", "myself");
		b.putSerializable("member", CommonConstant.MEMBER_INFO);
		intent.putExtras(b);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	//跳入详细页面
	public static void showCardDetailActivity(Context context,Integer postId){
		// The post id is wrapped in an otherwise empty SocietyCard. The Bundle is nested under the
		// "bundle" extra rather than merged with putExtras, so its entries are not top-level
		// extras.
		Intent intent = new Intent(context,
				SocietyCardDetailActivity.class);
		Bundle bundle = new Bundle();
		SocietyCard societyCard = new SocietyCard();
		societyCard.setId(postId);
		bundle.putSerializable("societyCard", societyCard);
		intent.putExtra("bundle", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	//跳入加朋友页面
	public static void showMemberAddFriendActivity(Context context){
		// The intent carries no extras, so any member data the opened screen uses comes from the
		// shared CommonConstant fields loaded here.
		if(CommonConstant.MEMBER_INFO == null){
			getMemberInfo(context);
		}
		
		Intent intent = new Intent(context,
				MemberMessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	
	//跳入私信详情页面
	public static void showLetterDetailMessage(Context context ,String userName, String messageContent,String contentType,
			String sendTime,String unReadLSIds,String photo,Integer messageId){
		// Posts a private-letter notification instead of opening a screen. Tapping it opens the
		// chat screen with the rebuilt letter.
		if(CommonConstant.MEMBER_INFO == null){
			getMemberInfo(context);
		}
		int icon = R.drawable.ic_launcher;
		// The summary depends on contentType: "text" shows the message itself, "picture" and
		// "voice" show a bracketed label, and any other type leaves it empty.
		CharSequence contentText = ""; //设置私信的内容摘要
		if(TextUtils.equals("text", contentType)){
			contentText = messageContent;
		}else if(TextUtils.equals("picture", contentType)){
			contentText = "[图片]";
		}else if(TextUtils.equals("voice", contentType)){
			contentText = "[语音]";
		}
		CharSequence contentTitle = userName + "给您发来一条私信信息" ; // 通知栏标题
		
		// 创建通知
		// 设置图标，提示文字，提示时间
		Notification notification = new Notification(icon, userName + "给您发来一条私信信息", System.currentTimeMillis());
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动清除

		// Assigning rather than OR-ing clears earlier defaults, so sound and vibration end up as
		// the only defaults.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		notification.contentView = null;
		
		// 通过点击通知栏跳转到对应页面
		Intent intent =new Intent(context,MemberChatActivity.class);
		Bundle b = new Bundle();
		// The letter is rebuilt from the same fields the receiver parsed. It is nested under the
		// "bundle" extra with key "PrivateLetter".
		b.putSerializable("PrivateLetter", parasePrivateLetter(contentType,userName,messageContent,messageId,sendTime,unReadLSIds,photo));
		intent.putExtra("bundle", b);
		// messageId is the request code, so each id gets its own PendingIntent, and a later
		// message with the same id updates that one's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);	//标志位设置成 FLAG_UPDATE_CURRENT 表示：如果有相同的PendingIntent 的通知，则只更新原先PendingIntent中的extras
		// 设置通知栏标题、标题内容、跳转到页面
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		NotificationManager mNotificationManager = 
			(NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification id is also messageId, so a new letter with the same id replaces the
		// shown notification, while different ids stack.
		mNotificationManager.notify(messageId, notification);		
	}

	//跳入代金券订单列表页面
	public static void showVoucherOrder(Context context,String orderCode,String description,Integer voucherOrderId){
		
		// The order code serves as both ticker and title, and the description as body text.
		int icon = R.drawable.ic_launcher;
		CharSequence contentText = description; //通知内容
		CharSequence contentTitle = orderCode; // 通知栏标题
		
		// 创建通知
		// 设置图标，提示文字，提示时间
		Notification notification = new Notification(icon, orderCode, System.currentTimeMillis());
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动清除

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		notification.contentView = null;
		
		// 通过点击通知栏跳转到对应页面
		Intent intent =new Intent(context,MemberOrderVoucherListActivity.class);
		Bundle b = new Bundle();
		b.putInt("id",voucherOrderId);
		intent.putExtras(b);
		// Request code and notification id are both the fixed NOTIFY_ID 0. Each voucher
		// notification therefore replaces the previous one, and FLAG_UPDATE_CURRENT gives its
		// PendingIntent the newest voucherOrderId.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知栏标题、标题内容、跳转到页面
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		NotificationManager mNotificationManager = 
			(NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_ID, notification);		
	}
	
}
