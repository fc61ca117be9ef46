/*
 * Wraps ContentResolver.query so that a provider that throws or returns no cursor yields null
 * instead of an exception, and hands back a SafeCursor otherwise.
 */
package quaranex.dualsim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 避免query导致崩溃。
 *
 */
public class ContentQuerier {
  private static final String TAG = ContentQuerier.class.getName();
  private final ContentResolver resolver;

  private final Context context;

  /**
   * Create a new ContentQuerier associated with the given context.
   *
   * @param ctx
   *          the context to be used for accessing the content resolver
   */
  public ContentQuerier(final Context ctx) {
    context = ctx;
    if (null == context) {
      // A null context fails here rather than at the first query.
      throw new IllegalArgumentException();
    }
    resolver = context.getContentResolver();
  }

  public final SafeCursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
          final String sortOrder) {
    Cursor cursor = null;
    try {
      cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
      if (null == cursor) {
        return null;
      }
      return new SafeCursor(cursor);
    } catch (final Throwable e) {
      // The cursor is only non-null here if the exception came from building the SafeCursor, so it
      // is closed before giving up.
      if (null != cursor) {
        cursor.close();
      }
      return null;
    }
  }

}
