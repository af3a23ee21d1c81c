package com.talvalor.gislib3.function;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Feature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.postgis.Geometry;
import org.postgis.PGgeometry;

/** A total helper class that creates circle buffers.
 * Based on the buffering method incorporated in PostGIS.
 * 
 *
 */
public class PostgisVecBufferCreator 
	{
    /**
     * Upper bound on attempts in both build loops. The first attempt uses the exact widths and
     * every later one adds random growth.
     */
    private static final int TRIES_COUNT = 10;        // number of tries to create a table containing vector buffer
    /**
     * How many decimal orders below the width's own magnitude the random growth is placed; see
     * getInaccuracy.
     */
    private static final int SAVE_DIGITS_COUNT = 8;   // digits count where we almost does not lose width of vec objects

    private Connection con = null;                      // DB connection
    /**
     * These fields are overwritten by createBuffer or createCircleBuffer before each build and are
     * spliced into the SQL text of every table definition, insert and geometry_columns row.
     */
    private int mapDimension = 2;
    private int epsgCode = -1;
    private String geomType = "MULTIPOLYGON";
    private String bufferDescr = "unknown";


    /** Creates object if con points to a valid connection.
     * 
     * @param con database connection object 
     */
    public PostgisVecBufferCreator(Connection con)
        {
        this.con = con;
        }

    /** Returns some small value so input vector outline is not lost/simplified
     * on union of buffers.
     * 
     * @param width   - actual buffer width that is to be used
     * @return        - a small value so actual width may vary from width to width+accuracy preserving the vector 
     */
    private static double getInaccuracy(double width) 
        {
        // log10(0) is negative infinity, so zero width is answered directly.
        if (width == 0.0) return 0.0;
        // Worked example: width 250 gives log10 ≈ 2.398, truncated to 2, so the result is 10^(2-8)
        // = 1e-6.
        double order = java.lang.Math.log10(width);
        // The int cast truncates toward zero rather than flooring, so width 0.5 (log10 ≈ -0.301)
        // gives order 0 and a result of 1e-8.
        order = (int) order;
        order = java.lang.Math.pow(10.0, order-SAVE_DIGITS_COUNT);
        return order;
        }

    /** Creates and fills the temporary table of buffers (buffers for every shape 
     * with accuracy to fix the problems in the vector outlines at the time of union).
     * 
     * @param nseg      - number of segments used in circle buffer approximation
     * @param width     - width of the buffer zone
     * @param accuracy  - some small value disturbing 'width' for preventing problems with union, -1 for none
     * @param features  - collection of features to be buffered
     * @return          - name of the temporary buffer zone table
     * @throws SQLException 
     */
    private String fillInputBufferTable(int nseg, double width, double accuracy, FeatureCollection features) throws SQLException
        {
        // Each feature gets acc = accuracy times a factor in [1, 2), drawn anew per feature, so
        // the extra width stays between accuracy and 2*accuracy however many features there are.
        double acc = 0.0;                   // random accuracy value of the current feature
        String ins;
        PreparedStatement pst = null;
        Statement s = con.createStatement();
        // The CHECK constraints in this table require 2 dimensions, MULTIPOLYGON and the current
        // epsgCode, which is why the insert wraps ST_Buffer in ST_Multi and ST_SetSRID. A NULL
        // geometry passes all three checks.
        String tableName = "buffer_"+Utils.genUniqueID();
        
        // fill the temporary table with the buffer zones for vector object
        FeatureIterator fitr = null;
        
        try
            {
            // create the temporary table
            s.executeUpdate( " CREATE TABLE " + tableName +
                             " ( id serial NOT NULL," +
                             "   the_geom geometry," +
                             "   descr character varying(64)," +
                             "   CONSTRAINT pk_" + tableName + " PRIMARY KEY(id), " +
                             "   CONSTRAINT enforce_dims_the_geom CHECK (ndims(the_geom) = 2),"+
                             "   CONSTRAINT enforce_geotype_the_geom CHECK (geometrytype(the_geom) = 'MULTIPOLYGON'::text OR the_geom IS NULL),"+
                             "   CONSTRAINT enforce_srid_the_geom CHECK (srid(the_geom) = " + epsgCode + "));");

            // create a prepared statement for fast buffer registration
            ins = " INSERT INTO " + tableName + 
                  " (the_geom, descr) VALUES (ST_SetSRID(ST_Multi(ST_Buffer(?,?,?)), " + 
                  epsgCode + "), '" + bufferDescr + "')";
            // Parameter 1 is bound per feature. Parameters 2 and 3 are bound once here, and parameter
            // 2 is overwritten per feature when growth is requested.
            pst = con.prepareStatement(ins);
        
            pst.setDouble(2, width);
            // PostGIS reads the integer form of ST_Buffer's third argument as segments per quarter
            // circle.
            pst.setInt(3, nseg);

            // -1 is the "no growth" sentinel. The guards below leave it untouched, so it never
            // turns into a real width increment.
            acc = accuracy;
            
            fitr = features.features();
            
            // fill the temporary buffer table
            while (fitr.hasNext())
                {
                // if accuracy is given, increase it by a random fraction of itself
                if (accuracy != -1) acc = accuracy + accuracy*java.lang.Math.random(); 
                
                // form buffer from the current vector object plus some added random width 
                // if accuracy is given to prevent different outlines of the adjacent shapes 
                // from being lost
                Feature f = fitr.next();
                Geometry geom = FunctionUtils.geometryFromFeature(f);
                // Types.OTHER lets the driver send the PGgeometry as a PostGIS geometry value
                // rather than a standard SQL type.
                pst.setObject(1, new PGgeometry(geom), Types.OTHER);
                // With accuracy 1e-6 and width 250, the first feature is buffered by a value
                // between 250.000001 and 250.000002.
                if (acc != -1) pst.setDouble(2, width + acc);
                else pst.setDouble(2, width);
                pst.executeUpdate();
                }
            }
        catch (Exception ex)
            {
            // A feature that cannot be buffered fails the whole attempt, so the caller rolls back
            // and tries again instead of using a table that lacks buffers.
            throw new SQLException(ex);
            }
        finally
            {
            // The iterator and the statements are closed even when the loop ends through an
            // exception.
            if (fitr != null) fitr.close();
            // close prepared statement (now useless)
            if (pst != null) pst.close();
            s.close();
            }
        
        return tableName;
        }
      
    /** forms buffer from table of buffer zones for vector objects
     * 
     * @param inputTable - name of the table with buffer zones for the single vector objects
     * @return           - name of the table with formed buffer
     * @throws SQLException 
     */
    private String formBufferTable(String inputTable) throws SQLException
        {
		Statement s = con.createStatement();

        // To produce the buffer zone we have the following ideas:
        // 1. To use PostGIS buffer-calculating function and check if it is not
        //    too slow comparing to GEOS analog.
        // 2. To use small random growth values for buffer objects then to perform
        //	 collect and dissolve operations and get the result buffer.
        // Here we use the second approach.

        String tableName = "buffer_"+Utils.genUniqueID();
        try
            {
            // create table for storing buffer and register it in geometry columns
            s.executeUpdate( " CREATE TABLE " + tableName +
							" ( id serial NOT NULL," +
							"   the_geom geometry," +
							"   descr character varying(64)," +
							"   CONSTRAINT pk_" + tableName + " PRIMARY KEY(id),"+
							"   CONSTRAINT enforce_dims_the_geom CHECK (ndims(the_geom) = 2),"+
							"   CONSTRAINT enforce_geotype_the_geom CHECK (geometrytype(the_geom) = 'MULTIPOLYGON'::text OR the_geom IS NULL),"+
							"   CONSTRAINT enforce_srid_the_geom CHECK (srid(the_geom) = " + epsgCode + "));" );

            // Registration in geometry_columns is what later lets DropGeometryTable remove this table
            // together with its metadata row.
            s.executeUpdate( " INSERT INTO geometry_columns " +
                             " (f_table_catalog, f_table_schema, f_table_name, f_geometry_column, coord_dimension, srid, \"type\") " +
                             " VALUES ('', 'public', '" + tableName + "', 'the_geom', " + mapDimension + ", " + epsgCode + ", '" + geomType + "');" );


            // fill the new table with produced buffer geometries
            s.executeUpdate( " INSERT INTO " + tableName + " (the_geom, descr) " +
                             " SELECT ST_SetSRID(ST_Multi(ST_Union(t.the_geom)), " + 
                             epsgCode + ")" +
                             ", min(t.descr) FROM " + inputTable + " AS t" );

            // The aggregate insert above always yields exactly one row. It holds the union of all
            // input buffers, or a NULL geometry when the input table is empty. min(descr) only
            // satisfies the aggregate, because every input row carries the same bufferDescr.
            s.executeUpdate(" ANALYZE " + tableName + ";");
            }
        finally
            {
            s.close();
            }
        
        return tableName;
        }

    /** Forms and returns buffer zone as a difference of two utter buffer zones.
     * Used when we produce circle buffer.
     * 
     * @param inputTableA - utter buffer to subtract from (outer buffer)
     * @param inputTableB - utter buffer to be subtracted (inner buffer)
     * @return            - name of new table with difference of two given buffers (that is circle buffer)
     * @throws SQLException 
     */
    private String formBufferDifferenceTable(String inputTableA, String inputTableB) throws SQLException
        {
		Statement s = con.createStatement();
        String tableName = "buffer_"+Utils.genUniqueID();
        try
            {
            // create table for storing buffer and register it in geometry columns
            s.executeUpdate( " CREATE TABLE " + tableName +
							" ( id serial NOT NULL," +
							"   the_geom geometry," +
							"   descr character varying(64)," +
							"   CONSTRAINT pk_" + tableName + " PRIMARY KEY(id),"+
							"   CONSTRAINT enforce_dims_the_geom CHECK (ndims(the_geom) = 2),"+
							"   CONSTRAINT enforce_geotype_the_geom CHECK (geometrytype(the_geom) = 'MULTIPOLYGON'::text OR the_geom IS NULL),"+
							"   CONSTRAINT enforce_srid_the_geom CHECK (srid(the_geom) = " + epsgCode + "));" );

            // Registered like the union table so the result can be handled as a geometry table.
            s.executeUpdate( " INSERT INTO geometry_columns " +
                             " (f_table_catalog, f_table_schema, f_table_name, f_geometry_column, coord_dimension, srid, \"type\") " +
                             " VALUES ('', 'public', '" + tableName + "', 'the_geom', " + mapDimension + ", " + epsgCode + ", '" + geomType + "');" );


            // fill the new table with produced buffer geometries
            s.executeUpdate( " INSERT INTO " + tableName + " (the_geom, descr) " +
                             " SELECT ST_SetSRID(ST_Multi(ST_Difference(a.the_geom, b.the_geom)), " + 
                             epsgCode + ")" +
                             ", a.descr " + 
                             " FROM " + inputTableA + " AS a, " + inputTableB + " AS b;");

            // Both inputs come from formBufferTable and hold one row each, so the cross join gives one
            // row: outer minus inner, i.e. the ring between the two widths. A NULL on either side
            // yields a NULL geometry.
            s.executeUpdate(" ANALYZE " + tableName + ";");
            }
        finally
            {
            s.close();
            }
        
        return tableName;
        }

    
	/**A PostGis buffer calculating method for simple buffer operations (single
	 * isotropic objects as input and a single buffer zone as output)
	 * @return  - the name of the output postgis table containing buffer zone geometries
	 */
    private String createBufferFromFeatures(int nseg, double width, FeatureCollection features) 
        {
        Statement s = null;
        
        try
            {
            // start a transaction just in case we will need to rollback
            // changes if Error occur
            s = con.createStatement();
            // All tables of one build are created inside this transaction, so a rollback discards
            // every table left by a failed attempt.
            s.executeUpdate("start transaction;"); 
            
            /////////////////////////////////////////////////////////////////////
			// Create a temporary table that contains buffer zones 
			// for the actual vector objects
            /////////////////////////////////////////////////////////////////////
            String inputTable = "";
            String bufferTable = "";


            /////////////////////////////////////////////////////////////////////
			// Create temporary buffer tables with some coincidental randomly 
            // increasing buffer width to treat the problem of discontinuous
            // buffer with vector objects having very close outlines.
            /////////////////////////////////////////////////////////////////////

            // calculate magnitude of vector inaccuracy for buffer creation
            double accr = getInaccuracy(width);  
            // Attempt 0 passes -1 (exact width). Attempts 1 to 9 pass accr so that near-coincident
            // outlines get slightly different widths before the union.
            int tries = 0;
            boolean success = false;
            while ((!success) && (tries < TRIES_COUNT))
                {
                try
                    {
                    // Calculate coincidental random increase of buffer zone 
                    // for each geometry.

                    // on the first attempt do not increase buffer-withs
                    if (tries == 0) inputTable = fillInputBufferTable(nseg, width, -1, features);
                    else inputTable = fillInputBufferTable(nseg, width, accr, features);

                    /////////////////////////////////////////////////////////////////////
                    // Perform Union/Dissolve operation and form the result buffer table
                    /////////////////////////////////////////////////////////////////////
                    bufferTable = formBufferTable(inputTable);

                    // from here we are success
                    success = true;
                    }
                catch (Exception e)
                    {
                    System.err.println("PostgisVecBufferCreator.createBufferFromFeatures - " + e.toString());
                    // Rolling back drops the half-built tables of this attempt, and the new
                    // transaction starts the next attempt clean. If the rollback itself throws,
                    // control leaves the loop for the outer catch.
                    s.executeUpdate("rollback;");
                    s.executeUpdate("start transaction;"); 
                    tries++;
                    success = false;
                    }
                }
            // last ditch exception
            if (!success) throw new Exception("PostgisVecBufferCreator.createBufferFromfeatures - Error creating buffer table!");


            /////////////////////////////////////////////////////////////////////
			// CLEAN-UP
            /////////////////////////////////////////////////////////////////////

            // Drop the tables of buffers for geometries
            s.executeUpdate( "DROP TABLE " + inputTable + ";" );

            // Call commit to finish
            s.executeUpdate("commit;"); 
            // Only the union table outlives the commit; the per-feature table was dropped above.
            s.close();
            
            return bufferTable;
            }
        catch (Exception e)
            {
            try
                {
                // Any failure rolls back everything created in this call, and the caller receives
                // null instead of an exception.
                if (s != null) 
                    {
                    s.executeUpdate("rollback;");
                    s.close();
                    }
                }
            catch (SQLException er)
                {
                System.err.println("PostgisVecBufferCreator.createBufferFromFeatures - " + er.toString());  
                }
            System.err.println("PostgisVecBufferCreator.createBufferFromFeatures - " + e.toString());  
            }
        return null;
        }

    /** Creates circle buffer as difference of two puff buffers with different widths.
     * 
     * @param nseg       - number of segments to approximate
     * @param minWidth   - minimum buffer width in data units
     * @param maxWidth   - maximum (radius) buffer width in data units
     * @param features   - collection of features to be buffered
     * @return           - name of the table where output buffer was saved
     */
    private String createCircleBufferFromFeatures(int nseg, double minWidth, double maxWidth, FeatureCollection features) 
        {
        Statement s = null;

        try
            {
            // start a transaction just in case we will need to rollback
            // changes if Error occur
            s = con.createStatement();
            s.executeUpdate("start transaction;"); 

            // Vector Inaccuracy defines the magnitude of coincident increase 
            // of buffer widths
            double accr = getInaccuracy(minWidth);  

            // All four intermediate tables must be known after the loop so they can be dropped
            // once the result exists.
            String inputMinTable = "";             // Vector object buffers for min_width
            String inputMaxTable = "";             // Vector object buffers for max_width
            String bufferMinTable = "";
            String bufferMaxTable = "";
            String resultBufferTable = "";

            int tries = 0;
            boolean success = false;
            while ((!success) && (tries < TRIES_COUNT))
                {
                try
                    {
                    /////////////////////////////////////////////////////////////////////
                    // Create two temporary tables
                    /////////////////////////////////////////////////////////////////////
                    // First table with buffer width set to minWidth 
                    // Second table with buffer width set to maxWidth
                    if (tries == 0)
                        {
                        // -1.0 means no growth, matching attempt 0 of createBufferFromFeatures.
                        inputMinTable = fillInputBufferTable(nseg, minWidth, -1.0, features);
                        inputMaxTable = fillInputBufferTable(nseg, maxWidth, -1.0, features);
                        }
                    // on further tries randomly increase buffer widths
                    else    
                        {
                        // Both widths are perturbed by growth scaled from minWidth, since accr was
                        // derived from it.
                        inputMinTable = fillInputBufferTable(nseg, minWidth, accr, features);
                        inputMaxTable = fillInputBufferTable(nseg, maxWidth, accr, features);
                        }

                    // Create two puff buffers 
                    bufferMinTable = formBufferTable(inputMinTable);
                    bufferMaxTable = formBufferTable(inputMaxTable);

                    /////////////////////////////////////////////////////////////////////
                    // Form table containing difference between two buffer zones 
                    /////////////////////////////////////////////////////////////////////
                    resultBufferTable = formBufferDifferenceTable(bufferMaxTable, bufferMinTable);

                    // If we are still here - everything is OK
                    success = true;
                    }
                // if error occurred when creating buffer - try again
                catch (Exception e)
                    {
                    System.err.println("PostgisBufferCreator.createCircleBufferFromFeatures - " + e.toString());
                    s.executeUpdate("rollback;");
                    s.executeUpdate("start transaction;"); 
                    tries++;
                    success = false;
                    }
                }

            // last ditch exception
            if (!success) throw new Exception("PostgisVecBufferCreator.createCircleBufferFromFeatures - Error creating buffer table!");

            // CLEAN-UP
            // Drop all the temporary tables containing input data (they are sometimes 
            // large and we don't need them anymore
            s.executeUpdate( "DROP TABLE " + inputMinTable + ";" );
            // The union tables were registered in geometry_columns, so they go through
            // DropGeometryTable. The input tables were not registered and use a plain DROP TABLE.
            // executeQuery is used because this is a SELECT.
            s.executeQuery( "SELECT DropGeometryTable('" + bufferMinTable + "');" );

            s.executeUpdate( "DROP TABLE " + inputMaxTable + ";" );
            s.executeQuery( "SELECT DropGeometryTable('" + bufferMaxTable + "');" );

            // Call commit to finish
            s.executeUpdate("commit;"); 
            s.close();

            return resultBufferTable;
            }
        catch (Exception e)
            {
            try
                {
                if (s != null) 
                    {
                    s.executeUpdate("rollback;");
                    s.close();
                    }
                }
            catch (SQLException er)
                {
                System.err.println("PostgisCircleBufferCreator.createCircleBufferFromFeatures - " + er.toString());  
                }
            System.err.println("PostgisVecBufferCreator.createCircleBufferFromFeatures - " + e.toString());  
            }
        // Reached only after the rollback attempt, so a failed circle build yields null rather
        // than an exception.
        return null;
        }
   
    //////////////////////////////////////////////////////////////////////////////
    // Public interface
    //////////////////////////////////////////////////////////////////////////////
    /** Creates a buffer zone for the feature collection.
     * Function accepts only one parameter for buffer width - therefore it creates puff buffer.
     * 
     * @param nseg      - number of segments (3 is used when not positive)
     * @param width     - width of the buffer zone
     * @param features  - collection of features to be buffered
     * @return          - name of the table containing buffer zone
     */
    public String createBuffer(int nseg, double width, FeatureCollection features)
        {
        // Sanity check & correction
        if ((features == null) || (width <= 0.0)) return null;
        // A non-positive segment count falls back to 3.
        if (nseg <= 0) nseg = 3;

        // Create a buffer table in the DB
        CoordinateReferenceSystem crs = features.getSchema().getCoordinateReferenceSystem();
        // Without a CRS the dimension defaults to 2, matching the ndims check in the created
        // tables.
        if (crs != null) mapDimension = crs.getCoordinateSystem().getDimension();
        else mapDimension = 2; 
        epsgCode = GisUtils.getCrsEpsgCode(crs);
        // Stored in a varchar(64) column, e.g. "Buffer width is 250.0".
        bufferDescr = "Buffer width is " + width;
        return createBufferFromFeatures(nseg, width, features);
        }

    /** Creates a circle buffer zone for the feature collection.
     * 
     * @param nseg     - number of segments (3 is used when not positive)
     * @param min      - minimum width of the buffer zone
     * @param max      - maximum width of the buffer zone
     * @param features - collection of features to be buffered     
     * @return         - name of the table containing buffer zone
     */
    public String createCircleBuffer(int nseg, double min, double max, FeatureCollection features)
        {
        // Sanity check & correction
        if ((features == null) || (min == max)) return null;
        // Bounds are accepted in either order: (50, 10) builds the same ring as (10, 50). Equal
        // bounds were already rejected above.
        if (min > max) 
            {
            double temp = max;
            max = min;
            min = temp;
            }
        // A non-positive inner bound falls back to a solid buffer of the outer width. If the outer
        // width is also non-positive, createBuffer returns null.
        if (min <= 0.0) return createBuffer(nseg, max, features);
        if (nseg <= 0) nseg = 3;

        // Create a buffer table in the DB
        CoordinateReferenceSystem crs = features.getSchema().getCoordinateReferenceSystem();
        if (crs != null) mapDimension = crs.getCoordinateSystem().getDimension();
        else mapDimension = 2; 
        epsgCode = GisUtils.getCrsEpsgCode(crs);
        bufferDescr = "buffer width from " + min + " to " + max;
        return createCircleBufferFromFeatures(nseg, min, max, features);
        }
	}
