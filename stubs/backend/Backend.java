/*
 * Stand-in for the app's backend, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every path app.analytics.NovidApi calls.
 *
 * - A user registers with POST /users (userId and password in the body). Every call made for a
 *   user after that carries the X-User-Id and X-Password headers and is refused with 401 when the
 *   password doesn't match.
 * - State lives in memory for the life of the process: users, FCM tokens, agreements, the last
 *   privacy policy seen, reports, alter egos, uploaded interactions and Wi-Fi records (the Kinesis
 *   records' base64 Data decoded), analytics, log lines, joined communities and viewed
 *   announcements. Exposures, the user count and the per-frame interaction counts are computed
 *   from that state.
 * - Fixed content (FAQs, status buttons and status log texts, network chart, calibration data,
 *   current version, privacy policy, communities with their join codes, confirmation codes) is
 *   read from backend/content.json on the class path.
 *
 * Start: java -cp <class path> backend.Backend [port]   (port 8089 when not given; 0 = any free
 * port). Tests start it in-process with new Backend(0).start() and point NovidApi.baseUrl at
 * getBaseUrl().
 */
package backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {

    private static final String INTERACTION_STREAM = "novid-beta-stream";
    private static final String BSSID_STREAM = "novid-bssid-stream";
    /** Interactions this long before a positive report count as contact. */
    private static final int EXPOSURE_DAYS = 14;

    private final HttpServer server;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private final Map<String, Object> content;
    private final SecretKeySpec bssidKey;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    /** alter ego id -> id of the user who uploaded it */
    private final Map<String, String> alterEgoOwners = new HashMap<>();
    /** confirmation code -> what it confirms */
    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> usedCodes = new LinkedHashSet<>();
    /** report id + "/" + user id -> the contact code issued for that exposure */
    private final Map<String, String> exposureCodes = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Object> bssidRecords = new ArrayList<>();

    private static final class User {
        final String id;
        final String password;
        final Map<String, Object> registration;
        String fcmToken;
        String lastSeenPrivacyPolicyId;
        String token;
        String intercomId;
        final Map<String, Boolean> agreements = new LinkedHashMap<>();
        /** community id -> time joined */
        final Map<String, String> communities = new LinkedHashMap<>();
        final Set<String> viewedAnnouncements = new LinkedHashSet<>();
        final Set<String> alterEgos = new LinkedHashSet<>();
        final List<Interaction> interactions = new ArrayList<>();
        final List<Object> analytics = new ArrayList<>();
        final List<Object> logs = new ArrayList<>();

        User(String id, String password, Map<String, Object> registration) {
            this.id = id;
            this.password = password;
            this.registration = registration;
        }
    }

    private static final class Code {
        final String type;
        final String authority;
        final OffsetDateTime expires;
        /** the only user who may use it, or null for anyone */
        final String userId;

        Code(String type, String authority, OffsetDateTime expires, String userId) {
            this.type = type;
            this.authority = authority;
            this.expires = expires;
            this.userId = userId;
        }
    }

    private static final class Report {
        final String id = UUID.randomUUID().toString();
        final String userId;
        final String type;
        final String code;
        final String authority;
        final OffsetDateTime time = OffsetDateTime.now();
        final Object info;

        Report(String userId, String type, String code, String authority, Object info) {
            this.userId = userId;
            this.type = type;
            this.code = code;
            this.authority = authority;
            this.info = info;
        }
    }

    private static final class Interaction {
        final OffsetDateTime time;
        final String detId;
        final Map<String, Object> info;

        Interaction(OffsetDateTime time, String detId, Map<String, Object> info) {
            this.time = time;
            this.detId = detId;
            this.info = info;
        }
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/content.json")) {
            if (in == null) throw new IOException("backend/content.json is not on the class path");
            content = object(normalize(json.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        }
        bssidKey = new SecretKeySpec(((String) content.get("bssidHashKey")).getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        for (Object entry : list(content.get("confirmationCodes"))) {
            Map<String, Object> code = object(entry);
            codes.put(normalizeCode((String) code.get("code")), new Code((String) code.get("type"),
                (String) code.get("authority"), OffsetDateTime.parse((String) code.get("expires")), null));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        backend.start();
    }

    public void start() {
        server.start();
        log("listening on " + getBaseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** How much is stored for a user, by kind; null for an unknown user. */
    public synchronized Map<String, Integer> storedFor(String userId) {
        User user = users.get(userId);
        if (user == null) return null;
        Map<String, Integer> stored = new LinkedHashMap<>();
        stored.put("interactions", user.interactions.size());
        stored.put("alterEgos", user.alterEgos.size());
        stored.put("analytics", user.analytics.size());
        stored.put("logs", user.logs.size());
        stored.put("reports", (int) reports.stream().filter(r -> r.userId.equals(userId)).count());
        stored.put("communities", user.communities.size());
        stored.put("viewedAnnouncements", user.viewedAnnouncements.size());
        // per agreement: 1 agreed, 0 declined
        user.agreements.forEach((id, agreed) -> stored.put("agreement " + id, agreed ? 1 : 0));
        return stored;
    }

    /** The Wi-Fi records of the BSSID stream, each the JSON decoded from one Kinesis record. */
    public synchronized List<Object> bssidRecords() {
        return new ArrayList<>(bssidRecords);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                reply = route(exchange, exchange.getRequestMethod() + " " + path, body);
            }
        } catch (BadRequest e) {
            reply = error(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(400, "Malformed request: " + e);
        }
        byte[] bytes = reply.body == null ? new byte[0] : json.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String route, String body) {
        switch (route) {
            case "POST users": return register(object(parse(body)));
            case "GET users/count": return ok(map("totalUsers", users.size()));
            case "GET faqs": return ok(content.get("faqs"));
            case "GET calibration": return ok(content.get("calibration"));
            case "GET version": return ok(content.get("version"));
            case "GET ip": return ok(map("ip", clientIp(exchange)));
            case "POST wifi/anonymize": return anonymize(object(parse(body)));
            case "POST kinesis": return putRecords(exchange, object(parse(body)));
            default: break;
        }
        User user = authenticate(exchange);
        if (user == null) return error(401, "Unknown user or wrong password");
        switch (route) {
            case "PUT users/me": return updateUser(user, object(parse(body)));
            case "POST users/me/agreements": {
                Map<String, Object> agreement = object(parse(body));
                user.agreements.put(required(agreement, "agreementId"), Boolean.TRUE.equals(agreement.get("agreed")));
                return noContent();
            }
            case "GET users/me/token":
                if (user.token == null) user.token = randomHex(16);
                return ok(map("token", user.token));
            case "GET users/me/intercom-id":
                if (user.intercomId == null) user.intercomId = "ic-" + randomHex(8);
                return ok(map("intercomId", user.intercomId));
            case "POST users/me/fcm-token":
                user.fcmToken = required(object(parse(body)), "token");
                log("stored the FCM token of user " + user.id);
                return noContent();
            case "POST users/me/alter-egos": return storeAlterEgos(user, list(parse(body)));
            case "POST reports": return report(user, object(parse(body)));
            case "GET communities": return ok(communitiesOf(user));
            case "POST communities": return joinCommunity(user, required(object(parse(body)), "communityId"));
            case "GET exposures": return ok(map("items", exposuresOf(user)));
            case "GET status/buttons": return ok(map("status_buttons", content.get("statusButtons")));
            case "GET status/log": return ok(map("items", statusLogOf(user)));
            case "GET network-chart": return ok(content.get("networkChart"));
            case "POST interactions/frames": return frames(user, list(object(parse(body)).get("frames")));
            case "POST logs":
                for (Object line : list(parse(body))) {
                    user.logs.add(line);
                    log("log from " + user.id + ": " + object(line).get("message"));
                }
                return noContent();
            case "POST analytics": {
                List<Object> events = list(object(parse(body)).get("data"));
                user.analytics.addAll(events);
                log("stored " + events.size() + " analytics events of user " + user.id);
                return noContent();
            }
            default: break;
        }
        if (route.startsWith("DELETE communities/")) {
            return leaveCommunity(user, route.substring("DELETE communities/".length()));
        }
        if (route.startsWith("POST announcements/") && route.endsWith("/viewed")) {
            return viewAnnouncement(user, route.substring("POST announcements/".length(), route.length() - "/viewed".length()));
        }
        return error(404, "No such path: " + route);
    }

    private Reply register(Map<String, Object> registration) {
        String userId = (String) registration.get("userId");
        String password = (String) registration.get("password");
        if (userId == null || userId.isEmpty() || "NONE".equals(userId) || password == null || password.isEmpty()) {
            return error(400, "userId and password are required");
        }
        User user = users.get(userId);
        if (user != null) {
            return user.password.equals(password) ? noContent() : error(409, "This user is registered with another password");
        }
        users.put(userId, new User(userId, password, registration));
        log("registered user " + userId);
        return new Reply(201, null);
    }

    private User authenticate(HttpExchange exchange) {
        String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
        String password = exchange.getRequestHeaders().getFirst("X-Password");
        User user = userId == null ? null : users.get(userId);
        if (user == null || !user.password.equals(password)) {
            log("refused " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " for user " + userId);
            return null;
        }
        return user;
    }

    private Reply updateUser(User user, Map<String, Object> update) {
        if (update.get("fcmToken") != null) user.fcmToken = (String) update.get("fcmToken");
        user.lastSeenPrivacyPolicyId = (String) update.get("lastSeenPrivacyPolicyId");
        Map<String, Object> policy = object(content.get("privacyPolicy"));
        // The policy is sent until the user has seen its current version.
        boolean seen = policy.get("id").equals(user.lastSeenPrivacyPolicyId);
        return ok(map("showLink", content.get("showLink"), "link", content.get("link"),
            "standbyFunctionEnabled", content.get("standbyFunctionEnabled"), "privacyPolicy", seen ? null : policy));
    }

    private Reply storeAlterEgos(User user, List<Object> alterEgos) {
        for (Object entry : alterEgos) {
            String alterEgo = (String) object(entry).get("velvaZo");
            if (alterEgo == null) continue;
            user.alterEgos.add(alterEgo);
            alterEgoOwners.put(alterEgo, user.id);
        }
        log("stored " + alterEgos.size() + " alter egos of user " + user.id);
        return noContent();
    }

    /**
     * 200 when taken; 404 for an unknown code, 409 for a used one, 400 with a reason code for an
     * expired code or one meant for another kind of report.
     */
    private Reply report(User user, Map<String, Object> report) {
        String type = required(report, "reportType");
        if (!Arrays.asList("positive", "negative", "contact").contains(type)) return error(400, "Unknown report type: " + type);
        String given = (String) report.get("confirmationCode");
        String code = given == null || given.isBlank() ? null : normalizeCode(given);
        String authority = null;
        if (code != null) {
            Code known = codes.get(code);
            if (known == null || (known.userId != null && !known.userId.equals(user.id))) {
                if (communityByCode(code) != null) return reportError(400, "typeIsCommunity", "This is a community code");
                return reportError(404, null, "Unknown confirmation code");
            }
            if (usedCodes.contains(code)) return reportError(409, null, "This code has already been used");
            if (known.expires != null && known.expires.isBefore(OffsetDateTime.now())) return reportError(400, "expired", "This code has expired");
            if (!known.type.equals(type)) {
                String reason = "typeIs" + Character.toUpperCase(known.type.charAt(0)) + known.type.substring(1);
                return reportError(400, reason, "This code is for a " + known.type + " report");
            }
            usedCodes.add(code);
            authority = known.authority;
        } else if (type.equals("contact")) {
            return reportError(400, null, "A contact report needs a code");
        }
        Report taken = new Report(user.id, type, code, authority, report.get("info"));
        reports.add(taken);
        log("took a " + type + " report from user " + user.id + (authority == null ? "" : ", confirmed by " + authority));
        return ok(map("id", taken.id));
    }

    private List<Object> communitiesOf(User user) {
        List<Object> joined = new ArrayList<>();
        for (Map.Entry<String, String> entry : user.communities.entrySet()) {
            Map<String, Object> community = new LinkedHashMap<>(communityById(entry.getKey()));
            community.remove("code");
            community.put("count", users.values().stream().filter(u -> u.communities.containsKey(entry.getKey())).count());
            community.put("dateJoined", entry.getValue());
            joined.add(community);
        }
        return joined;
    }

    private Reply joinCommunity(User user, String code) {
        Map<String, Object> community = communityByCode(normalizeCode(code));
        if (community == null) return error(404, "Unknown community code");
        String communityId = (String) community.get("communityId");
        if (user.communities.containsKey(communityId)) return error(403, "Already a member of this community");
        user.communities.put(communityId, OffsetDateTime.now().toString());
        log("user " + user.id + " joined community " + communityId);
        return ok(communitiesOf(user));
    }

    private Reply leaveCommunity(User user, String communityId) {
        if (user.communities.remove(communityId) == null) return error(404, "Not a member of this community");
        log("user " + user.id + " left community " + communityId);
        return ok(communitiesOf(user));
    }

    private Reply viewAnnouncement(User user, String announcementId) {
        for (String communityId : user.communities.keySet()) {
            for (Object announcement : list(communityById(communityId).get("announcements"))) {
                if (announcementId.equals(object(announcement).get("id"))) {
                    user.viewedAnnouncements.add(announcementId);
                    return noContent();
                }
            }
        }
        return error(404, "No such announcement in the user's communities");
    }

    /**
     * One exposure per positive report of another user who was in contact with this one: either
     * side recorded the other's alter ego within EXPOSURE_DAYS before the report. Each exposure
     * comes with a contact code this user can report.
     */
    private List<Object> exposuresOf(User user) {
        List<Object> exposures = new ArrayList<>();
        for (Report report : reports) {
            if (!report.type.equals("positive") || report.userId.equals(user.id)) continue;
            User reporter = users.get(report.userId);
            OffsetDateTime since = report.time.minusDays(EXPOSURE_DAYS);
            OffsetDateTime last = latest(lastContact(user, reporter, since), lastContact(reporter, user, since));
            if (last == null) continue;
            String code = exposureCodes.computeIfAbsent(report.id + "/" + user.id, key -> {
                String issued = "CON-" + randomHex(4).toUpperCase(Locale.ROOT) + "-" + randomHex(4).toUpperCase(Locale.ROOT);
                codes.put(issued, new Code("contact", report.authority, null, user.id));
                return issued;
            });
            exposures.add(map("id", report.id, "retrievalCode", code, "graphDist", 1, "time", last.toString(),
                "message", object(content.get("exposure")).get("message"), "confirmationAuthority", report.authority));
        }
        return exposures;
    }

    private static OffsetDateTime lastContact(User recorder, User other, OffsetDateTime since) {
        OffsetDateTime last = null;
        for (Interaction interaction : recorder.interactions) {
            if (interaction.detId != null && other.alterEgos.contains(interaction.detId) && !interaction.time.isBefore(since)) {
                last = latest(last, interaction.time);
            }
        }
        return last;
    }

    private static OffsetDateTime latest(OffsetDateTime a, OffsetDateTime b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.isAfter(b) ? a : b;
    }

    private List<Object> statusLogOf(User user) {
        List<Object> items = new ArrayList<>();
        Map<String, Object> texts = object(content.get("statusLog"));
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report report = reports.get(i);
            if (!report.userId.equals(user.id)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("reportType", report.type);
            item.put("retrievalCode", report.code != null ? report.code : report.id);
            item.put("receivedISO", report.time.toString());
            item.putAll(object(texts.get(report.type)));
            item.put("verificationAuthority", report.authority);
            items.add(item);
        }
        return items;
    }

    /**
     * For each frame, the user's interactions in [start, end) by kind. Bluetooth and ultrasound
     * ones are confirmed when the detected alter ego belongs to another registered user, Wi-Fi ones
     * when another user was seen at the same access point in the frame.
     */
    private Reply frames(User user, List<Object> frames) {
        List<Object> answers = new ArrayList<>();
        for (Object entry : frames) {
            Map<String, Object> frame = object(entry);
            OffsetDateTime start = OffsetDateTime.parse(required(frame, "start"));
            OffsetDateTime end = OffsetDateTime.parse(required(frame, "end"));
            int[] possible = new int[3];
            int[] confirmed = new int[3];
            Set<String> counted = new HashSet<>();
            for (Interaction interaction : user.interactions) {
                if (interaction.time.isBefore(start) || !interaction.time.isBefore(end)) continue;
                // A phone met more than once in the frame counts once, as the app counts its own.
                if (interaction.detId != null && !counted.add(interaction.detId)) continue;
                int kind;
                boolean isConfirmed;
                Object anonym = interaction.info.get("primary") instanceof Map ? object(interaction.info.get("primary")).get("anonym") : null;
                if (interaction.info.get("primary") != null) {
                    kind = 0;
                    isConfirmed = anonym != null && seenAtAccessPoint(user, anonym, start, end);
                } else {
                    kind = Boolean.TRUE.equals(interaction.info.get("isU")) ? 1 : 2;
                    String owner = interaction.detId == null ? null : alterEgoOwners.get(interaction.detId);
                    isConfirmed = owner != null && !owner.equals(user.id);
                }
                if (isConfirmed) confirmed[kind]++; else possible[kind]++;
            }
            answers.add(map("start", frame.get("start"), "end", frame.get("end"),
                "confirmed", confirmed[0] + confirmed[1] + confirmed[2], "possible", possible[0] + possible[1] + possible[2],
                "possibleWifi", possible[0], "confirmedWifi", confirmed[0],
                "possibleUltrasound", possible[1], "confirmedUltrasound", confirmed[1],
                "possibleBluetooth", possible[2], "confirmedBluetooth", confirmed[2]));
        }
        return ok(answers);
    }

    private boolean seenAtAccessPoint(User user, Object anonym, OffsetDateTime start, OffsetDateTime end) {
        for (User other : users.values()) {
            if (other == user) continue;
            for (Interaction interaction : other.interactions) {
                if (interaction.time.isBefore(start) || !interaction.time.isBefore(end)) continue;
                if (interaction.info.get("primary") instanceof Map && anonym.equals(object(interaction.info.get("primary")).get("anonym"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The access points with their BSSID replaced by a keyed hash (anonym) and the SSID left out. */
    private Reply anonymize(Map<String, Object> request) {
        List<Object> nearby = new ArrayList<>();
        if (request.get("nearby") != null) {
            for (Object accessPoint : list(request.get("nearby"))) nearby.add(anonymizeAccessPoint(object(accessPoint)));
        }
        Object primary = request.get("primary") == null ? null : anonymizeAccessPoint(object(request.get("primary")));
        return ok(map("primary", primary, "nearby", nearby));
    }

    private Map<String, Object> anonymizeAccessPoint(Map<String, Object> accessPoint) {
        Map<String, Object> anonymized = new LinkedHashMap<>(accessPoint);
        String bssid = (String) anonymized.remove("bssid");
        anonymized.remove("ssid");
        anonymized.put("anonym", bssid == null ? null : keyedHash(bssid.toLowerCase(Locale.ROOT)));
        return anonymized;
    }

    /** A Kinesis PutRecords stand-in: each record's Data is base64 of a JSON payload. */
    private Reply putRecords(HttpExchange exchange, Map<String, Object> request) {
        User caller = null;
        // Kinesis checks AWS request signatures on every call; here a call without X-User-Id goes
        // through unchecked and only one that carries it is authenticated.
        if (exchange.getRequestHeaders().containsKey("X-User-Id")) {
            caller = authenticate(exchange);
            if (caller == null) return error(401, "Unknown user or wrong password");
        }
        String stream = required(request, "StreamName");
        List<Object> records = list(request.get("Records"));
        List<Object> results = new ArrayList<>();
        for (Object entry : records) {
            Object payload = parse(new String(Base64.getDecoder().decode(required(object(entry), "Data")), StandardCharsets.UTF_8));
            if (stream.equals(INTERACTION_STREAM)) {
                Map<String, Object> upload = object(payload);
                User owner = users.get(required(upload, "userId"));
                if (owner == null) return error(400, "Unknown user in record: " + upload.get("userId"));
                if (caller != null && caller != owner) return error(403, "Records of another user");
                List<Object> interactions = list(upload.get("data"));
                for (Object item : interactions) {
                    Map<String, Object> interaction = object(item);
                    Object info = interaction.get("info");
                    owner.interactions.add(new Interaction(OffsetDateTime.parse(required(interaction, "time")),
                        (String) interaction.get("detId"), info == null ? new LinkedHashMap<>() : object(info)));
                }
                log("stored " + interactions.size() + " interactions of user " + owner.id);
            } else if (stream.equals(BSSID_STREAM)) {
                bssidRecords.add(payload);
                log("stored a Wi-Fi record (" + bssidRecords.size() + " in all)");
            } else {
                return error(400, "Unknown stream: " + stream);
            }
            // Kinesis chooses the shard from each record's PartitionKey and issues sequence
            // numbers per shard; this stub never reads PartitionKey, gives every record the same
            // shard id and uses System.nanoTime as the sequence number.
            results.add(map("SequenceNumber", String.valueOf(System.nanoTime()), "ShardId", "shardId-000000000000"));
        }
        // Kinesis can reject single records and report them through FailedRecordCount and a
        // per-record ErrorCode; here the count is 0 in every reply that gets this far, and a bad
        // record ends the whole request with an error status instead.
        return ok(map("FailedRecordCount", 0, "Records", results));
    }

    private Map<String, Object> communityByCode(String code) {
        for (Object community : list(content.get("communities"))) {
            if (normalizeCode((String) object(community).get("code")).equals(code)) return object(community);
        }
        return null;
    }

    private Map<String, Object> communityById(String communityId) {
        for (Object community : list(content.get("communities"))) {
            if (communityId.equals(object(community).get("communityId"))) return object(community);
        }
        throw new IllegalStateException("No community " + communityId);
    }

    private static String clientIp(HttpExchange exchange) {
        String forwarded = exchange.getRequestHeaders().getFirst("X-Forwarded-For");
        if (forwarded != null && !forwarded.isBlank()) return forwarded.split(",")[0].trim();
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private String keyedHash(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(bssidKey);
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    private static String normalizeCode(String code) {
        return code.trim().toUpperCase(Locale.ROOT);
    }

    private Object parse(String body) {
        try {
            return normalize(json.fromJson(body));
        } catch (IOException e) {
            throw new BadRequest("Malformed JSON: " + e.getMessage());
        }
    }

    /** Whole numbers read as Double become Long, so they are written back without a fraction. */
    private static Object normalize(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) copy.put((String) entry.getKey(), normalize(entry.getValue()));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) copy.add(normalize(item));
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object value) {
        if (!(value instanceof Map)) throw new BadRequest("A JSON object was expected");
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        if (!(value instanceof List)) throw new BadRequest("A JSON array was expected");
        return (List<Object>) value;
    }

    private static String required(Map<String, Object> object, String key) {
        Object value = object.get(key);
        if (!(value instanceof String)) throw new BadRequest(key + " is required");
        return (String) value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply noContent() {
        return new Reply(204, null);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, map("message", message));
    }

    private static Reply reportError(int status, String reasonCode, String message) {
        return new Reply(status, map("reasonCode", reasonCode, "message", message));
    }

    private static void log(String message) {
        System.out.println("backend: " + message);
    }
}
