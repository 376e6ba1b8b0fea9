package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scheduled maintenance (the recommendations for the job order's service type, made its lines on
 * the first load) and the additional labour and parts of a job order, with their searches, and the
 * job card update (number, date, signed copy). Lines are kept on the gate log (the job order):
 * labour under job_order_repair_orders, parts under job_order_parts, each as the app reads it:
 * {id, type ("scheduled" | "additional"), code, name, qty, rate, amount, tax_amount, uom{name},
 * split_order_type (name), split_order_type_id, customer_voice{id, code, name}, is_fixed_schedule,
 * removal_reason_id, removal_reason}, a labour line with repair_order{id, code, name, hours,
 * amount, is_editable, repair_order_type} (and repair_order_mechanics once a job card opens), a
 * part line with stock and part{id, code, name, mrp, uom, repair_order_parts[{id, code, name}]}
 * (the labour lines it is used in). The server prices each line from its master data
 * (repair_orders, parts; an editable repair order or a "(L)" part takes the amount typed) and
 * adds up the totals of the lines not removed.
 */
class Schedule {

    static final String SCHEDULED = "scheduled", ADDITIONAL = "additional";
    static final String JOB_CARD_FILES = "storage/app/public/gigo/job_card/attachments";
    static final int AGREED = 8461;

