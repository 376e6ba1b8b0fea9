/*
 * Registers request handlers for the security desk's three kinds of gate pass on the server's
 * route map, and each handler works directly on the JSON records held by the server, changing
 * status, dates and remarks in place. The list routes read a collection newest first and build one
 * row per pass from its job card and gate log. They keep only rows whose chosen fields contain the
 * search text, ignoring dashes, slashes and case, then hand the rows to Gate.page. A material pass
 * moves out in two calls: a save whose type is not "In" stores a random four-digit OTP on the pass
 * without sending anything, and a matching verify call then moves the pass to gate-in pending. A
 * later "In" save adds the returned quantities to each item.
 */
package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The security desk: material, road-test and floating gate passes of the job cards (made by the
 * job card's screens), each listed, viewed and gated out and in.
 * <ul>
 * <li>material_gate_passes: {id, number, job_card_id, vendor{id, code, name}, job_order_repair_order_ids, work_order_no,
 * created_at, status_id, items[{id, item_description, item_make, item_model, item_serial_no, qty,
 * return_qty, status_id, attachment[{id, name}]}]}; attachments under {@link #MATERIAL}. Gate-out
 * (8300) sends an OTP to the customer (job_order.customer.mobile_no of the job card), kept
 * on the pass as otp; the right OTP moves it to 8301. Gate-in adds the returned quantities:
 * all back → 8302, some → 8303; an item all back → 11123.</li>
 * <li>road_test_gate_passes: {id, number, job_card_id, trade_plate_number, road_test_done_by_id
 * (8100 driver, 8101 employee), road_test_prefered_by{name, contact_number}, created_at,
 * status_id}: 11140 gate-out pending → 11141 gate-in pending → 11142 done.</li>
 * <li>floating_gate_passes: {id, number, job_card_id, created_at, status_id, float_logs[{id,
 * float_stock{part{code, name}}, qty, outward_date, inward_date, status{id, name}}]}: 11150
 * gate-out pending → 11151 gated out.</li>
 * </ul>
 * The vehicle, its driver and photos come from the job card's gate log (gate_logs, job_card_id).
 */
class Security {

    static final String MATERIAL = "storage/app/public/gigo/material_gate_pass/attachments";
    static final int OUT_PENDING = 8300, IN_PENDING = 8301, RETURNED = 8302, PARTLY_RETURNED = 8303, ITEM_RETURNED = 11123;
    static final int ROAD_OUT_PENDING = 11140, ROAD_IN_PENDING = 11141, ROAD_DONE = 11142;
    static final int FLOAT_OUT_PENDING = 11150, FLOAT_OUT = 11151;
    static final Map<Integer, String> STATUS = Map.of(OUT_PENDING, "Gate Out Pending", IN_PENDING, "Gate In Pending",
            RETURNED, "Gate In Completed", PARTLY_RETURNED, "Partially Returned", ROAD_OUT_PENDING, "Gate Out Pending",
            ROAD_IN_PENDING, "Gate In Pending", ROAD_DONE, "Road Test Completed", FLOAT_OUT_PENDING, "Gate Out Pending", FLOAT_OUT, "Gated Out");
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(WorkshopServer server) {
        server.routes.put("security_material_gate_pass_list", r -> {
            List<Object> rows = new ArrayList<>();
            for (JsonObject pass : newestFirst(server, "material_gate_passes")) {
                JsonObject card = server.find("job_cards", text(pass, "job_card_id"));
                JsonObject vendor = pass.getAsJsonObject("vendor");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", pass.get("id"));
                row.put("gate_pass_no", text(pass, "number"));
                row.put("date_and_time", text(pass, "created_at"));
                row.put("job_card_number", text(card, "job_card_number"));
                row.put("work_order_no", text(pass, "work_order_no"));
                row.put("code", text(vendor, "code"));
                row.put("name", text(vendor, "name"));
                row.put("items", pass.getAsJsonArray("items").size());
                row.put("status", STATUS.get(pass.get("status_id").getAsInt()));
                row.put("status_id", pass.get("status_id"));
                if (matches(row, r.get("search_key"), "gate_pass_no", "job_card_number", "work_order_no", "code", "name")) {
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "material_gate_passes", Gate.page(rows, r));
        });
        server.routes.put("security_material_gate_pass_view", r -> {
            JsonObject pass = server.find("material_gate_passes", r.get("gate_pass_id"));
            if (pass == null) {
                return Account.failure("Gate pass not found");
            }
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("number", text(pass, "number"));
            view.put("status_id", pass.get("status_id"));
            view.put("attachement_path", server.base() + MATERIAL);
            view.put("gate_pass_items", pass.get("items"));
            return Map.of("success", true, "material_gate_pass", view);
        });
        server.routes.put("security_material_gate_pass_save", r -> {
            JsonObject pass = server.find("material_gate_passes", r.get("gate_pass_id"));
            if (pass == null) {
                return Account.failure("Gate pass not found");
            }
            int status = pass.get("status_id").getAsInt();
            if (!r.get("type").equals("In")) {
                if (status != OUT_PENDING) {
                    return Account.failure("The material has already gated out");
                }
                String mobile = mobile(server, pass);
                if (mobile.isEmpty()) {
                    return Account.failure("The customer has no mobile number");
                }
                pass.addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
                return Map.of("success", true, "message", "OTP sent to the customer", "mobile_number", mobile);
            }
            if (status != IN_PENDING && status != PARTLY_RETURNED) {
                return Account.failure("The material is not out");
            }
            // gate_pass_items[n][id] and [return_qty]: what came back of item n this time (none sent for an item all back).
            JsonArray items = pass.getAsJsonArray("items");
            double[] returned = new double[items.size()];
            for (int n = 0; n < items.size(); n++) {
                JsonObject item = items.get(n).getAsJsonObject();
                String back = r.get("gate_pass_items[" + n + "][return_qty]");
                returned[n] = item.get("return_qty").getAsDouble() + (back.isEmpty() ? 0 : Double.parseDouble(back));
                if (!back.isEmpty() && !r.get("gate_pass_items[" + n + "][id]").equals(text(item, "id"))) {
                    return Account.failure("The selected gate pass item is invalid.");
                }
                if (returned[n] < item.get("return_qty").getAsDouble() || returned[n] > item.get("qty").getAsDouble()) {
                    return Account.failure("The return quantity of " + text(item, "item_description") + " is more than issued");
                }
            }
            boolean all = true;
            for (int n = 0; n < items.size(); n++) {
                JsonObject item = items.get(n).getAsJsonObject();
                item.addProperty("return_qty", returned[n]);
                if (returned[n] >= item.get("qty").getAsDouble()) {
                    item.addProperty("status_id", ITEM_RETURNED);
                } else {
                    all = false;
                }
            }
            pass.addProperty("status_id", all ? RETURNED : PARTLY_RETURNED);
            pass.addProperty("gate_in_date", now());
            return Map.of("success", true, "message", all ? "Material Gate In successfully completed" : "Material partially returned",
                    "gate_pass", Map.of("number", text(pass, "number")));
        });
        server.routes.put("security_material_gate_pass_resend_otp/", r -> {
            JsonObject pass = server.find("material_gate_passes", r.get("id"));
            if (pass == null || !pass.has("otp")) {
                return Account.failure("No OTP to send again");
            }
            String before = text(pass, "otp");
            while (text(pass, "otp").equals(before)) {
                pass.addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
            }
            return Map.of("success", true, "message", "OTP sent again", "mobile_number", mobile(server, pass));
        });
        server.routes.put("security_material_gate_pass_verify_otp", r -> {
            JsonObject pass = server.find("material_gate_passes", r.get("gate_pass_id"));
            if (pass == null || pass.get("status_id").getAsInt() != OUT_PENDING) {
                return Account.failure("Gate pass not found");
            }
            if (r.get("otp_no").isEmpty() || !r.get("otp_no").equals(text(pass, "otp"))) {
                return Account.failure("Invalid OTP");
            }
            pass.remove("otp");
            pass.addProperty("status_id", IN_PENDING);
            pass.addProperty("gate_out_date", now());
            pass.addProperty("gate_out_remarks", r.get("remarks"));
            return Map.of("success", true, "message", "Material Gate Out successfully completed", "gate_pass", Map.of("number", text(pass, "number")));
        });

        server.routes.put("road_test_gate_pass/get", r -> {
            if (server.find("users", r.get("service_advisor_id")) == null) {
                return Account.failure("Invalid service advisor");
            }
            List<Object> rows = new ArrayList<>();
            for (JsonObject pass : newestFirst(server, "road_test_gate_passes")) {
                JsonObject card = server.find("job_cards", text(pass, "job_card_id"));
                JsonObject log = gateLog(server, card);
                JsonObject vehicle = card.getAsJsonObject("job_order").getAsJsonObject("vehicle");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", pass.get("id"));
                row.put("date_and_time", text(pass, "created_at"));
                row.put("registration_number", text(vehicle, "registration_number"));
                row.put("engine_number", text(log, "engine_number"));
                row.put("chassis_number", text(log, "chassis_number"));
                row.put("number", text(pass, "trade_plate_number"));
                row.put("job_order_number", text(card.getAsJsonObject("job_order"), "number"));
                row.put("status", STATUS.get(pass.get("status_id").getAsInt()));
                row.put("status_id", pass.get("status_id"));
                row.put("model", text(vehicle.getAsJsonObject("model"), "model_name"));
                if (matches(row, r.get("search_key"), "registration_number", "number", "job_order_number", "model")) {
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "road_test_gate_passes", Gate.page(rows, r));
        });
        server.routes.put("road_test_gate_pass/view/get_data", r -> {
            JsonObject pass = server.find("road_test_gate_passes", r.get("gate_pass_id"));
            if (pass == null) {
                return Account.failure("Gate pass not found");
            }
            JsonObject view = pass.deepCopy();
            view.add("status", status(pass.get("status_id").getAsInt()));
            view.addProperty("gate_in_attachment_path", server.base() + Gate.ATTACHMENTS);
            view.add("job_order", jobOrder(server, server.find("job_cards", text(pass, "job_card_id"))));
            return Map.of("success", true, "road_test_gate_pass", view);
        });
        server.routes.put("road_test_gate_pass/gate_in_out/save", r -> {
            JsonObject pass = server.find("road_test_gate_passes", r.get("gate_pass_id"));
            if (pass == null) {
                return Account.failure("Gate pass not found");
            }
            int status = pass.get("status_id").getAsInt();
            String type = r.get("type");
            if (type.equals("Out") && status == ROAD_OUT_PENDING) {
                if (r.get("gate_out_remarks").isEmpty()) {
                    return Account.failure("The gate out remarks field is required.");
                }
                pass.addProperty("gate_out_date", now());
                pass.addProperty("gate_out_remarks", r.get("gate_out_remarks"));
                pass.addProperty("status_id", ROAD_IN_PENDING);
                return Map.of("success", true, "message", "Road test vehicle gate out successfully");
            }
            if (type.equals("In") && status == ROAD_IN_PENDING) {
                pass.addProperty("gate_in_date", now());
                pass.addProperty("gate_in_remarks", r.get("gate_in_remarks"));
                pass.addProperty("status_id", ROAD_DONE);
                return Map.of("success", true, "message", "Road test vehicle gate in successfully");
            }
            return Account.failure("The gate pass is " + STATUS.get(status));
        });

        server.routes.put("floating_gate_pass/get", r -> {
            if (server.find("users", r.get("service_advisor_id")) == null) {
                return Account.failure("Invalid service advisor");
            }
            List<Object> rows = new ArrayList<>();
            for (JsonObject pass : newestFirst(server, "floating_gate_passes")) {
                JsonObject card = server.find("job_cards", text(pass, "job_card_id"));
                JsonObject log = gateLog(server, card);
                JsonObject vehicle = card.getAsJsonObject("job_order").getAsJsonObject("vehicle");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", pass.get("id"));
                row.put("floating_gate_pass_no", text(pass, "number"));
                row.put("job_card_id", card.get("id"));
                row.put("job_card_number", text(card, "job_card_number"));
                row.put("registration_number", text(vehicle, "registration_number"));
                row.put("engine_number", text(log, "engine_number"));
                row.put("chassis_number", text(log, "chassis_number"));
                row.put("model", text(vehicle.getAsJsonObject("model"), "model_name"));
                row.put("date_and_time", text(pass, "created_at"));
                row.put("driver_name", text(log, "driver_name"));
                row.put("driver_mobile_number", text(log, "driver_mobile_number"));
                row.put("status", STATUS.get(pass.get("status_id").getAsInt()));
                row.put("status_id", pass.get("status_id"));
                if (matches(row, r.get("search_key"), "floating_gate_pass_no", "job_card_number", "registration_number", "driver_name")) {
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "floating_gate_passes", Gate.page(rows, r));
        });
        // The app asks by the job card's id: its latest floating gate pass.
        server.routes.put("floating_gate_pass/view/get_data", r -> {
            JsonObject pass = floating(server, r.get("id"));
            if (pass == null) {
                return Account.failure("Floating gate pass not found");
            }
            JsonObject card = server.find("job_cards", text(pass, "job_card_id"));
            int out = 0;
            for (JsonElement log : pass.getAsJsonArray("float_logs")) {
                out += text(log.getAsJsonObject(), "outward_date").isEmpty() ? 0 : 1;
            }
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("number", text(pass, "number"));
            view.put("job_card_number", text(card, "job_card_number"));
            view.put("floating_gate_out_length", out);
            view.put("gate_in_attachment_path", server.base() + Gate.ATTACHMENTS);
            view.put("job_order", jobOrder(server, card));
            view.put("float_logs", pass.get("float_logs"));
            return Map.of("success", true, "floating_gate_pass", view);
        });
        server.routes.put("floating_gate_pass/gate_in_out/save", r -> {
            JsonObject pass = floating(server, r.get("job_card_id"));
            if (pass == null) {
                return Account.failure("Floating gate pass not found");
            }
            if (!r.get("type").equals("Out") || pass.get("status_id").getAsInt() != FLOAT_OUT_PENDING) {
                return Account.failure("The floating parts have already gated out");
            }
            if (r.get("remarks").isEmpty()) {
                return Account.failure("The remarks field is required.");
            }
            String now = now();
            for (JsonElement element : pass.getAsJsonArray("float_logs")) {
                JsonObject log = element.getAsJsonObject();
                log.addProperty("outward_date", now);
                log.add("status", status(FLOAT_OUT));
            }
            pass.addProperty("status_id", FLOAT_OUT);
            pass.addProperty("gate_out_date", now);
            pass.addProperty("gate_out_remarks", r.get("remarks"));
            pass.addProperty("gate_out_by_id", r.user.get("id").getAsInt());
            return Map.of("success", true, "message", "Floating Gate Out successfully completed",
                    "floating_gate_passes", List.of(Map.of("floating_gate_pass_no", text(pass, "number"))));
        });
    }

    /** The job card's job order as the views read it: number, driver, vehicle and the gate-in photos. */
    private static JsonObject jobOrder(WorkshopServer server, JsonObject card) {
        JsonObject order = card.getAsJsonObject("job_order").deepCopy();
        JsonObject log = gateLog(server, card);
        order.addProperty("driver_name", text(log, "driver_name"));
        order.addProperty("driver_mobile_number", text(log, "driver_mobile_number"));
        if (log != null) {
            JsonObject photos = new JsonObject();
            for (String part : new String[]{"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
                photos.add(part, log.has(part) ? log.get(part) : new JsonObject());
            }
            order.add("gate_log", photos);
        }
        return order;
    }

    /** The gate log the job card's vehicle came in with, or null. */
    private static JsonObject gateLog(WorkshopServer server, JsonObject card) {
        for (JsonElement log : server.list("gate_logs")) {
            if (text(log.getAsJsonObject(), "job_card_id").equals(text(card, "id"))) {
                return log.getAsJsonObject();
            }
        }
        return null;
    }

    /** The latest floating gate pass of the job card, or null. */
    private static JsonObject floating(WorkshopServer server, String jobCardId) {
        for (JsonObject pass : newestFirst(server, "floating_gate_passes")) {
            if (text(pass, "job_card_id").equals(jobCardId)) {
                return pass;
            }
        }
        return null;
    }

    /** The customer's mobile number on the gate pass's job card. */
    private static String mobile(WorkshopServer server, JsonObject pass) {
        JsonObject card = server.find("job_cards", text(pass, "job_card_id"));
        JsonObject order = card == null ? null : card.getAsJsonObject("job_order");
        return order == null || !(order.get("customer") instanceof JsonObject) ? "" : text(order.getAsJsonObject("customer"), "mobile_no");
    }

    private static JsonObject status(int id) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("name", STATUS.get(id));
        return status;
    }

    private static List<JsonObject> newestFirst(WorkshopServer server, String name) {
        List<JsonObject> passes = new ArrayList<>();
        for (JsonElement element : server.list(name)) {
            passes.add(0, element.getAsJsonObject());
        }
        return passes;
    }

    /** Whether any of the row's keys holds the search text, dashes and case aside (an empty search matches). */
    private static boolean matches(Map<String, Object> row, String search, String... keys) {
        for (String key : keys) {
            if (plain(String.valueOf(row.get(key))).contains(plain(search))) {
                return true;
            }
        }
        return false;
    }

    private static String plain(String text) {
        return text.replace("-", "").replace("/", "").toUpperCase(Locale.ROOT).trim();
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.ENGLISH).format(new Date());
    }
}
