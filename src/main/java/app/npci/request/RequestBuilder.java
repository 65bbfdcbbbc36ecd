/*
 * Builds the XML request messages of a token and payment schema as strings. Each public build
 * method starts from a literal template full of @-prefixed placeholders and runs fillHeader on it
 * first. It then chains fill helpers, each returning a new string with some placeholders replaced;
 * most values pass through escapeXml. Most builders also call fillDeviceInfo, and the payment
 * builders add transaction, party, account, identity, credential and amount blocks through shared
 * helpers. Nothing is kept between calls except the lazily created shared instance, and the
 * timestamp and app code come from CLUtilities at call time. Because String.replace rewrites every
 * occurrence and escapeXml leaves @ alone, fill order matters: a placeholder that is a prefix of
 * another must be replaced after it, a value inserted early that contains placeholder text can be
 * rewritten later, and a fill that skips a null leaves its placeholder in the output.
 */
package app.npci.request;

import java.util.List;

import org.elnenor.token.network.model.DisputeDetails;
import org.elnenor.token.utils.CLUtilities;

import app.model.transfer.AddressInfo;
import app.model.transfer.Amount;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.ContactDetails;
import app.model.transfer.CredentialBlock;
import app.model.transfer.CustomerDetails;
import app.model.transfer.CustomerInfo;
import app.model.transfer.DataItem;
import app.model.transfer.DeRegInfo;
import app.model.transfer.EmptyEntry;
import app.model.transfer.EmptyPayload;
import app.model.transfer.MerchantInfo2;
import app.model.transfer.Placeholder;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.SerializableMarker;
import app.model.transfer.SessionHolder;
import app.model.transfer.TextValue;
import app.model.transfer.TransactionDetails;
import app.model.transfer.ValueCount;
import app.model.transfer.VerifiedIdentity;

import account.AccountDetail;

/**
 * The class declares no instance fields, so the shared object from getInstance behaves exactly
 * like a fresh one. Every output depends only on the method arguments plus the timestamp and app
 * code read from CLUtilities during the call.
 */
public class RequestBuilder {
    /**
     * Public and static, so code elsewhere can assign it directly; getInstance then returns
     * whatever was assigned as long as it is non-null, and only creates a new builder while the
     * field is null.
     */
    public static RequestBuilder objRequestBuilder;

    /**
     * Lazy creation: the null check means the first call constructs the builder and stores it in
     * the static field, and later calls return that same object without constructing another.
     */
    public static RequestBuilder getInstance() {
        if (objRequestBuilder == null) {
            objRequestBuilder = new RequestBuilder();
        }
        return objRequestBuilder;
    }

