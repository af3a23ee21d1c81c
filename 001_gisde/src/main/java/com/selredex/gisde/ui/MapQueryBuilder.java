/*
 * A modal dialog that helps build a text filter for the map's active vector layer and passes it to
 * the map controller to select features. The constructor first runs dataInit, which checks the
 * controller and layer and reads the non-geometry attributes, and only then builds the UI from
 * that state. Selecting an attribute fills the value list with its sorted distinct values.
 * Double-clicks on either list and the operator buttons all insert text into the shared editor
 * through updateExpression. The execute button sends the editor text to selectFeatures, and
 * execute() shows the dialog and blocks until it is disposed.
 */
package com.selredex.gisde.ui;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.geotools.feature.FeatureCollection;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

//! Builder for spatial object database queries
public class MapQueryBuilder extends JDialog {

	/**
	 * Set once in dataInit; execQueryHandler uses it to run the query.
	 */
	private MapController 			mapController = null;
	/**
	 * The active layer found in dataInit. guiInit reads its title, and getAttrValues reads its
	 * distinct values.
	 */
	private Layer					mapLayer = null;
	/**
	 * Stays null when the layer has no non-geometry attribute, so createVisualQueryEditor then
	 * leaves the attribute list empty.
	 */
	private ArrayList<ListElem>		mapLayerAttrs = null;
	
	/**
	 * The one editor shared by every insertion path and by execQueryHandler, which reads the final
	 * text from it.
	 */
	private JTextArea				taQEditor = new JTextArea();
	private JList					lstAttrs = new JList();
	/**
	 * Filled only by attrSelChangedHandler from the attribute currently selected in lstAttrs.
	 */
	private JList					lstValues = new JList();
	/**
	 * Written only by the operator buttons' mouse-moved handlers, so it keeps showing the last
	 * hint after the pointer leaves.
	 */
	private JLabel					lblHintBar = new JLabel();
	
	/**
	 * Shared font instances reused across labels, buttons and lists, so each widget does not need
	 * its own.
	 */
	private Font					arial12b = new Font("Arial", Font.BOLD, 12);
	private Font					arial12p = new Font("Arial", Font.PLAIN, 12);
	
	//! Class constructor
	/*!
		\param parent - parent frame
		\param mapController - Map control interface
		\result None
	*/
	public MapQueryBuilder(Frame parent, MapController mapController) throws Exception {
		// The title comes from the language resources, and true makes the dialog modal, which is
		// why execute() blocks.
		super(parent, I18nHelper.getLangResources().getString("qb_title"), true);
		
		// Must run before guiInit, because guiInit reads mapLayer and mapLayerAttrs. Any failed
		// check throws here before a single widget exists.
		dataInit(mapController);
		//register escape key
        InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child holds focus, such as the editor
        // or a list.
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        getRootPane().getActionMap().put("esc", actionESC);
        //init UI & show
		guiInit();
		setResizable(false);
		// pack() sizes the window from the preferred sizes set in guiInit. With
		// setResizable(false) that size stays fixed.
		pack();
	}
	
	//! Escape key action
    Action actionESC =
    	new AbstractAction() {
      		// Disposing the dialog ends the modal setVisible call in execute().
      		public void actionPerformed(ActionEvent evt) {
      			dispose();
    		}
    };
    
