package com.zendeza.ccbad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zendeza.ccbad.stubs.gateway.Gateway;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What a phone gives the installed app, set up for a Robolectric run: the permissions its manifest
 * asks for (granted at install for targetSdk 19), its /data/data/&lt;package&gt; folder (SqliteManager
 * opens its databases there by that path), a mounted SD card, and the app's servers (the gateway
 * replacement in stubs/).
 */
final class AppHost {
    private AppHost() {
    }

    static Gateway install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        new File(Environment.getDataDirectory(), "data/" + app.getPackageName()).mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Gateway.start();
    }
}
