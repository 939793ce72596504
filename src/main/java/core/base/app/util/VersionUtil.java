/*
 * Reads this app's own package info; PackageInfoCompat gives the long version code on every API
 * level, falling back to versionCode on older ones.
 */
package core.base.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class VersionUtil {

    // 应用的 versionCode，读取失败时为 0
    public static long getVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
