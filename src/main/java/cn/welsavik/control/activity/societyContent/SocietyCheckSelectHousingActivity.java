/*
 * Lets the user pick a housing estate in their city and district and settle into it. On start it
 * reads the location cached in the "location_title" preferences and takes one of three paths. If
 * the city and district ids are valid, it loads the estate list at once. If only the names are
 * cached, it resolves the ids first. If nothing is cached, it takes a fresh location fix, resolves
 * the ids, reverse-geocodes the point, saves the result to preferences and then loads the list.
 * Background threads report back through Handlers on the main thread, and the list is filtered by
 * typed or spoken text and shown ten rows at a time. Tapping a row opens a confirm dialog;
 * confirming sends the settle request, which needs a login, and on success it updates the global
 * member state and writes it to XML.
 */
package cn.welsavik.control.activity.societyContent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import cn.welsavik.control.activity.MemberRecommendHoursing;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Society;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.SocietyInfoQueryService;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.service.impl.SocietyInfoQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocationUtil;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FooterLoadingLayout;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标记小区
 *
 */
public class SocietyCheckSelectHousingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, RecognizerDialogListener {
	
    /**
     * Set in onCreate to the newest instance; onDestroy does not reset it to null.
     */
    public static SocietyCheckSelectHousingActivity housing_instance = null ;
    //上下文
	private Context check_context ;
	
	//page控件
	private TextView title_tv ;
	private LinearLayout title_left_ll ;
	private EditText check_society_name ;//小区名称
	private LinearLayout check_society_borough_ll ;
	private LinearLayout mark_select_city_ll ;
	private LinearLayout mark_select_borough_ll ;
	private TextView mark_select_city_tv ;//选择城市
	private TextView mark_select_borough_tv ;//选择区县
	private RelativeLayout check_society_voice_rl ;//语音输入listener
	private LinearLayout check_society_hint_ll ;
	/**
	 * Pull gestures are turned off in registerView, so more rows load only through the footer
	 * listener that changeCardListView registers.
	 */
	private PullToRefreshListView check_society_info_list ;//小区信息 list
	/**
	 * The inner ListView of the pull-to-refresh widget; adapters and the item click listener are
	 * attached here, not to the wrapper.
	 */
	private ListView listView ;
	private LoadStateView loadStateView ;
	
	//页面变量声明
	private List<Housing> housingList = null ;
	/**
	 * The source that paging reads from: either a copy of the whole housingList or the rows that
	 * match the current search text. loadMoreSearch slices it ten at a time.
	 */
	private List<Housing> changedList = new ArrayList<Housing>() ;//字符改变后的list
	/**
	 * The rows shown right now. The adapter keeps this same list object, so appending a page and
	 * calling notifyDataSetChanged makes the new rows appear without building a new adapter.
	 */
	private List<Housing> housingList2 = new ArrayList<Housing>() ;//显示list
	private GeocodeSearch geocoderSearch ;
	/**
	 * HTML holding four anchors, built by setNoInfoHint and turned into clickable text by
	 * changeHintData.
	 */
	private StringBuilder actionText = null ;
	/**
	 * The four hint pieces become the link texts. Their href values are the literal field names,
	 * which MyclickSpan compares against.
	 */
	private String  hintBefore = "" ; //无数据提示
	private String  hintAfter = "" ;
	private String  hintAgo = "" ;
	private String  hintLeft = "" ;
	/**
	 * "loadApp" comes from the intent extras and makes leaving open SocietyIndexActivity. "login"
	 * is set by addSettle when the user is not logged in, and onRestart uses it up to resend the
	 * settle request.
	 */
	private String activityFlag = null ;
	private City city = null ;
	private Borough borough = null ;
	/**
	 * Holds the cached province, city, district, their ids and the coordinates.
	 * onRegeocodeSearched writes it and initializePage reads it on the next start.
	 */
	private SharedPreferences preferences ;//保存地理位置等信息
	private TextView dialog_message_tv ; //标记小区dialog 
	private Dialog checkHousingDialog = null ;
	private Button cancleCheck ;//取消标记
    private Button determineCheck ;//确定标记
	//定位所需变量声明
	private LocationClient locationClient ;
	/**
	 * Written by the location listener or by initializePage, polled by GetLocationRunnable, and
	 * read by QueryCityIdThread and onRegeocodeSearched. A null or empty map means no fix yet.
	 */
	private Map<String,String> locationInfoMap ;
	private ProgressDialog progressDialog =null ; 
	/**
	 * location_lat and location_lng hold a fresh fix rounded to six decimals. double_lat and
	 * double_lng are the cached strings, which may be empty; they are sent to the server and used
	 * for distances.
	 */
	private Double location_lat ;//纬度
	private Double location_lng ;//经度
	private String double_lat ;
	
	private String double_lng ;
	
	//语音输入所需变量
	private RecognizerDialog iatDialog;
	private String mInitParams ;
	
	//服务器访问所需变量
	private int currentPage = 1 ;//加载更多当前页
	private int totalPage = 0 ;
	private SocietyInfoQueryService infoQueryService; 
	/**
	 * Created anew on each settle request. infoQueryService is created once and reused for list
	 * queries.
	 */
	private SocietyInfoQueryService querySocietyInfoService = null ;
	
    //适配器
    private CheckHousingAdapter housingAdapter = null ;
	
