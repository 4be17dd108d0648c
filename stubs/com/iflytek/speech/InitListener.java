package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's initialisation listener (not served by any registry); code
 * 0 is success.
 */
public interface InitListener {

	void onInit(ISpeechModule module, int code);
}
