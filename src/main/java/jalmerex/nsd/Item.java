package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * JCE element of ItemListStruct's list.
 */
public final class Item extends JceStruct {

    @Override
    public JceStruct newInit() {
        return new Item();
    }

    @Override
    public void readFrom(JceInputStream in) {
    }

    @Override
    public void writeTo(JceOutputStream out) {
    }
}
