/*
 * Shows one life-knowledge article. onCreate reads the LifeKnowledge passed in the intent, keeps
 * only its id, and startThread fetches the full record on a background thread when the network
 * check passes. The worker stores the record in detailLife and posts a result string to
 * queryLifeKnowledgeDetailHandler. On the UI thread, the handler either fills the title, time,
 * view count and content views, or switches loadStateView to a retry or empty state. The title-bar
 * right button opens a share dialog whose text, shareText, is set only once the detail has been
 * shown.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.service.SocietyLifeKnowledgeQueryService;
import cn.welsavik.service.impl.SocietyLifeKnowledgeQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

/**
 * 生活常识详细activity
 */
public class SocietyLifeKnowledgeDetailActivity extends BaseActivity {

	private CustomTextView contentLifeKnowledgeTv;
	private TextView adapter_lifeknowledge_title_tv;
	private TextView adapter_lifeknowledge_publishtime_tv;
	private TextView adapter_lifeknowledge_viewcount_tv;

	private LinearLayout title_left_ll;
	private TextView title_tv;
	private LinearLayout title_right_ll;
	private Button title_right;
	private SocietyLifeKnowledgeQueryService lifeService;

	/**
	 * Id of the article taken from the intent; it is both the query key and part of the share
	 * text.
	 */
	private Integer lkId;
	/**
	 * Written by the worker thread and read by the handler only after a success message, so the UI
	 * reads the loaded record.
	 */
	private LifeKnowledge detailLife;
	private Context context;
	private LoadStateView loadStateView;

	private int screenWidth;
	/**
	 * Content width in pixels given to contentLifeKnowledgeTv, worked out in onCreate because
	 * views have no measured size yet.
	 */
	private int width;

