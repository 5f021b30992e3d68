/*
 * Creates empty marker files named preference, database and localization in the app's private
 * files directory. createNewFile returns true only when the file did not yet exist, so each method
 * reports a first creation, and returns false for an existing file or an IOException.
 */
package jp.selmelor.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class MarkerFiles {

	public static boolean createPreferenceFile(Context context){
		try{
			return new File( context.getFilesDir(), "preference" ).createNewFile();
		}catch ( IOException e ){
		}
		return false;
	}

	public static boolean createDatabaseFile(Context context){
		try{
			return new File( context.getFilesDir(), "database" ).createNewFile();
		}catch ( IOException e ){
		}
		return false;
	}

	public static boolean createLocalizationFile(Context context){
		try{
			return new File( context.getFilesDir(), "localization" ).createNewFile();
		}catch ( IOException e ){
		}
		return false;
	}
}
