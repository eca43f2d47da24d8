/*
 * Shows the member's vouchers as a paged list. A worker thread fetches page 1 through
 * SocietyVoucherService and posts a "success", "error" or "timeout" result to a main-thread
 * Handler, which either fills the shared voucherList and adapter or switches LoadStateView to an
 * empty or error state. Reaching the list footer runs loadMore, an AsyncTask that requests the
 * next page and appends it to the same list. Tapping a row opens the detail screen with that
 * Voucher, and the title's right button opens the help screen. currentPage, totalPage, pageBean
 * and the lazily created service are shared by the first-page thread and the load-more task.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Voucher;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 个人中心   我的代金券界面
 */
public class MemberVoucherListActivity extends BaseActivity {

	private Context context;
	private LinearLayout left_ll;
	private TextView title_tv;
	private SocietyVoucherService service;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private VoucherAdapter adapter;
	private PageBean pageBean;
	private LoadStateView loadStateView;
	/**
	 * 1-based index of the last page requested; reset to 1 by each full reload, advanced before
	 * each load-more request and stepped back when that request yields nothing.
	 */
	private int currentPage = 1;
	/**
	 * Set only from a successful first-page response, so it stays 0 until then and the "no more
	 * data" toast cannot fire before a first load.
	 */
	private int totalPage = 0;
	/**
	 * Backing list held by VoucherAdapter; after the first load it is changed in place (cleared
	 * and refilled, or appended to) rather than replaced.
	 */
	private List<Voucher> voucherList;
	/**
	 * Carries the first page from the worker thread to the Handler, which moves it into
	 * voucherList on the main thread.
	 */
	private List<Voucher> tempList;
	private Button title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_voucher);
		// Registered with ExitUtil here and removed in onDestroy, so the two calls stay paired.
		ExitUtil.getInstance().addActivity(this);

		context = this;
		registerView();
		bindListener();
		// initPage starts the network request, so it runs after registerView and bindListener have
		// set up the views and listeners that the result touches.
		initPage();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void registerView() {
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.member_voucher_list);
		// The pull-to-refresh wrapper holds the actual ListView; the adapter and the item click
		// listener are set on this inner view.
		listView = pullToRefreshListView.getRefreshableView();
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		title_right = (Button) findViewById(R.id.title_right);
		title_right.setText("帮助");
	}

	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);
		setListViewDownAndUpEffect();
		listView.setOnItemClickListener(listViewOnItemClickListener);
		title_right.setOnClickListener(useHelpClickListener);
	}
	
	// 界面初始化
	private void initPage() {
		title_tv.setText("我的代金券");
		// 开启线程 查询我的代金券列表
		startThread();
	}
	
	/** 设置ListView的上下拉效果 **/
	private void setListViewDownAndUpEffect() {
		// Pull gestures are turned off; further pages come only through the footer's loading-more
		// callback set below.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 上拉加载更多
		pullToRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					@Override
					public void loadingMore() {
						loadMore();
					}
				});
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Shows the toast only when there is more than one page and the last has
						// been loaded; e.g. totalPage 3 and currentPage 3 shows it, while a
						// single-page list (totalPage 1) never does.
						if (totalPage > 1 && currentPage >= totalPage) {
							Toast.makeText(MemberVoucherListActivity.this
									.getApplicationContext(), "已无更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	// 开启线程加载代金券数据
		private void startThread() {
			// With no network the list is emptied, and the no-network state offers a retry that
			// calls this method again.
			if (ActivityUtil.checkNetWork(context)) {
				loadStateView.startLoad();
				new Thread(queryVoucherRunable).start();
			} else {
				listView.setAdapter(null);
				showNoInternet();
			}
		}

		// 没有网络
		private void showNoInternet() {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}

		// 网络请求异常
		private void showNoIntent() {
			// Used for the "timeout" result and any unrecognised result; its retry restarts the
			// first-page query.
			loadStateView.showError();
			loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
		}

		// 数据为空
		private void showNoresult() {
			loadStateView.showNoResultTwo();
			loadStateView.setNoResultTwoText("抱歉，当前并没有代金券的信息");
		}
		// 初始化ListView
		private void initListView() {
			// The adapter is built once around voucherList; later calls only notify, relying on
			// that list having been changed in place.
			if (adapter == null) {
				adapter = new VoucherAdapter(voucherList);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		// ListView的加载更多
		private void loadMore() {
			new AsyncTask<Void, Void, List<Voucher>>() {
				@Override
				protected List<Voucher> doInBackground(Void... params) {
					// The page number moves forward before the request and is undone in
					// onPostExecute when nothing comes back, so the same page is asked for again
					// on the next attempt.
					currentPage++;
					if (service == null) {
						service = new SocietyVoucherServiceIml(
								context);
					}
					pageBean = service.queryMemberVoucherList(context,currentPage);
					if (pageBean == null || pageBean.getList() == null
							|| pageBean.getList().size() <= 0) {
						return null;
					} else {
						return pageBean.getList();
					}
				}

				@Override
				protected void onPostExecute(List<Voucher> result) {
					// Null stands for both a missing response and an empty page.
					if (result == null) {
						currentPage--;
						ToastUtil.showToast(context, getResources()
								.getString(R.string.load_more_failure),
								Toast.LENGTH_LONG);
					} else {
						// Appends to the same list object the adapter holds, then refreshes the
						// rows.
						voucherList.addAll(result);
						adapter.notifyDataSetChanged();
					}
					// Runs on both outcomes so the footer's loading state ends either way.
					pullToRefreshListView.onRefreshComplete(currentPage, totalPage);
				}
			}.execute();
		}
		
		// 查询代金券的线程
		private Runnable queryVoucherRunable = new Runnable() {
			@Override
			public void run() {
				if (service == null) {
					service = new SocietyVoucherServiceIml(context);
				}
				// Every full reload starts again from page 1, so how far load-more had gone is
				// discarded.
				currentPage = 1;
				pageBean = service.queryMemberVoucherList(context,currentPage);
				// The outcome travels as a string in the Message bundle because this code runs off
				// the main thread, and views are changed only in the Handler.
				Message message = new Message();
				Bundle bundle = new Bundle();
				// A non-empty page is "success", a response with a null list is "error" (shown as
				// no vouchers), and no response is "timeout". A response with an empty but
				// non-null list matches no branch, so the bundle carries no result and the Handler
				// takes its last branch.
				if (pageBean != null && pageBean.getList() != null
						&& pageBean.getList().size() > 0) {
					totalPage = pageBean.getTotalPage();
					tempList = pageBean.getList();
					bundle.putString("result", "success");
				} else if (pageBean != null && pageBean.getList() == null) {
					bundle.putString("result", "error");
				} else if (pageBean == null) {
					bundle.putString("result", "timeout");
				}
				message.setData(bundle);
				queryVoucherHandler.sendMessage(message);
			}
		};

		// 查询代金券的Handler
		private Handler queryVoucherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both loading indicators are stopped before branching, so they end whatever the
				// result.
				pullToRefreshListView.onRefreshComplete(currentPage, totalPage);
				loadStateView.stopLoad();
				
				String reuslt = msg.getData().getString("result");
				if ("success".equals(reuslt)) {
					// The first success adopts the fetched list itself; later ones clear and
					// refill that list so the adapter's reference still points at the current
					// data.
					if (voucherList == null) {
						voucherList = tempList;
					} else {
						voucherList.clear();
						voucherList.addAll(tempList);
					}
					initListView();
				} else if ("error".equals(reuslt)) {
					listView.setAdapter(null);
					showNoresult();
				} else {
					listView.setAdapter(null);
					showNoIntent();
				}
			}
		};
		
		// 返回按钮
		private View.OnClickListener backOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};

		// 点击重新加载
		private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThread();
			}
		};
		
		// ListView的点击的监听
		private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is read through the parent's adapter, so the position is resolved by
				// whichever adapter the list view actually uses.
				Adapter adapter = parent.getAdapter();
				Voucher voucher = (Voucher) adapter.getItem(position);
				Intent intent = new Intent(context,MemberVoucherDetailActivity.class);
				// Passing a Voucher as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("voucher", voucher);
				startActivity(intent);
			}
		};
		
		// 说明Button的点击事件
		private View.OnClickListener useHelpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MemberVoucherUseHelpActivity.class);
				startActivity(intent);
			}
		};

		// 界面ListView需要的Adapter
		class VoucherAdapter extends BaseAdapter {

			private List list;

			public VoucherAdapter(List list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				// A null or empty list reports zero rows, so getView is not asked for any
				// position.
				return list != null && list.size() > 0 ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list != null && list.size() > 0 ? list.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return list != null && list.size() > 0 ? position : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Each row view is inflated once, and its child views are cached in a ViewHolder
				// stored as its tag; recycled rows reuse that holder.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.adapter_member_voucher, null);
					viewHolder.name = (TextView) convertView
							.findViewById(R.id.adapter_member_voucher_shop_name);
					viewHolder.value = (TextView) convertView
							.findViewById(R.id.adapter_member_voucher_value);
					viewHolder.phoneNumber = (TextView) convertView
							.findViewById(R.id.adapter_member_phone_number);
					viewHolder.passWord = (TextView) convertView
							.findViewById(R.id.adapter_member_consume_password_value);
					viewHolder.state = (TextView) convertView
							.findViewById(R.id.adapter_member_vouter_state);
					viewHolder.endTime = (TextView) convertView
							.findViewById(R.id.adapter_member_vouter_limit_time);
					viewHolder.bottomLl = (LinearLayout) convertView
							.findViewById(R.id.adapter_member_vouter_bottom_ll);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Voucher voucher = (Voucher) list.get(position);
				// 商家名称
				viewHolder.name.setText(voucher.getName());

				// 对结束时间进行判断
				String endTimeStr = voucher.getEndTime();
				// endTime is parsed as yyyy-MM-dd HH:mm:ss.
				SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = simpleDateFormat0.parse(endTimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日 - HH时mm分ss秒");
				// The output pattern puts " - " between date and time, so splitting on "-" keeps
				// only the yyyy年MM月dd日 part, with a trailing space.
				String endTime = "有效期至" + simpleDateFormat.format(date).split("-")[0];
				viewHolder.endTime.setText(endTime);

				// 已使用、已关闭  已过期   要判断状态
				String voucherState = voucher.getState();
				// already_pay and wait_pay get the "able" colours, while already_consume and every
				// other state, null included, get the "unable" ones. Each branch sets the text,
				// both colours and the background, so a recycled row keeps nothing from its
				// previous voucher.
				if ("already_pay".equals(voucherState)) {
					viewHolder.state.setText("未使用");
					viewHolder.state.setTextColor(getResources().getColor(
							R.color.member_voucher_state_able));
					// 有效期
					viewHolder.endTime.setTextColor(getResources().getColor(
							R.color.member_voucher_end_time_able));
					viewHolder.bottomLl.setBackgroundColor(getResources().getColor(
							R.color.member_voucher_able_bottom_ll));
				} else if("wait_pay".equals(voucherState)){
					viewHolder.state.setText("未支付");
					viewHolder.state.setTextColor(getResources().getColor(
							R.color.member_voucher_state_able));
					// 有效期
					viewHolder.endTime.setTextColor(getResources().getColor(
							R.color.member_voucher_end_time_able));
					viewHolder.bottomLl.setBackgroundColor(getResources().getColor(
							R.color.member_voucher_able_bottom_ll));
				}else if ("already_consume".equals(voucherState)) {// 已消费
					viewHolder.state.setText("已消费");
					viewHolder.state.setTextColor(getResources().getColor(
							R.color.member_voucher_state_unable));
					// 有效期
					viewHolder.endTime.setTextColor(getResources().getColor(
							R.color.member_voucher_end_time_unable));
					viewHolder.bottomLl.setBackgroundColor(getResources().getColor(
							R.color.member_voucher_unable_bottom_ll));
				} else {
					viewHolder.state.setText("已关闭");
					viewHolder.state.setTextColor(getResources().getColor(
							R.color.member_voucher_state_unable));
					// 有效期
					viewHolder.endTime.setTextColor(getResources().getColor(
							R.color.member_voucher_end_time_unable));
					viewHolder.bottomLl.setBackgroundColor(getResources().getColor(
							R.color.member_voucher_unable_bottom_ll));
				}
			
				// Keeps the first three and last four characters and puts **** between them; e.g.
				// an 11-digit number shows digits 1–3, then ****, then digits 8–11.
				if (!StringUtil.isNull(voucher.getPhoneNumber())) {
					// 对手机号进行处理 
					String phoneNumberStr = voucher.getPhoneNumber();
					viewHolder.phoneNumber.setText(phoneNumberStr
							.substring(0, 3)+"****"+ 
							phoneNumberStr.substring(phoneNumberStr.length()-4,
									phoneNumberStr.length()));
				}
				viewHolder.passWord.setText(voucher.getPassWord());

				// 面额  
				String denomination = voucher.getDenomination();
				// Splits the amount on the decimal point: "50" gives ["50"] and is shown as
				// ￥50.00, while "50.5" gives ["50","5"] and is shown as ￥50.5.
				String[] strs = denomination.split("\\.");
				String[] valersStrings = new String[3];
				if (strs.length == 1) {
					valersStrings[0] = "￥";
					valersStrings[1] = strs[0];
					valersStrings[2] = ".00";
				} else {
					valersStrings[0] = "￥";
					valersStrings[1] = strs[0];
					valersStrings[2] = "." + strs[1];
				}
				SpannableString ss = new SpannableString(valersStrings[0]
						+ valersStrings[1] + valersStrings[2]);
				// The currency sign and the decimals are drawn at 12dp and the integer part at
				// 18dp; for ￥50.00 the three spans cover [0,1), [1,3) and [3,6).
				AbsoluteSizeSpan dipSize = new AbsoluteSizeSpan(
						ActivityUtil.dip2px(context, 12));
				AbsoluteSizeSpan dipSize2 = new AbsoluteSizeSpan(
						ActivityUtil.dip2px(context, 18));
				AbsoluteSizeSpan dipSize3 = new AbsoluteSizeSpan(
						ActivityUtil.dip2px(context, 12));
				//对第一个符号字号进行处理
				ss.setSpan(dipSize, 0, valersStrings[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				//对第二个整数部分字号进行处理
				ss.setSpan(dipSize2, valersStrings[0].length(), valersStrings[0]
						.length() +  valersStrings[1].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				//对第三个小数部分字号进行处理
				ss.setSpan(dipSize3, valersStrings[0].length() +  valersStrings[1].length(),
						valersStrings[0].length() +  valersStrings[1].length() + valersStrings[2].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// The background drawable depends on two things, whether the voucher is a gift
				// (isHandsel) and whether its state is already_pay or wait_pay, which gives four
				// drawables.
				viewHolder.value.setText(ss);
				// 非赠送显示购买背景，赠送显示赠送背景
				if(!voucher.isHandsel()){
					if ("already_pay".equals(voucherState) || "wait_pay".equals(voucherState)) {//显示购买
						viewHolder.value
						.setBackgroundResource(R.drawable.member_voucher_buy_able);
					}else{
						viewHolder.value
						.setBackgroundResource(R.drawable.member_voucher_buy_unable);
					}
				}else {
					if ("already_pay".equals(voucherState) || "wait_pay".equals(voucherState)) {//显示赠送
						viewHolder.value
						.setBackgroundResource(R.drawable.member_voucher_give_able);
					}else{
						viewHolder.value
						.setBackgroundResource(R.drawable.member_voucher_give_unable);
					}
				}
				return convertView;
			}

			/**
			 * Holds the child views of one row, so findViewById runs only when a row is first
			 * inflated.
			 */
			class ViewHolder {
				TextView name;
				TextView value;
				TextView phoneNumber;
				TextView passWord;
				TextView state;
				TextView endTime;
				LinearLayout bottomLl;
			}
		}
}
