/*
 * Shows a simulated three-stage firmware setup screen with a rotating panel of feature tips.
 * onCreate binds the views first and then starts two background threads. The task thread moves
 * each of the three progress bars from 0 to 100 in turn and sends every step to setTaskProgress,
 * which applies it on the UI thread, reveals the step markers and finally swaps the
 * background/cancel buttons for the experience button. The tips thread changes the tip every 3
 * seconds until onDestroy clears its flag. Both remaining buttons open MainActivity, and cancel
 * first stores "Bluetooth" under "ConnectName" in CommonData.
 */
package com.zendeza.ccbad.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyFirmwareProgressBar;
import com.zendeza.ccbad.util.CommonData;

import java.util.ArrayList;

public class FirstFirmwareSetupActivity extends Activity {

	private Context mContext = this;
	
	private TextView tvDownloadPackage;
	private TextView tvSetupPackage;
	private TextView tvInitFirmware;
	private Button btnPoint1;
	private Button btnPoint2;
	private Button btnPoint3;
	private Button btnPoint4;
	private MyFirmwareProgressBar fprDownload;
	private MyFirmwareProgressBar fprSetup;
	private MyFirmwareProgressBar fprInit;
	private TextView tvEstimateTime;
	private Button btnExperienceNow;
	private Button btnBackgroundSetup;
	private Button btnCancelSetup;
	
	private ImageView imvTipsPic;
	private TextView tvTipsTitle;
	private TextView tvTipsMessage;
	private ImageView imvIndex1;
	private ImageView imvIndex2;
	private ImageView imvIndex3;
	private ImageView imvIndex4;
	private ImageView imvIndex5;
	private ImageView imvIndex6;
	/**
	 * Holds the six index dots in layout order, so a list position equals the tip index chosen in
	 * setupTipsChange.
	 */
	private ArrayList<ImageView> imvIndexList;
	
	private Thread taskThread;
	private Thread setupTipsThread;
	/**
	 * The tips loop checks this on each pass, so clearing it stops the thread after its current
	 * sleep and one more tip change.
	 */
	private boolean setupTipsThreadFlag = false;
	
	/**
	 * TIPS_TITLES and TIPS_MESSAGES are parallel arrays read with the same index 0..5, so both
	 * must keep six entries to match the modulo 6 and the six dots.
	 */
	private static final String[] TIPS_TITLES = new String[] { "今日油耗", "保养提醒", "性能报告", "故障检测",
		"汽车仪表", "系统数据" };
	private static final String[] TIPS_MESSAGES = new String[] {
			"帮您统计分析爱车的油耗情况，记录详细的里程数据，让您清楚爱车的油耗数据。",
			"根据汽车型号，累计里程，4S店的保养建议，及时提醒您爱车保养时间以及建议保养项目。",
			"根据油耗情况，百公里加速，保养前后等一系列专业数据，帮您分析爱车的性能如何，并提供性能优化建议。",
			"凭借OBD安全参数，全面检测汽车的内部运作系统，提早发现是否有安全隐患，防患于未燃。",
			"以直观的仪表，显示各种汽车内部参数，让您一目了然。",
			"通过OBD硬件获取的所有汽车系统专业数据，帮助您做进一步的系统优化。" };
	
	@Override
	protected void onDestroy() {
		setupTipsThreadFlag = false;
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_firmware_setup);
		
		// Views must be bound before either thread starts, because their UI callbacks use these
		// fields.
		findViewsAndSetEffect();
		
