/*
 * A cursor wrapper that swallows exceptions from getCount and close.
 */
package quaranex.dualsim;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SafeCursor extends CursorWrapper {

  public SafeCursor(final Cursor c) {
    super(c);
  }

  @Override
  public int getCount() {
    try {
      return super.getCount();
    } catch (final Throwable t) {
      // ignore
    }
    // A failing count is reported as 0, the same as an empty result.
    return 0;
  }

  @Override
  public void close() {
    try {
      super.close();
    } catch (final Throwable t) {
    }
  }

}
