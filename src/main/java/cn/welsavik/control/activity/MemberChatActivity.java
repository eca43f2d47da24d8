/*
 * Runs a one-to-one private-letter chat screen. It loads the conversation in pages of 20 letters,
 * from the local database or the server, on background threads, and shows it in a pull-to-refresh
 * list where a pull loads the next older page. Text, album pictures and press-and-hold voice
 * recordings are each added to the list at once as placeholder letters, sent on a worker thread,
 * then replaced in place by the server's reply or marked failed. The query and send workers post
 * their results to Handlers created with the activity, which update privateLetterList, the adapter
 * and the database. Pushed letters reach this screen only while it sits in MyPushMessageReceiver's
 * handler list, between onResume and onPause; letters from other senders become system
 * notifications.
 */
package cn.welsavik.control.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.adapter.ChatMsgAdapter;
import cn.welsavik.control.message.MyPushMessageReceiver;
import cn.welsavik.control.provider.LetterOperation;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.service.MemberPrivateLetterQueryService;
import cn.welsavik.service.impl.MemberPrivateLetterQueryServiceImpl;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.ListViewDialogFragment;
import cn.welsavik.util.localPic.ImageItem;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 成员聊天
 * 
 */
public class MemberChatActivity extends BaseActivity implements
		MyPushMessageReceiver.EventHandler,DialogListener.ListViewDialogListener {
	/** 新消息 */
	public static final int NEW_MESSAGE = 1;
	/**
	 * Set to this activity in onCreate; used for toasts and service constructors, including from
	 * worker threads.
	 */
	private Context context;

	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private FaceRelativeLayout faceRelativeLayout;// 自定义表情View

	/**
	 * The adapter holds this same list object, so every change must be followed by
	 * setOrUpdateAdapter to redraw.
	 */
	private List<PrivateLetter>privateLetterList;

	/**
	 * Picture files made from album picks in onActivityResult; sendImage sends each of them and
	 * then clears the list.
	 */
	private List<File> files = new ArrayList<File>();
	private String savePath;
	/**
	 * 1-based page index. Each page is 20 letters, the size that both the database count check and
	 * the scroll restore assume.
	 */
	private Integer currentPage = 1;
	/**
	 * initRefresh enables pulling only when this is above 1. It is set from the server's page
	 * count or from the local row count rounded up.
	 */
	private Integer totalPage = 0;
	private PageBean pageBean = null;
	/**
	 * Created lazily by whichever worker needs it first.
	 */
	private MemberPrivateLetterQueryService pmService;
	/**
	 * Local store of letters, keyed by the conversation partner's sender id.
	 */
	private LetterOperation letterOperation;
	// 当前会话的私信
	private PrivateLetter privateLetterMain;
	/**
	 * Created once by setOrUpdateAdapter over privateLetterList; later changes only notify it.
	 */
	private ChatMsgAdapter mAdapter;
	private int prePosition = 0;
	/**
	 * Set when a new letter is sent and cleared by sendPricateLetterHandler on any result; the
	 * send button refuses text while it is true.
	 */
	private boolean isSend = false;

	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;
	private String mRecAudioPath;
	/**
	 * Prefix for the temporary .amr files that startRecord creates in mRecAudioPath.
	 */
	private String mPrefixVoiceStr = "recaudio_";

	/**
	 * Drives the level meter: startRecord schedules updateVoiceSizeRunnable here and stopRecord
	 * removes it.
	 */
	private Handler updateVoiceSizeHandler = new Handler();
	private TextView pressSendVoice;
	private LinearLayout voiceSizeLayout, voiceSizeLl;
	private TextView voiceGuideTv;
	/**
	 * Meter bars in reverse child order of voiceSizeLl, so index 0 is its last child;
	 * updateVoiceSize shows bars 0 up to the current level.
	 */
	private View[] voiceSizeArr;
	/**
	 * Guide texts for the press-and-hold recording. The DOWN text (release to cancel) shows while
	 * the finger is above the bottom of the meter overlay, and the UP text (slide up to cancel)
	 * shows while it is below.
	 */
	private static final String VOICE_GUIDE_MESSAGE_DOWN = "松开手指，取消发送";
	private static final String VOICE_GUIDE_MESSAGE_UP = "手指上滑，取消发送";
	private boolean isVoiceState = false;
	public enum VoiceState {
		PREFACE, STARTED
	}

	/**
	 * PREFACE while idle, STARTED from a press inside pressSendVoice until release. A recording
	 * starts only from PREFACE, so a second press cannot open a second recorder.
	 */
	private VoiceState voiceState = VoiceState.PREFACE;

	/**
	 * Press and release times in milliseconds; a recording shorter than 2000 ms is not sent.
	 */
	private long startRecordeTime;
	private long endRecordeTime;

	private ImageViewContainer imageViewContainer;

	/**
	 * The page fetched by the latest queryPricateLetteThread run; the worker fills it and the
	 * query handler merges it into privateLetterList and the database.
	 */
	private List<PrivateLetter> tmpPrivateList;
	//是否更新数据库(默认：不更新)
	private boolean isUpdateDatabase = false;
	//true:更新数据库时只插入未读消息，false:全部插入
	private boolean isDataBaseValue = false; 

	//记录是否用户做刷新动作
	private boolean isRefresh = false;
	//记录数据是来源数据库还是服务器(默认:不是来自数据库)
	private boolean isDatabase = false;
	/** 震动提醒 */
	private Vibrator vibrator;

	/**
	 * Content type strings stored on letters. The send worker picks its service call by these, and
	 * createNotifycation compares against the same literal values.
	 */
	public interface PrivateLetterType{
		String TEXT = "text";
		String PICTURE = "picture";
		String VOICE = "voice";
	}
	/**
	 * 跳转到相册选择图片
	 */
	private FaceRelativeLayout.ChooseImageIntentListener chooseImageIntenrListener = new FaceRelativeLayout.ChooseImageIntentListener() {

		// Opens the custom album with multiple choice and 3 under call_image_num. Request code 19
		// is the one onActivityResult treats as an album return, reading the picks from the
		// imagePathList extra.
		@Override
		public void startActivity() {
			Intent intent = new Intent(context, SocietyCustomAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("call_album_code", 19);
			bundle.putBoolean("multiple_choice", true); 
			bundle.putInt("call_image_num", 3);

			intent.putExtras(bundle);
			startActivityForResult(intent, 19);
		}
	};

	/**
	 * 获取聊天记录的数据处理handler
	 */
	private Handler queryPricateLetteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Completes the pull animation first, even on failure, so the list never stays in the
			// refreshing state.
			mPullRefreshListView.onRefreshComplete();
			initList();
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// A database page replaces the whole list with what queryLetter returned.
				if(isDatabase){
					privateLetterList.clear();
					privateLetterList.addAll(tmpPrivateList);
				}else{
					// These four steps put the new page in front of the current rows and keep its
					// order. With rows [5,6] and page [3,4], the list becomes [6,5] and the page
					// [4,3]; together they give [6,5,4,3], and the final reverse gives [3,4,5,6].
					// The page itself is left reversed, which is the order the inserts below walk.
					Collections.reverse(privateLetterList);
					Collections.reverse(tmpPrivateList);
					privateLetterList.addAll(tmpPrivateList);
					Collections.reverse(privateLetterList);
				}
				// The first load builds the adapter and the pull setup; a pull only refreshes the
				// adapter and keeps the reading position.
				if(!isRefresh){
					initListView();
				}else{
					setOrUpdateAdapter();
				}
				//判断是否需要更新数据库
				if(isUpdateDatabase){
					//是否只插入未读消息
					if(isDataBaseValue){
						// Only the first load of a conversation that has stored rows and unread
						// letters sets isDataBaseValue, so only letters whose isRead is "no" are
						// inserted.
						List<PrivateLetter> unReadPrivateList = new ArrayList<PrivateLetter>();
						//记录未读消息
						for(int i=0;i<tmpPrivateList.size();i++){
							if("no".equals(tmpPrivateList.get(i).getIsRead())){
								unReadPrivateList.add(tmpPrivateList.get(i));
							}
						}
						//更新数据库
						if(unReadPrivateList!=null && unReadPrivateList.size()>0){
							for(int i=0;i<unReadPrivateList.size();i++){
								letterOperation.insertLetter(privateLetterMain.getSenderId(), unReadPrivateList.get(i));
							}
						}
					}else{
						// Server pages for an empty database, or for a pull past the stored rows,
						// are inserted whole.
						for(int i=0;i<tmpPrivateList.size();i++){
							letterOperation.insertLetter(privateLetterMain.getSenderId(), tmpPrivateList.get(i));
						}
					}

				}
				// Marks the conversation's unread ids as read on the server once, after the first
				// load.
				if(!isRefresh){
					addReadLetter(privateLetterMain);
				}
			} else {
				// An empty page also arrives as error, so a conversation with no letters yet shows
				// this timeout toast.
				ToastUtil.showToast(context, "数据请求超时，请重新刷新！", 1);
			}
		}
	};
	/**
	 * 发送私信数据处理handler
	 */
	private Handler sendPricateLetterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				PrivateLetter privateLetter = (PrivateLetter)msg.getData().getSerializable("privateLetter");
				if(privateLetter!=null){
					// Message state is 2 after a successful send and 1 after a failure;
					// createPrivateLetter starts new letters at 0.
					privateLetter.setMessageState(2);
					// The reply takes the placeholder's current list index, so it overwrites the
					// placeholder row in place.
					privateLetter.setCurrentPostion(indexOfLetter((PrivateLetter) msg.obj));
					// Replaces the placeholder row with the server's letter and stores it under
					// the conversation partner's id.
					updatePreviousPrivateLetter(privateLetter);
					letterOperation.insertLetter(privateLetterMain.getSenderId(), privateLetter);
				}

				// Deletes the sent letter's local recording or picture file; text letters carry no
				// file, and deleteTmpVoiceFile ignores the null.
				deleteTmpVoiceFile((File) msg.getData().getSerializable("file"));
			}else if(!StringUtil.isNull(result) && "error".equals(result)){
				PrivateLetter privateLetter = (PrivateLetter)msg.getData().getSerializable("privateLetter_error");
				if(privateLetter!=null){
					privateLetter.setMessageState(1);
					// Uses the same object-identity lookup as the success path, falling back to
					// the stored position.
					privateLetter.setCurrentPostion(indexOfLetter(privateLetter));
					updatePreviousPrivateLetter(privateLetter);
				}
				ToastUtil.showToast(context, "发送失败", 0);
			}

			// Cleared on every result, so the send button accepts text again.
			isSend = false;
		}
	};
	/**
	 * 标记已读私信数据处理handler
	 */
	private Handler readPricateLetterHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result=msg.getData().getString("result");
			if (!StringUtil.isNull(result)&&"success".equals(result)) {

			}else if (StringUtil.isNull(result)&&"time_out".equals(result)) {

			}else if (StringUtil.isNull(result)) {

			}else if ("error".equals(result)) {

			}
		}
	};

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private ImageViewContainer.AddImageClickListener addImageClickListener = new ImageViewContainer.AddImageClickListener() {

		@Override
		public void onClick() {
			// Switches theme before showing the dialog. The chosen label comes back through
			// onListItemSelected, which compares it against these same two strings.
			setTheme(R.style.DefaultLightTheme);
			ListViewDialogFragment.show(MemberChatActivity.this, "请选择：",
					new String[] { "相册", "相机" });
		}
	};
	private FaceRelativeLayout.AddEditextOnClikListener addEditextOnClikListener = new FaceRelativeLayout.AddEditextOnClikListener() {

		@Override
		public void onClikListener() {
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 100 ms after the input field is clicked and scrolls to the last row,
					// but only when the list has any rows.
					if (mListView.getCount() > 0) {
						mListView.setSelection(mListView.getAdapter().getCount());
					}
				}
			}, 100);
		}
	};

	private FaceRelativeLayout.RecordBtnClickListener recordBtnClickListener = new FaceRelativeLayout.RecordBtnClickListener() {

		@Override
		public void record(View v) {
			// The button's tag holds the state: null means idle, so a click starts recording; any
			// tag means recording, so a click stops it. This button flow records but does not
			// send.
			if (v.getTag() == null) {
				startRecord();
				((View) v).setTag("start");
				((Button) v).setText("停止录制");
			} else {
				stopRecord();
				((View) v).setTag(null);
				((Button) v).setText("开始录制");
			}
		}
	};

	private FaceRelativeLayout.SetSendBtnClickListener sendBtnClickListener = new FaceRelativeLayout.SetSendBtnClickListener() {
		@Override
		public void onClikListener() {
			// Only one text send can run at a time, and empty input is ignored. The input is
			// cleared when the placeholder row is added.
			if(!isSend){
				String contString = faceRelativeLayout.getEditTextContent().toString();
				if (!TextUtils.isEmpty(contString))
					sendText(contString);
			}else{
				ToastUtil.showToast(context,"正在发送中", 0);
			}
		}
	};
	//消息重新发送
	private ChatMsgAdapter.ReSendMessageListener reSendMessageListener = new ChatMsgAdapter.ReSendMessageListener(){

		@Override
		public void reSendMessage(PrivateLetter privateLetter) {
			// Resends the same row object, so sendPricateLetterHandler finds it by identity and
			// replaces it in place.
			startSendPricateLetterThread(privateLetter);
		}

	};

	/**
	 * 消息信息handler
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reached only through onMessage, which posts pushed letters here so the list and
			// notification work run on this handler's thread.
			if(msg.what==NEW_MESSAGE){
				PrivateLetter privateLetter = (PrivateLetter)msg.obj;
				if(privateLetter!=null){
					// Letters from the open conversation vibrate and join the list; any other
					// sender gets a system notification instead.
					if(privateLetter.getSenderId().equals(privateLetterMain.getSenderId())){
						createVibrator();
						updatePrivateLetter(privateLetter);
					}else{
						createNotifycation(privateLetter);
					}
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_chat);
		ExitUtil.getInstance().addActivity(this);

		// Storage paths are fixed before any view code runs; with no mounted storage, savePath and
		// mRecAudioPath stay null.
		letterOperation = new LetterOperation(this);
		getSDPath();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		registerView();
		bindListener();
		// Reads the letter under the same bundle and key that createNotifycation writes, so
		// tapping a notification reopens this screen for that sender. Without the letter no title
		// is set and no query runs.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			privateLetterMain=(PrivateLetter) bundle.get("PrivateLetter");
			if(privateLetterMain!=null){
				initTitle();

				Thread thread = new Thread(new queryPricateLetteThread());
				thread.start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the input view's bottom panel when it was open; only otherwise
			// does it leave the screen.
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideBottomView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Stops any running vibration once the screen is hidden; createVibrator fetches the
		// service again next time.
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The push receiver can reach onMessage only while this screen is in ehList: added here,
		// removed in onPause.
		MyPushMessageReceiver.ehList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cancels a pending no-more-records countdown and stops any voice playback or animation
		// the adapter started.
		if(mc!=null)
			mc.cancel();
		if(mAdapter!=null){
			mAdapter.stopVoice();
			mAdapter.stopAnima();
		}
		MyPushMessageReceiver.ehList.remove(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder left running, along with its meter callbacks.
		stopRecord();
		ExitUtil.getInstance().deleteActivity(this);
		// Evicts this screen's images from the shared memory cache; keys are the class name, a
		// dash and the URL.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberChatActivity.class
				.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberChatActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		// Rows stack from the bottom of the list, as in a chat.
		mListView.setStackFromBottom(true);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("发送",
				getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT_IMAGE_VOICE_FACE);
		faceRelativeLayout.setChooseImageIntenrListener(chooseImageIntenrListener);
		faceRelativeLayout.setAddEditextOnClikListener(addEditextOnClikListener);
		faceRelativeLayout.SetsendBtnClickListener(sendBtnClickListener);
		faceRelativeLayout.setRecordBtnClickListener(recordBtnClickListener);
		faceRelativeLayout.setVoiceMode(FaceRelativeLayout.VoiceMode.TOP);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.INTENT);
		pressSendVoice = (TextView) faceRelativeLayout.findViewById(R.id.btn_send_voice);

		voiceSizeLayout = (LinearLayout) findViewById(R.id.record_voice_float_view_ll);
		voiceSizeLl = (LinearLayout) findViewById(R.id.float_view_voice_ll);
		voiceGuideTv = (TextView) findViewById(R.id.float_view_guide_tv);
		// Fills the meter array from the last child to the first: with 5 children, index 0 is
		// child 4 and index 4 is child 0.
		voiceSizeArr = new View[voiceSizeLl.getChildCount()];
		for (int i = 0; i < voiceSizeArr.length; i++) {
			voiceSizeArr[i] = voiceSizeLl.getChildAt(voiceSizeArr.length - 1 - i);
		}
		imageViewContainer = (ImageViewContainer) findViewById(R.id.image_container_rl);
		imageViewContainer.setAddImageClickListener(addImageClickListener);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		// Returning false leaves the touch unconsumed by this listener; press-and-hold recording
		// is tracked in onTouchEvent.
		pressSendVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	/**
	 * 初始化头部信息
	 */
	private void initTitle(){
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		// Prefers the nickname and falls back to the member name when it is empty.
		if(!StringUtil.isNull(privateLetterMain.getSenderNickName())){
			title_tv.setText(privateLetterMain.getSenderNickName());
		}else{
			title_tv.setText(privateLetterMain.getSenderMemberName());
		}

	}
	private void initListView() {
		initRefresh();
		setOrUpdateAdapter();

		if (prePosition != 0) {
			mListView.setSelection(prePosition - 1);
		}

	}
	private void initRefresh() {
		// Pulling down is enabled only when more than one page exists. Each pull loads the next
		// older page or, past the last page, shows a no-more message after 300 ms.
		if (totalPage > 1) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Do work to refresh the list here.
					if (currentPage < totalPage) {
						currentPage++;
						queryPricateLetteThread queryPricateLetteThread = new queryPricateLetteThread();
						Thread thread = new Thread(queryPricateLetteThread);
						thread.start();
						isRefresh = true;
					} else {
						// No query runs on this path, so the countdown is what finishes the pull
						// animation, after 300 ms.
						if(mc==null)
							mc=new MyCountDown(300, 300);
						mc.start();
					}
				}
			});
		} else {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	private void setOrUpdateAdapter() {
		if (mAdapter == null) {
			mAdapter = new ChatMsgAdapter(this, privateLetterList);
			mListView.setAdapter(mAdapter);
			mAdapter.setReSendMessage(reSendMessageListener);
		} else {
			mAdapter.notifyDataSetChanged();
			if (isRefresh) {
				mListView.getSelectedItemPosition();
				// After a pull, the view jumps to the first row that was on screen before it. With
				// 20 rows shown, loading page 2 gives 40 rows, and 40 - (2 - 1) * 20 = 20, the old
				// first row.
				mListView.setSelection(privateLetterList.size() - (currentPage - 1) * 20);
			}

		}
	}
	private void initList(){

		// Creates the shared list once; every path that adds rows calls this first.
		if (privateLetterList == null) {
			privateLetterList = new ArrayList<PrivateLetter>();
		}

	}
	/**
	 * Loads one page into tmpPrivateList and sets three flags for the handler: whether the page
	 * came from the database, whether to store it, and whether to store only unread letters. A
	 * pull reads the database while it holds more than the rows already loaded, otherwise the
	 * server. The first load reads the server when the database is empty or the conversation has
	 * unread letters, otherwise the database.
	 */
	private class queryPricateLetteThread implements Runnable{
		@Override
		public void run() {	
			//判断是否是刷新做的动作，是:统一从数据库获取 ->先处理数据库
			if(isRefresh){
				//进行数据库的添加
				if(tmpPrivateList!=null){
					tmpPrivateList.clear();
				}
				int count = letterOperation.queryCount(privateLetterMain.getSenderId());
				//判断数据库记录是否够
				//数据库需要的记录总数大于当前页数的总记录，直接提取数据库数据
				if(count>(currentPage-1)*20){
					tmpPrivateList =  letterOperation.queryLetter(privateLetterMain.getSenderId(),currentPage);
					isUpdateDatabase = false;
					isDatabase = true;
				//数据库记录不够
				} else{
					pageBean = pmService.queryPrivateLetter(currentPage,privateLetterMain.getSenderId());
					if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
						tmpPrivateList = pageBean.getList();
					}
					// The server page is reversed here, before the handler merges it.
					Collections.reverse(tmpPrivateList);
					//更新数据库操作
					isUpdateDatabase = true;
					isDataBaseValue = false;
					isDatabase = false;
				}
				//第一次获取数据
			}else{
				//数据库判断是否有记录
				int count = letterOperation.queryCount(privateLetterMain.getSenderId());
				//数据库有记录
				if(count>0){
					//判断是否有未读的记录，有，需要从服务器上提取数据
					if(privateLetterMain.getUnReadCount()>0){
						//开启读取服务器上的私信服务
						if(pmService==null)
							pmService=new MemberPrivateLetterQueryServiceImpl(context);
						pageBean = pmService.queryPrivateLetter(currentPage,privateLetterMain.getSenderId());
						if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
							totalPage = pageBean.getTotalPage();
							tmpPrivateList = pageBean.getList();
						}
						if(tmpPrivateList!=null)
							Collections.reverse(tmpPrivateList);
						//更新数据库操作
						isUpdateDatabase = true;
						isDataBaseValue = true;

						//无需新私信
					}else{
						//获取当前总页数
						int yu = count%20;
						int chu = count/20;
						if(yu!=0){
							totalPage = chu+1;
						}else{
							totalPage = chu;
						}
						if(currentPage<=totalPage){
							tmpPrivateList =  letterOperation.queryLetter(privateLetterMain.getSenderId(),currentPage);
						}
					}
				} else{
					//开启读取服务器上的私信服务
					if(pmService==null)
						pmService=new MemberPrivateLetterQueryServiceImpl(context);
					// With an empty database the server is the only source, and every letter it
					// returns is stored.
					pageBean = pmService.queryPrivateLetter(currentPage,privateLetterMain.getSenderId());
					if(pageBean!=null){
						totalPage = pageBean.getTotalPage();
						tmpPrivateList = pageBean.getList();
					}
					//从服务器上提取下来的数据是第一次提取，所以需要再次颠倒
					if(tmpPrivateList!=null&&tmpPrivateList.size()>0)
						Collections.reverse(tmpPrivateList);
					//更新数据库操作
					isUpdateDatabase = true;
					isDataBaseValue = false;
				}
			}
			
			Bundle bundle=new Bundle();
			// Success means at least one letter; an empty or missing page is reported as error.
			if (tmpPrivateList != null&& tmpPrivateList.size() > 0) {
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			Message message = new Message();
			message.setData(bundle);
			queryPricateLetteHandler.sendMessage(message);
		}
	}
	/**
	 * Sends the ids of letters to mark as read to the server and posts the boolean outcome, as
	 * success or error, to readPricateLetterHandler.
	 */
	private class readPricateLetterThread implements Runnable{
		private String[] privateLetterArray;
		public readPricateLetterThread(String[] privateLetterArray){
			this.privateLetterArray=privateLetterArray;
		}
		@Override
		public void run() {
			if(pmService==null){
				pmService=new MemberPrivateLetterQueryServiceImpl(context);
			}
			boolean flag=pmService.readPrivateLetter(privateLetterArray);
			Message message=new Message();
			Bundle bundle=new Bundle();
			if(flag){

				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			readPricateLetterHandler.sendMessage(message);
		}
	}
	/**
	 * Sends one letter with the service call that matches its content type: text goes as content,
	 * pictures and voice as a one-file array. A reply inherits the placeholder's list position,
	 * and message.obj always carries the placeholder so the handler can find its row by identity.
	 */
	private class sendPricateLetterThread implements Runnable{
		private PrivateLetter mPrivateLetter;
		public sendPricateLetterThread(PrivateLetter privateLetter){
			mPrivateLetter = privateLetter;
		}
		@Override
		public void run() {
			if(pmService==null){
				pmService = new MemberPrivateLetterQueryServiceImpl(context);
			}
			PrivateLetter privateLetter = null;
			// A content type that matches none of the three leaves the reply null, which is
			// reported as an error.
			if(TextUtils.equals(PrivateLetterType.TEXT, mPrivateLetter.getContentType())){
				privateLetter = pmService.sendPrivateLetter(null, privateLetterMain.getSenderId(), privateLetterMain.getSenderPhoto(), mPrivateLetter.getLetterContent(), PrivateLetterType.TEXT);
			}else if(TextUtils.equals(PrivateLetterType.PICTURE, mPrivateLetter.getContentType())){
				File[] fileArray = {mPrivateLetter.getFile()};
				privateLetter = pmService.sendPrivateLetter(fileArray,privateLetterMain.getSenderId(),privateLetterMain.getSenderPhoto(), null,PrivateLetterType.PICTURE);
			}else if(TextUtils.equals(PrivateLetterType.VOICE, mPrivateLetter.getContentType())){
				File[] fileArray = {mPrivateLetter.getFile()};
				privateLetter = pmService.sendPrivateLetter(fileArray,privateLetterMain.getSenderId(),privateLetterMain.getSenderPhoto(), null,PrivateLetterType.VOICE);
			}

			final Message message = new Message();
			Bundle bundle = new Bundle();
			if(privateLetter!=null){
				privateLetter.setCurrentPostion(mPrivateLetter.getCurrentPostion());
				bundle.putSerializable("privateLetter", privateLetter);
				bundle.putSerializable("file", mPrivateLetter.getFile());
				bundle.putString("result", "success");
			} else{
				bundle.putSerializable("privateLetter_error", mPrivateLetter);
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			message.obj = mPrivateLetter;
			sendPricateLetterHandler.sendMessage(message);
		}
	}
	private void addPricateLetter(PrivateLetter privateLetter) {
		if(privateLetter!=null){
			initList();
			// The recorded position is the index the letter gets, which is the size before adding:
			// an empty list gives 0.
			privateLetter.setCurrentPostion(privateLetterList.size());
			privateLetterList.add(privateLetter);
			setOrUpdateAdapter();
			// Clears the input after a text send; the same call also runs for pictures and voice.
			faceRelativeLayout.clearEditText();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	//更新私信状态
	private void updatePreviousPrivateLetter(PrivateLetter privateLetter) {
		if(privateLetter!=null){
			initList();
			// Replaces the row at the letter's stored position; that position must lie inside the
			// list, or set throws.
			privateLetterList.set(privateLetter.getCurrentPostion(), privateLetter);
			setOrUpdateAdapter();
			faceRelativeLayout.clearEditText();
			mListView.setSelection(mListView.getCount() - 1);
		}
	}
	/**
	 * Finds a row by object identity, because stored positions go stale when a pull prepends older
	 * pages: a placeholder added at index 7 sits at 27 after 20 rows are prepended. The stored
	 * position is used only if the object is no longer in the list.
	 */
	private int indexOfLetter(PrivateLetter letter) {
		for (int i = 0; i < privateLetterList.size(); i++) {
			if (privateLetterList.get(i) == letter) {
				return i;
			}
		}
		return letter.getCurrentPostion();
	}
	//接收到来自服务器推送的私信
	private void updatePrivateLetter(PrivateLetter privateLetter) {
		if(privateLetter!=null){
			// Rewrites the pushed send time through DateUtil, parsing it with format 1 and
			// formatting it with getCompleteTime, before the row is shown.
			privateLetter.setSendTime(DateUtil.getCompleteTime(DateUtil.ToDateTime(privateLetter.getSendTime(), 1)));
			initList();
			privateLetterList.add(privateLetter);
			setOrUpdateAdapter();
			mListView.setSelection(mListView.getCount() - 1);
			// The pushed letter is now shown on this screen, so its unread ids are marked read on
			// the server.
			addReadLetter(privateLetter);
		}
	}
	/**
	 * 创建Notification
	 */
	private void createNotifycation(PrivateLetter privateLetter) {
		String content = "";
		// The notification text is the letter itself for text and a bracketed label for picture or
		// voice; any other type leaves it empty.
		if(TextUtils.equals("text", privateLetter.getContentType())){
			content = privateLetter.getLetterContent();
		}else if(TextUtils.equals("picture", privateLetter.getContentType())){
			content = "[图片]";
		}else if(TextUtils.equals("voice", privateLetter.getContentType())){
			content = "[语音]";
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(privateLetter.getSenderNickName()+"给您发来一条私信信息")
				.setContentText(content)
				.setAutoCancel(true);

		Intent resultIntent = new Intent(this, MemberChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PrivateLetter", privateLetter);
		// 传递参数
		resultIntent.setClass(context, MemberChatActivity.class);
		resultIntent.putExtra("bundle", bundle);

		TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
		stackBuilder.addParentStack(MemberChatActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(privateLetter.getSenderId(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.getNotification();
		notificationManager.notify(privateLetter.getSenderId(), notification);
	}

	private void addReadLetter(PrivateLetter privateLetter){
		// The unread ids arrive as one comma-separated string; nothing is sent when it is empty.
		if(!StringUtil.isNull(privateLetter.getUnReadLSIds())){
			String[] unReadLSIdsss = privateLetter.getUnReadLSIds().split(",");
			Thread thread = new Thread(new readPricateLetterThread(unReadLSIdsss));
			thread.start();
		}
	}
	/**
	 * 录音
	 */
	private void startRecord() {
		// Meter updates start before the recorder is set up; every failure path below calls
		// stopRecord, which removes them again.
		updateVoiceSizeHandler.postDelayed(updateVoiceSizeRunnable, 300);
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		try {
			// With no mounted storage, mRecAudioPath is null and new File throws
			// NullPointerException, which the catch turns into a stopped recording.
			File file = new File(mRecAudioPath);
			if (!file.exists()) {
				file.mkdir();
			}
			// createTempFile adds a unique part between the prefix and .amr, so recordings do not
			// overwrite each other.
			mRecAudioFile = File.createTempFile(mPrefixVoiceStr, ".amr", file);
		} catch (Exception e) {
			e.printStackTrace();
			stopRecord();
			return;
		}

		mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopRecord();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			stopRecord();
			return;
		}
		mMediaRecorder.start();
	}

	Runnable updateVoiceSizeRunnable = new Runnable() {
		@Override
		public void run() {
			updateVoiceSize();
			// Samples the level every 300 ms and reschedules itself until stopRecord removes it.
			updateVoiceSizeHandler.postDelayed(updateVoiceSizeRunnable, 300);

		}
	};

	private void stopRecord() {
		if (mMediaRecorder != null) {
			try {
				// stop can throw, for example when called right after start; the exception is
				// dropped so that release still runs.
				mMediaRecorder.stop();
			} catch (Exception e) {
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		updateVoiceSizeHandler.removeCallbacks(updateVoiceSizeRunnable);
	}
	/**
	 * 发送成功后删除临时文件
	 * @param file
	 */
	private void deleteTmpVoiceFile(File file){
		// Deletes only an existing regular file; the null that text letters pass is ignored.
		if(file!=null&&file.isFile()){
			file.delete();
		}
	}
	private void getSDPath() {
		// Both paths end in a slash because callers append file names directly, as sendRecord and
		// getBmpByCamera do.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zan_society/imagecache/";
			mRecAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zan_society/voice/";
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}
	private PrivateLetter createPrivateLetter(String privateLetterType,String content,File file){
		PrivateLetter privateLetter = new PrivateLetter();
		// Placeholder fields: id -1, the user's own member id as sender, the current time, message
		// state 0, and either text or a file.
		privateLetter.setId(-1);
		privateLetter.setSenderId(CommonConstant.MEMBER_INFO.getMemId());
		privateLetter.setContentType(privateLetterType);
		privateLetter.setSendTime(DateUtil.ToStringTime(1, DateUtil.getNowDate()));
		privateLetter.setMessageState(0);
		privateLetter.setLetterContent(content);
		privateLetter.setFile(file);
		return privateLetter;
	}
	private void send(String privateLetterType,String content,File file){
		// Set before the placeholder is shown, so a send-button press during the network call is
		// refused.
		isSend = true;
		PrivateLetter privateLetter = createPrivateLetter(privateLetterType,content,file);
		addPricateLetter(privateLetter);
		startSendPricateLetterThread(privateLetter);
	}
	private void sendRecord() {
		isSend = true;
		// Rebuilds the temp file's path from mRecAudioPath and its name, which points at the same
		// file startRecord recorded into.
		File voiceFile = new File(mRecAudioPath + mRecAudioFile.getName());
		send(PrivateLetterType.VOICE,null,voiceFile);
	}
	private void sendText(String contString) {
		send(PrivateLetterType.TEXT,contString,null);
	}
	private void sendImage() {
		// Each picture gets its own placeholder and thread; files is cleared after all of them are
		// started, so a later album pick starts empty.
		for(int i=0;i<files.size();i++){
			send(PrivateLetterType.PICTURE,null,files.get(i));
		}
		files.clear();
	}
	private void startSendPricateLetterThread(PrivateLetter privateLetter){
		Thread thread = new Thread(new sendPricateLetterThread(privateLetter));
		thread.start();
	}
	private void createVibrator(){
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		// Vibrates for 500 ms; onStop cancels it.
		vibrator.vibrate(500);
	}
	@Override
	public void onMessage(PrivateLetter privateLetter) {
		// Forwards the pushed letter to messageHandler, so list and notification work run on that
		// handler's thread.
		Message message = messageHandler.obtainMessage(NEW_MESSAGE);
		message.obj = privateLetter;
		messageHandler.sendMessage(message);
	}
	@Override
	public void onListItemSelected(String value, int number) {
		if ("相机".equals(value)) {
			getBmpByCamera();
		} else if ("相册".equals(value)) {
			getBmpByPhoto();
		}
		// imagePath is set only by getBmpByCamera, so for the album choice the container receives
		// the path of the latest photo taken, if any.
		imageViewContainer.setSavePath(savePath);
		imageViewContainer.setImagePath(imagePath);
	}
	private String imagePath;

	private void getBmpByCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建本地保存目录
			File savedir = new File(savePath);

			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// 没有挂载SD卡，无法保存文件
		if (StringUtil.isNull(savePath)) {
			ToastUtil.showToast(context, "无法保存照片，请检查SD卡是否存在", 0);
			return;
		}
		// 用于保存调用相机拍照后所生成的文件
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = timeStampFormat.format(new Date());
		// The name is thumb_ plus the current time in yyyyMMddHHmmss form, with a .jpg ending.
		String filename = "thumb_" + timestamp + ".jpg";

		// 文件路径
		Uri imageUri = Uri.fromFile(new File(savePath, filename));
		imagePath = savePath + filename;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The camera writes the full image to imageUri; request code 1 is later handed to
		// imageViewContainer in onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void getBmpByPhoto() {
		final int SELECT_PICTURE = 3;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 3 also goes to imageViewContainer on return.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Created on the main thread, so messages from the worker below are handled there: what 2
		// sends the album pictures, and what 1 with an object inserts an image into the container.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					sendImage();
				} else if (msg.what == 1 && msg.obj != null) {
					imageViewContainer.insertImageView(msg);
				}
			}
		};
		new Thread() {
			public void run() {
				// Every request code except the album's 19 is handed to imageViewContainer along
				// with the handler.
				if (requestCode != 19)
					imageViewContainer.onActivityResult(requestCode, resultCode, data, handler);
				else {
					// 相册选择返回
					Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
					Bitmap bitmap = null;
					// 判断是调用哪个界面返回数据
					switch (requestCode) {
					case 19:
						// 选择调用相册/相机返回
						if (data == null || data.getExtras() == null) {
							break;
						}
						PageBean selectImageList = (PageBean) data.getExtras().getSerializable(
								"imagePathList");
						if (selectImageList == null || selectImageList.getList() == null
						|| selectImageList.getList().size() <= 0) {
							break;
						}
						List<ImageItem> list = selectImageList.getList();
						for (ImageItem imageItem : list) {
							String imagePath = imageItem.imagePath;
							// 判断图片格式，后缀名
							if (!ImageTools.JudgeImageForm(imagePath)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.makeText(context, "请选择图片文件");
									}
								});
								continue;
							}
							// First tries the thumbnail looked up by file name, then falls back to
							// a 150 x 150 thumbnail decoded from the path.
							if (Build.VERSION.SDK_INT >= 7) {
								String fileName = ImageTools.getFileName(imagePath);
								bitmap = ImageTools.loadImgThumbnail(MemberChatActivity.this,
										fileName, 3);
							}

							// 按路径加载缩略图
							if (bitmap == null && !StringUtil.isNull(imagePath)) {
								bitmap = ImageTools.loadImgThumbnail(
										imagePath, 150, 150);
							}
							// Keyed by path, so a picture chosen twice is sent once.
							bitmapMap.put(imagePath, bitmap);
						}
						// 判断是否有bitmap图片
						Iterator<Map.Entry<String, Bitmap>> iterator = bitmapMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, Bitmap> next = iterator.next();
							String path = next.getKey();
							Bitmap bmp = next.getValue();
							if (bmp != null) {
								// Only picks that produced a bitmap become files, written under
								// savePath for sending.
								files.add(FileUtil.createFileByBitmap(context, bmp, path,
										savePath));
							}
						}
						break;
					}
					Message msg = new Message();
					if (requestCode == 19) {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void updateVoiceSize() {
		// getMaxAmplitude gives the peak since the last call; dividing it by 4000 sets how many
		// bars light. A peak of 9000 gives 2, so bars 0 to 2 show. A level at or above the bar
		// count lights every bar, and silence still lights bar 0.
		int ratio = mMediaRecorder.getMaxAmplitude() / 4000;
		int length = voiceSizeArr.length;
		if (ratio < length) {
			for (int i = 0; i < length; i++) {
				if (ratio >= i) {
					voiceSizeArr[i].setVisibility(View.VISIBLE);
				} else {
					voiceSizeArr[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				voiceSizeArr[i].setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tracked only while the input view reports recording; the event goes on to the default
		// handling afterwards in every case.
		if (faceRelativeLayout.isRecording()) {
			float x = event.getX();
			float y = event.getY();

			int[] voiceInts = new int[2];
			pressSendVoice.getLocationInWindow(voiceInts);
			int voiceX = voiceInts[0];
			int voiceY = voiceInts[1];

			int[] voiceSizes = new int[2];
			voiceSizeLayout.getLocationInWindow(voiceSizes);
			int voiceSizeLayoutInScreenY = voiceSizes[1];

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press starts a recording only inside pressSendVoice's bounds, taken from its
				// window location, and only from PREFACE.
				if (voiceState == VoiceState.PREFACE && x >= voiceX && y >= voiceY
						&& x <= voiceX + pressSendVoice.getWidth()
						&& y <= voiceY + pressSendVoice.getHeight()) {
					voiceState = VoiceState.STARTED;
					startRecordeTime = System.currentTimeMillis();
					startRecord();
					voiceSizeLayout.setVisibility(View.VISIBLE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& voiceState.equals(VoiceState.STARTED)) {
				stopRecord();
				voiceSizeLayout.setVisibility(View.GONE);
				voiceState = VoiceState.PREFACE;
				// Releasing below the meter overlay's bottom edge sends the recording, and
				// releasing anywhere higher cancels it. With the overlay's top at 400 and a height
				// of 300, the line is at 700, so a release at 750 sends and one at 650 drops the
				// recording.
				if (y >= voiceSizeLayoutInScreenY + voiceSizeLayout.getHeight()) {
					endRecordeTime = System.currentTimeMillis();
					// Recordings shorter than 2000 ms are rejected with a toast.
					if (endRecordeTime - startRecordeTime < 2000) {
						ToastUtil.showToast(context, "录音时间太短", 0);
					} else {
						sendRecord();
					}
					startRecordeTime = 0;
					endRecordeTime = 0;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					&& voiceState.equals(VoiceState.STARTED)) {

				// While the finger moves, the guide text shows what releasing at that height will
				// do.
				if (y >= voiceSizeLayoutInScreenY + voiceSizeLayout.getHeight()) {
					changeGuideMessage(VOICE_GUIDE_MESSAGE_UP);
				} else {
					changeGuideMessage(VOICE_GUIDE_MESSAGE_DOWN);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeGuideMessage(String messageString) {
		if (messageString != null) {
			voiceGuideTv.setText(messageString);
		}
	}
	/**
	 * 自定义CountDownTimer倒计时类，当下拉刷新没有数据后提供提示界面
	 *
	 */
	class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Ends a pull that found no older page: shows the no-more-records toast and stops the
			// refresh animation.
			ToastUtil.showToast(context,"没有更多聊天记录了",0);
			mPullRefreshListView.onRefreshComplete();
		}
		@Override
		public void onTick(long millisUntilFinished) {

		}  
	}
	/**
	 * Created on the first pull past the last page and restarted on later ones; onPause cancels
	 * it.
	 */
	private MyCountDown mc;//倒计时
	//倒计时总时间，毫秒级
	private static final int COUNT_DONW_TOTAL_TIME=300;  
	//倒计时时间间调,毫秒级 
	private static final int COUNT_DONW_PER_TIME=300; 

}
