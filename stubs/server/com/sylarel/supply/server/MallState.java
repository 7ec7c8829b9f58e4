/*
 * Stands in for the supply mall server's database: accounts, catalogue, shops, carts, orders and
 * the rest, held in memory and seeded from mall-seed.json (found on the classpath, through the
 * system property "mall.seed", or as stubs/server/mall-seed.json above the working directory or
 * the class files).
 */
package com.sylarel.supply.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps all the mall data as plain maps and lists on one object, which seeded fills once by
 * finding the seed file, parsing it with Gson and loading categories recursively, then shops,
 * products, banners, countries, versions and users, in that order. Feature ids count up from 101
 * across all products, and each product gets one SKU for every combination of its feature values,
 * keyed by their sorted ids. Stock and prices are matched to those combinations by position, and a
 * missing entry gives zero stock or the product's own price. newUser takes ids from the counter
 * that newId raises, so the first seeded user gets 100001.
 */
class MallState {

    static class Sms {
        String code;
        String bizId;
        long time;
        boolean used;
    }

    static class User {
        long id;
        String loginName;
        String countryCode = "86";
        String password;
        String nickName;
        String name;
        String headPic;
        int gender;
        String wxopenid;
        String yxToken;
        Integer buyerLevelId;
        Map<String, Object> push;
    }

    static class Category {
        long id;
        String name;
        String icon;
        int level;
        long parentId;
    }

    static class Shop {
        long id;
        long uid;
        int status;
        JsonObject info;
        Map<Long, String> categories = new LinkedHashMap<>();
    }

    /** One choosable value of a product attribute; parents are the attributes themselves. */
    static class Feature {
        int id;
        String property;
        int level;
        Feature parent;
        String imgUrl = "";
    }

    static class Sku {
        String key; // sorted child feature ids, comma separated
        List<Feature> values = new ArrayList<>();
        long price;
        long amount;
        String picture;
    }

    static class Product {
        long id;
        long shopId;
        Long shopCategoryId;
        long[] cat;
        String name;
        List<String> pics = new ArrayList<>();
        long price;
        String unit;
        long freight;
        long sellCounts;
        int status = 1;
        boolean recommend;
        int activity;
        String promise;
        String detail;
        String video; // absolute URL of the product video, if any
        List<String[]> property = new ArrayList<>();
        List<Feature> attrs = new ArrayList<>();
        Map<Feature, List<Feature>> values = new LinkedHashMap<>();
        Map<String, Sku> skus = new LinkedHashMap<>();
    }

    static class Banner {
        long id;
        int position;
        String name;
        String pic;
        String link;
        int sort;
    }

    static class CartLine {
        long id;
        long userId;
        long productId;
        String features; // as the client sent them
        Sku sku;
        int quantity;
        String mallPics;
        long time;
    }

    static class Address {
        int id;
        long userId;
        String name, phone, province, city, district, addressDetail;
        int status;
    }

    static class OrderLine {
        long id;
        long productId;
        String title;
        long price;
        long quantity;
        String mallPics;
        Sku sku;
    }

    static class Order {
        long id;
        String parentId;
        String orderNo;
        long userId;
        long shopId;
        int status = 1;
        long totalFee, needPay, freight;
        Long actualPayFee, payTime, createTime, modifyTime, checkDeliveryTime, deliveryTime;
        String remark, closeReason, shippingAddress, referee, prepayId;
        long shippingAddressId;
        List<OrderLine> lines = new ArrayList<>();
    }

    static class Message {
        long id;
        long userId;
        long createTime;
        String orderNo;
        String title;
        String text;
        boolean read;
    }

    static class Record {
        long id;
        long userId;
        long targetId;
        long time;
        long amount;
        int type;
        String note;
    }

    final String base;
    long nextId = 100000;

