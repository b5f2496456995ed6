/*
 * Client facade over three remote services (service information, transaction processing and
 * transaction management) that supplies every session-bound request with a session token it
 * manages itself. A static factory reads the default configuration and builds the one concrete
 * subclass. That subclass's constructor injects the three service objects, stores the credentials,
 * reads the token lifetime and may start a refresh timer. Each session-bound call first runs
 * openSession, which signs on when there is no token or the token has outlived its lifetime, then
 * passes the current token and the caller's arguments to the matching service. In
 * high-availability mode a daemon Timer signs on again every lifetime period, so the token fields
 * are shared between that thread and the calling threads.
 */
package com.lanritec.cws;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsNonSupportedType;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.cws.service.ServiceInformationService;
import com.lanritec.cws.service.TransactionManagementService;
import com.lanritec.cws.service.TransactionProcessingService;
import com.lanritec.cws.util.ConfigurationUtil;
import com.lanritec.cws.util.CwsConstants;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailsResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionFamiliesResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionsSummaryResponse;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ApplicationData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfile;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;
import com.lanritec.schemas.cws.v2_0.transactions.Adjust;
import com.lanritec.schemas.cws.v2_0.transactions.Capture;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.Resubmit;
import com.lanritec.schemas.cws.v2_0.transactions.Return;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.Undo;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransaction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.configuration.Configuration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses must set the services, credentials and session parameters through the protected
 * setters before any call, because every forwarding method dereferences them.
 */
public abstract class CwsClient implements CwsServiceInformationClient, CwsTransactionProcessingClient, CwsTransactionManagementClient {

    protected static final Logger LOG = LogManager.getLogger(CwsClient.class);

    /**
     * Credentials used by signOn. When serviceKey is non-null, a delegated sign-on sends both
     * values; when it is null, only the identity token is sent.
     */
    private String identityToken;
    private String serviceKey;
    /**
     * Wall-clock milliseconds at which the last sign-on began, or -1 before any sign-on. It is
     * volatile because the refresh timer's thread writes it while caller threads read it.
     */
    private volatile long sessionTokenTime;
    /**
     * Token lifetime in milliseconds, compared against differences of currentTimeMillis. It also
     * serves as the refresh timer's period.
     */
    private long sessionTokenLive;
    /**
     * Null until the first sign-on returns; each later sign-on replaces it, possibly from the
     * timer thread.
     */
    private volatile String sessionToken;
    /**
     * When true, isSignedOn ignores the token's age because the timer keeps replacing the token.
     */
    private boolean highAvailability;
    /**
     * Created only in high-availability mode. Its thread is a daemon, so it does not keep the JVM
     * alive.
     */
    private Timer sessionTokenTimer;
    private ServiceInformationService serviceInformationService;
    private TransactionProcessingService transactionProcessingService;
    private TransactionManagementService transactionManagementService;

    /**
     * The shorter overloads fill in a null service key (plain sign-on) and highVolume false (no
     * refresh timer).
     */
    public static CwsClient newCwsClient(final CwsClientType clientType) {
        return newCwsClient(clientType, null, null, false);
    }

    public static CwsClient newCwsClient(final CwsClientType clientType, final String identityToken) {
        return newCwsClient(clientType, identityToken, null, false);
    }

    public static CwsClient newCwsClient(final CwsClientType clientType, final String identityToken, final boolean highVolume) {
        return newCwsClient(clientType, identityToken, null, highVolume);
    }

    public static CwsClient newCwsClient(final CwsClientType clientType, final String identityToken, final String serviceKey) {
        return newCwsClient(clientType, identityToken, serviceKey, false);
    }

    /**
     * Loads the default configuration file on every call and hands it to the subclass, which reads
     * the token lifetime from it. REST_JSON is the only case handled. Any other value throws
     * CwsNonSupportedType, which must be unchecked because the method declares no exceptions, and
     * a null type fails with NullPointerException at the switch.
     */
    public static CwsClient newCwsClient(final CwsClientType clientType, final String identityToken, final String serviceKey, final boolean highVolume) {
        Configuration configuration = ConfigurationUtil.getConfiguration(CwsConstants.DEFAULT_CONFIGURATION_FILENAME);
        CwsClient cwsClient;
        switch (clientType) {
            case REST_JSON: {
                cwsClient = new CwsRestJsonClient(configuration, identityToken, serviceKey, highVolume);
                break;
            }
            default:
                throw new CwsNonSupportedType("The specified client type is not supported.");
        }
        return cwsClient;
    }

    public abstract CwsClientType getType();

    @Override
    public ServiceInformation getServiceInformation() throws CwsCommunicationException, CwsServiceException {
        // This pattern is shared by every session-bound method below. openSession may sign on, and
        // may throw, before the request is made. The field is read afterwards, so the token just
        // obtained is the one sent.
        openSession();
        return this.serviceInformationService.getServiceInformation(this.sessionToken);
    }

