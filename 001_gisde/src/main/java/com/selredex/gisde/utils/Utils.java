package com.selredex.gisde.utils;

import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Utils {

    /**
     * Get map layer type as string
     * @param type map layer type
     * @return map layer type as string
     */
    public static String getMapLayerTypeAsStr(int type) {
        // Codes 1 to 5 map to localized layer kinds; any other code gets the localized unknown
        // label.
        switch (type) {
            case GisUtils.LTYPE_POINTS:
                return I18nHelper.getLangResources().getString("lp_pointl");
            case GisUtils.LTYPE_LINES:
                return I18nHelper.getLangResources().getString("lp_linel");
            case GisUtils.LTYPE_POLYGONS:
                return I18nHelper.getLangResources().getString("lp_polyl");
            case GisUtils.LTYPE_RASTER_WIMAGE:
                return I18nHelper.getLangResources().getString("lp_imgl");
            case GisUtils.LTYPE_RASTER_GRID:
                return I18nHelper.getLangResources().getString("lp_gridl");
            default:
                return I18nHelper.getLangResources().getString("lp_unkl");
        }
    }

    /**
     * Get data type as string
     * @param type data type
     * @return data type as string
     */
    public static String getDataTypeAsStr(int type) {
        // Codes 11 to 16 map to type names; anything else is "Unknown".
        switch (type) {
            case GisUtils.INTEGER:
                return "Integer";
            case GisUtils.LONG:
                return "Long";
            case GisUtils.DOUBLE:
                return "Double";
            case GisUtils.STRING:
                return "String";
            case GisUtils.BOOLEAN:
                return "Boolean";
            case GisUtils.DATE:
                return "Date";
            default:
                return "Unknown";
        }
    }

    /**
     * Get minimum and maximum values for array
     * @param data data array
     * @return minimum and maximum values
     */
    public static Double[] getMinMax(Double[] data) {
        if (data == null)
            return null;
        Double min = null;
        Double max = null;
        for (int i = 0; i < data.length; i++) {
            Double val = data[i];
            if (val == null)
                continue;
            if (min == null && max == null) {
                min = val;
                max = val;
            } else {
                if (val < min) {
                    min = data[i];
                } else if (val > max) {
                    max = data[i];
                }
            }
        }
        // Null is returned when there is no non-null value or all values are equal. Example: {3.0,
        // null, 1.0, 5.0} gives {1.0, 5.0}, while {2.0, 2.0} gives null.
        if (min == null || max == null || min >= max)
            return null;
        return new Double[]{min, max};
    }

    /**
     * Array summation
     * @param data array of values
     * @return array summation
     */
    public static Double getSum(Double[] data) {
        if (data == null)
            return null;
        // Null entries are skipped; an empty array sums to 0.0, not null.
        Double sum = 0.0;
        for (int i = 0; i < data.length; i++) {
            Double val = data[i];
            if (val == null)
                continue;
            sum += val;
        }
        return sum;
    }

    /**
     * Average array values
     * @param data array of values
     * @return average of values
     */
    public static Double getMean(Double[] data) {
        if (data == null)
            return null;
        int count = 0;
        Double mean = 0.0;
        for (int i = 0; i < data.length; i++) {
            Double val = data[i];
            if (val == null)
                continue;
            mean += val;
            count++;
        }
        // Null entries are left out of both the total and the count, so {2.0, null, 4.0} gives
        // 3.0; with no non-null values the result is null.
        if (count <= 0)
            return null;
        return mean / count;
    }

    /**
     * Central moment of array values
     * @param data array of values
     * @param pow moment order
     * @param sample divide by n-1 instead of n
     * @return central moment
     */
    public static Double getDev(Double[] data, double pow, boolean sample) {
        if (data == null)
            return null;
        // At least three slots are needed, counted before null entries are skipped.
        if (data.length <= 2)
            return null;
        Double mean = getMean(data);
        if (mean == null)
            return null;
        int n = 0;
        // Example for {1.0, 2.0, 3.0} with pow 2: the mean is 2.0 and mk is 2.0, so the result is
        // 2/3 when sample is false and 1.0 when it is true.
        Double mk = 0.0;
        for (int i = 0; i < data.length; i++) {
            Double val = data[i];
            if (val == null)
                continue;
            Double v = val - mean;
            mk += Math.pow(v, pow);
            n++;
        }
        if (n <= 0)
            return null;
        if (sample) {
            return mk / (n - 1);
        } else {
            return mk / n;
        }
    }

    public static Double getStdDev(Double[] data) {
        // Population standard deviation: the square root of the second central moment divided by
        // n.
        Double dev = getDev(data, 2, false);
        if (dev == null)
            return null;
        return Math.sqrt(dev);
    }

    /**
     * Sample standard deviation
     */
    public static Double getStdDev2(Double[] data) {
        Double dev = getDev(data, 2, true);
        if (dev == null)
            return null;
        return Math.sqrt(dev);
    }

    public static Double getMediane(Double[] data) {
        if (data == null)
            return null;
        ArrayList<Double> vec = new ArrayList<Double>();
        for (int i = 0; i < data.length; i++) {
            Double v = data[i];
            if (v == null)
                continue;
            vec.add(data[i]);
        }
        Object[] d = vec.toArray();
        // At least three non-null values are required.
        if (d.length <= 2)
            return null;
        Arrays.sort(d);
        // For an even count the upper of the two middle values is taken: {4.0, 1.0, 3.0, 2.0}
        // sorts to {1.0, 2.0, 3.0, 4.0}, and index 2 gives 3.0.
        int index = (int) Math.floor(d.length / 2);
        return (Double) d[index];
    }

    public static Double getSkeweness(Double[] data) {
        Double m3 = getDev(data, 3, false);
        Double m2 = getDev(data, 2, false);
        if (m3 == null || m2 == null)
            return null;
        // A zero second moment means all values are equal; returning null avoids dividing by zero.
        if (m2 <= 0)
            return null;
        // Population skewness m3 / m2^1.5. It is 0 for symmetric data such as {1.0, 2.0, 3.0}.
        return m3 / Math.pow(m2, 1.5);
    }

    public static Double getKurtosis(Double[] data) {
        Double m4 = getDev(data, 4, false);
        Double m2 = getDev(data, 2, false);
        if (m4 == null || m2 == null)
            return null;
        if (m2 <= 0)
            return null;
        // Subtracting 3 gives excess kurtosis, which is 0 for a normal distribution.
        return (m4 / Math.pow(m2, 2)) - 3;
    }

    public static ArrayList<String> getVecUnion(ArrayList<String> vec1, ArrayList<String> vec2) {
        // Only the keys matter: duplicates collapse, and the result order follows the hash map
        // rather than either input. Null lists count as empty.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (vec1 != null) {
            for (int i = 0; i < vec1.size(); i++) {
                map.put(vec1.get(i), i);
            }
        }
        if (vec2 != null) {
            for (int i = 0; i < vec2.size(); i++) {
                map.put(vec2.get(i), i);
            }
        }
        return new ArrayList<String>(map.keySet());
    }

    public static ArrayList<String> convertStrToVec(String str) {
        if (str != null && str.trim().length() > 0) {
            // Parts are not trimmed, so "a, b" gives "a" and " b". Trailing empty parts are
            // dropped by split.
            String[] arr = str.split(",");
            ArrayList<String> vec = new ArrayList<String>();
            vec.addAll(Arrays.asList(arr));
            return vec;
        } else {
            return null;
        }
    }

    /**
     * Get formatted text for XML file
     * @return formatted text for XML file
     */
    public static String getXmlFormattedText(String text) {
        if (text != null && text.trim().length() > 0) {
            // The ampersand must be replaced first. Otherwise the entities produced by the later
            // replacements would be escaped again, turning "<" into "&amp;lt;".
            text = text.replaceAll("&", "&amp;");
            text = text.replaceAll("<", "&lt;");
            text = text.replaceAll(">", "&gt;");
            text = text.replaceAll("'", "&apos;");
            text = text.replaceAll("\"", "&quot;");
            return text;
        }
        return null;
    }

    /**
     * Add file extension (e.g. tif)
     * @param fname file name
     * @param ext file extension
     * @return file name with extension
     */
    public static String addExtensionToFileName(String fname, String ext) {
        if (fname == null || fname.trim().length() <= 0)
            return fname;
        if (ext == null || ext.trim().length() <= 0)
            return fname;
        // The extension is passed without a dot and compared ignoring case. With "tif", "map.TIF"
        // stays as is, while "map.png" becomes "map.png.tif".
        int index = fname.lastIndexOf('.');
        if (index == -1) {
            return fname + "." + ext;
        } else {
            String ss = fname.substring(index + 1);
            if (!ext.equalsIgnoreCase(ss)) {
                return fname + "." + ext;
            } else {
                return fname;
            }
        }
    }

    /**
     * Check forbidden symbols in a string
     * @param name string for checking
     * @param restrictDot point
     * @param restrictAmp ampersand
     * @param restrictBlank blank
     * @param restrictMath mathematical symbols
     * @param restrictSpec special symbols
     * @param restrictBracket single brackets
     * @return true if string is valid, otherwise false
     */
    public static boolean isValidName(String name, boolean restrictDot, boolean restrictAmp, boolean restrictBlank, boolean restrictMath, boolean restrictSpec, boolean restrictBracket) {
        if (name == null || name.trim().length() <= 0)
            return false;
        // These characters are rejected whatever the flags say; the flags only add further
        // restrictions.
        if (name.indexOf("<") != -1)
            return false;
        if (name.indexOf(">") != -1)
            return false;
        if (name.indexOf("'") != -1)
            return false;
        if (name.indexOf("\"") != -1)
            return false;
        if (name.indexOf("\\") != -1)
            return false;
        if (name.indexOf("/") != -1)
            return false;
        if (name.indexOf("|") != -1)
            return false;
        if (name.indexOf("?") != -1)
            return false;
        if (name.indexOf(":") != -1)
            return false;
        if (name.indexOf(";") != -1)
            return false;
        if (name.indexOf("*") != -1)
            return false;
        if (name.indexOf(",") != -1)
            return false;
        if (restrictDot && name.indexOf(".") != -1)
            return false;
        if (restrictAmp && name.indexOf("&") != -1)
            return false;
        if (restrictBlank && name.indexOf(" ") != -1)
            return false;
        if (restrictMath) {
            if (name.indexOf("+") != -1)
                return false;
            if (name.indexOf("-") != -1)
                return false;
            if (name.indexOf("=") != -1)
                return false;
            if (name.indexOf("%") != -1)
                return false;
        }
        if (restrictSpec) {
            if (name.indexOf("~") != -1)
                return false;
            if (name.indexOf("@") != -1)
                return false;
            if (name.indexOf("^") != -1)
                return false;
            if (name.indexOf("$") != -1)
                return false;
            if (name.indexOf("#") != -1)
                return false;
            if (name.indexOf("!") != -1)
                return false;
        }
        if (restrictBracket) {
            if (name.indexOf("(") != -1)
                return false;
            if (name.indexOf(")") != -1)
                return false;
            if (name.indexOf("[") != -1)
                return false;
            if (name.indexOf("]") != -1)
                return false;
        }
        return true;
    }

    /**
     * Copy file in other location
     * @param source full file path
     * @param destination destination folder
     * @throws java.lang.Exception
     */
    public static void copyFileTo(String source, String destination) throws Exception {
        File srcFile = new File(source);
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(srcFile).getChannel();
            // The destination is a folder. The copy keeps the source file name and replaces an
            // existing file of that name.
            File dstFile = new File(destination, srcFile.getName());
            out = new FileOutputStream(dstFile).getChannel();
            // One transfer may move fewer bytes than asked (e.g. at most 2 GB), so it is repeated
            // until the whole file is copied.
            long pos = 0;
            long size = in.size();
            while (pos < size) {
                pos += in.transferTo(pos, size - pos, out);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Delete file
     * @param fname full file path
     * @return true if file is deleted, otherwise false
     * @throws java.lang.Exception
     */
    public static boolean deleteFile(String fname) throws Exception {
        File f = new File(fname);
        // Failure is reported by a false result, not by an exception.
        return f.delete();
    }

}
