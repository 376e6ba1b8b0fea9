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

/**
 * Job cards: what the server opens for a job order (the gate log, same id) once the customer has
 * agreed. A job card is {id, job_card_number, created_at, status{id, name}, job_order_id, job_order}
 * in job_cards, and the gate log gets job_card_id. job_order holds the job order's vehicle and
 * customer as the inward view shows them, and the very same arrays the gate log keeps its labour
 * lines (job_order_repair_orders, each with repair_order_mechanics) and parts (job_order_parts)
 * in, so work on the job card shows on the job order too. Statuses: 8220 new (bay to assign), then
 * as below, 8224 and on completed.
 * <p>
 * The job card's own screens: the list (search, filter, page), the view (job_card_view), the bay
 * (master data "bays"; a bay is free (8240) unless an open job card holds it, 8220 → 8221), the
 * mechanics of a labour line (the server's employees, present when punched in; kept on
 * repair_order_mechanics, where Kanban keeps their work), the time log of that work, the review of
 * a labour line and the completion. Statuses follow the app's gates: a labour line is 8181 pending,
 * 8182 assigned, 8185 work done (every mechanic finished it), 8186 rework (its mechanics start
 * again), 8187 reviewed; the job card, once its bay is in, is 8221 while some line is not done
 * (assign, time log), 8222 while a done line awaits review, 8223 when every line is reviewed
 * (complete), 8231 once completed (its split order to finalize, JobCardPasses), then 8224. A
 * road test saved for a job order that has a job card and needs one makes its road-test gate pass
 * (Security's road_test_gate_passes, gate-out pending), or updates the one not yet gone out.
 */
class JobCards {

