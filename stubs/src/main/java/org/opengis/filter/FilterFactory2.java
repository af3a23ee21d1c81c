// Stand-in for GeoTools' org.opengis.filter.FilterFactory2, written from this project's calls, not from GeoTools' source.
package org.opengis.filter;

/**
 * Declares only eight of the many factory methods GeoTools' FilterFactory2 offers.
 */
public interface FilterFactory2 {
  org.opengis.filter.expression.Literal literal(Object obj);
  org.opengis.filter.expression.Literal literal(int i);
  org.opengis.filter.expression.Literal literal(float f);
  org.opengis.filter.expression.Literal literal(double d);
  org.opengis.filter.expression.PropertyName property(String name);
  org.opengis.filter.identity.FeatureId featureId(String id);
  Id id(java.util.Set<? extends org.opengis.filter.identity.Identifier> ids);
  org.opengis.filter.spatial.Intersects intersects(org.opengis.filter.expression.Expression geometry1, org.opengis.filter.expression.Expression geometry2);
}
