/*
 * Singleton whose click handler downloads the APK at url into the app cache as packageName.apk and
 * opens the installer; time and flag are not used.
 */
package dalsaria.hangzhou.youmengpushhelper.util;

import android.content.Context;

import com.dalsaria.update.view.UpdateDialog;

import java.io.File;

public class ClickReporter {
    private static final ClickReporter instance = new ClickReporter();

    public static ClickReporter getInstance() {
        return instance;
    }

    /**
     * 下载url处的APK到缓存目录的packageName.apk，并打开系统安装界面
     */
    public void handleClick(Context context, String packageName, String url, String time, boolean flag) {
        // PackageChangeReceiver deletes this cache file after the package is installed.
        UpdateDialog.downloadAndInstall(context.getApplicationContext(), url, new File(context.getCacheDir(), packageName + ".apk"));
    }
}
