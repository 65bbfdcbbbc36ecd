/*
 * Checks the XML text that the RequestBuilder singleton builds for pay, device-binding, collect
 * and PIN requests. Each test fills the model objects with distinct marker values and asserts that
 * each marker appears in a given element or attribute. No server is involved, so the tests fix the
 * exact text layout, spacing included.
 */
package app.npci.request;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountDetail;
import app.model.transfer.Amount;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerDetails;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.SessionHolder;
import app.model.transfer.TransactionDetails;
import app.model.transfer.VerifiedIdentity;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    private final RequestBuilder builder = RequestBuilder.getInstance();

    /**
     * Used by every test. The assertions expect payerName to come out as the DEVICEID tag and
     * status as the ID tag, so the two markers keep the fields apart.
     */
    private static TransactionDetails device() {
        TransactionDetails device = new TransactionDetails();
        device.setPayerName("ANDROID-ID");
        device.setStatus("BUILD-ID");
        return device;
    }

    @Test
    public void payRequestCarriesWhatTheCallerSet() {
        // Each setter gets its own marker so the assertions can show where it lands: account
        // number as the Txn id, city as note, pincode as custRef, branch as refUrl, ifsc as type,
        // remarks as purpose, postal as initiationMode, and email as the MOBILE tag.
        BankAccountDetails txn = new BankAccountDetails();
        txn.setEmail("9000000001");
        txn.setAccountNumber("TXN-1");
        txn.setIfsc("PAY");
        txn.setCity("Lunch");
        txn.setPincode("CUST-7");
        txn.setBranch("http://upi");
        txn.setHolderName("2024-01-02T03:04:05");
        txn.setRemarks("00");
        txn.setPostal("54");
        BankGroup group = new BankGroup();
        group.setGroupId("WALLET");
        group.addBank(new AccountDetail("WALLETADDRESS", "W-PAYER"));
        VerifiedIdentity identity = new VerifiedIdentity();
        identity.setId("W-PAYER");
        ResponseEnvelope payer = new ResponseEnvelope();
        payer.setVpa("payer@tok");
        payer.setName("Payer");
        payer.setCode("0000");
        payer.setVersion("1");
        payer.setType("PERSON");
        payer.setKycStatus("FULL");
        CustomerDetails payee = new CustomerDetails();
        payee.setSeqNum("1");
        payee.setAddress("payee@tok");
        payee.setName("Payee");
        Amount amount = new Amount();
        amount.setAmount("2.50");
        amount.setCurrency("INR");
        // One denomination of 2 with count 1. The expected XML writes it as 2.00, while the amount
        // string 2.50 appears exactly as it was set.
        amount.addValue("2", "1");

        String xml = builder.buildPayTxnReq("TXN-1", device(), amount, new ArrayList<>(), txn, group, identity, payer, payee, "2024-01-02T03:04:05");

        // Matched as one literal, so the double spaces between attributes and the empty refId are
        // part of what is checked.
        assertTrue(xml, xml.contains("<Txn id=\"TXN-1\" note=\"Lunch\"  custRef=\"CUST-7\" refId=\"\" refUrl=\"http://upi\" ts=\"2024-01-02T03:04:05\"  type=\"PAY\"  initiationMode=\"54\"  purpose=\"00\" />"));
        assertTrue(xml.contains("<Tag name=\"MOBILE\" value=\"9000000001\"/>"));
        assertTrue(xml.contains("<Payer addr=\"payer@tok\" name=\"Payer\"  seqNum=\"1\" type=\"PERSON\" code=\"0000\" kycType=\"FULL\">"));
        assertTrue(xml.contains("<Payee addr=\"payee@tok\" name=\"Payee\"  seqNum=\"1\""));
        assertTrue(xml.contains("<Ac addrType=\"WALLET\"><Detail name=\"WALLETADDRESS\" value=\"W-PAYER\"/></Ac>"));
        assertTrue(xml.contains("<Amount value=\"2.50\" curr=\"INR\"><Denominations><Denomination value=\"2.00\" count=\"1\"/></Denominations></Amount>"));
        assertTrue(xml.contains("<Tag name=\"ID\" value=\"BUILD-ID\"/>"));
    }

    @Test
    public void deviceBindingSendsTheSessionTokenSet() {
        SessionHolder session = new SessionHolder();
        session.setToken("SESSION-T");
        String xml = builder.buildCreateDeviceReq("MSG-1", device(), session);
        // The token set on the session holder is expected in the Detail named isRooted.
        assertTrue(xml, xml.contains("<Detail name=\"isRooted\" value=\"SESSION-T\"/>"));
        assertTrue(xml.contains("<Tag name=\"DEVICEID\" value=\"ANDROID-ID\"/>"));
    }

    @Test
    public void requestsCarryOneVersionAndTypeAndNoTextBeforeTheHead() {
        String collect = builder.buildGetCollectReq("MSG-2", device(), "9000000001", "payer@tok");
        assertTrue(collect, collect.contains("<Head ver=\"2.0\" ts="));
        assertTrue(collect.contains("<ReqDetails type=\"Type2\">"));
        String pin = builder.buildPinReq("MSG-3", device(), "9000000001", "SET", "123456");
        // The PIN request must begin directly with its namespaced root element, so any declaration
        // or whitespace before it fails startsWith.
        assertTrue(pin, pin.startsWith("<token:ReqPIN xmlns:token=\"http://elnenor.org/token/schema/\"><Head ver=\"2.0\""));
    }
}