    //! Init map layer and attribute data
	/*!
		\param mapController - Map control interface
		\result None
	*/
    private void dataInit(MapController mapController) throws Exception {
    	// The checks run in order: controller, then active layer name, then the layer object, then
    	// its type. The first one to fail throws with a message, so the caller must catch
    	// Exception.
    	if (mapController == null) 
    		throw new Exception("Map context is not initialized!");
    	this.mapController = mapController;
    	String layerID = mapController.getActiveLayerName();
    	if (layerID == null) 
    		throw new Exception("Active layer is not found!");
    	// A non-null name can still fail to resolve to a layer, hence the second null check below.
    	mapLayer = mapController.getMapData().getMapLayerByID(layerID);
    	if (mapLayer == null) 
    		throw new Exception("Active layer is not found!");
    	int layerType = GisUtils.getMapLayerType(mapLayer);
    	// only vector layer types (1, 2, 3) are accepted
    	if (layerType != GisUtils.LTYPE_POINTS &&
    		layerType != GisUtils.LTYPE_LINES &&
    		layerType != GisUtils.LTYPE_POLYGONS
    	   ) throw new Exception("Incorrect layer type! Only vector layer may be used for query building!");
    	// This may store null if every attribute is geometry; later code checks for that case.
    	mapLayerAttrs = getMapLayerAttrs(mapLayer);
    }
    
    //! Read attribute list from mapLayer
	/*!
		\param mapLayer - Map layer
		\return Non-geometry attributes of the layer or null if there are none
	*/
    private ArrayList<ListElem> getMapLayerAttrs(Layer mapLayer) throws Exception {
    	// Reads the whole feature collection only to get its schema.
    	FeatureCollection features = mapLayer.getFeatureSource().getFeatures();
    	SimpleFeatureType ftype = (SimpleFeatureType)features.getSchema();
    	// Used to recognise the geometry column: any attribute whose binding class is the geometry
    	// class or one of its supertypes is left out.
    	Class geomType = ftype.getGeometryDescriptor().getType().getBinding();
    	List<AttributeDescriptor> attrDescrList = ftype.getAttributeDescriptors();
    	ArrayList<ListElem> attrs = new ArrayList<ListElem>();
    	//collect attributes
    	for (int i=0; i<attrDescrList.size(); i++) {
        	// The index i stored in ListElem is the position in the full descriptor list, so it
        	// skips numbers where geometry columns were dropped. For example, with geometry at
        	// position 0, the first attribute gets index 1.
        	AttributeDescriptor attrDescr = attrDescrList.get(i);
        	if (!attrDescr.getType().getBinding().isAssignableFrom(geomType)) {
        		// skip geometry type element
        		String attrName = attrDescr.getLocalName();
        		// The attribute type kept in ListElem is what listItemDblClickHandler later uses
        		// to decide whether values get quotes.
        		int attrType = GisUtils.getAttributeType(attrDescr.getType().getBinding());
        		String descr = Utils.getDataTypeAsStr(attrType);
        		ListElem attr = new ListElem(i, attrType, attrName, descr);
        		attrs.add(attr);
        	}
        }
    	// Returns null rather than an empty list; callers test for null.
    	if (attrs.size() <= 0) return null;
    	else return attrs;
    }
    
