/*
 * Shows the member's shopping hub: a header filled from the shared CommonConstant.MEMBER_INFO
 * (background, photo, sex icon, name, signature) and a set of rows that each open another screen.
 * Header images are first looked up through ImageTools.getPhotoFromSDCard under names built from
 * the user name. When that finds nothing, a task is handed to CommonConstant.downloadImage, keyed
 * by this class's name. onCreate must run registerView before initializePage and bindListener,
 * since both use the views it looks up. onDestroy removes the activity from ExitUtil and drops the
 * in-memory image cache entries listed under this class's name.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.activity.MemberAddressActivity;
import cn.welsavik.control.activity.SocietyShopCarActivity;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.util.List;

/**
 * 会员购物界面
 * @className MemberShoppingActivity
 */
public class MemberShoppingActivity extends BaseActivity {

	/**
	 * Holds this activity; used as the Context for dp conversions, URL changes and Intents.
	 */
	private Context shopping_context;

	//title
	private TextView title_tv;
	private LinearLayout title_left_ll;
	//会员背景
	private ImageView member_center_shopping_bg;
	//会员头像
	private RoundImageView member_shopping_photo_iv;
	//会员性别
	private ImageView member_shopping_sex_im;
	//会员姓名
	private TextView member_shopping_name_tv;
	//会员签名
	private TextView member_shopping_Sign_tv;
	//购物条目
	private LinearLayout member_shopping_shopcar,member_shopping_waitting_send,
	member_shopping_waitting_receipts,member_shopping_already_receipts,member_shopping_all_order,
	member_shopping_address,member_shopping_weizhifu;

	private File sdcardDir;//sd卡路径
	/**
	 * Set in initializePage and ends with a slash, so a file name such as user_name can be
	 * appended directly.
	 */
	private String bitmap_save_path;//图片缓存路径

	//保存的图片名称
	private String user_name,center_background;
	//用户头像
	private Bitmap user_photo;
	//背景
	private Bitmap user_background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if window features
		// are requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_shopping);

