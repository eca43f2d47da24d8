/*
 * Lets a member recommend a residential compound by typing its name and picking a province, city
 * and district from a cascading popup list, then submitting it to the server. onCreate finds the
 * views, attaches click listeners and starts a background load of every province, city and
 * district through MemberAddressQueryService. The loaded lists are handed to the main thread
 * through a Handler. Each popup pick narrows the next level's list by parent id. Submitting runs
 * the add call on a worker thread, whose Handler shows a confirmation dialog that leads to the
 * society index screen.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Province;
import cn.welsavik.service.MemberAddressQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会员推荐小区
 *
 */

public class MemberRecommendHoursing extends BaseActivity implements DialogListener.ISimpleDialogListener {

    /**
     * Placeholder labels. The city and district labels are reset to these whenever a higher level
     * changes, so the screen never shows a child that belongs to the old parent.
     */
    private static final String SELECT_PROVINCE = "请选择省";
    private static final String SELECT_CITY = "请选择市";
    private static final String SELECT_BOROUGH = "请选择区";
    private Context context;
    private View titleAll;
    private LinearLayout title_left_ll;
    private TextView title_tv;
    private EditText hoursingName;
    private LinearLayout provinceLl;  //省的linearlayout
    private TextView provinceName;
    private LinearLayout cityLl;  //城市的linearlayout
    private TextView cityName;
    private LinearLayout boroughLl;   //区域的linearlayout
    private TextView boroughName;
    private Button submit;
    private PopupWindow popupWindow;  //弹出层
    private ListView listView;
    private ImageView closePop;   //关闭省份设置的x号
    private View forePop;   //有弹出层的时候设置前景
    /**
     * The three full lists are filled together in queryPCBHandle. They stay null until the
     * background load succeeds, which is why the province button checks for null before opening
     * the popup.
     */
    private List<Province> provinceListAll;  //全部的省数据
    private List<City> cityListAll;    //全部市数据
    private List<Borough> boroughListAll;  //全部的区数据
    /**
     * Subsets of the full lists, rebuilt on each province or city pick. The city and district
     * buttons show these lists, not the full ones.
     */
    private List<City> cityList; //筛选后的市数据
    private List<Borough> boroughList;  //筛选后区的数据
    /**
     * Holds the background query result under the keys "provinceList", "cityList" and
     * "boroughList". It is written on the worker thread and read in the handler only after a
     * "success" message.
     */
    private HashMap<String, List> hashMap; //接收省、市、区三级的map
    private ProgressDialog progressDialog;  //正在提交时候的进度条
    private MemberAddressQueryService service;
    /**
     * Ids of the current picks. Null or empty means that level is not chosen yet, and the submit
     * and popup buttons test exactly that. cityId and boroughId hold the string form of the
     * model's ids, made by concatenating with "".
     */
    private String provinceId;
    private String cityId;
    private String boroughId;
    /**
     * Snapshots of the label texts, taken when submit is tapped so the worker thread sends what
     * was on screen at that moment.
     */
    private String provinceStr;
    private String cityStr;
    private String boroughStr;
    private String hourseNameStr;
    private String locationProvince;
    private String locationCity;
    private String locationBorough;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_hoursing);
        ExitUtil.getInstance().addActivity(this);
        context = this;
        // The order matters: bindListener attaches to views that registerView looks up, and the
        // data load starts last, once the popup exists to display its results.
        registerView();
        bindListener();
        startThread();
    }

    private void initLocationInfo() {
        SharedPreferences preferences = context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
        locationProvince = preferences.getString("location_privince", "");
        locationCity = preferences.getString("location_city", "");
        locationBorough = preferences.getString("location_district", "");
        if(!StringUtil.isNull(locationProvince)){
            provinceName.setText(locationProvince);
        }
        if(!StringUtil.isNull(locationCity)){
            cityName.setText(locationCity);
        }
        if(!StringUtil.isNull(locationBorough)){
            boroughName.setText(locationBorough);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the app-wide activity registry it joined in onCreate, so the
        // registry holds no finished activity.
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();
        super.onDestroy();
    }

    private void startThread() {
        // Runs the province, city and district query off the main thread. The result comes back
        // through queryPCBHandle.
        new Thread(new QueryThread()).start();
    }

    /**
     * Besides looking up views, this sets the title, prepares the submit progress dialog and
     * builds the popup once, so later showPop calls only swap its adapter.
     */
    private void registerView() {
        titleAll = findViewById(R.id.recommend_hoursing_title);
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("推荐小区");
        hoursingName = (EditText) findViewById(R.id.recommend_hoursing_name);
        provinceName = (TextView) findViewById(R.id.recommend_hoursing_province);
        provinceLl = (LinearLayout) findViewById(R.id.recommend_hoursing_province_ll);
        cityName = (TextView) findViewById(R.id.recommend_hoursing_city);
        cityLl = (LinearLayout) findViewById(R.id.recommend_hoursing_city_ll);
        boroughLl = (LinearLayout) findViewById(R.id.recommend_hoursing_borough_ll);
        boroughName = (TextView) findViewById(R.id.recommend_hoursing_borough);
        submit = (Button) findViewById(R.id.recommend_hoursing_submit);
        forePop = findViewById(R.id.recommend_hoursing_foreground);  //弹出层的前景，有弹出层的时候设置可见
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在提交请稍后......");
        initPop();
    }

    private void initPop() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_address_choose_popup, null);
        listView = (ListView) view.findViewById(R.id.activity_address_choose_popup_listview);
        closePop = (ImageView) view.findViewById(R.id.activity_address_choose_popup_img);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        // The popup spans the full screen width and 70 percent of the height. On a 1920 px tall
        // screen that is (int)(1920 * 0.70) = 1344 px.
        popupWindow = new PopupWindow(view, screenWidth, (int) (screenHeigh * 0.70));

        closePop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Every way of closing the popup, whether the close icon, a row tap or a touch outside,
        // goes through dismiss, so the grey foreground is always hidden again here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                forePop.setVisibility(View.GONE);
            }
        });
        // 设置每个子布局的事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup is shared by all three levels, so the level comes from the adapter
                // that showPop attached, not from a field of the activity.
                popupWindow.dismiss();
                PopAdapter adapter = (PopAdapter) parent.getAdapter();
                AreaLevel type = adapter.getType();
                if (type == AreaLevel.PROVINCE) {
                    Province p = (Province) adapter.getItem(position);
                    provinceName.setText(p.getProvinceName());
                    // Picking the same province again keeps the current city and district. A
                    // different province clears both ids and labels and narrows cityList to that
                    // province. boroughList is left as it was, but the district button refuses to
                    // open while cityId is null.
                    if (!p.getProvinceId().equals(provinceId)) {//选择不同的省，否则不理
                        cityName.setText(SELECT_CITY);
                        boroughName.setText(SELECT_BOROUGH);
                        provinceId = p.getProvinceId();
                        cityId = null;
                        boroughId = null;
                        cityList = getCityFromProvince(provinceId);
                    }
                } else if (type == AreaLevel.CITY) {
                    City city = (City) adapter.getItem(position);
                    // The city id is turned into a string by concatenation so it can be compared
                    // with the String field cityId. A null cityId never matches, so the first pick
                    // always goes through.
                    String cityId01 = city.getCityId()+"";
                    if (!cityId01.equals(cityId)) {//选择不同的市，否则不理
                        cityName.setText(city.getCityName());
                        boroughName.setText(SELECT_BOROUGH);
                        cityId = city.getCityId()+"";
                        boroughId = null;
                        boroughList = getBoroughFromCity(cityId);
                    }
                } else {
                    // The district is the last level, so a pick only records it and nothing below
                    // needs resetting.
                    Borough b = (Borough) adapter.getItem(position);
                    boroughName.setText(b.getBorougName());
                    boroughId = b.getBoroughId()+"";
                }
            }
        });
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        // With focus and outside-touch enabled, a tap outside the popup closes it. The background
        // drawable is set because a PopupWindow needs one for outside touches to dismiss it.
        popupWindow.setOutsideTouchable(true);

        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 寻找指定省的cityList
     *
     * @param id
     * @return
     */
    private List<City> getCityFromProvince(String id) {
        // Linear scan of every city, keeping those whose province id, in string form, equals id.
        // Example: id "3" keeps every city whose getProvinceId()+"" is "3". An id with no cities
        // gives an empty list, which the city button reports as a load failure. cityListAll is
        // non-null here because the province popup only opens after the handler has filled all
        // three lists.
        List<City> list2Return = new ArrayList<City>();
        for (int i = 0; i < cityListAll.size(); i++) {
            City city = cityListAll.get(i);
            if (id.equals(city.getProvinceId()+"")) {
                list2Return.add(city);
            }
        }
        return list2Return;
    }

    /**
     * 寻找指定市的区域列表
     *
     * @param id
     * @return
     */
    private List<Borough> getBoroughFromCity(String id) {
        // Same scan for districts keyed by city id. An empty result makes the district button show
        // its load-failed toast instead of an empty popup.
        List<Borough> list2Return = new ArrayList<Borough>();
        for (int i = 0; i < boroughListAll.size(); i++) {
            Borough borough = boroughListAll.get(i);
            if (id.equals(borough.getCityId()+"")) {
                list2Return.add(borough);
            }
        }
        return list2Return;
    }

    private void bindListener() {
        title_left_ll.setOnClickListener(backOnClickListener);
        provinceLl.setOnClickListener(provinceOnClickListener);
        cityLl.setOnClickListener(cityOnClickListener);
        boroughLl.setOnClickListener(boroughOnClickListener);
        submit.setOnClickListener(submitClickListener);
    }

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private View.OnClickListener provinceOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Until the background load succeeds the list is null or empty. The toast then tells
            // the user either to connect to the network or to wait, because queryPCBHandle keeps
            // retrying the load.
            if (provinceListAll != null && provinceListAll.size() > 0) {
                showPop(provinceListAll, AreaLevel.PROVINCE);
            } else {
                if (!ActivityUtil.checkNetWork(context)) {
                    ToastUtil.showToast(context, "请你先连接网络", 0);
                } else {
                    ToastUtil.showToast(context, "正在加载数据，请稍后再试", 0);
                }
            }
        }
    };
    private View.OnClickListener cityOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The city popup needs a province first, because cityList is only built when a
            // province is picked.
            if (StringUtil.isNull(provinceId)) {
                ToastUtil.showToast(context, "请你先选择省一级", 0);
            } else {
                if (cityList == null || cityList.size() <= 0) {
                    ToastUtil.showToast(context, "市加载失败", 0);
                } else {
                    showPop(cityList, AreaLevel.CITY);
                }
            }
        }
    };
    private View.OnClickListener boroughOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run from the top level down, so the user is told about the first missing
            // level. Testing cityId before boroughList also keeps a district list left over from
            // an earlier province from being shown.
            if (StringUtil.isNull(provinceId)) {
                ToastUtil.showToast(context, "请你先选择省一级", 0);
            } else if (StringUtil.isNull(cityId)) {
                ToastUtil.showToast(context, "请你先选择市一级", 0);
            } else if (boroughList == null || boroughList.size() <= 0) {
                ToastUtil.showToast(context, "区加载失败", 0);
            } else {
                showPop(boroughList, AreaLevel.BOROUGH);
            }
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The labels are read as text, but a complete choice is proven by the three ids, not
            // by the labels. The labels can hold placeholder text even when the ids are set.
            hourseNameStr = hoursingName.getText().toString();
            provinceStr = provinceName.getText().toString();
            cityStr = cityName.getText().toString();
            boroughStr = boroughName.getText().toString();
            if (StringUtil.isNull(hourseNameStr)) {
                ToastUtil.showToast(context, "推荐的小区不能为空", 0);
            } else if (StringUtil.isNull(provinceId) || StringUtil.isNull(cityId) || StringUtil.isNull(boroughId)) {
                ToastUtil.showToast(context, "选择区域后才能提交", 0);
            } else {
                // The progress dialog is shown before the worker starts and is closed in
                // addRecommendHandler whatever the outcome.
                progressDialog.show();
                new Thread(new AddRecommendHourseThread()).start();
            }

        }
    };


    private void showPop(List list, AreaLevel type) {
        // A new adapter is made on every call. Its AreaLevel is what onItemClick uses later to
        // cast the tapped row.
        PopAdapter adapter = new PopAdapter(context, list, type);
        listView.setAdapter(adapter);
        forePop.setVisibility(View.VISIBLE);// 在背后设置前景为灰色
        // The foreground is made visible just before showing the popup, and the dismiss listener
        // hides it again.
        popupWindow.showAsDropDown(titleAll);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Reached from the success dialog's confirm button. When the user has no settled compound,
        // the compound-selection screen is finished through its static instance. The member is
        // marked "logout" and saved, and all global session state and notifications are cleared
        // before moving to the index screen.
        if (!ActivityUtil.isSettledHousing()) {
            SocietyCheckSelectHousingActivity.housing_instance.finish();
            MemberXmlUpdateService mxus = new MemberXmlUpdateServiceImpl(context);
            if (CommonConstant.MEMBER_INFO != null) {
                CommonConstant.MEMBER_INFO.setLogState("logout");
                mxus.updateMemberXml(CommonConstant.MEMBER_INFO);
            }
            CommonConstant.bitmap_bg = null;
            CommonConstant.MEMBER_INFO = null;
            CommonConstant.SHOPCAR_LIST = null;
            CommonConstant.SOCIETY_INFO = null;
            CommonConstant.HOUSING_INFO = null;
            NoticeUtil.emptyNotificationMessage(context);
        }
        // Runs in both cases, so confirming always leaves this screen for the society index.
        Intent intent = new Intent(context, SocietyIndexActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    private class AddRecommendHourseThread implements Runnable {

        @Override
        public void run() {
            // The service is created on first use by whichever worker runs first, and both workers
            // reuse it.
            if (service == null) {
                service = new MemberAddressQueryServiceImpl(context);
            }
            // The boolean result is turned into a "success" or "error" string in the message
            // bundle, which is the only thing the handler reads.
            boolean addResult = service.addRecommendHoursing(hourseNameStr, provinceStr,
                    cityStr, boroughStr, provinceId, cityId, boroughId);
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (addResult) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            addRecommendHandler.sendMessage(message);
        }

    }

    /**
     * The Handler is built with no Looper while the activity is being constructed, so it is tied
     * to the main thread and can safely touch views.
     */
    private Handler addRecommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();// 不管是成功还是失败都要关闭加载动画
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                hoursingName.setText("");
                // The theme is set right before building the dialog, which takes its styling from
                // the current theme.
                setTheme(R.style.DefaultLightTheme);
                SimpleDialogFragment
                        .createBuilder(context, getSupportFragmentManager())
                        .setTitle("提示")
                        .setMessage("小区添加成功，正在等待审核，您可以先去逛逛?")
                        .setPositiveButtonText("确定")
                        .setNegativeButtonText("取消")
                        .show();
            } else {
                ToastUtil.showToast(context, "提交失败，请重新提交", 0);
            }

        }
    };

    /**
     * Loads every province, city and district in one call. A null result means failure and is
     * reported as "error".
     */
    private class QueryThread implements Runnable {

        @Override
        public void run() {
            if (service == null) {
                service = new MemberAddressQueryServiceImpl(context);
            }
            hashMap = service.queryPCB();
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (hashMap != null) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            queryPCBHandle.sendMessage(message);
        }

    }

    private Handler queryPCBHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                provinceListAll = hashMap.get("provinceList");
                cityListAll = hashMap.get("cityList");
                boroughListAll = hashMap.get("boroughList");
            } else {
                // On failure the load starts again at once, with no delay and no limit, until a
                // query returns a map.
                startThread();
            }
        };
    };

    /**
     * 弹出层的适配器
     *
     */
    class PopAdapter extends BaseAdapter {
        /**
         * list holds Province, City or Borough objects according to type. getView and onItemClick
         * cast rows by that type.
         */
        private List list;
        private Context context;
        private AreaLevel type;

        public PopAdapter(Context context, List list, AreaLevel type) {
            super();
            this.context = context;
            this.list = list;
            this.type = type;
        }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so no rows are drawn.
            return (list != null && list.size() > 0) ? list.size() : 0;
        }

        /**
         * 获取该Adapter的类型
         *
         * @return
         */
        public AreaLevel getType() {

            return type;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list. Because getCount is then 0, the list view never asks
            // for a row in that case.
            return (list != null && list.size() > 0) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (list != null && list.size() > 0) ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made each time, but it is swapped for the stored one when
            // convertView is recycled, so findViewById runs only for newly inflated rows.
            ViewHolder viewHolder = new ViewHolder();
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_goods_list_popup, null);
                viewHolder.item = (TextView) view.findViewById(R.id.adapter_goods_list_popup_tv);
                viewHolder.viewRight = view.findViewById(R.id.adapter_goods_list_popup_view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // BOROUGH is handled by the final else, so any level other than PROVINCE or CITY is
            // cast to Borough.
            if (type == AreaLevel.PROVINCE) {
                Province p = (Province) list.get(position);
                viewHolder.item.setText(p.getProvinceName());
            } else if (type == AreaLevel.CITY) {
                City c = (City) list.get(position);
                viewHolder.item.setText(c.getCityName());
            } else {
                Borough b = (Borough) list.get(position);
                viewHolder.item.setText(b.getBorougName());
            }
            return view;
        }

        class ViewHolder {
            private TextView item;
            private View viewRight;
        }

    }

    /**
     * The level carried by each PopAdapter. It selects the cast and the label getter in getView
     * and the selection logic in onItemClick.
     */
    public enum AreaLevel {//地区层级：省、市、区
        PROVINCE, CITY, BOROUGH
    }

}
