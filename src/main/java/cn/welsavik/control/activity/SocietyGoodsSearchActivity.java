/*
 * Searches one shop's products by name and shows the matches two per row, each opening a detail
 * screen when tapped. The search button trims the input and, when the network check passes, starts
 * the loading view and a worker thread. The thread asks the query service, copies any hits into
 * goodsList and posts a result string ("success", "error" or "time_out") to a main-thread Handler.
 * The handler stops the loader and rebuilds the adapter through initListView, which pairs products
 * with updateList. goodsList, productName and shopId are fields shared by the listeners, the
 * worker and the adapter.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.SocietyCommodityQueryService;
import cn.welsavik.service.impl.SocietyCommodityQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class SocietyGoodsSearchActivity extends BaseActivity {

	private Context context;
	/**
	 * Usable row width: the window width minus 35dp, set in onCreate; each product image is half
	 * of it. If the window is 1080 px and dip2px returns 105, this is 975 and each image is 487 px
	 * (integer division).
	 */
	private Integer winWidth;

	private LinearLayout title_left_ll;
	private EditText conentEdt;
	private LinearLayout submitLl;  // 搜索按钮
	private ImageView deleteIv; // 删除输入框中的搜索关键字
	private ListView goodsListView;
	private RelativeLayout goodsListViewRl; // 列表外层布局
	private TextView noResultTv; // 没有搜索到值



	private GoodsAdapter goodsAdapter;
	/**
	 * Null until the first non-empty result; after that, the same list object is cleared and
	 * refilled rather than replaced.
	 */
	private List<Product> goodsList;

	/**
	 * Shop whose products are searched; -1 when the bundle has no "shopId".
	 */
	private int shopId;
	/**
	 * Trimmed search text, written by the search button and read by the worker thread.
	 */
	private String productName;

	/* Service实体 */
	private SocietyCommodityQueryService societyCommodityQueryService;

	/**
	 * 网络加载View
	 */
	private LoadStateView loadStateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search);
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		// getBundleExtra returns null when no "bundle" extra exists, so the launching intent must
		// carry one.
		shopId = this.getIntent().getBundleExtra("bundle").getInt("shopId", -1);
		registerView();
		bindListener();

		// Set after the listeners are bound, but the adapter that reads it is only built after a
		// search, so it is ready by then.
		winWidth = ActivityUtil.getWindowWidth(context) - ActivityUtil.dip2px(context, 35);
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);

		// Images cached for this screen are listed under the class name, and each memory-cache key
		// is the class name, "-" and the URL.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyGoodsSearchActivity.class.getName());
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = SocietyGoodsSearchActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 启动Thread线程 查询商品信息
	 */
	private void startQueryThread() {

		// Without a network no thread starts and the loader is not shown; only a toast appears.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread querySocietythread = new Thread(new queryGoodsListThread());
			querySocietythread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 注册View
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);

		conentEdt = (EditText) this.findViewById(R.id.activity_search_edt);
		submitLl = (LinearLayout) this.findViewById(R.id.activity_search_submit_ll);
		deleteIv = (ImageView) this.findViewById(R.id.activity_search_del_iv);
		goodsListView = (ListView) this.findViewById(R.id.activity_search_listview);
		goodsListViewRl = (RelativeLayout) this.findViewById(R.id.activity_search_listview_rl);
		noResultTv = (TextView) this.findViewById(R.id.activity_search_no_result_tv);

		loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	/**
	 * 给控件绑定监听
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		conentEdt.addTextChangedListener(textWatcher);
		submitLl.setOnClickListener(submit_click_listener);
		deleteIv.setOnClickListener(delete_content_click_listener);
		goodsListViewRl.setOnClickListener(allRl_click_listener);
		noResultTv.setOnClickListener(noResultTv_click_listener);
	}

	/**
	 * 返回按钮点击监听事件
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 根据输入框的文字内容的变化，进行监听
	 * 如果内容长度>0 则显示有一个删除全部输入内容的按钮
	 * 如果内容长度=0 则不显示，上述的删除内容按钮
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The visibility checks only switch the clear icon between INVISIBLE and VISIBLE, so
			// nothing changes when it already matches.
			if (s.length() > 0) {
				if (deleteIv.getVisibility() == View.INVISIBLE) {
					deleteIv.setVisibility(View.VISIBLE);
				}
			} else {
				if (deleteIv.getVisibility() == View.VISIBLE) {
					deleteIv.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * 点击EditView右侧的×消除已有的输入内容
	 */
	private OnClickListener delete_content_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			conentEdt.setText("");
		}
	};

	/**
	 * 点击搜索按钮
	 */
	private OnClickListener submit_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Hide the keyboard before searching so it does not cover the results.
			conentEdt.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(conentEdt.getWindowToken(), 0);

			// Trimming makes whitespace-only input count as empty.
			productName = conentEdt.getText().toString().trim();
			if (!TextUtils.isEmpty(productName)) {
				startQueryThread();
				// Puts the cursor at the end of the trimmed length, which is never longer than the
				// text in the box.
				conentEdt.setSelection(productName.length());
			} else {
				/**
				 * 如果输入框的内容为空，就清空列表。
				 */
				if (goodsList != null) {
					// Clearing and rebuilding the adapter removes old results; if no search has
					// succeeded yet, goodsList is null and there is nothing to clear.
					goodsList.clear();
					initListView();
				}
				ToastUtil.showToast(context, "请输入所要搜索的商品名称", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 点击其他空 的地方，隐藏键盘；键盘未显示时返回
	 */
	private OnClickListener allRl_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			conentEdt.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow returns true only when it hid the keyboard, so the first tap
			// closes the keyboard and a tap with no keyboard open acts as Back.
			boolean isKeybordShowing = imm.hideSoftInputFromWindow(conentEdt.getWindowToken(), 0);
			if (!isKeybordShowing) {
				onBackPressed();
			}
		}
	};

	/**
	 * 点击空结果
	 */
	private OnClickListener noResultTv_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			conentEdt.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(conentEdt.getWindowToken(), 0);

		}
	};

	/**
	 * 启动商品列表 点击进入商品详情。
	 */
	private OnClickListener listview_onitem_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the product id set by getView, turned into a string and parsed back to
			// an Integer.
			Integer productId = Integer.parseInt(String.valueOf(v.getTag()));
			ActivityUtil.showSocietyGoodsInfoActivityById(context, productId);
		}
	};

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// A new adapter is built each time over a fresh paired copy, so later changes to goodsList
		// show only after the next call.
		List<List<Product>> productList = updateList(goodsList);
		goodsAdapter = new GoodsAdapter(context, productList);
		goodsListView.setAdapter(goodsAdapter);
		// Scrolls back to the first row so a new search starts at the top.
		if (goodsListView.getCount() > 0) {
			// 定位到listview第一项
			goodsListView.setSelection(0);
		}
	}

	/**
	 * 更新商品列表数据，每两个商品一行
	 */
	private List<List<Product>> updateList(List<Product> list) {
		// Groups products into rows of two. With a..e: i=0 opens [a]; i=1 adds b and, being odd,
		// closes [a,b]; i=3 closes [c,d]; i=4 adds e and, being last, closes [e]. Three rows
		// result, and no row is ever empty; an empty input gives no rows.
		List<List<Product>> productList = new ArrayList<List<Product>>();
		List<Product> proList = null;
		for (int i = 0; i < list.size(); i++) {
			// Items at even i above 0 go into the row opened by the previous odd i, and the row is
			// added at once only when the item is the last one.
			if (i > 0) {
				proList.add(list.get(i));
				if (i % 2 == 1) {
					productList.add(proList);
					proList = new ArrayList<Product>();
				} else if (i + 1 == list.size())
					productList.add(proList);
			} else {
				proList = new ArrayList<Product>();
				proList.add(list.get(i));
				if (i + 1 == list.size())
					productList.add(proList);
			}
		}
		return productList;
	}

	/**
	 * 商品的ListView适配器
	 */
	private class GoodsAdapter extends BaseAdapter {

		/**
		 * Download batches are started under the list activity's class name, not this class's.
		 */
		private final String sign = SocietyGoodsListActivity.class.getName();
		private Context context;
		private LayoutInflater layoutInflater;
		private List<List<Product>> productList;

		public GoodsAdapter(Context context, List<List<Product>> list) {
			this.productList = list;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return productList != null ? productList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return productList != null ? productList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_goods_search, parent, false);

				viewHolder.layout_left = (LinearLayout) convertView.findViewById(R.id.adapter_goods_search_left_ll);
				viewHolder.imageView_left = (ImageView) convertView.findViewById(R.id.adapter_goods_search_left_iv);
				viewHolder.nameTv_left = (TextView) convertView.findViewById(R.id.adapter_goods_search_left_title_tv);
				viewHolder.priceTv_left = (TextView) convertView.findViewById(R.id.adapter_goods_search_left_price_tv);
				viewHolder.activityPriceTv_left = (TextView) convertView.findViewById(R.id.adapter_goods_search_left_activity_price_tv);

				viewHolder.layout_right = (LinearLayout) convertView.findViewById(R.id.adapter_goods_search_right_ll);
				viewHolder.imageView_right = (ImageView) convertView.findViewById(R.id.adapter_goods_search_right_iv);
				viewHolder.nameTv_right = (TextView) convertView.findViewById(R.id.adapter_goods_search_right_title_tv);
				viewHolder.priceTv_right = (TextView) convertView.findViewById(R.id.adapter_goods_search_right_price_tv);
				viewHolder.activityPriceTv_right = (TextView) convertView.findViewById(R.id.adapter_goods_search_right_activity_price_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Index 0 always exists because updateList never adds an empty row.
			List<Product> proList = productList.get(position);
			Product product = proList.get(0);

			String url = ActivityUtil.changeImageUrlMendian(context, SocietyGoodsListActivity.class, product.getIndexPicture()); // 给服务器的封面地址加尺寸

			String tag = url + ",true";

			// When the view's tag already equals this URL plus ",true", the placeholder and the
			// new download task are skipped; this adapter never sets that tag itself.
			if (!tag.equals(String.valueOf(viewHolder.imageView_left.getTag()))) {
				viewHolder.imageView_left.setImageResource(R.drawable.mendian_icon);
				CommonConstant.downloadImage.addTask(url, viewHolder.imageView_left); // 加任务下载该图片
			}
			// The download batch is started on every getView call, whether or not a task was just
			// added.
			CommonConstant.downloadImage.doTask(sign); // 开始下载图片

			android.view.ViewGroup.LayoutParams imageLeftParams = viewHolder.imageView_left.getLayoutParams();
			// Width and height are both half of winWidth, so the images are square.
			imageLeftParams.width = winWidth / 2;//前10后10中间间隔15
			imageLeftParams.height = winWidth / 2;

			viewHolder.nameTv_left.setText(product.getProductName());
			/**
			 * 用活动时间决定是否展示原来的价格、活动的价格
			 */
			if (product.getActivityPrice() != null && product.getActivityPrice() > 0 && DateUtil.isTimeInNow(product.getActivityStartTime(), product.getActivityStopTime())) {
				viewHolder.priceTv_left.setText(StringUtil.formatPrice(product.getActivityPrice()));

				if (viewHolder.activityPriceTv_left.getVisibility() == View.GONE) {
					viewHolder.activityPriceTv_left.setVisibility(View.VISIBLE);
				}

				viewHolder.activityPriceTv_left.setText("¥" + StringUtil.formatPrice(product.getPrice()));
				// setFlags replaces all the paint's flags with the strike-through flag.
				viewHolder.activityPriceTv_left.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间划线

			} else {
				viewHolder.priceTv_left.setText(StringUtil.formatPrice(product.getPrice()));
				// Hidden explicitly so a recycled row does not keep a struck-through price from an
				// earlier product.
				viewHolder.activityPriceTv_left.setVisibility(View.GONE);

			}

			// The product id travels on the tag to listview_onitem_click_listener.
			viewHolder.layout_left.setTag(product.getProductId());
			viewHolder.layout_left.setOnClickListener(listview_onitem_click_listener);

			/**
			 * 右边的Item
			 */
			if (proList.size() == 1) {
				// A one-product row (the last row of an odd count) hides the right half; the else
				// sets VISIBLE because a recycled view may have been hidden.
				viewHolder.layout_right.setVisibility(View.GONE);
			} else {
				viewHolder.layout_right.setVisibility(View.VISIBLE);
				Product goods = proList.get(1);
				String goodsUrl = ActivityUtil.changeImageUrlMendian(context, SocietyGoodsListActivity.class, goods.getIndexPicture());

				String goodsTag = goodsUrl + ",true";
				if (!goodsTag.equals(String.valueOf(viewHolder.imageView_right.getTag()))) {
					viewHolder.imageView_right.setImageResource(R.drawable.mendian_icon);
					CommonConstant.downloadImage.addTask(goodsUrl, viewHolder.imageView_right);
				}

				CommonConstant.downloadImage.doTask(sign);

				android.view.ViewGroup.LayoutParams imageRightParams = viewHolder.imageView_right.getLayoutParams();
				imageRightParams.width = winWidth / 2;
				imageRightParams.height = winWidth / 2;

				viewHolder.nameTv_right.setText(goods.getProductName());
				/**
				 * 用活动时间决定是否展示原来的价格、活动的价格
				 */
				if (goods.getActivityPrice() != null && goods.getActivityPrice() > 0 && DateUtil.isTimeInNow(goods.getActivityStartTime(), goods.getActivityStopTime())) {
					viewHolder.priceTv_right.setText(StringUtil.formatPrice(goods.getActivityPrice()));

					if (viewHolder.activityPriceTv_right.getVisibility() == View.GONE) {
						viewHolder.activityPriceTv_right.setVisibility(View.VISIBLE);
					}

					viewHolder.activityPriceTv_right.setText("¥" + StringUtil.formatPrice(goods.getPrice()));
					viewHolder.activityPriceTv_right.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间划线

				} else {
					viewHolder.priceTv_right.setText(StringUtil.formatPrice(goods.getPrice()));
					viewHolder.activityPriceTv_right.setVisibility(View.GONE);
				}
				viewHolder.layout_right.setTag(goods.getProductId());
				viewHolder.layout_right.setOnClickListener(listview_onitem_click_listener);
			}

			return convertView;
		}

		class ViewHolder {
			private LinearLayout layout_left;
			private ImageView imageView_left;
			private TextView nameTv_left;
			private TextView priceTv_left;
			private TextView activityPriceTv_left;

			private LinearLayout layout_right;
			private ImageView imageView_right;
			private TextView nameTv_right;
			private TextView priceTv_right;
			private TextView activityPriceTv_right;
		}
	}

	/**
	 * 查询商品线程
	 */
	private class queryGoodsListThread implements Runnable {

		@Override
		public void run() {

			// The service is created on the first query, on the worker thread, and reused
			// afterwards.
			if (societyCommodityQueryService == null) {
				societyCommodityQueryService = new SocietyCommodityQueryServiceImpl(context);
			}
			// A null result is reported as a time-out; an empty list is reported as "error",
			// meaning no match.
			List<Product> list = societyCommodityQueryService.queryProductByName(shopId, productName);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (list != null) {
				if (list.size() > 0) {
					// The first hit keeps the service's own list; later hits reuse that object,
					// clearing it and copying in the new items.
					if (goodsList == null) {
						goodsList = list;
					} else {
						goodsList.clear();
						goodsList.addAll(list);
					}

					bundle.putString("result", "success");
				} else {
					// With no match, earlier results are dropped so the list empties.
					if (goodsList != null) {
						goodsList.clear();
					}
					bundle.putString("result", "error");
				}

			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// The Handler was created while the activity was constructed, so handleMessage runs on
			// that thread's looper, not on the worker.
			queryGoodsListHandle.sendMessage(message);
		}
	}

	/**
	 * 加载商户商品Handle
	 * 负责更新界面显示的商品列表
	 */
	private Handler queryGoodsListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// The loader stops for every result, including time-outs.
			loadStateView.stopLoad();
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				goodsListView.setVisibility(View.VISIBLE);
				goodsListViewRl.setBackgroundColor(Color.parseColor("#f5f5f5"));
				// The empty view makes noResultTv appear whenever the adapter has no rows.
				goodsListView.setEmptyView(noResultTv);

				initListView();
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				goodsListView.setVisibility(View.VISIBLE);
				goodsListViewRl.setBackgroundColor(Color.parseColor("#f5f5f5"));
				goodsListView.setEmptyView(noResultTv);

				// If no search ever succeeded, goodsList is null and no adapter is built here.
				if (goodsList != null) {
					goodsList.clear();
					initListView();
				}
			} else {
				// On a time-out the list is hidden and only a toast explains why.
				goodsListView.setVisibility(View.GONE);
				goodsListView.setBackgroundColor(Color.TRANSPARENT);
				ToastUtil.showToast(context, getResources().getString(R.string.network_time_out), Toast.LENGTH_SHORT);
			}
		}
	};
}
