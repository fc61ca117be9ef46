/*
 * Routes a SIM-slot lookup to one strategy chosen by the integer "model_case_id" in the request
 * Bundle, and returns that strategy's CaseResult. Each nested strategy reads its own keys from the
 * same Bundle and resolves a value for the slot. It does this through a content-provider query, a
 * system service, a static getDefault factory or reflective calls on a named class. Strategies
 * that catch errors report them as error code -1, and an unmapped id yields -3. The dispatcher
 * builds a fresh strategy on every call, so nothing is shared between lookups beyond the Context
 * and Bundle passed in.
 */
package quaranex.dualsim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 分发：收敛到“模型 + 查询策略”
 *
 * <p>主要架构思路：
 * <ul>
 *     <li>把 “模型” 定义好。形如：
 *     <ul>
 *         <li>模型ID</li>
 *         <li>模型复用参数 keys</li>
 *         <li>模型复用参数 类型</li>
 *     </ul>
 *     </li>
 *     <li>把 模型 和 查询策略 绑定起来
 *
 *     <ul>
 *         <li>参数解析</li>
 *         <li>查询器调用</li>
 *         <li>结果封装</li>
 *     </ul>
 *     </li>
 *
 *     <li>通过模型参数ID，选择对应的 [模型-查询+参数+结果]
 *     <p>流程模板：
 *     <pre>
 *     {@link CaseContracts.SlotLookupCase#handleSlot(int, Context, Bundle)} 接口实现：
 *         1. 从 extras 取参数
 *         2. 调用查询策略
 *         3. 返回 {@link CaseResult}
 *     </pre>
 *     </p>
 *     </li>
 * </ul>
 * </p>
 */

public class QueryDispatcher extends ModelBase implements CaseContracts.SlotLookupCase {

    /* 入口 */
    @Override
    public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
        // [0010] 通过 id 选择对应的处理实例
        int modelCaseId = extra.getInt("model_case_id");
        // selectQuery builds a new instance per call; the strategies are inner (non-static)
        // classes, so they need this enclosing dispatcher to be constructed.
        CaseContracts.SlotLookupCase testCase = selectQuery(modelCaseId);
        if (null == testCase) {
            // -3 keeps an unmapped id apart from the -1 that strategies use for thrown errors; a
            // missing "model_case_id" reads as 0 from getInt, which matches no case and lands
            // here.
            return new CaseResult(-3, null);
        }
        // [0010]  使用选定的实例 执行查询
        return testCase.handleSlot(simSlot, context, extra);
    }

    /** 根据配置选择查询策略实例 */
    public CaseContracts.SlotLookupCase selectQuery(int modelCaseId) {
        // 3001 and 3002 share ValueQuery; ids between the listed ones (for example 3006 or 3023)
        // fall to default and return null.
        switch (modelCaseId) {
            case 3001:
            case 3002:
                return new ValueQuery();
            case 3003:
                return new SlotIdQuery();
            case 3004:
                return new ClassDataQuery();
            case 3005:
                return new ServiceMethodInvoker();
            case 3009:
                return new ServiceMethodQuery();
            case 3016:
                return new DisplayNameQuery();
            case 3020:
                return new SubscriberIdQuery();
            case 3021:
                return new ClassMethodQuery();
            case 3022:
                return new ReflectiveCallQuery();
            case 3024:
                return new MethodParamQuery();
            case 3025:
                return new DbQuery();
            default:
                return null;
        }
    }

    /** db 查询
     *
     */
    public class DbQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        /**
         * Passes the case id, the extras key names built from the "db" prefix and a parallel array
         * of type codes to ModelCase; handleSlot reads the same key array by index, so both must
         * use one prefix and one order.
         */
        public DbQuery() {
            super(3025, SimDbQuery.ColumnKeys.buildKeyNames("db"), SimDbQuery.ColumnKeys.getCursorTypes());
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            // No try/catch in this method, so errCode is always 0 here and any exception from
            // querySimColumn propagates to the caller of handleSlot.
            int errCode = 0;
            String valStr = null;

            // [0010] 根据key 取值
            String tablePath = extra.getString(SimDbQuery.ColumnKeys.buildKeyNames("db")[0]);
            String column    = extra.getString(SimDbQuery.ColumnKeys.buildKeyNames("db")[1]);
            String expectVal = extra.getString(SimDbQuery.ColumnKeys.buildKeyNames("db")[2]);
            // Index 3 is the only int of the five; when absent getInt gives 0, which is passed on
            // as the offset.
            int    simOffset = extra.getInt   (SimDbQuery.ColumnKeys.buildKeyNames("db")[3]);
            String simColumn = extra.getString(SimDbQuery.ColumnKeys.buildKeyNames("db")[4]);

            // [0020] 处理：使用 SimDbQuery 查询
            valStr = SimDbQuery.querySimColumn(context, simSlot,
                    tablePath, column, expectVal, simColumn, simOffset);

            // A null from querySimColumn (no matching row) is returned as-is with errCode 0.
            return new CaseResult(errCode, valStr);
        }
    }

    /** 通过 manager 反射取值，sub 参数可由第二个 manager 或数据库先取得
     *
     */
    public class MethodParamQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        /**
         * The 17 key names and 17 type codes line up by index: three control keys, three keys for
         * each of the two managers, two method names with a declared-lookup flag, then the five
         * "sim_" database keys.
         */
        public MethodParamQuery() {
            super(3024,
                    new String[]{"param_type", "has_param", "has_declared",

                            ReflectInvoker.buildNicKeys("manager0_")[0], ReflectInvoker.buildNicKeys("manager0_")[1],
                            ReflectInvoker.buildNicKeys("manager0_")[2],
                            ReflectInvoker.buildNicKeys("manager1_")[0], ReflectInvoker.buildNicKeys("manager1_")[1],
                            ReflectInvoker.buildNicKeys("manager1_")[2],

                            "first_method_name", "second_method_name", "has_declared2",
                            SimDbQuery.ColumnKeys.buildKeyNames("sim_")[0], SimDbQuery.ColumnKeys.buildKeyNames("sim_")[1],
                            SimDbQuery.ColumnKeys.buildKeyNames("sim_")[2], SimDbQuery.ColumnKeys.buildKeyNames("sim_")[3],
                            SimDbQuery.ColumnKeys.buildKeyNames("sim_")[4],
                    },
                    new int[]{2102273, 2102275, 2102275,

                            2102273, 2102277, 2102277,
                            2102273, 2102277, 2102277,

                            2102277, 2102277, 2102275,
                            2102277, 2102277, 2102277, 2102273, 2102277,
                    });
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            // Defaults to mode 1; values outside 1 to 7 match no case below, so valStr stays null
            // and errCode stays 0.
            int paramType = extra.getInt("param_type", 1);
            // 已获取的参数值
            boolean hasParam    = extra.getBoolean("has_param", true); // 有参数的方法标记
            // Both flags default to true, so an unconfigured case calls a declared method with
            // simSlot as its argument.
            boolean hasDeclared = extra.getBoolean("has_declared", true); // 申明的方法标记

            // key
            String[] key0 = ReflectInvoker.buildNicKeys("manager0_");
            String[] key1 = ReflectInvoker.buildNicKeys("manager1_");
            String key2m = "first_method_name";
            String key2m2 = "second_method_name";
            String key3hasD2 = "has_declared2";
            // The five "sim_" keys are read by index below: 0 table, 1 column, 2 query key, 3 int
            // query type, 4 target column, the same layout DbQuery uses with its own prefix.
            String[] key4 = SimDbQuery.ColumnKeys.buildKeyNames("sim_");

            // 第一个 manager 的参数
            int       manager0Type = extra.getInt(key0[0]);
            String    manager0Name = extra.getString(key0[1]);
            String    manager0Static = extra.getString(key0[2]);
            // 要执行的第一个方法名
            String    methodName = extra.getString(key2m);
            // 第二个 manager 的参数
            int       manager1Type = extra.getInt(key1[0]);
            String    manager1Name = extra.getString(key1[1]);
            String    manager1Static = extra.getString(key1[2]);
            // 如果是要使用第二个 manager 时，要执行的第二个 manager 方法
            String    method2Name = extra.getString(key2m2);
            // 第二个方法是否要使用声明的方法
            boolean   useDeclared = extra.getBoolean(key3hasD2, true);
            // db
            String    tableOid = extra.getString(key4[0]);
            String    columnName = extra.getString(key4[1]);
            // 参数
            String    queryKey = extra.getString(key4[2]);
            int       queryType = extra.getInt(key4[3]);
            // cursor 列
            String    tarColumn = extra.getString(key4[4]);

            // The do/while(false) wrapper lets break leave early with a null value and errCode 0,
            // without throwing.
            do {
                try {
                    // manager
                    Object manager = null;
                    // The first manager is needed by every mode, because the final method is
                    // always invoked on it; modes 2 to 7 differ only in how they get the argument.
                    manager = ReflectInvoker.invokeByType(manager0Type, manager0Name, manager0Static, context, simSlot);
                    if (null == manager) {
                        break;
                    }

                    switch (paramType) {
                        case 1: {
                            // 1. 一般情况，直接 简单路径取值
                            Object[] params = hasParam ? new Object[]{simSlot} : null;
                            // The cast to String throws ClassCastException for a non-String
                            // result; the catch below turns that into errCode -1.
                            String str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, params);
                            valStr = str;
                            break;
                        }
                        case 2: {
                            // 2. sub 取值
                            long sub = -1;
                            Object subManager = null;
                            subManager = ReflectInvoker.invokeByType(manager1Type, manager1Name, manager1Static, context, simSlot);
                            // Calls method2Name on the second manager with the slot and parses its
                            // text as a long; for example "3" gives sub 3, passed on as a boxed
                            // Long. A null result throws on toString and non-numeric text throws
                            // NumberFormatException, and both end in errCode -1.
                            String subStr = ReflectInvoker.invokeMethod(useDeclared, subManager, method2Name, new Object[]{simSlot}).toString();
                            if (!TextUtils.isEmpty(subStr)) {
                                sub = Long.valueOf(subStr);
                            }
                            String str = null;
                            if (sub >= 0) { // sub 有效时才进行下一步
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                        case 3: {
                            // 3. sub 转换取值：数组取到 sub 后使用
                            long sub = -1;
                            Object subManager = null;
                            subManager = ReflectInvoker.invokeByType(manager1Type, manager1Name, manager1Static, context, simSlot);
                            Object obSub = ReflectInvoker.invokeMethod(useDeclared, subManager, method2Name, new Object[]{simSlot});
                            // The second manager here returns a long array whose first element is
                            // the sub; for example [5, 6] gives 5, while a null or empty array
                            // leaves -1 and the final call is skipped.
                            long[] lArray = (long[]) obSub;
                            if (null != lArray && lArray.length > 0) {
                                sub = lArray[0];
                            }
                            String str = null;
                            if (sub >= 0) {
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                        case 4: {
                            // 4. 查 sub
                            long sub = -1;
                            // Mode 4 does not use the second manager; the sub comes from the
                            // database lookup configured by the "sim_" keys, for the given slot.
                            String strSub = SimDbQuery.querySimColumn(context, simSlot, tableOid, columnName, queryKey, tarColumn, queryType);
                            if (!TextUtils.isEmpty(strSub)) {
                                sub = Long.valueOf(strSub);
                            }
                            String str = null;
                            if (sub >= 0) {
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                        case 5: {
                            // 5. sub 取值
                            int sub = -1;
                            Object subManager = null;
                            subManager = ReflectInvoker.invokeByType(manager1Type, manager1Name, manager1Static, context, simSlot);
                            String subStr = ReflectInvoker.invokeMethod(useDeclared, subManager, method2Name, new Object[]{simSlot}).toString();
                            if (!TextUtils.isEmpty(subStr)) {
                                sub = Integer.valueOf(subStr);
                            }
                            String str = null;
                            if (sub >= 0) { // sub 有效时才进行下一步
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                        case 6: {
                            // 6. sub 转换取值：数组取到 sub 后使用
                            int sub = -1;
                            Object subManager = null;
                            subManager = ReflectInvoker.invokeByType(manager1Type, manager1Name, manager1Static, context, simSlot);
                            Object obSub = ReflectInvoker.invokeMethod(useDeclared, subManager, method2Name, new Object[]{simSlot});
                            // The cast expects an int array here; a long array or other type
                            // throws ClassCastException and ends in errCode -1.
                            int[] lArray = (int[]) obSub;
                            if (null != lArray && lArray.length > 0) {
                                sub = lArray[0];
                            }
                            String str = null;
                            if (sub >= 0) {
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                        case 7: {
                            // 7. 查 sub
                            int sub = -1;
                            // Same database lookup as mode 4; text such as "2" becomes int 2,
                            // while an empty or null result leaves the sentinel -1.
                            String strSub = SimDbQuery.querySimColumn(context, simSlot, tableOid, columnName, queryKey, tarColumn, queryType);
                            if (!TextUtils.isEmpty(strSub)) {
                                sub = Integer.valueOf(strSub);
                            }
                            String str = null;
                            if (sub >= 0) {
                                str = (String) ReflectInvoker.invokeMethod(hasDeclared, manager, methodName, new Object[]{sub});
                            }
                            valStr = str;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }

            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }

    /** 带参数的反射调用
     *
     */
    public class ReflectiveCallQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        /**
         * The six keys carry the target class name, two method names, how the object is obtained,
         * how it is called, and an optional slot override.
         */
        public ReflectiveCallQuery() {
            super(3022,
                    new String[]{"class_name", "function_name", "function_name2",
                            "construct_type", "invoke_type", "sim_value"},
                    new int[]{2102277, 2102277, 2102277,
                            2102273, 2102273, 2102273});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            String className  = extra.getString("class_name");
            String funcName   = extra.getString("function_name");
            String funcName2  = extra.getString("function_name2");
            int constructType = extra.getInt("construct_type");
            int invokeType    = extra.getInt("invoke_type");
            // -2 marks "sim_value not set"; for example with sim_value absent and simSlot 1 the
            // methods get 1, while sim_value 0 makes them get 0. The getDefault(int) factory below
            // still receives simSlot, not this override.
            int simIndex      = extra.getInt("sim_value", -2);

            if (simIndex == -2) {
                simIndex = simSlot;
            }

            do {
                Object obj = null;
                try {
                    // construct_type chooses among five ways to obtain the object, 0 to 4; any
                    // other value leaves obj null, which breaks out below.
                    if (constructType == 0) {
                        // 通过静态 getDefault() 获取对象
                        obj = ReflectInvoker.invokeStaticArgs(className, "getDefault", null);
                    } else if (constructType == 1) {
                        // 通过静态 getDefault(simSlot) 获取对象
                        obj = ReflectInvoker.invokeStaticArgs(className, "getDefault", new Object[]{simSlot});
                    } else if (constructType == 2) {
                        // 按服务名获取系统服务
                        obj = context.getSystemService(className);
                    } else if (constructType == 3) {
                        // 无参构造对象
                        obj = ReflectInvoker.newInstanceNoArgs(className);
                    } else if (constructType == 4) {
                        // 以 Context 为参数构造对象
                        Object[] mArgv = new Object[]{context};
                        Class<?>[] argc = new Class[]{Context.class};
                        obj = ReflectInvoker.newInstanceWithTypes(className, mArgv, argc);
                    }
                    // Leaving here gives a null value with errCode 0, the same as an unknown
                    // invoke_type below.
                    if (obj == null) {
                        break;
                    }
                    // invoke_type 11 calls a public no-arg method, 12 a declared method taking one
                    // int, and 13 chains two calls; other values leave valStr null.
                    if (invokeType == 11) {
                        // 调用无参方法
                        valStr = (String) ReflectInvoker.invokePublicNoArgs(obj, funcName);
                    } else if (invokeType == 12) {
                        // 调用声明的 int 参数方法
                        valStr = (String) ReflectInvoker.invokeDeclaredWithTypes(obj,
                                funcName, new Class[]{int.class}, new Object[]{simIndex});
                    } else if (invokeType == 13) {
                        // 先取中间对象
                        Object mObject = ReflectInvoker.invokePublicNoArgs(obj, funcName);
                        // 再调用其带 sim 参数的方法
                        String sim = null;
                        // In mode 13 funcName returns an intermediate object and funcName2 is then
                        // called on it with simIndex; a null intermediate yields a null value
                        // without an error.
                        if (mObject != null) {
                            sim = (String) ReflectInvoker.invokePublic(mObject, funcName2, new Object[]{simIndex});
                        }
                        valStr = sim;
                    }

                } catch (Throwable e) {
                    errCode = -1;
                }
            } while (false);

            return new CaseResult(errCode, valStr);
        }
    }

    /** sim 的 subscribe id 获取
     *
     */
    @SuppressLint("MissingPermission")
    public class SubscriberIdQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        public SubscriberIdQuery() {
            // Takes no extras keys, so both arrays passed to ModelCase are null.
            super(3020, null, null);
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Uses the default TelephonyManager, so simSlot does not affect the result; a
                // missing phone-state permission throws SecurityException, which the catch reports
                // as -1.
                valStr = tm.getSubscriberId();
            } catch (Throwable e) {
                errCode = -1;
            }

            return new CaseResult(errCode, valStr);
        }
    }

    /** 运营商名称查询
     *
     */
    public class DisplayNameQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        public DisplayNameQuery() {
            // display_name_strings holds the configured fallback names, index 0 for slot 0 and
            // index 1 for slot 1; the other three keys name the provider Uri and its two columns.
            super(3016, new String[]{"table_uri", "column_display_name", "column_slot", "display_name_strings"},
                    new int[]{2102277, 2102277, 2102277, 2102278});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            // 数据库中的键值
            String string_uri = extra.getString("table_uri");
            String column_display_name = extra.getString("column_display_name");
            String column_slot = extra.getString("column_slot");
            String[] displayNameStrings = extra.getStringArray("display_name_strings");
            Uri uri = Uri.parse(string_uri);

            String displayNameCard1 = null;
            String displayNameCard2 = null;
            // Both slots are queried whatever simSlot is, because the choice below compares the
            // two names.
            ContentQuerier contentQuerier = new ContentQuerier(context);

            // 处理查询
            do {
                SafeCursor cur0 = null;
                try {
                    // 获取sim1或者sim2的简称
                    cur0 = contentQuerier.query(uri,
                            new String[]{column_display_name, column_slot},
                            column_slot + " = ?",
                            new String[]{String.valueOf(0)}, null);
                    // A null cursor or an empty result leaves displayNameCard1 null, which later
                    // forces the configured fallback name.
                    if (null != cur0) {
                        if (cur0.moveToFirst()) {
                            displayNameCard1 = cur0.getString(cur0.getColumnIndex(column_display_name));
                            // A name with the two-character prefix drops it and keeps at most
                            // three more characters. For example a 7-character name keeps indices
                            // 2 to 4, and a 4-character name keeps its last two characters.
                            if (displayNameCard1 != null && displayNameCard1.startsWith("中国")) {
                                if (displayNameCard1.length() > 5) {
                                    displayNameCard1 = displayNameCard1.substring(2, 5);
                                } else {
                                    displayNameCard1 = displayNameCard1.substring(2);
                                }
                            }
                        }

                        cur0.close();
                    }

                    // Same query for the row whose slot column is 1; a throw in either query skips
                    // the rest of this block with errCode -1, and the fallback below is then used.
                    SafeCursor cur1 = contentQuerier.query(uri,
                            new String[]{column_display_name, column_slot},
                            column_slot + " = ?",
                            new String[]{String.valueOf(1)}, null);
                    if (null != cur1) {
                        if (cur1.moveToFirst()) {
                            displayNameCard2 = cur1.getString(cur1.getColumnIndex(column_display_name));
                            // Same trimming as for slot 0, so the two names are compared in the
                            // same shortened form.
                            if (displayNameCard2 != null && displayNameCard2.startsWith("中国")) {
                                if (displayNameCard2.length() > 5) {
                                    displayNameCard2 = displayNameCard2.substring(2, 5);
                                } else {
                                    displayNameCard2 = displayNameCard2.substring(2);
                                }
                            }
                        }
                        cur1.close();
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }
            } while (false);

            // 比较选择最终值
            do {
                // If either slot has no name, comparing is impossible, so the configured name for
                // the slot is returned.
                if (null == displayNameCard1 || null == displayNameCard2) {
                    break;
                }

                // Names shorter than two characters also take the fallback; this guard keeps
                // substring(0, 2) from throwing.
                if (displayNameCard1.length() < 2 || displayNameCard2.length() < 2) {
                    break;
                }

                // 如果前两个字相等，取配置的名称
                String displayNameCard1PreString = displayNameCard1.substring(0, 2);
                String displayNameCard2PreString = displayNameCard2.substring(0, 2);
                // Equal two-character starts mean the two names cannot be told apart, so the
                // configured names are used. For example "ABx" and "ABy" both start "AB" and give
                // displayNameStrings[1] for slot 1. Different starts return the slot's own name,
                // and any simSlot other than 1 is treated as slot 0.
                if (null != displayNameCard1PreString && !"".equals(displayNameCard1PreString)
                        && null != displayNameCard2PreString && !"".equals(displayNameCard2PreString)
                        && displayNameCard1PreString.equals(displayNameCard2PreString)) {

                    if (simSlot == 1) {
                        valStr = displayNameStrings[1];
                    } else {
                        valStr = displayNameStrings[0];
                    }
                } else {
                    if (simSlot == 1) {
                        valStr = displayNameCard2;
                    } else {
                        valStr = displayNameCard1;
                    }
                }

                // Returning here skips the default assignment below; errCode is still 0 because
                // both queries succeeded to reach this point.
                return new CaseResult(errCode, valStr);

            } while (false);
            // 不在几种情况下，取默认值
            if (simSlot == 1) {
                // This line has no try/catch; if display_name_strings is absent, getStringArray
                // returns null and indexing it throws out of handleSlot.
                valStr = displayNameStrings[1];
            } else {
                valStr = displayNameStrings[0];
            }

            return new CaseResult(errCode, valStr);
        }
    }

    /** 类方法查询
     *
     */
    public class ClassMethodQuery extends ModelCase implements CaseContracts.SlotLookupCase {

        /**
         * Keys are the class name, the method name and an optional slot override read as an int.
         */
        public ClassMethodQuery() {
            super(3021, new String[]{"class_name", "method_name", "sim_slot_value"},
                    new int[]{2102277, 2102277, 2102273});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            // 反射信息
            String className = extra.getString("class_name");
            String funcName = extra.getString("method_name");
            // Unlike ReflectiveCallQuery, the override replaces simSlot itself; -2 means the key
            // is absent and the incoming slot is kept.
            int simIndex = extra.getInt("sim_slot_value", -2);

            if (simIndex != -2) {
                simSlot = simIndex;
            }

            do {
                Class<?> cls = null;
                Constructor constructor = null;
                Object targetObject = null;
                Method method = null;
                try {
                    // 以 Context 反射构造目标对象
                    cls = Class.forName(className);
                    if (null != cls) {
                        constructor = cls.getConstructor(android.content.Context.class);
                        targetObject = constructor.newInstance(context);
                        method = cls.getDeclaredMethod(funcName, int.class);
                        if (null != method) {
                            method.setAccessible(true);
                            try {
                                // A failure inside the call and a failure while building the
                                // object both give errCode -1 with valStr left null; the inner
                                // catch does not change the outcome.
                                valStr = (String) method.invoke(targetObject, simSlot);
                            } catch (Throwable e) {
                                errCode = -1;
                            }
                        }
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }
            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }

    /** 反射调用类方法：is_string 时返回方法结果，否则返回配置的 data_value
     *
     */
    public class ClassDataQuery extends ModelCase implements CaseContracts.SlotLookupCase {
        /**
         * Keys are the class name, the method name, the value to return, and a flag choosing
         * between the method's own result and that value.
         */
        public ClassDataQuery() {
            super(3004, new String[]{"service_name", "method_name", "data_value", "is_string"},
                    new int[]{2102277, 2102277, 2102277, 2102275});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            String className = extra.getString("service_name");
            String funcName = extra.getString("method_name");
            String data_value = extra.getString("data_value");
            // Defaults to false, so an unconfigured case returns data_value rather than the
            // method's result.
            boolean isString = extra.getBoolean("is_string", false);

            do {
                int defaultSim = -1;
                Class<?> cls = null;
                Constructor constructor = null;
                Object targetObject = null;
                Method method = null;
                try {
                    // 以 Context 反射构造目标对象
                    cls = Class.forName(className);
                    if (null != cls) {
                        constructor = cls.getConstructor(android.content.Context.class);
                        targetObject = constructor.newInstance(context);
                        method = cls.getDeclaredMethod(funcName, int.class);
                        if (null != method) {
                            method.setAccessible(true);
                            // With is_string set, the method's String result is returned at once,
                            // null included, and data_value is never used.
                            if (isString) {
                                try {
                                    valStr = (String) method.invoke(targetObject, simSlot);
                                } catch (Throwable e) {
                                    errCode = -1;
                                }
                                return new CaseResult(errCode, valStr);
                            } else {
                                // The result must be an Integer to unbox; the number itself does
                                // not change what is returned, because data_value is assigned in
                                // both branches below. A failed call shows only through errCode
                                // -1.
                                defaultSim = (int) method.invoke(targetObject, simSlot);
                            }
                        }
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }
                // 两种情况都返回 data_value
                if (defaultSim == 2) {
                    valStr = data_value;
                } else {
                    valStr = data_value;
                }
            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }

    /** 服务方法调用
     *
     */
    public class ServiceMethodQuery extends ModelCase implements CaseContracts.SlotLookupCase {
        /**
         * The seven keys choose between a system service and a static getDefault factory, name the
         * method to call, and set whether the factory and the method each take the slot.
         */
        public ServiceMethodQuery() {
            super(3009,
                    new String[]{"is_get_service", "telephony_service", "class_name", "method_name", "has_para", "has_declared", "has_construct_para"},
                    new int[]{2102275, 2102277, 2102277, 2102277, 2102275, 2102275, 2102275});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            // getBoolean defaults to false, so without the key the object comes from className's
            // static getDefault.
            boolean isGetService = extra.getBoolean("is_get_service");
            // 服务名
            String serviceName = extra.getString("telephony_service");

            String className = extra.getString("class_name");
            String funcName = extra.getString("method_name");
            // 方法是否有参
            boolean hasPara = extra.getBoolean("has_para");
            // 方法是否声明
            boolean useDeclared = extra.getBoolean("has_declared", true);
            // 类构造方法是否有参
            boolean hasConstructPara = extra.getBoolean("has_construct_para", false);

            do {
                Object service = null;
                try {
                    if (isGetService) {
                        service = context.getSystemService(serviceName);
                    } else {
                        Object[] mArgs = null;
                        // 构造方法是否有 sim 参数
                        if (hasConstructPara) {
                            mArgs = new Object[]{simSlot};
                        }
                        service = ReflectInvoker.invokeStaticArgs(className, "getDefault", mArgs);
                    }
                } catch (Throwable e) {
                    // A failure here does not stop the method: service stays null, the call block
                    // below is skipped, and the result is a null value with -1.
                    errCode = -1;
                }

                try {
                    if (null != service) {
                        Object[] mArgs = null;
                        // 普通调用方法是否有 sim 参数
                        if (hasPara) {
                            // has_para defaults to false, so without it the method is called with
                            // no arguments.
                            mArgs = new Object[]{simSlot};
                        }

                        // 方法取值
                        if (useDeclared) {
                            // 是否用申明方法取值
                            valStr = (String) ReflectInvoker.invokeDeclared(service, funcName, mArgs);
                        } else {
                            valStr = (String) ReflectInvoker.invokePublic(service, funcName, mArgs);
                        }
                    }
                } catch (Throwable e) {
                    errCode = -1;
                }
            } while (false);

            return new CaseResult(errCode, valStr);
        }
    }

    /** 系统服务的声明方法调用
     *
     */
    public class ServiceMethodInvoker extends ModelCase implements CaseContracts.SlotLookupCase {
        /**
         * Keys are the method name, the system service name, whether the method takes the slot,
         * and an optional slot override.
         */
        public ServiceMethodInvoker() {
            super(3005, new String[]{"method_name", "service_name", "has_param", "sim_slot_value"},
                    new int[]{2102277, 2102277, 2102275, 2102273});
        }


        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            String serviceName = extra.getString("service_name");
            String methodName = extra.getString("method_name");
            boolean hasPara = extra.getBoolean("has_param", false);
            // -2 means "sim_slot_value not set"; any other value, 0 included, replaces simSlot for
            // the call.
            int simIndex = extra.getInt("sim_slot_value", -2);

            if (simIndex != -2) {
                simSlot = simIndex;
            }

            do {
                // A missing service name skips everything and returns a null value with errCode 0.
                if (null != serviceName) {
                    Object manager = null;
                    try {
                        manager = context.getSystemService(serviceName);
                        if (null != manager) {
                            Class<?> c2 = manager.getClass();
                            Method method = null;
                            Class<?>[] mPara = hasPara ? new Class[]{int.class} : null;
                            // Looked up on the runtime class of the service object with
                            // getDeclaredMethod, so only methods declared on that exact class are
                            // found. A null parameter-type array means a no-arg method, and a
                            // missing method throws NoSuchMethodException, giving -1.
                            method = c2.getDeclaredMethod(methodName, mPara);
                            if (null != method) {
                                method.setAccessible(true);
                                Object[] mArgv = hasPara ? new Object[]{simSlot} : null;
                                // With hasPara false the argument array is null, which reflection
                                // treats as a call with no arguments.
                                valStr = (String) method.invoke(manager, mArgv);
                            }
                        }
                    } catch (Throwable e) {
                        errCode = -1;
                    }
                }

            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }

    /**
     * Parses data_value as a content Uri, finds the row whose "slot" column equals simSlot, and
     * returns that row's "_id" as text.
     */
    public class SlotIdQuery extends ModelCase implements CaseContracts.SlotLookupCase {
        public SlotIdQuery() {
            super(3003, new String[]{"data_value"}, new int[]{2102277});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            String val = extra.getString("data_value");
            // -1 is returned as "-1" when no row matches or the query throws; for example no match
            // for slot 1 gives "-1" with errCode 0.
            int id = -1;
            Uri uri = Uri.parse(val);

            do {
                ContentQuerier contentQuerier = new ContentQuerier(context);
                SafeCursor cursor = null;
                try {
                    cursor = contentQuerier.query(uri, new String[]{"_id", "slot"}, "slot = ?", new String[]{String.valueOf(simSlot)}, null);
                    // Only the first matching row is read; a null cursor and an empty result are
                    // handled the same way.
                    if (null != cursor && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("_id");
                        id = cursor.getInt(index);
                    }
                } catch (Throwable e) {
                    errCode = -1;
                } finally {
                    // Closing in finally releases the cursor on success, on an empty result and
                    // after a throw alike.
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                }
            } while (false);

            // valStr is never null here, even on error, because id always holds a number.
            valStr = String.valueOf(id);
            return new CaseResult(errCode, valStr);
        }
    }

    /**
     * Returns the configured data_value unchanged, or null when the key is absent; it serves both
     * ids 3001 and 3002, though its constructor passes 3002 to ModelCase.
     */
    public class ValueQuery extends ModelCase implements CaseContracts.SlotLookupCase {
        public ValueQuery() {
            super(3002, new String[]{"data_value"}, new int[]{2102277});
        }

        @Override
        public CaseResult handleSlot(int simSlot, Context context, Bundle extra) {
            int errCode = 0;
            String valStr = null;

            String val = extra.getString("data_value");

            do {
                // No lookup happens here, so errCode is always 0.
                valStr = val;
            } while (false);
            return new CaseResult(errCode, valStr);
        }
    }

}
