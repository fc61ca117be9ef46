/*
 * Helpers for plug-in tests. start writes the given data to a temporary properties file, serves it
 * from a SharkServer, points the app metadata at it, and registers SlotTable under the authority
 * "sim.test". It then resets dual-SIM static state, starts the SDK through the stub or through
 * SharkContext.initShark, and applies the Roach patch when one is needed. reports polls the same
 * server for reports of one type.
 */
package jalmerex.nsd;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import dualsim.common.DualSimManager;
import dualsim.common.InitCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.TMDUALSDKContext;
import pelmelix.common.TMDUALSDKContextStub;

import quaranex.dualsim.DualSimDataManager;
import quaranex.dualsim.DualSimFetchHelper;
import quaranex.dualsim.PhoneAdapterFetcher;

import sharkserver.SharkServer;

/**
 * Starts the SDK behind the licence as doInit does after the check, against a stand-in shark
 * server holding the given data; the roach_process task loads the plug-in.
 */
public final class PluginTestEnv {
    /** The slot table at content://sim.test/sims: _id 11 in slot 0, 22 in slot 1. */
    public static final String SLOT_IDS = "adapter.robolectric.robolectric.1=1007,3003,5,0;data_value=2,0,content://sim.test/sims\n";

    /**
     * The returned server is running and the caller must stop it. stub chooses which init path
     * receives callback; the metadata and slot table are in place before either path runs.
     */
    public static SharkServer start(String data, boolean stub, InitCallback callback) throws Exception {
        File file = File.createTempFile("shark", ".properties");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        SharkServer server = new SharkServer(0, file.getPath());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().metaData = new Bundle();
        app.getApplicationInfo().metaData.putString("tcp_server_address", "127.0.0.1:" + server.getPort());
        Robolectric.buildContentProvider(SlotTable.class).create("sim.test");
        TMDUALSDKContext.getInstance();
        SdkEnv.init(app, "test", "code", "key");
        // what earlier tests of this process left in the static state
        Field last = PhoneAdapterFetcher.class.getDeclaredField("lastFetchTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        DualSimFetchHelper.dualSimDetected = false;
        DualSimDataManager.getInstance().clearCache();
        // isDualSim is called after the cache is cleared and before init, so the detection starts
        // from the reset state.
        DualSimManager.getInstance().isDualSim();
        if (stub) {
            TMDUALSDKContextStub.init(app, null, null, callback);
        } else {
            pelmelix.common.SharkContext.initShark(callback);
        }
        // The patch is applied only after init has been requested, on the same thread.
        if (RoachManager.getInstance().isPatchNeeded()) {
            RoachManager.getInstance().applyPatch();
        }
        return server;
    }

    /** The reports of the given type the server has received, waiting up to 5 s for count. */
    public static int reports(SharkServer server, int type, int count) throws InterruptedException {
        // The server's list is polled every 100 ms for at most 50 rounds (about 5 s), and each
        // round recounts from scratch. The returned count can be below count on timeout, or above
        // it if more reports arrived.
        int found = 0;
        for (int i = 0; i < 50 && found < count; i++) {
            Thread.sleep(100);
            found = 0;
            // The list is copied to an array first so reports arriving from the server's threads
            // do not disturb the loop.
            for (SharkReport report : server.getReports().toArray(new SharkReport[0])) {
                found += report.type == type ? 1 : 0;
            }
        }
        return found;
    }

    /**
     * Every query returns one row. The first selection argument is the slot: "0" gives _id 11 and
     * any other value gives 22. A query with null or empty args throws, and the write operations
     * do nothing.
     */
    public static class SlotTable extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "slot"});
            cursor.addRow(new Object[] {"0".equals(args[0]) ? 11 : 22, args[0]});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
