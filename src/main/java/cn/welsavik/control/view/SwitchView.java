/*
 * A two-state slider built from a LinearLayout whose only child is a mask image; the layout
 * gravity puts the mask at the left edge when off and at the right edge when on. Touch input flows
 * from onTouchEvent into changeStatus, which flips open, notifies the OnSwitchChangeListener and
 * then starts a 300 ms slide in changeOpenStatusWithAnim. The gravity moves only when that slide
 * ends. Turning on is allowed only while num is at least number, and these two counters and
 * getListener are static, so every SwitchView in the process shares them.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

/**
 * 自定义开关控件
 */
public class SwitchView extends LinearLayout {
    /**
     * Current state; true means the mask is placed on the right.
     */
    private boolean open;
    private Context mContext;
    /**
     * X of the last ACTION_DOWN in view coordinates, the origin for the 5 px drag and tap tests.
     */
    private float x;
    private ImageView maskImage;
    private OnSwitchChangeListener switchChangeListener;
    /**
     * False from the moment a toggle starts until its slide ends; changeStatus ignores calls while
     * it is false, so a second toggle cannot start mid-animation.
     */
    private boolean isAninFinish = true;
    /**
     * Set by the first toggle within one gesture and cleared on ACTION_UP or ACTION_CANCEL, so one
     * gesture flips the switch at most once.
     */
    private boolean isChangedByTouch = false;
    /**
     * Static, so setting it on any instance replaces it for all; it is called on each ACTION_DOWN.
     */
    public static OnSwitchGetListener getListener;

    /**
     * Compared with number before the switch may turn on: with num 2 and number 4 the switch stays
     * off and a toast is shown instead.
     */
    public static int num = 0;
    public static int number = 0;

    public SwitchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SwitchView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    /**
     * Both constructors call this; the mask is sized 28 by 20 through ActivityUtil.dip2px and
     * added as the single child whose place the gravity sets.
     */
    private void init() {
        // set Background of SwitchView
        this.setBackgroundResource(R.drawable.switch_bg);
        // add maskview
        maskImage = new ImageView(getContext());
        maskImage.setLayoutParams(new LinearLayout.LayoutParams(ActivityUtil.dip2px(mContext,28.0f),
                ActivityUtil.dip2px(mContext, 20.0f)));
        maskImage.setImageResource(R.drawable.switch_mask);
        this.addView(maskImage);
    }

    /**
     * 获取开关状态
     */
    public boolean getSwitchStatus() {
        return open;
    }

    /**
     * 设置开关状态
     */
    public void setSwitchStatus(boolean status) {
        // Places the mask at once, with no animation, no listener callback and no num check,
        // unlike a touch toggle.
        open = status;
        if (open) {
            this.setGravity(Gravity.RIGHT);
        } else {
            this.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Returns true for every action, including ACTION_DOWN, so the view keeps receiving the MOVE
     * and UP events of the gesture. A drag of more than 5 px toward the other side (right when
     * off, left when on) toggles during MOVE. A release within 5 px of the down point counts as a
     * tap and toggles on UP. For example, a down at x 10 and a move to 17 give dex 7, which turns
     * an off switch on if num ≥ number.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时拿到相应的一些数据
                if (getListener!=null)
                {
                    // Runs before x is recorded and before any num check in this gesture.
                    getListener.getNum();
                }
                x = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否是拖动事件
                float dex = event.getX() - x;
                if (dex>5.0f&&!open){
                    if (num >= number){
                        changeStatus();
                    }else{
                        ToastUtil.showToast(mContext, "订座人数不符合要求哦！", 0);
                    }
                }else if(dex < -5.0f&&open){
                    changeStatus();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 否则是点击事件
                if(Math.abs(event.getX() - x)<=5.0f&&!open){
                    if (num >= number){
                        changeStatus();
                    }else{
                        ToastUtil.showToast(mContext, "订座人数不符合要求哦！", 0);
                    }
                }else if (Math.abs(event.getX() - x)<=5.0f&&open){
                    changeStatus();
                }
                // Cleared only after the toggle attempt, so a drag that already toggled on MOVE
                // and came back within 5 px cannot toggle again here.
                isChangedByTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isChangedByTouch = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 触摸和点击改变按钮的状态
     */
    private void changeStatus() {
        // The listener sees the new state before the slide starts, and isAninFinish stays false
        // until onAnimationEnd.
        if (!isAninFinish || isChangedByTouch) {
            return;
        }
        isChangedByTouch = true;
        this.open = !open;
        isAninFinish = false;
        // callback
        if (switchChangeListener != null) {
            switchChangeListener.onSwitchChanged(this.open);
        }
        // change status with animation
        changeOpenStatusWithAnim(this.open);
    }

    /**
     * 通过动画来改变按钮的状态
     *
     * @param open
     */
    private void changeOpenStatusWithAnim(boolean open) {
        // The slide distance is the free track width: a 56 px wide switch with a 28 px mask moves
        // the mask 28 px right when opening or 28 px left when closing.
        if (open) {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, getWidth() - maskImage.getWidth(),
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The translation is cleared before the gravity changes, so the mask is not
                    // drawn shifted by the slide on top of its new layout place.
                    maskImage.clearAnimation();
                    setGravity(Gravity.RIGHT);
                    // Re-enables changeStatus for the next toggle.
                    isAninFinish = true;
                }
            });
            maskImage.startAnimation(anim);
        } else {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, maskImage.getWidth() - getWidth(),
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskImage.clearAnimation();
                    setGravity(Gravity.LEFT);
                    isAninFinish = true;
                }
            });
            maskImage.startAnimation(anim);
        }
    }

    /**
     * On SwitchView Changed Listener
     */
    public interface OnSwitchChangeListener {
        /**
         * Receives the state after the flip; it is called only for touch toggles, not from
         * setSwitchStatus.
         */
        public abstract void onSwitchChanged(boolean open);
    }

    /**
     * Called on touch down to refresh the seat numbers
     */
    public interface OnSwitchGetListener {
        public abstract void getNum();
    }

    public OnSwitchChangeListener getSwitchChangeListener() {
        return switchChangeListener;
    }

    public void setOnSwitchChangeListener(
            OnSwitchChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
    }

    public int getNum()
    {
        return num;
    }

    /**
     * Writes the shared static value, so it affects every SwitchView instance.
     */
    public void setNum(int num)
    {
        SwitchView.num=num;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        SwitchView.number=number;
    }

    public OnSwitchGetListener getGetListener() {
        return getListener;
    }

    public void setGetListener(OnSwitchGetListener getListener) {
        SwitchView.getListener = getListener;
    }


}
