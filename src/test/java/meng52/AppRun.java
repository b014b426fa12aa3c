/*
 * Runs the app once and prints each step: the server URL, the URL the web view loaded, and the app
 * id and locale after SDK init. It then prints the page's answers to initSDK and to a guest login,
 * and finally, after savePlayerInfo, the game session id.
 */
package meng52;

import com.weldeno.local.SdkSession;

import org.junit.Test;

/** The README's Run command: the app against the SDK server stand-in, printing what it did. */
public class AppRun extends AppTestBase {
    @Test
    public void run() throws Exception {
        System.out.println("[app] SDK server: " + server.baseUrl());
        System.out.println("[app] page loaded: " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        System.out.println("[app] SDK init finished: app id " + SdkSession.getInstance().getAppId()
                + ", language " + activity.getResources().getConfiguration().locale);
        page("initSDK", "{}");
        System.out.println("[app] to page: " + toPage());
        loginAsGuest();
        System.out.println("[app] to page: " + toPage());
        page("savePlayerInfo", "{\"type\":\"1\",\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"r1\","
                + "\"role_name\":\"Hero\",\"role_level\":\"1\"}");
        // The session id is set from a server answer, so waitFor keeps running the looper until it
        // appears.
        waitFor(() -> SdkSession.getInstance().getGameInfo().sdkSessionId != null);
        System.out.println("[app] entered game, session " + SdkSession.getInstance().getGameInfo().sdkSessionId);
    }
}
