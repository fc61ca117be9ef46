// Stand-in for the host's plug-in framework: the action statistics service a plug-in reports to.
package kingcardsdk.common.gourd.vine;

public interface IActionReportService
{
  void rtActData(int actionId, int value);
}
