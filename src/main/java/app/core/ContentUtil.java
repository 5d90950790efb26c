/*
 * Opens a content URI read-only through the resolver with no cancellation signal; a missing file
 * throws FileNotFoundException.
 */
package app.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public abstract class ContentUtil {
  public static ParcelFileDescriptor openFileDescriptor(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
    return contentResolver.openFileDescriptor(uri, "r", null);
  }
}
