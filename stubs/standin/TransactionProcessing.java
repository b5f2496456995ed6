/*
 * Part of the CWS stand-in (see CwsStandIn): not part of the library.
 */
package standin;

import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.Status;
import com.lanritec.schemas.cws.v2_0.transactions.Transaction;
import com.lanritec.schemas.cws.v2_0.transactions.TransactionState;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardReturn;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardUndo;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.Resubmit3DSecure;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardReturnPro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionPro;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.pro.BankcardTransactionResponsePro;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.electronicchecking.ElectronicCheckingTransactionResponse;
import com.lanritec.schemas.cws.v2_0.transactions.rest.Adjust;
import com.lanritec.schemas.cws.v2_0.transactions.rest.AuthorizeAndCaptureTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.AuthorizeTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.CaptureAll;
import com.lanritec.schemas.cws.v2_0.transactions.rest.CaptureSelective;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReceiptRequest;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ResubmitTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReturnById;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReturnTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.Undo;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueReturn;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.storedvalue.StoredValueTransactionResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CwsStandIn.Call;
import standin.CwsStandIn.Failure;

/**
 * The transaction processing of the stand-in: the transactions it processes live in its memory for as long
 * as it runs.
 */
class TransactionProcessing implements CwsStandIn.Part {

    /**
     * The response class for what a request carries, where it is not a plain Response.
     */
    private static final Map<Class<?>, Class<? extends Response>> RESPONSES = new HashMap<Class<?>, Class<? extends Response>>();

    static {
        RESPONSES.put(BankcardTransaction.class, BankcardTransactionResponse.class);
        RESPONSES.put(BankcardTransactionPro.class, BankcardTransactionResponsePro.class);
        RESPONSES.put(ElectronicCheckingTransaction.class, ElectronicCheckingTransactionResponse.class);
        RESPONSES.put(StoredValueTransaction.class, StoredValueTransactionResponse.class);
        RESPONSES.put(BankcardUndo.class, BankcardTransactionResponsePro.class);
        RESPONSES.put(Resubmit3DSecure.class, BankcardTransactionResponsePro.class);
        RESPONSES.put(BankcardReturn.class, BankcardTransactionResponse.class);
        RESPONSES.put(BankcardReturnPro.class, BankcardTransactionResponsePro.class);
        RESPONSES.put(StoredValueReturn.class, StoredValueTransactionResponse.class);
    }

    private final CwsStandIn standIn;
    final Map<String, Kept> transactions = new LinkedHashMap<String, Kept>();
    final List<String> receipts = new CopyOnWriteArrayList<String>();

