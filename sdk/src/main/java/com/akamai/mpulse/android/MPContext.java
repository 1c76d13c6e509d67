package com.akamai.mpulse.android;

import android.content.Context;

import com.akamai.mpulse.core.MPulseException;

import java.lang.ref.WeakReference;

/**
 * Holds the application Context for the library without keeping it alive; callers must run
 * initializeWithContext before sharedInstance, which throws otherwise.
 */
public class MPContext {
    private WeakReference<Context> _context;
    private static final Object s_lock = new Object();

    /**
     * The shared instance of the context holder
     */
    private static MPContext s_instance;

    /**
     * singleton
     */
    public static MPContext sharedInstance() {
        synchronized (s_lock) {
            if (s_instance == null) {
                throw new MPulseException(MPulseException.c_strMPContextNotInitialized);
            }

            return s_instance;
        }
    }

    /**
     * Initialize the shared MPContext, or update its context if it already exists
     *
     * @return the shared MPContext
     */
    public static MPContext initializeWithContext(Context context) {
        synchronized (s_lock) {
            if (s_instance == null) {
                s_instance = new MPContext(context);
            }
            else {
                s_instance.setContext(context);
            }
        }
        // The instance is read outside the lock, but once set here it is only cleared by nothing
        // shown, so the returned value is the one just created or updated.
        return s_instance;
    }

    /**
     * Private constructor - use the shared instance (singleton)
     */
    private MPContext(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        synchronized (s_lock) {
            // A weak reference lets an Activity passed in be garbage collected, so getContext can
            // return null later even after initialization.
            this._context = new WeakReference<>(context);
        }

    }

    public Context getContext() {
        synchronized (s_lock) {
            return (_context == null ? null : _context.get());
        }
    }
}
