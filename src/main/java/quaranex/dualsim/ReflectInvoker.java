/*
 * Reflection helpers that create objects and call methods by name, deriving parameter types from
 * the argument values through toArgTypes. invokeByType picks one of seven ways to obtain an object
 * from an integer type, and buildNicKeys names the keys for such a type, class and method. Methods
 * without a throws clause pass any failure, checked or not, out unchanged through
 * rethrowUnchecked; the others declare their reflection exceptions.
 */
package quaranex.dualsim;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 将一些反射操作的流程隐藏。
 * 注意：当前类依赖android 的Context类
 *
 */
public final class ReflectInvoker {

  public static Object newInstance(final String className, final Object args[]) {
    try {
      final Class clazz = Class.forName(className);
      // getConstructor matches public constructors by exact types, so each declared parameter must
      // equal the derived type, for example int for an Integer argument.
      final Constructor c = clazz.getConstructor(toArgTypes(args));
      return c.newInstance(args);
    } catch (final Throwable e) {
      throw rethrowUnchecked(e);
    }
  }

  public static Object newInstanceNoArgs(final String className) {
    // A null argument array becomes a null type array, which reflection treats as no parameters.
    return newInstance(className, null);
  }

  /**
   * Returns the keys in the order type, class name, method name, matching invokeByType's ptype, cname
   * and sname. For nic "2" the first key is "nic_type_2".
   */
  public static String[] buildNicKeys(final String nic) {
    final String pkey = "nic_type_" + nic;
    final String ckey = "nic_class_name_" + nic;
    final String skey = "nic_method_name_" + nic;
    return new String[] {pkey, ckey, skey};
  }

  public static Object invokeByType(final int ptype, final String cname, final String sname, final Context context, final int mark) {
    // A null class name or a negative type gives null without any reflection.
    if (cname == null) {
      return null;
    }
    // 无效的type
    if (ptype < 0) {
      return null;
    }
    // Example: ptype 3 with mark 2 calls the static method sname(int) on cname with 2; types above
    // 7 return null.
    switch (ptype) {
    case 1:
      // Type 1 treats cname as a system service name and ignores sname.
      return context.getSystemService(cname);
    case 2:
      return invokeStaticNoArgs(cname, sname);
    case 3:
      return invokeStaticArgs(cname, sname, new Object[] {mark});
    case 4:
      return invokeStaticArgs(cname,  sname, new Object[] {context});
    case 5:
      return newInstanceNoArgs(cname);
    case 6:
      return newInstance(cname, new Object[] {mark});
    case 7:
      return newInstance(cname, new Object[] {context});
    default:
      return null;
    }
  }

  public static Object invokeMethod(final boolean priv, final Object obj, final String name, final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The declared path finds methods of the object's own class at any visibility but not
    // inherited ones; the public path includes inherited public methods.
    if (priv) {
      return invokeDeclared(obj, name, args);
    } else {
      return invokePublic(obj, name, args);
    }
  }

  public static Object invokePublic(final Object obj, final String name, final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    Class argTypes[] = toArgTypes(args);
    return invokePublicWithTypes(obj, name, argTypes, args);
  }

  public static Object invokePublicWithTypes(final Object obj, final String name, final Class argTypes[], final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    final Method method = obj.getClass().getMethod(name, argTypes);
    method.setAccessible(true);
    return method.invoke(obj, args);
  }

  public static Object invokeDeclared(final Object obj, final String name, final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    Class argTypes[] = toArgTypes(args);
    return invokeDeclaredWithTypes(obj, name, argTypes, args);
  }

  public static Object invokePublicNoArgs(final Object obj, final String name)
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    return invokePublic(obj, name, null);
  }

  public static Object invokeDeclaredWithTypes(final Object obj, final String name, final Class argTypes[], final Object args[])
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
    final Method method = obj.getClass().getDeclaredMethod(name, argTypes);
    method.setAccessible(true);
    return method.invoke(obj, args);
  }

  /**
   * 按给定的参数类型反射创建对象。参数类型必须事先给出
   *
   * @param className
   *          要创建对象的类名
   * @param args
   *          构造参数
   * @param argTypes
   *          构造参数类型
   * @return 新建的对象
   */
  public static Object newInstanceWithTypes(final String className, final Object args[], final Class argTypes[])
          throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    // Types are given explicitly, so a null argument or a parameter declared as a supertype can be
    // matched, which the derived-type path cannot do.
    final Class clazz = Class.forName(className);
    final Constructor c = clazz.getConstructor(argTypes);
    return c.newInstance(args);
  }

  public static Object invokeStatic(final String className, final String methodName, final Object args[],
                                    final Class argTypes[]) {
    Object result = null;
    try {
      final Class clazz = Class.forName(className);
      // Only methods declared on the class itself are found; no setAccessible call is made, so a
      // method this class cannot reach fails with IllegalAccessException.
      final Method method = clazz.getDeclaredMethod(methodName, argTypes);
      // The method is static, so the receiver passed to invoke is ignored.
      result = method.invoke(clazz, args);
    } catch (final Throwable e) {
      // Failures leave unchanged, so an InvocationTargetException still wraps the called method's
      // own exception.
      throw rethrowUnchecked(e);
    }
    return result;
  }

  public static Object invokeStaticArgs(final String className, final String methodName, final Object args[]) {
    final Class argTypes[] = toArgTypes(args);
    return invokeStatic(className, methodName, args, argTypes);
  }

  public static Object invokeStaticNoArgs(final String className, final String methodName) {
    return invokeStaticArgs(className, methodName, null);
  }

  private static Class[] toArgTypes(final Object args[]) {
    Class argTypes[] = null;
    if (args != null) {
      argTypes = new Class[args.length];
      // Example: arguments {7, null, true} give {int, String, boolean}; a null argument is always
      // typed as String.
      for (int i = 0, len = args.length; i < len; i++) {
        if (args[i] != null) {
          argTypes[i] = args[i].getClass();
        } else {
          argTypes[i] = String.class;
        }
        // Only Integer, Boolean and Long become primitives; a Short argument, for example, stays
        // Short.class.
        if (argTypes[i] == Integer.class) {
          argTypes[i] = Integer.TYPE;
        } else if (argTypes[i] == Boolean.class) {
          argTypes[i] = Boolean.TYPE;
        } else if (argTypes[i] == Long.class) {
          argTypes[i] = Long.TYPE;
        }
      }
    }
    return argTypes;
  }

  // 不声明受检异常而原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable leaves as it is; the
    // RuntimeException return type lets callers write throw in front of the call, and that throw
    // is never reached.
    throw (T) thrown;
  }

}
