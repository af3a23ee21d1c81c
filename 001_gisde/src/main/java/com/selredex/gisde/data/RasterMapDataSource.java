/*
 * Opens a raster file with a GeoTools coverage reader and exposes it as a single-layer data
 * source. Construction checks that the file exists. initCoverageParams then first lets
 * GridFormatFinder pick the format and, if that throws, picks a reader from the file extension;
 * either path sets type, format name, file and reader together or clears them all. Equality is by
 * file, and toXml saves only the file name.
 */
package com.selredex.gisde.data;

import com.talvalor.gislib3.utils.Utils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.coverage.grid.io.GridFormatFinder;
import org.geotools.gce.arcgrid.ArcGridReader;
import org.geotools.gce.geotiff.GeoTiffReader;
import org.geotools.gce.image.WorldImageReader;

public class RasterMapDataSource extends MapDataSource {

    private File rasterFile = null;
    private String typeName = null;

    /**
     * Returned by getDataSource; it is null only when initialization failed, and in that case the
     * constructor has already thrown.
     */
    private AbstractGridCoverage2DReader coverageReader = null;

    public RasterMapDataSource(String fpath) throws Exception {
        if(fpath == null || fpath.trim().length() <= 0)
            throw new Exception("RasterMapDataSource - Path to raster file is empty!");

        // The path must be a URI string; java.io.File accepts only an absolute file: URI, so a
        // plain path throws here.
        this.rasterFile = new File(new URI(fpath));
        if(!this.rasterFile.exists())
            throw new Exception("RasterMapDataSource - File \"" + fpath + "\" doesn't exists!");

        if(!initCoverageParams(this.rasterFile))
            throw new Exception("RasterMapDataSource - Error occured during initialization!");
    }

    /**
     * Takes the File directly; unlike the string constructor it does not set rasterFile first and
     * relies on a successful initialization to do so.
     */
    public RasterMapDataSource(File rasterFile) throws Exception {
        if(rasterFile == null)
            throw new Exception("RasterMapDataSource - Raster file is empty!");

        if(!rasterFile.exists())
            throw new Exception("RasterMapDataSource - File \"" + rasterFile.getPath() + "\" doesn't exists!");

        if(!initCoverageParams(rasterFile))
            throw new Exception("RasterMapDataSource - Error occured during initialization!");
    }

    @Override
    protected void finalize() {
        if(coverageReader != null)
            coverageReader.dispose();
    }

    /**
     * Returns true as soon as either strategy yields a reader; if both fail, the constructors
     * throw.
     */
    private boolean initCoverageParams(File rasterFile) {
        boolean res = tryGridFormatFinder(rasterFile);
        if(res)
            return true;

        return tryPluginsDirectly(rasterFile);
    }

    private boolean tryGridFormatFinder(File rasterFile) {
        try {
            int ftype = MapDataSource.DS_UNKNOWN;

            AbstractGridFormat gf = GridFormatFinder.findFormat(rasterFile);
            String fname = gf.getName();

            // Any other format name leaves the type DS_UNKNOWN, yet the reader is still kept and
            // the method succeeds.
            if(fname.equalsIgnoreCase("arcgrid") || fname.equalsIgnoreCase("grass"))
                ftype = MapDataSource.DS_ARCGRID;
            else if(fname.equalsIgnoreCase("worldimage"))
                ftype = MapDataSource.DS_WORLDIMAGE;
            else if(fname.equalsIgnoreCase("geotiff"))
                ftype = MapDataSource.DS_GEOTIFF;

            AbstractGridCoverage2DReader reader = gf.getReader(rasterFile);

            this.type = ftype; // The whole thing has not failed yet
            this.typeName = fname;
            this.rasterFile = rasterFile;
            this.coverageReader = reader;

            return true;
        } catch(Exception ex) {
            this.type = MapDataSource.DS_UNKNOWN;
            this.typeName = null;
            this.rasterFile = null;
            this.coverageReader = null;

            System.err.println("RasterMapDataSource.tryGridFormatFinder - "+ex.toString());
            return false;
        }
    }

