/*
 * Robolectric tests of the home tab's portal. With no saved token, MainActivity asks for login;
 * with one, it loads the portal into the X5 view's inner WebView and exposes a bridge named
 * "Android". The tests drive that bridge, the update check against the shared backend, the back
 * and forward keys, the push-launch callback and link handling, then call HttpClient.request
 * directly. Results are read back through Robolectric's WebView and activity shadows.
 */
package cn.raltalix.partner.ui.home;

import static cn.raltalix.partner.TestSupport.BACKEND;
import static cn.raltalix.partner.TestSupport.context;
import static cn.raltalix.partner.TestSupport.login;
import static cn.raltalix.partner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.http.HttpClient;
import app.ui.home.WebAppBridge;
import cn.raltalix.partner.MainActivity;
import cn.raltalix.partner.R;
import cn.raltalix.partner.config.X5WebView;
import cn.raltalix.partner.ui.login.LoginActivity;
import cn.raltalix.partner.ui.login.PrivacyPolicyActivity;
import cn.raltalix.partner.ui.login.TermsActivity;
import cn.raltalix.partner.zxing.CaptureActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * SITE ends at the hash so routes append to it; PORTAL is the home route the app loads and
     * returns to.
     */
    private static final String SITE = "http://portal.example:9602/#/";
    private static final String PORTAL = SITE + "home";

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView portal(Activity a) {
        // The X5 view wraps an inner view; cast to android.webkit.WebView, it is the object whose
        // loads Robolectric's shadow records.
        WebView w = (WebView) ((X5WebView) a.findViewById(R.id.homeweb)).getView();
        // Waits because the portal URL may be loaded after start() returns.
        waitUntil(() -> shadowOf(w).getLastLoadedUrl() != null);
        return w;
    }

    private static void assertStarted(Class<?> screen, int request, IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // A code sent from a fragment arrives with the fragment's index in the high 16 bits, e.g.
        // 100 arrives as 65636 = (1 << 16) + 100, and 65636 & 0xffff is 100; negative expected
        // codes are compared whole.
        assertEquals(request, request < 0 ? started.requestCode : started.requestCode & 0xffff);
    }

    // Job 7: no token -> LoginActivity for result 100.
    @Test
    public void withoutTokenAsksForLogin() {
        assertStarted(LoginActivity.class, 100, shadowOf(start()).getNextStartedActivityForResult());
    }

    // Jobs 7 and 8: with a token the portal loads with the bridge; only a newer code offers the update;
    // a failed update check still loads the portal.
    @Test
    public void withTokenLoadsPortalAndOffersOnlyNewerVersion() throws Exception {
        login("t1", "13800000000");
        WebView w = portal(start());
        assertEquals(PORTAL, shadowOf(w).getLastLoadedUrl());
        assertTrue(shadowOf(w).getJavascriptInterface("Android") instanceof WebAppBridge);
        // The backend's stored version data has code 1, so no update dialog shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String v = new String(Files.readAllBytes(Paths.get("stubs/data/v.json")), "UTF-8");
        // The same data with code 2 is newer, so the next start shows the update dialog.
        BACKEND.publish(v.replace("\"code\":1", "\"code\":2"));
        try {
            portal(start());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // With no version data published, the check fails, yet the portal must still load.
            BACKEND.publish(null);
            assertEquals(PORTAL, shadowOf(portal(start())).getLastLoadedUrl());
        } finally {
            // BACKEND is shared by all tests, so the original data is restored even when an
            // assertion fails.
            BACKEND.publish(v);
        }
    }

    // Jobs 7 and 9: getToken, logout clears the login and asks for it; the login result reloads the portal.
    @Test
    public void bridgeLogsOutAndLoginResultReloadsPortal() {
        login("t1", "13800000000");
        SharedPreferences prefs = context().getSharedPreferences("login", 0);
        // An extra key proves that logout empties the whole login file, not only token and mobile.
        prefs.edit().putString("user_id", "7").commit();
        MainActivity a = start();
        WebView w = portal(a);
        WebAppBridge bridge = (WebAppBridge) shadowOf(w).getJavascriptInterface("Android");
        assertEquals("t1", bridge.getToken());
        bridge.logout();
        assertTrue(prefs.getAll().isEmpty());
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertStarted(LoginActivity.class, 100, started);
        // Navigating away first means the assertion below sees a reload caused by the login
        // result.
        w.loadUrl(SITE + "orders");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(PORTAL, shadowOf(w).getLastLoadedUrl());
    }

    // Job 9: the registration id, terms, privacy, and the order scan whose result (98) calls back into the page.
    @Test
    public void bridgeOpensTermsPrivacyAndScannerWhoseResultCallsBack() {
        login("t1", "13800000000");
        MainActivity a = start();
        WebView w = portal(a);
        WebAppBridge bridge = (WebAppBridge) shadowOf(w).getJavascriptInterface("Android");
        ShadowActivity s = shadowOf(a);
        assertEquals(bridge.getRegistrationId(), bridge.getRegistrationId());
        assertTrue(bridge.getRegistrationId().length() > 0);
        bridge.terms();
        assertStarted(TermsActivity.class, 100, s.getNextStartedActivityForResult());
        bridge.privacy();
        // -1 means privacy opens through a plain startActivity, not for a result.
        assertStarted(PrivacyPolicyActivity.class, -1, s.getNextStartedActivityForResult());
        bridge.orderScan("cb");
        IntentForResult scan = s.getNextStartedActivityForResult();
        // Order scans use request code 98 and pass the page's callback name into the scanner
        // intent.
        assertStarted(CaptureActivity.class, 98, scan);
        assertEquals("cb", scan.intent.getStringExtra("callback"));
        s.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("barcode", "6901234567892").putExtra("callback", "cb"));
        // The scanner's barcode is quoted into a javascript: URL calling the function named by
        // callback.
        assertEquals("javascript:cb(\"6901234567892\")", shadowOf(w).getLastLoadedUrl());
    }

    // Job 10: back steps back in the web history, except at /home; forward steps forward.
    @Test
    public void keysStepThroughWebHistoryButBackStopsAtHome() {
        login("t1", "13800000000");
        MainActivity a = start();
        WebView w = portal(a);
        shadowOf(w).pushEntryToHistory(SITE + "orders");
        shadowOf(w).pushEntryToHistory(PORTAL);
        shadowOf(w).pushEntryToHistory(SITE + "orders/A1");
        // The pushes leave orders/A1 current with PORTAL just before it, so the first back lands
        // on PORTAL.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PORTAL, w.getUrl());
        // At PORTAL, back no longer steps, although an orders entry lies behind it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PORTAL, w.getUrl());
        // 125 is KeyEvent.KEYCODE_FORWARD; it steps forward to orders/A1 again.
        a.onKeyDown(125, new KeyEvent(KeyEvent.ACTION_DOWN, 125));
        assertEquals(SITE + "orders/A1", w.getUrl());
    }

    // Job 11: opened from a push notification, the loaded portal calls orderCallback with the order id, once.
    @Test
    public void pushNotificationCallsOrderCallback() {
        login("t1", "13800000000");
        // The push extra is JSON carrying the order id, and flag_launch is set to NOTICE.
        Intent push = new Intent(context(), MainActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":\"A1001\"}").putExtra("flag_launch", "NOTICE");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push).setup();
        WebView w = portal(c.get());
        // The shadow WebView does not call its client on its own, so the page start and finish are
        // fired by hand.
        shadowOf(w).getWebViewClient().onPageStarted(w, PORTAL, null);
        shadowOf(w).getWebViewClient().onPageFinished(w, PORTAL);
        assertEquals("javascript:orderCallback(\"A1001\")", shadowOf(w).getLastLoadedUrl());
        w.loadUrl(SITE + "orders");
        // After navigating away, pause and resume must not send the order callback again.
        c.pause().resume();
        assertEquals(SITE + "orders", shadowOf(w).getLastLoadedUrl());
    }

    // A link to another host opens in the browser, not in the page that holds the bridge.
    @Test
    public void linkToAnotherHostOpensOutsideThePortal() {
        login("t1", "13800000000");
        MainActivity a = start();
        WebView w = portal(a);
        // true tells the WebView the client handled the URL, so it loads nothing and PORTAL stays
        // the last URL.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://other.example/x"));
        assertEquals(PORTAL, shadowOf(w).getLastLoadedUrl());
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/x", opened.getDataString());
    }

    // HttpClient.request carries its parameters to the server.
    @Test
    public void requestSendsItsParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800138000");
        params.put("pwd", "pass1234");
        String[] answer = new String[1];
        HttpClient.request("POST", "https://service.example/market/merchant/mtMerchant/mobile/login/verify", params,
                new HttpClient.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        answer[0] = data;
                    }

                    @Override
                    public void onError(int errorCode, Exception exception) {
                        answer[0] = "error " + errorCode;
                    }
                });
        // The callback can arrive later, so this pumps the main looper and polls for up to ten
        // seconds.
        waitUntil(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("{\"success\":true"));
    }
}
