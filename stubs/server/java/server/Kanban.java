package server;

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
 * Kanban mode: attendance by an employee's QR (punch in, punch out with a reason, the lunch
 * update), a mechanic's job cards by QR, and the mechanic's work on a labour line. The work status
 * of a labour line is kept per mechanic in the job card, on
 * job_order.job_order_repair_orders[].repair_order_mechanics[], each start and stop in its
 * mechanic_time_logs.
 */
class Kanban {

    /** R.array.work_status_ids: new, working, paused, finished. */
    static final int NEW = 8260, WORKING = 8261, PAUSED = 8262, FINISHED = 8263;
    static final String[] STATUS_NAMES = {"New", "Working", "Paused", "Finished"};

    static void register(WorkshopServer server) {
        server.routes.put("employee_pkg/punch", r -> {
            JsonObject employee = employee(server, r.get("encrypted_id"));
            if (employee == null) {
                return Account.failure("Invalid QR code");
            }
            JsonObject punch = openPunch(server, employee);
            if (punch != null) {
                return punchReply(server, employee, punch, "out", "Punch Out");
            }
            long now = System.currentTimeMillis();
            punch = new JsonObject();
            punch.addProperty("id", server.nextId());
            punch.add("employee_id", employee.get("id"));
            punch.add("shift_id", employee.get("shift_id"));
            punch.addProperty("date", WorkshopServer.today());
            punch.addProperty("in_at", now);
            punch.addProperty("in_time", format("hh:mm a", now));
            punch.addProperty("location", r.get("location"));
            punch.addProperty("imei", r.get("imei"));
            punch.addProperty("login_device", r.get("login_device"));
            punch.addProperty("lunch_need", r.get("lunch_need"));
            server.list("punches").add(punch);
            return punchReply(server, employee, punch, "in", "Punch In Successfully");
        });
        server.routes.put("employee_pkg/punch_out/save", r -> {
            JsonObject employee = employee(server, r.get("encrypted_id"));
            if (employee == null) {
                return Account.failure("Invalid QR code");
            }
            JsonObject punch = openPunch(server, employee);
            if (punch == null) {
                return Account.failure("No check-in to check out");
            }
            if (server.find("punch_out_methods", r.get("punch_out_method_id")) == null) {
                return Account.failure("Kindly select check-out reason");
            }
            long now = System.currentTimeMillis();
            punch.addProperty("out_at", now);
            punch.addProperty("out_time", format("hh:mm a", now));
            punch.addProperty("duration", duration(now - punch.get("in_at").getAsLong()));
            punch.addProperty("punch_out_method_id", r.get("punch_out_method_id"));
            punch.addProperty("remarks", r.get("remarks"));
            // The punch is closed: the next scan checks in again, so the action is neither in nor out.
            return punchReply(server, employee, punch, "completed", "Punch Out Successfully");
        });
        server.routes.put("meal_update_to_employee", r -> {
            JsonObject punch = server.find("punches", r.get("punch_id"));
            if (punch == null) {
                return Account.failure("Invalid punch");
            }
            punch.addProperty("meal", 1);
            punch.addProperty("meal_time", format("hh:mm a", System.currentTimeMillis()));
            return Map.of("success", true, "message", "Meal updated successfully");
        });
        server.routes.put("my_job_card_list", r -> {
            JsonObject employee = employee(server, r.get("user_id"));
            if (employee == null) {
                return Account.failure("Invalid QR code");
            }
            String mechanicId = employee.get("id").getAsString();
            List<Map<String, Object>> cards = new ArrayList<>();
            for (JsonElement element : server.list("job_cards")) {
                JsonObject card = element.getAsJsonObject();
                int lines = 0;
                for (JsonElement order : orders(card)) {
                    lines += mechanic(order.getAsJsonObject(), mechanicId) != null ? 1 : 0;
                }
                if (lines > 0) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", card.get("id"));
                    row.put("jc_number", card.get("job_card_number"));
                    row.put("registration_number", card.getAsJsonObject("job_order").getAsJsonObject("vehicle").get("registration_number"));
                    row.put("status", card.getAsJsonObject("status").get("name"));
                    row.put("no_of_ROTs", String.valueOf(lines));
                    cards.add(row);
                }
            }
            JsonObject user = new JsonObject();
            for (String key : new String[] {"id", "name", "ecode", "designation", "image"}) {
                user.add(key, employee.get(key));
            }
            JsonObject outlet = new JsonObject();
            outlet.add("outlet", server.find("outlets", employee.get("outlet_id").getAsString()));
            user.add("employee", outlet);
            return Map.of("success", true, "user_details", user, "my_job_card_list", cards);
        });
        server.routes.put("my_job_card_view", r -> {
            JsonObject card = server.find("job_cards", r.get("job_card_id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            String mechanicId = r.get("mechanic_id");
            long now = System.currentTimeMillis();
            List<Map<String, Object>> lines = new ArrayList<>();
            for (JsonElement element : orders(card)) {
                JsonObject order = element.getAsJsonObject();
                JsonObject mechanic = mechanic(order, mechanicId);
                if (mechanic == null) {
                    continue;
                }
                int status = status(mechanic);
                JsonObject last = lastLog(mechanic);
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("id", mechanic.get("id"));
                line.put("job_order_repair_order_id", order.get("id"));
                line.put("status_id", status);
                line.put("status_name", STATUS_NAMES[status - NEW]);
                line.put("repair_code", order.getAsJsonObject("repair_order").get("code"));
                line.put("repair_name", order.getAsJsonObject("repair_order").get("name"));
                line.put("start_time", last == null ? "" : last.get("start_time"));
                line.put("pause_reason", status == PAUSED ? last.getAsJsonObject("reason").get("name") : "");
                line.put("pause_time", status == PAUSED ? last.get("end_time") : "");
                line.put("pause_time_duration", status == PAUSED ? duration(now - last.get("end_at").getAsLong()) : "");
                line.put("total_time", duration(worked(mechanic, now)));
                List<JsonElement> assigned = new ArrayList<>();
                for (JsonElement other : order.getAsJsonArray("repair_order_mechanics")) {
                    assigned.add(other.getAsJsonObject().get("mechanic"));
                }
                line.put("assigned_mechanics", assigned);
                lines.add(line);
            }
            JsonObject jobCard = new JsonObject();
            for (String key : new String[] {"id", "job_card_number", "created_at", "status"}) {
                jobCard.add(key, card.get(key));
            }
            JsonObject jobOrder = new JsonObject();
            jobOrder.add("vehicle", card.getAsJsonObject("job_order").get("vehicle"));
            jobCard.add("job_order", jobOrder);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", true);
            reply.put("other_work_status", working(server, mechanicId) ? 1 : 0);
            reply.put("pass_work_reasons", server.list("pause_work_reasons"));
            reply.put("my_job_orders", lines);
            reply.put("job_card", jobCard);
            return reply;
        });
        // Start and resume (working), pause (paused, with the reason picked).
        server.routes.put("save_my_job_card", r -> {
            JsonObject[] line = line(server, r.get("job_repair_order_id"), r.get("machanic_id"));
            if (line == null) {
                return Account.failure("This labour is not assigned to you");
            }
            JsonObject mechanic = line[1];
            int from = status(mechanic);
            long now = System.currentTimeMillis();
            if (r.get("status_id").equals(String.valueOf(WORKING))) {
                if (from != NEW && from != PAUSED) {
                    return Account.failure("Work can't be started in status " + STATUS_NAMES[from - NEW]);
                }
                if (working(server, r.get("machanic_id"))) {
                    return Account.failure("Finish other open works before start");
                }
                JsonObject log = new JsonObject();
                log.addProperty("date", WorkshopServer.today());
                log.addProperty("start_at", now);
                log.addProperty("start_time", format("dd-MM-yyyy hh:mm a", now));
                log.addProperty("end_time", "");
                log.addProperty("duration_difference", "");
                log.add("status", status(WORKING));
                mechanic.getAsJsonArray("mechanic_time_logs").add(log);
            } else if (r.get("status_id").equals(String.valueOf(PAUSED))) {
                if (from != WORKING) {
                    return Account.failure("Work is not in progress");
                }
                JsonObject reason = server.find("pause_work_reasons", r.get("reason_id"));
                if (reason == null) {
                    return Account.failure("Kindly choose a reason to pause work");
                }
                JsonObject log = stop(mechanic, now, PAUSED);
                log.add("reason", reason);
            } else {
                return Account.failure("Invalid status");
            }
            mechanic.add("status", status(Integer.parseInt(r.get("status_id"))));
            return Map.of("success", true, "message", "Work " + STATUS_NAMES[status(mechanic) - NEW].toLowerCase());
        });
        // Finish in two steps: type 1 answers the summary, type 2 stops the work.
        server.routes.put("save_work_log", r -> {
            JsonObject[] line = line(server, r.get("job_repair_order_id"), r.get("machanic_id"));
            if (line == null) {
                return Account.failure("This labour is not assigned to you");
            }
            JsonObject mechanic = line[1];
            if (status(mechanic) != WORKING || !r.get("status_id").equals(String.valueOf(FINISHED))) {
                return Account.failure("Work is not in progress");
            }
            long now = System.currentTimeMillis();
            if (r.get("type").equals("1")) {
                Map<String, Object> logs = new LinkedHashMap<>();
                logs.put("work_start_date_time", mechanic.getAsJsonArray("mechanic_time_logs").get(0).getAsJsonObject().get("start_time"));
                logs.put("work_end_date_time", format("dd-MM-yyyy hh:mm a", now));
                logs.put("actual_hrs", line[0].getAsJsonObject("repair_order").get("hours"));
                logs.put("total_working_hours", duration(worked(mechanic, now)));
                return Map.of("success", true, "work_logs", logs);
            }
            stop(mechanic, now, FINISHED);
            mechanic.add("status", status(FINISHED));
            return Map.of("success", true, "message", "Work finished");
        });
    }

    /** The employee whose QR (the encrypted id issued for them) this is, or null. */
    static JsonObject employee(WorkshopServer server, String qr) {
        for (JsonElement element : server.list("employees")) {
            if (element.getAsJsonObject().get("encrypted_id").getAsString().equals(qr)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject openPunch(WorkshopServer server, JsonObject employee) {
        for (JsonElement element : server.list("punches")) {
            JsonObject punch = element.getAsJsonObject();
            if (punch.get("employee_id").equals(employee.get("id")) && !punch.has("out_time")) {
                return punch;
            }
        }
        return null;
    }

    static Map<String, Object> punchReply(WorkshopServer server, JsonObject employee, JsonObject punch, String action, String message) {
        JsonObject shift = server.find("shifts", employee.get("shift_id").getAsString());
        JsonObject user = new JsonObject();
        for (String key : new String[] {"id", "name", "ecode", "designation"}) {
            user.add(key, employee.get(key));
        }
        user.add("shift_start_time", shift.get("start_time"));
        user.add("shift_end_time", shift.get("end_time"));
        user.add("shift", shift);
        JsonObject data = new JsonObject();
        for (String key : new String[] {"id", "date", "in_time", "out_time", "duration"}) {
            data.add(key, punch.get(key));
        }
        user.add("punch_data", data);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("punch_user", user);
        reply.put("action", action);
        reply.put("punch_out_method_list", server.list("punch_out_methods"));
        return Map.of("success", true, "message", message, "data", reply);
    }

    static JsonArray orders(JsonObject card) {
        return card.getAsJsonObject("job_order").getAsJsonArray("job_order_repair_orders");
    }

    /** The mechanic's entry on a labour line, or null when the line is not assigned to them. */
    static JsonObject mechanic(JsonObject order, String mechanicId) {
        for (JsonElement element : order.getAsJsonArray("repair_order_mechanics")) {
            JsonObject mechanic = element.getAsJsonObject();
            if (mechanic.getAsJsonObject("mechanic").get("id").getAsString().equals(mechanicId)) {
                if (!mechanic.has("mechanic_time_logs")) {
                    mechanic.add("mechanic_time_logs", new JsonArray());
                }
                return mechanic;
            }
        }
        return null;
    }

    /** The labour line with that id and the mechanic's entry on it, or null. */
    static JsonObject[] line(WorkshopServer server, String orderId, String mechanicId) {
        for (JsonElement card : server.list("job_cards")) {
            for (JsonElement element : orders(card.getAsJsonObject())) {
                JsonObject order = element.getAsJsonObject();
                JsonObject mechanic = order.get("id").getAsString().equals(orderId) ? mechanic(order, mechanicId) : null;
                if (mechanic != null) {
                    return new JsonObject[] {order, mechanic};
                }
            }
        }
        return null;
    }

    /** Whether the mechanic is working on some labour line now. */
    static boolean working(WorkshopServer server, String mechanicId) {
        for (JsonElement card : server.list("job_cards")) {
            for (JsonElement order : orders(card.getAsJsonObject())) {
                JsonObject mechanic = mechanic(order.getAsJsonObject(), mechanicId);
                if (mechanic != null && status(mechanic) == WORKING) {
                    return true;
                }
            }
        }
        return false;
    }

    static int status(JsonObject mechanic) {
        return mechanic.has("status") ? mechanic.getAsJsonObject("status").get("id").getAsInt() : NEW;
    }

    static JsonObject status(int id) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("name", STATUS_NAMES[id - NEW]);
        return status;
    }

    static JsonObject lastLog(JsonObject mechanic) {
        JsonArray logs = mechanic.getAsJsonArray("mechanic_time_logs");
        return logs.size() == 0 ? null : logs.get(logs.size() - 1).getAsJsonObject();
    }

    /** Ends the running time log with the status the work moves to. */
    static JsonObject stop(JsonObject mechanic, long now, int status) {
        JsonObject log = lastLog(mechanic);
        log.addProperty("end_at", now);
        log.addProperty("end_time", format("dd-MM-yyyy hh:mm a", now));
        log.addProperty("duration_difference", duration(now - log.get("start_at").getAsLong()));
        log.add("status", status(status));
        return log;
    }

    /** Time worked on the line: every time log, the running one up to now. */
    static long worked(JsonObject mechanic, long now) {
        long total = 0;
        for (JsonElement element : mechanic.getAsJsonArray("mechanic_time_logs")) {
            JsonObject log = element.getAsJsonObject();
            total += (log.has("end_at") ? log.get("end_at").getAsLong() : now) - log.get("start_at").getAsLong();
        }
        return total;
    }

    /** "HH:MM", as the app reads durations. */
    static String duration(long millis) {
        long minutes = millis / 60000;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }
}
