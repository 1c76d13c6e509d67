/*
 * Holds the process-wide mPulse configuration. The app supplies a server URL and API key,
 * buildConfigRequestURL turns them into a config URL, and refresh fetches JSON from it on a
 * short-lived worker thread. initWithResponse then parses the beacon URL, intervals, session
 * expiry and page parameters into fields that other code reads through getters. Each refresh
 * schedules the next one on a per-instance scheduled executor, using _configRefreshInterval, which
 * a Cache-Control max-age or a failed fetch may change first. Failed fetches, non-2xx replies and
 * empty or unparseable bodies clear _beaconsEnabled and shorten the delay to one minute, while a
 * fully parsed config sets it again. Progress is announced through two MPNotificationCenter
 * notifications.
 */
package com.akamai.mpulse.core.config;

import androidx.annotation.Keep;

import com.akamai.android.annotations.AkamaiInternal;
import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.core.MPNotificationCenter;
import com.akamai.mpulse.core.MPulseInternal;
import com.akamai.mpulse.core.filter.MPFilterManager;
import com.akamai.mpulse.core.session.MPSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class is used to set and initialize details of MPulse configuration.
 * Initialization is done by setting the MPulseServerURL i.e. the MPulse server
 * and API key. the class is designed as a singleton and the application can get
 * the object by calling sharedInstance(). Optional parameters
 * includes a flag to enable/disable query string monitoring and refresh
 * interval to specify how often the config parameters are obtained from the
 * server.
 */

@PublicApi
@Keep
public class MPConfig
{
    /**
     * constructor to initialize the configuration object
     */
    private MPConfig() throws Exception
    {
        // Reached only through sharedInstance, so creation happens while sharedLockObject is held.
        initialize();
    }

    /**
     * loads and initializes the default configuration
     */
    private void initialize() throws Exception
    {
        // These defaults are set before any fetch because buildConfigRequestURL appends
        // _libraryName to the config URL.
        _userEnabledBeacons = true;
        _beaconInterval = DEFAULT_BEACON_INTERVAL;
        _libraryName = "java";
        _filterManager = new MPFilterManager();

        // A missing server URL or a null or empty API key leaves beacons off and skips the fetch.
        // Only with both present is a config URL built and the first refresh run, and that refresh
        // can throw out of the constructor and so out of sharedInstance.
        if (_serverURL == null || _apiKey == null ||
            _apiKey.length() == 0 )
        {
            _beaconsEnabled = false;
        }
        else
        {
            buildConfigRequestURL();
            refresh();
        }
    }

    /**
     * disables any state control based on the services configuration
     * @param refreshDisabled
     */
    @PublicApi
    @Keep
    public void setRefreshDisabled(boolean refreshDisabled)
    {
        // Read by refresh on every run, including scheduled ones, so setting it stops fetching
        // from the next run on.
        _refreshDisabled = refreshDisabled;
    }

    /**
     * sends request to get the latest configuration parameters from the server
     */
    @PublicApi
    @Keep
    public void refresh() throws Exception
    {
        // Returning here also skips the finally below, so no further refresh is scheduled and the
        // repeating chain ends.
        if (_refreshDisabled)
        {
            return;
        }

        try {
            initWithURL();
        } finally {
            // The interval is read after the fetch, because the fetch may change it through
            // Cache-Control max-age or markBeaconsDisabled. A config that fails to parse still
            // schedules the next refresh.
            enqueueRefreshTask(_configRefreshInterval);
        }
    }

