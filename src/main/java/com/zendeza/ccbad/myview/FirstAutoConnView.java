/*
 * Shows one of three states for the first automatic connection: loading with a spinner and a
 * message, success with a check image and fixed text, or an error title and message. Each setter
 * sets the visibility of all five child views, so any setter fully replaces the previous state
 * whatever the call order.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class FirstAutoConnView extends LinearLayout {


    private ProgressBar pbar;
    private TextView tvloadingMsg;
    private TextView tvErrorTitle;
    private TextView tvErrorMsg;
    private ImageView ivConnSuccess;

	public FirstAutoConnView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

    public FirstAutoConnView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // Inflating with this view as root attaches the layout directly, so the findViewById
        // lookups below find its children.
        View.inflate(context, R.layout.first_auto_conn, this);
        pbar = (ProgressBar)findViewById(R.id.pbFirstLinkLoading);
        tvloadingMsg = (TextView)findViewById(R.id.tvloadingMsg);
        tvErrorTitle = (TextView)findViewById(R.id.tvErrorTitle);
        tvErrorMsg = (TextView)findViewById(R.id.tvErrorMsg);
        ivConnSuccess = (ImageView)findViewById(R.id.ivConnSuccess);
    }
	public void setConnSuccess() {

		// INVISIBLE rather than GONE keeps each hidden view's space, so the layout does not shift
		// between states.
		pbar.setVisibility(View.INVISIBLE);
		tvloadingMsg.setText("连接成功");
		tvloadingMsg.setVisibility(View.VISIBLE);
		ivConnSuccess.setVisibility(View.VISIBLE);
		tvErrorTitle.setVisibility(View.INVISIBLE);
		tvErrorMsg.setVisibility(View.INVISIBLE);
	
	}

	public void setLinkMsg(String msg) {

		pbar.setVisibility(View.VISIBLE);
		tvloadingMsg.setVisibility(View.VISIBLE);
		tvloadingMsg.setText(msg);
		ivConnSuccess.setVisibility(View.INVISIBLE);
		tvErrorTitle.setVisibility(View.INVISIBLE);
		tvErrorMsg.setVisibility(View.INVISIBLE);
	
	}
	
	public void setErrorMsg(String errorTitle, String errorMsg) {
		
		pbar.setVisibility(View.INVISIBLE);
		tvloadingMsg.setVisibility(View.INVISIBLE);
		ivConnSuccess.setVisibility(View.INVISIBLE);
		tvErrorTitle.setVisibility(View.VISIBLE);
		tvErrorMsg.setVisibility(View.VISIBLE);
		
		tvErrorTitle.setText(errorTitle);
		tvErrorMsg.setText(errorMsg);
	}

}
