/*
 * Push message service that forwards custom-type messages and, after a message parses, registers a
 * listener for package changes. onMessage parses the "body" extra into a UMessage and passes it to
 * PushMessageHandler only when the display type is "custom". After a successful parse it registers
 * one static PackageChangeReceiver per process on the application context, for install, replace
 * and remove broadcasts. The other callbacks only call super.
 */
package dalsaria.hangzhou.youmengpushhelper.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import dalsaria.hangzhou.youmengpushhelper.util.PackageChangeReceiver;

import org.json.JSONObject;

/**
 * 处理推送消息的Service
 */
public class YouMengPushService extends UmengBaseIntentService {
    /**
     * Compared with display_type; messages of any other type go only to super.onMessage.
     */
    private final String customType = "custom";
    /**
     * Static and registered on the application context, so it outlives each service instance and
     * guards against registering twice.
     */
    private static PackageChangeReceiver receiver;


    private void registerPackageReceiver(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onError(Context context, String s) {
        super.onError(context, s);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        // A missing or malformed body, or a null display_type, throws here; the exception is
        // printed and the receiver is not registered for that message.
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            if (msg.display_type.equals(customType)) {
                PushMessageHandler.getInstance().handleMessage(context, msg);
            }
            // Reached for every message that parses, whether or not it was custom.
            registerPackageReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onRegistered(Context context, String s) {
        super.onRegistered(context, s);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
        super.onUnregistered(context, s);
    }
}
