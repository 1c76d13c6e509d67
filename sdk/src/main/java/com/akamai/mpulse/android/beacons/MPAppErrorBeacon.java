/*
 * Describes one application error and turns it into an error record for the beacon collector.
 * Fields left null stay out of the record. sendBeacon builds a beacon from raw arguments and drops
 * empty strings and non-positive numbers so that they remain unset. It then queues the beacon on
 * the shared collector. serialize copies only fields that are set or meaningful, but it always
 * writes the timestamp and maps source and via by index onto the record's enum types.
 */
package com.akamai.mpulse.android.beacons;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorFrame;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorSource;
import com.akamai.mpulse.core.beacons.collector.BeaconErrorVia;
import com.akamai.mpulse.core.beacons.collector.BeaconEvent;
import com.akamai.mpulse.core.beacons.collector.BeaconType;
import com.akamai.mpulse.core.collection.ClientBeaconBatch;
import com.akamai.mpulse.core.collection.MPBeaconCollector;

import java.util.List;

public class MPAppErrorBeacon extends MPBeacon {
	
	private static final String LOG_TAG = "MPAppErrorBeacon";
	
    private static final BeaconErrorSource DEFAULT_SOURCE = BeaconErrorSource.APP;
    private static final BeaconErrorVia DEFAULT_VIA = BeaconErrorVia.APP;
    private static final String DEFAULT_TYPE = "Error";

    /**
     * Number of occurrences this beacon stands for; the default of 1 is not written to the record.
     */
    private int _count = 1;
    /**
     * Boxed fields stay null until set, and serialize reads null as absent.
     */
    private Integer _code;
    private String _message;
    private String _functionName;
    private String _fileName;
    private Integer _lineNumber;
    private Integer _columnNumber;
    private String _className;
    private String _stack;
    /**
     * Type, source and via start with defaults, so a beacon built without them still reports an
     * error type, source and via.
     */
    private String _type = DEFAULT_TYPE;
    private String _extra;
    private BeaconErrorSource _source = DEFAULT_SOURCE;
    private BeaconErrorVia _via = DEFAULT_VIA;
    private List<BeaconEvent> _events;
    private List<BeaconErrorFrame> _frames;
	
	public int getCount() { return this._count; }
	
	public void setCount(int count) {
		this._count = count;
	}
	
	public Integer getCode() { return this._code; }
	
	public void setCode(int code) {
		this._code = code;
	}
	
	public String getMessage() { return this._message; }
	
	public void setMessage(String message) {
		this._message = message;
	}

	public String getFunctionName() { return this._functionName; }
	
	public void setFunctionName(String functionName) {
		this._functionName = functionName;
	}

	public String getFileName() { return this._fileName; }

	public void setFileName(String fileName) {
		this._fileName = fileName;
	}
	
	public Integer getLineNumber() { return this._lineNumber; }
	
	public void setLineNumber(int lineNumber) {
		this._lineNumber = lineNumber;
	}
	
	public Integer getColumnNumber() { return this._columnNumber; }
	
	public void setColumnNumber(int columnNumber) {
		this._columnNumber = columnNumber;
	}
	
	public String getClassName() { return this._className; }
	
	public void setClassName(String className) {
		this._className = className;
	}
	
	public String getStack() { return this._stack; }
	
	public void setStack(String stack) {
		this._stack = stack;
	}
	
	public String getType() { return this._type; }
	
	public void setType(String type) {
		this._type = type;
	}
	
	public String getExtra() { return this._extra; }
	
	public void setExtra(String extra) {
		this._extra = extra;
	}
	
	public BeaconErrorSource getSource() { return this._source; }
	
	public void setSource(BeaconErrorSource source) {
		this._source = source;
	}
	
	public BeaconErrorVia getVia() { return this._via; }
	
	public void setVia(BeaconErrorVia via) {
		this._via = via;
	}
	
	public List<BeaconEvent> getEvents() { return this._events; }
	
	public void setEvents(List<BeaconEvent> events) {
		this._events = events;
	}
	
	public List<BeaconErrorFrame> getFrames() { return this._frames; }
	
	public void setFrames(List<BeaconErrorFrame> frames) {
		this._frames = frames;
	}
	
	// overrides
	@Override
	public BeaconType getBeaconType() { return BeaconType.APP_ERROR; }
	
