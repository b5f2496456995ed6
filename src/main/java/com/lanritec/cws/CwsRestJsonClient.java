package com.lanritec.cws;

import com.lanritec.cws.service.impl.ServiceInformationServiceJsonImpl;
import com.lanritec.cws.service.impl.TransactionManagementServiceJsonImpl;
import com.lanritec.cws.service.impl.TransactionProcessingServiceJsonImpl;
import com.lanritec.cws.util.ConfigurationUtil;

import org.apache.commons.configuration.Configuration;

public class CwsRestJsonClient extends CwsClient {

    public CwsRestJsonClient(final Configuration configuration, final String identityToken, final String serviceKey, final boolean highAvailability) {
        final Configuration urlConfiguration = ConfigurationUtil.getConfiguration("snapurl.properties");
        final String sisBaseUrl = System.getProperty("cws.sis.baseUrl", urlConfiguration.getString("cws.sis.baseUrl"));
        final String tpsBaseUrl = System.getProperty("cws.tps.baseUrl", urlConfiguration.getString("cws.tps.baseUrl"));
        final String tmsBaseUrl = System.getProperty("cws.tms.baseUrl", urlConfiguration.getString("cws.tms.baseUrl"));
        setIdentityToken(identityToken);
        setServiceKey(serviceKey);
        setServiceInformationService(new ServiceInformationServiceJsonImpl(sisBaseUrl));
        setTransactionProcessingService(new TransactionProcessingServiceJsonImpl(tpsBaseUrl));
        setTransactionManagementService(new TransactionManagementServiceJsonImpl(tmsBaseUrl));
        setSessionTokenParams(configuration);
        setHighAvailability(highAvailability);
    }

    @Override
    public CwsClientType getType() {
        return CwsClientType.REST_JSON;
    }
}
