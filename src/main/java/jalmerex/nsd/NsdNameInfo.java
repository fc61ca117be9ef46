/*
 * Holds what NsdUtils.parseNameInfo splits from a service name: the leading digits, the next
 * character, and any remainder.
 */
package jalmerex.nsd;

public class NsdNameInfo {

    String channel;
    Character version;
    String name;

    @Override
    public String toString() {
        return "NsdNameInfo{" +
                "channel='" + channel + '\'' +
                ", version=" + version +
                ", name='" + name + '\'' +
                '}';
    }
}
