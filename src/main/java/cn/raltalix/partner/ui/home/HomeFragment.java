/*
 * Hosts the app's web home page in a QbSdk-backed WebView and gates it on a saved login token. On
 * view creation it applies QbSdk settings, sends users without a token to login with request code
 * 100, and fetches a version manifest. Whether that request succeeds or fails, its callback builds
 * the WebView once a token exists. onActivityResult passes scan results into page JavaScript and
 * reloads home after login. A client counts pending loads so that images are enabled and a
 * notification's order id reaches the page only after loading settles.
 */
package cn.raltalix.partner.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProviders;

import cn.raltalix.partner.BaseActivity;
import cn.raltalix.partner.R;
import cn.raltalix.partner.config.X5WebView;
import cn.raltalix.partner.ui.login.LoginActivity;

import app.shared.core.BaseFragment;
import app.http.HttpClient;
import app.ui.home.HomeViewModel;
import app.ui.home.WebAppBridge;
import core.base.app.util.VersionUtil;

import com.open.hule.library.entity.AppUpdate;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import d.b.a.a.i.b_2;

import org.json.JSONObject;

import java.util.HashMap;

public class HomeFragment extends BaseFragment {

    /**
     * Tag for every log call here except the QbSdk version line, which uses its own tag.
     */
    private final String logTag = HomeFragment.class.getName();
    private View rootView;
    /**
     * Null until setUpWebView runs, which happens only after the update request returns or after
     * login succeeds; the key listener, push handler and destroy path check for null first.
     */
    private X5WebView webView;
    /**
     * Assigned in initProgressBar, which setUpWebView calls before installing the chrome client
     * that drives it.
     */
    private ProgressBar progressBar = null;

    // 新版更新相关字段
    private String version;
    /**
     * This field and the three below are set from the manifest in checkUpdate and read there to
     * build the AppUpdate.
     */
    private String upgradeInfo;
    private String fileSize;
    private String updateUrl;
    private int forceUpdate;


