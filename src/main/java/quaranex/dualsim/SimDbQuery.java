/*
 * Reads one column value for a SIM slot from a content provider, using a fixed siminfo table when
 * no URI is given, and returns it as a string chosen by a numeric cursor type. buildArgs turns
 * parallel arrays of type names and string data into typed argument objects, some taken by index
 * from possibleRefs, and ColumnKeys builds the five configuration key names for a suffix.
 */
package quaranex.dualsim;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public final class SimDbQuery {
  public static Object[] buildArgs(String[] ctypes, String[] cdatas, boolean[] refTags, Object[] possibleRefs) {
    // The result length comes from ctypes; cdatas and refTags must be at least as long or indexing
    // throws.
    Object[] args = new Object[ctypes.length];
    for (int j = 0; j < args.length; j++) {
      if (refTags[j]) {
        // For a reference cdatas holds an index, for example "1" picks possibleRefs[1]; a
        // non-numeric or out-of-range value throws.
        int index = Integer.parseInt(cdatas[j]);
        args[j] = possibleRefs[index];
      } else if (ctypes[j].equals("STRING")) {
        args[j] = cdatas[j];
      } else if (ctypes[j].equals("INT")) {
        args[j] = Integer.parseInt(cdatas[j]);
      } else if (ctypes[j].equals("BOOLEAN")) {
        // parseBoolean gives true only for "true" in any case; an unrecognised type name leaves
        // the slot null.
        args[j] = Boolean.parseBoolean(cdatas[j]);
      }
    }
    return args;
  }

  /**
   *
   * @param cxt  上下文
   * @param sIndex 卡的槽位
   * @return The column data to query from DB,
   */
  public static String querySimColumn(Context cxt, int sIndex, String uriStr, String colId2, String colField2, String select2, int cType) {
    String uri = uriStr;
    String colId = colId2;
    String colField = colField2;
    String select = select2;

    // uri 为空时使用默认的 siminfo 表
    if (TextUtils.isEmpty(uri)) {
      // The default selects by the slot column and returns the _id column.
      uri = "content://telephony/siminfo";
      colId = "_id";
      colField = "slot";
      select = colField + " = ?";
    }
    return querySimColumnValue(cxt, sIndex, uri, colId, colField, select, cType);
  }

  public static String querySimColumnValue(Context cxt, int sIndex, String uri, String colId, String colField, String select, int cType) {
    String retValue = "";
    SafeCursor cursor = null;
    try {
      ContentQuerier contentQuerier = new ContentQuerier(cxt);
      // The single selection argument is the slot index as a string, so select must contain
      // exactly one placeholder.
      cursor = contentQuerier.query(Uri.parse(uri), new String[] { colId, colField }, select, new String[] { String.valueOf(sIndex) }, null);
      // Only the first row is read; no rows, or a null cursor, give an empty string.
      if (null != cursor && cursor.moveToFirst()) {
        // Types 1 to 4 read int, long, double and float; any other type reads a string, which may
        // be null.
        switch (cType) {
        case 1:
          retValue = String.valueOf(cursor.getInt(cursor.getColumnIndex(colId)));
          break;
        case 2:
          retValue = String.valueOf(cursor.getLong(cursor.getColumnIndex(colId)));
          break;
        case 3:
          retValue = String.valueOf(cursor.getDouble(cursor.getColumnIndex(colId)));
          break;
        case 4:
          retValue = String.valueOf(cursor.getFloat(cursor.getColumnIndex(colId)));
          break;
        default:
          retValue = cursor.getString(cursor.getColumnIndex(colId));
          break;
        }
      }
    } finally {
      // The cursor is closed even when reading throws.
      if (null != cursor) {
        cursor.close();
      }
    }
    return retValue;
  }

  public static class ColumnKeys {
    /**
     * Example: a suffix "0" gives "key_db_table_uri_0" first and "key_db_selection_0" last.
     */
    public static String[] buildKeyNames(String val) {
      String tableKey = "key_db_table_uri_" + val;
      String columnKey = "key_db_column_id_" + val;
      String columnField = "key_db_column_slot_" + val;
      String type = "key_db_cursor_type_" + val;
      String select = "key_db_selection_" + val;
      return new String[] { tableKey, columnKey, columnField, type, select };
    }

    public static int[] getCursorTypes() {
      // Five values in the same order as the keys from buildKeyNames.
      return new int[] { 2102277, 2102277, 2102277, 2102273, 2102277 };
    }
  }
}
