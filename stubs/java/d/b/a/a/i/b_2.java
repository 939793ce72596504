// Stand-in for the update dialog library's update manager: shows the update dialog and downloads the new apk.
package d.b.a.a.i;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.open.hule.library.entity.AppUpdate;

public class b_2 {

    public void t(final Activity activity, final AppUpdate update) {
        if (activity == null || update == null) {
            return;
        }
        boolean forced = update.getForceUpdate() == 1;
        String message = (update.getUpdateInfo() == null ? "" : update.getUpdateInfo())
                + "\n\n安装包大小：" + (update.getFileSize() == null ? "" : update.getFileSize());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (update.getNewVersionCode() == null ? "" : update.getNewVersionCode()))
                .setMessage(message)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, update);
                    }
                });
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        dialog.show();
    }

    private void download(Context context, AppUpdate update) {
        String url = update.getNewVersionUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = "update.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("应用更新");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }
}
