/*
 * Provides static view helpers: a quick-return bar that slides away while a ListView scrolls down
 * and returns while it scrolls up, plus sizing a ListView to fit its items, shifting a Gallery's
 * left margin, fake bold text, a time-window click guard and a StateListDrawable builder. For the
 * quick-return bar, setViewScrollMode stores the list, builds two translationY animators, installs
 * the scroll listener and records a starting position. onScroll then compares each position with
 * the previous one and drives a four-state machine whose state the animator callbacks update. All
 * of this state is static, so only one bar and list are tracked at a time, and a new call replaces
 * them.
 */
package cn.welsavik.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * @description view 处理工具类
 */
public class ViewTool {
	
	/**
	 * 配置 向上滑动 自动隐藏 向下滑动 自动现实操作
	 * 只适合listView
	 */
		 private enum QuickReturnState{ON_SCREEN,OFF_SCREEN,RETURNING,HIDING}
		 /**
		  * Shared by the animator callbacks and onScroll; apart from this initial value, only
		  * those callbacks change it.
		  */
		 private static QuickReturnState _state=QuickReturnState.ON_SCREEN;
		 
		 private static ListView listView;
		 
		 /**
		  * The previous first visible position and the top of the first child are kept so that
		  * each scroll event can tell its direction.
		  */
		 private static int _last_first_child;
		 private static int _last_y;
		// 返回动画
		private static ObjectAnimator _quick_return_bar_return_animator;
		// 隐藏动画
		private static ObjectAnimator _quick_return_bar_hide_animator;
		public static void setViewScrollMode(View view,ListView listView){
			ViewTool.listView = listView;
			final View quick_return_bar = view;
			
		    // Measuring with UNSPECIFIED gives the bar a height even before layout; the hide
		    // animator slides the bar down by exactly that height.
		    final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    quick_return_bar.measure(w, h);

		    final int height = quick_return_bar.getMeasuredHeight();

	        // With a single value, the animator starts from the bar's current translationY, so it
	        // can return from any partial offset.
	        _quick_return_bar_return_animator = ObjectAnimator.ofFloat(quick_return_bar,
	                "translationY",
	                0);

	        _quick_return_bar_hide_animator = ObjectAnimator.ofFloat(quick_return_bar,
	                "translationY",
	                height);
	    	_quick_return_bar_return_animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					_state=QuickReturnState.RETURNING;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					_state=QuickReturnState.ON_SCREEN;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					_state=QuickReturnState.OFF_SCREEN;
				}
			});
	    	_quick_return_bar_hide_animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					_state=QuickReturnState.HIDING;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					_state=QuickReturnState.OFF_SCREEN;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					_state=QuickReturnState.ON_SCREEN;
				}
			});
	    	// Replaces any scroll listener already set on this list.
	    	listView.setOnScrollListener(custom_listview_onscroll_lis);
			_last_first_child = listView.getFirstVisiblePosition();
			final View c = listView.getChildAt(0);
			// An empty list has no child, so the baseline offset becomes 0.
			_last_y = c != null ? c.getTop() : 0;
		}
		private static AbsListView.OnScrollListener custom_listview_onscroll_lis = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reads the stored static list, not the absListView argument.
				View c = listView.getChildAt(0);
				int scrollY = 0;
				// With no child on screen, the previous position and offset are reused so that the
				// comparisons below see no movement.
				if(c == null){
					firstVisibleItem = _last_first_child;
				}
				if(c == null){
					scrollY = _last_y;
				}else{
					scrollY = c.getTop();
				}
				switch(_state){
				case ON_SCREEN:
					// Hides when the same row's top moved up (for example, from -10 to -30) or a
					// later row became first; the running check avoids restarting a hide already
					// in progress.
					if((!quickReturnBarIsGoingAway() && _last_first_child == firstVisibleItem && scrollY < _last_y) ||(firstVisibleItem > _last_first_child) ){
						_quick_return_bar_hide_animator.start();
					}
					break;
				case OFF_SCREEN:
					if((!quickReturnBarIsReturning() && _last_first_child == firstVisibleItem && scrollY > _last_y) || (firstVisibleItem < _last_first_child) ){
						_quick_return_bar_return_animator.start();
					}
					break;
				case RETURNING:
					// If the direction reverses mid-animation, the running animation is cancelled
					// and the opposite one starts from the bar's current offset.
					if((_last_first_child == firstVisibleItem && scrollY < _last_y) || (firstVisibleItem > _last_first_child) ){
						_quick_return_bar_return_animator.cancel();
						_quick_return_bar_hide_animator.start();
					}
					break;
				case HIDING:
					if( (_last_first_child == firstVisibleItem && scrollY > _last_y) || (firstVisibleItem < _last_first_child) ){
						_quick_return_bar_hide_animator.cancel();
						_quick_return_bar_return_animator.start();
					}
					break;
				}
				// Saved for comparison on the next scroll callback.
				_last_first_child = firstVisibleItem;
				_last_y = scrollY;
			}
		};
		
		private static boolean quickReturnBarIsReturning(){
			// isStarted is also true during any start delay, before isRunning is.
			return (_quick_return_bar_return_animator.isRunning() || _quick_return_bar_return_animator.isStarted());
		}
		private static boolean quickReturnBarIsGoingAway(){
			return (_quick_return_bar_hide_animator.isRunning() || _quick_return_bar_hide_animator.isStarted());
		}
		

	/**
	 * Each item view is created fresh with a null convertView and measured with measure(0, 0),
	 * which means UNSPECIFIED in both directions. For example, 3 items of 50px with a 2px divider
	 * give 150 + 2*2 = 154. With no adapter, it returns 0 and leaves the layout params untouched.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		int listViewH = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null){
			return listViewH;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		listViewH = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height = listViewH;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		return listViewH;
	}
	
	public static void setGallery(Context context, int leftImgW,
			int left_right_margin, int ivWidth, Gallery gallery) {
		int x = 0;
		// For example, leftImgW 100 and margin 10: ivWidth 300 gives x = 300-100-20 = 180, so the
		// left margin is -180; ivWidth 80 gives x = 40-50-10 = -20, so the left margin is 20.
		if (ivWidth <= leftImgW) { // 只有一张图
			x = ivWidth / 2 - leftImgW / 2 - left_right_margin;
		} else {
			x = ivWidth - leftImgW - left_right_margin * 2;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		// Only the left margin changes; the other margins are kept from the current params.
		mlp.setMargins(-x, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	/**
	 * 设置字体变粗
	 * @param textView
	 */
	public static void setTextViewPain(TextView textView){
		textView.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Both fields are static, so every caller shares one time window.
	 */
	private static boolean doubleClick = false;
	private static long time1 = 0;

	/**
	 * @Title: setPreventDoubleClick
	 * @Description: 设置防止连续点击
	 * @param doClick
	 * @param Interval
	 * @return
	 */
	public static boolean setPreventDoubleClick(boolean doClick, int Interval) {
		// With doClick false, a call within Interval of the last accepted click returns true
		// (blocked) and keeps the old time; otherwise it records the time and returns false. For
		// example, with Interval 500: 1000 gives false, 1200 gives true, 1600 gives false. With
		// doClick true the results are inverted, and the time is recorded only inside the window.
		if (doClick) {
			if (System.currentTimeMillis() - time1 < Interval) {
				time1 = System.currentTimeMillis();
				doubleClick = false;
			} else {
				doubleClick = true;
			}
		} else {
			if (System.currentTimeMillis() - time1 < Interval) {
				doubleClick = true;
			} else {
				time1 = System.currentTimeMillis();
				doubleClick = false;
			}
		}
		return doubleClick;
	}
	
	/**
	 * 设置不同状态点击背景颜色
	 * @param context
	 * @param idNormal
	 * @param idPressed
	 * @param idFocused
	 * @param idUnable
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused, int idUnable) {  
        StateListDrawable bg = new StateListDrawable();  
          
        // An id of -1 means no drawable for that state, and null is added in its place.
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);  
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);  
        Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);  
        Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);  
          
        // StateListDrawable uses the first entry that matches, so order matters here. Pressed
        // beats focused, and any other enabled view takes normal before the later focused entry,
        // which therefore only affects disabled focused views. The empty set at the end matches
        // everything and falls back to normal.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);  
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);  
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);  
        bg.addState(new int[]{android.R.attr.state_focused}, focused);  
        bg.addState(new int[]{android.R.attr.state_window_focused}, unable);  
        bg.addState(new int[]{}, normal);  
        return bg;  
    }  

}
