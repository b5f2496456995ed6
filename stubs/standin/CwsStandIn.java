/*
 * The CWS stand-in: a small working replacement of the CWS REST service (service information, transaction
 * processing, transaction management) for the tests and the example. It stands in for the CWS service and is
 * not part of the library: it is compiled with the tests, not shipped in the jar, and was written from the
 * library's own calls (the URLs, verbs and bodies of service/impl/*JsonImpl.java and HttpConnections).
 */
package standin;

import com.lanritec.cws.bean.ValidationRule;
import com.lanritec.cws.util.ConfigurationUtil;
import com.lanritec.cws.util.CwsConstants;
import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ApplicationData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ArrayOfBankcardService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ArrayOfElectronicCheckingService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ArrayOfStoredValueService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.BankcardService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.DelegatedSignOn;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ElectronicCheckingService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfile;
import com.lanritec.schemas.cws.v2_0.serviceinformation.MerchantProfileMerchantData;
import com.lanritec.schemas.cws.v2_0.serviceinformation.ServiceInformation;
import com.lanritec.schemas.cws.v2_0.serviceinformation.StoredValueService;
import com.lanritec.schemas.cws.v2_0.serviceinformation.rest.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.configuration.Configuration;

public class CwsStandIn {

    private static final long PASSWORD_DAYS = 90;
    private static final String[] BASE_URL_PROPERTIES = {
        CwsConstants.SIS_BASE_URL_PROPERTY_NAME, CwsConstants.TPS_BASE_URL_PROPERTY_NAME, CwsConstants.TMS_BASE_URL_PROPERTY_NAME };

    private final HttpServer server;
    private final AtomicLong errorIds = new AtomicLong();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> signOns = new CopyOnWriteArrayList<String>();

    private final String identityToken;
    private final String serviceKey;
    private String userName;
    private String password;
    private String email;
    private LocalDate passwordSet;
    private final String applicationProfileId;
    private final ApplicationData applicationData = new ApplicationData();
    private final ServiceInformation serviceInformation = new ServiceInformation();
    final Map<String, MerchantProfile> merchantProfiles = new HashMap<String, MerchantProfile>();
    private final TransactionProcessing transactionProcessing = new TransactionProcessing(this);
    private final TransactionManagement transactionManagement = new TransactionManagement(this, transactionProcessing);

    /**
     * Starts the stand-in on the port of the base URLs in snapurl.properties, until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = new URL(ConfigurationUtil.getConfiguration(CwsConstants.SNAPURL_CONFIGURATION_FILENAME)
                .getString(CwsConstants.SIS_BASE_URL_PROPERTY_NAME)).getPort();
        start(port);
        System.out.println("CWS stand-in listening on http://localhost:" + port + " (stop it with Ctrl+C)");
    }

    /**
     * Starts a stand-in with the data of data.properties on the loopback address.
     *
     * @param port the port, 0 for a free one.
     */
    public static CwsStandIn start(int port) throws IOException {
        return new CwsStandIn(port);
    }

