/*
 * Animates a ring of six dots while a connection is in progress. setViewType stores the layout
 * side and calls initView, which creates the Handler and inflates the left or right layout; this
 * must happen before setConnectingAnimation, which uses the handler. Turning animation on starts a
 * MyThread that posts a dot index to the handler every 100 ms, and the handler repaints three
 * neighbouring dots. Turning it off ends the thread's loop and posts a message that grays all six
 * dots.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendeza.ccbad.R;

/**车机连接loading点*/

public class ConnectLoadingView extends LinearLayout{
	
	/**
	 * Static, so every instance shares it, and the most recent setViewType call decides the layout
	 * for later initView calls.
	 */
	private static int TYPE = 0;//0:左边，1：右边
	private final Context context;
	private ImageView dotBtn1, dotBtn2, dotBtn3, dotBtnCancel;
	private int position1, position2, position3;
	/**
	 * 100 lies outside the dot indexes 0 to 5, so it cannot be mistaken for an animation frame.
	 */
	private final int SET_POINTS_CORLOR_TO_GRAY = 100;// 把点还原为灰色的消息
	private final int[] progress_dot_array = { R.id.dot1, R.id.dot2, R.id.dot3,
			R.id.dot4, R.id.dot5, R.id.dot6 };
	private Handler handler;
	private boolean isNeedAnimation = false;
	private MyThread myThread;

    public ConnectLoadingView(Context context) {
        super(context);
        this.context = context;
    }
    public ConnectLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**设置view类型
     * @param type
     * 0 左边布局  1 右边布局
     * */
    public void setViewType(int type){
    	TYPE = type;
    	initView();
    }
    
    /**设置是否在连接中*/
    public void setConnectingAnimation(boolean isNeedAnimation) {
		if(this.isNeedAnimation != isNeedAnimation){
			this.isNeedAnimation = isNeedAnimation;
			if(isNeedAnimation) {//连接中
				startAnimationThread();
			} else {
				handler.sendEmptyMessage(SET_POINTS_CORLOR_TO_GRAY);
			}
		}
	}
    
    public void initView() {
    	LayoutInflater inflater = LayoutInflater.from(context);

		// Handler(Callback) binds to the calling thread's Looper, so initView must run on the UI
		// thread for the dot views to be updated there.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				int position = msg.what;
				if (position == SET_POINTS_CORLOR_TO_GRAY) {// 把点还原到灰色
					for (int i = 0; i < progress_dot_array.length; i++) {
						dotBtnCancel = ((ImageView) findViewById(progress_dot_array[i]));
						dotBtnCancel.setBackgroundResource(R.drawable.connect_loading_point3);
					}
					return false;
				} else {
					position1 = position - 1;
					position2 = position;
					position3 = position + 1;
					// Wrap around the ring: key 0 makes the trailing dot 5, and key 5 makes the
					// leading dot 0.
					if (position1 == -1) {
						position1 = 5;
					} else if (position3 == 6) {
						position3 = 0;
					}
					dotBtn1 = (ImageView) findViewById(progress_dot_array[position1]);
					dotBtn2 = (ImageView) findViewById(progress_dot_array[position2]);
					dotBtn3 = (ImageView) findViewById(progress_dot_array[position3]);
					dotBtn1.setBackgroundResource(R.drawable.connect_loading_point3);
					dotBtn2.setBackgroundResource(R.drawable.connect_loading_point2);
					dotBtn3.setBackgroundResource(R.drawable.connect_loading_point1);
					return false;
				}
			}
		});
		
		
		if (0 == 0) {
			// 加载布局
			View v = null;
			if(TYPE == 0){
			v = inflater.inflate(R.layout.connect_loading_left, null);
			}else{
			 v = inflater.inflate(R.layout.connect_loading_right, null);
			}
			addView(v);
		}
	}
    
	private void startAnimationThread() {
		myThread = new MyThread();
		myThread.start();
	}
	
	class MyThread extends Thread {

		/**
		 * Starts at 5, so the first frame lights dots 4, 5 and 0; after that the key runs 0
		 * through 5 repeatedly.
		 */
		int key = 5;

		public MyThread() {
		}

		public void run() {
			while (isNeedAnimation) {// 连接中
				if (key == 6) {
					key = 0;
				}
				try {
					handler.sendEmptyMessage(key);
					sleep(100);
				} catch (Exception e) {
					Log.e("", "ConnectLoadingView,线程出错", e);
				}
				key++;
			}
		}
	}
	
}
