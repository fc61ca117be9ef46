/*
 * Routes an app ops check: route reads model_case_id from the bundle, selectCase builds a new case
 * object for 3501 or 3502, and that case reads its own keys from the same bundle and asks a new
 * AppOpsPermissionChecker. An unknown id returns errCode -3 with no value. The slot argument is
 * handed on, but neither case reads it.
 */
package quaranex.dualsim;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 分发：app ops 权限检查（parseSlotExtended），由 {@link AppOpsPermissionChecker} 取值。
 * The value is the checker's answer: 0 granted, -1 denied.
 */
public class PermissionCaseRouter extends ModelBase implements CaseContracts.SlotRouteCase {

    /* 入口 */
    @Override
    public CaseResult route(int simSlot, Context context, Bundle extra) {
        // Bundle.getInt gives 0 for a missing key, so a bundle without model_case_id also ends in
        // -3.
        int modelCaseId = extra.getInt("model_case_id");
        CaseContracts.SlotRouteCase testCase = selectCase(modelCaseId);
        if (null == testCase) {
            return new CaseResult(-3, null);
        }
        return testCase.route(simSlot, context, extra);
    }

    /** 根据配置选择检查策略实例 */
    public CaseContracts.SlotRouteCase selectCase(int modelCaseId) {
        // Each call builds a fresh case; as inner classes, the cases each hold a reference to this
        // router.
        switch (modelCaseId) {
            case 3501:
                return new OpCodePermissionCase();
            case 3502:
                return new OpNamePermissionCase();
            default:
                return null;
        }
    }

    /** 按 op 编号检查
     *
     */
    public class OpCodePermissionCase extends ModelCase implements CaseContracts.SlotRouteCase {

        public OpCodePermissionCase() {
            super(3501, new String[]{"op_type"}, new int[]{2102273});
        }

        @Override
        public CaseResult route(int simSlot, Context context, Bundle extra) {
            // A missing op_type reads as 0 and is still checked; errCode is 0 whatever the checker
            // answers.
            int opType = extra.getInt("op_type");
            AppOpsPermissionChecker checker = new AppOpsPermissionChecker(context);
            return new CaseResult(0, checker.checkPermissionByCode(opType));
        }
    }

    /** 按 op 字段名与权限名检查
     *
     */
    public class OpNamePermissionCase extends ModelCase implements CaseContracts.SlotRouteCase {

        public OpNamePermissionCase() {
            super(3502, new String[]{"op_name", "permission_name"}, new int[]{2102277, 2102277});
        }

        @Override
        public CaseResult route(int simSlot, Context context, Bundle extra) {
            String opName = extra.getString("op_name");
            String permission = extra.getString("permission_name");
            // Both names are needed to ask anything: without them errCode is -1.
            if (TextUtils.isEmpty(opName) || TextUtils.isEmpty(permission)) {
                return new CaseResult(-1, null);
            }
            AppOpsPermissionChecker checker = new AppOpsPermissionChecker(context);
            return new CaseResult(0, checker.checkOpPermission(opName, permission));
        }
    }
}
