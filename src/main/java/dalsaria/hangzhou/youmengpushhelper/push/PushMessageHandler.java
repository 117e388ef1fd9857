/*
 * Singleton that turns the custom JSON of a push message into a launch of YouMengMessageActivity,
 * carrying its text, url and packageName as extras.
 */
package dalsaria.hangzhou.youmengpushhelper.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    private static final PushMessageHandler instance = new PushMessageHandler();

    public static PushMessageHandler getInstance() {
        return instance;
    }

    /**
     * custom的text为消息，无url时为纯消息
     */
    public void handleMessage(Context context, UMessage msg) throws JSONException {
        // custom must be a JSON object; otherwise JSONException reaches the caller and nothing is
        // started.
        JSONObject custom = new JSONObject(msg.custom);
        Intent intent = new Intent(context, YouMengMessageActivity.class);
        // NEW_TASK is needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A message without a url key is pure text. For {'text':'你好'}, isPureMessage is true and
        // url and packageName are empty strings, because optString gives "" for missing keys.
        intent.putExtra("isPureMessage", !custom.has("url"));
        intent.putExtra("text", custom.optString("text"));
        intent.putExtra("url", custom.optString("url"));
        intent.putExtra("packageName", custom.optString("packageName"));
        context.startActivity(intent);
    }
}
