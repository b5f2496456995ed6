/*
 * Sends payment transactions to a JSON web service over HTTP. Each public method wraps the
 * caller's data and profile ids in a REST request object, turns it into JSON with JsonUtil, sends
 * it through the inherited HTTP connections to a URL built from the workflow id, and parses the
 * reply text back into objects. Requests that start or look up a transaction (authorize,
 * authorize-and-capture, manage account, resubmit, return by id, unlinked return, verify, receipt)
 * use POST. Requests that act on an existing transaction or batch (adjust, undo, capture,
 * selective capture, capture all) use PUT. Three private helpers choose which Response subclass a
 * single reply is parsed into, based on the runtime type of the request data.
 */
package com.lanritec.cws.service.impl;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.cws.service.TransactionProcessingService;
import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.transactions.Adjust;
import com.lanritec.schemas.cws.v2_0.transactions.ArrayOfCapture;
import com.lanritec.schemas.cws.v2_0.transactions.Capture;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.Resubmit;
import com.lanritec.schemas.cws.v2_0.transactions.Return;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.Undo;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardCaptureResponse;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardReturn;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardUndo;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.Resubmit3DSecure;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardCaptureResponsePro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardReturnPro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionPro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionResponsePro;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingCaptureResponse;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.rest.AuthorizeAndCaptureTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.AuthorizeTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.CaptureAll;
import com.lanritec.schemas.cws.v2_0.transactions.rest.CaptureSelective;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ManageAccount;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReceiptRequest;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ResubmitTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReturnById;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReturnTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueCaptureResponse;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueReturn;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransactionResponse;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.util.List;

/**
 * Declares no fields of its own, so its only setup is the base URL handed to the base class.
 */
public class TransactionProcessingServiceJsonImpl extends BaseHttpServiceImpl implements TransactionProcessingService {

    /**
     * Every method later passes only a path suffix, such as "/" + workflowId, to getUrl, so the
     * base URL given here is shared by all calls.
     */
    public TransactionProcessingServiceJsonImpl(String baseUrl) {
        super(baseUrl);
    }

