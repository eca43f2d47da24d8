/*
 * Shows the user's shopping cart grouped by shop: a worker thread loads the rows from
 * ShopCarService, and an inner BaseAdapter renders one row per shop with a child view per product.
 * The shared state is shopCarList, an outer list per shop whose inner lists hold one string map
 * per product, keyed by names such as "prod_type", "prod_amount", "prod_price" and
 * "shop_send_price". Quantity, delete and checkout taps change shopCarList in place on the UI
 * thread, then start a Runnable that saves the change through the service and posts a Message to a
 * Handler, which refreshes the adapter and closes the open dialog. Three confirmation dialogs
 * reuse one layout, and each confirm button reads the positions or shop object that the opening
 * listener stored in its view tags.
 */
package cn.welsavik.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.service.impl.ShopCarServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Handler fields below use the no-argument constructor during instance initialization, so they
 * bind to the main thread's looper and every handleMessage runs on the UI thread, where
 * shopCarList and the views may be touched.
 */
public class SocietyShopCarActivity extends BaseActivity
{

    private Context context;

    private TextView title_tv;

    private LinearLayout title_left_ll;

    private ShopCarService shopCarService;

    /**
     * Outer index is the shop group position and inner index is the product within that group;
     * both are encoded in view tags. The field stays null until shopCarHandler delivers the first
     * load, and each later load replaces it wholesale.
     */
    private List<List<Map<String, String>>> shopCarList;

    private ListView shopCarLv;

    private TextView shopCarEmptyTv;

    /**
     * The confirm button of this dialog carries tag_first (group position) and tag_second (item
     * index), set each time a product delete icon is tapped.
     */
    private Dialog deleteGoodsDialog = null;

    private Button cancleGoodsDelete;

    private Button determineGoodsDelete;

    private TextView dialog_goods_message_tv;

    /**
     * The confirm button of this dialog carries a plain Integer tag with the group position, set
     * by the group delete listener and cleared on confirm.
     */
    private Dialog deleteOrderDialog = null;

    private Button cancleOrderDelete;

    private Button determineOrderDelete;

    private TextView dialog_order_message_tv;

    /**
     * Built at most once by setSelectDishesFlag; its confirm button carries the shop object in
     * tag_first and the shop type string in tag_second.
     */
    private Dialog selectDishesDialog = null;

    private Button cancleSelectDishes;

    private Button determineSelectDishes;

    private TextView dialog_select_message_tv;

    private ShopCarListViewAdapter shopCarListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored before registerView because the dialogs and the adapter inflate their views with
        // this context.
        context = this;
        setContentView(R.layout.activity_society_shop_car);
        // Registered with ExitUtil here and removed again in onDestroy.
        ExitUtil.getInstance().addActivity(this);

