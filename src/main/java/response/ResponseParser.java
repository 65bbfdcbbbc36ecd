/*
 * Turns XML reply strings into the app's result objects. Each public parse method converts the XML
 * with XML.toJSONObject and looks up the root element by its prefixed tag name. It then reads the
 * result code, copies msg and errCode on failure, fills type-specific fields from nested key/value
 * lists (often through Gson) and copies the Head ids. The shared helpers getResultCode,
 * getMessageAndErrorCode, getHeaderMap, getHeaderIdMap, getCredDataMap and parseTransactions throw
 * JSONException when a node is missing, and each caller's catch turns that into a returned, partly
 * filled result. XML conversion yields a JSONArray for repeated sibling elements and a JSONObject
 * for a lone one, so many readers branch on both shapes.
 */
package response;

import android.text.TextUtils;

import account.ResponseWrapper;

import banks.BanksWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.wallet.ErrorCodes;

import account.AccountDetail;
import details.AccountList;
import details.Denomination;
import details.DenominationList;
import details.ParamList;

import entries.BankDetailsWrapper;
import entries.TransactionListWrapper;

import envelope.EnvelopeWrapper;

import app.token.adapter.ValueHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.model.transfer.AccountInfo;
import app.model.transfer.OptionGroup;
import app.model.transfer.TspRecord;
import app.model.transfer.BankInfo;
import app.model.transfer.DisplayInfo;
import app.model.transfer.DataItem;
import model.DeRegResponse;
import app.model.transfer.ExtraInfo;
import app.model.transfer.Placeholder;
import model.GenOtpResponse;
import app.model.transfer.ItemCollection;
import app.model.transfer.KeyRegistry;
import app.model.transfer.KeyRecord;
import model.KycResponse;
import app.model.transfer.CustomerProfile;
import app.model.transfer.TspInfo;
import app.model.transfer.PayResponse;
import app.model.transfer.ResultStatus;
import model.RedeemTokenResponse;
import app.model.transfer.WalletInfo;
import model.SignResponse;
import app.model.transfer.ArpcSession;
import app.model.transfer.PayDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetail;
import app.model.transfer.MerchantInfo;
import app.model.transfer.TxnDetails;
import model.ValOtpResponse;
import model.WalletRecoverResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.network.model.BankDetails;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.ErrorLogger;

import model.payment.PaymentInfo;

import transactions.TransactionsWrapper;

/**
 * Holds no per-call state. Every parse method builds its own result object and its own Gson
 * instances, so results from separate calls never share objects and one parser can serve all
 * callers.
 */
public class ResponseParser {

    /**
     * Set by getInstance on first use. The field is public and not final, so other code can
     * replace it or set it back to null; the next getInstance call then returns the replacement or
     * builds a fresh parser.
     */
    public static ResponseParser instance;

