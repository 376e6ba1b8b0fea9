package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account area: forgot password (an OTP for a mobile number and employee code), change
 * password (signed in, or signed out after an OTP), the profile photo, and the PSF feedback list.
 */
class UserAccount {

    static void register(WorkshopServer server) {
        // The profile's master data (company, reporting manager, businesses) joins each user's record.
        for (JsonElement element : server.list("user_profiles")) {
            JsonObject profile = element.getAsJsonObject();
            JsonObject user = server.find("users", profile.get("id").getAsString());
            profile.entrySet().forEach(entry -> user.add(entry.getKey(), entry.getValue()));
        }
        SecureRandom random = new SecureRandom();
        Map<String, Integer> otps = new HashMap<>(); // user id -> the OTP last handed out, until the reset
        server.routes.put("forgot_password", r -> {
            for (JsonElement element : server.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                boolean mobile = r.get("mobile").equals(Account.text(user, "contact_number"))
                        || r.get("mobile").equals(Account.text(user, "mobile_number"));
                if (mobile && r.get("employee_code").equalsIgnoreCase(Account.text(user, "ecode"))) {
                    String id = user.get("id").getAsString();
                    int otp;
                    do {
                        otp = 100000 + random.nextInt(900000);
                    } while (otps.containsKey(id) && otps.get(id) == otp);
                    otps.put(id, otp);
                    // The SMS the employee would get, kept where a reader (a test) can see it.
                    JsonObject sms = new JsonObject();
                    sms.addProperty("to", Account.text(user, "contact_number"));
                    sms.addProperty("otp", otp);
                    server.list("sms").add(sms);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", user.get("id"));
                    data.put("contact_number", Account.text(user, "contact_number"));
                    data.put("otp", otp);
                    data.put("ecode", Account.text(user, "ecode"));
                    data.put("username", Account.text(user, "username"));
                    return Map.of("status", true, "message", "OTP sent to " + r.get("mobile"), "data", data);
                }
            }
            return failure("No employee has this mobile number and employee code");
        });
        server.routes.put("change_password", r -> {
            String id = r.get("user_id");
            JsonObject user = server.find("users", id);
            // Signed in, one's own password only; signed out, only for the user an OTP went to.
            if (user == null || (r.user != null ? r.user != user : !otps.containsKey(id))) {
                return failure(r.user != null ? "You can change only your own password" : "Kindly request an OTP first");
            }
            if (r.get("new_password").isEmpty()) {
                return failure("Kindly enter a valid new password");
            }
            if (!r.get("new_password").equals(r.get("confirm_new_password"))) {
                return failure("New password and confirm new password does not matched");
            }
            user.addProperty("password", r.get("new_password"));
            otps.remove(id);
            return Map.of("status", true, "message", "Password changed successfully.");
        });
        server.routes.put("profile/update", r -> {
            byte[] photo = r.files.get("profile_photo");
            if (photo == null || photo.length == 0) {
                return Account.failure("Kindly choose a profile photo");
            }
            String file = "storage/app/public/gigo/gate_in/attachments/profile_" + r.user.get("id").getAsString()
                    + "_" + server.nextId() + "_" + r.fileNames.get("profile_photo");
            server.storage.put(file, photo);
            r.user.addProperty("path", server.base() + file);
            return Map.of("success", true, "message", "Profile photo updated", "path", server.base() + file);
        });
        // PSF: the vehicles that have gone out, for the follow-up call after service.
        server.routes.put("feedback_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement element : server.list("gate_logs")) {
                JsonObject log = element.getAsJsonObject();
                if (!Account.text(log, "gate_out_date").isEmpty()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", log.get("id"));
                    row.put("job_card_number", Account.text(server.find("job_cards", Account.text(log, "job_card_id")), "job_card_number"));
                    row.put("registration_number", Account.text(log, "registration_number"));
                    row.put("customer_name", Inward.customerName(server, log));
                    row.put("gate_out_date", Account.text(log, "gate_out_date"));
                    list.add(row);
                }
            }
            return Map.of("success", true, "feedback_list", list);
        });
    }

    /** forgot_password and change_password answer with status, not success. */
    static Map<String, Object> failure(String error) {
        return Map.of("status", false, "errors", List.of(error));
    }
}
