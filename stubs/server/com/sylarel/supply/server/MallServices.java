/*
 * Stands in for the supply mall server's services: one handler per service name the app sends
 * to "/m" (plus the login endpoints and the upload), each computing its answer from the request
 * and MallState. Callers hold the state's lock.
 */
package com.sylarel.supply.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylarel.supply.server.MallServer.Fail;
import com.sylarel.supply.server.MallServer.Req;
import com.sylarel.supply.server.MallState.Address;
import com.sylarel.supply.server.MallState.Banner;
import com.sylarel.supply.server.MallState.CartLine;
import com.sylarel.supply.server.MallState.Category;
import com.sylarel.supply.server.MallState.Feature;
import com.sylarel.supply.server.MallState.Message;
import com.sylarel.supply.server.MallState.Order;
import com.sylarel.supply.server.MallState.OrderLine;
import com.sylarel.supply.server.MallState.Product;
import com.sylarel.supply.server.MallState.Record;
import com.sylarel.supply.server.MallState.Shop;
import com.sylarel.supply.server.MallState.Sku;
import com.sylarel.supply.server.MallState.Sms;
import com.sylarel.supply.server.MallState.User;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * No handler calls an SMS gateway, WeChat or Alipay. Codes, openids, prepay ids and pay strings
 * are all made locally. An order becomes paid only through payOrder, which MallServer calls from
 * /debug/pay or markOrderPaid, not from a pay provider's notification.
 */
class MallServices {

    private static final long SMS_VALID_MS = 10 * 60 * 1000L;
    private static final String WX_APP_ID = "wx5ce0a1b2c3d4e5f6";
    private static final String WX_PARTNER_ID = "1600000109";
    private static final String WX_KEY = "supplymall-local-pay-key";

    private final MallState st;
    private final Map<String, Function<Req, Object>> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    MallServices(MallState state) {
        this.st = state;
        // accounts
        on("mall.mobile.getRegMobileMsgSend", this::sendSms);
        on("mall.mobile.getMobileMsgCheck", this::checkSms);
        on("mall.account.mallAccountUpdateInfoApiService", this::register);
        on("mall.account.mallAccountUpdatePassApiService", this::editPassword);
        on("mall.account.mallAccountUpdateLoginNameApiService", this::changeBindPhone);
        on("mall.account.mallAccountUpdateInfoAllApiService", this::editUserInfo);
        on("mall.account.getMallBuyerInfoApiService", r -> userInfo(st.users.get(r.user())));
        on("mall.account.mallAccountDeactivatingBuyerApplyApiService", this::cancelAccount);
        on("mall.account.mallGetCountryListApiService", r -> st.countries);
        on("vpmall.version.vpmallVersionGetLatestVersionApiService", this::latestVersion);
        on("vpmall.push.vpmallPushAddOrUpdatePushValueApiService", this::pushToken);
        // catalogue
        on("mall.banner.mallPositionBannerListApiService", this::banners);
        on("mall.index.mallIndexGetCommendProductApiService", this::recommend);
        on("mall.category.mallGetAllCategoryListApiService", r -> categories());
        on("mall.index.mallIndexGetActivityProductListApiService", this::activityProducts);
        on("", this::distributionOrAliPay);
        on("mall.product.mallSearchProductApiService", this::searchByKeyword);
        on("mall.product.mallCategoryListProductApiService", this::searchByCategory);
        on("mall.product.mallProductDetailApiService", this::productDetail);
        on("mall.product.getMallProductFeaturesStockCountApiService", this::stock);
        // collections, follows, visits
        on("mall.collect.mallCollectAddCollectApiService", this::collectAdd);
        on("mall.collect.mallCollectDeleteCollectApiService", this::collectDelete);
        on("mall.collect.mallCollectGetCollectListApiService", this::collectList);
        on("mall.collect.mallCollectCountCollectApiService", r -> mine(st.collects, r.user()).size());
        on("mall.collect.mallCollectBooleanCollectApiService",
                r -> find(st.collects, r.user(), product(r, "vpId").id) != null);
        on("mall.visit.mallAddVisitProductApiService", this::visitAdd);
        on("mall.visit.mallGetVisitProductListApiService", this::visitList);
        on("mall.visit.mallFollowVisitCountApiService", this::followVisitCount);
        on("mall.follow.getIsFollowedCompanyApiService", r -> find(st.follows, r.user(), shop(r).id) != null);
        on("mall.follow.followCompanyApiService", this::follow);
        on("mall.follow.cancelFollowCompanyApiService", this::cancelFollow);
        on("mall.follow.removeFollowCompanyApiService", this::removeFollows);
        on("mall.follow.getMyFollowCompanyListApiService", this::followList);
        // shops
        on("mall.shop.getCompanyInfoApiService", r -> shopInfo(shop(r), r.userId));
        on("mall.shop.getCompanyProductCounts", r -> {
            long shopId = shop(r).id;
            return filter(p -> p.shopId == shopId).size();
        });
        on("mall.shop.getShopCategoryWithProductCountsApiService", this::shopCategories);
        on("mall.shop.getCompanyProductsListApiService", this::shopProducts);
        // cart
        on("mall.order.addMallOrderEntryBillApiService", this::cartAdd);
        on("mall.order.getMallOrderEntryBillListApiService", this::cartList);
        on("mall.order.removeMallOrderEntryBillApiService", this::cartDelete);
        // orders, pay
        on("mall.order.comfirmMallOrderApiService", this::createOrder);
        on("mall.order.getMallOrderListApiService", this::orderList);
        on("mall.order.getMallOrderCountsApiService", this::orderCounts);
        on("mall.order.getMallOrderDetailApiService", r -> orderResp(order(r)));
        on("mall.order.closeMallOrderApiService", this::closeOrder);
        on("mall.order.confirmGetGoodsApiService", this::finishOrder);
        on("mall.pay.postToPayWxApiService", this::wechatPay);
        // addresses
        on("mall.account.getMallAccountShippingAddressListApiService", this::addressList);
        on("mall.account.getMallAccountShippingAddressApiService", this::defaultAddress);
        on("mall.account.updateMallAccountShippingAddressApiService", this::editAddress);
        on("mall.account.deleteMallAccountShippingAddressApiService", this::deleteAddress);
        // income, settle-in, messages
        on("mall.pay.getTradingOrderAmountApiService", this::tradingAmount);
        on("mall.pay.getUserWallerAmountApiService", this::wallet);
        on("mall.pay.getVpmallUserFundHisListApiService", this::fundHistory);
        on("mall.shop.getIsRuZhuCompanyApiService", r -> st.settleIns.containsKey(r.user()));
        on("mall.shop.ruZhuCompanyApiService", this::settleIn);
        on("mall.push.mallgetMallPushMessageListApiService", this::messageList);
        on("mall.push.mallgetMallPushMessageUnreadCountApiService", this::unreadCount);
    }

