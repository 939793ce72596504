/*
 * Keeps the activity given to it and starts the scanner from it; no callback extra is set, so the
 * scan result carries a null callback.
 */
package com.partner.app;

import android.app.Activity;
import android.content.Intent;

import cn.raltalix.partner.zxing.CaptureActivity;

/**
 * 从 Activity 打开扫码页面，结果以请求码 101 回到该 Activity。
 */
public class ScanHelper {

    private static final int REQUEST_SCAN = 101;

    private final Activity activity;

    public ScanHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }
}