    //! Return distinct values for attribute from mapLayer
	/*!
		\param mapLayer - Map layer
		\param attr - attribute element
		\return Sorted distinct attribute values (empty list if none)
	*/
    private ArrayList<ListElem> getAttrValues(Layer mapLayer, ListElem attr) {
    	// Never returns null. An empty list comes back when the distinct-value lookup yields null.
    	ArrayList<ListElem> attrVals = new ArrayList<ListElem>();
    	LinkedHashMap<Object, Integer> mapVals = GisUtils.getDistinctAttributeValues(mapLayer, attr.name);
    	if (mapVals == null) return attrVals;
    	Object[] keys = mapVals.keySet().toArray();
    	// Natural ordering, so the keys must be mutually Comparable (numbers sort numerically,
    	// strings lexically).
    	Arrays.sort(keys);
    	for (int i=0; i<keys.length; i++) {
    		Object obj = keys[i];
    		if (obj == null) continue;
    		// Each value inherits the attribute's type so a double-click can quote string values.
    		// The index is the sorted position, and any skipped null leaves a gap.
    		ListElem v = new ListElem(i, attr.type, obj.toString(), null);
    		attrVals.add(v);
    	}
    	return attrVals;
    }

    
    //! Init UI components
	/*!
		\param None
		\result None
	*/
	private void guiInit() {
		// Stacks three rows top to bottom: layer title, editor with its buttons, and the visual
		// editor.
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		final int titleWidth = 250;
		final int componentWidth = 500;
		
		//PANE Layer title:
		String text = mapLayer.getTitle();
		// Falls back to the layer ID when the layer has no title, so the header is never built
		// from null.
		if (text == null) text = GisUtils.getMapLayerID(mapLayer);
		contentPane.add(UiComponentBuilder.createTxtLabel(text, titleWidth,arial12b));
		
		//PANE Query Text Area & Buttons:
		// - query editor
		JPanel qeditorPane = UiComponentBuilder.createTitledTextArea(I18nHelper.getLangResources().getString("qb_expr")+":", 
			titleWidth, arial12p, taQEditor, componentWidth, 50, 1);
		// Adds the editor panel built from the shared taQEditor, so every later insertion shows up
		// in this panel.
		contentPane.add(qeditorPane);
		contentPane.add(Box.createVerticalStrut(2));
		// - buttons
		contentPane.add(createQedBtnsPane());
		contentPane.add(Box.createVerticalStrut(15));

		//PANE Visual Query Editor:
		JPanel vqEdPane = createVisualQueryEditor();
		contentPane.add(vqEdPane);
		//set Content Pane
		setContentPane(contentPane);
	}
	
