/*
 * Declares the client's transaction operations: authorization, capture, adjustment, undo,
 * resubmission, returns, verification, stored-value account management and receipt mailing.
 * CwsClient implements each by opening a session and forwarding the arguments with the token to
 * the transaction processing service. Every method may throw CwsCommunicationException or
 * CwsServiceException.
 */
package com.lanritec.cws;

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

public interface CwsTransactionProcessingClient {

    Response authorize(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    Response authorizeAndCapture(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;
    
    /**
     * Takes a StoredValueTransaction rather than the general Transaction used by authorize and
     * verify.
     */
    Response manageAccount(StoredValueTransaction storedValueTransaction, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Adjust, undo and capture take only an application profile id and a workflow id, with no
     * merchant profile id.
     */
    Response adjust(Adjust adjust, String applicationProfileId, String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    Response undo(Undo undo, String applicationProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException;

    Response capture(Capture capture, String applicationProfileId, String workflowId) throws CwsCommunicationException,
            CwsServiceException;

    Response resubmit(Resubmit resubmit, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * The two batch forms return a list of responses rather than a single one. captureSelective
     * selects by transaction ids, while captureAll selects by batch ids and also takes a
     * forceClose flag and a merchant profile id.
     */
    List<Response> captureSelective(List<String> transactionIds, List<Capture> differenceDatas, String applicationProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    List<Response> captureAll(List<String> batchIds, List<Capture> differenceDatas, boolean forceClose, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * There are two return forms: returnById takes a Return object, while returnUnlinked takes a
     * full Transaction.
     */
    Response returnById(Return aReturn, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    Response returnUnlinked(Transaction unlinkedReturn, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    Response verify(Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * The only method here with no profile or workflow ids; it returns nothing.
     */
    void sendReceipt(String emailTo, String transactionId)
            throws CwsCommunicationException, CwsServiceException;
}
