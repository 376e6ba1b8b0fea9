/*
 * Registers handlers on the server's route map for each inward edit screen: load routes answer
 * with the gate log reshaped as a job order plus that screen's lookup lists, and save routes write
 * one section back onto the same in-memory gate log. A save finds the log by job_order_id, refuses
 * a missing or cancelled one, lets a Section lambda fill a fresh object from the request's params
 * and files, and replaces the log's entry under the section key only when the lambda returns no
 * error. Uploaded parts go into server.storage under ATTACHMENTS, named from the log id, a fresh
 * server id and the part name. The load copies the stored order, voc, road_test, expert_diagnosis,
 * dms and photos sections onto the reply in that order, so a key repeated in a later section
 * overwrites an earlier one; inventory and inspection are read back separately.
 */
package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The inward's edit screens: order, inventory, voice of customer (with its recording), road test,
 * DMS checklist, expert diagnosis, inspection and vehicle photos. The job order is the gate log
 * (gate_logs, same id); each screen's save is kept on it under the section's key and read back by
 * the screen's load, which answers with the job order as the app reads it.
 */
class InwardEdit {

    static final String ATTACHMENTS = "storage/app/public/gigo/job_order/attachments/";
    static final int EMPLOYEE = 8101;

    static void register(WorkshopServer server) {
        server.routes.put("inward_order_details", r -> load(server, r, extras(
                "job_order_type_list", server.list("job_order_types"), "quote_type_list", server.list("quote_types"),
                "service_type_list", server.list("service_types"), "reading_type_list", server.list("reading_types"))));
        server.routes.put("inward_inventory_details", r -> {
            JsonObject log = server.find("gate_logs", r.get("id"));
            JsonObject types = new JsonObject();
            for (JsonElement element : server.list("inventory_types")) {
                JsonObject type = element.getAsJsonObject().deepCopy();
                JsonObject item = log == null ? null : inventoryItem(log, text(type, "id"));
                type.addProperty("checked", item != null);
                type.addProperty("is_available", item != null ? 1 : 0);
                type.addProperty("remarks", item != null ? text(item, "remarks") : "");
                types.add(text(type, "id"), type);
            }
            return load(server, r, extras("inventory_type_list", types));
        });
        server.routes.put("inward_voc_details", r -> load(server, r, extras("customer_voice_list", server.list("customer_voice_types"))));
        server.routes.put("vehcile_inward/customer/voice/search", r -> {
            JsonArray found = new JsonArray();
            String key = r.get("key").toLowerCase(Locale.ROOT);
            for (JsonElement element : server.list("customer_voice_types")) {
                JsonObject voice = element.getAsJsonObject();
                boolean model = !voice.has("model_id") || text(voice, "model_id").equals(r.get("model_id"));
                if (model && (text(voice, "name") + " " + text(voice, "code")).toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(voice);
                }
            }
            return found;
        });
        server.routes.put("inward_road_test_details", r -> load(server, r, extras("user_list", users(server),
                "road_test_by", server.list("road_test_by"), "trade_plate_number_list", server.list("trade_plates"))));
        server.routes.put("inward_expert_diagnosis_details", r -> load(server, r, extras("user_list", users(server))));
        server.routes.put("inward_inspection_details", r -> load(server, r, extras("inspection_results", server.list("inspection_results"))));
        server.routes.put("inward_dms_details", r -> load(server, r, new LinkedHashMap<>()));
        server.routes.put("inward_vehicle_photos_details", r -> load(server, r, new LinkedHashMap<>()));

        server.routes.put("inward_order_save", r -> save(server, r, "order", (log, section) -> {
            JsonObject type = server.find("job_order_types", r.get("type_id"));
            JsonObject quote = server.find("quote_types", r.get("quote_type_id"));
            JsonObject reading = server.find("reading_types", r.get("km_reading_type_id"));
            if (type == null || quote == null || reading == null) {
                return "The selected " + (type == null ? "type" : quote == null ? "quote type" : "reading type") + " is invalid.";
            }
            section.add("type", type);
            section.add("quote_type", quote);
            section.add("km_reading_type", reading);
            section.add("service_type", server.find("service_types", r.get("service_type_id")));
            for (String key : new String[]{"driver_name", "driver_mobile_number", "contact_number", "km_reading", "hr_reading",
                    "km_reading_type_id", "outlet_id", "driver_license_expiry_date", "insurance_expiry_date", "is_appointment", "cre_name", "call_date"}) {
                section.addProperty(key, r.get(key));
            }
            for (String part : new String[]{"driver_license_attachment", "rc_book_attachment", "insurance_attachment"}) {
                if (r.files.containsKey(part)) {
                    section.add(part, store(server, r, log, part));
                }
            }
            return null;
        }));
        server.routes.put("inward_inventory_save", r -> save(server, r, "inventory", (log, section) -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : indexed(r, "vehicle_inventory_items").values()) {
                if (server.find("inventory_types", text(item, "inventory_item_id")) == null) {
                    return "The selected inventory item is invalid.";
                }
                items.add(item);
            }
            section.add("items", items);
            return null;
        }));
        server.routes.put("inward_voc_save", r -> save(server, r, "voc", (log, section) -> {
            JsonArray voices = new JsonArray();
            for (JsonObject picked : indexed(r, "customer_voices").values()) {
                JsonObject voice = server.find("customer_voice_types", text(picked, "id"));
                if (voice == null) {
                    return "The selected customer voice is invalid.";
                }
                voice = voice.deepCopy();
                JsonObject pivot = new JsonObject();
                pivot.addProperty("details", text(picked, "details"));
                voice.add("pivot", pivot);
                voices.add(voice);
            }
            if (voices.size() == 0) {
                return "Kindly add at least one voice of customer";
            }
            section.add("customer_voices", voices);
            JsonObject old = log.has("voc") ? log.getAsJsonObject("voc").getAsJsonObject("v_o_c_attachment") : null;
            if (old != null && !text(old, "id").equals(r.get("customer_recording_id"))) {
                section.add("v_o_c_attachment", old);
            }
            if (r.files.containsKey("voice_recording")) {
                section.add("v_o_c_attachment", store(server, r, log, "voice_recording"));
            }
            return null;
        }));
        server.routes.put("inward_road_test_save", r -> save(server, r, "road_test", (log, section) -> {
            boolean required = r.get("is_road_test_required").equals("1");
            section.addProperty("is_road_test_required", required ? 1 : 0);
            section.addProperty("road_test_report", r.get("road_test_report"));
            if (required) {
                JsonObject by = server.find("road_test_by", r.get("road_test_done_by_id"));
                JsonObject plate = server.find("trade_plates", r.get("road_test_trade_plate_number_id"));
                if (by == null || plate == null) {
                    return by == null ? "The selected road test done by is invalid." : "The selected trade plate number is invalid.";
                }
                section.addProperty("road_test_done_by_id", by.get("id").getAsInt());
                if (by.get("id").getAsInt() == EMPLOYEE) {
                    JsonObject driver = server.find("users", r.get("road_test_performed_by_id"));
                    if (driver == null) {
                        return "The selected driver is invalid.";
                    }
                    section.add("road_test_prefered_by", dropdown(driver));
                }
                section.add("trade_plate_number", plate);
                section.addProperty("road_test_trade_plate_number_id", plate.get("id").getAsInt());
            }
            return null;
        }));
        server.routes.put("inward_expert_diagnosis_save", r -> save(server, r, "expert_diagnosis", (log, section) -> {
            boolean required = r.get("is_expert_diagnosis_required").equals("1");
            section.addProperty("is_expert_diagnosis_required", required ? 1 : 0);
            if (required) {
                JsonObject by = server.find("users", r.get("expert_diagnosis_report_by_id"));
                if (by == null || r.get("expert_diagnosis_report").isEmpty()) {
                    return by == null ? "The selected report provided by is invalid." : "The expert diagnosis report field is required.";
                }
                section.add("expert_diagnosis_report_by", dropdown(by));
                section.addProperty("expert_diagnosis_report", r.get("expert_diagnosis_report"));
            }
            return null;
        }));
        server.routes.put("inward_inspection_save", r -> save(server, r, "inspection", (log, section) -> {
            for (Map.Entry<String, String> param : r.params.entrySet()) {
                if (param.getKey().startsWith("vehicle_inspection_items[")) {
                    if (server.find("inspection_results", param.getValue()) == null) {
                        return "The selected inspection status is invalid.";
                    }
                    section.addProperty(param.getKey().replaceAll("\\D", ""), Integer.parseInt(param.getValue()));
                }
            }
            return null;
        }));
        server.routes.put("inward_dms_save", r -> save(server, r, "dms", (log, section) -> {
            JsonObject old = log.has("dms") ? log.getAsJsonObject("dms") : new JsonObject();
            section.addProperty("is_dms_verified", r.get("is_verified").equals("1") ? 1 : 0);
            section.addProperty("amc_status", r.get("amc_status").equals("null") ? "" : r.get("amc_status"));
            for (String key : new String[]{"amc_starting_date", "amc_ending_date", "starting_km", "ending_km", "ewp_expiry_date",
                    "is_campaign_carried", "campaign_not_carried_remarks"}) {
                section.addProperty(key, r.get(key));
            }
            String removed = r.get("attachment_removal_ids");
            JsonArray amc = new JsonArray();
            if (old.has("a_m_c_attachment")) {
                for (JsonElement file : old.getAsJsonArray("a_m_c_attachment")) {
                    if (!("," + removed.replaceAll("[\\[\\] ]", "") + ",").contains("," + text(file.getAsJsonObject(), "id") + ",")) {
                        amc.add(file);
                    }
                }
            }
            for (String part : r.files.keySet()) {
                if (part.startsWith("membership_attachments")) {
                    amc.add(store(server, r, log, part));
                }
            }
            section.add("a_m_c_attachment", amc);
            if (r.get("amc_status").equals("1")) {
                section.add("warrenty_policy_attachment", r.files.containsKey("amc_attachment") ? store(server, r, log, "amc_attachment") : old.get("warrenty_policy_attachment"));
            }
            if (r.get("exwarrany_status").equals("1")) {
                section.add("e_w_p_attachment", r.files.containsKey("ewp_attachment") ? store(server, r, log, "ewp_attachment") : old.get("e_w_p_attachment"));
            }
            return null;
        }));
        server.routes.put("inward_vehicle_photos_save", r -> save(server, r, "photos", (log, section) -> {
            JsonObject old = log.has("photos") ? log.getAsJsonObject("photos") : new JsonObject();
            String removed = "," + r.get("attachment_removal_ids").replaceAll("[\\[\\] ]", "") + ",";
            JsonArray others = new JsonArray();
            if (old.has("other_vehicle_attachment")) {
                for (JsonElement file : old.getAsJsonArray("other_vehicle_attachment")) {
                    if (!removed.contains("," + text(file.getAsJsonObject(), "id") + ",")) {
                        others.add(file);
                    }
                }
            }
            for (String slot : new String[]{"front_side_attachment", "back_side_attachment", "left_side_attachment", "right_side_attachment"}) {
                section.add(slot, r.files.containsKey(slot) ? store(server, r, log, slot) : old.get(slot));
            }
            for (String part : r.files.keySet()) {
                if (part.startsWith("other_vehicle_attachments")) {
                    others.add(store(server, r, log, part));
                }
            }
            section.add("other_vehicle_attachment", others);
            return null;
        }));
    }

    interface Section {
        /** Fills the section from the request; returns the error, or null when it is stored. */
        String fill(JsonObject log, JsonObject section);
    }

    private static Object save(WorkshopServer server, WorkshopServer.Request r, String key, Section fill) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        if (log == null) {
            return Account.failure("Job order not found");
        }
        if (log.get("status_id").getAsInt() == Inward.CANCELLED) {
            return Account.failure("The inward is cancelled");
        }
        JsonObject section = new JsonObject();
        String error = fill.fill(log, section);
        if (error != null) {
            return Account.failure(error);
        }
        log.add(key, section);
        return Map.of("success", true, "message", "Saved successfully");
    }

    /** The job order as the edit screens and the view read it, with the load's extras. */
    private static Object load(WorkshopServer server, WorkshopServer.Request r, Map<String, Object> extras) {
        JsonObject log = server.find("gate_logs", r.get("id"));
        if (log == null) {
            return Account.failure("Job order not found");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", log.get("id").getAsInt());
        order.addProperty("number", text(log, "number"));
        JsonObject status = new JsonObject();
        status.addProperty("id", log.get("status_id").getAsInt());
        status.addProperty("name", text(log, "status_name"));
        // once its job card is open, the job order goes by the job card's status (the job card's edits need 8221 to 8223)
        JsonObject card = JobCards.card(server, text(log, "job_card_id"));
        order.add("status", card != null ? card.get("status") : status);
        order.addProperty("is_customer_approved", log.has("is_customer_approved") ? log.get("is_customer_approved").getAsInt() : 0);
        for (String key : new String[]{"driver_name", "driver_mobile_number", "km_reading", "hr_reading", "km_reading_type_id", "outlet_id"}) {
            order.add(key, log.get(key));
        }
        order.add("km_reading_type", server.find("reading_types", text(log, "km_reading_type_id")));
        JsonObject vehicle = server.find("vehicles", text(log, "vehicle_id")).deepCopy();
        vehicle.addProperty("is_registered", text(log, "is_registered").isEmpty() ? 1 : Integer.parseInt(text(log, "is_registered")));
        order.add("vehicle", vehicle);
        // The vehicle's membership and its model's campaigns, from the master data.
        for (JsonElement member : server.list("amc_members")) {
            if (text(member.getAsJsonObject(), "vehicle_id").equals(text(log, "vehicle_id"))) {
                order.add("amc_member", member);
            }
        }
        JsonArray campaigns = new JsonArray();
        for (JsonElement campaign : server.list("campaigns")) {
            if (text(campaign.getAsJsonObject(), "model_id").equals(text(vehicle.getAsJsonObject("model"), "id"))) {
                campaigns.add(campaign);
            }
        }
        for (String key : new String[]{"order", "voc", "road_test", "expert_diagnosis", "dms", "photos"}) {
            if (log.has(key)) {
                log.getAsJsonObject(key).entrySet().forEach(e -> order.add(e.getKey(), e.getValue()));
            }
        }
        JsonArray inventory = new JsonArray();
        for (JsonElement element : server.list("inventory_types")) {
            JsonObject item = inventoryItem(log, text(element.getAsJsonObject(), "id"));
            if (item != null) {
                JsonObject shown = element.getAsJsonObject().deepCopy();
                JsonObject pivot = new JsonObject();
                pivot.addProperty("remarks", text(item, "remarks"));
                shown.add("pivot", pivot);
                inventory.add(shown);
            }
        }
        order.add("vehicle_inventory_item", inventory);
        if (!order.has("customer_voices")) {
            order.add("customer_voices", new JsonArray());
        }
        for (JsonElement voice : server.list("customer_voice_types")) {
            if (text(voice.getAsJsonObject(), "code").equals("OTH")) {
                order.add("OTH_ID", voice.getAsJsonObject().get("id"));
            }
        }
        // Each group's items keyed by id, with the status the inspection stored.
        JsonArray groups = new JsonArray();
        for (JsonElement element : server.list("inspection_groups")) {
            JsonObject group = new JsonObject();
            group.addProperty("name", text(element.getAsJsonObject(), "name"));
            JsonObject items = new JsonObject();
            for (JsonElement item : element.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject shown = item.getAsJsonObject().deepCopy();
                String id = text(shown, "id");
                JsonObject stored = log.getAsJsonObject("inspection");
                shown.addProperty("status_id", stored != null && stored.has(id) ? stored.get(id).getAsInt() : 0);
                items.add(id, shown);
            }
            group.add("vehicle_inspection_items", items);
            groups.add(group);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("job_order", order);
        reply.put("extras", extras);
        reply.put("vehicle_inspection_item_groups", groups);
        reply.put("attachement_path_dms", "");
        reply.put("campaigns", campaigns);
        return reply;
    }

    /** The stored inventory entry for an item: the inward's own, else what came in at the gate. */
    private static JsonObject inventoryItem(JsonObject log, String id) {
        JsonArray items = log.has("inventory") ? log.getAsJsonObject("inventory").getAsJsonArray("items") : log.getAsJsonArray("vehicle_inventory_items");
        for (JsonElement item : items == null ? new JsonArray() : items) {
            if (text(item.getAsJsonObject(), "inventory_item_id").equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** name[n][field] as objects, in the order of n. */
    private static Map<Integer, JsonObject> indexed(WorkshopServer.Request r, String name) {
        Map<Integer, JsonObject> items = new TreeMap<>();
        r.params.forEach((key, value) -> {
            if (key.startsWith(name + "[")) {
                String[] parts = key.split("[\\[\\]]+");
                items.computeIfAbsent(Integer.parseInt(parts[1]), n -> new JsonObject()).addProperty(parts[2], value);
            }
        });
        return items;
    }

    /** Keeps an uploaded part under the job order attachments; the reply's {id, name} of it. */
    private static JsonObject store(WorkshopServer server, WorkshopServer.Request r, JsonObject log, String part) {
        int id = server.nextId();
        String extension = r.fileNames.getOrDefault(part, "").replaceAll("^[^.]*", "");
        String name = log.get("id").getAsString() + "_" + id + "_" + part.replaceAll("\\W", "") + extension;
        server.storage.put(ATTACHMENTS + name, r.files.get(part));
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", name);
        return file;
    }

    private static JsonArray users(WorkshopServer server) {
        JsonArray users = new JsonArray();
        server.list("users").forEach(user -> users.add(dropdown(user.getAsJsonObject())));
        return users;
    }

    private static JsonObject dropdown(JsonObject user) {
        JsonObject entry = new JsonObject();
        entry.add("id", user.get("id"));
        entry.addProperty("name", text(user, "name"));
        return entry;
    }

    private static Map<String, Object> extras(Object... pairs) {
        Map<String, Object> extras = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            extras.put((String) pairs[i], pairs[i + 1]);
        }
        return extras;
    }
}
