/*
 * Checks a remote endpoint for a newer build of another installed package and shows an update
 * dialog when one is available. Each start command takes the target package name, app key and
 * channel from the intent extras and looks up the installed version code. It sets up a shared
 * cache directory path once, then issues the request on a new worker thread. The JSON reply
 * becomes an UpdateInfo, and UpdateDialog is launched when the server's code is newer, the update
 * flag is "Yes" and that code is not recorded as skipped. The static instance is set in
 * onStartCommand and read by the worker thread, so a check only works after the service has been
 * started.
 */
package com.dalsaria.update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalsaria.update.model.UpdateInfo;
import com.dalsaria.update.util.CodecUtil;
import com.dalsaria.update.util.SignUtil;
import com.dalsaria.update.util.StorageConfig;
import com.dalsaria.update.util.StorageUtil;
import com.dalsaria.update.view.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateBackService extends Service {
    /**
     * Stays null until the first onStartCommand; the worker thread in checkUpdate reads it to open
     * preferences.
     */
    public static UpdateBackService instance = null;
    public static String packageName = "";
    /**
     * Also the fallback when the lookup fails, so an unknown package only triggers the dialog for
     * server codes above 9999.
     */
    public int versionCode = 9999;
    /**
     * Replaced by each check's worker thread; if a later key is missing from the reply, it holds a
     * partly filled object.
     */
    UpdateInfo updateInfo;

    /**
     * Returns null when the context is null, the key is empty, the app has no meta-data block or
     * the key is absent; a NameNotFoundException is printed and also gives null.
     */
    public static String getMetaDataString(Context pContext, String pKey) {
        String mString = null;
        if (pContext == null)
            return mString;
        if (TextUtils.isEmpty(pKey))
            return mString;
        try {
            PackageManager mPackageManager = pContext.getPackageManager();
            if (mPackageManager != null) {
                // GET_META_DATA is required; without it the returned ApplicationInfo.metaData is
                // null.
                ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
                if (mApplicationInfo != null)
                    if (mApplicationInfo.metaData != null)
                        mString = mApplicationInfo.metaData.getString(pKey);
            }
        } catch (PackageManager.NameNotFoundException mE) {
            mE.printStackTrace();
        }
        return mString;
    }

    /**
     * Any exception, including a null or uninstalled package name, is printed and yields the 9999
     * default.
     */
    private int getVersionCode(String str_pckName) {
        int verCode = 9999;
        try {
            verCode = getPackageManager().getPackageInfo(str_pckName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static UpdateBackService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This must be set before checkUpdate starts its thread, because that thread reads the
        // static instance.
        this.instance = this;
        // Runs on every start, but it only does work while StorageConfig.cacheDirPath is still
        // null.
        initCacheDir();
        try {
            // When the system restarts a sticky service it passes a null intent; the resulting
            // NullPointerException is caught below, so that start does nothing.
            packageName = intent.getStringExtra("pkgName");
            versionCode = getVersionCode(packageName);
            // The version goes out as a decimal string, e.g. 42 becomes "42".
            checkUpdate(intent.getStringExtra("appkey"), String.valueOf(versionCode), intent.getStringExtra("channel"));
        } catch (NullPointerException e) {

        }

        return START_STICKY;
    }

    /**
     * Blocks until the response arrives, so it must run off the main thread, as checkUpdate does.
     * The body goes through CodecUtil.decode before it is parsed. Any network, decode or JSON
     * failure is rethrown as a RuntimeException. The finally block shuts the connection manager
     * down on every call, so each call needs its own client.
     */
    public JSONObject fetchJson(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet getReq = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getReq);

            String jsonString = CodecUtil.decode(EntityUtils.toString(response.getEntity()));
            return new JSONObject(jsonString);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Picks the path once per process. If storage is mounted and usable, it is dbUpdate/ under
     * external storage, created with its parents if absent. If mounted but not usable, it is the
     * app cache dir. If not mounted, it is the app files dir.
     */
    public void initCacheDir() {
        if (StorageConfig.cacheDirPath == null) {

            StorageConfig.externalStorageMounted = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            StorageConfig.useExternalStorage = StorageUtil.isExternalStorageUsable();

            if (StorageConfig.externalStorageMounted) {
                if (!StorageConfig.useExternalStorage) {
                    StorageConfig.cacheDirPath = getCacheDir().toString();
                } else {
                    StorageConfig.cacheDirPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/dbUpdate/";
                    File file = new File(StorageConfig.cacheDirPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
            } else {
                StorageConfig.cacheDirPath = getFilesDir().toString();
            }
        }
    }


    /**
     * Each call starts a separate thread, so repeated start commands send separate requests.
     */
    public void checkUpdate(final String appkey, final String code, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("appkey", CodecUtil.encode(appkey)));
                    parameters.add(new BasicNameValuePair("code", CodecUtil.encode(code)));
                    parameters.add(new BasicNameValuePair("channel", CodecUtil.encode(channel)));
                    // The token signs the raw values joined together, not the encoded ones, e.g.
                    // appkey "a", code "42", channel "c" gives sign("a42c").
                    parameters.add(new BasicNameValuePair("token", SignUtil.sign(appkey + code + channel)));
                    String url = "https://versioncheck.example/api/update?" + URLEncodedUtils.format(parameters, "UTF-8");
                    JSONObject jsonObject = fetchJson(url);

                    // getString and getInt throw JSONException when a key is missing, which skips
                    // to the catch and shows no dialog.
                    updateInfo = new UpdateInfo();
                    updateInfo.setAppkey(jsonObject.getString("appkey"));
                    updateInfo.setCode(jsonObject.getInt("code"));
                    updateInfo.setUpdate(jsonObject.getString("update"));
                    updateInfo.setNewVersion(jsonObject.getString("new_version"));
                    updateInfo.setApkUrl(jsonObject.getString("apk_url"));
                    updateInfo.setSize(jsonObject.getString("size"));
                    updateInfo.setUpdateLog(jsonObject.getString("update_log"));
                    updateInfo.setUpdateMdl(jsonObject.getString("update_mdl"));
                    updateInfo.setIsMktUpt(jsonObject.getString("is_mkt_upt"));
                    updateInfo.setDbscDownurl(jsonObject.getString("dbsc_downurl"));
                    updateInfo.setDetailUrl(jsonObject.getString("detail_url"));

                    SharedPreferences pref = instance.getSharedPreferences("isSkip", MODE_WORLD_READABLE);
                    // An empty default means no version has been skipped yet.
                    String skippedVersion = pref.getString("skip", "");
                    // Example with installed code 41 and server code 42 with update "Yes": skip ""
                    // takes this branch; skip "40" takes the next branch; skip "42" shows nothing.
                    if (updateInfo.getCode() > versionCode && updateInfo.getUpdate().equals("Yes") && skippedVersion.length() == 0) {
                        //没有跳过的版本
                        Intent intent = new Intent(getApplicationContext(), UpdateDialog.class);
                        // Needed because the activity is started from a service rather than an
                        // activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        // The whole UpdateInfo travels as a Serializable under "apkMessage", which
                        // the dialog must read under the same key.
                        bundle.putSerializable("apkMessage", updateInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (updateInfo.getCode() > versionCode && updateInfo.getUpdate().equals("Yes") && !skippedVersion.contains(String.valueOf(updateInfo.getCode()))) {
                        Intent intent = new Intent(getApplicationContext(), UpdateDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("apkMessage", updateInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Failures are only printed; the next check happens on the next start command.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
