/*
 * Times one outgoing network request and reports it as a beacon. The start is the base beacon
 * timestamp. The request is closed either by endRequestWithBytes for a response or by
 * setNetworkError for a failure. Each of these stamps an end time, derives the duration from the
 * timestamp, and queues this beacon on the shared collector. serialize later adds the duration,
 * the URL and any nonzero error code to the record that the base class builds.
 */
package com.akamai.mpulse.android.beacons;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

import java.net.URL;
import java.util.Date;

@PublicApi
@Keep
public class MPApiNetworkRequestBeacon extends MPBeacon {
	
	private static final String LOG_TAG = "MPApiNetworkRequestBeacon";

	/**
	 * Lets resetTimestamp restart the timing only on its first call.
	 */
	private boolean _hasResetTimeStamp = false;
	
	// duration of the request in milliseconds
	private int _duration;

	// time that the request ended
	private Date _endTime;

	// size of the data returned in the response in bytes
	private long _contentSize;

	// network error code (0=no error)
	private int _networkErrorCode;

	// error message (if any), otherwise empty
	private String _errorMessage;

	// URL of the resource that was fetched
	private String _url;

	/**
	 * Keeps the URL as its string form, and a null URL throws a NullPointerException here. Error
	 * fields start as no error, so a beacon ended by endRequestWithBytes reports none.
	 */
	public MPApiNetworkRequestBeacon(URL url) {
		this._url = url.toExternalForm();
		this._networkErrorCode = 0;
		this._errorMessage = "";
		Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Initialized network beacon: " + this);
	}
	
	@PublicApi
	@Keep
	public void endRequestWithBytes(int contentSize) {
		// The duration is the end time minus the base timestamp in milliseconds, cast to int; for
		// example, a timestamp of 1000 and an end of 1250 give 250.
		this._endTime = new Date();
		this._contentSize = contentSize;
        // update the duration based on the new _endTime
        this._duration = (int)(_endTime.getTime() - getTimestamp().getTime());
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Adding \"success\" network beacon: " + this);
        MPBeaconCollector.sharedInstance().addBeacon(this);
    }
	
	@PublicApi
	@Keep
	public void setNetworkError(int errorCode, String errorMessage) {
		// Uses the same end-time and duration step as endRequestWithBytes but records the error
		// instead of a size; content size keeps whatever was set before, which is zero by default.
		this._endTime = new Date();
		this._networkErrorCode = errorCode;
		this._errorMessage = errorMessage;
        // update the duration based on the new _endTime
        this._duration = (int)(_endTime.getTime() - getTimestamp().getTime());
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Adding \"failure\" network beacon: " + 
        		String.format("[URL=%s, contentSize=%d, duration=%d, ErrorCode=%d]", _url, _contentSize, _duration, _networkErrorCode));
        MPBeaconCollector.sharedInstance().addBeacon(this);
    }
	
	@Override
	public String toString() {
		return "[MPApiNetworkRequestBeacon: " +
			"URL='" + _url + "'" + 
			", duration=" + _duration +
			", timeStamp=" + getTimestamp() +
			", errorCode=" + _networkErrorCode +
			", errorMessage='" + _errorMessage + "'" + 
			", contentSize=" + _contentSize +  
			"]";
	}
	
	
	/**
	 * Only the first call resets the base timestamp, so durations are measured from that first
	 * reset and later calls have no effect.
	 */
	@Override
	@PublicApi
	@Keep
	public void resetTimestamp() {
		if(!_hasResetTimeStamp) {
			super.resetTimestamp();
			_hasResetTimeStamp = true;
		}
	}
	
	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public int getNetworkErrorCode() {
		return _networkErrorCode;
	}

	public void setNetworkErrorCode(int networkErrorCode) {
		this._networkErrorCode = networkErrorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this._errorMessage = errorMessage;
	}
    
    @Override
    public double getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }
	
    public void setContentSize(long contentSize) {
        this._contentSize = contentSize;
    }
    
	@Override
	@PublicApi
	@Keep
	public BeaconType getBeaconType() {
		return BeaconType.API_NETWORK_REQUEST;
	}
	
	@Override
	@PublicApi
	@Keep
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder arb) {
		
		// Base fields are written first; with a null builder the method then returns without
		// adding request data.
		super.serialize(arb);
		
		if(arb == null) {
			return;
		}
		
		ClientBeaconBatch.ClientBeaconRecord.ApiNetworkRequestData.Builder bldr = new ClientBeaconBatch.ClientBeaconRecord.ApiNetworkRequestData.Builder();

    	bldr.duration = this._duration;
		
		if(this._url != null) 
		{
			bldr.url = this._url;
		}
		
		// A zero code means success and leaves the field unset in the record.
		if (_networkErrorCode != 0) 
		{
	    	bldr.network_error_code = this._networkErrorCode;	    	
		}
    
		arb.api_network_request_data = bldr.build();
		
	}
	

}
