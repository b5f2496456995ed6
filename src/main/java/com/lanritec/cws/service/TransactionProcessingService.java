package com.lanritec.cws.service;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.transactions.Adjust;
import com.lanritec.schemas.cws.v2_0.transactions.Capture;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.Resubmit;
import com.lanritec.schemas.cws.v2_0.transactions.Return;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.Undo;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransaction;

import java.util.List;

/**
 * Interface for Transaction Processing services. This interface provide
 * transaction processing functionalities.
 *
 */
public interface TransactionProcessingService {

    /**
     * Authorize the amount of the transaction based on the type of payment
     * account.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param transaction
     *            Transaction.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */

    Response authorize(String sessionToken, Transaction transaction,
            String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Authorize the amount of the transaction, guaranteeing the funds will be
     * available and setting them aside for later capture. This method is used
     * to authorize and immediately capture a transaction without having to make
     * a second call. Authorize the amount of a transaction and prepare it for
     * capture in the same overall process. This method is suitable when the
     * full amount of the transaction is known and the transaction will not have
     * adjustments applied to it before the capture process occurs. This method
     * is not suitable if the transaction will have adjustments or tip amounts
     * applied before the transaction is captured.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param transaction
     *            Transaction.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */

    Response authorizeAndCapture(String sessionToken, Transaction transaction,
            String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * A transaction containing the information describing a stored value
     * operation.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param storedValueTransaction
     *            transaction.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response manageAccount(String sessionToken,
            StoredValueTransaction storedValueTransaction, String applicationProfileId,
            String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Adjust the amount of the previously submitted transaction.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param adjust
     *            adjust object
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response .
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */

    Response adjust(String sessionToken, Adjust adjust, String applicationProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Undo a previous transaction without issuing a key for reversibility.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param undo
     *            undo object.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response undo(String sessionToken, Undo undo, String applicationProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Capture a previously authorized transaction.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param capture
     *            capture object.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response .
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response capture(String sessionToken, Capture capture, String applicationProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Submit for Transaction based on an existing, authorized transaction (the
     * existing transaction could be CREDIT, DEBIT, PRE_AUTH).
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param resubmit
     *            resubmit object.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response resubmit(String sessionToken, Resubmit resubmit, String applicationProfileId,
            String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Capture a selected number of transactions in a group of previously
     * authorized transactions.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param transactionIds
     *            List of transactionIDs.
     * @param captures
     *            List of capture objects.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response list.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    List<Response> captureSelective(String sessionToken,
            List<String> transactionIds, List<Capture> captures,
            String applicationProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Capture all transactions in a transaction family group.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param batchIds
     *            List of batch IDs.
     * @param captures
     *            List of capture objects.
     * @param forceClose
     *            When true, forces the batch to close.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response list.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    List<Response> captureAll(String sessionToken,
            List<String> batchIds, List<Capture> captures,
            boolean forceClose, String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Perform return transaction based on the credit card account information
     * obtained from an original transaction.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param returnRequest
     *            return object.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response .
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response returnById(String sessionToken, Return returnRequest,
            String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Perform return transaction using credit card or debit card and log the
     * return transaction.
     * <p>
     * If this method is not using Credit or debit card, an non-ok response
     * result will be returned.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param transaction
     *            Transaction to perform a return of or perform an express
     *            return.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response returnUnlinked(String sessionToken, Transaction transaction,
            String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Test whether the parameters and credentials specified in a transaction
     * request are valid.
     * <p>
     * The verify method returns an affirmative response - ok - if the request
     * is valid; otherwise, it returns an error.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param transaction
     *            Transaction object.
     * @param applicationProfileId
     *            ProfileID of the AppProfile object associated with the CWS
     *            Application for which the transaction processing request is
     *            being invoked.
     * @param merchantProfileId
     *            MerchantProfileID associated with the merchant for which the
     *            transaction processing request is being sent.
     * @param workflowId
     *            CWS ID of the service to which the transaction processing
     *            request relates.
     * @return an instance of the Response.
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    Response verify(String sessionToken, Transaction transaction,
            String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    /**
     * Enqueue a request to send a transaction receipt using the specified email
     * address. The Transaction ID must match an existing transaction or an
     * error will be returned.
     *
     * @param sessionToken
     *            a token containing authentication information and assigned to
     *            a user session.
     * @param email
     *            Email address to which to send the transaction receipt.
     * @param transactionId
     *            Transaction ID for which a receipt is requested
     * @throws CwsCommunicationException
     *             In case of any communication failure between the client and
     *             the server.
     * @throws CwsServiceException
     *             In case of any business error on the server.
     */
    void sendReceipt(String sessionToken, String email,
            String transactionId) throws CwsCommunicationException,
            CwsServiceException;
}
