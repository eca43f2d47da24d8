/*
 * Drives a home-screen ad banner that shows one bitmap at a time on two ImageViews, turns between
 * them with a 3D rotation and marks the current ad with indicator dots. initAdvertView builds the
 * dots, attaches a touch listener and starts a Timer whose task messages a Handler, which advances
 * to the next ad every five seconds. A drag stops the timer and rotates the pair in step with the
 * finger through doRotate. Lifting the finger finishes or undoes the turn, or opens the ad's
 * detail screen on a plain tap, and then restarts the timer. currentID and degree are shared by
 * both paths.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.welsavik.control.activity.shop.BusinessAdvInformationActivity;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.Rotate3dAnimation;
import cn.welsavik.zan_society.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页广告
 *
 */
public class AdvertView {
    private ImageView[] imageViews;
    /**
     * Index of the ad facing the viewer, kept within 0..count-1 by wrapping at both ends; it also
     * indexes societyJoinAdvList when an ad is tapped.
     */
    private int currentID = 0;
    private TimerTask task;
    private Timer timer;
    private Handler adHandler;
    private Context context;

    private Bitmap[] bitmaps;
    private int count; // 图片个数
    /**
     * Only its length (count) is read, as the number of dots to update.
     */
    private LinearLayout[] layouts;//潜影图片数组

    private LinearLayout index_ad_lc_ll;//广告小圆圈父容器
    private ImageView index_ad_iv1;//广告大图片
    private ImageView index_ad_iv2;//广告大图片
    private FrameLayout index_ad_fl;//广告大图的父布局
    private RelativeLayout index_ad_layout;
    private List<SocietyJoinAdv> societyJoinAdvList;//当前列表获取的广告

    private VelocityTracker velocityTracker; // 记录广告图片旋转的速度
    private int startX; // 广告图片滑动开始的位置x
    private boolean isRecord = false; // 广告图片是否开始滑动

    /**
     * When true, the next drag step first loads the images for the drag direction. It is set again
     * on every touch down, every release and every zero-distance move.
     */
    private boolean needChangeImg = true; // 广告滑动是否改变图片
    /**
     * Set when a release moves to another ad, so the dots are refreshed on release only in that
     * case.
     */
    private boolean needChangeLin = false; // 广告滑动是否改变底下标识点
    /**
     * Degrees of rotation per pixel dragged: 90 divided by the screen width in pixels. On a
     * 1080-pixel-wide screen this is about 0.083, so a drag across half the screen turns the image
     * 45 degrees.
     */
    private float perDegree; // 图片旋转的比例
    /**
     * Accumulated drag rotation of the front image. It is positive when dragged right and is reset
     * to 0 whenever a turn is finished or undone.
     */
    private float degree = 0;// 大图片的偏移角度

    public AdvertView() {

    }

