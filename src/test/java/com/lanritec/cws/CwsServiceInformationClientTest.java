/*
 * Tests the REST JSON CwsClient against a CwsStandIn started anew before each test. It covers
 * plain, delegated and user name sign-on, when the session token is renewed, the user credential
 * calls, and reading service information and profiles. It also checks how failures surface as
 * CwsServiceException or CwsCommunicationException. Several tests read back what the CwsStandIn
 * recorded, such as its list of sign-on kinds, so they check the calls the client made as well as
 * its answers. The last test loads one settings file from eight threads at once and expects a
 * single shared Configuration.
 */
package com.lanritec.cws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanritec.cws.exception.CwsCommunicationException;
import com.lanritec.cws.exception.CwsServiceException;
import com.lanritec.cws.util.ConfigurationUtil;
import com.lanritec.cws.util.CwsConstants;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.Configuration;
import org.junit.Before;
import org.junit.Test;

import standin.CwsStandIn;

public class CwsServiceInformationClientTest {

    /**
     * IDENTITY_TOKEN and SERVICE_ID are imported statically by both transaction test classes, so
     * changing them changes those tests too.
     */
    static final String IDENTITY_TOKEN = "IDT-1f3c2a7e-standin";
    static final String SERVICE_KEY = "3B9F1A2C01";
    static final String SERVICE_ID = "168511300C";
    private static final String USER = "merchant.admin";
    private static final String PASSWORD = "Start2026x";