    /**
     * Only RESULT_OK results are handled. Codes 98 and 99 both return a barcode and the name of a
     * page function as extras. Code 100 is the login result started from onCreateView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String barcode;
            String callback;
            switch (requestCode) {
                case 98:
                case 99:
                    barcode = data.getExtras().get("barcode").toString();
                    callback = data.getExtras().get("callback").toString();

                    // A blank callback name runs nothing. Example: callback onScan and barcode
                    // 12345 make the page run onScan("12345").
                    if (callback != null && !callback.trim().isEmpty()){
                        // 扫码结果作为 JS 字符串字面量传入，避免引号破坏脚本
                        webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(barcode) + ")");
                    }

                    break;
                case 100:
                    if (webView != null) {
                        // Clearing history before going home keeps the back key from returning to
                        // pages loaded before login.
                        webView.clearHistory();
                        webView.loadUrl("http://portal.example:9602/#/home");
                    } else {
                        setUpWebView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only inflates the view and starts work; the WebView is not built here. A logged-out user
     * gets the login screen while the manifest request is still in flight.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        HomeViewModel homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // X5 内核设置
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // Runs before setUpWebView can be reached, so these settings are in place before the first
        // page load.
        QbSdk.initTbsSettings(map);

        String token = this.readToken();
        // 未登录 - 跳转登录页
        if (token == null || token.equals("")) {
            // Null and empty tokens both count as logged out; code 100 routes the result to the
            // reload branch of onActivityResult.
            this.launchForResult(new Intent(this.getContext(), LoginActivity.class), 100);
        }

        // 检查更新
        checkUpdate();

        // 监听返回键 前进：KEYCODE_FORWARD 后退：KEYCODE_BACK
        registerBackKeyListener();

        return rootView;
    }

    /**
     * The WebView is removed from its parent, stopped, stripped of JavaScript and history, and
     * only then destroyed; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy ---");
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume. While the WebView is still null the push handler does nothing and
        // keeps the flag, and onPageFinished calls it again later, so a notification that opened
        // the app is still delivered.
        super.onResume();
        handlePushNotification();
    }


    /**
     * The manifest's numeric code is compared with the installed version code. With code 12
     * against installed 11, an AppUpdate is built and handed to b_2().t; with 11 against 11
     * nothing is shown.
     */
    private void checkUpdate() {
        String url = "http://portal.example:8001/v.json";
        HttpClient.request("GET", url, null, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(logTag, "onSuccess: " + result);
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(result);

                Long code = json.getLong("code");
                version = json.getString("version");
                upgradeInfo = json.getString("upgradeinfo");
                fileSize = json.getString("size");
                updateUrl = json.getString("updateurl");
                forceUpdate = json.getIntValue("forceupdate");

                Long versionCode = VersionUtil.getVersionCode(getContext());
                // 需要更新
                if (code > versionCode) {
                    final AppUpdate appUpdate = new AppUpdate.Builder()
                            // 服务器上新版apk地址
                            .newVersionUrl(updateUrl)
                            // 新版本号
                            .newVersionCode(version)
                            // 升级信息
                            .updateInfo(upgradeInfo)
                            // apk 大小
                            .fileSize(fileSize)
                            // 是否静默安装
                            .isSilentMode(false)
                            // 是否强制更新（不能取消更新）
                            .forceUpdate(forceUpdate)
                            .build();
                    new b_2().t(getActivity(), appUpdate);
                }

                // 已登录时初始化WebView
                String token = readToken();
                // Both callbacks end this way, so the page loads whether or not the update check
                // succeeded.
                if (token != null && !token.equals("")) {
                    setUpWebView();
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                Log.e(logTag, "onFailure: " + e.getMessage());
                // 检查失败时，已登录仍初始化WebView
                String token = readToken();
                if (token != null && !token.equals("")) {
                    setUpWebView();
                }
            }
        });
    }

    /**
     * Returns null when no token was saved in the private login preferences.
     */
    private String readToken() {
        return getContext().getSharedPreferences("login", Context.MODE_PRIVATE)
                .getString("token", null);
    }

    private void initProgressBar() {
        progressBar = rootView.findViewById(R.id.progressBar1);
        // A max of 100 matches the percentage that onProgressChanged reports.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources()
                .getDrawable(R.drawable.crowd_progressbar_background));
    }

    /**
     * Order matters: the progress bar must exist before the chrome client reports progress, and
     * the WebViewClient must be set before loadUrl so that the first load's start and finish are
     * counted.
     */
    private void setUpWebView() {
        initProgressBar();
        webView = rootView.findViewById(R.id.homeweb);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NORMAL);

        //启用js脚本
        settings.setJavaScriptEnabled(true);
        //启用DOM存储空间
        settings.setDomStorageEnabled(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        settings.setAppCachePath("/webcache");

        //加载时先不加载图片，页面加载完成后再开启
        settings.setLoadsImagesAutomatically(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // At 100 the bar hides, and any lower value shows it again, so a later navigation
                // brings it back. Example: progress 40 shows the bar at 40 of 100.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        //绑定JS实例
        webView.addJavascriptInterface(new WebAppBridge(this, getContext()), "Android");

        setUpWebViewClient();

        webView.loadUrl("http://portal.example:9602/#/home");
    }

    /**
     * The host activity must be a BaseActivity or the cast fails. Returning true consumes the key;
     * returning false leaves it to the activity.
     */
    public void registerBackKeyListener(){
        // 监听btnBack键 前进：KEYCODE_FORWARD 后退：KEYCODE_BACK
        ((BaseActivity) getActivity()).setKeyDownListener(new BaseActivity.KeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // WebView 尚未初始化时交给 Activity 处理
                if (webView == null) {
                    return false;
                }
                switch (keyCode) {
                    // 后退
                    case KeyEvent.KEYCODE_BACK:
                        // Any URL containing /home hands back to the activity instead of walking
                        // history, so home is the floor of in-page back navigation. On other pages
                        // back goes to the previous entry if one exists, or else falls through to
                        // false.
                        if (webView.getUrl().contains("/home")) {
                            return false;
                        }

                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }

                        break;
                    // 前进
                    case KeyEvent.KEYCODE_FORWARD:
                        if (webView.canGoForward()) {
                            webView.goForward();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void setUpWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Counts loads still expected: a page start raises it to at least 1, each intercepted
            // in-app link adds 1, and each finish subtracts 1. Images are enabled and the push
            // order is delivered only when it returns to 0. Example: on the first load, start
            // gives 1 and finish gives 0.
            private int pendingLoads = 0;

            @Override
            public void onPageFinished(WebView webView, String url) {
                pendingLoads--;
                if (pendingLoads == 0) {
                    if (!webView.getSettings()
                            .getLoadsImagesAutomatically())
                        webView.getSettings()
                                .setLoadsImagesAutomatically(true);

                    int tbsVersion = QbSdk.getTbsVersion(getContext());
                    Log.d("QbSdk.getTbsVersion：", String.valueOf(tbsVersion));
                    // 页面加载完成后处理通知带来的订单
                    handlePushNotification();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Using max instead of incrementing keeps a link already counted in
                // shouldOverrideUrlLoading from counting twice: intercept makes 1, start keeps 1,
                // finish makes 0.
                pendingLoads = Math.max(pendingLoads, 1);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url)
            {
                Uri uri = Uri.parse(url);
                // Only http or https URLs on the portal host stay in the WebView, and they are
                // loaded by hand so pendingLoads counts them. Everything else, including other
                // schemes, goes to ACTION_VIEW. Returning true in both branches stops the WebView
                // from loading the URL itself.
                if ((url.startsWith("http://") || url.startsWith("https://"))
                        && "portal.example".equals(uri.getHost()))
                {
                    pendingLoads++;
                    view.loadUrl(url);
                    return true;
                }

                // 其他站点交给浏览器打开，不在带 JS 桥的 WebView 中加载
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });
    }

    /**
     * Results of activities started here come back to onActivityResult, as the login launch with
     * code 100 does.
     */
    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    private void handlePushNotification() {
        // Reads the host activity's intent, not fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        String bundleExtra = bundle.getString("cn.jpush.android.EXTRA");
        String flagLaunch = bundle.getString("flag_launch");
        // Acts only when the push extra holds JSON with an id, flag_launch equals NOTICE, and the
        // WebView exists. Example: an extra of {"id":"A7"} runs orderCallback("A7") in the page.
        if (bundleExtra != null && flagLaunch != null && flagLaunch.equals("NOTICE")
                && webView != null) {
            String id = com.alibaba.fastjson.JSON.parseObject(bundleExtra).getString("id");
            Log.i(logTag, "notification opened with orderId:" + id);

            // webView请求 orderCallback
            webView.loadUrl("javascript:orderCallback(" + JSONObject.quote(id) + ")");
            // 只回调一次
            getActivity().getIntent().removeExtra("flag_launch");
        }
    }
}