    final Map<String, List<Sms>> outbox = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<Long, Shop> shops = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    final List<JsonObject> countries = new ArrayList<>();
    final List<JsonObject> versions = new ArrayList<>();
    final Map<Long, CartLine> cart = new LinkedHashMap<>();
    final Map<Integer, Address> addresses = new TreeMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Record> collects = new ArrayList<>();
    final List<Record> follows = new ArrayList<>();
    final List<Record> visits = new ArrayList<>();
    final List<Record> funds = new ArrayList<>();
    final Map<Long, JsonObject> settleIns = new LinkedHashMap<>();

    MallState(String base) {
        this.base = base;
    }

    long newId() {
        return ++nextId;
    }

    /** Absolute URL of a placeholder image or a server path; http(s) links pass through. */
    String url(String nameOrPath) {
        if (nameOrPath == null || nameOrPath.isEmpty()) return "";
        if (nameOrPath.startsWith("http://") || nameOrPath.startsWith("https://")) return nameOrPath;
        if (nameOrPath.startsWith("/")) return base + nameOrPath;
        return base + "/img/" + nameOrPath + ".png";
    }

    List<Sms> outboxOf(String mobile) {
        List<Sms> box = outbox.get(mobile);
        return box == null ? new ArrayList<>() : box;
    }

    User userByLogin(String loginName) {
        for (User u : users.values()) if (loginName.equals(u.loginName)) return u;
        return null;
    }

    User newUser(String loginName) {
        User u = new User();
        u.id = newId();
        u.loginName = loginName;
        u.yxToken = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(u.id);
        users.put(u.id, u);
        return u;
    }

