package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's engine module type (not served by any registry): what an
 * {@link InitListener} is told has finished initialising.
 */
public interface ISpeechModule {
}
