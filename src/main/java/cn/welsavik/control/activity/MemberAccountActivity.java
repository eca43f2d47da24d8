/*
 * Shows the member's points account screen: total balance, whether the member has checked in
 * today, whether their profile is complete, and links to score records, the points lottery, prize
 * records and the score rules. onCreate looks up the views, attaches click listeners and calls
 * initPage, and onRestart calls initPage again so the labels are re-read from the shared
 * CommonConstant.MEMBER_INFO object. Check-in status comes from MEMBER_INFO when its cached time
 * is today; otherwise queryIsCheckThread asks the service on a worker thread and posts to
 * queryIsCheckHandle. Tapping the check-in row runs GetRegistrationRunnable, whose response is
 * handled by sendRegistrationHandler, which updates isSignMap and MEMBER_INFO, saves MEMBER_INFO
 * to XML and opens MemberCheckInActivity with a result code.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.memberCenter.MemberCheckInActivity;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 我的积分
 */
public class MemberAccountActivity extends BaseActivity {
    /**
     * The activity itself, kept so the listeners, worker runnables and handlers can start
     * activities and pass a Context to the services.
     */
    private Context context;
    /**
     * 标题左侧按钮
     */
    private LinearLayout left_ll;
    /**
     * 标题
     */
    private TextView title_tv;
    /**
     * Row that opens the score record list; the rows below each open one feature screen or run the
     * check-in flow.
     */
    private LinearLayout scoreRecord;
    private LinearLayout sign;
    private LinearLayout perfectInfo;
    private LinearLayout scoreLottery;
    private LinearLayout lotteryRecord;
    private LinearLayout scoreExplain;
    /**
     * Check-in label; initPage and both handlers write its text and colour.
     */
    private TextView signState;
    private TextView perfectInfoState;
    private TextView totalScore;
    /**
     * Hint shown only while the profile is incomplete; see setPerfectInfoTextAndColor.
     */
    private TextView addFive;
    /**
     * Created lazily by queryIsCheckThread on its worker thread; GetRegistrationRunnable keeps its
     * own instance in memberIntegrationQueryService.
     */
    private MemberIntegrationQueryService integrationQueryService;
    /**
     * 用户是否已经签到
     */
    private Map<String, String> isSignMap;
    /**
     * Response of addSign; sendRegistrationHandler reads its "result", "balancesNum" and "signNum"
     * keys.
     */
    private Map<String, String> signMap;
    /**
     * 会员信息是否完整
     */
    private boolean isMemberDataComplete = false;
    /**
     * 获取用户当前坐标
     */
    private SharedPreferences preferences;
    private MemberIntegrationQueryService memberIntegrationQueryService;
    /**
     * Holds "lat", "lng" and "city" from the location preferences, rebuilt on every initPage; a
     * missing key is stored as an empty string, which blocks check-in.
     */
    private Map<String, String> locationInfoMap;