    static MallState seeded(String base) {
        MallState s = new MallState(base);
        try (Reader r = openSeed()) {
            s.load(new JsonParser().parse(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("mall seed unreadable", e);
        }
        return s;
    }

    private static Reader openSeed() throws IOException {
        String prop = System.getProperty("mall.seed");
        if (prop != null) return Files.newBufferedReader(new File(prop).toPath(), StandardCharsets.UTF_8);
        InputStream in = MallState.class.getResourceAsStream("/mall-seed.json");
        if (in != null) return new InputStreamReader(in, StandardCharsets.UTF_8);
        String rel = "stubs/server/mall-seed.json";
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(MallState.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code location: the working directory alone is searched
        }
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, rel);
                if (f.isFile()) return Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("mall-seed.json not found (set -Dmall.seed=<path>)");
    }

    private void load(JsonObject seed) {
        for (JsonElement c : seed.getAsJsonArray("categories")) loadCategory(c.getAsJsonObject(), 1, 0);
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject o = e.getAsJsonObject();
            Shop shop = new Shop();
            shop.id = o.get("id").getAsLong();
            shop.uid = o.get("uid").getAsLong();
            shop.status = o.get("status").getAsInt();
            shop.info = o;
            for (JsonElement c : o.getAsJsonArray("categories")) {
                shop.categories.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject().get("name").getAsString());
            }
            shops.put(shop.id, shop);
        }
        int featureId = 100;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.id = o.get("id").getAsLong();
            p.shopId = o.get("shopId").getAsLong();
            p.shopCategoryId = o.has("shopCat") ? o.get("shopCat").getAsLong() : null;
            JsonArray cat = o.getAsJsonArray("cat");
            p.cat = new long[]{cat.get(0).getAsLong(), cat.get(1).getAsLong(), cat.get(2).getAsLong()};
            p.name = o.get("name").getAsString();
            for (JsonElement pic : o.getAsJsonArray("pics")) p.pics.add(url(pic.getAsString()));
            p.price = o.get("price").getAsLong();
            p.unit = o.get("unit").getAsString();
            p.freight = o.get("freight").getAsLong();
            p.sellCounts = o.get("sellCounts").getAsLong();
            if (o.has("status")) p.status = o.get("status").getAsInt();
            p.recommend = o.get("recommend").getAsBoolean();
            p.activity = o.get("activity").getAsInt();
            p.promise = o.get("promise").getAsString();
            if (o.has("video")) p.video = url(o.get("video").getAsString());
            p.detail = "<p>" + p.name + "</p><img src=\"" + p.pics.get(0) + "\"/>";
            for (JsonElement pr : o.getAsJsonArray("property")) {
                p.property.add(new String[]{pr.getAsJsonArray().get(0).getAsString(), pr.getAsJsonArray().get(1).getAsString()});
            }
            for (JsonElement fe : o.getAsJsonArray("features")) {
                Feature attr = new Feature();
                attr.id = ++featureId;
                attr.level = 1;
                attr.property = fe.getAsJsonObject().get("name").getAsString();
                List<Feature> vals = new ArrayList<>();
                for (JsonElement v : fe.getAsJsonObject().getAsJsonArray("values")) {
                    Feature child = new Feature();
                    child.id = ++featureId;
                    child.level = 2;
                    child.parent = attr;
                    child.property = v.getAsString();
                    if (p.attrs.isEmpty()) child.imgUrl = url("pf" + child.id);
                    vals.add(child);
                }
                p.attrs.add(attr);
                p.values.put(attr, vals);
            }
            // one SKU per combination of values, in the order the seed lists stock and prices
            List<List<Feature>> combos = new ArrayList<>();
            combos.add(new ArrayList<>());
            for (Feature attr : p.attrs) {
                List<List<Feature>> next = new ArrayList<>();
                for (List<Feature> combo : combos) {
                    for (Feature v : p.values.get(attr)) {
                        List<Feature> c = new ArrayList<>(combo);
                        c.add(v);
                        next.add(c);
                    }
                }
                combos = next;
            }
            JsonArray stock = o.getAsJsonArray("stock");
            JsonArray prices = o.has("prices") ? o.getAsJsonArray("prices") : null;
            for (int i = 0; i < combos.size(); i++) {
                Sku sku = new Sku();
                sku.values = combos.get(i);
                sku.key = skuKey(sku.values);
                sku.amount = i < stock.size() ? stock.get(i).getAsLong() : 0;
                sku.price = prices != null && i < prices.size() ? prices.get(i).getAsLong() : p.price;
                sku.picture = sku.values.isEmpty() || sku.values.get(0).imgUrl.isEmpty() ? p.pics.get(0) : sku.values.get(0).imgUrl;
                p.skus.put(sku.key, sku);
            }
            products.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject();
            Banner b = new Banner();
            b.id = o.get("id").getAsLong();
            b.position = o.get("position").getAsInt();
            b.name = o.get("name").isJsonNull() ? null : o.get("name").getAsString();
            b.pic = url(o.get("pic").getAsString());
            b.link = o.get("link").getAsString();
            b.sort = o.get("sort").getAsInt();
            banners.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("countries")) countries.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            String apk = v.get("url").getAsString();
            // the update download: a placeholder package under /files/
            if (apk.startsWith("/files/")) files.put(apk.substring(7), ("APK " + v.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
            v.addProperty("url", url(apk));
            versions.add(v);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("loginName").getAsString());
            u.password = o.get("password").getAsString();
            u.nickName = o.get("nickName").getAsString();
            u.name = o.get("name").getAsString();
            u.gender = o.get("gender").getAsInt();
        }
    }

    private void loadCategory(JsonObject o, int level, long parentId) {
        Category c = new Category();
        c.id = o.get("id").getAsLong();
        c.name = o.get("name").getAsString();
        c.icon = url(o.get("icon").getAsString());
        c.level = level;
        c.parentId = parentId;
        categories.put(c.id, c);
        if (o.has("children")) for (JsonElement ch : o.getAsJsonArray("children")) loadCategory(ch.getAsJsonObject(), level + 1, c.id);
    }

    static String skuKey(List<Feature> values) {
        List<Integer> ids = new ArrayList<>();
        for (Feature f : values) ids.add(f.id);
        ids.sort(null);
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) sb.append(sb.length() == 0 ? "" : ",").append(id);
        return sb.toString();
    }
}
