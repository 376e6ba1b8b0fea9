/*
 * Serves the inward-vehicle routes from the JSON lists the server holds in memory, and writes the
 * changes back into those same objects. register binds each route to a lambda. The state and city
 * lookups get one route per country or state that exists when register runs, so ones added later
 * get no route. The save routes check the log's status, update the vehicle, customer and owner
 * lists, and store the request on the gate log. inward_view builds the order from jobOrder and
 * view, then calls the inward_inspection_details route, which must already be registered. It also
 * writes a generated one-page PDF into server storage for each link it returns.
 */
package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The inward vehicles: a job order is the gate log a gate-in stored (same id). The list with its
 * search, paging and filter, the vehicle and customer steps of the inward (with the customer,
 * state, city and vehicle model searches), the full view with its PDFs, cancel, and the previous
 * job card. What a step saves is kept on the gate log under the step's key ("vehicle",
 * "customer"); the view merges every stored section object into job_order.
 */
class Inward {

    static final int PENDING = 8460, IN_PROGRESS = 8463, CANCELLED = 8476, VEHICLE_NEW = 8140, VEHICLE_CONFIRMED = 8141;
    static final String PDFS = "storage/app/public/gigo/job_order/pdf";
    /** Section keys other steps store on the gate log and the view shows inside job_order. */
    static final String[] SECTIONS = {"order", "inventory", "voc", "road_test", "dms", "expert_diagnosis", "inspection", "photos", "estimate"};