    private boolean tryPluginsDirectly(File rasterFile) {
        try {
            int ftype = MapDataSource.DS_UNKNOWN;
            String fname = null;

            AbstractGridCoverage2DReader reader = null;
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
            // name is used, so "dem" stays "dem" and matches nothing. For "map.TIF" it yields
            // "TIF", which matches case-insensitively.
            String ext = rasterFile.getName().substring(rasterFile.getName().lastIndexOf('.')+1);

            if(ext.equalsIgnoreCase("asc") || ext.equalsIgnoreCase("grd")) {
                ftype = MapDataSource.DS_ARCGRID;
                reader = new ArcGridReader(rasterFile);
                fname = "arcgrid";
            }
            else if(ext.equalsIgnoreCase("arx") || ext.equalsIgnoreCase("grass")) {
                ftype = MapDataSource.DS_ARCGRID;
                reader = new ArcGridReader(rasterFile);
                fname = "grass";
            }
            else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
                    || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {
                ftype = MapDataSource.DS_WORLDIMAGE;
                reader = new WorldImageReader(rasterFile);
                fname = "worldimage";
            }
            else if(ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff")) {
                ftype = MapDataSource.DS_GEOTIFF;
                reader = new GeoTiffReader(rasterFile);
                fname = "geotiff";
            }
            else {
                this.type = MapDataSource.DS_UNKNOWN;
                this.typeName = null;
                this.rasterFile = null;
                this.coverageReader = null;

                return false;
            }

            this.type = ftype; // The whole thing has not failed yet
            this.typeName = fname;
            this.rasterFile = rasterFile;
            this.coverageReader = reader;

            return true;
        } catch(Exception ex) {
            this.type = MapDataSource.DS_UNKNOWN;
            this.typeName = null;
            this.rasterFile = null;
            this.coverageReader = null;

            System.err.println("RasterMapDataSource.tryPluginsDirectly - "+ex.toString());
            return false;
        }
    }

    public File getRasterFile() {
        return rasterFile;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public boolean equals(MapDataSource ds) {
        if(ds == null)
            return false;

        if(ds instanceof RasterMapDataSource) {
            RasterMapDataSource ds1 = (RasterMapDataSource)ds;
            
            // File.equals compares abstract path names, so the same file reached through a
            // relative and an absolute path counts as two sources.
            if(this.rasterFile.equals(ds1.getRasterFile()))
                return true;
        }

        return false;
    }

    @Override
    public Object getDataSource() {
        return this.coverageReader;
    }

    @Override
    public ArrayList<String> getDataSourceLayerIds() {
        ArrayList<String> vec = new ArrayList();

        // Exactly one layer id, taken from the reader's source through Utils.getFileName.
        String layerName = Utils.getFileName(coverageReader.getSource().toString());
        vec.add(layerName);

        return vec;
    }

    @Override
    public String toXml() {
        String xml = "<DS>";
        xml += "<TYPE>"+type+"</TYPE>";
        // TYPENAME is written unescaped, and the manager's parser does not read it; on load the
        // type is worked out again from the file.
        xml += "<TYPENAME>"+typeName+"</TYPENAME>";

        try {
            // Keeps only the part after the last separator, so /data/dem.asc becomes dem.asc. If
            // the canonical path fails, the FILEURL element is left out and the error is printed.
            int indx = rasterFile.getCanonicalPath().lastIndexOf(File.separator);
            xml += "<FILEURL>"+Utils.getXmlFormattedText(rasterFile.getCanonicalPath().substring(indx+1))+"</FILEURL>"; // Without file path - only name and extension
        } catch(Exception ex) {
            System.err.println("RasterFileMapDataSource.toXml - "+ex.toString());
        }

        xml += "</DS>";
        return xml;
    }

    @Override
    public String toString() {
        String str = "";

        String typeDescr;
        switch(type) {
            case DS_ARCGRID:
                typeDescr = "ESRI or Grass Grid File [Raster Map Layer]"; break;
            case DS_WORLDIMAGE:
                typeDescr = "World Image File [Raster Map Layer]"; break;
            case DS_GEOTIFF:
                typeDescr = "GeoTiff File [Raster Map Layer]"; break;
            default: typeDescr = "Unknown Data Source";
        }

        // Uses the path as it was given, not the canonical one.
        str += typeDescr + " - " + rasterFile.getPath();

        return str;
    }

}
