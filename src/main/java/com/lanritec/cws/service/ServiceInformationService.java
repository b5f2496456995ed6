package com.lanritec.cws.service;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ApplicationData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfile;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;

/**
 * Web services to obtain information about CWS.
 *
 */
public interface ServiceInformationService {
    /**
     * Sign-in using external identity assertion.
     *
     * @param identityToken
     *            Identity token.
     * @return sessionToken.
     */
    String signOn(String identityToken) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Obtains the session token based on an assertion of an external trusted
     * identity, issued for a third party.
     *
     * @param identityToken
     *            Identity token.
     * @param serviceKey
     *            Service key.
     * @return Session token.
     */
    String delegatedSignOn(String identityToken, String serviceKey)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Sign in to CWS using CWS Username, password, and service key.
     *
     * @param serviceKey
     *            Service key.
     * @param username
     *            Username.
     * @param password
     *            Password.
     * @return Session token.
     */
    String signOnWithUserNamePassword(String serviceKey, String username,
            String password) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Change the password of the authenticated CWS user.
     * <p>
     * This operation is allowed only for accounts with user credentials
     * authentication. Other types of CWS authentication that don't use a
     * user password will cause a fault to be thrown.
     *
     * @param serviceKey
     *            Service key.
     * @param username
     *            Username.
     * @param password
     *            Password.
     * @param newPassword
     *            New Password.
     */
    void changePassword(String serviceKey, String username, String password,
            String newPassword) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Change the username of the authenticated CWS user.
     * <p>
     * This operation is allowed only for accounts with user credentials
     * authentication. Other types of CWS authentication that don't use a
     * username will cause a fault to be thrown.
     *
     * @param serviceKey
     *            Service key.
     * @param username
     *            Username.
     * @param password
     *            Password.
     * @param newUsername
     *            New Username.
     */
    void changeUsername(String serviceKey, String username, String password,
            String newUsername) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Change the email of the authenticated CWS user.
     * <p>
     * This operation is allowed only for accounts with user credentials
     * authentication. Other types of CWS authentication that don't use a
     * email will cause a fault to be thrown.
     *
     * @param serviceKey
     *            Service key.
     * @param username
     *            Username.
     * @param password
     *            Password.
     * @param newEmail
     *            New Email.
     *
     */
    void changeEmail(String serviceKey, String username, String password,
            String newEmail) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Returns number of days before current password of the currently
     * authenticated CWS account expires.
     * <p>
     * This operation is allowed only for accounts with user credentials
     * authentication. Other types of CWS authentication that don't use a
     * password will cause a fault to be thrown.
     *
     * @param serviceKey
     *            Service key.
     * @param username
     *            Username.
     * @param password
     *            Password.
     *
     */
    String getPasswordExpiration(String serviceKey, String username,
            String password) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Retrieve the full list of services available for the merchant.
     *
     * @param sessionToken
     *            Session token obtained through
     *            {@link #delegatedSignOn(String, String)}.
     * @return the service information.
     */

    ServiceInformation getServiceInformation(String sessionToken)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Retrieves the application data of an application profile.
     *
     * @param sessionToken
     *            Session token obtained through
     *            {@link #delegatedSignOn(String, String)}.
     * @param applicationProfileId
     *            Application profile ID for which the application data is to be
     *            retrieved.
     * @return an application data object that has information for the requested
     *         application profile ID.
     */

    ApplicationData getApplicationData(String sessionToken,
            String applicationProfileId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Queries T&T services to determine if a merchant profile ID exists and is
     * fully initialized.
     *
     * @param sessionToken
     *            Session token obtained through
     *            {@link #delegatedSignOn(String, String)}.
     * @param serviceId
     *            Service ID - the ID of the service instance to which the
     *            request relates.
     * @param merchantProfileId
     *            Merchant profile ID of the merchant for which the availability
     *            state is to be determined.
     * @return whether or not the merchant profile ID exists and is fully
     *         initialized on the platform represented by the connection
     *         endpoint.
     */

    boolean isMerchantProfileInitialized(String sessionToken, String serviceId,
            String merchantProfileId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Retrieves the merchant profile and its attributes.
     *
     * @param sessionToken
     *            Session token obtained through
     *            {@link #delegatedSignOn(String, String)}.
     * @param serviceId
     *            Service ID - the ID of the service instance to which the
     *            request relates.
     * @param merchantProfileId
     *            Merchant profile ID of the merchant profile to retrieve.
     * @return the merchant profile.
     */

    MerchantProfile getMerchantProfileById(String sessionToken,
            String serviceId, String merchantProfileId)
            throws CwsCommunicationException, CwsServiceException;

}
