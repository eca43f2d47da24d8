/*
 * Shows the member passed in the intent and sends that member a friend request with a verification
 * message typed by the user. The request runs on a worker thread (addFriendThread), which posts
 * "success" or "error" to addFriendHandle on the main thread. The handler then hides the progress
 * dialog and shows the matching toast. The isThreadStart flag is set when a thread starts and
 * cleared by the handler, so taps made while a request is pending start no second request.
 * onDestroy dismisses the dialog and evicts the images this screen cached in memory.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 描述：添加好友
 */
public class MemberAddFriendActivity extends BaseActivity {
	private Context context;
	/**
	 * The member to add, read from the intent. The page content is filled only when this is
	 * non-null, and the worker thread reads its memId.
	 */
	private Member FriendMember;

	/** 编辑框 */
	private EditText applyDescEdt;
	/** 头部标题 */
	private TextView title_tv;
	/** 头像 */
	private ImageView headIv;
	/** 名字 */
	private TextView nameTv;
	/** 年龄 */
	private TextView ageTv;
	/** 地点 */
	private TextView addressTv;

	/** 返回 */
	private Button title_left_btn;
	/** 添加 */
	private Button title_right_btn;
	/** 返回 */
	private LinearLayout title_left_ll;
	/** 添加 */
	private LinearLayout title_right_ll;
	/** 进度条 */
	private ProgressDialog progressBar;

	/**
	 * Result codes that showResult maps to toasts; only SEND_SUCCESS closes the screen.
	 */
	private static final int SEND_SUCCESS = 0;
	private static final int SEND_FAILUER = 1;
	private static final int SEND_NETWORK_NONE = 2;

