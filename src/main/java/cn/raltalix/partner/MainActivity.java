/*
 * Hosts two bottom-bar tabs in one container. The home fragment is created at startup and the
 * dashboard fragment on its first click, and both are kept in public fields so showTab reuses
 * them. Switching hides every fragment the manager holds and shows the chosen one in a single
 * transaction. onCreate also schedules a periodic location job, and scan results with request code
 * 101 are forwarded to all fragments.
 */
package cn.raltalix.partner;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.raltalix.partner.service.JobGeoService;
import cn.raltalix.partner.ui.dashboard.DashboardFragment;
import cn.raltalix.partner.ui.home.HomeFragment;

public class MainActivity extends BaseActivity {

    public Fragment homeFragment;
    public Fragment dashboardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拒绝隐私政策后回到这里，关闭应用
        if (getIntent().getBooleanExtra("exist", false)) {
            // Returning here skips the layout, the tabs and the job scheduling.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        homeFragment = new HomeFragment();
        showTab(homeFragment);

        findViewById(R.id.navigation_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(homeFragment);
            }
        });
        findViewById(R.id.navigation_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }
                showTab(dashboardFragment);
            }
        });

        scheduleGeoJob();
    }

    // 底部栏切换：隐藏其他页面，首次显示时添加
    public void showTab(Fragment tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The target is hidden too, which is harmless because show(tab) later in the same
            // transaction wins.
            transaction.hide(fragment);
        }
        // The isAdded check keeps a reused fragment from being added to the container a second
        // time.
        if (!tab.isAdded()) {
            transaction.add(R.id.container, tab);
        }
        transaction.show(tab).commit();
    }

    // 定期定位任务，缺少定位权限时先申请
    public void scheduleGeoJob() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog is asynchronous, so the job below is scheduled whether or not
            // the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // The fixed job id 1 makes each launch replace the existing job instead of adding one; 15
        // * 60 * 1000 = 900000 ms gives a fifteen-minute period.
        scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, JobGeoService.class))
                .setPeriodic(15 * 60 * 1000L)
                .build());
    }

    // ScanHelper 以 Activity 名义发起的扫码（101），结果交给各个 Fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Hidden fragments receive the result as well, so each fragment has to decide
                // whether the scan was its own.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
