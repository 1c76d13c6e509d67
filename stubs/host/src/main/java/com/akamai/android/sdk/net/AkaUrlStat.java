// Stand-in for the host SDK's record of one URL request, as the host measured it.
package com.akamai.android.sdk.net;

import java.net.URL;
import java.util.Date;

public class AkaUrlStat {
    public URL mUrl;
    public Object mConnection;
    public Date mTimeStamp;
    public int mDuration;
    public long mContentSize;
    public int mResponseCode;
    public String mReasonPhrase;
    public Exception mException;

    @Override
    public String toString() {
        return "AkaUrlStat[" + mUrl + ", " + mResponseCode + ", " + mDuration + " ms, " + mContentSize + " bytes]";
    }
}
