/*
 * Base for activities that show one fragment at a time in a single container view. Each subclass
 * supplies that container's id through onCreateFragmentContainerId, which is called during
 * onCreate. showFailureFragment reuses a FailureFragment found by its tag. If that fragment is not
 * attached, it replaces whatever the container holds; if it is attached, only its text is updated.
 */
package com.zendeza.ccbad.ownerpay.newly;

import android.os.Bundle;
import android.view.View;

import com.zendeza.ccbad.BaseGenAsyncActivity;
import com.zendeza.ccbad.R;

public abstract class BaseSingleFragmentActivity extends BaseGenAsyncActivity {
	public static final int DEFAULT_FRAGMENT_CONTAINER_ID = R.id.lnlyFragmentContainer;
	private static final String TAG_FRAGMENT_FAILURE = new StringBuilder(BaseSingleFragmentActivity.class.getName()).append("_TAG_FRAGMENT_FAILURE").toString();

	/**
	 * Zero until onCreate runs, so getFragmentContainerId and the fragment helpers need onCreate
	 * to have run first.
	 */
	private int fragmentContainerId;

	protected final int getFragmentContainerId(){
		return fragmentContainerId;
	}

	public final void setFragmentContainerBackgroundColor(int color){
		View view=findViewById(fragmentContainerId);
		if(view!=null){
			view.setBackgroundColor(color);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentContainerId=onCreateFragmentContainerId();
	}

	protected abstract int onCreateFragmentContainerId();

	protected final void showFailureFragment(String note,FailureFragment.OnBtnClickLisener onBtnClickLisener){
		FailureFragment failureFragment=(FailureFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FAILURE);

		if(failureFragment==null){
			failureFragment=new FailureFragment();
		}
		failureFragment.setOnBtnClickLisener(onBtnClickLisener);
		if(!failureFragment.isAdded()){
			Bundle args=new Bundle();
			args.putString(FailureFragment.KEY_TEXT, note);
			failureFragment.setArguments(args);
			if(!isFinishing()){
				// Replacing removes whichever fragment the container held before.
				// commitAllowingStateLoss avoids the exception a plain commit throws once the
				// activity has saved its state.
				getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, failureFragment,TAG_FRAGMENT_FAILURE).commitAllowingStateLoss();
			}
		}else {
			failureFragment.updateData(note);
		}
	}
}
