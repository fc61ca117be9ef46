package dualsim.common;

import android.content.Context;
import android.os.Bundle;

import kingcardsdk.common.gourd.GourdEnv;

import quaranex.dualsim.CaseResult;
import quaranex.dualsim.DataParserFactory;
import quaranex.dualsim.DualSimDataManager;
import quaranex.dualsim.DualSimReporter;

/**
 * The dual-SIM plug-in's answer for an adapter id and a SIM slot: the stored solution's parameters
 * run through the model case they name. Each result is reported, at most once a day per adapter.
 */
public class DualSimRoach
{
  public DualSimRoach(int version)
  {
  }
  
  /**
   * The case's value, or null when no solution is stored for the adapter id.
   */
  public Object getAdapterResult(int aid, int slot)
  {
    Bundle args = DualSimDataManager.getInstance().getDualSimData(aid, true);
    if (args == null) {
      return null;
    }
    CaseResult result = parse(GourdEnv.getInstance().getHostContext(), slot, args);
    DualSimReporter.reportFromBundle(args, result.errCode, new Object[] { aid, slot });
    return result.value;
  }
  
  // model case ids are numbered by family, one hundred to a dispatcher
  private static CaseResult parse(Context ctx, int slot, Bundle args)
  {
    DataParserFactory factory = DataParserFactory.getInstance();
    switch (args.getInt("model_case_id") / 100)
    {
    case 30:
      return factory.parseById(slot, ctx, args);
    case 31:
      return factory.parseBasic(ctx, args);
    case 32:
      return factory.parseExtended(ctx, args);
    case 33:
      return factory.parseWithSlot(ctx, slot, args);
    case 34:
      return factory.parseOnly(args);
    case 35:
      return factory.parseSlotExtended(ctx, slot, args);
    default:
      return new CaseResult(-3, null);
    }
  }
}
