package com.talvalor.gislib3.legend;

import java.awt.Color;
import java.util.List;

/**
 * A named list of colours from which generated legends take their fill colours in turn.
 */
public class ColorTheme
{
    private final String name;
    private final String description;
    private List<Color> colors = null;

    public ColorTheme(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public List<Color> getColors()
    {
        return colors;
    }

    /**
     * The list is kept by reference.
     */
    public void setColors(List<Color> colors)
    {
        this.colors = colors;
    }
}