	/** 用于判断是否已开启子线程 */
	private boolean isThreadStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_add_friend);

		ExitUtil.getInstance().addActivity(this);

		context = this;
		registerView();
		bingListener();
		initTitle();

		// bundle取值
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The caller must put a Bundle under the key "bundle", holding the Member under the key
		// "member".
		FriendMember = (Member) bundle.getSerializable("member");

		// 初始化控件内容
		if (FriendMember != null) {
			initView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed.
		hideProgressBar();
		ExitUtil.getInstance().deleteActivity(this);
		// 清除本页面的图片内存缓存
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(MemberAddFriendActivity.class
						.getName());
		// Memory cache entries are keyed as "<this class name>-<url>", so each URL recorded for
		// this class is evicted with that same prefix.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberAddFriendActivity.class
						.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage
						.deleteImageMemoryCache(url);
			}
		}
		System.gc();

		super.onDestroy();
	}

	/**
	 * 描述：注册页面上的控件
	 */
	private void registerView() {

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);

		applyDescEdt = (EditText) findViewById(R.id.activity_member_add_friend_edt);
		headIv = (ImageView) findViewById(R.id.activity_member_add_friend_head);
		nameTv = (TextView) findViewById(R.id.activity_member_add_friend_name);
		ageTv = (TextView) findViewById(R.id.activity_member_add_friend_age);
		addressTv = (TextView) findViewById(R.id.activity_member_add_friend_address);

		// A single dialog is created here and reused for every submission.
		progressBar = new ProgressDialog(context);
		progressBar.setMessage("正在提交...");
	}

	/**
	 * 描述：给控件绑定监听器
	 */
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
	}

	/**
	 * 描述：初始化标题栏
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn.setText("添加");

		title_tv.setText("身份验证");
	}

	/**
	 * 描述：初始化页面内容
	 */
	private void initView() {
		// 头像
		String url = ActivityUtil.changeImageUrl(context,
				MemberAddFriendActivity.class, FriendMember.getMemberPhoto());
		String tag = url + ",true";
		// A placeholder avatar is shown and a download is queued only when the view's tag is not
		// already this URL plus ",true".
		if (!tag.equals(String.valueOf(headIv.getTag()))) {
			headIv.setImageResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url, headIv);
		}
		String sign = MemberAddFriendActivity.class.getName();
		CommonConstant.downloadImage.doTask(sign);

		// 昵称
		if (!StringUtil.isNull(FriendMember.getNickName())) {
			nameTv.setText(FriendMember.getNickName());
		} else {
			nameTv.setText(FriendMember.getUserName());
		}

		// 年龄
		if (!StringUtil.isNull(FriendMember.getBirthday())) {
			// The birthday is expected as year-month-day separated by "-", and is split into three
			// integers. A computed age of 0, or a missing birthday, is shown as "1岁".
			String[] date = FriendMember.getBirthday().split("-");
			int year = Integer.parseInt(date[0]);
			int month = Integer.parseInt(date[1]);
			int day = Integer.parseInt(date[2]);

			if (DateUtil.fileAge(year, month, day) == 0) {
				ageTv.setText("1岁");
			} else {
				ageTv.setText(DateUtil.fileAge(year, month, day) + "岁");
			}
		} else {
			ageTv.setText("1岁");
		}

		// 地址
		if (!StringUtil.isNull(FriendMember.getCity())) {
			addressTv.setText(FriendMember.getCity());
		} else {
			// When there is no city, the divider line is hidden.
			findViewById(R.id.activity_member_add_friend_line).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 描述：显示提交结果
	 * 
	 * @param flag 结果标志
	 */
	private void showResult(int flag) {
		if (flag == SEND_SUCCESS) {
			ToastUtil.showToast(context, "发送成功，等待验证。", 0);
			// 退出页面
			finish();
		} else if (flag == SEND_FAILUER) {
			ToastUtil.showToast(context, "请重试。", 0);
		} else if (flag == SEND_NETWORK_NONE) {
			ToastUtil.showToast(context, "请检查您的网络！", 0);
		}
	}

	/**
	 * 描述：显示进度条
	 */
	private void showProgressBar() {
		progressBar.show();
	}

	/**
	 * 描述：隐藏进度条
	 */
	private void hideProgressBar() {
		// The isShowing check lets onDestroy call this even when no request is in progress.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	/**
	 * 标题栏返回按钮 监听事件
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 标题栏添加按钮 监听事件
	 */
	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message is trimmed and every line break is removed, so "hi\nthere" is sent as
			// "hithere".
			String applyDesc = applyDescEdt.getText().toString().trim()
					.replaceAll("\n\r|\r\n|\r|\n", "");

			// While a request is in flight, further taps are ignored; the handler clears the flag
			// when the result arrives.
			if (!isThreadStart) {
				showProgressBar();
				Thread thread = new Thread(new addFriendThread(applyDesc));
				thread.start();
				isThreadStart = true;
			}

		}
	};

    /**
     * Performs the network call off the UI thread. Only the exact string "success" counts as
     * success; null or any other reply is reported as "error".
     */
    private class addFriendThread implements Runnable {

        private String applyDesc;

        public addFriendThread(String applyDesc) {
            this.applyDesc = applyDesc;
        }

        @Override
        public void run() {
            MemberFriendsAddService memberFriendsAddService = new MemberFriendsAddServiceImpl(
                    context);

            String result = memberFriendsAddService.addFriendApply(
                    FriendMember.getMemId(), applyDesc);

            Message message = new Message();
            Bundle data = new Bundle();

            if (result != null && "success".equals(result)) {
                data.putString("result", "success");
            } else {
                data.putString("result", "error");
            }

            message.setData(data);

            // The handler was created with the activity on the main thread, so handleMessage can
            // update views.
            addFriendHandle.sendMessage(message);
        }

    }

    private Handler addFriendHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            hideProgressBar();

            if (!StringUtil.isNull(result) && "success".equals(result)) {

                showResult(SEND_SUCCESS);

            } else {

                // After a failure, the network state is checked to choose between the retry
                // message and the no-network message.
                if (ActivityUtil.checkNetWork(context)) {
                    showResult(SEND_FAILUER);
                } else {
                    showResult(SEND_NETWORK_NONE);
                }

            }

            // Clearing the flag allows a retry after a failure; after a success, the screen has
            // already been finished.
            isThreadStart = false;
        }

    };
}
