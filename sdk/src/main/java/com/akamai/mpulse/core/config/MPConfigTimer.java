/*
 * Holds one custom timer parsed from a JSON object string, along with runtime state: separate
 * flags for the start and end responders and the beacon tied to the timer. initWithJson reads
 * name, index, type and label, defaulting to null or 0, and isEqualToTimer compares exactly those
 * four fields. equals delegates to it, and hashCode uses name, type and label, so equal timers
 * hash alike. The responder flags and beacon are left out of equality, which lets
 * MPConfigPageParams.deepCopy carry them from an old timer to an equal new one.
 */
package com.akamai.mpulse.core.config;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.beacons.MPApiCustomTimerBeacon;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MPConfigTimer {
    private String _name;
    private int _index;
    private String _type;
    private String _label;
    private boolean _hasStartTimerResponderInjected;
    private boolean _hasEndTimerResponderInjected;
    private MPApiCustomTimerBeacon _beacon;
    private static final String LOG_TAG = "MPConfigTimer";

    public MPConfigTimer(String jsonStr) {
        initWithJson(jsonStr);
    }

    /**
     * Null input returns before anything changes. After a parse, whether it succeeded or failed,
     * both responder flags are cleared, but the beacon is left as it was.
     */
    public void initWithJson(String jsonStr) {
        if (jsonStr == null) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            _name = jsonObj.has("name") ? jsonObj.getString("name") : null;
            // A missing index becomes 0, so such a timer matches one that declares "index":0 with
            // the same name, type and label.
            _index = jsonObj.has("index") ? jsonObj.getInt("index") : 0;
            _type = jsonObj.has("type") ? jsonObj.getString("type") : null;
            _label = jsonObj.has("label") ? jsonObj.getString("label") : null;
        } catch (JSONException e) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG +
                    " JSONException from initWithJson", e);
        }

        _hasStartTimerResponderInjected = false;
        _hasEndTimerResponderInjected = false;
    }

    @Override
    public String toString() {
        String hasStartTimerResponder = _hasStartTimerResponderInjected ? "YES" : "NO";
        String hasEndTimerResponder = _hasEndTimerResponderInjected ? "YES" : "NO";

        return "[MPConfigTimer: hasStartTimerResponderInjected " + hasStartTimerResponder +
                "hasEndTimerResponderInjected " + hasEndTimerResponder +
                ", beacon= " + _beacon + ", name= " + _name + ", index= " + _index +
                ", type= " + _type + ", label= " + _label + "]";
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{_name, _type, _label});
    }

    public boolean isEqualToTimer(MPConfigTimer cTimer) {
        if (cTimer == null) {
            return false;
        }

        boolean indexIsEqual = (_index == cTimer.getIndex()) ? true : false;
        // Two null names count as equal, and a null against a value does not.
        boolean nameIsEqual = (_name == null && cTimer.getName() == null ||
                (_name != null && _name.equals(cTimer.getName()))) ? true : false;
        boolean typeIsEqual = (_type == null && cTimer.getType() == null ||
                (_type != null && _type.equals(cTimer.getType()))) ? true : false;
        boolean labelIsEqual = (_label == null && cTimer.getLabel() == null ||
                (_label != null && _label.equals(cTimer.getLabel()))) ? true : false;

        return indexIsEqual && nameIsEqual && typeIsEqual && labelIsEqual;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MPConfigTimer) {
            return isEqualToTimer((MPConfigTimer) obj);
        }

        return false;
    }

    public boolean hasStartTimerResponderInjected() {
        return _hasStartTimerResponderInjected;
    }

    public void setHasStartTimerResponderInjected(boolean b) {
        _hasStartTimerResponderInjected = b;
    }

    public boolean hasEndTimerResponderInjected() {
        return _hasEndTimerResponderInjected;
    }

    public void setHasEndTimerResponderInjected(boolean b) {
        _hasEndTimerResponderInjected = b;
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

    /**
     * May be null until setBeacon is called, and deepCopy passes it on only when it is non-null.
     */
    public MPApiCustomTimerBeacon getBeacon() {
        return _beacon;
    }

    public void setBeacon(MPApiCustomTimerBeacon beacon) {
        _beacon = beacon;
    }
}