    TransactionProcessing(CwsStandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public String answer(Call call) throws Failure {
        standIn.checkSession(call);
        if (call.is("POST", "/sendReceipt")) {
            ReceiptRequest receiptRequest = JsonUtil.fromJson(call.body, ReceiptRequest.class);
            find(receiptRequest.getTransactionId(), "TransactionId");
            receipts.add(receiptRequest.getEmail() + " " + receiptRequest.getTransactionId());
            return "";
        } else if (call.is("POST", "/*/verify")) {
            AuthorizeTransaction request = (AuthorizeTransaction) JsonUtil.fromJson(call.body);
            return answer(newTransaction(request, TransactionState.VERIFIED), request.getTransaction());
        } else if (call.is("POST", "/*")) {
            Object request = JsonUtil.fromJson(call.body);
            if (request instanceof ReturnById) {
                ReturnById returnById = (ReturnById) request;
                Kept named = find(returnById.getDifferenceData().getTransactionId(), "DifferenceData.TransactionId");
                checkMerchantProfile(returnById.getMerchantProfileId());
                Kept returned = new Kept(named.familyId, returnById.getMerchantProfileId(), returnById.getDifferenceData(), named.amount,
                        TransactionState.RETURNED);
                transactions.put(returned.id, returned);
                return answer(returned, returnById.getDifferenceData());
            } else if (request instanceof ResubmitTransaction) {
                ResubmitTransaction resubmit = (ResubmitTransaction) request;
                Kept named = find(resubmit.getTransaction().getTransactionId(), "Transaction.TransactionId");
                named.state = TransactionState.AUTHORIZED;
                return answer(named, resubmit.getTransaction());
            } else if (request instanceof AuthorizeTransaction) {
                AuthorizeTransaction authorize = (AuthorizeTransaction) request;
                // ManageAccount, like AuthorizeTransaction, authorizes
                Kept kept = newTransaction(authorize, request instanceof AuthorizeAndCaptureTransaction ? TransactionState.CAPTURED
                        : request instanceof ReturnTransaction ? TransactionState.RETURNED : TransactionState.AUTHORIZED);
                transactions.put(kept.id, kept);
                return answer(kept, authorize.getTransaction());
            }
        } else if (call.is("PUT", "/*/*")) {
            Object request = JsonUtil.fromJson(call.body);
            Kept kept = find(call.param(1), "TransactionId");
            Object differenceData = null;
            if (request instanceof Adjust) {
                differenceData = ((Adjust) request).getDifferenceData();
                kept.amount = ((Adjust) request).getDifferenceData().getAmount();
                kept.state = TransactionState.ADJUSTED;
            } else if (request instanceof Undo) {
                differenceData = ((Undo) request).getDifferenceData();
                kept.state = TransactionState.UNDONE;
            } else {
                kept.state = TransactionState.CAPTURED;
            }
            return answer(kept, differenceData);
        } else if (call.is("PUT", "/*")) {
            Object request = JsonUtil.fromJson(call.body);
            List<Kept> captured = new ArrayList<Kept>();
            if (request instanceof CaptureSelective) {
                for (String transactionId : ((CaptureSelective) request).getTransactionIds().getString()) {
                    captured.add(find(transactionId, "TransactionIds"));
                }
            } else if (request instanceof CaptureAll) {
                String merchantProfileId = ((CaptureAll) request).getMerchantProfileId();
                checkMerchantProfile(merchantProfileId);
                for (Kept kept : transactions.values()) {
                    if (kept.state == TransactionState.AUTHORIZED && kept.merchantProfileId.equals(merchantProfileId)) {
                        captured.add(kept);
                    }
                }
            }
            List<Response> responses = new ArrayList<Response>();
            for (Kept kept : captured) {
                kept.state = TransactionState.CAPTURED;
                responses.add(response(kept, null));
            }
            return JsonUtil.toJson(responses);
        }
        return null;
    }

    private Kept newTransaction(AuthorizeTransaction request, TransactionState state) throws Failure {
        checkMerchantProfile(request.getMerchantProfileId());
        Transaction transaction = request.getTransaction();
        if (transaction == null || transaction.getTransactionData() == null || transaction.getTransactionData().getAmount() == null) {
            throw new Failure(400, "The transaction has no amount", "AmountRequired", "Transaction.TransactionData.Amount");
        }
        return new Kept(null, request.getMerchantProfileId(), transaction, transaction.getTransactionData().getAmount(), state);
    }

    private void checkMerchantProfile(String merchantProfileId) throws Failure {
        if (!standIn.merchantProfiles.containsKey(merchantProfileId)) {
            throw new Failure(400, "Unknown merchant profile " + merchantProfileId, "UnknownMerchantProfile", "MerchantProfileId");
        }
    }

    private Kept find(String transactionId, String location) throws Failure {
        Kept kept = transactions.get(transactionId);
        if (kept == null) {
            throw new Failure(400, "Unknown transaction " + transactionId, "UnknownTransaction", location);
        }
        return kept;
    }

    private static String answer(Kept kept, Object sent) {
        return JsonUtil.toJson(response(kept, sent));
    }

    private static Response response(Kept kept, Object sent) {
        Class<? extends Response> type = sent == null || !RESPONSES.containsKey(sent.getClass()) ? Response.class : RESPONSES.get(sent.getClass());
        try {
            Response response = type.newInstance();
            response.setStatus(Status.SUCCESSFUL);
            response.setTransactionId(kept.id);
            response.setTransactionState(kept.state);
            response.setAmount(kept.amount);
            return response;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A transaction the stand-in processed; its kind is the class of what was sent.
     */
    static class Kept {
        final String id = UUID.randomUUID().toString();
        final String familyId;
        final String merchantProfileId;
        final Object sent;
        BigDecimal amount;
        TransactionState state;

        /**
         * @param familyId the family, null for a new one.
         */
        Kept(String familyId, String merchantProfileId, Object sent, BigDecimal amount, TransactionState state) {
            this.familyId = familyId == null ? id : familyId;
            this.merchantProfileId = merchantProfileId;
            this.sent = sent;
            this.amount = amount;
            this.state = state;
        }
    }
}
