/*
 * Lets the user pick a city from a lettered list of served cities, a grid of hot cities, a text or
 * voice search, or their current location, and returns the choice to the caller. Loading runs as a
 * fixed chain: a worker thread fetches hot cities, its handler adds the hot grid header and then
 * starts a second worker for all served cities, and that worker's handler builds the lettered
 * list. Locating runs as a second chain: the location listener fills locationInfoMap and starts a
 * city id lookup, whose handler asks for a reverse geocode, whose callback writes the
 * "location_title" preferences that initializeLocation reads back. Workers and handlers share
 * state through fields such as hotCityList, coverCityList, locationInfoMap, cityId and boroughId.
 * Every pick goes through saveSwitchCityInfo, which stores the city, clears the saved borough and
 * finishes with result code 301.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.SideBar;
import cn.welsavik.pojo.City;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类描述：切城市页面
 */
public class SocietySwitchCityActivity extends BaseActivity implements RecognizerDialogListener, GeocodeSearch.OnGeocodeSearchListener {
    // 头部文本信息
    private TextView title_tv;
    // 头部左边布局
    private LinearLayout title_left_ll;
    /**
     * Main list. Row 0 is the search header, row 1 is the hot city header when hot cities exist,
     * and the letter sections follow; the side bar's offsets rely on this order.
     */
    private ListView switch_city_lv;
    //切城市查询ListView
    private ListView switch_city_search_lv;
    /**
     * Header inflated in registerView holding the search box, voice button, located city and
     * refresh area; its child views are looked up from this view, not from the activity layout.
     */
    private View head_search_city;
    private TextView switch_fudong_text;
    /**
     * Letter index beside the list; hidden while search results are shown and shown again when
     * search mode ends.
     */
    private SideBar switch_city_sidrbar;
    //动画进度条
    private ProgressDialog dialog;
    /**
     * Shows the loading and no-network states; its refresh callback reruns queryCitySources.
     */
    private LoadStateView loadStateView;
    // 搜索语音View
    private RelativeLayout switch_city_voice_rl;
    // 搜索输入框
    private EditText switch_city_search_name;
    //定位成功显示区域
    private LinearLayout switch_location_city_ll;
    //定位城市名称
    private TextView switch_location_city_name;
    /**
     * Shown instead of the located city when no usable stored location exists; a click starts a
     * new location request.
     */
    private LinearLayout switch_refresh_city_ll;
    /**
     * Made visible when the hot city fetch returns nothing or fails, and hidden when it succeeds.
     */
    private LinearLayout switch_all_city_ll;
    /**
     * Hot city header; added to switch_city_lv only after a successful hot city fetch.
     */
    private View head_hot_city;
    private GridView check_hot_ciey_gv;
    /**
     * Voice input dialog; its results arrive in onResults and are typed into the search box.
     */
    private RecognizerDialog iatDialog;
    private String mInitParams;
    //上下文对象
    private Context switch_context;
    private SharedPreferences preferences;
    /**
     * Built from stored location data in initializeLocation and saved by the located city click;
     * it carries no province id.
     */
    private City city;

    /**
     * Replaced on each startGetLocation call after the old client is stopped, and stopped again in
     * onDestroy.
     */
    private LocationClient locationClient;
    /**
     * Filled by the location listener, cleared and polled by GetLocationRunnable, and read by
     * saveSwitchCityInfo and onRegeocodeSearched. Null or empty means no position has arrived yet.
     */
    private Map<String, String> locationInfoMap;
    //反查详细地址对象
    private GeocodeSearch geocoderSearch;

    /**
     * Created lazily by whichever fetch worker runs first.
     */
    private SocietyInfoQueryService societyInfoService;

    /**
     * Written by GetHostCityRunnable off the main thread. Null means the fetch failed, empty means
     * there are no hot cities. Whether it has items also decides the side bar's row offset.
     */
    private List<City> hotCityList;
    /**
     * All served cities, written by GetAlreadyCoverCityRunnable. The search box filters this list
     * and refuses to search while it is null or empty.
     */
    private List<City> coverCityList;

    /**
     * 按城市名称查询城市id的Service
     */
    private SocietyIndexQueryService queryService;
    /**
     * Runs on the main thread after the hot city fetch. Whatever the result, it then starts the
     * all cities fetch, so the hot header is already in place when loadPageAdapter sets the list's
     * adapter.
     */
    private Handler GetHostCityHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String result = msg.getData().getString("result");

