/*
 * Shows one dish's details and lets the user add a chosen quantity to a cart, then go on to
 * checkout. onCreate reads the dish id, the order and a mode flag from the intent extras, seeds
 * the footer totals and the dish's cart count, then fetches the full dish on a worker thread whose
 * result returns through a Handler that fills the page. In "reserveSeat" mode the cart is the
 * static CommonConstant.RESERVE_FOOD_LIST; in any other mode it goes through ShopCarService. In
 * "index" mode the shop must list "takeaway" among its business models. totalPrice, totalNum and
 * foodNum are shared running totals that onStop zeroes and onRestart rebuilds.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 菜品详情
 */
public class SocietyDishesDetailActivity extends BaseActivity {

	private Context dishes_context;
	private LinearLayout title_right_ll;
	private Button title_right;
	private TextView title;
	/**
	 * Zero-based index of the picture page on screen; the counter shows it plus one.
	 */
	private int curSel;
	private ViewPager dishes_detailes_pager;// 图片滚动 ViewPager
	private TextView dishes_detail_price_tv;
	private Button dishes_detail_num_tv;
	private TextView dishes_detailes_add;
	private Button dishes_detailes_num_down;// 菜品数量减
	private Button dishes_detailes_num_add;// 菜品数量加
	private EditText dishes_detailes_num;// 菜品数量
	private LinearLayout dishes_image_num_ll;
	private TextView dishes_current_image;// 图片张
	private TextView dishes_total_image;// 图片张
	private TextView dishes_detailes_name;// 菜品名称
	private TextView dishes_detailes_price;// 菜品单价
	private TextView dishes_detailes_summary;// 菜品简介
	private SocietyDishesQueryService queryService;
	private FoodWare foodWare;
	private CanYinShop shop = null;
	/**
	 * Cart entries last loaded for this shop, or the static reserve list itself in "reserveSeat"
	 * mode.
	 */
	private List<FoodWare> shopCarList = null;
	private Double totalPrice = 0d;
	private int totalNum = 0;
	private ShopCarService shopCarService;
	/**
	 * Added-to-cart flag taken from the passed dish; it is copied onto the fetched dish once the
	 * detail query succeeds.
	 */
	private boolean isAddShopCar = false;
	/**
	 * Mode read from the extras; the code branches on "index" and "reserveSeat", and any other
	 * value takes the ShopCarService path.
	 */
	private String activityFlag = null;
	private LoadStateView loadStateView;
	private FoodOrder foodOrder;
	/**
	 * Number of picture pages, used by the page listener to bound positions.
	 */
	private int viewCount;
	private TextView dishes_detailes_activity_price;// 活动价格
	private DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 小数点后两位
	private int foodId;
	/**
	 * Quantity of this dish already in the cart; each add stores foodNum plus the new amount as
	 * the dish's number.
	 */
	private int foodNum = 0;
	private Dialog dialog;
	private LinearLayout title_left_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dishes_detail);
		dishes_context = SocietyDishesDetailActivity.this;
		ExitUtil.getInstance().addActivity(this);
		// Views are looked up first because initializePage and bindListener use them; the detail
		// query runs last, once the page and its totals are ready.
		this.registerView();
		this.initializePage();
		this.bindListener();
		// 获取菜品详情数据
		queryDishesDetail();
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		// The share button starts visible; the Handler hides it again when the detail query fails.
		title_right_ll.setVisibility(View.VISIBLE);
		title_right
				.setBackgroundResource(R.drawable.society_business_share_image);
		title = (TextView) findViewById(R.id.title_tv);
		dishes_detailes_pager = (ViewPager) findViewById(R.id.dishes_detailes_pager);
		dishes_detail_price_tv = (TextView) findViewById(R.id.dishes_detail_price_tv);
		dishes_detail_num_tv = (Button) findViewById(R.id.dishes_detail_num_tv);
		dishes_detailes_add = (TextView) findViewById(R.id.dishes_detailes_add);
		dishes_detailes_num_down = (Button) findViewById(R.id.dishes_detailes_num_down);
		dishes_detailes_num_add = (Button) findViewById(R.id.dishes_detailes_num_add);
		dishes_detailes_num = (EditText) findViewById(R.id.dishes_detailes_num);
		dishes_image_num_ll = (LinearLayout) findViewById(R.id.dishes_image_num_ll);
		// The picture counter stays hidden until stuffPageShow finds at least one picture.
		dishes_image_num_ll.setVisibility(View.GONE);
		dishes_current_image = (TextView) findViewById(R.id.dishes_current_image);
		dishes_total_image = (TextView) findViewById(R.id.dishes_total_image);
		dishes_detailes_name = (TextView) findViewById(R.id.dishes_detailes_name);
		dishes_detailes_price = (TextView) findViewById(R.id.dishes_detailes_price);
		dishes_detailes_activity_price = (TextView) findViewById(R.id.dishes_detailes_activity_price);
		dishes_detailes_summary = (TextView) findViewById(R.id.dishes_detailes_summary);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void initializePage() {
		title.setText("菜品详情");
		title_left_ll.setVisibility(View.VISIBLE);
		Intent intent;
		Bundle bundle = new Bundle();
		intent = this.getIntent();
		bundle = intent.getExtras();
		// Without extras the page shows the no-result state and foodId keeps its default of 0.
		if (bundle != null) {
			FoodWare ware = (FoodWare) bundle.getSerializable("foodWare");
			activityFlag = bundle.getString("activityFlag");
			// Only the id and the added flag come from the passed dish; the full dish is fetched
			// later into foodWare.
			this.foodId = ware.getId();
			this.isAddShopCar = ware.isAddCar();
			// When extras exist, foodOrder must be present, because queryShopCarList reads it
			// straight away.
			foodOrder = (FoodOrder) bundle.getSerializable("foodOrder");
			queryShopCarList();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoResult();
			}
		}
	}

	private void queryShopCarList() {
		// Footer totals are seeded from the order passed in, not recomputed from the cart here.
		totalPrice = foodOrder.getTotal();
		totalNum = foodOrder.getFoodNumber();
		shop = foodOrder.getCanYinShop();
		// In "index" mode the shop's models are split on commas and matched exactly against
		// "takeaway": "dinein,takeaway" goes on, "dinein" returns early, leaving the cart count
		// and the footer labels unset.
		if (!StringUtil.isNull(activityFlag)
				&& "index".equals(activityFlag)) {
			boolean isWiamaiShow = false;// 是否显示外卖
			String shopModel = shop.getBussinessModel();
			if(!StringUtil.isNull(shopModel)){
				String[] model = shopModel.split(",");
				for (int i = 0; i < model.length; i++) {
					if(model[i].equals("takeaway")){
						isWiamaiShow = true;
					}
				}
			}else{
				isWiamaiShow = false;
			}
			if (isWiamaiShow == false) {
				return;
			}
		}
		requstShopCar();
		// 设置当前价格信息
		if (totalNum == 0) { // 共XXX份
			dishes_detail_num_tv.setText("共" + totalNum + "份");
		} else { // 去结算(XXX)
			dishes_detail_num_tv.setText("去结算(" + totalNum + ")");
		}
		dishes_detail_price_tv.setText(this.getNowToatlPrice(totalPrice));
	}

	private String getNowToatlPrice(Double param) {
		// Locale.US symbols keep the decimal point a dot, so 12.5 becomes "12.50"; the checkout
		// listener relies on this to parse the text back with Double.valueOf.
		return format.format(param);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_share_ll_listener);
		dishes_detailes_add.setOnClickListener(dishes_detailes_add_listener);
		dishes_detail_num_tv.setOnClickListener(dishes_detail_num_listener);
		dishes_detailes_num_down.setOnClickListener(num_down_listener);
		dishes_detailes_num_add.setOnClickListener(num_add_listener);
	}

	/**
	 * 左上角返回
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * Holds the text built when the dialog opens and is replaced by the edited text on submit.
	 */
	private String shareText = null;
	
	/**
	 * 分享
	 */
	private OnClickListener title_right_share_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// A new dialog is built on every tap; the field keeps the latest one so the inner
			// listeners and ShareUtil dismiss that one.
			dialog = new Dialog(dishes_context, R.style.dialog);
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("我在【社区部落】中发现");
			sbuf.append(shop.getShopName());
			sbuf.append("商家的菜品不错噢，味道美极了。想了解详情请下载【社区部落】客户端吧！http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society");
			shareText = sbuf.toString();
			LayoutInflater inflater = LayoutInflater.from(dishes_context);
			View shareDailogView = inflater.inflate(
					R.layout.activity_bussiness_share_dialog, null);
			LinearLayout closeIv = (LinearLayout) shareDailogView
					.findViewById(R.id.bussiness_share_dialog_close_btn);
			final TextView titleTv = (TextView) shareDailogView
					.findViewById(R.id.business_share_dialog_title_tv);
			final Button msgBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_message);
			final Button weiXinBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weixin);
			final Button weiBoBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_weibo);
			final Button shareSubmitBtn = (Button) shareDailogView
					.findViewById(R.id.bussiess_share_dialog_submit);
			final EditText contentEdt = (EditText) shareDailogView
					.findViewById(R.id.bussiess_share_content);
			contentEdt.setText(shareText);
			// The submit button's tag records the chosen channel: 1 WeChat Moments, 2 Weibo, 4
			// SMS. The default of 1 matches the pressed WeChat look set next.
			shareSubmitBtn.setTag(1);
			weiXinBtn
					.setBackgroundResource(R.drawable.share_dialog_weixin_press);
			weiXinBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("微信朋友圈");
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_press);
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(1);
				}
			});
			weiBoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("新浪微博");
					weiBoBtn
							.setBackgroundResource(R.drawable.share_dialog_weibo_press);
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
					shareSubmitBtn.setTag(2);
				}
			});
			msgBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					titleTv.setText("短信好友");
					msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
					weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);;
					weiXinBtn
							.setBackgroundResource(R.drawable.share_dialog_weixin_normal);;
					shareSubmitBtn.setTag(4);
				}
			});
			shareSubmitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareText = contentEdt.getText().toString().trim();
					if (!StringUtil.isNull(shareText)) {
						// This is the tag set by whichever channel button was tapped last.
						Integer position = (Integer) v.getTag();
						ShareUtil shareUtil;
						switch (position) {
						case 1:
							shareUtil = new ShareUtil(dishes_context,shareText,dialog);
							shareUtil.registWX();
							// The boolean passed to shareBussinessWX follows checkVersion's
							// result.
							if (shareUtil.checkVersion()) {
								shareUtil.shareBussinessWX(true);
							} else {
								shareUtil.shareBussinessWX(false);
							}
							break;
						case 2:
							ShareUtil shareUtilWb = new ShareUtil(dishes_context,shareText,dialog);
							shareUtilWb.shareWb();
							break;
						case 4:// 短信分享
							// "smsto:" with no number opens a message with the body filled in and
							// no recipient. This case dismisses the dialog itself, while the other
							// cases hand it to ShareUtil.
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", shareText);
							dishes_context.startActivity(mIntent);
							dialog.dismiss();
							break;

						default:
							break;
						}
					} else {
						// If the text is blank after trimming, the dialog stays open and only a
						// toast is shown.
						ToastUtil.showToast(dishes_context, "请填写您的分享内容!",
								Toast.LENGTH_SHORT);
					}
				}
			});
			closeIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(shareDailogView);
			dialog.show();
		}
	};

	// 重新加载
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the no-network and load-error states to retry the detail query.
			queryDishesDetail();
		}
	};
	private OnClickListener num_down_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The lower bound is 1: "3" becomes "2", while "1", empty or non-digit text all become
			// "1". The cursor is moved to the end of the text.
			String numStr = dishes_detailes_num.getText().toString().trim();
			if (!TextUtils.isEmpty(numStr) && TextUtils.isDigitsOnly(numStr)) {
				Integer num = Integer.parseInt(numStr);
				if (num > 1) {
					num--;
					dishes_detailes_num.setText(String.valueOf(num));
					dishes_detailes_num.setSelection(String.valueOf(num)
							.length());
				} else {
					dishes_detailes_num.setText("1");
					dishes_detailes_num.setSelection(1);
				}
			} else {
				dishes_detailes_num.setText("1");
				dishes_detailes_num.setSelection(1);
			}
		}
	};
	private OnClickListener num_add_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String numStr = dishes_detailes_num.getText().toString().trim();
			if (!TextUtils.isEmpty(numStr) && TextUtils.isDigitsOnly(numStr)) {
				Integer num = Integer.parseInt(numStr);
				// The upper bound is 99999; at the cap a tap changes nothing, and empty or
				// non-digit text resets to "1".
				if (num < 99999) {
					num++;
					dishes_detailes_num.setText(String.valueOf(num));
					dishes_detailes_num.setSelection(String.valueOf(num)
							.length());
				}
			} else {
				dishes_detailes_num.setText("1");
				dishes_detailes_num.setSelection(1);
			}
		}
	};

	/**
	 * 加入购物车事件处理
	 */
	private boolean isSuccess = false;
	private OnClickListener dishes_detailes_add_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// This is the same takeaway check as in queryShopCarList, but here a failure is
			// reported with a toast and the add is refused.
			if (!StringUtil.isNull(activityFlag)
					&& "index".equals(activityFlag)) {
				boolean isWiamaiShow = false;// 是否显示外卖
				String shopModel = shop.getBussinessModel();
				if(!StringUtil.isNull(shopModel)){
					String[] model = shopModel.split(",");
					for (int i = 0; i < model.length; i++) {
						if(model[i].equals("takeaway")){
							isWiamaiShow = true;
						}
					}
				}else{
					isWiamaiShow = false;
				}
				if (isWiamaiShow == false) {
					ToastUtil.showToast(dishes_context, "对不起，该餐厅暂不支持外卖服务！",
							Toast.LENGTH_SHORT);
					return;
				}
			}
			// Empty or non-digit text and a value of zero get different toasts; only a positive
			// count goes on.
			String unmStr = dishes_detailes_num.getText().toString().trim();
			Integer addNum = 0;
			if (TextUtils.isEmpty(unmStr) || !TextUtils.isDigitsOnly(unmStr)) {
				ToastUtil.showToast(dishes_context, "请输入正确的购买数量！",
						Toast.LENGTH_SHORT);
			} else {
				addNum = Integer.parseInt(unmStr);
				if (addNum <= 0) {
					ToastUtil.showToast(dishes_context, "请输入正确的菜品数量！",
							Toast.LENGTH_SHORT);
				} else {
					// The service is created lazily and may already exist from requstShopCar.
					if (shopCarService == null) {
						shopCarService = new ShopCarServiceImpl(dishes_context);
					}
					if (!StringUtil.isNull(activityFlag)
							&& "reserveSeat".equals(activityFlag)) {
						// The stored number is the earlier quantity plus the new one: foodNum 2
						// plus 3 stores 5. Any entry with the same id is removed before the add,
						// so the dish is listed once.
						foodWare.setNumber(addNum+foodNum);
						foodWare.setAddCar(true);
						if(CommonConstant.RESERVE_FOOD_LIST!= null && CommonConstant.RESERVE_FOOD_LIST.size()>0){
							for (int i= 0; i<CommonConstant.RESERVE_FOOD_LIST.size(); i++){
								if(CommonConstant.RESERVE_FOOD_LIST.get(i).getId().intValue() == foodId){
									CommonConstant.RESERVE_FOOD_LIST.remove(i);
								}
							}
						}
						CommonConstant.RESERVE_FOOD_LIST.add(foodWare);
						// Only the newly added amount is priced: at 12.5 each, adding 3 raises
						// totalPrice by 37.5.
						totalPrice += foodWare.getPrice() * addNum;
						dishes_detail_price_tv.setText(getNowToatlPrice(totalPrice));
						totalNum += addNum;
						dishes_detail_num_tv.setText("去结算(" + totalNum + ")");
						foodNum = addNum+foodNum;
					} else {
						// The shop's id, name, delivery base ("0.00" when null), delivery time and
						// hours are copied onto the dish before it is saved under the "canyin"
						// type.
						foodWare.setNumber(addNum+foodNum);
						foodWare.setShopId(shop.getId());
						foodWare.setShopName(shop.getShopName());
						foodWare.setShopSendPrice(shop.getDeliveryBase() == null ? "0.00"
								: String.valueOf(shop.getDeliveryBase()));
						foodWare.setShopSendTime(shop.getDeliveryTime());
						foodWare.setShopTime(shop.getShopTime());
						isSuccess = shopCarService.addToShopCar(foodWare,"canyin", "");
						if (isSuccess) {
							foodWare.setAddCar(true);
							ToastUtil.showToast(dishes_context, "购物车添加成功！",
									Toast.LENGTH_SHORT);

							totalPrice += foodWare.getPrice() * addNum;
							dishes_detail_price_tv
									.setText(getNowToatlPrice(totalPrice));
							totalNum += addNum;
							dishes_detail_num_tv.setText("去结算(" + totalNum + ")");
							String curTotalPrice = getNowToatlPrice(totalPrice);
							// The order total takes totalPrice only when it is positive, otherwise
							// 0, and its count is updated, so the order handed to checkout matches
							// the footer.
							if (!StringUtil.isNull(curTotalPrice)
									&& totalPrice > 0) {
								foodOrder.setTotal(totalPrice);
							} else {
								foodOrder.setTotal(0d);
							}
							foodOrder.setNumber(totalNum);

							// foodNum grows only on a successful save; on failure the dish is
							// marked not added and the totals stay unchanged.
							foodNum = addNum+foodNum;
						} else {
							foodWare.setAddCar(false);
							ToastUtil.showToast(dishes_context, "购物车添加失败！",
									Toast.LENGTH_SHORT);
						}
					}
				}
			}
		};
	};
	/**
	 * 去结算
	 */
	private OnClickListener dishes_detail_num_listener = new OnClickListener() {
		// Checkout needs a positive count and price, and the two-decimal total must reach the
		// delivery base, with null counted as 0. With a base of 20, a total of 19.999 formats to
		// "20.00" and passes.
		public void onClick(View v) {
			// 价格判断
			if (totalNum > 0
					&& totalPrice > 0
					&& Double.valueOf(getNowToatlPrice(totalPrice)) >= (shop
							.getDeliveryBase() == null ? 0d : shop.getDeliveryBase())) {
				// If the user is not logged in, the login screen opens and this page stays.
				boolean isLogin = ActivityUtil.isLogin(dishes_context);
				if (isLogin) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Reserve mode passes only the shop and finishes this page, because the dishes
					// live in the static list. Other modes pass foodOrder and keep this page, so
					// onRestart rebuilds its totals on return.
					if (!StringUtil.isNull(activityFlag)
							&& "reserveSeat".equals(activityFlag)) {
						intent.setClass(dishes_context,
								SocietyReserveSeatActivity.class);
						bundle.putSerializable("canYinShop", foodOrder.getCanYinShop());
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						activityFlag = null;
					} else {
						intent.setClass(dishes_context,
								SocietyDishesSingleActivity.class);
						bundle.putSerializable("foodOrder", foodOrder);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					ActivityUtil.showLoginActivity(dishes_context);
				}
			} else {
				// When both totals are zero, the "nothing added" toast shows. Otherwise the
				// shortfall is shown unformatted: a base of 20 and a total of 15.5 gives "4.5".
				if (totalNum == 0 && totalPrice == 0) {
					ToastUtil.showToast(dishes_context, "您还未添加菜品哦！",
							Toast.LENGTH_SHORT);
				} else {
					ToastUtil
							.showToast(
									dishes_context,
									"您还差"
											+ ((shop.getDeliveryBase() == null ? 0d : shop.getDeliveryBase()) - totalPrice)
											+ "元才够起送价哦！", Toast.LENGTH_SHORT);
				}
			}
		};
	};

	/**
	 * 查询菜品详情
	 */
	private void queryDishesDetail() {
		// With no network, no thread is started; the no-connection state offers a retry through
		// the reload listener.
		boolean is_intent = ActivityUtil.checkNetWork(dishes_context);
		if (is_intent) {
			if (loadStateView != null) {
				loadStateView.startLoad();
			}
			// The query runs off the UI thread and reports back only through the Handler.
			Thread thread = new Thread(new QureryDishesDetailThread());
			thread.start();
		} else {
			if (loadStateView != null) {
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}

	/**
	 * The handler is created as the activity is built, so it uses that thread's Looper and
	 * handleMessage can touch views.
	 */
	private Handler QureryDishesDetailHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (loadStateView != null) {
				loadStateView.stopLoad();
			}
			// The fetched object has replaced foodWare, so the added flag from the intent is
			// copied onto it before the page is filled.
			if ("success".equals(result)) {
				foodWare.setAddCar(isAddShopCar);
				stuffPageShow(true);
			} else if ("error".equals(result)) {
				if (loadStateView != null) {
					loadStateView.showNoResult();
				}
				if (title_right_ll.getVisibility() == View.VISIBLE) {
					title_right_ll.setVisibility(View.GONE);
				}
			} else if ("timeout".equals(result)) {
				if (title_right_ll.getVisibility() == View.VISIBLE) {
					title_right_ll.setVisibility(View.GONE);
				}
				if (loadStateView != null) {
					loadStateView.showError();
					loadStateView
							.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
		};
	};

	/**
	 * 获取菜品详情线程
	 */
	private class QureryDishesDetailThread implements Runnable {

		@Override
		public void run() {
			// The outcome is mapped to a result: a dish with a name gives "success", a dish with
			// an empty name gives "error", and null gives "timeout".
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (queryService == null) {
				queryService = new SocietyDishesQueryServiceImpl(
						dishes_context);
			}
			foodWare = queryService.queryDishesDetail(foodId);
			if (foodWare != null && !StringUtil.isNull(foodWare.getName())) {
				// If the fetched dish has no positive shop id, the shop from the passed order
				// supplies the id and the delivery base.
				if (StringUtil.isNull(String.valueOf(foodWare.getShopId()))
						|| foodWare.getShopId() <= 0) {
					foodWare.setShopId(shop.getId());
					foodWare.setShopSendPrice(String.valueOf("" + shop.getDeliveryBase()));
				}
				bundle.putString("result", "success");
			} else if (foodWare != null && StringUtil.isNull(foodWare.getName())) {
				bundle.putString("result", "error");
			} else if (foodWare == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			QureryDishesDetailHandle.sendMessage(message);
		}
	}

	/**
	 * Fills the page only when flag is true.
	 */
	private void stuffPageShow(boolean flag) {
		if (flag) {
			title.setText(foodWare.getName());
			dishes_detailes_name.setText(foodWare.getName());
			// A null price is shown as "0.00".
			dishes_detailes_price.setText(format
					.format(foodWare.getPrice() != null ? foodWare.getPrice()
							: 0));
			// The old price is shown struck through only for special dishes with a positive old
			// price; otherwise that line is hidden.
			if (foodWare.isSpecial() && foodWare.getOldPrice() != null
					&& foodWare.getOldPrice() > 0) {
				if (dishes_detailes_activity_price.getVisibility() == View.GONE) {
					dishes_detailes_activity_price
							.setVisibility(View.VISIBLE);
				}
				dishes_detailes_activity_price.setText("原价:¥"
						+ StringUtil.formatPrice(foodWare.getOldPrice()));
				dishes_detailes_activity_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				dishes_detailes_activity_price.setVisibility(View.GONE);
			}
			if(!StringUtil.isNull(foodWare.getContent())){
				dishes_detailes_summary.setText("简介：" + foodWare.getContent());
			}else{
				dishes_detailes_summary.setText("简介：" + "暂无简介");
			}
			
			if (!StringUtil.isNull(foodWare.getMaxPicture())) {
				dishes_image_num_ll.setVisibility(View.VISIBLE);
			} else {
				dishes_image_num_ll.setVisibility(View.GONE);
			}

			// Pictures are separated by ";", so "a.jpg;b.jpg" gives two pages. A null value gives
			// no pages. ";" alone splits to nothing, so the whole string becomes the single entry.
			String[] data = foodWare.getMaxPicture() == null ? new String[0] : foodWare.getMaxPicture().split(";");
			if ((data == null || data.length <= 0) && foodWare.getMaxPicture() != null) {
				data = new String[] { foodWare.getMaxPicture() };
			}
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(data,
					R.layout.adapter_rent_detail_image_rl);
			dishes_detailes_pager.setAdapter(viewPagerAdapter);
			dishes_detailes_pager.setOnPageChangeListener(new OnPageChangeListener());
			viewCount = data.length;
			dishes_total_image.setText(new StringBuilder(String
					.valueOf(viewCount)).toString());
			// The counter restarts at the first page, shown as "1" of the total.
			curSel = 0;
			dishes_current_image.setText(new StringBuilder(String.valueOf(curSel + 1)).toString());
		}
	}

	/**
	 * 查询购物车菜品
	 */

	private void requstShopCar() {
		// Finds this dish's quantity by id in the chosen cart; if several entries match, the last
		// one wins, and with no match foodNum keeps its value.
		if (!StringUtil.isNull(activityFlag)
				&& "reserveSeat".equals(activityFlag)) {
			if(CommonConstant.RESERVE_FOOD_LIST!= null && CommonConstant.RESERVE_FOOD_LIST.size()>0){
				for (int i= 0; i<CommonConstant.RESERVE_FOOD_LIST.size(); i++){
					if(CommonConstant.RESERVE_FOOD_LIST.get(i).getId().intValue() == foodId){
						foodNum = CommonConstant.RESERVE_FOOD_LIST.get(i).getNumber();
					}
				}
			}
		} else {
			if (shopCarService == null) {
				shopCarService = new ShopCarServiceImpl(dishes_context);
			}
			// The ordinary cart is queried per shop, using the shop from the passed order.
			shopCarList = shopCarService.queryShopCarCanyinPojoByShopId(shop.getId());
			if (shopCarList != null && shopCarList.size() > 0) {
				for (int i = 0; i < shopCarList.size(); i++) {
					if (shopCarList.get(i).getId().intValue() == foodId) {
						foodNum = shopCarList.get(i).getNumber();
					}
				}
			}
		}
	}

	/**
	 * 重新设置页面数据
	 */
	private void afreshPageData() {
		// Rebuilds the totals from the cart, or from the static reserve list in "reserveSeat"
		// mode: 2 at 12.50 plus 1 at 8.00 gives "33.00" and a
		// count of 3. foodNum and the added flag are reset first, so a dish gone from the cart
		// reads as not added.
		totalPrice = 0D;
		totalNum = 0;
		foodNum = 0;
		if (shopCarService == null) {
			shopCarService = new ShopCarServiceImpl(dishes_context);
		}
		if (!StringUtil.isNull(activityFlag)
				&& "reserveSeat".equals(activityFlag)) {
			// In reserve mode this is the static list itself, not a copy of it.
			shopCarList = CommonConstant.RESERVE_FOOD_LIST;
		} else {
			shopCarList = shopCarService.queryShopCarCanyinPojoByShopId(shop.getId());
		}
		if (shopCarList != null && shopCarList.size() > 0) {
			if (foodWare != null) {
				foodWare.setAddCar(false);
			}
			for (int i = 0; i < shopCarList.size(); i++) {
				if (foodWare != null && foodWare.getId() != null
						&& foodWare.getId().equals(shopCarList.get(i).getId())) {
					foodNum = shopCarList.get(i).getNumber();
					foodWare.setAddCar(true);
				}
				// Each entry adds price times number to the total and its number to the count,
				// whichever dish it is.
				totalPrice += shopCarList.get(i).getPrice()
						* shopCarList.get(i).getNumber();
				totalNum += shopCarList.get(i).getNumber();
			}
		} else if (foodWare != null) {
			foodWare.setAddCar(false);
		}
		dishes_detail_price_tv.setText(getNowToatlPrice(totalPrice));
		if (totalNum == 0) { // 共XXX份
			dishes_detail_num_tv.setText("共" + totalNum + "份");
		} else { // 去结算(XXX)
			dishes_detail_num_tv.setText("去结算(" + totalNum + ")");
		}
	}

	// 滚动切换监听，保障切换图片时图片张数同步切换
	private class OnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions outside the page range and repeats of the current page are ignored;
			// position 2 is shown as "3".
			if (position >= 0 && position <= viewCount - 1
					&& curSel != position) {
				curSel = position;
				dishes_current_image.setText(new StringBuilder(String
						.valueOf(curSel + 1)).toString());
			}
		}
	}

	/**
	 * Makes one page per picture path, each loading its image on its own AsyncTask.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private String[] data;
		private LayoutInflater inflater;
		private int resouce;

		public ViewPagerAdapter(String[] data, int resoure) {
			this.resouce = resoure;
			this.data = data;
			inflater = LayoutInflater.from(dishes_context);
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			final RelativeLayout rl = (RelativeLayout) inflater.inflate(resouce,
					null);
			rl.setTag(position);
			final ImageView imageView = (ImageView) rl
					.findViewById(R.id.society_rental_detail_image);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ActivityUtil.dip2px(dishes_context, 250.0F));
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.canyin_icon);
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... arg0) {
					// The path is fetched through DownloadBitmap under "canyin"; a null stream
					// gives a null bitmap, and the placeholder is then decoded in its place.
					InputStream is = DownloadBitmap.getInputStream(dishes_context, "canyin", data[position]);
					return is != null ? BitmapFactory.decodeStream(is) : null;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result == null) {
						result = BitmapFactory.decodeResource(getResources(),
								R.drawable.canyin_icon);
					}
					int bmWidth = result.getWidth();
					int bmHeight = result.getHeight();
					int imageWidth = ActivityUtil.getWindowWidth(dishes_context);
					// The height is scaled to keep the aspect ratio at screen width: 1080 wide
					// with an 800×600 bitmap gives 1080*600/800 = 810. The multiply comes first so
					// integer division loses less. The pager is resized too, so the last image to
					// load sets its height.
					int imageHeight = imageWidth * bmHeight / bmWidth;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageWidth, imageHeight);
					imageView.setLayoutParams(params);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							imageWidth, imageHeight);
					dishes_detailes_pager.setLayoutParams(params2);
					imageView.setImageBitmap(result);
					super.onPostExecute(result);
				}
			}.execute();
			((ViewPager) view).addView(rl);
			return rl;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 用户从Restart状态返回到Running状态时重新查询购物车信息并刷新页面数据。
	 */
	@Override
	protected void onRestart() {
		// Totals zeroed in onStop are rebuilt from the cart before the page shows again.
		afreshPageData();
		super.onRestart();
	}

	/**
	 * 还原总价和总数
	 */
	@Override
	protected void onStop() {
		// Zeroed on stop; onRestart rebuilds them from the cart or reserve list, so additions are never counted
		// twice.
		totalPrice = 0D;
		totalNum = 0;
		super.onStop();
	}

	/**
	 * 回收图片缓存
	 */
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Image URLs cached for this page are stored under this class name; each memory-cache key
		// is the class name, a "-", then the URL.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyDishesDetailActivity.class.getName());
		if(urlList!= null && urlList.size()>0){
			for (int i=0; i<urlList.size();i++) {
				String url = SocietyDishesDetailActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// System.gc only asks for a collection; the runtime may ignore it.
		System.gc();
		super.onDestroy();
	}
}
