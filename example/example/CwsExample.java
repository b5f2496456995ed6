package example;

import com.lanritec.cws.CwsClient;
import com.lanritec.cws.CwsClientType;
import com.lanritec.cws.exception.CwsException;
import com.lanritec.cws.util.JsonUtil;

/**
 * Example: signs on to CWS with an identity token, reads the service information and a merchant profile,
 * and prints them. The README runs it against the stand-in of stubs/, whose data the constants name.
 */
public class CwsExample {

    private static final String IDENTITY_TOKEN = "IDT-1f3c2a7e-standin";
    private static final String SERVICE_ID = "168511300C";
    private static final String MERCHANT_PROFILE_ID = "MP-1";

    public static void main(String[] args) throws CwsException {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        System.out.println("Service information: " + JsonUtil.toJson(client.getServiceInformation()));
        System.out.println("Merchant profile: " + JsonUtil.toJson(client.getMerchantProfile(SERVICE_ID, MERCHANT_PROFILE_ID)));
    }
}
