/*
 * Reflection helpers that pick a constructor or public method from the runtime classes of the
 * given arguments and call it.
 */
package quaranex.dualsim;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectHelper {

  public static Object newInstanceByArgs(final String className, final Object args[]) throws ClassNotFoundException, IllegalAccessException,
          InstantiationException, NoSuchMethodException, InvocationTargetException {
    final Class clazz = Class.forName(className);
    Class[] argTypes = null;
    // A null array selects the public no-argument constructor.
    if (args == null) {
      argTypes = null;
    } else {
      argTypes = new Class[args.length];
      for (int i = 0, len = args.length; i < len; i++) {
        // Types are the exact runtime classes, with no mapping of wrappers to primitives, so a
        // constructor taking int is not matched by an Integer argument; a null element throws
        // NullPointerException.
        argTypes[i] = args[i].getClass();
      }
    }
    final Constructor c = clazz.getConstructor(argTypes);
    return c.newInstance(args);
  }

  /**
   * 反射调用方法。所调用方法的参数类型由传入参数的类型决定，并默认处理 Integer 对应 int
   *
   * @param obj
   *          调用方法的对象
   * @param methodName
   *          要调用的方法名
   * @param args
   *          方法参数
   * @return 反射调用所获得的对象
   */
  public static Object invokeMethodByArgs(final Object obj, final String methodName, final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    final Class clazz = obj.getClass();
    final Class argTypes[] = new Class[args.length];
    for (int i = 0, len = args.length; i < len; i++) {
      argTypes[i] = args[i].getClass();
      // Integer and Boolean arguments are looked up as int and boolean, so a target declaring
      // Integer or Boolean parameters is not found; other types must match exactly, and args must
      // be non-null.
      if (argTypes[i] == Integer.class) {
        argTypes[i] = Integer.TYPE;
      } else if (argTypes[i] == Boolean.class) {
        argTypes[i] = Boolean.TYPE;
      }
    }
    // getMethod finds public methods only, including inherited ones.
    final Method method = clazz.getMethod(methodName, argTypes);
    return method.invoke(obj, args);
  }

}
