/*
 * Builds a Swing editor for one map layer's legend and turns the edited controls back into a new
 * LayerLegInfo. The constructor reads the stored legend from the LegDataHolder and picks a tabbed
 * layout by layer type: points, lines, polygons or raster grid. Each builder seeds its control
 * from the stored legend. Controls are kept in fields so that createLegend, run from
 * handleOkAction, can read their final state; handleCancelAction drops the result. The range
 * table, its attribute selector and the unique-value checkbox exist only in the polygon and raster
 * layouts, and their listeners clear the table whenever the attribute or the checkbox changes.
 */
package com.selredex.gisde.ui.layer.legeditor;

import com.talvalor.gislib3.legend.DoubleRange;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.LegElem;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.ui.utils.FontChooserPanel;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements DlgContainerItem so the pane can serve as dialog content; getCreatedLegend returns
 * the legend built by the last successful handleOkAction, or null.
 */
public class LegEditorPane extends JPanel implements DlgContainerItem{
    /**
     * Source of the stored legend, layer metadata and attribute lists; every builder reads from
     * it, and this class only reads from it.
     */
    private LegDataHolder legDataHolder = null;
    /**
     * Type of the stored legend, read once in the constructor; it only presets the unique-value
     * checkbox, while the saved type is recomputed by getMapLayerLegendType.
     */
    private int legType = -1;

    /**
     * Table rows built from the stored legend's elements at construction; null when the legend has
     * no elements or reading it failed, and handed to the table model only in layouts that include
     * the range tab.
     */
    private ArrayList<RangeElemDC> vecRangeElems = null;

    /**
     * Result of the last successful OK; null before that and after cancel.
     */
    private LayerLegInfo createdLegend = null;

    //Point, Line, Polygon
    private JComboBox cmbPointType = new JComboBox();
    /**
     * Point size slider with range 1 to 15 and a start value of 5, which getPointSizeEd overwrites
     * from the stored legend.
     */
    private JSlider sldPointSize = new JSlider(JSlider.HORIZONTAL,1, 15, 5);

    /**
     * The four ColorBox fields are single component instances placed by getColorEd; each layout
     * builds each color editor at most once, so every box has one parent.
     */
    private ColorBox defLineColorBox = new ColorBox(Color.BLACK);
    private ColorBox defFillColorBox = new ColorBox(Color.WHITE);
    /**
     * Comma-separated integers for the line type; handleOkAction validates the text and
     * getLineType parses it.
     */
    private JTextField txtLineType = new JTextField();
    /**
     * Line width slider from 1 to 5.
     */
    private JSlider sldLineWidth = new JSlider(JSlider.HORIZONTAL,1, 5, 1);
    /**
     * Alpha slider from 0 to 255, starting fully opaque at 255; its listener pushes each change
     * into the line and fill color boxes and the range table.
     */
    private JSlider sldTransparency = new JSlider(JSlider.HORIZONTAL,0, 255, 255);

    /**
     * Attribute that drives the legend; the selected element's type decides the legend type and
     * the checkbox state, and its name and type are saved with the legend.
     */
    private JComboBox cmbLegAttrSelector = new JComboBox();
    /**
     * Unique-value checkbox: when checked, attributes that are neither STRING nor DOUBLE give
     * LEG_TYPE_INT; when unchecked they give LEG_TYPE_RANGE.
     */
    private JCheckBox chkLegType = new JCheckBox(I18nHelper.getLangResources().getString("leg_unique"));

    /**
     * Created by getRangeEd, so it stays null in the point and line layouts; every use either
     * checks for null or can only run after the table exists.
     */
    private RangeTableModel rangeTableModel = null;
    private JTable tblRanges = null;

    private JComboBox cmbLabelAttrSelector = new JComboBox();
    /**
     * Current label font; null after Reset, in which case the saved legend gets no label font.
     */
    private Font labelFont = null;
    /**
     * Read-only description of the label font as family and size, e.g. "Arial, 12px".
     */
    private JTextField txtFontDescr = new JTextField();

    private ColorBox labelColorBox = new ColorBox(Color.BLACK);
    private ColorBox labelHaloColorBox = new ColorBox(Color.WHITE);

    private Dimension d_120x21 = new Dimension(120, 21);
    private Dimension d_50x25 = new Dimension(50, 25);



  /**
   * legType and vecRangeElems must be set before createLegEditorCmp, because the checkbox builder
   * reads legType and the range editor passes vecRangeElems to the table model.
   */
  public LegEditorPane(LegDataHolder data){
      this.legDataHolder = data;
      this.legType = this.legDataHolder.getLayerLegInfo().getLayerLegend().getType();
      this.vecRangeElems = initLegRangeData();

      this.setLayout(new BorderLayout());

      // The layer title sits in the NORTH slot above the editor, with 10 px of space below it.
      JPanel lblWrapper = new JPanel(new BorderLayout());
      lblWrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

      JLabel label = new JLabel(this.legDataHolder.getLayerTitle());
      label.setFont(new Font("Arial", Font.BOLD, 11));
      label.setPreferredSize(new Dimension(200, 21));
      lblWrapper.add(label, BorderLayout.CENTER);
      this.add(lblWrapper, BorderLayout.NORTH);

      Component legEditorCmp = createLegEditorCmp();
      this.add(legEditorCmp, BorderLayout.CENTER);
  }

  /**
   * Maps each stored LegElem to a table row holding its fill color, text label and values joined
   * as text. Returns null for a missing or empty element list. It also returns null on any
   * exception, after printing it to standard error, so a bad legend does not stop the pane from
   * being built.
   */
  private ArrayList<RangeElemDC> initLegRangeData(){
      try{
          LayerLegInfo llinfo = this.legDataHolder.getLayerLegInfo();
          ArrayList<LegElem> vecLegElem = llinfo.getLayerLegend().getVecElems();

          if(vecLegElem == null || vecLegElem.size() <= 0)
              return null;

          ArrayList<RangeElemDC> rangeElems = new ArrayList<RangeElemDC>();
          for(LegElem elem : vecLegElem){
              RangeElemDC relem = new RangeElemDC(elem.getFillColor(), elem.getTextLabel(), getLegElemValueAsStr(elem));
              rangeElems.add(relem);
          }

          return rangeElems;

      }catch(Exception ex){
          System.err.println("LegEditorPane.initLegRangeData - " + ex.toString());
          return null;
      }
  }

