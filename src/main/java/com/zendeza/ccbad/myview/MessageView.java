/*
 * A full-area placeholder that shows an icon, a message and an optional button over a configurable
 * background, for example when data is empty or unavailable. The layout is inflated into this view
 * in init. Both the button and the icon forward clicks to one MsgViewClick callback, set through
 * setClickCallBack. All touches reaching the view itself are consumed, so nothing underneath
 * receives them.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * 消息展示view，自定义view， 根据情况可以自定义的内容：初始状态、错误状态，背景色，提示信息、图标图片、按钮文字、按钮显示、按钮点击事件
 */
public class MessageView extends LinearLayout {

	private final Context mContext;
	private RelativeLayout relayout;
	private TextView tvMsg;
	private Button btn;
	private ImageView imgView;//图片

	/****************************************view的状态信息**********************************************/
	/** 错误状态<br>
	 * 数据无法获得时使用
	 * */
	public static final int errorState = 0; 
	/** 空白状态<br>
	 * 由于数据为空时使用
	 * */
	public static final int emptyState = 1;
	/**初始状态，表示该界面首次访问*/
	public int state = emptyState;
	
	/**
	 * -1 means not yet recorded; setImgViewMarginTop saves the icon's original top padding here on
	 * its first call.
	 */
	private int initTop = -1;//iv view的最初始的padding top初始值

	public MessageView(Context context) {
		this(context, null);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init(){
		
		View view = View.inflate(mContext, R.layout.message_view_layout, this);
		relayout = (RelativeLayout) view.findViewById(R.id.relayout);
		tvMsg = (TextView) view.findViewById(R.id.tvMsg);
		btn = (Button) view.findViewById(R.id.btn);
		imgView = (ImageView) view.findViewById(R.id.imgView);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks that arrive before setClickCallBack, or after it is set to null, are
				// ignored.
				if(null != msgViewClick)
					msgViewClick.onBtnClick(v);
			}
		});
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != msgViewClick)
					msgViewClick.onBtnClick(v);
			}
		});
	}
	
	/**
	 * 恢复iv view Margin Top的初始值，myView中默认都存在一个最初始的Margin Top
	 */
	public void restoreImgViewMarginTop() {
		// Restores only a recorded value above 0, so an icon whose original top padding was 0
		// keeps the last value set.
		if(initTop > 0)
			imgView.setPadding(imgView.getPaddingLeft(), initTop, imgView.getPaddingRight(), imgView.getPaddingBottom());
	}

	/**
	 * 设置iv view的Margin Top
	 */
	public void setImgViewMarginTop(int top) {
		// This changes top padding, not margin. Only the first call records the original value, so
		// later calls don't overwrite it.
		if(initTop < 0)
			initTop = imgView.getPaddingTop();
		imgView.setPadding(imgView.getPaddingLeft(), top, imgView.getPaddingRight(), imgView.getPaddingBottom());
	}
	
	/**
	 * 设置iv view的BG
	 */
	public void setImgViewBg(int resId) {
		imgView.setImageResource(resId);
	}
	
	/**
	 * 显示系统无网络信息提示
	 */
	public void showNoNetWork() {
		setImgViewBg(R.drawable.wu);
	}
	/**
	 * 显示系统正常信息提示
	 */
	public void showNomal() {
		setImgViewBg(R.drawable.my_service_buy_service);
	}

    /**
     *设置view的背景色
     */
    public void setViewBg(String color){
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for an unknown color.
        relayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 设置view背景图
     */
	public void setViewBg(int resid){
		relayout.setBackgroundResource(resid);
	}
	
	/**
	 * 设置提示View的提示信息
	 */
	public void setMsg(String msgStr){
		
		tvMsg.setText(msgStr);
	}
	
	/**
	 * 设置iv view的图标
	 */
	public void setIcon(int resId){
		
		imgView.setImageResource(resId);
	}

	/**
	 * 设置按钮显示的文字，同时显示按钮
	 * 
	 */
	public void setBtnText(String text){
		
		// Only a GONE button is made visible here; an INVISIBLE one stays hidden while its text
		// changes.
		if(btn.getVisibility() == View.GONE) {
			
			setBtnVisibility(View.VISIBLE);
		}
		btn.setText(text);
	}
	
	/**
	 * 设置按钮显示与否
	 * 
	 */
	public void setBtnVisibility(int visibility){
		
		btn.setVisibility(visibility);
	}
	
	/*****************************按钮和iv点击事件相关**********************************/
	private MsgViewClick msgViewClick;
	/**
	 * 提供按钮点击事件接口
	 */
	public interface MsgViewClick {
		void onBtnClick(View v);
	}
	/**
	 * 设置按钮或者iv view的点击事件回调
	 * 
	 * @param msgViewClick MsgViewClick接口对象
	 */
	public void setClickCallBack(MsgViewClick msgViewClick) {
		this.msgViewClick = msgViewClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning true consumes every touch, which keeps it from reaching views behind this
		// placeholder.
		return true;//拦截所有事件
	}
	
}