    /**
     * A new instance per test, so the sign-on list a test reads holds only that test's own calls,
     * which is what makes the exact counts below hold.
     */
    private CwsStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = CwsStandIn.start(0);
        // Must run before the test builds any CwsClient, so the client sends its calls to this
        // instance.
        standIn.pointClients();
    }

    @Test
    public void signsOnPlainOrDelegated() throws Exception {
        // The first client signs on with the token alone and the second with the token plus
        // SERVICE_KEY; the CwsStandIn records them in call order as "token" and "delegated".
        CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN).getServiceInformation();
        CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN, SERVICE_KEY).getServiceInformation();
        assertEquals(Arrays.asList("token", "delegated"), standIn.signOns());
    }

    @Test
    public void signsOnWithUserNameAndPassword() throws Exception {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        // The expected list holds only "user", so neither building the client nor the later
        // getServiceInformation may sign on with the token once signOnWith has run.
        client.signOnWith(SERVICE_KEY, USER, PASSWORD);
        client.getServiceInformation();
        assertEquals(Arrays.asList("user"), standIn.signOns());
    }

    @Test
    public void renewsTheSessionTokenAfterItsTtlOnly() throws Exception {
        // With a TTL of 300 ms, the first call signs on and the 400 ms sleep outlasts the TTL, so
        // the second call signs on again. The third call is still inside the new TTL and reuses
        // the token, giving exactly 2 sign-ons.
        CwsClient client = newClientWithTtl(300, false);
        client.getServiceInformation();
        Thread.sleep(400);
        client.getServiceInformation();
        client.getServiceInformation();
        assertEquals(2, standIn.signOns().size());
    }

    @Test
    public void highAvailabilityTimerSignsOnByItself() throws Exception {
        // With the flag true and a 200 ms TTL, sign-ons happen while nothing calls the client. The
        // loop polls every 50 ms until three are recorded or 5 s pass; with fewer than three,
        // subList throws and the test fails.
        newClientWithTtl(200, true);
        for (long end = System.currentTimeMillis() + 5000; standIn.signOns().size() < 3 && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("token", "token", "token"), standIn.signOns().subList(0, 3));
    }

    @Test
    public void changesUserCredentials() throws Exception {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        // The CwsStandIn answers below 90 for the starting password and exactly "90" once the
        // password has been changed.
        assertTrue(Integer.parseInt(client.getPasswordExpiration(SERVICE_KEY, USER, PASSWORD)) < 90);
        client.changePassword(SERVICE_KEY, USER, PASSWORD, "Next2026y");
        assertEquals("90", client.getPasswordExpiration(SERVICE_KEY, USER, "Next2026y"));
        client.changeUsername(SERVICE_KEY, USER, "Next2026y", "shop.owner");
        client.changeEmail(SERVICE_KEY, "admin@shop.example", "Next2026y", "owner@shop.example");
        client.signOnWith(SERVICE_KEY, "shop.owner", "Next2026y");
        // The new e-mail is passed where the user name went before, and the call must still
        // succeed after the user name and e-mail changes.
        assertEquals("90", client.getPasswordExpiration(SERVICE_KEY, "owner@shop.example", "Next2026y"));
    }

    @Test
    public void readsServiceInformationAndProfiles() throws Exception {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        ServiceInformation serviceInformation = client.getServiceInformation();
        // Entries are read at index 0, so the expected service must come first in the CwsStandIn
        // data.
        assertEquals(SERVICE_ID, serviceInformation.getBankcardServices().getBankcardService().get(0).getServiceId());
        assertEquals("Electronic checking", serviceInformation.getElectronicCheckingServices().getElectronicCheckingService().get(0).getServiceName());
        assertEquals(1, serviceInformation.getStoredValueServices().getStoredValueService().size());
        assertEquals("CWS client example", client.getApplicationData("AP-1").getApplicationName());
        assertTrue(client.isMerchantProfileInitialized(SERVICE_ID, "MP-2"));
        assertEquals("Shop Two", client.getMerchantProfile(SERVICE_ID, "MP-2").getMerchantData().getName());
    }

    @Test
    public void wrongPasswordIsAServiceError() throws Exception {
        // A rejected password must come back as CwsServiceException, with a positive error id and
        // the service's reason text, not as a communication failure.
        try {
            CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN).signOnWith(SERVICE_KEY, USER, "wrong");
            fail();
        } catch (CwsServiceException e) {
            assertTrue(e.getErrorId() > 0);
            assertEquals("Wrong user name, password or service key", e.getReason());
        }
    }

    @Test
    public void unknownMerchantProfileIsNotInitializedAndAServiceError() throws Exception {
        CwsClient client = CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN);
        // For an unknown profile, isMerchantProfileInitialized answers false without throwing,
        // while getMerchantProfile throws with the profile and service in its reason.
        assertFalse(client.isMerchantProfileInitialized(SERVICE_ID, "MP-9"));
        try {
            client.getMerchantProfile(SERVICE_ID, "MP-9");
            fail();
        } catch (CwsServiceException e) {
            assertEquals("Unknown merchant profile MP-9 of service " + SERVICE_ID, e.getReason());
        }
    }

    @Test
    public void unknownPathIsACommunicationError() throws Exception {
        // Sends TMS calls to a path below the SIS base URL that the CwsStandIn does not serve. The
        // answer is HTTP 404 without a service error body, so it surfaces as
        // CwsCommunicationException carrying that status.
        System.setProperty(CwsConstants.TMS_BASE_URL_PROPERTY_NAME, System.getProperty(CwsConstants.SIS_BASE_URL_PROPERTY_NAME) + "/nowhere");
        try {
            CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN).queryTransactionFamilies(null, null);
            fail();
        } catch (CwsCommunicationException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void callersAtOnceShareOneLoadOfTheSettings() throws Exception {
        // The barrier releases all eight threads together, so their getConfiguration calls for a
        // file not yet loaded overlap. Every caller must get the same instance, so the first load
        // has to be shared with callers that arrive while it is running.
        final CyclicBarrier barrier = new CyclicBarrier(8);
        final List<Configuration> loaded = new CopyOnWriteArrayList<Configuration>();
        ExecutorService executor = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 8; i++) {
            executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    barrier.await();
                    // a settings file that no other caller has loaded yet
                    loaded.add(ConfigurationUtil.getConfiguration("stubs/standin/data.properties"));
                    return null;
                }
            });
        }
        executor.shutdown();
        // Exceptions thrown inside the tasks stay in their unread Futures, so a failed task shows
        // up here only as a list shorter than 8.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(8, loaded.size());
        for (Configuration configuration : loaded) {
            assertSame(loaded.get(0), configuration);
        }
    }

    /**
     * Sets the session token TTL in the shared default Configuration only while the client is
     * built. The finally block puts the old value back even if building throws; without that,
     * since getConfiguration hands out one shared instance, the changed TTL would leak into later
     * tests. Callers therefore rely on the client keeping the TTL it read when built.
     */
    private static CwsClient newClientWithTtl(long ttl, boolean highVolume) {
        Configuration configuration = ConfigurationUtil.getConfiguration(CwsConstants.DEFAULT_CONFIGURATION_FILENAME);
        Object defaultTtl = configuration.getProperty(CwsConstants.SESSION_TOKEN_TTL_PROPERTY_NAME);
        configuration.setProperty(CwsConstants.SESSION_TOKEN_TTL_PROPERTY_NAME, ttl);
        try {
            return CwsClient.newCwsClient(CwsClientType.REST_JSON, IDENTITY_TOKEN, highVolume);
        } finally {
            configuration.setProperty(CwsConstants.SESSION_TOKEN_TTL_PROPERTY_NAME, defaultTtl);
        }
    }
}
