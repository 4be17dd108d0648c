/*
 * Deprecated empty subclass that adds nothing to BaseGenFragmentActivity.
 */
package com.zendeza.ccbad;

@Deprecated
public abstract class BaseGenActivity extends BaseGenFragmentActivity {

}
