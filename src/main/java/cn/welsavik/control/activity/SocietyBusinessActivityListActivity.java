/*
 * Shows a paged list of merchant promotions for the city id passed in the starting intent, under a
 * header image, and opens a shop page when a row is tapped. startThread checks the network and
 * runs QueryBusinessActivityRunnable on a plain thread; that thread fills the shared fields (list,
 * totalPage, title, top image URL) and posts a result string to the handler, which picks the
 * success, timeout or empty state on the main thread. Later pages come from loadMore through an
 * AsyncTask that appends to the same list the adapter reads. The header image is cached on
 * external storage, and its local path and source URL are kept in two SharedPreferences files so a
 * changed URL triggers a new download.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.shop.CanyinShopIndexActivity;
import cn.welsavik.control.activity.shop.MendianShopIndexActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.BusinessActivity;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyBusinessActivityService;
import cn.welsavik.service.impl.SocietyBusinessActivityServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 商家活动
 * 
 */
public class SocietyBusinessActivityListActivity extends BaseActivity {
	private Context context;

	private LinearLayout title_left_ll;// 标题的返回按钮
	private TextView title_tv;
	private ImageView christmas_activity_backward_iv;
	private ImageView christmas_title_iv;// listview标题栏
	private View christmas_listview_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView businessActivityListView;
	private BusinessActivityAdapter businessActivityAdapter;
	private List<BusinessActivity> businessActivityLists;// 活动信息集合

	private SocietyBusinessActivityService businessActivityService;
	private LoadStateView loadStateView;// 加载数据的时候状态层

	/**
	 * Stays 0 until the first successful query, so the footer's page check sees no further pages
	 * before then.
	 */
	private Integer totalPage = 0;// 返回的活动的总页数
	/**
	 * Shared by the first query and loadMore; it is also the page asked for again when the reload
	 * button runs startThread.
	 */
	private Integer currentPage = 1;// 返回的指定页的活动信息
	private String titleName = null;// listview头部的名称
	private String topPicture;
	/**
	 * The -1 default is overwritten in onCreate, where a missing "cityId" extra gives 0.
	 */
	private Integer cityId = -1;// 当前选择的城市
	/**
	 * Set only on the query thread when the top image has changed; initView reads it under the
	 * same condition.
	 */
	private File sdcardDir;
	private String bitmap_save_path;

