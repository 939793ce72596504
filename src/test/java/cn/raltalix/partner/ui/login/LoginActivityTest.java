/*
 * Drives LoginActivity under Robolectric through its privacy dialog, form validation, captcha
 * request, captcha and password login and mode switch, checking views, stored preferences and
 * started intents. Each test builds a fresh activity through start, which calls
 * TestSupport.consent first only when asked to. Where the outcome arrives later, the tests poll
 * with waitUntil rather than asserting at once. Both successful logins end in assertLoggedIn,
 * which checks that the activity finished, that the "login" preferences hold a token, MOBILE and
 * user id "51214", that the result is RESULT_OK, and that the push alias was set.
 */
package cn.raltalix.partner.ui.login;

import static cn.raltalix.partner.TestSupport.BACKEND;
import static cn.raltalix.partner.TestSupport.context;
import static cn.raltalix.partner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.raltalix.partner.MainActivity;
import cn.raltalix.partner.R;
import cn.raltalix.partner.TestSupport;
import core.base.app.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Used by both successful logins; assertLoggedIn expects it stored together with user id
     * "51214", so the two must name one account.
     */
    private static final String MOBILE = "13800138000";

    /**
     * With consent false nothing is stored beforehand, so the privacy dialog is shown; setup()
     * runs create through resume before returning.
     */
    private static LoginActivity start(boolean consent) {
        if (consent) {
            TestSupport.consent();
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void assertLoggedIn(LoginActivity a) {
        // Waits for finishing first, because the preferences are read only after the login answer
        // has been handled.
        waitUntil(a::isFinishing);
        SharedPreferences login = context().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Only the token's presence is checked, not its value.
        assertFalse(login.getString("token", "").isEmpty());
        assertEquals(MOBILE, login.getString("mobile", null));
        assertEquals("51214", login.getString("user_id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the user id becomes the push alias, answered through aliasCallback
        waitUntil(() -> ShadowLog.getLogsForTag(a.logTag).stream().anyMatch(l -> l.msg.equals("Set tag and alias success")));
    }

    // Accepting stores consent and version code; the next launch asks no more.
    @Test
    public void acceptStoresConsentAndIsNotAskedAgain() {
        // Without consent the privacy dialog appears on launch.
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        // The default false means this passes only if true was actually stored.
        assertEquals(true, PreferenceUtil.getPreference(context(), "sp_privacy", false));
        // The default 0L tells a stored version code of 1 apart from no value at all.
        assertEquals(1L, PreferenceUtil.getPreference(context(), "sp_version_code", 0L));
        start(false);
        // Shown dialogs are counted over both launches, so a count of one means the second launch
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Refusing stores the version code only and sends MainActivity the exist flag.
    @Test
    public void refuseGoesToMainActivityWithExist() {
        LoginActivity a = start(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("exist", false));
        // Tested as a bit, since other flags may be set on the same intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The default true here means the assertion proves false was written, not merely left
        // unset.
        assertEquals(false, PreferenceUtil.getPreference(context(), "sp_privacy", true));
        assertEquals(1L, PreferenceUtil.getPreference(context(), "sp_version_code", 0L));
    }

    // Each linked phrase of the dialog opens its screen.
    @Test
    public void linkedPhrasesOpenTermsAndPrivacy() {
        LoginActivity a = start(false);
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        int[] keys = {R.string.privacy_tips_key1, R.string.privacy_tips_key2};
        Class<?>[] screens = {TermsActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < keys.length; i++) {
            String key = a.getString(keys[i]);
            // The spans are looked up over exactly the key's range, so a count of one means that
            // phrase carries a single link.
            int at = text.toString().indexOf(key);
            ClickableSpan[] spans = text.getSpans(at, at + key.length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(tips);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click opened.
            assertEquals(screens[i].getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // Bad mobile, then empty secrets, give field errors; valid input enables login.
    @Test
    public void formChecksSetErrorsAndEnableLogin() {
        LoginActivity a = start(true);
        EditText user = a.findViewById(R.id.username);
        EditText code = a.findViewById(R.id.code);
        EditText pwd = a.findViewById(R.id.password);
        Button login = a.findViewById(R.id.login);
        // Seven digits are too short; the errors appear after setText with no click, so the form
        // is checked on each text change.
        user.setText("1380013");
        code.setText("123456");
        assertEquals(a.getString(R.string.invalid_username), user.getError().toString());
        assertFalse(login.isEnabled());
        user.setText(MOBILE);
        // An empty code leaves both secret fields with an error and the button disabled.
        code.setText("");
        assertEquals(a.getString(R.string.invalid_password), pwd.getError().toString());
        assertEquals(a.getString(R.string.invalid_code), code.getError().toString());
        assertFalse(login.isEnabled());
        // An 11-digit mobile and a six-digit code make the form valid.
        code.setText("123456");
        assertTrue(login.isEnabled());
    }

    // A refused mobile shows the server's message and the retry text; a retry with a good one counts down.
    @Test
    public void captchaRequestFailsThenCountsDown() {
        LoginActivity a = start(true);
        EditText user = a.findViewById(R.id.username);
        Button request = a.findViewById(R.id.login_request_code_btn);
        TextView error = a.findViewById(R.id.error);
        // Eleven characters ending in a letter; the message asserted below is the one the test
        // backend answers for a mobile that is not 11 digits.
        user.setText("1380013800a");
        request.performClick();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("手机号格式不正确", error.getText().toString());
        assertEquals("验证码发送失败，点击重试", request.getText().toString());
        // The button stays enabled after a failure so the request can be retried.
        assertTrue(request.isEnabled());
        // A mobile no other test requests, so any code found for it below must come from this
        // click.
        String mobile = "13700137000";
        user.setText(mobile);
        request.performClick();
        waitUntil(() -> BACKEND.sentCode(mobile) != null);
        // During the countdown the button is disabled and its label shows the remaining seconds in
        // parentheses.
        waitUntil(() -> !request.isEnabled() && request.getText().toString().matches("已发送\\(\\d+\\)"));
        // The earlier error is hidden once a request succeeds.
        assertEquals(View.GONE, error.getVisibility());
    }

    // Logging in with the issued captcha stores the login and closes with RESULT_OK.
    @Test
    public void captchaLoginStoresLoginAndFinishes() {
        LoginActivity a = start(true);
        ((EditText) a.findViewById(R.id.username)).setText(MOBILE);
        // A code for MOBILE may be left over from an earlier test, so the wait below needs a
        // different one, not just any.
        String old = BACKEND.sentCode(MOBILE);
        a.findViewById(R.id.login_request_code_btn).performClick();
        waitUntil(() -> BACKEND.sentCode(MOBILE) != null && !Objects.equals(old, BACKEND.sentCode(MOBILE)));
        ((EditText) a.findViewById(R.id.code)).setText(BACKEND.sentCode(MOBILE));
        a.findViewById(R.id.login).performClick();
        assertLoggedIn(a);
    }

    // A wrong password shows the server's message; the right one logs in.
    @Test
    public void passwordLoginShowsErrorThenLogsIn() {
        LoginActivity a = start(true);
        // Switches to password mode before the mobile and password are entered.
        a.findViewById(R.id.usePassword).performClick();
        ((EditText) a.findViewById(R.id.username)).setText(MOBILE);
        EditText pwd = a.findViewById(R.id.password);
        TextView error = a.findViewById(R.id.error);
        pwd.setText("wrong");
        a.findViewById(R.id.login).performClick();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("密码错误", error.getText().toString());
        // A refused login leaves the activity open for another try.
        assertFalse(a.isFinishing());
        pwd.setText("pass1234");
        a.findViewById(R.id.login).performClick();
        assertLoggedIn(a);
    }

    // The switch shows the password field instead of code and request button, and back.
    @Test
    public void switchTogglesPasswordAndCaptchaMode() {
        LoginActivity a = start(true);
        View code = a.findViewById(R.id.code);
        View pwd = a.findViewById(R.id.password);
        View request = a.findViewById(R.id.login_request_code_btn);
        TextView mode = a.findViewById(R.id.usePassword);
        mode.performClick();
        assertEquals(View.VISIBLE, pwd.getVisibility());
        assertEquals(View.GONE, code.getVisibility());
        assertEquals(View.GONE, request.getVisibility());
        // The switch's label names the mode it would change to, not the current one.
        assertEquals(a.getString(R.string.use_code), mode.getText().toString());
        mode.performClick();
        assertEquals(View.GONE, pwd.getVisibility());
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, request.getVisibility());
        assertEquals(a.getString(R.string.use_password), mode.getText().toString());
    }
}
