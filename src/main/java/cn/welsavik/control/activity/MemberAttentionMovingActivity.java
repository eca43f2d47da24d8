/*
 * Shows a paged list of cards fetched through a member-attention query and lets the user scroll to
 * load further pages. onCreate binds the views and listeners, then initLoadView checks the network
 * and runs GetAttentionMovingRunnable on a new thread; that thread posts a result string to
 * sendAttentionMovingHandler, which either builds the adapter or shows a no-result or error state.
 * loadMore uses an AsyncTask to fetch the next page and append it to the same list the adapter
 * holds. currentPage, totalPage, pageBean and societyCardList are written by background work and
 * read on the UI thread. AttentionListAdapter renders each card with its avatar, up to three
 * size-filtered pictures and its counts, and a row click opens the card detail.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.MemberAttentionQueryService;
import cn.welsavik.service.impl.MemberAttentionQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 关注动态
 */
public class MemberAttentionMovingActivity extends BaseActivity {

	/**
	 * Set to the activity itself in onCreate; the adapter, the background runnable and the
	 * AsyncTask all reuse it.
	 */
	private Context context;
	private TextView titleText;
	private LinearLayout title_left_ll;

	/**
	 * Loaded in onCreate before any row is bound, because getView uses it to turn card content
	 * into a SpannableString.
	 */
	private FaceConversionUtil faceConversionUtil;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView attention_list_lv;
	private AttentionListAdapter attentionListAdapter;
	/**
	 * The adapter keeps this same reference, so appending to it in loadMore and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<SocietyCard> societyCardList;
	
	/**
	 * Holds the last page returned by the service and is overwritten by every query, initial or
	 * load-more.
	 */
	private PageBean pageBean;
	private MemberAttentionQueryService memberAttentionQueryService;
	
	/**
	 * One-based page index; loadMore increments it before querying and decrements it again if that
	 * query yields nothing.
	 */
	private Integer currentPage=1;
	/**
	 * Set only from the first successful load in GetAttentionMovingRunnable; loadMore never
	 * updates it.
	 */
	private Integer totalPage;
	private LoadStateView loadStateView;
	