	@Override
	public void serialize(ClientBeaconBatch.ClientBeaconRecord.Builder br) {
		super.serialize(br);
		
		if(br == null) return;
		
		// Source and via are later looked up by position in the record's enum values; getIndex
		// counts from 1 like the wire values, so the entry is one position lower. Both must be
		// non-null and not UNKNOWN, or serialize throws outside any handler here.
		ClientBeaconBatch.ClientBeaconRecord.AppErrorData.Builder bldr = new ClientBeaconBatch.ClientBeaconRecord.AppErrorData.Builder();
		
		// A count of 1 or less is left out of the record.
		if (_count > 1) {
	    	bldr.count = this._count;	    	
	    }

		// set timestamp
		bldr.timestamp = this.getTimestamp().getTime();
		
		// Zero or negative codes are dropped, matching the filter in sendBeacon.
		if (_code != null && _code > 0) {
	    	bldr.code = this._code;
	    }

		// set message
		if (_message != null && _message.length() > 0) {
	    	bldr.message = this._message;
		}

		// set function name
		if (_functionName != null && _functionName.length() > 0) {
	    	bldr.functionName = this._functionName;
		}

		// set file name
		if (_fileName != null && _fileName.length() > 0) {
	    	bldr.fileName = this._fileName;
		}
		
		// set line number
	    if (_lineNumber != null) {
	    	bldr.lineNumber = this._lineNumber;
	    }

		// set column number
	    if (_columnNumber != null) {
	    	bldr.columnNumber = this._columnNumber;
	    }
	    
	    // set class name
		if (_className != null && _className.length() > 0) {
	    	bldr.className = this._className;
		}

		// set stack
		if (_stack != null && _stack.length() > 0) {
	    	bldr.stack = this._stack;
		}

		// set type
		if (_type != null && _type.length() > 0) {
	    	bldr.type = this._type;
		}

		// set extra
		if (_extra != null && _extra.length() > 0) {
	    	bldr.extra = this._extra;
		}

		// set source
	    bldr.source = ClientBeaconBatch.ClientBeaconRecord.AppErrorSourceType.values()[this._source.getIndex() - 1];

		// set via
	    bldr.via = ClientBeaconBatch.ClientBeaconRecord.AppErrorViaType.values()[this._via.getIndex() - 1];
		
		br.app_error_data = bldr.build();
		
	}
	
	/**
	 * Example: sendBeacon(1, 0, "", null, ...) leaves code and message null, so serialize writes
	 * neither, and the count of 1 is omitted too; count itself is stored without any filtering.
	 */
	public static void sendBeacon(int count, int code, String message, String functionName, String fileName, int lineNumber,
							int columnNumber, String className, String stack, String type, String extra,
							BeaconErrorSource source, BeaconErrorVia via) {
		
		try {
			MPAppErrorBeacon eb = new MPAppErrorBeacon();

			// set count
			eb.setCount(count);

			// set error code
		    if (code > 0) {
		    	eb.setCode(code);
		    }

			// set message
			if (message != null && message.length() > 0) {
		    	eb.setMessage(message);
			}
			
			// set function name
			if (functionName != null && functionName.length() > 0) {
		    	eb.setFunctionName(functionName);
			}

			// set file name
			if (fileName != null && fileName.length() > 0) {
		    	eb.setFileName(fileName);
			}

			// set line number
		    if (lineNumber > 0) {
		    	// Line and column numbers of zero or less stay null and are then omitted in
		    	// serialize.
		    	eb.setLineNumber(lineNumber);
		    }

			// set column number
		    if (columnNumber > 0) {
		    	eb.setColumnNumber(columnNumber);
		    }
		    
			// set class name
			if (className != null && className.length() > 0) {
		    	eb.setClassName(className);
			}

			// set stack
			if (stack != null && stack.length() > 0) {
		    	eb.setStack(stack);
			}

			// set type
			if (type != null && type.length() > 0) {
		    	eb.setType(type);
			}

			// set extra
			if (extra != null && extra.length() > 0) {
		    	eb.setExtra(extra);
			}

			// set source
			eb.setSource(source);

			// set via
			eb.setVia(via);
			
			MPBeaconCollector.sharedInstance().addBeacon(eb);
		}
		catch(Exception e) {
			// Any exception while building or queuing is logged as a warning and swallowed, so
			// callers never see the failure.
			Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Unable to send error beacon", e);
		} 		
		
	}

}
