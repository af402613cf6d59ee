/*
 * Looks up members by name at run time. invokeGet builds a getter name from a field name and calls
 * it. invokMethod searches the public methods for one whose name matches and whose parameters
 * accept the given arguments. Every failure is wrapped in a RuntimeException that names the method
 * and the class.
 */
package cn.velbetia.java.lang.reflect;

import java.lang.reflect.Method;

/**
 * Reflection helpers for JGSimpleAdapter: reads a field through its getter and calls a view's
 * method by name.
 */
public class ReflectClass {

    /**
     * Returns the value of the item's field through its public getter, e.g. "name" is read by
     * getName().
     */
    public static Object invokeGet(Object item, String fieldName) {
        // Only the first letter is uppercased, so "isOpen" becomes getIsOpen. An empty fieldName
        // throws from charAt before the try is reached.
        String getter = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        try {
            return item.getClass().getMethod(getter).invoke(item);
        } catch (Exception e) {
            throw new RuntimeException(getter + " failed on " + item.getClass().getName(), e);
        }
    }

    /**
     * Calls the target's public method of that name whose parameters take the arguments; a boxed
     * argument reaches a primitive parameter, e.g. an Integer reaches setVisibility(int).
     */
    public static Object invokMethod(Object target, String methodName, Object[] args) {
        // getMethods lists public methods, inherited ones included, in no set order. If two
        // overloads both accept the arguments, whichever is found first is called.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                try {
                    return m.invoke(target, args);
                } catch (Exception e) {
                    throw new RuntimeException(methodName + " failed on " + target.getClass().getName(), e);
                }
            }
        }
        // Reached when no public method has the name together with matching parameters.
        throw new RuntimeException(new NoSuchMethodException(target.getClass().getName() + "." + methodName));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type.isPrimitive()) {
                // A null can never fill a primitive parameter. A boxed value must be exactly that
                // primitive's wrapper, so an Integer does not match a long parameter even though
                // Java would widen it.
                if (args[i] == null || !boxed(type).isInstance(args[i])) {
                    return false;
                }
            } else if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        // char is the only primitive parameter type not tested above.
        return Character.class;
    }
}
