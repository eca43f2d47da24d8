/*
 * Order confirmation screen for buying one voucher item. onCreate reads the VoucherItem and the
 * gift HandselVoucher list from the launching Intent, fills the views, and picks a free or paid
 * layout by whether the price string equals "0.00". The plus and minus buttons rewrite the count
 * text, and a TextWatcher on that text recomputes the total and copies the count into every gift
 * entry that the inner adapter shows. Submitting runs placeVoucherOrder on a worker thread, which
 * posts a Bundle result to a main-thread Handler that opens the success or payment screen or
 * reports low stock. The phone row switches between masked text and an edit box by its link label,
 * and that label also gates submission.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.util.dialog.SimpleDialogFragment.SimpleDialogBuilder;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 确定订单
 */
public class SocietyVoucherMakeSureOrderActivity extends BaseActivity implements DialogListener.ISimpleDialogListener {

    // UI控件
    private LinearLayout left_ll;
    private TextView title_tv;
    private TextView voucherValue; // 优惠劵面值
    private TextView voucherName; // 优惠劵名字
    private TextView voucherPrice; // 优惠劵单价
    private TextView deleteVoucherNum; // 减操作按钮
    private TextView voucherNum; // 优惠劵数量
    private TextView addVoucherNum; // 加操作按钮
    private TextView voucherTotalPrice; // 优惠劵总价
    private LinearLayout giveVoucherListLl; // 赠送优惠劵ll
    private ListView giveVoucherListView; // 赠送优惠劵
    private LinearLayout alipayPayLl;
    private EditText phoneNumberEdit; // 电话号码编辑框
    private TextView phoneNumberText; // 手机号码
    private RelativeLayout phoneNumberBelowLineRl; // 手机号码下面的分割线
    private LinearLayout modifyPhoneNuberLl; // 修改手机号码
    private TextView modifyPhoneNumber; // 修改电话号码
    private Button submitOrder; // 提交订单
    // 其他变量
    private Context context;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live screen or null when none is
     * open.
     */
    public static Activity instance;
    /**
     * Request code passed to the back-confirm dialog; onPositiveButtonClicked compares against it
     * so that only this dialog finishes the screen.
     */
    private static final int EXIT_DILOG = 1; // 提示对话框
    private ProgressDialog progressDialog; //等待Progress
    private GiveVoucherAdapter giveAdapter;

    /**
     * Available stock copied from the voucher item in initPage; the plus button will not raise the
     * count above it.
     */
    private int voucherStocNum;
    // 相关传过来的变量
    private VoucherItem voucherItem; // 优惠劵对象
    private List<HandselVoucher> giveList; // 赠送优惠劵分类 对象集合

    // 返回的
    private VoucherOrder voucherOrder;

    // 服务变量
    private SocietyVoucherService service;


