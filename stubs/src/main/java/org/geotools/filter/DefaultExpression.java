// Stand-in for GeoTools' org.geotools.filter.DefaultExpression, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

import java.awt.Color;

/** Base of the stand-in's expressions and of the project's own (LayerLegInfo); evaluate(Object, Class) converts evaluate(Object). */
public abstract class DefaultExpression implements org.opengis.filter.expression.Expression {
  protected DefaultExpression() {}
  public abstract Object evaluate(Object object);
  public <T> T evaluate(Object object, Class<T> context) { return convert(evaluate(object), context); }
  public Object accept(org.opengis.filter.expression.ExpressionVisitor visitor, Object extraData) { return extraData; }

  /** Converts like GeoTools' evaluate(Object, Class): Color to and from "#RRGGBB", the rest through Converters; null when it cannot. */
  @SuppressWarnings("unchecked")
  static <T> T convert(Object value, Class<T> target) {
    if (value == null || target == null) return (T) value;
    if (target.isPrimitive()) target = (Class<T>) java.lang.invoke.MethodType.methodType(target).wrap().returnType();
    if (target.isInstance(value)) return (T) value;
    if (target == String.class && value instanceof Color) { Color c = (Color) value; return (T) String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()); }
    if (target != Color.class) return org.geotools.util.Converters.convert(value, target);
    try {
      if (value instanceof Number) return (T) new Color(((Number) value).intValue());
      String s = value.toString().trim();
      if (s.length() == 9 && s.startsWith("#")) return (T) new Color((int) Long.parseLong(s.substring(1), 16), true);
      return (T) Color.decode(s);
    } catch (RuntimeException e) { return null; }
  }
}
