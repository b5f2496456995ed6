/*
 * Shared names: the two configuration file names, and property keys for SSL trust, proxy settings,
 * the three service base URLs and the session token lifetime.
 */
package com.lanritec.cws.util;

public final class CwsConstants {

	public static final String DEFAULT_CONFIGURATION_FILENAME = "cws.properties";
	public static final String SNAPURL_CONFIGURATION_FILENAME = "snapurl.properties";

	public static final String TRUST_ALL_PROPERTY_NAME = "cws.ssl.trustAll";

	public static final String PROXY_HOST_PROPERTY_NAME = "cws.proxy.host";
	public static final String PROXY_PORT_PROPERTY_NAME = "cws.proxy.port";
	/**
	 * Key for the on/off proxy switch; the host and port keys above give its target.
	 */
	public static final String PROXY_PROPERTY_NAME = "cws.proxy";

	public static final String SIS_BASE_URL_PROPERTY_NAME = "cws.sis.baseUrl";
	public static final String TPS_BASE_URL_PROPERTY_NAME = "cws.tps.baseUrl";
	public static final String TMS_BASE_URL_PROPERTY_NAME = "cws.tms.baseUrl";

	public static final String SESSION_TOKEN_TTL_PROPERTY_NAME = "cws.sessionToken.ttl";

	public static final String SLASH = "/";

	private CwsConstants() {
		super();
	}

}
