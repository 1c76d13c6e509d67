package com.akamai.mpulse.core;

import com.akamai.android.sdk.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class primarily to help various modules notify one another of
 * certain events.
 * 
 * @see MPNotificationCenterObserver
 */
public final class MPNotificationCenter {

    /**
     * An interface that can be added to the notification center to receive
     * notifications and process them.
     */
    public static interface MPNotificationCenterObserver {

        /**
         * Called when the notification occurs.
         * 
         * @param theNote - the notification that occurred.
         */
        void onNotification(MPNotification theNote);
    }

    /**
     * This class encapsulating information about the notification.
     * 
     * @see MPNotificationCenterObserver
     */
    public static final class MPNotification {

        /** The notification name */
        private String _name;

        /** Additional information about the notification */
        private Map<String, String> _userInfo;

        /**
         * Constructs a notification with the given name and userInfo.
         * 
         * @param theName - the notification name
         * @param theUserInfo - A map of additional information about the notification.
         */
        public MPNotification(
                final String theName,
                final Map<String, String> theUserInfo) {
            _name = theName;
            _userInfo = theUserInfo;
        }

        /**
         * @return - the notification name for this notification.
         */
        public String getName() {
            return _name;
        }

        /**
         * @return - additional information about the notification, maybe {@code null}.
         */
        public Map<String, String> getUserInfo() {
            return _userInfo;
        }
    }

    /** Constant String containing the name of this class. */
    private static final String LOG_TAG = "MPNotificationCenter";

    /** The single shared instance of this notification center. */
    private static final MPNotificationCenter sharedInstance = new MPNotificationCenter();

    /** Map of Notification Names and their associated listeners. */
    private final Map<String, List<MPNotificationCenterObserver>> _observers =
            new HashMap<String, List<MPNotificationCenterObserver>>();

    /**
     * Returns the shared {@code MPNotificationCenter} object.
     * @return The MPNotificationCenter singleton.
     */
    public static MPNotificationCenter defaultCenter() {

        return sharedInstance;
    }

    /**
     * Default constructor.
     */
    private MPNotificationCenter() {
        // default constructor is private so a singleton instance is accessed using defaultCenter
    }

    /**
     * Posts a notification with a given name.
     * @param theNotificationName The notification name to send to listeners of
     *          this notification.
     * @param anObject The sender of the notification; not used by this notification center.
     * @param theUserInfo  An arbitrary <String, String> Map containing additional
     *          information.
     *
     */
    public void postNotificationName(final String theNotificationName, final Object anObject,
            final Map<String, String> theUserInfo) {

        // Observers run while the lock is held, so an observer must not post or register from
        // another thread and then wait on it, or the two will deadlock.
        synchronized (_observers) {
            List<MPNotificationCenterObserver> observers =
                    _observers.get(theNotificationName);
            if (observers != null) {
                // The loop walks a copy, so an observer that calls addObserver on the same thread
                // during delivery does not break the iteration. Observers added that way miss the
                // current notification.
                List<MPNotificationCenterObserver> clonedObservers = new ArrayList<MPNotificationCenterObserver>(
                        observers);
                // One notification object is shared by every observer, so a change one observer
                // makes to the user-info map is seen by the ones after it.
                MPNotification note = new MPNotification(theNotificationName,
                        theUserInfo);
                for (MPNotificationCenterObserver observer : clonedObservers) {
                    Logger.dd(
                            "AkaSdkLogger-mpulse", LOG_TAG + " Sending notification \""
                                    + theNotificationName + "\" to observer "
                                    + observer);
                    // An exception thrown by an observer is not caught here. It stops delivery to
                    // the remaining observers and reaches the caller of postNotificationName.
                    observer.onNotification(note);
                }
            }
        }
    }

    /**
     * Registers an observer for notifications with the given name.
     *
     * @param theObserver An object registered to receive notifications.
     * @param theName The name of the notification to register for.
     */
    public void addObserver(final MPNotificationCenterObserver theObserver,
            final String theName) {

        synchronized (_observers) {
            List<MPNotificationCenterObserver> observers =
                    _observers.get(theName);
            if (observers == null) {
                observers = new ArrayList<MPNotificationCenterObserver>();
                // Because this is a HashMap, a null notification name is a valid key and can be
                // registered and posted like any other name.
                _observers.put(theName, observers);
            }
            // Registering the same observer twice for one name has no effect, so it is notified
            // once per post. The check uses equals on the observer.
            if (! observers.contains(theObserver)) {
                Logger.dd(
                        "AkaSdkLogger-mpulse",
                        LOG_TAG + " Adding observer " + theObserver + " for notification \"" + theName
                                + "\"");
                observers.add(theObserver);
            }
        }
    }

    /**
     * Clear all the observer elements and deregister them.
     */
    public void clearObservers() {
        synchronized (_observers) {
            // This drops every registration for every name, and there is no way to remove a single
            // observer.
            _observers.clear();
        }
    }
}
