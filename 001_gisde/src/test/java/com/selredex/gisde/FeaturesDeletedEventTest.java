/*
 * Tests two reactions to deleting features. The first test builds a one-point shapefile layer and
 * captures that point. It then deletes the captured features from storage. It checks that the map
 * controller told its observers with event 108, which carries the deleted feature ID. It also
 * checks that the main menu and the edit toolbar now enable Undo. The second test covers
 * SpatialAlts.deleteFeatures, which removes the given IDs from each alternative that holds them on
 * that layer.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selredex.gisde.ui.EditToolbar;
import com.selredex.gisde.ui.PrjToolbar;
import com.selredex.gisde.ui.ViewToolbar;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapEvent;
import com.talvalor.gislib3.maped.FeaturesCapture;
import com.talvalor.gislib3.utils.GisUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.geotools.map.Layer;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Event 108, which the library sends when captured features are deleted. */
public class FeaturesDeletedEventTest
{
    @TempDir
    Path dir;

    @Test
    void undoIsEnabledAfterADelete() throws Exception
    {
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("VAL", new int[] { GisUtils.INTEGER, 0 });
        // The layer's ID comes from the file name "pts", and its feature IDs start with it, as the
        // "pts.1" check below shows.
        Layer layer = ShapefileHelper.create(dir.resolve("pts.shp").toFile(), GisUtils.LTYPE_POINTS, DefaultGeographicCRS.WGS84, attrs);
        ShapefileHelper.add(layer, new Object[] { new GeometryFactory().createMultiPoint(new Coordinate[] { new Coordinate(1, 1) }) });
        MapController mc = new MapController();
        mc.getMapData().addMapLayer(layer);
        FeaturesCapture fc = new FeaturesCapture(mc);
        // The envelope from 0.9 to 1.1 on both axes surrounds the only point (1, 1), so the
        // capture holds exactly that feature.
        fc.init(new Envelope(0.9, 1.1, 0.9, 1.1), "pts");
        mc.getMapData().setFeaturesCapture(fc);
        MainFrame frame = frameWithMenuAndToolbars();
        frame.getMainMenu().updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_CLOSE, false); // as the frame starts
        mc.addObserver(frame.getMainMenu()); // as MainFrame.initActivePrj does
        // A one-element array lets the lambda below store the event, because a lambda can only
        // capture effectively final locals.
        final MapEvent[] sent = new MapEvent[1];
        mc.addObserver((obj, arg) -> sent[0] = (MapEvent) arg);
        mc.getMapData().deleteCapturedFeaturesFromStorage();
        assertEquals(108, sent[0].getEventType());
        assertEquals("pts.1", sent[0].getEventParamsAsMap().get("fids"));
        assertTrue(frame.getMainMenu().getMenuItemByName(MainMenu.EDIT_UNDO).isEnabled());
        assertTrue(frame.getEditToolbar().getButtonByName(MainMenu.EDIT_UNDO).isEnabled());
    }

    /**
     * The menu and the toolbars that MainMenu.update sets, built in the order of MainFrame.guiInit on a frame made
     * without its JFrame constructor, which needs a screen.
     */
    private static MainFrame frameWithMenuAndToolbars() throws Exception
    {
        // The serialization constructor runs only Object's no-argument constructor. None of
        // MainFrame's own setup runs, so its fields keep their defaults until set below.
        MainFrame frame = (MainFrame) sun.reflect.ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(MainFrame.class, Object.class.getDeclaredConstructor()).newInstance();
        set(frame, "mainMenu", new MainMenu(frame));
        set(frame, "prjToolbar", new PrjToolbar(frame));
        set(frame, "viewToolbar", new ViewToolbar(frame));
        set(frame, "editToolbar", new EditToolbar(frame));
        return frame;
    }

    private static void set(MainFrame frame, String name, Object value) throws Exception
    {
        Field field = MainFrame.class.getDeclaredField(name);
        // getDeclaredField finds the field whatever its access, and setAccessible lets field.set
        // write it from this test class.
        field.setAccessible(true);
        field.set(frame, value);
    }

    @Test
    void deletedFeaturesLeaveEveryAlternativeButTheLayerStays()
    {
        SpatialAlts alts = new SpatialAlts((Project) null);
        alts.addAlternative("roads only");
        alts.addFeatures("roads and sites", "sites", new ArrayList<String>(Arrays.asList("sites.1", "sites.2")));
        alts.addFeatures("sites", "sites", new ArrayList<String>(Arrays.asList("sites.2", "sites.3")));
        alts.addFeatures("roads only", "roads", new ArrayList<String>(Arrays.asList("roads.1")));

        // "sites.2" is in two alternatives. "roads and sites" goes from sites.1, sites.2 to
        // sites.1, and "sites" goes from sites.2, sites.3 to sites.3. "roads only" holds the roads
        // layer, so it keeps roads.1.
        assertTrue(alts.deleteFeatures("sites", new ArrayList<String>(Arrays.asList("sites.2"))));
        assertEquals(Arrays.asList("sites.1"), alts.getAlternativeLayerFids("roads and sites", "sites"));
        assertEquals(Arrays.asList("sites.3"), alts.getAlternativeLayerFids("sites", "sites"));
        assertEquals(Arrays.asList("roads.1"), alts.getAlternativeLayerFids("roads only", "roads"));
        assertFalse(alts.getAlternativeLids("sites").isEmpty());
    }
}