	private Dialog dialog;
	/**
	 * Stays null until initDetailContentView runs, and the share submit button will not share
	 * while it is empty.
	 */
	private String shareText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adapter_lifeknowledge_detail);
		// Registered with ExitUtil here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		context = this;
		registerView();
		bindListener();
		initPage();
		// Expects the starting intent to carry a bundle extra named "bundle" with a LifeKnowledge
		// under "lifeKnowledge"; only its id is used, because the full record is fetched again.
		LifeKnowledge lkFather = (LifeKnowledge) getIntent().getBundleExtra(
				"bundle").get("lifeKnowledge");
		lkId = lkFather.getLkId();
		// Starting the fetch before width is set still works: the handler was created on the main
		// thread, so its message is handled only after onCreate returns.
		startThread();
		/*
		 * 因为在这个 Activity 绘制之前，View 上面并不存在宽和高，所以获取的话，都为0
		 * 这里将宽度数据提前计算好
		 */
		screenWidth = ActivityUtil.getWindowWidth(context);
		// Example: with a 1080 px window and dip2px returning 213 for 71 dp, the content width is
		// 867.
		width = screenWidth - ActivityUtil.dip2px(context, 71);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * findview
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		title_right.setBackgroundResource(R.drawable.life_knowledge_title_right);

		adapter_lifeknowledge_title_tv = (TextView) findViewById(R.id.adapter_lifeknowledge_title_tv);
		adapter_lifeknowledge_publishtime_tv = (TextView) findViewById(R.id.adapter_lifeknowledge_publishtime_tv);
		adapter_lifeknowledge_viewcount_tv = (TextView) findViewById(R.id.adapter_lifeknowledge_viewcount_tv);
		contentLifeKnowledgeTv = (CustomTextView) findViewById(R.id.adapter_lifeknowledge_detail_tv);
	}

	/**
	 * bind listener
	 */
	@SuppressWarnings("deprecation")
	private void bindListener() {
		title_left_ll.setOnClickListener(backOnClickListener);
		title_right_ll.setOnClickListener(menuOnClickListener);
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		title_tv.setText("生活知识");
		/* titlebar 右侧的菜单显示出来 */
		title_right_ll.setVisibility(View.VISIBLE);
		// Lays the article content out in a single column.
		contentLifeKnowledgeTv.setIsSingleColumn(true);
	}

	/**
	 * 监听titlebar左边返回键
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SocietyLifeKnowledgeDetailActivity.this.onBackPressed();
		}
	};
	/**
	 * 监听titlebar右边菜单键
	 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A new dialog is built on every tap, and the field keeps the latest one so the inner
			// listeners and ShareUtil can dismiss it.
			dialog = new Dialog(context, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			// 加载分享对话框的布局文件
			View shareDailogView = inflater.inflate(
					R.layout.activity_bussiness_share_dialog, null);
			LinearLayout closeIv = (LinearLayout) shareDailogView
					.findViewById(R.id.bussiness_share_dialog_close_btn);
			final Button msgBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_message);
			final Button weiXinBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weixin);
			final Button weiBoBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weibo);
			final Button shareSubmitBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_submit);
			EditText contentEdt = (EditText) shareDailogView
					.findViewById(R.id.bussiess_share_content);
			contentEdt.setText(shareText);
			// The submit button's tag holds the chosen channel: 1 for weiXin, 2 for weiBo, 4 for
			// message. It starts at 1 to match the weiXin button drawn pressed on the next line.
			shareSubmitBtn.setTag(1);
			weiXinBtn
					.setBackgroundResource(R.drawable.share_dialog_weixin_press);
			// 设置分享到微信
			weiXinBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_press);
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(1);
				}
			});
			// 设置分享到微博
			weiBoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_press);
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(2);
				}
			});
			// 设置分享到短信
			msgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					shareSubmitBtn.setTag(4);
				}
			});
			// 点击确认进行分享
			shareSubmitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Nothing is shared until the detail has loaded and set shareText; until then
					// a toast asks for content.
					if (!StringUtil.isNull(shareText)) {
						Integer position = (Integer) v.getTag();
						switch (position) {
						case 1: // 微信分享
							ShareUtil shareUtil = new ShareUtil(context,
									shareText, dialog);
							shareUtil.registWX();
							// The result of checkVersion is passed straight to shareBussinessWX as
							// its flag.
							if (shareUtil.checkVersion()) {
								shareUtil.shareBussinessWX(true);
							} else {
								shareUtil.shareBussinessWX(false);
							}
							break;
						case 2: // 微博分享
							ShareUtil shareUtilWb = new ShareUtil(context,
									shareText, dialog);
							shareUtilWb.shareWb();
							break;
						case 4: // 短信分享
							// An empty smsto: address opens the SMS app with no recipient and
							// shareText prefilled through sms_body. The dialog is closed here,
							// while the other branches hand the dialog to ShareUtil.
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							// 设置短信内容
							mIntent.putExtra("sms_body", shareText);
							// 跳转到短信应用
							context.startActivity(mIntent);
							dialog.dismiss();
							break;
						}
					} else {
						ToastUtil.showToast(context, "请填写您的分享内容!", 0);
					}

				}
			});
			/*
			 * 监听分享关闭按钮的点击事件 用来关闭对话框
			 */
			closeIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(shareDailogView);
			dialog.show();
		}
	};

	/**
	 * 初始化详细页面的视图的内容
	 */
	private void initDetailContentView() {
		shareText = "我在[社区部落]中发现了一条不错的生活常识，详情请下载[社区部落]客户端，网址：http://www.community.example/temp/html/static/knowledge/k_"
				+ lkId + ".html";
		adapter_lifeknowledge_title_tv.setText(StringUtil.ToDBC(detailLife
				.getLkTitle()));
		adapter_lifeknowledge_publishtime_tv
				.setText(detailLife.getLkAddTime());
		adapter_lifeknowledge_viewcount_tv.setText(String.valueOf(detailLife
				.getLkViewCount()));
		// Clears child views left from an earlier load so that a reload does not stack content.
		if (contentLifeKnowledgeTv.getChildCount() > 0) {
			contentLifeKnowledgeTv.removeAllViews();
		}
		// Uses the width computed in onCreate, since the view itself may not be measured yet.
		contentLifeKnowledgeTv.setWidth(width);
		contentLifeKnowledgeTv.setText(detailLife.getContainerList());
	}

	private void startThread() {
		// Shows the loading state first. Without network, the view switches to its no-network
		// state, and its refresh calls startThread again.
		loadStateView.startLoad();
		if (ActivityUtil.checkNetWork(context)) {
			Thread thread = new Thread(new getLifeKnowledgeDetail());
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_click_listener);
		}
	}

	private class getLifeKnowledgeDetail implements Runnable {

		@Override
		public void run() {
			// The service is created lazily on the worker thread and reused on later retries.
			if (lifeService == null) {
				lifeService = new SocietyLifeKnowledgeQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			detailLife = lifeService.queryListKnowledgeDetail(context, lkId);
			// A record with a non-empty content list counts as success, a record with an empty
			// list counts as error, and a null record or null list counts as time_out.
			if (detailLife != null
					&& !(detailLife.getContainerList() == null)
					&& detailLife.getContainerList().size() > 0) {
				bundle.putString("result", "success");
			} else if (detailLife != null
					&& !(detailLife.getContainerList() == null)
					&& detailLife.getContainerList().size() == 0) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// Sending through the handler moves the result onto the UI thread, where the views can
			// be updated.
			queryLifeKnowledgeDetailHandler.sendMessage(message);
		}

	}

	/**
	 * 重试监听事件
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startThread();
		}
	};

	/**
	 * Shows the loadStateView error state with a retry listener; the handler uses it for time_out.
	 */
	private void showNoIntent() {
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
	}

	/**
	 * ui线程消息处理handler.
	 */
	private Handler queryLifeKnowledgeDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// Every branch checks that loadStateView is shown, so a result that arrives while it
			// is hidden only has an effect on success, where the content is still filled in.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 将加载提示关闭
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				initDetailContentView();

			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					showNoIntent();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				}

			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					// error means the record exists but has no content, so an empty-result message
					// is shown with no retry.
					loadStateView.showNoResultTwo();
					loadStateView.setNoResultTwoText("暂时没有消息");
				}

			}
		}
	};

}