		shopping_context = this;
		// Paired with deleteActivity in onDestroy; keep both or neither.
		ExitUtil.getInstance().addActivity(this);
		// Order matters: the views must be looked up before initializePage fills them and
		// bindListener attaches listeners.
		registerView();
		initializePage();
		bindListener();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the fade animations replace the default exit transition.
		overridePendingTransition(R.anim.alpha_enter,R.anim.alpha_exit);
	}
	/**
	 * 实例化view
	 */
	private void registerView(){
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

		member_center_shopping_bg = (ImageView)findViewById(R.id.member_center_shopping_bg);
		member_shopping_photo_iv = (RoundImageView) findViewById(R.id.member_shopping_photo_iv);
		member_shopping_sex_im = (ImageView) findViewById(R.id.member_shopping_sex_im);
		member_shopping_name_tv = (TextView)findViewById(R.id.member_shopping_name_tv);
		member_shopping_Sign_tv = (TextView)findViewById(R.id.member_shopping_Sign_tv);
		member_shopping_shopcar = (LinearLayout)findViewById(R.id.member_shopping_shopcar);
		member_shopping_waitting_send = (LinearLayout)findViewById(R.id.member_shopping_waitting_send);
		member_shopping_waitting_receipts = (LinearLayout)findViewById(R.id.member_shopping_waitting_receipts);
		member_shopping_already_receipts = (LinearLayout)findViewById(R.id.member_shopping_already_receipts);
		member_shopping_all_order = (LinearLayout)findViewById(R.id.member_shopping_all_order);
		member_shopping_address = (LinearLayout)findViewById(R.id.member_shopping_address);
		member_shopping_weizhifu =(LinearLayout) findViewById(R.id.member_shopping_weizhifu);
	}

	/**
	 * 获取用户头像名称
	 */
	private void getMemberPhotoName(){
		// If MEMBER_INFO or its user name is null, both names stay null, and the cache paths built
		// from them end in the text "null".
		if(CommonConstant.MEMBER_INFO!=null){
			if(CommonConstant.MEMBER_INFO.getUserName()!=null){
				// For example, user name "u1" gives "u1_photo" for the avatar file and
				// "u1_background" for the header file.
				user_name = CommonConstant.MEMBER_INFO.getUserName()+"_photo";
				center_background = CommonConstant.MEMBER_INFO.getUserName()+"_background";
			}
		}
	}
	/**
	 * 头像处理
	 */
	private void setUserPhoto(){
		// The requested size is 70dp square, converted to pixels for this screen.
		user_photo=ImageTools.getPhotoFromSDCard(bitmap_save_path+user_name,ActivityUtil.dip2px(shopping_context, 70), ActivityUtil.dip2px(shopping_context, 70));
		if(user_photo!=null){
			member_shopping_photo_iv.setImageBitmap(user_photo);
			// The ImageView keeps its own reference, so the field is cleared after the hand-off.
			user_photo = null;
		}else{
			String url="";
			//添加图片到下载列表
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getMemberPhotoBig())){
				url = ActivityUtil.changeImageUrl(shopping_context, MemberShoppingActivity.class, 
						CommonConstant.MEMBER_INFO.getMemberPhotoBig());
			}else{
				url = ActivityUtil.changeImageUrl(shopping_context, MemberShoppingActivity.class, 
						CommonConstant.MEMBER_INFO.getMemberPhoto());
			}
			// A task is queued only when the view's tag, read as text, differs from url + ",true".
			// A view with no tag reads as "null", so it always gets a task.
			String tag = url +","+"true";
			if(!tag.equals((member_shopping_photo_iv.getTag()+""))){
				// The placeholder is set as the background while the download is pending.
				member_shopping_photo_iv.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url,member_shopping_photo_iv);
			}
			// Runs queued tasks under this class's name, the same key onDestroy uses with
			// cacheImgUrlList.
			CommonConstant.downloadImage.doTask(MemberShoppingActivity.class.getName());
		}
	}
	/**
	 * 背景处理
	 */
	private void setUsetBackground(){
		// The header is requested at full window width and 170dp high.
		user_background=ImageTools.getPhotoFromSDCard(bitmap_save_path+center_background, 
				ActivityUtil.getWindowWidth(shopping_context), ActivityUtil.dip2px(shopping_context, 170));
		if(user_background!=null){
			member_center_shopping_bg.setImageBitmap(user_background);
			user_background = null;
		}else if(CommonConstant.bitmap_bg!=null){
			member_center_shopping_bg.setImageBitmap(CommonConstant.bitmap_bg);
		}else{
			String url="";
			//添加图片到下载列表
			url = ActivityUtil.changeImageUrl(shopping_context, MemberShoppingActivity.class, 
						CommonConstant.MEMBER_INFO.getMemberBackground());
			String tag = url +","+"true";
			if(!tag.equals((member_center_shopping_bg.getTag()+""))){
				member_center_shopping_bg.setBackgroundResource(R.drawable.member_center_bg);
				CommonConstant.downloadImage.addTask(url,member_center_shopping_bg);
			}
			CommonConstant.downloadImage.doTask(MemberShoppingActivity.class.getName());
		}
	}
	/**
	 * 初始化页面
	 */
	private void initializePage(){
		title_tv.setText("我的购物");
		sdcardDir = Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent and name. For example,
		// "/storage/emulated/0" gives "/storage/emulated" + "/" + "0" +
		// "/zan_society/imagecache/".
		bitmap_save_path = sdcardDir.getParent()+"/"+sdcardDir.getName()+"/zan_society/imagecache/";
		// Must run before the two image methods, because it sets the file names they append to
		// bitmap_save_path.
		getMemberPhotoName();
		setUsetBackground();
		setUserPhoto();
		// An empty sex hides the icon; "girl" picks the girl drawable and any other non-empty
		// value picks the boy drawable.
		if(StringUtil.isNull(CommonConstant.MEMBER_INFO.getSex())){
			member_shopping_sex_im.setVisibility(View.GONE);
		}else{
			if("girl".equals(CommonConstant.MEMBER_INFO.getSex())){
				member_shopping_sex_im.setBackgroundResource(R.drawable.circle_member_list_girl);
			}else{
				member_shopping_sex_im.setBackgroundResource(R.drawable.circle_member_list_boy);
			}
		}
		// Shows the nick name if present and falls back to the user name otherwise.
		if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
			member_shopping_name_tv.setText(CommonConstant.MEMBER_INFO.getNickName());
		}else{
			member_shopping_name_tv.setText(CommonConstant.MEMBER_INFO.getUserName());
		}
		if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignature())){
			member_shopping_Sign_tv.setText(CommonConstant.MEMBER_INFO.getSignature());
		}else{
			member_shopping_Sign_tv.setText("您现在还没有签名哦！");
		}
	}

	private void bindListener(){
		title_left_ll.setOnClickListener(title_left_listener);
		member_shopping_shopcar.setOnClickListener(member_shopping_shopcar_listener);
		member_shopping_waitting_send.setOnClickListener(member_shopping_waitting_send_listener);
		member_shopping_waitting_receipts.setOnClickListener(member_shopping_waitting_receipts_listener);
		member_shopping_already_receipts.setOnClickListener(member_shopping_already_receipts_listener);
		member_shopping_all_order.setOnClickListener(member_shopping_all_order_listener);
		member_shopping_address.setOnClickListener(member_shopping_address_listener);
		member_shopping_weizhifu.setOnClickListener(weizhifudingdanListener);
	}
	
	/**
	 * Routes the title's back area through onBackPressed so it gets the same fade transition as
	 * the hardware back key.
	 */
	private OnClickListener title_left_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MemberShoppingActivity.this.onBackPressed();
		}
	};
	
	/**
	 * 未支付订单
	 */
	private OnClickListener weizhifudingdanListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each order row passes a different number, 0 to 4, to showMemberOrderListActivity;
			// this row passes 0.
			ActivityUtil.showMemberOrderListActivity(MemberShoppingActivity.this,0);
		}
	};
	
	/**
	 * 购物车
	 */
	private OnClickListener member_shopping_shopcar_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(shopping_context, SocietyShopCarActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 待发货
	 */
	private OnClickListener member_shopping_waitting_send_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberOrderListActivity(MemberShoppingActivity.this,1);
		}
	};
	
	/**
	 * 待收货
	 */
	private OnClickListener member_shopping_waitting_receipts_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberOrderListActivity(MemberShoppingActivity.this,2);
		}
	};
	
	/**
	 * 已收货
	 */
	private OnClickListener member_shopping_already_receipts_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberOrderListActivity(MemberShoppingActivity.this,3);
		}
	};
	
	/**
	 * 全部订单
	 */
	private OnClickListener member_shopping_all_order_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showMemberOrderListActivity(MemberShoppingActivity.this,4);
		}
	};
	
	/**
	 * 地址管理
	 */
	private OnClickListener member_shopping_address_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(shopping_context, MemberAddressActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);

		// cacheImgUrlList maps a class name to its URLs. Each cache key is rebuilt as class name +
		// "-" + url, the same form the entries are deleted under.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberShoppingActivity.class.getName());
		if(urlList!=null && urlList.size()>0){
			String url;
			for(int i=0; i<urlList.size(); i++){
				//清除该页image缓存
				url = MemberShoppingActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Only a hint to the VM to collect the bitmaps released above.
		System.gc();
		super.onDestroy();
	}
}
