/*
 * Parses one dimension entry from a JSON string into name, index, type, label, data type and an
 * optional page group. It also carries two mutable flags recording whether a responder was
 * injected and whether its beacon was sent. Equality compares the six parsed fields null-safely
 * and ignores the two flags.
 */
package com.akamai.mpulse.core.config;

import com.akamai.android.sdk.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation for a single Dimension of mPulse.
 */
public class MPConfigDimension
{
	public final static int MAX = 10;
	
    public MPConfigDimension(String jsonStr)
    {
        initWithJson(jsonStr);
    }

    private void initWithJson(String jsonStr)
    {
        // A null string leaves every field at its default: null strings, index 0 and both flags
        // false.
        if (jsonStr == null)
        {
            return;
        }

        try
        {
            JSONObject currJSON = new JSONObject(jsonStr);

            // Absent keys give null, or 0 for index. A value that cannot be read as the required
            // type throws JSONException, after which fields read earlier keep their values and the
            // rest stay at defaults.
            _name = currJSON.has("name") ? currJSON.getString("name") : null;
            _index = currJSON.has("index") ? currJSON.getInt("index") : 0;
            _type = currJSON.has("type") ? currJSON.getString("type") : null;
            _label = currJSON.has("label") ? currJSON.getString("label") : null;
            _dataType = currJSON.has("dataType") ? currJSON.getString("dataType") : null;
            // pageGroup is assigned only when present, so it stays null otherwise.
            if (currJSON.has("pageGroup"))
            {
                _pageGroup = currJSON.getString("pageGroup");
            }

        }
        catch (JSONException exp)
        {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " JSONException from initWithJson", exp);
        }

        // Both flags start false for every non-null input, including one that failed to parse.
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
        return "[MPConfigDimension: beacon sent " + beaconSent + ", pageGroup= " + _pageGroup + ", name= " + _name +
                ", index= " + _index + ", type= " + _type + ", label= " + _label + ", dataType= " + _dataType + "]";
    }

    @Override
    public int hashCode()
    {
        // Leaves out _index and the flags. Equal dimensions also match on these five strings, so
        // equal objects still share a hash code.
        return Arrays.hashCode(new Object[] { _name, _type, _label, _dataType, _pageGroup });
    }

    public boolean isEqualToDimension(MPConfigDimension otherDimension)
    {
        if (otherDimension == null)
        {
            return false;
        }

        // Each string field matches when both sides are null or both hold equal text, and the
        // index must match too.
        boolean intEq = _index == otherDimension.getIndex();
        boolean nameEq = (_name == null && otherDimension.getName() == null) ||
                (_name != null && _name.equals(otherDimension.getName()));
        boolean typeEq = (_type == null && otherDimension.getType() == null) ||
                (_type != null && _type.equals(otherDimension.getType()));

        boolean labelEq = (_label == null && otherDimension.getLabel() == null) ||
                (_label != null && _label.equals(otherDimension.getLabel()));

        boolean dataTypeEq = (_dataType == null && otherDimension.getDataType() == null) ||
                (_dataType != null && _dataType.equals(otherDimension.getDataType()));
        
        boolean pageGroupEq = (_pageGroup == null && otherDimension.getPageGroup() == null) ||
                (_pageGroup != null && _pageGroup.equals(otherDimension.getPageGroup()));

        return (intEq && nameEq && typeEq && labelEq && dataTypeEq && pageGroupEq);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MPConfigDimension)
        {
            return this.isEqualToDimension((MPConfigDimension) obj);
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

    public String getPageGroup()
    {
        return _pageGroup;
    }

    /**
     * The flags take no part in equals or hashCode, so changing them does not alter how the object
     * compares or hashes.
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
    private String _pageGroup;

    private boolean _hasResponderInjected;
    private boolean _beaconSent;
    
    private static final String LOG_TAG = "MPConfigDimension";
}
