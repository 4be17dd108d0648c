// Stand-in part: settings codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonObject;

/**
 * The settings screen's requests: a feedback message (1097: the text with the app version, the
 * sender's sex and driving age and the time it was written, kept in the order it came) and a share
 * made by the user (1128: the user's share count goes up by one).
 */
final class SettingsCodes {
    private SettingsCodes() {
    }

    static void register() {
        Gateway.code("1097", true, c -> {
            JsonObject f = new JsonObject();
            f.addProperty("UserId", c.userId());
            for (String k : new String[] {"Version", "Content", "Sex", "DrivingAge", "Time"}) {
                f.addProperty(k, c.str(k));
            }
            c.store.feedbacks.add(f);
        });
        Gateway.code("1128", true, c -> {
            Integer n = c.store.shares.get(c.userId());
            c.store.shares.put(c.userId(), n == null ? 1 : n + 1);
        });
    }
}
