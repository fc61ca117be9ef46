// Stand-in for the conch push service: listeners registered per conch id (-1 takes every id),
// pushes queued as the server delivers them, handed out on pull, and result reports kept.
package com.tencent.tmsdualcore.service.conch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class b
{
  private static final b sInstance = new b();
  private final HashMap<Integer, List<IConchPushListener>> listeners = new HashMap<>();
  private final List<ConchPushInfo> queued = new ArrayList<>();
  // each report: taskId, seqno, conch id, conch c, isDeal, result
  public final List<long[]> reports = new ArrayList<>();
  public final List<Object> features = new ArrayList<>();

  public static b a()
  {
    return sInstance;
  }

  // Queues a push for the next pull, the way the server delivers one.
  public synchronized void queue(ConchPushInfo pushInfo)
  {
    queued.add(pushInfo);
  }

  public synchronized void a(List ids, IConchPushListener listener)
  {
    for (Object id : ids)
    {
      List<IConchPushListener> list = listeners.get(id);
      if (list == null)
      {
        list = new ArrayList<>();
        listeners.put((Integer)id, list);
      }
      if (!list.contains(listener)) {
        list.add(listener);
      }
    }
  }

  // Pull: hands the queued pushes of the id (-1: of every id) to the listeners of their id.
  public void a(int id)
  {
    List<ConchPushInfo> pulled = new ArrayList<>();
    synchronized (this)
    {
      for (ConchPushInfo info : queued) {
        if (id == -1 || info.mConch.a == id) {
          pulled.add(info);
        }
      }
      queued.removeAll(pulled);
    }
    for (ConchPushInfo info : pulled)
    {
      List<IConchPushListener> targets = new ArrayList<>();
      synchronized (this)
      {
        if (listeners.containsKey(info.mConch.a)) {
          targets.addAll(listeners.get(info.mConch.a));
        }
        if (listeners.containsKey(-1)) {
          for (IConchPushListener listener : listeners.get(-1)) {
            if (!targets.contains(listener)) {
              targets.add(listener);
            }
          }
        }
      }
      for (IConchPushListener listener : targets) {
        listener.onRecvPush(info);
      }
    }
  }

  public synchronized void a(long taskId, long seqno, int conchId, int c, int isDeal, int result)
  {
    reports.add(new long[] { taskId, seqno, conchId, c, isDeal, result });
  }

  public synchronized void a(ArrayList ids)
  {
    features.addAll(ids);
  }
}