    /**
     * Call order matters: registerView must fill the view fields before bindListener and initPage
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with ExitUtil; onDestroy removes it with deleteActivity.
        ExitUtil.getInstance().addActivity(this);
        setContentView(R.layout.activity_member_account);
        context = this;
        registerView();
        bindListener();
        initPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads MEMBER_INFO and the stored location, so a change made while this screen was
        // stopped shows up when it comes back.
        initPage();
    }

    private void registerView() {
        left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("我的账户");
        scoreRecord = (LinearLayout) findViewById(R.id.member_accont_sore_record);
        sign = (LinearLayout) findViewById(R.id.member_accout_sign_ll);
        perfectInfo = (LinearLayout) findViewById(R.id.member_account_perfect_info_ll);
        scoreLottery = (LinearLayout) findViewById(R.id.member_accout_lottery_ll);
        lotteryRecord = (LinearLayout) findViewById(R.id.member_prize_record_ll);
        scoreExplain = (LinearLayout) findViewById(R.id.member_score_explain_ll);
        signState = (TextView) findViewById(R.id.member_accout_sign_state);
        perfectInfoState = (TextView) findViewById(R.id.member_account_perfect_info_state);
        totalScore = (TextView) findViewById(R.id.member_account_total_score);
        addFive = (TextView) findViewById(R.id.member_account_add_five);
    }

    private void bindListener() {
        left_ll.setOnClickListener(backOnClickListener);
        sign.setOnClickListener(signOnClickListener);
        perfectInfo.setOnClickListener(perfectOnClickListener);
        scoreLottery.setOnClickListener(scoreLotteryOnClickListener);
        lotteryRecord.setOnClickListener(lotteryRecordOnClickListener);
        scoreExplain.setOnClickListener(scoreExplainOnClickListener);
        scoreRecord.setOnClickListener(scoreRecordOnClickListener);
    }

    /**
     * Fills the profile, balance and check-in labels from MEMBER_INFO, then reloads the location
     * map that the check-in listener reads.
     */
    private void initPage() {
        //将用户完善信息栏设置是否完整
        setPerfectInfoTextAndColor();
        //将总积分栏设置积分
        Integer score = CommonConstant.MEMBER_INFO.getBalance();
        // The balance is turned into text before the check; a balance of 120 shows "120".
        if (!StringUtil.isNull("" + score)) {
            totalScore.setText("" + score);
        } else {
            totalScore.setText("0");
        }
        //判断用户是否签到并设置界面
        if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getIsSign())) {
            if (isSignMap == null) {
                // Created only on this cached path; queryIsCheckThread replaces the field with the
                // service's own map.
                isSignMap = new HashMap<String, String>();
            }
            if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())) {
                // signAddTime is the value the handlers store with DateUtil.ToStringTime(1, new
                // Date()), so a query made earlier today avoids another server call.
                if (DateUtil.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())) {
                    if ("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())) {
                        signState.setText("已签到");
                        signState.setTextColor(getResources().getColor(R.color.member_account_text_complete));
                        isSignMap.put("isSign", "true");
                    } else if ("no".equals(CommonConstant.MEMBER_INFO.getIsSign())) {
                        signState.setText("未签到");
                        signState.setTextColor(getResources().getColor(R.color.member_account_text_blue));
                        isSignMap.put("isSign", "false");
                    } else {
                        // Any cached value other than "yes" or "no" is shown as not checked in.
                        signState.setText("未签到");
                        signState.setTextColor(getResources().getColor(R.color.member_account_text_blue));
                        isSignMap.put("isSign", "false");
                    }
                } else {
                    //如果不是今日就去服务器判断是否签到
                    //若服务器报错再将其设为未签到
                    Thread thread = new Thread(new queryIsCheckThread());
                    // The label keeps its current text until queryIsCheckHandle gets the result.
                    thread.start();
                }
            } else {
                //签到时间为空，需要调用服务器验证是否签到
                Thread thread = new Thread(new queryIsCheckThread());
                thread.start();
            }
        } else {
            //签到状态为空，需要调用服务器验证是否签到
            Thread thread = new Thread(new queryIsCheckThread());
            thread.start();
        }
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("location_title", 0);
        if (preferences != null) {
            locationInfoMap = new HashMap<String, String>();
            locationInfoMap.put("lat", preferences.getString("location_lat", ""));
            locationInfoMap.put("lng", preferences.getString("location_lng", ""));
            locationInfoMap.put("city", preferences.getString("location_city", ""));
        }
    }

    /**
     * 将用户完善信息栏设置是否完整
     */
    private void setPerfectInfoTextAndColor() {
        String perfectInfoString = CommonConstant.MEMBER_INFO.getUpdateInfoState();
        // Only the exact string "yes" counts as complete; null or any other value shows the row as
        // incomplete.
        if ("yes".equals(perfectInfoString)) {
            isMemberDataComplete = true;
        } else {
            isMemberDataComplete = false;
        }

        if (isMemberDataComplete) {
            // INVISIBLE hides the hint but keeps its layout space, so the row does not shift.
            addFive.setVisibility(View.INVISIBLE);
            perfectInfoState.setText("已完善");
            perfectInfoState.setTextColor(getResources().getColor(R.color.member_account_text_complete));
        } else {
            addFive.setVisibility(View.VISIBLE);
            perfectInfoState.setText("未完善");
            perfectInfoState.setTextColor(getResources().getColor(R.color.member_account_text_blue));
        }
    }

    @Override
    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * 标题左侧返回按钮
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title's left button acts like the system back key.
            onBackPressed();
        }
    };

    private View.OnClickListener scoreRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MemberScoreRecordListActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 签到
     */
    private View.OnClickListener signOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //如果判断已经签到，那么弹出 提示框，让用户知道自己签了
            if (isSignMap != null && isSignMap.containsKey("isSign")
                    && "true".equals(isSignMap.get("isSign"))) {
                Intent intent = new Intent(context, MemberCheckInActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("result", "signNo");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                //判断该用户是否有入住小区
                if (CommonConstant.HOUSING_INFO != null && !StringUtil.isNull(CommonConstant.MEMBER_INFO.getHoursing()) && CommonConstant.MEMBER_INFO.getHoursingId() != null) {
                    //判断是否获取到位置信息
                    if (locationInfoMap != null && locationInfoMap.containsKey("lat") && !StringUtil.isNull(locationInfoMap.get("lat")) && !StringUtil.isNull(locationInfoMap.get("lng"))) {
                        //判断所在城市和入住的城市是否一致
                        if (CommonConstant.HOUSING_INFO.getCityName() != null && CommonConstant.HOUSING_INFO.getCityName().equals(locationInfoMap.get("city"))) {
                            //进行后台签到调用操作，并设置签到状态
                            Thread thread = new Thread(new GetRegistrationRunnable());
                            // Reached only when housing info exists, the member has a non-empty
                            // housing and a housing id, lat and lng are non-empty, and the housing
                            // city equals the stored city exactly; for example, housing city "A"
                            // with stored city "A" checks in, while stored city "B" takes the else
                            // branch.
                            thread.start();
                        } else {
                            //所在城市与入住城市不一致
                            Intent intent = new Intent(context, MemberCheckInActivity.class);
                            // "otherNo" tells the check-in screen that the current city differs
                            // from the housing city.
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "otherNo");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Empty lat or lng, usually because no location has been saved yet, stops
                        // check-in here.
                        ToastUtil.showToast(context, "还没有确定您的位置哦！", Toast.LENGTH_SHORT);
                    }
                } else {
                    // No housing record, so check-in is refused before location is checked.
                    ToastUtil.showToast(context, "您还没有入住小区，不能签到！", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * 完善信息
     */
    private View.OnClickListener perfectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //判断是否完善信息,若已完善就提示信息，否则跳转编辑界面
            if (isMemberDataComplete) {
                ToastUtil.showToast(context, "信息已经完善", Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("memberId", CommonConstant.MEMBER_INFO.getMemId());
                intent.setClass(context, MemberDataActivity.class);
                intent.putExtras(bundle);
                // Opens the member data editor for this member id; the label is refreshed by
                // onRestart when this screen returns.
                startActivityForResult(intent, 2);
            }
        }
    };

    /**
     * 积分抽奖
     */
    private View.OnClickListener scoreLotteryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Navigation is delegated to ActivityUtil.
            ActivityUtil.showSocietyLotteryListActivity(context);
        }
    };

    /**
     * 中奖记录
     */
    private View.OnClickListener lotteryRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityUtil.showMemberPriseActivity(context);
        }
    };

    /**
     * 积分说明
     */
    private View.OnClickListener scoreExplainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MemberScoreRuleActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 判断是否签到的线程方法
     */
    private class queryIsCheckThread implements Runnable {

        @Override
        public void run() {
            // Service is created on first use and reused by later queries.
            if (integrationQueryService == null) {
                integrationQueryService = new MemberIntegrationQueryServiceImpl();
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            //验证用户是否已经签到
            isSignMap = integrationQueryService.queryIsSign(context);
            if (isSignMap != null && isSignMap.size() > 0) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            // The result goes through the handler so the views are updated on the main thread, not
            // this worker.
            queryIsCheckHandle.sendMessage(message);
        }
    }

    /**
     * 判断用户是否签到的handler
     */
    private final Handler queryIsCheckHandle = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so handleMessage may touch views.
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            // On error the label shows not checked in, but MEMBER_INFO is neither changed nor
            // saved, so the next initPage queries the server again.
            if (StringUtil.isNull(result) || !result.equals("success")) {
                signState.setText("未签到");
                signState.setTextColor(getResources().getColor(R.color.member_account_text_blue));
            } else {
                // Only the value "true" counts as checked in; any other value or a missing key is
                // saved as "no".
                if ("true".equals(isSignMap.get("isSign"))) {
                    signState.setText("已签到");
                    signState.setTextColor(getResources().getColor(R.color.member_account_text_complete));
                    CommonConstant.MEMBER_INFO.setIsSign("yes");
                } else {
                    signState.setText("未签到");
                    signState.setTextColor(getResources().getColor(R.color.member_account_text_blue));
                    CommonConstant.MEMBER_INFO.setIsSign("no");
                }
                //调用成功后要把当前调用的数据保存到本地
                //设置最近一次签到查询时间
                CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
                //再将用户信息写入xml
                MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(context);
                // The query time was just set to now, so further initPage calls today use the
                // cached status; the whole member object is then written to XML.
                memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
            }
        }
    };

    /**
     * 用于与服务器的交互，获取返回值更新界面
     */
    private class GetRegistrationRunnable implements Runnable {
        @Override
        public void run() {
            if (memberIntegrationQueryService == null) {
                memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
            }
            //调用签到接口
            signMap = memberIntegrationQueryService.addSign(context);
            Bundle bundle = new Bundle();
            Message message = new Message();
            // Only the presence of a non-empty map is checked here; its "result" value is checked
            // in sendRegistrationHandler.
            if (signMap != null && signMap.size() > 0) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            sendRegistrationHandler.sendMessage(message);
        }
    }

    /**
     * 用于与服务器的交互之后，操作界面的操作
     */
    private Handler sendRegistrationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            // Built before any branch and started at the end, so the check-in screen opens for
            // every outcome, including errors.
            Intent intent = new Intent(context, MemberCheckInActivity.class);
            Bundle bundle = new Bundle();
            if (StringUtil.isNull(result) || !result.equals("success")) {
                //失败
                if (isSignMap != null) {
                    isSignMap.put("isSign", "false");
                }
                bundle.putString("result", "no");
                intent.putExtras(bundle);
            } else {
                // Three results are handled: "success", "signBefore" and "error"; any other value
                // adds no extras and leaves isSign unchanged, but the time is still saved and the
                // screen still opens.
                if ("success".equals(signMap.get("result"))) {
                    //成功
                    if (isSignMap != null) {
                        isSignMap.put("isSign", "true");
                    }
                    signState.setText("已签到");
                    signState.setTextColor(getResources().getColor(R.color.member_account_text_complete));
                    bundle.putString("result", "yes");
                    intent.putExtras(bundle);
                    CommonConstant.MEMBER_INFO.setIsSign("yes");
                    //需要把余额和签到次数设置进去
                    CommonConstant.MEMBER_INFO.setBalance(Integer.valueOf(signMap.get("balancesNum")));
                    CommonConstant.MEMBER_INFO.setSignNum(signMap.get("signNum"));
                } else if ("signBefore".equals(signMap.get("result"))) {
                    if (isSignMap != null) {
                        isSignMap.put("isSign", "true");
                    }
                    // A server reply that the member already checked in uses the same "signNo"
                    // code as the local already-checked-in case in signOnClickListener.
                    bundle.putString("result", "signNo");
                    intent.putExtras(bundle);
                    CommonConstant.MEMBER_INFO.setIsSign("yes");
                } else if ("error".equals(signMap.get("result"))) {
                    if (isSignMap != null) {
                        isSignMap.put("isSign", "false");
                    }
                    bundle.putString("result", "no");
                    intent.putExtras(bundle);
                    CommonConstant.MEMBER_INFO.setIsSign("no");
                }
                //调用成功后要把当前调用的数据保存到本地
                //设置最近一次签到时间
                CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
                //再将用户信息写入xml
                MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(context);
                // Saves the updated member, including the new time, to XML; this runs for any
                // non-empty response, whatever its result value.
                memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
            }
            // Started on the main thread after the shared state is updated, so that state is
            // current before this screen stops.
            startActivity(intent);
        }
    };
}
