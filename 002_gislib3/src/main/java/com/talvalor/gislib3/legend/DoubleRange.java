/*
 * Holds a half-open numeric interval from min inclusive to max exclusive; every constructor and
 * setter rejects null bounds or a min not below max. Values of any type are tested by parsing
 * their text. Two ranges can be tested for overlap, compared, hashed, copied and written as text
 * or JSON.
 */
package com.talvalor.gislib3.legend;

import java.io.Serializable;

public class DoubleRange implements Serializable
{
    private Double min;
    private Double max;

    public DoubleRange(Double min, Double max) throws IllegalArgumentException
    {

        // Equal bounds are rejected too, since the half-open interval from min to min would hold
        // no value.
        if (min == null || max == null || min >= max)
            throw new IllegalArgumentException("Input parameters for the DoubleRange are incorrect!");

        this.min = min;
        this.max = max;
    }

    public DoubleRange(double min, double max) throws IllegalArgumentException
    {
        if (min >= max)
            throw new IllegalArgumentException("Input parameters for the DoubleRange are incorrect!");

        this.min = new Double(min);
        this.max = new Double(max);
    }

    public void setMinMax(Double min,Double max) throws IllegalArgumentException
    {

        if (min == null || max == null || min >= max)
            throw new IllegalArgumentException("Input parameters for the IntRange are incorrect!");

        this.min = min;
        this.max = max;

    }

    public void setMinMax(double min, double max) throws IllegalArgumentException
    {
        if (min >= max)
            throw new IllegalArgumentException("Input parameters for the DoubleRange are incorrect!");

        this.min = new Double(min);
        this.max = new Double(max);

    }

    public Double getMin ()
    {
        return this.min;
    }

    public Double getMax ()
    {
        return this.max;
    }

    public boolean contains (Object value)
    {
        try
        {
            // Parsing the text lets both numbers and numeric strings such as "2.5" work. A null
            // value or unparsable text throws inside the try and yields false. An Integer argument
            // lands in this overload, not the Double one.
            double dv = Double.parseDouble(value.toString());
            return contains(dv);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * For the range 0 : 10, 0 and 9.99 are contained but 10 is not, because max is exclusive.
     */
    public boolean contains (Double value)
    {
        if (value == null) return false;
        if (value < this.min) return false;
        if (value >= this.max) return false;

        return true;
    }

    public boolean contains (double value)
    {
        if (value < this.min) return false;
        if (value >= this.max) return false;

        return true;
    }

    /**
     * Asks whether the other range's min or max lies strictly inside this one, or the other range
     * covers this one, so ranges that merely touch at an endpoint do not cross.
     */
    public boolean isCrossingRange (DoubleRange range)
    {
        boolean result = false;

        if (range == null)
        {
            result = false;
        }
        else if (range.getMin() > this.min && range.getMin() < this.max)
        {
            result =  true;
        }
        else if (range.getMax() > this.min && range.getMax() < this.max)
        {
            result =  true;
        }
        else if (range.getMin() <= this.min && range.getMax() >= this.max)
        {
            // Covers the case where neither endpoint of the other range lies strictly inside, e.g.
            // this 2 : 5 and other 0 : 10.
            result =  true;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof DoubleRange)
        {
            DoubleRange range = (DoubleRange)obj;

            // Comparing with == makes 0.0 and -0.0 bounds equal, and the hashCode normalisation
            // keeps hashing consistent with that.
            if (this.min.doubleValue() == range.getMin().doubleValue() && this.max.doubleValue() == range.getMax().doubleValue())
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // + 0.0 turns -0.0 into 0.0, which equals() treats as the same bound.
        return 31 * Double.hashCode(this.min.doubleValue() + 0.0) + Double.hashCode(this.max.doubleValue() + 0.0);
    }

    @Override
    public DoubleRange clone()
    {
        // Goes through the validating constructor, which cannot throw here because the stored
        // bounds already satisfy min < max.
        return new DoubleRange(this.min.doubleValue(),this.max.doubleValue());
    }

    @Override
    public String toString()
    {
        return getMin() + " : " + getMax();
    }

    public String toJson()
    {
        return "{\"min\":" + getMin() + ",\"max\":" + getMax() + "}";
    }

}
