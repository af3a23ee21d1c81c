/*
 * Non-modal dialog that shows and edits the spatial alternatives of the main frame's active
 * project as a three-level tree: alternative names, under each its layer ids, under those the
 * feature ids. Each button handler first changes the project's SpatialAlts model and only on
 * success changes the tree model, so the tree follows the model. init rebuilds the whole tree from
 * the model and has to be called whenever the active project changes; update calls it after map
 * events that remove layers or features. Which buttons are enabled depends on the depth of the
 * single selected node.
 */
package com.selredex.gisde.ui;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapEvent;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.Project;
import com.selredex.gisde.SpatialAlts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * UI for spatial alternatives management.
 */
public class SpatialAltsMng extends JDialog implements Observer
{
	/**
	 * Depths as returned by DefaultMutableTreeNode.getLevel for each kind of node: the hidden root
	 * is 0, an alternative 1, its layer 2 and a feature id 3.
	 */
	public static final int LVL_ROOT = 0;
	public static final int LVL_ALTERNATIVES = 1;
	public static final int LVL_LAYERS = 2;
	public static final int LVL_SITES = 3;
	
	private MainFrame parentFrame = null;
	
	/**
	 * The root is hidden, so its text is never shown; every alternative node hangs directly below
	 * it.
	 */
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Alternatives");
	private DefaultTreeModel altTreeModel = new DefaultTreeModel(rootNode);
	private JTree altTree = new JTree(altTreeModel);
	
	/**
	 * The buttons are created by the pane builders called from guiInit, and
	 * handleTreeSelectionChanged sets their enabled state.
	 */
	private JButton btnNewAlt = null;
	private JButton btnDelAlt = null;
	
	private JButton btnAddF = null;
	private JButton btnDelF = null;
	private JButton btnShowF = null;
	
	private Font arial12p = new Font("Arial", Font.PLAIN, 12);
	
	public SpatialAltsMng(MainFrame parent, String title)
	{
		super(parent, title, false); //non-modal dialog
		
		parentFrame = parent;
		
		//for ESC key closing.
		InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW lets ESC close the dialog whichever child component holds the
		// focus.
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
		// actionESC is already set here, because instance field initializers run before the
		// constructor body even though the field is declared further down.
		getRootPane().getActionMap().put("esc", actionESC);
		
		guiInit();
		
		setResizable(true);
		// pack has to follow guiInit so the window size comes from the preferred sizes set there,
		// such as the 300x150 tree area.
		pack();
	}
	
