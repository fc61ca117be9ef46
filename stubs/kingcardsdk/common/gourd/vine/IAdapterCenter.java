// Stand-in for the host's plug-in framework: the adapter center a plug-in hands its roach to.
package kingcardsdk.common.gourd.vine;

import dualsim.common.DualSimRoach;

public interface IAdapterCenter
{
  void setRoachImpl(DualSimRoach roach);
}
