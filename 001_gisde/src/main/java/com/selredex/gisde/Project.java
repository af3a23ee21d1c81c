package com.selredex.gisde;

import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.MapDataSourceManager;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.prj.SettingsPane;
import com.selredex.gisde.utils.Utils;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.utils.GisUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.measure.unit.Unit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.data.DataStore;
import org.geotools.map.FeatureLayer;
import org.geotools.map.GridReaderLayer;
import org.geotools.map.Layer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One open GIS project: name, description, creation date, the map (controller with its layers and
 * legends), the data sources the layers come from and the spatial alternatives. It is saved as a
 * .d2g XML file; the layer legends go beside it into "<project file>.d2l".
 * Name and description are held as typed; toXml escapes them.
 */
public class Project {

    /** Form of PRJDATE in the project file. */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] SHAPE_FILE_EXTS = {"shp", "shx", "dbf", "prj", "qix", "fix", "sbn", "sbx", "cpg"};

    private String name = null;
    private String description = null;
    private Date creationDate = new Date();
    private File prjFile = null;
    private MapController mapController = null;
    private MapDataSourceManager mapDsManager = null;
    private SpatialAlts spatialAlts = null;

    /**
     * Original shape file path -> path of its backup copy. Kept here because closeProject empties
     * the data source manager before the backups are restored.
     */
    private HashMap<String, String> backups = new HashMap<String, String>();

    public Project(String name, String description) {
        this.name = name;
        this.description = description;
        this.mapController = new MapController();
        this.mapDsManager = new MapDataSourceManager();
        this.spatialAlts = new SpatialAlts(this);
    }

    /**
     * Reads a project written by toXml (and its legend file, when there is one). Data files are
     * looked up through the search paths, to which the project's folder is added first. Any
     * failure throws.
     */
    public Project(File prjFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(prjFile).getDocumentElement();
        SettingsPane.addPath(prjFile.getAbsoluteFile().getParent());

        name = childText(root, "PRJNAME");
        description = childText(root, "PRJDESCR");
        String date = childText(root, "PRJDATE");
        if (date != null) {
            creationDate = new SimpleDateFormat(DATE_PATTERN).parse(date);
        }
        mapDsManager = new MapDataSourceManager(root);

        String units = childText(root, "MAPUNITS");
        mapController = (units != null) ? new MapController(Unit.valueOf(units)) : new MapController();

        // legends saved beside the project, by layer ID
        HashMap<String, Element> legends = new HashMap<String, Element>();
        File legFile = new File(prjFile.getPath() + ".d2l");
        if (legFile.exists()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(legFile).getElementsByTagName("LLINFO");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element elem = (Element) nodes.item(i);
                legends.put(com.talvalor.gislib3.utils.Utils.getSimpleElemValueAsStr(elem, "LID"), elem);
            }
        }

        NodeList layers = root.getElementsByTagName("MAPLAYER");
        for (int i = 0; i < layers.getLength(); i++) {
            Element elem = (Element) layers.item(i);
            String lid = childText(elem, "MLID");
            MapDataSource ds = mapDsManager.getDataSourceByLid(lid);
            if (ds == null) {
                throw new Exception("Project - Data source of the map layer \"" + lid + "\" is not found!");
            }
            Layer layer = createMapLayer(ds, lid);
            layer.setTitle(childText(elem, "MLTITLE"));
            layer.setVisible(!"false".equals(childText(elem, "MLVISIBLE")));
            Element leg = legends.get(lid);
            mapController.getMapData().addMapLayer(layer, (leg != null) ? new LayerLegInfo(leg) : null);
            setPostgisDataStore(ds);
        }
        if (layers.getLength() > 0) {
            mapController.setActiveLayerName(0);
        }

        NodeList alts = root.getElementsByTagName("SPALTS");
        spatialAlts = (alts.getLength() > 0) ? new SpatialAlts((Element) alts.item(0)) : new SpatialAlts(this);
        spatialAlts.setParentPrj(this);
        this.prjFile = prjFile;
    }

    /**
     * Text of the direct child element with the given tag, or null.
     */
    private static String childText(Element parent, String tag) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return n.getTextContent();
            }
        }
        return null;
    }

    /**
     * Builds the map layer of a source as the project dialog's layer list does.
     */
    private static Layer createMapLayer(MapDataSource ds, String layerId) throws Exception {
        switch (ds.getType()) {
            case MapDataSource.DS_POSTGIS:
            case MapDataSource.DS_SHAPE:
                return new FeatureLayer(((DataStore) ds.getDataSource()).getFeatureSource(layerId), null);
            default:
                return new GridReaderLayer((AbstractGridCoverage2DReader) ds.getDataSource(), null);
        }
    }

    /**
     * The library's PostGIS tasks run on the first PostGIS store of the map.
     */
    private void setPostgisDataStore(MapDataSource ds) {
        MapData mapData = mapController.getMapData();
        if (ds.getType() == MapDataSource.DS_POSTGIS && mapData.getPostgisDataStore() == null) {
            mapData.setPostgisDataStore((DataStore) ds.getDataSource());
        }
    }

    /**
     * A null layerId takes the source's first layer (shape and raster files hold one). A source
     * already registered is reused; when the layer can't be added, a newly registered source is
     * removed again.
     */
    public void addMapLayer(MapDataSource ds, String layerId, String title) throws Exception {
        if (layerId == null) {
            layerId = ds.getDataSourceLayerIds().get(0);
        }
        int index = mapDsManager.getDataSourceIndex(ds);
        boolean added = index < 0;
        if (added) {
            index = mapDsManager.addDataSource(ds);
        } else {
            ds = mapDsManager.getDataSource(index);
            mapDsManager.refreshAvLayersList();
        }
        try {
            Layer layer = createMapLayer(ds, layerId);
            layer.setTitle((title != null) ? title : layerId);
            mapController.getMapData().addMapLayer(layer);
        } catch (Exception ex) {
            if (added) {
                mapDsManager.removeDataSource(index);
            }
            throw ex;
        }
        setPostgisDataStore(ds);
        if (mapController.getActiveLayerName() == null) {
            mapController.setActiveLayerName(0);
        }
    }

    /**
     * Removes the layer from the map, and its source when no other layer uses it. PostGIS sources
     * are shared with the application's list and stay.
     */
    public void deleteLayer(String lid) throws Exception {
        mapController.getMapData().deleteMapLayer(lid);
        int index = mapDsManager.getDataSourceIndexByLid(lid);
        if (index < 0 || mapDsManager.getDataSource(index).getType() == MapDataSource.DS_POSTGIS) {
            return;
        }
        for (String other : mapController.getMapData().getMapLayersIDs()) {
            if (mapDsManager.getDataSourceIndexByLid(other) == index) {
                return;
            }
        }
        mapDsManager.removeDataSource(index);
    }

    /**
     * Copies the files of every shape file source that is not backed up yet, so that a restore
     * goes back to the state before the first edit since the last save.
     */
    public void backupShapeFiles() {
        for (int i = 0; i < mapDsManager.getDataSourceCount(); i++) {
            MapDataSource ds = mapDsManager.getDataSource(i);
            if (ds.getType() != MapDataSource.DS_SHAPE) {
                continue;
            }
            String shp = ((ShapeMapDataSource) ds).getShapeFile().getAbsolutePath();
            if (backups.containsKey(shp)) {
                continue;
            }
            try {
                File dir = Files.createTempDirectory("gisde_backup").toFile();
                String base = shp.substring(0, shp.length() - 3);
                for (String ext : SHAPE_FILE_EXTS) {
                    File f = new File(base + ext);
                    if (f.exists()) {
                        Utils.copyFileTo(f.getPath(), dir.getPath());
                        backups.put(f.getPath(), new File(dir, f.getName()).getPath());
                    }
                }
            } catch (Exception ex) {
                System.err.println("Project.backupShapeFiles - " + ex.toString());
            }
        }
    }

    /**
     * Puts every backed up file back in its place, then drops the backups.
     */
    public void restoreBackedupShapeFiles() {
        for (String orig : backups.keySet()) {
            try {
                Utils.copyFileTo(backups.get(orig), new File(orig).getParent());
            } catch (Exception ex) {
                System.err.println("Project.restoreBackedupShapeFiles - " + ex.toString());
            }
        }
        removeBackedupShapeFiles();
    }

    /**
     * Drops the backups, so the edits made so far stay.
     */
    public void removeBackedupShapeFiles() {
        for (String backup : backups.values()) {
            File f = new File(backup);
            f.delete();
            f.getParentFile().delete();
        }
        backups.clear();
    }

    public boolean isValid() {
        return name != null && name.trim().length() > 0 && mapController != null
                && mapController.getMapData() != null && mapDsManager != null;
    }

    /**
     * The whole .d2g document, in the platform charset that MainFrame writes it with. Layers are
     * listed in the map's drawing order.
     */
    public String toXml() {
        MapData mapData = mapController.getMapData();
        String xml = "<?xml version=\"1.0\" encoding=\"" + Charset.defaultCharset().name() + "\"?>\n<D2GPROJECT>";
        xml += "<PRJNAME>" + Utils.getXmlFormattedText(name) + "</PRJNAME>";
        xml += "<PRJDESCR>" + Utils.getXmlFormattedText(description) + "</PRJDESCR>";
        xml += "<PRJDATE>" + new SimpleDateFormat(DATE_PATTERN).format(creationDate) + "</PRJDATE>";
        if (mapData.getCoordinateReferenceSystem() != null && GisUtils.isLocalCRS(mapData.getCoordinateReferenceSystem())) {
            xml += "<MAPUNITS>" + mapData.getMapUnits() + "</MAPUNITS>";
        }
        xml += mapDsManager.toXml();
        xml += "<MAPLAYERS>";
        for (int i = 0; i < mapData.getMapLayerCount(); i++) {
            Layer layer = mapData.getMapLayerByIndex(i);
            String title = Utils.getXmlFormattedText(layer.getTitle());
            xml += "<MAPLAYER><MLID>" + Utils.getXmlFormattedText(GisUtils.getMapLayerID(layer)) + "</MLID>";
            if (title != null) {
                xml += "<MLTITLE>" + title + "</MLTITLE>";
            }
            xml += "<MLVISIBLE>" + layer.isVisible() + "</MLVISIBLE></MAPLAYER>";
        }
        xml += "</MAPLAYERS>";
        String alts = spatialAlts.toXml();
        if (alts != null) {
            xml += alts;
        }
        return xml + "</D2GPROJECT>";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public File getPrjFile() {
        return prjFile;
    }

    public void setPrjFile(File prjFile) {
        this.prjFile = prjFile;
    }

    public MapController getMapController() {
        return mapController;
    }

    public void setMapController(MapController mapController) {
        this.mapController = mapController;
    }

    public MapDataSourceManager getMapDsManager() {
        return mapDsManager;
    }

    public void setMapDsManager(MapDataSourceManager mapDsManager) {
        this.mapDsManager = mapDsManager;
    }

    public SpatialAlts getSpatialAlts() {
        return spatialAlts;
    }
}
