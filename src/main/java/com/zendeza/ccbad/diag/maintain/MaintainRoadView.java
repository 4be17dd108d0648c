/*
 * Draws a road-shaped progress bar: the road background, a "travelled" strip up to the current
 * position, a scrolling zebra-stripe layer clipped to the same shape, and a wheel that slides and
 * spins to the current position under a distance label. updateView (or goBack) converts distances
 * into pixel positions along mTotalRunDistance and switches mCurSate to STATE_ADD. onDraw then
 * dispatches on mCurSate. While adding, onDrawAdd pulls values from a ValueAnimation each frame
 * and keeps requesting redraws until it finishes and switches to STATE_FINISH. onLayout must run
 * before any draw, because it creates mGoBgRect, which every draw state uses.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.ValueAnimation;

import java.text.DecimalFormat;

public class MaintainRoadView extends View implements android.view.View.OnClickListener{
	public static final int	TYPE_GO = 0;
	public static final int TYPE_BACK = 1;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_FINISH = 2;
	public static final float MAX_DURATION_TIME = 1200;	//最长动画执行时间
	public static final float MIN_DURATION_TIME = 500;		//最短动画执行时间
	/**
	 * Static, so a non-zero maxDistance passed to updateView changes this default for every
	 * instance.
	 */
	public static float NEED_MAINTAIN_DISTANCEN = 7500;
	public int mWheelPaddingLeft =5;
	public int mViewHeight;
	private Drawable mZebraDrawable;
	private Bitmap mMaskBitmap;
	private Paint mMaskPaint;
	private int type=0;
	public RectF mRadianRectF;		//该区域的矩形区域
	public float mRadianHeight;		//该区域高度
	
	public int mCurSate = STATE_NORMAL;
	/**
	 * Real-world distance that corresponds to the full pixel track; it is rescaled in updateView
	 * and used to turn mCurNum back into a distance label.
	 */
	public float mMaxDistancen=NEED_MAINTAIN_DISTANCEN;	//车轴最需要行驶的公里数

	
	public int mCenterY;						//中心Y坐标
	public int mCenterX;						//中心X坐标
	public ValueAnimation mAddAnimation;			//用户动画
	public int mAddDurationTime = 600;	//默认
	public float mMinNum = 0;				//最小量
	public float mMaxNum = 100;			//最大量
	public float mCurNum = 0;				//当前值
	
	public  BitmapDrawable mRoadBgdrawable;				//背景大小
	public Bitmap mRoadHasGoBgDrawable;				//已经走过的背景大小
	public BitmapDrawable mWheelBgDrawable;		//未走轮胎大小
	public BitmapDrawable mWheelDrawable;		//轮胎大小
	
	public int mGoType = 0;			//0 前面     1返回
	
	public Paint mTextPaint;					//文字 画笔
	public float mDrawTextX;
	public float mDrawTextY;
	
	public int mViewWidth;						//该控件总宽度
	
	DecimalFormat mFormat = new DecimalFormat("0.00");
	
	public float mWheelRoteY;
	
	public Rect mGoBgRect;
	
	int mZerbraMoveSize = 0;	//移动距离
	public int mBgdrawableWidth ;	//背景板宽度
	public int mWheelDrawableWidth; //轮子宽度
	public int mBgPaddingLeft;		//背景Padding
	/**
	 * Pixels the wheel can travel, e.g. background 600 wide and wheel 60 wide with padding 5 gives
	 * 600-60-10 = 530.
	 */
	public int mTotalRunDistance ;  //总共需要移动距离

	public MaintainRoadView(Context context,AttributeSet attrs) {
		super(context,attrs);
		//init
		
		mRoadBgdrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.maintain_road_bg);
		mRoadHasGoBgDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.maintain_road_go_bg);
		mWheelBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.maintain_wheel_bg);
		mWheelDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.maintain_wheel);
		
		mBgdrawableWidth = mRoadBgdrawable.getIntrinsicWidth();
		mWheelDrawableWidth = mWheelDrawable.getIntrinsicWidth();
		//总共需要移动距离
		mTotalRunDistance = mBgdrawableWidth - mWheelDrawableWidth-mWheelPaddingLeft*2;
		
		
		
		//属性初始化文字事例
		if (mTextPaint == null)
		{
			mTextPaint = new Paint();
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setAntiAlias(true);
			 mTextPaint.setColor(Color.parseColor("#4B8453"));
			float textSize = getResources().getDimension(R.dimen.text_size_sml);
			mTextPaint.setTextSize(textSize);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Uses the full text height minus 5 as the baseline, so the label sits near the top edge.
		mDrawTextY = fm.bottom-fm.top-5;
		
		mWheelRoteY = getResources().getDimension(R.dimen.maintain_wheel_rote_y);
		setOnClickListener(this);
		mMaskBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.maintain_road_go_bg)).getBitmap();
		mZebraDrawable = getResources().getDrawable(R.drawable.maintain_road_zebra_line);
		// Starts fully left of the origin; ondrawZebra sets the real bounds before each draw.
		mZebraDrawable.setBounds( -mZebraDrawable.getIntrinsicWidth(),0,0, mZebraDrawable.getIntrinsicHeight());
		
		mMaskPaint = new Paint();
		// DST_IN keeps only the parts of the already-drawn zebra stripes where the mask bitmap is
		// opaque.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		mViewWidth = right-left;						//该控件总宽度
		mViewHeight = bottom-top;	
		mCenterX = mViewWidth/2;						//中心X坐标
		mCenterY = mViewHeight/2;						//中心Y坐标
		
		//==背景图片左边的padding
		int bgDrawableWidth = mRoadBgdrawable.getIntrinsicWidth();
		// Centres the background horizontally; onDraw translates by this, so all later coordinates
		// are relative to the road's left edge.
		mBgPaddingLeft = (mViewWidth-bgDrawableWidth)/2;
		//==设置背景图片大小
		mRoadBgdrawable.setBounds(0, 0,mRoadBgdrawable.getIntrinsicWidth(), mRoadBgdrawable.getIntrinsicHeight());
		
		mWheelBgDrawable.setBounds(0,0,mWheelDrawableWidth, mWheelDrawable.getIntrinsicHeight());
		mWheelDrawable.setBounds(0,0,mWheelDrawableWidth, mWheelDrawable.getIntrinsicHeight());
		
		if(mGoBgRect == null){
			mGoBgRect = new Rect();
			mGoBgRect.left = 0;
			mGoBgRect.top = 0;
			mGoBgRect.right = 0;
			// Starts with zero width; the draw methods widen it to reveal the travelled part of
			// the road.
			mGoBgRect.bottom = mRoadHasGoBgDrawable.getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(mBgPaddingLeft, 0);
		ondrawBg(canvas);
		
		
		switch (mCurSate) {
		case  STATE_NORMAL:
			onDrawNomal(canvas);
			break;
		case STATE_ADD:
			onDrawAdd(canvas);
			break;
		case STATE_FINISH:
			onDrawFinish(canvas);
			break;

		
		}
		
	}
	
	
	//正常时，已经跑过公里
	public void onDrawNomal(Canvas canvas){
		// The same rect is used as source and destination, so the travelled bitmap is revealed in
		// place rather than stretched.
		canvas.drawBitmap(mRoadHasGoBgDrawable, mGoBgRect, mGoBgRect, new Paint());
		canvas.translate(mWheelPaddingLeft, 0);
		mWheelBgDrawable.draw(canvas);
		mWheelDrawable.draw(canvas);
		
		canvas.drawText("已走0KM", mWheelDrawableWidth/2, mDrawTextY, mTextPaint);
		
	}
	
	//添加时
	public void onDrawAdd(Canvas canvas){
		// Created lazily on the first STATE_ADD frame, so clearing it in updateView or goBack
		// restarts the animation from mMinNum to mMaxNum.
		if (mAddAnimation == null)
		{
			mAddAnimation = new ValueAnimation();
			mAddAnimation.start(mMinNum, mMaxNum, mAddDurationTime);
		}
		if (mAddAnimation != null)
		{
			if (!mAddAnimation.isFinished())
			{	
				
				mAddAnimation.animateForRoad();
				mCurNum = mAddAnimation.getValue();
				
			}
			else
			{
				// Snapping to mMaxNum makes the final frame land exactly on the target even if the
				// last animated value fell short.
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
				mCurNum = mMaxNum;
				
			}
			onDrawFinish( canvas);
		}
		if (mAddAnimation != null)
		{
			// Only requests another frame while an animation is still running, so the redraw loop
			// stops once the state turns to STATE_FINISH.
			postInvalidate();
		}
		
	
	}
	
	
	
	//完成时
	public void onDrawFinish(Canvas canvas){
		//绘制已经Go的刻度
		mGoBgRect.right = (int) mCurNum  + mWheelDrawableWidth/2;
		canvas.drawBitmap(mRoadHasGoBgDrawable, mGoBgRect, mGoBgRect, new Paint());
		//绘制斑马线
		ondrawZebra(canvas);
		// Offsets only the wheel and label by the wheel padding; the road and zebra above are
		// drawn before this shift.
		canvas.translate(mWheelPaddingLeft, 0);
		//确定mWheelBgDrawable大小，
		mWheelBgDrawable.setBounds((int)mCurNum, 0,((int)mCurNum) +mWheelBgDrawable.getIntrinsicWidth(), mWheelBgDrawable.getIntrinsicHeight());
		mWheelBgDrawable.draw(canvas);
		
		mWheelDrawable.setBounds((int)mCurNum, 0,((int)mCurNum) +mWheelDrawable.getIntrinsicWidth() , mWheelDrawable.getIntrinsicHeight());
		canvas.save();
		float degress = 0;
		//计算转动角度
		if(mGoType == TYPE_GO){
			if(mMaxNum != 0){
				// Gives two full turns over the whole move, e.g. 265 of 265 px gives 720 degrees.
				// Going back divides by the start position instead, so the angle winds down from
				// 720 to 0.
				degress = (float) (mCurNum/mMaxNum*360*2);
			}
		}else if(mGoType==TYPE_BACK){
			if(mMinNum != 0){
				degress = (float) (mCurNum/mMinNum*360*2);
			}
		}
		//绕底部中点  向左转动
		canvas.rotate(degress, ((int)mCurNum)+mWheelDrawableWidth/2, mWheelRoteY);
		mWheelDrawable.draw(canvas);
		// The save/restore pair keeps the rotation from affecting the label drawn next.
		canvas.restore();
		
		// Inverts the mapping from updateView, e.g. 265 px of 530 with mMaxDistancen 7500 gives
		// 3750.
		float hasGoDistancen = mCurNum/ mTotalRunDistance*mMaxDistancen;
		String text;
		// type 0 shows distance with two decimals; any other value set through setRowType shows a
		// whole number of days.
		if(type==0){
			text = "已走"+mFormat.format(hasGoDistancen)+"KM";
		}else{
			text = "已走" +(int)hasGoDistancen+ "天" ;
			
		}
		canvas.drawText(text,((int)mCurNum) + mWheelDrawableWidth/2, mDrawTextY, mTextPaint);
	}
	
	public void ondrawZebra(Canvas canvas){
		// Skipped at position 0, where the layer below would have zero width.
		if(mCurNum != 0){
			canvas.save();
			canvas.saveLayer(0, 0, mCurNum, mViewHeight, null, Canvas.ALL_SAVE_FLAG);
			// Moves the stripes 6 px per frame and wraps to 0 once the shift reaches the part of
			// the zebra image wider than the road, so the stripes appear to scroll continuously.
			mZerbraMoveSize += 6;
			if(mZerbraMoveSize >= mZebraDrawable.getIntrinsicWidth()-mBgdrawableWidth){
				mZerbraMoveSize = 0;
			}
			int left = -mZebraDrawable.getIntrinsicWidth()+mBgdrawableWidth+mZerbraMoveSize;
			int right = mBgdrawableWidth+mZerbraMoveSize;
			mZebraDrawable.setBounds(left,0, right, mZebraDrawable.getIntrinsicHeight());
			mZebraDrawable.draw(canvas);
			// Masking with the travelled-road bitmap trims the stripes to the road shape; the
			// layer is composited back on restore.
			canvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
			canvas.restore();
		}
	}

	//背景Drawable
	 public void ondrawBg(Canvas canvas){
		 mRoadBgdrawable.draw(canvas);
	 }
	 
	 
	 public void setRowType(int type){
		 this.type =type;
	 }
	 
	
	 //更新
	public void updateView(float startDistance, final float goDistancen,float maxDistance) {
		if(maxDistance != 0){
			mMaxDistancen = maxDistance;
			NEED_MAINTAIN_DISTANCEN = maxDistance;
		}
		//当大于设定的定值时，就使用新值作为最大值
		if(goDistancen>NEED_MAINTAIN_DISTANCEN){
			// A trip longer than the default becomes the scale itself, so the wheel ends exactly
			// at the far end of the track.
			mMaxDistancen= goDistancen;
		}else{
			mMaxDistancen= NEED_MAINTAIN_DISTANCEN;
		}
	 	float ratio = startDistance/mMaxDistancen;
	 	mMinNum = ratio *mTotalRunDistance;
	 	ratio = goDistancen/mMaxDistancen;
	 	mMaxNum = ratio* mTotalRunDistance;
	 	
	 	// 行驶路程越长，动画时间越长。最大 MAX_DURATION_TIME,最小 MIN_DURATION_TIME
	 	mAddDurationTime = (int) (MIN_DURATION_TIME+(goDistancen-startDistance)/mMaxDistancen*(MAX_DURATION_TIME-MIN_DURATION_TIME));
	 	
	 	mAddAnimation = null;
		mCurSate = STATE_ADD;
		mGoType = TYPE_GO;
		mZerbraMoveSize =0;
	 	postInvalidate();
		
		
	}
	
	public void goBack() {
		// Animates from wherever the wheel currently is back to position 0, capped at 500 ms.
		mMinNum = mCurNum;
	 	mMaxNum = 0;
	 	mAddAnimation = null;
		mCurSate = STATE_ADD;
		mGoType = TYPE_BACK;
		if(mAddDurationTime >500){
			mAddDurationTime = 500;
		}
		mZerbraMoveSize =0;
	 	postInvalidate();
	}

	@Override
	public void onClick(View v) {
	}
}
