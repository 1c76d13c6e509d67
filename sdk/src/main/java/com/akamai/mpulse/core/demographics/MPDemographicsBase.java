/*
 * Defines the device and app facts the SDK reports (device type, maker, model, connection, OS
 * version, carrier and app version) as abstract string getters, and holds one shared instance in a
 * static field. A concrete subclass supplies the values and stores itself in that field. Callers
 * then reach it through sharedInstance rather than building their own.
 */
package com.akamai.mpulse.core.demographics;

/*
 * Purpose:
 * MPDemographicsBase class is not meant to be instantiated directly except by its 
 * descendant singleton.
 */
public abstract class MPDemographicsBase
{
	
	/**
	 * Starts as null and is protected, so only this class, a subclass or the same package can
	 * assign it; nothing in this class sets it.
	 */
	protected static MPDemographicsBase s_demographicsSingletonInstance = null;
	
	/* 
	 * sharedInstance returns the shared instance of this
	 * MPulseDemographics object. Most of the time the developer would not create
	 * a MPulseDemographics, but would instead get the shared instance
	 * here and collect against it.
	 */
	 
	public static MPDemographicsBase sharedInstance()
	{
		// Returns the field as is, with no lazy creation, so callers get null until a subclass has
		// stored an instance.
		return (s_demographicsSingletonInstance);
	}
	
	/**
	 * - getDeviceType
	 * 
	 * returns the type of the device, for example whether it resides on a physical 
	 * host or on a simulator
	 * 
	 * @return device type 
	 */
	public abstract String getDeviceType();
	
	/**
	 * - getDeviceManufacturer
	 * 
	 * gets the manufacturer of the device, for example "Apple", "Dell" or "Android"
	 * 
	 * @return manufacturer 
	 */
	public abstract String getDeviceManufacturer();
	
	/**
	 * - getDeviceModel
	 * 
	 * gets the model of the device, i.e. "iPhone", "D600" or "Samsumgunner II"
	 * 
	 * @return model 
	 */
	public abstract String getDeviceModel();
	
	/**
	 * - getConnectionType
	 * 
	 * gets the connection for the device: (Wi-Fi, EV-DO, UMTS etc(
	 * 
	 * @return connection type
	 */
	public abstract String getConnectionType();
	
	/**
	 * - getOSVersion
	 * 
	 * @return version of the OS (for example 3.1 or 4.0.1, ICE CREAM SANDWICH baby
	 */
	public abstract String getOSVersion();
	
	/**
	 * - getCarrierName
	 * 
	 * @return the carrier name. For example, "AT&T"
	 */
	public abstract String getCarrierName();
	
	/**
	 * - getApplicationVersion
	 * 
	 * @return the major and minor version of the application for
	 * the build being executed. For example V3.2
	 */
	public abstract String getApplicationVersion();

}
