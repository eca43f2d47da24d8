/*
 * Shows a circle's QR code page. onCreate reads a serialized Group from the "group" extra and
 * fills the title, logo, circle name and creator name. It then builds a small JSON text holding a
 * fixed hint field and the group id, and renders it to a bitmap with QRCodeUtil. With no extras
 * the title gets a fixed text and generateDimensions returns early, since group stays null.
 * onDestroy recycles the bitmap and drops this page's cached images from memory.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.control.zxing.QRCodeUtil;
import cn.welsavik.pojo.Group;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 二维码显示页面
 */
public class SocietyCircleQrCodeAvtivity extends BaseActivity {
	
	private Context code_context;
	
	/** 控件  **/
	private LinearLayout title_left_ll;
	private TextView title_tv;
	
	private ImageView circle_qrcode_info_iv;
	private TextView circle_qrcode_member_name;
	private TextView circle_qrcode_circle_name;
	private RoundImageView circle_qrcode_circle_logo;
	/** 其他参数 **/
	private Group group;  //圈子
	private Bitmap qrCodeBitmap; //二维码图片
	private OnClickListener title_left_listener=new OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_society_circle_qrcode);
		code_context=this;
		// 将该页面添加到该集合中，后面可以关闭
		ExitUtil.getInstance().addActivity(this);
		// 注册控件
		registerView();
		// 初始化页面
		initializePage();
		// 对监听事件实现绑定
		bindListener();
		//生成二维码
		generateDimensions();
	}
	
	/** 注册控件 **/
	private void  registerView(){
		title_tv=(TextView)this.findViewById(R.id.title_tv);
		title_left_ll=(LinearLayout)this.findViewById(R.id.title_left_ll);
		
		circle_qrcode_circle_logo=(RoundImageView)this.findViewById(R.id.circle_qrcode_circle_logo);
		circle_qrcode_circle_name=(TextView) this.findViewById(R.id.circle_qrcode_circle_name);
		circle_qrcode_member_name=(TextView)this.findViewById(R.id.circle_qrcode_member_name);
		circle_qrcode_info_iv=(ImageView)this.findViewById(R.id.circle_qrcode_info_iv);
	}

	private void initializePage() {
		if(getIntent().getExtras()!=null){
			// When extras exist a Group is expected under "group"; getName is called on it right
			// away.
			group=(Group)getIntent().getExtras().getSerializable("group");
			title_tv.setText(group.getName()+"二维码");
			//logo
			String url = ActivityUtil.changeImageUrl(code_context, SocietyCircleQrCodeAvtivity.class,group.getLogo());
			// Same ",true" tag check as the member list: the placeholder is set and the download
			// queued only when the logo's tag differs.
			String tag = url + ",true";
			if (!tag.equals(String.valueOf(circle_qrcode_circle_logo.getTag()))) {
				circle_qrcode_circle_logo.setBackgroundResource(R.drawable.adapter_business_icon);
				CommonConstant.downloadImage.addTask(url, circle_qrcode_circle_logo);
			}
			CommonConstant.downloadImage.doTask(SocietyCircleQrCodeAvtivity.class.getName());
			//圈子名称
			circle_qrcode_circle_name.setText(group.getName());
			//创建人
			if(!StringUtil.isNull(group.getMember().getNickName())){
				circle_qrcode_member_name.setText(group.getMember().getNickName());
			}else{
				circle_qrcode_member_name.setText(group.getMember().getUserName());
			}
		}else{
			title_tv.setText("论坛二维码");
		}
	}
	
	
	/** 对监听事件实现绑定 **/
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
	}
	
	/**生成二维码**/
	private void generateDimensions(){
		if(group == null){
			return;
		}
		// Produces text such as {"hint":"...","id":"42"}; the id is a quoted string, which the
		// scan page reads with Integer.parseInt.
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"hint\":\"看什么看，我就是个打酱油的，你丫的没见过啊！\"");
		str.append(",");
		str.append("\"id\":"+"\"" + group.getId() + "\"");
		str.append("}");
		try{
			qrCodeBitmap = QRCodeUtil.cretaeBitmap(str.toString());
			// A null bitmap gives a toast; an exception is only logged, and the image view keeps
			// its layout content.
			if(qrCodeBitmap != null){
				circle_qrcode_info_iv.setImageBitmap(qrCodeBitmap);
			}else{
				ToastUtil.showToast(code_context, "二维码获取失败！", 0);
			}
		
		}catch (Exception e){
			Log.v("circleQrCode", e.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		if(qrCodeBitmap != null){
			// Recycled before the page goes away so the bitmap's pixel memory is freed; nulling it
			// avoids a second recycle.
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
		}
		// 从集合中删除该页面，防止内存泄露
		ExitUtil.getInstance().deleteActivity(this);
		// 释放本页面图片的内存缓存
		List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCircleQrCodeAvtivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for (int i = 0; i < urlList.size(); i++) {
				// Cache keys are this class name, "-" and the url, matching how the page's images
				// were cached.
				String url = SocietyCircleQrCodeAvtivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
}
