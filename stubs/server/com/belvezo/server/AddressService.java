/*
 * Backend stand-in, delivery address area: a user's delivery addresses (/address/getAddress, /address/addAddress,
 * /address/updateAddress, /address/delAddress; Store.Address). The region comes as the area ids the app's picker
 * gives (its keys cityId, areaId, provinceId hold the first, second and third level it picked); wholeAddress is
 * their names from the area tree (seed section "areas", which /address/getAreas serves), from the top level down.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeMap;

class AddressService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/address/getAddress", r -> r.store.addressesOf(r.requireUser().accid));
        server.route("/address/addAddress", r -> {
            Store.User u = r.requireUser();
            check(r, true);
            if (r.param("cityId") == null) {
                throw new ApiError(1, "请选择所在地区");
            }
            Store.Address a = r.store.addAddress(u.accid);
            a.isDefault = r.store.addressesOf(u.accid).size() == 1 ? 1 : 0;
            fill(r, a);
            return a;
        });
        server.route("/address/updateAddress", r -> {
            Store.Address a = mine(r);
            check(r, false);
            fill(r, a);
            a.version++;
            return a;
        });
        server.route("/address/delAddress", r -> {
            r.store.addresses.remove(mine(r).id);
            return null;
        });
    }

    private static Store.Address mine(Request r) throws ApiError {
        Store.User u = r.requireUser();
        Store.Address a = r.store.addresses.get(String.valueOf(r.param("id")));
        if (a == null || !a.userId.equals(u.accid)) {
            throw new ApiError(1, "地址不存在");
        }
        return a;
    }

    /** The consignee, a mobile number of 11 digits and the detail address: required for a new address, kept when not sent. */
    private static void check(Request r, boolean all) throws ApiError {
        if (empty(r, "customerName", all)) {
            throw new ApiError(1, "请填写收货人");
        }
        if (empty(r, "mobile", all) || (r.param("mobile") != null && !r.param("mobile").trim().matches("1\\d{10}"))) {
            throw new ApiError(1, "请填写正确的手机号码");
        }
        if (empty(r, "detailAddress", all)) {
            throw new ApiError(1, "请填写详细地址");
        }
    }

    private static boolean empty(Request r, String name, boolean required) {
        String v = r.param(name);
        return v == null ? required : v.trim().isEmpty();
    }

    /** Takes what the request sends; a region picked anew replaces the whole region. */
    private static void fill(Request r, Store.Address a) {
        if (r.param("customerName") != null) {
            a.customerName = r.param("customerName").trim();
        }
        if (r.param("mobile") != null) {
            a.mobile = r.param("mobile").trim();
        }
        if (r.param("detailAddress") != null) {
            a.detailAddress = r.param("detailAddress").trim();
        }
        if (r.param("postCode") != null) {
            a.postCode = r.param("postCode").trim();
        }
        if (r.param("isDefault") != null) {
            a.isDefault = r.intParam("isDefault", 0);
        }
        if (r.param("cityId") != null) {
            a.cityId = r.param("cityId");
            a.areaId = r.param("areaId");
            a.provinceId = r.param("provinceId");
            TreeMap<Integer, String> names = new TreeMap<>();
            for (String id : new String[]{a.cityId, a.areaId, a.provinceId}) {
                name(r.store.section("areas"), id, 0, names);
            }
            a.wholeAddress = String.join("", names.values());
        }
    }

    /** Puts the name of the area "id" under its depth in the tree. */
    private static boolean name(JsonArray level, String id, int depth, TreeMap<Integer, String> names) {
        for (JsonElement e : level) {
            JsonObject area = e.getAsJsonObject();
            if (area.get("areaId").getAsString().equals(id)) {
                names.put(depth, area.get("areaName").getAsString());
                return true;
            }
            if (area.has("children") && name(area.getAsJsonArray("children"), id, depth + 1, names)) {
                return true;
            }
        }
        return false;
    }
}
