package com.akamai.mpulse.core.collection;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.config.MPConfig;
import com.akamai.mpulse.core.session.MPSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * The MPBatchTransport does the work of sending a MPBatch to
 * the specified URL (in our case it should be the Akamai
 * Collector), including HTTP re-tries, etc.
 *
 */

public class MPBatchTransport
{
	// Log object tag
	private static final String LOG_TAG = "MPBatchTransport";

	// Maximum number of HTTP retries
	private static final int MAX_RETRIES = 5;

	// Time in milliseconds to time out an HTTP request
	private static final int HTTP_TIMEOUT = 10000;

	// Interval (in milliseconds) between one retry and the next
	private static final int RETRY_INTERVAL = 1000;


	/**
	 * Try to send a Batch to the configured beacon URL, including retries
	 *
	 * @param beacons The list of beacons whose bytes should be sent
	 */

	public void sendBatch(ArrayList<MPBeacon> beacons)throws Exception
	{
		//Bail early if there is no Session ongoing
		MPSession session = MPSession.sharedInstance();
		// Without a started session nothing is serialized or sent, and the beacons are not kept
		// here.
		if (! session.isStarted()) {
			return;
		}

		// Create a batch from the current Beacons,
		// and then serialize it into bytes to send
		// to the Gateway shortly
		Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Serializing " + beacons.size() + " record(s)...");
		MPBatch batch = new MPBatch(beacons);
		byte[] msgBytes = batch.serialize();
		Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Serialized " + beacons.size() +" record(s) to " + msgBytes.length + " bytes");

		// Keep track of when the last batch has been sent
		session.notifyBatchHasBeenSent();

		// Try to send
		boolean result = sendWithRetries(MPConfig.sharedInstance().getBeaconURL(), msgBytes);
		if (result) {
			Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Successfully sent " + beacons.size() + " record(s) to the server.");
		}
	}

	/**
	 * @param url   The URL to send to
	 * @param msgBytes   The raw bytes to send in this POST operation
	 * @return true if the server accepted the batch, false otherwise
	 */

	private boolean sendWithRetries(URL url,  byte[] msgBytes) throws Exception
	{
		// MAX_RETRIES counts total attempts, not retries after the first: 5 means one try plus up
		// to 4 more.
		int remainingTries = MAX_RETRIES;

		// Try one or more times
		while((remainingTries--) > 0) {

			// Sleep if this isn't the first try
			if(remainingTries < (MAX_RETRIES - 1)) {
				// Skipped on the first pass, when remainingTries is 4 after the decrement; later
				// passes wait 1000 ms, so a full failure adds about 4 seconds of sleep.
				Thread.sleep(RETRY_INTERVAL);
			}

			// Try once
			try {

				// Open a new connection for each HTTP request
				Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Opening connection to Collector: '" + url.toString() + "'");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(HTTP_TIMEOUT);
				connection.setReadTimeout(HTTP_TIMEOUT);
				connection.setDoOutput(true);
				// Only the status code is read; input stays enabled, since getResponseCode needs it.
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-octet-stream");
				// The header must match the body, which is gzip-compressed below before writing.
				connection.setRequestProperty("Content-Encoding", "gzip");
				connection.setRequestProperty("x-akamai-log", "false");
				connection.connect();

				// Write the message out to the collector
				OutputStream conOut = connection.getOutputStream();

				// All messages are gzip'd to save bandwidth
				ByteArrayOutputStream gzipByteArrayOs = new ByteArrayOutputStream();
				GZIPOutputStream gzipOs = new GZIPOutputStream(gzipByteArrayOs);
				// And finally, write the body
				gzipOs.write(msgBytes);
				gzipOs.flush();
				// close() writes the gzip trailer; reading the byte array before this would give a
				// truncated stream.
				gzipOs.close();
				gzipByteArrayOs.close();

				conOut.write(gzipByteArrayOs.toByteArray());
				conOut.flush();
				conOut.close();

				// Determine the response
				int code = connection.getResponseCode();

				// What was their response?
				if(code == 200 || code == 204) {
					// Only 200 and 204 count as accepted; any other code, including other 2xx, is
					// retried.
					return true; // Success
				}
				else {
					Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Unexpected status code " + code + "; re-trying.");
					// Continue to re-try...
				}

			}
			catch(IOException io) {
				Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " HTTP request failed; re-trying.", io);
			}
			catch(Exception ex) {
				// Other exceptions are also retried, so a failing attempt never ends the loop
				// early except by returning.
				Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " An exception occurred sending a beacon.", ex);
			}
		}

		// Reached after all attempts fail; the batch is not kept for a later send.
		return false;
	}
}