    static void register(WorkshopServer server) {
        server.routes.put("inward_schedule_maintenance_details", r -> load(server, r, SCHEDULED));
        server.routes.put("inward_additional_labour_parts_details", r -> load(server, r, ADDITIONAL));
        server.routes.put("get_part_list", r -> splitOrderList(server));
        server.routes.put("get_part_list_", r -> splitOrderList(server));
        // The app reads bare arrays from these two searches.
        server.routes.put("vehicle_inward/repair_order_search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement order : server.list("repair_orders")) {
                if (Gate.matches(order.getAsJsonObject(), r.get("key"), "code", "name")) {
                    found.add(order);
                }
            }
            return found;
        });
        server.routes.put("vehicle_inward/part/search", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : server.list("parts")) {
                JsonObject part = element.getAsJsonObject();
                if (part.getAsJsonObject("outlet_stock").has(r.get("outlet_id")) && Gate.matches(part, r.get("key"), "code", "name")) {
                    found.add(searched(part, r.get("outlet_id")));
                }
            }
            return found;
        });
        server.routes.put("labour_save", r -> saveLabour(server, r));
        server.routes.put("labour_save_", r -> savePart(server, r));
        server.routes.put("vehicle_inward/labour_parts/delete", r -> {
            JsonObject line = null;
            for (JsonElement log : server.list("gate_logs")) {
                JsonArray lines = lines(log.getAsJsonObject(), r.get("payable_type").equals("labour") ? "job_order_repair_orders" : "job_order_parts");
                for (JsonElement element : lines) {
                    if (text(element.getAsJsonObject(), "id").equals(r.get("labour_parts_id"))) {
                        line = element.getAsJsonObject();
                    }
                }
            }
            if (line == null) {
                return Account.failure("The selected line is invalid.");
            }
            if (line.get("is_fixed_schedule").getAsInt() == 1) {
                return Account.failure("A fixed schedule line can not be removed");
            }
            int reason = Integer.parseInt(r.get("removal_reason_id"));
            if (reason != 10021 && reason != 10022) {
                return Account.failure("The selected removal reason id is invalid.");
            }
            line.addProperty("removal_reason_id", reason);
            line.addProperty("removal_reason", r.get("removal_reason"));
            return Map.of("success", true, "message", (r.get("payable_type").equals("labour") ? "Labour" : "Part") + " removed");
        });
        server.routes.put("vehicle_inward_stock_incharge", r -> {
            JsonObject log = server.find("gate_logs", r.get("id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            log.addProperty("part_intent_confirmed_date", WorkshopServer.today());
            return Map.of("success", true, "message", "Parts request sent to the stock incharge");
        });
        server.routes.put("vehicle_inward/get_update_jc_form_data", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            JsonObject order = new JsonObject();
            order.add("id", log.get("id"));
            order.addProperty("attachment_path", JOB_CARD_FILES);
            JsonObject card = server.find("job_cards", text(log, "job_card_id"));
            if (card != null || log.has("job_card_update")) {
                JsonObject jobCard = log.has("job_card_update") ? log.getAsJsonObject("job_card_update").deepCopy() : new JsonObject();
                jobCard.addProperty("local_job_card_number", card == null ? "" : text(card, "job_card_number"));
                jobCard.addProperty("contact_number", log.has("order") ? text(log.getAsJsonObject("order"), "contact_number") : "");
                order.add("job_card", jobCard);
            }
            return Map.of("success", true, "job_order", order);
        });
        server.routes.put("vehicle_inward/job_card_save", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            if (log.get("status_id").getAsInt() != AGREED || !text(log, "is_customer_agreed").equals("1")) {
                return Account.failure("The job card can be updated only after the customer has agreed");
            }
            if (r.get("job_card_number").trim().length() < 10) {
                return Account.failure("The job card number must be at least 10 characters.");
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                format.setLenient(false);
                if (format.parse(r.get("job_card_date")).after(new Date())) {
                    return Account.failure("The job card date must not be after today.");
                }
            } catch (ParseException e) {
                return Account.failure("The job card date is not a valid date.");
            }
            if (!r.files.containsKey("job_card_photo")) {
                return Account.failure("The job card photo field is required.");
            }
            String name = log.get("id").getAsString() + "_" + server.nextId() + "_job_card.jpg";
            server.storage.put(JOB_CARD_FILES + "/" + name, r.files.get("job_card_photo"));
            JsonObject update = new JsonObject();
            update.addProperty("job_card_number", r.get("job_card_number").trim());
            update.addProperty("date", r.get("job_card_date"));
            JsonObject attachment = new JsonObject();
            attachment.addProperty("name", name);
            update.add("attachment", attachment);
            log.add("job_card_update", update);
            return Map.of("success", true, "message", "Job card details updated");
        });
        // The view shows the scheduled lines as schedule_maintenance and the additional ones as
        // payable_maintenance, beside what the inward's own view gives.
        WorkshopServer.Handler view = server.routes.get("inward_view");
        server.routes.put("inward_view", r -> {
            Object reply = view.handle(r);
            JsonObject log = server.find("gate_logs", r.get("id"));
            if (log != null && reply instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) reply;
                map.put("schedule_maintenance", maintenance(log, SCHEDULED));
                map.put("payable_maintenance", maintenance(log, ADDITIONAL));
            }
            return reply;
        });
    }

    /** The lines of one type with their totals, as a load of the schedule screen gives them. */
    private static Object load(WorkshopServer server, WorkshopServer.Request r, String type) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        if (log == null) {
            return Account.failure("Job order not found");
        }
        if (type.equals(SCHEDULED)) {
            recommend(server, log);
        }
        JsonObject order = new JsonObject();
        order.add("id", log.get("id"));
        JsonObject status = new JsonObject();
        status.add("id", log.get("status_id"));
        status.addProperty("name", text(log, "status_name"));
        order.add("status", status);
        order.add("status_id", log.get("status_id"));
        order.addProperty("is_customer_approved", text(log, "is_customer_approved").equals("1") ? 1 : 0);
        order.add("outlet_id", log.get("outlet_id"));
        order.addProperty("part_intent_confirmed_date", text(log, "part_intent_confirmed_date"));
        JsonObject totals = maintenance(log, type);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("job_order", order);
        // the job order's voices of customer, for the lines' VOC pick list
        JsonArray voices = new JsonArray();
        if (log.has("voc")) {
            for (JsonElement element : log.getAsJsonObject("voc").getAsJsonArray("customer_voices")) {
                JsonObject voice = new JsonObject();
                voice.add("id", element.getAsJsonObject().get("id"));
                voice.addProperty("name", text(element.getAsJsonObject(), "code") + " / " + text(element.getAsJsonObject(), "name"));
                voices.add(voice);
            }
        }
        reply.put("customer_voices", voices);
        reply.put("total_amount", totals.get("total_amount"));
        reply.put("labour_amount", totals.get("labour_amount"));
        reply.put("parts_rate", totals.get("part_amount"));
        reply.put("labour_total_amount", totals.get("labour_amount"));
        reply.put("parts_total_amount", totals.get("part_amount"));
        reply.put("labour_details", totals.get("labour_details"));
        reply.put("part_details", totals.get("part_details"));
        // the labour lines a part may be used in
        JsonArray labours = new JsonArray();
        int count = 0;
        for (JsonElement element : lines(log, "job_order_repair_orders")) {
            JsonObject line = element.getAsJsonObject();
            if (!removed(line)) {
                labours.add(reference(line));
                count++;
            }
        }
        reply.put("labours", labours);
        reply.put("total_labour_count", count);
        return reply;
    }

    /** Lines and totals of one type: {total_amount, labour_amount, part_amount, tax_amount, labour_details, part_details}. */
    static JsonObject maintenance(JsonObject log, String type) {
        JsonObject totals = new JsonObject();
        double[] sums = new double[3];
        JsonArray labourDetails = new JsonArray(), partDetails = new JsonArray();
        for (String key : new String[]{"job_order_repair_orders", "job_order_parts"}) {
            for (JsonElement element : lines(log, key)) {
                JsonObject line = element.getAsJsonObject();
                if (text(line, "type").equals(type)) {
                    (key.equals("job_order_parts") ? partDetails : labourDetails).add(line);
                    if (!removed(line)) {
                        sums[key.equals("job_order_parts") ? 1 : 0] += line.get("amount").getAsDouble();
                        sums[2] += line.get("tax_amount").getAsDouble();
                    }
                }
            }
        }
        totals.addProperty("total_amount", round(sums[0] + sums[1]));
        totals.addProperty("labour_amount", round(sums[0]));
        totals.addProperty("part_amount", round(sums[1]));
        totals.addProperty("tax_amount", round(sums[2]));
        totals.add("labour_details", labourDetails);
        totals.add("part_details", partDetails);
        return totals;
    }

    /** The service type's recommended labour and parts, made scheduled lines once per job order. */
    private static void recommend(WorkshopServer server, JsonObject log) {
        JsonObject serviceType = log.has("order") && log.getAsJsonObject("order").get("service_type") != null
                && log.getAsJsonObject("order").get("service_type").isJsonObject() ? log.getAsJsonObject("order").getAsJsonObject("service_type") : null;
        if (serviceType == null || text(log, "recommended_service_type_id").equals(text(serviceType, "id"))) {
            return;
        }
        log.addProperty("recommended_service_type_id", text(serviceType, "id"));
        for (JsonElement element : server.list("maintenance_schedules")) {
            JsonObject schedule = element.getAsJsonObject();
            if (!text(schedule, "service_type_id").equals(text(serviceType, "id"))) {
                continue;
            }
            JsonObject split = server.find("split_order_types", text(schedule, "split_order_type_id"));
            for (JsonElement labour : schedule.getAsJsonArray("labours")) {
                JsonObject line = labourLine(server.find("repair_orders", text(labour.getAsJsonObject(), "repair_order_id")), "", "");
                line.addProperty("id", server.nextId());
                line.addProperty("is_fixed_schedule", labour.getAsJsonObject().get("is_fixed").getAsInt());
                common(line, SCHEDULED, split, null);
                lines(log, "job_order_repair_orders").add(line);
            }
            for (JsonElement entry : schedule.getAsJsonArray("parts")) {
                JsonObject part = server.find("parts", text(entry.getAsJsonObject(), "part_id"));
                JsonObject line = partLine(part, text(log, "outlet_id"), entry.getAsJsonObject().get("qty").getAsDouble(), part.get("mrp").getAsDouble());
                line.addProperty("id", server.nextId());
                line.addProperty("is_fixed_schedule", entry.getAsJsonObject().get("is_fixed").getAsInt());
                common(line, SCHEDULED, split, null);
                lines(log, "job_order_parts").add(line);
            }
        }
    }

    private static Object saveLabour(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        String error = editable(server, log, r);
        if (error != null) {
            return Account.failure(error);
        }
        JsonObject order = server.find("repair_orders", r.get("rot_id"));
        if (order == null) {
            return Account.failure("The selected rot id is invalid.");
        }
        boolean editable = order.get("is_editable").getAsInt() == 1;
        if (editable && (r.get("repair_order_description").trim().isEmpty() || parse(r.get("repair_order_amount")) <= 0)) {
            return Account.failure("The repair order description and amount are required.");
        }
        JsonObject line = labourLine(order, editable ? r.get("repair_order_description").trim() : "", editable ? r.get("repair_order_amount") : "");
        return store(server, log, r, "job_order_repair_orders", r.get("job_order_repair_order_id"), line, "Labour saved");
    }

    private static Object savePart(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        String error = editable(server, log, r);
        if (error != null) {
            return Account.failure(error);
        }
        JsonObject part = server.find("parts", r.get("part_id"));
        if (part == null || !part.getAsJsonObject("outlet_stock").has(text(log, "outlet_id"))) {
            return Account.failure("The selected part id is invalid.");
        }
        double qty = parse(r.get("qty"));
        if (qty <= 0) {
            return Account.failure("The qty must be greater than 0.");
        }
        // a local purchase part ("(L)" in its code) is priced as typed; any other at its MRP
        double rate = text(part, "code").contains("(L)") ? parse(r.get("mrp")) : part.get("mrp").getAsDouble();
        if (rate <= 0) {
            return Account.failure("The mrp must be greater than 0.");
        }
        JsonObject line = partLine(part, text(log, "outlet_id"), qty, rate);
        JsonArray used = new JsonArray();
        for (String id : r.get("repair_orders").replaceAll("[\\[\\] ]", "").split(",")) {
            for (JsonElement labour : lines(log, "job_order_repair_orders")) {
                if (!id.isEmpty() && text(labour.getAsJsonObject(), "id").equals(id)) {
                    used.add(reference(labour.getAsJsonObject()));
                }
            }
        }
        line.getAsJsonObject("part").add("repair_order_parts", used);
        return store(server, log, r, "job_order_parts", r.get("job_order_part_id"), line, "Part saved");
    }

    /** Why the request may not add or change a line of the job order, or null. */
    private static String editable(WorkshopServer server, JsonObject log, WorkshopServer.Request r) {
        if (log == null) {
            return "Job order not found";
        }
        if (log.get("status_id").getAsInt() == Inward.CANCELLED) {
            return "The inward is cancelled";
        }
        if (!r.get("type").equals(SCHEDULED) && !r.get("type").equals(ADDITIONAL)) {
            return "The selected type is invalid.";
        }
        if (server.find("split_order_types", r.get("split_order_type_id")) == null) {
            return "The selected split order type id is invalid.";
        }
        if (!r.get("customer_voice_id").isEmpty() && voice(log, r.get("customer_voice_id")) == null) {
            return "The selected customer voice id is invalid.";
        }
        return null;
    }

    /** Adds the line, or replaces the one with the given id (keeping its id and mechanics). */
    private static Object store(WorkshopServer server, JsonObject log, WorkshopServer.Request r, String key, String id, JsonObject line, String message) {
        common(line, r.get("type"), server.find("split_order_types", r.get("split_order_type_id")), voice(log, r.get("customer_voice_id")));
        JsonArray lines = lines(log, key);
        for (int i = 0; i < lines.size(); i++) {
            JsonObject old = lines.get(i).getAsJsonObject();
            if (!id.isEmpty() && text(old, "id").equals(id)) {
                line.add("id", old.get("id"));
                line.add("is_fixed_schedule", old.get("is_fixed_schedule"));
                if (old.has("repair_order_mechanics")) {
                    line.add("repair_order_mechanics", old.get("repair_order_mechanics"));
                }
                lines.set(i, line);
                return Map.of("success", true, "message", message);
            }
        }
        if (!id.isEmpty()) {
            return Account.failure("The line to edit was not found");
        }
        line.addProperty("id", server.nextId());
        line.addProperty("is_fixed_schedule", 0);
        if (log.has("job_card_id") && key.equals("job_order_repair_orders")) {
            line.add("repair_order_mechanics", new JsonArray());
        }
        lines.add(line);
        return Map.of("success", true, "message", message);
    }

    /** A labour line priced from its repair order (an editable one with the typed description and amount). */
    private static JsonObject labourLine(JsonObject order, String description, String amount) {
        JsonObject repairOrder = order.deepCopy();
        if (!description.isEmpty()) {
            repairOrder.addProperty("name", description);
            repairOrder.addProperty("amount", parse(amount));
        }
        JsonObject line = new JsonObject();
        line.add("code", repairOrder.get("code"));
        line.add("name", repairOrder.get("name"));
        line.add("qty", repairOrder.get("hours"));
        line.add("rate", repairOrder.get("amount"));
        line.addProperty("amount", repairOrder.get("amount").getAsDouble());
        line.addProperty("tax_amount", round(repairOrder.get("amount").getAsDouble() * order.get("tax_percent").getAsDouble() / 100));
        line.add("repair_order", repairOrder);
        return line;
    }

    /** A part line: qty at the rate, with the part and its stock at the outlet. */
    private static JsonObject partLine(JsonObject part, String outlet, double qty, double rate) {
        JsonObject line = new JsonObject();
        line.add("code", part.get("code"));
        line.add("name", part.get("name"));
        line.addProperty("qty", qty);
        line.addProperty("rate", rate);
        line.addProperty("amount", round(qty * rate));
        line.addProperty("tax_amount", round(qty * rate * part.get("tax_percent").getAsDouble() / 100));
        line.add("uom", searched(part, outlet).get("uom"));
        line.add("stock", part.getAsJsonObject("outlet_stock").get(outlet));
        JsonObject shown = searched(part, outlet);
        shown.addProperty("mrp", rate);
        shown.add("repair_order_parts", new JsonArray());
        line.add("part", shown);
        return line;
    }

    private static void common(JsonObject line, String type, JsonObject split, JsonObject voice) {
        line.addProperty("type", type);
        line.addProperty("split_order_type", text(split, "name"));
        line.add("split_order_type_id", split.get("id"));
        line.add("customer_voice", voice);
        line.add("removal_reason_id", null);
        line.addProperty("removal_reason", "");
    }

    /** A part as the search gives it: its stock at the outlet, its MRP as the cost price shown. */
    private static JsonObject searched(JsonObject part, String outlet) {
        JsonObject found = new JsonObject();
        for (String key : new String[]{"id", "code", "name", "mrp"}) {
            found.add(key, part.get(key));
        }
        JsonObject uom = new JsonObject();
        uom.add("name", part.get("uom"));
        found.add("uom", uom);
        found.add("cost_price", part.get("mrp"));
        found.add("stock", part.getAsJsonObject("outlet_stock").get(outlet));
        return found;
    }

    /** A labour line as a part's repair order: {id, code, name}. */
    private static JsonObject reference(JsonObject line) {
        JsonObject reference = new JsonObject();
        reference.add("id", line.get("id"));
        reference.add("code", line.get("code"));
        reference.add("name", line.get("name"));
        return reference;
    }

    private static JsonObject voice(JsonObject log, String id) {
        if (log.has("voc")) {
            for (JsonElement element : log.getAsJsonObject("voc").getAsJsonArray("customer_voices")) {
                if (text(element.getAsJsonObject(), "id").equals(id)) {
                    JsonObject voice = new JsonObject();
                    for (String key : new String[]{"id", "code", "name"}) {
                        voice.add(key, element.getAsJsonObject().get(key));
                    }
                    return voice;
                }
            }
        }
        return null;
    }

    private static Object splitOrderList(WorkshopServer server) {
        JsonObject extras = new JsonObject();
        extras.add("split_order_list", server.list("split_order_types").deepCopy());
        return Map.of("success", true, "extras", extras);
    }

    static JsonArray lines(JsonObject log, String key) {
        if (!log.has(key)) {
            log.add(key, new JsonArray());
        }
        return log.getAsJsonArray(key);
    }

    private static boolean removed(JsonObject line) {
        return !text(line, "removal_reason_id").isEmpty();
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
