/*
 * Writes a list of files into one zip archive with an optional comment, extracts entries either to
 * chosen paths or into a directory, and reads the archive comment back from the file tail. Entries
 * are reduced to bare file names on both writing and extracting, so folder structure is not kept.
 * I/O errors are logged through Logger and turned into a boolean or null result rather than
 * thrown.
 */
package jp.selmelor.storage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.selmelor.log.Logger;

public final class ZipUtils {

	public static boolean zipFiles(List<File> fileList, File outputZipFile, String comment){
		byte[] buffer = new byte[1024];

		try( FileOutputStream fos = new FileOutputStream( outputZipFile );
				ZipOutputStream zos = new ZipOutputStream( fos ) ){

			if( comment != null )
				zos.setComment( comment );

			// Missing files are skipped silently. Entries are named by bare file name, so a second
			// file with a name already added makes ZipOutputStream throw, which ends the loop in
			// the catch.
			for( File f : fileList ){
				if( ! f.exists() )
					continue;

				FileInputStream fis = new FileInputStream( f );
				ZipEntry ze = new ZipEntry( f.getName() );

				try{
					zos.putNextEntry( ze );
					int len;
					while(( len = fis.read( buffer ) ) != - 1 ){
						zos.write( buffer, 0, len );
					}
				}finally{
					fis.close();
				}
				zos.closeEntry();
			}
			zos.close();

		}catch( FileNotFoundException e ){
			Logger.error(e);
		}catch( IOException e ){
			Logger.error(e);
		}
		// The result checks only that the output file exists, which already holds once the stream
		// has opened, even if a later write failed.
		return outputZipFile.exists();
	}


	/**
	 * targets maps an entry's bare file name to a destination path. Returns true if at least one
	 * entry matched and was written, including when a later error stops the loop.
	 */
	public static boolean extractMatchingEntries(File file, Map<String,String> targets){
		// filename, dstname
		boolean processed = false;
		try( ZipInputStream zipStream = new ZipInputStream( new FileInputStream( file ) ) ){

			ZipEntry entry;
			String entryName;
			BufferedOutputStream fout;
			byte[] buffer = new byte[1024];

			int readLength;
			while (( entry = zipStream.getNextEntry() ) != null ){
				entryName = new File( entry.getName() ).getName();
				if( targets.containsKey( entryName ) ){
					fout = new BufferedOutputStream( new FileOutputStream( targets.get( entryName ) ) );
					try{
						while (( readLength = zipStream.read( buffer ) ) != - 1 ){
							fout.write( buffer, 0, readLength );
						}
						zipStream.closeEntry();
					}finally{
						fout.close();
					}
					processed = true;
				}
			}
			zipStream.close();
			return processed;
		}catch( FileNotFoundException e ){
			Logger.error(e);
		}catch( IOException e ){
			Logger.error(e);
		}
		return processed;
	}


	public static boolean extractEntriesToDir(File file, String dstDir){
		boolean processed = false;
		try( ZipInputStream zipStream = new ZipInputStream( new FileInputStream( file ) ) ){

			ZipEntry entry;
			String entryName;
			BufferedOutputStream fout;
			byte[] buffer = new byte[1024];

			int readLength;
			while (( entry = zipStream.getNextEntry() ) != null ){
				entryName = new File( entry.getName() ).getName();
				// dstDir is concatenated directly, so it needs a trailing separator: "out/" with
				// "a.png" gives "out/a.png", while "out" gives "outa.png".
				fout = new BufferedOutputStream( new FileOutputStream( dstDir + entryName ) );
				try{
					while (( readLength = zipStream.read( buffer ) ) != - 1 ){
						fout.write( buffer, 0, readLength );
					}
					zipStream.closeEntry();
				}finally{
					fout.close();
				}
				processed = true;
			}
			zipStream.close();
			return processed;
		}catch( FileNotFoundException e ){
			Logger.error(e);
		}catch( IOException e ){
			Logger.error(e);
		}
		return processed;
	}


	public static String readZipComment(File file){
		String comment = null;
		try {
			// Only the last min(size, 8192) bytes are read: a 20000-byte file skips 11808 bytes
			// and reads 8192, while a 100-byte file is read whole.
			int size = (int)file.length();
			FileInputStream in = new FileInputStream( file );

			byte[] buffer = new byte[Math.min( size, 8192 )];
			in.skip( size - buffer.length );
			int n = in.read( buffer );
			if ( n > 0 ) {
				comment = parseZipComment( buffer, n );
			}
			in.close();
		} catch ( Exception e ) {
			Logger.error(e);
		}
		return comment;
	}


	// Searches the tail of the file for the end-of-central-directory record and reads its comment
	private static String parseZipComment(byte[] buffer, int len) {
		byte[] MAGIC = {0x50, 0x4b, 0x05, 0x06};
		int buflen = Math.min(buffer.length, len);
		// Scans backwards from the last position that leaves room for the 22-byte fixed record, so
		// the match nearest the end wins.
		for (int ii = buflen - 22; ii >= 0; ii--) {
			boolean match = true;
			for (int jj = 0; jj < MAGIC.length; jj++) {
				if (buffer[ii + jj] != MAGIC[jj]) {
					match = false;
					break;
				}
			}
			if (match) {
				// Reads a little-endian 16-bit length at offsets 20 and 21; for example, bytes 5
				// and 1 give 5 + 256 = 261. The length is capped by the bytes actually read.
				int commentLen = (buffer[ii + 20] & 0xff) + (buffer[ii + 21] & 0xff) * 256;
				int remainLen = buflen - ii - 22;
				return new String( buffer, ii + 22, Math.min(commentLen, remainLen) );
			}
		}
		return null;
	}
}
