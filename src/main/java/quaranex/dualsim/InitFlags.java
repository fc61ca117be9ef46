/*
 * Holds a global switch that DualSimDataManager reads; when it is true, no warm-up task is
 * started.
 */
package quaranex.dualsim;

/**
 * 初始化相关标志，异步初识化开关等
 */
public final class InitFlags {
 public static boolean asyncInitDisabled = false;
}
