// Stand-in part: one request to the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One gateway request as a Code sees it: the request's JSON fields, the store, the signed-in user
 * (for codes registered as needing a login) and the reply fields being built.
 */
public final class Call {
    /** Thrown by a Code to answer with a StateCode other than 0000. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String stateCode;

        Failure(String stateCode) {
            super(stateCode, null, false, false);
            this.stateCode = stateCode;
        }
    }

    public final String code;
    public final JsonObject in;
    public final JsonObject out = new JsonObject();
    public final Store store;
    /** UserId of the request's session; "" for codes that need no login. */
    String userId = "";

    Call(String code, JsonObject in, Store store) {
        this.code = code;
        this.in = in;
        this.store = store;
    }

    public static RuntimeException fail(String stateCode) {
        return new Failure(stateCode);
    }

    /** A request field as text ("" when missing; objects and arrays as their JSON). */
    public String str(String name) {
        return Store.str(in, name);
    }

    /** A request field that holds an array (the client's "Info" lists); empty when missing. */
    public JsonArray array(String name) {
        JsonElement e = in.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public String userId() {
        return userId;
    }

    /** The signed-in user's record. */
    public JsonObject user() {
        return store.users.get(userId);
    }

    public void put(String name, String value) {
        out.addProperty(name, value);
    }
}
