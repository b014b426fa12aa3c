/*
 * Carries calls between the page's script and static Tools methods. call looks a method up by name
 * on the UI thread and invokes it with the page's data or with no arguments. callJs wraps a name
 * and a payload as JSON text for MainActivity.self to pass back.
 */
package meng52;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The page's bridge, registered as "BindingJs": BindingJs.call(name, data) runs the Tools method of
 * that name; answers go back to the page's fromAndroidCall as {"name": ..., "data": ...}.
 */
public class BindingJs {
    private static final String TAG = "BindingJs";
    private final Activity activity;

    public BindingJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void call(final String name, final String data) {
        // JavascriptInterface methods run on a WebView background thread, so the lookup and call
        // are posted to the UI thread, and call returns before they run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Method method : Tools.class.getMethods()) {
                    if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                        try {
                            // A one-parameter method gets the raw data string. Any other method is
                            // invoked with none, so one needing two or more arguments makes invoke
                            // throw, and that is only logged.
                            if (method.getParameterTypes().length == 1) {
                                method.invoke(null, data);
                            } else {
                                method.invoke(null);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "call " + name + " failed", e);
                        }
                        return;
                    }
                }
                Log.w(TAG, "no such call: " + name);
            }
        });
    }

    public static void callJs(String name, Object data) {
        try {
            JSONObject message = new JSONObject();
            message.put("name", name);
            // A null data removes the key, so the message then carries only the name.
            message.put("data", data);
            MainActivity.self.callJs(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "callJs " + name + " failed", e);
        }
    }
}
