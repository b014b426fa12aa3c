/*
 * Checks what the activity has already set up at start-up and how page calls are answered. This
 * covers the page URL and WebView settings, the locale and SDK ids, and replies read back through
 * toPage(). It also covers the force-update dialog, the music messages sent on lifecycle changes,
 * the exit dialog on back, and the locale rules of RalleRo.setLanguage.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallero.api.RalleRo;
import com.weldeno.local.LanguageType;
import com.weldeno.local.SdkSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

public class StartTest extends AppTestBase {

    /**
     * The URL must start with the zqwz-viet page and a v parameter and must carry lanstr=en,
     * plocal=US and andd=1, while the activity locale is vi_VN. Mixed content and both kinds of
     * file-URL access must be off.
     */
    @Test
    public void startInitsSdkAndLoadsGamePage() {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cdn.example/static/h5/zqwz-viet.html?v="));
        WebSettings settings = web.getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertTrue(url, url.contains("&lanstr=en&plocal=US&andd=1"));
        assertTrue(shadowOf(web).getJavascriptInterface("BindingJs") instanceof BindingJs);
        assertEquals(new Locale("vi", "VN"), activity.getResources().getConfiguration().locale);
        assertEquals(1001, SdkSession.getInstance().getAppId());
        assertEquals("demo-app-key", SdkSession.getInstance().getAppKey());
        // A config without a local page for this package: its remote page loads instead.
        activity.urlHandler.obtainMessage(0, "{\"com.muugame.sgz\": \"https://cdn.example/g2.html\", "
                + "\"localHtml\": {\"js\": []}}").sendToTarget();
        // sendToTarget only queues the message, so the content view is read after idle(), and its
        // first child must be a WebView.
        idle();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://cdn.example/g2.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * initSDK must echo its name and data back, checkPackage must answer 1 and force_update_check
     * "1". The first getPhoneID checks only the name, because its data depends on device state.
     */
    @Test
    public void pageCallsReachToolsAndAnswersReachPage() throws Exception {
        page("initSDK", "abc");
        assertEquals("{\"name\":\"initSDK\",\"data\":\"abc\"}", toPage().toString());
        page("checkPackage", "");
        assertEquals(1, toPage().getInt("data"));
        page("getPhoneID", "");
        assertEquals("getPhoneID", toPage().getString("name"));
        // With phone-state permission denied, getPhoneID must answer with the ANDROID_ID stored
        // next, a1b2c3.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        page("getPhoneID", "");
        assertEquals("a1b2c3", toPage().getString("data"));
        page("force_update_check", "");
        assertEquals("1", toPage().getString("data"));

        page("force_update_link", "{\"url\":\"http://cdn.example/app\",\"title\":\"New\",\"msg\":\"Update\",\"btn_ok\":\"OK\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getMessage().toString());
        // The positive button must open the page's url with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://cdn.example/app", view.getDataString());

        // Stopping the activity must send music_stop to the page, and bringing it back must send
        // music_play.
        controller.pause().stop();
        assertEquals("music_stop", toPage().getString("name"));
        controller.restart().start().resume();
        assertEquals("music_play", toPage().getString("name"));
    }

    /**
     * Cancelling the exit dialog keeps the activity alive; confirming it must finish the activity
     * and send a game/exit request.
     */
    @Test
    public void backKeyExitsAfterTheExitReport() throws Exception {
        activity.onBackPressed();
        view(latestDialog(), "logout_cancel_tv").performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        view(latestDialog(), "logout_confirm_tv").performClick();
        waitFor(() -> activity.isFinishing());
        waitFor(() -> server.lastRequest("game/exit") != null);
    }

    /**
     * Worked cases: a device locale of fr_FR gives en_CN, th_TH gives th_CN, an explicit English
     * gives en with no country, and an app start-up on vi gives vi_CN.
     */
    @Test
    public void languageRules() {
        Configuration config = activity.getResources().getConfiguration();
        // The Configuration from getResources() is edited in place, and setLanguage is expected to
        // read the device locale from it.
        config.setLocale(new Locale("fr", "FR"));
        RalleRo.setLanguage(activity, null, null);
        assertEquals(new Locale("en", "CN"), activity.getResources().getConfiguration().locale);
        config.setLocale(new Locale("th", "TH"));
        RalleRo.setLanguage(activity, null, null);
        assertEquals(new Locale("th", "CN"), activity.getResources().getConfiguration().locale);
        RalleRo.setLanguage(activity, LanguageType.English, null);
        assertEquals(new Locale("en", ""), activity.getResources().getConfiguration().locale);

        android.content.res.Resources appRes = activity.getApplication().getResources();
        appRes.getConfiguration().setLocale(new Locale("vi"));
        RalleRo.appStartUp(activity.getApplication());
        assertEquals(new Locale("vi", "CN"), appRes.getConfiguration().locale);
        // appStartUp must also leave a language context available.
        assertNotNull(RalleRo.getLanguageContext());
    }
}
