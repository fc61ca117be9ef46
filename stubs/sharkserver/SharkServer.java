// Stand-in for the SDK's shark server: a loopback TCP server speaking the project's shark wire
// format (jalmerex.nsd.TcpServer: length-framed JCE packets), answering from a data file.
//
// Run: java -cp <classes> sharkserver.SharkServer <port> <data file>   (port 0 picks a free one)
//
// The data file is a java.util.Properties file:
//   sign.key=<text>          secret that 1157 and 2860 sign numbers with:
//                            sign = md5 hex of "<number>|<timeStamp>|<sign.key>", timeStamp in s
//   adapter.timestamp=<int>  time stamp of the stored adapter solutions (3010)
//   adapter.<manufacturer>.<model>.<n>=<adapterId>,<modelId>,<solutionId>,<newCondId>[;<key>=<type>,<arrayFlag>,<value>]...
//                            one adapter solution for a device; manufacturer and model in lower
//                            case with spaces as '_'; type and arrayFlag as in CloudParamItem
//   phone.<ip address>=<number>   the number behind an address (2860, 2861); empty: 2860 answers empty
//   order.<number>=<code>         the number holds the order with that product code (2861)
//
// Commands: 0 registers (body DeviceInfo) and hands out a new GUID; the others need a GUID the
// server gave: 3010 CSQueryAdaptInfo, 2860 NetPhoneRequest, 2861 OrderCheckRequest,
// 1157 PhoneQueryRequest, 4060 SharkReport (recorded, see getReports). Server codes in retCode:
// 1 unknown GUID, 2 unknown command.
package sharkserver;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import jalmerex.nsd.CSQueryAdaptInfo;
import jalmerex.nsd.CloudAdapterData;
import jalmerex.nsd.CloudParamItem;
import jalmerex.nsd.CloudParams;
import jalmerex.nsd.DeviceInfo;
import jalmerex.nsd.HexUtils;
import jalmerex.nsd.NetPhoneRequest;
import jalmerex.nsd.NetPhoneResponse;
import jalmerex.nsd.OrderCheckRequest;
import jalmerex.nsd.OrderCheckResponse;
import jalmerex.nsd.PhoneQueryRequest;
import jalmerex.nsd.PhoneQueryResponse;
import jalmerex.nsd.QueryAdaptInfoResponse;
import jalmerex.nsd.ReportItem;
import jalmerex.nsd.SharkReport;
import jalmerex.nsd.TcpServer;

import pelmelix.common.dual.tcc.TccCryptor;

public class SharkServer
{
  private final int port;
  private final Properties data = new Properties();
  private final Set<String> guids = Collections.synchronizedSet(new HashSet<String>());
  private final List<SharkReport> reports = Collections.synchronizedList(new ArrayList<SharkReport>());
  private volatile String lastGuid;
  private ServerSocket serverSocket;
  private Thread acceptThread;

  public SharkServer(int port, String dataFile) throws IOException
  {
    this.port = port;
    try (InputStream in = new FileInputStream(dataFile))
    {
      data.load(in);
    }
  }

  public static void main(String[] args) throws IOException
  {
    SharkServer server = new SharkServer(Integer.parseInt(args[0]), args[1]);
    server.start();
    System.out.println("shark server on 127.0.0.1:" + server.getPort() + ", data " + args[1]);
  }

  public synchronized void start() throws IOException
  {
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    final ServerSocket listening = serverSocket;
    acceptThread = new Thread(new Runnable()
    {
      public void run()
      {
        while (!listening.isClosed())
        {
          try
          {
            final Socket socket = listening.accept();
            Thread worker = new Thread(new Runnable()
            {
              public void run()
              {
                serve(socket);
              }
            }, "shark-server-conn");
            worker.setDaemon(true);
            worker.start();
          }
          catch (IOException e)
          {
            // closed by stop()
          }
        }
      }
    }, "shark-server");
    acceptThread.start();
  }

