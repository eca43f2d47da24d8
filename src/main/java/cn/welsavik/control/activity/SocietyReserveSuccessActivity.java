/*
 * Confirms a submitted seat reservation by showing the shop, the booking details, and a one-line
 * Chinese summary of the dining time, all built from the intent extras. onCreate runs
 * registerView, initializePage and bindListener in that order. initializePage stores memberInfo
 * and canYinShop in fields, so the look-order listener can later take the order code from
 * memberInfo. memberInfo is positional: index 0 is the party size, 1 the date, 2 the time, 3 the
 * name and 4 the phone. Index 5 is a flag that shows the location row as 大厅, 7 is an optional
 * message, and the second-to-last entry is the order code. On destroy the activity leaves the
 * ExitUtil registry and drops its cached images from memory.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.Calendar;
import java.util.List;

/**
 * 订座提交成功页面
 */
public class SocietyReserveSuccessActivity extends BaseActivity {
    /** 层次**/
    private LinearLayout title_left_ll;

    /** 标题**/
    private TextView title;

    /** 订座时间等组合提示**/
    private TextView dishes_takeaway_single_remind;

    /** 商店名称**/
    private TextView reserve_success_shop_name;

    /** 商店地址**/
    private TextView reserve_success_shop_address;

    /**就餐时间**/
    private TextView reserve_success_add_time;

    /** 就餐人数**/
    private TextView reserve_success_member_num;

    /** 选择位置v**/
    private View reserve_success_select_v;

    /**选择位置**/
    private TextView reserve_success_select_location;

    /** 会员姓名**/
    private TextView reserve_success_member_name;

    /**会员电话**/
    private TextView reserve_success_member_phone;

    /** 留言**/
    private LinearLayout reserve_success_message_info;

    /**留言信息**/
    private TextView reserve_success_message;

    /** 查看订单**/
    private Button reserve_success_look_order;

    /** 订座信息**/
    private String[] memberInfo;

    /** 商店信息**/
    private CanYinShop canYinShop;

