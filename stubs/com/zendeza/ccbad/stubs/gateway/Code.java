// Stand-in part: one request code of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

/** The work of one ReqSerCode: reads c.in, changes c.store, fills c.out, or throws Call.fail(stateCode). */
public interface Code {
    void handle(Call c) throws Exception;
}
