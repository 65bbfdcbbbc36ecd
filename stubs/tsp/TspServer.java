/*
 * Stand-in for the token service provider (TSP) server that the app talks to through
 * org.elnenor.token.network.TspInteractionManager. It is not part of the app: it runs on loopback
 * (the JDK's HTTP server), reads the XML requests RequestBuilder (and TspInteractionManager) build,
 * and answers in the XML response.ResponseParser reads, from the state it keeps while it runs:
 * devices and their SMS binding, users and app passcodes, wallets, the keys it hands out, accounts
 * at its bank with balances, tokens with serial numbers, transactions, collect requests, disputes.
 *
 * Endpoints (POST): "/" takes any request XML; "/sms?from=PHONE&to=NUMBER" takes the text of an SMS
 * the phone sent (standing in for the mobile network); "/bank/account?mobile=..&name=..&balance=.."
 * opens an account at its bank. Run on its own: java -cp target/classes tsp.TspServer 8080
 */
package tsp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TspServer {

    // The TSP's own identity: its provider id is the one the app looks for (CLUtilities.getVersionCode).
    public final String tspId = System.getProperty("tsp.id", "129026");
    public final String tspName = "Token Service Provider";
    public final String tspVpa = "wallet@tsp";
    public final String tspWallet = "WTSP" + tspId;
    // The long-code number devices text their binding SMS to, and the SMS keyword.
    public final String longCode = System.getProperty("tsp.longCode", "9000012345");
    static final String KEYWORD = "BIND";
    // The bank the stand-in keeps accounts at.
    static final String BANK_ID = "UBI", BANK_NAME = "Union Bank", IFSC = "UBIN0000001";
    static final long BIND_SECONDS = 600;
    static final String[] DENOMINATIONS = {"0.5", "1", "2", "5", "10", "20", "50", "100", "200", "500", "2000"};

    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Device> bindTokens = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Wallet> wallets = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final List<Txn> txns = new ArrayList<>();
    final List<Dispute> disputes = new ArrayList<>();
    // The credential service's session (its service type) that risk params are made for, and the per-transaction limit.
    final String serviceType = System.getProperty("tsp.serviceType", "ERUPEE");
    final String etl = System.getProperty("tsp.etl", "10000");
    private final SecureRandom random = new SecureRandom();
    final String listKey = randomKey();
    // The TSP's signing key, which certifies device keys (the JDK's provider: a test may put a device keystore first).
    private final KeyPair tspKey = rsaKeyPair();
    private long sequence = 1000;
    private final HttpServer http;

    static class Device { String id, bindToken, phone; long issuedAt; }
    static class User { String phone, userId, vpa, name, passcode, loginToken, clToken, walletType; boolean registered; List<String> devices = new ArrayList<>(); }
    static class Wallet { String address, phone, vpa, name, kyc = "NO", type, identity, defaultAccount, pin; boolean closed; List<String> linked = new ArrayList<>(); }
    static class Account { String id, number, mobile, name; BigDecimal balance; }
    static class Token { String serial, owner; BigDecimal value; }
    static class Txn { String id, type, status, from, fromName, fromVpa, to, toName, toVpa, time, remark = "", mode = "", upiRef = "", account; BigDecimal amount; Map<String, List<String>> denominations = new LinkedHashMap<>(), issued; }
    static class Dispute { String id, txnId, amount, status, disputeOf, title, remarks, time; }

    /** An error code and message sent back to the app instead of a result. */
    static class Fail extends Exception {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    public TspServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public TspServer start() { http.start(); return this; }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        TspServer server = new TspServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("TSP stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath(), reply;
        int status = 200;
        try {
            if (path.startsWith("/sms")) {
                reply = relaySms(q.get("from"), q.get("to"), body) ? "DELIVERED" : "UNMATCHED";
            } else if (path.startsWith("/bank/account")) {
                reply = openAccount(q.get("mobile"), q.get("name"), new BigDecimal(q.getOrDefault("balance", "0")));
            } else {
                reply = handle(body);
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.equals("/") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    // ---- what the outside world does: the mobile network delivers an SMS, the bank opens an account

    /** An SMS from a phone reached the long code: a device whose bind token it carries is bound to that phone. */
    public synchronized boolean relaySms(String from, String to, String text) {
        if (from == null || to == null || text == null || !digits(to).endsWith(longCode)) return false;
        for (String word : text.trim().split("\\s+")) {
            Device device = bindTokens.get(word);
            if (device != null) {
                device.phone = digits(from);
                return true;
            }
        }
        return false;
    }

    /** Opens an account at the bank for a mobile number; returns the account number. */
    public synchronized String openAccount(String mobile, String name, BigDecimal balance) {
        Account a = new Account();
        a.id = "AC" + next();
        a.number = "5010" + next() + (100 + random.nextInt(900));
        a.mobile = digits(mobile);
        a.name = name == null ? "" : name;
        a.balance = balance;
        accounts.put(a.id, a);
        return a.number;
    }

    public synchronized BigDecimal balanceOf(String accountNumber) {
        return account(accountNumber).balance;
    }

    // ---- requests

    public synchronized String handle(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element r = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String root = r.getTagName().substring(r.getTagName().indexOf(':') + 1);
        if (root.equals("LoginApp") || root.equals("RegCustomer")) return mobileResp(r, root.equals("LoginApp"));
        String name = "Resp" + root.substring(3), msgId = attr(first(r, "Head"), "msgId");
        // A collect request (its payer's type COLLECT), or the payer's answer to one (APPROVE or DECLINE)
        boolean collectReq = root.equals("ReqPay") && "COLLECT".equals(attr(first(r, "ReqDetails"), "type"));
        boolean collect = collectReq && "COLLECT".equals(detail(first(r, "Payer"), "type"));
        boolean rd = !name.matches("RespListAccount|RespValAdd|RespListKeys|RespRegMob|RespUserReg|RespListAccPvd|RespSetCre|RespSync|RespPay|RespGetMeta") || collect;
        try {
            switch (root) {
                case "ReqCreateDevice": return createDevice(r, name, msgId);
                case "ReqVerifyToken": return verifyToken(r, name, msgId);
                case "ReqListKeys": return listKeys(r, name, msgId);
                case "ReqListAccPvd": return ok(name, msgId, false, "", "<AccPvdList><AccPvd tspId=\"" + tspId + "\" name=\"" + tspName
                        + "\" active=\"true\" mobRegFormat=\"FORMAT1\" prods=\"TOKEN\" ifsc=\"TSPN0000001\"/></AccPvdList>");
                case "ReqListAccount": return listAccounts(r, name, msgId);
                case "ReqRegMob": return registerMobile(r, name, msgId);
                case "ReqSetCre": return setCredentials(r, name, msgId);
                case "ReqUserReg": return registerUser(r, name, msgId);
                case "ReqGetBankList": return ok(name, msgId, true, "", "<User><Banks><Bank>" + details("bankId", BANK_ID, "bankName", BANK_NAME,
                        "ifsc", IFSC, "active", "true", "tokenEnabled", "true", "commonAppEnabled", "true", "mobRegFormat", "FORMAT1", "onus", "true") + "</Bank></Banks></User>");
                case "ReqGetBankAccounts": return bankAccounts(r, name, msgId);
                case "ReqLinkAccount": return linkAccount(r, name, msgId);
                case "ReqGetLinkedAccounts": return linkedAccounts(r, name, msgId);
                case "ReqUpdateDefault": return updateDefault(r, name, msgId);
                case "ReqDeLinkAccount": return deLinkAccount(r, name, msgId);
                case "ReqGetMeta": return ok(name, msgId, false, "<Meta><Tag name=\"tspName\" value=\"" + tspName + "\"/><Tag name=\"tspVpa\" value=\""
                        + tspVpa + "\"/><Tag name=\"tspWalletAddress\" value=\"" + tspWallet + "\"/></Meta>", "");
                case "ReqSync": return reply(name, msgId, stateRef(wallet(r, true), ""));
                case "ReqPay": return collect ? collect(r, name, msgId) : collectReq ? answerCollect(r, name, msgId) : first(first(r, "Payee"), "Ac") != null ? load(r, name, msgId) : pay(r, name, msgId);
                case "ReqValAdd": return validateAddress(r, name, msgId);
                case "ReqGetTxn": return txnDetails(r, name, msgId);
                case "ReqGetAllTxn": return history(r, name, msgId);
                case "ReqGetCollect": return pendingCollects(r, name, msgId);
                case "ReqRaiseDispute": return raiseDispute(r, name, msgId);
                default: throw new IllegalArgumentException("Not a request this server answers: " + root);
            }
        } catch (Fail f) {
            String resp = "<Resp result=\"FAILURE\" msg=\"" + esc(f.getMessage()) + "\" errCode=\"" + f.code + "\"/>";
            String body = collect ? "<Payer><Transactions><Transaction>" + details("TxnId", msgId, "TxnStatus", "FAILED", "TxnType", "PAY_COLLECT", "TxnTime", now()) + "</Transaction></Transactions></Payer>" : "";
            return reply(name, msgId, rd ? "<ResDetails>" + resp + body + "</ResDetails>" : resp + (root.equals("ReqPay") ? "<Txn id=\"" + esc(txnId(r, msgId)) + "\"/>" : ""));
        }
    }

    /** Login and app passcode: XStream-written LoginApp / RegCustomer in, a MobileResp out. */
    private String mobileResp(Element r, boolean login) {
        String phone = digits(text(r, "phone")), code = "00", result = "SUCCESS", loginToken = "", exp = "";
        User u = users.get(phone);
        if (u == null) { code = "ERRREGFAILED"; result = "Mobile number is not registered"; }
        else if (!u.devices.contains(text(r, "deviceId"))) { code = "ERRBINDVIC"; result = "Device is not bound to this mobile number"; }
        else if (!login) {
            if (text(r, "appPin").isEmpty()) { code = "ERRSETPINFAILED"; result = "Passcode is empty"; }
            else u.passcode = text(r, "appPin");
        } else if (u.passcode == null) { code = "ERRSETPINFAILED"; result = "Passcode is not set"; }
        else if (!u.passcode.equals(text(r, "appPin"))) { code = "ERRINVPIN"; result = "Wrong passcode"; }
        else {
            loginToken = u.loginToken = randomKey();
            exp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * 60000));
        }
        return "<MobileResp><code>" + code + "</code><result>" + esc(result) + "</result><phone>" + esc(phone) + "</phone><loginToken>"
                + loginToken + "</loginToken><exp>" + exp + "</exp></MobileResp>";
    }

    private String createDevice(Element r, String name, String msgId) throws Fail {
        String id = tag(r, "DEVICEID");
        if (id.isEmpty()) throw new Fail("ERRCRTDVIC", "Device id is missing");
        Device d = devices.computeIfAbsent(id, k -> new Device());
        d.id = id;
        bindTokens.remove(d.bindToken);
        d.bindToken = "T" + Long.toHexString(random.nextLong()).toUpperCase();
        d.phone = null;
        d.issuedAt = System.currentTimeMillis();
        bindTokens.put(d.bindToken, d);
        return ok(name, msgId, true, "", "<User><Details>" + details("Id", id, "token", d.bindToken, "expiresIn", "" + BIND_SECONDS, "verified", "FALSE", "keyword", KEYWORD)
                + "</Details><SMSDetails>" + details("servieProviderNum", longCode, "content", KEYWORD + " " + d.bindToken, "priority", "1", "channel", "SMS", "to", longCode)
                + "</SMSDetails></User>");
    }

    private String verifyToken(Element r, String name, String msgId) {
        Device d = bindTokens.get(detail(r, "tokenId"));
        if (d == null || System.currentTimeMillis() - d.issuedAt > BIND_SECONDS * 1000) return envelope(msgId, "ERRBINDVIC", "Binding token expired or unknown", "");
        if (d.phone == null) return envelope(msgId, "ERRRTYDVIC", "Binding SMS not received yet", "");
        User u = users.get(d.phone);
        boolean existing = u != null && u.registered;
        if (u == null) {
            u = new User();
            u.phone = d.phone;
            u.userId = "U" + next();
            u.vpa = d.phone + "@tsp";
            users.put(u.phone, u);
        }
        if (!u.devices.contains(d.id)) u.devices.add(d.id);
        bindTokens.remove(d.bindToken);
        Wallet w = walletOf(u);
        return envelope(msgId, null, null, details("Id", u.userId, "token", d.bindToken, "name", u.name == null ? "" : u.name,
                "walletAddress", w == null ? "" : w.address, "vpa", u.vpa, "phone", u.phone, "verified", "TRUE", "preExistingUser", existing ? "TRUE" : "FALSE"));
    }

    /** The envelope form of the token verification reply (ResponseParser.parseUserDetailsResponse). */
    private String envelope(String msgId, String errCode, String message, String details) {
        return "<Envelope><Header orgId=\"" + tspId + "\" msgId=\"" + esc(msgId) + "\"/><Payload><Head result=\"" + (errCode == null ? "SUCCESS\"" : "FAILURE\" message=\""
                + esc(message) + "\" errCode=\"" + errCode + "\"") + "/>" + (details.isEmpty() ? "" : "<Body><Payload>" + details + "</Payload></Body>") + "</Payload></Envelope>";
    }

    private String listKeys(Element r, String name, String msgId) throws Fail {
        User u = user(detail(r, "mobile"));
        String action = detail(r, "action"), key;
        if (action.equalsIgnoreCase("ListKeys")) key = listKey;
        else if (action.equalsIgnoreCase("GetToken")) key = u.clToken = randomKey();
        else if (action.equalsIgnoreCase("GetWalletKey")) {
            Wallet w = ownWallet(u, detail(r, "walletAddress"));
            w.identity = credData(r, true);
            key = walletKeyPayload(w);
        } else throw new Fail("ERRINTERSERVER", "Unknown key action " + action);
        return ok(name, msgId, false, "", "<keyList><key code=\"" + tspId + "\" owner=\"" + esc(action) + "\" type=\"PKI\" ki=\"" + now() + "\"><keyValue value=\"" + esc(key) + "\"/></key></keyList>");
    }

    private String listAccounts(Element r, String name, String msgId) throws Fail {
        User u = user(detail(r, "mobile"));
        List<Wallet> list = new ArrayList<>();
        if (detail(r, "mode").equalsIgnoreCase("CREATE")) {
            Wallet w = new Wallet();
            w.address = "W" + Long.toHexString(random.nextLong()).toUpperCase() + next();
            w.phone = u.phone;
            w.vpa = u.vpa;
            w.name = attr(first(r, "Payer"), "name").isEmpty() ? u.name : attr(first(r, "Payer"), "name");
            w.type = ac(r, "Payer", "TYPE").isEmpty() ? (u.walletType == null ? "custodian" : u.walletType) : ac(r, "Payer", "TYPE");
            wallets.put(w.address, w);
            list.add(w);
        }
        for (Wallet w : wallets.values()) if (w.phone.equals(u.phone) && !w.closed && !list.contains(w)) list.add(w);
        StringBuilder sb = new StringBuilder("<AccountList>");
        for (Wallet w : list) sb.append(walletAccount(w));
        return ok(name, msgId, false, "", sb + "</AccountList>");
    }

    private String walletAccount(Wallet w) {
        Account a = w.defaultAccount == null ? null : accounts.get(w.defaultAccount);
        return "<Account accType=\"" + esc(w.type) + "\" walletAddress=\"" + w.address + "\" tspId=\"" + tspId + "\" name=\"" + esc(w.name) + "\" kycStatus=\""
                + w.kyc + "\" accRefNumber=\"" + esc(w.vpa) + "\" isLinkedDefault=\"" + (a != null) + "\" maskedAccnumber=\"" + (a == null ? "" : mask(a.number))
                + "\" ifsc=\"" + (a == null ? "" : IFSC) + "\"/>";
    }

    private String registerMobile(Element r, String name, String msgId) throws Fail {
        Wallet w = wallet(r, true);
        String credType = detail(r, "credType"), mode = detail(r, "mode");
        credData(r, true);
        if (credType.equalsIgnoreCase("KYC")) {
            Account a = account(ac(r, "Payer", "ACNUM"));
            if (a == null || !a.mobile.equals(w.phone)) throw new Fail("ERRNOACCT", "No such account for this mobile number");
            link(w, a);
            w.kyc = "FULL";
        } else if (credType.equalsIgnoreCase("PIN")) {
            if (mode.equalsIgnoreCase("forget") && w.kyc.equals("NO")) throw new Fail("ERRSETPINFAILED", "PIN reset needs a KYC wallet");
            w.pin = pin(r, "NTPIN");
        } else throw new Fail("ERRPSOREJECT", "Unknown credential type " + credType);
        return ok(name, msgId, false, "", "<AccountList>" + walletAccount(w) + "</AccountList>");
    }

    private String setCredentials(Element r, String name, String msgId) throws Fail {
        Wallet w = wallet(r, true);
        credData(r, true);
        if (first(r, "NewCreds") == null || first(first(r, "NewCreds"), "Cred") == null) throw new Fail("ERRCREDBL", "New PIN is missing");
        if (!pin(r, "TPIN").equals(w.pin)) throw new Fail("ERRINVPIN", "Wrong wallet PIN");
        w.pin = pin(r, "NTPIN");
        return ok(name, msgId, false, "", "");
    }

    private String registerUser(Element r, String name, String msgId) throws Fail {
        User u = users.get(digits(detail(r, "mobile")));
        if (u == null || !u.devices.contains(tag(r, "DEVICEID"))) throw new Fail("ERRREGFAILED", "Mobile number is not verified on this device");
        u.name = detail(r, "name");
        u.walletType = detail(r, "type");
        u.registered = true;
        return ok(name, msgId, false, "", "");
    }

    private String bankAccounts(Element r, String name, String msgId) {
        String mobile = digits(detail(r, "mobile")), bank = detail(r, "bankId");
        StringBuilder sb = new StringBuilder();
        for (Account a : accounts.values()) {
            if (!a.mobile.equals(mobile) || !(bank.isEmpty() || bank.equalsIgnoreCase(BANK_ID))) continue;
            boolean isDefault = false;
            for (Wallet w : wallets.values()) isDefault |= a.id.equals(w.defaultAccount);
            sb.append("<Account>").append(details("accountId", a.id, "accountNumber", a.number, "accountNumberMasked", mask(a.number), "ifsc", IFSC,
                    "name", a.name, "type", "SAVINGS", "bankCode", BANK_ID, "status", "ACTIVE", "isDebitCardAvailable", "true", "onus", "" + isDefault)).append("</Account>");
        }
        return ok(name, msgId, true, "", "<User>" + (sb.length() > 0 ? "<Accounts>" + sb + "</Accounts>" : "") + "</User>");
    }

    private String linkAccount(Element r, String name, String msgId) throws Fail {
        Wallet w = wallets.get(detail(r, "walletAddress"));
        if (w == null || w.closed) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        Account a = account(detail(r, "accountId"));
        if (a == null) throw new Fail("ERRNOACCT", "No such account");
        if (!a.mobile.equals(w.phone)) throw new Fail("ERRLINKFAILED", "Account belongs to another mobile number");
        link(w, a);
        return ok(name, msgId, true, "", "");
    }

    private String linkedAccounts(Element r, String name, String msgId) {
        StringBuilder sb = new StringBuilder();
        for (Wallet w : wallets.values()) {
            if (!w.phone.equals(digits(detail(r, "mobile"))) || w.closed) continue;
            for (String id : w.linked) {
                Account a = accounts.get(id);
                sb.append("<Bank>").append(details("accountId", a.id, "accountNumber", a.number, "accountNumberMasked", mask(a.number), "ifsc", IFSC,
                        "status", "LINKED", "name", a.name, "bankName", BANK_NAME, "type", "SAVINGS", "bankCode", BANK_ID, "default", "" + id.equals(w.defaultAccount),
                        "onus", "true")).append("</Bank>");
            }
        }
        return ok(name, msgId, true, "", "<User><Banks>" + sb + "</Banks></User>");
    }

    private String updateDefault(Element r, String name, String msgId) throws Fail {
        Account a = account(detail(r, "accountId"));
        for (Wallet w : wallets.values()) {
            if (a != null && w.linked.contains(a.id) && (detail(r, "userId").isEmpty() || matchesUser(w, detail(r, "userId")))) {
                w.defaultAccount = a.id;
                return ok(name, msgId, true, "", "");
            }
        }
        throw new Fail("ERRUPDATEDEFUALT", "Account is not linked to the wallet");
    }

    private String deLinkAccount(Element r, String name, String msgId) throws Fail {
        Wallet w = wallets.get(detail(r, "walletAddress"));
        if (w == null) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        Account a = account(detail(r, "accountLinkId"));
        if (a == null || !w.linked.remove(a.id)) throw new Fail("ERRNOACCT", "Account is not linked to the wallet");
        if (a.id.equals(w.defaultAccount)) w.defaultAccount = w.linked.isEmpty() ? null : w.linked.get(0);
        return ok(name, msgId, true, "", "");
    }

    /** Load: the bank account is debited and the TSP issues new tokens to the wallet. */
    private String load(Element r, String name, String msgId) throws Fail {
        String id = txnId(r, msgId);
        if (!ac(r, "Payer", "WALLETADDRESS").equals(tspWallet)) throw new Fail("INVWALLETADDR", "Tokens are issued only from the TSP wallet");
        Wallet w = wallets.get(ac(r, "Payee", "WALLETADDRESS"));
        if (w == null || w.closed) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        // A load that names no tokens (a typed amount): the issuer chooses them, largest denominations first.
        Element amount = first(r, "Amount");
        BigDecimal typed = amount == null || amount.getElementsByTagName("Denomination").getLength() > 0 ? BigDecimal.ZERO : number(attr(amount, "value"));
        for (Map.Entry<String, Integer> e : issuersChoice(typed).entrySet()) {
            Element d = r.getOwnerDocument().createElement("Denomination");
            d.setAttribute("value", e.getKey());
            d.setAttribute("count", e.getValue().toString());
            amount.appendChild(d);
        }
        Txn t = newTxn(id, "LOAD", r);
        Account a = linkedAccount(w, ac(r, "Payee", "ACNUM"));
        if (t.amount.signum() == 0) throw new Fail("ERRPSOREJECT", "Nothing to load");
        if (a.balance.compareTo(t.amount) < 0) throw new Fail("ERRFAILDEBIT", "Insufficient balance in the bank account");
        a.balance = a.balance.subtract(t.amount);
        for (Map.Entry<String, List<String>> e : t.denominations.entrySet()) {
            for (int i = 0; i < e.getValue().size(); i++) {
                e.getValue().set(i, newToken(e.getKey(), w.address).serial);
            }
        }
        t.from = tspWallet; t.fromName = tspName; t.fromVpa = tspVpa;
        t.to = w.address; t.toName = w.name; t.toVpa = w.vpa;
        t.mode = ac(r, "Payee", "paymentMode");
        t.upiRef = ac(r, "Payee", "upiRefId");
        t.account = a.id;
        txns.add(t);
        return reply(name, id, "<Resp result=\"SUCCESS\"/><Txn id=\"" + esc(id) + "\"/>");
    }

    /** Payment with the wallet's credentials: to another wallet, back to the TSP (unload), or to itself (deregister). */
    private String pay(Element r, String name, String msgId) throws Fail {
        String id = txnId(r, msgId), payee = attr(first(r, "Payee"), "addr");
        Wallet w = wallet(r, false);
        credData(r, true);
        if (!pin(r, "TPIN").equals(w.pin)) throw new Fail("ERRINVPIN", "Wrong wallet PIN");
        Txn t = newTxn(id, "SEND", r);
        Wallet to = null;
        Account a = null;
        if (payee.equals(tspVpa)) {
            t.type = "UNLOAD";
            a = linkedAccount(w, ac(r, "Payer", "ACNUM"));
        } else if (payee.equals(w.vpa)) {
            if (t.amount.signum() != 0 || held(w) > 0) throw new Fail("ERRFAILDREG", "Wallet still holds tokens");
            t.type = "DEREG";
            w.closed = true;
        } else {
            to = findWallet(payee);
            if (t.amount.signum() == 0) throw new Fail("ERRPSOREJECT", "Nothing to pay");
            if (to == null || to == w) throw new Fail("INVWALLETADDR", "Unknown payee address");
        }
        settle(w, t, to == null ? null : to.address);
        if (a != null) a.balance = a.balance.add(t.amount);
        t.from = w.address; t.fromName = w.name; t.fromVpa = w.vpa;
        t.to = to != null ? to.address : a != null ? tspWallet : w.address;
        t.toName = to != null ? to.name : a != null ? tspName : w.name;
        t.toVpa = payee;
        t.account = a == null ? null : a.id;
        if (!t.type.equals("DEREG")) txns.add(t);
        String payeeRef = "<Ref type=\"PAYEE\" seqNum=\"2\" addr=\"" + esc(payee) + "\" walletAddress=\"" + esc(t.to) + "\"/>";
        return reply(name, id, stateRef(w, payeeRef) + "<Txn id=\"" + esc(id) + "\"/>");
    }

    /** Collect: the payee asks a payer for tokens; the request waits as a pending transaction. */
    private String collect(Element r, String name, String msgId) throws Fail {
        Element payer = first(r, "Payer"), payee = first(r, "Payee");
        Wallet from = findWallet(detail(payer, "vpa"));
        if (from == null) throw new Fail("INVWALLETADDR", "Unknown payer address");
        Wallet to = findWallet(detail(payee, "walletAddress"));
        if (to == null) to = findWallet(detail(payee, "vpa"));
        if (to == null) {
            for (User u : users.values()) if (u.devices.contains(tag(payee, "DEVICEID"))) to = walletOf(u);
        }
        if (to == null || to == from) throw new Fail("INVWALLETADDR", "Unknown payee address");
        Txn t = newTxn(msgId, "COLLECT", r);
        if (t.amount.signum() == 0) throw new Fail("ERRPSOREJECT", "Nothing to collect");
        t.status = "PENDING";
        t.from = from.address; t.fromName = from.name; t.fromVpa = from.vpa;
        t.to = to.address; t.toName = to.name; t.toVpa = to.vpa;
        t.remark = detail(payee, "remarks");
        txns.add(t);
        return ok(name, msgId, true, "", "<Payer><Transactions><Transaction>" + txnDetails(t, to) + "</Transaction></Transactions>" + amount(t, to)
                + "<Creds><Cred type=\"TOKEN\" subType=\"COLLECT\"><Datacode>" + esc(t.id) + "</Datacode></Cred></Creds></Payer>");
    }

    /** The payer's answer to its pending collect request (the request's id as message id): APPROVE pays it with the tokens sent, else it is declined. */
    private String answerCollect(Element r, String name, String msgId) throws Fail {
        Element payer = first(r, "Payer");
        Wallet w = findWallet(detail(payer, "walletAddress"));
        Txn c = null;
        for (Txn x : txns) if (x.id.equals(msgId) && x.type.equals("COLLECT") && x.status.equals("PENDING") && w != null && w.address.equals(x.from)) c = x;
        if (c == null) throw new Fail("ERRUTFETCH", "No such pending request for this wallet");
        if (!detail(payer, "type").equals("APPROVE")) {
            c.status = "DECLINED";
            return reply(name, msgId, "<Resp result=\"SUCCESS\"/><Txn id=\"" + esc(c.id) + "\"/>");
        }
        credData(r, true);
        if (!pin(r, "TPIN").equals(w.pin)) throw new Fail("ERRINVPIN", "Wrong wallet PIN");
        Txn t = newTxn(msgId, "SEND", r);
        if (t.amount.compareTo(c.amount) != 0) throw new Fail("ERRPSOREJECT", "Amount does not match the request");
        settle(w, t, c.to);
        c.denominations = t.denominations;
        c.issued = t.issued;
        c.status = "SUCCESS";
        String payeeRef = "<Ref type=\"PAYEE\" seqNum=\"2\" addr=\"" + esc(c.toVpa) + "\" walletAddress=\"" + esc(c.to) + "\"/>";
        return reply(name, msgId, stateRef(w, payeeRef) + "<Txn id=\"" + esc(c.id) + "\"/>");
    }

    /**
     * Moves the tokens a payment spends to the wallet address to (null: back to the TSP). Where they
     * exceed the amount, the issuer retires them and issues to tokens worth the amount, kept with the
     * payment as the payee's side, and the payer its change.
     */
    private void settle(Wallet w, Txn t, String to) throws Fail {
        List<Token> moving = spent(w, t);
        BigDecimal change = t.amount.negate();
        for (Token k : moving) change = change.add(k.value);
        for (Token k : moving) k.owner = change.signum() == 0 ? to : null;
        if (change.signum() > 0) {
            if (to != null) t.issued = issue(to, t.amount);
            issue(w.address, change);
        }
    }

    /** New tokens worth amount for the wallet address owner, the issuer choosing them; returns their serials by denomination. */
    private Map<String, List<String>> issue(String owner, BigDecimal amount) {
        Map<String, List<String>> issued = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : issuersChoice(amount).entrySet()) {
            for (int i = 0; i < e.getValue(); i++) issued.computeIfAbsent(new BigDecimal(e.getKey()).setScale(2).toPlainString(), k -> new ArrayList<>()).add(newToken(e.getKey(), owner).serial);
        }
        return issued;
    }

    /** The issuer's choice of tokens for an amount, largest denominations first: denomination -> count. */
    private static Map<String, Integer> issuersChoice(BigDecimal rest) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = DENOMINATIONS.length - 1; i >= 0 && rest.signum() > 0; i--) {
            BigDecimal count = rest.divideToIntegralValue(new BigDecimal(DENOMINATIONS[i]));
            if (count.signum() == 0) continue;
            counts.put(DENOMINATIONS[i], count.intValue());
            rest = rest.subtract(count.multiply(new BigDecimal(DENOMINATIONS[i])));
        }
        return counts;
    }

    private Token newToken(String value, String owner) {
        Token k = new Token();
        k.serial = "SN" + next() + (1000 + random.nextInt(9000));
        k.value = new BigDecimal(value);
        k.owner = owner;
        tokens.put(k.serial, k);
        return k;
    }

    /** The wallet's tokens a payment spends, as many of each denomination as it names; their serials go into the payment. */
    private List<Token> spent(Wallet w, Txn t) throws Fail {
        List<Token> moving = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : t.denominations.entrySet()) {
            List<String> serials = e.getValue();
            int need = serials.size();
            serials.clear();
            for (Token k : tokens.values()) {
                if (serials.size() < need && w.address.equals(k.owner) && k.value.compareTo(new BigDecimal(e.getKey())) == 0) {
                    serials.add(k.serial);
                    moving.add(k);
                }
            }
            if (serials.size() < need) throw new Fail("ERRINVLTKN", "Wallet does not hold the tokens being spent");
        }
        return moving;
    }

    /** The collect requests waiting for the wallet (by VPA) to pay them. */
    private String pendingCollects(Element r, String name, String msgId) throws Fail {
        Wallet w = findWallet(detail(r, "vpa"));
        if (w == null) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        StringBuilder sb = new StringBuilder();
        for (Txn t : txns) if (t.type.equals("COLLECT") && t.status.equals("PENDING") && w.address.equals(t.from)) sb.append("<Transaction>").append(txnDetails(t, w)).append("</Transaction>");
        return ok(name, msgId, true, "", "<User><Transactions>" + sb + "</Transactions></User>");
    }

    private String validateAddress(Element r, String name, String msgId) throws Fail {
        Wallet w = findWallet(attr(first(r, "Payee"), "addr"));
        if (w == null || w.closed) throw new Fail("INVWALLETADDR", "Unknown payee address");
        return reply(name, msgId, "<Resp result=\"SUCCESS\" addr=\"" + esc(w.vpa) + "\" payeeNumber=\"" + w.phone + "\" maskName=\"" + esc(w.name)
                + "\" walletAddress=\"" + w.address + "\" type=\"PERSON\" code=\"0000\"/>");
    }

    private String txnDetails(Element r, String name, String msgId) throws Fail {
        Wallet w = findWallet(detail(r, "walletAddress"));
        Txn t = null;
        for (Txn x : txns) if (x.id.equals(detail(r, "TxnId")) && w != null && (w.address.equals(x.from) || w.address.equals(x.to))) t = x;
        if (t == null) throw new Fail("ERRUTFETCH", "No such transaction for this wallet");
        Account a = t.account == null ? null : accounts.get(t.account);
        String bank = a == null ? "" : "<BankDetails><Bank name=\"accountNumberMasked\" value=\"" + mask(a.number) + "\"/><Bank name=\"userName\" value=\""
                + esc(a.name) + "\"/><Bank name=\"bankName\" value=\"" + BANK_NAME + "\"/></BankDetails>";
        return reply(name, msgId, "<ResDetails><Resp result=\"SUCCESS\" msg=\"Transaction found\" errCode=\"00\"/><User>" + bank
                + "<Transactions><Transaction>" + txnDetails(t, w) + "</Transaction></Transactions>" + (tokens(t, w).isEmpty() ? "" : amount(t, w)) + "</User></ResDetails>");
    }

    private String history(Element r, String name, String msgId) throws Fail {
        Wallet w = findWallet(detail(r, "walletAddress"));
        if (w == null) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        StringBuilder sb = new StringBuilder();
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            if (w.address.equals(t.from) || w.address.equals(t.to)) sb.append("<Transaction>").append(txnDetails(t, w)).append("</Transaction>");
        }
        return ok(name, msgId, true, "", "<User><Transactions>" + sb + "</Transactions></User>");
    }

    private String raiseDispute(Element r, String name, String msgId) throws Fail {
        Txn t = null;
        for (Txn x : txns) if (x.id.equals(detail(r, "txnId"))) t = x;
        if (t == null) throw new Fail("ERRUTFETCH", "No such transaction");
        for (Dispute d : disputes) if (d.txnId.equals(t.id)) throw new Fail("ERRDSPRAISED", "A dispute is already raised for this transaction");
        Dispute d = new Dispute();
        d.id = "D" + next(); d.txnId = t.id; d.amount = t.amount.toPlainString(); d.status = "RAISED"; d.time = now();
        d.disputeOf = detail(r, "disputeOf"); d.title = detail(r, "disputeTitle"); d.remarks = detail(r, "remarks");
        disputes.add(d);
        return ok(name, msgId, true, "", "<User><Disputes><Dispute>" + details("disputeId", d.id, "txnId", d.txnId, "amount", d.amount, "status", d.status,
                "resolutionMsg", "", "disputeOf", d.disputeOf, "time", d.time) + "</Dispute></Disputes></User>");
    }

    // ---- state helpers

    private Txn newTxn(String id, String type, Element r) throws Fail {
        Txn t = new Txn();
        t.id = id; t.type = type; t.status = "SUCCESS"; t.time = new SimpleDateFormat("yyyy-dd-MM hh:mm:ss a", java.util.Locale.US).format(new Date()); // the form the app reads transaction times in
        Element amount = first(r, "Amount");
        t.amount = number(attr(amount, "value"));
        BigDecimal sum = BigDecimal.ZERO;
        NodeList list = amount == null ? r.getElementsByTagName("none") : amount.getElementsByTagName("Denomination");
        for (int i = 0; i < list.getLength(); i++) {
            Element d = (Element) list.item(i);
            BigDecimal value = number(attr(d, "value"));
            int count = (int) number(attr(d, "count")).longValue();
            if (!List.of(DENOMINATIONS).contains(value.stripTrailingZeros().toPlainString()) || count < 0) throw new Fail("ERRPSOREJECT", "Not a token denomination: " + attr(d, "value"));
            t.denominations.put(value.setScale(2).toPlainString(), new ArrayList<>(java.util.Collections.nCopies(count, "")));
            sum = sum.add(value.multiply(BigDecimal.valueOf(count)));
        }
        // A payment may spend more than its amount: the payer then gets change.
        if (t.amount.signum() < 0 || (type.equals("SEND") ? t.amount.compareTo(sum) > 0 : t.amount.compareTo(sum) != 0 && !type.equals("COLLECT"))) throw new Fail("ERRPSOREJECT", "Amount does not match the tokens");
        return t;
    }

    private int held(Wallet w) {
        int n = 0;
        for (Token k : tokens.values()) if (w.address.equals(k.owner)) n++;
        return n;
    }

    /** The wallet's state as the device vault registers it: the tokens it holds, its KYC status and risk params. */
    private String stateRef(Wallet w, String more) {
        StringBuilder sb = new StringBuilder("{\"kycStatus\":\"" + w.kyc + "\",\"serverRiskParams\":" + riskParams(w) + ",\"tokens\":[");
        for (Token k : tokens.values()) {
            if (w.address.equals(k.owner)) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"serialNumber\":\"").append(k.serial)
                    .append("\",\"denomination\":\"").append(k.value.setScale(2).toPlainString()).append("\"}");
        }
        return "<Resp result=\"SUCCESS\"><Ref type=\"PAYER\" seqNum=\"1\" addr=\"" + esc(w.vpa) + "\" walletAddress=\"" + w.address
                + "\"><Creds><Cred type=\"ARPC\" subType=\"SIGNATURE\"><Data code=\"" + tspId + "\" ki=\"" + now() + "\">" + esc(sb + "]}")
                + "</Data></Cred></Creds></Ref>" + more + "</Resp>";
    }

    /** The wallet key payload the device vault onboards with: a certificate for the device key, the risk params, the KYC status. */
    private String walletKeyPayload(Wallet w) throws Fail {
        String[] identity = w.identity.substring(w.identity.lastIndexOf('|') + 1).split("\\.");
        try {
            PublicKey deviceKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(identity[identity.length - 1])));
            return "{\"deviceCertificate\":\"" + Base64.getEncoder().encodeToString(certificate(deviceKey, w.address)) + "\",\"serverRiskParams\":"
                    + riskParams(w) + ",\"kycStatus\":\"" + w.kyc + "\"}";
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail("ERRCREDBL", "Device identity carries no public key");
        }
    }

    /** Risk rules (account status, per-transaction limit) and their ARQC, made for the credential service's session. */
    private String riskParams(Wallet w) {
        String rules = Base64.getEncoder().encodeToString(("{\"ACSTATUS\":\"" + (w.closed ? "C" : "A") + "\",\"ETL\":\"" + etl + "\"}").getBytes(StandardCharsets.UTF_8));
        try {
            byte[] arqc = MessageDigest.getInstance("SHA-256").digest((serviceType + rules).getBytes(StandardCharsets.UTF_8));
            return "{\"riskRules\":\"" + rules + "\",\"arqc\":\"" + Base64.getEncoder().encodeToString(arqc) + "\"}";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An X.509 (v1) certificate for the device key, signed by the TSP, valid for a year. */
    private byte[] certificate(PublicKey deviceKey, String subject) throws GeneralSecurityException {
        byte[] algorithm = der(0x30, der(0x06, new byte[]{0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 1, 11}), new byte[]{5, 0});
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30, der(0x02, BigInteger.valueOf(next()).toByteArray()), algorithm, name(tspName), der(0x30,
                der(0x17, utc.format(new Date(now - 60000)).getBytes(StandardCharsets.US_ASCII)), der(0x17, utc.format(new Date(now + 365L * 86400000)).getBytes(StandardCharsets.US_ASCII))),
                name(subject), deviceKey.getEncoded());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(tspKey.getPrivate());
        signature.update(tbs);
        return der(0x30, tbs, algorithm, der(0x03, new byte[]{0}, signature.sign()));
    }

    private static byte[] name(String commonName) {
        return der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0C, commonName.getBytes(StandardCharsets.UTF_8)))));
    }

    /** A DER element: tag, length, content. */
    private static byte[] der(int tag, byte[]... content) {
        ByteArrayOutputStream body = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (byte[] part : content) body.writeBytes(part);
        out.write(tag);
        if (body.size() < 128) {
            out.write(body.size());
        } else {
            byte[] length = BigInteger.valueOf(body.size()).toByteArray();
            int skip = length[0] == 0 ? 1 : 0;
            out.write(0x80 | (length.length - skip));
            out.write(length, skip, length.length - skip);
        }
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private String txnDetails(Txn t, Wallet view) {
        boolean out = view != null && view.address.equals(t.from);
        // A request reads as its side's collect type while it waits, as the payment it became once paid, and as a failed RECEIVE once declined,
        // which the payer's side shows as from the requester.
        boolean waiting = t.type.equals("COLLECT") && t.status.equals("PENDING"), declined = t.status.equals("DECLINED"), requester = declined && out;
        String type = t.type.equals("LOAD") ? "CREDIT" : t.type.equals("UNLOAD") || t.type.equals("DEREG") ? "DEBIT"
                : waiting ? (out ? "RECEIVE_COLLECT" : "PAY_COLLECT") : out && !declined ? "PAY" : "RECEIVE";
        StringBuilder serials = new StringBuilder();
        for (List<String> s : tokens(t, view).values()) for (String x : s) if (!x.isEmpty()) serials.append(serials.length() == 0 ? "" : ",").append(x);
        return details("TxnId", t.id, "TxnAmount", t.amount.toPlainString(), "TxnStatus", waiting ? "SUCCESS" : declined ? "FAILED" : t.status, "TxnType", type, "TxnRemark", t.remark,
                "fromWalletAddress", requester ? t.to : t.from, "fromName", requester ? t.toName : t.fromName, "toWalletAddress", t.to, "toName", t.toName, "payeeVpa", t.toVpa,
                "payerVpa", requester ? t.toVpa : t.fromVpa, "TxnTime", t.time, "createdAt", t.time, "tokens", serials.toString(), "paymentMode", t.mode, "upiRefId", t.upiRef);
    }

    /** The tokens a transaction moved as the wallet viewing it sees them: a payee given new tokens for a payment with change sees those. */
    private static Map<String, List<String>> tokens(Txn t, Wallet view) {
        return t.issued != null && view != null && view.address.equals(t.to) ? t.issued : t.denominations;
    }

    private String amount(Txn t, Wallet view) {
        StringBuilder sb = new StringBuilder("<Amount value=\"" + t.amount.toPlainString() + "\" curr=\"INR\"><Denominations>");
        for (Map.Entry<String, List<String>> e : tokens(t, view).entrySet()) {
            StringBuilder s = new StringBuilder();
            for (String x : e.getValue()) if (!x.isEmpty()) s.append(s.length() == 0 ? "" : ",").append('\'').append(x).append('\'');
            sb.append("<Denomination value=\"").append(e.getKey()).append("\" count=\"").append(e.getValue().size()).append("\" serialNumbers=\"[").append(s).append("]\"/>");
        }
        if (t.denominations.isEmpty()) sb.append("<Denomination value=\"0\" count=\"0\" serialNumbers=\"[]\"/>");
        return sb + "</Denominations></Amount>";
    }

    private User user(String key) throws Fail {
        User u = users.get(digits(key));
        if (u == null) for (User x : users.values()) if (x.userId.equals(key) || x.vpa.equals(key)) u = x;
        if (u == null || u.devices.isEmpty()) throw new Fail("ERRCRTDVIC", "Mobile number is not verified");
        return u;
    }

    private Wallet walletOf(User u) {
        for (Wallet w : wallets.values()) if (w.phone.equals(u.phone) && !w.closed) return w;
        return null;
    }

    private Wallet ownWallet(User u, String address) throws Fail {
        Wallet w = wallets.get(address);
        if (w == null || w.closed || !w.phone.equals(u.phone)) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        return w;
    }

    /** The wallet named in the Payer's account group, which must belong to the mobile number sent (if one is). */
    private Wallet wallet(Element r, boolean mobileSent) throws Fail {
        Wallet w = wallets.get(ac(r, "Payer", "WALLETADDRESS"));
        if (w == null || w.closed || (mobileSent && !w.phone.equals(digits(detail(r, "mobile"))))) throw new Fail("INVWALLETADDR", "Unknown wallet address");
        return w;
    }

    /** A wallet by address, VPA or mobile number. */
    private Wallet findWallet(String key) {
        if (key == null || key.isEmpty()) return null;
        if (wallets.containsKey(key)) return wallets.get(key);
        for (Wallet w : wallets.values()) if (!w.closed && (w.vpa.equalsIgnoreCase(key) || w.phone.equals(digits(key)))) return w;
        return null;
    }

    private boolean matchesUser(Wallet w, String key) {
        User u = users.get(w.phone);
        return u != null && (u.userId.equals(key) || u.phone.equals(digits(key)) || u.vpa.equals(key));
    }

    private Account account(String key) {
        for (Account a : accounts.values()) if (a.id.equals(key) || a.number.equals(key)) return a;
        return null;
    }

    private Account linkedAccount(Wallet w, String key) throws Fail {
        Account a = account(key.isEmpty() ? String.valueOf(w.defaultAccount) : key);
        if (a == null || !w.linked.contains(a.id)) throw new Fail("ERRNOACCT", "No bank account linked to the wallet");
        return a;
    }

    private void link(Wallet w, Account a) {
        if (!w.linked.contains(a.id)) w.linked.add(a.id);
        if (w.defaultAccount == null) w.defaultAccount = a.id;
    }

    /** The data of the request's credentials; with required, none means a credential block error. */
    private String credData(Element r, boolean required) throws Fail {
        NodeList creds = r.getElementsByTagName("Cred");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < creds.getLength(); i++) {
            Element c = (Element) creds.item(i);
            if (c.getParentNode().getNodeName().equals("Creds") && !c.getTextContent().trim().isEmpty() && !c.getTextContent().trim().equals("null")) {
                sb.append(sb.length() == 0 ? "" : "|").append(c.getTextContent().trim());
            }
        }
        if (required && sb.length() == 0) throw new Fail("ERRCREDBL", "Credential block is missing");
        return sb.toString();
    }

    /** The request's PIN credential of the subtype (TPIN: the wallet's PIN, NTPIN: a new one), as the credential screen hashed it; "" if none. */
    private String pin(Element r, String subType) {
        NodeList creds = r.getElementsByTagName("Cred");
        for (int i = 0; i < creds.getLength(); i++) {
            Element c = (Element) creds.item(i);
            if (c.getAttribute("type").equals("PIN") && c.getAttribute("subType").equals(subType)) return c.getTextContent().trim();
        }
        return "";
    }

    private String txnId(Element r, String msgId) {
        String id = attr(first(r, "Txn"), "id");
        return id.isEmpty() ? msgId : id;
    }

    private synchronized long next() { return ++sequence; }

    private static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomKey() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    // ---- XML helpers

    private String ok(String name, String msgId, boolean rd, String respChildren, String body) {
        String resp = "<Resp result=\"SUCCESS\"" + (respChildren.isEmpty() ? "/>" : ">" + respChildren + "</Resp>");
        return reply(name, msgId, rd ? "<ResDetails>" + resp + body + "</ResDetails>" : resp + body);
    }

    private String reply(String name, String msgId, String content) {
        return "<ns2:" + name + " xmlns:ns2=\"http://elnenor.org/token/schema/\"><Head ver=\"2.0\" ts=\"" + now() + "\" orgId=\"" + tspId + "\" msgId=\""
                + esc(msgId) + "\"/>" + content + "</ns2:" + name + ">";
    }

    private static String details(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) sb.append("<Detail name=\"").append(kv[i]).append("\" value=\"").append(esc(kv[i + 1])).append("\"/>");
        return sb.toString();
    }

    static Element first(Element scope, String tag) {
        if (scope == null) return null;
        NodeList list = scope.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /** An attribute; a template marker left unfilled (value "@...") counts as empty. */
    static String attr(Element e, String name) {
        String v = e == null ? "" : e.getAttribute(name);
        return v.startsWith("@") || v.equals("null") ? "" : v;
    }

    static String text(Element scope, String tag) {
        Element e = first(scope, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The value of the first Detail with this name (any case) in scope. */
    static String detail(Element scope, String name) {
        NodeList list = scope.getElementsByTagName("Detail");
        for (int i = 0; i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute("name").equalsIgnoreCase(name)) return attr((Element) list.item(i), "value");
        }
        return "";
    }

    static String tag(Element scope, String name) {
        NodeList list = scope.getElementsByTagName("Tag");
        for (int i = 0; i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute("name").equals(name)) return attr((Element) list.item(i), "value");
        }
        return "";
    }

    /** A Detail of the account group (Ac) inside the named party. */
    static String ac(Element r, String party, String name) {
        Element ac = first(first(r, party), "Ac");
        return ac == null ? "" : detail(ac, name);
    }

    static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static String mask(String number) {
        return "XXXX" + number.substring(Math.max(0, number.length() - 4));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
