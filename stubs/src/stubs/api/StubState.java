// Stand-in for the clinic API server (not the real server): the in-memory state it serves from,
// seeded from one JSON file (-Dstubs.seed, else stubs/seed.json under the working directory).
// Tests may read and change any of it directly; the stand-in itself has no switches.
package stubs.api;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

public final class StubState {
  /** One sign-in: the token the app sends in its "token" header. */
  public static final class Session {
    public final String token, doctorId;
    /** Clinic picked by users/clinics/change or clinic/activate; null means the doctor's first. */
    public String clinicId;
    /** Set by logout; the token then gets 401. */
    public boolean ended;

    public Session(String token, String doctorId) {
      this.token = token;
      this.doctorId = doctorId;
    }
  }

  // Clinics by centerId (config, billingInfo, selectiveSubmissionUsage inside), doctors by
  // doctorId, cases by ecgid (keys starting "_" are never sent), orders by orderId.
  public final Map<String, JsonObject> clinics = new LinkedHashMap<>(), doctors = new LinkedHashMap<>(),
      cases = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
  /** centerId -> doctorId -> ClinicContact JSON. */
  public final Map<String, Map<String, JsonObject>> contacts = new LinkedHashMap<>();
  /** centerId -> patients of the clinic's own system (Orders JSON). */
  public final Map<String, List<JsonObject>> externalPatients = new LinkedHashMap<>();
  /** Push tokens by doctorId; uploads under way by uploadId; OTPs by phone; sessions by token. */
  public final Map<String, JsonObject> fcmTokens = new LinkedHashMap<>(), uploads = new LinkedHashMap<>(),
      otps = new LinkedHashMap<>(), versions = new LinkedHashMap<>();
  public final Map<String, Session> sessions = new LinkedHashMap<>();
  /** Completed echo attachments: echoId -> fileName -> bytes; bytes PUT so far by uploadId. */
  public final Map<String, Map<String, byte[]>> attachments = new LinkedHashMap<>();
  public final Map<String, byte[]> uploadBytes = new LinkedHashMap<>();
  /** Messages "sent" (OTPs, activation codes, reset links) by phone number. */
  public final Map<String, List<JsonObject>> outbox = new LinkedHashMap<>();
  public final Map<String, List<Long>> otpRequests = new LinkedHashMap<>();
  public final Map<String, String> billingTokens = new LinkedHashMap<>();
  public final Map<String, Integer> loginFailures = new LinkedHashMap<>();
  /** Wi-Fi credentials posted to the device set-up address. */
  public final List<JsonObject> deviceWifi = new ArrayList<>();
  /** What clinic/activate copies for a new clinic. */
  public JsonObject newClinic = new JsonObject();
  int seq = 9000;

  String nextId(String prefix) { return prefix + (++seq); }

  public static StubState load() {
    String p = System.getProperty("stubs.seed");
    Path path = Paths.get(p != null && !p.isEmpty() ? p : "stubs/seed.json");
    try {
      return from(JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject());
    } catch (IOException e) {
      throw new UncheckedIOException("clinic API stand-in: no seed at " + path.toAbsolutePath(), e);
    }
  }

  /** Builds the state from seed JSON; strings "now", "now-2d", "now+30m" (m, h, d) become ISO times. */
  public static StubState from(JsonObject seed) {
    JsonObject s = times(seed.deepCopy()).getAsJsonObject();
    StubState st = new StubState();
    for (JsonObject c : list(s, "clinics")) {
      String id = c.get("centerId").getAsString();
      st.clinics.put(id, c);
      st.contacts.put(id, index(list(c, "contacts"), "doctorId"));
      st.externalPatients.put(id, list(c, "externalPatients"));
      c.remove("contacts");
      c.remove("externalPatients");
    }
    st.doctors.putAll(index(list(s, "doctors"), "doctorId"));
    st.orders.putAll(index(list(s, "orders"), "orderId"));
    st.cases.putAll(index(list(s, "cases"), "ecgid"));
    if (s.has("versions")) s.getAsJsonObject("versions").entrySet().forEach(e -> st.versions.put(e.getKey(), e.getValue().getAsJsonObject()));
    if (s.has("newClinic")) st.newClinic = s.getAsJsonObject("newClinic");
    return st;
  }

  private static List<JsonObject> list(JsonObject o, String k) {
    List<JsonObject> l = new ArrayList<>();
    if (o.has(k)) o.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject()));
    return l;
  }

  private static Map<String, JsonObject> index(List<JsonObject> l, String key) {
    Map<String, JsonObject> m = new LinkedHashMap<>();
    for (JsonObject o : l) m.put(o.get(key).getAsString(), o);
    return m;
  }

  private static final Pattern REL = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");

  private static JsonElement times(JsonElement e) {
    if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(m -> m.setValue(times(m.getValue())));
    else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, times(e.getAsJsonArray().get(i)));
    else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
      Matcher m = REL.matcher(e.getAsString());
      if (m.matches()) return new JsonPrimitive(iso(System.currentTimeMillis()
          + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 60_000L * ("m".equals(m.group(2)) ? 1 : "h".equals(m.group(2)) ? 60 : 1440))));
    }
    return e;
  }

  /** ISO 8601 in UTC with milliseconds, the form the app parses. */
  public static String iso(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }
}
