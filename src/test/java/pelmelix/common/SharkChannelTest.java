package pelmelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.qq.taf.jce.JceStruct;

import dualsim.common.InitCallback;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jalmerex.nsd.ActionStats;
import jalmerex.nsd.PhoneQueryRequest;
import jalmerex.nsd.PhoneQueryResponse;
import jalmerex.nsd.ReportItem;
import jalmerex.nsd.SdkEnv;
import jalmerex.nsd.SharkReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelix.common.sharknetwork.ISharkCallBack;

import sharkserver.SharkServer;

/**
 * The shark channel, started behind the licence as doInit does after the check, against the
 * stand-in server on a loopback port of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkChannelTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private final AtomicInteger initFinished = new AtomicInteger();
  private final ExecutorService waiter = Executors.newSingleThreadExecutor();
  private SharkServer server;
  private String dataFile;
  private int port;

  @Before
  public void setUp() throws Exception
  {
    File data = tmp.newFile("shark.properties");
    try (FileWriter out = new FileWriter(data))
    {
      out.write("sign.key=test-key\n");
    }
    dataFile = data.getPath();
    try (ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    Application app = RuntimeEnvironment.getApplication();
    if (app.getApplicationInfo().metaData == null) {
      app.getApplicationInfo().metaData = new Bundle();
    }
    app.getApplicationInfo().metaData.putString("tcp_server_address", "127.0.0.1:" + port);
    // SharkContext loads SharkInternalManager through the class loader getInstance sets
    TMDUALSDKContext.getInstance();
    TMDUALSDKContextStub.hasCallbackDone.set(false);
  }

  @After
  public void tearDown() throws Exception
  {
    waiter.shutdownNow();
    if (server != null) {
      server.stop();
    }
  }

  private void startServer() throws Exception
  {
    server = new SharkServer(port, dataFile);
    server.start();
  }

  // what doInit does once the licence check has passed
  private void startBehindLicence()
  {
    SdkEnv.init(RuntimeEnvironment.getApplication(), "null", null, null);
    TMDUALSDKContextStub.init(SdkEnv.getAppContext(), null, null, new InitCallback()
    {
      public void onInitFinished()
      {
        initFinished.incrementAndGet();
      }

      public void onAdapterFetchFinished(boolean fetched) {}
    });
  }

  private boolean initDoneWithin(long seconds) throws Exception
  {
    return waiter.submit(new Runnable()
    {
      public void run()
      {
        TMDUALSDKContextStub.makeSureInitDone();
      }
    }, Boolean.TRUE).get(seconds, TimeUnit.SECONDS);
  }

  private Object[] send1157(String phone) throws Exception
  {
    final Object[] answer = new Object[2];
    final CountDownLatch done = new CountDownLatch(1);
    PhoneQueryRequest request = new PhoneQueryRequest();
    request.phone = phone;
    SharkContext.sendShark(1157, request, new PhoneQueryResponse(), 0, new ISharkCallBack()
    {
      public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp)
      {
        answer[0] = retCode;
        answer[1] = resp;
        done.countDown();
      }
    });
    assertTrue("no answer within the channel's wait", done.await(12, TimeUnit.SECONDS));
    return answer;
  }

  @Test
  public void imsiIsKeptPerSlotInAnyOrder()
  {
    SharkInternalManager manager = SharkInternalManager.getInstance();
    manager.setIMSI(1, "460011234567891");
    manager.setIMSI(0, "460011234567890");
    manager.setIMSI(0, "460011234567890");
    assertEquals("460011234567890", manager.getSlotIMSI(0));
    assertEquals("460011234567891", manager.getSlotIMSI(1));
  }

  @Test
  public void startRegistersAndTellsTheHostOnce() throws Exception
  {
    startServer();
    startBehindLicence();
    assertTrue(initDoneWithin(10));
    assertEquals(1, initFinished.get());
    assertTrue(SharkContext.hasSharkQueue());
    assertEquals(server.getLastGuid(), SharkContext.getGuid());
  }

  @Test
  public void registrationFailsWhileTheServerIsDownAndIsRetriedByTheNextRequest() throws Exception
  {
    startBehindLicence();
    assertEquals(-1, send1157("13800138000")[0]);
    assertEquals(0, initFinished.get());
    assertNull(SharkContext.getGuid());
    startServer();
    assertEquals(0, send1157("13800138000")[0]);
    assertTrue(initDoneWithin(5));
    assertEquals(1, initFinished.get());
    assertEquals(server.getLastGuid(), SharkContext.getGuid());
  }

  @Test
  public void phoneQueryRoundTripThenServerStopped() throws Exception
  {
    startServer();
    startBehindLicence();
    assertTrue(initDoneWithin(10));
    Object[] answer = send1157("13800138000");
    assertEquals(0, answer[0]);
    PhoneQueryResponse response = (PhoneQueryResponse)answer[1];
    assertTrue(Math.abs(System.currentTimeMillis() / 1000L - response.percent) < 60L);
    assertEquals(server.sign("13800138000", response.percent), response.esValue);
    server.stop();
    answer = send1157("13800138000");
    int retCode = (Integer)answer[0];
    assertTrue("retCode " + retCode, (retCode <= -1) && (retCode >= -20));
    assertNull(answer[1]);
  }

  @Test
  public void actionStatsReportReachesTheServer() throws Exception
  {
    startServer();
    startBehindLicence();
    assertTrue(initDoneWithin(10));
    ActionStats.getInstance().report(399999, "reported");
    long end = System.currentTimeMillis() + 10000L;
    while (System.currentTimeMillis() < end)
    {
      for (SharkReport report : server.getReports().toArray(new SharkReport[0])) {
        for (ReportItem item : report.items) {
          if ("399999".equals(item.values.get(1)) && "reported".equals(item.values.get(2))) {
            return;
          }
        }
      }
      Thread.sleep(50L);
    }
    throw new AssertionError("no SharkReport with the event reached the server");
  }
}
