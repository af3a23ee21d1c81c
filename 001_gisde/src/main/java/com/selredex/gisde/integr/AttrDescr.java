/*
 * Describes one attribute attached to features: a name, a type code mapped to a Java class, and a
 * map from feature id to value parsed from a "fid=value" string. setAttrType must be called before
 * setAttrValues, because each value is converted with the class that is set when it is parsed.
 * Values read while the type is UNKNOWN stay strings.
 */
package com.selredex.gisde.integr;

public class AttrDescr
{
    /**
     * Type codes as written in ATTRTYPE. Any code outside 11..16 maps to a null class and leaves
     * values as strings.
     */
    public static final int UNKNOWN=10;
    public static final int INTEGER=11;
    public static final int LONG=12;
    public static final int DOUBLE=13;
    public static final int STRING=14;
    public static final int BOOLEAN=15;
    public static final int DATE=16;
    private String attrName=null;
    private Class attrType=null;
    private int attrTypeConst=UNKNOWN;
    /**
     * Keys are feature ids in input order. The map stays null until setAttrValues is given a
     * non-null string.
     */
    private java.util.LinkedHashMap<String,Object> attrValues=null;

    public AttrDescr(String attrName)
    {
        this.attrName=attrName;
        attrType=null;
        attrTypeConst=UNKNOWN;
        attrValues=null;
    }

    private Object getAttrValueAsObj(String attrValue)
    {
        // For example, "42" under INTEGER gives Integer 42, and under BOOLEAN any text but "true"
        // in any case gives false. A parse failure is printed and the raw string is kept.
        if(attrType==null) return attrValue;
        try
        {
            if(attrType.isAssignableFrom(Integer.class))
            {
                return new Integer(attrValue);
            }
            else if(attrType.isAssignableFrom(Long.class))
            {
                return new Long(attrValue);
            }
            else if(attrType.isAssignableFrom(Double.class))
            {
                return new Double(attrValue);
            }
            else if(attrType.isAssignableFrom(String.class))
            {
                return attrValue;
            }
            else if(attrType.isAssignableFrom(Boolean.class))
            {
                return Boolean.valueOf(attrValue);
            }
            else if(attrType.isAssignableFrom(java.util.Date.class))
            {
                //возможно, придеться делать собственный DateFormat
                java.text.DateFormat df=java.text.DateFormat.getDateInstance();
                // Parsed with the default-locale default date style, so the accepted text depends
                // on the JVM locale.
                return df.parse(attrValue);
            }

        }
        catch(Exception ex)
        {
            System.err.println("SpatialAlts.getAttrValueAsObj - "+ex.toString());
            return attrValue;
        }

        return attrValue;
    }

    private Class getAttributeClass(int type)
    {
        switch(type)
        {
            case INTEGER:return Integer.class;
            case LONG:return Long.class;
            case DOUBLE:return Double.class;
            case STRING:return String.class;
            case BOOLEAN:return Boolean.class;
            case DATE:return java.util.Date.class;
            default: return null;
        }
    }

    public String getAttrName()
    {
        return attrName;
    }

    public Class getAttrType()
    {
        return attrType;
    }

    public int getAttrTypeConst()
    {
        return attrTypeConst;
    }

    public void setAttrType(int attrType)
    {
        attrTypeConst=attrType;
        this.attrType=getAttributeClass(attrType);
    }

    public java.util.LinkedHashMap<String,Object> getAttrValues()
    {
        return attrValues;
    }

    public void setAttrValues(String attrValuesAsStr,String delimiter)
    {
        if(attrValuesAsStr==null)
        {
            attrValues=null;
            return;
        }
        // The delimiter is a regular expression. With ";", "a=1;b=2" yields {a=1, b=2}. A token
        // without "=" is skipped, "a=1=2" keeps only "1", and a repeated fid keeps the last value.
        // An empty string yields one empty token that is skipped, leaving an empty map rather than
        // null.
        String[] arr=attrValuesAsStr.split(delimiter);
        if((arr!=null) && (arr.length>0))
        {
            attrValues=new java.util.LinkedHashMap<String, Object>();
            for(int i=0;i<arr.length;i++)
            {
                String token=arr[i];
                if(token!=null)
                {
                    String[] arr2=token.split("=");
                    if((arr2!=null) && (arr2.length>=2))
                    {
                        attrValues.put(arr2[0], getAttrValueAsObj(arr2[1]));
                    }
                }
            }
        }
        else
        {
            attrValues=null;
        }
    }

    public Object getAttrValueByFid(String fid)
    {
        if(attrValues==null || fid==null) return null;
        return attrValues.get(fid);
    }

}
