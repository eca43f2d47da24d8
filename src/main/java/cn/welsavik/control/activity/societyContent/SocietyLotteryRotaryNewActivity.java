/*
 * Runs a prize wheel for one society activity. The activity's prize list loads on a background
 * thread, is padded to eight slots and is handed to LotteryView; the member may then spin while
 * the current time is inside the activity window. Every network or file call runs on its own
 * thread and reports back through a Handler with a "result" string in the message Bundle, so all
 * UI changes happen in the handlers. A spin first reads the member's past records to choose a free
 * or paid draw, then picks a slot by weighted chance. When the wheel stops, the outcome is
 * recorded and a win or loss dialog is shown; a win lets the member claim the prize with a name
 * and phone number.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LotteryView;
import cn.welsavik.control.view.RotateListener;
import cn.welsavik.pojo.Reward;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyEventQueryService;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyEventQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.AliasMethod;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 转盘抽奖
 * 
 */
public class SocietyLotteryRotaryNewActivity extends BaseActivity implements RotateListener{
	/**
	 * Set by onRestart so that showEndRotate swallows the next end-of-rotation callback once,
	 * instead of showing a result dialog.
	 */
	private boolean isRestart = false;

	/**
	 * The wheel always has this many slots; resetList pads shorter prize lists up to it.
	 */
	private static final Integer MAX_REWARD_NUM = 8;// 最多几个抽奖项
	/**
	 * Number of free draws; isCanJoinin derives cishu from it, while its free branch compares the
	 * record count against the literal 3.
	 */
	private static final Integer MAX_CHOUJIANG = 3;// 可免费抽奖次数
	private enum LotteryType {FREE,PAY}

	/**
	 * Filled by queryLotteryPrizeListThread off the UI thread, then padded and shuffled in place
	 * by resetList, so slot i on the wheel is rewardList.get(i).
	 */
	private List<Reward> rewardList;
	/**
	 * Past lottery records for this activity; only its size is used, to count draws already made.
	 */
	private List<HashMap<String, String>> lastRecordHashMapList;
	
	private int cishu;
	/**
	 * Slot chosen by getRewardIndex for the current spin; the result handler reads
	 * rewardList.get(index) to decide win or loss.
	 */
	private int index;
	private int memberId;

	private int activityId;
	private int singleConsumeScore;
	/**
	 * Guards against starting a second record query while one is in flight; cleared in
	 * queryLastLotteryRecordHandle whatever the result.
	 */
	private boolean isStartQLRThread = false;
	private String startTime;
	private String stopTime;
	private Context context;

	/**
	 * Holds only the most recently created dialog, because every dialog method goes through
	 * createDialog; dismiss calls act on whichever dialog was built last.
	 */
	private Dialog lotteryDialog;
	/**
	 * Null until the first record query; isCanJoinin sets FREE, or switches to PAY once the free
	 * draws are used up.
	 */
	private LotteryType lotteryType;
	private SocietyEventQueryService societyEventQueryService;
	private SharedPreferences sharedPreferences;
	private String PRES_NAME = "winerRecode";
	private String PRES_KEY = "winedTime";

	private ImageView headIv;
	private TextView myNumTv;
	private TextView nameTv;
	private TextView infoTv;
	private TextView timeTv;
	private ImageView sexIv;
	private TextView title_tv;
	private Button arrowBtn;
	private Button title_left_btn;
	private LinearLayout title_left_ll;
	private TextView myLotteryTv;
	private LotteryView lotteryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be looked up in registeView before bindListener, initTitle and initUserView
		// use those fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_rotary);
		ExitUtil.getInstance().addActivity(this);
		context = this;

		registeView();
		bindListener();
		initTitle();
		initUserView();