    /**
     * Builds the parser only when instance is null and hands back that same object on later calls,
     * so every caller works through one shared parser.
     */
    public static ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    /**
     * Parses a RespPIN reply into AccountInfo. On success it reads the credential from
     * ResDetails.Creds.Cred. On failure it reads the error from ResDetails.Resp. In both cases the
     * Head ids are read last. Exceptions are swallowed without logging, so the caller gets
     * whatever fields were set before the failing lookup.
     */
    public AccountInfo parsePinResponse(String response) {
        AccountInfo accountObj = new AccountInfo();
        try {
            // XML.toJSONObject keeps the namespace prefix in element names, so the root must be
            // looked up as the literal key "ns2:RespPIN". A reply that uses another prefix fails
            // this lookup and ends in the catch with nothing set.
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            // getResultCode runs before any field is stored. A reply without a Resp carrying a
            // result attribute throws here, and the caller receives an AccountInfo untouched by
            // this method.
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespPIN"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespPIN");
            if (result.equalsIgnoreCase("SUCCESS")) {
                accountObj.setSuccess(true);
                // Setting credential data
                String credType = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("type");
                // The type test ignores case, so "Cred", "CRED" and "cred" all pass. Any other
                // type leaves credData unset without raising an error.
                if (credType.equalsIgnoreCase("Cred")) {
                    String credData = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("Datacode");
                    accountObj.setCredData(credData);
                }
            } else {
                accountObj.setSuccess(false);
                // Failure details come from ResDetails.Resp. getMessageAndErrorCode needs both msg
                // and errCode there, so a Resp that lacks either one throws and neither field is
                // stored.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));

                // An empty msg element converts to an empty string, which TextUtils.isEmpty
                // rejects, so the message keeps its default instead of being overwritten with "".
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    accountObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    accountObj.setErrCode(errMap.get("errCode"));
                }
            }
            // Header ids are copied after the result and credential steps. Any throw above leaves
            // orgId and msgId unset, which callers can use to spot a parse that stopped partway.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            // getHeaderIdMap has already required both attributes, so this check only filters out
            // an orgId that is present but empty.
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                accountObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                accountObj.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return accountObj;
    }

    /**
     * Parses the same RespPIN layout as parsePinResponse, but reads the credential before looking
     * at the result. A failed reply can therefore still carry credData. A reply of either outcome
     * with no ResDetails.Creds.Cred throws before success or the error fields are stored.
     */
    public AccountInfo parseCredResponse(String response)  {
        AccountInfo accountInfoObj = new AccountInfo();
        try {
            final JSONObject xmlJSONObj = XML.toJSONObject(response);
            // The result is read first but only acted on after the credential step. A missing
            // result still aborts the whole parse here, before the credential lookup.
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespPIN"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespPIN");
            // Setting credential data
            String credType = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("type");
            // Matched case-insensitively against "CRED", so "Cred" also passes. Other types skip
            // credData and go on to the result check.
            if (credType.equalsIgnoreCase("CRED")) {
                String credData = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("Datacode");
                accountInfoObj.setCredData(credData);
            }
            // success is decided only after the credential has been copied. Because of this order,
            // a reply whose Cred lookup throws never reaches setSuccess.
            if (result.equalsIgnoreCase("SUCCESS")) {
                accountInfoObj.setSuccess(true);
            } else {
                accountInfoObj.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    accountInfoObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    accountInfoObj.setErrCode(errMap.get("errCode"));
                }
            }
            // The Head ids are required here just as in parsePinResponse. Missing either one
            // throws, and because the catch is silent, the caller sees no sign of the lost ids
            // apart from their absence.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                accountInfoObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                accountInfoObj.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return accountInfoObj;
    }

    /**
     * Parses RespSetCre, whose Resp and Head sit directly under the root with no ResDetails.
     * getResultCode therefore falls back to the root Resp, and error fields come from that same
     * root Resp. Failures are logged. A full parse is also logged as JSON.
     */
    public ResultStatus setCredResponse(String response) {
        ResultStatus setCredResponse = new ResultStatus();
        try {
            JSONObject respSetCredObj = XML.toJSONObject(response);
            // This root object is reused for the result, the error fields and the header, so every
            // later lookup is relative to RespSetCre.
            JSONObject respCreObj = respSetCredObj.getJSONObject("ns2:RespSetCre");
            String result = getResultCode(respCreObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                setCredResponse.setSuccess(true);
            } else {
                setCredResponse.setSuccess(false);
                // Uses the root Resp, not ResDetails.Resp as the PIN parsers do. Passing the wrong
                // node would throw and leave the error fields empty.
                HashMap<String, String> errMap = getMessageAndErrorCode(respCreObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    setCredResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    setCredResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // getHeaderMap needs both orgId and msgId in Head. A Head missing either one throws,
            // and the method returns through the catch without the info log below.
            HashMap<String, String> headerDataMap = getHeaderMap(respCreObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                setCredResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                setCredResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // The exception is logged and the partly filled result is returned at once. The early
            // return keeps the "SetCre Response" info line out of the log for replies that failed
            // to parse.
            ErrorLogger.getInstance().logException(e);
            return setCredResponse;
        }
        // Gson serializes the whole result, including any message and error code, so the info log
        // shows exactly what the caller receives.
        ErrorLogger.getInstance().logInfo("SetCre Response: ", new Gson().toJson(setCredResponse));
        return setCredResponse;
    }

    /**
     * Parses RespGetBankList into a BankInfo. On success it turns each Bank under
     * ResDetails.User.Banks into one BankDetails built from its key/value details. On failure it
     * copies the error from ResDetails.Resp. Exceptions are logged and the partial result is
     * returned, with no info log on success.
     */
    public BankInfo parseBankListResponse(String response) {
        BankInfo bankListResponse = new BankInfo();
        try {
            JSONObject respGetBankObj = XML.toJSONObject(response);
            JSONObject respGetBankListObj = respGetBankObj.getJSONObject("ns2:RespGetBankList");
            String result = getResultCode(respGetBankListObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                bankListResponse.setSuccess(true);
                // Bank is fetched as a plain Object so its shape can be tested: several Bank
                // elements arrive as a JSONArray and a lone Bank as a JSONObject. A successful
                // reply whose Banks has no Bank child throws here, after success is already set.
                Object bankObj = respGetBankListObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks").get("Bank");
                //isArray() : [] found , isObject(): {} found
                if (bankObj instanceof JSONArray) {
                    /* JSON Array */
                    BanksWrapper bankListArray = new Gson().fromJson(String.valueOf(respGetBankListObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks")), BanksWrapper.class);
                    // In the array case the whole Banks object goes to Gson as BanksWrapper, whose
                    // items are ParamList entries. A null wrapper or an empty item list adds no
                    // banks while success stays true.
                    if (bankListArray != null && bankListArray.getItems() != null && bankListArray.getItems().size() > 0) {
                        // Each ParamList entry becomes one BankDetails. The inner loop compares
                        // every detail key against all eight names, so a key seen twice keeps its
                        // last value and unrecognised keys are ignored.
                        for (int i = 0; i < bankListArray.getItems().size(); i++) {
                            BankDetails bankDetail = new BankDetails();
                            ParamList bankItem = (ParamList) bankListArray.getItems().get(i);
                            for (int j = 0; j < bankItem.getItems().size(); j++) {
                                // Keys are matched ignoring case, so "BankId" and "bankid" both
                                // fill bankId. Every detail is expected to carry a non-null key,
                                // because equalsIgnoreCase is called on it directly.
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("bankId")) {
                                    bankDetail.setBankId(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("active")) {
                                    bankDetail.setActive(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("ifsc")) {
                                    // The server key "ifsc" is stored through setIfscCode. The
                                    // other keys in this list go to setters named after them.
                                    bankDetail.setIfscCode(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("bankName")) {
                                    bankDetail.setBankName(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("tokenEnabled")) {
                                    bankDetail.setTokenEnabled(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("commonAppEnabled")) {
                                    bankDetail.setCommonAppEnabled(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("mobRegFormat")) {
                                    bankDetail.setMobRegFormat(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                                if (((AccountDetail) bankItem.getItems().get(j)).getKey().equalsIgnoreCase("onus")) {
                                    bankDetail.setOnus(((AccountDetail) bankItem.getItems().get(j)).getValue());
                                }
                            }
                            // A BankDetails is added for every ParamList entry, in server order,
                            // even when none of its keys matched, so the bank count equals the
                            // number of Bank elements.
                            bankListResponse.addBank(bankDetail);
                        }
                    }
                } else {
                    /* JSON Object */
                    BankDetails bankDetails = new BankDetails();
                    // A lone Bank object is read straight into a ParamList rather than through
                    // BanksWrapper, because it has no surrounding array for the wrapper to
                    // collect.
                    ParamList bankItems = new Gson().fromJson(String.valueOf(respGetBankListObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks").getJSONObject("Bank")), ParamList.class);
                    if (bankItems != null && bankItems.getItems() != null && bankItems.getItems().size() > 0) {
                        for (int i = 0; i < bankItems.getItems().size(); i++) {
                            // This loop applies the same eight key-to-setter mappings as the array
                            // branch, so both shapes fill a BankDetails identically.
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("bankId")) {
                                bankDetails.setBankId(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("active")) {
                                bankDetails.setActive(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("ifsc")) {
                                bankDetails.setIfscCode(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("bankName")) {
                                bankDetails.setBankName(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("tokenEnabled")) {
                                bankDetails.setTokenEnabled(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("commonAppEnabled")) {
                                bankDetails.setCommonAppEnabled(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("mobRegFormat")) {
                                bankDetails.setMobRegFormat(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                            if (((AccountDetail) bankItems.getItems().get(i)).getKey().equalsIgnoreCase("onus")) {
                                bankDetails.setOnus(((AccountDetail) bankItems.getItems().get(i)).getValue());
                            }
                        }

                    }
                    // The single-bank case always adds one BankDetails, even when the ParamList
                    // was null or empty. A lone Bank with no recognised details still yields one
                    // blank entry, whereas an empty array adds nothing.
                    bankListResponse.addBank(bankDetails);
                }
            } else {
                bankListResponse.setSuccess(false);
                // No bank data is read on failure. The error comes from ResDetails.Resp, so this
                // failure layout must include ResDetails.
                HashMap<String, String> errMap = getMessageAndErrorCode(respGetBankListObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    bankListResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    bankListResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Head is read on both outcomes. A missing Head throws after the banks have been
            // added, so the caller gets the banks without their header ids.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respGetBankListObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                bankListResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                bankListResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // The exception is logged and the function falls through to return the partly filled
            // BankInfo. Unlike most logged parsers, it writes no info line on success.
            ErrorLogger.getInstance().logException(e);
        }
        return bankListResponse;
    }

    /**
     * Parses RespLinkAccount. On failure it reads msg and errCode straight from ResDetails.Resp
     * instead of calling getMessageAndErrorCode, with the same outcome: both attributes must exist
     * before either is stored. Exceptions are swallowed.
     */
    public CustomerProfile parseLinkAccountResponse(String response) {
        CustomerProfile account = new CustomerProfile();
        try {
            JSONObject respLinkObj = XML.toJSONObject(response);
            String result = getResultCode(respLinkObj.getJSONObject("ns2:RespLinkAccount"));
            JSONObject respObj = respLinkObj.getJSONObject("ns2:RespLinkAccount");
            if (result.equalsIgnoreCase("SUCCESS")) {
                account.setSuccess(true);
            } else {
                account.setSuccess(false);
                // Both getString calls run before anything is stored, so a Resp with msg but no
                // errCode throws on the second call and the message is lost too.
                String msg = respObj.getJSONObject("ResDetails").getJSONObject("Resp").getString("msg");
                String errorCode = respObj.getJSONObject("ResDetails").getJSONObject("Resp").getString("errCode");
                if (!TextUtils.isEmpty(msg)) {
                    account.setMessage(msg);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    account.setErrCode(errorCode);
                }
            }
            // The header is read on both outcomes. Because the catch is silent, a missing Head
            // simply leaves orgId and msgId unset.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                account.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                account.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return account;
    }

    /**
     * Parses RespDeLinkAccount with the error in ResDetails.Resp and the header in Head. The
     * result is logged as JSON only when every step succeeded; exceptions are logged and cut the
     * method short.
     */
    public CustomerProfile parseDeLinkAccountResponse(String response) {
        CustomerProfile account = new CustomerProfile();
        try {
            JSONObject respLinkObj = XML.toJSONObject(response);
            String result = getResultCode(respLinkObj.getJSONObject("ns2:RespDeLinkAccount"));
            JSONObject respObj = respLinkObj.getJSONObject("ns2:RespDeLinkAccount");
            if (result.equalsIgnoreCase("SUCCESS")) {
                account.setSuccess(true);
            } else {
                account.setSuccess(false);
                // The error copy depends on ResDetails.Resp holding both msg and errCode. Without
                // them the catch returns a result whose success is false but whose message and
                // code are empty.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    account.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    account.setErrCode(errMap.get("errCode"));
                }
            }
            // getHeaderMap applies the same both-or-nothing rule as getHeaderIdMap: orgId is
            // stored only if msgId was also found.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                account.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                account.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return account;
        }
        ErrorLogger.getInstance().logInfo("ReqDeLinkAccount Response: ", new Gson().toJson(account));
        return account;
    }

    /**
     * Parses RespListAccount, whose Resp, AccountList and Head sit directly under the root.
     * Accounts are read whatever the result, so a failed reply that still lists accounts returns
     * them next to its error. The salt parameter plays no part in the parsing shown here.
     */
    public WalletInfo parseListAccountResponse(String response, String salt) {
        WalletInfo accountInfo = new WalletInfo();

        try {
            JSONObject respListObj = XML.toJSONObject(response);
            JSONObject respObj = respListObj.getJSONObject("ns2:RespListAccount");
            String result = getResultCode(respObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                accountInfo.setSuccess(true);
            } else {
                accountInfo.setSuccess(false);
                // The failure error is taken from the root Resp, matching the layout that
                // getResultCode used to find the result.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    accountInfo.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    accountInfo.setErrCode(errMap.get("errCode"));
                }
            }

            // The chain of checks allows for an absent AccountList, an empty one, or one without
            // Account children. An empty XML element converts to an empty string rather than an
            // object, and isEmpty catches that before getJSONObject is tried.
            if (respObj.has("AccountList") && respObj.getString("AccountList") != null
                    && !respObj.getString("AccountList").isEmpty() && respObj.getJSONObject("AccountList").has("Account")) {
                // Account is fetched untyped because one Account converts to a JSONObject while
                // several convert to a JSONArray.
                Object accountObj = respObj.getJSONObject("AccountList").get("Account");

                if (accountObj instanceof JSONArray) {
                    // The anonymous TypeToken subclass captures List<WalletAccount>, so Gson
                    // builds WalletAccount elements instead of generic maps.
                    Type accountListType = new TypeToken<List<WalletAccount>>() {
                    }.getType();
                    // Gson maps the JSON members produced from the XML attributes onto
                    // WalletAccount fields, so an attribute name that matches no field (or its
                    // serialized name) is dropped silently.
                    List<WalletAccount> bankAccounts = new Gson().fromJson(String.valueOf(accountObj), accountListType);
                    // Accounts are added in server order, one addAccount call per array element.
                    for (int i = 0; i < bankAccounts.size(); i++) {
                        accountInfo.addAccount(bankAccounts.get(i));
                    }
                } else if (accountObj instanceof JSONObject) {
                    // A lone Account is deserialized as one WalletAccount, so one Account and many
                    // Accounts both reach addAccount the same way.
                    WalletAccount bankAccount = new Gson().fromJson(String.valueOf(accountObj), WalletAccount.class);
                    accountInfo.addAccount(bankAccount);
                }
            }

            // Head ids are copied after the accounts. A Head failure therefore still leaves the
            // accounts in place but skips the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                accountInfo.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                accountInfo.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return accountInfo;
        }
        // Logs the full result, accounts included, only when parsing reached the end.
        ErrorLogger.getInstance().logInfo("List Account Response: ", new Gson().toJson(accountInfo));
        return accountInfo;
    }

    /**
     * Parses RespValAdd into TxnDetails. Besides the result and error, it copies the address
     * details that the reply carries as attributes on the root Resp. Those attributes are read on
     * both outcomes, so a failed validation can still return addr, maskName and the rest.
     */
    public TxnDetails parseValAddResponse(String response) {
        TxnDetails valAddResponse = new TxnDetails();
        try {
            JSONObject respvalObj = XML.toJSONObject(response);
            JSONObject respAddObj = respvalObj.getJSONObject("ns2:RespValAdd");
            String result = getResultCode(respAddObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                valAddResponse.setSuccess(true);
            } else {
                valAddResponse.setSuccess(false);
                // Failure fields come from the root Resp, the same element that holds the address
                // attributes read below.
                HashMap<String, String> errMap = getMessageAndErrorCode(respAddObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    valAddResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    valAddResponse.setErrCode(errMap.get("errCode"));
                }
            }

            // The root is looked up again and its Resp taken. This is the element getResultCode
            // already read, so it is known to exist by this point.
            JSONObject addHeaderRespObj = respvalObj.getJSONObject("ns2:RespValAdd").getJSONObject("Resp");
            if (addHeaderRespObj != null) {

                // Each attribute is copied only if present; has() avoids the JSONException that
                // getString raises for a missing key. payeeNumber is stored as mobileNumber and
                // maskName as name.
                if (addHeaderRespObj.has("addr") && addHeaderRespObj.getString("addr") != null) {
                    valAddResponse.setVpa(addHeaderRespObj.getString("addr"));
                }
                if (addHeaderRespObj.has("payeeNumber") && addHeaderRespObj.getString("payeeNumber") != null) {
                    valAddResponse.setMobileNumber(addHeaderRespObj.getString("payeeNumber"));
                }
                if (addHeaderRespObj.has("maskName") && addHeaderRespObj.getString("maskName") != null) {
                    valAddResponse.setName(addHeaderRespObj.getString("maskName"));
                }
                if (addHeaderRespObj.has("walletAddress") && addHeaderRespObj.getString("walletAddress") != null) {
                    valAddResponse.setWalletAddress(addHeaderRespObj.getString("walletAddress"));
                }
                // type and code are copied as-is. Neither is checked against a fixed set of values
                // here.
                if (addHeaderRespObj.has("type") && addHeaderRespObj.getString("type") != null) {
                    valAddResponse.setType(addHeaderRespObj.getString("type"));
                }
                if (addHeaderRespObj.has("code") && addHeaderRespObj.getString("code") != null) {
                    valAddResponse.setCode(addHeaderRespObj.getString("code"));
                }
            } else {
                valAddResponse.setSuccess(false);
                valAddResponse.setMessage("Object data not is empty");
                valAddResponse.setErrCode("0");
            }
            // The header is required. A missing Head throws after the address fields were stored,
            // and the catch returns them without the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respAddObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                valAddResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                valAddResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return valAddResponse;
        }
        ErrorLogger.getInstance().logInfo("ReqValAdd Response: ", new Gson().toJson(valAddResponse));
        return valAddResponse;
    }

    /**
     * Parses RespValOtp. The steps run in a fixed order: result, error, an ARPC credential from
     * ResDetails.User.Creds, the User.Details list, then the header. Each later step needs its
     * nodes present, so a missing node stops every step after it. Exceptions are swallowed.
     */
    public ValOtpResponse parseValOtpResponse(String response)  {
        ValOtpResponse valOtpResponse = new ValOtpResponse();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespValOtp");
            String result = getResultCode(respObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                valOtpResponse.setSuccess(true);
            } else {
                valOtpResponse.setSuccess(false);
                // The failure error comes from ResDetails.Resp. A Resp lacking msg or errCode
                // throws before the credential and details steps run.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    valOtpResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    valOtpResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // getCredDataMap("User") needs ResDetails.User.Creds.Cred. If any part of that path is
            // missing it throws, and the Details list and header ids are skipped, although success
            // and the error fields are already stored.
            HashMap<String, String> credDataMap = getCredDataMap("User", respObj);
            // The map holds at most one entry. arpc is set only when the single Cred has type
            // ARPC; several Cred elements give an empty map.
            if (credDataMap.get("ARPC") != null) {
                valOtpResponse.setArpc(credDataMap.get("ARPC"));
            }
            // Details must be an object; String.valueOf gives its JSON text, which Gson reads into
            // a ParamList of key/value items.
            ParamList valOtpDetails = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details")), ParamList.class);
            // Reading the contents of valOtpDetails Detail list and adding it to valOtpResponse
            if (valOtpDetails != null && valOtpDetails.getItems() != null && valOtpDetails.getItems().size() > 0) {
                for (int i = 0; i < valOtpDetails.getItems().size(); i++) {
                    AccountDetail detail = valOtpDetails.getItems().get(i);
                    // verified, name and kycType are matched ignoring case. When a key appears
                    // twice, the later item overwrites the earlier one.
                    if (detail.getKey().equalsIgnoreCase("verified")) {
                        valOtpResponse.setVerified(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("name")) {
                        valOtpResponse.setName(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("kycType")) {
                        valOtpResponse.setKycType(detail.getValue());
                    }
                }
            }
            // Header ids are read last and are lost whenever the credential or details step above
            // has thrown.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                valOtpResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                valOtpResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return valOtpResponse;
    }

    /**
     * Parses RespListKeys, whose Resp, keyList and Head sit under the root. Keys are collected
     * whatever the result, so a failed reply can still return keys. Errors are logged, and a full
     * parse is logged as JSON.
     */
    public KeyRegistry parseListKeysResponse(String xmlResponse) {
        KeyRegistry lstKeysResponseWrapper = new KeyRegistry();
        try {
            JSONObject respLiskKeysObj = XML.toJSONObject(xmlResponse);
            JSONObject respListKeysObj = respLiskKeysObj.getJSONObject("ns2:RespListKeys");
            String result = getResultCode(respListKeysObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                lstKeysResponseWrapper.setSuccess(true);
            } else {
                lstKeysResponseWrapper.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respListKeysObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    lstKeysResponseWrapper.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    lstKeysResponseWrapper.setErrCode(errMap.get("errCode"));
                }
            }
            // Allows keyList to be absent or to arrive as an empty string from an empty element.
            // Only a keyList object reaches the next check.
            if (respListKeysObj.has("keyList") && respListKeysObj.getString("keyList") != null
                    && !respListKeysObj.getString("keyList").isEmpty()) {
                // A keyList object without key children adds nothing and is not treated as an
                // error.
                if (respListKeysObj.getJSONObject("keyList").has("key")) {

                    Object keyObj = respListKeysObj.getJSONObject("keyList").get("key");
                    if (keyObj instanceof JSONArray) {
                        // The TypeToken keeps the element type, so each array entry becomes a
                        // KeyRecord in server order.
                        Type keyListType = new TypeToken<List<KeyRecord>>() {}.getType();
                        List<KeyRecord> keysArray = new Gson().fromJson(String.valueOf(keyObj), keyListType);
                        for (int i = 0; i < keysArray.size(); i++) {
                            lstKeysResponseWrapper.addKey(keysArray.get(i));
                        }
                    } else if (keyObj instanceof JSONObject) {
                        // A lone key element is parsed as one KeyRecord, giving callers the same
                        // addKey path as the array case.
                        KeyRecord keysObject = new Gson().fromJson(String.valueOf(keyObj), KeyRecord.class);
                        lstKeysResponseWrapper.addKey(keysObject);
                    }
                }
            }
            // The header is required. A missing Head loses both ids and skips the info log, but
            // keeps any keys already added.
            HashMap<String, String> headerDataMap = getHeaderMap(respListKeysObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                lstKeysResponseWrapper.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                lstKeysResponseWrapper.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return lstKeysResponseWrapper;
        }
        ErrorLogger.getInstance().logInfo("ListKeys Response: ", new Gson().toJson(lstKeysResponseWrapper));
        return lstKeysResponseWrapper;
    }

    /**
     * Returns the result attribute of Resp. It looks inside ResDetails when the given object has
     * one, and on the object itself otherwise. Example: RespPIN gives ResDetails.Resp.result,
     * while RespSetCre, which has no ResDetails, gives Resp.result. A missing Resp or result
     * throws JSONException, which stops the caller's parse in its catch.
     */
    public final String getResultCode(JSONObject obj) throws JSONException {
        // A root that has ResDetails is never checked for a root-level Resp, so a reply carrying
        // both is read only through ResDetails.
        JSONObject resDetailObj = obj.has("ResDetails") ? obj.getJSONObject("ResDetails") : obj;
        return resDetailObj.getJSONObject("Resp").getString("result");
    }

    /**
     * Looks up ResDetails.<nodeKey>.Creds.Cred and returns a map with at most one entry, keyed by
     * the Cred's type and holding its Datacode. The callers here pass "User" or "Payer" as
     * nodeKey. Example: a Cred with type SIGN and Datacode abc yields {"SIGN": "abc"}. A missing
     * node on the path throws JSONException.
     */
    public final HashMap<String, String> getCredDataMap(String nodeKey, JSONObject respListKeysObj) throws JSONException {
        // Cred is fetched untyped so an array of Cred elements can be told apart from a single one
        // before any typed lookup is tried.
        Object obj = respListKeysObj.getJSONObject("ResDetails").getJSONObject(nodeKey).getJSONObject("Creds").get("Cred");
        HashMap<String, String> dataMap = new HashMap<>();
        //isArray() : [] found , isObject(): {} found
        if (obj instanceof JSONArray) {
            /* JSON Array: read, but no values are taken from it */
            respListKeysObj.getJSONObject("ResDetails").getJSONObject(nodeKey).getJSONObject("Creds").getJSONArray("Cred");
        } else if (obj instanceof JSONObject) {
            /* JSON Object */
            JSONObject credObject = respListKeysObj.getJSONObject("ResDetails").getJSONObject(nodeKey).getJSONObject("Creds");
            if (credObject.optJSONObject("Cred") != null) {
                JSONObject credTagObj = credObject.getJSONObject("Cred");
                // type must be present; getString throws otherwise and the caller's catch takes
                // over.
                String type = credTagObj.getString("type");
                // The switch on a String compares exactly, case included, so type "token" adds
                // nothing, and any type not listed also leaves the map empty. Each listed type
                // stores Datacode under its own name, and Datacode must be present or getString
                // throws.
                switch (type) {
                    case "ARPC":
                        dataMap.put("ARPC", credTagObj.getString("Datacode"));
                        break;
                    case "CODE":
                        dataMap.put("CODE", credTagObj.getString("Datacode"));
                        break;
                    case "CRED":
                        dataMap.put("CRED", credTagObj.getString("Datacode"));
                        break;
                    case "SIGN":
                        dataMap.put("SIGN", credTagObj.getString("Datacode"));
                        break;
                    case "TOKEN":
                        dataMap.put("TOKEN", credTagObj.getString("Datacode"));
                        break;
                    default:
                        break;
                }
            }
        }
        // Callers test this map for the key they need, so an empty map simply leaves their fields
        // unset rather than signalling an error.
        return dataMap;
    }

    /**
     * Copies Head's orgId and msgId into a two-entry map under those same names. Both are
     * required: getString throws JSONException for either missing attribute, so a Head without
     * msgId loses orgId as well.
     */
    public final HashMap<String, String> getHeaderMap(JSONObject headerJSONObj) throws JSONException {
        HashMap<String, String> headerMap = new HashMap<>();
        String orgId = headerJSONObj.getString("orgId");
        String msgId = headerJSONObj.getString("msgId");
        headerMap.put("orgId", orgId);
        headerMap.put("msgId", msgId);
        return headerMap;
    }

    /**
     * Copies msg and errCode from the given Resp object into a map under the same names. Both are
     * required, and a missing one throws before any value is returned. Callers pass either the
     * root Resp or ResDetails.Resp, to match each reply's layout.
     */
    public final HashMap<String, String> getMessageAndErrorCode(JSONObject respObj) throws JSONException {
        HashMap<String, String> errRespMap = new HashMap<>();
        String msg = respObj.getString("msg");
        String errCode = respObj.getString("errCode");
        errRespMap.put("msg", msg);
        errRespMap.put("errCode", errCode);
        return errRespMap;
    }

    /**
     * Flattens the key/value items of txnWrapperObj's data into one TransactionRecord. Keys are
     * matched ignoring case, and a repeated key keeps its last value. With isTxnDetail false it
     * keeps ids, status, type, time, amount, paymentMode, upiRefId, toWalletAddress and toName.
     * With true it adds the remark, the from fields, tokens and both vpa fields. It has no try
     * block, so a null data or item list throws into the caller's catch.
     */
    public final TransactionRecord parseTransactions(TransactionsWrapper txnWrapperObj, boolean isTxnDetail) {
        TransactionRecord txn = new TransactionRecord();
        // Every item is examined against every key, so the order of items in the reply only
        // matters when a key repeats.
        for (int k = 0; k < txnWrapperObj.getData().getItems().size(); k++) {
            {
                AccountDetail transactionsObj = txnWrapperObj.getData().getItems().get(k);
                if (transactionsObj.getKey().equalsIgnoreCase("TxnId")) {
                    txn.setTxnId(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("TxnStatus")) {
                    txn.setTxnStatus(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("TxnType")) {
                    txn.setTxnType(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("TxnTime")) {
                    txn.setTxnTime(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("TxnAmount")) {
                    txn.setTxnAmount(transactionsObj.getValue());
                }
                // The record's field names differ from the server keys here: paymentMode is stored
                // as the transaction category and upiRefId as the transaction code.
                if (transactionsObj.getKey().equalsIgnoreCase("paymentMode")) {
                    txn.setTxnCategory(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("upiRefId")) {
                    txn.setTxnCode(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("toWalletAddress")) {
                    txn.setToWalletAddress(transactionsObj.getValue());
                }
                if (transactionsObj.getKey().equalsIgnoreCase("toName")) {
                    txn.setToName(transactionsObj.getValue());
                }
                // Keys in this block are copied only for detail parses; a summary parse drops them
                // even when present. Example: with isTxnDetail false, a "tokens" item is ignored
                // and the record's tokens stay unset.
                if (isTxnDetail) {
                    if (transactionsObj.getKey().equalsIgnoreCase("TxnRemark")) {
                        txn.setTxnRemark(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("fromWalletAddress")) {
                        txn.setFromWalletAddress(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("fromName")) {
                        txn.setFromName(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("toWalletAddress")) {
                        txn.setToWalletAddress(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("toName")) {
                        txn.setToName(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("tokens")) {
                        txn.setTokens(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("payeeVpa")) {
                        txn.setPayeeVpa(transactionsObj.getValue());
                    }
                    if (transactionsObj.getKey().equalsIgnoreCase("payerVpa")) {
                        txn.setPayerVpa(transactionsObj.getValue());
                    }
                }
            }

        }
        return txn;
    }

    /**
     * Parses RespRegMob, whose Resp, AccountList and Head sit under the root. Accounts and the
     * Creds held inside Resp are read whatever the result, so a failed registration can still
     * return accounts and credentials with its error. Errors are logged, and a full parse is
     * logged as JSON.
     */
    public WalletInfo regMobResponseInfo(String response) {
        WalletInfo mobDetails = new WalletInfo();

        try {
            JSONObject respRegMobObj = XML.toJSONObject(response);
            JSONObject respRegMobObj1 = respRegMobObj.getJSONObject("ns2:RespRegMob");
            String result = getResultCode(respRegMobObj1);
            if (result.equalsIgnoreCase("SUCCESS")) {
                mobDetails.setSuccess(true);
            } else {
                mobDetails.setSuccess(false);
                // The error is read from the root Resp, which is also where the credentials below
                // are found.
                HashMap<String, String> errMap = getMessageAndErrorCode(respRegMobObj1.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    mobDetails.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    mobDetails.setErrCode(errMap.get("errCode"));
                }
            }

            // Same guard as in parseListAccountResponse: AccountList may be absent or an empty
            // string, and only an object with Account children is parsed.
            if (respRegMobObj1.has("AccountList") && respRegMobObj1.getString("AccountList") != null
                    && !respRegMobObj1.getString("AccountList").isEmpty() && respRegMobObj1.getJSONObject("AccountList").has("Account")) {
                Object accountObj = respRegMobObj1.getJSONObject("AccountList").get("Account");

                if (accountObj instanceof JSONArray) {
                    Type accountType = new TypeToken<List<WalletAccount>>() {
                    }.getType();
                    // Array entries become WalletAccount objects in server order through the
                    // captured list type.
                    List<WalletAccount> bankAccounts = new Gson().fromJson(String.valueOf(accountObj), accountType);
                    for (int i = 0; i < bankAccounts.size(); i++) {
                        mobDetails.addAccount(bankAccounts.get(i));
                    }
                } else if (accountObj instanceof JSONObject) {
                    WalletAccount bankAccount = new Gson().fromJson(String.valueOf(accountObj), WalletAccount.class);
                    mobDetails.addAccount(bankAccount);
                }

            }
            // Creds here sit inside Resp, not under ResDetails, so getCredDataMap cannot reach
            // them. Each Cred is instead deserialized whole into a DataItem, and every Cred
            // element is kept rather than just one.
            if (respRegMobObj1.getJSONObject("Resp").has("Creds") && respRegMobObj1.getJSONObject("Resp").getJSONObject("Creds") != null
                    && respRegMobObj1.getJSONObject("Resp").getJSONObject("Creds").has("Cred")) {
                // Cred is fetched untyped because several Cred elements convert to an array and
                // one converts to an object.
                Object credObj = respRegMobObj1.getJSONObject("Resp").getJSONObject("Creds").get("Cred");
                if (credObj instanceof JSONArray) {
                    Type credType = new TypeToken<List<DataItem>>() {
                    }.getType();
                    // Each array entry becomes one DataItem, added in server order, so callers can
                    // look for the credential type they need.
                    List<DataItem> credList = new Gson().fromJson(String.valueOf(credObj), credType);
                    for (int i = 0; i < credList.size(); i++) {
                        mobDetails.addDataItem(credList.get(i));
                    }
                } else if (credObj instanceof JSONObject) {
                    // A lone Cred is still added through addDataItem, so the result holds one
                    // DataItem rather than none.
                    DataItem creditObj = new Gson().fromJson(String.valueOf(credObj), DataItem.class);
                    mobDetails.addDataItem(creditObj);
                }
            }
            // Head is required. Failing here keeps the accounts and credentials but drops the ids
            // and the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respRegMobObj1.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                mobDetails.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                mobDetails.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return mobDetails;
        }
        ErrorLogger.getInstance().logInfo("RegMob Response: ", new Gson().toJson(mobDetails));
        return mobDetails;
    }

    /**
     * Parses RespOtp, a reply with only a result, an optional error and a header, all directly
     * under the root. Exceptions are logged, and a full parse is logged as JSON.
     */
    public ResultStatus parseOtpResponse(String xmlResponse) {
        ResultStatus respOTPObject = new ResultStatus();
        try {
            JSONObject respOTPJSONObj = XML.toJSONObject(xmlResponse);
            JSONObject respOTPObj = respOTPJSONObj.getJSONObject("ns2:RespOtp");
            String result = getResultCode(respOTPObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                respOTPObject.setSuccess(true);
            } else {
                respOTPObject.setSuccess(false);
                // The error is read from the root Resp, so this layout has no ResDetails element.
                HashMap<String, String> errMap = getMessageAndErrorCode(respOTPObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    respOTPObject.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    respOTPObject.setErrCode(errMap.get("errCode"));
                }
            }
            // Missing header attributes throw here, ending the parse after the result and error
            // are already set.
            HashMap<String, String> headerDataMap = getHeaderMap(respOTPObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                respOTPObject.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                respOTPObject.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return respOTPObject;
        }
        ErrorLogger.getInstance().logInfo("Otp Response: ", new Gson().toJson(respOTPObject));
        return respOTPObject;
    }

    /**
     * Parses RespGenOtp. The steps run in order: result, error from ResDetails.Resp, an ARPC
     * credential from ResDetails.User.Creds, the first User.Details item, then the header. Each
     * step needs its nodes present, so a missing one stops the rest. Exceptions are swallowed. The
     * Placeholder argument is not read by the code shown.
     */
    public GenOtpResponse parseGenOtpResponse(Placeholder reqOTP, String xmlResponse) {
        GenOtpResponse respGenOTP = new GenOtpResponse();
        try {
            JSONObject respGenOTPJSONObj = XML.toJSONObject(xmlResponse);
            JSONObject respGenOTPObj = respGenOTPJSONObj.getJSONObject("ns2:RespGenOtp");

            String result = getResultCode(respGenOTPObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                respGenOTP.setSuccess(true);
            } else {
                respGenOTP.setSuccess(false);
                // A failed reply must carry msg and errCode inside ResDetails.Resp, or the
                // credential and details steps are skipped.
                HashMap<String, String> errMap = getMessageAndErrorCode(respGenOTPObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    respGenOTP.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    respGenOTP.setErrCode(errMap.get("errCode"));
                }
            }
            // Requires ResDetails.User.Creds.Cred even on failure. A reply without it stops here,
            // before the details and header steps.
            HashMap<String, String> credDataMap = getCredDataMap("User", respGenOTPObj);
            if (credDataMap.get("ARPC") != null) {
                respGenOTP.setArpc(credDataMap.get("ARPC"));
            }
            // Details must be an object under User, or getJSONObject throws; Gson then reads it as
            // a ParamList.
            ParamList valOtpDetails = new Gson().fromJson(String.valueOf(respGenOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details")), ParamList.class);
            // Only the first detail item is inspected, so verified is set only when it comes
            // first. Example: items [name, verified] leave verified unset, while [verified, name]
            // set it.
            if (valOtpDetails != null && valOtpDetails.getItems() != null && valOtpDetails.getItems().size() > 0 && valOtpDetails.getItems().size() > 0) {
                AccountDetail detail = valOtpDetails.getItems().get(0);
                if (detail.getKey().equalsIgnoreCase("verified")) {
                    respGenOTP.setVerified(detail.getValue());
                }
            }
            // Header ids are read last and go missing whenever an earlier step threw.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respGenOTPObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                respGenOTP.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                respGenOTP.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return respGenOTP;
    }

    /**
     * Builds the same orgId/msgId map as getHeaderMap and has the same rule that both attributes
     * must exist. The parsers use the two helpers interchangeably.
     */
    public final HashMap<String, String> getHeaderIdMap(JSONObject headerObj) throws JSONException {
        HashMap<String, String> headerMap = new HashMap<>();
        String headerOrgId = headerObj.getString("orgId");
        String headerMsgId = headerObj.getString("msgId");
        headerMap.put("orgId", headerOrgId);
        headerMap.put("msgId", headerMsgId);
        return headerMap;
    }

    /**
     * Parses RespGetLinkedAccounts into a CustomerProfile, turning each Bank under
     * ResDetails.User.Banks into an AccountDetails. The banks are read after the result branch
     * without a presence check, so even a failed reply must carry User.Banks.Bank, or it throws
     * and skips the header and the info log. Exceptions are logged.
     */
    public CustomerProfile parseLinkedAccountsResponse(String xmlResponse) {
        CustomerProfile accountsResponse = new CustomerProfile();
        try {
            JSONObject respGetLinkedAccountsObj = XML.toJSONObject(xmlResponse);
            JSONObject respObj = respGetLinkedAccountsObj.getJSONObject("ns2:RespGetLinkedAccounts");
            String result = getResultCode(respObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                accountsResponse.setSuccess(true);
            } else {
                accountsResponse.setSuccess(false);
                // The error comes from ResDetails.Resp, which must hold both msg and errCode for
                // either to be stored.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    accountsResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    accountsResponse.setErrCode(errMap.get("errCode"));
                }
            }
            //isArray() : [] found , isObject(): {} found
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks").get("Bank") instanceof JSONArray) {
                /* JSON Array */
                BanksWrapper accountsArrayWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks")), BanksWrapper.class);
                // The whole Banks object is read into BanksWrapper. A null or empty item list adds
                // no accounts and leaves success as set above.
                if (accountsArrayWrapper != null && accountsArrayWrapper.getItems() != null && accountsArrayWrapper.getItems().size() > 0) {

                    for (int i = 0; i < accountsArrayWrapper.getItems().size(); i++) {
                        AccountDetails accountdetailObj = new AccountDetails();
                        // Each ParamList entry becomes one AccountDetails, matched over 18 keys
                        // ignoring case. Several are renamed: name goes to accountHolderName, type
                        // to accountType, branch to branchName, MMID to mmid and default to
                        // isDefault.
                        ParamList amountDetTemp = accountsArrayWrapper.getItems().get(i);
                        // The entry's item list is used without a null check, so each Bank element
                        // is expected to carry detail items.
                        for (int j = 0; j < amountDetTemp.getItems().size(); j++) {
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountId")) {
                                accountdetailObj.setAccountId(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountNumber")) {
                                accountdetailObj.setAccountNumber(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountNumberMasked")) {
                                accountdetailObj.setAccountNumberMasked(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("ifsc")) {
                                accountdetailObj.setIfscCode(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("MMID")) {
                                accountdetailObj.setMmid(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("uidNum")) {
                                accountdetailObj.setUidNum(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("partyId")) {
                                accountdetailObj.setPartyId(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("status")) {
                                accountdetailObj.setStatus(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("name")) {
                                accountdetailObj.setAccountHolderName(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("bankName")) {
                                accountdetailObj.setBankName(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("type")) {
                                accountdetailObj.setAccountType(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("bankCode")) {
                                accountdetailObj.setBankCode(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountHash")) {
                                accountdetailObj.setAccountHash(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("branch")) {
                                accountdetailObj.setBranchName(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("city")) {
                                accountdetailObj.setCity(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("adhaarEnabled")) {
                                accountdetailObj.setAdhaarEnabled(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("default")) {
                                accountdetailObj.setIsDefault(amountDetTemp.getItems().get(j).getValue());
                            }
                            if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("onus")) {
                                accountdetailObj.setOnus(amountDetTemp.getItems().get(j).getValue());
                            }
                        }
                        // Every entry is added, even one with no recognised keys, so the account
                        // count follows the number of Bank elements.
                        accountsResponse.addAccount(accountdetailObj);
                    }
                }
            } else {
                /* JSON Object */
                AccountDetails accountdetailObj = new AccountDetails();
                // A lone Bank is read straight into a ParamList, since there is no array for
                // BanksWrapper to collect.
                ParamList amountDetTemp = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Banks").getJSONObject("Bank")), ParamList.class);
                if (amountDetTemp != null && amountDetTemp.getItems() != null && amountDetTemp.getItems().size() > 0) {
                    for (int i = 0; i < amountDetTemp.getItems().size(); i++) {
                        // The same 18 key mappings are applied here as in the array branch, so
                        // both shapes produce identical AccountDetails.
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountId")) {
                            accountdetailObj.setAccountId(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountNumber")) {
                            accountdetailObj.setAccountNumber(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountNumberMasked")) {
                            accountdetailObj.setAccountNumberMasked(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("ifsc")) {
                            accountdetailObj.setIfscCode(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("MMID")) {
                            accountdetailObj.setMmid(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("uidNum")) {
                            accountdetailObj.setUidNum(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("partyId")) {
                            accountdetailObj.setPartyId(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("status")) {
                            accountdetailObj.setStatus(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("name")) {
                            accountdetailObj.setAccountHolderName(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("bankName")) {
                            accountdetailObj.setBankName(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("type")) {
                            accountdetailObj.setAccountType(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("bankCode")) {
                            accountdetailObj.setBankCode(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountHash")) {
                            accountdetailObj.setAccountHash(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("branch")) {
                            accountdetailObj.setBranchName(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("city")) {
                            accountdetailObj.setCity(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("adhaarEnabled")) {
                            accountdetailObj.setAdhaarEnabled(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("default")) {
                            accountdetailObj.setIsDefault(amountDetTemp.getItems().get(i).getValue());
                        }
                        if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("onus")) {
                            accountdetailObj.setOnus(amountDetTemp.getItems().get(i).getValue());
                        }
                    }
                }
                // One AccountDetails is always added for a lone Bank, even when its ParamList was
                // null or empty, giving a single blank entry in that case.
                accountsResponse.addAccount(accountdetailObj);
            }
            // The header is required. A missing Head keeps the accounts but skips the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                accountsResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                accountsResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return accountsResponse;
        }
        // The info line is labelled ReqLinkAccount though it logs this parser's result; search for
        // that label when tracing linked-account replies.
        ErrorLogger.getInstance().logInfo("ReqLinkAccount Response: ", new Gson().toJson(accountsResponse));
        return accountsResponse;
    }

    /**
     * Parses RespWalletRecover. In order it reads the result and error, the User.Details list, an
     * optional Amount, an optional Account.Detail, one credential from User.Creds and the header.
     * User.Details and User.Creds.Cred are both required, even on failure. Exceptions are
     * swallowed, so any missing node leaves every later field unset.
     */
    public WalletRecoverResponse parseWalletRecoverResponse(String xmlResponse) {
        WalletRecoverResponse recoverResponse = new WalletRecoverResponse();
        try {
            JSONObject respValOTPJSONObj = XML.toJSONObject(xmlResponse);
            JSONObject respValOTPObj = respValOTPJSONObj.getJSONObject("ns2:RespWalletRecover");
            String result = getResultCode(respValOTPObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                recoverResponse.setSuccess(true);
            } else {
                recoverResponse.setSuccess(false);
                // The error must sit in ResDetails.Resp with both msg and errCode.
                HashMap<String, String> errMap = getMessageAndErrorCode(respValOTPObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    recoverResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    recoverResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Details is read without a has check, so a reply with no User.Details throws here and
            // skips amount, account link, credentials and header.
            ParamList recoverDetails = new Gson().fromJson(String.valueOf(respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details")), ParamList.class);
            // Reading the contents of recoverDetails Detail list and adding it to recoverResponse
            if (recoverDetails != null && recoverDetails.getItems() != null && recoverDetails.getItems().size() > 0) {
                // Seven keys are matched ignoring case. The last matching item for a key wins, and
                // other keys are ignored.
                for (int i = 0; i < recoverDetails.getItems().size(); i++) {
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("name")) {
                        recoverResponse.setName(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("userId")) {
                        recoverResponse.setUserId(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("walletAddress")) {
                        recoverResponse.setWalletAddress(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("vpa")) {
                        recoverResponse.setVpa(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("mobile")) {
                        recoverResponse.setMobile(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("kycType")) {
                        recoverResponse.setKycType(recoverDetails.getItems().get(i).getValue());
                    }
                    if (recoverDetails.getItems().get(i).getKey().equalsIgnoreCase("accountLinkId")) {
                        recoverResponse.setAccountLinkId(recoverDetails.getItems().get(i).getValue());
                    }
                }
            }

            // Amount is optional, but when present both value and curr must exist. They are
            // written into the holder that getAmount returns on the result.
            if (respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").has("Amount")) {
                String txnAmount = respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("value");
                String currency = respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("curr");
                recoverResponse.getAmount().setAmount(txnAmount);
                recoverResponse.getAmount().setCurrency(currency);
            }

            // Account.Detail must be a single object; its name attribute is compared directly.
            // Because this runs after the Details loop, an accountLinkId found here replaces one
            // read from Details.
            if (respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").has("Account")) {
                JSONObject logins = respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Account").getJSONObject("Detail");
                if (logins.getString("name").equalsIgnoreCase("accountLinkId")) {
                    recoverResponse.setAccountLinkId(respValOTPObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Account").getJSONObject("Detail").getString("value"));
                }
            }
            // The credential map holds at most one entry, so at most one of token, sign and code
            // is set per reply. Example: a single Cred of type SIGN sets only sign.
            HashMap<String, String> credDataMap = getCredDataMap("User", respValOTPObj);
            if (credDataMap.get("TOKEN") != null) {
                recoverResponse.setToken(credDataMap.get("TOKEN"));
            }
            if (credDataMap.get("SIGN") != null) {
                recoverResponse.setSign(credDataMap.get("SIGN"));
            }
            if (credDataMap.get("CODE") != null) {
                recoverResponse.setCode(credDataMap.get("CODE"));
            }

            // Header ids come last, after the credential lookup, and are lost if User.Creds.Cred
            // was missing.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respValOTPObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                recoverResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                recoverResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return recoverResponse;
    }

    /**
     * Parses RespUserReg, a reply with a result, an optional error in the root Resp and a header.
     * Exceptions are swallowed, so a missing Head leaves only the ids unset.
     */
    public PaymentInfo parseUserRegResponse(String xmlResponse) {
        PaymentInfo userRegObj = new PaymentInfo();
        try {
            JSONObject respUserRegJSONObj = XML.toJSONObject(xmlResponse);
            JSONObject respUserRegObj = respUserRegJSONObj.getJSONObject("ns2:RespUserReg");
            String result = getResultCode(respUserRegObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                userRegObj.setSuccess(true);
            } else {
                userRegObj.setSuccess(false);
                // The root Resp supplies the error, matching getResultCode's fallback for a root
                // without ResDetails.
                HashMap<String, String> errMap = getMessageAndErrorCode(respUserRegObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    userRegObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    userRegObj.setErrCode(errMap.get("errCode"));
                }
            }
            HashMap<String, String> headerDataMap = getHeaderMap(respUserRegObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                userRegObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                userRegObj.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return userRegObj;
    }

    /**
     * Parses RespCreateDevice. On success it reads the optional User.Details and User.SMSDetails
     * lists; on failure it reads the error from ResDetails.Resp. Unlike most parsers, the catch
     * forces success to false and records RESPONSE_PARSING_ERROR with the exception message, so
     * callers can tell a broken reply from a server failure.
     */
    public DisplayInfo parseCreateDeviceResponse(String response) {
        DisplayInfo result = new DisplayInfo();
        // One Gson instance serves the Details parse; the SMSDetails parse builds its own, which
        // behaves the same.
        Gson gson = new Gson();

        try {
            JSONObject reObj = XML.toJSONObject(response);
            // The result is read before the root is kept, so a reply lacking Resp.result jumps to
            // the catch and is reported as a parsing error.
            String statusString = getResultCode(reObj.getJSONObject("ns2:RespCreateDevice"));
            JSONObject jsonObject = reObj.getJSONObject("ns2:RespCreateDevice");
            if (statusString.equalsIgnoreCase("SUCCESS")) {
                result.setSuccess(true);
                // Details is optional; has() keeps a reply without it from throwing.
                if (jsonObject.getJSONObject("ResDetails").getJSONObject("User").has("Details")) {
                    ParamList detailsInfoObject = gson.fromJson(String.valueOf(jsonObject.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details")), ParamList.class);

                    // Reading the contents of Detail list and adding it to result
                    if (detailsInfoObject != null && detailsInfoObject.getItems() != null && detailsInfoObject.getItems().size() > 0) {
                        for (int i = 0; i < detailsInfoObject.getItems().size(); i++) {
                            // Some keys are stored under display setters: token goes to subtitle
                            // and keyword to title. Id, expiresIn and verified keep their names.
                            // Matching ignores case.
                            if (detailsInfoObject.getItems().get(i).getKey().equalsIgnoreCase("Id")) {
                                result.setId(detailsInfoObject.getItems().get(i).getValue());
                            }
                            if (detailsInfoObject.getItems().get(i).getKey().equalsIgnoreCase("token")) {
                                result.setSubtitle(detailsInfoObject.getItems().get(i).getValue());
                            }
                            if (detailsInfoObject.getItems().get(i).getKey().equalsIgnoreCase("expiresIn")) {
                                result.setExpiresIn(detailsInfoObject.getItems().get(i).getValue());
                            }
                            if (detailsInfoObject.getItems().get(i).getKey().equalsIgnoreCase("verified")) {
                                result.setVerified(detailsInfoObject.getItems().get(i).getValue());
                            }
                            if (detailsInfoObject.getItems().get(i).getKey().equalsIgnoreCase("keyword")) {
                                result.setTitle(detailsInfoObject.getItems().get(i).getValue());
                            }
                        }
                    }
                }
                // SMSDetails is optional. Its keys map as follows: servieProviderNum to tag,
                // content to body, and priority, channel and to to setters of the same names. The
                // key strings must match the server's spelling exactly, apart from case.
                if (jsonObject.getJSONObject("ResDetails").getJSONObject("User").has("SMSDetails")) {
                    ParamList smsDetailInfoObject = new Gson().fromJson(String.valueOf(jsonObject.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("SMSDetails")), ParamList.class);

                    // Reading the contents of SMS detail list and adding it to result
                    if (smsDetailInfoObject != null && smsDetailInfoObject.getItems() != null && smsDetailInfoObject.getItems().size() > 0) {
                        for (int i = 0; i < smsDetailInfoObject.getItems().size(); i++) {
                            if (smsDetailInfoObject.getItems().get(i).getKey().equalsIgnoreCase("servieProviderNum")) {
                                result.setTag(smsDetailInfoObject.getItems().get(i).getValue());
                            }
                            if (smsDetailInfoObject.getItems().get(i).getKey().equalsIgnoreCase("content")) {
                                result.setBody(smsDetailInfoObject.getItems().get(i).getValue());
                            }
                            if (smsDetailInfoObject.getItems().get(i).getKey().equalsIgnoreCase("priority")) {
                                result.setPriority(smsDetailInfoObject.getItems().get(i).getValue());
                            }
                            if (smsDetailInfoObject.getItems().get(i).getKey().equalsIgnoreCase("channel")) {
                                result.setChannel(smsDetailInfoObject.getItems().get(i).getValue());
                            }
                            if (smsDetailInfoObject.getItems().get(i).getKey().equalsIgnoreCase("to")) {
                                result.setTo(smsDetailInfoObject.getItems().get(i).getValue());
                            }
                        }
                    }
                }
            } else {
                result.setSuccess(false);
                // msg and errCode are both required here. If either is missing the catch replaces
                // them with the parsing-error code and the exception message.
                String msg = jsonObject.getJSONObject("ResDetails").getJSONObject("Resp").getString("msg");
                String errorCode = jsonObject.getJSONObject("ResDetails").getJSONObject("Resp").getString("errCode");
                if (!TextUtils.isEmpty(msg)) {
                    result.setMessage(msg);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    result.setErrCode(errorCode);
                }
            }
            // A missing Head also ends in the catch, so a reply that parsed fully except for its
            // header is still reported as a parsing error with success false.
            HashMap<String, String> headerDataMap = getHeaderIdMap(jsonObject.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                result.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                result.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            // Overrides any success already set, so a reply that fails after the success branch is
            // never reported as successful.
            result.setSuccess(false);
            // Concatenating with an empty string turns the ErrorCodes constant into the String
            // form that setErrCode takes.
            result.setErrCode("" + ErrorCodes.RESPONSE_PARSING_ERROR);
            // getMessage can return null, for example for a NullPointerException raised without a
            // message, in which case the stored message is null.
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Parses RespListAccPvd, whose Resp, AccPvdList and Head sit under the root. Each AccPvd
     * element becomes a TspRecord, and providers are read on both outcomes. Errors are logged, and
     * a full parse is logged as JSON.
     */
    public OptionGroup parseListAccPvdResponse(String response) {
        OptionGroup walletInfoWrapper = new OptionGroup();

        try {
            JSONObject respListAccPvdObj = XML.toJSONObject(response);
            JSONObject respObj = respListAccPvdObj.getJSONObject("ns2:RespListAccPvd");
            String result = getResultCode(respObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                walletInfoWrapper.setSuccess(true);
            } else {
                walletInfoWrapper.setSuccess(false);
                // The root Resp supplies the error fields for this layout.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    walletInfoWrapper.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    walletInfoWrapper.setErrCode(errMap.get("errCode"));
                }
            }

            // The guard allows AccPvdList to be absent, an empty string from an empty element, or
            // an object without AccPvd children. Only the last case with children gets parsed.
            if (respObj.has("AccPvdList") && respObj.getString("AccPvdList") != null
                    && !respObj.getString("AccPvdList").isEmpty() && respObj.getJSONObject("AccPvdList").has("AccPvd")) {
                Object providerObj = respObj.getJSONObject("AccPvdList").get("AccPvd");

                if (providerObj instanceof JSONArray) {
                    Type accountListType = new TypeToken<List<TspRecord>>() {
                    }.getType();
                    // The TypeToken keeps TspRecord as the element type, and entries are added in
                    // server order.
                    List<TspRecord> providerAccounts = new Gson().fromJson(String.valueOf(providerObj), accountListType);
                    for (int i = 0; i < providerAccounts.size(); i++) {
                        walletInfoWrapper.addItem(providerAccounts.get(i));
                    }
                } else if (providerObj instanceof JSONObject) {
                    // A lone provider is parsed as one TspRecord and added through the same
                    // addItem call.
                    TspRecord providerAccount = new Gson().fromJson(String.valueOf(providerObj), TspRecord.class);
                    walletInfoWrapper.addItem(providerAccount);
                }
            }
            // Head is required; a missing one drops the ids and the info log but keeps the
            // providers.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                walletInfoWrapper.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                walletInfoWrapper.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return walletInfoWrapper;
        }
        ErrorLogger.getInstance().logInfo("List Acc Pvd Response: ", new Gson().toJson(walletInfoWrapper));
        return walletInfoWrapper;
    }

    /**
     * Parses RespUpdateDefault. It keeps only the result, an error from ResDetails.Resp and the
     * Head ids. Exceptions are logged and the partial result is returned, with no info log.
     */
    public AccountInfo parseUpdateDefaultResponse(String response) {
        AccountInfo accountInfoObj = new AccountInfo();
        try {
            final JSONObject xmlJSONObj = XML.toJSONObject(response);
            // The result is read first; a reply without it returns an AccountInfo with nothing set
            // by this method.
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespUpdateDefault"));
            JSONObject respDefaultObj = xmlJSONObj.getJSONObject("ns2:RespUpdateDefault");

            if (result.equalsIgnoreCase("SUCCESS")) {
                accountInfoObj.setSuccess(true);
            } else {
                accountInfoObj.setSuccess(false);
                // On failure both msg and errCode must exist in ResDetails.Resp, or neither is
                // stored and the header step is skipped.
                HashMap<String, String> errMap = getMessageAndErrorCode(respDefaultObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    accountInfoObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    accountInfoObj.setErrCode(errMap.get("errCode"));
                }
            }

            HashMap<String, String> headerDataMap = getHeaderIdMap(respDefaultObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                accountInfoObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                accountInfoObj.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return accountInfoObj;
    }

    /**
     * Unlike the other parsers, this one converts the whole XML to a JSON string and lets Gson map
     * it onto EnvelopeWrapper. It then reads the result, the error and the details through typed
     * getters instead of JSONObject lookups. A missing envelope or payload leaves the result
     * untouched with no error set. Any exception is reported as RESPONSE_PARSING_ERROR with
     * success false.
     */
    public MerchantInfo parseUserDetailsResponse(String response) {
        MerchantInfo userDetailsResult = new MerchantInfo();
        try {
            // String.valueOf yields the JSON text of the converted document, which Gson needs as
            // its input.
            String json = String.valueOf(XML.toJSONObject(response));
            EnvelopeWrapper respValUserDetailsEnvelope = new Gson().fromJson(json, EnvelopeWrapper.class);
            // Each level is null-checked because Gson leaves a field null when the JSON has no
            // matching member.
            if (respValUserDetailsEnvelope != null && respValUserDetailsEnvelope.getEnvelope() != null && respValUserDetailsEnvelope.getEnvelope().getPayload() != null) {
                // The payload is passed through ValueHolder and the result cast to
                // ResponseWrapper. A value of any other runtime type throws ClassCastException,
                // which the catch reports as a parsing error.
                ResponseWrapper respValUserDetailsWrapper = (ResponseWrapper) new ValueHolder<>(respValUserDetailsEnvelope.getEnvelope().getPayload()).getValue();
                // SUCCESS needs a non-null Head and result. A null result goes to the failure
                // branch, which then reads message and errCode from that Head.
                if (respValUserDetailsWrapper.getHead() != null && respValUserDetailsWrapper.getHead().getResult() != null && respValUserDetailsWrapper.getHead().getResult().equalsIgnoreCase("SUCCESS")) {
                    userDetailsResult.setSuccess(true);
                    // Each level of the body is null-checked; a body with no items keeps success
                    // true and sets no user fields.
                    if (respValUserDetailsWrapper.getBody() != null && respValUserDetailsWrapper.getBody().getPayload() != null && respValUserDetailsWrapper.getBody().getPayload().getItems() != null && respValUserDetailsWrapper.getBody().getPayload().getItems().size() > 0) {
                        for (int i = 0; i < respValUserDetailsWrapper.getBody().getPayload().getItems().size(); i++) {
                            // The else-if chain stops at the first matching key, so each item sets
                            // at most one field. Id is stored twice, as both id and userId.
                            if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("Id")) {
                                userDetailsResult.setId(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                                userDetailsResult.setUserId(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("token")) {
                                userDetailsResult.setToken(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("name")) {
                                userDetailsResult.setUserName(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("walletAddress")) {
                                userDetailsResult.setWalletAddress(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("vpa")) {
                                userDetailsResult.setVpa(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("phone")) {
                                userDetailsResult.setPhone(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("verified")) {
                                userDetailsResult.setVerifiedFlag(respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue());
                            } else if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getKey().equalsIgnoreCase("preExistingUser")) {
                                // Any value other than TRUE in some case, such as "false" or
                                // "yes", sets existingUser to false. A reply without this item
                                // leaves existingUser at its default.
                                if (respValUserDetailsWrapper.getBody().getPayload().getItems().get(i).getValue().equalsIgnoreCase("TRUE")) {
                                    userDetailsResult.setExistingUser(true);
                                } else {
                                    userDetailsResult.setExistingUser(false);
                                }
                            }

                        }
                    }

                    // Header ids come from the envelope header, not from the ResponseWrapper. They
                    // are copied only on success, so a failed reply carries no orgId or msgId.
                    if (respValUserDetailsEnvelope.getEnvelope().getHeader().getOrgId() != null) {
                        userDetailsResult.setOrgId(respValUserDetailsEnvelope.getEnvelope().getHeader().getOrgId());
                    }
                    if (respValUserDetailsEnvelope.getEnvelope().getHeader().getMsgId() != null) {
                        userDetailsResult.setMsgId(respValUserDetailsEnvelope.getEnvelope().getHeader().getMsgId());
                    }

                } else {
                    userDetailsResult.setSuccess(false);
                    // Message and error code come from the Head of the wrapped response and are
                    // copied only when non-null.
                    if (respValUserDetailsWrapper.getHead().getMessage() != null) {
                        userDetailsResult.setMessage(respValUserDetailsWrapper.getHead().getMessage());
                    }
                    if (respValUserDetailsWrapper.getHead().getErrCode() != null) {
                        userDetailsResult.setErrCode(respValUserDetailsWrapper.getHead().getErrCode());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            // Overrides any success set earlier, so an exception while reading details or the
            // header turns a successful reply into a reported parsing error.
            userDetailsResult.setSuccess(false);
            userDetailsResult.setErrCode("" + ErrorCodes.RESPONSE_PARSING_ERROR);
            userDetailsResult.setMessage(e.getMessage());
        }
        return userDetailsResult;
    }

    /**
     * Parses RespGetBankAccounts. It reads the result and the error from ResDetails.Resp, then any
     * accounts under ResDetails.User.Accounts, turning each into an AccountDetails, and finally
     * the header. Exceptions are swallowed, so a partial parse looks the same to the caller as a
     * complete one that lacks those fields.
     */
    public AccountInfo parseGetBankAccountsResponse(String response) {
        AccountInfo bankAccounts = new AccountInfo();
        try {
            JSONObject respGetBankAccountsObj = XML.toJSONObject(response);
            JSONObject respObj = respGetBankAccountsObj.getJSONObject("ns2:RespGetBankAccounts");

            String result = getResultCode(respObj);
            if (result.equalsIgnoreCase("SUCCESS")) {
                bankAccounts.setSuccess(true);
            } else {
                bankAccounts.setSuccess(false);
                // Both msg and errCode must sit in ResDetails.Resp for the failure fields to be
                // stored.
                HashMap<String, String> errorMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errorMap.get("msg"))) {
                    bankAccounts.setMessage(errorMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errorMap.get("errCode"))) {
                    bankAccounts.setErrCode(errorMap.get("errCode"));
                }
            }
            // User must exist even on failure, but Accounts within it is optional. A reply without
            // Accounts adds no accounts and goes on to the header.
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Accounts")) {
                // Account is required once Accounts exists, and is fetched untyped so its array or
                // object shape can be tested.
                Object accountObj = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Accounts").get("Account");
                //isArray() : [] found , isObject(): {} found
                if (accountObj instanceof JSONArray) {
                    /* JSON Array */
                    AccountList accountListArray = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Accounts")), AccountList.class);
                    // The array case reads Accounts whole into AccountList. Null or empty
                    // ParamList entries are skipped, so fewer accounts can be added than there are
                    // Account elements.
                    if (accountListArray != null && accountListArray.getItems() != null && accountListArray.getItems().size() > 0) {
                        for (int i = 0; i < accountListArray.getItems().size(); i++) {
                            AccountDetails accountdetailObj = new AccountDetails();
                            ParamList amountDetTemp = accountListArray.getItems().get(i);
                            if (amountDetTemp != null && amountDetTemp.getItems() != null && amountDetTemp.getItems().size() > 0) {
                                for (int j = 0; j < amountDetTemp.getItems().size(); j++) {
                                    // Matches 18 keys ignoring case. Compared with
                                    // parseLinkedAccountsResponse, it adds isDebitCardAvailable
                                    // and initiatedAccountLinking but does not read bankName.
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountId")) {
                                        accountdetailObj.setAccountId(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountNumber")) {
                                        accountdetailObj.setAccountNumber(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountNumberMasked")) {
                                        accountdetailObj.setAccountNumberMasked(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("ifsc")) {
                                        accountdetailObj.setIfscCode(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("MMID")) {
                                        accountdetailObj.setMmid(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("uidNum")) {
                                        accountdetailObj.setUidNum(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("partyId")) {
                                        accountdetailObj.setPartyId(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("status")) {
                                        accountdetailObj.setStatus(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("name")) {
                                        accountdetailObj.setAccountHolderName(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("type")) {
                                        accountdetailObj.setAccountType(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("bankCode")) {
                                        accountdetailObj.setBankCode(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("accountHash")) {
                                        accountdetailObj.setAccountHash(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("branch")) {
                                        accountdetailObj.setBranchName(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("city")) {
                                        accountdetailObj.setCity(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("adhaarEnabled")) {
                                        accountdetailObj.setAdhaarEnabled(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("isDebitCardAvailable")) {
                                        accountdetailObj.setIsDebitCardAvailable(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("initiatedAccountLinking")) {
                                        accountdetailObj.setInitiatedAccountLinking(amountDetTemp.getItems().get(j).getValue());
                                    }
                                    if (amountDetTemp.getItems().get(j).getKey().equalsIgnoreCase("onus")) {
                                        accountdetailObj.setOnus(amountDetTemp.getItems().get(j).getValue());
                                    }
                                }
                                // Only entries that passed the null and empty check are added, in
                                // server order.
                                bankAccounts.addAccount(accountdetailObj);
                            }
                        }
                    }
                }
                else if (accountObj instanceof JSONObject) {
                    /* JSON Object */
                    AccountDetails accountdetailObj = new AccountDetails();
                    // A lone Account is read straight into a ParamList, because AccountList
                    // expects the array shape.
                    ParamList amountDetTemp = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Accounts").getJSONObject("Account")), ParamList.class);
                    if (amountDetTemp != null && amountDetTemp.getItems() != null && amountDetTemp.getItems().size() > 0) {
                        for (int i = 0; i < amountDetTemp.getItems().size(); i++) {
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountId")) {
                                accountdetailObj.setAccountId(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountNumber")) {
                                accountdetailObj.setAccountNumber(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountNumberMasked")) {
                                accountdetailObj.setAccountNumberMasked(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("ifsc")) {
                                accountdetailObj.setIfscCode(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("MMID")) {
                                accountdetailObj.setMmid(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("uidNum")) {
                                accountdetailObj.setUidNum(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("partyId")) {
                                accountdetailObj.setPartyId(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("status")) {
                                accountdetailObj.setStatus(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("name")) {
                                accountdetailObj.setAccountHolderName(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("type")) {
                                accountdetailObj.setAccountType(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("bankCode")) {
                                accountdetailObj.setBankCode(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("accountHash")) {
                                accountdetailObj.setAccountHash(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("branch")) {
                                accountdetailObj.setBranchName(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("city")) {
                                accountdetailObj.setCity(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("adhaarEnabled")) {
                                accountdetailObj.setAdhaarEnabled(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("isDebitCardAvailable")) {
                                accountdetailObj.setIsDebitCardAvailable(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("initiatedAccountLinking")) {
                                accountdetailObj.setInitiatedAccountLinking(amountDetTemp.getItems().get(i).getValue());
                            }
                            if (amountDetTemp.getItems().get(i).getKey().equalsIgnoreCase("onus")) {
                                accountdetailObj.setOnus(amountDetTemp.getItems().get(i).getValue());
                            }
                        }
                    }
                    // A lone Account always yields one AccountDetails, even when its ParamList was
                    // null or empty, unlike the array branch, which skips such entries.
                    bankAccounts.addAccount(accountdetailObj);
                }

            }
            // Head is read after the accounts, and a missing one leaves only the ids unset.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                bankAccounts.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                bankAccounts.setMsgId(headerDataMap.get("msgId"));
            }

        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return bankAccounts;
    }

    /**
     * Parses RespGetCollect into PayDetails. It reads the result straight from ResDetails.Resp,
     * with no getResultCode fallback to a root Resp. On success it builds one TxnDetail per
     * Transaction. On failure the errCode is the API_CALL_FAILURE constant rather than the
     * server's code. Exceptions mark the result as a parsing error.
     */
    public PayDetails parseGetCollectResponse(String response) {
        PayDetails txnDetails = new PayDetails();
        try {
            JSONObject respGetTransactionsObj = XML.toJSONObject(response);
            // A reply without ResDetails.Resp.result throws here, and the catch reports
            // RESPONSE_PARSING_ERROR.
            String statusString = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("Resp").getString("result");
            if (statusString.equalsIgnoreCase("SUCCESS")) {
                txnDetails.setSuccess(true);
                // Transactions must exist under User, because get throws on a missing key, and it
                // is parsed only when it is an object. An empty Transactions element converts to a
                // string, fails this test and leaves no details while success stays true.
                if (respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("User").get("Transactions") instanceof JSONObject) {
                    JSONObject transactionsObj = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions");
                    // Transactions without Transaction children adds nothing and is not an error.
                    if (transactionsObj.has("Transaction")) {
                        Object obj = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").get("Transaction");
                        if (obj instanceof JSONObject) {
                            // A lone Transaction object is read into a ParamList; its items are
                            // expected to be present, since getItems is used directly.
                            ParamList dataItemObject = new Gson().fromJson(String.valueOf(respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").getJSONObject("Transaction")), ParamList.class);
                            // Reading the contents of Detail list and adding it to txnDetailsTemp
                            TxnDetail txnDetailsTemp = new TxnDetail();
                            // The else-if chain sets at most one field per item. Several keys are
                            // renamed: TxnAmount goes to amount, TxnStatus to status, TxnRemark to
                            // remarks and toName to payeeName.
                            for (int j = 0; j < dataItemObject.getItems().size(); j++) {
                                if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnId")) {
                                    txnDetailsTemp.setTxnId(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnAmount")) {
                                    txnDetailsTemp.setAmount(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnStatus")) {
                                    txnDetailsTemp.setStatus(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnType")) {
                                    txnDetailsTemp.setTxnType(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnRemark")) {
                                    txnDetailsTemp.setRemarks(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                    txnDetailsTemp.setFromWalletAddress(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("fromName")) {
                                    txnDetailsTemp.setFromName(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("toWalletAddress")) {
                                    txnDetailsTemp.setToWalletAddress(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("toName")) {
                                    txnDetailsTemp.setPayeeName(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("payeeVpa")) {
                                    txnDetailsTemp.setPayeeVpa(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("payerVpa")) {
                                    txnDetailsTemp.setPayerVpa(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnTime")) {
                                    txnDetailsTemp.setTxnTime(dataItemObject.getItems().get(j).getValue());
                                } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("tokens")) {
                                    txnDetailsTemp.setTokens(dataItemObject.getItems().get(j).getValue());
                                }
                            }
                            // One TxnDetail is added for the lone transaction, even if none of its
                            // keys matched.
                            txnDetails.addTxnDetail(txnDetailsTemp);
                        } else if (obj instanceof JSONArray) {
                            // Converting the transactions to a list
                            Type credentialType = new TypeToken<List<ParamList>>() {
                            }.getType();
                            // The array is fetched again with getJSONArray and parsed through the
                            // TypeToken as a List<ParamList>. Each element becomes one TxnDetail,
                            // in server order.
                            JSONArray dataItemArray = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").getJSONArray("Transaction");
                            List<ParamList> dataItemArrayList = new Gson().fromJson(String.valueOf(dataItemArray), credentialType);
                            for (int i = 0; i < dataItemArrayList.size(); i++) {
                                TxnDetail credDetails = new TxnDetail();
                                // This branch applies the same else-if key mapping as the
                                // single-object branch, so both shapes produce identical TxnDetail
                                // objects.
                                for (int j = 0; j < dataItemArrayList.get(i).getItems().size(); j++) {
                                    if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnId")) {
                                        credDetails.setTxnId(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnAmount")) {
                                        credDetails.setAmount(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnStatus")) {
                                        credDetails.setStatus(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnType")) {
                                        credDetails.setTxnType(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnRemark")) {
                                        credDetails.setRemarks(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                        credDetails.setFromWalletAddress(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("fromName")) {
                                        credDetails.setFromName(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("toWalletAddress")) {
                                        credDetails.setToWalletAddress(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("toName")) {
                                        credDetails.setPayeeName(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("payeeVpa")) {
                                        credDetails.setPayeeVpa(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("payerVpa")) {
                                        credDetails.setPayerVpa(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnTime")) {
                                        credDetails.setTxnTime(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("tokens")) {
                                        credDetails.setTokens(dataItemArrayList.get(i).getItems().get(j).getValue());
                                    }
                                }
                                txnDetails.addTxnDetail(credDetails);
                            }
                        }
                    }
                }
            } else {
                txnDetails.setSuccess(false);
                // msg is copied only when its converted value is a String. XML conversion can turn
                // purely numeric text into a number, and such a msg is skipped rather than
                // coerced.
                if ((respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("Resp").get("msg") instanceof String)) {
                    txnDetails.setMessage(respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("ResDetails").getJSONObject("Resp").getString("msg"));
                }
                // The error code is fixed to API_CALL_FAILURE whatever errCode the server sent, so
                // callers cannot tell server failure codes apart here.
                txnDetails.setErrCode(ErrorCodes.API_CALL_FAILURE + "");
            }

            // Head is optional in this parser, but when present it must carry both orgId and
            // msgId, or the catch reports a parsing error.
            if (respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").has("Head")) {
                String orgId = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("Head").getString("orgId");
                txnDetails.setOrgId(orgId);
                String msgId = respGetTransactionsObj.getJSONObject("ns2:RespGetCollect").getJSONObject("Head").getString("msgId");
                txnDetails.setMsgId(msgId);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            // Forces success to false after any exception, so a success reply whose transactions
            // fail to parse is reported as a parsing error with the exception message.
            txnDetails.setSuccess(false);
            txnDetails.setErrCode("" + ErrorCodes.RESPONSE_PARSING_ERROR);
            txnDetails.setMessage(e.getMessage());
            return txnDetails;
        }
        ErrorLogger.getInstance().logInfo("Get Collect Response: ", new Gson().toJson(txnDetails));
        return txnDetails;
    }

    /**
     * Parses RespUserDeReg. It reads a STATUS credential from ResDetails.Creds.Cred before acting
     * on the result, then the error and the header. That Cred must be a single object even on
     * failure, or the parse stops before success is stored. Exceptions are logged, and a full
     * parse is logged as JSON.
     */
    public DeRegResponse parseUserDeRegResponse(String xmlResponse) {
        DeRegResponse userDeRegObj = new DeRegResponse();
        try {
            JSONObject respUserDeRegJSONObj = XML.toJSONObject(xmlResponse);
            String result = getResultCode(respUserDeRegJSONObj.getJSONObject("ns2:RespUserDeReg"));

            JSONObject respObj = respUserDeRegJSONObj.getJSONObject("ns2:RespUserDeReg");
            // Creds must contain exactly one Cred; several convert to an array and getJSONObject
            // throws before success or any error is recorded.
            String credType = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("type");
            // Only a Cred of type STATUS, in any case, fills credStatus; other types leave it
            // unset.
            if (credType.equalsIgnoreCase("STATUS")) {
                String credData = respObj.getJSONObject("ResDetails").getJSONObject("Creds").getJSONObject("Cred").getString("Datacode");
                userDeRegObj.setCredStatus(credData);
            }

            if (result.equalsIgnoreCase("SUCCESS")) {
                userDeRegObj.setSuccess(true);
            } else {
                userDeRegObj.setSuccess(false);
                // Failure details come from ResDetails.Resp and need both msg and errCode.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    userDeRegObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    userDeRegObj.setErrCode(errMap.get("errCode"));
                }
            }
            // The header is required; a missing Head leaves the result and error in place but
            // skips the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                userDeRegObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                userDeRegObj.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return userDeRegObj;
        }
        ErrorLogger.getInstance().logInfo("ReqDeReg Response: ", new Gson().toJson(userDeRegObj));
        return userDeRegObj;
    }

    /**
     * Parses RespGetAllDispute into an ItemCollection of ExtraInfo entries. It reads the result
     * straight from ResDetails.Resp, builds one entry per Dispute on success, and uses
     * getMessageAndErrorCode on failure. When an exception occurs it usually logs it and returns
     * the partial result.
     */
    public ItemCollection parseGetAllDisputeResponse(String response) {
        ItemCollection respGetDispute = new ItemCollection();
        try {
            JSONObject respGetDisputeJSONObj = XML.toJSONObject(response);
            // The result is looked up without getResultCode, so ResDetails.Resp.result must exist
            // or the catch takes over.
            String result = respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("Resp").getString("result");

            if (result.equalsIgnoreCase("SUCCESS")) {
                respGetDispute.setSuccess(true);
                // Disputes must exist under User and is read only when it is an object. An empty
                // Disputes element converts to a string and yields no items while success stays
                // true.
                if (respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("User").get("Disputes") instanceof JSONObject) {
                    // Dispute is required inside a Disputes object; get throws on a missing key.
                    Object obj = respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Disputes").get("Dispute");
                    if (obj instanceof JSONObject) {
                        // toString gives the same JSON text as String.valueOf for this non-null
                        // object, and Gson reads it as a ParamList.
                        ParamList disputeDetObj = new Gson().fromJson(respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Disputes").getJSONObject("Dispute").toString(), ParamList.class);
                        ExtraInfo disputeItemObject = new ExtraInfo();
                        for (int i = 0; i < disputeDetObj.getItems().size(); i++) {
                            // Keys are matched ignoring case: status goes to disputeStatus and
                            // resolutionMsg to resolutionMessage. The other five keys go to
                            // setters of the same name.
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("disputeId")) {
                                disputeItemObject.setDisputeId(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("txnId")) {
                                disputeItemObject.setTxnId(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("amount")) {
                                disputeItemObject.setAmount(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("status")) {
                                disputeItemObject.setDisputeStatus(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("resolutionMsg")) {
                                disputeItemObject.setResolutionMessage(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("disputeOf")) {
                                disputeItemObject.setDisputeOf(disputeDetObj.getItems().get(i).getValue());
                            }
                            if (disputeDetObj.getItems().get(i).getKey().equalsIgnoreCase("time")) {
                                disputeItemObject.setTime(disputeDetObj.getItems().get(i).getValue());
                            }
                        }
                        // One ExtraInfo is added for the lone dispute, even when none of its keys
                        // matched.
                        respGetDispute.addItem(disputeItemObject);
                    } else if (obj instanceof JSONArray) {
                        // Converting the disputes to a list
                        Type disputeType = new TypeToken<List<ParamList>>() {
                        }.getType();
                        // The array is fetched again with getJSONArray and read through the
                        // TypeToken into a list of ParamList entries.
                        JSONArray disputeDetailArray = respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Disputes").getJSONArray("Dispute");
                        List<ParamList> disputeDetailList = new Gson().fromJson(String.valueOf(disputeDetailArray), disputeType);
                        for (int i = 0; i < disputeDetailList.size(); i++) {
                            ExtraInfo disputeItemObject = new ExtraInfo();
                            for (int j = 0; j < disputeDetailList.get(i).getItems().size(); j++) {
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("disputeId")) {
                                    disputeItemObject.setDisputeId(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("txnId")) {
                                    disputeItemObject.setTxnId(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("amount")) {
                                    disputeItemObject.setAmount(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("status")) {
                                    disputeItemObject.setDisputeStatus(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("resolutionMsg")) {
                                    disputeItemObject.setResolutionMessage(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("disputeOf")) {
                                    disputeItemObject.setDisputeOf(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                                if (disputeDetailList.get(i).getItems().get(j).getKey().equalsIgnoreCase("time")) {
                                    disputeItemObject.setTime(disputeDetailList.get(i).getItems().get(j).getValue());
                                }
                            }
                            // Each array element becomes one ExtraInfo, in server order.
                            respGetDispute.addItem(disputeItemObject);
                        }
                    }
                }
            } else {
                respGetDispute.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    respGetDispute.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    respGetDispute.setErrCode(errMap.get("errCode"));
                }
            }
            // Head is required on both outcomes; a missing one sends the parse to the catch after
            // the items have been added.
            HashMap<String, String> headerDataMap = getHeaderMap(respGetDisputeJSONObj.getJSONObject("ns2:RespGetAllDispute").getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                respGetDispute.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                respGetDispute.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // On the usual path the exception is logged and the result returned with whatever
            // success value and items were set before the failure.
            try {
                ErrorLogger.getInstance().logException(e);
                return respGetDispute;
            } catch (Exception loggingError) {
                // falls back to an error result when logging itself fails
                ErrorLogger.getInstance().logException(loggingError);
                respGetDispute.setSuccess(false);
                respGetDispute.setErrCode("" + ErrorCodes.RESPONSE_PARSING_ERROR);
                respGetDispute.setMessage(loggingError.getMessage());
                return respGetDispute;
            }
        }
        ErrorLogger.getInstance().logInfo("GetAllRaisedDispute Response: ", new Gson().toJson(respGetDispute));
        return respGetDispute;
    }

    /**
     * Parses RespRaiseDispute into one ExtraInfo. It reads the result and the error, then the
     * single Dispute under ResDetails.User.Disputes, then the header. User.Disputes must exist
     * even on failure. Exceptions are logged and the partial result returned, and a full parse is
     * logged as JSON.
     */
    public ExtraInfo parseRaiseDisputeResponse(String xmlResponse) {
        ExtraInfo raisedDisputeObj = new ExtraInfo();
        try {
            JSONObject respRaiseDisputeJSONObj = XML.toJSONObject(xmlResponse);
            String result = getResultCode(respRaiseDisputeJSONObj.getJSONObject("ns2:RespRaiseDispute"));

            JSONObject respObj = respRaiseDisputeJSONObj.getJSONObject("ns2:RespRaiseDispute");

            if (result.equalsIgnoreCase("SUCCESS")) {
                raisedDisputeObj.setSuccess(true);
            } else {
                raisedDisputeObj.setSuccess(false);
                // The error must be in ResDetails.Resp with both msg and errCode present.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    raisedDisputeObj.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    raisedDisputeObj.setErrCode(errMap.get("errCode"));
                }
            }
            // Disputes is required, but Dispute inside it is optional. When present it must be one
            // object: several Dispute elements convert to an array and getJSONObject throws.
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Disputes").has("Dispute")) {

                // The Dispute's JSON text is read by Gson into a ParamList of key/value items.
                ParamList disputesWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Disputes").getJSONObject("Dispute")), ParamList.class);
                if (disputesWrapper != null && disputesWrapper.getItems() != null && disputesWrapper.getItems().size() > 0) {

                    for (int i = 0; i < disputesWrapper.getItems().size(); i++) {
                        // Keys are matched ignoring case and copied onto the result itself. Later
                        // items with the same key overwrite earlier ones.
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("disputeId")) {
                            raisedDisputeObj.setDisputeId(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("txnId")) {
                            raisedDisputeObj.setTxnId(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("amount")) {
                            raisedDisputeObj.setAmount(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("status")) {
                            raisedDisputeObj.setDisputeStatus(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("resolutionMsg")) {
                            raisedDisputeObj.setResolutionMessage(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("resolutionMsg")) {
                            raisedDisputeObj.setResolutionMessage(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("disputeOf")) {
                            raisedDisputeObj.setDisputeOf(disputesWrapper.getItems().get(i).getValue());
                        }
                        if (disputesWrapper.getItems().get(i).getKey().equalsIgnoreCase("time")) {
                            raisedDisputeObj.setTime(disputesWrapper.getItems().get(i).getValue());
                        }
                    }
                }
            }

            // Head is read after the dispute fields, so a missing Head keeps those fields but
            // skips the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                raisedDisputeObj.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                raisedDisputeObj.setMsgId(headerDataMap.get("msgId"));
            }


        } catch (Exception e) {
            // On the usual path the exception is logged and the partly filled result returned
            // as-is, keeping whatever success value was set before the failure.
            try {
                ErrorLogger.getInstance().logException(e);
                return raisedDisputeObj;
            } catch (Exception loggingError) {
                // falls back to an error result when logging itself fails
                ErrorLogger.getInstance().logException(loggingError);
                raisedDisputeObj.setSuccess(false);
                raisedDisputeObj.setErrCode("" + ErrorCodes.RESPONSE_PARSING_ERROR);
                raisedDisputeObj.setMessage(loggingError.getMessage());
                return raisedDisputeObj;
            }
        }
        ErrorLogger.getInstance().logInfo("Raise Dispute Response: ", new Gson().toJson(raisedDisputeObj));
        return raisedDisputeObj;
    }

    /**
     * Parses RespGetSign. It reads the result, an error from ResDetails.Resp, an optional single
     * Detail under ResDetails.User.Details, then the header. User.Details must exist on both
     * outcomes. Exceptions are logged, and a full parse is logged as JSON.
     */
    public SignResponse parseGetSignResponse(String response) {
        SignResponse signResponse = new SignResponse();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespGetSign"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespGetSign");
            if (result.equalsIgnoreCase("SUCCESS")) {
                signResponse.setSuccess(true);
            } else {
                signResponse.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    signResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    signResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Details is required, but Detail inside it is optional. A present Detail must be a
            // single object, because several convert to an array and getJSONObject throws.
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details").has("Detail")) {
                // Gson maps the Detail's attributes onto AccountDetail, and the key and value it
                // yields are tested below.
                AccountDetail signDetail = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details").getJSONObject("Detail")), AccountDetail.class);
                // The sign value is taken only when the detail's key is signValue, in any case;
                // otherwise signValue stays unset.
                if (signDetail.getKey().equalsIgnoreCase("signValue")) {
                    signResponse.setSignValue(signDetail.getValue());
                }
            }
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                signResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                signResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return signResponse;
        }
        ErrorLogger.getInstance().logInfo("ReqGetSign Response: ", new Gson().toJson(signResponse));
        return signResponse;
    }

    /**
     * Parses RespGetUser, keeping only the result, an error from ResDetails.Resp and the Head ids.
     * Exceptions are logged, and a full parse is logged as JSON.
     */
    public ResultStatus parseGetUserResponse(String response) {
        ResultStatus userResponse = new ResultStatus();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespGetUser"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespGetUser");
            if (result.equalsIgnoreCase("SUCCESS")) {
                userResponse.setSuccess(true);
            } else {
                userResponse.setSuccess(false);
                // The error needs ResDetails.Resp with both msg and errCode, or the parse ends in
                // the catch with only success set.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    userResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    userResponse.setErrCode(errMap.get("errCode"));
                }
            }
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                userResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                userResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return userResponse;
        }
        ErrorLogger.getInstance().logInfo("ReqGetUser Response: ", new Gson().toJson(userResponse));
        return userResponse;
    }

    /**
     * Parses RespPay as returned to a synchronous pay call. It collects credentials from the first
     * Ref under the root Resp before acting on the result, then copies the error, orgId from Head
     * and a message id taken from Txn. Exceptions are logged, and a full parse is logged as JSON.
     */
    public PayResponse parsePaySyncResponse(String response) {
        PayResponse payResponse = new PayResponse();
        try {
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespPay");
            // The result is read first. A reply without Resp.result stops here with nothing
            // stored, before the Ref step.
            String result = getResultCode(respObj);
            JSONArray refArray = null;
            // Repeated Ref elements convert to an array. A lone Ref converts to an object and is
            // wrapped in an array, so both are read the same way.
            if (respObj.has("Resp") && respObj.getJSONObject("Resp") != null
                    && respObj.getJSONObject("Resp").has("Ref")) {
                Object refObj = respObj.getJSONObject("Resp").get("Ref");
                if (refObj instanceof JSONArray) {
                    refArray = (JSONArray) refObj;
                } else if (refObj instanceof JSONObject) {
                    refArray = new JSONArray().put(refObj);
                }
            }
            // Only the first Ref's Creds are read; credentials under later Ref elements are
            // ignored. Creds must be present, non-empty and contain Cred, or no DataItem is added.
            if (refArray != null && refArray.getJSONObject(0).has("Creds")
                    && refArray.getJSONObject(0).getString("Creds") != null
                    && !refArray.getJSONObject(0).getString("Creds").isEmpty()
                    && refArray.getJSONObject(0).getJSONObject("Creds").has("Cred")) {
                // Cred is untyped here: an array adds every Cred as a DataItem, and a single
                // object adds one.
                Object credObj = refArray.getJSONObject(0).getJSONObject("Creds").get("Cred");
                if (credObj instanceof JSONArray) {
                    List<DataItem> credList = new Gson().fromJson(String.valueOf(credObj), new TypeToken<List<DataItem>>() {}.getType());
                    for (int i = 0; i < credList.size(); i++) {
                        payResponse.addDataItem(credList.get(i));
                    }
                } else if (credObj instanceof JSONObject) {
                    payResponse.addDataItem(new Gson().fromJson(String.valueOf(credObj), DataItem.class));
                }
            }
            if (result.equalsIgnoreCase("SUCCESS")) {
                payResponse.setSuccess(true);
            } else {
                payResponse.setSuccess(false);
                // The error comes from the root Resp, the same element that held the Ref
                // credentials.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    payResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    payResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Only orgId is taken from Head, though getHeaderMap still needs msgId to be present
            // there.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                payResponse.setOrgId(headerDataMap.get("orgId"));
            }
            // msgId is filled from the Txn element's id attribute instead of Head. A reply without
            // Txn throws after success and the error are set, which skips the info log.
            if (respObj.getJSONObject("Txn") != null && respObj.getJSONObject("Txn").getString("id") != null) {
                payResponse.setMsgId(respObj.getJSONObject("Txn").getString("id"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return payResponse;
        }
        ErrorLogger.getInstance().logInfo("Sync Response: ", new Gson().toJson(payResponse));
        return payResponse;
    }

    /**
     * Parses RespRedeemToken. On success it reads optional Transactions, BankDetails and Amount
     * under ResDetails.User. On failure it reads the error and any Transactions. It then reads a
     * TOKEN credential and the header. Both the return and the logging happen inside the try, so
     * there is no info log on success.
     */
    public RedeemTokenResponse parseRedeemTokenResponse(String response) {
        RedeemTokenResponse redeemResponse = new RedeemTokenResponse();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespRedeemToken"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespRedeemToken");
            if (result.equalsIgnoreCase("SUCCESS")) {
                redeemResponse.setSuccess(true);
                // Transactions are parsed with detail fields on, both here and on failure, so the
                // payer fields, tokens and remark are kept.
                if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Transactions")) {
                    // parseTransactions throws on a wrapper without data items, and this try's
                    // catch then returns the partial result.
                    redeemResponse.setTransaction(parseTransactions(new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions")), TransactionsWrapper.class), true));
                }
                if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("BankDetails")) {
                    BankDetailsWrapper bankDetailsWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("BankDetails")), BankDetailsWrapper.class);
                    // The wrapper's items are key/value details. A null or empty list leaves the
                    // bank fields unset without error.
                    if (bankDetailsWrapper != null && bankDetailsWrapper.getItems() != null && bankDetailsWrapper.getItems().size() > 0) {
                        for (int i = 0; i < bankDetailsWrapper.getItems().size(); i++) {
                            AccountDetail detail = bankDetailsWrapper.getItems().get(i);
                            if (detail.getKey().equalsIgnoreCase("accountNumberMasked")) {
                                // The bank fields reuse a labelled-value holder:
                                // accountNumberMasked goes to value, userName to label and
                                // bankName to key.
                                redeemResponse.getBankDetails().setValue(detail.getValue());
                            }
                            if (detail.getKey().equalsIgnoreCase("userName")) {
                                redeemResponse.getBankDetails().setLabel(detail.getValue());
                            }
                            if (detail.getKey().equalsIgnoreCase("bankName")) {
                                redeemResponse.getBankDetails().setKey(detail.getValue());
                            }
                        }
                    }
                }
                // When Amount is present, value, curr and Denominations.Denomination must all
                // exist, or getString and getJSONObject throw.
                if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Amount")) {
                    String txnAmount = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("value");
                    String currency = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("curr");
                    redeemResponse.getAmount().setAmount(txnAmount);
                    redeemResponse.getAmount().setCurrency(currency);
                    // Denomination is fetched untyped because several convert to an array and one
                    // to an object.
                    Object denominationObj = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getJSONObject("Denominations").get("Denomination");
                    if (denominationObj instanceof JSONArray) {
                        // The array case reads the whole Denominations object into
                        // DenominationList; each entry adds one value, count and serial list.
                        DenominationList denominationList = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getJSONObject("Denominations")), DenominationList.class);
                        if (denominationList != null && denominationList.getItems() != null && denominationList.getItems().size() > 0) {
                            for (int i = 0; i < denominationList.getItems().size(); i++) {
                                Denomination denomination = denominationList.getItems().get(i);
                                // An empty or null count or value is stored as "", so addValue
                                // never receives null for either of them.
                                String count = !TextUtils.isEmpty(denomination.getCount()) ? denomination.getCount() : "";
                                String value = !TextUtils.isEmpty(denomination.getValue()) ? denomination.getValue() : "";
                                // The first replaceAll strips a leading [ and a trailing ], and
                                // the second drops single quotes. Example: "['A1','B2']" becomes
                                // "A1,B2" and then the list [A1, B2]. Spaces are kept, so "['A1',
                                // 'B2']" gives [A1, " B2"].
                                String serials = denomination.getSerialNumbers().replaceAll("^\\[|]$", "").replaceAll("'", "");
                                // An input that is empty after cleanup, such as "[]", yields a
                                // null list rather than an empty one.
                                ArrayList<String> serialNumbers = !TextUtils.isEmpty(serials) ? new ArrayList<>(Arrays.asList(serials.split(","))) : null;
                                redeemResponse.getAmount().addValue(value, count, serialNumbers);
                            }
                        }
                    } else if (denominationObj instanceof JSONObject) {
                        JSONObject denominationJson = (JSONObject) denominationObj;
                        // A lone Denomination must carry serialNumbers, value and count
                        // attributes; a missing one throws.
                        String serials = denominationJson.getString("serialNumbers").replaceAll("^\\[|]$", "").replaceAll("'", "");
                        // An empty serial string yields a null serial list, matching the array
                        // branch's handling of "[]".
                        if (!TextUtils.isEmpty(serials)) {
                            ArrayList<String> serialNumbers = new ArrayList<>(Arrays.asList(serials.split(",")));
                            redeemResponse.getAmount().addValue(denominationJson.getString("value"), denominationJson.getString("count"), serialNumbers);
                        } else {
                            redeemResponse.getAmount().addValue(denominationJson.getString("value"), denominationJson.getString("count"), null);
                        }
                    }
                }
            } else {
                redeemResponse.setSuccess(false);
                // The failure error comes from ResDetails.Resp with both msg and errCode required;
                // the Transactions step after it is then skipped if either is missing.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    redeemResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    redeemResponse.setErrCode(errMap.get("errCode"));
                }
                if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Transactions")) {
                    redeemResponse.setTransaction(parseTransactions(new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions")), TransactionsWrapper.class), true));
                }
            }
            // The credential lookup runs after both branches, so a reply without User.Creds.Cred
            // throws here even when everything above succeeded, and the header ids are then not
            // copied. Only a single Cred of type TOKEN sets token.
            HashMap<String, String> credDataMap = getCredDataMap("User", respObj);
            if (credDataMap.get("TOKEN") != null) {
                redeemResponse.setToken(credDataMap.get("TOKEN"));
            }
            // Header ids are read last, after the credential, with both attributes required.
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                redeemResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                redeemResponse.setMsgId(headerDataMap.get("msgId"));
            }
            return redeemResponse;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return redeemResponse;
        }
    }

    /**
     * Parses RespUserKyc. It reads the result and the error, then the required
     * ResDetails.User.Details list, then an ARPC credential, then the header. A missing node stops
     * every later step. Exceptions are logged, the partial result is returned, and there is no
     * info log.
     */
    public KycResponse parseUserKycResponse(String response) {
        KycResponse kycResponse = new KycResponse();
        try {
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespUserKyc");
            if (getResultCode(respObj).equalsIgnoreCase("SUCCESS")) {
                kycResponse.setSuccess(true);
            } else {
                kycResponse.setSuccess(false);
                // Failure requires ResDetails.Resp to hold both msg and errCode; otherwise the
                // details and credential steps are skipped.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    kycResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    kycResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Details is read without a has check, so a reply without User.Details throws here on
            // either outcome.
            ParamList kycDetails = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Details")), ParamList.class);
            if (kycDetails != null && kycDetails.getItems() != null && kycDetails.getItems().size() > 0) {
                for (int i = 0; i < kycDetails.getItems().size(); i++) {
                    AccountDetail detail = kycDetails.getItems().get(i);
                    if (detail.getKey().equalsIgnoreCase("kycType")) {
                        kycResponse.setKycType(detail.getValue());
                    }
                    // ARPC can come from a Details item. The credential lookup below runs later
                    // and replaces it when the single Cred has type ARPC.
                    if (detail.getKey().equalsIgnoreCase("ARPC")) {
                        kycResponse.setArpc(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("kycMode")) {
                        kycResponse.setKycMode(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("kycVerified")) {
                        kycResponse.setKycVerified(detail.getValue());
                    }
                }
            }
            // Requires ResDetails.User.Creds.Cred. Without it the header is not copied, although
            // the KYC fields above are kept.
            HashMap<String, String> credDataMap = getCredDataMap("User", respObj);
            if (credDataMap.get("ARPC") != null) {
                kycResponse.setArpc(credDataMap.get("ARPC"));
            }
            HashMap<String, String> headerDataMap = getHeaderIdMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                kycResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                kycResponse.setMsgId(headerDataMap.get("msgId"));
            }
            return kycResponse;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return kycResponse;
        }
    }

    /**
     * Parses RespSync. It collects credentials from the single Ref under the root Resp before
     * acting on the result, then copies the error and the header. Exceptions are swallowed without
     * logging.
     */
    public ArpcSession parseSyncResponse(String response) {
        ArpcSession syncResponse = new ArpcSession();
        try {
            // XML conversion and root lookup happen in one step; a reply with another root name
            // throws before anything is stored.
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespSync");
            String result = getResultCode(respObj);
            JSONObject refObj = null;
            // Ref must be a single object. Several Ref elements convert to an array and
            // getJSONObject throws, and because the result has not been stored yet, the caller
            // gets a result with nothing from this reply.
            if (respObj.has("Resp") && respObj.getJSONObject("Resp") != null
                    && respObj.getJSONObject("Resp").has("Ref")
                    && respObj.getJSONObject("Resp").getJSONObject("Ref") != null) {
                refObj = respObj.getJSONObject("Resp").getJSONObject("Ref");
            }
            // Creds must be present, non-empty and contain Cred; otherwise no credentials are
            // added and parsing continues to the result.
            if (refObj != null && refObj.has("Creds") && refObj.getString("Creds") != null
                    && !refObj.getString("Creds").isEmpty() && refObj.getJSONObject("Creds").has("Cred")) {
                // Each Cred becomes a DataItem through addCred, whether the XML holds one Cred or
                // several.
                Object credObj = refObj.getJSONObject("Creds").get("Cred");
                if (credObj instanceof JSONArray) {
                    List<DataItem> credList = new Gson().fromJson(String.valueOf(credObj), new TypeToken<List<DataItem>>() {}.getType());
                    for (int i = 0; i < credList.size(); i++) {
                        syncResponse.addCred(credList.get(i));
                    }
                } else if (credObj instanceof JSONObject) {
                    syncResponse.addCred(new Gson().fromJson(String.valueOf(credObj), DataItem.class));
                }
            }
            if (result.equalsIgnoreCase("SUCCESS")) {
                syncResponse.setSuccess(true);
            } else {
                syncResponse.setSuccess(false);
                // The error is read from the root Resp, where Ref and its credentials also sit.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    syncResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    syncResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // The header is read last and is required; a missing one leaves the credentials and
            // result in place.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                syncResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                syncResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return syncResponse;
    }

    /**
     * Parses RespGetTxn into PayDetails. It reads the result and error, optional BankDetails,
     * optional Transactions, an optional Amount with its denominations, any errCode in
     * ResDetails.Resp, then the header. ResDetails.User must exist on both outcomes. Exceptions
     * are logged, and a full parse is logged as JSON.
     */
    public PayDetails parseGetTxnResponse(String response) {
        PayDetails txnResponse = new PayDetails();
        try {
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespGetTxn");
            if (getResultCode(respObj).equalsIgnoreCase("SUCCESS")) {
                txnResponse.setSuccess(true);
            } else {
                txnResponse.setSuccess(false);
                // Failure needs ResDetails.Resp with both msg and errCode; without them the
                // remaining steps are skipped.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    txnResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    txnResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // BankDetails is read only when its Bank child is an array; a single Bank object is
            // skipped and leaves the bank fields unset.
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("BankDetails")
                    && respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("BankDetails").has("Bank")
                    && respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("BankDetails").get("Bank") instanceof JSONArray
                    && respObj.getJSONObject("ResDetails").getJSONObject("User").has("BankDetails")) {
                // The wrapper is built from the whole BankDetails object, and its items are
                // treated as key/value details.
                BankDetailsWrapper bankDetailsWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("BankDetails")), BankDetailsWrapper.class);
                for (int i = 0; i < bankDetailsWrapper.getItems().size(); i++) {
                    AccountDetail detail = bankDetailsWrapper.getItems().get(i);
                    // accountNumberMasked goes to value, userName to label and bankName to key of
                    // the labelled value, as in parseRedeemTokenResponse.
                    if (detail.getKey().equalsIgnoreCase("accountNumberMasked")) {
                        txnResponse.getLabeledValue().setValue(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("userName")) {
                        txnResponse.getLabeledValue().setLabel(detail.getValue());
                    }
                    if (detail.getKey().equalsIgnoreCase("bankName")) {
                        txnResponse.getLabeledValue().setKey(detail.getValue());
                    }
                }
            }
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Transactions")) {
                // Transaction must exist once Transactions does, and is fetched untyped to tell
                // one from many.
                Object transactionObj = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").get("Transaction");
                if (transactionObj instanceof JSONObject) {
                    // A lone Transaction is read into a ParamList and turned into one TxnDetail
                    // below.
                    ParamList txnDetailList = new Gson().fromJson(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").getJSONObject("Transaction").toString(), ParamList.class);
                    TxnDetail txnDetail = new TxnDetail();
                    if (txnDetailList != null && txnDetailList.getItems() != null && txnDetailList.getItems().size() > 0) {
                        for (int i = 0; i < txnDetailList.getItems().size(); i++) {
                            // Independent ifs test every key. TxnAmount goes to amount, TxnStatus
                            // to status, TxnRemark to remarks and toName to payeeName. paymentMode
                            // and upiRefId keep their own setters.
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnId")) {
                                txnDetail.setTxnId(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnAmount")) {
                                txnDetail.setAmount(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnStatus")) {
                                txnDetail.setStatus(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnType")) {
                                txnDetail.setTxnType(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnRemark")) {
                                txnDetail.setRemarks(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                txnDetail.setFromWalletAddress(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("fromName")) {
                                txnDetail.setFromName(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("toWalletAddress")) {
                                txnDetail.setToWalletAddress(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("toName")) {
                                txnDetail.setPayeeName(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("TxnTime")) {
                                txnDetail.setTxnTime(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("paymentMode")) {
                                txnDetail.setPaymentMode(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("upiRefId")) {
                                txnDetail.setUpiRefId(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("payeeVpa")) {
                                txnDetail.setPayeeVpa(txnDetailList.getItems().get(i).getValue());
                            }
                            if (txnDetailList.getItems().get(i).getKey().equalsIgnoreCase("payerVpa")) {
                                txnDetail.setPayerVpa(txnDetailList.getItems().get(i).getValue());
                            }
                        }
                    }
                    // One TxnDetail is added for the lone transaction even if its item list was
                    // null or empty.
                    txnResponse.addTxnDetail(txnDetail);
                }
                // The array case runs as a separate if; the two instanceof tests can never both
                // hold.
                if (transactionObj instanceof JSONArray) {
                    // The whole Transactions object is read into TransactionListWrapper, whose
                    // items are ParamList entries.
                    TransactionListWrapper transactionList = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions")), TransactionListWrapper.class);
                    if (transactionList != null && transactionList.getItems() != null && transactionList.getItems().size() > 0) {
                        for (int i = 0; i < transactionList.getItems().size(); i++) {
                            ParamList entry = transactionList.getItems().get(i);
                            TxnDetail txnDetail = new TxnDetail();
                            // Each entry's items are used directly, so each Transaction is
                            // expected to carry detail items. The same fourteen keys are mapped as
                            // in the single branch.
                            for (int j = 0; j < entry.getItems().size(); j++) {
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnId")) {
                                    txnDetail.setTxnId(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnAmount")) {
                                    txnDetail.setAmount(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnStatus")) {
                                    txnDetail.setStatus(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnType")) {
                                    txnDetail.setTxnType(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnRemark")) {
                                    txnDetail.setRemarks(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                    txnDetail.setFromWalletAddress(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("fromName")) {
                                    txnDetail.setFromName(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("toWalletAddress")) {
                                    txnDetail.setToWalletAddress(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("toName")) {
                                    txnDetail.setPayeeName(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("TxnTime")) {
                                    txnDetail.setTxnTime(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("paymentMode")) {
                                    txnDetail.setPaymentMode(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("upiRefId")) {
                                    txnDetail.setUpiRefId(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("payeeVpa")) {
                                    txnDetail.setPayeeVpa(entry.getItems().get(j).getValue());
                                }
                                if (entry.getItems().get(j).getKey().equalsIgnoreCase("payerVpa")) {
                                    txnDetail.setPayerVpa(entry.getItems().get(j).getValue());
                                }
                            }
                            // Each array entry adds one TxnDetail, in server order.
                            txnResponse.addTxnDetail(txnDetail);
                        }
                    }
                }
            }
            // Amount is optional; when present, value and curr must both exist.
            if (respObj.getJSONObject("ResDetails").getJSONObject("User").has("Amount")) {
                String txnAmount = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("value");
                String currency = respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getString("curr");
                txnResponse.getAmount().setAmount(txnAmount);
                txnResponse.getAmount().setCurrency(currency);
            }
            // denominationObj is null when there is no Amount. Both instanceof tests then fail and
            // no denomination is added. With an Amount present, Denominations.Denomination is
            // required.
            Object denominationObj = respObj.getJSONObject("ResDetails").getJSONObject("User").has("Amount") ? respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getJSONObject("Denominations").get("Denomination") : null;
            if (denominationObj instanceof JSONArray) {
                DenominationList denominationList = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Amount").getJSONObject("Denominations")), DenominationList.class);
                // Each DenominationList entry adds a value, a count and a serial list. The list is
                // used without a null check, so a present Denominations is expected to yield
                // items.
                for (int i = 0; i < denominationList.getItems().size(); i++) {
                    Denomination denomination = denominationList.getItems().get(i);
                    String count = !TextUtils.isEmpty(denomination.getCount()) ? denomination.getCount() : "";
                    String value = !TextUtils.isEmpty(denomination.getValue()) ? denomination.getValue() : "";
                    // Serial cleanup matches parseRedeemTokenResponse: "['X9']" becomes [X9], and
                    // "[]" becomes an empty string and then a null list.
                    String serials = denomination.getSerialNumbers().replaceAll("^\\[|]$", "").replaceAll("'", "");
                    ArrayList<String> serialNumbers = !TextUtils.isEmpty(serials) ? new ArrayList<>(Arrays.asList(serials.split(","))) : null;
                    txnResponse.getAmount().addValue(value, count, serialNumbers);
                }
            } else if (denominationObj instanceof JSONObject) {
                JSONObject denominationJson = (JSONObject) denominationObj;
                // A lone Denomination must carry serialNumbers, value and count; a missing
                // attribute throws and stops the parse before errCode and the header.
                String serials = denominationJson.getString("serialNumbers").replaceAll("^\\[|]$", "").replaceAll("'", "");
                ArrayList<String> serialNumbers = !TextUtils.isEmpty(serials) ? new ArrayList<>(Arrays.asList(serials.split(","))) : null;
                txnResponse.getAmount().addValue(denominationJson.getString("value"), denominationJson.getString("count"), serialNumbers);
            }
            // errCode is copied on successful results too, whenever Resp carries one. A Resp
            // without msg or errCode is accepted.
            String respErrCode = respObj.getJSONObject("ResDetails").getJSONObject("Resp").optString("errCode");
            if (!TextUtils.isEmpty(respErrCode)) {
                txnResponse.setErrCode(respErrCode);
            }
            // Header ids are read last and are required.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                txnResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                txnResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return txnResponse;
        }
        ErrorLogger.getInstance().logInfo("RespGetTxn Response ", new Gson().toJson(txnResponse));
        return txnResponse;
    }

    /**
     * Parses RespPay when only the outcome matters. It keeps the result, an error from the root
     * Resp and the Head ids. Exceptions are swallowed without logging.
     */
    public ResultStatus parsePayResponse(String response) {
        ResultStatus payResponse = new ResultStatus();
        try {
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespPay");
            if (getResultCode(respObj).equalsIgnoreCase("SUCCESS")) {
                payResponse.setSuccess(true);
            } else {
                payResponse.setSuccess(false);
                // The error comes from the root Resp, since this layout has no ResDetails.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    payResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    payResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Unlike parsePaySyncResponse, msgId here comes from Head rather than from Txn.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                payResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                payResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            // parsing failures return the partially filled response
        }
        return payResponse;
    }

    /**
     * Parses RespGetMeta into TspInfo. It reads the result and error, then the Tag entries under
     * Resp.Meta, and no header. Exceptions are logged and the partial result returned, and a full
     * parse is logged as JSON.
     */
    public TspInfo parseMetaResponse(String response) {
        TspInfo metaResponse = new TspInfo();
        try {
            JSONObject respObj = XML.toJSONObject(response).getJSONObject("ns2:RespGetMeta");
            if (getResultCode(respObj).equalsIgnoreCase("SUCCESS")) {
                metaResponse.setSuccess(true);
            } else {
                metaResponse.setSuccess(false);
                // The error is read from the root Resp, which also holds the Meta element read
                // next.
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    metaResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    metaResponse.setErrCode(errMap.get("errCode"));
                }
            }
            // Tag must be an array. A single Tag converts to an object and getJSONArray throws, so
            // the result returns with success set but no tsp fields.
            List<AccountDetail> tagList = new Gson().fromJson(String.valueOf(respObj.getJSONObject("Resp").getJSONObject("Meta").getJSONArray("Tag")), new TypeToken<List<AccountDetail>>() {}.getType());
            // Each tag's key is matched ignoring case against tspName, tspVpa and
            // tspWalletAddress; other tags are ignored, and a repeated key keeps its last value.
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).getKey().equalsIgnoreCase("tspName")) {
                    metaResponse.setTspName(tagList.get(i).getValue());
                }
                if (tagList.get(i).getKey().equalsIgnoreCase("tspVpa")) {
                    metaResponse.setTspVpa(tagList.get(i).getValue());
                }
                if (tagList.get(i).getKey().equalsIgnoreCase("tspWalletAddress")) {
                    metaResponse.setTspWalletAddress(tagList.get(i).getValue());
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return metaResponse;
        }
        ErrorLogger.getInstance().logInfo("Meta Response: ", new Gson().toJson(metaResponse));
        return metaResponse;
    }

    /**
     * Parses a RespPay that carries payer details under ResDetails.Payer. It reads the result,
     * Transactions, the error, an optional Amount with denominations, one credential under Payer
     * and the header. Payer.Transactions is read before the result branch, so it must exist on
     * both outcomes. Exceptions are logged, and a full parse is logged as JSON.
     */
    public PayResponse parseCollectPayResponse(String response) {
        PayResponse payResponse = new PayResponse();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:RespPay"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:RespPay");
            // Transactions is deserialized before the result is acted on; a reply without it
            // throws with nothing stored.
            TransactionsWrapper transactionsWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Transactions")), TransactionsWrapper.class);
            TransactionRecord transaction;
            if (result.equalsIgnoreCase("SUCCESS")) {
                payResponse.setSuccess(true);
                // A successful reply keeps the detail fields of the transaction, while a failed
                // one keeps only the summary fields from parseTransactions.
                transaction = parseTransactions(transactionsWrapper, true);
            } else {
                payResponse.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    payResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    payResponse.setErrCode(errMap.get("errCode"));
                }
                transaction = parseTransactions(transactionsWrapper, false);
            }
            // The payer transaction is set on both outcomes, after the error fields.
            payResponse.setPayerTransaction(transaction);
            // Amount is optional, but when present value, curr and Denominations.Denomination must
            // exist.
            if (respObj.getJSONObject("ResDetails").getJSONObject("Payer").has("Amount")) {
                String txnAmount = respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Amount").getString("value");
                String currency = respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Amount").getString("curr");
                payResponse.getAmount().setAmount(txnAmount);
                payResponse.getAmount().setCurrency(currency);
                Object denominationObj = respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Amount").getJSONObject("Denominations").get("Denomination");
                // serials starts empty, so a lone Denomination without serialNumbers adds a null
                // serial list instead of throwing. Array entries instead use getSerialNumbers
                // directly.
                String serials = "";
                if (denominationObj instanceof JSONArray) {
                    DenominationList denominationList = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Amount").getJSONObject("Denominations")), DenominationList.class);
                    for (int i = 0; i < denominationList.getItems().size(); i++) {
                        Denomination denomination = denominationList.getItems().get(i);
                        String count = !TextUtils.isEmpty(denomination.getCount()) ? denomination.getCount() : "";
                        String value = !TextUtils.isEmpty(denomination.getValue()) ? denomination.getValue() : "";
                        // Same cleanup as elsewhere: "['S1','S2']" gives [S1, S2].
                        String denominationSerials = denomination.getSerialNumbers().replaceAll("^\\[|]$", "").replaceAll("'", "");
                        ArrayList<String> serialNumbers = !TextUtils.isEmpty(denominationSerials) ? new ArrayList<>(Arrays.asList(denominationSerials.split(","))) : null;
                        payResponse.getAmount().addValue(value, count, serialNumbers);
                    }
                } else if (denominationObj instanceof JSONObject) {
                    JSONObject denominationJson = (JSONObject) denominationObj;
                    // serialNumbers is optional only for a lone Denomination; value and count are
                    // still required.
                    if (denominationJson.has("serialNumbers")) {
                        serials = denominationJson.getString("serialNumbers").replaceAll("^\\[|]$", "").replaceAll("'", "");
                    }
                    if (!TextUtils.isEmpty(serials)) {
                        ArrayList<String> serialNumbers = new ArrayList<>(Arrays.asList(serials.split(",")));
                        payResponse.getAmount().addValue(denominationJson.getString("value"), denominationJson.getString("count"), serialNumbers);
                    } else {
                        payResponse.getAmount().addValue(denominationJson.getString("value"), denominationJson.getString("count"), null);
                    }
                }
            }
            // Credentials are read from the Payer branch. A single Cred of type TOKEN sets
            // changeTokens and one of type SIGN sets signCred, so at most one of the two is set.
            HashMap<String, String> credDataMap = getCredDataMap("Payer", respObj);
            if (credDataMap.get("TOKEN") != null) {
                payResponse.setChangeTokens(credDataMap.get("TOKEN"));
            }
            if (credDataMap.get("SIGN") != null) {
                payResponse.setSignCred(credDataMap.get("SIGN"));
            }
            // The header is required and read last; a missing Head keeps the transaction and
            // amount but skips the info log.
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                payResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                payResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return payResponse;
        }
        ErrorLogger.getInstance().logInfo("ReqPay Collect Pay Response", new Gson().toJson(payResponse));
        return payResponse;
    }

    /**
     * Parses a reply whose root element is ns2:ReqPayAck, using the Payer layout of
     * parseCollectPayResponse without the Amount step. Payer.Transactions must exist on both
     * outcomes, and the TOKEN or SIGN credential comes from Payer.Creds. Exceptions are logged,
     * and a full parse is logged as JSON.
     */
    public PayResponse parsePayAckResponse(String response) {
        PayResponse payResponse = new PayResponse();
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(response);
            // The root name differs from parseCollectPayResponse, so a RespPay document passed
            // here fails this lookup.
            String result = getResultCode(xmlJSONObj.getJSONObject("ns2:ReqPayAck"));
            JSONObject respObj = xmlJSONObj.getJSONObject("ns2:ReqPayAck");
            // Transactions is read before the result branch and passed to parseTransactions with a
            // detail flag that depends on the outcome.
            TransactionsWrapper transactionsWrapper = new Gson().fromJson(String.valueOf(respObj.getJSONObject("ResDetails").getJSONObject("Payer").getJSONObject("Transactions")), TransactionsWrapper.class);
            TransactionRecord transaction;
            if (result.equalsIgnoreCase("SUCCESS")) {
                payResponse.setSuccess(true);
                transaction = parseTransactions(transactionsWrapper, true);
            } else {
                payResponse.setSuccess(false);
                HashMap<String, String> errMap = getMessageAndErrorCode(respObj.getJSONObject("ResDetails").getJSONObject("Resp"));
                if (!TextUtils.isEmpty(errMap.get("msg"))) {
                    payResponse.setMessage(errMap.get("msg"));
                }
                if (!TextUtils.isEmpty(errMap.get("errCode"))) {
                    payResponse.setErrCode(errMap.get("errCode"));
                }
                transaction = parseTransactions(transactionsWrapper, false);
            }
            payResponse.setPayerTransaction(transaction);
            // Reads ResDetails.Payer.Creds.Cred; a missing path throws after the transaction is
            // set and skips the header.
            HashMap<String, String> credDataMap = getCredDataMap("Payer", respObj);
            if (credDataMap.get("TOKEN") != null) {
                payResponse.setChangeTokens(credDataMap.get("TOKEN"));
            }
            if (credDataMap.get("SIGN") != null) {
                payResponse.setSignCred(credDataMap.get("SIGN"));
            }
            HashMap<String, String> headerDataMap = getHeaderMap(respObj.getJSONObject("Head"));
            if (!TextUtils.isEmpty(headerDataMap.get("orgId"))) {
                payResponse.setOrgId(headerDataMap.get("orgId"));
            }
            if (!TextUtils.isEmpty(headerDataMap.get("msgId"))) {
                payResponse.setMsgId(headerDataMap.get("msgId"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return payResponse;
        }
        ErrorLogger.getInstance().logInfo("ReqPay Collect Response : ", new Gson().toJson(payResponse));
        return payResponse;
    }

    /**
     * Parses RespGetAllTxn into PayDetails in the same way as parseGetCollectResponse. The one
     * difference is that the transaction time comes from the createdAt key instead of TxnTime. On
     * failure the errCode is the API_CALL_FAILURE constant. The Head ids are optional.
     */
    public PayDetails parseGetAllTxnResponse(String response) {
        PayDetails txnDetails = new PayDetails();
        try {
            JSONObject respGetTransactionsObj = XML.toJSONObject(response);
            // The result is read straight from ResDetails.Resp, so a reply without it throws into
            // the catch.
            if (respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("Resp").getString("result").equalsIgnoreCase("SUCCESS")) {
                txnDetails.setSuccess(true);
                // Transactions must exist under User and is parsed only as an object. An empty
                // element converts to a string and leaves the list empty while success stays true.
                if (respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("User").get("Transactions") instanceof JSONObject) {
                    Object obj = respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").get("Transaction");
                    if (obj instanceof JSONObject) {
                        // A lone Transaction is read into a ParamList whose items are used
                        // directly.
                        ParamList dataItemObject = new Gson().fromJson(respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").getJSONObject("Transaction").toString(), ParamList.class);
                        TxnDetail txnDetailsTemp = new TxnDetail();
                        for (int j = 0; j < dataItemObject.getItems().size(); j++) {
                            if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnId")) {
                                txnDetailsTemp.setTxnId(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnAmount")) {
                                txnDetailsTemp.setAmount(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnStatus")) {
                                txnDetailsTemp.setStatus(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnType")) {
                                txnDetailsTemp.setTxnType(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("TxnRemark")) {
                                txnDetailsTemp.setRemarks(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                txnDetailsTemp.setFromWalletAddress(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("fromName")) {
                                txnDetailsTemp.setFromName(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("toWalletAddress")) {
                                txnDetailsTemp.setToWalletAddress(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("toName")) {
                                txnDetailsTemp.setPayeeName(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("payeeVpa")) {
                                txnDetailsTemp.setPayeeVpa(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("payerVpa")) {
                                txnDetailsTemp.setPayerVpa(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("createdAt")) {
                                txnDetailsTemp.setTxnTime(dataItemObject.getItems().get(j).getValue());
                            } else if (dataItemObject.getItems().get(j).getKey().equalsIgnoreCase("tokens")) {
                                txnDetailsTemp.setTokens(dataItemObject.getItems().get(j).getValue());
                            }
                        }
                        // One TxnDetail is added for the lone transaction, even when none of its
                        // keys matched.
                        txnDetails.addTxnDetail(txnDetailsTemp);
                    } else if (obj instanceof JSONArray) {
                        // Converting the transactions to a list
                        Type transactionType = new TypeToken<List<ParamList>>() {
                        }.getType();
                        // The array is fetched again with getJSONArray and read through the
                        // TypeToken as a list of ParamList entries.
                        JSONArray dataItemArray = respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("User").getJSONObject("Transactions").getJSONArray("Transaction");
                        List<ParamList> dataItemArrayList = new Gson().fromJson(String.valueOf(dataItemArray), transactionType);
                        for (int i = 0; i < dataItemArrayList.size(); i++) {
                            TxnDetail txnDetail = new TxnDetail();
                            for (int j = 0; j < dataItemArrayList.get(i).getItems().size(); j++) {
                                if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnId")) {
                                    txnDetail.setTxnId(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnAmount")) {
                                    txnDetail.setAmount(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnStatus")) {
                                    txnDetail.setStatus(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnType")) {
                                    txnDetail.setTxnType(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("TxnRemark")) {
                                    txnDetail.setRemarks(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("fromWalletAddress")) {
                                    txnDetail.setFromWalletAddress(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("fromName")) {
                                    txnDetail.setFromName(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("toWalletAddress")) {
                                    txnDetail.setToWalletAddress(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("toName")) {
                                    txnDetail.setPayeeName(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("payeeVpa")) {
                                    txnDetail.setPayeeVpa(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("payerVpa")) {
                                    txnDetail.setPayerVpa(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("createdAt")) {
                                    txnDetail.setTxnTime(dataItemArrayList.get(i).getItems().get(j).getValue());
                                } else if (dataItemArrayList.get(i).getItems().get(j).getKey().equalsIgnoreCase("tokens")) {
                                    txnDetail.setTokens(dataItemArrayList.get(i).getItems().get(j).getValue());
                                }
                            }
                            // Each array entry adds one TxnDetail, in server order.
                            txnDetails.addTxnDetail(txnDetail);
                        }
                    }
                }
            } else {
                txnDetails.setSuccess(false);
                // msg is copied only when its converted value is a String; a msg turned into a
                // number by XML conversion is skipped.
                if (respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("Resp").get("msg") instanceof String) {
                    txnDetails.setMessage(respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("ResDetails").getJSONObject("Resp").getString("msg"));
                }
                // The server's errCode is not read; this constant is stored instead.
                txnDetails.setErrCode("" + ErrorCodes.API_CALL_FAILURE);
            }
            // Head is optional, but when present both orgId and msgId must exist, or the catch
            // returns the partial result.
            if (respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").has("Head")) {
                txnDetails.setOrgId(respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("Head").getString("orgId"));
                txnDetails.setMsgId(respGetTransactionsObj.getJSONObject("ns2:RespGetAllTxn").getJSONObject("Head").getString("msgId"));
            }
        } catch (Exception e) {
            // Unlike parseGetCollectResponse, this catch only logs. success keeps the value set
            // before the failure, so a success reply that failed on its transactions still reports
            // success.
            ErrorLogger.getInstance().logException(e);
            return txnDetails;
        }
        ErrorLogger.getInstance().logInfo("Get Transaction Response : ", new Gson().toJson(txnDetails));
        return txnDetails;
    }

}
