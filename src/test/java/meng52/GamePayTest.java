/*
 * Runs the SDK's game reports, payment, token refresh and web cache inside Robolectric, using the
 * activity, web view and test server from AppTestBase. Most tests log in as a guest and trigger a
 * page call. They then check the last request the test server recorded for a path through sent(),
 * and the Tools and Adjust log lines through logs(). Payments go through the stub billing client,
 * so a test must add a product and call completeNextPurchase first, or the flow ends as
 * unavailable or cancelled.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingTestStore;
import com.sun.net.httpserver.HttpServer;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.VerifyOrderErrorDialog;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Game reports, payment, token refresh and the web cache, driven from the page. */
public class GamePayTest extends AppTestBase {

    /**
     * Type 1 is expected to send game/enterGame, type 2 game/levelUp and type 1000
     * game/registerServer. Each answered report adds one "success" line under Tools, so the count
     * climbs to 3 and then 4.
     */
    @Test
    public void savePlayerInfoReportsEnterLevelAndServer() throws Exception {
        loginAsGuest();
        // Clearing the game info means the sdkSessionId wait below can only be met by this test's
        // enter-game report.
        SdkSession.getInstance().setGameInfo(null);
        // A role id unique to this run keeps an earlier recorded request from passing the cr
        // checks.
        String role = "r" + System.nanoTime();
        page("savePlayerInfo", player("1", role, "2"));
        waitFor(() -> SdkSession.getInstance().getGameInfo().sdkSessionId != null);
        assertEquals(role, sent("game/enterGame", "cr"));
        assertEquals("Hero", sent("game/enterGame", "rn"));
        GameInfo info = SdkSession.getInstance().getGameInfo();
        // serverNo keeps the page's server_id, while serverId is a separate value that later
        // level-up reports must send as si.
        assertEquals("7", info.serverNo);
        assertNotNull(info.serverId);

        page("savePlayerInfo", player("2", role, "2"));
        waitFor(() -> role.equals(sent("game/levelUp", "cr")));
        assertEquals(info.serverId, sent("game/levelUp", "si"));
        // Level 2 alone must not fire ev_tutorial; the trailing space keeps longer tokens that
        // begin with ev_tutorial from matching.
        assertFalse(logs("Adjust").stream().anyMatch(m -> m.contains("token=ev_tutorial ")));
        page("savePlayerInfo", player("2", role, "3"));
        waitFor(() -> "3".equals(sent("game/levelUp", "rl")));
        // Three successes: one enter-game report and two level-up reports.
        waitFor(() -> logs("Tools").stream().filter("success"::equals).count() == 3);
        assertEquals(1, logs("Adjust").stream().filter(m -> m.contains("token=ev_tutorial ")).count());

        // The replace depends on player() writing the server name as the exact text "S7"; a
        // run-unique name makes the pn check meaningful.
        page("savePlayerInfo", player("1000", role, "3").replace("\"S7\"", "\"S-" + role + "\""));
        waitFor(() -> ("S-" + role).equals(sent("game/registerServer", "pn")));
        waitFor(() -> logs("Tools").stream().filter("success"::equals).count() == 4);
    }

    /**
     * No product was added to BillingTestStore, so the stub answers the product query with
     * ITEM_UNAVAILABLE, and the call must log "failed" and never "success".
     */
    @Test
    public void payWithoutProductReportsFailure() throws Exception {
        loginAsGuest();
        page("pay", pay("gem_none"));
        waitFor(() -> logs("Tools").contains("failed"));
        assertFalse(logs("Tools").contains("success"));
    }

