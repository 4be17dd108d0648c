package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK's single-sign-on handler (not served by any registry): the
 * type the share screens hand an activity result to. The plain sharing stand-in signs in to no
 * platform, so {@link com.umeng.socialize.bean.SocializeConfig#getSsoHandler} finds none.
 */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