  /**
   * Joins the element's values with ", " using toString and skips null entries; e.g. [1, null, 3]
   * gives "1, 3". A null element or a null or empty value list gives the empty string.
   */
  private String getLegElemValueAsStr(LegElem legElem){
      String str = "";

      if(legElem != null){
          ArrayList<Object> vecVal = legElem.getVecValue();
          if(vecVal != null && vecVal.size() > 0){

            for(Object obj : vecVal){
                if(obj == null) continue;

                // The separator goes only before the second and later non-null values, so the
                // result never has a leading or trailing comma.
                if(str.length() > 0)
                    str += ", ";
                
                str += obj.toString();
            }

          }
      }

      return str;
  }

  /**
   * Chooses the tabbed layout from the stored layer type; any other type yields an empty panel,
   * and none of the controls appear on screen.
   */
  private Component createLegEditorCmp(){
    int layerType = this.legDataHolder.getLayerLegInfo().getLayerType();

    switch(layerType){
        case GisUtils.LTYPE_POINTS:
        {
            return initPointLegEditor();
        }
        case GisUtils.LTYPE_LINES:
        {
            return initLineLegEditor();
        }
        case GisUtils.LTYPE_POLYGONS:
        {
            return initPolyLegEditor();
        }
        case GisUtils.LTYPE_RASTER_GRID:
        {
            return initRasterLegEditor();
        }

    }

    return new JPanel();
  }

