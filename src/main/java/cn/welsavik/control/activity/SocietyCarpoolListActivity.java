/*
 * Shows a paged list of neighbourhood carpool posts in a pull-to-refresh list, with a filter
 * drop-down, a text or voice search bar and a publish menu under the title bar. onCreate looks up
 * the views, builds both popups and binds listeners, then queries only when the user is logged in
 * and settled in a housing estate. A full query runs on a plain thread that calls the carpool
 * service and posts a result string to a Handler, which swaps in the rows and drives the status
 * view; loadMore appends later pages through an AsyncTask. The fields state, searchConditions,
 * currentPage and totalPage carry the filter, search text and paging between these paths.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.service.SocietyCarPoolService;
import cn.welsavik.service.impl.SocietyCarPoolServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小区拼车列表
 * 
 */
public class SocietyCarpoolListActivity extends BaseActivity implements
		RecognizerDialogListener {

	/**
	 * Status view driven by this activity for the loading, empty, timeout, no-network,
	 * not-logged-in and no-housing cases.
	 */
	private LoadStateView loadStateView;
	//标题栏资源
	private LinearLayout title_left_ll, title_right_ll;
	private Button title_right;
	private TextView title;
	//注册组件资源
	private View pWindowView;
	/**
	 * Publish menu anchored under the title's right button; it and mPopupWindow each dismiss the
	 * other before showing, so only one is open at a time.
	 */
	private PopupWindow pWindow;
	private RelativeLayout carpool_find_partner, carpool_find_owners,
			carpool_find_cancle;
	//搜索组件资源
	private RelativeLayout carpool_list_search_ll,carpool_list_search_voice_rl,carpool_list_search_sousuo_rl;;
	/**
	 * Search text field; its watcher copies every edit into searchConditions, which the search
	 * button and both query paths read.
	 */
	private EditText carpool_list_search_name;
	//筛选组件资源
	private LinearLayout carpool_list_select_ll;
	/**
	 * carpool_list_select_popup is the root of the filter popup; tapping it closes the popup.
	 */
	private RelativeLayout carpool_list_search_rl, carpool_list_filter_rl,carpool_list_select_popup;
	private TextView carpool_list_filter_tv;
	/**
	 * carpool_filter_sanjiao lives inside the filter popup; setSelectTriangleHint shows it only
	 * while that popup is open.
	 */
	private ImageView carpool_list_filter_iv,carpool_filter_sanjiao;
	private View carpool_list_select_v,  carpool_list_filter_line;
	private ListView carpool_filter_list;
	//拼车数据资源
	private PullToRefreshListView carpool_list_lv;
	/**
	 * Inner ListView taken from the pull-to-refresh wrapper; the adapter is attached and
	 * setSelection is called on this one.
	 */
	private ListView carpoolListView;
	/**
	 * Filter sent to the service: null for any, otherwise find_passengers or find_carowners as set
	 * by the filter listener; getView uses the same strings to pick each row's label.
	 */
	private String state = null;
	/**
	 * Paging cursor. A full query resets it to page 1 of 0 and then takes both values from the
	 * returned PageBean; loadMore advances currentPage before its request and steps it back on
	 * failure.
	 */
	private Integer totalPage = 0, currentPage = 1;
	/**
	 * Last page returned by either query path; onRestart queries again only when this is null or
	 * holds no rows.
	 */
	private PageBean pageBean;
	/**
	 * Created on the first run of QueryCarpoolThread and reused after that, including by loadMore.
	 */
	private SocietyCarPoolService carPoolService;
	/**
	 * Rows the list adapter reads: replaced by each full query, appended to by loadMore, and
	 * indexed by the position tag on item click.
	 */
	private List<SocietyCarpool> filterCarpoolList = new ArrayList<SocietyCarpool>();
	/**
	 * Created on the first successful result and only notified after that.
	 */
	private CarpoolListAdapter carpoolListAdapter;
	/**
	 * Search text sent to the service; null whenever the search bar is left.
	 */
	private String searchConditions = null;
	/**
	 * Full-size filter drop-down built in InstantiatedPopupWindow.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Labels shown in the filter popup; a row's index is what the filter listener switches on: 0
	 * any, 1 passengers, 2 car owners.
	 */
	private String[] filter = new String[] { "不限", "找乘客", "找车主"};
	private Context carpool_context;

	// 语音识别相关资源
	private RecognizerDialog iatDialog;
	/**
	 * Init string passed to the speech recognizer dialog in initializePage.
	 */
	private String mInitParams; // 语音识别初始化参数
	/**
	 * 访问服务器返回结果Handler
	 */
	private Handler QueryCarpoolHandle = new Handler() {

		// Receives each QueryCarpoolThread result on the thread that built the activity, so every
		// view change happens there. The Bundle key result holds success, error or timeout; in
		// every case the refresh state is closed at the end with the current paging.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// 返回结果
			String result = bundle.getString("result");
			// 停止加载动画，显示主布局
			if (loadStateView != null) {
				// Stopped before branching so the spinner ends even when no branch below matches.
				loadStateView.stopLoad();
			}
			// 返回结果成功则设置页面数据否则提示刷新数据
			if ("success".equals(result)) {
				// msg.obj is the fresh page-1 list; assigning it here, on the main thread, is what
				// the adapter will read.
				filterCarpoolList = (List<SocietyCarpool>) msg.obj;
				// 初始化 PullToRefreshListView 相关数据
				initRefresh();

				if (carpoolListAdapter != null) {
					carpoolListAdapter.notifyDataSetChanged();
				} else {
					carpoolListAdapter = new CarpoolListAdapter();
					carpoolListView.setAdapter(carpoolListAdapter);
				}
				// Jumps back to the top because page 1 has replaced whatever was shown.
				carpoolListView.setSelection(0);
			} else if ("error".equals(result)) {
				// error means the service returned a PageBean with a null list; isSearch picks
				// between the search and the neighbourhood wording.
				if (loadStateView != null) {
					loadStateView.showNoResultTwo();
					loadStateView
							.setNoResult2BgColor(getResources().getColor(R.color.comment_bg));
					if(isSearch){
						loadStateView.setNoResultTwoText("抱歉，暂时没有您要查找的拼车信息");
					}else{
						loadStateView.setNoResultTwoText("抱歉，您入住的小区附近暂时没有拼车信息");
					}
				}
			} else if ("timeout".equals(result)) {
				// timeout means the service returned no PageBean; tapping the error view reloads
				// with the loading overlay.
				if (loadStateView != null) {
					loadStateView.showError(); // 服务器故障
					loadStateView
							.setOnLoadErrorRlOnClick(reload_the_data_listener);
				}
			}
			// A PageBean whose list is non-null but empty sets no result string, so for it the
			// handler only stops the loader and ends the refresh, leaving the previous rows in
			// place.
			carpool_list_lv.onRefreshComplete(currentPage, totalPage);
		}
	};
	/**
	 * 取消 PullToRefreshListView 刷新Headview
	 */
	private Handler CancelHeadViewHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 is posted only by CancelHeadViewThread.
			if (msg.what == 1) {
				carpool_list_lv.onRefreshComplete(currentPage, totalPage);
			}
		}
	};
	/**
	 * 取消 PullToRefreshListView 刷新Headview
	 */
	private class CancelHeadViewThread implements Runnable {
		/**
		 * Used when there is no network: waits 500 ms off the main thread, then has the handler
		 * end the refresh so the pull header closes about half a second later.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 1;
			CancelHeadViewHandle.sendMessage(message);
		}
	}
	/**
	 * 重新载入服务器更新数据
	 */
	private OnClickListener reload_the_data_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Full reload with the loading overlay; bound to the timeout view and the no-network
			// view.
			queryServerData(true);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carpool_list);
		carpool_context = this;
		// 将activity添加到ExitUtil中，以便通过ExitUtil管理调用
		ExitUtil.getInstance().addActivity(this);
		// registerView must run first because initializePage and bindListener use the views it
		// looks up.
		registerView();
		initializePage();
		bindListener();
		// 当用户登录并且入住小区后才能查询拼车信息
		if (ActivityUtil.isLogin(carpool_context)) {
			if (ActivityUtil.isSettledHousing()) {
				//小区拼车查询筛选条件布局设置
				carpool_list_select_ll.setVisibility(View.VISIBLE);
				carpool_list_search_ll.setVisibility(View.INVISIBLE);
				queryServerData(true);
			} else {
				// 未入住小区
				loadStateView.showNoHousing("很抱歉，您还未入驻小区，不能查看小区拼车信息！");
				carpool_list_select_ll.setVisibility(View.GONE);
				carpool_list_search_ll.setVisibility(View.GONE);
			}
		} else {
			// 用户未登录
			loadStateView.showNoLogin("登录之后才能够查看小区拼车信息！");
			carpool_list_select_ll.setVisibility(View.GONE);
			carpool_list_search_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Calling overridePendingTransition right after finish applies the fade to this exit.
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	/**
	 * 注册资源
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_tv);
		
		carpool_list_search_ll = (RelativeLayout) findViewById(R.id.carpool_list_search_ll);
		carpool_list_search_voice_rl = (RelativeLayout) findViewById(R.id.carpool_list_search_voice_rl);
		carpool_list_search_sousuo_rl = (RelativeLayout) findViewById(R.id.carpool_list_search_sousuo_rl);
		carpool_list_search_name = (EditText) findViewById(R.id.carpool_list_search_name);
		carpool_list_select_ll = (LinearLayout) findViewById(R.id.carpool_list_select_ll);
		carpool_list_search_rl = (RelativeLayout) findViewById(R.id.carpool_list_search_rl);
		carpool_list_filter_rl = (RelativeLayout) findViewById(R.id.carpool_list_filter_rl);
		carpool_list_filter_tv = (TextView) findViewById(R.id.carpool_list_filter_tv);
		carpool_list_filter_iv = (ImageView) findViewById(R.id.carpool_list_filter_iv);
		carpool_list_filter_line = findViewById(R.id.carpool_list_filter_line);
		carpool_list_select_v = findViewById(R.id.carpool_list_select_v);
		carpool_list_lv = (PullToRefreshListView) findViewById(R.id.carpool_list_lv);
		// getRefreshableView returns the ListView that the adapter and setSelection act on.
		carpoolListView = carpool_list_lv.getRefreshableView(); 
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * 初始化页面
	 */
	private void initializePage() {
		title.setText("拼车");

		title_right_ll.setVisibility(View.VISIBLE);
		title_right
				.setBackgroundResource(R.drawable.society_carpool_publish_bt_up);
		

		carpool_list_select_ll.setVisibility(View.VISIBLE);
		carpool_list_select_v.setVisibility(View.VISIBLE);
		carpool_list_search_ll.setVisibility(View.INVISIBLE);
		// 语记对话框
		mInitParams = "appid=YOUR_APP_ID";
		iatDialog = new RecognizerDialog(this, mInitParams); // 语音识别对话框
		iatDialog.setListener(this);

		// Builds the publish menu and the filter popup up front; the title and filter buttons
		// rebuild them only when they have been nulled.
		InstantiatedControls();
		InstantiatedPopupWindow();
	}

	/**
	 * 绑定监听
	 */
	private void bindListener() {
		// Filter rows and list items get their click listeners in their adapters' getView instead
		// of here.
		title_left_ll.setOnClickListener(title_left_listener);
		title_right_ll.setOnClickListener(title_right_listener);
		carpool_list_search_name.addTextChangedListener(carpool_list_search_name_listener);
		carpool_list_search_rl.setOnClickListener(carpool_list_search_listener);
		carpool_list_filter_rl.setOnClickListener(carpool_list_filter_listener);
		carpool_list_search_voice_rl.setOnClickListener(carpool_list_search_voice_listener);
		carpool_list_search_sousuo_rl.setOnClickListener(carpool_list_search_sousuo_listener);
	}

	/**
	 * 初始化右上角注册组件资源
	 */
	private void InstantiatedControls() {
		pWindowView = LayoutInflater.from(carpool_context).inflate(
				R.layout.dialog_carpool_list_right_menu, null);
		// Width is half the screen width, e.g. 540 px on a 1080 px wide screen; height wraps the
		// menu.
		pWindow = new PopupWindow(pWindowView, ActivityUtil.getWindowWidth(carpool_context)/2,
				LayoutParams.WRAP_CONTENT, false);
		carpool_find_partner = (RelativeLayout) pWindowView
				.findViewById(R.id.carpool_find_partner);
		carpool_find_owners = (RelativeLayout) pWindowView
				.findViewById(R.id.carpool_find_owners);
		carpool_find_cancle = (RelativeLayout) pWindowView
				.findViewById(R.id.carpool_find_cancle);
		// A background drawable is set so that outside touches can close the popup.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		// Focusable lets the popup take touches and key input ahead of the activity while shown.
		pWindow.setFocusable(true);
		pWindow.update();

		carpool_find_partner.setOnClickListener(carpool_find_partner_listener);
		carpool_find_owners.setOnClickListener(carpool_find_owners_listener);
		carpool_find_cancle.setOnClickListener(carpool_find_cancle_listener);
	}

	/**
	 * 实例化搜索和筛选布局资源
	 */
	private void InstantiatedPopupWindow() {
		View mPopupView = getLayoutInflater().inflate(
				R.layout.activity_bussiness_popupwindow, null);
		carpool_filter_list = (ListView) mPopupView
				.findViewById(R.id.business_left_listview);
		// Reuses a two-list popup layout: the right list is hidden and the left list shows the
		// three filter options.
		mPopupView.findViewById(R.id.business_right_listview).setVisibility(
				View.GONE);
		LinearLayout.LayoutParams sort_params = (LinearLayout.LayoutParams) carpool_filter_list
				.getLayoutParams();
		// 10 dp on each side, converted to pixels for the current density.
		sort_params.leftMargin = ActivityUtil.dip2px(carpool_context, 10);
		sort_params.rightMargin = ActivityUtil.dip2px(carpool_context, 10);
		carpool_filter_list.setLayoutParams(sort_params);
		carpool_filter_list.setBackgroundColor(getResources().getColor(R.color.public_white));
		carpool_filter_list.setAdapter(new CarpoolFilterAdapter(carpool_context, filter));
		carpool_filter_sanjiao = (ImageView) mPopupView.findViewById(R.id.society_bussiness_sanjiao3);
		LinearLayout layout = (LinearLayout) mPopupView.findViewById(R.id.society_bussiness_sanjiao_ll2);
		// One triangle group is hidden; the visible indicator is carpool_filter_sanjiao, toggled
		// by setSelectTriangleHint.
		layout.setVisibility(View.GONE);
		LinearLayout layout1 = (LinearLayout) mPopupView.findViewById(R.id.activity_bussiness_pup_ll);
		layout1.setBackgroundColor(getResources().getColor(R.color.public_lucency));
		// 初始化页面数据,可根据自己控件处理事件
		carpool_list_select_popup = (RelativeLayout) mPopupView
				.findViewById(R.id.activity_business_popup);
		// Fills the window; with outside touches off it is closed through its root, the filter or
		// title buttons, a filter choice or the back key.
		mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.society_bussiness_popbg));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.update();

		// Tapping the popup root closes it and resets the filter indicator.
		carpool_list_select_popup
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
							setSelectTriangleHint(null);
						}
					}
				});
		//初始化筛选提示样式
		setSelectTriangleHint(null);
	}

	/**
	 * 查询服务器上的拼车信息
	 */
	private void queryServerData(boolean isNeedLoading) {
		// isNeedLoading true shows the full loading overlay (first load, filter change, search,
		// reload, return from publishing); false is used by pull-to-refresh and leaving search,
		// where the pull header already shows progress.
		if (ActivityUtil.checkNetWork(carpool_context)) {
			if (isNeedLoading && loadStateView != null) {
				loadStateView.startLoad();
			}
			// Reset before the thread starts because the thread reads currentPage as the page to
			// request.
			currentPage = 1;
			totalPage = 0;
			// 开启线程查询服务器信息
			Thread thread = new Thread(new QueryCarpoolThread());
			thread.start();

		} else {
			// Offline: the overlay path shows a retry view, the refresh path a toast; either way
			// the pull header is closed after half a second.
			if (isNeedLoading) {
				if (loadStateView != null) {
					loadStateView.showNoIntent();
					loadStateView.setOnNoIntentRefresh(reload_the_data_listener);
				}
			} else {
				ToastUtil.showToast(carpool_context, getResources()
						.getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
			// 开启线程，耗时0.5秒取消 PullToRefreshListView 头布局刷新
			Thread cancelHeadViewThread = new Thread(new CancelHeadViewThread());
			cancelHeadViewThread.start();
		}
	}

	/**
	 * 查询服务器上的拼车信息， 返回线程
	 */
	private class QueryCarpoolThread implements Runnable {
		/**
		 * Runs off the main thread and hands its outcome to QueryCarpoolHandle as a result string
		 * plus, on success, the list in message.obj.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (carPoolService == null) {
				carPoolService = new SocietyCarPoolServiceImpl(carpool_context);
			}
			// 远程连接调用查询系统信息
			pageBean = carPoolService.queryCarpoolList(currentPage, state, searchConditions);
			// Outcomes: rows present gives success, a null list gives error, no PageBean gives
			// timeout; an empty non-null list sets none of these.
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// Paging comes from the server here, before the message is posted, so the handler
				// and the last-item check see the new values.
				currentPage = pageBean.getCurrentPage();
				totalPage = pageBean.getTotalPage();
				// A full query replaces the list, while loadMore appends to it. The adapter reads
				// this field directly, so the new list is handed to the main thread, which swaps
				// it in and then notifies the adapter to refresh the rows.
				message.obj = pageBean.getList();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			} else if (pageBean == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			QueryCarpoolHandle.sendMessage(message);
		}
	}

	/**
	 * 设置PullToRefreshListView刷新样式
	 */
	private void initRefresh() {
		// 加载更多
		carpool_list_lv
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					// Skips loading the next page while a pull refresh is running, so a page-1
					// reload and a next-page request do not both run.
					@Override
					public void loadingMore() {
						if (carpool_list_lv.isRefreshing()) {
							return;
						} else {
							loadMore();
						}
					}
				});
		carpool_list_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With network, stamps the header with the current date and time and reloads page
				// 1 without the overlay; offline it toasts and closes the header after half a
				// second.
				if (ActivityUtil.checkNetWork(carpool_context)) {
					// Flags ask for both date and time, with month and weekday names abbreviated.
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					queryServerData(false);
				} else {
					ToastUtil.showToast(carpool_context, getResources()
							.getString(R.string.network_failure),
							Toast.LENGTH_SHORT);
					// 开启线程，耗时0.5秒取消 PullToRefreshListView 头布局刷新
					Thread cancelHeadViewThread = new Thread(
							new CancelHeadViewThread());
					cancelHeadViewThread.start();
				}
			}
		});

		carpool_list_lv
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Toasts only on the last page once at least 10 rows are loaded:
						// currentPage 3 of 3 with 25 rows toasts, a single page of 6 rows does
						// not.
						if (currentPage >= totalPage
								&& filterCarpoolList != null
								&& filterCarpoolList.size() >= 10) {
							ToastUtil.showToast(
									carpool_context,
									getResources()
											.getString(R.string.loading_finish),
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 搜索监听
	 */
	private OnClickListener carpool_list_search_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// When the filter popup is open this tap only closes it; otherwise it switches to the
			// search bar, but only when rows are already listed.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				//取消筛选
				mPopupWindow.dismiss();
			} else {
					if (filterCarpoolList != null
							&& filterCarpoolList.size() > 0) {
						// 搜索
						carpool_list_select_ll.setVisibility(View.INVISIBLE);
						carpool_list_select_v.setVisibility(View.INVISIBLE);
						carpool_list_search_ll.setVisibility(View.VISIBLE);
					}
			}
		}
	};

	/**
	 * 搜索框监听
	 */
	private TextWatcher carpool_list_search_name_listener = new TextWatcher() {  
		
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        	// Each edit replaces the stored text; the search button queries only when it is not
        	// empty.
        	searchConditions = s.toString();
        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}  
    };  
    
	/**
	 * 筛选
	 */
	private OnClickListener carpool_list_filter_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Rebuilds the popup if it has been nulled, then toggles it; opening closes the
			// publish menu first and switches the indicator to its open style.
			if (mPopupWindow == null) {
				InstantiatedPopupWindow();
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				setSelectTriangleHint(null);
			} else {
				if (pWindow.isShowing()) {
					pWindow.dismiss();
				}
				setSelectTriangleHint("filter");
				// Dropped down from the divider under the filter bar.
				mPopupWindow.showAsDropDown(carpool_list_select_v, 0, 0);
			}
		}
	};
	
	/**
	 * 语音搜索监听
	 */
	private OnClickListener carpool_list_search_voice_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Recognized speech arrives in onResults, which writes it into the search field and so
			// into searchConditions.
			if (iatDialog != null) {
				iatDialog.show();//语音识别
			}
		}
	};
	
	/**
	 * 点击搜索
	 */
	private boolean isSearch = false;
	private OnClickListener carpool_list_search_sousuo_listener = new View.OnClickListener() {
		// isSearch makes an empty result show the search wording and makes leaving the search bar
		// reload the unfiltered list.
		public void onClick(View v) {
			if(!StringUtil.isNull(searchConditions)){
				isSearch = true;
				queryServerData(true);
			}else{
				ToastUtil.showToast(carpool_context, "请输入搜索条件", Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * 拼车详情监听
	 */
	private OnClickListener carpool_list_item_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the adapter position set in getView; that row's SocietyCarpool is passed
			// to the details page as a Serializable extra.
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(carpool_context, SocietyCarpoolDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("societyCarpool", (Serializable) filterCarpoolList.get(num));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * 找乘客点击事件监听
	 */
	private OnClickListener carpool_find_partner_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the menu, then checks housing again before opening the passenger publish page
			// with request code 21.
			if(pWindow != null && pWindow.isShowing()){
				pWindow.dismiss();
			}
			if (ActivityUtil.isSettledHousing()) {
				// 转跳到找乘客发布页面
				Intent intent = new Intent(carpool_context,
						SocietyCarpoolPublishPartnerActivity.class);
				startActivityForResult(intent, 21);
			} else {
				// 未入住的小区的用户
				ToastUtil.showToast(carpool_context, "您还没有入住小区，不能发布拼车信息！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 找车主点击事件监听
	 */
	private OnClickListener carpool_find_owners_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same flow as the passenger option, opening the car-owner publish page instead.
			if(pWindow != null && pWindow.isShowing()){
				pWindow.dismiss();
			}
			if (ActivityUtil.isSettledHousing()) {
				// 转跳到找车主发布页面
				Intent intent = new Intent(carpool_context,
						SocietyCarpoolPublishOwnersActivity.class);
				startActivityForResult(intent, 21);
			} else {
				// 未入住的小区的用户
				ToastUtil.showToast(carpool_context, "您还没有入住小区，不能发布拼车信息！",
						Toast.LENGTH_SHORT);
			}

		}
	};

	/**
	 * 取消
	 */
	private OnClickListener carpool_find_cancle_listener = new View.OnClickListener() {
		public void onClick(View v) {
			//关闭发布菜单
			if(pWindow != null && pWindow.isShowing()){
				pWindow.dismiss();
			}
		}
	};
	
	/**
	 * 拼车列表适配器
	 */
	private class CarpoolListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero when the list is null or empty, so the list draws no rows before the first
			// result.
			if (filterCarpoolList != null && filterCarpoolList.size() > 0) {
				return filterCarpoolList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (filterCarpoolList != null && filterCarpoolList.size() > 0) {
				return filterCarpoolList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (filterCarpoolList != null && filterCarpoolList.size() > 0) {
				return position;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new row gets its view lookups stored in its tag, a recycled row
			// reuses them; each branch below sets visibility in both directions because recycled
			// rows keep the previous item's state.
			CarpoolListBuffer carpoolBuffer = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(carpool_context).inflate(
						R.layout.adapter_carpool_list_item, null);
				carpoolBuffer = new CarpoolListBuffer(convertView);
				convertView.setTag(carpoolBuffer);
			} else {
				carpoolBuffer = (CarpoolListBuffer) convertView.getTag();
			}
			// An empty photo uses the default avatar as background; otherwise the photo is
			// downloaded.
			if(StringUtil.isNull(filterCarpoolList.get(position).getMemberPhoto())){
				//默认头像
				carpoolBuffer.carpool_list_member_photo
				.setBackgroundResource(R.drawable.member_photo);
			}else{
				// 从服务器获取图片并缓存本地
				String downUrl = ActivityUtil.changeImageUrl(carpool_context, SocietyCarpoolListActivity.class, filterCarpoolList.get(position).getMemberPhoto());
				// Tag判断，解决ListView复用问题
				String url = downUrl + "," + true;
				// The key is downUrl followed by ",true"; when the image's tag already equals it,
				// the placeholder and new download are skipped, so a recycled row showing the same
				// picture is not reset.
				if (!url.equals(String.valueOf(carpoolBuffer.carpool_list_member_photo
						.getTag()))) {
					carpoolBuffer.carpool_list_member_photo.setImageBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.member_photo));							
					CommonConstant.downloadImage.addTask(downUrl, carpoolBuffer.carpool_list_member_photo);
				}
				// doTask gets this class name, the same key onDestroy uses to find this screen's
				// cached URLs.
				CommonConstant.downloadImage.doTask(SocietyCarpoolListActivity.class.getName());
			}
			// Shows the nickname, falling back to the user name when it is empty.
			if(!StringUtil.isNull(filterCarpoolList.get(position).getMemberNickName())){
				carpoolBuffer.carpool_list_member_name.setText(filterCarpoolList.get(position).getMemberNickName());
			}else{
				carpoolBuffer.carpool_list_member_name.setText(filterCarpoolList.get(position).getMemberUserName());
			}
			carpoolBuffer.carpool_list_housing_name.setText(filterCarpoolList.get(position).getHousingName());
			// Any info state other than these two leaves the button text unchanged.
			if("find_passengers".equals(filterCarpoolList.get(position).getInfoState())){
				carpoolBuffer.carpool_list_item_state.setText("找乘客");
			}else if("find_carowners".equals(filterCarpoolList.get(position).getInfoState())){
				carpoolBuffer.carpool_list_item_state.setText("找车主");
			}
			//如果没有图片，就不显示图片，如果有图片就显示前三张图片
			if(!StringUtil.isNull(filterCarpoolList.get(position).getClientPicList())){
				carpoolBuffer.carpool_list_item_pic_ll.setVisibility(View.VISIBLE);
				// Splits on ";" and drops empty pieces: "a.jpg;;b.jpg;" gives [a.jpg, b.jpg], so
				// two slots show; ";;" gives none and the picture row is hidden.
				String[] smallPic = filterCarpoolList.get(position).getClientPicList().split(";");
				//去除空串
				List<String> picList = new ArrayList<String>();
				for(int i = 0; i < smallPic.length; i ++){
					if(!StringUtil.isNull(smallPic[i])){
						picList.add(smallPic[i]);
					}
				}
				if(picList.size() == 1){
					carpoolBuffer.carpool_list_item_pic1.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic2.setVisibility(View.GONE);
					carpoolBuffer.carpool_list_item_pic3.setVisibility(View.GONE);
					carpoolBuffer.carpool_list_item_pic01.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic02.setVisibility(View.GONE);
					carpoolBuffer.carpool_list_item_pic03.setVisibility(View.GONE);
				}else if(picList.size() == 2){
					carpoolBuffer.carpool_list_item_pic1.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic2.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic3.setVisibility(View.GONE);
					carpoolBuffer.carpool_list_item_pic01.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic02.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic03.setVisibility(View.GONE);
				}else if(picList.size() >= 3){
					carpoolBuffer.carpool_list_item_pic1.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic2.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic3.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic01.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic02.setVisibility(View.VISIBLE);
					carpoolBuffer.carpool_list_item_pic03.setVisibility(View.VISIBLE);
				}else{
					carpoolBuffer.carpool_list_item_pic_ll.setVisibility(View.GONE);
				}
				// 从服务器获取图片并缓存本地
				if(picList != null && picList.size() > 0){
					// Loads at most the first three pictures into the matching slot, with the same
					// tag check as the avatar.
					for(int i = 0; i < picList.size() && i < 3; i ++){
						String downUrl = ActivityUtil.changeImageUrl(carpool_context, SocietyCarpoolListActivity.class, picList.get(i));
						// Tag判断，解决ListView复用问题
						String url = downUrl + "," + true;
						if (!url.equals(String.valueOf(carpoolBuffer.carpool_list_item_pic[i]
								.getTag()))) {
							carpoolBuffer.carpool_list_item_pic[i]
									.setImageBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.card_default_icon));
							CommonConstant.downloadImage.addTask(downUrl, carpoolBuffer.carpool_list_item_pic[i]);
						}
						CommonConstant.downloadImage.doTask(SocietyCarpoolListActivity.class.getName());
					}
				}
			}else{
				carpoolBuffer.carpool_list_item_pic_ll.setVisibility(View.GONE);
			}
			carpoolBuffer.carpool_list_start_place.setText(filterCarpoolList.get(position).getStartingPlace());
			carpoolBuffer.carpool_list_end_place.setText(filterCarpoolList.get(position).getEndPlace());
			carpoolBuffer.carpool_list_start_time.setText(filterCarpoolList.get(position).getStartTime());
			//动态展示车辆品牌等和車牌號
			if(!StringUtil.isNull(filterCarpoolList.get(position).getCarBrand()) && !StringUtil.isNull(filterCarpoolList.get(position).getCarModels())){
				carpoolBuffer.carpool_list_car_models_ll.setVisibility(View.VISIBLE);
				carpoolBuffer.carpool_list_car_models.setText(filterCarpoolList.get(position).getCarBrand()+" "+filterCarpoolList.get(position).getCarModels());
			}else if(!StringUtil.isNull(filterCarpoolList.get(position).getCarBrand())){
				carpoolBuffer.carpool_list_car_models_ll.setVisibility(View.VISIBLE);
				carpoolBuffer.carpool_list_car_models.setText(filterCarpoolList.get(position).getCarBrand());
			}else{
				carpoolBuffer.carpool_list_car_models_ll.setVisibility(View.GONE);
			}
			// The plate row is shown only when a plate number is present.
			if(!StringUtil.isNull(filterCarpoolList.get(position).getCarPlateNumber())){
				carpoolBuffer.carpool_list_car_brand_ll.setVisibility(View.VISIBLE);
				carpoolBuffer.carpool_list_car_brand.setText(filterCarpoolList.get(position).getCarPlateNumber());
			}else{
				carpoolBuffer.carpool_list_car_brand_ll.setVisibility(View.GONE);
			}

			carpoolBuffer.carpool_list_publish_time.setText(filterCarpoolList.get(position).getPublishTime());
			// Appending "" turns the count into a String before it is shown.
			carpoolBuffer.carpool_list_replay_num.setText(filterCarpoolList.get(position).getReplyCount()+"");
			
			// Rewritten on every bind so a recycled row opens the item it now shows.
			carpoolBuffer.carpool_list_item_ll.setTag(position);
			carpoolBuffer.carpool_list_item_ll.setOnClickListener(carpool_list_item_listener);
			return convertView;
		}

		class CarpoolListBuffer {
			/**
			 * Keeps one inflated row's view lookups so getView does not search the row again.
			 */
			private LinearLayout carpool_list_item_ll;
			//头像昵称、房号
			private RoundImageView carpool_list_member_photo;
			private Button carpool_list_item_state;
			private TextView carpool_list_member_name, carpool_list_housing_name;
			//图片
			private ImageView[] carpool_list_item_pic = new ImageView[3];
			private LinearLayout carpool_list_item_pic_ll;
			private ImageView carpool_list_item_pic1,carpool_list_item_pic2,carpool_list_item_pic3;
			private ImageView carpool_list_item_pic01,carpool_list_item_pic02,carpool_list_item_pic03;
			//起点、终点、出发时间
			private TextView carpool_list_start_place,carpool_list_end_place,carpool_list_start_time;
			//车品牌、车型号、车牌号
			private TextView carpool_list_car_models;
			private LinearLayout carpool_list_car_brand_ll,carpool_list_car_models_ll;
			private TextView carpool_list_car_brand;
			//发布时间、回复次数
			private TextView carpool_list_publish_time,carpool_list_replay_num;
			
			private CarpoolListBuffer(View view) {
				carpool_list_item_ll = (LinearLayout) view.findViewById(R.id.carpool_list_item_ll);
				//头像昵称、房号
				carpool_list_member_photo = (RoundImageView) view.findViewById(R.id.carpool_list_member_photo);
				carpool_list_member_name = (TextView) view.findViewById(R.id.carpool_list_member_name);
				carpool_list_housing_name = (TextView) view.findViewById(R.id.carpool_list_housing_name);
				carpool_list_item_state = (Button) view.findViewById(R.id.carpool_list_item_state);
				//图片
				carpool_list_item_pic_ll = (LinearLayout) view.findViewById(R.id.carpool_list_item_pic_ll);
				carpool_list_item_pic1 = (ImageView) view.findViewById(R.id.carpool_list_item_pic1);
				carpool_list_item_pic2 = (ImageView) view.findViewById(R.id.carpool_list_item_pic2);
				carpool_list_item_pic3 = (ImageView) view.findViewById(R.id.carpool_list_item_pic3);
				carpool_list_item_pic[0] = carpool_list_item_pic1;
				carpool_list_item_pic[1] = carpool_list_item_pic2;
				carpool_list_item_pic[2] = carpool_list_item_pic3;
				carpool_list_item_pic01 = (ImageView) view.findViewById(R.id.carpool_list_item_pic01);
				carpool_list_item_pic02 = (ImageView) view.findViewById(R.id.carpool_list_item_pic02);
				carpool_list_item_pic03 = (ImageView) view.findViewById(R.id.carpool_list_item_pic03);
				//起点、终点、出发时间
				carpool_list_start_place = (TextView) view.findViewById(R.id.carpool_list_start_place);
				carpool_list_end_place = (TextView) view.findViewById(R.id.carpool_list_end_place);
				carpool_list_start_time = (TextView) view.findViewById(R.id.carpool_list_start_time);
				//车品牌、车型号、车牌号
				carpool_list_car_models_ll = (LinearLayout) view.findViewById(R.id.carpool_list_car_models_ll);
				carpool_list_car_models = (TextView) view.findViewById(R.id.carpool_list_car_models);
				carpool_list_car_brand_ll = (LinearLayout) view.findViewById(R.id.carpool_list_car_brand_ll);
				carpool_list_car_brand = (TextView) view.findViewById(R.id.carpool_list_car_brand);
				//发布时间、回复次数
				carpool_list_publish_time = (TextView) view.findViewById(R.id.carpool_list_publish_time);
				carpool_list_replay_num = (TextView) view.findViewById(R.id.carpool_list_replay_num);
			}
		}
	}
	

	/** 筛选过滤条件 */
	private int selectFilterNum = -1; // 筛选

	// 设置筛选条件的监听
	private OnClickListener carpool_list_type_filter_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the highlight on every visible row, then highlights the tapped one; its child
			// index is the adapter position minus the first visible position, e.g. position 2 with
			// row 0 first visible is child 2.
			selectFilterNum = Integer.parseInt(String.valueOf(v.getTag()));
			//去除原来条件
			for (int i = 0; i < carpool_filter_list.getChildCount(); i++) {
				carpool_filter_list
						.getChildAt(i)
						.findViewById(R.id.adapter_dishes_list_select_popup_view)
						.setVisibility(View.GONE);
				carpool_filter_list
						.getChildAt(i)
						.findViewById(R.id.adapter_dishes_list_select_popup_rl)
						.setBackgroundColor(getResources().getColor(
								R.color.public_lucency));
			}
			//设置选中的条件
			View view = carpool_filter_list.getChildAt(selectFilterNum
					- carpool_filter_list.getFirstVisiblePosition());
			view.findViewById(R.id.adapter_dishes_list_select_popup_view)
					.setVisibility(View.VISIBLE);
			((RelativeLayout) view
					.findViewById(R.id.adapter_dishes_list_select_popup_rl))
					.setBackgroundColor(0xFFEAF6FF);
			
			// Maps the option to the service filter and the bar label; option 0 clears the filter
			// and restores the default label.
			switch (selectFilterNum) {
			case 0:
				state = null;
				carpool_list_filter_tv.setText("筛选");
				break;
			case 1:
				carpool_list_filter_tv.setText("找乘客");
				state = "find_passengers";
				break;
			case 2:
				state = "find_carowners";
				carpool_list_filter_tv.setText("找车主");
				break;
			}
			//取消筛选
			if (mPopupWindow != null) {
				// Closes the popup and resets the indicator before reloading with the new filter.
				mPopupWindow.dismiss();
				setSelectTriangleHint(null);
			}
			//根据筛选条件重新查询服务器数据
			currentPage = 1;
			queryServerData(true);
		}
	};
	
	/**
	 * 筛选条件适配器
	 */
	private class CarpoolFilterAdapter extends BaseAdapter {

		private String[] filter;
		private Context mContext;

		public CarpoolFilterAdapter(Context context, String[] list) {
			this.mContext = context;
			this.filter = list;
		}

		@Override
		public int getCount() {
			if (filter != null && filter.length > 0) {
				return filter.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (filter != null && filter.length > 0) {
				return filter[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (filter != null && filter.length > 0) {
				return position;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rebinds the label, tag and click listener on every call, and highlights the row
			// whose position equals selectFilterNum so a redrawn row keeps the choice.
			DishesListFilterBuffer filterBuffer = null;
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.adapter_dishes_list_select_item, null);
				filterBuffer = new DishesListFilterBuffer(convertView);
				convertView.setTag(filterBuffer);
			} else {
				filterBuffer = (DishesListFilterBuffer) convertView.getTag();
			}
			//动态绘制界面资源
			filterBuffer.carpool_list_type_name.setText(filter[position]);
			filterBuffer.carpool_list_type_rl.setTag(position);
			filterBuffer.carpool_list_type_rl
					.setOnClickListener(carpool_list_type_filter_listener);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterBuffer.carpool_list_type_v
					.getLayoutParams();
			// The selection marker is aligned to the row's left edge on every bind.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			filterBuffer.carpool_list_type_v.setLayoutParams(params);
			if (selectFilterNum == position) {
				filterBuffer.carpool_list_type_v.setVisibility(View.VISIBLE);
				filterBuffer.carpool_list_type_rl
						.setBackgroundColor(0xFFEAF6FF);
			} else {
				filterBuffer.carpool_list_type_v.setVisibility(View.GONE);
				filterBuffer.carpool_list_type_rl.setBackgroundColor(getResources().getColor(R.color.public_lucency));
			}
			return convertView;
		}

		class DishesListFilterBuffer {
			private TextView carpool_list_type_name;
			private RelativeLayout carpool_list_type_rl;
			private View carpool_list_type_v;

			public DishesListFilterBuffer(View view) {
				carpool_list_type_rl = (RelativeLayout) view
						.findViewById(R.id.adapter_dishes_list_select_popup_rl);
				carpool_list_type_v = view
						.findViewById(R.id.adapter_dishes_list_select_popup_view);
				carpool_list_type_name = (TextView) view
						.findViewById(R.id.adapter_dishes_list_select_popup_tv);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in order, the publish menu, the search bar, the filter popup, and only then
		// the activity; the key is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pWindow != null && pWindow.isShowing()) {
				pWindow.dismiss();
			} else {
				if (carpool_list_search_ll.getVisibility() == View.VISIBLE) {
					//恢复成标准状态
					carpool_list_select_ll.setVisibility(View.VISIBLE);
					carpool_list_select_v.setVisibility(View.VISIBLE);
					carpool_list_search_ll.setVisibility(View.INVISIBLE);
					carpool_list_search_name.setText("");
					carpool_list_search_name.setHint("请输入起点/终点");  
					searchConditions = null;
					// searchConditions was just cleared, so this reloads only when a search was
					// actually run; leaving the bar without searching sends no query.
					if (isSearch && StringUtil.isNull(searchConditions)) {
						queryServerData(false);
					}
					isSearch = false;
				} else {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						setSelectTriangleHint(null);
					} else {
						finish();
						overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
					}
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	////////////////////////////////////Activity跳转///////////////////////////////////////////
	/**
	 * 右上角显示发布拼车菜单
	 */
	private OnClickListener title_right_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Rebuilds the menu if its view is gone, then toggles it; opening closes the filter
			// popup first.
			if (pWindowView == null) {
				InstantiatedControls();
			}
			if (pWindow.isShowing()) {
				pWindow.dismiss();
			} else {
				// 筛选完成
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					setSelectTriangleHint(null);
				}
				pWindow.showAsDropDown(title_right_ll, 0, 0);
			}
		}
	};
	/**
	 * 返回处理界面显示
	 */
	private OnClickListener title_left_listener = new View.OnClickListener() {
		// Same order as the back key: publish menu, search bar, filter popup, then exit with the
		// fade.
		public void onClick(View v) {
			if (pWindow != null && pWindow.isShowing()) {
				pWindow.dismiss();
			} else if (carpool_list_search_ll.getVisibility() == View.VISIBLE) {
				//恢复成标准状态
				carpool_list_select_ll.setVisibility(View.VISIBLE);
				carpool_list_select_v.setVisibility(View.VISIBLE);
				carpool_list_search_ll.setVisibility(View.INVISIBLE);
				carpool_list_search_name.setText("");
				carpool_list_search_name.setHint("请输入起点/终点");  
				searchConditions = null;
				if (isSearch && StringUtil.isNull(searchConditions)) {
					queryServerData(false);
				}
				isSearch = false;
			} else if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				setSelectTriangleHint(null);
			} else {
				//直接退出本界面
				onBackPressed();
			}
		}
	};
	
	/**
	 * Checks login and housing again on return; a list that already has rows is kept, and only a
	 * missing or empty one is queried again.
	 */
	@Override
	protected void onRestart() {
		// 当用户登陆并入住小区后才能查询拼车信息
		if (ActivityUtil.isLogin(carpool_context)) {
			if (ActivityUtil.isSettledHousing()) {
				// 登录成功后，第一查询是否有拼车信息，没有则查询一遍，有就不查询
				if (pageBean == null || pageBean.getList() == null
						|| pageBean.getList().size() <= 0) {
					carpool_list_select_ll.setVisibility(View.VISIBLE);
					carpool_list_search_ll.setVisibility(View.INVISIBLE);
					queryServerData(true);
				}
			} else {
				// 未入住小区
				loadStateView.showNoHousing("您还未入驻小区，不能查看拼车信息");
				carpool_list_select_ll.setVisibility(View.GONE);
				carpool_list_search_ll.setVisibility(View.GONE);
			}
		} else {
			// 用户未登陆
			loadStateView.showNoLogin("登录之后才能够查询拼车信息");
			carpool_list_select_ll.setVisibility(View.GONE);
			carpool_list_search_ll.setVisibility(View.GONE);
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Popups are nulled, and the activity is removed from ExitUtil.
		pWindow = null;
		mPopupWindow = null;
		// 将activity删除ExitUtil
		ExitUtil.getInstance().deleteActivity(this);
		//清除图片内存缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCarpoolListActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i = 0; i < urlList.size(); i ++){
				String url = SocietyCarpoolListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Only a request; the runtime may or may not collect.
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接受发布页面返回
		if (resultCode == 21 && data != null && data.getExtras() != null) {
			String result = data.getExtras().getString("public_result");
			// 更新列表数据
			if ("success".equals(result)) {
				queryServerData(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载更多拼车
	 */
	private void loadMore() {
		// The next page is fetched in the background; onPostExecute then appends it or rolls the
		// page back on the main thread.
		new AsyncTask<Void, Void, List<SocietyCarpool>>() {
			@Override
			protected List<SocietyCarpool> doInBackground(Void... params) {
				List<SocietyCarpool> carpoolList = null;
				if (ActivityUtil.checkNetWork(carpool_context)) {
					// Advanced before the request, e.g. from page 2 to 3; with no network it is
					// not advanced and null is returned.
					currentPage = currentPage + 1;
					pageBean = carPoolService.queryCarpoolList(currentPage, state, searchConditions);
					if (pageBean != null) {
						carpoolList = pageBean.getList();
					}
				}
				return carpoolList;
			}

			@Override
			protected void onPostExecute(List<SocietyCarpool> result) {
				// A null result with the network up steps the page back so the next attempt asks
				// for the same page; offline the page was never advanced.
				if (result == null) {
					if (ActivityUtil.checkNetWork(carpool_context)) {
						currentPage = currentPage - 1;
						ToastUtil.showToast(
								carpool_context,
								getResources().getString(
										R.string.data_refresh_failure),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(carpool_context, getResources()
								.getString(R.string.network_failure),
								Toast.LENGTH_SHORT);
					}
					carpool_list_lv.onRefreshComplete(currentPage, totalPage);
				} else {
					// Appends to the list the adapter reads; a non-null empty page appends nothing
					// but keeps the advanced page number.
					filterCarpoolList.addAll(result);
					carpoolListAdapter.notifyDataSetChanged();
					carpool_list_lv.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
			}
		}.execute();
	}
	
	/**
	 * 设置提示框变化
	 */
	private void setSelectTriangleHint(String info) {
		// "filter" gives the open style; any other value, including null, gives the closed style.
		if (!StringUtil.isNull(info) && "filter".equals(info)) {
			carpool_list_filter_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressup);
			carpool_filter_sanjiao.setVisibility(View.VISIBLE);
			carpool_list_filter_line.setVisibility(View.VISIBLE);
			carpool_list_filter_tv.setTextColor(getResources().getColor(R.color.title_bg_new));
		} else {
			carpool_list_filter_iv.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
			carpool_filter_sanjiao.setVisibility(View.INVISIBLE);
			carpool_list_filter_line.setVisibility(View.INVISIBLE);
			carpool_list_filter_tv.setTextColor(getResources().getColor(R.color.dishes_list_item_name));
		}
	}

	
	///////////////////////////////////////////语音///////////////////////////////////////////////////
	@Override
	public void onEnd(SpeechError error) {
	}
	
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the parsed text of each result, skipping empty pieces; non-empty text replaces the
		// search field, which updates searchConditions through the watcher, while null or empty
		// results leave the field alone.
		if (null != results) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				if (!StringUtil.isNull(recognizerResult.text)) {
					String result = StringUtil.getResult(recognizerResult.text);
					if (!StringUtil.isNull(result)) {
						builder.append(result);
					}
				}
			}
			String text = String.valueOf(builder);
			if (!StringUtil.isNull(text)) {
				//识别结果
				carpool_list_search_name.setText(text);
			}
		} else {
			return;
		}
	}
}
