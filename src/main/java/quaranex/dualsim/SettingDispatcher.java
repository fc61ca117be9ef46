/*
 * Reads one system setting as a string: handle picks a case by model_case_id, and case 3101 takes
 * setting_table and setting_name from the bundle and queries the matching Settings table through
 * the context's ContentResolver. Any other case id returns errCode -3 with no value.
 */
package quaranex.dualsim;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 分发：系统设置项的读取（parseBasic）。
 *
 * <p>setting_table 选择设置表：1 System，2 Secure，3 Global。
 */
public class SettingDispatcher extends ModelBase implements CaseContracts.ContextCase {

    /* 入口 */
    @Override
    public CaseResult handle(Context context, Bundle extra) {
        int modelCaseId = extra.getInt("model_case_id");
        CaseContracts.ContextCase testCase = selectQuery(modelCaseId);
        if (null == testCase) {
            return new CaseResult(-3, null);
        }
        return testCase.handle(context, extra);
    }

    /** 根据配置选择查询策略实例 */
    public CaseContracts.ContextCase selectQuery(int modelCaseId) {
        switch (modelCaseId) {
            case 3101:
                return new SettingStringQuery();
            default:
                return null;
        }
    }

    /** 设置项的字符串值，没有该项时为 null
     *
     */
    public class SettingStringQuery extends ModelCase implements CaseContracts.ContextCase {

        public SettingStringQuery() {
            super(3101, new String[]{"setting_table", "setting_name"}, new int[]{2102273, 2102277});
        }

        @Override
        public CaseResult handle(Context context, Bundle extra) {
            int errCode = 0;
            // valStr stays null on every failure path, so a -1 result never carries a value.
            String valStr = null;

            int table = extra.getInt("setting_table");
            String name = extra.getString("setting_name");

            // An unknown table or a missing name reads nothing and gives errCode -1.
            do {
                if (TextUtils.isEmpty(name)) {
                    errCode = -1;
                    break;
                }
                // Any Throwable from the resolver or the Settings call becomes errCode -1 instead
                // of reaching the caller.
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Example: table 2 with a name that has no entry reads Settings.Secure and
                    // returns errCode 0 with a null value.
                    if (table == 1) {
                        valStr = Settings.System.getString(cr, name);
                    } else if (table == 2) {
                        valStr = Settings.Secure.getString(cr, name);
                    } else if (table == 3) {
                        valStr = Settings.Global.getString(cr, name);
                    } else {
                        errCode = -1;
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }
            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }
}
