/*
 * Stand-in for the app's API server, which does not come with the app: a small HTTP server on this
 * machine that keeps users, credits, redeems, referrals and notifications in memory and computes
 * every reply from what it was sent. Offers come from offers.json beside this file, their images
 * from images/.
 */
package apiserver;

import app.example.Signer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInApiServer {
    public static final int MIN_REDEEM_AMOUNT = 100;
    public static final int IMPRESSION_COINS = 1;
    public static final int IMPRESSIONS_A_CARD = 20;
    static final int PAGE_SIZE = 30;

    private final HttpServer server;
    private final List<User> users = new ArrayList<>();
    private final List<Row> credits = new ArrayList<>();
    private final List<Row> redeems = new ArrayList<>();
    private final List<Row> notifications = new ArrayList<>();
    private final Map<String, Integer> impressions = new HashMap<>();
    private final Set<String> rewardTransactions = new HashSet<>();
    private final JsonArray offers;

    static class User {
        String id, name, email, phone, password, referrer;
    }

    /** One dated entry of a user's: a credit, a redeem or a notification. */
    static class Row {
        String userId, created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        JsonObject data = new JsonObject();
    }

    private StandInApiServer(int port) throws IOException {
        try (InputStream in = StandInApiServer.class.getResourceAsStream("offers.json")) {
            offers = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInApiServer start(int port) throws IOException {
        StandInApiServer apiServer = new StandInApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.startsWith("images/")) {
            try (InputStream in = StandInApiServer.class.getResourceAsStream(path)) {
                body = in == null ? null : in.readAllBytes();
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } else {
            byte[] request = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            body = reply(path, parse(request, type == null ? "" : type)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a form: url-encoded, or multipart, where a file part counts as its name given. */
    static Map<String, String> parse(byte[] request, String contentType) {
        Map<String, String> params = new HashMap<>();
        String text = new String(request, StandardCharsets.ISO_8859_1);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/form-data") && boundary.find()) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher field = name.matcher(split < 0 ? "" : part.substring(0, split));
                if (field.find()) {
                    String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                    params.put(field.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The reply to one request of the app's, as its body. */
    public synchronized String reply(String path, Map<String, String> params) {
        String userId = params.getOrDefault("user_id", "");
        User user = find(u -> u.id.equals(userId));
        switch (path) {
            case "app_config":
                return LocalDate.now().toString();
            case "min_redeem_amount":
                return ok().add("amount", String.valueOf(MIN_REDEEM_AMOUNT)).json();
            case "signup":
                return signup(params);
            case "login": {
                User match = find(u -> u.email.equals(params.get("email")) && u.password.equals(params.get("password")));
                return match == null ? refuse("Wrong email or password") : ok().add("data", userData(match)).json();
            }
            case "forgot_password": {
                User match = find(u -> u.email.equals(params.get("email")));
                return match == null ? refuse("No account with this email")
                        : ok().add("msg", "A link to reset your password was sent to " + match.email).json();
            }
            case "offers":
                return ok().add("data", offersWithImages()).json();
        }
        if (user == null) {
            return refuse("Unknown user");
        }
        switch (path) {
            case "balance":
            case "wallet_balance":
                return ok().add("balance", balance(userId)).json();
            case "impression":
                return impression(user, params.getOrDefault("card", ""));
            case "reward":
                return reward(user, params);
            case "redeem":
                return redeem(user, params);
            case "notifications":
                return ok().add("data", page(notifications, userId, params)).json();
            case "transactions":
                return ok().add("data", page(credits, userId, params)).json();
            case "redeem_history":
                return ok().add("data", page(redeems, userId, params)).json();
            case "referrals": {
                List<Row> referred = new ArrayList<>();
                for (User u : users) {
                    if (userId.equals(u.referrer)) {
                        referred.add(row(userId, "name", u.name, "phone", u.phone));
                    }
                }
                return ok().add("data", page(referred, userId, params)).json();
            }
            default:
                return refuse("Unknown request " + path);
        }
    }

    private String signup(Map<String, String> params) {
        String email = params.getOrDefault("email", ""), phone = params.getOrDefault("phone", "");
        String code = params.getOrDefault("code", "");
        if (email.isEmpty() || phone.isEmpty()) {
            return refuse("Email and phone are needed");
        }
        if (find(u -> u.email.equals(email) || u.phone.equals(phone)) != null) {
            return refuse("This email or phone is already registered");
        }
        if (!code.isEmpty() && find(u -> u.id.equals(code)) == null) {
            return refuse("Invalid referral code");
        }
        User user = new User();
        user.id = String.valueOf(1001 + users.size());
        user.name = params.getOrDefault("name", "");
        user.email = email;
        user.phone = phone;
        user.password = params.getOrDefault("password", "");
        user.referrer = code.isEmpty() ? null : code;
        users.add(user);
        notify(user.id, "Welcome, " + user.name + "!");
        if (user.referrer != null) {
            notify(user.referrer, user.name + " signed up with your referral code");
        }
        return ok().add("data", userData(user)).json();
    }

    private String impression(User user, String card) {
        String key = user.id + "|" + card + "|" + LocalDate.now();
        int count = impressions.getOrDefault(key, 0);
        if (card.isEmpty() || count >= IMPRESSIONS_A_CARD) {
            return refuse("No more impressions for this card today");
        }
        impressions.put(key, count + 1);
        credit(user.id, "Impression", IMPRESSION_COINS);
        return ok().add("msg", IMPRESSION_COINS + " coin credited").json();
    }

    private String reward(User user, Map<String, String> params) {
        String tnxId = params.getOrDefault("tnx_id", "");
        if (!Signer.sign(user.id + "-SIGNING_SALT-" + tnxId).equals(params.get("sig"))) {
            return refuse("Invalid signature");
        }
        if (!rewardTransactions.add(tnxId)) {
            return refuse("This reward was already credited");
        }
        int amount = number(params.get("amount"));
        credit(user.id, params.getOrDefault("title", "Reward"), amount);
        return ok().add("msg", amount + " coins credited").json();
    }

    private String redeem(User user, Map<String, String> params) {
        int amount = number(params.get("amount"));
        if (amount < MIN_REDEEM_AMOUNT) {
            return refuse("The least you can redeem is " + MIN_REDEEM_AMOUNT);
        }
        if (amount > balance(user.id)) {
            return refuse("Your balance is too low for this amount");
        }
        redeems.add(row(user.id, "amount", String.valueOf(amount), "number", params.getOrDefault("number", ""),
                "status", "0"));
        notify(user.id, "Your redeem request of " + amount + " was received");
        return ok().add("msg", "Redeem request received").json();
    }

    private void credit(String userId, String title, int amount) {
        credits.add(row(userId, "title", title, "amount", String.valueOf(amount)));
        notify(userId, amount + " coins credited for " + title);
    }

    private void notify(String userId, String text) {
        notifications.add(row(userId, "text", text));
    }

    private int balance(String userId) {
        int balance = 0;
        for (Row credit : credits) {
            balance += credit.userId.equals(userId) ? credit.data.get("amount").getAsInt() : 0;
        }
        for (Row redeem : redeems) {
            balance -= redeem.userId.equals(userId) ? redeem.data.get("amount").getAsInt() : 0;
        }
        return balance;
    }

    /** The user's rows, newest first, 30 a page from page 0. */
    private JsonArray page(List<Row> rows, String userId, Map<String, String> params) {
        List<Row> mine = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).userId.equals(userId)) {
                mine.add(rows.get(i));
            }
        }
        JsonArray data = new JsonArray();
        int from = Math.max(0, number(params.get("page"))) * PAGE_SIZE;
        for (Row row : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE_SIZE, mine.size()))) {
            JsonObject item = row.data.deepCopy();
            item.addProperty("created_date", row.created);
            data.add(item);
        }
        return data;
    }

    private JsonArray offersWithImages() {
        JsonArray data = offers.deepCopy();
        String base = "http://localhost:" + server.getAddress().getPort();
        for (int i = 0; i < data.size(); i++) {
            JsonObject offer = data.get(i).getAsJsonObject();
            offer.addProperty("image", base + offer.get("image").getAsString());
        }
        return data;
    }

    private User find(Predicate<User> test) {
        for (User user : users) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    private static Row row(String userId, String... fields) {
        Row row = new Row();
        row.userId = userId;
        for (int i = 0; i < fields.length; i += 2) {
            row.data.addProperty(fields[i], fields[i + 1]);
        }
        return row;
    }

    private static JsonObject userData(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("name", user.name);
        data.addProperty("email", user.email);
        data.addProperty("phone", user.phone);
        return data;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply ok() {
        return new Reply("1");
    }

    private static String refuse(String msg) {
        return new Reply("0").add("msg", msg).json();
    }

    private static class Reply {
        final JsonObject json = new JsonObject();

        Reply(String status) {
            json.addProperty("status", status);
        }

        Reply add(String key, Object value) {
            if (value instanceof JsonArray || value instanceof JsonObject) {
                json.add(key, (com.google.gson.JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty(key, (Number) value);
            } else {
                json.addProperty(key, String.valueOf(value));
            }
            return this;
        }

        String json() {
            return json.toString();
        }
    }
}