		startTaskThread();
		startSetupTipsThread();
	}
	
	/*  thread -------------------------------------------  */
	
	private void startTaskThread()
	{
		// The null check keeps a second task thread from starting; the thread clears the field
		// when it finishes, so a later call could start a new one.
		if( taskThread == null )
		{
			taskThread = new Thread()
			{
				@Override
				public void run() {
					
					// Stage numbers passed on are j + 1, so 1 to 3. Each stage has 101 steps at 50
					// ms, about 5 s per stage and about 15 s in all.
					for( int j = 0; j < 3; j++ )
					{
						for( int i = 0; i <= 100; i++ )
						{
							setTaskProgress( j + 1, i );
							
							try {
								// An interrupted sleep is only printed, and the loop goes on with
								// the next step.
								sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					taskThread = null;
				}
			};
			
			taskThread.start();
		}
	}
	
	private void startSetupTipsThread()
	{
		if( setupTipsThread == null )
		{
			setupTipsThreadFlag = true;
			
			setupTipsThread = new Thread()
			{
				@Override
				public void run() {
					
					// The counter is raised before the first change, so the first tip shown after
					// 3 s is index 1. The sixth change gives 6 % 6 = 0 and wraps back to the first
					// tip.
					int i = 0;
					while( setupTipsThreadFlag )
					{
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						i++;
						
						setupTipsChange( i );
					}
					
					setupTipsThread = null;
				}
			};
			
			setupTipsThread.start();
		}
	}
	
	private void setupTipsChange(int index)
	{
		// Maps any non-negative count onto the six tips; for example, 7 gives 1.
		final int myIndex = index % 6;
		
		// This is called from the tips thread, so the view changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				imvTipsPic.setImageResource(R.drawable.icon);
				tvTipsTitle.setText( TIPS_TITLES[myIndex] );
				tvTipsMessage.setText( TIPS_MESSAGES[myIndex] );
				
				int len = imvIndexList.size();
				for( int i = 0; i < len; i++ )
				{
					ImageView imageview = imvIndexList.get(i);
					// Exactly one dot, the one at myIndex, gets the selected image; the other five
					// are reset.
					if( i == myIndex )
					{
						imageview.setImageResource( R.drawable.icon_index_selected );
					}
					else
					{
						imageview.setImageResource( R.drawable.icon_index_unselected );
					}
				}
			}
		});
	}
	
	public void setTaskProgress(int index, int percent)
	{
		// Copies the arguments into final locals so the anonymous Runnable can read them.
		final int index2 = index;
		final int percent2 = percent;
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Index 1 is download, 2 is setup and 3 is init. Any other index changes nothing.
				if( index2 == 1 )
				{
					btnPoint1.setVisibility(View.VISIBLE);
					fprDownload.setProgress(percent2);
					
					// When a stage reaches 100, the next stage's marker appears before that
					// stage's first update arrives.
					if( percent2 >= 100 )
					{
						btnPoint2.setVisibility(View.VISIBLE);
					}
				}
				else if( index2 == 2 )
				{
					btnPoint2.setVisibility(View.VISIBLE);
					fprSetup.setProgress(percent2);
				
					if( percent2 >= 100 )
					{
						btnPoint3.setVisibility(View.VISIBLE);
					}
				}
				else if( index2 == 3 )
				{
					btnPoint3.setVisibility(View.VISIBLE);
					fprInit.setProgress(percent2);
					
					// Once stage 3 reaches 100, setup counts as finished: the experience button
					// replaces the background and cancel buttons.
					if( percent2 >= 100 )
					{
						btnPoint4.setVisibility(View.VISIBLE);
						btnExperienceNow.setVisibility(View.VISIBLE);
						btnBackgroundSetup.setVisibility(View.GONE);
						btnCancelSetup.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/*  private function -------------------------------------------  */
	
	private void findViewsAndSetEffect()
	{
		tvDownloadPackage = (TextView)findViewById( R.id.tvDownloadPackage );
		tvSetupPackage = (TextView)findViewById( R.id.tvSetupPackage );
		tvInitFirmware = (TextView)findViewById( R.id.tvInitFirmware );
		btnPoint1 = (Button)findViewById( R.id.btnPoint1 );
		btnPoint2 = (Button)findViewById( R.id.btnPoint2 );
		btnPoint3 = (Button)findViewById( R.id.btnPoint3 );
		btnPoint4 = (Button)findViewById( R.id.btnPoint4 );
		fprDownload = (MyFirmwareProgressBar)findViewById( R.id.fprDownload );
		fprSetup = (MyFirmwareProgressBar)findViewById( R.id.fprSetup );
		fprInit = (MyFirmwareProgressBar)findViewById( R.id.fprInit );
		tvEstimateTime = (TextView)findViewById( R.id.tvEstimateTime );
		btnExperienceNow = (Button)findViewById( R.id.btnExperienceNow );
		btnBackgroundSetup = (Button)findViewById( R.id.btnBackgroundSetup );
		btnCancelSetup = (Button)findViewById( R.id.btnCancelSetup );

		imvTipsPic = (ImageView)findViewById( R.id.imvTipsPic );
		tvTipsTitle = (TextView)findViewById(R.id.tvTipsTitle);
		tvTipsMessage = (TextView)findViewById(R.id.tvTipsMessage);
		imvIndex1 = (ImageView)findViewById( R.id.imvIndex1 );
		imvIndex2 = (ImageView)findViewById( R.id.imvIndex2 );
		imvIndex3 = (ImageView)findViewById( R.id.imvIndex3 );
		imvIndex4 = (ImageView)findViewById( R.id.imvIndex4 );
		imvIndex5 = (ImageView)findViewById( R.id.imvIndex5 );
		imvIndex6 = (ImageView)findViewById( R.id.imvIndex6 );
		
		imvIndexList = new ArrayList<ImageView>();
		imvIndexList.add(imvIndex1);
		imvIndexList.add(imvIndex2);
		imvIndexList.add(imvIndex3);
		imvIndexList.add(imvIndex4);
		imvIndexList.add(imvIndex5);
		imvIndexList.add(imvIndex6);
		
		// The first stage label gets the highlight colour, and the other two get the dimmer one.
		tvDownloadPackage.setTextColor( Color.parseColor("#FD750A") );
		tvSetupPackage.setTextColor( Color.parseColor("#B49C85") );
		tvInitFirmware.setTextColor( Color.parseColor("#B49C85") );
		
		btnPoint1.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnPoint2.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnPoint3.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnPoint4.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnExperienceNow.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnBackgroundSetup.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		btnCancelSetup.setShadowLayer( (float) 0.4, 0, 1, Color.parseColor("#3B3B3B") );
		
		// The download bar starts at 1 rather than 0, while the later bars start empty.
		fprDownload.setProgress(1);
		fprSetup.setProgress(0);
		fprInit.setProgress(0);
		
		tvEstimateTime.setText("预计安装时间：--分--秒");
		
		btnPoint1.setVisibility(View.VISIBLE);
		// Markers 2 to 4 stay hidden until setTaskProgress reaches their stages.
		btnPoint2.setVisibility(View.GONE);
		btnPoint3.setVisibility(View.GONE);
		btnPoint4.setVisibility(View.GONE);
		
		btnExperienceNow.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( mContext, MainActivity.class );
				startActivity(intent);
			}
		});
		
		btnCancelSetup.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The connection name is saved before MainActivity starts, so that screen can read
				// the new value.
				CommonData.putString("ConnectName", "Bluetooth");
				
				Intent intent = new Intent( mContext, MainActivity.class );
				startActivity(intent);
			}
		});
	}

}
