/*
 * Adds nothing to the X5 SDK WebView except the (Context, AttributeSet) constructor that layout
 * inflation calls.
 */
package cn.raltalix.partner.config;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 首页门户使用的 X5 WebView，由 fragment_home 布局创建
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
