// Stand-in part: personal-centre codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The personal centre's own data: profile read (1120) and save (1121), password change (1122),
 * phone binding by SMS code (1130), real name and ID number (1037, read back by 1038), delivery
 * addresses (save 1035, list 1036, delete 1042), bank cards (list 1039, save 1040, banks from
 * data-account.json) and the newest file URLs (1094 records one, 1093 reads it; an avatar, FileType
 * UI, becomes the user's AvatarUrl).
 */
final class PersonCodes {
    private PersonCodes() {
    }

    static void register() {
        Gateway.code("1120", true, PersonCodes::profile);
        Gateway.code("1121", true, c -> {
            if (!c.str("Sex").matches("[MF]?") || !c.str("JszIssueDate").matches("([0-9]{8})?")
                    || !c.str("JszExpireDate").matches("([0-9]{8})?")) {
                throw Call.fail("3020");
            }
            for (String f : new String[] {"Nick", "Sex", "JszIssueDate", "JszExpireDate"}) {
                c.user().addProperty(f, c.str(f));
            }
        });
        Gateway.code("1122", true, c -> {
            if (!c.str("OldPassword").equalsIgnoreCase(Store.str(c.user(), "Password"))) {
                throw Call.fail("3008");
            }
            if (!c.str("NewPassword").matches("[0-9A-Fa-f]{32}")) {
                throw Call.fail("3020");
            }
            c.user().addProperty("Password", c.str("NewPassword").toUpperCase());
        });
        Gateway.code("1130", true, PersonCodes::bindPhone);
        Gateway.code("1037", true, PersonCodes::realName);
        Gateway.code("1038", true, c -> {
            c.put("RealName", Store.str(c.user(), "RealName"));
            c.put("IdCardNo", Store.str(c.user(), "IdCardNo"));
        });
        Gateway.code("1035", true, PersonCodes::saveAddress);
        Gateway.code("1036", true, c -> c.out.add("UserAddress", listOf(c, c.store.addresses, "Userid")));
        Gateway.code("1042", true, c -> c.store.addresses.remove(find(c, c.store.addresses, "Userid", c.str("Id"), "3020")));
        Gateway.code("1039", true, c -> c.out.add("BanksInfos", listOf(c, c.store.bankCards, "UserId")));
        Gateway.code("1040", true, PersonCodes::saveBankCard);
        Gateway.code("1093", true, c -> {
            JsonObject f = c.store.files.get(c.str("FileKey"));
            c.put("Url", f == null ? "" : Store.str(f, "Url"));
        });
        Gateway.code("1094", true, c -> {
            String own = c.str("FileType") + "_" + c.userId();
            String key = c.str("FileKey");
            if (!(key.equals(own) || key.startsWith(own + "_")) || c.str("Url").isEmpty()) {
                throw Call.fail("3020");
            }
            JsonObject f = new JsonObject();
            for (String k : new String[] {"Url", "Md5", "LmTime"}) {
                f.addProperty(k, c.str(k));
            }
            c.store.files.put(key, f);
            if (c.str("FileType").equals("UI")) {
                c.user().addProperty("AvatarUrl", c.str("Url"));
            }
        });
    }

    /** 1120: Data holds the model.UserInfo fields; the default card and address come from their lists. */
    private static void profile(Call c) {
        JsonObject u = c.user();
        JsonObject data = new JsonObject();
        for (String f : new String[] {"AvatarUrl", "UserName", "Nick", "Sex", "JszIssueDate", "JszExpireDate",
                "PhoneNo", "ValidatedPhoneNo", "RealName", "IdCardNo"}) {
            data.addProperty(f, Store.str(u, f));
        }
        JsonArray cards = listOf(c, c.store.bankCards, "UserId");
        data.addProperty("DefaultBankCardNo", cards.size() == 0 ? "" : Store.str(cards.get(0).getAsJsonObject(), "BankCardNo"));
        JsonArray addresses = listOf(c, c.store.addresses, "Userid");
        String addr = "";
        if (addresses.size() > 0) {
            JsonObject a = addresses.get(0).getAsJsonObject();
            addr = Store.str(a, "Provincename") + Store.str(a, "Cityname") + Store.str(a, "Districtname") + Store.str(a, "Address");
        }
        data.addProperty("DefaultAddr", addr);
        c.out.add("Data", data);
    }

    /** 1130: Act S sends a code to a phone no other user has, R checks it and binds the phone as validated. */
    private static void bindPhone(Call c) {
        String phone = c.str("PhoneNo");
        if (!phone.matches("1[0-9]{10}")) {
            throw Call.fail("3002");
        }
        JsonObject owner = c.store.userByName(phone);
        if (owner != null && owner != c.user()) {
            throw Call.fail("3005");
        }
        String key = c.code + ":" + c.userId() + ":" + phone;
        if (c.str("Act").equals("S")) {
            String vcode = String.format("%06d", Store.RANDOM.nextInt(1000000));
            c.store.vcodes.put(key, new String[] {vcode, String.valueOf(System.currentTimeMillis())});
            Gateway.log("VCODE " + phone + " " + vcode + " (" + c.code + ")");
        } else if (c.str("Act").equals("R")) {
            String[] sent = c.store.vcodes.get(key);
            if (sent == null || !sent[0].equals(c.str("Vcode"))
                    || System.currentTimeMillis() - Long.parseLong(sent[1]) > AccountCodes.VCODE_VALID_MS) {
                throw Call.fail("3029");
            }
            c.store.vcodes.remove(key);
            c.user().addProperty("PhoneNo", phone);
            c.user().addProperty("ValidatedPhoneNo", "1");
        } else {
            throw Call.fail("3020");
        }
    }

    /** 1037: once set, the real name and ID number can only be sent again unchanged. */
    private static void realName(Call c) {
        String name = c.str("RealName");
        String idNo = c.str("IdCardNo");
        if (name.isEmpty() || !idNo.matches("[0-9]{15}|[0-9]{17}[0-9Xx]")) {
            throw Call.fail("3020");
        }
        JsonObject u = c.user();
        if (!Store.str(u, "RealName").isEmpty() && !Store.str(u, "RealName").equals(name)) {
            throw Call.fail("3033");
        }
        if (!Store.str(u, "IdCardNo").isEmpty() && !Store.str(u, "IdCardNo").equalsIgnoreCase(idNo)) {
            throw Call.fail("3032");
        }
        u.addProperty("RealName", name);
        u.addProperty("IdCardNo", idNo);
    }

    /**
     * 1035: Address with an empty Id adds an address (reply Id), else changes that one. The region is
     * DistrictId or the Province/City/DistrictCode prefixes; IsDefault 1 makes it the only default.
     */
    private static void saveAddress(Call c) {
        JsonElement e = c.in.get("Address");
        if (e == null || !e.isJsonObject()) {
            throw Call.fail("3020");
        }
        JsonObject a = e.getAsJsonObject();
        if (Store.str(a, "ContactName").isEmpty() || !Store.str(a, "PhoneNo").matches("1[0-9]{10}")
                || Store.str(a, "Address").isEmpty()
                || (Store.str(a, "DistrictId").isEmpty() && Store.str(a, "DistrictCode").isEmpty())) {
            throw Call.fail("3020");
        }
        String id = Store.str(a, "Id");
        JsonObject rec;
        if (id.isEmpty()) {
            id = Store.randomHex(8);
            rec = new JsonObject();
            rec.addProperty("Id", id);
            rec.addProperty("Userid", c.userId());
            c.store.addresses.add(rec);
        } else {
            rec = find(c, c.store.addresses, "Userid", id, "3020");
        }
        rec.addProperty("Contactname", Store.str(a, "ContactName"));
        rec.addProperty("Phoneno", Store.str(a, "PhoneNo"));
        rec.addProperty("Postcode", Store.str(a, "Postcode"));
        rec.addProperty("Address", Store.str(a, "Address"));
        rec.addProperty("DistrictId", Store.str(a, "DistrictId"));
        region(c.store, rec, Store.str(a, "ProvinceCode"), Store.str(a, "CityCode"), Store.str(a, "DistrictCode"));
        boolean isDefault = Store.str(a, "IsDefault").equals("1");
        if (isDefault) {
            for (JsonObject other : c.store.addresses) {
                if (c.userId().equals(Store.str(other, "Userid"))) {
                    other.addProperty("Isdefault", "0");
                }
            }
        }
        rec.addProperty("Isdefault", isDefault ? "1" : "0");
        c.put("Id", id);
    }

    /**
     * Codes and names of the address's region from the server's delivery-address file (1092's
     * GA_DEFAULT): the district with its DistrictId, else the one whose codes start with the codes
     * sent. Not found: the codes sent and no names.
     */
    private static void region(Store store, JsonObject rec, String provinceCode, String cityCode, String districtCode) {
        String districtId = Store.str(rec, "DistrictId");
        String[] found = {provinceCode, cityCode, districtCode, "", "", ""};
        JsonObject file = store.files.get("GA_DEFAULT");
        String url = Store.str(file, "Url");
        Store.Blob blob = url.isEmpty() ? null : store.blobs.get(url.substring(url.indexOf('/', url.indexOf("//") + 2)));
        if (blob != null) {
            String text = new String(blob.data, StandardCharsets.UTF_8);
            JsonArray provinces = JsonParser.parseString(text.substring(text.indexOf('=') + 1, text.indexOf(';'))).getAsJsonArray();
            for (JsonElement p : provinces) {
                for (JsonElement city : p.getAsJsonObject().getAsJsonArray("s")) {
                    JsonArray areas = city.getAsJsonObject().getAsJsonArray("s");
                    for (JsonElement area : areas == null ? new JsonArray() : areas) {
                        boolean match = districtId.isEmpty()
                                ? Store.str(p.getAsJsonObject(), "c").startsWith(provinceCode)
                                        && Store.str(city.getAsJsonObject(), "c").startsWith(cityCode)
                                        && Store.str(area.getAsJsonObject(), "c").startsWith(districtCode)
                                : districtId.equals(Store.str(area.getAsJsonObject(), "i"));
                        if (match) {
                            JsonObject[] levels = {p.getAsJsonObject(), city.getAsJsonObject(), area.getAsJsonObject()};
                            for (int i = 0; i < 3; i++) {
                                found[i] = Store.str(levels[i], "c");
                                found[i + 3] = Store.str(levels[i], "n");
                            }
                        }
                    }
                }
            }
        }
        String[] fields = {"Provincecode", "Citycode", "Districtcode", "Provincename", "Cityname", "Districtname"};
        for (int i = 0; i < fields.length; i++) {
            rec.addProperty(fields[i], found[i]);
        }
    }

    /**
     * 1040: BankInfos with an empty Id adds a card (the user's first becomes the default), else
     * changes that one. The holder must be the user's registered real name and ID number.
     */
    private static void saveBankCard(Call c) {
        JsonElement e = c.in.get("BankInfos");
        if (e == null || !e.isJsonObject()) {
            throw Call.fail("3020");
        }
        JsonObject b = e.getAsJsonObject();
        JsonObject u = c.user();
        if (Store.str(u, "RealName").isEmpty() || Store.str(u, "IdCardNo").isEmpty()) {
            throw Call.fail("3031");
        }
        if (!Store.str(b, "Holdername").equals(Store.str(u, "RealName"))) {
            throw Call.fail("3033");
        }
        if (!Store.str(b, "Idcardno").equalsIgnoreCase(Store.str(u, "IdCardNo"))) {
            throw Call.fail("3032");
        }
        String cardNo = Store.str(b, "BankCardNo");
        boolean knownBank = false;
        for (JsonElement bank : c.store.ref.getAsJsonArray("Banks")) {
            knownBank |= bank.getAsString().equals(Store.str(b, "Bankname"));
        }
        if (!cardNo.matches("[0-9]{10,19}") || !knownBank || Store.str(b, "Branchbankprovince").isEmpty()
                || Store.str(b, "Branchbankname").isEmpty() || !Store.str(b, "Cardtype").matches("(储蓄卡|信用卡)?")) {
            throw Call.fail("3020");
        }
        String id = Store.str(b, "Id");
        JsonObject rec = id.isEmpty() ? null : find(c, c.store.bankCards, "UserId", id, "3045");
        for (JsonObject other : c.store.bankCards) {
            if (other != rec && cardNo.equals(Store.str(other, "BankCardNo"))) {
                throw Call.fail("3030");
            }
        }
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("Id", Store.randomHex(8));
            rec.addProperty("UserId", c.userId());
            rec.addProperty("Isdefault", listOf(c, c.store.bankCards, "UserId").size() == 0 ? "1" : "0");
            c.store.bankCards.add(rec);
        }
        for (String f : new String[] {"BankCardNo", "Bankname", "Branchbankprovince", "Branchbankcity", "Branchbankname", "Cardtype"}) {
            rec.addProperty(f, Store.str(b, f));
        }
        String idNo = Store.str(b, "Idcardno");
        rec.addProperty("HolderName", Store.str(b, "Holdername"));
        rec.addProperty("IdcardNo", idNo);
        rec.addProperty("Showidcardno", idNo.length() > 8
                ? idNo.substring(0, 4) + idNo.substring(4, idNo.length() - 4).replaceAll(".", "*") + idNo.substring(idNo.length() - 4) : idNo);
    }

    /** The user's entries of a list (copies, without a card's UserId), the default (Isdefault 1) first. */
    private static JsonArray listOf(Call c, Iterable<JsonObject> all, String ownerField) {
        JsonArray list = new JsonArray();
        for (JsonObject o : all) {
            if (c.userId().equals(Store.str(o, ownerField))) {
                JsonObject copy = o.deepCopy();
                copy.remove("UserId");
                if (Store.str(o, "Isdefault").equals("1")) {
                    JsonArray first = new JsonArray();
                    first.add(copy);
                    first.addAll(list);
                    list = first;
                } else {
                    list.add(copy);
                }
            }
        }
        return list;
    }

    /** The user's entry with that Id, or the failure stateCode. */
    private static JsonObject find(Call c, Iterable<JsonObject> all, String ownerField, String id, String stateCode) {
        for (JsonObject o : all) {
            if (id.equals(Store.str(o, "Id")) && c.userId().equals(Store.str(o, ownerField))) {
                return o;
            }
        }
        throw Call.fail(stateCode);
    }
}
