// Stand-in for the broker's user server (test scope): accounts, sessions, SMS and e-mail codes,
// settings, trade password and fund accounts, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The user server under /user-server/api/. Codes the app branches on: 300101 not logged in,
 * 300103 no such account, 300110 invalid invite code, 300202 wrong or expired code, 300302 a code
 * was sent less than a minute ago, 301002 no trade password set, 301003 wrong trade password,
 * 301005 unknown fund account, 300401 ID number does not match, 300104 wrong login password,
 * 300305 the code expired (send a new one), 300700 phone already registered, 300104 also a nickname
 * over 20 units, 300105 a blank nickname, 300309 a phone not on the records, 300708 an
 * account waiting for activation, 300800 an account with a fund account cannot close, 300900 unknown
 * device. It keeps the devices each user logged in on and their logins, and the feedback sent.
 */
public class UserArea implements Area {

    private static final String PREFIX = "/user-server/api/";
    private static final long RESEND_MS = TimeUnit.SECONDS.toMillis(60);
    private static final long CODE_LIFE_MS = TimeUnit.MINUTES.toMillis(5);
    private static final long TOKEN_LIFE_MS = TimeUnit.DAYS.toMillis(30);

    /**
     * Stands for the server's key: turns a phone or password the app encrypted (CryptoUtil: Base64
     * of the UTF-8 text) back into plain text; a value that is not Base64 at all stays as sent.
     */
    public UnaryOperator<String> decoder = text -> {
        try {
            return text == null ? null : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    };

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /**
     * The notices posted on each app page, by the page's link: {content, openType}.
     */
    public final Map<String, List<Map<String, Object>>> notes = new HashMap<>();
    /**
     * The feedback users submitted: {uuid, content, areaCode, phoneNumber, filePath}.
     */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, String> tokenDevices = new HashMap<>();
    private RecordedRequest current;
    private long nextUuid = 100001;
    private long nextGuest = 900000001;

    /**
     * A user of the broker. Tests seed and read these fields as the server's own records.
     */
    public static class User {
        public final long uuid;
        public String areaCode;
        public String phone;
        public int userType;
        public String nickname;
        public String email;
        public int lineColorHk;
        public int languageHk;
        public int quoteChartHk;
        public int extendStatus;
        /**
         * The trade (fund) password as the app sent it, encrypted; null before one is set.
         */
        public String tradePwd;
        /**
         * The login password as the app sent it, encrypted; null before one is set.
         */
        public String loginPwd;
        /**
         * True once the user has logged in to trade in this session.
         */
        public boolean authStatus;
        public String authMode = "client";
        public String loginUserId;
        public boolean openedAccount;
        public final List<Map<String, Object>> accounts = new ArrayList<>();
        public String fundAccount;
        public String cryptoFundAccount;
        public int identifyType = 2;
        public String identifyId;
        public final String inviteCode;
        public String parentInvitationCode;
        public final List<Map<String, Object>> clients = new ArrayList<>();
        public String clientId;
        public final Set<String> coupons = new HashSet<>();
        /**
         * True while the account the broker opened waits for activation.
         */
        public boolean inactive;
        /**
         * The devices logged in, by device id: {deviceID, deviceName, deviceInfo, loginTime}.
         */
        public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        /**
         * Every login: {deviceId, createTime, ipDetails}, oldest first.
         */
        public final List<Map<String, Object>> loginLog = new ArrayList<>();
        /**
         * The quote level held in each market: hk, us, hs, usoption, usindex.
         */
        public final Map<String, Integer> quoteLevels = new HashMap<>();

        User(long uuid, String areaCode, String phone) {
            this.uuid = uuid;
            this.areaCode = areaCode;
            this.phone = phone;
            this.nickname = "user" + uuid;
            this.inviteCode = "INV" + uuid;
            this.clientId = "C" + uuid;
            clients.add(map("clientId", clientId, "clientName", nickname));
        }

        /**
         * Opens a cash fund account (the first one becomes the current account).
         */
        public Map<String, Object> openAccount(String account) {
            return addAccount(account, "C", "100", false);
        }

        public Map<String, Object> addAccount(String account, String assetProp, String businessTypes, boolean crypto) {
            Map<String, Object> fund = map("fundAccount", account, "assetProp", assetProp,
                    "accountBusinessType", businessTypes, "fundAccountStatus", "N", "authStatus", false, "crypto", crypto);
            accounts.add(fund);
            openedAccount = true;
            if (crypto && cryptoFundAccount == null) {
                cryptoFundAccount = account;
            } else if (!crypto && fundAccount == null) {
                fundAccount = account;
            }
            return fund;
        }

        Map<String, Object> account(String account, boolean crypto) {
            for (Map<String, Object> fund : accounts) {
                if (fund.get("fundAccount").equals(account) && fund.get("crypto").equals(crypto)) {
                    return fund;
                }
            }
            return null;
        }

        Map<String, Object> info() {
            return map("uuid", uuid, "nickname", nickname, "avatar", null, "areaCode", areaCode, "phoneNumber", phone,
                    "email", email, "userType", userType, "authMode", authMode, "loginUserId", loginUserId,
                    "fundAccount", fundAccount, "cryptoFundAccount", cryptoFundAccount, "accountStatusInfoList", accounts,
                    "openedAccount", openedAccount, "authStatus", authStatus, "tradePassword", tradePwd != null,
                    "extendStatus", extendStatus, "parentInvitationCode", parentInvitationCode,
                    "lineColorHk", lineColorHk, "languageHk", languageHk, "quoteChartHk", quoteChartHk,
                    "quoteLevels", quoteLevels);
        }
    }

    private static class SentCode {
        final String code;
        final long time = System.currentTimeMillis();

        SentCode(String code) {
            this.code = code;
        }
    }

    /**
     * Registers a user, as the broker's records would hold one.
     */
    public synchronized User register(String areaCode, String phone) {
        User user = new User(nextUuid++, areaCode, phone);
        users.put(phone, user);
        return user;
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    /**
     * The last code sent to a phone (plain number) or e-mail address, as its owner reads it; null
     * when none was sent.
     */
    public synchronized String lastCode(String phoneOrEmail) {
        return lastCodes.get(phoneOrEmail);
    }

    /**
     * The user whose session token the request carries, or null.
     */
    public synchronized User userFor(RecordedRequest request) {
        String token = request.getHeader("X-Token");
        return token == null ? null : sessions.get(token);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String op = path.substring(PREFIX.length());
        JsonObject body = Envelope.body(request);
        current = request;
        switch (op) {
            case "phone/check": {
                User owner = users.get(decoder.apply(string(body, "phoneNumber")));
                List<Map<String, Object>> list = new ArrayList<>();
                if (owner != null) {
                    list.add(map("registered", true, "userType", owner.userType));
                }
                if (owner != null && owner.inactive) {
                    return error(300708, "This account waits for activation", map("list", list));
                }
                return ok(map("list", list));
            }
            case "phone/validate": {
                User owner = users.get(decoder.apply(string(body, "phoneNumber")));
                return owner == null ? error(300309, "This phone is not on the broker's records") : ok(null);
            }
            case "feedback": {
                User user = userFor(request);
                Map<String, Object> feedback = map("uuid", user == null ? null : user.uuid, "content", string(body, "content"),
                        "areaCode", string(body, "areaCode"), "phoneNumber", string(body, "phoneNumber"),
                        "filePath", Envelope.GSON.fromJson(body.get("filePath"), List.class));
                feedbacks.add(feedback);
                return ok(null);
            }
            case "guest/login":
                return ok(map("uuid", nextGuest++));
            case "note-message":
                return ok(map("messageList", notes.getOrDefault(
                        request.getRequestUrl().queryParameter("page"), new ArrayList<>())));
            case "bmp-quote-token":
                return ok(map("userQuotaInfo", "quota-" + UUID.randomUUID()));
            case "captcha/phone":
                return sendCode(decoder.apply(string(body, "phoneNumber")), integer(body, "type", 0));
            case "captcha/phone-ticket":
                if (string(body, "ticket") == null || string(body, "ticket").isEmpty()) {
                    return error(300303, "Please pass the human check first");
                }
                return sendCode(decoder.apply(string(body, "phoneNumber")), integer(body, "type", 0));
            case "captcha/email":
            case "captcha/client-email":
                return sendCode(string(body, "email"), integer(body, "type", 0));
            case "captcha/verify-phone":
                return checkCode(decoder.apply(string(body, "phoneNumber")), integer(body, "type", 0),
                        string(body, "captcha"), false) ? ok(null) : wrongCode();
            case "login/captcha":
                return login(body, 105, true);
            case "login/captcha-register":
                return login(body, integer(body, "captchaType", 106), true);
            case "login/counter":
                return login(body, integer(body, "captchaType", 104), false);
            case "login/org-captcha":
                return login(body, 106, false);
            case "register/password": {
                String phone = decoder.apply(string(body, "phoneNumber"));
                if (!checkCode(phone, 101, string(body, "captcha"), true)) {
                    return wrongCode();
                }
                if (users.containsKey(phone)) {
                    return error(300700, "This phone is registered already");
                }
                User user = register(string(body, "areaCode"), phone);
                user.userType = integer(body, "userType", 0);
                user.loginPwd = string(body, "password");
                user.extendStatus |= 1;
                return ok(session(user));
            }
            case "login-pwd/verify": {
                User user = users.get(decoder.apply(string(body, "phoneNumber")));
                return user != null && user.loginPwd != null && user.loginPwd.equals(string(body, "password"))
                        ? ok(null) : error(300104, "Incorrect login password");
            }
            case "login-pwd/reset": {
                String phone = decoder.apply(string(body, "phoneNumber"));
                if (!checkCode(phone, 102, string(body, "phoneCaptcha"), true)) {
                    return error(300305, "The code has expired; please get a new one");
                }
                User user = users.get(phone);
                if (user == null) {
                    return error(300103, "No account matches this phone");
                }
                user.loginPwd = string(body, "password");
                user.extendStatus |= 1;
                return ok(null);
            }
            case "login/activate": {
                String phone = decoder.apply(string(body, "phoneNumber"));
                String captcha = string(body, "captcha");
                if (!checkCode(phone, 106, captcha, true) && !checkCode(phone, 104, captcha, true)) {
                    return error(300305, "The code has expired; please get a new one");
                }
                User user = users.get(phone);
                if (user == null) {
                    return error(300103, "No account matches this phone");
                }
                if (user.identifyId == null || !user.identifyId.equalsIgnoreCase(string(body, "identifyCode"))) {
                    return error(300401, "The ID number does not match");
                }
                return ok(session(user));
            }
            case "invite-code/check":
                return ownerOfInviteCode(string(body, "code")) != null ? ok(null) : error(300110, "Invalid invite code");
            case "fund-account/email":
            case "fund-account/phone":
            case "fund-account/verify-captcha":
                return fundAccountCode(op, body);
            default:
                break;
        }
        User user = userFor(request);
        if (user == null) {
            return error(300101, "User not logged in");
        }
        return sessionOp(op, body, user, request);
    }

    private MockResponse sessionOp(String op, JsonObject body, User user, RecordedRequest request) {
        switch (op) {
            case "token/refresh":
                sessions.remove(request.getHeader("X-Token"));
                return ok(session(user));
            case "user-info/aggregation":
                return ok(user.info());
            case "logout":
                sessions.remove(request.getHeader("X-Token"));
                return ok(null);
            case "trade/logout":
                user.authStatus = false;
                return ok(null);
            case "captcha/token":
                return sendCode(user.phone, integer(body, "type", 0));
            case "captcha/verify":
                return checkCode(user.phone, integer(body, "type", 0), string(body, "captcha"), false) ? ok(null) : wrongCode();
            case "token-app/unbind":
                return checkCode(user.phone, 302, string(body, "captcha"), true) ? ok(null) : wrongCode();
            case "invite-code/bind": {
                User owner = ownerOfInviteCode(string(body, "code"));
                if (owner == null || owner == user) {
                    return error(300110, "Invalid invite code");
                }
                user.parentInvitationCode = owner.inviteCode;
                return ok(null);
            }
            case "config/modify":
                user.languageHk = integer(body, "languageHk", user.languageHk);
                user.lineColorHk = integer(body, "lineColorHk", user.lineColorHk);
                user.quoteChartHk = integer(body, "quoteChartHk", user.quoteChartHk);
                return ok(null);
            case "client/switch":
                for (Map<String, Object> client : user.clients) {
                    if (client.get("clientId").equals(string(body, "clientId"))) {
                        user.clientId = string(body, "clientId");
                        return ok(null);
                    }
                }
                return error(300111, "Unknown client");
            case "grey-risk/confirm":
                user.extendStatus |= 0x20;
                return ok(null);
            case "us-quote-statement/sign":
                user.extendStatus |= 2;
                return ok(null);
            case "quote-coupon/unused":
                return ok(map("hasQuoteCoupon", user.coupons.contains(request.getRequestUrl().queryParameter("symbol"))));
            case "account/unregister":
                if (!user.accounts.isEmpty()) {
                    return error(300800, "A fund account is bound to this account");
                }
                users.remove(user.phone);
                sessions.values().removeIf(u -> u == user);
                return ok(null);
            case "user-info/base": {
                String nickname = string(body, "nickname");
                if (nickname == null || nickname.trim().isEmpty()) {
                    return error(300105, "The nickname may not be blank");
                }
                int units = 0;
                for (char c : nickname.toCharArray()) {
                    units += c >= '\u4E00' && c < '\u9FA5' ? 2 : 1;
                }
                if (units > 20) {
                    return error(300104, "The nickname is too long");
                }
                user.nickname = nickname;
                return ok(null);
            }
            case "phone/replace": {
                String phone = decoder.apply(string(body, "phoneNumber"));
                if (!checkCode(phone, 103, string(body, "captcha"), true)) {
                    return wrongCode();
                }
                if (users.containsKey(phone)) {
                    return error(300700, "This phone is registered already");
                }
                users.remove(user.phone);
                user.phone = phone;
                user.areaCode = string(body, "areaCode");
                users.put(phone, user);
                return ok(null);
            }
            case "email/bind":
                if (!checkCode(string(body, "email"), 107, string(body, "captcha"), true)) {
                    return wrongCode();
                }
                user.email = string(body, "email");
                return ok(null);
            case "device/list":
                return ok(map("list", new ArrayList<>(user.devices.values())));
            case "device/login-log": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> login : user.loginLog) {
                    if (login.get("deviceId").equals(request.getRequestUrl().queryParameter("deviceId"))) {
                        list.add(login);
                    }
                }
                return ok(map("list", list));
            }
            case "device/rename": {
                Map<String, Object> device = user.devices.get(string(body, "deviceId"));
                if (device == null) {
                    return error(300900, "Unknown device");
                }
                device.put("deviceName", string(body, "deviceName"));
                return ok(null);
            }
            case "device/kickout": {
                String deviceId = string(body, "deviceId");
                if (user.devices.remove(deviceId) == null) {
                    return error(300900, "Unknown device");
                }
                sessions.keySet().removeIf(token -> sessions.get(token) == user && deviceId.equals(tokenDevices.get(token)));
                return ok(null);
            }
            case "trade-pwd/check-2fa":
                return orOk(checkTradePwd(user, string(body, "traderPwd")));
            case "trade-pwd/update-2fa":
            case "fund-pwd/modify": {
                boolean fund = op.startsWith("fund");
                MockResponse refused = checkTradePwd(user, string(body, fund ? "password" : "traderPwd"));
                if (refused == null) {
                    user.tradePwd = string(body, fund ? "newPassword" : "newTraderPwd");
                }
                return orOk(refused);
            }
            case "login-pwd/modify":
                if (user.loginPwd == null || !user.loginPwd.equals(string(body, "password"))) {
                    return error(300104, "Incorrect login password");
                }
                user.loginPwd = string(body, "newPassword");
                return ok(null);
            case "login-pwd/set":
                if (body.has("needCaptcha") && body.get("needCaptcha").getAsBoolean()
                        && !checkCode(user.phone, 106, string(body, "phoneCaptcha"), true)) {
                    return wrongCode();
                }
                user.loginPwd = string(body, "password");
                user.extendStatus |= 1;
                return ok(null);
            case "trade-pwd/set":
                user.tradePwd = string(body, "appTraderPwd");
                return ok(null);
            case "trade-pwd/reset":
                if (!checkCode(user.phone, 201, string(body, "phoneCaptcha"), true)) {
                    return wrongCode();
                }
                user.tradePwd = string(body, "newTraderPwd");
                return ok(null);
            case "trade-pwd/verify":
            case "trade/login":
            case "trade/login-2fa":
            case "trade/token": {
                MockResponse refused = checkTradePwd(user, string(body, "traderPwd"));
                if (refused == null && !op.equals("trade-pwd/verify")) {
                    user.authStatus = true;
                }
                return refused != null ? refused : ok(null);
            }
            case "fund-account/verify-pwd":
                if (user.account(string(body, "fundAccount"), false) == null) {
                    return error(301005, "Unknown fund account");
                }
                return orOk(checkTradePwd(user, string(body, "password")));
            case "user-id/bind": {
                if (user.loginUserId == null || !user.loginUserId.equals(string(body, "account"))) {
                    return error(300103, "No such user ID");
                }
                MockResponse refused = checkTradePwd(user, string(body, "password"));
                if (refused == null) {
                    user.authStatus = true;
                }
                return orOk(refused);
            }
            case "fund-pwd/reset-email":
                return user.email == null ? error(300501, "No e-mail address on file") : ok(null);
            case "identify/type":
                return ok(map("identifyType", user.identifyType));
            case "identify/verify":
                return user.identifyId != null && user.identifyId.equalsIgnoreCase(string(body, "identifyId"))
                        ? ok(null) : error(300401, "The ID number does not match");
            case "account/switch-trade":
            case "account/switch-crypto": {
                boolean crypto = op.endsWith("crypto");
                String account = string(body, "fundAccount");
                if (user.account(account, crypto) == null) {
                    return error(301005, "Unknown fund account");
                }
                if (!crypto) {
                    String password = string(body, "password");
                    // An empty password is accepted only for a user already logged in to trade.
                    MockResponse refused = password == null || password.isEmpty()
                            ? (user.authStatus ? null : error(301003, "Incorrect trade password"))
                            : checkTradePwd(user, password);
                    if (refused != null) {
                        return refused;
                    }
                    user.fundAccount = account;
                } else {
                    user.cryptoFundAccount = account;
                }
                return ok(user.info());
            }
            default:
                return null;
        }
    }

