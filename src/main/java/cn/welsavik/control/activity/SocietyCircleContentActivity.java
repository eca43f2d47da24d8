/*
 * Shows one forum: a header with logo, name, member and post counts, organiser and up to six
 * member photos, a paged list of posts, and a popup menu for posting, QR codes, joining or
 * quitting and the forum's introduction. Network calls run on plain worker Threads. Most of them
 * write shared fields such as contentGroup, pageBean, currentPage and totalPage, then post a
 * Message whose "result" string selects a branch in a matching Handler on the main thread.
 * onCreate must run registerView, then initializePage, then bindListener, because each later step
 * uses views the earlier one found. The LeapScrollView's refresh callback reloads the details and
 * page one. Its load-more callback appends the next page to cardsList, which the list adapter
 * reads directly.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LeapScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.control.view.RoundImageView;
import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.service.impl.SocietyCircleServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：
 * 论坛内容信息Activity
 */
public class SocietyCircleContentActivity extends BaseActivity {
    //服务管理
    private SocietyCircleService societyCircleService = null;
    /**
     * Created lazily by GetMemberEveryNumberThread. It is used only to fetch the member's
     * joined-forum count into CommonConstant.MEMBER_INFO.
     */
    private MemberQueryService memberService;
    //获取页面数据页数
    private int currentPage = 1;
    /**
     * currentPage and totalPage hold the post list's paging state. startThreadGetPostData resets
     * them to 1 and 0, and the post-list threads overwrite them from the returned PageBean. More
     * pages exist while currentPage < totalPage: page 2 of 3 allows one more load, while page 3 of
     * 3 shows the loading-finished toast. They are written on worker threads and read on the main
     * thread.
     */
    private int totalPage = 0;
    //查询到的帖子分页信息
    private PageBean pageBean;
    //论坛详情信息
    private Group contentGroup = null;
    //查询到的帖子列表信息
    private List<SocietyCard> cardsList = null;
    //保存在父布局里的上下文变量
    private Context content_context;
    //左侧菜单按钮
    private LinearLayout title_left_ll;
    //显示的成员头像数量
    private int showNum = 0;
    //图片显示控件数组
    private RoundImageView[] imageView;
    //右侧菜单按钮
    private LinearLayout title_right_ll;
    /**
     * Title-bar button whose size and menu icon are set in code by initializePage: 20dp square,
     * converted with ActivityUtil.dip2px.
     */
    private Button right_bt;
    //标题
    private TextView title;
    //线程等待提示Dialog
    private ProgressDialog progressDialog = null;
    //弹出菜单视图
    private View pWindowView;
    //弹出对话框
    private PopupWindow pWindow;
    //帖子列表适配器
    private CircleContentPostAdapter contentPostAdapter = null;
    //控件定义
    private LeapScrollView circle_show_content_info;
    /**
     * Refresh and load-more callback handed to circle_show_content_info. refreshCenterData
     * rebuilds it and onDestroy sets it to null.
     */
    private LeapScrollView.Refresh refresh;
    private ImageView circle_content_logo;
    private ImageView circle_master_sex;
    private TextView circle_content_title;
    private TextView cirlce_member_number;
    private TextView cirlce_post_number;
    private TextView circle_master_name;
    /**
     * Row of member photos. It is hidden when the forum reports no members or an empty member
     * list, and tapping it opens SocietyCircleMemberList with groupId.
     */
    private LinearLayout circle_content_member_allphoto;
    /**
     * Member-count label inside the photo row. In this class only the join and quit handlers write
     * its text.
     */
    private TextView circle_all_member;
    private MeasuredListView circle_content_post_lv;
    private TextView circle_content_loadmore;
    /**
     * The six photo views are also gathered into imageView, whose length of 6 caps showNum.
     */
    private RoundImageView circle_member_photo1;
    private RoundImageView circle_member_photo2;
    private RoundImageView circle_member_photo3;
    private RoundImageView circle_member_photo4;
    private RoundImageView circle_member_photo5;
    private RoundImageView circle_member_photo6;
    /**
     * Overlay for the loading, no-network, empty and error states. Every use of it is
     * null-checked.
     */
    private LoadStateView loadStateView;
    //弹出对话框的控件初始化
    private RelativeLayout circle_content_posting;
    private RelativeLayout circle_content_qrcode;
    private RelativeLayout scanning_circle_qrcode;
    private RelativeLayout circle_content_adddiscuss;
    /**
     * Join/quit label in the popup menu. setDataShowPage sets it from contentGroup, and the
     * join-state, join and quit handlers overwrite it.
     */
    private TextView circle_content_adddiscuss_tv;
    private RelativeLayout circle_content_synopsis;
    //论坛ID
    private int groupId;
    /**
     * Setup order matters: registerView finds the views, initializePage builds the popup menu and
     * starts the first loads, and bindListener attaches listeners to the views found first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_society_circle_content);
        // Kept as a field because the listeners, handlers, worker runnables and adapter all use it
        // as their Context.
        content_context=this;
        // Registered with ExitUtil here and removed again in onDestroy.
        ExitUtil.getInstance().addActivity(this);
        registerView();
        initializePage();
        bindListener();
    }

    /**
     * 功能描述：
     * 注册控件
     */
    private void registerView(){
        title_left_ll=(LinearLayout)findViewById(R.id.title_left_ll);
        title_right_ll=(LinearLayout)findViewById(R.id.title_right_ll);
        right_bt=(Button)findViewById(R.id.title_right);
        title=(TextView)findViewById(R.id.title_tv);
        //论坛信息页面
        circle_show_content_info=(LeapScrollView)findViewById(R.id.circle_show_content_info);
        //圈子logo
        circle_content_logo=(ImageView)findViewById(R.id.circle_content_logo);
        //组长性别
        circle_master_sex=(ImageView)findViewById(R.id.circle_master_sex);
        //圈子名称
        circle_content_title=(TextView)findViewById(R.id.circle_content_title);
        //圈子成员数目
        cirlce_member_number=(TextView)findViewById(R.id.cirlce_member_number);
        //圈子帖子数量
        cirlce_post_number=(TextView)findViewById(R.id.cirlce_post_number);
        //圈子组长
        circle_master_name=(TextView)findViewById(R.id.circle_master_name);
        //成员列表展示
        circle_content_member_allphoto=(LinearLayout)findViewById(R.id.circle_content_member_allphoto);
        circle_all_member=(TextView)findViewById(R.id.circle_all_member);
        //帖子列表
        circle_content_post_lv=(MeasuredListView)findViewById(R.id.circle_content_post_lv);
        //加载更多
        circle_content_loadmore=(TextView)findViewById(R.id.circle_content_loadmore);
        //成员头像
        circle_member_photo1=(RoundImageView)findViewById(R.id.circle_member_photo1);
        circle_member_photo2=(RoundImageView)findViewById(R.id.circle_member_photo2);
        circle_member_photo3=(RoundImageView)findViewById(R.id.circle_member_photo3);
        circle_member_photo4=(RoundImageView)findViewById(R.id.circle_member_photo4);
        circle_member_photo5=(RoundImageView)findViewById(R.id.circle_member_photo5);
        circle_member_photo6=(RoundImageView)findViewById(R.id.circle_member_photo6);
        // Array order fixes which slot shows which member: slot i shows getMemberList().get(i).
        imageView=new RoundImageView[]{circle_member_photo1,circle_member_photo2,circle_member_photo3
                                      ,circle_member_photo4,circle_member_photo5,circle_member_photo6};
        // All slots start invisible. setMemberPhotoShow reveals the first showNum of them once the
        // details arrive.
        for(int i=0;i<imageView.length;i++){
            imageView[i].setVisibility(View.INVISIBLE);
        }
        //加载完毕界面
        loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
    }

