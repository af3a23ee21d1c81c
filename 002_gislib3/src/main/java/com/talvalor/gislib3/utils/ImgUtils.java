package com.talvalor.gislib3.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Colour, font, paint, stroke and icon helpers. Colours and fonts are written as comma-separated
 * text that can stand in XML and inside JSON arrays or strings.
 */
public class ImgUtils
{
    /**
     * Example: "255,0,0,200" (red, green, blue, alpha).
     */
    public static String colorToStr(Color c)
    {
        return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha();
    }

    /**
     * The inverse of colorToStr; "r,g,b" without alpha gives an opaque colour.
     */
    public static Color strToColor(String str)
    {
        String[] parts = str.split(",");
        int alpha = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
        return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                         Integer.parseInt(parts[2].trim()), alpha);
    }

    /**
     * The same colour with the given alpha.
     */
    public static Color createColor(Color c, int alpha)
    {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /**
     * Example: "Arial,0,10" (name, style, size).
     */
    public static String fontToStr(Font f)
    {
        return f.getName() + "," + f.getStyle() + "," + f.getSize();
    }

    /**
     * The inverse of fontToStr.
     */
    public static Font strToFont(String str)
    {
        String[] parts = str.split(",");
        return new Font(parts[0], Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }

    /**
     * A paint that tiles the image.
     */
    public static Paint createPaint(BufferedImage img)
    {
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * A stroke of the given width with the dash pattern in pixels; a null or empty pattern gives a
     * solid line.
     */
    public static Stroke createStoke(int[] dash, int width)
    {
        if (dash == null || dash.length <= 0)
            return new BasicStroke(width);
        float[] fdash = new float[dash.length];
        for (int i = 0; i < dash.length; i++)
            fdash[i] = dash[i];
        return new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, fdash, 0f);
    }

    /**
     * Loads an icon from the classpath; the path, such as "img/selection.png", is relative to the
     * library's root package com/talvalor/gislib3. Returns null when it is missing.
     */
    public static ImageIcon createImageIcon(String path)
    {
        URL url = ImgUtils.class.getResource("/com/talvalor/gislib3/" + path);
        if (url == null)
        {
            System.err.println("ImgUtils.createImageIcon - not found: " + path);
            return null;
        }
        return new ImageIcon(url);
    }
}
