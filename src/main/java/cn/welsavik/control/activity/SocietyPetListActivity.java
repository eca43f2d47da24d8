/*
 * Shows a paged list of pet posts for the user's housing community, but only when the user is
 * logged in and settled in a community; otherwise a panel offers login or community selection.
 * startThread turns the filter choice into a SocietyPets query. QueryPetListRunnable then fetches
 * page one on a worker thread and posts the result to queryPetHandler, which fills petsList and
 * the PetAdapter. loadMore appends later pages through an AsyncTask. A search mode keeps its own
 * list, page counters and handler and reuses the same adapter by swapping its list; onBackPressed
 * swaps back. The filter and publish popups set the shared selection indexes that the queries and
 * onActivityResult read. Voice recognition results are written into the search box.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.service.SocietyPetService;
import cn.welsavik.service.impl.SocietyPetServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout.LoadingMoreListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * (宠物列表界面)
 * 
 */
public class SocietyPetListActivity extends BaseActivity implements RecognizerDialogListener{

	private PullToRefreshListView mPullToRefreshListView; // 下拉刷新的ListView
	private ListView pet_listView; // 获取List
	private LoadStateView loadStateView;
	private Context context;// 引用上下文内容
	private PetAdapter petAdapter; // 主数据适配器
	private SocietyPetService societyPetService; // 宠物信息服务
	private List<SocietyPets> petsList;// 获取传递的数据
	private PageBean pageBean;
	/**
	 * Page of the normal list last loaded. QueryPetListRunnable resets it to 1, and loadMore
	 * raises it and lowers it again when a page comes back empty.
	 */
	private int currentPage = 1;
	/**
	 * Set only when a first-page query returns a list, so it stays 0 until then.
	 */
	private int totalPage;
	private PopupWindow publishPetInfoPopupWindow; // 发布消息的popupWindow
	/**
	 * Row picked in the publish popup: 0 to 2 are post types and 3 is cancel. It stays -1 until a
	 * pick, and onActivityResult compares it with filterSelectIndex - 1.
	 */
	private int publishSelectIndex = -1; // 发布消息的popupWindow选中项
	private List<String> publishPetInfoPopupWindowList; // 发布消息的popupWindow选项列表
	private PopupWindow filterPopupWindow; // 过滤的popupWindow
	/**
	 * 0 means all; 1 to 3 select a content type in getSocityPets. It also indexes filterList to
	 * restore the filter label when the popup closes.
	 */
	private int filterSelectIndex = 0;// 过滤的popupWindow选中项默认值为0
	private List<String> filterList;
	private ListView filterListView;
	private View noLoginLl;
	private TextView noLoginTv;
	private Button noLoginBtn;
	private LinearLayout title_left_ll; // 返回按钮
	private Button title_right;
	private LinearLayout title_right_ll; // 菜单按钮
	private TextView title_tv;
	private RelativeLayout pet_list_function_rl;
	private LinearLayout pet_list_search_ll; // 搜索框
	private TextView pet_list_search_tv;
	private LinearLayout pet_list_filter_ll; // 过滤标签
	private TextView pet_list_filter_tv;
	private ImageView pet_list_filter_iv;

	private RelativeLayout pet_list_search_function;
	private EditText pet_list_search_et;
	private ImageView pet_list_voice;
	private ImageView pet_list_find;
	private ImageView pet_list_delete;
	private TextView pet_list_no_result;
	private View pet_list_filter_bleow_line;

	/**
	 * Takes the list object from the first successful search and is refilled in place afterwards.
	 * PetAdapter points at it while search mode is on.
	 */
	private List searchPetList; // 搜索列表
	private int searchCurrentPage = 1;
	private int searchTotalPage = 0;
	private PageBean searchPageBean;
	/**
	 * Copied into the title of every search query, first page and later pages alike.
	 */
	private String searchKeyword = "";// 搜索关键字

	/**
	 * Cached copy of the login check, refreshed by chooseIsLogin and onRestart and read by the
	 * publish button.
	 */
	private boolean isLogin;// 标识是否登录
	private boolean isHosuing;// 标识是否登入住小区

	/**
	 * Chooses which list, page counters and handler loadMore, reload and onActivityResult use. It
	 * is true only between opening the search bar and leaving it with back.
	 */
	private boolean isSearchState = false;// 是否处于搜索页的标志

