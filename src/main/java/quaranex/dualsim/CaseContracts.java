package quaranex.dualsim;

import android.content.Context;
import android.os.Bundle;

/**
 * The entry points of the model dispatchers and of the cases they select, one per
 * DataParserFactory route.
 */
public final class CaseContracts {

    /** parseById */
    public interface SlotLookupCase {
        CaseResult handleSlot(int simSlot, Context context, Bundle extra);
    }

    /** parseWithSlot */
    public interface ContextSlotCase {
        CaseResult handleContextSlot(Context context, int slotId, Bundle extra);
    }

    /** parseBasic, parseExtended */
    public interface ContextCase {
        CaseResult handle(Context context, Bundle extra);
    }

    /** parseOnly */
    public interface BundleCase {
        CaseResult handle(Bundle extra);
    }

    /** parseSlotExtended */
    public interface SlotRouteCase {
        CaseResult route(int simSlot, Context context, Bundle extra);
    }
}
