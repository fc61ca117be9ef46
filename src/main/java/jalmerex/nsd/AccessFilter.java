/*
 * Decides, from the shared ChannelInfo configuration, whether a message code is primary or
 * secondary, and whether a host or the SIM operator is allowed. classifyCode checks the configured
 * primary list and then the secondary list, and falls back to built-in codes when a list is empty.
 * isAllowed reads a rule string and a mode: mode 0 filters hosts by AddressChecker and prefix
 * rules, and mode 1 filters by SIM operator prefix. Both methods re-read ChannelInfo on every
 * call, so a configuration change applies to the next call.
 */
package jalmerex.nsd;

import android.text.TextUtils;

public class AccessFilter {
    /**
     * Returns 1 for a primary code, 2 for a secondary code and 0 otherwise. A primary list that is
     * set but lacks the code falls through to the secondary check. An entry that is not a plain
     * integer, such as " 456" in "123, 456", makes parseInt throw, and the catch returns 0 even if
     * a later entry would match.
     */
    public static int classifyCode(int msgCode) {
        try {
            // 首先判断是否在主用经营码中
            String primaryCodes = ChannelInfo.getInstance().getPrimaryCodes();
            if (!TextUtils.isEmpty(primaryCodes)) {
                // A list of only commas, such as ",", splits to an empty array, so no primary code
                // matches and the secondary check still runs.
                String[] codesArray = primaryCodes.split(",");
                if (codesArray != null && codesArray.length > 0) {
                    for (String code : codesArray) {
                        if (Integer.parseInt(code) == msgCode) {
                            return 1;
                        }
                    }
                }
            } else {
                switch (msgCode) {
                    case 90063345:
                    case 90155946:
                    case 90350506:
                        return 1;
                }
            }

            // 再判断是否在次要经营码中
            String secondaryCodes = ChannelInfo.getInstance().getSecondaryCodes();
            if (!TextUtils.isEmpty(secondaryCodes)) {
                String[] codesArray = secondaryCodes.split(",");
                if (codesArray != null && codesArray.length > 0) {
                    for (String code : codesArray) {
                        if (Integer.parseInt(code) == msgCode) {
                            return 2;
                        }
                    }
                } else {
                    // A secondary list such as "," splits to nothing, so the result is 0 and the
                    // built-in codes are not tried.
                    return 0;
                }
            } else {
                switch (msgCode) {
                    case 90273612:
                    case 90332243:
                    case 90350781:
                        return 2;
                }
            }
        } catch (Throwable t) {
            //ignore
        }
        return 0;
    }

    /**
     * Returns false to block and true to allow. A rule string of exactly "#off" allows every host,
     * and so does any mode other than 0 or 1.
     */
    public static boolean isAllowed(String host) {
        String filterRules = ChannelInfo.getInstance().getFilterRules();

        int filterMode = ChannelInfo.getInstance().getFilterMode();

        // 当filterRules 为#off时关闭过滤校验功能
        boolean isOff = false;
        if (filterRules != null && "#off".equals(filterRules)) {
            isOff = true;
        }
        if (!isOff) {
            switch (filterMode) {
                case 0: {
                    if (host != null) {
                        int retCode = AddressChecker.checkAddress(host);
                        // AddressChecker codes 0 and 2 block the host before any prefix rule is
                        // tried.
                        if (retCode == 0 || retCode == 2) {
                            return false;
                        }
                        if (filterRules != null && !TextUtils.isEmpty(host)) {
                            // Each comma-separated rule is a host prefix. An empty rule string, or
                            // an empty entry as in "a,,b", gives an empty prefix, which every
                            // non-empty host starts with, so every such host is blocked.
                            String[] urls = filterRules.split(",");
                            if ((null != urls) && (urls.length > 0)) {
                                for (String url : urls) {
                                    if (host.startsWith(url)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 1: {
                    String simOperator = SimUtils.getSimOperator();
                    // Without a SIM operator there is nothing to match, so the host is allowed.
                    if (TextUtils.isEmpty(simOperator)) {
                        break;
                    }
                    if (!TextUtils.isEmpty(filterRules)) {
                        String[] operators = filterRules.split(",");
                        if ((null != operators) && (operators.length > 0)) {
                            for (String operator : operators) {
                                if (simOperator.startsWith(operator)) {
                                    //禁止使用标识的运营商
                                    return false;
                                }
                            }
                        }
                    } else {
                        if (simOperator.startsWith("ct") || simOperator.startsWith("cm")) {
                            //未配置规则时，默认禁止以ct、cm开头的运营商
                            return false;
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
