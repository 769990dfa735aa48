/*
 * Serves one read-only log file from the app's private files directory to other apps through a
 * content URI. onCreate registers the single path under AUTHORITY with match code 1, and openFile,
 * getType and query each check for that code before touching the file. query reports the file's
 * display name and size as OpenableColumns so a receiving app can label the attachment. openFile
 * returns a read-only descriptor, and insert, delete and update change nothing.
 */
package de.zalsarix.parknow.gmailattach;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalFileProvider extends ContentProvider {
	
	private final Logger log = LoggerFactory.getLogger(InternalFileProvider.class);
	
	public static final String AUTHORITY = "de.sampledev.parknow.gmailattach.provider";
	
	private static final String LOGFILES_PATH = "log/last.log";
	
	private UriMatcher uriMatcher;
	
	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the only code the methods below accept; any other URI matches as NO_MATCH
		// (-1).
		uriMatcher.addURI(AUTHORITY, LOGFILES_PATH, 1);
		return true;
	}
	
	@Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		log.debug("Called with uri: '" + uri+"'." + uri.getLastPathSegment());
		
		if(uriMatcher.match(uri) != 1){
			log.debug("Unsupported uri: '" + uri+"'.");
	        throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		
		// Because only log/last.log matches, the last segment is last.log and the path resolves to
		// the log subfolder of getFilesDir().
		String filename = getContext().getFilesDir() + File.separator + "log" + File.separator + uri.getLastPathSegment();
		File f = new File(filename);
		log.debug("open File '" + f + "' exists: " + f.exists());
		// The mode argument is ignored and the file always opens read-only;
		// ParcelFileDescriptor.open throws FileNotFoundException when the file is absent.
		return ParcelFileDescriptor.open(new File(filename),ParcelFileDescriptor.MODE_READ_ONLY);
    }
	
	@Override
	public String getType(Uri uri) {
		if(uriMatcher.match(uri) != 1){
			return null;
		}
		return "text/plain";
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if(uriMatcher.match(uri) != 1){
			return null;
		}
		String filename = getContext().getFilesDir() + File.separator + "log" + File.separator + uri.getLastPathSegment();
		File f = new File(filename);
		log.debug("query File '" + f + "' exists: " + f.exists());
		MatrixCursor c = null;
		// A missing file yields a null cursor rather than an empty one.
		if(f.exists())
		{
			c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {uri.getLastPathSegment(), Long.valueOf(f.length())});
		}
		return c;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
}