	/**
	 * Runs on the main thread for each message the query thread sends. It ends the refresh and
	 * loading state first, then branches on the "result" string: "success" builds the list,
	 * "time_out" shows the error layer with a reload click, and anything else shows the no-result
	 * layer.
	 */
	private Handler charstmasActivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
			}
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.stopLoad();
				}
				initListView();
			} else if (!StringUtil.isNull(result) && "time_out".equals(result)) {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(reload_click_listener);
				}
				title_tv.setText("暂无信息");
			} else {
				if (loadStateView != null && loadStateView.isShown()) {
					loadStateView.showNoResultTwo();
					loadStateView.setNoResultTwoText("暂时没有商家活动信息");
				}
				title_tv.setText("暂无信息");
			}
		};
	};
	/**
	 * Shared by the error layer and the no-network layer, so both retry through the same network
	 * check and query.
	 */
	private View.OnClickListener reload_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	/** 监听滚动状态 **/
	private AbsListView.OnScrollListener christmasListViewScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/** 控制返回顶部是否出现 **/
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The two items are compared by reference. Once a row other than the first is at the
			// top, the item there differs from position 0 and the back-to-top button appears;
			// scrolling back to the first row hides it.
			if (businessActivityListView.getItemAtPosition(0) != businessActivityListView
					.getItemAtPosition(firstVisibleItem)) {
				christmas_activity_backward_iv.setVisibility(View.VISIBLE);
			} else {
				christmas_activity_backward_iv.setVisibility(View.GONE);
			}
		}

	};

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/** listview返回顶部的按钮 **/
	private View.OnClickListener christmas_activity_backward_iv_listener = new View.OnClickListener() {
		public void onClick(View view) {
			businessActivityListView.setSelection(0);
		}
	};

	/** listview条目的点击事件 **/
	private AdapterView.OnItemClickListener christmasListView_listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter from the parent also covers the header row, so the position needs no
			// offset; the null check skips rows that carry no BusinessActivity.
			BusinessActivity christmas = (BusinessActivity) parent.getAdapter()
					.getItem(position);
			if (christmas != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("shopId", christmas.getBusinessId());
				// 商家类别
				bundle.putInt("zanShopId", christmas.getBusinessZanTypeId());
				// Only the exact type "mendian" opens the store page; every other value, including
				// an empty one, opens the restaurant page.
				if (christmas.getBusinessZanType().equals("mendian")) {
					intent.setClass(context, MendianShopIndexActivity.class);
				} else {
					intent.setClass(context, CanyinShopIndexActivity.class);
				}
				// The target screen gets shopId and zanShopId inside a nested Bundle under the key
				// "bundle", not as top-level extras.
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_christmas_event);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		/** 获取当前选择城市序号 **/
		cityId = getIntent().getExtras().getInt("cityId");
		// Views must exist before listeners are bound, and startThread uses the header image view
		// and load-state view, so these three calls must stay in this order.
		registerView();
		bindListener();
		startThread();
	}

	protected void onDestroy() {
		// Frees the in-memory copies of images downloaded for this screen. Each cache key is the
		// class name, a dash and the URL.
		List<String> urlList = CommonConstant.cacheImgUrlList
				.get(SocietyBusinessActivityListActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			String urlId;
			for (int i = 0; i < urlList.size(); i++) {
				urlId = SocietyBusinessActivityListActivity.class.getName()
						+ "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(urlId);
			}
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	};

	/** 组件初始化 **/
	private void registerView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.christmas_activity_list);
		// The inner ListView gets the header, listeners and adapter; the pull-to-refresh wrapper
		// only handles footer loading and refresh state.
		businessActivityListView = mPullRefreshListView.getRefreshableView();
		christmas_activity_backward_iv = (ImageView) findViewById(R.id.christmas_activity_backward_iv);
		addHeaderView();
	}

	/** 加载listview头部 **/
	private void addHeaderView() {
		LayoutInflater layoutInflater = getLayoutInflater();
		christmas_listview_title = layoutInflater.inflate(
				R.layout.christmas_view_header, businessActivityListView, false);
		christmas_title_iv = (ImageView) christmas_listview_title
				.findViewById(R.id.christmas_title_iv);
		// The header is added here, before setOrUpdateAdapter sets the adapter after the first
		// successful query.
		businessActivityListView.addHeaderView(christmas_listview_title);
	}

	/** 事件绑定 **/
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		christmas_activity_backward_iv
				.setOnClickListener(christmas_activity_backward_iv_listener);
		businessActivityListView
				.setOnItemClickListener(christmasListView_listener);
		businessActivityListView
				.setOnScrollListener(christmasListViewScrollListener);// 控制listView返回按钮
	}

	/**
	 * 显示本地缓存的活动头部图片，并开始查询活动列表
	 */
	private void startThread() {
		// 获取活动列表头部图片
		SharedPreferences intentTitleImg = context.getSharedPreferences(
				"business_activity_list_title_img_xml", Context.MODE_PRIVATE);
		String intentTitleImgPath = intentTitleImg.getString(
				"business_activity_list_title_img_path", "");
		if (!StringUtil.isNull(intentTitleImgPath)) {
			// Decodes the cached header file at the window width and 150 dp height, so the header
			// shows the last image before the network answers.
			Bitmap bitmap = ImageTools.getPhotoFromSDCard(
					intentTitleImgPath,
					ActivityUtil.getWindowWidth(context),
					ActivityUtil.dip2px(context, Float.parseFloat(150 + "")));
			if (bitmap != null) {
				christmas_title_iv.setImageBitmap(bitmap);
			} else {
				SharedPreferences titleImgerls = context.getSharedPreferences(
						"business_activity_list_title_img_xml",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = titleImgerls.edit();
				// When the stored file cannot be decoded, the stored path is replaced with a fixed
				// non-empty string rather than cleared.
				editor.putString("business_activity_list_title_img_path",
						"aaaaa");
				editor.commit();
			}
		}
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			// The query runs off the main thread because it does network I/O; its result comes
			// back only through the handler message.
			QueryBusinessActivityRunnable queryCharsmtasActivity = new QueryBusinessActivityRunnable();
			Thread thread = new Thread(queryCharsmtasActivity);
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_click_listener);
		}
	}

	private class QueryBusinessActivityRunnable implements Runnable {

		@Override
		public void run() {
			// The service is created lazily and shared with loadMore, whichever runs first.
			if (businessActivityService == null) {
				businessActivityService = new SocietyBusinessActivityServiceImpl();
			}
			PageBean pageBean = businessActivityService.queryBussinessAction(
					context, currentPage, cityId);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				totalPage = pageBean.getTotalPage();
				titleName = pageBean.getTitleName();
				topPicture = pageBean.getTopImage();
				// The list object is kept after the first page and its contents are replaced,
				// because the adapter holds this same reference and must see the new rows.
				if (businessActivityLists == null) {
					businessActivityLists = pageBean.getList();
				} else {
					businessActivityLists.clear();
					businessActivityLists.addAll(pageBean.getList());
				}
				bundle.putString("result", "success");
				// The check runs before initView saves the new URL to preferences, so the check in
				// initView gives the same answer and the image downloaded here is the one shown
				// there.
				if (!StringUtil.isNull(topPicture)
						&& isCheangeTitleImage(topPicture)) {
					sdcardDir = Environment.getExternalStorageDirectory();
					// 本地保存路径
					bitmap_save_path = sdcardDir.getParent() + "/"
							+ sdcardDir.getName() + "/zan_society/imagecache/";
					// The top image is saved to a fixed file name, so each new header image
					// overwrites the previous one.
					InputStream inputStream = DownloadBitmap
							.getInputStream(context, null, topPicture);
					DownloadBitmap.saveInputStream(inputStream,
							bitmap_save_path + "/businessActivityTitleImg.png");
				}
			} else {
				// A page whose list is null gives "error" (no-result state); a null page or an
				// empty list gives "time_out".
				if (pageBean != null && pageBean.getList() == null) {
					bundle.putString("result", "error");
				} else {
					bundle.putString("result", "time_out");
				}
			}
			message.setData(bundle);
			charstmasActivityHandler.sendMessage(message);
		}
	}

	/**
	 * 初始化处理
	 */
	private void initListView() {
		// initView must run before the adapter is set so the title and header image are current,
		// and setSelection(0) scrolls back to the top after a reload.
		initView();
		initRefresh();
		setOrUpdateAdapter();
		businessActivityListView.setSelection(0);
	}

	/** 视图回显 **/
	private void initView() {
		title_tv.setText(titleName);
		if (!StringUtil.isNull(topPicture) && isCheangeTitleImage(topPicture)) {
			bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName()
					+ "/zan_society/imagecache/";
			String businessActivityTitleImgPath = bitmap_save_path
					+ "businessActivityTitleImg.png";
			Bitmap bitmap = ImageTools.getPhotoFromSDCard(
					businessActivityTitleImgPath,
					ActivityUtil.getWindowWidth(context),
					ActivityUtil.dip2px(context, Float.parseFloat(150 + "")));
			if (bitmap != null) {
				christmas_title_iv.setImageBitmap(bitmap);
			}

			// Saves the decoded file's path so startThread can show it at once on the next visit,
			// before the network answers.
			SharedPreferences titleImg = context.getSharedPreferences(
					"business_activity_list_title_img_xml",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = titleImg.edit();
			editor.putString("business_activity_list_title_img_path",
					businessActivityTitleImgPath);
			editor.commit();
			// 标记下次进入需要重新加载图片的文件
			SharedPreferences titleIntentImg = context.getSharedPreferences(
					"business_activity_list_intent_title_img_xml",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor intentEditor = titleIntentImg.edit();
			intentEditor.putString("business_activity_list_intent_title_img_path",
					topPicture);
			intentEditor.commit();
		}
	}

	// 判断列表页面的顶部图片是否更换
	private boolean isCheangeTitleImage(String newIntentTtitleImgUrl) {
		// Returns true when no URL is stored yet or the stored URL differs. For example, a stored
		// URL A and a new URL B give true; the same URL A twice gives false.
		boolean isCheangeImage = false;
		/** 判断顶部图片是否更换 **/
		SharedPreferences intentTitleImg = context.getSharedPreferences(
				"business_activity_list_intent_title_img_xml",
				Context.MODE_PRIVATE);
		String oldIntentTitleImgUrl = intentTitleImg.getString(
				"business_activity_list_intent_title_img_path", "");
		if (!StringUtil.isNull(oldIntentTitleImgUrl)) {
			if (!newIntentTtitleImgUrl.equals(oldIntentTitleImgUrl)) {
				isCheangeImage = true;
			} else {
				isCheangeImage = false;
			}
		} else {
			isCheangeImage = true;
		}
		return isCheangeImage;
	}

	/** 设置或更新Adapter **/
	private void setOrUpdateAdapter() {
		if (businessActivityAdapter == null) {
			businessActivityAdapter = new BusinessActivityAdapter(context,
					businessActivityLists);
			businessActivityListView.setAdapter(businessActivityAdapter);
		} else {
			businessActivityAdapter.notifyDataSetChanged();
		}
	}

	/** 刷新 **/
	private void initRefresh() {
		// Pull gestures are turned off; more pages load only through the footer listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						// Skips loadMore while a load is still running, so one footer event cannot
						// start two queries for the same page.
						if (!mPullRefreshListView.isRefreshing()) {
							loadMore();
						}
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// With totalPage 3, reaching the last row at currentPage 3 shows the
						// finished toast; at page 2 it stays silent while the footer loads page 3.
						if (currentPage >= totalPage) {
							Toast.makeText(context,
									getResources()
											.getString(R.string.loading_finish),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** 加载数据 **/
	private void loadMore() {
		new AsyncTask<Void, Void, List<BusinessActivity>>() {
			protected List<BusinessActivity> doInBackground(Void... params) {
				List<BusinessActivity> infoList = null;
				PageBean page = null;
				// The page number moves forward before the query. onPostExecute moves it back
				// on a null result (no network, or nothing returned), so page 3 failing leaves
				// currentPage at 2 and the next attempt asks for 3 again.
				currentPage++;
				if (ActivityUtil.checkNetWork(context)) {
					if (businessActivityService == null) {
						businessActivityService = new SocietyBusinessActivityServiceImpl();
					}
					page = businessActivityService.queryBussinessAction(context,
							currentPage, cityId);
					if (page != null) {
						infoList = page.getList();
					}
				}
				return infoList;
			}

			// Runs on the main thread, so the list shared with the adapter is only changed here. A
			// non-null empty list keeps the increased page number and adds nothing.
			protected void onPostExecute(List<BusinessActivity> result) {
				if (result == null) {
					currentPage--;
					mPullRefreshListView.onRefreshComplete(currentPage,
							totalPage);
				} else {
					// Appends to the same list object the adapter holds, so notifyDataSetChanged
					// is enough to show the new rows.
					businessActivityLists.addAll(result);
					businessActivityAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete(currentPage,
							totalPage);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Reads the activity's shared list directly, so the rows always match whatever the query
	 * thread or loadMore last put in it.
	 */
	private class BusinessActivityAdapter extends BaseAdapter {
		private Context context;
		private List<cn.welsavik.pojo.BusinessActivity> businessActivityList;
		private LayoutInflater inflater;

		public BusinessActivityAdapter(
				Context context,
				List<cn.welsavik.pojo.BusinessActivity> businessActivityList) {
			this.businessActivityList = businessActivityList;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return businessActivityList.size();
		}

		public Object getItem(int item) {
			return businessActivityList.get(item);
		}

		public long getItemId(int id) {
			// Row ids are the entity ids, not positions.
			return businessActivityList.get(id).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 数据复用
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_christmas_event, null);
				holder.christmas_activity_brief_picture_iv = (ImageView) convertView
						.findViewById(R.id.christmas_activity_brief_picture_iv);
				// 标题
				holder.christmas_activity_title_tv = (TextView) convertView
						.findViewById(R.id.christmas_activity_title_tv);
				holder.christmas_content_tv = (TextView) convertView
						.findViewById(R.id.christmas_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BusinessActivity christmasActivity = businessActivityList
					.get(position);
			String url = ActivityUtil.changeImageUrl(context, context.getClass(), christmasActivity.getBusinessPic());
			String checkUrl = url + ",true";
			// A recycled image view whose tag already equals the URL plus ",true" keeps its
			// picture. Otherwise the default picture is shown and a download for this URL and view
			// is queued.
			if (!checkUrl.equals(holder.christmas_activity_brief_picture_iv
					.getTag() + "")) {
				holder.christmas_activity_brief_picture_iv
						.setImageResource(R.drawable.bussiness_default_picture);
				CommonConstant.downloadImage.addTask(url,
						holder.christmas_activity_brief_picture_iv);
			}
			// Starts the queued downloads for this screen's tasks, keyed by the activity's class
			// name. This is called for every row, not only rows that queued a task.
			CommonConstant.downloadImage.doTask(context.getClass().getName());

			// Name and content are set only when non-null.
			if (christmasActivity.getBusinessName() != null) {
				holder.christmas_activity_title_tv.setText(christmasActivity
						.getBusinessName());
			}

			if (christmasActivity.getBusinessContent() != null) {
				holder.christmas_content_tv.setText(christmasActivity
						.getBusinessContent());
			}
			return convertView;
		}

		/**
		 * Holds the image, title and content views of one row.
		 */
		class ViewHolder {
			private ImageView christmas_activity_brief_picture_iv;
			private TextView christmas_activity_title_tv;
			private TextView christmas_content_tv;
		}
	}

}
