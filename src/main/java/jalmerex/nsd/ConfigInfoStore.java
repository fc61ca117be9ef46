/*
 * Keeps one lazily created instance that reads and writes named settings through a ConfigAccessor
 * for the store named "ConfigInfo". Every getter and setter calls getConfig, which asks
 * ConfigStoreFactory for an accessor using SdkEnv's application context, so this object holds no
 * accessor and each call resolves one again. Getters pass a default that is returned when the key
 * is absent. Several cloud-side intervals default to -1, so a caller can tell an unset value from
 * any stored non-negative one. resetCtr ties many setters together to clear cached fetch results
 * in one call.
 */
package jalmerex.nsd;

public class ConfigInfoStore {
    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static ConfigInfoStore instance = null;
    private final String configName = "ConfigInfo";
    private final String firstRunTimeKey = "first_run_time";
    private final String appCodeVersionKey = "app_code_version";
    private final String appCodeOldVersionKey = "app_code_old_version";
    private final String scAcKey = "sc_ac";

    private ConfigInfoStore() {
    }

    /**
     * The unsynchronized test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each building an object.
     */
    public static ConfigInfoStore getInstance() {
        if (instance == null) {
            synchronized (ConfigInfoStore.class) {
                if (instance == null) {
                    instance = new ConfigInfoStore();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so a caller can open a store other than "ConfigInfo" through the same factory and
     * context.
     */
    public ConfigAccessor getStore(String filename) {
        return ConfigStoreFactory.getAccessor(SdkEnv.getAppContext(), filename);
    }

    /**
     * Fixed to the "ConfigInfo" store; every accessor below goes through this call.
     */
    public ConfigAccessor getConfig() {
        return getStore("ConfigInfo");
    }

    /**
     * Nothing in this class writes this key; an absent key reads as 0.
     */
    public long getScAc() {
        return getConfig().getLong("sc_ac", 0L);
    }

    /**
     * Returns -1 when the key was never written, which differs from any value setAe stores unless
     * a caller stores -1 itself.
     */
    public int getAe() {
        return getConfig().getInt("ae", -1);
    }

    public void setAe(int time) {
        getConfig().putInt("ae", time);
    }

    public long getAdTime() {
        return getConfig().getLong("ad", 0L);
    }

    public void setAdTime(long time) {
        getConfig().putLong("ad", time);
    }

    public void setSrGroup(int group) {
        getConfig().putInt("sr_g", group);
    }

    public void setPhoneFilterIps(String ips) {
        getConfig().putString("NET_GET_PHONE_FILTER_IPS", ips);
    }

    /**
     * Unlike the neighbouring string getters, this passes no default, so an absent key gives
     * whatever the one-argument getString of ConfigAccessor returns.
     */
    public String getPhoneFilterIps() {
        return getConfig().getString("NET_GET_PHONE_FILTER_IPS");
    }

    /**
     * Returns null when no value was stored, so callers must handle null.
     */
    public String getLastImsi() {
        return getConfig().getString("NET_GET_LAST_IMSI", null);
    }

    public void setLastImsi(String imsi) {
        getConfig().putString("NET_GET_LAST_IMSI", imsi);
    }

    public void setLastIp(String ip) {
        getConfig().putString("NET_GET_LAST_IP", ip);
    }

    public String getLastIp() {
        return getConfig().getString("NET_GET_LAST_IP", null);
    }

    /**
     * Returns null when nothing is cached; resetCtr writes null here to clear it.
     */
    public String getNumberCache() {
        return getConfig().getString("NET_GET_NUMBER_CACHE", null);
    }

    public void setNumberCache(String number) {
        getConfig().putString("NET_GET_NUMBER_CACHE", number);
    }

    public void setCloudNumberCacheOpen(boolean isOpen) {
        getConfig().putBoolean("CLOUD_PHONE_NUMBER_CACHE_OPEN", isOpen);
    }

    /**
     * Defaults to true, so the cache counts as open until false is stored.
     */
    public boolean isCloudNumberCacheOpen() {
        return getConfig().getBoolean("CLOUD_PHONE_NUMBER_CACHE_OPEN", true);
    }

    public String getCloudOrderCheck() {
        return getConfig().getString("CLOUD_ORDER_CHECK_ORDER", null);
    }

    public void setCloudOrderCheck(String value) {
        getConfig().putString("CLOUD_ORDER_CHECK_ORDER", value);
    }

    /**
     * The rule string and its time from getNprLastRuleTime sit under separate keys and are written
     * by separate calls, so one may change without the other.
     */
    public String getNprLastRule() {
        return getConfig().getString("r_nplr", null);
    }

    public void setNprLastRule(String rule) {
        getConfig().putString("r_nplr", rule);
    }

    public void setKcLastRule(String rule) {
        getConfig().putString("r_kclr", rule);
    }

    public String getKcLastRule() {
        return getConfig().getString("r_kclr", null);
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getNprLastRuleTime() {
        return getConfig().getLong("r_nplrt", 0L);
    }

    public void setNprLastRuleTime(long time) {
        getConfig().putLong("r_nplrt", time);
    }

    public long getKcLastRuleTime() {
        return getConfig().getLong("r_kclrt", 0L);
    }

    public void setKcLastRuleTime(long time) {
        getConfig().putLong("r_kclrt", time);
    }

    public long getPnLastFetchTime() {
        return getConfig().getLong("PN_LAST_FETCH_TIME", 0L);
    }

    public void setPnLastFetchTime(long time) {
        getConfig().putLong("PN_LAST_FETCH_TIME", time);
    }

    /**
     * -1 marks no recorded result, and resetCtr writes -1 back to return to that state.
     */
    public int getPnLastFetchResult() {
        return getConfig().getInt("PN_LAST_FATCH_RESULT", -1);
    }

    public void setPnLastFetchResult(int result) {
        getConfig().putInt("PN_LAST_FATCH_RESULT", result);
    }

    /**
     * An absent key reads as 86400, while the fail interval below defaults to 1800.
     */
    public long getPnFetchSucInterval() {
        return getConfig().getLong("PN_CTR_FETCH_SUC_INTERVAL", 86400L);
    }

    public void setPnFetchSucInterval(long time) {
        getConfig().putLong("PN_CTR_FETCH_SUC_INTERVAL", time);
    }

    public long getPnFetchFailInterval() {
        return getConfig().getLong("PN_CTR_FETCH_FAIL_INTERVAL", 1800L);
    }

    public void setPnFetchFailInterval(long time) {
        getConfig().putLong("PN_CTR_FETCH_FAIL_INTERVAL", time);
    }

    /**
     * The cloud variants default to -1 rather than a positive interval, which lets a caller detect
     * that no cloud value was stored.
     */
    public long getPnFetchSucIntervalCloud() {
        return getConfig().getLong("PN_CTR_FETCH_SUC_INTERVAL_CLOUD", -1L);
    }

    public void setPnFetchSucIntervalCloud(long time) {
        getConfig().putLong("PN_CTR_FETCH_SUC_INTERVAL_CLOUD", time);
    }

    public long getPnFetchFailIntervalCloud() {
        return getConfig().getLong("PN_CTR_FETCH_FAIL_INTERVAL_CLOUD", -1L);
    }

    public void setPnFetchFailIntervalCloud(long time) {
        getConfig().putLong("PN_CTR_FETCH_FAIL_INTERVAL_CLOUD", time);
    }

    public String getPnFailResultSetCloud() {
        return getConfig().getString("PN_CTR_FAIL_RESULT_SET_CLOUD", null);
    }

    public void setPnFailResultSetCloud(String resultSet) {
        getConfig().putString("PN_CTR_FAIL_RESULT_SET_CLOUD", resultSet);
    }

    public long getKcFetchInterval() {
        return getConfig().getLong("KC_CTR_FETCH_INTERVAL", 86400L);
    }

    public void setKcFetchInterval(long time) {
        getConfig().putLong("KC_CTR_FETCH_INTERVAL", time);
    }

    public long getKcFetchIntervalCloud() {
        return getConfig().getLong("KC_CTR_FETCH_INTERVAL_CLOUD", -1L);
    }

    public void setKcFetchIntervalCloud(long time) {
        getConfig().putLong("KC_CTR_FETCH_INTERVAL_CLOUD", time);
    }

    /**
     * Unlike the other cloud intervals, this one defaults to 1800 rather than -1, so an unset
     * value cannot be told apart from a stored 1800.
     */
    public long getKcFetchFailIntervalCloud() {
        return getConfig().getLong("KC_CTR_FETCH_FAIL_INTERVAL_CLOUD", 1800L);
    }

    public void setKcFetchFailIntervalCloud(long time) {
        getConfig().putLong("KC_CTR_FETCH_FAIL_INTERVAL_CLOUD", time);
    }

    /**
     * Returns -1 when absent; resetCtr with needClearProductCache true also writes -1 here.
     */
    public int getKcResultCache() {
        return getConfig().getInt("KC_CTR_RESULT_CACHE", -1);
    }

    public void setKcResultCache(int result) {
        getConfig().putInt("KC_CTR_RESULT_CACHE", result);
    }

    /**
     * An absent key reads as 0, but resetCtr(true) writes -1, so after a full reset this returns
     * -1 rather than the default.
     */
    public int getKcCodeCache() {
        return getConfig().getInt("KC_CTR_CODE_CACHE", 0);
    }

    public void setKcCodeCache(int code) {
        getConfig().putInt("KC_CTR_CODE_CACHE", code);
    }

    public String getKcResultSetting() {
        return getConfig().getString("KC_CTR_RESULT_SETTING", null);
    }

    public void setKcResultSetting(String setting) {
        getConfig().putString("KC_CTR_RESULT_SETTING", setting);
    }

    public long getKcLastFetchTime() {
        return getConfig().getLong("KC_CTR_LAST_FETCH_TIME", 0L);
    }

    public void setKcLastFetchTime(long time) {
        getConfig().putLong("KC_CTR_LAST_FETCH_TIME", time);
    }

    public String getKcOutData() {
        return getConfig().getString("KC_CTR_O_D", null);
    }

    public void setKcOutData(String outData) {
        getConfig().putString("KC_CTR_O_D", outData);
    }

    /**
     * Returns -1 when no value has been stored.
     */
    public int getLastSimCardReceived() {
        return getConfig().getInt("LAST_SIM_CARD_RECEIVED", -1);
    }

    public void setLastSimCardReceived(int value) {
        getConfig().putInt("LAST_SIM_CARD_RECEIVED", value);
    }

    /**
     * Both clear flags default to true, so each reads true until false is stored.
     */
    public boolean isClearCtr() {
        return getConfig().getBoolean("IS_CLEAR_CTR", true);
    }

    public void setClearCtr(boolean isClear) {
        getConfig().putBoolean("IS_CLEAR_CTR", isClear);
    }

    public boolean isClearCtrN() {
        return getConfig().getBoolean("IS_CLEAR_CTR_N", true);
    }

    public void setClearCtrN(boolean clear) {
        getConfig().putBoolean("IS_CLEAR_CTR_N", clear);
    }

    public String getKcLastPhoneNumber() {
        return getConfig().getString("KC_CTR_LAST_PHONE_NUMBER", null);
    }

    public void setKcLastPhoneNumber(String lastPhoneNumber) {
        getConfig().putString("KC_CTR_LAST_PHONE_NUMBER", lastPhoneNumber);
    }

    /**
     * Defaults to true until false is stored.
     */
    public boolean isKcCtrOpen() {
        return getConfig().getBoolean("KC_CTR_OPEN", true);
    }

    public void setKcCtrOpen(boolean open) {
        getConfig().putBoolean("KC_CTR_OPEN", open);
    }

    /**
     * An absent key reads as 1800, the same default as the fail interval.
     */
    public long getPnFetchSucNotAdapterInterval() {
        return getConfig().getLong("PN_CTR_FETCH_SUC_NOT_ADAPTER_INTERVAL", 1800L);
    }

    public void setPnFetchSucNotAdapterInterval(long time) {
        getConfig().putLong("PN_CTR_FETCH_SUC_NOT_ADAPTER_INTERVAL", time);
    }

    public long getPnFetchSucNotAdapterIntervalCloud() {
        return getConfig().getLong("PN_CTR_FETCH_SUC_NOT_ADAPTER_INTERVAL_CLOUD", -1L);
    }

    public void setPnFetchSucNotAdapterIntervalCloud(long time) {
        getConfig().putLong("PN_CTR_FETCH_SUC_NOT_ADAPTER_INTERVAL_CLOUD", time);
    }

    public long getPnTotalIntervalCloud() {
        return getConfig().getLong("PN_CTR_TOTAL_INTERVAL_CLOUD", -1L);
    }

    public void setPnTotalIntervalCloud(long time) {
        getConfig().putLong("PN_CTR_TOTAL_INTERVAL_CLOUD", time);
    }

    /**
     * Both switch states read 1 when never written.
     */
    public int getPnSwitchState() {
        return getConfig().getInt("pn_ss", 1);
    }

    public void setPnSwitchState(int state) {
        getConfig().putInt("pn_ss", state);
    }

    public int getKcSwitchState() {
        return getConfig().getInt("kc_ss", 1);
    }

    public void setKcSwitchState(int state) {
        getConfig().putInt("kc_ss", state);
    }

    /**
     * Any Exception from the accessor is swallowed and 0 is returned. That is the same value as an
     * absent key, so a caller cannot tell a failed read from no stored time.
     */
    public long getCtrLastTime() {
        try {
            return getConfig().getLong("ctr_l_t", 0L);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A failed write is dropped, and the caller gets no signal.
     */
    public void setCtrLastTime(long time) {
        try {
            getConfig().putLong("ctr_l_t", time);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing in this class writes this key; an absent key reads as 0.
     */
    public int getKcResultProductCache() {
        return getConfig().getInt("KC_CTR_RESULT_PRODUCT_CACHE", 0);
    }

    public String getKcResultDetailCache() {
        return getConfig().getString("KC_CTR_RESULT_DETAIL_CACHE", null);
    }

    public void setKcResultDetailCache(String detail) {
        getConfig().putString("KC_CTR_RESULT_DETAIL_CACHE", detail);
    }

    public void setOcRetryTimes(int times) {
        getConfig().putInt("oc_rt", times);
    }

    /**
     * An absent key reads as 3, while getNprRetryTimes defaults to 0.
     */
    public int getOcRetryTimes() {
        return getConfig().getInt("oc_rt", 3);
    }

    public int getNprRetryTimes() {
        return getConfig().getInt("np_r_t", 0);
    }

    public void setNprRetryTimes(int times) {
        getConfig().putInt("np_r_t", times);
    }

    /**
     * Always resets the Pn fetch time to 0 and the Pn fetch result to -1, and sets the number
     * cache and the setPgFileUrl value to null. With needClearProductCache true, it also sets the
     * Kc fetch time to 0, the result and code caches to -1, and the last phone number and out data
     * to null. For example, resetCtr(false) leaves getKcLastFetchTime at its prior value, while
     * getPnLastFetchTime returns 0. Each step is a separate accessor write.
     */
    public void resetCtr(boolean needClearProductCache) {
        setPnLastFetchTime(0);
        setPnLastFetchResult(-1);
        setNumberCache(null);
        if (needClearProductCache) {
            setKcLastFetchTime(0);
            setKcResultCache(-1);
            setKcLastPhoneNumber(null);
            setKcCodeCache(-1);
            setKcOutData(null);
        }
        // This runs after the optional block, so the file URL is cleared on both paths.
        setPgFileUrl(null);
    }

    /**
     * An absent key reads as 21600000.
     */
    public long getGcFetchInterval() {
        return getConfig().getLong("g_c_f_i", 21600000L);
    }

    public void setGcFetchInterval(long time) {
        getConfig().putLong("g_c_f_i", time);
    }

    /**
     * Defaults to true until false is stored.
     */
    public boolean isWifiUploadOnly() {
        return getConfig().getBoolean("w_u_s_u_l", true);
    }

    public void setWifiUploadOnly(boolean isOnly) {
        getConfig().putBoolean("w_u_s_u_l", isOnly);
    }

    public void setPgFileUrl(String url) {
        getConfig().putString("p_g_i_f_u", url);
    }

    public String getPgFileUrl() {
        return getConfig().getString("p_g_i_f_u", null);
    }

    public void setLastPn(String pn) {
        getConfig().putString("m_l_pn", pn);
    }

    public String getLastPn() {
        return getConfig().getString("m_l_pn", null);
    }

    public void setMPeriod(long interval) {
        getConfig().putLong("m_e_p", interval);
    }

    /**
     * The default 86400000 is one day in milliseconds. The cloud counterpart defaults to -1.
     */
    public long getMPeriod() {
        return getConfig().getLong("m_e_p", 86400000L);
    }

    public void setKcEnabled(boolean enabled) {
        getConfig().putBoolean("m_i_kc", enabled);
    }

    public long getMPeriodCloud() {
        return getConfig().getLong("m_e_p_c", -1L);
    }

    public void setMPeriodCloud(long interval) {
        getConfig().putLong("m_e_p_c", interval);
    }

    /**
     * Defaults to false, so the flag reads off until setKcEnabled(true) is called.
     */
    public boolean isKcEnabled() {
        return getConfig().getBoolean("m_i_kc", false);
    }

    public void setLastRefreshTime(long time) {
        getConfig().putLong("m_l_r_t", time);
    }

    /**
     * Returns 0 when no refresh time was stored.
     */
    public long getLastRefreshTime() {
        return getConfig().getLong("m_l_r_t", 0L);
    }

    public void setLastSendEventInterval(long interval) {
        getConfig().putLong("l_s_e_i", interval);
    }

    /**
     * An absent key reads as 3600.
     */
    public long getLastSendEventInterval() {
        return getConfig().getLong("l_s_e_i", 3600L);
    }
}
