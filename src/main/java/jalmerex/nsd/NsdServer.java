/*
 * Registers an HTTP DNS-SD service whose name is an encoded, timestamped channel prefix, listens
 * on a fixed TCP port, and reports each line a client sends. The public init, register and
 * unregister methods post messages to a handler on the WorkerLooper thread, which runs initServer,
 * registerServer and unregisterServer in order. init must be handled before register, or nothing
 * is registered. NsdManager's registration callbacks post REGISTER_FINISHED or UNREGISTER_FINISHED
 * back to the handler, which forwards them to the stored callback. A successful registration
 * starts acceptClients on a TaskExecutor thread, which posts each received line as
 * HOST_INFO_RECEIVED until unregisterServer closes the socket.
 */
package jalmerex.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.RegistrationListener;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import pelmelix.common.nsd.JalmeRexNsdServerCallback;

/**
 * 金卡NSD服务端，注册NSD服务并打开端口，接收客户端发来的设备信息后上报。
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NsdServer {

    private static final String LOGTAG = "QQNSD";
    private static final String SERVICE_TYPE = "_http._tcp.";
    /**
     * The port the client connects to; openServerSocket binds it and buildServiceInfo advertises
     * it.
     */
    private static final int PORT = 21758;

    private static final int INIT_SERVER = 0;
    private static final int REGISTER_START = 1;
    private static final int REGISTER_STOP = 2;
    /**
     * Posted from the registration listener and from acceptClients, so callback calls and stats
     * run on the handler thread.
     */
    private static final int REGISTER_FINISHED = 3;
    private static final int UNREGISTER_FINISHED = 4;
    private static final int HOST_INFO_RECEIVED = 5;

    private static final int STAT_ID_NSD_REGISTER_FINISHED = 399326;
    private static final int STAT_ID_NSD_HOST_INFO_RECEIVE = 399327;
    private static final int STAT_ID_NSD_SOCKET_OPEN_FAILED = 399329;

    private NsdManager nsdManager;
    private RegistrationListener registrationListener;
    Handler handler;
    private Context context;
    private NsdServiceInfo serviceInfo;
    /**
     * Set to PORT by openServerSocket before binding, so it holds PORT even when the bind fails.
     */
    private int port;
    /**
     * Set only when registerService is called, and isServiceRegistered compares with it. On the
     * first register it is still null, so no entry matches. On a later register it is the name
     * registered before, not the freshly built one.
     */
    private String serviceName;
    /**
     * Opened on each register, and closed and cleared by unregisterServer. A second register
     * without an unregister cannot bind the same port: it reports the failure and leaves the
     * earlier socket in place.
     */
    private ServerSocket serverSocket;
    private JalmeRexNsdServerCallback callback;

    public NsdServer(Context context) {
        this.context = context;
        handler = new Handler(WorkerLooper.getLooper()) {

            public void handleMessage(Message msg) {
                try {
                    Logger.verbose(LOGTAG, "Msg:" + msg.what);
                    switch (msg.what) {
                        case INIT_SERVER:
                            initServer();
                            break;
                        case REGISTER_START:
                            // Each register replaces the callback, so only the latest caller hears
                            // later results.
                            callback = (JalmeRexNsdServerCallback) msg.obj;
                            registerServer();
                            break;
                        case REGISTER_STOP:
                            unregisterServer();
                            break;
                        case REGISTER_FINISHED:
                            // Failure messages carry no obj, so the callback gets null info with a
                            // converted error code; success carries the registered info with code
                            // 0.
                            NsdServiceInfo nsdServiceInfo = null;
                            if(msg.obj != null) {
                                nsdServiceInfo = (NsdServiceInfo) msg.obj;
                            }
                            int errorCode = msg.arg1;
                            if(callback != null) {
                                callback.registerFinished(nsdServiceInfo, errorCode);
                            }
                            // The same id reports success as "0" and a failure as its converted
                            // code.
                            ActionStats.getInstance().report(STAT_ID_NSD_REGISTER_FINISHED, String.valueOf(errorCode));
                            break;
                        case  UNREGISTER_FINISHED:
                            nsdServiceInfo = null;
                            if(msg.obj != null) {
                                nsdServiceInfo = (NsdServiceInfo) msg.obj;
                            }
                            errorCode = msg.arg1;
                            if(callback != null) {
                                callback.unregisterFinished(nsdServiceInfo, errorCode);
                            }
                            break;
                        case HOST_INFO_RECEIVED:
                            if(msg.obj != null) {
                                // Received lines are only reported; the callback is not told about
                                // them.
                                String hostInfo = (String) msg.obj;
                                ActionStats.getInstance().report(STAT_ID_NSD_HOST_INFO_RECEIVE, hostInfo);
                            }
                            break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
    }

    public void init() {
        try {
            // Collapses repeated init calls that are still queued into one.
            handler.removeMessages(INIT_SERVER);
            handler.sendEmptyMessage(INIT_SERVER);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void register(JalmeRexNsdServerCallback cb) {
        try {
            Logger.verbose(LOGTAG, "register");
            handler.removeMessages(REGISTER_START);
            Message msg = Message.obtain();
            msg.what = REGISTER_START;
            msg.obj = cb;
            handler.sendMessage(msg);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void unregister() {
        try {
            Logger.verbose(LOGTAG, "unregister");
            handler.removeMessages(REGISTER_STOP);
            handler.sendEmptyMessage(REGISTER_STOP);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initServer() {
        Logger.verbose(LOGTAG, "initServer");
        nsdManager = (NsdManager) context
                .getApplicationContext().getSystemService(Context.NSD_SERVICE);

        // registerServer and unregisterServer both pass this listener to NsdManager.
        createRegistrationListener();
    }

    private void registerServer() {
        Logger.verbose(LOGTAG, "registerServer");
        try {
            // Opening the socket first means the advertised port is already listening. A bind
            // failure is reported inside openServerSocket, and registration still goes ahead.
            openServerSocket();
            buildServiceInfo();
            if(isServiceRegistered()) {
                //如果已经注册成功，直接返回注册完成消息
                Message msg = Message.obtain();
                msg.what = REGISTER_FINISHED;
                // Goes through the failure path with the converted code -11002, so the callback
                // sees an error rather than 0, and no new accept loop starts.
                msg.arg1 = NsdUtils.toErrorCode(NsdManager.FAILURE_ALREADY_ACTIVE);
                handler.sendMessage(msg);
            } else {
                if (nsdManager != null) {
                    Logger.verbose(LOGTAG, "mNsdServiceInfo: " + serviceInfo.toString());
                    // Recorded so that a later register can find this entry in
                    // isServiceRegistered.
                    serviceName = serviceInfo.getServiceName();
                    nsdManager.registerService(serviceInfo,
                            NsdManager.PROTOCOL_DNS_SD, registrationListener);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void unregisterServer() {
        Logger.verbose(LOGTAG, "unregisterServer");
        try {
            if (serverSocket != null) {
                // Closing makes a blocked accept in acceptClients throw, which ends that loop.
                // Clearing the field makes a repeated unregister skip this step.
                serverSocket.close();
                serverSocket = null;
            }
            // If the listener is not registered, NsdManager throws; the exception is caught and no
            // UNREGISTER_FINISHED is posted.
            nsdManager.unregisterService(registrationListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Searches NsdManager's private mServiceMap, read by reflection, for an entry with the last
     * registered name, the shared type and the current port. A missing field or any other
     * exception returns false, which lets registration go ahead.
     */
    private boolean isServiceRegistered() {
        Logger.debug(LOGTAG, "checkServer");
        try {
            // When SystemCheck.isSupported() is true, the reflective check is skipped and
            // registration always proceeds.
            if (SystemCheck.isSupported()) {
                return false;
            }
            Field field = nsdManager.getClass().getDeclaredField("mServiceMap");
            field.setAccessible(true);
            SparseArray<NsdServiceInfo> serviceMap = (SparseArray<NsdServiceInfo>) field.get(nsdManager);
            if(serviceMap != null) {
                Logger.debug(LOGTAG, "serviceMap size:" + serviceMap.size());
                // The SparseArray is walked by index through keyAt, because its keys need not be
                // consecutive.
                for(int i = 0, size = serviceMap.size(); i < size; i ++) {
                    NsdServiceInfo nsdServiceInfo = serviceMap.get(serviceMap.keyAt(i));
                    if(nsdServiceInfo != null) {
                        if(nsdServiceInfo.getServiceName().equals(serviceName)
                                && nsdServiceInfo.getServiceType().equals(SERVICE_TYPE)
                                && nsdServiceInfo.getPort() == port) {
                            Logger.debug(LOGTAG, "nsdServiceInfo:" + nsdServiceInfo.toString());
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void createRegistrationListener() {
        registrationListener = new NsdRegistrationListener();
    }

    private void openServerSocket() {
        try {
            port = PORT;
            serverSocket = new ServerSocket(port);
        } catch (Throwable t) {
            ActionStats.getInstance().report(STAT_ID_NSD_SOCKET_OPEN_FAILED, 0);
        }
    }

    /**
     * Builds the advertised name from NsdUtils.buildNsdPrefix (the channel followed by 'A') plus
     * the Unix time in seconds, keeps at most its first 24 bytes and encodes them with TccCodec.
     * With channel "1234" and a 10-digit time, the plain name is 15 bytes and stays whole. A
     * channel longer than 13 bytes pushes the total past 24, and the end of the time is cut.
     * NsdClient's parser later reads the digit run as the channel and 'A' as the version.
     */
    private void buildServiceInfo() {
        try {
            serviceInfo = new NsdServiceInfo();
            StringBuilder sb = new StringBuilder();
            sb.append(NsdUtils.buildNsdPrefix());
            sb.append(String.valueOf(System.currentTimeMillis() / 1000));

            String name = sb.toString();
            Logger.verbose(LOGTAG, "name:" + name);
            // getBytes uses the platform default charset, so the limit of 24 counts bytes, not
            // characters.
            byte[] bytes = name.getBytes();

            if (bytes.length > 24) {
                bytes = Arrays.copyOfRange(bytes, 0, 24);
            }

            String encryptName = TccCodec.encrypt(bytes);
            Logger.verbose(LOGTAG, "encryptName name:" + encryptName);

            serviceInfo.setServiceName(encryptName);
            serviceInfo.setServiceType(SERVICE_TYPE);
            serviceInfo.setPort(port);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Every NsdManager result is turned into a handler message, so the stored callback runs only
     * on the handler thread.
     */
    private class NsdRegistrationListener implements RegistrationListener {

        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            try {
                Logger.verbose(LOGTAG, "onRegistrationFailed:" + errorCode);
                Message msg = Message.obtain();
                msg.what = REGISTER_FINISHED;
                // Converted by NsdUtils.toErrorCode; obj stays null.
                msg.arg1 = NsdUtils.toErrorCode(errorCode);
                handler.sendMessage(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            try {
                Logger.verbose(LOGTAG, "onUnregistrationFailed:" + errorCode);
                Message msg = Message.obtain();
                msg.what = UNREGISTER_FINISHED;
                msg.arg1 = NsdUtils.toErrorCode(errorCode);
                handler.sendMessage(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            try {
                Logger.verbose(LOGTAG, "onServiceRegistered");
                Message msg = Message.obtain();
                msg.what = REGISTER_FINISHED;
                msg.arg1 = 0;
                msg.obj = serviceInfo;
                handler.sendMessage(msg);

                // Each successful registration starts one accept loop over whatever serverSocket
                // holds at that moment.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            acceptClients();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }, "NsdServiceSocket");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            try {
                Message msg = Message.obtain();
                msg.what = UNREGISTER_FINISHED;
                msg.arg1 = 0;
                msg.obj = serviceInfo;
                handler.sendMessage(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Serves one client at a time. Lines are read until the client closes, then its socket is
     * closed and the next client is accepted. The loop ends only when accept or a read throws, for
     * example after unregisterServer closes the socket.
     */
    final void acceptClients() {
        Logger.verbose(LOGTAG, "startSocket");
        BufferedReader br = null;
        try {
            while (true) {
                // If the bind failed and serverSocket is null, the resulting exception ends the
                // loop at once.
                Socket client = serverSocket.accept();
                br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    Logger.verbose(LOGTAG, "Receive client msg:" + line);
                    // '|' becomes ';', the separator buildHostInfo uses, so reported lines share
                    // one format.
                    if (line.contains("|")) {
                        line = line.replace("|", ";");
                    }
                    Message msg = Message.obtain();
                    msg.what = HOST_INFO_RECEIVED;
                    msg.obj = line;
                    handler.sendMessage(msg);
                }
                // Closing the reader also closes the client socket before the next accept.
                br.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