	//! Create query editor buttons area
	/*!
		\param None
		\return Buttons area for Query Editor
	*/
	private JPanel createQedBtnsPane() {
		// Lays out the example label, glue and two buttons left to right. The glue pushes the
		// buttons to the right edge.
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
		//const
		Dimension d_100x25 = new Dimension(100, 25);
		
		//1. label
		JLabel label = new JLabel(" *"+I18nHelper.getLangResources().getString("qb_example")+": (ATTR1 < 10) OR ((ATTR2 - ATTR1) >= 5) ");
		label.setFont(new Font("Arial", Font.PLAIN, 10));
		pane.add(label);
		//2. horiz glue
		pane.add(Box.createHorizontalGlue());
		//3. 'execute' button
		JButton btnExec = new JButton(I18nHelper.getLangResources().getString("qb_execute"));
		btnExec.setFont(arial12p);
		btnExec.setPreferredSize(d_100x25);
		btnExec.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// Runs the query against the map without closing the dialog, so the user can
		    	// refine the text and run it again.
		    	execQueryHandler();
		    }
		});
		pane.add(btnExec);
		
		//4. horiz struct
		pane.add(Box.createHorizontalStrut(2));
		//5. 'clear' button
		JButton btnClear = new JButton(I18nHelper.getLangResources().getString("qb_clear"));
		btnClear.setFont(arial12p);
		btnClear.setPreferredSize(d_100x25);
		btnClear.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// Empties the editor and puts focus back on it so typing can resume at once.
		    	taQEditor.setText(null);
		    	taQEditor.requestFocus();
		    }
		});
		pane.add(btnClear);
		
		return pane;
	}
	
	//! Create Visual Query Editor
	/*!
		\param None
		\return Visual Query Editor pane
	*/
	private JPanel createVisualQueryEditor() {
		// The three columns, left to right, are the attribute list, the operator buttons with the
		// hint bar, and the value list.
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
		
		//1. Left pane - Layer Attribute list
		if (mapLayerAttrs != null) lstAttrs.setListData(mapLayerAttrs.toArray());
		// Each selection change reloads the value list, so values always belong to the selected
		// attribute.
		lstAttrs.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				attrSelChangedHandler();
			}
		});
		lstAttrs.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            // Attributes are inserted with blanks around them and never quoted.
	            listItemDblClickHandler(e, true, false);
	        }
	    });

		pane.add(createListSelector(I18nHelper.getLangResources().getString("qb_attrs")+":",lstAttrs));
		//2. strut
		pane.add(Box.createHorizontalStrut(5));

		//3. Operation pane - Operation buttons + hint bar
		pane.add(createOperationBtnsPane());
		//4. strut
		pane.add(Box.createHorizontalStrut(5));

		//5. Right pane - Selected Attribute values
		lstValues.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            // Values are inserted without blanks but quoted when the attribute type is string.
	            listItemDblClickHandler(e, false, true);
	        }
	    });
		pane.add(createListSelector(I18nHelper.getLangResources().getString("qb_values")+":",lstValues));

		return pane;
	}
	
	//! Attribute selection change handler
	/*!
		\param None
		\return None
	*/
	private void attrSelChangedHandler() {
		// Clears the value pane before reading the new selection.
		lstValues.removeAll();
		ListElem selElem = (ListElem)lstAttrs.getSelectedValue();
		// Null when the selection has just been cleared, so nothing is loaded.
		if (selElem == null) return;
		ArrayList<ListElem> vecValues = getAttrValues(mapLayer, selElem);
		if (vecValues == null) return;
		lstValues.setListData(vecValues.toArray());
	}
	
	//! List item mouse double click handler
	/*!
		\param e - event
		\param addBlanks - true to surround the inserted text with blanks
		\param isValue - true for value (string values are quoted)
		\return None
	*/
	private void listItemDblClickHandler(MouseEvent e, boolean addBlanks, boolean isValue) {
        // Shared by both lists, so the source list comes from the event, not a field.
        JList list = (JList)e.getComponent();
        // Single clicks are ignored here; on lstAttrs they still change the selection, which
        // reloads values.
        if (e.getClickCount() == 2) {
	        // Returns -1 for an empty list, which the next line turns into a no-op.
	        int index = list.locationToIndex(e.getPoint());
	        if (index < 0) return;
	        ListElem elem = (ListElem)list.getModel().getElementAt(index);
	        String elemTxt = elem.name;
	        // The length is tracked next to the text so that updateExpression puts the caret right
	        // after the insertion.
	        int elemLen = elem.name.length();
	        // attribute type 14 - string value
	        if (isValue && elem.type == GisUtils.STRING) {
	        	// For example, string value Aa becomes 'Aa' and the length grows from 2 to 4.
	        	elemTxt = "'"+elemTxt+"'";
	        	elemLen += 2;
	        }
	        if (addBlanks) {
	        	// For example, attribute NAME becomes " NAME " with length 6.
	        	elemTxt = " "+elemTxt+" ";
	        	elemLen += 2;
	        }
	        updateExpression(elemTxt, elemLen);
        }
    }

	//! Create Visual Query Editor list pane
	/*!
		\param title - title
		\param list - List
		\return List pane
	*/
	private JPanel createListSelector(String title, JList list) {
		// Title label on top, scrolled list in the center, both at a fixed 150-pixel width so the
		// two list columns match.
		JPanel pane = new JPanel(new BorderLayout());
		//1. Title
		JLabel label = new JLabel(title);
		label.setPreferredSize(new Dimension(150, 21));
		label.setFont(arial12p);
		pane.add(label, BorderLayout.NORTH);
		//2. List Scroll Pane
		list.setFont(arial12p);
		// Single selection ensures getSelectedValue in attrSelChangedHandler refers to exactly one
		// attribute.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(150, 175));
		pane.add(scroll);
		return pane;
	}
	
	//! Create Visual Query Editor operation buttons pane
	/*!
		\param None
		\return Operation buttons pane
	*/
	private JPanel createOperationBtnsPane() {
		// The pane stacks, top to bottom, a spacer, the operator grid and the hint bar.
		JPanel opButtons = new JPanel();
		opButtons.setLayout(new BoxLayout(opButtons, BoxLayout.PAGE_AXIS));
		//strut for compensate atr & val title panes
		opButtons.add(Box.createVerticalStrut(30));
		//a. operation panes:
		JPanel buttons = new JPanel(new GridLayout(4, 3, 1, 1));
		// - '=' button
		JButton btnEqual = new JButton(" = ");
		btnEqual.setFont(new Font("Arial", Font.BOLD, 11));
		btnEqual.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// The offset equals the inserted length (3 for " = "), so the caret lands just
		    	// after the operator.
		    	updateExpression(" = ", 3);
		    }
		});
		btnEqual.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	// Hints change only on mouse movement over a button, not on click.
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X = 100");
		    }
		});
		buttons.add(btnEqual);
		// - '<>' button
		JButton btnNotEqual = new JButton(" <> ");
		btnNotEqual.setFont(new Font("Arial", Font.BOLD, 11));
		btnNotEqual.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" <> ", 4);
		    }
		});
		btnNotEqual.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X <> Y");
		    }
		});		
		buttons.add(btnNotEqual);
		// - 'AND' button
		JButton btnAnd = new JButton(" AND ");
		btnAnd.setFont(new Font("Arial", Font.BOLD, 11));
		btnAnd.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" AND ", 5);
		    }
		});
		btnAnd.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+
		    		":  X <> 5 AND X > 3");
		    }
		});
		buttons.add(btnAnd);
		// - '>' button
		JButton btnMore = new JButton(" > ");
		btnMore.setFont(new Font("Arial", Font.BOLD, 11));
		btnMore.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" > ", 3);
		    }
		});
		btnMore.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X > 5");
		    }
		});
		buttons.add(btnMore);
		// - '>=' button
		JButton btnMoreEq = new JButton(" >= ");
		btnMoreEq.setFont(new Font("Arial", Font.BOLD, 11));
		btnMoreEq.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" >= ", 4);
		    }
		});
		btnMoreEq.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X >= 1");
		    }
		});		
		buttons.add(btnMoreEq);
		// - 'OR' button
		JButton btnOr = new JButton(" OR ");
		btnOr.setFont(new Font("Arial", Font.BOLD, 11));
		btnOr.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" OR ", 4);
		    }
		});
		btnOr.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+
		    		":  X < 5 OR X > 10");
		    }
		});		
		buttons.add(btnOr);
		// - '<' button
		JButton btnLess = new JButton(" < ");
		btnLess.setFont(new Font("Arial", Font.BOLD, 11));
		btnLess.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" < ", 3);
		    }
		});
		btnLess.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X < 15");
		    }
		});
		buttons.add(btnLess);
		// - '<=' button
		JButton btnLessEq = new JButton(" <= ");
		btnLessEq.setFont(new Font("Arial", Font.BOLD, 11));
		btnLessEq.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" <= ", 4);
		    }
		});
		btnLessEq.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X <= 100");
		    }
		});		
		buttons.add(btnLessEq);
		// - 'NOT' button
		JButton btnNot = new JButton(" NOT ");
		btnNot.setFont(new Font("Arial", Font.BOLD, 11));
		btnNot.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" NOT ", 5);
		    }
		});
		btnNot.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  NOT X > 25");
		    }
		});		
		buttons.add(btnNot);
		// - 'left parentheses' button
		JButton btnLP = new JButton(" ( ");
		btnLP.setFont(new Font("Arial", Font.BOLD, 11));
		btnLP.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" ( ", 3);
		    }
		});
		btnLP.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+":  X IN (1,2) OR (Y + 1) > 5");
		    }
		});		
		buttons.add(btnLP);
		// - 'right parentheses' button
		JButton btnRP = new JButton(" ) ");
		btnRP.setFont(new Font("Arial", Font.BOLD, 11));
		btnRP.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	updateExpression(" ) ", 3);
		    }
		});
		btnRP.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+
		    		":  (X > 1 AND (Y + Z) > 5)");
		    }
		});		
		buttons.add(btnRP);		
		// - 'IN' button
		JButton btnIn = new JButton(" IN ");
		btnIn.setFont(new Font("Arial", Font.BOLD, 11));
		btnIn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// The offset 5 is shorter than the 7-character text, leaving the caret between the
		    	// parentheses: " IN (|) ", ready for a value list.
		    	updateExpression(" IN () ", 5);
		    }
		});
		btnIn.addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseMoved(MouseEvent e) {
		    	lblHintBar.setText(I18nHelper.getLangResources().getString("qb_example")+
		    		":  X IN ('Aa', 'Bb', 'Cc')");
		    }
		});		
		buttons.add(btnIn);		
		opButtons.add(buttons);
		//b. strut
		opButtons.add(Box.createVerticalStrut(5));
		//c. hint bar
		opButtons.add(createHintBar());
		//d. strut
		opButtons.add(Box.createVerticalStrut(5));
		
		return opButtons;
	}
	
	//! Create Operation Hint Bar
	/*!
		\param None
		\return Operation Hint Bar pane
	*/
	private JPanel createHintBar() {
		JPanel pane = new JPanel(new BorderLayout());
		// The red line border frames the hint text so it stands apart from the buttons.
		pane.setBorder(BorderFactory.createLineBorder(Color.RED, 1));
		pane.setBackground(Color.WHITE);
		lblHintBar.setHorizontalAlignment(SwingConstants.CENTER);
		lblHintBar.setFont(new Font("Arial", Font.BOLD, 11));
		lblHintBar.setPreferredSize(new Dimension(150, 21));
		// A transparent label lets the panel's white background show through.
		lblHintBar.setOpaque(false);
		pane.add(lblHintBar, BorderLayout.CENTER);
		return pane;
	}
	
	//! Update query expression
	/*!
		\param str - Add (insert) string
		\param offset - cursor position offset
		\return None
	*/
	private void updateExpression(String str, int offset) {
		//define cursor pos
		int selStart = taQEditor.getSelectionStart();
		// Equal start and end means there is no selection, only a caret.
		int selEnd = taQEditor.getSelectionEnd();
		int curPos = 0;
		if (selStart != selEnd) {
			//replace in selected range
			taQEditor.replaceRange(str, selStart, selEnd);
			curPos = selStart;
		} else {
			//insert
			curPos = taQEditor.getCaretPosition();
		    // Without a selection, the new text is spliced in at the caret and the whole text is
		    // reset. For example, "A" with caret at 1 plus " = " gives "A = ", and the caret moves
		    // to 1 + 3 = 4.
		    StringBuilder buffer = new StringBuilder(taQEditor.getText());
		    buffer.insert(curPos, str);
		    taQEditor.setText(buffer.toString());
		}
	    // The offset may be shorter than the inserted text, as with IN, to place the caret inside
	    // it.
	    taQEditor.setCaretPosition(curPos + offset);
	    //focus
	    taQEditor.requestFocus();
	}
	
	//! Execute Query
	/*!
		\param None
		\return None
	*/
	private void execQueryHandler() {
		// Blank or whitespace-only text is rejected before any call to the map.
		String query = taQEditor.getText();
		if (query == null || query.trim().length() <= 0) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_qexpr")+"!", 
				"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Passes the raw editor text as the filter; the controller parses it and selects
			// matching features.
			mapController.selectFeatures(query);
		} catch (Exception ex) {
			// Any failure while parsing or selecting shows one generic warning. The dialog stays
			// open with the text unchanged so it can be corrected.
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_qexpr2")+"!", 
				"Error", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	//! Execute dialog
	/*!
		\param None
		\return Always true
	*/
	public boolean execute() {
		// Blocks until the dialog is disposed, by Escape or by closing the window, because it is
		// modal.
		setVisible(true);
		// Returns true whether or not a query was run.
		return true;
	}
}
