package jp.selmelor.silentscreenshot.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.selmelor.display.DisplayInfo;
import jp.selmelor.log.Logger;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.receiver.DeleteReceiver;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * Writes a screenshot as the screenshot settings say and posts the saved notification, whose
 * actions share the picture or have DeleteReceiver remove it.
 */
public final class ScreenshotSaver {

    private final Context context;

    public ScreenshotSaver(Context context) {
        this.context = context;
    }

    /**
     * statusBarHidden and navigationBarHidden tell that a bar was not on the screen, so its strip
     * is kept even when the deletion setting names it. A failure posts the failure notification.
     * Either way done runs; its caller's end restores the overlays.
     */
    public void save(Runnable done, boolean statusBarHidden, boolean navigationBarHidden, Bitmap bitmap) {
        try {
            final Bitmap picture = crop(bitmap, statusBarHidden, navigationBarHidden);
            // A stored name that is not a CompressFormat, or quality text that is not a number, throws
            // and so fails the save.
            final Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    AppPreferences.getString(R.string.key_screenshot_format, Bitmap.CompressFormat.PNG.toString()));
            final int quality = Integer.parseInt(AppPreferences.getString(R.string.key_screenshot_quality, "100"));
            final String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : format.toString().toLowerCase(Locale.US);
            final String mimeType = "image/" + (format == Bitmap.CompressFormat.JPEG ? "jpeg" : extension);
            final String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + "." + extension;
            final String path = AppPreferences.getString(R.string.key_screenshot_path,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());

            Uri image = null, document = null;
            File file = null;
            final OutputStream out;
            if (path.startsWith("content://")) {
                // A document tree chosen in the system picker
                document = DocumentFile.fromTreeUri(context, Uri.parse(path)).createFile(mimeType, name).getUri();
                out = context.getContentResolver().openOutputStream(document);
            } else {
                final String relativePath = relativePath(new File(path));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && relativePath != null) {
                    // From Android 10 the media store makes the file itself, in a folder of the
                    // shared storage named relative to it.
                    final ContentValues values = mediaValues(name, mimeType);
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
                    image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    out = context.getContentResolver().openOutputStream(image);
                } else {
                    new File(path).mkdirs();
                    file = new File(path, name);
                    out = new FileOutputStream(file);
                }
            }
            try {
                if (!picture.compress(format, quality, out)) throw new IllegalStateException("The picture was not compressed");
            } finally {
                out.close();
            }
            // Before Android 10 a written file is added to the media store by its path. Later
            // versions keep a file outside the shared storage out of it.
            if (file != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                final ContentValues values = mediaValues(name, mimeType);
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            showSavedNotification(picture, image, document, mimeType);
        } catch (Exception e) {
            Logger.error(e);
            NotificationHelper.showScreenshotFailedNotification(context, AppUtils.getNotificationManager());
        }
        done.run();
    }

    /**
     * Cuts off the bars that key_screenshot_deletion names: "1" the status bar at the top, "2" the
     * navigation bar at the bottom, "3" both, "0" none.
     */
    private static Bitmap crop(Bitmap bitmap, boolean statusBarHidden, boolean navigationBarHidden) {
        final int deletion = Integer.parseInt(AppPreferences.getString(R.string.key_screenshot_deletion, "0"));
        final int top = (deletion & 1) != 0 && !statusBarHidden ? DisplayInfo.getStatusBarHeight() : 0;
        int bottom = 0;
        if ((deletion & 2) != 0 && !navigationBarHidden) {
            final int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
            bottom = id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
        }
        if (top == 0 && bottom == 0) return bitmap;
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top - bottom);
    }

    /**
     * The folder relative to the shared storage, e.g. "Pictures/Screenshots/", or null when it
     * lies elsewhere.
     */
    private static String relativePath(File folder) {
        final String root = Environment.getExternalStorageDirectory().getPath() + "/";
        final String path = folder.getPath() + "/";
        return path.startsWith(root) && path.length() > root.length() ? path.substring(root.length()) : null;
    }

    private static ContentValues mediaValues(String name, String mimeType) {
        final long now = System.currentTimeMillis();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        return values;
    }

    /**
     * With "latest only" every screenshot reuses one notification id; otherwise each gets its own.
     * The delete action names the media entry and the document, whichever there is.
     */
    private void showSavedNotification(Bitmap picture, Uri image, Uri document, String mimeType) {
        if (!AppPreferences.getBoolean(R.string.key_notification_screenshot, true)) return;
        final int id = AppPreferences.getBoolean(R.string.key_notification_screenshot_latest, false)
                ? R.id.notification_screenshot : (int) System.currentTimeMillis();
        final boolean priority = AppPreferences.getBoolean(R.string.key_notification_screenshot_priority, false);
        final Uri shown = image != null ? image : document;

        final Intent share = new Intent(Intent.ACTION_SEND).setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, shown).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent delete = new Intent(context, DeleteReceiver.class)
                .putExtra("android:cancel_id", id)
                .putExtra("android:screenshot_uri_id", image == null ? null : image.toString())
                .putExtra("android:document_uri_id", document == null ? null : document.toString());

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(priority ? R.string.channel_importance_default : R.string.channel_importance_min))
                .setPriority(priority ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(AppUtils.getString(R.string.screenshot_saved_title))
                .setContentText(AppUtils.getString(R.string.screenshot_saved_text))
                .setLargeIcon(picture)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture))
                .setContentIntent(PendingIntent.getActivity(context, id,
                        new Intent(Intent.ACTION_VIEW).setDataAndType(shown, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, AppUtils.getString(R.string.share), PendingIntent.getActivity(context, id,
                        Intent.createChooser(share, AppUtils.getString(R.string.share)), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, AppUtils.getString(R.string.delete), PendingIntent.getBroadcast(context, id, delete,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