    /** 上下文**/
    private Context seat_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reserve_success);
        this.seat_context = this;
        // Balanced by deleteActivity in onDestroy.
        ExitUtil.getInstance().addActivity(this);
        registerView();
        initializePage();
        bindListener();
    }

    /**
     * 绑定控件
     */
    private void registerView(){
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title = (TextView) findViewById(R.id.title_tv);
        dishes_takeaway_single_remind = (TextView) findViewById(R.id.dishes_takeaway_single_remind);
        reserve_success_shop_name = (TextView) findViewById(R.id.reserve_success_shop_name);
        reserve_success_shop_address = (TextView) findViewById(R.id.reserve_success_shop_address);
        reserve_success_add_time = (TextView) findViewById(R.id.reserve_success_add_time);
        reserve_success_member_num = (TextView) findViewById(R.id.reserve_success_member_num);
        // A plain View, toggled together with the location text so both appear or hide as a pair.
        reserve_success_select_v = findViewById(R.id.reserve_success_select_v);
        reserve_success_select_location = (TextView) findViewById(R.id.reserve_success_select_location);
        reserve_success_member_name = (TextView) findViewById(R.id.reserve_success_member_name);
        reserve_success_member_phone = (TextView) findViewById(R.id.reserve_success_member_phone);
        reserve_success_message_info = (LinearLayout) findViewById(R.id.reserve_success_message_info);
        reserve_success_message = (TextView) findViewById(R.id.reserve_success_message);
        reserve_success_look_order = (Button) findViewById(R.id.reserve_success_look_order);
    }

    /**
     * 初始化界面
     */
    private void initializePage(){
        title.setText("订座已提交");
        title_left_ll.setVisibility(View.VISIBLE);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // Either value may be missing; each is checked separately, so a shop with no member
            // array still shows its name and address.
            memberInfo = bundle.getStringArray("memberInfo");
            canYinShop = (CanYinShop) bundle.getSerializable("canYinShop");
            if(canYinShop != null){
                reserve_success_shop_name.setText(canYinShop.getShopName());
                reserve_success_shop_address.setText(canYinShop.getAddress());
            }

            if(memberInfo != null && memberInfo.length > 0){
                // Date and time are shown as stored, joined by one space; the summary line below
                // reformats the same two strings.
                reserve_success_add_time.setText(memberInfo[1] + " " + memberInfo[2]);
                // The party size gets the "位" suffix, so "4" becomes "4位".
                reserve_success_member_num.setText(memberInfo[0]+"位");
                // Only the exact string "true" shows the location row; any other value, including
                // null, hides it and its separator view.
                if("true".equals(memberInfo[5])){
                    reserve_success_select_v.setVisibility(View.VISIBLE);
                    reserve_success_select_location.setVisibility(View.VISIBLE);
                    reserve_success_select_location.setText("大厅");
                }else{
                    reserve_success_select_v.setVisibility(View.GONE);
                    reserve_success_select_location.setVisibility(View.GONE);
                }
                reserve_success_member_name.setText(memberInfo[3]);
                reserve_success_member_phone.setText(memberInfo[4]);
                // The year comes from the device clock at display time, not from the booking,
                // since only month and day are read from memberInfo[1].
                Calendar calendar = Calendar.getInstance();
                StringBuffer buffer = new StringBuffer();
                int year = calendar.get(Calendar.YEAR);
                buffer.append(year + "年");
                // The date is read as a two-digit month at positions 0–1 and a two-digit day at
                // 3–4, and a leading zero is dropped, so "05-12" yields "5月12日".
                if(memberInfo.length >= 2 && memberInfo[1].length() >= 5){
                    buffer.append(memberInfo[1].substring(0, 1).equals("0")?memberInfo[1].substring(1, 2)+"月":memberInfo[1].substring(0, 2)+"月");
                    buffer.append(memberInfo[1].substring(3, 4).equals("0")?memberInfo[1].substring(4, 5)+"日":memberInfo[1].substring(3, 5)+"日");
                }
                // The first two characters of the time must be digits or parseInt throws
                // NumberFormatException; "18:30" gives 18.
                int timeHour = Integer.parseInt(memberInfo[2].substring(0, 2));
                // Hours 0–11 map to 上午, 12–17 to 下午, and 18 or more to 晚上; a negative value
                // appends none of them.
                if(timeHour >= 0 && timeHour < 12){
                    buffer.append("上午");
                }else if(timeHour >= 12 && timeHour < 18){
                    buffer.append("下午");
                }else if(timeHour >= 18){
                    buffer.append("晚上");
                }
                if(memberInfo.length >= 2 && memberInfo[2].length() >= 5){
                    // Minutes come from positions 3–4, so "18:30" adds "18点30分" and the full line
                    // reads like "<year>年5月12日晚上18点30分".
                    buffer.append(memberInfo[2].substring(0, 2)+"点"+memberInfo[2].substring(3, 5)+"分");
                }
                dishes_takeaway_single_remind.setText(buffer.toString());
                // The message at index 7 is optional: an array shorter than eight entries, or a
                // message StringUtil.isNull rejects, hides the whole message block.
                if(memberInfo.length >= 8 && !StringUtil.isNull(memberInfo[7])){
                    reserve_success_message_info.setVisibility(View.VISIBLE);
                    reserve_success_message.setText(memberInfo[7]);
                }else{
                    reserve_success_message_info.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindListener(){
        title_left_ll.setOnClickListener(title_left_ll_listener);
        reserve_success_look_order.setOnClickListener(reserve_success_look_order_listener);
    }

    /**
     * 栏左边按钮点击事件
     */
    private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * 查看订单点击事件
     */
    private View.OnClickListener reserve_success_look_order_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(seat_context, MemberOrderSeatInfoActivity.class);
            Bundle bundle = new Bundle();
            // The order code is the second-to-last entry, so with an eight-entry array it is index
            // 6, just before the message; it is nested in a Bundle under the extra key "bundle".
            bundle.putString("orderCode", memberInfo[memberInfo.length-2]);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            // Finishing drops this screen, so backing out of the detail screen does not return
            // here.
            finish();
        }
    };

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Takes this activity out of the static ehList held by NetCheckeReceiver; a static list
        // would otherwise keep the destroyed instance reachable.
        NetCheckeReceiver.ehList.remove(this);
        ExitUtil.getInstance().deleteActivity(this);
        //删除图片缓冲
        List<String> ofNullityUrlList = CommonConstant.cacheImgUrlList.get(SocietyReserveSuccessActivity.class.getName());
        if(ofNullityUrlList != null && ofNullityUrlList.size() > 0){
            for(int j=0; j<ofNullityUrlList.size(); j++){
                // Memory-cache keys combine class name and URL as "<class name>-<url>", so the
                // same URL cached under another screen is left alone.
                String key = new StringBuilder(SocietyReserveSuccessActivity.class.getName()).append("-").append(ofNullityUrlList.get(j)).toString();
                CommonConstant.downloadImage.deleteImageMemoryCache(key);
            }
        }
        System.gc();
        super.onDestroy();
    }
}
