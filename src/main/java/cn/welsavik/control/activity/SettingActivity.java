/*
 * Runs the settings ("更多") screen. Each row opens another screen or starts one of several actions:
 * password change, cache and image-cache clearing, version check, feedback, SMS invite, sharing,
 * QR-code application, a call to customer service, about, and logout. The version check, logout
 * and both cache clears run on new plain threads. Each thread posts a Message to its own Handler
 * field, and that handler dismisses the single shared ProgressDialog and updates the UI. Cache
 * clearing takes two steps: a confirmation dialog tagged with request code 40 or 41, then
 * onPositiveButtonClicked, which starts the matching worker. A successful logout clears the
 * session data held in CommonConstant's static fields, opens the member center and closes this
 * screen.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.ShareInfoView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberUpdateService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.VersionQueryService;
import cn.welsavik.service.impl.MemberUpdateServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.VersionQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.UpdateUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.List;

public class SettingActivity extends BaseActivity implements DialogListener.ISimpleDialogListener {
    
    private int updateStatus =  -1;//更新返回状态
    /**
     * Created lazily by checkVersionHandler on the first check that returns a non-zero result,
     * then reused. onDestroy unbinds it only if it exists.
     */
    private UpdateUtil updateUtil = null;//更新操作
    /**
     * One dialog is shared by the version check, logout and both cache clears. Each starter
     * creates it if it is null, resets its message and shows it. The matching handler dismisses
     * it.
     */
    private ProgressDialog dialog; //进度dialog
    private VersionQueryService queryService;//版本查询服务
    /**
     * Assigned in onCreate and used both as the SMS invite body and as the text handed to
     * ShareUtil.
     */
    private String smsText = null; //短信邀请文本
    /**
     * Replaced with a new instance on every share() call. The share listeners use whichever
     * instance was created last.
     */
    private ShareUtil shareUtil;//分享到微信
    private ShareInfoView shareInfoView; //分享功能view
    
    private Context context;
    // 页面元素
    private Button title_left_btn;//上一页
    private LinearLayout title_left_ll;//返回
    private TextView title_tv;//标题
    private RelativeLayout changePassword;//重置密码
    private RelativeLayout cacheRl;//清空缓存
    private RelativeLayout cacheImgRl;//清空缓存图片
    private RelativeLayout versionRl;//版本更新
    private RelativeLayout feedbackRl;//意见反馈
    private RelativeLayout tellFriendRl;//发送邀请
    private RelativeLayout shareRl;//分享
    private RelativeLayout kfRl;//客服电话
    private RelativeLayout aboutlRl;//关于
    private Button logOutBtn;//注销
    private TextView versionCodeTv; 
    private TextView newVersionTv; 
    private TextView kfTelTv; 
    private RelativeLayout erweima;//申请二维码
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitUtil.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting);
        context = this;
        // Must run first, because bindListener, initTitle and initView dereference the fields it
        // assigns. Calling them earlier throws a NullPointerException.
        registerView();
        bindListener();
        initTitle();
        initView();
        smsText = "我最近在玩[社区部落]，互添好友，邻里交流，参与活动大抽奖，商家回馈大礼包，其乐无穷，心动不如行动，赶快来参与吧~ 下载应用网址：http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society";
        // Logged-out users are not shown the logout button or the change-password row.
        if(!ActivityUtil.isLogin(context)){
            logOutBtn.setVisibility(View.GONE);
            changePassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // updateUtil is non-null only after a version check has returned a non-zero result.
        if(updateUtil != null){
            updateUtil.unbind();
        }
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();
        super.onDestroy();
    }
    
    
    @Override
    public void onBackPressed() {
        // The title back area also calls this method, so both ways of leaving the screen use the
        // fade animation.
        finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }
    
    /**
     * initTitle 初始化title
     */
    private void initTitle(){
        title_left_btn.setBackgroundResource(R.drawable.title_back);
        title_tv.setText("更多");
    }
    
    /**
     * 初始化页面数据
     */
    private void initView(){
        String versionCode = getLocalVersionCode();
        versionCodeTv.setText(versionCode);
    }
    
    /**
     * registerView 绑定View节点
     */
    private void registerView(){
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_left_btn = (Button) findViewById(R.id.title_left);
        title_tv = (TextView)findViewById(R.id.title_tv);
        changePassword = (RelativeLayout)findViewById(R.id.activity_setting_changepassword_rl);
        cacheRl = (RelativeLayout)findViewById(R.id.activity_setting_cache_rl);
        cacheImgRl = (RelativeLayout)findViewById(R.id.activity_setting_cache_img_rl);
        versionRl = (RelativeLayout)findViewById(R.id.activity_setting_version_rl);
        feedbackRl = (RelativeLayout)findViewById(R.id.activity_setting_feedback_rl);
        tellFriendRl = (RelativeLayout)findViewById(R.id.activity_setting_tell_friend_rl);
        shareRl = (RelativeLayout)findViewById(R.id.activity_setting_share_rl);
        kfRl = (RelativeLayout)findViewById(R.id.activity_setting_kf_rl);
        aboutlRl = (RelativeLayout)findViewById(R.id.activity_setting_about_rl);
        logOutBtn = (Button)findViewById(R.id.activity_setting_log_out_btn);
        versionCodeTv = (TextView)findViewById(R.id.activity_setting_version_name_tv);
        newVersionTv = (TextView)findViewById(R.id.activity_setting_version_new_tv);
        kfTelTv = (TextView)findViewById(R.id.activity_setting_kf_num_tv);
        erweima = (RelativeLayout)findViewById(R.id.activity_setting_apply_erweima_rl);
    }
    
    /**
     * bindListener 绑定事件操作
     */
    private void bindListener(){
        title_left_ll.setOnClickListener(title_left_ll_listener);
        changePassword.setOnClickListener(onClickListener);
        cacheRl.setOnClickListener(onClickListener);
        cacheImgRl.setOnClickListener(onClickListener);
        versionRl.setOnClickListener(onClickListener);
        feedbackRl.setOnClickListener(onClickListener);
        tellFriendRl.setOnClickListener(onClickListener);
        shareRl.setOnClickListener(onClickListener);
        kfRl.setOnClickListener(onClickListener);
        aboutlRl.setOnClickListener(onClickListener);
        logOutBtn.setOnClickListener(onClickListener);
        erweima.setOnClickListener(onClickListener);
    }
    
    /**
     * onClickListener 页面点击事件
     *
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Dispatches on view id. Every view bound to onClickListener in bindListener has a
            // case, and unknown ids fall through to default with no effect.
            switch (v.getId()) {
                case R.id.activity_setting_changepassword_rl:
                    //修改密码
                    ActivityUtil.showChangePasswordActivity(context);
                    break;
                case R.id.activity_setting_cache_rl:
                    //清除缓存
                    clearCahe();
                    break;
                case R.id.activity_setting_cache_img_rl:
                    //清除图片缓存
                    cleadChcheImg();
                    break;
                case R.id.activity_setting_version_rl:
                    //版本更新
                    updateVersion();
                    break;
                case R.id.activity_setting_feedback_rl:
                    //意见反馈
                    ActivityUtil.showFeedBackActivity(context);
                    break;
                case R.id.activity_setting_tell_friend_rl:
                    //短信邀请
                    ActivityUtil.showTellFriendActivity(context,smsText);
                    break;
                case R.id.activity_setting_share_rl:
                    //分享
                    share();
                    break;
                case R.id.activity_setting_apply_erweima_rl:
                  //申请二维码
                    Intent intent = new Intent(SettingActivity.this,TwoDimensionDownActivity.class);
                    startActivity(intent);
                    break;
               
                case R.id.activity_setting_kf_rl:
                    //客服
                    ActivityUtil.showCallPhoneActivity(context, "000-00000000");
                    break;
                case R.id.activity_setting_about_rl:
                    //关于我们
                    ActivityUtil.showAboutUsActivity(context);
                    break;
                // logOut only starts the background thread and returns. The chat SDK logout on the
                // next line therefore runs at once on the UI thread, whatever the member logout
                // later reports.
                case R.id.activity_setting_log_out_btn:
                    //注销
                    logOut();
                    EMChatManager.getInstance().logout();
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * title_left_ll_listener 返回上一页点击事件
     *
     */
    private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    
    /**
     * share_info_pengyouquan_btn_listener 分享到朋友圈
     *
     */
    private View.OnClickListener share_info_pengyouquan_btn_listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shareInfoView.dismiss();
            // Only the moments path checks checkVersion before sharing. The friend path calls
            // shareWX(false) with no check.
            if(shareUtil.checkVersion()){
                shareUtil.shareWX(true);
            }else{
                Toast.makeText(context, "您的微信暂不支持分享到微信好友圈功能!", Toast.LENGTH_SHORT).show();
            }
        }
    };
      
    /**
     * share_info_pengyou_btn_listener 分享到朋友
     *
     */
    private View.OnClickListener share_info_pengyou_btn_listener = new View.OnClickListener(){     
        @Override
        public void onClick(View view) {
            shareInfoView.dismiss();
            shareUtil.shareWX(false);
        }
    };
    
    /**
     * share_info_close_btn_listener 取消
     *
     */
    private View.OnClickListener share_info_close_btn_listener = new View.OnClickListener(){     
        @Override
        public void onClick(View view) {
             shareInfoView.dismiss();
        }
    };
    
    /**
     * checkVersionHandler 版本检查结果
     */
    private Handler checkVersionHandler = new Handler() {   
        @Override
        public void handleMessage(Message msg) { 
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Bundle b = msg.getData();
            int result = b.getInt("result");
            // 0 means the installed version is current. Any other value goes to UpdateUtil
            // unchanged, together with the "IndexActivity" string.
            if (result == 0) {
                ToastUtil.showToast(context, "当前版本已是最新版本！", Toast.LENGTH_SHORT);
            } else {
                if(updateUtil == null){
                    updateUtil = new UpdateUtil(SettingActivity.this);
                }
                //提示更新操作
                updateUtil.checkUpdateInfo(result, "IndexActivity");
            }
        } 
    };
    
    /**
     * clearCacheImgHandler 清除缓存图片完成
     */
    private Handler clearCacheImgHandler = new Handler() {   
        @Override
        public void handleMessage(Message msg) { 
            // No null check is needed here. Only the clearCacheImg worker posts to this handler,
            // and onPositiveButtonClicked creates the dialog before starting it. The same holds
            // for clearCacheHandler below.
            dialog.dismiss();
            ToastUtil.showToast(context, "清除图片成功！", Toast.LENGTH_SHORT);
        } 
    };
    
    /**
     * clearCacheHandler 清除缓存完成
     */
    private Handler clearCacheHandler = new Handler() {   
        @Override
        public void handleMessage(Message msg) { 
            dialog.dismiss();
            ToastUtil.showToast(context, "清除缓存成功！", Toast.LENGTH_SHORT);
        } 
    };
    
    /**
     * memberExitHandler 注销用户信息
     */
    private Handler memberExitHandler = new Handler() {   
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Bundle b = msg.getData();
            boolean flag = b.getBoolean("result");
            // On failure the static session fields are left as they were and the screen stays
            // open, showing a toast.
            if(flag){
                NoticeUtil.emptyNotificationMessage(context);
                CommonConstant.bitmap_bg = null;
                CommonConstant.MEMBER_INFO = null;
                // The two QQ fields are cleared together when either one is set.
                if(!StringUtil.isNull(CommonConstant.QQ_OPEN_ID) || !StringUtil.isNull(CommonConstant.QQ_ACCESS_TOKEN)){
                    CommonConstant.QQ_OPEN_ID = null;
                    CommonConstant.QQ_ACCESS_TOKEN = null;
                }
                if(!StringUtil.isNull(CommonConstant.SINA_ACCESSTOKEN)){
                    CommonConstant.SINA_ACCESSTOKEN = null;
                }
                CommonConstant.SHOPCAR_LIST = null;
                CommonConstant.SOCIETY_INFO = null;
                CommonConstant.HOUSING_INFO = null;
                ActivityUtil.showMemberCenterActivity(context);
                finish();
            }else{
                ToastUtil.showToast(context, "注销失败", Toast.LENGTH_SHORT);
            }
        } 
    };
    
    /**
     * clearCahe 清除缓存
     */
    private void clearCahe(){
        // Request code 40 routes the positive click to the full cache clear in
        // onPositiveButtonClicked. The image dialog uses 41, and both dialogs share the same tag.
        setTheme(R.style.DefaultLightTheme);
        SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle("清除缓存")
        .setMessage("您是否清除全部缓存？").setPositiveButtonText("确定").setNegativeButtonText("取消")
        .setRequestCode(40).setTag("custom-tag").show();
    }
    
    /**
     * cleadChcheImg 清除缓存图片
     */
    private void cleadChcheImg(){
        setTheme(R.style.DefaultLightTheme);
        SimpleDialogFragment.createBuilder(context, getSupportFragmentManager()).setTitle("清除缓存图片")
        .setMessage("您是否清除全部缓存图片？").setPositiveButtonText("确定").setNegativeButtonText("取消")
        .setRequestCode(41).setTag("custom-tag").show();
    }
    
    /**
     * updateVersion 版本更新
     */
    private void updateVersion(){
        // With no network, only a toast is shown. No dialog appears and no thread is started.
        boolean network = ActivityUtil.checkNetWork(context);
        if(network){
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(true);
            }
            dialog.setMessage("正在请求数据！");
            dialog.show();
            // Every tap starts a new thread. The thread reports back only through
            // checkVersionHandler.
            Thread thread = new Thread(new CheckVersionRunnable());
            thread.start();
        }else{
            ToastUtil.showToast(context, "网络连接错误,请稍后再试。", Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * share 分享
     */
    private void share(){
        // registWX is called before the share view is shown. The three button listeners are
        // attached after show() and are used only on a later click.
        shareUtil = new ShareUtil(context,smsText); 
        shareUtil.registWX();
        shareInfoView = new ShareInfoView(context, R.style.dialog);
        shareInfoView.show();
        shareInfoView.setShare_info_pengyouquan_btn_listener(share_info_pengyouquan_btn_listener);
        shareInfoView.setShare_info_pengyou_btn_listener(share_info_pengyou_btn_listener);
        shareInfoView.setShare_info_close_btn_listener(share_info_close_btn_listener);
    }
    
    /**
     * logOut 注销
     */
    private void logOut(){
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
        }
        dialog.setMessage("正在注销登录...");
        dialog.show();
        Thread thread = new Thread(new MemberExit());
        thread.start();
    }
    
    /**
     * 检查版本更新
     *
     */
    private class CheckVersionRunnable implements Runnable {
        @Override
        public void run() {
            String url = FileUtil.getConfigProperty(SettingActivity.this, "forApkVersion");
            // The config URL is stored in the static CommonConstant.UPDATE_URL before the query,
            // so other code can read the same address.
            CommonConstant.UPDATE_URL = url;
            // Created on the first check and kept for later checks on this activity.
            if(queryService == null){
                queryService = new VersionQueryServiceImpl();
            }
            int result =  queryService.checkVersion(SettingActivity.this, url);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            message.setData(bundle);
            checkVersionHandler.sendMessage(message);
        }
    }
    
    /**
     * 注销会员信息
     *
     */
    private class MemberExit implements Runnable {
        @Override
        public void run() {
            MemberUpdateService service =  new MemberUpdateServiceImpl();
            MemberXmlUpdateService memberXmlUpdateService = new MemberXmlUpdateServiceImpl(context);
            // Without the member in memory (a restarted process), the stored one that is logged
            // in, the last entry as at app start, is logged out.
            Member member = CommonConstant.MEMBER_INFO;
            List<Member> stored = member == null ? memberXmlUpdateService.queryMemberInfoXml() : null;
            if(stored != null && stored.size() > 0){
                member = stored.get(stored.size() - 1);
            }
            // With no member, logout counts as a success and no server call is made. Otherwise the
            // flag is whatever loginOut returns. For example, a server failure gives false, and
            // the handler then only shows "注销失败".
            boolean flag = member == null || service.loginOut(context, member.getMemId());
            // The local XML record is marked "logout" even when the server call failed. The stored
            // state can therefore change while the in-memory session stays.
            if(member != null){
                member.setLogState("logout");
                memberXmlUpdateService.updateMemberXml(member);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("result", flag);
            message.setData(bundle);
            memberExitHandler.sendMessage(message);
        }
    }
    
    /**
     * 清除缓存
     *
     */
    private class clearCache implements Runnable {
        @Override
        public void run() {
            // Besides deleting files, this logs the member out on the server when a positive memId
            // is in memory. MEMBER_INFO itself is not cleared here.
            FileUtil.deleteFile(SettingActivity.this);
            if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null && CommonConstant.MEMBER_INFO.getMemId() > 0){
                MemberUpdateService service =  new MemberUpdateServiceImpl();
                service.loginOut(context, CommonConstant.MEMBER_INFO.getMemId());
            }
            Message message = new Message();
            // The message is empty because the handler only needs the signal that the work is
            // done.
            clearCacheHandler.sendMessage(message);
        }
    }
    
    /**
     * 清除缓存图片
     *
     */
    private class clearCacheImg implements Runnable {
        @Override
        public void run() {
            String CACHDIR = "zan_society/imagecache";
            File sdcardDir = Environment.getExternalStorageDirectory();
            // The external storage path is rebuilt from its parent and name. For
            // /storage/emulated/0 that gives parent "/storage/emulated" plus "/" plus "0", so the
            // cache directory becomes /storage/emulated/0/zan_society/imagecache.
            String path = sdcardDir.getParent() + "/" + sdcardDir.getName();
            String fileDirectory = path  + "/" + CACHDIR;
            File cacheFile = new File(fileDirectory);
            FileUtil.deleteCacheImage(cacheFile);
            Message message = new Message();
            clearCacheImgHandler.sendMessage(message);
        }
    }
    
    /**
     * getLocalVersionCode 获取本地版本名称
     */
    private String getLocalVersionCode() {
        PackageManager pm = getPackageManager();
        // If the package lookup throws NameNotFoundException, the default PackageInfo stays in
        // place and its versionName, null, is returned.
        PackageInfo packInfo = new PackageInfo();
        try {
            packInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Callback triggered when the right positive button of Dialog is getClicked.
     *
     * @param requestCode The request code originally supplied to setRequestCode(int), allowing you to identify who this result came from.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // 40 and 41 match the request codes set in clearCahe and cleadChcheImg. Any other code is
        // ignored, so no dialog or thread is started for it.
        if(requestCode == 40){
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(true);
            }
            dialog.setMessage("正在清除缓存！");
            dialog.show();
            Thread thread = new Thread(new clearCache());
            thread.start();
        }else if(requestCode == 41){
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(true);
            }
            dialog.setMessage("正在清除图片缓存！");
            dialog.show();
            Thread thread = new Thread(new clearCacheImg());
            thread.start();
        }
        
    }

    /**
     * Callback triggered when the right negative button of Dialog is getClicked.
     *
     * @param requestCode The request code originally supplied to setRequestCode(int), allowing you to identify who this result came from.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        
    }
    
}
