package org.elnenor.token.network;

import android.content.Context;
import android.text.TextUtils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.elnenor.token.R;
import org.elnenor.token.network.model.DisputeDetails;
import org.elnenor.token.network.model.MobileResp;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import app.model.transfer.AccountInfo;
import app.model.transfer.AddressInfo;
import app.model.transfer.Amount;
import app.model.transfer.ArpcSession;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.BankInfo;
import app.model.transfer.ContactDetails;
import app.model.transfer.CredentialBlock;
import app.model.transfer.CustomerDetails;
import app.model.transfer.CustomerInfo;
import app.model.transfer.CustomerProfile;
import app.model.transfer.DataItem;
import app.model.transfer.DisplayInfo;
import app.model.transfer.EmptyEntry;
import app.model.transfer.EmptyPayload;
import app.model.transfer.ExtraInfo;
import app.model.transfer.KeyRegistry;
import app.model.transfer.MerchantInfo;
import app.model.transfer.MerchantInfo2;
import app.model.transfer.OptionGroup;
import app.model.transfer.PayDetails;
import app.model.transfer.PayResponse;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.ResultStatus;
import app.model.transfer.SessionHolder;
import app.model.transfer.TextValue;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TspInfo;
import app.model.transfer.TxnDetails;
import app.model.transfer.VerifiedIdentity;
import app.model.transfer.WalletInfo;
import app.npci.request.RequestBuilder;
import landenex.cbdc.web.vo.LoginApp;
import landenex.cbdc.web.vo.RegCustomer;
import model.payment.PaymentInfo;
import response.ResponseParser;

/**
 * Client of the token service provider (TSP) server. Each call builds its XML request with
 * RequestBuilder, posts it to the server and reads the reply with the matching ResponseParser
 * method. Calls block, so callers run them in an AsyncTask; when the server cannot be reached the
 * call returns null.
 */
public class TspInteractionManager {

    private static TspInteractionManager instance;
    private static Context appContext;

    // The device tags every request carries, filled by RequestBuilder.fillDeviceInfo.
    private static final String DEVICE_INFO = "<DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo>";
    // The paying party of a wallet request, filled from a ResponseEnvelope; its account groups go in place of @PAYERAC.
    private static final String PAYER = "<Payer addr=\"@PayerAddr\" name=\"@PayerName\" seqNum=\"@PayerSeqNum\" type=\"@PayerType\" code=\"@PayerCode\" kycType=\"@KYCType\">" + DEVICE_INFO + "@PAYERAC@DETAILS@CREDS</Payer>";

    private final RequestBuilder builder = RequestBuilder.getInstance();
    private final ResponseParser parser = ResponseParser.getInstance();
    private final XStream xStream = new XStream(new DomDriver());

    private TspInteractionManager() {
        // Login and passcode requests travel as XStream XML, the reply as a MobileResp element.
        xStream.processAnnotations(new Class[]{LoginApp.class, RegCustomer.class});
        xStream.alias("MobileResp", MobileResp.class);
        xStream.allowTypes(new Class[]{MobileResp.class});
        xStream.ignoreUnknownElements();
    }

    /**
     * Created lazily on the first call; later calls return the same object. The certificate name
     * and the default value select no other server: one instance serves every caller.
     */
    public static synchronized TspInteractionManager getInstance(String sessionKey, String defaultValue) {
        if (instance == null) {
            instance = new TspInteractionManager();
        }
        return instance;
    }

    public static TspInteractionManager getInstance(String sessionKey) {
        return getInstance(sessionKey, "");
    }

    public static TspInteractionManager getInstance() {
        return getInstance(null, "");
    }

    /**
     * Called once when the app starts: the server address resource is read through this context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The server address: the system property tsp.server.url, else the resource tsp_server_url.
     */
    private static String serverUrl() {
        String url = System.getProperty("tsp.server.url");
        if (TextUtils.isEmpty(url) && appContext != null) {
            url = appContext.getString(R.string.tsp_server_url);
        }
        return url;
    }

