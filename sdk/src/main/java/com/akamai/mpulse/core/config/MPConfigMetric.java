/*
 * Parses one metric entry from a JSON string into name, index, type, label and data type. Like the
 * dimension class, it carries mutable flags for responder injection and beacon sending. Equality
 * compares the parsed fields null-safely and ignores those flags.
 */
package com.akamai.mpulse.core.config;

import com.akamai.android.sdk.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation for a single Metric of mPulse.
 */
public class MPConfigMetric
{
    public MPConfigMetric(String jsonStr)
    {
        initWithJson(jsonStr);
    }
    
    private void initWithJson(String jsonStr)
    {
        // A null string leaves all fields at their defaults: null strings, index 0 and both flags
        // false.
        if (jsonStr == null)
        {
            return;
        }

        try
        {
            JSONObject currJSON = new JSONObject(jsonStr);

            // Absent keys give null, or 0 for index. A value that cannot be read as the required
            // type throws JSONException, and fields read before it keep their values.
            _name = currJSON.has("name") ? currJSON.getString("name") : null;
            _index = currJSON.has("index") ? currJSON.getInt("index") : 0;
            _type = currJSON.has("type") ? currJSON.getString("type") : null;
            _label = currJSON.has("label") ? currJSON.getString("label") : null;
            _dataType = currJSON.has("dataType") ? currJSON.getString("dataType") : null;
        }
        catch (JSONException exp)
        {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " JSONException from initWithJson", exp);
        }

        // Both flags are reset to false for every non-null input, even one that failed to parse.
        _hasResponderInjected = false;
        _beaconSent = false;
    }
    
    @Override
    public String toString()
    {
        String beaconSent = "NO";
        if (_beaconSent)
        {
            beaconSent = "YES";
        }
        return "[MPConfigMetric: beacon sent " + beaconSent + ", name= " + _name + ", index= " + _index + 
                ", type= " + _type + ", label= " + _label + ", dataType= " + _dataType + "]";
    }
    
    @Override
    public int hashCode() 
    { 
         // Omits _index and the flags. Objects equal under isEqualToMetric also match on these
         // four strings, so they get the same hash code.
         return Arrays.hashCode(new Object[] { _name, _type, _label, _dataType });
    }

    public boolean isEqualToMetric(MPConfigMetric otherMetric)
    {
        if (otherMetric == null)
        {
            return false;
        }

        // Strings match when both are null or both hold equal text, and the index must also be
        // equal.
        boolean intEq = _index == otherMetric.getIndex();
        boolean nameEq = (_name == null && otherMetric.getName() == null) ||
                (_name != null && _name.equals(otherMetric.getName()));
        boolean typeEq = (_type == null && otherMetric.getType() == null) ||
                (_type != null && _type.equals(otherMetric.getType()));

        boolean labelEq = (_label == null && otherMetric.getLabel() == null) ||
                (_label != null && _label.equals(otherMetric.getLabel()));
        
        boolean dataTypeEq = (_dataType == null && otherMetric.getDataType() == null) ||
                (_dataType != null && _dataType.equals(otherMetric.getDataType()));

        return (intEq && nameEq && typeEq && labelEq && dataTypeEq);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MPConfigMetric)
        {
            return this.isEqualToMetric((MPConfigMetric) obj);
        }
        return false;
    }
    
    public String getName()
    {
        return _name;
    }

    public int getIndex()
    {
        return _index;
    }

    public String getType()
    {
        return _type;
    }

    public String getLabel()
    {
        return _label;
    }
    
    /**
     * Not part of equals or hashCode, so updating it leaves comparisons and hashes unchanged.
     */
    public void setBeaconSent(boolean value)
    {
        _beaconSent = value;
    }

    public boolean getBeaconSent()
    {
        return _beaconSent;
    }

    public boolean hasResponderInjected()
    {
        return _hasResponderInjected;
    }

    public void setHasResponderInjected(boolean hasResponderInjected)
    {
        this._hasResponderInjected = hasResponderInjected;
    }

    public String getDataType() 
    {
        return this._dataType;
    }
    
    private String _name;
    private int _index;
    private String _type;
    private String _label;
    private String _dataType;
    private boolean _hasResponderInjected;
    private boolean _beaconSent;
    
    private static final String LOG_TAG = "MPConfigMetric";
}
