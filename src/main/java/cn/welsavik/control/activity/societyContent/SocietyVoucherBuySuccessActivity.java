/*
 * Shows the screen a member sees after buying or claiming a voucher. It fills it from the
 * launching Intent: order code, voucher details, amount paid, quantity and any gift vouchers. The
 * type extra picks between the free branch (fixed zero price, quantity one, no gifts) and the paid
 * branch (passed price and quantity, plus a gift list built by the inner adapter). Leaving the
 * page by back or by the title bar also finishes the pay and confirm-order activities through
 * their static instance fields.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.MemberVoucherListActivity;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员代金券购买成功页
 */
public class SocietyVoucherBuySuccessActivity extends BaseActivity{
	
	//标题栏布局
	private LinearLayout left_ll;
	//标题栏文字
	private TextView title_tv;
	
	//订单编号
	private TextView orderCode;
	//实付价格
	private TextView totalPrice;
	//电子券所属商家名称
	private TextView businessName;
	//电子券名称
	private TextView voucherName;
	
	//电子券优惠价
	private TextView voucherValue;
	
	//电子券份数
	private TextView voucherNum;
	//电子券使用有效期
	private TextView voucherUseTime;
	
	//赠品布局
	private LinearLayout giveVouvherLl;
	//赠券列表
	private ListView giveVoucherListView;
	//查看我的代金券按钮
	private Button lookMyVoucher;
	//上下文
	private Context context;
	//当前购买成功的类型，1--免费，2--不免费
	private int currentSuccessType;
	//当前购买的代金券信息
	private VoucherItem voucherItem;
	//免费的type
	public static final int FREE_TYPE = 1;
	//不免费的type
	public static final int NO_FREE_TYPE = 2;
	//购买电子券数量
	private int voucherNumberInt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_voucher_buy_sucess);
		// Registers this page with the ExitUtil singleton so it can be closed with the others;
		// onDestroy removes it again.
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// Order matters: bindListener and initPage both dereference the view fields that
		// registerView assigns, so running them first would throw a NullPointerException.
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
	
	/**
	 * 注册UI组件
	 */
	private void registerView(){
		//注册标题栏布局及标题栏文字
		left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		
		//注册订单编号，实付价格，电子券所属商家名称，
		//电子券名称，电子券份数，电子券使用时间
		orderCode = (TextView) this.findViewById(R.id.voucher_buy_success_order_code);
		totalPrice = (TextView) this.findViewById(R.id.voucher_buy_success_total_price);
		businessName = (TextView) this.findViewById(R.id.voucher_buy_success_businees_name);
		voucherName = (TextView) this.findViewById(R.id.voucher_buy_success_voucher_name);
		voucherNum = (TextView) this.findViewById(R.id.voucher_buy_success_voucher_num);
		voucherUseTime = (TextView) this.findViewById(R.id.voucher_buy_success_voucher_use_time);
		
		//注册赠品布局及赠品布局下的listView
		giveVouvherLl = (LinearLayout) this.findViewById(R.id.voucher_buy_success_buy_give_voucher_ll);
		giveVoucherListView = (ListView) this.findViewById(R.id.voucher_buy_success_buy_give_voucher_list);
		
		//注册查看代金券按钮
		lookMyVoucher = (Button) this.findViewById(R.id.voucher_buy_success_look_my_voucher);
		
		//注册代金券优惠价
		voucherValue = (TextView) this.findViewById(R.id.voucher_buy_success_voucher_value);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener(){
		left_ll.setOnClickListener(backOnClickListener);
		lookMyVoucher.setOnClickListener(lookMyVoucherOnClickListener);
	}
	
	/**
	 * 初始化页面
	 */
	private void initPage(){
		//接收传递过来的值
		Intent intent = this.getIntent();
		// A missing type extra gives -1, which is not FREE_TYPE, so such a launch falls into the
		// paid branch below.
		currentSuccessType = intent.getIntExtra("type",-1);
		voucherItem = (VoucherItem) intent.getSerializableExtra("voucherItem");
		orderCode.setText(intent.getStringExtra("orderCode"));
		// Defaults to 1 when the extra is absent; the paid branch reads the same extra again
		// instead of this field.
		voucherNumberInt = intent.getIntExtra("voucherNume", 1);
		//设置电子券信息
		if(voucherItem!=null){
			businessName.setText(voucherItem.getVsBusinessName());
			// The denomination is split on a literal dot (escaped, since split takes a regex);
			// "30" gives one part and is shown as "￥30.00", while "25.5" gives two and is shown as
			// "￥25.5" with the fraction left unpadded.
			String[] value1 = voucherItem.getVsVoucherDenomination().split("\\.");
			String[] value = new String[3];
			if(value1.length==1){
				value[0]="￥";
				value[1]=value1[0];
				value[2]=".00";
			}else{
				value[0]="￥";
				value[1]=value1[0];
				value[2]="."+value1[1];
			}
			// Spans index into the joined text: for "￥30.00" the symbol covers 0 to 1 at 10dp, the
			// integer part covers 1 to 3 at 16dp, and ".00" covers 3 to 6 at 10dp, so the
			// whole-yuan figure stands out.
			SpannableString spannableString = new SpannableString(value[0]+ value[1] + value[2]);  
            spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context,10)), 0, value[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
            spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context,16)), value[0].length(), value[0].length() + value[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
            spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context,10)), value[0].length() + value[1].length(), value[0].length() + value[1].length() + value[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
			voucherValue.setText(spannableString);
			voucherName.setText(voucherItem.getVsVoucherName());
			// Each time value keeps only the text before its first space, so a date-time string
			// shows just its date part.
			voucherUseTime.setText("使用期限"+voucherItem.getVsVoucherStartTime().split(" ")[0]+"至"+voucherItem.getVsVoucherEndTime().split(" ")[0]);
		}
		//判断当前成功的类型是否为免费
		if(currentSuccessType==FREE_TYPE){//是免费电子券
			//隐藏赠品布局
			giveVouvherLl.setVisibility(View.GONE);
			//设置实付价格为0
			totalPrice.setText("¥0.00");
			//设置电子券份数为1份
			voucherNum.setText("×1");
			//设置标题栏文字
			title_tv.setText("抢购成功");
		}else{
			//设置标题栏文字
			title_tv.setText("支付成功");
			//设置实付价格
			totalPrice.setText("¥"+intent.getStringExtra("totalPrice"));
			//设置电子券份数
			voucherNum.setText("×"+intent.getIntExtra("voucherNume", 1));
			//设置赠品
			List<HandselVoucher> giveList = (ArrayList<HandselVoucher>) intent.getSerializableExtra("giveList");
			// The adapter is set only for a non-empty list; a null or empty list hides the whole
			// gift section, heading included.
			if(giveList!=null&&giveList.size()>0){
				GiveVoucherAdapter adapter = new GiveVoucherAdapter(giveList,context);
				giveVoucherListView.setAdapter(adapter);
			}else{
				giveVouvherLl.setVisibility(View.GONE);
			}
		}
	}

	//返回按钮点击事件处理
	private OnClickListener backOnClickListener = new OnClickListener() {
		// Routes the title-bar back area through onBackPressed so both ways of leaving close the
		// same set of pages.
		@Override
		public void onClick(View v) {
			//关闭本页面
			onBackPressed();
		}
	};
	
	/**
	 * Overridden without calling super; finish() alone closes this page.
	 */
	@Override
	public void onBackPressed() {
		//关闭本页
		finish();
		//关闭支付页和确认订单页
		if(SocietyVoucherApliyPayActivity.instance!=null){
			SocietyVoucherApliyPayActivity.instance.finish();
		}
		if(SocietyVoucherMakeSureOrderActivity.instance!=null){
			SocietyVoucherMakeSureOrderActivity.instance.finish();
		}
	}
	
	//查看我的代金券按钮点击事件处理
	private OnClickListener lookMyVoucherOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//打开我的代金券界面
			Intent intent = new Intent(context,MemberVoucherListActivity.class);
			// This page is not finished here, so backing out of the voucher list returns to it.
			startActivity(intent);
		}
	};
	
	/**
	 * Adapter over the gift vouchers from the Intent; entries are held in a raw List and cast to
	 * HandselVoucher per row.
	 */
	class GiveVoucherAdapter extends BaseAdapter{

		private List list;
		private LayoutInflater layoutInflater;
		private Context context;
		
		public GiveVoucherAdapter(List list,Context context){
			this.list = list;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the ListView draws no rows instead of
			// failing.
			return (list!=null&&list.size()>0)?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Gives null when the list is null or empty; otherwise returns the entry at position
			// directly.
			return (list!=null&&list.size()>0)?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return (list!=null&&list.size()>0)?position:0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when the ListView has no recycled view; the holder is kept as
			// the view's tag so reused rows skip the findViewById lookups.
			if(convertView==null){
				viewHolder = new ViewHolder();
				// Inflated with a null parent, so the row layout's own root layout parameters are
				// not applied against the list.
				convertView = layoutInflater.inflate(R.layout.adapter_voucher_buy_success, null);
				//注册电子券优惠价
				viewHolder.value = (TextView) convertView.findViewById(R.id.adapter_voucher_buy_success_voucher_value);
				//注册电子券名称
				viewHolder.name = (TextView) convertView.findViewById(R.id.adapter_voucher_buy_success_voucher_name);
				//注册电子券数量
				viewHolder.num = (TextView) convertView.findViewById(R.id.adapter_voucher_buy_success_voucher_num);
				//注册电子券使用期限
				viewHolder.useTime = (TextView) convertView.findViewById(R.id.adapter_voucher_buy_success_voucher_use_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//获取当前赠品对象
			HandselVoucher currentHandselVoucher = (HandselVoucher) list.get(position);
			//设置电子券优惠价
			String[] value1 = currentHandselVoucher.getDenomination().split("\\.");
			String[] value = new String[3];
			if(value1.length==1){
				value[0]="￥";
				value[1]=value1[0];
				value[2]=".00";
			}else{
				value[0]="￥";
				value[1]=value1[0];
				value[2]="."+value1[1];
			}
			SpannableString spannableString = new SpannableString(value[0]+ value[1] + value[2]);  
			spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 10)), 0, value[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
			spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context,16)), value[0].length(), value[0].length() + value[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
			spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context,10)), value[0].length() + value[1].length(), value[0].length() + value[1].length() + value[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
			viewHolder.value.setText(spannableString);
			//设置电子券名称
			viewHolder.name.setText(currentHandselVoucher.getName());
			//设置电子券数量
			viewHolder.num.setText("×"+currentHandselVoucher.getNum());
			//设置电子券有效期
			viewHolder.useTime.setText("使用期限"+currentHandselVoucher.getStartTime().split(" ")[0]+"至"+currentHandselVoucher.getEndTime().split(" ")[0]);
			return convertView;
		}
		
		/**
		 * Caches the four text views of one row so getView can refill a recycled row directly.
		 */
		class ViewHolder{
			TextView value;
			TextView name;
			TextView num;
			TextView useTime;
		}
	}
}