  /**
   * Raster layout: a style tab with fill color and opacity, plus a range tab. It has no line color
   * and no label tab, so the label controls are never seeded.
   */
  private JPanel initRasterLegEditor(){
      JPanel rasterLegEditor = new JPanel(new BorderLayout());
      JTabbedPane tpane = new JTabbedPane(JTabbedPane.TOP);

      JPanel tab1 = new JPanel();
      tab1.setLayout(new BoxLayout(tab1, BoxLayout.PAGE_AXIS));
      tab1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel fcolorEd = getFillColorEd();
      tab1.add(fcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel transparencyEd = getTransparencyEd();
      tab1.add(transparencyEd);
      tab1.add(Box.createVerticalGlue());
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab1"), tab1);

      JPanel tab2 = new JPanel(new BorderLayout());
      tab2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel rangeEd = getRangeEd();
      tab2.add(rangeEd, BorderLayout.CENTER);
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab2"), tab2);

      rasterLegEditor.add(tpane, BorderLayout.CENTER);

      return rasterLegEditor;
  }

  /**
   * Point layout: a style tab with line and fill color, point shape, size and opacity, plus a
   * label tab. It has no range tab, so rangeTableModel stays null and the saved legend has no
   * elements.
   */
  private JPanel initPointLegEditor(){
      JPanel pointLegEditor = new JPanel(new BorderLayout());
      JTabbedPane tpane = new JTabbedPane(JTabbedPane.TOP);

      JPanel tab1 = new JPanel();
      tab1.setLayout(new BoxLayout(tab1, BoxLayout.PAGE_AXIS));
      tab1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel lcolorEd = getLineColorEd();
      tab1.add(lcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel fcolorEd = getFillColorEd();
      tab1.add(fcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel ptypeSelector = getPointTypeSelector();
      tab1.add(ptypeSelector);
      tab1.add(Box.createVerticalStrut(10));
      JPanel psizeEd = getPointSizeEd();
      tab1.add(psizeEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel transparencyEd = getTransparencyEd();
      tab1.add(transparencyEd);
      tab1.add(Box.createVerticalGlue());
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab1"), tab1);

      JPanel tab3 = new JPanel(new BorderLayout());
      tab3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel tlabelEd = getTextLabelEd();
      tab3.add(tlabelEd, BorderLayout.NORTH);
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab3"), tab3);

      pointLegEditor.add(tpane, BorderLayout.CENTER);

      return pointLegEditor;
  }

  /**
   * Line layout: line color, line type, width and opacity, plus a label tab. It is the only layout
   * that shows the line type and width controls, which is why createMapLayerLegend reads them only
   * for line layers.
   */
  private JPanel initLineLegEditor(){
      JPanel lineLegEd = new JPanel(new BorderLayout());
      JTabbedPane tpane = new JTabbedPane(JTabbedPane.TOP);

      JPanel tab1 = new JPanel();
      tab1.setLayout(new BoxLayout(tab1, BoxLayout.PAGE_AXIS));
      tab1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel lcolorEd = getLineColorEd();
      tab1.add(lcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel typeEd = getLineTypeEd();
      tab1.add(typeEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel lwidthEd = getLineWidthEd();
      tab1.add(lwidthEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel transparencyEd = getTransparencyEd();
      tab1.add(transparencyEd);
      tab1.add(Box.createVerticalGlue());
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab1"), tab1);

      JPanel tab3 = new JPanel(new BorderLayout());
      tab3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel tlabelEd = getTextLabelEd();
      tab3.add(tlabelEd, BorderLayout.NORTH);
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab3"), tab3);

      lineLegEd.add(tpane, BorderLayout.CENTER);

      return lineLegEd;
  }

  /**
   * Polygon layout: line and fill color with opacity, the range tab and the label tab; it is the
   * only layout with all three tabs.
   */
  private JPanel initPolyLegEditor(){
      JPanel polyLegEditor = new JPanel(new BorderLayout());
      JTabbedPane tpane = new JTabbedPane(JTabbedPane.TOP);

      JPanel tab1 = new JPanel();
      tab1.setLayout(new BoxLayout(tab1, BoxLayout.PAGE_AXIS));
      tab1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel lcolorEd = getLineColorEd();
      tab1.add(lcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel fcolorEd = getFillColorEd();
      tab1.add(fcolorEd);
      tab1.add(Box.createVerticalStrut(10));
      JPanel transparencyEd = getTransparencyEd();
      tab1.add(transparencyEd);
      tab1.add(Box.createVerticalGlue());
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab1"), tab1);

      JPanel tab2 = new JPanel(new BorderLayout());
      tab2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel rangeEd = getRangeEd();
      tab2.add(rangeEd, BorderLayout.CENTER);
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab2"), tab2);

      JPanel tab3 = new JPanel(new BorderLayout());
      tab3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      JPanel tlabelEd = getTextLabelEd();
      tab3.add(tlabelEd, BorderLayout.NORTH);
      tpane.addTab(I18nHelper.getLangResources().getString("leg_tab3"), tab3);

      polyLegEditor.add(tpane, BorderLayout.CENTER);

      return polyLegEditor;
  }

  /**
   * Offers six point shapes, each ListElem carrying a MapLayerLegend point-type constant as its
   * id, and selects the entry whose id equals the stored default point type.
   */
  private JPanel getPointTypeSelector(){
      LayerLegInfo llinfo = this.legDataHolder.getLayerLegInfo();
      int pointType = llinfo.getLayerLegend().getDefPointType();

      JPanel ptypeSelector = new JPanel();
      ptypeSelector.setLayout(new BoxLayout(ptypeSelector, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_pttype")+":");
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      ptypeSelector.add(label);


      ArrayList<ListElem> vecPointTypes = new ArrayList<ListElem>();
      ListElem elem = new ListElem(MapLayerLegend.PTYPE_CIRCLE, -1, I18nHelper.getLangResources().getString("leg_ptcircle"), null);
      vecPointTypes.add(elem);

      elem = new ListElem(MapLayerLegend.PTYPE_CROSS, -1, I18nHelper.getLangResources().getString("leg_ptcross"), null);
      vecPointTypes.add(elem);

      elem = new ListElem(MapLayerLegend.PTYPE_SQUARE, -1, I18nHelper.getLangResources().getString("leg_ptsquare"), null);
      vecPointTypes.add(elem);

      elem = new ListElem(MapLayerLegend.PTYPE_STAR, -1, I18nHelper.getLangResources().getString("leg_ptstar"), null);
      vecPointTypes.add(elem);

      elem = new ListElem(MapLayerLegend.PTYPE_TRIANGLE, -1, I18nHelper.getLangResources().getString("leg_pttriangle"), null);
      vecPointTypes.add(elem);

      // The X shape uses a fixed caption instead of a resource string.
      elem = new ListElem(MapLayerLegend.PTYPE_X, -1, "X", null);
      vecPointTypes.add(elem);


      DefaultComboBoxModel model = new DefaultComboBoxModel(vecPointTypes.toArray());
      this.cmbPointType.setModel(model);

      // If the stored point type matches none of the six ids, the index is -1 and the combo shows
      // no selection, so createMapLayerLegend leaves the new legend's point type unset.
      this.cmbPointType.setSelectedIndex(getElemIndexById(vecPointTypes, pointType));
      this.cmbPointType.setPreferredSize(d_120x21);
      this.cmbPointType.setMaximumSize(d_120x21);
      this.cmbPointType.setFont(new Font("Arial", Font.PLAIN, 12));
      ptypeSelector.add(this.cmbPointType);


      ptypeSelector.add(Box.createHorizontalGlue());
      return ptypeSelector;
  }

  /**
   * Seeds the size slider from the stored float size. The cast truncates, so 4.7 becomes 4, and
   * JSlider clamps values outside 1 to 15, so a stored 20 shows as 15.
   */
  private JPanel getPointSizeEd(){
      LayerLegInfo llinfo = legDataHolder.getLayerLegInfo();
      float pointSize = llinfo.getLayerLegend().getDefPointSize();

      JPanel psizeSelector = new JPanel();
      psizeSelector.setLayout(new BoxLayout(psizeSelector, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_ptsize")+":");
      label.setPreferredSize(this.d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      psizeSelector.add(label);

      this.sldPointSize.setPreferredSize(new Dimension(120, 35));
      this.sldPointSize.setFont(new Font("Arial", Font.PLAIN, 11));
      // Labels start at the minimum and step by 2: 1, 3, 5, up to 15.
      this.sldPointSize.setLabelTable( this.sldPointSize.createStandardLabels(2) );
      this.sldPointSize.setPaintLabels(true);
      this.sldPointSize.setPaintTicks(false);
      this.sldPointSize.setValue((int)pointSize);
      psizeSelector.add(this.sldPointSize);

      psizeSelector.add(Box.createHorizontalGlue());
      return psizeSelector;
  }

  /**
   * Line color box seeded with the stored default line color at the legend's single alpha value.
   */
  private JPanel getLineColorEd(){
      LayerLegInfo llinfo = this.legDataHolder.getLayerLegInfo();
      Color defLineColor = llinfo.getLayerLegend().getDefLineColor();
      int alpha = llinfo.getLayerLegend().getAlpha();

      JPanel colorEd = getColorEd(I18nHelper.getLangResources().getString("leg_deflc") + ":",
              this.defLineColorBox, defLineColor, alpha);
      return colorEd;
  }

  /**
   * Fill color box seeded with the stored fill color at the same legend alpha.
   */
  private JPanel getFillColorEd(){
      LayerLegInfo llinfo = this.legDataHolder.getLayerLegInfo();
      Color defFillColor = llinfo.getLayerLegend().getDefFillColor();
      int alpha = llinfo.getLayerLegend().getAlpha();

      JPanel colorEd = getColorEd(I18nHelper.getLangResources().getString("leg_deffc")+":",
              this.defFillColorBox, defFillColor, alpha);
      return colorEd;
  }

  /**
   * Shows the stored line type array as editable text joined with ", "; e.g. {4, 2} becomes "4,
   * 2", and a null array gives an empty field.
   */
  private JPanel getLineTypeEd(){
      LayerLegInfo llinfo = this.legDataHolder.getLayerLegInfo();
      int[] lineType = llinfo.getLayerLegend().getDefLineType();


      JPanel ltypeEd = new JPanel();
      ltypeEd.setLayout(new BoxLayout(ltypeEd, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_ltype")+":");
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      ltypeEd.add(label);

      String str = "";
      if(lineType != null){

        for(int i=0; i < lineType.length; i++){
            if(i > 0)
                str += ", ";

            str += lineType[i];
        }

      }

      this.txtLineType.setText(str);        
      Dimension d_55x21 = new Dimension(55, 21);
      this.txtLineType.setPreferredSize(d_55x21);
      this.txtLineType.setMaximumSize(d_55x21);
      ltypeEd.add(this.txtLineType);
      
      label = new JLabel(" " + I18nHelper.getLangResources().getString("leg_xy"));
      label.setPreferredSize(new Dimension(120, 21));
      label.setFont(new Font("Arial", Font.PLAIN, 10));
      ltypeEd.add(label);
      
      ltypeEd.add(Box.createHorizontalGlue());
      return ltypeEd;
  }

  /**
   * Seeds the width slider from the stored default line width; a label step of 1 puts a label at
   * every integer from 1 to 5.
   */
  private JPanel getLineWidthEd(){
      LayerLegInfo llinfo = legDataHolder.getLayerLegInfo();
      int lineWidth = llinfo.getLayerLegend().getDefLineWidth();

      JPanel lwidthEd = new JPanel();
      lwidthEd.setLayout(new BoxLayout(lwidthEd, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_lwidth")+":");
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      lwidthEd.add(label);

      this.sldLineWidth.setPreferredSize(new Dimension(120, 35));
      this.sldLineWidth.setFont(new Font("Arial", Font.PLAIN, 11));
      this.sldLineWidth.setLabelTable( this.sldLineWidth.createStandardLabels(1) );
      this.sldLineWidth.setPaintLabels(true);
      this.sldLineWidth.setPaintTicks(false);
      this.sldLineWidth.setValue(lineWidth);
      lwidthEd.add(this.sldLineWidth);

      lwidthEd.add(Box.createHorizontalGlue());
      return lwidthEd;
  }

  /**
   * Opacity slider seeded from the stored alpha; standard labels with a step of 255 on a 0 to 255
   * range mark only the two ends.
   */
  private JPanel getTransparencyEd(){
      LayerLegInfo llinfo = legDataHolder.getLayerLegInfo();
      int alpha = llinfo.getLayerLegend().getAlpha();

      JPanel transparencyEd = new JPanel();
      transparencyEd.setLayout(new BoxLayout(transparencyEd, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_opaque")+":");
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      transparencyEd.add(label);

      this.sldTransparency.setPreferredSize(new Dimension(120, 35));
      this.sldTransparency.setFont(new Font("Arial", Font.PLAIN, 11));
      this.sldTransparency.setLabelTable( this.sldTransparency.createStandardLabels(255) );
      this.sldTransparency.setPaintLabels(true);
      this.sldTransparency.setPaintTicks(false);
      this.sldTransparency.setValue(alpha);
      // Live preview: each move re-tints the line and fill color boxes with the new alpha and
      // updates the range table; the label color boxes keep their alpha. The null check is needed
      // because layouts without a range tab never create the table model.
      this.sldTransparency.addChangeListener(new ChangeListener(){
          public void stateChanged(ChangeEvent e) {
              int alpha = sldTransparency.getValue();
              defLineColorBox.setColor(defLineColorBox.getColor(), alpha);
              defFillColorBox.setColor(defFillColorBox.getColor(), alpha);

              if(rangeTableModel != null)
                  rangeTableModel.setTransparency(alpha);

          }
      });
      transparencyEd.add(this.sldTransparency);

      transparencyEd.add(Box.createHorizontalGlue());
      return transparencyEd;
  }

  /**
   * Builds the range tab: attribute selector and checkbox at the top, the table of legend classes
   * in the middle, and Add and Remove buttons below. The selector and checkbox are built before
   * the table model exists. Neither fires its listener during setup, because each selection is
   * made before its listener is attached.
   */
  private JPanel getRangeEd(){
      JPanel rangeEd = new JPanel(new BorderLayout());

      JPanel wrapper = new JPanel();
      wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.PAGE_AXIS));

      wrapper.add(getLegAttrSelector());
      wrapper.add(Box.createVerticalStrut(10));
      wrapper.add(getLegTypeSelector());
      wrapper.add(Box.createVerticalStrut(10));

      rangeEd.add(wrapper, BorderLayout.NORTH);

      RangeTableCellRenderer cellRenderer = new RangeTableCellRenderer();
      this.rangeTableModel = new RangeTableModel();
      this.tblRanges = new JTable(this.rangeTableModel);
      this.tblRanges.getTableHeader().setFont( new Font("Arial", Font.PLAIN, 12) );
      // With reordering off, view columns 0, 1 and 2 stay in model order, which the widths and the
      // shared renderer set below rely on.
      this.tblRanges.getTableHeader().setReorderingAllowed(false);

      // Single selection, because the double-click editor and Remove act on one selected row.
      this.tblRanges.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      this.tblRanges.getColumnModel().getColumn(0).setPreferredWidth(55);
      this.tblRanges.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
      this.tblRanges.getColumnModel().getColumn(1).setPreferredWidth(125);
      this.tblRanges.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
      this.tblRanges.getColumnModel().getColumn(2).setPreferredWidth(125);
      this.tblRanges.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);
      // Double-clicking a row reopens it in RangeElemEditor; see SelectionMouseListener.
      this.tblRanges.addMouseListener(new SelectionMouseListener());

      // Rows from the stored legend go in last; any later change of attribute or checkbox clears
      // them.
      this.rangeTableModel.setRangeElems(this.vecRangeElems);

      JScrollPane scroll = new JScrollPane(this.tblRanges);
      scroll.setPreferredSize(new Dimension(250, 200));

      rangeEd.add(scroll, BorderLayout.CENTER);

      Dimension d_80x21 = new Dimension(80, 21);
      JPanel buttonsPane = new JPanel();
      buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.LINE_AXIS));
      buttonsPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      buttonsPane.add(Box.createHorizontalGlue());

      JButton btnAdd = new JButton(I18nHelper.getLangResources().getString("leg_add")+ "...");
      btnAdd.setPreferredSize(d_80x21);
      btnAdd.setFont(new Font("Arial", Font.PLAIN, 11));
      btnAdd.addActionListener(new ActionListener(){

          public void actionPerformed(ActionEvent e) {
              //Add range...
              ListElem edc = (ListElem)cmbLegAttrSelector.getSelectedItem();
              // Nothing happens without a selected attribute, whose display text and the checkbox
              // state are passed to the editor.
              if(edc == null)
                  return;

              // A null first argument opens the editor for a new row, while the double-click path
              // passes the selected row.
              RangeElemEditor rangeElemEd = new RangeElemEditor(null, chkLegType.isSelected(), edc.toString());
              DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("leg_addr"), true, rangeElemEd);
              UIUtils.dlgToScreenCenter(dlg);

              // On confirm, every row the editor returns is appended, so one dialog can add
              // several classes.
              if(dlg.execute()){
                  ArrayList<RangeElemDC> vecElems = rangeElemEd.getRangeElems();
                  for(RangeElemDC elem : vecElems)
                    rangeTableModel.addRangeElem(elem);
              }

          }

      });
      buttonsPane.add(btnAdd);

      buttonsPane.add(Box.createHorizontalStrut(2));
      JButton btnRemove = new JButton(I18nHelper.getLangResources().getString("leg_rem"));
      btnRemove.setPreferredSize(d_80x21);
      btnRemove.setFont(new Font("Arial", Font.PLAIN, 11));
      btnRemove.addActionListener(new ActionListener(){

          public void actionPerformed(ActionEvent e) {
            //Remove range...
            rangeTableModel.removeSelected();

          }

      });
      buttonsPane.add(btnRemove);

      rangeEd.add(buttonsPane, BorderLayout.SOUTH);
      return rangeEd;
  }

  /**
   * Builds the combo of attributes that may drive the legend and preselects the stored one. For
   * rasters it picks the element whose id is 0; for vector layers, the element whose name matches
   * the stored attribute name, ignoring case. No match gives -1, which leaves nothing selected.
   */
  private JPanel getLegAttrSelector(){
      int selIndex = -1;
      int ltype = this.legDataHolder.getLayerLegInfo().getLayerType();
      String attrName = this.legDataHolder.getLayerLegInfo().getAttrName();
      ArrayList<ListElem> vecAttrList = this.legDataHolder.getVecLegAttrs();

      if(ltype == GisUtils.LTYPE_RASTER_GRID){
          selIndex = getElemIndexById(vecAttrList, 0);
      }
      else if(ltype == GisUtils.LTYPE_POINTS || ltype == GisUtils.LTYPE_LINES || ltype == GisUtils.LTYPE_POLYGONS){
          selIndex = getElemIndexByName(vecAttrList, attrName);
      }

      JPanel attrSelector = new JPanel(new BorderLayout());

      JLabel  label = new JLabel(I18nHelper.getLangResources().getString("leg_attr")+":");
      label.setPreferredSize(new Dimension(55, 21));
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      attrSelector.add(label, BorderLayout.WEST);

      this.cmbLegAttrSelector.setModel( new DefaultComboBoxModel( vecAttrList.toArray() ) );
      // The selection is set before the item listener is attached, so the stored rows are not
      // cleared during setup.
      this.cmbLegAttrSelector.setSelectedIndex(selIndex);
      this.cmbLegAttrSelector.setFont(new Font("Arial", Font.PLAIN, 12));
      this.cmbLegAttrSelector.setPreferredSize(new Dimension(235, 21));
      this.cmbLegAttrSelector.addItemListener(new ItemListener(){
          // Each change re-derives the checkbox state and drops all rows built for the previous
          // attribute. Swing sends a deselect and a select event for one change, so this runs
          // twice with the same result.
          public void itemStateChanged(ItemEvent e) {
              updateLegTypeSelectorEnabledState();
              rangeTableModel.setRangeElems(null);
          }
      });

      // Runs before getLegTypeSelector attaches the checkbox listener and before the table model
      // exists, so changing the checkbox here clears nothing.
      updateLegTypeSelectorEnabledState();
      attrSelector.add(this.cmbLegAttrSelector, BorderLayout.CENTER);

      return attrSelector;
  }

  /**
   * Presets the checkbox from the stored legend type: checked for any non-negative type other than
   * LEG_TYPE_RANGE, and unchecked otherwise, including -1. This runs after
   * updateLegTypeSelectorEnabledState, so it can change the checked state but not the enabled
   * state chosen there.
   */
  private JPanel getLegTypeSelector(){
      JPanel legTypeSelector = new JPanel(new BorderLayout());

      this.chkLegType.setPreferredSize(d_120x21);
      this.chkLegType.setFont(new Font("Arial", Font.PLAIN, 12));

      if(this.legType >= 0 && this.legType != MapLayerLegend.LEG_TYPE_RANGE)
          this.chkLegType.setSelected(true);
      else
          this.chkLegType.setSelected(false);

      // Toggling clears all rows, because getLegendElements reads each row according to the legend
      // type the checkbox helps decide.
      this.chkLegType.addItemListener(new ItemListener(){
          public void itemStateChanged(ItemEvent e) {
              rangeTableModel.setRangeElems(null);
          }
      });
      legTypeSelector.add(this.chkLegType, BorderLayout.NORTH);

      return legTypeSelector;
  }

  /**
   * Ties the checkbox to the selected attribute's type. DOUBLE forces ranges (unchecked and
   * locked). INTEGER, LONG and DATE leave the choice to the user. Every other type forces unique
   * values (checked and locked). With no selection, nothing changes.
   */
  private void updateLegTypeSelectorEnabledState(){
      ListElem edc = (ListElem)this.cmbLegAttrSelector.getSelectedItem();

      if(edc == null)
          return;

      if(edc.type == GisUtils.DOUBLE){
          this.chkLegType.setSelected(false);
          this.chkLegType.setEnabled(false);
      }
      else if(edc.type == GisUtils.INTEGER || edc.type == GisUtils.LONG || edc.type == GisUtils.DATE){
          this.chkLegType.setEnabled(true);
      }
      else{
          this.chkLegType.setSelected(true);
          this.chkLegType.setEnabled(false);
      }
  }

  /**
   * Label tab with label attribute, font, text color and halo color, plus a Reset button that
   * returns them to no attribute, no font, black text and a white halo.
   */
  private JPanel getTextLabelEd(){
      JPanel labelEd = new JPanel();
      labelEd.setLayout(new BoxLayout(labelEd, BoxLayout.PAGE_AXIS));

      labelEd.add(getLabelAttrSelector());
      labelEd.add(Box.createVerticalStrut(10));
      labelEd.add(getLabelFontEd());
      labelEd.add(Box.createVerticalStrut(10));
      labelEd.add(getLabelColorEd());
      labelEd.add(Box.createVerticalStrut(10));
      labelEd.add(getLabelHaloColorEd());
      labelEd.add(Box.createVerticalStrut(20));

      JPanel buttonsPane = new JPanel();
      buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.LINE_AXIS));
      buttonsPane.add(Box.createHorizontalGlue());

      JButton btnReset = new JButton(I18nHelper.getLangResources().getString("leg_reset"));
      btnReset.setPreferredSize(new Dimension(80, 21));
      btnReset.setFont(new Font("Arial", Font.PLAIN, 11));
      btnReset.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              // An index of -1 clears the combo, so createLegend saves a null label attribute
              // name.
              cmbLabelAttrSelector.setSelectedIndex(-1);
              // A null font makes createMapLayerLegend skip setLabelFont on the new legend.
              labelFont = null;
              txtFontDescr.setText(null);
              // Reset uses the one-argument setColor, while seeding passes the legend alpha.
              labelColorBox.setColor(Color.BLACK);
              labelHaloColorBox.setColor(Color.WHITE);
          }
      });
      buttonsPane.add(btnReset);

      labelEd.add(buttonsPane);
      labelEd.add(Box.createVerticalGlue());

      return labelEd;
  }

  /**
   * Lists all attributes, not just those that can drive the legend, and preselects the stored
   * label attribute by case-insensitive name; a null or unknown name gives no selection.
   */
  private JPanel getLabelAttrSelector(){
      String attrName = this.legDataHolder.getLayerLegInfo().getLabelAttrName();
      ArrayList<ListElem> vecAttrList = this.legDataHolder.getVecAllAttrs();
      int selIndex = getElemIndexByName(vecAttrList, attrName);


      JPanel attrSelector = new JPanel(new BorderLayout());

      JLabel  label = new JLabel(I18nHelper.getLangResources().getString("leg_attr")+":");
      label.setPreferredSize(new Dimension(55, 21));
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      attrSelector.add(label, BorderLayout.WEST);

      this.cmbLabelAttrSelector.setModel( new DefaultComboBoxModel( vecAttrList.toArray() ) );
      this.cmbLabelAttrSelector.setSelectedIndex(selIndex);
      this.cmbLabelAttrSelector.setFont(new Font("Arial", Font.PLAIN, 12));
      this.cmbLabelAttrSelector.setPreferredSize(new Dimension(235, 21));
      this.cmbLabelAttrSelector.addItemListener(new ItemListener(){
          public void itemStateChanged(ItemEvent e) {
              
          }
      });
      attrSelector.add(this.cmbLabelAttrSelector, BorderLayout.CENTER);

      return attrSelector;
  }

  /**
   * Loads the stored label font into labelFont and shows it as family plus size, e.g. a 12-point
   * Arial shows "Arial, 12px".
   */
  private JPanel getLabelFontEd(){
      this.labelFont = this.legDataHolder.getLayerLegInfo().getLayerLegend().getLabelFont();

      JPanel fontSelector = new JPanel();
      fontSelector.setLayout(new BoxLayout(fontSelector, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_lblfont")+":");
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      fontSelector.add(label);

      this.txtFontDescr.setPreferredSize(d_120x21);
      this.txtFontDescr.setFont(new Font("Arial", Font.PLAIN, 12));
      this.txtFontDescr.setEditable(false);
      this.txtFontDescr.setText(labelFont.getFamily() + ", " + labelFont.getSize() + "px");
      fontSelector.add(this.txtFontDescr);

      fontSelector.add(Box.createHorizontalStrut(5));
      JButton btnFont = new JButton(" ... ");
      // The chooser starts from the current font; only a confirmed dialog replaces labelFont and
      // its description.
      btnFont.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              FontChooserPanel fontChooserPane = new FontChooserPanel(labelFont);
              DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("leg_selfont"), true, fontChooserPane);
              UIUtils.dlgToScreenCenter(dlg);
              
              if(dlg.execute()){
                  labelFont = fontChooserPane.getSelectedFont();
                  txtFontDescr.setText(labelFont.getFamily() + ", " + labelFont.getSize() + "px");
              }
              
          }
      });
      fontSelector.add(btnFont);

      return fontSelector;
  }

  /**
   * Label text color box seeded with the stored label color at the legend alpha.
   */
  private JPanel getLabelColorEd(){
      LayerLegInfo llinfo = legDataHolder.getLayerLegInfo();
      Color labelColor = llinfo.getLayerLegend().getLabelColor();
      int alpha = llinfo.getLayerLegend().getAlpha();

      JPanel colorEd = getColorEd(I18nHelper.getLangResources().getString("leg_lblcolor")+":",
              this.labelColorBox, labelColor, alpha);
      return colorEd;
  }

  /**
   * Halo color box seeded with the stored halo color at the legend alpha.
   */
  private JPanel getLabelHaloColorEd(){
      LayerLegInfo llinfo = legDataHolder.getLayerLegInfo();
      Color labelHaloColor = llinfo.getLayerLegend().getLabelHaloColor();
      int alpha = llinfo.getLayerLegend().getAlpha();

      JPanel colorEd = getColorEd(I18nHelper.getLangResources().getString("leg_lblhcolor")+":",
              this.labelHaloColorBox, labelHaloColor, alpha);
      return colorEd;
  }

  /**
   * Shared row builder for all four color editors: a fixed-width caption, then the given ColorBox
   * at 50 by 25 pixels, set to the color with the given alpha. The box passed in is a field, so
   * later reads of that field see the user's choice.
   */
  private JPanel getColorEd(String title, ColorBox colorBox, Color color, int alpha){
      JPanel colorEd = new JPanel();
      colorEd.setLayout(new BoxLayout(colorEd, BoxLayout.LINE_AXIS));

      JLabel label = new JLabel(title);
      label.setPreferredSize(d_120x21);
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      colorEd.add(label);

      colorBox.setPreferredSize(d_50x25);
      colorBox.setMaximumSize(d_50x25);
      colorBox.setColor(color, alpha);
      colorEd.add(colorBox);
      
      colorEd.add(Box.createHorizontalGlue());
      return colorEd;
  }

  /**
   * Linear search for the first element with the given id; returns -1 when none matches, which
   * setSelectedIndex treats as no selection.
   */
  private int getElemIndexById(ArrayList<ListElem> vec, int id){

      for(int i=0; i < vec.size(); i++){
          ListElem elem = vec.get(i);
          if(elem.id == id){
              return i;
          }
      }

      return -1;
  }

  /**
   * Same search by name, ignoring case, so "Area" finds "AREA"; returns the first match or -1, and
   * a null name never matches.
   */
  private int getElemIndexByName(ArrayList<ListElem> vec, String name){

      for(int i=0; i < vec.size(); i++){
          ListElem elem = vec.get(i);
          if(elem.name.equalsIgnoreCase(name)){
              return i;
          }
      }

      return -1;
  }

  /**
   * Derives the saved legend type from the attribute combo and the checkbox, for raster and
   * polygon layers only. Point and line layers, and a missing selection, give -1. STRING gives
   * LEG_TYPE_STR and DOUBLE gives LEG_TYPE_RANGE. Any other type gives LEG_TYPE_INT when the
   * checkbox is checked, else LEG_TYPE_RANGE.
   */
  private int getMapLayerLegendType(){
      int legendType = -1;
      int layerType = this.legDataHolder.getLayerLegInfo().getLayerType();

      if(layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_POLYGONS){

            ListElem elem = (ListElem)this.cmbLegAttrSelector.getSelectedItem();
            if(elem != null){
                
                // Example: an INTEGER attribute with the box unchecked falls to the last branch
                // and yields LEG_TYPE_RANGE.
                if(elem.type == GisUtils.STRING)
                    legendType = MapLayerLegend.LEG_TYPE_STR;
                else if(elem.type == GisUtils.DOUBLE)
                    legendType = MapLayerLegend.LEG_TYPE_RANGE;
                else
                    legendType = this.chkLegType.isSelected()? MapLayerLegend.LEG_TYPE_INT : MapLayerLegend.LEG_TYPE_RANGE;

            }

      }

      return legendType;
  }

  /**
   * Turns table rows into LegElem objects of the given type. Each element keeps the row's label
   * and fill color and gets its value list from the row's int, string or range values. Rows that
   * produce no value are dropped, as is every row when the type is -1. No table, no rows or no
   * surviving element gives null.
   */
  private ArrayList<LegElem> getLegendElements(int legendType){
      if(this.rangeTableModel == null)
          return null;

      ArrayList<RangeElemDC> vecRange = this.rangeTableModel.getRangeElems();


      if(vecRange == null || vecRange.size() <= 0)
          return null;

      
      ArrayList<LegElem> elems = new ArrayList<LegElem>();
      for(RangeElemDC range : vecRange){
          LegElem elem = new LegElem();
          elem.setTextLabel(range.getLabel());
          elem.setFillColor(range.getFillColor());
          
          // value
          ArrayList<Object> vecValue = new ArrayList<Object>();
          switch(legendType){
              case MapLayerLegend.LEG_TYPE_INT:{
                  int[] ivals = range.getIntValue();
                  if(ivals != null){

                    // Each int becomes its own value, so a row with {1, 2} stores two values.
                    for(int iv : ivals)
                        vecValue.add(new Integer(iv));

                  }
                  break;
              }
              case MapLayerLegend.LEG_TYPE_STR:{
                  String[] svals = range.getStringValue();
                  if(svals != null){

                    for(String sv : svals)
                        vecValue.add(sv);

                  }
                  break;
              }
              case MapLayerLegend.LEG_TYPE_RANGE:{
                  double[] dvals = range.getRangeValue();
                  if(dvals != null){
                      // Only the first two doubles are used, as the two bounds passed to
                      // DoubleRange.
                      DoubleRange dr =  new DoubleRange(dvals[0], dvals[1]);
                      vecValue.add(dr);
                  }
                  break;
              }
          }

          // A row that yields no value is left out rather than saved with an empty list.
          if(vecValue.size() > 0){
            elem.setVecValue(vecValue);
            elems.add(elem);
          }

      }

      if(elems.size() <= 0)
          return null;

      return elems;
  }

  /**
   * Parses the line type field into ints. Blank text gives null, and so does any entry for which
   * UIUtils.strToInt, called with -1 as its second argument, returns a negative number. Text made
   * only of commas, such as ",", splits into an empty array and also gives null.
   */
  private int[] getLineType(){
      String str = this.txtLineType.getText();

      if(str != null && str.trim().length() > 0){
          String[] arr = str.split(",");
          int[] res = new int[arr.length];

          for(int i=0; i < arr.length; i++){
              int v = UIUtils.strToInt(arr[i], -1);
              if(v < 0)
                  return null;

              res[i] = v;
          }

          if(res.length <= 0)
              return null;
          
          return res;
      }

      return null;
  }

  /**
   * Builds a new legend from the current state of the controls. Only the title, and for all but
   * line layers the line width and pattern, are copied from the stored legend. Point type and size
   * are written only for point layers, and label settings only for layer types 1, 2 and 3.
   */
  private MapLayerLegend createMapLayerLegend(){
      // The fresh legend is filled setting by setting, so anything not written below keeps what
      // MapLayerLegend's constructor gives it.
      MapLayerLegend legend = new MapLayerLegend();

      // Title
      legend.setTitle(this.legDataHolder.getLayerLegInfo().getLayerLegend().getTitle());
      
      // Type and Elements...
      int legendType = getMapLayerLegendType();
      // Type and elements must agree, because getLegendElements reads each row according to this
      // type; point and line layers get -1 here and therefore no elements.
      legend.setType(legendType);
      legend.setVecElems(getLegendElements(legendType));

      // LineWidth and LineType: only the line editor has their controls, so other layers keep
      // the stored values.
      MapLayerLegend stored = this.legDataHolder.getLayerLegInfo().getLayerLegend();
      // Example: a polygon layer saves the stored width and line type, while its line color comes
      // from the edited box.
      boolean lineEd = this.legDataHolder.getLayerLegInfo().getLayerType() == GisUtils.LTYPE_LINES;
      legend.setDefLineWidth(lineEd ? this.sldLineWidth.getValue() : stored.getDefLineWidth());

      // LineType
      legend.setDefLineType(lineEd ? getLineType() : stored.getDefLineType());
      
      // LineColor
      legend.setDefLineColor(this.defLineColorBox.getColor());
      
      // FillColor
      legend.setDefFillColor(this.defFillColorBox.getColor());

      int layerType = this.legDataHolder.getLayerLegInfo().getLayerType();
      // Point shape and size are read only for point layers, since only that layout shows those
      // controls.
      if(layerType == GisUtils.LTYPE_POINTS){
                ListElem elem = (ListElem)this.cmbPointType.getSelectedItem();
                if(elem != null)
                    legend.setDefPointType(elem.id);

                // PointSize
                legend.setDefPointSize(this.sldPointSize.getValue());
      }

      // Alpha - transparency
      legend.setAlpha(this.sldTransparency.getValue());

      // Within these layouts, label color and halo are always written, but the font only when one
      // is set.
      if(layerType == GisUtils.LTYPE_POINTS || layerType == GisUtils.LTYPE_LINES || layerType == GisUtils.LTYPE_POLYGONS){

           // LabelFont
           if(this.labelFont != null)   
            legend.setLabelFont(this.labelFont);
          
           // LabelColor
           legend.setLabelColor(this.labelColorBox.getColor());
          
           // LabelHaloColor
           legend.setLabelHaloColor(this.labelHaloColorBox.getColor());
      
      }
    
      return legend;
  }

  /**
   * Wraps the new legend with the stored layer type, ID and no-data value, plus the attribute name
   * and type from the legend combo and the label attribute name from the label combo. An empty
   * selection stores a null name and attribute type -1. Point and line layouts never fill the
   * legend combo, so they always save that.
   */
  private LayerLegInfo createLegend(){
      MapLayerLegend legend = createMapLayerLegend();
      int layerType = this.legDataHolder.getLayerLegInfo().getLayerType();

      LayerLegInfo llinfo = new LayerLegInfo(layerType, legend);
      String layerId = this.legDataHolder.getLayerLegInfo().getLayerID();
      llinfo.setLayerID(layerId);

      int attrType = -1;
      String attrName = null;
      ListElem elem = (ListElem)this.cmbLegAttrSelector.getSelectedItem();
      if(elem != null){
        attrName = elem.name;
        attrType = elem.type;
      }
    
      llinfo.setAttrName(attrName);
      llinfo.setAttrType(attrType);
      llinfo.setNoDataValue(this.legDataHolder.getLayerLegInfo().getNoDataValue());

      String labelAttrName = null;
      elem = (ListElem)this.cmbLabelAttrSelector.getSelectedItem();
      if(elem != null)
          labelAttrName = elem.name;

      llinfo.setLabelAttrName(labelAttrName);
      
      return llinfo;
  }

  /**
   * Double-click handler for the range table: reopens the selected row in RangeElemEditor with the
   * current checkbox state and attribute text. On confirm, the first returned row replaces the
   * selected one and any further rows are appended, so editing one row can split it into several.
   */
  private class SelectionMouseListener extends MouseAdapter{
      public void mouseClicked(MouseEvent me) {
      // Single clicks only change the table selection; the editor opens on the second click.
      if(me.getClickCount() == 2){

          RangeElemDC selRange = rangeTableModel.getSelRangeElem();
          if(selRange == null)
              return;

          ListElem edc = (ListElem)cmbLegAttrSelector.getSelectedItem();
          if(edc == null)
              return;

          RangeElemEditor rangeElemEd = new RangeElemEditor(selRange, chkLegType.isSelected(), edc.toString());
          DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("leg_editrng"), true, rangeElemEd);
          UIUtils.dlgToScreenCenter(dlg);

          if(dlg.execute()){
              ArrayList<RangeElemDC> vecElems = rangeElemEd.getRangeElems();
              rangeTableModel.setSelRangeElem(vecElems.get(0));
              for(int i=0; i < vecElems.size(); i++){
                  if(i > 0)
                    rangeTableModel.addRangeElem(vecElems.get(i));
                  else
                    rangeTableModel.setSelRangeElem(vecElems.get(i));
              }
          }

      }
      }
  }

  public LegDataHolder getLegDataHolder() {
        return legDataHolder;
  }

  /**
   * Null until handleOkAction succeeds, and null again after handleCancelAction.
   */
  public LayerLegInfo getCreatedLegend() {
        return this.createdLegend;
  }

  //////////////////// DlgContainerItem implementation ////////////////////

  public JPanel getContentPane(){
      // The pane itself is the dialog content.
      return this;
  }

  /**
   * Validates the line type text before building anything. Each comma-separated piece, trimmed,
   * must parse as an int: "4, 2" passes, while "4,,2" fails on the empty middle piece, shows a
   * warning and returns false without building a legend.
   */
  public boolean handleOkAction(){
      // Check Line Type values...
      try{
          String str = this.txtLineType.getText();

          // Blank text passes; outside the line layout the field is never filled, so this check
          // always passes there.
          if(str != null && str.trim().length() > 0){
              String[] arr = str.split(",");

              // Split drops trailing empty pieces, so "4,2," passes. Negative numbers also pass
              // here, though getLineType later returns null when UIUtils.strToInt gives a negative
              // entry.
              for(String s : arr)
                  Integer.parseInt(s.trim());

          }

      }catch(Exception ex){
          JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_linefrm")+"!", "Error", JOptionPane.WARNING_MESSAGE);
          return false;
      }

      // createLegend reads every control at this moment, so edits made after OK do not change the
      // stored result.
      this.createdLegend = createLegend();
      return true;
  }

  /**
   * Drops any earlier result so getCreatedLegend returns null; cancel is never refused.
   */
  public boolean handleCancelAction(){
      this.createdLegend = null;
      return true;
  }

}
