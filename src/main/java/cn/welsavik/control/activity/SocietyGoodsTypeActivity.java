/*
 * Shows a shop's product categories in two levels. initializePage reads a MenDianShop from the
 * nested "bundle" extra and starts a background Runnable. The Runnable asks
 * SocietyDishesQueryService for the shop's categories, stores them in goodsTypeList, and posts a
 * result code to queryGoodsTypeHandle. On the main thread the handler removes parent categories
 * that have no children, then binds FatherGoodTypeAdapter, where each parent row holds a grid
 * backed by a ChildGoodTypeAdapter. Tapping a child category opens the goods list for that shop
 * and category. LoadStateView shows the loading, empty, error and no-network states, and its retry
 * taps run the query again.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredGridView;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.ProductType;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 名称：SocietyGoodsTypeActivity<br>
 * 描述：商圈商品分类Activity<br>
 */
public class SocietyGoodsTypeActivity extends BaseActivity {

	private Context type_context;
	/**
	 * Stays -1 when no shop arrives in the extras, and the query is then sent with -1.
	 */
	private int shopId = -1;
	/**
	 * Written by the worker thread and read and pruned by the handler on the main thread once the
	 * message arrives.
	 */
	private List<ProductType> goodsTypeList;
	/**
	 * Kept so that child-category clicks can pass the same shop on to the goods list. It is null
	 * if the extras lacked it.
	 */
	private MenDianShop shop;

	// 头部
	private LinearLayout title_left_ll;
	private TextView title;

	// 分类列表
	private ListView goods_type_list;
	private LoadStateView loadStateView;

