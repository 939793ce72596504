/*
 * Robolectric tests of two services. The first checks that the badge service posts a notification
 * from its intent. The second checks that the location job first requests a GPS fix and on a later
 * run reads the fix now cached, verified through messages logged under the gps tag.
 */
package cn.raltalix.partner.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import cn.raltalix.partner.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    // Job 17: an intent with badgeCount, started as Android does, posts the notification.
    @Test
    public void badgeIntentPostsNotification() {
        // create then startCommand is the order Android uses to start a service; the wait allows
        // the notification to be posted after startCommand returns.
        Robolectric.buildService(BadgeIntentService.class, new Intent().putExtra("badgeCount", 3)).create().startCommand(0, 1);
        NotificationManager manager = TestSupport.context().getSystemService(NotificationManager.class);
        TestSupport.waitUntil(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Sam", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("cn.raltalix.partner.service", notification.getChannelId());
    }

    private static boolean logged(String text) {
        // Substring match over every message logged with the gps tag.
        return ShadowLog.getLogsForTag("gps").stream().anyMatch(l -> l.msg.contains(text));
    }

    // Job 18: with no known location the job asks gps for one; the next run finds the location now known.
    // Each job's worker thread ends once its location is in.
    @Test
    public void geoJobFindsOrRequestsLocation() {
        // Both location permissions are granted so the job's location calls are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = TestSupport.context().getSystemService(LocationManager.class);
        // Job id 1 matches the id MainActivity schedules; the other fields are left null or false.
        JobParameters params = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);
        JobGeoService first = Robolectric.buildService(JobGeoService.class).create().get();
        first.onStartJob(params);
        TestSupport.waitUntil(() -> !shadowOf(lm).getLocationRequests("gps").isEmpty());
        Location fix = new Location("gps");
        fix.setLatitude(31.25);
        // simulateLocation hands the fix to the listener the first job registered and also records
        // it as the last known gps location, which the second job reads.
        shadowOf(lm).simulateLocation(fix);
        // Polling jobThread makes a worker that never ends fail the test with a timeout.
        TestSupport.waitUntil(() -> logged("onSuccessLocation location:  lat==31.25") && !first.jobThread.isAlive());
        JobGeoService job = Robolectric.buildService(JobGeoService.class).create().get();
        job.onStartJob(params);
        TestSupport.waitUntil(() -> logged("gps location: lat==31.25"));
        TestSupport.waitUntil(() -> shadowOf(job).getIsJobFinished() && !job.jobThread.isAlive());
    }
}
