/*
 * Feeds hand-built XML replies to the ResponseParser singleton under Robolectric and checks which
 * values reach the typed results. The replies cover bank lists, metadata, key lists, device
 * creation, address validation, linked accounts, payment and transaction history. Each reply
 * carries a Head with orgId and msgId and a Resp whose result attribute decides success. The tests
 * cover Resp both inside ResDetails and directly under the root. The ns2 namespace URI differs
 * between tests, so the parser is exercised with more than one URI. The bank and bankList helpers
 * build a successful bank-list reply around any number of Bank elements.
 */
package response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.transfer.BankInfo;
import app.model.transfer.CustomerProfile;
import app.model.transfer.DisplayInfo;
import app.model.transfer.KeyRegistry;
import app.model.transfer.PayDetails;
import app.model.transfer.PayResponse;
import app.model.transfer.TspInfo;
import app.model.transfer.TxnDetails;
import model.SignResponse;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * One parser instance is shared by every test.
     */
    private final ResponseParser parser = ResponseParser.getInstance();

    /**
     * Builds one Bank element. Id and name are placed into attribute values unescaped, so they
     * must hold no quotes or ampersands.
     */
    private static String bank(String id, String name) {
        return "<Bank><Detail name=\"bankId\" value=\"" + id + "\"/><Detail name=\"bankName\" value=\"" + name + "\"/></Bank>";
    }

    /**
     * Wraps the given banks in a SUCCESS reply with orgId ORGA and msgId MSGA1, which the header
     * checks expect.
     */
    private static String bankList(String banks) {
        return "<ns2:RespGetBankList xmlns:ns2=\"http://elnenor.org/token/schema/\"><Head orgId=\"ORGA\" msgId=\"MSGA1\"/>"
                + "<ResDetails><Resp result=\"SUCCESS\"/><User><Banks>" + banks + "</Banks></User></ResDetails></ns2:RespGetBankList>";
    }

    @Test
    public void successCarriesTheListAndTheHeaderIds() {
        // A single bank must still come back as a one-element list.
        BankInfo one = parser.parseBankListResponse(bankList(bank("B1", "First Bank")));
        assertTrue(one.isSuccess());
        assertEquals(1, one.getBanks().size());
        assertEquals("First Bank", one.getBanks().get(0).getBankName());
        // orgId is read as a public field, while msgId has a getter.
        assertEquals("ORGA", one.orgId);
        assertEquals("MSGA1", one.getMsgId());

        // Two banks keep document order.
        BankInfo two = parser.parseBankListResponse(bankList(bank("B1", "First Bank") + bank("B2", "Second Bank")));
        assertEquals(2, two.getBanks().size());
        assertEquals("Second Bank", two.getBanks().get(1).getBankName());
    }

    @Test
    public void failureCarriesMessageAndErrorCode() {
        // A failure reply carries msg and errCode as attributes on Resp and has no User element.
        BankInfo failed = parser.parseBankListResponse("<ns2:RespGetBankList xmlns:ns2=\"x\"><Head orgId=\"ORGA\" msgId=\"MSGA2\"/>"
                + "<ResDetails><Resp result=\"FAILURE\" msg=\"No bank\" errCode=\"ERRNOBANK\"/></ResDetails></ns2:RespGetBankList>");
        assertFalse(failed.isSuccess());
        assertEquals("No bank", failed.getMessage());
        assertEquals("ERRNOBANK", failed.getErrCode());
        assertEquals("MSGA2", failed.getMsgId());

        // In the meta reply, Resp sits directly under the root rather than inside ResDetails.
        TspInfo meta = parser.parseMetaResponse("<ns2:RespGetMeta xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/>"
                + "<Resp result=\"FAILURE\" msg=\"Unknown wallet\" errCode=\"INVWALLETADDR\"/></ns2:RespGetMeta>");
        assertEquals("Unknown wallet", meta.getMessage());
        assertEquals("INVWALLETADDR", meta.getErrCode());

        // the failure sits under ResDetails, as in the other replies
        SignResponse sign = parser.parseGetSignResponse("<ns2:RespGetSign xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M3\"/>"
                + "<ResDetails><Resp result=\"FAILURE\" msg=\"Bad payload\" errCode=\"ERRSIGN\"/><User><Details/></User></ResDetails></ns2:RespGetSign>");
        assertEquals("ERRSIGN", sign.getErrCode());
    }

    @Test
    public void replyValuesReachTheCallersType() {
        // Meta values come from Tag elements keyed by their name attribute; tspName is present but
        // not checked.
        TspInfo meta = parser.parseMetaResponse("<ns2:RespGetMeta xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/><Resp result=\"SUCCESS\"><Meta>"
                + "<Tag name=\"tspName\" value=\"Token TSP\"/><Tag name=\"tspVpa\" value=\"tsp@tok\"/><Tag name=\"tspWalletAddress\" value=\"W-TSP\"/>"
                + "</Meta></Resp></ns2:RespGetMeta>");
        assertTrue(meta.isSuccess());
        assertEquals("tsp@tok", meta.getTspVpa());
        assertEquals("W-TSP", meta.getTspWalletAddress());

        // The keyList sits beside Resp, not inside it; the key is read from keyValue's value
        // attribute.
        KeyRegistry keys = parser.parseListKeysResponse("<ns2:RespListKeys xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/><Resp result=\"SUCCESS\"/>"
                + "<keyList><key><keyValue value=\"CL-TOKEN\"/></key></keyList></ns2:RespListKeys>");
        assertEquals("CL-TOKEN", keys.getKeys().get(0).getKeyValue().getValue());

        // Values from both Detail groups, Details and SMSDetails, land in one DisplayInfo: keyword
        // as title, SMS content as body, token as subtitle and the provider number as tag.
        DisplayInfo device = parser.parseCreateDeviceResponse("<ns2:RespCreateDevice xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/><ResDetails>"
                + "<Resp result=\"SUCCESS\"/><User><Details><Detail name=\"token\" value=\"BIND-T\"/><Detail name=\"keyword\" value=\"BIND\"/></Details>"
                + "<SMSDetails><Detail name=\"servieProviderNum\" value=\"LONGCODE\"/><Detail name=\"content\" value=\"BIND abc\"/></SMSDetails>"
                + "</User></ResDetails></ns2:RespCreateDevice>");
        assertEquals("BIND", device.getTitle());
        assertEquals("BIND abc", device.getBody());
        assertEquals("BIND-T", device.getSubtitle());
        assertEquals("LONGCODE", device.getTag());

        // Address validation reads addr, maskName and walletAddress straight from Resp attributes.
        TxnDetails payee = parser.parseValAddResponse("<ns2:RespValAdd xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/>"
                + "<Resp result=\"SUCCESS\" addr=\"ann@tok\" maskName=\"Ann\" walletAddress=\"W-ANN\"/></ns2:RespValAdd>");
        assertEquals("ann@tok", payee.getVpa());
        assertEquals("Ann", payee.getName());
        assertEquals("W-ANN", payee.getWalletAddress());

        // The linked-account reply nests Bank elements under ResDetails and User, like the bank
        // list.
        CustomerProfile linked = parser.parseLinkedAccountsResponse("<ns2:RespGetLinkedAccounts xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/>"
                + "<ResDetails><Resp result=\"SUCCESS\"/><User><Banks><Bank><Detail name=\"accountNumber\" value=\"AC-1\"/>"
                + "<Detail name=\"name\" value=\"Ann\"/></Bank></Banks></User></ResDetails></ns2:RespGetLinkedAccounts>");
        assertEquals("AC-1", linked.getAccounts().get(0).getAccountNumber());
        // the screens read the account number where the holder field is
        assertEquals("AC-1", linked.getAccounts().get(0).getAccountHolderName());
    }

    @Test
    public void payReplyWithOneRefIsReadAsPaid() {
        // A single PAYER Ref under a SUCCESS Resp is enough to count as paid.
        PayResponse paid = parser.parsePaySyncResponse("<ns2:RespPay xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M\"/><Txn id=\"T7\"/>"
                + "<Resp result=\"SUCCESS\"><Ref type=\"PAYER\" seqNum=\"1\" addr=\"me@tok\"/></Resp></ns2:RespPay>");
        assertTrue(paid.isSuccess());
        // msgId here is taken from the Txn id, T7, not from the Head's M.
        assertEquals("T7", paid.getMsgId());
    }

    @Test
    public void transactionsWithoutAmountStillCarryStatusAndHeader() {
        String txn = "<Transaction><Detail name=\"TxnId\" value=\"T1\"/><Detail name=\"TxnType\" value=\"PAY\"/></Transaction>";
        // Resp has empty msg and errCode yet counts as success; %s is replaced by the Transaction
        // elements.
        String reply = "<ns2:RespGetTxn xmlns:ns2=\"x\"><Head orgId=\"O\" msgId=\"M9\"/><ResDetails><Resp result=\"SUCCESS\" msg=\"\" errCode=\"\"/>"
                + "<User><Transactions>%s</Transactions></User></ResDetails></ns2:RespGetTxn>";
        PayDetails one = parser.parseGetTxnResponse(String.format(reply, txn));
        assertTrue(one.isSuccess());
        assertEquals(1, one.getTxnDetails().size());
        assertEquals("PAY", one.getTxnDetails().get(0).getTxnType());
        assertEquals("M9", one.getMsgId());

        // The second transaction is the first with T1 replaced by T2, so neither carries an amount
        // detail.
        PayDetails two = parser.parseGetTxnResponse(String.format(reply, txn + txn.replace("T1", "T2")));
        assertEquals("T2", two.getTxnDetails().get(1).getTxnId());
        // With no amount in any transaction, the amount object still exists but its value is null.
        assertNull(two.getAmount().getAmount());
    }
}
