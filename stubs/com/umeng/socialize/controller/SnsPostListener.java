package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's share listener (not served by any registry): told when a
 * share that {@link UMSocialService#openShare} started is done; eCode 200 is a share made.
 */
public interface SnsPostListener {

	void onComplete(int eCode);
}
