package example;

import com.lanritec.cws.CwsClient;
import com.lanritec.cws.CwsClientType;
import com.lanritec.cws.exception.CwsException;
import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.transactions.Capture;
import com.lanritec.schemas.cws.v2_0.transactions.Response;
import com.lanritec.schemas.cws.v2_0.transactions.TransactionData;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.math.BigDecimal;

/**
 * Example: signs on to CWS with an identity token, reads the service information and a merchant profile,
 * authorizes the amount given as its argument and captures it, queries the summary of that transaction, and
 * prints what it read, the responses and the summary.
 * The README runs it against the stand-in of stubs/, whose data the constants name.
 */
public class CwsExample {

    private static final String IDENTITY_TOKEN = "IDT-1f3c2a7e-standin";
    private static final String SERVICE_ID = "168511300C";
    private static final String MERCHANT_PROFILE_ID = "MP-1";
    private static final String APPLICATION_PROFILE_ID = "AP-1";

    public static void main(String[] args) throws CwsException {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        System.out.println("Service information: " + JsonUtil.toJson(client.getServiceInformation()));
        System.out.println("Merchant profile: " + JsonUtil.toJson(client.getMerchantProfile(SERVICE_ID, MERCHANT_PROFILE_ID)));

        BankcardTransaction transaction = new BankcardTransaction();
        transaction.setTransactionData(new TransactionData());
        transaction.getTransactionData().setAmount(new BigDecimal(args[0]));
        Response authorized = client.authorize(transaction, APPLICATION_PROFILE_ID, MERCHANT_PROFILE_ID, SERVICE_ID);
        System.out.println("Authorized: " + JsonUtil.toJson(authorized));
        Capture capture = new Capture();
        capture.setTransactionId(authorized.getTransactionId());
        System.out.println("Captured: " + JsonUtil.toJson(client.capture(capture, APPLICATION_PROFILE_ID, SERVICE_ID)));

        QueryTransactionsParameters parameters = new QueryTransactionsParameters();
        parameters.setTransactionIds(new ArrayOfstring());
        parameters.getTransactionIds().getString().add(authorized.getTransactionId());
        System.out.println("Summary: " + JsonUtil.toJson(client.queryTransactionsSummary(parameters, null, false)));
    }
}