    private void initWithURL() throws Exception
    {
        // With beacons switched off by the app no request is made, but refresh still schedules the
        // next run, so fetching resumes once the flag is turned back on.
        if (!_userEnabledBeacons)
        {
            return;
        }

        //get config response
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The fetch runs on a fresh single-thread executor and is awaited for up to
        // ASYNC_TASK_TIMEOUT (30) seconds. A timeout or failure is only logged and leaves response
        // null, which initWithResponse treats as an empty config and uses to disable beacons.
        Future<String> responseFuture = executor.submit(new ConfigFetcherCallable(_configURL));
        String response = null;
        try
        {
            response = responseFuture.get(MPConfig.ASYNC_TASK_TIMEOUT, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Fetching config failed", e);
        }

        // shutdown lets a still-running fetch continue for up to 10 more seconds; if it has not
        // ended by then, shutdownNow interrupts it so the worker thread does not linger.
        executor.shutdown();
        try
        {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Waiting for executor termination interrupted.", e);
        }

        if (!executor.isTerminated())
        {
            executor.shutdownNow();
        }

        // Posted after every attempt, successful or not, and before the response is parsed.
        sendConfigRequestCompleteNotification();

        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Response received: " + response);

        //process config response
        initWithResponse(response);
    }

    /**
     * Called from the fetch thread as well as from initWithResponse. It shortens the refresh delay
     * to CONFIG_NOT_READY_INTERVAL (60 s) so the next attempt comes sooner.
     */
    private void markBeaconsDisabled()
    {
        _beaconsEnabled = false;
        setConfigInterval(CONFIG_NOT_READY_INTERVAL);
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacons disabled");
    }

    private void markBeaconsEnabled()
    {
        _beaconsEnabled = true;
        // Only the one-minute failure delay is replaced, so any other value is kept, such as a
        // max-age set from the headers just before the body was parsed. Example: a failure (60)
        // followed by a success without max-age gives 300, while a success with max-age=120 keeps
        // 120.
        if (_configRefreshInterval == CONFIG_NOT_READY_INTERVAL)
        {
            //set default value for a successfully received config.
            _configRefreshInterval = 5 * 60;
        }
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacons enabled");
    }

    /**
     * used to initialise the configuration after the parameters are obtained
     * from the server later we can also be used to assign a pre-defined
     * configuration this is public in case an app want to stup its own config
     * 
     * @param responseStr
     *            - JSON string to initialize from
     */
    @PublicApi
    @Keep
    public void initWithResponse(String responseStr) throws Exception
    {
        // A filter manager must exist because consumePageParams is called on it below, and the app
        // can set it to null through setFilterManager.
        if (getFilterManager() == null)
        {
            setFilterManager(new MPFilterManager());
        }
        JSONObject configJSON;

        // Null and empty strings both take the else branch: beacons go off and the page params are
        // dropped, so getConfig returns null.
        if (responseStr != null && responseStr.length() > 0)
        {
            try
            {
                configJSON = new JSONObject(responseStr);
                // org.json's get throws for an absent key instead of returning null, so a missing
                // beacon_url reaches the catch below, which also disables beacons.
                if (configJSON.get("beacon_url") == null)
                {
                    Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Invalid Config JSON received: " + responseStr);
                    markBeaconsDisabled();
                    return;
                }
            }
            catch (Exception exp)
            {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Error parsing Config JSON: " + responseStr, exp);
                markBeaconsDisabled();
                return;
            }
        }
        else
        {
            Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Empty Config JSON received: " + responseStr);
            markBeaconsDisabled();
            _config = null;
            return;
        }
        
        // From here on, a missing h.cr, RT, session_exp, PageParams, urlPatterns or session_id
        // makes the call throw before markBeaconsEnabled. The enabled state and any fields
        // assigned earlier are then left as they were.
        _currentSignature = configJSON.get("h.cr").toString();
        
        try
        {
            // A missing beacon_interval gives 60 seconds, and a value that getInt cannot read
            // falls back to 60 through the catch.
            _beaconInterval =
                    configJSON.has("beacon_interval") ? configJSON.getInt("beacon_interval") : DEFAULT_BEACON_INTERVAL;
        }
        catch (Exception exp)
        {
            Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Error parsing Config beacon interval: " + responseStr, exp);
            _beaconInterval = DEFAULT_BEACON_INTERVAL;
        }

        // Zero and negative intervals are also replaced by DEFAULT_BEACON_INTERVAL (60 s).
        if (_beaconInterval < 1)
        {
            _beaconInterval = DEFAULT_BEACON_INTERVAL;
        }

        JSONObject json = configJSON.getJSONObject("RT");
        _sessionExpirationTime = json.getDouble("session_exp");

        // The beacon URL is derived only once per instance, so later refreshes keep the first
        // value even if beacon_url changes.
        if (_beaconURL == null)
        {
            String beaconUrl = configJSON.get("beacon_url").toString();
            if (_configURL != null)
            {
                int uriStartIndex = _configURL.toString().indexOf("//");
                String configUrlBase = _configURL.toString().substring(0, uriStartIndex);
                _beaconURL = new URL(configUrlBase + beaconUrl.replace("\"", "") + "batch");
            }

            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Beacon URL: " + _beaconURL);
        }

        // After the app calls setStripQueryString, the override flag makes every later config's
        // strip_query_string value be ignored.
        if (!_stripQueryStringOverride && configJSON.has(STRIP_QUERY_STRING_KEY))
        {
            _stripQueryString = configJSON.getBoolean(STRIP_QUERY_STRING_KEY);
        }

        JSONObject pageParamJson = configJSON.getJSONObject("PageParams");
        // The page params are built with the app's network-monitoring override flag and filter
        // option. The filter manager's lists are then emptied and refilled from them, so filters
        // from an earlier config do not carry over.
        _config =
                new MPConfigPageParams(pageParamJson.toString(), this.getNetworkMonitoringOverride(), _filterOption);
        getFilterManager().clearBlackListFilters();
        getFilterManager().clearWhiteListFilters();
        getFilterManager().consumePageParams(_config);
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Config: " + _config);
        // Each successful parse creates a new list, so a list obtained earlier from getUrlPatterns
        // keeps the old patterns.
        _urlPatterns = new ArrayList<String>();
        JSONArray patterns = pageParamJson.getJSONArray("urlPatterns");
        for (int ii = 0; ii < patterns.length(); ii++)
        {
            String urlPatternStr = patterns.getString(ii);
            _urlPatterns.add(urlPatternStr);
        }
        markBeaconsEnabled();

        //Request has completed so lets send the notification that everything has been processed
        sendConfigRefreshNotification(configJSON.get("session_id").toString());
        //The server side will populate the newly minted session id, so if the session id is not in there,
        // recreate it to send with the config URL
        if (_configURL != null && !_configURL.toString().contains("&si="))
        {
            // Runs only while the URL has no &si= parameter. If MPSession now reports a started
            // session, its id is appended; once &si= is present this path no longer rebuilds the
            // URL.
            buildConfigRequestURL();
        }
    }

    /**
     * api to check if the required config for giving beacons fetched or not
     */
    @PublicApi
    @Keep
    public boolean beaconsEnabled()
    {
        // The app's switch wins: with it off this returns false even when a valid config was
        // loaded.
        if (!_userEnabledBeacons)
        {
            return false;
        }
        return _beaconsEnabled;
    }

    /**
     * sets a name for the library type
     */
    @PublicApi
    @Keep
    public void setLibraryName(String libraryName)
    {
        // Takes effect only when buildConfigRequestURL next runs, since that is where the name is
        // copied into the l= parameter.
        this._libraryName = libraryName;
    }

    private void sendConfigRefreshNotification(String sessionId)
    {
        // Listeners get the config's session_id value under SESSION_ID_KEY.
        Map<String, String> map = new HashMap<String, String>();
        map.put(MPConfig.SESSION_ID_KEY, sessionId);
        MPNotificationCenter.defaultCenter().postNotificationName(
                MPConfig.BOOMERANG_CONFIG_REFRESHED, null, map);
    }
    private void sendConfigRequestCompleteNotification()
    {
        MPNotificationCenter.defaultCenter().postNotificationName(
                MPConfig.CONFIG_GET_REQUEST_COMPLETE, null, null);
    }

    /**
     * builds the config request url based on the server url and API key
     * and stores it as the config URL
     */
    @PublicApi
    @Keep
    public void buildConfigRequestURL() throws MalformedURLException
    {
        StringBuilder configRequestURLStr = new StringBuilder();
        configRequestURLStr.append(_serverURL);
        configRequestURLStr.append(configRequestURLStr.toString().contains("?delay=") ? "&key=" : "?key=");
        configRequestURLStr.append(_apiKey);
        configRequestURLStr.append("&v=");
        configRequestURLStr.append(MPulseInternal.MPULSE_BUILD_VERSION_NUMBER);
        configRequestURLStr.append("&l=");
        configRequestURLStr.append(_libraryName);

        //add session id if available
        MPSession currSession = MPSession.sharedInstance();
        // The si parameter is added only while the shared session is started.
        if (currSession.isStarted())
        {
            configRequestURLStr.append("&si=");
            configRequestURLStr.append(currSession.getID());
        }
        
        _configURL = new URL(configRequestURLStr.toString());

        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Config URL: " + configRequestURLStr);
    }

    /**
     * schedules the next config refresh
     * 
     * @param intervalSeconds
     *            delay in seconds before the refresh runs
     */
    private void enqueueRefreshTask(int intervalSeconds)
    {
        // Once shutdown has been called, the executor would reject new tasks, so this check ends
        // the refresh chain quietly instead of throwing.
        if (_executor == null || _executor.isShutdown() || _executor.isTerminated())
        {
            return;
        }

        // Enqueue the task to run in some interval seconds
        _executor.schedule(new Callable<Void>()
        {
            // Each scheduled run calls refresh, which schedules the following run. Every direct
            // call to refresh likewise adds its own scheduled follow-up.
            public Void call() throws Exception
            {
                refresh();
                return null;
            }
        }, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Although it is an inner class, it reaches the configuration through sharedInstance for
     * header intervals and disabling. After dispose, that can be a different object from the one
     * that started the fetch.
     */
    @AkamaiInternal
    @Keep
    private class ConfigFetcherCallable implements Callable<String>
    {
        /**
         * Captured when the task is created, so a URL rebuilt during the request does not change
         * which URL is fetched.
         */
        private URL _configURL;

        public ConfigFetcherCallable(URL configURL)
        {
            _configURL = configURL;
        }

        @Override
        public String call()
        {
            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Sending request for config: " + _configURL);
            try
            {
                HttpURLConnection conn = (HttpURLConnection) _configURL.openConnection();
                // Connect and read each time out after HTTP_TIMEOUT (10000 ms), inside the
                // caller's 30-second wait.
                conn.setConnectTimeout(HTTP_TIMEOUT);
                conn.setReadTimeout(HTTP_TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("x-akamai-log", "false");
                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only 2xx codes count as success. Any other code disables beacons here and
                // returns null, which initWithResponse then also treats as a failure.
                if (responseCode >= 200 && responseCode < 300)
                {
                    Logger.dd("AkaSdkLogger-mpulse",
                            LOG_TAG + " Config request to url: '" + _configURL.toString() + "' was successful.");
                    // A positive Cache-Control max-age becomes the next refresh delay before the
                    // body is parsed; with no max-age the current interval stays.
                    int cacheInterval = MPConfig.getRefreshIntervalFromHeaders(conn.getHeaderFields());
                    if (cacheInterval > 0)
                    {
                        MPConfig.sharedInstance().setConfigInterval(cacheInterval);
                    }
                    // A null content stream makes parseResponse return null, which is handled like
                    // a failed fetch.
                    InputStream stream = (InputStream) conn.getContent();
                    return parseResponse(stream);
                }
                else
                {
                    Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Config request response was not a success! (" + String.valueOf(responseCode) + ")");
                    MPConfig.sharedInstance().markBeaconsDisabled();
                }
            }
            catch (Exception e)
            {
                // Every exception lands here, including a NumberFormatException from a non-numeric
                // max-age. sharedInstance can itself throw, hence the inner try.
                Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Unable to get Config from the server.", e);
                try
                {
                    MPConfig.sharedInstance().markBeaconsDisabled();
                }
                catch (Exception e1)
                {
                    Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Unable to disable beacons.", e1);
                }
            }

            return null;
        }

        private String parseResponse(InputStream stream)
        {
            if (stream == null)
            {
                return null;
            }
            
            // Starts as the empty string, so a read or encoding error returns "" and
            // initWithResponse then disables beacons.
            String response = "";
            InputStreamReader streamReader = null;
            BufferedReader reader = null;

            try
            {
                streamReader = new InputStreamReader(stream, ENCODING_UTF_8);
                reader = new BufferedReader(streamReader);
                StringBuilder result = new StringBuilder();
                String currLine = "";
                // Lines are concatenated without their line breaks, which leaves JSON content
                // intact.
                while ((currLine = reader.readLine()) != null)
                {
                    result.append(currLine);
                }

                response = result.toString();
            }
            catch (UnsupportedEncodingException exp)
            {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + "Failed to parse the collector response due an encoding issue", exp);
            }
            catch (IOException ioe)
            {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + " Failed to read response from stream:" + stream, ioe);
            }
            catch (Exception e)
            {
                Logger.w("AkaSdkLogger-mpulse", LOG_TAG + "An unknown exception occured when Config was requested", e);
            }
            finally
            {
                // Closing the BufferedReader closes the wrapped reader and stream too; close
                // errors are ignored.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (streamReader != null)
                {
                    try
                    {
                        streamReader.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

            return response;
        }

    }

    /**
     * Returns the Cache-Control max-age in seconds, or 0 when none is found, and the header is
     * looked up by the exact key "Cache-Control". Example: "no-cache, max-age=300" splits on
     * commas into "no-cache" and " max-age=300", and that part splits on = to parse 300. The break
     * exits only the inner loop, so a max-age in a later header value overrides an earlier one,
     * and a non-numeric value throws NumberFormatException to the caller.
     */
    @PublicApi
    @Keep
    public static int getRefreshIntervalFromHeaders(Map<String, List<String>> headersMap)
    {
        int cacheAgeSeconds = 0;
        List<String> cacheControlList = headersMap.get(HTTP_HEADER_CC_NAME);
        if (cacheControlList != null && cacheControlList.size() > 0)
        {
            Iterator<String> listIterator = cacheControlList.listIterator();
            while (listIterator.hasNext())
            {
                String currFlags = listIterator.next();
                if (currFlags != null && currFlags.contains("max-age"))
                {
                    String[] flagsArray = currFlags.split(",");
                    for (String flag : flagsArray)
                    {
                        if (flag.contains("max-age"))
                        {
                            String[] maxAgeArray = flag.split("=");
                            cacheAgeSeconds = Integer.parseInt(maxAgeArray[1]);
                            Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Found Max-Age flag: " + String.valueOf(cacheAgeSeconds));
                            break;
                        }
                    }
                }
            }
        }
        return cacheAgeSeconds;
    }

    /***************************************************************************************
     ************************************* getter/setters **********************************
     ***************************************************************************************/

    @PublicApi
    @Keep
    public MPConfigPageParams getConfig()
    {
        return _config;
    }

    @PublicApi
    @Keep
    public URL getConfigURL()
    {
        return _configURL;
    }

    @PublicApi
    @Keep
    public URL getBeaconURL()
    {
        return _beaconURL;
    }

    @PublicApi
    @Keep
    public double getBeaconInterval()
    {
        // Held as a double but always a whole number of seconds, coming from getInt or the
        // default.
        return _beaconInterval;
    }

    @PublicApi
    @Keep
    public double getSessionExpirationTime()
    {
        // Zero until a config with RT.session_exp has been parsed.
        return _sessionExpirationTime;
    }

    @PublicApi
    @Keep
    public boolean isUserEnabledBeacons()
    {
        return _userEnabledBeacons;
    }

    @PublicApi
    @Keep
    public void setUserEnabledBeacons(boolean enableBeacons)
    {
        // Checked by beaconsEnabled and initWithURL. Turning it off stops fetching but not the
        // scheduled refresh runs.
        _userEnabledBeacons = enableBeacons;
    }

    @PublicApi
    @Keep
    public String getAPIKey()
    {
        return _apiKey;
    }

    @PublicApi
    @Keep
    public void setAPIKey(String apiKey)
    {
        // Used only the next time buildConfigRequestURL runs, since the key is copied into the URL
        // there.
        _apiKey = apiKey;
    }
    
    public List<String> getUrlPatterns()
    {
        return _urlPatterns;
    }
    
    public String getCurrentSignature()
    {
        return _currentSignature;
    }
    
    public URL getMPulseServerURL()
    {
        return this._serverURL;
    }

    public void setMPulseServerURL(URL value)
    {
        // Like the API key, this reaches the config URL only through buildConfigRequestURL.
        this._serverURL = value;
    }

    @PublicApi
    @Keep
    public boolean stripQueryString()
    {
        return this._stripQueryString;
    }

    @PublicApi
    @Keep
    public void setStripQueryString(boolean value)
    {
        this._stripQueryString = value;
        // Makes later configs leave this value unchanged.
        _stripQueryStringOverride = true;
    }

    @PublicApi
    @Keep
    public void setConfigInterval(int value)
    {
        // refresh reads this after each fetch, so a new value applies to the next scheduled run.
        _configRefreshInterval = value;
        Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " ConfigRefresh Interval: " + this._configRefreshInterval);
    }
    
    public int getConfigInterval()
    {
        return _configRefreshInterval;
    }

    @PublicApi
    @Keep
    public void setFilterManager(MPFilterManager value)
    {
        _filterManager = value;
    }
    
    @PublicApi
    @Keep
    public MPFilterManager getFilterManager()
    {
        return this._filterManager;
    }

    @PublicApi
    @Keep
    public void disableNetworkMonitoring()
    {
        // Empties both filter lists and records NONE. If page params are loaded, they are
        // reapplied so the manager rebuilds its filters under the new option, and the override
        // flag carries the choice into page params built on later refreshes.
        this.getFilterManager().clearWhiteListFilters();
        this.getFilterManager().clearBlackListFilters();
        
        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.NONE;
        
        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            this.getFilterManager().consumePageParams(_config);
        }
        
        _networkMonitoringOverride = true;
    }

    @PublicApi
    @Keep
    public void enableNetworkMonitoring()
    {
        // Same sequence as disableNetworkMonitoring, with ALL as the option.
        this.getFilterManager().clearWhiteListFilters();
        this.getFilterManager().clearBlackListFilters();
        
        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.ALL;

        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            this.getFilterManager().consumePageParams(_config);
        }

        _networkMonitoringOverride = true;
    }

    @PublicApi
    @Keep
    public void enableFilteredNetworkMonitoring()
    {
        // Same sequence as disableNetworkMonitoring, with MATCH as the option.
        this.getFilterManager().clearWhiteListFilters();
        this.getFilterManager().clearBlackListFilters();
        
        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.MATCH;
        
        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            this.getFilterManager().consumePageParams(_config);
        }

        _networkMonitoringOverride = true;
    }

    /**
     * Clean Up any resources that we may currently be using (namely the
     * schedule executor service).
     */
    @PublicApi
    @Keep
    public void shutdown()
    {
        // Cancels pending refresh runs and interrupts a running one; afterwards enqueueRefreshTask
        // sees the executor shut down and schedules nothing more.
        _executor.shutdownNow();
    }

    /***************************************************************************************
     ********************************** static member methods ******************************
     ***************************************************************************************/

    /**
     * @return the shared instance of the singleton object
     */
    public static MPConfig sharedInstance() throws Exception
    {
        // Lazy creation under the lock. If the constructor throws, configInstance stays null and
        // the next call tries again.
        synchronized (sharedLockObject)
        {
            if (configInstance == null)
            {
                configInstance = new MPConfig();
            }

            return configInstance;
        }
    }

    /**
     * Disposes the shared instance (if exists).
     */
    @PublicApi
    @Keep
    public static void dispose()
    {
        synchronized (sharedLockObject)
        {
            // Only clears the reference, so the next sharedInstance call builds a fresh instance
            // with its own executor; the old instance's executor is left as it is.
            configInstance = null;
        }
    }

    /***************************************************************************************
     ********************************* member variables ************************************
     ***************************************************************************************/

    /**
     * API key passed from the user
     */
    private String _apiKey;
    /**
     * Base URL to which buildConfigRequestURL appends the key, version, library and session
     * parameters.
     */
    private URL _serverURL;

    /**
     * fully qualified url generated using the api key and server url
     */
    private URL _configURL;

    /**
     * URL used for post the beacons
     */
    private URL _beaconURL;

    /**
     * time interval (in seconds) at which beacons have to be sent
     */
    private double _beaconInterval;

    /**
     * session expiration time received with the config
     */
    private double _sessionExpirationTime;

    /**
     * application may need to disable all beacons
     */
    private boolean _userEnabledBeacons;

    /**
     * Page params from the last successful parse; null after an empty response and before any
     * config.
     */
    private MPConfigPageParams _config;

    /**
     * false by default, becomes true once a valid config has been received
     * and false again if any error is detected while getting the config
     */
    private volatile boolean _beaconsEnabled = false;

    // defining the shared lock object
    private static final Object sharedLockObject = new Object();

    /**
     * period in seconds for refreshing the config (default is 5 minutes)
     */
    private int _configRefreshInterval = 5 * 60;
    /**
     * whether the query string is removed prior to data being added to a beacon.
     */
    private boolean _stripQueryString = false;
    /**
     * Becomes true on the first setStripQueryString call, and no code here resets it.
     */
    private boolean _stripQueryStringOverride = false;

    /**
     * Timeout used for HTTP requests.
     */
    private static final int HTTP_TIMEOUT = 10000;
    /**
     * Seconds that initWithURL waits for the fetch future.
     */
    private static final int ASYNC_TASK_TIMEOUT = 30;
    /**
     * Delay in seconds after a failure. markBeaconsEnabled recognises this exact value to restore
     * the five-minute default.
     */
    private static final int CONFIG_NOT_READY_INTERVAL = 1 * 60;
    private static final int DEFAULT_BEACON_INTERVAL = 60;
    private static final String ENCODING_UTF_8 = "utf-8";
    private static final String HTTP_HEADER_CC_NAME = "Cache-Control";

    /**
     * False by default, so refreshing stays on until setRefreshDisabled(true) is called.
     */
    private boolean _refreshDisabled;
    private String _libraryName;
    private static MPConfig configInstance;
    /**
     * One scheduler per instance, created with the object. It drives the repeating refresh chain
     * and is stopped by shutdown.
     */
    private ScheduledExecutorService _executor = Executors.newSingleThreadScheduledExecutor();
    private List<String> _urlPatterns;
    private String _currentSignature;
    private MPFilterManager _filterManager;
    /**
     * Set by the three network-monitoring methods and passed into each new MPConfigPageParams.
     */
    private boolean _networkMonitoringOverride = false;
    /**
     * Null until one of the network-monitoring methods sets it.
     */
    private MPConfigPageParams.NetworkRequestFilterOptions _filterOption;


    private static final String LOG_TAG = "MPConfig";

    /**
     * Posted with the session id once a config has been fully parsed.
     */
    public static final String BOOMERANG_CONFIG_REFRESHED = "BoomerangConfigRefreshed";
    /**
     * Posted after each fetch attempt, before its response is processed.
     */
    public static final String CONFIG_GET_REQUEST_COMPLETE = "ConfigGetRequestComplete";
    public static final String SESSION_ID_KEY = "SESSION_ID";
    public static final String STRIP_QUERY_STRING_KEY = "strip_query_string";
	
	public void setNetworkMonitoringOverride(boolean networkMonitoringOverride)
	{
		// Changes only the flag; the filter option and current filters stay as they are.
		this._networkMonitoringOverride = networkMonitoringOverride;
	}

	public boolean getNetworkMonitoringOverride()
	{
		return _networkMonitoringOverride;
	}
	
	@PublicApi
    @Keep
	public MPConfigPageParams.NetworkRequestFilterOptions getFilterOption()
    {
        return _filterOption;
    }
}