    /**
     * 广告滚动
     *
     * @param bitmaps             广告图片数组
     * @param count               广告个数
     * @param index_ad_lc_ll      广告小圆圈容器
     * @param index_ad_iv1        广告大图片
     * @param index_ad_iv2        广告大图
     * @param index_ad_fl         广告大图的父布局
     * @param index_ad_layout     广告layout
     * @param societyJoinAdvList  网络请求的广告bean
     */
    public AdvertView(Context context, Bitmap[] bitmaps, int count,
                      LinearLayout index_ad_lc_ll, ImageView index_ad_iv1,
                      ImageView index_ad_iv2, FrameLayout index_ad_fl,
                      RelativeLayout index_ad_layout, List<SocietyJoinAdv> societyJoinAdvList) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.count = count;
        this.index_ad_lc_ll = index_ad_lc_ll;
        this.index_ad_iv1 = index_ad_iv1;
        this.index_ad_iv2 = index_ad_iv2;
        this.index_ad_fl = index_ad_fl;
        this.index_ad_layout = index_ad_layout;
        this.societyJoinAdvList=societyJoinAdvList;
        // The views must be non-null here, because initAdvertView uses them right away.
        initAdvertView();

    }

    /**
     * This constructor only keeps the context; it sets up no views, timer or listener.
     */
    public AdvertView(Context context) {
        this.context = context;
    }

    private void initAdvertView() {
        // Setup needs at least one bitmap and a context; otherwise the banner is hidden.
        if (bitmaps != null && bitmaps.length > 0 && context != null) {
            new DisplayMetrics();
            perDegree = (float) (90.00 / context.getResources().getDisplayMetrics().widthPixels);
            layouts = new LinearLayout[count];
            imageViews = new ImageView[bitmaps.length];

            for (int i = 0; i < bitmaps.length; i++) {
                // Each dot is 5 dp square with 3 dp on each side, so it takes 11 dp in all.
                LinearLayout.LayoutParams chooseIvll = new LinearLayout.LayoutParams(ActivityUtil.dip2px(context, 5), ActivityUtil.dip2px(context, 5));
                chooseIvll.setMargins(ActivityUtil.dip2px(context, 3),
                        0, ActivityUtil.dip2px(context, 3), 0);
                ImageView chooseIV = new ImageView(context);
                chooseIV.setLayoutParams(chooseIvll);
                chooseIV.setBackgroundResource(R.drawable.index_tu_guide);
                chooseIV.setScaleType(ImageView.ScaleType.FIT_XY);
                chooseIV.setClickable(true);
                // Dots start disabled; the enabled state is what marks the current ad.
                chooseIV.setEnabled(false);
                chooseIV.setTag(i);

                index_ad_lc_ll.addView(chooseIV);

                ViewGroup.LayoutParams params = index_ad_lc_ll.getLayoutParams();
                // Set to 12 dp per bitmap, which is enough for each 11 dp dot; the value is the
                // same on every pass of the loop.
                params.width = bitmaps.length * ActivityUtil.dip2px(context, 12);
                index_ad_lc_ll.setLayoutParams(params);
                imageViews[i] = chooseIV;
            }

            // Shows the first ad before the timer's first tick; currentID is 0 here.
            index_ad_iv1.setImageBitmap(bitmaps[currentID % count]);

            // The handler is created on the thread running this setup, so the view changes in
            // handleMessage run there and not on the Timer's background thread.
            adHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The hosting screen is destroyed once the ad layout has left its window, so
                    // the rotation stops for good and lets the screen and its bitmaps go.
                    if (index_ad_layout.getWindowToken() == null) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        return;
                    }
                    // 滚动页面
                    index_ad_iv1.setImageBitmap(bitmaps[currentID % count]);
                    // iv1 is reset to the current ad and iv2 to the next one before turning. With
                    // count 3 and currentID 2, iv1 shows bitmaps[2], iv2 shows bitmaps[0], and
                    // currentID becomes 0.
                    index_ad_iv2.setImageBitmap(bitmaps[(currentID + 1) % count]);

                    if (currentID >= count - 1) {
                        currentID = 0;
                    } else {
                        currentID++;
                    }
                    // iv1 turns away from 0 to -90 while iv2 turns in from 90 to 0, so the next ad
                    // replaces the current one like the next face of a cube.
                    applyRotation(index_ad_iv1, 0, -90, index_ad_fl);
                    applyRotation(index_ad_iv2, 90, 0, index_ad_fl);

                    // Only the dot at the new currentID stays enabled.
                    for (int i = 0; i < layouts.length; i++) {
                        if (i == currentID) {
                            imageViews[i].setEnabled(true);
                        } else {
                            imageViews[i].setEnabled(false);
                        }
                    }
                }
            };

            // 获取一个倒计时的定时器
            task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so it only posts a message and leaves the
                    // view work to the handler.
                    Message message = new Message();
                    message.what = 1;
                    if (adHandler != null) {
                        adHandler.sendMessage(message);
                    }
                }
            };

            timer = new Timer();
            // The first turn comes after 2 seconds, then one every 5 seconds.
            timer.schedule(task, 2000, 5000);
        } else {
            // Without bitmaps the banner takes no space, but the touch listener below is still
            // attached.
            index_ad_layout.setVisibility(View.GONE);
        }

        index_ad_layout.setOnTouchListener(onTouchListener);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();

            // One tracker serves a whole gesture: it is obtained on the first event and recycled
            // on release.
            if (velocityTracker == null) {
                // 如果为空，实例化VelocityTracker类，主要用于测量滑动的速度，并进行一系列相关计算。
                velocityTracker = VelocityTracker.obtain();
            }
            // 向VelocityTracker添加MotionEvent。
            velocityTracker.addMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isRecord) {
                        isRecord = true;
                    }

                    // The automatic turn stops while the finger is down, so the timer does not
                    // rotate the images mid-drag; a new timer starts on release.
                    if (timer != null) {
                        timer.cancel();
                        task.cancel();
                        timer = null;
                        task = null;
                    }

                    needChangeImg = true;
                    startX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecord) {
                        isRecord = true;
                    }

                    if (isRecord) {
                        // Computes velocity in pixels per second, capped at 1000; the value is
                        // read only on release.
                        velocityTracker.computeCurrentVelocity(1000, 1000);

                        // dx is measured from the last handled position, not from the touch down,
                        // because startX moves forward on each step below.
                        int dx = x - startX;
                        if (dx != 0) {
                            if (doRotate(dx)) {
                                if (degree > 90) {
                                    degree = 0;
                                } else {
                                    // 避免累计误差, 否则已经结束动画后部分图片仍然再旋转。
                                    startX = x;
                                }
                            } else {
                                return false;
                            }
                        } else {

                            needChangeImg = true;
                            // Returning false for a zero-distance move leaves the event
                            // unconsumed, and needChangeImg makes the next real step reload the
                            // images.
                            return false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 获取当前的速度
                    velocityTracker.computeCurrentVelocity(1000);
                    float VelocityX = velocityTracker.getXVelocity();
                    // 最小速度
                    if (VelocityX > 500f || VelocityX < -500f) {
                        endRotateByVelocity();
                    } else if (event.getAction() != MotionEvent.ACTION_CANCEL || degree != 0) {
                        endRotate();
                    }

                    // 释放VelocityTracker
                    releaseVelocityTracker();

                    needChangeImg = true;

                    isRecord = false;

                    // 更新底下灯亮状态
                    if (needChangeLin) {
                        for (int i = 0; i < layouts.length; i++) {
                            if (i == currentID) {
                                imageViews[i].setEnabled(true);
                            } else {
                                imageViews[i].setEnabled(false);
                            }
                        }
                    }

                    needChangeLin = false;

                    // 获取一个倒计时的定时器
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            if (adHandler != null) {
                                adHandler.sendMessage(message);
                            }
                        }
                    };

                    timer = new Timer();
                    timer.schedule(task, 2000, 5000);
                    break;
            }

            // Returning true keeps the later events of the gesture coming to this listener.
            return true;
        }
    };

    /**
     * 释放VelocityTracker
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            // The tracker came from a shared pool through obtain, so recycle returns it there; the
            // field is nulled so the next touch obtains a fresh one.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 当手指快速滑动的时候，图片瞬间结束滑动。
     */
    private void endRotateByVelocity() {
        // A flick always lands on a neighbouring ad, so the dots always need refreshing.
        needChangeLin = true;

        // 偏移一定角度后放手
        if (degree > 0) {
            // A positive degree (a drag to the right) brings in the previous ad: iv1 finishes
            // turning to 90, and iv2, which trails it by 90 degrees, reaches 0.
            applyRotation(index_ad_iv1, degree, 90, index_ad_fl);
            applyRotation(index_ad_iv2, degree + -90, 0, index_ad_fl);

            // Going back from the first ad wraps to the last one.
            if (currentID <= 0) {
                currentID = count - 1;
            } else {
                currentID--;
            }
        } else {
            // A zero or negative degree brings in the next ad, wrapping from the last ad to the
            // first.
            applyRotation(index_ad_iv1, degree, -90, index_ad_fl);
            applyRotation(index_ad_iv2, degree + 90, 0, index_ad_fl);

            if (currentID >= count - 1) {
                currentID = 0;
            } else {
                currentID++;
            }
        }
        degree = 0;
    }

    /**
     * 结束点不是在imageview中心位置的图片瞬间移动到正中间
     */
    private void endRotate() {
        // 偏移一半之后放手, 结束旋转当前view和下一个view
        if (degree > 45) {
            // Past 45 degrees in either direction the turn is completed. For example, with
            // perDegree 0.083, a 600-pixel drag to the right gives 50 degrees and shows the
            // previous ad.
            needChangeLin = true;

            applyRotation(index_ad_iv1, degree, 90, index_ad_fl);
            applyRotation(index_ad_iv2, degree + -90, 0, index_ad_fl);

            if (currentID <= 0) {
                currentID = count - 1;
            } else {
                currentID--;
            }
        } else if (degree < -45) {
            needChangeLin = true;

            applyRotation(index_ad_iv1, degree, -90, index_ad_fl);
            applyRotation(index_ad_iv2, degree + 90, 0, index_ad_fl);

            if (currentID >= count - 1) {
                currentID = 0;
            } else {
                currentID++;
            }
            // 小于一半放手，回复原状
        } else if (degree > 0) {
            // Under half a turn the pair rotates back: iv1 returns to 0, and iv2 goes back out to
            // -90, or to 90 in the negative case.
            applyRotation(index_ad_iv1, degree, 0, index_ad_fl);
            applyRotation(index_ad_iv2, degree + -90, -90, index_ad_fl);
        } else if (degree < 0) {
            applyRotation(index_ad_iv1, degree, 0, index_ad_fl);
            applyRotation(index_ad_iv2, degree + 90, 90, index_ad_fl);
        } else {
            //跳转到相应活动界面
            SocietyJoinAdv societyJoinAdv = societyJoinAdvList.get(currentID);
            // A degree of exactly 0, as when the finger never moved, is treated as a tap. The
            // detail screen opens only for an ad with a positive id, which is passed as the
            // "advId" extra.
            if (societyJoinAdv.getId() != null && societyJoinAdv.getId() > 0) {
                Intent intent = new Intent();
                Integer advId = societyJoinAdv.getId();
                intent.setClass(context, BusinessAdvInformationActivity.class);
                intent.putExtra("advId", advId);
                context.startActivity(intent);
            }
        }
        // Every release path ends with no pending rotation.
        degree = 0;
    }


    /**
     * 滑动的时候更新图片。
     *
     * @param dx x方向图片偏移的量。如果为负数，表示向左偏移，正数表示向右偏移。
     * @return 返回true表示发生了滑动。
     */
    private boolean doRotate(int dx) {
        // This is the starting angle for this step's animation, so each step animates only from
        // the previous angle to the new one.
        float fromDegree = degree;

        // For example, with perDegree 0.083, a dx of 120 adds 10 degrees.
        degree += perDegree * dx;

        if (degree > 0) {
            // 防止图片发生剧烈变化。
            if (needChangeImg) {
                // Dragging right shows the previous ad behind the current one; from ad 0 that is
                // the last ad.
                if (currentID == 0) {
                    index_ad_iv1.setImageBitmap(bitmaps[0]);
                    index_ad_iv2.setImageBitmap(bitmaps[count - 1]);
                } else {
                    index_ad_iv1.setImageBitmap(bitmaps[currentID % count]);
                    index_ad_iv2
                            .setImageBitmap(bitmaps[(currentID - 1) % count]);
                }

            } else {
                needChangeImg = false;
            }

            applyRotation(index_ad_iv1, fromDegree, degree, index_ad_fl);
            // iv2 is kept 90 degrees behind iv1, so as iv1 turns from 0 toward 90, the previous ad
            // turns from -90 toward 0.
            applyRotation(index_ad_iv2, -90 + fromDegree, degree + -90,
                    index_ad_fl);
        } else {
            if (needChangeImg) {
                // Dragging left shows the next ad; from the last ad that is ad 0.
                if (currentID == count - 1) {
                    index_ad_iv1.setImageBitmap(bitmaps[count - 1]);
                    index_ad_iv2.setImageBitmap(bitmaps[0]);
                } else {
                    index_ad_iv1.setImageBitmap(bitmaps[currentID % count]);
                    index_ad_iv2
                            .setImageBitmap(bitmaps[(currentID + 1) % count]);
                }
            } else {
                needChangeImg = false;
            }

            applyRotation(index_ad_iv1, fromDegree, degree, index_ad_fl);
            // Here iv2 leads iv1 by 90 degrees and comes in from the other side.
            applyRotation(index_ad_iv2, 90 + fromDegree, degree + 90,
                    index_ad_fl);
        }

        return true;
    }

    /**
     * 自定义的3D动画，让view实现3D切换的旋转动画。
     *
     * @param iv          需要旋转的imageview
     * @param fromDegree  开始的角度
     * @param toDegree    结束的角度
     * @param frameLayout 用于计算旋转中心的父布局
     */
    private void applyRotation(ImageView iv, float fromDegree, float toDegree,
                               FrameLayout frameLayout) {
        // Find the center of image
        final float centerX = frameLayout.getWidth() / 2.0f;
        // The rotation centre is the middle of the frame layout, not the middle of each image.
        final float centerY = frameLayout.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegree,
                toDegree, centerX, centerY);
        rotation.setDuration(500);
        // Keeps the end angle after the 500 ms animation, so the image stays turned until the next
        // animation starts.
        rotation.setFillAfter(true);
        iv.startAnimation(rotation);
    }
}
