/*
 * Fetches a product's HTML description and shows it in a WebView. onCreate reads "productId" from
 * the Intent and starts a query only when an id was passed. A worker thread asks
 * SocietyCommodityQueryServiceImpl for the content, packs the outcome into a Message with a
 * "result" code, and posts it to a Handler. The Handler then either renders the HTML or shows the
 * no-result or timeout state and sets the title to match. The no-network and error states both
 * attach a listener that runs the query again.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.service.SocietyCommodityQueryService;
import cn.welsavik.service.impl.SocietyCommodityQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

public class SocietyGoodsInfoDetailActivity extends BaseActivity {
	
	private Context context;
	private LinearLayout title_left_ll;
	private Button title_left_btn;
	private TextView title_tv;
	private WebView webView;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private SocietyCommodityQueryService commodityQueryService;
	/**
	 * -1 means no id was passed in the Intent.
	 */
	private int productId;
	private LoadStateView loadStateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info_detail);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// 注册组件
		registerView();
		// 绑定点击事件
		bindListener();
		// 初始化标题
		initTitle();
		
		productId = getIntent().getIntExtra("productId", -1);
		
		// With no id, no query runs and the page stays empty.
		if (productId != -1) {
			startQueryThread();
		}
	}
	
	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is sent to onBackPressed, and returning true stops the default key handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){// 按下的如果是BACK
			onBackPressed();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 该方法用于开启网络请求线程
	 */
	private void startQueryThread() {
		// Offline, the no-network view is shown with a refresh hook that calls this method again.
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			// Each call, including each retry, starts a new thread.
			Thread waiMaiProductFetchThread = new Thread(
					new queryGoodsInfoDetailThread());
			waiMaiProductFetchThread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		}
	}

	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

		// 返回
		title_left_btn = (Button) findViewById(R.id.title_left);

		// title标题
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		webView = (WebView) findViewById(R.id.activity_goods_info_detail_webview);

		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}

	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
	}

	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
			finish();
		}
	};
	
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startQueryThread();
		}
	};

	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("商品描述");
	}
	
	/** 本地 html 加载html */
	private void localHtmlBlankSpace(String htmlUrl) {
		try {
			webView.setInitialScale(120);// 初始缩放为120%
			webView.getSettings().setBuiltInZoomControls(true); // 页面下方有缩放图标
			webView.getSettings().setSupportZoom(true); // 支持缩放

			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);

			// The string is rendered as page markup, not fetched as a URL; the worker passes the
			// service's reply here.
			webView.loadDataWithBaseURL(null, htmlUrl, "text/html","utf-8",null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络请求线程
	 * 
	 */
	private class queryGoodsInfoDetailThread implements Runnable {
		@Override
		public void run() {
			// The service is created on the first run and reused by later retries.
			if (commodityQueryService == null) {
				commodityQueryService = new SocietyCommodityQueryServiceImpl(
						context);
			}
			String result = commodityQueryService.queryProductContent(context,
					productId);

			Message msg = new Message();
			Bundle data = new Bundle();
			if (result != null) {
				// A reply of the literal text "null" becomes "error"; a Java null becomes
				// "time_out".
				if (result.equals("null")) {
					data.putString("result", "error");
				} else {
					data.putString("html", result);
					data.putString("result", "success");
				}
			} else {
				data.putString("result", "time_out");
			}

			msg.setData(data);
			// The worker never touches views; it hands the result to the Handler, which runs on
			// the main thread.
			queryGoodsInfoDetailHandle.sendMessage(msg);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs where views may be updated.
	 */
	private Handler queryGoodsInfoDetailHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				loadStateView.stopLoad();
				
				String html = msg.getData().getString("html");
				localHtmlBlankSpace(html);
				
			} else if (!StringUtil.isNull(result) && "error".equals(result)) {
				loadStateView.showNoResult();
				title_tv.setText("无相关信息");
			} else {
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
				title_tv.setText("网络超时");
			}
		};
	};
	
}
