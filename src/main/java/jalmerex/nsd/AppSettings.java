package jalmerex.nsd;

/**
 * Singleton over the "AppSettings" accessor, where the conch pushes store their values. Like
 * ConfigInfoStore, it resolves the accessor on every call and lets exceptions propagate.
 */
public class AppSettings {
    private static AppSettings instance = null;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private ConfigAccessor getConfig() {
        return ConfigStoreFactory.getAccessor(SdkEnv.getAppContext(), "AppSettings");
    }

    public void setConch962Slot0(int value) {
        getConfig().putInt("c_962_0", value);
    }

    public void setConch6028Slot0(String value) {
        getConfig().putString("c_6028_0", value);
    }

    public void setConch6032Slot0(String value) {
        getConfig().putString("c_6032_0", value);
    }

    public void setConch6039Slot0(long value) {
        getConfig().putLong("c_6039_0", value);
    }

    public void setConch6039Slot1(long value) {
        getConfig().putLong("c_6039_1", value);
    }

    public void setConch6039Slot2(String value) {
        getConfig().putString("c_6039_2", value);
    }

    public void setConch6039Slot3(long value) {
        getConfig().putLong("c_6039_3", value);
    }

    public void setConch6039Slot4(long value) {
        getConfig().putLong("c_6039_4", value);
    }

    public void setConch6040Slot0(long value) {
        getConfig().putLong("c_6040_0", value);
    }

    public void setConch6040Slot1(String value) {
        getConfig().putString("c_6040_1", value);
    }

    public void setConch6040Slot2(boolean value) {
        getConfig().putBoolean("c_6040_2", value);
    }

    public void setConch6040Slot3(long value) {
        getConfig().putLong("c_6040_3", value);
    }

    public void setStoredLongFirst(long value) {
        getConfig().putLong("s_l_1", value);
    }

    public void setStoredIntFirst(int value) {
        getConfig().putInt("s_i_1", value);
    }

    public void setStoredTextFirst(String value) {
        getConfig().putString("s_t_1", value);
    }

    public void setStoredLongSecond(long value) {
        getConfig().putLong("s_l_2", value);
    }

    public void setStoredIntSecond(int value) {
        getConfig().putInt("s_i_2", value);
    }

    public void setStoredTextSecond(String value) {
        getConfig().putString("s_t_2", value);
    }

    public void setStoredIntThird(int value) {
        getConfig().putInt("s_i_3", value);
    }

    public void setStoredTextThird(String value) {
        getConfig().putString("s_t_3", value);
    }

    public void setStoredTextFourth(String value) {
        getConfig().putString("s_t_4", value);
    }

    public void setConch6041Slot1(boolean value) {
        getConfig().putBoolean("c_6041_1", value);
    }

    public void setConch6041Slot2(boolean value) {
        getConfig().putBoolean("c_6041_2", value);
    }

    public void setConch6200Slot0(long value) {
        getConfig().putLong("c_6200_0", value);
    }

    public void setConch6200Slot1(long value) {
        getConfig().putLong("c_6200_1", value);
    }

    public void setConch2061Slot0(boolean value) {
        getConfig().putBoolean("c_2061_0", value);
    }

    public void setConch2061Slot2(long value) {
        getConfig().putLong("c_2061_2", value);
    }

    public void setConch2061Slot4(boolean value) {
        getConfig().putBoolean("c_2061_4", value);
    }

    public void setConch2071Slot0(int value) {
        getConfig().putInt("c_2071_0", value);
    }

    public void setConch2071Slot1(int value) {
        getConfig().putInt("c_2071_1", value);
    }
}
