/*
 * Builds and submits a takeaway food order for one restaurant. onCreate reads the restaurant from
 * the intent's "foodOrder" extra, loads that shop's cart items into a list, and sums their price
 * and count. It then starts two background runnables, one fetching the member's addresses and one
 * fetching the shop's gift offers. Each runnable posts a "result" string to a Handler field, and
 * that Handler updates the page on the main thread. The member edits quantities, deletes dishes,
 * and picks a payment way, a gift and an address; the order button checks the minimum price,
 * address, payment way and shop hours before addFoodOrder submits on another thread. The submit
 * handler clears the shop's cart and opens the online-payment or success page, or offers to drop a
 * gift that has run out.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.BusinessOrderPresent;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/** 
 * 外卖下单页
 **/
public class SocietyDishesSingleActivity extends BaseActivity {
	/**
	 * The activity itself, set in onCreate. The dialogs, toasts, services and adapters all use it
	 * as their Context.
	 */
	private Context single_context;
	private TextView title;
	private LinearLayout title_left_ll;
	private ScrollView takeaway_sinle_sv;
	private LinearLayout takeaway_single_member_info;
	private ImageView takeaway_single_noaddress_iv;
	private LinearLayout takeaway_single_address_ll;
	private TextView takeaway_single_name;
	private TextView takeaway_single_phone;
	private TextView takeaway_single_address;
	private MeasuredListView takeaway_single_order_lv;
	private LinearLayout takeaway_distribution_way_huodao_ll;
	private LinearLayout takeaway_distribution_way_zaixian_ll;
	private ImageView takeaway_distribution_way_huodao_iv;
	private ImageView takeaway_distribution_way_zaixian_iv;
	private EditText takeaway_single_liuyan_content;
	private TextView takeaway_single_liuyan_length;
	private TextView takeaway_sinle_total_price;
	private TextView takeaway_sinle_num_tv;
	private LoadStateView loadStateView;
	private LinearLayout takeaway_single_order_present_li;
	private MeasuredListView takeaway_single_order_present_listview;

	/**
	 * The order that gets submitted. The payment-way listeners set its sellType, stuffPageShow
	 * sets its shop, name, phone and address, and addFoodOrder sets its message.
	 * AddDishesOrderThread sets its orderCode and state after a successful submit.
	 */
	private FoodOrder foodOrder = new FoodOrder();// 提交的订单
	/**
	 * The order passed in through the intent. Only its CanYinShop is read here, and that shop's id
	 * keys the cart query, the gift query and the cart deletion after submit.
	 */
	private FoodOrder order;// 取餐厅的名称和Id
	/**
	 * The cart items for the shop. The same list object is handed to TakeawayOrderAdapter, so
	 * removing entries here changes what the list view shows. addFoodOrder appends the chosen gift
	 * to it before submitting.
	 */
	private List<FoodOrderItem> foodWareList = null;// 点菜的商品
	private MemberAddress address;// 地址
	private List<MemberAddress> addresseList = null;// 地址集合
	/**
	 * Controls whether addFoodOrder appends foodOrderPresentItem to foodWareList. It is cleared
	 * after one append so that a resubmit does not add the gift twice. The cancel button of the
	 * out-of-stock dialog sets it back to true after removing the gift entries.
	 */
	private boolean isAddPresent = true;// 是否添加赠品

	/**
	 * Running total of price times count over foodWareList. The add, reduce and delete listeners
	 * adjust it by one unit price or one whole line instead of re-summing the list.
	 */
	private Double totalPrice = 0.0;// 订单总价
	private int totalNum = 0;// 点菜的总数
	private ShopCarService carService;// 购物车
	private MemberAddressQueryService addressQueryService;// 地址查询的业务层
	private SocietyBussinessQueryService societyBussinessQueryService;// 赠品查询的业务层
	private MemberOrderService memberOrderService;// 订单的业务层
	/**
	 * Taken from the first cart item only. "yes" enables the online-payment option in
	 * initializePage.
	 */
	private String isOpenAlipay = null;// 餐厅是否开启支付宝在线支付
	private Dialog deleteOrderDialog = null;// 删除某道菜的弹出框
	private Button cancleDelete;// 取消删除
	private Button determineDelete;// 确定删除

	/**
	 * Written by GetFoodOrderPresentRunnable on a background thread. It is read on the main thread
	 * after the handler receives that runnable's message, by OrderPresentAdapter and
	 * chooseOrderPresentListener.
	 */
	private List<BusinessOrderPresent> businessOrderPresentList;// 赠品集合
	/**
	 * The gift the member tapped, built as a one-unit FoodOrderItem with buy type "give". It stays
	 * outside foodWareList until addFoodOrder runs.
	 */
	private FoodOrderItem foodOrderPresentItem;// 赠品

