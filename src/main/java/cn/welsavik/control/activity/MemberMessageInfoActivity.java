/*
 * Activity for a single friend application. It loads the application by the id in the intent on a
 * worker thread, then shows the sender, note, time and status, and lets the user accept or decline
 * while the application is still pending. Each network call runs on its own thread and hands its
 * result to a Handler: queryHandler for the load, answerHandler for the reply. Both update the
 * views on the main thread. relation holds the loaded application and is the state the two paths
 * share; the buttons do nothing until it is set.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

/**
 * 好友申请详情：显示申请人与验证信息，可同意或拒绝，从消息页的通知列表进入。
 * intent参数：friendApplyId 好友申请ID
 * 
 */
public class MemberMessageInfoActivity extends BaseActivity {

	private Context context;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private ImageView photoIv;
	private TextView nameTv, descTv, timeTv, statusTv;
	private Button agreeBtn, refuseBtn;

	private int friendApplyId;
	private MemberMessageRelation relation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_message_info);
		// Registered with ExitUtil here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// This is -1 when the extra is missing; the query still runs with that value.
		friendApplyId = getIntent().getIntExtra("friendApplyId", -1);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		photoIv = (ImageView) findViewById(R.id.activity_member_message_info_photo);
		nameTv = (TextView) findViewById(R.id.activity_member_message_info_name_tv);
		descTv = (TextView) findViewById(R.id.activity_member_message_info_desc_tv);
		timeTv = (TextView) findViewById(R.id.activity_member_message_info_time_tv);
		statusTv = (TextView) findViewById(R.id.activity_member_message_info_status_tv);
		agreeBtn = (Button) findViewById(R.id.activity_member_message_info_agree_btn);
		refuseBtn = (Button) findViewById(R.id.activity_member_message_info_refuse_btn);

		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("好友申请");
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerApply(true);
			}
		});
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerApply(false);
			}
		});
		// Hidden until the application has loaded and showRelation finds it pending.
		agreeBtn.setVisibility(View.GONE);
		refuseBtn.setVisibility(View.GONE);

		// When there is no network, the page only shows a toast and stays empty; nothing retries
		// the load later.
		if (ActivityUtil.checkNetWork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MemberFriendsQueryService service = new MemberFriendsQueryServiceImpl(context);
					MemberMessageRelation result = service.queryFriendApplyById(friendApplyId);
					Message msg = queryHandler.obtainMessage();
					msg.obj = result;
					queryHandler.sendMessage(msg);
				}
			}).start();
		} else {
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 申请详情的查询结果：null为超时，没有id为查询失败
	 */
	private final Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result object with no id is treated as a missing application, which is different
			// from a null result.
			MemberMessageRelation result = (MemberMessageRelation) msg.obj;
			if (result == null) {
				ToastUtil.showToast(context, "网络连接错误，请重试!", Toast.LENGTH_SHORT);
			} else if (result.getId() == null) {
				ToastUtil.showToast(context, "该申请不存在", Toast.LENGTH_SHORT);
			} else {
				relation = result;
				showRelation();
			}
		}
	};

	private void showRelation() {
		// Uses the nickname and falls back to the member name when the nickname is empty.
		nameTv.setText(!StringUtil.isNull(relation.getNickName()) ? relation.getNickName() : relation.getMemberName());
		descTv.setText(relation.getApplyDesc());
		timeTv.setText(relation.getApplyTime());
		// The default photo is set first, so a member with no photo address still shows an image.
		photoIv.setImageResource(R.drawable.member_photo);
		if (!StringUtil.isNull(relation.getMemberPhoto())) {
			CommonConstant.downloadImage.addTask(ActivityUtil.changeImageUrl(context, MemberMessageInfoActivity.class,
					relation.getMemberPhoto()), photoIv);
			CommonConstant.downloadImage.doTask(MemberMessageInfoActivity.class.getName());
		}
		// 只有等待处理的申请可以同意或拒绝
		boolean waiting = "wait_operat".equals(relation.getApplyStatus());
		agreeBtn.setVisibility(waiting ? View.VISIBLE : View.GONE);
		refuseBtn.setVisibility(waiting ? View.VISIBLE : View.GONE);
		// Any other status, including wait_operat, leaves the status text empty; a pending
		// application shows the buttons instead.
		if ("success".equals(relation.getApplyStatus())) {
			statusTv.setText("已同意");
		} else if ("refuse".equals(relation.getApplyStatus())) {
			statusTv.setText("已拒绝");
		} else if ("ignore".equals(relation.getApplyStatus())) {
			statusTv.setText("已忽略");
		} else {
			statusTv.setText("");
		}
	}

	/**
	 * 同意或拒绝申请
	 */
	private void answerApply(final boolean agree) {
		// Protects against a click before the load has finished or after a failed load.
		if (relation == null) {
			return;
		}
		if (!ActivityUtil.checkNetWork(context)) {
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				MemberFriendsAddService service = new MemberFriendsAddServiceImpl(context);
				// The service returns a status string. answerHandler looks for success and
				// time_out, and treats anything else, including null, as failure.
				String result = agree ? service.successFriendApply(relation) : service.refuseFriendApply(relation);
				Message msg = answerHandler.obtainMessage();
				msg.obj = result;
				// arg1 records which action was taken, because the result string alone does not
				// say.
				msg.arg1 = agree ? 1 : 0;
				answerHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so handleMessage runs on the main thread.
	 */
	private final Handler answerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if ("success".equals(result)) {
				// On success the status is changed locally instead of being reloaded. showRelation
				// then hides the buttons and shows the agreed or refused label.
				relation.setApplyStatus(msg.arg1 == 1 ? "success" : "refuse");
				showRelation();
			} else if ("time_out".equals(result)) {
				ToastUtil.showToast(context, "网络连接错误，请重试!", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(context, "操作失败,请重试!", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtil.getInstance().deleteActivity(this);
	}
}
