// Stand-in for the conch push service: the listener it hands pushes to.
package com.tencent.tmsdualcore.service.conch;

public interface IConchPushListener
{
  void onRecvCache(ConchPushInfo pushInfo);

  void onRecvPush(ConchPushInfo pushInfo);
}
