/*
 * Declares the client's service-information operations: signing on with a username and password,
 * account maintenance, and lookups of service, application and merchant data. Every method may
 * throw CwsCommunicationException or CwsServiceException. In CwsClient the lookups run under the
 * managed session, while the account methods take their own service key and credentials.
 */
package com.lanritec.cws;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ApplicationData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfile;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;

public interface CwsServiceInformationClient {

    ServiceInformation getServiceInformation() throws CwsCommunicationException, CwsServiceException;

    /**
     * In CwsClient this replaces the current session token with one obtained from the username and
     * password.
     */
    void signOnWith(String serviceKey, String username, String password) throws CwsCommunicationException, CwsServiceException;

    /**
     * The three change methods each pair an identifying value and the password with the new value
     * to set.
     */
    void changePassword(String serviceKey, String username, String currentPassword, String newPassword) throws CwsCommunicationException, CwsServiceException;

    void changeUsername(String serviceKey, String currentUsername, String password, String newUsername) throws CwsCommunicationException, CwsServiceException;
    
    void changeEmail(String serviceKey, String currentEmail, String password, String newEmail) throws CwsCommunicationException, CwsServiceException;

    String getPasswordExpiration(String serviceKey, String username, String currentPassword) throws CwsCommunicationException, CwsServiceException;

    ApplicationData getApplicationData(String applicationProfileId) throws CwsCommunicationException, CwsServiceException;

    /**
     * Both merchant methods identify the profile by a service id together with a merchant profile
     * id.
     */
    boolean isMerchantProfileInitialized(String serviceId, String merchantProfileId) throws CwsCommunicationException, CwsServiceException;

    MerchantProfile getMerchantProfile(String serviceId, String merchantProfileId) throws CwsCommunicationException, CwsServiceException;

}