	/**
	 * 添加外卖订单的回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler AddDishesOrderHandle = new Handler() {

		// Receives the outcome of AddDishesOrderThread through the "result" key. A result that is
		// null or not recognized only dismisses the progress dialog.
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog that addFoodOrder showed before starting the submit
			// thread, whatever the outcome.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if ("success".equals(result)) {
				ToastUtil.showToast(single_context, "提交订单成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent();
				Bundle bundles = new Bundle();
				// The total is formatted to two decimals and parsed back, which strips
				// floating-point noise. For example, 0.1 + 0.2 becomes "0.30" and then 0.3.
				foodOrder.setTotal(Double.valueOf(getNowToatlPrice(totalPrice)));
				foodOrder.setFoodOrderItem(foodWareList);
				bundles.putSerializable("address", address);
				bundles.putSerializable("foodOrder", foodOrder);
				intent.putExtras(bundles);
				// The payment way chosen by the member picks the next screen. "alipay" goes to
				// online payment, and any other sellType goes to the success page.
				if ("alipay".equals(foodOrder.getSellType())) {
					intent.setClass(single_context,
							SocietyDishesPaymentOnlineActivity.class);
				} else {
					intent.setClass(single_context,
							SocietyDishesSuccessActivity.class);
				}
				// The cart for this shop is cleared only after the server accepts the order, so a
				// failed submit keeps the member's dishes.
				carService.deleteShopCarByShopId("canyin", order.getCanYinShop()
						.getId());
				startActivity(intent);
				// Finishing removes this page from the back stack, so the submitted order cannot
				// be sent again by returning here.
				finish();
			} else if ("iscontainchinese".equals(result)) {
				ToastUtil.showToast(single_context, "无法识别的配送时间！",
						Toast.LENGTH_SHORT);
			} else if ("time_out".equals(result)) {
				ToastUtil.showToast(single_context, "请求网络超时，请您重新提交！",
						Toast.LENGTH_SHORT);
			} else if ("error".equals(result)) {
				ToastUtil.showToast(single_context, "请求网络错误，请您重新提交！",
						Toast.LENGTH_SHORT);
			} else if ("presentNumNoHave".equals(result)) {
				// 赠品数量不足时才用到
				if (presentNoNumDialog == null) {
					setPresentNoNum();
				}
				presentNoNumDialog.show();
			}
		}
	};

	/**
	 * 请求地址回调
	 */
	private Handler QueryAddressHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// "success" is set by QueryAddressThread only when addresseList is non-empty, so
			// get(0) below has an element to return.
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if ("success".equals(result)) {
				// The first address whose isDefault is "yes" wins. If no address is marked, the
				// first in the list is used.
				for (int i = 0; i < addresseList.size(); i++) {
					if ("yes".equals(addresseList.get(i).getIsDefault())) {
						address = addresseList.get(i);
						break;
					}
				}
				if (address == null) {
					address = addresseList.get(0);
				}
				if (address != null) {
					stuffPageShow();
					takeaway_single_noaddress_iv.setVisibility(View.INVISIBLE);
					takeaway_single_address_ll.setVisibility(View.VISIBLE);
				} else {
					takeaway_single_noaddress_iv.setVisibility(View.VISIBLE);
					takeaway_single_address_ll.setVisibility(View.INVISIBLE);
				}
			} else {
				takeaway_single_noaddress_iv.setVisibility(View.VISIBLE);
				takeaway_single_address_ll.setVisibility(View.INVISIBLE);
			}
			// Only the address reply stops the loading indicator that initializePage started; the
			// gift reply does not touch it.
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
		}
	};

	/**
	 * 请求赠品的回调
	 */
	private Handler sendOrderPresentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bundle is empty when GetFoodOrderPresentRunnable matched none of its cases, so
			// result is null and nothing happens.
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if ("success".equals(result)) {
				initOrderPresentView();
			} else if ("noResult".equals(result)) {
				// 没有赠品的时候
			} else if ("time_out".equals(result)) {
				// Each time_out reply starts another query thread for the same shop, so querying
				// repeats until some other reply arrives.
				Thread getOrderPresentThread = new Thread(
						new GetFoodOrderPresentRunnable(single_context, order
								.getCanYinShop().getId()));
				getOrderPresentThread.start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. requestWindowFeature must come before setContentView,
		// registerView needs the inflated layout, initializePage needs the found views, and
		// bindListener attaches the listeners last.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_takeaway_single);
		single_context = this;
		// Registers this page with ExitUtil. onDestroy removes it again.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
	}

	/* 注册视图 */
	private void registerView() {
		// Caches every view reference used by the rest of the class. Any view id missing from
		// activity_takeaway_single would surface later as a null view.
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title = (TextView) this.findViewById(R.id.title_tv);
		takeaway_sinle_sv = (ScrollView) this
				.findViewById(R.id.takeaway_sinle_sv);
		takeaway_single_member_info = (LinearLayout) this
				.findViewById(R.id.takeaway_single_member_info);
		takeaway_single_noaddress_iv = (ImageView) this
				.findViewById(R.id.takeaway_single_noaddress_iv);
		takeaway_single_address_ll = (LinearLayout) this
				.findViewById(R.id.takeaway_single_address_ll);
		takeaway_single_name = (TextView) this
				.findViewById(R.id.takeaway_single_name);
		takeaway_single_phone = (TextView) this
				.findViewById(R.id.takeaway_single_phone);
		takeaway_single_address = (TextView) this
				.findViewById(R.id.takeaway_single_address);
		takeaway_single_order_lv = (MeasuredListView) this
				.findViewById(R.id.takeaway_single_order_lv);
		takeaway_distribution_way_huodao_ll = (LinearLayout) this
				.findViewById(R.id.takeaway_distribution_way_huodao_ll);
		takeaway_distribution_way_zaixian_ll = (LinearLayout) this
				.findViewById(R.id.takeaway_distribution_way_zaixian_ll);
		takeaway_distribution_way_huodao_iv = (ImageView) this
				.findViewById(R.id.takeaway_distribution_way_huodao_iv);
		takeaway_distribution_way_zaixian_iv = (ImageView) this
				.findViewById(R.id.takeaway_distribution_way_zaixian_iv);
		takeaway_single_liuyan_content = (EditText) this
				.findViewById(R.id.takeaway_single_liuyan_content);
		// Removes focus from the message box so it does not take focus as the page opens.
		takeaway_single_liuyan_content.clearFocus();
		takeaway_single_liuyan_length = (TextView) this
				.findViewById(R.id.takeaway_single_liuyan_length);
		takeaway_sinle_total_price = (TextView) this
				.findViewById(R.id.takeaway_sinle_total_price);
		takeaway_sinle_num_tv = (TextView) this
				.findViewById(R.id.takeaway_sinle_num_tv);
		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
		takeaway_single_order_present_li = (LinearLayout) this
				.findViewById(R.id.takeaway_single_order_present_li);
		takeaway_single_order_present_listview = (MeasuredListView) this
				.findViewById(R.id.takeaway_single_order_present_listview);
	}

	/**
	 * 初始化页面
	 */
	private void initializePage() {
		// Sets the title, starts the loading state, reads the shop, loads its cart, computes
		// totals and starts both background queries.
		title.setText("外卖下单");
		title_left_ll.setVisibility(View.VISIBLE);
		if (loadStateView != null) {
			loadStateView.startLoad();
		}
		Bundle bundles = new Bundle();
		Intent it = this.getIntent();
		bundles = it.getExtras();
		if (bundles != null) {
			// Without this extra, order stays null and the shop-id lookups below cannot run.
			order = (FoodOrder) bundles.getSerializable("foodOrder");
		}
		if (carService == null) {
			carService = new ShopCarServiceImpl(single_context);
		}
		foodWareList = carService.queryCanyinOrderItem(order.getCanYinShop()
				.getId());
		if (foodWareList != null && foodWareList.size() > 0) {
			// If the first item's flag is not "yes", the online-payment row is greyed out and has
			// no listener, so sellType can only become "cash_on_delivery".
			isOpenAlipay = foodWareList.get(0).getItemIsOpenAlipay();
			if (!StringUtil.isNull(isOpenAlipay)
					&& "yes".equals(isOpenAlipay)) {
				takeaway_distribution_way_zaixian_ll
						.setOnClickListener(distribution_way_zaixian_listener);
			} else {
				takeaway_distribution_way_zaixian_ll
						.setBackgroundColor(getResources().getColor(
								R.color.comment_bg));
				takeaway_distribution_way_zaixian_ll.setOnClickListener(null);
			}
			// The adapter is given foodWareList itself, not a copy, so later removals and the gift
			// append act on what it displays.
			takeaway_single_order_lv.setAdapter(new TakeawayOrderAdapter(
					single_context, foodWareList));
			// Each item is tagged with the shop, and the totals are summed. For example, 2 × 12.5
			// plus 1 × 8.0 gives totalPrice 33.0 and totalNum 3, shown as "33.00" and "共3份，下单".
			for (int i = 0; i < foodWareList.size(); i++) {
				foodWareList.get(i).setShop(order.getCanYinShop());
				totalPrice += foodWareList.get(i).getItemPrice()
						* foodWareList.get(i).getItemNumber();
				totalNum += foodWareList.get(i).getItemNumber();
			}
			takeaway_sinle_num_tv.setText("共" + totalNum + "份，下单");
			takeaway_sinle_total_price.setText(getNowToatlPrice(totalPrice));
		} else {
			takeaway_single_order_lv.setAdapter(null);
		}
		// The address and gift queries run in parallel. Their handlers may fire in either order.
		Thread thread = new Thread(new QueryAddressThread());
		thread.start();
		new Thread(new GetFoodOrderPresentRunnable(single_context, order.getCanYinShop().getId())).start();
		// Scrolls to the top, because the measured list views can leave the scroll view positioned
		// further down.
		takeaway_sinle_sv.smoothScrollTo(0, 0);
	}

	/* 绑定监听器 */
	private void bindListener() {
		// The cash-on-delivery row always gets its listener, while the online row was bound
		// conditionally in initializePage. sellType stays unset until one of the two rows is
		// tapped.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		takeaway_single_member_info
				.setOnClickListener(takeaway_single_member_info_listener);
		takeaway_sinle_num_tv
				.setOnClickListener(takeaway_sinle_num_listener);
		takeaway_single_liuyan_content
				.addTextChangedListener(takeaway_single_liuyan_content_listener);
		takeaway_distribution_way_huodao_ll
				.setOnClickListener(distribution_way_huodao_listener);
	}

	/**
	 * 填充页面数据
	 */
	private void stuffPageShow() {
		// Requires address to be non-null, and both callers check that first. It also copies the
		// shop onto foodOrder, which isInShopSendTime later reads.
		foodOrder.setCanYinShop(order.getCanYinShop());
		takeaway_single_name.setText(address.getRealName());
		takeaway_single_phone.setText(address.getPhone());
		// Joins province, city, district and street and skips empty parts. For example, "P", "C",
		// an empty district and "S" give "PCS".
		StringBuffer addressTwo = new StringBuffer();
		if (!StringUtil.isNull(address.getProvince())) {
			addressTwo.append(address.getProvince());
		}
		if (!StringUtil.isNull(address.getCity())) {
			addressTwo.append(address.getCity());
		}
		if (!StringUtil.isNull(address.getDistrict())) {
			addressTwo.append(address.getDistrict());
		}
		if (!StringUtil.isNull(address.getStreet())) {
			addressTwo.append(address.getStreet());
		}
		if (!StringUtil.isNull(addressTwo.toString())) {
			address.setAddress(addressTwo.toString());
			takeaway_single_address.setText(addressTwo.toString());
			foodOrder.setPostAddress(addressTwo.toString());
		} else {
			// If all four parts are empty, the page and the order both get the "address unknown"
			// text.
			takeaway_single_address.setText("地址不详");
			foodOrder.setPostAddress("地址不详");
		}
		foodOrder.setMemberName(address.getRealName());
		foodOrder.setPostTel(address.getPhone());
	}

	/**
	 * 填充赠品的布局
	 */
	private void initOrderPresentView() {
		// Shows the gift section and fills it from businessOrderPresentList. It runs only after a
		// "success" reply from the gift query.
		takeaway_single_order_present_li.setVisibility(View.VISIBLE);
		OrderPresentAdapter orderPresentAdapter = new OrderPresentAdapter(
				single_context, businessOrderPresentList);
		takeaway_single_order_present_listview.setAdapter(orderPresentAdapter);
	}

	/**
	 * 创建确认是否删除某道菜的弹出框
	 */
	private void setDeleteMoodFlag() {
		// Built once on the first delete tap. order_dishes_delete_listener then passes the row
		// position through determineDelete's tag before each show.
		deleteOrderDialog = new Dialog(single_context, R.style.dialog);
		View inflateView = LinearLayout.inflate(single_context,
				R.layout.dialog_delete_member_mood_flag, null);
		deleteOrderDialog.setContentView(inflateView);
		TextView takeaway_dialog_message = (TextView) inflateView
				.findViewById(R.id.dialog_message_tv);
		takeaway_dialog_message.setText("确定删除该菜品？");
		cancleDelete = (Button) inflateView
				.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		determineDelete = (Button) inflateView
				.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		cancleDelete.setOnClickListener(cancle_delete_linear);
		determineDelete.setOnClickListener(define_delete_linear);
	}

	/**
	 * 控件的事件集合
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the back-button path, so leaving through the title bar behaves like a system
			// back press.
			SocietyDishesSingleActivity.this.onBackPressed();
		}
	};
	private View.OnClickListener takeaway_single_member_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The address picker is opened with request code 3 and addressId -1. onActivityResult
			// reads the picked address when the result code is 3.
			if (ActivityUtil.isLogin(single_context)) {// 已经登录则进入地址选择界面
				Intent intent = new Intent();
				intent.setClass(single_context, MemberAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("activityType", "order");
				bundle.putInt("addressId", -1);
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, 3);
			} else {
				// 尚未登录则弹出登录框
				ActivityUtil.showLoginActivity(single_context);
			}
		}
	};
	private View.OnClickListener distribution_way_huodao_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The "cash_on_delivery" and "alipay" strings are sent to the server, and
			// AddDishesOrderHandle compares against "alipay" to pick the next screen.
			foodOrder.setSellType("cash_on_delivery");
			takeaway_distribution_way_huodao_iv
					.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
			takeaway_distribution_way_zaixian_iv
					.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
		}
	};
	private View.OnClickListener distribution_way_zaixian_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			foodOrder.setSellType("alipay");
			takeaway_distribution_way_huodao_iv
					.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
			takeaway_distribution_way_zaixian_iv
					.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
		}
	};
	/**
	 * Created on the first submit and reused. AddDishesOrderHandle dismisses it.
	 */
	private ProgressDialog progressDialog = null;// 菊花
	private View.OnClickListener takeaway_sinle_num_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The minimum-order check compares the two-decimal total with the shop's deliveryBase.
			// For example, a total of 19.996 formats to "20.00" and passes a base of 20. If any
			// item, shop or base value is missing, the same below-minimum toast is shown.
			if (foodWareList != null && foodWareList.size() > 0
					&& totalNum > 0
					&& order != null
					&& order.getCanYinShop() != null
					&& order.getCanYinShop().getDeliveryBase() != null
					&& Double.valueOf(getNowToatlPrice(totalPrice)) >= order
							.getCanYinShop().getDeliveryBase()) {
				// After the minimum check, the button requires an address, then a payment way, and
				// then looks at the shop-hours result. A result other than the three compared
				// strings does nothing.
				if (address != null && foodOrder != null) {
					if (!StringUtil.isNull(foodOrder.getSellType())) {
						if (!StringUtil.isNull(isInShopSendTime())
								&& "yes".equals(isInShopSendTime())) {
							addFoodOrder();
						} else if (!StringUtil.isNull(isInShopSendTime())
								&& "shopTimeOut".equals(isInShopSendTime())) {
							// One dialog serves both the shop-closed case and the
							// outside-delivery-hours case. Its message text is replaced each time
							// before it is shown.
							if (isInShopTimeDialog == null) {
								setShopTimeDialog();
							}
							hintOrder.setText("该餐厅已打烊，现在不能为您送外卖，您是否继续购买！");
							isInShopTimeDialog.show();
						} else if (!StringUtil.isNull(isInShopSendTime())
								&& "shopSendTimeOut".equals(isInShopSendTime())) {
							if (isInShopTimeDialog == null) {
								setShopTimeDialog();
							}
							hintOrder.setText("该餐厅的送餐时间为：\n每天"
									+ foodOrder.getCanYinShop()
											.getDeliveryTime()
									+ "\n现在不能为您送外卖,您是否继续购买！");
							isInShopTimeDialog.show();
						}
					} else {
						ToastUtil.showToast(single_context, "您还没有选择送货方式奥！",
								Toast.LENGTH_SHORT);
					}
				} else if (address == null) {
					ToastUtil.showToast(single_context, "您还没有选择地址奥！",
							Toast.LENGTH_SHORT);
				} else if (foodOrder == null) {
					ToastUtil.showToast(single_context, "您还没有选择菜品奥！",
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.showToast(single_context, "您的订单总额还没有达到起送价奥！",
						Toast.LENGTH_SHORT);
			}
		}
	};
	private Dialog isInShopTimeDialog = null;// 是否在送餐时间之内的弹出框
	TextView hintOrder;// 提示信息
	/* 取消下单的事件 */
	private View.OnClickListener cancleShopTime_linear = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Closing the dialog is the whole effect. The order is not submitted.
			if (isInShopTimeDialog != null && isInShopTimeDialog.isShowing()) {
				isInShopTimeDialog.dismiss();
			}
		}
	};
	/* 继续下单的事件 */
	private View.OnClickListener determineShopTime_linear = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Lets the member submit even though the shop is closed or outside its delivery hours.
			if (isInShopTimeDialog != null && isInShopTimeDialog.isShowing()) {
				isInShopTimeDialog.dismiss();
			}
			addFoodOrder();
		}
	};
	/**
	 * Built by setPresentNoNum on the first "presentNumNoHave" reply and reused after that.
	 */
	private Dialog presentNoNumDialog = null;// 赠品的数量不足的时候 确认框
	/* 取消事件 */
	private View.OnClickListener presentCancleBt_linear = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (presentNoNumDialog != null && presentNoNumDialog.isShowing()) {
				presentNoNumDialog.dismiss();
			}
			// Removes the "give" entries that addFoodOrder appended. The loop runs backward so
			// that removing index i does not shift entries not yet checked.
			for (int i = foodWareList.size() - 1; i >= 0; i--) {
				if (!StringUtil.isNull(foodWareList.get(i).getProductBuyType())) {
					if ("give".equals(foodWareList.get(i).getProductBuyType())) {
						foodWareList.remove(i);
					}
				}
			}
			// Setting this flag back lets the next submit append the chosen gift again.
			isAddPresent = true;
		}
	};
	/* 确定事件 */
	private View.OnClickListener presentDetermineBt_linear = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (presentNoNumDialog != null && presentNoNumDialog.isShowing()) {
				presentNoNumDialog.dismiss();
			}
			// Drops the gift from the list and resubmits without it. Clearing the flag keeps
			// addFoodOrder from appending it again.
			for (int i = foodWareList.size() - 1; i >= 0; i--) {
				if (!StringUtil.isNull(foodWareList.get(i).getProductBuyType())) {
					if ("give".equals(foodWareList.get(i).getProductBuyType())) {
						foodWareList.remove(i);
					}
				}
			}
			isAddPresent = false;
			addFoodOrder();
		}
	};
	/**
	 * The last message text within the 50-character limit. It is restored whenever an edit goes
	 * over the limit.
	 */
	private String inputLiuyan = null;// 输入的留言信息
	/* 留言控件的监听器 */
	private TextWatcher takeaway_single_liuyan_content_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text over 50 characters is replaced by the last accepted text. That setText triggers
			// this callback again with the shorter text, which is then stored.
			if (!StringUtil.isNull(s.toString()) && s.length() > 50) {
				takeaway_single_liuyan_content.setText(inputLiuyan);
				ToastUtil.showToast(single_context, "您的留言信息已超出字数限制！",
						Toast.LENGTH_SHORT);
			} else {
				inputLiuyan = s.toString();
			}
			// Shows the accepted length against the limit, for example "12/50".
			takeaway_single_liuyan_length.setText(inputLiuyan.length() + "/50");
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private View.OnClickListener order_dishes_num_add_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the adapter position set in getView. The row is then taken as the
			// list's child at that index.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			TextView order_dishes_num = (TextView) takeaway_single_order_lv
					.getChildAt(position).findViewById(R.id.order_dishes_num);
			TextView order_dishes_price = (TextView) takeaway_single_order_lv
					.getChildAt(position).findViewById(R.id.order_dishes_price);
			// The current count is read from the row's TextView, not from the item. For example,
			// with price 12.5, a count of 2 becomes 3, the row shows "37.50" and the total rises
			// by 12.5.
			int num = Integer.parseInt(order_dishes_num.getText().toString());
			num++;
			foodWareList.get(position).setItemNumber(num);
			order_dishes_num.setText(num + "");
			order_dishes_price.setText(getNowToatlPrice(Double.valueOf(num
					* foodWareList.get(position).getItemPrice())));
			totalPrice = totalPrice + foodWareList.get(position).getItemPrice();
			// Writes the updated item back to the stored cart with the "canyin" and "single"
			// arguments, so the cart keeps the new count.
			carService
					.addToShopCar(foodWareList.get(position), "canyin", "single");
			totalNum = totalNum + 1;
			takeaway_sinle_total_price
					.setText(getNowToatlPrice(totalPrice));
			takeaway_sinle_num_tv.setText("共" + totalNum + "份，下单");
		}
	};
	private View.OnClickListener order_dishes_num_reduce_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			TextView order_dishes_num = (TextView) takeaway_single_order_lv
					.getChildAt(position).findViewById(R.id.order_dishes_num);
			TextView order_dishes_price = (TextView) takeaway_single_order_lv
					.getChildAt(position).findViewById(R.id.order_dishes_price);
			int num = Integer.parseInt(order_dishes_num.getText().toString());
			// The count cannot go below 1 here. Removing a dish goes through the delete button and
			// its dialog.
			if (num > 1) {
				num--;
				foodWareList.get(position).setItemNumber(num);
				order_dishes_num.setText(num + "");
				order_dishes_price.setText(getNowToatlPrice(Double.valueOf(num
						* foodWareList.get(position).getItemPrice())));
				totalPrice = totalPrice
						- foodWareList.get(position).getItemPrice();
				carService.addToShopCar(foodWareList.get(position), "canyin",
						"single");
				totalNum = totalNum - 1;
				takeaway_sinle_total_price
						.setText(getNowToatlPrice(totalPrice));
				takeaway_sinle_num_tv.setText("共" + totalNum + "份，下单");
			} else {
				ToastUtil.showToast(single_context, "您的订单数量不能为0奥！",
						Toast.LENGTH_SHORT);
			}
		}
	};
	private View.OnClickListener order_dishes_delete_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			if (deleteOrderDialog == null) {
				setDeleteMoodFlag();
			}
			// The dialog's confirm button carries the position, because one dialog is shared by
			// every row.
			determineDelete.setTag(position);
			deleteOrderDialog.show();
		}
	};
	private View.OnClickListener define_delete_linear = new View.OnClickListener() {
		/* 删除 */
		@Override
		public void onClick(View v) {
			if (!StringUtil.isNull(String.valueOf(determineDelete.getTag()))) {
				int position = Integer.parseInt(String.valueOf(determineDelete
						.getTag()));
				if (carService == null) {
					carService = new ShopCarServiceImpl(single_context);
				}
				// The cart entry is removed by productId. The totals are then reduced by the whole
				// line before the item leaves the list, because both steps read the item at this
				// position. For example, 3 × 8.0 lowers totalNum by 3 and totalPrice by 24.0.
				carService.deleteShopCarDirect(
						"canyin",
						String.valueOf(foodWareList.get(position)
								.getProductId()));
				totalNum = totalNum
						- foodWareList.get(position).getItemNumber();
				totalPrice = totalPrice
						- foodWareList.get(position).getItemPrice()
						* foodWareList.get(position).getItemNumber();
				takeaway_sinle_total_price
						.setText(getNowToatlPrice(totalPrice));
				takeaway_sinle_num_tv.setText("共" + totalNum + "份，下单");
				foodWareList.remove(position);
				if (foodWareList != null && foodWareList.size() > 0) {
					// If orderAdapter is null, a new TakeawayOrderAdapter over the same list is
					// set so the list view redraws.
					if (orderAdapter == null) {
						takeaway_single_order_lv
								.setAdapter(new TakeawayOrderAdapter(
										single_context, foodWareList));
					} else {
						orderAdapter.notifyDataSetChanged();
					}
				} else {
					// Deleting the last dish leaves nothing to order, so the page closes.
					takeaway_single_order_lv.setAdapter(null);
					finish();
				}
				if (deleteOrderDialog != null && deleteOrderDialog.isShowing()) {
					deleteOrderDialog.cancel();
				}
			} else {
				Log.v("num_flag", "删除菜品下标position是空");
			}
		}
	};
	private View.OnClickListener cancle_delete_linear = new View.OnClickListener() {
		/* 取消删除 */
		@Override
		public void onClick(View v) {
			if (deleteOrderDialog != null && deleteOrderDialog.isShowing()) {
				deleteOrderDialog.cancel();
			}
		}
	};
	/* 点击选择赠品时 */
	private View.OnClickListener chooseOrderPresentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the mark on every visible gift row, marks the tapped one, and builds the
			// single gift item. Tapping another gift replaces foodOrderPresentItem, so at most one
			// gift is kept.
			Integer position = Integer.parseInt(String.valueOf(v.getTag()));
			for (int i = 0; i < businessOrderPresentList.size(); i++) {
				View presentView = takeaway_single_order_present_listview
						.getChildAt(i);
				ImageView order_present_item_ischoose = (ImageView) presentView
						.findViewById(R.id.order_present_item_ischoose);
				order_present_item_ischoose
						.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
			}
			View presentViews = takeaway_single_order_present_listview
					.getChildAt(position);
			ImageView order_present_item_ischooses = (ImageView) presentViews
					.findViewById(R.id.order_present_item_ischoose);
			order_present_item_ischooses
					.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
			BusinessOrderPresent businessOrderPresent = businessOrderPresentList
					.get(position);
			foodOrderPresentItem = new FoodOrderItem();
			foodOrderPresentItem.setProductId(String
					.valueOf(businessOrderPresent.getPresentId()));
			foodOrderPresentItem.setProuductName(businessOrderPresent
					.getPresentName());
			// A gift is one unit. Its price is parsed from the gift's price string and its buy
			// type is "give", which is how the out-of-stock listeners find and remove it.
			foodOrderPresentItem.setItemNumber(1);
			foodOrderPresentItem.setItemPrice(Double
					.parseDouble(businessOrderPresent.getPresentPrice()));
			foodOrderPresentItem.setProductPic(businessOrderPresent
					.getPresentPicture());
			foodOrderPresentItem.setProductBuyType("give");
		}
	};
	private TakeawayOrderAdapter orderAdapter = null;

	/**
	 * 填充订单数据
	 */
	private class TakeawayOrderAdapter extends BaseAdapter {
		/**
		 * Shares the activity's foodWareList, so list changes made by the listeners show after a
		 * notify or a new adapter.
		 */
		private List<FoodOrderItem> orderItemList = null;
		private Context mContext;

		public TakeawayOrderAdapter(Context mContext,
				List<FoodOrderItem> orderItemList) {
			super();
			this.mContext = mContext;
			this.orderItemList = orderItemList;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return orderItemList != null && orderItemList.size() > 0 ? orderItemList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return orderItemList != null && orderItemList.size() > 0 ? orderItemList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return orderItemList != null && orderItemList.size() > 0 ? position
					: 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parentView) {
			TakeawayOrderBuffer orderBuffer = null;
			// Rows are recycled through the holder stored in the view tag. Every bind sets the
			// position tags again, so a reused row reports its current position to the shared
			// listeners.
			if (converView == null) {
				converView = LinearLayout.inflate(mContext,
						R.layout.adapter_takeaway_single_item, null);
				orderBuffer = new TakeawayOrderBuffer(converView);
				converView.setTag(orderBuffer);
			} else {
				orderBuffer = (TakeawayOrderBuffer) converView.getTag();
			}
			orderBuffer.order_dishes_name.setText(orderItemList.get(position)
					.getProuductName());
			orderBuffer.order_dishes_num.setText(orderItemList.get(position)
					.getItemNumber()
					+ "");
			orderBuffer.order_dishes_price.setText(getNowToatlPrice(Double
					.valueOf(orderItemList.get(position).getItemPrice()
							* orderItemList.get(position).getItemNumber())));
			orderBuffer.order_dishes_num_add.setTag(position);
			orderBuffer.order_dishes_num_add
					.setOnClickListener(order_dishes_num_add_listener);
			orderBuffer.order_dishes_num_reduce.setTag(position);
			orderBuffer.order_dishes_num_reduce
					.setOnClickListener(order_dishes_num_reduce_listener);
			orderBuffer.order_dishes_delete.setTag(position);
			orderBuffer.order_dishes_delete
					.setOnClickListener(order_dishes_delete_listener);
			return converView;
		}

		/**
		 * Holds the row's views so that getView does not call findViewById on every bind.
		 */
		class TakeawayOrderBuffer {
			private TextView order_dishes_name;
			private TextView order_dishes_price;
			private TextView order_dishes_num;

			private ImageView order_dishes_num_add;
			private ImageView order_dishes_num_reduce;
			private ImageView order_dishes_delete;

			public TakeawayOrderBuffer(View view) {
				order_dishes_name = (TextView) view
						.findViewById(R.id.order_dishes_name);
				order_dishes_price = (TextView) view
						.findViewById(R.id.order_dishes_price);
				order_dishes_num = (TextView) view
						.findViewById(R.id.order_dishes_num);
				order_dishes_num_add = (ImageView) view
						.findViewById(R.id.order_dishes_num_add);
				order_dishes_num_reduce = (ImageView) view
						.findViewById(R.id.order_dishes_num_reduce);
				order_dishes_delete = (ImageView) view
						.findViewById(R.id.order_dishes_delete);
			}
		}
	}

	/**
	 * 异步查询地址的数据
	 */
	private class QueryAddressThread implements Runnable {
		/**
		 * Runs off the main thread. It stores the member's addresses in addresseList, then reports
		 * "success" for a non-empty list and "error" for a null or empty one.
		 */
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (addressQueryService == null) {
				addressQueryService = new MemberAddressQueryServiceImpl(
						single_context);
			}
			addresseList = addressQueryService.queryAddressByMemberId();
			if (addresseList != null && addresseList.size() > 0) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			// addresseList is assigned before the message is sent, so the handler reads the new
			// list.
			QueryAddressHandle.sendMessage(message);
		}
	}

	/**
	 * 请求赠品的线程
	 */
	private class GetFoodOrderPresentRunnable implements Runnable {
		/**
		 * The query reports its status in the first element's requestResult. A single element
		 * marked "time_out" or "noResult" is a status only, while "success" on the first element
		 * means the list holds real gifts.
		 */
		private Context context;
		private Integer shopId;

		public GetFoodOrderPresentRunnable(Context context, Integer shopId) {
			super();
			this.context = context;
			this.shopId = shopId;
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			businessOrderPresentList = societyBussinessQueryService
					.queryBussinesOrderPresent(context, shopId, "canyin");
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (businessOrderPresentList != null
					&& businessOrderPresentList.size() == 1
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "time_out".equals(businessOrderPresentList.get(0)
							.getRequestResult())) {

				bundle.putString("result", "time_out");
			} else if (businessOrderPresentList != null
					&& businessOrderPresentList.size() == 1
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "noResult".equals(businessOrderPresentList.get(0)
							.getRequestResult())) {
				// 没有赠品时
				bundle.putString("result", "noResult");
			} else if (businessOrderPresentList != null
					&& businessOrderPresentList.size() > 0
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "success".equals(businessOrderPresentList.get(0)
							.getRequestResult())) {
				// 赠品结果成功后才展示
				bundle.putString("result", "success");
			}
			// If none of the three cases matched, the bundle has no "result" and the handler
			// ignores the message.
			message.setData(bundle);
			sendOrderPresentHandler.sendMessage(message);
		}
	}

	/**
	 * 填充赠品的数据
	 */
	private class OrderPresentAdapter extends BaseAdapter {
		/**
		 * Lists the gift offers by name only. Tapping a row goes to chooseOrderPresentListener
		 * with the row position in the tag.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<BusinessOrderPresent> list;

		public OrderPresentAdapter(Context context,
				List<BusinessOrderPresent> businessOrderPresentList) {
			super();
			this.context = context;
			this.list = businessOrderPresentList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentGroup) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_order_present_list, null);
				viewHolder.order_present_item_rl = (RelativeLayout) convertView
						.findViewById(R.id.order_present_item_rl);
				viewHolder.order_present_item_ischoose = (ImageView) convertView
						.findViewById(R.id.order_present_item_ischoose);
				viewHolder.order_present_item_productNum = (TextView) convertView
						.findViewById(R.id.order_present_item_productNum);
				viewHolder.order_present_item_productName = (TextView) convertView
						.findViewById(R.id.order_present_item_productName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BusinessOrderPresent businessOrderPresent = list.get(position);
			viewHolder.order_present_item_productName
					.setText(businessOrderPresent.getPresentName());
			// The position tag is set again on every bind, so a recycled row selects the gift it
			// currently shows.
			viewHolder.order_present_item_rl.setTag(position);
			viewHolder.order_present_item_rl
					.setOnClickListener(chooseOrderPresentListener);
			return convertView;
		}

		class ViewHolder {
			private RelativeLayout order_present_item_rl;
			private ImageView order_present_item_ischoose;
			private TextView order_present_item_productNum;
			private TextView order_present_item_productName;
		}
	}

	/**
	 * 保留两位小数
	 */
	private String getNowToatlPrice(Double price) {
		// Locale.US symbols keep '.' as the decimal separator, which the Double.valueOf calls on
		// its output depend on. For example, 7.5 becomes "7.50" and 3.456 becomes "3.46".
		DecimalFormat df = new DecimalFormat("0.00",
				new DecimalFormatSymbols(Locale.US));// 格式化小数
		return df.format(price);
	}

	/**
	 * 是否在店中的送外卖时间内
	 */
	private String isInShopSendTime() {
		// Returns "yes" when there are no shop hours, no delivery hours, or the checks pass. It
		// returns "shopTimeOut" when the shop hours fail StringUtil.isTimeOut, and
		// "shopSendTimeOut" when the delivery hours fail it.
		String result = null;
		CanYinShop canYinShop = foodOrder.getCanYinShop();
		// 营业时间
		if (!StringUtil.isNull(canYinShop.getShopTime())) {
			if (canYinShop.getShopTime().indexOf(" ") != -1) {
				canYinShop.getShopTime().replaceAll(" ", "");
			}
			if (StringUtil.isTimeOut(canYinShop.getShopTime().trim())) {
				String shopSendTime = canYinShop.getDeliveryTime();// 送外卖时间
				if (!StringUtil.isNull(shopSendTime)) {
					// A delivery time containing "至" is split into a start part and an end part,
					// and the result is "yes" if either part passes StringUtil.isTimeOut.
					if (shopSendTime.contains("至")) {
						String[] times = shopSendTime.split("至");
						if (times != null && times.length > 0) {
							if (StringUtil.isTimeOut(times[0])) {
								result = "yes";
							} else if (StringUtil.isTimeOut(times[1])) {
								result = "yes";
							} else {
								result = "shopSendTimeOut";
							}
						}
					} else {
						if (shopSendTime.indexOf(" ") != -1) {
							shopSendTime.replaceAll(" ", "");
						}
						if (StringUtil.isTimeOut(shopSendTime.trim())) {
							result = "yes";
						} else {
							result = "shopSendTimeOut";
						}
					}
				} else {
					result = "yes";
				}
			} else {
				result = "shopTimeOut";
			}
		} else {
			result = "yes";
		}
		return result;
	}

	/**
	 * 提交订单
	 */
	private void addFoodOrder() {

		// The message is set only when the box has text, so an empty box leaves foodOrder's
		// message unchanged.
		String liuyanContent = takeaway_single_liuyan_content.getText()
				.toString();// 留言
		if (!StringUtil.isNull(liuyanContent)) {
			foodOrder.setMessage(liuyanContent);
		}
		// The chosen gift joins foodWareList once per submit cycle. The out-of-stock dialog's
		// buttons remove it again and set the flag as needed.
		if (isAddPresent && foodOrderPresentItem != null
				&& !StringUtil.isNull(foodOrderPresentItem.getProductId())) {
			foodWareList.add(foodOrderPresentItem);
			isAddPresent = false;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(single_context);
		}
		// The progress dialog is shown before the thread starts, and AddDishesOrderHandle closes
		// it when the reply arrives.
		progressDialog.setMessage("正在提交信息，请稍后");
		progressDialog.show();
		Thread thread = new Thread(new AddDishesOrderThread());
		thread.start();
	}

	/**
	 * 不在营业或送餐时间内时的确认框
	 */
	private void setShopTimeDialog() {
		// Built once. Its message view is kept in hintOrder, so the caller can set the shop-closed
		// or delivery-hours text before each show.
		isInShopTimeDialog = new Dialog(single_context, R.style.dialog);
		View inflateView = LinearLayout.inflate(single_context,
				R.layout.dialog_cancle_reserve_sent_flag, null);
		isInShopTimeDialog.setContentView(inflateView);
		hintOrder = (TextView) inflateView
				.findViewById(R.id.dialog_hint_message);
		Button cancleBt = (Button) inflateView
				.findViewById(R.id.dialog_cancle_flag);
		Button determineBt = (Button) inflateView
				.findViewById(R.id.doalog_determine_flag);
		cancleBt.setOnClickListener(cancleShopTime_linear);
		determineBt.setOnClickListener(determineShopTime_linear);
	}

	/**
	 * 添加订单线程
	 */
	private class AddDishesOrderThread implements Runnable {
		/**
		 * Sends foodOrder and foodWareList to the server on a background thread. Known error
		 * strings pass through unchanged, any other non-empty reply is taken as the new order
		 * code, and a null or empty reply leaves the bundle empty.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			String result = memberOrderService.addDishesOrder(single_context,
					foodOrder, foodWareList);
			if (!StringUtil.isNull(result)) {
				if ("time_out".equals(result)) {
					bundle.putString("result", "time_out");
				} else if ("iscontainchinese".equals(result)) {
					bundle.putString("result", "iscontainchinese");
				} else if ("error".equals(result)) {
					bundle.putString("result", "error");
				} else if ("presentNumNoHave".equals(result)) {
					// 赠品数量不足
					bundle.putString("result", "presentNumNoHave");
				} else {
					bundle.putString("result", "success");
					// The order code and the "wait_confirm" state are set before the message is
					// sent, so the handler passes them on to the next screen.
					foodOrder.setOrderCode(result);
					foodOrder.setState("wait_confirm");
				}
			}
			message.setData(bundle);
			AddDishesOrderHandle.sendMessage(message);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ExitUtil and evicts the memory-cached images listed for this class,
		// using cache keys of the form class name, "-", image url.
		ExitUtil.getInstance().deleteActivity(this);
		List<String> imgUrlLists = CommonConstant.cacheImgUrlList
				.get(SocietyDishesSingleActivity.class.getName());
		if (imgUrlLists != null && imgUrlLists.size() > 0) {
			for (int i = 0; i < imgUrlLists.size(); i++) {
				String imgUrlName = SocietyDishesSingleActivity.class.getName()
						+ "-" + imgUrlLists.get(i);
				CommonConstant.downloadImage
						.deleteImageMemoryCache(imgUrlName);
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is compared with 3, not the requestCode. The picked address comes nested
		// in a "bundle" extra under the key "MemberAddress".
		if (resultCode == 3) {
			Bundle bundle = data.getExtras();
			bundle = bundle.getBundle("bundle");
			address = (MemberAddress) bundle.getSerializable("MemberAddress");
			if (address != null) {
				takeaway_single_noaddress_iv.setVisibility(View.INVISIBLE);
				takeaway_single_address_ll.setVisibility(View.VISIBLE);
				// Refills the address fields and foodOrder's name, phone and address from the
				// newly picked address.
				stuffPageShow();
			} else {
				takeaway_single_noaddress_iv.setVisibility(View.VISIBLE);
				takeaway_single_address_ll.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 赠品已赠送完时的确认框
	 */
	private void setPresentNoNum() {
		// Both buttons remove the gift entries from foodWareList. Cancel re-enables the gift for
		// the next submit, while confirm submits at once without it.
		presentNoNumDialog = new Dialog(single_context, R.style.dialog);
		View inflateView = LinearLayout.inflate(single_context,
				R.layout.dialog_cancle_reserve_sent_flag, null);
		presentNoNumDialog.setContentView(inflateView);
		TextView takeaway_dialog_message = (TextView) inflateView
				.findViewById(R.id.dialog_hint_message);
		takeaway_dialog_message
				.setText("您选择的赠品已赠送完\n您确定要放弃赠品继续下单吗？");
		Button cancleBt = (Button) inflateView
				.findViewById(R.id.dialog_cancle_flag);
		Button determineBt = (Button) inflateView
				.findViewById(R.id.doalog_determine_flag);
		cancleBt.setOnClickListener(presentCancleBt_linear);
		determineBt.setOnClickListener(presentDetermineBt_linear);
	}
}
