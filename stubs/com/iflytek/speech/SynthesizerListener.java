package com.iflytek.speech;

import android.os.RemoteException;

/**
 * Stand-in for the iFlytek speech SDK's synthesis listener (not served by any registry). The app
 * extends {@link Stub}, the SDK's form of a service callback.
 */
public interface SynthesizerListener {

	void onSpeakBegin() throws RemoteException;

	void onBufferProgress(int progress) throws RemoteException;

	void onSpeakProgress(int progress) throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	void onCompleted(int code) throws RemoteException;

	abstract class Stub implements SynthesizerListener {
	}
}