    private static MockResponse orOk(MockResponse refused) {
        return refused != null ? refused : ok(null);
    }

    private static MockResponse wrongCode() {
        return error(300202, "Incorrect or expired verification code");
    }

    private static MockResponse checkTradePwd(User user, String password) {
        if (user.tradePwd == null) {
            return error(301002, "No trade password is set");
        }
        return user.tradePwd.equals(password) ? null : error(301003, "Incorrect trade password");
    }

    private MockResponse sendCode(String target, int type) {
        MockResponse refused = send(target, type);
        // The code goes by SMS or e-mail only; the answer does not carry it.
        return refused != null ? refused : ok(map("captcha", null));
    }

    /**
     * Sends a fresh six-digit code to the target for the type; the refusal, or null once sent.
     */
    private MockResponse send(String target, int type) {
        if (target == null || target.isEmpty()) {
            return error(300300, "No phone number or e-mail address");
        }
        SentCode previous = codes.get(target + "#" + type);
        if (previous != null && System.currentTimeMillis() - previous.time < RESEND_MS) {
            return error(300302, "A code was just sent; please wait a minute before asking again");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(target + "#" + type, new SentCode(code));
        lastCodes.put(target, code);
        return null;
    }

    /**
     * True when the code is the one last sent to the target for the type and still fresh; a used
     * code is gone.
     */
    private boolean checkCode(String target, int type, String captcha, boolean use) {
        SentCode sent = codes.get(target + "#" + type);
        boolean right = sent != null && sent.code.equals(captcha) && System.currentTimeMillis() - sent.time < CODE_LIFE_MS;
        if (right && use) {
            codes.remove(target + "#" + type);
        }
        return right;
    }

    private MockResponse login(JsonObject body, int type, boolean registers) {
        String phone = decoder.apply(string(body, "phoneNumber"));
        if (!checkCode(phone, type, string(body, "captcha"), true)) {
            return wrongCode();
        }
        User user = users.get(phone);
        boolean force = body.has("forceRegister") && body.get("forceRegister").getAsBoolean();
        if (registers && (user == null || force)) {
            user = register(string(body, "areaCode"), phone);
            user.userType = integer(body, "userType", 0);
            user.languageHk = integer(body, "languageHk", 0);
            user.lineColorHk = integer(body, "lineColorHk", 0);
            user.quoteChartHk = integer(body, "quoteChartHk", 0);
            User inviter = ownerOfInviteCode(string(body, "inviterCode"));
            user.parentInvitationCode = inviter == null ? null : inviter.inviteCode;
        }
        String account = string(body, "account");
        if (user == null || (type == 106 && !registers && user.userType != 1)
                || (account != null && !account.equals(user.loginUserId) && user.account(account, false) == null)) {
            return error(300103, "No account matches this phone");
        }
        Map<String, Object> answer = session(user);
        answer.put("loginInputAccount", account);
        return ok(answer);
    }

    /**
     * A new session of the user: its token and expiration beside the user's info and clients.
     */
    private Map<String, Object> session(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        String deviceId = current.getHeader("X-Device-Id");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        tokenDevices.put(token, deviceId);
        user.devices.computeIfAbsent(deviceId, id -> map("deviceID", id, "deviceName", current.getHeader("X-Device-Model"),
                "deviceInfo", current.getHeader("X-Device-Model"))).put("loginTime", time);
        user.loginLog.add(map("deviceId", deviceId, "createTime", time, "ipDetails", "Hong Kong"));
        Map<String, Object> answer = user.info();
        answer.put("token", token);
        answer.put("expiration", System.currentTimeMillis() + TOKEN_LIFE_MS);
        answer.put("clientId", user.clientId);
        answer.put("userClientInfolist", user.clients);
        return answer;
    }

    private User ownerOfInviteCode(String code) {
        for (User user : users.values()) {
            if (user.inviteCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The forgotten fund password flow: a code goes to the account owner's e-mail or phone (type
     * 2 or 1) and is checked against what was sent there.
     */
    private MockResponse fundAccountCode(String op, JsonObject body) {
        String account = string(body, "fundAccount");
        User owner = null;
        for (User user : users.values()) {
            if (user.account(account, false) != null) {
                owner = user;
            }
        }
        if (owner == null) {
            return error(301005, "Unknown fund account");
        }
        if (op.endsWith("verify-captcha")) {
            String target = integer(body, "type", 1) == 2 ? owner.email : owner.phone;
            return checkCode(target, 0, string(body, "captcha"), true) ? ok(null) : wrongCode();
        }
        boolean email = op.endsWith("email");
        MockResponse refused = send(email ? owner.email : owner.phone, 0);
        if (refused != null) {
            return refused;
        }
        return email ? ok(map("email", owner.email)) : ok(map("areaCode", owner.areaCode, "phoneNumber", owner.phone));
    }
}
