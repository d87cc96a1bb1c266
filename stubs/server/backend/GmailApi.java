/*
 * Stand-in replacement of the Gmail REST service (Gmail API v1, "https://www.googleapis.com/gmail/v1/users/"),
 * which cannot be had on this machine. It answers the calls the app makes through the Google API client
 * library, in the wire format of the library's model classes: messages list (labelIds, q, maxResults,
 * pageToken), get (format full), attachments get, modify, delete, send (a raw MIME message) and watch.
 * The mailboxes live in memory, seeded from "mail.json" on the class path (attachments from "files/mail/").
 * BackendServer mounts it on "/gmail/v1/users/". The access token is "gat." + base64url(email), the one the
 * GoogleAuthUtil stand-in hands out; the user "me" is that email's mailbox.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class GmailApi implements HttpHandler {

    private static final String SEED = "mail.json";
    private static final String ATTACHMENTS = "files/mail/";
    private static final String TOKEN_PREFIX = "Bearer gat.";
    private static final long WATCH_DAYS_MS = 7L * 24 * 60 * 60 * 1000;

    private final Session session = Session.getInstance(new Properties());
    private final LocalDate startDay = LocalDate.now();
    /** Mailboxes by lower-case address. */
    private final Map<String, List<Mail>> mailboxes = new LinkedHashMap<>();
    private final Map<String, Watch> watches = new HashMap<>();
    private long historyId = 1000;
    private long newIds = 0;

    public GmailApi() {
        try (Reader reader = new InputStreamReader(resource(SEED), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> box : seed.getAsJsonObject("mailboxes").entrySet()) {
                mailbox(box.getKey());
                for (JsonElement message : box.getValue().getAsJsonArray()) {
                    Mail mail = seedMail(message.getAsJsonObject());
                    mailbox(box.getKey()).add(mail);
                    // Every address of the seed has a mailbox, so mail sent to it lands there.
                    for (String address : addresses(mail.mime)) {
                        mailbox(address);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + SEED, e);
        }
    }

    // ---- Read-backs for tests ----

    /** The messages of a mailbox carrying the label (all of them when label is null), newest first. */
    public synchronized List<Mail> messagesOf(String email, String label) {
        List<Mail> found = new ArrayList<>();
        for (Mail mail : newestFirst(mailboxes.getOrDefault(email.toLowerCase(Locale.ROOT), Collections.<Mail>emptyList()))) {
            if (label == null || mail.labelIds.contains(label)) {
                found.add(mail);
            }
        }
        return found;
    }

    /** One message of a mailbox, or null. */
    public synchronized Mail messageOf(String email, String id) {
        for (Mail mail : mailboxes.getOrDefault(email.toLowerCase(Locale.ROOT), Collections.<Mail>emptyList())) {
            if (mail.id.equals(id)) {
                return mail;
            }
        }
        return null;
    }

    /** The last watch registered for a mailbox, or null. */
    public synchronized Watch watchOf(String email) {
        return watches.get(email.toLowerCase(Locale.ROOT));
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath()
                    .substring(exchange.getHttpContext().getPath().length()).split("/");
            String method = exchange.getRequestMethod();
            synchronized (this) {
                String email = account(exchange);
                if (!path[0].equals("me") && !path[0].equalsIgnoreCase(email)) {
                    throw new ApiError(403, "Delegation denied for " + email);
                }
                List<Mail> box = mailboxes.get(email);
                boolean messages = path.length > 1 && path[1].equals("messages");
                if (path.length == 2 && messages && method.equals("GET")) {
                    reply(exchange, 200, list(box, query(exchange)));
                } else if (path.length == 3 && messages && path[2].equals("send") && method.equals("POST")) {
                    reply(exchange, 200, send(box, body(exchange)));
                } else if (path.length == 3 && messages && method.equals("GET")) {
                    String format = first(query(exchange), "format", "full");
                    // Only format=full is answered. The Gmail API also serves the minimal, raw and
                    // metadata formats, which this stub refuses with a 400.
                    if (!format.equals("full")) {
                        throw new ApiError(400, "This stand-in serves format=full only");
                    }
                    reply(exchange, 200, full(find(box, path[2])));
                } else if (path.length == 3 && messages && method.equals("DELETE")) {
                    box.remove(find(box, path[2]));
                    exchange.sendResponseHeaders(204, -1);
                } else if (path.length == 4 && messages && path[3].equals("modify") && method.equals("POST")) {
                    reply(exchange, 200, modify(find(box, path[2]), body(exchange)));
                } else if (path.length == 5 && messages && path[3].equals("attachments") && method.equals("GET")) {
                    reply(exchange, 200, attachment(find(box, path[2]), path[4]));
                } else if (path.length == 2 && path[1].equals("watch") && method.equals("POST")) {
                    reply(exchange, 200, watch(email, body(exchange)));
                } else {
                    throw new ApiError(404, "Not Found");
                }
            }
        } catch (ApiError e) {
            reply(exchange, e.code, error(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private JsonObject list(List<Mail> box, Map<String, List<String>> params) throws ApiError {
        List<String> labelIds = params.getOrDefault("labelIds", Collections.<String>emptyList());
        Predicate<Mail> query = new Query(first(params, "q", "")).parse();
        int max;
        int start;
        try {
            max = Math.min(Integer.parseInt(first(params, "maxResults", "100")), 500);
            start = Integer.parseInt(first(params, "pageToken", "0"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Invalid maxResults or pageToken");
        }
        List<Mail> found = new ArrayList<>();
        for (Mail mail : newestFirst(box)) {
            if (mail.labelIds.containsAll(labelIds) && query.test(mail)) {
                found.add(mail);
            }
        }
        JsonObject json = new JsonObject();
        JsonArray page = new JsonArray();
        // Each entry comes from brief(), so it carries labelIds as well. Gmail's messages list
        // gives only id and threadId for each message.
        for (int i = start; i < found.size() && i < start + max; i++) {
            page.add(brief(found.get(i)));
        }
        // Like Gmail, an empty result has no "messages" at all.
        if (page.size() > 0) {
            json.add("messages", page);
        }
        if (start + max < found.size()) {
            // The page token is the plain offset of the next page: "100" after a first page of
            // 100, where Gmail hands out an opaque token.
            json.addProperty("nextPageToken", String.valueOf(start + max));
        }
        // The estimate here is the exact number of matches across all pages.
        json.addProperty("resultSizeEstimate", found.size());
        return json;
    }

    private JsonObject send(List<Mail> box, JsonObject request) throws Exception {
        byte[] raw;
        try {
            raw = Base64.getUrlDecoder().decode(request.get("raw").getAsString());
        } catch (RuntimeException e) {
            throw new ApiError(400, "'raw' RFC822 payload message string required");
        }
        long now = System.currentTimeMillis();
        String id = newId();
        String threadId = id;
        if (request.has("threadId")) {
            for (Mail mail : box) {
                if (mail.threadId.equals(request.get("threadId").getAsString())) {
                    threadId = mail.threadId;
                }
            }
        }
        Mail sent = mail(id, threadId, now, raw, "SENT");
        box.add(sent);
        // Only addresses that already have a mailbox in memory get a copy, each as a new
        // one-message thread labelled INBOX and UNREAD. Any other recipient is dropped without an
        // error, where Gmail would deliver the mail outside.
        for (String address : recipients(sent.mime)) {
            List<Mail> inbox = mailboxes.get(address);
            if (inbox == box) {
                sent.labelIds.addAll(Arrays.asList("INBOX", "UNREAD"));
            } else if (inbox != null) {
                String copyId = newId();
                inbox.add(mail(copyId, copyId, now, raw, "INBOX", "UNREAD"));
            }
        }
        return brief(sent);
    }

    private JsonObject modify(Mail mail, JsonObject request) {
        // Label ids are not checked, so any string is added. Gmail answers 400 for a label the
        // mailbox does not have.
        for (String label : strings(request, "addLabelIds")) {
            if (!mail.labelIds.contains(label)) {
                mail.labelIds.add(label);
            }
        }
        mail.labelIds.removeAll(strings(request, "removeLabelIds"));
        mail.historyId = ++historyId;
        return brief(mail);
    }

    private JsonObject attachment(Mail mail, String attachmentId) throws Exception {
        Part part = findAttachment(mail.mime, "", mail.id, attachmentId);
        if (part == null) {
            throw new ApiError(404, "Requested entity was not found.");
        }
        byte[] data = part.getInputStream().readAllBytes();
        JsonObject json = new JsonObject();
        json.addProperty("size", data.length);
        json.addProperty("data", Base64.getUrlEncoder().encodeToString(data));
        return json;
    }

    private JsonObject watch(String email, JsonObject request) throws ApiError {
        // Only the presence of topicName is checked, though the error text names the
        // projects/.../topics/... form. The watch is only stored for watchOf, and nothing is ever
        // published to the topic.
        if (!request.has("topicName")) {
            throw new ApiError(400, "Invalid topicName does not match projects/SOME-PROJECT/topics/SOME-TOPIC");
        }
        Watch watch = new Watch(request.get("topicName").getAsString(), strings(request, "labelIds"),
                System.currentTimeMillis() + WATCH_DAYS_MS);
        watches.put(email, watch);
        JsonObject json = new JsonObject();
        json.addProperty("historyId", String.valueOf(historyId));
        json.addProperty("expiration", String.valueOf(watch.expiration));
        return json;
    }

    // ---- Messages in the wire format ----

    private static JsonObject brief(Mail mail) {
        JsonObject json = new JsonObject();
        json.addProperty("id", mail.id);
        json.addProperty("threadId", mail.threadId);
        JsonArray labels = new JsonArray();
        for (String label : mail.labelIds) {
            labels.add(new JsonPrimitive(label));
        }
        json.add("labelIds", labels);
        return json;
    }

    private JsonObject full(Mail mail) throws Exception {
        JsonObject json = brief(mail);
        String snippet = mail.body.replaceAll("\\s+", " ").trim();
        json.addProperty("snippet", snippet.length() > 200 ? snippet.substring(0, 200) : snippet);
        json.addProperty("historyId", String.valueOf(mail.historyId));
        json.addProperty("internalDate", String.valueOf(mail.internalDate));
        json.add("payload", part(mail.mime, "", mail.id));
        json.addProperty("sizeEstimate", mail.raw.length);
        return json;
    }

    /** A MessagePart: leaves carry their decoded bytes as base64url data, attachments an attachmentId. */
    private static JsonObject part(Part part, String partId, String messageId) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("partId", partId);
        json.addProperty("mimeType", new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.ROOT));
        json.addProperty("filename", part.getFileName() == null ? "" : part.getFileName());
        JsonArray headers = new JsonArray();
        Enumeration<Header> all = part.getAllHeaders();
        while (all.hasMoreElements()) {
            Header header = all.nextElement();
            JsonObject item = new JsonObject();
            item.addProperty("name", header.getName());
            item.addProperty("value", decode(header.getValue()));
            headers.add(item);
        }
        json.add("headers", headers);
        JsonObject body = new JsonObject();
        if (part.isMimeType("multipart/*")) {
            body.addProperty("size", 0);
            json.add("body", body);
            JsonArray parts = new JsonArray();
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                parts.add(part(multipart.getBodyPart(i), childId(partId, i), messageId));
            }
            json.add("parts", parts);
        } else {
            byte[] data = part.getInputStream().readAllBytes();
            if (part.getFileName() != null) {
                body.addProperty("attachmentId", attachmentId(messageId, partId));
            } else {
                body.addProperty("data", Base64.getUrlEncoder().encodeToString(data));
            }
            body.addProperty("size", data.length);
            json.add("body", body);
        }
        return json;
    }

    private static Part findAttachment(Part part, String partId, String messageId, String attachmentId) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = findAttachment(multipart.getBodyPart(i), childId(partId, i), messageId, attachmentId);
                if (found != null) {
                    return found;
                }
            }
        } else if (part.getFileName() != null && attachmentId(messageId, partId).equals(attachmentId)) {
            return part;
        }
        return null;
    }

    private static String childId(String partId, int index) {
        return partId.isEmpty() ? String.valueOf(index) : partId + "." + index;
    }

    private static String attachmentId(String messageId, String partId) {
        // The id is readable and built from the message id and the part path. For example, the
        // second child of the top multipart of message 19c0000000000001 gets
        // "att-19c0000000000001-1", where Gmail's attachment ids are opaque.
        return "att-" + messageId + "-" + partId;
    }

    private static JsonObject error(int code, String message) {
        String status = code == 400 ? "INVALID_ARGUMENT" : code == 401 ? "UNAUTHENTICATED"
                : code == 403 ? "PERMISSION_DENIED" : code == 404 ? "NOT_FOUND" : "INTERNAL";
        String reason = code == 400 ? "invalidArgument" : code == 401 ? "authError"
                : code == 403 ? "forbidden" : code == 404 ? "notFound" : "backendError";
        JsonObject item = new JsonObject();
        item.addProperty("message", message);
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", status);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json;
    }

    // ---- Mailboxes ----

    private List<Mail> mailbox(String email) {
        return mailboxes.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
    }

    /** The mailbox owner of the Bearer token; 401 for a missing token or an unknown mailbox. */
    private String account(HttpExchange exchange) throws ApiError {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith(TOKEN_PREFIX)) {
            try {
                String email = new String(Base64.getUrlDecoder().decode(authorization.substring(TOKEN_PREFIX.length()).trim()),
                        StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                if (mailboxes.containsKey(email)) {
                    return email;
                }
            } catch (IllegalArgumentException e) {
                // not base64url: refused below
            }
        }
        throw new ApiError(401, "Request had invalid authentication credentials. Expected OAuth 2 access token.");
    }

    private static Mail find(List<Mail> box, String id) throws ApiError {
        for (Mail mail : box) {
            if (mail.id.equals(id)) {
                return mail;
            }
        }
        throw new ApiError(404, "Requested entity was not found.");
    }

    private static List<Mail> newestFirst(List<Mail> box) {
        List<Mail> sorted = new ArrayList<>(box);
        sorted.sort(Comparator.comparingLong((Mail mail) -> mail.internalDate).thenComparing(mail -> mail.id).reversed());
        return sorted;
    }

    private String newId() {
        return String.format("%016x", 0x19c0000000000000L + ++newIds);
    }

    private Mail mail(String id, String threadId, long internalDate, byte[] raw, String... labels) throws Exception {
        MimeMessage mime = new MimeMessage(session, new ByteArrayInputStream(raw));
        String body = text(mime, "text/plain");
        if (body == null) {
            body = text(mime, "text/html");
        }
        return new Mail(id, threadId, internalDate, raw, mime, new ArrayList<>(Arrays.asList(labels)), ++historyId,
                header(mime, "From"), header(mime, "To"), header(mime, "Subject"), body == null ? "" : body.replace("\r\n", "\n"));
    }

    /** A seed entry as a MIME message: plain text when SENT (as the app sends), else text and HTML; PDFs attached. */
    private Mail seedMail(JsonObject seed) throws Exception {
        String id = seed.get("id").getAsString();
        long date = startDay.plusDays(seed.get("day").getAsLong()).atTime(LocalTime.parse(seed.get("time").getAsString()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<String> labels = strings(seed, "labelIds");
        String text = seed.get("body").getAsString();

        MimeMessage mime = new MimeMessage(session);
        mime.setFrom(address(seed.get("from").getAsString()));
        mime.setRecipients(javax.mail.Message.RecipientType.TO, new Address[] {address(seed.get("to").getAsString())});
        mime.setSubject(seed.get("subject").getAsString(), "UTF-8");
        mime.setSentDate(new Date(date));
        MimeMultipart alternative = null;
        if (!labels.contains("SENT")) {
            alternative = new MimeMultipart("alternative");
            MimeBodyPart plain = new MimeBodyPart();
            plain.setText(text, "UTF-8");
            alternative.addBodyPart(plain);
            MimeBodyPart html = new MimeBodyPart();
            html.setText("<div dir=\"ltr\">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "<br>") + "</div>", "UTF-8", "html");
            alternative.addBodyPart(html);
        }
        List<String> files = strings(seed, "attachments");
        if (files.isEmpty()) {
            if (alternative == null) {
                mime.setText(text, "UTF-8");
            } else {
                mime.setContent(alternative);
            }
        } else {
            MimeMultipart mixed = new MimeMultipart();
            MimeBodyPart content = new MimeBodyPart();
            if (alternative == null) {
                content.setText(text, "UTF-8");
            } else {
                content.setContent(alternative);
            }
            for (String name : files) {
                MimeBodyPart file = new MimeBodyPart();
                file.setDataHandler(new DataHandler(new ByteArrayDataSource(resource(ATTACHMENTS + name), "application/pdf")));
                file.setFileName(name);
                mixed.addBodyPart(file);
            }
            mixed.addBodyPart(content, seed.has("attachmentsFirst") ? files.size() : 0);
            mime.setContent(mixed);
        }
        mime.saveChanges();
        mime.setHeader("Message-ID", "<" + id + "@mail.example.com>");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        mime.writeTo(raw);
        String threadId = seed.has("threadId") ? seed.get("threadId").getAsString() : id;
        return mail(id, threadId, date, raw.toByteArray(), labels.toArray(new String[0]));
    }

    /** "Name <address>" with the name MIME-encoded, as a mail program writes it. */
    private static InternetAddress address(String value) throws Exception {
        InternetAddress parsed = new InternetAddress(value);
        return new InternetAddress(parsed.getAddress(), parsed.getPersonal(), "UTF-8");
    }

    /** The first text part of the given type that is not an attachment, or null. */
    private static String text(Part part, String type) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = text(multipart.getBodyPart(i), type);
                if (text != null) {
                    return text;
                }
            }
        } else if (part.isMimeType(type) && part.getFileName() == null) {
            return String.valueOf(part.getContent());
        }
        return null;
    }

    private static Set<String> addresses(MimeMessage mime) throws MessagingException {
        Set<String> addresses = recipients(mime);
        if (mime.getFrom() != null) {
            for (Address address : mime.getFrom()) {
                addresses.add(((InternetAddress) address).getAddress().toLowerCase(Locale.ROOT));
            }
        }
        return addresses;
    }

    private static Set<String> recipients(MimeMessage mime) throws MessagingException {
        Set<String> addresses = new LinkedHashSet<>();
        if (mime.getAllRecipients() != null) {
            for (Address address : mime.getAllRecipients()) {
                addresses.add(((InternetAddress) address).getAddress().toLowerCase(Locale.ROOT));
            }
        }
        return addresses;
    }

    private static String header(Part part, String name) throws MessagingException {
        String[] values = part.getHeader(name);
        return values == null ? "" : decode(values[0]);
    }

    private static String decode(String value) {
        try {
            return MimeUtility.decodeText(MimeUtility.unfold(value));
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---- Plumbing ----

    private static InputStream resource(String name) throws IOException {
        InputStream in = GmailApi.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + name + " on the class path");
        }
        return in;
    }

    private static List<String> strings(JsonObject json, String name) {
        List<String> values = new ArrayList<>();
        if (json.has(name) && json.get(name).isJsonArray()) {
            for (JsonElement value : json.getAsJsonArray(name)) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name, String otherwise) {
        return params.containsKey(name) ? params.get(name).get(0) : otherwise;
    }

    /** The JSON body; the client library sends it gzip-encoded. */
    private static JsonObject body(HttpExchange exchange) throws IOException, ApiError {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement json = new JsonParser().parse(reader);
            if (!json.isJsonObject()) {
                throw new ApiError(400, "Invalid JSON payload received.");
            }
            return json.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "Invalid JSON payload received.");
        }
    }

    private static void reply(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static class ApiError extends Exception {
        private final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * The search of messages list as the app builds it: after:/before: (YYYY/MM/DD or YYYY-MM-DD, also with a
     * space after the colon), from:/to:, free text (subject, body, from, to; case and accents ignored), quoted
     * phrases, parentheses, AND (also implicit) and OR, which binds tighter, as in Gmail.
     */
    private static class Query {

        private final List<String> tokens = new ArrayList<>();
        private int next;

        Query(String q) {
            Matcher matcher = Pattern.compile("\"[^\"]*\"?|[()]|[^\\s()]+").matcher(q);
            while (matcher.find()) {
                String token = matcher.group();
                int last = tokens.size() - 1;
                if (last >= 0 && tokens.get(last).matches("(?i)(after|before|from|to):") && !token.matches("[()]")) {
                    tokens.set(last, tokens.get(last) + token);
                } else {
                    tokens.add(token);
                }
            }
        }

        Predicate<Mail> parse() {
            return sequence();
        }

        private Predicate<Mail> sequence() {
            Predicate<Mail> all = mail -> true;
            while (next < tokens.size() && !tokens.get(next).equals(")")) {
                if (tokens.get(next).equals("AND")) {
                    next++;
                } else {
                    all = all.and(or());
                }
            }
            return all;
        }

        private Predicate<Mail> or() {
            Predicate<Mail> any = term();
            while (next + 1 < tokens.size() && tokens.get(next).equals("OR")) {
                next++;
                any = any.or(term());
            }
            return any;
        }

        private Predicate<Mail> term() {
            String token = tokens.get(next++);
            if (token.equals("(")) {
                Predicate<Mail> group = sequence();
                if (next < tokens.size()) {
                    next++;
                }
                return group;
            }
            // Only after:, before:, from: and to: act as operators. Any other, such as is:unread
            // or subject:, falls through to the free-text match of the whole token, so it only
            // matches mail whose text contains that literal string, where Gmail applies it as a
            // filter.
            int colon = token.indexOf(':');
            String operator = colon > 0 ? token.substring(0, colon).toLowerCase(Locale.ROOT) : "";
            final String value = fold(token.substring(colon + 1));
            if (operator.equals("after") || operator.equals("before")) {
                final Long day = day(value);
                if (day != null) {
                    return operator.equals("after") ? mail -> mail.internalDate >= day : mail -> mail.internalDate < day;
                }
            } else if (operator.equals("from")) {
                return mail -> fold(mail.from).contains(value);
            } else if (operator.equals("to")) {
                return mail -> fold(mail.to).contains(value);
            }
            final String text = fold(token.replace("\"", ""));
            return mail -> fold(mail.subject + "\n" + mail.body + "\n" + mail.from + "\n" + mail.to).contains(text);
        }

        private static Long day(String value) {
            String[] ymd = value.split("[/-]");
            try {
                return LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String fold(String value) {
            return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        }
    }

    /** A message of one mailbox. */
    public static class Mail {
        private final String id;
        private final String threadId;
        private final long internalDate;
        private final byte[] raw;
        private final MimeMessage mime;
        private final List<String> labelIds;
        private long historyId;
        private final String from;
        private final String to;
        private final String subject;
        private final String body;

        Mail(String id, String threadId, long internalDate, byte[] raw, MimeMessage mime, List<String> labelIds,
             long historyId, String from, String to, String subject, String body) {
            this.id = id;
            this.threadId = threadId;
            this.internalDate = internalDate;
            this.raw = raw;
            this.mime = mime;
            this.labelIds = labelIds;
            this.historyId = historyId;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        public String getId() {
            return id;
        }

        public String getThreadId() {
            return threadId;
        }

        public long getInternalDate() {
            return internalDate;
        }

        public List<String> getLabelIds() {
            return new ArrayList<>(labelIds);
        }

        /** The From header as Gmail shows it, e.g. "Ana Martín <ana.martin@example.com>". */
        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getSubject() {
            return subject;
        }

        /** The text of the message (its text/plain part, else its text/html part). */
        public String getBody() {
            return body;
        }
    }

    /** A watch request as the mailbox received it. */
    public static class Watch {
        private final String topicName;
        private final List<String> labelIds;
        private final long expiration;

        Watch(String topicName, List<String> labelIds, long expiration) {
            this.topicName = topicName;
            this.labelIds = labelIds;
            this.expiration = expiration;
        }

        public String getTopicName() {
            return topicName;
        }

        public List<String> getLabelIds() {
            return labelIds;
        }

        public long getExpiration() {
            return expiration;
        }
    }
}
