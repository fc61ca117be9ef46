/*
 * Checks whether the app holds one of a few permissions by combining the AppOps mode for an op
 * with the ordinary permission check, only on API 19 to 27. The constructor captures the
 * AppOpsManager, finds the int-based checkOp overload by reflection and reads the MODE_ALLOWED and
 * MODE_DEFAULT constants. checkPermissionByCode maps an op number to a permission,
 * checkPermissionCompat decides whether AppOps must be asked, and checkOpPermission resolves the
 * op constant by name and turns the returned mode into a grant or denial.
 */
package quaranex.dualsim;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * check app permission(only configed app ops,not full permission list).
 * support Android>=kitkat and Android<P to work
 *
 */
public class AppOpsPermissionChecker {
  /**
   * Stays null outside the supported SDK range or when the lookup fails, which makes
   * checkOpPermission report denied.
   */
  protected Method checkOpMethod;
  protected AppOpsManager appOps;
  protected Context context;
  /**
   * If the method was found but the field reads failed, both modes stay 0; since defaultMode is
   * compared first, a mode of 0 then falls back to the package manager check.
   */
  protected int allowedMode;
  protected int defaultMode;

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public AppOpsPermissionChecker(final Context c) {
    // Outside API 19 to 27 every field keeps its default, so checkOpPermission would deny;
    // checkPermissionByCode returns before reaching it in that range anyway.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT /* 19 */
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.P /* 28 */) {
      context = c;
      appOps = (AppOpsManager) c.getSystemService(c.APP_OPS_SERVICE);
      try {
        // Parameters are op number, uid and package name, matching the invoke call in
        // checkOpPermission.
        checkOpMethod = AppOpsManager.class.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
        final Field allowedField = AppOpsManager.class.getField("MODE_ALLOWED"); // 目前0
        final Field defaultField = AppOpsManager.class.getField("MODE_DEFAULT"); // 目前3
        allowedField.setAccessible(true);
        defaultField.setAccessible(true);
        // The fields are static, so the object passed to getInt is ignored.
        allowedMode = allowedField.getInt(AppOpsManager.class);
        defaultMode = defaultField.getInt(AppOpsManager.class);
      } catch (final Throwable t) {
        // ignore
      }
    }

  }

  /**
   * 根据opsType 来判断是否有权限并返回
   *
   * @param opType AppOps 的 op 编号
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public int checkPermissionByCode(final int opType) {

    // Below KitKat there is no AppOps service to ask, so every code counts as granted.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return PackageManager.PERMISSION_GRANTED;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Equals PackageManager.PERMISSION_DENIED, so callers see these versions as denied.
      return -1;
    }

    // Only five op numbers are known; for example 14 is checked as READ_SMS, and any other number
    // returns -1.
    switch (opType) {
    case 7:
      return checkPermissionCompat(opType, "android.permission.GET_PACKAGE_SIZE");
    case 11:
      return checkPermissionCompat(opType, Manifest.permission.READ_CALL_LOG);
    case 14:
      return checkPermissionCompat(opType, Manifest.permission.READ_SMS);
    case 21:
      return checkPermissionCompat(opType, Manifest.permission.READ_CONTACTS);
    case 24:
      return checkPermissionCompat(opType, Manifest.permission.ACCESS_FINE_LOCATION);
    default:
      // not in list
      return -1;
    }

  }

  /**
   * 主要是做权限的兼容处理
   */
  private int checkPermissionCompat(final int opType, final String permission) {
    int ret = PackageManager.PERMISSION_GRANTED;
    // Before M, or with no context, the result is granted without any check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
      final int  targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
      // Apps targeting below M get their permissions at install time, so the permission check
      // alone reports granted even after the user restricts the op; the AppOps mode is asked
      // instead.
      if (targetSdkVersion < Build.VERSION_CODES.M) {
        String op = null;
        // Code 7 has no op name here, so it falls through to the plain permission check.
        switch (opType) {
        case 21:
          op = "OP_READ_CONTACTS";
          break;
        case 24:
          op = "OP_FINE_LOCATION";
          break;
        case 14:
          op = "OP_READ_SMS";
          break;
        case 11:
          op = "OP_READ_CALL_LOG";
          break;
        default:
          break;
        }
        if (op != null) {
          return checkOpPermission(op, permission);
        }
      }
      // Reached for apps targeting M or above, and for code 7 at any target.
      return context.checkCallingOrSelfPermission(permission);
    } else {
      return ret;
    }
  }


  /**
   * @param opType
   *          AppOpsManager 中 op 常量的字段名，如 OP_READ_SMS
   * @param permission
   *          对应的权限值,如Manifest.permission.YYY
   * @return 0 为有权限，-1 为无权限
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public int checkOpPermission(final String opType, final String permission) {

    // Any piece missing from the constructor's reflection means denied.
    if (context == null || appOps == null || checkOpMethod == null ) {
      return PackageManager.PERMISSION_DENIED;
    }
    int ret = PackageManager.PERMISSION_GRANTED;
    try {
      // An unknown name makes getField throw, which the catch below turns into denied.
      final Field field = AppOpsManager.class.getField(opType);
      if (field == null) {
        return ret;
      }
      field.setAccessible(true);
      // The op number is read from the named constant and checked for this process's uid and
      // package.
      final int mode = (Integer) checkOpMethod.invoke(appOps, field.getInt(AppOpsManager.class), Process.myUid(), context.getPackageName());
      // Default mode defers to the permission check, allowed grants, and any other mode, such as
      // ignored or errored, denies.
      if (mode == defaultMode) {
        // default 模式下回退到 pm 的权限检查
        ret = context.checkCallingOrSelfPermission(permission);
      } else if (mode == allowedMode) {
        ret = PackageManager.PERMISSION_GRANTED;
      } else {
        ret = PackageManager.PERMISSION_DENIED;
      }
    } catch (final Throwable ignore) {
      // Any reflection or invocation failure counts as denied.
      ret = PackageManager.PERMISSION_DENIED;
    }
    return ret;
  }

}
