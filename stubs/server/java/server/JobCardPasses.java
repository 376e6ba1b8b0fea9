package server;

import static server.Account.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The job card's own passes and splits: material gate passes to OSL vendors (made here, in
 * Security's material_gate_passes shape, plus vendor_type_id, work_order_description,
 * vendor_contact_no, job_order_repair_order_ids, the vendor in full and osl_bill once the bill is
 * in), the vendor search, the split of the job order's labour and part lines between the
 * split-order types (each line keeps split_order_type_id; "0" is unassigned) and the parts
 * returned to the customer (returnable_parts_items on the job card).
 * Master data: vendors (type_id 121 internal, 122 external), split_order_types (paid_by_id) and
 * split_order_taxes (percent). A labour line's amount is its "amount" (else its repair order's);
 * a part line's unit price is its "rate" (else its part's mrp).
 */
class JobCardPasses {

    static final int SPLIT_ORDER = 8231, COMPLETED = 8224, ITEM_OUT = 11121;

    static void register(WorkshopServer server) {
        server.routes.put("vendor_search", r -> {
            List<Object> rows = new ArrayList<>();
            for (JsonElement element : server.list("vendors")) {
                JsonObject vendor = element.getAsJsonObject();
                if (text(vendor, "type_id").equals(r.get("type_id"))
                        && Gate.matches(vendor, r.get("vendor_code"), "code", "name")) {
                    rows.add(Map.of("id", vendor.get("id"), "name", vendor.get("name"), "code", vendor.get("code")));
                }
            }
            return Map.of("success", true, "Vendor_list", rows);
        });
        server.routes.put("vendor_details/", r -> {
            JsonObject vendor = server.find("vendors", r.get("id"));
            if (vendor == null) {
                return Account.failure("Vendor not found");
            }
            JsonObject details = vendor.deepCopy();
            details.add("tv_location", vendor.get("mobile_no"));
            return Map.of("success", true, "vendor_details", details);
        });

        server.routes.put("material_gate_pass_form_data", r -> {
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonObject pass = new JsonObject();
            JsonObject detail = new JsonObject();
            JsonArray ids = new JsonArray();
            pass.add("gate_pass_items", new JsonArray());
            if (!r.get("gate_pass_id").isEmpty()) {
                JsonObject stored = pass(server, card, r.get("gate_pass_id"));
                if (stored == null) {
                    return Account.failure("Gate pass not found");
                }
                detail.add("work_order_no", stored.get("work_order_no"));
                detail.add("work_order_description", stored.get("work_order_description"));
                detail.add("vendor_contact_no", stored.get("vendor_contact_no"));
                detail.add("vendor_type", JsonParser.parseString("{\"id\": " + stored.get("vendor_type_id") + "}"));
                detail.add("vendor", stored.get("vendor"));
                pass.add("gate_pass_items", stored.get("items"));
                // Only the repair orders the job order still has (the app ticks them among labour_details).
                for (JsonElement id : stored.getAsJsonArray("job_order_repair_order_ids")) {
                    if (line(card, "job_order_repair_orders", id.getAsString()) != null) {
                        ids.add(id);
                    }
                }
            }
            pass.add("gate_pass_detail", detail);
            List<Object> labours = new ArrayList<>();
            for (JsonElement line : lines(card, "job_order_repair_orders")) {
                JsonObject order = line.getAsJsonObject().getAsJsonObject("repair_order");
                labours.add(Map.of("id", line.getAsJsonObject().get("id"), "name", text(order, "name"), "code", text(order, "code")));
            }
            return Map.of("success", true, "gate_pass", pass, "attachement_path", server.base() + Security.MATERIAL,
                    "labour_details", labours, "job_order_repair_order_ids", ids);
        });
        server.routes.put("material_gate_pass_save", r -> {
            JsonObject card = server.find("job_cards", r.get("job_card_id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonObject vendor = server.find("vendors", r.get("vendor_id"));
            if (vendor == null || !text(vendor, "type_id").equals(r.get("vendor_type_id"))) {
                return Account.failure("The selected vendor is invalid.");
            }
            if (r.get("work_order_no").isEmpty() || r.get("work_order_description").isEmpty()) {
                return Account.failure("The work order no and description are required.");
            }
            JsonArray ids = new JsonArray();
            for (String id : list(r.get("job_order_repair_order_id"))) {
                if (line(card, "job_order_repair_orders", id) == null) {
                    return Account.failure("The selected repair order is invalid.");
                }
                ids.add(Integer.parseInt(id));
            }
            if (ids.isEmpty()) {
                return Account.failure("Kindly select a repair order");
            }
            JsonObject pass = new JsonObject();
            if (!r.get("gate_pass_id").isEmpty()) {
                pass = pass(server, card, r.get("gate_pass_id"));
                if (pass == null || pass.get("status_id").getAsInt() != Security.OUT_PENDING) {
                    return Account.failure("The gate pass can no longer be edited");
                }
            }
            // The items as sent: an id keeps (and updates) a stored item, a new one gets an id.
            JsonArray items = new JsonArray();
            List<String> removed = list(r.get("gate_pass_item_removal_id"));
            List<String> removedPhotos = list(r.get("attachment_removal_ids"));
            for (int i = 0; r.params.containsKey("item_details[" + i + "][item_description]"); i++) {
                String at = "item_details[" + i + "]";
                double qty;
                try {
                    qty = Double.parseDouble(r.get(at + "[qty]"));
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                if (r.get(at + "[item_description]").isEmpty() || qty <= 0) {
                    return Account.failure("The description and quantity of item " + (i + 1) + " are required.");
                }
                JsonObject item = new JsonObject();
                JsonArray photos = new JsonArray();
                for (JsonElement old : pass.has("items") ? pass.getAsJsonArray("items") : new JsonArray()) {
                    if (text(old.getAsJsonObject(), "id").equals(r.get(at + "[id]"))) {
                        item = old.getAsJsonObject();
                        for (JsonElement photo : item.getAsJsonArray("attachment")) {
                            if (!removedPhotos.contains(text(photo.getAsJsonObject(), "id"))) {
                                photos.add(photo);
                            }
                        }
                    }
                }
                if (!item.has("id")) {
                    item.addProperty("id", server.nextId());
                    item.addProperty("return_qty", 0);
                    item.addProperty("status_id", ITEM_OUT);
                }
                for (String field : new String[] {"item_description", "item_make", "item_model", "item_serial_no", "remarks"}) {
                    item.addProperty(field, r.get(at + "[" + field + "]"));
                }
                item.addProperty("qty", qty);
                for (int k = 0; r.files.containsKey(at + "[material_outward_attachment][" + k + "]"); k++) {
                    String part = at + "[material_outward_attachment][" + k + "]";
                    int id = server.nextId();
                    String name = id + "_" + r.fileNames.get(part).replace(' ', '_');
                    server.storage.put(Security.MATERIAL + "/" + name, r.files.get(part));
                    photos.add(JsonParser.parseString("{\"id\": " + id + ", \"name\": \"" + name + "\"}"));
                }
                item.add("attachment", photos);
                items.add(item);
            }
            if (items.isEmpty()) {
                return Account.failure("Kindly add an item");
            }
            if (!pass.has("id")) {
                int id = server.nextId();
                pass.addProperty("id", id);
                pass.addProperty("number", String.format("MGP-%04d", server.list("material_gate_passes").size() + 1));
                pass.add("job_card_id", card.get("id"));
                pass.addProperty("created_at", new SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.ENGLISH).format(new Date()));
                pass.addProperty("status_id", Security.OUT_PENDING);
                server.list("material_gate_passes").add(pass);
            } else {
                for (JsonElement old : pass.getAsJsonArray("items")) {
                    if (!removed.contains(text(old.getAsJsonObject(), "id")) && !items.contains(old)) {
                        return Account.failure("An item of the gate pass is missing.");
                    }
                }
            }
            pass.addProperty("vendor_type_id", Integer.parseInt(r.get("vendor_type_id")));
            pass.add("vendor", vendor);
            pass.addProperty("work_order_no", r.get("work_order_no"));
            pass.addProperty("work_order_description", r.get("work_order_description"));
            pass.addProperty("vendor_contact_no", r.get("vendor_contact_no"));
            pass.add("job_order_repair_order_ids", ids);
            pass.add("items", items);
            return Map.of("success", true, "message", "Material gate pass saved", "gate_pass", Map.of("id", pass.get("id"), "number", text(pass, "number")));
        });
        server.routes.put("job_card_material_gate_passes", r -> {
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            List<Object> passes = new ArrayList<>();
            for (JsonElement element : server.list("material_gate_passes")) {
                JsonObject pass = element.getAsJsonObject();
                if (!text(pass, "job_card_id").equals(text(card, "id"))) {
                    continue;
                }
                List<Object> orders = new ArrayList<>();
                for (JsonElement id : pass.getAsJsonArray("job_order_repair_order_ids")) {
                    JsonObject line = line(card, "job_order_repair_orders", id.getAsString());
                    if (line == null) {
                        continue;
                    }
                    JsonObject order = line.getAsJsonObject("repair_order");
                    orders.add(Map.of("id", line.get("id"), "name", text(order, "name"), "code", text(order, "code"),
                            "amount", labourAmount(line), "is_available", 1));
                }
                JsonObject vendor = pass.getAsJsonObject("vendor");
                Map<String, Object> detail = Map.of("vendor", Map.of("name", text(vendor, "name"), "code", text(vendor, "code")),
                        "work_order_no", text(pass, "work_order_no"), "created_at", text(pass, "created_at"), "gate_pass_id", pass.get("id"));
                int status = pass.get("status_id").getAsInt();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", pass.get("id"));
                row.put("entity_id", pass.get("id"));
                row.put("status", Map.of("id", status, "name", Security.STATUS.get(status)));
                row.put("gate_pass_detail", detail);
                row.put("repair_orders", orders);
                if (pass.has("osl_bill")) {
                    row.put("osl_bill", pass.get("osl_bill"));
                }
                passes.add(row);
            }
            return Map.of("success", true, "view_metrial_gate_pass", Map.of("id", card.get("id"), "gate_passes", passes));
        });
        server.routes.put("material_gate_pass_osl_bill_save", r -> {
            JsonObject card = server.find("job_cards", r.get("job_card_id"));
            JsonObject pass = card == null ? null : pass(server, card, r.get("gate_pass_id"));
            if (pass == null || !r.get("work_order_id").equals(text(pass, "id"))) {
                return Account.failure("Gate pass not found");
            }
            if (pass.get("status_id").getAsInt() != Security.RETURNED) {
                return Account.failure("The material has not come back from the vendor yet");
            }
            if (r.get("invoice_number").isEmpty() || r.get("invoice_amount").isEmpty()) {
                return Account.failure("The invoice number and amount are required.");
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                format.setLenient(false);
                if (format.parse(r.get("invoice_date")).after(new Date())) {
                    return Account.failure("The invoice date must not be in the future.");
                }
            } catch (ParseException e) {
                return Account.failure("The invoice date is invalid.");
            }
            JsonObject bill = new JsonObject();
            JsonArray orders = new JsonArray();
            for (int i = 0; r.params.containsKey("gate_pass_repair_order[" + i + "][job_order_repair_id]"); i++) {
                String id = r.get("gate_pass_repair_order[" + i + "][job_order_repair_id]");
                JsonObject line = line(card, "job_order_repair_orders", id);
                if (line == null || !pass.getAsJsonArray("job_order_repair_order_ids").contains(JsonParser.parseString(id))) {
                    return Account.failure("The selected repair order is invalid.");
                }
                double amount = Double.parseDouble(r.get("gate_pass_repair_order[" + i + "][osl_amount]"));
                if (amount > labourAmount(line)) {
                    return Account.failure("The OSL amount of " + text(line.getAsJsonObject("repair_order"), "name") + " is more than its amount");
                }
                orders.add(JsonParser.parseString("{\"job_order_repair_id\": " + id + ", \"osl_amount\": " + amount + "}"));
            }
            JsonArray photos = new JsonArray();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                int id = server.nextId();
                String name = id + "_" + r.fileNames.get(file.getKey()).replace(' ', '_');
                server.storage.put(Security.MATERIAL + "/" + name, file.getValue());
                photos.add(JsonParser.parseString("{\"id\": " + id + ", \"name\": \"" + name + "\"}"));
            }
            bill.addProperty("invoice_number", r.get("invoice_number"));
            bill.addProperty("invoice_date", r.get("invoice_date"));
            bill.addProperty("invoice_amount", Double.parseDouble(r.get("invoice_amount")));
            bill.add("repair_orders", orders);
            bill.add("attachments", photos);
            pass.add("osl_bill", bill);
            return Map.of("success", true, "message", "OSL bill updated");
        });

        server.routes.put("split_order_details", r -> {
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            List<Object> types = new ArrayList<>();
            for (JsonElement type : server.list("split_order_types")) {
                types.add(type);
            }
            List<Object> labours = new ArrayList<>();
            for (JsonElement element : lines(card, "job_order_repair_orders")) {
                JsonObject line = element.getAsJsonObject();
                labours.add(split(server, line, text(line.getAsJsonObject("repair_order"), "name"), 1, labourAmount(line)));
            }
            List<Object> parts = new ArrayList<>();
            for (JsonElement element : lines(card, "job_order_parts")) {
                JsonObject line = element.getAsJsonObject();
                Map<String, Object> detail = split(server, line, text(line.getAsJsonObject("part"), "name"),
                        number(line, "qty"), partRate(line));
                detail.put("part_id", line.get("id"));
                parts.add(detail);
            }
            return Map.of("success", true, "extras", Map.of("split_order_types", types, "taxes", server.list("split_order_taxes")),
                    "labour_details", labours, "part_details", parts);
        });
        server.routes.put("split_order_type_update", r -> {
            JsonObject type = server.find("split_order_types", r.get("split_order_type_id"));
            if (type == null) {
                return Account.failure("Kindly select a split order type");
            }
            boolean labour = r.get("type").equals("Labour");
            String id = r.get(labour ? "labour_id" : "part_id");
            for (JsonElement element : server.list("job_cards")) {
                JsonObject card = element.getAsJsonObject();
                JsonObject line = line(card, labour ? "job_order_repair_orders" : "job_order_parts", id);
                if (line != null) {
                    if (card.getAsJsonObject("status").get("id").getAsInt() != SPLIT_ORDER) {
                        return Account.failure("The split order of this job card is already finalized");
                    }
                    line.addProperty("split_order_type_id", text(type, "id"));
                    return Map.of("success", true, "message", (labour ? "Labour" : "Part") + " moved to " + text(type, "name"));
                }
            }
            return Account.failure("The selected " + (labour ? "labour" : "part") + " is invalid.");
        });
        // Finalizing the split (type 2) is served here; any other type goes to the handler
        // registered before this one (the labour review's completion).
        WorkshopServer.Handler complete = server.routes.get("job_card_complete");
        server.routes.put("job_card_complete", r -> {
            if (!r.get("type").equals("2")) {
                return complete == null ? Account.failure("Invalid type") : complete.handle(r);
            }
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null || card.getAsJsonObject("status").get("id").getAsInt() != SPLIT_ORDER) {
                return Account.failure("The job card is not at its split order");
            }
            for (String key : new String[] {"job_order_repair_orders", "job_order_parts"}) {
                for (JsonElement line : lines(card, key)) {
                    if (server.find("split_order_types", text(line.getAsJsonObject(), "split_order_type_id")) == null) {
                        return Account.failure("Kindly assign every item to a split order");
                    }
                }
            }
            card.add("status", JobCards.status(COMPLETED, "Completed"));
            return Map.of("success", true, "message", "Split order finalized");
        });

        server.routes.put("job_card_returnable_items_view", r -> {
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            return Map.of("success", true, "returnable_parts_items", card.has("returnable_parts_items") ? card.get("returnable_parts_items") : new JsonArray());
        });
        // The job order's parts, as an object keyed by the line id.
        server.routes.put("job_card_returnable_items", r -> {
            JsonObject card = server.find("job_cards", r.get("id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonObject parts = new JsonObject();
            for (JsonElement line : lines(card, "job_order_parts")) {
                parts.add(text(line.getAsJsonObject(), "id"), line);
            }
            return Map.of("success", true, "job_order_parts", parts);
        });
        server.routes.put("job_card_returnable_items_save", r -> {
            JsonObject card = server.find("job_cards", r.get("job_card_id"));
            if (card == null) {
                return Account.failure("Job card not found");
            }
            JsonArray returned = new JsonArray();
            for (String key : r.params.keySet()) {
                if (!key.endsWith("[part_id]")) {
                    continue;
                }
                String at = key.substring(0, key.length() - "[part_id]".length());
                JsonObject line = null;
                for (JsonElement element : lines(card, "job_order_parts")) {
                    if (text(element.getAsJsonObject().getAsJsonObject("part"), "id").equals(r.get(key))) {
                        line = element.getAsJsonObject();
                    }
                }
                if (line == null) {
                    return Account.failure("The selected part is invalid.");
                }
                double qty = Double.parseDouble(r.get(at + "[qty]"));
                if (qty <= 0 || qty > number(line, "qty")) {
                    return Account.failure("The returned quantity of " + text(line.getAsJsonObject("part"), "name") + " is more than used");
                }
                JsonObject item = new JsonObject();
                item.addProperty("part_id", Integer.parseInt(r.get(key)));
                item.addProperty("item_name", r.get(at + "[part_code]"));
                item.addProperty("item_description", r.get(at + "[part_name]"));
                item.addProperty("qty", qty);
                returned.add(item);
            }
            if (returned.isEmpty()) {
                return Account.failure("Kindly select a part");
            }
            card.add("returnable_parts_items", returned);
            return Map.of("success", true, "message", "Returnable items saved");
        });
    }

    /** A split-order detail of a line: its type, amount, quantity and each tax of the amount. */
    private static Map<String, Object> split(WorkshopServer server, JsonObject line, String name, double qty, double amount) {
        List<Object> taxes = new ArrayList<>();
        double tax = 0;
        for (JsonElement element : server.list("split_order_taxes")) {
            double value = Math.round(amount * qty * element.getAsJsonObject().get("percent").getAsDouble()) / 100.0;
            taxes.add(Map.of("amount", value));
            tax += value;
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", line.get("id"));
        detail.put("split_order_type_id", line.has("split_order_type_id") ? text(line, "split_order_type_id") : "0");
        detail.put("name", name);
        detail.put("qty", qty);
        detail.put("amount", amount);
        detail.put("tax_amount", tax);
        detail.put("total_amount", amount * qty + tax);
        detail.put("tax_values", taxes);
        return detail;
    }

    private static double labourAmount(JsonObject line) {
        return number(line.has("amount") ? line : line.getAsJsonObject("repair_order"), "amount");
    }

    private static double partRate(JsonObject line) {
        return line.has("rate") ? number(line, "rate") : number(line.getAsJsonObject("part"), "mrp");
    }

    private static double number(JsonObject object, String key) {
        String text = text(object, key).replace(",", "");
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    /** The job card's material gate pass of that id, or null. */
    private static JsonObject pass(WorkshopServer server, JsonObject card, String id) {
        JsonObject pass = server.find("material_gate_passes", id);
        return pass != null && text(pass, "job_card_id").equals(text(card, "id")) ? pass : null;
    }

    /** The job order's labour (job_order_repair_orders) or part (job_order_parts) lines. */
    private static JsonArray lines(JsonObject card, String key) {
        JsonObject order = card.getAsJsonObject("job_order");
        return order.has(key) ? order.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject line(JsonObject card, String key, String id) {
        for (JsonElement line : lines(card, key)) {
            if (text(line.getAsJsonObject(), "id").equals(id)) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of a list the app sends as "[4,9]". */
    private static List<String> list(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
