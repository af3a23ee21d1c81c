// Stand-in for GeoTools' org.geotools.filter.FilterFactoryImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.geotools.filter.identity.FeatureIdImpl;
import org.opengis.feature.Feature;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Id;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.filter.spatial.Intersects;

import com.vividsolutions.jts.geom.Geometry;

/** The FilterFactory2 that CommonFactoryFinder hands out (stateless, shared). */
public class FilterFactoryImpl implements org.opengis.filter.FilterFactory2 {
  public Literal literal(Object obj) { return new LiteralExpressionImpl(obj); }
  public Literal literal(int i) { return new LiteralExpressionImpl(i); }
  public Literal literal(float f) { return new LiteralExpressionImpl(f); }
  public Literal literal(double d) { return new LiteralExpressionImpl(d); }
  public PropertyName property(String name) { return new AttributeExpressionImpl(name); }
  public FeatureId featureId(String id) { return new FeatureIdImpl(id); }
  public Id id(Set<? extends Identifier> ids) { return new IdImpl(ids); }
  public Intersects intersects(Expression geometry1, Expression geometry2) { return new IntersectsImpl(geometry1, geometry2); }

  /** Passes the features whose id is one of the given ids. */
  private static class IdImpl implements Id {
    private final Set<Identifier> ids;
    private final Set<Object> keys = new java.util.HashSet<>();
    IdImpl(Set<? extends Identifier> ids) {
      this.ids = Collections.unmodifiableSet(new LinkedHashSet<Identifier>(ids));
      for (Identifier i : ids) keys.add(i.getID());
    }
    public Set<Identifier> getIdentifiers() { return ids; }
    public boolean evaluate(Object object) {
      if (object instanceof SimpleFeature) return keys.contains(((SimpleFeature) object).getID());
      if (object instanceof Feature && ((Feature) object).getIdentifier() != null) return keys.contains(((Feature) object).getIdentifier().getID());
      return false;
    }
    public String toString() { return "Id" + keys; }
  }

  /** Passes when both sides are JTS geometries that intersect; a side that is not a geometry falls back to the feature's default geometry. */
  private static class IntersectsImpl implements Intersects {
    private final Expression e1, e2;
    IntersectsImpl(Expression e1, Expression e2) { this.e1 = e1; this.e2 = e2; }
    public Expression getExpression1() { return e1; }
    public Expression getExpression2() { return e2; }
    public boolean evaluate(Object object) {
      Geometry g1 = geometry(e1, object), g2 = geometry(e2, object);
      return g1 != null && g2 != null && g1.intersects(g2);
    }
    private static Geometry geometry(Expression e, Object object) {
      Object v = e.evaluate(object);
      if (v instanceof Geometry) return (Geometry) v;
      // Any property name that yields no geometry, whether the name is unknown or names a
      // non-geometry attribute, is replaced here by the feature's default geometry; GeoTools makes
      // that substitution only for an empty property name.
      if (!(e instanceof PropertyName)) return null;
      if (object instanceof SimpleFeature) v = ((SimpleFeature) object).getDefaultGeometry();
      else if (object instanceof Feature) { GeometryAttribute ga = ((Feature) object).getDefaultGeometryProperty(); v = ga == null ? null : ga.getValue(); }
      return v instanceof Geometry ? (Geometry) v : null;
    }
    public String toString() { return "INTERSECTS(" + e1 + ", " + e2 + ")"; }
  }
}
