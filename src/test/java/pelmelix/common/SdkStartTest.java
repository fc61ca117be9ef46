/*
 * Starts TMDUALSDKContext under Robolectric, where the native library cannot load. init still
 * returns true, yet the error callback gets the load failure and then the licence failure,
 * mHasInit stays false, and the shared-memory JNI context already names SdkEnv. A null context
 * must make init throw.
 */
package pelmelix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.MemoryFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jalmerex.nsd.NativeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest
{
  @Test
  public void initIsRefusedByTheLicenceCheck() throws Exception
  {
    final List<Object[]> errors = new ArrayList<Object[]>();
    // Registered before init so both reports are captured, each as code, message and throwable.
    TMDUALSDKContext.setErrorCallback(new NativeLoader.ErrorCallback()
    {
      public void onError(int code, String msg, Throwable t)
      {
        errors.add(new Object[] { code, msg, t });
      }
    });
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(TMDUALSDKContext.init(app, "code", "key", null));

    // The native library is absent: its load is reported first, with its cause.
    assertEquals(2, errors.size());
    assertEquals(2, errors.get(0)[0]);
    assertTrue(errors.get(0)[2] instanceof UnsatisfiedLinkError);
    assertFalse(TMDUALSDKContext.IS_LIB_LOADED);
    assertEquals(3, errors.get(1)[0]);
    assertEquals("checkLisence failed", errors.get(1)[1]);
    assertNull(errors.get(1)[2]);
    assertFalse(TMDUALSDKContext.mHasInit);
    assertEquals("code", TMDUALSDKContext.getKcCode());

    // The JNI context names SdkEnv: its length byte, then the name.
    Field field = TMDUALSDKContext.class.getDeclaredField("mJniContext");
    field.setAccessible(true);
    byte[] name = "jalmerex.nsd.SdkEnv".getBytes("utf-8");
    // One byte more than the name, for the length prefix: the 19-byte name is read as 20 bytes
    // from offset 0.
    byte[] read = new byte[name.length + 1];
    ((MemoryFile) field.get(null)).readBytes(read, 0, 0, read.length);
    assertEquals(name.length, read[0]);
    assertArrayEquals(name, java.util.Arrays.copyOfRange(read, 1, read.length));
  }

  @Test
  public void nullContextThrows()
  {
    try
    {
      TMDUALSDKContext.init(null, "code", "key", null);
      // Reached only if init returns instead of throwing.
      fail();
    }
    catch (RuntimeException e)
    {
      assertEquals("contxt is null when PELMELIX init!", e.getMessage());
    }
  }
}
