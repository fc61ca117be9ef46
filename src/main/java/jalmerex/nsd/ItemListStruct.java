/*
 * JCE struct holding one list of Item elements at tag 0, encoded and decoded through the JCE
 * stream classes.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ItemListStruct extends JceStruct {
    /**
     * Prototype list holding one Item, which JceInputStream uses to learn the element type when
     * decoding the list.
     */
    static ArrayList itemSchema;
    public ArrayList items;

    static {
        ItemListStruct.itemSchema = new ArrayList();
        Item item = new Item();
        ItemListStruct.itemSchema.add(item);
    }

    public ItemListStruct() {
        this.items = null;
    }

    @Override  // com.qq.taf.jce.JceStruct
    public JceStruct newInit() {
        return new ItemListStruct();
    }

    @Override  // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceinputstream) {
        // Tag 0 is read as not required, so input without it does not throw.
        this.items = (ArrayList)jceinputstream.read(ItemListStruct.itemSchema, 0, false);
    }

    @Override  // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceoutputstream) {
        // A null list is not written, so the encoded struct omits tag 0 entirely.
        if(null != this.items) {
            jceoutputstream.write(this.items, 0);
        }
    }
}
