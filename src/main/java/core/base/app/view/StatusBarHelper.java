/*
 * Two static helpers adjust the status bar of an activity's window: one sets its color and
 * optionally lets content lay out beneath it, the other toggles dark icons.
 */
package core.base.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    // transparent：状态栏透明，否则为白色；fullScreen：内容延伸到状态栏下
    public static void setStatusBar(Activity activity, boolean transparent, boolean fullScreen) {
        Window window = activity.getWindow();
        // Without this flag, setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        if (fullScreen) {
            View decorView = window.getDecorView();
            // OR-ing keeps bits already set, such as the light-status-bar flag.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    // 浅色模式：状态栏图标和文字为深色
    public static void setLightMode(boolean light, Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Clearing with & ~ removes only the light bit and leaves the other flags set.
        decorView.setSystemUiVisibility(light
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
