package cn.raltalix.partner.ui.dashboard;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.raltalix.partner.MainActivity;
import cn.raltalix.partner.R;
import cn.raltalix.partner.TestSupport;
import cn.raltalix.partner.service.JobGeoService;
import cn.raltalix.partner.service.MyService;
import cn.raltalix.partner.ui.login.LoginActivity;
import net.posprinter.service.PosprinterService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openDashboard() {
        TestSupport.login("tok", "13800138000");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.buildService(PosprinterService.class).create().get().onBind(null));
        DashboardFragment.connected = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.navigation_dashboard);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        return ((TextView) main.findViewById(R.id.text_show)).getText().toString();
    }

    private void waitToast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Job 14: connect to localhost:9100, print the barcode ticket, cut, disconnect; then printing asks to connect,
    // and connect before the printer service is bound does nothing.
    @Test
    public void printerConnectsPrintsCutsAndDisconnects() {
        int before = TestSupport.BACKEND.printed().length;
        ((EditText) main.findViewById(R.id.et_address)).setText("localhost");
        click(R.id.connect);
        TestSupport.waitUntil(() -> DashboardFragment.connected);
        click(R.id.print);
        waitToast("打印成功");
        click(R.id.cut);
        waitToast("切纸成功");
        TestSupport.waitUntil(() -> new String(TestSupport.BACKEND.printed(), ISO_8859_1).substring(before).contains("\u001dVB\u0002"));
        assertTrue(new String(TestSupport.BACKEND.printed(), ISO_8859_1).substring(before).contains(
                "\u001b@\u001ba\u0001\u001dH\u0002\u001dw\u0002\u001dhP\u001dkC\r6901236346815\u001bd\u0003"));
        click(R.id.connect);
        TestSupport.waitUntil(() -> !DashboardFragment.connected);
        click(R.id.print);
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
        DashboardFragment.printer = null;
        click(R.id.connect);
        assertFalse(DashboardFragment.connected);
    }

    // Job 15: the URL test appends user 51214's jdUnits to text_show.
    @Test
    public void urlTestAppendsUnits() {
        click(R.id.url_test);
        TestSupport.waitUntil(() -> shown().endsWith("111111111"));
        assertEquals("13800138000 tok{\"unitId\":\"JZT001\",\"name\":\"京东快车推广单元\"}\n"
                + "{\"unitId\":\"JZT002\",\"name\":\"京东展位推广单元\"}\n111111111", shown());
    }

    // Job 13 (and 18's scheduling): resume shows mobile and token; logout clears them; both buttons open LoginActivity.
    @Test
    public void showsLoginAndLogsInAndOut() {
        assertEquals(JobGeoService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        assertEquals("13800138000 tok", shown());
        click(R.id.logout);
        assertEquals("", shown());
        assertFalse(app.getSharedPreferences("login", 0).contains("mobile") || app.getSharedPreferences("login", 0).contains("token"));
        click(R.id.login);
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(100, started.requestCode & 0xffff);
        }
    }

    // Job 16: the start and stop buttons start and stop MyService, which toasts each and posts its notification.
    @Test
    public void myServiceToastsStartAndStop() {
        shadowOf(app).clearStartedServices();
        click(R.id.button);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        assertEquals("服务已经启动", ShadowToast.getTextOfLatestToast());
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("5 New mails from Sam", posted.extras.getString(Notification.EXTRA_TITLE));
        click(R.id.button2);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("服务已经停止", ShadowToast.getTextOfLatestToast());
    }
}
