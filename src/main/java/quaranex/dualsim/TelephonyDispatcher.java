package quaranex.dualsim;

import android.content.Context;
import android.os.Bundle;

/**
 * 分发：sim 卡信息的查询（parseExtended），由 {@link SimInfo} 取值。
 */
public class TelephonyDispatcher extends ModelBase implements CaseContracts.ContextCase {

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
            case 3201:
                return new SimCountQuery();
            case 3202:
                return new SimSlotsQuery();
            case 3203:
                return new SimSubscriberIdQuery();
            default:
                return null;
        }
    }

    /** sim 卡数量
     *
     */
    public class SimCountQuery extends ModelCase implements CaseContracts.ContextCase {

        public SimCountQuery() {
            super(3201, null, null);
        }

        @Override
        public CaseResult handle(Context context, Bundle extra) {
            return new CaseResult(0, new SimInfo().getSimCount(context));
        }
    }

    /** 有 subscriber id 的卡槽列表
     *
     */
    public class SimSlotsQuery extends ModelCase implements CaseContracts.ContextCase {

        public SimSlotsQuery() {
            super(3202, null, null);
        }

        @Override
        public CaseResult handle(Context context, Bundle extra) {
            return new CaseResult(0, new SimInfo().getSimSlots(context));
        }
    }

    /** 卡槽 sim_slot_value 的 subscriber id，取不到时 errCode 为 -1
     *
     */
    public class SimSubscriberIdQuery extends ModelCase implements CaseContracts.ContextCase {

        public SimSubscriberIdQuery() {
            super(3203, new String[]{"sim_slot_value"}, new int[]{2102273});
        }

        @Override
        public CaseResult handle(Context context, Bundle extra) {
            int simSlot = extra.getInt("sim_slot_value");
            String valStr = new SimInfo().getSubscriberId(simSlot, context);
            return new CaseResult(null == valStr ? -1 : 0, valStr);
        }
    }
}