    /**
     * 10,000,000 price micros is 10.0 USD, logged as ev_recharge revenue. The ev_recharge_9_99
     * event carries no revenue, so the Adjust stub prints its unset revenue and currency as "null
     * null".
     */
    @Test
    public void payOrdersConsumesVerifiesAndLogsRevenue() throws Exception {
        loginAsGuest();
        BillingTestStore.addProduct("gem_10", 10_000_000, "USD");
        BillingTestStore.completeNextPurchase();
        page("pay", pay("gem_10"));
        waitFor(() -> logs("Tools").contains("success"));
        assertEquals("gem_10", sent("pay/orderInfo", "pi"));
        assertEquals("100", sent("pay/orderInfo", "gm"));
        // The order id saved under Muu_Order_key must reappear as mg_orderid inside the oi value
        // sent to pay/verifyOrder.
        String order = SpUtil.getString(activity, "Muu_Order_key", "");
        assertTrue(order.startsWith("SDK"));
        assertTrue(sent("pay/verifyOrder", "oi").contains("\"mg_orderid\":\"" + order + "\""));
        List<String> adjust = logs("Adjust");
        assertTrue(adjust.contains("trackEvent token=ev_recharge revenue=10.0 USD"));
        assertTrue(adjust.contains("trackEvent token=ev_recharge_9_99 revenue=null null"));
        assertFalse(logs("Tools").contains("failed"));
    }

    /**
     * Restoring sdk.api.url before the retry click lets the second verification reach the test
     * server; 5,000,000 micros is then logged as 5.0 USD.
     */
    @Test
    public void failedVerifyOffersRetryAndCancel() throws Exception {
        loginAsGuest();
        BillingTestStore.addProduct("gem_5", 5_000_000, "USD");
        Dialog first = buyWhileServerDown("gem_5");
        System.setProperty("sdk.api.url", server.baseUrl());
        view(first, "verify_order_retry_text").performClick();
        waitFor(() -> logs("Tools").contains("success"));
        assertFalse(first.isShowing());
        assertTrue(logs("Adjust").contains("trackEvent token=ev_recharge revenue=5.0 USD"));

        // The stub answers ITEM_ALREADY_OWNED while a gem_5 purchase is still held, so this second
        // buy relies on the first one having been consumed.
        Dialog second = buyWhileServerDown("gem_5");
        view(second, "verify_order_cancel_text").performClick();
        waitFor(() -> logs("Tools").contains("failed"));
        assertFalse(second.isShowing());
    }

    /**
     * After expireTokens the report must still succeed and leave a different token in the session.
     * After a second expiry, a synchronous passport call must also return code 200 with user data.
     */
    @Test
    public void expiredTokenIsRefreshedAndResent() throws Exception {
        loginAsGuest();
        String token = SdkSession.getInstance().getToken();
        server.expireTokens();
        page("savePlayerInfo", player("2", "r1", "5"));
        // Waiting for either outcome and then asserting there was no failure makes a failed
        // refresh fail at once instead of timing out.
        waitFor(() -> logs("Tools").contains("success") || logs("Tools").contains("failed"));
        assertFalse(logs("Tools").contains("failed"));
        assertNotEquals(token, SdkSession.getInstance().getToken());

        server.expireTokens();
        Params params = new Params();
        params.setPassportUrl("user/getUserInfo");
        params.setTokenID();
        // postSyncJson runs on its own thread; get with a 10-second limit bounds the wait and
        // throws TimeoutException if no answer comes.
        FutureTask<RequestSyncResult<JSONObject>> sync = new FutureTask<>(() -> HttpClient.postSyncJson(params));
        new Thread(sync).start();
        RequestSyncResult<JSONObject> result = sync.get(10, TimeUnit.SECONDS);
        assertEquals(result.msg, 200, result.code);
        assertTrue(result.data.has("user_level"));
    }

