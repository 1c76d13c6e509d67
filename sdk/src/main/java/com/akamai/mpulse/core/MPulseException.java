package com.akamai.mpulse.core;

import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.localization.Exceptions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class for all mPulse exceptions.
 */
public class MPulseException extends RuntimeException {

    /**
     * The version of this serializable class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constant String used to identify the MPulse internal object has not been
     * initialized.
     */
    public static final String c_strMPulseInternalNotInitialized = "MPulseException.MPulseInternalNotInitialized";

    /**
     * Constant String used to identify the MPContext is not initialized.
     */
    public static final String c_strMPContextNotInitialized = "MPulseException.MPContextNotInitialized";

    /** Constant String containing the name of this class. */
    private static final String LOG_TAG = "MPulseException";

    /**
     * The resource bundle message identifier.
     */
    private String _messageId = null;

    /**
     * Constructs a new {@code MPulseException} with the specified detail message
     * and resource string bundle keys.
     *
     * @param theMessageId
     *            the resource string bundle key for the specified detail
     *            message.
     * @param theParams
     *            the params used individually as the values in the string
     *            resource bundle.
     */
    public MPulseException(final String theMessageId, final Object ... theParams) {
        // The message is resolved while the exception is being built, so a failed bundle lookup
        // happens at the point where the exception is created.
        super(getMessage(theMessageId, theParams));
        this._messageId = theMessageId;
    }

    /**
     * Constructs a new {@code MPulseException} with the specified detail message
     * and resource string bundle keys.
     *
     * @param theMessageId
     *            the resource string bundle key for the specified detail
     *            message.
     * @param theCause
     *            the original exception for this exception.
     * @param theParams
     *            the params used individually as the values in the string
     *            resource bundle.
     */
    public MPulseException(final String theMessageId, final Throwable theCause,
            final Object ... theParams) {
        super(getMessage(theMessageId, theParams), theCause);
        this._messageId = theMessageId;
    }

    /**
     * Returns the message identifier.
     *
     * @return the message identifier.
     */
    public String getMessageID() {
        return this._messageId;
    }

    /**
     * @param theMessageId
     *            - the resource string bundle key for the this method to look
     *            up.
     * @param theParams
     *            - used to replace any placeholders from the resource bundle.
     *            Use the formatting for MessageFormat to specify the
     *            placeholders in sequence.
     *
     * @return the localized message, or the message identifier if none is found.
     */
    private static String getMessage(final String theMessageId,
            final Object ... theParams) {
        String localizedMessage = null;
        // The bundle is looked up outside the try, so a missing bundle throws
        // MissingResourceException from this constructor instead of falling back to the key.
        ResourceBundle resourceBundle =
                ResourceBundle.getBundle(Exceptions.class.getName());
        try {
            localizedMessage = resourceBundle.getString(theMessageId);
            // With no params the bundle text is returned as is, and MessageFormat quoting such as
            // doubled apostrophes is not processed.
            if (theParams != null && theParams.length > 0) {
                MessageFormat bundleFormat =
                        new MessageFormat(localizedMessage);
                // Params fill the placeholders by position; for example "Bad {0}" with "x" gives
                // "Bad x".
                localizedMessage = bundleFormat.format(theParams);
            }
        } catch (MissingResourceException ex) {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG
                    + " No localized message for key \"" + theMessageId + "\".",
                    ex);
            // A missing key falls back to the key itself, so the exception message is never null
            // for a non-null key.
            localizedMessage = theMessageId;
        }

        return localizedMessage;
    }
}
