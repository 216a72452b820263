/*
 * Draws a temperature chart's background grid and a centered readout badge, and picks the badge
 * value from point lists as the chart scrolls. init converts dp sizes to pixels and builds three
 * paints, which onDraw reuses on every frame. Callers pass in point lists with the setters. They
 * then call updateText with the current center x and scroll direction, which updates the stored
 * strings and invalidates the view so onDraw repaints the badge with the new temperature.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.Point;

import config.MyConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoordinateView extends View{
	/**
	 * Text drawn inside the badge. It starts empty, so the badge shows no number until updateText
	 * finds a matching point.
	 */
	private  String tempValue = "";
	private  String salivaValue ="";
	private Paint paint ;//画笔
	private Paint baseLinePaint; // 绘制基线的画笔
	private Paint circlePaint;  // 绘制当前温度文字的画笔
	public CoordinateView(Context context) {
		super(context);
		init(context);
	}

	public CoordinateView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	public CoordinateView(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	/**
	 * Sizes are fixed here in pixels. At density 3, 32dp gives text_width 96, 60dp gives
	 * bottom_margin 180 and 12dp gives a text size of 36. Every constructor calls this, so the
	 * paints exist before the first onDraw.
	 */
	private void  init (Context context){
		text_width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());  //dp 转换为像素
		bottom_margin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());  //离底部的高度
		top_margin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());  //离顶部的高度
		
		text_start =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());  //文字的起始偏移
		end_Yline = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		//初始化画笔
		paint= new Paint();
		paint.setColor(Color.parseColor("#cccccc")); //灰色字体
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);//抗锯齿
		paint.setStrokeWidth(1f);  //设置画笔的宽度  1个像素点

		paint.setTextSize(text_size);  //设置文字大小
		paint.setTextAlign(Paint.Align.LEFT);  //设置左对齐
		baseLinePaint = new Paint();  //绘制 基线的画笔
		baseLinePaint.setStrokeWidth(1f);
		baseLinePaint.setColor(Color.parseColor("#f3f3f3"));
		baseLinePaint.setAntiAlias(true);
		
		circlePaint = new Paint();//绘制当前温度文字的画笔
		circlePaint.setStrokeWidth(1);
		circlePaint.setColor(Color.parseColor("#ffffff"));
		circlePaint.setTextSize(text_size);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setTextAlign(Paint.Align.CENTER);
		MyLog.i("text_width= "+text_width);
	}
	
	/**
	 * 左右两边文本区域的宽度
	 */
	private int text_width ; 
	/**
	 *  下面离底部的高度
	 */
	private int  bottom_margin;
	
	/**
	 *  最顶上离的高度
	 */
	private int top_margin;
	private int end_Yline;
	/**
	 * 刻度文字的起始偏移
	 */
	private int text_start;
	
	/**
	 * 字体大小
	 */
	private int text_size;
	/**
	 * 总共画10条线 有9个区间
	 */
	private int line = 10; 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Spacing divides the area above the bottom margin into ten bands. With height 600 and
		// bottom_margin 180 the gap is 42, so lines fall at top_margin, top_margin+42 and so on,
		// up to top_margin+378.
		int line_gap = (getHeight() - bottom_margin) / line;
		int start_x =  text_width;  //起始X坐标位置
		int end_x = getWidth() - text_width;  //结束位置
		int top_y = top_margin;  //顶部离的距离
		int end_y =  getHeight() - bottom_margin;
		// The shared paint's gray is saved so the two side panels can be filled in another color
		// and the gray restored for the axis and labels.
		int color = paint.getColor();
		paint.setColor(Color.parseColor("#fffdfb"));
		canvas.drawRect(0,0, start_x, end_y, paint); //左边的矩形 
		paint.setColor(Color.parseColor("#fffdfb"));
		canvas.drawRect(end_x,0, getWidth(), end_y, paint); //右边的矩形 
		paint.setColor(color);
		canvas.drawLine(0, getHeight() - bottom_margin, getWidth(), getHeight() - bottom_margin, paint);//x
		for (int i = 0; i < line; i++) {
			int y = line_gap*i + top_y;
			canvas.drawLine(0, y, getWidth(), y, baseLinePaint);

			//在Y轴上添加提示值 每2条的隔一个提示值
			y = y + text_start;
			// Only even rows get a label, five in all: MAX_TEMP, then 1.0 less for each labelled
			// row, down to MAX_TEMP-4.0, with each baseline text_start below its line. The value
			// is a double, so the text always has a decimal part.
			if(i%2 == 0){
				CoordText coordText = new CoordText(text_start, y, String.valueOf(MyConfig.MAX_TEMP - i*0.5));
				paint.setTextAlign(Paint.Align.LEFT);
				coordText.drawText(canvas, paint);
			}
		}
		int tmpColor = paint.getColor();
		int start = 20;
		//绘制顶端的圆角矩形
		int screenWidth = MeiyunApplication.screenWidth;
		// The marker line and badge are centered on the application's stored screen width, not on
		// getWidth(), and use fixed pixel sizes. The badge spans 100 by 60 pixels from y=20 to 80,
		// and the value text baseline sits at y=60, centered by circlePaint's CENTER alignment.
		canvas.drawLine(screenWidth/2, start,screenWidth/2, end_y, paint);
		paint.setColor(Color.parseColor("#65cea3"));
		RectF badge = new RectF(screenWidth/2-50, start, screenWidth/2+50, 80);
			canvas.drawRoundRect(badge,20,20, paint);
			CoordText valueText = new CoordText(screenWidth/2, 60, tempValue);
			valueText.drawText(canvas, circlePaint);
			// Restoring the gray stops the next frame's axis and labels from being drawn in the
			// badge green, since the same paint is reused.
			paint.setColor(tmpColor);
	}
	/**
	 * updateText reads these lists in list order; onDraw does not read them.
	 */
	private List<Point> temperPoint = new ArrayList<Point>(); //温度的实际点
	private List<Point> salivaPoint = new ArrayList<Point>(); //唾液的实际点
	
	/**
	 * 通过中间的添加值 来动态更新顶部的值 如果是true 表示是向左边滑动
	 * @param x 当前位置
	 * @param moveLeft 是否向左边滑动
	 */
	public void updateText(int x,boolean moveLeft){
		// A null or empty list returns before any redraw; an empty temperPoint list also leaves
		// the saliva value untouched. Without saliva points the new temperature is still drawn.
		if(temperPoint == null ||temperPoint.size() == 0) return;
		// Takes the first point in list order that lies at or left of x when moving left, or at or
		// right of x otherwise. With points at x 100, 200, 300 and x=250, moving left picks x=100
		// and moving right picks x=300. If no point matches, the previous value stays.
		for(Point point:temperPoint){
			if(moveLeft){
				if(x >= point.x ){
					tempValue = String.valueOf(point.value);
					break;
				}
			}else{
				if(x <= point.x){
					tempValue= String.valueOf(point.value);
					break;
				}
			}
		}
		
		if(salivaPoint == null ||salivaPoint.size() == 0) { invalidate(); return; }
		// Applies the same selection rule to the saliva list.
		for(Point point:salivaPoint){
			if(moveLeft){
				if(x >= point.x ){
					salivaValue = String.valueOf(point.value);
					break;
				}
			}else{
				if(x <= point.x){
					salivaValue= String.valueOf(point.value);
					break;

				}
			}
		}
		invalidate();  //重画界面
	}
	
	/**
	 * 坐标位置的文本
	 */
	public class CoordText {
		int x;
		int y;
		String text;
		
		/**
		 * x and y are the text origin passed straight to Canvas.drawText. With LEFT alignment x is
		 * where the text starts; with CENTER it is the text's middle.
		 */
		public CoordText( int x, int y,String text) {  
			this.x = x;
			this.y = y;
			this.text = text;
		}
		
		public void drawText(Canvas canvas,Paint textPaint){
			canvas.drawText(text, x, y, textPaint);
		}
	}

	public List<Point> getTemperPoint() {
		return temperPoint;
	}

	public void setTemperPoint(List<Point> temperPoint) {
		// Stores the caller's list object itself, so later changes to that list are seen by the
		// next updateText. null is accepted because updateText checks for it.
		this.temperPoint = temperPoint;
	}

	public List<Point> getSalivaPoint() {
		return salivaPoint;
	}

	public void setSalivaPoint(List<Point> salivaPoint) {
		this.salivaPoint = salivaPoint;
	}
	

}