    private void on(String service, Function<Req, Object> handler) {
        handlers.put(service, handler);
    }

    Object call(String service, Req req) {
        Function<Req, Object> h = handlers.get(service);
        if (h == null) throw new Fail("404", "未知服务: " + service);
        return h.apply(req);
    }

    // ---- request reading: form fields first, then the "data" bean; ids as strings or numbers ----

    static String str(Req r, String key) {
        String v = r.params.get(key);
        if (v != null && !"api".equals(key) && !"data".equals(key)) return v;
        JsonElement e = r.data.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isNumber()) return new BigDecimal(e.getAsString()).stripTrailingZeros().toPlainString();
            return e.getAsString();
        }
        return e.toString();
    }

    static String need(Req r, String key, String msg) {
        String v = str(r, key);
        if (v == null || v.trim().isEmpty()) throw new Fail("400", msg);
        return v.trim();
    }

    static Long lng(Req r, String key) {
        String v = str(r, key);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return new BigDecimal(v.trim()).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail("400", "参数" + key + "格式错误");
        }
    }

    static int num(Req r, String key, int dflt) {
        Long v = lng(r, key);
        return v == null ? dflt : v.intValue();
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv == null) return out;
        for (String s : csv.split(",")) {
            if (s.trim().isEmpty()) continue;
            try {
                out.add(new BigDecimal(s.trim()).longValueExact());
            } catch (ArithmeticException | NumberFormatException e) {
                throw new Fail("400", "编号格式错误: " + s);
            }
        }
        return out;
    }

    /** The page the request asks for: 1-based "cpage" (or "pageNum"), "pageSize" (default 50). */
    static <T> List<T> page(Req r, List<T> all) {
        int page = Math.max(1, num(r, "cpage", num(r, "pageNum", 1)));
        int size = num(r, "pageSize", 50);
        if (size <= 0) return all;
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    // ---- accounts ----

    private Object sendSms(Req r) {
        String mobile = need(r, "loginName", "请输入手机号");
        if (!mobile.matches("\\d{5,15}")) throw new Fail("400", "手机号格式不正确");
        Sms sms = new Sms();
        // A verification-code service delivers the code to the phone by SMS. Here the code is only
        // appended to the mobile's outbox list, and MallServer.lastSmsCode and /debug/sms read the
        // newest entry from there.
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.bizId = "biz" + st.newId();
        sms.time = now();
        st.outbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add(sms);
        return m("bizId", sms.bizId, "loginName", mobile);
    }

    /** The newest unused, unexpired code sent to the mobile; a wrong or stale one fails. */
    private void verifySms(String mobile, String code, String bizId, boolean consume) {
        if (code == null || code.trim().isEmpty()) throw new Fail("400", "请输入验证码");
        List<Sms> box = st.outboxOf(mobile == null ? "" : mobile.trim());
        Sms last = box.isEmpty() ? null : box.get(box.size() - 1);
        if (last == null || last.used || now() - last.time > SMS_VALID_MS) throw new Fail("400", "验证码已失效，请重新获取");
        boolean bizOk = bizId == null || bizId.isEmpty() || bizId.equals(mobile) || bizId.equals(last.bizId);
        if (!bizOk || !last.code.equals(code.trim())) throw new Fail("400", "验证码错误");
        if (consume) last.used = true;
    }

    private Object checkSms(Req r) {
        verifySms(need(r, "loginName", "请输入手机号"), str(r, "mcode"), str(r, "bizId"), false);
        return true;
    }

    private Map<String, Object> loginResp(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        st.tokens.put(token, u.id);
        return m("token", token, "userInfo", m("userId", String.valueOf(u.id), "yxToken", u.yxToken,
                "isNew", u.nickName == null, "phone", u.loginName, "wxopenid", u.wxopenid));
    }

    Object mobileLogin(Req r) {
        String mobile = need(r, "loginName", "请输入手机号");
        verifySms(mobile, str(r, "ckcode"), null, true);
        User u = st.userByLogin(mobile);
        if (u == null) {
            u = st.newUser(mobile);
            String cc = str(r, "countryCode");
            if (cc != null && !cc.isEmpty()) u.countryCode = cc.replace("+", "");
        }
        return loginResp(u);
    }

    Object accountLogin(Req r) {
        String name = need(r, "loginName", "请输入账号");
        String pass = need(r, "inputPass", "请输入密码");
        User u = st.userByLogin(name);
        if (u == null || u.password == null || !u.password.equals(pass)) throw new Fail("400", "账号或密码错误");
        return loginResp(u);
    }

    Object wechatLogin(Req r) {
        String openid = str(r, "wxopenid");
        if (openid == null || openid.isEmpty()) openid = str(r, "openid");
        // WeChat's login gives the app an authorisation code, and a server must exchange it
        // through WeChat's OAuth API to get the openid. Here, when wxopenid and openid are both
        // absent, the code itself is used unchanged as the openid. A fresh code on each login
        // therefore looks like a different WeChat account.
        if (openid == null || openid.isEmpty()) openid = str(r, "code");
        if (openid == null || openid.isEmpty()) throw new Fail("400", "缺少微信授权信息");
        User byOpenid = null;
        for (User u : st.users.values()) if (openid.equals(u.wxopenid)) byOpenid = u;
        String mobile = str(r, "loginName");
        if (mobile == null || mobile.trim().isEmpty()) {
            if (byOpenid == null) throw new Fail("506", "该微信尚未注册，请绑定手机号");
            return loginResp(byOpenid);
        }
        mobile = mobile.trim();
        verifySms(mobile, str(r, "ckcode"), null, true);
        User u = st.userByLogin(mobile);
        if (byOpenid != null && byOpenid != u) throw new Fail("400", "该微信已绑定其他手机号");
        if (u != null && u.wxopenid != null && !u.wxopenid.equals(openid)) throw new Fail("400", "该手机号已绑定其他微信");
        if (u == null) u = st.newUser(mobile);
        u.wxopenid = openid;
        if (u.nickName == null) u.nickName = str(r, "nickname");
        if (u.headPic == null) u.headPic = str(r, "headPic");
        return loginResp(u);
    }

    private void checkPasswords(Req r) {
        String p1 = need(r, "password1", "请输入密码");
        String p2 = need(r, "password2", "请再次输入密码");
        if (p1.length() < 6) throw new Fail("400", "密码至少6位");
        if (!p1.equals(p2)) throw new Fail("400", "两次输入的密码不一致");
    }

    private Object register(Req r) {
        User u = st.users.get(r.user());
        String nick = need(r, "nickName", "请输入昵称");
        checkPasswords(r);
        u.nickName = nick;
        u.password = need(r, "password1", "");
        return true;
    }

    private Object editPassword(Req r) {
        User u = st.users.get(r.user());
        checkPasswords(r);
        u.password = need(r, "password1", "");
        return true;
    }

    private Object changeBindPhone(Req r) {
        User u = st.users.get(r.user());
        String mobile = need(r, "loginName", "请输入手机号");
        if (mobile.equals(u.loginName)) throw new Fail("400", "新手机号与当前手机号相同");
        User other = st.userByLogin(mobile);
        if (other != null) throw new Fail("400", "该手机号已被其他账号使用");
        verifySms(mobile, str(r, "ckcode"), null, true);
        u.loginName = mobile;
        return true;
    }

    private Object editUserInfo(Req r) {
        User u = st.users.get(r.user());
        String id = str(r, "id");
        if (id != null && !id.isEmpty() && !id.equals(String.valueOf(u.id))) throw new Fail("400", "用户信息不匹配");
        if (str(r, "name") != null) u.name = str(r, "name");
        if (str(r, "nickName") != null) {
            if (str(r, "nickName").trim().isEmpty()) throw new Fail("400", "昵称不能为空");
            u.nickName = str(r, "nickName").trim();
        }
        if (str(r, "headPic") != null) u.headPic = str(r, "headPic");
        int gender = num(r, "gender", 0);
        if (gender == 1 || gender == 2) u.gender = gender;
        return true;
    }

    private Map<String, Object> userInfo(User u) {
        return m("id", String.valueOf(u.id), "nickName", u.nickName, "name", u.name, "headPic", u.headPic,
                "gender", u.gender, "phone", u.loginName, "loginName", u.loginName, "countryCode", u.countryCode,
                "buyerLevelId", u.buyerLevelId);
    }

    private Object cancelAccount(Req r) {
        User u = st.users.get(r.user());
        String code = need(r, "ckcode", "请输入验证码");
        need(r, "reason", "请填写注销原因");
        verifySms(u.loginName, code, null, true);
        st.users.remove(u.id);
        st.tokens.values().removeIf(id -> id == u.id);
        st.cart.values().removeIf(l -> l.userId == u.id);
        st.addresses.values().removeIf(a -> a.userId == u.id);
        for (List<Record> list : Arrays.asList(st.collects, st.follows, st.visits)) list.removeIf(x -> x.userId == u.id);
        st.settleIns.remove(u.id);
        return true;
    }

    Object upload(Req r) {
        r.user();
        if (r.file == null || r.file.length == 0) throw new Fail("400", "请选择要上传的图片");
        String ext = ".jpg";
        if (r.fileName != null && r.fileName.lastIndexOf('.') > 0) ext = r.fileName.substring(r.fileName.lastIndexOf('.')).toLowerCase();
        String name = "up" + st.newId() + ext;
        st.files.put(name, r.file);
        return Collections.singletonList(st.base + "/files/" + name);
    }

    private Object latestVersion(Req r) {
        if (st.versions.isEmpty()) throw new Fail("404", "暂无版本信息");
        JsonObject best = st.versions.get(0);
        for (JsonObject v : st.versions) {
            if (Long.parseLong(v.get("versionNumber").getAsString()) > Long.parseLong(best.get("versionNumber").getAsString())) best = v;
        }
        return best;
    }

    private Object pushToken(Req r) {
        User u = st.users.get(r.user());
        u.push = m("targetValue", need(r, "targetValue", "缺少推送标识"), "appVersion", lng(r, "appVersion"),
                "sysVersion", str(r, "sysVersion"), "sysType", str(r, "sysType"), "status", num(r, "status", 1));
        return true;
    }

    // ---- catalogue ----

    private Object banners(Req r) {
        int position = num(r, "position", 1);
        String name = str(r, "name");
        List<Banner> list = new ArrayList<>();
        for (Banner b : st.banners) if (b.position == position && (name == null || name.equals(b.name))) list.add(b);
        list.sort(Comparator.comparingInt(b -> b.sort));
        List<Object> out = new ArrayList<>();
        for (Banner b : list) {
            JsonObject link = new JsonObject();
            link.addProperty("picUrl", b.pic);
            link.addProperty("linkUrl", b.link);
            out.add(m("id", b.id, "position", b.position, "name", b.name, "sort", b.sort, "picLinkUrl", link.toString()));
        }
        return out;
    }

    private Map<String, Object> categoryBean(Category c) {
        return m("id", c.id, "name", c.name, "icon", c.icon, "level", c.level, "parentId", c.parentId);
    }

    private Object categories() {
        List<Object> lev1 = new ArrayList<>();
        Map<String, List<Object>> lev2 = new LinkedHashMap<>(), lev3 = new LinkedHashMap<>();
        for (Category c : st.categories.values()) {
            if (c.level == 1) lev1.add(categoryBean(c));
            else (c.level == 2 ? lev2 : lev3).computeIfAbsent(String.valueOf(c.parentId), k -> new ArrayList<>()).add(categoryBean(c));
        }
        return m("lev1List", lev1, "childCatesLev2", lev2, "childCatesLev3", lev3);
    }

    private List<Product> filter(Predicate<Product> pred) {
        List<Product> out = new ArrayList<>();
        for (Product p : st.products.values()) if (p.status == 1 && pred.test(p)) out.add(p);
        return out;
    }

    /** orderBy: 0 default, 1 newest, 2 sales, 3 price high-low, 4 price low-high. */
    private static List<Product> sort(List<Product> list, int orderBy) {
        switch (orderBy) {
            case 1: list.sort(Comparator.comparingLong((Product p) -> p.id).reversed()); break;
            case 2: list.sort(Comparator.comparingLong((Product p) -> p.sellCounts).reversed()); break;
            case 3: list.sort(Comparator.comparingLong((Product p) -> p.price).reversed()); break;
            case 4: list.sort(Comparator.comparingLong((Product p) -> p.price)); break;
            default: break;
        }
        return list;
    }

    private Object productList(Req r, List<Product> all) {
        List<Object> list = new ArrayList<>();
        for (Product p : page(r, all)) list.add(productBean(p));
        return m("total", all.size(), "list", list);
    }

    private List<Object> beans(List<Product> products) {
        List<Object> list = new ArrayList<>();
        for (Product p : products) list.add(productBean(p));
        return list;
    }

    private Object recommend(Req r) {
        Long lev1 = lng(r, "cateLev1Id");
        List<Product> all = filter(p -> lev1 == null ? p.recommend : p.cat[0] == lev1);
        all.sort(Comparator.comparing((Product p) -> !p.recommend).thenComparing(p -> -p.sellCounts));
        return productList(r, all);
    }

    private Object activityProducts(Req r) {
        int type = num(r, "type", 1);
        Long lev1 = lng(r, "cateLev1Id");
        return beans(page(r, filter(p -> p.activity == type && (lev1 == null || p.cat[0] == lev1))));
    }

    private Object distributionOrAliPay(Req r) {
        if (str(r, "orderNo") == null) return beans(page(r, filter(p -> true)));
        Order o = order(r);
        if (o.status != 1) throw new Fail("400", "订单不是待支付状态");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.orderNo);
        biz.addProperty("total_amount", BigDecimal.valueOf(o.needPay, 2).toPlainString());
        biz.addProperty("subject", o.lines.get(0).title);
        // Alipay's own app-pay order strings carry a sign_type field and an RSA or RSA2 signature
        // made with the merchant's private key. This string has no sign_type, and its sign is an
        // MD5 hex digest of the content plus a local key, so Alipay itself would not accept it.
        String content = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now()
                + "&biz_content=" + biz;
        return content + "&sign=" + md5(content + WX_KEY);
    }

    private Object searchByKeyword(Req r) {
        String kw = str(r, "keywords");
        String key = kw == null ? "" : kw.trim().toLowerCase();
        List<Product> all = filter(p -> {
            if (key.isEmpty() || p.name.toLowerCase().contains(key)) return true;
            if (st.shops.get(p.shopId).info.get("companyName").getAsString().toLowerCase().contains(key)) return true;
            for (long c : p.cat) if (st.categories.get(c).name.toLowerCase().contains(key)) return true;
            return false;
        });
        return productList(r, sort(all, num(r, "orderBy", 0)));
    }

    private Object searchByCategory(Req r) {
        Long l1 = lng(r, "cateLev1Id"), l2 = lng(r, "cateLev2Id"), l3 = lng(r, "cateLev3Id");
        if (l1 == null && l2 == null && l3 == null) throw new Fail("400", "请选择分类");
        List<Product> all = filter(p -> (l1 == null || p.cat[0] == l1) && (l2 == null || p.cat[1] == l2) && (l3 == null || p.cat[2] == l3));
        return productList(r, sort(all, num(r, "orderBy", 0)));
    }

    private Product product(Req r, String key) {
        Long id = lng(r, key);
        if (id == null) throw new Fail("400", "缺少商品编号");
        Product p = st.products.get(id);
        if (p == null) throw new Fail("404", "商品不存在");
        return p;
    }

    private Map<String, Object> pfwnVo(Product p, Feature f) {
        return m("id", f.id, "uid", "", "categoryFirstId", p.cat[0], "categorySecondId", p.cat[1],
                "property", f.property, "level", f.level, "status", 1, "imgUrl", f.imgUrl);
    }

    private String featureNames(Product p, Sku sku) {
        List<Object> names = new ArrayList<>();
        for (Feature v : sku.values) names.add(m("parent", pfwnVo(p, v.parent), "child", pfwnVo(p, v)));
        return MallServer.GSON.toJson(names);
    }

    private List<Object> fpvonames(Product p, Sku sku) {
        List<Object> names = new ArrayList<>();
        for (Feature v : sku.values) names.add(m("parent", pfwnVo(p, v.parent), "child", pfwnVo(p, v)));
        return names;
    }

    private Map<String, Object> productBean(Product p) {
        Shop shop = st.shops.get(p.shopId);
        JsonArray props = new JsonArray(), features = new JsonArray();
        for (String[] pr : p.property) {
            JsonObject o = new JsonObject();
            o.addProperty("name", pr[0]);
            o.addProperty("value", pr[1]);
            props.add(o);
        }
        JsonObject pics = new JsonObject();
        for (Feature attr : p.attrs) {
            JsonObject o = new JsonObject();
            o.addProperty("parentId", String.valueOf(attr.id));
            JsonArray childIds = new JsonArray();
            for (Feature v : p.values.get(attr)) {
                childIds.add(v.id);
                if (!v.imgUrl.isEmpty()) pics.addProperty(String.valueOf(v.id), v.imgUrl);
            }
            o.add("childIds", childIds);
            features.add(o);
        }
        return m("id", p.id, "vpId", p.id, "uid", String.valueOf(shop.uid), "companyId", (int) p.shopId,
                "baseCompanyId", (int) p.shopId, "name", p.name, "mallPics", MallServer.GSON.toJson(p.pics),
                "priceUnit", p.unit, "retailPrice", p.price, "categoryFirstId", p.cat[0], "categorySecondId", p.cat[1],
                "categoryThirdId", p.cat[2], "shopCategoryId", p.shopCategoryId,
                "shopCategoryName", p.shopCategoryId == null ? null : shop.categories.get(p.shopCategoryId),
                "freight", p.freight, "sellCounts", p.sellCounts, "status", p.status, "property", props.toString(),
                "productFeature", features.toString(), "productFeaturePics", pics.toString(), "detail", p.detail,
                "qrCode", st.base + "/p/" + p.id, "promise", p.promise, "mallVideo", p.video);
    }

    private Object productDetail(Req r) {
        Product p = product(r, "vpId");
        if (p.status != 1) throw new Fail("404", "商品已下架");
        List<Object> pfwn = new ArrayList<>();
        for (Feature attr : p.attrs) {
            List<Object> children = new ArrayList<>();
            for (Feature v : p.values.get(attr)) children.add(pfwnVo(p, v));
            pfwn.add(m("parent", pfwnVo(p, attr), "child", children));
        }
        long stock = 0;
        for (Sku s : p.skus.values()) stock += s.amount;
        Shop shop = st.shops.get(p.shopId);
        return m("mpsv", productBean(p), "pfwnvoList", pfwn, "stockCounts", stock,
                "companyName", shop.info.get("companyName").getAsString(), "companyLogo", st.url(shop.info.get("logo").getAsString()));
    }

    /** SKUs matching the chosen ids; an attribute's own id means "not chosen yet". */
    private List<Sku> matchSkus(Product p, String featureIds) {
        Set<Long> chosen = new HashSet<>(ids(featureIds));
        Set<Long> known = new HashSet<>();
        for (Feature attr : p.attrs) {
            known.add((long) attr.id);
            for (Feature v : p.values.get(attr)) known.add((long) v.id);
        }
        for (Long id : chosen) if (!known.contains(id)) throw new Fail("400", "商品规格不存在");
        List<Sku> out = new ArrayList<>();
        for (Sku s : p.skus.values()) {
            boolean ok = true;
            for (Feature v : s.values) {
                boolean attrOpen = chosen.contains((long) v.parent.id) || !anyOf(chosen, p.values.get(v.parent));
                if (!attrOpen && !chosen.contains((long) v.id)) ok = false;
            }
            if (ok) out.add(s);
        }
        return out;
    }

    private static boolean anyOf(Set<Long> chosen, List<Feature> values) {
        for (Feature v : values) if (chosen.contains((long) v.id)) return true;
        return false;
    }

    /** The one SKU the ids name fully, or a failure. */
    private Sku exactSku(Product p, String featureIds) {
        List<Sku> skus = matchSkus(p, featureIds);
        if (skus.size() != 1 || (!p.attrs.isEmpty() && ids(featureIds).size() != p.attrs.size())) throw new Fail("400", "请选择商品规格");
        for (Feature attr : p.attrs) if (ids(featureIds).contains((long) attr.id)) throw new Fail("400", "请选择" + attr.property);
        return skus.get(0);
    }

    private Object stock(Req r) {
        Product p = product(r, "vpId");
        List<Sku> skus = matchSkus(p, str(r, "featureIds"));
        if (skus.isEmpty()) return null;
        long amount = 0, price = Long.MAX_VALUE;
        for (Sku s : skus) {
            amount += s.amount;
            price = Math.min(price, s.price);
        }
        Sku one = skus.size() == 1 ? skus.get(0) : null;
        return m("vpId", p.id, "sku", one == null ? null : one.key, "productFeature", one == null ? null : one.key,
                "productFeatureName", one == null ? null : featureNames(p, one), "picture", one == null ? null : one.picture,
                "price", price, "amount", amount);
    }

    // ---- collections, visits, follows ----

    private static List<Record> mine(List<Record> list, long userId) {
        List<Record> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).userId == userId) out.add(list.get(i));
        return out;
    }

    private static Record find(List<Record> list, long userId, long targetId) {
        for (Record x : list) if (x.userId == userId && x.targetId == targetId) return x;
        return null;
    }

    private Record record(List<Record> list, long userId, long targetId) {
        Record x = new Record();
        x.id = st.newId();
        x.userId = userId;
        x.targetId = targetId;
        x.time = now();
        list.add(x);
        return x;
    }

    private Object collectAdd(Req r) {
        long user = r.user();
        Product p = product(r, "vpId");
        if (find(st.collects, user, p.id) == null) record(st.collects, user, p.id);
        return true;
    }

    private Object collectDelete(Req r) {
        long user = r.user();
        boolean removed;
        if (str(r, "ids") != null) {
            List<Long> ids = ids(str(r, "ids"));
            removed = st.collects.removeIf(x -> x.userId == user && ids.contains(x.id));
        } else {
            long pid = product(r, "vpId").id;
            removed = st.collects.removeIf(x -> x.userId == user && x.targetId == pid);
        }
        if (!removed) throw new Fail("400", "未找到要取消的收藏");
        return true;
    }

    private Object collectList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Record x : page(r, mine(st.collects, r.user()))) {
            Product p = st.products.get(x.targetId);
            out.add(m("id", x.id, "vpId", String.valueOf(p.id), "baseCompanyId", p.shopId,
                    "companyName", st.shops.get(p.shopId).info.get("companyName").getAsString(), "name", p.name,
                    "mallPics", MallServer.GSON.toJson(p.pics), "retailPrice", p.price, "sellCounts", p.sellCounts,
                    "promise", p.promise, "status", p.status));
        }
        return out;
    }

    private Object visitAdd(Req r) {
        long user = r.user();
        Product p = product(r, "productId");
        st.visits.removeIf(x -> x.userId == user && x.targetId == p.id);
        record(st.visits, user, p.id);
        return true;
    }

    private Object visitList(Req r) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Object> out = new ArrayList<>();
        for (Record x : page(r, mine(st.visits, r.user()))) {
            Product p = st.products.get(x.targetId);
            out.add(m("id", p.id, "vpId", p.id, "companyId", (int) p.shopId, "name", p.name,
                    "mallPics", MallServer.GSON.toJson(p.pics), "visitDate", day.format(new Date(x.time)), "status", p.status,
                    "dbStatus", p.status, "vpStatus", p.status, "retailPrice", p.price, "factoryPrice", p.price,
                    "sellCounts", p.sellCounts, "spotOrder", 1));
        }
        return out;
    }

    private Object followVisitCount(Req r) {
        long user = r.user();
        return m("followCount", mine(st.follows, user).size(), "visitCount", mine(st.visits, user).size());
    }

    private Shop shop(Req r) {
        Long id = lng(r, "companyId");
        if (id == null) id = lng(r, "shopId");
        if (id == null) id = lng(r, "baseCompanyId");
        if (id == null) throw new Fail("400", "缺少店铺编号");
        Shop s = st.shops.get(id);
        if (s == null) throw new Fail("404", "店铺不存在");
        return s;
    }

    private Map<String, Object> shopInfo(Shop s, Long userId) {
        JsonObject i = s.info;
        Record f = userId == null ? null : find(st.follows, userId, s.id);
        List<String> pics = new ArrayList<>(), industry = new ArrayList<>(), industryNames = new ArrayList<>();
        for (JsonElement e : i.getAsJsonArray("factoryPics")) pics.add(st.url(e.getAsString()));
        for (JsonElement e : i.getAsJsonArray("industry")) {
            industry.add(e.getAsString());
            Category c = st.categories.get(e.getAsLong());
            if (c != null) industryNames.add(c.name);
        }
        return m("id", s.id, "uid", s.uid, "companyName", i.get("companyName").getAsString(),
                "mainGoods", i.get("mainGoods").getAsString(), "address", i.get("address").getAsString(),
                "followId", f == null ? null : f.id, "logo", st.url(i.get("logo").getAsString()), "type", i.get("type").getAsString(),
                "brand", i.get("brand").getAsString(), "license", st.url("license-" + s.id),
                "factoryPics", MallServer.GSON.toJson(pics), "industry", MallServer.GSON.toJson(industry),
                "industryName", String.join("、", industryNames), "notice", i.get("notice").getAsString(),
                "linkman", i.get("linkman").getAsString(), "phone", i.get("phone").getAsString(),
                "wechat", i.get("wechat").getAsString(), "shopAddress", i.get("shopAddress").getAsString(),
                "shopUrl", i.get("shopUrl").getAsString(), "status", s.status);
    }

    private Object follow(Req r) {
        long user = r.user();
        Shop s = shop(r);
        if (find(st.follows, user, s.id) == null) record(st.follows, user, s.id);
        return true;
    }

    private Object cancelFollow(Req r) {
        long user = r.user();
        long shopId = shop(r).id;
        if (!st.follows.removeIf(x -> x.userId == user && x.targetId == shopId)) throw new Fail("400", "尚未关注该店铺");
        return true;
    }

    private Object removeFollows(Req r) {
        long user = r.user();
        List<Long> ids = ids(need(r, "followIds", "请选择要取消关注的店铺"));
        if (!st.follows.removeIf(x -> x.userId == user && ids.contains(x.id))) throw new Fail("400", "未找到要取消的关注");
        return true;
    }

    private Object followList(Req r) {
        long user = r.user();
        Long status = lng(r, "companyStatus");
        List<Object> all = new ArrayList<>();
        for (Record x : mine(st.follows, user)) {
            Shop s = st.shops.get(x.targetId);
            if (status == null || s.status == status) all.add(shopInfo(s, user));
        }
        return page(r, all);
    }

    // ---- shops ----

    private Object shopCategories(Req r) {
        Shop s = shop(r);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, String> c : s.categories.entrySet()) {
            long count = filter(p -> p.shopId == s.id && c.getKey().equals(p.shopCategoryId)).size();
            out.add(m("baseCompanyId", String.valueOf(s.id), "shopCategoryId", String.valueOf(c.getKey()),
                    "shopCategoryName", c.getValue(), "productCounts", count));
        }
        return out;
    }

    private Object shopProducts(Req r) {
        Shop s = shop(r);
        int type = num(r, "type", 0);
        String kw = str(r, "keywords") == null ? "" : str(r, "keywords").trim().toLowerCase();
        Long cat = lng(r, "shopCategoryId");
        List<Product> all = filter(p -> p.shopId == s.id && (type != 2 || p.recommend)
                && (kw.isEmpty() || p.name.toLowerCase().contains(kw)) && (cat == null || cat.equals(p.shopCategoryId)));
        sort(all, num(r, "orderBy", 0));
        if (lng(r, "pageSize") == null) return m("total", all.size(), "list", beans(all));
        return productList(r, all);
    }

    // ---- cart ----

    private Object cartAdd(Req r) {
        long user = r.user();
        String lineId = str(r, "id");
        if (lineId != null && !lineId.isEmpty()) {
            CartLine line = st.cart.get(ids(lineId).isEmpty() ? -1L : ids(lineId).get(0));
            if (line == null || line.userId != user) throw new Fail("404", "购物车中没有该商品");
            int q = num(r, "quantity", 0);
            if (q < 1) throw new Fail("400", "数量至少为1");
            if (q > line.sku.amount) throw new Fail("400", "库存不足，最多可购买" + line.sku.amount + "件");
            line.quantity = q;
            return true;
        }
        Product p = product(r, "vpId");
        if (p.status != 1) throw new Fail("400", "商品已下架");
        String features = str(r, "productFeatures");
        Sku sku = exactSku(p, features);
        int q = num(r, "quantity", 1);
        if (q < 1) throw new Fail("400", "数量至少为1");
        CartLine line = null;
        for (CartLine l : st.cart.values()) if (l.userId == user && l.productId == p.id && l.sku == sku) line = l;
        int total = q + (line == null ? 0 : line.quantity);
        if (total > sku.amount) throw new Fail("400", sku.amount == 0 ? "该规格已售罄" : "库存不足，最多可购买" + sku.amount + "件");
        if (line == null) {
            line = new CartLine();
            line.id = st.newId();
            line.userId = user;
            line.productId = p.id;
            line.sku = sku;
            line.features = features == null ? "" : features;
            line.time = now();
            String pic = str(r, "mallPics");
            line.mallPics = pic == null || pic.isEmpty() ? sku.picture : pic;
            st.cart.put(line.id, line);
        }
        line.quantity = total;
        return true;
    }

    private Object cartList(Req r) {
        long user = r.user();
        List<CartLine> lines = new ArrayList<>();
        for (CartLine l : st.cart.values()) if (l.userId == user) lines.add(l);
        lines.sort(Comparator.comparingLong((CartLine l) -> st.products.get(l.productId).shopId).thenComparingLong(l -> l.id));
        List<Object> out = new ArrayList<>();
        for (CartLine l : lines) {
            Product p = st.products.get(l.productId);
            out.add(m("id", String.valueOf(l.id), "vpId", String.valueOf(p.id), "companyId", String.valueOf(p.shopId),
                    "companyName", st.shops.get(p.shopId).info.get("companyName").getAsString(), "mallPics", l.mallPics,
                    "title", p.name, "productFeatures", l.features, "buyerId", String.valueOf(user), "quantity", l.quantity,
                    "price", l.sku.price, "pStatus", p.status, "promise", p.promise, "stockCount", l.sku.amount,
                    "fpvonames", fpvonames(p, l.sku)));
        }
        return out;
    }

    private Object cartDelete(Req r) {
        long user = r.user();
        List<Long> ids = ids(str(r, "oebIds"));
        if (ids.isEmpty()) throw new Fail("400", "请选择要删除的商品");
        if (!st.cart.values().removeIf(l -> l.userId == user && ids.contains(l.id))) throw new Fail("404", "购物车中没有这些商品");
        return true;
    }

    // ---- orders ----

    private Order order(Req r) {
        Order o = st.orders.get(need(r, "orderNo", "缺少订单号"));
        if (o == null || o.userId != r.user()) throw new Fail("404", "订单不存在");
        return o;
    }

    private void message(Order o, String title, String text) {
        Message msg = new Message();
        msg.id = st.newId();
        msg.userId = o.userId;
        msg.createTime = now();
        msg.orderNo = o.orderNo;
        msg.title = title;
        msg.text = text;
        st.messages.add(msg);
    }

    private static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private Object createOrder(Req r) {
        long user = r.user();
        Long addrId = lng(r, "shippingAddressId");
        if (addrId == null) throw new Fail("400", "请选择收货地址");
        Address addr = st.addresses.get(addrId.intValue());
        if (addr == null || addr.userId != user) throw new Fail("404", "收货地址不存在");
        List<Long> billIds = ids(str(r, "entryBillIds"));
        // items: (product, sku, quantity) from ppq, or from the named cart lines
        List<Object[]> items = new ArrayList<>();
        JsonElement ppq = r.data.get("ppq");
        if (ppq != null && ppq.isJsonArray() && ppq.getAsJsonArray().size() > 0) {
            for (JsonElement e : ppq.getAsJsonArray()) {
                Req item = new Req(new HashMap<>(), e.getAsJsonObject(), user, r.token);
                Product p = product(item, "vpId");
                if (p.status != 1) throw new Fail("400", p.name + " 已下架");
                Sku sku = exactSku(p, str(item, "productFeatures"));
                int q = num(item, "quantity", 0);
                if (q < 1) throw new Fail("400", "购买数量至少为1");
                items.add(new Object[]{p, sku, q, str(item, "mallPic")});
            }
        } else {
            for (Long id : billIds) {
                CartLine l = st.cart.get(id);
                if (l == null || l.userId != user) throw new Fail("404", "购物车商品已失效，请刷新");
                items.add(new Object[]{st.products.get(l.productId), l.sku, l.quantity, l.mallPics});
            }
        }
        if (items.isEmpty()) throw new Fail("400", "购物车为空，请先选择商品");
        Long shopId = lng(r, "companyId");
        if (shopId == null) shopId = ((Product) items.get(0)[0]).shopId;
        Map<Sku, Integer> need = new HashMap<>();
        for (Object[] it : items) {
            Product p = (Product) it[0];
            if (p.shopId != shopId) throw new Fail("400", "商品不属于同一店铺");
            need.merge((Sku) it[1], (Integer) it[2], Integer::sum);
        }
        for (Object[] it : items) {
            Sku sku = (Sku) it[1];
            if (need.get(sku) > sku.amount) throw new Fail("400", ((Product) it[0]).name + " 库存不足");
        }
        Order o = new Order();
        o.id = st.newId();
        o.parentId = String.valueOf(o.id);
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
        o.userId = user;
        o.shopId = shopId;
        o.createTime = o.modifyTime = now();
        o.remark = str(r, "remark") == null ? "" : str(r, "remark");
        o.referee = str(r, "referee");
        o.shippingAddressId = addr.id;
        JsonObject ship = new JsonObject();
        ship.addProperty("addressDetail", addr.addressDetail);
        ship.addProperty("phone", addr.phone);
        ship.addProperty("name", addr.name);
        ship.addProperty("remark", o.remark);
        o.shippingAddress = ship.toString();
        long goods = 0, freight = 0;
        for (Object[] it : items) {
            Product p = (Product) it[0];
            Sku sku = (Sku) it[1];
            OrderLine line = new OrderLine();
            line.id = st.newId();
            line.productId = p.id;
            line.title = p.name;
            line.price = sku.price;
            line.quantity = (Integer) it[2];
            line.mallPics = it[3] == null || ((String) it[3]).isEmpty() ? sku.picture : (String) it[3];
            line.sku = sku;
            o.lines.add(line);
            goods += line.price * line.quantity;
            freight = Math.max(freight, p.freight);
            sku.amount -= line.quantity;
        }
        o.freight = freight;
        o.totalFee = goods;
        o.needPay = goods + freight;
        st.orders.put(o.orderNo, o);
        st.cart.values().removeIf(l -> l.userId == user && billIds.contains(l.id));
        message(o, "订单已提交", "订单" + o.orderNo + "待支付，应付¥" + yuan(o.needPay));
        return m("id", o.parentId, "orderNo", o.orderNo, "baseCompanyId", o.shopId, "totalFee", o.totalFee, "needPay", o.needPay);
    }

    private Map<String, Object> orderResp(Order o) {
        Shop s = st.shops.get(o.shopId);
        List<Object> items = new ArrayList<>();
        for (OrderLine l : o.lines) {
            Product p = st.products.get(l.productId);
            items.add(m("id", l.id, "orderNo", o.orderNo, "vpmallProductId", l.productId, "title", l.title,
                    "sellPrice", l.price, "actualSellPrice", l.price, "sellQuantity", l.quantity, "discountPrice", 0L,
                    "needPayFee", l.price * l.quantity, "mallPics", l.mallPics, "createTime", o.createTime,
                    "modifyTime", o.modifyTime, "productFeature", l.sku.key, "productFeatureName", featureNames(p, l.sku)));
        }
        Map<String, Object> base = m("id", o.id, "sellerId", String.valueOf(s.uid), "orderNo", o.orderNo,
                "baseCompanyId", String.valueOf(o.shopId), "totalFee", o.totalFee, "needPay", o.needPay,
                "actualPayFee", o.actualPayFee, "payTime", o.payTime, "freight", o.freight, "remark", o.remark,
                "status", o.status, "shippingAddress", o.shippingAddress, "shippingAddressId", o.shippingAddressId,
                "closeReason", o.closeReason, "discountPayFee", 0L, "createTime", o.createTime, "modifyTime", o.modifyTime,
                "checkDeliveryTime", o.checkDeliveryTime, "deliveryTime", o.deliveryTime);
        return m("companyName", s.info.get("companyName").getAsString(), "conpanyContact", s.info.get("phone").getAsString(),
                "order", base, "orderDetails", items);
    }

    private List<Order> ordersOf(long user, String statusCsv) {
        List<Long> statuses = ids(statusCsv);
        statuses.remove(Long.valueOf(-1));
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (o.userId == user && (statuses.isEmpty() || statuses.contains((long) o.status))) out.add(0, o);
        }
        return out;
    }

    private Object orderList(Req r) {
        List<Order> all = ordersOf(r.user(), str(r, "status"));
        List<Object> list = new ArrayList<>();
        for (Order o : page(r, all)) list.add(orderResp(o));
        int size = num(r, "pageSize", 50);
        return m("total", all.size(), "totalPage", size <= 0 ? 1 : (all.size() + size - 1) / size, "list", list);
    }

    private Object orderCounts(Req r) {
        long user = r.user();
        Map<String, Integer> out = new TreeMap<>();
        for (Long s : ids(need(r, "status", "缺少订单状态"))) out.put(String.valueOf(s), ordersOf(user, String.valueOf(s)).size());
        return out;
    }

    private Object closeOrder(Req r) {
        Order o = order(r);
        String reason = need(r, "reason", "请选择关闭原因");
        if (o.status != 1) throw new Fail("400", "只有待支付的订单可以关闭");
        o.status = 7;
        o.closeReason = reason;
        o.modifyTime = now();
        for (OrderLine l : o.lines) l.sku.amount += l.quantity;
        message(o, "订单已关闭", "订单" + o.orderNo + "已关闭：" + reason);
        return true;
    }

    private Object finishOrder(Req r) {
        Order o = order(r);
        if (o.status != 5) throw new Fail("400", "只有待收货的订单可以确认收货");
        o.status = 6;
        o.checkDeliveryTime = o.modifyTime = now();
        message(o, "已确认收货", "订单" + o.orderNo + "已确认收货");
        return true;
    }

    boolean payOrder(String orderNo) {
        Order o = orderNo == null ? null : st.orders.get(orderNo);
        if (o == null || o.status != 1) return false;
        o.status = 4;
        o.payTime = o.modifyTime = now();
        o.actualPayFee = o.needPay;
        for (OrderLine l : o.lines) st.products.get(l.productId).sellCounts += l.quantity;
        message(o, "支付成功", "订单" + o.orderNo + "已支付¥" + yuan(o.needPay) + "，等待商家发货");
        if (o.referee != null && o.referee.matches("\\d+") && st.users.containsKey(Long.parseLong(o.referee))) {
            Record fund = record(st.funds, Long.parseLong(o.referee), o.id);
            fund.amount = o.needPay / 20; // 5% referral commission
            fund.type = 1;
            fund.note = o.orderNo;
        }
        return true;
    }

    boolean shipOrder(String orderNo) {
        Order o = orderNo == null ? null : st.orders.get(orderNo);
        if (o == null || o.status != 4) return false;
        o.status = 5;
        o.deliveryTime = o.modifyTime = now();
        message(o, "商家已发货", "订单" + o.orderNo + "已发货，请注意查收");
        return true;
    }

    private Object wechatPay(Req r) {
        Order o = order(r);
        if (o.status != 1) throw new Fail("400", "订单不是待支付状态");
        // WeChat Pay issues a real prepay id only when the merchant's server calls its
        // unified-order API. This one is built locally from "wx", the current day and time, and
        // random hex, so WeChat would not recognise it. Payment completes only through payOrder.
        o.prepayId = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + Long.toHexString(random.nextLong());
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", WX_APP_ID);
        pay.put("partnerid", WX_PARTNER_ID);
        pay.put("prepayid", o.prepayId);
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", Long.toHexString(random.nextLong()));
        pay.put("timestamp", String.valueOf(now() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        pay.put("sign", md5(sb + "key=" + WX_KEY).toUpperCase());
        return pay;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- addresses ----

    private Map<String, Object> addressBean(Address a) {
        return m("id", a.id, "name", a.name, "phone", a.phone, "province", a.province, "city", a.city,
                "district", a.district, "addressDetail", a.addressDetail, "status", a.status);
    }

    private List<Address> addressesOf(long user) {
        List<Address> out = new ArrayList<>();
        for (Address a : st.addresses.values()) if (a.userId == user) out.add(a);
        out.sort(Comparator.comparingInt((Address a) -> -a.status));
        return out;
    }

    private Object addressList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Address a : addressesOf(r.user())) out.add(addressBean(a));
        return out;
    }

    private Object defaultAddress(Req r) {
        for (Address a : addressesOf(r.user())) if (a.status == 1) return addressBean(a);
        return null;
    }

    private Object editAddress(Req r) {
        long user = r.user();
        Long id = lng(r, "id");
        Address a;
        if (id == null) {
            a = new Address();
            a.id = (int) st.newId();
            a.userId = user;
            a.status = addressesOf(user).isEmpty() ? 1 : 0;
        } else {
            a = st.addresses.get(id.intValue());
            if (a == null || a.userId != user) throw new Fail("404", "收货地址不存在");
        }
        String name = need(r, "name", "请输入收货人姓名");
        String phone = need(r, "phone", "请输入收货人手机号");
        if (!phone.matches("\\d{5,15}")) throw new Fail("400", "手机号格式不正确");
        String detail = need(r, "addressDetail", "请输入详细地址");
        a.name = name;
        a.phone = phone;
        a.addressDetail = detail;
        a.province = str(r, "province");
        a.city = str(r, "city");
        a.district = str(r, "district");
        if (num(r, "status", a.status) == 1) {
            for (Address other : addressesOf(user)) other.status = 0;
            a.status = 1;
        }
        st.addresses.put(a.id, a);
        return a.id;
    }

    private Object deleteAddress(Req r) {
        long user = r.user();
        Long id = lng(r, "id");
        Address a = id == null ? null : st.addresses.get(id.intValue());
        if (a == null || a.userId != user) throw new Fail("404", "收货地址不存在");
        st.addresses.remove(a.id);
        List<Address> rest = addressesOf(user);
        if (a.status == 1 && !rest.isEmpty()) rest.get(0).status = 1;
        return true;
    }

    // ---- income, settle-in, messages ----

    private Object tradingAmount(Req r) {
        long sum = 0;
        for (Order o : ordersOf(r.user(), "4,5")) sum += o.needPay;
        return sum;
    }

    private Object wallet(Req r) {
        long user = r.user();
        long amount = 0, created = 0, modified = 0;
        for (Record f : mine(st.funds, user)) {
            amount += f.amount;
            created = created == 0 ? f.time : Math.min(created, f.time);
            modified = Math.max(modified, f.time);
        }
        return m("amount", amount, "createTime", created, "id", "W" + user, "modifyTime", modified, "uid", String.valueOf(user));
    }

    private Object fundHistory(Req r) {
        Long type = lng(r, "changeType");
        List<Object> all = new ArrayList<>();
        for (Record f : mine(st.funds, r.user())) {
            if (type != null && f.type != type) continue;
            all.add(m("id", f.id, "amount", f.amount, "changeType", f.type, "changeReason", 1, "status", 1,
                    "orderNo", f.note, "createTime", f.time));
        }
        return page(r, all);
    }

    private Object settleIn(Req r) {
        long user = r.user();
        if (st.settleIns.containsKey(user)) throw new Fail("400", "您已提交过入驻申请");
        JsonObject app = new JsonObject();
        app.addProperty("companyName", need(r, "companyName", "请输入公司名称"));
        app.addProperty("address", need(r, "address", "请输入公司地址"));
        JsonElement industry = r.data.get("industry");
        if (industry == null || !industry.isJsonArray() || industry.getAsJsonArray().size() == 0) throw new Fail("400", "请选择经营类目");
        if (industry.getAsJsonArray().size() > 3) throw new Fail("400", "经营类目最多选择3个");
        for (JsonElement e : industry.getAsJsonArray()) {
            Category c = st.categories.get(e.getAsLong());
            if (c == null || c.level != 1) throw new Fail("400", "经营类目不存在");
        }
        app.add("industry", industry);
        app.addProperty("license", need(r, "license", "请上传营业执照"));
        app.addProperty("linkman", need(r, "linkman", "请输入联系人"));
        app.addProperty("phone", need(r, "phone", "请输入联系电话"));
        app.addProperty("shopAddress", str(r, "shopAddress"));
        app.addProperty("shopUrl", str(r, "shopUrl"));
        long id = st.newId();
        app.addProperty("id", id);
        app.addProperty("status", 0);
        app.addProperty("createTime", now());
        st.settleIns.put(user, app);
        return (int) id;
    }

    private List<Message> messagesOf(long user) {
        List<Message> out = new ArrayList<>();
        for (Message msg : st.messages) if (msg.userId == user) out.add(0, msg);
        return out;
    }

    private Object messageList(Req r) {
        List<Message> all = messagesOf(r.user());
        List<Object> list = new ArrayList<>();
        for (Message msg : page(r, all)) {
            JsonObject content = new JsonObject();
            content.addProperty("title", msg.title);
            content.addProperty("text", msg.text);
            list.add(m("id", msg.id, "createTime", msg.createTime, "orderId", msg.orderNo, "content", content.toString(),
                    "read", msg.read));
            msg.read = true;
        }
        return m("total", all.size(), "list", list);
    }

    private Object unreadCount(Req r) {
        int n = 0;
        for (Message msg : messagesOf(r.user())) if (!msg.read) n++;
        return n;
    }
}
