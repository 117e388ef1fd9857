/*
 * Runnable entry point rather than a test. It replays the update check the application requested
 * and, if the push system property is set, passes its raw message to YouMengPushService. It then
 * opens every activity that was started and prints its texts.
 */
package dalsaria.hangzhou.youmengpushhelper.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsaria.update.service.UpdateBackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 运行入口（非测试）：启动应用，把-Dpush的消息交给推送服务，打印打开的界面
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        var app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService removes the update service intent from the queue.
        AppTest.runAndWait(() -> Robolectric.buildService(UpdateBackService.class, app.getNextStartedService()).create().startCommand(0, 1));
        if (System.getProperty("push") != null) {
            YouMengPushService service = Robolectric.buildService(YouMengPushService.class).create().get();
            service.onMessage(service, new Intent().putExtra("body", System.getProperty("push")));
        }
        // Drains the started-activity queue, resolving each activity class by name from the
        // intent's component.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            // asSubclass throws ClassCastException if the component is not an Activity.
            AppTest.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .forEach(view -> System.out.println("  " + view.getText()));
        }
    }
}
