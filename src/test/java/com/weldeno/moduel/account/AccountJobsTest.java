/*
 * Drives the account menu under Robolectric against the SDK server that the base class starts.
 * Each test logs in as a guest, a new email account or a Google account. It then opens the menu by
 * clicking the decor view's last child and checks which rows show, the dialogs they open and what
 * the server records. Views are found by resource-id name, clicks sleep past the click guard, and
 * await polls conditions while pushing the main looper's clock forward.
 */
package com.weldeno.moduel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.account.adapter.GiftAdapter;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.ViewUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import meng52.AppTestBase;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void floatOpensMenuWithRowsOfThirdPartyAccount() throws Exception {
        google();
        // The floating button is the decor view's last child; word reads the label it draws over
        // its art.
        assertEquals("Menu", word(decor().getChildAt(decor().getChildCount() - 1)));
        Dialog menu = menu();
        assertFalse(MuuFloatClass.getInstance().isFloatShow());
        // A Google account shows personal info, bind email, gift and logout, but no upgrade and no
        // password change.
        assertEquals("p-b-gl", rows(menu));
        // A touch outside the dialog must leave the menu open, so only the close button dismisses
        // it and brings the float back.
        menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(menu.isShowing());
        assertEquals("Close", word(view(menu, "account_dialog_close_btn")));
        click(menu, "account_dialog_close_btn");
        assertFalse(menu.isShowing());
        assertTrue(MuuFloatClass.getInstance().isFloatShow());
    }

    @Test
    public void personalInfoShowsServerValuesOfEmailAccount() throws Exception {
        String e = register();
        Dialog menu = menu();
        // An email account already has its address, so bind email is hidden and change password
        // (m) shows.
        assertEquals("p--mgl", rows(menu));
        click(menu, "account_personal_btn_tv");
        // The personal dialog fills its fields from a server answer, so the wait lasts until the
        // level text is no longer empty.
        await(() -> shown(PersonalDialog.class) != null && text(shown(PersonalDialog.class), "account_level_tv").length() > 0);
        Dialog p = shown(PersonalDialog.class);
        assertEquals("0", text(p, "user_points_tv"));
        assertEquals("1", text(p, "account_level_tv"));
        assertEquals(e, text(p, "account_tv"));
        assertEquals(e, text(p, "bind_email_tv"));
        assertEquals(View.GONE, view(p, "bindin_email_btn_tv").getVisibility());
    }

    @Test
    public void bindEmailHidesMenuRowAndShowsEmailInPersonalInfo() throws Exception {
        google();
        Dialog menu = menu();
        click(menu, "account_personal_btn_tv");
        await(() -> shown(PersonalDialog.class) != null && text(shown(PersonalDialog.class), "bind_email_tv").length() > 0);
        Dialog p = shown(PersonalDialog.class);
        // Before binding, a Google account shows the string_none_2 text as its email and its user
        // id as the account name.
        assertEquals(ViewUtil.getString(activity, "string_none_2"), text(p, "bind_email_tv"));
        assertEquals(SdkSession.getInstance().getCurrentUserId(), text(p, "account_tv"));
        view(p, "bindin_email_btn_tv").performClick();
        Dialog b = shown(BindEmaiDialog.class);
        String e = email();
        type(b, "email_input_edit", e);
        click(b, "send_verify_tv");
        // server.lastCode returns the code the server issued for that address, so it can be typed
        // without reading mail.
        await(() -> server.lastCode(e) != null);
        // A wrong code gets the server's toast and leaves the bind dialog open.
        type(b, "verify_input_edit", "x");
        click(b, "comfirm_btn_tv");
        await(() -> "wrong or expired code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(b.isShowing());
        type(b, "verify_input_edit", server.lastCode(e));
        click(b, "comfirm_btn_tv");
        await(() -> !b.isShowing() && e.equals(text(p, "bind_email_tv")));
        // Binding hides the bind-email row of the menu that is already open, and reopening the
        // menu at the end checks that the row stays hidden.
        assertEquals("p---gl", rows(menu));
        assertEquals(View.GONE, view(p, "bindin_email_btn_tv").getVisibility());
        click(menu, "account_dialog_close_btn");
        assertEquals("p---gl", rows(menu()));
    }

    @Test
    public void guestUpgradesToEmailAccount() throws Exception {
        guest();
        Dialog menu = menu();
        // A guest sees upgrade instead of personal info, and neither bind email nor password
        // change.
        assertEquals("-u--gl", rows(menu));
        click(menu, "account_update_btn_tv");
        Dialog u = shown(AccountUpdateDialog.class);
        String e = email();
        type(u, "email_input_edit", e);
        click(u, "send_verify_tv");
        await(() -> server.lastCode(e) != null);
        type(u, "verify_input_edit", server.lastCode(e));
        type(u, "pwd_input_edit", "abc12");
        type(u, "again_pwd_input_edit", "abc12");
        click(u, "comfirm_btn_tv");
        await(() -> !u.isShowing());
        assertFalse(menu.isShowing());
        assertTrue(MuuFloatClass.getInstance().isFloatShow());
        // The session's account type becomes "1" (a Google login sets "3"), and loginNormal
        // confirms that the server accepts the new email and password.
        assertEquals("1", SdkSession.getInstance().getAccountType());
        assertEquals("ok", loginNormal(e, "abc12"));
    }

    @Test
    public void changePasswordRulesAndServerChange() throws Exception {
        String e = register();
        click(menu(), "account_modify_pwd_btn_tv");
        Dialog m = shown(ModifyPwdDialog.class);
        // Each case holds the old, new and confirm passwords plus the string name of the expected
        // toast; null means the message comes from the server instead.
        String[][] cases = {{"abc12", "abc34", "abc35", "string_new_pws_different_2"},
                {"abc12", "abc12", "abc12", "string_old_new_pwd_identical_2"}, {"zzz99", "abc34", "abc34", null}};
        for (String[] c : cases) {
            type(m, "old_pwd_input_edit", c[0]);
            type(m, "new_pwd_input_edit", c[1]);
            type(m, "again_pwd_input_edit", c[2]);
            click(m, "modify_pwd_btn_tv");
            String want = c[3] == null ? "wrong password" : ViewUtil.getString(activity, c[3]);
            await(() -> want.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertTrue(m.isShowing());
        }
        // Only the old password is retyped: new and confirm still hold abc34 from the last case,
        // so this submits the change from abc12 to abc34.
        type(m, "old_pwd_input_edit", "abc12");
        click(m, "modify_pwd_btn_tv");
        await(() -> !m.isShowing());
        assertEquals(ViewUtil.getString(activity, "string_modify_password_success_2"), ShadowToast.getTextOfLatestToast());
        assertEquals("ok", loginNormal(e, "abc34"));
        // loginNormal checks the server side: the new password logs in and the old one is now
        // refused.
        assertEquals("wrong password", loginNormal(e, "abc12"));
    }

    @Test
    public void giftsClaimShowsAndCopiesCodeAndRefreshesLists() throws Exception {
        guest();
        click(menu(), "account_gift_btn_tv");
        Dialog g = shown(AccountGiftDialog.class);
        RecyclerView all = view(g, "gift_recycler_view");
        // The full gift list arrives from the server; the wait ends once its adapter holds three
        // gifts.
        await(() -> all.getAdapter().getItemCount() == 3);
        // Another adapter leaves this list's rows alone.
        new GiftAdapter(new ArrayList<>(), activity);
        assertEquals(3, all.getAdapter().getItemCount());
        // The second gift's row opens no details dialog, while the first row's does.
        row(all, 1).performClick();
        assertNull(shown(AccountGiftDetailsDialog.class));
        row(all, 0).performClick();
        Dialog d = shown(AccountGiftDetailsDialog.class);
        assertEquals("Starter Pack", text(d, "gift_details_name"));
        view(d, "gift_details_receive").performClick();
        await(() -> shown(AccountGiftRecevieDialog.class) != null);
        assertFalse(d.isShowing());
        Dialog r = shown(AccountGiftRecevieDialog.class);
        String code = text(r, "gift_receive_code_tv");
        assertTrue(code, code.startsWith("101-"));
        view(r, "gift_receive_copy_tv").performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        String received = ViewUtil.getString(activity, "string_have_received_2");
        // After the claim the list reloads with the same three gifts, but the first row's surplus
        // view reads string_have_received_2, and clicking that row no longer opens details.
        await(() -> all.getAdapter().getItemCount() == 3
                && received.equals(((TextView) row(all, 0).findViewById(com.rallero.api.R.id.gift_surplus_quantity)).getText().toString()));
        row(all, 0).performClick();
        assertNull(shown(AccountGiftDetailsDialog.class));
        view(g, "my_gift_tv").performClick();
        RecyclerView mine = view(g, "my_gift_recycler_view");
        // The my-gifts tab lists exactly the one claimed gift, showing the code that was copied.
        await(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals(code, ((TextView) row(mine, 0).findViewById(com.rallero.api.R.id.my_gift_code_tv)).getText().toString());
    }

    @Test
    public void logoutClosesMenuTellsServerReloadsAndSkipsAutoLogin() throws Exception {
        guest();
        // Captured before logout so the two server requests can be matched by their t parameter.
        String token = SdkSession.getInstance().getToken();
        Dialog menu = menu();
        click(menu, "account_cancellation_btn_tv");
        assertFalse(menu.isShowing());
        assertFalse(MuuFloatClass.getInstance().isFloatShow());
        assertFalse(decor().getChildAt(decor().getChildCount() - 1) instanceof android.widget.ImageView);
        // Logout sends both login/logout and game/exit with the old token, and the server answers
        // game/exit with 200.
        await(() -> server.lastRequest("login/logout") != null && token.equals(server.lastRequest("login/logout").get("t")));
        await(() -> server.lastRequest("game/exit") != null && token.equals(server.lastRequest("game/exit").get("t")));
        assertEquals(Integer.valueOf(200), server.lastAnswer("game/exit"));
        // The page is reloaded exactly once, and the next login request gets a LoginDialog itself,
        // compared by exact class, rather than the auto-login path.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        page("login", "");
        assertTrue(latestDialog().getClass() == LoginDialog.class);
    }

    /**
     * Logs in through the login dialog's play-now button; the floating button appearing marks the
     * end of the login.
     */
    private void guest() throws Exception {
        page("login", "");
        click(latestDialog(), "right_now_login_btn_tv");
        await(() -> MuuFloatClass.getInstance().isFloatShow());
    }

    /**
     * Registers a fresh email with password abc12; the register dialog's submit button has the
     * same id as the login dialog's register button.
     */
    private String register() throws Exception {
        String e = email();
        page("login", "");
        click(latestDialog(), "register_btn_tv");
        Dialog reg = latestDialog();
        type(reg, "email_input_edit", e);
        type(reg, "pwd_input_edit", "abc12");
        type(reg, "again_pwd_input_edit", "abc12");
        click(reg, "register_btn_tv");
        await(() -> MuuFloatClass.getInstance().isFloatShow());
        return e;
    }

    private void google() throws Exception {
        page("login", "");
        view(latestDialog(), "google_login_btn").performClick();
        // A nanoTime-based id makes each call a new Google account.
        Intent data = new Intent().putExtra("googleId", "g" + System.nanoTime())
                .putExtra("googleIdToken", "tok").putExtra("googleDisplayName", "G");
        // Answers the activity that the Google button started for a result, as if the sign-in had
        // succeeded.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        await(() -> MuuFloatClass.getInstance().isFloatShow());
        assertEquals("3", SdkSession.getInstance().getAccountType());
    }

    /**
     * Asks the server directly with the MD5 of the password, bypassing the UI, and returns "ok" on
     * success or the server's failure message.
     */
    private String loginNormal(String un, String pw) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        LoginRequestApi.loginNormal(un, CryptionUtil.encodeMd5(pw), new IRequestListener<String>() {
            public void success(String userName) {
                out.set("ok");
            }

            public void failed(int code, String msg) {
                out.set(msg);
            }
        });
        await(() -> out.get() != null);
        return out.get();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private Dialog menu() {
        // Taps the floating button and runs the work it posted; returns null if no account menu is
        // showing.
        decor().getChildAt(decor().getChildCount() - 1).performClick();
        idle();
        return shown(AccountDialog.class);
    }

    private static String email() {
        // nanoTime keeps addresses unique across tests, which all share one static server.
        return "u" + System.nanoTime() + "@mail.test";
    }

    private static String rows(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (String r : new String[]{"personal", "update", "bindemail", "modify_pwd", "gift", "logout"}) {
            // One character per row in this fixed order: the row's first letter if visible, '-'
            // otherwise. For example, only update, gift and logout visible gives "-u--gl".
            b.append(view(d, "linearLayout_" + r).getVisibility() == View.VISIBLE ? r.charAt(0) : '-');
        }
        return b.toString();
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private static void type(Dialog d, String id, String s) {
        ((TextView) view(d, id)).setText(s);
    }

    /** A click on a button that ViewUtil.isFastClick guards: waits past the 500 ms window first. */
    private static void click(Dialog d, String id) throws Exception {
        Thread.sleep(600);
        view(d, id).performClick();
        idle();
    }

    private static View row(RecyclerView rv, int pos) {
        // Measuring and laying out makes the RecyclerView bind view holders for its current data;
        // without a layout pass, findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The newest dialog of that class still showing, or null. */
    private static <T extends Dialog> T shown(Class<T> c) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog, skipping any that were dismissed.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (c.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return c.cast(all.get(i));
            }
        }
        return null;
    }

    /** waitFor, advancing the main looper's clock so the dialogs' 100 ms timers fire. */
    private static void await(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll advances the clock by 200 ms, twice the timer period, and then tests the
            // condition; waitFor repeats this for up to 10 seconds of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }
}
