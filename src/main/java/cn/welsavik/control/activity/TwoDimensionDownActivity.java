/*
 * Shows a fixed screen titled "二维码下载" whose only interaction is a back button that finishes the
 * activity. onCreate registers with ExitUtil and sets the layout, then finds views before binding
 * the listener. onDestroy reverses the registration and evicts memory-cached images recorded under
 * this class name.
 */
package cn.welsavik.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

public class TwoDimensionDownActivity extends BaseActivity {

	private LinearLayout back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 /* 将activity加入到窗口管理中  */
        ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_two_dimension_down);
		
		// registerView must run before bindListener, which dereferences the back field it sets.
		this.registerView();
		this.bindListener();
		
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		
		//删除图片缓冲
		List<String> ofNullityUrlList = CommonConstant.cacheImgUrlList.get(TwoDimensionDownActivity.class.getName());
		if(ofNullityUrlList != null && ofNullityUrlList.size() > 0){
			for(int j=0; j<ofNullityUrlList.size(); j++){
				// Eviction keys are "<class name>-<url>", so only entries cached under this
				// activity are removed.
				String key = new StringBuilder(TwoDimensionDownActivity.class.getName()).append("-").append(ofNullityUrlList.get(j)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(key);
			}
		}
		
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 绑定控件
	 */
	private void registerView(){
		back = (LinearLayout) this.findViewById(R.id.title_left_ll);
		title = (TextView) this.findViewById(R.id.title_tv);
		title.setText("二维码下载");
	}
	
	/**
	 * 绑定事件
	 */
	private void bindListener(){
		back.setOnClickListener(backOnclick);
	}
	
	// 返回图标点击事件
	View.OnClickListener backOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Calls finish directly rather than onBackPressed, closing this screen.
			finish();
		}
	};

}
