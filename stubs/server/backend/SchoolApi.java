// Stand-in replacement of the school's web service: the calls of shared/API.md over in-memory
// state seeded from seed.json. Every answer is computed from that state; what the app sends is
// stored and shows in later reads.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The school API. Seed dates are written as macros relative to the day the server starts, turned
 * into epoch ms (server's default time zone) at load:
 * "@D-3 10:30" = 3 days before today at 10:30; "@B-2" = two weekdays back from today, stepping like
 * the diary screen (Saturday and Sunday skipped); "@W-1/5 12:00" = Friday of last week (1 = Monday);
 * "@M0/26 18:00" = the 26th of this month; "@2026-09-01" = that date; "@YEAR0"/"@MONTH1" = the year or
 * month (1-12) of this month plus N months, as numbers. "{base}" in a string is the server's base URL.
 * Keys starting with "_" are the server's own and are not sent.
 */
class SchoolApi {

    /** An error answer: the status and a message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path segments, body; on(..) matches a pattern and keeps the "*" parts. */
    private static class Call {
        final String method;
        final List<String> segments;
        final Map<String, Object> body;
        List<String> args = new ArrayList<>();

        Call(String method, List<String> segments, Map<String, Object> body) {
            this.method = method;
            this.segments = segments;
            this.body = body;
        }

        boolean on(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != segments.size()) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    found.add(segments.get(i));
                } else if (!parts[i].equals(segments.get(i))) {
                    return false;
                }
            }
            args = found;
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }
    }

    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final String TIME = "(?: (\\d{1,2}):(\\d{2}))?";
    private static final Pattern DAY_MACRO = Pattern.compile("@([DB])([+-]?\\d+)" + TIME);
    private static final Pattern WEEK_MACRO = Pattern.compile("@W([+-]?\\d+)/([1-7])" + TIME);
    private static final Pattern MONTH_MACRO = Pattern.compile("@M([+-]?\\d+)/(\\d{1,2})" + TIME);
    private static final Pattern DATE_MACRO = Pattern.compile("@(\\d{4}-\\d{2}-\\d{2})" + TIME);
    private static final Pattern NUMBER_MACRO = Pattern.compile("@(YEAR|MONTH)([+-]?\\d+)");

    private final String base;
    private final ZoneId zone = ZoneId.systemDefault();
    private final LocalDate today = LocalDate.now(zone);
    private final SecureRandom random = new SecureRandom();

    private final String currentYear;
    private final Map<String, Object> courses;
    private final Map<String, Object> carousel;
    private final Map<String, Object> versions;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> stored = new HashMap<>();
    private final Map<String, String> observations = new HashMap<>();
    private long nextId = 900001;

    @SuppressWarnings("unchecked")
    SchoolApi(String base) {
        this.base = base;
        Map<String, Object> seed;
        try (InputStream in = BackendServer.open("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is neither on the class path nor in stubs/data");
            }
            seed = (Map<String, Object>) resolve(BackendServer.readJson(in));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        currentYear = (String) seed.get("currentYear");
        courses = (Map<String, Object>) seed.get("courses");
        carousel = (Map<String, Object>) seed.get("carousel");
        versions = (Map<String, Object>) seed.get("versions");
        for (Map.Entry<String, Object> entry : seed.entrySet()) {
            if (entry.getValue() instanceof List) {
                tables.put(entry.getKey(), (List<Map<String, Object>>) entry.getValue());
            }
        }
    }

    // ---- accessors for tests ----

    synchronized void setVersionStatus(String version, String status, String url) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("s", status);
        answer.put("u", url);
        answer.put("v", version);
        versions.put(version, answer);
    }

    synchronized List<Map<String, Object>> devices() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> device : devices.values()) {
            list.add(new LinkedHashMap<>(device));
        }
        return list;
    }

    synchronized List<Map<String, Object>> stored(String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : stored.getOrDefault(kind, new ArrayList<>())) {
            list.add(new LinkedHashMap<>(item));
        }
        return list;
    }

    // ---- routing ----

    synchronized Object answer(String method, List<String> segments, String token, Map<String, Object> body) {
        Call c = new Call(method, segments, body);

        // Calls without a session.
        if (c.on("POST", "authenticate/login")) {
            return login(body);
        }
        if (c.on("GET", "settings/vers/APP_PADRES/*/ANDROID")) {
            return version(c.arg(0));
        }
        if (c.on("POST", "authenticate/refresh")) {
            return refresh(token);
        }

        String family = token == null ? null : sessions.get(token);
        if (family == null) {
            throw new Fail(401, "no valid session token");
        }

        // 1.1 session, device, settings
        if (c.on("POST", "authenticate/logout")) {
            sessions.remove(token);
            return ok();
        }
        if (c.on("POST", "device/register")) {
            return registerDevice(family, body);
        }
        if (c.on("GET", "settings/year/current")) {
            Map<String, Object> year = new LinkedHashMap<>();
            year.put("year", currentYear);
            return year;
        }
        if (c.on("GET", "settings/year/history")) {
            return out(table("years"));
        }
        if (c.on("GET", "settings/year/filter/*")) {
            Object course = courses.get(c.arg(0));
            if (course == null) {
                throw new Fail(404, "no school year " + c.arg(0));
            }
            return course;
        }
        if (c.on("POST", "familia/validatePin")) {
            return validatePin(family, body);
        }

        // 1.2 students, absences, diary, subjects
        if (c.on("GET", "alumno/*/*/alumnos")) {
            checkFamily(family, c.arg(1));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> student : table("students")) {
                if (c.arg(0).equals(student.get("_year")) && family.equals(str(student.get("codigoFamilia")))) {
                    list.add(student);
                }
            }
            return out(list);
        }
        if (c.on("GET", "alumno/*/ausencia")) {
            long idStudent = student(family, c.arg(0));
            List<Map<String, Object>> list = rows("absences", "idAlumno", idStudent);
            list.sort(Comparator.comparing((Map<String, Object> a) -> lng(a.get("fxAusencia"))).reversed());
            return out(list);
        }
        if (c.on("DELETE", "alumno/*/ausencia/*")) {
            long idStudent = student(family, c.arg(0));
            Map<String, Object> absence = find("absences", "idAusencia", num(c.arg(1)));
            if (absence == null || lng(absence.get("idAlumno")) != idStudent) {
                throw new Fail(404, "no absence " + c.arg(1) + " of student " + idStudent);
            }
            table("absences").remove(absence);
            return ok();
        }
        if (c.on("POST", "alumno/ausenciaByDates")) {
            return notifyAbsence(family, body);
        }
        if (c.on("GET", "alumno/kinderclose/alumnos/*/*")) {
            long idStudent = student(family, c.arg(0));
            LocalDate day = day(num(c.arg(1)));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> diary : rows("diary", "_idAlumno", idStudent)) {
                if (day(lng(diary.get("fxCreation"))).equals(day)) {
                    list.add(diary);
                }
            }
            return out(list);
        }
        if (c.on("GET", "alumno/*/materias")) {
            return out(rows("subjects", "_idAlumno", student(family, c.arg(0))));
        }

        // 1.3 tutorials and polls
        if (c.on("GET", "alumno/tutoria/familia/*/*/trimActual")) {
            checkFamily(family, c.arg(0));
            long idStudent = student(family, c.arg(1));
            long now = System.currentTimeMillis();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> tutorial : rows("tutorials", "idAlumno", idStudent)) {
                if (currentYear.equals(tutorial.get("_year"))
                        && Math.abs(lng(tutorial.get("fxTutoria")) - now) <= 60 * DAY_MS) {
                    list.add(tutorial);
                }
            }
            return tutorials(list);
        }
        if (c.on("GET", "alumno/tutoria/familia/*/*/*/historial")) {
            checkFamily(family, c.arg(1));
            long idStudent = student(family, c.arg(2));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> tutorial : rows("tutorials", "idAlumno", idStudent)) {
                if (c.arg(0).equals(tutorial.get("_year"))) {
                    list.add(tutorial);
                }
            }
            return tutorials(list);
        }
        if (c.on("GET", "alumno/tutoria/*/horario")) {
            long idTutor = num(c.arg(0));
            boolean known = false;
            for (Map<String, Object> student : familyStudents(family)) {
                known |= idTutor == lng(student.get("tutorId")) || idTutor == lng(student.get("pecId"));
            }
            if (!known) {
                throw new Fail(404, "no teacher " + idTutor + " of this family's children");
            }
            long from = startOfDay(today);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> tutorial : rows("tutorials", "idEmpleado", idTutor)) {
                if ("LIBRE".equals(tutorial.get("estado")) && lng(tutorial.get("fxTutoria")) >= from) {
                    list.add(tutorial);
                }
            }
            return tutorials(list);
        }
        if (c.on("POST", "alumno/tutoria/solicitud")) {
            return requestTutorial(family, body);
        }
        if (c.on("POST", "alumno/tutoria/update")) {
            Map<String, Object> tutorial = familyTutorial(family, need(body, "idTutoria"));
            state(tutorial, "ACEPTADO", "PDTE_FAMILIA", "PDTE_PROFESOR");
            if (body.containsKey("temas")) {
                tutorial.put("temas", body.get("temas"));
            }
            if (body.containsKey("objetivos")) {
                tutorial.put("objetivos", body.get("objetivos"));
            }
            keep("tutorialUpdate", family, body);
            return ok();
        }
        if (c.on("POST", "alumno/tutoria/aceptar/*")) {
            Map<String, Object> tutorial = familyTutorial(family, c.arg(0));
            state(tutorial, "PDTE_FAMILIA");
            tutorial.put("estado", "ACEPTADO");
            return ok();
        }
        if (c.on("POST", "alumno/tutoria/cancelar/*")) {
            Map<String, Object> tutorial = familyTutorial(family, c.arg(0));
            state(tutorial, "ACEPTADO", "PDTE_FAMILIA", "PDTE_PROFESOR");
            tutorial.put("estado", "CANCELADO_PADRES");
            return ok();
        }
        if (c.on("POST", "alumno/tutoria/encuesta")) {
            return tutorialPoll(family, body);
        }

        // 1.4 notifications
        if (c.on("GET", "notificaciones/familia/inbox")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> notification : table("notifications")) {
                if (family.equals(str(notification.get("codigoFamilia"))) && !Boolean.TRUE.equals(notification.get("isRead"))) {
                    list.add(notification);
                }
            }
            list.sort(Comparator.comparing((Map<String, Object> n) -> lng(n.get("fxEvento"))).reversed());
            return out(list);
        }
        if (c.on("GET", "notificaciones/*/read")) {
            Map<String, Object> notification = find("notifications", "idNotificacionesInbox", num(c.arg(0)));
            if (notification == null || !family.equals(str(notification.get("codigoFamilia")))) {
                throw new Fail(404, "no notification " + c.arg(0));
            }
            notification.put("isRead", true);
            return ok();
        }

        // 1.5 calendar
        if (c.on("GET", "alumno/scheduleCalendar/*")) {
            checkFamily(family, c.arg(0));
            return out(table("calendarTypes"));
        }
        if (c.on("GET", "alumno/scheduleCalendar/*/familia/*/events/*/*")) {
            checkFamily(family, c.arg(1));
            return events(family, num(c.arg(0)), num(c.arg(2)), num(c.arg(3)));
        }

        // 1.6 menus
        if (c.on("GET", "menu/files/*/*/*")) {
            long idCenter = centre(family, c.arg(0));
            long year = num(c.arg(1));
            long month = num(c.arg(2));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> file : rows("menuFiles", "idCenter", idCenter)) {
                if (lng(file.get("year")) == year && lng(file.get("month")) == month) {
                    list.add(file);
                }
            }
            return out(list);
        }
        if (c.on("GET", "menu/*/*/*")) {
            return menus(centre(family, c.arg(0)), num(c.arg(1)), num(c.arg(2)));
        }
        if (c.on("GET", "menu/*/*")) {
            long at = num(c.arg(1));
            return menus(centre(family, c.arg(0)), at, at);
        }

        // 1.7 routes
        if (c.on("GET", "ruta/familia/*/*")) {
            checkFamily(family, c.arg(0));
            return routeStatus(family, day(num(c.arg(1))));
        }
        if (c.on("GET", "ruta/*/geolocation/*")) {
            return tracing(route(family, c.arg(0)), num(c.arg(1)));
        }
        if (c.on("GET", "ruta/*/status/*")) {
            Map<String, Object> tracing = tracing(route(family, c.arg(0)), num(c.arg(1)));
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("ltd", tracing.get("ltd"));
            status.put("lng", tracing.get("lng"));
            return status;
        }
        if (c.on("GET", "ruta/*/*/paradas")) {
            long idCenter = centre(family, c.arg(0));
            Map<String, Object> route = route(family, c.arg(1));
            if (lng(route.get("idCentro")) != idCenter) {
                throw new Fail(404, "route " + c.arg(1) + " is not of centre " + idCenter);
            }
            return out(stops(lng(route.get("idRuta"))));
        }
        if (c.on("POST", "ruta/*/alumnos/*/*/observacionesFam")) {
            Map<String, Object> route = route(family, c.arg(0));
            long idStudent = student(family, c.arg(1));
            LocalDate day = day(num(c.arg(2)));
            if (body == null || !(body.get("observaciones") instanceof String)) {
                throw new Fail(400, "observaciones is missing");
            }
            observations.put(lng(route.get("idRuta")) + "/" + idStudent + "/" + day, (String) body.get("observaciones"));
            Map<String, Object> kept = keep("observation", family, body);
            kept.put("idRuta", lng(route.get("idRuta")));
            kept.put("idAlumno", idStudent);
            kept.put("fx", num(c.arg(2)));
            return ok();
        }
        if (c.on("POST", "ruta/bajaAlumnoRutaByFamilia")) {
            student(family, need(body, "idAlumno"));
            Object type = body.get("tipoRuta");
            if (type != null && !"DIURNA".equals(type) && !"TARDE".equals(type) && !"AMBAS".equals(type)) {
                throw new Fail(400, "bad tipoRuta " + type);
            }
            range(body);
            keep("routeAbsence", family, body);
            return ok();
        }
        if (c.on("POST", "ruta/solCambioRutaTemporalFam")) {
            student(family, need(body, "idAlumno"));
            Map<String, Object> route = route(family, need(body, "idRuta"));
            Map<String, Object> stop = find("stops", "idParada", lng(need(body, "idParada")));
            if (stop == null || lng(stop.get("_idRuta")) != lng(route.get("idRuta"))) {
                throw new Fail(404, "no stop " + body.get("idParada") + " on route " + route.get("idRuta"));
            }
            if (!"DIURNA".equals(body.get("tipoRuta")) && !"TARDE".equals(body.get("tipoRuta"))) {
                throw new Fail(400, "bad tipoRuta " + body.get("tipoRuta"));
            }
            range(body);
            keep("routeChange", family, body);
            return ok();
        }
        if (c.on("GET", "ruta/*/*")) {
            long idCenter = centre(family, c.arg(0));
            String turn = c.arg(1);
            if (!turn.equals("DIURNA") && !turn.equals("TARDE") && !turn.equals("AMBAS")) {
                throw new Fail(400, "bad turn " + turn);
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> route : rows("routes", "idCentro", idCenter)) {
                if (turn.equals("AMBAS") || turn.equals(route.get("tipoRuta")) || "AMBAS".equals(route.get("tipoRuta"))) {
                    list.add(routeOut(route));
                }
            }
            return list;
        }
        if (c.on("GET", "ruta/*")) {
            return routeOut(route(family, c.arg(0)));
        }

        // 1.8 carousel and incidences
        if (c.on("GET", "carrosel/*/imgapp/*/APP_PADRES")) {
            return carousel;
        }
        if (c.on("GET", "incidencia/*/*/familia")) {
            checkFamily(family, c.arg(0));
            Map<String, Object> incidence = incidence(family, c.arg(1));
            incidence.put("leido", true);
            return out(incidence);
        }
        if (c.on("POST", "incidencia/*/encuestaRealizadaPorFamilia")) {
            checkFamily(family, c.arg(0));
            Map<String, Object> incidence = incidence(family, str(need(body, "idIncidencia")));
            incidence.put("_answered", true);
            for (Map<String, Object> notification : rows("notifications", "idIncidencia", lng(incidence.get("idIncidencia")))) {
                notification.put("isRead", true);
            }
            keep("incidencePoll", family, body);
            return ok();
        }

        throw new Fail(404, "no call " + method + " " + String.join("/", segments));
    }

    // ---- session, device, settings ----

    private Object login(Map<String, Object> body) {
        Object email = need(body, "email");
        Object token = need(body, "token");
        Map<String, Object> family = null;
        for (Map<String, Object> f : table("families")) {
            if (String.valueOf(email).equalsIgnoreCase((String) f.get("email"))) {
                family = f;
            }
        }
        String decoded = null;
        String text = String.valueOf(token);
        // Any token made of "gid." and the URL-safe Base64 of the login email is taken as proof of
        // that email. A real Google ID token is a JWT signed by Google, with a header, payload and
        // signature; this stub neither parses nor verifies one.
        if (text.startsWith("gid.")) {
            try {
                decoded = new String(Base64.getUrlDecoder().decode(text.substring(4)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                decoded = null;
            }
        }
        if (family == null || !String.valueOf(email).equalsIgnoreCase(decoded)) {
            throw new Fail(401, "unknown email or bad Google ID token");
        }
        return session(family);
    }

    /** Takes a session token or a family's legacy token; the old session token ends. */
    private Object refresh(String token) {
        if (token == null) {
            throw new Fail(401, "no token");
        }
        String code = sessions.remove(token);
        for (Map<String, Object> family : table("families")) {
            if (str(family.get("codigoFamilia")).equals(code) || token.equals(family.get("_legacyToken"))) {
                return session(family);
            }
        }
        throw new Fail(401, "unknown token");
    }

    private Object session(Map<String, Object> family) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, str(family.get("codigoFamilia")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("t", token);
        answer.put("c", str(family.get("codigoFamilia")));
        answer.put("i", family.get("id"));
        answer.put("name", family.get("name"));
        answer.put("surname1", family.get("surname1"));
        answer.put("surname2", family.get("surname2"));
        answer.put("fullname", family.get("name") + " " + family.get("surname1") + " " + family.get("surname2"));
        answer.put("y", Integer.parseInt(currentYear));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Object version(String version) {
        Object answer = versions.get(version);
        return answer != null ? out((Map<String, Object>) answer) : out((Map<String, Object>) versions.get("default"));
    }

    private Object registerDevice(String family, Map<String, Object> body) {
        Object uuid = need(body, "deviceUUID");
        Map<String, Object> device = keep("device", family, body);
        device.put("registered", body.get("pushId") != null);
        devices.put(String.valueOf(uuid), device);
        return ok();
    }

    private Object validatePin(String family, Map<String, Object> body) {
        Object code = need(body, "codigoFamilia");
        Object pin = need(body, "pin");
        keep("validatePin", family, body);
        if (!family.equals(str(code))) {
            throw new Fail(400, "not this family's code");
        }
        if (!str(pin).equals(str(familyRow(family).get("_pin")))) {
            throw new Fail(400, "wrong PIN");
        }
        return ok();
    }

    // ---- students, absences ----

    private Object notifyAbsence(String family, Map<String, Object> body) {
        long idStudent = student(family, need(body, "idAlumno"));
        Map<String, Object> student = null;
        for (Map<String, Object> s : familyStudents(family)) {
            if (lng(s.get("idAlumno")) == idStudent) {
                student = s;
            }
        }
        long[] range = range(body);
        ZonedDateTime at = Instant.ofEpochMilli(range[0]).atZone(zone);
        long days = ChronoUnit.DAYS.between(day(range[0]), day(range[1]));
        for (int i = 0; i <= days; i++) {
            Map<String, Object> absence = new LinkedHashMap<>();
            absence.put("idAusencia", nextId++);
            absence.put("titulo", body.get("titulo"));
            absence.put("motivo", body.get("motivo"));
            absence.put("estado", "JUSTIFICADO");
            absence.put("fxAusencia", at.plusDays(i).toInstant().toEpochMilli());
            absence.put("idCentro", student.get("idCentro"));
            absence.put("estadoNotificacion", "NOTIFICADA_FAMILIA");
            absence.put("idfamiliaWhoJustify", Long.parseLong(family));
            absence.put("fxJustify", System.currentTimeMillis());
            absence.put("idAlumno", idStudent);
            table("absences").add(absence);
        }
        keep("absence", family, body);
        return ok();
    }

    // ---- tutorials ----

    private Object requestTutorial(String family, Map<String, Object> body) {
        Map<String, Object> tutorial = find("tutorials", "idTutoria", lng(need(body, "idTutoria")));
        if (tutorial == null) {
            throw new Fail(404, "no tutorial " + body.get("idTutoria"));
        }
        long idStudent = student(family, need(body, "idAlumno"));
        state(tutorial, "LIBRE");
        tutorial.put("estado", "PDTE_PROFESOR");
        tutorial.put("idAlumno", idStudent);
        tutorial.put("codigoFamilia", family);
        tutorial.put("temas", body.get("temas"));
        tutorial.put("objetivos", body.get("objetivos"));
        keep("tutorialRequest", family, body);
        return ok();
    }

    private Object tutorialPoll(String family, Map<String, Object> body) {
        if (body == null) {
            throw new Fail(400, "no body");
        }
        Map<String, Object> poll = null;
        for (Map<String, Object> n : table("notifications")) {
            boolean byInbox = body.get("idNotificacionesInbox") != null
                    && str(body.get("idNotificacionesInbox")).equals(str(n.get("idNotificacionesInbox")));
            boolean byPoll = body.get("idNotificacionesInbox") == null && body.get("idEncuesta") != null
                    && str(body.get("idEncuesta")).equals(str(n.get("idEncuesta")))
                    && str(body.get("idTutoria")).equals(str(n.get("idTutoria")));
            if ((byInbox || byPoll) && "ENCUESTA".equals(n.get("tipo")) && family.equals(str(n.get("codigoFamilia")))) {
                poll = n;
            }
        }
        if (poll == null) {
            throw new Fail(404, "no tutorial poll for this family");
        }
        if (Boolean.TRUE.equals(poll.get("_answered"))) {
            throw new Fail(409, "poll already answered");
        }
        poll.put("_answered", true);
        poll.put("isRead", true);
        keep("tutorialPoll", family, body);
        return ok();
    }

    private Map<String, Object> familyTutorial(String family, Object id) {
        Map<String, Object> tutorial = find("tutorials", "idTutoria", lng(id));
        if (tutorial == null || !family.equals(str(tutorial.get("codigoFamilia")))) {
            throw new Fail(404, "no tutorial " + id + " of this family");
        }
        return tutorial;
    }

    /** 409 unless the tutorial is in one of the states. */
    private static void state(Map<String, Object> tutorial, String... states) {
        for (String s : states) {
            if (s.equals(tutorial.get("estado"))) {
                return;
            }
        }
        throw new Fail(409, "tutorial " + tutorial.get("idTutoria") + " is " + tutorial.get("estado"));
    }

    /** Tutorials sent with has_badge: an unread notification names them. */
    private List<Object> tutorials(List<Map<String, Object>> list) {
        list.sort(Comparator.comparing((Map<String, Object> t) -> lng(t.get("fxTutoria"))));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> tutorial : list) {
            Map<String, Object> row = out(tutorial);
            boolean badge = false;
            for (Map<String, Object> n : rows("notifications", "idTutoria", lng(tutorial.get("idTutoria")))) {
                badge |= !Boolean.TRUE.equals(n.get("isRead"));
            }
            row.put("has_badge", badge);
            result.add(row);
        }
        return result;
    }

    // ---- calendar, menus ----

    private Object events(String family, long idSchedule, long from, long to) {
        Map<String, Object> type = find("calendarTypes", "idSchedule", idSchedule);
        if (type == null && idSchedule != -1) {
            throw new Fail(404, "no calendar " + idSchedule);
        }
        boolean all = type == null || "ALL".equals(type.get("calendarCode"));
        Set<Long> centres = centres(family);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> event : table("events")) {
            if ((all || lng(event.get("idSchedule")) == idSchedule)
                    && (event.get("_idCentro") == null || centres.contains(lng(event.get("_idCentro"))))
                    && lng(event.get("hourInit")) <= to && lng(event.get("hourFinish")) >= from) {
                list.add(event);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> e) -> lng(e.get("hourInit"))));
        return out(list);
    }

    /** Menus of the centre on the days from..to (whole days). */
    private Object menus(long idCenter, long from, long to) {
        long start = startOfDay(day(from));
        long end = startOfDay(day(to).plusDays(1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> menu : rows("menus", "idCentro", idCenter)) {
            long at = lng(menu.get("fxMenu"));
            if (at >= start && at < end) {
                list.add(menu);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> lng(m.get("fxMenu"))));
        return out(list);
    }

    // ---- routes ----

    private Map<String, Object> route(String family, Object id) {
        Map<String, Object> route = find("routes", "idRuta", id instanceof String ? num((String) id) : lng(id));
        if (route == null || !centres(family).contains(lng(route.get("idCentro")))) {
            throw new Fail(404, "no route " + id + " of this family's centres");
        }
        return route;
    }

    private List<Map<String, Object>> stops(long idRoute) {
        List<Map<String, Object>> list = rows("stops", "_idRuta", idRoute);
        list.sort(Comparator.comparing((Map<String, Object> s) -> lng(s.get("order"))));
        return list;
    }

    private Map<String, Object> routeOut(Map<String, Object> route) {
        Map<String, Object> row = out(route);
        List<Map<String, Object>> stops = stops(lng(route.get("idRuta")));
        row.put("polilinea", polyline(stops));
        row.put("busStopList", out(stops));
        return row;
    }

    /**
     * Rows of ruta/familia: one per (route, stop, type, child) for the family's children of the
     * current year, from their usual rides (routeStudents) with the stored route changes applied.
     * Days before today: END/HA_LLEGADO; after: NOT_INIT/PDTE_RECOGER; today: the route's _today.
     * A stored route absence makes the child "NA". Only days within 30 days of today have rows.
     */
    @SuppressWarnings("unchecked")
    private Object routeStatus(String family, LocalDate day) {
        List<Object> list = new ArrayList<>();
        if (Math.abs(ChronoUnit.DAYS.between(today, day)) > 30) {
            return list;
        }
        for (Map<String, Object> student : familyStudents(family)) {
            long idStudent = lng(student.get("idAlumno"));
            for (Map<String, Object> ride : rows("routeStudents", "idAlumno", idStudent)) {
                String type = (String) ride.get("tipoRuta");
                long idRoute = lng(ride.get("idRuta"));
                long idStop = lng(ride.get("idParada"));
                for (Map<String, Object> change : stored.getOrDefault("routeChange", new ArrayList<>())) {
                    if (lng(change.get("idAlumno")) == idStudent && type.equals(change.get("tipoRuta")) && covers(change, day)) {
                        idRoute = lng(change.get("idRuta"));
                        idStop = lng(change.get("idParada"));
                    }
                }
                Map<String, Object> route = find("routes", "idRuta", idRoute);
                Map<String, Object> stop = find("stops", "idParada", idStop);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("idRuta", idRoute);
                row.put("idParada", idStop);
                row.put("nombreRuta", route.get("nombre"));
                row.put("nombreParada", stop.get("nombre"));
                row.put("tipoRuta", type);
                if (day.isBefore(today)) {
                    row.put("estadoRuta", "END");
                    row.put("estadoAlumno", "HA_LLEGADO");
                } else if (day.isAfter(today)) {
                    row.put("estadoRuta", "NOT_INIT");
                    row.put("estadoAlumno", "PDTE_RECOGER");
                } else {
                    row.putAll((Map<String, Object>) route.get("_today"));
                }
                row.put("horaLlegada", stop.get("horaLlegada"));
                row.putIfAbsent("busLost", false);
                row.put("fx", at(day, (String) stop.get("horaLlegada")));
                row.put("idAlumno", idStudent);
                row.put("nombreAlumno", student.get("nombre") + " " + student.get("apellido1") + " " + student.get("apellido2"));
                for (Map<String, Object> absence : stored.getOrDefault("routeAbsence", new ArrayList<>())) {
                    Object absenceType = absence.get("tipoRuta");
                    if (lng(absence.get("idAlumno")) == idStudent && covers(absence, day)
                            && (absenceType == null || "AMBAS".equals(absenceType) || type.equals(absenceType))) {
                        row.put("estadoAlumno", "NA");
                    }
                }
                row.put("observaciones", observations.get(idRoute + "/" + idStudent + "/" + day));
                list.add(out(row));
            }
        }
        return list;
    }

    /**
     * Where the bus of the route is at the given time: at the first stop before its time, at the
     * last stop after its time, else on the straight line between the two stops whose arrival
     * times ("HH:mm") enclose that time of day.
     */
    private Map<String, Object> tracing(Map<String, Object> route, long millis) {
        List<Map<String, Object>> stops = stops(lng(route.get("idRuta")));
        ZonedDateTime time = Instant.ofEpochMilli(millis).atZone(zone);
        double minute = time.getHour() * 60 + time.getMinute() + time.getSecond() / 60.0;
        Map<String, Object> last = null;
        Map<String, Object> next = stops.get(0);
        double fraction = 0;
        for (int i = 0; i < stops.size(); i++) {
            double arrival = minutes((String) stops.get(i).get("horaLlegada"));
            if (arrival <= minute) {
                last = stops.get(i);
                next = i + 1 < stops.size() ? stops.get(i + 1) : stops.get(i);
                double nextArrival = minutes((String) next.get("horaLlegada"));
                fraction = nextArrival > arrival ? (minute - arrival) / (nextArrival - arrival) : 0;
            }
        }
        Map<String, Object> from = last != null ? last : next;
        Map<String, Object> tracing = new LinkedHashMap<>();
        tracing.put("idSeguimiento", lng(route.get("idRuta")) * 100000 + time.toLocalDate().toEpochDay() % 100000);
        tracing.put("idRuta", route.get("idRuta"));
        tracing.put("lng", Math.round((dbl(from.get("lng")) + (dbl(next.get("lng")) - dbl(from.get("lng"))) * fraction) * 1e6) / 1e6);
        tracing.put("ltd", Math.round((dbl(from.get("lat")) + (dbl(next.get("lat")) - dbl(from.get("lat"))) * fraction) * 1e6) / 1e6);
        tracing.put("lastStop", last == null ? null : last.get("idParada"));
        tracing.put("nextStop", next.get("idParada"));
        tracing.put("nameLastStop", last == null ? null : last.get("nombre"));
        tracing.put("nameNextStop", next.get("nombre"));
        tracing.put("polilinea", polyline(stops));
        return out(tracing);
    }

    /** Google's encoded polyline of the stops, in order. */
    private static String polyline(List<Map<String, Object>> stops) {
        StringBuilder text = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (Map<String, Object> stop : stops) {
            long lat = Math.round(dbl(stop.get("lat")) * 1e5);
            long lng = Math.round(dbl(stop.get("lng")) * 1e5);
            encode(lat - lastLat, text);
            encode(lng - lastLng, text);
            lastLat = lat;
            lastLng = lng;
        }
        return text.toString();
    }

    private static void encode(long value, StringBuilder text) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            text.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        text.append((char) (v + 63));
    }

    // ---- incidences ----

    /** The family's incidence; 409 once its poll has been answered. */
    private Map<String, Object> incidence(String family, String id) {
        Map<String, Object> incidence = find("incidences", "idIncidencia", num(id));
        if (incidence == null || !family.equals(str(incidence.get("codigoFamilia")))) {
            throw new Fail(404, "no incidence " + id + " of this family");
        }
        if (Boolean.TRUE.equals(incidence.get("_answered"))) {
            throw new Fail(409, "incidence " + id + " already answered");
        }
        return incidence;
    }

    // ---- family filters ----

    private Map<String, Object> familyRow(String family) {
        for (Map<String, Object> f : table("families")) {
            if (family.equals(str(f.get("codigoFamilia")))) {
                return f;
            }
        }
        throw new Fail(404, "no family " + family);
    }

    private static void checkFamily(String family, String code) {
        if (!family.equals(code)) {
            throw new Fail(404, "no family " + code + " for this session");
        }
    }

    /** The family's children in the current year. */
    private List<Map<String, Object>> familyStudents(String family) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> student : table("students")) {
            if (currentYear.equals(student.get("_year")) && family.equals(str(student.get("codigoFamilia")))) {
                list.add(student);
            }
        }
        return list;
    }

    /** The id of a child of the family (any year); 404 otherwise. */
    private long student(String family, Object id) {
        long idStudent = id instanceof String ? num((String) id) : lng(id);
        for (Map<String, Object> student : table("students")) {
            if (lng(student.get("idAlumno")) == idStudent && family.equals(str(student.get("codigoFamilia")))) {
                return idStudent;
            }
        }
        throw new Fail(404, "no student " + id + " of this family");
    }

    private Set<Long> centres(String family) {
        Set<Long> centres = new HashSet<>();
        for (Map<String, Object> student : table("students")) {
            if (family.equals(str(student.get("codigoFamilia")))) {
                centres.add(lng(student.get("idCentro")));
            }
        }
        return centres;
    }

    private long centre(String family, String id) {
        long idCenter = num(id);
        if (!centres(family).contains(idCenter)) {
            throw new Fail(404, "no centre " + id + " of this family");
        }
        return idCenter;
    }

    // ---- tables and values ----

    private List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<Map<String, Object>> rows(String table, String key, long value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && lng(row.get(key)) == value) {
                list.add(row);
            }
        }
        return list;
    }

    private Map<String, Object> find(String table, String key, long value) {
        List<Map<String, Object>> list = rows(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Keeps a copy of what was sent, with the session's family, under a kind. */
    private Map<String, Object> keep(String kind, String family, Map<String, Object> body) {
        Map<String, Object> item = new LinkedHashMap<>(body);
        item.put("sessionFamily", family);
        item.put("receivedAt", System.currentTimeMillis());
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        return item;
    }

    private static Object need(Map<String, Object> body, String key) {
        if (body == null || body.get(key) == null) {
            throw new Fail(400, key + " is missing");
        }
        return body.get(key);
    }

    /** fxFrom and fxTo of a body, fxFrom <= fxTo, at most a year apart. */
    private long[] range(Map<String, Object> body) {
        long from = lng(need(body, "fxFrom"));
        long to = lng(need(body, "fxTo"));
        if (to < from || to - from > 366 * DAY_MS) {
            throw new Fail(400, "bad fxFrom/fxTo");
        }
        return new long[]{from, to};
    }

    private boolean covers(Map<String, Object> item, LocalDate day) {
        return !day.isBefore(day(lng(item.get("fxFrom")))) && !day.isAfter(day(lng(item.get("fxTo"))));
    }

    private static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    /** A copy without the server's own "_" keys and without nulls. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> out(Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (!entry.getKey().startsWith("_") && entry.getValue() != null) {
                copy.put(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    private static List<Object> out(List<Map<String, Object>> rows) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(out(row));
        }
        return list;
    }

    private static long num(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + text);
        }
    }

    private static long lng(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return num((String) value);
        }
        throw new Fail(400, "not a number: " + value);
    }

    private static double dbl(Object value) {
        return ((Number) value).doubleValue();
    }

    private static String str(Object value) {
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
    }

    // ---- dates ----

    private LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
    }

    private long startOfDay(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private long at(LocalDate day, String hhmm) {
        return LocalDateTime.of(day, LocalTime.parse(hhmm.length() == 4 ? "0" + hhmm : hhmm)).atZone(zone).toInstant().toEpochMilli();
    }

    private static double minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The seed with its date macros and "{base}" resolved. */
    @SuppressWarnings("unchecked")
    private Object resolve(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                entry.setValue(resolve(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolve(list.get(i)));
            }
        } else if (value instanceof String) {
            String text = ((String) value).replace("{base}", base);
            return text.startsWith("@") ? macro(text) : text;
        }
        return value;
    }

    private Object macro(String text) {
        Matcher m;
        LocalDate day;
        if ((m = DAY_MACRO.matcher(text)).matches()) {
            int n = Integer.parseInt(m.group(2).replace("+", ""));
            day = today;
            if (m.group(1).equals("D")) {
                day = day.plusDays(n);
            }
            for (int i = 0; m.group(1).equals("B") && i < Math.abs(n); i++) {
                do {
                    day = day.plusDays(Integer.signum(n));
                } while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
            }
            return epoch(day, m.group(3), m.group(4));
        }
        if ((m = WEEK_MACRO.matcher(text)).matches()) {
            day = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                    .plusWeeks(Integer.parseInt(m.group(1).replace("+", ""))).plusDays(Integer.parseInt(m.group(2)) - 1);
            return epoch(day, m.group(3), m.group(4));
        }
        if ((m = MONTH_MACRO.matcher(text)).matches()) {
            LocalDate month = today.withDayOfMonth(1).plusMonths(Integer.parseInt(m.group(1).replace("+", "")));
            day = month.withDayOfMonth(Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth()));
            return epoch(day, m.group(3), m.group(4));
        }
        if ((m = DATE_MACRO.matcher(text)).matches()) {
            return epoch(LocalDate.parse(m.group(1)), m.group(2), m.group(3));
        }
        if ((m = NUMBER_MACRO.matcher(text)).matches()) {
            LocalDate month = today.withDayOfMonth(1).plusMonths(Integer.parseInt(m.group(2).replace("+", "")));
            return (long) (m.group(1).equals("YEAR") ? month.getYear() : month.getMonthValue());
        }
        return text;
    }

    private long epoch(LocalDate day, String hour, String minute) {
        LocalTime time = hour == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute));
        return LocalDateTime.of(day, time).atZone(zone).toInstant().toEpochMilli();
    }
}
