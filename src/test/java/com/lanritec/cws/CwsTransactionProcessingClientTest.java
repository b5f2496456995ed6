/*
 * Tests the transaction processing calls of CwsClient against a new CwsStandIn: new transactions
 * of each family, follow-ups on one transaction, batch captures, receipts, and service errors for
 * a missing amount or an unknown transaction. Most checks compare the runtime class of the answer,
 * since each response is read into the subclass its type names, together with its
 * TransactionState. APPLICATION_PROFILE_ID, AMOUNT and withAmount are also imported statically by
 * the management tests.
 */
package com.lanritec.cws;

import static com.lanritec.cws.CwsServiceInformationClientTest.IDENTITY_TOKEN;
import static com.lanritec.cws.CwsServiceInformationClientTest.SERVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.schemas.cws.v2_0.transactions.Adjust;
import com.lanritec.schemas.cws.v2_0.transactions.Capture;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.TransactionData;
import com.lanritec.schemas.cws.v2_0.transactions.TransactionState;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardReturn;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardUndo;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.Resubmit3DSecure;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionPro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionResponsePro;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransactionResponse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.CwsStandIn;

public class CwsTransactionProcessingClientTest {

    static final String APPLICATION_PROFILE_ID = "AP-1";
    /**
     * Built from "25.50", so its scale is 2; BigDecimal.equals also compares scale, so an echoed
     * 25.5 would fail assertResponse.
     */
    static final BigDecimal AMOUNT = new BigDecimal("25.50");

    private CwsStandIn standIn;
    private CwsClient client;

    @Before
    public void startStandIn() throws Exception {
        standIn = CwsStandIn.start(0);
        standIn.pointClients();
        // Built after pointClients, so this test's client calls this test's CwsStandIn.
        client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
    }

    @Test
    public void newTransactionsAnswerWithTheResponseClassOfTheirFamily() throws Exception {
        // The two arrays pair by index: each transaction must come back as the response class at
        // the same position.
        Transaction[] transactions = { new BankcardTransaction(), new BankcardTransactionPro(), new ElectronicCheckingTransaction() };
        List<Class<?>> responseClasses = Arrays.<Class<?>>asList(BankcardTransactionResponse.class, BankcardTransactionResponsePro.class,
                ElectronicCheckingTransactionResponse.class);
        for (int i = 0; i < transactions.length; i++) {
            // The same transaction object is sent to all four calls, and each call must end in the
            // state named in its assertion.
            Transaction transaction = withAmount(transactions[i]);
            // authorize and authorizeAndCapture go to the same URL, told apart by the root $type
            assertResponse(responseClasses.get(i), TransactionState.AUTHORIZED, client.authorize(transaction, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID));
            assertResponse(responseClasses.get(i), TransactionState.CAPTURED, client.authorizeAndCapture(transaction, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID));
            assertResponse(responseClasses.get(i), TransactionState.VERIFIED, client.verify(transaction, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID));
            assertResponse(responseClasses.get(i), TransactionState.RETURNED, client.returnUnlinked(transaction, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID));
        }
        // Stored value is covered only through manageAccount, which must answer AUTHORIZED.
        assertResponse(StoredValueTransactionResponse.class, TransactionState.AUTHORIZED,
                client.manageAccount(withAmount(new StoredValueTransaction()), APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID));
    }

    @Test
    public void followUpsChangeTheTransaction() throws Exception {
        // Every follow-up names this one id. Capture, adjust and undo take no merchant profile,
        // while returnById and resubmit do.
        String transactionId = authorize("MP-1");
        Capture capture = new Capture();
        capture.setTransactionId(transactionId);
        assertEquals(TransactionState.CAPTURED, client.capture(capture, APPLICATION_PROFILE_ID, SERVICE_ID).getTransactionState());
        Adjust adjust = new Adjust();
        adjust.setTransactionId(transactionId);
        adjust.setAmount(new BigDecimal("20.00"));
        Response adjusted = client.adjust(adjust, APPLICATION_PROFILE_ID, SERVICE_ID);
        assertEquals(TransactionState.ADJUSTED, adjusted.getTransactionState());
        // The adjusted amount is echoed back; "20.00" keeps scale 2 so that equals matches.
        assertEquals(new BigDecimal("20.00"), adjusted.getAmount());
        BankcardUndo undo = new BankcardUndo();
        undo.setTransactionId(transactionId);
        Response undone = client.undo(undo, APPLICATION_PROFILE_ID, SERVICE_ID);
        // The undo answers as BankcardTransactionResponsePro although a plain BankcardTransaction
        // was authorized.
        assertEquals(BankcardTransactionResponsePro.class, undone.getClass());
        assertEquals(TransactionState.UNDONE, undone.getTransactionState());
        BankcardReturn differenceData = new BankcardReturn();
        differenceData.setTransactionId(transactionId);
        Response returned = client.returnById(differenceData, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID);
        assertEquals(BankcardTransactionResponse.class, returned.getClass());
        assertEquals(TransactionState.RETURNED, returned.getTransactionState());
        // The return is a new transaction with its own id, answered as
        // BankcardTransactionResponse.
        assertNotEquals(transactionId, returned.getTransactionId());
        Resubmit3DSecure resubmit = new Resubmit3DSecure();
        resubmit.setTransactionId(transactionId);
        Response resubmitted = client.resubmit(resubmit, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID);
        // The resubmit puts the transaction back to AUTHORIZED and also answers as
        // BankcardTransactionResponsePro.
        assertEquals(BankcardTransactionResponsePro.class, resubmitted.getClass());
        assertEquals(TransactionState.AUTHORIZED, resubmitted.getTransactionState());
    }

