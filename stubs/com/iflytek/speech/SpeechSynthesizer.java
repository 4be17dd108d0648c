package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for the iFlytek text-to-speech engine (not served by any registry). Plain: no sound is
 * made. Each text spoken is kept ({@link #getLastText()}, for a run to read); the listener is told
 * on the main looper that speaking began and then that it completed (code 0). Stopping drops a
 * completion not yet reported, pausing holds it until resume. Initialisation reports success.
 */
public class SpeechSynthesizer implements ISpeechModule {

	private static volatile String lastText;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The begin and completion reports of the text being spoken, until they have run. */
	private Runnable pendingBegin;
	private Runnable pendingCompletion;
	private boolean paused = false;

	public SpeechSynthesizer(Context context, final InitListener initListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				initListener.onInit(SpeechSynthesizer.this, 0);
			}
		});
	}

	/** Stand-in only: the last text given to startSpeaking, null before any. */
	public static String getLastText() {
		return lastText;
	}

	public boolean setParameter(String key, String value) {
		// voice, speed, pitch and volume change nothing in a silent engine
		return true;
	}

	/**
	 * No onBufferProgress or onSpeakProgress report is ever made, whereas the iFlytek engine
	 * reports buffering and speaking progress while it works.
	 */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		cancelPending();
		lastText = text;
		pendingBegin = new Runnable() {
			@Override
			public void run() {
				pendingBegin = null;
				try {
					listener.onSpeakBegin();
				} catch (RemoteException e) {
					// a local listener throws none
				}
			}
		};
		pendingCompletion = new Runnable() {
			@Override
			public void run() {
				pendingCompletion = null;
				try {
					listener.onCompleted(0);
				} catch (RemoteException e) {
					// a local listener throws none
				}
			}
		};
		handler.post(pendingBegin);
		handler.post(pendingCompletion);
		return 0;
	}

	public int stopSpeaking(SynthesizerListener listener) {
		cancelPending();
		return 0;
	}

	public int pauseSpeaking(SynthesizerListener listener) {
		if (pendingCompletion != null && !paused) {
			paused = true;
			handler.removeCallbacks(pendingCompletion);
			try {
				listener.onSpeakPaused();
			} catch (RemoteException e) {
				// a local listener throws none
			}
		}
		return 0;
	}

	public int resumeSpeaking(SynthesizerListener listener) {
		if (pendingCompletion != null && paused) {
			paused = false;
			try {
				listener.onSpeakResumed();
			} catch (RemoteException e) {
				// a local listener throws none
			}
			handler.post(pendingCompletion);
		}
		return 0;
	}

	public boolean destory() {
		cancelPending();
		return true;
	}

	private void cancelPending() {
		if (pendingBegin != null) {
			handler.removeCallbacks(pendingBegin);
			pendingBegin = null;
		}
		if (pendingCompletion != null) {
			handler.removeCallbacks(pendingCompletion);
			pendingCompletion = null;
		}
		paused = false;
	}
}
