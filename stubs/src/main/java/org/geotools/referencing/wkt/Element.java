// Stand-in for GeoTools' org.geotools.referencing.wkt.Element, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.wkt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.opengis.referencing.FactoryException;

/** One WKT 1 element KEYWORD[arg, ...]. An argument is a String (quoted text), a Double, or an Element;
 *  a bare word such as EAST is an Element whose args are null. Brackets may also be parentheses. */
public final class Element {
  public final String keyword;
  public final List<Object> args;

  private Element(String keyword, List<Object> args) { this.keyword = keyword; this.args = args; }

  /** Parses one element; an empty or malformed text, or anything but white space after the element, throws. */
  public static Element parse(String text) throws FactoryException {
    if (text == null) throw new FactoryException("No WKT given");
    int[] pos = {0};
    Element e = read(text, pos);
    skip(text, pos);
    if (pos[0] < text.length()) throw error(text, pos[0], "text after the closing bracket");
    if (e.args == null) throw error(text, pos[0], "'[' expected after " + e.keyword);
    return e;
  }

  private static Element read(String s, int[] p) throws FactoryException {
    skip(s, p);
    int start = p[0];
    while (p[0] < s.length() && (Character.isLetterOrDigit(s.charAt(p[0])) || s.charAt(p[0]) == '_')) p[0]++;
    if (p[0] == start) throw error(s, start, "keyword expected");
    String keyword = s.substring(start, p[0]).toUpperCase(Locale.ROOT);
    skip(s, p);
    if (p[0] >= s.length() || (s.charAt(p[0]) != '[' && s.charAt(p[0]) != '(')) return new Element(keyword, null);
    char close = s.charAt(p[0]++) == '[' ? ']' : ')';
    List<Object> args = new ArrayList<>();
    while (true) {
      skip(s, p);
      char c = p[0] < s.length() ? s.charAt(p[0]) : 0;
      if (c == '"') {
        StringBuilder b = new StringBuilder();
        while (true) {
          int q = s.indexOf('"', ++p[0]);
          if (q < 0) throw error(s, p[0], "unclosed quote");
          b.append(s, p[0], q);
          p[0] = q + 1;
          if (p[0] >= s.length() || s.charAt(p[0]) != '"') break;
          b.append('"');
        }
        args.add(b.toString());
      } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
        start = p[0];
        while (p[0] < s.length() && "0123456789.eE+-".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        try { args.add(Double.valueOf(s.substring(start, p[0]))); }
        catch (NumberFormatException ex) { throw error(s, start, "bad number"); }
      } else args.add(read(s, p));
      skip(s, p);
      c = p[0] < s.length() ? s.charAt(p[0]++) : 0;
      if (c == close) return new Element(keyword, args);
      if (c != ',') throw error(s, p[0] - 1, "',' or '" + close + "' expected in " + keyword);
    }
  }

  private static void skip(String s, int[] p) { while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++; }

  private static FactoryException error(String s, int at, String what) {
    return new FactoryException("Bad WKT at character " + at + ": " + what);
  }

  /** The first nested element with this keyword, or null. */
  public Element child(String kw) { List<Element> l = children(kw); return l.isEmpty() ? null : l.get(0); }

  /** The nested elements with this keyword, in order. */
  public List<Element> children(String kw) {
    List<Element> l = new ArrayList<>();
    for (Object a : args) if (a instanceof Element && ((Element) a).keyword.equals(kw)) l.add((Element) a);
    return l;
  }

  /** Argument i as text; a number is taken as written by format (AUTHORITY["EPSG",4326] is seen too). */
  public String text(int i) throws FactoryException {
    Object a = i < args.size() ? args.get(i) : null;
    if (a instanceof Double) return number((Double) a);
    if (a instanceof String) return (String) a;
    throw new FactoryException(keyword + ": text expected as argument " + (i + 1));
  }

  /** Argument i as a number. */
  public double number(int i) throws FactoryException {
    Object a = i < args.size() ? args.get(i) : null;
    if (a instanceof Double) return (Double) a;
    throw new FactoryException(keyword + ": number expected as argument " + (i + 1));
  }

  /** Argument i as a bare word (e.g. the direction of an AXIS). */
  public String word(int i) throws FactoryException {
    Object a = i < args.size() ? args.get(i) : null;
    if (a instanceof Element && ((Element) a).args == null) return ((Element) a).keyword;
    throw new FactoryException(keyword + ": word expected as argument " + (i + 1));
  }

  /** WKT 1 text: nested elements start indented lines, except an AUTHORITY among plain values. */
  public String format() { StringBuilder b = new StringBuilder(); format(b, 1); return b.toString(); }

  private void format(StringBuilder b, int depth) {
    b.append(keyword);
    if (args == null) return;
    b.append('[');
    boolean nested = false;
    for (int i = 0; i < args.size(); i++) {
      Object a = args.get(i);
      boolean line = i > 0 && a instanceof Element && ((Element) a).args != null && (nested || !((Element) a).keyword.equals("AUTHORITY"));
      nested |= line;
      if (i > 0) b.append(line ? ",\n" + "  ".repeat(depth) : ", ");
      if (a instanceof Element) ((Element) a).format(b, depth + 1);
      else if (a instanceof Double) b.append(number((Double) a));
      else b.append('"').append(((String) a).replace("\"", "\"\"")).append('"');
    }
    b.append(']');
  }

  /** Whole numbers without fraction (6378137, 0), others in plain decimals, never with an exponent. */
  private static String number(double d) {
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : BigDecimal.valueOf(d).toPlainString();
  }
}
