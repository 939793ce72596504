package cn.raltalix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import core.base.app.util.PreferenceUtil;

/** Shared by the tests: the backend stand-in, the login preferences and a bounded main-looper wait. */
public final class TestSupport {

    public static final Backend BACKEND = Backend.start();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a login as LoginActivity does. */
    public static void login(String token, String mobile) {
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("mobile", mobile).commit();
    }

    /** Stores the privacy consent for this version, as the dialog's accept button does. */
    public static void consent() {
        PreferenceUtil.putPreference(context(), "sp_version_code", 1L);
        PreferenceUtil.putPreference(context(), "sp_privacy", true);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