    /**
     * Fill order is header (message id and current timestamp), then device tags with an empty
     * prefix, then the three user Details. The template wraps the tags in a Device element rather
     * than DeviceInfo, but the placeholder names match, so fillDeviceInfo fills them the same way.
     */
    public String buildUserRegReq(String msgid, TransactionDetails objDeviceInfo, MerchantInfo2 merchantInfo) {
        return fillUserRegDetails(fillDeviceInfo(
                fillHeader("<token:ReqUserReg xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><Device><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></Device><Details><Detail name=\"name\" value=\"@name\"/><Detail name=\"mobile\" value=\"@mobile\"/><Detail name=\"type\" value=\"@walletType\"/></Details></User></ReqDetails></token:ReqUserReg>",
                        msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), merchantInfo);
    }

    public final String fillUserRegDetails(String details, MerchantInfo2 merchantInfo) {
        return details.replace("@name", escapeXml(merchantInfo.getTitle())).replace("@mobile", escapeXml(merchantInfo.getSubtitle())).replace("@walletType", escapeXml(merchantInfo.getUrl()));
    }

    /**
     * The steps run header, device, KYC details, then the Aadhaar number into the Datacode text.
     */
    public String buildUserKycReq(String msgid, TransactionDetails objDeviceInfo, Placeholder objCredentials, String aadharDetails) {
        // prodType="PSO" is literal in the Head element and fillHeader does not touch it. The
        // Aadhaar number lands as element text inside Datacode, still escaped, and aadharDetails
        // must be non-null for the final replace to succeed.
        return fillAadhaarNumber(fillKycDetails(fillDeviceInfo(fillHeader("<token:ReqUserKyc xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/> <Detail name=\"country\" value=\"@country\"/><Detail name=\"kycType\" value=\"@kycType\"/><Detail name=\"aadhaarConsent\" value=\"@aadhaarConsent\"/></Details><Creds><Cred type=\"AADHAAR\" subType=\"NUMBER\"> <Datacode>@aadhaarNumber</Datacode></Cred></Creds></User></ReqDetails></token:ReqUserKyc>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), objCredentials), aadharDetails);
    }

    public final String fillAadhaarNumber(String an, String adhaarcode) {
        an = an.replace("@aadhaarNumber", escapeXml(adhaarcode));
        return an;
    }

    /**
     * After the shared header and device fills, the mobile argument becomes the single userId
     * Detail. The escaped mobile must be non-null, since the replace is unguarded.
     */
    public String buildGetBankListReq(String msgid, TransactionDetails objDeviceInfo, String mobile) {
        return fillDeviceInfo(fillHeader("<token:ReqGetBankList xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo> <Details> <Detail name=\"userId\" value=\"@userId\"/> </Details></User></ReqDetails></token:ReqGetBankList>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(mobile));
    }

    public String buildLinkAccountReq(String msgid, TransactionDetails objDeviceInfo, ContactDetails objBank, String mobile) {
        return fillLinkAccountDetails(fillDeviceInfo(fillHeader("<token:ReqLinkAccount xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"walletAddress\" value=\"@walletAddress\"/><Detail name=\"vpa\" value=\"@vpa\"/><Detail name=\"accountId\" value=\"@accountId\"/><Detail name=\"mobile\" value=\"@mobile\"/></Details><Creds><Cred type=\"BANK\" subType=\"DETAILS\"><Datacode>@debitCardDetails</Datacode></Cred></Creds></User></ReqDetails></token:ReqLinkAccount>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), objBank).replace("@debitCardDetails", escapeXml(mobile));
    }

    public final String fillLinkAccountDetails(String linkdetails, ContactDetails bank) {
        linkdetails = linkdetails.replace("@userId", escapeXml(bank.getIssuer()));
        linkdetails = linkdetails.replace("@vpa", escapeXml(bank.getBankCode()));
        linkdetails = linkdetails.replace("@walletAddress", escapeXml(bank.getAadhaar()));
        linkdetails = linkdetails.replace("@accountId", escapeXml(bank.getMobile()));
        linkdetails = linkdetails.replace("@mobile", escapeXml(bank.getEmail()));
        return linkdetails;
    }

    /**
     * The only party data is the mobile Detail, filled after the device tags; a null mobile makes
     * the final replace throw NullPointerException.
     */
    public String buildGetLinkedAccountsReq(String msgid, TransactionDetails objDeviceInfo, String mobile) {
        return fillDeviceInfo(fillHeader("<token:ReqGetLinkedAccounts xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"mobile\" value=\"@mobile\"/></Details></User></ReqDetails></token:ReqGetLinkedAccounts>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@mobile", escapeXml(mobile));
    }

    public String buildGetMetaReq(String msgid, BankAccountDetails objTxnDetails) {
        return fillTxnDetails(fillHeader("<token:ReqGetMeta xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\" /><Txn id=\"@id\" note=\"@note\"  refId=\"@refId\" refUrl=\"@refUrl\" ts=\"@ts\"  type=\"@txnType\" /></token:ReqGetMeta>", msgid, CLUtilities.getInstance().getCurrentTimestamp()), objTxnDetails);
    }

    /**
     * isRooted takes its value from the session holder's token.
     */
    public String buildCreateDeviceReq(String msgid, TransactionDetails objTxnDetails, SessionHolder objSessionHolder) {
        // The Strategies block holds one isRooted Detail. Because the token is escaped and
        // inserted with an unguarded replace, a null token from the session holder throws
        // NullPointerException after all device tags are already filled.
        return fillDeviceInfo(fillHeader("<token:ReqCreateDevice xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Strategies> <Strategy><Detail name=\"isRooted\" value=\"@isRooted\"/></Strategy></Strategies></User></ReqDetails></token:ReqCreateDevice>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objTxnDetails, "").replace("@isRooted", escapeXml(objSessionHolder.getToken()));
    }

    public String buildPinReq(String msgid, TransactionDetails objDeviceInfo, String mobile, String type, String newPIN) {
        return fillDeviceInfo(fillHeader("<token:ReqPIN xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"type\" value=\"@type\"/></Details><Creds><Cred type=\"PIN\" subType=\"NEWPIN\"><Datacode>@newPin</Datacode></Cred></Creds></User></ReqDetails></token:ReqPIN>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(mobile)).replace("@type", escapeXml(type)).replace("@newPin", escapeXml(newPIN));
    }

    /**
     * Same shape as buildPinReq with one more Detail: the kycType argument becomes kycStatus. All
     * four string arguments must be non-null.
     */
    public String buildPinKycReq(String msgid, TransactionDetails objDeviceInfo, String mobile, String type, String kycType, String newPIN) {
        return fillDeviceInfo(fillHeader("<token:ReqPIN xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"type\" value=\"@type\"/><Detail name=\"kycStatus\" value=\"@kycStatus\"/></Details><Creds><Cred type=\"PIN\" subType=\"NEWPIN\"><Datacode>@newPin</Datacode></Cred></Creds></User></ReqDetails></token:ReqPIN>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(mobile)).replace("@type", escapeXml(type)).replace("@kycStatus", escapeXml(kycType)).replace("@newPin", escapeXml(newPIN));
    }

    public String buildGetBankAccountsReq(String msgid, TransactionDetails objDeviceInfo, String userId, CredentialBlock objCredential) {
        // The Head version is written as a literal 2.0, so fillHeader's @ver step finds nothing.
        // The OS tag uses @OS instead of @OPSYS, which fillDeviceInfo fills through its separate
        // @OS step with the same timestamp getter value.
        return fillBankDetails(fillDeviceInfo(fillHeader("<token:ReqGetBankAccounts xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"2.0\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"mobile\" value=\"@mobile\"/><Detail name=\"linkedToVpa\" value=\"@linkedToVpa\"/><Detail name=\"bankId\" value=\"@bankid\"/></Details></User></ReqDetails></token:ReqGetBankAccounts>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), userId, objCredential);
    }

    public final String fillBankDetails(String bankDetails, String userId, CredentialBlock objCredential) {
        bankDetails = bankDetails.replace("@mobile", escapeXml(userId));
        bankDetails = bankDetails.replace("@linkedToVpa", escapeXml(objCredential.getVpa()));
        return bankDetails.replace("@bankid", escapeXml(objCredential.getBankId()));
    }

    /**
     * selfInitiated=false, type COLLECT and status PENDING are literal in the template; only
     * userId and vpa come from the arguments, each escaped and each required to be non-null.
     */
    public String buildGetCollectReq(String msgid, TransactionDetails objDeviceInfo, String mobile, String vpa) {
        return fillDeviceInfo(fillHeader("<token:ReqGetCollect xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo> <Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"vpa\" value=\"@vpa\"/><Detail name=\"selfInitiated\" value=\"false\"/><Detail name=\"type\" value=\"COLLECT\"/><Detail name=\"status\" value=\"PENDING\"/></Details></User></ReqDetails></token:ReqGetCollect>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(mobile)).replace("@vpa", escapeXml(vpa));
    }

    public String buildPayTxnReq(
            String msgid,
            TransactionDetails objDeviceInfo,
            Amount amount,
            List<DataItem> objDataItem,
            BankAccountDetails objTxnDetails,
            BankGroup bankGroup,
            VerifiedIdentity objInfo,
            ResponseEnvelope payerAddr,
            CustomerDetails payeeDetails,
            String currTs
    ) {

        // @AMOUNT appears twice, once inside the Payer and once inside the Payee, so the single
        // fillAmountBlock call writes the same Amount element in both. @INFO, @PAYERAC and @CREDS
        // each appear once, all inside the Payer.
        String template =
                "<token:ReqPay xmlns:token=\"http://elnenor.org/token/schema/\">"
                        + "<Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\" />"
                        + "<Txn id=\"@id\" note=\"@note\"  custRef=\"@custRef\" "
                        + "refId=\"@refId\" refUrl=\"@refUrl\" ts=\"@ts\"  type=\"@txnType\"  "
                        + "initiationMode=\"@initiationMode\"  purpose=\"@purpose\" />"
                        + "<Payer addr=\"@PayerAddr\" name=\"@PayerName\"  seqNum=\"@PayerSeqNum\" "
                        + "type=\"@PayerType\" code=\"@PayerCode\" kycType=\"@KYCType\">"
                        + "<Device><Tag name=\"MOBILE\" value=\"@MOBILE\"/>"
                        + "<Tag name=\"LOCATION\" value=\"@LOCATION\"/>"
                        + "<Tag name=\"IP\" value=\"@IP\"/>"
                        + "<Tag name=\"TYPE\" value=\"@DEVICETYPE\"/>"
                        + "<Tag name=\"ID\" value=\"@ID\"/>"
                        + "<Tag name=\"OS\" value=\"@OPSYS\"/>"
                        + "<Tag name=\"APP\" value=\"@APP\"/>"
                        + "<Tag name=\"GEOCODE\" value=\"@GEOCODE\"/>"
                        + "<Tag name=\"CAPABILITY\" value=\"@CAPABILITY\" /></Device>"
                        + "@INFO@AMOUNT@PAYERAC"
                        + "@CREDS</Payer>"
                        + "<Payees><Payee addr=\"@PayeeAddr\" name=\"@PayeeName\"  "
                        + "seqNum=\"@PayeeSeqNum\" type=\"@PayeeType\" code=\"@PayeeCode\" >"
                        + " @AMOUNT "
                        + "</Payee></Payees></token:ReqPay>";

        // Unlike most builders, the timestamp is the caller's currTs instead of a fresh
        // CLUtilities value. Since fillHeader replaces every @ts, the Head ts and the Txn ts both
        // become currTs.
        String xml = fillHeader(template, msgid, currTs);
        // Fills the Txn attributes and, only when getEmail is non-empty, the MOBILE device tag;
        // with an empty email, @MOBILE stays in the output because fillDeviceInfo never handles
        // it.
        xml = fillTxnDetails(xml, objTxnDetails);
        // The Payer device block here has no ISP, OSVERSION, MANUFACTURER, MODEL, PACKAGENAME or
        // MVERSION tags, so those steps of fillDeviceInfo find nothing to replace.
        xml = fillDeviceInfo(xml, objDeviceInfo, "");
        // Writes the payer's Ac element at @PAYERAC; the template has no @PAYEEAC, so no payee
        // account block is produced.
        xml = fillBankGroupAccounts(xml, bankGroup, "PAYER");
        xml = fillIdentityInfo(xml, objInfo);
        // An empty credential list removes @CREDS entirely, so the Payer element then ends right
        // after the payer Ac block.
        xml = fillCreds(xml, objDataItem);
        xml = fillPayerAddress(xml, payerAddr);
        xml = fillPayeeDetails(xml, payeeDetails);
        // Runs last and replaces both @AMOUNT occurrences with identical blocks built from the one
        // Amount argument.
        xml = fillAmountBlock(xml, amount);

        return xml;
    }

    /**
     * Builds one Cred element per DataItem, each with a Data child whose code and ki attributes
     * and text come from item.getData(). For example, one item with type PIN and subType MPIN
     * yields <Creds><Cred type="PIN" subType="MPIN"><Data code="..." ki="...">name</Data></Cred>
     * </Creds>, and an empty list yields an empty string.
     */
    public final String fillCreds(String xml, List<DataItem> objDataItem) {
        int size = objDataItem.size();
        String creds = "";
        if (size > 0) {
            creds = "".concat("<Creds>");
        }
        for (DataItem item : objDataItem) {
            creds = creds.concat("<Cred type=\"" + escapeXml(String.valueOf(item.getType())) + "\" subType=\"" + escapeXml(String.valueOf(item.getSubType())) + "\">")
                    .concat("<Data code=\"" + escapeXml(String.valueOf(item.getData().getCode())) + "\" ki=\"" + escapeXml(String.valueOf(item.getData().getKeyIdentifier())) + "\">" + escapeXml(String.valueOf(item.getData().getName())) + "</Data>")
                    .concat("</Cred>");
        }
        // The closing tag is appended only when the list is non-empty, mirroring the opening tag
        // added above, so the pair stays balanced; the four spaces before </Creds> become part of
        // the output.
        return xml.replace("@CREDS", objDataItem.size() > 0 ? creds.concat("    </Creds>") : creds);
    }

    /**
     * Fill order from the innermost call: header, device with prefix Payer, payer party, amount,
     * device with prefix Payee, payee party. The payer section of this template holds Details and
     * Amount but no DeviceInfo, so the device tags come only from objPayeeDeviceInfo, and the
     * payer walletAddress is a literal empty value.
     */
    public String buildPayCollectReq(String msgid, TransactionDetails objDeviceInfo, CustomerInfo objPayerDetails, Amount objAmountDetails, TransactionDetails objPayeeDeviceInfo, CustomerInfo objPayeeDetails) {
        return fillPartyDetails(fillDeviceInfo(fillAmount(fillPartyDetails(fillDeviceInfo(fillHeader("<token:ReqPay  xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"COLLECT\"><Payer><Details><Detail name=\"userId\" value=\"@PayerUserId\"/><Detail name=\"name\" value=\"@PayerName\"/><Detail name=\"remarks\" value=\"@PayerRemarks\"/><Detail name=\"walletAddress\" value=\"\"/><Detail name=\"tranferAmount\" value=\"@PayerTranferAmount\"/><Detail name=\"vpa\" value=\"@PayerVpa\"/><Detail name=\"type\" value=\"COLLECT\"/></Details><Amount value=\"@amount\" curr=\"@currency\"><Denominations>@denominationEntries</Denominations></Amount></Payer><Payee><DeviceInfo><Tag name=\"DEVICEID\" value=\"@PayeeDEVICEID\"/><Tag name=\"GEOCODE\" value=\"@PayeeGEOCODE\"/><Tag name=\"LOCATION\" value=\"@PayeeLOCATION\" /><Tag name=\"IP\" value=\"@PayeeIP\"/><Tag name=\"TYPE\" value=\"@PayeeDEVICETYPE\"/><Tag name=\"ID\" value=\"@PayeeID\"/><Tag name=\"OS\" value=\"@PayeeOPSYS\"/><Tag name=\"APP\" value=\"@PayeeAPP\"/><Tag name=\"CAPABILITY\" value=\"@PayeeCAPABILITY\"/><Tag name=\"ISP\" value=\"@PayeeISP\"/><Tag name=\"OSVERSION\" value=\"@PayeeOSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@PayeeMANUFACTURER\"/><Tag name=\"MODEL\" value=\"@PayeeMODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PayeePACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@PayeeMVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@PayeeUserId\"/><Detail name=\"name\" value=\"@PayeeName\"/><Detail name=\"remarks\" value=\"@PayeeRemarks\"/><Detail name=\"walletAddress\" value=\"@PayeeWalletAddress\"/><Detail name=\"tranferAmount\" value=\"@PayeeTranferAmount\"/><Detail name=\"vpa\" value=\"@PayeeVpa\"/><Detail name=\"type\" value=\"COLLECT\"/></Details></Payee></ReqDetails></token:ReqPay>",
                        msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "Payer"), objPayerDetails, "Payer"), objAmountDetails), objPayeeDeviceInfo, "Payee"), objPayeeDetails, "Payee");
    }

    public String buildPayApproveReq(String msgid, TransactionDetails objDeviceInfo, CustomerInfo objPayerDetails, Amount objAmountDetails, EmptyPayload objApproveInfo, CustomerInfo objPayeeDetails, EmptyEntry objApproveDetails) {
        // The single @type replace sets the type Detail of both payer and payee to the payer's
        // type. Prefixed fills keep the parties apart: @PayerUserId and @PayeeUserId are distinct
        // strings, so the Payer pass never touches payee placeholders.
        String requestString = fillAmount(fillPartyDetails(fillDeviceInfo(fillHeader("<token:ReqPay xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"COLLECT\"><Payer><DeviceInfo><Tag name=\"DEVICEID\" value=\"@PayerDEVICEID\"/><Tag name=\"GEOCODE\" value=\"@PayerGEOCODE\"/><Tag name=\"LOCATION\" value=\"@PayerLOCATION\" /><Tag name=\"IP\" value=\"@PayerIP\"/><Tag name=\"TYPE\" value=\"@PayerDEVICETYPE\"/><Tag name=\"ID\" value=\"@PayerID\"/><Tag name=\"OS\" value=\"@PayerOPSYS\"/><Tag name=\"APP\" value=\"@PayerAPP\"/><Tag name=\"CAPABILITY\" value=\"@PayerCAPABILITY\"/><Tag name=\"ISP\" value=\"@PayerISP\"/><Tag name=\"OSVERSION\" value=\"@PayerOSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@PayerMANUFACTURER\"/><Tag name=\"MODEL\" value=\"@PayerMODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PayerPACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@PayerMVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@PayerUserId\"/><Detail name=\"name\" value=\"@PayerName\"/><Detail name=\"remarks\" value=\"@PayerRemarks\"/><Detail name=\"walletAddress\" value=\"@PayerWalletAddress\"/><Detail name=\"tranferAmount\" value=\"@PayerTranferAmount\"/><Detail name=\"vpa\" value=\"@PayerVpa\"/><Detail name=\"type\" value=\"@type\"/></Details><Amount value=\"@amount\" curr=\"@currency\"><Denominations>@denominationEntries</Denominations></Amount><Creds> <Cred type=\"PIN\" subType=\"TPIN\"><Datacode>@pin</Datacode></Cred><Cred type=\"TOKEN\" subType=\"TPIN\"><Datacode>@token</Datacode></Cred><Cred type=\"SIGN\" subType=\"\"><Datacode>@PayerSign</Datacode></Cred></Creds></Payer><Payee><DeviceInfo><Tag name=\"DEVICEID\" value=\"@PayeeDEVICEID\"/><Tag name=\"GEOCODE\" value=\"@PayeeGEOCODE\"/><Tag name=\"LOCATION\" value=\"@PayeeLOCATION\" /><Tag name=\"IP\" value=\"@PayeeIP\"/><Tag name=\"TYPE\" value=\"@PayeeDEVICETYPE\"/><Tag name=\"ID\" value=\"@PayeeID\"/><Tag name=\"OS\" value=\"@PayeeOPSYS\"/><Tag name=\"APP\" value=\"@PayeeAPP\"/><Tag name=\"CAPABILITY\" value=\"@PayeeCAPABILITY\"/><Tag name=\"ISP\" value=\"@PayeeISP\"/><Tag name=\"OSVERSION\" value=\"@PayeeOSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@PayeeMANUFACTURER\"/><Tag name=\"MODEL\" value=\"@PayeeMODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PayeePACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@PayeeMVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@PayeeUserId\"/><Detail name=\"name\" value=\"@PayeeName\"/><Detail name=\"remarks\" value=\"@PayeeRemarks\"/><Detail name=\"walletAddress\" value=\"@PayeeWalletAddress\"/><Detail name=\"tranferAmount\" value=\"@PayeeTranferAmount\"/><Detail name=\"vpa\" value=\"@PayeeVpa\"/><Detail name=\"type\" value=\"@type\"/></Details><Creds><Cred type=\"SIGN\" subType=\"\"><Datacode>@PayeeSign</Datacode></Cred></Creds></Payee></ReqDetails></token:ReqPay>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "Payer"), objPayerDetails, "Payer").replace("@type", escapeXml(objPayerDetails.getType())), objAmountDetails);
        // getType must be non-null here, though the earlier @type replace would already have
        // thrown on null. Only when it equals APPROVE are @pin, @token and @PayerSign filled; for
        // any other type those placeholders stay in the output.
        if (objPayerDetails.getType().equals("APPROVE")) {
            requestString = fillApprovalDetails(requestString, objApproveInfo);
        }
        // The payee party is filled after the approval credentials; none of the Payee placeholders
        // overlaps @pin, @token or @PayerSign.
        requestString = fillPartyDetails(requestString, objPayeeDetails, "Payee");
        // Under the same APPROVE check, @PayeeSign is replaced with an empty string, leaving the
        // payee SIGN Datacode empty.
        if (objPayerDetails.getType().equals("APPROVE")) {
            requestString = fillApprovalInfo(requestString, objApproveDetails);
        }
        return requestString;
    }

    public final String fillPartyDetails(String details, CustomerInfo objPayeeDetails, String approve) {
        details = details.replace("@" + approve + "UserId", escapeXml(objPayeeDetails.getUserId()));
        details = details.replace("@" + approve + "Name", escapeXml(objPayeeDetails.getName()));
        details = details.replace("@" + approve + "Remarks", escapeXml(objPayeeDetails.getAmountText()));
        // A null or empty wallet address becomes an empty attribute value instead of leaving the
        // placeholder in place, so value="" is written either way when there is no address.
        if (objPayeeDetails.getWalletAddress() != null && !objPayeeDetails.getWalletAddress().isEmpty()) {
            details = details.replace("@" + approve + "WalletAddress", escapeXml(objPayeeDetails.getWalletAddress()));
        } else {
            details = details.replace("@" + approve + "WalletAddress", "");
        }
        details = details.replace("@" + approve + "TranferAmount", escapeXml(objPayeeDetails.getAmount()));
        return details.replace("@" + approve + "Vpa", escapeXml(objPayeeDetails.getVpa()));
    }

    /**
     * The payee of an approval signs nothing on the payer's phone, so its signature stays empty.
     */
    public final String fillApprovalInfo(String details, EmptyEntry objApproveInfo) {
        return details.replace("@PayeeSign", "");
    }

    public final String fillAmount(String details, Amount objAmountDetails) {
        details = details.replace("@amount", escapeXml(objAmountDetails.getAmount()));
        details = details.replace("@currency", escapeXml(objAmountDetails.getCurrency()));
        String valueCount = "";
        for (ValueCount objValueCount : objAmountDetails.getValues()) {
            valueCount = valueCount.concat("<Denomination value=\"" + escapeXml(String.valueOf(objValueCount.getValue())) + "\" count=\"" + escapeXml(String.valueOf(objValueCount.getCount())) + "\"/> ");
        }
        return details.replace("@denominationEntries", valueCount);
    }

    public final String fillAmountBlock(String xml, Amount objAmount) {
        String amountBlock = "".concat("<Amount value=\"" + escapeXml(String.valueOf(objAmount.getAmount())) + "\" curr=\"" + escapeXml(String.valueOf(objAmount.getCurrency())) + "\"><Denominations>");
        for (ValueCount objValueCount : objAmount.getValues()) {
            amountBlock = amountBlock.concat("<Denomination value=\"" + escapeXml(String.valueOf(objValueCount.getValue())) + "\" count=\"" + escapeXml(String.valueOf(objValueCount.getCount())) + "\"/>");
        }
        return xml.replace("@AMOUNT", amountBlock.concat("</Denominations></Amount>"));
    }

    /**
     * Reads the public pin, token and sign fields directly and fills the three payer credential
     * Datacodes; each field must be non-null or its replace throws.
     */
    public final String fillApprovalDetails(String details, EmptyPayload objApproveDetails) {
        details = details.replace("@pin", escapeXml(objApproveDetails.pin));
        details = details.replace("@token", escapeXml(objApproveDetails.token));
        return details.replace("@PayerSign", escapeXml(objApproveDetails.sign));
    }

    public String buildPayeeReq(String msgId, TransactionDetails info, BankGroup objBGroup, BankGroup payeeGroup, Amount objAmount, String message, CustomerDetails payeeDetails, ResponseEnvelope payerAddr, String currTs) {
        String xml = fillHeader("<token:ReqPay xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\" /><Txn id=\"@id\" note=\"@note\"  custRef=\"@custRef\" refId=\"@refId\" refUrl=\"@refUrl\" ts=\"@ts\"  type=\"@txnType\" purpose=\"51\"  initiationMode=\"@initiationMode\"/><Payees><Payee addr=\"@PayeeAddr\" name=\"@PayeeName\"  seqNum=\"@PayeeSeqNum\" type=\"@PayeeType\"><Device><Tag name=\"MOBILE\" value=\"@MOBILE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\"/><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"TELECOM\" value=\"@ISP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\" /></Device>@AMOUNT@PAYEEAC</Payee></Payees><Payer addr=\"@PayerAddr\" name=\"@PayerName\" seqNum=\"1\" type=\"ENTITY\">@AMOUNT@PAYERAC</Payer></token:ReqPay>", msgId, currTs);
        // A BankAccountDetails is assembled here only so fillTxnDetails can read it. Traced
        // through that method: email gives MOBILE, accountNumber (the message id) gives Txn id,
        // ifsc gives txnType and orgRespCode, city gives note, ref gives subType, pincode gives
        // custRef, bankName gives refCategory and postal gives initiationMode.
        BankAccountDetails txnDetails = new BankAccountDetails();
        txnDetails.setEmail(message);
        txnDetails.setAccountNumber(msgId);
        // With city also set to LOAD, the note fallback to the ifsc value is never used, and note
        // and txnType both come out as LOAD.
        txnDetails.setIfsc("LOAD");
        txnDetails.setCity("LOAD");
        txnDetails.setRef("LOAD");
        txnDetails.setPincode("0");
        txnDetails.setBankName("0");
        // branch feeds @refUrl and state feeds @refId, so the Txn element gets that refUrl and an
        // empty refId.
        txnDetails.setBranch("http://upi");
        txnDetails.setState("");
        txnDetails.setRemarks("00");
        txnDetails.setExtra(CLUtilities.getInstance().getAppCode());
        // holderName feeds @txnts; this template has no @txnts, and its Txn ts attribute was
        // already set to currTs by fillHeader.
        txnDetails.setHolderName(currTs);
        txnDetails.setPostal("56");
        xml = fillTxnDetails(xml, txnDetails);
        xml = fillDeviceInfo(xml, info, "");
        // The payee block is written before the payer block; each call targets its own
        // placeholder, @PAYEEAC or @PAYERAC, so the two cannot overwrite each other.
        xml = fillBankGroupAccounts(xml, payeeGroup, "PAYEE");
        xml = fillBankGroupAccounts(xml, objBGroup, "PAYER");
        xml = fillAmountBlock(xml, objAmount);
        xml = fillPayeeDetails(xml, payeeDetails);
        // The payer is filled last from the ResponseEnvelope. This template has no @PayerCode,
        // @PayerSeqNum, @PayerType or @KYCType, so only its address and name steps take effect.
        return fillPayerAddress(xml, payerAddr);
    }

    public final String fillPayeeDetails(String xml, CustomerDetails payeeDetails) {
        xml = xml.replace("@PayeeSeqNum", escapeXml(payeeDetails.getSeqNum()));
        xml = xml.replace("@PayeeAddr", escapeXml(payeeDetails.getAddress()));
        if (payeeDetails.getName() != null) {
            xml = xml.replace("@PayeeName", escapeXml(payeeDetails.getName()));
        }
        if (payeeDetails.getType() != null) {
            xml = xml.replace("@PayeeType", escapeXml(payeeDetails.getType()));
        }
        if (payeeDetails.getCode() != null) {
            xml = xml.replace("@PayeeCode", escapeXml(payeeDetails.getCode()));
        }
        return xml;
    }

    public final String fillPayerAddress(String xml, ResponseEnvelope payerAddr) {
        if (payerAddr.getVpa() != null) {
            xml = xml.replace("@PayerAddr", escapeXml(payerAddr.getVpa()));
        }
        if (payerAddr.getCode() != null) {
            xml = xml.replace("@PayerCode", escapeXml(payerAddr.getCode()));
        }
        if (payerAddr.getName() != null) {
            xml = xml.replace("@PayerName", escapeXml(payerAddr.getName()));
        }
        if (payerAddr.getVersion() != null) {
            xml = xml.replace("@PayerSeqNum", escapeXml(payerAddr.getVersion()));
        }
        if (payerAddr.getType() != null) {
            xml = xml.replace("@PayerType", escapeXml(payerAddr.getType()));
        }
        if (payerAddr.getKycStatus() != null) {
            xml = xml.replace("@KYCType", escapeXml(payerAddr.getKycStatus()));
        }
        return xml;
    }

    public final String fillTxnDetails(String xml, BankAccountDetails objTxnDetails) {
        xml = xml.replace("@pspOrgId", escapeXml(CLUtilities.getInstance().getAppCode())).replace("@id", escapeXml(objTxnDetails.getAccountNumber()))
                // an empty note falls back to the transaction type
                .replace("@note", escapeXml(objTxnDetails.getCity() != null && !objTxnDetails.getCity().isEmpty() ? objTxnDetails.getCity() : objTxnDetails.getIfsc()))
                .replace("@refId", escapeXml(objTxnDetails.getState())).replace("@refUrl", escapeXml(objTxnDetails.getBranch()))
                .replace("@txnts", escapeXml(objTxnDetails.getHolderName())).replace("@txnType", escapeXml(objTxnDetails.getIfsc()))
                .replace("@custRef", escapeXml(objTxnDetails.getPincode())).replace("@refCategory", escapeXml(objTxnDetails.getBankName()))
                .replace("@type", escapeXml(objTxnDetails.getType())).replace("@orgTxnId", escapeXml(objTxnDetails.getOrgTxnId()))
                .replace("@purpose", escapeXml(objTxnDetails.getRemarks())).replace("@initiationMode", escapeXml(objTxnDetails.getPostal()))
                .replace("@subType", escapeXml(objTxnDetails.getRef())).replace("@orgRespCode", escapeXml(objTxnDetails.getIfsc()));
        // MOBILE is written only for a non-empty email; otherwise the @MOBILE placeholder remains
        // for the caller to see or fill.
        if (objTxnDetails.getEmail() != null && !objTxnDetails.getEmail().isEmpty()) {
            xml = xml.replace("@MOBILE", escapeXml(objTxnDetails.getEmail()));
        }
        return xml;
    }

    /**
     * Fill order from the innermost call: header, device, wallet link Details, amount with
     * denominations, then the three credentials from objCredentials. The template begins with a
     * space, so the returned string also begins with one.
     */
    public String buildRedeemTokenReq(String msgid, TransactionDetails objDeviceInfo, AddressInfo objRedeemToken, Amount objAmount, SerializableMarker objCredentials) {
        return fillRedeemDetails(fillAmount(fillWalletLink(fillDeviceInfo(
                fillHeader(" <token:ReqRedeemToken xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"accountLinkId\" value=\"@accountLinkId\"/><Detail name=\"walletAddress\" value=\"@walletAddress\"/></Details><Amount value=\"@amount\" curr=\"@currency\"><Denominations>@denominationEntries</Denominations></Amount><Creds><Cred type=\"PIN\" subType=\"TPIN\"><Datacode>@pin</Datacode></Cred><Cred type=\"TOKEN\" subType=\"\"><Datacode>@token</Datacode></Cred><Cred type=\"SIGN\" subType=\"\"><Datacode>@sign</Datacode></Cred></Creds></User></ReqDetails></token:ReqRedeemToken>",
                        msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), objRedeemToken),
                objAmount), objCredentials);
    }

    public final String fillRedeemDetails(String redeemDetails, SerializableMarker objCredInfo) {
        redeemDetails = redeemDetails.replace("@pin", escapeXml((CharSequence) objCredInfo.getValues().get(0)));


        redeemDetails = redeemDetails.replace("@token", escapeXml((CharSequence) objCredInfo.getValues().get(1)));


        return redeemDetails.replace("@sign", escapeXml((CharSequence) objCredInfo.getValues().get(2)));
    }

    public final String fillWalletLink(String walletLinkDetails, AddressInfo objRedeemToken) {
        walletLinkDetails = walletLinkDetails.replace("@userId", escapeXml(objRedeemToken.getLine1()));
        walletLinkDetails = walletLinkDetails.replace("@accountLinkId", escapeXml(objRedeemToken.getPinCode()));
        return walletLinkDetails.replace("@walletAddress", escapeXml(objRedeemToken.getCity()));
    }

    public String buildValAddTxnReq(String msgId, TransactionDetails info, BankAccountDetails objBankAccount, VerifiedIdentity objInfo, ResponseEnvelope payerAddr, CustomerDetails payeeDetails, String currTs) {
        String xml = fillHeader("<token:ReqValAdd xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\"/><Txn id=\"@id\" note=\"@note\"  refId=\"@refId\" refUrl=\"@refUrl\" ts=\"@ts\"  type=\"@txnType\"/><Payer addr=\"@PayerAddr\" name=\"@PayerName\" seqNum=\"@PayerSeqNum\" type=\"PERSON\"><Device><Tag name=\"MOBILE\" value=\"@MOBILE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\"/><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\" /></Device>@INFO</Payer><Payee seqNum=\"@PayeeSeqNum\" addr=\"@PayeeAddr\"/></token:ReqValAdd>", msgId, currTs);
        xml = fillTxnDetails(xml, objBankAccount);
        xml = fillDeviceInfo(xml, info, "");
        xml = fillIdentityInfo(xml, objInfo);
        xml = fillPayerAddress(xml, payerAddr);
        return fillPayeeDetails(xml, payeeDetails);
    }

    public String buildValAddReq(String msgid, TransactionDetails objDeviceInfo, String mobile, String payeeNumber, String payeeVpa, String walletAddr) {
        return fillDeviceInfo(
                fillHeader("<token:ReqValAdd xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"payeeNumber\" value=\"@payeeNumber\"/><Detail name=\"payeeVpa\" value=\"@payeeVpa\"/><Detail name=\"walletAddress\" value=\"@walletAddr\"/></Details></User></ReqDetails></token:ReqValAdd>",
                        msgid,
                        CLUtilities.getInstance().getCurrentTimestamp()),
                objDeviceInfo, ""
        )
                .replace("@userId", escapeXml(mobile))
                .replace("@payeeNumber", escapeXml(payeeNumber))
                .replace("@payeeVpa", escapeXml(payeeVpa))
                .replace("@walletAddr", escapeXml(walletAddr));
    }

    public final String fillIdentityInfo(String xml, VerifiedIdentity objInfo) {
        String info = "";
        info = info.concat("<Info>");
        info = info.concat("<Identity id=\"" + escapeXml(String.valueOf(objInfo.getId())) + "\"").concat(" type=\"" + escapeXml(String.valueOf(objInfo.getType())) + "\"").concat(" verifiedName=\"" + escapeXml(String.valueOf(objInfo.getVerifiedName())) + "\"/>");
        info = info.concat("<Rating verifiedAddress=\"" + escapeXml(String.valueOf(objInfo.getVerifiedAddress())) + "\"/>");
        info = info.concat("</Info>");
        return xml.replace("@INFO", info);
    }

    /**
     * After the header and device fills, the only detail is the token id, filled by fillTokenId.
     */
    public String buildVerifyTokenReq(String msgid, TransactionDetails objDeviceInfo, TextValue tokenDetails) {
        return fillTokenId(fillDeviceInfo(fillHeader("<token:ReqVerifyToken xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"tokenId\" value=\"@tokenId\"/></Details></User></ReqDetails></token:ReqVerifyToken>", msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), tokenDetails);
    }

    public final String fillTokenId(String tokenId, TextValue tokenDetails) {
        if (tokenDetails.getValue() != null) {
            tokenId = tokenId.replace("@tokenId", escapeXml(tokenDetails.getValue()));
        }
        return tokenId;
    }

    public String buildValOtpReq(String msgid, TransactionDetails objDeviceInfo, Placeholder objCredentials, String mobile, String type, String kycType) {
        String requestString = fillOtpDetails(fillDeviceInfo(fillHeader("<token:ReqValOtp xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\" /><ReqDetails type=\"@reqType\"><Payer addr=\"\" name=\"\" seqNum=\"\" type=\"PERSON|ENTITY\" code=\"\"><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"kycType\" value=\"@kycType\"/><Detail name=\"mode\" value=\"@mode\"/></Details><Creds><Cred type=\"@type\" subType=\"@subtype\"> <Datacode>@credDetails</Datacode></Cred></Creds></Payer></ReqDetails></token:ReqValOtp>", msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), objCredentials);
        if (type == null || kycType == null) {
            requestString.replace("@subtype", "OTP");
            throw null;
        }
        return requestString.replace("@type", type).replace("@subtype", kycType).replace("@credDetails", mobile);
    }

    public String buildGenOtpReq(String msgid, TransactionDetails objDeviceInfo, Placeholder objCredentials, String mobile, String type, String kycType) {
        String requestString = fillOtpDetails(fillDeviceInfo(fillHeader("<token:ReqGenOtp xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\" prodType=\"PSO\" /><ReqDetails type=\"@reqType\"><Payer addr=\"\" name=\"\" seqNum=\"\" type=\"PERSON|ENTITY\" code=\"\"><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"kycType\" value=\"@kycType\"/><Detail name=\"mode\" value=\"@mode\"/></Details><Creds><Cred type=\"@type\" subType=\"@subtype\"> <Datacode>@credDetails</Datacode></Cred></Creds></Payer></ReqDetails></token:ReqGenOtp>", msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, ""), objCredentials);
        if (type == null || kycType == null) {
            requestString.replace("@subtype", "OTP");
            throw null;
        }
        return requestString.replace("@type", type).replace("@subtype", kycType).replace("@credDetails", mobile);
    }

    public final String fillOtpDetails(String details, Placeholder objCredentials) {
        throw null;
    }

    public String buildGetTxnReq(String msgid, TransactionDetails objDeviceInfo, String nonce, String digSign, String message) {
        String getTxnDetails = "<token:ReqGetTxn xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo> <Details><Detail name=\"addr\" value=\"@addr\"/><Detail name=\"walletAddress\" value=\"@walletAddr\"/><Detail name=\"TxnId\" value=\"@txnId\"/></Details></User></ReqDetails></token:ReqGetTxn>";
        getTxnDetails = fillHeader(getTxnDetails, msgid, CLUtilities.getInstance().getCurrentTimestamp());
        getTxnDetails = fillDeviceInfo(getTxnDetails, objDeviceInfo, "");
        getTxnDetails = getTxnDetails.replace("@addr", escapeXml(nonce));
        getTxnDetails = getTxnDetails.replace("@walletAddr", escapeXml(digSign));
        return getTxnDetails.replace("@txnId", escapeXml(message));
    }

    /**
     * The message argument becomes the userId Detail after the shared header and device fills.
     */
    public String buildGetUserReq(String msgid, TransactionDetails objDeviceInfo, String message) {
        return fillDeviceInfo(
                fillHeader("<token:ReqGetUser xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/></Details></User></ReqDetails></token:ReqGetUser>",
                        msgid, CLUtilities.getInstance().getCurrentTimestamp()),
                objDeviceInfo, "").replace("@userId", escapeXml(message));
    }

    /**
     * Uses the same three Details and mapping as the redeem request through fillWalletLink, but
     * carries no amount or credentials.
     */
    public String buildDeLinkAccountReq(String msgid, TransactionDetails objDeviceInfo, AddressInfo objDelink) {
        return fillWalletLink(
                fillDeviceInfo(
                        fillHeader("<token:ReqDeLinkAccount xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"accountLinkId\" value=\"@accountLinkId\"/><Detail name=\"walletAddress\" value=\"@walletAddress\"/></Details></User></ReqDetails></token:ReqDeLinkAccount>",
                                msgid, CLUtilities.getInstance().getCurrentTimestamp()),
                        objDeviceInfo, ""),
                objDelink);
    }

    public String buildGetAllTxnReq(String msgid, TransactionDetails objDeviceInfo, String userId, String walletAddress) {
        return fillDeviceInfo(fillHeader("<token:ReqGetAllTxn xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"addr\" value=\"@addr\"/><Detail name=\"walletAddress\" value=\"@walletAddr\"/></Details></User></ReqDetails></token:ReqGetAllTxn>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@addr", escapeXml(userId)).replace("@walletAddr", escapeXml(walletAddress));
    }

    public String buildGetAllDisputeReq(String msgid, TransactionDetails objDeviceInfo, String txnId, String userId) {
        return fillDeviceInfo(
                fillHeader("<token:ReqGetAllDispute xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"walletAddress\" value=\"@walletAddress\"/></Details></User></ReqDetails></token:ReqGetAllDispute>",
                        msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(txnId)).replace("@walletAddress", escapeXml(userId));
    }

    /**
     * Five dispute fields come from DisputeDetails: userId, txnId, disputeOf, disputeTitle and
     * remarks. All must be non-null, since none of the replaces is guarded.
     */
    public String buildRaiseDisputeReq(String msgid, TransactionDetails objDeviceInfo, DisputeDetails objDispute) {
        return fillDeviceInfo(fillHeader("<token:ReqRaiseDispute xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"txnId\" value=\"@txnId\"/><Detail name=\"disputeOf\" value=\"@disputeOf\"/><Detail name=\"disputeTitle\" value=\"@disputeTitle\"/><Detail name=\"remarks\" value=\"@remarks\"/></Details></User></ReqDetails></token:ReqRaiseDispute>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(objDispute.getUserId())).
                replace("@txnId", escapeXml(objDispute.getTxnId())).replace("@disputeOf", escapeXml(objDispute.getDisputeOf())).replace("@disputeTitle", escapeXml(objDispute.getDisputeTitle())).replace("@remarks", escapeXml(objDispute.getRemarks()));
    }

    /**
     * The walletAddress argument fills the accountId Detail, and userId fills userId.
     */
    public String buildUpdateDefaultReq(String msgid, TransactionDetails objDeviceInfo, String userId, String walletAddress) {
        return fillDeviceInfo(fillHeader("<token:ReqUpdateDefault xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"accountId\" value=\"@accountId\"/></Details></User></ReqDetails></token:ReqUpdateDefault>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(userId)).replace("@accountId", escapeXml(walletAddress));
    }

    /**
     * Fill order is header, device, the four deregistration Details, then the PIN, TOKEN and SIGN
     * credentials by position through fillRedeemDetails, so objCredInfo must hold at least three
     * CharSequence values.
     */
    public String buildUserDeRegReq(String msgId, TransactionDetails info, DeRegInfo objDeReg, SerializableMarker objCredInfo) {
        return fillRedeemDetails(fillDeRegDetails(fillDeviceInfo(fillHeader("<token:ReqUserDeReg xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/><Detail name=\"accountLinkId\" value=\"@vpa\"/><Detail name=\"walletAddress\" value=\"@walletAddress\"/><Detail name=\"type\" value=\"@type\"/></Details><Creds><Cred type=\"PIN\" subType=\"TPIN\"><Datacode>@pin</Datacode></Cred><Cred type=\"TOKEN\" subType=\"TPIN\"><Datacode>@token</Datacode></Cred><Cred type=\"SIGN\" subType=\"\"><Datacode>@sign</Datacode></Cred></Creds></User></ReqDetails></token:ReqUserDeReg>", msgId, CLUtilities.getInstance().getCurrentTimestamp()), info, ""), objDeReg),
                objCredInfo
        );
    }
    public final String fillDeRegDetails(String values,DeRegInfo objDeReg)
    {

        values = values.replace("@userId",escapeXml(objDeReg.getUser()));
        values = values.replace("@vpa",escapeXml(objDeReg.getVpa()));
        values = values.replace("@walletAddress",escapeXml(objDeReg.getWalletAddress()));
        values = values.replace("@type",escapeXml(objDeReg.getType()));
        return values;
    }

    /**
     * The recoverCode argument goes into the Datacode of the PIN credential with subType
     * RECOVERY_CODES, and userId into the single Detail.
     */
    public String buildWalletRecoverReq(String msgid, TransactionDetails objDeviceInfo, String userId, String recoverCode) {
        return fillDeviceInfo(fillHeader("<token:ReqWalletRecover xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"userId\" value=\"@userId\"/></Details><Creds><Cred type=\"PIN\" subType=\"RECOVERY_CODES\"><Datacode>@recoverCode</Datacode></Cred></Creds></User></ReqDetails></token:ReqWalletRecover>",
                msgid, CLUtilities.getInstance().getCurrentTimestamp()), objDeviceInfo, "").replace("@userId", escapeXml(userId)).replace("@recoverCode", escapeXml(recoverCode));
    }

    // number is the placeholder prefix of the party ("Payer", "Payee" or empty)
    public final String fillDeviceInfo(String requestString, TransactionDetails objDeviceInfo, String number) {
        // Each tag is filled only when its getter is non-null, otherwise its placeholder stays.
        // Mapping: getPayerName to DEVICEID, getPayeeName to GEOCODE, getAmount to LOCATION,
        // getCurrency to IP, getRemarks to DEVICETYPE and getStatus to ID. With prefix Payee the
        // first target is @PayeeDEVICEID.
        if (objDeviceInfo.getPayerName() != null) {
            requestString = requestString.replace("@" + number + "DEVICEID", escapeXml(objDeviceInfo.getPayerName()));
        }
        if (objDeviceInfo.getPayeeName() != null) {
            requestString = requestString.replace("@" + number + "GEOCODE", escapeXml(objDeviceInfo.getPayeeName()));
        }
        if (objDeviceInfo.getAmount() != null) {
            requestString = requestString.replace("@" + number + "LOCATION", escapeXml(objDeviceInfo.getAmount()));
        }
        if (objDeviceInfo.getCurrency() != null) {
            requestString = requestString.replace("@" + number + "IP", escapeXml(objDeviceInfo.getCurrency()));
        }
        if (objDeviceInfo.getRemarks() != null) {
            requestString = requestString.replace("@" + number + "DEVICETYPE", escapeXml(objDeviceInfo.getRemarks()));
        }
        if (objDeviceInfo.getStatus() != null) {
            // @ID cannot match inside @DEVICEID or @PayeeID, because the @ must come directly
            // before ID; the prefix keeps empty, Payer and Payee placeholders apart.
            requestString = requestString.replace("@" + number + "ID", escapeXml(objDeviceInfo.getStatus()));
        }
        // OSVERSION goes before OS, which is a prefix of it
        if (objDeviceInfo.getOrderId() != null) {
            requestString = requestString.replace("@" + number + "OSVERSION", escapeXml(objDeviceInfo.getOrderId()));
        }
        if (objDeviceInfo.getTimestamp() != null) {
            // @OPSYS does not begin with @OS, so it is filled independently. The getTimestamp
            // value fills both spellings, the second serving templates such as the bank accounts
            // request that use @OS.
            requestString = requestString.replace("@" + number + "OPSYS", escapeXml(objDeviceInfo.getTimestamp()));
        }
        if (objDeviceInfo.getTimestamp() != null) {
            // If getOrderId was null, @OSVERSION is still present and this step also matches its
            // first three characters, leaving the timestamp value followed by VERSION.
            requestString = requestString.replace("@" + number + "OS", escapeXml(objDeviceInfo.getTimestamp()));
        }
        if (objDeviceInfo.getChannel() != null) {
            requestString = requestString.replace("@" + number + "APP", escapeXml(objDeviceInfo.getChannel()));
        }
        if (objDeviceInfo.getReference() != null) {
            // Any non-null reference makes CAPABILITY the constant 1; the reference value itself
            // is never written.
            requestString = requestString.replace("@" + number + "CAPABILITY", "1");
        }
        if (objDeviceInfo.getMode() != null) {
            // ISP comes from getMode; the template value is unescaped nowhere, since the mode
            // passes through escapeXml like the other tags.
            requestString = requestString.replace("@" + number + "ISP", escapeXml(objDeviceInfo.getMode()));
        }

        if (objDeviceInfo.getNote() != null) {
            // The remaining tags map getNote to MANUFACTURER, getMessage to MODEL, getTerminal to
            // PACKAGENAME and getToken to MVERSION, each skipped on null.
            requestString = requestString.replace("@" + number + "MANUFACTURER", escapeXml(objDeviceInfo.getNote()));
        }

        if (objDeviceInfo.getMessage() != null) {
            requestString = requestString.replace("@" + number + "MODEL", escapeXml(objDeviceInfo.getMessage()));
        }
        if (objDeviceInfo.getTerminal() != null) {
            requestString = requestString.replace("@" + number + "PACKAGENAME", escapeXml(objDeviceInfo.getTerminal()));
        }
        if (objDeviceInfo.getToken() != null) {
            requestString = requestString.replace("@" + number + "MVERSION", escapeXml(objDeviceInfo.getToken()));
        }
        if (objDeviceInfo.getMode() != null) {
            requestString = requestString.replace("@" + number + "ISP", escapeXml(objDeviceInfo.getMode()));
        }

        return requestString;
    }

    /**
     * Maps getUserId, getCountry, getKycType and getAadhaarConsent onto the same-named
     * placeholders; all four must be non-null or the matching replace throws.
     */
    public final String fillKycDetails(String details, Placeholder objCredentials) {
        details=details.replace("@userId", escapeXml(objCredentials.getUserId()));
        details=details.replace("@country", escapeXml(objCredentials.getCountry()));
        details=details.replace("@kycType", escapeXml(objCredentials.getKycType()));
        return details.replace("@aadhaarConsent", escapeXml(objCredentials.getAadhaarConsent()));
    }

    public final String fillBankGroupAccounts(String finaldata, BankGroup objBankGroup, String type) {
        String data1 = "";
        data1 = data1.concat("<Ac addrType=\"" + escapeXml(String.valueOf(objBankGroup.getGroupId())) + "\">");
        for (AccountDetail accountInfo : objBankGroup.getBanks()) {
            data1 = data1.concat("<Detail name=\"" + escapeXml(String.valueOf(accountInfo.getKey())) + "\" value=\"" + escapeXml(String.valueOf(accountInfo.getValue())) + "\"/>");
        }
        data1 = data1.concat("</Ac>");
        return finaldata.replace("@" + type + "AC", data1);
    }

    public final String fillHeader(String headerDetails, String mobile, String type) {
        headerDetails = headerDetails.replace("@ver", "2.0");
        headerDetails = headerDetails.replace("@ts", escapeXml("" + type));
        // The orgId and reqType values are constant strings inserted without escaping.
        headerDetails = headerDetails.replace("@orgId", "YOUR_ORG_ID");
        headerDetails = headerDetails.replace("@msgId", escapeXml(mobile));
        return headerDetails.replace("@reqType", "Type2");
    }


    /**
     * The pin argument becomes the payload Detail after the header and device fills.
     */
    public String buildGetSignReq(String msgid, TransactionDetails objDeviceInfo, String message, String pin) {
        String RequestString = "<token:ReqGetSign xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"@ver\" ts=\"@ts\" orgId=\"@orgId\" msgId=\"@msgId\"/><ReqDetails type=\"@reqType\"><User><DeviceInfo><Tag name=\"DEVICEID\" value=\"@DEVICEID\"/><Tag name=\"GEOCODE\" value=\"@GEOCODE\"/><Tag name=\"LOCATION\" value=\"@LOCATION\" /><Tag name=\"IP\" value=\"@IP\"/><Tag name=\"TYPE\" value=\"@DEVICETYPE\"/><Tag name=\"ID\" value=\"@ID\"/><Tag name=\"OS\" value=\"@OPSYS\"/><Tag name=\"APP\" value=\"@APP\"/><Tag name=\"CAPABILITY\" value=\"@CAPABILITY\"/><Tag name=\"ISP\" value=\"@ISP\"/><Tag name=\"OSVERSION\" value=\"@OSVERSION\"/><Tag name=\"MANUFACTURER\" value=\"@MANUFACTURER\"/><Tag name=\"MODEL\" value=\"@MODEL\"/><Tag name=\"PACKAGENAME\" value=\"@PACKAGENAME\"/><Tag name=\"MVERSION\" value=\"@MVERSION\"/></DeviceInfo><Details><Detail name=\"payload\" value=\"@payload\"/></Details></User></ReqDetails></token:ReqGetSign>";
        RequestString = fillHeader(RequestString, msgid, CLUtilities.getInstance().getCurrentTimestamp());
        RequestString = fillDeviceInfo(RequestString, objDeviceInfo, "");
        RequestString = RequestString.replace("@payload", escapeXml(pin));
        return RequestString;
    }

    /**
     * Escapes the five XML special characters, so a value can sit inside a double-quoted attribute
     * or in element text. For example, A&B "x" becomes A&amp;B &quot;x&quot;. The @ character is
     * not escaped. A null input returns null, and String.replace throws NullPointerException when
     * given a null replacement, so every fill in this class that is not guarded by a null check
     * fails on a null value.
     */
    private static String escapeXml(CharSequence value) {
        if (value == null) {
            return null;
        }
        // Capacity starts at the input length; each entity adds at most five characters, and the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        // Characters outside the five special ones, including @, are copied unchanged, so an
        // escaped value can still contain text that a later placeholder replace will match.
        return sb.toString();
    }


}
