/*
 * Holds a conch push's string list and moves it to and from JCE bytes under tag 0. The tag is left
 * out of the output when the list is null.
 */
package jalmerex.nsd;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * JCE payload of a conch push: its values as a list of strings under tag 0.
 */
public final class ConchConfig extends JceStruct {
    /**
     * Sample list that tells the JCE reader the element type; its one empty string marks the
     * elements as strings, and it is used only as a read schema.
     */
    static ArrayList<String> valuesSchema;
    public ArrayList<String> values;

    static {
        ConchConfig.valuesSchema = new ArrayList<String>();
        ConchConfig.valuesSchema.add("");
    }

    public ConchConfig() {
        this.values = null;
    }

    @Override  // com.qq.taf.jce.JceStruct
    public JceStruct newInit() {
        return new ConchConfig();
    }

    @Override  // com.qq.taf.jce.JceStruct
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream jceinputstream) {
        // Tag 0 is read as optional, so a payload without it does not throw.
        this.values = (ArrayList<String>)jceinputstream.read(ConchConfig.valuesSchema, 0, false);
    }

    @Override  // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceoutputstream) {
        if(null != this.values) {
            jceoutputstream.write(this.values, 0);
        }
    }
}
