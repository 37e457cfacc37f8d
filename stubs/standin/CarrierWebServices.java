/*
 * Stand-in for the carriers' entitlement web services (stubs/, see README), on this machine's
 * loopback address: the AT&T family's plain HTTP service on port 80, and one HTTPS listener on
 * port 443 for Verizon's SOAP service and SoftBank's XML service, with the certificate of the
 * given key store. Each answer is decided from the request and the subscriber tables below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serves canned entitlement answers from three tables that tests fill and can change while the
 * servers run, since they are concurrent collections read afresh on each request. The constructor
 * binds both sockets and starts serving at once, so the tables may be filled before or after it
 * returns. The att handler answers by status alone; the verizon and softBank handlers parse the
 * XML body, pull single values by local name, and build an XML reply. The shared reply helper
 * writes every answer, and close stops both listeners.
 */
public final class CarrierWebServices implements AutoCloseable {
    /** The HMAC key of SoftBank's request hash, as the app's request code has it. */
    private static final String SOFTBANK_HMAC_KEY = "HMAC_KEY_PLACEHOLDER";

    /** AT&T family: the "host/path" pairs (path mhs1 or teth) that get 200; others get 403. */
    public final Set<String> attAllowed = ConcurrentHashMap.newKeySet();
    /** Verizon: the feature codes of each 10-digit mobile number. */
    public final Map<String, Set<String>> verizonFeatures = new ConcurrentHashMap<>();
    /** SoftBank: the statuscode text of each subscriber's number (digits); an unknown hash gets 1000. */
    public final Map<String, String> softBankSubscribers = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final HttpsServer https;

    /**
     * Creating a server with an address binds it immediately, so a busy or forbidden port fails
     * here with an IOException before any handler is registered; a backlog of 0 asks for the
     * system default.
     */
    public CarrierWebServices(String keyStorePath, String password) throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::att);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStorePath, password)));
        https.createContext("/ws/device/service", this::verizon);
        https.createContext("/SUB/SubscriberAuthenticationRequest", this::softBank);
        http.start();
        https.start();
    }

    /**
     * One password opens both the PKCS12 store and its private key, so the key must use the
     * store's password. Null trust managers and random source select the defaults, and no client
     * certificate is requested.
     */
    private static SSLContext sslContext(String keyStorePath, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Registered on "/", so this handler gets every plain HTTP path. The port is stripped from
     * Host, so "a.example:80" and "a.example" match alike. With attAllowed holding
     * "a.example/mhs1", "/mhs1" gives 200, "/teth" gives 403 and "/other" gives 404.
     */
    private void att(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        int status = !path.equals("/mhs1") && !path.equals("/teth") ? 404 : attAllowed.contains(host + path) ? 200 : 403;
        reply(exchange, status, "");
    }

    /**
     * Unreadable XML gets a bare 400. Every parsed request gets a 200 carrying a SOAP status:
     * "InvalidMobileNumber", "1" when provisioned, or "-3" when not.
     */
    private void verizon(HttpExchange exchange) throws IOException {
        Document request = parse(exchange);
        if (request == null) {
            reply(exchange, 400, "");
            return;
        }
        String number = text(request, "mobileNumber");
        String feature = text(request, "featureCode");
        String status;
        String message;
        // A missing mobileNumber element reads as "", so it fails here; "555-123-4567" fails too,
        // since only exactly ten digits pass.
        if (!number.matches("\\d{10}")) {
            status = "InvalidMobileNumber";
            message = "mobileNumber must have 10 digits";
        } else if (verizonFeatures.getOrDefault(number, Set.of()).contains(feature)) {
            status = "1";
            message = "Feature " + feature + " is provisioned";
        } else {
            status = "-3";
            message = "Feature " + feature + " is not provisioned";
        }
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<m:hasFeatureResponse xmlns:m=\"https://quickaccess.verizonwireless.com/ws/device/service\">"
                + "<m:Status>" + status + "</m:Status><m:Message>" + message + "</m:Message>"
                + "</m:hasFeatureResponse></soap:Body></soap:Envelope>");
    }

    /**
     * The client sends only a keyed hash of its number, so each subscriber's number is hashed
     * again and compared with it; without a match the status stays "1000".
     */
    private void softBank(HttpExchange exchange) throws IOException {
        Document request = parse(exchange);
        if (request == null) {
            reply(exchange, 400, "");
            return;
        }
        String hash = text(request, "hash");
        String status = "1000";
        for (Map.Entry<String, String> subscriber : softBankSubscribers.entrySet()) {
            if (hmac(subscriber.getKey()).equals(hash)) {
                status = subscriber.getValue();
            }
        }
        // "0" reads "Subscribed", "1000" reads "Not subscribed", and any other code, such as "2",
        // reads "Refused: 2".
        String description = status.equals("0") ? "Subscribed" : status.equals("1000") ? "Not subscribed" : "Refused: " + status;
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statuscode>" + status
                + "</statuscode><description>" + description + "</description></response>");
    }

    /**
     * The result is padded standard base64 of HMAC-SHA256 over the number's UTF-8 bytes, keyed
     * with the constant's UTF-8 bytes. A crypto failure is rethrown as IOException, the only
     * checked exception a handler may throw.
     */
    private static String hmac(String number) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SOFTBANK_HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(number.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The request body as a namespace-aware document, or null when it is no XML. */
    private static Document parse(HttpExchange exchange) {
        // Any failure, including an empty body or malformed XML, gives null, and the caller turns
        // that into a 400.
        try (InputStream body = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(body);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first element with this local name, or "". */
    private static String text(Document document, String localName) {
        // The "*" namespace matches the name under any prefix, so m:featureCode and plain
        // featureCode are both found.
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // A length of -1 tells HttpServer that no body follows; 0 would instead mean a chunked
        // body of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // A delay of 0 closes the listeners at once, without waiting for exchanges still in
        // progress.
        http.stop(0);
        https.stop(0);
    }
}
