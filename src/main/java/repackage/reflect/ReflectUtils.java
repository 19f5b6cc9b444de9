package repackage.reflect;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Utility members for dealing with reflection.
 */
public class ReflectUtils {
  
  /**
   * Name of a new method.
   */
  public static final String NEW_NAME = "new";

  /**
   * Name of a newInstance method.
   */
  public static final String NEW_INSTANCE_NAME = "newInstance";
  
  /**
   * Name of a newArray method.
   */
  public static final String NEW_ARRAY_NAME = "newArray";
  
  /**
   * Name of a class-loading method.
   */
  public static final String FOR_NAME = "forName";

  /**
   * Prefix for a method to get a field value.
   */
  public static final String GET_PREFIX = "get";
  
  /**
   * Alternate prefix for a method to get a field value for boolean.
   */
  public static final String IS_PREFIX = "is";
  
  /**
   * Prefix for a method to set a field value.
   */
  public static final String SET_PREFIX = "set";
  
  /**
   * Prefix for a method to add impl of a List.
   */
  public static final String ADD_PREFIX = "add";

  /**
   * Prefix for a method to add impl of a Map.
   */
  public static final String PUT_PREFIX = "put";
  
  /**
   * A string form of the null value.
   */
  public static final String NULL_TEXT = "null";
  
  /**
   * A string form of an empty value.
   */
  public static final String EMPTY_QUOTES = "\"\"";

  /** Name of an equals method. */
  private static final String EQUALS_NAME = "equals";

  /**
   * An empty argument array.
   */
  public static final Object[] EMPTY_ARGS = new Object[0];

  /**
   * An array whose only element is <code>Object.class</code>.
   */
  private static final Class<?>[] OBJECT_PARAM_TYPES = new Class<?>[] { Object.class };

  /**
   * Computes a hash code, but yields zero instead of {@code NullPointerException} when the passed-in
   * value is {@code null}.
   * 
   * @param obj an object, may be {@code null}
   */
  public static final int safeHash(Object obj) {
    // Null hashes to zero, so null and any object whose hashCode is zero collide.
    return (obj != null) ? obj.hashCode() : 0;
  }
  
  /**
   * Converts a boolean to its integer equivalent.
   * 
   * @param b a boolean
   */
  public static final int booleanToInt(boolean b) {
    return b ? 1 : 0;
  }

  /**
   * Converts a String to lower case, changing only the ASCII letters A-Z.
   */
  public static String toLowerCaseAscii(String s) {
    // Locale-independent: only A-Z change, each by the fixed offset 'a' - 'A' = 32, so 'I' always
    // becomes 'i' and non-ASCII letters stay as they are.
    final char[] chars = s.toCharArray();
    final StringBuilder result = new StringBuilder(chars.length);
    for (int c = 0; c < chars.length; c++) {
      if ('A' <= chars[c] && chars[c] <= 'Z') {
        result.append((char) (chars[c] + ('a' - 'A')));
      } else {
        result.append(chars[c]);
      }
    }
    return result.toString();
  }

  /**
   * The mirror of toLowerCaseAscii: only a-z change, and all other characters are copied
   * unchanged.
   */
  public static String toUpperCaseAscii(String s) {
    final char[] chars = s.toCharArray();
    final StringBuilder result = new StringBuilder(chars.length);
    for (int c = 0; c < chars.length; c++) {
      if ('a' <= chars[c] && chars[c] <= 'z') {
        result.append((char) (chars[c] - ('a' - 'A')));
      } else {
        result.append(chars[c]);
      }
    }
    return result.toString();
  }
  
  /**
   * Returns the simple name of the given class's innermost component type,
   * followed by "Array" once per array dimension.
   */
  public static String simpleTypeName(Class<?> clazz) {
    StringBuilder arraysSB = new StringBuilder();
    if (clazz.isArray()) {
      // One "Array" is added per dimension: String[][] gives "StringArrayArray" and int[] gives
      // "intArray".
      do {
        arraysSB.append("Array");
        clazz = clazz.getComponentType();
      } while (clazz.isArray());
    }

    String className = clazz.getName();
    // Primitives have no dot, so lastIndexOf returns -1 and the whole name is kept. Nested classes
    // keep their '$' form, for example "Outer$Inner".
    return className.substring(className.lastIndexOf('.') + 1) + arraysSB.toString();
  }
  
  /**
   * Tells whether the given wrapper class is a wrapper for the given primitive type.
   */
  public static boolean isPrimitiveWrapperOf(
      Class<?> possibleWrapper, Class<?> primitiveClass) {
    // The argument order matters: the wrapper comes first and the primitive second. void is never
    // matched.
    return (primitiveClass == boolean.class && possibleWrapper == Boolean.class)
        || (primitiveClass == byte.class && possibleWrapper == Byte.class)
        || (primitiveClass == char.class && possibleWrapper == Character.class)
        || (primitiveClass == short.class && possibleWrapper == Short.class)
        || (primitiveClass == int.class && possibleWrapper == Integer.class)
        || (primitiveClass == long.class && possibleWrapper == Long.class)
        || (primitiveClass == float.class && possibleWrapper == Float.class)
        || (primitiveClass == double.class && possibleWrapper == Double.class);
  }

  /**
   * Tells whether the given class declares its own
   * version of {@link Object#equals(Object)}.
   */
  public static boolean declaresEquals(Class<?> clazz) {
    boolean declaresEquals = false;
    // getDeclaredMethods looks only at this class, so an inherited equals does not count.
    // Overloads such as equals(Foo) are not matched either; only an exact Object parameter is.
    for (Method m : clazz.getDeclaredMethods()) {
      if (EQUALS_NAME.equals(m.getName())
          && Arrays.equals(m.getParameterTypes(), OBJECT_PARAM_TYPES)) {
        declaresEquals = true;
        break;
      }
    }
    return declaresEquals;
  }
}