    static final int NEW = 8220, BAY = 8221, REVIEW = 8222, READY = 8223, COMPLETED = 8224, SPLIT_ORDER = 8231;
    static final int PENDING = 8181, ASSIGNED = 8182, DONE = 8185, REWORK = 8186, REVIEWED = 8187;
    static final int FREE_BAY = 8240, BUSY_BAY = 8241;
    static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(NEW, "Bay Assignment Pending"),
            Map.entry(BAY, "Work In Progress"), Map.entry(REVIEW, "Labour Review Pending"), Map.entry(READY, "Ready for Completion"),
            Map.entry(COMPLETED, "Completed"), Map.entry(SPLIT_ORDER, "Split Order Pending"), Map.entry(PENDING, "Pending"),
            Map.entry(ASSIGNED, "Assigned"),
            Map.entry(DONE, "Work Completed"), Map.entry(REWORK, "Rework"), Map.entry(REVIEWED, "Review Completed"));

    static void register(WorkshopServer server) {
        server.routes.put("vehicle_inward/initiate_job/save", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            if (log.has("job_card_id")) {
                return Account.failure("Job card already opened");
            }
            return Map.of("success", true, "job_card", open(server, log));
        });
        server.routes.put("job_card_list", r -> {
            List<Object> rows = new ArrayList<>();
            JsonArray cards = server.list("job_cards");
            for (int i = cards.size() - 1; i >= 0; i--) {
                JsonObject card = refresh(cards.get(i).getAsJsonObject());
                JsonObject log = server.find("gate_logs", card.get("job_order_id").getAsString());
                JsonObject order = card.getAsJsonObject("job_order");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("job_card_id", card.get("id"));
                row.put("job_order_id", card.get("job_order_id"));
                row.put("job_card_number", text(card, "job_card_number"));
                row.put("created_at", text(card, "created_at"));
                row.put("registration_number", text(order.getAsJsonObject("vehicle"), "registration_number"));
                row.put("engine_number", text(log, "engine_number"));
                row.put("chassis_number", text(log, "chassis_number"));
                row.put("customer_name", order.get("customer") == null || order.get("customer").isJsonNull() ? "" : text(order.getAsJsonObject("customer"), "name"));
                row.put("status", text(card.getAsJsonObject("status"), "name"));
                row.put("status_id", card.getAsJsonObject("status").get("id"));
                row.put("bay_id", card.has("bay_id") ? card.get("bay_id") : 0);
                row.put("bay_name", text(card, "bay_name"));
                String search = r.get("search_key").toUpperCase(Locale.ROOT);
                boolean found = false;
                for (String key : new String[] {"job_card_number", "registration_number", "customer_name"}) {
                    found |= row.get(key).toString().toUpperCase(Locale.ROOT).contains(search);
                }
                // the filter screen's picks: the job card's date (dd-MM-yyyy), status, the vehicle's model, the customer and the order step's types
                JsonObject picked = log.has("order") ? log.getAsJsonObject("order") : new JsonObject();
                Map<String, String> filters = Map.of("date", text(card, "created_at"), "status_id", row.get("status_id").toString(),
                        "model_id", id(order.getAsJsonObject("vehicle"), "model"), "customer_id", id(order, "customer"),
                        "type_id", id(picked, "type"), "service_type_id", id(picked, "service_type"), "quote_type_id", id(picked, "quote_type"));
                for (Map.Entry<String, String> filter : filters.entrySet()) {
                    found &= r.get(filter.getKey()).isEmpty() || r.get(filter.getKey()).equals(filter.getValue());
                }
                if (found && row.get("job_card_number").toString().contains(r.get("job_card_no"))
                        && row.get("registration_number").toString().contains(r.get("reg_no"))) {
                    rows.add(row);
                }
            }
            List<Object> statuses = new ArrayList<>();
            for (int status : new int[] {NEW, BAY, REVIEW, READY, SPLIT_ORDER, COMPLETED}) {
                statuses.add(status(status, NAMES.get(status)));
            }
            return Map.of("success", true, "total_records", rows.size(), "job_card_list", Gate.page(rows, r), "extras", Map.of("status_list", statuses,
                    "job_order_type_list", server.list("job_order_types"), "service_type_list", server.list("service_types"), "quote_type_list", server.list("quote_types")));
        });
        server.routes.put("job_card_view", r -> {
            JsonObject card = card(server, r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonObject view = summary(card);
            view.addProperty("job_card_number", text(card, "job_card_number"));
            JsonObject order = card.getAsJsonObject("job_order").deepCopy();
            for (JsonElement line : order.getAsJsonArray("job_order_repair_orders")) {
                line.getAsJsonObject().addProperty("total_time", Kanban.duration(worked(line.getAsJsonObject())));
            }
            view.add("job_order", order);
            return Map.of("success", true, "job_card", summary(card), "job_card_view", view);
        });
        server.routes.put("job_card_bay_list", r -> {
            JsonObject card = card(server, r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonArray bays = new JsonArray();
            for (JsonElement element : server.list("bays")) {
                JsonObject bay = element.getAsJsonObject().deepCopy();
                JsonObject holder = holder(server, bay.get("id").getAsString());
                bay.addProperty("selected", holder == card);
                bay.addProperty("status_id", holder == null ? FREE_BAY : BUSY_BAY);
                if (holder != null) {
                    JsonObject log = server.find("gate_logs", holder.get("job_order_id").getAsString());
                    JsonObject order = new JsonObject();
                    order.addProperty("est_delivery_date", text(log, "est_delivery_date"));
                    order.addProperty("est_delivery_time", text(log, "est_delivery_time"));
                    bay.add("job_order", order);
                }
                bays.add(bay);
            }
            return Map.of("success", true, "job_card", summary(card), "extras", Map.of("bay_list", bays));
        });
        server.routes.put("job_card_bay_save", r -> {
            JsonObject card = card(server, r.get("job_card_id"));
            JsonObject bay = server.find("bays", r.get("bay_id"));
            if (card == null || bay == null) {
                return Account.failure(card == null ? "Job card not found" : "Please select Bay to continue");
            }
            int status = card.getAsJsonObject("status").get("id").getAsInt();
            JsonObject holder = holder(server, r.get("bay_id"));
            if (status != NEW && status != BAY) {
                return Account.failure("The bay can't be changed once the work is done");
            }
            if (holder != null && holder != card) {
                return Account.failure(text(bay, "name") + " is occupied");
            }
            card.add("bay_id", bay.get("id"));
            card.addProperty("bay_name", text(bay, "name"));
            card.addProperty("floor_supervisor_id", r.get("floor_supervisor_id"));
            if (status == NEW) {
                card.add("status", status(BAY, NAMES.get(BAY)));
            }
            return Map.of("success", true, "message", "Bay assigned successfully");
        });
        server.routes.put("job_card_repair_order_mechanics", r -> {
            JsonObject card = card(server, r.get("id"));
            JsonObject line = card == null ? null : line(card, "repair_order_id", r.get("repair_order_id"));
            if (line == null) {
                return Account.failure("Labour not found");
            }
            JsonArray assigned = new JsonArray();
            for (JsonElement mechanic : line.getAsJsonArray("repair_order_mechanics")) {
                assigned.add(mechanic.getAsJsonObject().getAsJsonObject("mechanic").get("id"));
            }
            List<Object> employees = new ArrayList<>();
            for (JsonElement element : server.list("employees")) {
                JsonObject employee = element.getAsJsonObject();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", employee.get("id"));
                row.put("user_name", text(employee, "name"));
                row.put("user_id", Kanban.openPunch(server, employee) == null ? "" : text(employee, "id"));
                row.put("outlet_code", text(server.find("outlets", text(employee, "outlet_id")), "name"));
                employees.add(row);
            }
            return Map.of("success", true, "repair_order_mechanics", assigned, "employee_details", employees);
        });
        server.routes.put("job_card_mechanics_save", r -> {
            JsonObject card = card(server, r.get("job_card_id"));
            JsonObject line = card == null ? null : line(card, "repair_order_id", r.get("repair_order_id"));
            if (line == null) {
                return Account.failure("Labour not found");
            }
            JsonArray mechanics = new JsonArray();
            for (String id : r.get("selected_mechanic_ids").split(",")) {
                JsonObject employee = server.find("employees", id.trim());
                if (employee == null) {
                    return Account.failure("Kindly select mechanic to continue");
                }
                JsonObject mechanic = Kanban.mechanic(line, id.trim());
                if (mechanic == null) {
                    mechanic = new JsonObject();
                    mechanic.addProperty("id", server.nextId());
                    JsonObject who = new JsonObject();
                    who.add("id", employee.get("id"));
                    who.add("name", employee.get("name"));
                    mechanic.add("mechanic", who);
                    mechanic.add("mechanic_time_logs", new JsonArray());
                }
                mechanics.add(mechanic);
            }
            line.add("repair_order_mechanics", mechanics);
            if (lineStatus(line) == PENDING) {
                line.add("status", status(ASSIGNED, NAMES.get(ASSIGNED)));
            }
            return Map.of("success", true, "message", "Mechanics assigned successfully");
        });
        server.routes.put("job_card_time_log", r -> {
            JsonObject card = card(server, r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonArray lines = new JsonArray();
            long total = 0;
            for (JsonElement element : Kanban.orders(card)) {
                lines.add(timeLog(element.getAsJsonObject()));
                total += worked(element.getAsJsonObject());
            }
            JsonObject order = new JsonObject();
            order.addProperty("overall_total_duration", Kanban.duration(total));
            order.add("job_order_repair_orders", lines);
            return Map.of("success", true, "job_card", summary(card), "job_card_time_log", Map.of("no_of_ROT", lines.size(), "job_order", order));
        });
        server.routes.put("job_card_labour_review", r -> {
            JsonObject card = card(server, r.get("id"));
            JsonObject line = card == null ? null : line(card, "id", r.get("job_order_repair_order_id"));
            if (line == null) {
                return Account.failure("Labour not found");
            }
            return Map.of("success", true, "job_card", summary(card), "job_order_repair_order", timeLog(line),
                    "labour_review_data", Map.of("job_order", Map.of("overall_total_duration", Kanban.duration(worked(line)))));
        });
        server.routes.put("job_card_labour_review_save", r -> {
            JsonObject card = card(server, r.get("job_card_id"));
            JsonObject line = card == null ? null : line(card, "id", r.get("job_order_repair_order_id"));
            if (line == null) {
                return Account.failure("Labour not found");
            }
            if (lineStatus(line) != DONE) {
                return Account.failure("The labour is not completed by the mechanic");
            }
            int to = Integer.parseInt(r.get("status_id"));
            if (to != REVIEWED && to != REWORK) {
                return Account.failure("Invalid status");
            }
            if (to == REVIEWED ? r.get("observation").isEmpty() || r.get("action_taken").isEmpty() : r.get("remarks").isEmpty()) {
                return Account.failure(to == REVIEWED ? "The observation and action taken fields are required." : "The remarks field is required.");
            }
            JsonObject review = new JsonObject();
            for (String key : new String[] {"observation", "action_taken", "remarks"}) {
                review.addProperty(key, r.get(key));
            }
            review.add("reviewed_by", r.user.get("id"));
            review.addProperty("date", WorkshopServer.today());
            line.add("review", review);
            line.add("status", status(to, NAMES.get(to)));
            if (to == REWORK) {
                for (JsonElement mechanic : line.getAsJsonArray("repair_order_mechanics")) {
                    mechanic.getAsJsonObject().add("status", Kanban.status(Kanban.NEW));
                }
            }
            refresh(card);
            return Map.of("success", true, "message", to == REVIEWED ? "Labour review completed" : "Labour sent for rework");
        });
        server.routes.put("job_card_complete", r -> {
            JsonObject card = card(server, r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            if (!r.get("type").equals("1") || card.getAsJsonObject("status").get("id").getAsInt() != READY) {
                return Account.failure("Kindly review all labours before completing the job card");
            }
            card.add("status", status(SPLIT_ORDER, NAMES.get(SPLIT_ORDER)));
            card.addProperty("completed_at", WorkshopServer.today());
            return Map.of("success", true, "message", "Job card completed successfully");
        });
        server.routes.put("job_card_road_test_gate_passes", r -> {
            JsonObject card = card(server, r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            if (r.get("road_test_id").isEmpty()) {
                List<Object> rows = new ArrayList<>();
                for (JsonElement element : server.list("road_test_gate_passes")) {
                    JsonObject pass = element.getAsJsonObject();
                    if (text(pass, "job_card_id").equals(text(card, "id"))) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", pass.get("id"));
                        row.put("number", text(pass, "number"));
                        row.put("road_test_done_by", server.find("road_test_by", text(pass, "road_test_done_by_id")));
                        row.put("road_test_prefered_by", pass.get("road_test_prefered_by"));
                        row.put("trade_plate_number", server.find("trade_plates", text(pass, "road_test_trade_plate_number_id")));
                        row.put("status", status(pass.get("status_id").getAsInt(), Security.STATUS.get(pass.get("status_id").getAsInt())));
                        row.put("remarks", text(pass, "remarks"));
                        rows.add(row);
                    }
                }
                return Map.of("success", true, "job_card", summary(card), "road_test_gate_pass", rows);
            }
            JsonObject pass = server.find("road_test_gate_passes", r.get("road_test_id"));
            if (pass == null || !text(pass, "job_card_id").equals(text(card, "id"))) {
                return Account.failure("Road test not found");
            }
            JsonObject view = pass.deepCopy();
            view.add("trade_plate_number", server.find("trade_plates", text(pass, "road_test_trade_plate_number_id")));
            view.add("job_order", pass.deepCopy());
            JsonArray users = new JsonArray();
            for (JsonElement user : server.list("users")) {
                JsonObject entry = new JsonObject();
                entry.add("id", user.getAsJsonObject().get("id"));
                entry.add("name", user.getAsJsonObject().get("name"));
                users.add(entry);
            }
            return Map.of("success", true, "job_card", summary(card), "road_test_gate_pass", view, "extras",
                    Map.of("user_list", users, "road_test_by", server.list("road_test_by"), "trade_plate_number_list", server.list("trade_plates")));
        });
        WorkshopServer.Handler roadTest = server.routes.get("inward_road_test_save");
        server.routes.put("inward_road_test_save", r -> {
            Object reply = roadTest.handle(r);
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            JsonObject card = log == null ? null : server.find("job_cards", text(log, "job_card_id"));
            if (card != null && reply.toString().contains("success=true") && r.get("is_road_test_required").equals("1")) {
                JsonObject pass = null;
                for (JsonElement element : server.list("road_test_gate_passes")) {
                    JsonObject other = element.getAsJsonObject();
                    if (text(other, "job_card_id").equals(text(card, "id")) && other.get("status_id").getAsInt() == Security.ROAD_OUT_PENDING) {
                        pass = other;
                    }
                }
                if (pass == null) {
                    pass = new JsonObject();
                    pass.addProperty("id", server.nextId());
                    pass.addProperty("number", String.format("RTGP-%04d", pass.get("id").getAsInt()));
                    pass.add("job_card_id", card.get("id"));
                    pass.addProperty("created_at", new SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.ENGLISH).format(new Date()));
                    pass.addProperty("status_id", Security.ROAD_OUT_PENDING);
                    server.list("road_test_gate_passes").add(pass);
                }
                JsonObject section = log.getAsJsonObject("road_test");
                JsonObject driver = server.find("users", r.get("road_test_performed_by_id"));
                JsonObject preferred = new JsonObject();
                preferred.add("id", driver == null ? null : driver.get("id"));
                preferred.addProperty("name", driver == null ? text(log, "driver_name") : text(driver, "name"));
                preferred.addProperty("contact_number", driver == null ? text(log, "driver_mobile_number") : text(driver, "mobile_number"));
                pass.add("road_test_prefered_by", preferred);
                pass.add("road_test_done_by_id", section.get("road_test_done_by_id"));
                pass.add("road_test_trade_plate_number_id", section.get("road_test_trade_plate_number_id"));
                pass.addProperty("trade_plate_number", text(section.getAsJsonObject("trade_plate_number"), "trade_plate_number"));
                pass.addProperty("remarks", r.get("road_test_report"));
            }
            return reply;
        });
    }

    static JsonObject card(WorkshopServer server, String id) {
        JsonObject card = server.find("job_cards", id);
        return card == null ? null : refresh(card);
    }

    /** The job card as the screens' status refresh reads it. */
    static JsonObject summary(JsonObject card) {
        JsonObject summary = new JsonObject();
        summary.add("id", card.get("id"));
        summary.add("status", card.get("status"));
        summary.add("bay_id", card.has("bay_id") ? card.get("bay_id") : null);
        summary.addProperty("is_customer_approved", 1);
        return summary;
    }

    /** Moves each labour line and the job card on by the work the mechanics recorded. */
    static JsonObject refresh(JsonObject card) {
        boolean open = false, review = false;
        for (JsonElement element : Kanban.orders(card)) {
            JsonObject line = element.getAsJsonObject();
            int status = lineStatus(line);
            JsonArray mechanics = line.getAsJsonArray("repair_order_mechanics");
            boolean finished = mechanics.size() > 0;
            for (JsonElement mechanic : mechanics) {
                finished &= Kanban.status(mechanic.getAsJsonObject()) == Kanban.FINISHED;
            }
            if ((status == ASSIGNED || status == REWORK) && finished) {
                line.add("status", status(status = DONE, NAMES.get(DONE)));
            }
            open |= status != DONE && status != REVIEWED;
            review |= status == DONE;
        }
        int status = card.getAsJsonObject("status").get("id").getAsInt();
        if (status >= BAY && status <= READY && Kanban.orders(card).size() > 0) {
            int to = open ? BAY : review ? REVIEW : READY;
            card.add("status", status(to, NAMES.get(to)));
        }
        return card;
    }

    static int lineStatus(JsonObject line) {
        if (!line.has("status") || line.get("status").isJsonNull()) {
            line.add("status", status(PENDING, NAMES.get(PENDING)));
        }
        return line.getAsJsonObject("status").get("id").getAsInt();
    }

    /** The labour line whose key ("id", or "repair_order_id" = its repair order's id) is the value. */
    static JsonObject line(JsonObject card, String key, String value) {
        for (JsonElement element : Kanban.orders(card)) {
            JsonObject line = element.getAsJsonObject();
            String id = key.equals("id") ? text(line, "id") : text(line.getAsJsonObject("repair_order"), "id");
            if (id.equals(value)) {
                lineStatus(line);
                return line;
            }
        }
        return null;
    }

    /** The open job card that holds the bay, or null. */
    static JsonObject holder(WorkshopServer server, String bayId) {
        for (JsonElement element : server.list("job_cards")) {
            JsonObject card = element.getAsJsonObject();
            if (text(card, "bay_id").equals(bayId) && card.getAsJsonObject("status").get("id").getAsInt() < COMPLETED) {
                return card;
            }
        }
        return null;
    }

    static long worked(JsonObject line) {
        long total = 0;
        for (JsonElement mechanic : line.getAsJsonArray("repair_order_mechanics")) {
            total += Kanban.worked(Kanban.mechanic(line, text(mechanic.getAsJsonObject().getAsJsonObject("mechanic"), "id")), System.currentTimeMillis());
        }
        return total;
    }

    /** A labour line with its mechanics' work, as the time log and the review read it. */
    static JsonObject timeLog(JsonObject line) {
        JsonObject entry = line.deepCopy();
        entry.addProperty("total_duration", Kanban.duration(worked(line)));
        entry.addProperty("assigned_to_employee_count", line.getAsJsonArray("repair_order_mechanics").size());
        for (JsonElement mechanic : entry.getAsJsonArray("repair_order_mechanics")) {
            JsonObject copy = mechanic.getAsJsonObject();
            copy.addProperty("total_duration", Kanban.duration(Kanban.worked(Kanban.mechanic(line,
                    text(copy.getAsJsonObject("mechanic"), "id")), System.currentTimeMillis())));
        }
        return entry;
    }

    /** Opens the job order's job card and stores it. */
    static JsonObject open(WorkshopServer server, JsonObject log) {
        int id = server.nextId();
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("job_card_number", String.format("JC-%04d", id));
        card.addProperty("created_at", WorkshopServer.today());
        card.add("status", status(NEW, NAMES.get(NEW)));
        card.add("job_order_id", log.get("id"));
        JsonObject order = Inward.jobOrder(server, log);
        JsonObject owner = order.getAsJsonObject("vehicle").getAsJsonObject("current_owner");
        order.add("customer", owner == null ? null : owner.get("customer"));
        for (String key : new String[] {"job_order_repair_orders", "job_order_parts"}) {
            if (!log.has(key)) {
                log.add(key, new JsonArray());
            }
            order.add(key, log.get(key));
        }
        for (JsonElement line : log.getAsJsonArray("job_order_repair_orders")) {
            if (!line.getAsJsonObject().has("repair_order_mechanics")) {
                line.getAsJsonObject().add("repair_order_mechanics", new JsonArray());
            }
        }
        card.add("job_order", order);
        server.list("job_cards").add(card);
        log.addProperty("job_card_id", id);
        return card;
    }

    /** The id of the object held under the key, or "" (none). */
    private static String id(JsonObject holder, String key) {
        return holder.has(key) && holder.get(key).isJsonObject() ? text(holder.getAsJsonObject(key), "id") : "";
    }

    static JsonObject status(int id, String name) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("name", name);
        return status;
    }
}
