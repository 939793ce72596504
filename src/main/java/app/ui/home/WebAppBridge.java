/*
 * Exposes methods to JavaScript in HomeFragment's WebView so the page can open terms, privacy,
 * login and scanner screens, read the saved token and push registration ID, and log out. Launch
 * methods store their Intent in lastIntent and either start it directly or pass it to the
 * fragment's launchForResult with request code 100 for terms and login, or 98 for scanning. Login
 * data lives in the private SharedPreferences file named login.
 */
package app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;
import cn.raltalix.partner.ui.home.HomeFragment;
import cn.raltalix.partner.ui.login.LoginActivity;
import cn.raltalix.partner.ui.login.PrivacyPolicyActivity;
import cn.raltalix.partner.ui.login.TermsActivity;
import cn.raltalix.partner.zxing.CaptureActivity;

public class WebAppBridge {

    public Context context;
    public HomeFragment fragment;
    /**
     * Holds the most recent Intent built by any launch method; null until the first one.
     */
    public Intent lastIntent =null;

    public WebAppBridge(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    //cam_scan 调用摄像头扫描
    @JavascriptInterface
    public void camScan(String orderNo){
       // Both JavaScript names start the same scan.
       orderScan(orderNo);
    }

    //阅读协议跳转页面
    @JavascriptInterface
    public void terms(){
        lastIntent = new Intent(context, TermsActivity.class);
        fragment.launchForResult(lastIntent, 100);
    }
    //隐私协议跳转页面
    @JavascriptInterface
    public void privacy(){
        lastIntent = new Intent(context, PrivacyPolicyActivity.class);
        // Started without a request code, so no result comes back for the privacy page.
        fragment.startActivity(lastIntent);
    }
    //点击扫描
    @JavascriptInterface
    public void orderScan(String orderNo){
        lastIntent = new Intent(context,  CaptureActivity.class);
        // The order number travels as the callback extra, with order_details set to true.
        lastIntent.putExtra("callback",orderNo);
        lastIntent.putExtra("order_details",true);
        fragment.launchForResult(lastIntent, 98);
    }
    //获取登录token
    @JavascriptInterface
    public String getToken(){
        SharedPreferences preferences = context.getSharedPreferences("login",Context.MODE_PRIVATE);
        // Null when no token has been stored, and that null is returned to the page unchanged.
        String token = preferences.getString("token",null);

        if(TextUtils.isEmpty(token)){
            Log.d(WebAppBridge.class.getName(),token == null ? " 没有token":token);
        }
        return token;
    }
    //退出登录
    @JavascriptInterface
    public void logout(){
        context.getSharedPreferences("login",Context.MODE_PRIVATE)
                .edit()
                .remove("token")
                .remove("mobile")
                .remove("user_id")
                .apply();
        // After token, mobile and user_id are removed, the login screen opens with request code
        // 100.
        login();
    }
    //登录
    @JavascriptInterface
    public void login(){
        lastIntent = new Intent(context, LoginActivity.class);
        fragment.launchForResult(lastIntent, 100);
    }
    //获取推送registrationId
    @JavascriptInterface
    public String getRegistrationId() {
        String rid = JPushInterface.getRegistrationID(context);
        Log.i("registration_id",rid);
         return rid;

    }
}
