/*
 * Builds named color themes from fixed lists of opaque RGB colors, with one static method per
 * theme, and gathers all eleven into one list. Every method creates a fresh ColorTheme and a fresh
 * list on each call, so callers receive separate instances. The bracketed number in each theme
 * name equals the count of colors that method adds, and nothing derives it automatically.
 */
package com.talvalor.gislib3.legend;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorThemeFactory
{

    /**
     * Adds eight colors, matching the "[8]" in the name, and passes the second constructor
     * argument empty, as every theme below does. The list order is the order handed to setColors.
     */
    public static ColorTheme createDarkTheme()
    {
        ColorTheme theme = new ColorTheme("DarkTheme [8]", "");
        List<Color> colors = new ArrayList<Color>(8);

        colors.add(new Color(121, 198, 175));
        colors.add(new Color(233, 161, 106));
        colors.add(new Color(174, 171, 210));
        colors.add(new Color(241, 129, 186));
        colors.add(new Color(165, 203, 123));
        colors.add(new Color(240, 206, 106));
        colors.add(new Color(203, 174, 122));
        // Equal red, green and blue components make this last entry a grey; Pastel 1, Pastel 2 and
        // Set1 also end with a grey.
        colors.add(new Color(165, 165, 165));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds nine colors for "[9]". The ArrayList capacity of 9 only pre-sizes storage and neither
     * limits nor pads the list.
     */
    public static ColorTheme createPastel1Theme()
    {
        ColorTheme theme = new ColorTheme("Pastel 1 [9]", "");
        List<Color> colors = new ArrayList<Color>(9);

        colors.add(new Color(253, 210, 207));
        colors.add(new Color(210, 225, 238));
        colors.add(new Color(225, 243, 221));
        colors.add(new Color(236, 224, 239));
        colors.add(new Color(254, 233, 202));
        colors.add(new Color(255, 255, 225));
        colors.add(new Color(239, 231, 216));
        colors.add(new Color(254, 233, 244));
        colors.add(new Color(247, 247, 247));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds eight colors for "[8]". As in every theme, each component stays within the 0 to 255
     * range that Color(int, int, int) requires; a value outside it would throw
     * IllegalArgumentException.
     */
    public static ColorTheme createPastel2Theme()
    {
        ColorTheme theme = new ColorTheme("Pastel 2 [8]", "");
        List<Color> colors = new ArrayList<Color>(8);

        colors.add(new Color(210, 238, 226));
        colors.add(new Color(254, 226, 206));
        colors.add(new Color(224, 230, 241));
        colors.add(new Color(249, 224, 239));
        colors.add(new Color(240, 249, 223));
        colors.add(new Color(255, 247, 207));
        colors.add(new Color(247, 238, 225));
        colors.add(new Color(225, 225, 225));

        theme.setColors(colors);

        return theme;
    }

    public static ColorTheme createSuperChillTheme()
    {
        ColorTheme theme = new ColorTheme("Super-Chill [7]", "");
        // The capacity of 8 is only a sizing hint. Exactly seven colors are added, matching "[7]"
        // in the name.
        List<Color> colors = new ArrayList<Color>(8);

        colors.add(new Color(106, 155, 196));
        colors.add(new Color(166, 253, 255));
        colors.add(new Color(105, 186, 203));
        colors.add(new Color(214, 219, 227));
        colors.add(new Color(148, 210, 255));
        colors.add(new Color(105, 209, 196));
        colors.add(new Color(167, 157, 255));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds nine colors for "[9]". Editing the list means updating the bracketed count in the name
     * by hand.
     */
    public static ColorTheme createSet1Theme()
    {
        ColorTheme theme = new ColorTheme("Set1 [9]", "");
        List<Color> colors = new ArrayList<Color>(9);

        colors.add(new Color(239, 120, 121));
        colors.add(new Color(137, 179, 213));
        colors.add(new Color(150, 208, 149));
        colors.add(new Color(194, 151, 201));
        colors.add(new Color(255, 180, 105));
        colors.add(new Color(255, 255, 135));
        colors.add(new Color(203, 156, 129));
        colors.add(new Color(250, 181, 217));
        colors.add(new Color(195, 195, 195));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds seven colors for "[7]", one opaque Color per RGB triple, in the order given.
     */
    public static ColorTheme createEarthTheme()
    {
        ColorTheme theme = new ColorTheme("Earth [7]", "");
        List<Color> colors = new ArrayList<Color>(7);

        colors.add(new Color(195, 195, 165));
        colors.add(new Color(124, 135, 124));
        colors.add(new Color(220, 220, 240));
        colors.add(new Color(135, 135, 165));
        colors.add(new Color(233, 226, 194));
        colors.add(new Color(205, 105, 137));
        colors.add(new Color(129, 117, 143));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds ten colors for "[10]". Its seventh color reappears as Set3's first, and its second as
     * Set6's second, so themes can share colors.
     */
    public static ColorTheme createSet2Theme()
    {
        ColorTheme theme = new ColorTheme("Set2 [10]", "");
        List<Color> colors = new ArrayList<Color>(10);

        colors.add(new Color(153, 51, 0));
        colors.add(new Color(255, 153, 102));
        colors.add(new Color(255, 204, 204));
        colors.add(new Color(238, 166, 2));
        colors.add(new Color(245, 217, 82));
        colors.add(new Color(169, 131, 65));
        colors.add(new Color(82, 90, 75));
        colors.add(new Color(79, 59, 52));
        colors.add(new Color(146, 159, 77));
        colors.add(new Color(195, 218, 114));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds ten colors for "[10]"; the first one is the same triple as Set2's seventh entry.
     */
    public static ColorTheme createSet3Theme()
    {
        ColorTheme theme = new ColorTheme("Set3 [10]", "");
        List<Color> colors = new ArrayList<Color>(10);

        colors.add(new Color(82, 90, 75));
        colors.add(new Color(64, 90, 64));
        colors.add(new Color(153, 255, 204));
        colors.add(new Color(102, 254, 153));
        colors.add(new Color(79, 162, 154));
        colors.add(new Color(181, 227, 181));
        colors.add(new Color(157, 221, 220));
        colors.add(new Color(153, 204, 204));
        colors.add(new Color(102, 153, 153));
        colors.add(new Color(144, 178, 213));


        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds ten colors for "[10]". The returned theme and its list are new, so changing them
     * affects no other caller.
     */
    public static ColorTheme createSet4Theme()
    {
        ColorTheme theme = new ColorTheme("Set4 [10]", "");
        List<Color> colors = new ArrayList<Color>(10);

        colors.add(new Color(106, 93, 183));
        colors.add(new Color(52, 38, 136));
        colors.add(new Color(115, 140, 207));
        colors.add(new Color(35, 68, 171));
        colors.add(new Color(112, 183, 229));
        colors.add(new Color(30, 107, 199));
        colors.add(new Color(2, 59, 136));
        colors.add(new Color(40, 152, 198));
        colors.add(new Color(110, 154, 179));
        colors.add(new Color(205, 214, 221));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds eight colors for "[8]". A component of 0, as in the first two entries, is within range.
     */
    public static ColorTheme createSet5Theme()
    {
        ColorTheme theme = new ColorTheme("Set5 [8]", "");
        List<Color> colors = new ArrayList<Color>(8);

        colors.add(new Color(102, 0, 102));
        colors.add(new Color(153, 0, 153));
        colors.add(new Color(90, 82, 168));
        colors.add(new Color(143, 90, 170));
        colors.add(new Color(191, 129, 144));
        colors.add(new Color(232, 106, 47));
        colors.add(new Color(255, 102, 153));
        colors.add(new Color(255, 103, 255));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Adds eight colors for "[8]", built like the others and passed to setColors once the list is
     * complete.
     */
    public static ColorTheme createSet6Theme()
    {
        ColorTheme theme = new ColorTheme("Set6 [8]", "");
        List<Color> colors = new ArrayList<Color>(8);

        colors.add(new Color(233, 110, 94));
        colors.add(new Color(255, 153, 102));
        colors.add(new Color(237, 195, 147));
        colors.add(new Color(238, 228, 219));
        colors.add(new Color(164, 124, 149));
        colors.add(new Color(162, 141, 136));
        colors.add(new Color(118, 70, 70));
        colors.add(new Color(128, 38, 61));

        theme.setColors(colors);

        return theme;
    }

    /**
     * Calls each of the eleven factory methods once, so every call yields new theme objects. The
     * list order differs from declaration order: Earth comes second and Super-Chill sits between
     * Set1 and Set2. Callers that pick a theme by index depend on this order.
     */
    public static List<ColorTheme> getAllThemes()
    {
        ArrayList<ColorTheme> themes = new ArrayList<ColorTheme>(11);

        themes.add(createDarkTheme());
        themes.add(createEarthTheme());
        themes.add(createPastel1Theme());
        themes.add(createPastel2Theme());
        themes.add(createSet1Theme());
        themes.add(createSuperChillTheme());
        themes.add(createSet2Theme());
        themes.add(createSet3Theme());
        themes.add(createSet4Theme());
        themes.add(createSet5Theme());
        themes.add(createSet6Theme());

        return themes;
    }

}
