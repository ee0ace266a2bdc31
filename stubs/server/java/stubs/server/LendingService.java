// Stand-in for the lending server (EloanInfoService), which can't be had: the service methods the app
// calls, working on the state loaded from lending-data.json and kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LendingService {
    static final String EXPIRED = "用户名密码过期，请重新登录";
    private static final String OPEN = "投标中";
    private static final String FULL = "已满标";
    /** borrowStatus codes of getBorrowList, index = code */
    private static final String[] STATUS = {"", OPEN, FULL, "还款中", "已还完"};
    private static final String[] ACCOUNT_KEYS = {"USER_NAME", "PHONE_NUMBER", "PHONE_FLG", "MAIL_ADDRESS", "MAIL_FLG",
            "REAL_NAME", "CARD_ID", "REAL_FLG", "TRADE_PWD_FLG", "VIP_FLG", "BALANCE", "FROST", "AWAIT",
            "REPAYACCOUNTWAIT", "WITHDRAW_MONEY"};
    private static final String[] BORROW_KEYS = {"BORROW_ID", "BORROW_TYPE", "BORROW_STATUS", "BORROW_TITLE",
            "BORROW_ACCOUNT", "BORROW_RATE", "BORROW_PERIOD", "PERIOD_TYPE", "BORROW_ACCOUNT_SCALE", "LIMIT_NAME",
            "BORROW_PRODUCT", "BORROW_LEVEL", "VALIDATION", "USER_ID", "TRANSFER_FLG"};

    /** A refused call: its message goes back as {"success":false,"message":...}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    /** The properties of one call, "" for a missing one. */
    static class Params {
        private final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String s(String name) {
            String v = map.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Path dataFile;
    private final Path uploadDir;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> loans = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private JsonObject data;

    LendingService(Path dataFile, Path uploadDir, String base) {
        this.dataFile = dataFile;
        this.uploadDir = uploadDir.toAbsolutePath().normalize();
        this.base = base;
        reset();
    }

    synchronized void reset() {
        try {
            data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        loans.clear();
        tokens.clear();
        codes.clear();
        mails.clear();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "USER_NAME"), u);
            for (JsonElement r : u.getAsJsonArray("AUTO_BIDS")) {
                setCreditClasses(r.getAsJsonObject());
            }
            renumber(u);
        }
        for (JsonElement e : data.getAsJsonArray("loans")) {
            JsonObject l = e.getAsJsonObject();
            fill(l, "BORROW_PRODUCT", new JsonPrimitive("0"));
            fill(l, "TRANSFER_FLG", new JsonPrimitive("0"));
            fill(l, "VALIDATION", new JsonPrimitive(0));
            fill(l, "MIN_BID", new JsonPrimitive(50));
            fill(l, "MAX_BID", new JsonPrimitive(0));
            fill(l, "SHARE_PRICE", new JsonPrimitive(1));
            fill(l, "SUPPORT_CONTINUE", new JsonPrimitive(false));
            fill(l, "DIRECTIONAL_PWD", new JsonPrimitive(""));
            fill(l, "TENDERED", OPEN.equals(str(l, "BORROW_STATUS")) ? new JsonPrimitive(0) : l.get("BORROW_ACCOUNT"));
            JsonObject level = find(data.getAsJsonArray("creditLevels"), "LIMIT_ID", str(l, "BORROW_LEVEL"));
            l.addProperty("LIMIT_NAME", level == null ? "" : str(level, "LIMIT_NAME"));
            setScale(l);
            loans.put(str(l, "BORROW_ID"), l);
        }
    }

    synchronized JsonObject user(String userName) {
        return users.get(userName);
    }

    synchronized JsonObject loan(String borrowId) {
        return loans.get(borrowId);
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized String lastMail(String address) {
        return mails.get(address.toLowerCase());
    }

    /** a new token for a known user; only call() hands one out */
    private String tokenFor(String userName) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, userName);
        return token;
    }

    synchronized JsonObject version() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject out = new JsonObject();
        out.addProperty("VERSION_NAME", v.has("VERSION_NAME") ? str(v, "VERSION_NAME") : "1.0");
        out.addProperty("DOWNLOAD_LINK", base + "Eloan/client.apk");
        out.addProperty("VERSION_DESCRIPTION", str(v, "VERSION_DESCRIPTION"));
        return out;
    }

    synchronized void setVersionName(String name) {
        data.getAsJsonObject("version").addProperty("VERSION_NAME", name);
    }

    synchronized JsonElement call(String method, Params p) {
        switch (method) {
            case "checkUserLogin": {
                JsonObject u = users.get(p.s("userName"));
                if (u == null || !str(u, "PASSWORD").equals(p.s("password"))) {
                    throw new Fail("用户名或密码错误");
                }
                return new JsonPrimitive(tokenFor(p.s("userName")));
            }
            case "regist":
                return regist(p);
            case "getRegMobileCode":
                return code(p.s("mobile"));
            case "getVertifyCodeForForgetPassword":
                return code(p.s("phoneNum"));
            case "findPassword":
                return findPassword(p.s("userNameMail"));
            case "getBorrowList":
                return borrowList(p);
            case "getAreaList":
                return areaList(p.s("parentId"));
            case "getSiteBankList":
                return data.get("banks").deepCopy();
            case "getUserAccount":
                return account(me(p));
            case "getOfflineBank":
                me(p);
                return data.get("offlineBanks").deepCopy();
            case "getOnlineBankByParentId":
                me(p);
                return rechargeTypes(p.s("parenId"));
            case "bindBank":
                return bindBank(me(p), p);
            case "updateBankInfo":
                return updateBankInfo(me(p), p);
            case "delBankInfo": {
                JsonObject u = me(p);
                u.getAsJsonArray("CARDS").remove(card(u, p.s("Id")));
                return new JsonPrimitive("银行卡已删除");
            }
            case "getAccountInfoList":
                return cardList(me(p), p);
            case "withDraw":
                return withdraw(me(p), p);
            case "recharge":
                return recharge(me(p), p);
            case "getVipInfo": {
                me(p);
                JsonObject fee = new JsonObject();
                fee.add("VIP_FEE", data.get("vipFee"));
                return fee;
            }
            case "applyVip": {
                JsonObject u = me(p);
                checkTradePwd(u, p.s("tradPwd"));
                int flag = u.get("VIP_FLG").getAsInt();
                if (flag == 1 || flag == 2) {
                    throw new Fail(flag == 1 ? "您已经是VIP会员" : "VIP申请正在审核中");
                }
                u.addProperty("VIP_FLG", 2);
                return new JsonPrimitive("VIP申请已提交，等待审核");
            }
            case "uploadIdCard":
                me(p);
                return upload(p);
            case "realNameAuth":
                return realNameAuth(me(p), p);
            case "changePassword":
                return changePassword(me(p), p);
            case "getTenderInfo":
                return tenderInfo(me(p), loanOf(p.s("borrowId")));
            case "bidding":
                return bidding(me(p), loanOf(p.s("borrowId")), p);
            case "getAutoBorrowList":
                return autoBorrowList(me(p), p);
            case "autoBorrow":
                return autoBorrow(me(p), p);
            case "delAutoBorrowInfo": {
                JsonObject u = me(p);
                JsonObject rule = find(u.getAsJsonArray("AUTO_BIDS"), "SEQ", p.s("seq"));
                if (rule == null) {
                    throw new Fail("自动投标设置不存在");
                }
                u.getAsJsonArray("AUTO_BIDS").remove(rule);
                renumber(u);
                return new JsonPrimitive("删除成功");
            }
            default:
                throw new Fail("不支持的方法：" + method);
        }
    }

    private JsonObject me(Params p) {
        String name = tokens.get(p.s("token"));
        if (name == null || !users.containsKey(name)) {
            throw new Fail(EXPIRED);
        }
        return users.get(name);
    }

    private JsonElement regist(Params p) {
        String name = p.s("userName").trim();
        if (name.isEmpty() || p.s("password").isEmpty()) {
            throw new Fail("用户名和密码不能为空");
        }
        if (users.containsKey(name)) {
            throw new Fail("用户名已存在");
        }
        if (!p.s("registType").equals("1") && !p.s("registType").equals("2")) {
            throw new Fail("注册类型不正确");
        }
        int id = 1000;
        for (JsonObject u : users.values()) {
            id = Math.max(id, Integer.parseInt(str(u, "USER_ID")));
        }
        JsonObject u = new JsonObject();
        u.addProperty("USER_ID", String.valueOf(id + 1));
        u.addProperty("USER_NAME", name);
        u.addProperty("PASSWORD", p.s("password"));
        // the trade password starts as the login password until the user changes it
        u.addProperty("TRADE_PWD", p.s("password"));
        u.addProperty("TRADE_PWD_FLG", false);
        u.addProperty("MAIL_ADDRESS", p.s("email"));
        u.addProperty("MAIL_FLG", 0);
        u.addProperty("PHONE_NUMBER", p.s("mobile"));
        u.addProperty("PHONE_FLG", p.s("mobile").isEmpty() ? 0 : 1);
        u.addProperty("REAL_NAME", "");
        u.addProperty("CARD_ID", "");
        u.addProperty("REAL_FLG", 0);
        u.addProperty("VIP_FLG", 0);
        u.addProperty("REGIST_TYPE", p.s("registType"));
        for (String key : new String[] {"BALANCE", "FROST", "AWAIT", "REPAYACCOUNTWAIT", "WITHDRAW_MONEY"}) {
            u.addProperty(key, "0.00");
        }
        u.add("CARDS", new JsonArray());
        u.add("AUTO_BIDS", new JsonArray());
        u.add("ORDERS", new JsonArray());
        users.put(name, u);
        data.getAsJsonArray("users").add(u);
        return new JsonPrimitive(tokenFor(name));
    }

    private JsonElement code(String mobile) {
        if (mobile.trim().isEmpty()) {
            throw new Fail("手机号码不能为空");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile.trim(), code);
        return new JsonPrimitive(code);
    }

    private JsonElement findPassword(String nameOrMail) {
        for (JsonObject u : users.values()) {
            String mail = str(u, "MAIL_ADDRESS");
            if (!nameOrMail.isEmpty() && (nameOrMail.equals(str(u, "USER_NAME")) || nameOrMail.equalsIgnoreCase(mail))) {
                if (mail.isEmpty()) {
                    throw new Fail("该用户未设置邮箱，无法找回密码");
                }
                String password = String.format("%08d", random.nextInt(100000000));
                u.addProperty("PASSWORD", password);
                mails.put(mail.toLowerCase(), "您的登录密码已重置，新密码：" + password + "，请登录后及时修改");
                int at = mail.indexOf('@');
                String shown = at > 1 ? mail.charAt(0) + "***" + mail.substring(at) : mail;
                return new JsonPrimitive("密码重置邮件已发送至" + shown + "，请查收");
            }
        }
        throw new Fail("用户名或邮箱不存在");
    }

    private JsonObject account(JsonObject u) {
        JsonObject a = pick(u, ACCOUNT_KEYS);
        a.addProperty("USER_PIC_URL", base + "icons/user" + str(u, "USER_ID") + ".png");
        a.addProperty("PHONE_NUMBER_CONTENT", str(u, "PHONE_NUMBER"));
        a.addProperty("CAPITAL_TOTAL", fmt(money(u, "BALANCE").add(money(u, "FROST")).add(money(u, "AWAIT"))));
        a.add("WITHDRAW_PWD_FLG", u.get("TRADE_PWD_FLG"));
        JsonArray cards = u.getAsJsonArray("CARDS");
        a.addProperty("BANK_FLG", cards.size() > 0 ? 1 : 0);
        if (cards.size() > 0) {
            JsonObject c = cardInfo(u, cards.get(0).getAsJsonObject());
            a.add("BANK_CARD_CODE", c.get("CARD_ID"));
            a.add("BRANCK", c.get("BRANCK"));
            a.add("BANK_REAL_NAME", c.get("BANK_REAL_NAME"));
            a.addProperty("PROVINCE_CITY", str(c, "PROVINCE_NAME") + str(c, "CITY_NAME"));
            a.add("BANK_NICK_NAME", u.get("REAL_NAME"));
        }
        return a;
    }

    private JsonElement areaList(String parentId) {
        JsonArray out = new JsonArray();
        if (parentId.equals("0")) {
            for (JsonElement e : data.getAsJsonArray("provinces")) {
                out.add(pick(e.getAsJsonObject(), "ID", "NAME"));
            }
            return out;
        }
        JsonObject province = find(data.getAsJsonArray("provinces"), "ID", parentId);
        return province == null ? out : province.get("CITIES").deepCopy();
    }

    private JsonElement rechargeTypes(String parentId) {
        JsonArray out = new JsonArray();
        if (parentId.equals("0")) {
            for (JsonElement e : data.getAsJsonArray("rechargeTypes")) {
                JsonObject type = pick(e.getAsJsonObject(), "ID", "NAME");
                type.addProperty("ICON_URL", base + "icons/" + str(type, "ID") + ".png");
                out.add(type);
            }
            return out;
        }
        JsonObject type = find(data.getAsJsonArray("rechargeTypes"), "ID", parentId);
        return type == null ? out : type.get("BANKS").deepCopy();
    }

    // ---- bank cards ----

    private JsonElement bindBank(JsonObject u, Params p) {
        checkTradePwd(u, p.s("tradePwd"));
        JsonObject card = new JsonObject();
        int id = 0;
        for (JsonObject other : users.values()) {
            for (JsonElement c : other.getAsJsonArray("CARDS")) {
                id = Math.max(id, Integer.parseInt(str(c.getAsJsonObject(), "ID")));
            }
        }
        card.addProperty("ID", String.valueOf(id + 1));
        setCard(u, card, p.s("cardId"), p);
        u.getAsJsonArray("CARDS").add(card);
        return new JsonPrimitive("银行卡绑定成功");
    }

    private JsonElement updateBankInfo(JsonObject u, Params p) {
        checkTradePwd(u, p.s("tradePwd"));
        JsonObject card = card(u, p.s("Id"));
        if (!str(card, "CARD_ID").equals(p.s("oldCard").trim())) {
            throw new Fail("原银行卡号不正确");
        }
        setCard(u, card, p.s("newCard"), p);
        return new JsonPrimitive("银行卡修改成功");
    }

    private void setCard(JsonObject u, JsonObject card, String cardNo, Params p) {
        cardNo = cardNo.replace(" ", "");
        if (find(data.getAsJsonArray("banks"), "ID", p.s("bankId")) == null) {
            throw new Fail("请选择银行");
        }
        JsonObject province = find(data.getAsJsonArray("provinces"), "ID", p.s("provinceId"));
        if (province == null || find(province.getAsJsonArray("CITIES"), "ID", p.s("cityId")) == null) {
            throw new Fail("开户行所在地不正确");
        }
        if (p.s("branchName").trim().isEmpty()) {
            throw new Fail("请填写开户支行");
        }
        if (!cardNo.matches("\\d{12,19}")) {
            throw new Fail("银行卡号不正确");
        }
        JsonObject same = find(u.getAsJsonArray("CARDS"), "CARD_ID", cardNo);
        if (same != null && same != card) {
            throw new Fail("该银行卡已绑定");
        }
        card.addProperty("BANK_ID", p.i("bankId"));
        card.addProperty("PROVINCE", p.i("provinceId"));
        card.addProperty("CITY", p.i("cityId"));
        card.addProperty("BRANCK", p.s("branchName").trim());
        card.addProperty("CARD_ID", cardNo);
    }

    private JsonObject card(JsonObject u, String id) {
        JsonObject card = find(u.getAsJsonArray("CARDS"), "ID", id);
        if (card == null) {
            throw new Fail("银行卡不存在");
        }
        return card;
    }

    private JsonElement cardList(JsonObject u, Params p) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement c : u.getAsJsonArray("CARDS")) {
            cards.add(cardInfo(u, c.getAsJsonObject()));
        }
        return toArray(page(cards, p.i("firstIdx"), p.i("maxCount")));
    }

    private JsonObject cardInfo(JsonObject u, JsonObject card) {
        JsonObject info = new JsonObject();
        String no = str(card, "CARD_ID");
        String name = str(u, "REAL_NAME");
        info.add("USER_ID", u.get("USER_ID"));
        info.add("NICK_NAME", u.get("USER_NAME"));
        info.addProperty("NICK_HIDDEN_NAME", name.isEmpty() ? "" : name.charAt(0) + "*".repeat(name.length() - 1));
        info.add("BALANCE_CASH", u.get("WITHDRAW_MONEY"));
        info.add("ID", card.get("ID"));
        info.addProperty("CARD_ID", no);
        info.addProperty("CARD_HIDDEN_ID", "**** " + no.substring(Math.max(0, no.length() - 4)));
        info.add("BANK_NAME", card.get("BANK_ID"));
        JsonObject bank = find(data.getAsJsonArray("banks"), "ID", str(card, "BANK_ID"));
        info.addProperty("BANK_REAL_NAME", bank == null ? "" : str(bank, "BANK_NAME"));
        info.add("BRANCK", card.get("BRANCK"));
        JsonObject province = find(data.getAsJsonArray("provinces"), "ID", str(card, "PROVINCE"));
        JsonObject city = province == null ? null : find(province.getAsJsonArray("CITIES"), "ID", str(card, "CITY"));
        info.add("PROVINCE", card.get("PROVINCE"));
        info.addProperty("PROVINCE_NAME", province == null ? "" : str(province, "NAME"));
        info.add("CITY", card.get("CITY"));
        info.addProperty("CITY_NAME", city == null ? "" : str(city, "NAME"));
        return info;
    }

    // ---- money ----

    private JsonElement withdraw(JsonObject u, Params p) {
        if (!u.get("TRADE_PWD_FLG").getAsBoolean() || !str(u, "TRADE_PWD").equals(p.s("withdrawPwd"))) {
            throw new Fail("提现密码错误");
        }
        JsonObject card = find(u.getAsJsonArray("CARDS"), "CARD_ID", p.s("cardCode").replace(" ", ""));
        if (card == null || !str(card, "BANK_ID").equals(p.s("bankName").trim())) {
            throw new Fail("提现银行卡不存在");
        }
        BigDecimal amount = amount(p.s("withdrawMoney"), "请输入正确的提现金额");
        if (amount.compareTo(money(u, "WITHDRAW_MONEY")) > 0 || amount.compareTo(money(u, "BALANCE")) > 0) {
            throw new Fail("可提现金额不足");
        }
        u.addProperty("BALANCE", fmt(money(u, "BALANCE").subtract(amount)));
        u.addProperty("WITHDRAW_MONEY", fmt(money(u, "WITHDRAW_MONEY").subtract(amount)));
        return new JsonPrimitive("提现申请已提交，金额￥" + fmt(amount));
    }

    private JsonElement recharge(JsonObject u, Params p) {
        String orderNo = p.s("orderNo").trim();
        if (orderNo.isEmpty()) {
            throw new Fail("请输入流水单号");
        }
        BigDecimal amount = amount(p.s("rechargeAmount"), "请输入正确的充值金额");
        if (find(data.getAsJsonArray("offlineBanks"), "ID", p.s("bankId")) == null) {
            throw new Fail("收款银行不存在");
        }
        for (JsonObject other : users.values()) {
            if (find(other.getAsJsonArray("ORDERS"), "ORDER_NO", orderNo) != null) {
                throw new Fail("该流水单号已提交过");
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("ORDER_NO", orderNo);
        order.addProperty("AMOUNT", fmt(amount));
        order.addProperty("BANK_ID", p.i("bankId"));
        order.addProperty("STATUS", "待审核");
        u.getAsJsonArray("ORDERS").add(order);
        return new JsonPrimitive("充值申请已提交，等待审核");
    }

    // ---- identity and passwords ----

    private JsonElement upload(Params p) {
        byte[] segment;
        try {
            segment = Base64.getMimeDecoder().decode(p.s("segment"));
        } catch (IllegalArgumentException e) {
            throw new Fail("上传数据不正确");
        }
        int length = p.i("length");
        if (length < 0 || length > segment.length) {
            throw new Fail("上传数据长度不正确");
        }
        try {
            Path file;
            if (p.s("targetPath").isEmpty()) {
                String name = Paths.get(p.s("fileName").isEmpty() ? "upload" : p.s("fileName")).getFileName().toString();
                file = Files.createTempFile(uploadDir, "card", "_" + name);
            } else {
                file = uploaded(p.s("targetPath"));
            }
            Files.write(file, Arrays.copyOf(segment, length), StandardOpenOption.APPEND);
            return new JsonPrimitive(file.toString());
        } catch (IOException e) {
            throw new Fail("文件保存失败：" + e.getMessage());
        }
    }

    private Path uploaded(String path) {
        Path file = Paths.get(path).toAbsolutePath().normalize();
        if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) {
            throw new Fail("上传的文件不存在");
        }
        return file;
    }

    private JsonElement realNameAuth(JsonObject u, Params p) {
        if (u.get("REAL_FLG").getAsInt() == 1) {
            throw new Fail("您已通过实名认证");
        }
        if (p.s("realName").trim().isEmpty()) {
            throw new Fail("请输入真实姓名");
        }
        String cardId = p.s("cardId").trim().toUpperCase();
        if (!cardId.matches("\\d{17}[\\dX]|\\d{15}")) {
            throw new Fail("身份证号码不正确");
        }
        try {
            if (Files.size(uploaded(p.s("cardFilePath1"))) != p.i("file1Size")
                    || Files.size(uploaded(p.s("cardFilePath2"))) != p.i("file2Size")) {
                throw new Fail("身份证照片上传不完整");
            }
        } catch (IOException e) {
            throw new Fail("上传的文件不存在");
        }
        u.addProperty("REAL_NAME", p.s("realName").trim());
        u.addProperty("CARD_ID", cardId);
        u.addProperty("SEX", p.i("sex"));
        u.addProperty("REAL_FLG", 0);
        JsonArray files = new JsonArray();
        files.add(p.s("cardFilePath1"));
        files.add(p.s("cardFilePath2"));
        u.add("ID_CARD_FILES", files);
        return new JsonPrimitive("实名认证资料已提交，等待审核");
    }

    private JsonElement changePassword(JsonObject u, Params p) {
        boolean login = !p.s("newAccountPassword").isEmpty();
        boolean trade = !p.s("newTradePassword").isEmpty();
        if (!login && !trade) {
            throw new Fail("请输入新密码");
        }
        if (login && !str(u, "PASSWORD").equals(p.s("oldAccountPassword"))) {
            throw new Fail("原登录密码错误");
        }
        if (trade) {
            checkTradePwd(u, p.s("oldTradePassword"));
        }
        if (login) {
            u.addProperty("PASSWORD", p.s("newAccountPassword"));
        }
        if (trade) {
            u.addProperty("TRADE_PWD", p.s("newTradePassword"));
            u.addProperty("TRADE_PWD_FLG", true);
        }
        return new JsonPrimitive("密码修改成功");
    }

    private void checkTradePwd(JsonObject u, String pwd) {
        if (!str(u, "TRADE_PWD").equals(pwd)) {
            throw new Fail("交易密码错误");
        }
    }

    // ---- loans ----

    private JsonElement borrowList(Params p) {
        String type = p.s("borrowType");
        int status = p.i("borrowStatus");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : loans.values()) {
            if (!inRange(p.s("repaymentTime"), Math.ceil(days(l) / 30)) || !inRange(p.s("moneyScope"), num(l, "BORROW_ACCOUNT"))
                    || !rateMatches(p.s("rate"), num(l, "BORROW_RATE"))
                    || (status > 0 && (status >= STATUS.length || !STATUS[status].equals(str(l, "BORROW_STATUS"))))) {
                continue;
            }
            if (type.equals("8") ? "1".equals(str(l, "TRANSFER_FLG")) : type.isEmpty() || type.equals(str(l, "BORROW_TYPE"))) {
                list.add(l);
            }
        }
        String title = p.s("sortTitle");
        if (!title.isEmpty()) {
            Comparator<JsonObject> order;
            switch (title) {
                case "account": order = Comparator.comparingDouble(l -> num(l, "BORROW_ACCOUNT")); break;
                case "period": order = Comparator.comparingDouble(LendingService::days); break;
                case "rate": order = Comparator.comparingDouble(l -> num(l, "BORROW_RATE")); break;
                case "scale": order = Comparator.comparingDouble(l -> num(l, "BORROW_ACCOUNT_SCALE")); break;
                default: throw new Fail("不支持的排序字段：" + title);
            }
            list.sort("0".equals(p.s("sort")) ? order.reversed() : order);
        }
        JsonArray out = new JsonArray();
        for (JsonObject l : page(list, p.i("firstIdx"), p.i("maxCount"))) {
            out.add(pick(l, BORROW_KEYS));
        }
        return out;
    }

    /** the loan's period in days: PERIOD_TYPE 1 counts months of 30 days */
    private static double days(JsonObject l) {
        int period = l.get("BORROW_PERIOD").getAsInt();
        return l.get("PERIOD_TYPE").getAsInt() == 1 ? period * 30 : period;
    }

    /** "3-6", "3-" or "" (all) */
    private static boolean inRange(String range, double value) {
        if (range.trim().isEmpty()) {
            return true;
        }
        String[] parts = range.trim().split("-", -1);
        try {
            double low = parts[0].isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(parts[0]);
            double high = parts.length < 2 || parts[1].isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(parts[1]);
            return value >= low && value <= high;
        } catch (NumberFormatException e) {
            throw new Fail("筛选范围不正确：" + range);
        }
    }

    private static boolean rateMatches(String rateType, double rate) {
        switch (rateType) {
            case "": return true;
            case "1": return rate < 10;
            case "2": return rate >= 10 && rate < 15;
            case "3": return rate >= 15 && rate < 20;
            case "4": return rate >= 20;
            default: throw new Fail("利率类型不正确：" + rateType);
        }
    }

    private JsonObject loanOf(String borrowId) {
        JsonObject l = loans.get(borrowId);
        if (l == null) {
            throw new Fail("标的不存在");
        }
        return l;
    }

    /** bids count in shares of SHARE_PRICE yuan (流转标) or in yuan (SHARE_PRICE 1) */
    private JsonElement tenderInfo(JsonObject u, JsonObject l) {
        BigDecimal price = l.get("SHARE_PRICE").getAsBigDecimal();
        boolean shares = price.compareTo(BigDecimal.ONE) != 0;
        String sign = shares ? "" : "￥";
        BigDecimal need = shares ? need(l).divide(price, 0, RoundingMode.FLOOR) : need(l);
        BigDecimal max = l.get("MAX_BID").getAsBigDecimal();
        BigDecimal balance = money(u, "BALANCE");
        BigDecimal all = (shares ? balance.divide(price, 0, RoundingMode.FLOOR) : balance).min(need);
        if (max.signum() > 0) {
            all = all.min(max);
        }
        JsonObject info = new JsonObject();
        info.add("BALANCE", u.get("BALANCE"));
        info.addProperty("MIN_BID_CAPTION", sign + group(l.get("MIN_BID").getAsBigDecimal()));
        info.addProperty("MAX_BID_CAPTION", max.signum() > 0 ? sign + group(max) : "不限");
        info.addProperty("BORROW_NEED", sign + group(need));
        info.addProperty("ALL_TENDER_ACCOUNT", all.stripTrailingZeros().toPlainString());
        info.addProperty("SETTED_DIRECTED_PWD", !str(l, "DIRECTIONAL_PWD").isEmpty());
        info.add("SUPPORT_CONTINUE", l.get("SUPPORT_CONTINUE"));
        info.addProperty("CONTINUE_TOTAL", u.has("CONTINUE_TOTAL") ? str(u, "CONTINUE_TOTAL") : "0.00");
        return info;
    }

    private JsonElement bidding(JsonObject u, JsonObject l, Params p) {
        if (!OPEN.equals(str(l, "BORROW_STATUS"))) {
            throw new Fail("该标当前不可投标");
        }
        checkTradePwd(u, p.s("tradePwd"));
        if (!str(l, "DIRECTIONAL_PWD").isEmpty() && !str(l, "DIRECTIONAL_PWD").equals(p.s("directionalPwd"))) {
            throw new Fail("定向密码错误");
        }
        BigDecimal price = l.get("SHARE_PRICE").getAsBigDecimal();
        BigDecimal count = amount(p.s("tenderAccount"), "请输入正确的投标金额");
        if (price.compareTo(BigDecimal.ONE) != 0 && count.stripTrailingZeros().scale() > 0) {
            throw new Fail("投标份数必须为整数");
        }
        BigDecimal amount = count.multiply(price);
        BigDecimal need = need(l);
        BigDecimal max = l.get("MAX_BID").getAsBigDecimal();
        if (amount.compareTo(need) > 0) {
            throw new Fail("投标金额超过了还需金额");
        }
        if (count.compareTo(l.get("MIN_BID").getAsBigDecimal()) < 0 && amount.compareTo(need) < 0) {
            throw new Fail("投标金额低于最小投标金额");
        }
        if (max.signum() > 0 && count.compareTo(max) > 0) {
            throw new Fail("投标金额超过了最大投标金额");
        }
        if (amount.compareTo(money(u, "BALANCE")) > 0) {
            throw new Fail("可用余额不足");
        }
        BigDecimal balance = money(u, "BALANCE").subtract(amount);
        u.addProperty("BALANCE", fmt(balance));
        u.addProperty("FROST", fmt(money(u, "FROST").add(amount)));
        u.addProperty("WITHDRAW_MONEY", fmt(money(u, "WITHDRAW_MONEY").min(balance)));
        l.addProperty("TENDERED", l.get("TENDERED").getAsBigDecimal().add(amount));
        setScale(l);
        if (need(l).signum() == 0) {
            l.addProperty("BORROW_STATUS", FULL);
        }
        return new JsonPrimitive("投标成功");
    }

    private static BigDecimal need(JsonObject l) {
        return l.get("BORROW_ACCOUNT").getAsBigDecimal().subtract(l.get("TENDERED").getAsBigDecimal());
    }

    private static void setScale(JsonObject l) {
        BigDecimal account = l.get("BORROW_ACCOUNT").getAsBigDecimal();
        l.addProperty("BORROW_ACCOUNT_SCALE", l.get("TENDERED").getAsBigDecimal().multiply(BigDecimal.valueOf(100))
                .divide(account, 1, RoundingMode.FLOOR).doubleValue());
    }

    // ---- auto bidding ----

    private JsonElement autoBorrowList(JsonObject u, Params p) {
        List<JsonObject> rules = new ArrayList<>();
        for (JsonElement r : u.getAsJsonArray("AUTO_BIDS")) {
            rules.add(r.getAsJsonObject().deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("BALANCE", u.get("BALANCE"));
        out.add("bidding", toArray(page(rules, p.i("firstIdx"), p.i("maxCount"))));
        out.add("CREDIT_LIST", data.get("creditLevels").deepCopy());
        return out;
    }

    private JsonElement autoBorrow(JsonObject u, Params p) {
        JsonArray rules = u.getAsJsonArray("AUTO_BIDS");
        JsonObject rule;
        if (p.s("seq").isEmpty()) {
            int seq = 0;
            for (JsonObject other : users.values()) {
                for (JsonElement r : other.getAsJsonArray("AUTO_BIDS")) {
                    seq = Math.max(seq, Integer.parseInt(str(r.getAsJsonObject(), "SEQ")));
                }
            }
            rule = new JsonObject();
            rule.addProperty("SEQ", String.valueOf(seq + 1));
        } else {
            rule = find(rules, "SEQ", p.s("seq"));
            if (rule == null) {
                throw new Fail("自动投标设置不存在");
            }
        }
        amount(p.s("loanAmount"), "请输入正确的投资额度");
        if (!p.s("retainAmount").trim().matches("\\d+(\\.\\d{1,2})?")) {
            throw new Fail("请输入正确的预留金额");
        }
        if (!p.s("borrowType").matches("[2467]+")) {
            throw new Fail("请选择标的类型");
        }
        checkRange(p.s("creditBegin"), p.s("creditEnd"), "信用等级范围不正确");
        checkRange(p.s("periodBegin"), p.s("periodEnd"), "借款期限范围不正确");
        checkRange(p.s("rateBegin"), p.s("rateEnd"), "年化利率范围不正确");
        JsonObject values = new JsonObject();
        values.addProperty("USING_FLG", p.i("usingFlg") == 1 ? 1 : 0);
        values.addProperty("AWARD_FLG", p.i("awardFlg") == 1 ? 1 : 0);
        values.addProperty("BORROW_TYPE", p.s("borrowType"));
        values.addProperty("CREDIT_BEGIN", p.s("creditBegin").trim());
        values.addProperty("CREDIT_END", p.s("creditEnd").trim());
        values.addProperty("LOAN_AMOUNT", p.s("loanAmount").trim());
        values.addProperty("RETAIN_AMOUNT", p.s("retainAmount").trim());
        values.addProperty("PERIOD_BEGIN", p.s("periodBegin").trim());
        values.addProperty("PERIOD_END", p.s("periodEnd").trim());
        values.addProperty("RATE_BEGIN", p.s("rateBegin").trim());
        values.addProperty("RATE_END", p.s("rateEnd").trim());
        setCreditClasses(values);
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            rule.add(e.getKey(), e.getValue());
        }
        if (p.s("seq").isEmpty()) {
            rules.add(rule);
        }
        renumber(u);
        return new JsonPrimitive(str(rule, "SEQ"));
    }

    private static void checkRange(String begin, String end, String message) {
        try {
            if (Double.parseDouble(begin.trim()) > Double.parseDouble(end.trim())) {
                throw new Fail(message);
            }
        } catch (NumberFormatException e) {
            throw new Fail(message);
        }
    }

    private void setCreditClasses(JsonObject rule) {
        JsonObject begin = find(data.getAsJsonArray("creditLevels"), "POINT_START", str(rule, "CREDIT_BEGIN"));
        JsonObject end = find(data.getAsJsonArray("creditLevels"), "POINT_END", str(rule, "CREDIT_END"));
        if (begin == null || end == null) {
            throw new Fail("信用等级不存在");
        }
        rule.add("CREDIT_CLASS_BEGIN", begin.get("LIMIT_NAME"));
        rule.add("CREDIT_CLASS_END", end.get("LIMIT_NAME"));
    }

    private static void renumber(JsonObject u) {
        int rank = 1;
        for (JsonElement r : u.getAsJsonArray("AUTO_BIDS")) {
            r.getAsJsonObject().addProperty("RANK_INDEX", String.valueOf(rank++));
        }
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static BigDecimal money(JsonObject o, String key) {
        return str(o, key).isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(o, key));
    }

    private static BigDecimal amount(String text, String message) {
        try {
            BigDecimal amount = new BigDecimal(text.trim().replace(",", ""));
            if (amount.signum() > 0 && amount.scale() <= 2) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw new Fail(message);
    }

    private static String fmt(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String group(BigDecimal amount) {
        return new DecimalFormat("#,##0.##").format(amount);
    }

    private static void fill(JsonObject o, String key, JsonElement value) {
        if (!o.has(key)) {
            o.add(key, value);
        }
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (src.has(key)) {
                out.add(key, src.get(key).deepCopy());
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        if (size <= 0) {
            return list;
        }
        int from = Math.min(list.size(), Math.max(page, 0) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }
}
