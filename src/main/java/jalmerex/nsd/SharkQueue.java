package jalmerex.nsd;

import android.os.Handler;
import android.os.HandlerThread;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import dualsim.common.InitCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import pelmelix.common.sharknetwork.ISharkCallBack;
import pelmelix.common.sharknetwork.ISharkCallBackPro;

/**
 * The shark request channel. Registration and requests run one after another on the queue's own
 * thread: the first task registers the DeviceInfo with the server at TcpServer's address and gets
 * the GUID, then the InitCallback is told once. A request finding the queue unregistered tries the
 * registration again first.
 */
public class SharkQueue
{
  private static final String TAG = "SharkQueue";
  private static final int CMD_REGISTER = 0;
  // network failures, handed to the callbacks as retCode
  private static final int ERR_CONNECT = -1;
  private static final int ERR_TIMEOUT = -2;
  private static final int ERR_IO = -3;
  private static final int ERR_DECODE = -4;
  private static final long DEFAULT_TIMEOUT = 8000L;
  private static DeviceInfo sDeviceInfo;
  private static SharkQueue sQueue;
  private final long mIdent;
  private final Handler mHandler;
  private final AtomicInteger mSeq = new AtomicInteger(0);
  private volatile String mGuid;
  private InitCallback mInitCallback;
  
  public SharkQueue(long ident)
  {
    mIdent = ident;
    HandlerThread thread = new HandlerThread("shark_queue");
    thread.start();
    mHandler = new Handler(thread.getLooper());
    sQueue = this;
  }
  
  public static void setDeviceInfo(DeviceInfo deviceInfo)
  {
    sDeviceInfo = deviceInfo;
  }
  
  /**
   * Hands the callback to the newest queue and starts its registration.
   */
  public static void setCallback(InitCallback callback)
  {
    final SharkQueue queue = sQueue;
    queue.mInitCallback = callback;
    queue.mHandler.post(new Runnable()
    {
      public void run()
      {
        queue.register();
      }
    });
  }
  
  public String getGuid()
  {
    return mGuid;
  }
  
  public long getIdent()
  {
    return mIdent;
  }
  
  /**
   * Queues the request for command cmd and returns at once. Its body is requestStruct's bytes, or
   * body when there is no struct; timeoutMillis, when above 0, bounds the connection and the wait
   * for the answer. The answer fills responseStruct and goes to the callbacks on the queue's
   * thread.
   */
  public WeakReference sendShark(int pid, int paramInt2, int paramInt3, long paramLong1, long ident, final int cmd, JceStruct requestStruct, byte[] body, final JceStruct responseStruct, int flag, final ISharkCallBack callback, final ISharkCallBackPro callbackPro, long timeoutMillis, long paramLong4)
  {
    final TcpServer.Packet request = new TcpServer.Packet();
    request.seq = mSeq.incrementAndGet();
    request.cmd = cmd;
    request.ident = mIdent;
    request.body = requestStruct != null ? JceDecoder.encode(requestStruct) : body;
    final int timeout = (int)(timeoutMillis > 0L ? timeoutMillis : DEFAULT_TIMEOUT);
    Runnable task = new Runnable()
    {
      public void run()
      {
        int retCode = register();
        TcpServer.Packet answer = null;
        JceStruct resp = null;
        if (retCode == 0)
        {
          request.guid = mGuid;
          try
          {
            answer = TcpServer.exchange(request, timeout);
            retCode = answer.retCode;
            if ((retCode == 0) && (responseStruct != null) && (answer.body != null))
            {
              responseStruct.readFrom(new JceInputStream(answer.body));
              resp = responseStruct;
            }
          }
          catch (IOException e)
          {
            retCode = toRetCode(e);
          }
          catch (RuntimeException e)
          {
            retCode = ERR_DECODE;
          }
        }
        int dataRetCode = answer == null ? 0 : answer.dataRetCode;
        Logger.debug(TAG, "cmd " + cmd + " seq " + request.seq + " retCode " + retCode + " dataRetCode " + dataRetCode);
        if (callback != null) {
          callback.onFinish(request.seq, cmd, retCode, dataRetCode, resp);
        }
        if (callbackPro != null) {
          callbackPro.onFinish(request.seq, cmd, retCode, dataRetCode, answer == null || retCode != 0 ? null : answer.body);
        }
      }
    };
    mHandler.post(task);
    return new WeakReference(task);
  }
  
  // 0 once the server has given a GUID; otherwise the code of the failed attempt
  private int register()
  {
    if (mGuid != null) {
      return 0;
    }
    TcpServer.Packet request = new TcpServer.Packet();
    request.cmd = CMD_REGISTER;
    request.ident = mIdent;
    request.body = JceDecoder.encode(sDeviceInfo);
    try
    {
      TcpServer.Packet answer = TcpServer.exchange(request, (int)DEFAULT_TIMEOUT);
      if (answer.retCode != 0) {
        return answer.retCode;
      }
      mGuid = answer.guid;
    }
    catch (IOException e)
    {
      Logger.error(TAG, "register failed: " + e);
      return toRetCode(e);
    }
    catch (RuntimeException e)
    {
      return ERR_DECODE;
    }
    Logger.info(TAG, "registered, guid:" + mGuid);
    InitCallback callback = mInitCallback;
    mInitCallback = null;
    if (callback != null) {
      callback.onInitFinished();
    }
    return 0;
  }
  
  private static int toRetCode(IOException e)
  {
    if (e instanceof SocketTimeoutException) {
      return ERR_TIMEOUT;
    }
    if ((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
      return ERR_CONNECT;
    }
    return ERR_IO;
  }
}
