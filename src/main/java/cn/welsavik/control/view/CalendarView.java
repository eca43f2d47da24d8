/*
 * Draws one month as a title row, a weekday row and a grid of day cells, seven to a row starting
 * from Sunday. The displayed month is fixed at construction to the first day of the current month
 * at midnight. getDayAtCell and getWeekRows map grid cells to days and are shared by measuring,
 * drawing and touch handling. Each cell can show an activity-period fill, a selection fill and the
 * today ring or filled "已签" mark, drawn in that order. Taps add days to selectedDays, replacing or
 * toggling depending on selectMore, and every setter redraws.
 */
package cn.welsavik.control.view;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签到日历：显示本月日期，标出今天是否已签到，有签到活动时标出活动期内的日期
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	// 显示的月份（本月）
	private final Calendar month = Calendar.getInstance();
	// 今天是否已签到
	private boolean todaySigned = false;
	// 活动开始、结束时间
	private Date activityStartDate, activityEndDate;
	// true:只显示日历；false:同时标出活动期
	private boolean showType = true;
	// 是否可选多个日期
	private boolean selectMore = false;
	// 选中的日期（当月第几天）
	private final List<Integer> selectedDays = new ArrayList<Integer>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Midnight on the first of the month, so clones compared in isActivityDay carry no time of
		// day.
		month.setTime(startOfDay(new Date()).getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	/** 是否可选多个日期 */
	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
		// Switching to single selection keeps only the earliest-added day.
		if (!selectMore && selectedDays.size() > 1) {
			selectedDays.subList(1, selectedDays.size()).clear();
		}
		invalidate();
	}

	/** 今天是否已签到 */
	public void setTodaySignType(boolean signed) {
		this.todaySigned = signed;
		invalidate();
	}

	/** 活动开始时间 */
	public void setActivityStartDate(Date activityStartDate) {
		this.activityStartDate = activityStartDate;
		invalidate();
	}

	/** 活动结束时间 */
	public void setActivityEndDate(Date activityEndDate) {
		this.activityEndDate = activityEndDate;
		invalidate();
	}

	/** true:只显示日历；false:同时标出活动期内的日期 */
	public void setShowType(boolean showType) {
		this.showType = showType;
		invalidate();
	}

	/**
	 * 日期格子：第cell格（从0起，按周日至周六逐行）是当月第几天，不属于当月为0
	 */
	int getDayAtCell(int cell) {
		// DAY_OF_WEEK is 1 for Sunday, so this is the number of blank cells before day 1. A month
		// starting on Wednesday gives 3, so cell 3 is day 1 and cells 0 to 2 return 0.
		int firstWeekday = month.get(Calendar.DAY_OF_WEEK) - 1;
		int day = cell - firstWeekday + 1;
		if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return 0;
		}
		return day;
	}

	/** 本月占几行 */
	int getWeekRows() {
		int firstWeekday = month.get(Calendar.DAY_OF_WEEK) - 1;
		// This is the ceiling of (blank cells + days) / 7. A month starting on Saturday with 31
		// days needs (6 + 31 + 6) / 7 = 6 rows.
		return (firstWeekday + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	/** 当月某天是否在活动期内（按日计，含首尾两天） */
	boolean isActivityDay(int day) {
		// Days are marked only when showType is false and both dates are set. The comparison
		// includes both ends because both bounds are also reduced to midnight.
		if (showType || activityStartDate == null || activityEndDate == null || day <= 0) {
			return false;
		}
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return !c.before(startOfDay(activityStartDate)) && !c.after(startOfDay(activityEndDate));
	}

	private Calendar startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** 今天是当月第几天 */
	private int today() {
		Calendar now = Calendar.getInstance();
		// Returns 0 unless the current date falls in the displayed month, in which case no cell
		// gets the today mark.
		if (now.get(Calendar.YEAR) == month.get(Calendar.YEAR) && now.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			return now.get(Calendar.DAY_OF_MONTH);
		}
		return 0;
	}

	private float cellHeight() {
		return 36 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// 标题行 + 星期行 + 日期行
		int height = (int) (cellHeight() * (2 + getWeekRows()));
		// Height is the cell height times the title row, the weekday row and the month's week
		// rows, e.g. 36dp × (2 + 5) for five weeks, then adjusted to the parent's constraints.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = cellHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * density);
		// 标题：年月
		paint.setColor(Color.parseColor("#333333"));
		canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
				getWidth() / 2f, cellH * 0.65f, paint);
		// 星期
		paint.setColor(Color.parseColor("#999999"));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2f, cellH + cellH * 0.65f, paint);
		}
		int today = today();
		int cells = getWeekRows() * 7;
		for (int cell = 0; cell < cells; cell++) {
			int day = getDayAtCell(cell);
			if (day == 0) {
				continue;
			}
			float cx = cellW * (cell % 7) + cellW / 2f;
			// The day grid starts below the two header rows, and cell / 7 is the week row.
			float cy = cellH * (2 + cell / 7) + cellH / 2f;
			float radius = Math.min(cellW, cellH) * 0.4f;
			int textColor = Color.parseColor("#333333");
			if (isActivityDay(day)) {
				paint.setColor(Color.parseColor("#FFE7D6"));
				canvas.drawCircle(cx, cy, radius, paint);
			}
			if (selectedDays.contains(day)) {
				paint.setColor(Color.parseColor("#DDDDDD"));
				canvas.drawCircle(cx, cy, radius, paint);
			}
			if (day == today) {
				// A stroke ring marks today unsigned and a filled circle marks it signed. The
				// style is set back to FILL so later cells and circles are filled.
				paint.setStyle(todaySigned ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setColor(Color.parseColor("#FF6600"));
				canvas.drawCircle(cx, cy, radius, paint);
				paint.setStyle(Paint.Style.FILL);
				textColor = todaySigned ? Color.WHITE : Color.parseColor("#FF6600");
			}
			paint.setColor(textColor);
			// The baseline is lowered by a third of the text size to roughly center the text in
			// the cell.
			canvas.drawText(day == today && todaySigned ? "已签" : String.valueOf(day), cx,
					cy + paint.getTextSize() / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming the down event is what makes the matching up event arrive here.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
			int col = (int) (event.getX() / (getWidth() / 7f));
			// Subtracting 2 skips the title and weekday rows. Taps there or on blank cells change
			// nothing but are still consumed.
			int row = (int) (event.getY() / cellHeight()) - 2;
			if (row >= 0 && row < getWeekRows() && col >= 0 && col < 7) {
				int day = getDayAtCell(row * 7 + col);
				if (day > 0) {
					// 单选时替换，多选时切换
					if (!selectMore) {
						selectedDays.clear();
						selectedDays.add(day);
					} else if (selectedDays.contains(day)) {
						// Boxing the day removes the matching value rather than the element at
						// that index.
						selectedDays.remove(Integer.valueOf(day));
					} else {
						selectedDays.add(day);
					}
					invalidate();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