    /**
     * The boot.js path under static/h5 is expected to return a fixed local body. A network
     * resource requested twice must reach the local server once, so the second answer comes from
     * the cache.
     */
    @Test
    public void webClientAnswersAssetsAndCachesNetwork() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("var boot = 1;", read(client.shouldInterceptRequest(web, "https://cdn.example/static/h5/js/boot.js")));

        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler counts every request that reaches
        // it.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // The declared length must match the bytes written next, and close() ends the exchange
            // so the client gets a complete response.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/res/a.png";
            assertEquals("hello", read(client.shouldInterceptRequest(web, url)));
            assertEquals("hello", read(client.shouldInterceptRequest(web, url)));
            // One hit for two identical requests shows that the second was answered without the
            // network.
            assertEquals(1, hits.get());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            http.stop(0);
        }
    }

    /**
     * Latitude 21.03 and longitude 105.85 differ, so swapped lat and lng fields would fail both
     * checks.
     */
    @Test
    public void loginSendsLatitudeAndLongitudeUnderTheirNames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission and the last known GPS fix are both set before login, which is when the
        // coordinates are expected to be sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.03);
        here.setLongitude(105.85);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        loginAsGuest();
        assertEquals("21.03", sent("login/guestLogin", "lat"));
        assertEquals("105.85", sent("login/guestLogin", "lng"));
    }

    /**
     * 70.8 CNY must fire the 0_99, 4_99 and 9_99 tiers but not 29_99. 0.5 USD is below the lowest
     * tier, so each tier count of one comes from the first call alone.
     */
    @Test
    public void rechargeConvertsCurrencyAndFiresEachTierUpToTheAmount() {
        AdjustMgr.getInstance().recharge(70.8f, "CNY");
        AdjustMgr.getInstance().recharge(0.5f, "USD");
        List<String> adjust = logs("Adjust");
        for (String tier : new String[] {"0_99", "4_99", "9_99"}) {
            assertEquals(1, adjust.stream().filter(m -> m.contains("token=ev_recharge_" + tier + " ")).count());
        }
        assertFalse(adjust.stream().anyMatch(m -> m.contains("ev_recharge_29_99")));
        // Only the prefix is matched, so whatever digits follow 70.8 and whatever currency is
        // logged don't matter. 0.5 is exact in binary floating point, so its full line can be
        // compared.
        assertTrue(adjust.stream().anyMatch(m -> m.startsWith("trackEvent token=ev_recharge revenue=70.8")));
        assertTrue(adjust.contains("trackEvent token=ev_recharge revenue=0.5 USD"));
    }

    /** Buys while the pay server can't be reached for the verification: the retry/cancel dialog shows. */
    private Dialog buyWhileServerDown(String sku) throws Exception {
        // Without this flag the stub billing client answers USER_CANCELED instead of returning a
        // purchase.
        BillingTestStore.completeNextPurchase();
        ((BindingJs) shadowOf(web).getJavascriptInterface("BindingJs")).call("pay", pay(sku));
        // Queued behind the product answer: the order request is already out when the server "goes away".
        MainHandler.getInstance().post(() -> System.setProperty("sdk.api.url", "http://127.0.0.1:1/"));
        // Both conditions are needed because an older dialog may still be the latest one, but it
        // is no longer showing.
        waitFor(() -> latestDialog() instanceof VerifyOrderErrorDialog && latestDialog().isShowing());
        return latestDialog();
    }

    /**
     * type selects the report kind; server_id is fixed at 7 and the server name at S7, which the
     * level and register checks rely on.
     */
    private static String player(String type, String role, String level) {
        return "{\"type\":\"" + type + "\",\"server_id\":\"7\",\"server_name\":\"S7\",\"role_id\":\"" + role
                + "\",\"role_name\":\"Hero\",\"role_level\":\"" + level + "\"}";
    }

    /**
     * order_id and gamePayExtra are fixed, and gameMoney 100 is the value the orderInfo gm check
     * expects.
     */
    private static String pay(String sku) {
        return "{\"order_id\":\"g1\",\"skuId\":\"" + sku + "\",\"gameMoney\":\"100\",\"gameMoneyName\":\"Gems\","
                + "\"gamePayExtra\":\"x\"}";
    }

    /**
     * Gives null when no request for the path was recorded, which is why the wait conditions call
     * equals on the expected value rather than on this result.
     */
    private static String sent(String path, String key) {
        Map<String, String> request = server.lastRequest(path);
        return request == null ? null : request.get(key);
    }

    /**
     * Copies the message of each ShadowLog item for the tag, in logged order, so tests can use
     * contains and streams on them.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * try-with-resources closes the response stream; the body is read in full and decoded as
     * UTF-8.
     */
    private static String read(WebResourceResponse response) throws Exception {
        try (java.io.InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
