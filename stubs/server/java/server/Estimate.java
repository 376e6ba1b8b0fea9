package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The estimate of a job order (the gate log): totals of its scheduled and additional labour lines
 * (job_order_repair_orders) and parts (job_order_parts) as Schedule prices and sums them. The save
 * (delivery date and time, amount, customer agreed), the link sent to the customer, the customer's OTP and its check (approval),
 * the denial with its charges (estimation_types), the customer's confirmation with both
 * signatures, and the revised estimate once a job card's lines outgrow the approved amount.
 * What the view shows is kept on the gate log under "estimate" (merged into the view's
 * job_order); the approved amount and the OTP stay beside it. Statuses: 8474 estimate agreed,
 * 8473 waiting for the customer's approval, 8461 customer agreed (approved), 8475 estimation
 * denied, 8469 revised estimate to approve.
 */
class Estimate {

    static final int AGREED = 8474, LINK_SENT = 8473, APPROVED = 8461, DENIED = 8475, REVISED = 8469;
    static final String FILES = "storage/app/public/gigo/job_order/";

    static void register(WorkshopServer server) {
        server.routes.put("inward_estimate_details", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            revise(server, log);
            JsonObject order = Inward.jobOrder(server, log);
            Map<String, Double> t = totals(server, log);
            put(order, "oem_recomentation_", "scheduled", t);
            put(order, "additional_rot_parts_", "additional", t);
            order.addProperty("total_estimate_labour_amount", t.get("labour"));
            order.addProperty("total_estimate_parts_amount", t.get("part"));
            order.addProperty("total_estimate_amount", t.get("total"));
            order.addProperty("total_tax_amount", t.get("tax"));
            JsonObject estimate = log.has("estimate") ? log.getAsJsonObject("estimate") : new JsonObject();
            order.addProperty("est_date", Account.text(estimate, "est_delivery_date"));
            order.addProperty("est_time", Account.text(estimate, "est_delivery_time"));
            order.addProperty("estimated_amount", estimate.has("estimated_amount") ? Account.text(estimate, "estimated_amount") : String.valueOf(t.get("total")));
            order.addProperty("min_estimated_amount", String.valueOf(t.get("total")));
            for (String key : new String[]{"customer_approval_attachment", "customer_e_sign"}) {
                order.add(key, estimate.has(key) ? estimate.get(key) : new JsonArray());
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", true);
            reply.put("send_approval_status", revised(server, log) ? 1 : 0);
            reply.put("revised_estimate_amount", t.get("total"));
            reply.put("job_order", order);
            return reply;
        });
        server.routes.put("inward_estimate_save", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            int status = log.get("status_id").getAsInt();
            if (status != 8460 && status != 8463 && status != REVISED && status != 8471 && status != LINK_SENT && status != AGREED) {
                return Account.failure("The estimate can no longer be edited");
            }
            String date, time;
            try {
                date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(strict("dd-MM-yyyy").parse(r.get("est_delivery_date")));
                time = new SimpleDateFormat("h:mm a", Locale.US).format(strict("h:mma").parse(r.get("est_delivery_time")));
            } catch (ParseException e) {
                return Account.failure("The estimated delivery date and time are invalid.");
            }
            double amount, total = totals(server, log).get("total");
            try {
                amount = Double.parseDouble(r.get("estimated_amount"));
            } catch (NumberFormatException e) {
                return Account.failure("The estimated amount must be a number.");
            }
            if (amount < total) {
                return Account.failure("The estimated amount must be at least ₹ " + money(total));
            }
            JsonObject estimate = section(log);
            estimate.addProperty("est_delivery_date", date);
            estimate.addProperty("est_delivery_time", time);
            estimate.addProperty("estimated_amount", round(amount));
            boolean agreed = r.get("is_customer_agreed").equals("1");
            log.addProperty("is_customer_agreed", agreed ? 1 : 0);
            if (status != REVISED) {
                status(server, log, agreed ? (status == LINK_SENT ? LINK_SENT : AGREED) : 8463);
            }
            return Map.of("success", true, "message", "Estimate saved");
        });
        server.routes.put("vehicle_inward/estimate/link/generate", r -> {
            JsonObject log = pending(server, r);
            if (log == null) {
                return Account.failure(error(server, r));
            }
            log.addProperty("estimate_link", server.base() + "estimate/" + log.get("id").getAsString() + "/" + otp());
            status(server, log, LINK_SENT);
            return Map.of("success", true, "message", "Estimate link sent to " + mobile(server, log));
        });
        server.routes.put("vehicle_inward/send/customer/otp", r -> {
            JsonObject log = pending(server, r);
            if (log == null) {
                return Account.failure(error(server, r));
            }
            log.addProperty("estimate_otp", otp());
            return Map.of("success", true, "mobile_number", mobile(server, log), "message", "OTP sent to the customer");
        });
        server.routes.put("vehicle_inward/verify/otp", r -> {
            JsonObject log = pending(server, r);
            if (log == null) {
                return Account.failure(error(server, r));
            }
            if (!log.has("estimate_otp") || !Account.text(log, "estimate_otp").equals(r.get("otp_no"))) {
                return Account.failure("Invalid OTP");
            }
            log.remove("estimate_otp");
            log.addProperty("is_customer_approved", 1);
            log.addProperty("approved_estimate_amount", section(log).get("estimated_amount").getAsDouble());
            status(server, log, APPROVED);
            return Map.of("success", true, "message", "Estimate approved on behalf of the customer");
        });
        server.routes.put("inward_customer_confirmation_save", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            if (!Account.text(log, "is_customer_approved").equals("1")) {
                return Account.failure("The customer has not approved the estimate yet");
            }
            if (!r.files.containsKey("signature") || !r.files.containsKey("signatureer")) {
                return Account.failure("Both signatures are required");
            }
            JsonObject estimate = section(log);
            estimate.add("customer_e_sign", file(server, r, log, "signature"));
            estimate.add("customer_approval_attachment", file(server, r, log, "signatureer"));
            return Map.of("success", true, "message", "Customer confirmation saved");
        });
        server.routes.put("inward_estimation_denied_details", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            JsonObject order = Inward.jobOrder(server, log);
            JsonObject denied = log.has("estimation_denied") ? log.getAsJsonObject("estimation_denied") : new JsonObject();
            order.addProperty("minimum_payable_amount", denied.has("minimum_payable_amount") ? denied.get("minimum_payable_amount").getAsDouble() : 0);
            return Map.of("success", true, "job_order", order, "estimation_type", server.list("estimation_types"));
        });
        server.routes.put("inward_estimation_denied_save", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null) {
                return Account.failure("Job order not found");
            }
            if (Account.text(log, "is_customer_approved").equals("1")) {
                return Account.failure("Customer already approved the estimation");
            }
            JsonObject denied = new JsonObject();
            boolean charges = r.get("estimation_charges_required").equals("1");
            denied.addProperty("estimation_charges_required", charges ? 1 : 0);
            String message = "Estimation denied without charges";
            if (charges) {
                JsonObject type = server.find("estimation_types", r.get("estimation_type_id"));
                if (type == null) {
                    return Account.failure("The selected estimation type is invalid.");
                }
                double amount;
                try {
                    amount = Double.parseDouble(r.get("minimum_payable_amount"));
                } catch (NumberFormatException e) {
                    return Account.failure("The minimum payable amount must be a number.");
                }
                if (amount < type.get("minimum_amount").getAsDouble()) {
                    return Account.failure("The minimum payable amount must be at least ₹ " + money(type.get("minimum_amount").getAsDouble()));
                }
                denied.add("estimation_type", type);
                denied.addProperty("minimum_payable_amount", round(amount));
                message = "Payment details of ₹ " + money(amount) + " sent to " + mobile(server, log);
            }
            log.add("estimation_denied", denied);
            status(server, log, DENIED);
            return Map.of("success", true, "message", message);
        });
        server.routes.put("job_card_revised_estimate_request", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null || !revised(server, log)) {
                return Account.failure("There is no revised estimate to approve");
            }
            if (!r.get("type").equals("1")) {
                log.addProperty("estimate_link", server.base() + "estimate/" + log.get("id").getAsString() + "/" + otp());
                return Map.of("success", true, "message", "Revised estimate link sent to the customer");
            }
            log.addProperty("estimate_otp", otp());
            return Map.of("success", true, "mobile_number", mobile(server, log), "message", "OTP sent to the customer");
        });
        server.routes.put("job_card_revised_estimate_verify_otp", r -> {
            JsonObject log = server.find("gate_logs", r.get("job_order_id"));
            if (log == null || !revised(server, log)) {
                return Account.failure("There is no revised estimate to approve");
            }
            if (!log.has("estimate_otp") || !Account.text(log, "estimate_otp").equals(r.get("otp_no"))) {
                return Account.failure("Invalid OTP");
            }
            double total = totals(server, log).get("total");
            log.remove("estimate_otp");
            log.addProperty("approved_estimate_amount", total);
            section(log).addProperty("estimated_amount", total);
            status(server, log, APPROVED);
            return Map.of("success", true, "message", "Revised estimate of ₹ " + money(total) + " approved by the customer");
        });
        // The view's estimate card: the totals as the lines price now.
        WorkshopServer.Handler view = server.routes.get("inward_view");
        server.routes.put("inward_view", r -> {
            JsonObject log = server.find("gate_logs", r.get("id"));
            if (log != null) {
                revise(server, log);
            }
            Object reply = view.handle(r);
            if (log != null && reply instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) reply;
                Map<String, Double> t = totals(server, log);
                map.put("total_estimate_labour_amount", Map.of("labour_amount", t.get("labour")));
                map.put("total_estimate_part_amount", Map.of("part_amount", t.get("part")));
                map.put("total_estimate_amount", t.get("total"));
                map.put("total_tax_amount", t.get("tax"));
            }
            return reply;
        });
    }

    /** Labour, part, sub-total and tax per kind ("scheduled", "additional", as Schedule sums them) and overall. */
    static Map<String, Double> totals(WorkshopServer server, JsonObject log) {
        Map<String, Double> t = new LinkedHashMap<>();
        for (String kind : new String[]{"scheduled", "additional"}) {
            JsonObject sums = Schedule.maintenance(log, kind);
            t.put(kind + "_labour", sums.get("labour_amount").getAsDouble());
            t.put(kind + "_part", sums.get("part_amount").getAsDouble());
            t.put(kind + "_sub", round(t.get(kind + "_labour") + t.get(kind + "_part")));
            t.put(kind + "_tax", sums.get("tax_amount").getAsDouble());
        }
        t.put("labour", round(t.get("scheduled_labour") + t.get("additional_labour")));
        t.put("part", round(t.get("scheduled_part") + t.get("additional_part")));
        t.put("tax", round(t.get("scheduled_tax") + t.get("additional_tax")));
        t.put("total", round(t.get("labour") + t.get("part") + t.get("tax")));
        return t;
    }

    private static void put(JsonObject order, String prefix, String kind, Map<String, Double> t) {
        order.addProperty(prefix + "labour_amount", t.get(kind + "_labour"));
        order.addProperty(prefix + "part_amount", t.get(kind + "_part"));
        order.addProperty(prefix + "sub_total", t.get(kind + "_sub"));
        order.addProperty(prefix + "tax_total", t.get(kind + "_tax"));
    }

    /** A job card's lines now priced above the approved estimate: the customer must approve again. */
    private static boolean revised(WorkshopServer server, JsonObject log) {
        return log.has("job_card_id") && log.has("approved_estimate_amount")
                && totals(server, log).get("total") > log.get("approved_estimate_amount").getAsDouble() + 0.005;
    }

    /** Moves an approved job order to "revised estimate" once its lines outgrow the approval. */
    private static void revise(WorkshopServer server, JsonObject log) {
        if (log.get("status_id").getAsInt() == APPROVED && revised(server, log)) {
            status(server, log, REVISED);
        }
    }

    /** The job order of an estimate saved as agreed and not yet approved, else null. */
    private static JsonObject pending(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        return log != null && Account.text(log, "is_customer_agreed").equals("1") && log.has("estimate")
                && !Account.text(log, "is_customer_approved").equals("1") ? log : null;
    }

    private static String error(WorkshopServer server, WorkshopServer.Request r) {
        JsonObject log = server.find("gate_logs", r.get("job_order_id"));
        return log == null ? "Job order not found" : Account.text(log, "is_customer_approved").equals("1")
                ? "Customer already approved the estimation" : "Kindly save the estimate as agreed by the customer";
    }

    private static JsonObject section(JsonObject log) {
        if (!log.has("estimate")) {
            log.add("estimate", new JsonObject());
        }
        return log.getAsJsonObject("estimate");
    }

    /** The customer's mobile number, else the driver's. */
    private static String mobile(WorkshopServer server, JsonObject log) {
        JsonObject owner = Inward.jobOrder(server, log).getAsJsonObject("vehicle").getAsJsonObject("current_owner");
        String mobile = owner == null ? "" : Account.text(owner.getAsJsonObject("customer"), "mobile_no");
        return mobile.isEmpty() ? Account.text(log, "driver_mobile_number") : mobile;
    }

    private static void status(WorkshopServer server, JsonObject log, int id) {
        JsonObject status = server.find("inward_statuses", String.valueOf(id));
        if (status == null) {
            status = server.find("estimate_statuses", String.valueOf(id));
        }
        log.addProperty("status_id", id);
        log.addProperty("status_name", Account.text(status, "name"));
    }

    /** An uploaded signature kept where the app looks for it; [{id, name}]. */
    private static JsonArray file(WorkshopServer server, WorkshopServer.Request r, JsonObject log, String part) {
        int id = server.nextId();
        String name = log.get("id").getAsString() + "_" + id + "_" + part + r.fileNames.getOrDefault(part, "").replaceAll("^[^.]*", "");
        server.storage.put(FILES + name, r.files.get(part));
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", name);
        JsonArray files = new JsonArray();
        files.add(file);
        return files;
    }

    private static SimpleDateFormat strict(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format;
    }

    private static String otp() {
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
