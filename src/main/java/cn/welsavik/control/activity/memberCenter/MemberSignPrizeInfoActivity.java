/*
 * Shows one sign-in prize, whose id comes from the Intent extra "memberSignPrizeId". loadView
 * checks the network, starts a worker thread and the loading animation. The worker stores the
 * fetched prize in signMemberPrize and posts a "result" string to a Handler. The Handler runs on
 * the main thread and turns that string into initView, a no-result panel or a timeout panel with
 * retry. initView either fills a ListView of businesses where the prize can be redeemed, sized to
 * show every row, or shows a single address text. Tapping a business's address icon opens map
 * navigation when the business has both coordinates.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SignMemberPrize;
import cn.welsavik.pojo.SignPrizeBusiness;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 会员签到奖品详细信息
 */
public class MemberSignPrizeInfoActivity extends BaseActivity {
	
	private Context context;
	private TextView titleText;//标题
	private Button backBtn;//返回按钮
	private LoadStateView loadStateView;//加载效果
	
	private ImageView member_sign_prize_info_prizePic;//会员签到奖品图片
	private TextView member_sign_prize_info_prizeName;//会员签到奖品名称
	private TextView member_sign_prize_info_prizeState;//奖品状态
	private TextView member_sign_prize_info_code;//奖品兑换编号
	private LinearLayout member_sign_prize_info_addr_li1;//奖品单个地址滑动框
	private TextView member_sign_prize_info_addr_tv1;//奖品兑换单个地址
	private LinearLayout member_sign_prize_info_addr_li2;//奖品多个地址滑动框
	
	private ListView member_sign_prize_business_listview;//奖品可兑换商家地址滑动框
	
