/*
 * Lazily created singleton that passes each request to a newly built dispatcher or router for one
 * kind of query and returns its CaseResult. No handler is kept between calls, so the factory holds
 * no state besides the instance.
 */
package quaranex.dualsim;

import android.content.Context;
import android.os.Bundle;

public class DataParserFactory {

  private static DataParserFactory instance = null;

  private DataParserFactory() {
  }

  public static DataParserFactory getInstance() {
    // The second check inside the lock stops two threads that both saw null from each creating an
    // instance.
    if (instance == null) {
      synchronized (DataParserFactory.class) {
        if (instance == null) {
          instance = new DataParserFactory();
        }
      }
    }
    return instance;
  }

  public CaseResult parseBasic(final Context ctx, final Bundle args) {
    final SettingDispatcher settings = new SettingDispatcher();
    return settings.handle(ctx, args);
  }

  public CaseResult parseExtended(final Context ctx, final Bundle args) {
    final TelephonyDispatcher telephony = new TelephonyDispatcher();
    return telephony.handle(ctx, args);
  }

  public CaseResult parseOnly(final Bundle args) {
    final BooleanDispatcher boolDis = new BooleanDispatcher();
    return boolDis.handle(args);
  }

  /**
   * Argument order differs between methods: here the slot comes first, in parseWithSlot it follows
   * the context.
   */
  public CaseResult parseById(int slot, final Context ctx, final Bundle args) {
    final QueryDispatcher querier = new QueryDispatcher();
    return querier.handleSlot(slot, ctx, args);
  }

  public CaseResult parseWithSlot(final Context ctx, final int slot, final Bundle args) {
    final TelephonyActionRouter telRouter = new TelephonyActionRouter();
    return telRouter.handleContextSlot(ctx, slot, args);
  }

  public CaseResult parseSlotExtended(final Context ctx, int slotIndex, final Bundle args) {
    final PermissionCaseRouter permRouter = new PermissionCaseRouter();
    return permRouter.route(slotIndex, ctx, args);
  }
}
