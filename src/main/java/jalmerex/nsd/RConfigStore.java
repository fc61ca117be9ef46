/*
 * Holds a lazily created singleton that reads and writes settings in the "G_R_CONFIG" store. It
 * gets a ConfigAccessor from ConfigStoreFactory with SdkEnv's application context on every call.
 * Most accessors wrap the call in try/catch, so a failed read returns the missing-key default and
 * a failed write is dropped. Some accessors have no guard and let exceptions reach the caller. The
 * Conch setters only write, and isKcCcMsSwitch combines two keys, preferring the cached one
 * written by setKcCcMsSwitch(true, ...).
 */
package jalmerex.nsd;

public class RConfigStore {
    private static RConfigStore instance = null;

    private RConfigStore() {
    }

    /**
     * The lock here is ConfigInfoStore.class, so the first creation of this instance and of
     * ConfigInfoStore's instance contend for the same monitor. The inner null check still limits
     * creation to one object.
     */
    public static RConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigInfoStore.class) {
                if (instance == null) {
                    instance = new RConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so a caller may open any named store through the same factory and context.
     */
    public ConfigAccessor getStore(String filename) {
        return ConfigStoreFactory.getAccessor(SdkEnv.getAppContext(), filename);
    }

    public ConfigAccessor getConfig() {
        return getStore("G_R_CONFIG");
    }

    /**
     * Returns null when no filter is stored. There is no exception guard, so accessor failures
     * reach the caller.
     */
    public String getMncFilter() {
        return getConfig().getString("c_mnc_f", null);
    }

    public void setMncFilter(String filter) {
        getConfig().putString("c_mnc_f", filter);
    }

    /**
     * An absent key reads as 0.
     */
    public int getMncFilterPeriod() {
        return getConfig().getInt("c_mnc_f_p", 0);
    }

    public void setMncFilterPeriod(int period) {
        getConfig().putInt("c_mnc_f_p", period);
    }

    /**
     * Catches Throwable, Errors included, and returns null, which matches the absent-key default,
     * so the caller sees null in both cases.
     */
    public String getLastKey() {
        try {
            return getConfig().getString("r_lkr", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setLastKey(String key) {
        try {
            getConfig().putString("r_lkr", key);
        } catch (Throwable th) {
        }
    }

    /**
     * Failure and absence both yield 72; only a stored value differs.
     */
    public long getDriInterval() {
        try {
            return getConfig().getLong("r_dri", 72L);
        } catch (Throwable th) {
            return 72L;
        }
    }

    public void setDriInterval(long time) {
        try {
            getConfig().putLong("r_dri", time);
        } catch (Throwable th) {
        }
    }

    /**
     * Failure and absence both give true.
     */
    public boolean getDrSwitchN() {
        try {
            return getConfig().getBoolean("r_drsn", true);
        } catch (Throwable th) {
            return true;
        }
    }

    public void setDrSwitchN(boolean on) {
        try {
            getConfig().putBoolean("r_drsn", on);
        } catch (Throwable th) {
        }
    }

    /**
     * Nothing in this class reads this key back.
     */
    public void setDrSwitchSecondary(boolean on) {
        try {
            getConfig().putBoolean("r_drss", on);
        } catch (Throwable th) {
        }
    }

    /**
     * Failure and absence both give true.
     */
    public boolean isDrSwitch() {
        try {
            return getConfig().getBoolean("r_drs", true);
        } catch (Throwable th) {
            return true;
        }
    }

    public void setDrSwitch(boolean on) {
        try {
            getConfig().putBoolean("r_drs", on);
        } catch (Throwable th) {
        }
    }

    /**
     * Only Exception is caught here, so an Error reaches the caller. A caught failure returns
     * false while an absent key returns true, so the two cases give different answers.
     */
    public boolean isDrCito() {
        try {
            return getConfig().getBoolean("r_drcito", true);
        } catch (Exception e) {
            return false;
        }
    }

    public void setDrCito(boolean on) {
        try {
            getConfig().putBoolean("r_drcito", on);
        } catch (Throwable th) {
        }
    }

    /**
     * Absent or failed reads give 24, the same default as getKcrInterval.
     */
    public long getNprInterval() {
        try {
            return getConfig().getLong("r_nprinterval", 24L);
        } catch (Throwable th) {
            return 24L;
        }
    }

    public void setNprInterval(long interval) {
        try {
            getConfig().putLong("r_nprinterval", interval);
        } catch (Throwable th) {
        }
    }

    public long getKcrInterval() {
        try {
            return getConfig().getLong("r_kcrintval", 24L);
        } catch (Throwable th) {
            return 24L;
        }
    }

    public void setKcrInterval(long interval) {
        try {
            getConfig().putLong("r_kcrintval", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * Returns null on absence or failure.
     */
    public String getNprPc() {
        try {
            return getConfig().getString("r_nprpc", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setNprPc(String pc) {
        try {
            getConfig().putString("r_nprpc", pc);
        } catch (Throwable th) {
        }
    }

    public String getKcrPc() {
        try {
            return getConfig().getString("r_kcrpc", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setKcrPc(String pc) {
        try {
            getConfig().putString("r_kcrpc", pc);
        } catch (Throwable th) {
        }
    }

    /**
     * Absent or failed reads give 43200000.
     */
    public long getAFInterval() {
        try {
            return getConfig().getLong("a_f_interval", 43200000L);
        } catch (Throwable th) {
            return 43200000L;
        }
    }

    public void setAFInterval(long interval) {
        try {
            getConfig().putLong("a_f_interval", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * Absent or failed reads give 604800000.
     */
    public long getAFRInterval() {
        try {
            return getConfig().getLong("a_f_r_interval", 604800000L);
        } catch (Throwable th) {
            return 604800000L;
        }
    }

    public void setAFRInterval(long interval) {
        try {
            getConfig().putLong("a_f_r_interval", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * Absent or failed reads give 86400000.
     */
    public long getAFSInterval() {
        try {
            return getConfig().getLong("a_f_s_interval", 86400000L);
        } catch (Throwable th) {
            return 86400000L;
        }
    }

    public void setAFSInterval(long interval) {
        try {
            getConfig().putLong("a_f_s_interval", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * Absent or failed reads give 120000, while the C variant below defaults to -1.
     */
    public long getClearCtrInterval() {
        try {
            return getConfig().getLong("IS_CLEAR_CTR_INTERVAL", 120000L);
        } catch (Throwable th) {
            return 120000L;
        }
    }

    public void setClearCtrInterval(long interval) {
        try {
            getConfig().putLong("IS_CLEAR_CTR_INTERVAL", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * Returns null on absence or failure. The token and its URL from getKcTokenUrl are separate
     * keys written by separate calls.
     */
    public String getKcToken() {
        try {
            return getConfig().getString("kc_f_t_k", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setKcToken(String token) {
        try {
            getConfig().putString("kc_f_t_k", token);
        } catch (Throwable th) {
        }
    }

    public String getKcTokenUrl() {
        try {
            return getConfig().getString("kc_f_t_u_p", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setKcTokenUrl(String url) {
        try {
            getConfig().putString("kc_f_t_u_p", url);
        } catch (Throwable th) {
        }
    }

    /**
     * This pair has no exception guard, so accessor failures reach the caller.
     */
    public void setLastUc(String uc) {
        getConfig().putString("l_uc", uc);
    }

    /**
     * Passes no default, so an absent key gives whatever the one-argument getString returns.
     */
    public String getLastUc() {
        return getConfig().getString("l_uc");
    }

    /**
     * Nothing in this class reads this key back, and there is no guard around the write.
     */
    public void setNprLastCheckTime(long time) {
        getConfig().putLong("np_l_c_i", time);
    }

    /**
     * Returns -1 when no count was stored.
     */
    public int getNprRetryCount() {
        return getConfig().getInt("np_r_t_c", -1);
    }

    public void setNprRetryCount(int count) {
        getConfig().putInt("np_r_t_c", count);
    }

    /**
     * Returns -1 on absence or failure, so an unset value stands apart from any stored
     * non-negative interval.
     */
    public long getClearCtrIntervalC() {
        try {
            return getConfig().getLong("IS_CLEAR_CTR_INTERVAL_C", -1L);
        } catch (Throwable th) {
            return -1L;
        }
    }

    public void setClearCtrIntervalC(long interval) {
        try {
            getConfig().putLong("IS_CLEAR_CTR_INTERVAL_C", interval);
        } catch (Throwable th) {
        }
    }

    /**
     * An absent key reads as 86400. The call is unguarded, so failures propagate.
     */
    public long getAReportInterval() {
        return getConfig().getLong("a_r_i", 86400L);
    }

    public void setAReportInterval(long interval) {
        getConfig().putLong("a_r_i", interval);
    }

    /**
     * cache true writes the cache key and cache false writes the primary key. Either one stores 1
     * for on and 0 for off, never -1.
     */
    public void setKcCcMsSwitch(boolean cache, boolean on) {
        try {
            if (cache) {
                getConfig().putInt("kc_c_c_m_s_c", on ? 1 : 0);
            } else {
                getConfig().putInt("kc_c_c_m_s", on ? 1 : 0);
            }
        } catch (Throwable th) {
        }
    }

    public boolean isKcCcMsSwitch() {
        try {
            // The cached value wins; -1 means nothing cached
            int ms = getConfig().getInt("kc_c_c_m_s_c", -1);
            if (ms == -1) {
                ms = getConfig().getInt("kc_c_c_m_s", 0);
            }
            // Only exactly 1 counts as on. If the cache holds 0 and the primary holds 1, the
            // result is false, because 0 is not -1 and the primary is never read. If the cache is
            // absent and the primary holds 1, the result is true. If both are absent, the primary
            // default 0 gives false.
            if (ms == 1) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            // A failed read also reports off.
            return false;
        }
    }

    public void setKcaWebConfig(String config) {
        getConfig().putString("kca_w_c", config);
    }

    public String getKcaWebConfig() {
        return getConfig().getString("kca_w_c", null);
    }

    /**
     * Defaults to true, while the wifi guide flag below defaults to false.
     */
    public void setNprUploadSwitch(boolean on) {
        getConfig().putBoolean("np_u_s_i", on);
    }

    public boolean isNprUploadSwitch() {
        return getConfig().getBoolean("np_u_s_i", true);
    }

    public void setNprWifiGuideEnabled(boolean enabled) {
        getConfig().putBoolean("np_w_g_e", enabled);
    }

    public boolean isNprWifiGuideEnabled() {
        return getConfig().getBoolean("np_w_g_e", false);
    }

    /**
     * The head notice defaults off, while its close flag in isKcHeadNoticeCloseOn defaults on.
     */
    public void setKcHeadNoticeOn(boolean on) {
        getConfig().putBoolean("kc_h_n_s_o", on);
    }

    public boolean isKcHeadNoticeOn() {
        return getConfig().getBoolean("kc_h_n_s_o", false);
    }

    public void setKcHeadNoticeCloseOn(boolean on) {
        getConfig().putBoolean("kc_h_n_c_o", on);
    }

    public boolean isKcHeadNoticeCloseOn() {
        return getConfig().getBoolean("kc_h_n_c_o", true);
    }

    /**
     * Each Conch setter stores one typed value under its own key and drops any write failure;
     * nothing in this class reads these keys back.
     */
    public void setConch6032Slot1(String value) {
        try {
            getConfig().putString("r_c6032_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6032Slot2(String value) {
        try {
            getConfig().putString("r_c6032_2", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6034Slot0(String value) {
        try {
            getConfig().putString("r_c6034_0", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6034Slot1(int value) {
        try {
            getConfig().putInt("r_c6034_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6039Slot5(long value) {
        try {
            getConfig().putLong("r_c6039_5", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6039Slot6(int value) {
        try {
            getConfig().putInt("r_c6039_6", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6039Slot7Part0(boolean value) {
        try {
            getConfig().putBoolean("r_c6039_7_0", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6039Slot7Part1(boolean value) {
        try {
            getConfig().putBoolean("r_c6039_7_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6041Slot3(long value) {
        try {
            getConfig().putLong("r_c6041_3", value);
        } catch (Throwable th) {
        }
    }

    /**
     * The cache flag picks which key is written, as in setKcCcMsSwitch.
     */
    public void setConch6041Slot4(boolean cache, boolean value) {
        try {
            if (cache) {
                getConfig().putBoolean("r_c6041_4_c", value);
            } else {
                getConfig().putBoolean("r_c6041_4", value);
            }
        } catch (Throwable th) {
        }
    }

    public void setConch6047Slot0(boolean value) {
        try {
            getConfig().putBoolean("r_c6047_0", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6047Slot1(boolean value) {
        try {
            getConfig().putBoolean("r_c6047_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6047Slot2(boolean value) {
        try {
            getConfig().putBoolean("r_c6047_2", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6047Slot3(long value) {
        try {
            getConfig().putLong("r_c6047_3", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6047Slot4(boolean value) {
        try {
            getConfig().putBoolean("r_c6047_4", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6048Slot0(long value) {
        try {
            getConfig().putLong("r_c6048_0", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6048Slot1(String value) {
        try {
            getConfig().putString("r_c6048_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6048Slot2(long value) {
        try {
            getConfig().putLong("r_c6048_2", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6048Slot3(String value) {
        try {
            getConfig().putString("r_c6048_3", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6050Slot0(long value) {
        try {
            getConfig().putLong("r_c6050_0", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6050Slot1(long value) {
        try {
            getConfig().putLong("r_c6050_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch6050Slot2(long value) {
        try {
            getConfig().putLong("r_c6050_2", value);
        } catch (Throwable th) {
        }
    }

    /**
     * The 2061 keys follow the same pattern as the 60xx ones, with one guarded typed write per
     * key.
     */
    public void setConch2061Slot1(String value) {
        try {
            getConfig().putString("r_c2061_1", value);
        } catch (Throwable th) {
        }
    }

    public void setConch2061Slot5(boolean value) {
        try {
            getConfig().putBoolean("r_c2061_5", value);
        } catch (Throwable th) {
        }
    }

    public void setConch2061Slot6(boolean value) {
        try {
            getConfig().putBoolean("r_c2061_6", value);
        } catch (Throwable th) {
        }
    }

    public void setConch2061Slot7(long value) {
        try {
            getConfig().putLong("r_c2061_7", value);
        } catch (Throwable th) {
        }
    }
}