	private Integer id;
	/**
	 * Written by the worker thread and read by initView on the main thread, only after the Handler
	 * receives "success".
	 */
	private SignMemberPrize signMemberPrize;//会员签到奖品详情数据
	/**
	 * Created lazily inside the worker's run method and kept for later reloads.
	 */
	private MemberIntegrationQueryService memberIntegrationQueryService;
	/**
	 * Built once. A later successful reload reuses the adapter and its first list rather than the
	 * newly fetched one.
	 */
	private PrizeBusinessAdapter prizeBusinessAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_sign_prize_info);
		
		// Paired with deleteActivity in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		this.context=this;
		// registerView reads id and looks up the views that loadView and the worker's result
		// handling depend on, so it must run first.
		registerView();
		bindListener();
		loadView();
		
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		
		// Removes the memory-cache entries this screen's downloads created, each keyed as class
		// name + "-" + url.
		List<String> urlList=CommonConstant.cacheImgUrlList.get(MemberSignPrizeInfoActivity.class.getName());
		if(urlList!=null && urlList.size()>0){
			String url;
			for(int i=0; i<urlList.size(); i++){
				//清除该页image缓存
				url=MemberSignPrizeInfoActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 实例化VIEW
	 */
	private void registerView(){
		// Bundle.getInt returns 0 when the key is missing.
		id=this.getIntent().getExtras().getInt("memberSignPrizeId");
		
		titleText=(TextView)findViewById(R.id.title_tv);
		titleText.setText("奖品详情");
		backBtn=(Button)findViewById(R.id.title_left);
		member_sign_prize_info_prizePic = (ImageView)findViewById(R.id.member_sign_prize_info_prizePic);
		member_sign_prize_info_prizeName = (TextView)findViewById(R.id.member_sign_prize_info_prizeName);
		member_sign_prize_info_prizeState = (TextView)findViewById(R.id.member_sign_prize_info_prizeState);
		member_sign_prize_info_code  = (TextView)findViewById(R.id.member_sign_prize_info_code);
		
		member_sign_prize_info_addr_li1 = (LinearLayout)findViewById(R.id.member_sign_prize_info_addr_li1);
		member_sign_prize_info_addr_tv1 = (TextView)findViewById(R.id.member_sign_prize_info_addr_tv1);
		
		member_sign_prize_info_addr_li2 = (LinearLayout)findViewById(R.id.member_sign_prize_info_addr_li2);
		member_sign_prize_business_listview = (ListView)findViewById(R.id.member_sign_prize_business_listview);
		
		loadStateView=(LoadStateView)findViewById(R.id.loadStateView);
	}
	
	/**
	 * 页面设置监听器
	 */
	private void bindListener(){
		backBtn.setOnClickListener(backBtn_listener);
	}
	
	/**
	 * 设置界面
	 */
	private void initView(){
		// The image task is queued only when the view's tag text differs from url + ",true"; a
		// tagless view reads as "null".
		String url = ActivityUtil.changeImageUrl(context, MemberSignPrizeInfoActivity.class, signMemberPrize.getPrizePicture());
		String tag = url + "," + "true";
		if(!tag.equals(member_sign_prize_info_prizePic.getTag()+"")){
			member_sign_prize_info_prizePic.setImageResource(R.drawable.voucher_value_bg);
			CommonConstant.downloadImage.addTask(url, member_sign_prize_info_prizePic);
		}
		CommonConstant.downloadImage.doTask(MemberSignPrizeInfoActivity.class.getName());
		
		member_sign_prize_info_prizeName.setText(signMemberPrize.getPrizeName());
		
		// "unaccepted" shows 未兑换 and "accepted" shows 已兑换. Any other state leaves the text as the
		// layout defines it.
		if(!StringUtil.isNull(signMemberPrize.getState()) && "unaccepted".equals(signMemberPrize.getState())){
			member_sign_prize_info_prizeState.setText("未兑换");
		}else if(!StringUtil.isNull(signMemberPrize.getState()) && "accepted".equals(signMemberPrize.getState())){
			member_sign_prize_info_prizeState.setText("已兑换");
		}
		
		member_sign_prize_info_code.setText(signMemberPrize.getCode());
		// The business list is used only when there is no single address and the list has at least
		// one entry; otherwise the single-address panel is shown.
		if(StringUtil.isNull(signMemberPrize.getPrizeAddress()) && signMemberPrize.getSignPrizeBusinesseList()!=null && signMemberPrize.getSignPrizeBusinesseList().size()>0){
			member_sign_prize_info_addr_li1.setVisibility(View.GONE);
			// The list height is the row count times 63dp, so 3 businesses give 189dp converted to
			// pixels. This lets every row be laid out at once, assuming each row is about 63dp
			// tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, signMemberPrize.getSignPrizeBusinesseList().size()
					* ActivityUtil.dip2px(context, 63));
			member_sign_prize_business_listview.setLayoutParams(params);
			if(prizeBusinessAdapter==null){
				prizeBusinessAdapter = new PrizeBusinessAdapter(context, signMemberPrize.getSignPrizeBusinesseList());
			}
			member_sign_prize_business_listview.setAdapter(prizeBusinessAdapter);
		}else{
			// The multi-address panel is hidden, leaving only the single address text.
			member_sign_prize_info_addr_li2.setVisibility(View.GONE);
			if(!StringUtil.isNull(signMemberPrize.getPrizeAddress())){
				member_sign_prize_info_addr_tv1.setText(signMemberPrize.getPrizeAddress());
			}else{
				member_sign_prize_info_addr_tv1.setText("暂无地址信息");
			}
		}
	}
	
	/**
	 * 加载页面
	 */
	private void loadView(){
		//判断网络
		if(ActivityUtil.checkNetWork(context)){
			//获取会员签到奖品详情数据
			Thread thread = new Thread(new GetMemberSignPrizeInfoRunnable(context, id));
			thread.start();
			// The loading animation starts after the thread; handleMessage stops it whatever the
			// result.
			loadStateView.startLoad();
		}else{
			showNoInternet();
		}
	}
	
	/**
	 * 断网
	 */
	private void showNoInternet(){
		// The no-network panel's refresh calls loadView again, which rechecks the network.
		loadStateView.showNoIntent();
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}
	
	/**
	 * 网络超时
	 */
	private void showTimeOut(){
		loadStateView.showError();
		loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
	}
	
	/**
	 * 无签到奖品详情详细数据
	 */
	private void showNoresult(){
		loadStateView.showNoResultTwo();
		loadStateView.setNoResultTwoText("抱歉，该赠品暂时没有详细信息！");
	}
	
	/**
	 * Shared by the no-network and error panels; each tap starts a fresh worker thread.
	 */
	private OnClickListener reload_tv_click_listener=new OnClickListener(){

		@Override
		public void onClick(View view) {
			loadView();
		}
		
	};
	
	private OnClickListener backBtn_listener=new OnClickListener(){

		@Override
		public void onClick(View view) {
			onBackPressed();
		}
		
	};
	
	/**
	 * 会员签到奖品详情数据获取
	 */
	private class GetMemberSignPrizeInfoRunnable implements Runnable{
		private Context context;
		private Integer id;
		
		public GetMemberSignPrizeInfoRunnable(Context context, Integer id){
			this.context=context;
			this.id=id;
		}

		@Override
		public void run() {
			if(memberIntegrationQueryService==null){
				memberIntegrationQueryService=new MemberIntegrationQueryServiceImpl();
			}
			
			// The network query runs on the worker thread, off the UI thread.
			signMemberPrize=memberIntegrationQueryService.queryMemberSignPrizeInfo(context, id);
			
			Message message=new Message();
			Bundle bundle=new Bundle();
			// A null prize or any other result state leaves "result" unset. The Handler then gets
			// null and only stops the loading view.
			if(signMemberPrize!=null && "success".equals(signMemberPrize.getResultState())){
				bundle.putString("result", "success");
			}else if(signMemberPrize!=null && "noResult".equals(signMemberPrize.getResultState())){
				bundle.putString("result", "noResult");
			}else if(signMemberPrize!=null && "time_out".equals(signMemberPrize.getResultState())){
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			// Hands the outcome to the Handler, which was created on the main thread and so runs
			// its handleMessage there.
			sendMemberSignPrizeMessage.sendMessage(message);
		}
	}
	
	/**
	 * 会员签到奖品详情数据获取结果处理
	 */
	private Handler sendMemberSignPrizeMessage=new Handler(){

		// Views may only be touched on the main thread, which is why the result branches run here
		// rather than in the worker.
		@Override
		public void handleMessage(Message msg) {
			String result=msg.getData().getString("result");
			loadStateView.stopLoad();
			if(!StringUtil.isNull(result)){
				if("success".equals(result)){
					initView();
				}else if("noResult".equals(result)){
					showNoresult();
				}else if("time_out".equals(result)){
					showTimeOut();
				}
			}
		}
		
	};
	
	/**
	 * 奖品可兑换商家列表适配器
	 */
	private class PrizeBusinessAdapter extends BaseAdapter {
		private Context context;
		private List<SignPrizeBusiness> list;
		private LayoutInflater inflater;

		public PrizeBusinessAdapter(Context context, List<SignPrizeBusiness> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows, so getView is never called with it.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (list != null && list.size() > 0) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder viewHolder = null;
			// A new row inflates its layout and stores a ViewHolder in the tag; a recycled row
			// reads the holder back, avoiding repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_sign_peize_business,null);
				viewHolder.sign_prize_business_name=(TextView)convertView.findViewById(R.id.sign_prize_business_name);
				viewHolder.sign_prize_business_addr=(TextView)convertView.findViewById(R.id.sign_prize_business_addr);
				viewHolder.sign_prize_business_addr_img=(ImageView)convertView.findViewById(R.id.sign_prize_business_addr_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			SignPrizeBusiness signPrizeBusiness = list.get(position);
			viewHolder.sign_prize_business_name.setText(signPrizeBusiness.getBusinessName());
			viewHolder.sign_prize_business_addr.setText(signPrizeBusiness.getBusinessAddress());
			// Attaches the business to the icon so the shared click listener can read it back from
			// the tapped view.
			viewHolder.sign_prize_business_addr_img.setTag(signPrizeBusiness);
			viewHolder.sign_prize_business_addr_img.setOnClickListener(sign_prize_business_addr_click);
			return convertView;
		}

		class ViewHolder {
			private TextView sign_prize_business_name,sign_prize_business_addr;
			private ImageView sign_prize_business_addr_img;
		}
		
	}
	
	/**
	 * 地址图片按钮 监听器
	 */
	private OnClickListener sign_prize_business_addr_click = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Copies the business's name, id and coordinates into a SocietyJoin, the type the map
			// navigation screen accepts.
			SignPrizeBusiness signPrizeBusiness = (SignPrizeBusiness) view.getTag();
			SocietyJoin societyBusiness = new SocietyJoin();
			societyBusiness.setTitle(signPrizeBusiness.getBusinessName());
			societyBusiness.setId(signPrizeBusiness.getBusinessId());
			societyBusiness.setLat(signPrizeBusiness.getBusinessLat());
			societyBusiness.setLng(signPrizeBusiness.getBusinessLng());
			
			// Navigation opens only when both latitude and longitude are non-null; otherwise the
			// tap does nothing.
			if (societyBusiness != null && societyBusiness.getLat()!=null && societyBusiness.getLng()!=null) {
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context, societyBusiness, 1);
				
			}
		}
	};

}
