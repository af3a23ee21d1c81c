package com.talvalor.gislib3;

import java.util.EventObject;
import java.util.HashMap;

/**
 * The event that MapData and MapController pass to their observers. The type is an int code
 * (1 zoom, 2 pan, 3 selection, 4 attribute area, 5 refresh, 100-110 layer and feature changes),
 * the layer index is -1 when not applicable and the description may be null.
 */
public class MapEvent extends EventObject
{
    private final int eventType;
    private final int layerIndex;
    private final String eventDescr;

    public MapEvent(int eventType, Object source, int layerIndex, String eventDescr)
    {
        super(source);
        this.eventType = eventType;
        this.layerIndex = layerIndex;
        this.eventDescr = eventDescr;
    }

    public int getEventType()
    {
        return eventType;
    }

    public int getLayerIndex()
    {
        return layerIndex;
    }

    public String getEventDescr()
    {
        return eventDescr;
    }

    /**
     * Parses a description such as "type=Delete;lid=roads;fids=roads.1,roads.2" into its
     * key/value pairs; the fids stay one comma-separated string. Returns null when the description
     * is null or a part has no "=".
     */
    public HashMap<String, String> getEventParamsAsMap()
    {
        if (eventDescr == null)
            return null;

        HashMap<String, String> params = new HashMap<String, String>();
        for (String part : eventDescr.split(";"))
        {
            int pos = part.indexOf('=');
            if (pos <= 0)
                return null;
            params.put(part.substring(0, pos), part.substring(pos + 1));
        }
        return params;
    }
}