    @Override
    public void signOnWith(String serviceKey, String username, String password) throws CwsCommunicationException, CwsServiceException {
        // Replaces the session with one obtained by username and password. The timestamp is taken
        // before the request, so the lifetime counts from when the request was sent. The identity
        // token and service key fields are not changed, so once this token expires openSession
        // signs on again with those fields, not with these credentials.
        sessionTokenTime = System.currentTimeMillis();
        sessionToken = this.serviceInformationService.signOnWithUserNamePassword(serviceKey, username, password);
    }

    @Override
    public void changePassword(String serviceKey, String username, String currentPassword, String newPassword)
            throws CwsCommunicationException, CwsServiceException {
        // The account-maintenance methods go straight to the service with the credentials they are
        // given. No session is opened and no token is passed.
        serviceInformationService.changePassword(serviceKey, username, currentPassword, newPassword);
    }

    @Override
    public void changeUsername(String serviceKey, String currentUsername, String password, String newUsername)
            throws CwsCommunicationException, CwsServiceException {
        serviceInformationService.changeUsername(serviceKey, currentUsername, password, newUsername);
    }
    
    @Override
    public void changeEmail(String serviceKey, String currentEmail, String password, String newEmail)
            throws CwsCommunicationException, CwsServiceException {
        serviceInformationService.changeEmail(serviceKey, currentEmail, password, newEmail);
    }

    @Override
    public String getPasswordExpiration(String serviceKey, String username, String currentPassword)
            throws CwsCommunicationException, CwsServiceException {
        return serviceInformationService.getPasswordExpiration(serviceKey, username, currentPassword);
    }

    @Override
    public ApplicationData getApplicationData(String applicationProfileId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.serviceInformationService.getApplicationData(this.sessionToken, applicationProfileId);
    }

    @Override
    public boolean isMerchantProfileInitialized(String serviceId, String merchantProfileId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.serviceInformationService.isMerchantProfileInitialized(this.sessionToken, serviceId, merchantProfileId);
    }

    @Override
    public MerchantProfile getMerchantProfile(String serviceId, String merchantProfileId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.serviceInformationService.getMerchantProfileById(this.sessionToken, serviceId, merchantProfileId);
    }

