/*
 * Shows the user's voucher purchase orders as a paged pull-to-refresh list. onCreate binds the
 * views and calls querySeiviceData, which resets paging and starts VoucherOiderThread to fetch
 * page 1 off the main thread. The result goes to VoucherOiderHandle, which stores the page
 * counters and list, installs the refresh and load-more listeners, and creates or refreshes the
 * adapter. Load-more runs an AsyncTask that advances currentPage and appends to orderList.
 * orderList, currentPage, totalPage and pageBean are shared by the main thread, the worker thread,
 * the AsyncTask and the adapter.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyVoucherApliyPayActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherListActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 购买代金券订单列表
 * 
 */
public class MemberOrderVoucherListActivity extends BaseActivity {

	// --------------------------分页相关开始---------------------------------
	// 当前页
	private Integer currentPage = 1;
	// 总页数
	private Integer totalPage = 0;
	// 列表数据
	private List<VoucherOrder> orderList = null;
	// 分页对象
	private PageBean pageBean;
	// 服务对象
	private SocietyVoucherService voucherService;
	// 适配器
	private VoudcherOrderAdapter orderAdapter = null;
	// --------------------------分页相关结束---------------------------------

	// 标题名称
	private TextView title_tv;
	// 订单状态
	private String orderState;
	// 返回
	private LinearLayout title_left_ll;
	// 下拉view
	private PullToRefreshListView voucher_order_list;
	// 列表
	private ListView listview;
	// 数据加载状态
	private LoadStateView loadStateView;
	//Context
	private Context voucher_context;

	/**
	 * Setup order matters: views must be found before the title is set and listeners bound, and
	 * voucher_context must be set before querySeiviceData, which checks the network through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this call must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_order_voucher_list);
		
		voucher_context = this;
		
		// Registers this screen with ExitUtil; onDestroy removes it again.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
		// true shows the full-screen loading state for the first load.
		querySeiviceData(true);
	}

	/**
	 * 
	 * 找到相应的组件的ID
	 */
	private void registerView() {
		// 标题
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 返回
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		// 中间列表
		voucher_order_list = (PullToRefreshListView) findViewById(R.id.voucher_order_list);
		// The inner ListView is kept so the adapter can be attached to it once the first page
		// arrives.
		listview = voucher_order_list.getRefreshableView();
		// 数据加载状态
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	/**
	 * 
	 * 初始化界面
	 */
	private void initializePage() {

		title_tv.setText("代金券订单");
	}

	/**
	 * 
	 * 绑定监听事件
	 */
	private void bindListener() {
		// 标题栏回退返回监听事件
		title_left_ll.setOnClickListener(title_left_listener);
	}
	// -----------------------列表数据查询--------------------------------

	/**
	 * 
	 * 列表数据
	 */
	private void querySeiviceData(boolean showLoad) {
		// Every call restarts from page 1 with no known total, so a pull-to-refresh or a reload
		// after returning from the detail screen discards the pages loaded earlier.
		currentPage = 1;
		totalPage = 0;
		// Without a network no thread starts; the no-network view gets refresh_data_listener, so
		// tapping it runs this method again.
		if (ActivityUtil.checkNetWork(voucher_context)) {
			if (showLoad && loadStateView != null) {
				loadStateView.startLoad();
			}
			Thread thread = new Thread(new VoucherOiderThread());
			thread.start();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(refresh_data_listener);
			}
		}

	}

	/**
	 * 
	 * Callback事件
	 */
	private Handler VoucherOiderHandle = new Handler() {
		// Runs on the main thread for each message from VoucherOiderThread; the loading animation
		// is stopped before the result string is read.
		@Override
		public void handleMessage(Message msg) {
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			String result = msg.getData().getString("result");
			if (("success").equals(result)) {
				// msg.obj is set only in the success case, so this cast is reached only when the
				// page had at least one order.
				PageBean bean = (PageBean) msg.obj;
				currentPage = bean.getCurrentPage();
				totalPage = bean.getTotalPage();
				// The adapter reads this field, so replacing it here is enough for
				// notifyDataSetChanged to show the new page.
				orderList = bean.getList();
				// Listeners are set again on each successful load; each setter replaces the
				// previous listener.
				initRefresh();
				// The adapter is created only on the first success; later loads reuse it.
				if (orderAdapter == null) {
					orderAdapter = new VoudcherOrderAdapter();
					listview.setAdapter(orderAdapter);
				} else {
					orderAdapter.notifyDataSetChanged();
				}

			} else if (("error").equals(result)) {
				if (loadStateView != null) {
					loadStateView.showNoResultTwo();
					loadStateView.setNoResultTwoText("您还没有购买代金券！");
				}
			} else if (("timeout").equals(result)) {
				if (loadStateView != null) {
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(refresh_data_listener);
				}
			}
			// 取消headView加载
			new Thread(new CancelHeadViewThread()).start();
		}
	};

