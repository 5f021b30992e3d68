/*
 * Moves image data between content URIs, local files and the MediaStore. It copies a URI's stream
 * into a file path, strips the extension from a file name, and registers an existing file in the
 * external images table, returning the new row's URI.
 */
package jp.selmelor.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.selmelor.core.app.AppContextHolder;

public final class FileHelper {

	/**
	 * Returns false only on IOException; a partial copy may already have been written to path.
	 */
	public static boolean copyUriToFile(Context context, Uri uri, String path) {
		try( InputStream stream = context.getContentResolver().openInputStream( uri ) ){
			copyStream( stream, new File( path ) );
			return true;
		}catch( IOException ex ){
		}
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. The explicit close reports write errors to
	 * the caller; the close in finally matters only when an exception skipped it.
	 */
	private static void copyStream(InputStream is, File f) throws IOException {
		FileOutputStream os=null;
		try{
			os = new FileOutputStream( f );

			byte buffer[] = new byte[1024];
			while ( true ){
				int read = is.read( buffer );
				if( read < 0 )
					break;
				os.write( buffer, 0, read );
			}
			os.close();
		}finally{
			if( os != null )
				try{
					os.close();
				}catch( IOException ex ){
				}
		}
	}

	public static String getBaseName( File f){
		String basename = f.getName();
		int dotIndex = basename.lastIndexOf( '.' );
		// A value of -1 means there is no dot and 0 means a leading dot, as in ".nomedia"; both
		// return the name whole. "shot.png" gives "shot" and "a.tar.gz" gives "a.tar".
		switch( dotIndex ){
			case -1:
			case 0:
				// do nothing
				break;
			default:
				basename = basename.substring( 0, dotIndex );
		}

		return basename;
	}


	public static Uri insertIntoMediaStore(File f){
		// Returns null when the file is missing or the insert throws.
		if( f.exists() ){
			// DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED take
			// seconds, so 5000 ms becomes 5.
			long current = System.currentTimeMillis();
			long seconds = current / 1000;
			ContentValues values = new ContentValues();
			ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
			values.put( MediaStore.Images.Media.DATA, f.getPath() );
			values.put( MediaStore.Images.Media.TITLE, f.getName() );
			values.put( MediaStore.Images.Media.DISPLAY_NAME, f.getName() );
			values.put( MediaStore.Images.Media.DATE_TAKEN, current );
			values.put( MediaStore.Images.Media.DATE_ADDED, seconds );
			values.put( MediaStore.Images.Media.DATE_MODIFIED, seconds );
			values.put( MediaStore.Images.Media.MIME_TYPE, "application/zip" );
			values.put( MediaStore.Images.Media.SIZE, f.length() );

			try{
				return resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}catch (Exception e){
				// ISSUE IN STORING METADATA TO DATABASE
				return null;
			}
		}

		return null;
	}

}
