/*
 * A View that, on each draw, builds a red, anti-aliased fill-and-stroke Paint and a Path, closes
 * the path and draws it onto the canvas.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制三角形的控件
 */

public class DrawTriangleView extends View{
	private Context mContext ;
	public DrawTriangleView(Context context) {
		super(context);
		mContext=context;
	}
	
	public DrawTriangleView(Context context, AttributeSet attr) {
        super(context, attr);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
		// The paint and path are created anew on every onDraw call rather than kept in fields.
		Paint paint_triangle=new Paint();
		paint_triangle.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_triangle.setAntiAlias(true);
		paint_triangle.setColor(Color.RED);//设置画笔的颜色
		Path path=new Path();//创建一个路径
		path.close();
		//设置好路径后开始绘制
		canvas.drawPath(path, paint_triangle);
	}
}