	/**
	 * 
	 * 刷新
	 */
	private void initRefresh() {

		// 加载监听
		voucher_order_list.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// Skips load-more while a pull-to-refresh is running, so the two requests do not
				// both change currentPage.
				if (!voucher_order_list.isRefreshing()) {
					loadMore();
				}

			}
		});

		// 刷新监听
		voucher_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (ActivityUtil.checkNetWork(voucher_context)) {
					// Stamps the header with the refresh time before reloading page 1 without the
					// full-screen loader.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// 查询列表数据
					querySeiviceData(false);
				} else {
					// The header is still cancelled through the delayed thread, so the pull
					// animation stops even though no query ran.
					ToastUtil.showToast(voucher_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
					// 取消headView加载
					new Thread(new CancelHeadViewThread()).start();
				}
			}
		});
		voucher_order_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Shows the all-loaded toast only on the last page and only when at least 10
				// orders are shown; for example, with currentPage 2, totalPage 2 and 15 orders it
				// shows, but with one page of 6 orders it does not.
				if (currentPage >= totalPage && orderList != null && orderList.size() >= 10) {
					ToastUtil.showToast(voucher_context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 
	 * 分页加载
	 */
	private void loadMore() {
		// Fetches the next page in the background and appends it on the main thread in
		// onPostExecute.
		new AsyncTask<Void, Void, List<VoucherOrder>>() {

			@Override
			protected List<VoucherOrder> doInBackground(Void... params) {
				List<VoucherOrder> lists = null;
				if (ActivityUtil.checkNetWork(voucher_context)) {
					// currentPage is incremented before the query so the request asks for the next
					// page; with no network it stays unchanged and the method returns null.
					currentPage++;
					// The service is created in VoucherOiderThread, so this relies on the first
					// load having run.
					pageBean = voucherService.queryVoucherOrderList(currentPage, orderState);
					if (pageBean != null) {
						lists = pageBean.getList();
					}
				}
				return lists;
			}

			@Override
			protected void onPostExecute(List<VoucherOrder> result) {
				// null covers both a missing page and no network.
				if (result == null) {
					if (ActivityUtil.checkNetWork(voucher_context)) {
						// The increment is undone only when the network is up, because the network
						// check in doInBackground is what decides whether currentPage was
						// incremented: on page 2 a failed request for page 3 returns to 2, so the
						// next pull asks for page 3 again.
						currentPage--;
						ToastUtil.showToast(voucher_context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(voucher_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
					}
					// Called on failure as well as success, so the footer is always released with
					// the current counters.
					voucher_order_list.onRefreshComplete(currentPage, totalPage);
				} else {
					// Appends to the list the adapter is showing; the previous pages stay in
					// place.
					orderList.addAll(result);
					orderAdapter.notifyDataSetChanged();
					voucher_order_list.onRefreshComplete(currentPage, totalPage);
					super.onPostExecute(result);
				}
			}

		}.execute();
	}

	// --------------------------Listener开始---------------------------------
	/**
	 * 
	 * 回退
	 */
	private OnClickListener title_left_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 
	 * 数据加载失败后重新获取数据listener
	 */
	private OnClickListener refresh_data_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			querySeiviceData(true);
		}
	};

	/**
	 * 
	 * 订单适配器
	 * 
	 */
	private class VoudcherOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 when the list is null or empty; otherwise the row count is the list size.
			return (orderList != null && orderList.size() > 0 ? orderList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (orderList != null && orderList.size() > 0 ? orderList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return (orderList != null && orderList.size() > 0 ? position : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new row is inflated and its holder stored as the tag, a
			// reused row gets its holder back from the tag.
			VoudcherOrderBuffer bufferData = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(voucher_context).inflate(R.layout.adapter_voucher_order_item, null);
				bufferData = new VoudcherOrderBuffer(convertView);
				convertView.setTag(bufferData);
			} else {
				bufferData = (VoudcherOrderBuffer) convertView.getTag();
			}

			// 待付款
			if (("wait_pay").equals(orderList.get(position).getOrderState())) {
				bufferData.voucher_order_item_state_iv.setBackgroundResource(R.drawable.order_state_unpay);
				bufferData.voucher_order_item_state_tv.setText("等待付款");
				bufferData.voucher_order_item_goto.setVisibility(View.GONE);
				bufferData.voucher_order_item_goto.setText("去支付");
				// 已支付
			} else if (("already_pay").equals(orderList.get(position).getOrderState())) {
				bufferData.voucher_order_item_state_iv.setBackgroundResource(R.drawable.order_state_success);
				bufferData.voucher_order_item_state_tv.setText("已支付");
				bufferData.voucher_order_item_goto.setVisibility(View.GONE);
				bufferData.voucher_order_item_goto.setText("再次购买");
				// 已消费
			} else if (("already_consume").equals(orderList.get(position).getOrderState())) {
				bufferData.voucher_order_item_state_iv.setBackgroundResource(R.drawable.order_state_success);
				bufferData.voucher_order_item_state_tv.setText("已消费");
				bufferData.voucher_order_item_goto.setVisibility(View.GONE);
				bufferData.voucher_order_item_goto.setText("再次购买");
				// 已取消
			} else if (("closed").equals(orderList.get(position).getOrderState())) {
				bufferData.voucher_order_item_state_iv.setBackgroundResource(R.drawable.voucher_order_info_cancle);
				bufferData.voucher_order_item_state_tv.setText("已取消");
				bufferData.voucher_order_item_goto.setVisibility(View.GONE);
				bufferData.voucher_order_item_goto.setText("再次购买");
			}

			// Order code and business name are written unchanged from the order.
			bufferData.voucher_order_item_number.setText(orderList.get(position).getOrderCode());
			bufferData.voucher_oreder_item_shopname.setText(orderList.get(position).getBusinessName());

			// 代金券面值
			String orderPrice = orderList.get(position).getVoucherWorth();
			// The face value is formatted to two decimals and split at the last '.', for example
			// "50" becomes "50.00", shown as "50" and ".00"; the smaller part keeps its dot.
			if (!StringUtil.isNull(orderPrice)) {
				orderPrice = format.format(Double.valueOf(orderPrice));
				// DecimalFormat uses the default locale's decimal symbol, so this test handles
				// formatted text without a '.', showing the whole text plus "00".
				if (orderPrice.contains(".")) {
					bufferData.voucher_order_list_price_da.setText(orderPrice.substring(0, orderPrice.lastIndexOf(".")));
					bufferData.voucher_order_list_price_xiao.setText(orderPrice.substring(orderPrice.lastIndexOf("."), orderPrice.length()));
				} else {
					bufferData.voucher_order_list_price_da.setText(orderPrice);
					bufferData.voucher_order_list_price_xiao.setText("00");
				}
			} else {
				// A null face value shows "00" in both parts.
				bufferData.voucher_order_list_price_da.setText("00");
				bufferData.voucher_order_list_price_xiao.setText("00");
			}

			// 代金券数据
			bufferData.voucher_order_item_title.setText(orderList.get(position).getVoucherName());

			// 赠送
			if (!StringUtil.isNull(orderList.get(position).getHandselVoucherWorth())) {
				// The gift worths are comma separated; "5,10,20" builds "赠:5元、10元、20元代金券", and a
				// single "5" builds "赠:5元代金券".
				String[] gifts = orderList.get(position).getHandselVoucherWorth().split(",");
				StringBuilder builder = new StringBuilder();
				if (gifts != null && gifts.length > 0) {
					bufferData.voucher_order_item_handsel.setVisibility(View.VISIBLE);
					for (int i = 0; i < gifts.length; i++) {
						if (i == 0) {
							if (gifts.length == 1) {
								builder.append("赠:" + gifts[i] + "元代金券");
							} else {
								builder.append("赠:" + gifts[i] + "元、");
							}
						} else {
							if (i == gifts.length - 1) {
								builder.append(gifts[i] + "元代金券");
							} else {
								builder.append(gifts[i] + "元、");
							}
						}

					}
					bufferData.voucher_order_item_handsel.setText(builder.toString());
				} else {
					bufferData.voucher_order_item_handsel.setVisibility(View.GONE);
				}
			} else {
				bufferData.voucher_order_item_handsel.setVisibility(View.GONE);
			}

			// Shows the count as "X n张", for example "X 3张" for three vouchers.
			bufferData.voucher_order_item_num.setText("X " + orderList.get(position).getVoucherNum() + "张");
			DecimalFormat df = new DecimalFormat("0.00");
			// The order price is parsed and formatted to two decimals with a yuan sign, for
			// example "88.5" becomes "￥88.50".
			bufferData.voucher_order_item_price.setText("￥" + df.format(Double.parseDouble(orderList.get(position).getOrderPrice())));

			// The row position is stored as the tag on both clickable parts; the click listeners
			// read it back to find the order in orderList.
			bufferData.voucher_order_item_ll.setTag(position);
			bufferData.voucher_order_item_ll.setOnClickListener(voucher_order_item_listener);
			bufferData.voucher_order_into_shop.setTag(position);
			bufferData.voucher_order_into_shop.setOnClickListener(voucher_order_into_shop_listener);

			return convertView;
		}

		class VoudcherOrderBuffer {
			// 点击跳转
			private LinearLayout voucher_order_item_ll;
			// 订单状态图标
			private ImageView voucher_order_item_state_iv;
			// 订单状态文字
			private TextView voucher_order_item_state_tv;
			// 订单号
			private TextView voucher_order_item_number;
			// 商家名称
			private TextView voucher_oreder_item_shopname;
			// 一键进店
			private RelativeLayout voucher_order_into_shop;
			// 面值整数部分
			private TextView voucher_order_list_price_da;
			// 面值小数部分
			private TextView voucher_order_list_price_xiao;
			// 代金券标题
			private TextView voucher_order_item_title;
			// 代金券赠送
			private TextView voucher_order_item_handsel;
			// 代金券购买数量
			private TextView voucher_order_item_num;
			// 代金券购买价格
			private TextView voucher_order_item_price;
			// 去支付
			private Button voucher_order_item_goto;

			public VoudcherOrderBuffer(View view) {
				// 点击跳转
				voucher_order_item_ll = (LinearLayout) view.findViewById(R.id.voucher_order_item_ll);
				// 订单状态图标
				voucher_order_item_state_iv = (ImageView) view.findViewById(R.id.voucher_order_item_state_iv);
				// 订单状态文字
				voucher_order_item_state_tv = (TextView) view.findViewById(R.id.voucher_order_item_state_tv);
				// 订单号
				voucher_order_item_number = (TextView) view.findViewById(R.id.voucher_order_item_number);
				// 商家名称
				voucher_oreder_item_shopname = (TextView) view.findViewById(R.id.voucher_oreder_item_shopname);
				// 一键进店
				voucher_order_into_shop = (RelativeLayout) view.findViewById(R.id.voucher_order_into_shop);
				// 面值整数部分
				voucher_order_list_price_da = (TextView) view.findViewById(R.id.voucher_order_list_price_da);
				// 面值小数部分
				voucher_order_list_price_xiao = (TextView) view.findViewById(R.id.voucher_order_list_price_xiao);
				// 代金券标题
				voucher_order_item_title = (TextView) view.findViewById(R.id.voucher_order_item_title);
				// 代金券赠送
				voucher_order_item_handsel = (TextView) view.findViewById(R.id.voucher_order_item_handsel);
				// 代金券购买数量
				voucher_order_item_num = (TextView) view.findViewById(R.id.voucher_order_item_num);
				// 代金券购买价格
				voucher_order_item_price = (TextView) view.findViewById(R.id.voucher_order_item_price);
				// 去支付
				voucher_order_item_goto = (Button) view.findViewById(R.id.voucher_order_item_goto);
			}
		}
	}
	/**
	 * Shared two-decimal formatter for face values; it is initialised when the activity is
	 * constructed, before any row is drawn.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * 
	 * 订单去付款和查看
	 */
	private OnClickListener voucher_order_item_goto_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent();
			if (("wait_pay").equals(orderList.get(position).getOrderState())) {
				VoucherItem voucherItem = new VoucherItem();
				voucherItem.setVsVoucherName(orderList.get(position).getVoucherName());
				voucherItem.setVsVoucherDenomination(orderList.get(position).getVoucherWorth());
				voucherItem.setVsVoucherStartTime(orderList.get(position).getVoucherStartTime());
				voucherItem.setVsVoucherEndTime(orderList.get(position).getVoucherEndTime());
				intent.setClass(voucher_context, SocietyVoucherApliyPayActivity.class);
				intent.putExtra("voucherItem", voucherItem);
				intent.putExtra("giveList", (Serializable) orderList.get(position).getVouchersList());
				intent.putExtra("totalPrice", orderList.get(position).getOrderPrice());
				intent.putExtra("voucherNume", orderList.get(position).getVoucherNum());
				// 订单信息
				intent.putExtra("voucherOrder", (Serializable) orderList.get(position));
			} else if (!StringUtil.isNull(orderList.get(position).getOrderState())) {
				// 进入代金券列表
				intent.setClass(voucher_context, SocietyVoucherListActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};

	/**
	 * 
	 * 订单点击跳转
	 */
	private OnClickListener voucher_order_item_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the order detail with the order id, started with request code 1001;
			// onActivityResult reloads the list when the detail reports a change.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(voucher_context, MemberOrderVoucherInfoAtivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", orderList.get(position).getOrderId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	/**
	 * 
	 * 一件进入到商家详情
	 */
	private OnClickListener voucher_order_into_shop_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a SocietyJoin from the order's business id and type fields, with grade
			// "extreme", and passes it to ActivityUtil to open the business screen.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			SocietyJoin societyJoin = new SocietyJoin();
			societyJoin.setGrade("extreme");
			societyJoin.setId(orderList.get(position).getBusinessId());
			societyJoin.setZanTypeId(orderList.get(position).getBusinessZanTypeId());
			societyJoin.setZanType(orderList.get(position).getBusinessZanType());
			ActivityUtil.showBusinessActivity(voucher_context, societyJoin);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};
	/**
	 * Worker for the first-page query; the result string it puts in the bundle selects the branch
	 * in VoucherOiderHandle.
	 */
	private class VoucherOiderThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();

			if (voucherService == null) {
				voucherService = new SocietyVoucherServiceIml(voucher_context);
			}
			// Runs off the main thread, so the service is created lazily here and the page is
			// passed to the handler, which stores the page fields on the main thread. The field reset in
			// querySeiviceData must happen first so this always asks for page 1.
			pageBean = voucherService.queryVoucherOrderList(currentPage, orderState);
			// success needs a page with at least one order; a null list gives "error", a null page
			// gives "timeout", and an empty list sets no result.
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				data.putString("result", "success");
				msg.obj = pageBean;
			} else if (pageBean != null && pageBean.getList() == null) {
				data.putString("result", "error");
			} else if (pageBean == null) {
				data.putString("result", "timeout");
			}
			msg.setData(data);
			VoucherOiderHandle.sendMessage(msg);

		}
	}

	/**
	 * 
	 * 取消HeadView
	 */
	private Handler CancelHeadViewHandle = new Handler() {
		// Ends the pull-to-refresh header with the stored page counters when the delayed message
		// arrives.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				voucher_order_list.onRefreshComplete(currentPage, totalPage);
			}
		}
	};

	/**
	 * 
	 * 取消HeadView刷新
	 * 
	 */
	private class CancelHeadViewThread implements Runnable {
		/**
		 * Waits 500 ms before asking the main thread to end the refresh, so the header stays
		 * visible briefly even when the data returns at once.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 1;
			CancelHeadViewHandle.sendMessage(msg);
		}
	}

	// --------------------------Listener结束---------------------------------

	@Override
	public void onBackPressed() {
		// The same zoom animation is used for leaving as for entering the other screens.
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code rather than the request code; the detail screen must return 1001
		// with "isChange" set to "yes" for the list to reload.
		if (resultCode == 1001) {
			if (data != null && data.getExtras() != null) {
				String callBackResult = data.getExtras().getString("isChange");
				if (("yes").equals(callBackResult)) {
					// Shows the pull header and reloads page 1 without the full-screen loader; the
					// header is ended later by CancelHeadViewThread.
					voucher_order_list.setRefreshing(true);
					querySeiviceData(false);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image cache entries for this screen are keyed by class name plus "-" plus the image URL;
		// each one listed for this class is evicted from memory.
		List<String> urlCaches = CommonConstant.cacheImgUrlList.get(MemberOrderVoucherListActivity.class.getName());
		if (urlCaches != null && urlCaches.size() > 0) {
			for (int i = 0; i < urlCaches.size(); i++) {
				String uri = MemberOrderVoucherListActivity.class.getName() + "-" + urlCaches.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(uri);
			}
		}
		// Requests garbage collection after evicting the images and before the superclass finishes
		// destruction.
		System.gc();
		super.onDestroy();
	}
}