    private CwsStandIn(int port) throws IOException {
        Configuration data = ConfigurationUtil.getConfiguration("standin/data.properties");
        identityToken = data.getString("identityToken");
        serviceKey = data.getString("serviceKey");
        userName = data.getString("user.name");
        password = data.getString("user.password");
        email = data.getString("user.email");
        passwordSet = LocalDate.parse(data.getString("user.passwordSet"));
        String[] application = data.getStringArray("applicationProfile");
        applicationProfileId = application[0];
        applicationData.setApplicationName(application[1]);
        applicationData.setSoftwareVersion(application[2]);

        String[] service = data.getStringArray("bankcardService");
        BankcardService bankcardService = new BankcardService();
        bankcardService.setServiceId(service[0]);
        bankcardService.setServiceName(service[1]);
        serviceInformation.setBankcardServices(new ArrayOfBankcardService());
        serviceInformation.getBankcardServices().getBankcardService().add(bankcardService);
        service = data.getStringArray("electronicCheckingService");
        ElectronicCheckingService electronicCheckingService = new ElectronicCheckingService();
        electronicCheckingService.setServiceId(service[0]);
        electronicCheckingService.setServiceName(service[1]);
        serviceInformation.setElectronicCheckingServices(new ArrayOfElectronicCheckingService());
        serviceInformation.getElectronicCheckingServices().getElectronicCheckingService().add(electronicCheckingService);
        service = data.getStringArray("storedValueService");
        StoredValueService storedValueService = new StoredValueService();
        storedValueService.setServiceId(service[0]);
        storedValueService.setServiceName(service[1]);
        serviceInformation.setStoredValueServices(new ArrayOfStoredValueService());
        serviceInformation.getStoredValueServices().getStoredValueService().add(storedValueService);

        for (Iterator<String> keys = data.getKeys("merchantProfile"); keys.hasNext();) {
            String key = keys.next();
            String[] profile = data.getStringArray(key);
            MerchantProfile merchantProfile = new MerchantProfile();
            merchantProfile.setProfileId(key.substring(key.indexOf('.') + 1));
            merchantProfile.setServiceId(profile[0]);
            merchantProfile.setMerchantData(new MerchantProfileMerchantData());
            merchantProfile.getMerchantData().setName(profile[1]);
            merchantProfiles.put(merchantProfile.getProfileId(), merchantProfile);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, call -> null));
        server.createContext(basePath(CwsConstants.SIS_BASE_URL_PROPERTY_NAME), exchange -> serve(exchange, this::serviceInformation));
        server.createContext(basePath(CwsConstants.TPS_BASE_URL_PROPERTY_NAME), exchange -> serve(exchange, transactionProcessing));
        server.createContext(basePath(CwsConstants.TMS_BASE_URL_PROPERTY_NAME), exchange -> serve(exchange, transactionManagement));
        server.start();
    }

    /**
     * Points the clients created from now on at this stand-in, through the system properties that override
     * the base URLs of snapurl.properties.
     */
    public void pointClients() {
        for (String property : BASE_URL_PROPERTIES) {
            System.setProperty(property, "http://localhost:" + server.getAddress().getPort() + basePath(property));
        }
    }

    /**
     * @return how each session token was issued, in order: token, delegated or user.
     */
    public List<String> signOns() {
        return signOns;
    }

    /**
     * @return the receipts queued, each "e-mail transaction id".
     */
    public List<String> receipts() {
        return transactionProcessing.receipts;
    }

    private static String basePath(String property) {
        try {
            return new URL(ConfigurationUtil.getConfiguration(CwsConstants.SNAPURL_CONFIGURATION_FILENAME).getString(property)).getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String serviceInformation(Call call) throws Failure {
        if (call.is("GET", "/token")) {
            return signOn(identityToken.equals(call.user), "token");
        } else if (call.is("POST", "/delegated")) {
            DelegatedSignOn delegatedSignOn = JsonUtil.fromJson(call.body, DelegatedSignOn.class);
            return signOn(identityToken.equals(delegatedSignOn.getIdentityToken()) && identityToken.equals(call.user)
                    && serviceKey.equals(delegatedSignOn.getOnBehalfOfServiceKey()) && serviceKey.equals(call.query.get("servicekey")), "delegated");
        } else if (call.is("GET", "/user")) {
            checkUser(call, call.user);
            return signOn(true, "user");
        } else if (call.is("PUT", "/user/*")) {
            checkUser(call, call.param(0));
            UserInfo userInfo = JsonUtil.fromJson(call.body, UserInfo.class);
            if (userInfo.getPassword() != null) {
                password = userInfo.getPassword();
                passwordSet = LocalDate.now();
            }
            // the user is named in the body as in the path, unless the call renames it
            if (userInfo.getUserName() != null && !userInfo.getUserName().equals(call.param(0))) {
                userName = userInfo.getUserName();
            }
            if (userInfo.getEmail() != null) {
                email = userInfo.getEmail();
            }
            return "";
        } else if (call.is("GET", "/user/*/expiration")) {
            checkUser(call, call.param(0));
            return JsonUtil.toJson(PASSWORD_DAYS - ChronoUnit.DAYS.between(passwordSet, LocalDate.now()));
        }
        checkSession(call);
        if (call.is("GET", "/serviceInformation")) {
            return JsonUtil.toJson(serviceInformation);
        } else if (call.is("GET", "/appProfile/*")) {
            if (!applicationProfileId.equals(call.param(0))) {
                throw new Failure(400, "Unknown application profile " + call.param(0));
            }
            return JsonUtil.toJson(applicationData);
        } else if (call.is("GET", "/merchProfile/*/OK")) {
            return JsonUtil.toJson(merchantProfile(call.param(0), call.query.get("serviceId")) != null);
        } else if (call.is("GET", "/merchProfile/*")) {
            MerchantProfile merchantProfile = merchantProfile(call.param(0), call.query.get("serviceId"));
            if (merchantProfile == null) {
                throw new Failure(400, "Unknown merchant profile " + call.param(0) + " of service " + call.query.get("serviceId"));
            }
            return JsonUtil.toJson(merchantProfile);
        }
        return null;
    }

    private String signOn(boolean known, String kind) throws Failure {
        if (!known) {
            throw new Failure(401, "Unknown identity token or service key");
        }
        String sessionToken = UUID.randomUUID().toString();
        sessions.add(sessionToken);
        signOns.add(kind);
        return JsonUtil.toJson(sessionToken);
    }

    /**
     * The user signs in by user name or e-mail, in the path of the call as in its authorization.
     */
    private void checkUser(Call call, String login) throws Failure {
        if (!login.equals(call.user) || !(login.equals(userName) || login.equals(email)) || !password.equals(call.password)
                || !serviceKey.equals(call.query.get("servicekey"))) {
            throw new Failure(401, "Wrong user name, password or service key");
        }
    }

    void checkSession(Call call) throws Failure {
        if (call.user == null || !sessions.contains(call.user)) {
            throw new Failure(401, "No valid session token");
        }
    }

    private MerchantProfile merchantProfile(String merchantProfileId, String serviceId) {
        MerchantProfile merchantProfile = merchantProfiles.get(merchantProfileId);
        return merchantProfile != null && merchantProfile.getServiceId().equals(serviceId) ? merchantProfile : null;
    }

    private void serve(HttpExchange exchange, Part part) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = part.answer(new Call(exchange));
            if (answer == null) {
                status = 404;
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = failure.toJson(errorIds.incrementAndGet(), exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One part of the service: answers a call with its JSON, or null for a path it does not know.
     */
    interface Part {
        String answer(Call call) throws Failure;
    }

    /**
     * A request: its verb, its path below the base URL, its query, its body and its Basic authorization.
     */
    static class Call {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final String body;
        String user;
        String password;
        private final List<String> params = new ArrayList<String>();

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                user = credentials[0];
                password = credentials.length > 1 ? credentials[1] : "";
            }
        }

        /**
         * @param pattern the path, each * standing for one segment that {@link #param(int)} then gives.
         */
        boolean is(String method, String pattern) {
            String[] want = pattern.split("/", -1);
            String[] have = path.split("/", -1);
            if (!method.equals(this.method) || want.length != have.length) {
                return false;
            }
            params.clear();
            for (int i = 0; i < want.length; i++) {
                if ("*".equals(want[i])) {
                    params.add(have[i]);
                } else if (!want[i].equals(have[i])) {
                    return false;
                }
            }
            return true;
        }

        String param(int index) {
            return params.get(index);
        }

        private static String decode(String value) throws UnsupportedEncodingException {
            return URLDecoder.decode(value, "UTF-8");
        }
    }

    /**
     * An error answer: the HTTP status and the error body that CwsServiceException reads.
     */
    static class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        final int status;
        private final List<ValidationRule> validationErrors = new ArrayList<ValidationRule>();

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }

        /**
         * A broken validation rule, at the element of the request that breaks it.
         */
        Failure(int status, String reason, String ruleKey, String ruleLocationKey) {
            this(status, reason);
            ValidationRule rule = new ValidationRule();
            rule.setRuleKey(ruleKey);
            rule.setRuleLocationKey(ruleLocationKey);
            rule.setRuleMessage(reason);
            validationErrors.add(rule);
        }

        String toJson(long errorId, String operation) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("ErrorId", errorId);
            error.put("Reason", getMessage());
            error.put("Operation", operation);
            error.put("Messages", Collections.singletonList(getMessage()));
            error.put("ValidationErrors", validationErrors);
            return JsonUtil.toJson(error);
        }
    }
}
