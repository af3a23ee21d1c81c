package com.talvalor.gislib3;

import com.talvalor.gislib3.function.ThreadedOpExecutor;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.legend.MapLegendRenderer;
import com.talvalor.gislib3.utils.GeomUtils;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.talvalor.gislib3.utils.Utils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.feature.FeatureCollection;
import org.geotools.filter.text.ecql.ECQL;
import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.label.LabelCacheImpl;
import org.geotools.renderer.lite.LabelCache;
import org.geotools.renderer.lite.StreamingRenderer;
import org.opengis.filter.Filter;
import org.opengis.filter.spatial.BinarySpatialOperator;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class MapController extends Observable implements Observer
{
				/** Map action - view the map attributes */
	public final static int MODE_ATTR_VIEWING = 1;
				/** Map action - select feature(s) with the mouse pointer */
	public final static int MODE_SELECTING = 2;
				/** Map action - zoom map in */
	public final static int MODE_MAP_ZOOMING = 3;
				/** Map action - zoom map out */
	public final static int MODE_MAP_ZOOMING_OUT = 4;
				/** Map action - pan the map */
	public final static int MODE_MAP_PANNING = 5;
				/** Map action - measure distance between two points on the map with the mouse pointer */
	public final static int MODE_DIST_MEASURING = 6;
				/** Map action - add features to one of the map layers */
	public final static int MODE_ADDING_FEATURES = 7;
				/** Map action - capture features from one of the map layers */
	public final static int MODE_CAPTURING_FEATURES = 8;
				/** Map action - move single features from one of the map layers */
	public final static int MODE_MOVING_FEATURES = 9;

				/** Map data source - the set of vector/raster/wms data layers that are shown on the map */
	private MapData mapData = null;
				/** Provides conversion of geographic and screen coordinates */
	private CoordTransformer coordTransformer = new CoordTransformer();

				/** GeoTools map rendering engine */
	private GTRenderer mapRenderer = null;
				/** GeoTools engine for drawing map labels */
	private LabelCache labelCache = new LabelCacheImpl();

				/** If true, the base map needs re-rendering */
	private boolean mapNeedRendering = true;
				/** Fix map's aspect ratio */
	private boolean fixAspectRatio = false;
				/** Name of the map layer that is considered to be active. Only one layer can be active at a moment,
				    and it is used in spatial processing functions (e.g. selection). */
	private String activeLayerName = null;
				/** If true, changing the map mode and the active layer is restricted */
	private boolean restrictMapStateChanging = false;
				/** Initial map bounds (geographical area of the map that is visible on the first access
				    moment) */
	private Envelope initialGeoRect = null;
				/** Current geographical area of the map that is rendered */
	private Envelope curGeoRect = null;
	/**
	 * curGeoRect widened to the screen's aspect ratio. This is the area actually rendered and the
	 * one given to coordTransformer, so screen-to-map conversions follow it rather than
	 * curGeoRect.
	 */
	private Envelope fixedCurGeoRect = null;
				/** Coordinates of the rectangle on the screen that represents the whole map image */
	private Rectangle curScreenRect = null;
				/** Current map mode. Represents the assumed behavior when user processes mouse click event
				    over the drawing area. One of the MODE_ constants. */
	private int mapMode = MODE_ATTR_VIEWING;
				/** Area on the map for which attributes are viewed at the moment */
	private Envelope attrViewArea = null;

				/** Map zoom coefficient; must be 1.0 < zoomFactor */
	private double zoomFactor = 2;
				/** If true, the initial map area (initialGeoRect) is also moved when panning occurs */
	private boolean panInitialGeoRect = false;
				/** List of map areas through which the program passed while zooming */
	private ArrayList<Envelope> vecZoomHistory = new ArrayList<Envelope>();
				/** Index of the position of the current map area in the list "vecZoomHistory" (-1 means "empty") */
	private int curZoomHistoryPos = -1;

	/**
	 * ID of the layer the current selection was taken from; null when nothing is selected.
	 */
	private String selectionLayerId = null;
				/** If true, the selection image needs re-rendering on the next call to getRenderedMap() */
	private boolean selectionNeedRendering = false;
				/** Represents the actual selection area (a collection of rectangles) */
	private ArrayList<Envelope> selectionArea = new ArrayList<Envelope>();
				/** Filter to be applied for performing up-to-date selection */
	private Filter selectionFilter = null;
				/** Context that contains selected features (if any) */
	private MapContent selectionContext = null;
				/** Renderer for drawing selected objects */
	private GTRenderer selectionRenderer = null;

				/** Rendered (GIS) base map image */
	private BufferedImage renderedBaseMapImg = null;
				/** Rendered selection image */
	private BufferedImage renderedSelImg = null;
				/** Image of the rendered map, includes map image (base) and selection */
	private BufferedImage renderedMapImg = null;

	/**
	 * Default background: white with alpha 0, i.e. fully transparent. Also used when
	 * setMapBgColor(null) is called.
	 */
	private Color defMapBgColor = new Color(0xff, 0xff, 0xff, 0);
				/** Map background color */
	private Color mapBgColor = defMapBgColor;
				/** If true, the rendered map image has an alpha channel (default - "true") */
	private boolean useAlphaChannel = true;

	/**
	 * Runs the buffer and overlay tasks; their results are collected by getCompletedTaskResults().
	 */
	private ThreadedOpExecutor threadedOpExecutor = new ThreadedOpExecutor();

	//-----------------------------------------------------------------------------------------------------------------
	public MapController()
	{
		mapData = new MapData();
		mapData.addObserver(this);

		// Must come after mapData is created: the renderer instance is taken from mapData.
		mapRenderer = createDefaultRenderer();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public MapController(CoordinateReferenceSystem mapCRS) throws IllegalArgumentException
	{
		mapData = new MapData(mapCRS);
		mapData.addObserver(this);

		mapRenderer = createDefaultRenderer();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public MapController(Unit mapUnits) throws IllegalArgumentException
	{
		mapData = new MapData(mapUnits);
		mapData.addObserver(this);

		mapRenderer = createDefaultRenderer();
	}

	//-----------------------------------------------------------------------------------------------------------------
	private GTRenderer createDefaultRenderer()
	{
		// Also creates selectionRenderer as a side effect. Both renderers share the same hint map
		// and therefore the same labelCache.
		GTRenderer renderer = mapData.getRendererInstance();

		Map java2dHintsParams = new HashMap();
		java2dHintsParams.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		java2dHintsParams.put(RenderingHints.KEY_COLOR_RENDERING,	RenderingHints.VALUE_COLOR_RENDER_SPEED);
		java2dHintsParams.put(RenderingHints.KEY_RENDERING,	RenderingHints.VALUE_RENDER_SPEED);

		RenderingHints java2dHints = new RenderingHints(java2dHintsParams);
		renderer.setJava2DHints(java2dHints);

		Map rendererParams = new HashMap();
		rendererParams.put("optimizedDataLoadingEnabled", Boolean.TRUE);
		rendererParams.put("memoryPreloadingEnabled", Boolean.FALSE);
		rendererParams.put("labelCache", labelCache);
		renderer.setRendererHints(rendererParams);

		selectionRenderer = new StreamingRenderer();
		selectionRenderer.setRendererHints(rendererParams);

		return renderer;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: renderMap

	  Purpose: Renders set of visible map layers in the given map area. GeoTools rendering engine is used. Uses cached
		image if the map doesn't need re-rendering

	  Parameters:
	    screenRect - rectangular window where the resulting image will be placed. Must not be NULL
	    geoRect - area on the map (in geographical coordinates) to be rendered. Must not be NULL
	    imgType - image type (one of the BufferedImage.TYPE_ values)

	  Returns: Rendered map image
	  --------------------------------------------------------------------------------------------------------------*/
	private BufferedImage renderMap(Rectangle screenRect, Envelope geoRect, int imgType) throws IllegalArgumentException
	{
		if (screenRect == null || screenRect.isEmpty())
			throw new IllegalArgumentException("MapController: Area of the screen to draw map to is not specified!");
		if (geoRect == null || geoRect.isNull())
			throw new IllegalArgumentException("MapController: Map area to draw is not specified!");
		if (mapData == null || mapData.isMapDataValid() == false)
			throw new IllegalArgumentException("MapController: Map data are not provided!");

		// The base map image is cached. It is repainted only when mapNeedRendering is set, and
		// that flag is cleared only after a paint that did not throw.
		if (mapNeedRendering == true)
		{
			// The area of interest is set before painting so that mapData works with the same area
			// the renderer draws.
			mapData.setAreaOfInterest(geoRect);
			renderedBaseMapImg = new BufferedImage(screenRect.width, screenRect.height, imgType);
			Graphics2D imgGraphics = renderedBaseMapImg.createGraphics();
			// New images start zeroed, so the background is painted before the layers.
			imgGraphics.setPaint(mapBgColor);
			imgGraphics.fillRect(0, 0, screenRect.width, screenRect.height);
			// The label cache is shared with selectionRenderer through the renderer hints. It is
			// cleared so labels from the previous paint are not placed again.
			labelCache.clear();
			mapRenderer.paint(imgGraphics, screenRect, geoRect);
			imgGraphics.dispose();
			mapNeedRendering = false;
		}

		return renderedBaseMapImg;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: renderSelection

	  Purpose: Renders selected map feature(s) in given map area. GeoTools rendering engine is used. Uses cached
		image if the selection doesn't need re-rendering

	  Parameters:
	    screenRect - rectangular window where the resulting image will be placed. Must not be NULL
	    geoRect - area on the map (in geographical coordinates) to be rendered. Must not be NULL

	  Returns: Rendered image of selected feature(s)
	  --------------------------------------------------------------------------------------------------------------*/
	private BufferedImage renderSelection(Rectangle screenRect, Envelope geoRect) throws IllegalArgumentException
	{
		if (screenRect == null || screenRect.isEmpty())
			throw new IllegalArgumentException("MapController: Area of the screen to draw map to is not specified!");
		if (geoRect == null || geoRect.isNull())
			throw new IllegalArgumentException("MapController: Map area to draw is not specified!");

		if (selectionNeedRendering == true)
		{
			// The context is set on every repaint because initSelectionContext replaces
			// selectionContext with a new object.
			selectionRenderer.setMapContent(selectionContext);
			// Always ARGB with no fill, so only the selected features are opaque when laid over
			// the base map.
			renderedSelImg = new BufferedImage(screenRect.width, screenRect.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D imgGraphics = renderedSelImg.createGraphics();

			selectionRenderer.paint(imgGraphics, screenRect, geoRect);
			imgGraphics.dispose();
			selectionNeedRendering = false;
		}

		return renderedSelImg;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: renderRuler

	  Purpose: Draws the ruler to estimate the distance between two screen points (usually in the bottom left corner of
		the map image).

	  Parameters:
	    gdc - graphics context (drawing canvas)
	    startPoint - where to start drawing (in screen coordinates)
	  --------------------------------------------------------------------------------------------------------------*/
	private void renderRuler(Graphics2D gdc, Point startPoint)
	{
		ArrayList<Point2D> vecPoints = new ArrayList<Point2D>();
		// The ruler is sized from the distance covered by 10% of the current map width along its
		// bottom edge.
		vecPoints.add(new Point2D.Double(curGeoRect.getMinX(), curGeoRect.getMinY()));
		vecPoints.add(new Point2D.Double(curGeoRect.getMinX() + 0.1*curGeoRect.getWidth(), curGeoRect.getMinY()));
		double ax = this.computeDistance(vecPoints);

		// The last value from computeFineValues becomes the ruler's length in metres, which is
		// also its label.
		double res[] = Utils.computeFineValues(ax);
		double d = res[res.length-1];
		String str = Utils.getDistanceAsStr(d, 0);
		FontMetrics fm = gdc.getFontMetrics(gdc.getFont());
		int w = fm.stringWidth(str);
		// Converts the label length back into map units to get the ruler's span on the map. For
		// non-metric units it is scaled against ax, which was measured on the same curGeoRect
		// width. Example: ax 1250 m, last value 1000, width 40 gives d = 0.1 * 1000 * 40 / 1250
		// = 3.2 map units.
		if (mapData.getMapUnits().isCompatible(SI.METER) == false)
			d = 0.1 * res[res.length-1] * curGeoRect.getWidth() / ax;
		else d = Utils.convertUnits(SI.METER, mapData.getMapUnits(), d);

		// The start point goes screen to map to screen so that p1 and p2 come from the same
		// transform and their pixel difference is the ruler's width.
		Point2D rulerStart = coordTransformer.screenToMap_Point(new Point(startPoint.x + 5, startPoint.y + 2));
		Point p1 = coordTransformer.mapToScreen_Point(new Point2D.Double(rulerStart.getX(), rulerStart.getY()));
		Point p2 = coordTransformer.mapToScreen_Point(new Point2D.Double(rulerStart.getX() + d, rulerStart.getY()));
		// Background box is 21 px high, with 4 px padding on each side of the bar (8 px added to
		// the width).
		int rh = 21;
		int rw = (p2.x - p1.x + 8);

		Rectangle rulerRect = new Rectangle(p1.x - 4, p1.y - 2, rw, rh);
		gdc.setColor(new Color(0xff, 0xff, 0xff, 125));
		gdc.fill(rulerRect);

		gdc.setColor(Color.DARK_GRAY);
		gdc.drawLine(p1.x, p1.y + 6, p1.x, p1.y);
		gdc.drawLine(p1.x + 1, p1.y + 6, p1.x + 1, p1.y + 1);

		gdc.drawLine(p1.x, p1.y, p2.x, p2.y);
		gdc.drawLine(p1.x, p1.y + 1, p2.x, p2.y + 1);

		gdc.drawLine(p2.x, p2.y, p2.x, p2.y + 6);
		gdc.drawLine(p2.x - 1, p2.y, p2.x - 1, p2.y + 6);

		// Label is centred over the bar, with its baseline 15 px below the bar's top.
		gdc.drawString(str, p1.x + (rw - w)/2, p1.y + 15);
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: fixAspectRatio

	  Purpose: Expands supplied rectangle (in world coordinates) so that it fits given screen resolution

	  Parameters:
	    screenRect - screen resolution
	    geoRect - area on the map (in geographical coordinates) to be rendered. Must not be NULL

	  Returns: Expanded copy of "geoRect"
	  --------------------------------------------------------------------------------------------------------------*/
	private Envelope fixAspectRatio(Rectangle screenRect, Envelope geoRect)
	{
		// The smaller scale makes the whole geoRect fit the screen; the other axis is then widened
		// symmetrically. Example: screen 800x400, geoRect 100x100 gives scaleX 8, scaleY 4, scale
		// 4. deltaX = 800/4 - 100 = 100 and deltaY = 0, so X runs 50 units further on each side.
		double scaleX = screenRect.getWidth() / geoRect.getWidth();
		double scaleY = screenRect.getHeight() / geoRect.getHeight();
		double scale = scaleX < scaleY ? scaleX : scaleY;

		double deltaX = screenRect.getWidth() / scale - geoRect.getWidth();
		double deltaY = screenRect.getHeight() / scale - geoRect.getHeight();

		Coordinate ll = new Coordinate(geoRect.getMinX() - deltaX/2, geoRect.getMinY() - deltaY/2);
		Coordinate ur = new Coordinate(geoRect.getMaxX() + deltaX/2, geoRect.getMaxY() + deltaY/2);

		return (new Envelope(ll, ur));
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: moveEnvelopeInBounds

	  Purpose: Moves given envelope by specified amount of coordinates. Performs check against the base map bounds
		(fitted to the screen resolution), so the envelope cannot be moved beyond the given limits.

	  Parameters:
	    srcEnv - envelope to move
	    deltaX - shift along OX coordinate
	    deltaY - shift along OY coordinate

	  Returns: Modified envelope (or "srcEnv" if the new position would be out of map bounds)
	  --------------------------------------------------------------------------------------------------------------*/
	private Envelope moveEnvelopeInBounds(Envelope srcEnv, double deltaX, double deltaY)
	{
		// Shifts the envelope by minus the delta. If a side would cross the bounds, the shift is
		// cut to the remaining gap. Example: bounds minX 0, envelope minX 10, deltaX 15 gives
		// 10-15 = -5, so dx becomes 10 and the new minX is 0.
		double dx = deltaX;
		double dy = deltaY;
		// Limits are the map bounds fitted to the current screen, so curScreenRect must already be
		// set by getRenderedMap().
		Envelope bounds = fixAspectRatio(curScreenRect, mapData.getMapBounds());

		if (bounds.getMinX() > srcEnv.getMinX() - dx)
			dx = Math.abs(srcEnv.getMinX() - bounds.getMinX());
		if (bounds.getMaxX() < srcEnv.getMaxX() - dx)
			dx = Math.abs(bounds.getMaxX() - srcEnv.getMaxX());
		// Math.abs above drops the sign, so it is restored from the requested direction. Example:
		// maxX 90, bounds maxX 100, deltaX -20 gives dx -10 and the new maxX is 100.
		if (deltaX < 0 && dx > 0) dx *= -1;

		if (bounds.getMinY() > srcEnv.getMinY() - dy)
			dy = Math.abs(srcEnv.getMinY() - bounds.getMinY());
		if (bounds.getMaxY() < srcEnv.getMaxY() - dy)
			dy = Math.abs(bounds.getMaxY() - srcEnv.getMaxY());
		if (deltaY < 0 && dy > 0) dy *= -1;

		double llx = srcEnv.getMinX() - dx;
		double lly = srcEnv.getMinY() - dy;
		double urx = srcEnv.getMaxX() - dx;
		double ury = srcEnv.getMaxY() - dy;

		Coordinate ll = new Coordinate(llx, lly);
		Coordinate ur = new Coordinate(urx, ury);
		Envelope destEnv = new Envelope(ll, ur);

		// If the clamped envelope still does not fit, for instance because it is larger than the
		// bounds, the move is refused and the original envelope is returned.
		if (bounds.contains(destEnv) == false)
			return srcEnv;

		return destEnv;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: resetZoomHistory

	  Purpose: Clears the list of map areas through which the application passed while zooming in and out
	  --------------------------------------------------------------------------------------------------------------*/
	private void resetZoomHistory()
	{
		this.curZoomHistoryPos = -1;
		this.vecZoomHistory.clear();
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: updateZoomHistory

	  Purpose: Adds a new item to the list of map areas through which the application passed while zooming in and out

	  Parameters:
	    env - area on the map to be added to the list
	  --------------------------------------------------------------------------------------------------------------*/
	private void updateZoomHistory(Envelope env)
	{
		if (env == null) return;

		// Works like a browser history. Entries after curZoomHistoryPos, the ones already stepped
		// back over, are dropped before the new area is appended.
		if (this.curZoomHistoryPos < 0)
		{
			this.vecZoomHistory.clear();
		}
		else
		{
			ArrayList<Envelope> vec = new ArrayList<Envelope>();

			// Guards against a position past the end of the list before copying entries 0..pos.
			if (this.curZoomHistoryPos >= this.vecZoomHistory.size())
				this.curZoomHistoryPos = this.vecZoomHistory.size() - 1;

			for (int i = 0; i <= this.curZoomHistoryPos; i++)
				vec.add(this.vecZoomHistory.get(i));

			this.vecZoomHistory = vec;
		}

		// A copy is stored so later changes to the caller's envelope do not alter the history.
		this.vecZoomHistory.add(new Envelope(env));
		this.curZoomHistoryPos = vecZoomHistory.size() - 1;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: initSelectionContext

	  Purpose: Sets the selection context and map renderer after successful feature(s) selection

	  Parameters:
	    mapLayer - layer from which the features are selected
	    filter - filter to be applied to layer features to perform selection
	  --------------------------------------------------------------------------------------------------------------*/
	private void initSelectionContext(Layer mapLayer, Filter filter) throws Exception
	{
		// Marks the overlay stale up front. Callers reset everything through selectionFailed() if
		// anything below throws.
		selectionNeedRendering = true;
		selectionLayerId = activeLayerName;
		selectionFilter = filter;

		FeatureCollection features = mapLayer.getFeatureSource().getFeatures(selectionFilter);
		// Selected features are copied into memory, so the overlay is rendered from this copy
		// rather than the source layer.
		FeatureCollection sfc = LayerEditorUtils.copyFeaturesToMem("selFeatures", features);

		// The previous context is disposed only after the new features have been read.
		if (this.selectionContext != null)
			selectionContext.dispose();

		CoordinateReferenceSystem crs = mapData.getCoordinateReferenceSystem();
		// Local CRSs are passed to the viewport as null.
		if (GisUtils.isLocalCRS(crs) == true) crs = null;

		selectionContext = new MapContent();
		selectionContext.getViewport().setCoordinateReferenceSystem(crs);

		Layer layer = new FeatureLayer(sfc, mapData.createSelFeaturesStyle(activeLayerName));
		selectionContext.layers().add(layer);
		// The overlay, always layer 0 of the context, starts with the source layer's visibility.
		this.selectionContext.layers().get(0).setVisible(mapLayer.isVisible());
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: updateSelectionVisibleState

	  Purpose: Updates the visibility state of the selected data layer, if it is currently visible on the map

	  Parameters:
	    lids - IDs of data layers, the visibility of which must be changed
	  --------------------------------------------------------------------------------------------------------------*/
	private void updateSelectionVisibleState(String lids)
	{
		if (this.selectionLayerId == null || lids == null) return;
		if (this.selectionContext == null || this.selectionContext.layers().size() <= 0) return;

		// lids is a comma-separated list of IDs, matched to selectionLayerId ignoring case and
		// surrounding spaces. Only the first match is applied.
		String[] arr = lids.split(",");
		for (String lid:arr)
		{
			if (this.selectionLayerId.equalsIgnoreCase(lid.trim()) == false) continue;
			Layer mapLayer = mapData.getMapLayerByID(lid);

			if (mapLayer != null)
				this.selectionContext.layers().get(0).setVisible(mapLayer.isVisible());

			break;
		}
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: selectionFailed

	  Purpose: Resets the state of the renderers and different objects in the case if fatal error occurred during
		selection process or feature(s) were not found in selected map area
	  --------------------------------------------------------------------------------------------------------------*/
	private void selectionFailed()
	{
		// Unlike clearSelection, this sends no notification. The composed image is dropped so that
		// an earlier selection's overlay is not shown again.
		if (this.selectionContext != null)
			this.selectionContext.dispose();
		this.selectionContext = null;
		this.renderedMapImg = null;

		this.selectionArea.clear();
		this.selectionFilter = null;
		this.selectionNeedRendering = false;
		this.selectionLayerId = null;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: expandEnvelopeIfNecessary

	  Purpose: If necessary expands given envelope by the distance that corresponds to 2 pixels on the screen:
		if the envelope is empty or its coordinates are equal to each other (e.g. in case of point features), it
		will be enlarged

	  Parameters:
	    renv - envelope to check

	  Returns: Modified envelope
	  --------------------------------------------------------------------------------------------------------------*/
	private ReferencedEnvelope expandEnvelopeIfNecessary(ReferencedEnvelope renv)
	{
		if (renv == null) return null;

		// Empty or flat bounds, such as a single point feature, are grown so the map can still be
		// zoomed to them.
		if (renv.isEmpty() || renv.getMinX() == renv.getMaxX() || renv.getMinY() == renv.getMaxY())
		{
			// Two screen points 2 px apart give the growth distance. The envelope is changed in
			// place and the same object is returned.
			Point2D p1 = coordTransformer.screenToMap_Point(new Point(10, 10));
			Point2D p2 = coordTransformer.screenToMap_Point(new Point(12, 10));

			ArrayList<Point2D> vec = new ArrayList<Point2D>();
			vec.add(p1);
			vec.add(p2);
			double dist = this.computeDistance(vec);
			renv.expandBy(dist);
		}

		return renv;
	}

	/*--------------------------------------------------------------------------------------------------------------
	  Function: changeStateAndNotifyObservers

	  Purpose: Convenience function to change object state and notify all connected observers of the event

	  Parameters:
	    renderMap - if true, map needs re-rendering
	    renderSelection - if true, selection layer needs re-rendering
	    mapEvent - event to be passed to all observers
	  --------------------------------------------------------------------------------------------------------------*/
	private void changeStateAndNotifyObservers(boolean renderMap, boolean renderSelection, MapEvent mapEvent)
	{
		// Flags are assigned, not OR-ed, so passing false cancels a pending re-render.
		mapNeedRendering = renderMap;
		selectionNeedRendering = renderSelection;
		// java.util.Observable sends nothing unless setChanged() is called first.
		setChanged();
		notifyObservers(mapEvent);
	}

	//=================================================================================================================
	public MapData getMapData() { return mapData; }

	//-----------------------------------------------------------------------------------------------------------------
	public boolean isRestrictMapStateChanging() { return this.restrictMapStateChanging; }

	//-----------------------------------------------------------------------------------------------------------------
	public void setRestrictMapStateChanging(boolean flag) { this.restrictMapStateChanging = flag; }

	//-----------------------------------------------------------------------------------------------------------------
	public GTRenderer getMapRenderer() { return mapRenderer; }

	//-----------------------------------------------------------------------------------------------------------------
	public CoordTransformer getCoordTransformer() { return coordTransformer; }

	//-----------------------------------------------------------------------------------------------------------------
	public Envelope getInitialGeoRect() { return this.initialGeoRect; }

	//-----------------------------------------------------------------------------------------------------------------
	public Envelope getCurGeoRect() { return this.curGeoRect; }

	//-----------------------------------------------------------------------------------------------------------------
	public void setCurGeoRect(Envelope geoRect)
	{
		// Stores a copy but raises no rendering flag, so the new area is drawn only after
		// refreshMap() or another call that sets them.
		if (geoRect == null || geoRect.isNull()) return;

		this.curGeoRect = new Envelope(geoRect);
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void setInitialGeoRect(Envelope initialGeoRect)
	{
		// null or an empty envelope falls back to a copy of the map bounds; any other envelope is
		// stored as given.
		if (initialGeoRect == null || initialGeoRect.isNull())
		{
			this.initialGeoRect = new Envelope(mapData.getMapBounds());
		}
		else this.initialGeoRect = initialGeoRect;
	}

	/*--------------------------------------------------------------------------------------------------------------*/
	/** Gets the status of the map behavior when panning: if true, during panning operation the property "initialGeoRect"
	    shifts along with "curGeoRect". By default property is set to "false"
	  --------------------------------------------------------------------------------------------------------------*/
	public boolean getPanInitialGeoRect() { return this.panInitialGeoRect; }
	/** Sets the status of the map behavior when panning: if true, during panning operation the property "initialGeoRect"
	    shifts along with "curGeoRect". By default property is set to "false"
	  --------------------------------------------------------------------------------------------------------------*/
	public void setPanInitialGeoRect(boolean panInitialGeoRect) { this.panInitialGeoRect = panInitialGeoRect; }

	/*--------------------------------------------------------------------------------------------------------------*/
	public ThreadedOpExecutor getThreadedOpExecutor() { return this.threadedOpExecutor; }

	//-----------------------------------------------------------------------------------------------------------------
	public BufferedImage getRenderedMap(Rectangle screenRect)
	{
		try
	  {
	    // Lazy set-up on first call: map bounds become the initial area, and that area becomes the
	    // current one.
	    if (initialGeoRect == null)
			{
				initialGeoRect = mapData.getMapBounds();
			}

			if (curGeoRect == null)
			{
				curGeoRect = new Envelope(initialGeoRect);
				mapNeedRendering = true;
				fixAspectRatio = true;
			}

			// A new screen size changes the transform and the aspect fit, so both images are
			// rendered again.
			if (screenRect.equals(curScreenRect) == false)
			{
				curScreenRect = screenRect;
				coordTransformer.setViewport(curScreenRect);
				fixAspectRatio = true;
				mapNeedRendering = true;
				selectionNeedRendering = true;
			}

			// fixAspectRatio is not cleared here, so once set the area is refitted and pushed to
			// coordTransformer on every call.
			if (fixAspectRatio == true)
			{
				fixedCurGeoRect = fixAspectRatio(screenRect, curGeoRect);
				coordTransformer.setMapArea(fixedCurGeoRect);
			}

			// The composed image is rebuilt if either layer is stale or the image was dropped, for
			// example by clearSelection(). Otherwise the cached image is returned unchanged.
			if (mapNeedRendering == true || selectionNeedRendering == true || renderedMapImg == null)
			{
				int imgType = BufferedImage.TYPE_INT_RGB;
				if (this.useAlphaChannel == true)
					imgType = BufferedImage.TYPE_INT_ARGB;

				this.renderedMapImg = new BufferedImage(screenRect.width, screenRect.height, imgType);
				Graphics2D imgGraphics = this.renderedMapImg.createGraphics();
				BufferedImage img = renderMap(screenRect, fixedCurGeoRect, imgType);
				// The base map is drawn first and the selection on top. The selection image is
				// always ARGB with no background, so the map shows through.
				imgGraphics.drawImage(img, 0, 0, null);

				// The selection overlay is drawn only when its layer has features and is visible,
				// which mirrors the source layer's visibility.
				if (selectionArea != null && selectionContext != null && selectionContext.layers().size() > 0
					  && selectionContext.layers().get(0).getFeatureSource().getFeatures().size() > 0
					  && selectionContext.layers().get(0).isVisible() == true)
				{
					img = renderSelection(screenRect, fixedCurGeoRect);
					imgGraphics.drawImage(img, 0, 0, null);
				}

				// The ruler sits 30 px above the bottom-left corner of the screen rectangle.
				renderRuler(imgGraphics, new Point(screenRect.x, screenRect.y + screenRect.height - 30));
				imgGraphics.dispose();
			}

			return renderedMapImg;
	  }
	  catch(Exception ex)
	  {
	    // Any failure, including the IllegalArgumentException from renderMap, yields null. Flags
	    // that were raised stay set, so the next call tries again.
	    System.err.println("MapController.getRenderedMap - " + ex.toString());
			return null;
	  }
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void refreshMap()
	{
		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(5, this, -1, "RefreshMap"));
	}

	//=================================================================================================================
	public BufferedImage getRenderedMapLayerLegend(String layerId)
	{
		return getRenderedMapLayerLegend(layerId, null);
	}

	//-----------------------------------------------------------------------------------------------------------------
	public BufferedImage getRenderedMapLayerLegend(String layerId, Color bgColor)
	{
		LayerLegInfo llinfo = mapData.getMapLayerLegend(layerId);

		if (llinfo != null)
		{
			MapLegendRenderer mlr = new MapLegendRenderer(llinfo.getLayerType(), llinfo.getLayerLegend(), true);
			// null keeps the legend renderer's own background. Layers without legend info return
			// null.
			if (bgColor != null) mlr.setBgColor(bgColor);

			return mlr.drawLegend();
		}

		return null;
	}

	//=================================================================================================================
	public int getMapMode() { return mapMode; }

	//-----------------------------------------------------------------------------------------------------------------
	public void setMapMode(int mapMode)
	{
		// Ignored while state changes are restricted or when the mode is unchanged.
		if (this.restrictMapStateChanging == true) return;
		if (this.mapMode == mapMode) return;

		// A mode change drops the zoom history, so zoomMapPrev cannot step back across modes.
		this.resetZoomHistory();
		this.mapMode = mapMode;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public String getActiveLayerName()
	{
		return activeLayerName;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void setActiveLayerName(String layerName)
	{
		if (this.restrictMapStateChanging == true) return;

		activeLayerName = layerName;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void setActiveLayerName(int index)
	{
		// Unlike the String overload, this ignores restrictMapStateChanging. An index with no
		// layer leaves no active layer.
		activeLayerName = null;
		Layer mapLayer = mapData.getMapLayerByIndex(index);

		if (mapLayer != null)
			activeLayerName = GisUtils.getMapLayerID(mapLayer);
	}

	//=================================================================================================================
	public Color getMapBgColor() { return this.mapBgColor; }

	//-----------------------------------------------------------------------------------------------------------------
	public void setMapBgColor(Color color)
	{
		// null restores the default transparent background. The new colour appears only when the
		// base map is next rendered.
		if (color == null) this.mapBgColor = this.defMapBgColor;
		else this.mapBgColor = color;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public boolean isUseAlphaChannel() { return this.useAlphaChannel; }

	//-----------------------------------------------------------------------------------------------------------------
	public void setUseAlphaChannel(boolean useAlpha) { this.useAlphaChannel = useAlpha; }

	//=================================================================================================================
	public void zoomMapIn(double x0, double y0)
	{
		// The area being left is stored before it is replaced, so zoomMapPrev can return to it.
		updateZoomHistory(curGeoRect);
		// Half-extents. The new area is centred on (x0, y0) with width/zoomFactor. Example: width
		// 100, factor 2 gives width 50. curGeoRect must already be set.
		double w = curGeoRect.getWidth()/2;
		double h = curGeoRect.getHeight()/2;

		Coordinate ll = new Coordinate(x0 - w/zoomFactor, y0 - h/zoomFactor);
		Coordinate ur = new Coordinate(x0 + w/zoomFactor, y0 + h/zoomFactor);
		curGeoRect = new Envelope(ll, ur);

		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(1, this, -1, "ZoomMapIn"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void zoomMapIn(Envelope env)
	{
		if (env == null || env.isNull()) return;

		updateZoomHistory(curGeoRect);
		curGeoRect = new Envelope(env);

		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(1, this, -1, "ZoomMapIn"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void zoomMapOut(double x0, double y0)
	{
		updateZoomHistory(curGeoRect);
		// New width is 2*width*zoomFactor/3. Example: width 90, factor 2 gives 120, which is 4/3
		// larger, not zoomFactor times larger.
		double w = curGeoRect.getWidth()/3;
		double h = curGeoRect.getHeight()/3;

		Coordinate ll = new Coordinate(x0 - w*zoomFactor, y0 - h*zoomFactor);
		Coordinate ur = new Coordinate(x0 + w*zoomFactor, y0 + h*zoomFactor);
		curGeoRect = new Envelope(ll, ur);

		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(1, this, -1, "ZoomMapOut"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void zoomMapPrev()
	{
		// The entry at curZoomHistoryPos is the area to return to; the position then moves back by
		// one. With an empty history (-1), observers are still notified but nothing is
		// re-rendered.
		if (curZoomHistoryPos >= 0)
		{
			curGeoRect = new Envelope(vecZoomHistory.get(curZoomHistoryPos));
			curZoomHistoryPos--;

			fixAspectRatio = true;
			mapNeedRendering = true;
			selectionNeedRendering = true;
		}

		setChanged();
		notifyObservers(new MapEvent(1, this, -1, "ZoomMapPrev"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void zoomMapToSelection()
	{
		if (this.selectionArea == null || this.selectionArea.size() <= 0 || this.selectionContext == null)
			return;

		try
		{
			// Flat bounds from point selections are grown first. zoomMapIn ignores a null result.
			ReferencedEnvelope renv = expandEnvelopeIfNecessary(selectionContext.getMaxBounds());
			this.zoomMapIn(renv);
		}
		catch(Exception ex)
	  {
	    System.err.println("MapController.zoomMapToSelection - " + ex.toString());
	  }
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void zoomMapToLayer(String layerName)
	{
		// The argument is looked up as a layer ID.
		Layer mapLayer = mapData.getMapLayerByID(layerName);
		if (mapLayer == null) return;

		Envelope env = mapLayer.getBounds();
		this.zoomMapIn(env);
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void unzoomMap()
	{
		// Returns to the initial area and clears the history, so zoomMapPrev has nothing to go
		// back to.
		this.resetZoomHistory();
		this.curGeoRect = new Envelope(this.initialGeoRect);

		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(1, this, -1, "UnzoomMap"));
	}

	//=================================================================================================================
	public void panMap(double deltaX, double deltaY)
	{
		// A zero move changes nothing and sends no event.
		if (deltaX == 0 && deltaY == 0) return;

		// Each envelope is clamped to the map bounds on its own, so the initial area may move by a
		// different amount than the current one.
		if (this.panInitialGeoRect == true)
		{
			this.initialGeoRect = moveEnvelopeInBounds(this.initialGeoRect, deltaX, deltaY);
		}
		this.curGeoRect = moveEnvelopeInBounds(this.curGeoRect, deltaX, deltaY);

		fixAspectRatio = true;
		mapNeedRendering = true;
		selectionNeedRendering = true;
		setChanged();
		notifyObservers(new MapEvent(2, this, -1, "PanMap"));
	}

	//=================================================================================================================
	public String getSelectionLayerId() { return selectionLayerId; }

	//-----------------------------------------------------------------------------------------------------------------
	public boolean selectionExists()
	{
		// True when the context has a layer, even if that layer holds no features.
		if (this.selectionContext == null) return false;
		if (this.selectionContext.layers().size() <= 0) return false;

		return true;
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 Function:  selectFeatures<br><br>
	 Purpose:     Selects geographical features using supplied rectangle<br>
	 Parameters:  selRect - rectangle in projected coords<br>
	 					    overwritePrevSel - if true, overwrites prev. selection, adds otherwise<br>
	 Returns:     true if selection was successful<br>
	 */
	public boolean selectFeatures(Envelope selRect, boolean overwritePrevSel)
	{
		Layer mapLayer = mapData.getMapLayerByID(activeLayerName);

		if (mapLayer == null) return false;
		int layerType = GisUtils.getMapLayerType(mapLayer);

		// Layer types 4, 5 and 10 are never selectable.
		if (layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_RASTER_WIMAGE || layerType == 10)
		{
			return false; //unselectable types are ignored
		}

		try
		{
			// When overwritePrevSel is false, earlier rectangles are kept and selRect is added. In
			// both cases a copy is stored.
			if (overwritePrevSel == true)
			{
				selectionArea.clear();
				selectionArea.add(new Envelope(selRect));
			}
			else selectionArea.add(new Envelope(selRect));

			// The filter covers all stored rectangles, so adding a rectangle extends the selection
			// rather than replacing it.
			Filter filter = GisUtils.createIntersectionFilter(mapLayer, selectionArea);
			initSelectionContext(mapLayer, filter);

			setChanged();
			notifyObservers(new MapEvent(3, this, -1, "SelectFeatures"));
			return true;
		}
	  catch(Exception ex)
	  {
			// On failure the whole selection is reset, including rectangles from earlier calls.
			selectionFailed();
	    System.err.println("MapController.selectFeatures - " + ex.toString());
			return false;
	  }
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 Function:  selectFeatures<br><br>
	 Purpose:     Selects features of the active layer by using a CQL/ECQL query<br>
	 Parameters:  query - CQL/ECQL query string<br>
	 Returns:     true if selection was successful<br>
	 Throws:      Exception if the query could not be parsed or the selection failed<br>
	 */
	public boolean selectFeatures(String query) throws Exception
	{
		if (query == null || query.length() <= 0) return false;

		Layer mapLayer = mapData.getMapLayerByID(activeLayerName);
		if (mapLayer == null) return false;

		int layerType = GisUtils.getMapLayerType(mapLayer);
		if (layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_RASTER_WIMAGE || layerType == 10)
		{
			return false; //unselectable types are ignored
		}

		try
		{
			// A query that cannot be parsed ends in selectionFailed() and is thrown wrapped. Empty
			// input, no active layer or an unselectable type return false instead.
			Filter filter = ECQL.toFilter(query);
			initSelectionContext(mapLayer, filter);
			selectionArea.clear();

			// The selection area is the bounds of each matching feature. If no list comes back, it
			// is the overlay's overall bounds, grown if flat.
			ArrayList<Envelope> featureBounds = GisUtils.getFeaturesBounds(mapLayer, filter);
			if (featureBounds != null) selectionArea.addAll(featureBounds);
			else
			{
				ReferencedEnvelope renv = expandEnvelopeIfNecessary(selectionContext.getMaxBounds());
				selectionArea.add(renv);
			}

			setChanged();
			notifyObservers(new MapEvent(3, this, -1, "SelectFeatures"));
			return true;
		}
	  catch(Exception ex)
	  {
			selectionFailed();
	    System.err.println("MapController.selectFeatures - " + ex.toString());
			throw new Exception(new Exception(ex));
	  }
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 Function:  selectFeatures<br><br>
	 Purpose:     Selects map features using specified set of feature IDs<br>
	 Parameters:  fids - set of items to be selected (if found, fine)<br>
	 Returns:     true if selection was successful<br>
	 */
	public boolean selectFeatures(ArrayList<String> fids)
	{
		if (fids == null || fids.size() <= 0) return false;

		Layer mapLayer = mapData.getMapLayerByID(activeLayerName);
		if (mapLayer == null) return false;

		int layerType = GisUtils.getMapLayerType(mapLayer);
		if (layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_RASTER_WIMAGE || layerType == 10)
		{
			return false; //unselectable types are ignored
		}

		try
		{
			Filter filter = GisUtils.createIdsFilter(fids);
			initSelectionContext(mapLayer, filter);
			selectionArea.clear();

			ArrayList<Envelope> featureBounds = GisUtils.getFeaturesBounds(mapLayer, filter);
			if (featureBounds != null) selectionArea.addAll(featureBounds);
			else
			{
				ReferencedEnvelope renv = expandEnvelopeIfNecessary(selectionContext.getMaxBounds());
				selectionArea.add(renv);
			}

			setChanged();
			notifyObservers(new MapEvent(3, this, -1, "SelectFeatures"));
			return true;
		}
	  catch(Exception ex)
	  {
			selectionFailed();
	    System.err.println("MapController.selectFeatures - " + ex.toString());
			return false;
	  }
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 Function:  getSelectedFeatureIds<br><br>
	 Purpose:     Gets list of IDs of currently selected features (only applicable for vector data layers)<br>
	 Parameters:  -<br>
	 Returns:     List of selected features IDs<br>
	 */
	public ArrayList<String> getSelectedFeatureIds()
	{
		// Returns null when there is no selection. IDs are read from the source layer with the
		// stored filter, so they reflect that layer's current data.
		if (selectionArea == null || selectionArea.size() <= 0 || selectionFilter == null) return null;
		Layer mapLayer = mapData.getMapLayerByID(selectionLayerId);

		return GisUtils.getFeatureIdsByFilter(mapLayer, this.selectionFilter);
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void clearSelection()
	{
		clearSelection(true); //send notification by default
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void clearSelection(boolean notify)
	{
		// The composed image is dropped so the next getRenderedMap rebuilds it without the
		// overlay. The base map is re-rendered only if a pan or zoom already asked for it.
		selectionNeedRendering = false;
		renderedMapImg = null;
		selectionLayerId = null;

		if (this.selectionContext != null)
			this.selectionContext.dispose();
		this.selectionContext = null;
		this.selectionArea.clear();
		this.selectionFilter = null;

		if (notify == true)
		{
			setChanged();
			notifyObservers(new MapEvent(3, this, -1, "UnselectFeatures"));
		}
	}

	//=================================================================================================================
	public Envelope getAttrViewArea()
	{
		return attrViewArea;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public void updateAttrViewArea(Envelope selRect)
	{
		// The envelope is stored as given, not copied.
		attrViewArea = selRect;
		setChanged();
		notifyObservers(new MapEvent(4, this, -1, "ViewAttributes"));
	}

	//=================================================================================================================
	public LinkedHashMap<String, LinkedHashMap<String, Object>> getAttrsInArea(Envelope selArea)
	{
		ArrayList<Envelope> vec = new ArrayList<Envelope>();
		vec.add(selArea);

		return getAttrsInArea(vec);
	}

	//-----------------------------------------------------------------------------------------------------------------
	public LinkedHashMap<String, LinkedHashMap<String, Object>> getAttrsInArea(ArrayList<Envelope> selArea)
	{
		Layer mapLayer = mapData.getMapLayerByID(activeLayerName);

		if (mapLayer == null) return null;
		int layerType = GisUtils.getMapLayerType(mapLayer);
		String layerTitle = mapLayer.getTitle();
		// Blank titles fall back to the active layer's ID.
		if (layerTitle == null || layerTitle.trim().length() <= 0)
			layerTitle = activeLayerName;

		try
		{
			// Types 1-3 are vector (features intersecting the area), 5 is raster (values in the
			// area's bounds), and 4 has no attributes. Errors and other types return null.
			switch (layerType)
			{
				//vector layers
				case GisUtils.LTYPE_POINTS:
				case GisUtils.LTYPE_LINES:
				case GisUtils.LTYPE_POLYGONS:
		  		BinarySpatialOperator f = GisUtils.createIntersectionFilter(mapLayer, selArea);
					FeatureCollection features = mapLayer.getFeatureSource().getFeatures(f);

		  		return GisUtils.getVectorFeatureAttrs(activeLayerName, layerType, layerTitle, features);

				case GisUtils.LTYPE_RASTER_WIMAGE:
		  		return null;

				case GisUtils.LTYPE_RASTER_GRID:
					Envelope2D selAreaBounds = GeomUtils.envelopeToEnvelope2D(selArea, mapData.getCoordinateReferenceSystem());
					return GisUtils.getRasterValues(mapLayer, selAreaBounds, 0);

				default:
					return null;
			}
	  }
	  catch(Exception ex)
	  {
	    System.err.println("MapController.getAttrsInArea - " + ex.toString());
	  }

		return null;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public LinkedHashMap<String, LinkedHashMap<String, Object>> getAttrsInSelection()
	{
		// The selected features themselves, read from the layer the selection came from.
		Layer mapLayer = mapData.getMapLayerByID(selectionLayerId);
		ArrayList<String> fids = getSelectedFeatureIds();
		if (mapLayer == null || fids == null) return null;
		return GisUtils.getVectorFeatureAttrs(mapLayer, fids);
	}

	//=================================================================================================================
	public void addSelFeaturesAsMapLayer(String layerTitle)
	{
		Layer mapLayer = mapData.getMapLayerByID(activeLayerName);

		if (mapLayer == null) return;
		int layerType = GisUtils.getMapLayerType(mapLayer);
		// The rejected types here (0, 4, 5) are not the same set as in selectFeatures (4, 5, 10).
		if (layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_RASTER_WIMAGE || layerType == GisUtils.LTYPE_UNKNOWN)
		{
			return; //unselectable types are ignored
		}

		try
		{
			// Re-queries the active layer with the stored selection filter. The result is copied
			// into memory under a generated unique ID and gets a null style and the title "Map
			// Layer" unless one is given.
			FeatureCollection selFeatures = mapLayer.getFeatureSource().getFeatures(selectionFilter);
			String id = Utils.genUniqueID();
			String title =  layerTitle;
			if (title == null) title = "Map Layer";
			FeatureCollection newFeatures = LayerEditorUtils.copyFeaturesToMem(id, selFeatures);

			if (newFeatures != null)
			{
				Layer newMapLayer = new FeatureLayer(newFeatures, null);
				newMapLayer.setTitle(title);
				mapData.addMapLayer(newMapLayer);

				setChanged();
				notifyObservers(new MapEvent(5, this, -1, "CreateLayerFromSelection"));
			}
	  }
	  catch(Exception ex)
	  {
			System.err.println("MapController.addSelFeaturesAsMapLayer - " + ex.toString());
	  }
	}

	//=================================================================================================================
	public double computeDistance(ArrayList<Point2D> vecPoints)
	{
		// Total length of the polyline through the points. Null, empty or single-point input gives
		// 0, and errors return the distance summed so far.
		if (vecPoints == null || vecPoints.size() <= 0) return 0;

		double distance = 0;
		try
		{
			Unit mapUnits = mapData.getMapUnits();
			boolean localCRS = GisUtils.isLocalCRS(mapData.getCoordinateReferenceSystem());

			// Local CRS with metric units: planar length.
			if (localCRS == true && mapUnits.isCompatible(SI.METER) == true)
			{
				distance = Utils.getDistanceOnPlane(vecPoints);
				return Utils.convertUnits(mapUnits, SI.METER, distance);
			}

			GeodeticCalculator gcalc;
			if (localCRS == false)
			{
				gcalc = new GeodeticCalculator(mapData.getCoordinateReferenceSystem());
			}
			else gcalc = new GeodeticCalculator();

			Point2D startPoint = null;
			for (Point2D ptx : vecPoints)
			{
				if (startPoint == null)
				{
					startPoint = ptx;
					continue;
				}
				else
				{
					// Metric units take the planar path for the whole list as soon as the second
					// point is reached.
					if (mapUnits.isCompatible(SI.METER) == true)
					{
						distance = Utils.getDistanceOnPlane(vecPoints);
						return Utils.convertUnits(mapUnits, SI.METER, distance);
					}

					// Coordinates are kept inside longitude [-180, 180] and latitude [-90, 90]
					// before being passed to GeodeticCalculator.
					double startLng = Math.min(startPoint.getX(), ptx.getX());
					if (startLng < -180) startLng = -180;
					else if (startLng > 180) startLng = 180;

					double startLat = Math.min(startPoint.getY(), ptx.getY());
					if (startLat < -90) startLat = -90;
					else if (startLat > 90) startLat = 90;

					double endLng = Math.max(startPoint.getX(), ptx.getX());
					if (endLng < -180) endLng = -180;
					else if (endLng > 180) endLng = 180;

					double endLat = Math.max(startPoint.getY(), ptx.getY());
					if (endLat < -90) endLat = -90;
					else if (endLat > 90) endLat = 90;

					gcalc.setStartingGeographicPoint(startLng, startLat);
					gcalc.setDestinationGeographicPoint(endLng, endLat);
					distance += gcalc.getOrthodromicDistance();
					startPoint = ptx;
				}
			}

			if (mapUnits.isCompatible(SI.METER) == true)
				distance = Utils.convertUnits(mapUnits, SI.METER, distance);
		}
	  catch (Exception ex)
	  {
			System.err.println("MapController.computeDistance - " + ex.toString());
	  }

		return distance;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public double computeSelPolygonsArea()
	{
		double area = 0;

		if (selectionContext != null && selectionContext.layers().size() > 0)
		{
			int ltype = GisUtils.getMapLayerType(selectionContext.layers().get(0));
			// Only polygon layers (type 3) have an area; other types return 0.
			if (ltype != GisUtils.LTYPE_POLYGONS) return area;

			try
			{
				area = GisUtils.computeGeomAreaPerimeterLength(
					selectionContext.layers().get(0).getFeatureSource().getFeatures(), true);

				if (mapData.getMapUnits().isCompatible(SI.METER) == true)
				{
					// Area comes in squared map units; for metric units it is converted to square
					// metres.
					Unit sqm = mapData.getMapUnits().times(mapData.getMapUnits());
					area = Utils.convertUnits(sqm, SI.SQUARE_METRE, area);
				}
			}
		  catch(Exception ex)
		  {
			System.err.println("MapController.computeSelPolygonsArea - " + ex.toString());
		  }
		}

		return area;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public double computeSelGeomPerimeterLength()
	{
		double length = 0;

		if (selectionContext != null && selectionContext.layers().size() > 0)
		{
			int ltype = GisUtils.getMapLayerType(selectionContext.layers().get(0));
			// Only line (2) and polygon (3) layers have a length; other types return 0.
			if (ltype != GisUtils.LTYPE_POLYGONS && ltype != GisUtils.LTYPE_LINES) return length;

			try
			{
				length = GisUtils.computeGeomAreaPerimeterLength(
					selectionContext.layers().get(0).getFeatureSource().getFeatures(), false);

				if (mapData.getMapUnits().isCompatible(SI.METER) == true)
					length = Utils.convertUnits(mapData.getMapUnits(), SI.METER, length);
			}
		  catch(Exception ex)
		  {
			System.err.println("MapController.computeSelGeomPerimeterLength - " + ex.toString());
		  }
		}

		return length;
	}

	//=================================================================================================================
	public String createTask_VecBuffer(double minBufSize, double maxBufSize, Connection dbCon)
	{
		// Buffers the in-memory selection layer and needs a PostGIS data store.
		if (selectionContext != null && selectionContext.layers().size() > 0)
		{
			if (mapData.getPostgisDataStore() == null)
			{
				System.err.println("MapController.createVecBuffer - Postgis data store is not set. Buffer could't be created!");
				return null;
			}

			// A negative minimum is raised to 0. A maximum not above the minimum creates no task,
			// for example min 5 and max 5.
			if (minBufSize < 0) minBufSize = 0;
			if (maxBufSize <= minBufSize) return null;
			Layer mapLayer = selectionContext.layers().get(0);

			return threadedOpExecutor.startTask_CreateVecBuffer(minBufSize, maxBufSize, mapLayer,
				dbCon, mapData.getPostgisDataStore());
		}

		System.err.println("MapController.createVecBuffer - No selection found. Buffer could't be created!");
		return null;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public String createTask_VecOverlay(String layerNameA, String layerNameB, String[] attrsA, String[] attrsB, int op,
		boolean split, Connection dbCon)
	{
		if (mapData.getPostgisDataStore() == null)
		{
			System.err.println("MapController.createVecOverlay - Postgis data store is not set. Overlay could't be created!");
			return null;
		}

		Layer mapLayerA = mapData.getMapLayerByID(layerNameA);
		Layer mapLayerB = mapData.getMapLayerByID(layerNameB);

		if (mapLayerA == null || mapLayerB == null)
		{
			System.err.println("MapController.createVecOverlay - Error finding map layers in context!");
			return null;
		}
		int layerTypeA = GisUtils.getMapLayerType(mapLayerA);
		int layerTypeB = GisUtils.getMapLayerType(mapLayerB);

		// Overlay needs both layers to be polygons (type 3).
		if (layerTypeA != GisUtils.LTYPE_POLYGONS || layerTypeB != GisUtils.LTYPE_POLYGONS)
		{
			System.err.println("MapController.createVecOverlay - One of the layers has incorrect type (need polygons)!");
			return null;
		}

		return threadedOpExecutor.startTask_CreateVecOverlay(mapLayerA, mapLayerB, attrsA, attrsB, op, split,
			dbCon, mapData.getPostgisDataStore());
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Gathers generated geometry from all worker threads and creates map layers for the results.<br>
	 * Returns:   0 - results were successfully gathered;<br>
	 *            1 - there are no completed tasks (means that all threads are busy);<br>
	 *            2 - some error occurred during results gathering;
	*/
	public int getCompletedTaskResults()
	{
		// Return codes: 0 collected, 1 nothing completed, 2 error.
		try
		{
			ArrayList<Object> vecLayers = threadedOpExecutor.getLayersFromCompletedTasks();
			ArrayList<Integer> vecTypes = threadedOpExecutor.getCompletedTaskTypes();
			// Returns 1 only when there is no layer list. An empty list still reaches the cleanup
			// and notification below and returns 0.
			if (vecLayers == null) return 1;

			// vecLayers and vecTypes are read as parallel lists: the type at index i belongs to
			// the layer at index i.
			for (int i = 0; i < vecLayers.size(); i++)
			{
				Layer mapLayer = (Layer)vecLayers.get(i);
				int layerType = GisUtils.getMapLayerType(mapLayer);
				int resultType = vecTypes.get(i);
				MapLayerLegend legend = null;

				// Types 1 and 2 get the default buffer legend and type 3 a simple legend. Any
				// other type is added with a null legend.
				switch(resultType)
				{
					case ThreadedOpExecutor.RASTER_BUFFER:
					case ThreadedOpExecutor.VECTOR_BUFFER:
						legend = MapLayerLegend.generateDefBufferLegend(layerType);
						break;

					case ThreadedOpExecutor.VECTOR_OVERLAY:
						legend = MapLayerLegend.generateSimpleLegend(Color.DARK_GRAY, Color.RED, 150, 1);
						break;
				}

				mapData.addMapLayer(mapLayer, legend);
			}

			// Completed tasks are removed only after every result layer has been added. If an
			// exception is thrown first, the tasks stay and the next call processes them again.
			threadedOpExecutor.removeAllCompletedTasks();
			mapNeedRendering = true;
			selectionNeedRendering = true;
			setChanged();
			notifyObservers(new MapEvent(5, this, -1, "GetCompletedTaskResults"));
			return 0;
	  }
	  catch(Exception ex)
	  {
			System.err.println("MapController.getCompletedTaskResults - " + ex.toString());
			return 2;
	  }
	}

	//=================================================================================================================
	public void update(Observable obj, Object arg)
	{
		// Only MapData events are handled. Unknown event types fall through the switch and change
		// nothing.
		if (obj instanceof MapData == false) return;

		// Assumes every MapData notification carries a MapEvent. Events are re-issued with this
		// controller as the source.
		MapEvent mapEvent = (MapEvent)arg;
		MapEvent mv;

		switch(mapEvent.getEventType())
		{
			case 5:
				mv = new MapEvent(5, this, -1, mapEvent.getEventDescr());
				changeStateAndNotifyObservers(true, false, mv);
				break;

			case 100:
				mv = new MapEvent(100, this, mapEvent.getLayerIndex(), "AddLayer");
				changeStateAndNotifyObservers(true, true, mv);
				break;

			case 101:
				//if the active layer was changed, make the layer at the event's index active
				if (activeLayerName != null && activeLayerName.equals(mapEvent.getEventDescr()) == true)
				{
					int index = mapEvent.getLayerIndex();
					if (index < 0) index = 0;
					if (index < mapData.getMapLayerCount()) setActiveLayerName(index);
					else setActiveLayerName(mapData.getMapLayerCount() - 1); //set the index to the last layer
				}

				//if the selected layer was changed, clear selection
				if (selectionLayerId != null && selectionLayerId.equals(mapEvent.getEventDescr()) == true)
					clearSelection(false);

				mv = new MapEvent(101, this, mapEvent.getLayerIndex(), mapEvent.getEventDescr());
				changeStateAndNotifyObservers(true, true, mv);
				break;

			case 102:
				mv = new MapEvent(102, this, mapEvent.getLayerIndex(), "ShowHideLayer");
				// Visibility of the selection overlay is synced before observers are told, so a
				// repaint they trigger already sees the new state.
				updateSelectionVisibleState(mapEvent.getEventDescr());
				changeStateAndNotifyObservers(true, true, mv);
				break;

			case 103:
				mv = new MapEvent(103, this, mapEvent.getLayerIndex(), "MoveLayer");
				changeStateAndNotifyObservers(true, true, mv);
				break;

			case 104:
				mv = new MapEvent(104, this, mapEvent.getLayerIndex(), "ChangeLegend");
				changeStateAndNotifyObservers(true, true, mv);
				break;

			case 105:
				mv = new MapEvent(105, this, -1, mapEvent.getEventDescr());
				changeStateAndNotifyObservers(true, false, mv);
				break;

			//for these event types the current selection is no longer valid, so it is cleared and observers are notified
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
				mv = new MapEvent(mapEvent.getEventType(), this, mapEvent.getLayerIndex(), mapEvent.getEventDescr());
				// Cleared without notification so observers get exactly one event, sent on the
				// next line.
				clearSelection(false);
				// Base map only. The selection flag is cleared here, and clearSelection(false) has
				// just dropped the composed image.
				changeStateAndNotifyObservers(true, false, mv);
				break;
		}
	}
}
