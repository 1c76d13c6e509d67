package com.akamai.mpulse.android.network;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.MPUtilities;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Each constant has an error code, an optional exception class matched against the exception or
 * its root cause, and optional message regexes. Declaration order sets precedence in both lookups,
 * so class matches are tried before message matches.
 */
public enum MPNetworkErrorType {

	/**
	 * Errors that could not be identified more precisely; also used for unknown hosts.
	 */
	UNKNOWN(1, UnknownHostException.class, null),


	// General networking errors, first on the list.
	CONNECTION_REFUSED(2, null, new String[]{ ".*ECONNREFUSED.*"}),

	/**
	 * The "Failed to connect to" regex also lets a SocketTimeoutException carrying that message be
	 * reported as CONNECT_TIMEOUT.
	 */
	CONNECT_TIMEOUT(3, ConnectTimeoutException.class, new String[]{ ".*ETIMEDOUT.*", ".*Failed to connect to.*"}),

	SOCKET_TIMEOUT(4, SocketTimeoutException.class, new String[]{"Socket closed.*"}),

	HOST_UNREACHABLE(5, null, new String[]{ ".*EHOSTUNREACH.*"}),

	NETWORK_UNREACHABLE(6, null, new String[]{".*Network is unreachable.*", ".*ENETUNREACH.*"}),


	;

	/**
	 * The class's internal TAG which will be added to each log statement to facilitate easily
	 * filtering based upon the log-tag.
	 */
	private static final String LOG_TAG = "MPNetworkErrorType: ";

	private int _errorCode;
	private Class _exceptionClass;
	private ArrayList<Pattern> _errorStrings = new ArrayList<Pattern>();
	/**
	 * Used to tell connect timeouts apart from socket timeouts when both surface as
	 * SocketTimeoutException.
	 */
	private static Pattern connectToMessage = Pattern.compile(".*Failed to connect to.*", Pattern.CASE_INSENSITIVE);
	MPNetworkErrorType(int errorCode, Class exception, String[] errorStrings) {
		_errorCode = errorCode;
		_exceptionClass = exception;

		if (errorStrings != null && errorStrings.length > 0 ) {
			for (String error: errorStrings) {
				// Patterns are case-insensitive and use matches(), so the whole message must fit.
				// This is why most patterns are wrapped in ".*".
				Pattern errorPattern = Pattern.compile(error, Pattern.CASE_INSENSITIVE);
				_errorStrings.add(errorPattern);
			}
		}
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public Class getExceptionClass() {
		return this._exceptionClass;
	}

	public ArrayList<Pattern> getErrorStrings() {
		return _errorStrings;
	}

	/**
	 * Returns the error type associated to a Exception
	 */
	public static MPNetworkErrorType getNetworkErrorTypeFor(Exception e) {
		if (e == null) {
			Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "Trying to determine error type for exception: [null], returning UNKNOWN");
			return UNKNOWN;
		}
		Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "Trying to determine error type for exception: '" + e.getClass() + "'");
		// UNKNOWN is first in values(), so an UnknownHostException, whether direct or as the root
		// cause, always resolves to UNKNOWN.
		for (MPNetworkErrorType errorType: values()) {

			if ( errorType.getExceptionClass() != null ) {

					boolean found = false;

					// This is an exact class check; a subclass of the listed exception does not
					// match.
					if (e.getClass().equals(errorType.getExceptionClass())) {
						found = true;
					} else if (e.getCause() != null) {

						Throwable cause = MPUtilities.getRootCauseInChain(e);

						if (cause.getClass().equals(errorType.getExceptionClass())) {
							found = true;
						}
					}

				if (found) {

					// Special case to determine whether the exception is a connect or socket timeout.
					if (SOCKET_TIMEOUT.equals(errorType) && e.getMessage() != null && connectToMessage.matcher(e.getMessage()).matches()) {
						errorType = CONNECT_TIMEOUT;
					}

					return errorType;
				}

			} //closes if(errorType.getexceptionClass

		} //closes for(errorType : values)

		//If nothing is found, try to see if there is a message that matches
		if (e.getMessage() != null) {

			Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "No fitting network error found, searching based on message");
			Throwable cause = MPUtilities.getRootCauseInChain(e);
			return getNetworkErrorTypeForCause(cause.getMessage());

		} else {

			Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "No fitting network error found, and no message, returning UNKNOWN");
			return UNKNOWN;

		}
	}

	/**
	 * Returns the error type associated to a String cause.
	 */
	public static MPNetworkErrorType getNetworkErrorTypeForCause(String cause) {

		if(cause == null || cause.equals("")) {
			Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "Trying to determine error type for cause: [null or empty], returning UNKNOWN");
			return UNKNOWN;

		}

		Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "Trying to determine error type for exception message: '" + cause + "'");
		for (MPNetworkErrorType errorType: values()){

			if (errorType.getErrorStrings() != null) {

				for (Pattern error: errorType.getErrorStrings()){

					// The first constant in declaration order with a matching pattern wins.
					// UNKNOWN has no patterns, so it is only ever returned as the fallback.
					if (error.matcher(cause).matches()) {
						return errorType;
					}
				}
			}
		}

		Logger.dd("AkaSdkLogger-mpulse",LOG_TAG + "No fitting network error found, falling back to UNKNOWN(" + UNKNOWN.getErrorCode()+")");
		return UNKNOWN;
	}

	/**
	 * Determines which of the nested exceptions that did NOT return an UNKNOWN networkerror type in any of the exceptions of caused by's stack
	 */
	public static Throwable findThrowableWithIdentifiableErrorMessage(Throwable e) {
		// Walks down the cause chain until a message maps to a known type. It stops at a
		// self-referencing cause to avoid endless recursion, but it does not detect longer cycles.
		if (getNetworkErrorTypeForCause(e.getMessage()).equals(UNKNOWN) && e.getCause() != null) {

			if ( !e.equals(e.getCause()) ) {

				return findThrowableWithIdentifiableErrorMessage(e.getCause());

			} else {

				return e;
			}
		}

		return e;
	}

	/**
	 * Finds the most informative MPNetworkErrorType in all the exceptions on the stack of caused by's,
	 * since an exception further down the chain may give a better error type than an UNKNOWN one.
	 */
	public static MPNetworkErrorType findErrorTypeOnStack(Throwable e) {
		return getNetworkErrorTypeForCause(findThrowableWithIdentifiableErrorMessage(e).getMessage());

	}
}