		Bundle mb = getIntent().getExtras();
		if (mb != null) {
			// A missing activityId yields -1, and then no prize list is queried, so the wheel is
			// never initialised and the spin button gets no listener.
			activityId = mb.getInt("activityId",-1);
			// Score cost of one paid draw; 5 when the extra is absent.
			singleConsumeScore = mb.getInt("lotteryScore",5);
			startTime = mb.getString("startTime");
			stopTime = mb.getString("stopTime");

			if (activityId != -1) {
				Thread queryLotteryPrizeListThread = new Thread(
						new queryLotteryPrizeListThread());
				queryLotteryPrizeListThread.start();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isRestart = true;
		if (lotteryView != null) {
			// Re-arms drawing and sets rotation enabled on return; together with isRestart this
			// keeps a spin interrupted by leaving the app from popping a dialog.
			lotteryView.setStartDraw(true);
			lotteryView.setRotateEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lotteryView != null) {
			lotteryView.setRotateEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);

		// 清除缓存图片
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyLotteryRotaryNewActivity.class.getName());
		// Removes from the image memory cache every URL this screen registered, keyed as class
		// name, "-", then the URL, matching the prefix used when the images were queued.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyLotteryRotaryNewActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}

		System.gc();
		super.onDestroy();
	};

	/**
	 * 标题栏
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("抽奖");
	}

	private void initInfo() {
		// Reformats the "yyyy-MM-dd HH:mm" start and stop strings to dates only; if either fails
		// to parse, the raw strings are shown unchanged.
		timeTv.setVisibility(View.VISIBLE);

		String startTimeStr = startTime;
		String stopTimeStr = stopTime;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date sdate;
		Date edate;
		try {
			sdate = sdf.parse(startTime);
			edate = sdf.parse(stopTime);

			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			startTimeStr = sdf1.format(sdate);
			stopTimeStr = sdf1.format(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		timeTv.setText("活动时间：" + startTimeStr + " - " + stopTimeStr);
		infoTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only after the prize list loads successfully, because initLotteryView needs rewardList.
	 */
	public void init() {
		initLotteryView();

		initInfo();
	}

