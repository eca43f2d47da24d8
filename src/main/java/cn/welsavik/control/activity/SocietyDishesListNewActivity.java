/*
 * Shows a restaurant's dishes grouped by category and lets the user add or remove them from a
 * cart, search them by typed or spoken text, and go on to checkout. The activity runs in one of
 * two modes: when the intent's "activityFlag" is "reserveSeat" the cart is the shared in-memory
 * CommonConstant.RESERVE_FOOD_LIST, otherwise it is the ShopCarService store keyed by the shop id.
 * Dishes and categories load on worker threads that hand their results to two Handlers, and the
 * category handler merges them into foodSortList, the grouped list the main adapter and the left
 * category bar both index into. Totals live in totalPrice and totalNum; queryShopCarList
 * recomputes them from the cart and copies them into foodOrder, which the checkout and detail
 * screens receive.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodType;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the shop from the intent in onCreate, so canYinShop and foodOrder exist only when the
 * launching intent carries extras; most handlers below dereference both.
 */
public class SocietyDishesListNewActivity extends BaseActivity implements RecognizerDialogListener{
	/**
	 * Set to the live activity in onCreate and reset to null in onDestroy, so outside code sees
	 * null once the screen is destroyed.
	 */
	public static SocietyDishesListNewActivity instance = null;
	private Context dishes_context;
	
	private LinearLayout title_left_ll;					// 标题的返回按钮
	private TextView title;								// 标题的文字
	private TextView dishes_price_new_tv;				// 已选菜品的总价格
	private Button dishes_num_new_bt;					// 去结算按钮（显示已选菜品的数量）
	private RelativeLayout dishes_list_search_rl;		// 搜索按钮
	private TextView dishes_type_hint;					// 商品的分类提示
	private View dishes_type_view;						// 分割线
	private ListView dishes_type_list;					// 左侧的大类别List
	private ListView dishes_list_lv;					// 菜品列表
	private LoadStateView loadStateView;				// 菜品列表加载提示显示
	
	/**
	 * Running cart total; rebuilt from the cart by queryShopCarList, and adjusted in place by the
	 * search-result toggle without rereading the cart.
	 */
	private Double totalPrice = 0.00d;					// 总价格
	/**
	 * Number of units in the cart: queryShopCarList sums each item's number, while the search
	 * toggle steps it by exactly one.
	 */
	private int totalNum = 0;							// 总数量
	private CanYinShop canYinShop;						// 餐饮商家
	/**
	 * Refreshed by every non-reserve queryShopCarList call; the list query and onRestart compare
	 * dish ids against it to mark rows as already in the cart.
	 */
	private List<FoodWare> shopCarList = null;			// 获取的购物车中商品信息，当取消添加时候的判断使用
	private List<FoodType> typesList;					// 获取的后台的菜品的分类信息
	/**
	 * Replaced on the main thread by each list query result, whether that query came from the main
	 * list or from a search.
	 */
	private List<FoodWare> foodList = null;				// 请求餐饮商品列表的时候，返回的列表集合
	/**
	 * Dishes ordered category by category, with a negative-id placeholder row for each category
	 * that has no dishes; row positions here are what list taps and FoodType counts refer to.
	 */
	private List<FoodWare> foodSortList = null;			// 排列好类别的商品信息列表（list显示使用）
	private PageBean pageBean;
	/**
	 * Only the exact value "reserveSeat" switches the screen into table-reservation mode; any
	 * other value or null uses the persistent cart.
	 */
	private String activityFlag = null;					// 判断是否是预订餐桌的标识
	
	private SocietyDishesQueryService queryService;		// 查询菜品
	private ShopCarService shopCarService;				// 添加到购物车
	private FoodOrder foodOrder;						// 需要传递的数据对象
	/**
	 * Always two decimals with a '.' separator, whatever the device locale, because checkout
	 * parses this text back with Double.valueOf.
	 */
	private DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	/** 语音识别 */
	private RecognizerDialog iatDialog;								// 语音识别的对话框
	private String mInitParams;										// 请求参数
	/**
	 * "search" while the search box holds text and "" when it is empty; a list query reads it
	 * once, when its runnable is built, to decide which list receives the result.
	 */
	private String queryFlag = "";									// 查询标识
	
	private RelativeLayout dishes_list_search_sousuo_rl;			// 执行搜索
	private EditText dishes_list_search_name;						// 搜索的内容
	private RelativeLayout dishes_list_search_voice_rl;				// 语音
	private ListView dishes_list_search_lv;							// 展示的搜索结果列表
	private LinearLayout dishes_search_noresult_ll;					// 无数据查询提示
	
	// 弹出窗口
	private PopupWindow mPopupWindow;

	/**
	 * Mirrors the search box text through the TextWatcher and is the condition passed to the dish
	 * query, so a non-search load sends whatever the box last held.
	 */
	private String searchConditions = null;
	
	// 适配器
	private DishesListAdapter dishesAdapter = null;
	private DishesSearchListAdapter searchListAdapter = null;

	/**
	 * Order matters: views must be found before initializePage writes to them, and initializePage
	 * builds the popup whose views bindListener then attaches listeners to; only after that is the
	 * first dish query started with the loading indicator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dishes_list_new);
		dishes_context = SocietyDishesListNewActivity.this;
		instance = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
		getServerData(true);
	}
	
	/**
	 * 注册View
	 */
	private void registerView() {
		// 标题控件
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		dishes_price_new_tv = (TextView) findViewById(R.id.dishes_price_new_tv);
		dishes_num_new_bt = (Button) findViewById(R.id.dishes_num_new_bt);
		dishes_list_search_rl = (RelativeLayout) findViewById(R.id.dishes_list_search_rl);
		dishes_type_list = (ListView) findViewById(R.id.dishes_type_list);
		dishes_list_lv = (ListView) findViewById(R.id.dishes_list_lv);
		dishes_type_hint = (TextView) findViewById(R.id.dishes_type_hint);
		dishes_type_view = (View) findViewById(R.id.dishes_type_view2);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/**
	 * 初始化操作
	 */
	private void initializePage() {
		title.setText("菜品列表");
		title_left_ll.setVisibility(View.VISIBLE);
		if(getIntent().getExtras() != null) {
			foodOrder = new FoodOrder();
			canYinShop = (CanYinShop) getIntent().getExtras().getSerializable("canYinShop");
			foodOrder.setCanYinShop(canYinShop);
			activityFlag = getIntent().getExtras().getString("activityFlag");
			
		}  
		
		// 语音识别请求参数
		mInitParams = "appid=" + "YOUR_APP_ID";
		
		iatDialog = new RecognizerDialog(this, mInitParams);
		iatDialog.setListener(this);
		
		queryShopCarList();
		setPopupWindow();
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		dishes_list_search_rl.setOnClickListener(dishes_list_search_listener);
		dishes_num_new_bt.setOnClickListener(dishes_num_new_listener);
		dishes_list_search_sousuo_rl.setOnClickListener(dishes_list_search_sousuo_listener);
		dishes_list_search_voice_rl.setOnClickListener(dishes_list_search_voice_listener);
		dishes_list_search_name.addTextChangedListener(dishes_list_search_name_listener);
	}
	
	/**
	 * Both modes sum price times number per cart entry. For example, entries 12.5 x 2 and 8 x 1
	 * give totalPrice 33.0 and totalNum 3, so the button reads "去结算 ( 3 )" and the price "33.00".
	 * An empty cart leaves both at zero and drops the count from the button text. The results are
	 * copied into foodOrder at the end, so callers rely on foodOrder having been created.
	 */
	private void queryShopCarList() {
		totalNum = 0;
		totalPrice = 0.0d;
		if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
			if(CommonConstant.RESERVE_FOOD_LIST != null && CommonConstant.RESERVE_FOOD_LIST.size() > 0) {
				for(int i = 0; i < CommonConstant.RESERVE_FOOD_LIST.size(); i++) {
					totalPrice = totalPrice + CommonConstant.RESERVE_FOOD_LIST.get(i).getPrice() * CommonConstant.RESERVE_FOOD_LIST.get(i).getNumber();
					totalNum = totalNum + CommonConstant.RESERVE_FOOD_LIST.get(i).getNumber();
				}
				dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
				dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
			} else {
				dishes_num_new_bt.setText("去结算");
				dishes_price_new_tv.setText("0.00");
			}
		} else {
			// Created lazily and kept, so later calls reuse the same service instance.
			if(shopCarService == null) {
				shopCarService = new ShopCarServiceImpl(dishes_context);
			}
			// Stores the fetched list in the field so dish queries and onRestart can mark cart
			// rows by id.
			shopCarList = shopCarService.queryShopCarCanyinPojoByShopId(canYinShop.getId());
			if(shopCarList != null && shopCarList.size() > 0) {
				for(int i = 0; i < shopCarList.size(); i++) {
					totalPrice = totalPrice + (shopCarList.get(i).getPrice() * shopCarList.get(i).getNumber());
					totalNum = totalNum + shopCarList.get(i).getNumber();
				}
				dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
			} else {
				dishes_num_new_bt.setText("去结算");
			}
			dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
		}
		
		foodOrder.setTotal(totalPrice);	
		foodOrder.setFoodNumber(totalNum);
	}
	
