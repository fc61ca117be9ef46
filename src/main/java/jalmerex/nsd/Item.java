/*
 * Has no fields: readFrom and writeTo touch no tags, so every Item encodes as an empty struct and
 * newInit is its only working method.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * JCE element of ItemListStruct's list.
 */
public final class Item extends JceStruct {

    @Override  // com.qq.taf.jce.JceStruct
    public JceStruct newInit() {
        return new Item();
    }

    @Override  // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceinputstream) {
    }

    @Override  // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceoutputstream) {
    }
}
