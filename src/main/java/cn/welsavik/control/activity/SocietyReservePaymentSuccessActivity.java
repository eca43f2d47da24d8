/*
 * Displays a paid seat-reservation order passed in by the previous screen, and offers two ways
 * out: back, or on to the order detail screen. onCreate fixes the order of work. It sets the
 * window feature and layout first, then registerView finds every widget, initializePage fills them
 * from the serialized RoomOrder in the intent extras, and bindListener attaches the click
 * handlers. The roomOrder field set in initializePage is read again later by the order-tracking
 * listener. The activity is registered with the ExitUtil singleton on creation and removed from it
 * in onDestroy.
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

import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 会员中心订座订单支付成功界面
 */
public class SocietyReservePaymentSuccessActivity extends BaseActivity {
    /**订单信息对象**/
    private RoomOrder roomOrder;

    /**层次对象**/
    private LinearLayout title_left_ll;

    /**标题**/
    private TextView title;

    /**订单号**/
    private TextView reserve_payment_success_order_number;

    /**姓名**/
    private TextView reserve_payment_success_name;

    /**电话号码**/
    private TextView reserve_payment_success_phone;

    /**人数**/
    private TextView reserve_payment_success_member_number;

    /**入座时间**/
    private TextView reserve_payment_success_time;

    /**餐厅名称**/
    private TextView reserve_payment_success_shop_name;

    /**餐厅地址**/
    private TextView reserve_payment_success_address;

    /** 总价**/
    private TextView reserve_payment_success_total_price;

    /**给商家留言**/
    private TextView reserve_payment_success_leave_message;

    /** 订单跟踪**/
    private Button reserve_payment_success_order_track;

    /**没有数据返回时加载 **/
    private LoadStateView loadStateView;

    /** 上下文对象**/
    private Context payment_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before content is set, so this call must stay
        // ahead of setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reserve_sent_payment_success);
        // Kept so the anonymous listeners can build an Intent with this activity as the Context.
        this.payment_context = this;
        // Paired with deleteActivity in onDestroy, so the registration lasts exactly as long as
        // this activity instance.
        ExitUtil.getInstance().addActivity(this);
        // Views must be looked up before initializePage or bindListener run, since both
        // dereference these fields.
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
        reserve_payment_success_order_number = (TextView) findViewById(R.id.reserve_payment_success_order_number);
        reserve_payment_success_name = (TextView) findViewById(R.id.reserve_payment_success_name);
        reserve_payment_success_phone = (TextView) findViewById(R.id.reserve_payment_success_phone);
        reserve_payment_success_member_number = (TextView) findViewById(R.id.reserve_payment_success_member_number);
        reserve_payment_success_time = (TextView) findViewById(R.id.reserve_payment_success_time);
        reserve_payment_success_shop_name = (TextView) findViewById(R.id.reserve_payment_success_shop_name);
        reserve_payment_success_address = (TextView) findViewById(R.id.reserve_payment_success_address);
        reserve_payment_success_total_price = (TextView) findViewById(R.id.reserve_payment_success_total_price);
        reserve_payment_success_leave_message = (TextView) findViewById(R.id.reserve_payment_success_leave_message);
        reserve_payment_success_order_track = (Button) findViewById(R.id.reserve_payment_success_order_track);
        // initializePage checks this view for null before use, so the layout may leave it out.
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
    }

    /**
     * 初始化界面
     */
    private void initializePage(){
        title.setText("支付成功");
        title_left_ll.setVisibility(View.VISIBLE);
        // Extras are null when the launching Intent carried none, and that is the only case that
        // takes the no-result branch below.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The order is expected under the key "roomOrder", together with its shop, whose name
            // and address fill two rows below.
            this.roomOrder = (RoomOrder)bundle.getSerializable("roomOrder");
            reserve_payment_success_order_number.setText(roomOrder.getOrderCode());
            reserve_payment_success_name.setText(roomOrder.getCreateUser());
            reserve_payment_success_phone.setText(roomOrder.getTelPhone());
            // Concatenating with "" turns the count into a String; passing a number to setText
            // would select the int overload, which looks up a string resource id.
            reserve_payment_success_member_number.setText(roomOrder.getPartInNum()+"");
            reserve_payment_success_time.setText(roomOrder.getDiningTime());
            reserve_payment_success_shop_name.setText(roomOrder.getShop().getShopName());
            reserve_payment_success_address.setText(roomOrder.getShop().getAddress());
            reserve_payment_success_total_price.setText(roomOrder.getTotal());
            // An order with no message shows the placeholder "无" instead of leaving the row blank.
            if(!StringUtil.isNull(roomOrder.getMessage())){
                reserve_payment_success_leave_message.setText(roomOrder.getMessage());
            }else{
                reserve_payment_success_leave_message.setText("无");
            }
        }else{
            if(loadStateView != null){
                // With no extras nothing is filled in, and the view's no-result state is shown
                // instead.
                loadStateView.showNoResult();
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindListener(){
        title_left_ll.setOnClickListener(title_left_listener);
        reserve_payment_success_order_track.setOnClickListener(order_track_listener);
    }

    /**
     * 栏左边点击事件
     */
    private View.OnClickListener title_left_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Behaves like the system back key, so the previous screen is shown again.
            onBackPressed();
        }
    };

    /**
     * 订单跟踪点击事件
     */
    private View.OnClickListener order_track_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(payment_context, MemberOrderSeatInfoActivity.class);
            Bundle bundle = new Bundle();
            // Reads the roomOrder stored by initializePage, so this button relies on the page
            // having been filled from extras.
            bundle.putString("orderCode", roomOrder.getOrderCode());
            // The order code travels inside a nested Bundle stored under the extra key "bundle",
            // not as a top-level extra, so the receiving screen must unwrap it the same way.
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            // Finishing removes this success screen from the back stack, so going back from the
            // detail screen skips it.
            finish();
        }
    };

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the framework tears the activity down.
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();
        super.onDestroy();
    }
}
