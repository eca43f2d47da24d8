/*
 * Shows the detail screen for one community product. The screen reads how it was opened from the
 * intent's "bundle" extra. A background thread then loads the product either by product id or by
 * the shop id and product code from a scanned code, and posts a "result" string to one of two
 * Handlers on the main thread. On success, initView fills in the name, the prices, an image pager
 * with position dots and, for search entries, a shop panel; initShopCrd then totals the stored
 * cart rows for the product's shop. The quantity buttons edit numEdt, purchase adds that quantity
 * to the cart, and checkout opens only once the cart total reaches the shop's delivery base.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.shop.MendianShopIndexActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.SocietyCommodityQueryService;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.service.impl.SocietyCommodityQueryServiceImpl;
import cn.welsavik.service.impl.SocietyDishesQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ShareUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: [SocietyGoodsInfoActivity.java]
 * </p>
 * <p>
 * Description:[社区部落商品-详情界面]
 * </p>
 */
public class SocietyGoodsInfoActivity extends BaseActivity {

    /**
     * Set to this in onCreate before registerView runs, because registerView already needs it to
     * read the window width.
     */
    private Context context;
    /**
     * Created lazily on the worker thread the first time queryGoodsInfoThread runs.
     */
    private SocietyDishesQueryService societyDishesQueryService;
    ////添加商品到购物车服务
    private ShopCarService shopCarService;
    /**
     * Cart badge showing the total number of units across the shop's cart rows; initShopCrd hides
     * it when that total is zero.
     */
    private TextView goodsNumber;
    private EditText numEdt;
    /** 显示product商品 信息的类 */
    private Product product;
    /**解析二维码成功获得数据 */
    private Product receiveProduct;
    /**
     * Cart rows for the current product's shop, replaced by startQueryShopCar. It starts empty so
     * that initShopCrd totals to zero before any product has loaded.
     */
    private List<Product> shopCarList = new ArrayList<Product>();
    /**
     * Stays -1 unless the bundle carries "goodsId" or "seachGoods", which both read "productId".
     */
    private int productId = -1;
    /**
     * One of "goodsId", "qr_code" or "seachGoods". It picks which query thread runs, and whether
     * initView shows the shop panel.
     */
    private String activityFlag = null;

    private Button title_left_btn; // 标题栏 左按钮
    private TextView title_tv; // 标题栏 标题
    private RelativeLayout allRl;
    private RelativeLayout goodsRl;
    // 当前位置
    private TextView currentPoTv;

    private ViewPager imageViewPager;
    private TextView productNameTv;
    private TextView productOriginalPriceTv;
    private TextView productActivityPriceTv;
    private Button purchaseBtn;
    private Button submitBtn;
    // 加载状态
    private LoadStateView loadStateView;

    private RelativeLayout introlView;
    private LinearLayout title_left_ll;
    private LinearLayout title_right_ll; // 标题栏 右按钮（分享）
    private Button title_right;
    private Button addNumBtn;
    private Button downNumBtn;
    // 根据二维码查询商品的服务
    private SocietyCommodityQueryService commodityQueryService;

