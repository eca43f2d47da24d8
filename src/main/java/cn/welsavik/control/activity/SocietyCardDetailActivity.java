/*
 * Shows one posted card with its paged replies and nested replies, and lets the user reply to it,
 * reply to a reply, like or unlike it, report it or invite others to it. onCreate reads the card
 * from the intent bundle, builds cache keys and the list header, and calls startThread. Online,
 * that starts two worker threads, one for the card detail and one for the first reply page; each
 * posts a result string to its own main-thread Handler, which renders and caches the data. The
 * loading view stops once both handlers have run. Offline, the cached copies are used instead.
 * Posting, liking and reporting follow the same worker-thread-then-handler path, and leaving the
 * screen hands updated counts back to the caller through setResult.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.control.view.ClickableTextView;
import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.ImageViewContainer;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardAddService;
import cn.welsavik.service.SocietyCardQueryService;
import cn.welsavik.service.impl.SocietyCardAddServiceImpl;
import cn.welsavik.service.impl.SocietyCardQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.CheckBoxDialogFragment;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes part in three dialog callbacks: the simple login prompt (positive button with request code
 * 42 opens login), the report checkbox dialog (onListItemCheckSelected), and the camera-or-album
 * list dialog (onListItemSelected).
 */
public class SocietyCardDetailActivity extends BaseActivity implements DialogListener.ISimpleDialogListener,
        DialogListener.ICheckBoxDialogListener, DialogListener.ListViewDialogListener {

    /** 图片下载任务标识 */
    private final String sign = SocietyCardDetailActivity.class.getName();
    /** 信誉内容实体 父类 */
    private SocietyCard grandFatherSd;
    /**
     * Full card returned by queryCardDetailThread or read from cache; it stays null until one of
     * those succeeds. The like handler writes the new count and like flag back into it, and
     * setListBackValue reads those values from here.
     */
    private SocietyCard grandFatherSdMain;
    /** 帖子内容回复实体 */
    private List<SocietyCard> replySocietyCardList;
    /** 在帖子回复产生的回复 */
    private List<SocietyCard> localSocietyCardList = new ArrayList<SocietyCard>();
    private Context context;
    private SocietyCardQueryService societyCardQueryService;
    private SocietyCardAddService societyCardAddService;
    /**
     * Page counter for replies. queryCardDetailReplyThread resets it to 1, loadMore increments it
     * before each request and decrements it when the request fails. It is passed with totalPage to
     * onRefreshComplete to drive the footer state.
     */
    private Integer currentPage = 1;
    /**
     * Total reply pages reported by the page-1 PageBean; it stays 0 until that query succeeds.
     */
    private Integer totalPage = 0;
    private LoadStateView loadStateView;
    /**
     * Most recent reply page fetched. The page-1 handler caches it under
     * CACHE_DETAIL_PAGEBEAN_PATH, and loadMore overwrites it with each further page.
     */
    private PageBean pageBean = null;

    private InputMethodManager imm;
    private FaceRelativeLayout faceRelativeLayout;
    private View viewPop;
    private PopupWindow dialogPopupWindow;
    /**
     * Mode applied to the face/image input panel in initDialog; initPopuWindow later switches the
     * panel between TEXT_IMAGE and TEXT for each popup.
     */
    private FaceRelativeLayout.Mode mode;

    private Button sendBtn;
    private EditText messageEdt;

    /**
     * Title-bar menu popup, built lazily on the first title-right click. The menu key only shows
     * it once it exists.
     */
    private PopupWindow mPopupWindow;

    private LinearLayout title_right_ll;
    private LinearLayout title_left_ll;
    private LinearLayout contentReplyli;
    private LinearLayout contentZanli;
    private Button title_left_btn;
    private Button title_right_btn;
    private TextView title_tv;
    private ProgressBar progressBar;

    private PullToRefreshListView mPullRefreshListView;
    private ListView cardDetailListView;
    /** 将信誉卡内容及markCount评论数传入 */
    private int markCount;
    /**
     * Local like count, seeded from the card in initDetailContentView and changed by one after
     * each successful like or unlike. It is written back to grandFatherSdMain so the caller gets
     * the new value.
     */
    private int goodCount;
    /**
     * Number of top-level replies posted on this screen. The shown reply count is the server count
     * plus this value, and setListBackValue returns it as "answerCount".
     */
    private int answerCountAdded;

    private FaceConversionUtil faceConversionUtil;

    /**
     * Cache keys built in onCreate from the card id (and the housing id when one is settled). They
     * are written after successful loads and read by the offline path in startThread.
     */
    private String CACHE_DETAIL_MAIN_PATH;
    private String CACHE_DETAIL_PAGEBEAN_PATH;

    private static final String CARD_DETAIL_MAIL = "card_detail_main";
    private static final String CARD_DETAIL_Pagebean = "card_detail_pagebean";

    /** 设置帖子详情Adapter */
    private ContentReplyAdapter contentReplyAdapter;
    /** 设置帖子详情回复AdapterReply内容的回复 */
    private ReplyReplyAdapter replyAdapter;

    /**
     * Set to true by the detail handler, whatever its result; isLoadThread needs both this and
     * isLoadReplyThread before it stops the loading view.
     */
    private boolean isLoadDetailThread = false;
    /**
     * Set to true by the reply-page handler, whatever its result; it is the second half of the
     * isLoadThread check.
     */
    private boolean isLoadReplyThread = false;
    /**
     * Blocks a second reply submission while one is in flight. The send-button listeners set it
     * right after starting a worker, and both add handlers clear it.
     */
    private boolean isStartThread = false;

    private TextView contentPublicTime;
    private CustomTextView contentCustomTv;
    private TextView contentFloor;
    private ImageView contentOwnerImg;
    private TextView contentOwnerName;
    private View detailContentView;
    private TextView contentTitleTv;
    private TextView praiseNumTv;
    private TextView replyNumTv;
    private ImageViewContainer imageViewContainer;
    private ImageView contentOwnerSex;

    /**
     * True while a like or unlike request is running; topArea_click_listener ignores taps until
     * operateSocietyCardGoodHandle clears it.
     */
    private boolean isOperateZan = false;
    
    /**
     * 查看详情的回复的界面显示最多条数
     */
    private int limitReply = 3;
    
    /**
     * Created in a field initializer on the activity's (main) thread, so handleMessage runs there
     * and may touch views. Only a "success" result renders the header; "error" and "time_out"
     * leave it unrendered but still count as finished for isLoadThread.
     */
    private Handler queryCardDetailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                initDetailContentView();
                // Caching happens only after a successful load, so the offline path reads the last
                // good copy of the card.
                CacheObjectUtil.getInstance(context).saveObject(grandFatherSdMain,
                        CACHE_DETAIL_MAIN_PATH);
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
            } 
            isLoadDetailThread = true;
            isLoadThread();
        }
    };

    /**
     * Main-thread receiver for the first reply page. On success it installs a real adapter and
     * caches the page. For every result it marks the reply load finished and reports
     * currentPage/totalPage to the pull list, so the footer matches the paging state.
     */
    private Handler queryCardDetailReplyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                initListView();
                CacheObjectUtil.getInstance(context).saveObject(pageBean, CACHE_DETAIL_PAGEBEAN_PATH);
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
            } 
            isLoadReplyThread = true;
            isLoadThread();
            mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
        }
    };

    /**
     * Main-thread receiver for a new top-level reply. It always re-enables sending and hides the
     * progress bar first, so a failed post can be retried.
     */
    private Handler addCardDetailReplyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isStartThread = false;
            hideProgressBar();
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                ToastUtil.showToast(context, "回复成功", 0);
                answerCountAdded++;
                // The displayed count is the server count plus the local additions; for example, a
                // card loaded with 5 answers shows 7 after two successful replies here.
                replyNumTv.setText(String.valueOf(grandFatherSdMain.getCardAnswerCount()
                        + answerCountAdded));
                messageEdt.setText("");
                // Clears the attached pictures so the next reply does not upload them again;
                // addCardDetailReplyThread reads the files from this container.
                imageViewContainer.clearFiles();
                imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                dialogPopupWindow.dismiss();
                // The card returned by the add service travels in the bundle under "societyCard"
                // and is placed into the list by resetOneAdapter.
                resetOneAdapter((SocietyCard) msg.getData().getSerializable("societyCard"));
            } else {
                ToastUtil.showToast(context, "回复失败", 0);
                ActivityUtil.checkNetWork(context);
            }
        }
    };

    /**
     * Main-thread receiver for a reply to a reply. The bundle carries the returned card and the
     * parent reply's list position, and resetTwoAdapter uses both to append to that reply's nested
     * list.
     */
    private Handler addCardDetailReplyreplyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isStartThread = false;
            hideProgressBar();
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                ToastUtil.showToast(context, "回复成功", 0);
                messageEdt.setText("");
                imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                dialogPopupWindow.dismiss();
                resetTwoAdapter((SocietyCard) msg.getData().getSerializable("societyCard"), msg
                        .getData().getInt("position"));
            } else {
                ToastUtil.showToast(context, "回复失败", 0);
                ActivityUtil.checkNetWork(context);
            }
        }
    };
    /**
     * Main-thread receiver for like operations. The "type" value is the string given to
     * operateSocietyCardGoodThread, either "add" or "cannel". For example, a successful "add" with
     * goodCount 4 shows 5 and marks the card as already liked.
     */
    private Handler operateSocietyCardGoodHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            String type = msg.getData().getString("type");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                if ("add".equals(type)) { // add
                    goodCount = goodCount + 1;
                    praiseNumTv.setText(String.valueOf(goodCount));
                    grandFatherSdMain.setAlreadyGood(true);
                    grandFatherSdMain.setCardGoodCount(goodCount);
                    ToastUtil.showToast(context, "点赞成功", 0);
                }
                if ("cannel".equals(type)) {
                    goodCount = goodCount - 1;
                    praiseNumTv.setText(String.valueOf(goodCount));
                    grandFatherSdMain.setAlreadyGood(false);
                    grandFatherSdMain.setCardGoodCount(goodCount);
                    ToastUtil.showToast(context, "取消赞成功", 0);
                }
            } else {
                ToastUtil.showToast(context, "操作失败", 0);
                ActivityUtil.checkNetWork(context);
            }
            // Cleared whatever the outcome, so a failed request does not block further like taps.
            isOperateZan = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_card_detail);
        ExitUtil.getInstance().addActivity(this);
        // Folder for camera photos. It ends with a slash because getBmpByCamera builds theLarge as
        // savePath + fileName.
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/zan_society/imagecache/";
        context = this;
        faceConversionUtil = FaceConversionUtil.getInstace();
        // Face data is loaded before any list row is bound; ReplyReplyAdapter passes
        // faceConversionUtil to setClickableString for each nested reply.
        faceConversionUtil.getFileText(context);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // registerView must run before bingListener and initTitle, which use the views it looks
        // up. initDialog builds the reply popup before any click can open it.
        registerView();
        bingListener();
        initTitle();
        initDialog();
        // 获取上个Activity传入的信誉卡内容数据
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle !=  null) {
        	grandFatherSd = (SocietyCard) bundle.get("societyCard");
        }
        if (grandFatherSd != null) {
            // 设置Activity缓存路径
            if (ActivityUtil.isSettledHousing()) {
                // 设置标题缓存路径
                CACHE_DETAIL_MAIN_PATH = CARD_DETAIL_MAIL + "_" + CommonConstant.HOUSING_INFO.getId() + "_" + grandFatherSd.getId();
                // 设置回复缓存路径
                CACHE_DETAIL_PAGEBEAN_PATH = CARD_DETAIL_Pagebean + "_" + CommonConstant.HOUSING_INFO.getId() + "_" + grandFatherSd.getId();
            } else {
                // 设置标题缓存路径
                CACHE_DETAIL_MAIN_PATH = CARD_DETAIL_MAIL + "_" + grandFatherSd.getId();
                // 设置回复缓存路径
                CACHE_DETAIL_PAGEBEAN_PATH = CARD_DETAIL_Pagebean + "_" + grandFatherSd.getId();
            }
            // The header is added before any adapter is set on the list, as ListView on older
            // platform versions requires.
            addHeadView();
            // 设置空值防止空指针异常
            replyAdapter = new ReplyReplyAdapter(context, null, 0);
            contentReplyAdapter = new ContentReplyAdapter(context, null);
            // Starts loading only when a card was passed in; without one, the no-result view is
            // shown and nothing is fetched.
            startThread();
        } else {
            loadStateView.showNoResult();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Evicts from the memory cache the images this screen registered in
     * CommonConstant.cacheImgUrlList. Each key is the class name, a dash and the url.
     */
    @Override
    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyCardDetailActivity.class.getName());
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                String url = SocietyCardDetailActivity.class.getName() + "-" + urlList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(url);
            }
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the title popup only after it has been built by a title-right click;
        // it always consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(title_right_ll);
            }
            return true;
        }
        // Back first stores the result for the caller, because setResult must happen before finish
        // for the caller to receive it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setListBackValue();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns result code 2 with like count, mark count, list position and locally added answers.
     * This happens only when the caller passed a position and the full card has loaded with both
     * counts non-null; otherwise no result is set.
     */
    private void setListBackValue() {
    	Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
        	int position = bundle.getInt("position", -1);
        	if (position != -1 && grandFatherSdMain != null && grandFatherSdMain.getCardGoodCount() !=null && grandFatherSdMain.getPostsMarkCount() != null) {
        		Intent intent = new Intent();
        		Bundle bundleTmp = new Bundle();
                bundleTmp.putInt("goodCount", grandFatherSdMain.getCardGoodCount());
                bundleTmp.putInt("markCount", grandFatherSdMain.getPostsMarkCount());
                bundleTmp.putInt("position", position); 
                bundleTmp.putInt("answerCount", answerCountAdded);
                intent.putExtra("bundle", bundleTmp);
                setResult(2, intent);
            }
        }
    }
    
    /**
     * Online, it starts the two load threads and installs the placeholder adapter at once so the
     * header is visible while they run. Offline, it shows cached data only when both the card and
     * the page are cached; otherwise it shows the no-network view, whose reload button calls this
     * method again.
     */
    private void startThread() {
        loadStateView.startLoad();
        if (ActivityUtil.checkNetWork(context)) {
            Thread thread = new Thread(new queryCardDetailThread());
            thread.start();
            Thread replyThread = new Thread(new queryCardDetailReplyThread());
            replyThread.start();
            // 设置空值防止空指针异常
            cardDetailListView.setAdapter(contentReplyAdapter);
        } else {
            grandFatherSdMain = (SocietyCard) CacheObjectUtil.getInstance(context).readObject(
                    CACHE_DETAIL_MAIN_PATH);
            pageBean = (PageBean) CacheObjectUtil.getInstance(context).readObject(
                    CACHE_DETAIL_PAGEBEAN_PATH);
            if (grandFatherSdMain != null && pageBean != null) {
                totalPage = pageBean.getTotalPage();
                replySocietyCardList = pageBean.getList();
                // The adapter is set before initListView, so the header appears even when the
                // cached page has no replies and initListView keeps the placeholder adapter.
                cardDetailListView.setAdapter(contentReplyAdapter);
                initDetailContentView();
                initListView();
                loadStateView.stopLoad();
            } else {
                title_tv.setText("无网络");
                loadStateView.showNoIntent();
                loadStateView.setOnNoIntentRefresh(reload_click_listener);
            }
        }
    }

    /**
     * Looks up the title bar, the like and reply controls, the pull list and its inner ListView.
     * initRefresh is called here because it needs mPullRefreshListView already found.
     */
    private void registerView() {
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
        title_left_btn = (Button) findViewById(R.id.title_left);
        title_right_btn = (Button) findViewById(R.id.title_right);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // 赞 信息
        praiseNumTv = (TextView) findViewById(R.id.adapter_neighbor_exchange_card_zan_num);
        contentZanli = (LinearLayout) findViewById(R.id.adapter_neighbor_exchange_card_zan_num_ll);
        // 回复信息
        replyNumTv = (TextView) findViewById(R.id.adapter_neighbor_exchange_card_reply_num);
        contentReplyli = (LinearLayout) findViewById(R.id.adapter_neighbor_exchange_card_reply_num_ll);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_society_card_detail_listview);
        cardDetailListView = mPullRefreshListView.getRefreshableView();
        initRefresh();
        progressBar = (ProgressBar) findViewById(R.id.activity_society_card_detail_progress);
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
    }

    /**
     * The like and reply areas sit outside the list header, so their listeners are attached once
     * here rather than in initDetailContentView.
     */
    private void bingListener() {
    	title_left_ll.setOnClickListener(title_left_ll_listener);
    	title_right_ll.setOnClickListener(title_right_ll_listener);
    	contentZanli.setOnClickListener(topArea_click_listener);
    	contentReplyli.setOnClickListener(contentReplyBtn_click_listener);
    }

    private void initTitle() {
        title_left_btn.setBackgroundResource(R.drawable.title_back);
        title_right_ll.setVisibility(View.VISIBLE);
        title_right_btn.setBackgroundResource(R.drawable.activity_card_detail_title_right);
    }

    /**
     * Builds the shared reply popup once; both reply paths reuse it and only rebind the send
     * button. Focus lets its EditText take input, the background drawable lets outside touches
     * dismiss it, and ADJUST_RESIZE keeps it above the keyboard.
     */
    private void initDialog() {
        viewPop = getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
        dialogPopupWindow = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        dialogPopupWindow.setFocusable(true);
        dialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        dialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        faceRelativeLayout = (FaceRelativeLayout) viewPop.findViewById(R.id.FaceRelativeLayout);
        faceRelativeLayout.clearEditTextHint();
        faceRelativeLayout.setSendBtnTextAndColor("确定", getResources().getColor(
                R.color.public_white));
        mode = FaceRelativeLayout.Mode.TEXT_IMAGE;
        faceRelativeLayout.setMode(mode);
        faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
        sendBtn = (Button) viewPop.findViewById(R.id.btn_send);
        messageEdt = (EditText) viewPop.findViewById(R.id.et_sendmessage);

        imageViewContainer = (ImageViewContainer) viewPop.findViewById(R.id.image_container_rl);
        imageViewContainer.setAddImageClickListener(addImageClickListener);
    }

    /**
     * Top-level replies open the popup with picture attachment (true); replies to a reply open it
     * text only (false). An empty hint gives the generic prompt, and a name gives a "reply to
     * name" hint.
     */
    private void initPopuWindow(boolean imageVisiable, String hint) {
        if (imageVisiable) {
            faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT_IMAGE);
        } else {
            faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
        }
        // Toggles the keyboard while the popup opens, so it appears together with the input field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (TextUtils.isEmpty(hint)) {
            messageEdt.setHint("我也说一句...");
        } else {
            messageEdt.setHint("回复:" + hint);
        }
        dialogPopupWindow.showAtLocation(viewPop, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Inflates the card body with the list as parent but without attaching it, so it gets list
     * layout params, then registers it as the list header. The found views are filled later by
     * initDetailContentView.
     */
    private void addHeadView() {
        LayoutInflater layoutInflater = this.getLayoutInflater();
        detailContentView = layoutInflater.inflate(
                R.layout.adapter_society_card_detail_content, cardDetailListView, false);
        contentOwnerImg = (ImageView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_owner_img);
        contentOwnerName = (TextView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_owner_name);
        contentPublicTime = (TextView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_time);
        contentFloor = (TextView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_tag);
        contentCustomTv = (CustomTextView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_customtv);
        contentCustomTv.setIsSingleColumn(true);
        contentTitleTv = (TextView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_title);
        contentOwnerSex = (ImageView) detailContentView
                .findViewById(R.id.adapter_society_card_detail_content_owner_sex);
        cardDetailListView.addHeaderView(detailContentView);
    }

    /**
     * Needs grandFatherSdMain to be loaded. It fills the title bar and header from the full card,
     * but takes the type name from the passed-in card. With a type name, the title becomes HTML
     * with the name in small gray brackets; without one, it is the plain converted title.
     */
    private void initDetailContentView() {
        title_tv.setText(grandFatherSdMain.getCardTitle());
        if (!StringUtil.isNull(grandFatherSd.getCardTypeName())) {
            Spanned spanned = Html.fromHtml(StringUtil.ToDBC(grandFatherSdMain.getCardTitle())
                    + "<small> <font color=\"#848585\">(" + grandFatherSd.getCardTypeName()
                    + ")</font></small>");
            contentTitleTv.setText(spanned);
        } else {
            contentTitleTv.setText(StringUtil.ToDBC(grandFatherSdMain.getCardTitle()));
        }
        // Seeds the local counters that the like handler and setListBackValue later use.
        goodCount = grandFatherSdMain.getCardGoodCount();
        markCount = grandFatherSdMain.getPostsMarkCount();
        replyNumTv.setText(String.valueOf(grandFatherSdMain.getCardAnswerCount()));
        praiseNumTv.setText(String.valueOf(grandFatherSdMain.getCardGoodCount()));
        String url = ActivityUtil.changeImageUrl(context, SocietyCardDetailActivity.class, grandFatherSdMain.getMemberPhoto());
        final String tag = url + ",true";
        // The placeholder image is set and a download queued only when the view's tag differs from
        // url + ",true", so re-rendering does not reset an avatar already bound to this url.
        if (!tag.equals(String.valueOf(contentOwnerImg.getTag()))) {
            contentOwnerImg.setImageResource(R.drawable.member_photo);
            CommonConstant.downloadImage.addTask(url, contentOwnerImg);
        }
        // 发送异步请求
        CommonConstant.downloadImage.doTask(sign);
        contentOwnerName.setOnClickListener(contentName_click_listener);
        // Opens the user's own profile when logged in as the card owner, otherwise the owner's
        // profile as a friend; nothing happens when the member id is null.
        contentOwnerImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = grandFatherSdMain.getMemberId();
                if (id != null) {
                    if (ActivityUtil.isLogin(context) && id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
                        ActivityUtil.showMemberDataActivity(context,null, id);
                    } else {
                        ActivityUtil.showMemberFriendDataActivity(context, id,null);
                    }
                }
            }
        });
        // 设置性别图标
        if (!StringUtil.isNull(grandFatherSdMain.getMemberSex())) {
            if ("男".equals(grandFatherSdMain.getMemberSex()) || "boy".equals(grandFatherSdMain.getMemberSex())) {
                contentOwnerSex.setBackgroundResource(R.drawable.comment_boy);
            } else if ("女".equals(grandFatherSdMain.getMemberSex()) || "girl".equals(grandFatherSdMain.getMemberSex())) {
                contentOwnerSex.setBackgroundResource(R.drawable.comment_girl);
            } else {
                contentOwnerSex.setBackgroundDrawable(null);
            }
        } else {
            contentOwnerSex.setBackgroundDrawable(null);
        }
        // Shows the nickname, falling back to the member name; when both are empty, the view keeps
        // its previous text.
        if (!StringUtil.isNull(grandFatherSdMain.getNickName())) {
            contentOwnerName.setText(grandFatherSdMain.getNickName());
        } else if (!StringUtil.isNull(grandFatherSdMain.getMemberName())) {
            contentOwnerName.setText(grandFatherSdMain.getMemberName());
        }
        contentPublicTime.setText(grandFatherSdMain.getCardAddtime());
        contentFloor.setBackgroundResource(R.drawable.activity_society_card_detail_floor2);
        contentFloor.setText("楼主");
        contentCustomTv.setText(grandFatherSdMain.getContainerList());
    }

    /**
     * Replaces the adapter only when there is at least one reply; with an empty or null list, the
     * placeholder adapter stays so the header still shows.
     */
    private void initListView() {
        if (replySocietyCardList != null && replySocietyCardList.size() > 0) {
            contentReplyAdapter = new ContentReplyAdapter(context, replySocietyCardList);
            cardDetailListView.setAdapter(contentReplyAdapter);
        }
    }

    /**
     * Pull-to-refresh gestures are disabled; more pages load only through the footer's
     * loading-more callback, which is skipped while a refresh is already running.
     */
    private void initRefresh() {
        mPullRefreshListView.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
            @Override
            public void loadingMore() {
                if (!mPullRefreshListView.isRefreshing()) {
                    loadMore();
                }
            }
        });
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
    }

    private void showProgressBar() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the loading view only after both the detail and the reply handlers have reported, in
     * either order.
     */
    private void isLoadThread() {
    	if (isLoadDetailThread == true && isLoadReplyThread == true) {
    		loadStateView.stopLoad();
    	}
    }
    
    /**
     * With more pages still unloaded, the new reply goes to localSocietyCardList. Otherwise it is
     * appended to the visible list. When it becomes the first reply, a new adapter is installed,
     * because the placeholder adapter was built with a null list; for later replies a refresh is
     * enough.
     */
    private void resetOneAdapter(SocietyCard societyCard) {
        if (replySocietyCardList == null) {
            replySocietyCardList = new ArrayList<SocietyCard>();
        }
        if (currentPage < totalPage) {
            localSocietyCardList.add(societyCard);
        } else {
            replySocietyCardList.add(societyCard);
            if (contentReplyAdapter != null) {
                if (replySocietyCardList.size() == 1) {
                    contentReplyAdapter = new ContentReplyAdapter(context, replySocietyCardList);
                    cardDetailListView.setAdapter(contentReplyAdapter);
                } else {
                    contentReplyAdapter.notifyDataSetChanged();
                }
            }
            if (replyAdapter != null) {
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the new card to the nested list of the reply at position and stores the list back,
     * which matters when the list was just created. Both adapters are then refreshed so the parent
     * row rebinds its nested rows.
     */
    private void resetTwoAdapter(SocietyCard sCard, int position) {
        List<SocietyCard> list = replySocietyCardList.get(position).getReplyList();
        if (list == null) {
            list = new ArrayList<SocietyCard>();
        }
        list.add(sCard);
        replySocietyCardList.get(position).setReplyList(list);
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
        if (contentReplyAdapter != null) {
            contentReplyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for top-level reply rows. Each row shows the author, time, floor number and content,
     * plus up to a nested list of replies with an optional "more" row. It reads from the list it
     * was built with, which is normally the same object as replySocietyCardList.
     */
    class ContentReplyAdapter extends BaseAdapter {

        class ViewHolder {
            private ImageView replyOwnerImg;
            private TextView replyOwnerName;
            private TextView time;
            private TextView floorNum;
            private RelativeLayout operateReplyRl;
            private MeasuredListView replyListView;
            private RelativeLayout replyReplyAdapterrl;
            private RelativeLayout moreRl;
            private TextView moreTv;
            private ImageView sexIv;
            private CustomTextView contentCustomTv;
        }

        private Context context;
        private LayoutInflater inflater;
        private List<SocietyCard> societyCardList;
        int screenWidth;
        int width;

        /**
         * 帖子详情回复列表适配器
         */
        public ContentReplyAdapter(Context context, List<SocietyCard> list) {
            this.context = context;
            this.societyCardList = list;
            this.inflater = LayoutInflater.from(context);
            screenWidth = ActivityUtil.getWindowWidth(context);
            // Content width for reply text: screen width minus 71dp of row padding and avatar,
            // converted to pixels.
            width = screenWidth - ActivityUtil.dip2px(context, 71.0F);
        }

        @Override
        public int getCount() {
            return societyCardList != null ? societyCardList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return societyCardList != null ? societyCardList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return societyCardList == null ? societyCardList.get(position).getId() : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row stores its ViewHolder in the view tag, and a reused row
            // takes it back, so lookups happen once per inflated row.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_society_card_detail_reply, null);
                viewHolder.replyOwnerImg = (ImageView) convertView
                        .findViewById(R.id.adapter_society_card_detail_reply_owner_img);
                viewHolder.replyOwnerName = (TextView) convertView
                        .findViewById(R.id.adapter_society_card_detail_reply_owner_name);
                viewHolder.time = (TextView) convertView
                        .findViewById(R.id.adapter_society_card_detail_reply_time);
                viewHolder.floorNum = (TextView) convertView
                        .findViewById(R.id.adapter_society_card_detail_reply_floor_num);
                viewHolder.operateReplyRl = (RelativeLayout) convertView
                        .findViewById(R.id.adapter_society_card_detail_operate_reply_rl);
                viewHolder.replyListView = (MeasuredListView) convertView
                        .findViewById(R.id.adapter_society_card_detail_content_reply_listview);
                viewHolder.moreRl = (RelativeLayout) convertView
                        .findViewById(R.id.activity_society_card_detail_reply_reply_more_rl);
                viewHolder.moreTv = (TextView) convertView
                        .findViewById(R.id.activity_society_card_detail_reply_reply_more_num);
                viewHolder.sexIv = (ImageView) convertView
                        .findViewById(R.id.adapter_society_card_detail_content_owner_sex);
                viewHolder.contentCustomTv = (CustomTextView) convertView
                        .findViewById(R.id.adapter_society_card_detail_reply_custom_tv);
                viewHolder.replyReplyAdapterrl = (RelativeLayout) convertView
                        .findViewById(R.id.activity_society_card_detail_content_reply_rl);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String url = ActivityUtil.changeImageUrl(context, SocietyCardDetailActivity.class, societyCardList.get(position).getMemberPhoto());
            final String tag = url + ",true";
            if (!tag.equals(String.valueOf(viewHolder.replyOwnerImg.getTag()))) {
                viewHolder.replyOwnerImg.setImageResource(R.drawable.member_photo);
                CommonConstant.downloadImage.addTask(url, viewHolder.replyOwnerImg);
            }
            // 发送异步请求
            CommonConstant.downloadImage.doTask(sign);
            viewHolder.replyOwnerImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer id = societyCardList.get(position).getMemberId();
                    if (id != null) {
                        if (ActivityUtil.isLogin(context) && id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
                            ActivityUtil.showMemberDataActivity(context,null, id);
                        } else {
                            ActivityUtil.showMemberFriendDataActivity(context, id,null);
                        }
                    }
                }
            });
            // Clears the child views the CustomTextView built for the previous row's content, so a
            // recycled row does not show both old and new content.
            if (viewHolder.contentCustomTv.getChildCount() > 0) {
                viewHolder.contentCustomTv.removeAllViews();
            }
            viewHolder.contentCustomTv.setWidth(width);
            viewHolder.contentCustomTv.setText(societyCardList.get(position).getContainerList());
            if (!StringUtil.isNull(societyCardList.get(position).getNickName())) {
                viewHolder.replyOwnerName.setText(societyCardList.get(position).getNickName());
            } else if (!StringUtil.isNull(societyCardList.get(position).getMemberName())) {
                viewHolder.replyOwnerName.setText(societyCardList.get(position).getMemberName());
            }
            // The member id stored in the tag is what reply_name_photo_click_listener reads to
            // choose the profile screen.
            viewHolder.replyOwnerName.setTag(societyCardList.get(position).getMemberId());
            viewHolder.replyOwnerName.setOnClickListener(reply_name_photo_click_listener);
            viewHolder.time.setText(societyCardList.get(position).getCardAddtime());
            // Floors count from 1 and the header is not a list item, so position 0 shows floor 1.
            viewHolder.floorNum.setText((position + 1) + "楼");
            // reply_click_listener reads this position to know which reply is being answered.
            viewHolder.operateReplyRl.setTag(position);
            viewHolder.operateReplyRl.setOnClickListener(reply_click_listener);
            // 设置性别图标
            if (!StringUtil.isNull(societyCardList.get(position).getMemberSex())) {
                if ("男".equals(societyCardList.get(position).getMemberSex()) || "boy".equals(societyCardList.get(position).getMemberSex())) {
                    viewHolder.sexIv.setBackgroundResource(R.drawable.comment_boy);
                } else if ("女".equals(societyCardList.get(position).getMemberSex()) || "girl".equals(societyCardList.get(position).getMemberSex())) {
                    viewHolder.sexIv.setBackgroundResource(R.drawable.comment_girl);
                } else {
                    viewHolder.sexIv.setBackgroundDrawable(null);
                }
            } else {
                viewHolder.sexIv.setBackgroundDrawable(null);
            }
            // 回复内容的问题
            if (societyCardList.get(position).getReplyList() != null) {
                viewHolder.replyReplyAdapterrl.setVisibility(View.VISIBLE);
                replyAdapter = new ReplyReplyAdapter(context, societyCardList.get(position)
                        .getReplyList(), position);
                // 判断下 超过三条就显示 更多回复
                if (societyCardList.get(position).getReplyAllRow() != null
                        && societyCardList.get(position).getReplyAllRow() > limitReply) {
                    viewHolder.moreRl.setVisibility(View.VISIBLE);
                    viewHolder.moreTv.setText("更多"
                            + replySocietyCardList.get(position).getReplyOverRow() + "条回复");
                    viewHolder.moreRl.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtil.showCardDetailReplyActivity(context,
                                    grandFatherSd, societyCardList.get(position), position, null);
                        }
                    });
                } else {
                    viewHolder.moreRl.setVisibility(View.GONE);
                }
                viewHolder.replyListView.setAdapter(replyAdapter);
                viewHolder.replyListView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                        // Tapping a nested reply opens the reply-detail screen for the parent
                        // reply, with the tapped nested reply passed as the one being answered.
                        SocietyCard brotherSocietyCard = societyCardList.get(position).getReplyList().get(posi);
                        ActivityUtil.showCardDetailReplyActivity(context,
                                grandFatherSd, societyCardList.get(position), position, brotherSocietyCard);
                    }
                });
            } else {
                // Rows without nested replies get an empty adapter field, no list adapter, and
                // hidden nested and "more" areas, so recycled rows do not keep the previous row's
                // replies.
                replyAdapter = new ReplyReplyAdapter(context, null, position);
                viewHolder.replyListView.setAdapter(null);
                viewHolder.replyReplyAdapterrl.setVisibility(View.GONE);
                viewHolder.moreRl.setVisibility(View.GONE);
            }
            viewHolder.replyReplyAdapterrl.setTag(position);
            return convertView;
        }

        /**
         * Opens the popup to answer a reply. The shared send button is rebound on each open so it
         * targets this row's position. Sending needs login, non-empty text and no send in flight;
         * otherwise it shows the login prompt or a toast.
         */
        private OnClickListener reply_click_listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityUtil.checkNetWork(context)) {
                    final int position = (Integer) v.getTag();
                    sendBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ActivityUtil.isLogin(context)) {
                                String content = messageEdt.getText().toString();
                                if (!TextUtils.isEmpty(content)) {
                                    if (isStartThread == false) {
                                        showProgressBar();
                                        // The replied-to author comes from the reply at position.
                                        // The worker stamps these fields onto the returned card so
                                        // the nested row can show "reply to name".
                                        Member replyMember = new Member();
                                        replyMember.setUserName(replySocietyCardList.get(position).getMemberName());
                                        replyMember.setNickName(replySocietyCardList.get(position).getNickName());
                                        replyMember.setMemId(replySocietyCardList.get(position).getMemberId());
                                        SocietyCard societyCard = new SocietyCard();
                                        societyCard
                                                .setPostsClientContent(content);
                                        Thread thread = new Thread(
                                                new addCardDetailReplyreplyThread(
                                                        societyCard, position,replyMember));
                                        thread.start();
                                        isStartThread = true;
                                    }
                                } else {
                                    ToastUtil.showToast(context, "请输入内容", 0);
                                }
                            } else {
                                // The light theme is applied before the dialog fragment is shown,
                                // so the dialog uses it.
                                setTheme(R.style.DefaultLightTheme);
                                SimpleDialogFragment
                                        .createBuilder(
                                                SocietyCardDetailActivity.this,
                                                getSupportFragmentManager())
                                        .setTitle("您还没有登录")
                                        .setMessage("请问您是否登录？")
                                        .setPositiveButtonText("确定")
                                        .setNegativeButtonText("取消")
                                        .setRequestCode(42)
                                        .setTag("custom-tag").show();

                            }
                        }
                    });
                    // The hint names the replied-to author by nickname, falling back to member
                    // name.
                    if (!StringUtil.isNull(replySocietyCardList.get(position).getNickName())) {
                        initPopuWindow(false, replySocietyCardList.get(position).getNickName());
                    } else {
                        initPopuWindow(false, replySocietyCardList.get(position).getMemberName());
                    }
                } else {
                    ToastUtil.showToast(context, "请检查您的网络", 0);
                }
            }
        };

    }

    private Uri str2Uri(String ActivityName, String typaName, String ID) {
        Uri uri = new Uri.Builder().scheme(ActivityName).authority(typaName).path(ID).build();
        return uri;
    }

    /**
     * Adapter for the nested replies under one top-level reply. Each row is a single clickable
     * text: author link, an optional "reply to" target link, then the reply content with faces.
     */
    class ReplyReplyAdapter extends BaseAdapter {

        class ViewHolder {
            private TextView time;
            private ClickableTextView contentTv;
        }

        private int fatherPosition;
        private Context context;
        private LayoutInflater inflater;
        private List<SocietyCard> societyCardList;
        private StringBuffer stringBuffer;
        private Spanned sp;
        private Uri uri;

        public ReplyReplyAdapter(Context context, List<SocietyCard> list, int fatherPosition) {
            this.context = context;
            this.societyCardList = list;
            this.fatherPosition = fatherPosition;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return societyCardList != null ? societyCardList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return societyCardList != null ? societyCardList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.adapter_society_card_detail_reply_reply, null);
            	viewHolder.time = (TextView) convertView.findViewById(R.id.adapter_society_card_detail_reply_reply_time_tv);
            	viewHolder.contentTv = (ClickableTextView) convertView.findViewById(R.id.adapter_society_card_detail_reply_reply_content_tv);
            	viewHolder.contentTv.setMovementMethod(ClickableTextView.LocalLinkMovementMethod.getInstance_2());
            	convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time.setText(societyCardList.get(position).getCardAddtime());
            // Builds HTML: an author link, then, when there is a target, a reply word, the target
            // link (nickname, falling back to member name) and a colon. The authority is ME when
            // the linked member is the logged-in user, otherwise OTHER.
            stringBuffer = new StringBuffer();
            if (societyCardList.get(position).getNickName() != null) {
                if (ActivityUtil.isLogin(context) && societyCardList.get(position).getMemberId().equals(CommonConstant.MEMBER_INFO.getMemId())) {
                    uri = str2Uri("memberActivity", "ME", String.valueOf(societyCardList.get(position).getMemberId()));
                } else {
                    uri = str2Uri("memberActivity", "OTHER", String.valueOf(societyCardList.get(position).getMemberId()));
                }
                stringBuffer.append(str2Html(uri, societyCardList.get(position).getNickName()));
            }
            if (societyCardList.get(position).getReplyNickName() != null) {
                if (ActivityUtil.isLogin(context) && societyCardList.get(position).getFollowOrReplyId().equals(CommonConstant.MEMBER_INFO.getMemId())) {
                    uri = str2Uri("memberActivity", "ME", String.valueOf(societyCardList.get(position).getFollowOrReplyId()));
                } else {
                    uri = str2Uri("memberActivity", "OTHER", String.valueOf(societyCardList.get(position).getFollowOrReplyId()));
                }
                stringBuffer.append("  " + "回复" + "  ");
                if (!StringUtil.isNull(societyCardList.get(position).getReplyNickName())) {
                    stringBuffer.append(str2Html(uri, societyCardList.get(position).getReplyNickName()));
                } else {
                    stringBuffer.append(str2Html(uri, societyCardList.get(position).getReplyMemberName()));
                }
                stringBuffer.append(":" + "  ");
            }
            // Html.fromHtml turns each anchor into a URLSpan. The text is copied and its spans
            // cleared, and each link range gets an mURLSpan plus a blue color span. The ranges are
            // read from sp because style no longer holds the original spans.
            sp = Html.fromHtml(stringBuffer.toString());
            URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(sp);
            style.clearSpans();
            for (URLSpan url : urls) {
                mURLSpan myURLSpan = new mURLSpan(context,url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#3869B3")), sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The link prefix and the raw content are handed over separately, so
            // faceConversionUtil can turn face codes in the content into images.
            viewHolder.contentTv.setClickableString(style,societyCardList.get(position).getPostsClientContent(),faceConversionUtil);
            return convertView;
        }
    }

    /**
     * Link span for member names in nested replies: no underline, and a click opens a profile
     * screen chosen from the URI built by str2Uri.
     */
    private class mURLSpan extends ClickableSpan {
        private String mUrl;
        private Uri uri;
        private Context context;

        mURLSpan(Context context,String url) {
            mUrl = url;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the default underline; the blue ForegroundColorSpan added next to it marks
            // the link instead.
            ds.setUnderlineText(false);
        }

        /**
         * The scheme picks the action: "BusinessActivity" does nothing, and "memberActivity" opens
         * a profile. The ME authority opens the user's own data screen, and any other authority
         * opens the friend screen. The path "/7" loses its slash through substring(1) to give id
         * 7.
         */
        @Override
        public void onClick(View widget) {
            uri = Uri.parse(mUrl);
            if (uri.getScheme().equals("BusinessActivity")) {

            } else if (uri.getScheme().equals("memberActivity")) {
                if (uri.getAuthority().equals("ME")) {
                    ActivityUtil.showMemberDataActivity(context, null, Integer.parseInt(uri
                            .getPath().substring(1)));
                } else {
                    ActivityUtil.showMemberFriendDataActivity(context, Integer.parseInt(uri
                            .getPath().substring(1)), null);
                }
            }

        }
    }

    private StringBuffer str2Html(Uri uri, String name) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<a href=");
        stringBuffer.append(uri.toString());
        stringBuffer.append(" >");
        stringBuffer.append(name);
        stringBuffer.append("</a>");
        return stringBuffer;
    }

    /**
     * Fetches the next reply page off the main thread. The page number advances before the request
     * and is rolled back when the result is null, so the same page is tried again next time. For
     * example, 1 becomes 2, and a failure returns it to 1. onPostExecute runs on the main thread,
     * where the list and adapters are updated.
     */
    private void loadMore() {
        new AsyncTask<Void, Void, List<SocietyCard>>() {
            @Override
            protected List<SocietyCard> doInBackground(Void... params) {
                if (societyCardQueryService == null) {
                    societyCardQueryService = new SocietyCardQueryServiceImpl(context);
                }
                currentPage++;
                pageBean = societyCardQueryService.queryCardDetailReply(grandFatherSd, currentPage);
                return pageBean == null ? null : pageBean.getList();
            }

            @Override
            protected void onPostExecute(List<SocietyCard> result) {
                if (result == null) {
                    currentPage--;
                    mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
                } else {
                    // The new page is appended to the shared list, and both adapters are told to
                    // redraw, so the rows and the nested lists of the last bound row refresh.
                    replySocietyCardList.addAll(result);
                    contentReplyAdapter.notifyDataSetChanged();
                    replyAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete(currentPage, totalPage);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Loads the full card for grandFatherSd with the current member info; the service is created
     * lazily on first use by whichever worker runs first.
     */
    private class queryCardDetailThread implements Runnable {
        @Override
        public void run() {
            if (societyCardQueryService == null) {
                societyCardQueryService = new SocietyCardQueryServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The field is assigned on this worker thread, only on success, and read by the handler
            // on the main thread. A card without a member id counts as "error", and no card at all counts as
            // "time_out".
            SocietyCard cardDetail = societyCardQueryService.queryCardDetail(grandFatherSd, CommonConstant.MEMBER_INFO);
            if (cardDetail != null && cardDetail.getMemberId() != null ) {
                grandFatherSdMain = cardDetail;
                bundle.putString("result", "success");
            } else if (cardDetail != null && cardDetail.getMemberId() == null) {
                bundle.putString("result", "error");
            } else {
                bundle.putString("result", "time_out");
            }
            message.setData(bundle);
            queryCardDetailHandle.sendMessage(message);
        }
    }

    /**
     * Always reloads from page 1. Only a non-empty list counts as success and sets totalPage and
     * the list. A page with a null list is "error", and a null page or an empty list is
     * "time_out", which leaves the placeholder adapter in place.
     */
    private class queryCardDetailReplyThread implements Runnable {
        @Override
        public void run() {
            if (societyCardQueryService == null) {
                societyCardQueryService = new SocietyCardQueryServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            currentPage = 1;
            // 获取帖子信誉的回复
            pageBean = societyCardQueryService.queryCardDetailReply(grandFatherSd, currentPage);
            if (pageBean != null && pageBean.getList() != null && pageBean.getList().size() > 0) {
                totalPage = pageBean.getTotalPage();
                replySocietyCardList = pageBean.getList();
                bundle.putString("result", "success");
            } else if (pageBean != null && pageBean.getList() == null) {
                bundle.putString("result", "error");
            } else {
                bundle.putString("result", "time_out");
            }
            message.setData(bundle);
            queryCardDetailReplyHandle.sendMessage(message);
        }
    }

    /**
     * Sends a top-level reply with the pictures from imageViewContainer, converted to an array.
     * The returned card goes to addCardDetailReplyHandle, and a null return is reported as
     * "error".
     */
    private class addCardDetailReplyThread implements Runnable {
        private SocietyCard replySocietyCard;

        public addCardDetailReplyThread(SocietyCard societyCard) {
            this.replySocietyCard = societyCard;
        }

        @Override
        public void run() {
            if (societyCardAddService == null) {
                societyCardAddService = new SocietyCardAddServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            List<File> files = imageViewContainer.getFiles();
            int length = files.size();
            File[] fileArray = files.toArray(new File[length]);
            SocietyCard societyCardRes = societyCardAddService.addSocietyCardReply(fileArray,
                    grandFatherSd, replySocietyCard);
            if (societyCardRes != null) {
                bundle.putSerializable("societyCard", societyCardRes);
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            addCardDetailReplyHandle.sendMessage(message);
        }
    }

    /**
     * Sends a reply to the reply at nowClickPosition on behalf of replyMember. On success, the
     * target member's id, user name and nickname are copied into the returned card, which
     * ReplyReplyAdapter uses to show the target.
     */
    private class addCardDetailReplyreplyThread implements Runnable {
        private SocietyCard replyreplySocietyCard;
        private int nowClickPosition;
        private Member replyMember;

        public addCardDetailReplyreplyThread(SocietyCard replyreplySocietyCard, int position,Member replyMember) {
            this.replyreplySocietyCard = replyreplySocietyCard;
            this.nowClickPosition = position;
            this.replyMember = replyMember;
        }

        @Override
        public void run() {
            if (societyCardAddService == null) {
                societyCardAddService = new SocietyCardAddServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            SocietyCard sd = societyCardAddService.addSocietyCardReplyToReple(replyMember,grandFatherSd,
                    replySocietyCardList.get(nowClickPosition),
                    replyreplySocietyCard);
            if (sd != null) {
                sd.setFollowOrReplyId(replyMember.getMemId());
                sd.setReplyMemberName(replyMember.getUserName());
                sd.setReplyNickName(replyMember.getNickName());
                bundle.putSerializable("societyCard", sd);
                bundle.putInt("position", nowClickPosition);
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            addCardDetailReplyreplyHandle.sendMessage(message);
        }
    }

    /**
     * 点击空项的OnClickListener 重新加载
     */
    private View.OnClickListener reload_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startThread();
        }
    };
    /**
     * TeadBar LeftBtn监听事件 点击退出当前Activity界面
     */
    private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setListBackValue();
            onBackPressed();
        }
    };
    /**
     * Opens the popup for a top-level reply with picture attachment and rebinds the shared send
     * button to this path. The in-flight guard is checked before the content is read; empty
     * content gives a toast, and a guest gets the login prompt.
     */
    private View.OnClickListener contentReplyBtn_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActivityUtil.checkNetWork(context)) {
                sendBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityUtil.isLogin(context)) {
                            if(isStartThread == false) {
                                String content = messageEdt.getText().toString();
                                if (!StringUtil.isNull(content)) {
                                    showProgressBar();
                                    SocietyCard societyCard = new SocietyCard();
                                    // 获取传进来的文本内容 以及解析的Face图片资源
                                    societyCard.setPostsClientContent(StringUtil.string2Html(context, content));
                                    Thread thread = new Thread(new addCardDetailReplyThread(societyCard));
                                    thread.start();
                                    isStartThread = true;
                                } else {
                                    ToastUtil.showToast(context, "请输入内容", 0);
                                }
                            }
                        } else {
                            setTheme(R.style.DefaultLightTheme);
                            SimpleDialogFragment
                                    .createBuilder(SocietyCardDetailActivity.this,getSupportFragmentManager())
                                    .setTitle("您还没有登录")
                                    .setMessage("请问您是否登录？")
                                    .setPositiveButtonText("确定")
                                    .setNegativeButtonText("取消")
                                    .setRequestCode(42)
                                    .setTag("custom-tag").show();
                        }
                    }
                });
                initPopuWindow(true, "");
            } else {
                ToastUtil.showToast(context, "请检查您的网络", 0);
            }
        }
    };
    /**
     * 点击用户头像或名字跳转
     */
    private View.OnClickListener contentName_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (ActivityUtil.isLogin(context)) {
        		if (grandFatherSdMain.getMemberId().equals(CommonConstant.MEMBER_INFO.getMemId())) {
        			ActivityUtil.showMemberDataActivity(context, null, grandFatherSdMain.getMemberId());
        		} else {
        			ActivityUtil.showMemberFriendDataActivity(context, grandFatherSdMain.getMemberId(),null);
        		}
        	} else {
        		ActivityUtil.showMemberFriendDataActivity(context, grandFatherSdMain.getMemberId(),null);
        	}
        }
    };
    
    
    /**
     * Reads the member id stored as the view's tag by ContentReplyAdapter; a null tag does
     * nothing.
     */
    private View.OnClickListener reply_name_photo_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer id = (Integer) v.getTag();
            if (id != null) {
                if (ActivityUtil.isLogin(context) && id.equals(CommonConstant.MEMBER_INFO.getMemId())) {
                    ActivityUtil.showMemberDataActivity(context, null, id);
                } else {
                    ActivityUtil.showMemberFriendDataActivity(context, id,null);
                }
            }
        }
    };

    /**
     * 点赞
     */
    private View.OnClickListener topArea_click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ActivityUtil.checkNetWork(context)) {
                if (ActivityUtil.isLogin(context)) {
                    Thread thread;
                    switch (v.getId()) {
                        case R.id.adapter_neighbor_exchange_card_zan_num_ll:
                            if (isOperateZan == false) {
                                isOperateZan = true;
                                if (grandFatherSdMain.isAlreadyGood()) {
                                    thread = new Thread(new operateSocietyCardGoodThread("cannel"));
                                    thread.start();
                                } else {
                                    thread = new Thread(new operateSocietyCardGoodThread("add"));
                                    thread.start();
                                }
                            }
                            break;
                    }
                } else {
                    setTheme(R.style.DefaultLightTheme);
                    SimpleDialogFragment
                            .createBuilder(SocietyCardDetailActivity.this, getSupportFragmentManager())
                            .setTitle("您还没有登录").setMessage("请问您是否登录？")
                            .setPositiveButtonText("确定").setNegativeButtonText("取消")
                            .setRequestCode(42).setTag("custom-tag").show();
                }
            } else {
                ToastUtil.showToast(context, "请检查您的网络", 0);
            }
        }
    };

    /**
     * Sends the like or unlike to the add service and posts success or error together with the
     * same type string, so the handler knows which way to change the count.
     */
    private class operateSocietyCardGoodThread implements Runnable {
        String type;
        public operateSocietyCardGoodThread(String type) {
            this.type =type;
        }

        @Override
        public void run() {
            if (societyCardAddService == null) {
                societyCardAddService = new SocietyCardAddServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            boolean flag = false;
            flag = societyCardAddService.operateSocietyCardGood(this.type,grandFatherSd);
            if (flag) {
                bundle.putString("result", "success");
                bundle.putString("type", this.type);
            } else {
                bundle.putString("result", "error");
                bundle.putString("type", this.type);
            }
            message.setData(bundle);
            operateSocietyCardGoodHandle.sendMessage(message);
        }
    }

    /**
     * Request code 42 marks every login prompt on this screen, so each positive button leads to
     * the login screen.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == 42) {
            ActivityUtil.showLoginActivity(context);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * Builds the menu popup on the first click and shows it below the tapped view on every click.
     * The invite and report icons are scaled to two thirds of their size; for example, 60px
     * becomes (int)(60 / 1.5) = 40. The share entry is hidden.
     */
    private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPopupWindow == null) {
                View view = getLayoutInflater().inflate(
                        R.layout.dialog_society_card_detail, null);
                int[] mIcons = { R.drawable.dialog_society_card_detail_invite_bg,
                        R.drawable.dialog_society_card_detail_jubao_bg };

                Drawable[] icon = new Drawable[mIcons.length];
                for (int i = 0; i < mIcons.length; i++) {
                    icon[i] = getResources().getDrawable(mIcons[i]);
                    icon[i].setBounds(0, 0, (int) (icon[i].getIntrinsicWidth() / 1.5),
                            (int) (icon[i].getIntrinsicHeight() / 1.5));
                }
                TextView jubaoTv = (TextView) view.findViewById(R.id.dialog_society_card_detail_jubao_tv);
                TextView inviteTv = (TextView) view.findViewById(R.id.dialog_society_card_detail_invite_tv);
                TextView shareTv = (TextView) view.findViewById(R.id.dialog_society_card_detail_share_tv);
                shareTv.setVisibility(View.GONE);
                inviteTv.setCompoundDrawables(null, icon[0], null, null);
                jubaoTv.setCompoundDrawables(null, icon[1], null, null);
                jubaoTv.setOnClickListener(popupwindow_click_listener);
                inviteTv.setOnClickListener(popupwindow_click_listener);
                mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                // A background drawable is set so touches outside the popup dismiss it.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                mPopupWindow.getContentView().setFocusableInTouchMode(true);
                mPopupWindow.getContentView().setFocusable(true);
                // The popup content takes focus, so it receives the menu key and closes itself
                // instead of passing the key to the activity.
                mPopupWindow.getContentView().setOnKeyListener(
                        new android.view.View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                        mPopupWindow.dismiss();
                                    }
                                    return true;
                                }
                                return false;
                            }
                });
            }
            mPopupWindow.showAsDropDown(v);
        }
    };
    /**
     * Report needs network and opens a checkbox dialog with three reasons. Invite needs login and
     * a card id and opens the invite screen. Both close the menu popup first when it is showing.
     */
    private View.OnClickListener popupwindow_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_society_card_detail_jubao_tv:
                    if (ActivityUtil.checkNetWork(context)) {
                        setTheme(R.style.DefaultLightTheme);
                        CheckBoxDialogFragment.show(SocietyCardDetailActivity.this, "内容举报",
                                new String[] { "涉及政治敏感词汇", "侮辱及辱骂他人", "其他" });
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    } else {
                        ToastUtil.showToast(context, "请检查您的网络", 0);
                    }
                    break;
                case R.id.dialog_society_card_detail_invite_tv:
                    if (ActivityUtil.isLogin(context)) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        if (grandFatherSd.getId() != null) {
                            ActivityUtil.showInviteActivity(context, grandFatherSd.getId());
                        }
                    } else {
                        setTheme(R.style.DefaultLightTheme);
                        SimpleDialogFragment
                                .createBuilder(SocietyCardDetailActivity.this,
                                        getSupportFragmentManager())
                                        .setTitle("您还没有登录")
                                        .setMessage("请问您是否登录？")
                                        .setPositiveButtonText("确定")
                                        .setNegativeButtonText("取消")
                                        .setRequestCode(42).setTag("custom-tag").show();
                    }
                    break;
            }
        }
    };

    /**
     * Joins the keys of all checked entries. With none checked, it returns without change.
     * Otherwise it shows the loading view, and after 1000 ms a Timer task posts a message to a
     * main-thread handler that stops loading and shows the success toast.
     */
    @Override
    public void onListItemCheckSelected(HashMap<String, String> map) {
        String str = "";
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> mapentry = it.next();
            str += mapentry.getKey();
        }
        if (StringUtil.isNull(str)) {
           return ;
        } else {
            loadStateView.startLoad();
            final Timer timer = new Timer();
            // The Timer runs its task on a background thread, so the view work is handed to this
            // Handler, created here on the main thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    loadStateView.stopLoad();
                    ToastUtil.showToast(context, "举报成功", 0);
                    super.handleMessage(msg);
                }
            };
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // 一秒后执行
            timer.schedule(task, 1000);
        }
    }

    /**
     * Starts the camera or the album according to the chosen entry, then passes the save folder
     * and the photo path to the container; theLarge holds the file path just set by
     * getBmpByCamera.
     */
    @Override
    public void onListItemSelected(String value, int number) {
        if ("相机".equals(value)) {
            getBmpByCamera();
        } else if ("相册".equals(value)) {
            getBmpByPhoto();
        }
        // 设置保存的路径和压缩后存储的路径
        imageViewContainer.setSavePath(savePath);
        imageViewContainer.setImagePath(theLarge);
    }
    /**
     * Camera output folder, set in onCreate.
     */
    private String savePath;
    /**
     * Full path of the last camera photo file, set in getBmpByCamera.
     */
    private String theLarge;

    /**
     * Allows at most 8 pictures per reply. It opens the app's album with request code 19, multiple
     * choice and the remaining quota; for example, with 3 already attached it asks for at most 5.
     */
    private ImageViewContainer.AddImageClickListener addImageClickListener = new ImageViewContainer.AddImageClickListener() {

        @Override
        public void onClick() {
            int imageCount = imageViewContainer.getFiles().size();
            final int imageMaxCount = 8;
            if (imageCount < imageMaxCount) {
                Intent intent = new Intent(context, SocietyCustomAlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("call_album_code", 19);
                bundle.putBoolean("multiple_choice", true);
                bundle.putInt("call_image_num", imageMaxCount - imageCount);
                intent.putExtras(bundle);
                startActivityForResult(intent, 19);
                // 设置保存的路径和压缩后存储的路径
                imageViewContainer.setSavePath(savePath);
                imageViewContainer.setImagePath(theLarge);
            } else {
                ToastUtil.showToast(context, "图片个数超过限制了", 0);
            }
        }
    };

    /**
     * 调用手机照相
     */
    private void getBmpByCamera() {
        // Creates the folder only when external storage is mounted. The photo is written to
        // savePath as "thumb_" plus a second-resolution timestamp and ".jpg", its full path is
        // kept in theLarge, and the camera is started with request code 1.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if (StringUtil.isNull(savePath)) {
            ToastUtil.showToast(context, "无法保存照片，请检查SD卡是否挂载", 0);
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileName = "thumb_" + timeStamp + ".jpg";
            Uri uri = Uri.fromFile(new File(savePath, fileName));
            theLarge = savePath + fileName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 调用手机相册
     */
    private void getBmpByPhoto() {
        // Opens a chooser for any openable image with request code 3.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 3);
    }

    /**
     * Hands every result to imageViewContainer on a worker thread. It passes a Handler created
     * here on the main thread; only messages with what 1 and a non-null obj add a picture to the
     * container.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    // 在容器里面添加上一个图片
                    imageViewContainer.insertImageView(msg);
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 设置接口Activity回调后调用
                imageViewContainer.onActivityResult(requestCode, resultCode, data, handler);
            }
        };
        thread.start();
    }

}
