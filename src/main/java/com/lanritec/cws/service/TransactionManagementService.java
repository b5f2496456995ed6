package com.lanritec.cws.service;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailsResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionFamiliesResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionsSummaryResponse;

/**
 * Interface for Transaction Management services.
 * This interface provide transaction query functionalities.
 *
 */
public interface TransactionManagementService {

	/**
	 * Queries by a set of parameters and returns a response which includes the
	 * top level transaction details.
	 *
	 * @param sessionToken
	 *            a token containing authentication information and assigned to
	 *            a user session.
	 * @param queryTransactionsParameters
	 *            all the parameters that can be used in a query.
	 * @param pagingParameters
	 *            specifies paging parameters for the result set.
	 * @return an instance of the TransactionFamiliesResponse.
	 * @throws CwsCommunicationException
	 *             In case of any communication failure between the client and
	 *             the server.
	 * @throws CwsServiceException
	 *             In case of any business error on the server.
	 */

	TransactionFamiliesResponse queryTransactionFamilies(String sessionToken,
			QueryTransactionsParameters queryTransactionsParameters,
			PagingParameters pagingParameters)
			throws CwsCommunicationException, CwsServiceException;

	/**
	 * Returns tightly-controlled details for transactions returned as top level
	 * per qualifying families.
	 *
	 * @param sessionToken
	 *            a token containing authentication information and assigned to
	 *            a user session.
	 * @param queryTransactionsParameters
	 *            all the parameters that can be used in a query.
	 * @param transactionDetailFormat
	 *            The format of the response.
	 * @param pagingParameters
	 *            specifies paging parameters for the result set.
	 * @param includeRelated
	 *            a flag for including transactions derived (either directly or
	 *            indirectly) from matching top level transactions.
	 * @return an instance of the TransactionDetailsResponse.
	 * @throws CwsCommunicationException
	 *             In case of any communication failure between the client and
	 *             the server.
	 * @throws CwsServiceException
	 *             In case of any business error on the server.
	 */

	TransactionDetailsResponse queryTransactionsDetail(String sessionToken,
			QueryTransactionsParameters queryTransactionsParameters,
			TransactionDetailFormat transactionDetailFormat,
			PagingParameters pagingParameters, boolean includeRelated)
			throws CwsCommunicationException, CwsServiceException;

	/**
	 * Queries and returns summary data for transactions.
	 *
	 * @param sessionToken
	 *            a token containing authentication information and assigned to
	 *            a user session.
	 * @param queryTransactionsParameters
	 *            all the parameters that can be used in a query.
	 * @param pagingParameters
	 *            specifies paging parameters for the result set.
	 * @param includeRelated
	 *            a flag for including transactions derived (either directly or
	 *            indirectly) from matching top level transactions.
	 * @return an instance of the TransactionsSummaryResponse.
	 * @throws CwsCommunicationException
	 *             In case of any communication failure between the client and
	 *             the server.
	 * @throws CwsServiceException
	 *             In case of any business error on the server.
	 */

	TransactionsSummaryResponse queryTransactionsSummary(String sessionToken,
			QueryTransactionsParameters queryTransactionsParameters,
			PagingParameters pagingParameters, boolean includeRelated)
			throws CwsCommunicationException, CwsServiceException;
}
