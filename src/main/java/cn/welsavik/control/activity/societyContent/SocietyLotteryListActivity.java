/*
 * Shows a paged list of lottery events for the user's community, but only once the user is logged
 * in and has settled housing; otherwise it shows a prompt panel whose button leads to login or
 * housing selection. The first page is fetched on a plain worker thread, which stores the list,
 * page count and response in activity fields and posts a result string to a Handler that binds the
 * adapter or shows an empty or error state. Reaching the list footer runs an AsyncTask that
 * fetches the next page and appends it. The adapter draws each row over one of four pre-scaled
 * background bitmaps kept in an activity field and recycled in onDestroy.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.service.SocietyEventQueryService;
import cn.welsavik.service.impl.SocietyEventQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SocietyLotteryListActivity extends BaseActivity {

	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;

	private TextView ruleTimeTv;
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	private TextView noResultTv;

	private LoadStateView loadStateView;

	private ListView lotteryListView;
	private PullToRefreshListView mPullToRefreshListView;
	private LotteryListAdapter lotteryAdapter;
	private List<SocietyInfoActivity> lotteryList;

	private Context context;
	private boolean isLogin;

	private SocietyEventQueryService societyEventQueryService;

	/**
	 * Page number of the last page loaded: loadMore increments it before querying and decrements
	 * it on failure, and the first-page query resets it to 1.
	 */
	private Integer currentPage = 1;
	/**
	 * Stays 0 until the first page arrives, so until then currentPage >= totalPage holds and the
	 * "no more data" toast would show.
	 */
	private Integer totalPage = 0;

	/**
	 * Last page response; written by whichever worker ran most recently.
	 */
	private PageBean pageBean = null;

	/**
	 * One slot per entry in the adapter's bgArray; filled by the adapter's initBitmap and recycled
	 * in onDestroy.
	 */
	private Bitmap[] bgBitmap = new Bitmap[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_list);
		// 添加当前Activity到Activity管理接口中
		ExitUtil.getInstance().addActivity(this);

		// Context must be set and views registered before bindListener and chooseIsLogin, which
		// both dereference the view fields.
		context = this;
		// 注册控件
		registerView();
		// 添加监听
		bindListener();
		// 初始化标题控件
		initTitle();
		// 判断用户是否已登陆及物业信息是否完善展示不同的结果
		chooseIsLogin();
	}

	// 监听手机的返回按钮
	public void onBackPressed() {
		// The fade transition has to be set right after finish so that it applies to this exit.
		this.finish();
		// 淡入淡出
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	protected void onRestart() {
		super.onRestart();
		// Reloads only when nothing usable is shown (no items, hidden list or no adapter), e.g.
		// after returning from the login screen; a loaded list is kept as is.
		if ((lotteryList == null) || (lotteryList.size() <= 0)
				|| (mPullToRefreshListView.getVisibility() != View.VISIBLE)
				|| (lotteryListView.getAdapter() == null)) {
			chooseIsLogin();
		}
		// Refreshes the flag even when no reload happened above.
		this.isLogin = ActivityUtil.isLogin(this.context);
	}

	protected void onDestroy() {
		// 从Activity管理接口中移除当前Activity
		ExitUtil.getInstance().deleteActivity(this);

		// 清除当前页面的图片缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyLotteryListActivity.class
				.getName());
		// Memory-cache keys for this screen are this class name plus "-" plus the image URL.
		if ((urlList != null) && (urlList.size() > 0)) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyLotteryListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// The rows display these bitmaps directly, so they are recycled only when the screen is
		// destroyed.
		if ((bgBitmap != null) && (bgBitmap.length > 0)) {
			Bitmap bitmap = null;
			for (int i = 0; i < bgBitmap.length; i++) {
				bitmap = bgBitmap[i];
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					bitmap.recycle();
				}
			}
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * 功能：判断用户是否已登陆及物业信息是否完善展示不同的结果；
	 */
	private void chooseIsLogin() {
		// Three outcomes: logged in with housing loads the list; logged in without housing, or not
		// logged in, shows the prompt panel with matching text and action.
		this.isLogin = ActivityUtil.isLogin(this.context);
		if (this.isLogin) { // 判断用户是否已经登陆；
			boolean hasHousing = ActivityUtil.isSettledHousing();// 判断用户是否入住小区；
			if (hasHousing) {
				if (noLoginLl.getVisibility() == View.VISIBLE) {
					noLoginLl.setVisibility(View.GONE);
				}
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				startQueryThread();
			} else {
				mPullToRefreshListView.setVisibility(View.GONE);
				noLoginLl.setVisibility(View.VISIBLE);

				noLoginTv.setText("很抱歉，您还未入住小区，不能查看小区抽奖活动信息！");

				noLoginBtn.setText("入住小区");
				noLoginBtn.setTextSize(14f);
				// The same button serves both prompts, so its text, size and listener are replaced
				// each time.
				noLoginBtn.setOnClickListener(noHousing_btn_click_listener);
			}
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			noLoginLl.setVisibility(View.VISIBLE);

			noLoginTv.setText("登录之后才能够查看您小区抽奖活动信息！");
			noLoginBtn.setText("登录");
			noLoginBtn.setTextSize(16f);
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
		}
	}

	/**
	 * 功能：开启一个线程，查询抽奖活动信息；
	 */
	private void startQueryThread() {
		// Without network the load view shows its no-network state, and its refresh action calls
		// this method again.
		boolean hasNetWork = ActivityUtil.checkNetWork(context);
		if (hasNetWork) {
			// Avoids restarting the loading animation when a retry happens while it is already
			// running.
			if (!loadStateView.isStart()) {
				loadStateView.startLoad();
			}
			Thread querySocietythread = new Thread(new queryLotteryListThread());
			querySocietythread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * 功能：注册控件；
	 */
	private void registerView() {
		this.title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		this.title_left_btn = (Button) findViewById(R.id.title_left);
		this.title_tv = (TextView) findViewById(R.id.title_tv);

		this.noLoginLl = (View) findViewById(R.id.no_login_ll);
		this.noLoginTv = (TextView) findViewById(R.id.no_login_tv);
		this.noLoginBtn = (Button) findViewById(R.id.no_login_toLogin_btn);
		this.noResultTv = (TextView) findViewById(R.id.activity_lottery_list_listview_noresult);

		this.mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_lottery_list_listview);
		// The inner ListView receives the adapter, item clicks and the empty view.
		this.lotteryListView = mPullToRefreshListView.getRefreshableView();

		this.loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * 功能：给控件添加监听器；
	 */
	private void bindListener() {
		this.title_left_ll.setOnClickListener(title_left_ll_listener);
		this.lotteryListView.setOnItemClickListener(listview_onitem_click_listener);
		// 设置加载更多
		changeListView();
	}

	/**
	 * 功能：初始化标题栏；
	 */
	private void initTitle() {
		this.title_left_btn.setBackgroundResource(R.drawable.title_back);
		this.title_tv.setText("抽奖");
	}

	/**
	 * 功能：初始化ListView；
	 */
	private void initListView() {
		setOrUpdateAdapter();
	}

	/**
	 * 功能：初始化Adapter并为ListView设置Adapter或者更新Adapter；
	 */
	private void setOrUpdateAdapter() {
		// The first successful load creates the adapter, which also decodes the background
		// bitmaps; later reloads only swap the list and notify.
		if (lotteryAdapter == null) {
			lotteryAdapter = new LotteryListAdapter(context, lotteryList);
			lotteryListView.setAdapter(lotteryAdapter);
		} else {
			// The query thread assigns a new list object to lotteryList, so the adapter's
			// reference must be updated before notifying.
			lotteryAdapter.lotterytList = lotteryList;
			lotteryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 功能：让ListView能够显示加载更多；
	 */
	private void changeListView() {
		// 设置默认不能进行下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 注册加载更多的回调
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

			@Override
			public void loadingMore() {
				// Footer requests are ignored while a refresh is still in progress.
				if (!mPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});

		// 注册滑动到最后一项的回调
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// With 3 pages and currentPage 3, reaching the last item shows the toast
					// instead of more data.
					@Override
					public void onLastItemVisible() {
						// 进行判断是否是否有更多数据显示
						if (currentPage >= totalPage)
							Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT)
									.show();
					}
				});
	}

	/**
	 * 功能：加载更多；
	 */
	private void loadMore() {
		// doInBackground runs off the UI thread and onPostExecute runs on it, so the list and
		// adapter are only touched in onPostExecute.
		AsyncTask<Void, Void, List<SocietyInfoActivity>> task = new AsyncTask<Void, Void, List<SocietyInfoActivity>>() {

			@Override
			protected List<SocietyInfoActivity> doInBackground(Void... params) {
				if (societyEventQueryService == null) {
					societyEventQueryService = new SocietyEventQueryServiceImpl(context);
				}

				// 加载数据
				currentPage++;
				// For example, currentPage 1 becomes 2 and page 2 is requested.
				pageBean = societyEventQueryService.queryLotteryList(currentPage);
				// A null response, a null list and an empty list are all treated as failure.
				if ((pageBean == null) || (pageBean.getList() == null)
						|| (pageBean.getList().size() <= 0)) {
					return null;
				}
				return pageBean.getList();
			}

			@Override
			protected void onPostExecute(List<SocietyInfoActivity> result) {
				if (result == null) {
					// Rolls the counter back so the next attempt asks for the same page again,
					// e.g. 2 back to 1.
					currentPage--;
					// 界面显示加载出错，加载失败
					ToastUtil.showToast(context,
							getResources().getString(R.string.load_more_failure),
							Toast.LENGTH_LONG);
				} else {
					// lotteryList and the adapter share the same list object, so appending and
					// notifying is enough.
					lotteryList.addAll(result);
					lotteryAdapter.notifyDataSetChanged();
				}
				// Runs after both success and failure, passing the current page counters to the
				// list widget.
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}

		};
		task.execute();
	}

	/**
	 * 功能：返回按钮的监听事件；
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 功能：重新加载的监听事件；
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {

		public void onClick(View v) {
			startQueryThread();
		}
	};

	/**
	 * 功能：ListView的监听事件；
	 */
	private AdapterView.OnItemClickListener listview_onitem_click_listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks do nothing while the user is logged out.
			boolean isLogin = ActivityUtil.isLogin(context);
			if (isLogin) {
				SocietyInfoActivity survey = (SocietyInfoActivity) parent.getAdapter().getItem(
						position);
				if (survey != null) {
					// The event id, required score, and begin and end time strings are handed to
					// the lottery screen.
					int activityId = survey.getId();// 参与的活动
					int lotteryScore = survey.getLotteryScore();
					String startTime = survey.getBeginTime();
					String stopTime = survey.getEndTime();
					ActivityUtil.showLotteryActivity(context, activityId, lotteryScore, startTime,
							stopTime);
				}
			}
		}
	};

	/**
	 * 功能：未登陆时登陆 的监听事件；
	 */
	private View.OnClickListener noLogin_btn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * 功能：注册物业入住信息的监听事件；
	 */
	private View.OnClickListener noHousing_btn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			// Extra read by the housing selection screen.
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	/************************************* 以下是一些线程的操作 *************************************/
	/**
	 * 功能：查询抽奖活动信息的Handler管理类；
	 */
	private Handler queryLotteryListHandle = new Handler() {

		public void handleMessage(Message msg) {
			// The query thread sends "success", "error" or "time_out"; anything other than the
			// first two falls to the error view.
			String result = msg.getData().getString("result");

			// Called before branching, so it runs for every outcome.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);

			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();// 关闭加载

				// noResultTv is shown by the ListView whenever the adapter has no items.
				lotteryListView.setEmptyView(noResultTv);
				initListView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				loadStateView.stopLoad();// 关闭加载

				// The server answered without a list, so no adapter is bound; the empty view
				// stands in for it.
				lotteryListView.setEmptyView(noResultTv);
			} else {
				// A null response shows the error view, whose click retries through
				// startQueryThread.
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		};

	};

	/**
	 * 功能：查询抽奖活动信息的线程类；
	 */
	private class queryLotteryListThread implements Runnable {

		@Override
		public void run() {
			// Created lazily and shared with loadMore.
			if (societyEventQueryService == null) {
				societyEventQueryService = new SocietyEventQueryServiceImpl(context);
			}
			// Resets paging so that every full reload starts from page 1.
			currentPage = 1;
			totalPage = 0;
			pageBean = societyEventQueryService.queryLotteryList(currentPage);

			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Non-null response with list → success, non-null without list → error, null response
			// → time_out.
			if ((pageBean != null) && (pageBean.getList() != null)) {
				// Written on this worker thread; the Handler reads it only after the message
				// arrives.
				lotteryList = pageBean.getList();
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else if ((pageBean != null) && (pageBean.getList() == null)) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			msg.setData(bundle);
			queryLotteryListHandle.sendMessage(msg);
		}
	}

	/************************************* 以下是一些Adapter的操作 *************************************/
	private class LotteryListAdapter extends BaseAdapter {

		/**
		 * The same list object as the activity's lotteryList after setOrUpdateAdapter.
		 */
		private List<SocietyInfoActivity> lotterytList;
		private Context context;
		private LayoutInflater layoutInflater;

		// 初始化日期格式
		private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		/**
		 * Parses server times in this pattern; format then re-renders the date part in the Chinese
		 * year-month-day pattern.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);

		private int width;
		private int height;

		/**
		 * Backgrounds cycle by position modulo this array's length (4).
		 */
		private int[] bgArray = new int[] { R.drawable.lottery_list_bg_1,
				R.drawable.lottery_list_bg_2, R.drawable.lottery_list_bg_3,
				R.drawable.lottery_list_bg_4 };

		public LotteryListAdapter(Context context, List<SocietyInfoActivity> list) {
			this.lotterytList = list;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);

			initBitmap();
		}

		/**
		 * 功能：初始化背景图片；
		 */
		private void initBitmap() {
			// Rows are 93.75% of the window width and half as tall, e.g. a 1080-wide window gives
			// 1012 by 506.
			width = (int) (ActivityUtil.getWindowWidth(context) * 0.9375);
			height = (int) ((width) / 2);
			// 得到要拉伸的高宽，BitmapFactory.Options对象
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
			options.inJustDecodeBounds = true;
			// 获取要拉伸的比例值
			options.inSampleSize = ImageTools.calculateInSampleSize(options, width, height);
			// 加载到内存中
			options.inJustDecodeBounds = false;
			// 初始化图片资源
			for (int i = 0; i < bgArray.length; i++) {
				// Each decode is guarded on its own, so an OutOfMemoryError leaves that slot null
				// and the loop continues.
				try {
					bgBitmap[i] = BitmapFactory.decodeResource(getResources(), bgArray[i], options);
					if (bgBitmap[i] != null) {
						// Replaces the decoded bitmap with a copy scaled to the row size.
						bgBitmap[i] = ImageTools.zoomBitmap(bgBitmap[i], width, height);// 放大缩小到指定的宽度
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		// 得到item的总数
		public int getCount() {
			return (lotterytList != null) ? lotterytList.size() : 0;
		}

		// 得到Item代表的对象
		public Object getItem(int position) {
			return (lotterytList != null) ? lotterytList.get(position) : null;
		}

		// 得到Item的id
		public long getItemId(int position) {
			// Uses the event id as the item id when a list exists.
			return (lotterytList != null) ? lotterytList.get(position).getId() : position;
		}

		// 得到Item的View视图
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view gets a ViewHolder stored in its tag; a recycled view reuses the
			// stored holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.layoutInflater.inflate(R.layout.adapter_lottery_list, parent,
						false);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.adapter_lottery_list_bg);
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.adapter_lottery_list_title);
				viewHolder.timeTv = (TextView) convertView
						.findViewById(R.id.adapter_lottery_list_time);

				viewHolder.foregroundView = (View) convertView
						.findViewById(R.id.adapter_lottery_list_view);

				// 设置控件集到convertView
				convertView.setTag(viewHolder);
			} else {
				// 取出储存在convertView的ViewHolder
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The image tag holds the id of the event last drawn into this row; if a recycled row
			// already shows the same id, rebinding is skipped.
			String imageTag = (String) viewHolder.imageView.getTag();
			if ((imageTag == null)
					|| (imageTag != null && !imageTag.equals(String.valueOf(lotterytList
							.get(position).getId())))) {
				// Position 5, for example, gets the second background (5 % 4 = 1).
				viewHolder.imageView.setImageBitmap(bgBitmap[position % bgArray.length]);

				// Margins scale with the row height: at 506 the title gets 37 and the time 389.
				int titleMarignHeith = (int) (height * 0.074);
				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) viewHolder.titleTv
						.getLayoutParams();
				titleParams.topMargin = titleMarignHeith;

				int timeMarginHeith = (int) (height * 0.77);
				RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) viewHolder.timeTv
						.getLayoutParams();
				timeParams.topMargin = timeMarginHeith;

				RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) viewHolder.foregroundView
						.getLayoutParams();
				// Sizes the foreground view to cover exactly the scaled background.
				viewParams.width = width;
				viewParams.height = height;

				viewHolder.titleTv.setText(lotterytList.get(position).getTitle());
				String beginTime = lotterytList.get(position).getBeginTime();
				lotterytList.get(position).getEndTime();

				// Stays null if beginTime does not match dateFormat.
				String beginTimeFormat = null;
				try {
					Date date = dateFormat.parse(beginTime);
					beginTimeFormat = format.format(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				viewHolder.timeTv.setText("活动时间：" + beginTimeFormat);
				// Set only after binding, so a partially bound row is never treated as current.
				viewHolder.imageView.setTag(String.valueOf(lotterytList.get(position).getId()));
			}
			return convertView;
		}

		/**
		 * Caches the four row views looked up once per inflated row.
		 */
		class ViewHolder {
			ImageView imageView;
			TextView titleTv;
			TextView timeTv;
			View foregroundView;
		}
	}
}
