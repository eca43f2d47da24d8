/*
 * Runs the checkout screen for one shop's cart items. The shop arrives in the launching intent,
 * and its cart items are read from the local cart service and shown in a list with a running
 * total. Two background threads load the member's addresses and the shop's gift options, and each
 * posts its outcome to a Handler on the main thread, which updates the page. The user sets the
 * address, payment method, optional gift, quantities and a message. Submitting checks these in
 * order and starts another thread whose result either opens the next page or shows a toast or
 * dialog. The listeners and handlers all share orderList, totalPrice, totalNum and order.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.BusinessOrderPresent;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyBussinessQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SocietyGoodsSingleActivity
 * @Description:商家下单页面
 */
public class SocietyGoodsSingleActivity extends BaseActivity {

	// 当前类静态实例
	public static SocietyGoodsSingleActivity instance = null;
	// 是否需要将选中的赠品加入订单商品列表
	private boolean isAddPresent = true;
	/**
	 * Scroll container for the whole page; it is nudged to a fixed offset during page setup.
	 */
	private ScrollView goods_single_sv;
	private LinearLayout goods_single_member_info;
	private TextView goods_sinle_total_price;
	private Button goods_sinle_num_tv;
	private EditText goods_single_liuyan_content;
	private TextView goods_single_liuyan_length;

	private ImageView goods_single_noaddress_iv;
	private LinearLayout goods_single_address_ll;
	private TextView goods_single_name;
	private TextView goods_single_phone;
	private TextView goods_single_address;
	private MeasuredListView goods_single_order_lv;
	private LinearLayout goods_single_order_present;
	private MeasuredListView goods_single_order_present_lv;

	private LinearLayout distribution_way_huodao_ll;
	private ImageView distribution_way_huodao_iv;
	private LinearLayout distribution_way_zaixian_ll;
	private ImageView distribution_way_zaixian_iv;
	/**
	 * The order being built. stuffPageShow adds shop and recipient fields, the payment listeners
	 * add the sell type, startAddOrderThread adds the remark, and the submit handler adds id,
	 * code, state, total and items on success.
	 */
	private MenDianOrders order = new MenDianOrders();
	/**
	 * The delivery address in use. It is null until QueryAddressHandle or onActivityResult sets
	 * it, and the submit click refuses to continue while the order has no address with an id.
	 */
	private MemberAddress address;
	/**
	 * Written by QueryAddressThread off the main thread and read only in QueryAddressHandle after
	 * that thread's message arrives.
	 */
	private List<MemberAddress> addresseList = null;
	private MenDianShop menDianShop;

	// 店铺编号
	private int shopId;
	/**
	 * Running order total. initBottomValue adds to it, the quantity buttons change it by one unit
	 * price, and confirmed deletion recomputes it from zero. The submit click compares it against
	 * the shop's delivery minimum.
	 */
	private Double totalPrice = 0.0;
	/**
	 * Running item count shown on the submit button. It is kept in step with totalPrice by the
	 * same methods.
	 */
	private int totalNum = 0;
	/**
	 * The activity itself, kept as a Context for dialogs, services, toasts and adapters.
	 */
	private Context single_context;
	private Button cancleDelete;
	/**
	 * Confirm button of the delete dialog. Its tag holds the list position chosen for deletion.
	 */
	private Button determineDelete;
	// 选中的赠品
	private MenDianOrderitem menDianOrderPresentitem;

	// 支付方式标记：huodao 货到付款，zaixian 在线支付
	private String distribution_way = null;
	/**
	 * Taken from the first cart item only. The value "yes" enables the online payment row;
	 * anything else disables it.
	 */
	private String isOpenAlipay = null;
	private ProgressDialog progressDialog = null;
	private Dialog deleteOrderDialog = null;// 删除商品对话框
	private Dialog cancleOrderDialog = null;// 门店打烊提示对话框
	private Dialog presentNoNumDialog = null;// 赠品不足提示对话框
	/**
	 * Holds the same list instance as orderList, so notifyDataSetChanged reflects removals made
	 * directly on orderList.
	 */
	private TakeawayOrderAdapter orderAdapter = null;
	private ShopCarService shopCarService = null;
	private MemberAddressQueryService addressQueryService = null;
	private MemberOrderService memberOrderService = null;
	private LoadStateView loadStateView;

	/**
	 * Filled by QueryOrderPresentThread off the main thread. It is read by the gift adapter and
	 * the gift selection listener after the success message has been handled.
	 */
	private List<BusinessOrderPresent> businessOrderPresentList;
	private TextView title;