	/**
	 * Built with the no-argument constructor during field initialisation, so it runs on the thread
	 * that created the activity and receives the result string posted by the background runnable.
	 */
	private Handler sendAttentionMovingHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(loadStateView!=null){
				loadStateView.stopLoad();
			}
			String result=msg.getData().getString("result");
			if("success".equals(result)){
				// A fresh adapter is built over the list just fetched, then the footer is told the
				// page counts so it can tell whether more pages exist.
				initView();
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}else if("error".equals(result)){
				// "error" is posted only when a page object came back with a null list, and it is
				// shown as no result.
				loadStateView.showNoResult();
			}else{
				// Any other value, in practice "time_out", shows the error view, and tapping it
				// reruns initLoadView to retry the whole first load.
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initLoadView();
					}
				});
			}
		};
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_attention_moving);
		context = this;
		// 加载字符串表情
		faceConversionUtil = FaceConversionUtil.getInstace();
		faceConversionUtil.getFileText(context);
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
		// Called last because it needs loadStateView, which registerView looks up.
		initLoadView();
	}
	
	/**
	 * Each successful network check starts a new thread; with no network it shows the no-network
	 * view, whose tap calls this method again.
	 */
	private void initLoadView() {
		if (ActivityUtil.checkNetWork(context)) {
			loadStateView.startLoad();
			Thread thread=new Thread(new GetAttentionMovingRunnable());
			thread.start();
		}else{
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initLoadView();
				}
			});
		}
	}
	
	/**
	 * Runs off the UI thread and queries the page currentPage for the current member info.
	 */
	private class GetAttentionMovingRunnable implements Runnable {
		
		@Override
		public void run() {
			memberAttentionQueryService = new MemberAttentionQueryServiceImpl();
			pageBean = memberAttentionQueryService.queryMemberAttentionMoving(
					context, CommonConstant.MEMBER_INFO,currentPage);
			Bundle bundle=new Bundle();
			Message message=new Message();
			// Example: a null pageBean posts "time_out"; a pageBean with a null list posts
			// "error"; a pageBean with an empty list also posts "time_out"; only a non-empty list
			// posts "success".
			if (pageBean == null || pageBean.getList() == null || pageBean.getList().size()<=0) {
				if(pageBean!=null && pageBean.getList() == null){
					bundle.putString("result", "error");
				}else{
					bundle.putString("result", "time_out");
				}
			} else {
				// totalPage and societyCardList are assigned before the message is sent, so the
				// handler reads the new values when it calls initView.
				totalPage=pageBean.getTotalPage();
				societyCardList=pageBean.getList();
				bundle.putString("result", "success");
			}
			message.setData(bundle);
			sendAttentionMovingHandler.sendMessage(message);
		}
	}
	
	/**
	 * Evicts from the image memory cache every URL recorded for this class, building each key as
	 * the class name, a dash, and the recorded URL.
	 */
	@Override
	protected void onDestroy() {
		List<String> urlList=CommonConstant.cacheImgUrlList.get(MemberAttentionMovingActivity.class.getName());
		if(urlList!=null&&urlList.size()>0){
			for(int i=0;i<urlList.size();i++){
				String url=MemberAttentionMovingActivity.class.getName()+"-"+urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Unregisters from ExitUtil before the superclass teardown.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 页面元素的绑定
	 */
	private void registerView() {
		// The pull-to-refresh widget wraps the real ListView; the adapter is set on the inner view
		// returned by getRefreshableView.
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.attention_list_lv);
		// 获取listView
		attention_list_lv = mPullToRefreshListView.getRefreshableView();
		// 标题
		titleText = (TextView) this.findViewById(R.id.title_tv);
		titleText.setText("关注动态");
		title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
		loadStateView=(LoadStateView)this.findViewById(R.id.loadStateView);
	}

	/**
	 * 页面元素上动作或事件的绑定
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		changeListView();
	}

	private void initView() {
		attentionListAdapter = new AttentionListAdapter(context, societyCardList);
		attention_list_lv.setAdapter(attentionListAdapter);
	}

	/**
	 * Pull gestures are disabled, so new data arrives only through the footer's load-more
	 * callback, and that callback is ignored while a refresh is in progress.
	 */
	private void changeListView() {
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			@Override
			public void loadingMore() {
				// 当前没有刷新才允许加载更多
				if (!mPullToRefreshListView.isRefreshing()) {
					loadMore();
				}
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 当前已经没有更多数据
				if(currentPage>=totalPage){
					Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 加载更多
	 */
	private void loadMore() {
		// doInBackground returns the new page's list, or null when the page object or its list is
		// null or empty.
		new AsyncTask<Void, Void, List<SocietyCard>>() {

			@Override
			protected List<SocietyCard> doInBackground(Void... params) {
				// The service is normally created by the first-load runnable; it is created here
				// only if that has not yet happened.
				if(memberAttentionQueryService==null){
					memberAttentionQueryService=new MemberAttentionQueryServiceImpl();
				}
				// Example: currentPage 1 requests page 2; if that returns null, onPostExecute sets
				// it back to 1 so the next attempt asks for page 2 again.
				currentPage=currentPage+1;
				pageBean=memberAttentionQueryService.queryMemberAttentionMoving(context, CommonConstant.MEMBER_INFO, currentPage);
				return pageBean != null && pageBean.getList() != null && pageBean.getList().size()>0?pageBean.getList():null;
			}

			@Override
			protected void onPostExecute(List<SocietyCard> result) {
				if(result==null){
					currentPage=currentPage-1;
					ToastUtil.showToast(context,getResources().getString(R.string.load_more_failure), 1);
				}else{
					societyCardList.addAll(result);
					attentionListAdapter.notifyDataSetChanged();
				}
				// Called on both success and failure so the footer leaves its loading state either
				// way.
				mPullToRefreshListView.onRefreshComplete(currentPage,totalPage);
			}
		}.execute();
	}
	
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * The row position comes from the view tag set in getView and is parsed through its string
	 * form; the card at that position is passed to the detail screen.
	 */
	private View.OnClickListener adapter_attention_moving_li_listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position=Integer.parseInt(String.valueOf(v.getTag()));
			ActivityUtil.showCardDetailActivity(context, (SocietyCard)attentionListAdapter.getItem(position));
		}
	};
	
	/**
	 * Holds the activity's card list by reference; sign, the activity class name, is the group key
	 * passed to the downloader's doTask.
	 */
	private class AttentionListAdapter extends BaseAdapter {

		private Context context;
		private List<SocietyCard> societyCardList;
		private LayoutInflater inflater;
		private final String sign=MemberAttentionMovingActivity.class.getName();

		/**
		 * Caches the row's view lookups; slots 0 to 2 of both arrays map to the layout's image
		 * views 1 to 3 and containers rl1 to rl3.
		 */
		class ViewHolder {
			public ImageView adapter_attention_moving_member_img;
			public TextView adapter_attention_moving_member_name;
			public TextView adapter_attention_moving_addtime;
			public TextView adapter_attention_moving_title;
			public TextView adapter_attention_moving_content;
			public TextView adapter_attention_moving_scan_tv;
			public TextView adapter_attention_moving_replay_tv;
			public TextView adapter_attention_moving_zan_tv;
			private LinearLayout adapter_attention_moving_li;
			private LinearLayout adapter_attention_moving_img_ll;//图片容器
			private LinearLayout adapter_attention_moving_img_ll_2;//图片容器
			private ImageView[] adapter_attention_moving_img=new ImageView[3];//3张图片
			private RelativeLayout[] adapter_attention_moving_default_rl=new RelativeLayout[3];//3张图片
		}

		public AttentionListAdapter(Context context,
				List<SocietyCard> societyCardList) {
			super();
			this.context = context;
			this.societyCardList = societyCardList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list instead of failing.
			return this.societyCardList!=null && this.societyCardList.size()>0?this.societyCardList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return this.societyCardList!=null && this.societyCardList.size()>0?this.societyCardList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder = null;
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.adapter_attention_moving, null);
				holder.adapter_attention_moving_member_img = (ImageView) convertView
						.findViewById(R.id.adapter_attention_moving_member_img);
				holder.adapter_attention_moving_member_name = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_member_name);
				holder.adapter_attention_moving_addtime = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_addtime);
				holder.adapter_attention_moving_title = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_title);
				holder.adapter_attention_moving_content = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_content);
				holder.adapter_attention_moving_scan_tv = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_scan_tv);
				holder.adapter_attention_moving_replay_tv = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_replay_tv);
				holder.adapter_attention_moving_zan_tv = (TextView) convertView
						.findViewById(R.id.adapter_attention_moving_zan_tv);
				holder.adapter_attention_moving_li = (LinearLayout) convertView
						.findViewById(R.id.adapter_attention_moving_li);
				holder.adapter_attention_moving_img_ll = (LinearLayout) convertView
						.findViewById(R.id.adapter_attention_moving_img_ll);
				holder.adapter_attention_moving_img_ll_2= (LinearLayout) convertView
						.findViewById(R.id.adapter_attention_moving_img_ll_2);
				holder.adapter_attention_moving_img[0] = (ImageView) convertView
						.findViewById(R.id.adapter_attention_moving_img_1);
				holder.adapter_attention_moving_img[1] = (ImageView) convertView
						.findViewById(R.id.adapter_attention_moving_img_2);
				holder.adapter_attention_moving_img[2] = (ImageView) convertView
						.findViewById(R.id.adapter_attention_moving_img_3);
				holder.adapter_attention_moving_default_rl[0] = (RelativeLayout) convertView
						.findViewById(R.id.adapter_attention_moving_default_rl1);
				holder.adapter_attention_moving_default_rl[1] = (RelativeLayout) convertView
						.findViewById(R.id.adapter_attention_moving_default_rl2);
				holder.adapter_attention_moving_default_rl[2] = (RelativeLayout) convertView
						.findViewById(R.id.adapter_attention_moving_default_rl3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			SocietyCard attentionMeg = societyCardList.get(position);
			//强制加载头像
			String url=ActivityUtil.changeImageUrl(context, MemberAttentionMovingActivity.class, attentionMeg.getMemberPhoto());
			String tag=url+",true";
			// If the image view's tag already equals the URL plus ",true", nothing is queued;
			// otherwise the placeholder avatar is shown first so a recycled row does not briefly
			// show the previous user's avatar.
			if(!tag.equals(String.valueOf(holder.adapter_attention_moving_member_img.getTag()))){
				holder.adapter_attention_moving_member_img.setImageResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url, holder.adapter_attention_moving_member_img);
			}
			// Runs the tasks queued under this activity's sign.
			CommonConstant.downloadImage.doTask(sign);
			if (!StringUtil.isNull(attentionMeg.getNickName())) {
				holder.adapter_attention_moving_member_name.setText(attentionMeg.getNickName());
			} else {
				holder.adapter_attention_moving_member_name.setText(attentionMeg.getMemberName());
			}
			//图片处理
			String cardPicture=String.valueOf(attentionMeg.getCardPicture());
			if(cardPicture!=null && !StringUtil.isNull(cardPicture)){
				String cardPictureSize=String.valueOf(attentionMeg.getCardPictureSize());
				// Example: "120,80;200,300" becomes [120,80,200,300]; with two URLs the length is
				// 4 = 2*2, so URL 0 is blanked because its height of 80 is under 100, and URL 1 is
				// kept. If the counts do not match, no size filtering happens.
				String[] size=cardPictureSize.replace(";", ",").split(",");
				String[] array = cardPicture.split(";");
				if(size.length==(array.length*2)){
					for(int i=0,j=0;i<size.length;i=i+2,j++){
						//宽度或者高度小于100的图片直接过滤。不显示
						if(Integer.parseInt(size[i])<100 || Integer.parseInt(size[i+1])<100){
							array[j]="";
						}
					}
				}
				List<String> imgUrlList=new ArrayList<String>();
				for (int i = 0; i < array.length; i++) {  
					if(!StringUtil.isNull(array[i])){
						imgUrlList.add(array[i]);	
					}
				}
				// The layout depends on how many URLs survive: one uses only the first container
				// with no margin, two shows two slots, and three or more shows all three.
				if(imgUrlList.size()>0){
					holder.adapter_attention_moving_img_ll.setVisibility(View.VISIBLE);
					if(imgUrlList.size()==1){//只有一张图片，占一半空间
						holder.adapter_attention_moving_img_ll_2.setVisibility(View.GONE);
						holder.adapter_attention_moving_img_ll_2.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f));
						
						holder.adapter_attention_moving_default_rl[0].setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams img_1_vParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
						img_1_vParams.rightMargin=0;
						holder.adapter_attention_moving_default_rl[0].setLayoutParams(img_1_vParams);
						
						holder.adapter_attention_moving_default_rl[1].setVisibility(View.GONE);
						holder.adapter_attention_moving_default_rl[2].setVisibility(View.GONE);
					}else if(imgUrlList.size()<=2){//有两张图片，显示全部空间
						holder.adapter_attention_moving_img_ll_2.setVisibility(View.VISIBLE);
						holder.adapter_attention_moving_img_ll_2.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f));
						
						holder.adapter_attention_moving_default_rl[0].setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams img_1_vParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
						img_1_vParams.rightMargin=ActivityUtil.dip2px(context, 2.0f);
						holder.adapter_attention_moving_default_rl[0].setLayoutParams(img_1_vParams);
						
						holder.adapter_attention_moving_default_rl[1].setVisibility(View.VISIBLE);
						holder.adapter_attention_moving_default_rl[2].setVisibility(View.GONE);
					}else if(imgUrlList.size()>=3){//有三张图片，显示全部空间，三等分
						holder.adapter_attention_moving_img_ll_2.setVisibility(View.VISIBLE);
						// Weight 1 here, against 2 in the two-image case, changes how the row's
						// width is shared when the second container holds two of the three
						// pictures.
						holder.adapter_attention_moving_img_ll_2.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f));
						
						holder.adapter_attention_moving_default_rl[0].setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams img_1_vParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
						img_1_vParams.rightMargin=ActivityUtil.dip2px(context, 2.0f);
						holder.adapter_attention_moving_default_rl[0].setLayoutParams(img_1_vParams);
						
						holder.adapter_attention_moving_default_rl[1].setVisibility(View.VISIBLE);
						holder.adapter_attention_moving_default_rl[2].setVisibility(View.VISIBLE);
					}
					// At most three pictures are loaded, one per image slot; any further URLs are
					// ignored.
					for (int i = 0; i < imgUrlList.size(); i++) {
						if(i>=3){
							break;
						}
						String urlimg=ActivityUtil.changeImageUrl(context, MemberAttentionMovingActivity.class, imgUrlList.get(i));
						String tagimg=urlimg+",true";
						// Applies the same tag check as the avatar, so a recycled row that already
						// shows this picture is not queued again.
						if(!tagimg.equals(String.valueOf(holder.adapter_attention_moving_img[i].getTag()))){
							CommonConstant.downloadImage.addTask(urlimg, holder.adapter_attention_moving_img[i]);
						}
					}
					CommonConstant.downloadImage.doTask(sign);
				}else{
					holder.adapter_attention_moving_img_ll.setVisibility(View.GONE);
				}
			}else{
				holder.adapter_attention_moving_img_ll.setVisibility(View.GONE);
			}
			
			holder.adapter_attention_moving_addtime
					.setText(attentionMeg.getCardAddtime());
			holder.adapter_attention_moving_title.setText(attentionMeg
					.getCardTitle());
			// 将表情字符转换为图片
			SpannableString spannableString = faceConversionUtil
					.getExpressionString(context,
							attentionMeg.getCardContent());
			holder.adapter_attention_moving_content.setText(spannableString);
			holder.adapter_attention_moving_scan_tv.setText(String.valueOf(attentionMeg.getCardBrowseCount()));
			holder.adapter_attention_moving_replay_tv.setText(String.valueOf(attentionMeg.getCardAnswerCount()));
			holder.adapter_attention_moving_zan_tv.setText(String.valueOf(attentionMeg.getCardGoodCount()));
			//添加点击事件
			holder.adapter_attention_moving_li.setTag(position);
			holder.adapter_attention_moving_li.setOnClickListener(adapter_attention_moving_li_listener);
			
			return convertView;
		}

	}
}
