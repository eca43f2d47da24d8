/*
 * Shows a paged list of one member's posts, chosen by the "friend_id" and "memberName" intent
 * extras. onCreate builds the views and starts a worker thread that fetches page 1 through
 * SocietyCardQueryService. The thread stores the page in shared fields and posts a Message whose
 * "result" string ("success", "error" or "time_out") the Handler turns into the list, an empty
 * state or a retry prompt. Later pages come from loadMore, an AsyncTask fired by the footer, which
 * moves currentPage forward, appends to friendCardList and rolls the page back on failure.
 * onDestroy drops in-memory images cached under this class's name.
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
import android.widget.AdapterView;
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
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberFriendCardActivity extends BaseActivity {

	private Context context;
	
	private LoadStateView loadStateView;
	
	private PullToRefreshListView friendCardListView;
	private ListView listView;
	
	private LinearLayout titleLeft;
	private TextView titleCenter;
	
	private String memberName;
	/**
	 * getInt returns 0 when the "friend_id" key is absent, so a caller that omits it queries
	 * member 0.
	 */
	private Integer friend_id;
	
	private SocietyCardQueryService societyCardQueryService;
	
	/**
	 * Latest page response; both the first-load thread and loadMore overwrite it.
	 */
	private PageBean pageBean;
	/**
	 * Set from the first page by the load thread and handed by reference to the adapter, so rows
	 * appended by loadMore show up after notifyDataSetChanged.
	 */
	private List<SocietyCard> friendCardList;
	
	/**
	 * currentPage is the last page loaded, starting at 1; totalPage stays 0 until the first
	 * successful load reads it from the page bean.
	 */
	private Integer currentPage = 1;//当前页
	private  Integer totalPage=0;
	
	private FriendCardAdapter friendCardAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_card_publish);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		
		friend_id = getIntent().getExtras().getInt("friend_id");
		memberName = getIntent().getExtras().getString("memberName");
		
		initView();
		bindListener();
		// Must run after initView, because it drives loadStateView.
		GetMemberCardInfo();
	}
	
	
	/** 
     * 读取数据
     */
	private void GetMemberCardInfo(){
		// The service call blocks, so it runs on a plain thread and reports back through
		// loadFriendCardHandler. When offline, tapping the no-network view calls this method
		// again, so the user can retry until a network is present.
		if (ActivityUtil.checkNetWork(context)) {
			// 读取数据
			loadStateView.startLoad();
			Thread thread = new Thread(new loadFriendCardRunnable());
			thread.start();
		} else {
			loadStateView.showNoIntent();
			loadStateView
					.setOnNoIntentRefresh(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							GetMemberCardInfo();
						}
					});
		}

	}
	
	@Override
	protected void onDestroy() {
		// Memory-cache keys are the class name, a hyphen and the URL, so each URL recorded under
		// this class is rebuilt into that form before deletion.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendCardActivity.class.getName());
		if (null != urlList && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberFriendCardActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Deregisters from ExitUtil so its activity list no longer holds this destroyed instance.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	public void initView() {
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		titleLeft = (LinearLayout) findViewById(R.id.title_left_ll);
		titleCenter = (TextView) findViewById(R.id.title_tv);
		
		// Title reads "<name>的帖子" when a member name was passed, otherwise the generic "全部的帖子".
		if (!StringUtil.isNull(memberName)) {
			titleCenter.setText(memberName + "的帖子");
		}else {
			titleCenter.setText("全部的帖子");
		}
		
		friendCardListView = (PullToRefreshListView) findViewById(R.id.activity_member_card_info_lv);
		listView = friendCardListView.getRefreshableView();
		// DISABLED turns off pull gestures; more pages arrive only through the footer listener set
		// in initRefresh.
		friendCardListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	public void bindListener() {
		titleLeft.setOnClickListener(back_listener);
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// Reached only from the handler's success branch, so friendCardList is non-null and
		// non-empty here.
		friendCardAdapter = new FriendCardAdapter(context, friendCardList);
		listView.setAdapter(friendCardAdapter);
		friendCardListView.setOnItemClickListener(card_item_click_listener);
		initRefresh();
	}

	/**
	 * 初始化刷新
	 */
	private void initRefresh() {
		// 加载更多数据
		friendCardListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {

			@Override
			public void loadingMore() {
				// Skips the request while a refresh is in progress, so two page loads never
				// overlap.
				if (!friendCardListView.isRefreshing()) {
					loadMore();
				}
			}

		});
		
		friendCardListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The "all loaded" toast appears only on the last page and only with at least 10
				// cards, e.g. totalPage 3, currentPage 3, 25 cards shows it, while a single page
				// of 6 cards stays silent.
				if (currentPage >= totalPage && friendCardList != null && friendCardList.size()>=10) {
					ToastUtil.showToast(context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});

	}

	/**
	 * 加载
	 */
	private void loadMore() {

		new AsyncTask<Void, Void, List<SocietyCard>>() {

			@Override
			protected List<SocietyCard> doInBackground(Void... params) {
				// The page number is bumped before the request, so from currentPage 1 this asks
				// for page 2. When offline nothing is bumped and null is returned.
				if (ActivityUtil.checkNetWork(context)) {
						currentPage = currentPage + 1;
						pageBean = societyCardQueryService.queryMemberCardList(friend_id, currentPage);
						List<SocietyCard> cardList = null;
						if (pageBean != null) {
							cardList = pageBean.getList();
						}
						return cardList;
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<SocietyCard> result) {
				// With the network up, a null result means the bumped request failed, so
				// currentPage is stepped back and the same page is retried next time; when offline
				// it was never bumped. A non-null empty list takes the else branch, adds nothing
				// and keeps the new page number.
				if (result == null) {
					if (ActivityUtil.checkNetWork(context)) {
						currentPage = currentPage - 1;
						ToastUtil.showToast(context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
					}
					friendCardListView.onRefreshComplete(currentPage,
							totalPage);
				} else {

					// Appends into the list the adapter shares, so the notify call redraws with
					// the new rows.
					friendCardList.addAll(result);
					friendCardAdapter.notifyDataSetChanged();
					
					friendCardListView.onRefreshComplete(currentPage,
							totalPage);
					super.onPostExecute(result);
				}
			}

		}.execute();

	}
	
	/**
	 * 加载名片帖子线程
	 */
	private class loadFriendCardRunnable implements Runnable{

		@Override
		public void run() {
			
			// The service is created lazily here; loadMore relies on it, which holds because
			// loadMore is reachable only after a successful first load.
			if (societyCardQueryService == null) {
				societyCardQueryService = new SocietyCardQueryServiceImpl(context);
			}
			pageBean = societyCardQueryService
					.queryMemberCardList(friend_id, currentPage);
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Non-empty list means "success" and stores the list and totalPage; a page bean with a
			// null list means "error"; a null bean or an empty list falls through to "time_out".
			if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
				friendCardList = pageBean.getList();
				totalPage = pageBean.getTotalPage();
				bundle.putString("result", "success");
			} else {
				if (pageBean != null && pageBean.getList()==null) {
					bundle.putString("result", "error");
				}else {
					bundle.putString("result", "time_out");
				}
			}
			message.setData(bundle);
			// Views are touched only in the handler, on the thread that owns it, not here on the
			// worker thread.
			loadFriendCardHandler.sendMessage(message);
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity
	 * and handles messages there.
	 */
	private Handler loadFriendCardHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The spinner stops in every branch before the outcome view is chosen.
			loadStateView.stopLoad();
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				friendCardListView.setVisibility(View.VISIBLE);
				//初始化listview
				initListView();
			} else {
				// "error" shows the no-result view; any other failure shows the error view, whose
				// tap restarts the full first-page load.
				if ("error".equals(result)) {
					friendCardListView.setVisibility(View.GONE);
					loadStateView.showNoResult();
				} else {
					friendCardListView.setVisibility(View.GONE);
					loadStateView.showError();
					loadStateView.setOnLoadErrorRlOnClick(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//重新读取数据
							GetMemberCardInfo();
						}
					});
				}
			}
			// Runs whatever the outcome, handing the current and total page to the list view.
			friendCardListView.onRefreshComplete(currentPage,
					totalPage);
		};
	};
	
	private AdapterView.OnItemClickListener card_item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are registered on the pull-to-refresh wrapper, and the list index is one less
			// than the reported position: position 1 opens card 0.
			ActivityUtil.showCardDetailActivity(context, friendCardList.get(position-1));
			overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
		}
	};
	
	private View.OnClickListener back_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 名片帖子适配器
	 */
	class FriendCardAdapter extends BaseAdapter{

		/**
		 * Batch key passed to doTask, grouping this adapter's downloads under the activity's class
		 * name.
		 */
		private final String sign = MemberFriendCardActivity.class.getName();
		
		private LayoutInflater inflater;
		private Context context;
		
		/**
		 * Same object as the activity's friendCardList, so getCount tracks its appends.
		 */
		private List<SocietyCard> friendCardList;
		
		public FriendCardAdapter(Context context, List<SocietyCard> friendCardList) {
			this.context = context;
			this.friendCardList = friendCardList;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return friendCardList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder_card view_card;
			// Inflates the row and looks up its views once, stores them in the tag, and reuses
			// them when the row is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_member_friend_card, null);
				view_card = new viewHolder_card();
				view_card.adapter_member_friend__card_member_name = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_member_name);
				view_card.adapter_member_friend_card_time = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_addtime);
				view_card.adapter_member_friend_title = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_title);
				view_card.adapter_member_friend_card_content = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_content);
				view_card.adapter_member_friend_scan_num = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_scan_tv);
				view_card.adapter_member_friend_replay_num = (TextView) convertView.findViewById(R.id.adapter_member_friend_card_replay_tv);
				
				view_card.adapter_member_friend_card_img_ll = (LinearLayout) convertView.findViewById(R.id.adapter_member_friend_card_img_ll);
				view_card.adapter_member_friend_card_img[0] = (ImageView) convertView.findViewById(R.id.adapter_member_friend_card_img_1);
				view_card.adapter_member_friend_card_img[1] = (ImageView) convertView.findViewById(R.id.adapter_member_friend_card_img_2);
				view_card.adapter_member_friend_card_img[2] = (ImageView) convertView.findViewById(R.id.adapter_member_friend_card_img_3);
				
				view_card.adapter_member_friend_card_default_rl[0] = (RelativeLayout) convertView.findViewById(R.id.adapter_member_friend_card_default_rl1);
				view_card.adapter_member_friend_card_default_rl[1] = (RelativeLayout) convertView.findViewById(R.id.adapter_member_friend_card_default_rl2);
				view_card.adapter_member_friend_card_default_rl[2] = (RelativeLayout) convertView.findViewById(R.id.adapter_member_friend_card_default_rl3);
				
				convertView.setTag(view_card);
			}else {
				view_card = (viewHolder_card) convertView.getTag();
			}
			
			SocietyCard memCard = friendCardList.get(position);
			
			//加载图片
			String cardPicture = String.valueOf(memCard.getCardPicture());
			if (cardPicture == null || StringUtil.isNull(cardPicture)) {
				view_card.adapter_member_friend_card_img_ll.setVisibility(View.GONE);
			} else {
				// 删除尺寸小的图片
				String[] temp = String.valueOf(memCard.getCardPictureSize()).replace(";", ",").split(",");
				String[] temp1 = cardPicture.split(";");
				if (temp.length == (temp1.length * 2)) {
					for (int i = 0, j = 0; i < temp.length; i += 2, j++) {
						if (Integer.parseInt(temp[i]) < 100
								||Integer.parseInt(temp[i + 1]) < 100) {
							temp1[j] = "";
						}
					}
				}
				// Keeps the remaining non-blank paths in their original order.
				List<String> imgList = new ArrayList<String>();
				for (int i = 0; i < temp1.length; i++) {
					if (!StringUtil.isNull(temp1[i])) {
						imgList.add(temp1[i]);
					}
				}
				
				if (imgList.size()>0) {
					view_card.adapter_member_friend_card_img_ll.setVisibility(View.VISIBLE);
					// One image shows slot 0, two show slots 0 and 1, and three or more show all
					// three. INVISIBLE keeps the space of unused slots so the row layout does not
					// shift.
					if (imgList.size() == 1) {
						view_card.adapter_member_friend_card_default_rl[0].setVisibility(View.VISIBLE);
						view_card.adapter_member_friend_card_default_rl[1].setVisibility(View.INVISIBLE);
						view_card.adapter_member_friend_card_default_rl[2].setVisibility(View.INVISIBLE);
					} else if (imgList.size() <= 2) {
						view_card.adapter_member_friend_card_default_rl[0].setVisibility(View.VISIBLE);
						view_card.adapter_member_friend_card_default_rl[1].setVisibility(View.VISIBLE);
						view_card.adapter_member_friend_card_default_rl[2].setVisibility(View.INVISIBLE);
					} else if (imgList.size() >= 3) {
						view_card.adapter_member_friend_card_default_rl[0].setVisibility(View.VISIBLE);
						view_card.adapter_member_friend_card_default_rl[1].setVisibility(View.VISIBLE);
						view_card.adapter_member_friend_card_default_rl[2].setVisibility(View.VISIBLE);
					}
					
					// Loads at most three images, and queues a task only when the ImageView's tag
					// differs from url plus ",true", so a recycled view already holding that image
					// is not fetched again.
					for (int i = 0; i < imgList.size() && i < 3; i++) {
						String urlimg = ActivityUtil.changeImageUrl(context, MemberFriendCardActivity.class, imgList.get(i));
						String tagimg = urlimg + ",true";
						if (!tagimg.equals(String.valueOf(view_card.adapter_member_friend_card_img[i].getTag()))) {
							CommonConstant.downloadImage.addTask(urlimg,
									view_card.adapter_member_friend_card_img[i]);
						}
					}
					
					// Starts the queued downloads under this adapter's batch key.
					CommonConstant.downloadImage.doTask(sign);
				} else {
					view_card.adapter_member_friend_card_img_ll.setVisibility(View.GONE);
				}
			}
			
			// Prefers the nickname and falls back to the member name when it is blank.
			if (!StringUtil.isNull(memCard.getNickName())) {
				view_card.adapter_member_friend__card_member_name.setText(memCard.getNickName());
			} else {
				view_card.adapter_member_friend__card_member_name.setText(memCard.getMemberName());
			}
			view_card.adapter_member_friend_card_time.setText(memCard.getCardAddtime());
			view_card.adapter_member_friend_title.setText(memCard.getCardTitle());
			view_card.adapter_member_friend_card_content.setText(memCard.getPostsClientContent());
			// Counts go through String.valueOf because setText with an int would treat it as a
			// resource id.
			view_card.adapter_member_friend_scan_num.setText(String.valueOf(memCard.getCardBrowseCount()));
			view_card.adapter_member_friend_replay_num.setText(String.valueOf(memCard.getCardAnswerCount()));
			return convertView;
		}
		
		/**
		 * Holds one row's views; the two three-slot arrays match the three image positions in the
		 * row layout.
		 */
		class viewHolder_card{
			public TextView adapter_member_friend__card_member_name;
			public TextView adapter_member_friend_card_time;
			public TextView adapter_member_friend_title;
			public TextView adapter_member_friend_card_content;
			public TextView adapter_member_friend_scan_num;
			public TextView adapter_member_friend_replay_num;
			private LinearLayout adapter_member_friend_card_img_ll;
			private ImageView[] adapter_member_friend_card_img = new ImageView[3];
			private RelativeLayout[] adapter_member_friend_card_default_rl = new RelativeLayout[3];
		}
		
	}
	
}
