/*
 * Concrete client whose constructor connects the three JSON service implementations to their base
 * URLs and then sets up session handling. Every request method is inherited from CwsClient.
 */
package com.lanritec.cws;

import com.lanritec.cws.service.impl.ServiceInformationServiceJsonImpl;
import com.lanritec.cws.service.impl.TransactionManagementServiceJsonImpl;
import com.lanritec.cws.service.impl.TransactionProcessingServiceJsonImpl;
import com.lanritec.cws.util.ConfigurationUtil;
import com.lanritec.cws.util.CwsConstants;

import org.apache.commons.configuration.Configuration;

public class CwsRestJsonClient extends CwsClient {

    public CwsRestJsonClient(final Configuration configuration, final String identityToken, final String serviceKey, final boolean highAvailability) {
        final Configuration urlConfiguration = ConfigurationUtil.getConfiguration(CwsConstants.SNAPURL_CONFIGURATION_FILENAME);
        // Each base URL comes from the JVM system property of the same name when that property is
        // set, and otherwise from the URL configuration file. The lookup happens once, during
        // construction.
        final String sisBaseUrl = System.getProperty(CwsConstants.SIS_BASE_URL_PROPERTY_NAME, urlConfiguration.getString(CwsConstants.SIS_BASE_URL_PROPERTY_NAME));
        final String tpsBaseUrl = System.getProperty(CwsConstants.TPS_BASE_URL_PROPERTY_NAME, urlConfiguration.getString(CwsConstants.TPS_BASE_URL_PROPERTY_NAME));
        final String tmsBaseUrl = System.getProperty(CwsConstants.TMS_BASE_URL_PROPERTY_NAME, urlConfiguration.getString(CwsConstants.TMS_BASE_URL_PROPERTY_NAME));
        setIdentityToken(identityToken);
        setServiceKey(serviceKey);
        setServiceInformationService(new ServiceInformationServiceJsonImpl(sisBaseUrl));
        setTransactionProcessingService(new TransactionProcessingServiceJsonImpl(tpsBaseUrl));
        setTransactionManagementService(new TransactionManagementServiceJsonImpl(tmsBaseUrl));
        // Must run before setHighAvailability, which uses the lifetime read here as the refresh
        // timer's period. If the two were reversed with high availability on, the period would
        // still be 0 and Timer would throw.
        setSessionTokenParams(configuration);
        setHighAvailability(highAvailability);
    }

    @Override
    public CwsClientType getType() {
        return CwsClientType.REST_JSON;
    }
}
