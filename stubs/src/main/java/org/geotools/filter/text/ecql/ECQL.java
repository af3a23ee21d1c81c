// Stand-in for GeoTools' org.geotools.filter.text.ecql.ECQL, written from this project's calls, not from GeoTools' source.
package org.geotools.filter.text.ecql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.DefaultExpression;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.util.Converters;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;

/**
 * ECQL predicates as the map query dialog builds them: comparisons = &lt;&gt; &lt; &lt;= &gt; &gt;=, [NOT] IN (...),
 * AND, OR, NOT, parentheses, + - * /, numbers, 'strings' ('' escapes a quote), attribute names in any letters or "double-quoted".
 * Precedence: NOT over AND over OR; * / over + -. Comparisons are numeric when both sides are numbers or numeric strings,
 * otherwise after converting one side to the other's type (e.g. a date attribute and 'yyyy-MM-dd'), else as strings;
 * a null side makes the comparison false.
 */
public final class ECQL {
  private static final FilterFactory2 FF = CommonFactoryFinder.getFilterFactory2(null);
  private static final int END = 0, NAME = 1, QNAME = 2, NUM = 3, STR = 4, SYM = 5;

  public static Filter toFilter(String ecqlPredicate) throws CQLException {
    if (ecqlPredicate == null) throw new CQLException("No ECQL text");
    Parser p = new Parser(lex(ecqlPredicate));
    Filter f = p.or();
    if (p.peek().type != END) throw p.error();
    return f;
  }

  private static final class Token {
    final int type, pos; final String text; final Object value;
    Token(int type, int pos, String text, Object value) { this.type = type; this.pos = pos; this.text = text; this.value = value; }
    boolean is(String s) { return (type == SYM && text.equals(s)) || (type == NAME && text.equalsIgnoreCase(s)); }
    boolean isKeyword() { return is("AND") || is("OR") || is("NOT") || is("IN"); }
    boolean isComparison() { return type == SYM && List.of("=", "<>", "<", "<=", ">", ">=").contains(text); }
  }

