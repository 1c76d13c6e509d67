package com.akamai.mpulse.core.collection;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPulseInternal;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.demographics.MPDemographicsBase;
import com.akamai.mpulse.core.session.MPSession;

import java.util.ArrayList;
import java.util.List;

/**
 * A Batch is a set of collected Beacons waiting to be sent to the
 * Collector. This class handles the serialization of all Beacons
 * and Session into a single byte array to be sent with a single
 * HTTP request.
 */

public class MPBatch {

	// Log object tag
	private static final String LOG_TAG = "MPBatch";

	// All of the beacon(s) for this batch
	private List<MPBeacon> _beacons = null;

	/**
	 * Construct a batch with all of the beacons
	 */

	public MPBatch(List<MPBeacon> data) {
		// The list is held by reference, not copied, so changes made by the caller before
		// serialize() runs appear in the batch.
		_beacons = data;
	}

	/**
	 * Creates a Batch message to be sent to the Beacon Server
	 * by gathering and serializing all of the data that we
	 * have accumulated in this batch.
	 * @return the serialized bytes of the batch
	 */

	public byte[] serialize() throws Exception {

		// Create a builder
		// The session is included with every
		// batch in some capacity.
		ClientBeaconBatch.Builder clientBatch = new ClientBeaconBatch.Builder();

		// Get the config/demographics for shortcut access
		MPConfig config = MPConfig.sharedInstance();
		MPDemographicsBase demo = MPDemographicsBase.sharedInstance();

		// Populate the batch
		clientBatch.boomerang_version = MPulseInternal.MPULSE_BUILD_VERSION_NUMBER;
		clientBatch.api_key = config.getAPIKey();

		// Without demographics the device, OS, carrier and app version fields stay unset; the
		// batch is still built.
		if(demo != null) {
			clientBatch.manufacturer = demo.getDeviceManufacturer();
			clientBatch.device = demo.getDeviceModel();
			clientBatch.type = demo.getDeviceType();
			clientBatch.os = demo.getOSVersion();
			String carrier = demo.getCarrierName();
			// A null carrier leaves isp at its builder default.
			if (carrier != null) {
				clientBatch.isp = carrier;
			}

			// Only SecurityException is caught, so a missing permission drops just connection_type
			// and the rest of the batch still goes out.
			try	{
				//Getting connection type can fail if ACCESS_NETWORK_STATE is not enabled.
				clientBatch.connection_type = demo.getConnectionType();
			} catch (SecurityException ex) {
				Logger.dd(LOG_TAG + " Connection state could not be fetched, please enable ACCESS_NETWORK_STATE permissions");
			}
			clientBatch.site_version = demo.getApplicationVersion();
		}

		// Serialize the session
		clientBatch.session = this.serializeSession();

		// The beacon records
		clientBatch.beacon_records = new ArrayList<ClientBeaconBatch.ClientBeaconRecord>();

		// Serialize all of the beacon records
		for(MPBeacon beacon : _beacons) {
			// Each beacon fills a fresh record builder; a beacon that throws aborts the whole
			// serialize() call.
			ClientBeaconBatch.ClientBeaconRecord.Builder record = new ClientBeaconBatch.ClientBeaconRecord.Builder();
			beacon.serialize(record);
			clientBatch.beacon_records.add(record.build());
		}

		// Build the final batch and serialize it to bytes
		// before passing it off to the peer
		return clientBatch.build().toByteArray();
	}

	/**
	 * Serialize the session information into a SessionInfo protobuf
	 * @return the SessionInfo protobuf, or null if there is no started session
	 */

	private ClientBeaconBatch.SessionInfo serializeSession() {

		// Get the session
		MPSession session = MPSession.sharedInstance();
		// Null here leaves the session field unset, so a batch without a started session still
		// carries device data and beacon records.
		if(session.getID() == null || session.isStarted() == false) {
			Logger.dd(LOG_TAG + " No session (ID: " + session.getID() + ", started: " + session.isStarted() + ")");
			return null;
		}
		Logger.dd(LOG_TAG + " Serializing session (ID: " + session.getID() + ", started: " + session.isStarted() + ")");

		// Create a builder
		ClientBeaconBatch.SessionInfo.Builder sessionInfo = new ClientBeaconBatch.SessionInfo.Builder();

		// Populate the session
		sessionInfo.id = session.getID();
		// Start and end times are optional; a missing date leaves the field unset rather than
		// writing zero.
		if(session.getStartTime() != null) {
			sessionInfo.start_time = session.getStartTime().getTime();
		}
		if(session.getLastBeaconTime() != null) {
			sessionInfo.end_time = session.getLastBeaconTime().getTime();
		}
		sessionInfo.network_request_count_total = session.getTotalNetworkRequestCount();
		// The total duration is truncated to a whole number by the cast.
		sessionInfo.network_request_duration_total = (long) session.getTotalNetworkRequestDuration();

		// Build and return it
		return sessionInfo.build();
	}
}
