/*
 * Shows the logged-in member's QR business card together with their avatar and nickname. onCreate
 * finds the views and then calls setCorrespondParameters, which builds the storage path and local
 * avatar URI read by both initializePage and generateDimensions, so it must run before them. The
 * avatar view tries the local file and otherwise queues a download. The card either downloads a
 * stored code image or, when the member has none, is rendered in an AsyncTask that embeds the
 * avatar, saves the result to external storage and passes it to the main thread. onDestroy
 * recycles the rendered bitmap and evicts this class's images from the shared memory cache.
 */
package cn.welsavik.control.activity.memberCenter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.control.zxing.QRCodeUtil;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 会员二维码
 */
public class MemberDimensionsCodeActivity extends BaseActivity {

	// 上下文
	private Context code_context;
	// 标题栏的布局
	private TextView title_tv; // 标题
	private LinearLayout title_left_ll; // 标题返回按钮
	// 布局
	private ImageView member_dimensions_info_iv; // 二维码名片
	private RoundImageView member_dimensions_member_photo; // 会员头像
	private TextView member_dimensions_member_nickname; // 会员昵称
	// 数据
	private Bitmap qrCodeBitmap; // 二维码图片
	/**
	 * The file name given to ImageTools.savePhotoToSDCard for the rendered card, inside
	 * bitmap_save_path.
	 */
	private String memberCodeName = "memberCode"; // 会员二维码文件名
	private File sdcardDir = null;//SD卡路径文件
	private String bitmap_save_path = null;//SD卡路径
	private String user_name = null;//账号名称
	/**
	 * The local avatar file URI, built in setCorrespondParameters and read by both the avatar view
	 * and the background renderer.
	 */
	private Uri originalUri = null;//路径的URI
	private String memberPhonePath = ""; // 会员头像
	
	/**
	 * Activity生命周期：创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_dimensions_code);
		code_context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		// This must come before initializePage and generateDimensions, which read originalUri and
		// bitmap_save_path.
		setCorrespondParameters();
		initializePage();
		bindListener();
		//生成二维码
		generateDimensions();
	}

	/**
	 * 物理返回键监听
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	/**
	 * 注册布局
	 */
	private void registerView() {
		// 标题栏
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		
		member_dimensions_info_iv = (ImageView) findViewById(R.id.member_dimensions_info_iv);
		member_dimensions_member_photo = (RoundImageView) findViewById(R.id.member_dimensions_member_photo);
		member_dimensions_member_nickname = (TextView) findViewById(R.id.member_dimensions_member_nickname);
	}

