/*
 * Shows one floor of a community post together with the nested replies under it, and lets the user
 * reply to that floor or to any nested reply. onCreate reads the floor card, its parent card, an
 * optional preset reply target and the floor index from the intent. It builds the header view,
 * then loads page one of nested replies on a worker thread. Loading and posting results come back
 * through Handlers on the main thread, which fill or extend the shared replySocietyCardList and
 * its adapter. A single popup send button is rebound whenever a reply target is chosen, so the
 * most recent binding decides where a reply goes.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardAddService;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardAddServiceImpl;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.CheckBoxDialogFragment;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both dialog callbacks: the simple dialog's positive button with request code 42 opens
 * login, and the check-box dialog delivers the report choices.
 */
public class SocietyCardDetailReplyActivity extends BaseActivity implements DialogListener.ISimpleDialogListener, DialogListener.ICheckBoxDialogListener {	
	/**
	 * Passed to downloadImage.doTask, so image tasks queued by initContent run under this
	 * activity's name.
	 */
	private final String sign = SocietyCardDetailReplyActivity.class.getName();
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;

	private View topView;
	private RoundImageView replyOwnerImg;// 回复人图像
	private TextView replyOwnerName;// 回复人名字
	private TextView time;// 回复时间
	private TextView floorNum;// 楼层
	private ImageView sexIv;
	private CustomTextView replyContent;// 回复内容
	private Button operateAccuse;// 举报
	private Button operateReply;// 回复

	private LoadStateView loadStateView;
	private PullToRefreshListView mPullRefreshListView;

	private Context context;

	private List<SocietyCard> replySocietyCardList;

	private ListView replyListView;
	private SocietyCardQueryService societyCardQueryService;// 查询service
	private SocietyCardAddService societyCardAddService;
	/**
	 * Starts at 1 and is reset to 1 by queryCardDetailReplyThread; loadMore raises it before
	 * requesting a page and lowers it again when the page comes back null.
	 */
	private Integer currentPage = 1;// 当前页数
	/**
	 * Set only from the first page's PageBean; loadMore passes it to onRefreshComplete but never
	 * refreshes it.
	 */
	private Integer totalPage = 0;// 总页数
	private PageBean pageBean = null;

	/**
	 * The floor shown in the header; it is the parent for every reply posted from this screen and
	 * the source of the header's name, time, sex and content.
	 */
	private SocietyCard fatherSocietyCard;
	/**
	 * Never displayed; it is only handed on to the add services alongside the floor card.
	 */
	private SocietyCard grandFatherSocietyCard;
	private ReplyReplyAdapter replyReplyAdapter;

	private ProgressBar progressBar;
	
	private FaceConversionUtil faceConversionUtil; //表情处理工具类
	
	// 对话框
	private View viewPop;
	private FaceRelativeLayout faceRelativeLayout;
	private PopupWindow dialogPopupWindow;// 发送消息的悬浮窗口
	private EditText messageEdt;// 消息录入框
	private ImageButton faceImgBtn;// 表情标志
	private Button sendBtn;// 发送按钮
	
	/**
	 * Zero-based floor index from the intent; both the title and the header show position + 1, so
	 * 0 displays as "1楼".
	 */
	private int position; //楼层位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_card_detail);
		ExitUtil.getInstance().addActivity(this);

		context = this;
		faceConversionUtil = FaceConversionUtil.getInstace();
		faceConversionUtil.getFileText(context);
		Intent intent = getIntent();
		