    /**
     * Posts one request and returns the reply text, or null when the server cannot be reached or
     * does not answer with 200.
     */
    private String post(String request) {
        String url = serverUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
            connection.setRequestProperty(NetworkConstants.olympicHeaderName, NetworkConstants.encodedValue);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Header markers as RequestBuilder fills them, with its timestamp.
    private String header(String template, String msgId) {
        return builder.fillHeader(template, msgId, CLUtilities.getInstance().getCurrentTimestamp());
    }

    /**
     * A Payer from the envelope: its address fields, its device, each of its account groups, the
     * given Details and credentials.
     */
    private String payer(ResponseEnvelope envelope, String details, List<DataItem> creds) {
        String xml = builder.fillPayerAddress(PAYER, envelope).replace("@DETAILS", "<Details>" + details + "</Details>");
        for (BankGroup group : envelope.getBankGroups()) {
            xml = builder.fillBankGroupAccounts(xml.replace("@PAYERAC", "@GROUPAC@PAYERAC"), group, "GROUP");
        }
        xml = xml.replace("@PAYERAC", "");
        if (envelope.getTransactionDetails() != null) {
            xml = builder.fillDeviceInfo(xml, envelope.getTransactionDetails(), "");
        }
        return builder.fillCreds(xml, creds);
    }

    private static String detail(String name, String value) {
        return "<Detail name=\"" + name + "\" value=\"" + TextUtils.htmlEncode(String.valueOf(value)) + "\"/>";
    }

    /**
     * Posts the request and parses the reply; null when the server gives none.
     */
    private <T> T call(String request, Function<String, T> parse) {
        String reply = post(request);
        return reply == null ? null : parse.apply(reply);
    }

    private MobileResp mobileResp(Object request) {
        return call(xStream.toXML(request), reply -> (MobileResp) xStream.fromXML(reply));
    }

    /**
     * ListKeys (the key credential requests carry), GetToken (the device's token) or GetWalletKey
     * (the wallet key payload its vault onboards with) for the mobile number.
     */
    public KeyRegistry listKeys(Context context, String requestId, List<DataItem> blocks, String mobile, String action, String walletAddress) {
        String xml = header("<token:ReqListKeys xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><Details>"
                + detail("mobile", mobile) + detail("action", action) + detail("walletAddress", walletAddress) + "</Details>@CREDS</User></ReqDetails></token:ReqListKeys>", requestId);
        KeyRegistry keys = call(builder.fillCreds(xml, blocks), parser::parseListKeysResponse);
        // The wallet key payload is kept for the vault onboarding that follows (PF_GET_WALLET_KEY_PAYLOAD).
        if (keys != null && keys.isSuccess() && action.equals("GetWalletKey") && !keys.getKeys().isEmpty()) {
            PreferenceHelper.getInstance(context).putString("PF_GET_WALLET_KEY_PAYLOAD", keys.getKeys().get(0).getKeyValue().getValue());
        }
        return keys;
    }

    public DisplayInfo createDevice(String txnId, TransactionDetails deviceDetails, SessionHolder sessionHolder) {
        return call(builder.buildCreateDeviceReq(txnId, deviceDetails, sessionHolder), parser::parseCreateDeviceResponse);
    }

    public MerchantInfo verifyToken(String id, TransactionDetails deviceDetails, TextValue token) {
        return call(builder.buildVerifyTokenReq(id, deviceDetails, token), parser::parseUserDetailsResponse);
    }

    public MobileResp setPasscode(RegCustomer request) {
        return mobileResp(request);
    }

    public MobileResp login(LoginApp request) {
        return mobileResp(request);
    }

    public OptionGroup listAccountProviders(String requestId) {
        return call(header("<token:ReqListAccPvd xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"/></token:ReqListAccPvd>", requestId), parser::parseListAccPvdResponse);
    }

    /**
     * The wallets of the mobile number (mode FETCH), or a new one first (mode CREATE).
     */
    public WalletInfo listAccounts(String requestId, TransactionDetails deviceDetails, String mobile, ResponseEnvelope envelope, String mode) {
        String xml = builder.fillDeviceInfo(payer(envelope, detail("mobile", mobile) + detail("mode", mode), Collections.emptyList()), deviceDetails, "");
        return call(header("<token:ReqListAccount xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\">" + xml + "</ReqDetails></token:ReqListAccount>", requestId), reply -> parser.parseListAccountResponse(reply, requestId));
    }

    /**
     * Registers credentials of the wallet in the envelope: credType PIN (mode set or forget) or
     * KYC (links the account in the envelope's ACNUM).
     */
    public WalletInfo registerMobile(String requestId, String mobile, ResponseEnvelope envelope, List<DataItem> creds, String credType, String mode) {
        return call(header("<token:ReqRegMob xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\">"
                + payer(envelope, detail("mobile", mobile) + detail("credType", credType) + detail("mode", mode), creds) + "</ReqDetails></token:ReqRegMob>", requestId), parser::regMobResponseInfo);
    }

    /**
     * Changes the wallet PIN: the current credentials, then the new ones.
     */
    public ResultStatus setCredentials(String requestId, String mobile, ResponseEnvelope envelope, List<DataItem> creds, List<DataItem> newCreds) {
        return call(header("<token:ReqSetCre xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\">"
                + payer(envelope, detail("mobile", mobile), creds) + "<NewCreds>" + builder.fillCreds("@CREDS", newCreds) + "</NewCreds></ReqDetails></token:ReqSetCre>", requestId), parser::setCredResponse);
    }

    /**
     * The wallet state (its tokens) the app registers with its vault.
     */
    public ArpcSession sync(String requestId, String mobile, ResponseEnvelope envelope) {
        return call(header("<token:ReqSync xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\">"
                + payer(envelope, detail("mobile", mobile), Collections.emptyList()) + "</ReqDetails></token:ReqSync>", requestId), parser::parseSyncResponse);
    }

    public PaymentInfo registerUser(String requestId, TransactionDetails deviceDetails, MerchantInfo2 userDetails) {
        return call(builder.buildUserRegReq(requestId, deviceDetails, userDetails), parser::parseUserRegResponse);
    }

    public BankInfo getBankList(String txnId, TransactionDetails deviceDetails, String mobile) {
        return call(builder.buildGetBankListReq(txnId, deviceDetails, mobile), parser::parseBankListResponse);
    }

    public AccountInfo getBankAccounts(String requestId, TransactionDetails deviceDetails, String mobile, CredentialBlock credential) {
        return call(builder.buildGetBankAccountsReq(requestId, deviceDetails, mobile, credential), parser::parseGetBankAccountsResponse);
    }

    public CustomerProfile linkAccount(String requestId, TransactionDetails deviceDetails, ContactDetails contact, String credential) {
        return call(builder.buildLinkAccountReq(requestId, deviceDetails, contact, credential), parser::parseLinkAccountResponse);
    }

    public CustomerProfile getLinkedAccounts(String requestId, TransactionDetails deviceDetails, String mobile) {
        return call(builder.buildGetLinkedAccountsReq(requestId, deviceDetails, mobile), parser::parseLinkedAccountsResponse);
    }

    public AccountInfo updateDefaultAccount(String requestId, TransactionDetails deviceDetails, String userId, String accountId) {
        return call(builder.buildUpdateDefaultReq(requestId, deviceDetails, userId, accountId), parser::parseUpdateDefaultResponse);
    }

    public CustomerProfile deLinkAccount(String requestId, TransactionDetails deviceDetails, AddressInfo account) {
        return call(builder.buildDeLinkAccountReq(requestId, deviceDetails, account), parser::parseDeLinkAccountResponse);
    }

    public TspInfo getMeta(String requestId, BankAccountDetails txnDetails) {
        return call(builder.buildGetMetaReq(requestId, txnDetails), parser::parseMetaResponse);
    }

    public TxnDetails validateAddressWithDevice(String txnId, TransactionDetails deviceDetails, BankAccountDetails txnDetails, VerifiedIdentity identity, ResponseEnvelope payer, CustomerDetails payee, String timestamp) {
        return call(builder.buildValAddTxnReq(txnId, deviceDetails, txnDetails, identity, payer, payee, timestamp), parser::parseValAddResponse);
    }

    /**
     * Loads tokens into the payee wallet, paid from its bank account or over UPI.
     */
    public ResultStatus payWithAddress(String requestId, TransactionDetails deviceDetails, BankGroup payerGroup, BankGroup payeeGroup, Amount amount, String mobile, CustomerDetails payee, ResponseEnvelope payer, String timestamp) {
        return call(builder.buildPayeeReq(requestId, deviceDetails, payerGroup, payeeGroup, amount, mobile, payee, payer, timestamp), parser::parsePayResponse);
    }

    /**
     * Pays with the wallet's credentials: to another wallet, back to the TSP, or to itself.
     */
    public PayResponse payWithCredentials(String txnId, TransactionDetails deviceDetails, Amount amount, List<DataItem> creds, BankAccountDetails txnDetails, BankGroup payerGroup, VerifiedIdentity identity, ResponseEnvelope payer, CustomerDetails payee, String timestamp) {
        return call(builder.buildPayTxnReq(txnId, deviceDetails, amount, creds, txnDetails, payerGroup, identity, payer, payee, timestamp), parser::parsePaySyncResponse);
    }

    /**
     * Asks the payer for the amount on the payee's behalf (a collect request).
     */
    public PayResponse payViaAccount(String txnId, TransactionDetails payerDevice, CustomerInfo payer, Amount amount, TransactionDetails payeeDevice, CustomerInfo payee) {
        return call(builder.buildPayCollectReq(txnId, payerDevice, payer, amount, payeeDevice, payee), parser::parseCollectPayResponse);
    }

    /**
     * The payer's answer to a collect request, with the request's id as message id: payer type
     * APPROVE pays it with the PIN and signature credentials, DECLINE declines it.
     */
    public PayResponse answerCollect(String txnId, TransactionDetails deviceDetails, CustomerInfo payer, Amount amount, List<DataItem> creds, CustomerInfo payee) {
        EmptyPayload payerCreds = new EmptyPayload();
        for (DataItem item : creds) {
            if ("PIN".equals(item.getType())) {
                payerCreds.pin = item.getData().getName();
            } else {
                payerCreds.sign = item.getData().getName();
            }
        }
        payerCreds.token = PreferenceHelper.getInstance(appContext).getString("PF_CL_TOKEN", "");
        return call(builder.buildPayApproveReq(txnId, deviceDetails, payer, amount, payerCreds, payee, new EmptyEntry()), parser::parsePaySyncResponse);
    }

    /**
     * The collect requests waiting for this wallet to pay them.
     */
    public PayDetails getCollect(String requestId, TransactionDetails deviceDetails, String mobile, String vpa) {
        return call(builder.buildGetCollectReq(requestId, deviceDetails, mobile, vpa), parser::parseGetCollectResponse);
    }

    public PayDetails getTxn(String requestId, TransactionDetails deviceDetails, String vpa, String walletAddress, String txnId) {
        return call(builder.buildGetTxnReq(requestId, deviceDetails, vpa, walletAddress, txnId), parser::parseGetTxnResponse);
    }

    public PayDetails getAllTxn(String requestId, TransactionDetails deviceDetails, String vpa, String walletAddress) {
        return call(builder.buildGetAllTxnReq(requestId, deviceDetails, vpa, walletAddress), parser::parseGetAllTxnResponse);
    }

    public ExtraInfo raiseDispute(String requestId, TransactionDetails deviceDetails, DisputeDetails dispute) {
        return call(builder.buildRaiseDisputeReq(requestId, deviceDetails, dispute), parser::parseRaiseDisputeResponse);
    }
}
