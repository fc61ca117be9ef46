/*
 * Finds an HTTP DNS-SD service whose resolved host is the Wi-Fi gateway, checks its encoded
 * service name, and writes one line of device details to it over TCP. The public init,
 * discoverServices and stopServiceDiscovery methods only post messages. The handler on the
 * WorkerLooper thread runs the matching Internal method, so init must be handled before a start or
 * nsdManager and the listener are still null. NsdManager calls the discovery listener, which
 * resolves each matching service. The resolve listener compares the host with the gateway, calls
 * verifyServer, then posts DISCOVER_CONNECTED_TIMEOUT to stop discovery and notify the callback,
 * while sendHostInfo runs on a TaskExecutor thread. The discovering flag and callback are shared
 * between these threads.
 */
package jalmerex.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.DiscoveryListener;
import android.net.nsd.NsdManager.ResolveListener;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.Socket;

import pelmelix.common.nsd.JalmeRexNsdClientCallback;

/**
* 金卡NSD客户端，用于发现当前网关上的NSD服务，验证后将设备信息和应用名发送给网关。
*/
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NsdClient {

    private static final String LOGTAG = "QQNSD";
    /**
     * Same service type and port as NsdServer, so this client can find and reach a service
     * registered by that class.
     */
    private static final String SERVICE_TYPE = "_http._tcp.";
    /**
     * sendHostInfo connects to this fixed port rather than to the port carried in the resolved
     * NsdServiceInfo.
     */
    private static final int PORT = 21758;

    /**
     * Message codes for the handler. Each public method removes any pending message of its own
     * code before posting, so repeated calls made before the looper runs collapse into one.
     */
    private static final int INIT_CLIENT = 0;
    private static final int DISCOVER_START = 1;
    private static final int DISCOVER_STOP = 2;
    private static final int DISCOVER_CONNECTED_TIMEOUT = 3;

    /**
     * Event ids given to ActionStats.report together with a name, address, host info or result
     * value.
     */
    private static final int STAT_ID_NSD_DISCOVER_START = 399322;
    private static final int STAT_ID_NSD_DISCOVER_SERVICE_FOUND = 399323;
    private static final int STAT_ID_NSD_DISCOVER_RESOLVE_OK = 399324;
    private static final int STAT_ID_NSD_DISCOVER_RESOLVE_FAILED = 399325;
    private static final int STAT_ID_NSD_CLIENT_SOCKET_HOST_INFO = 399328;
    private static final int STAT_ID_NSD_CLIENT_SOCKET_OPEN_FAILED = 399330;
    private static final int STAT_ID_NSD_CLIENT_VERIFY_SERVER = 399353;
    /**
     * Result value reported when verification fails; success reports 1.
     */
    private static final int STAT_VALUE_VERIFY_SERVER_FAILED = 2;

    private NsdManager nsdManager;
    private DiscoveryListener discoveryListener;
    private ResolveListener resolveListener;
    Context context;
    /**
     * Set to the verifyServer result in onServiceResolved, and reset to false by every discovery
     * listener callback and by stopServiceDiscoveryInternal.
     */
    boolean discovering = false;
    /**
     * Every Internal method and the callback notification run on this handler's looper thread.
     */
    Handler handler;
    private JalmeRexNsdClientCallback callback;

    public NsdClient(Context context) {
        this.context = context;
        try {
            // If this throws, handler stays null and each public method then hits a
            // NullPointerException inside its own try, which is only printed.
            handler = new Handler(WorkerLooper.getLooper()) {

                public void handleMessage(Message msg) {
                    try {
                        Logger.verbose(LOGTAG, "Msg:" + msg.what);
                        switch (msg.what) {
                            case INIT_CLIENT:
                                initInternal();
                                break;
                            case DISCOVER_START:
                                // Each start request replaces the callback. Only the most recent
                                // caller gets notifyGatewayJalmeRex.
                                callback = (JalmeRexNsdClientCallback) msg.obj;
                                discoverServicesInternal();
                                break;
                            case DISCOVER_STOP:
                                stopServiceDiscoveryInternal();
                                break;
                            // Posted with no delay as soon as a server verifies. Discovery
                            // therefore stops after the first verified service, and the callback
                            // is told then, possibly before sendHostInfo has finished.
                            case DISCOVER_CONNECTED_TIMEOUT:
                                stopServiceDiscoveryInternal();
                                if(callback != null) {
                                    callback.notifyGatewayJalmeRex();
                                }
                                break;
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
        } catch (Throwable t) {
        }
    }

    public void init() {
        try {
            Logger.verbose(LOGTAG, "init");
            handler.removeMessages(INIT_CLIENT);
            handler.sendEmptyMessage(INIT_CLIENT);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void discoverServices(JalmeRexNsdClientCallback cb) {
        try {
            Logger.verbose(LOGTAG, "discoverServices");
            // A start still waiting in the queue is dropped together with its callback, so only
            // this call's callback is stored.
            handler.removeMessages(DISCOVER_START);
            Message msg = Message.obtain();
            msg.what = DISCOVER_START;
            msg.obj = cb;
            handler.sendMessage(msg);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void stopServiceDiscovery() {
        try {
            Logger.verbose(LOGTAG, "stopServiceDiscovery");
            handler.removeMessages(DISCOVER_STOP);
            handler.sendEmptyMessage(DISCOVER_STOP);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The discovery listener is created once and reused. NsdManager needs the same
     * DiscoveryListener instance in stopServiceDiscovery that it got in discoverServices.
     */
    public void initInternal() {
        Logger.verbose(LOGTAG, "initInternal");
        try {
            // If this throws, nsdManager stays null and later discovery calls fail with exceptions
            // that are caught and printed.
            nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

            createDiscoveryListener();
            createResolveListener();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void discoverServicesInternal() {
        Logger.verbose(LOGTAG, "discoverServicesInternal");
        try {
            // Starting again without a stop passes the same listener, which NsdManager rejects
            // with IllegalArgumentException. That exception is caught here, and the start stat is
            // then not reported.
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            ActionStats.getInstance().report(STAT_ID_NSD_DISCOVER_START, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void stopServiceDiscoveryInternal() {
        Logger.verbose(LOGTAG, "stopServiceDiscoveryInternal");
        try {
            // Stopping a listener that is not running makes NsdManager throw; the exception is
            // caught and discovering is cleared regardless.
            nsdManager.stopServiceDiscovery(discoveryListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        discovering = false;
    }

    private void createResolveListener() {
        // Called once from initInternal and again for each matching service, so the field holds
        // the newest listener.
        resolveListener = new NsdResolveListener();
    }

    private void createDiscoveryListener() {
        discoveryListener = new DiscoveryListener() {

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                try {
                    Logger.verbose(LOGTAG, "onStartDiscoveryFailed");
                    discovering = false;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                try {
                    Logger.verbose(LOGTAG, "onStopDiscoveryFailed");
                    discovering = false;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                try {
                    Logger.verbose(LOGTAG, "onDiscoveryStarted");
                    // Cleared even when discovery starts, so discovering is true only from a
                    // successful verify until the next listener event or stop.
                    discovering = false;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                try {
                    Logger.verbose(LOGTAG, "onDiscoveryStopped");
                    discovering = false;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Logger.verbose(LOGTAG, "onServiceFound:" + service.toString());
                try {
                    String serviceType = service.getServiceType();
                    // Needs an exact match, trailing dot included; services of any other type are
                    // ignored. Each matching service gets a resolveListener of its own, since
                    // NsdManager refuses a listener that is still in use.
                    if (serviceType.equals(SERVICE_TYPE)) {
                        createResolveListener();
                        nsdManager.resolveService(service, resolveListener);
                        // Reports the raw, still encoded service name.
                        ActionStats.getInstance().report(STAT_ID_NSD_DISCOVER_SERVICE_FOUND, service.getServiceName());
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                try {
                    Logger.verbose(LOGTAG, "onServiceLost");
                    discovering = false;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
    }

    /**
     * Decodes the service name with TccCodec, parses the result with NsdUtils.parseNameInfo, and
     * accepts it when the version is an ASCII letter and the channel fits in an int. holder[0] is
     * set as soon as parsing returns, even when the checks after it fail. For example, a decoded
     * name "123Axyz" gives channel "123" and version 'A' and passes. A decoded "123" alone makes
     * parseNameInfo throw and ends in the failure report.
     */
    private boolean verifyServer(NsdServiceInfo serviceInfo, NsdNameInfo[] holder) {
        try {
            String serviceName = serviceInfo.getServiceName();
            // An empty name goes straight to the failure report.
            if (!serviceName.isEmpty()) {
                Logger.verbose(LOGTAG, "Server name:" + serviceName);
                byte[] src = TccCodec.decrypt(serviceName);
                if (src != null) {
                    String realServiceName = new String(src);
                    Logger.verbose(LOGTAG, "realName:" + realServiceName);
                    NsdNameInfo nameInfo = NsdUtils.parseNameInfo(realServiceName);
                    holder[0] = nameInfo;
                    if (nameInfo == null) {
                        return false;
                    }
                    Character version = nameInfo.version;
                    // A digit cannot reach this check, since parseNameInfo stops at the first
                    // non-digit, but a symbol such as '_' fails it.
                    if (version >= 'a' && version <= 'z' || version >= 'A' && version <= 'Z') {
                        // The result is unused. The call only rejects a channel too large for an
                        // int, such as 10000000000, by throwing NumberFormatException into the
                        // failure path.
                        Integer.parseInt(nameInfo.channel);
                        ActionStats.getInstance().report(STAT_ID_NSD_CLIENT_VERIFY_SERVER, String.valueOf(1));
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached on an empty name, a null decode, a null parse, a non-letter version or any
        // exception.
        ActionStats.getInstance().report(STAT_ID_NSD_CLIENT_VERIFY_SERVER, String.valueOf(STAT_VALUE_VERIFY_SERVER_FAILED));
        return false;
    }

    /**
     * Checks a resolved service against the gateway and, once it verifies, schedules the stop and
     * notification, reports the service and starts the send.
     */
    private class NsdResolveListener implements ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            try {
                String serviceName = "";
                if(serviceInfo != null) {
                    serviceName = serviceInfo.getServiceName();
                }
                // A null serviceInfo is reported with an empty name.
                ActionStats.getInstance().report(STAT_ID_NSD_DISCOVER_RESOLVE_FAILED, serviceName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            try {
                String gatewayAddress = NsdUtils.getGatewayAddress(context);
                // Only a service hosted on the Wi-Fi DHCP gateway goes on to verification. The
                // gateway string is empty when Wi-Fi info cannot be read, so no host matches then.
                if (gatewayAddress.equals(serviceInfo.getHost().getHostAddress())) {
                    Logger.verbose(LOGTAG, "gateway:" + gatewayAddress);
                    //验证服务端
                    final NsdNameInfo[] infos = new NsdNameInfo[1];
                    discovering = verifyServer(serviceInfo, infos);
                    if (discovering) {
                        // Removing first keeps at most one pending timeout even if two services
                        // verify in quick succession.
                        handler.removeMessages(DISCOVER_CONNECTED_TIMEOUT);
                        handler.sendEmptyMessage(DISCOVER_CONNECTED_TIMEOUT);
                        //验证通过，上报并发送设备信息
                        ActionStats.getInstance().report(STAT_ID_NSD_DISCOVER_RESOLVE_OK,
                                serviceInfo.getServiceName() + "/" + serviceInfo.getHost().getHostAddress());
                        // The connect and write run on a TaskExecutor thread, so they do not block
                        // the handler's looper.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendHostInfo(serviceInfo, infos[0]);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }, "NsdClientSocket");

                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Connects to the resolved host on PORT, writes the host info string with no line terminator,
     * flushes and closes. NsdServer's readLine still returns it as the last line when the stream
     * ends. Only a failure before the socket exists is reported; a failure after connecting is
     * dropped without a report.
     */
    private void sendHostInfo(NsdServiceInfo serviceInfo, NsdNameInfo nameInfo) {
        Socket socket = null;
        BufferedWriter bw = null;

        try {
            String hostInfo = NsdUtils.buildHostInfo(context, nameInfo);
            int port = PORT;
            Logger.verbose(LOGTAG, "Try port:" + port);
            socket = new Socket(serviceInfo.getHost().getHostAddress(), port);
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            bw.write(hostInfo);
            bw.flush();
            Logger.verbose(LOGTAG, "Select port:" + port);
            Logger.verbose(LOGTAG, "Client send msg:" + hostInfo);
            ActionStats.getInstance().report(STAT_ID_NSD_CLIENT_SOCKET_HOST_INFO, hostInfo);
        } catch (Throwable t) {
            if(socket == null) {
                //socket没打开，端口连接失败
                ActionStats.getInstance().report(STAT_ID_NSD_CLIENT_SOCKET_OPEN_FAILED, 0);
            }
        } finally {
            if (bw != null) {
                try {
                    // Closing the writer closes the socket's output stream and with it the socket,
                    // so the later socket close has no further effect.
                    bw.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

}
