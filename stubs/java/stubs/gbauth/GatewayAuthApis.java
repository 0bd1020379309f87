/*
 * Stand-in for the gamebase gateway's auth APIs, not part of the product: the member service behind
 * the gateway socket (product "gateway"). It answers idPLogin, tokenLogin, logout, withdraw,
 * addMapping (with forcing and the forcing-mapping ticket), removeMapping, issueTransferAccount,
 * getTransferAccount, renewTransferAccount and transferAccountWithIdPLogin from its own state:
 * members, their IdP mappings, access tokens and transfer accounts. IdP tokens are checked the way
 * the real service asks the IdP: guest tokens are the device's guest id, LINE and Twitter tokens
 * are looked up in their stand-ins. A test may ban a member.
 */
package stubs.gbauth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linesdk.LineStandInSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Parses each request with Gson and handles it only when the header's productId is "gateway" and
 * its apiId is one of the handled names; otherwise it returns null. A handler reads the header,
 * parameter and payload maps and changes shared static maps: members, an index from "idPCode/idp
 * user id" keys to member ids, sessions keyed by access token, forcing-mapping tickets, and
 * transfer accounts kept under both id and owner. Most calls need a session from idPLogin or
 * tokenLogin first, and a successful tokenLogin replaces the old token with a new one. Reply puts
 * the transactionId, success flag and result code in the response header and the handler's fields
 * beside it. Each public method is synchronized on the class, and reset clears every map.
 */
public final class GatewayAuthApis {
    static final int SUCCESS = 0;
    static final int INVALID_PARAMETER = -4000001;
    static final int INVALID_MEMBER = -4000402;
    static final int LOGIN_FAILED = -4000404;
    static final int BANNED = -4000405;
    static final int INVALID_TOKEN = -4010203;
    static final int NOT_SUPPORTED_IDP = -4040202;
    static final int MAPPED_TO_OTHER_MEMBER = -4120401;
    static final int HAS_SAME_IDP = -4120402;
    static final int CANNOT_ADD_GUEST = -4120405;
    static final int FORCING_KEY_NOT_EXIST = -4040404;
    static final int FORCING_KEY_USED = -4100404;
    static final int FORCING_KEY_EXPIRED = -4100405;
    static final int FORCING_DIFFERENT_IDP = -4000410;
    static final int LAST_MAPPED_IDP = -4060401;
    static final int LOGGED_IN_IDP = -4050201;
    static final int TRANSFER_NOT_EXIST = -4040403;
    static final int TRANSFER_INVALID_ID = -4040920;
    static final int TRANSFER_INVALID_PASSWORD = -4000927;
    static final int TRANSFER_ID_EXISTS = -4000925;
    static final int TRANSFER_BLOCKED = -4000901;

    static final int MAX_TRANSFER_FAILS = 5;
    static final long TICKET_LIFETIME_MS = 10 * 60 * 1000L;
    static final long TRANSFER_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;
    static final long TRANSFER_BLOCK_MS = 60 * 60 * 1000L;

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class Mapping {
        final String idPCode;
        final String userId;

        Mapping(String idPCode, String userId) {
            this.idPCode = idPCode;
            this.userId = userId;
        }
    }

    private static final class Member {
        final String userId;
        final String appId;
        final long regDate = System.currentTimeMillis();
        long lastLoginDate;
        final List<Mapping> authList = new ArrayList<>();
        Map<String, Object> ban;
        Map<String, Object> forcingMappingTicket;

        Member(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }
    }

    private static final class Session {
        final String userId;
        final String idPCode;

        Session(String userId, String idPCode) {
            this.userId = userId;
            this.idPCode = idPCode;
        }
    }

    private static final class Ticket {
        final String key;
        final String userId;
        final String mappedUserId;
        final String idPCode;
        final String idpUserId;
        final long expirationDate = System.currentTimeMillis() + TICKET_LIFETIME_MS;
        boolean used;

        Ticket(String userId, String mappedUserId, String idPCode, String idpUserId) {
            this.key = UUID.randomUUID().toString();
            this.userId = userId;
            this.mappedUserId = mappedUserId;
            this.idPCode = idPCode;
            this.idpUserId = idpUserId;
        }
    }

