/*
 * Serializes a list of Item objects as JCE field tag 0 and reads and writes nothing else.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ItemListStruct extends JceStruct {
    static ArrayList itemSchema;
    public ArrayList items;

    static {
        // The single Item instance tells JceInputStream which element type to build when it
        // decodes the list.
        ItemListStruct.itemSchema = new ArrayList();
        Item item = new Item();
        ItemListStruct.itemSchema.add(item);
    }

    public ItemListStruct() {
        this.items = null;
    }

    @Override
    public JceStruct newInit() {
        return new ItemListStruct();
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.items = (ArrayList)in.read(ItemListStruct.itemSchema, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Skipping null matches readFrom, which treats tag 0 as optional.
        if(null != this.items) {
            out.write(this.items, 0);
        }
    }
}