    /**
     * 功能描述：
     * 初始化页面页面
     */
    private void initializePage(){
        // Placeholder title. GetCricleDetialsHandler replaces it with the forum name on success.
        title.setText("……论坛");
        Bundle extras = getIntent().getExtras();
        // The forum id arrives as groupId inside the list_bundle extra. With no such bundle
        // nothing is loaded and the title reads 论坛信息.
        Bundle bundle = extras.getBundle("list_bundle");
        //初始化右侧菜单
        initializeRightMenu();
        if(bundle!=null){
            //获取圈子ID
            groupId=bundle.getInt("groupId");
            // Details come first because startThreadGetPostData resets currentPage to 1 before
            // startThreadGetData launches QueryPostListThread, which requests currentPage. Both
            // calls pass true, but only the details call shows the loading overlay.
            startThreadGetPostData(true);
            startThreadGetData(true);
            // The refresh and load-more callbacks are hooked up only once a forum id is known.
            refreshCenterData();
        }else{
            title.setText("论坛信息");
        }
        title_left_ll.setVisibility(View.VISIBLE);
        title_right_ll.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams right_bt_params=new LinearLayout.LayoutParams(ActivityUtil.dip2px(content_context, 20), ActivityUtil.dip2px(content_context, 20));
        right_bt.setLayoutParams(right_bt_params);
        right_bt.setBackgroundResource(R.drawable.circle_content_right_menu);
    }

    /**
     * 功能描述：
     * 绑定控件的监听事件
     */
    private void bindListener(){
        //左侧功能按钮事件监听
        title_left_ll.setOnClickListener(title_left_ll_listener);
        //右侧功能按钮事件监听
        title_right_ll.setOnClickListener(title_right_ll_listener);
        //圈子帖子列表项的点击监听事件
        circle_content_post_lv.setOnItemClickListener(circle_content_post_lv_listener);
        //圈子全部成员的监听事件
        circle_content_member_allphoto.setOnClickListener(circle_content_member_allphoto_listener);
    }

