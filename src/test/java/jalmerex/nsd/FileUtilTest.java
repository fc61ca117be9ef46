/*
 * Tests FileUtil in a temporary folder: packets encoded and saved under a name and loaded back
 * only with that name, and the plain helpers that write, read, copy and delete files and folders.
 */
package jalmerex.nsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encodedPacketRoundTrips() throws Exception {
        ConchConfig config = new ConchConfig();
        config.values = new ArrayList<String>(Arrays.asList("a", "b"));
        // The sub folder does not exist yet, so saving must create it.
        String file = new File(tmp.getRoot(), "sub/packet").getPath();

        // saveEncodedPacket returns 0 on success.
        assertEquals(0, FileUtil.saveEncodedPacket(context, config, "cfg", file));
        ConchConfig loaded = (ConchConfig) FileUtil.loadEncodedPacket(context, "cfg", new ConchConfig(), file);

        assertEquals(config.values, loaded.values);
        // the file holds no plain text
        assertFalse(FileUtil.readFileToString(file).contains("cfg"));
    }

    @Test
    public void wrongFileLoadsNull() throws Exception {
        String file = new File(tmp.getRoot(), "packet").getPath();
        // A missing file, a packet saved under another name and raw bytes all load as null rather
        // than throwing.
        assertNull(FileUtil.loadEncodedPacket(context, "cfg", new ConchConfig(), file));
        FileUtil.saveEncodedPacket(context, new ConchConfig(), "other", file);
        assertNull(FileUtil.loadEncodedPacket(context, "cfg", new ConchConfig(), file));
        FileUtil.writeFileBytes("not a packet at all".getBytes(), file);
        assertNull(FileUtil.loadEncodedPacket(context, "cfg", new ConchConfig(), file));
    }

    @Test
    public void writeReadCopyDelete() throws Exception {
        File dir = new File(tmp.getRoot(), "d");
        String src = new File(dir, "a/b/src").getPath();
        String dst = new File(dir, "dst").getPath();

        // The nested a/b parents are created, and the second write replaces "first" rather than
        // appending.
        assertTrue(FileUtil.writeFileBytes("first".getBytes(), src));
        assertTrue(FileUtil.writeFileBytes("hi".getBytes(), src));
        assertArrayEquals("hi".getBytes(), FileUtil.readFileBytes(src));
        assertTrue(FileUtil.copyFile(src, dst));
        assertEquals("hi", FileUtil.readFileToString(dst));
        // A missing source makes copyFile fail, while reading it gives an empty array and empty
        // string, not null.
        assertFalse(FileUtil.copyFile(new File(dir, "none").getPath(), dst));
        assertEquals(0, FileUtil.readFileBytes(new File(dir, "none").getPath()).length);
        assertEquals("", FileUtil.readFileToString(new File(dir, "none").getPath()));

        // deleteFile refuses a folder; deleteDirectory removes it with its contents and returns
        // false once it is gone.
        assertFalse(FileUtil.deleteFile(dir.getPath()));
        assertTrue(FileUtil.deleteDirectory(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(FileUtil.deleteDirectory(dir.getPath()));
    }
}