    /**
     * registerView must run before bindListener and initPage, because both use the view fields it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_shop_car);
        ExitUtil.getInstance().addActivity(this);
        instance = this;
        this.context = this;
        this.registerView();
        this.bindListener();
        this.initPage();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference here keeps it from pointing at a destroyed screen.
        instance = null;
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();
        super.onDestroy();
    }

    private void registerView(){
        left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        voucherValue = (TextView) this.findViewById(R.id.voucher_shop_car_voucher_value);
        voucherName = (TextView) this.findViewById(R.id.voucher_shop_car_shop_name);
        voucherPrice = (TextView) this.findViewById(R.id.voucher_shop_car_price);
        addVoucherNum = (TextView) this.findViewById(R.id.voucher_shop_car_add);
        deleteVoucherNum = (TextView) this.findViewById(R.id.voucher_shop_car_subtract);
        voucherNum = (TextView) this.findViewById(R.id.voucher_shop_car_num);
        voucherTotalPrice = (TextView) this.findViewById(R.id.voucher_shop_car_voucher_price);
        giveVoucherListLl = (LinearLayout) this.findViewById(R.id.voucher_shop_car_give_voucher_ll);
        giveVoucherListView = (ListView) this.findViewById(R.id.voucher_shop_car_give_voucher_list);
        submitOrder = (Button) this.findViewById(R.id.voucher_shop_car_submit);
        phoneNumberEdit = (EditText) this.findViewById(R.id.voucher_shop_car_phone_number_edit);
        phoneNumberText = (TextView) this.findViewById(R.id.voucher_shop_car_phone_number_textview);
        phoneNumberBelowLineRl = (RelativeLayout) this.findViewById(R.id.voucher_shop_car_phone_number_below_line_rl);
        modifyPhoneNuberLl = (LinearLayout) this.findViewById(R.id.voucher_shop_car_modiry_phone_number_ll);
        alipayPayLl = (LinearLayout) this.findViewById(R.id.voucher_shop_car_pay_ll);
        modifyPhoneNumber = (TextView) this.findViewById(R.id.voucher_shop_car_modiry_phone_number);
    }
    private void bindListener(){
        left_ll.setOnClickListener(backOnClickListener);
        voucherNum.addTextChangedListener(voucherNumTextWatcher);
        submitOrder.setOnClickListener(submitOrderOnClickListener);
        modifyPhoneNuberLl.setOnClickListener(modifyPhoneNumberOnClickListener);
    }
    /**
     * Reads the Intent extras, fills the voucher, gift and phone sections, and binds the plus and
     * minus listeners only for a paid voucher.
     */
    private void initPage(){
        title_tv.setText("确定订单");
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在提交订单请稍后");
        progressDialog.setCancelable(false);

        voucherItem = (VoucherItem) getIntent().getSerializableExtra("voucherItem");
        // The gift list comes back as a serialized List and is cast without a check; it may be
        // null when the caller sent none.
        giveList = (List<HandselVoucher>) getIntent().getSerializableExtra("giveList");

        // Stock is read from the item before the null check below, so the item must be present in
        // the Intent.
        voucherStocNum = voucherItem.getVsVoucherAvailableStoc();
        if(voucherItem != null){
            // Splits the denomination on a literal dot: "50" gives one part and shows ￥50.00,
            // while "50.5" gives two parts and shows ￥50.5.
            String denominationArr[] = voucherItem.getVsVoucherDenomination().split("\\.");
            String text[] = new String[3];
            if (denominationArr.length == 1) {
                text[0] = "￥";
                text[1] = denominationArr[0];
                text[2] = ".00";
            } else {
                text[0] = "￥";
                text[1] = denominationArr[0];
                text[2] = "." + denominationArr[1];
            }
            // 设置数值文本内容
            SpannableString ss = new SpannableString(text[0] + text[1] + text[2]);
            // 设置货币符号
            ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 10)), 0, text[0]
                    .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置主面值字体大小
            ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 16)), text[0]
                    .length(), (text[0].length() + text[1].length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置小数点及子面值字体大小
            ss.setSpan(new AbsoluteSizeSpan(ActivityUtil.dip2px(context, 10)), (text[0]
                            .length() + text[1].length()),
                    (text[0].length() + text[1].length() + text[2].length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            voucherValue.setText(ss);
            voucherName.setText(voucherItem.getVsVoucherName());
            voucherPrice.setText(voucherItem.getVsVoucherPrice());
            // The total starts at the unit price and is later rewritten by voucherNumTextWatcher
            // whenever the count text changes.
            voucherTotalPrice.setText(voucherItem.getVsVoucherPrice());
            // 如果是赠送优惠劵
            if("0.00".equals(voucherItem.getVsVoucherPrice())){
                addVoucherNum.setBackgroundColor(Color.parseColor("#cccccc"));
                deleteVoucherNum.setBackgroundColor(Color.parseColor("#cccccc"));
                voucherNum.setTextColor(Color.parseColor("#999999"));
                alipayPayLl.setVisibility(View.GONE);
            }else{
                //  添加 加号 减号 功能
                addVoucherNum.setOnClickListener(addVoucherNumOnClickListener);
                deleteVoucherNum.setOnClickListener(deleteVoucherNumOnClickListener);
                alipayPayLl.setVisibility(View.VISIBLE);
            }
        }
        //  初始化赠送优惠劵listview数据
        if(giveList != null && giveList.size() > 0){
            giveVoucherListLl.setVisibility(View.VISIBLE);
            this.initGiveListView();
        }else{
            giveVoucherListLl.setVisibility(View.GONE);
            // With no gifts the list adapter is cleared so nothing stale is displayed.
            giveVoucherListView.setAdapter(null);
        }
        // 初始化 电话号码 编辑框
        phoneNumberBelowLineRl.setVisibility(View.INVISIBLE);
        String phoneNumberStr = CommonConstant.MEMBER_INFO.getPhone();
        // A stored number that passes the mobile check is shown masked: the first three digits,
        // four stars, then the last four digits.
        if(!StringUtil.isNull(phoneNumberStr) && StringUtil.isMobileNum(phoneNumberStr)){
            // The edit box is still filled even though it is hidden, because the submit thread
            // reads the number from the edit box, not from the masked text.
            phoneNumberEdit.setText(phoneNumberStr);
            phoneNumberText.setText(phoneNumberStr.substring(0, 3) + "****" + phoneNumberStr.substring(phoneNumberStr.length() - 4, phoneNumberStr.length()));
            phoneNumberEdit.setVisibility(View.GONE);
            phoneNumberText.setVisibility(View.VISIBLE);
            phoneNumberBelowLineRl.setVisibility(View.GONE);
        }else{
            phoneNumberEdit.setVisibility(View.VISIBLE);
            phoneNumberText.setVisibility(View.GONE);
            phoneNumberBelowLineRl.setVisibility(View.VISIBLE);
            // Without a valid stored number the row opens in edit mode, and this label blocks
            // submitting until a valid number is confirmed.
            modifyPhoneNumber.setText("确定修改");
            phoneNumberEdit.setFocusable(true);
            phoneNumberEdit.setFocusableInTouchMode(true);
            phoneNumberEdit.requestFocus();
        }

    }


    /**
     * 初始化赠送优惠劵 listview
     */
    private void initGiveListView(){
        giveAdapter = new GiveVoucherAdapter(context, giveList);
        giveVoucherListView.setAdapter(giveAdapter);
    }

    /**
     * 提交订单 线程
     */
    private Runnable placeOrderRunable = new Runnable() {
        @Override
        public void run() {
            // The field is created lazily, but the order call below uses a local instance created
            // on each run.
            if(service == null){
                service = new SocietyVoucherServiceIml(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            SocietyVoucherService service = new SocietyVoucherServiceIml(context);
            // The total text was formatted by the watcher with a dot separator, so parseDouble can
            // read it, for example "37.50".
            voucherOrder = service.placeVoucherOrder(context, voucherItem.getVsVoucherId(),
                    Double.parseDouble(voucherTotalPrice.getText().toString()),
                    voucherItem.getVsId(),
                    Integer.parseInt(voucherNum.getText().toString()),
                    giveList,
                    phoneNumberEdit.getText().toString());
            // "success" requires a successful submit plus an order id or a non-empty order code.
            if(voucherOrder != null && voucherOrder.isSubmitSuccess()){
                if((String.valueOf(voucherOrder.getOrderId()) !=null && String.valueOf(voucherOrder.getOrderId()).length() > 0) || (voucherOrder.getOrderCode() != null && voucherOrder.getOrderCode().length() > 0)){
                    bundle.putString("result", "success");
                }

            }else{
                // A reported stock value of zero or more marks a stock failure; any other failure
                // leaves the bundle without a result, which the handler shows as a general error.
                if(voucherOrder != null && voucherOrder.getAvailableStock() != null && voucherOrder.getAvailableStock() >= 0){
                    bundle.putString("result","error");
                }
            }
            message.setData(bundle);
            // The handler was created with the activity on the main thread, so handleMessage runs
            // there and can touch views.
            placeOrderHandler.sendMessage(message);
        }
    };

    /**
     * 提交订单
     */
    private Handler placeOrderHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog shown by the submit click is dismissed first, whatever the
            // outcome.
            progressDialog.dismiss();
            String reuslt = msg.getData().getString("result");
            if("success".equals(reuslt)){
                // The same zero-price test as in initPage sends a gift voucher to the success
                // screen with type 1, and a paid voucher to payment with the order, count and
                // total.
                if("0.00".equals(voucherItem.getVsVoucherPrice())){//赠送劵免费领取成功
                    Intent intent = new Intent(context,SocietyVoucherBuySuccessActivity.class);
                    intent.putExtra("voucherItem", voucherItem);
                    intent.putExtra("orderCode",voucherOrder.getOrderCode());
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else{ //交易购买需要支付
                    Intent intent = new Intent(context,SocietyVoucherApliyPayActivity.class);
                    intent.putExtra("voucherItem", voucherItem);
                    intent.putExtra("giveList", (Serializable) giveList);
                    intent.putExtra("totalPrice",voucherTotalPrice.getText().toString());
                    // The payment screen receives the count under the key voucherNume, spelled as
                    // it is here.
                    intent.putExtra("voucherNume",Integer.parseInt(voucherNum.getText().toString()));
                    //将对象传入到支付页
                    intent.putExtra("voucherOrder",voucherOrder);
                    startActivity(intent);
                }
            }else{
                // On a stock failure the remaining amount is shown; if some remain, the count is
                // clamped to it, which fires the watcher and recomputes the total, while zero
                // leaves the count unchanged.
                if(voucherOrder != null && voucherOrder.getAvailableStock() != null && voucherOrder.getAvailableStock() >= 0){
                    //设置库存不足
                    ToastUtil.showToast(context, "库存不足，剩余" + voucherOrder.getAvailableStock() + "张", Toast.LENGTH_LONG);
                    if(voucherOrder.getAvailableStock() > 0){
                        voucherNum.setText(String.valueOf(voucherOrder.getAvailableStock()));
                    }
                }else {
                    ToastUtil.showToast(context, "提交订单失败,无法提交订单", Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * 返回事件
     */
    private OnClickListener backOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SocietyVoucherMakeSureOrderActivity.this.onBackPressed();
        }
    };

    /**
     * Raises the count by one unless that would exceed stock; with stock 3 and count 3, the check
     * 4 > 3 shows a toast instead.
     */
    private OnClickListener addVoucherNumOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int voucherNumInt = Integer.parseInt(voucherNum.getText().toString());
            if((voucherNumInt+1) > voucherStocNum){
                ToastUtil.showToast(context, "达到最大库存值，不能再加了", Toast.LENGTH_LONG);
            }else{
                voucherNum.setText(new StringBuilder(String.valueOf(voucherNumInt+1)).toString());
            }
        }
    };
    /**
     * Lowers the count by one, with 1 as the floor.
     */
    private OnClickListener deleteVoucherNumOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int voucherNumInt = Integer.parseInt(voucherNum.getText().toString());
            if(voucherNumInt == 1){
                ToastUtil.showToast(context, "最小值为1，不能再减了", Toast.LENGTH_LONG);
            }else{
                voucherNum.setText(new StringBuilder(String.valueOf(voucherNumInt-1)).toString());
            }
        }
    };

    /**
     * 监听 优惠劵 数量的变化
     */
    private TextWatcher voucherNumTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The value is read from the view rather than from s, which holds the same new text.
            int voucherNumInt = Integer.parseInt(voucherNum.getText().toString());
            // Every gift entry gets the purchased count, so each gift is given once per bought
            // voucher; giveAdapter exists whenever this list is non-empty.
            if(giveList != null && giveList.size() > 0 ){
                for(HandselVoucher handselVoucher : giveList){
                    handselVoucher.setNum(voucherNumInt);
                }
                giveAdapter.notifyDataSetChanged();
            }
            String voucherPriceStr = voucherItem.getVsVoucherPrice();
            double voucherPriceDouble = Double.parseDouble(voucherPriceStr);
            // For example, count 3 at price "12.50" gives 37.5, which the formatter writes as
            // "37.50".
            Double totalPrice = voucherNumInt * voucherPriceDouble;
            // Locale.US makes the decimal separator a dot, so the text stays readable by
            // Double.parseDouble in the submit thread.
            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));  //格式化double数字的格式
            String st = df.format(totalPrice);
            voucherTotalPrice.setText(st);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 提交购物车信息
     */
    private OnClickListener submitOrderOnClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // 检查网络
            if (ActivityUtil.checkNetWork(context)) {
                // The test is whether the label is a suffix of the confirm label, which is true
                // while the phone row is in edit mode.
                if("确定修改".endsWith(modifyPhoneNumber.getText().toString())){
                    ToastUtil.showToast(context, "请你先修改好电话号码，然后再提交订单", Toast.LENGTH_LONG);
                    return;
                }else{
                    progressDialog.show();
                    new Thread(placeOrderRunable).start();
                }

            } else {
                ToastUtil.showToast(context, "请连接好网络后，重新提交", Toast.LENGTH_LONG);
                return;
            }

        }
    };

    /**
     * 修改电话号码 事件
     */
    private OnClickListener modifyPhoneNumberOnClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            String modifyPhoneNumberStr = modifyPhoneNumber.getText().toString();
            if("修改手机号码".equals(modifyPhoneNumberStr)){
                modifyPhoneNumber.setText("确定修改");
                phoneNumberBelowLineRl.setVisibility(View.VISIBLE);
                phoneNumberEdit.setVisibility(View.VISIBLE);
                phoneNumberText.setVisibility(View.GONE);
            }else{
                // 如果输入的是电话号码
                String phoneNumberStr = phoneNumberEdit.getText().toString();
                // On success the label returns to the display text, which lets the submit click
                // through its edit-mode check.
                if(StringUtil.isMobileNum(phoneNumberStr)){
                    modifyPhoneNumber.setText("修改手机号码");
                    phoneNumberEdit.setVisibility(View.GONE);
                    phoneNumberText.setVisibility(View.VISIBLE);
                    phoneNumberBelowLineRl.setVisibility(View.GONE);
                    phoneNumberText.setText(phoneNumberStr.substring(0, 3) + "****" + phoneNumberStr.substring(phoneNumberStr.length() - 4, phoneNumberStr.length()));
                }else{
                    ToastUtil.showToast(context,"请输入正确的电话号码格式", Toast.LENGTH_LONG);
                }

            }
        }
    };


    /**
     * Leaving is never immediate: this shows a confirm dialog, and only its positive button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // The dialog builder draws with the current theme, so the light theme is applied before
        // building it.
        setTheme(R.style.DefaultLightTheme);
        SimpleDialogBuilder dialog;
        dialog = (SimpleDialogBuilder) SimpleDialogFragment.createBuilder(context,
                getSupportFragmentManager())
                .setTitle("提示")
                .setMessage("尚未提交订单，是否放弃提交订单？")
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消").setRequestCode(EXIT_DILOG);
        dialog.show();

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if(requestCode == EXIT_DILOG) {
            finish();
        }
    }

    /**
     * Cancel needs no action; closing the dialog leaves the order screen as it was.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * 内部类，赠送优惠劵 listview 适配器
     */
    class GiveVoucherAdapter extends BaseAdapter{

        private Context context;
        private List list;

        public GiveVoucherAdapter(Context context , List list){
            this.context = context;
            this.list = list;
        }

        /**
         * A null or empty list reports zero rows, so getView is not called for it.
         */
        @Override
        public int getCount() {
            if(list != null && list.size() > 0){
                return list.size();
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if(list != null && list.size() > 0){
                return list.get(position);
            }else{
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            if(list != null && list.size() > 0){
                return position;
            }else{
                return 0;
            }
        }

        /**
         * Recycles rows: a new row is inflated and its two TextViews are cached in a ViewHolder
         * tag, and reused rows get their holder back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_voucher_shop_car_give_voucher,null);
                viewHolder.voucherName = (TextView) convertView.findViewById(R.id.adapter_voucher_shop_car_give_voucher_shop_name);
                viewHolder.voucherNum = (TextView) convertView.findViewById(R.id.adapter_voucher_shop_car_give_voucher_num);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HandselVoucher handselVoucher = (HandselVoucher) list.get(position);
            viewHolder.voucherName.setText(handselVoucher.getName());
            // Shows the count with a multiplication sign, for example ×3 after the purchase count
            // is set to 3.
            viewHolder.voucherNum.setText("×" + handselVoucher.getNum());

            return convertView;
        }

        class ViewHolder{
            TextView voucherName;
            TextView voucherNum;
        }
    }
}