            // Success shows the hot grid header; error and timeout show the all-city area and a
            // toast instead.
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                switch_all_city_ll.setVisibility(View.GONE);
                switch_city_lv.addHeaderView(head_hot_city);
                check_hot_ciey_gv.setAdapter(new ShowHotCityAdapter());
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
                switch_all_city_ll.setVisibility(View.VISIBLE);
                check_hot_ciey_gv.setAdapter(null);
                ToastUtil.showToast(switch_context, "暂无热门城市！", Toast.LENGTH_LONG);
            } else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
                switch_all_city_ll.setVisibility(View.VISIBLE);
                check_hot_ciey_gv.setAdapter(null);
                ToastUtil.showToast(switch_context, "热门城市查询失败！", Toast.LENGTH_LONG);
            }
            Thread coverCityThread = new Thread(new GetAlreadyCoverCityRunnable());
            coverCityThread.start();
        }
    };
    /**
     * Builds the lettered list only on success. The loading view stops in every case, ending the
     * chain started by queryCitySources.
     */
    private Handler GetAlreadyCoverCityHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                loadPageAdapter();
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
                ToastUtil.showToast(switch_context, "暂无全部城市！", Toast.LENGTH_SHORT);
            } else if (!StringUtil.isNull(result) && "timeout".equals(result)) {
                ToastUtil.showToast(switch_context, "全部城市查询失败！", Toast.LENGTH_SHORT);
            }

            if (loadStateView != null) {
                loadStateView.stopLoad();
            }
        }
    };

    /**
     * Set by QueryCityIdThread, or -1 when the lookup result has no cityId. onRegeocodeSearched
     * stores it as text, so a failed lookup leaves "-1", which initializeLocation rejects.
     */
    private Integer cityId = -1;

    /**
     * District id from the same lookup, -1 when the result lacks boroughId; stored under
     * location_district_id.
     */
    private Integer boroughId = -1;

    /**
     * Receives what 1 from QueryCityIdThread once cityId and boroughId are set, and asks for the
     * reverse geocode that writes them to preferences. Null, zero or negative coordinates skip the
     * lookup, so nothing is stored.
     */
    private Handler QueryCityIdHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (double_lat != null && double_lng != null && double_lat > 0 && double_lng > 0) {
                    getAddress(double_lat, double_lng);
                }
            }
        }
    };

    /**
     * Rounded to six decimals by the location listener and read by QueryCityIdHandler.
     */
    private Double double_lat;
    private Double double_lng;
    /**
     * The back arrow first leaves search mode, as onKeyDown does for the back key; only outside
     * search mode does it leave the page. Clearing the text also runs the text watcher's empty
     * branch.
     */
    private View.OnClickListener title_left_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (switch_city_search_lv.getVisibility() == View.VISIBLE) {
                switch_city_search_lv.setVisibility(View.GONE);
                switch_city_sidrbar.setVisibility(View.VISIBLE);
                switch_city_search_name.setText("");
                switch_city_search_name.setHint("请输入城市名称");
            } else {
                onBackPressed();
            }
        }
    };
    /**
     * Retry action for the no-network state.
     */
    private View.OnClickListener reload_city_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryCitySources();
        }
    };
    /**
     * Opens the voice dialog set up in initializePage.
     */
    private View.OnClickListener switch_city_voice_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iatDialog.show();
        }
    };
    /**
     * Filters served cities whose name contains the typed text, on every change. Example: text
     * found in two city names gives a two-item list whose sections come from loadSearchAdapter,
     * shown in the search list in place of the side bar. The match is a plain contains check, so
     * it is case sensitive.
     */
    private TextWatcher switch_city_search_name_listener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!StringUtil.isNull(s.toString())) {
                if (coverCityList != null && coverCityList.size() > 0) {
                    List<City> list = new ArrayList<City>();
                    for (int i = 0; i < coverCityList.size(); i++) {
                        if (coverCityList.get(i).getCityName().contains(s)) {
                            list.add(coverCityList.get(i));
                        }
                    }

                    if (list != null && list.size() > 0) {
                        switch_city_search_lv.setAdapter(new alreadyCoverCityAdapter(list, loadSearchAdapter(list)));
                        switch_city_search_lv.setVisibility(View.VISIBLE);
                        switch_city_sidrbar.setVisibility(View.GONE);
                    } else {
                        // No match: tell the user and fall back to the full list.
                        ToastUtil.showToast(switch_context, "您搜索的城市暂未开通！", Toast.LENGTH_SHORT);
                        switch_city_search_lv.setAdapter(null);
                        switch_city_search_lv.setVisibility(View.GONE);
                        switch_city_sidrbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Served cities have not loaded, so there is nothing to search.
                    ToastUtil.showToast(switch_context, "城市信息获取失败，无法查询！", Toast.LENGTH_SHORT);
                    switch_city_search_lv.setVisibility(View.GONE);
                    switch_city_sidrbar.setVisibility(View.VISIBLE);
                }
            } else {
                // Empty text ends search mode.
                switch_city_search_lv.setAdapter(null);
                switch_city_search_lv.setVisibility(View.GONE);
                switch_city_sidrbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private View.OnClickListener switch_refresh_city_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGetLocation();
        }
    };
    /**
     * Saves the city built in initializeLocation; this listener is attached only when that city
     * exists.
     */
    private View.OnClickListener switch_location_city_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSwitchCityInfo(city);
        }
    };
    /**
     * Jumps the main list to the section for the touched letter. getPositionForSection returns -3
     * when hot cities exist and -2 otherwise for a letter with no section, so the offset sum is -1
     * exactly in the not-found case. Example with hot cities: section index 0 for "A" gives row 2,
     * after the search and hot headers; "#" matches nothing, -3 + 2 = -1, so it jumps to row 0.
     */
    private SideBar.OnTouchingLetterChangedListener sideBar1_listener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            if (coverCityAdapter != null) {
                int position = coverCityAdapter.getPositionForSection(s.charAt(0));

                if (hotCityList != null && hotCityList.size() > 0) {
                    if (position + 2 != -1) {
                        switch_city_lv.setSelection(position + 2);
                    } else if ("#".equals(String.valueOf(s.charAt(0)))) {
                        switch_city_lv.setSelection(0);
                    } else if ("热".equals(String.valueOf(s.charAt(0)))) {
                        switch_city_lv.setSelection(1);
                    }
                } else {
                    // Without hot cities only the search header sits above the sections, so the
                    // offset is 1 and the not-found sum is -2 + 1 = -1.
                    if (position + 1 != -1) {
                        switch_city_lv.setSelection(position + 1);
                    } else if ("#".equals(String.valueOf(s.charAt(0)))) {
                        switch_city_lv.setSelection(0);
                    }
                }
            }
        }
    };

    /**
     * Null until all served cities load, so the side bar does nothing before that.
     */
    private alreadyCoverCityAdapter coverCityAdapter = null;

    /**
     * Gets the polling worker's result. On success it redraws the located city area from stored
     * preferences; those are rewritten only later, after the id lookup and reverse geocode, which
     * call initializeLocation again. The progress dialog closes either way, and
     * NoticeUtil.setGpsHelper runs when NoticeUtil.isGPSEnable returns true.
     */
    private Handler getLocationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                initializeLocation();
            } else {
                ToastUtil.showToast(switch_context, "获取您位置失败了！", Toast.LENGTH_SHORT);
            }

            if (dialog != null) {
                dialog.dismiss();
            }

            if (NoticeUtil.isGPSEnable(switch_context)) {
                NoticeUtil.setGpsHelper(switch_context);
            }
        }
    };

    /**
     * Order matters: views must exist before the page, location area and listeners are set up, and
     * the city fetch comes last so its handlers find everything in place.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_society_switch_city);

        ExitUtil.getInstance().addActivity(this);
        // Set before registerView, which inflates the headers with this context.
        switch_context = this;
        //注册控件
        registerView();
        //初始化页面
        initializePage();
        //定位
        initializeLocation();
        // 绑定监听器
        bindListener();
        //查询全部城市
        queryCitySources();
    }

    /**
     * Finds views and inflates both headers. Only the search header is added now; the hot header
     * waits for a successful hot fetch, which keeps the search header at row 0.
     */
    private void registerView() {
        // 头部信息
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

        switch_city_lv = (ListView) findViewById(R.id.switch_city_lv);
        switch_city_search_lv = (ListView) findViewById(R.id.switch_city_search_lv);
        switch_city_sidrbar = (SideBar) findViewById(R.id.switch_city_sidrbar);
        switch_fudong_text = (TextView) findViewById(R.id.switch_fudong_text);
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
        head_search_city = LayoutInflater.from(switch_context).inflate(R.layout.activity_switch_city_head_search, null);
        switch_city_voice_rl = (RelativeLayout) head_search_city.findViewById(R.id.switch_city_voice_rl);
        switch_city_search_name = (EditText) head_search_city.findViewById(R.id.switch_city_search_name);
        switch_location_city_ll = (LinearLayout) head_search_city.findViewById(R.id.switch_location_city_ll);
        switch_location_city_name = (TextView) head_search_city.findViewById(R.id.switch_location_city_name);
        switch_refresh_city_ll = (LinearLayout) head_search_city.findViewById(R.id.switch_refresh_city_ll);
        switch_all_city_ll = (LinearLayout) head_search_city.findViewById(R.id.switch_all_city_ll);

        switch_city_lv.addHeaderView(head_search_city);

        head_hot_city = LayoutInflater.from(
                switch_context).inflate(R.layout.activity_check_select_borough_head_view, null);
        check_hot_ciey_gv = (GridView) head_hot_city.findViewById(R.id.check_hot_ciey_gv);
    }

    /**
     * The side bar labels put "#" and "热" ahead of A to Z; the side bar listener maps these two to
     * header rows rather than to sections.
     */
    private void initializePage() {
        // 设置头部信息
        title_tv.setText("切换城市");
        // 隐藏浮动字母提示
        switch_fudong_text.setVisibility(View.GONE);

        // 语音信息注册初始化
        mInitParams = "appid=YOUR_APP_ID";
        // 语音对象
        iatDialog = new RecognizerDialog(this, mInitParams);
        iatDialog.setListener(this);

        // 添加城市索引
        String[] str = new String[]{"#", "热", "A", "B", "C", "D", "E", "F",
                "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // 侧边栏设置数据
        switch_city_sidrbar.setShowData(str);
        // 绑定实际的文字显示视图
        switch_city_sidrbar.setTextView(switch_fudong_text);
    }

    /**
     * 从SharedPreferences中取出定位信息
     */
    private void initializeLocation() {
        preferences = switch_context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Same file and keys that onRegeocodeSearched writes, including the key spelled
            // location_privince.
            String location_province = preferences.getString("location_privince", "");
            String location_city = preferences.getString("location_city", "");
            // This local cityId hides the field of the same name.
            String cityId = preferences.getString("location_city_id", "");
            // All three values must be non-empty and the id above zero. Example: a failed id
            // lookup stores "-1", which fails this test and shows the refresh area instead. A
            // stored id that is not a number would make parseInt throw.
            if (!StringUtil.isNull(location_province) && !StringUtil.isNull(location_city) && !StringUtil.isNull(cityId) && Integer.parseInt(cityId) > 0) {
                city = new City();
                city.setCityId(Integer.parseInt(cityId));
                city.setCityName(location_city);
                city.setProvinceName(location_province);

                switch_location_city_name.setText(location_city);
                // Only one of the two areas is visible and clickable at a time.
                switch_location_city_ll.setVisibility(View.VISIBLE);
                switch_refresh_city_ll.setVisibility(View.INVISIBLE);
                switch_location_city_ll.setOnClickListener(switch_location_city_listener);
                switch_refresh_city_ll.setOnClickListener(null);
            } else {
                switch_location_city_ll.setVisibility(View.INVISIBLE);
                switch_refresh_city_ll.setVisibility(View.VISIBLE);
                switch_location_city_ll.setOnClickListener(null);
                switch_refresh_city_ll.setOnClickListener(switch_refresh_city_listener);
            }
        } else {
            switch_location_city_ll.setVisibility(View.INVISIBLE);
            switch_refresh_city_ll.setVisibility(View.VISIBLE);
            switch_location_city_ll.setOnClickListener(null);
            switch_refresh_city_ll.setOnClickListener(switch_refresh_city_listener);
        }
    }


    private void bindListener() {
        title_left_ll.setOnClickListener(title_left_listener);
        switch_city_search_name.addTextChangedListener(switch_city_search_name_listener);
        switch_city_voice_rl.setOnClickListener(switch_city_voice_listener);
        switch_city_sidrbar.setOnTouchingLetterChangedListener(sideBar1_listener);
    }

    /**
     * 有网络时先查询热门城市，无网络时显示重新加载
     */
    private void queryCitySources() {
        // Starts the fetch chain only when a network is available; otherwise shows the no-network
        // view, whose refresh callback calls this method again.
        if (ActivityUtil.checkNetWork(switch_context)) {
            if (loadStateView != null) {
                loadStateView.startLoad();
            }
            Thread thread = new Thread(new GetHostCityRunnable());
            thread.start();
        } else if (loadStateView != null) {
            loadStateView.showNoIntent();
            loadStateView.setOnNoIntentRefresh(reload_city_click_listener);
        }
    }

    /**
     * Runs off the main thread, stores the result in hotCityList and reports a status to
     * GetHostCityHandle: success for a non-empty list, error for an empty one, timeout for null.
     * The three branches cover every case.
     */
    private class GetHostCityRunnable implements Runnable {
        public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();

            if (societyInfoService == null) {
                societyInfoService = new SocietyInfoQueryServiceImpl(switch_context);
            }

            hotCityList = societyInfoService.queryHostCityInfo();

            if (hotCityList != null && hotCityList.size() > 0) {
                bundle.putString("result", "success");
            } else if (hotCityList != null && hotCityList.size() <= 0) {
                bundle.putString("result", "error");
            } else if (hotCityList == null) {
                bundle.putString("result", "timeout");
            }
            message.setData(bundle);
            GetHostCityHandle.sendMessage(message);
        }
    }

    /**
     * Uses the success, error and timeout scheme of GetHostCityRunnable for the served city list,
     * reporting to GetAlreadyCoverCityHandler.
     */
    private class GetAlreadyCoverCityRunnable implements Runnable {
        public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();

            if (societyInfoService == null) {
                societyInfoService = new SocietyInfoQueryServiceImpl(switch_context);
            }

            coverCityList = societyInfoService.queryAlreadyCoverCityInfo();

            if (coverCityList != null && coverCityList.size() > 0) {
                bundle.putString("result", "success");
            } else if (coverCityList != null && coverCityList.size() <= 0) {
                bundle.putString("result", "error");
            } else if (coverCityList == null) {
                bundle.putString("result", "timeout");
            }
            message.setData(bundle);
            GetAlreadyCoverCityHandler.sendMessage(message);
        }
    }

    /**
     * Grid adapter over hotCityList; a null or empty list gives zero cells.
     */
    private class ShowHotCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotCityList != null && hotCityList.size() > 0 ? hotCityList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return hotCityList != null && hotCityList.size() > 0 ? hotCityList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return hotCityList != null && hotCityList.size() > 0 ? position : 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(switch_context).inflate(R.layout.adapter_check_housing_select_city, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every fourth cell, positions 3, 7, 11 and so on, hides its right divider too; the
            // left divider is hidden in both branches.
            if (position % 4 == 3) {
                viewHolder.select_city_left_line.setVisibility(View.INVISIBLE);
                viewHolder.select_city_right_line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.select_city_left_line.setVisibility(View.INVISIBLE);
                viewHolder.select_city_right_line.setVisibility(View.VISIBLE);
            }

            viewHolder.search_soreicy_city_name.setText(hotCityList.get(position).getCityName());
            // A click saves this hot city and closes the page. The listener is set on each
            // binding, so a recycled view always saves the city at its current position.
            viewHolder.search_soreicy_city_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSwitchCityInfo(hotCityList.get(position));
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView search_soreicy_city_name;
            private View select_city_left_line;
            private View select_city_right_line;

            public ViewHolder(View view) {
                this.search_soreicy_city_name = (TextView) view.findViewById(R.id.adapter_check_select_city_tv);

                this.select_city_left_line = view.findViewById(R.id.adapter_check_select_city_left_line);

                this.select_city_right_line = view.findViewById(R.id.adapter_check_select_city_right_line);
            }

        }
    }

    /**
     * Builds section letters for a search result: the first character of each city's sign, with
     * duplicates removed and first-seen order kept. Example: signs starting B, S, B give [B, S];
     * at i 0 the inner loop, walking back from the end, removes the B at index 2. Each sign must
     * be non-null and non-empty for substring to succeed.
     */
    private List<String> loadSearchAdapter(List<City> list) {
        List<String> signList1 = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String split_str = list.get(i).getCitySign();
            String citySign = split_str.substring(0, 1);
            signList1.add(citySign);
        }

        for (int i = 0; i < signList1.size() - 1; i++) {
            for (int j = signList1.size() - 1; j > i; j--) {
                if (signList1.get(j).equals(signList1.get(i))) {
                    signList1.remove(j);
                }
            }
        }

        return signList1;
    }

    /**
     * Builds the same de-duplicated letter list as loadSearchAdapter, from coverCityList, and sets
     * the main list's adapter. It runs only after a successful fetch, so coverCityList has items
     * here.
     */
    private void loadPageAdapter() {


        List<String> signList1 = new ArrayList<String>();
        for (int i = 0; i < coverCityList.size(); i++) {
            String split_str = coverCityList.get(i).getCitySign();
            String citySign = split_str.substring(0, 1);
            signList1.add(citySign);
        }

        for (int i = 0; i < signList1.size() - 1; i++) {
            for (int j = signList1.size() - 1; j > i; j--) {
                if (signList1.get(j).equals(signList1.get(i))) {
                    signList1.remove(j);
                }
            }
        }
        coverCityAdapter = new alreadyCoverCityAdapter(coverCityList, signList1);
        switch_city_lv.setAdapter(coverCityAdapter);
    }

    /**
     * One row per section letter, each holding a nested ListView of the cities whose sign starts
     * with that letter. Used both for the main list and for search results.
     */
    private class alreadyCoverCityAdapter extends BaseAdapter {
        private List<String> signList;
        private List<City> allCityList;

        public alreadyCoverCityAdapter(List<City> listAppintment, List<String> arry) {
            this.allCityList = listAppintment;
            this.signList = arry;

        }

        @Override
        public int getCount() {
            return signList != null && signList.size() > 0 ? signList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return signList != null && signList.size() > 0 ? signList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return signList != null && signList.size() > 0 ? position : 0;
        }

        //绑定导航字母和城市的位置值
        public int getPositionForSection(int section) {

            for (int i = 0; i < getCount(); i++) {
                String sortStr = signList.get(i);
                char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);

                if (firstChar == section) {
                    return i;
                }
            }
            return hotCityList != null && hotCityList.size() > 0 ? -3 : -2;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View signView;
            viewHolder holder;
            if (convertView == null) {
                signView = LinearLayout.inflate(
                        switch_context,
                        R.layout.adapter_check_housing_select_borough_item,
                        null);
                holder = new viewHolder(signView);
                signView.setTag(holder);
            } else {
                signView = convertView;
                holder = (viewHolder) signView.getTag();
            }
            // Rebuilt on every getView: scans all cities for those whose sign starts with this
            // row's letter and copies their fields into new City objects. A null or empty sign
            // never matches.
            String city_hint = signList.get(position);
            holder.allcity_sign_tv.setText(city_hint);
            List<City> list = new ArrayList<City>();
            for (int i = 0; i < allCityList.size(); i++) {
                String citySign = allCityList.get(i).getCitySign();
                String sign = null;
                if (!StringUtil.isNull(citySign)) {
                    sign = citySign.substring(0, 1);
                }
                City city = new City();
                if (city_hint.equals(sign)) {
                    city.setCityName(allCityList.get(i).getCityName());
                    city.setCityId(allCityList.get(i).getCityId());
                    city.setCitySign(allCityList.get(i).getCitySign());
                    city.setState(allCityList.get(i).getState());
                    if (allCityList.get(i).getProvinceId() != null) {
                        city.setProvinceId(allCityList.get(i).getProvinceId());
                    }
                    if (!StringUtil.isNull(allCityList.get(i).getProvinceName())) {
                        city.setProvinceName(allCityList.get(i).getProvinceName());
                    }

                    list.add(city);
                }
            }

            if (list != null && list.size() > 0) {
                holder.allcity_name_listview.setAdapter(new allCityNameAdapter(switch_context, list));
                ViewGroup.LayoutParams params = holder.allcity_name_listview.getLayoutParams();
                // The nested list gets a fixed height so the outer list shows all of its rows:
                // 40dp per city plus 1dp times (count / 2 - 4), with integer division. Example: 3
                // cities give 3 × 40dp plus 1dp × (1 - 4), that is 120dp minus 3dp, each part
                // converted to pixels separately.
                params.height = ActivityUtil.dip2px(switch_context, 40) * list.size() + ActivityUtil.dip2px(switch_context, 1) * (list.size() / 2 - 4);
                holder.allcity_name_listview.setLayoutParams(params);
            } else {
                holder.allcity_name_listview.setAdapter(null);
            }

            return signView;
        }

        class viewHolder {
            private TextView allcity_sign_tv;
            private ListView allcity_name_listview;


            public viewHolder(View view) {
                this.allcity_sign_tv = (TextView) view.findViewById(R.id.check_housing_allcity_sign_tv);
                this.allcity_name_listview = (ListView) view.findViewById(R.id.check_housing_allcity_name_listview);
            }

        }
    }

    /**
     * Lists the cities of one section inside a row of alreadyCoverCityAdapter.
     */
    private class allCityNameAdapter extends BaseAdapter {
        private Context mcontext;
        private List<City> allCityNameList;

        public allCityNameAdapter(Context context, List<City> list) {
            this.mcontext = context;
            this.allCityNameList = list;
        }

        @Override
        public int getCount() {
            return allCityNameList != null && allCityNameList.size() > 0 ? allCityNameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return allCityNameList != null && allCityNameList.size() > 0 ? allCityNameList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return allCityNameList != null && allCityNameList.size() > 0 ? position : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(mcontext, R.layout.adapter_choose_city_name_list, null);
                viewHolder = new ViewHolder();
                viewHolder.letter_name = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(viewHolder);
            }

            //判断城市是否可用
            String enabled = allCityNameList.get(position).getState();
            // Only the state text "enabled" selects the other color list; any other state, null
            // included, gets the default one. A click saves the city whatever its state.
            if ("enabled".equals(enabled)) {
                viewHolder.letter_name.setTextColor(getResources().getColorStateList(R.drawable.activity_search_society_city_bg_other));
            } else {
                viewHolder.letter_name.setTextColor(getResources().getColorStateList(R.drawable.activity_search_society_city_bg));
            }
            viewHolder.letter_name.setText(allCityNameList.get(position).getCityName());

            viewHolder.letter_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSwitchCityInfo(allCityNameList.get(position));
                }
            });

            return convertView;
        }


        private class ViewHolder {
            private TextView letter_name;
        }

    }

    /**
     * 切换地址保存到SharedPreferences
     *
     * @param city 选择城商圈
     */
    private void saveSwitchCityInfo(City city) {
        // Coordinates are written only when a location result exists; otherwise earlier switch_lat
        // and switch_lng values stay. String.valueOf turns a null province id into the text
        // "null".
        SharedPreferences switchSharedPreferences = switch_context.getSharedPreferences("switch_title", Context.MODE_PRIVATE);
        SharedPreferences.Editor switchEditor = switchSharedPreferences.edit();

        if (locationInfoMap != null && locationInfoMap.size() > 0) {
            switchEditor.putString("switch_lat", String.valueOf(locationInfoMap.get("lat")));
            switchEditor.putString("switch_lng", String.valueOf(locationInfoMap.get("lng")));
        }

        switchEditor.putString("switch_city_name", city.getCityName());
        switchEditor.putString("switch_city_id", String.valueOf(city.getCityId()));
        switchEditor.putString("switch_province_name", city.getProvinceName());
        switchEditor.putString("switch_province_id", String.valueOf(city.getProvinceId()));
        switchEditor.putString("switch_city_time", String.valueOf(System.currentTimeMillis()));
        switchEditor.commit();


        // Clears the saved borough choice, which belonged to the previous city.
        SharedPreferences oldPreferences = switch_context.getSharedPreferences("get_choose_borough", Context.MODE_PRIVATE);
        SharedPreferences.Editor oldEditor = oldPreferences.edit();
        oldEditor.putString("get_choose_boroughid_select", "");
        oldEditor.putString("get_choose_boroughname_select", "");
        oldEditor.putString("get_choose_boroughsign_select", "");
        oldEditor.commit();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("switch_city", city);
        intent.putExtras(bundle);
        // The caller receives result code 301 with the city under "switch_city"; finish ends the
        // page right after.
        setResult(301, intent);
        finish();
    }

    /**
     * Shows the progress dialog, replaces any running location client with a newly configured one,
     * and starts a worker that polls for the listener's result. The dialog is created once and
     * reused on later refreshes.
     */
    private void startGetLocation() {
        if (dialog == null) {
            dialog = new ProgressDialog(switch_context);
        }
        dialog.setMessage("位置获取中，请稍等……");
        dialog.show();

        // Stopping the old client first leaves only the new one running.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开GPS
        option.setAddrType("all");// 返回的定位结果中包含地址信息
        option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
        option.setProdName("zan_society");// 设置产品线名称，自己定义的名字
        option.setScanSpan(999);// 定时定位，每隔多久扫描一次
        option.setPriority(LocationClientOption.GpsFirst);// 设置GPS优先
        option.disableCache(true);// 禁用缓存定位数据
        option.setPoiNumber(5); // 最多返回POI个数
        option.setPoiDistance(5000); // poi查询距离
        option.setPoiExtraInfo(true); // 查询时是否获取周边POI信息

        locationClient.setLocOption(option);
        // Each position the client delivers goes to LocationListener, which fills locationInfoMap.
        locationClient.registerLocationListener(new LocationListener());
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
        }
        // The worker waits for locationInfoMap alongside the client; its handler closes the
        // dialog.
        Thread thread = new Thread(new GetLocationRunnable());
        thread.start();
    }

    /**
     * 经纬度坐标反查详细地址
     *
     * @param lat
     * @param lng
     */
    private void getAddress(Double lat, Double lng) {
        // Starts an asynchronous reverse geocode of the rounded coordinates; the answer arrives in
        // onRegeocodeSearched on this activity. A new search object is made on each call.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key in search mode closes the search instead of the page, matching
        // title_left_listener; other keys, and back outside search mode, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && switch_city_search_lv.getVisibility() == View.VISIBLE) {
            switch_city_search_lv.setVisibility(View.GONE);
            switch_city_sidrbar.setVisibility(View.VISIBLE);
            switch_city_search_name.setText("");
            switch_city_search_name.setHint("请输入城市名称");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        // Stopping the client ends further location callbacks once the page is gone.
        if (locationClient != null) {
            locationClient.stop();
        }
        // 释放内存资源
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onEnd(SpeechError arg0) {

    }

    @Override
    public void onResults(ArrayList<RecognizerResult> recognizerResults,
                          boolean arg1) {
        // Joins, in order, the text of each result after StringUtil.getResult, skipping empty
        // pieces. Setting the search box text fires the text watcher, so recognized speech runs
        // the same city filter as typing.
        if (recognizerResults != null) {
            StringBuilder result = new StringBuilder();
            for (RecognizerResult recognizerResult : recognizerResults) {

                if (!StringUtil.isNull(recognizerResult.text)) {
                    String str = StringUtil.getResult(recognizerResult.text);
                    if (!StringUtil.isNull(str)) {
                        result.append(str);
                    }
                }
            }
            String langStr = String.valueOf(result);
            if (!StringUtil.isNull(langStr)) {
                // 设置搜索名称
                switch_city_search_name.setText(langStr);

            }

        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 0 with a formatted address stores anything. The stored values come from the
        // location listener and QueryCityIdThread; only the formatted address comes from this
        // result. initializeLocation then redraws the located city area from these values.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                String township = regeocodeAddress.getTownship();
                String street = streetNumber.getStreet();
                String formatAddress = regeocodeAddress.getFormatAddress();
                SharedPreferences locationShared = switch_context.getSharedPreferences("location_title", Context.MODE_PRIVATE);
                SharedPreferences.Editor locationEditor = locationShared.edit();
                locationEditor.putString("location_lat", String.valueOf(locationInfoMap.get("lat")));
                locationEditor.putString("location_lng", String.valueOf(locationInfoMap.get("lng")));
                locationEditor.putString("location_privince", locationInfoMap.get("province"));
                locationEditor.putString("location_city", locationInfoMap.get("city"));
                locationEditor.putString("location_city_id", String.valueOf(cityId));
                locationEditor.putString("location_district", locationInfoMap.get("district"));
                locationEditor.putString("location_district_id", String.valueOf(boroughId));
                locationEditor.putString("location_street", locationInfoMap.get("street"));
                locationEditor.putString("location_address", formatAddress);
                locationEditor.commit();
                initializeLocation();
            }
        }

    }

    /**
     * Checks locationInfoMap up to five times, sleeping one second after each empty check, so it
     * waits about five seconds at most. It reports success as soon as the listener has stored a
     * position, otherwise error.
     */
    private class GetLocationRunnable implements Runnable {
        public void run() {
            // Cleared first so a position from an earlier run is not taken as a new one.
            locationInfoMap = null;
            for (int i = 0; i < 5; i++) {
                if (locationInfoMap == null || locationInfoMap.size() <= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            Message message = new Message();
            Bundle bundle = new Bundle();
            if (locationInfoMap != null && locationInfoMap.size() > 0) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            getLocationHandler.sendMessage(message);
        }
    }

    /**
     * Runs for each position the client delivers. Only the three accepted types below build a new
     * map and start a city id lookup; any other type is ignored, which leaves the polling worker
     * waiting.
     */
    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                // 61 ： GPS定位结果
                // 65 ： 定位缓存的结果
                // 161： 网络定位结果
                int locType = location.getLocType();
                if (locType == 61 || locType == 65 || locType == 161) {
                    locationInfoMap = new HashMap<String, String>();
                    // Coordinates are rounded half up to six decimals; for example, 31.2304163
                    // becomes 31.230416.
                    BigDecimal decimal_lat = new BigDecimal(location.getLatitude());
                    BigDecimal decimal_lng = new BigDecimal(location.getLongitude());
                    double_lat = decimal_lat.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double_lng = decimal_lng.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
                    locationInfoMap.put("lat", String.valueOf(double_lat));
                    locationInfoMap.put("lng", String.valueOf(double_lng));
                    // Address parts are stored only when non-empty, so later reads of a missing
                    // key get null.
                    if (!StringUtil.isNull(location.getAddrStr())) {
                        locationInfoMap.put("address", location.getAddrStr());
                    }
                    if (!StringUtil.isNull(location.getCity())) {
                        locationInfoMap.put("city", location.getCity());
                    }
                    if (!StringUtil.isNull(location.getProvince())) {
                        locationInfoMap.put("province", location.getProvince());
                    }
                    if (!StringUtil.isNull(location.getDistrict())) {
                        locationInfoMap.put("district", location.getDistrict());
                    }
                    if (!StringUtil.isNull(location.getStreet())) {
                        locationInfoMap.put("street", location.getStreet());
                    }

                    //查询定位城商圈id
                    Thread thread = new Thread(new QueryCityIdThread(location.getCity(), location.getProvince(), location.getDistrict()));
                    // The lookup receives city, province and district in that order, matching the
                    // constructor's parameter order.
                    thread.start();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation arg0) {
        }

    }

    /**
     * Looks up served city and borough ids for the located names, stores them in cityId and
     * boroughId, and then sends what 1 to QueryCityIdHandler. A key missing from the result map
     * gives -1.
     */
    private class QueryCityIdThread implements Runnable {
        private String cityName;
        private String boroughName;
        private String provideName;

        public QueryCityIdThread(String cName, String pName, String bName) {
            this.cityName = cName;
            this.provideName = pName;
            this.boroughName = bName;
        }

        @Override
        public void run() {
            if (queryService == null) {
                queryService = new SocietyIndexQueryServiceImpl();
            }
            Message message = QueryCityIdHandler.obtainMessage();
            Map<String, Integer> resultMap = new HashMap<String, Integer>();
            resultMap = queryService.queryCityIdByCityName(switch_context, cityName, provideName, boroughName);
            cityId = resultMap.containsKey("cityId") ? resultMap.get("cityId") : -1;
            boroughId = resultMap.containsKey("boroughId") ? resultMap.get("boroughId") : -1;
            message.what = 1;
            QueryCityIdHandler.sendMessage(message);
        }

    }
}
