/*
 * Holds one list entry's id, type, name and description. toString gives the displayed label, and
 * compareTo orders entries by name.
 */
package com.selredex.gisde.ui.utils;

/**
 * Таблица описывающая элемент списка. Общая для всех форм отображающих списки.
 */
public class ListElem implements Comparable {

    public int id;
    public int type;
    public String name;
    public String descr;
    public boolean needDescr = true;

    public ListElem(int id, int type, String name, String descr)
    {
        this.id = id;
        this.type = type;
        this.name = name;
        this.descr = descr;
    }

    @Override
    public String toString()
    {
        // Example: name "A" with descr "b" gives "A - b"; a blank descr or needDescr false gives
        // "A".
        if ((descr!=null) && (descr.trim().length()>0))
        {
            if (!needDescr)
                return name;
            return name + " - " +descr;
        }
        return name;
    }

    //comparable implementation
    public int compareTo(Object o)
    {
        if (o == null) throw new ClassCastException("Object is null! Could't compare!");
        if (!(o instanceof ListElem)) throw new ClassCastException("Object is not of type ListElem!");

        ListElem edc = (ListElem)o;
        // Case-sensitive ordering by name; a null or non-ListElem argument throws
        // ClassCastException.
        return this.name.compareTo(edc.name);
    }


}