    @Override
    public Response authorize(String sessionToken, Transaction transaction, String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException, CwsServiceException {
        // The workflow id becomes the last path segment; with Java string concatenation, a null
        // workflowId would appear in the path as the text "null".
        String requestUrl = getUrl("/" + workflowId);
        AuthorizeTransaction authorizeTransaction = new AuthorizeTransaction();
        authorizeTransaction.setApplicationProfileId(applicationProfileId);
        authorizeTransaction.setMerchantProfileId(merchantProfileId);
        authorizeTransaction.setTransaction(transaction);
        String body = JsonUtil.toJson(authorizeTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        // The target class comes from the runtime type of the request. For example, a
        // BankcardTransactionPro is parsed as BankcardTransactionResponsePro, and a plain
        // Transaction falls back to Response.
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(transaction, false));
    }

    /**
     * Posts to the same URL as authorize, so only the wrapper type in the body sets the two
     * operations apart.
     */
    @Override
    public Response authorizeAndCapture(String sessionToken, Transaction transaction, String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException, CwsServiceException {
        // Same URL rule as authorize: the workflow id is the only path segment.
        String requestUrl = getUrl("/" + workflowId);
        AuthorizeAndCaptureTransaction authorizeAndCaptureTransaction = new AuthorizeAndCaptureTransaction();
        authorizeAndCaptureTransaction.setApplicationProfileId(applicationProfileId);
        authorizeAndCaptureTransaction.setMerchantProfileId(merchantProfileId);
        authorizeAndCaptureTransaction.setTransaction(transaction);
        String body = JsonUtil.toJson(authorizeAndCaptureTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(transaction, false));
    }

    /**
     * The parameter is typed StoredValueTransaction, so the helper resolves to
     * StoredValueTransactionResponse; only a null transaction fails every instanceof test and gets
     * plain Response.
     */
    @Override
    public Response manageAccount(String sessionToken, StoredValueTransaction transaction, String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/" + workflowId);
        ManageAccount manageAccount = new ManageAccount();
        manageAccount.setApplicationProfileId(applicationProfileId);
        manageAccount.setMerchantProfileId(merchantProfileId);
        manageAccount.setTransaction(transaction);
        String body = JsonUtil.toJson(manageAccount);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(transaction, false));
    }

    @Override
    public Response adjust(String sessionToken, Adjust adjust, String applicationProfileId, String workflowId) throws CwsCommunicationException,
            CwsServiceException {
        // The transaction id is read from the Adjust object and appended as a second path segment,
        // so a null adjust throws NullPointerException here before any request is built.
        String requestUrl = getUrl("/" + workflowId + "/" + adjust.getTransactionId());
        // Fully qualified because this REST wrapper shares its simple name with the imported
        // Adjust that holds the difference data.
        com.lanritec.schemas.cws.v2_0.transactions.rest.Adjust adjustTransaction = new com.lanritec.schemas.cws.v2_0.transactions.rest.Adjust();
        adjustTransaction.setApplicationProfileId(applicationProfileId);
        adjustTransaction.setDifferenceData(adjust);
        String body = JsonUtil.toJson(adjustTransaction);
        String result = getHttpConnections().sendPutRequest(requestUrl, sessionToken, body, true);
        // An adjust reply is always parsed as the base Response, whatever kind of transaction was
        // adjusted.
        return JsonUtil.fromJson(result, Response.class);
    }

    @Override
    public Response undo(String sessionToken, Undo undo, String applicationProfileId, String workflowId) throws CwsCommunicationException,
            CwsServiceException {
        // Like adjust, the path is workflow id then the transaction id taken from the Undo, so
        // undo must be non-null.
        String requestUrl = getUrl("/" + workflowId + "/" + undo.getTransactionId());
        com.lanritec.schemas.cws.v2_0.transactions.rest.Undo undoTransaction = new com.lanritec.schemas.cws.v2_0.transactions.rest.Undo();
        undoTransaction.setApplicationProfileId(applicationProfileId);
        undoTransaction.setDifferenceData(undo);
        String body = JsonUtil.toJson(undoTransaction);
        String result = getHttpConnections().sendPutRequest(requestUrl, sessionToken, body, true);
        // Only a BankcardUndo is parsed into the richer BankcardTransactionResponsePro; every
        // other undo kind gets Response.
        return JsonUtil.fromJson(result, getResponseClassFromUndo(undo));
    }

    @Override
    public Response capture(String sessionToken, Capture capture, String applicationProfileId, String workflowId) throws CwsCommunicationException,
            CwsServiceException {
        // Path is workflow id then the id of the transaction being captured, taken from the
        // Capture object.
        String requestUrl = getUrl("/" + workflowId + "/" + capture.getTransactionId());
        com.lanritec.schemas.cws.v2_0.transactions.rest.Capture captureTransaction = new com.lanritec.schemas.cws.v2_0.transactions.rest.Capture();
        captureTransaction.setApplicationProfileId(applicationProfileId);
        captureTransaction.setDifferenceData(capture);
        String body = JsonUtil.toJson(captureTransaction);
        String result = getHttpConnections().sendPutRequest(requestUrl, sessionToken, body, true);
        // A Capture carries no Transaction, so null is passed. Because null fails every instanceof
        // test, the helper returns Response.class here even though capture is true.
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(null, true));
    }

