/*
 * Feeds a chat list with private letters. A letter whose sender differs from the logged-in member
 * gets a left-hand row, and any other letter gets a right-hand row. Each row is filled by content
 * type: emoji-converted text, a downloaded thumbnail that opens a full-image viewer, or a voice
 * bubble. Voice playback is shared state, made of one MediaPlayer field plus a sound state on each
 * letter. A bubble click stops the old player, marks only that letter PLAYING and refreshes the
 * list, so getView starts the matching frame animation. Outgoing rows show a spinner while
 * sending, or a reload icon on failure whose click goes to the ReSendMessageListener set by the
 * caller.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.ShowBigImageActivity;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.IOException;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<PrivateLetter> letterList;
	/**
	 * Player for the voice letter now playing. PlayVoiceListener creates a new one on each click,
	 * and stopVoice releases it and sets it to null.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * One animation drawable per side, shared by all rows of that side; getView puts it on a row's
	 * voice image only while that row's letter is PLAYING.
	 */
	private AnimationDrawable leftFrameAnim;
	private AnimationDrawable rightFrameAnim;
	/**
	 * Voice image of the most recently bound voice row, overwritten on each bind in getView.
	 * PlayVoiceListener compares against it to ignore a repeated click on a bubble that is already
	 * playing.
	 */
	private ImageView previousClickView;
	public ChatMsgAdapter(Context context, List<PrivateLetter> privateLetterList) {
		super();
		this.context = context;
		this.letterList = privateLetterList;
		this.layoutInflater = layoutInflater.from(context);
		initAnimation();
	}
	
	/**
	 * 语音播放动画初始化
	 */
	private void initAnimation() {
		// The cast requires these resources to inflate as AnimationDrawable, or a
		// ClassCastException is thrown during construction.
		leftFrameAnim = (AnimationDrawable) context.getResources().getDrawable(R.anim.chat_voice_left);
		rightFrameAnim = (AnimationDrawable) context.getResources().getDrawable(R.anim.chat_voice_right);
	}

	@Override
	public int getCount() {
		return letterList.size();
	}

	@Override
	public Object getItem(int position) {
		return letterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The row type comes from the letter's isComMeg flag, mapped to INCOME 0 or SEND 1 to match
	 * getViewTypeCount's 2. getView itself picks the layout by comparing sender ids instead.
	 */
	@Override
	public int getItemViewType(int position) {	
		PrivateLetter entity = letterList.get(position);
		return entity.isComMeg() ? MessageType.INCOME : MessageType.SEND;
	}
	
	@Override
	public int getViewTypeCount() { //类型的数目: 0、1
		return 2;
	}
	
	/**
	 * 判断是收到的消息还是发送的消息
	 * @param senderID 发送者ID
	 * @return 收到的消息返回true
	 */
	private boolean isReceiveOrSend(Integer senderID) {
		// senderID must be non-null because equals is called on it. It is compared with the id of
		// the logged-in member held in CommonConstant.MEMBER_INFO.
		return !senderID.equals(CommonConstant.MEMBER_INFO.getMemId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		PrivateLetter entity = letterList.get(position);
		boolean isComMsg = isReceiveOrSend(entity.getSenderId());
		// A fresh holder and layout are built when there is no recycled view, or when the recycled
		// view has no tag under the position-based key. The side flag picks the layout, and the
		// same nine views are looked up with that side's ids.
		if (convertView == null || convertView.getTag(2130837995 + position) == null) {
			viewHolder = new ViewHolder();
			if (isComMsg) {
				convertView = layoutInflater.inflate(R.layout.chatting_item_msg_text_left, parent, false);
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime_left);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead_left);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent_left);
				viewHolder.senderImageView = (ImageView) convertView.findViewById(R.id.chattring_imageview_left);
				viewHolder.voiceImageViewLl = (LinearLayout) convertView.findViewById(R.id.chattring_voice_left_ll);
				viewHolder.voiceImageView = (ImageView) convertView.findViewById(R.id.chattring_voice_left);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.tv_progressBar_left);
				viewHolder.reloadIv = (ImageView) convertView.findViewById(R.id.tv_reload_left);
				viewHolder.contentLl = (LinearLayout) convertView.findViewById(R.id.tv_chatcontent_left_ll);
			} else {
				convertView = layoutInflater.inflate(R.layout.chatting_item_msg_text_right, parent, false);
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime_right);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent_right);
				viewHolder.senderImageView = (ImageView) convertView.findViewById(R.id.chattring_imageview_right);
				viewHolder.voiceImageViewLl = (LinearLayout) convertView.findViewById(R.id.chattring_voice_right_ll);
				viewHolder.voiceImageView = (ImageView) convertView.findViewById(R.id.chattring_voice_right);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.tv_progressBar_right);
				viewHolder.reloadIv = (ImageView) convertView.findViewById(R.id.tv_reload_right);
				viewHolder.contentLl = (LinearLayout) convertView.findViewById(R.id.tv_chatcontent_right_ll);
			}
			viewHolder.isComMsg = isComMsg;			
		}
		
		// Incoming rows show the sender's photo; outgoing rows show the logged-in member's own
		// photo.
		String photo;
		if (isComMsg)
			photo = entity.getSenderPhoto();
		else
			photo = CommonConstant.MEMBER_INFO.getMemberPhoto();
		String url = ActivityUtil.changeImageUrl(context, context.getClass(), photo);
		// The download tag is the URL followed by ",true". If the head view already carries that
		// tag, no new download is queued; otherwise the placeholder is shown and a task is added.
		// doTask then runs the queue under the context's class name.
		String tag = url + ",true";
		if (!tag.equals(String.valueOf(viewHolder.ivHead.getTag()))) {
			viewHolder.ivHead.setBackgroundResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url, viewHolder.ivHead);
		}
		CommonConstant.downloadImage.doTask(context.getClass().getName());

		// Send times that parse as dates are reformatted through DateUtil; any other string is
		// shown unchanged.
		if (DateUtil.isDateString(entity.getSendTime()))
			viewHolder.tvSendTime.setText(DateUtil.getCompleteTime(DateUtil
					.ToDateTime(entity.getSendTime(), 1)));
		else
			viewHolder.tvSendTime.setText(entity.getSendTime());
		// Each content type hides the views of the other two. For text and picture rows,
		// contentLl's click listener is cleared so that a recycled voice row's PlayVoiceListener
		// cannot fire.
		if (TextUtils.equals("text", entity.getContentType())) {
			viewHolder.voiceImageViewLl.setVisibility(View.GONE);
			viewHolder.voiceImageView.setVisibility(View.GONE);
			viewHolder.senderImageView.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, entity.getLetterContent());
			viewHolder.tvContent.setText(spannableString);
			viewHolder.contentLl.setOnClickListener(null);				
		} else if (TextUtils.equals("picture",
				entity.getContentType())) {
			viewHolder.voiceImageViewLl.setVisibility(View.GONE);
			viewHolder.voiceImageView.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.senderImageView.setVisibility(View.VISIBLE);
			String imageUrl = ActivityUtil.changeImageUrl(context, context.getClass(), entity.getContentPicSmall());
			String imageTag = imageUrl + ",true";
			// The thumbnail is also reloaded when the letter's message state changed since its
			// last load. Storing the current state as the previous one means a later bind skips
			// the download unless the URL or the state changes again.
			if (!imageTag.equals(String.valueOf(viewHolder.senderImageView.getTag()))
					|| entity.getPreMessageState() != entity.getMessageState()) {
				viewHolder.senderImageView.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(imageUrl, viewHolder.senderImageView);
				entity.setPreMessageState(entity.getMessageState());
			}
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			// The click handler locates this picture by its full content path, not the thumbnail
			// URL, among all picture letters. getPictureList supplies the comma-joined URLs for
			// the viewer.
			final String bigImageUrl = entity.getLetterContent();
			viewHolder.senderImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUtil.showBigImageActivity(context, 
							getPictureList(), getCurrentPositionImage(bigImageUrl));
				}
			});
			viewHolder.contentLl.setOnClickListener(null);
		} else if (TextUtils.equals("voice", entity.getContentType())) {
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.senderImageView.setVisibility(View.GONE);
			viewHolder.voiceImageViewLl.setVisibility(View.VISIBLE);
			viewHolder.voiceImageView.setVisibility(View.VISIBLE);
			// The side flag is stored as the voice image's tag. contentLl's tag holds that image,
			// so PlayVoiceListener can reach the image from the clicked layout.
			previousClickView = viewHolder.voiceImageView;
			previousClickView.setTag(isComMsg);
			viewHolder.contentLl.setTag(viewHolder.voiceImageView);
			viewHolder.contentLl.setOnClickListener(new PlayVoiceListener(entity, isComMsg));
		}
		// Two keyed tags carry the side and the sender id for the head click listener; the
		// drawable ids serve only as tag keys.
		viewHolder.ivHead.setTag(R.drawable.member_center_bg, isComMsg);
		viewHolder.ivHead.setTag(R.drawable.member_photo, entity.getSenderId());
		viewHolder.ivHead.setOnClickListener(headiv_click_listener);

		// Only outgoing rows show send progress: a spinner for SENDING, and a reload icon for
		// FAILURE that carries the letter as its tag for resending. Any other state shows neither.
		if (!isComMsg) {			
			if (entity.getMessageState() == MessageState.SENDING) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.reloadIv.setVisibility(View.GONE);
			} else if (entity.getMessageState() == MessageState.FAILURE) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.reloadIv.setVisibility(View.VISIBLE);
				viewHolder.reloadIv.setTag(entity);
				viewHolder.reloadIv.setOnClickListener(reload_iv_click_listener);
			} else if (entity.getMessageState() == MessageState.SUCCESS) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.reloadIv.setVisibility(View.GONE);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.reloadIv.setVisibility(View.GONE);
			}
		}
		
		// 设置播放声音动画
		if (entity.getSoundState() == SoundState.PLAYING) {
			if (viewHolder.voiceImageView.getBackground() instanceof AnimationDrawable){
				AnimationDrawable tmp=(AnimationDrawable)viewHolder.voiceImageView.getBackground();
				if((tmp!=null) && tmp.isRunning()){
					tmp.stop();
				}					
			}
			if (isComMsg) {
				viewHolder.voiceImageView.setBackgroundDrawable(leftFrameAnim);
				leftFrameAnim.start();
			} else {
				viewHolder.voiceImageView
						.setBackgroundDrawable(rightFrameAnim);
				rightFrameAnim.start();
			}
		} else {
			 // Stops a running animation left on a recycled view before the static icon replaces
			 // it.
			 if (viewHolder.voiceImageView.getBackground() instanceof AnimationDrawable){
                AnimationDrawable tmp=(AnimationDrawable)viewHolder.voiceImageView.getBackground();
                if((tmp!=null) && tmp.isRunning()){
                    tmp.stop();
                }
                    
            }
			if (isComMsg) {
				viewHolder.voiceImageView
						.setBackgroundResource(R.drawable.chat_msg_voice_left);
			} else {
				viewHolder.voiceImageView
						.setBackgroundResource(R.drawable.chat_msg_voice_right);
			}
		}
		return convertView;
	}
	
	
	/**
	 * 停止语音
	 */
	public void stopVoice() {
		// Only a playing player is stopped; any existing player is released. The field is then
		// null, so getMediaPlayer returns null.
		if (mMediaPlayer != null) {
			// Only a playing player is stopped, but any existing player is released, which puts
			// the field back to null.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	/**
	 * 停止播放语音动画
	 */
	public void stopAnima() {
		
		// Marks every letter STOP and refreshes, so getView puts the static voice icon back on
		// every row. The player itself is handled only by stopVoice.
		resetSoundState();
		notifyDataSetChanged();
		
	}
	
	/**
	 * 重置声音状态
	 */
	private void resetSoundState() {																
		// A null list has no states to reset.
		if (letterList != null) {
			for (PrivateLetter letter : letterList) {
				letter.setSoundState(SoundState.STOP);
			}
		} else {
			return;
		}
		
	}
	
	/**
	 * 获取图片地址
	 */
	private String getPictureList() {
		// Builds a comma-separated string of full URLs, one for each picture letter, in list
		// order. The prefix comes from the imageDomain setting for ShowBigImageActivity. For
		// example, pictures with contents a.jpg and b.jpg give prefix+a.jpg,prefix+b.jpg, and
		// isFirst keeps a comma out before the first entry.
		StringBuffer stringBuffer = new StringBuffer();
		boolean isFirst = true;
		String prefixUrl = ActivityUtil.getUrlPrefixUrlWithClassName(context, ShowBigImageActivity.class, "imageDomain");
		for (PrivateLetter privateLetter : letterList) {
			if (privateLetter.getContentType().equals("picture")) {
				if (isFirst) {
					isFirst = false;
				} else {
					stringBuffer.append(",");
				}
				stringBuffer.append(prefixUrl + privateLetter.getLetterContent());
			}
		}
		return stringBuffer.toString();
	}
	
	/**
	 * 获取当前点击的图片位置
	 * @param currentUrl 当前图片地址
	 */
	private int getCurrentPositionImage(String currentUrl) {
		// Counts the picture letters that come before the first one whose content equals
		// currentUrl, which matches its index in getPictureList. For example, pictures a, b, c
		// with currentUrl b give 1. If none match, the result is the total number of picture
		// letters.
		int position = 0;
		for (PrivateLetter privateLetter : letterList) {
			if (privateLetter.getContentType().equals("picture")) {
				if (privateLetter.getLetterContent().equals(currentUrl)) {
					break;
				}
				position ++;
			}
		}
		return position;
	}
	
	/**
	 * 播放语音
	 */
	private class PlayVoiceListener implements View.OnClickListener {
		/**
		 * The letter and side captured when the row was bound, used when its bubble is clicked.
		 */
		private PrivateLetter privateLetter;
		private boolean isComMsg;
		
		public PlayVoiceListener(PrivateLetter privateLetter,
				boolean isComMsg) {
			this.privateLetter = privateLetter;
			this.isComMsg = isComMsg;
		}

		@Override
		public void onClick(View linearLayout) {	
			// The clicked layout's tag is the voice image stored in getView. The click is ignored
			// when that image is previousClickView and this letter is already PLAYING.
			ImageView imageView = (ImageView) linearLayout.getTag();
			if (previousClickView != null && previousClickView == imageView 
					&& this.privateLetter.getSoundState() == SoundState.PLAYING) {
				return;
			}
			
			// Any earlier player is released before the network and content checks, so even a
			// failed check leaves no earlier audio playing.
			stopVoice();
			if (!ActivityUtil.checkNetWork(context)) {
				ToastUtil.showToast(context,
						context.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				return;
			}
			
			if (TextUtils.isEmpty(this.privateLetter.getLetterContent())) {
				ToastUtil.showToast(context, "未找到语音", Toast.LENGTH_SHORT);
				return;
			}
			
			// After the reset only this letter is PLAYING. The refresh starts its animation before
			// the audio has been prepared.
			resetSoundState();
			privateLetter.setSoundState(SoundState.PLAYING);
			notifyDataSetChanged();
			// The voice address is the imageDomain prefix followed by the letter content.
			String playerPath = ActivityUtil.getUrlPrefixUrl(context, "imageDomain") 
					+ privateLetter.getLetterContent();
			Uri uri = Uri.parse(playerPath);
			// A new player is built for each click. Preparation is asynchronous, and onPrepared
			// starts playback once the source is ready.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(context, uri);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mMediaPlayer.prepareAsync();
				// Both listeners are attached after prepareAsync(), and both return the letter to STOP so
				// its row goes back to the static icon.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						privateLetter.setSoundState(SoundState.STOP);
						notifyDataSetChanged();
					}
				});
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						privateLetter.setSoundState(SoundState.STOP);
						notifyDataSetChanged();
						return true;
					}
				});
			} catch (IllegalArgumentException e) {
				// If setup fails with any of these exceptions, the player is released and every
				// letter is set back to STOP.
				e.printStackTrace();
				stopVoice();
				stopAnima();
			} catch (SecurityException e) {
				e.printStackTrace();
				stopVoice();
				stopAnima();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stopVoice();
				stopAnima();
			} catch (IOException e) {
				e.printStackTrace();
				stopVoice();
				stopAnima();
			}
		}
	}

	/**
	 * Holds one row's views, looked up from the side chosen when the row was inflated; isComMsg
	 * records that side.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public LinearLayout contentLl;
		//发送或者接受图片信息
		public ImageView senderImageView;
		//发送语音
		public ImageView voiceImageView;
		//显示语音布局
		public LinearLayout voiceImageViewLl;
		public ImageView ivHead;
		public ProgressBar progressBar;
		public ImageView reloadIv;
		public boolean isComMsg = true;
	}

	/**
	 * 消息发送状态
	 *
	 */
	public interface MessageState {
		/**
		 * Compared with PrivateLetter.getMessageState in getView to choose between spinner and
		 * reload icon.
		 */
		int SENDING = 0;
		int FAILURE = 1;
		int SUCCESS = 2;
	}

	/**
	 * 消息类型
	 *
	 */
	public interface MessageType {
		/**
		 * Values returned by getItemViewType; getViewTypeCount's 2 covers both.
		 */
		int INCOME = 0;
		int SEND = 1;
	}

	/**
	 * 语音的状态(正在播放和停止)
	 *
	 */
	public interface SoundState {
		/**
		 * Sound state kept on each letter; getView animates only letters that are PLAYING.
		 */
		int PLAYING = 0;
		int STOP = 1;
	}

	/**
	 * 点击头像监听事件
	 */
	private View.OnClickListener headiv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the side and sender id tags that getView sets on every head view; both must be
			// present or unboxing fails. Incoming heads open the friend data screen and outgoing
			// heads open the member data screen, each with the sender id.
			boolean flag = (Boolean) v.getTag(R.drawable.member_center_bg);
			if (flag)
				ActivityUtil.showMemberFriendDataActivity(context, (Integer)v.getTag(R.drawable.member_photo), null);
			else 
				ActivityUtil.showMemberDataActivity(context, null, (Integer)v.getTag(R.drawable.member_photo));
		}
	};

	/**
	 * 重新发送的点击监听事件
	 */
	private View.OnClickListener reload_iv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The letter comes from the reload icon's tag, which getView sets only on FAILURE
			// rows. Nothing happens if no listener has been registered.
			PrivateLetter privateLetter = (PrivateLetter) v.getTag();
			if (reSendMessage != null) {
				reSendMessage.reSendMessage(privateLetter);
			}
		}
	};
	
	/**
	 * 重新发送请求接口
	 *
	 */
	public interface ReSendMessageListener {
		public void reSendMessage(PrivateLetter privateLetter);
	}

	/**
	 * 重新发送请求接口声明
	 */
	private ReSendMessageListener reSendMessage;

	/**
	 * 重新发送请求接口set方法
	 * @param reSendMessage 重新发送监听
	 */
	public void setReSendMessage(ReSendMessageListener reSendMessage) {
		// Registers the handler that receives failed letters when their reload icon is tapped.
		this.reSendMessage = reSendMessage;
	}
	
	/**
	 * 获取MediaPlayer对象
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
}
