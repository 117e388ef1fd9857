/*
 * At process start, initialises the Umeng SDK as a box device with the UMENG_MESSAGE_SECRET
 * meta-data and registers for push, only logging the result. It then starts UpdateBackService with
 * this package name and with the appkey and channel from manifest meta-data as extras. AppTest
 * replays that started service intent.
 */
package dalsaria.hangzhou.youmengpushhelper;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dalsaria.update.service.UpdateBackService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 初始化友盟推送并注册，启动更新检查
 */
public class PushHelperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_BOX, UpdateBackService.getMetaDataString(this, "UMENG_MESSAGE_SECRET"));
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("PushHelper", "注册成功：" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failed registration is only logged, and the update check below still starts.
                Log.e("PushHelper", "注册失败：" + s + " " + s1);
            }
        });

        startService(new Intent(this, UpdateBackService.class)
                .putExtra("pkgName", getPackageName())
                .putExtra("appkey", UpdateBackService.getMetaDataString(this, "UMENG_APPKEY"))
                .putExtra("channel", UpdateBackService.getMetaDataString(this, "UMENG_CHANNEL")));
    }
}
