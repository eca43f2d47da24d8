/*
 * Receives push-service callbacks and routes them into the app. onMessage parses a JSON payload,
 * records its messageId in the shared CommonConstant.messageIdList and, for letter types, stores
 * the letter through LetterOperation. It then either hands a fresh copy to every EventHandler in
 * ehList or, when none is registered, posts a notification via MessageUpdateActivity.
 * onNotificationClicked reads type and messageId from the custom content and opens the matching
 * screen. onBind saves the channel and user ids in SharedPreferences and in shared static fields;
 * the tag and unbind callbacks do nothing.
 */
package cn.welsavik.control.message;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.provider.LetterOperation;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.util.StringUtil;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	
	/** 收到透传消息时被调用
     *
     * @param context  上下文
     * @param message  推送的消息
     * @param customContentString  自定义内容,为空或者json字符串
     */
	 @Override
	 public void onMessage(Context context, String message,
			String customContentString) {
		 String title = null;
		 String messageContent = null;
		 String messageType = null;
		 // messageId defaults to 0, so it is still a number when the payload has none or parsing
		 // fails; the other fields stay null.
		 Integer messageId = 0;
		 String contentType = null;
		// A JSONException, such as a missing title, description or custom_content, stops parsing
		// at that point and keeps whatever was read so far.
		try {
			JSONObject jsonObject = new JSONObject(message);
			title = jsonObject.getString("title");
			messageContent = jsonObject.getString("description");
			JSONObject object = jsonObject.getJSONObject("custom_content");
			if(object.has("type") && !StringUtil.isNull(object.getString("type"))){
				messageType = object.getString("type");
			}
			if(object.has("messageId") && !StringUtil.isNull(object.getString("messageId"))){
				// getInt also accepts a numeric string. A non-numeric one throws, which also skips
				// contentType.
				messageId = object.getInt("messageId");
			}
			if(object.has("contentType") && !StringUtil.isNull(object.getString("contentType"))){
				contentType = object.getString("contentType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every message's id is recorded, including the default 0 and ids of non-letter types.
		CommonConstant.messageIdList.add(messageId);
		// Only types starting with "letter" go further; the rest are recorded and dropped.
		if(messageType != null && messageType.startsWith("letter")){
			// 类型格式：letter,...,发送时间,未读私信ID,头像
			String str[] = messageType.split(",");
            String sendTime = "";
            String unReadLSIds = "";
            String photo = "";
            // The last three comma parts are read from the end: "letter,x,t1,5,p.png" gives
            // sendTime "t1", unReadLSIds "5" and photo "p.png". With two parts or fewer all three
            // stay empty.
            if(str.length > 2){
            	sendTime = str[str.length - 3];
           	 	unReadLSIds = str[str.length - 2];
           	 	photo = str[str.length -1];
            }
            PrivateLetter privateLetter = MessageUpdateActivity.parasePrivateLetter(contentType, title, messageContent, messageId,sendTime,unReadLSIds,photo);
            LetterOperation letterOperation = new LetterOperation(context);
        	// The letter is stored under its sender id, which is messageId, before any handler or
        	// notification sees it.
        	letterOperation.insertLetter(privateLetter.getSenderId(), privateLetter);
            // Registered handlers take priority: while any exist, no notification is posted, and
            // each handler gets its own PrivateLetter built from the same fields.
            if(ehList.size() > 0){
            	for(int i=0; i< ehList.size() ;i++){
            		ehList.get(i).onMessage(
            				MessageUpdateActivity.parasePrivateLetter(contentType, title, messageContent, messageId,sendTime,unReadLSIds,photo));
            		
            	}
            }else{
            	MessageUpdateActivity.showLetterDetailMessage(context, title, messageContent,contentType, sendTime,unReadLSIds, photo, messageId);
            }
		}
	}

	/**
	 * 接收通知点击的函数。通知到达后，通知栏上会显示一条通知。 用户点击这条通知后，SDK会调用此函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,String description,String customContentString) {
			String messageType = null;
			Integer messageId = null;
			// Without custom content nothing is opened.
			if (!StringUtil.isNull(customContentString)) {
				JSONObject customJson = null;
				// Any parse error is swallowed and keeps the values read so far; messageId stays
				// null when absent.
				try {
					customJson = new JSONObject(customContentString);
					if (customJson.has("type")
							&& !StringUtil.isNull(customJson.getString("type"))) {
						messageType = customJson.getString("type");
					}
					if (customJson.has("messageId")
							&& !StringUtil.isNull(customJson
									.getString("messageId"))) {
						messageId = customJson.getInt("messageId");
					}
				} catch (Exception e) {
					
				}
			}
			// Unknown types are ignored. friendApply needs no id; the other types pass messageId,
			// which is null if it was absent.
			if (!StringUtil.isNull(messageType)) {
				// 通过点击通知跳入到对应的应用页面
				if("announcement".equals(messageType)){
					MessageUpdateActivity.showAnnouncementActivity(context, messageId);
				}else if("breast".equals(messageType)){
					MessageUpdateActivity.showBreastActivity(context, messageId);
				}else if("posts".equals(messageType)){
					MessageUpdateActivity.showCardDetailActivity(context, messageId);
				}else if("friendApply".equals(messageType)){
					MessageUpdateActivity.showMemberAddFriendActivity(context);
				}
			}			
		
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.startWork() 的回调函数。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		 // Only a successful bind, errorCode 0, is saved. The ids go to the private preferences
		 // file "channel_user_id" and to CommonConstant for in-process use.
		 if (errorCode == 0) {
             //保存channelId和userId
			 SharedPreferences sharedPreferences = context.getSharedPreferences("channel_user_id",0);
			 SharedPreferences.Editor editor = sharedPreferences.edit();
			 editor.putString("channel_id", channelId);
			 editor.putString("user_id", userId);
			 editor.commit();
			 CommonConstant.CHANNEL_ID = channelId;
			 CommonConstant.USER_ID = userId;
		 }
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
	
	
	/**
	 * Implemented by code that wants incoming letters delivered directly instead of as a
	 * notification.
	 */
	public interface EventHandler {
        void onMessage(PrivateLetter letter);
    }
	
	/**
	 * Shared static registry that onMessage reads. While it is non-empty, incoming letters produce
	 * no notification.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
}
