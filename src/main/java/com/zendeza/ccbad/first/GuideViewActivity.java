/*
 * Shows a ViewPager of full-screen guide images from an inner PagerAdapter that inflates one page
 * per image. Only the last page shows the enter text and responds to taps. A tap starts the main
 * screen and closes this one.
 */
package com.zendeza.ccbad.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;

/**
 * 新版本首次启动的引导页：左右滑动的几页引导图，最后一页有“点击进入”，点它进入主界面（主界面记下已显示引导的版本号，
 * 同一版本不再显示）。
 */
public class GuideViewActivity extends Activity {

	/**
	 * Page order. Its length is the page count, and the last entry is the page that gets the enter
	 * link.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.p0_guide_bg_0, R.drawable.p0_guide_bg_1,
			R.drawable.p0_guide_bg_2, R.drawable.p0_guide_bg_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new GuidePageAdapter());
	}

	/** 进入主界面 */
	private void gotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish() removes the guide, so Back from the main screen does not return to it.
		finish();
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideViewActivity.this).inflate(R.layout.guide_view_item, container, false);
			ImageView ivGuide = (ImageView) page.findViewById(R.id.ivGuide);
			ivGuide.setImageResource(GUIDE_IMAGES[position]);
			// The whole last page, not just the enter text, takes the tap that opens the main
			// screen.
			if (position == GUIDE_IMAGES.length - 1) {
				page.findViewById(R.id.tvGuideEnter).setVisibility(View.VISIBLE);
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoMain();
					}
				});
			}
			// The adapter must add the page to the container itself, because it returns the view
			// as the key object.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