    /**
     * Inflates the popup menu, finds its five rows and attaches their click listeners.
     * title_right_ll_listener also calls it if pWindow is still null.
     */
    private void initializeRightMenu(){
        //创建弹出视图
        pWindowView=LayoutInflater.from(content_context).inflate(R.layout.dialog_circle_content_right_menu, null);
        // The popup is half the window width and as tall as its content. It is created
        // non-focusable and made focusable a few lines below.
        pWindow=new PopupWindow(pWindowView, ActivityUtil.getWindowWidth(content_context)/2, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        //功能按钮设定
        circle_content_posting=(RelativeLayout)pWindowView.findViewById(R.id.circle_content_posting);
        circle_content_qrcode=(RelativeLayout)pWindowView.findViewById(R.id.circle_content_qrcode);
        scanning_circle_qrcode=(RelativeLayout)pWindowView.findViewById(R.id.scanning_circle_qrcode);
        circle_content_adddiscuss=(RelativeLayout)pWindowView.findViewById(R.id.circle_content_adddiscuss);
        circle_content_adddiscuss_tv=(TextView)pWindowView.findViewById(R.id.circle_content_adddiscuss_tv);
        circle_content_synopsis=(RelativeLayout)pWindowView.findViewById(R.id.circle_content_synopsis);
        //初始化弹出菜单
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        pWindow.update();
        //发帖监听事件
        circle_content_posting.setOnClickListener(circle_content_postinglistener);
        //二维码监听事件
        circle_content_qrcode.setOnClickListener(circle_content_qrcode_listener);
        //扫一扫监听事件
        scanning_circle_qrcode.setOnClickListener(scanning_circle_qrcode_listener);
        //加入论坛监听事件
        circle_content_adddiscuss.setOnClickListener(circle_content_adddiscuss_listener);
        //讨论简介监听事件
        circle_content_synopsis.setOnClickListener(circle_content_synopsis_listener);
    }

    /**
     * 功能描述：
     * 设置数据界面显示
     */
    private void setDataShowPage(boolean isDetailPage){
        // true fills the forum header from contentGroup, which GetCricleDetialsThread must already
        // have set. false only redraws the post list from cardsList.
        if(isDetailPage){
            //加入或退出圈子
            if(contentGroup.isAddGroup()){
                circle_content_adddiscuss_tv.setText("退出论坛");
            }else{
                circle_content_adddiscuss_tv.setText("加入论坛");
            }
            //显示圈子logo
            if(StringUtil.isNull(contentGroup.getLogo())){
                circle_content_logo.setBackgroundResource(R.drawable.member_photo);
            }else{
                // ActivityUtil.changeImageUrl rewrites the image URL, with this class as key. The
                // view's tag is compared with the URL plus ",true", and only on a mismatch is the
                // placeholder set and a download queued for that view.
                String url = ActivityUtil.changeImageUrl(content_context, SocietyCircleContentActivity.class, contentGroup.getLogo());
                String tag = url+","+true;
                if(!tag.equals(String.valueOf(circle_content_logo.getTag()))){
                    circle_content_logo.setImageResource(R.drawable.member_photo);
                    CommonConstant.downloadImage.addTask(url, circle_content_logo);
                }
                // doTask receives this class's name, the same name onDestroy uses to look up and
                // clear this screen's cached image URLs.
                CommonConstant.downloadImage.doTask(SocietyCircleContentActivity.class.getName());
            }
            //设置圈子名称
            circle_content_title.setText(contentGroup.getName());
            //设置圈子成员人数
            if(contentGroup.getMemberCount()!=null && contentGroup.getMemberCount()>0){
                // Counts of 10000 or more show whole ten-thousands with a W suffix, truncated by
                // integer division: 25999 gives 2W, and 9999 shows as 9999. A null or zero count
                // shows 0.
                if(contentGroup.getMemberCount()>=10000){
                    int count=contentGroup.getMemberCount()/10000;
                    cirlce_member_number.setText(count+"W");
                }else{
                    cirlce_member_number.setText(contentGroup.getMemberCount()+"");
                }
            }else{
                cirlce_member_number.setText("0");
            }
            //设置圈子帖子数目
            if(contentGroup.getCardCount()!=null && contentGroup.getCardCount()>0){
                // The post count follows the same W rule as the member count.
                if(contentGroup.getCardCount()>=10000){
                    int count=contentGroup.getCardCount()/10000;
                    cirlce_post_number.setText(count+"W");
                }else{
                    cirlce_post_number.setText(contentGroup.getCardCount()+"");
                }
            }else{
                cirlce_post_number.setText("0");
            }
            //设置圈子组长
            if(contentGroup!=null && contentGroup.getMember()!=null) {
                if (!StringUtil.isNull(contentGroup.getMember().getNickName())) {
                    circle_master_name.setText(contentGroup.getMember().getNickName());
                } else {
                    circle_master_name.setText(contentGroup.getMember().getUserName());
                }
            }else{
                circle_master_name.setText("暂无");
            }
            //设置圈子组长性别
            if(contentGroup.getMember()!=null&&!StringUtil.isNull(contentGroup.getMember().getSex())&&("男".equals(contentGroup.getMember().getSex())||"boy".equals(contentGroup.getMember().getSex()))){
                circle_master_sex.setVisibility(View.VISIBLE);
                circle_master_sex.setBackgroundResource(R.drawable.circle_member_list_boy);
            }else if(contentGroup.getMember()!=null&&!StringUtil.isNull(contentGroup.getMember().getSex())&&("女".equals(contentGroup.getMember().getSex())||"girl".equals(contentGroup.getMember().getSex()))){
                circle_master_sex.setVisibility(View.VISIBLE);
                circle_master_sex.setBackgroundResource(R.drawable.circle_member_list_girl);
            }else{
                circle_master_sex.setVisibility(View.GONE);
            }
            //设置圈子成员展示图片
            if(contentGroup.getMemberCount()!=null && contentGroup.getMemberCount()>0){
                if(contentGroup.getMemberList()!=null && contentGroup.getMemberList().size()>0){
                    // showNum is the smallest of memberCount, the list size and 6. A count of 3
                    // with a list of 10 gives 3, filling slots 0 to 2. A count of 40 with 8 listed
                    // gives 6.
                    showNum=contentGroup.getMemberCount()<contentGroup.getMemberList().size()?contentGroup.getMemberCount():contentGroup.getMemberList().size();
                    showNum=showNum<imageView.length?showNum:imageView.length;
                    setMemberPhotoShow(showNum);
                    // Loads photos only for the visible slots, using the same tag check as the
                    // logo so an unchanged view is not reloaded.
                    for(int i=0;i<showNum;i++){
                        String url = ActivityUtil.changeImageUrl(content_context, SocietyCircleContentActivity.class, contentGroup.getMemberList().get(i).getMemberPhoto());
                        String tag = url+","+true;
                        if(!tag.equals(String.valueOf(imageView[i].getTag()))){
                            imageView[i].setImageResource(R.drawable.member_photo);
                            CommonConstant.downloadImage.addTask(url, imageView[i]);
                        }
                        CommonConstant.downloadImage.doTask(SocietyCircleContentActivity.class.getName());
                    }
                }else{
                    // The whole photo row is hidden when the member list is null or empty, even if
                    // the count is positive.
                    circle_content_member_allphoto.setVisibility(View.GONE);
                }
            }else{
                circle_content_member_allphoto.setVisibility(View.GONE);
            }

        }else{
            //加载数据
            if(contentPostAdapter!=null){
                // After the first call the adapter is reused and only notified, since it reads
                // cardsList directly instead of holding its own copy.
                contentPostAdapter.notifyDataSetChanged();
            }else{
                contentPostAdapter=new CircleContentPostAdapter();
                circle_content_post_lv.setAdapter(contentPostAdapter);
            }
            // Scrolls the outer scroll view back to the top after each post-list update and makes
            // the embedded list non-focusable.
            circle_show_content_info.smoothScrollTo(0, 0);
            circle_content_post_lv.setFocusable(false);
        }
    }

    /**
     * 功能描述：
     * 刷新中心数据
     */
    private void refreshCenterData(){
        // Looks the scroll view up again and replaces its Refresh callback. initializePage,
        // onRestart and onActivityResult call this.
        circle_show_content_info=(LeapScrollView)findViewById(R.id.circle_show_content_info);
        refresh=new LeapScrollView.Refresh() {

            @Override
            public void refreshData() {
                // Refresh reloads the details and then page one, because startThreadGetPostData
                // resets the paging state that QueryPostListThread reads. Passing false skips the
                // loading overlay; without network only startThreadGetData's toast appears.
                startThreadGetPostData(false);
                startThreadGetData(false);
            }

            @Override
            public void loadMoreData() {
                // Load-more goes through addMorePostList, which checks the network and the
                // remaining pages first.
                addMorePostList();
            }
        };
        circle_show_content_info.setRefresh(refresh);
    }

    /**
     * 功能描述：
     * 开启线程获取论坛详情数据
     * 参数：是否启动加载页面
     */
    private void startThreadGetPostData(boolean isLoading){
        // Without network, the no-network view and its retry listener appear only when isLoading
        // is true. Otherwise the call does nothing.
        if(ActivityUtil.checkNetWork(content_context)){
            if(isLoading){
                if(loadStateView!=null)
                loadStateView.startLoad();
            }
            // Paging is reset before the details thread starts, so a following startThreadGetData
            // fetches page 1 and load-more starts over.
            currentPage=1; totalPage=0;
            Thread circleMessages=new Thread(new GetCricleDetialsThread());
            circleMessages.start();
        }else{
            if(isLoading){
                if(loadStateView!=null){
                    loadStateView.showNoIntent();
                    loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
                }
            }
        }
    }
    /**
     * 功能描述：
     * 开启线程获取帖子列表及用户已加入的论坛数量
     */
    private void startThreadGetData(boolean isLoading){
        // Starts two threads with no ordering between them. One loads the post page for
        // currentPage; the other refreshes the joined-forum count used by the join checks.
        // isLoading is not read here.
        if(ActivityUtil.checkNetWork(content_context)){
            Thread circleMessages=new Thread(new QueryPostListThread());
            circleMessages.start();
            Thread postList=new Thread(new GetMemberEveryNumberThread());
            postList.start();
        }else{
            ToastUtil.showToast(content_context, "网络链接失败！", 0);
        }
    }

    /**
     * 功能描述：
     * 加载更多帖子
     */
    private void addMorePostList(){
        if(ActivityUtil.checkNetWork(content_context)){
            // Loads the next page only while pages remain: with currentPage 1 and totalPage 3 it
            // requests page 2, and at 3 of 3 it shows the loading-finished toast. The page number
            // is incremented before the thread starts, and AddMorePostHandler rolls it back on
            // error or timeout.
            if(currentPage<totalPage){
                currentPage++;
                // One ProgressDialog is reused across loads. AddMorePostHandler dismisses it after
                // each message it receives.
                if(progressDialog==null){
                    progressDialog=new ProgressDialog(content_context);
                }
                progressDialog.setMessage("数据加载中，请稍等……");
                progressDialog.show();
                Thread addMore=new Thread(new AddMorePostThread());
                addMore.start();
            }else{
                ToastUtil.showToast(content_context, getResources().getString(R.string.loading_finish), 0);
            }
        }else{
            ToastUtil.showToast(content_context, "网络链接失败！", 0);
        }
    }

    /**
     * 功能描述：
     * 设置成员头像显示
     */
    private void setMemberPhotoShow(int showNum){
        // Shows the first showNum slots and makes the rest invisible: 3 makes slots 0 to 2 visible
        // and 3 to 5 invisible. Values of 6 or more show all six. 0 or a negative value matches no
        // case, so visibility stays as it was.
        switch(showNum){
            case 1:{
                imageView[0].setVisibility(View.VISIBLE);
                imageView[1].setVisibility(View.INVISIBLE);
                imageView[2].setVisibility(View.INVISIBLE);
                imageView[3].setVisibility(View.INVISIBLE);
                imageView[4].setVisibility(View.INVISIBLE);
                imageView[5].setVisibility(View.INVISIBLE);
            };break;
            case 2:{
                imageView[0].setVisibility(View.VISIBLE);
                imageView[1].setVisibility(View.VISIBLE);
                imageView[2].setVisibility(View.INVISIBLE);
                imageView[3].setVisibility(View.INVISIBLE);
                imageView[4].setVisibility(View.INVISIBLE);
                imageView[5].setVisibility(View.INVISIBLE);
            };break;
            case 3:{
                imageView[0].setVisibility(View.VISIBLE);
                imageView[1].setVisibility(View.VISIBLE);
                imageView[2].setVisibility(View.VISIBLE);
                imageView[3].setVisibility(View.INVISIBLE);
                imageView[4].setVisibility(View.INVISIBLE);
                imageView[5].setVisibility(View.INVISIBLE);
            };break;
            case 4:{
                imageView[0].setVisibility(View.VISIBLE);
                imageView[1].setVisibility(View.VISIBLE);
                imageView[2].setVisibility(View.VISIBLE);
                imageView[3].setVisibility(View.VISIBLE);
                imageView[4].setVisibility(View.INVISIBLE);
                imageView[5].setVisibility(View.INVISIBLE);
            };break;
            case 5:{
                imageView[0].setVisibility(View.VISIBLE);
                imageView[1].setVisibility(View.VISIBLE);
                imageView[2].setVisibility(View.VISIBLE);
                imageView[3].setVisibility(View.VISIBLE);
                imageView[4].setVisibility(View.VISIBLE);
                imageView[5].setVisibility(View.INVISIBLE);
            };break;
        }
        if(showNum>=6){
            imageView[0].setVisibility(View.VISIBLE);
            imageView[1].setVisibility(View.VISIBLE);
            imageView[2].setVisibility(View.VISIBLE);
            imageView[3].setVisibility(View.VISIBLE);
            imageView[4].setVisibility(View.VISIBLE);
            imageView[5].setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取帖子列表处理
     */
    private Handler QueryPostListHeade=new Handler(){
        // Created as a field while the activity is built on the main thread, so this Handler runs
        // on the main looper. The list arrives in msg.obj and the outcome in the result string.
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if("success".equals(result)){
                // The adapter reads cardsList, so the new posts replace it here on the main thread.
                cardsList=(List<SocietyCard>) msg.obj;
                //显示数据
                setDataShowPage(false);
                // The load-more label is shown only when pages remain, using the totals the thread
                // just wrote; page 1 of 1 hides it.
                if(totalPage>currentPage){
                    circle_content_loadmore.setVisibility(View.VISIBLE);
                }else{
                    circle_content_loadmore.setVisibility(View.GONE);
                }
            }else if("error".equals(result)){
                //暂无
                ToastUtil.showToast(content_context, "暂无帖子信息！", 0);
            }else if("timeout".equals(result)){
                //获取异常
                ToastUtil.showToast(content_context, "请求数据超时，请重新请求数据！", 0);
            }
            // Stops the loading overlay for every outcome. This includes a message with no result,
            // which QueryPostListThread sends when the page holds an empty list.
            if(loadStateView!=null) loadStateView.stopLoad();
        };
    };

    /**
     * 功能描述：
     * 获取论坛详情处理
     */
    private Handler GetCricleDetialsHandler=new Handler(){
        // Receives the outcome of GetCricleDetialsThread. The details themselves are read from
        // contentGroup, which that thread assigned before sending.
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if(loadStateView!=null) loadStateView.stopLoad();
            // On success the title and header come from contentGroup. error, a forum found without
            // a name, shows the empty state. timeout, nothing returned, shows the error state with
            // a retry.
            if("success".equals(result)){
                //显示标题
                title.setText(contentGroup.getName());
                //显示数据
                setDataShowPage(true);
            }else if("error".equals(result)){
                //为空
                if(loadStateView!=null) loadStateView.showNoResult();
            }else if("timeout".equals(result)){
                //获取异常
                if(loadStateView!=null){
                    // The retry runs the same loads as the no-network retry, through
                    // reload_tv_click_listener.
                    loadStateView.showError();
                    loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
                }
            }
        };
    };

    /**
     * 加载更多
     */
    private Handler AddMorePostHandler=new Handler(){
        // Appends a further page. error and timeout undo the page increment made in
        // addMorePostList, so the same page can be requested again.
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if("success".equals(result)){
                // Adds to the list set by a successful first-page load, then lets the adapter
                // redraw.
                cardsList.addAll((List<SocietyCard>) msg.obj);
                //显示数据
                setDataShowPage(false);
            }else if("error".equals(result)){
                //暂无更多数据
                currentPage--;
                ToastUtil.showToast(content_context, "暂无更多帖子！", 0);
            }else if("timeout".equals(result)){
                //请求数据超时
                currentPage--;
                ToastUtil.showToast(content_context, "数据请求失败，请重试！", 0);
            }
            // An empty page sends no result, so no branch above runs and currentPage keeps its
            // increment. The label visibility and the dialog are still handled for every message.
            if(totalPage>currentPage){
                circle_content_loadmore.setVisibility(View.VISIBLE);
            }else{
                circle_content_loadmore.setVisibility(View.GONE);
            }
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        };
    };

