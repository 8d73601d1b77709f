/*
 * Stand-in for the business's back-office server and its message broker, for runs and tests on
 * this machine only. It serves the businesses of a data file (stubs/data/businesses.json), takes
 * orders, serves them back, serves the images under stubs/images, and publishes news of each order
 * on a real ActiveMQ broker whose STOMP connector listens on 127.0.0.1:61616.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.jms.Connection;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackOfficeServer {
    public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

    private final HttpServer http;
    private final String dataText;
    private final BrokerService broker;
    private final Map<Integer, JSONObject> orders = new HashMap<Integer, JSONObject>();
    private final AtomicInteger nextOrderId = new AtomicInteger(1000);

    /**
     * @param port HTTP port on 127.0.0.1, 0 for a free one
     * @param dataText the businesses by identifier, as JSON; "${server}" stands for this server's URL
     * @param withBroker whether to start the message broker
     */
    public BackOfficeServer(int port, String dataText, boolean withBroker) throws Exception {
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.dataText = dataText;
        http.createContext("/bo/getDetails/", exchange -> handle(exchange, this::getDetails));
        http.createContext("/ope/placeOrder/", exchange -> handle(exchange, this::placeOrder));
        http.createContext("/bo/getOrder/", exchange -> handle(exchange, this::getOrder));
        http.createContext("/images/", this::image);
        if (withBroker) {
            broker = new BrokerService();
            broker.setBrokerName("backoffice");
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.addConnector("stomp://127.0.0.1:61616");
            broker.start();
            broker.waitUntilStarted();
        } else {
            broker = null;
        }
        http.start();
    }

    public static String sampleData() throws IOException {
        return new String(Files.readAllBytes(new File(STUBS, "data/businesses.json").toPath()), StandardCharsets.UTF_8);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** @return the order JSON received under that id, or null */
    public synchronized JSONObject order(int orderId) {
        return orders.get(orderId);
    }

    public void stop() throws Exception {
        http.stop(0);
        if (broker != null) {
            broker.stop();
            broker.waitUntilStopped();
        }
    }

    private JSONObject business(String id) throws Exception {
        final JSONObject all = new JSONObject(dataText.replace("${server}", url()));
        return id != null && all.has(id) ? all.getJSONObject(id) : null;
    }

    private JSONObject businessById(int businessId) throws Exception {
        for (String key : new JSONObject(dataText).keySet()) {
            final JSONObject candidate = business(key);
            if (candidate.getInt("businessId") == businessId) {
                return candidate;
            }
        }
        return null;
    }

    private interface Handler {
        /** @return status code and body */
        Object[] answer(Map<String, String> query, String body) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        int status = 500;
        String body;
        try {
            final Object[] answer = handler.answer(query(exchange.getRequestURI().getRawQuery()),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            status = (Integer) answer[0];
            body = answer[1].toString();
        } catch (Exception e) {
            body = "{\"status\":\"FAILURE\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Object[] getDetails(Map<String, String> query, String body) throws Exception {
        final JSONObject business = business(query.get("id"));
        if (business == null) {
            return new Object[] {200, new JSONObject().put("status", "FAILURE")
                    .put("message", "Unknown business " + query.get("id"))};
        }
        return new Object[] {200, business.put("status", "SUCCESS").put("locale", query.get("locale"))};
    }

    private Object[] placeOrder(Map<String, String> query, String body) throws Exception {
        final JSONObject order = new JSONObject(body);
        final JSONObject business = businessById(order.optInt("businessId", -1));
        if (business == null) {
            return failure("Unknown business " + order.opt("businessId"));
        }
        final JSONArray lines = order.optJSONArray("orderLines");
        if (lines == null || lines.length() == 0) {
            return failure("The order has no lines");
        }
        final int orderId = nextOrderId.getAndIncrement();
        synchronized (this) {
            orders.put(orderId, order.put("currency", business.getString("currency")));
        }
        if (broker != null && order.has("deviceId")) {
            publish(order.getString("deviceId"), "Order " + orderId + " of " + business.getString("businessName")
                    + " received", orderId);
        }
        return new Object[] {200, new JSONObject().put("status", "SUCCESS").put("orderId", orderId)
                .put("facebookShare", true).put("currency", business.getString("currency"))};
    }

    private static Object[] failure(String message) throws Exception {
        return new Object[] {200, new JSONObject().put("status", "FAILURE").put("message", message)};
    }

    private Object[] getOrder(Map<String, String> query, String body) throws Exception {
        final JSONObject order = order(Integer.parseInt(query.get("id")));
        if (order == null) {
            return new Object[] {404, new JSONObject().put("message", "No order " + query.get("id"))};
        }
        final JSONObject business = businessById(order.getInt("businessId"));
        final JSONObject answer = new JSONObject()
                .put("appVersion", order.optString("appVersion"))
                .put("businessId", String.valueOf(order.getInt("businessId")))
                .put("currency", order.getString("currency"))
                .put("deviceId", order.optString("deviceId"))
                .put("deviceType", order.optString("deviceType"))
                .put("orderDetails", details(order.getJSONArray("orderLines"), business, true));
        if (order.has("comment")) {
            answer.put("comment", order.getString("comment"));
        }
        return new Object[] {200, answer};
    }

    /**
     * The order lines as Order.fromJson reads them, with titles and descriptions from the menu. The
     * first basepriceincludeschoices option lines of a flow step are included, at price 0.
     */
    private static JSONArray details(JSONArray lines, JSONObject business, boolean topLevel) throws Exception {
        final JSONArray details = new JSONArray();
        final Map<JSONObject, Integer> stepLines = new HashMap<JSONObject, Integer>();
        for (int i = 0; i < lines.length(); i++) {
            final JSONObject line = lines.getJSONObject(i);
            JSONObject item = find(business.getJSONArray("menu"), line.getInt("itemId"));
            JSONObject step = null;
            final JSONArray flows = business.optJSONArray("flow");
            for (int f = 0; item == null && flows != null && f < flows.length(); f++) {
                final JSONArray steps = flows.getJSONObject(f).getJSONArray("steps");
                for (int s = 0; item == null && s < steps.length(); s++) {
                    item = find(steps.getJSONObject(s).getJSONArray("options"), line.getInt("itemId"));
                    step = item == null ? null : steps.getJSONObject(s);
                }
            }
            final JSONObject detail = new JSONObject()
                    .put("id", line.getInt("itemId"))
                    .put("title", item == null ? "Item " + line.getInt("itemId") : item.getString("title"))
                    .put("description", item == null ? "" : item.getString("description"))
                    .put("quantity", line.getInt("quantity"));
            if (topLevel && line.has("price")) {
                detail.put("price", line.getDouble("price"));
            } else if (step != null && stepLines.merge(step, 1, Integer::sum) <= step.optInt("basepriceincludeschoices")) {
                detail.put("price", 0);
            } else if (item != null && item.has("price")) {
                detail.put("price", item.getDouble("price"));
            }
            if (line.has("comment")) {
                detail.put("comment", line.getString("comment"));
            }
            if (line.has("selectedOptions")) {
                detail.put("orderOptions", details(line.getJSONArray("selectedOptions"), business, false));
            }
            details.put(detail);
        }
        return details;
    }

    private static JSONObject find(JSONArray items, int id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.getJSONObject(i);
            if (item.getInt("id") == id) {
                return item;
            }
            final JSONObject found = item.has("options") ? find(item.getJSONArray("options"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Publishes a message on /topic/smarto.deviceId with the header message: text|orderId. */
    private void publish(String deviceId, String text, int orderId) throws Exception {
        final Connection connection = new ActiveMQConnectionFactory("vm://backoffice?create=false").createConnection();
        try {
            connection.start();
            final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final MessageProducer producer = session.createProducer(session.createTopic("smarto." + deviceId));
            final TextMessage message = session.createTextMessage(text);
            message.setStringProperty("message", text + "|" + orderId);
            producer.send(message);
        } finally {
            connection.close();
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        final String name = new File(exchange.getRequestURI().getPath()).getName();
        final File file = new File(STUBS, "images/" + name);
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        final Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
