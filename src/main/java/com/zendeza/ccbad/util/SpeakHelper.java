/*
 * Wraps a speech synthesizer so callers can speak text, repeat it, and pause, resume or stop it,
 * with the phone's call state able to block or cut off playback. The constructor registers a
 * call-state listener, loads synthesis preferences and creates the synthesizer, and the other
 * methods rely on all three. Each start reapplies engine, voice, speed, pitch and volume from
 * preferences, then passes the text to the engine with one shared listener. That listener forwards
 * engine events to the caller's SpeakCallBack and, on completion, schedules the next repeat on the
 * main thread after a one-second delay. release() shuts down the engine and the call-state
 * listener.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;

/** 讯飞语音帮助类 */
public class SpeakHelper {

	private static final String APP_ID = "YOUR_APP_ID";
	/** 复读延时（毫秒） */
	private static final long DelayMills = 1000L;
	/**
	 * Repeat counts for startSpeaking(String, int) give the number of extra plays after the first,
	 * so REPEAT_ONE means two plays in total.
	 */
	public final static int REPEAT_NO = 0;
	public final static int REPEAT_ONE = 1;
	private static final String TAG = "SpeekHelper";
	private static final String PREFER_NAME = "com.iflytek.setting";
	private SpeakCallBack speakCallBack; // 播放语音回调
	/** 合成对象 */
	private SpeechSynthesizer mTts;
	/** 参数设置 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Extra plays still owed: onCompleted schedules another play while this is above zero, and the
	 * delayed task decrements it before speaking.
	 */
	private int repeatTimes = 0;
	private String repeatContent = "";
	/** 待执行的延时复读任务 */
	private Runnable runnable;
	/**
	 * Bound to the main looper, so delayed repeats run on the main thread whichever thread reports
	 * completion.
	 */
	private Handler delayHandler = new Handler(Looper.getMainLooper());
	/** 电话状态是否静止 */
	private boolean isPhoneIdle = true;
	/** 电话状态监听器 */
	private PhoneStateListener phoneStateListener;

	// 是否正在播放
	public static volatile boolean isSpeaking = false;
	private Context context = CcbApplication.getCcbApplicationContext();

	/** 初始化监听器 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule arg0, int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			if (code == 0) {
				Log.e("error", "讯飞语音初始化回调返回成功");
			} else {
				Log.e("error", "讯飞语音初始化回调返回失败，Code=" + code);
			}
		}
	};

	/**
	 * The same listener is passed to every start, stop, pause and resume call, so engine events
	 * for all of them arrive here.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {
		@Override
		public void onBufferProgress(int progress) throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onBufferProgress(progress);
			}
		}

		@Override
		public void onCompleted(int code) throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onCompleted(code);
			}

			// Worked example: startSpeaking(text, 2) plays once. The first completion sees 2 and
			// schedules a repeat that lowers it to 1, the second lowers it to 0, and the third
			// sees 0 and stops, giving three plays.
			if (repeatTimes > 0 && !TextUtils.isEmpty(repeatContent)) {
				delayExecRepeat(repeatContent);
			}
			// Cleared only after the callback runs, so the caller's onCompleted still sees
			// isSpeaking as true, while onSpeakBegin sets it only after forwarding. The flag is
			// static and shared by every instance.
			isSpeaking = false;
		}

		@Override
		public void onSpeakBegin() throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onSpeakBegin();
			}
			isSpeaking = true;
		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onSpeakPaused();
			}
		}

		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onSpeakProgress(progress);
			}
		}

		@Override
		public void onSpeakResumed() throws RemoteException {
			if (speakCallBack != null) {
				speakCallBack.onSpeakResumed();
			}
		}
	};

	public SpeakHelper(SpeakCallBack speakCallBack) {
		this.speakCallBack = speakCallBack;
		// The call-state listener is registered once per instance and keeps sending events until
		// release() is called.
		listenerPhoneState();
		mSharedPreferences = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		initSpeak();
	}

	// 初始化公共部分
	public void initSpeak() {
		// 设置appId
		SpeechUtility.getUtility(context).setAppid(APP_ID);
		// 创建SpeechSynthesizer对象, 第二个参数：本地合成时传InitListener
		mTts = new SpeechSynthesizer(context, mTtsInitListener);
	}

	// 释放对象
	public void release() {
		if (mTts != null) {
			mTts.stopSpeaking(mTtsListener);
			mTts.destory();
		}
		// Unregistering with LISTEN_NONE stops call-state events, and clearing the field keeps a
		// second release() from unregistering again.
		if (phoneStateListener != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param text
	 * @return true 语音文本处理成功
	 */
	public boolean startSpeaking(String text) {
		// Returns false without touching the engine for null or empty text or while the phone is
		// ringing or off hook. Engine error codes and exceptions are logged and also give false.
		boolean ret = false;
		try {
			if (TextUtils.isEmpty(text)) {
				return ret;
			}
			if (!isPhoneIdle) {
				return ret;
			}

			// 设置参数
			setParam();
			int code = mTts.startSpeaking(text, mTtsListener);

			if (code == 0) {
				ret = true;
			} else {
				Log.e("error", "语音合成失败，Code=" + code);
			}
		} catch (Exception e) {
			Log.e("error", "语音合成出错", e);
		}
		return ret;
	}