  private static List<Token> lex(String s) throws CQLException {
    List<Token> out = new ArrayList<>();
    int i = 0, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) { i++; continue; }
      if (Character.isLetter(c) || c == '_') {
        while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
        out.add(new Token(NAME, start, s.substring(start, i), null));
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
        while (i < n && Character.isDigit(s.charAt(i))) i++;
        if (i < n && s.charAt(i) == '.') { i++; while (i < n && Character.isDigit(s.charAt(i))) i++; }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
          int j = i + 1;
          if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
          if (j < n && Character.isDigit(s.charAt(j))) { i = j; while (i < n && Character.isDigit(s.charAt(i))) i++; }
        }
        String t = s.substring(start, i);
        Object v;
        if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0 && t.length() < 19) v = Long.valueOf(t);
        else v = Double.valueOf(t);
        out.add(new Token(NUM, start, t, v));
      } else if (c == '\'' || c == '"') {
        StringBuilder b = new StringBuilder();
        for (i++; ; i++) {
          if (i >= n) throw new CQLException("Unterminated " + (c == '"' ? "name" : "string") + " at position " + start + ": " + s);
          if (s.charAt(i) == c) { if (i + 1 < n && s.charAt(i + 1) == c) { b.append(c); i++; } else break; }
          else b.append(s.charAt(i));
        }
        i++;
        out.add(c == '"' ? new Token(QNAME, start, b.toString(), null) : new Token(STR, start, b.toString(), b.toString()));
      } else if (c == '<' || c == '>') {
        i++;
        if (i < n && (s.charAt(i) == '=' || (c == '<' && s.charAt(i) == '>'))) i++;
        out.add(new Token(SYM, start, s.substring(start, i), null));
      } else if ("=+-*/(),".indexOf(c) >= 0) {
        i++;
        out.add(new Token(SYM, start, String.valueOf(c), null));
      } else throw new CQLException("Unexpected character '" + c + "' at position " + start + ": " + s);
    }
    out.add(new Token(END, n, "end of text", null));
    return out;
  }

  /** Recursive descent over the tokens; one method per precedence level. */
  private static final class Parser {
    private final List<Token> tokens; private int at;
    Parser(List<Token> tokens) { this.tokens = tokens; }
    Token peek() { return tokens.get(at); }
    Token next() { return tokens.get(at++); }
    CQLException error() { Token t = peek(); return new CQLException("Unexpected " + t.text + " at position " + t.pos); }
    void expect(String sym) throws CQLException { if (!peek().is(sym)) throw error(); at++; }

    Filter or() throws CQLException {
      List<Filter> l = new ArrayList<>(List.of(and()));
      while (peek().is("OR")) { at++; l.add(and()); }
      return l.size() == 1 ? l.get(0) : new Logic(false, l);
    }
    Filter and() throws CQLException {
      List<Filter> l = new ArrayList<>(List.of(not()));
      while (peek().is("AND")) { at++; l.add(not()); }
      return l.size() == 1 ? l.get(0) : new Logic(true, l);
    }
    Filter not() throws CQLException {
      if (peek().is("NOT")) { at++; return new Not(not()); }
      if (peek().is("(") && groupHoldsPredicate()) { at++; Filter f = or(); expect(")"); return f; }
      Expression left = expr();
      Token t = peek();
      if (t.isComparison()) { at++; return new Compare(t.text, left, expr()); }
      boolean negate = false;
      if (t.is("NOT")) { at++; negate = true; }
      if (peek().is("IN")) {
        at++; expect("(");
        List<Filter> l = new ArrayList<>();
        l.add(new Compare("=", left, expr()));
        while (peek().is(",")) { at++; l.add(new Compare("=", left, expr())); }
        expect(")");
        Filter f = new Logic(false, l);
        return negate ? new Not(f) : f;
      }
      // Any other token ends in a CQLException, so text that GeoTools' ECQL does parse, such as
      // LIKE, BETWEEN, IS NULL, INCLUDE or spatial predicates like INTERSECTS, fails in this stub.
      throw error();
    }
    /** Whether the parenthesised group starting here holds a predicate (a comparison or keyword) rather than arithmetic. */
    private boolean groupHoldsPredicate() {
      for (int i = at + 1, depth = 0; i < tokens.size(); i++) {
        Token t = tokens.get(i);
        if (t.is("(")) depth++;
        else if (t.is(")")) { if (depth-- == 0) return false; }
        else if (t.isComparison() || t.isKeyword()) return true;
      }
      return false;
    }
    Expression expr() throws CQLException {
      Expression e = term();
      while (peek().is("+") || peek().is("-")) e = new Arith(next().text.charAt(0), e, term());
      return e;
    }
    Expression term() throws CQLException {
      Expression e = factor();
      while (peek().is("*") || peek().is("/")) e = new Arith(next().text.charAt(0), e, factor());
      return e;
    }
    Expression factor() throws CQLException {
      Token t = peek();
      if (t.is("-")) {
        at++;
        if (peek().type == NUM) { Object v = next().value; return FF.literal(v instanceof Long ? (Object) (-(Long) v) : (Object) (-(Double) v)); }
        return new Arith('-', FF.literal(0L), factor());
      }
      if (t.is("(")) { at++; Expression e = expr(); expect(")"); return e; }
      if (t.type == NUM || t.type == STR) { at++; return FF.literal(t.value); }
      if (t.type == QNAME || (t.type == NAME && !t.isKeyword())) { at++; return FF.property(t.text); }
      throw error();
    }
  }

  /** A number for a Number or a numeric string, else null. */
  private static Double number(Object v) {
    if (v instanceof Number) return ((Number) v).doubleValue();
    if (v instanceof String) try { return new BigDecimal(((String) v).trim()).doubleValue(); } catch (NumberFormatException e) { return null; }
    return null;
  }

  /**
   * Comparisons come back as this private Filter, not as the PropertyIsEqualTo, PropertyIsLessThan
   * or other comparison types that GeoTools' ECQL returns. A caller that checks for those types,
   * or reads their expressions, finds nothing here.
   */
  private static final class Compare implements Filter {
    private final String op; private final Expression e1, e2;
    Compare(String op, Expression e1, Expression e2) { this.op = op; this.e1 = e1; this.e2 = e2; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean evaluate(Object object) {
      Object a = e1.evaluate(object), b = e2.evaluate(object);
      if (a == null || b == null) return false;
      Double x = number(a), y = number(b);
      int c;
      if (x != null && y != null) c = Double.compare(x + 0.0, y + 0.0);
      else {
        if (!a.getClass().isInstance(b)) {
          Object b2 = Converters.convert(b, a.getClass()), a2 = b2 == null ? Converters.convert(a, b.getClass()) : null;
          if (b2 != null) b = b2; else if (a2 != null) a = a2;
        }
        if (a.equals(b)) c = 0;
        else if (a instanceof Comparable && a.getClass().isInstance(b)) c = ((Comparable) a).compareTo(b);
        else c = Converters.convert(a, String.class).compareTo(Converters.convert(b, String.class));
      }
      switch (op) {
        case "=": return c == 0;
        case "<>": return c != 0;
        case "<": return c < 0;
        case "<=": return c <= 0;
        case ">": return c > 0;
        default: return c >= 0;
      }
    }
    public String toString() { return "[" + e1 + " " + op + " " + e2 + "]"; }
  }

  /**
   * AND and OR lists both become this private class rather than GeoTools' And and Or filters, so
   * instanceof tests and getChildren calls that work on GeoTools' results do not apply here.
   */
  private static final class Logic implements Filter {
    private final boolean and; private final List<Filter> parts;
    Logic(boolean and, List<Filter> parts) { this.and = and; this.parts = parts; }
    public boolean evaluate(Object object) {
      for (Filter f : parts) if (f.evaluate(object) != and) return !and;
      return and;
    }
    public String toString() { StringBuilder b = new StringBuilder("["); for (Filter f : parts) b.append(b.length() > 1 ? (and ? " AND " : " OR ") : "").append(f); return b.append("]").toString(); }
  }

  /**
   * NOT is also a private class here, not GeoTools' Not filter with its getFilter method.
   */
  private static final class Not implements Filter {
    private final Filter f;
    Not(Filter f) { this.f = f; }
    public boolean evaluate(Object object) { return !f.evaluate(object); }
    public String toString() { return "[NOT " + f + "]"; }
  }

  /** + - * / on numbers and numeric strings; null when a side is not a number. */
  private static final class Arith extends DefaultExpression {
    /**
     * Arithmetic yields this expression rather than GeoTools' Add, Subtract, Multiply and Divide
     * types, so code that looks for those types sees none.
     */
    private final char op; private final Expression e1, e2;
    Arith(char op, Expression e1, Expression e2) { this.op = op; this.e1 = e1; this.e2 = e2; }
    public Object evaluate(Object object) {
      Double x = number(e1.evaluate(object)), y = number(e2.evaluate(object));
      if (x == null || y == null) return null;
      switch (op) {
        case '+': return x + y;
        case '-': return x - y;
        case '*': return x * y;
        default: return x / y;
      }
    }
    public String toString() { return "(" + e1 + op + e2 + ")"; }
  }
}
