/*
 * Deletes a screenshot from a notification action. onReceive cancels the notification named in the
 * broadcast extras and passes the screenshot's media URI and an optional document URI to a
 * background task. The task removes the media row and any file at the path read from that row,
 * then deletes the document if it exists.
 */
package jp.selmelor.silentscreenshot.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.File;

public class DeleteReceiver extends BroadcastReceiver {
	final class DeleteFilesTask extends AsyncTask<Uri, Integer, Void> {
		private Context context;
		
		DeleteFilesTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Uri... uris) {
			// Expects exactly the two URIs passed by onReceive, media first and document second;
			// either one may be null.
			if(uris.length != 2) return null;
			if(uris[0] != null) {
				// The file path is read before the delete, because once the row is deleted it can
				// no longer be queried.
				String path = queryFilePath(context, uris[0]);
				context.getContentResolver().delete(uris[0], null, null);
                if(path != null) {
                    File file = new File(path);
                    if(file.exists()) file.delete();
                }
			}
			if(uris[1] != null) {
				try {
                    // document access needs API level 19+
                    DocumentFile document = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? DocumentFile.fromSingleUri(context, uris[1]) : null;
					if (document.exists()) document.delete();
				}
				catch(Exception e) {}
			}
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both the notification id extra and the screenshot extra must be present; the document
		// extra is optional.
		if(intent.hasExtra("android:cancel_id") && intent.hasExtra("android:screenshot_uri_id")) {
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			int id = intent.getIntExtra("android:cancel_id", 0);
			Uri screenshot = intent.getStringExtra("android:screenshot_uri_id") == null ? null : Uri.parse(intent.getStringExtra("android:screenshot_uri_id"));
			Uri document = intent.getStringExtra("android:document_uri_id") == null ? null : Uri.parse(intent.getStringExtra("android:document_uri_id"));
			manager.cancel(id);
			// Deletion runs off the main thread, after the notification has already been
			// cancelled.
			new DeleteFilesTask(context).execute(screenshot, document);
		}
	}
	
	/**
	 * Returns the DATA column of the first row, or null when there is no cursor, no row, or the
	 * query throws.
	 */
	private static String queryFilePath(Context context, Uri uri) {
		String file = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					if(cursor.getCount() > 0) file = cursor.getString(0);
				}
				cursor.close();
			}
		}
		catch(Exception e) {}

		return file;
	}
}
