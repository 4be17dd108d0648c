/*
 * Shows the first-use help page under the About tab, with the add button hidden and the title set,
 * and reports an analytics event each time it is created.
 */
package com.zendeza.ccbad.about;

import android.os.Bundle;
import android.view.View;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;

public class FirstUseGuideActivity extends BaseGenActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_first_use_guide);
        super.onCreate(savedInstanceState);

        initView();

        // The event fires on every onCreate, including each time the activity is recreated.
        EventProducer.getInstance().produceEvent("about_help_first");
    }

    private void initView() {
        layoutAbout.setSelected(true);
        lnlyAdd.setVisibility(View.INVISIBLE);
        tvTitle.setText("首次使用");

    }
}
