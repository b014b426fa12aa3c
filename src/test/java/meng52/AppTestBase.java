package meng52;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingTestStore;
import com.weldeno.moduel.init.MuuFloatClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/** Starts the SDK server stand-in and the app the way a device does, and drives the page bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SdkServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView web;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = SdkServer.start(0, "demo-app-key");
        }
        System.setProperty("sdk.api.url", server.baseUrl());
        BillingTestStore.reset();
        // SDK statics outlive a test: auto login allowed again, and no click guarded from the last test.
        java.lang.reflect.Field auto = Tools.class.getDeclaredField("allowAutoLogin");
        auto.setAccessible(true);
        auto.set(null, true);
        java.lang.reflect.Field lastClick = com.weldeno.utils.ViewUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @After
    public void closeFloat() {
        MuuFloatClass.getInstance().closeFloatWindow();
    }

    /** The page asks for login and the player taps "play now". */
    protected void loginAsGuest() throws Exception {
        page("login", "");
        view(latestDialog(), "right_now_login_btn_tv").performClick();
        waitFor(() -> "login".equals(toPage().optString("name")));
    }

    /** What the page would do: BindingJs.call(name, data). */
    protected void page(String name, String data) {
        ((BindingJs) shadowOf(web).getJavascriptInterface("BindingJs")).call(name, data);
        idle();
    }

    /** The last message the page's fromAndroidCall received. */
    protected JSONObject toPage() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String arg = js.substring(js.indexOf('"') + 1, js.lastIndexOf('"'));
        return new JSONObject(URLDecoder.decode(arg, "utf-8"));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The word an image button draws over its art. */
    protected static String word(View button) {
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        button.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
    }

    protected static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
    }
}
