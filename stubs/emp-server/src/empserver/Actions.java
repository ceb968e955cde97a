// A small working replacement of the EMP API server, for tests and local runs. Not the real server.
// This file holds the actions: each reads the request data, works on the in-memory state (tables
// kept as JSON arrays, seeded from data.json) and answers the "result" object.
package empserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Actions {
    /** The uploaded "file" part of a multipart request. */
    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        ApiError(String code) {
            super(code);
        }
    }

    /** Stored fields and their types: i int, l long, d double, b boolean, s string. */
    private static final Map<String, Character> ORDER = spec("type:i client_id:i service_type:i removal_type:i"
            + " device_type_id:i model_id:i vehicle_type:i geret_type_id:i geret_id:i old_geret_id:i sim_program:i"
            + " technician_id:i user_id:i status:i suggested_date_start:l suggested_date_end:l suggested_time_start:l"
            + " suggested_time_end:l arranged_date:l execution_date:l order_number:s device_id:s device_serial_number:s"
            + " old_device_id:s old_device_serial_number:s defect_description:s contact:s phone_number:s contact2:s"
            + " phone_number2:s place:s vehicle_kind:s rn:s sim_telnum:s note:s accessories:s");
    private static final Map<String, Character> DOCUMENTATION = spec("execution_date:l duration:l probe_count:i"
            + " probe_1_length:i probe_2_length:i odometer:i additional_device_voltage_off:d additional_device_voltage_on:d"
            + " drive_distance:d impulses:b external_opto:b can_bus:b driver_registration:b driver_registration_buzzer:b"
            + " d8:b ids:b terminal:b mid:b gps_antenna:s gsm_antenna:s additional_device_name:s terminal_imei:s vin:s"
            + " mid_imei:s service_description:s defect_description:s");
    private static final Map<String, Character> INVOICE_ITEM = spec("storecard_id:s amount:i serial_number:s note:s");
    private static final Map<String, Character> SENSOR = spec("sensor_number:i crc:i serial_number:s label:s");
    private static final Map<String, Character> CALIBRATION = spec("fuel_tank_number:i n:i l:d");
    /** Set by the server, not by setOrder. */
    private static final List<String> ORDER_SERVER_SET = Arrays.asList("order_number", "user_id", "status");
    /** The client leaves these out of setOrder when they are empty or 0. */
    private static final List<String> ORDER_OMITTED_WHEN_EMPTY = Arrays.asList("device_id", "device_serial_number",
            "old_device_id", "old_device_serial_number", "geret_id", "old_geret_id");
    private static final JSONObject NONE = new JSONObject();
    private static final int SENT = 6;
    private static final int CLOSED = 7;
    private static final int MAX_ITEMS = 20;

    final JSONObject state;

    Actions(JSONObject state) {
        this.state = state;
    }

    JSONObject login(JSONObject d) throws JSONException {
        for (JSONObject u : rows("users")) {
            if (!s(u, "login").equals(s(d, "login")) || !EmpServer.sha1(s(u, "password")).equalsIgnoreCase(s(d, "password")))
                continue;
            if (!u.optBoolean("technician"))
                return EmpServer.error("not_technician");
            JSONObject user = new JSONObject().put("id", i(u, "id")).put("name", s(u, "name")).put("login", s(u, "login"));
            return new JSONObject().put("error", "").put("result", user);
        }
        return EmpServer.error("wrong_login");
    }

    JSONObject handle(String action, JSONObject d, int userId, Upload upload) throws JSONException {
        try {
            switch (action) {
                case "getOrders": return getOrders(userId);
                case "getOrder": return getOrder(d);
                case "setOrder": return setOrder(d, userId);
                case "deleteOrder": return deleteOrder(d);
                case "finishOrder":
                    order(d, "id").put("status", CLOSED);
                    return ok();
                case "setHandled":
                    order(d, "id").put("status", 4);
                    return ok();
                case "getAllModules": return list("modules", "modules", "id", "label", "name", "parent_id");
                case "getAllGeretTypes": return list("geret_types", "geret_types", "id", "name");
                case "getAttendanceDevicesModels": return deviceModels();
                case "getCustomers": return list("customers", "customers", "id", "meno");
                case "getSpeditionCompanies": return list("spedition_companies", "companies", "id", "label");
                case "getInvoiceItems": return getInvoiceItems(d);
                case "setInvoiceItem": return setInvoiceItem(d);
                case "deleteInvoiceItem": return delete("invoice_items", d);
                case "getDocumentation": return getDocumentation(d);
                case "setDocumentation": return setDocumentation(d);
                case "getPhotos": return children(d, "photos", "photos", "id", "file", "date");
                case "getPhoto": return ok().put("photo", s(photo(order(d, "id"), s(d, "file")), "image"));
                case "setPhoto": return setPhoto(upload);
                case "deletePhoto": return deletePhoto(d);
                case "setSignature": return setSignature(d, upload);
                case "getScheme": return getScheme(d);
                case "getTemperatureSensors": return children(d, "temperature_sensors", "temperature_sensors",
                        "id", "sensor_number", "crc", "serial_number", "label");
                case "setTemperatureSensor": return upsert("temperature_sensors", d, order(d, "order_id"), SENSOR);
                case "deleteTemperatureSensor": return delete("temperature_sensors", d);
                case "getFuelCalibrations": return children(d, "fuel_calibrations", "fuel_calibrations",
                        "id", "fuel_tank_number", "n", "l");
                case "setFuelCalibration":
                    return upsert("fuel_calibrations", d, order(d, "technician_order_id"), CALIBRATION);
                case "deleteFuelCalibration": return delete("fuel_calibrations", d);
                case "deleteAllFuelCalibrations": return deleteAllFuelCalibrations(d);
                case "getEcvs": return getEcvs(d);
                case "getGeretIds":
                    List<JSONObject> gerets = rows("gerets");
                    gerets.removeIf(g -> i(d, "geret_type_id") != 0 && i(d, "geret_type_id") != i(g, "geret_type_id"));
                    return lookup(d, gerets, "id", "id");
                case "getAttendanceDeviceIds": return lookup(d, rows("attendance_devices"), "serial_number", "id");
                case "getTelNums": return lookup(d, values(strings("sim_numbers")), "v", "v");
                case "getTerminalImeis": return lookup(d, values(strings("terminal_imeis")), "v", "v");
                case "getMidImeis": return lookup(d, values(strings("mid_imeis")), "v", "v");
                case "getStoreCards": return lookup(d, rows("store_cards"), "name", "id");
                case "getStoreCardSns": return getStoreCardSns(d);
                default: return EmpServer.error("unknown_action");
            }
        } catch (ApiError e) {
            return EmpServer.error(e.getMessage());
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    private JSONObject getOrders(int userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows("orders")) {
            if (i(o, "technician_id") != userId || i(o, "status") == SENT || i(o, "status") == CLOSED)
                continue;
            JSONObject e = new JSONObject();
            for (String k : new String[] { "id", "order_number", "type", "contact", "place", "arranged_date", "vehicle_kind",
                    "rn", "geret_type_id", "geret_id", "note", "execution_date", "status", "device_type_id" })
                e.put(k, o.opt(k));
            e.put("meno", customerName(i(o, "client_id")));
            e.put("sim", s(o, "sim_telnum"));
            e.put("suggested_date", span(dateText(l(o, "suggested_date_start")), dateText(l(o, "suggested_date_end"))));
            e.put("suggested_time", span(timeText(o, "suggested_time_start"), timeText(o, "suggested_time_end")));
            out.put(e);
        }
        return ok().put("orders", out);
    }

    private JSONObject getOrder(JSONObject d) throws JSONException, ApiError {
        JSONObject order = copy(order(d, "id"));
        JSONArray modules = (JSONArray) order.remove("modules");
        JSONArray companies = (JSONArray) order.remove("companies");
        order.put("company", customerName(i(order, "client_id")));
        return ok().put("order", order).put("modules", modules == null ? new JSONArray() : modules)
                .put("companies", companies == null ? new JSONArray() : companies);
    }

    private JSONObject setOrder(JSONObject d, int userId) throws JSONException, ApiError {
        JSONObject o;
        if (i(d, "id") == 0) {
            int id = nextId("orders");
            o = new JSONObject().put("id", id).put("order_number", "ZK-" + id).put("status", 10)
                    .put("user_id", i(d, "user_id") != 0 ? i(d, "user_id") : userId)
                    .put("modules", new JSONArray()).put("companies", new JSONArray());
            table("orders").put(o);
        } else
            o = order(d, "id");
        boolean fullForm = d.has("device_type_id");
        for (Map.Entry<String, Character> f : ORDER.entrySet()) {
            String k = f.getKey();
            if (d.has(k) ? !ORDER_SERVER_SET.contains(k) : fullForm && ORDER_OMITTED_WHEN_EMPTY.contains(k))
                o.put(k, typed(d, k, f.getValue()));
            else if (!o.has(k))
                o.put(k, typed(NONE, k, f.getValue()));
        }
        if (d.has("technician_order_state_id"))
            o.put("status", i(d, "technician_order_state_id"));
        if (i(o, "technician_id") == 0)
            o.put("technician_id", userId);
        for (String k : new String[] { "modules", "companies" }) {
            JSONArray sent = d.optJSONArray(k);
            JSONArray ids = new JSONArray();
            for (int n = 0; sent != null && n < sent.length(); n++)
                ids.put(toInt(sent.opt(n)));
            if (sent != null)
                o.put(k, ids);
        }
        return ok().put("id", i(o, "id"));
    }

    private JSONObject deleteOrder(JSONObject d) throws JSONException, ApiError {
        int id = i(order(d, "id"), "id");
        removeWhere("orders", o -> i(o, "id") == id);
        for (String t : new String[] { "documentation", "invoice_items", "temperature_sensors", "fuel_calibrations",
                "photos", "signatures" })
            removeWhere(t, o -> i(o, "order_id") == id);
        return ok();
    }

    // ---- catalogues ----------------------------------------------------------------------------

    private JSONObject list(String table, String key, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(table))
            out.put(pick(row, fields));
        return ok().put(key, out);
    }

    private JSONObject deviceModels() throws JSONException {
        JSONObject models = new JSONObject();
        for (JSONObject m : rows("device_models"))
            models.put(String.valueOf(i(m, "id")), s(m, "name"));
        return ok().put("device_types", models);
    }

    // ---- order children ------------------------------------------------------------------------

    private JSONObject children(JSONObject d, String table, String key, String... fields) throws JSONException, ApiError {
        int orderId = i(order(d, "id"), "id");
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(table))
            if (i(row, "order_id") == orderId)
                out.put(pick(row, fields));
        return ok().put(key, out);
    }

    private JSONObject getInvoiceItems(JSONObject d) throws JSONException, ApiError {
        JSONObject result = children(d, "invoice_items", "invoice_items", "id", "storecard_id", "amount", "serial_number", "note");
        JSONArray items = result.getJSONArray("invoice_items");
        for (int n = 0; n < items.length(); n++) {
            JSONObject item = items.getJSONObject(n);
            JSONObject card = storeCard(s(item, "storecard_id"));
            item.put("storecard_name", card == null ? "" : s(card, "name"));
        }
        return result;
    }

    private JSONObject setInvoiceItem(JSONObject d) throws JSONException, ApiError {
        if (storeCard(s(d, "storecard_id")) == null)
            throw new ApiError("store_card_not_found");
        return upsert("invoice_items", d, order(d, "order_id"), INVOICE_ITEM);
    }

    private JSONObject deleteAllFuelCalibrations(JSONObject d) throws JSONException, ApiError {
        int orderId = i(order(d, "technician_order_id"), "id");
        int tank = i(d, "fuel_tank_number");
        removeWhere("fuel_calibrations", c -> i(c, "order_id") == orderId && i(c, "fuel_tank_number") == tank);
        return ok();
    }

    private JSONObject getDocumentation(JSONObject d) throws JSONException, ApiError {
        JSONObject order = order(d, "id");
        JSONObject stored = find("documentation", "order_id", i(order, "id"));
        JSONObject doc = stored != null ? copy(stored) : new JSONObject();
        if (stored == null) {
            for (Map.Entry<String, Character> f : DOCUMENTATION.entrySet())
                doc.put(f.getKey(), typed(NONE, f.getKey(), f.getValue()));
            doc.put("execution_date", JSONObject.NULL).put("defect_description", s(order, "defect_description"));
        }
        doc.remove("order_id");
        return ok().put("documentation", doc);
    }

    private JSONObject setDocumentation(JSONObject d) throws JSONException, ApiError {
        int orderId = i(order(d, "id"), "id");
        if (!s(d, "terminal_imei").isEmpty() && !strings("terminal_imeis").contains(s(d, "terminal_imei")))
            throw new ApiError("wrong_terminal_imei");
        if (!s(d, "mid_imei").isEmpty() && !strings("mid_imeis").contains(s(d, "mid_imei")))
            throw new ApiError("wrong_mid_imei");
        JSONObject doc = find("documentation", "order_id", orderId);
        if (doc == null)
            table("documentation").put(doc = new JSONObject().put("order_id", orderId));
        for (Map.Entry<String, Character> f : DOCUMENTATION.entrySet())
            doc.put(f.getKey(), typed(d, f.getKey(), f.getValue()));
        return ok();
    }

    // ---- photos, signature, scheme -------------------------------------------------------------

    private JSONObject photo(JSONObject order, String file) throws ApiError {
        String prefix = i(order, "id") + "_";
        for (JSONObject p : rows("photos"))
            if (i(p, "order_id") == i(order, "id") && (s(p, "file").equals(file) || (prefix + s(p, "file")).equals(file)))
                return p;
        throw new ApiError("photo_not_found");
    }

    private JSONObject setPhoto(Upload upload) throws JSONException, ApiError {
        JSONObject order = uploadOrder(upload);
        String file = upload.name.replace(i(order, "id") + "_", "");
        JSONObject photo = null;
        try {
            photo = photo(order, file);
        } catch (ApiError e) {
            photo = new JSONObject().put("id", nextId("photos")).put("order_id", i(order, "id")).put("file", file);
            table("photos").put(photo);
        }
        photo.put("date", System.currentTimeMillis() / 1000L).put("image", Base64.getEncoder().encodeToString(upload.bytes));
        return ok().put("id", i(photo, "id"));
    }

    private JSONObject deletePhoto(JSONObject d) throws JSONException, ApiError {
        JSONObject photo = photo(order(d, "id"), s(d, "file"));
        removeWhere("photos", p -> p == photo);
        return ok();
    }

    private JSONObject setSignature(JSONObject d, Upload upload) throws JSONException, ApiError {
        JSONObject order = uploadOrder(upload);
        int orderId = i(order, "id");
        if (find("photos", "order_id", orderId) == null)
            throw new ApiError("no_photo_documentation");
        removeWhere("signatures", sig -> i(sig, "order_id") == orderId);
        table("signatures").put(new JSONObject().put("order_id", orderId).put("name", s(d, "name")).put("file", upload.name)
                .put("date", System.currentTimeMillis() / 1000L).put("image", Base64.getEncoder().encodeToString(upload.bytes)));
        order.put("status", 5);
        return ok();
    }

    /** The order an upload belongs to: the digits before the first "_" of its file name. */
    private JSONObject uploadOrder(Upload upload) throws ApiError {
        if (upload == null)
            throw new ApiError("no_file");
        int cut = upload.name.indexOf('_');
        JSONObject order = find("orders", "id", cut > 0 ? toInt(upload.name.substring(0, cut)) : 0);
        if (order == null)
            throw new ApiError("order_not_found");
        return order;
    }

    private JSONObject getScheme(JSONObject d) throws JSONException, ApiError {
        JSONObject schemes = state.optJSONObject("schemes");
        String key = String.valueOf(i(order(d, "id"), "geret_type_id"));
        if (schemes == null || (!schemes.has(key) && !schemes.has("0")))
            throw new ApiError("scheme_not_found");
        return ok().put("scheme", schemes.has(key) ? schemes.getString(key) : schemes.getString("0"));
    }

    // ---- autocomplete lookups ------------------------------------------------------------------

    /** The plates of the orders and of the known vehicles, of the client when one is given. */
    private JSONObject getEcvs(JSONObject d) throws JSONException {
        Set<String> ecvs = new LinkedHashSet<>();
        for (JSONObject o : rows("orders"))
            if (!s(o, "rn").isEmpty() && (i(d, "client_id") == 0 || i(d, "client_id") == i(o, "client_id")))
                ecvs.add(s(o, "rn"));
        for (JSONObject v : rows("ecvs"))
            if (i(d, "client_id") == 0 || i(d, "client_id") == i(v, "client_id"))
                ecvs.add(s(v, "ecv"));
        return lookup(d, values(ecvs), "v", "v");
    }

    private JSONObject getStoreCardSns(JSONObject d) throws JSONException {
        JSONObject card = storeCard(s(d, "store_card_id"));
        JSONArray sns = card == null ? null : card.optJSONArray("sns");
        List<String> list = new ArrayList<>();
        for (int n = 0; sns != null && n < sns.length(); n++)
            list.add(sns.optString(n));
        return lookup(d, values(list), "v", "v");
    }

    private static List<JSONObject> values(Collection<String> values) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (String v : values)
            rows.add(new JSONObject().put("v", v));
        return rows;
    }

    /** Rows whose name field contains data.search (ignoring case) as {name, alias, type}, at most 20. */
    private JSONObject lookup(JSONObject d, List<JSONObject> rows, String name, String alias) throws JSONException {
        String search = s(d, "search").toLowerCase();
        JSONArray items = new JSONArray();
        for (JSONObject row : rows)
            if (items.length() < MAX_ITEMS && s(row, name).toLowerCase().contains(search))
                items.put(new JSONObject().put("name", s(row, name)).put("alias", s(row, alias)).put("type", i(row, "type")));
        return ok().put("items", items);
    }

    // ---- state helpers -------------------------------------------------------------------------

    private JSONArray table(String name) throws JSONException {
        JSONArray t = state.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            state.put(name, t);
        }
        return t;
    }

    private List<JSONObject> rows(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = state.optJSONArray(name);
        for (int n = 0; t != null && n < t.length(); n++)
            if (t.optJSONObject(n) != null)
                out.add(t.optJSONObject(n));
        return out;
    }

    private List<String> strings(String name) {
        List<String> out = new ArrayList<>();
        JSONArray t = state.optJSONArray(name);
        for (int n = 0; t != null && n < t.length(); n++)
            out.add(t.optString(n));
        return out;
    }

    private JSONObject find(String table, String key, int value) {
        for (JSONObject row : rows(table))
            if (i(row, key) == value)
                return row;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject row : rows(table))
            max = Math.max(max, i(row, "id"));
        return max + 1;
    }

    private void removeWhere(String table, Predicate<JSONObject> test) throws JSONException {
        JSONArray t = table(table);
        for (int n = t.length() - 1; n >= 0; n--)
            if (t.opt(n) instanceof JSONObject && test.test(t.optJSONObject(n)))
                t.remove(n);
    }

    /** Stores the fields into the row with data.id, or into a new row when the id is 0 or absent. */
    private JSONObject upsert(String table, JSONObject d, JSONObject order, Map<String, Character> fields)
            throws JSONException, ApiError {
        JSONObject row;
        if (i(d, "id") == 0)
            table(table).put(row = new JSONObject().put("id", nextId(table)));
        else if ((row = find(table, "id", i(d, "id"))) == null)
            throw new ApiError(table.replaceAll("s$", "") + "_not_found");
        row.put("order_id", i(order, "id"));
        for (Map.Entry<String, Character> f : fields.entrySet())
            row.put(f.getKey(), typed(d, f.getKey(), f.getValue()));
        return ok().put("id", i(row, "id"));
    }

    private JSONObject delete(String table, JSONObject d) throws JSONException, ApiError {
        int id = i(d, "id");
        if (find(table, "id", id) == null)
            throw new ApiError(table.replaceAll("s$", "") + "_not_found");
        removeWhere(table, row -> i(row, "id") == id);
        return ok();
    }

    private JSONObject order(JSONObject d, String key) throws ApiError {
        JSONObject order = find("orders", "id", i(d, key));
        if (order == null)
            throw new ApiError("order_not_found");
        return order;
    }

    private JSONObject storeCard(String id) {
        for (JSONObject c : rows("store_cards"))
            if (String.valueOf(i(c, "id")).equals(id.trim()))
                return c;
        return null;
    }

    private String customerName(int id) {
        JSONObject c = find("customers", "id", id);
        return c == null ? "" : s(c, "meno");
    }

    private static String dateText(long seconds) {
        if (seconds == 0)
            return "";
        return DateTimeFormatter.ofPattern("dd.MM.yyyy").format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    private static String timeText(JSONObject o, String key) {
        long s = l(o, key);
        return s == 0 ? "" : String.format("%02d:%02d", s / 3600 % 24, s / 60 % 60);
    }

    private static String span(String from, String to) {
        return to.isEmpty() || to.equals(from) ? from : from + " - " + to;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", "").put("result", "ok");
    }

    private static JSONObject pick(JSONObject row, String... fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : fields)
            out.put(f, row.opt(f));
        return out;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static Map<String, Character> spec(String text) {
        Map<String, Character> fields = new LinkedHashMap<>();
        for (String field : text.split(" "))
            fields.put(field.substring(0, field.length() - 2), field.charAt(field.length() - 1));
        return fields;
    }

    /** The value of data[key] as the given type; a missing key gives 0, 0.0, false or "". */
    private static Object typed(JSONObject d, String key, char type) {
        switch (type) {
            case 'i': return i(d, key);
            case 'l': return l(d, key);
            case 'd': return dbl(d, key);
            case 'b': return b(d, key);
            default: return s(d, key);
        }
    }

    // ---- value readers: numbers may come as strings, missing values read as 0, "" or false ----

    static String s(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    static int i(JSONObject o, String key) {
        return toInt(o.opt(key));
    }

    static long l(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        return (long) dbl(o, key);
    }

    static double dbl(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(s(o, key).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    static boolean b(JSONObject o, String key) {
        String v = s(o, key).trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    static int toInt(Object v) {
        if (v instanceof Number)
            return ((Number) v).intValue();
        try {
            return v == null ? 0 : (int) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
