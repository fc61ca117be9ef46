package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * JCE payload of a conch push: its values as a list of strings under tag 0.
 */
public final class ConchConfig extends JceStruct {
    static ArrayList<String> valuesSchema;
    public ArrayList<String> values;

    static {
        ConchConfig.valuesSchema = new ArrayList<String>();
        ConchConfig.valuesSchema.add("");
    }

    public ConchConfig() {
        this.values = null;
    }

    @Override
    public JceStruct newInit() {
        return new ConchConfig();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.values = (ArrayList<String>)in.read(ConchConfig.valuesSchema, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if(null != this.values) {
            out.write(this.values, 0);
        }
    }
}