    private RelativeLayout activity_goods_info_shop_rl;
    private TextView activity_goods_info_shop_name, activity_goods_info_shop_sendPrice, activity_goods_info_shop_time;
    /**
     * One dot per product image. Exactly one dot is enabled at a time, at index curSel, to mark
     * the page shown.
     */
    private ImageView[] imageViews;
    /**
     * Number of images, set from the split picture list; onPageSelected uses it as its upper
     * bound.
     */
    private int viewCount;
    /**
     * Index of the currently enabled dot; initView resets it to 0.
     */
    private int curSel;
    // 分享对话框
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window, title bar and listeners are set up before any query starts, so the
        // load-state view and title exist when a handler message arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
        ExitUtil.getInstance().addActivity(this);
        // 上下文
        context = this;
        //与控制视图进行关联
        registerView();
        // 绑定事件监听
        bindListener();
        // 初始化标题栏
        initTitle();
        // Without this extra nothing is queried, and the screen keeps only its title bar and
        // listeners.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // 获取是从什么界面跳转过来的信息变量
            activityFlag = bundle.getString("activityFlag");
            // "goodsId" and "seachGoods" both load by productId through queryGoodsInfoThread; they
            // differ only later, when initView shows the shop panel for "seachGoods".
            if (activityFlag.equals("goodsId")) {
                productId = bundle.getInt("productId");
            } else if (activityFlag.equals("qr_code")) {
                // The scanned product carries only what queryProductRunnable needs: its shop's id
                // and its product code.
                receiveProduct = (Product) bundle.getSerializable("product");
            } else if (activityFlag.equals("seachGoods")) {
                // 搜索商品
                productId = bundle.getInt("productId");
            }
            // Runs for every flag value; a flag outside the three known ones leaves productId at
            // -1 and still takes the id-based query.
            startQueryThread();
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the cart badge and the checkout permission, so changes made to the cart while
        // this screen was stopped are reflected when it returns.
        initShopCrd();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        // Image URLs are cached under this class's name; each memory-cache key is that name, a "-"
        // and the URL, e.g. entry "a.jpg" gives
        // "cn.welsavik.control.activity.SocietyGoodsInfoActivity-a.jpg".
        List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyGoodsInfoActivity.class.getName());
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                String url = SocietyGoodsInfoActivity.class.getName() + "-" + urlList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(url);
            }
        }
        // Only requests a collection after the cached images are dropped; the runtime may ignore
        // it.
        System.gc();
        super.onDestroy();
    }

    /**
     * <p>
     * Title: registerView
     * </p>
     * <p>
     * Description: 注册视图
     * </p>
     */
    private void registerView() {
        // 注册标题栏组件
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        // The back button's drawable is set later in initTitle; clicks are taken by its container
        // title_left_ll.
        title_left_btn = (Button) findViewById(R.id.title_left);

        //添加分享
        title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
        // The share entry starts visible; both handlers hide it again when the load fails or times
        // out.
        title_right_ll.setVisibility(View.VISIBLE);
        title_right = (Button) findViewById(R.id.title_right);
        title_right.setBackgroundResource(R.drawable.society_business_share_image);

        title_tv = (TextView) findViewById(R.id.title_tv);
        allRl = (RelativeLayout) findViewById(R.id.activity_goods_info_all_rl);
        goodsRl = (RelativeLayout) findViewById(R.id.activity_goods_info_image_rl);
        // The cast to RelativeLayout.LayoutParams requires goodsRl's parent in the layout to be a
        // RelativeLayout.
        LayoutParams mLayoutParams = (LayoutParams) goodsRl.getLayoutParams();
        // Giving the image area a height equal to the window width makes the pager square, e.g.
        // 1080 px wide gives a 1080 px tall area.
        mLayoutParams.height = ActivityUtil.getWindowWidth(context);
        goodsRl.setLayoutParams(mLayoutParams);
        imageViewPager = (ViewPager) findViewById(R.id.activity_goods_info_viewpager);
        productNameTv = (TextView) findViewById(R.id.activity_goods_info_name_tv);
        productOriginalPriceTv = (TextView) findViewById(R.id.activity_goods_info_price_tv);
        productActivityPriceTv = (TextView) findViewById(R.id.activity_goods_info_price_tag_tv);

        purchaseBtn = (Button) findViewById(R.id.activity_goods_info_operate_purchase_btn);
        submitBtn = (Button) findViewById(R.id.activity_goods_info_shop_car_sub_btn);
        goodsNumber = (TextView) findViewById(R.id.activity_goods_info_shop_car_goods_num_tv);
        addNumBtn = (Button) findViewById(R.id.activity_goods_info_operate_purchase_num_add);
        downNumBtn = (Button) findViewById(R.id.activity_goods_info_operate_purchase_num_down);
        numEdt = (EditText) findViewById(R.id.activity_goods_info_operate_purchase_num);
        //进入界面先不显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        introlView = (RelativeLayout) findViewById(R.id.activity_goods_info_intro_rl);
        //详情信息显示页
        currentPoTv = (TextView) findViewById(R.id.activity_goods_info_current_position);
        loadStateView = (LoadStateView) findViewById(R.id.loadStateView);

        activity_goods_info_shop_rl = (RelativeLayout) findViewById(R.id.activity_goods_info_shop_rl);
        activity_goods_info_shop_name = (TextView) findViewById(R.id.activity_goods_info_shop_name);
        activity_goods_info_shop_sendPrice = (TextView) findViewById(R.id.activity_goods_info_shop_sendPrice);
        activity_goods_info_shop_time = (TextView) findViewById(R.id.activity_goods_info_shop_time);
    }

    /**
     * <p>
     * Title: startQueryThread
     * </p>
     * <p>
     * Description: 通过网络请求获取商品详情信息
     * </p>
     */
    private void startQueryThread() {
        // Without a network connection the no-network view is shown, and its refresh action calls
        // this method again through reload_tv_click_listener.
        if (ActivityUtil.checkNetWork(context)) {
            loadStateView.startLoad();
            // Scanned entries look up by shop id and code; all other flags look up by productId.
            if ("qr_code".equals(activityFlag)) {
                // Each call starts a fresh thread, so every retry click starts another query.
                Thread thread = new Thread(new queryProductRunnable());
                thread.start();
            } else {
                Thread thread = new Thread(new queryGoodsInfoThread());
                thread.start();
            }
        } else {
            loadStateView.showNoIntent();
            loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
        }
    }

    /**
     * 查询购物车服务
     */
    private void startQueryShopCar() {
        // Created on first use. purchaseBtn_click_listener calls this service directly, so it
        // relies on initView having reached initShopCrd first.
        if (shopCarService == null) {
            shopCarService = new ShopCarServiceImpl(context);
        }
        // Without a loaded product and shop id, shopCarList keeps its previous contents, which is
        // the empty list before the first load.
        if (product != null && product.getShop() != null && product.getShop().getShopId() != null) {
            shopCarList = shopCarService.queryShopCarMendianPojoByShopId(product.getShop().getShopId());
        }
    }

    /**
     * <p>
     * Title: bindListener
     * </p>
     * <p>
     * Description: 绑定页面逻辑事件
     * </p>
     */
    private void bindListener() {
        // The right-hand title container opens the share dialog; the left one goes back.
        title_left_ll.setOnClickListener(title_left_ll_listener);
        title_right_ll.setOnClickListener(title_left_share_ll_listener);

        allRl.setOnClickListener(allRl_click_listener);
        addNumBtn.setOnClickListener(addNumBtn_click_listener);
        downNumBtn.setOnClickListener(downNumBtn_click_listener);
        purchaseBtn.setOnClickListener(purchaseBtn_click_listener);
        submitBtn.setOnClickListener(submitBtn_click_listener);
        // Tapping the intro area opens the separate full-detail screen for the loaded product id.
        introlView.setOnClickListener(introView_click_listener);
    }

    /**
     * <p>
     * Title: initTitle
     * </p>
     * <p>
     * Description: 初始化标题栏
     * </p>
     */
    private void initTitle() {
        // The title stays blank until initView sets the product name, or a handler sets a failure
        // text.
        title_left_btn.setBackgroundResource(R.drawable.title_back);
        title_tv.setText("");
    }

    /**
     * <p>
     * Title: clearEditText
     * </p>
     * <p>
     * Description: 重置编辑文本框
     * </p>
     */
    private void clearEditText() {
        // Resets the quantity to 1 after a successful add; setSelection(1) puts the cursor after
        // that single character.
        numEdt.setText("1");
        numEdt.setSelection(1);
    }

    /**
     * <p>
     * Title: initView
     * </p>
     * <p>
     * Description: 初始化视图
     * </p>
     */
    private void initView() {
        // Called only from a handler's success branch, so product has already been assigned by a
        // worker thread.
        title_tv.setText(product.getProductName());
        productNameTv.setText(product.getProductName());
        // The activity price is used only when it is set, positive and DateUtil reports now within
        // its start/stop window. E.g. activity 8.5 against price 10 inside the window shows the
        // 8.5 price plus a struck-through "原价" line for 10; otherwise only the regular price
        // shows.
        if (product.getActivityPrice() != null && product.getActivityPrice() > 0 && DateUtil.isTimeInNow(product.getActivityStartTime(), product.getActivityStopTime())) {
            productActivityPriceTv.setText("¥" + StringUtil.formatPrice(product.getActivityPrice()));
            productOriginalPriceTv.setText("原价: ¥" + StringUtil.formatPrice(product.getPrice()));
            // 给原价加删除线
            productOriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            productActivityPriceTv.setText("¥" + StringUtil.formatPrice(product.getPrice()));
            productOriginalPriceTv.setVisibility(View.GONE);
        }
        if (product.getBigPicture() != null) {
            // Pictures are ";"-separated, e.g. "a.jpg;b.jpg" gives two pages. A trailing separator
            // adds no empty page, because String.split drops trailing empty strings.
            String[] data = product.getBigPicture().split(";");
            // split never returns null. It returns an empty array only when the string is made
            // entirely of separators, and then the whole string is used as a single page.
            if (data == null || data.length <= 0) {
                data = new String[] { product.getBigPicture() };
            }
            //创建PagerAdapter
            imageViewPager.setAdapter(new ProductImgAdapter(context, product, R.layout.adapter_product_img, null, data));
            //添加事件监听器
            imageViewPager.setOnPageChangeListener(new PageChangeListener());
            // viewCount matches the adapter's getCount, so dot indices and page positions line up.
            viewCount = data.length;
            imageViews = new ImageView[viewCount];
            for (int i = 0; i < viewCount; i++) {
                // Each dot is 5 dp square with 2 dp left and right margins, converted to pixels
                // for this screen's density.
                LinearLayout.LayoutParams chooseIvll = new LinearLayout.LayoutParams(ActivityUtil.dip2px(context, 5), ActivityUtil.dip2px(context, 5));
                chooseIvll.setMargins(ActivityUtil.dip2px(context, 2), 0, ActivityUtil.dip2px(context, 2), 0);
                ImageView chooseIV = new ImageView(context);
                chooseIV.setLayoutParams(chooseIvll);
                //设置不可点击
                chooseIV.setClickable(false);
                chooseIV.setBackgroundResource(R.drawable.guide_round);
                //默认的时候所有state都是false的
                chooseIV.setEnabled(false);
                chooseIV.setTag(i);
                imageViews[i] = chooseIV;
            }
            //默认选中第一张
            curSel = 0;
            // The first page starts selected, so dot 0 is enabled and the counter reads "1/N".
            imageViews[curSel].setEnabled(true);
            //显示当前位置
            setCurrentPoTv(curSel, viewCount);
        }

        // 从搜索商品中进入商品详情
        if (activityFlag.equals("seachGoods")) {
            activity_goods_info_shop_rl.setVisibility(View.VISIBLE);
            activity_goods_info_shop_name.setText(product.getShop().getShopName());
            activity_goods_info_shop_sendPrice.setText("起送价：￥" + StringUtil.formatPrice(product.getShop().getDeliveryBase()));
            activity_goods_info_shop_time.setText("营业时间：" + product.getShop().getTime());
            activity_goods_info_shop_rl.setOnClickListener(activity_goods_info_shop_rl_click);
        }
        // Totals the cart for this product's shop, which also creates shopCarService, before the
        // quantity field is reset to 1.
        initShopCrd();
        numEdt.setText(String.valueOf(1));
        numEdt.setSelection(1);
    }

    /** 初始化购物车 */
    private void initShopCrd() {
        // The list is re-read from the cart service first, so the totals below reflect the stored
        // cart.
        startQueryShopCar();
        // The delivery base defaults to 0 when unknown, which makes any cart total, even 0, pass
        // the check below.
        double deliveryPrice = 0;
        if (this.product != null && this.product.getShop() != null && this.product.getShop().getDeliveryBase() != null) {
            deliveryPrice = this.product.getShop().getDeliveryBase();
        }
        //商品总价
        double totalPrice = 0;
        //购物车商品总数
        int totalAomunt = 0;
        for (int i = 0; i < shopCarList.size(); i++) {
            Product product = shopCarList.get(i);
            double price = 0;
            // Each row is priced with the same activity-price rule as initView, evaluated at the
            // current time.
            if (product.getActivityPrice() != null && product.getActivityPrice() > 0 && DateUtil.isTimeInNow(product.getActivityStartTime(), product.getActivityStopTime())) {
                price = product.getActivityPrice();
            } else {
                price = product.getPrice();
            }
            int amount = product.getProductNum();
            // E.g. rows of 2 × 8.5 and 1 × 10 give a total of 27.0 and 3 units; with a delivery
            // base of 30 the checkout tag becomes false.
            totalPrice += amount * price;
            totalAomunt += amount;
        }
        // The Boolean tag is rewritten on every call and read by submitBtn_click_listener to
        // decide between checkout and a hint toast.
        if (totalPrice < deliveryPrice) {
            submitBtn.setTag(false);
        } else {
            submitBtn.setTag(true);
        }
        if (totalAomunt <= 0) {
            goodsNumber.setVisibility(View.GONE);
        } else {
            // The badge is made visible again whenever units exist, and its text is set to the
            // unit total.
            if (goodsNumber.getVisibility() == View.GONE) {
                goodsNumber.setVisibility(View.VISIBLE);
            }
            goodsNumber.setText(String.valueOf(totalAomunt));
        }
        submitBtn.setText("去结算");
    }

    /**
     * 设置当前位置信息
     *
     * @param currentItemIndex 当前图片下标
     * @param totalCount 图片总数
     */
    private void setCurrentPoTv(int currentItemIndex, int totalCount) {
        // E.g. index 0 of 3 gives "1/3". The span below colors only the part before "/", i.e. the
        // current position.
        String string = new StringBuilder(String.valueOf(currentItemIndex + 1)).append("/").append(totalCount).toString();
        SpannableString sp = new SpannableString(string);
        int index = string.indexOf("/");
        // 设置区间字体的颜色
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#56a1d2"));
        sp.setSpan(span, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentPoTv.setText(sp);
    }

    /**
     * Returns the quantity of the displayed product already in shopCarList, taken from the first
     * row with an equal product id, or 0 when no row matches. It reads product.getProductId(), so
     * product must be loaded.
     */
    private int getProductAmuont() {
        int amount = 0;
        if (shopCarList == null) {
            return amount;
        }
        for (int i = 0; i < shopCarList.size(); i++) {
            // Ids are compared with equals, so Integer values match by value and not by identity.
            if (shopCarList.get(i).getProductId().equals(product.getProductId())) {
                amount = shopCarList.get(i).getProductNum();
                break;
            }
        }
        return amount;
    }

    /**=============================常用事件及自定义监听器================================**/

    //商品图片滑动显示顺序号事件监听
    private class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //选中
        @Override
        public void onPageSelected(int position) {
            // Positions outside the dot array, and reselection of the current page, change
            // nothing.
            if (position < 0 || position > viewCount - 1 || curSel == position) {
                return;
            } else {
                // The previously selected dot is disabled before the new one is enabled, keeping
                // exactly one dot enabled.
                imageViews[curSel].setEnabled(false);
                imageViews[position].setEnabled(true);
            }
            curSel = position;
            // imageViews.length equals viewCount, so the counter matches the page count.
            setCurrentPoTv(position, imageViews.length);
        }
    }

    /**
     * <p>
     * Title: ProductImgAdapter
     * </p>
     * <p>
     * Description: 内部adapter类
     * </p>
     */
    private class ProductImgAdapter extends PagerAdapter {

        /**
         * Adapter showing one inflated page per picture entry in data.
         */
        private Context context;
        private LayoutInflater inflater;
        private int resouce;
        private String[] data;

        /**
         * Pages are inflated from resouce for each entry in data.
         */
        public ProductImgAdapter(Context context, Product product, int resouce, OnClickListener onClickListener, String[] data) {
            super();
            this.context = context;
            this.resouce = resouce;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        //获取要滑动的控件的数量
        @Override
        public int getCount() {
            // One page per picture entry.
            return this.data.length;
        }

        /**
         * Inflates a page and tags it with its position. It then queues a download of the
         * converted URL into the page's image view, and runs the queue under this activity's class
         * name, the same key onDestroy uses to clear cached images.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            //给ViewPager添加相应的布局
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(resouce, null);
            relativeLayout.setTag(position);
            ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.product_info_pic_iv);
            String url = ActivityUtil.changeImageUrlMendian(context, SocietyGoodsInfoActivity.class, data[position]);
            CommonConstant.downloadImage.addTask(url, imageView);
            CommonConstant.downloadImage.doTask(SocietyGoodsInfoActivity.class.getName());
            ((ViewPager) view).addView(relativeLayout);
            // The page view itself is the key object, which is what isViewFromObject compares
            // against.
            return relativeLayout;
        }

        /**
         * Removes exactly the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state, and restoreState has nothing
            // to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * <p>
     * Title: queryGoodsInfoThread
     * </p>
     * <p>
     * Description: 内部thread类
     * </p>
     */
    private class queryGoodsInfoThread implements Runnable {

        /**
         * Runs off the main thread and assigns the shared product field, then reports back through
         * queryGoodsInfoHandle, which was created on the main thread.
         */
        @Override
        public void run() {
            if (societyDishesQueryService == null) {
                societyDishesQueryService = new SocietyDishesQueryServiceImpl(context);
            }
            product = societyDishesQueryService.queryGoodsInfo(productId);
            Message message = new Message();
            Bundle bundle = new Bundle();
            // A product with an id counts as success, a product without an id as "no such
            // product", and a null result as a time-out.
            if (product != null && product.getProductId() != null) {
                bundle.putString("result", "success");
            } else if (product != null && product.getProductId() == null) {
                bundle.putString("result", "error");
            } else {
                bundle.putString("result", "time_out");
            }
            message.setData(bundle);
            // initView is reached only through this message, so product is read on the main thread
            // only after this assignment.
            queryGoodsInfoHandle.sendMessage(message);
        }
    }

    /**
     * 根据二维码查询商品线程
     */
    private class queryProductRunnable implements Runnable {

        /**
         * Needs receiveProduct and its shop to be set, which holds only for "qr_code" entries.
         */
        @Override
        public void run() {
            if (commodityQueryService == null) {
                commodityQueryService = new SocietyCommodityQueryServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            Integer shopId = null;
            String qrcode = null;
            Integer productId = -1;
            shopId = receiveProduct.getShop().getShopId();
            qrcode = receiveProduct.getProductCode();
            // The looked-up product replaces the shared product field before the result is
            // classified.
            product = commodityQueryService.queryProductDetailQRCode(shopId, qrcode);
            // Success here also needs a positive id. A product whose id is 0 or negative matches
            // no branch, so the bundle carries no "result" and queryProductHandle takes none of
            // its branches.
            if (product != null && product.getProductId() != null && product.getProductId() > 0) {
                bundle.putString("result", "success");
            } else if (product != null && product.getProductId() == null) {
                bundle.putString("result", "error");
            } else if (product == null) {
                bundle.putString("result", "time_out");
            }
            message.setData(bundle);
            queryProductHandle.sendMessage(message);
        }
    }

    /**=============================OnClickListener监听监听器===========================**/
    /**
     * <p>
     * Title: title_left_ll_listener
     * </p>
     * <p>
     * Description: 返回按钮监听器
     * </p>
     */
    private OnClickListener title_left_ll_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Behaves exactly like the system back key.
            onBackPressed();
        }
    };

    // 商家分享功能所需变量
    private String shareText = null;
    /**
     * 商品分享
     */
    private OnClickListener title_left_share_ll_listener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Nothing is shared until the product has loaded.
            if (product == null) {
                // Returns early until a query has assigned product, since the text needs the
                // product's shop name.
                return;
            }
            // A new dialog and view are built per click, so each open starts with the default text
            // and the first channel selected.
            dialog = new Dialog(context, R.style.dialog);
            StringBuffer sbuf = new StringBuffer();
            // The product's shop must be set, because its name is placed in the share text.
            sbuf.append("我在【社区部落】中发现").append(product.getShop().getShopName()).append("商家的商品不错噢，物美价廉。想了解详情请下载【社区部落】客户端吧！");
            sbuf.append("http://a.app.qq.com/o/simple.jsp?pkgname=cn.welsavik.zan_society");
            shareText = sbuf.toString();
            // 获取Dialog的Holder视图
            LayoutInflater inflater = LayoutInflater.from(context);
            View shareDailogView = inflater.inflate(R.layout.activity_bussiness_share_dialog, null);
            LinearLayout closeIv = (LinearLayout) shareDailogView.findViewById(R.id.bussiness_share_dialog_close_btn);
            final TextView titleTv = (TextView) shareDailogView.findViewById(R.id.business_share_dialog_title_tv);
            final Button msgBtn = (Button) shareDailogView.findViewById(R.id.bussiess_share_dialog_message);
            final Button weiXinBtn = (Button) shareDailogView.findViewById(R.id.bussiess_share_dialog_weixin);
            final Button weiBoBtn = (Button) shareDailogView.findViewById(R.id.bussiess_share_dialog_weibo);
            final Button shareSubmitBtn = (Button) shareDailogView.findViewById(R.id.bussiess_share_dialog_submit);
            final EditText contentEdt = (EditText) shareDailogView.findViewById(R.id.bussiess_share_content);
            contentEdt.setText(shareText);
            // 初始化 分享默认选中的为微信
            shareSubmitBtn.setTag(1);
            weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_press);
            // 微信选择
            weiXinBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleTv.setText("微信朋友圈");
                    weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_press);
                    weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
                    msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
                    // Each channel button swaps the pressed drawable to itself, resets the other
                    // two and stores its channel number on the submit button.
                    shareSubmitBtn.setTag(1);
                }
            });
            // 微博选择
            weiBoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleTv.setText("新浪微博");
                    weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_press);
                    weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
                    msgBtn.setBackgroundResource(R.drawable.share_dialog_message_normal);
                    shareSubmitBtn.setTag(2);
                }
            });
            // 短信选择
            msgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleTv.setText("短信好友");
                    msgBtn.setBackgroundResource(R.drawable.share_dialog_message_press);
                    weiBoBtn.setBackgroundResource(R.drawable.share_dialog_weibo_normal);
                    weiXinBtn.setBackgroundResource(R.drawable.share_dialog_weixin_normal);
                    shareSubmitBtn.setTag(4);
                }
            });
            // 确认分享选择
            shareSubmitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user's edit replaces shareText; a blank result only shows a toast and
                    // leaves the dialog open.
                    shareText = contentEdt.getText().toString().trim();
                    if (!StringUtil.isNull(shareText)) {
                        // The tag is always one of the Integers set above, so the unboxing in the
                        // switch has a value.
                        Integer position = (Integer) v.getTag();
                        switch (position) {
                            case 1:
                                // 根据微信版本决定分享方式
                                ShareUtil shareUtil = new ShareUtil(context, shareText, dialog);
                                shareUtil.registWX();
                                // checkVersion decides the boolean passed to shareBussinessWX.
                                // This ShareUtil also receives the dialog, while the message case
                                // dismisses the dialog itself.
                                if (shareUtil.checkVersion()) {
                                    shareUtil.shareBussinessWX(true);
                                } else {
                                    shareUtil.shareBussinessWX(false);
                                }
                                break;
                            case 2:
                                ShareUtil shareUtilWb = new ShareUtil(context, shareText, dialog);
                                shareUtilWb.shareWb();
                                break;
                            case 4:
                                // "smsto:" with no number opens an SMS composer with no recipient,
                                // and "sms_body" pre-fills the message.
                                Uri smsToUri = Uri.parse("smsto:");
                                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                                mIntent.putExtra("sms_body", shareText);
                                context.startActivity(mIntent);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtil.showToast(context, "请填写您的分享内容!", Toast.LENGTH_SHORT);
                    }
                }
            });
            // 关闭当前视图
            closeIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The view is attached only after all listeners are wired, then shown.
            dialog.setContentView(shareDailogView);
            dialog.show();
        }
    };

    // 点击空白处清除焦点，隐藏软键盘
    private OnClickListener allRl_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears focus from the quantity field and hides the keyboard using the field's window
            // token when the empty background is tapped.
            numEdt.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(numEdt.getWindowToken(), 0);
        }
    };

    private OnClickListener introView_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing until a product with an id has loaded.
            if (product != null && product.getProductId() != null) {
                ActivityUtil.showGoodsInfoDetailActivity(context, product.getProductId());
            }
        }
    };


    private OnClickListener reload_tv_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry action for both the no-network view and the load-error view; it re-checks the
            // network and starts a new query.
            startQueryThread();
        }
    };

    // 用于商品数量增加
    private OnClickListener addNumBtn_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty or non-digit text resets the field to 1. Otherwise the value grows by one
            // while it is below 99999, so 99998 becomes 99999 and further clicks leave it there.
            String numStr = numEdt.getText().toString().trim();
            if (TextUtils.isEmpty(numStr) || !TextUtils.isDigitsOnly(numStr)) {
                numEdt.setText("1");
                numEdt.setSelection(1);
            } else {
                Integer num = Integer.parseInt(numStr);
                if (num < 99999) {
                    num = ++num;
                    numEdt.setText(String.valueOf(num));
                    // The cursor is moved to the end of the new number, e.g. after "100" it sits
                    // at index 3.
                    numEdt.setSelection(String.valueOf(num).length());
                }
            }
        }
    };

    // 用于商品数量减小
    private OnClickListener downNumBtn_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty or non-digit text resets the field to 1. Otherwise the value drops by one but
            // never below 1, so "2" becomes "1" and "0" or "1" become "1".
            String numStr = numEdt.getText().toString().trim();
            if (TextUtils.isEmpty(numStr) || !TextUtils.isDigitsOnly(numStr)) {
                numEdt.setText("1");
                numEdt.setSelection(1);
            } else {
                Integer num = Integer.parseInt(numStr);
                if (num > 1) {
                    num = --num;
                    numEdt.setText(String.valueOf(num));
                    numEdt.setSelection(String.valueOf(num).length());
                } else {
                    numEdt.setText("1");
                    numEdt.setSelection(1);
                }
            }
        }
    };

    //　将商品添加到购物车
    private OnClickListener purchaseBtn_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Non-digit or empty input only shows a format toast; nothing is added to the cart.
            String numStr = numEdt.getText().toString().trim();
            if (TextUtils.isEmpty(numStr) || !TextUtils.isDigitsOnly(numStr)) {
                ToastUtil.showToast(context, "数量输入格式有误，请您重新输入！", Toast.LENGTH_SHORT);
            } else {
                Integer num = Integer.parseInt(numStr);
                // "0" passes the digit check but is rejected here with a request to enter a
                // quantity.
                if (num > 0) {
                    //将商品加入购物车
                    product.setProductNum(num + getProductAmuont());
                    // Uses the service that initShopCrd created, so this requires initView to have
                    // run.
                    boolean flag = shopCarService.addToShopCar(product, "mendian", "");
                    if (flag) {
                        // After a successful add the totals and badge are recalculated and the
                        // field resets to 1; a failed add keeps the typed quantity.
                        initShopCrd();
                        clearEditText();
                        ToastUtil.showToast(context, "已将该商品放入购物车！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(context, "商品放入购物车失败，请您重试！", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(context, "请您输入购买商品的数量！", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private OnClickListener activity_goods_info_shop_rl_click = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the shop's home screen, passing the shop's business id as "shopId" and its own
            // shop id as "zanShopId" inside a "bundle" extra.
            Intent intent = new Intent(context, MendianShopIndexActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("shopId", product.getShop().getBusinessId());
            bundle.putInt("zanShopId", product.getShop().getShopId());
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    };

    /**
     * 去结算
     */
    private OnClickListener submitBtn_click_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the Boolean tag that initShopCrd last set: true when the cart total for this
            // shop is at least its delivery base.
            if ((Boolean) v.getTag()) {
                if (product != null && product.getShop() != null && product.getShop().getShopId() != null) {
                    // Logged-in users go to the checkout screen for this product's shop; others
                    // are sent to the login screen.
                    if (ActivityUtil.isLogin(context)) {
                        ActivityUtil.showSocietyGoodsSingleActivity(context, product.getShop());
                    } else {
                        ActivityUtil.showLoginActivity(context);
                    }
                }
            } else {
                // Shown when the cart total is still below the shop's delivery base.
                ToastUtil.showToast(context, "再选几件，商家就可以为您送货了哦", 1000);
            }
        }

    };

    /**=================================Handler==============================**/
    private Handler queryGoodsInfoHandle = new Handler() {
        // Runs on the main thread. "success" shows the product, "error" shows a no-result view,
        // and any other value, including a missing one, shows the error view with retry.
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if (!StringUtil.isNull(result) && "success".equals(result)) {
                loadStateView.stopLoad();
                initView();
            } else if (!StringUtil.isNull(result) && "error".equals(result)) {
                // The share entry is hidden on failure, since there is no product to share.
                if (title_right_ll.getVisibility() == View.VISIBLE) {
                    title_right_ll.setVisibility(View.GONE);
                }
                loadStateView.showNoResult();
                title_tv.setText("无相关商品");
            } else {
                if (title_right_ll.getVisibility() == View.VISIBLE) {
                    title_right_ll.setVisibility(View.GONE);
                }
                loadStateView.showError();
                // The error view's retry action calls startQueryThread again.
                loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
                title_tv.setText("网络超时");
            }
        }
    };

    /**
     * 接收二维码查询的结果
     */
    private Handler queryProductHandle = new Handler() {
        // Unlike the id-based handler, a missing result matches no branch, so the loading view
        // stays as it is.
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if ("success".equals(result)) {
                loadStateView.stopLoad();
                initView();
            } else if ("error".equals(result)) {
                if (title_right_ll.getVisibility() == View.VISIBLE) {
                    title_right_ll.setVisibility(View.GONE);
                }
                loadStateView.showNoResultTwo();
                loadStateView.setNoResultTwoText("很遗憾，没有您要找的商品，请您尝试扫描其它产品！");
                // A failed scan lookup also closes the scanner screen if its static instance is
                // still set, leaving this screen showing the no-result message.
                if (MipcaActivityCapture.instance != null) {
                    MipcaActivityCapture.instance.finish();
                }
                title_tv.setText("无相关商品");
            } else if ("time_out".equals(result)) {
                if (title_right_ll.getVisibility() == View.VISIBLE) {
                    title_right_ll.setVisibility(View.GONE);
                }
                // A time-out shows the same error view and retry action as the id-based handler.
                loadStateView.showError();
                loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
                title_tv.setText("网络超时");
            }
        }
    };


}
