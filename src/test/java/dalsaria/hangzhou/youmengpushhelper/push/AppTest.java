/*
 * Robolectric tests that drive the app end to end against a local HTTPS update server started once
 * before all tests. checkUpdate replays the UpdateBackService start that the application
 * requested, waits for the threads it spawns and returns the activity it started, if any. push
 * feeds a JSON message to YouMengPushService. open builds an activity and collects every TextView
 * of its window in depth-first order, so tests pick widgets by index. Started activities queue in
 * the shadow application, and each getNextStartedActivity call takes the next one in order.
 */
package dalsaria.hangzhou.youmengpushhelper.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.update.service.UpdateBackService;
import com.dalsaria.update.util.StorageConfig;
import com.dalsaria.update.view.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Custom payload with a url, so it is treated as an app offer; its single quotes let it sit
     * inside the double-quoted custom string built in push.
     */
    private static final String APP = "{'text':'新游戏','url':'https://versioncheck.example/app.apk','packageName':'com.example.game'}";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        UpdateServer.main(null);
    }

    //执行job，并等待其间新开的线程结束
    static void runAndWait(Runnable job) throws Exception {
        // New threads are found by comparing two snapshots; a thread that has already ended is
        // absent and needs no join. Each new thread is joined for at most 10 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        job.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
    }

    static List<TextView> texts(View view) {
        List<TextView> list = new ArrayList<>();
        if (view instanceof TextView) {
            list.add((TextView) view);
        }
        // Children are visited after the view itself, which gives pre-order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }

    static List<TextView> open(Class<? extends Activity> cls, Intent intent) {
        return texts(Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView());
    }

    private Intent checkUpdate(String pkgName) throws Exception {
        // Copies the intent the application started, so its extras such as appkey and channel are
        // kept; peek leaves it queued for the next call.
        Intent intent = new Intent(shadowOf(app).peekNextStartedService());
        if (pkgName != null) {
            intent.putExtra("pkgName", pkgName);
        }
        // startCommand(0, 1) passes flags 0 and start id 1.
        runAndWait(() -> Robolectric.buildService(UpdateBackService.class, intent).create().startCommand(0, 1));
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent push(String custom, String displayType) {
        YouMengPushService service = Robolectric.buildService(YouMengPushService.class).create().get();
        // custom is placed inside a JSON string, so it must not contain double quotes.
        service.onMessage(service, new Intent().putExtra("body", "{'msg_id':'m1','display_type':'" + displayType + "','body':{'custom':\"" + custom + "\"}}"));
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertInstalling(View button, File apk) throws Exception {
        runAndWait(button::performClick);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // A length equal to stubs/app.apk shows that the whole file was downloaded.
        assertEquals(new File("stubs/app.apk").length(), apk.length());
    }

    @Test
    public void updateCheckOffersNewerVersionUntilSkipped() throws Exception {
        // Index 1 in the collected list is the version text.
        assertTrue(open(UpdateDialog.class, checkUpdate(null)).get(1).getText().toString().startsWith("新版本：1.1"));
        app.getSharedPreferences("isSkip", 0).edit().putString("skip", "1").commit();
        // Storing skip 1 by hand does not stop the offer.
        assertNotNull(checkUpdate(null));
        // A package name that is not installed starts no activity.
        assertNull(checkUpdate("com.not.installed"));
        // Index 3 is the skip button; pressing it stores the offered code, so the next check
        // starts nothing.
        open(UpdateDialog.class, checkUpdate(null)).get(3).performClick();
        assertNull(checkUpdate(null));
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        assertInstalling(open(UpdateDialog.class, checkUpdate(null)).get(2), new File(StorageConfig.cacheDirPath, app.getPackageName() + ".apk"));
    }

    @Test
    public void pureWindowClosesOnOk() {
        // The notification display type starts no activity.
        assertNull(push(APP, "notification"));
        List<TextView> window = open(YouMengMessageActivity.class, push("{'text':'你好'}", "custom"));
        TextView ok = window.get(1);
        assertEquals("你好", window.get(0).getText());
        ok.performClick();
        assertTrue(((Activity) ok.getContext()).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appWindowInstallsAndApkIsRemovedAfterInstall() throws Exception {
        File apk = new File(app.getCacheDir(), "com.example.game.apk");
        assertInstalling(open(YouMengMessageActivity.class, push(APP, "custom")).get(1), apk);
        // Simulates installation of the package, which makes the receiver delete the cached APK.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Idling the main looper delivers the broadcast before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
    }
}
