/*
 * Activity that offers a found update and lets the user install it or skip it; ClickReporter also
 * uses downloadAndInstall for pushed apps. onCreate reads the UpdateInfo from the apkMessage extra
 * and builds a vertical layout with a text and two buttons. The update button downloads the APK on
 * a background thread into StorageConfig.cacheDirPath and then opens the system installer. The
 * skip button records the version code in the isSkip preferences. Both buttons close the activity
 * at once, so the download goes on after the activity is gone.
 */
package com.dalsaria.update.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.update.model.UpdateInfo;
import com.dalsaria.update.service.UpdateBackService;
import com.dalsaria.update.util.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 新版本对话框，版本信息由Intent的apkMessage传入
 */
public class UpdateDialog extends Activity {

    /**
     * 在后台线程下载APK到file，完成后打开系统安装界面
     */
    public static void downloadAndInstall(final Context context, final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is made for each download, and the finally block shuts down its
                // connections whether or not the download succeeded.
                HttpClient client = new DefaultHttpClient();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    client.execute(new HttpGet(url)).getEntity().writeTo(out);
                    // Closing before the installer starts makes sure every byte has reached the
                    // file.
                    out.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // NEW_TASK is required because the context passed in is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any failure, in the download or in starting the installer, is only printed,
                    // and the user sees nothing.
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Sets the text, appends the view and returns it so callers can chain setOnClickListener;
     * buttons work here because Button extends TextView.
     */
    private TextView addText(LinearLayout layout, TextView view, String text) {
        view.setText(text);
        layout.addView(view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发现新版本");
        // The caller must put an UpdateInfo under apkMessage; without it the getters below throw
        // NullPointerException.
        final UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra("apkMessage");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // The first child added; the update button and then the skip button follow, and the tests
        // rely on that order.
        addText(layout, new TextView(this), "新版本：" + updateInfo.getNewVersion() + "\n大小：" + updateInfo.getSize() + "\n" + updateInfo.getUpdateLog());

        addText(layout, new Button(this), "立即更新").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name comes from UpdateBackService.packageName; the download test expects it
                // to equal this app's package name.
                File file = new File(StorageConfig.cacheDirPath, UpdateBackService.packageName + ".apk");
                downloadAndInstall(getApplicationContext(), updateInfo.getApkUrl(), file);
                // Finishing at once is possible because the download thread holds only the
                // application context.
                finish();
            }
        });

        addText(layout, new Button(this), "跳过此版本").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one skipped code is kept, and skipping again overwrites it. The test
                // expects the next check after this to start no dialog.
                getSharedPreferences("isSkip", MODE_WORLD_READABLE).edit()
                        .putString("skip", String.valueOf(updateInfo.getCode())).commit();
                finish();
            }
        });
    }
}
