// Stand-in for the clinic API server (not the real server): one JDK HttpServer on 127.0.0.1
// serving, from the in-memory StubState, the clinic REST API (/api/v2/), the attachment host
// (/attach/api/v2/, presigned PUTs under /upload/), report and media files (/files/), the ECG
// device's Wi-Fi set-up address (/device/add), the billing page (/billing/login) and, for tests
// only, the codes it "sent" (/stub/outbox?phone=). Replies are the bare JSON the app's beans
// read; errors are {"errorCode","code","message"} with the HTTP status the app checks.
package stubs.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import stubs.api.StubState.Session;

public final class ClinicApiStub {
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  static final SecureRandom RND = new SecureRandom();
  static final String[] USER_KEYS = {"status", "suspended", "type", "spokeCount", "deviceId", "address1", "address2", "city",
      "state", "pincode", "landmark", "DeploymentDate", "centerId", "centerName", "isTakeECGEnabled"};
  private final HttpServer http;
  private final ExecutorService pool;
  private final StubState st;
  private final String root;

  private ClinicApiStub(HttpServer http, ExecutorService pool, StubState st) {
    this.http = http;
    this.pool = pool;
    this.st = st;
    root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  /** Starts on a free port with the seed of StubState.load(). */
  public static ClinicApiStub start() { return start(0); }

  public static ClinicApiStub start(int port) { return start(port, StubState.load()); }

  public static ClinicApiStub start(int port, StubState state) {
    try {
      HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
      ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "clinic-api-stub");
        t.setDaemon(true);
        return t;
      });
      ClinicApiStub s = new ClinicApiStub(h, pool, state);
      h.createContext("/", s::handle);
      h.setExecutor(pool);
      h.start();
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void main(String[] args) throws InterruptedException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    Thread.currentThread().join();
  }

  /** For NetworkClient.BASE_URL: http://127.0.0.1:PORT/api/v2/ */
  public String baseUrl() { return root + "api/v2/"; }

  /** For https://api.clinic-service.example/api/v2/ (attachment host). */
  public String attachmentBaseUrl() { return root + "attach/api/v2/"; }

  /** For http://10.42.0.1/ (the Wi-Fi form goes to deviceBaseUrl() + "add"). */
  public String deviceBaseUrl() { return root + "device/"; }

  /** For https://recharge-client.billing.example/ (page: billingBaseUrl() + "login?token="). */
  public String billingBaseUrl() { return root + "billing/"; }

  public int port() { return http.getAddress().getPort(); }

  public StubState state() { return st; }

  /** The newest code (OTP, activation code) sent to a phone, or null. */
  public String lastCode(String phone) {
    synchronized (st) {
      List<JsonObject> l = st.outbox.getOrDefault(phone, List.of());
      return l.isEmpty() ? null : s(l.get(l.size() - 1), "code");
    }
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  // transport

  @SuppressWarnings("serial")
  static final class Fail extends RuntimeException {
    final int status;
    final JsonObject body;

    Fail(int status, String code, String msg) {
      super(msg, null, false, false);
      this.status = status;
      body = obj("errorCode", code, "code", code, "message", msg);
    }
  }

  static Fail err(int status, String code, String msg) { return new Fail(status, code, msg); }

  static Fail bad(String msg) { return err(400, "INVALID_REQUEST", msg); }

  /** A reply that is not JSON or has headers of its own. */
  record Raw(int status, String type, byte[] body, Map<String, String> headers) {
    Raw(int status, String type, byte[] body) { this(status, type, body, new LinkedHashMap<>()); }

    Raw(int status, String type, String body) { this(status, type, body.getBytes(UTF_8)); }
  }

  static final class Req {
    final String m, path;
    final Headers h;
    final byte[] body;
    final Map<String, String> q, f;

    Req(HttpExchange ex) throws IOException {
      m = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      h = ex.getRequestHeaders();
      body = ex.getRequestBody().readAllBytes();
      path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
      q = parse(ex.getRequestURI().getRawQuery(), true);
      String ct = h.getFirst("Content-Type");
      f = ct != null && ct.contains("form-urlencoded") ? parse(new String(body, UTF_8), false) : Map.of();
    }

    /** A form field that must be present and not blank. */
    String need(String k, String code) {
      String v = f.get(k);
      if (empty(v) || v.equals("null")) throw err(400, code, "Missing parameter: " + k);
      return v.trim();
    }
  }

  /** Query strings keep '+' (the app's URIs leave it raw); in form bodies it is a space. */
  static Map<String, String> parse(String s, boolean query) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s != null) for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i), query), i < 0 ? "" : dec(kv.substring(i + 1), query));
    }
    return m;
  }

  static String dec(String s, boolean keepPlus) {
    try {
      return URLDecoder.decode(keepPlus ? s.replace("+", "%2B") : s, UTF_8);
    } catch (IllegalArgumentException e) {
      return s;
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    Raw out;
    try {
      Req r = new Req(ex);
      Object res;
      synchronized (st) {
        res = route(r);
      }
      out = res instanceof Raw ? (Raw) res : json(200, (JsonElement) res);
    } catch (Fail f) {
      out = json(f.status, f.body);
    } catch (RuntimeException e) {
      e.printStackTrace();
      out = json(500, new Fail(500, "INTERNAL_SERVER_ERROR", String.valueOf(e)).body);
    }
    out.headers().forEach(ex.getResponseHeaders()::set);
    ex.getResponseHeaders().set("Content-Type", out.type());
    ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out.body());
    }
  }

  static Raw json(int status, JsonElement e) { return new Raw(status, "application/json; charset=utf-8", GSON.toJson(e)); }

  private Object route(Req r) {
    String p = r.path, m = r.m;
    if (p.startsWith("api/v2/")) return api(r, p.substring(7));
    if (p.startsWith("attach/api/v2/")) return api(r, p.substring(14));
    if (p.startsWith("files/") && m.equals("GET")) return files(p.substring(6).split("/"), r);
    if (p.startsWith("upload/") && m.equals("PUT")) return presignedPut(r, p.split("/"));
    if (p.equals("device/add") && m.equals("POST")) return deviceAdd(r);
    if (p.equals("billing/login") && m.equals("GET")) return billingPage(r);
    if (p.equals("stub/outbox") && m.equals("GET")) return arr(st.outbox.getOrDefault(r.q.getOrDefault("phone", ""), List.of()));
    throw err(404, "INVALID_URL", "Not found: /" + p);
  }

  // JSON helpers

  static JsonObject obj(Object... kv) { return with(new JsonObject(), kv); }

  /** Sets key/value pairs on o; a null value removes the key. */
  static JsonObject with(JsonObject o, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) {
      String k = (String) kv[i];
      Object v = kv[i + 1];
      if (v == null) o.remove(k);
      else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
      else if (v instanceof Number) o.addProperty(k, (Number) v);
      else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
      else o.addProperty(k, v.toString());
    }
    return o;
  }

  static JsonArray arr(Collection<JsonObject> c) {
    JsonArray a = new JsonArray();
    c.forEach(a::add);
    return a;
  }

  static String s(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static int n(JsonObject o, String k) { return num(s(o, k)); }

  static int num(String v) {
    try {
      return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static boolean yes(JsonObject o, String k) { return "true".equals(s(o, k)); }

  static JsonObject o(JsonObject o, String k) {
    return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
  }

  /** o's object member k, made if missing. */
  static JsonObject kid(JsonObject o, String k) {
    if (o(o, k) == null) o.add(k, new JsonObject());
    return o.getAsJsonObject(k);
  }

  static boolean empty(String v) { return v == null || v.isBlank(); }

  static String str(String v) { return v == null ? "" : v; }

  static boolean past(String iso) {
    try {
      return Instant.parse(iso).toEpochMilli() < System.currentTimeMillis();
    } catch (RuntimeException e) {
      return true;
    }
  }

  static String now() { return StubState.iso(System.currentTimeMillis()); }

  static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  static String rnd(int bytes) {
    byte[] b = new byte[bytes];
    RND.nextBytes(b);
    return hex(b);
  }

  static String code6() { return String.format("%06d", RND.nextInt(1_000_000)); }

  static JsonElement parseJson(String s, String what) {
    try {
      return JsonParser.parseString(s);
    } catch (RuntimeException e) {
      throw err(400, "MISSMATCH_DATATYPE", what + " is not JSON");
    }
  }

  static JsonObject parseObj(String s, String what) {
    JsonElement e = parseJson(s, what);
    if (e.isJsonObject()) return e.getAsJsonObject();
    throw err(400, "MISSMATCH_DATATYPE", what + " is not a JSON object");
  }

  /**
   * No message leaves this process: the code is appended to st.outbox under the phone number and
   * printed to standard output, where lastCode and GET stub/outbox read it back, whereas a real
   * OTP or activation service delivers it to the phone itself.
   */
  private void send(String phone, String type, String code, String text) {
    st.outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(obj("type", type, "code", code, "text", text, "at", now()));
    System.out.println("[clinic-api-stub] to " + phone + ": " + text);
  }

  // API

  private Object api(Req r, String sub) {
    String[] p = sub.split("/");
    String k = r.m + " " + sub;
    switch (k) {
      case "POST request/otp": return requestOtp(r);
      case "POST verify/otp": return verifyOtp(r);
      case "POST login": return login(r);
      case "POST forgot-password": return forgot(r);
      default:
    }
    if (r.m.equals("GET") && sub.startsWith("mobile/app/BORON/version/") && p.length == 5) {
      JsonObject v = st.versions.get(p[4]);
      if (v == null) throw err(404, "INVALID_REQUEST", "Unknown version code " + p[4]);
      return v;
    }
    var s = auth(r);
    JsonObject doc = st.doctors.get(s.doctorId);
    switch (k) {
      case "GET users/clinics": return loginReply(doc, s);
      case "PUT users/clinics/change": return changeClinic(r, s);
      case "GET me": return userBean(doc, clinic(s), s.token);
      case "POST logout":
        s.ended = true;
        return obj("message", "Logged out");
      case "POST clinic/order": return order(r, s, doc);
      case "POST clinic/activate": return activate(r, s, doc);
      case "GET clinic/config": {
        JsonObject c = clinic(s);
        return with(kid(c, "config").deepCopy(), "centerName", s(c, "centerName"), "status", s(c, "status"), "suspended", n(c, "suspended"));
      }
      case "PUT clinic/config":
        if (!r.f.containsKey("isTakeECGEnabled")) throw err(400, "MISSING_PARAMETER", "Nothing to update");
        return userBean(doc, with(clinic(s), "isTakeECGEnabled", Boolean.parseBoolean(r.f.get("isTakeECGEnabled"))), s.token);
      case "GET clinic/info": {
        JsonObject c = clinic(s);
        return obj("centerId", n(c, "centerId"), "centerName", s(c, "centerName"), "status", s(c, "status"), "billingType",
            s(c, "billingType"), "billingInfo", c.get("billingInfo"), "selectiveSubmissionUsage", c.get("selectiveSubmissionUsage"));
      }
      case "GET billing-token": return obj("token", billingToken(clinicId(s)));
      case "GET clinic/searchExternalPatientId":
        if (!clinicId(s).equals(r.q.get("centerId"))) throw err(403, "FORBIDDEN", "Not your clinic");
        return arr(st.externalPatients.getOrDefault(clinicId(s), List.of()));
      case "GET clinic/contacts": return arr(contacts(s).values());
      case "POST clinic/contacts": return saveContact(r, s, null);
      case "POST fcm": {
        String id = r.f.get("notificationId"), os = r.f.get("ostype");
        if (empty(id) || empty(os)) throw err(400, "MISSING_NOTIFICATIONID_OS", "notificationId and ostype needed");
        st.fcmTokens.put(s.doctorId, obj("notificationId", id, "ostype", os, "provider", r.f.get("provider")));
        return obj("response", "Token registered");
      }
      case "GET ecg/all": return ecgList(r, s);
      default:
    }
    int n = p.length;
    if (n == 3 && (p[0] + "/" + p[1]).equals("clinic/contacts")) {
      if (r.m.equals("PUT")) return saveContact(r, s, p[2]);
      if (r.m.equals("DELETE")) {
        if (p[2].equals(s.doctorId)) throw err(403, "USER_SELF_DELETE", "You cannot remove yourself");
        JsonObject c = contacts(s).remove(p[2]);
        if (c == null) throw err(404, "INVALID_PARTICIPANT_ID", "No such contact");
        return c;
      }
    }
    if (n == 3 && p[0].equals("doctor") && p[2].equals("notifications")) return notifications(r, s, doc, p[1]);
    if (n == 3 && p[0].equals("ecg") && p[1].equals("compress") && r.m.equals("POST")) return upload(r, s, p[2]);
    if (n >= 2 && p[0].equals("ecg")) return ecg(r, s, p);
    if (n == 4 && p[0].equals("study") && (p[2] + p[3]).equals("uploadsubmit") && r.m.equals("PUT")) {
      JsonObject c = echoOf(s, p[1]);
      with(c, "_submission", parseObj(new String(r.body, UTF_8), "Body"), "pendingUpload", 0, "sentToAtlasAt", now());
      return obj("ecgId", p[1], "response", "Study submitted");
    }
    if (n >= 3 && p[0].equals("attachment")) return attachment(r, s, p);
    throw err(404, "INVALID_URL", "No such endpoint: " + k);
  }

  private Session auth(Req r) {
    String t = r.h.getFirst("token");
    if (empty(t) || t.equals("null")) throw err(401, "TOKEN_MISSING", "Token missing");
    var s = st.sessions.get(t);
    if (s == null || s.ended || !st.doctors.containsKey(s.doctorId)) throw err(401, "INVALID_TOKEN", "Session is not valid");
    return s;
  }

  private String clinicId(Session s) {
    if (s.clinicId != null) return s.clinicId;
    for (JsonElement e : clinicsOf(st.doctors.get(s.doctorId))) return e.getAsString();
    throw err(403, "MISSING_CENTERID", "No clinic selected");
  }

  private JsonObject clinic(Session s) { return st.clinics.get(clinicId(s)); }

  static JsonArray clinicsOf(JsonObject doc) {
    if (!doc.has("clinics")) doc.add("clinics", new JsonArray());
    return doc.getAsJsonArray("clinics");
  }

  private Map<String, JsonObject> contacts(Session s) {
    return st.contacts.computeIfAbsent(clinicId(s), k -> new LinkedHashMap<>());
  }

  private JsonObject caseOf(Session s, String id) {
    JsonObject c = st.cases.get(id);
    if (c == null) throw err(404, "MISSING_CASE_ID", "No case " + id);
    if (!clinicId(s).equals(s(c, "_clinic"))) throw err(403, "FORBIDDEN_USER_CASE", "Case of another clinic");
    return c;
  }

  private JsonObject echoOf(Session s, String id) {
    JsonObject c = caseOf(s, id);
    if (!isEcho(c)) throw bad("Not an echo study");
    return c;
  }

  static boolean isEcho(JsonObject c) { return "ECHO".equals(s(c, "ecgType")); }

  private String billingToken(String clinicId) {
    String t = rnd(16);
    st.billingTokens.put(t, clinicId);
    return t;
  }

  // sign-in

  private Object requestOtp(Req r) {
    String phone = r.need("phoneNumber", "PHONE_NUMBER_MISSING").replace(" ", "");
    if (!phone.matches("\\+?\\d{6,15}")) throw err(400, "INVALID_PHONE_NUMBER", "Invalid phone number");
    long t = System.currentTimeMillis();
    List<Long> times = st.otpRequests.computeIfAbsent(phone, k -> new ArrayList<>());
    times.removeIf(x -> t - x > 3_600_000L);
    if (times.size() >= 5) throw err(429, null, "Too many OTP requests. Try again later.");
    times.add(t);
    String code = String.format("%04d", RND.nextInt(10_000));   // the app's OTP field takes 4 digits
    st.otps.put(phone, obj("code", code, "expires", t + 600_000L, "tries", 0));
    send(phone, "otp", code, "Your clinic app OTP is " + code);
    return obj("message", "OTP sent to " + phone);
  }

  private Object verifyOtp(Req r) {
    String phone = r.need("phoneNumber", "PHONE_NUMBER_MISSING").replace(" ", ""), otp = r.need("otp", "OTP_MISSING");
    JsonObject rec = st.otps.get(phone);
    if (rec == null) throw err(400, "INVALID_OTP", "Request an OTP first");
    if (n(rec, "tries") >= 5) throw err(429, null, "Too many wrong OTPs");
    if (rec.get("expires").getAsLong() < System.currentTimeMillis()) throw err(400, "OTP_EXPIRIED", "OTP expired");
    if (!otp.equals(s(rec, "code"))) {
      with(rec, "tries", n(rec, "tries") + 1);
      throw err(400, "INVALID_OTP", "Invalid OTP");
    }
    st.otps.remove(phone);
    JsonObject doc = st.doctors.values().stream().filter(d -> phone.equals(s(d, "mobile"))).findFirst().orElse(null);
    if (doc == null) {
      doc = obj("doctorId", st.nextId(""), "doctorName", "", "mobile", phone, "email", "", "clinics", new JsonArray());
      st.doctors.put(s(doc, "doctorId"), doc);
    }
    return loginReply(doc, session(doc));
  }

  private Object login(Req r) {
    String u = r.f.get("username"), pw = r.f.get("password");
    if (empty(u) || empty(pw)) throw err(400, "MISSING_EMAIL_PASSWORD", "Username and password needed");
    String key = u.trim().toLowerCase(Locale.ROOT);
    if (st.loginFailures.getOrDefault(key, 0) >= 5) throw err(429, null, "Too many failed logins");
    for (JsonObject d : st.doctors.values())
      if ((key.equalsIgnoreCase(s(d, "username")) || key.equalsIgnoreCase(s(d, "email"))) && pw.equals(s(d, "password"))) {
        st.loginFailures.remove(key);
        return loginReply(d, session(d));
      }
    st.loginFailures.merge(key, 1, Integer::sum);
    throw err(400, "INVAILD_USERNAME_PASSWORD", "Invalid username or password");
  }

  private Object forgot(Req r) {
    String u = r.need("username", "MISSING_EMAIL");
    for (JsonObject d : st.doctors.values())
      if (u.equalsIgnoreCase(s(d, "username")) || u.equalsIgnoreCase(s(d, "email"))) {
        String code = rnd(8);
        send(s(d, "mobile"), "reset", code, "Reset your password: " + root + "reset?code=" + code);
        return obj("message", "Reset link sent");
      }
    throw err(400, "INVALID_USER", "No such user");
  }

  private Session session(JsonObject doc) {
    var s = new Session(rnd(24), s(doc, "doctorId"));
    st.sessions.put(s.token, s);
    return s;
  }

  /** VerifyOTPResponse: token, isNewUser, mobile, email, centers (UserBean), orderDetails (Order). */
  private JsonObject loginReply(JsonObject doc, Session s) {
    JsonArray centers = new JsonArray(), orders = new JsonArray();
    for (JsonElement e : clinicsOf(doc)) if (st.clinics.containsKey(e.getAsString())) centers.add(userBean(doc, st.clinics.get(e.getAsString()), s.token));
    for (JsonObject o : st.orders.values())
      if (s.doctorId.equals(s(o, "doctorId")) || s(doc, "mobile").equals(s(o, "phoneNumber"))) {
        orders.add(orderJson(o));
        if ("PENDING".equals(s(o, "accepted")))   // an unregistered clinic: orderId > 0, no centerId
          centers.add(with(userBean(doc, obj("status", "PENDING", "suspended", 0, "type", "CENTER", "centerName", s(o, "centerName"),
              "address1", s(o, "address"), "city", s(o, "city"), "state", s(o, "state"), "pincode", s(o, "pincode"),
              "landmark", str(s(o, "landmark")), "DeploymentDate", ""), s.token), "orderId", n(o, "orderId")));
      }
    return obj("token", s.token, "isNewUser", clinicsOf(doc).size() == 0, "mobile", s(doc, "mobile"), "email", s(doc, "email"),
        "centers", centers, "orderDetails", orders);
  }

  private JsonObject userBean(JsonObject doc, JsonObject c, String token) {
    JsonObject u = obj("orderId", 0, "doctorId", s(doc, "doctorId"), "doctorName", s(doc, "doctorName"), "mobile", s(doc, "mobile"),
        "email", s(doc, "email"), "token", token);
    for (String k : USER_KEYS) if (c.has(k)) u.add(k, c.get(k));
    return with(u, "isPrimary", n(st.contacts.getOrDefault(s(c, "centerId"), Map.of()).get(s(doc, "doctorId")), "isPrimary"));
  }

  static JsonObject orderJson(JsonObject o) {
    return obj("centerId", o.get("centerId"), "orderId", s(o, "orderId"), "addedOn", s(o, "addedOn"), "centerName",
        s(o, "centerName"), "accepted", s(o, "accepted"));
  }

  private Object changeClinic(Req r, Session s) {
    String cid = r.need("centerId", "MISSING_CENTERID"), did = r.need("doctorId", "MISSING_PARAMETER");
    if (!did.equals(s.doctorId)) throw err(403, "USERID_MISSMATCH", "Not the signed-in doctor");
    boolean member = false;
    for (JsonElement e : clinicsOf(st.doctors.get(did))) member |= e.getAsString().equals(cid);
    if (!member || !st.clinics.containsKey(cid))
      throw err(403, "INVALID_CLINIC", "Not your clinic");
    s.clinicId = cid;
    return obj("billingToken", billingToken(cid));
  }

  // registration

  private Object order(Req r, Session s, JsonObject doc) {
    String name = r.need("clinicName", "MISSING_PARAMETER"), phone = r.need("phoneNumber", "PHONE_NUMBER_MISSING").replace(" ", "");
    for (String f : new String[] {"address", "city", "state", "pincode", "firstName"}) r.need(f, "MISSING_PARAMETER");
    List<JsonObject> all = new ArrayList<>(st.clinics.values());
    all.addAll(st.orders.values());
    for (JsonObject c : all) if (name.equalsIgnoreCase(s(c, "centerName"))) throw err(400, "CLINIC_NAME_UNIQUE", "Clinic name is taken");
    String code = code6();
    JsonObject o = obj("orderId", st.nextId(""), "centerName", name, "addedOn", now(), "accepted", "PENDING", "phoneNumber", phone,
        "activationCode", code, "doctorId", s.doctorId);
    for (String f : new String[] {"address", "city", "state", "pincode", "landmark", "email", "firstName", "lastName"}) with(o, f, r.f.get(f));
    st.orders.put(s(o, "orderId"), o);
    if (empty(s(doc, "doctorName"))) with(doc, "doctorName", (r.f.get("firstName") + " " + str(r.f.get("lastName"))).trim());
    if (empty(s(doc, "email"))) with(doc, "email", r.f.get("email"));
    send(phone, "activation", code, "Activation code for " + name + ": " + code);
    return orderJson(o);
  }

  private Object activate(Req r, Session s, JsonObject doc) {
    String code = r.need("activationCode", "ACTIVATION_CODE_MISSING"), oid = str(r.f.get("orderId"));
    JsonObject o = null;
    for (JsonObject x : st.orders.values())
      if ("PENDING".equals(s(x, "accepted")) && oid.equals(s(x, "orderId"))) o = x;
    if (o == null) throw err(400, "INVALID_ORDER", "No pending order " + oid);
    if (!code.equals(s(o, "activationCode"))) throw err(400, "INVALID_ORDER", "Wrong activation code");
    int id = 100;
    for (String k : st.clinics.keySet()) id = Math.max(id, num(k) + 1);
    String cid = String.valueOf(id);
    JsonObject c = with(st.newClinic.deepCopy(), "centerId", id, "centerName", s(o, "centerName"), "address1", s(o, "address"), "city",
        s(o, "city"), "state", s(o, "state"), "pincode", s(o, "pincode"), "landmark", str(s(o, "landmark")), "DeploymentDate", now());
    st.clinics.put(cid, c);
    st.externalPatients.put(cid, new ArrayList<>());
    st.contacts.put(cid, new LinkedHashMap<>(Map.of(s.doctorId, obj("doctorId", s.doctorId, "doctorName", s(doc, "doctorName"),
        "mobile", s(doc, "mobile"), "email", str(s(doc, "email")), "note", "Owner", "isPrimary", 1, "notification", new JsonArray()))));
    clinicsOf(doc).add(id);
    with(o, "accepted", "ACCEPTED", "centerId", id);
    s.clinicId = cid;
    return userBean(doc, c, s.token);
  }

  // contacts, notifications

  private Object saveContact(Req r, Session s, String id) {
    Map<String, JsonObject> cs = contacts(s);
    JsonObject c = id == null ? new JsonObject() : cs.get(id);
    if (c == null) throw err(404, "INVALID_PARTICIPANT_ID", "No such contact");
    String name = r.need("doctorName", "MISSING_PARAMETER"), mobile = r.need("mobile", "PHONE_NUMBER_MISSING").replace(" ", "");
    String user = r.f.getOrDefault("username", name).toLowerCase(Locale.ROOT);
    for (JsonObject x : cs.values())   // the app shows a 405's message
      if (x != c && (mobile.equals(s(x, "mobile")) || user.equals(s(x, "username"))))
        throw err(405, "DUPLICATE_CASE_PARTICIPANTS", "A contact with this " + (mobile.equals(s(x, "mobile")) ? "mobile number" : "name") + " already exists");
    if (id == null) cs.put(id = st.nextId(""), with(c, "doctorId", id, "isPrimary", 0, "notification", new JsonArray()));
    return with(c, "doctorName", name, "mobile", mobile, "email", str(r.f.get("email")), "username", user, "note", r.f.get("note"));
  }

  private Object notifications(Req r, Session s, JsonObject doc, String id) {
    if (!id.equals(s.doctorId)) throw err(403, "USERID_MISSMATCH", "Not the signed-in doctor");
    JsonObject prefs = kid(doc, "notificationPreferences");
    for (String k : new String[] {"appNotification", "smsNotification", "emailNotification", "caseArrivalNotification"})
      if (!prefs.has(k)) prefs.addProperty(k, "ALL");
    if (r.m.equals("GET")) return prefs;
    if (!r.m.equals("POST")) throw err(405, "INVALID_REQUEST", "Method not allowed");
    if (!id.equals(r.f.get("doctorId"))) throw err(400, "USERID_MISSMATCH", "doctorId does not match");
    parseObj(r.need("notificationPreferences", "MISSING_PARAMETER"), "notificationPreferences").entrySet().forEach(e -> prefs.add(e.getKey(), e.getValue()));
    return obj("response", "Notification preferences saved");
  }

  // cases

  static boolean diagnosed(JsonObject c) { return !empty(s(c, "diagnosis")) && n(c, "skip") != 1 && n(c, "haserror") != 1; }

  /** The labels of the app's list filter (SoldaTecConstants) that a case falls under. */
  static List<String> labels(JsonObject c) {
    boolean echo = isEcho(c), pending = n(c, "pendingUpload") == 1;
    List<String> l = new ArrayList<>();
    if (pending) l.add("Pending submission");
    if ("FAILED".equals(s(c, "erroredStatus"))) l.add("API Errored ECGs");
    if (n(c, "skip") == 1) l.add(echo ? "Skipped ECHOs" : "Skipped Ecgs");
    else if (n(c, "haserror") == 1) l.add("Errored Ecgs");
    else if (diagnosed(c)) l.add(echo ? "Diagnosed ECHOs" : "Diagnosed ECGs");
    else if (!pending) l.add("Pending diagnosis");
    String st = str(s(c, "status")).toLowerCase(Locale.ROOT);
    if (n(c, "iscritical") == 1) l.add("CRITICAL");
    if (st.startsWith("abnormal")) l.add("ABNORMAL");
    if (st.equals("normal")) l.add("NORMAL");
    return l;
  }

  /** True when f[key] is absent or empty, or one of its values is in have (by first letter for gender). */
  static boolean anyOf(JsonObject f, String key, List<String> have, boolean initial) {
    if (!f.has(key) || !f.get(key).isJsonArray() || f.getAsJsonArray(key).size() == 0) return true;
    for (JsonElement e : f.getAsJsonArray(key))
      for (String h : have) {
        String w = e.getAsString();
        if (initial ? !h.isEmpty() && !w.isEmpty() && h.substring(0, 1).equalsIgnoreCase(w.substring(0, 1)) : h.equalsIgnoreCase(w)) return true;
      }
    return false;
  }

  static boolean keep(JsonObject c, JsonObject flt, String pid, String search) {
    if (!empty(pid) && !pid.equalsIgnoreCase(s(c, "patientid"))) return false;
    if (!empty(search) && !(s(c, "patientid") + " " + s(c, "patientName") + " " + s(c, "ecgid")).toLowerCase(Locale.ROOT)
        .contains(search.toLowerCase(Locale.ROOT))) return false;
    if (flt == null) return true;
    JsonObject f = o(flt, isEcho(c) ? "echoFilter" : "soldaTec");   // a type left out of the filter is not shown
    String acq = str(s(c, "acquiredon")), from = s(f, "startDate"), to = s(f, "endDate");
    return f != null && anyOf(f, "ecgStatus", labels(c), false) && anyOf(f, "diagnosisStatus", labels(c), false)
        && anyOf(f, "gender", List.of(str(s(c, "sex"))), true) && (from == null || acq.compareTo(from) >= 0) && (to == null || acq.compareTo(to) <= 0);
  }

  private Object ecgList(Req r, Session s) {
    String id = clinicId(s), fs = r.q.get("filters");
    JsonObject flt = empty(fs) || fs.equals("null") ? null : parseObj(fs, "filters");
    int off = Math.max(0, num(r.q.get("offset"))), lim = r.q.containsKey("limit") ? Math.max(0, num(r.q.get("limit"))) : 20;
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject c : st.cases.values()) if (id.equals(s(c, "_clinic")) && keep(c, flt, r.q.get("patientId"), r.q.get("search"))) l.add(c);
    l.sort((a, b) -> str(s(b, "acquiredon")).compareTo(str(s(a, "acquiredon"))));
    JsonArray a = new JsonArray();
    for (int i = off; i < l.size() && i < off + lim; i++) a.add(render(l.get(i)));
    return obj("total", l.size(), "ecgs", a);
  }

  /** The case as Ecg (or Echo) JSON: "_" keys dropped, centre name and URLs of files on this server added. */
  private JsonObject render(JsonObject c) {
    JsonObject o = c.deepCopy();
    o.entrySet().removeIf(e -> e.getKey().startsWith("_"));
    String id = s(c, "ecgid"), f = root + "files/";
    boolean echo = isEcho(c);
    with(o, "centername", s(st.clinics.get(s(c, "_clinic")), "centerName"));
    if (!echo) with(o, "imageurl", f + "ecg/" + id + ".png?v=" + n(c, "_rev"));
    if (diagnosed(c)) with(o, "reportUrl", f + "report/" + id + "?resType=" + (echo ? "pdf" : "png"));
    JsonObject rep = o(o(o, "lvef"), "report");
    if ("COMPLETED".equals(s(rep, "assessmentStatus"))) with(rep, "url", f + "lvef/" + id + "?resType=png");
    if (echo) {
      JsonArray urls = new JsonArray();
      int vid = 0;
      for (String m : media(c)) {
        urls.add(f + "media/" + id + "/" + m + "?v=1");   // the app counts ".png?" images and ".mp4?" videos
        if (m.endsWith(".mp4")) vid++;
      }
      with(o, "imageurls", urls, "imageCount", urls.size() - vid, "videoCount", vid);
    }
    return o;
  }

  static List<String> media(JsonObject c) {
    List<String> l = new ArrayList<>();
    if (c.has("_media")) c.getAsJsonArray("_media").forEach(e -> l.add(e.getAsString()));
    return l;
  }

  private Object ecg(Req r, Session s, String[] p) {
    JsonObject c = caseOf(s, p[1]), lv;
    String a = r.m + " " + String.join("/", Arrays.copyOfRange(p, 2, p.length)), id = p[1];
    if (!r.m.equals("GET")) with(c, "_rev", n(c, "_rev") + 1);
    switch (a) {
      case "GET ": return render(c);
      case "GET prioritize":
        if (s(c, "sentToAtlasAt") == null || n(c, "pendingUpload") == 1) throw bad("Case has not been submitted");
        if (diagnosed(c) || n(c, "prioritizedId") == 1) throw bad("Case already diagnosed or prioritized");
        with(c, "prioritizedId", 1);
        return obj("ecgId", id, "response", "ECG prioritized");
      case "POST request-doctor-diagnosis":
        if (!yes(c, "showRequestDoctorDiagnosisButton")) throw bad("Diagnosis cannot be requested for this case");
        useSelectivePlan(clinic(s));
        with(c, "showRequestDoctorDiagnosisButton", false, "pendingUpload", 0, "sentToAtlasAt", now(), "caseSubmissionType", "Manual Submission");
        return obj("message", "Doctor diagnosis requested");
      case "POST lvef/status":
        lv = kid(c, "lvef");
        if (List.of("IN_PROGRESS", "SHEET_ID_GENERATED", "COMPLETED").contains(str(s(o(lv, "report"), "assessmentStatus"))))
          throw bad("AI risk report already requested");
        if (yes(lv, "isLVEFSelectiveSubmissionEnabled")) useSelectivePlan(clinic(s));
        with(lv, "isLVEFReportRequired", true, "report", obj("assessmentStatus", "IN_PROGRESS"));
        return obj("message", "AI risk report requested");
      case "PUT referredby":
        with(c, "referredBy", str(r.f.get("referredBy")));
        return obj("message", "Referred by updated");
      case "POST stop/timer":
        if (n(c, "pendingUpload") != 1 || s(c, "caseSubmissionTimeout") == null) throw bad("No submission timer is running");
        with(c, "caseSubmissionTimeout", null, "caseSubmissionType", "Manual Submission");
        return obj("message", "Auto submission stopped");
      case "POST manual":
        if (n(c, "pendingUpload") != 1) throw bad("Case is not pending submission");
        if (empty(s(c, "patientid")) || str(s(c, "sex")).replace("-", "").isEmpty()) throw err(400, "MISSING_AGE_GENDER", "Patient details are incomplete");
        with(c, "pendingUpload", 0, "sentToAtlasAt", now(), "caseSubmissionTimeout", null, "caseSubmissionType", "Manual Submission");
        return obj("message", "Case submitted");
      case "GET error/retry": {   // looks the patient up again in the clinic's external system
        if (!"FAILED".equals(s(c, "erroredStatus"))) throw err(422, "INVALID_REQUEST", "No failed patient lookup");
        with(c, "_apiLastTry", now());
        JsonObject x = null;
        for (JsonObject e : st.externalPatients.getOrDefault(s(c, "_clinic"), List.of())) if (str(s(e, "patientId")).equalsIgnoreCase(s(c, "patientid"))) x = e;
        if (x == null) throw err(500, "INTERNAL_SERVER_ERROR", s(with(c, "_apiReason", "Patient not found in the clinic system"), "_apiReason"));
        with(c, "patientName", s(x, "name"), "age", s(x, "age"), "sex", s(x, "gender"), "birthdate", s(x, "dob"), "patientContact",
            s(x, "phone"), "erroredStatus", "SUCCESS", "_apiReason", null);
        return obj("customerPatientId", s(x, "patientId"), "ecgid", id, "patientName", s(c, "patientName"), "patientid",
            s(c, "patientid"), "vitals", c.get("vitals"));
      }
      case "GET patient/api/status":
        return obj("ecgId", id, "erroredStatus", s(c, "erroredStatus"), "apiLastTryTime", s(c, "_apiLastTry"), "reason", s(c, "_apiReason"),
            "custom_error_code", s(c, "_apiReason") == null ? null : "PATIENT_LOOKUP_FAILED", "apiAdditionalInfo", s(c, "patientInfoHook"));
      case "POST vitals":
        lv = kid(c, "vitals");
        for (var e : parseObj(r.need("vitals", "MISSING_PARAMETER"), "vitals").entrySet()) lv.add(e.getKey(), e.getValue());
        if (!empty(r.f.get("patientName"))) with(c, "patientName", r.f.get("patientName"));
        if (!empty(r.f.get("pelsaBex"))) c.add("pelsaBex", JsonParser.parseString(r.f.get("pelsaBex")));
        return obj("ecgId", id, "response", "Vitals updated");
      case "PUT patients/basic/details":
        with(c, "patientid", r.need("patientId", "PAITIENT_ID_MISSING"));
        String[] m = {"patientName", "patientName", "patientAge", "age", "patientBirthDate", "birthdate", "patientAgeMonths", "ageMonths",
            "patientAgeDays", "ageDays", "patientEmail", "patientEmail", "patientContact", "patientContact", "patientGender", "sex"};
        for (int i = 0; i < m.length; i += 2) if (r.f.containsKey(m[i])) with(c, m[i + 1], r.f.get(m[i]));
        return obj("ecgId", id, "response", "Patient details updated");
      default: throw err(404, "INVALID_URL", "No such case action: " + a);
    }
  }

  /** Takes one ECG from the clinic's selective-submission plan; the stand-in never makes such a plan. */
  static void useSelectivePlan(JsonObject clinic) {
    JsonObject d = o(o(clinic, "selectiveSubmissionUsage"), "selectiveSubmissionUsageDetails");
    if (d == null || n(d, "isActive") != 1 || past(s(d, "expiryDate")))
      throw err(400, "SELECTIVE_SUBMISSION_PLAN_UNAVAILABLE", "No active selective submission plan");
    if (n(d, "ecgsConsumed") >= n(d, "numberOfEcgs"))
      throw err(400, "SELECTIVE_SUBMISSION_PLAN_FULLY_CONSUMED", "Selective submission plan used up");
    with(d, "ecgsConsumed", n(d, "ecgsConsumed") + 1, "ecgConsumptionPercentage", 100 * (n(d, "ecgsConsumed") + 1) / Math.max(1, n(d, "numberOfEcgs")));
  }

  /** POST ecg/compress/{device}: the zip JsonCodec makes, checked against the CRC header as NetworkClient computes it. */
  private Object upload(Req r, Session s, String device) {
    String crc = r.h.getFirst("CRC"), ver = r.h.getFirst("CompressionVersion"), acq = str(r.h.getFirst("boron-device-acquisition-time")).trim();
    if (empty(crc)) throw err(400, "EMPTY_CHECKSUM", "CRC header missing");
    CRC32 c32 = new CRC32();
    c32.update(r.body);
    if (!crc.trim().equals(Long.toString(c32.getValue()))) throw err(400, "INVALID_CHECKSUM", "CRC does not match the uploaded data");
    if (empty(ver) || !ver.startsWith("1.")) throw err(400, "INV_COMPRESSION", "Unsupported compression version " + ver);
    JsonObject meta = null;   // the "meta" entry is the deflated capture JSON without its samples
    try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(r.body))) {
      for (ZipEntry e; meta == null && (e = z.getNextEntry()) != null; )
        if (e.getName().equals("meta")) try {
          meta = JsonParser.parseString(new String(new InflaterInputStream(z).readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException x) {
          meta = new JsonObject();
        }
    } catch (IOException e) {
      meta = null;
    }
    if (meta == null) throw err(400, "NO_FILE", "Upload is not a compressed ECG");
    String cid = clinicId(s);
    for (JsonObject c : st.cases.values())   // a repeated upload gets the case it made before
      if (crc.equals(s(c, "_crc")) && acq.equals(s(c, "_acq")) && cid.equals(s(c, "_clinic"))) return obj("ecgId", s(c, "ecgid"), "response", "ECG already uploaded");
    long t = acq.matches("\\d+") ? Long.parseLong(acq) : System.currentTimeMillis();
    JsonObject pd = o(o(meta, "meta"), "PatientDetails");
    String id = st.nextId("E"), when = StubState.iso(t), mode = str(s(st.clinics.get(cid), "caseSubmission"));
    JsonObject c = obj("ecgid", id, "ecgType", "RESTING", "acquiredon", when, "deviceAcquisition", when, "patientid", s(meta, "PatientID"),
        "age", s(meta, "Age"), "sex", s(meta, "Gender"), "patientName", s(pd, "name"), "patientContact", s(pd, "mobile"), "patientEmail",
        s(pd, "email"), "iscritical", 0, "haserror", 0, "skip", 0, "prioritizedId", 0, "pendingUpload", 0, "caseSubmissionType",
        "Manual Submission", "_clinic", cid, "_crc", crc, "_acq", acq, "_device", device, "_doctor", s.doctorId);
    if (mode.equals("AUTO")) with(c, "pendingUpload", 1, "caseSubmissionType", "Auto Submission", "caseSubmissionTimeout",
        StubState.iso(System.currentTimeMillis() + 300_000L));
    else if (mode.equals("DIGITIZATION")) with(c, "caseSubmissionType", "Case Digitization", "showRequestDoctorDiagnosisButton", true);
    else with(c, "sentToAtlasAt", now());
    st.cases.put(id, c);
    return obj("ecgId", id, "response", "ECG uploaded");
  }

  // echo attachments

  private Object attachment(Req r, Session s, String[] p) {
    String echo = p[1], a = r.m + " " + p[2];
    echoOf(s, echo);
    Map<String, byte[]> files = st.attachments.computeIfAbsent(echo, k -> new LinkedHashMap<>());
    if (a.equals("GET list") && p.length == 3) {
      JsonArray l = new JsonArray();
      files.keySet().forEach(f -> l.add(attJson(echo, f)));
      return l;
    }
    if (r.m.equals("DELETE") && p.length == 5) {
      if (!p[3].equals(s.doctorId) || !p[4].equals(clinicId(s))) throw err(403, "FORBIDDEN", "Not your doctorId or clinic");
      if (files.remove(p[2]) == null) throw err(404, "NO_FILE", "No attachment " + p[2]);
      return attJson(echo, p[2]);
    }
    if (a.equals("GET startUpload")) {
      String name = r.q.get("fileName"), id = rnd(12);
      if (empty(name) || name.equals("null")) throw err(400, "MISSING_FILE", "fileName is required");
      st.uploads.put(id, obj("echoId", echo, "fileName", name, "fileType", r.q.get("fileType"), "sig", rnd(12)));
      return obj("uploadId", id);
    }
    boolean get = a.equals("GET getUploadUrl");
    if (!get && !a.equals("POST completeUpload")) throw err(404, "INVALID_URL", "No such attachment action: " + a);
    Map<String, String> in = get ? r.q : r.f;
    String uid = str(in.get("uploadId")), name = in.get("fileName");
    JsonObject up = st.uploads.get(uid);
    if (up == null || !echo.equals(s(up, "echoId")) || !str(name).equals(s(up, "fileName"))) throw bad("Unknown upload");
    if (get) {
      if (!"1".equals(r.q.get("partNumber"))) throw bad("Only part 1 is supported");
      return obj("uploadId", uid, "presignedUrl", root + "upload/" + uid + "/1?sig=" + s(up, "sig"));
    }
    String etag = null;
    for (JsonElement e : parseJson(str(r.f.get("parts")), "parts").getAsJsonArray())
      if (n(e.getAsJsonObject(), "PartNumber") == 1) etag = s(e.getAsJsonObject(), "ETag");
    byte[] b = st.uploadBytes.remove(uid);
    if (b == null) throw err(400, "MISSING_FILE", "Part 1 not uploaded");
    if (etag == null || !etag.replace("\"", "").equals(s(up, "etag"))) {
      st.uploadBytes.put(uid, b);
      throw bad("ETag mismatch");
    }
    files.put(name, b);
    st.uploads.remove(uid);
    return attJson(echo, name);
  }

  /** EchoUploadData: no type, so the app shows it from url; key is the file name. */
  private JsonObject attJson(String echo, String f) { return obj("url", root + "files/att/" + echo + "/" + f.replace(" ", "%20"), "key", f); }

  private Object presignedPut(Req r, String[] p) {
    JsonObject up = p.length == 3 ? st.uploads.get(p[1]) : null;
    if (up == null || !"1".equals(p[2])) throw err(404, "NO_FILE", "No such upload");
    if (!str(s(up, "sig")).equals(r.q.get("sig"))) throw err(403, "FORBIDDEN", "Bad signature");
    try {
      with(up, "etag", hex(MessageDigest.getInstance("MD5").digest(r.body)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    st.uploadBytes.put(p[1], r.body);
    // The app reads the ETag from headers[3]. The JDK writes headers in HashMap order; with
    // Connection, Date, Content-type and Content-length beside it, Etag comes fourth.
    Raw out = new Raw(200, "application/json", "{}");
    out.headers().put("Connection", "keep-alive");
    out.headers().put("ETag", "\"" + s(up, "etag") + "\"");
    return out;
  }

  // files, device, billing

  private Object files(String[] p, Req r) {
    String kind = p[0], id = p.length > 1 ? p[1].replaceAll("\\.png$", "") : "";
    JsonObject c = st.cases.get(id), rep = o(o(c, "lvef"), "report");
    if (kind.equals("att") && p.length == 3) {
      byte[] b = st.attachments.getOrDefault(id, Map.of()).get(p[2]);
      if (b != null) return new Raw(200, p[2].endsWith(".pdf") ? "application/pdf" : "image/jpeg", b);
    } else if (c != null && kind.equals("ecg") && p.length == 2) {
      return new Raw(200, "image/png", StubFiles.ecgPng(id.hashCode(), 800, 300));
    } else if (c != null && kind.equals("media") && p.length == 3 && media(c).contains(p[2])) {
      return p[2].endsWith(".mp4") ? new Raw(200, "video/mp4", StubFiles.mp4()) : new Raw(200, "image/png", StubFiles.echoPng(p[2].hashCode(), 320, 240));
    } else if (c != null && p.length == 2 && (kind.equals("report") && diagnosed(c) || kind.equals("lvef") && "COMPLETED".equals(s(rep, "assessmentStatus")))) {
      if (!"pdf".equals(r.q.get("resType"))) return new Raw(200, "image/png", StubFiles.ecgPng(id.hashCode(), 1200, 500));
      boolean lv = kind.equals("lvef");
      List<String> lines = new ArrayList<>(List.of(lv ? "AI risk assessment (LVEF)" : isEcho(c) ? "Echo report" : "ECG report",
          "Clinic: " + s(st.clinics.get(s(c, "_clinic")), "centerName"), "Case: " + id, "Patient: " + s(c, "patientid") + " " + str(s(c, "patientName")),
          "Age/Sex: " + s(c, "age") + " / " + s(c, "sex"), "Acquired: " + s(c, "acquiredon")));
      if (lv) lines.add("Risk: " + s(rep, "riskIndicator"));
      else for (String d : s(c, "diagnosis").split("\n")) lines.add("Diagnosis: " + d);
      return new Raw(200, "application/pdf", StubFiles.pdf(lines));
    }
    throw err(404, "NO_FILE", "No such file");
  }

  private Object deviceAdd(Req r) {
    String ssid = r.f.get("manual_ssid"), pw = r.f.get("password");
    if (empty(ssid) || empty(pw)) return new Raw(400, "text/plain", "Failed: SSID and password are required");
    st.deviceWifi.add(obj("ssid", ssid, "password", pw, "at", now()));
    return new Raw(200, "text/plain", "Wi-Fi credentials saved successfully. Joining " + ssid + ".");
  }

  /** The recharge page: it takes no payment here, so it always answers unpaid, and offers the plan's invoice. */
  private Object billingPage(Req r) {
    JsonObject c = st.clinics.get(st.billingTokens.get(r.q.getOrDefault("token", "")));
    String h = "<html><head><title>Recharge</title></head><body><h1>Recharge</h1>";
    if (c == null) return new Raw(401, "text/html; charset=utf-8", h + "<p>This billing link is invalid or expired.</p></body></html>");
    JsonObject b = o(c, "billingInfo"), pd = o(b, "prepaidDetails");
    List<String> invoice = new ArrayList<>(List.of("Invoice", "Clinic: " + s(c, "centerName"), "Billing: " + str(s(c, "billingType"))));
    if (pd != null) invoice.addAll(List.of("Plan value: " + n(b, "planValue") + " x " + n(b, "quantity"), "ECGs: " + n(pd, "numberOfEcgs"),
        "From " + s(pd, "startDate") + " to " + s(pd, "expiryDate")));
    return new Raw(200, "text/html; charset=utf-8", h + "<p>Clinic: " + str(s(c, "centerName")).replace("<", "&lt;")
        + "</p><p id=\"plan\">Plan status: UNPAID</p><p>No active paid plan. Payments are not taken here.</p><p><a id=\"invoice\" download=\"invoice.pdf\" href=\"data:application/pdf;base64,"
        + Base64.getEncoder().encodeToString(StubFiles.pdf(invoice)) + "\">Invoice</a></p></body></html>");
  }
}