	private LinearLayout title_left_ll;
	/**
	 * Created during activity construction, so this Handler is bound to the main thread's looper.
	 * "success" shows the gift section, "noResult" leaves it hidden, and "time_out" starts a fresh
	 * query thread for the same shop.
	 */
	private Handler sendOrderPresentHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			// A bundle with no result happens when the thread matched none of its three cases, and
			// then nothing changes on screen.
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					initOrderPresentView();
				} else if ("noResult".equals(result)) {
				} else if ("time_out".equals(result)) {
					Thread getOrderPresentThread = new Thread(new QueryOrderPresentThread(single_context, shopId));
					getOrderPresentThread.start();
				}
			}
		}
	};
	private SocietyBussinessQueryService societyBussinessQueryService;

	/**
	 * The order of the calls below matters. Views must be looked up before initializePage touches
	 * them, and initializePage sets shopId before requestData passes it to the gift query.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_single);
		single_context = this;
		// Static reference to the latest created instance, readable from outside this class.
		instance = this;
		// Registered with the shared exit helper, and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
		requestData();
	}

	/**
	 * @Title: registerView
	 * @Description: 获取页面控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);

		goods_single_sv = (ScrollView) findViewById(R.id.goods_single_sv);

		goods_single_member_info = (LinearLayout) findViewById(R.id.goods_single_member_info);
		goods_sinle_total_price = (TextView) findViewById(R.id.goods_sinle_total_price);
		goods_sinle_num_tv = (Button) findViewById(R.id.goods_sinle_num_tv);
		goods_single_noaddress_iv = (ImageView) findViewById(R.id.goods_single_noaddress_iv);
		goods_single_address_ll = (LinearLayout) findViewById(R.id.goods_single_address_ll);
		goods_single_name = (TextView) findViewById(R.id.goods_single_name);
		goods_single_phone = (TextView) findViewById(R.id.goods_single_phone);
		goods_single_address = (TextView) findViewById(R.id.goods_single_address);
		goods_single_order_lv = (MeasuredListView) findViewById(R.id.goods_single_order_lv);

		distribution_way_huodao_ll = (LinearLayout) findViewById(R.id.distribution_way_huodao_ll);
		distribution_way_huodao_iv = (ImageView) findViewById(R.id.distribution_way_huodao_iv);
		distribution_way_zaixian_ll = (LinearLayout) findViewById(R.id.distribution_way_zaixian_ll);
		distribution_way_zaixian_iv = (ImageView) findViewById(R.id.distribution_way_zaixian_iv);

		goods_single_liuyan_content = (EditText) findViewById(R.id.goods_single_liuyan_content);
		// Clears focus from the message box so the page does not open with it focused.
		goods_single_liuyan_content.clearFocus();
		goods_single_liuyan_length = (TextView) findViewById(R.id.goods_single_liuyan_length);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		goods_single_order_present = (LinearLayout) findViewById(R.id.goods_single_order_present);
		goods_single_order_present_lv = (MeasuredListView) findViewById(R.id.goods_single_order_present_lv);

	}

	/**
	 * @Title: initializePage
	 * @Description: 初始化页面
	 */
	private void initializePage() {
		title.setText("提交订单");
		title_left_ll.setVisibility(View.VISIBLE);
		// Shows the "no address" placeholder until an address has been loaded or chosen.
		goods_single_noaddress_iv.setVisibility(View.VISIBLE);
		goods_single_address_ll.setVisibility(View.GONE);
		goods_single_sv.smoothScrollTo(0, 20);
		// The extras must carry a Serializable "shop". From it come menDianShop and shopId, which
		// getShopCarList uses and which can finish the activity when the cart is empty.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			menDianShop=(MenDianShop)bundle.getSerializable("shop");
			shopId=menDianShop.getShopId();
			getShopCarList();
		}else{
			// Without extras, menDianShop stays null and shopId keeps its default of 0.
			Log.v("（119）商品下单", "传值bundle是空的");
		}
	}

	/**
	 * @Title: bindListener
	 * @Description: 绑定控件监听器
	 */
	private void bindListener() {
		// The online payment row gets no listener here. getShopCarList attaches one only when the
		// shop accepts online payment.
		title_left_ll.setOnClickListener(title_left_ll_listener);

		goods_single_member_info.setOnClickListener(goods_single_member_info_listener);
		goods_single_liuyan_content.addTextChangedListener(textChangedListener);
		goods_sinle_num_tv.setOnClickListener(takeaway_sinle_num_listener);
		distribution_way_huodao_ll.setOnClickListener(distribution_way_huodao_listener);
	}


	/**
	 * @Title: setDeleteGoodsFlag
	 * @Description: 创建删除商品确认对话框
	 */
	private void setDeleteGoodsFlag() {
		// Built lazily on the first delete tap and reused afterwards. Only the confirm button's
		// tag changes between uses.
		deleteOrderDialog = new Dialog(single_context, R.style.dialog);
		View dialog = LinearLayout.inflate(single_context,
				R.layout.dialog_delete_member_mood_flag, null);
		deleteOrderDialog.setContentView(dialog);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message_tv);
		message.setText("确定删除该商品？");
		cancleDelete = (Button) dialog.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		determineDelete = (Button) dialog.findViewById(R.id.doalog_determine_delete_member_mood_flag);
		cancleDelete.setOnClickListener(cancle_delete_linear);
		determineDelete.setOnClickListener(define_delete_linear);
	}

	/**
	 * @Title: requestData
	 * @Description: 加载数据
	 */
	private void requestData() {
		// When a network is present, the address query and the gift query run on two independent
		// threads, and each reports to its own Handler.
		boolean checkNetWork = ActivityUtil.checkNetWork(single_context);
		if (checkNetWork) {
			if (loadStateView != null)
				loadStateView.startLoad();
			Thread thread = new Thread(new QueryAddressThread());
			thread.start();
			new Thread(new QueryOrderPresentThread(single_context, shopId)).start();
		} else {
			// With no network, a no-connection state is shown, and its refresh action stops
			// loading and calls requestData again.
			if(loadStateView!=null)
				loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	/**
	 * @Title: stuffPageShow
	 * @Description: 填充页面内容
	 */
	private void stuffPageShow() {
		// Requires a non-null address. Recipient name and phone go to both the views and the
		// order, and each non-empty address part is appended to the shown text and copied to its
		// order field.
		order.setShop(menDianShop);
		order.setAddress(address);
		goods_single_name.setText(address.getRealName());
		order.setTranRealname(address.getRealName());
		goods_single_phone.setText(address.getPhone());
		order.setTranPhone(address.getPhone());
		StringBuffer addressBuffer = new StringBuffer();
		// The parts are joined with no separator. For example, province "A", city "B", an empty
		// district and street "C" show as "ABC", and a skipped part leaves that order field as it
		// was before.
		if (!StringUtil.isNull(address.getProvince())) {
			addressBuffer.append(address.getProvince());
			order.setTranProv(address.getProvince());
		}
		if (!StringUtil.isNull(address.getCity())) {
			addressBuffer.append(address.getCity());
			order.setTranCity(address.getCity());
		}
		if (!StringUtil.isNull(address.getDistrict())) {
			addressBuffer.append(address.getDistrict());
			order.setTranArea(address.getDistrict());
		}
		if (!StringUtil.isNull(address.getStreet())) {
			addressBuffer.append(address.getStreet());
			order.setTranAddr(address.getStreet());
		}
		// When all four parts are empty, the text falls back to an "address unknown" label.
		if (!StringUtil.isNull(addressBuffer.toString())) {
			goods_single_address.setText(addressBuffer.toString());
		} else {
			goods_single_address.setText("地址不详");
		}
	}

	/**
	 * Makes the gift section visible and binds a new adapter over the current
	 * businessOrderPresentList on each success.
	 */
	private void initOrderPresentView() {
		goods_single_order_present.setVisibility(View.VISIBLE);
		OrderPresentAdapter orderPresentAdapter=new OrderPresentAdapter(single_context,businessOrderPresentList);
		goods_single_order_present_lv.setAdapter(orderPresentAdapter);
	}

	/**
	 * @Title: getShopCarList
	 * @Description: 获取购物车中该店铺的商品
	 */
	private void getShopCarList() {
		// The cart service is created lazily and shared with the quantity and delete listeners and
		// the submit handler.
		if (shopCarService == null)
			shopCarService = new ShopCarServiceImpl(single_context);
		orderList = shopCarService.queryMendianOrderItem(shopId);
		if (orderList != null && orderList.size() > 0) {
			// Each item carries the shop so the shop goes with the items into the submitted order.
			for (int i = 0; i < orderList.size(); i++) {
				orderList.get(i).setShop(menDianShop);
			}
			// Only the first item decides whether online payment is offered for the whole order.
			isOpenAlipay = orderList.get(0).getItemIsOpenAlipay();
			if (!StringUtil.isNull(isOpenAlipay) && "yes".equals(isOpenAlipay)) {
				distribution_way_zaixian_ll
						.setOnClickListener(distribution_way_zaixian_listener);
			} else {
				// Changes the online payment row's background color and removes its listener, so
				// it cannot be selected.
				distribution_way_zaixian_ll.setBackgroundColor(Color
						.parseColor("#80e8e8e8"));
				distribution_way_zaixian_ll.setOnClickListener(null);
			}
			initListView();
			initBottomValue();
		} else {
			// An empty or null cart shows a toast and closes the screen, so nothing below runs
			// without items.
			ToastUtil.showToast(single_context, "您还没有选择商品哦！", 0);
			finish();
		}
	}

	/**
	 * Creates the adapter on first use and otherwise refreshes it, since the adapter reads the
	 * same list.
	 */
	private void initListView() {
		if (orderAdapter == null) {
			orderAdapter = new TakeawayOrderAdapter(single_context, orderList);
			goods_single_order_lv.setAdapter(orderAdapter);
		} else {
			orderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Title: initBottomValue
	 * @Description: 计算并显示商品总价和总数
	 */
	private void initBottomValue() {
		// Each line uses the activity price when it is non-null, positive and DateUtil says now is
		// inside its start/stop window; otherwise it uses the sell price. The chosen price is
		// multiplied by the quantity. Example: activity 8.5 x 2 plus sell 3.0 x 1 gives 20.0,
		// shown "20.00", with count 3.
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getProdActivityPrice() != null
					&& orderList.get(i).getProdActivityPrice() > 0
					&& DateUtil.isTimeInNow(orderList.get(i).getProdActivityStartTime(),
					orderList.get(i).getProdActivityStopTime())) {
				// Adds onto the current totals without resetting them, so the result is the cart
				// sum only when both totals start at zero.
				totalPrice += orderList.get(i).getProdActivityPrice() * orderList.get(i).getItemNum();
			} else {
				totalPrice += orderList.get(i).getProdSellPrice() * orderList.get(i).getItemNum();
			}
			totalNum += orderList.get(i).getItemNum();
		}
		goods_sinle_total_price.setText(format.format(totalPrice));
		// The label reads "N items, place order", the same wording the cash-on-delivery listener
		// restores.
		goods_sinle_num_tv.setText("共" + totalNum + "件，下单");
	}

	/**
	 * @Title: isInShopTime
	 * @Description: 判断是否在店铺的营业时间内
	 */
	private boolean isInShopTime() {
		// Returns false when the shop has no time string. Otherwise it returns exactly what
		// StringUtil.isTimeOut gives for the trimmed string, and a true result lets the submit
		// click proceed without the closed-shop dialog.
		boolean result = false;
		if (!StringUtil.isNull(menDianShop.getTime())) {
			if (menDianShop.getTime().indexOf(" ") != -1) {
				menDianShop.getTime().replaceAll(" ", "");
			}
			boolean timeOut = StringUtil.isTimeOut(menDianShop.getTime().trim());
			if (!timeOut) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * @Title: startAddOrderThread
	 * @Description: 提交订单，提交前将选中的赠品加入订单商品列表
	 */
	private void startAddOrderThread() {
		// The progress dialog is created once, shown here and dismissed in
		// SubmitCommodityOrderHandle.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(single_context);
		progressDialog.setMessage("正在提交信息，请稍后");
		progressDialog.show();
		// Appends the selected gift at most once. Clearing isAddPresent stops a repeated submit
		// from adding it again, and the gift-cancel listener sets the flag back.
		if (isAddPresent && menDianOrderPresentitem != null
				&& menDianOrderPresentitem.getProdId() != null
				&& menDianOrderPresentitem.getProdId() > 0) {
			orderList.add(menDianOrderPresentitem);
			isAddPresent = false;
		}
		if (!StringUtil.isNull(goods_single_liuyan_content.getText().toString())) {
			// The text watcher already holds the message to 50 characters. Over 50, only a toast
			// is shown and no submit thread starts.
			if (goods_single_liuyan_content.length() <= 50) {
				order.setTranRemark(goods_single_liuyan_content.getText().toString());
				Thread thread = new Thread(new SubmitCommodityOrderThread());
				thread.start();
			} else {
				ToastUtil.showToast(single_context, "留言不能超过50字！", 0);
			}
		} else {
			// An empty message submits without setting a remark on the order.
			Thread thread = new Thread(new SubmitCommodityOrderThread());
			thread.start();
		}
	}

	/**
	 * @Title: setCancleOrder
	 * @Description: 创建门店已打烊时的下单确认对话框
	 */
	private void setCancleOrder() {
		// Built lazily for the closed-shop case. Cancel only dismisses it, and confirm dismisses
		// it and submits anyway.
		cancleOrderDialog = new Dialog(single_context, R.style.dialog);
		View dialog = LinearLayout.inflate(single_context,
				R.layout.dialog_cancle_reserve_sent_flag, null);
		cancleOrderDialog.setContentView(dialog);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_hint_message);
		message.setText("该门店已经打烊，现在不能送货\n您确定还要购买吗？");
		Button cancleBt = (Button) dialog.findViewById(R.id.dialog_cancle_flag);
		Button determineBt = (Button) dialog.findViewById(R.id.doalog_determine_flag);
		cancleBt.setOnClickListener(cancleBt_linear);
		determineBt.setOnClickListener(determineBt_linear);
	}

	/**
	 * @Title: setPresentNoNum
	 * @Description: 创建赠品已送完时的确认对话框
	 */
	private void setPresentNoNum() {
		// Built lazily when the server reports the gift is out of stock. Both buttons remove gift
		// lines from orderList, and only confirm resubmits.
		presentNoNumDialog = new Dialog(single_context, R.style.dialog);
		View dialog = LinearLayout.inflate(single_context,
				R.layout.dialog_cancle_reserve_sent_flag, null);
		presentNoNumDialog.setContentView(dialog);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_hint_message);
		message.setText("您选择的赠品已赠送完\n您确定要放弃赠品继续下单吗？");
		Button cancleBt = (Button) dialog.findViewById(R.id.dialog_cancle_flag);
		Button determineBt = (Button) dialog.findViewById(R.id.doalog_determine_flag);
		cancleBt.setOnClickListener(presentCancleBt_linear);
		determineBt.setOnClickListener(presentDetermineBt_linear);
	}

	/**
	 * Unregisters the activity from the network receiver list and the exit helper before teardown.
	 */
	protected void onDestroy() {
		NetCheckeReceiver.ehList.remove(this);
		ExitUtil.getInstance().deleteActivity(this);
		String className = SocietyGoodsSingleActivity.class.getName(); // 当前activity名称
		// Cached image URLs are grouped by class name, and each memory cache key has the form
		// "className-url".
		List<String> cacheImgUrlList = CommonConstant.cacheImgUrlList.get(className); // 获取该类缓存的图片URL
		if (cacheImgUrlList != null && cacheImgUrlList.size() > 0) {
			for (int i = 0; i < cacheImgUrlList.size(); i++) {
				String key = className + "-" + cacheImgUrlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(key); // 删除内存中的图片
			}
		}
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc(); // 释放内存
		super.onDestroy();
	}

	// 获取地址选择页面返回的地址
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 is handled, and requestCode is not checked. The returned intent must
		// hold a Bundle "bundle" containing a Serializable "MemberAddress".
		if (resultCode == 3) {
			Bundle bundle = data.getExtras();
			Bundle myAddress = (Bundle) bundle.getBundle("bundle");
			address = (MemberAddress) myAddress.getSerializable("MemberAddress");
			if (address != null) {
				goods_single_noaddress_iv.setVisibility(View.GONE);
				goods_single_address_ll.setVisibility(View.VISIBLE);
				stuffPageShow();
			} else {
				goods_single_noaddress_iv.setVisibility(View.VISIBLE);
				goods_single_address_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The title bar back area behaves like the system back key.
	 */
	private View.OnClickListener title_left_ll_listener=new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * Stops the current loading state before requestData starts it again or shows the offline
	 * state.
	 */
	private View.OnClickListener reload_tv_click_listener=new View.OnClickListener() {
		public void onClick(View v) {
			if (loadStateView != null)
				loadStateView.stopLoad();
			requestData();
		}
	};
	/**
	 *
	 * 选择货到付款按钮监听
	 */
	private View.OnClickListener distribution_way_huodao_listener=new View.OnClickListener() {
		// Cash on delivery: sell type "cash_on_delivery", flag "huodao", a "place order" label,
		// and the check icons swapped. The submit handler later uses the flag to open the success
		// page.
		public void onClick(View v) {
			goods_sinle_num_tv.setText("共" + totalNum + "件，下单");
			order.setSellType("cash_on_delivery");
			distribution_way = "huodao";
			distribution_way_huodao_iv.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
			distribution_way_zaixian_iv.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
		}
	};
	/**
	 *
	 * 选择在线付款按钮监听
	 */
	private View.OnClickListener distribution_way_zaixian_listener=new View.OnClickListener() {
		// Online payment: sell type "alipay", flag "zaixian", and a "pay" label. After submission
		// the flag routes to the online payment page.
		public void onClick(View v) {
			goods_sinle_num_tv.setText("共" + totalNum + "件，支付");
			order.setSellType("alipay");
			distribution_way = "zaixian";
			distribution_way_huodao_iv.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
			distribution_way_zaixian_iv.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
		}
	};
	/**
	 *
	 * 选择地址按钮
	 */
	private View.OnClickListener goods_single_member_info_listener=new View.OnClickListener() {
		// A logged-in user opens the address list in "order" mode with addressId -1, and the pick
		// returns through onActivityResult with code 3. Otherwise the login screen is shown.
		public void onClick(View v) {
			if (ActivityUtil.isLogin(single_context)) {
				Intent intent = new Intent();
				intent.setClass(single_context, MemberAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("activityType", "order");
				bundle.putInt("addressId", -1);
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, 3);
			} else {
				ActivityUtil.showLoginActivity(single_context);
			}
		}
	};


	/**
	 *
	 * 留言监听
	 */
	private String inputLiuyan = null;
	/**
	 * Holds the message to 50 characters. On overflow it puts back the last accepted text, which
	 * fires this callback again with that text and accepts it. Example: a 51st character reverts
	 * to the 50-character text, and the counter shows "50/50".
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before , int count) {
			if (!StringUtil.isNull(s.toString()) && s.length() > 50) {
				goods_single_liuyan_content.setText(inputLiuyan);
				ToastUtil.showToast(single_context, "您的留言信息已超出字数限制！", 0);
			} else {
				inputLiuyan = s.toString();
			}
			goods_single_liuyan_length.setText(inputLiuyan.length() + "/50");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 *
	 * 取消订单监听器
	 */
	private View.OnClickListener cancleBt_linear=new View.OnClickListener() {
		// Closes the closed-shop dialog without submitting.
		public void onClick(View view) {
			if (cancleOrderDialog != null && cancleOrderDialog.isShowing()) {
				cancleOrderDialog.dismiss();
			}
		}
	};
	/**
	 *
	 * 确定订单监听器
	 */
	private View.OnClickListener determineBt_linear=new View.OnClickListener() {
		// Closes the dialog and submits even though the shop is outside its hours.
		public void onClick(View view) {
			if (cancleOrderDialog != null && cancleOrderDialog.isShowing()) {
				cancleOrderDialog.dismiss();
			}
			startAddOrderThread();
		}
	};
	/**
	 *
	 * 删除赠品监听器
	 */
	private View.OnClickListener presentCancleBt_linear=new View.OnClickListener() {
		// Walks backwards so each removal does not shift the indexes still to be visited. Lines
		// marked "give" are dropped, and isAddPresent is reset so the next submit appends the
		// selected gift again.
		public void onClick(View view) {
			if (presentNoNumDialog != null && presentNoNumDialog.isShowing()) {
				presentNoNumDialog.dismiss();
			}
			// 删除临时赠品
			for (int i = orderList.size() - 1; i >= 0; i--) {
				if (!StringUtil.isNull(orderList.get(i).getProductBuyType())
						&& "give".equals(orderList.get(i).getProductBuyType())) {
					orderList.remove(i);
				}
			}
			isAddPresent = true;
		}
	};
	/**
	 *
	 * 删除赠品监听器
	 */
	private View.OnClickListener presentDetermineBt_linear=new View.OnClickListener() {
		// Drops the gift lines and keeps isAddPresent false, so startAddOrderThread submits the
		// order without a gift.
		public void onClick(View view) {
			if (presentNoNumDialog != null && presentNoNumDialog.isShowing()) {
				presentNoNumDialog.dismiss();
			}
			// 删除临时赠品
			for (int i = orderList.size() - 1; i >= 0; i--) {
				if (!StringUtil.isNull(orderList.get(i).getProductBuyType())
						&& "give".equals(orderList.get(i).getProductBuyType())) {
					orderList.remove(i);
				}
			}
			isAddPresent = false;
			startAddOrderThread();
		}
	};
	/**
	 *
	 * 点击下单监听器
	 */
	private View.OnClickListener takeaway_sinle_num_listener=new View.OnClickListener() {
		// The checks run in this order: login, total at least the shop's delivery minimum, an
		// address with an id, a chosen payment method, then shop hours. The first failure shows a
		// toast, the login screen or the closed-shop dialog.
		public void onClick(View v) {
			if (ActivityUtil.isLogin(single_context)) {
				if (totalPrice >= menDianShop.getDeliveryBase()) {
					if (order.getAddress() == null || order.getAddress().getId() == null) {
						ToastUtil.showToast(single_context, "您还没有选择送货地址！",
								0);
					} else {
						if (!StringUtil.isNull(distribution_way)) {
							boolean inShopTime = isInShopTime();
							if (inShopTime) {
								startAddOrderThread();
							} else {
								if (cancleOrderDialog == null) {
									setCancleOrder();
								}
								cancleOrderDialog.show();
							}
						} else {
							ToastUtil.showToast(single_context, "您还没有选择支付方式！",
									0);
						}
					}
				} else {
					ToastUtil.showToast(single_context, "订单还未达到起送价要求！",
							0);
				}
			} else {
				ActivityUtil.showLoginActivity(single_context);
			}
		}
	};
	/**
	 * Reads the position from the confirm button's tag, deletes that product from the local
	 * "mendian" cart by product id, and removes it from orderList.
	 */
	private View.OnClickListener define_delete_linear=new View.OnClickListener() {
		public void onClick(View v) {
			if (!StringUtil.isNull(String.valueOf(determineDelete
					.getTag()))) {
				int deleteOrderPosition = Integer.parseInt(String
						.valueOf(determineDelete.getTag()));
				if (shopCarService == null) {
					shopCarService = new ShopCarServiceImpl(single_context);
				}
				shopCarService.deleteShopCarDirect("mendian", String
						.valueOf(orderList.get(deleteOrderPosition)
								.getProdId()));
				orderList.remove(deleteOrderPosition);
				if (orderAdapter == null) {
					orderAdapter = new TakeawayOrderAdapter(single_context,
							orderList);
					goods_single_order_lv.setAdapter(orderAdapter);
				} else {
					orderAdapter.notifyDataSetChanged();
				}
				// An emptied list closes the screen. Otherwise both totals are rebuilt from zero
				// with the same activity-or-sell price rule as initBottomValue.
				if (orderList == null || !(orderList.size() > 0)) {
					finish();
				} else {
					totalPrice = 0.0;
					totalNum = 0;
					for (int i = 0; i < orderList.size(); i++) {
						if (orderList.get(i).getProdActivityPrice() != null
								&& orderList.get(i).getProdActivityPrice() > 0
								&& DateUtil.isTimeInNow(orderList.get(i)
										.getProdActivityStartTime(), orderList
										.get(i).getProdActivityStopTime())) {
							totalPrice += (orderList.get(i).getProdActivityPrice() * orderList
									.get(i).getItemNum());
						} else {
							totalPrice += (orderList.get(i).getProdSellPrice() * orderList
									.get(i).getItemNum());
						}
						totalNum += orderList.get(i).getItemNum();
					}
					goods_sinle_num_tv.setText("共" + totalNum + "件，下单");
					goods_sinle_total_price.setText(format.format(totalPrice));
				}
			} else {
				Log.v("num_flag", "删除商品下标position是空");
			}
			// The dialog is dismissed whichever branch ran.
			if (deleteOrderDialog != null && deleteOrderDialog.isShowing())
				deleteOrderDialog.dismiss();
		}
	};
	/**
	 * Cancel only closes the delete dialog; the list and totals stay unchanged.
	 */
	private View.OnClickListener cancle_delete_linear=new View.OnClickListener() {

		public void onClick(View v) {
			if (deleteOrderDialog != null && deleteOrderDialog.isShowing())
				deleteOrderDialog.cancel();
		}
	};


	/**
	 * Queries the shop's gifts with the "mendian" type. A single element whose status is
	 * "time_out" or "noResult" acts as a status marker, and a list whose first element is
	 * "success" counts as real data. Any other outcome sends an empty bundle.
	 */
	private class QueryOrderPresentThread implements Runnable {

		private Context context;
		private Integer shopId;

		public QueryOrderPresentThread(Context context, Integer shopId) {
			this.context = context;
			this.shopId = shopId;
		}

		public void run() {
			if (societyBussinessQueryService == null) {
				societyBussinessQueryService = new SocietyBussinessQueryServiceImpl();
			}
			businessOrderPresentList = societyBussinessQueryService.queryBussinesOrderPresent(context, shopId,"mendian");
			Message msg = new Message();
			Bundle bd = new Bundle();
			if (businessOrderPresentList != null
					&& businessOrderPresentList.size() == 1
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "time_out".equals(businessOrderPresentList.get(0).getRequestResult())) {
				bd.putString("result", "time_out");
			} else if(businessOrderPresentList != null
					&& businessOrderPresentList.size() == 1
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "noResult".equals(businessOrderPresentList.get(0).getRequestResult())) {
				bd.putString("result", "noResult");
			}else if (businessOrderPresentList != null
					&& businessOrderPresentList.size() > 0
					&& businessOrderPresentList.get(0).getRequestResult() != null
					&& "success".equals(businessOrderPresentList.get(0).getRequestResult())) {
				bd.putString("result", "success");
			}
			msg.setData(bd);
			// Hands the result to the main-thread Handler, which owns all view updates.
			sendOrderPresentHandler.sendMessage(msg);
		}
	}


	/**
	 * Set by the submit thread before it sends its message, and read in SubmitCommodityOrderHandle
	 * after that message arrives.
	 */
	private String resultId = null;
	private String resultCode = null;

	/**
	 * @ClassName: SubmitCommodityOrderHandle
	 * @Description:提交下单结果Handler
	 */
	private Handler SubmitCommodityOrderHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				if ("success".equals(result)) {
					// The id string is parsed as an int, so it must be numeric when present.
					if (!StringUtil.isNull(resultId)) {
						order.setId(Integer.parseInt(resultId));
					}
					order.setOrderCode(resultCode);
					order.setOrderState("wait_operate");
					order.setOrderTotal(totalPrice);
					order.setOrderitemList(orderList);
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", address);
					bundle.putSerializable("menDianOrders", order);
					ToastUtil.showToast(single_context, "提交订单成功！", 0);
					// Clears this shop's "mendian" cart before leaving, so the ordered items are
					// no longer in the cart.
					shopCarService.deleteShopCarByShopId("mendian",shopId);
					// Which page opens depends only on the payment flag. Both targets receive the
					// address and the finished order, and this screen then closes.
					if (!StringUtil.isNull(distribution_way)
							&& "huodao".equals(distribution_way)) {
						Intent intent = new Intent(single_context,
								SocietyGoodsSuccessActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else if (!StringUtil.isNull(distribution_way)
							&& "zaixian".equals(distribution_way)) {
						Intent intent = new Intent(single_context,
								SocietyGoodsPaymentOnlineActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else if ("error".equals(result)) {
					ToastUtil.showToast(single_context, "提交失败，请您重新提交！", 0);
				} else if ("time_out".equals(result)) {
					ToastUtil.showToast(single_context, "请求网络超时，请您重新提交！", 0);
				} else if ("presentNumNoHave".equals(result)) {
					if (presentNoNumDialog == null) {
						setPresentNoNum();
					}
					presentNoNumDialog.show();
				}
			}
		}
	};


	/**
	 * Lists the gift choices by name. Each row's clickable area is tagged with its position for
	 * chooseOrderPresentListener.
	 */
	private class OrderPresentAdapter extends BaseAdapter {

		private Context context;
		private List<BusinessOrderPresent> list;
		private LayoutInflater inflater;

		public OrderPresentAdapter(Context context,
								   List<BusinessOrderPresent> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Row views are reused through their tag, so views are looked up only when a new row
			// is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_order_present_list, null);
				viewHolder.order_present_item_rl = (RelativeLayout)convertView.findViewById(R.id.order_present_item_rl);
				viewHolder.order_present_item_ischoose = (ImageView) convertView.findViewById(R.id.order_present_item_ischoose);
				viewHolder.order_present_item_productNum = (TextView) convertView.findViewById(R.id.order_present_item_productNum);
				viewHolder.order_present_item_productName = (TextView) convertView.findViewById(R.id.order_present_item_productName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BusinessOrderPresent pre = list.get(position);
			viewHolder.order_present_item_productName.setText(pre.getPresentName());
			viewHolder.order_present_item_rl.setTag(position);
			viewHolder.order_present_item_rl.setOnClickListener(chooseOrderPresentListener);
			return convertView;
		}


		class ViewHolder {
			private RelativeLayout order_present_item_rl;
			private ImageView order_present_item_ischoose;
			private TextView order_present_item_productName;
			private TextView order_present_item_productNum;
		}

	}
	/**
	 * 选择赠品：只标记当前选中项，并记录为待加入订单的赠品
	 */
	private View.OnClickListener chooseOrderPresentListener=new View.OnClickListener() {
		// Clears the check icon on every row, then sets it on the tapped row, which relies on each
		// row's child index matching its position. A new gift line is built with quantity 1,
		// marked "give" so the out-of-stock listeners can find it.
		public void onClick(View v) {
			Integer position = Integer.parseInt(String.valueOf(v.getTag()));
			for (int i = 0; i < businessOrderPresentList.size(); i++) {
				View itemView = goods_single_order_present_lv.getChildAt(i);
				ImageView ischoose = (ImageView) itemView.findViewById(R.id.order_present_item_ischoose);
				ischoose.setBackgroundResource(R.drawable.activity_good_single_distribution_way_no);
			}
			View itemView = goods_single_order_present_lv.getChildAt(position);
			ImageView ischoose = (ImageView) itemView.findViewById(R.id.order_present_item_ischoose);
			ischoose.setBackgroundResource(R.drawable.activity_good_single_distribution_way_yes);
			BusinessOrderPresent pre=businessOrderPresentList.get(position);
			menDianOrderPresentitem=new MenDianOrderitem();
			menDianOrderPresentitem.setProdId(pre.getPresentId());
			menDianOrderPresentitem.setProdName(pre.getPresentName());
			menDianOrderPresentitem.setItemNum(1);
			menDianOrderPresentitem.setProductCode(pre.getPresentCode());
			// The gift price arrives as a string and is parsed, so it must be a valid number.
			menDianOrderPresentitem.setProdSellPrice(Double.parseDouble(pre.getPresentPrice()));
			menDianOrderPresentitem.setProdPicture(pre.getPresentPicture());
			menDianOrderPresentitem.setProductBuyType("give");
		}
	};

	/**
	 * @ClassName: QueryAddressHandle
	 * @Description:查询地址handle
	 */
	private Handler QueryAddressHandle =new Handler(){
		// Stops the loading state. On "success" it picks the first address marked "yes" as
		// default, else the first in the list. If an address is already set and none is default,
		// that address is kept.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			if (loadStateView != null)
				loadStateView.stopLoad();
			if ("success".equals(result)) {
				// 获取默认地址
				for (int i = 0; i < addresseList.size(); i++) {
					if ("yes".equals(addresseList.get(i).getIsDefault())) {
						address = addresseList.get(i);
						break;
					}
				}
				// 没有默认地址时,取第一个地址
				if (address == null) {
					address = addresseList.get(0);
				}
				// The shown address is filled in before the placeholder is swapped for the address
				// block.
				if (address != null) {
					stuffPageShow();
					goods_single_noaddress_iv.setVisibility(View.GONE);
					goods_single_address_ll.setVisibility(View.VISIBLE);
				} else {
					goods_single_noaddress_iv.setVisibility(View.VISIBLE);
					goods_single_address_ll.setVisibility(View.GONE);
				}
			} else {
				goods_single_noaddress_iv.setVisibility(View.VISIBLE);
				goods_single_address_ll.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * @ClassName: SubmitCommodityOrderThread
	 * @Description:提交订单
	 */
	private class SubmitCommodityOrderThread implements Runnable {
		/**
		 * Submits the order and its item list through the order service. Only the requestResult
		 * values "success", "error", "time_out" and "presentNumNoHave" become a result, and a null
		 * map or other value sends an empty bundle.
		 */
		public void run() {
			Message msg = new Message();
			Bundle bd = new Bundle();
			if (memberOrderService == null) {
				memberOrderService = new MemberOrderServiceImpl();
			}
			Map<String, String> resuleMap = memberOrderService.addCommodityOrder(single_context, order, orderList);
			if (resuleMap != null && !StringUtil.isNull(resuleMap.get("requestResult")) && "success".equals(resuleMap.get("requestResult"))) {
				bd.putString("result", "success");
				// The order id and code come only with "success", and the handler reads them.
				resultId = resuleMap.get("orderId");
				resultCode = resuleMap.get("orderCode");
			} else if (resuleMap != null && !StringUtil.isNull(resuleMap.get("requestResult")) && "error".equals(resuleMap.get("requestResult"))) {
				bd.putString("result", "error");
			} else if (resuleMap != null && !StringUtil.isNull(resuleMap.get("requestResult")) && "time_out".equals(resuleMap.get("requestResult"))) {
				bd.putString("result", "time_out");
			} else if (resuleMap != null && !StringUtil.isNull(resuleMap.get("requestResult")) && "presentNumNoHave".equals(resuleMap.get("requestResult"))) {
				bd.putString("result", "presentNumNoHave");
			}
			msg.setData(bd);
			SubmitCommodityOrderHandle.sendMessage(msg);
		}
	}

	/**
	 * @ClassName: QueryAddressThread
	 * @Description:加载地址
	 */
	private class QueryAddressThread implements Runnable {
		/**
		 * A non-empty address list reports "success"; a null or empty one reports "error".
		 */
		public void run() {
			Message msg = new Message();
			Bundle bd = new Bundle();
			if (addressQueryService == null) {
				addressQueryService = new MemberAddressQueryServiceImpl(single_context);
			}
			addresseList = addressQueryService.queryAddressByMemberId();
			if (addresseList != null && addresseList.size() > 0) {
				bd.putString("result", "success");
			} else {
				bd.putString("result", "error");
			}
			msg.setData(bd);
			QueryAddressHandle.sendMessage(msg);
		}
	}

	/**
	 * Shows each cart line with name, quantity and line total. The add, reduce and delete buttons
	 * are tagged with the row position and share one listener each.
	 */
	private class TakeawayOrderAdapter extends BaseAdapter{

		private Context mContext;
		List<MenDianOrderitem> orderItemList = null;

		public TakeawayOrderAdapter(Context context,
									List<MenDianOrderitem> list) {
			mContext = context;
			orderItemList = list;
		}

		@Override
		public int getCount() {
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
			if (converView == null) {
				converView = LinearLayout.inflate(mContext,
						R.layout.adapter_takeaway_single_item, null);
				orderBuffer = new TakeawayOrderBuffer(converView);
				converView.setTag(orderBuffer);
			} else {
				orderBuffer = (TakeawayOrderBuffer) converView.getTag();
			}
			orderBuffer.order_dishes_name.setText(orderItemList.get(position)
					.getProdName());
			orderBuffer
					.order_dishes_num.setText("" + orderItemList.get(position).getItemNum());
			// Uses the same activity-or-sell price rule as initBottomValue, multiplied by the
			// quantity.
			if (orderItemList.get(position).getProdActivityPrice() != null
					&& orderItemList.get(position).getProdActivityPrice() > 0
					&& DateUtil.isTimeInNow(orderItemList.get(position).getProdActivityStartTime(), orderItemList.get(position).getProdActivityStopTime())) {
				orderBuffer.order_dishes_price.setText(format
						.format(orderItemList.get(position)
								.getProdActivityPrice()
								* orderItemList.get(position).getItemNum()));
			} else {
				orderBuffer.order_dishes_price.setText(format
						.format(orderItemList.get(position)
								.getProdSellPrice()
								* orderItemList.get(position).getItemNum()));
			}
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
		 * Holds one row's views so a reused row is bound without further lookups.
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
	 * Shared by the adapter, the totals code and submission. It can also hold the appended gift
	 * line.
	 */
	private List<MenDianOrderitem> orderList;
	/**
	 * Always two decimals, so 12.5 shows as "12.50" and 20 as "20.00".
	 */
	DecimalFormat format = new DecimalFormat("0.00");

	/**
	 * 加商品数量按钮
	 */
	private View.OnClickListener order_dishes_num_add_listener=new View.OnClickListener() {

		// Takes the current quantity from the row's text, adds one, and saves it to the item and
		// the local cart. The total then grows by one unit price. Example: unit 4.0 and quantity 2
		// become 3, showing 12.00, with total +4.00.
		public void onClick(View v) {
			int addOrderPosition = Integer.parseInt(String.valueOf(v.getTag()));
			View itemView = goods_single_order_lv
					.getChildAt(addOrderPosition);
			TextView orderNum = (TextView) itemView
					.findViewById(R.id.order_dishes_num);
			TextView orderTotalPrice = (TextView) itemView
					.findViewById(R.id.order_dishes_price);
			int num = Integer.parseInt(orderNum.getText().toString());
			orderNum.setText((++num) + "");
			if (orderList.get(addOrderPosition).getProdActivityPrice() != null
					&& orderList.get(addOrderPosition).getProdActivityPrice() > 0
					&& DateUtil.isTimeInNow(orderList.get(addOrderPosition).getProdActivityStartTime(), orderList.get(addOrderPosition).getProdActivityStopTime())) {
				orderTotalPrice.setText(format
						.format(num
								* orderList.get(addOrderPosition)
								.getProdActivityPrice()));
			} else {
				orderTotalPrice.setText(format
						.format(num
								* orderList.get(addOrderPosition)
								.getProdSellPrice()));
			}
			if (shopCarService == null) {
				shopCarService = new ShopCarServiceImpl(single_context);
			}
			orderList.get(addOrderPosition).setItemNum(num);
			shopCarService.addToShopCar(orderList.get(addOrderPosition),
					"mendian", "single");
			if (orderList.get(addOrderPosition).getProdActivityPrice() != null
					&& orderList.get(addOrderPosition).getProdActivityPrice() > 0
					&& DateUtil.isTimeInNow(orderList.get(addOrderPosition).getProdActivityStartTime(), orderList.get(addOrderPosition).getProdActivityStopTime())) {
				totalPrice += orderList.get(addOrderPosition)
						.getProdActivityPrice();
			} else {
				totalPrice += orderList.get(addOrderPosition)
						.getProdSellPrice();
			}
			totalNum += 1;
			goods_sinle_num_tv.setText("共" + totalNum + "件，下单");
			goods_sinle_total_price.setText(format.format(totalPrice));
		}
	};

	/**
	 * 减商品数量按钮
	 */
	private View.OnClickListener order_dishes_num_reduce_listener=new View.OnClickListener() {

		// Lowers the quantity only when it is above 1, so a line never goes below one. For
		// example, unit 4.0 and quantity 3 become 2, showing 8.00, with total -4.00. Deletion goes
		// through the delete button.
		public void onClick(View v) {
			int popeOrderPosition = Integer.parseInt(String.valueOf(v.getTag()));
			View itemView = goods_single_order_lv
					.getChildAt(popeOrderPosition);
			TextView orderNum = (TextView) itemView
					.findViewById(R.id.order_dishes_num);
			TextView orderTotalPrice = (TextView) itemView
					.findViewById(R.id.order_dishes_price);
			int num = Integer.parseInt(orderNum.getText().toString());
			if (num > 1) {
				orderNum.setText((--num) + "");
				if (orderList.get(popeOrderPosition).getProdActivityPrice() != null
						&& orderList.get(popeOrderPosition).getProdActivityPrice() > 0
						&& DateUtil.isTimeInNow(orderList.get(popeOrderPosition).getProdActivityStartTime(),
						orderList.get(popeOrderPosition).getProdActivityStopTime())) {
					orderTotalPrice.setText(format
							.format(num
									* orderList.get(popeOrderPosition)
									.getProdActivityPrice()));
				} else {
					orderTotalPrice.setText(format
							.format(num
									* orderList.get(popeOrderPosition)
									.getProdSellPrice()));
				}
				if (shopCarService == null) {
					shopCarService = new ShopCarServiceImpl(single_context);
				}
				orderList.get(popeOrderPosition).setItemNum(num);
				shopCarService.addToShopCar(orderList.get(popeOrderPosition),
						"mendian", "single");
				if (orderList.get(popeOrderPosition).getProdActivityPrice() != null
						&& orderList.get(popeOrderPosition).getProdActivityPrice() > 0
						&& DateUtil.isTimeInNow(orderList.get(popeOrderPosition).getProdActivityStartTime(), orderList.get(popeOrderPosition).getProdActivityStopTime())) {
					totalPrice -= orderList.get(popeOrderPosition).getProdActivityPrice();
				} else {
					totalPrice -= orderList.get(popeOrderPosition).getProdSellPrice();
				}
				totalNum -= 1;
				goods_sinle_num_tv.setText("共" + totalNum + "件，下单");
				goods_sinle_total_price.setText(format.format(totalPrice));
			} else {
				ToastUtil.showToast(single_context, "选择的商品数量至少为1！", 0);
			}
		}
	};

	/**
	 * 删除商品按钮
	 */
	private View.OnClickListener order_dishes_delete_listener=new View.OnClickListener() {

		// Stores the tapped position on the dialog's confirm button and shows the dialog. Removal
		// happens only in define_delete_linear once confirmed.
		public void onClick(View v) {
			int deleteOrderPosition = Integer.parseInt(String.valueOf(v.getTag()));
			if (deleteOrderDialog == null) {
				setDeleteGoodsFlag();
			}
			determineDelete.setTag(deleteOrderPosition);
			deleteOrderDialog.show();
		}
	};
}