	/**
	 * 初始化界面
	 */
	private void initializePage() {
		// 标题
		title_tv.setText("我的二维码名片");
		title_left_ll.setVisibility(View.VISIBLE);
		// The avatar URL prefers the big photo, then the medium one, then the plain photo; each
		// fallback runs only while the previous value is empty by StringUtil.isNull.
		memberPhonePath = CommonConstant.MEMBER_INFO.getMemberPhotoBig();
		if(StringUtil.isNull(memberPhonePath)){
			memberPhonePath = CommonConstant.MEMBER_INFO.getMemberPhotoMedium();
		}
		if(StringUtil.isNull(memberPhonePath)){
			memberPhonePath = CommonConstant.MEMBER_INFO.getMemberPhoto();
		}
		try {
			ContentResolver resolver = getContentResolver();
			// A local copy under the save path is tried first; if reading it throws, the catch
			// loads the network image instead.
			Bitmap bmp = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			if (bmp != null) {
				member_dimensions_member_photo.setImageBitmap(bmp);
			} else {//加载网络图片.
				String url = ActivityUtil.changeImageUrl(code_context, 
						MemberDimensionsCodeActivity.class, memberPhonePath);
				String tag = url + "," + true;
				// A download is queued only when the view's tag differs from url + ",true"; a tag
				// already equal to "<url>,true" skips addTask. doTask still runs for the tasks
				// grouped under this class name.
				if (!tag.equals(String.valueOf(member_dimensions_member_photo.getTag()))) {
					member_dimensions_member_photo.setBackgroundResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url, member_dimensions_member_photo);
				}
				CommonConstant.downloadImage.doTask(MemberDimensionsCodeActivity.class.getName());
			}
		} catch (Exception e) {
			// 加载网络图片.
			String url = ActivityUtil.changeImageUrl(code_context, MemberDimensionsCodeActivity.class, memberPhonePath);
			// This is the same network load as the else branch, reached when the local read fails.
			String tag = url + "," + true;
			if(!tag.equals(String.valueOf(member_dimensions_member_photo.getTag()))){
				member_dimensions_member_photo.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, member_dimensions_member_photo);
			}
			CommonConstant.downloadImage.doTask(MemberDimensionsCodeActivity.class.getName());
			e.printStackTrace();
		}
		// The nickname wins over the user name; if both are empty the label keeps its layout text.
		if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
			member_dimensions_member_nickname.setText(CommonConstant.MEMBER_INFO.getNickName());
		}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){
			member_dimensions_member_nickname.setText(CommonConstant.MEMBER_INFO.getUserName());
		}
	}

	/**
	 * 添加监听事件
	 */
	private void bindListener() {
		// 返回
		title_left_ll.setOnClickListener(title_left_listener);
	}

	/**
	 * 点击标题栏左边按钮的监听
	 */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 设置相应的参数
	 */
	private void setCorrespondParameters(){
		sdcardDir = Environment.getExternalStorageDirectory();
		//存储的路径
		bitmap_save_path = sdcardDir.getParent()+"/"+sdcardDir.getName()+"/zan_society/imagecache/";
		// The file name falls back to the fixed "vipshequ_photo" when there is no member info or
		// user name; a user name "abc" gives "abc_photo.png".
		if(CommonConstant.MEMBER_INFO != null && !StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){
			user_name = CommonConstant.MEMBER_INFO.getUserName()+"_photo";
		}else{
			user_name = "vipshequ_photo";
		}
		//原图片的URI地址
		originalUri = Uri.fromFile(new File(bitmap_save_path +
				user_name + ".png"));
	}
	
	/**
	 * 生成二维码
	 */
	private void generateDimensions(){
		// When not logged in nothing is loaded or drawn, and the card view keeps its layout
		// content.
		if(ActivityUtil.isLogin(code_context)){
			//生成验证二维码图片
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getMemberCode())){
				// A stored member code is treated as an image path and downloaded like the avatar,
				// with the same tag check.
				String url = ActivityUtil.changeImageUrl(code_context, 
						MemberDimensionsCodeActivity.class,
						CommonConstant.MEMBER_INFO.getMemberCode());
				String tag = url + "," + true;
				if(!tag.equals(String.valueOf(member_dimensions_info_iv.getTag()))){
					member_dimensions_info_iv.setBackgroundResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url, member_dimensions_info_iv);
				}
				CommonConstant.downloadImage.doTask(MemberDimensionsCodeActivity.class.getName());
			}else{
				//StringBuffer保存会员信息
				final StringBuffer buffer = new StringBuffer();
				// The payload is a small JSON object whose hint2 field carries the member id. The
				// buffer is final so the anonymous task can read it.
				buffer.append("{");
				buffer.append("\"hint1\":\"看什么看，我就是个打酱油的，你丫的没见过啊！\"");
				buffer.append(",");
				buffer.append("\"hint2\":\"" + CommonConstant.MEMBER_INFO.getMemId() + "\"");
				buffer.append("}");
				// 绘制二维码名片
				// The avatar is downloaded off the main thread, and the code is shown once it is drawn.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... arg0) {
						Bitmap codeBitmap;
						Bitmap phoneBitmap = null;
						// Avatar sources are tried in this order: the small photo URL, then the
						// local file at originalUri, then the full photo URL. If all fail, the
						// bundled member_photo drawable is used. Corners are rounded with radius
						// 15 before embedding.
						try {
							// 判断是否已经生成小图
							if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getMemberPhotoSmall())){
								InputStream in = DownloadBitmap.getInputStream(code_context, null, CommonConstant.MEMBER_INFO.getMemberPhotoSmall());
								//获取了网络的手机图片
								phoneBitmap = BitmapFactory.decodeStream(in);
							}else{
								// 获得手机的图片
								ContentResolver resolver = getContentResolver();
								phoneBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
								if(phoneBitmap == null && !StringUtil.isNull(CommonConstant.MEMBER_INFO.getMemberPhoto())){
									InputStream in = DownloadBitmap.getInputStream(code_context, null, CommonConstant.MEMBER_INFO.getMemberPhoto());
									//获取了网络的手机图片
									phoneBitmap = BitmapFactory.decodeStream(in);
								}
							}
							if(phoneBitmap != null){
								// 生成二维码名片  
								codeBitmap = QRCodeUtil.createQRCode(buffer.toString(), ImageTools.getRoundedCornerBitmap(MemberDimensionsCodeActivity.this,
										phoneBitmap, 15));
								// The avatar is recycled and set to null once embedded, so the
								// cleanup after the catch does not recycle it a second time.
								phoneBitmap.recycle();
								phoneBitmap = null;
							}else{
								codeBitmap = QRCodeUtil.createQRCode(buffer.toString(), ImageTools.getRoundedCornerBitmap(MemberDimensionsCodeActivity.this,
										BitmapFactory.decodeResource(getResources(), R.drawable.member_photo), 15));
							}
						} catch (Exception e) {
							// Any exception above lands here. The full photo URL is retried; when
							// there is no URL or the stream is null, the bundled drawable is used
							// instead, and the card is rendered again.
							if(CommonConstant.MEMBER_INFO != null && !StringUtil.isNull(CommonConstant.MEMBER_INFO.getMemberPhoto())){
								InputStream in = DownloadBitmap.getInputStream(code_context, null, CommonConstant.MEMBER_INFO.getMemberPhoto());
								if(in != null){
									//获取了网络的手机图片
									phoneBitmap = BitmapFactory.decodeStream(in);
								}else{
									phoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.member_photo);
								}
							}else{
								phoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.member_photo);
							}
							codeBitmap = QRCodeUtil.createQRCode(buffer.toString(), ImageTools.getRoundedCornerBitmap(MemberDimensionsCodeActivity.this,
									phoneBitmap, 15));
							e.printStackTrace();
						}
						// 保存图片到SD卡
						ImageTools.savePhotoToSDCard(codeBitmap,
								bitmap_save_path,
								memberCodeName);
						//手机图片的释放
						if (phoneBitmap != null) {
							phoneBitmap.recycle();
						}
						// By this point the card has been written under memberCodeName in
						// bitmap_save_path; the same bitmap is returned for display.
						return codeBitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// onPostExecute runs on the main thread, so the view can be updated here.
						// Keeping the bitmap in qrCodeBitmap lets onDestroy recycle it.
						qrCodeBitmap = result;
						//设置图片的显示
						member_dimensions_info_iv.setImageBitmap(qrCodeBitmap);
					}
				}.execute();
			}
		}
	}
	
	/**
	 * Activity生命周期：销毁
	 */
	@Override
	protected void onDestroy() {
		//二维码释放问题
		if (qrCodeBitmap != null) {
			// qrCodeBitmap is set only by the rendering task, so downloaded images are left to the
			// cache eviction below.
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
		}
		ExitUtil.getInstance().deleteActivity(this);
		// Each URL listed for this class is evicted under the key made of the class name, a hyphen
		// and the URL; a null or empty list skips eviction.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberDimensionsCodeActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i=0; i<urlList.size(); i++){
				String url = MemberDimensionsCodeActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// The collection request after recycling and eviction is only a hint to the VM.
		System.gc();
		super.onDestroy();
	}
}