	/**
	 * 格式化价格
	 */
	private String getNowToatlPrice(Double price) {
		return format.format(price);
	}
	
	/**
	 * 访问后台获取数据
	 */
	private void getServerData(boolean flag) {
		if (ActivityUtil.checkNetWork(dishes_context)) {
			if(flag) {
				if(loadStateView != null) {
					loadStateView.startLoad();
				}
			}
			// The runnable captures queryFlag and searchConditions as it is constructed here on
			// the main thread, before the worker starts.
			Thread thread = new Thread(new QueryDishesListThread());
			thread.start();
		} else {
			if(loadStateView != null) {
				loadStateView.stopLoad();
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}
	}
	
	/**
	 * Back in the title bar first closes an open search popup; otherwise reservation mode returns
	 * to the seat screen with the shop and finishes this one, and normal mode uses the standard
	 * back behaviour.
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				// Clearing the flag makes the next list query a non-search load, so its result
				// goes to the main list.
				queryFlag = null;
				dishes_search_noresult_ll.setVisibility(View.GONE);
			} else {
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(dishes_context, SocietyReserveSeatActivity.class);
					bundle.putSerializable("canYinShop", canYinShop);
					intent.putExtras(bundle);
					SocietyDishesListNewActivity.this.startActivity(intent);
					SocietyDishesListNewActivity.this.finish();
					activityFlag = null;
				} else {
					SocietyDishesListNewActivity.this.onBackPressed();
				}
			}
		}
	};
	
	/**
	 * Resets the popup to an empty state before each showing; setting the text to "" fires the
	 * TextWatcher, which also clears searchConditions and queryFlag.
	 */
	private View.OnClickListener dishes_list_search_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mPopupWindow == null) {
				setPopupWindow();
			}
			dishes_list_search_lv.setAdapter(null);
			dishes_list_search_name.setText("");
			dishes_list_search_name.setHint("请输入菜品名称");
			mPopupWindow.showAsDropDown(title_left_ll, 0, 0);
		}
	};
	
	/**
	 * Requires login first. In reservation mode checkout simply returns to the seat screen;
	 * otherwise it goes on only when the cart is non-empty and the rounded total reaches the
	 * shop's delivery minimum.
	 */
	private View.OnClickListener dishes_num_new_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ActivityUtil.isLogin(dishes_context)) {
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(dishes_context, SocietyReserveSeatActivity.class);
					bundle.putSerializable("canYinShop", canYinShop);
					intent.putExtras(bundle);
					SocietyDishesListNewActivity.this.startActivity(intent);
					SocietyDishesListNewActivity.this.finish();
				} else {
					if (totalNum > 0 && totalPrice > 0 && 
							Double.valueOf(getNowToatlPrice(totalPrice)) >= canYinShop.getDeliveryBase()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(dishes_context, SocietyDishesSingleActivity.class);
						bundle.putSerializable("foodOrder", foodOrder);
						intent.putExtras(bundle);
						SocietyDishesListNewActivity.this.startActivity(intent);
					}  else if (totalNum == 0 && totalPrice == 0) {
						ToastUtil.showToast(dishes_context, "您还未添加菜品哦！", 0);
					} else {
						// The shortfall is computed from the raw total, e.g. a minimum of 20 and a
						// total of 15.5 shows 4.5.
						ToastUtil.showToast(dishes_context, "您还差" + (canYinShop.getDeliveryBase() - totalPrice) + "元才够起送价哦！", 0);
					}
				}
			} else {
				ActivityUtil.showLoginActivity(dishes_context);
			} 
		}
	};
	
	/**
	 * Keeps the floating category header and the left bar in step with the first visible dish row.
	 * Each FoodType count holds that category's first row in foodSortList, so row r belongs to
	 * category i when count(i) <= r < count(i+1), and the last category takes every row from its
	 * start onward.
	 */
	private AbsListView.OnScrollListener dishes_list_listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(typesList != null && typesList.size() > 0 && dishes_type_list.getChildCount() > 0) {
				for(int i = 0; i < typesList.size(); i++) {
					if(i + 1 <= typesList.size() - 1) {
						// Example: with counts 0, 2 and 3, a first visible row of 1 selects the
						// first category and row 2 selects the second.
						if(firstVisibleItem >= typesList.get(i).getCount() && firstVisibleItem < typesList.get(i + 1).getCount()) {
							dishes_type_hint.setText(typesList.get(i).getName());
							// When the category's own first row is at the top, that row already
							// shows its header, so the floating hint and its divider are hidden;
							// deeper rows bring them back.
							if(firstVisibleItem == typesList.get(i).getCount()) {
								if(dishes_type_hint.getVisibility() == View.VISIBLE) {
									dishes_type_hint.setVisibility(View.GONE);
									dishes_type_view.setVisibility(View.GONE);
								} 
							} else {
								if(dishes_type_hint.getVisibility() == View.GONE) {
									dishes_type_hint.setVisibility(View.VISIBLE);
									dishes_type_view.setVisibility(View.VISIBLE);
								}
							}
							
							// 滚动的时候改变左侧的背景色
							for(int j = 0; j < dishes_type_list.getChildCount(); j++) {
								if(i - dishes_type_list.getFirstVisiblePosition() == j) {
									dishes_type_list.getChildAt(j).findViewById(R.id.adapter_dishes_list_select_popup_view).setVisibility(View.VISIBLE);
								} else {
									dishes_type_list.getChildAt(j).findViewById(R.id.adapter_dishes_list_select_popup_view).setVisibility(View.GONE);
								}
								dishes_type_list.getChildAt(j).findViewById(R.id.adapter_dishes_list_select_popup_rl).setBackgroundColor(getResources().getColor(R.color.public_white));
								((TextView) dishes_type_list.getChildAt(j).findViewById(R.id.adapter_dishes_list_select_popup_tv)).setTextColor(0xff999999);
							}
							
							
							// getChildAt returns null when the current category's row is not
							// visible in the bar, and then no row is highlighted.
							View childAt = dishes_type_list.getChildAt(i - dishes_type_list.getFirstVisiblePosition());
							if(childAt != null) {
								RelativeLayout dishes_list_type_rl = (RelativeLayout) childAt.findViewById(R.id.adapter_dishes_list_select_popup_rl);
								dishes_list_type_rl.setBackgroundColor(0xff47aef0);
								((TextView) childAt.findViewById(R.id.adapter_dishes_list_select_popup_tv))
									.setTextColor(0xffffffff);
							}
						}
					} else {
						// The last category has no following start to bound it, so only its lower
						// bound is checked.
						if(firstVisibleItem >= typesList.get(i).getCount()) {
							dishes_type_hint.setText(typesList.get(i).getName());
							if(firstVisibleItem == typesList.get(i).getCount()) {
								if(dishes_type_hint.getVisibility() == View.VISIBLE) {
									dishes_type_hint.setVisibility(View.GONE);
									dishes_type_view.setVisibility(View.GONE);
								} 
							} else {
								if(dishes_type_hint.getVisibility() == View.GONE) {
									dishes_type_hint.setVisibility(View.VISIBLE);
									dishes_type_view.setVisibility(View.VISIBLE);
								}
							}
							for(int k = 0; k < dishes_type_list.getChildCount(); k++) {
								dishes_type_list.getChildAt(k).findViewById(R.id.adapter_dishes_list_select_popup_view)
									.setVisibility(View.GONE);
								dishes_type_list.getChildAt(k).findViewById(R.id.adapter_dishes_list_select_popup_rl)
									.setBackgroundColor(getResources().getColor(R.color.public_lucency));
								((TextView) dishes_type_list.getChildAt(k).findViewById(R.id.adapter_dishes_list_select_popup_tv))
								.setTextColor(0xff999999);
							}
							
							View childAt = dishes_type_list.getChildAt(i - dishes_type_list.getFirstVisiblePosition());
							if(childAt != null) {
								View dishes_list_type_v = (View) childAt.findViewById(R.id.adapter_dishes_list_select_popup_view);
								RelativeLayout dishes_list_type_rl = (RelativeLayout) childAt.findViewById(R.id.adapter_dishes_list_select_popup_rl);
								dishes_list_type_v.setVisibility(View.VISIBLE);
								dishes_list_type_rl.setBackgroundColor(0xff47aef0);
								((TextView) childAt.findViewById(R.id.adapter_dishes_list_select_popup_tv))
									.setTextColor(0xffffffff);
							}
						}
					}
				}
			} 
		}
	};
	
	/**
	 * If dishes are already loaded only the category query failed, so just that query is repeated;
	 * otherwise the whole load starts again with the loading view.
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(foodList != null && foodList.size() > 0) {
				Thread thread = new Thread(new QueryDishesTypeThread());
				thread.start();
			} else {
				getServerData(true);
			}
		}
	};

	// 跳转到菜品详情
	private View.OnClickListener dishes_left_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(dishes_context, SocietyDishesDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("foodWare", foodSortList.get(num));
			if(foodOrder != null) {
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					bundle.putString("activityFlag", activityFlag);
				}
				bundle.putSerializable("foodOrder",  foodOrder);
				intent.putExtras(bundle);
				SocietyDishesListNewActivity.this.startActivity(intent);
			}
		}
	};
	
	// 搜索列表跳转到菜品详情
	private View.OnClickListener dishes_search_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			Intent intent = new Intent(dishes_context, SocietyDishesDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("foodWare", foodList.get(num));
			if(foodOrder != null) {
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					bundle.putString("activityFlag", activityFlag);
				}
				bundle.putSerializable("foodOrder",  foodOrder);
				intent.putExtras(bundle);
				SocietyDishesListNewActivity.this.startActivity(intent);
			}
		}
	};
	
	/**
	 * 列表添加购物车操作以及移出购物车操作
	 */
	private boolean isSuccess = false;
	/**
	 * Toggles one dish from the grouped list in or out of the cart, using the row's addCar flag to
	 * decide the direction. The tag is a foodSortList position and the button image is found
	 * through the visible child at that position. Each successful change calls queryShopCarList,
	 * so totals are recomputed from the cart rather than adjusted in place.
	 */
	private View.OnClickListener dishes_list_add_shopcar_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			ImageView dishes_add_shopcar = (ImageView) dishes_list_lv.getChildAt(num - dishes_list_lv.getFirstVisiblePosition()).findViewById(R.id.dishes_list_add_shopcar);
			if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
				if(foodSortList.get(num).isAddCar()) {
					if(CommonConstant.RESERVE_FOOD_LIST != null && CommonConstant.RESERVE_FOOD_LIST.size() > 0) {
						for(int i = 0; i < CommonConstant.RESERVE_FOOD_LIST.size(); i++) {
							// Removal matches by id and stops at the first match, so one matching
							// entry leaves the reservation list per tap.
							if(CommonConstant.RESERVE_FOOD_LIST.get(i).getId().equals(foodSortList.get(num).getId())) {
								CommonConstant.RESERVE_FOOD_LIST.remove(i);
								foodSortList.get(num).setAddCar(false);
								ToastUtil.showToast(dishes_context, "已将菜品从购物车中移除！", 0);
								queryShopCarList();
								break;
							}
						}
					}
					dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
				} else {
					// 将该商品添加到购物车中
					CommonConstant.RESERVE_FOOD_LIST.add(foodSortList.get(num));
					foodSortList.get(num).setAddCar(true);
					ToastUtil.showToast(dishes_context, "已将菜品添加到购物车中！", 0);
					queryShopCarList();
					dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
				}
			} else {
				// Persistent-cart mode: the service reports success or failure, and the row's flag
				// and image change only on success.
				if(shopCarService == null) {
					shopCarService = new ShopCarServiceImpl(dishes_context);
				}
				if(foodSortList.get(num).isAddCar()) {
					isSuccess = shopCarService.deleteShopCarDirect("canyin", String.valueOf(foodSortList.get(num).getId()));
					if(isSuccess) {
						foodSortList.get(num).setAddCar(false);
						dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
						ToastUtil.showToast(dishes_context, "已将菜品从购物车中移除！", 0);
						queryShopCarList();
					} else {
						ToastUtil.showToast(dishes_context, "菜品从购物车中移除失败！", 0);
					}
				} else {
					// Copies the shop's id, delivery minimum, delivery time and hours onto the
					// dish before saving it to the cart.
					foodSortList.get(num).setShopId(canYinShop.getId());
					foodSortList.get(num).setShopSendPrice(String.valueOf(canYinShop.getDeliveryBase()));
					foodSortList.get(num).setShopSendTime(canYinShop.getDeliveryTime());
					foodSortList.get(num).setShopTime(canYinShop.getShopTime());
					isSuccess = shopCarService.addToShopCar(foodSortList.get(num), "canyin", "list");
					if(isSuccess) {
						foodSortList.get(num).setAddCar(true);
						dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
						ToastUtil.showToast(dishes_context, "已将菜品添加到购物车中！", 0);
						queryShopCarList();
					} else {
						ToastUtil.showToast(dishes_context, "菜品从购物车中移除失败！", 0);
					}
				}
			}
			foodOrder.setTotal(totalPrice);	
			foodOrder.setFoodNumber(totalNum);
		}
	};
	
	// 搜索以及搜索结果对添加购物车以及移出购物车的操作
	private boolean isSearchSuccess = false;
	/**
	 * Toggles a search result in or out of the cart. The tag is a foodList position; because the
	 * grouped list holds separate entries, every foodSortList entry with the same id is given the
	 * same flag and the main adapter is refreshed. Totals are adjusted here by one unit and one
	 * unit price instead of being recomputed from the cart.
	 */
	private View.OnClickListener dishes_search_add_shopcar_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int num = Integer.parseInt(String.valueOf(v.getTag()));
			ImageView dishes_add_shopcar = (ImageView) dishes_list_search_lv.getChildAt(num - dishes_list_search_lv.getFirstVisiblePosition())
				.findViewById(R.id.dishes_list_add_shopcar);
			if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
				if(!foodList.get(num).isAddCar()) { // 未添加到购物车
					// 将该商品添加到购物车
					CommonConstant.RESERVE_FOOD_LIST.add(foodList.get(num));
					foodList.get(num).setAddCar(true);
					for(int j = 0; j < foodSortList.size(); j++) {
						if(String.valueOf(foodSortList.get(j).getId()).equals(String.valueOf(foodList.get(num).getId()))) {
							foodSortList.get(j).setAddCar(true);
						}
					}
					dishesAdapter.notifyDataSetChanged();
					// Adds a single unit's price, e.g. 33.0 plus a 12.5 dish gives 45.5 and the
					// count rises by one.
					totalPrice = totalPrice + foodList.get(num).getPrice();
					dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
					totalNum = totalNum + 1;
					dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
					dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
				} else {
					if(CommonConstant.RESERVE_FOOD_LIST != null && CommonConstant.RESERVE_FOOD_LIST.size() > 0) {
						for(int i = 0; i < CommonConstant.RESERVE_FOOD_LIST.size(); i++) {
							if(String.valueOf(CommonConstant.RESERVE_FOOD_LIST.get(i).getId()).equals(String.valueOf(foodList.get(num).getId()))) {
								CommonConstant.RESERVE_FOOD_LIST.remove(i);
								foodList.get(num).setAddCar(false);
								for(int j = 0; j < foodSortList.size(); j++) {
									if(String.valueOf(foodSortList.get(j).getId()).equals(String.valueOf(foodList.get(num).getId()))) {
										foodSortList.get(j).setAddCar(false);
									}
								}
								dishesAdapter.notifyDataSetChanged();
								// Clamped so the total never goes below zero: a 12.0 dish removed
								// from a 10.0 total leaves 0.
								totalPrice = totalPrice - foodList.get(num).getPrice() > 0 ? totalPrice - foodList.get(num).getPrice() : 0;
								dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
								totalNum = totalNum - 1;
								dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
								break;
							}
						}
					}
					dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
				}
			} else {
				if(shopCarService == null) {
					shopCarService = new ShopCarServiceImpl(dishes_context);
				}
				// Persistent-cart mode updates the flags, the grouped list and the totals only
				// after the service reports success.
				if(foodList.get(num).isAddCar()) {
					isSearchSuccess = shopCarService.deleteShopCarDirect("canyin", String.valueOf(foodList.get(num).getId()));
					if(isSearchSuccess) {
						foodList.get(num).setAddCar(false);
						for(int j = 0; j < foodSortList.size(); j++) {
							if(String.valueOf(foodSortList.get(j).getId()).equals(String.valueOf(foodList.get(num).getId()))) {
								foodSortList.get(j).setAddCar(false);
							}
						}
						dishesAdapter.notifyDataSetChanged();
						dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
						ToastUtil.showToast(dishes_context, "已将菜品从购物车中移除！", 0);
						totalPrice = totalPrice - foodList.get(num).getPrice() > 0 ? totalPrice - foodList.get(num).getPrice() : 0;
						dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
						totalNum = totalNum - 1;
						if (totalNum == 0) {
							dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
						} else {
							dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
						}
					} else {
						ToastUtil.showToast(dishes_context, "菜品从购物车中移除失败！", 0);
					}
				} else {
					foodList.get(num).setShopId(canYinShop.getId());
					foodList.get(num).setShopSendPrice(String.valueOf(canYinShop.getDeliveryBase()));
					foodList.get(num).setShopTime(canYinShop.getShopTime());
					foodList.get(num).setShopSendTime(canYinShop.getDeliveryTime());
					isSearchSuccess = shopCarService.addToShopCar(foodList.get(num), "canyin", "list");
					if(isSearchSuccess) {
						foodList.get(num).setAddCar(true);
						for(int j = 0; j < foodSortList.size(); j++) {
							if(String.valueOf(foodSortList.get(j).getId()).equals(String.valueOf(foodList.get(num).getId()))) {
								foodSortList.get(j).setAddCar(true);
							}
						}
						dishesAdapter.notifyDataSetChanged();
						dishes_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
						ToastUtil.showToast(dishes_context, "已将菜品添加到购物车中！", 0);
						totalPrice = totalPrice + foodList.get(num).getPrice();
						dishes_price_new_tv.setText(getNowToatlPrice(totalPrice));
						totalNum = totalNum + 1;
						dishes_num_new_bt.setText("去结算" + " ( " + totalNum + " )");
					} else {
						ToastUtil.showToast(dishes_context, "菜品从购物车中移除失败！", 0);
					}
				}
			}
			foodOrder.setTotal(totalPrice);	
			foodOrder.setFoodNumber(totalNum);
		}
	};
	
	/**
	 * 点击左侧的菜品的大类别跳转到右侧的相应的大类别位置
	 */
	private int selectTypeNum = -1;
	/**
	 * The tapped row's tag is its category index. All visible bar rows are reset to the plain
	 * style before the tapped one is highlighted, and the dish list jumps to that category's first
	 * row, which is its stored count.
	 */
	private View.OnClickListener dishes_list_type_sort_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTypeNum = Integer.parseInt(String.valueOf(v.getTag()));
			for(int i = 0; i < dishes_type_list.getChildCount(); i++) {
				dishes_type_list.getChildAt(i).findViewById(R.id.adapter_dishes_list_select_popup_view).setVisibility(View.GONE);
				dishes_type_list.getChildAt(i).findViewById(R.id.adapter_dishes_list_select_popup_rl).setBackgroundColor(getResources().getColor(R.color.public_lucency));
				((TextView) dishes_type_list.getChildAt(i).findViewById(R.id.adapter_dishes_list_select_popup_tv))
								.setTextColor(0x80ffffff);
			}
			
			
			// The tapped row is visible by definition, so its child is found at the index minus
			// the bar's first visible position.
			View childAt = dishes_type_list.getChildAt(selectTypeNum - dishes_type_list.getFirstVisiblePosition());
			View dishes_list_type_v = (View) childAt.findViewById(R.id.adapter_dishes_list_select_popup_view);
			RelativeLayout dishes_list_type_rl = (RelativeLayout) childAt.findViewById(R.id.adapter_dishes_list_select_popup_rl);
			dishes_list_type_v.setVisibility(View.VISIBLE);
			dishes_list_type_rl.setBackgroundColor(0xffeaf6ff);
			((TextView) childAt.findViewById(R.id.adapter_dishes_list_select_popup_tv))
					.setTextColor(0xff424141);
			dishes_list_lv.setSelection(typesList.get(selectTypeNum).getCount());
		}
	};
	
	// 搜索
	private View.OnClickListener dishes_list_search_sousuo_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!StringUtil.isNull(searchConditions)) {
				queryShopCarList();
				getServerData(false);
			} else {
				ToastUtil.showToast(dishes_context, "搜索内容不能为空哦！", 0);
			}
		}
	};
	
	// 语音
	private View.OnClickListener dishes_list_search_voice_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(iatDialog != null) {
				iatDialog.show();
			}
		}
	};
	
	
	// 查询文本的监听
	private TextWatcher dishes_list_search_name_listener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchConditions = s.toString();
			if (!StringUtil.isNull(searchConditions)) {
				queryFlag = "search";
			} else {
				queryFlag = "";
			}
        }
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Back closes an open search popup and consumes the key. In reservation mode it also opens the
	 * seat screen and finishes this one, and in every other case the key is passed to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				queryFlag = null;
				dishes_search_noresult_ll.setVisibility(View.GONE);
				return true;
			} else {
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(dishes_context, SocietyReserveSeatActivity.class);
					bundle.putSerializable("canYinShop", canYinShop);
					intent.putExtras(bundle);
					SocietyDishesListNewActivity.this.startActivity(intent);
					SocietyDishesListNewActivity.this.finish();
					activityFlag = null;
				} 
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 查询大类
	 */
	private class QueryDishesTypeThread implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null) {
				queryService = new SocietyDishesQueryServiceImpl(dishes_context);
			}
			typesList = queryService.queryDishesType(canYinShop.getId());
			if(typesList != null && typesList.size() > 0) {
				bundle.putString("result", "success");
			} else if(typesList != null && typesList.size() <= 0) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			QueryDishesTypeHandle.sendMessage(message);
		}
	}
	/**
	 * On success it builds foodSortList from typesList and foodList in three passes and then
	 * installs both adapters and the scroll listener; an empty result shows the no-result state,
	 * and a null result shows the error state with a retry.
	 */
	private Handler QueryDishesTypeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)) {
				// 按分类排列菜品，并记录每个分类在列表中的起始位置
				foodSortList = new ArrayList<FoodWare>();
				// Placeholder ids count down from -1, so each empty category gets its own negative
				// id and the adapter treats any id of 0 or less as a placeholder.
				int subscript = -1;
				// Pass one groups the dishes in category order, keeping the server order inside
				// each category; dishes with a null or non-positive type id, or a type matching no
				// category, are left out.
				for(int i = 0; i < typesList.size(); i++) {
					for(int j = 0; j < foodList.size(); j++) {
						if (foodList.get(j).getTypeId() != null && foodList.get(j).getTypeId() > 0 
								&& String.valueOf(typesList.get(i).getId()).equals(String.valueOf(foodList.get(j).getTypeId()))) {
							foodList.get(j).setTypeName(typesList.get(i).getName());
							foodSortList.add(foodList.get(j));
							if(typesList.get(i).getCount() == null || typesList.get(i).getCount() < 0) {
								typesList.get(i).setCount(j + 1);
							}
						}
					}
				}
				
				// 没有菜品的分类插入一条负数id的占位项
				for (int i = 0; i < typesList.size(); i++) {
					int num = 0;
					if(typesList.get(i).getCount() == null || typesList.get(i).getCount() <= 0) {
						for(int j = 0; j < i; j++) {
							for (int k = 0; k < foodSortList.size(); k++) {
								if(foodSortList.get(k).getTypeName().equals(typesList.get(j).getName())) {
									num = num + 1;
								}
							}
						}
						FoodWare food = new FoodWare();
						food.setId(subscript);
						food.setName("无数据");
						food.setTypeId(typesList.get(i).getId());
						food.setTypeName(typesList.get(i).getName());
						foodSortList.add(num, food);
						subscript = subscript - 1;
					}
				}
				
				// Pass three resets every count and stores each category's first index in
				// foodSortList. In the example above A gets 0, B gets 2 and C gets 3, since the
				// placeholder carries C's positive type id.
				for(int i = 0; i < typesList.size(); i++) {
					typesList.get(i).setCount(-1);
					for(int j = 0; j < foodSortList.size(); j++) {
						if (foodSortList.get(j).getTypeId() != null && foodSortList.get(j).getTypeId() > 0 
								&& String.valueOf(typesList.get(i).getId()).equals(String.valueOf(foodSortList.get(j).getTypeId()))) {
							if(typesList.get(i).getCount() == null || typesList.get(i).getCount() < 0) {
								typesList.get(i).setCount(j);
							}
						}
					}
				}
				// The adapter reads foodSortList directly, so it is created only after the
				// grouping is finished.
				dishesAdapter = new DishesListAdapter();
				dishes_list_lv.setAdapter(dishesAdapter);
				
				dishes_type_list.setAdapter(new DishesListTypeAdapter(dishes_context, typesList));
				dishes_list_lv.setOnScrollListener(dishes_list_listener);
			} else if("error".equals(result)) {
				if(loadStateView != null) {
					loadStateView.stopLoad();
					loadStateView.showNoResult();
				}
				dishes_list_lv.setAdapter(null);
				ToastUtil.showToast(dishes_context, "分类信息查询失败！", 0);
				dishes_list_lv.setOnScrollListener(null);
			} else if("timeout".equals(result)) {
				if(loadStateView != null) {
					loadStateView.stopLoad();
					loadStateView.showError();
				}
				dishes_list_lv.setAdapter(null);
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				dishes_list_lv.setOnScrollListener(null);
			}
			if(loadStateView != null) {
				loadStateView.stopLoad();
			}
		}
	};
	
	/**
	 * 查询菜品列表
	 */
	private class QueryDishesListThread implements Runnable{
		// Taken when the query starts, so later typing does not change where this result goes.
		private final boolean search = !StringUtil.isNull(queryFlag) && "search".equals(queryFlag);
		private final String conditions = searchConditions;
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null) {
				queryService = new SocietyDishesQueryServiceImpl(dishes_context);
			}
			// The result list starts empty, so it stays empty until a non-empty page arrives. The
			// handler makes it the shared foodList on the main thread.
			List<FoodWare> foodList = new ArrayList<FoodWare>();
			// The query always asks for this shop's dishes and passes the captured condition text,
			// whether or not this is a search.
			pageBean = queryService.queryDishesListNew(canYinShop.getId(), conditions);
			// Non-empty list gives "success", a page with a null or empty list gives "error", and
			// a null page gives "timeout".
			if(pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				foodList = pageBean.getList();
				
				// Marks each returned dish that is already in the active cart, matching ids as
				// strings, so the rows start with the correct button image.
				if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
					if(CommonConstant.RESERVE_FOOD_LIST != null && CommonConstant.RESERVE_FOOD_LIST.size() > 0) {
						for (int i = 0; i < foodList.size(); i++) {
							for(int j = 0; j < CommonConstant.RESERVE_FOOD_LIST.size(); j++) {
								if(String.valueOf(CommonConstant.RESERVE_FOOD_LIST.get(j).getId()).equals(String.valueOf(foodList.get(i).getId()))) {
									foodList.get(i).setAddCar(true);
								}
							}
						}
					}
				} else {
					if(shopCarList != null && shopCarList.size() > 0) {
						for (int i = 0; i < foodList.size(); i++) {
							for(int j = 0; j < shopCarList.size(); j++) {
								if(String.valueOf(shopCarList.get(j).getId()).equals(String.valueOf(foodList.get(i).getId()))) {
									foodList.get(i).setAddCar(true);
								}
							}
						}
					}
				}
				bundle.putString("result", "success");
			} else if(pageBean != null && (pageBean.getList() == null || pageBean.getList().size() == 0)) {
				bundle.putString("result", "error");
			} else if(pageBean == null) {
				bundle.putString("result", "timeout");
			}
			// The captured search flag travels with the message, so the handler fills the popup
			// list or the main list according to how the query was started.
			bundle.putBoolean("search", search);
			message.setData(bundle);
			message.obj = foodList;
			QueryDishesListHandle.sendMessage(message);
		}
	}
	/**
	 * Takes the result list as the new foodList, stamps the shop's delivery minimum on every dish,
	 * and fills either the popup list or the main list. A main-list success with no categories yet
	 * starts the category query, which then builds the grouped list; empty and null results show
	 * no-result or error states in the list that asked.
	 */
	private Handler QueryDishesListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			boolean search = bundle.getBoolean("search");
			foodList = (List<FoodWare>) msg.obj;
			if("success".equals(result)) {
				for(int i = 0; i < foodList.size(); i++) {
					foodList.get(i).setShopSendPrice(canYinShop.getDeliveryBase() + "");
				}
				
				// 搜索的结果的查询
				if(search) {
					searchListAdapter = new DishesSearchListAdapter(foodList);
					dishes_list_search_lv.setAdapter(searchListAdapter);
					dishes_list_search_lv.setVisibility(View.VISIBLE);
					dishes_search_noresult_ll.setVisibility(View.GONE);
				} else {
					// When categories already exist the main adapter is recreated over the
					// existing foodSortList and the loading view is stopped.
					if(typesList != null && typesList.size() > 0) {
						dishesAdapter = new DishesListAdapter();
						dishes_list_lv.setAdapter(dishesAdapter);
						if(loadStateView != null) {
							loadStateView.stopLoad();
						}
					} else {
						Thread thread = new Thread(new QueryDishesTypeThread());
						thread.start();
					}
				}
			} else if("error".equals(result)) {
				// 搜索的结果的查询
				if(search) {
					// In the popup, both an empty result and a null page hide the list and show
					// the no-result hint.
					dishes_list_search_lv.setAdapter(null);
					dishes_list_search_lv.setVisibility(View.GONE);
					dishes_search_noresult_ll.setVisibility(View.VISIBLE);
				} else {
					if(loadStateView != null) {
						loadStateView.stopLoad();
						loadStateView.showNoResult();
					}
					dishes_list_lv.setAdapter(null);
				}
			} else if("timeout".equals(result)) {
				// 搜索的结果的查询
				if(search) {
					dishes_list_search_lv.setAdapter(null);
					dishes_list_search_lv.setVisibility(View.GONE);
					dishes_search_noresult_ll.setVisibility(View.VISIBLE);
				} else {
					if(loadStateView != null) {
						loadStateView.stopLoad();
						loadStateView.showError();
					}
					dishes_list_lv.setAdapter(null);
					loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
		}
	};
	
	/**
	 * Runs when the user comes back from the detail or checkout screens, where the cart may have
	 * changed. The totals and shopCarList are refreshed first, then every grouped dish's flag is
	 * cleared and set again from the active cart by id, and the adapter redraws the buttons.
	 */
	@Override
	protected void onRestart() {
		queryShopCarList();
		if(foodSortList != null && foodSortList.size() > 0) {
			for(int i = 0; i < foodSortList.size(); i++) {
				foodSortList.get(i).setAddCar(false);
			}
			if(!StringUtil.isNull(activityFlag) && "reserveSeat".equals(activityFlag)) {
				if(CommonConstant.RESERVE_FOOD_LIST != null && CommonConstant.RESERVE_FOOD_LIST.size() > 0) {
					for (int i = 0; i < foodSortList.size(); i++) {
						for(int j = 0; j < CommonConstant.RESERVE_FOOD_LIST.size(); j++) {
							if(String.valueOf(CommonConstant.RESERVE_FOOD_LIST.get(j).getId()).equals(String.valueOf(foodSortList.get(i).getId()))) {
								foodSortList.get(i).setAddCar(true);
							}
						}
					}
				}
			} else {
				if(shopCarList != null && shopCarList.size() > 0) {
					for (int i = 0; i < foodSortList.size(); i++) {
						for(int j = 0; j < shopCarList.size(); j++) {
							if(String.valueOf(shopCarList.get(j).getId()).equals(String.valueOf(foodSortList.get(i).getId()))) {
								foodSortList.get(i).setAddCar(true);
							}
						}
					}
				}
			}
		}
		if(dishesAdapter != null) {
			dishesAdapter.notifyDataSetChanged();
		}
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		if(loadStateView != null) {
			loadStateView.stopLoad();
		}
		ExitUtil.getInstance().deleteActivity(this);
		
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyDishesListNewActivity.class.getName());
		if(urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyDishesListNewActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}	
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onEnd(SpeechError arg0) {}
	
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		if (null != results) {
			StringBuilder mResultsBuilder = new StringBuilder();
			for (RecognizerResult result : results) {
				if(!StringUtil.isNull(result.text)) {
					String result1 = StringUtil.getResult(result.text);
					if(!StringUtil.isNull(result1)) {
						mResultsBuilder.append(result1);
					}
				}
			}
			String text = mResultsBuilder.toString();
			if(!StringUtil.isNull(text)) {
				dishes_list_search_name.setText(text);
			}
		} else {
			return;
		}
	}
	
	/**
	 * 弹出窗口
	 */
	private void setPopupWindow() {
		View mPopupView = (View)getLayoutInflater().inflate(R.layout.activity_dishes_list_search_view, null);
		dishes_list_search_sousuo_rl = (RelativeLayout) mPopupView.findViewById(R.id.dishes_list_search_sousuo_rl);
		dishes_list_search_name = (EditText) mPopupView.findViewById(R.id.dishes_list_search_name);
		dishes_list_search_voice_rl = (RelativeLayout) mPopupView.findViewById(R.id.dishes_list_search_voice_rl);
		dishes_list_search_lv = (ListView) mPopupView.findViewById(R.id.dishes_list_search_lv);
		dishes_search_noresult_ll = (LinearLayout) mPopupView.findViewById(R.id.dishes_search_noresult_ll);
			
		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		mPopupWindow.setBackgroundDrawable(dw);    
		mPopupWindow.update();
	}
	
	/**
	 * 菜品分类列表的适配器
	 */
	private class DishesListTypeAdapter extends BaseAdapter{
		private Context mContext;
		private List<FoodType> typeList;
		
		public DishesListTypeAdapter(Context context, List<FoodType> list) {
			mContext = context;
			typeList = list;
		}
		
		@Override
		public int getCount() {
			return typeList != null && typeList.size() > 0 ? typeList.size() : 0; 
		}

		@Override
		public Object getItem(int position) {
			return typeList != null && typeList.size() > 0 ? typeList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return typeList != null && typeList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DishesListTypeBuffer mBuffer;
			if(convertView == null) {
				convertView = LinearLayout.inflate(mContext, R.layout.adapter_dishes_list_select_item, null);
				mBuffer = new DishesListTypeBuffer(convertView);
				convertView.setTag(mBuffer);
			} else {
				mBuffer = (DishesListTypeBuffer) convertView.getTag();
			}
			mBuffer.dishes_list_type_name.setText(typeList.get(position).getName());
			// Repainting the default colours here undoes highlighting left on a recycled row; the
			// scroll listener and the click listener then reapply the highlight.
			mBuffer.dishes_list_type_name.setTextColor(0x80ffffff);
			mBuffer.dishes_list_type_v.setVisibility(View.GONE);
			mBuffer.dishes_list_type_rl.setTag(position);
			mBuffer.dishes_list_type_rl.setOnClickListener(dishes_list_type_sort_listener);
			return convertView;
		}
		class DishesListTypeBuffer {
			private RelativeLayout dishes_list_type_rl;		// 大类的RL
			private View dishes_list_type_v;				// 大类选中的标识线
			private TextView dishes_list_type_name;			// 大类名称
			
			public DishesListTypeBuffer(View view) {
				dishes_list_type_rl = (RelativeLayout) view.findViewById(R.id.adapter_dishes_list_select_popup_rl);
				dishes_list_type_v = (View) view.findViewById(R.id.adapter_dishes_list_select_popup_view);
				dishes_list_type_name = (TextView) view.findViewById(R.id.adapter_dishes_list_select_popup_tv);
			}
		}
	}
	
	/**
	 * 菜品列表的适配器
	 */
	private class DishesListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return 
				foodSortList != null && foodSortList.size() > 0 ? foodSortList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return foodSortList != null && foodSortList.size() > 0 ? foodSortList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return foodSortList != null && foodSortList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DishesListBuffer dishesBuffer;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_dishes_list, null);
				dishesBuffer = new DishesListBuffer(convertView);
				convertView.setTag(dishesBuffer);
			} else {
				dishesBuffer = (DishesListBuffer) convertView.getTag();
			}
			
			// Rows without a picture show the default icon. Otherwise a download is queued only
			// when the image view's tag differs from imageUrl + ",true", and the default icon is
			// shown until it arrives; doTask is run for this screen's key either way.
			if(StringUtil.isNull(foodSortList.get(position).getPicture())) {
				dishesBuffer.dishes_list_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.canyin_icon)); 
			} else {	
				String imageUrl = ActivityUtil.changeImageUrlCanyin(dishes_context, SocietyDishesListNewActivity.class, foodSortList.get(position).getPicture());
				String tag = imageUrl + "," + true;
				if (!tag.equals(String.valueOf(dishesBuffer.dishes_list_image.getTag()))) {
					dishesBuffer.dishes_list_image.setImageResource(R.drawable.canyin_icon);
					CommonConstant.downloadImage.addTask(imageUrl, dishesBuffer.dishes_list_image);
				}
				CommonConstant.downloadImage.doTask(SocietyDishesListNewActivity.class.getName());
			}
			
			if(foodSortList.get(position).isAddCar()) {
				dishesBuffer.dishes_list_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
			} else {
				dishesBuffer.dishes_list_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
			}
			
			dishesBuffer.dishes_list_father_type.setText(foodSortList.get(position).getTypeName());
			// getFirstPosition returns the first index sharing this row's category name, so only
			// the first row of each category shows the header and its divider.
			if(position == getFirstPosition(position)) {
				dishesBuffer.dishes_list_type_ll.setVisibility(View.VISIBLE);
				if(dishesBuffer.dishes_list_item_view2.getVisibility() == View.GONE) {
					dishesBuffer.dishes_list_item_view2.setVisibility(View.VISIBLE);
				}
				dishesBuffer.dishes_list_item_view2.setBackgroundColor(0xff47aef0);
			} else {
				dishesBuffer.dishes_list_type_ll.setVisibility(View.GONE);
				dishesBuffer.dishes_list_item_view2.setVisibility(View.GONE);
			}
			
			// Positive ids are real dishes; placeholders built by the category handler carry ids
			// of -1, -2 and so on and show only the category hint.
			if(foodSortList.get(position).getId() > 0) {
				dishesBuffer.dishes_list_item_ll.setVisibility(View.VISIBLE);
				dishesBuffer.dishes_list_father_hint.setVisibility(View.GONE);
				dishesBuffer.dishes_list_father_type.setTextColor(0xff0f76bc);
				dishesBuffer.dishes_list_name.setText(foodSortList.get(position).getName());
				dishesBuffer.dishes_list_price.setText(StringUtil.formatPrice(foodSortList.get(position).getPrice()));
				// The struck-through old price appears only for special dishes with an old price
				// above zero.
				if (foodSortList.get(position).isSpecial() && foodSortList.get(position).getOldPrice() != null && foodSortList.get(position).getOldPrice() > 0) {
					if(dishesBuffer.dishes_list_activity_price.getVisibility() == View.GONE) {
						dishesBuffer.dishes_list_activity_price.setVisibility(View.VISIBLE);
					}
					dishesBuffer.dishes_list_activity_price.setText("￥" + StringUtil.formatPrice(foodSortList.get(position).getOldPrice()));
					dishesBuffer.dishes_list_activity_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					dishesBuffer.dishes_list_activity_price.setVisibility(View.GONE);
				}
			} else {
				dishesBuffer.dishes_list_item_ll.setVisibility(View.GONE);
				dishesBuffer.dishes_list_father_hint.setVisibility(View.VISIBLE);
				dishesBuffer.dishes_list_father_type.setTextColor(0xff47aef0);
			}
			
			// Both tags are positions in foodSortList, read back with Integer.parseInt by the
			// detail and cart listeners.
			dishesBuffer.dishes_list_item_ll.setTag(position);
			dishesBuffer.dishes_list_item_ll.setOnClickListener(dishes_left_info_listener);
			dishesBuffer.dishes_list_add_shopcar.setTag(position);
			dishesBuffer.dishes_list_add_shopcar.setOnClickListener(dishes_list_add_shopcar_listener);
			return convertView;
		}
		class DishesListBuffer {
			private RelativeLayout dishes_list_type_ll;		// 菜品类型
			private View dishes_list_item_view2;// 分隔大类和小类之间的线
			private TextView dishes_list_father_type;		// 菜品大类型
			private TextView dishes_list_father_hint;		// 菜品标识
			private RelativeLayout dishes_list_item_ll;		// 菜品
			
			private ImageView dishes_list_image;			// 菜品图片
			private TextView dishes_list_name;				// 菜品名称
			private TextView dishes_list_price;				// 菜品价格
			private TextView dishes_list_activity_price;	// 若参与到活动，显示原来的价格（以及删除线）
			private ImageView dishes_list_add_shopcar;		// 添加/移除购物车
			
			public DishesListBuffer(View view) {
				dishes_list_type_ll = (RelativeLayout) view.findViewById(R.id.dishes_list_type_ll);
				dishes_list_item_view2 = (View) view.findViewById(R.id.dishes_list_item_view2);
				dishes_list_father_type = (TextView) view.findViewById(R.id.dishes_list_father_type);
				dishes_list_father_hint = (TextView) view.findViewById(R.id.dishes_list_father_hint);
				dishes_list_item_ll = (RelativeLayout) view.findViewById(R.id.dishes_list_item_ll);
				
				dishes_list_image = (ImageView) view.findViewById(R.id.dishes_list_image);
				dishes_list_name = (TextView) view.findViewById(R.id.dishes_list_name);
				dishes_list_price = (TextView) view.findViewById(R.id.dishes_list_price);
				dishes_list_activity_price = (TextView) view.findViewById(R.id.dishes_list_activity_price);
				dishes_list_add_shopcar = (ImageView) view.findViewById(R.id.dishes_list_add_shopcar);
			}
		}
		/**
		 * Scans from the start and returns the first index whose type name equals that of pos,
		 * e.g. positions 0 to 2 of category A all give 0. Because pos itself always matches, the
		 * -1 fallback only comes back when the list is empty.
		 */
		private int getFirstPosition(int pos) {
			int sortId = -1;
			if(foodSortList != null && foodSortList.size() > 0) {
				for(int i = 0; i < foodSortList.size(); i++) {
					if(foodSortList.get(pos).getTypeName().equals(foodSortList.get(i).getTypeName())) {
						sortId = i;
						break;
					}
				}
			}
			return sortId;
		}
	}
	
	/**
	 * 菜品搜索列表的适配器
	 */
	private class DishesSearchListAdapter extends BaseAdapter{
		private List<FoodWare> adapterList = null;
		
		public DishesSearchListAdapter(List<FoodWare> adapterList) { 
			this.adapterList = adapterList;
		}
		
		@Override
		public int getCount() {
			return 
					adapterList != null && adapterList.size() > 0 ? adapterList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return adapterList != null && adapterList.size() > 0 ? adapterList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return adapterList != null && adapterList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DishesListBuffer dishesBuffer;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_dishes_list, null);
				dishesBuffer = new DishesListBuffer(convertView);
				convertView.setTag(dishesBuffer);
			} else {
				dishesBuffer = (DishesListBuffer) convertView.getTag();
			}
			
			if(StringUtil.isNull(adapterList.get(position).getPicture())) {
				dishesBuffer.dishes_list_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.canyin_icon)); 
			} else {	
				String imageUrl = ActivityUtil.changeImageUrlCanyin(dishes_context, SocietyDishesListNewActivity.class, adapterList.get(position).getPicture());
				String tag = imageUrl + "," + true;
				if (!tag.equals(String.valueOf(dishesBuffer.dishes_list_image.getTag()))) {
					dishesBuffer.dishes_list_image.setImageResource(R.drawable.canyin_icon);
					CommonConstant.downloadImage.addTask(imageUrl, dishesBuffer.dishes_list_image);
				}
				CommonConstant.downloadImage.doTask(SocietyDishesListNewActivity.class.getName());
			}
			
			if(adapterList.get(position).isAddCar()) {
				dishesBuffer.dishes_list_add_shopcar.setBackgroundResource(R.drawable.dishes_list_buy_press);
			} else {
				dishesBuffer.dishes_list_add_shopcar.setBackgroundResource(R.drawable.dishes_list_item_add_shopcat);
			}
			
			dishesBuffer.dishes_list_type_ll.setVisibility(View.GONE);
			dishesBuffer.dishes_list_item_view2.setVisibility(View.GONE);
			
			dishesBuffer.dishes_list_name.setText(adapterList.get(position).getName());
			dishesBuffer.dishes_list_price.setText(StringUtil.formatPrice(adapterList.get(position).getPrice()));
			if (adapterList.get(position).isSpecial() && adapterList.get(position).getOldPrice() != null && adapterList.get(position).getOldPrice() > 0) {
				if(dishesBuffer.dishes_list_activity_price.getVisibility() == View.GONE) {
					dishesBuffer.dishes_list_activity_price.setVisibility(View.VISIBLE);
				}
				dishesBuffer.dishes_list_activity_price.setText("¥" + StringUtil.formatPrice(adapterList.get(position).getOldPrice()));
				dishesBuffer.dishes_list_activity_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				dishesBuffer.dishes_list_activity_price.setVisibility(View.GONE);
			}
			
			dishesBuffer.dishes_list_item_ll.setTag(position);
			dishesBuffer.dishes_list_item_ll.setOnClickListener(dishes_left_info_listener);
			// The row ends up with the search-info listener, which reads positions from foodList.
			dishesBuffer.dishes_list_item_ll.setOnClickListener(dishes_search_info_listener);
			dishesBuffer.dishes_list_add_shopcar.setTag(position);
			dishesBuffer.dishes_list_add_shopcar.setOnClickListener(dishes_list_add_shopcar_listener);
			// The cart button ends up with the search toggle, which also mirrors the change into
			// foodSortList.
			dishesBuffer.dishes_list_add_shopcar.setOnClickListener(dishes_search_add_shopcar_listener);
			return convertView;
		}
		/**
		 * Same view lookups as the main adapter's holder, without the category text views, since
		 * search rows never show a category header.
		 */
		class DishesListBuffer {
			private RelativeLayout dishes_list_type_ll;		// 菜品类型
			private View dishes_list_item_view2;// 分隔大类和小类之间的线
			private RelativeLayout dishes_list_item_ll;		// 菜品
			
			private ImageView dishes_list_image;			// 菜品图片
			private TextView dishes_list_name;				// 菜品名称
			private TextView dishes_list_price;				// 菜品价格
			private TextView dishes_list_activity_price;	// 若参与到活动，显示原来的价格（以及删除线）
			private ImageView dishes_list_add_shopcar;		// 添加/移除购物车
			
			public DishesListBuffer(View view) {
				dishes_list_type_ll = (RelativeLayout) view.findViewById(R.id.dishes_list_type_ll);
				dishes_list_item_view2 = (View) view.findViewById(R.id.dishes_list_item_view2);
				dishes_list_item_ll = (RelativeLayout) view.findViewById(R.id.dishes_list_item_ll);
				
				dishes_list_image = (ImageView) view.findViewById(R.id.dishes_list_image);
				dishes_list_name = (TextView) view.findViewById(R.id.dishes_list_name);
				dishes_list_price = (TextView) view.findViewById(R.id.dishes_list_price);
				dishes_list_activity_price = (TextView) view.findViewById(R.id.dishes_list_activity_price);
				dishes_list_add_shopcar = (ImageView) view.findViewById(R.id.dishes_list_add_shopcar);
			}
		}
	}
}
