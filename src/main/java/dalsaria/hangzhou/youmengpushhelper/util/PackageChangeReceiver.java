/*
 * Deletes the cached APK named after a package when a package broadcast other than removal arrives
 * for it.
 */
package dalsaria.hangzhou.youmengpushhelper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 应用安装或替换后，删除缓存中下载的该应用APK
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The data URI has the form package:name, so the scheme-specific part is the package
            // name; deleting a missing file just returns false.
            new File(context.getCacheDir(), intent.getData().getSchemeSpecificPart() + ".apk").delete();
        }
    }
}