	private void registeView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);

		headIv = (ImageView) findViewById(R.id.member_lottery_rotary_member_photo_iv);
		nameTv = (TextView) findViewById(R.id.member_lottery_rotary_member_name_tv);
		myLotteryTv = (TextView) findViewById(R.id.member_lottery_rotary_member_lottery_tv);
		sexIv = (ImageView) findViewById(R.id.member_lottery_rotary_member_sex_iv);
		myNumTv = (TextView) findViewById(R.id.member_lottery_rotary_member_jifen_tv);
		infoTv = (TextView) findViewById(R.id.member_lottery_rotary_rule_content);
		timeTv = (TextView) findViewById(R.id.member_lottery_rotary_rule_time);

		arrowBtn = (Button) findViewById(R.id.member_lottery_rotary_arrowBtn);
		lotteryView = (LotteryView) findViewById(R.id.member_lottery_rotary_view);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		myLotteryTv.setOnClickListener(myLotteryTv_listener);
	}

	private void initLotteryView() {
		// resetList receives rewardList itself, so the padding and shuffle happen on the field the
		// rest of the class reads.
		lotteryView.initAll(resetList(rewardList));
		lotteryView.setRotateListener(this);
		lotteryView.setStartDraw(true);

		// The spin button is wired only here, after prizes exist, so taps before loading do
		// nothing.
		arrowBtn.setOnClickListener(btn_click_listener);
	}

	private void initUserView() {
		// 更换用户图像
		if (ActivityUtil.isLogin(context)) {
			String url = ActivityUtil.changeImageUrl(context,this.getClass(),
					CommonConstant.MEMBER_INFO.getMemberPhoto());
			String tag = url + ",true";
			// Queues a photo download only when the view's tag differs from url + ",true", so an
			// already shown photo is not fetched again; doTask then runs the tasks queued under
			// this class name.
			if (!tag.equals(String.valueOf(headIv.getTag()))) {
				headIv.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, headIv);
			}
			CommonConstant.downloadImage.doTask(this.getClass().getName());

			// 设置用户名
			if (StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())) {
				nameTv.setText(CommonConstant.MEMBER_INFO.getUserName());
			} else {
				nameTv.setText(CommonConstant.MEMBER_INFO.getNickName());
			}

			// 设置用户头像性别图像
			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSex()) && CommonConstant.MEMBER_INFO.getSex().equals("boy")) {
				sexIv.setBackgroundResource(R.drawable.circle_member_list_boy);
			} else if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSex()) && CommonConstant.MEMBER_INFO.getSex().equals("girl")) {
				sexIv.setBackgroundResource(R.drawable.circle_member_list_girl);
			} else {
				sexIv.setBackgroundResource(0);
			}

			// 设置余额
			myNumTv.setText(String.valueOf(CommonConstant.MEMBER_INFO.getBalance()));
		}
	}

	/**
	 * Deducts one paid draw from the cached balance, refreshes the label, then persists the member
	 * object to the local file on a background thread.
	 */
	private void reduceBlance() {
		// 设置余额
		int balance = CommonConstant.MEMBER_INFO.getBalance() - singleConsumeScore;
		CommonConstant.MEMBER_INFO.setBalance(balance);
		myNumTv.setText(String.valueOf(balance));

		// 修改用户信息到本地文件
		Thread updateThread = new Thread(new updateMemberXmlThread());
		updateThread.start();
	}

	/**
	 * 整理奖品列表：无库存的概率置0，不足的格子用“谢谢参与”补齐后打乱
	 * 
	 */
	private List<Reward> resetList(List<Reward> list) {
		// Prizes with no stock stay on the wheel but get probability 0, so they can never be
		// drawn.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPrizeCount().intValue() <= 0) {
				list.get(i).setProbability(0.0);
			}
		}

		int listSize = list.size();
		// With 8 or more prizes no padding happens and probabilities are used as delivered.
		if (listSize < MAX_REWARD_NUM.intValue()) {
			double probabilityToal = 0.0;
			for (int i = 0; i < listSize; i++) {
				double probabilty = list.get(i).getProbability();
				probabilityToal += probabilty;
			}

			// 剩余概率平分给补齐的格子
			int length = MAX_REWARD_NUM.intValue() - listSize;
			for (int i = 0; i < length; i++) {
				Reward reward = new Reward();
				reward.setId(-1);
				reward.setContentId(-1);
				reward.setPrizeName("谢谢参与");
				// Filler slots share what probability is left. Example: 5 prizes summing to 0.7
				// give 3 fillers of (1.0 - 0.7) / 3 = 0.1 each, bringing the total to 1.0.
				reward.setProbability((1.0 - probabilityToal) / length);
				rewardList.add(reward);
			}
		}
		// Shuffling scatters the filler slots among the prizes; probabilities travel with their
		// Reward, so the weights are unaffected.
		Collections.shuffle(rewardList);
		return rewardList;
	}

	/**
	 * 抽奖列表
	 * 
	 */
	private Handler queryLotteryPrizeListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loader sends "success" for a non-empty list, "error" for an empty one and
			// "time_out" for null; only success sets up the wheel.
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {
				SocietyLotteryRotaryNewActivity.this.init();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				ToastUtil.showToast(context, "无活动", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		}
	};

	private class queryLotteryPrizeListThread implements Runnable {
		@Override
		public void run() {
			if (societyEventQueryService == null) {
				societyEventQueryService = new SocietyEventQueryServiceImpl(
						context);
			}

			rewardList = societyEventQueryService
					.queryLotteryPrizeList(activityId);

			Message m = new Message();
			Bundle mData = new Bundle();
			// A null list from the service is read as a network failure, while an empty list means
			// the activity has no prizes.
			if (rewardList != null && rewardList.size() > 0) {
				mData.putString("result", "success");
			} else if (rewardList != null && rewardList.size() == 0) {
				mData.putString("result", "error");
			} else {
				mData.putString("result", "time_out");
			}
			m.setData(mData);
			queryLotteryPrizeListHandle.sendMessage(m);
		}
	}

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SocietyLotteryRotaryNewActivity.this.onBackPressed();
		}
	};

	private View.OnClickListener myLotteryTv_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberPriseActivity(context);
			((Activity) context).finish();
		}
	};

	private View.OnClickListener btn_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// The time window is checked on every tap, so a screen left open past the stop time
			// refuses spins.
			if (isInTime()) {
				// 免费抽奖
				if (lotteryType == null || lotteryType == LotteryType.FREE) {
					if (!isStartQLRThread) {
						isStartQLRThread = true;
						Thread queryLastLotteryRecordThread = new Thread(
								new queryLastLotteryRecordThread());
						queryLastLotteryRecordThread.start();
					}
					// 付费抽奖
				} else if (lotteryType == LotteryType.PAY) {
					// A paid spin needs a non-null balance of at least singleConsumeScore; the
					// score is not deducted here but after the participation record succeeds.
					if (CommonConstant.MEMBER_INFO.getBalance() != null
							&& CommonConstant.MEMBER_INFO.getBalance().intValue() >= singleConsumeScore) {
						setRoate();
					} else {
						showEnoughJifenDialog();// 会员积分不足
					}
				}
			} else {
				ToastUtil.showToast(context, "不在活动时间内", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 判断是否符合获取抽奖机会
	 * 
	 */
	private class queryLastLotteryRecordThread implements Runnable {
		@Override
		public void run() {
			if (societyEventQueryService == null) {
				societyEventQueryService = new SocietyEventQueryServiceImpl(
						context);
			}
			lastRecordHashMapList = societyEventQueryService
					.queryLastLotteryRecord(activityId);
			Message m = new Message();
			Bundle mData = new Bundle();
			// Any non-null list, even an empty one, counts as success, since an empty list means
			// no draws so far.
			if (lastRecordHashMapList != null) {
				mData.putString("result", "success");
			} else {
				mData.putString("result", "time_out");
			}
			m.setData(mData);
			queryLastLotteryRecordHandle.sendMessage(m);
		}
	}

	private Handler queryLastLotteryRecordHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {
				isCanJoinin();
			} else {
				ToastUtil.showToast(context, getResources().getString(
						R.string.network_time_out), Toast.LENGTH_SHORT);
			}
			// Cleared after either outcome so the next tap can query again.
			isStartQLRThread = false;
		}
	};

	private boolean isInTime() {
		boolean isInTime = false;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date sdate;
		Date edate;
		Date sysdate;
		try {
			sdate = sdf.parse(startTime);
			edate = sdf.parse(stopTime);
			// The current time is truncated to whole minutes to match the stored format; a current
			// 10:30:45 becomes 10:30, so both the start and stop minutes count as inside the
			// window.
			sysdate = sdf.parse(sdf.format(new Date()));

			// Inside means neither before the start nor after the stop, so both ends are
			// inclusive.
			if (!(sysdate.before(sdate) || sysdate.after(edate))) {
				isInTime = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A parse failure of either bound leaves the result false, which blocks spinning.
		return isInTime;
	}

	private void isCanJoinin() {
		int length = lastRecordHashMapList.size();
		// Draws left after the current one. Example: 1 earlier record gives 3 - 1 - 1 = 1, shown
		// in the loss dialog.
		cishu = MAX_CHOUJIANG.intValue() - length - 1;
		// Fewer than 3 records means a free spin starts at once.
		if (length < 3) {// 参与免费抽奖
			lotteryType = LotteryType.FREE;
			setRoate();
		} else if (lotteryType == null || lotteryType == LotteryType.FREE) {// 参与积分抽奖
			showContinueDialog();
			lotteryType = LotteryType.PAY;
		}
	}

	public void setRoate() {
		// A spin is started only while rotation is disabled, so taps during a spin are ignored.
		if (!lotteryView.isRotateEnabled()) {
			// begin enables rotation; one second later the timer picks the prize slot and passes
			// it to the wheel, unless the wheel already reports it is rotating.
			this.begin(Math.abs(50), 8, false);

			// 创建Timer
			Timer timer = new Timer();
			// This local handler shadows the handler field, so the timer's message reaches the
			// slot picker, not the result handler.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!lotteryView.isRoating()) {
						// The prize is chosen at this point, not when the button is tapped, and
						// index keeps it for the result handler.
						index = getRewardIndex();
						lotteryView.setAwards(index);
						lotteryView.setRoating(true);
					}
					super.handleMessage(msg);
				}
			};

			// 启动Timer
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(task, 1000);
		}
	}

	/**
	 * 为外部调用该动画提供一个入口
	 * 
	 * @param duration
	 *            旋转动画的持续时间
	 */
	public void begin(float duration, int count, boolean Isturn) {
		lotteryView.setDirection(duration, count, Isturn);
		lotteryView.setRotateEnabled(true);
	}

	/**
	 * 根据概率返回中奖的转盘的编号
	 * 
	 * @return
	 */
	private Integer getRewardIndex() {

		// Keys 0..n-1 are ascending in a TreeMap, so values() and keySet() stay aligned and the
		// sampled position maps straight back to the wheel slot.
		TreeMap<Integer, Double> treeMap = new TreeMap<Integer, Double>();
		for (int i = 0; i < rewardList.size(); i++) {
			treeMap.put(i, rewardList.get(i).getProbability());
		}
		List<Double> probList = new ArrayList<Double>(treeMap.values());// 概率集合
		List<Integer> prizeList = new ArrayList<Integer>(treeMap.keySet());// 中奖编号集合

		AliasMethod aliasMethod = new AliasMethod(probList);
		int index = aliasMethod.next();
		Integer prize = prizeList.get(index);
		return prize;
	}

	@Override
	public void showEndRotate(Reward reward) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("reward", reward);
		msg.setData(data);

		// After onRestart, the first end-of-rotation callback is dropped and the flag is reset, so
		// later spins show their dialogs again.
		if (isRestart) {// 从手机桌面返回应用时不会显示Dialog
			isRestart = false;
		} else {
			handler.sendMessage(msg);
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results are handled only once rotation is disabled.
			if (!lotteryView.isRotateEnabled()) {
				Reward reward = (Reward) msg.getData().getSerializable("reward");
				if (lotteryType == LotteryType.FREE) {
					// A win needs a real prize: filler slots from resetList have id -1 and the
					// filler name, so they count as losses.
					if (rewardList.get(index).getId() != -1
							&& !rewardList.get(index).getPrizeName().equals("谢谢参与")) {
						// Free draws send a null consume amount; paid draws send
						// singleConsumeScore, and its success handler deducts the balance.
						Thread addRecordThread = new Thread(new addParticipateRecordThread(true, rewardList.get(index).getId(), null));
						addRecordThread.start();
						
						// 显示抽中礼品的dialog
						ShowGainAwardDialog(reward);
					} else {
						Thread addRecordThread = new Thread(new addParticipateRecordThread(false, null, null));
						addRecordThread.start();
						// 没有抽中礼品
						showFailureDialog();
					}
				} else {
					if (rewardList.get(index).getId() != -1
							&& !rewardList.get(index).getPrizeName().equals("谢谢参与")) {
						Thread addRecordThread = new Thread(new addParticipateRecordThread(true, rewardList.get(index).getId(), singleConsumeScore));
						addRecordThread.start();
						// 显示抽中礼品的dialog
						ShowGainAwardDialog(reward);
					} else {
						Thread addRecordThread = new Thread(new addParticipateRecordThread(false, null, singleConsumeScore));
						addRecordThread.start();
						// 没有抽中礼品
						showFailureDialog();
					}
				}
			}
		}
	};

	/** Dialog  开始 */
	/**
	 * 创建dialog
	 * @param context
	 * @param layoutRes
	 * @return
	 */
	public Dialog createDialog(Context context,int layoutRes) {
		// Each call builds a new title-less dialog with a transparent window that outside taps
		// cannot cancel, and stores it in lotteryDialog.
		lotteryDialog = new Dialog(context);
		lotteryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		lotteryDialog.setContentView(layoutRes);

		lotteryDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		lotteryDialog.setCanceledOnTouchOutside(false);

		return lotteryDialog;
	}

	private void ShowGainAwardDialog(Reward reward) {
		createDialog(context, R.layout.dialog_lottery);

		final EditText nameEdt = (EditText) lotteryDialog.findViewById(R.id.dialog_lottery_edt_name_edt);
		final EditText relationEdt = (EditText) lotteryDialog
				.findViewById(R.id.dialog_lottery_edt_relation_edt);
		final TextView promptTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_prompt_tv);
		final View promptll = lotteryDialog
				.findViewById(R.id.dialog_lottery_prompt_ll);
		TextView awardNameTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_center_award_name);
		Button confirmBtn = (Button) lotteryDialog
				.findViewById(R.id.dialog_lottery_btn_one);
		final Button closeBtn = (Button) lotteryDialog.findViewById(R.id.dialog_lottery_close_btn);

		awardNameTv.setText(reward.getPrizeName());
		// The reward rides on the button tag so the click handler can submit it without keeping
		// another field.
		confirmBtn.setTag(reward);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameStr = nameEdt.getText().toString().trim();
				String phoneStr = relationEdt.getText().toString().trim();
				// Checks run in order: name present, phone present, then phone format; the first
				// failure shows its prompt and nothing is submitted.
				if (TextUtils.isEmpty(nameStr)) {
					promptll.setVisibility(View.VISIBLE);
					promptTv.setText("请填写您的姓名");
				} else if (TextUtils.isEmpty(phoneStr)) {
					promptll.setVisibility(View.VISIBLE);
					promptTv.setText("请填写您的联系方式");
				} else if (!StringUtil.isMobileNum(phoneStr)) {
					promptll.setVisibility(View.VISIBLE);
					promptTv.setText("请输入正确的手机号码");
				} else {// 保存收货者信息并添加提交领奖信息
					// The name and phone are written to the shared member info before the claim
					// thread starts.
					CommonConstant.MEMBER_INFO.setRealName(nameStr);
					CommonConstant.MEMBER_INFO.setPhone(phoneStr);
					// Each valid tap starts a new claim; repeat claims are told apart by the
					// server's "resubmit" result.
					Thread addAwardThread = new Thread(new addAwardRecordThread((Reward) v.getTag()));
					addAwardThread.start();
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});

		lotteryDialog.show();
	}

	private void showSuccessAwardDialog(String key,String business,String address) {
		createDialog(context, R.layout.dialog_lottery_success);

		Button goBtn = (Button) lotteryDialog
				.findViewById(R.id.dialog_lottery_success_view);

		TextView keyTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_success_key_value);
		TextView businessTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_success_business_value);
		TextView addressTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_success_business_address_value);
		View close = lotteryDialog.findViewById(R.id.dialog_lottery_close_ll);

		// Shows the claim code, merchant name and merchant address returned by the server for a
		// successful claim.
		keyTv.setText(key);
		businessTv.setText(business);
		addressTv.setText(address);

		goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving for the member's prize screen also finishes this activity.
				lotteryDialog.dismiss();

				ActivityUtil.showMemberPriseActivity(context);
				((Activity) context).finish();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});

		lotteryDialog.show();
	}

	private void showFailureDialog() {
		createDialog(context, R.layout.dialog_lottery_business);

		Button confirmBtn = (Button) lotteryDialog
				.findViewById(R.id.dialog_lottery_business_result_ok);
		TextView messageTv = (TextView) lotteryDialog
				.findViewById(R.id.dialog_lottery_business_cishu);
		View close = lotteryDialog.findViewById(R.id.dialog_lottery_business_close_ll);

		// Only free draws show remaining chances, and a negative cishu is shown as 0.
		if (lotteryType == LotteryType.FREE) {
			if (cishu > 0) {
				messageTv.setText("今天剩余抽奖次数 " + cishu);
			} else {
				messageTv.setText("今天剩余抽奖次数 " + 0);
			}
		} else {
			messageTv.setVisibility(View.GONE);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});

		lotteryDialog.show();
	}

	private void showContinueDialog() {
		createDialog(context, R.layout.dialog_lottery_continue);

		View close = lotteryDialog.findViewById(R.id.dialog_lottery_continue_close_ll);
		TextView messageTv = (TextView) lotteryDialog.findViewById(R.id.dialog_lottery_continue_prompt);
		Button continueBtn = (Button) lotteryDialog.findViewById(R.id.dialog_lottery_continue_btn);

		// Tells the member the score cost per paid draw; either button just closes the dialog, and
		// the next spin tap takes the paid path.
		messageTv.setText("接下来每抽一次需要消耗" + singleConsumeScore + "个积分哦！");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});

		lotteryDialog.show();
	}

	private void showEnoughJifenDialog() {
		createDialog(context, R.layout.dialog_lottery_enough_jifen);

		View v = lotteryDialog.findViewById(R.id.dialog_lottery_enough_jifen_quite_rl);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryDialog.dismiss();
			}
		});

		lotteryDialog.show();
	}

	/** Dialog  结束 */

	/**
	 * 添加参与记录
	 * @param isWinning
	 * @param prizeId
	 * @param consumeNum
	 */
	private class addParticipateRecordThread implements Runnable {
		private boolean isWinning;
		/**
		 * Null for a loss.
		 */
		private Integer prizeId;
		/**
		 * Null for free draws and singleConsumeScore for paid ones.
		 */
		private Integer consumeNum;

		public addParticipateRecordThread(boolean isWinning, Integer prizeId,Integer consumeNum) {
			this.isWinning = isWinning;
			this.prizeId = prizeId;
			this.consumeNum = consumeNum;
		}

		@Override
		public void run() {
			if (societyEventQueryService == null) {
				societyEventQueryService = new SocietyEventQueryServiceImpl(
						context);
			}

			// The service returns a boolean, which is reported as "success" or "error".
			boolean flag = societyEventQueryService
					.addParticipateRecord(activityId, consumeNum,prizeId, isWinning);

			Message m = new Message();
			Bundle mData = new Bundle();
			if (flag) {
				mData.putString("result", "success");
			} else {
				mData.putString("result", "error");
			}
			m.setData(mData);
			addParticipateRecordHandle.sendMessage(m);
		}
	}

	private Handler addParticipateRecordHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// Only paid draws deduct the score, and only after the server accepts the record;
				// on "error" the balance stays unchanged.
				if (lotteryType != LotteryType.FREE) {
					if (lotteryType == LotteryType.PAY) {
						reduceBlance();
					}
				}
			}
		}
	};

	/**
	 * 添加领取礼品的信息
	 * 此处有做双击处理
	 * @param reward
	 */
	private class addAwardRecordThread implements Runnable {
		private Reward reward;

		public addAwardRecordThread(Reward reward) {
			this.reward = reward;
		}

		@Override
		public void run() {
			if (societyEventQueryService == null) {
				societyEventQueryService = new SocietyEventQueryServiceImpl(
						context);
			}
			Reward rewardResult = societyEventQueryService.addAwardRecord(
					activityId, reward);

			Message m = new Message();
			Bundle mData = new Bundle();
			// The server's result code is passed on as is; a null reward or an unknown code leaves
			// the Bundle without "result", and the handler then shows nothing.
			if (rewardResult != null && "success".equals(rewardResult.getResult())) {
				mData.putString("result", "success");
				mData.putSerializable("rewardResult", rewardResult);
			} else if (rewardResult != null && "understock".equals(rewardResult.getResult())) {
				mData.putString("result", "understock");
			} else if (rewardResult != null && "error".equals(rewardResult.getResult())) {
				mData.putString("result", "error");
			} else if (rewardResult != null && "resubmit".equals(rewardResult.getResult())) {
				mData.putString("result", "resubmit");
			}
			m.setData(mData);
			addAwardRecordHandle.sendMessage(m);
		}
	}

	private Handler addAwardRecordHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {//提交领取信息处理
				
				// Closes the prize-claim dialog before createDialog replaces lotteryDialog with
				// the success dialog.
				lotteryDialog.dismiss();

				Reward reward = (Reward) msg.getData().getSerializable("rewardResult");
				showSuccessAwardDialog(reward.getCode(), reward.getBusinessName(), reward.getBusinessAdr());
				
			} else if ("understock".equals(result)) {//礼品已抢光处理
				ToastUtil.showToast(context, "下手太慢了，已被抢光", Toast.LENGTH_LONG);
			} else if ("resubmit".equals(result)) {//领取信息，已经提交处理
				ToastUtil.showToast(context, "请不要重复点击", Toast.LENGTH_LONG);
			} else if ("error".equals(result)) {//提交失败处理
				ToastUtil.showToast(context, "提交失败，请重试提交", Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * 修改用户信息为XML文件
	 * 
	 */
	private class updateMemberXmlThread implements Runnable {
		@Override
		public void run() {
			// Writes the whole shared member object, including the lowered balance, to the local
			// member file.
			MemberXmlUpdateService memberXmlUpdateService = new MemberXmlUpdateServiceImpl(
					context);
			boolean flag = memberXmlUpdateService
					.updateMemberXml(CommonConstant.MEMBER_INFO);

			Message m = new Message();
			Bundle mData = new Bundle();
			if (flag) {
				mData.putString("result", "success");
			} else {
				mData.putString("result", "error");
			}
			m.setData(mData);
			updateMemberHandle.sendMessage(m);
		}
	}

	/**
	 * 用户信息修改后处理
	 * 
	 */
	private Handler updateMemberHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			if (!StringUtil.isNull(result) && "success".equals(result)) {

			}
		}
	};

}
