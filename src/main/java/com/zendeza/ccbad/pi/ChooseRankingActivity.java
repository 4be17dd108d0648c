/*
 * A screen with two ranking rows, each opening MyRankingActivity with a different "Type" extra.
 * The layout is set before super.onCreate so the base class's setup runs against this layout, and
 * initView then uses inherited views such as tvTitle.
 */
package com.zendeza.ccbad.pi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

public class ChooseRankingActivity extends BaseGenActivity {

	private RelativeLayout rlShengYou;
	private RelativeLayout rlHaoYou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_ranking);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		tvTitle.setText("我的排行");
		rlShengYou = (RelativeLayout) findViewById(R.id.rlShengYou);
		rlHaoYou = (RelativeLayout) findViewById(R.id.rlHaoYou);
		// Both rows route to this activity's onClick, which tells them apart by view id.
		rlShengYou.setOnClickListener(this);
		rlHaoYou.setOnClickListener(this);
		setLineVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Calling super first lets BaseGenActivity handle its own views before the ranking rows
		// are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rlShengYou:
			Intent i = new Intent(ChooseRankingActivity.this,
					MyRankingActivity.class);
			// The two branches differ only in this value: 1 for rlShengYou, 2 for rlHaoYou.
			i.putExtra("Type", 1);
			GeneralUtil.startActivityWithAnimIn(ChooseRankingActivity.this, i);
			break;
		case R.id.rlHaoYou:
			Intent i2 = new Intent(ChooseRankingActivity.this,
					MyRankingActivity.class);
			i2.putExtra("Type", 2);
			GeneralUtil.startActivityWithAnimIn(ChooseRankingActivity.this, i2);
			break;
		}
	}

}