    private static final class TransferAccount {
        String id;
        String password;
        String userId;
        String issuedType;
        final long regDate = System.currentTimeMillis();
        long expirationDate = System.currentTimeMillis() + TRANSFER_LIFETIME_MS;
        int failCount;
        long blockEndDate;
    }

    private static final Map<String, Member> MEMBERS = new HashMap<>();
    /** "idPCode/idp user id" to gamebase user id */
    private static final Map<String, String> IDP_INDEX = new HashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final Map<String, Ticket> TICKETS = new HashMap<>();
    private static final Map<String, TransferAccount> TRANSFER_BY_ID = new HashMap<>();
    private static final Map<String, TransferAccount> TRANSFER_BY_USER = new HashMap<>();

    private GatewayAuthApis() {
    }

    /** Bans the member: its logins fail with the ban until it ends. */
    public static synchronized void ban(String userId, String banType, String message, long beginDate, long endDate) {
        Member member = MEMBERS.get(userId);
        if (member != null) {
            Map<String, Object> ban = new LinkedHashMap<>();
            ban.put("userId", userId);
            ban.put("banType", banType);
            ban.put("beginDate", beginDate);
            ban.put("endDate", endDate);
            ban.put("message", message);
            member.ban = ban;
        }
    }

    /** Ends every session and forgets every member (a test's fresh start). */
    public static synchronized void reset() {
        MEMBERS.clear();
        IDP_INDEX.clear();
        SESSIONS.clear();
        TICKETS.clear();
        TRANSFER_BY_ID.clear();
        TRANSFER_BY_USER.clear();
    }

    /**
     * Answers one gateway request (the text frame the client sent); null when it is not for the
     * gateway's auth APIs.
     */
    public static synchronized String answer(String requestJson) {
        Map<String, Object> request = GSON.fromJson(requestJson, new TypeToken<Map<String, Object>>() { }.getType());
        Map<String, Object> header = map(request.get("header"));
        if (!"gateway".equals(header.get("productId"))) {
            return null;
        }
        Map<String, Object> parameter = map(request.get("parameter"));
        Map<String, Object> payload = map(request.get("payload"));
        String apiId = (String) header.get("apiId");
        String transactionId = (String) header.get("transactionId");
        String appId = (String) header.get("appId");
        String accessToken = (String) header.get("accessToken");
        Reply reply;
        switch (String.valueOf(apiId)) {
            case "idPLogin":
                reply = idPLogin(appId, payload);
                break;
            case "tokenLogin":
                reply = tokenLogin(accessToken, payload);
                break;
            case "logout":
                reply = logout(accessToken);
                break;
            case "withdraw":
                reply = withdraw(accessToken, (String) parameter.get("userId"));
                break;
            case "addMapping":
                reply = addMapping(accessToken, parameter, payload);
                break;
            case "removeMapping":
                reply = removeMapping(accessToken, parameter);
                break;
            case "issueTransferAccount":
                reply = issueTransferAccount(accessToken, (String) parameter.get("userId"));
                break;
            case "getTransferAccount":
                reply = getTransferAccount(accessToken, (String) parameter.get("userId"));
                break;
            case "renewTransferAccount":
                reply = renewTransferAccount(accessToken, (String) parameter.get("userId"), payload);
                break;
            case "transferAccountWithIdPLogin":
                reply = transferAccountWithIdPLogin(appId, payload);
                break;
            default:
                return null;
        }
        return reply.toJson(transactionId);
    }

    private static final class Reply {
        final int resultCode;
        final String resultMessage;
        final Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Object> authPolicy;

        Reply(int resultCode, String resultMessage) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        Reply put(String key, Object value) {
            body.put(key, value);
            return this;
        }

        String toJson(String transactionId) {
            Map<String, Object> header = new LinkedHashMap<>();
            header.put("transactionId", transactionId);
            header.put("isSuccessful", resultCode == SUCCESS);
            header.put("resultCode", resultCode);
            header.put("resultMessage", resultMessage);
            if (authPolicy != null) {
                header.put("authPolicy", authPolicy);
            }
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("header", header);
            response.putAll(body);
            return GSON.toJson(response);
        }
    }

