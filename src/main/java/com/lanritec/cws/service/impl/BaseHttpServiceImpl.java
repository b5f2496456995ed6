package com.lanritec.cws.service.impl;

import com.lanritec.cws.util.ConfigurationUtil;
import com.lanritec.cws.util.CwsConstants;
import com.lanritec.cws.util.HttpConnections;

import org.apache.commons.configuration.Configuration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for the JSON service implementations. It holds the endpoint base URL and the
 * HttpConnections that every request of a subclass goes through.
 */
public abstract class BaseHttpServiceImpl {
    private static final Logger LOG = LogManager.getLogger(BaseHttpServiceImpl.class);
    private String baseUrl;
    private HttpConnections httpConnections;

    public BaseHttpServiceImpl(String baseUrl) {
        super();
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public HttpConnections getHttpConnections() {
        // Built on first use from the default configuration file, unless one was set through
        // setHttpConnections. After that, the same instance is returned on every call.
        if (httpConnections == null) {
            httpConnections = buildHttpConnections();
        }
        return httpConnections;
    }

    public void setHttpConnections(HttpConnections httpConnections) {
        this.httpConnections = httpConnections;
    }

    private HttpConnections buildHttpConnections() {
        Configuration configuration = ConfigurationUtil.getConfiguration(CwsConstants.DEFAULT_CONFIGURATION_FILENAME);
        HttpConnections httpConnections = new HttpConnections();

        // With no configuration file, the HttpConnections is returned as constructed, and none of
        // the proxy or trust-all settings are applied here.
        if (configuration != null) {
            // Checks whether the proxy is configured
            httpConnections.setProxy(configuration.getBoolean(CwsConstants.PROXY_PROPERTY_NAME));
            // Host and port are read only when the proxy flag is true.
            if (httpConnections.isProxy()) {
                // If the proxy configuration is defined, then sets the
                // required information
                httpConnections.setProxyHost(configuration.getString(CwsConstants.PROXY_HOST_PROPERTY_NAME));
                httpConnections.setProxyPort(configuration.getInt(CwsConstants.PROXY_PORT_PROPERTY_NAME));
            }

            httpConnections.setTrustAll(configuration.getBoolean(CwsConstants.TRUST_ALL_PROPERTY_NAME));
            if (httpConnections.isTrustAll()) {
                LOG.warn("Trust All activated. This only should be used during development phase!");
            }
        }

        return httpConnections;
    }

    /**
     * Building the URL.
     * <p>
     * This method is used to build the URL to call the rest endpoint. It will
     * append the url that is passed to the base URL.
     * </p>
     *
     * @param url path to append to the base URL.
     *
     * @return endpoint URL.
     */
    protected String getUrl(String url) {
        // Plain concatenation with no separator added. Base "x/api" and "/token" give
        // "x/api/token", so callers pass paths starting with "/" and the base URL carries no
        // trailing slash.
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append(url);
        return sb.toString();
    }
}
