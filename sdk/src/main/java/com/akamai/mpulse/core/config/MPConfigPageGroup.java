/*
 * Holds one page group parsed from a JSON object string, plus a runtime flag recording whether a
 * responder was injected for it. The constructor delegates to initWithJson, which reads name,
 * index, type, label, ignore and two optional parameters, with missing keys falling back to null,
 * 0 or false. isEqualToPageGroup compares index, name, type and label, and equals uses it, so the
 * injected flag, ignore and parameters never affect equality. hashCode hashes only name, type and
 * label, a subset of the compared fields, so equal groups always share a hash.
 */
package com.akamai.mpulse.core.config;

import com.akamai.android.sdk.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Page group object
public class MPConfigPageGroup {
    private String _name;
    private int _index;
    private String _type;
    private String _label;
    private Map<String, String> _pageGroupParameters; // MPulse defined parameters
    private boolean _hasResponderInjected;
    private boolean _shouldIgnore;
    private static final String LOG_TAG = "MPConfigPageGroup";

    public MPConfigPageGroup(String jsonStr) {
        initWithJson(jsonStr);
    }

    /**
     * A null string returns at once and leaves every field as it was, including the injected flag.
     * A JSONException from a key of the wrong type is reported and stops reading at that key, and
     * fields read before it keep their new values.
     */
    public void initWithJson(String jsonStr) {
        if (jsonStr == null) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            _name = jsonObj.has("name") ? jsonObj.getString("name") : null;
            // A missing index becomes 0, so {"name":"home"} equals a group that declares
            // "name":"home","index":0 explicitly.
            _index = jsonObj.has("index") ? jsonObj.getInt("index") : 0;
            _type = jsonObj.has("type") ? jsonObj.getString("type") : null;
            _label = jsonObj.has("label") ? jsonObj.getString("label") : null;
            _shouldIgnore = jsonObj.has("ignore") ? jsonObj.getBoolean("ignore") : false;
            // Each parse builds a fresh map that replaces any earlier parameters, and only the
            // keys parameter1 and parameter2 are copied into it.
            _pageGroupParameters = new HashMap<>();
            if (jsonObj.has("parameter1")) {
                _pageGroupParameters.put("parameter1", jsonObj.getString("parameter1"));
            }
            if (jsonObj.has("parameter2")) {
                _pageGroupParameters.put("parameter2", jsonObj.getString("parameter2"));
            }
        } catch (JSONException e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG +
                    " JSONException from initWithJson", e);
        }

        // Runs after a parse whether it succeeded or not, so re-initialising a group from a string
        // always clears the flag.
        _hasResponderInjected = false;
    }

    @Override
    public String toString() {
        String hasResponder = _hasResponderInjected ? "YES" : "NO";
        return "[MPConfigPageGroup: hasResponderInjected=" + hasResponder + ", name= " +
                _name + ", index= " + _index + ", type= " + _type + ", label= " + _label + "]";
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{_name, _type, _label});
    }

    public boolean isEqualToPageGroup(MPConfigPageGroup pg) {
        if (pg == null) {
            return false;
        }

        boolean indexIsEqual = (_index == pg.getIndex()) ? true : false;
        // Null-safe match: two nulls count as equal, and a null against a non-null value does not.
        boolean nameIsEqual = (_name == null && pg.getName() == null ||
                (_name != null && _name.equals(pg.getName()))) ? true : false;
        boolean typeIsEqual = (_type == null && pg.getType() == null ||
                (_type != null && _type.equals(pg.getType()))) ? true : false;
        boolean labelIsEqual = (_label == null && pg.getLabel() == null ||
                (_label != null && _label.equals(pg.getLabel()))) ? true : false;

        return indexIsEqual && nameIsEqual && typeIsEqual && labelIsEqual;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MPConfigPageGroup) {
            return isEqualToPageGroup((MPConfigPageGroup) obj);
        }

        return false;
    }

    public String getName() {
        return _name;
    }

    public int getIndex() {
        return _index;
    }

    public String getType() {
        return _type;
    }

    public String getLabel() {
        return _label;
    }

    public Map<String, String> getPageGroupParameters() {
        return _pageGroupParameters;
    }

    public boolean shouldIgnore() { return _shouldIgnore; }

    public void setPageGroupParameters(Map<String, String> newParams) {
        _pageGroupParameters = newParams;
    }

    public boolean hasResponderInjected() {
        return _hasResponderInjected;
    }

    public void setHasResponderInjected(boolean b) {
        _hasResponderInjected = b;
    }
}
