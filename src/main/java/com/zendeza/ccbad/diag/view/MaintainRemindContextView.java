/*
 * Shows one maintenance reminder entry with a title, text and tag, in a yellow or a grey look.
 * Only the (Context, boolean) constructor inflates the layout and looks up the child views. Then
 * it applies the style that the flag picks. setData needs those views, so it should be used only
 * on views built that way. Null or empty strings leave the matching text as it is.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class MaintainRemindContextView extends LinearLayout {
	private TextView tvRemindItemTitle;
	private TextView tvRemindItemText;
	private TextView tvRemindItemTag;
	private ImageView ivRemindItemClock;	
	private LinearLayout lnlyRemindItemContext;
	private LinearLayout lnlyRemindItemSide;
	

	public MaintainRemindContextView(Context context) {
		super(context);
	}
	
	public MaintainRemindContextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initView must run first because initStyle changes the views it finds.
	 */
	public MaintainRemindContextView(Context context, boolean isCustomStyle) {
		super(context);
		initView(context);
		initStyle(isCustomStyle);
	}	
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's contents directly to this
		// LinearLayout.
		inflater.inflate(R.layout.maintain_remind_inside_item, this);

		lnlyRemindItemContext = (LinearLayout) findViewById(R.id.lnlyRemindItemContext);
		lnlyRemindItemSide = (LinearLayout) findViewById(R.id.lnlyRemindItemSide);
		ivRemindItemClock = (ImageView) findViewById(R.id.ivRemindItemClock);
		tvRemindItemTitle = (TextView) findViewById(R.id.tvRemindItemTitle);
		tvRemindItemText = (TextView) findViewById(R.id.tvRemindItemText);
		tvRemindItemTag = (TextView) findViewById(R.id.tvRemindItemTag);		
	}

	private void initStyle(boolean isCustomStyle) {
		if (isCustomStyle) {
			setYellowStyle();
		}else {
			setGrayStyle();
		}
	}
	
	/**
	 * Each empty or null argument keeps the text from the layout or from an earlier call.
	 */
	public void setData(String title,String text,String tag){
		if (!TextUtils.isEmpty(title)) {
			tvRemindItemTitle.setText(title);
		}
		if (!TextUtils.isEmpty(text)) {
			tvRemindItemText.setText(text);
		}
		if (!TextUtils.isEmpty(tag)) {
			tvRemindItemTag.setText(tag);
		}
	}
	
	/**
	 * The yellow look hides the tag entirely, so a tag passed to setData is not shown.
	 */
	private void setYellowStyle() {
		lnlyRemindItemSide.setBackgroundResource(R.drawable.maintain_remind_outside_shape);
		lnlyRemindItemContext.setBackgroundResource(R.drawable.maintain_remind_inside_shape_yellow);
		ivRemindItemClock.setBackgroundResource(R.drawable.clock_yellow);
		tvRemindItemTitle.setTextColor(getResources().getColor(R.color.remind_item_title_yellow));
		tvRemindItemText.setTextColor(getResources().getColor(R.color.remind_item_text_yellow));
		tvRemindItemTag.setTextColor(getResources().getColor(R.color.remind_item_tag_yellow));
		tvRemindItemTag.setVisibility(View.GONE);
	}
	
	/**
	 * The grey look removes the outer frame's background, padding and margins so that only the
	 * grey inner shape shows.
	 */
	private void setGrayStyle() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		lnlyRemindItemSide.setLayoutParams(lp);
		lnlyRemindItemSide.setBackgroundResource(0);
		lnlyRemindItemSide.setPadding(0, 0, 0, 0);
		
		lnlyRemindItemContext.setBackgroundResource(R.drawable.maintain_remind_inside_shape_grey);		
		// The margins of that same LayoutParams object change to 3 px top and bottom before it is
		// given to the inner container.
		lp.setMargins(0, 3, 0, 3);// 四个参数按顺序分别是左上右下		
		lnlyRemindItemContext.setLayoutParams(lp);	
		
		ivRemindItemClock.setBackgroundResource(R.drawable.clock_grey);
		tvRemindItemTitle.setTextColor(getResources().getColor(R.color.remind_item_title_grey));
		tvRemindItemText.setTextColor(getResources().getColor(R.color.remind_item_text_grey));
		tvRemindItemTag.setTextColor(getResources().getColor(R.color.remind_item_tag_grey));
	}
}
