/*
 * Shows the details of one voucher passed in the intent extra "voucher". onCreate finds the views
 * and attaches listeners, then initPage fills the views from that voucher. Its state chooses the
 * badge, its state together with the handsel flag chooses the value background, and the
 * denomination is split into sized parts. The voucher field is also read by the map and business
 * click listeners, which open map navigation or a shop page.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.Voucher;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 会员管理-我的代金券-代金券详情页面
 *
 */
public class MemberVoucherDetailActivity extends BaseActivity {

	
	/**
	 * initPage runs last because it fills the views registerView looks up and stores the voucher
	 * the click listeners read.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_voucher_detail);
		ExitUtil.getInstance().addActivity(this);
		context=this;
		registerView();
		bindListener();
		initPage();
	}

	/**
	 * Removes the activity from the ExitUtil registry it joined in onCreate.
	 */
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 注册页面对象
	 */
	private void registerView(){
		left_ll=(LinearLayout) findViewById(R.id.title_left_ll);
		title_tv=(TextView) findViewById(R.id.title_tv);
		voucherValue=(TextView) findViewById(R.id.member_voucher_detail_value);
		voucherName=(TextView) findViewById(R.id.member_voucher_detail_shop_name);
		businessAdressLl=(LinearLayout) findViewById(R.id.member_voucher_detail_shop_address_ll);
		businessAdress=(TextView) findViewById(R.id.member_voucher_detail_shop_address);
		voucherUseLimit=(TextView) findViewById(R.id.member_voucher_detail_limit_time);
		orderCode=(TextView) findViewById(R.id.member_voucher_detail_order_code);
		businessName=(TextView) findViewById(R.id.voucher_detail_shop_name);
		businessMapLl=(LinearLayout) findViewById(R.id.member_voucher_detail_business_map_ll);
		businessLl=(LinearLayout) findViewById(R.id.member_voucher_detail_business_ll);
		phoneNumber=(TextView) findViewById(R.id.member_voucher_detail_phone_number);
		consumePassword=(TextView) findViewById(R.id.member_voucher_detail_consume_password);
		
		voucherInstruction=(TextView) findViewById(R.id.member_voucher_detail_instruction);
		
		voucherStateIv=(ImageView) findViewById(R.id.member_voucher_detail_state_iv);
		voucherStateTv=(TextView) findViewById(R.id.member_voucher_detail_state_text);
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindListener(){
		left_ll.setOnClickListener(backOnClickListener);
		businessMapLl.setOnClickListener(businessMapOnClickListener);
		businessLl.setOnClickListener(businessOnClickListener);
		
	}
	
	private void initPage(){
		title_tv.setText("代金券详情");
		voucher=(Voucher) getIntent().getSerializableExtra("voucher");
		String voucherState=voucher.getState();
		// already_pay shows as unused in blue, already_consume as consumed, and every other state,
		// wait_pay included, as ended.
		if("already_pay".equals(voucherState)){
			voucherStateTv.setTextColor(Color.parseColor("#1077ba"));
			voucherStateTv.setText("未使用");
			voucherStateIv.setBackgroundResource(R.drawable.voucher_state_no_use);
		}else if("already_consume".equals(voucherState)){
			voucherStateTv.setText("已消费");
			voucherStateIv.setBackgroundResource(R.drawable.voucher_state_alredy_consume);
		}else{
			voucherStateTv.setText("已结束");
			voucherStateIv.setBackgroundResource(R.drawable.voucher_state_already_end);
		}
		consumePassword.setText(voucher.getPassWord());
		// Set here and then replaced further down by either the formatted custom text or the
		// default rules.
		voucherInstruction.setText(voucher.getInstruction());
		// The denomination splits on a literal dot into three parts: "50" becomes "￥","50",".00"
		// and "50.5" becomes "￥","50",".5".
		String[] denominationArr=voucher.getDenomination().split("\\.");
		String[] denomination=new String[3];
		if(denominationArr.length ==1){
			denomination[0]="￥";
			denomination[1]=denominationArr[0];
			denomination[2]=".00";
		}else{
			denomination[0]="￥";
			denomination[1]=denominationArr[0];
			denomination[2]="."+denominationArr[1];
		}
		SpannableString spannableString=new SpannableString(denomination[0]+denomination[1]+denomination[2]);
		// Span offsets add up the part lengths: for "￥50.00" the symbol [0,1) and the decimals
		// [3,6) get 12dp and the integer [1,3) gets 18dp, converted to pixels by dip2px.
		spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 12.0F)), 0, denomination[0].length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 18.0F)),denomination[0].length(),denomination[0].length()+denomination[1].length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 12.0F)), denomination[0].length()+denomination[1].length(), denomination[0].length()+denomination[1].length()+denomination[2].length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		voucherValue.setText(spannableString);
		// Purchased vouchers use the buy backgrounds and handsel ones the give backgrounds; each
		// appears in its able form only for already_pay or wait_pay.
		if(!voucher.isHandsel()){
			if("already_pay".equals(voucherState)||"wait_pay".equals(voucherState)){
				voucherValue.setBackgroundResource(R.drawable.member_voucher_buy_able);
			}else{
				voucherValue.setBackgroundResource(R.drawable.member_voucher_buy_unable);
			}
		}else{
			if("already_pay".equals(voucherState)||"wait_pay".equals(voucherState)){
				voucherValue.setBackgroundResource(R.drawable.member_voucher_give_able);
			}else{
				voucherValue.setBackgroundResource(R.drawable.member_voucher_give_unable);
			}
		}
		voucherName.setText(voucher.getName());
		businessName.setText(voucher.getBusinessName());
		// Keeps the part before the first space and swaps dashes for slashes, so "yyyy-MM-dd
		// HH:mm:ss" shows as "yyyy/MM/dd".
		String startTimeStr=voucher.getStartTime().split(" ")[0].replaceAll("-", "/");
		String endTimeStr=voucher.getEndTime().split(" ")[0].replaceAll("-", "/");
		voucherUseLimit.setText("使用期限"+startTimeStr+"至"+endTimeStr);
		orderCode.setText(voucher.getCode());
		businessAdress.setText(voucher.getBusinessAddress());
		if(!StringUtil.isNull(voucher.getPhoneNumber())){
			String phoneNumberStr=voucher.getPhoneNumber();
			// Shows the first three characters, four asterisks and the last four characters, so an
			// 11-digit number keeps 7 of its digits visible.
			phoneNumber.setText(phoneNumberStr.substring(0, 3)+"****"+phoneNumberStr.substring(phoneNumberStr.length()-4, phoneNumberStr.length()));
		}
		String instructionsText="1.此优惠券仅限每人使用一张；\n"+
				"2.本券不可兑换现金，只能应用于指定商家消费使用；\n"+
				"3.本券需在有效期内使用，过期不予使用；\n"+
				"4.本券最后的解释权归社区部落所有.";
		// A non-empty custom instruction replaces the text set above with its numbered form;
		// otherwise the built-in four rules are shown.
		if(!StringUtil.isNull(voucher.getInstruction())){
			voucherInstruction.setText(setVouhcerInstructions(voucher.getInstruction()));
		}else{
			voucherInstruction.setText(instructionsText);
		}
	}
	
	/**
	 * Splits on the literal marker "(#enter#)" and joins the pieces with CRLF, with none after the
	 * last. A piece gets its 1-based number as a prefix unless it already contains that number
	 * anywhere, so "a(#enter#)2.b" gives "1.a\r\n2.b".
	 */
	private String setVouhcerInstructions(String vouhcerInstructions){
		String[] instructionsArr=vouhcerInstructions.split("\\(#enter#\\)");
		StringBuffer instructionsBuffer=new StringBuffer();
		if(instructionsArr != null && instructionsArr.length > 0){
			for(int i=0;i < instructionsArr.length;i++){
				if(instructionsArr[i].indexOf(String.valueOf(i+1)) >=0 ){
					if(i+1 == instructionsArr.length){
						instructionsBuffer.append(instructionsArr[i]);
					}else{
						instructionsBuffer.append(instructionsArr[i]+"\r\n");
					}
				}else{
					if(i+1 == instructionsArr.length){
						instructionsBuffer.append((i+1)+"."+instructionsArr[i]);
					}else{
						instructionsBuffer.append((i+1)+"."+instructionsArr[i]+"\r\n");
					}
				}
			}
		}
		
		return String.valueOf(instructionsBuffer);
	}
	
	
	/**
	 * 退出按钮点击事件
	 */
	private View.OnClickListener backOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private View.OnClickListener businessMapOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Copies the voucher's coordinates and business name into a SocietyJoin; navigation
			// opens only when both latitude and longitude are non-null.
			SocietyJoin societyBussiness=new SocietyJoin();
			societyBussiness.setLat(voucher.getBusinessLat());
			societyBussiness.setLng(voucher.getBusinessLng());
			societyBussiness.setTitle(voucher.getBusinessName());
			if(societyBussiness != null && societyBussiness.getLat() != null && societyBussiness.getLng() != null){
				ActivityUtil.showSocietyMapNavigationBusinessActivity(context, societyBussiness, 1);
			}
		}
	};
	
	private View.OnClickListener businessOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer businessZanTypeId=voucher.getBusinessZanTypeId();
			String businessZanType=voucher.getBusinessZanType();
			Integer bussinessId=voucher.getBusinessId();
			
			// With a zan type and a type id, "mendian" and "canyin" open their shop index pages
			// and other types do nothing; without them the low-business info page opens with the
			// id under the "bussinessId" extra.
			if(!StringUtil.isNull(businessZanType) && businessZanTypeId != null){
				if("mendian".equals(businessZanType)){
					ActivityUtil.ShowMendianShopIndexActivity(context, bussinessId, businessZanTypeId);
				}else if("canyin".equals(businessZanType)){
					ActivityUtil.ShowCanyinShopIndexActivity(context, bussinessId, businessZanTypeId);
				}
			}else{
				Intent intent=new Intent();
				intent.putExtra("bussinessId", bussinessId);
				intent.setClass(context, SocietyLowBussinessInfoActivity.class);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 代金券对象
	 */
	private Voucher voucher;
	/**
	 * 左侧返回与退出按钮
	 */
	private LinearLayout left_ll;
	/**
	 * 标题栏
	 */
	private TextView title_tv;
	/**
	 * 代金券面值
	 */
	private TextView voucherValue;
	/**
	 * 代金券名称
	 */
	private TextView voucherName;
	/**
	 * 代金券商家地址Ll
	 */
	private LinearLayout businessAdressLl;
	/**
	 * 代金券商家地址
	 */
	private TextView businessAdress;
	/**
	 * 代金券使用期限
	 */
	private TextView voucherUseLimit;
	/**
	 * 订单编码
	 */
	private TextView orderCode;
	/**
	 * 商家名称
	 */
	private TextView businessName;
	/**
	 * 商家地图
	 */
	private LinearLayout businessMapLl;
	/**
	 * 商家详情
	 */
	private LinearLayout businessLl;
	/**
	 * 手机号码
	 */
	private TextView phoneNumber;
	/**
	 * 消费密码
	 */
	private TextView consumePassword;
	/**
	 * 代金券状态图片
	 */
	private ImageView voucherStateIv;
	/**
	 * 代金券状态文本
	 */
	private TextView voucherStateTv;
	/**
	 * 代金券使用说明
	 */
	private TextView  voucherInstruction;
}
