/*
 * Connects the SDK to the dual-SIM plug-in environment. applyPatch maps the plug-in's service
 * interfaces to the SDK's own implementations, initialises GourdEnv with the SDK's application
 * context and that map, then creates and starts a DualSimAction. isPatchNeeded compares GourdEnv's
 * host context with SdkEnv's by identity, so callers can skip applyPatch once GourdEnv holds that
 * same context object. Both methods synchronise on the single instance, so a check on one thread
 * and an apply on another do not interleave.
 */
package jalmerex.nsd;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kingcardsdk.common.gourd.GourdEnv;
import kingcardsdk.common.gourd.vine.IActionReportService;
import kingcardsdk.common.gourd.vine.IAdapterCenter;
import kingcardsdk.common.gourd.vine.ISharkQueue;
import kingcardsdk.common.gourd.vine.cirrus.ISharkCallBack;

import pelmelix.common.SharkContext;

import quaranex.dualsim.DualSimAction;

/**
 * Loads the dual-SIM plug-in: hands the host context and the SDK's own services
 * to the plug-in environment and starts the plug-in's action.
 */
public class RoachManager {
    private static final RoachManager instance = new RoachManager();
    private static final int ROACH_MODEL = 1;
    private static final int ROACH_VERSION = 1;

    public static RoachManager getInstance() {
        return instance;
    }

    /**
     * True until the plug-in runs with the SDK's current host context.
     */
    public synchronized boolean isPatchNeeded() {
        return GourdEnv.getInstance().getHostContext() != SdkEnv.getAppContext();
    }

    public synchronized void applyPatch() {
        Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
        services.put(IAdapterCenter.class, AdapterCenter.getInstance());
        // Adapts the plug-in's ISharkQueue to SharkContext: each call is forwarded unchanged, and
        // the plug-in's callback is wrapped in the SDK's callback type, which relays all five
        // arguments in the same order.
        services.put(ISharkQueue.class, new ISharkQueue() {
            @Override
            public WeakReference sendShark(int cmdId, JceStruct request, JceStruct response, int flag, final ISharkCallBack callBack) {
                return SharkContext.sendShark(cmdId, request, response, flag, new pelmelix.common.sharknetwork.ISharkCallBack() {
                    @Override
                    public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode, JceStruct rsp) {
                        callBack.onFinish(seqNo, cmd, retCode, dataRetCode, rsp);
                    }
                });
            }
        });
        // Action statistics the plug-in reports are passed to ActionStats as actionId and value.
        services.put(IActionReportService.class, new IActionReportService() {
            @Override
            public void rtActData(int actionId, int value) {
                ActionStats.getInstance().report(actionId, value);
            }
        });
        // GourdEnv gets the context and services before the action is created and started; started
        // in the other order, the action would run before this context and these services are
        // handed over.
        GourdEnv.getInstance().init(SdkEnv.getAppContext(), services);
        DualSimAction action = new DualSimAction();
        action.setVersion(ROACH_MODEL, ROACH_VERSION);
        // An empty Bundle is passed, so the action starts with no arguments.
        action.onStart(new Bundle());
        Logger.info("RoachManager", "applyPatch:: dual-SIM plug-in started");
    }
}