    @Override
    public Response authorize(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.authorize(this.sessionToken, transaction, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response authorizeAndCapture(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.authorizeAndCapture(this.sessionToken, transaction, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response manageAccount(StoredValueTransaction transaction, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.manageAccount(this.sessionToken, transaction, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response adjust(Adjust adjust, String applicationProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        // Adjust, undo and capture pass no merchant profile id, unlike authorize, resubmit, the
        // return operations and verify.
        return this.transactionProcessingService.adjust(this.sessionToken, adjust, applicationProfileId, workflowId);
    }

    @Override
    public Response undo(Undo undo, String applicationProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.undo(this.sessionToken, undo, applicationProfileId, workflowId);
    }

    @Override
    public Response capture(Capture capture, String applicationProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.capture(this.sessionToken, capture, applicationProfileId, workflowId);
    }

    @Override
    public Response resubmit(Resubmit resubmit, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.resubmit(this.sessionToken, resubmit, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public List<Response> captureSelective(List<String> transactionIds, List<Capture> differenceDatas, String applicationProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.captureSelective(this.sessionToken, transactionIds, differenceDatas, applicationProfileId, workflowId);
    }

    @Override
    public List<Response> captureAll(List<String> batchIds, List<Capture> differenceDatas, boolean forceClose, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.captureAll(this.sessionToken, batchIds, differenceDatas, forceClose, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response returnById(Return differenceData, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.returnById(this.sessionToken, differenceData, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response returnUnlinked(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.returnUnlinked(this.sessionToken, transaction, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public Response verify(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionProcessingService.verify(this.sessionToken, transaction, applicationProfileId, merchantProfileId, workflowId);
    }

    @Override
    public void sendReceipt(String emailTO, String transactionId) throws CwsCommunicationException, CwsServiceException {
        openSession();
        this.transactionProcessingService.sendReceipt(this.sessionToken, emailTO, transactionId);
    }

    @Override
    public TransactionFamiliesResponse queryTransactionFamilies(QueryTransactionsParameters queryTransactionsParameters, PagingParameters pagingParameters)
            throws CwsCommunicationException, CwsServiceException {
        openSession();
        // The query methods follow the same open-then-forward pattern against the transaction
        // management service, and the paging parameters pass through unchanged.
        return this.transactionManagementService.queryTransactionFamilies(this.sessionToken, queryTransactionsParameters, pagingParameters);
    }

    @Override
    public TransactionDetailsResponse queryTransactionsDetail(QueryTransactionsParameters queryTransactionsParameters, TransactionDetailFormat transactionDetailFormat, PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionManagementService.queryTransactionsDetail(this.sessionToken, queryTransactionsParameters, transactionDetailFormat, pagingParameters, includeRelated);
    }

    @Override
    public TransactionsSummaryResponse queryTransactionsSummary(QueryTransactionsParameters queryTransactionsParameters, PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException {
        openSession();
        return this.transactionManagementService.queryTransactionsSummary(this.sessionToken, queryTransactionsParameters, pagingParameters, includeRelated);
    }

    public boolean isSignedOn() {
        // The null check comes first, so the initial time of -1 never matters. Example with
        // sessionTokenLive 1,200,000: a token fetched at t=1,000 is still valid at t=1,201,000
        // (difference 1,200,000, which is <= 1,200,000) but not at t=1,201,001, and the next
        // openSession then signs on again.
        return this.sessionToken != null && (highAvailability || (System.currentTimeMillis() - sessionTokenTime) <= sessionTokenLive);
    }

    public boolean isHighAvailability() {
        return highAvailability;
    }

    /**
     * Must run after setSessionTokenLive, because the timer period is sessionTokenLive and Timer
     * rejects a period of zero or less with IllegalArgumentException. A delay of 0 makes the first
     * sign-on run at once on the timer thread, and later runs repeat every lifetime period so the
     * token is replaced as it reaches its expiry. With highVolume false nothing is scheduled.
     */
    protected void setHighAvailability(final boolean highVolume) {
        if (highVolume) {
            sessionTokenTimer = new Timer("LanriTecSessionTokenTimer", true);
            sessionTokenTimer.scheduleAtFixedRate(new SessionTokenTimerTask(this), 0, this.sessionTokenLive);
        }
        this.highAvailability = highVolume;
    }

    protected ServiceInformationService getServiceInformationService() {
        return serviceInformationService;
    }

    protected void setServiceInformationService(ServiceInformationService serviceInformationService) {
        this.serviceInformationService = serviceInformationService;
    }

    protected TransactionProcessingService getTransactionProcessingService() {
        return transactionProcessingService;
    }

    protected void setTransactionProcessingService(TransactionProcessingService transactionProcessingService) {
        this.transactionProcessingService = transactionProcessingService;
    }

    protected TransactionManagementService getTransactionManagementService() {
        return transactionManagementService;
    }

    protected void setTransactionManagementService(TransactionManagementService transactionManagementService) {
        this.transactionManagementService = transactionManagementService;
    }

    protected String getIdentityToken() {
        return identityToken;
    }

    protected void setIdentityToken(String identityToken) {
        this.identityToken = identityToken;
    }

    protected String getServiceKey() {
        return serviceKey;
    }

    protected void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    protected long getSessionTokenTime() {
        return sessionTokenTime;
    }

    protected void setSessionTokenTime(long sessionTokenTime) {
        this.sessionTokenTime = sessionTokenTime;
    }

    protected long getSessionTokenLive() {
        return sessionTokenLive;
    }

    protected void setSessionTokenLive(long sessionTokenLive) {
        this.sessionTokenLive = sessionTokenLive;
    }

    protected String getSessionToken() {
        return sessionToken;
    }

    protected void setSessionTokenParams(final Configuration configuration) {
        // Clearing the token makes the next openSession sign on. The lifetime is read from the
        // configuration passed to the subclass constructor.
        setSessionToken(null);
        setSessionTokenTime(-1L);
        setSessionTokenLive(configuration.getLong(CwsConstants.SESSION_TOKEN_TTL_PROPERTY_NAME));
    }

    protected void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Runs at the start of each session-bound method and signs on only when isSignedOn is false.
     * In high-availability mode this happens only while the timer has not yet delivered a token,
     * for example when a call arrives before the timer's first run.
     */
    protected void openSession() throws CwsCommunicationException, CwsServiceException {
        if (!isSignedOn()) {
            signOn();
        }
    }

    /**
     * The timestamp is set before the request so that the token's age counts from when it was
     * requested. A non-null service key selects delegated sign-on with both credentials; otherwise
     * only the identity token is sent. If the service throws, sessionToken keeps its previous
     * value.
     */
    private void signOn() throws CwsCommunicationException, CwsServiceException {
        sessionTokenTime = System.currentTimeMillis();
        if (this.serviceKey != null) {
            sessionToken = this.serviceInformationService.delegatedSignOn(this.identityToken, this.serviceKey);
        } else {
            sessionToken = this.serviceInformationService.signOn(this.identityToken);
        }
    }

    /**
     * Runs on the Timer thread and calls the outer client's private signOn, which the nested class
     * may access.
     */
    private class SessionTokenTimerTask extends TimerTask {
        private CwsClient client;

        private SessionTokenTimerTask(CwsClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            try {
                // Sign-on failures are logged and not rethrown. An exception escaping run would
                // end the Timer's thread and cancel all later refreshes, whereas here the next
                // period simply tries again.
                client.signOn();
            } catch (CwsCommunicationException | CwsServiceException e) {
                LOG.error("An error has occurred during session sign on.", e);
            }
        }

    }
}
