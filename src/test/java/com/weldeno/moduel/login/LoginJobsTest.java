/*
 * Drives the login flow under Robolectric against the SDK server that the base class starts. The
 * page asks for login, a login, auto-login or register dialog opens, and each test checks the
 * toasts, the saved-account database and the login message sent back to the page. Accounts are
 * created directly through LoginRequestApi under nanoTime-based names. Clicks wait out the click
 * guard, and third-party sign-in is answered by handing the activity a result Intent.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallero.api.R;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.account.AccountUpdateDialog;
import com.weldeno.moduel.account.AccountVisitorLoginDialog;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.ViewUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import meng52.AppTestBase;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void normalLoginReachesPage() throws Exception {
        Dialog d = open();
        String name = register("n" + System.nanoTime(), "abc12");
        // Typed in upper case, yet loggedIn expects the registered lower-case name in the page's
        // user_name.
        type(d, "login_input_edit", name.toUpperCase());
        type(d, "pwd_input_edit", "abc12");
        click(d, "login_btn_tv");
        loggedIn(name);
        assertFalse(d.isShowing());
        assertTrue(MuuFloatClass.getInstance().isFloatShow());
    }

    @Test
    public void loginAnswersEmptyFieldsAndWrongPassword() throws Exception {
        Dialog d = open();
        String name = register("w" + System.nanoTime(), "abc12");
        // Empty fields are refused in order: with both empty the account message shows, then with
        // a name typed the password message shows.
        click(d, "login_btn_tv");
        assertEquals(str("string_account_cannot_empty_2"), ShadowToast.getTextOfLatestToast());
        type(d, "login_input_edit", name);
        click(d, "login_btn_tv");
        assertEquals(str("string_pwd_cannot_empty_2"), ShadowToast.getTextOfLatestToast());
        type(d, "pwd_input_edit", "abc13");
        click(d, "login_btn_tv");
        // The wrong password gets the server's own message, and Tools logs "failed".
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertTrue(ShadowLog.getLogsForTag("Tools").stream().anyMatch(l -> l.msg.equals("failed")));
    }

    @Test
    public void savedAccountsPickAndDelete() throws Exception {
        String c = register("c" + System.nanoTime(), "abc12");
        // Only c is saved so far, so index 0 is c; its stored password is cleared before two more
        // accounts are added.
        LoginUserInfo noPwd = UserDBHelper.getUsers(activity).get(0);
        noPwd.passwd = "";
        UserDBHelper.updateUser(activity, noPwd);
        String a = register("a" + System.nanoTime(), "abc12");
        String b = register("b" + System.nanoTime(), "abc12");
        page("login", "");
        // With saved accounts the login call opens the auto-login dialog, whose change-user button
        // opens the login dialog.
        click(latestDialog(), "ch_dialog_change_user");
        Dialog d = latestDialog();
        // Saved accounts are listed newest first (b, a, c), and the newest fills the name field.
        assertEquals(b, text(d, "login_input_edit"));
        assertEquals("More", word(view(d, "login_drop_down_img")));
        ListView list = popup(d);
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(a, text(d, "login_input_edit"));
        // An account with a saved password shows ###pwd### in place of it, while c, whose password
        // was cleared, leaves the field empty.
        assertEquals("###pwd###", text(d, "pwd_input_edit"));
        popup(d).performItemClick(null, 2, 2);
        assertEquals(c, text(d, "login_input_edit"));
        assertEquals("", text(d, "pwd_input_edit"));
        list = popup(d);
        // Builds the first row (b) through the adapter to reach its delete button.
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.ch_item_user_delete);
        assertEquals("Delete", word(delete));
        delete.performClick();
        // Deleting b leaves two accounts with a as the newest, moves the name field to a, and
        // login then succeeds without a typed password.
        assertEquals(2, UserDBHelper.getUsers(activity).size());
        assertEquals(a, UserDBHelper.getUsers(activity).get(0).userName);
        assertEquals(a, text(d, "login_input_edit"));
        click(d, "login_btn_tv");
        loggedIn(a);
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        Dialog d = open();
        click(d, "register_btn_tv");
        Dialog r = latestDialog();
        String email = "r" + System.nanoTime() + "@mail.test";
        // The address is typed in upper case; the saved user name and the page's user_name are
        // lower case.
        fill(r, email.toUpperCase(), "abc12", "abc12");
        loggedIn(email);
        assertFalse(r.isShowing() || d.isShowing());
        assertTrue(MuuFloatClass.getInstance().isFloatShow());
        assertEquals(email, UserDBHelper.getUsers(activity).get(0).userName);
        // Registration also reports an ev_register event, seen in the log under the Adjust tag.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.contains("ev_register")));
    }

    @Test
    public void registerRejectsBadInput() throws Exception {
        Dialog d = open();
        String taken = register("t" + System.nanoTime() + "@mail.test", "abc12");
        click(d, "register_btn_tv");
        Dialog r = latestDialog();
        fill(r, "no-email", "abc12", "abc12");
        assertEquals(str("string_please_input_correct_email_format_2"), ShadowToast.getTextOfLatestToast());
        // taken is already registered, yet these two fills get the mismatch and length toasts, not
        // the server's duplicate message.
        fill(r, taken, "abc12", "abc13");
        assertEquals(str("string_new_pws_different_2"), ShadowToast.getTextOfLatestToast());
        // ab1 has three characters and is refused, while the five-character abc12 passes.
        fill(r, taken, "ab1", "ab1");
        assertEquals(str("string_password_need_length_error_2"), ShadowToast.getTextOfLatestToast());
        fill(r, taken, "abc12", "abc12");
        waitFor(() -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(r.isShowing());
    }

    @Test
    public void guestLoginThenVisitorDialogOnSecondEntry() throws Exception {
        click(open(), "right_now_login_btn_tv");
        // A guest gets a user name beginning with guest_.
        loggedIn("guest_");
        assertTrue(MuuFloatClass.getInstance().isFloatShow());
        page("login", "");
        // The second login request shows the auto-login dialog; two seconds later the visitor
        // dialog replaces it and the float stays hidden.
        assertTrue(latestDialog() instanceof AutoLoginDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> latestDialog() instanceof AccountVisitorLoginDialog);
        assertFalse(MuuFloatClass.getInstance().isFloatShow());
        click(latestDialog(), "visitor_update_btn_tv");
        assertTrue(latestDialog() instanceof AccountUpdateDialog);
    }

    @Test
    public void autoLoginAfterTwoSeconds() throws Exception {
        String name = register("u" + System.nanoTime(), "abc12");
        page("login", "");
        Dialog auto = latestDialog();
        assertEquals(name, ((TextView) view(auto, "ch_dialog_username")).getText().toString());
        // At 1900 ms the dialog still shows with change user enabled; the next 100 ms reaches the
        // 2 s mark and logs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(auto.isShowing() && view(auto, "ch_dialog_change_user").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        loggedIn(name);
        assertFalse(auto.isShowing());
    }

    @Test
    public void changeUserAndFailedAutoLoginOpenLoginDialog() throws Exception {
        String name = register("c" + System.nanoTime(), "abc12");
        page("login", "");
        Dialog auto = latestDialog();
        click(auto, "ch_dialog_change_user");
        assertTrue(latestDialog() instanceof LoginDialog);
        assertFalse(auto.isShowing());
        // Three seconds pass the 2 s timer, and the page's last message is still not login, so
        // change user stopped the auto login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals("login", toPage().getString("name"));
        latestDialog().dismiss();

        LoginUserInfo saved = UserDBHelper.getUsers(activity).get(0);
        // Replacing the saved hash with the MD5 of another password makes the next auto login fail
        // at the server.
        saved.passwd = CryptionUtil.encodeMd5("other");
        UserDBHelper.updateUser(activity, saved);
        page("login", "");
        auto = latestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> latestDialog() instanceof LoginDialog);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(auto.isShowing());
        // The failed auto login closes its dialog, shows the server's toast and opens the login
        // dialog with the saved name filled in.
        assertEquals(name, text(latestDialog(), "login_input_edit"));
    }

    @Test
    public void facebookLoginAfterSignInResult() throws Exception {
        Dialog d = open();
        assertEquals("Facebook", word(view(d, "fb_login_btn")));
        click(d, "fb_login_btn");
        // A cancelled sign-in result leaves the dialog open and sends no login to the page.
        answer(64206, Activity.RESULT_CANCELED, new Intent());
        assertTrue(d.isShowing());
        assertNotEquals("login", toPage().getString("name"));
        click(d, "fb_login_btn");
        String id = "" + System.nanoTime();
        answer(64206, Activity.RESULT_OK, new Intent().putExtra("facebookUserId", id).putExtra("facebookToken", "fbt"));
        // A successful result logs in as fb_ plus the Facebook user id, saved as the newest local
        // account.
        loggedIn("fb_" + id);
        assertEquals("fb_" + id, UserDBHelper.getUsers(activity).get(0).userName);
        assertFalse(d.isShowing());
    }

    @Test
    public void googleLoginAfterSignInResult() throws Exception {
        Dialog d = open();
        click(d, "google_login_btn");
        answer(9003, Activity.RESULT_CANCELED, new Intent());
        assertTrue(d.isShowing());
        assertNotEquals("login", toPage().getString("name"));
        click(d, "google_login_btn");
        String id = "" + System.nanoTime();
        answer(9003, Activity.RESULT_OK, new Intent().putExtra("googleId", id)
                .putExtra("googleIdToken", "ggt").putExtra("googleDisplayName", "Gina"));
        // Google accounts get gg_ plus the id, and the display name is stored as the account's
        // alias.
        loggedIn("gg_" + id);
        assertFalse(d.isShowing());
        assertEquals("Gina", UserDBHelper.getUser(activity, SdkSession.getInstance().getCurrentUserId()).alias);
    }

    @Test
    public void forgottenPasswordCodeCountdownAndReset() throws Exception {
        Dialog d = open();
        String email = register("f" + System.nanoTime() + "@mail.test", "abc12");
        click(d, "foget_pwd_tv");
        Dialog f = latestDialog();
        type(f, "email_input_edit", "no-email");
        click(f, "reset_pwd_send_verify_tv");
        assertEquals(str("string_please_input_correct_email_format_2"), ShadowToast.getTextOfLatestToast());
        type(f, "email_input_edit", email);
        click(f, "reset_pwd_send_verify_tv");
        waitFor(() -> str("string_email_success_send_to_email_2").equals(ShadowToast.getTextOfLatestToast()));
        TextView send = view(f, "reset_pwd_send_verify_tv");
        // The countdown starts at 60 s and may already have ticked once, hence 59 s too.
        assertTrue(send.getText().toString().matches("(60|59)s"));
        // After 58 more seconds the button is still disabled; 2 more complete the 60 s, and it is
        // enabled and reads string_send_2 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isEnabled());
        assertEquals(str("string_send_2"), send.getText().toString());
        // The reset uses the code the server issued for this address.
        type(f, "verify_input_edit", server.lastCode(email));
        type(f, "pwd_input_edit", "new12");
        type(f, "again_pwd_input_edit", "new12");
        click(f, "comfirm_btn_tv");
        waitFor(() -> str("string_reset_pwd_success_2").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isShowing());
        type(d, "login_input_edit", email);
        type(d, "pwd_input_edit", "new12");
        click(d, "login_btn_tv");
        loggedIn(email);
    }

    private Dialog open() {
        page("login", "");
        assertTrue(latestDialog() instanceof LoginDialog);
        return latestDialog();
    }

    /** An account on the server (the register request also saves it on this device). */
    private static String register(String name, String pwd) throws Exception {
        AtomicReference<String> done = new AtomicReference<>();
        LoginRequestApi.loginRegister(name, CryptionUtil.encodeMd5(pwd), "1", new IRequestListener<String>() {
            public void success(String userName) {
                done.set(userName);
            }

            public void failed(int code, String msg) {
                done.set(msg);
            }
        });
        // Success stores the user name and failure the server's message, so a failed registration
        // surfaces through the assertEquals below.
        waitFor(() -> done.get() != null);
        assertEquals(name, done.get());
        return name;
    }

    private void loggedIn(String userPrefix) throws Exception {
        // Waits for a message named login whose user_name starts with the prefix, then checks that
        // its id and token match the session.
        waitFor(() -> "login".equals(toPage().getString("name"))
                && toPage().getJSONObject("data").getString("user_name").startsWith(userPrefix));
        JSONObject data = toPage().getJSONObject("data");
        assertEquals(SdkSession.getInstance().getCurrentUserId(), data.getString("user_id"));
        assertEquals(SdkSession.getInstance().getToken(), data.getString("token"));
        assertFalse(data.getString("token").isEmpty());
    }

    private void answer(int requestCode, int resultCode, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks that the started activity used the expected request code before delivering the
        // result.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        idle();
    }

    private static ListView popup(Dialog d) throws Exception {
        click(d, "login_drop_down_img");
        // The drop-down opens a PopupWindow whose ch_pop_list holds the saved accounts.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ch_pop_list);
    }

    private static void fill(Dialog r, String email, String pwd, String again) throws Exception {
        type(r, "email_input_edit", email);
        type(r, "pwd_input_edit", pwd);
        type(r, "again_pwd_input_edit", again);
        click(r, "register_btn_tv");
    }

    /** Clicks past ViewUtil.isFastClick's 500 ms guard. */
    private static void click(Dialog d, String id) throws Exception {
        Thread.sleep(600);
        view(d, id).performClick();
        idle();
    }

    private static void type(Dialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    private static String text(Dialog d, String id) {
        return ((EditText) view(d, id)).getText().toString();
    }

    private static String str(String name) {
        return ViewUtil.getString(RuntimeEnvironment.getApplication(), name);
    }
}
