package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gate-in entry (form data, vehicle search, save), the gate-in list, and the vehicle gate passes
 * with their view and gate-out. A gate-in stores a gate log in gate_logs with its own gate pass
 * (status 8340, gate-out pending); the gate-out moves that pass to 8341 (gated out).
 */
class Gate {

    static final int PENDING = 8340, GATED_OUT = 8341;
    static final String ATTACHMENTS = "storage/app/public/gigo/gate_in/attachments";

    static void register(WorkshopServer server) {
        server.routes.put("gate_in_form_data", r -> {
            JsonObject types = new JsonObject();
            for (JsonElement type : server.list("inventory_types")) {
                types.add(Account.text(type.getAsJsonObject(), "id"), type);
            }
            Map<String, Object> extras = new LinkedHashMap<>();
            extras.put("reading_type_list", server.list("reading_types"));
            extras.put("trade_plate_number_list", server.list("trade_plates"));
            extras.put("inventory_type_list", types);
            return Map.of("success", true, "extras", extras);
        });
        // The app reads a bare array here.
        server.routes.put("gatelog/vehicle/search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement vehicle : server.list("vehicles")) {
                if (matches(vehicle.getAsJsonObject(), r.get("key"), "registration_number", "chassis_number", "engine_number")) {
                    found.add(vehicle);
                }
            }
            return found;
        });
        server.routes.put("gigo_pkg/gate_log/save", r -> save(server, r));
        server.routes.put("gate_in_entry/card_list", r -> {
            JsonObject advisor = server.find("users", r.get("service_advisor_id"));
            List<Object> rows = new ArrayList<>();
            for (JsonObject log : newestFirst(server)) {
                if (advisor != null && text(advisor.getAsJsonObject("employee"), "outlet_id").equals(text(log, "outlet_id"))
                        && matches(log, r.get("search_key"), "number", "registration_number", "chassis_number", "engine_number")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String key : new String[]{"number", "registration_number", "chassis_number", "engine_number", "model_name", "outlet", "region", "state"}) {
                        row.put(key, text(log, key));
                    }
                    row.put("gate_in_date", text(log, "gate_in_date") + ", " + text(log, "gate_in_time"));
                    row.put("status", text(log.getAsJsonObject("gate_pass"), "status"));
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "vehicle_gate_pass_list", page(rows, r));
        });
        server.routes.put("vehicle_gate_pass_list", r -> {
            List<Object> rows = new ArrayList<>();
            for (JsonObject log : newestFirst(server)) {
                JsonObject pass = log.getAsJsonObject("gate_pass");
                if (matches(log, r.get("search_key"), "number", "registration_number", "trade_plate_number", "driver_name")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("gate_log_id", log.get("id"));
                    row.put("gate_pass_no", text(pass, "number"));
                    row.put("registration_number", shownNumber(log));
                    row.put("date_and_time", text(log, "gate_in_date") + ", " + text(log, "gate_in_time"));
                    for (String key : new String[]{"driver_name", "driver_mobile_number", "model_name"}) {
                        row.put(key, text(log, key));
                    }
                    row.put("job_card_number", text(server.find("job_cards", text(log, "job_card_id")), "job_card_number"));
                    row.put("status", text(pass, "status"));
                    row.put("status_id", pass.get("status_id"));
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "vehicle_gate_passes", page(rows, r));
        });
        server.routes.put("vehicle_gate_pass_view", r -> {
            JsonObject log = server.find("gate_logs", r.get("gate_log_id"));
            return log == null ? Account.failure("Gate pass not found") : view(server, log);
        });
        server.routes.put("vehicle_gate_out_save", r -> {
            JsonObject log = server.find("gate_logs", r.get("gate_log_id"));
            if (log == null) {
                return Account.failure("Gate pass not found");
            }
            JsonObject pass = log.getAsJsonObject("gate_pass");
            if (pass.get("status_id").getAsInt() != PENDING) {
                return Account.failure("The vehicle has already gated out");
            }
            log.addProperty("gate_out_date", WorkshopServer.today());
            log.addProperty("gate_out_time", time());
            log.addProperty("gate_out_remarks", r.get("remarks"));
            log.add("gate_out_inventory_items", items(r));
            store(server, r, log, "security_signature", "gate_out_security_signature");
            store(server, r, log, "driver_signature", "gate_out_driver_signature");
            pass.addProperty("status_id", GATED_OUT);
            pass.addProperty("status", "Gated Out");
            Map<String, Object> data = Map.of("gate_pass_no", text(pass, "number"), "registration_number", shownNumber(log));
            return Map.of("success", true, "message", "Gate Out Success", "gate_out_data", data);
        });
    }

    /** Stores a gate-in: the vehicle found by id or registered anew, the gate log and its gate pass. */
    private static Object save(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject vehicle;
        String plate = "";
        if (r.get("search_type").equals("1")) {
            vehicle = server.find("vehicles", r.get("vehicle_id"));
            if (vehicle == null) {
                return Account.failure("The selected vehicle is invalid.");
            }
        } else {
            if (r.get("is_registered").equals("0")) {
                JsonObject tradePlate = server.find("trade_plates", r.get("trade_plate_number"));
                if (tradePlate == null) {
                    return Account.failure("The selected trade plate number is invalid.");
                }
                plate = text(tradePlate, "trade_plate_number");
            }
            for (JsonElement element : server.list("vehicles")) {
                JsonObject other = element.getAsJsonObject();
                if (!r.get("registration_number").isEmpty() && plain(text(other, "registration_number")).equals(plain(r.get("registration_number")))) {
                    return Account.failure("The registration number has already been taken.");
                }
                if (!r.get("chassis_number").isEmpty() && text(other, "chassis_number").equalsIgnoreCase(r.get("chassis_number"))) {
                    return Account.failure("The chassis number has already been taken.");
                }
            }
            vehicle = new JsonObject();
            vehicle.addProperty("id", server.nextId());
            vehicle.addProperty("registration_number", r.get("registration_number"));
            server.list("vehicles").add(vehicle);
        }
        // The vehicle keeps what this gate-in tells of it: numbers it lacked, reading, driver.
        for (String key : new String[]{"chassis_number", "engine_number"}) {
            if (text(vehicle, key).isEmpty()) {
                vehicle.addProperty(key, r.get(key));
            }
        }
        vehicle.add("km_reading_type", server.find("reading_types", r.get("km_reading_type_id")));
        vehicle.addProperty("km_reading", Double.parseDouble(r.get("km_reading")));
        vehicle.addProperty("hr_reading", Double.parseDouble(r.get("hr_reading")));
        vehicle.addProperty("driver_name", r.get("driver_name"));
        vehicle.addProperty("driver_mobile_number", r.get("driver_mobile_number"));

        JsonObject outlet = server.find("outlets", text(r.user.getAsJsonObject("employee"), "outlet_id"));
        JsonObject log = new JsonObject();
        int id = server.nextId();
        String number = String.format("GI-%04d", server.list("gate_logs").size() + 1);
        log.addProperty("id", id);
        log.addProperty("number", number);
        // The gate-in opens the vehicle's job order (its inward), waiting to be initiated.
        log.addProperty("status_id", 8460);
        log.addProperty("status_name", "Inward Pending");
        log.addProperty("gate_in_date", WorkshopServer.today());
        log.addProperty("gate_in_time", time());
        log.addProperty("vehicle_id", vehicle.get("id").getAsInt());
        log.addProperty("registration_number", text(vehicle, "registration_number"));
        log.addProperty("chassis_number", text(vehicle, "chassis_number"));
        log.addProperty("engine_number", text(vehicle, "engine_number"));
        log.addProperty("model_name", vehicle.has("model") ? text(vehicle.getAsJsonObject("model"), "model_name") : "");
        log.addProperty("is_registered", r.get("is_registered"));
        log.addProperty("trade_plate_number", plate);
        for (String key : new String[]{"km_reading_type_id", "km_reading", "hr_reading", "driver_name", "driver_mobile_number", "gate_in_remarks"}) {
            log.addProperty(key, r.get(key));
        }
        log.addProperty("outlet_id", outlet.get("id").getAsInt());
        log.addProperty("outlet", text(outlet, "name"));
        for (JsonElement region : server.list("outlet_regions")) {
            if (text(region.getAsJsonObject(), "outlet_id").equals(text(outlet, "id"))) {
                log.addProperty("region", text(region.getAsJsonObject(), "region"));
                log.addProperty("state", text(region.getAsJsonObject(), "state"));
            }
        }
        log.addProperty("created_by_id", r.user.get("id").getAsInt());
        for (String part : new String[]{"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment", "security_signature", "driver_signature"}) {
            store(server, r, log, part, part);
        }
        log.add("vehicle_inventory_items", items(r));
        JsonObject pass = new JsonObject();
        pass.addProperty("id", id);
        pass.addProperty("number", number);
        pass.addProperty("status_id", PENDING);
        pass.addProperty("status", "Gate Out Pending");
        log.add("gate_pass", pass);
        server.list("gate_logs").add(log);

        Map<String, Object> gateLog = new LinkedHashMap<>();
        gateLog.put("id", id);
        gateLog.put("number", number);
        gateLog.put("registration_number", shownNumber(log));
        gateLog.put("label", !plate.isEmpty() ? "Trade Plate No" : "Reg No");
        return Map.of("success", true, "gate_log", gateLog);
    }

    /** The gate pass as the view reads it, with the inventory as it came in. */
    private static Object view(WorkshopServer server, JsonObject log) {
        JsonObject pass = log.getAsJsonObject("gate_pass");
        Map<String, Object> gatePass = new LinkedHashMap<>();
        gatePass.put("gate_in_attachment_path", server.base() + ATTACHMENTS);
        gatePass.put("gate_out_remarks", text(log, "gate_out_remarks"));
        for (String part : new String[]{"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
            gatePass.put(part, log.get(part));
        }
        Map<String, Object> vehicle = new LinkedHashMap<>();
        vehicle.put("registration_number", shownNumber(log));
        vehicle.put("model", Map.of("model_name", text(log, "model_name")));
        Map<String, Object> jobOrder = new LinkedHashMap<>();
        jobOrder.put("vehicle", vehicle);
        jobOrder.put("driver_name", text(log, "driver_name"));
        jobOrder.put("driver_mobile_number", text(log, "driver_mobile_number"));
        jobOrder.put("number", text(log, "job_order_number"));
        JsonObject jobCard = server.find("job_cards", text(log, "job_card_id"));
        if (jobCard != null) {
            jobOrder.put("job_card", Map.of("job_card_number", text(jobCard, "job_card_number"),
                    "job_card_returnable_items", jobCard.has("returnable_parts_items") ? jobCard.get("returnable_parts_items") : new JsonArray()));
        }
        gatePass.put("job_order", jobOrder);
        gatePass.put("number", text(log, "number"));
        gatePass.put("gate_in_date", text(log, "gate_in_date") + ", " + text(log, "gate_in_time"));
        gatePass.put("gate_out_date", log.has("gate_out_date") ? text(log, "gate_out_date") + ", " + text(log, "gate_out_time") : "");
        gatePass.put("gate_pass", Map.of("number", text(pass, "number"), "status_id", pass.get("status_id")));
        gatePass.put("status", Map.of("name", text(pass, "status")));

        Map<String, Object> types = new LinkedHashMap<>();
        for (JsonElement element : server.list("inventory_types")) {
            JsonObject type = element.getAsJsonObject().deepCopy();
            type.addProperty("checked", false);
            type.addProperty("remarks", "");
            for (JsonElement item : log.getAsJsonArray("vehicle_inventory_items")) {
                if (text(item.getAsJsonObject(), "inventory_item_id").equals(text(type, "id"))) {
                    type.addProperty("checked", true);
                    type.addProperty("remarks", text(item.getAsJsonObject(), "remarks"));
                }
            }
            types.put(text(type, "id"), type);
        }
        return Map.of("success", true, "view_vehicle_gate_pass", gatePass, "extras", Map.of("inventory_type_list", types));
    }

    /** vehicle_inventory_items[n][field] as a list, in the order of n. */
    private static JsonArray items(WorkshopServer.Request r) {
        Map<Integer, JsonObject> items = new TreeMap<>();
        r.params.forEach((key, value) -> {
            if (key.startsWith("vehicle_inventory_items[")) {
                String[] parts = key.split("[\\[\\]]+");
                items.computeIfAbsent(Integer.parseInt(parts[1]), n -> new JsonObject()).addProperty(parts[2], value);
            }
        });
        JsonArray list = new JsonArray();
        items.values().forEach(list::add);
        return list;
    }

    /** Keeps an uploaded part under the gate-in attachments, named on the log as {name}. */
    private static void store(WorkshopServer server, WorkshopServer.Request r, JsonObject log, String part, String key) {
        if (r.files.containsKey(part)) {
            String name = log.get("id").getAsString() + "_" + key + ".jpg";
            server.storage.put(ATTACHMENTS + "/" + name, r.files.get(part));
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            log.add(key, file);
        }
    }

    private static List<JsonObject> newestFirst(WorkshopServer server) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement element : server.list("gate_logs")) {
            logs.add(0, element.getAsJsonObject());
        }
        return logs;
    }

    static List<Object> page(List<Object> rows, WorkshopServer.Request r) {
        int offset = Math.min(rows.size(), Integer.parseInt(r.get("offset")));
        return rows.subList(offset, Math.min(rows.size(), offset + Integer.parseInt(r.get("limit"))));
    }

    /** Whether any of the keys holds the search text, dashes and case aside (an empty search matches). */
    static boolean matches(JsonObject object, String search, String... keys) {
        for (String key : keys) {
            if (plain(text(object, key)).contains(plain(search))) {
                return true;
            }
        }
        return false;
    }

    static String plain(String text) {
        return text.replace("-", "").toUpperCase(Locale.ROOT).trim();
    }

    /** The registration number, or the trade plate a vehicle came in on. */
    private static String shownNumber(JsonObject log) {
        return text(log, "trade_plate_number").isEmpty() ? text(log, "registration_number") : text(log, "trade_plate_number");
    }

    private static String time() {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date());
    }
}
