package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The shark server's address ("host:port", from the setting tcp_server_address) and the wire
 * format spoken with it: each packet is a 4-byte big-endian length followed by a JCE Packet. A
 * request opens a connection, writes one packet and reads the one that answers it.
 */
public class TcpServer
{
  private static volatile String sAddress;
  
  public static void setAddress(String address)
  {
    sAddress = address;
  }
  
  /**
   * Connecting and waiting for the answer are each bounded by timeoutMillis. A missing or
   * malformed address fails like a refused connection.
   */
  public static Packet exchange(Packet request, int timeoutMillis)
    throws IOException
  {
    String address = sAddress;
    int colon = address == null ? -1 : address.lastIndexOf(':');
    if (colon < 0) {
      throw new ConnectException("no shark server address: " + address);
    }
    Socket socket = new Socket();
    try
    {
      socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1).trim())), timeoutMillis);
      socket.setSoTimeout(timeoutMillis);
      writeFrame(socket.getOutputStream(), request);
      Packet answer = new Packet();
      answer.readFrom(new JceInputStream(readFrame(socket.getInputStream())));
      return answer;
    }
    catch (IllegalArgumentException e)
    {
      throw new ConnectException("bad shark server address: " + address);
    }
    finally
    {
      socket.close();
    }
  }
  
  public static void writeFrame(OutputStream stream, JceStruct struct)
    throws IOException
  {
    JceOutputStream out = new JceOutputStream();
    struct.writeTo(out);
    byte[] bytes = out.toByteArray();
    DataOutputStream data = new DataOutputStream(stream);
    data.writeInt(bytes.length);
    data.write(bytes);
    data.flush();
  }
  
  public static byte[] readFrame(InputStream stream)
    throws IOException
  {
    DataInputStream data = new DataInputStream(stream);
    byte[] bytes = new byte[data.readInt()];
    data.readFully(bytes);
    return bytes;
  }
  
  /**
   * One packet either way. A request carries seq, cmd, guid, ident and the request struct's bytes
   * as body; the answer repeats seq and cmd and carries the codes and the response struct's bytes.
   * Registration (cmd 0) sends the DeviceInfo as body and is answered with the new guid.
   */
  public static final class Packet
    extends JceStruct
  {
    public int seq = 0;
    public int cmd = 0;
    public String guid = "";
    public long ident = 0L;
    public int retCode = 0;
    public int dataRetCode = 0;
    public byte[] body = new byte[0];
    
    @Override
    public JceStruct newInit()
    {
      return new Packet();
    }
    
    @Override
    public void writeTo(JceOutputStream out)
    {
      out.write(seq, 0);
      out.write(cmd, 1);
      if (guid != null) {
        out.write(guid, 2);
      }
      out.write(ident, 3);
      out.write(retCode, 4);
      out.write(dataRetCode, 5);
      if (body != null) {
        out.write(body, 6);
      }
    }
    
    @Override
    public void readFrom(JceInputStream in)
    {
      seq = in.read(seq, 0, true);
      cmd = in.read(cmd, 1, true);
      guid = in.read(guid, 2, false);
      ident = in.read(ident, 3, false);
      retCode = in.read(retCode, 4, false);
      dataRetCode = in.read(dataRetCode, 5, false);
      body = in.read(body, 6, false);
    }
  }
}