        registerView();
        bindListener();
        // The cart is read off the main thread; the result comes back through shopCarHandler,
        // which assigns shopCarList and attaches or refreshes the adapter.
        Thread thread = new Thread(new getShopCarRunnable());
        thread.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ExitUtil.getInstance().deleteActivity(this);
        // Image cache keys are the activity class name, a hyphen and the URL, so each URL recorded
        // for this class is turned into that key before its cached image is deleted.
        List<String> urlList = CommonConstant.cacheImgUrlList.get(SocietyShopCarActivity.class.getName());
        if (urlList != null && urlList.size() > 0)
        {
            for (int i = 0; i < urlList.size(); i++)
            {
                String url = SocietyShopCarActivity.class.getName() + "-" + urlList.get(i);
                CommonConstant.downloadImage.deleteImageCache(url);
            }
        }
        // Only a request to the runtime to run garbage collection after the cached images are
        // released.
        System.gc();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Reloads the cart whenever the screen comes back from another activity, so quantities
        // changed on the goods or order screens are shown again.
        Thread thread = new Thread(new getShopCarRunnable());
        thread.start();
    }

    private void registerView()
    {
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("购物车");

        shopCarLv = (ListView) findViewById(R.id.society_shop_car_lv);
        shopCarEmptyTv = (TextView) findViewById(R.id.society_shop_car_empty_tv);

        // All three dialogs are built once here; the click listeners rebuild a dialog only if its
        // field is still null.
        setDeleteGoodsFlag();
        setDeleteOrderFlag();
        setSelectDishesFlag();

    }

    private void setDeleteGoodsFlag()
    {
        // Each call replaces the dialog and its view fields, so the confirm button tags must be
        // set after this runs, as shopcar_item_del_listener does.
        deleteGoodsDialog = new Dialog(context, R.style.dialog);
        View view = LinearLayout.inflate(context, R.layout.dialog_delete_member_mood_flag, null);
        deleteGoodsDialog.setContentView(view);
        dialog_goods_message_tv = (TextView) view.findViewById(R.id.dialog_message_tv);
        dialog_goods_message_tv.setText("确定删除该商品？");
        cancleGoodsDelete = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
        determineGoodsDelete = (Button) view
                .findViewById(R.id.doalog_determine_delete_member_mood_flag);
        cancleGoodsDelete.setOnClickListener(cancle_delete_goods_linear);
        determineGoodsDelete.setOnClickListener(define_delete_goods_linear);
    }

    private void setDeleteOrderFlag()
    {
        // Same layout as the goods dialog with a different message; the confirm handler is the one
        // that removes a whole shop group.
        deleteOrderDialog = new Dialog(context, R.style.dialog);
        View view = LinearLayout.inflate(context, R.layout.dialog_delete_member_mood_flag, null);
        deleteOrderDialog.setContentView(view);
        dialog_order_message_tv = (TextView) view.findViewById(R.id.dialog_message_tv);
        dialog_order_message_tv.setText("确定删除该订单吗？");
        cancleOrderDelete = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
        determineOrderDelete = (Button) view
                .findViewById(R.id.doalog_determine_delete_member_mood_flag);
        cancleOrderDelete.setOnClickListener(cancle_delete_order_linear);
        determineOrderDelete.setOnClickListener(define_delete_order_linear);
    }

    private void setSelectDishesFlag()
    {
        // The null check keeps one dialog instance; the listeners are assigned again on every
        // call, which has no further effect.
        if (selectDishesDialog == null)
        {
            selectDishesDialog = new Dialog(context, R.style.dialog);
            View view = LinearLayout.inflate(context,
                    R.layout.dialog_delete_member_mood_flag, null);
            selectDishesDialog.setContentView(view);
            dialog_select_message_tv = (TextView) view.findViewById(R.id.dialog_message_tv);
            cancleSelectDishes = (Button) view
                    .findViewById(R.id.dialog_cancle_delete_member_mood_flag);
            determineSelectDishes = (Button) view
                    .findViewById(R.id.doalog_determine_delete_member_mood_flag);
        }
        cancleSelectDishes.setOnClickListener(cancle_select_dishes_linear);
        determineSelectDishes.setOnClickListener(define_select_dishes_linear);
    }

    // 初始化ListView
    private void initListView()
    {
        // The adapter reads the shopCarList field directly, so once it is attached, a notify is
        // enough for it to pick up a list just replaced by shopCarHandler.
        if (shopCarListViewAdapter == null)
        {
            shopCarListViewAdapter = new ShopCarListViewAdapter();
            shopCarLv.setAdapter(shopCarListViewAdapter);
        }
        else
        {
            shopCarListViewAdapter.notifyDataSetChanged();
        }
    }

    private void bindListener()
    {
        title_left_ll.setOnClickListener(backListenerListener);
    }

    private OnClickListener cancle_delete_goods_linear = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (deleteGoodsDialog != null && deleteGoodsDialog.isShowing())
            {
                deleteGoodsDialog.dismiss();
            }
        }
    };

    // 确定删除
    private OnClickListener define_delete_goods_linear = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both tags were stored on this button by shopcar_item_del_listener when the dialog
            // opened: tag_first is the group position and tag_second the product index in that
            // group.
            int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_first)));
            int itemPosition = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_second)));
            List<Map<String, String>> itemList = shopCarList.get(position);
            // The message follows the type of the group's first product; a type other than
            // "canyin" or "mendian" leaves the previous text.
            if (itemList.get(0).get("prod_type").equals("canyin"))
            {
                dialog_goods_message_tv.setText("确定删除该菜品吗？");
            }
            else if (itemList.get(0).get("prod_type").equals("mendian"))
            {
                dialog_goods_message_tv.setText("确定删除该商品吗？");
            }
            if (itemList != null && itemList.size() > 0)
            {
                // A group with only one product is removed as a whole through delTotalItem, so no
                // empty shop group stays in the list; otherwise only that product's map is
                // removed. Example: a group of three products with itemPosition 1 drops the second
                // map and keeps two.
                if (itemList.size() - 1 <= 0)
                {
                    shopCarList.remove(itemList);
                    // The dialog is not closed here; the handler that receives the worker's result
                    // dismisses it after the service call finishes.
                    Thread thread = new Thread(new delTotalItem(itemList));
                    thread.start();

                }
                else
                {
                    Map<String, String> objMap = itemList.get(itemPosition);
                    itemList.remove(objMap);
                    Thread thread = new Thread(new delItemProduct(objMap));
                    thread.start();
                }
            }
        }
    };

    private OnClickListener cancle_delete_order_linear = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (deleteOrderDialog != null && deleteOrderDialog.isShowing())
            {
                deleteOrderDialog.dismiss();
            }
        }
    };

    private OnClickListener define_delete_order_linear = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the group position set by shopcar_item_total_del_listener. It is cleared
            // before use, so a second tap before the dialog closes returns early instead of
            // removing a further group.
            Object positionTag = determineOrderDelete.getTag();
            if (positionTag == null)
            {
                return;
            }
            determineOrderDelete.setTag(null);
            int position = Integer.parseInt(String.valueOf(positionTag));
            List<Map<String, String>> itemList = shopCarList.get(position);
            shopCarList.remove(itemList);
            Thread thread = new Thread(new delTotalItem(itemList));
            thread.start();
        }
    };

    private OnClickListener cancle_select_dishes_linear = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (selectDishesDialog != null && selectDishesDialog.isShowing())
            {
                selectDishesDialog.dismiss();
            }
        }
    };

    private OnClickListener define_select_dishes_linear = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Tags come from shopcar_item_submit_listener: tag_second holds "mendian" or "canyin"
            // and tag_first the matching shop object.
            String type = String.valueOf(v.getTag(R.id.tag_second));
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The two targets receive the shop differently: the goods list gets the Bundle nested
            // under the extra "bundle", while the dishes list gets the bundle's entries copied
            // straight into the intent extras.
            if (!StringUtil.isNull(type) && type.equals("mendian"))
            {
                MenDianShop dianShop = (MenDianShop) v.getTag(R.id.tag_first);
                intent.setClass(context, SocietyGoodsListActivity.class);
                bundle.putSerializable("shop", dianShop);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
            else if (!StringUtil.isNull(type) && type.equals("canyin"))
            {
                CanYinShop yinShop = (CanYinShop) v.getTag(R.id.tag_first);
                intent.setClass(context, SocietyDishesListNewActivity.class);
                bundle.putSerializable("canYinShop", yinShop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else
            {
                Log.v("shopCar", "into list Activity type flag is null");
            }

            // The dialog is closed on every branch, including when the type tag is missing.
            if (selectDishesDialog != null && selectDishesDialog.isShowing())
            {
                selectDishesDialog.dismiss();
            }
        }
    };

    private Handler shopCarHandler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // The worker's list is assigned even when it is null or empty; in that case the else
            // branch detaches the adapter, so getCount is not called on it.
            shopCarList = (List<List<Map<String, String>>>) msg.obj;
            String result = (String) msg.getData().get("msg");
            if ("success".equals(result))
            {
                shopCarEmptyTv.setVisibility(View.GONE);
                initListView();
                // After an earlier empty load set the ListView's adapter to null, initListView
                // only notifies the existing adapter, so it has to be attached again here.
                if (shopCarLv.getAdapter() == null)
                {
                    shopCarLv.setAdapter(shopCarListViewAdapter);
                }
            }
            else
            {
                shopCarLv.setAdapter(null);
                shopCarEmptyTv.setVisibility(View.VISIBLE);
            }
        };
    };

    private class getShopCarRunnable implements Runnable
    {
        public void run()
        {
            // The service is created lazily by whichever worker runs first and then shared through
            // the field.
            if (shopCarService == null)
            {
                shopCarService = new ShopCarServiceImpl(context);
            }
            // The list is loaded on the worker thread and handed to shopCarHandler, which assigns
            // it on the main thread before the adapter reads it.
            List<List<Map<String, String>>> list = shopCarService.querySocietyShopCar();
            Message message = new Message();
            message.obj = list;
            Bundle bundle = new Bundle();
            // "success" means at least one shop group was returned; null and empty lists both
            // report "fail".
            if (list != null && list.size() > 0)
            {
                bundle.putString("msg", "success");
            }
            else
            {
                bundle.putString("msg", "fail");
            }
            message.setData(bundle);
            shopCarHandler.sendMessage(message);
        }
    }

    private class ShopCarListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Only called while the adapter is attached, which shopCarHandler does only after a
            // non-empty load.
            return shopCarList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return shopCarList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        class ViewHolder
        {
            private TextView shopName;

            private RelativeLayout totalDel;

            private TextView productTotalPrice;

            private LinearLayout addShopProductLL;

            private Button prodductDifferencePrice;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_society_shopcar_item, null);
                viewHolder.shopName = (TextView) convertView.findViewById(R.id.society_shop_name);
                viewHolder.totalDel = (RelativeLayout) convertView
                        .findViewById(R.id.society_shopcar_item_del_ll);
                viewHolder.productTotalPrice = (TextView) convertView
                        .findViewById(R.id.society_product_total_price);
                viewHolder.addShopProductLL = (LinearLayout) convertView
                        .findViewById(R.id.society_shopcar_item_center);
                viewHolder.prodductDifferencePrice = (Button) convertView
                        .findViewById(R.id.society_product_difference_price);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A recycled row still holds the product views of the group it showed before, so they
            // are cleared before this group's products are added.
            if (viewHolder.addShopProductLL.getChildCount() > 0)
            {
                viewHolder.addShopProductLL.removeAllViews();
            }

            List<Map<String, String>> tempMapList = new ArrayList<Map<String, String>>();
            tempMapList = shopCarList.get(position);
            // Quantities and line totals are summed over the group, while shopName and
            // shopSendPrice are overwritten per product, so the last product's shop values are the
            // ones shown and tagged.
            Integer totalAmount = 0;
            String shopName = "";
            Double shopSendPrice = 0.0;
            Double totalPrice = 0.000d;
            for (int i = 0; i < tempMapList.size(); i++)
            {
                Map<String, String> tempMap = new HashMap<String, String>();
                tempMap = tempMapList.get(i);
                View view = LayoutInflater.from(context).inflate(
                        R.layout.adapter_society_shopcar_item_child, null);

                ImageView briefIv = (ImageView) view
                        .findViewById(R.id.adapter_shopcar_product_image);
                TextView nameTv = (TextView) view.findViewById(R.id.adapter_shopcar_product_name);
                TextView jiaIV = (TextView) view
                        .findViewById(R.id.adapter_shopcar_product_operate_purchase_num_add);
                TextView jianIV = (TextView) view
                        .findViewById(R.id.adapter_shopcar_product_operate_purchase_num_down);
                EditText productNum = (EditText) view
                        .findViewById(R.id.adapter_shopcar_product_operate_purchase_num);
                TextView priceSignTotalPriceTv = (TextView) view
                        .findViewById(R.id.adapter_shopcar_product_item_total_price_tv);
                TextView priceEachItem = (TextView) view
                        .findViewById(R.id.adapter_shopcar_product_item_total_price);
                ImageView itemTotalDel = (ImageView) view
                        .findViewById(R.id.adapter_shopcar_product_del_iv);
                // 异步加载图片
                String url = "";
                // The image URL is built by a different ActivityUtil helper for "canyin" and for
                // every other type.
                if (tempMap.get("prod_type").equals("canyin"))
                {
                    url = ActivityUtil.changeImageUrlCanyin(context, context.getClass(),
                            tempMap.get("prod_picture"));
                }
                else
                {
                    url = ActivityUtil.changeImageUrlMendian(context, context.getClass(),
                            tempMap.get("prod_picture"));
                }
                // The placeholder is shown and a download queued only when the image view's tag
                // differs from the URL plus ",true"; doTask then runs the queued tasks under this
                // activity's class name.
                String tag = url + ",true";
                if (!tag.equals(String.valueOf(briefIv.getTag())))
                {
                    briefIv.setImageResource(R.drawable.mendian_icon);
                    CommonConstant.downloadImage.addTask(url, briefIv);
                }
                CommonConstant.downloadImage.doTask(context.getClass().getName());

                Double activityPrice = 0.0d;
                // Unit price shown: "canyin" products always use prod_price; other products use
                // prod_activity_price when it is above zero and DateUtil reports the current time
                // inside the activity start and stop times, otherwise prod_price. Example: price
                // 10, activity price 8 inside its window shows "8.00".
                if (tempMap.get("prod_type").equals("canyin"))
                {
                    if (!StringUtil.isNull(tempMap.get("prod_price")))
                    {
                        priceEachItem.setText(format.format(Double.parseDouble(tempMap
                                .get("prod_price"))));
                    }
                }
                else if (!StringUtil.isNull(tempMap.get("prod_activity_price"))
                        && Double.parseDouble(tempMap.get("prod_activity_price")) > 0.0d
                        && DateUtil.isTimeInNow(tempMap.get("prod_activity_starttime"),
                                tempMap.get("prod_activity_stoptime")))
                {
                    priceEachItem.setText(format.format(Double.parseDouble(tempMap
                            .get("prod_activity_price"))));
                }
                else if (!StringUtil.isNull(tempMap.get("prod_price")))
                {
                    priceEachItem.setText(format.format(Double.parseDouble(tempMap
                            .get("prod_price"))));
                }
                nameTv.setText(tempMap.get("prod_name"));
                productNum.setText(tempMap.get("prod_amount"));
                // A line total is computed only when both amount and prod_price are present, even
                // for products priced by an activity price. Example: amount "3" at 12.5 gives
                // 37.50, which is shown on the line and added to totalPrice.
                if (!StringUtil.isNull(tempMap.get("prod_amount"))
                        && !StringUtil.isNull(tempMap.get("prod_price")))
                {

                    Integer wareNum = Integer.parseInt(tempMap.get("prod_amount"));
                    totalAmount = totalAmount + wareNum;
                    Double warePrice = 0.0d;
                    if (tempMap.get("prod_type").equals("canyin"))
                    {
                        warePrice = Double.parseDouble(tempMap.get("prod_price"));
                    }
                    else if (!StringUtil.isNull(tempMap.get("prod_activity_price"))
                            && Double.parseDouble(tempMap.get("prod_activity_price")) > 0.0d
                            && DateUtil.isTimeInNow(tempMap.get("prod_activity_starttime"),
                                    tempMap.get("prod_activity_stoptime")))
                    {
                        warePrice = Double.parseDouble(tempMap.get("prod_activity_price"));
                    }
                    else
                    {
                        warePrice = Double.parseDouble(tempMap.get("prod_price"));
                    }
                    // The Integer quantity is widened to double for the multiplication, so the
                    // line total keeps fractional cents before formatting.
                    Double singleTotalPrice = wareNum * warePrice;
                    priceSignTotalPriceTv.setText(format.format(singleTotalPrice));
                    totalPrice = totalPrice + singleTotalPrice;
                }
                shopName = tempMap.get("shop_name");
                // An empty send price leaves the previous value, which starts at 0.0, so a shop
                // without a minimum never triggers the shortfall dialog.
                if (!StringUtil.isNull(tempMap.get("shop_send_price")))
                {
                    shopSendPrice = Double.parseDouble(tempMap.get("shop_send_price"));
                }
                // Tags are "group,product" strings such as "2,0", split on the comma by the
                // delete, plus and minus listeners.
                itemTotalDel.setTag(position + "," + i);
                itemTotalDel.setOnClickListener(shopcar_item_del_listener);
                jiaIV.setTag(position + "," + i);
                jiaIV.setOnClickListener(shopcar_item_jia_listener);
                jianIV.setTag(position + "," + i);
                jianIV.setOnClickListener(shopcar_item_jian_listener);
                viewHolder.addShopProductLL.addView(view);
            }
            // The group delete view carries the group position as an Integer, which
            // shopcar_item_total_del_listener casts back.
            viewHolder.totalDel.setTag(position);
            viewHolder.totalDel.setOnClickListener(shopcar_item_total_del_listener);
            viewHolder.shopName.setText(shopName);
            viewHolder.productTotalPrice.setText(format.format(totalPrice));
            // The checkout label shows the group's summed quantity, for example "去结算 ( 4 )".
            viewHolder.prodductDifferencePrice.setText("去结算" + " ( " + totalAmount + " )");
            // The three tags carry position, minimum send price and group total to
            // shopcar_item_submit_listener, so checkout uses the values computed when the row was
            // last drawn.
            viewHolder.prodductDifferencePrice.setTag(R.id.tag_first, position);
            viewHolder.prodductDifferencePrice.setTag(R.id.tag_second, shopSendPrice);
            viewHolder.prodductDifferencePrice.setTag(R.id.tag_third, totalPrice);
            viewHolder.prodductDifferencePrice.setOnClickListener(shopcar_item_submit_listener);

            return convertView;
        }
    }

    /**
     * Formats every price with two decimals, for example 37.5 as "37.50"; DecimalFormat rounds
     * half-even by default.
     */
    DecimalFormat format = new DecimalFormat("0.00");

    private OnClickListener shopcar_item_jia_listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            String[] arrayString = String.valueOf(v.getTag()).split(",");
            Integer position = Integer.parseInt(arrayString[0]);
            Integer itemPosition = Integer.parseInt(arrayString[1]);
            List<Map<String, String>> itemList = shopCarList.get(position);
            Map<String, String> objMap = itemList.get(itemPosition);
            // The quantity is changed in the map the adapter reads, for example "2" to "3"; the
            // row is redrawn only after updFoodAmountHandler receives a successful save.
            objMap.put("prod_amount", String.valueOf(Integer.valueOf(Integer.valueOf(Integer
                    .parseInt(objMap.get("prod_amount"))) + 1)));
            Thread thread = new Thread(new updProductAmount(objMap));
            thread.start();
        }
    };

    private OnClickListener shopcar_item_jian_listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            String[] arrayString = String.valueOf(v.getTag()).split(",");
            Integer position = Integer.parseInt(arrayString[0]);
            Integer itemPosition = Integer.parseInt(arrayString[1]);
            List<Map<String, String>> itemList = shopCarList.get(position);
            Map<String, String> objMap = itemList.get(itemPosition);
            Integer num = Integer.parseInt(objMap.get("prod_amount"));
            // The quantity never drops below 1: at 1 a toast is shown for "canyin" and "mendian"
            // products and nothing is saved; removing the product needs the delete icon.
            if (num - 1 > 0)
            {
                objMap.put("prod_amount", String.valueOf(num - 1));
                Thread thread = new Thread(new updProductAmount(objMap));
                thread.start();
            }
            else
            {
                if ("canyin".equals(objMap.get("prod_type")))
                {
                    ToastUtil.showToast(context, "亲，不能再减了哦", 0);
                }
                else if ("mendian".equals(objMap.get("prod_type")))
                {
                    ToastUtil.showToast(context, "亲，不能再减了哦", 0);
                }
            }
        }
    };

    private OnClickListener shopcar_item_del_listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            String[] arrayString = String.valueOf(v.getTag()).split(",");
            Integer position = Integer.parseInt(arrayString[0]);
            Integer itemPosition = Integer.parseInt(arrayString[1]);
            // The dialog normally exists already from registerView; this only rebuilds it if the
            // field is null.
            if (deleteGoodsDialog == null)
            {
                setDeleteGoodsFlag();
            }
            List<Map<String, String>> itemList = shopCarList.get(position);
            if (itemList.get(0).get("prod_type").equals("canyin"))
            {
                dialog_goods_message_tv.setText("确定删除该菜品吗？");
            }
            else if (itemList.get(0).get("prod_type").equals("mendian"))
            {
                dialog_goods_message_tv.setText("确定删除该商品吗？");
            }
            // The tags are set after show is called but still on the UI thread before any click on
            // the confirm button can be handled, so the confirm listener always sees these
            // positions.
            deleteGoodsDialog.show();
            determineGoodsDelete.setTag(R.id.tag_first, position);
            determineGoodsDelete.setTag(R.id.tag_second, itemPosition);

        }
    };

    private OnClickListener shopcar_item_total_del_listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The Integer group position tagged in getView.
            Integer position = (Integer) v.getTag();
            if (deleteOrderDialog == null)
            {
                setDeleteOrderFlag();
            }
            deleteOrderDialog.show();
            determineOrderDelete.setTag(position);
        }
    };

    private OnClickListener shopcar_item_submit_listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Integer position = (Integer) v.getTag(R.id.tag_first);
            List<Map<String, String>> itemList = shopCarList.get(position);
            // The send price and total were stored as Double objects and are parsed back through
            // their string form.
            Double sendPrice = Double.valueOf(String.valueOf((v.getTag(R.id.tag_second))));
            Double totalPrice = Double.valueOf(String.valueOf((v.getTag(R.id.tag_third))));
            if (ActivityUtil.isLogin(context))
            {
                // 如果小于起送价
                if (totalPrice > 0 && totalPrice < sendPrice)
                {
                    double difPrice = sendPrice - totalPrice;
                    if (selectDishesDialog == null)
                    {
                        setSelectDishesFlag();
                    }
                    if ("mendian".equals(itemList.get(0).get("prod_type")))
                    {
                        MenDianShop dianShop = new MenDianShop();
                        dianShop.setShopId(Integer.parseInt(itemList.get(0).get("shop_id")));
                        dianShop.setShopName(itemList.get(0).get("shop_name"));
                        // An empty send price becomes "0.00"; otherwise the same first product's
                        // shop_send_price is read again through shopCarList.
                        dianShop
                                .setDeliveryBase(Double
                                        .valueOf(StringUtil.isNull(itemList.get(0).get(
                                                "shop_send_price")) ? "0.00" : shopCarList
                                                .get(position).get(0).get("shop_send_price")));
                        dianShop.setTime(itemList.get(0).get("shop_time"));
                        determineSelectDishes.setTag(R.id.tag_first, dianShop);
                        determineSelectDishes.setTag(R.id.tag_second, "mendian");
                        dialog_select_message_tv.setText("还差" + format.format(difPrice)
                                + "元即可下单！\n现在去购物吗？");
                        selectDishesDialog.show();
                    }
                    else if ("canyin".equals(itemList.get(0).get("prod_type")))
                    {
                        CanYinShop canYinShop = new CanYinShop();
                        canYinShop.setId(Integer.parseInt(itemList.get(0).get("shop_id")));
                        canYinShop.setShopName(itemList.get(0).get("shop_name"));
                        canYinShop
                                .setDeliveryBase(Double
                                        .valueOf(StringUtil.isNull(itemList.get(0).get(
                                                "shop_send_price")) ? "0.00" : shopCarList
                                                .get(position).get(0).get("shop_send_price")));
                        canYinShop.setShopTime(itemList.get(0).get("shop_time"));
                        canYinShop.setDeliveryTime(itemList.get(0).get("shop_send_time"));
                        determineSelectDishes.setTag(R.id.tag_first, canYinShop);
                        determineSelectDishes.setTag(R.id.tag_second, "canyin");
                        dialog_select_message_tv.setText("还差" + format.format(difPrice)
                                + "元即可下单！\n现在去选菜吗？");
                        selectDishesDialog.show();
                    }
                    else
                    {
                        Log.v("prod_type", "select order prod_type is null(shopCarActivity 494)");
                    }

                }
                // 如果大于起送价格,去付款
                else if ("mendian".equals(itemList.get(0).get("prod_type")))
                {
                    MenDianShop dianShop = new MenDianShop();
                    dianShop.setShopId(Integer.parseInt(itemList.get(0).get("shop_id")));
                    dianShop.setShopName(itemList.get(0).get("shop_name"));
                    dianShop.setDeliveryBase(StringUtil.isNull(itemList.get(0)
                            .get("shop_send_price")) ? 0 : Double.valueOf(itemList.get(0).get(
                            "shop_send_price")));
                    dianShop.setTime(itemList.get(0).get("shop_time"));
                    // The mendian shop is handed to ActivityUtil, which opens the goods order
                    // screen for it.
                    ActivityUtil.showSocietyGoodsSingleActivity(context, dianShop);
                }
                else if ("canyin".equals(itemList.get(0).get("prod_type")))
                {
                    // The order passed on carries only the shop; the dishes order screen receives
                    // it under the key "foodOrder".
                    FoodOrder foodOrder = new FoodOrder();
                    CanYinShop canyinShop = new CanYinShop();
                    canyinShop.setId(Integer.parseInt(itemList.get(0).get("shop_id")));
                    canyinShop.setShopName(itemList.get(0).get("shop_name"));
                    canyinShop.setDeliveryBase(StringUtil.isNull(itemList.get(0).get(
                            "shop_send_price")) ? 0 : Double.valueOf(itemList.get(0).get(
                            "shop_send_price")));
                    canyinShop.setShopTime(itemList.get(0).get("shop_time"));
                    canyinShop.setDeliveryTime(itemList.get(0).get("shop_send_time"));
                    foodOrder.setCanYinShop(canyinShop);
                    Intent intent = new Intent(context, SocietyDishesSingleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("foodOrder", foodOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Log.v("prod_type", "select order prod_type is null(shopCarActivity 494)");
                }
            }
            else
            {

                // Without a login every checkout tap leads to the login screen first, before any
                // price check.
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Saves a product map whose amount was already changed in memory by the plus or minus
     * listener.
     */
    private class updProductAmount implements Runnable
    {
        private Map<String, String> map;

        public updProductAmount(Map<String, String> map)
        {
            this.map = map;
        }

        @Override
        public void run()
        {
            if (shopCarService == null)
            {
                shopCarService = new ShopCarServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // addOrUpdateShopCar receives the whole map, so the service has the product's type and
            // id along with the new prod_amount.
            boolean flag = shopCarService.addOrUpdateShopCar(map);
            if (flag)
            {
                bundle.putString("result", "success");
            }
            else
            {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            updFoodAmountHandler.sendMessage(message);
        }
    }

    private Handler updFoodAmountHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            if (result != null && result.equals("success"))
            {
                // Redraws the rows so the new amount and the recomputed line and group totals are
                // shown.
                shopCarListViewAdapter.notifyDataSetChanged();
            }
        };
    };

    private class delItemProduct implements Runnable
    {
        private Map<String, String> map;

        public delItemProduct(Map<String, String> map)
        {
            this.map = map;
        }

        @Override
        public void run()
        {
            if (shopCarService == null)
            {
                shopCarService = new ShopCarServiceImpl(context);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Deletes one product by its type and id; the map was already removed from its group
            // on the UI thread.
            boolean flag = shopCarService.deleteShopCarDirect(map.get("prod_type"),
                    map.get("prod_id"));
            if (flag)
            {
                bundle.putString("result", "success");
            }
            else
            {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            delProHandler.sendMessage(message);
        }
    }

    private Handler delProHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            if (result != null && result.equals("success"))
            {
                shopCarListViewAdapter.notifyDataSetChanged();
            }

            // The goods dialog is closed whatever the outcome, while the list is redrawn only on
            // success.
            if (deleteGoodsDialog != null && deleteGoodsDialog.isShowing())
            {
                deleteGoodsDialog.dismiss();
            }
        };
    };

    // 删除某一个菜单
    private class delTotalItem implements Runnable
    {
        private List<Map<String, String>> moreList;

        public delTotalItem(List<Map<String, String>> moreList)
        {
            this.moreList = moreList;
        }

        @Override
        public void run()
        {
            // Relies on shopCarService having been created by an earlier worker; the load started
            // in onCreate creates it.
            Boolean result = shopCarService.deleteMoreItem(moreList);
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (result)
            {
                bundle.putString("result", "success");
            }
            else
            {
                bundle.putString("result", "error");
            }
            message.setData(bundle);
            shopcar_delete_item_all_handler.sendMessage(message);
        }

    }

    // 商店下所有商品
    private Handler shopcar_delete_item_all_handler = new Handler() {
        public void handleMessage(Message msg)
        {
            String result = msg.getData().getString("result");
            // On success the list is redrawn, and once no shop groups remain the empty message is
            // shown again.
            if (!StringUtil.isNull(result) && "success".equals(result))
            {
                shopCarListViewAdapter.notifyDataSetChanged();
                if (shopCarList == null || shopCarList.size() <= 0)
                {
                    shopCarEmptyTv.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                ToastUtil.makeText(context, "删除失败,请您重新操作!");
            }

            // Both dialogs are checked because a whole group is removed either from the group
            // delete dialog or from deleting the last product of a group.
            if (deleteOrderDialog != null && deleteOrderDialog.isShowing())
            {
                deleteOrderDialog.dismiss();
            }

            if (deleteGoodsDialog != null && deleteGoodsDialog.isShowing())
            {
                deleteGoodsDialog.dismiss();
            }

        };
    };

    private OnClickListener backListenerListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // The title bar's back area behaves like the system back key.
            onBackPressed();
        }
    };

}
