/*
 * Downloads an APK from the URL given in the start intent and hands it to the system installer.
 * onStartCommand sets up a foreground notification with a custom RemoteViews layout and a
 * non-cancelable dialog over the controller's active context, then runs downloadApk on a new
 * worker thread. Each chunk read calls updateProgress, which refreshes the notification directly
 * and asks DownloadDialog to refresh its views on the main thread. isRunning keeps a second start
 * from launching another download; it is cleared on failure or in onDestroy, and the service stops
 * itself after success or any error.
 */
package com.galvolin.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
    protected NotificationManager notificationManager;
    protected Notification notification;
    protected RemoteViews notificationView;
    protected boolean isRunning;

    /**
     * Renders the drawable at its intrinsic size into a new bitmap, for RemoteViews, which take a
     * Bitmap here. ARGB_8888 keeps transparency for non-opaque drawables, while opaque ones use
     * the smaller RGB_565. Returns null for null input.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints into the drawable's bounds, so they are set to cover the whole bitmap
        // first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Not bindable: returning null means clients can only start it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Converts bytes to megabytes truncated, not rounded, to two decimals: 1,000,000 bytes is
     * 0.9536 MB, times 100 is 95.36, the cast gives 95, and 95 / 100.0f prints "0.95".
     */
    protected String formatMegabytes(int bytes) {
        int x = (int) ((bytes / 1024.0f / 1024.0f) * 100);
        return "" + x / 100.0f;
    }

    /**
     * Called on the download thread after every chunk. Reusing id 777, the id passed to
     * startForeground, replaces the foreground notification in place instead of posting a second
     * one.
     */
    protected void updateProgress(int current, int total) {
        notificationView.setTextViewText(TR.id.gg_tv_download_progress_text, formatMegabytes(current) + "MB / " + formatMegabytes(total) + "MB");
        notificationView.setProgressBar(TR.id.gg_progress_bar_download, total, current, false);
        notificationManager.notify(777, notification);

        // The dialog must already exist, which onStartCommand ensures before starting the thread.
        dialog.updateProgress(current, total);
    }

    protected void downloadApk(String url) throws Exception {

        Debug.i("DownloadService", "Download URL : " + url);

        // Files go to the public Download folder on external storage; only the final directory
        // level is created if missing.
        String downloadDir = Environment.getExternalStorageDirectory() + "/Download/";
        File downloadFolder = new File(downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdir();
        }

        String filePath = downloadDir + url.substring(url.lastIndexOf("/") + 1);
        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
        }

        URL targetUrl = new URL(url);
        URLConnection conection = targetUrl.openConnection();

        // The total comes from the Content-Length header and drives both progress bars and the
        // size text.
        int total = conection.getContentLength();
        InputStream inputStream = conection.getInputStream();

        OutputStream outputStream = new FileOutputStream(file);
        int count = 0;
        // Reads in 256 KB chunks, so there is one progress update per chunk read.
        byte data[] = new byte[1024 * 256];
        int current = 0;

        try {
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
                current += count;
                updateProgress(current, total);
            }

            // Forces both bars to 100% once the stream ends.
            updateProgress(total, total);
        } catch (Exception e) {
            Debug.w(e);
            throw e;
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }
        // download the file finished!
        Intent goInstall = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            goInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri fileUri = FileProvider.getUriForFile(DownloadService.this, getApplicationInfo().packageName + ".fileProvider", file);
            goInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            goInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK is set on both branches because the activity is started from a Service
            // rather than an Activity.
            goInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(goInstall);
        // The service ends after handing off to the installer, which runs onDestroy and dismisses
        // the dialog.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Clears the guard so a later start can download again; stopForeground(true) also removes
        // the notification.
        isRunning = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        stopForeground(true);
    }

    protected AlertDialog progressDialog;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Only one download at a time: a repeat start while busy skips all setup and just returns
        // the default.
        if (isRunning) {
            Debug.i("DownloadService is Running.");
            return super.onStartCommand(intent, flags, startId);
        }

        isRunning = true;

        try {

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            intent.getStringExtra("download_url");

            notification = new NotificationCompat.Builder(DownloadService.this)
                    .setContentTitle(GalvolinString.update)
                    .setContentText("")
                    .setSmallIcon(getApplicationInfo().icon).build();
            notificationView = new RemoteViews(getPackageName(), TR.layout.gg_download_service_status_bar);
            notificationView.setImageViewBitmap(TR.id.gg_iv_download, drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager())));
            String name = (String) getPackageManager().getApplicationLabel(getApplicationInfo());
            notificationView.setTextViewText(TR.id.gg_tv_download_text, name + GalvolinString.update);

            notification.contentView = notificationView;

            // Same id 777 that updateProgress later notifies with.
            startForeground(777, notification);

            dialog = new DownloadDialog();

            progressDialog = new AlertDialog.Builder(GalvolinController.getInstance().getActiveContext(), TR.style.tivic_dialog_activity)
                    .create();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            progressDialog.show();

            progressDialog.setContentView(dialog.getView());

            // The user cannot dismiss the dialog; it goes away only in onDestroy.
            progressDialog.setCancelable(false);

            // Network I/O runs off the main thread; any failure resets isRunning and stops the
            // service.
            new Thread() {
                @Override
                public void run() {
                    try {
                        downloadApk(intent.getStringExtra("download_url"));
                    } catch (Exception e) {
                        Debug.w("Download throws Exception : ");
                        Debug.w(e);
                        isRunning = false;
                        stopSelf();
                    }
                }
            }.start();

        } catch (Exception e) {
            Debug.e(e.toString());
            DownloadService.this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    protected DownloadDialog dialog;

    /**
     * Holds the views of the dialog's progress layout, inflated from the controller's active
     * context and shown by progressDialog.
     */
    public class DownloadDialog {
        protected final int layoutId = TR.layout.gg_download_service_dialog;
        protected View rootView;
        protected TextView titleView;
        protected ProgressBar progressBar;
        protected TextView progressText;
        protected TextView totalText;

        public DownloadDialog() {
            rootView = LayoutInflater.from(GalvolinController.getInstance().getActiveContext()).inflate(layoutId, null);

            titleView = (TextView) rootView.findViewById(TR.id.gg_tv_download_title);

            progressBar = (ProgressBar) rootView.findViewById(TR.id.gg_progress_bar_download);
            progressText = (TextView) rootView.findViewById(TR.id.gg_tv_download_progress_text);
            totalText = (TextView) rootView.findViewById(TR.id.gg_tv_download_total);

            titleView.setText(TR.string.gg_updating);
        }

        public View getView() {
            return rootView;
        }

        /**
         * Safe to call from the download thread: the view changes are posted to the main thread,
         * since views may only be touched there.
         */
        public void updateProgress(final int current, final int total) {

            try {
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 1.0 * forces floating division: 3,145,728 of 10,485,760 bytes gives 0.3,
                        // shown as "30%"; integer division would show 0% until the end.
                        progressText.setText((int) ((1.0 * current / total) * 100) + "%");
                        totalText.setText(formatMegabytes(current) + "MB / " + formatMegabytes(total) + "MB");
                        progressBar.setMax(total);
                        progressBar.setProgress(current);
                    }
                });
            } catch (Exception e) {
                Debug.e(e.toString());
            }
        }
    }
}
