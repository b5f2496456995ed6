/*
 * Declares the transaction query operations. Each takes query and paging parameters and returns
 * transaction families, details or a summary. CwsClient implements each by opening a session and
 * forwarding all arguments with the token to the transaction management service.
 */
package com.lanritec.cws;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailsResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionFamiliesResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionsSummaryResponse;

public interface CwsTransactionManagementClient {

    TransactionFamiliesResponse queryTransactionFamilies(QueryTransactionsParameters queryTransactionsParameters, PagingParameters pagingParameters)
            throws CwsCommunicationException, CwsServiceException;

    /**
     * Only the detail query takes a format choice. The detail and summary queries both take an
     * includeRelated flag, which the families query lacks.
     */
    TransactionDetailsResponse queryTransactionsDetail(QueryTransactionsParameters queryTransactionsParameters, TransactionDetailFormat transactionDetailFormat, PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException;

    TransactionsSummaryResponse queryTransactionsSummary(QueryTransactionsParameters queryTransactionsParameters, PagingParameters pagingParameters, boolean includeRelated)
            throws CwsCommunicationException, CwsServiceException;
}
