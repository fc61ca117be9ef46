/*
 * Routes a Bundle to a case handler by its model_case_id and returns that handler's CaseResult.
 * Only id 3401 has a handler, and it answers with the Bundle's data_value when that value is a
 * Boolean.
 */
package quaranex.dualsim;

import android.os.Bundle;

/**
 * 分发：配置中的布尔值（parseOnly），不需要 Context。
 */
public class BooleanDispatcher extends ModelBase implements CaseContracts.BundleCase {

    /* 入口 */
    @Override
    public CaseResult handle(Bundle extra) {
        // getInt gives 0 when the key is absent, so a Bundle without model_case_id gets the -3
        // result.
        int modelCaseId = extra.getInt("model_case_id");
        CaseContracts.BundleCase testCase = selectQuery(modelCaseId);
        if (null == testCase) {
            // An unknown id gives errCode -3 with no value, which keeps it apart from the -1 for a
            // missing or non-boolean data_value.
            return new CaseResult(-3, null);
        }
        return testCase.handle(extra);
    }

    /** 根据配置选择查询策略实例 */
    public CaseContracts.BundleCase selectQuery(int modelCaseId) {
        switch (modelCaseId) {
            case 3401:
                return new BooleanValueQuery();
            default:
                return null;
        }
    }

    /** 返回 data_value 的布尔值
     *
     */
    public class BooleanValueQuery extends ModelCase implements CaseContracts.BundleCase {

        public BooleanValueQuery() {
            super(3401, new String[]{"data_value"}, new int[]{2102275});
        }

        @Override
        public CaseResult handle(Bundle extra) {
            // A missing data_value, or one filled under another type, is no answer: errCode -1.
            Object val = extra.get("data_value");
            if (!(val instanceof Boolean)) {
                return new CaseResult(-1, null);
            }
            // The Bundle's Boolean object itself is returned as the value, with errCode 0.
            return new CaseResult(0, val);
        }
    }
}
