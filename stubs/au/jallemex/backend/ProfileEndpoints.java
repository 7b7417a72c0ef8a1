package au.jallemex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: the contractor's profile and what it lists (licences, insurance,
 * vehicles, equipment, owners, employees, agreements, custom fields), and the calls that change
 * them. Photos sent with a record are kept as files served under uploads/profile/ and listed in
 * the state's "uploads".
 */
class ProfileEndpoints {

    static void register(BackendServer s) {
        s.route("edit-bio", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            user.addProperty("additional_info", req.get("bio_text"));
            return message("Your bio was saved.");
        });

        s.route("edit-business-info", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("business_name")))
                return BackendServer.error("The business name is required.");
            copy(req, user, "business_name", "abn", "acn");
            return message("Your account was saved.");
        });

        s.route("edit-bank-info", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("bsb")) || blank(req.get("account_number")))
                return BackendServer.error("The BSB and the account number are required.");
            copy(req, user, "acount_name", "bsb", "account_number");
            return message("Your bank account was saved.");
        });

        s.route("change-contractor-account", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("email1")))
                return BackendServer.error("An email is required.");
            copy(req, user, "unit_lot_number", "street_number", "street_address", "suburb", "state", "postcode", "email1", "mobile1");
            return message("Your contacts were saved.");
        });

        // Fieldworker custom fields come as custom_field_<attribute id>.
        s.route("customer/save-customer-custom-fields", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            int contractorId = user.get("user_id").getAsInt();
            for (JsonElement element : s.list("fieldworker_custom_fields")) {
                int attributeId = element.getAsJsonObject().get("attribute_id").getAsInt();
                String value = req.get("custom_field_" + attributeId);
                if (value == null)
                    continue;
                JsonObject row = null;
                for (JsonElement v : s.list("custom_field_values"))
                    if (v.getAsJsonObject().get("contractor_id").getAsInt() == contractorId
                            && v.getAsJsonObject().get("attribute_id").getAsInt() == attributeId)
                        row = v.getAsJsonObject();
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("contractor_id", contractorId);
                    row.addProperty("attribute_id", attributeId);
                    s.list("custom_field_values").add(row);
                }
                JsonArray values = new JsonArray();
                values.add(value);
                row.add("values", values);
            }
            return message("Your custom fields were saved.");
        });

        // The contractor's new photo: kept, served under uploads/profile/ and named by the user's
        // avatar, which the profile then sends.
        s.route("upload-contractor-photo", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            BackendServer.Upload avatar = req.files.get("avatar");
            if (avatar == null || avatar.bytes.length == 0)
                return BackendServer.error("The photo could not be saved.");
            String path = "uploads/profile/avatar_" + user.get("user_id").getAsInt() + "_" + (s.files.size() + 1) + "."
                    + (blank(req.get("extension")) ? "jpg" : req.get("extension"));
            s.files.put(path, avatar.bytes);
            user.addProperty("avatar", path);
            return message("Your photo was saved.");
        });

        // Driver licences carry their type, trade licences their class and start date; both
        // send number and expiry under the drivers_licence_ names. With an id, the licence is
        // edited and the photos sent are added to it.
        s.route("add-edit-contractor-licence", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            String type = req.get("type");
            if (blank(req.get("drivers_licence_number")) || blank(req.get("drivers_licence_expiry")))
                return BackendServer.error("The licence number and expiry date are required.");
            if (!"driver".equals(type) && !"trade".equals(type))
                return BackendServer.error("Choose a driver or a trade licence.");
            String licenceType = "trade".equals(type) ? req.get("licence_class") : req.get("driver_licence_type");
            if (blank(licenceType))
                return BackendServer.error("trade".equals(type) ? "The licence class is required." : "The licence type is required.");
            JsonObject licence = record(s, "licences", user, req.get("id"));
            if (licence == null)
                return BackendServer.error("Licence not found.");
            licence.addProperty("type", type);
            licence.addProperty("licence_type", licenceType);
            licence.addProperty("licence_number", req.get("drivers_licence_number"));
            licence.addProperty("licence_expiry", req.get("drivers_licence_expiry") + " 00:00:00");
            if ("trade".equals(type))
                licence.addProperty("licence_start", req.get("start_date") + " 00:00:00");
            else
                licence.remove("licence_start");
            addPhotos(s, req, licence, "licence", "licence-files");
            return saved(s, user, "The licence was saved.", licence);
        });

        s.route("delete-licence", req -> delete(s, req, "licences", req.get("licence_id"), "The licence was deleted."));

        s.route("add-edit-contractor-insurance", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("insurance_policy_number")) || blank(req.get("insurance_type"))
                    || blank(req.get("insurance_policy_start")) || blank(req.get("insurance_policy_expiry")))
                return BackendServer.error("The policy number, type and dates are required.");
            if (req.get("insurance_policy_expiry").compareTo(req.get("insurance_policy_start")) < 0)
                return BackendServer.error("The policy ends before it starts.");
            JsonObject insurance = record(s, "insurances", user, req.get("id"));
            if (insurance == null)
                return BackendServer.error("Insurance not found.");
            copy(req, insurance, "insurance_type", "insurance_policy_number", "insurance_listed_services_covered");
            insurance.addProperty("insurance_policy_start", req.get("insurance_policy_start") + " 00:00:00");
            insurance.addProperty("insurance_policy_expiry", req.get("insurance_policy_expiry") + " 00:00:00");
            addPhotos(s, req, insurance, "insurance", "insuranceFile");
            return saved(s, user, "The insurance was saved.", insurance);
        });

        s.route("delete-contractor-insurance", req -> delete(s, req, "insurances", req.get("id"), "The insurance was deleted."));

        // "make" is the model year, "newMake" the make; type "edit" with an id changes one.
        s.route("add-contractor-vehicle", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("registration_number")))
                return BackendServer.error("The registration number is required.");
            JsonObject vehicle = record(s, "vehicles", user, "edit".equals(req.get("type")) ? req.get("id") : null);
            if (vehicle == null)
                return BackendServer.error("Vehicle not found.");
            copy(req, vehicle, "registration_number", "model", "colour", "newMake");
            vehicle.addProperty("make", req.getInt("make"));
            addPhotos(s, req, vehicle, "vehicle", "vehicleFile");
            return saved(s, user, "The vehicle was saved.", vehicle);
        });

        s.route("delete-contractor-vehicle", req -> delete(s, req, "vehicles", req.get("id"), "The vehicle was deleted."));

        s.route("add-contractor-equipment", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            if (blank(req.get("equipment")))
                return BackendServer.error("The equipment is required.");
            JsonObject equipment = record(s, "equipment", user, "edit".equals(req.get("type")) ? req.get("id") : null);
            if (equipment == null)
                return BackendServer.error("Equipment not found.");
            copy(req, equipment, "equipment");
            addPhotos(s, req, equipment, "equipment", "equipmentFile");
            return saved(s, user, "The equipment was saved.", equipment);
        });

        s.route("delete-contractor-equipment", req -> delete(s, req, "equipment", req.get("id"), "The equipment was deleted."));

        // A photo of any of the contractor's records, by its attachment id.
        s.route("delete-attachment", req -> {
            JsonObject user = s.user(req);
            if (user == null)
                return BackendServer.notAuthorised();
            for (String list : new String[]{"licences", "insurances", "vehicles", "equipment"})
                for (JsonElement element : mine(s, list, user)) {
                    JsonArray attachments = element.getAsJsonObject().getAsJsonArray("attachments");
                    for (int i = 0; i < attachments.size(); i++)
                        if (attachments.get(i).getAsJsonObject().get("attachment_id").getAsString().equals(req.get("id"))) {
                            s.files.remove(attachments.get(i).getAsJsonObject().get("path").getAsString());
                            attachments.remove(i);
                            return message("The photo was deleted.");
                        }
                }
            return BackendServer.error("Photo not found.");
        });
    }

    /**
     * The profile reply: contractor_info and user_profile from the user, and each list the
     * profile shows.
     */
    static JsonObject profile(BackendServer s, JsonObject user) {
        JsonObject reply = BackendServer.success();
        JsonObject info = new JsonObject();
        for (String field : new String[]{"status", "additional_info", "business_name", "abn", "acn", "gst",
                "gst_data_regestered", "acount_name", "bsb", "account_number"})
            if (user.has(field))
                info.add(field, user.get(field));
        reply.add("contractor_info", info);
        JsonObject profile = BackendServer.publicCopy(user);
        profile.addProperty("profile_completeness", completeness(s, user));
        reply.add("user_profile", profile);
        reply.add("contractor_licence", mine(s, "licences", user));
        reply.add("contractor_insurance", mine(s, "insurances", user));
        reply.add("contractor_vehicle", mine(s, "vehicles", user));
        reply.add("declaration_of_equipment", mine(s, "equipment", user));
        reply.add("contractor_owner", mine(s, "owners", user));
        reply.add("contractor_employee", mine(s, "employees", user));
        reply.add("contractor_agreements", mine(s, "agreements", user));
        reply.add("show_employee_section_in_app", user.get("show_employee_section_in_app"));
        reply.addProperty("has_custom_fields", s.list("fieldworker_custom_fields").size() > 0 ? 1 : 0);
        reply.add("company_custom_fields", s.list("fieldworker_custom_fields").deepCopy());
        JsonArray values = new JsonArray();
        for (JsonElement element : s.list("custom_field_values"))
            if (element.getAsJsonObject().get("contractor_id").getAsInt() == user.get("user_id").getAsInt())
                values.add(element.deepCopy());
        reply.add("custom_fields", values);
        return reply;
    }

    /**
     * A fifth for each of: bio, bank account, a licence, an insurance, a vehicle.
     */
    static int completeness(BackendServer s, JsonObject user) {
        int done = 0;
        if (!blank(string(user, "additional_info")))
            done++;
        if (!blank(string(user, "account_number")))
            done++;
        for (String list : new String[]{"licences", "insurances", "vehicles"})
            if (mine(s, list, user).size() > 0)
                done++;
        return done * 20;
    }

    private static JsonArray mine(BackendServer s, String list, JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement element : s.list(list))
            if (element.getAsJsonObject().get("contractor_id").getAsInt() == user.get("user_id").getAsInt())
                result.add(element);
        return result;
    }

    /**
     * The contractor's record with this id, or a new one (with the next id) when there is no id.
     * Null when the id is not the contractor's.
     */
    private static JsonObject record(BackendServer s, String list, JsonObject user, String id) {
        if (!blank(id)) {
            JsonObject existing = s.find(list, "id", id.trim());
            return existing != null && existing.get("contractor_id").getAsInt() == user.get("user_id").getAsInt() ? existing : null;
        }
        JsonObject created = new JsonObject();
        created.addProperty("id", nextId(s, list, "id"));
        created.add("contractor_id", user.get("user_id"));
        created.add("attachments", new JsonArray());
        s.list(list).add(created);
        return created;
    }

    private static int nextId(BackendServer s, String list, String field) {
        int max = 0;
        for (JsonElement element : s.list(list))
            max = Math.max(max, element.getAsJsonObject().get(field).getAsInt());
        return max + 1;
    }

    /**
     * Every file part whose name starts with the prefix becomes an attachment of the record,
     * served under uploads/profile/.
     */
    private static void addPhotos(BackendServer s, BackendServer.Req req, JsonObject record, String kind, String prefix) {
        for (java.util.Map.Entry<String, BackendServer.Upload> entry : req.files.entrySet()) {
            if (!entry.getKey().startsWith(prefix))
                continue;
            int attachmentId = 1;
            for (JsonElement element : s.list("uploads"))
                attachmentId = Math.max(attachmentId, element.getAsJsonObject().get("attachment_id").getAsInt() + 1);
            String ext = req.get("ext" + entry.getKey().substring(prefix.length()));
            String path = "uploads/profile/" + kind + "_" + record.get("id").getAsInt() + "_" + attachmentId + "." + (blank(ext) ? "jpg" : ext);
            s.files.put(path, entry.getValue().bytes);
            JsonObject upload = new JsonObject();
            upload.addProperty("attachment_id", attachmentId);
            upload.addProperty("path", path);
            upload.addProperty("filename", entry.getValue().filename);
            upload.addProperty("size", entry.getValue().bytes.length);
            s.list("uploads").add(upload);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("attachment_id", attachmentId);
            attachment.addProperty("path", path);
            record.getAsJsonArray("attachments").add(attachment);
        }
    }

    private static JsonObject saved(BackendServer s, JsonObject user, String msg, JsonObject record) {
        JsonObject reply = message(msg);
        reply.add("result", record.deepCopy());
        reply.addProperty("profile_completeness", completeness(s, user));
        return reply;
    }

    private static JsonObject delete(BackendServer s, BackendServer.Req req, String list, String id, String msg) {
        JsonObject user = s.user(req);
        if (user == null)
            return BackendServer.notAuthorised();
        JsonObject record = blank(id) ? null : s.find(list, "id", id.trim());
        if (record == null || record.get("contractor_id").getAsInt() != user.get("user_id").getAsInt())
            return BackendServer.error("Not found.");
        s.list(list).remove(record);
        for (JsonElement attachment : record.getAsJsonArray("attachments") != null ? record.getAsJsonArray("attachments") : new JsonArray())
            s.files.remove(attachment.getAsJsonObject().get("path").getAsString());
        JsonObject reply = message(msg);
        reply.addProperty("profile_completeness", completeness(s, user));
        return reply;
    }

    private static JsonObject message(String msg) {
        JsonObject reply = BackendServer.success();
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void copy(BackendServer.Req req, JsonObject into, String... fields) {
        for (String field : fields)
            if (req.get(field) != null)
                into.addProperty(field, req.get(field));
    }

    private static String string(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
