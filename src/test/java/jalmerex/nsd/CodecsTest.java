/*
 * Round-trips TccCodec hex encryption and JceDecoder struct encoding, including the failure cases
 * of a wrong key and an empty buffer.
 */
package jalmerex.nsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelix.common.dual.tcc.TccCryptor;

@RunWith(RobolectricTestRunner.class)
public class CodecsTest {
    @Test
    public void tccCodecRoundTripsThroughHex() {
        byte[] plain = "123A1700000000".getBytes();
        String hex = TccCodec.encrypt(plain);
        // Two hex digits per byte: the 14-byte text gives 28 characters, and they differ from the
        // plain hex, so the bytes were changed.
        assertEquals(plain.length * 2, hex.length());
        assertFalse(hex.equals(HexUtils.toHexString(plain)));
        assertArrayEquals(plain, TccCodec.decrypt(hex));
        // Another key does not give the text back.
        assertFalse(Arrays.equals(plain, TccCryptor.decrypt(HexUtils.hexToBytes(hex), "other".getBytes())));
    }

    @Test
    public void jceStructsRoundTrip() {
        CounterStruct counter = new CounterStruct();
        counter.code = 7;
        counter.extra = -3;
        // A negative field survives the encode and decode.
        CounterStruct counterBack = (CounterStruct) JceDecoder.decode(JceDecoder.encode(counter), new CounterStruct(), false);
        assertEquals(7, counterBack.code);
        assertEquals(-3, counterBack.extra);

        ItemListStruct list = new ItemListStruct();
        list.items = new ArrayList(Arrays.asList(new Item(), new Item()));
        ItemListStruct listBack = (ItemListStruct) JceDecoder.decode(JceDecoder.encode(list), new ItemListStruct(), false);
        assertEquals(2, listBack.items.size());
        // List elements come back as Item objects, not only as the right count.
        assertTrue(listBack.items.get(1) instanceof Item);

        // An empty buffer decodes to null rather than to the passed struct, so callers must check
        // for null.
        assertNull(JceDecoder.decode(new byte[0], new CounterStruct(), false));
    }
}