	private SocietyDishesQueryService societyDishesQueryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_society_goods_type);

		this.type_context = this;

		ExitUtil.getInstance().addActivity(this);
		this.registerView();
		this.initializePage();
		this.bindListener();
	}

	/**
	 * 名称：registerView() <br>
	 * 描述：获取视图组件<br>
	 */
	private void registerView() {
		this.title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		this.title = (TextView) this.findViewById(R.id.title_tv);

		this.goods_type_list = (ListView) this.findViewById(R.id.goods_type_list);
		this.loadStateView = (LoadStateView) this.findViewById(R.id.loadStateView);
	}

	/**
	 * 名称：initializePage() <br>
	 * 描述：初始化<br>
	 */
	private void initializePage() {
		this.title.setText("商品分类");

		Bundle bundle = this.getIntent().getExtras();
		// 判断bundle是否为空
		if (bundle != null) {
			Bundle single_bundle = this.getIntent().getBundleExtra("bundle");
			if (single_bundle != null) {
				shop = (MenDianShop) single_bundle.getSerializable("shop");
				if (shop != null) {
					shopId = shop.getShopId();
				}

			}
			// 获取分类线程
			this.startQuerayTypeThread();
		} else {
			// isStart is checked first so that the no-result view is not swapped in while a load
			// is running.
			if (!this.loadStateView.isStart()) {
				this.loadStateView.showNoResult();
			}
		}
	}

	/**
	 * 名称：bindListener() <br>
	 * 描述：绑定事件<br>
	 */
	private void bindListener() {
		this.title_left_ll.setOnClickListener(title_left_listener);
	}

	/**
	 * 名称：startQuerayTypeThread() <br>
	 * 描述：查询商品分类线程<br>
	 */
	private void startQuerayTypeThread() {
		// The network is checked before any thread is started. Without a connection the no-network
		// view is shown, and its refresh tap calls this method again.
		if (ActivityUtil.checkNetWork(this.type_context)) {
			// Loading is started only if it is not already running, so a retry does not restart
			// the animation.
			if (!this.loadStateView.isStart()) {
				this.loadStateView.startLoad();
			}
			// Each call starts a new thread, so every retry tap spawns another query.
			Thread thread = new Thread(new queryGoodsTypeThread());
			thread.start();
		} else {
			this.loadStateView.showNoIntent();
			this.loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	@Override
	protected void onDestroy() {
		// The list is emptied and the reference dropped when the screen closes.
		if (this.goodsTypeList != null && this.goodsTypeList.size() > 0) {
			this.goodsTypeList.removeAll(this.goodsTypeList);
			this.goodsTypeList = null;
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 名称：queryGoodsTypeThread <br>
	 * 描述：查询商品分类线程<br>
	 */
	private class queryGoodsTypeThread implements Runnable {

		@Override
		public void run() {
			// The service is created lazily on the first run and reused by later retries.
			if (societyDishesQueryService == null) {
				societyDishesQueryService = new SocietyDishesQueryServiceImpl(SocietyGoodsTypeActivity.this.type_context);
			}
			SocietyGoodsTypeActivity.this.goodsTypeList = societyDishesQueryService.queryProductTypeList(shopId);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The result maps to a code: a non-empty list gives "success", an empty list gives
			// "error", and null gives "time_out". The handler branches on that string.
			if (SocietyGoodsTypeActivity.this.goodsTypeList != null && SocietyGoodsTypeActivity.this.goodsTypeList.size() > 0) {
				bundle.putString("result", "success");
			} else if (SocietyGoodsTypeActivity.this.goodsTypeList != null && SocietyGoodsTypeActivity.this.goodsTypeList.size() == 0) {
				bundle.putString("result", "error");
			} else {
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			SocietyGoodsTypeActivity.this.queryGoodsTypeHandle.sendMessage(message);
		}
	}

	/**
	 * 名称：queryGoodsTypeHandle <br>
	 * 描述：查询商品分类<br>
	 */
	private Handler queryGoodsTypeHandle = new Handler() {
		// A Handler built without a Looper binds to the thread that constructs it. This is a field
		// initializer of the activity, so messages from the worker thread are handled on the main
		// thread, where views may be touched.
		@Override
		public void handleMessage(Message message) {
			String result = message.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				if (SocietyGoodsTypeActivity.this.loadStateView != null) {
					SocietyGoodsTypeActivity.this.loadStateView.stopLoad();
				}

				if (goodsTypeList != null && goodsTypeList.size() > 0) {
					// Parents without children are removed while the loop walks forward, and i--
					// revisits the index that the removal shifted. For [A with no children, B], A
					// is removed at i = 0, i drops to -1 and then returns to 0, which is now B. If
					// every parent is removed, the adapter gets an empty list and shows nothing.
					for (int i = 0; i < goodsTypeList.size(); i++) {
						if (goodsTypeList.get(i).getProductTypeChildren() == null || goodsTypeList.get(i).getProductTypeChildren().size() <= 0) {
							goodsTypeList.remove(i);
							i--;
						}
					}
				}

				FatherGoodTypeAdapter fatherGoodTypeAdapter = new FatherGoodTypeAdapter(SocietyGoodsTypeActivity.this.goodsTypeList);
				SocietyGoodsTypeActivity.this.goods_type_list.setAdapter(fatherGoodTypeAdapter);
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				if (SocietyGoodsTypeActivity.this.loadStateView != null) {
					SocietyGoodsTypeActivity.this.loadStateView.showNoResultTwo();
					SocietyGoodsTypeActivity.this.loadStateView.setNoResultTwoText("暂无商品分类信息");
				}
			} else {
				// "time_out", or any other code, shows the error view with a tap-to-retry
				// listener.
				if (SocietyGoodsTypeActivity.this.loadStateView != null) {
					SocietyGoodsTypeActivity.this.loadStateView.showError();
					SocietyGoodsTypeActivity.this.loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				}
			}
		}
	};

	/**
	 * 名称：title_left_listener <br>
	 * 描述：头部'返回'点击事件<br>
	 */
	private OnClickListener title_left_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SocietyGoodsTypeActivity.this.onBackPressed();
		}
	};

	/**
	 * 名称：reload_tv_click_listener <br>
	 * 描述：重新加载'文本框'点击事件<br>
	 */
	private OnClickListener reload_tv_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reruns the network check and the query thread, so retries go through the same state
			// handling.
			SocietyGoodsTypeActivity.this.startQuerayTypeThread();
		}
	};

	/**
	 * 名称：FatherGoodTypeAdapter <br>
	 * 描述：父分类商品Adapter <br>
	 */
	private class FatherGoodTypeAdapter extends BaseAdapter {
		private List<ProductType> fatherTypeList = null;

		private FatherGoodTypeAdapter(List<ProductType> fatherTypeList) {
			this.fatherTypeList = fatherTypeList;
		}

		@Override
		public int getCount() {
			return this.fatherTypeList != null && this.fatherTypeList.size() > 0 ? this.fatherTypeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.fatherTypeList != null && this.fatherTypeList.size() > 0 ? this.fatherTypeList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return this.fatherTypeList != null && this.fatherTypeList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FatherGoodTypeBuffer fatherGoodTypeBuffer = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SocietyGoodsTypeActivity.this.type_context).inflate(R.layout.adapter_goods_type_item, null);
				fatherGoodTypeBuffer = new FatherGoodTypeBuffer(convertView);
				convertView.setTag(fatherGoodTypeBuffer);
			} else {
				fatherGoodTypeBuffer = (FatherGoodTypeBuffer) convertView.getTag();
			}

			// A new ChildGoodTypeAdapter is built every time a parent row is bound. When a parent
			// has no children, its grid and separator are hidden so the row shows only the name.
			fatherGoodTypeBuffer.goods_father_type_name.setText(this.fatherTypeList.get(position).getProductTypeName());
			List<ProductType> tmpChildProductTypeList = this.fatherTypeList.get(position).getProductTypeChildren();
			if (tmpChildProductTypeList != null && tmpChildProductTypeList.size() > 0) {
				ChildGoodTypeAdapter childGoodTypeAdapter = new ChildGoodTypeAdapter(tmpChildProductTypeList);
				fatherGoodTypeBuffer.goods_type_gv.setAdapter(childGoodTypeAdapter);
				fatherGoodTypeBuffer.goods_type_gv.setVisibility(View.VISIBLE);
				fatherGoodTypeBuffer.goods_type_line.setVisibility(View.VISIBLE);
			} else {
				fatherGoodTypeBuffer.goods_type_gv.setVisibility(View.GONE);
				fatherGoodTypeBuffer.goods_type_line.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the parent row's name, separator and child grid for reuse on recycled rows.
		 */
		class FatherGoodTypeBuffer {

			/**
			 * 名称：FatherGoodTypeBuffer构造函数 <br>
			 */
			private FatherGoodTypeBuffer(View convertView) {
				super();
				this.goods_father_type_name = (TextView) convertView.findViewById(R.id.goods_father_type_name);
				this.goods_type_line = convertView.findViewById(R.id.goods_type_line);
				this.goods_type_gv = (MeasuredGridView) convertView.findViewById(R.id.goods_type_gv);
			}

			private TextView goods_father_type_name;
			private View goods_type_line;
			private MeasuredGridView goods_type_gv;
		}
	}

	/**
	 * 名称：ChildGoodTypeAdapter <br>
	 * 描述：子分类商品Adapter <br>
	 */
	private class ChildGoodTypeAdapter extends BaseAdapter {
		private List<ProductType> childTypeList = null;

		/**
		 * 名称：ChildGoodTypeAdapter构造函数 <br>
		 */
		private ChildGoodTypeAdapter(List<ProductType> childTypeList) {
			super();
			this.childTypeList = childTypeList;
		}

		@Override
		public int getCount() {
			return this.childTypeList != null && this.childTypeList.size() > 0 ? this.childTypeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.childTypeList != null && this.childTypeList.size() > 0 ? this.childTypeList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return this.childTypeList != null && this.childTypeList.size() > 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildGoodTypeBuffer childGoodTypeBuffer = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SocietyGoodsTypeActivity.this.type_context).inflate(R.layout.adapter_goods_type_child_item, null);
				childGoodTypeBuffer = new ChildGoodTypeBuffer(convertView);
				convertView.setTag(childGoodTypeBuffer);
			} else {
				childGoodTypeBuffer = (ChildGoodTypeBuffer) convertView.getTag();
			}

			childGoodTypeBuffer.goods_child_type_name.setText(this.childTypeList.get(position).getProductTypeName());
			if (position % 3 == 1) {
				childGoodTypeBuffer.goods_child_type_line1.setVisibility(View.VISIBLE);
				childGoodTypeBuffer.goods_child_type_line2.setVisibility(View.VISIBLE);
			} else {
				childGoodTypeBuffer.goods_child_type_line1.setVisibility(View.GONE);
				childGoodTypeBuffer.goods_child_type_line2.setVisibility(View.GONE);
			}

			// The bottom line is hidden only on the last item. With 5 children that is position 4.
			if (position == this.getCount() - 1) {
				childGoodTypeBuffer.goods_child_type_line3.setVisibility(View.GONE);
			} else {
				childGoodTypeBuffer.goods_child_type_line3.setVisibility(View.VISIBLE);
			}
			// The ProductType rides in the tag, so one shared listener can tell which child
			// category was tapped.
			childGoodTypeBuffer.goods_child_type_name_rl.setTag(this.childTypeList.get(position));
			childGoodTypeBuffer.goods_child_type_name_rl.setOnClickListener(goods_child_type_name_listener);
			return convertView;
		}

		/**
		 * Caches the clickable container, the name and the three divider views of one child cell.
		 */
		class ChildGoodTypeBuffer {
			/**
			 * 名称：ChildGoodTypeBuffer构造函数 <br>
			 */
			private ChildGoodTypeBuffer(View convertView) {
				super();
				this.goods_child_type_name_rl = (RelativeLayout) convertView.findViewById(R.id.goods_child_type_name_rl);
				this.goods_child_type_name = (TextView) convertView.findViewById(R.id.goods_child_type_name);
				this.goods_child_type_line1 = convertView.findViewById(R.id.goods_child_type_line1);
				this.goods_child_type_line2 = convertView.findViewById(R.id.goods_child_type_line2);
				this.goods_child_type_line3 = convertView.findViewById(R.id.goods_child_type_line3);
			}

			private RelativeLayout goods_child_type_name_rl;
			private TextView goods_child_type_name;
			private View goods_child_type_line1;
			private View goods_child_type_line2;
			private View goods_child_type_line3;
		}
	}

	/**
	 * 名称：goods_child_type_name_listener <br>
	 * 描述：子分类名称点击事件 <br>
	 */
	private OnClickListener goods_child_type_name_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the goods list with the shop read at start, which may be null, and the tapped
			// child category.
			ProductType tmpType = (ProductType) v.getTag();
			ActivityUtil.showSocietyGoodsListActivity(SocietyGoodsTypeActivity.this.type_context, shop, tmpType);
		}
	};
}
