// Stand-in for GeoTools' org.geotools.util.Converters, written from this project's calls, not from GeoTools' source.
package org.geotools.util;

/** Converts attribute values between numbers, strings, booleans and dates; null when not convertible. */
public final class Converters {
  private Converters() {}
  @SuppressWarnings("unchecked")
  public static <T> T convert(Object value, Class<T> target) {
    if (value == null || target == null || target.isInstance(value)) return (T) value;
    try {
      if (target == String.class) return (T) (value instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) value) : value.toString());
      if (value instanceof String) {
        String s = ((String) value).trim();
        if (s.isEmpty()) return null;
        if (target == Boolean.class) {
          if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")) return (T) Boolean.TRUE;
          if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("n") || s.equalsIgnoreCase("no")) return (T) Boolean.FALSE;
          return null;
        }
        if (java.util.Date.class.isAssignableFrom(target)) return (T) new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s);
        if (Number.class.isAssignableFrom(target)) value = new java.math.BigDecimal(s);
      }
      if (value instanceof Boolean && Number.class.isAssignableFrom(target)) value = ((Boolean) value) ? 1 : 0;
      if (value instanceof Number) {
        Number n = (Number) value;
        if (target == Integer.class) return (T) Integer.valueOf(n.intValue());
        if (target == Long.class) return (T) Long.valueOf(n.longValue());
        if (target == Double.class) return (T) Double.valueOf(n.doubleValue());
        if (target == Float.class) return (T) Float.valueOf(n.floatValue());
        if (target == Short.class) return (T) Short.valueOf(n.shortValue());
        if (target == java.math.BigDecimal.class) return (T) new java.math.BigDecimal(n.toString());
        if (target == Boolean.class) return (T) Boolean.valueOf(n.doubleValue() != 0);
      }
    } catch (Exception e) {
      return null;
    }
    // Any other target, such as BigInteger, Color or a JTS Geometry from WKT text, gives null in
    // this stub, whereas GeoTools has converters registered for such targets.
    return null;
  }
}