	/**
	 * dispose releases the dialog's window resources instead of only hiding it.
	 */
	Action actionESC = new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
			dispose();
		}
	};

	private void guiInit()
	{
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		altTree.setEditable(false);
		altTree.setRootVisible(false);
		altTree.setFont(arial12p);
		altTree.setCellRenderer(null);
		// Single selection means getLastSelectedPathComponent identifies the one node that every
		// handler acts on.
		altTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The listener only fires on later selections, by which time the button fields below have
		// been created.
		altTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				handleTreeSelectionChanged();
			}
		});
		
		JScrollPane scroll = new JScrollPane(altTree);
		scroll.setPreferredSize(new Dimension(300, 150));
		contentPane.add(scroll, BorderLayout.CENTER);
		
		contentPane.add(createAltsMngPane(), BorderLayout.NORTH);
		contentPane.add(createFeaturesMngPane(), BorderLayout.EAST);
		contentPane.add(createNote(), BorderLayout.SOUTH);
		
		setContentPane(contentPane);
	}
	
	private void handleTreeSelectionChanged()
	{
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)altTree.getLastSelectedPathComponent();
		if (selNode!=null) {
			//enable/disable buttons depending on selected level
			switch (selNode.getLevel()) {
			// An alternative can be deleted or receive features. Layer and feature nodes share one
			// state with add, delete and show on map; add stays enabled there because
			// handleAddFeatures climbs up to the owning alternative.
			case LVL_ALTERNATIVES:
				btnDelAlt.setEnabled(true);
				btnAddF.setEnabled(true);
				btnDelF.setEnabled(false);
				btnShowF.setEnabled(false);
				break;
			case LVL_LAYERS:
				btnDelAlt.setEnabled(false);
				btnAddF.setEnabled(true);
				btnDelF.setEnabled(true);
				btnShowF.setEnabled(true);
				break;
			case LVL_SITES:
				btnDelAlt.setEnabled(false);
				btnAddF.setEnabled(true);
				btnDelF.setEnabled(true);
				btnShowF.setEnabled(true);
				break;
			// Any other depth, including the root, disables every action.
			default:
				btnDelAlt.setEnabled(false);
				btnAddF.setEnabled(false);
				btnDelF.setEnabled(false);
				btnShowF.setEnabled(false);
				break;
			}
		}
		else {
			// When nothing is selected, for example after the selected node was removed, every
			// action is disabled.
			btnDelAlt.setEnabled(false);
			btnAddF.setEnabled(false);
			btnDelF.setEnabled(false);
			btnShowF.setEnabled(false);
		}
	}
	
	/**Pane shown on top.*/
	private JPanel createAltsMngPane()
	{
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS)); //horizontal BoxLayout
		pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		Dimension d_125x25 = new Dimension(125,25);
		
		//btn1: create new alternative
		btnNewAlt = new JButton(I18nHelper.getLangResources().getString("spa_newalt")+"...");
		btnNewAlt.setFont(arial12p);
		btnNewAlt.setPreferredSize(d_125x25);
		btnNewAlt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleNewSpAlt();
			}
		});
		pane.add(btnNewAlt);
		pane.add(Box.createHorizontalStrut(2));
		
		//btn2: delete alternative
		btnDelAlt = new JButton(I18nHelper.getLangResources().getString("spa_delalt"));
		btnDelAlt.setFont(arial12p);
		btnDelAlt.setPreferredSize(d_125x25);
		btnDelAlt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleDelSpAlt();
			}
		});
		btnDelAlt.setEnabled(false); //as per default selection
		pane.add(btnDelAlt);
		
		return pane;
	}
	
	private void handleNewSpAlt()
	{
		//create a dialog which allows to enter a name and return it.
		String altName = JOptionPane.showInputDialog(this,
		I18nHelper.getLangResources().getString("spa_altname")+": ",
		I18nHelper.getLangResources().getString("spa_newalt"),
		JOptionPane.QUESTION_MESSAGE);
		// Blank input such as "   " is rejected, but a non-blank name is passed untrimmed, so
		// leading or trailing spaces become part of the name.
		if (altName==null || altName.trim().length()<=0) return; //canceled or no name entered.
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		//add
		boolean res = prj.getSpatialAlts().addAlternative(altName);
		// The node is appended only if the model accepted the name, which keeps tree and model in
		// step.
		if (!res) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_newalt")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//update(add a node to tree model)
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(altName);
		// Appending at getChildCount keeps the tree in creation order; insertNodeInto notifies the
		// JTree, which adding to the node directly would not.
		altTreeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
		altTree.scrollPathToVisible(new TreePath(node.getPath()));
	}
	
	private void handleDelSpAlt()
	{
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)altTree.getLastSelectedPathComponent();
		// This check comes on top of the button enabling: only a level-1 node names an
		// alternative.
		if (selNode==null || selNode.getLevel()!=LVL_ALTERNATIVES) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_delalt")+"!",
				"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The node text is the alternative name that the model uses as its key.
		String altName = selNode.getUserObject().toString();
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		boolean res = prj.getSpatialAlts().deleteAlternative(altName);
		if (!res) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("spa_delalt2")+"!",
				"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//update(delete the node from the model)
		altTreeModel.removeNodeFromParent(selNode);
	}
	
	/**Pane shown on the right hand side.*/
	private JPanel createFeaturesMngPane()
	{
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS)); //vertical BoxLayout
		pane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		
		Dimension d_125x25 = new Dimension(125,25);
		
		//btn1: add selected features
		btnAddF = new JButton(I18nHelper.getLangResources().getString("spa_addf"));
		btnAddF.setFont(arial12p);
		btnAddF.setMinimumSize(d_125x25);
		btnAddF.setMaximumSize(d_125x25);
		btnAddF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleAddFeatures();
			}
		});
		btnAddF.setEnabled(false);
		pane.add(btnAddF);
		pane.add(Box.createVerticalStrut(2));
		
		//btn2: delete features
		btnDelF = new JButton(I18nHelper.getLangResources().getString("spa_delf"));
		btnDelF.setFont(arial12p);
		btnDelF.setMinimumSize(d_125x25);
		btnDelF.setMaximumSize(d_125x25);
		btnDelF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleDeleteFeatures();
			}
		});
		btnDelF.setEnabled(false); //as per default selection
		pane.add(btnDelF);
		pane.add(Box.createVerticalStrut(2));
		
		//btn3: select features on map
		btnShowF = new JButton(I18nHelper.getLangResources().getString("spa_selonmap"));
		btnShowF.setFont(arial12p);
		btnShowF.setMinimumSize(d_125x25);
		btnShowF.setMaximumSize(d_125x25);
		btnShowF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleShowOnMap();
			}
		});
		btnShowF.setEnabled(false); //as per default selection
		pane.add(btnShowF);
		
		return pane;
	}

	private void handleAddFeatures()
	{
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)altTree.getLastSelectedPathComponent();
		// Any node at depth 1 to 3 resolves to its alternative, so features can be added while a
		// layer or feature of that alternative is selected.
		DefaultMutableTreeNode altNode = getAltNodeFor(selNode);
		if (altNode==null) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_noselalt")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String altName = altNode.getUserObject().toString();
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		String layerId = prj.getMapController().getActiveLayerName(); //might be null.
		String selLayerId = prj.getMapController().getSelectionLayerId(); //might also be null.
		// Features count as selected only if the map's selection belongs to the active layer,
		// compared ignoring case. With active layer "Roads" and selection layer "roads" the id is
		// kept; with "Rivers" it becomes null and the user is told nothing is selected.
		if (selLayerId==null || !selLayerId.equalsIgnoreCase(layerId)) layerId = null;
		ArrayList<String> fids = prj.getMapController().getSelectedFeatureIds(); //may be null.
		if (layerId==null || fids==null) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_noself")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		boolean res = prj.getSpatialAlts().addFeatures(altName, layerId, fids);
		if (!res) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addf")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//update tree model: reload the tree for the alternative affected.
		altNode.removeAllChildren();
		// removeAllChildren bypasses the model, so reload tells the JTree about the removal. The
		// children are then rebuilt from the model's current layer map, which reflects how the new
		// ids were merged.
		altTreeModel.reload(rootNode);
		
		addLayerFidsToTree(altNode, prj.getSpatialAlts().getAlternativeByName(altName));
		// Scrolls to the last layer node of the rebuilt alternative.
		altTree.scrollPathToVisible(new TreePath(((DefaultMutableTreeNode)altNode.getLastChild()).getPath()));
	}
	
	/**
	 * Walks up from a layer node (one step) or a feature node (two steps) to its level-1
	 * alternative; a null node or the root gives null.
	 */
	private DefaultMutableTreeNode getAltNodeFor(DefaultMutableTreeNode node)
	{
		if (node==null) return null;
		
		switch (node.getLevel()) {
		case LVL_ALTERNATIVES: return node;
		case LVL_LAYERS: return (DefaultMutableTreeNode)node.getParent();
		case LVL_SITES: return (DefaultMutableTreeNode)node.getParent().getParent();
		default: return null;
		}
	}
	
	private void handleDeleteFeatures()
	{
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)altTree.getLastSelectedPathComponent();
		DefaultMutableTreeNode altNode = getAltNodeFor(selNode);
		if (altNode==null) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_noself2")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String altName = altNode.getUserObject().toString();
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		boolean res = false;
		String layerId;
		// A layer node passes null to remove all of its features, and a feature node passes a
		// one-element list. An alternative node matches no case, so res stays false and the error
		// is shown.
		switch (selNode.getLevel()) {
		case LVL_LAYERS:
			layerId = selNode.getUserObject().toString();
			res = prj.getSpatialAlts().deleteFeatures(altName, layerId, null); //delete all
			break;
		case LVL_SITES:
			// A feature node's parent is its layer node, whose text is the layer id.
			layerId = ((DefaultMutableTreeNode)selNode.getParent()).getUserObject().toString();
			ArrayList<String> fids = new ArrayList<String>();
			fids.add(selNode.getUserObject().toString());
			res = prj.getSpatialAlts().deleteFeatures(altName, layerId, fids); //delete specified only.
			break;
		}
		
		if (!res) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_delf")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//update tree model: remove node from tree model
		altTreeModel.removeNodeFromParent(selNode);
	}
	
	private void handleShowOnMap()
	{
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)altTree.getLastSelectedPathComponent();
		if (selNode==null) {
			JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_noself3")+"!",
			"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		//get layer id and feature ids.
		String activeLayerId = null;
		ArrayList<String> fids = new ArrayList<String>(); //store ids here
		// A layer node collects all child feature ids and a feature node its own id. An
		// alternative node adds none, so the method returns without a message.
		switch (selNode.getLevel()) {
		case LVL_LAYERS:
			activeLayerId = selNode.getUserObject().toString();
			int sz = selNode.getChildCount();
			for (int i=0; i<sz; i++) {
				DefaultMutableTreeNode featureNode = (DefaultMutableTreeNode)selNode.getChildAt(i);
				fids.add(featureNode.getUserObject().toString());
			}
			break;
		case LVL_SITES:
			activeLayerId = ((DefaultMutableTreeNode)selNode.getParent()).getUserObject().toString();
			fids.add(selNode.getUserObject().toString());
			break;
		}
		if (fids.size()<=0) return;
		
		//Select the features of the active layer.
		String oldActiveLayerId = prj.getMapController().getActiveLayerName();
		prj.getMapController().setActiveLayerName(activeLayerId);
		prj.getMapController().selectFeatures(fids);
		prj.getMapController().setActiveLayerName(oldActiveLayerId);
	}
	
	/**Pane shown on the bottom.*/
	private JPanel createNote()
	{
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		JLabel label = new JLabel();
		// Hint text from the language resources, framed by an asterisk and an exclamation mark.
		label.setText("*"+I18nHelper.getLangResources().getString("spa_hint1")+"!");
		label.setFont(new Font("Arial", Font.PLAIN, 12));
		label.setForeground(Color.DARK_GRAY);
		pane.add(label, BorderLayout.CENTER);
		
		return pane;
	}
	
	/**Add a spatial alternative to the tree.*/
	private void addSpAltToTree(String altName, LinkedHashMap<String, ArrayList<String>> mapLayerFids)
	{
		if (altName==null) return;
		
		DefaultMutableTreeNode altNode = new DefaultMutableTreeNode(altName);
		// Unlike handleNewSpAlt, this leaves the model untouched and only mirrors an alternative
		// already stored there.
		altTreeModel.insertNodeInto(altNode, rootNode, rootNode.getChildCount());
		altTree.scrollPathToVisible(new TreePath(altNode.getPath()));
		
		addLayerFidsToTree(altNode, mapLayerFids);
	}
	
	/**Add layer and site(feature id) to the specified alternative tree node.*/
	private void addLayerFidsToTree(DefaultMutableTreeNode altNode, LinkedHashMap<String, ArrayList<String>> mapLayerFids)
	{
		// A null or empty map adds nothing, so the alternative shows no children.
		if (altNode==null || mapLayerFids==null || mapLayerFids.size()<=0) return;
		
		// LinkedHashMap iteration keeps the model's layer order in the tree.
		Iterator<String> itr = mapLayerFids.keySet().iterator();
		while (itr.hasNext()) {
			String lid = itr.next();
			ArrayList<String> fids = mapLayerFids.get(lid);
			// Layers without feature ids get no node, so every layer node built here has at least
			// one feature child.
			if (fids==null || fids.size()<=0) continue;
			
			DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(lid);
			altTreeModel.insertNodeInto(layerNode, altNode, altNode.getChildCount());
			
			for (String fid : fids) {
				DefaultMutableTreeNode fnode = new DefaultMutableTreeNode(fid);
				altTreeModel.insertNodeInto(fnode, layerNode, layerNode.getChildCount());
			}
		}
	}
	
	//Reset and update the tree
	public void init()
	{
		//clear the model
		rootNode.removeAllChildren();
		// reload is needed because removeAllChildren fires no model events.
		altTreeModel.reload(rootNode);
		
		// With no active project, or no alternatives, the tree stays empty instead of keeping the
		// previous project's content.
		if (parentFrame==null || parentFrame.getActivePrj()==null) return;
		SpatialAlts model = parentFrame.getActivePrj().getSpatialAlts();
		if (model==null) return;
		
		ArrayList<String> vecAlts = model.getAlternativeNames();
		if (vecAlts==null) return;
		
		// Alternatives appear in the order getAlternativeNames returns them.
		for (int i=0; i<vecAlts.size(); i++) {
			String altName = vecAlts.get(i);
			LinkedHashMap<String, ArrayList<String>> mapLayerFids = model.getAlternativeByName(altName);
			addSpAltToTree(altName, mapLayerFids);
		}
	}

	@Override
	public void update(Observable obj, Object arg)
	{
		// Only notifications from a MapController are handled; its argument is then cast to
		// MapEvent.
		if ((obj instanceof MapController)==false) return;
		
		Project prj = parentFrame.getActivePrj();
		if (prj==null) return;
		
		MapEvent mapEvent = (MapEvent)arg;
		String layerId;
		// A removed layer is stripped from every alternative, deleted features from the lists of
		// their layer; then the whole tree is rebuilt. All other event types are ignored.
		switch (mapEvent.getEventType()) {
		
		case 101: //layer removed; the event description holds the layer id
			layerId = mapEvent.getEventDescr();
			prj.getSpatialAlts().deleteLayerFromSpAlts(layerId);
			init();
			break;
			
		case 108: //features deleted; the layer id and the feature ids are the "lid" and "fids" parameters
			HashMap<String, String> params = mapEvent.getEventParamsAsMap();
			if (params==null) return;
			layerId = params.get("lid");
			// The fids parameter is comma-separated, so "12,15" becomes ["12","15"]; copying into
			// an ArrayList turns the fixed-size list from Arrays.asList into a mutable one.
			prj.getSpatialAlts().deleteFeatures(layerId, new ArrayList<String>(Arrays.asList(params.get("fids").split(","))));
			init();
			break;
		}
	}
}
