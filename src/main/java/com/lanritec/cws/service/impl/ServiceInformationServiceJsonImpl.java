/*
 * Turns each service-information call into an HTTP request to a path appended to the base URL,
 * then maps the reply back. Sign-on and password-expiration calls return the reply text with its
 * double quotes stripped. Profile and service lookups parse the JSON reply into schema objects.
 * The three user-change calls PUT a JSON UserInfo and ignore the reply. Every request goes through
 * the HttpConnections helper from the base class, which is built from configuration on first use
 * and reused by later calls. The credential argument is either a token or a username and password,
 * and the lookups expect a session token such as one returned by the sign-on methods.
 */
package com.lanritec.cws.service.impl;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.cws.service.ServiceInformationService;
import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ApplicationData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.DelegatedSignOn;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfile;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;
import com.lanritec.schemas.cws.v2_0.serviceinformation.rest.UserInfo;

/**
 * Implements the {@link ServiceInformationService} for JSON.
 * <p>
 * It is responsible to convert the method parameters to a JSON payload,
 * send through an HTTP request and transform the response from JSON to
 * a Java instance.
 * </p>
 *
 */
public class ServiceInformationServiceJsonImpl extends BaseHttpServiceImpl implements ServiceInformationService {

    /**
     * Constructor.
     *
     * @param baseUrl base URL of the rest endpoint.
     */
    public ServiceInformationServiceJsonImpl(String baseUrl) {
        // The base URL is kept as given and every path below is appended with no separator added,
        // so a base ending in a slash plus /token yields a double slash.
        super(baseUrl);
    }

    @Override
    public String signOn(String identityToken) throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/token");
        // The identity token is passed as the credential for this GET, and no body is sent.
        String result = getHttpConnections().sendGetRequest(requestUrl, identityToken, true);
        // Strips every double quote from the reply, so a body of "abc" is returned as abc; any
        // quote inside the token itself would be removed as well.
        return result.replaceAll("\"", "");
    }

    @Override
    public String delegatedSignOn(String identityToken, String serviceKey) throws CwsCommunicationException, CwsServiceException {
        // Creating the DelegatedSignOn entity.
        DelegatedSignOn delegatedSignOn = new DelegatedSignOn();
        delegatedSignOn.setIdentityToken(identityToken);
        delegatedSignOn.setOnBehalfOfServiceKey(serviceKey);

        // The service key is sent twice, once in this query string and once as
        // onBehalfOfServiceKey in the JSON body built above.
        String requestUrl = getUrl("/delegated?servicekey=" + serviceKey);

        String body = JsonUtil.toJson(delegatedSignOn);

        // The caller's identity token is the credential, and the reply has its quotes stripped as
        // in signOn.
        String result = getHttpConnections().sendPostRequest(requestUrl, identityToken, body, true);
        return result.replaceAll("\"", "");
    }

    @Override
    public String signOnWithUserNamePassword(String serviceKey, String username, String password)
                    throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/user?servicekey=" + serviceKey);
        // Authenticates with username and password instead of a token; the service key travels
        // only in the query string.
        String result = getHttpConnections().sendGetRequest(requestUrl, username, password, true);
        return result.replaceAll("\"", "");
    }

    @Override
    public void changePassword(String serviceKey, String username, String password, String newPassword)
                    throws CwsCommunicationException, CwsServiceException {
        // The path names the current username, and the current username and password also
        // authenticate the PUT below.
        String requestUrl = getUrl("/user/" + username + "?servicekey=" + serviceKey);

        UserInfo userInfo = new UserInfo();
        // Only the password changes: the email is null and the username is repeated unchanged.
        userInfo.setEmail(null);
        userInfo.setPassword(newPassword);
        userInfo.setUserName(username);

        String body = JsonUtil.toJson(userInfo);

        // the return of the method is empty
        getHttpConnections().sendPutRequest(requestUrl, username, password, body, true);
    }

    @Override
    public void changeUsername(String serviceKey, String username, String password, String newUsername)
                    throws CwsCommunicationException, CwsServiceException {
        // The path and the credentials use the old username, while the body carries newUsername.
        String requestUrl = getUrl("/user/" + username + "?servicekey=" + serviceKey);

        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(null);
        // Email and password stay null, so only the name is submitted for change.
        userInfo.setPassword(null);
        userInfo.setUserName(newUsername);

        String body = JsonUtil.toJson(userInfo);

        // the return of the method is empty
        getHttpConnections().sendPutRequest(requestUrl, username, password, body, true);
    }

    @Override
    public void changeEmail(String serviceKey, String username, String password, String newEmail)
                    throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/user/" + username + "?servicekey=" + serviceKey);

        UserInfo userInfo = new UserInfo();
        // Only the email gets a new value; the username is sent unchanged and the password is
        // null.
        userInfo.setEmail(newEmail);
        userInfo.setPassword(null);
        userInfo.setUserName(username);

        String body = JsonUtil.toJson(userInfo);

        // the return of the method is empty
        getHttpConnections().sendPutRequest(requestUrl, username, password, body, true);
    }

    @Override
    public String getPasswordExpiration(String serviceKey, String username, String password)
                    throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/user/" + username + "/expiration?servicekey=" + serviceKey);
        // The expiration is returned as text with quotes removed and is not parsed into a number,
        // so callers must convert it themselves.
        String result = getHttpConnections().sendGetRequest(requestUrl, username, password, true);
        return result.replaceAll("\"", "");
    }

    @Override
    public ServiceInformation getServiceInformation(String sessionToken)
            throws CwsCommunicationException, CwsServiceException {

        String requestUrl = getUrl("/serviceInformation");
        // The session token is the credential, and JsonUtil maps the JSON reply onto
        // ServiceInformation.
        String response = getHttpConnections().sendGetRequest(requestUrl, sessionToken, true);

        return JsonUtil.fromJson(response, ServiceInformation.class);
    }

    @Override
    public ApplicationData getApplicationData(String sessionToken, String applicationProfileId)
            throws CwsCommunicationException, CwsServiceException {

        // The application profile ID forms the last path segment, with no query string.
        String requestUrl = getUrl("/appProfile/" + applicationProfileId);
        String response = getHttpConnections().sendGetRequest(requestUrl, sessionToken, true);

        return JsonUtil.fromJson(response, ApplicationData.class);
    }

    @Override
    public boolean isMerchantProfileInitialized(String sessionToken, String serviceId, String merchantProfileId)
            throws CwsCommunicationException, CwsServiceException {

        String requestUrl = getUrl("/merchProfile/" + merchantProfileId + "/OK?serviceId=" + serviceId);
        // parseBoolean gives true only for a body equal to true in any letter case; anything else,
        // including null or a quoted "true", gives false.
        return Boolean.parseBoolean(getHttpConnections().sendGetRequest(requestUrl, sessionToken, true));
    }

    @Override
    public MerchantProfile getMerchantProfileById(String sessionToken, String serviceId, String merchantProfileId)
            throws CwsCommunicationException, CwsServiceException {

        // Same path as isMerchantProfileInitialized without the /OK segment, with serviceId in the
        // query string.
        String requestUrl = getUrl("/merchProfile/" + merchantProfileId + "?serviceId=" + serviceId);
        String json = getHttpConnections().sendGetRequest(requestUrl, sessionToken, true);

        return JsonUtil.fromJson(json, MerchantProfile.class);
    }
}
