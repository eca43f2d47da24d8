/*
 * Shows a city's convenience-service categories as a grid of icons, and opening one moves on to
 * that category's list screen. onCreate first binds the views, then reads the city id and home
 * flag from the intent, then starts a worker thread. The thread asks the query service for the
 * categories, keeps them in a field and sends a success or error message to a handler. The handler
 * binds the grid adapter or shows a toast. Tapping a cell starts
 * SocietyConveniencePeopleListActivity with the city id, the category id and name, and the home
 * flag, then finishes this screen.
 */
package cn.welsavik.control.activity.societyContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.pojo.ConvenientType;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 便民的分类选择界面
 * 
 * 
 */

public class SocietyConveniencePeopleListPopActivity extends BaseActivity {
	
	private LinearLayout convenience_people_list_back;
	private TextView convenience_people_list_title;
	private GridView gridview;
	
	private SocietyIndexQueryService queryService;
	private Context context;
	
	/**
	 * Read from the intent extras and passed on unchanged to the list screen; Bundle.getInt gives
	 * 0 if the key is missing.
	 */
	private int cityId;
	/**
	 * Filled on the worker thread and read by the handler only after the result message arrives.
	 */
	private List<ConvenientType> convenientTypeList = null;
	
	private TypeTheBeginAdapter typeAdapter;//对分类的gridview进行填充
	/**
	 * These three defaults are overwritten by the click handler before they are put into the next
	 * intent.
	 */
	private int chooseType = 0;
	private int typeId = -1;
	private String typeName = "分类";//选择的哪个类别
	private ListView type_listView;
	
	/**
	 * Passed through unchanged to the next screen; Bundle.getBoolean gives false when the extra is
	 * absent.
	 */
	private Boolean chooseIsHome = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_society_convence_peple_list_popwindow);
		context = this;
		// Views must be bound before the thread starts, because the handler writes to gridview as
		// soon as the result arrives.
		registerView();
		getlastIntent();
		BeginTheThread();
	}
	
	private void getlastIntent(){
		cityId = getIntent().getExtras().getInt("cityId");
		chooseIsHome = getIntent().getExtras().getBoolean("chooseIsHome");
	}

	private void registerView() {
		convenience_people_list_back = (LinearLayout) findViewById(R.id.title_left_ll);
		convenience_people_list_title = (TextView) findViewById(R.id.title_tv);
		gridview = (GridView)findViewById(R.id.activity_society_convence_people_list_gv);
		convenience_people_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The fade animations apply to this finish, so closing the picker cross-fades instead of
		// using the default transition.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	
	private void BeginTheThread(){
		Thread thread= new Thread(new GetConvenienceSortThread());
		thread.start();
	}
	
	private class GetConvenienceSortThread implements Runnable{

		@Override
		public void run() {
			// The service is created on first use and kept for any later run of this Runnable.
			if (queryService == null) {
				queryService = new SocietyIndexQueryServiceImpl();
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			//返回的分类列表不包含全部
			convenientTypeList = queryService.queryOtherConvenienceSort(SocietyConveniencePeopleListPopActivity.this,"no");
			// A null list and an empty list both count as "error", so the grid is only given an
			// adapter when there is at least one category.
			if(convenientTypeList != null && convenientTypeList.size() > 0){
					bundle.putString("result", "success");
			}else{
					bundle.putString("result", "error");
			}
			message.setData(bundle);
			GetConvenienceSortHandle.sendMessage(message);
		}
	}
	
	/**
	 * Runs on the thread that created the handler, so it can touch views; a message without a
	 * known result string is ignored.
	 */
	private Handler GetConvenienceSortHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)){
				//初始化分类
				typeAdapter = new TypeTheBeginAdapter(context, convenientTypeList);
				gridview.setAdapter(typeAdapter);
			} else if ("error".equals(result)){
				ToastUtil.showToast(SocietyConveniencePeopleListPopActivity.this, "暂未获取到分类信息！", Toast.LENGTH_SHORT);
			}
			
		}
	};
	
	@SuppressWarnings("unused")
	private class TypeTheBeginAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<ConvenientType> convenientTypeListAll;
		
		public TypeTheBeginAdapter(Context context, List<ConvenientType> list) {
			inflater = LayoutInflater.from(context);
			convenientTypeListAll = list;
		}

		@Override
		public int getCount() {
			return convenientTypeListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return convenientTypeListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private RelativeLayout relative;
			private ImageView image;
			private TextView textView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is created on every call, but it is replaced by the stored tag
			// whenever a recycled view is reused.
			ViewHolder viewHolder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_society_convence_people_list_item, null);

				viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.activity_society_convence_people_list_item_rl);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.activity_society_convence_people_list_item_iv);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.activity_society_convence_people_list_item_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final int itemPosition = position;
			String rightUrl = ActivityUtil.changeImageUrl(context, context.getClass(), convenientTypeListAll.get(position).getClientIcon());
			// A download is queued only if the image view's tag, as a string, differs from the URL
			// plus ",true"; a null tag becomes "null" through concatenation, so it always differs
			// and triggers a download.
			String rightTag = rightUrl + ",true";

			if (!rightTag.equals(viewHolder.image.getTag() + "")) {
				CommonConstant.downloadImage.addTask(rightUrl,viewHolder.image);
			}

			// Queued downloads are run for this activity's class name, and this happens on every
			// getView call.
			CommonConstant.downloadImage.doTask(context.getClass()
					.getName());
			viewHolder.textView.setText(convenientTypeListAll.get(position).getName());

			viewHolder.relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final copy of the position lets the listener know which cell it belongs
					// to even after the view is recycled.
					chooseType = itemPosition;
					typeId = convenientTypeListAll.get(chooseType).getId();// 具体的便民分类编号
					typeName = convenientTypeListAll.get(chooseType).getName();//具体的便民分类名称
					Intent intent = new Intent(SocietyConveniencePeopleListPopActivity.this,
							SocietyConveniencePeopleListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("cityId",cityId);
					bundle.putInt("typeId",typeId);
					bundle.putString("typeName",typeName);
					bundle.putBoolean("chooseIsHome", chooseIsHome);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing after startActivity removes the picker from the back stack, so
					// Back from the list does not return here.
					finish();
				}
			});
			return convertView;
		}
	}
}
