package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Job cards: what the server opens for a job order (the gate log, same id) once the customer has
 * agreed. A job card is {id, job_card_number, created_at, status{id, name}, job_order_id, job_order}
 * in job_cards, and the gate log gets job_card_id. job_order holds the job order's vehicle and
 * customer as the inward view shows them, and the very same arrays the gate log keeps its labour
 * lines (job_order_repair_orders, each with repair_order_mechanics) and parts (job_order_parts)
 * in, so work on the job card shows on the job order too. Statuses: 8220 new (bay to assign), 8221
 * (mechanics to assign), 8222 work in progress, 8223 ready for review, 8224 and on completed.
 */
class JobCards {

    static final int NEW = 8220;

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
    }

    /** Opens the job order's job card and stores it. */
    static JsonObject open(WorkshopServer server, JsonObject log) {
        int id = server.nextId();
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("job_card_number", String.format("JC-%04d", id));
        card.addProperty("created_at", WorkshopServer.today());
        card.add("status", status(NEW, "New"));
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

    static JsonObject status(int id, String name) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("name", name);
        return status;
    }
}
