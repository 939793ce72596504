package cn.raltalix.partner.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.partner.app.location.LocationHelper;

public class JobGeoService extends JobService {

    /**
     * Kept so onStopJob can interrupt the worker.
     */
    public Thread jobThread;

    /**
     * The worker's looper, quit once the location is known or the job is stopped.
     */
    public Looper jobLooper;

    // Tries the known location sources in turn and requests a new gps fix if none has one.
    public void fetchLocation() {
        Location location = LocationHelper.getPrimaryLocation(this);
        if (location == null) {
            location = LocationHelper.getSecondaryLocation(this,null);

            if (location==null){
                location = LocationHelper.getFallbackLocation(this);
            }
        }

        if (location == null) {
            LocationHelper.requestLocation(this, "gps", new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {

                    if (location != null) {
                        Log.d("gps", "gps onSuccessLocation location:  lat==" + location.getLatitude() + "     lng==" + location.getLongitude());
                    }else{

                        Log.d("gps", "gps location is null");
                    }
                    jobLooper.quit();

                }
            });

        }else{
            Log.d("gps","gps location: lat==" + location.getLatitude()+"  lng=="+location.getLongitude());
            jobLooper.quit();

        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        jobThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own looper, which Looper.loop runs below. loop
                // returns only when that looper is quit.
                Looper.prepare();
                jobLooper = Looper.myLooper();
                Log.d("MARKET", " start job " + params.getJobId());
                try {
                    // If interrupted during this wait, fetchLocation and jobFinished are skipped;
                    // the thread still enters Looper.loop, which onStopJob has quit.
                    Thread.sleep(1000);

                    fetchLocation();
                    // false means the job is not rescheduled.
                    jobFinished(params, false);
                }
                catch (InterruptedException e) {
                    // ignore the exception
                }
                Looper.loop();
            }
        });
        jobThread.start();

        // true tells the system the work continues on another thread until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("geo", " stop job " + params.getJobId());

        if (jobThread != null)
            jobThread.interrupt();
        if (jobLooper != null)
            jobLooper.quit();

        // false means a stopped job is not rescheduled.
        return false;
    }


}