	/**
	 * 播放语音
	 * 
	 * @param text
	 * @param repeatTimes
	 *            重复播放次数
	 * @return true 语音文本处理成功
	 */
	public boolean startSpeaking(String text, int repeatTimes) {
		// Cancels a repeat still waiting in the handler, so an earlier text is not spoken over the
		// new one. It then replaces the count and text that the completion handler will use.
		if (runnable != null) {
			delayHandler.removeCallbacks(runnable);
		}
		this.repeatTimes = repeatTimes;
		this.repeatContent = text;
		return startSpeaking(text);
	}

	/**
	 * 停止播放
	 */
	public void stopSpeaking() {
		mTts.stopSpeaking(mTtsListener);
	}

	/**
	 * 暂停播放
	 */
	public void pauseSpeaking() {
		mTts.pauseSpeaking(mTtsListener);
	}

	/**
	 * 接着播放
	 */
	public void resumeSpeaking() {
		mTts.resumeSpeaking(mTtsListener);
	}

	// 参数设置
	private void setParam() {
		// 根据合成引擎设置相应参数
		mTts.setParameter("engine_type",
				mSharedPreferences.getString("engine_preference", "local"));
		// 设置合成发音人
		if (mSharedPreferences.getString("engine_preference", "local")
				.equalsIgnoreCase("local")) {
			// 设置本地合成发音人
			mTts.setParameter("voice_name", mSharedPreferences
					.getString("role_cn_preference", "xiaoyan"));
		} else {
			mTts.setParameter("voice_name", mSharedPreferences
					.getString("role_cn_preference", "xiaoyan"));
		}

		// 设置合成语速
		mTts.setParameter("speed",
				mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter("pitch",
				mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter("volume",
				mSharedPreferences.getString("volume_preference", "50"));
	}

	/**
	 * 延时复读
	 * 
	 * @param content
	 */
	private void delayExecRepeat(String content) {
		// Each call replaces the stored runnable, so startSpeaking(String, int) can cancel only
		// the most recent pending repeat.
		if (delayHandler != null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					repeatTimes = repeatTimes - 1;
					// Goes through the one-argument startSpeaking, so the empty-text and
					// call-state checks apply and a repeat that falls due during a call is not
					// played.
					startSpeaking(content);
				}
			};
			delayHandler.postDelayed(runnable, DelayMills);
		}
	}

	// 监听电话状态
	private void listenerPhoneState() {
		TelephonyManager tm = (TelephonyManager) CcbApplication
				.getCcbApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both mark the phone busy and stop current speech. A return to idle
		// only allows new starts and does not resume what was stopped.
		phoneStateListener = new PhoneStateListener() {
			/** 来电状态 */
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: // 电话静止
					isPhoneIdle = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
					isPhoneIdle = false;
					stopSpeaking();
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 电话响铃
					isPhoneIdle = false;
					stopSpeaking();
					break;
				default:
					break;
				}
			}
		};
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Receives every synthesizer event from mTtsListener. The helper may be built with a null
	 * callback, since each forward checks for null first.
	 */
	public interface SpeakCallBack {
		public void onBufferProgress(int progress);

		public void onSpeakBegin();

		public void onSpeakPaused();

		public void onSpeakProgress(int progress);

		public void onSpeakResumed();

		public void onCompleted(final int code);
	}
}