    @Test
    public void batchCapturesTakeTheListedOrTheAuthorizedOfTheProfile() throws Exception {
        // Four transactions are made: two authorized for MP-1, one for MP-2, and one captured at
        // once for MP-1. captureSelective captures only the listed id. captureAll for MP-1 then
        // finds just the second authorization, because the first is captured by then, the MP-2 one
        // belongs to another profile and the last was already captured.
        String selected = authorize("MP-1");
        String authorized = authorize("MP-1");
        authorize("MP-2");
        client.authorizeAndCapture(withAmount(new BankcardTransaction()), APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID);
        List<Response> captured = client.captureSelective(Collections.singletonList(selected), null, APPLICATION_PROFILE_ID, SERVICE_ID);
        assertEquals(selected, captured.get(0).getTransactionId());
        assertEquals(TransactionState.CAPTURED, captured.get(0).getTransactionState());
        captured = client.captureAll(null, null, false, APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID);
        assertEquals(1, captured.size());
        assertEquals(authorized, captured.get(0).getTransactionId());
    }

    @Test
    public void sendsAReceipt() throws Exception {
        String transactionId = authorize("MP-1");
        client.sendReceipt("buyer@example.com", transactionId);
        // The CwsStandIn records each receipt as the address, a space and the transaction id.
        assertEquals(Arrays.asList("buyer@example.com " + transactionId), standIn.receipts());
    }

    @Test
    public void newTransactionWithoutAmountBreaksARule() throws Exception {
        try {
            // Without TransactionData there is no amount, so the service answers with a validation
            // rule located at the amount's path.
            client.authorize(new BankcardTransaction(), APPLICATION_PROFILE_ID, "MP-1", SERVICE_ID);
            fail();
        } catch (CwsServiceException e) {
            assertEquals("AmountRequired", e.getValidationErrors().get(0).getRuleKey());
            assertEquals("Transaction.TransactionData.Amount", e.getValidationErrors().get(0).getRuleLocationKey());
        }
    }

    @Test
    public void unknownTransactionIsAServiceError() throws Exception {
        Capture capture = new Capture();
        capture.setTransactionId("T-0");
        try {
            client.capture(capture, APPLICATION_PROFILE_ID, SERVICE_ID);
            fail();
        } catch (CwsServiceException e) {
            // An unknown id on capture comes back as a validation rule, but on sendReceipt it
            // comes back only as a reason text.
            assertEquals("UnknownTransaction", e.getValidationErrors().get(0).getRuleKey());
        }
        try {
            client.sendReceipt("buyer@example.com", "T-0");
            fail();
        } catch (CwsServiceException e) {
            assertEquals("Unknown transaction T-0", e.getReason());
        }
    }

    private String authorize(String merchantProfileId) throws Exception {
        // Authorizes a BankcardTransaction of AMOUNT for the given profile and returns the new id.
        return client.authorize(withAmount(new BankcardTransaction()), APPLICATION_PROFILE_ID, merchantProfileId, SERVICE_ID).getTransactionId();
    }

    /**
     * Replaces any TransactionData with a new one holding AMOUNT and returns the same object with
     * its type kept, so callers can pass the result straight on.
     */
    static <T extends Transaction> T withAmount(T transaction) {
        transaction.setTransactionData(new TransactionData());
        transaction.getTransactionData().setAmount(AMOUNT);
        return transaction;
    }

    /**
     * Checks the runtime class, the state and the echoed AMOUNT, and that the service assigned an
     * id.
     */
    private static void assertResponse(Class<?> responseClass, TransactionState state, Response response) {
        assertEquals(responseClass, response.getClass());
        assertEquals(state, response.getTransactionState());
        assertEquals(AMOUNT, response.getAmount());
        assertNotNull(response.getTransactionId());
    }
}
