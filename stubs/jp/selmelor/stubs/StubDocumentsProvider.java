// Stand-in (tests only) for a part of the system that Robolectric lacks; see the class comment.
package jp.selmelor.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * STAND-IN for the system's external-storage documents provider, which Robolectric does not have.
 * As the system names them, "primary:" document ids are paths on the primary shared storage, here
 * Environment.getExternalStorageDirectory(). It answers what DocumentFile asks of a document tree:
 * create a document in a folder, look one up, open it, delete it. Register it with
 * Robolectric.setupContentProvider(StubDocumentsProvider.class, AUTHORITY).
 */
public class StubDocumentsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    // DocumentsContract's hidden names of the calls and of their uri extra
    private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    private static final String METHOD_DELETE_DOCUMENT = "android:deleteDocument";
    private static final String EXTRA_URI = "uri";

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final Uri uri = extras.getParcelable(EXTRA_URI);
        final String documentId = DocumentsContract.getDocumentId(uri);
        final Bundle out = new Bundle();
        if (METHOD_CREATE_DOCUMENT.equals(method)) {
            final String childId = documentId + "/" + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            try {
                file(documentId).mkdirs();
                if (!file(childId).createNewFile()) throw new IllegalStateException("Exists: " + childId);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, childId));
        } else if (METHOD_DELETE_DOCUMENT.equals(method)) {
            if (!file(documentId).delete()) throw new IllegalStateException("Not deleted: " + documentId);
        } else {
            throw new UnsupportedOperationException(method);
        }
        return out;
    }

    /**
     * One row for an existing document, with its id and nothing else known.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String documentId = DocumentsContract.getDocumentId(uri);
        final MatrixCursor cursor = new MatrixCursor(projection);
        if (file(documentId).exists()) {
            final Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (DocumentsContract.Document.COLUMN_DOCUMENT_ID.equals(projection[i])) row[i] = documentId;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