    static void register(WorkshopServer server) {
        server.routes.put("gigo_pkg/vehicle_inward/get_list", r -> list(server, r));
        // The app reads bare arrays from these two searches.
        server.routes.put("vehicle_inward/vehicle/model/search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement model : server.list("vehicle_models")) {
                if (Gate.matches(model.getAsJsonObject(), r.get("key"), "model_name", "number")) {
                    found.add(model);
                }
            }
            return found;
        });
        server.routes.put("vehicle_inward_customer_search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement customer : server.list("customers")) {
                if (Gate.matches(customer.getAsJsonObject(), r.get("key"), "code", "name", "mobile_no")) {
                    JsonObject row = customer.getAsJsonObject().deepCopy();
                    row.remove("address");
                    row.add("primary_address", address(server, customer.getAsJsonObject()));
                    found.add(row);
                }
            }
            return found;
        });
        for (JsonElement country : server.list("countries")) {
            String id = text(country.getAsJsonObject(), "id");
            server.routes.put("get_state/country_id/" + id, r -> Map.of("success", true, "state_list", children(server, "states", "country_id", id)));
        }
        for (JsonElement state : server.list("states")) {
            String id = text(state.getAsJsonObject(), "id");
            server.routes.put("get_city/state_id/" + id, r -> Map.of("success", true, "city_list", children(server, "cities", "state_id", id)));
        }
        server.routes.put("inward_vehicle_details", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            return log == null ? Account.failure("Job order not found") : Map.of("success", true, "job_order", jobOrder(server, log), "extras", extras(server));
        });
        server.routes.put("inward_vehicle_save", r -> saveVehicle(server, r));
        server.routes.put("inward_customer_details", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            return log == null ? Account.failure("Job order not found") : Map.of("success", true, "job_order", jobOrder(server, log), "extras", extras(server));
        });
        server.routes.put("inward_customer_save", r -> saveCustomer(server, r));
        server.routes.put("inward_view", r -> {
            JsonObject log = server.find("gate_logs", r.get("id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", true);
            reply.put("job_order", view(server, log));
            // the inventory, inspection, membership and campaigns as the edit screens' own load gives them
            Map<?, ?> edit = (Map<?, ?>) server.routes.get("inward_inspection_details").handle(r);
            ((JsonObject) reply.get("job_order")).add("vehicle_inventory_item", ((JsonObject) edit.get("job_order")).get("vehicle_inventory_item"));
            ((JsonObject) reply.get("job_order")).add("amc_member", ((JsonObject) edit.get("job_order")).get("amc_member"));
            reply.put("vehicle_inspection_item_groups", edit.get("vehicle_inspection_item_groups"));
            reply.put("campaigns", edit.get("campaigns"));
            JsonObject extras = extras(server);
            extras.addProperty("inward_cancel_status", log.has("job_card_id") ? 1 : 0);
            reply.put("extras", extras);
            for (String section : SECTIONS) {
                // what a section keeps beside job_order (e.g. the inspection groups) goes top-level
                if (log.has(section) && log.getAsJsonObject(section).has("top")) {
                    log.getAsJsonObject(section).getAsJsonObject("top").entrySet().forEach(e -> reply.put(e.getKey(), e.getValue()));
                }
            }
            return reply;
        });
        server.routes.put("inward_cancel", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            if (r.get("inward_cancel_reason").trim().isEmpty()) {
                return Account.failure("The inward cancel reason field is required.");
            }
            int status = log.get("status_id").getAsInt();
            if ((status != PENDING && status != IN_PROGRESS) || log.has("job_card_id")) {
                return Account.failure("The inward can no longer be cancelled");
            }
            log.addProperty("inward_cancel_reason", r.get("inward_cancel_reason").trim());
            status(server, log, CANCELLED);
            return Map.of("success", true, "message", "Inward cancelled");
        });
        // The previous job card of a vehicle, found by its number.
        server.routes.putIfAbsent("job_card/get", r -> {
            List<Object> rows = new ArrayList<>();
            for (JsonElement element : server.list("gate_logs")) {
                JsonObject log = element.getAsJsonObject();
                JsonObject card = server.find("job_cards", text(log, "job_card_id"));
                if (card != null && text(card, "job_card_number").toUpperCase(Locale.ROOT).contains(r.get("job_card_no").toUpperCase(Locale.ROOT))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("job_card_id", card.get("id"));
                    row.put("job_order_id", log.get("id"));
                    row.put("job_card_number", text(card, "job_card_number"));
                    row.put("created_at", text(log, "gate_in_date"));
                    row.put("registration_number", text(log, "registration_number"));
                    row.put("engine_number", text(log, "engine_number"));
                    row.put("chassis_number", text(log, "chassis_number"));
                    row.put("customer_name", customerName(server, log));
                    row.put("status", text(card.getAsJsonObject("status"), "name"));
                    row.put("status_id", card.getAsJsonObject("status").get("id"));
                    row.put("gate_pass_id", log.get("id"));
                    rows.add(row);
                }
            }
            return Map.of("success", true, "total_records", rows.size(), "job_card_list", Gate.page(rows, r));
        });
    }

    /** The advisor's outlet's job orders, newest first, by search text, filter and page. */
    private static Object list(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject advisor = server.find("users", r.get("service_advisor_id"));
        List<Object> rows = new ArrayList<>();
        JsonArray logs = server.list("gate_logs");
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i).getAsJsonObject();
            JsonObject vehicle = vehicle(server, log);
            String customer = customerName(server, log);
            JsonObject owner = owner(server, log);
            if (advisor == null || !text(advisor.getAsJsonObject("employee"), "outlet_id").equals(text(log, "outlet_id"))
                    || !(Gate.matches(log, r.get("search_key"), "number", "registration_number", "chassis_number", "engine_number", "driver_name")
                    || Gate.plain(customer).contains(Gate.plain(r.get("search_key"))))
                    || !r.get("gate_in_date").isEmpty() && !r.get("gate_in_date").equals(text(log, "gate_in_date"))
                    || !Gate.plain(text(vehicle, "registration_number")).contains(Gate.plain(r.get("reg_no")))
                    || !r.get("membership").isEmpty()
                    || !Gate.plain(text(log, "number")).contains(Gate.plain(r.get("gate_in_no")))
                    || !r.get("status_id").isEmpty() && !r.get("status_id").equals(text(log, "status_id"))
                    || !r.get("registration_type").isEmpty() && !r.get("registration_type").equals(text(vehicle, "is_registered"))
                    || !r.get("model_id").isEmpty() && !r.get("model_id").equals(text(vehicle.getAsJsonObject("model"), "id"))
                    || !r.get("customer_id").isEmpty() && (owner == null || !r.get("customer_id").equals(text(owner, "customer_id")))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", log.get("id"));
            row.put("status_id", log.get("status_id"));
            row.put("status_name", text(log, "status_name"));
            row.put("registration_number", text(log, "trade_plate_number").isEmpty() ? text(vehicle, "registration_number") : text(log, "trade_plate_number"));
            row.put("engine_number", text(vehicle, "engine_number"));
            row.put("chassis_number", text(vehicle, "chassis_number"));
            row.put("date", text(log, "gate_in_date"));
            row.put("time", text(log, "gate_in_time"));
            row.put("number", text(log, "number"));
            row.put("customer_name", customer);
            row.put("driver_name", text(log, "driver_name"));
            row.put("model_number", text(vehicle.getAsJsonObject("model"), "model_name"));
            row.put("amc_policies", "");
            row.put("is_customer_agreed", log.has("is_customer_agreed") ? log.get("is_customer_agreed") : null);
            row.put("inward_cancel_reason", text(log, "inward_cancel_reason"));
            rows.add(row);
        }
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("registration_type_list", server.list("registration_types"));
        extras.put("status_list", server.list("inward_statuses"));
        return Map.of("success", true, "total_records", rows.size(), "gate_logs", Gate.page(rows, r), "extras", extras);
    }

    /** Vehicle details of the inward: the vehicle itself keeps them, the job order its step. */
    private static Object saveVehicle(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        if (log == null) {
            return Account.failure("Job order not found");
        }
        if (!editable(log)) {
            return Account.failure("The inward can no longer be edited");
        }
        JsonObject model = server.find("vehicle_models", r.get("model_id"));
        if (model == null) {
            return Account.failure("The selected model id is invalid.");
        }
        JsonObject vehicle = server.find("vehicles", text(log, "vehicle_id"));
        for (JsonElement element : server.list("vehicles")) {
            JsonObject other = element.getAsJsonObject();
            if (other != vehicle && !r.get("registration_number").isEmpty()
                    && Gate.plain(text(other, "registration_number")).equals(Gate.plain(r.get("registration_number")))) {
                return Account.failure("The registration number has already been taken.");
            }
        }
        if (r.get("is_registered").equals("1")) {
            vehicle.addProperty("registration_number", r.get("registration_number"));
            log.addProperty("trade_plate_number", "");
        } else {
            JsonObject plate = server.find("trade_plates", r.get("trade_plate_number"));
            if (plate == null) {
                return Account.failure("The selected trade plate number is invalid.");
            }
            log.addProperty("trade_plate_number", text(plate, "trade_plate_number"));
        }
        vehicle.add("model", model);
        vehicle.addProperty("engine_number", r.get("engine_number"));
        vehicle.addProperty("chassis_number", r.get("chassis_number"));
        vehicle.addProperty("is_sold", r.get("is_sold").equals("1") ? 1 : 0);
        vehicle.addProperty("sold_date", r.get("is_sold").equals("1") ? r.get("sold_date") : "");
        vehicle.addProperty("status_id", VEHICLE_CONFIRMED);
        JsonObject section = new JsonObject();
        r.params.forEach(section::addProperty);
        log.add("vehicle", section);
        for (String key : new String[]{"registration_number", "chassis_number", "engine_number"}) {
            log.addProperty(key, text(vehicle, key));
        }
        log.addProperty("model_name", text(model, "model_name"));
        log.addProperty("is_registered", r.get("is_registered"));
        if (log.get("status_id").getAsInt() == PENDING) {
            status(server, log, IN_PROGRESS);
        }
        return Map.of("success", true, "message", "Vehicle details saved");
    }

    /** The customer of the inward: an existing one (edited) or a new one, made the vehicle's owner. */
    private static Object saveCustomer(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        if (log == null) {
            return Account.failure("Job order not found");
        }
        if (!editable(log)) {
            return Account.failure("The inward can no longer be edited");
        }
        if (r.get("name").trim().isEmpty()) {
            return Account.failure("The name field is required.");
        }
        JsonObject city = server.find("cities", r.get("city_id"));
        if (city == null || !text(city, "state_id").equals(r.get("state_id"))) {
            return Account.failure("The selected city id is invalid.");
        }
        if (server.find("ownership_types", r.get("ownership_type_id")) == null) {
            return Account.failure("The selected ownership type id is invalid.");
        }
        JsonObject customer = r.get("id").isEmpty() ? null : server.find("customers", r.get("id"));
        for (JsonElement element : server.list("customers")) {
            if (element != customer && text(element.getAsJsonObject(), "code").equalsIgnoreCase(r.get("code"))) {
                return Account.failure("The code has already been taken.");
            }
        }
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("id", server.nextId());
            server.list("customers").add(customer);
        }
        for (String key : new String[]{"code", "name", "mobile_no", "email", "gst_number", "pan_number"}) {
            customer.addProperty(key, r.get(key).trim());
        }
        JsonObject address = new JsonObject();
        for (String key : new String[]{"address_line1", "address_line2", "pincode", "country_id", "state_id", "city_id"}) {
            address.addProperty(key, r.get(key).trim());
        }
        customer.add("address", address);
        JsonObject section = new JsonObject();
        section.add("customer_id", customer.get("id"));
        section.addProperty("ownership_type_id", r.get("ownership_type_id"));
        log.add("customer", section);
        JsonObject owner = new JsonObject();
        owner.add("vehicle_id", log.get("vehicle_id"));
        owner.add("customer_id", customer.get("id"));
        owner.addProperty("ownership_type_id", r.get("ownership_type_id"));
        server.list("vehicle_owners").add(owner);
        return Map.of("success", true, "message", "Customer details saved", "customer_id", customer.get("id"));
    }

    /** The job order as the vehicle and customer steps read it. */
    static JsonObject jobOrder(WorkshopServer server, JsonObject log) {
        if (!log.has("job_order_number")) {
            log.addProperty("job_order_number", "JO-" + text(log, "number").substring(3));
        }
        JsonObject order = new JsonObject();
        order.add("id", log.get("id"));
        order.addProperty("number", text(log, "job_order_number"));
        JsonObject status = new JsonObject();
        status.add("id", log.get("status_id"));
        status.addProperty("name", text(log, "status_name"));
        order.add("status", status);
        order.addProperty("is_customer_approved", log.has("is_customer_approved") ? log.get("is_customer_approved").getAsInt() : 0);
        order.addProperty("is_customer_agreed", log.has("is_customer_agreed") ? log.get("is_customer_agreed").getAsInt() : 0);
        JsonObject vehicle = vehicle(server, log);
        JsonObject owner = owner(server, log);
        if (owner != null) {
            JsonObject customer = server.find("customers", text(owner, "customer_id"));
            JsonObject current = new JsonObject();
            current.add("customer_id", customer.get("id"));
            current.add("ownership_type", server.find("ownership_types", text(owner, "ownership_type_id")));
            JsonObject shown = customer.deepCopy();
            shown.add("address", address(server, customer));
            current.add("customer", shown);
            vehicle.add("current_owner", current);
        }
        JsonObject last = lastJobOrder(server, log);
        if (last != null) {
            vehicle.add("last_job_order", last);
        }
        order.add("vehicle", vehicle);
        if (!text(log, "trade_plate_number").isEmpty()) {
            for (JsonElement plate : server.list("trade_plates")) {
                if (text(plate.getAsJsonObject(), "trade_plate_number").equals(text(log, "trade_plate_number"))) {
                    order.add("gate_in_trade_plate_number", plate);
                    order.addProperty("gatein_trade_plate_number_id", text(plate.getAsJsonObject(), "id"));
                }
            }
        }
        // the outlet's country and state, for a customer who has no address yet
        JsonObject state = null;
        for (JsonElement region : server.list("outlet_regions")) {
            if (text(region.getAsJsonObject(), "outlet_id").equals(text(log, "outlet_id"))) {
                for (JsonElement s : server.list("states")) {
                    if (text(s.getAsJsonObject(), "name").equals(text(region.getAsJsonObject(), "state"))) {
                        state = s.getAsJsonObject();
                    }
                }
            }
        }
        order.add("state", state);
        order.add("country", state == null ? null : server.find("countries", text(state, "country_id")));
        return order;
    }

    /** The job order as the view screen reads it: steps, gate-in, sections, PDF links. */
    private static JsonObject view(WorkshopServer server, JsonObject log) {
        JsonObject order = jobOrder(server, log);
        JsonObject gateLog = new JsonObject();
        JsonObject creator = server.find("users", text(log, "created_by_id"));
        JsonObject by = new JsonObject();
        by.addProperty("name", text(creator, "name"));
        gateLog.add("created_by", by);
        for (String part : new String[]{"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
            if (log.has(part)) {
                gateLog.add(part, log.get(part));
            }
        }
        order.add("gate_log", gateLog);
        order.add("outlet", server.find("outlets", text(log, "outlet_id")));
        for (String key : new String[]{"km_reading_type_id", "km_reading", "hr_reading", "driver_name", "driver_mobile_number", "inward_cancel_reason"}) {
            order.addProperty(key, text(log, key));
        }
        // the inventory as the gate-in took it, until the inventory step stores its own
        JsonArray inventory = new JsonArray();
        for (JsonElement item : log.getAsJsonArray("vehicle_inventory_items")) {
            JsonObject type = server.find("inventory_types", text(item.getAsJsonObject(), "inventory_item_id")).deepCopy();
            JsonObject pivot = new JsonObject();
            pivot.addProperty("remarks", text(item.getAsJsonObject(), "remarks"));
            type.add("pivot", pivot);
            inventory.add(type);
        }
        order.add("vehicle_inventory_item", inventory);
        order.add("customer_voices", new JsonArray());
        for (String section : SECTIONS) {
            if (log.has(section)) {
                log.getAsJsonObject(section).entrySet().forEach(e -> {
                    if (!e.getKey().equals("top")) {
                        order.add(e.getKey(), e.getValue());
                    }
                });
            }
        }
        // Each PDF is made from what the server holds now and served at the link it lists.
        List<String> pdfs = new ArrayList<>(List.of("gate_pass_pdf", "covering_letter_pdf", "inventory_pdf", "manual_job_order_pdf"));
        if (log.has("inspection")) {
            pdfs.add("inspection_pdf");
        }
        if (log.has("estimate")) {
            pdfs.add("estimate_pdf");
        }
        for (String pdf : pdfs) {
            String path = PDFS + "/" + text(log, "job_order_number") + "_" + pdf.replace("_pdf", "") + ".pdf";
            server.storage.put(path, pdf(pdf.replace("_pdf", "").replace('_', ' ').toUpperCase(Locale.ROOT),
                    "Job order " + text(log, "job_order_number") + ", gate-in " + text(log, "number"),
                    "Vehicle " + text(order.getAsJsonObject("vehicle"), "registration_number") + ", " + text(log, "status_name")));
            order.addProperty(pdf, server.base() + path);
        }
        return order;
    }

    /** The vehicle of a job order as the steps read it (model, numbers, status, sold). */
    private static JsonObject vehicle(WorkshopServer server, JsonObject log) {
        JsonObject vehicle = server.find("vehicles", text(log, "vehicle_id")).deepCopy();
        vehicle.remove("driver_name");
        vehicle.remove("driver_mobile_number");
        if (!vehicle.has("status_id")) {
            vehicle.addProperty("status_id", vehicle.has("model") ? VEHICLE_CONFIRMED : VEHICLE_NEW);
        }
        vehicle.addProperty("is_registered", text(log, "is_registered").isEmpty() ? 1 : Integer.parseInt(text(log, "is_registered")));
        if (!vehicle.has("is_sold")) {
            vehicle.addProperty("is_sold", 0);
        }
        return vehicle;
    }

    /** The vehicle's owner: the one this job order chose, else its latest known owner, else null. */
    private static JsonObject owner(WorkshopServer server, JsonObject log) {
        if (log.has("customer")) {
            return log.getAsJsonObject("customer");
        }
        JsonObject owner = null;
        for (JsonElement element : server.list("vehicle_owners")) {
            if (text(element.getAsJsonObject(), "vehicle_id").equals(text(log, "vehicle_id"))) {
                owner = element.getAsJsonObject();
            }
        }
        return owner;
    }

    static String customerName(WorkshopServer server, JsonObject log) {
        JsonObject owner = owner(server, log);
        return owner == null ? "" : text(server.find("customers", text(owner, "customer_id")), "name");
    }

    /** The vehicle's job order before this one, with its job card, or null. */
    private static JsonObject lastJobOrder(WorkshopServer server, JsonObject log) {
        JsonObject last = null;
        for (JsonElement element : server.list("gate_logs")) {
            JsonObject other = element.getAsJsonObject();
            if (other == log) {
                break;
            }
            if (text(other, "vehicle_id").equals(text(log, "vehicle_id"))) {
                last = other;
            }
        }
        if (last == null) {
            return null;
        }
        JsonObject order = new JsonObject();
        order.addProperty("number", last.has("job_order_number") ? text(last, "job_order_number") : "JO-" + text(last, "number").substring(3));
        order.addProperty("created_at", text(last, "gate_in_date"));
        for (String key : new String[]{"km_reading", "hr_reading", "km_reading_type_id"}) {
            order.addProperty(key, text(last, key));
        }
        order.add("km_reading_type", server.find("reading_types", text(last, "km_reading_type_id")));
        JsonObject card = server.find("job_cards", text(last, "job_card_id"));
        if (card != null) {
            JsonObject jobCard = new JsonObject();
            jobCard.add("id", card.get("id"));
            jobCard.addProperty("job_card_number", text(card, "job_card_number"));
            order.add("job_card", jobCard);
        }
        return order;
    }

    /** The lists the vehicle and customer steps pick from. */
    private static JsonObject extras(WorkshopServer server) {
        JsonObject extras = new JsonObject();
        extras.add("trade_plate_number_list", server.list("trade_plates").deepCopy());
        extras.add("country_list", server.list("countries"));
        extras.add("ownership_type_list", server.list("ownership_types"));
        return extras;
    }

    /** A customer's address with its country, state and city as objects. */
    private static JsonObject address(WorkshopServer server, JsonObject customer) {
        JsonObject stored = customer.getAsJsonObject("address");
        JsonObject address = new JsonObject();
        for (String key : new String[]{"address_line1", "address_line2", "pincode"}) {
            address.addProperty(key, text(stored, key));
        }
        JsonObject state = server.find("states", text(stored, "state_id"));
        JsonObject country = server.find("countries", text(stored, "country_id"));
        address.add("country", country);
        address.add("city", server.find("cities", text(stored, "city_id")));
        JsonObject withCountry = state == null ? null : state.deepCopy();
        if (withCountry != null) {
            withCountry.add("country", country);
        }
        address.add("state", withCountry);
        return address;
    }

    private static JsonArray children(WorkshopServer server, String list, String parentKey, String parent) {
        JsonArray found = new JsonArray();
        for (JsonElement element : server.list(list)) {
            if (text(element.getAsJsonObject(), parentKey).equals(parent)) {
                found.add(element);
            }
        }
        return found;
    }

    private static boolean editable(JsonObject log) {
        int status = log.get("status_id").getAsInt();
        return (status == PENDING || status == IN_PROGRESS) && !text(log, "is_customer_approved").equals("1");
    }

    private static void status(WorkshopServer server, JsonObject log, int id) {
        log.addProperty("status_id", id);
        log.addProperty("status_name", text(server.find("inward_statuses", String.valueOf(id)), "name"));
    }

    /** A one-page PDF with a title and lines of text. */
    private static byte[] pdf(String title, String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 40 800 Td (" + title + ") Tj /F1 11 Tf");
        for (String line : lines) {
            text.append(" 0 -24 Td (").append(line.replace("(", "").replace(")", "")).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
