/*
 * Shows the quick-help menu under the About tab and opens the first-use guide or the glossary
 * screen when the matching row is tapped. An analytics event is sent each time the activity is
 * created.
 */
package com.zendeza.ccbad.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;

public class HelpActivity extends BaseGenActivity
{
    private LinearLayout lnlyFirstUseGuide;
    private LinearLayout lnlyGlossary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_center);
        super.onCreate(savedInstanceState);

        initView();

        EventProducer.getInstance().produceEvent("about_intohelp");
    }

    private void initView() {
        lnlyFirstUseGuide = (LinearLayout) findViewById(R.id.lnlyFirstUseGuide);
        lnlyGlossary = (LinearLayout) findViewById(R.id.lnlyGlossary);

        layoutAbout.setSelected(true);
        lnlyAdd.setVisibility(View.INVISIBLE);
        tvTitle.setText("快速帮助");

        // Both rows use this activity as their listener, so their taps reach onClick below.
        lnlyFirstUseGuide.setOnClickListener(this);
        lnlyGlossary.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for any base-class handling; ids not listed below do nothing
        // more here.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.lnlyFirstUseGuide:
            startActivity(new Intent(HelpActivity.this, FirstUseGuideActivity.class));
            break;

        case R.id.lnlyGlossary:
            startActivity(new Intent(HelpActivity.this, GlossaryMainActivity.class));
            break;
        }
    }
}
