/*
 * Tests the transaction management queries of CwsClient against a new CwsStandIn: transaction
 * families, summaries filtered by transaction or merchant profile, the related-transactions flag,
 * paging, and detail in two formats. Each test first creates transactions through authorize and
 * returnById, then queries them and compares lists of transaction ids built by ids. Constants and
 * withAmount come from the other two test classes, so the amount checked in the detail is AMOUNT.
 */
package com.lanritec.cws;

import static com.lanritec.cws.CwsServiceInformationClientTest.IDENTITY_TOKEN;
import static com.lanritec.cws.CwsServiceInformationClientTest.SERVICE_ID;
import static com.lanritec.cws.CwsTransactionProcessingClientTest.AMOUNT;
import static com.lanritec.cws.CwsTransactionProcessingClientTest.APPLICATION_PROFILE_ID;
import static com.lanritec.cws.CwsTransactionProcessingClientTest.withAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.FamilyInformation;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetail;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionInformation;
import com.lanritec.schemas.cws.v2_0.transactions.Return;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.CwsStandIn;

public class CwsTransactionManagementClientTest {

    private CwsClient client;

    @Before
    public void startStandIn() throws Exception {
        // No field keeps the instance, because these tests only check what the client returns.
        CwsStandIn.start(0).pointClients();
        client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
    }

    @Test
    public void queriesTheFamilyOfATransaction() throws Exception {
        String authorized = authorize("MP-1");
        String returned = returnById(authorized);
        authorize("MP-1");
        // The second authorization is unrelated to the first, so the family found through the
        // first id holds only the authorization and then its return, in that order.
        List<FamilyInformation> families = client.queryTransactionFamilies(byTransactionId(authorized), null)
                .getTransactionFamilies().getFamilyInformation();
        assertEquals(1, families.size());
        assertEquals(Arrays.asList(authorized, returned), families.get(0).getTransactionIds().getString());
    }

    @Test
    public void filtersByMerchantProfile() throws Exception {
        authorize("MP-1");
        String other = authorize("MP-2");
        QueryTransactionsParameters parameters = new QueryTransactionsParameters();
        parameters.setMerchantProfileIds(new ArrayOfstring());
        parameters.getMerchantProfileIds().getString().add("MP-2");
        // Only the MP-2 authorization passes the filter, while the MP-1 one is left out.
        assertEquals(Arrays.asList(other), ids(client.queryTransactionsSummary(parameters, null, false).getTransactionsSummary().getTransactionInformation()));
    }

    @Test
    public void includeRelatedAddsTheReturnOfAMatchingTransaction() throws Exception {
        String authorized = authorize("MP-1");
        String returned = returnById(authorized);
        // With the flag true, querying the authorization id also yields its return, listed after
        // it; with false, only the authorization comes back.
        assertEquals(Arrays.asList(authorized, returned),
                ids(client.queryTransactionsSummary(byTransactionId(authorized), null, true).getTransactionsSummary().getTransactionInformation()));
        assertEquals(Arrays.asList(authorized),
                ids(client.queryTransactionsSummary(byTransactionId(authorized), null, false).getTransactionsSummary().getTransactionInformation()));
    }

    @Test
    public void pagingCutsTheResult() throws Exception {
        authorize("MP-1");
        authorize("MP-1");
        String third = authorize("MP-1");
        PagingParameters pagingParameters = new PagingParameters();
        // Three transactions with page size 2: pages count from 0, so page 0 holds the first two
        // and page 1 holds only the third. The null parameters match every transaction, in the
        // order they were made.
        pagingParameters.setPage(1);
        pagingParameters.setPageSize(2);
        assertEquals(Arrays.asList(third), ids(client.queryTransactionsSummary(null, pagingParameters, false).getTransactionsSummary().getTransactionInformation()));
    }

    @Test
    public void serializedDetailCarriesTheTransactionAsSent() throws Exception {
        String authorized = authorize("MP-1");
        // SERIALIZED_CWS carries the complete transaction as a JSON string that must hold its
        // type, since fromJson gets no target class yet must rebuild a BankcardTransaction. The
        // CWS_TRANSACTION format leaves that field null.
        TransactionDetail detail = client.queryTransactionsDetail(byTransactionId(authorized), TransactionDetailFormat.SERIALIZED_CWS, null, false)
                .getTransactionDetails().getTransactionDetail().get(0);
        assertEquals(authorized, detail.getTransactionInformation().getTransactionId());
        Transaction sent = (Transaction) JsonUtil.fromJson(detail.getCompleteTransaction());
        assertEquals(BankcardTransaction.class, sent.getClass());
        assertEquals(AMOUNT, sent.getTransactionData().getAmount());
        assertNull(client.queryTransactionsDetail(byTransactionId(authorized), TransactionDetailFormat.CWS_TRANSACTION, null, false)
                .getTransactionDetails().getTransactionDetail().get(0).getCompleteTransaction());
    }

    /**
     * Authorizes a BankcardTransaction of AMOUNT for the given profile and returns the new
     * transaction id.
     */
    private String authorize(String merchantProfileId) throws Exception {
        return client.authorize(withAmount(new BankcardTransaction()), APPLICATION_PROFILE_ID, merchantProfileId, SERVICE_ID).getTransactionId();
    }

    /**
     * Returns the given transaction under profile MP-1 and gives back the id of the new return
     * transaction.
     */
    private String returnById(String transactionId) throws Exception {
        Return differenceData = new Return();
        differenceData.setTransactionId(transactionId);
        return client.returnById(differenceData, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID).getTransactionId();
    }

    /**
     * Builds a filter that matches just the one transaction id.
     */
    private static QueryTransactionsParameters byTransactionId(String transactionId) {
        QueryTransactionsParameters parameters = new QueryTransactionsParameters();
        parameters.setTransactionIds(new ArrayOfstring());
        parameters.getTransactionIds().getString().add(transactionId);
        return parameters;
    }

    /**
     * Keeps the order of the answer, so comparisons with Arrays.asList also check the order.
     */
    private static List<String> ids(List<TransactionInformation> transactions) {
        List<String> ids = new ArrayList<String>();
        for (TransactionInformation transaction : transactions) {
            ids.add(transaction.getTransactionId());
        }
        return ids;
    }
}