	//具体方法 	
	/**
     * 初始化布局   
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registerView must run before initializePage and bindListener, because both of them use
		// the view fields it fills in.
		super.onCreate(savedInstanceState);
		//去掉系统自带的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
	    setContentView(R.layout.activity_check_society) ;

		check_context = this ;
		housing_instance = this ;
		ExitUtil.getInstance().addActivity(this);
		//注册控件
		registerView() ;
		//控件初始化
		initializePage() ;
		//绑定监听
		bindListener() ;
	}
	
	/**
     * 注册控件
     */
	 private void registerView() {
		 //page控件
		title_tv = (TextView) findViewById(R.id.title_tv) ;
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll) ;
		check_society_name = (EditText) findViewById(R.id.check_society_name) ;
		// Drops focus from the name box so it does not take focus, and likely the soft keyboard,
		// as soon as the page opens.
		check_society_name.clearFocus();
		check_society_borough_ll = (LinearLayout) findViewById(R.id.check_society_borough_ll) ;
		mark_select_city_ll = (LinearLayout) findViewById(R.id.mark_select_city_ll) ;
		mark_select_borough_ll = (LinearLayout) findViewById(R.id.mark_select_borough_ll) ;
		mark_select_city_tv = (TextView) findViewById(R.id.mark_select_city_tv) ;
		mark_select_borough_tv = (TextView) findViewById(R.id.mark_select_borough_tv) ;
		check_society_voice_rl = (RelativeLayout) findViewById(R.id.check_society_voice_rl) ;
		check_society_hint_ll  = (LinearLayout) findViewById(R.id.check_society_hint_ll) ;
		check_society_info_list = (PullToRefreshListView) findViewById(R.id.check_society_info_list) ;
		listView = check_society_info_list.getRefreshableView();
		check_society_info_list.setMode(PullToRefreshBase.Mode.DISABLED) ;
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView) ;
	}

	 /**
	  * 初始化页面
	  */
	private void initializePage() {
		//头部标题
		title_tv.setText("选择小区") ;
		title_left_ll.setVisibility(View.VISIBLE);
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving the page after a first launch opens the community home page first, so
				// the user does not drop out of the app.
				if(!StringUtil.isNull(activityFlag) && "loadApp".equals(activityFlag)){
					Intent intent = new Intent(check_context, SocietyIndexActivity.class) ;
					startActivity(intent) ;
				}
				finish();
			}
		});
		check_society_borough_ll.setVisibility(View.VISIBLE);
		mark_select_city_ll.setVisibility(View.VISIBLE) ;
		mark_select_borough_ll.setVisibility(View.VISIBLE) ;
		// Mode 0 is MODE_PRIVATE.
		preferences = check_context.getSharedPreferences("location_title", 0) ;
		String location_province = preferences.getString("location_privince", "") ;
		String location_city = preferences.getString("location_city", "");
		String location_district = preferences.getString("location_district", "") ;
		double_lat = preferences.getString("location_lat", "") ;
		double_lng = preferences.getString("location_lng", "") ;
		mark_select_city_tv.setText(location_city);
		mark_select_borough_tv.setText(location_district);
		//标记小区page显示所需数据
		String cityId = preferences.getString("location_city_id", "") ;
		String boroughId = preferences.getString("location_district_id", "") ;
		// Ids that are missing or equal to "-1" count as unknown. onRegeocodeSearched can store
		// "-1" when the id lookup failed, so that case is sent back through the lookup on the next
		// start.
		if(StringUtil.isNull(cityId) ||  StringUtil.isNull(boroughId) || "-1".equals(cityId) || "-1".equals(boroughId)){
			// With no cached names at all, the city and district selectors stay hidden until
			// getLocationHandler shows them after the location wait ends.
			if(StringUtil.isNull(location_province) || StringUtil.isNull(location_city) || StringUtil.isNull(location_district)){
				mark_select_city_ll.setVisibility(View.GONE) ;
				mark_select_borough_ll.setVisibility(View.GONE) ;
				//定位
				startGetLocation() ;
			}else{//进行省市区判断查询并保存，地理坐标存在的情况下查询附近小区
				if(progressDialog == null){
					progressDialog = new ProgressDialog(check_context);
				}
				progressDialog.setMessage("正在获取城市信息，请稍等……");
				// Refills locationInfoMap from the cache so that onRegeocodeSearched can write the
				// same values back along with the resolved ids.
				locationInfoMap = new HashMap<String, String>() ;
				locationInfoMap.put("lat", double_lat) ;
				locationInfoMap.put("lng", double_lng) ;
				locationInfoMap.put("province", location_province) ;
				locationInfoMap.put("city", location_city) ;
				locationInfoMap.put("district", location_district) ;
				locationInfoMap.put("street", preferences.getString("location_street", "")) ;
				// Resolves the ids from the cached names off the main thread.
				// QueryCityIdTwoHandler then starts the reverse geocode.
				Thread thread = new Thread(new QueryCityIdTwoThread(location_city,location_province,location_district)) ;
				thread.start() ;
			}
		}else{
			// Both ids are valid, so the estate list is loaded straight away and the dialog closes
			// in QueryLocationHandle.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(check_context);
			}
			progressDialog.setMessage("数据加载中，请稍等……");
			progressDialog.show() ;
			// The ids come from String.valueOf of an Integer written by onRegeocodeSearched, so
			// they parse as numbers. Any other text would make Integer.valueOf throw
			// NumberFormatException.
			Thread thread = new  Thread(new QueryLocationHousing(Integer.valueOf(cityId),Integer.valueOf(boroughId))) ;
            thread.start() ;
			// Builds city and borough so the borough picker gets a city, and so the selection is
			// known without a lookup.
			city = new City() ;
			city.setCityId(Integer.valueOf(cityId)) ;
			city.setCityName(location_city) ;
			borough = new Borough() ;
			borough.setBoroughId(Integer.parseInt(boroughId)) ;
			borough.setBorougName(location_district) ;
		}
		// activityFlag is read after the loading branches. It matters only later, for the back
		// action, key presses and the settle success path.
		if(getIntent().getExtras() != null){
			activityFlag = getIntent().getExtras().getString("activityFlag") ;
		}
		check_society_hint_ll.setVisibility(View.VISIBLE) ;
		 //语音输入所需资源
		mInitParams = "appid=YOUR_APP_ID" ;
	    // Speech results come back through onResults, which writes them into the name box.
	    iatDialog = new RecognizerDialog(this, mInitParams);  
	    iatDialog.setListener(this);
	    // The confirm dialog is built now, so the first row tap only has to change its message.
	    setCheckHousingDialog() ;
	    setNoInfoHint("该区域下暂无小区，", "点我添加小区！", "也可以先去", "逛逛！") ;
	}
	 
    /**
     * 拼接提示信息
     * @param hintA
     * @param hintB
     * @param hintC
     * @param hintD
     */
    private void setNoInfoHint(String hintA , String hintB, String hintC ,String hintD ){
    	// Replaces actionText with four anchors, in order: lead text, link, lead text, link. Each
    	// href is a literal name such as 'hintAfter', which Html.fromHtml turns into a URLSpan
    	// with that name as its URL.
    	actionText = new StringBuilder();
	    hintBefore  = hintA ;
	    hintAfter =  hintB;
	    hintAgo   = hintC;
	    hintLeft   = hintD;
	    actionText.append("<a style=\"text-decoration:none;\" href='hintBefore'>"+hintBefore+"</a>");  
	    actionText.append("<a style=\"text-decoration:none;\" href='hintAfter'>"+hintAfter+"</a>");  
	    actionText.append("<a style=\"text-decoration:none;\" href='hintAgo'>"+ hintAgo +"</a>");  
	    actionText.append("<a style=\"text-decoration:none;\" href='hintLeft'>"+ hintLeft +"</a>");
    }
    
	/**
	 * 控件绑定监听
	 */
	private void bindListener() {
		check_society_name.addTextChangedListener(textChangedListener);
		check_society_voice_rl.setOnClickListener(check_society_voice_listener);
		listView.setOnItemClickListener(check_society_info_listener);
		mark_select_city_ll.setOnClickListener(mark_select_city_listener);
		mark_select_borough_ll.setOnClickListener(mark_select_borough_listener);
    }
	
	/**
	 * Runs on the main thread with the result from QueryLocationHousing. By then housingList,
	 * currentPage and totalPage are already set, so on success changeCardListView(true) shows the
	 * first page.
	 */
	private Handler QueryLocationHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result") ;
			check_society_info_list.onRefreshComplete(currentPage, totalPage) ;
			if(progressDialog != null){
			   progressDialog.dismiss();
			}
			if(loadStateView != null){
				loadStateView.stopLoad();
			}
			if("success".equals(result)){
				changeCardListView(true);
			}else{
			    // No estates: the list is cleared and the no-result view shows the hint with its
			    // two clickable links, or a toast when that view is missing.
			    listView.setAdapter(null);
			    if(loadStateView != null){
			    	loadStateView.showNoResultTwo();
				    setNoInfoHint("该区域下暂无小区，", "点我添加小区！", "也可以先去", "逛逛！") ;
				    changeHintData(actionText,"noResult") ;
			    }else{
			    	ToastUtil.showToast(check_context, "该区域下暂无小区！", Toast.LENGTH_SHORT) ;
			    }

			}
			
		}
	} ; 
	/**
	 * Receives the result of addSettleThread. On failure it uses a network check to tell a lost
	 * connection apart from a refusal; on success it closes the city and borough pickers, updates
	 * the global member state, saves it and leaves the page.
	 */
	private Handler addSettleHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result") ;
			if(progressDialog != null && progressDialog.isShowing()){
			    progressDialog.dismiss();
			}
			if(StringUtil.isNull(result) || !"success".equals(result)){
				if(ActivityUtil.checkNetWork(check_context)){
					ToastUtil.showToast(check_context, "入住失败!", Toast.LENGTH_SHORT) ;
				}else{
					ToastUtil.showToast(check_context, "入住失败，网络未连接", Toast.LENGTH_SHORT) ;
				}
				
			}else{
				if(SocietyCheckSelectCityActivity.city_instance != null ){
					SocietyCheckSelectCityActivity.city_instance.finish() ;
				}
				if(SocietyCheckSelectBoroughActivity.borough_instance != null){
					SocietyCheckSelectBoroughActivity.borough_instance.finish();
				}
				//更新用户信息 、存入XML文件
				CommonConstant.MEMBER_INFO.setHoursingId(selectHousing.getId());
				CommonConstant.MEMBER_INFO.setHoursing(selectHousing.getName()); ;
				CommonConstant.HOUSING_INFO = new Housing() ;
				// HOUSING_INFO ends up pointing to the same Housing object as selectHousing and
				// the member record, so a change through any one of them shows in the others.
				CommonConstant.HOUSING_INFO = selectHousing ;
				CommonConstant.MEMBER_INFO.setHousing(selectHousing);
				// A positive society id creates a Society that carries only that id; otherwise the
				// global society is cleared.
				if(selectHousing.getSocietyId() != null && selectHousing.getSocietyId() > 0){
					CommonConstant.SOCIETY_INFO = new Society() ;
					CommonConstant.SOCIETY_INFO.setId(selectHousing.getSocietyId()) ;
				}else{
					CommonConstant.SOCIETY_INFO = null;
				}
				// Saves the updated member to XML so the new estate is kept after the app
				// restarts.
				MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(check_context) ;
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO) ;
				ToastUtil.showToast(check_context,"入住成功！" , Toast.LENGTH_SHORT) ;
				if(!StringUtil.isNull(activityFlag) && "loadApp".equals(activityFlag)){
					//首次加载App打开社区主页
					Intent intent = new Intent(check_context, SocietyIndexActivity.class) ;
					startActivity(intent) ;
				}
				finish();
			}
			// Runs after both outcomes, putting back the empty name box and its prompt that the
			// row click had replaced.
			check_society_name.setText(""); 
			check_society_name.setHint("请输入小区名字");
		};
	};
	
	//输入监听
	private String  searchInfo = null ;
	/**
	 * Filters the loaded estates each time the text changes. A row stays if its name, or its
	 * detail address when it has one, contains the text; String.contains is case-sensitive. Typing
	 * into the box and voice results both arrive here.
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchInfo = s.toString()  ;
			if(!StringUtil.isNull(searchInfo)){
				if(housingList != null && housingList.size() > 0){
					// Matches go into a fresh changedList, so loadMoreSearch pages through the
					// filtered rows instead of the whole list.
					changedList = new ArrayList<Housing>() ;
					for(int i = 0 ; i < housingList.size() ; i++){
						if(housingList.get(i).getName().contains(searchInfo) || 
								(housingList.get(i).getAddress() != null && !StringUtil.isNull(housingList.get(i).getAddress().getDetailAddress()) && housingList.get(i).getAddress().getDetailAddress().contains(searchInfo))){
							changedList.add(housingList.get(i)) ;
						}
					}
					if(changedList != null && changedList.size() > 0){
						if(loadStateView != null){
						    loadStateView.stopLoad();
						}
						currentPage = 1 ;
						// Ceiling division into pages of ten: 23 matches give 2 + 1 = 3 pages, and
						// exactly 20 matches give 2.
						totalPage = changedList.size() % 10 == 0 ? changedList.size() / 10 : changedList.size() / 10 + 1 ;
						// Passing false only re-registers the load-more and last-item listeners;
						// passing true would replace the filtered rows with the whole list.
						changeCardListView(false) ;
						housingList2 = new ArrayList<Housing>() ; 
						// Shows just the first ten matches; the rest are added by loadMoreSearch.
						if(changedList.size() >= 10){
							for(int i = 0 ; i < 10 ; i++){
								housingList2.add(changedList.get(i)) ;
							}
							housingAdapter = new CheckHousingAdapter(housingList2) ;
							listView.setAdapter(housingAdapter) ;
						}else{
							housingList2.addAll(changedList) ;
							housingAdapter = new CheckHousingAdapter(housingList2) ;
							listView.setAdapter(housingAdapter) ;
						}
						check_society_info_list.onRefreshComplete(currentPage, totalPage) ;
					}else{
						// No match: the list and the location hint are hidden, and the no-search
						// view names the text the user searched for.
						listView.setAdapter(null);
						check_society_hint_ll.setVisibility(View.GONE);
						check_society_info_list.onRefreshComplete(1, 0) ;
						if(loadStateView != null){
							loadStateView.showNoSearchPage();
							setNoInfoHint("您搜索的小区【"+searchInfo+"】暂未开通，", "点我添加小区！", "也可以先去", "逛逛！") ;
							changeHintData(actionText,"noSearch") ;
						}else{
							ToastUtil.showToast(check_context, "您搜索的小区暂未开通！", Toast.LENGTH_SHORT) ;
						}
					}
				}else{
					// Nothing is loaded to filter yet, so the list is simply cleared.
					listView.setAdapter(null);
					check_society_hint_ll.setVisibility(View.GONE) ;
				}
			}else{
				if(loadStateView != null &&  loadStateView.isShown()){
					loadStateView.stopLoad();
				}
				listView.setAdapter(null);
				// Empty text brings back the whole list from its first page and shows the location
				// hint again.
				changeCardListView(true) ;
				check_society_hint_ll.setVisibility(View.VISIBLE) ;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	} ;
	
	private View.OnClickListener check_society_voice_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			iatDialog.show();
		}
	};
	
	private Housing selectHousing = null ;
	private AdapterView.OnItemClickListener check_society_info_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View converView, int position,long id) {
			// The clicked position is reduced by one before it indexes the adapter, so position 1
			// selects the first estate.
			selectHousing = housingAdapter.getItem(position-1) ;
			check_society_name.setText(selectHousing.getName());
			check_society_name.setHint("");
			String hintStr = "您确定要入住 "+ selectHousing.getName()+" 吗?"  ;
			SpannableString praiseStr=new SpannableString(hintStr);
			// The colour starts at index 7, just after "您确定要入住 ", and ends before the space that
			// precedes "吗". For the name "ABC", "吗" is at index 11, so the span covers 7 to 10 (10
			// excluded), which is exactly "ABC".
			praiseStr.setSpan(new ForegroundColorSpan(0xff0f76c4), 7,(praiseStr.toString().lastIndexOf("吗")-1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// setCheckHousingDialog also sets dialog_message_tv, so it has to run before the
			// message is set.
			if(checkHousingDialog == null){
				setCheckHousingDialog() ;
			}
			dialog_message_tv.setText(praiseStr);
			checkHousingDialog.show();
		}
		
	};

	
	/**
	 * 设置标记小区dialog
	 */
	private void  setCheckHousingDialog(){
		  // Builds the dialog from a shared two-button layout. Cancel only closes it, and confirm
		  // closes it and calls addSettle.
		  checkHousingDialog = new Dialog(check_context,R.style.dialog);
	      View view = LinearLayout.inflate(check_context, R.layout.dialog_delete_member_mood_flag, null);  
          checkHousingDialog.setContentView(view);  
          dialog_message_tv = (TextView) view.findViewById(R.id.dialog_message_tv) ;
          dialog_message_tv.setText("您确定要入住该小区吗？");
          cancleCheck = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag) ;
          determineCheck = (Button) view.findViewById(R.id.doalog_determine_delete_member_mood_flag) ;
          cancleCheck.setOnClickListener(cancleCheck_linear);
          determineCheck.setOnClickListener(determineCheck_linear);
	}
	
    private View.OnClickListener cancleCheck_linear = new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		if(checkHousingDialog != null && checkHousingDialog.isShowing()){
		  checkHousingDialog.dismiss();
		}
		
	  }
    };
	
    private View.OnClickListener determineCheck_linear = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	if(checkHousingDialog != null && checkHousingDialog.isShowing()){
    		checkHousingDialog.dismiss();
    	}
    	addSettle() ;
      }
    };
	/**
	 * 设置无数据提示文字及其点击链接
	 */
	private void changeHintData(StringBuilder actionText , String info){
		  if("noResult".equals(info)){
			   loadStateView.setNoResultTwoTextOther(Html.fromHtml(actionText.toString()));
		       //设置超链接
		       CharSequence text = loadStateView.setNoResultTwoText4().getText(); 
		       int ends = text.length(); 
		       Spannable spannable = (Spannable) loadStateView.setNoResultTwoText4().getText(); 
		       URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		       SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		       // Removing every span also removes the URLSpans, so only the MyclickSpans added
		       // below can respond to taps.
		       stylesBuilder.clearSpans();
		       for (URLSpan url : urlspan) {
		            MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),loadStateView.setNoResultTwoText4());
		            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		       }
		       loadStateView.setNoResultTwoText4().setText(stylesBuilder); 
		  }else if("noSearch".equals(info)){//搜索小区无结果信息
			  loadStateView.showNoSearchText(Html.fromHtml(actionText.toString()));
		   	   //设置超链接
		       CharSequence text = loadStateView.getNoSearchText().getText(); 
		       int ends = text.length(); 
		       Spannable spannable = (Spannable) loadStateView.getNoSearchText().getText(); 
		       URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		       SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		       stylesBuilder.clearSpans();
			   for (URLSpan url : urlspan) {
		            MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),loadStateView.getNoSearchText());
		            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		       loadStateView.getNoSearchText().setText(stylesBuilder); 
		  }
	}
	/**
	 * 提示文字点击效果
	 */
	class MyclickSpan extends ClickableSpan{
	      private String content;
	      private TextView textview ;
	      public MyclickSpan(String content,TextView textview1) {
	           this.content = content;
	           this.textview = textview1 ;
	      }
	      @Override
	      public void updateDrawState(TextPaint ds) {
	           super.updateDrawState(ds);
	           ds.setUnderlineText(false);
	           if(content.equals("hintAfter") || content.equals("hintLeft")){
	               ds.setColor( 0xff2EBBEF); 
	           }else{
	               ds.setColor(getResources().getColor(R.color.public_half_black));
	           }
	      }
	      @Override
	      public void onClick(View widget) {
	    	  textview.setClickable(false);
	          if(content.equals("hintAfter")){
	        	  // Clears the chosen district and opens the screen for recommending a new estate.
	        	  borough = null ;
	        	  Intent intent = new Intent(check_context, MemberRecommendHoursing.class);  
	      		  startActivity(intent); 
	          }else if(content.equals("hintLeft")){
	        	  // Goes to the community home page and closes this page.
	        	  Intent intent = new Intent(check_context, SocietyIndexActivity.class);  
			      startActivity(intent);  
			      finish();  
	          }
	      }
	}
	
	/**
	 * 加入小区
	 */
	private void addSettle(){
		// Logged in: the request runs off the main thread and addSettleHandle gets the result. Not
		// logged in: activityFlag becomes "login", so onRestart resends the request once the user
		// returns from the login screen.
		if(ActivityUtil.isLogin(check_context)){
			if(progressDialog == null){
				progressDialog = new ProgressDialog(check_context);
			}
			progressDialog.setMessage("数据提交中，请稍等……");
			progressDialog.show();
			Thread thread = new Thread(new addSettleThread()) ;
			thread.start();
		}else{
			activityFlag = "login" ;
            ActivityUtil.showLoginActivity(check_context);
		}
	}
	
	//刷新处理
	private void changeCardListView(  boolean reLoad  ){
        if(reLoad){
		    setAllHousingLoad() ; 
        }
		check_society_info_list.setLoadingMoreListener(new FooterLoadingLayout.LoadingMoreListener() {
			
			@Override
			public void loadingMore() {
				// Skips the request while the widget is already refreshing, so one page is not
				// added twice.
				if(!check_society_info_list.isRefreshing()){
				    loadMoreSearch();
				}
			}
		});
		check_society_info_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The end-of-list toast appears only after the last page is reached and when at
				// least ten estates were loaded.
				if(currentPage >= totalPage && housingList != null && housingList.size() >= 10){
			            ToastUtil.showToast(check_context, getResources().getString(R.string.loading_finish), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * 设置小区地址信息
	 */
	private void  setAllHousingLoad(){
		// An empty or null housingList leaves the adapter as it was, but still passes the current
		// paging values to the footer.
		if(housingList != null && housingList.size() > 0 ){
			changedList = new ArrayList<Housing>() ;
			changedList.addAll(housingList) ;
			currentPage = 1 ;
			totalPage = changedList.size() % 10 == 0 ? changedList.size() / 10 : changedList.size() / 10 + 1 ;
			housingList2 = new ArrayList<Housing>() ; 
			if(changedList.size() >= 10){
				for(int i = 0 ; i < 10 ; i++){
					housingList2.add(changedList.get(i)) ;
				}
				housingAdapter = new CheckHousingAdapter(housingList2) ;
				listView.setAdapter(housingAdapter) ;
			}else{
				housingList2.addAll(changedList) ;
				housingAdapter = new CheckHousingAdapter(housingList2) ;
				listView.setAdapter(housingAdapter) ;
			}
		}
		check_society_info_list.onRefreshComplete(currentPage, totalPage) ;
	}
	/**
	 * 加载更多处理
	 */
	private void loadMoreSearch(){
		// Takes the next slice of changedList off the main thread and appends it in onPostExecute.
		// Working through 23 rows: page 2 covers indices 10 to 19. Page 3 finds 23 < 30, so it
		// covers 20 up to 20 + 23 % 10 = 23, giving three rows.
		new AsyncTask<Void , Void, List<Housing>>(){
			@Override
			protected List<Housing> doInBackground(Void... params) {
				currentPage = currentPage + 1 ;
				List<Housing> list  = new ArrayList<Housing>() ;
				if(changedList == null || changedList.size() < (currentPage * 10)){
					for(int i = ((currentPage-1) * 10) ; i < ((currentPage-1) * 10) + changedList.size() % 10  ; i++){
						list.add(changedList.get(i)) ;
					}
				}else{
					for(int i = ((currentPage-1) * 10) ; i < (currentPage * 10) ; i++){
						list.add(changedList.get(i)) ;
					}
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<Housing> result) {
				if(result == null ){
					currentPage = currentPage - 1 ;
					check_society_info_list.onRefreshComplete(currentPage, totalPage) ;
					ToastUtil.showToast(check_context, getResources().getString(R.string.data_refresh_failure), Toast.LENGTH_SHORT);
				}else{
					// Appends to the same list the adapter holds, so notifyDataSetChanged shows
					// the new rows below the current ones.
					housingList2.addAll(result) ;
					housingAdapter.notifyDataSetChanged();
					check_society_info_list.onRefreshComplete(currentPage, totalPage) ;
					super.onPostExecute(result);
				}
			}
			
		}.execute();
	}
	
	/**
     * 获取经纬度、定位
     */
	private void startGetLocation() {
		// Starts the location client and, at the same time, a thread that waits up to about five
		// seconds for the listener to fill locationInfoMap.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(check_context);
		}
		progressDialog.setMessage("位置获取中，请稍等……");
		progressDialog.show();
		// The application context keeps the location client from holding on to this activity.
		locationClient =  new LocationClient(getApplicationContext());  
	    LocationClientOption option = new LocationClientOption();  
	    option.setOpenGps(true); //打开gps  
	    option.setAddrType("all"); 
	    option.setCoorType("gcj02"); //设置坐标类型  
	    option.setProdName("zan_society"); 
	    option.setScanSpan(999); //设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位  
	    option.setPriority(1); //设置GPS优先  
	    option.disableCache(true);
	    option.setPoiNumber(5);//定位时返回POI的最大个数
	    option.setPoiDistance(5000);//定位时周边POI检索的最大距离
	    option.setPoiExtraInfo(true);//定位时返回周边POI的最详细信息
	    locationClient.setLocOption(option);
	    locationClient.registerLocationListener(new LocationListener()) ;
	    if (locationClient != null) {  
	         if (!locationClient.isStarted())  
	                locationClient.start();  //开启服务
	         locationClient.requestLocation();  //请求定位
	    }
	    // Runs alongside the location callbacks, so locating does not block the main thread.
	    Thread thread = new Thread(new GetLocationRunnable()) ;
	    thread.start();
	}
	
	/**
	 * 获取定位信息实现类
	 *
	 */
	private class LocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// On one of the accepted result codes, it fills a new locationInfoMap with coordinates
			// and any non-empty address parts, then resolves the ids. Other codes leave the map
			// empty, so the wait ends in failure.
			if(location != null){
				  int errorCode = location.getLocType() ;
				  //61、65、161表示定位成功
				  if(errorCode == 61 || errorCode == 65 || errorCode == 161){
				      locationInfoMap = new HashMap<String, String>() ;
				      BigDecimal decimal_lat = new BigDecimal(location.getLatitude()) ;
				      BigDecimal decimal_lng = new BigDecimal(location.getLongitude()) ;
					  // Rounds half up to six decimals, for example 31.2304567 becomes 31.230457.
					  location_lat =   decimal_lat.setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue() ;//纬度
					  location_lng =   decimal_lng.setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue() ;//经度
					  locationInfoMap.put("lat", String.valueOf(location_lat)) ;
					  locationInfoMap.put("lng", String.valueOf(location_lng)) ;
					  if(!StringUtil.isNull(location.getAddrStr())){
						  locationInfoMap.put("address", location.getAddrStr()) ;
					  }
					  if(!StringUtil.isNull(location.getCity())){
					     locationInfoMap.put("city", location.getCity()) ;
					  }
					  if(!StringUtil.isNull(location.getProvince())){
					      locationInfoMap.put("province", location.getProvince()) ;
					  }
					  if(!StringUtil.isNull(location.getDistrict())){
						  locationInfoMap.put("district", location.getDistrict()) ;  
					  }
					  if(!StringUtil.isNull(location.getStreet())){
					      locationInfoMap.put("street", location.getStreet()) ;
					  }
		              // The id lookup starts as soon as a fix arrives, without waiting for
		              // GetLocationRunnable to finish.
		              Thread thread = new Thread(new QueryCityIdThread()) ;
		              thread.start() ;
				  }
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}
		
	}
	
	
	/**
	 * 等待定位结果（最多5秒）
	 *
	 */
	private class GetLocationRunnable implements Runnable{
		@Override
		public void run() {
			// Clears any earlier map so that only a fix from this attempt counts as success.
			locationInfoMap = null ;
			// Checks up to five times with a one-second sleep after each empty check, and stops
			// early once the map has entries. The check after the loop decides the result.
			for(int i = 0 ; i < 5 ; i++){
				if(locationInfoMap == null || locationInfoMap.size() <= 0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					break ;
				}
			}
			Message message = new Message() ;
			Bundle bundle = new Bundle() ;
			if(locationInfoMap != null && locationInfoMap.size() > 0){
				bundle.putString("result", "success") ;
			}else{
				bundle.putString("result", "error") ;
			}
			message.setData(bundle);
			getLocationHandler.sendMessage(message) ;
		}
	}
	
	
	/**
	 * Failure shows only the city selector, so the user can choose a city by hand. Success shows
	 * the located city and district while the id lookup goes on, and the dialog stays open until
	 * QueryCityIdHandle closes it.
	 */
	private Handler getLocationHandler = new Handler(){
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result") ;
			if(StringUtil.isNull(result) || !"success".equals(result)){
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				mark_select_city_tv.setText("选择城市");
				mark_select_city_ll.setVisibility(View.VISIBLE) ;
				mark_select_borough_ll.setVisibility(View.GONE) ;
				ToastUtil.showToast(check_context, "获取您位置失败了！", Toast.LENGTH_SHORT) ;
			}else{
				//获取城市信息
				mark_select_city_ll.setVisibility(View.VISIBLE) ;
				mark_select_borough_ll.setVisibility(View.VISIBLE) ;
				mark_select_city_tv.setText(locationInfoMap.get("city"));
				mark_select_borough_tv.setText(locationInfoMap.get("district"));
				if(progressDialog != null){
				    progressDialog.setMessage("正在获取城市信息，请稍等……");
				}
			}
			if(NoticeUtil.isGPSEnable(check_context)){
				NoticeUtil.setGpsHelper(check_context);
			}
		}
	} ;
	
	//坐标反查城市
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
	   
		
	}
	
	/**
	 * -1 means not resolved yet. The lookup threads write these fields, and onRegeocodeSearched
	 * stores them and uses them to query estates.
	 */
	private Integer cityId = -1 ;
	private Integer boroughId = -1 ;
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 with a formatted address goes on. Any other outcome leaves the cache
		// and the list as they were.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				 RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
		         StreetNumber streetNumber = regeocodeAddress.getStreetNumber(); //街道信息
		         String  township = regeocodeAddress.getTownship();
		         String  streetStr  = streetNumber.getStreet();
		         String addr = regeocodeAddress.getFormatAddress(); //详细地址  
		         SharedPreferences sharedPreferences = check_context.getSharedPreferences("location_title", 0);
		         SharedPreferences.Editor editor = sharedPreferences.edit();
		         // Saves the location, ids and address so the next start can skip the lookup.
		         // Stored ids of -1 are treated as unknown by initializePage.
		         editor.putString("location_lat", String.valueOf(locationInfoMap.get("lat"))) ;
				 editor.putString("location_lng", String.valueOf(locationInfoMap.get("lng"))) ;
				 editor.putString("location_privince", locationInfoMap.get("province")) ;
				 editor.putString("location_city", locationInfoMap.get("city")) ;
				 editor.putString("location_city_id", String.valueOf(cityId)) ;
				 editor.putString("location_district",  locationInfoMap.get("district")) ;
				 editor.putString("location_district_id", String.valueOf(boroughId)) ;
				 editor.putString("location_street", locationInfoMap.get("street")) ;
				 editor.putString("location_address",addr);
		         editor.commit();
				 // Loads the estates for the resolved ids and builds city and borough for the
				 // borough picker.
				 Thread thread = new  Thread(new QueryLocationHousing(Integer.valueOf(cityId),Integer.valueOf(boroughId))) ;
	             thread.start() ;
	             city = new City() ;
	             city.setCityId(cityId) ;
	             city.setCityName(locationInfoMap.get("city")) ;
	             borough = new Borough() ;
	             borough.setBoroughId(boroughId) ;
	             borough.setBorougName(locationInfoMap.get("district")) ;
	             
	         } 
		} 
	}
	
	/**
	 * 根据经纬度、逆地址查询获取省市区等信息
	 * @param lat
	 * @param lng
	 */
	private void getAddress(Double lat ,Double lng){
		// Starts an asynchronous reverse geocode; the answer comes back through
		// onRegeocodeSearched on this listener.
		geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this) ;
        LatLonPoint latLonPoint = new LatLonPoint(lat,lng) ;
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000,GeocodeSearch.AMAP);  
        geocoderSearch.getFromLocationAsyn(query);
	}
	
	/**
	 * Resolves ids from the names in locationInfoMap. A missing key becomes -1, and the result
	 * counts as success only when both ids are greater than zero.
	 */
	private class QueryCityIdThread implements Runnable{
		@Override
		public void run() {
			Message message = new Message() ;
			Bundle bundle = new Bundle() ;
			SocietyIndexQueryService queryService = new SocietyIndexQueryServiceImpl();
			Map<String,Integer> resultMap = new HashMap<String, Integer>() ;
			resultMap = queryService.queryCityIdByCityName(check_context,locationInfoMap.get("city"),locationInfoMap.get("province"),locationInfoMap.get("district")) ;
			cityId  = resultMap.containsKey("cityId") ? resultMap.get("cityId") : -1 ;
			boroughId  = resultMap.containsKey("boroughId") ? resultMap.get("boroughId") : -1 ;
			if(cityId  > 0 && boroughId > 0){
				bundle.putString("result", "success") ;
			}else{
				bundle.putString("result", "error") ;
			}
			message.setData(bundle); 
			QueryCityIdHandle.sendMessage(message) ;
		}
	}
	
	//根据省市区获取cityId
	private class QueryCityIdTwoThread implements Runnable{
		
		/**
		 * Resolves ids from the cached names passed in, instead of reading locationInfoMap.
		 */
		private String  city = null ;
		private String province = null ;
		private String district = null ;
		public QueryCityIdTwoThread(String c ,String p , String d){
			city = c ;
			province = p ; 
			district = d ;
		}
		
		@Override
		public void run() {
			Message message = QueryCityIdTwoHandler.obtainMessage();
			SocietyIndexQueryService queryService = new SocietyIndexQueryServiceImpl();
			Map<String,Integer> resultMap = new HashMap<String, Integer>() ;
			resultMap = queryService.queryCityIdByCityName(check_context,city,province,district) ;
			cityId  = resultMap.containsKey("cityId") ? resultMap.get("cityId") : -1 ;
			boroughId  = resultMap.containsKey("boroughId") ? resultMap.get("boroughId") : -1 ;
			// Reports only that the lookup finished, not whether it worked; the ids are read from
			// the fields afterwards.
			message.what = 1 ;
			QueryCityIdTwoHandler.sendMessage(message);
		}
	}
	
	/**
	 * On success it reverse-geocodes the cached coordinates if both are present, otherwise a
	 * positive fresh fix. The dialog is closed in both outcomes.
	 */
	private Handler QueryCityIdHandle = new Handler(){
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result") ;
			if(!"success".equals(result)){
				ToastUtil.showToast(check_context, "地址信息获取失败！", Toast.LENGTH_SHORT) ;
			}else{
				if(!StringUtil.isNull(double_lat) && !StringUtil.isNull(double_lng)){
					getAddress(Double.valueOf(double_lat), Double.valueOf(double_lng)) ;
				}
				if(!StringUtil.isNull(double_lat) && !StringUtil.isNull(double_lng)){
					getAddress(Double.valueOf(double_lat), Double.valueOf(double_lng)) ;
				}else if(location_lat != null && location_lng != null && location_lat > 0 && location_lng > 0){
					getAddress(location_lat, location_lng) ;
				}
			}
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		};
	} ; 
	/**
	 * Goes on to the reverse geocode whether or not the ids were found, so -1 ids can reach
	 * onRegeocodeSearched and be stored.
	 */
	private Handler QueryCityIdTwoHandler = new Handler(){
		
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1){
				if(!StringUtil.isNull(double_lat) && !StringUtil.isNull(double_lng)){
					getAddress(Double.valueOf(double_lat), Double.valueOf(double_lng)) ;
				}else{
					if(location_lat != null && location_lng != null && location_lat > 0 && location_lng > 0){
					    getAddress(location_lat, location_lng) ;
					}
				}
			}
		}
	};
	
	/**
	 * 服务器访问，加载小区信息
	 *
	 */
    private class QueryLocationHousing implements Runnable{
		/**
		 * These fields hide the activity's cityId and boroughId, so a query uses the ids it was
		 * built with even if the lookup threads change the fields later.
		 */
		private Integer cityId = -1 ;
		private Integer broughId = -1 ;
		private QueryLocationHousing(Integer cId ,Integer bId){
			this.cityId = cId ;
			this.broughId = bId ;
		}
		@Override
		public void run() {
			Message message = new  Message() ;
			Bundle bundle = new Bundle() ;
			if(infoQueryService == null){
				infoQueryService = new SocietyInfoQueryServiceImpl(check_context) ;
			}
			// Writes the shared housingList and paging fields from this thread before it posts to
			// QueryLocationHandle, which reads them.
			housingList = infoQueryService.queryHousingCheck(cityId,broughId,double_lat,double_lng) ;
			currentPage = 1 ;
			if(housingList != null && housingList.size() > 0 ){
			     bundle.putString("result", "success") ;
			     // Pages of ten, rounded up: 10 estates give 1 page and 11 give 2.
			     totalPage = housingList.size() % 10 == 0 ? housingList.size() / 10 : housingList.size() / 10 + 1 ;
			}else{
				totalPage = 0 ;
				bundle.putString("result", "error") ;
			}
			message.setData(bundle);
			QueryLocationHandle.sendMessage(message) ;
		}
	};
    private class addSettleThread implements Runnable{
		@Override
		public void run() {
			querySocietyInfoService = new SocietyInfoQueryServiceImpl(check_context);
			// Sends selectHousing as chosen in the dialog. The true or false result becomes
			// "success" or "error" for addSettleHandle.
			boolean flag = querySocietyInfoService.addSettle(selectHousing) ;
			Message message = new Message() ;
			Bundle bundle = new Bundle() ;
			if(flag){
			    bundle.putString("result", "success") ;
			}else{
				bundle.putString("result", "error") ;
			}
			message.setData(bundle);
			addSettleHandle.sendMessage(message) ;
		}
	};
	
	//列表list适配器
	private class CheckHousingAdapter extends BaseAdapter{
		
		/**
		 * Holds the same list that was passed in, which is housingList2 for this activity, so
		 * items added to that list show up after notifyDataSetChanged.
		 */
		private List<Housing> housingList = null ;
		public CheckHousingAdapter(List<Housing> list ){
		    this.housingList =  list ;
		}
		/**
		 * Always shows two decimals, for example 456.7 becomes "456.70".
		 */
		DecimalFormat df=new DecimalFormat("0.00");  
		
		@Override
		public int getCount() {
			return housingList != null && housingList.size() > 0 ?  housingList.size() : 0 ;
		}
		
		@Override
		public Housing getItem(int position) {
			return housingList != null && housingList.size() > 0 ?  housingList.get(position) : null ;
		}
		
		@Override
		public long getItemId(int position) {
			return housingList != null && housingList.size() > 0 ?  position : 0 ;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckHousingBuffer housingBuffer = null ;
			// Inflates a row only when no view is recycled, and caches its TextViews in the tag so
			// they are not looked up again.
			if(convertView == null){
				convertView = LayoutInflater.from(check_context).inflate(R.layout.adapter_select_check_society,null) ;
				housingBuffer = new CheckHousingBuffer(convertView) ;
				convertView.setTag(housingBuffer);
			}else{
				housingBuffer = (CheckHousingBuffer) convertView.getTag() ;
			}
			housingBuffer.check_society_name.setText(housingList.get(position).getName());
			// Shows the detail address if there is one, then district plus area when both exist,
			// and a placeholder text otherwise.
			if( housingList.get(position).getAddress() != null && !StringUtil.isNull(housingList.get(position).getAddress().getDetailAddress()) ){
				housingBuffer.check_society_address.setText(housingList.get(position).getAddress().getDetailAddress());
			}else if(housingList.get(position).getAddress() != null && !StringUtil.isNull( housingList.get(position).getAddress().getDistrictName()) && !StringUtil.isNull(housingList.get(position).getAddress().getAreaName()) ){
				housingBuffer.check_society_address.setText( housingList.get(position).getAddress().getDistrictName()+housingList.get(position).getAddress().getAreaName());
			}else{
				housingBuffer.check_society_address.setText("暂无详细地址"); 
			}
			// Distance is shown only with cached coordinates and a housing whose latitude and
			// longitude are both positive; otherwise the field is hidden.
			if(!StringUtil.isNull(double_lat) && !StringUtil.isNull(double_lng) && housingList.get(position).getLat() != null && housingList.get(position).getLat() > 0 && housingList.get(position).getLng() != null&& housingList.get(position).getLng() > 0){
				Double distance = LocationUtil.getDistatce(Double.valueOf(double_lat), Double.valueOf(double_lng), housingList.get(position).getLat(), housingList.get(position).getLng()) ;
				// Values under 1 are multiplied by 1000 and given as 米: 0.4567 becomes "456.70米",
				// and 2.5 becomes "2.50千米".
				if(distance < 1.00){
					double num = distance * 1000 ;
					String  res =  String.valueOf(df.format(num));
					res += "米" ;
					housingBuffer.check_society_distance.setText(res);
				}else{
					String  res =  String.valueOf(df.format(distance));
					res += "千米" ;
					housingBuffer.check_society_distance.setText(res);
				}
				housingBuffer.check_society_distance.setVisibility(View.VISIBLE);
			}else{
				housingBuffer.check_society_distance.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class CheckHousingBuffer{
			private TextView check_society_name ;//小区名称
			private TextView check_society_address ;
			private TextView check_society_distance ;//距离
			
			public CheckHousingBuffer(View view){
				this.check_society_name = (TextView) view.findViewById(R.id.check_society_name) ;
				this.check_society_address = (TextView) view.findViewById(R.id.check_society_address) ;
				this.check_society_distance = (TextView) view.findViewById(R.id.check_society_distance) ;
			}
		}
	}

	/**
	 * Runs when the user returns from the login, picker or other screens. A pending login resends
	 * the settle request once; otherwise a district chosen in the borough picker reloads the list.
	 */
	@Override
	protected void onRestart() {
		if(loadStateView != null ){
			loadStateView.stopLoad() ;
		}
		if(!StringUtil.isNull(activityFlag) && "login".equals(activityFlag)){
			addSettle() ;
			activityFlag = null ;
		}else{
			// Reads the district kept by the borough picker. The city comes from that district, so
			// the city shown always matches it.
			borough = SocietyCheckSelectBoroughActivity.borough ;
			if(borough != null && borough.getBoroughId() != null){
				mark_select_borough_ll.setVisibility(View.VISIBLE);
				mark_select_borough_tv.setText(borough.getBorougName());
				city  = borough.getCity() ;
				if(city == null || borough == null ){
					
				}else{
					mark_select_city_ll.setVisibility(View.VISIBLE);
					mark_select_city_tv.setText(city.getCityName());
					Integer cityId = city.getCityId();
					Integer boroughId = borough.getBoroughId() ;
					if(progressDialog == null){
						progressDialog = new ProgressDialog(check_context);
					}
					progressDialog.setMessage("数据加载中，请稍等……");
					progressDialog.show() ;
					Thread thread = new Thread(new QueryLocationHousing(cityId,boroughId)) ;
					thread.start();
				}
			}
			// Clearing the box runs the text listener, which shows the whole list again.
			check_society_name.setText("");
			if(checkHousingDialog == null){
				setCheckHousingDialog() ;
			}
		}
		super.onRestart();
	}
	/**
	 * 获取城市信息
	 */
	private View.OnClickListener mark_select_city_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(check_context,SocietyCheckSelectCityActivity.class) ;
			startActivity(intent) ;
		}
	};
	
	/**
	 * 获取城区信息
	 */
	private View.OnClickListener mark_select_borough_listener = new View.OnClickListener() {
		// Sends the current city, which may still be null before the lookup finishes, so the
		// picker can list its districts.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(check_context, SocietyCheckSelectBoroughActivity.class) ;
			Bundle bundle = new Bundle() ;
			bundle.putSerializable("city", city) ;
			intent.putExtras(bundle);
			startActivity(intent) ;
		}
	};
	
	/**
	 * 语音输入回调
	 */
	@Override
	public void onEnd(SpeechError error) {
		
	}
	/**
	 * Joins the parsed text of every result piece and puts it in the name box. The text listener
	 * then filters the list, just as typing would.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> recognizerResults,
			boolean isLast) {
		if(recognizerResults != null){
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : recognizerResults) {
				if(!StringUtil.isNull(recognizerResult.text)){
					String result = StringUtil.getResult( recognizerResult.text) ;
					if(!StringUtil.isNull(result)){
						builder.append(result);
					}
				}
			}
			String str = String.valueOf(builder) ;
			if(!StringUtil.isNull(str)){
				check_society_name.setText(str);
			}
		}
	}
	
	/**
	 * Back, home and menu all close the page, after first opening the home page if the app was
	 * just launched.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//退出Activiy，返回keyCode
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if(!StringUtil.isNull(activityFlag) && "loadApp".equals(activityFlag)){
				//首次加载App打开社区主页
				Intent intent = new Intent(check_context, SocietyIndexActivity.class) ;
				startActivity(intent) ;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Closes any open pickers and clears the shared district so a new instance does not pick up an
	 * old choice. It also stops location updates and drops memory-cached images, whose keys are
	 * the class name, a hyphen and the image URL.
	 */
	@Override
	protected void onDestroy() {
		if(SocietyCheckSelectCityActivity.city_instance != null){
			SocietyCheckSelectCityActivity.city_instance.finish() ;
		}
		if(SocietyCheckSelectBoroughActivity.borough_instance != null){
			SocietyCheckSelectBoroughActivity.borough_instance.finish(); 
		}
		//清空缓存图片
		SocietyCheckSelectBoroughActivity.borough = null ;
		if(locationClient != null){
			locationClient.stop() ;
		}
		ExitUtil.getInstance().deleteActivity(this);
		List<String> urlList =  CommonConstant.cacheImgUrlList.get(SocietyCheckSelectHousingActivity.class.getName()) ;
		if(urlList != null  && urlList.size() > 0 ){
			for(int i = 0 ; i < urlList.size(); i++){
				String url = SocietyCheckSelectHousingActivity.class.getName()+"-"+ urlList.get(i) ;
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}
}
