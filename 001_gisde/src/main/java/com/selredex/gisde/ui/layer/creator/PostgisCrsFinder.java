/*
 * Runs a two-page wizard for picking a coordinate reference system from the spatial_ref_sys table
 * of a PostgreSQL database. On Next, page 1 takes host, port, database and credentials, opens a
 * JDBC connection and passes it through the outer class to page 2. Page 2 loads srid, auth_name
 * and srtext rows into a list and narrows them with an SRID or text filter built into a where
 * clause. Its Next keeps the WKT of the chosen row. createWzrdPages must run before
 * initCrsListModel or getSelectedCrsAsWkt, since both read the page fields it sets. Both pages
 * share the one open connection, which is closed when page 2 finishes or when either page cancels.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.selredex.gisde.utils.DbUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class PostgisCrsFinder {
    
    private PageContent1 pageContent1 = null;
    private PageContent2 pageContent2 = null;
    
    /**
     * Creates new page instances on every call and overwrites both fields, so the outer methods
     * always work with the pages of the latest list; the list order is the step order.
     */
    public ArrayList<WzrdContainerItem> createWzrdPages() {
        ArrayList<WzrdContainerItem> vec = new ArrayList<>();
        pageContent1 = new PageContent1(this);
        vec.add(pageContent1);
        pageContent2 = new PageContent2(this);
        vec.add(pageContent2);
        return vec;
    }
    
    public void initCrsListModel(Connection dbcon) {
        pageContent2.initCrsListModel(dbcon);
    }
    
    /**
     * Null until page 2's processNext succeeds, and set back to null by page 2's Back or Cancel.
     */
    public String getSelectedCrsAsWkt() {
        return pageContent2.getSelCrsWkt();
    }
    
    /**
     * First page, the connection form; it holds the open connection and reaches page 2 only
     * through parent.initCrsListModel.
     */
    class PageContent1 extends JPanel implements WzrdContainerItem {
        
        private PostgisCrsFinder parent = null;
        
        /**
         * This page replaces the connection on every processNext and passes it to page 2. Page 2
         * closes that same connection on finish or cancel, and this page on cancel.
         */
        private Connection dbConnection = null;
        
        private JTextField txtHostIP = new JTextField();
        private JTextField txtPort = new JTextField("5432");
        private JTextField txtDatabase = new JTextField();
        private JTextField txtSchema = new JTextField("public");
        private JTextField txtUser = new JTextField();
        private JPasswordField txtPasswd = new JPasswordField();

        private int lblWidth = 100;
        private int cmpWidth = 150;
        private Font arial12p = new Font("Arial", Font.PLAIN, 12);

        public PageContent1(PostgisCrsFinder parent) {
            super();
            this.parent = parent;
            setLayout(new BorderLayout());
            add(createPageContent(), BorderLayout.NORTH);
        }
        
        /**
         * Closes a connection still held when the page is garbage collected, ignoring any failure
         * on close.
         */
        @Override
        public void finalize() {
            try {
                if (dbConnection != null) {
                    dbConnection.close();
                }
            } catch (Exception ex) {            }
        }        
        
        private JPanel createPageContent() {
            JPanel pane = new JPanel();
            pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
            pane.add(createHeader());
            pane.add(Box.createVerticalStrut(20));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_ip")+":", lblWidth,arial12p, txtHostIP, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_port")+":", lblWidth, arial12p, txtPort, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_db")+":", lblWidth, arial12p, txtDatabase, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_schema")+":", lblWidth, arial12p, txtSchema, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_un")+":", lblWidth, arial12p, txtUser, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(UiComponentBuilder.createTitledTextField("*"+I18nHelper.getLangResources().getString("pgds_pswd")+":", lblWidth, arial12p, txtPasswd, cmpWidth, 0));
            pane.add(Box.createVerticalStrut(10));
            pane.add(Box.createVerticalGlue());
            return pane;        
        }
        
        private JPanel createHeader() {
            JPanel pane = new JPanel(new GridLayout(2,1));
            Dimension d_150x21 = new Dimension(150, 21);
            JLabel label = new JLabel(I18nHelper.getLangResources().getString("mlc_step")+" 1 "+I18nHelper.getLangResources().getString("mlc_of")+" 2");
            label.setPreferredSize(d_150x21);
            label.setFont(new Font("Arial", Font.BOLD, 12));
            pane.add(label);
            label = new JLabel(I18nHelper.getLangResources().getString("mlc_hint3")+".");
            label.setPreferredSize(d_150x21);
            label.setFont(arial12p);
            pane.add(label);
            return pane;
        }
        
        public Connection getDbConnection() {
            return dbConnection;
        }        

        @Override
        public JPanel getContentPane() {
            return this;
        }    
        
        /**
         * The earlier connection is closed first, so going Back and then Next again replaces it
         * instead of leaving two open. The port is parsed by UIUtils.strToInt with 5432 passed as
         * the default. Page 2's list is filled before true is returned, so it is ready when that
         * page appears.
         */
        @Override
        public boolean processNext() {
            try {
                if (dbConnection != null) dbConnection.close();
                DataSource ds = DbUtils.getConnectionToPostgresDB(txtHostIP.getText(), 
                        UIUtils.strToInt(txtPort.getText(), 5432), 
                        txtDatabase.getText(), 
                        txtUser.getText(), 
                        new String(txtPasswd.getPassword()));
                dbConnection = ds.getConnection();
                parent.initCrsListModel(dbConnection);
                return true;
            }
            catch (Exception ex) {
                System.err.println("PostgisCrsFinder.processNext - "+ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_dbcon")+"! \n Details: "+ex.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        @Override
        public boolean processBack() {
            return true;
        }

        @Override
        public boolean processCancel() {
            // Cancel here, after going Back from page 2, closes the connection page 2 was given.
            DbUtils.closeConnection(dbConnection);
            return true;
        }            
        
    }
    
    /**
     * Second page: lists CRS rows over the connection handed over by page 1 and records the WKT of
     * the chosen row.
     */
    class PageContent2 extends JPanel implements WzrdContainerItem {
        
        private PostgisCrsFinder parent = null;
        /**
         * Borrowed from page 1 through initCrsListModel; Apply and Reset reuse it, so it must stay
         * open until this page finishes or cancels.
         */
        private Connection dbcon = null;
        /**
         * WKT of the row confirmed in processNext; processBack and processCancel clear it.
         */
        private String selCrsWkt = null;
        /**
         * Its model is replaced as a whole on every load, filter, reset or Back, so any selection
         * is lost each time.
         */
        private JList lstCrs = new JList();
        private JTextField txtSrid = new JTextField();
        private JTextField txtText = new JTextField();
        
        private int lblWidth = 150;
        private Font arial12p = new Font("Arial", Font.PLAIN, 12);
        
        public PageContent2(PostgisCrsFinder parent) {
            super();
            this.parent = parent;
            setLayout(new BorderLayout());
            add(createPageContent(), BorderLayout.NORTH);        
        }
        
        private JPanel createPageContent() {
            JPanel pane = new JPanel();
            pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
            pane.add(createHeader());
            pane.add(Box.createVerticalStrut(20));
            pane.add(UiComponentBuilder.createTitledList("*"+I18nHelper.getLangResources().getString("mlc_avcrs")+":", lblWidth, arial12p, lstCrs, 325, 150, ListSelectionModel.SINGLE_SELECTION));
            pane.add(Box.createVerticalStrut(20));
            pane.add(UiComponentBuilder.createTxtLabel(I18nHelper.getLangResources().getString("mlc_filter"), lblWidth, new Font("Arial", Font.BOLD, 12)));
            pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("mlc_sridfltr")+":", 215, arial12p, txtSrid, 100, 0));
            pane.add(Box.createVerticalStrut(2));
            pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("mlc_txtfltr")+":", 215, arial12p, txtText, 100, 0));
            pane.add(Box.createVerticalStrut(2));
            pane.add(createBtnsPanel());
            pane.add(Box.createVerticalStrut(10));
            pane.add(Box.createVerticalGlue());
            return pane;
        }
        
        private JPanel createHeader() {
            JPanel pane = new JPanel(new GridLayout(2,1));
            Dimension d_150x21 = new Dimension(150, 21);
            JLabel label = new JLabel(I18nHelper.getLangResources().getString("mlc_step")+" 2 "+I18nHelper.getLangResources().getString("mlc_of")+" 2");
            label.setPreferredSize(d_150x21);
            label.setFont(new Font("Arial", Font.BOLD, 12));
            pane.add(label);
            label = new JLabel(I18nHelper.getLangResources().getString("mlc_hint4")+".");
            label.setPreferredSize(d_150x21);
            label.setFont(arial12p);
            pane.add(label);
            return pane;
        }        
        
        /**
         * Runs one query on spatial_ref_sys with the where text appended unchanged, and turns each
         * row into a ListElem holding the srid, the srtext WKT and the auth_name. Any error is
         * printed and the model built so far is returned, so a failing query shows an empty or
         * partial list instead of throwing.
         */
        private DefaultListModel createListModel(Connection dbcon, String where) {
            DefaultListModel lmodel = new DefaultListModel();
            try {
                String sql = "select srid, auth_name, srtext from spatial_ref_sys";
                // A null or blank filter selects the whole table, which is how initCrsListModel
                // and Reset call it.
                if (where != null && where.trim().length() > 0) sql += " where " + where;
                sql += ";";
                try (Statement st = dbcon.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                    while(rs.next()) {
                        int srid = rs.getInt("srid");
                        String authn = rs.getString("auth_name");
                        String wkt = rs.getString("srtext");
                        ListElem elem = new ListElem(srid, -1, wkt, authn);
                        elem.needDescr = false;
                        lmodel.addElement(elem);
                    }
                }
            }
            catch (Exception ex) {
                System.err.println("PostgisCrsFinder.createListModel - "+ex.toString());
            }
            return lmodel;
        }
        
        private JPanel createBtnsPanel() {
            JPanel pane = new JPanel();
            pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
            Dimension d_80x21 = new Dimension(80,21);
            JButton btnApply = new JButton(I18nHelper.getLangResources().getString("mlc_apply"));
            btnApply.setFont(arial12p);
            btnApply.setPreferredSize(d_80x21);
            btnApply.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleApplyAction();
                }
            });
            pane.add(btnApply);
            pane.add(Box.createHorizontalStrut(2));
            JButton btnReset = new JButton(I18nHelper.getLangResources().getString("mlc_reset"));
            btnReset.setFont(arial12p);
            btnReset.setPreferredSize(d_80x21);
            btnReset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleResetAction();
                }
            });
            pane.add(btnReset);
            return pane;
        }
        
        /**
         * Builds a where clause from the two filter fields for createListModel; an empty field
         * adds nothing, so with both fields empty the whole table is listed.
         */
        private void handleApplyAction() {
            String q = "";
            String srid = txtSrid.getText();
            if (srid != null && srid.trim().length() > 0) {
                // keep only digits, separators and whitespace so the filter cannot inject SQL
                srid = srid.replaceAll("[^0-9,\\-\\s]", "");
                // The comma test comes before the dash test, and both need the character at a
                // position after 0. For example, '4326, 3857' gives srid in (4326, 3857), while a
                // leading comma or dash falls through to the later branches.
                if (srid.indexOf(',') > 0) {
                    q += "srid in ("+srid+")";
                }
                else if (srid.indexOf('-') > 0) {
                    String[] arr = srid.split("-");
                    // For example, "4000-5000" splits into "4000" and "5000", giving (srid >= 4000
                    // and srid <= 5000). "4000-" has no upper bound and gives (srid >= 4000).
                    q += "(srid >= "+arr[0]+(arr.length > 1 ? " and srid <= "+arr[1] : "")+")";
                }                
                else {
                    // A single value such as '4326' gives srid=4326.
                    q += "srid="+srid;
                }
            }
            String txt = txtText.getText();
            // The text filter is joined with and when an SRID condition already exists; for
            // example, '4326' and 'UTM' give srid=4326 and srtext like '%UTM%'.
            if (txt != null && txt.trim().length() > 0) {
                if (q.length() > 0) q += " and ";
                // Each single quote in the text is doubled so that it stays inside the SQL string
                // literal. The % on both sides matches the text anywhere in srtext, and
                // PostgreSQL's like compares case-sensitively.
                q += "srtext like '%"+txtText.getText().replace("'", "''")+"%'";
            }
            DefaultListModel lmodel = createListModel(dbcon, q);
            lstCrs.setModel(lmodel);
        }

        /**
         * Clears both filters and reloads the full list over the same connection.
         */
        private void handleResetAction() {
            txtSrid.setText(null);
            txtText.setText(null);
            DefaultListModel lmodel = createListModel(dbcon, null);
            lstCrs.setModel(lmodel);
        }        
        
        /**
         * Stores the connection for later Apply and Reset calls and loads the unfiltered list;
         * page 1 calls this each time it connects.
         */
        public void initCrsListModel(Connection dbcon) {
            this.dbcon = dbcon;
            DefaultListModel lmodel = createListModel(dbcon, null);
            lstCrs.setModel(lmodel);
        }
        
        public String getSelCrsWkt() {
            return selCrsWkt;
        }        

        @Override
        public JPanel getContentPane() {
            return this;
        }    
        
        /**
         * Requires a selected row, and that element's name is kept as the WKT result. The
         * connection is closed here because this is the last step.
         */
        @Override
        public boolean processNext() {
            ListElem elem = (ListElem)lstCrs.getSelectedValue();
            if (elem == null) {
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_nocrs")+"!", "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            selCrsWkt = elem.name;
            DbUtils.closeConnection(dbcon);
            return true;
        }

        /**
         * Empties the list, the filters and the result but keeps the connection open, since page 1
         * closes it in its next processNext or processCancel.
         */
        @Override
        public boolean processBack() {
            lstCrs.setModel(new DefaultListModel());
            txtSrid.setText(null);
            txtText.setText(null);
            selCrsWkt = null;
            return true;
        }

        @Override
        public boolean processCancel() {
            // Drops any result and closes the borrowed connection.
            selCrsWkt = null;
            DbUtils.closeConnection(dbcon);
            return true;
        }
        
        
    }
    
}
