/*
 * Sends transaction queries to the management endpoint. Each method wraps its arguments in a
 * request object, serializes it to JSON, POSTs it with the session token as the credential, and
 * parses the JSON reply into the matching response type. The three methods differ only in path,
 * wrapper class and the options they carry; the families query has no detail format and no
 * includeRelated flag. The HttpConnections helper comes from the base class, which builds it from
 * configuration on the first call and reuses it afterwards.
 */
package com.lanritec.cws.service.impl;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.cws.service.TransactionManagementService;
import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionFamilies;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsDetail;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsSummary;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailsResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionFamiliesResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionsSummaryResponse;

/**
 * Implements the {@link TransactionManagementService} for JSON.
 * <p>
 * It is responsible to convert the method parameters to a JSON payload,
 * send through an HTTP request and transform the response from JSON to
 * a Java instance.
 * </p>
 *
 */
public class TransactionManagementServiceJsonImpl extends BaseHttpServiceImpl implements TransactionManagementService {

    /**
     * Constructor.
     *
     * @param baseUrl base URL of the rest endpoint.
     */
    public TransactionManagementServiceJsonImpl(String baseUrl) {
        // Paths such as /transactionsFamily are appended directly to this base URL.
        super(baseUrl);
    }

    @Override
    public TransactionFamiliesResponse queryTransactionFamilies(String sessionToken,
            QueryTransactionsParameters queryTransactionsParameters,
            PagingParameters pagingParameters) throws CwsCommunicationException,
            CwsServiceException {

        String requestUrl = getUrl("/transactionsFamily");
        // Creating the query transaction family object.
        QueryTransactionFamilies queryTransactionsFamilies = new QueryTransactionFamilies();
        // The query and paging parameters are stored exactly as passed; no defaults are filled in
        // here.
        queryTransactionsFamilies.setQueryTransactionsParameters(queryTransactionsParameters);
        queryTransactionsFamilies.setPagingParameters(pagingParameters);

        String body = JsonUtil.toJson(queryTransactionsFamilies);
        // POST is used because the query travels as a JSON body; the raw reply text goes straight
        // to JsonUtil for parsing.
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, TransactionFamiliesResponse.class);
    }

    @Override
    public TransactionDetailsResponse queryTransactionsDetail(String sessionToken,
            QueryTransactionsParameters queryTransactionsParameters,
            TransactionDetailFormat transactionDetailFormat,
            PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException {

        String requestUrl = getUrl("/transactionsDetail");
        // Creating the query transaction detail object.
        QueryTransactionsDetail queryTransactionsDetail = new QueryTransactionsDetail();
        queryTransactionsDetail.setQueryTransactionsParameters(queryTransactionsParameters);
        // Unlike the families query, this body also carries the detail format and the
        // includeRelated flag.
        queryTransactionsDetail.setTransactionDetailFormat(transactionDetailFormat);
        queryTransactionsDetail.setPagingParameters(pagingParameters);
        // includeRelated is a primitive boolean, so it is always set to true or false and never
        // null.
        queryTransactionsDetail.setIncludeRelated(includeRelated);

        String body = JsonUtil.toJson(queryTransactionsDetail);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, TransactionDetailsResponse.class);
    }

    @Override
    public TransactionsSummaryResponse queryTransactionsSummary(String sessionToken,
            QueryTransactionsParameters queryTransactionsParameters,
            PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException {

        String requestUrl = getUrl("/transactionsSummary");
        // Creating the query transaction summary object.
        QueryTransactionsSummary queryTransactionsSummary = new QueryTransactionsSummary();
        queryTransactionsSummary.setQueryTransactionsParameters(queryTransactionsParameters);
        queryTransactionsSummary.setPagingParameters(pagingParameters);
        // Same wrapping as the detail query minus the format; the reply is read as
        // TransactionsSummaryResponse.
        queryTransactionsSummary.setIncludeRelated(includeRelated);

        String body = JsonUtil.toJson(queryTransactionsSummary);
        String result = getHttpConnections().sendPostRequest(requestUrl, sessionToken, body, true);
        return JsonUtil.fromJson(result, TransactionsSummaryResponse.class);
    }
}
