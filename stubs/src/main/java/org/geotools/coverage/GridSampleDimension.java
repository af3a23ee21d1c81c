// Stand-in for GeoTools' org.geotools.coverage.GridSampleDimension, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import org.opengis.coverage.SampleDimensionType;
import org.opengis.util.InternationalString;

/** One band of a coverage: its name (description) and sample type. */
public class GridSampleDimension {
  /**
   * GeoTools' class also holds categories, from which it derives no-data values, a value range,
   * scale and offset; this stub keeps only a description and a sample type, so none of those exist
   * here.
   */
  private final InternationalString description;
  private final SampleDimensionType type;

  public GridSampleDimension(CharSequence description, SampleDimensionType type) {
    this.description = new Text(description.toString()); this.type = type; }
  public InternationalString getDescription() { return description; }
  public SampleDimensionType getSampleDimensionType() { return type; }

  /** The bands of an image: RED_BAND, GREEN_BAND, BLUE_BAND(, ALPHA_BAND) for RGB colour models,
   *  PALETTE_INDEX for indexed colours, GRAY_INDEX otherwise; the type follows the data buffer. */
  public static GridSampleDimension[] fromImage(RenderedImage image) {
    ColorModel cm = image.getColorModel();
    int n = image.getSampleModel().getNumBands();
    boolean rgb = cm != null && !(cm instanceof IndexColorModel) && cm.getColorSpace().getNumComponents() == 3 && n >= 3;
    String[] rgbNames = {"RED_BAND", "GREEN_BAND", "BLUE_BAND", "ALPHA_BAND"};
    SampleDimensionType type;
    switch (image.getSampleModel().getDataType()) {
      case DataBuffer.TYPE_BYTE: type = SampleDimensionType.UNSIGNED_8BITS; break;
      case DataBuffer.TYPE_SHORT: type = SampleDimensionType.SIGNED_16BITS; break;
      case DataBuffer.TYPE_USHORT: type = SampleDimensionType.UNSIGNED_16BITS; break;
      case DataBuffer.TYPE_INT: type = SampleDimensionType.SIGNED_32BITS; break;
      case DataBuffer.TYPE_FLOAT: type = SampleDimensionType.REAL_32BITS; break;
      default: type = SampleDimensionType.REAL_64BITS;
    }
    GridSampleDimension[] bands = new GridSampleDimension[n];
    for (int i = 0; i < n; i++) {
      String name = rgb && i < 4 ? rgbNames[i] : cm instanceof IndexColorModel ? "PALETTE_INDEX" : i == 0 ? "GRAY_INDEX" : "band_" + (i + 1);
      bands[i] = new GridSampleDimension(name, type);
    }
    return bands;
  }

  private static final class Text implements InternationalString {
    private final String s;
    Text(String s) { this.s = s; }
    public int length() { return s.length(); }
    public char charAt(int index) { return s.charAt(index); }
    public CharSequence subSequence(int start, int end) { return s.subSequence(start, end); }
    public String toString() { return s; }
  }
}
