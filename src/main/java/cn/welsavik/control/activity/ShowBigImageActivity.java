/*
 * Shows a full-screen, swipeable gallery of images whose URLs arrive as one comma-separated intent
 * extra, along with a start index and a placeholder drawable. onCreate reads the extras first,
 * because the adapter and the position label both depend on the parsed urlArray. The inner adapter
 * inflates each page, queues a download in the shared CommonConstant.downloadImage loader and
 * starts it under this activity's class name. A single tap on any image closes the activity. Page
 * changes update an "n/total" label, and onDestroy evicts from memory the cached images listed
 * under the class name.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.ExtendedViewPager;
import cn.welsavik.control.view.TouchImageView;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.loadImage.LoadImageCache;
import cn.welsavik.util.loadImage.LoadImageCacheMode;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 显示大图片页
 */
public class ShowBigImageActivity extends Activity {

    /**
     * Extra keys that callers fill: the comma-separated URL string, the zero-based start page, and
     * a drawable resource id drawn behind each image until it loads.
     */
    public static final String BIG_IMAGE_KEY = "bigimageurl";
    public static final String BIG_IMAGE_POSITION = "bigimageposition";
    public static final String BIG_IMAGE_DEFAULT = "bigimagedefault";

    /**
     * These defaults apply when the intent carries no URL extra: the empty array gives the pager
     * zero pages and a label of "1/0".
     */
    private String[] urlArray = {};
    private int currentPosition = 0;
    private int defaultResId = R.drawable.card_default_icon;

    private TextView currentPositionTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        //添加Activity到堆栈
        ExitUtil.getInstance().addActivity(this);
        getIntentValue();
        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        currentPositionTv = (TextView) findViewById(R.id.view_pager_pisition);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(new TouchImageAdapter(this, urlArray));
        // With a start position of 0 the pager is already on that page and no page-change callback
        // fires, so the label is set explicitly here.
        mViewPager.setCurrentItem(currentPosition);
        setCurrentPosition(currentPosition);
    }

    /**
     * Position and placeholder are read only when the URL extra is present; "a,b,c" becomes three
     * pages. A placeholder id of 0 is not a valid resource, so it falls back to the card default.
     */
    private void getIntentValue() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String url = bundle.getString(BIG_IMAGE_KEY);
            if (url != null) {
                urlArray = url.split(",");
                currentPosition = bundle.getInt(BIG_IMAGE_POSITION, 0);
                defaultResId = bundle.getInt(BIG_IMAGE_DEFAULT, R.drawable.card_default_icon);
                if (defaultResId == 0) {
                    defaultResId = R.drawable.card_default_icon;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        //删除缓存
        List<String> urlList = CommonConstant.cacheImgUrlList.get(
                ShowBigImageActivity.class.getName());
        // Each URL listed under this class name is evicted with the key form class name, a hyphen,
        // then the URL.
        if (urlList != null && urlList.size() > 0) {
            String url;
            for (int i = 0; i < urlList.size(); i++) {
                url = ShowBigImageActivity.class.getName() + "-" + urlList.get(i);
                CommonConstant.downloadImage.deleteImageMemoryCache(url);
            }
        }
        // Requests a collection once the bitmaps have been dropped from the memory cache.
        System.gc();
        super.onDestroy();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager
            .OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentPosition(position);
        }
    };

    /**
     * Turns the zero-based page into a one-based label: position 2 with 5 URLs shows "3/5".
     */
    private void setCurrentPosition(int position) {
        currentPositionTv.setText((position + 1) + "/" + urlArray.length);
    }

    /**
     * Builds one page per URL. Each page is a freshly inflated view that is also returned as its
     * key object, so isViewFromObject compares by identity and destroyItem simply removes it.
     */
    private class TouchImageAdapter extends PagerAdapter {

        private String[] urls;
        private LayoutInflater layoutInflater;
        private Context context;

        public TouchImageAdapter(Context context, String[] urls) {
            super();
            this.urls = urls;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final View view = layoutInflater.inflate(R.layout.show_big_image_item, null, false);
            TouchImageView img = (TouchImageView) view.findViewById(R.id.touchImageView);
            ImageView imageView = (ImageView) view.findViewById(R.id.show_big_image_item_default_iv);
            imageView.setBackgroundResource(defaultResId);
            String tag = urls[position] + ",true";
            if (!tag.equals(String.valueOf(img.getTag()))) {
                CommonConstant.downloadImage.addTask(urls[position],
                        img,
                        new LoadImageCache.ImageCallback() {
                            @Override
                            public void imageLoaded(ImageView imageView,
                                                    Bitmap imageBitmap,
                                                    String imageUrl) {
                            }

                            // Only this overload, which takes a cache mode, fills the image and
                            // turns the page background black; the overload that takes a URL does
                            // nothing.
                            @Override
                            public void imageLoaded(ImageView imageView,
                                                    Bitmap imageBitmap,
                                                    LoadImageCacheMode callBackTag) {
                                imageView.setImageBitmap(imageBitmap);
                                view.setBackgroundColor(Color.BLACK);
                            }
                        }
                );
            }
            // Starts the queued tasks under the activity's class name, the same name onDestroy
            // uses to look up cached URLs. It runs on every page instantiation, even when nothing
            // was queued.
            CommonConstant.downloadImage.doTask(context.getClass().getName());
            // FILL_PARENT is the older name of MATCH_PARENT, so each page fills the pager.
            container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            img.setOnDoubleTapListener(onDoubleTapListener);

            return view;
        }

        /**
         * A single tap that is confirmed not to be part of a double tap closes the gallery.
         * Double-tap events return false and are left unhandled here.
         */
        private GestureDetector.OnDoubleTapListener onDoubleTapListener =
                new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }
                };


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
