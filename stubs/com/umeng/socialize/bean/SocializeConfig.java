package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's share configuration (not served by any registry). No
 * platform sign-in is set up in the plain sharing stand-in, so no request code has a handler.
 */
public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
