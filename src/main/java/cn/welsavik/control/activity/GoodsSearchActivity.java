/*
 * Runs a keyword search for nearby products and shows the results in a paged list. Typed text, the
 * search button, a voice dialog or the "key" extra each set keyWord and call startThread, which
 * picks coordinates and runs queryGoodsList on a worker thread. That worker posts a tagged Message
 * to goodsListHandler, which fills productList and builds the adapter through initListView. Later
 * pages come from loadMore, which shares currentPage, pageBean and the coordinate choice with the
 * first query.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description :商品搜索界面
 */
public class GoodsSearchActivity extends BaseActivity implements RecognizerDialogListener{
	private Context context;
	
	private ImageView search_iv,voice_iv,searchDelete,qrcode_iv;
	private TextView describe,title_tv;
	private EditText search_key;
	private LinearLayout title_left_ll;
	private LoadStateView loadStateView;
	private RelativeLayout searchResultrl;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView goodsListView;
	private GoodsServiceAdapter goodsAdapter;
	private List<Product> productList;
	/** 社区列表的服务层接口对象 */
	private SocietyDishesQueryService societyDishesQueryService;
	private PageBean pageBean;
	/**
	 * currentPage is reset to 1 by each new query and moved up or down by loadMore; totalPage and
	 * totalRow come from the latest first-page result.
	 */
	private Integer currentPage=1,totalPage=0,totalRow=0;
	/**
	 * The housing pair comes from CommonConstant.HOUSING_INFO and the plain pair from preferences;
	 * either may stay null, which startThread checks before querying.
	 */
	private Double double_lat,double_lng,double_lat_housing,double_lng_housing;
	/**
	 * activityFrom and key come from the launching Intent; keyWord is the term of the newest
	 * search and is what goodsListHandler compares replies against.
	 */
	private String activityFrom=null,key=null,keyWord;
	private RecognizerDialog voiceDialog;
	private String mInitParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search_list);
		// Registers this screen with the ExitUtil singleton; onDestroy removes it again so the
		// registry does not keep a destroyed activity.
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		//接收跳转参数
		if(getIntent().getExtras() != null){
			activityFrom = getIntent().getExtras().getString("activityFrom");
			key = getIntent().getExtras().getString("key");
		}
		// Order matters: listeners are bound before initPage, so setting the "key" extra into the
		// search box fires the TextWatcher and starts a search right away.
		registerView();
		bindListener();
		initPage();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv      = (TextView) findViewById(R.id.title_tv);
		qrcode_iv	  = (ImageView) findViewById(R.id.activity_goods_search_qrcode_iv);
		voice_iv      = (ImageView) findViewById(R.id.activity_goods_search_voice_iv);
		search_iv     = (ImageView) findViewById(R.id.activity_goods_search_ivsearch_iv);
		search_key    = (EditText) findViewById(R.id.activity_goods_search_key_et);
		searchDelete  = (ImageView) findViewById(R.id.activity_goods_search_delete_iv);
		searchResultrl= (RelativeLayout) findViewById(R.id.activity_goods_search_result_rl);
		describe	  = (TextView) findViewById(R.id.activity_goods_search_describe_tv);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_goods_search_result_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		goodsListView = mPullToRefreshListView.getRefreshableView();
		loadStateView=(LoadStateView) findViewById(R.id.loadStateView);
	}
	/**
	 * @description: 初始化界面
	 */
	private void initPage() {
		title_tv.setText("商品搜索");
		// Coordinates are read before the key is put in the box, because that setText triggers
		// startThread, which needs them.
		getLocationInfo();
		if(key != null){
			search_key.setText(key);
		}
		// 设置语音配置信息
		mInitParams = "appid=YOUR_APP_ID";
		//初始化语音Dialog
		voiceDialog = new RecognizerDialog(GoodsSearchActivity.this, mInitParams);
		// This activity is the dialog's listener, so recognised speech arrives in onResults below.
		voiceDialog.setListener(this);
	}
	
	/**
	 * @description: 获取本地存储的地理位置信息
	 */
	private void getLocationInfo() {
		// The housing coordinates are copied only when housing info exists; otherwise both fields
		// stay null.
		if(CommonConstant.HOUSING_INFO != null){
			double_lat_housing = CommonConstant.HOUSING_INFO.getLat();
			double_lng_housing = CommonConstant.HOUSING_INFO.getLng();
		}
		
		// Coordinates are stored as strings; a blank value or a value of 0 or less leaves the
		// field null. For example "0" or "-1" keeps double_lat null, and startThread then shows
		// the position toast.
		SharedPreferences sp = context.getSharedPreferences("location_title", 0);
		String lat = sp.getString("location_lat", "").trim();//纬度
		String lng = sp.getString("location_lng", "").trim();//经度
		if(!StringUtil.isNull(lat) && Double.parseDouble(lat)>0){
			double_lat = Double.parseDouble(lat);
		}
		if(!StringUtil.isNull(lng) && Double.parseDouble(lng)>0){
			double_lng = Double.parseDouble(lng);
		}
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		search_iv.setOnClickListener(goods_search_listener);
		goodsListView.setOnItemClickListener(goods_listview_listener);
		searchDelete.setOnClickListener(search_delete_listener);
		search_key.addTextChangedListener(search_key_change_textwatcher);
		voice_iv.setOnClickListener(voice_listener);
		qrcode_iv.setOnClickListener(qrcode_iv_click_listener);
	}
	//扫描二维码监听
	private View.OnClickListener qrcode_iv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		//启动二维码
			Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Opens the scanner in "commodity" mode with shopId -1.
            bundle.putString("activityFlag", "commodity");
            bundle.putInt("shopId", -1);
            intent.setClass(context, MipcaActivityCapture.class);
            intent.putExtras(bundle);
            startActivity(intent);

		}
	};
	
	/**
	 * @description: 启动语音听写
	 */
	private View.OnClickListener voice_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			voiceDialog.show();
		}
	};
	
	/**
	 * @description : 搜索框 删除键监听
	 */
	private View.OnClickListener search_delete_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			search_key.setText("");
			keyWord="";
			// productList is non-null only after a successful search, and by then setOrUpdate has
			// created goodsAdapter, so notifying it here is guarded by the same check.
			if(productList != null){
				productList.clear();
				goodsAdapter.notifyDataSetChanged();
			}
			searchResultrl.setVisibility(View.GONE);
			//初始化界面
			if(loadStateView != null){
				loadStateView.stopLoad();
			}
		}
	};
	
	/**
	 * @description : 输入框监听
	 */
	private TextWatcher search_key_change_textwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty box resets the whole result area: it clears the shared list, hides the
			// result layout and the delete icon, and stops the loading view.
			if (s.length() == 0) {
				describe.setText("");
				keyWord="";
				if(productList != null){
					productList.clear();
					goodsAdapter.notifyDataSetChanged();
				}
				searchResultrl.setVisibility(View.GONE);
				searchDelete.setVisibility(View.GONE);
				//初始化界面
				if(loadStateView != null){
					loadStateView.stopLoad();
				}
			} else {
				searchDelete.setVisibility(View.VISIBLE);
				if (s.length() > 0) {
					// Each edit starts a new query with the trimmed text, so typing "a", "ap",
					// "app" starts three threads; goodsListHandler keeps only the reply whose
					// keyword matches the latest keyWord.
					keyWord = s.toString().trim();
					describe.setText("附近5公里搜索\"" + keyWord +"\"的相关商品");
					startThread();
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * @description : 查询键监听
	 */
	private View.OnClickListener goods_search_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			search_key.setVisibility(View.VISIBLE);
			//获取输入框的值
			String key=search_key.getText().toString();
			if (StringUtil.isNull(key)) {//查询的关键词不能为空
				ToastUtil.showToast(context, "请您先输入查询的关键字", Toast.LENGTH_LONG);
			} else {
				keyWord = key;
				describe.setText("附近5公里搜索\"" + keyWord +"\"的相关商品");
				startThread();
			}
		}
	};

	/**
	 * @description :返回键监听
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * @description :列表条目监听
	 */
	private AdapterView.OnItemClickListener goods_listview_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// getItem returns null on an empty list, so the null check covers that case as well as
			// a product without an id.
			Product product = (Product) parent.getAdapter().getItem(position);
			if(product != null && product.getProductId() != null){
				Intent intent = new Intent();
				intent.setClass(context, SocietyGoodsInfoActivity.class);
				Bundle bundle = new Bundle();
				// 商品Id
				bundle.putInt("productId", product.getProductId());
				bundle.putString("activityFlag", "seachGoods");
				// The product id and flag travel inside a nested Bundle under "bundle", together
				// with this screen's simple class name.
				intent.putExtra("bundle", bundle);
				intent.putExtra("SimpleName", context.getClass().getSimpleName());
				startActivity(intent);
			}
		}
	};
	
	/**
	 * @description : 开启加载线程
	 */
	private void startThread() {
		// Housing coordinates are used only when the screen was opened with an activityFrom extra
		// and housing info exists; otherwise both device coordinates must be present. loadMore and
		// the worker make the same choice, so every page uses one location.
		if(activityFrom != null && CommonConstant.HOUSING_INFO != null){
			searchResultrl.setVisibility(View.VISIBLE);
			if(ActivityUtil.checkNetWork(context)){
				if(loadStateView != null){
					loadStateView.startLoad();
				}
				Thread thread = new Thread(new queryGoodsList(keyWord));
				thread.start();				
			}else{
				// With no network, the loading view shows its no-connection state, and its refresh
				// action calls startThread again.
				loadStateView.showNoIntent();
				loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
			}
		}else{
			if(double_lat != null && double_lng != null){
				searchResultrl.setVisibility(View.VISIBLE);
				if(ActivityUtil.checkNetWork(context)){
					if(loadStateView != null){
						loadStateView.startLoad();
					}
					Thread thread = new Thread(new queryGoodsList(keyWord));
					thread.start();
				}else{
					loadStateView.showNoIntent();
					loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
				}
			}else{
				 // Reached when neither location source is usable; no query is started and the
				 // result area keeps its current visibility.
				 Toast.makeText(getApplicationContext(), "查询失败，请您先确定您的位置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Carries its own copy of the keyword so the reply can be tagged with the term it was run for,
	 * even if the user has typed on since.
	 */
	private class queryGoodsList implements Runnable {
		private String keyWord;
		public queryGoodsList(String keyWord) {
			this.keyWord=keyWord;
		}

		@Override
		public void run() {
			if(societyDishesQueryService == null)
				societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
            
			// Every new search starts again from page 1 and discards any paging state loadMore
			// left behind.
			currentPage=1;
			PageBean pageBean;
			if(activityFrom != null && CommonConstant.HOUSING_INFO != null){
				pageBean = societyDishesQueryService.queryGoodsList(context, keyWord, currentPage, double_lat_housing, double_lng_housing);
			}else{
				pageBean = societyDishesQueryService.queryGoodsList(context, keyWord, currentPage, double_lat, double_lng);
			}
			Bundle bundle = new Bundle();
			Message message = new Message();
			
			// A non-empty list is "success" and rides in message.obj. A page whose list is null is
			// "error", shown as no result. A null page, or a page with an empty list, falls to
			// "timeout", shown as the error view with reload.
			if(pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0){
				message.obj = pageBean;
				bundle.putString("result", "success");
			}else if(pageBean!=null && pageBean.getList()==null){
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "timeout");
			}
			bundle.putString("keyWord", keyWord);
			message.setData(bundle);
			// goodsListHandler is created when the activity is built on the main thread, so
			// handleMessage and its view updates run there and not on this worker.
			goodsListHandler.sendMessage(message);
		}
	}
	
	/**
	 *@description:加载完成后处理
	 */
	private Handler goodsListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// Stale replies are dropped: a reply for "ap" that arrives after keyWord has become
			// "app" returns here without touching the list.
			if (keyWord == null || !keyWord.equals(msg.getData().getString("keyWord"))) {
				return;
			}
			if (!StringUtil.isNull(result) && result.equals("success")) {
				PageBean page = (PageBean) msg.obj;
				// The first success adopts the page's list object, and later successes refill it
				// in place, because the adapter holds that same reference and would not see a
				// replaced list.
				if(productList == null){
					productList = page.getList();
				}else{
					productList.clear();
					productList.addAll(page.getList());
				}
				totalPage=page.getTotalPage();
				totalRow=page.getAllRow();
				if(loadStateView != null){
					loadStateView.stopLoad();
				}
				// Passes the page counters so the list view can set its loading footer for page 1
				// out of totalPage.
				mPullToRefreshListView.onRefreshComplete(currentPage,totalPage);
				initListView();
			} else if (!StringUtil.isNull(result) && result.equals("error")) {
				if(productList != null){
					productList.clear();
					goodsAdapter.notifyDataSetChanged();
				}
				// The "error" branch clears old results but keeps goodsAdapter, so a later success
				// only needs notifyDataSetChanged.
				loadStateView.stopLoad();
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("抱歉，没有你搜索的商品");
			} else {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}

		}

	};

	/**
	 *@description:重新加载
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startThread();
		}
	};

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// The header text is updated first, then the paging listeners are attached, then the
		// adapter is created or refreshed; the listeners are attached again on every successful
		// search.
		initfindResult();
		initRefresh();
		setOrUpdate();
	}

	/**
	 * 显示搜索到的商品的个数
	 */
	private void initfindResult() {
		if (!StringUtil.isNull(keyWord)) {
			// Builds the header through Html.fromHtml so the keyword and the total count are
			// coloured; totalRow is the server's full count, not the size of the list loaded so
			// far.
			Spanned temp = Html.fromHtml("附近5公里搜索到 " +"\"<font color=#47aef0>"+keyWord+"</font>\""+ " 相关商品"+
	                 "<font color=#47aef0> " + totalRow + "</font> 个："); 
			describe.setText(temp);
		}
	}

	/** description : 初始化刷新 **/
	private void initRefresh() {
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// A footer load is skipped while the list reports it is still refreshing, which
				// keeps two page requests from running at once.
				if (!mPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// When the last row shows and no page is left, for example currentPage 3
						// of totalPage 3, the user only gets the "finished" toast.
						if (currentPage >= totalPage) {
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.loading_finish),Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** description : 加载更多 **/
	private void loadMore() {
		new AsyncTask<Void, Void, List<Product>>() {
			@Override
			protected List<Product> doInBackground(Void... params) {
				if(societyDishesQueryService == null)
					societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
				// The page is advanced before the request; onPostExecute rolls it back if nothing
				// came back, so a failed load of page 2 leaves currentPage at 1 and can be
				// retried.
				currentPage++;
				// 与首页查询使用相同的位置
				if(activityFrom != null && CommonConstant.HOUSING_INFO != null){
					// Writes the shared pageBean field and uses the current keyWord, not a tagged
					// copy, so a new search typed while this runs decides which term is fetched.
					pageBean = societyDishesQueryService.queryGoodsList(context,keyWord, currentPage, double_lat_housing, double_lng_housing);
				}else{
					pageBean = societyDishesQueryService.queryGoodsList(context,keyWord, currentPage, double_lat, double_lng);
				}
				
				if (pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()> 0) {
					return pageBean.getList();
				} else {
					return null;
				}
			}
			@Override
			protected void onPostExecute(List<Product> productList) {
				if (productList == null) {
					currentPage--;
					mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
				} else {
					// New rows are appended to the activity's list, which is the list the adapter
					// holds, so one notify shows them.
					GoodsSearchActivity.this.productList.addAll(productList);
					goodsAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
				}
			}
		}.execute();

	}

	/** description : 显示ListView **/
	private void setOrUpdate() {
		if (goodsAdapter == null) {
			// The adapter is built once around productList, and later calls only notify it of
			// changes to that list.
			goodsAdapter = new GoodsServiceAdapter(context, productList);
			goodsListView.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}
	
	class GoodsServiceAdapter extends BaseAdapter {
		/**
		 * The activity class name is passed to the shared image downloader's doTask call for every
		 * row drawn.
		 */
		private final String sign = GoodsSearchActivity.class.getName();// 当前类名
		private Context context;
		private List<Product> productList;
		private LayoutInflater layoutInflater;

		public GoodsServiceAdapter(Context context, List<Product> productList) {
			this.context = context;
			this.productList = productList;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The conditional reduces to productList.size(); the list must not be null when the
			// adapter is asked.
			return productList.size() > 0 ? productList.size() : 0;
		}

		public Object getItem(int position) {
			// On an empty list this returns null instead of throwing, which the item click handler
			// relies on.
			return productList.size() > 0 ? productList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are reused: a new row is inflated only when convertView is null, and its child
			// views are kept in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 获取容器List视图对象
				convertView = layoutInflater.inflate(R.layout.adapter_goods_search_list, null);
				// 获取容器各项目对象
				viewHolder.adapter_goods_search_image_iv  = (ImageView) convertView.findViewById(R.id.adapter_goods_search_image_iv);
				viewHolder.adapter_goods_search_title_tv  = (TextView) convertView.findViewById(R.id.adapter_goods_search_title_tv);
				viewHolder.adapter_goods_search_price_tv  = (TextView) convertView.findViewById(R.id.adapter_goods_search_price_tv);
				viewHolder.adapter_goods_search_name_tv   = (TextView) convertView.findViewById(R.id.adapter_goods_search_name_tv);
				viewHolder.adapter_goods_search_distance_iv = (ImageView) convertView.findViewById(R.id.adapter_goods_search_distance_iv);
				viewHolder.adapter_goods_search_distance_tv = (TextView) convertView.findViewById(R.id.adapter_goods_search_distance_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Product product = productList.get(position);
			
			String imagePath = ActivityUtil.changeImageUrlMendian(context, context.getClass(), product.getIndexPicture());
			// The image view's tag is compared with the image path followed by ",true"; only when
			// they differ is the placeholder set and a download queued, so a reused row showing
			// the same path is not reloaded.
			String imgKey = imagePath + "," + true;
			if (!(imgKey).equals(String.valueOf(viewHolder.adapter_goods_search_image_iv.getTag()))) {  
	            viewHolder.adapter_goods_search_image_iv.setImageResource(R.drawable.mendian_icon);
	            CommonConstant.downloadImage.addTask(imagePath, viewHolder.adapter_goods_search_image_iv);
	        }
		 	CommonConstant.downloadImage.doTask(sign);
		 	
			viewHolder.adapter_goods_search_title_tv.setText(product.getProductName());	
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			// The activity price wins only when it is set and above zero; otherwise the normal
			// price is shown. With DecimalFormat "0.00", 12.5 becomes "¥ 12.50" and 3 becomes "¥
			// 3.00".
			if(product.getActivityPrice() != null && product.getActivityPrice()>0){
				viewHolder.adapter_goods_search_price_tv.setText("¥ " + decimalFormat.format(product.getActivityPrice()));	
			}else{
				viewHolder.adapter_goods_search_price_tv.setText("¥ " + decimalFormat.format(product.getPrice()));	
			}
			// Assumes each product carries a shop; the distance icon is always hidden.
			viewHolder.adapter_goods_search_name_tv.setText(product.getShop().getShopName());	
			viewHolder.adapter_goods_search_distance_iv.setVisibility(View.GONE);	
			return convertView;
		}
		
		class ViewHolder {
			private ImageView adapter_goods_search_image_iv,adapter_goods_search_distance_iv;
			private TextView adapter_goods_search_title_tv,adapter_goods_search_price_tv,adapter_goods_search_name_tv,adapter_goods_search_distance_tv;
		}
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the parsed text of every result piece that is not empty into one string, so a
		// phrase returned in several parts becomes one keyword.
		if (results != null) {  
			StringBuilder builder_m = new StringBuilder();
			//将语音识别返回的信息的text用builder_m进行拼接
            for (RecognizerResult recognizerResult : results) {  
               if (!StringUtil.isNull(recognizerResult.text)) {
            	   String content = StringUtil.getResult(recognizerResult.text);
            	   if(!StringUtil.isNull(content)){
            		   builder_m.append(content);
  				}
		  	  }
            }  
			String result_text = String.valueOf(builder_m);
			if (!StringUtil.isNull(result_text)) {
				// Setting the text fires the search box TextWatcher, which starts the search; an
				// empty recognition result leaves the box unchanged.
				search_key.setText(result_text);
			}
        }  
	}
}