    @Override
    public Response resubmit(String sessionToken, Resubmit resubmit, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException {
        // Unlike adjust, undo and capture, the resubmit path has no transaction id, only the
        // workflow id.
        String requestUrl = getUrl("/" + workflowId);
        ResubmitTransaction resubmitTransaction = new ResubmitTransaction();
        resubmitTransaction.setApplicationProfileId(applicationProfileId);
        resubmitTransaction.setMerchantProfileId(merchantProfileId);
        resubmitTransaction.setTransaction(resubmit);
        String body = JsonUtil.toJson(resubmitTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        // A Resubmit3DSecure reply is parsed as BankcardTransactionResponsePro, and any other
        // resubmit as Response. The cast gives the conditional expression a single Class<? extends
        // Response> type.
        return JsonUtil.fromJson(result, (Class<? extends Response>) (resubmit instanceof Resubmit3DSecure ? BankcardTransactionResponsePro.class : Response.class));
    }

    @Override
    public List<Response> captureSelective(String sessionToken, List<String> transactionIds, List<Capture> differenceDatas, String applicationProfileId,
            String workflowId) throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/" + workflowId);
        CaptureSelective captureSelective = new CaptureSelective();
        captureSelective.setApplicationProfileId(applicationProfileId);
        ArrayOfCapture arrayOfDifferenceDatas = new ArrayOfCapture();
        // A null or empty list leaves the array empty rather than null, so the wrapper always
        // holds a non-null array and the request is still sent.
        if (differenceDatas != null && !differenceDatas.isEmpty()) {
            arrayOfDifferenceDatas.getCapture().addAll(differenceDatas);
        }
        captureSelective.setDifferenceData(arrayOfDifferenceDatas);
        ArrayOfstring arrayOfTransactionIds = new ArrayOfstring();
        // Same rule for transaction ids: a null or empty list gives an empty array, not a skipped
        // request.
        if (transactionIds != null && !transactionIds.isEmpty()) {
            arrayOfTransactionIds.getString().addAll(transactionIds);
        }
        captureSelective.setTransactionIds(arrayOfTransactionIds);
        String body = JsonUtil.toJson(captureSelective);
        String result = getHttpConnections().sendPutRequest(requestUrl, sessionToken, body, true);
        // The reply is parsed as a list whose elements are typed as plain Response. Unlike the
        // single-transaction methods, no subtype is chosen here.
        return JsonUtil.listFromJson(result, Response.class);
    }

    /**
     * Works like captureSelective but is keyed by batch ids, also sets the merchant profile, and
     * carries the forceClose flag.
     */
    @Override
    public List<Response> captureAll(String sessionToken, List<String> batchIds, List<Capture> differenceDatas, boolean forceClose,
            String applicationProfileId, String merchantProfileId, String workflowId) throws CwsCommunicationException, CwsServiceException {
        String requestUrl = getUrl("/" + workflowId);
        CaptureAll captureAll = new CaptureAll();
        captureAll.setApplicationProfileId(applicationProfileId);
        captureAll.setMerchantProfileId(merchantProfileId);
        ArrayOfCapture arrayOfDifferenceDatas = new ArrayOfCapture();
        // A null or empty difference list still yields an empty, non-null array on the wrapper.
        if (differenceDatas != null && !differenceDatas.isEmpty()) {
            arrayOfDifferenceDatas.getCapture().addAll(differenceDatas);
        }
        captureAll.setDifferenceData(arrayOfDifferenceDatas);
        ArrayOfstring arrayOfBatchIds = new ArrayOfstring();
        // Batch ids follow the same rule: null or empty input gives an empty array.
        if (batchIds != null && !batchIds.isEmpty()) {
            arrayOfBatchIds.getString().addAll(batchIds);
        }
        captureAll.setBatchIds(arrayOfBatchIds);
        // forceClose is a primitive, so it is always sent, with false when the caller asks for
        // nothing.
        captureAll.setForceClose(forceClose);
        String body = JsonUtil.toJson(captureAll);
        String result = getHttpConnections().sendPutRequest(requestUrl, sessionToken, body, true);
        // As with captureSelective, every element of the returned list is typed as the base
        // Response.
        return JsonUtil.listFromJson(result, Response.class);
    }

    @Override
    public Response returnById(String sessionToken, Return differenceData, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException {
        // The original transaction is named inside differenceData, not in the path, so the URL is
        // only the workflow id.
        String requestUrl = getUrl("/" + workflowId);
        ReturnById returnByIdTransaction = new ReturnById();
        returnByIdTransaction.setApplicationProfileId(applicationProfileId);
        returnByIdTransaction.setMerchantProfileId(merchantProfileId);
        returnByIdTransaction.setDifferenceData(differenceData);
        String body = JsonUtil.toJson(returnByIdTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        // The reply type follows the kind of return data. For example, a StoredValueReturn is
        // parsed as StoredValueTransactionResponse.
        return JsonUtil.fromJson(result, getResponseClassFromReturn(differenceData));
    }

    @Override
    public Response returnUnlinked(String sessionToken, Transaction transaction, String applicationProfileId, String merchantProfileId,
            String workflowId) throws CwsCommunicationException, CwsServiceException {
        // An unlinked return has no earlier transaction to reference, so it sends a full
        // Transaction, and its reply class is chosen the same way as for authorize.
        String requestUrl = getUrl("/" + workflowId);
        ReturnTransaction returnTransaction = new ReturnTransaction();
        returnTransaction.setApplicationProfileId(applicationProfileId);
        returnTransaction.setMerchantProfileId(merchantProfileId);
        returnTransaction.setTransaction(transaction);
        String body = JsonUtil.toJson(returnTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(transaction, false));
    }

    @Override
    public Response verify(String sessionToken, Transaction transaction, String applicationProfileId, String merchantProfileId, String workflowId)
            throws CwsCommunicationException, CwsServiceException {
        // Reuses the AuthorizeTransaction wrapper; only the "/verify" suffix after the workflow id
        // sets it apart from authorize.
        String requestUrl = getUrl("/" + workflowId + "/verify");
        AuthorizeTransaction authorizeTransaction = new AuthorizeTransaction();
        authorizeTransaction.setApplicationProfileId(applicationProfileId);
        authorizeTransaction.setMerchantProfileId(merchantProfileId);
        authorizeTransaction.setTransaction(transaction);
        String body = JsonUtil.toJson(authorizeTransaction);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        // Parsed exactly like an authorize reply, by the runtime type of the transaction.
        return JsonUtil.fromJson(result, getResponseClassFromTransaction(transaction, false));
    }

    @Override
    public void sendReceipt(String sessionToken, String email, String transactionId) throws CwsCommunicationException, CwsServiceException {
        // This path has no workflow id, unlike every other method here.
        String requestUrl = getUrl("/sendReceipt");
        ReceiptRequest receiptRequest = new ReceiptRequest();
        receiptRequest.setEmail(email);
        receiptRequest.setTransactionId(transactionId);
        String body = JsonUtil.toJson(receiptRequest);
        // The reply body is discarded, so the caller learns of a problem only through an exception
        // thrown by the HTTP call.
        getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
    }

    /**
     * Maps a transaction's runtime type to the class its reply is parsed into. The capture flag
     * switches from the *TransactionResponse class to the matching *CaptureResponse class.
     */
    private Class<? extends Response> getResponseClassFromTransaction(Transaction transaction, boolean capture) {
        if (transaction instanceof ElectronicCheckingTransaction) {
            return capture ? ElectronicCheckingCaptureResponse.class : ElectronicCheckingTransactionResponse.class;
        } else if (transaction instanceof StoredValueTransaction) {
            return capture ? StoredValueCaptureResponse.class : StoredValueTransactionResponse.class;
        } else if (transaction instanceof BankcardTransactionPro) {
            return capture ? BankcardCaptureResponsePro.class : BankcardTransactionResponsePro.class;
        } else if (transaction instanceof BankcardTransaction) {
            return capture ? BankcardCaptureResponse.class : BankcardTransactionResponse.class;
        } else {
            // Reached for null and for any type not listed above, so callers always get at least
            // the base Response class.
            return Response.class;
        }
    }

    /**
     * Maps undo data to a reply class; only the bankcard undo type gets a specific class.
     */
    private Class<? extends Response> getResponseClassFromUndo(Undo undo) {
        if (undo instanceof BankcardUndo) {
            // A bankcard undo maps to the Pro transaction response, not to the plain
            // BankcardTransactionResponse.
            return BankcardTransactionResponsePro.class;
        } else {
            return Response.class;
        }
    }

    /**
     * Maps return data to a reply class; the Pro type is tested before the plain bankcard type for
     * the same reason as in getResponseClassFromTransaction.
     */
    private Class<? extends Response> getResponseClassFromReturn(Return differenceData) {
        if (differenceData instanceof BankcardReturnPro) {
            return BankcardTransactionResponsePro.class;
        } else if (differenceData instanceof BankcardReturn) {
            return BankcardTransactionResponse.class;
        } else if (differenceData instanceof StoredValueReturn) {
            return StoredValueTransactionResponse.class;
        } else {
            // Null and unlisted return types fall back to the base Response class.
            return Response.class;
        }
    }
}