    /**
     * 获取是否加入论坛处理
     */
    private Handler isAddCricleHandle=new Handler(){
        // Updates the join label after IsAddCricleThread. That thread sends nothing when either
        // group is null, which leaves the label as it was.
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if("success".equals(result)){
                circle_content_adddiscuss_tv.setText("退出论坛");
            }else if("error".equals(result)){
                circle_content_adddiscuss_tv.setText("加入论坛");
            }
        };
    };

    /**
     * Handles AddCircleThread. success means the shown forum was joined, other means a different
     * forum from a QR code was joined, and error means the join did not happen.
     */
    private Handler AddCircleHandle=new Handler(){
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if("success".equals(result)){
                //提示用户
                ToastUtil.showToast(content_context,"加入论坛成功！",0);
                //数据更新
                contentGroup.setMemberCount(contentGroup.getMemberCount()+1);
                cirlce_member_number.setText(contentGroup.getMemberCount()+"");
                circle_all_member.setText("成员（"+contentGroup.getMemberCount()+"）");
                // After joining, one more photo slot becomes visible while fewer than six show:
                // showNum 3 becomes 4, and at 6 nothing changes.
                if(showNum>=0 && showNum<6){
                    showNum++;
                    setMemberPhotoShow(showNum);
                }
                circle_content_adddiscuss_tv.setText("退出论坛");
            }else if("other".equals(result)){
                //提示用户
                ToastUtil.showToast(content_context,"加入论坛成功！",0);
            }else if("error".equals(result)){
                //提示用户
                ToastUtil.showToast(content_context,"加入论坛失败！",0);
                //数据更新
                circle_content_adddiscuss_tv.setText("加入论坛");
            }
        };
    };

    /**
     * Handles QuitCircleThread, mirroring the join handler with a decrement.
     */
    private Handler QuitCircleHandle=new Handler(){
        public void handleMessage(Message msg){
            String result=msg.getData().getString("result");
            if("success".equals(result)){
                //提示用户
                ToastUtil.showToast(content_context,"退出论坛成功！",0);
                //数据更新
                contentGroup.setMemberCount(contentGroup.getMemberCount()-1);
                // The member count is clamped at 0: a count of 0 would drop to -1 and is reset to
                // 0.
                if(contentGroup.getMemberCount()<0){
                    contentGroup.setMemberCount(0);
                    cirlce_member_number.setText("0");
                    circle_all_member.setText("成员（0）");
                }else{
                    cirlce_member_number.setText(contentGroup.getMemberCount()+"");
                    circle_all_member.setText("成员（"+contentGroup.getMemberCount()+"）");
                }
                // Hides one photo slot when between one and six are counted: showNum 4 becomes 3.
                // At 0 nothing changes.
                if(showNum<=6 && showNum>=1){
                    showNum--;
                    setMemberPhotoShow(showNum);
                }
                circle_content_adddiscuss_tv.setText("加入论坛");
            }else if("error".equals(result)){
                //提示用户
                ToastUtil.showToast(content_context,"退出论坛失败！",0);
                //数据更新
                circle_content_adddiscuss_tv.setText("退出论坛");
            }
        };
    };

    /**
     * 功能描述：
     * 左侧功能:取消按钮
     */
    private View.OnClickListener title_left_ll_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left button first closes an open popup. Only when no popup is showing does it
            // act as back.
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }else{
                onBackPressed();
            }
        }
    };

    /**
     * 功能描述：
     * 显示右侧选择按钮
     */
    private View.OnClickListener title_right_ll_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the popup if it does not exist yet, then toggles it below the right title
            // button.
            if(pWindow==null){
                initializeRightMenu();
            }
            if (pWindow.isShowing()) {
                pWindow.dismiss();
            } else {
                pWindow.showAsDropDown(title_right_ll, 0, 0);
            }
        }
    };

    /**
     * 功能描述：
     * 发帖
     */
    private View.OnClickListener circle_content_postinglistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }
            // Posting needs a login, a settled residence, and membership of this forum with a
            // positive groupMemberId. Without login the login screen opens; otherwise a toast says
            // what is missing.
            if(ActivityUtil.isLogin(content_context)){
                if(ActivityUtil.isSettledHousing()){
                    if(contentGroup!=null && contentGroup.isAddGroup() && contentGroup.getGroupMemberId()!=null && contentGroup.getGroupMemberId()>0){
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("group", contentGroup);
                        intent.putExtras(bundle);
                        intent.setClass(content_context, SocietyCircleAddCardActivity.class);
                        // Request code 1 opens the add-post screen. onActivityResult reacts to
                        // resultCode, not requestCode, and resultCode 1 reloads the post list.
                        startActivityForResult(intent, 1);
                    }else{
                        ToastUtil.makeText(content_context, "您还未加入该圈子，暂时不能发帖。");
                    }
                }else{
                    ToastUtil.makeText(content_context, "您还未入住小区，暂时不能发帖。");
                }
            }else{
                ActivityUtil.showLoginActivity(content_context);
            }
        }
    };

    /**
     * 功能描述：
     * 二维码
     */
    private View.OnClickListener circle_content_qrcode_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }
            // The QR-code screen receives contentGroup as it stands, as a Serializable extra named
            // group.
            Intent intent=new Intent(content_context, SocietyCircleQrCodeAvtivity.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("group", contentGroup);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Set to circle_qrcode just before the scanner opens. onActivityResult acts on resultCode 2
     * only while it holds that value, then clears it.
     */
    private String activityFlag=null;
    /**
     * 功能描述：
     * 扫一扫
     */
    private View.OnClickListener scanning_circle_qrcode_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }
            activityFlag="circle_qrcode";
            Intent intent=new Intent(content_context, SocietyCircleScannQrCodeActivity.class);
            // The scanner's answer comes back through onActivityResult, with the forum id in
            // qrcode_bundle.
            startActivityForResult(intent, 2);
        }
    };

    /**
     * 功能描述：
     * 讨论简介
     */
    private View.OnClickListener circle_content_synopsis_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }
            Intent intent=new Intent(content_context, SocietyCircleDetailsActivity.class);
            Bundle bundle=new Bundle();
            // Copies groupId into contentGroup before sending it, so the introduction screen
            // receives the id with the group.
            contentGroup.setId(groupId);
            bundle.putSerializable("group", contentGroup);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 功能描述：
     * 加入或退出论坛
     */
    private View.OnClickListener circle_content_adddiscuss_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pWindow!=null && pWindow.isShowing()){
                pWindow.dismiss();
            }
            // Toggles membership: a joined forum is quit, and an unjoined one is joined only if
            // the member belongs to fewer than 5 forums according to CommonConstant.MEMBER_INFO. A
            // count of 4 allows the join; 5 or a null count refuses it. Without login the login
            // screen opens, and with no details loaded nothing happens.
            if(ActivityUtil.isLogin(content_context)){
                if(contentGroup==null){
                    return;
                }else if(contentGroup.isAddGroup()){
                    //退出圈子
                    Thread QuitCircle=new Thread(new QuitCircleThread());
                    QuitCircle.start();
                }else{
                    //加入圈子
                    if(CommonConstant.MEMBER_INFO.getCircleNum()!=null && CommonConstant.MEMBER_INFO.getCircleNum()<5){
                        // Joins the forum shown here, so the id given to AddCircleThread equals
                        // groupId and success updates the header.
                        Thread AddCircle=new Thread(new AddCircleThread(groupId));
                        AddCircle.start();
                    }else{
                        ToastUtil.showToast(content_context, "您加入的论坛数量已经超过限制了，不能再加入了呦！", 0);
                    }
                }
            }else{
                ActivityUtil.showLoginActivity(content_context);
            }
        }
    };

    /**
     * 功能描述：
     * 刷新数据
     */
    private View.OnClickListener reload_tv_click_listener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Retry repeats the initial loads with the loading overlay.
            startThreadGetPostData(true);
            startThreadGetData(true);
        }
    };

    /**
     * 功能描述：
     * 帖子列表项点击
     */
    private AdapterView.OnItemClickListener circle_content_post_lv_listener=new AdapterView.OnItemClickListener(){
        // position indexes cardsList directly. No header rows are added to this list in this
        // class.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //是否已登录，未登录直接跳转登录界面
            if(ActivityUtil.isLogin(content_context)){
                //显示帖子详情
                ActivityUtil.showCardDetailActivity(content_context, cardsList.get(position));
            }else{
                //显示登录信息
                ActivityUtil.showLoginActivity(content_context);
            }
        }};

    /**
     * 功能描述：
     * 查看所有的成员
     */
    private View.OnClickListener circle_content_member_allphoto_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(content_context, SocietyCircleMemberList.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        }
    };

    /**
     * 功能描述：
     * 获取帖子数据线程处理
     */
    private class QueryPostListThread implements Runnable{
        /**
         * Fetches page currentPage of the forum's posts. It stores the PageBean in a shared field
         * and sends the list in msg.obj.
         */
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            // Whichever worker runs first creates the service lazily, and the later workers reuse
            // it.
            if(societyCircleService==null){
                societyCircleService=new SocietyCircleServiceImpl(content_context);
            }
            pageBean=societyCircleService.queryCircleContentPostList(currentPage, groupId);
            // There are three outcomes: a non-empty list is success, a null list is error, and a
            // null PageBean is timeout. An empty non-null list matches none of them, so the
            // message carries no result.
            if(pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0){
                bundle.putString("result", "success");
                // Takes the server's page numbers, so totalPage is known before the handler
                // decides on the load-more label.
                currentPage=pageBean.getCurrentPage(); totalPage=pageBean.getTotalPage();
                msg.obj=pageBean.getList();
            }else if(pageBean!=null && pageBean.getList()==null){
                bundle.putString("result", "error");
            }else if(pageBean==null){
                bundle.putString("result", "timeout");
            }
            msg.setData(bundle);
            QueryPostListHeade.sendMessage(msg);
        }
    }
    /**
     * 功能描述：
     * 获取圈子信息线程处理
     */
    private class  GetCricleDetialsThread implements Runnable{
        /**
         * Loads the forum details straight into contentGroup, which the handler, menu listeners
         * and join threads read afterwards.
         */
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            if(societyCircleService==null){
                societyCircleService=new SocietyCircleServiceImpl(content_context);
            }
            contentGroup=societyCircleService.queryCircleDetails(groupId);
            // A group without a name counts as no result (error). A null group counts as timeout.
            if(contentGroup!=null && !StringUtil.isNull(contentGroup.getName())){
                bundle.putString("result", "success");
            }else if(contentGroup!=null && StringUtil.isNull(contentGroup.getName())){
                bundle.putString("result", "error");
            }else if(contentGroup==null){
                bundle.putString("result", "timeout");
            }
            msg.setData(bundle);
            GetCricleDetialsHandler.sendMessage(msg);
        }
    }

    /**
     * Refreshes the member's joined-forum count in CommonConstant.MEMBER_INFO for the 5-forum
     * limit checks. It updates no views and sends no message.
     */
    private class GetMemberEveryNumberThread implements Runnable{
        @Override
        public void run() {
            if(memberService==null){
                memberService=new MemberQueryServiceImpl(content_context);
            }
            Member nummembers=memberService.queryMemberEveryNumber();
            // A returned count below 0 is stored as 0. Nothing is stored when MEMBER_INFO is null.
            if(nummembers!=null && nummembers.getCircleNum()!=null){
                if(CommonConstant.MEMBER_INFO!=null){
                    if(nummembers.getCircleNum()!=null && nummembers.getCircleNum()>=0){
                        CommonConstant.MEMBER_INFO.setCircleNum(nummembers.getCircleNum());
                    }else{
                        CommonConstant.MEMBER_INFO.setCircleNum(0);
                    }
                }
            }else if(ActivityUtil.isLogin(content_context)){
                // If the query gives no count and the user is logged in, the count is reset to 0.
                CommonConstant.MEMBER_INFO.setCircleNum(0);
            }
        }
    }

    /**
     * 功能描述：
     * 加载更多帖子
     */
    private class AddMorePostThread implements Runnable{
        /**
         * Loads the page that addMorePostList just incremented. It uses societyCircleService
         * without creating it: reaching this thread needs currentPage < totalPage, and totalPage
         * is first set above 0 only by a successful QueryPostListThread, which creates the
         * service.
         */
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            pageBean=societyCircleService.queryCircleContentPostList(currentPage, groupId);
            // Same three outcomes as QueryPostListThread; an empty list again sends no result.
            if(pageBean!=null && pageBean.getList()!=null && pageBean.getList().size()>0){
                bundle.putString("result", "success");
                currentPage=pageBean.getCurrentPage(); totalPage=pageBean.getTotalPage();
                msg.obj=pageBean.getList();
            }else if(pageBean!=null && pageBean.getList()==null){
                bundle.putString("result", "error");
            }else if(pageBean==null){
                bundle.putString("result", "timeout");
            }
            msg.setData(bundle);
            AddMorePostHandler.sendMessage(msg);
        }
    }

    /**
     * 获取加入论坛信息线程处理
     */
    private class IsAddCricleThread implements Runnable{
        /**
         * Re-reads whether the member belongs to this forum. onRestart starts it when the screen
         * is shown again.
         */
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            if(societyCircleService==null){
                societyCircleService=new SocietyCircleServiceImpl(content_context);
            }
            Group group=new Group();
            group=societyCircleService.queryIsAddCircle(groupId);
            // Sends no message when the query returns nothing or the details are not loaded yet.
            if(group==null || contentGroup==null){
                return;
            }
            // Writes the join flag, and a positive groupMemberId, into contentGroup before the
            // handler updates the label, so later posting and quitting see them.
            contentGroup.setAddGroup(group.isAddGroup());
            if(group.isAddGroup()){
                if(group.getGroupMemberId()!=null && group.getGroupMemberId()>0){
                    contentGroup.setGroupMemberId(group.getGroupMemberId());
                }
                bundle.putString("result","success");
            }else{
                bundle.putString("result","error");
            }
            msg.setData(bundle);
            isAddCricleHandle.sendMessage(msg);
        }
    }

    /**
     * Joins the forum with the given id. That is this screen's groupId when started from the menu,
     * or a scanned id when started from a QR code.
     */
    private class AddCircleThread implements Runnable{
        private int select_groupId=0;
        private AddCircleThread(int select_groupId){
            this.select_groupId=select_groupId;
        }
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            if(societyCircleService==null){
                societyCircleService=new SocietyCircleServiceImpl(content_context);
            }
            Group group=societyCircleService.addSocietyCircle(select_groupId);
            // The returned group-member id is kept on contentGroup when the joined forum is the one
            // shown here. Quitting later passes it to the service.
            if(select_groupId!=groupId){
                // For a forum other than the shown one, contentGroup is left untouched and the
                // result is other or error.
                bundle.putString("result", group.isAddGroup()?"other":"error");
            }else if(group.isAddGroup()){
                contentGroup.setAddGroup(true);
                contentGroup.setGroupMemberId(group.getGroupMemberId());
                bundle.putString("result", "success");
            }else{
                contentGroup.setAddGroup(false);
                bundle.putString("result", "error");
            }
            msg.setData(bundle);
            AddCircleHandle.sendMessage(msg);
        }
    }

    /**
     * Quits the shown forum using the groupMemberId on contentGroup. That id comes with the
     * details, or is stored by a join or join-state thread.
     */
    private class QuitCircleThread implements Runnable{
        @Override
        public void run() {
            Message msg=new Message();
            Bundle bundle=new Bundle();
            if(societyCircleService==null){
                societyCircleService=new SocietyCircleServiceImpl(content_context);
            }
            boolean result=societyCircleService.quitSocietyCircle(contentGroup.getGroupMemberId());
            if(result){
                contentGroup.setAddGroup(false);
                bundle.putString("result", "success");
            }else{
                // On failure the forum stays marked as joined, so the label and the next tap still
                // offer quitting.
                contentGroup.setAddGroup(true);
                bundle.putString("result", "error");
            }
            msg.setData(bundle);
            QuitCircleHandle.sendMessage(msg);
        }
    }

    /**
     * 功能描述：
     * 帖子列表适配器
     */
    private class CircleContentPostAdapter extends BaseAdapter{
        /**
         * Reads cardsList directly. The handlers replace or extend that list on the main thread,
         * then call setDataShowPage(false) to redraw.
         */
        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            return (cardsList!=null && cardsList.size()>0)?cardsList.size():0;
        }
        @Override
        public Object getItem(int position) {
            return (cardsList!=null && cardsList.size()>0)?cardsList.get(position):null;
        }
        @Override
        public long getItemId(int position) {
            return (cardsList!=null && cardsList.size()>0)?cardsList.size():position;
        }
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            final CircleContentPostBuffer cardBuffer ;
            // Views are inflated once per row, and their children are cached in a
            // CircleContentPostBuffer stored as the row's tag. Recycled rows reuse it, so any
            // field not written for this position keeps the previous post's value.
            if(contentView==null){
                contentView= LinearLayout.inflate(content_context,R.layout.adapter_circle_details_hotcard_item,null);
                cardBuffer=new CircleContentPostBuffer();
                cardBuffer.adapter_collect_member_photo=(ImageView)contentView.findViewById(R.id.circle_detail_member_photo);
                cardBuffer.adapter_collect_card_name=(TextView)contentView.findViewById(R.id.circle_detail_card_title);
                cardBuffer.adapter_collect_card_content=(TextView)contentView.findViewById(R.id.circle_detail_card_content);
                cardBuffer.adapter_collect_card_member_name=(TextView)contentView.findViewById(R.id.circle_detail_card_member_name);
                cardBuffer.adapter_collect_card_member_time=(TextView)contentView.findViewById(R.id.circle_detail_card_member_time);
                cardBuffer.adapter_collect_card_browse_num=(TextView)contentView.findViewById(R.id.circle_detail_card_browse_num);
                cardBuffer.adapter_collect_card_reply_num=(TextView)contentView.findViewById(R.id.circle_detail_card_reply_num);
                cardBuffer.adapter_collect_card_zan_num=(TextView)contentView.findViewById(R.id.circle_detail_card_zan_num);
                cardBuffer.member_card_list_rl1=(RelativeLayout)contentView.findViewById(R.id.circle_detail_card_list_rl1);
                cardBuffer.member_card_list_rl2=(RelativeLayout)contentView.findViewById(R.id.circle_detail_card_list_rl2);
                cardBuffer.member_card_list_rl3=(RelativeLayout)contentView.findViewById(R.id.circle_detail_card_list_rl3);
                cardBuffer.member_card_list_iv1=(ImageView)contentView.findViewById(R.id.circle_detail_card_list_iv1);
                cardBuffer.member_card_list_iv2=(ImageView)contentView.findViewById(R.id.circle_detail_card_list_iv2);
                cardBuffer.member_card_list_iv3=(ImageView)contentView.findViewById(R.id.circle_detail_card_list_iv3);
                // The array form lets the image loop address the slots by index 0 to 2.
                cardBuffer.member_card_list_iv=new ImageView[]{cardBuffer.member_card_list_iv1,cardBuffer.member_card_list_iv2,cardBuffer.member_card_list_iv3};
                cardBuffer.member_card_list_picture_ll1=(LinearLayout)contentView.findViewById(R.id.circle_detail_card_img_ll);
                contentView.setTag(cardBuffer);
            }else{
                cardBuffer=(CircleContentPostBuffer)contentView.getTag();
            }
            //加载发帖人头像
            if(StringUtil.isNull(cardsList.get(position).getMemberPhoto())){
                cardBuffer.adapter_collect_member_photo.setBackgroundResource(R.drawable.member_photo);
            }else{
                // The avatar uses the same URL rewrite and tag check as the header images.
                String url = ActivityUtil.changeImageUrl(content_context, SocietyCircleContentActivity.class, cardsList.get(position).getMemberPhoto());
                String tag = url+","+true;
                if(!tag.equals(String.valueOf(cardBuffer.adapter_collect_member_photo.getTag()))){
                    cardBuffer.adapter_collect_member_photo.setBackgroundResource(R.drawable.member_photo);
                    CommonConstant.downloadImage.addTask(url, cardBuffer.adapter_collect_member_photo);
                }
                CommonConstant.downloadImage.doTask(SocietyCircleContentActivity.class.getName());
            }
            //设置帖子标题
            cardBuffer.adapter_collect_card_name.setText(cardsList.get(position).getCardTitle());
            //设置帖子内容
            if(!StringUtil.isNull(cardsList.get(position).getPostsClientContent())) {
                // Content passes through StringUtil.ToDBC, then StringUtil.replaceHtml, then
                // FaceConversionUtil, which builds a SpannableString. Empty content shows 帖子内容为空！
                // instead.
                SpannableString replaycontent = FaceConversionUtil.getInstace().getExpressionString(content_context, StringUtil.replaceHtml(StringUtil.ToDBC(cardsList.get(position).getPostsClientContent())));
                cardBuffer.adapter_collect_card_content.setText(replaycontent);
            }else{
                cardBuffer.adapter_collect_card_content.setText("帖子内容为空！");
            }
            //帖子列表图片样式设置
            if(!StringUtil.isNull(cardsList.get(position).getCardPicture())){
                // Pictures come as a semicolon-separated list of URLs. The sizes hold two numbers
                // per picture, with pairs separated by semicolons, and are flattened into one
                // array by turning each ; into a comma. Example: URLs a;b with sizes
                // 120,80;300,400 give [120,80,300,400], four entries for two URLs.
                String pictureUrl[]=cardsList.get(position).getCardPicture().split(";");
                String pictureSize[]=cardsList.get(position).getCardPictureSize().replace(";", ",").split(",");
                List<String> onlyPictureList=new ArrayList<String>();
                if(pictureUrl!=null&&pictureUrl.length>0&&pictureSize!=null&&pictureSize.length>0){
                    // Sizes are used only when there are exactly two numbers per URL; any other
                    // count hides the picture row. Each size entry must parse as an integer.
                    if((pictureUrl.length*2)==pictureSize.length){
                        int j=0;
                        for(int i=0;i<pictureSize.length;i=i+2){
                            // Picture j is dropped when either of its two numbers is below 100. In
                            // the example, a (120,80) is dropped and b (300,400) is kept.
                            if(Integer.parseInt(pictureSize[i])<100||Integer.parseInt(pictureSize[i+1])<100){//长和宽都不能小于100
                                pictureUrl[j]=null;
                            }
                            j++;
                        }
                        // Collects the remaining URLs in order, skipping dropped or empty entries.
                        if(pictureUrl!=null&&pictureUrl.length>0){
                            for(int i=0;i<pictureUrl.length;i++){
                                if(!StringUtil.isNull(pictureUrl[i])){
                                    onlyPictureList.add(pictureUrl[i]);
                                }
                            }
                        }
                        // With 1, 2, or 3 or more remaining pictures, that many slots are visible
                        // and the rest invisible. With none left, the picture row is hidden.
                        if(onlyPictureList!=null&&onlyPictureList.size()>0){//排除掉尺寸小于100的图片以后还有剩余的图片显示
                            cardBuffer.member_card_list_picture_ll1.setVisibility(View.VISIBLE);
                            if(onlyPictureList.size()==1){
                                cardBuffer.member_card_list_rl1.setVisibility(View.VISIBLE);
                                cardBuffer.member_card_list_rl2.setVisibility(View.INVISIBLE);
                                cardBuffer.member_card_list_rl3.setVisibility(View.INVISIBLE);
                            }else if(onlyPictureList.size()==2){
                                cardBuffer.member_card_list_rl1.setVisibility(View.VISIBLE);
                                cardBuffer.member_card_list_rl2.setVisibility(View.VISIBLE);
                                cardBuffer.member_card_list_rl3.setVisibility(View.INVISIBLE);
                            }else if(onlyPictureList.size()>=3){
                                cardBuffer.member_card_list_rl1.setVisibility(View.VISIBLE);
                                cardBuffer.member_card_list_rl2.setVisibility(View.VISIBLE);
                                cardBuffer.member_card_list_rl3.setVisibility(View.VISIBLE);
                            }
                        }else{
                            cardBuffer.member_card_list_picture_ll1.setVisibility(View.GONE);
                        }
                    }else{
                        cardBuffer.member_card_list_picture_ll1.setVisibility(View.GONE);
                    }
                }else{
                    cardBuffer.member_card_list_picture_ll1.setVisibility(View.GONE);
                }
                // Loads at most three of the remaining pictures into slots 0 to 2; in the example,
                // b goes into the first slot.
                if(onlyPictureList!=null&&onlyPictureList.size()>0){//加载最多三张图片
                    for(int i=0;i<onlyPictureList.size()&&i<3;i++){
                        if(!StringUtil.isNull(onlyPictureList.get(i))){//图片地址为空时跳过
                            String url = ActivityUtil.changeImageUrl(content_context, SocietyCircleContentActivity.class, onlyPictureList.get(i));
                            String tag = url+","+true;
                            // Unlike the avatar, no placeholder is set before the download is
                            // queued.
                            if(!tag.equals(String.valueOf(cardBuffer.member_card_list_iv[i].getTag()))){
                                CommonConstant.downloadImage.addTask(url, cardBuffer.member_card_list_iv[i]);
                            }
                            CommonConstant.downloadImage.doTask(SocietyCircleContentActivity.class.getName());
                        }
                    }
                }
            }else{
                cardBuffer.member_card_list_picture_ll1.setVisibility(View.GONE);
            }
            //设置帖子发送者
            if(!StringUtil.isNull(cardsList.get(position).getNickName())){
                // The nickname is preferred, then the member name. With neither, the recycled row
                // keeps its earlier name.
                cardBuffer.adapter_collect_card_member_name.setText(cardsList.get(position).getNickName());
            }else if(!StringUtil.isNull(cardsList.get(position).getMemberName())){
                cardBuffer.adapter_collect_card_member_name.setText(cardsList.get(position).getMemberName());
            }
            //设置帖子最新活动时间时间
            if(!StringUtil.isNull(cardsList.get(position).getLastOperatTime())){
                // Shows the last activity time, or the creation time when that is empty.
                cardBuffer.adapter_collect_card_member_time.setText(cardsList.get(position).getLastOperatTime());
            }else{
                cardBuffer.adapter_collect_card_member_time.setText(cardsList.get(position).getCardAddtime());
            }
            //设置帖子浏览次数
            if(cardsList.get(position).getCardBrowseCount()!=null){
                // Counts above 999 show as 999+, so 1000 gives 999+ and 999 gives 999. A null
                // count leaves the row's earlier text.
                if(cardsList.get(position).getCardBrowseCount()>999){
                    cardBuffer.adapter_collect_card_browse_num.setText("999+");
                }else{
                    cardBuffer.adapter_collect_card_browse_num.setText(cardsList.get(position).getCardBrowseCount()+"");
                }
            }
            //设置帖子点赞次数
            if(cardsList.get(position).getCardGoodCount()!=null){
                if(cardsList.get(position).getCardGoodCount()>999){
                    cardBuffer.adapter_collect_card_zan_num.setText("999+");
                }else{
                    cardBuffer.adapter_collect_card_zan_num.setText(cardsList.get(position).getCardGoodCount()+"");
                }
            }
            //设置帖子答复数
            if(cardsList.get(position).getCardAnswerCount()!=null){
                if(cardsList.get(position).getCardAnswerCount()>999){
                    cardBuffer.adapter_collect_card_reply_num.setText("999+");
                }else{
                    cardBuffer.adapter_collect_card_reply_num.setText(cardsList.get(position).getCardAnswerCount()+"");
                }
            }

            return contentView;
        }
        /**
         * Holds one row's child views, so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class CircleContentPostBuffer{
            private ImageView adapter_collect_member_photo;
            private TextView adapter_collect_card_name;
            private TextView adapter_collect_card_member_name;
            private TextView adapter_collect_card_content;
            private TextView adapter_collect_card_member_time;
            private TextView adapter_collect_card_browse_num;
            private TextView adapter_collect_card_reply_num;
            private TextView adapter_collect_card_zan_num;
            private RelativeLayout member_card_list_rl1;
            private RelativeLayout member_card_list_rl2;
            private RelativeLayout member_card_list_rl3;
            private ImageView member_card_list_iv1;
            private ImageView member_card_list_iv2;
            private ImageView member_card_list_iv3;
            private ImageView[] member_card_list_iv=null;
            private LinearLayout member_card_list_picture_ll1;
        }
    }

    /**
     * 页面重新显示时刷新数据
     */
    @Override
    protected void onRestart() {
        //刷新数据
        refreshCenterData();
        // On return the refresh callback is re-registered, and the details are reloaded only if
        // they are missing or have no name. The join state is re-read every time.
        if(contentGroup==null||StringUtil.isNull(contentGroup.getName()))
        startThreadGetPostData(true);
        //判断是否加入论坛
        Thread isAddCircle=new Thread(new IsAddCricleThread());
        isAddCircle.start();
        super.onRestart();
    }

    /**
     * 功能描述：
     * 1、设置刷新为空
     * 2、清除图片内存缓存
     */
    @Override
    protected void onDestroy() {
        // Detaches the refresh callback, unregisters from ExitUtil, and removes this screen's
        // images from the memory cache. The keys are this class's name, a hyphen and the URL.
        circle_show_content_info.setRefresh(null);
        ExitUtil.getInstance().deleteActivity(this);
        List<String> urlList=CommonConstant.cacheImgUrlList.get(SocietyCircleContentActivity.class.getName());
        if(urlList!=null&&urlList.size()>0){
            for(int i=0;i<urlList.size();i++){
                String url=SocietyCircleContentActivity.class.getName()+"-"+urlList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(url);
            }
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        // Back closes an open popup and consumes the key; otherwise the default handling runs.
        if(keyCode ==KeyEvent.KEYCODE_BACK&& pWindow!=null && pWindow.isShowing()){
            pWindow.dismiss();
            result=true;
        }else{
            result=super.onKeyDown(keyCode,event);
        }
        return result;
    }

    /**
     * 功能描述：
     * 1、发帖返回后刷新帖子列表
     * 2、扫描论坛二维码后加入论坛
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result re-registers the refresh callback. What happens next depends on resultCode
        // alone.
        super.onActivityResult(requestCode, resultCode, data);
        refreshCenterData();
        // resultCode 1 reloads the post page at currentPage and the joined-forum count, without
        // reloading the details.
        if(resultCode==1){
            startThreadGetData(false);
        }else if(resultCode==2){
            // resultCode 2 is acted on only when the scan was started from this menu. activityFlag
            // is cleared afterwards either way.
            if(!StringUtil.isNull(activityFlag) && "circle_qrcode".equals(activityFlag)){
                Bundle bundle=data.getExtras().getBundle("qrcode_bundle");
                if(bundle!=null){
                    int qrCode_groupId=bundle.getInt("qrcode_id");
                    //加入圈子
                    if(qrCode_groupId>0){
                        // A positive scanned id goes through three checks: the user is logged in,
                        // the shown forum is not marked as joined, and fewer than 5 forums are
                        // joined. AddCircleThread then runs with the scanned id. Its result is
                        // success when that id equals groupId; otherwise it is other if the join
                        // succeeded and error if it did not.
                        if (ActivityUtil.isLogin(content_context)) {
                            if(!contentGroup.isAddGroup()){
                                if(CommonConstant.MEMBER_INFO.getCircleNum()!=null && CommonConstant.MEMBER_INFO.getCircleNum()<5){
                                    Thread AddCircle=new Thread(new AddCircleThread(qrCode_groupId));
                                    AddCircle.start();
                                }else{
                                    ToastUtil.showToast(content_context, "您加入的论坛数量已经超过限制了，不能再加入了呦！", 0);
                                }
                            }else{
                                ToastUtil.showToast(content_context, "您已经加入了该论坛哦！", 0);
                            }
                        }else{
                            ToastUtil.showToast(content_context, "您还没有登录，不能加入论坛！", 0);
                        }
                    }else{
                        ToastUtil.showToast(content_context, "论坛二维码扫描失败！", 0);
                    }
                }
            }
            // Cleared so that a later resultCode 2 is ignored until the scanner is opened again
            // from the menu.
            activityFlag=null;
        }
    }
}