		// The intent's "fatherContent" bundle carries the floor and its parent; "contentBundle" is
		// optional and, when present, becomes dirBrotherSocietyCard, which zhijiehuifu uses after
		// the first page loads.
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("fatherContent");
			position = intent.getIntExtra("position", 0);
			fatherSocietyCard = (SocietyCard) bundle.get("fatherContentBundle");
			grandFatherSocietyCard = (SocietyCard) bundle.get("grandfatherContentBundle");
			if(bundle.get("contentBundle") != null){
				dirBrotherSocietyCard = (SocietyCard)bundle.get("contentBundle");
			}
		
		} 
		
		// Order matters: addHeadView needs replyListView from registerView, initContent writes
		// into the header views from addHeadView, and initDialog must create messageEdt and
		// sendBtn before the query handler can call zhijiehuifu.
		registerView();// 注册控件
		bingListener();// 绑定监听
		addHeadView();// 添加表头
		initTitle(); //初始化标题栏
		initContent();// 初始化内容
		initDialog(); //初始化PopupWindow
		startQueryReplyThread();// 启动查询回复
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Besides unregistering from ExitUtil, drops from the image memory cache every URL recorded
	 * under this class name.
	 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// 退出页面清理该页面的所有图像缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCardDetailReplyActivity.class
				.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				// Cache keys are the class name, a dash, then the URL, e.g.
				// "cn.welsavik.control.activity.SocietyCardDetailReplyActivity-" followed by the
				// stored URL.
				String url = SocietyCardDetailReplyActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 启动查询回复显示新的内容
	 */
	private void startQueryReplyThread() {
		// The loading view started here is stopped by queryCardDetailReplyHandle on both success
		// and failure.
		loadStateView.startLoad();
		Thread thread = new Thread(new queryCardDetailReplyThread());
		thread.start();
	}

	/**
	 * 注册控件方法
	 */
	private void registerView() {
		// 返回控件
		title_left_ll= (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_society_card_detail_listview);
		replyListView = mPullRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		progressBar = (ProgressBar) findViewById(R.id.activity_society_card_detail_progress);
		initRefresh();

		// The cast assumes the refreshable ListView sits in a FrameLayout; the 10dp side margins
		// match the 20dp subtracted from the content width in initContent.
		FrameLayout.LayoutParams rLayoutParams = (FrameLayout.LayoutParams) replyListView.getLayoutParams();
		rLayoutParams.leftMargin = ActivityUtil.dip2px(context, 10);
		rLayoutParams.rightMargin = ActivityUtil.dip2px(context, 10);
		replyListView.setLayoutParams(rLayoutParams);
		
		// The shared layout's bottom input bar is hidden; replies on this screen go through the
		// popup built in initDialog.
		findViewById(R.id.activity_society_card_detail_bottom_ll).setVisibility(View.GONE);
		findViewById(R.id.activity_society_card_detail_bottom_view).setVisibility(View.GONE);
	}

	/**
	 * 绑定监听方法
	 */
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
	}
	
	/**
	 * 初始化标题栏样式
	 */
	private void initTitle(){
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText((position+1) + "楼");
	}
	
	/**
	 * 初始化回复弹出层
	 */
	private void initDialog(){
		viewPop = getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
		// Created non-focusable; initPopuWindow switches focus on just before each show so the
		// EditText can take input.
		dialogPopupWindow = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		dialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE lets the popup's window resize for the soft keyboard so the input row
		// stays visible.
		dialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		faceImgBtn = (ImageButton) viewPop.findViewById(R.id.btn_face);
		sendBtn = (Button) viewPop.findViewById(R.id.btn_send);
		messageEdt = (EditText) viewPop.findViewById(R.id.et_sendmessage);
		// The emoji button is hidden and the layout is put in TEXT mode, so the popup offers plain
		// text input only.
		faceImgBtn.setVisibility(View.GONE);
		//custom_facerelativelayout
		faceRelativeLayout = (FaceRelativeLayout)viewPop.findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout.clearEditTextHint();
		faceRelativeLayout.setSendBtnTextAndColor("确定", getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
	}
	
	/**
	 * 初始化回复窗口
	 */
	private void initPopuWindow(){
		//清空编辑框内容
		messageEdt.setText("");
		
		// The caller sets the hint and the send listener first; this method only clears the old
		// draft, makes the popup focusable, toggles the keyboard and shows the popup at the
		// bottom.
		dialogPopupWindow.setFocusable(true);
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, showing it when it is hidden.
		im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		dialogPopupWindow.showAtLocation(viewPop, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 初始化内容
	 */
	private void initContent() {
		// 设置用户图像
		String url = ActivityUtil.changeImageUrl(context, SocietyCardDetailReplyActivity.class,
				fatherSocietyCard.getMemberPhoto());
		// The tag string has the form "<url>,true"; when the view's tag already equals it, no new
		// download task is queued for the avatar.
		String tag = url + "," + true;

		// 判断当前用户头像是否已经加载过，只加载一次
		if (!tag.equals(String.valueOf(replyOwnerImg.getTag()))) {
			replyOwnerImg.setImageResource(R.drawable.member_photo);// 设置默认背景
			CommonConstant.downloadImage.addTask(url, replyOwnerImg);
		}
		CommonConstant.downloadImage.doTask(sign);

		// Falls back to the member name when the nickname is null or empty according to
		// StringUtil.isNull.
		if (!StringUtil.isNull(fatherSocietyCard.getNickName())) {
			replyOwnerName.setText(fatherSocietyCard.getNickName());
		} else {
			replyOwnerName.setText(fatherSocietyCard.getMemberName());
		}

		// The member id stored as the tag is read back as an Integer by
		// replyOwnerName_click_listener.
		replyOwnerName.setTag(fatherSocietyCard.getMemberId());
		replyOwnerName.setOnClickListener(replyOwnerName_click_listener);
		time.setText(fatherSocietyCard.getCardAddtime());
		floorNum.setText((position + 1) + "楼");
		
		//设置性别
		if("男".equals(fatherSocietyCard.getMemberSex()) || "boy".equals(fatherSocietyCard.getMemberSex())){
			sexIv.setBackgroundResource(R.drawable.comment_boy);
		}else{
			sexIv.setBackgroundResource(R.drawable.comment_girl);
		}
		
		// Screen width minus 20dp, matching the 10dp left and right margins set on the list in
		// registerView.
		replyContent.setWidth(ActivityUtil.getWindowWidth(context)- ActivityUtil.dip2px(context, 20));
		replyContent.setText(fatherSocietyCard.getContainerList());
		
		operateAccuse.setOnClickListener(reply_accuse_listener);
		operateReply.setOnClickListener(reply_click_listener);
	}

	/**
	 * 初始化回复列表
	 */
	private void initListView() {
		// No adapter is created for an empty or missing list; resetTwoAdapter then creates one
		// when the first reply is posted.
		if (replySocietyCardList != null && replySocietyCardList.size() > 0) {
			replyReplyAdapter = new ReplyReplyAdapter(context, replySocietyCardList);
			replyListView.setAdapter(replyReplyAdapter);
		}
	}

	/**
	 * 初始化下拉控件
	 */
	private void initRefresh() {
		// 提前触发加载更多事件
		mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				if (!mPullRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});
		// DISABLED turns off the pull gestures, so more pages arrive only through the footer
		// listener above.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (currentPage < totalPage) {

				} else {

				}
			}
		});
	}

	/**
	 * 滑动到底部获取更多内容
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<SocietyCard>>() {
			@Override
			protected List<SocietyCard> doInBackground(Void... params) {
				// Created lazily and shared with queryCardDetailReplyThread.
				if (societyCardQueryService == null) {
					societyCardQueryService = new SocietyCardQueryServiceImpl(context);
				}
				// The page is advanced before the request; if the result is null, onPostExecute
				// steps it back so the same page is asked for again. Example: page 2 fails,
				// currentPage returns to 1, and the next load requests page 2 again.
				currentPage++;
				pageBean = societyCardQueryService.queryCardDetailReplyList(fatherSocietyCard,
						currentPage);
				// A null PageBean yields null; a non-null but empty list is appended as nothing
				// while the page stays advanced.
				return pageBean == null ? null : pageBean.getList();
			}

			@Override
			protected void onPostExecute(List<SocietyCard> result) {
				if (result == null) {
					currentPage--;
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				} else {
					replySocietyCardList.addAll(result);
					replyReplyAdapter.notifyDataSetChanged();
					// Both branches pass the current and total page counts back to the list view.
					mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 添加表头
	 */
	private void addHeadView() {
		LayoutInflater factory = getLayoutInflater();
		// 第三个参数不能为true。加true，该view就会有两个父亲，会出现异常
		topView = factory.inflate(R.layout.activity_society_card_detail_reply_list, replyListView,
				false);

		replyOwnerImg = (RoundImageView) topView
				.findViewById(R.id.adapter_society_card_detail_reply_list_owner_img);
		replyOwnerName = (TextView) topView
				.findViewById(R.id.adapter_society_card_detail_reply_list_owner_name);
		time = (TextView) topView.findViewById(R.id.adapter_society_card_detail_reply_list_time);
		floorNum = (TextView) topView
				.findViewById(R.id.adapter_society_card_detail_reply_list_floor_num);
		replyContent = (CustomTextView) topView
				.findViewById(R.id.adapter_society_card_detail_reply_list_tv);
		operateAccuse = (Button) topView.findViewById(R.id.adapter_society_card_detail_operate_accuse);
		operateReply = (Button) topView.findViewById(R.id.adapter_society_card_detail_operate_reply);
		sexIv = (ImageView) topView.findViewById(R.id.adapter_society_card_detail_reply_list_owner_sex);

		// The header is added in onCreate, before any adapter is set, so it is in place when
		// initListView or resetTwoAdapter later calls setAdapter.
		replyListView.addHeaderView(topView);
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Shown when a reply is sent and hidden by both add handlers whatever the result.
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgressBar() {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新设置刷新二级列表
	 */
	private void resetTwoAdapter(SocietyCard sd) {
		// The list can still be null when the first page failed or came back empty.
		if (replySocietyCardList == null) {
			replySocietyCardList = new ArrayList<SocietyCard>();
		}
		// New replies go to the end of the list; since the adapter holds this same list object,
		// notifyDataSetChanged is enough to show them.
		replySocietyCardList.add(sd);
		// 列表原为空时尚未创建适配器
		if (replyReplyAdapter == null) {
			replyReplyAdapter = new ReplyReplyAdapter(context, replySocietyCardList);
			replyListView.setAdapter(replyReplyAdapter);
		} else {
			replyReplyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ReplyReplyAdapter
	 */
	class ReplyReplyAdapter extends BaseAdapter {

		/**
		 * Builds one row per nested reply, with the author and reply-target names as clickable
		 * links ahead of the content, and the whole row acting as a reply button for that reply.
		 */
		private LayoutInflater inflater;
		/**
		 * Same object as replySocietyCardList, so additions made by loadMore and resetTwoAdapter
		 * appear after notifyDataSetChanged.
		 */
		private List<SocietyCard> societyCardList;
		private Context context;

		/**
		 * Overwritten on every getView call; only the current row's value is kept.
		 */
		private Spanned sp;

		public ReplyReplyAdapter(Context context, List<SocietyCard> societyCardList) {
			super();
			this.context = context;
			this.societyCardList = societyCardList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return societyCardList.size();
		}

		@Override
		public Object getItem(int position) {
			return societyCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built for new rows; recycled rows replace it with the one saved in
			// their tag.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_society_card_detail_reply_reply,
						null);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.adapter_society_card_detail_reply_reply_content_tv);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.adapter_society_card_detail_reply_reply_time_tv);
				// This movement method lets the ClickableSpans set below react to taps inside the
				// text.
				viewHolder.content
				.setMovementMethod(cn.welsavik.control.view.ClickableTextView.LocalLinkMovementMethod
						.getInstance_2());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.time.setText(societyCardList.get(position).getCardAddtime());
			
			// stringBuffer and uri are adapter fields reused by each getView call, so they hold
			// the current row's values only during that call.
			stringBuffer = new StringBuffer(); 
			if (societyCardList.get(position).getNickName() != null) {
				if (ActivityUtil.isLogin(context)
						&& societyCardList.get(position).getMemberId()
							.equals(CommonConstant.MEMBER_INFO.getMemId())) {
					uri = str2Uri("memberActivity", "ME", String.valueOf(societyCardList
							.get(position).getMemberId()));
				} else {
					uri = str2Uri("memberActivity", "OTHER", String.valueOf(societyCardList
							.get(position).getMemberId()));
				}
				// str2Html wraps the HTML-encoded name in an anchor whose href is the URI above.
				stringBuffer.append(str2Html(uri, societyCardList.get(position).getNickName()));
			}
			
			// The target part adds "  回复  ", a link chosen by the same ME/OTHER rule on the
			// target's id, and ":  ", so a row reads like "A  回复  B:  text".
			if (societyCardList.get(position).getReplyNickName() != null) {
				if (ActivityUtil.isLogin(context)
						&& societyCardList.get(position).getFollowOrReplyId()
							.equals(CommonConstant.MEMBER_INFO.getMemId())) {
					uri = str2Uri("memberActivity", "ME", String.valueOf(societyCardList.get(
									position).getFollowOrReplyId()));
				} else {
					uri = str2Uri("memberActivity", "OTHER", String.valueOf(societyCardList.get(
									position).getFollowOrReplyId()));
				}
				stringBuffer.append("  回复  ");
				stringBuffer.append(str2Html(uri, societyCardList.get(position).getReplyNickName()));
				stringBuffer.append(":  ");
			}
			// Fixed at 13dip regardless of the system text scale.
			viewHolder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			
			//对表情做处理
			SpannableString spannableString = faceConversionUtil.
					getExpressionString(context, societyCardList.get(position).getPostsClientContent());
			viewHolder.content.setText(spannableString);
			
			// The text is HTML-encoded before it joins the markup, so characters such as < or & in
			// a message show literally instead of being parsed as tags.
			stringBuffer.append(TextUtils.htmlEncode(String.valueOf(spannableString)));
			// fromHtml turns each anchor into a URLSpan; the ranges are read from sp, all spans
			// are stripped from the copy, and each range is given an mURLSpan plus the #3869B3
			// colour.
			sp = Html.fromHtml(stringBuffer.toString());
			URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(sp);
			style.clearSpans();//should clear old spans
			for (URLSpan url : urls) {
				mURLSpan myURLSpan = new mURLSpan(context, url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#3869B3")), sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.content.setText(style);
			// Tapping a row sets the hint to that reply's author, rebinds the shared send button
			// to a two-level reply aimed at this row's card, and opens the popup.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					messageEdt.setHint("回复" + ((SocietyCard)societyCardList.get(position)).getNickName() + "： ");

					sendBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Without a login a dialog with request code 42 is shown, and its
							// positive button opens login in onPositiveButtonClicked.
							if (ActivityUtil.isLogin(context)) {
								String content = messageEdt.getText().toString();
								if (!StringUtil.isNull(content)) {
									showProgressBar();
									// replyMember describes the person being replied to, the row's
									// author, not the current user.
									Member replyMember = new Member();
									replyMember.setMemId(((SocietyCard)societyCardList.get(position)).getMemberId());
									replyMember.setNickName(((SocietyCard)societyCardList.get(position)).getNickName());
									replyMember.setUserName(((SocietyCard)societyCardList.get(position)).getMemberName());

									SocietyCard societyCard = new SocietyCard();
									societyCard.setPostsClientContent(content);

									Thread thread = new Thread(
											new addCardDetailReplyreplyThread2(replyMember,
													grandFatherSocietyCard, fatherSocietyCard,
													(SocietyCard)societyCardList.get(position), societyCard));
									thread.start();
									// The popup closes as soon as the thread starts; the outcome
									// arrives later through addCardDetailReplyreplyHandle2.
									dialogPopupWindow.dismiss();
								} else {
									ToastUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
								}
							} else {
								setTheme(R.style.DefaultLightTheme);
								SimpleDialogFragment
										.createBuilder(
												SocietyCardDetailReplyActivity.this,
												getSupportFragmentManager())
										.setTitle("您还没有登录")
										.setMessage("请问您是否登录？")
										.setPositiveButtonText("确定")
										.setNegativeButtonText("取消")
										.setRequestCode(42)
										.setTag("custom-tag").show();
							}
						}
					});
					initPopuWindow();
				}
			});

			return convertView;
		};

		private Uri uri;
		private StringBuffer stringBuffer;

		/**
		 * Uri.Builder makes the path absolute when an authority is present, so id "57" becomes
		 * "/57"; mURLSpan.onClick strips that first character before parsing the number.
		 */
		private Uri str2Uri(String ActivityName, String typaName, String ID) {
			// authority 对应typyName
			// path 对应ID
			Uri uri = new Uri.Builder().scheme(ActivityName).authority(typaName).path(ID).build();
			return uri;
		}

		private StringBuffer str2Html(Uri uri, String name) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<a href=");
			stringBuffer.append(uri.toString());
			stringBuffer.append(" >");
			stringBuffer.append(TextUtils.htmlEncode(name));
			stringBuffer.append("</a>");
			return stringBuffer;
		}

		class ViewHolder {
			private TextView content;// 回复人
			private TextView time;// 回复时间
		}

		/**
		 * Link span that drops the underline and opens a member page when tapped.
		 */
		private class mURLSpan extends ClickableSpan {
			private String mUrl;
			private Context context;

			mURLSpan(Context context, String url) {
				super();
				this.mUrl = url;
				this.context = context;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 去掉超链接的下划线
				ds.setUnderlineText(false);
			}

			private Uri uri;

			@Override
			public void onClick(View widget) {
				uri = Uri.parse(mUrl);
				// Only the memberActivity scheme is handled; "ME" opens the own-profile page and
				// any other authority opens the friend page. The id comes from the path without
				// its leading slash, and parseInt throws if it is not numeric.
				if (uri.getScheme().equals("memberActivity")) {
					if (uri.getAuthority().equals("ME")) {
						ActivityUtil.showMemberDataActivity(context, null,
								Integer.parseInt(uri.getPath().substring(1)));
					} else {
						ActivityUtil.showMemberFriendDataActivity(context,
								Integer.parseInt(uri.getPath().substring(1)), null);
					}
				}
			}
		}
	};

	/**
	 * 查询回复列表
	 * 
	 */
	private class queryCardDetailReplyThread implements Runnable {
		@Override
		public void run() {
			// Loads the first page of nested replies for the floor card and reports "success",
			// "error" or "time_out" to queryCardDetailReplyHandle.
			if (societyCardQueryService == null) {
				societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			}
			Message message = new Message();
			Bundle data = new Bundle();

			// Reset to 1 so this load always starts a fresh list from the first page.
			currentPage = 1;
			pageBean = societyCardQueryService.queryCardDetailReplyList(fatherSocietyCard, currentPage);

			// Success needs a non-empty list; a PageBean whose list is null is "error", while a
			// null PageBean or an empty list is "time_out".
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				// Replaces the shared list with the page's own list object, which loadMore then
				// appends to.
				replySocietyCardList = pageBean.getList();
				data.putString("result", "success");

			} else {
				if (pageBean != null && pageBean.getList() == null) {
					data.putString("result", "error");
				} else {
					data.putString("result", "time_out");// 超时
				}
			}
			message.setData(data);
			// The handler was created on the main thread when the activity was constructed, so
			// handleMessage runs there and may touch views.
			queryCardDetailReplyHandle.sendMessage(message);
		}
	}

	/**
	 * 根据回复添加回复
	 * 
	 */
	private class addCardDetailReplyreplyThread implements Runnable {

		private SocietyCard societyCard;// 回复的内容
		private Member replyMember;

		/**
		 * One-level reply straight to the floor card, started by the header's reply button; the
		 * result goes to addCardDetailReplyreplyHandle.
		 */
		public addCardDetailReplyreplyThread(Member replyMember,
				SocietyCard societyCard) {
			this.societyCard = societyCard;
			this.replyMember = replyMember;
		}

		@Override
		public void run() {
			if (societyCardAddService == null) {
				societyCardAddService = new SocietyCardAddServiceImpl(context);
			}
			Message message = new Message();
			Bundle data = new Bundle();

			SocietyCard sd = societyCardAddService.addSocietyCardReplyToReple(replyMember,
					grandFatherSocietyCard, fatherSocietyCard, societyCard);

			// The card from the server gets its target id and names filled in from replyMember,
			// which the adapter reads to render the "回复" link.
			if (sd != null) {
				sd.setFollowOrReplyId(replyMember.getMemId());
				sd.setReplyMemberName(replyMember.getUserName());
				sd.setReplyNickName(replyMember.getNickName());
				data.putSerializable("societyCard", sd);
				data.putString("result", "success");
			} else {
				data.putString("result", "error");
			}
			message.setData(data);
			addCardDetailReplyreplyHandle.sendMessage(message);
		}
	}

	/**
	 * 两级回复
	 * 
	 */
	private class addCardDetailReplyreplyThread2 implements Runnable {

		/**
		 * These fields shadow the activity's fields of the same name; the values passed to the
		 * constructor are what get sent.
		 */
		private SocietyCard grandFatherSocietyCard;
		private SocietyCard fatherSocietyCard;
		private SocietyCard brotherSocietyCard;
		private SocietyCard societyCard;// 回复的内容
		private Member replyMember;

		public addCardDetailReplyreplyThread2(Member replyMember, SocietyCard grandFatherSocietyCard,
				SocietyCard fatherSocietyCard,SocietyCard brotherSocietyCard,SocietyCard societyCard) {
			this.replyMember = replyMember;
			this.grandFatherSocietyCard = grandFatherSocietyCard;
			this.fatherSocietyCard = fatherSocietyCard;
			this.brotherSocietyCard = brotherSocietyCard;
			this.societyCard = societyCard;
		}

		@Override
		public void run() {
			if (societyCardAddService == null) {
				societyCardAddService = new SocietyCardAddServiceImpl(context);
			}
			Message message = new Message();
			Bundle data = new Bundle();

			// Unlike the one-level call, this also passes the nested reply being answered
			// (brotherSocietyCard).
			SocietyCard sd = societyCardAddService.addSocietyCardReplyToReple2(replyMember,
					grandFatherSocietyCard, fatherSocietyCard, brotherSocietyCard, societyCard);

			if (sd != null) {
				sd.setFollowOrReplyId(replyMember.getMemId());
				sd.setReplyMemberName(replyMember.getUserName());
				sd.setReplyNickName(replyMember.getNickName());
				data.putSerializable("societyCard", sd);
				data.putString("result", "success");
			} else {
				data.putString("result", "error");
			}
			message.setData(data);
			addCardDetailReplyreplyHandle2.sendMessage(message);
		}

	}

	// 查询回复列表
	private Handler queryCardDetailReplyHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// Any result other than "success", including "error", "time_out" or a missing value,
			// goes to the network check; success builds the adapter and then applies a preset
			// reply target.
			if (StringUtil.isNull(result) || !"success".equals(result)) {
				// 检查网络是否可用
				ActivityUtil.checkNetWork(context);
			} else {
				initListView();
				//处理直接回复楼主
				zhijiehuifu();
			}
			// Runs on both paths, balancing startLoad in startQueryReplyThread.
			loadStateView.stopLoad();
		}
	};

	// 二级回复回复
	private Handler addCardDetailReplyreplyHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// The progress bar shown on send is hidden first, whatever the outcome.
			hideProgressBar();
			if (StringUtil.isNull(result) || !"success".equals(result)) {
				// 检查网络是否可用
				ActivityUtil.checkNetWork(context);
			} else {
				// On success the returned card is appended through resetTwoAdapter, which also
				// creates the adapter if the list was empty.
				SocietyCard sd = (SocietyCard) msg.getData().getSerializable("societyCard");// 获取返回的回复SocietyCard
				resetTwoAdapter(sd);// 重置二级回复列表
			}
		}
	};
	
	// 二级回复回复
	private Handler addCardDetailReplyreplyHandle2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			hideProgressBar();
			// Same as addCardDetailReplyreplyHandle, but a toast reports failure or success as
			// well.
			if (StringUtil.isNull(result) || !"success".equals(result)) {
				// 检查网络是否可用
				ToastUtil.showToast(context, "回复失败", Toast.LENGTH_SHORT);
				ActivityUtil.checkNetWork(context);
			} else {
				ToastUtil.showToast(context, "回复成功", Toast.LENGTH_SHORT);
				SocietyCard sd = (SocietyCard) msg.getData().getSerializable("societyCard");// 获取返回的回复SocietyCard
				resetTwoAdapter(sd);// 重置二级回复列表
			}
		}
	};

	/**
	 * 标题栏返回按钮响应
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 评论者名字点击事件
	 */
	private OnClickListener replyOwnerName_click_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer member id set in initContent; the own-profile page opens only
			// for a logged-in user viewing their own floor.
			if (ActivityUtil.isLogin(context) &&
					((Integer) view.getTag()).equals(CommonConstant.MEMBER_INFO.getMemId())) {
				ActivityUtil.showMemberDataActivity(context, null, (Integer) view.getTag());
			} else {
				ActivityUtil.showMemberFriendDataActivity(context, ((Integer) view.getTag()), null);
			}
		}
	};

	/**
	 * 举报事件监听
	 */
	private OnClickListener reply_accuse_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// set dialog uiMode
			setTheme(R.style.DefaultLightTheme);
			// Three report reasons are offered; the chosen ones come back through
			// onListItemCheckSelected.
			CheckBoxDialogFragment.show(SocietyCardDetailReplyActivity.this, "内容举报",
					new String[] { "涉及政治敏感词汇", "侮辱及辱骂他人", "其他" });
		}
	};

	/**
	 * 回复事件监听
	 */
	private OnClickListener reply_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The header's reply button targets the floor card itself and uses the one-level reply
			// thread.
			messageEdt.setHint("回复" + fatherSocietyCard.getNickName() + "： ");

			sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ActivityUtil.isLogin(context)) {
						String content = messageEdt.getText().toString();

						if (!StringUtil.isNull(content)) {
							showProgressBar();
							Member replyMember = new Member();
							replyMember.setMemId(fatherSocietyCard.getMemberId());
							replyMember.setNickName(fatherSocietyCard.getNickName());
							replyMember.setUserName(fatherSocietyCard.getMemberName());

							SocietyCard societyCard = new SocietyCard();
							societyCard.setPostsClientContent(content);

							Thread thread = new Thread(new addCardDetailReplyreplyThread(replyMember,
									societyCard));
							thread.start();
							dialogPopupWindow.dismiss();
						} else {
							ToastUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
						}
					}else{
						setTheme(R.style.DefaultLightTheme);
						SimpleDialogFragment
						.createBuilder(SocietyCardDetailReplyActivity.this,
								getSupportFragmentManager())
								.setTitle("您还没有登录").setMessage("请问您是否登录？")
								.setPositiveButtonText("确定")
								.setNegativeButtonText("取消")
								.setRequestCode(42)
								.setTag("custom-tag").show();
					}
				}
			});
			initPopuWindow();
		}
	};

	/**
	 * 回复触发选择对话框及回复
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 42 is the request code used by every login prompt in this activity.
		if (requestCode == 42) {
			// 拉起登录界面
			ActivityUtil.showLoginActivity(context);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * 举报触发选择对话框
	 */
	@Override
	public void onListItemCheckSelected(HashMap<String, String> selectedHashMap) {
		// The selected keys are concatenated in HashMap order; with none selected the string stays
		// empty and nothing happens.
		String contentStr = "";
		for (Map.Entry<String, String> entry : selectedHashMap.entrySet()) {
			contentStr += entry.getKey();
		}

		if (!StringUtil.isNull(contentStr)) {
			loadStateView.startLoad();
			// The TimerTask runs on the timer's own thread, so it posts through a Handler created
			// here on the main thread, which stops the loading view and shows the toast about one
			// second later.
			Timer timer = new Timer();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					loadStateView.stopLoad();
					ToastUtil.showToast(context, "举报成功", Toast.LENGTH_SHORT);
					super.handleMessage(msg);
				}
			};
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 1000);
		}
	}
	
	//与直接回复楼主有关的
	private SocietyCard dirBrotherSocietyCard; //回复者信息
	private String dirlyNickName;
	private String dirMemberName;
	/**
	 * Called only after the first page loads; if a preset target card came in the intent, it binds
	 * the send button to a two-level reply to that card and opens the popup right away.
	 */
	private void zhijiehuifu(){
		//若为直接回复楼主
		if (dirBrotherSocietyCard != null) {
			//设置hint
			messageEdt.setHint("回复" + dirBrotherSocietyCard.getNickName() + "： ");
			// This binding stays until the user taps a row or the header reply button, each of
			// which rebinds the shared send button.
			sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ActivityUtil.isLogin(context)) {
						String content = messageEdt.getText().toString();

						if (!StringUtil.isNull(content)) {
							// Same flow as the row-click sender, but replyMember and the brother
							// card both come from dirBrotherSocietyCard.
							showProgressBar();
							Member replyMember = new Member();
							replyMember.setMemId(dirBrotherSocietyCard.getMemberId());
							replyMember.setNickName(dirBrotherSocietyCard.getNickName());
							replyMember.setUserName(dirBrotherSocietyCard.getMemberName());

							SocietyCard societyCard = new SocietyCard();
							societyCard.setPostsClientContent(content);

							Thread thread = new Thread(new addCardDetailReplyreplyThread2(replyMember,
									grandFatherSocietyCard,
									fatherSocietyCard,
									dirBrotherSocietyCard,
									societyCard));
							thread.start();
							dialogPopupWindow.dismiss();
						} else {
							ToastUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
						}
					}else{
						setTheme(R.style.DefaultLightTheme);
						SimpleDialogFragment
						.createBuilder(SocietyCardDetailReplyActivity.this,
								getSupportFragmentManager())
								.setTitle("您还没有登录").setMessage("请问您是否登录？")
								.setPositiveButtonText("确定")
								.setNegativeButtonText("取消")
								.setRequestCode(42)
								.setTag("custom-tag").show();
					}
				}
			});
			initPopuWindow();
		}
	}

}
