/*
 * Shows a paged list of score records under a title bar with a back button. onCreate finds the
 * views, sets up load-more and starts the first-page query. That query runs on a plain thread in
 * QuerySocreRecodeRunable and reports back through querySocreRecodeHandler as "success", "error"
 * or "time_out". Later pages come from loadMore's AsyncTask and are appended to the same list. The
 * fields service, pageBean, list, currentPage and totalPage are shared by the background work and
 * the main thread.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.ScoreRecord;
import cn.welsavik.service.MemberScoreRecordService;
import cn.welsavik.service.impl.MemberScoreRecordServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.List;

/**
 * @ClassName: MemberScoreRecordListActivity
 * @Description: 会员管理-个人中心-积分明细 页面
 * 
 */
public class MemberScoreRecordListActivity extends BaseActivity {

	/**
	 * context is assigned before startThread, which passes it to the network check and the
	 * service; registerView must run before bindListener because the listeners attach to the views
	 * it finds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_score_record);
		context=this;
		registerView();
		bindListener();
		startThread();
	}

	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	private void registerView(){
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.member_score_record_listview);
		listView=mPullToRefreshListView.getRefreshableView();
		loadStateView=(LoadStateView) findViewById(R.id.loadStateView);
		left_ll=(LinearLayout) findViewById(R.id.title_left_ll);
		title_tv=(TextView) findViewById(R.id.title_tv);
		title_tv.setText("积分记录");
	}
	
	private void bindListener () {
		setUpLoad();
		left_ll.setOnClickListener(backOnClickListener);
	}
	
	private void startThread() {
		// Without a network the no-network state is shown, and its refresh action calls this
		// method again; otherwise the loading state starts and page 1 is queried off the main
		// thread.
		if (!ActivityUtil.checkNetWork(context)) {
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
		} else {
			loadStateView.startLoad();
			new Thread(new QuerySocreRecodeRunable(context)).start();
		}
	}
	
	private void initListView(){
		// The adapter is built once, around the list object the handler filled; later calls only
		// notify, which works because the handler refills that same list object instead of
		// replacing it.
		if(adapter == null){
			adapter=new SocoreRecordAdapter(context,list);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化加载更多，设置加载更多监听
	 */
	private void setUpLoad() {
		// Pull gestures are turned off, so more rows load only through the footer's loading-more
		// callback.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView
				.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
					public void loadingMore() {
						loadMore();
					}
				});
		
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// Only warns past the first page: with currentPage 3 and totalPage 3 the
						// toast shows, while on page 1 of 1 nothing happens.
						if (currentPage > 1) {
							if (currentPage >= totalPage) {
								Toast.makeText(getApplicationContext(),
										"已无更多数据", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				});
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		new AsyncTask<Void, Void, List<ScoreRecord>>() {
			protected List<ScoreRecord> doInBackground(Void... params) {
				// currentPage is raised before the query so the request asks for the next page;
				// onPostExecute lowers it again on failure, so from page 2 a failed load asks for
				// 3, falls back to 2, and the next try asks for 3 again.
				currentPage++;
				if (service == null) {
					service = new MemberScoreRecordServiceImpl();
				}
				// pageBean is overwritten with this page, but totalPage keeps the value set by the
				// first-page query.
				pageBean = service.queryScoreRecord(context, currentPage);
				if ((pageBean == null)
						|| (pageBean.getList() == null)
						|| (!(pageBean.getList().size() > 0))) {
					// A null page, a null list and an empty list all count as a failed load.
					return null;
				}
				return pageBean.getList();
			}

			protected void onPostExecute(List<ScoreRecord> result) {
				if (result == null) {
					currentPage--;
					ToastUtil.showToast(context, getResources()
							.getString(R.string.load_more_failure),
							Toast.LENGTH_LONG);
				} else {
					list.addAll(result);
					adapter.notifyDataSetChanged();
				}
				mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * 查询积分记录
	 *
	 */
	class QuerySocreRecodeRunable implements Runnable{

		private Context context;
		public QuerySocreRecodeRunable(Context context){
			this.context=context;
		}
		/**
		 * Resets currentPage to 1 on every run, so a reload from the error or no-network state
		 * restarts paging from the first page.
		 */
		@Override
		public void run() {
			
			if (service == null) {
				service = new MemberScoreRecordServiceImpl();
			}
			currentPage=1;
			pageBean=service.queryScoreRecord(context, currentPage);
			Message message=new Message();
			Bundle bundle=new Bundle();
			// Non-empty rows give "success" and set totalPage; a page whose list is null gives
			// "error"; a null page or an empty list falls through to "time_out".
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				totalPage=pageBean.getTotalPage();
				// The rows go to the handler, which refills the list on the main thread.
				message.obj=pageBean.getList();
				bundle.putString("result", "success");
			}else if (pageBean != null && pageBean.getList() == null) {
				bundle.putString("result", "error");
			}else{
				bundle.putString("result", "time_out");
			}
			message.setData(bundle);
			querySocreRecodeHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage runs there.
	 */
	Handler querySocreRecodeHandler=new Handler(){

		
		public void handleMessage(Message msg) {
			mPullToRefreshListView.onRefreshComplete(currentPage, totalPage);
			loadStateView.stopLoad();
			
			String result=msg.getData().getString("result");
			
			if("success".equals(result)){
				// The first success adopts the received list; later ones copy into the existing
				// list so the adapter's reference stays current.
				if(list == null){
					list=(List) msg.obj;
				}else{
					list.clear();
					list.addAll((List) msg.obj);
				}
				initListView();
			}else if("error".equals(result)){
				// Removing the adapter hides rows from an earlier load before the no-records or
				// error view is shown.
				listView.setAdapter(null);
				loadStateView.showNoResultTwo();
				loadStateView.setNoResultTwoText("抱歉,当前没有积分记录");
			}else{
				listView.setAdapter(null);
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		}
		
		
	};
	
	/**
	 * Reads the list reference passed at construction, which is the activity's list, so rows
	 * appended there show after notifyDataSetChanged.
	 */
	class SocoreRecordAdapter extends BaseAdapter{
		

		private Context context;
		private List list;
		
		public SocoreRecordAdapter(Context context,List list){
			this.context=context;
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > 0 ? list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return list != null && list.size() > 0 ? position:0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when none is recycled; its TextViews are cached in a
			// ViewHolder tag so reused views skip findViewById.
			if(convertView == null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.adapter_member_score_record, null);
				viewHolder.content=(TextView) convertView.findViewById(R.id.adapter_memebre_score_record_content);
				viewHolder.time=(TextView) convertView.findViewById(R.id.adapter_memebre_score_record_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			ScoreRecord scoreRecord=(ScoreRecord) list.get(position);
			viewHolder.content.setText(scoreRecord.getContent());
			viewHolder.time.setText(scoreRecord.getTime());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView content;
			TextView time;
		}
	}
	
	
	private LoadStateView loadStateView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private Context context;
	/**
	 * 服务接口
	 */
	private MemberScoreRecordService service;
	/**
	 * 页面对象
	 */
	private PageBean pageBean;
	/**
	 * 积分记录集合
	 */
	private List list;
	/**
	 * 当前页
	 */
	private int currentPage;
	/**
	 * 页面总数
	 */
	private int totalPage;
	/**
	 * 积分明细数据适配器
	 */
	private SocoreRecordAdapter adapter;
	/**
	 * 左侧退出按钮
	 */
	private LinearLayout left_ll;
	/**
	 * 标题控件
	 */
	private TextView title_tv;
	
	/**
	 * Used by both the no-network and the load-error states, and both retry through startThread.
	 */
	private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startThread();
		}
	};
	
	/**
	 * 退出按钮点击事件
	 */
	private View.OnClickListener backOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
}