    private static Reply ok() {
        return new Reply(SUCCESS, "SUCCESS");
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message);
    }

    // ---- logins ----

    private static Reply idPLogin(String appId, Map<String, Object> payload) {
        Map<String, Object> idPInfo = map(payload.get("idPInfo"));
        String idPCode = (String) idPInfo.get("idPCode");
        if (idPCode == null || idPInfo.get("clientId") == null) {
            return fail(INVALID_PARAMETER, "idPInfo is invalid.");
        }
        if (!isKnownIdp(idPCode)) {
            return fail(NOT_SUPPORTED_IDP, "Not supported idP: " + idPCode);
        }
        String idpUserId = verifyIdpToken(idPCode, (String) idPInfo.get("accessToken"));
        if (idpUserId == null) {
            return fail(LOGIN_FAILED, "IdP authentication failed.");
        }
        String userId = IDP_INDEX.get(idPCode + "/" + idpUserId);
        Member member = userId == null ? null : MEMBERS.get(userId);
        if (member == null) {
            member = new Member(newUserId(), appId);
            member.authList.add(new Mapping(idPCode, idpUserId));
            MEMBERS.put(member.userId, member);
            IDP_INDEX.put(idPCode + "/" + idpUserId, member.userId);
        }
        return loginReply(member, idPCode);
    }

    private static Reply tokenLogin(String accessToken, Map<String, Object> payload) {
        Map<String, Object> tokenInfo = map(payload.get("tokenInfo"));
        Session session = accessToken == null ? null : SESSIONS.get(accessToken);
        if (session == null || !String.valueOf(tokenInfo.get("idPCode")).equals(session.idPCode)
                || !MEMBERS.containsKey(session.userId)) {
            Reply reply = fail(INVALID_TOKEN, "Invalid token info.");
            reply.authPolicy = policy(true, !(session != null && MEMBERS.containsKey(session.userId)));
            return reply;
        }
        Reply reply = loginReply(MEMBERS.get(session.userId), session.idPCode);
        if (reply.resultCode == SUCCESS) {
            SESSIONS.remove(accessToken);
        } else {
            reply.authPolicy = policy(false, false);
        }
        return reply;
    }

    private static Reply loginReply(Member member, String idPCode) {
        Map<String, Object> ban = activeBan(member);
        if (ban != null) {
            return fail(BANNED, "Banned member.").put("member", memberJson(member)).put("ban", ban);
        }
        member.lastLoginDate = System.currentTimeMillis();
        String token = newToken();
        SESSIONS.put(token, new Session(member.userId, idPCode));
        return ok().put("member", memberJson(member)).put("token", tokenJson(token));
    }

    private static Reply logout(String accessToken) {
        if (accessToken == null || SESSIONS.remove(accessToken) == null) {
            return fail(INVALID_MEMBER, "Invalid access token.");
        }
        return ok();
    }

    private static Reply withdraw(String accessToken, String userId) {
        Session session = session(accessToken, userId);
        if (session == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        Member member = MEMBERS.remove(userId);
        for (Mapping mapping : member.authList) {
            IDP_INDEX.remove(mapping.idPCode + "/" + mapping.userId);
        }
        SESSIONS.values().removeIf(s -> s.userId.equals(userId));
        TransferAccount transfer = TRANSFER_BY_USER.remove(userId);
        if (transfer != null) {
            TRANSFER_BY_ID.remove(transfer.id);
        }
        return ok();
    }

    // ---- mapping ----

    private static Reply addMapping(String accessToken, Map<String, Object> parameter, Map<String, Object> payload) {
        String userId = (String) parameter.get("userId");
        Session session = session(accessToken, userId);
        if (session == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        Member member = MEMBERS.get(userId);
        member.forcingMappingTicket = null;
        Map<String, Object> idPInfo = map(payload.get("idPInfo"));
        String idPCode = (String) idPInfo.get("idPCode");
        if ("guest".equals(idPCode)) {
            return fail(CANNOT_ADD_GUEST, "Cannot add guest idP.").put("member", memberJson(member));
        }
        if (!isKnownIdp(idPCode)) {
            return fail(NOT_SUPPORTED_IDP, "Not supported idP: " + idPCode);
        }
        String idpUserId = verifyIdpToken(idPCode, (String) idPInfo.get("accessToken"));
        if (idpUserId == null) {
            return fail(LOGIN_FAILED, "IdP authentication failed.");
        }
        for (Mapping mapping : member.authList) {
            if (mapping.idPCode.equals(idPCode)) {
                return fail(HAS_SAME_IDP, "Already has the same idP.").put("member", memberJson(member));
            }
        }
        String otherUserId = IDP_INDEX.get(idPCode + "/" + idpUserId);
        if (otherUserId != null) {
            boolean forcing = Boolean.TRUE.equals(parameter.get("forcing"));
            String key = (String) parameter.get("forcingMappingKey");
            if (!forcing || key == null) {
                Ticket ticket = new Ticket(userId, otherUserId, idPCode, idpUserId);
                TICKETS.put(ticket.key, ticket);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("mappedUserId", otherUserId);
                json.put("userId", userId);
                json.put("idPCode", idPCode);
                json.put("forcingMappingKey", ticket.key);
                json.put("expirationDate", ticket.expirationDate);
                member.forcingMappingTicket = json;
                Reply reply = fail(MAPPED_TO_OTHER_MEMBER, "Already mapped to other member.").put("member", memberJson(member));
                member.forcingMappingTicket = null;
                return reply;
            }
            Ticket ticket = TICKETS.get(key);
            if (ticket == null || !ticket.userId.equals(userId)) {
                return fail(FORCING_KEY_NOT_EXIST, "Forcing mapping key does not exist.");
            }
            if (ticket.used) {
                return fail(FORCING_KEY_USED, "Forcing mapping key was already used.");
            }
            if (ticket.expirationDate < System.currentTimeMillis()) {
                return fail(FORCING_KEY_EXPIRED, "Forcing mapping key expired.");
            }
            if (!ticket.idPCode.equals(idPCode) || !ticket.idpUserId.equals(idpUserId)) {
                return fail(FORCING_DIFFERENT_IDP, "Forcing mapping key is for another idP account.");
            }
            ticket.used = true;
            Member other = MEMBERS.get(otherUserId);
            if (other != null) {
                other.authList.removeIf(m -> m.idPCode.equals(idPCode) && m.userId.equals(idpUserId));
            }
        }
        member.authList.add(new Mapping(idPCode, idpUserId));
        IDP_INDEX.put(idPCode + "/" + idpUserId, userId);
        return ok().put("member", memberJson(member)).put("token", tokenJson(accessToken));
    }

    private static Reply removeMapping(String accessToken, Map<String, Object> parameter) {
        String userId = (String) parameter.get("userId");
        Session session = session(accessToken, userId);
        if (session == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        Member member = MEMBERS.get(userId);
        String idPCode = (String) parameter.get("idPCode");
        Mapping found = null;
        for (Mapping mapping : member.authList) {
            if (mapping.idPCode.equals(idPCode)) {
                found = mapping;
            }
        }
        if (found == null) {
            return fail(INVALID_PARAMETER, "No mapping of " + idPCode + ".");
        }
        if (member.authList.size() == 1) {
            return fail(LAST_MAPPED_IDP, "Cannot remove the last mapped idP.");
        }
        if (idPCode.equals(session.idPCode)) {
            return fail(LOGGED_IN_IDP, "Cannot remove the logged-in idP.");
        }
        member.authList.remove(found);
        IDP_INDEX.remove(found.idPCode + "/" + found.userId);
        return ok().put("member", memberJson(member)).put("token", tokenJson(accessToken));
    }

    // ---- transfer account ----

    private static Reply issueTransferAccount(String accessToken, String userId) {
        if (session(accessToken, userId) == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        if (TRANSFER_BY_USER.containsKey(userId)) {
            return fail(TRANSFER_ID_EXISTS, "Transfer account already issued.");
        }
        TransferAccount account = new TransferAccount();
        account.userId = userId;
        account.id = newTransferId();
        account.password = randomText(8);
        account.issuedType = "ISSUED";
        TRANSFER_BY_USER.put(userId, account);
        TRANSFER_BY_ID.put(account.id, account);
        return ok().put("transfer", transferJson(account, true));
    }

    private static Reply getTransferAccount(String accessToken, String userId) {
        if (session(accessToken, userId) == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        TransferAccount account = TRANSFER_BY_USER.get(userId);
        if (account == null) {
            return fail(TRANSFER_NOT_EXIST, "No transfer account.");
        }
        return ok().put("transfer", transferJson(account, false));
    }

    private static Reply renewTransferAccount(String accessToken, String userId, Map<String, Object> payload) {
        if (session(accessToken, userId) == null) {
            return fail(INVALID_MEMBER, "Invalid member.");
        }
        TransferAccount account = TRANSFER_BY_USER.get(userId);
        if (account == null) {
            return fail(TRANSFER_NOT_EXIST, "No transfer account.");
        }
        String mode = (String) payload.get("renewalModeType");
        String target = (String) payload.get("renewalTargetType");
        Map<String, Object> given = map(payload.get("account"));
        boolean renewId = "ID".equals(target) || "ID_PASSWORD".equals(target);
        boolean renewPassword = "PASSWORD".equals(target) || "ID_PASSWORD".equals(target);
        String id = account.id;
        String password = account.password;
        if ("AUTO".equals(mode)) {
            id = renewId ? newTransferId() : id;
            password = renewPassword ? randomText(8) : password;
        } else if ("MANUAL".equals(mode)) {
            if (renewId) {
                id = (String) given.get("id");
            }
            if (renewPassword) {
                password = (String) given.get("password");
            }
            if (id == null || password == null) {
                return fail(INVALID_PARAMETER, "account id or password is missing.");
            }
            TransferAccount holder = TRANSFER_BY_ID.get(id);
            if (holder != null && holder != account) {
                return fail(TRANSFER_ID_EXISTS, "Transfer account id is in use.");
            }
        } else {
            return fail(INVALID_PARAMETER, "renewalModeType is invalid.");
        }
        TRANSFER_BY_ID.remove(account.id);
        account.id = id;
        account.password = password;
        account.issuedType = "RENEWED";
        account.failCount = 0;
        account.expirationDate = System.currentTimeMillis() + TRANSFER_LIFETIME_MS;
        TRANSFER_BY_ID.put(id, account);
        return ok().put("transfer", transferJson(account, true));
    }

    /**
     * Moves the transfer account's member to the requesting device: the member takes the new
     * device's guest IdP, the transfer account is used up, and the device is logged in.
     */
    private static Reply transferAccountWithIdPLogin(String appId, Map<String, Object> payload) {
        Map<String, Object> idPInfo = map(payload.get("idPInfo"));
        Map<String, Object> given = map(payload.get("account"));
        String idPCode = (String) idPInfo.get("idPCode");
        String guestId = verifyIdpToken(idPCode, (String) idPInfo.get("accessToken"));
        if (!"guest".equals(idPCode) || guestId == null) {
            return fail(INVALID_PARAMETER, "guest idPInfo is required.");
        }
        TransferAccount account = TRANSFER_BY_ID.get(String.valueOf(given.get("id")));
        if (account == null || account.expirationDate < System.currentTimeMillis()) {
            return fail(TRANSFER_INVALID_ID, "Invalid transfer account id.");
        }
        if (account.blockEndDate > System.currentTimeMillis()) {
            return fail(TRANSFER_BLOCKED, "Transfer account is blocked.").put("failTransferAccount", failJson(account, appId));
        }
        if (!account.password.equals(given.get("password"))) {
            account.failCount++;
            if (account.failCount >= MAX_TRANSFER_FAILS) {
                account.blockEndDate = System.currentTimeMillis() + TRANSFER_BLOCK_MS;
                return fail(TRANSFER_BLOCKED, "Transfer account is blocked.").put("failTransferAccount", failJson(account, appId));
            }
            return fail(TRANSFER_INVALID_PASSWORD, "Invalid transfer account password.").put("failTransferAccount", failJson(account, appId));
        }
        Member member = MEMBERS.get(account.userId);
        if (member == null) {
            return fail(TRANSFER_INVALID_ID, "Invalid transfer account id.");
        }
        String oldOwner = IDP_INDEX.get("guest/" + guestId);
        if (oldOwner != null && MEMBERS.containsKey(oldOwner)) {
            MEMBERS.get(oldOwner).authList.removeIf(m -> m.idPCode.equals("guest") && m.userId.equals(guestId));
        }
        for (Mapping mapping : new ArrayList<>(member.authList)) {
            if (mapping.idPCode.equals("guest")) {
                member.authList.remove(mapping);
                IDP_INDEX.remove("guest/" + mapping.userId);
            }
        }
        member.authList.add(new Mapping("guest", guestId));
        IDP_INDEX.put("guest/" + guestId, member.userId);
        SESSIONS.values().removeIf(s -> s.userId.equals(member.userId));
        TRANSFER_BY_ID.remove(account.id);
        TRANSFER_BY_USER.remove(account.userId);
        return loginReply(member, "guest");
    }

    // ---- helpers ----

    private static boolean isKnownIdp(String idPCode) {
        return "guest".equals(idPCode) || "line".equals(idPCode) || "twitter".equals(idPCode);
    }

    /** The IdP user the token belongs to, or null when the IdP refuses the token. */
    private static String verifyIdpToken(String idPCode, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        switch (String.valueOf(idPCode)) {
            case "guest":
                return token;
            case "line":
                return LineStandInSession.userIdForToken(token);
            case "twitter":
                return TwitterStandIn.userIdForToken(token);
            default:
                return null;
        }
    }

    private static Session session(String accessToken, String userId) {
        Session session = accessToken == null ? null : SESSIONS.get(accessToken);
        if (session == null || !session.userId.equals(userId) || !MEMBERS.containsKey(userId)) {
            return null;
        }
        return session;
    }

    private static Map<String, Object> activeBan(Member member) {
        if (member.ban == null) {
            return null;
        }
        Object end = member.ban.get("endDate");
        boolean permanent = "PERMANENT".equals(member.ban.get("banType"));
        if (!permanent && end instanceof Long && (Long) end < System.currentTimeMillis()) {
            member.ban = null;
            return null;
        }
        return member.ban;
    }

    private static Map<String, Object> memberJson(Member member) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("appId", member.appId);
        json.put("valid", "Y");
        json.put("userId", member.userId);
        List<Map<String, Object>> authList = new ArrayList<>();
        for (Mapping mapping : member.authList) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("idPCode", mapping.idPCode);
            item.put("userId", mapping.userId);
            authList.add(item);
        }
        json.put("authList", authList);
        json.put("regDate", member.regDate);
        json.put("lastLoginDate", member.lastLoginDate);
        if (member.forcingMappingTicket != null) {
            json.put("forcingMappingTicket", member.forcingMappingTicket);
        }
        return json;
    }

    private static Map<String, Object> tokenJson(String accessToken) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("accessToken", accessToken);
        return json;
    }

    private static Map<String, Object> transferJson(TransferAccount account, boolean withPassword) {
        Map<String, Object> accountJson = new LinkedHashMap<>();
        accountJson.put("id", account.id);
        accountJson.put("password", withPassword ? account.password : null);
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("transferAccountType", "ONE_TIME");
        condition.put("expirationType", "LIMITED_PERIOD");
        condition.put("expirationDate", account.expirationDate);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("issuedType", account.issuedType);
        json.put("account", accountJson);
        json.put("condition", condition);
        return json;
    }

    private static Map<String, Object> failJson(TransferAccount account, String appId) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", account.id);
        json.put("appId", appId);
        json.put("regDate", account.regDate);
        json.put("failCount", account.failCount);
        json.put("blockEndDate", account.blockEndDate);
        json.put("status", account.blockEndDate > System.currentTimeMillis() ? "BLOCKED" : "ACTIVE");
        return json;
    }

    private static Map<String, Object> policy(boolean resetAuthToken, boolean resetLastLoggedInProvider) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("resetAuthToken", resetAuthToken);
        json.put("resetLastLoggedInProvider", resetLastLoggedInProvider);
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    private static String newUserId() {
        return "GB" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static String newTransferId() {
        String id;
        do {
            id = randomText(8);
        } while (TRANSFER_BY_ID.containsKey(id));
        return id;
    }

    private static String randomText(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return builder.toString();
    }
}