	/** 语音相关属性值 **/
	private String mInitParams;
	/**
	 * Built once in initPage with this activity as its listener, so recognized speech arrives in
	 * onResults.
	 */
	private RecognizerDialog iatDialog;// 语音识别Dialog初始化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registerView must run before bindListener and initPage, because both use the views it
		// looks up. chooseIsLogin runs last, since it may start a network load that touches those
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_list);
		context = this;
		ExitUtil.getInstance().addActivity(this);

		registerView();
		bindListener();
		initPage();
		chooseIsLogin();

	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each test assigns the fresh value to its flag, so a switch from false to true, for
		// example on return from the login screen, re-runs chooseIsLogin. When both flags were
		// already true nothing reloads. The second test still runs when the user remains logged
		// out.
		if (!isLogin && (isLogin = ActivityUtil.isLogin(context))) {
			chooseIsLogin();
		} else if (!isHosuing && (isHosuing = ActivityUtil.isSettledHousing())) {
			chooseIsLogin();
		}
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Removes this activity from the shared exit registry before releasing its cached images.
		ExitUtil.getInstance().deleteActivity(this);
		// 销毁缓存图片
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyPetListActivity.class
				.getName());
		// Memory-cache keys are this class name, a dash and the image URL, as registered under the
		// class name in cacheImgUrlList.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyPetListActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 重写返回按钮的方法
	 */
	@Override
	public void onBackPressed() {
		// A hidden function bar together with a visible search bar means search mode. Back then
		// leaves search instead of closing the screen: it clears the keyword, turns pull refresh
		// back on and points the adapter at petsList again. In the logged-out layout both bars are
		// INVISIBLE, so back closes the screen as usual.
		if (pet_list_function_rl.getVisibility() == View.INVISIBLE
				&& pet_list_search_function.getVisibility() == View.VISIBLE) {
			pet_list_search_function.setVisibility(View.INVISIBLE);
			pet_list_function_rl.setVisibility(View.VISIBLE);
			pet_list_search_tv.setTextColor(getResources().getColor(R.color.pet_list_text));
			pet_list_search_et.setText("");
			searchKeyword = "";
			isSearchState = false;
			setListviewUpAndDownRefresh();
			if (petAdapter != null && petsList != null) {
				petAdapter.updateListView(petsList);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 判断未登录时的view显示
	 * */
	private void chooseIsLogin() {
		// Three outcomes: logged in and settled loads the list; logged in without a community
		// shows the settle prompt; logged out shows the login prompt. The assignments in the
		// conditions also refresh the cached flags.
		if (isLogin = ActivityUtil.isLogin(context)) {
			if (isHosuing = ActivityUtil.isSettledHousing()) {
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				// The bars are reset only when the prompt panel was showing, so an already open
				// search bar is left as it is on a reload.
				if (noLoginLl.getVisibility() == View.VISIBLE) {
					noLoginLl.setVisibility(View.GONE);
					pet_list_function_rl.setVisibility(View.VISIBLE);
					pet_list_search_function.setVisibility(View.INVISIBLE);
				}
				// Loading starts only in the logged-in, settled case; the other two cases never
				// query the service.
				startThread();
			} else {
				mPullToRefreshListView.setVisibility(View.GONE);
				noLoginLl.setVisibility(View.VISIBLE);
				noLoginTv.setText("很抱歉，您还未入住小区，不能查看小区宠物信息！");
				noLoginBtn.setTextSize(14);
				noLoginBtn.setText("入住小区");
				noLoginBtn.setOnClickListener(noHousing_btn_click_listener);
				// Without a community both bars are GONE. Logged out, they are INVISIBLE instead,
				// so they keep their space.
				pet_list_function_rl.setVisibility(View.GONE);
				pet_list_search_function.setVisibility(View.GONE);
			}
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			noLoginLl.setVisibility(View.VISIBLE);
			noLoginTv.setText("登录之后才能够查看小区宠物信息！");
			noLoginBtn.setTextSize(16);
			noLoginBtn.setText("登录");
			noLoginBtn.setOnClickListener(noLogin_btn_click_listener);
			pet_list_function_rl.setVisibility(View.INVISIBLE);
			pet_list_search_function.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * (初始化布局)
	 */
	private void initPage() {
		// Shows the title-bar add button that opens the publish popup.
		title_right_ll.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.add_pet_info);
		title_tv.setText("宠物");
		pet_list_function_rl.setVisibility(View.VISIBLE);
		pet_list_search_function.setVisibility(View.INVISIBLE);

		mInitParams = "appid=YOUR_APP_ID";
		// 初始化识别对象
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);
	}

	/**
	 * (注册视图)
	 */
	private void registerView() {
		noLoginLl = findViewById(R.id.no_login_ll);
		noLoginTv = (TextView) findViewById(R.id.no_login_tv);
		noLoginBtn = (Button) findViewById(R.id.no_login_toLogin_btn);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right = (Button) findViewById(R.id.title_right);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		pet_list_function_rl = (RelativeLayout) findViewById(R.id.pet_list_function_rl);
		pet_list_search_ll = (LinearLayout) findViewById(R.id.pet_list_search_ll);
		pet_list_search_tv = (TextView) findViewById(R.id.pet_list_search_tv);
		pet_list_filter_ll = (LinearLayout) findViewById(R.id.pet_list_filter_ll);
		pet_list_filter_tv = (TextView) findViewById(R.id.pet_list_filter_tv);
		pet_list_filter_iv = (ImageView) findViewById(R.id.pet_list_filter_iv);

		pet_list_filter_bleow_line = findViewById(R.id.pet_list_filter_bleow_line);
		pet_list_search_function = (RelativeLayout) findViewById(R.id.pet_list_search_function);

		pet_list_search_et = (EditText) findViewById(R.id.pet_list_search_et);
		pet_list_voice = (ImageView) findViewById(R.id.pet_list_voice);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pet_list_customlistview);
		// The inner ListView of the pull-to-refresh widget. The adapter and item clicks are set on
		// it, not on the wrapper.
		pet_listView = mPullToRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

		pet_list_delete = (ImageView) findViewById(R.id.pet_list_delete);
		pet_list_no_result = (TextView) findViewById(R.id.pet_list_no_result);
		pet_list_find = (ImageView) findViewById(R.id.pet_list_find);
	}

	/**
	 * (注册监听)
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(backOnClickListener);
		pet_list_filter_ll.setOnClickListener(filterOnClick);
		title_right_ll.setOnClickListener(publishPetInfoOnClickListener);
		pet_list_search_ll.setOnClickListener(searchOnClickListener);
		pet_list_voice.setOnClickListener(voiceOnClickListener);
		pet_list_delete.setOnClickListener(delteTextOnClickListener);
		// Opens the detail screen with request code 1. The key spelled "postion" must match the
		// one onActivityResult reads back, where the item is looked up at position - 1.
		pet_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent's adapter rather than from petsList, so it is
				// the row shown even in search mode.
				SocietyPets societyPets = (SocietyPets) ((Adapter) parent.getAdapter())
						.getItem(position);
				Intent intent = new Intent(SocietyPetListActivity.this,
						SocietyPetDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("societyPets", societyPets);
				bundle.putInt("postion", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// Installs the refresh, load-more and last-item listeners once; onBackPressed calls it
		// again when leaving search.
		setListviewUpAndDownRefresh();
		pet_list_find.setOnClickListener(searchOnListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Detail screen result 20 carries an updated reply count. The item is edited in place in
		// the adapter's current list and the rows are redrawn without a reload.
		if (requestCode == 1 && resultCode == 20) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int replyCount = bundle.getInt("replyCount");
				int position = bundle.getInt("postion");
				SocietyPets newSocietyPets = (SocietyPets) petAdapter.getItem(position - 1);
				newSocietyPets.setReplyCount(replyCount);
				petAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2 && resultCode == 18) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isPublish = bundle.getBoolean("isPublish");
				if (isPublish) {
					if (!isSearchState) {
						if (filterSelectIndex == 0) {
							startThread();
						} else if (filterSelectIndex - 1 == publishSelectIndex) {
							startThread();
						}
					} else {
						if (filterSelectIndex == 0) {
							startSearchThread();
						} else if (filterSelectIndex - 1 == publishSelectIndex) {
							startSearchThread();
						}
					}
				}
			}
		}
	}

	/**
	 * (初始化线程)
	 */
	private void startThread() {
		// Without a network the no-network view is shown with a reload action, and no thread
		// starts. Otherwise the result arrives later through queryPetHandler.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			SocietyPets societyPets = getSocityPets();
			new Thread(new QueryPetListRunnable(societyPets)).start();
		} else {
			showNotInternet();
		}
	}

	/**
	 * 搜索线程调用方法
	 */
	private void startSearchThread() {
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			SocietyPets societyPets = getSocityPets();
			// A search is the normal filtered query plus the keyword as title, so it respects the
			// current filter.
			societyPets.setTitle(searchKeyword);
			new Thread(new SearchPetListRunable(societyPets)).start();
		} else {
			showNotInternet();
		}
	}

	/**
	 * 获取数据
	 * */
	private SocietyPets getSocityPets() {
		// Index 0, or any value outside 1 to 3, leaves the content type unset. Example:
		// filterSelectIndex 3 gives "dating".
		SocietyPets societyPets = new SocietyPets();
		switch (filterSelectIndex) {
		case 1:
			societyPets.setContentType("transfer");
			break;
		case 2:
			societyPets.setContentType("adoption");
			break;
		case 3:
			societyPets.setContentType("dating");
			break;
		}
		return societyPets;
	}

	/**
	 * (显示无网络界面信息)
	 */
	private void showNotInternet() {
		// The reload action re-runs whichever mode is active; see reloadCickListener.
		loadStateView.showNoIntent();
		loadStateView.setNoInterntBgColor(getResources().getColor(R.color.activity_society_list_bg));
		loadStateView.setOnNoIntentRefresh(reloadCickListener);
	}

	/**
	 * (显示平台错误界面信息)
	 */
	private void showError() {
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reloadCickListener);
	}

	/**
	 * (显示空白界面信息)
	 */
	private void showNoResult() {
		// Used when the service returns a page without a list, which the query reports as "error".
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("抱歉，您入住的小区附近还没有宠物的信息");
		loadStateView.setNoResult2BgColor(context.getResources().getColor(
				R.color.adapter_neighbor_exchange_card_bg));
	}

	/**
	 * (listView设置适配器)
	 */
	private void initListView() {
		// The first success wraps the petsList object itself. Later calls only notify, because
		// queryPetHandler clears and refills that same list.
		if (petAdapter == null) {
			petAdapter = new PetAdapter(context, petsList);
			pet_listView.setAdapter(petAdapter);
		} else {
			petAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 关闭listView的上下拉刷新效果
	 * */
	private void setNoListviewUpAndDownRefresh() {
		// Used in search mode, so no pull refresh replaces search results with the unfiltered
		// list.
		mPullToRefreshListView.setMode(Mode.DISABLED);
	}

	/**
	 * (方法描述,适配器下拉刷新)
	 */
	private void setListviewUpAndDownRefresh() {
		// Only pull-down is enabled; further pages come from the footer's load-more callback. The
		// current page counts are passed so the footer can reflect whether more pages remain.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		// 设置上拉刷新文本
		mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
		mPullToRefreshListView.setLoadingMoreListener(new LoadingMoreListener() {

			@Override
			public void loadingMore() {
				// A footer load is skipped while a pull refresh is running, so it does not advance
				// the page counter during a reload of page one.
				if (!mPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});
		// 下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull refresh always reloads the normal list, without the network check or
				// loading view that startThread adds.
				SocietyPets societyPets = getSocityPets();
				new Thread(new QueryPetListRunnable(societyPets)).start();
			}
		});
		// 设置是否是最后一条数据
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Shown once the last page is reached. A single-page list (totalPage 1) never
				// shows it, but it does show while totalPage is still 0.
				if (totalPage != 1 && currentPage >= totalPage) {
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * (方法描述,宠物列表加载更多方法)
	 */
	private void loadMore() {
		// Both branches follow the same pattern. The background step raises the mode's page
		// counter and queries that page; a null page, a missing list or an empty list all return
		// null. onPostExecute lowers the counter on null, so the next attempt asks for the same
		// page again. Example: currentPage 2 requests page 3, which comes back empty, so
		// currentPage returns to 2.
		if (isSearchState) {
			new AsyncTask<Void, Void, List>() {

				@Override
				protected List doInBackground(Void... params) {
					// The counter is changed on the worker thread, while onPostExecute reads and
					// adjusts it on the main thread.
					searchCurrentPage++;
					if (societyPetService == null) {
						societyPetService = new SocietyPetServiceImpl();
					}
					SocietyPets societyPets = getSocityPets();
					societyPets.setTitle(searchKeyword);
					searchPageBean = societyPetService.queryPetList(context, societyPets,
							searchCurrentPage);
					return (searchPageBean != null && searchPageBean.getList() != null && searchPageBean
							.getList().size() > 0) ? searchPageBean.getList() : null;
				}

				protected void onPostExecute(List result) {
					if (result == null) {
						searchCurrentPage--;
						ToastUtil.showToast(context,
								getResources().getString(R.string.load_more_failure),
								Toast.LENGTH_LONG);
					} else {
						// On success the page is appended to the list the adapter already holds,
						// then the rows are redrawn.
						searchPetList.addAll(result);
						petAdapter.notifyDataSetChanged();
					}

					// Ends the footer animation with the updated counts, whether the load
					// succeeded or not.
					mPullToRefreshListView.onRefreshComplete(searchCurrentPage, searchTotalPage);
					super.onPostExecute(result);
				};

			}.execute();
		} else {
			new AsyncTask<Void, Void, List>() {

				@Override
				protected List doInBackground(Void... params) {
					currentPage++;
					if (societyPetService == null) {
						societyPetService = new SocietyPetServiceImpl();
					}
					pageBean = societyPetService.queryPetList(context, getSocityPets(), currentPage);
					return (pageBean != null && pageBean.getList() != null && pageBean.getList()
							.size() > 0) ? pageBean.getList() : null;
				}

				protected void onPostExecute(List result) {
					if (result == null) {
						currentPage--;
						ToastUtil.showToast(context,
								getResources().getString(R.string.load_more_failure),
								Toast.LENGTH_LONG);
					} else {
						petsList.addAll(result);
						petAdapter.notifyDataSetChanged();
					}

					mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				};

			}.execute();
		}
	}

	/**
	 * 显示发布信息的PopupWindow
	 * */
	private void showPublishPetPopWindow() {
		// The popup is built once and reused. The option labels in publishPetInfoPopupWindowList
		// are later passed as the title of the publish screen.
		if (publishPetInfoPopupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.pop_gray, null);
			ListView listView = (ListView) view.findViewById(R.id.pop_gray_listview);
			String[] arr = { "转送", "领养", "约会", "取消" };
			publishPetInfoPopupWindowList = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				publishPetInfoPopupWindowList.add(arr[i]);
			}
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < publishPetInfoPopupWindowList.size(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("content", publishPetInfoPopupWindowList.get(i));
				data.add(hashMap);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.adapter_pop_gray,
					new String[] { "content" }, new int[] { R.id.adapter_pop_gray_text });
			listView.setAdapter(adapter);
			publishPetInfoPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 需要设置一下popupwindow的背景
			publishPetInfoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 为了让popupwindow里的List能够获取触摸焦点，让窗口能够接收触时件
			publishPetInfoPopupWindow.setFocusable(true);
			// 实现点击Popupwindow之外的地方窗口取消
			publishPetInfoPopupWindow.setOutsideTouchable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stored before the switch so onActivityResult can compare it with the filter
					// after publishing. Cancel (index 3) also stores 3, then only dismisses.
					publishSelectIndex = position;
					if (publishPetInfoPopupWindow != null) {
						publishPetInfoPopupWindow.dismiss();
					}
					switch (position) {
					case 0:
					case 1:
					case 2:
						// Community membership is checked again at tap time rather than read from
						// the cached flag.
						if (ActivityUtil.isSettledHousing()) {
							Intent intent = new Intent(SocietyPetListActivity.this,
									SocietyPetInfoPublishActivity.class);
							intent.putExtra("title", publishPetInfoPopupWindowList.get(position));
							// Request code 2 ties the publish result to the reload logic in
							// onActivityResult.
							startActivityForResult(intent, 2);
						} else {
							ToastUtil.showToast(context, "入住小区后才能发布宠物信息，请先入住小区",
									Toast.LENGTH_LONG);
						}
						break;
					}
				}
			});
		}
		publishPetInfoPopupWindow.showAsDropDown(title_right_ll);
	}

	/**
	 * 显示过滤的PopupWindow
	 * */
	private void showFilterPopWindow() {
		// Built once, but a fresh FilterAdapter is set on every show so the highlighted row
		// follows filterSelectIndex.
		if (filterPopupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.bus_popup, null);
			filterListView = (ListView) view.findViewById(R.id.bus_popup_list);
			RelativeLayout back = (RelativeLayout) view.findViewById(R.id.bus_popup_back);
			filterList = new ArrayList<String>();
			String[] filterArr = { "全部", "转送", "领养", "约会" };
			for (int i = 0; i < filterArr.length; i++) {
				filterList.add(filterArr[i]);
			}
			filterPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT); // 默认设置为全屏，不然遮挡不住上面的widget
			// 为了让popupwindow里的List能够获取触摸焦点，让窗口能够接收触时件
			filterPopupWindow.setFocusable(true);
			// 需要设置一下popupwindow的背景
			filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 实现点击Popupwindow之外的地方窗口取消
			filterPopupWindow.setOutsideTouchable(true);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (filterPopupWindow != null) {
						filterPopupWindow.dismiss();
					}
				}
			});
			// Every close, by row tap, the back area or an outside touch, restores the filter
			// label to the chosen option and undoes the selected styling filterOnClick applied.
			filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					pet_list_filter_tv.setText(filterList.get(filterSelectIndex));
					pet_list_filter_tv.setTextColor(getResources()
							.getColor(R.color.pet_list_text));
					pet_list_filter_bleow_line.setVisibility(View.INVISIBLE);
					pet_list_filter_iv
							.setBackgroundResource(R.drawable.activity_society_business_icon_pressdown);
				}
			});
		}
		FilterAdapter filterAdapter = new FilterAdapter(context, filterList);
		filterListView.setAdapter(filterAdapter);
		// Anchored under the filter underline so the full-size window opens beneath the function
		// bar.
		filterPopupWindow.showAsDropDown(pet_list_filter_bleow_line);
	};

	/**
	 * 过滤标签的popupWindow的适配器
	 */
	class FilterAdapter extends BaseAdapter {
		Context context;
		List<String> list;

		public FilterAdapter(Context context, List list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Null and empty lists both count as zero rows, so getItem and getView are not called
			// for them.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (list != null && list.size() > 0) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (list != null && list.size() > 0) ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_convenience_list_distance_popup, null);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.adapter_convenience_popup_text);
				viewHolder.view = convertView.findViewById(R.id.adapter_convenience_popup_view);
				viewHolder.back =(RelativeLayout) convertView
						.findViewById(R.id.adapter_convenience_popup_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(list.get(position));
			// The selected row shows its marker view and a light gray background; the others get
			// the default selector.
			if (filterSelectIndex == position) {
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.back.setBackgroundColor(Color.rgb(245, 245, 245));
			} else {
				viewHolder.view.setVisibility(View.INVISIBLE);
				viewHolder.back.setBackgroundResource(R.drawable.slector_white_to_common);
			}
			viewHolder.back.setOnClickListener(backClickListener);
			// The row index travels in the tag, so the shared click listener knows which filter
			// was tapped.
			viewHolder.back.setTag(position);
			return convertView;
		}

		private class ViewHolder {
			public TextView text;
			public View view;
			public RelativeLayout back;
		}

		/**
		 * Sets the filter, closes the popup, which updates the label, and reloads the normal list
		 * through startThread, even while in search mode.
		 */
		private OnClickListener backClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer positon = (Integer) v.getTag();
				filterSelectIndex = positon;
				if (filterPopupWindow != null) {
					filterPopupWindow.dismiss();
				}
				startThread();
			}
		};
	}

	/**
	 * (listView适配器)
	 */
	class PetAdapter extends BaseAdapter {
		/**
		 * Its list reference is swapped by updateListView between petsList and searchPetList, and
		 * getView reads whichever is current.
		 */
		List<SocietyPets> list;
		Context context;

		public PetAdapter(Context context, List<SocietyPets> list) {
			this.list = list;
			this.context = context;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		/**
		 * 刷新adapter数据
		 */
		public void updateListView(List<SocietyPets> list) {
			// Switching modes replaces the reference instead of copying items; later in-place
			// edits to that list show up after a notify.
			this.list = list;
			this.notifyDataSetChanged();
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return (list != null && list.size() > 0) ? list.get(position) : null;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return (list != null && list.size() > 0) ? position : 0;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so each row's
			// holder is built fresh.
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_pet_list, null);
			viewHolder.memberPhoto = (ImageView) view
					.findViewById(R.id.adapter_pet_list_member_photo);
			viewHolder.memberName = (TextView) view.findViewById(R.id.adapter_pet_list_member_name);
			viewHolder.hourseName = (TextView) view.findViewById(R.id.adapter_pet_list_member_hourse);
			viewHolder.publishPetType = (TextView) view
					.findViewById(R.id.adapter_pet_list_publish_type_tv);
			viewHolder.title = (TextView) view.findViewById(R.id.adapter_pet_list_pet_info_title);

			viewHolder.petImage[0] = (ImageView) view.findViewById(R.id.adapter_pet_list_image0);
			viewHolder.petImage[1] = (ImageView) view.findViewById(R.id.adapter_pet_list_image1);
			viewHolder.petImage[2] = (ImageView) view.findViewById(R.id.adapter_pet_list_image2);

			viewHolder.petImageRelativeLayout[0] = (RelativeLayout) view
					.findViewById(R.id.adapter_pet_list_image_rl0);
			viewHolder.petImageRelativeLayout[1] = (RelativeLayout) view
					.findViewById(R.id.adapter_pet_list_image_rl1);
			viewHolder.petImageRelativeLayout[2] = (RelativeLayout) view
					.findViewById(R.id.adapter_pet_list_image_rl2);

			viewHolder.variety = (TextView) view.findViewById(R.id.adapter_pet_list_pet_variey);
			viewHolder.sex = (TextView) view.findViewById(R.id.adapter_pet_list_pet_sex);
			viewHolder.age = (TextView) view.findViewById(R.id.adapter_pet_list_pet_age);
			viewHolder.habit = (TextView) view.findViewById(R.id.adapter_pet_list_pet_habit);
			viewHolder.publishTime = (TextView) view.findViewById(R.id.adapter_pet_list_publish_time);
			viewHolder.imageAllLinearLayout = (LinearLayout) view
					.findViewById(R.id.adapter_pet_list_pet_image);
			viewHolder.commentNumber = (TextView) view.findViewById(R.id.adapter_pet_list_reply_number);

			viewHolder.pet_list_variety_ll = (LinearLayout) view.findViewById(R.id.pet_list_variety_ll);
			viewHolder.pet_list_sex_ll = (LinearLayout) view.findViewById(R.id.pet_list_sex_ll);
			viewHolder.pet_list_age_ll = (LinearLayout) view.findViewById(R.id.pet_list_age_ll);
			viewHolder.pet_list_habit_ll = (LinearLayout) view.findViewById(R.id.pet_list_habit_ll);

			viewHolder.pet_list_variety_top_line = view.findViewById(R.id.pet_list_variety_top_line);
			viewHolder.pet_list_sex_top_line = view.findViewById(R.id.pet_list_sex_top_line);
			viewHolder.pet_list_age_top_line = view.findViewById(R.id.pet_list_age_top_line);
			viewHolder.pet_list_habit_top_line = view.findViewById(R.id.pet_list_habit_top_line);

			view.setTag(viewHolder);
			final SocietyPets pets = (SocietyPets) list.get(position);

			// With a photo URL, the placeholder is set and a download is queued unless the view's
			// tag already equals the URL plus ",true". Without a URL, only the placeholder shows.
			if (!StringUtil.isNull(pets.getMemberPhoto())) {
				String url = ActivityUtil.changeImageUrl(context, context.getClass(),
						pets.getMemberPhoto());
				String tag = url + ",true";
				if (!tag.equals(String.valueOf(viewHolder.memberPhoto.getTag()))) {
					viewHolder.memberPhoto.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url, viewHolder.memberPhoto);
				}
			} else {
				viewHolder.memberPhoto.setImageResource(R.drawable.member_photo);
			}

			viewHolder.memberPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the user's own profile when logged in and the poster id matches the
					// current member; any other poster opens the friend profile. Posts without a
					// member id do nothing.
					Integer id = pets.getMemberId();
					if (id != null) {
						if (ActivityUtil.isLogin(context)
								&& id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
							ActivityUtil.showMemberDataActivity(context, null, id);
						} else {
							ActivityUtil.showMemberFriendDataActivity(context, id, null);
						}
					}
				}
			});

			initPetImage(viewHolder, pets);
			// Falls back from nickname to account name to empty text.
			if (!StringUtil.isNull(pets.getMemberNickName())) {
				viewHolder.memberName.setText(pets.getMemberNickName());
			} else if (!StringUtil.isNull(pets.getMemberName())) {
				viewHolder.memberName.setText(pets.getMemberName());
			} else {
				viewHolder.memberName.setText("");
			}

			if (!StringUtil.isNull(pets.getHousingName())) {
				viewHolder.hourseName.setText(pets.getHousingName());
			} else {
				viewHolder.hourseName.setText("");
			}

			// Maps the three stored content types to their labels. Any other value keeps the
			// layout's default text.
			if (!StringUtil.isNull(pets.getContentType())) {
				String contentType = pets.getContentType();
				if ("adoption".equals(contentType)) {
					viewHolder.publishPetType.setText("领养");
				} else if ("transfer".equals(contentType)) {
					viewHolder.publishPetType.setText("转送");
				} else if ("dating".equals(contentType)) {
					viewHolder.publishPetType.setText("约会");
				}
			}

			viewHolder.title.setText(pets.getTitle());
			// Each optional attribute hides its row and the divider above it together, so no stray
			// divider remains when a value is missing.
			if (!StringUtil.isNull(pets.getPetVarieties())) {
				viewHolder.pet_list_variety_ll.setVisibility(View.VISIBLE);
				viewHolder.pet_list_variety_top_line.setVisibility(View.VISIBLE);
				viewHolder.variety.setText(pets.getPetVarieties());
			} else {
				viewHolder.pet_list_variety_ll.setVisibility(View.GONE);
				viewHolder.pet_list_variety_top_line.setVisibility(View.GONE);
			}

			if (!StringUtil.isNull(pets.getPetSex())) {
				viewHolder.pet_list_sex_ll.setVisibility(View.VISIBLE);
				viewHolder.pet_list_sex_top_line.setVisibility(View.VISIBLE);
				// Any sex value other than "boy" shows the other label.
				if ("boy".equals(pets.getPetSex())) {
					viewHolder.sex.setText("公");
				} else {
					viewHolder.sex.setText("母");
				}
			} else {
				viewHolder.pet_list_sex_ll.setVisibility(View.GONE);
				viewHolder.pet_list_sex_top_line.setVisibility(View.GONE);
			}

			// Age is an object value, so null hides the row; a number is shown as plain text.
			if (pets.getPetAge() != null) {
				viewHolder.pet_list_age_ll.setVisibility(View.VISIBLE);
				viewHolder.pet_list_age_top_line.setVisibility(View.VISIBLE);
				viewHolder.age.setText(pets.getPetAge() + "");
			} else {
				viewHolder.pet_list_age_ll.setVisibility(View.GONE);
				viewHolder.pet_list_age_top_line.setVisibility(View.GONE);
			}

			if (!StringUtil.isNull(pets.getPetHabits())) {
				viewHolder.pet_list_habit_ll.setVisibility(View.VISIBLE);
				viewHolder.pet_list_habit_top_line.setVisibility(View.VISIBLE);
				viewHolder.habit.setText(pets.getPetHabits());
			} else {
				viewHolder.pet_list_habit_ll.setVisibility(View.GONE);
				viewHolder.pet_list_habit_top_line.setVisibility(View.GONE);
			}

			viewHolder.publishTime.setText(pets.getPublishTime());
			viewHolder.commentNumber.setText(pets.getReplyCount() + "");

			// Starts the queued image downloads for this activity. It runs on every row render
			// after that row's tasks were added.
			CommonConstant.downloadImage.doTask(context.getClass().getName());
			return view;
		}

		/**
		 * 初始化宠物图片
		 */
		private void initPetImage(ViewHolder viewHolder, SocietyPets pets) {
			// Splits the semicolon-separated picture list and fills up to three thumbnail slots.
			// Example: "a;b;c;d" shows a, b and c, while "a" shows only the first slot.
			if (!StringUtil.isNull(pets.getClientPicList())) {
				String[] arr = pets.getClientPicList().split(";");
				StringUtil.removeBlankStringInArr(arr);
				if (arr != null && arr.length > 0) {
					viewHolder.imageAllLinearLayout.setVisibility(View.VISIBLE);
					if (arr.length == 1) {
						String urlimg = ActivityUtil.changeImageUrl(context, context.getClass(),
								arr[0]);
						String tagimg = urlimg + ",true";
						if (!tagimg.equals(String.valueOf(viewHolder.petImage[0].getTag()))) {
							CommonConstant.downloadImage.addTask(urlimg, viewHolder.petImage[0]);
						}
						// Unused slots are INVISIBLE rather than GONE, so the filled thumbnails
						// keep the same size and position as in a full row.
						viewHolder.petImageRelativeLayout[0].setVisibility(View.VISIBLE);
						viewHolder.petImageRelativeLayout[1].setVisibility(View.INVISIBLE);
						viewHolder.petImageRelativeLayout[2].setVisibility(View.INVISIBLE);
					} else if (arr.length == 2) {
						for (int i = 0; i < arr.length; i++) {
							String urlimg = ActivityUtil.changeImageUrl(context, context.getClass(),
									arr[i]);
							String tagimg = urlimg + ",true";
							if (!tagimg.equals(String.valueOf(viewHolder.petImage[i].getTag()))) {
								CommonConstant.downloadImage.addTask(urlimg, viewHolder.petImage[i]);
							}
							viewHolder.petImageRelativeLayout[0].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[1].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[2].setVisibility(View.INVISIBLE);
						}
					} else if (arr.length == 3) {
						for (int i = 0; i < arr.length; i++) {
							String urlimg = ActivityUtil.changeImageUrl(context, context.getClass(),
									arr[i]);
							String tagimg = urlimg + ",true";
							if (!tagimg.equals(String.valueOf(viewHolder.petImage[i].getTag()))) {
								CommonConstant.downloadImage.addTask(urlimg, viewHolder.petImage[i]);
							}
							viewHolder.petImageRelativeLayout[0].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[1].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[2].setVisibility(View.VISIBLE);
						}
					} else {
						// More than three pictures: only the first three are shown.
						for (int i = 0; i < 3; i++) {
							String urlimg = ActivityUtil.changeImageUrl(context, context.getClass(),
									arr[i]);
							String tagimg = urlimg + ",true";
							if (!tagimg.equals(String.valueOf(viewHolder.petImage[i].getTag()))) {
								CommonConstant.downloadImage.addTask(urlimg, viewHolder.petImage[i]);
							}
							viewHolder.petImageRelativeLayout[0].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[1].setVisibility(View.VISIBLE);
							viewHolder.petImageRelativeLayout[2].setVisibility(View.VISIBLE);
						}
					}
				} else {
					viewHolder.imageAllLinearLayout.setVisibility(View.GONE);
				}
			} else {
				viewHolder.imageAllLinearLayout.setVisibility(View.GONE);
			}

		}

		/**
		 * PetAdapter里面的内部数据类型
		 */
		class ViewHolder {
			TextView memberName;
			TextView hourseName;
			TextView publishPetType;
			TextView title;
			TextView age;
			TextView sex;
			TextView variety;
			TextView habit;
			TextView commentNumber;
			TextView publishTime;

			ImageView[] petImage = new ImageView[3];
			ImageView memberPhoto;

			RelativeLayout[] petImageRelativeLayout = new RelativeLayout[3];

			LinearLayout pet_list_variety_ll;
			LinearLayout pet_list_sex_ll;
			LinearLayout pet_list_age_ll;
			LinearLayout pet_list_habit_ll;

			View pet_list_variety_top_line;
			View pet_list_sex_top_line;
			View pet_list_age_top_line;
			View pet_list_habit_top_line;

			LinearLayout imageAllLinearLayout;
		}

	}

	/**
	 * 点击后跳转到登录界面
	 */
	private OnClickListener noLogin_btn_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// After login, onRestart sees the login flag change and rebuilds the screen.
			ActivityUtil.showLoginActivity(context);
		}
	};

	/**
	 * 点击后跳转到选择入住小区界面
	 */
	private OnClickListener noHousing_btn_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);
			Bundle bundle = new Bundle();
			// Opens community selection marked "optional" as its back type. onRestart later
			// notices the housing flag change.
			bundle.putString("backType", "optional");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	/**
	 * (获取宠物列表)
	 */
	private class QueryPetListRunnable implements Runnable {

		private SocietyPets societyPets;

		public QueryPetListRunnable(SocietyPets societyPets) {
			this.societyPets = societyPets;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Runs on a worker thread. The service is created lazily and shared with loadMore and
			// the search thread.
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			// A full reload always restarts paging at page one.
			currentPage = 1;
			pageBean = societyPetService.queryPetList(context, societyPets, currentPage);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A page with a list, even an empty one, is "success". A page whose list is null is
			// "error", and a null page is "time_out". The list rides in msg.obj and the outcome in
			// the bundle.
			if (pageBean != null && pageBean.getList() != null) {
				totalPage = pageBean.getTotalPage();
				message.obj = pageBean.getList();
				bundle.putString("result", "success");
			} else if (pageBean != null && pageBean.getList() == null) {
				// 表示平台错误
				bundle.putString("result", "error");
			} else {
				// 表示超时或无网
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// The handler runs its work on the main thread, where the views and petsList can be
			// changed.
			queryPetHandler.sendMessage(message);
		}
	}

	/**
	 * (搜索宠物列表)
	 */
	private class SearchPetListRunable implements Runnable {

		private SocietyPets societyPets;

		public SearchPetListRunable(SocietyPets societyPets) {
			this.societyPets = societyPets;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			if (societyPetService == null) {
				societyPetService = new SocietyPetServiceImpl();
			}
			// A new search always starts at page one of the results.
			searchCurrentPage = 1;
			Message message = new Message();
			Bundle bundle = new Bundle();

			searchPageBean = societyPetService.queryPetList(context, societyPets, searchCurrentPage);
			// Unlike the normal query, success here needs a non-empty list. An empty but non-null
			// list falls through to "time_out".
			if (searchPageBean != null && searchPageBean.getList() != null
					&& searchPageBean.getList().size() > 0) {
				searchTotalPage = searchPageBean.getTotalPage();
				message.obj = searchPageBean.getList();
				bundle.putString("result", "success");
			} else if (searchPageBean != null && searchPageBean.getList() == null) {
				// 表示平台错误
				bundle.putString("result", "error");
			} else {
				// 表示超时或无网
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			searchPetListHandler.sendMessage(message);
		}
	}

	/**
	 * (获取宠物列表的时候 更新界面的数据)
	 */
	private Handler queryPetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends any running refresh animation first, whatever the outcome.
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				List<SocietyPets> list = (List<SocietyPets>) msg.obj;
				// The first success adopts the service's list object. Later ones clear and refill
				// it, so the adapter created in initListView keeps a valid reference.
				if (petsList == null) {
					petsList = list;
				} else {
					petsList.clear();
					petsList.addAll(list);
				}
				loadStateView.stopLoad();
				initListView();
			} else if ("error".equals(result)) {
				// On failure the old rows are cleared before the state view is shown, so stale
				// posts are not left under it.
				if (petsList != null) {
					petsList.clear();
					initListView();
				}
				showNoResult();
			} else {
				if (petsList != null) {
					petsList.clear();
					initListView();
				}
				showError();
			}
		};
	};

	/**
	 * (搜索宠物列表的时候 更新界面的数据)
	 */
	private Handler searchPetListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mirrors queryPetHandler for search. "error" shows the inline no-result text instead
			// of the state view, and other failures show the error view with reload.
			mPullToRefreshListView.onRefreshComplete(searchCurrentPage, searchTotalPage);
			loadStateView.stopLoad();
			msg.getData();
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				if (searchPetList == null) {
					searchPetList = (List) msg.obj;
				} else {
					searchPetList.clear();
					searchPetList.addAll((List) msg.obj);
				}
				pet_list_no_result.setVisibility(View.INVISIBLE);
				// Points the shared adapter at the search results; onBackPressed points it back at
				// petsList.
				petAdapter.updateListView(searchPetList);
			} else if ("error".equals(result)) {
				pet_list_no_result.setVisibility(View.VISIBLE);
				if (searchPetList != null) {
					searchPetList.clear();
				}
				// searchPetList can still be null here if no search has succeeded yet.
				petAdapter.updateListView(searchPetList);
			} else {
				pet_list_no_result.setVisibility(View.INVISIBLE);
				if (searchPetList != null) {
					searchPetList.clear();
				}
				petAdapter.updateListView(searchPetList);
				showError();
			}
		};
	};

	/**
	 * (返回按钮的监听)
	 */
	private OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * (分类按钮的监听)
	 */
	private OnClickListener filterOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Styles the header as active; the popup's dismiss listener restores it.
			showFilterPopWindow();
			pet_list_filter_tv
					.setTextColor(getResources().getColor(R.color.pet_list_text_select));
			pet_list_filter_bleow_line.setVisibility(View.VISIBLE);
			pet_list_filter_iv.setBackgroundResource(R.drawable.member_order_sanjiao_up);
		}
	};

	/**
	 * (搜索按钮的监听)
	 */
	private OnClickListener searchOnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String keyWord = pet_list_search_et.getText().toString();
			// An empty keyword only shows a toast; otherwise the keyword is saved for later pages
			// and page one is queried.
			if (StringUtil.isNull(keyWord)) {
				ToastUtil.showToast(context, "请输入搜索条件", Toast.LENGTH_SHORT);
			} else {
				searchKeyword = keyWord;
				startSearchThread();
			}
		}
	};

	/**
	 * 发布宠物信息的监听器
	 */
	private OnClickListener publishPetInfoOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the cached flags, so a logged-in user without a community also gets the login
			// toast.
			if (isLogin && isHosuing) {
				showPublishPetPopWindow();
			} else {
				ToastUtil.showToast(context, "登录后才能发布宠物信息，请先登录", Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * 搜索的点击监听器，切换到搜索状态
	 */
	private OnClickListener searchOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Search mode opens only when the list has rows. Entering it disables pull refresh and
			// sets isSearchState, which loadMore, reload and onActivityResult read.
			if (pet_listView.getAdapter() != null && pet_listView.getAdapter().getCount() > 0) {
				pet_list_search_tv.setTextColor(getResources()
						.getColor(R.color.pet_list_text_select));
				pet_list_function_rl.setVisibility(View.INVISIBLE);
				pet_list_search_function.setVisibility(View.VISIBLE);
				setNoListviewUpAndDownRefresh();
				isSearchState = true;
			} else {
				ToastUtil.showToast(context, "抱歉，宠物信息为空，不能搜索", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 语音输入监听
	 */
	private OnClickListener voiceOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Results arrive asynchronously in onResults.
			iatDialog.show();
		}
	};

	/**
	 * 数据清空监听
	 */
	private OnClickListener delteTextOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears only the text box; the keyword and shown results stay until a new search or
			// leaving search mode.
			pet_list_search_et.setText("");
		}
	};

	/**
	 * 加载点击监听
	 */
	private OnClickListener reloadCickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries whichever load is active: the normal list or the current keyword search.
			if (!isSearchState) {
				startThread();
			} else {
				startSearchThread();
			}
		}
	};

	/**
	 * Recognition errors and end-of-session are ignored; the search box stays unchanged.
	 */
	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the parsed text of every result with no separator, and writes it to the search box
		// only when something was recognized. It does not start a search; the find button must
		// still be tapped.
		if (results != null) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				if (!StringUtil.isNull(recognizerResult.text)) {
					String result = StringUtil.getResult(recognizerResult.text);
					if (!StringUtil.isNull(result)) {
						builder.append(result);
					}
				}
			}
			String resultText = String.valueOf(builder);
			if (!StringUtil.isNull(resultText)) {
				pet_list_search_et.setText(resultText);
			}
		}
	}
}
