package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Sign in, sign out, the dashboard's counts and the configuration's list of server addresses. */
class Account {

    static void register(WorkshopServer server) {
        server.routes.put("login", r -> {
            for (JsonElement element : server.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("username").getAsString().equals(r.get("username"))
                        && user.get("password").getAsString().equals(r.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    server.tokens.put(token, user);
                    user.addProperty("fcm_token", r.get("fcm_token"));
                    JsonObject record = record(server, user);
                    record.addProperty("token", token);
                    record.addProperty("user_log_id", server.nextId());
                    return Map.of("success", true, "user", record);
                }
            }
            return failure("Invalid username or password");
        });
        // A stale token may sign out too: the app sends logout right after a 401.
        server.routes.put("logout", r -> {
            server.tokens.values().removeIf(user -> user.get("id").getAsString().equals(r.get("user_id")));
            return Map.of("status", true);
        });
        server.routes.put("dashboard", r -> Map.of("success", true, "user", record(server, r.user)));
        server.routes.put("project/api_base_urls/app", r -> {
            Map<String, Object> url = Map.of("id", 1, "url", server.base());
            return Map.of("success", true, "data", Map.of("url_list", List.of(url)));
        });
    }

    static Map<String, Object> failure(String error) {
        return Map.of("success", false, "errors", List.of(error));
    }

    /** The user as the app stores it: no password, the outlet in full, today's counts. */
    static JsonObject record(WorkshopServer server, JsonObject user) {
        JsonObject record = user.deepCopy();
        record.remove("password");
        JsonObject employee = record.getAsJsonObject("employee");
        employee.add("outlet", server.find("outlets", employee.get("outlet_id").getAsString()));
        record.addProperty("current_date", WorkshopServer.today());
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("today_gate_in_vehicles", 0);
        counts.put("today_gate_out_vehicles", 0);
        counts.put("today_wip_vehicles", 0);
        counts.put("current_undelivered_vehicles", 0);
        for (JsonElement element : server.list("gate_logs")) {
            JsonObject log = element.getAsJsonObject();
            boolean out = log.has("gate_out_date");
            counts.merge("today_gate_in_vehicles", WorkshopServer.today().equals(text(log, "gate_in_date")) ? 1 : 0, Integer::sum);
            counts.merge("today_gate_out_vehicles", out && WorkshopServer.today().equals(text(log, "gate_out_date")) ? 1 : 0, Integer::sum);
            counts.merge("today_wip_vehicles", !out && log.has("job_card_id") ? 1 : 0, Integer::sum);
            counts.merge("current_undelivered_vehicles", out ? 0 : 1, Integer::sum);
        }
        record.add("vehicle_details", server.gson.toJsonTree(counts));
        return record;
    }

    static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