  // The port is released only once the accept thread has left accept(), so stop waits for it.
  public synchronized void stop() throws IOException
  {
    if (serverSocket != null)
    {
      serverSocket.close();
      try
      {
        acceptThread.join(5000L);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  public String getLastGuid()
  {
    return lastGuid;
  }

  public List<SharkReport> getReports()
  {
    return reports;
  }

  public String sign(String number, long timeStamp) throws Exception
  {
    byte[] digest = MessageDigest.getInstance("MD5").digest((number + "|" + timeStamp + "|" + data.getProperty("sign.key", "")).getBytes(StandardCharsets.UTF_8));
    return HexUtils.toHexString(digest).toLowerCase(Locale.ROOT);
  }

  private void serve(Socket socket)
  {
    try (Socket closing = socket)
    {
      socket.setSoTimeout(10000);
      TcpServer.Packet request = new TcpServer.Packet();
      request.readFrom(new JceInputStream(TcpServer.readFrame(socket.getInputStream())));
      TcpServer.Packet answer = new TcpServer.Packet();
      answer.seq = request.seq;
      answer.cmd = request.cmd;
      answer.guid = request.guid;
      answer.ident = request.ident;
      answer.body = new byte[0];
      if (request.cmd == 0)
      {
        DeviceInfo device = (DeviceInfo)decode(request.body, new DeviceInfo());
        answer.guid = UUID.randomUUID().toString().replace("-", "");
        guids.add(answer.guid);
        lastGuid = answer.guid;
        System.out.println("registered " + device.manufacturer + " " + device.model + " ident " + request.ident + ": guid " + answer.guid);
      }
      else if (!guids.contains(request.guid))
      {
        answer.retCode = 1;
      }
      else
      {
        JceStruct response = answer(request.cmd, request.body);
        if (response == null) {
          answer.retCode = 2;
        } else {
          answer.body = encode(response);
        }
      }
      TcpServer.writeFrame(socket.getOutputStream(), answer);
    }
    catch (Exception e)
    {
      System.out.println("shark server: " + e);
    }
  }

  // the answer to a registered command, null for an unknown one
  private JceStruct answer(int cmd, byte[] body) throws Exception
  {
    switch (cmd)
    {
    case 3010:
      return queryAdaptInfo((CSQueryAdaptInfo)decode(body, new CSQueryAdaptInfo()));
    case 2860:
      return netPhone((NetPhoneRequest)decode(body, new NetPhoneRequest()));
    case 2861:
      return orderCheck((OrderCheckRequest)decode(body, new OrderCheckRequest()));
    case 1157:
      PhoneQueryRequest query = (PhoneQueryRequest)decode(body, new PhoneQueryRequest());
      PhoneQueryResponse signed = new PhoneQueryResponse();
      signed.percent = System.currentTimeMillis() / 1000L;
      signed.esValue = sign(query.phone, signed.percent);
      return signed;
    case 4060:
      SharkReport report = (SharkReport)decode(body, new SharkReport());
      reports.add(report);
      StringBuilder text = new StringBuilder("report type " + report.type + ":");
      for (ReportItem item : report.items == null ? new ArrayList<ReportItem>() : report.items) {
        text.append(' ').append(item.values);
      }
      System.out.println(text);
      return report;
    default:
      return null;
    }
  }

  private QueryAdaptInfoResponse queryAdaptInfo(CSQueryAdaptInfo query)
  {
    String prefix = "adapter." + key(query.manufacturer) + "." + key(query.phoneModel) + ".";
    TreeMap<String, String> found = new TreeMap<String, String>();
    for (String name : data.stringPropertyNames()) {
      if (name.startsWith(prefix)) {
        found.put(name, data.getProperty(name));
      }
    }
    QueryAdaptInfoResponse response = new QueryAdaptInfoResponse();
    response.adapters = new ArrayList<CloudAdapterData>();
    response.timeStamp = Integer.parseInt(data.getProperty("adapter.timestamp", "0").trim());
    for (String line : found.values())
    {
      String[] parts = line.split(";");
      String[] ids = parts[0].split(",");
      CloudAdapterData adapter = new CloudAdapterData();
      adapter.adapterId = Integer.parseInt(ids[0].trim());
      adapter.modelId = Integer.parseInt(ids[1].trim());
      adapter.solutionId = Integer.parseInt(ids[2].trim());
      adapter.newCondId = Integer.parseInt(ids[3].trim());
      CloudParams params = new CloudParams();
      params.params = new HashMap<String, CloudParamItem>();
      for (int i = 1; i < parts.length; i++)
      {
        int eq = parts[i].indexOf('=');
        String[] item = parts[i].substring(eq + 1).split(",", 3);
        CloudParamItem param = new CloudParamItem();
        param.type = Integer.parseInt(item[0].trim());
        param.arrayFlag = Integer.parseInt(item[1].trim());
        param.value = item[2];
        params.params.put(parts[i].substring(0, eq).trim(), param);
      }
      adapter.paramData = encode(params);
      response.adapters.add(adapter);
    }
    return response;
  }

  private NetPhoneResponse netPhone(NetPhoneRequest request) throws Exception
  {
    String number = data.getProperty("phone." + request.ipAddr);
    NetPhoneResponse response = new NetPhoneResponse();
    if (number == null)
    {
      response.jsonData = "{\"result\":1,\"resp_type\":1,\"resp_code\":404}";
      return response;
    }
    if (number.isEmpty()) {
      return response; // an address listed without a number: an empty reply
    }
    response.jsonData = "{\"result\":0,\"resp_type\":1,\"resp_code\":0,\"mobile\":\"86" + number + "\"}";
    response.timeStamp = System.currentTimeMillis() / 1000L;
    response.sign = sign(number, response.timeStamp);
    return response;
  }

  private OrderCheckResponse orderCheck(OrderCheckRequest request) throws Exception
  {
    String number = request.phone == null || request.phone.isEmpty() ? data.getProperty("phone." + request.ipAddr) : request.phone;
    String code = number == null ? null : data.getProperty("order." + number);
    OrderCheckResponse response = new OrderCheckResponse();
    response.result = code == null ? 0 : 1;
    response.code = code == null ? 0 : Integer.parseInt(code.trim());
    response.otherData = number == null ? "" : HexUtils.toHexString(TccCryptor.encrypt(number.getBytes(StandardCharsets.UTF_8), null));
    return response;
  }

  private static String key(String name)
  {
    return String.valueOf(name).toLowerCase(Locale.ROOT).replace(' ', '_');
  }

  private static JceStruct decode(byte[] body, JceStruct struct)
  {
    struct.readFrom(new JceInputStream(body));
    return struct;
  }

  private static byte[] encode(JceStruct struct)
  {
    JceOutputStream out = new JceOutputStream();
    struct.writeTo(out);
    return out.toByteArray();
  }
}
