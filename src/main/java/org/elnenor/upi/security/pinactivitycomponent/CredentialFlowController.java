/*
 * Drives an ordered series of credential prompts for one wallet transaction, then hands the
 * collected values to the hosting activity's credential block builder. The constructor derives a
 * device key from the transaction details and opens a token store. loadAuthSubtypes queues the
 * requested subtypes, and advanceFlow acts on the head of that queue: it either shows an input
 * fragment or does in-process work such as signing or gathering conflicted tokens. Fragment
 * callbacks feed store methods that record a value, drop the queue head and call advanceFlow
 * again, until completeCredentials runs. Signing relies on validateTransaction running first,
 * because validation picks the wallet tokens that the signed payload lists and that are then
 * spent.
 */
package org.elnenor.upi.security.pinactivitycomponent;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import upi.remote.TokenStore;
import upi.remote.ConflictedToken;
import upi.remote.CryptoHelper;
import upi.remote.TransactionInput;
import upi.remote.WalletToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.aadharCard.AadharCardCodeInputFragment;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.aadharCard.AadharCardSubmissionCallBack;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.debitCard.DebitCardInputFragment;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.debitCard.DebitCardSubmissionCallBack;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin.CreateNewPinFragment;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin.EnterPinFragment;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin.PinSubmissionCallback;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.recovery.RecoveryCodeInputFragment;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.recovery.RecoveryCodeSubmissionCallback;
import org.elnenor.upi.security.services.CLResultReceiver;

/**
 * Holds all state for one credential session; it is built per transaction and is driven through
 * its public fields and methods by the hosting activity and the fragment callbacks.
 */
public class CredentialFlowController {
    /**
     * Same object as activity, typed as Context; the callbacks cast it to GetCredential to report
     * failures and to reach the block builder.
     */
    public Context context;
    public CLResultReceiver resultReceiver;
    /**
     * Maps each credential type key (for example "TPIN", "SIGNATURE", "IDENTITY") to its collected
     * value; passed whole to the block builder on completion.
     */
    public HashMap<String, String> collectedCredentials;
    /**
     * Work queue of subtype names in request order; index 0 is always the step currently being
     * handled, and the store methods remove it once that step's value is recorded.
     */
    public List<String> pendingCredentialTypes = new ArrayList<>();
    public AppCompatActivity activity;
    public KeyguardManager keyguardManager;
    public TransactionInput txnRequest;
    public JSONArray authSubtypes;
    public JSONObject txnDetails;
    public JSONObject extraParams;
    /**
     * Parsed from the stored "ServerRiskParams" entry during validateTransaction.
     */
    public JSONObject serverRiskParams;
    /**
     * Last plain pipe-joined transaction string built by buildSignedPayload, kept without the
     * encrypted token part.
     */
    public String payloadData;
    public CryptoHelper cryptoHelper;
    public TokenStore tokenStore;
    /**
     * Base64 hash of the device and session imprint; also used as the key alias in the Android
     * keystore when signing.
     */
    public String deviceKey;
    public String sessionId;
    /**
     * Set once showPinInput has validated the transaction, so signTransaction does not validate a
     * second time.
     */
    public boolean signatureVerified = false;
    /**
     * Wallet tokens chosen by validateTransaction for this payment; listed in the encrypted token
     * data and spent in submitSignature.
     */
    public ArrayList<WalletToken> usedTokens = new ArrayList<>();

    /**
     * Reads the session and transaction data from the request; txnDetails must contain
     * eRupeeWalletAddress, deviceId and mobileNumber, or getString throws JSONException.
     */
    public CredentialFlowController(final AppCompatActivity context, final TransactionInput txn, CLResultReceiver resultReceiver) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        this.activity = context;
        this.context = context;
        this.resultReceiver = resultReceiver;
        this.sessionId = txn.getSessionId();
        this.collectedCredentials = new HashMap<>();
        this.txnRequest = txn;
        this.authSubtypes = txn.getAuthSubtypes();
        this.txnDetails = txn.getTxnDetails();
        this.extraParams = txn.getExtraParams();
        cryptoHelper = new CryptoHelper();
        String eRupeeAddress = txnDetails.getString("eRupeeWalletAddress");
        // The imprint is plain concatenation with no separator; for example, deviceId "D1", mobile
        // "98", address "a@x" and session "S" give "D198a@xS".
        String imprint = txnDetails.getString("deviceId") + txnDetails.getString("mobileNumber") + eRupeeAddress + this.sessionId;
        byte[] imprintHash = cryptoHelper.hash(imprint);
        // NO_WRAP keeps the encoded key on one line, so it can serve as a keystore alias and as a
        // token store key without embedded newlines.
        this.deviceKey = Base64.encodeToString(imprintHash, Base64.NO_WRAP);
        // The store is opened for this device key, session and wallet address, so any later read
        // or write goes to this wallet's data.
        this.tokenStore = TokenStore.getInstance(this.deviceKey, context, this.sessionId, eRupeeAddress);
    }

    /**
     * Each authSubtypes element must be an object with a string "subtype"; the queue keeps the
     * array order, and the flow starts at once.
     */
    public void loadAuthSubtypes() throws UnsupportedEncodingException, JSONException {
        for (int i = 0; i < authSubtypes.length(); i++) {
            JSONObject authSubtype = authSubtypes.getJSONObject(i);
            String pendingAuthSubtype = authSubtype.getString("subtype");
            pendingCredentialTypes.add(pendingAuthSubtype);
        }
        advanceFlow();
    }

    /**
     * Shows the system lock-screen confirmation; requestCode lets the activity tell which request
     * the result belongs to.
     */
    public final void requestDeviceCredential(int requestCode) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // Android returns null here when the device has no secure lock screen, so nothing is
        // launched in that case.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);

        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Signs the UTF-8 bytes of dataToSign with the keystore key under keyAlias, using RSA-PSS over
     * SHA-512, and returns the signature as single-line Base64.
     */
    public final String signData(String dataToSign, String keyAlias) throws UnsupportedEncodingException {
        String signedData = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, with a null parameter, before keys can be read from
            // it.
            keyStore.load(null);
            final PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
            Signature sign = Signature.getInstance("SHA512withRSA/PSS");
            sign.initSign(privateKey);
            sign.update(dataToSign.getBytes("UTF8"));
            byte[] signedBytes = sign.sign();
            signedData = Base64.encodeToString(signedBytes, Base64.NO_WRAP);
        } catch (UserNotAuthenticatedException e) {
            // Android throws this when the key needs recent user authentication; the method then
            // asks for the device credential and returns null instead of a signature.
            requestDeviceCredential(CLConstants.FIELD_ERUPEE_PAY);
        } catch (Exception e) {
            // Any other failure is rethrown unchecked, so the declared throws list stays short.
            throw sneakyThrow(e);
        }
        return signedData;
    }

    /**
     * Rebuilds this session's wallet identity from scratch and finishes the flow at once, without
     * going through the pending queue.
     */
    public void buildIdentity(Boolean hasExistingDeviceWallet) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Clears and reinitialises the token store before new key material is written to it.
        tokenStore.reset();
        tokenStore.initialize();
        String token = cryptoHelper.createDeviceToken(deviceKey, hasExistingDeviceWallet);

        String aesKey = Base64.encodeToString(cryptoHelper.getAesKey().getEncoded(), Base64.NO_WRAP);
        // Stored under "AES" plus the session id; buildEncryptedTokenData reads it back under the
        // same key to encrypt token data.
        tokenStore.put("AES" + sessionId, aesKey);

        String eRupeeKey = cryptoHelper.getPublicKeyString(deviceKey);

        // Dot-joined triple of AES key, device token and public key string, in that order.
        String identity = aesKey + "." + token + "." + eRupeeKey;
        collectedCredentials.put("IDENTITY", identity);
        completeCredentials();
    }

    /**
     * Dispatches on the queue head. Input steps return after showing a fragment and resume through
     * the callbacks, while SIGNATURE and DISPUTE run straight away.
     */
    public void advanceFlow() throws UnsupportedEncodingException, JSONException {
        // An empty queue, whether from no requested subtypes or after the last step, goes straight
        // to completion.
        if (pendingCredentialTypes.size() == 0) {
            completeCredentials();
        } else if (pendingCredentialTypes.get(0).equals("AADHAR")) {
            showAadharInput();
        } else if (pendingCredentialTypes.get(0).equals("DEBITCARD")) {
            showDebitCardInput();
        } else if (pendingCredentialTypes.get(0).equals("OTP")) {
            showOtpInput();
        } else if (pendingCredentialTypes.get(0).equals("TPIN")) {
            showPinInput();
        } else if (pendingCredentialTypes.get(0).equals("SIGNATURE")) {
            signTransaction();
        } else if (pendingCredentialTypes.get(0).equals("NTPIN")) {
            showNewPinInput();
        } else if (pendingCredentialTypes.get(0).equals("RECOVERY")) {
            showRecoveryInput();
        } else if (pendingCredentialTypes.get(0).equals("DISPUTE")) {
            // DISPUTE completes the flow directly, so any subtypes still queued behind it are not
            // handled on this path.
            submitConflictedTokens();
        } else {
            // Unrecognised subtypes are dropped and the next one is tried; for example,
            // ["FOO","TPIN"] ends up showing the PIN screen.
            pendingCredentialTypes.remove(0);
            advanceFlow();
        }
    }

    /**
     * Replaces whatever is in the credential container, so only the current step's fragment is
     * shown.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.credential_fragment_container, fragment);
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state, in which case the change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each input screen follows the same pattern: set header text, wire a callback that stores the
     * value, and route any exception to the activity's fail method.
     */
    public final void showRecoveryInput() {
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("Existing Customer");
        RecoveryCodeInputFragment recoveryCodeInputFragment = new RecoveryCodeInputFragment();
        recoveryCodeInputFragment.setSubmissionCallback(new RecoveryCodeSubmissionCallback() {
            @Override
            public void onRecoveryCodeSubmitted(String accountNumber) {
                try {
                    storeRecovery(accountNumber);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(recoveryCodeInputFragment);
    }

    /**
     * Collects a new PIN and stores it under "NTPIN".
     */
    public final void showNewPinInput() {
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("Set wallet PIN");
        TextView subHeaderView = activity.findViewById(R.id.sub_header);
        subHeaderView.setText("");
        CreateNewPinFragment createNewPinFragment = new CreateNewPinFragment();
        createNewPinFragment.setPinSubmissionCallback(new PinSubmissionCallback() {
            @Override
            public void onPinSubmitted(String newPin) {
                try {
                    storeNewPin(newPin);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(createNewPinFragment);
    }

    /**
     * The card callback delivers two values, which storeDebitCard joins with a dot.
     */
    public final void showDebitCardInput() {
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("KYC Verification");
        TextView subHeaderView = activity.findViewById(R.id.sub_header);
        subHeaderView.setText("Enter Card Details");
        DebitCardInputFragment debitCardInputFragment = new DebitCardInputFragment();
        debitCardInputFragment.setSubmissionCallBack(new DebitCardSubmissionCallBack() {
            @Override
            public void onDebitCardSubmiited(String number, String pin) {
                try {
                    storeDebitCard(number, pin);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(debitCardInputFragment);
    }

    /**
     * When a SIGNATURE step is queued, validation runs before the PIN is asked for, so a payment
     * that fails the checks stops before any input.
     */
    public final void showPinInput() throws JSONException {
        if (pendingCredentialTypes.contains("SIGNATURE")) {
            if (!validateTransaction()) {
                // Thrown on the calling thread, so it reaches whoever called advanceFlow.
                throw new IllegalArgumentException("ERUPEE ARQC validation failed");
            }
            // Records the pass so signTransaction skips the same checks, which would otherwise run
            // twice.
            signatureVerified = true;
        }
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("Enter PIN");
        TextView subHeaderView = activity.findViewById(R.id.sub_header);
        subHeaderView.setText("");
        EnterPinFragment enterPinFragment = new EnterPinFragment();
        enterPinFragment.setInputSubHeader("Please enter your 6 digit wallet PIN");
        enterPinFragment.setPinSubmissionCallback(new PinSubmissionCallback() {
            @Override
            public void onPinSubmitted(String tPin) {
                try {
                    storeTpin(tPin);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(enterPinFragment);
    }

    public final void showAadharInput() {
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("KYC Verification");
        TextView subHeaderView = activity.findViewById(R.id.sub_header);
        subHeaderView.setText("Enter your Aadhaar details");
        AadharCardCodeInputFragment aadharCardCodeInputFragment = new AadharCardCodeInputFragment();
        aadharCardCodeInputFragment.setSubmissionCallback(new AadharCardSubmissionCallBack() {
            @Override
            public void onAadharCardSubmitted(String aadarHash) {
                try {
                    storeAadhar(aadarHash);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(aadharCardCodeInputFragment);
    }

    /**
     * Reuses the PIN entry fragment with different header text and stores the entered value under
     * "OTP".
     */
    public final void showOtpInput() {
        TextView headerView = activity.findViewById(R.id.credential_header);
        headerView.setText("");
        TextView subHeaderView = activity.findViewById(R.id.sub_header);
        subHeaderView.setText("OTP Verification");
        EnterPinFragment enterPinFragment = new EnterPinFragment();
        enterPinFragment.setInputSubHeader("Please enter your OTP");
        enterPinFragment.setPinSubmissionCallback(new PinSubmissionCallback() {
            @Override
            public void onPinSubmitted(String otp) {
                try {
                    storeOtp(otp);
                } catch (Exception ex) {
                    ((GetCredential) context).fail(ex);
                }
            }
        });
        showFragment(enterPinFragment);
    }

    /**
     * Any failure counts as invalid: a missing entry, a parse error, or a certificate that is
     * expired or not yet valid all return false.
     */
    public final boolean isDeviceCertificateValid() {
        try {
            X509Certificate deviceCertificate = CryptoHelper.parseCertificate(tokenStore.get("DeviceCertificate"));
            deviceCertificate.checkValidity();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Appends {txnId, txnAmount} to the JSON array stored under "PendingTxn"; txnId is the first
     * element of the txnDetails txnId array.
     */
    public final void recordPendingTxn() throws JSONException {
        JSONObject pendingTxn = new JSONObject();
        pendingTxn.put("txnId", (String) txnDetails.getJSONArray("txnId").get(0));
        pendingTxn.put("txnAmount", txnDetails.getString("txnAmount"));
        // With no stored list, "[]" starts a new array, so the first call stores a one-element
        // array.
        String rawPendingTxns = tokenStore.getOrDefault("PendingTxn", "[]");
        JSONArray pendingTxns = new JSONArray(rawPendingTxns);
        pendingTxns.put(pendingTxn);
        tokenStore.put("PendingTxn", pendingTxns.toString());
    }

    /**
     * Reads the stored client risk counters, adds one to ATC and writes them back; ATC "4" becomes
     * "5", and with nothing stored the defaults give "1".
     */
    public final void incrementAtcCounter() throws JSONException {
        String CLIENT_RISK_RULES = "{\"ATC\":\"0\",\"OTC\":\"0\",\"COTA\":\"0\"}";
        JSONObject clientRiskRulesObject = new JSONObject(tokenStore.getOrDefault("ClientRiskRules", CLIENT_RISK_RULES));
        // ATC is kept as a decimal string, so it is parsed, incremented and turned back into a
        // string.
        String ATC = String.valueOf(Integer.parseInt(clientRiskRulesObject.getString("ATC")) + 1);
        clientRiskRulesObject.put("ATC", ATC);
        tokenStore.put("ClientRiskRules", clientRiskRulesObject.toString());
    }

    /**
     * Builds {clientRiskRules, tokens:{tokenData, useTokens}} and encrypts it with the session AES
     * key that buildIdentity stored.
     */
    public final String buildEncryptedTokenData() throws JSONException {
        String CLIENT_RISK_RULES = "{\"ATC\":\"0\",\"OTC\":\"0\",\"COTA\":\"0\"}";
        String clientRiskRules = tokenStore.getOrDefault("ClientRiskRules", CLIENT_RISK_RULES);
        JSONArray formattedUseTokens = new JSONArray();
        for (int i = 0; i < usedTokens.size(); i++) {
            JSONObject token = new JSONObject(usedTokens.get(i).toJsonString());
            formattedUseTokens.put(token);
        }
        JSONObject tokenData = new JSONObject();
        JSONObject tokens = new JSONObject();
        // clientRiskRules goes in as a JSON string, not a nested object.
        tokenData.put("clientRiskRules", clientRiskRules);
        tokens.put("tokenData", this.txnDetails.getJSONObject("tokenDetails"));
        tokens.put("useTokens", formattedUseTokens);
        tokenData.put("tokens", tokens);
        // Reads the key under the same "AES"+sessionId name that buildIdentity uses.
        String aesKey = tokenStore.get("AES" + sessionId);
        String encryptedToken = cryptoHelper.encrypt(tokenData.toString(), aesKey);
        return encryptedToken;
    }

    /**
     * Returns Base64 of {encryptedData, signature}, or null when signData could not sign because
     * user authentication was needed.
     */
    public final String buildSignedPayload() throws UnsupportedEncodingException, JSONException {
        String txnAmount = txnDetails.getString("txnAmount");
        final String txnId = (String) txnDetails.getJSONArray("txnId").get(0);
        final String txnTimestamp = txnDetails.getString("txnTimestamp");
        String eRupeeWalletAddress = txnDetails.getString("eRupeeWalletAddress");
        String payloadEntityAddress = txnDetails.getString("payeeAddr");
        String appId = txnDetails.getString("appId");
        String mobileNumber = txnDetails.getString("mobileNumber");
        String deviceId = txnDetails.getString("deviceId");

        // The encrypted token data is built first because it is both signed and sent with the
        // signature.
        String encrypedTokenData = buildEncryptedTokenData();

        // Field order is fixed: amount, id, timestamp, wallet, payee, app id, mobile, device; for
        // example "100|T1|ts|w|p|app|m|d".
        payloadData = txnAmount + "|" + txnId + "|" + txnTimestamp + "|" + eRupeeWalletAddress + "|" + payloadEntityAddress + "|" + appId + "|" + mobileNumber + "|" + deviceId;
        String rawPayload = payloadData + "|" + encrypedTokenData;
        String encodedPayload = Base64.encodeToString(rawPayload.getBytes("UTF-8"), Base64.NO_WRAP);
        // The Base64 of the whole pipe string is what gets signed, using the device key alias.
        String signedData = signData(encodedPayload, deviceKey);
        if (signedData != null) {
            JSONObject tokenSignature = new JSONObject();
            tokenSignature.put("encryptedData", encrypedTokenData);
            // The "1.0|" prefix goes in front of the Base64 signature inside the JSON wrapper.
            tokenSignature.put("signature", "1.0|" + signedData);
            signedData = Base64.encodeToString(tokenSignature.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        }
        return signedData;
    }

    /**
     * The order matters: validate (which fills usedTokens), build and sign the payload, bump ATC,
     * record the pending transaction, then submit.
     */
    public final void signTransaction() throws UnsupportedEncodingException, JSONException {
        if (!signatureVerified) {
            if (!validateTransaction()) {
                throw new IllegalArgumentException("ERUPEE ARQC validation failed");
            }
        }
        String txnToken = buildSignedPayload();
        // With a null token, nothing is recorded and SIGNATURE stays at the head of the queue.
        if (txnToken != null) {
            incrementAtcCounter();
            recordPendingTxn();
            submitSignature(txnToken);
        }
    }

    /**
     * Stores the signed token, spends every token chosen for this payment, then moves past the
     * SIGNATURE step.
     */
    public final void submitSignature(String signature) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("SIGNATURE", signature);
        for (WalletToken token : usedTokens) {
            tokenStore.spendToken(token);
        }
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    /**
     * Packs all conflicted tokens as {conflictedTokens:[...]}, Base64-encodes it under "DISPUTE"
     * and completes the flow.
     */
    public final void submitConflictedTokens() {
        try {
            ArrayList<ConflictedToken> tokenList = tokenStore.getConflictedTokens();
            if (tokenList != null) {
                JSONArray rawTokenList = new JSONArray();
                for (int i = 0; i < tokenList.size(); i++) {
                    JSONObject token = tokenList.get(i).toJson();
                    rawTokenList.put(token);
                }
                JSONObject formattedTokenList = new JSONObject();
                formattedTokenList.put("conflictedTokens", rawTokenList);
                String encodedTokens = Base64.encodeToString(formattedTokenList.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                collectedCredentials.put("DISPUTE", encodedTokens);
                completeCredentials();
            } else {
                // A null list is turned into an exception and rethrown unchecked by the catch
                // below.
                throw new SQLDataException("No Conflicted Tokens");
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each store method records its value, removes the queue head and advances; this assumes the
     * head is the subtype that was just entered.
     */
    public final void storeDebitCard(String cardHash, String pinHas) throws UnsupportedEncodingException, JSONException {
        // Card and PIN values are joined with a dot into one credential value.
        collectedCredentials.put("DEBITCARD", cardHash + "." + pinHas);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    public final void storeAadhar(String aadarHash) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("AADHAR", aadarHash);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    public final void storeTpin(String tpinHash) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("TPIN", tpinHash);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    public final void storeNewPin(String tpinHash) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("NTPIN", tpinHash);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    public final void storeOtp(String otp) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("OTP", otp);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    public final void storeRecovery(String kycCode) throws UnsupportedEncodingException, JSONException {
        collectedCredentials.put("RECOVERY", kycCode);
        pendingCredentialTypes.remove(0);
        advanceFlow();
    }

    /**
     * Hands the whole collected map to the activity's credential block builder, with "Token" as
     * the second argument.
     */
    public void completeCredentials() {
        ((GetCredential) context).getCredBlockBuilder().build(collectedCredentials, "Token");
    }

    /**
     * Returns true only when one of the accepted payment shapes below matches. It throws if the
     * stored "PendingTxn" entry is not the empty string or the device certificate is invalid. As a
     * side effect it sets serverRiskParams and, on most paths, usedTokens.
     */
    public boolean validateTransaction() throws JSONException {
        Double txnAmount = Double.parseDouble(txnDetails.getString("txnAmount"));
        if (!tokenStore.get("PendingTxn").equals("")) {
            throw new IllegalStateException("Pending transcations for Sync");
        } else if (!isDeviceCertificateValid()) {
            throw sneakyThrow(new CertificateException("Device Certificate Expired"));
        }
        // Server risk parameters must be checked with the session before their riskRules are
        // trusted; if verification fails, the method returns false.
        serverRiskParams = new JSONObject(tokenStore.get("ServerRiskParams"));
        boolean arqcVerified = cryptoHelper.verifyServerRiskParams(serverRiskParams, sessionId);
        String eTL = "";
        String acStatus = "";
        Boolean clientBalanceNotRequired = false;
        Boolean withdrawalNotRequired = false;
        Boolean payerAccountActive = false;
        Boolean payerAccountBalanceGood = false;
        Boolean tokensDomain = true;
        if (arqcVerified) {
            JSONObject riskRules;
            try {
                // riskRules is Base64-encoded UTF-8 JSON holding ACSTATUS and ETL.
                riskRules = new JSONObject(new String(Base64.decode(serverRiskParams.getString("riskRules"), Base64.NO_WRAP), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            acStatus = riskRules.getString("ACSTATUS");
            JSONObject tokenDetails = txnDetails.getJSONObject("tokenDetails");
            JSONArray useTokens = tokenDetails.getJSONArray("useTokens");
            JSONArray loadTokens = tokenDetails.getJSONArray("loadTokens");

            // Each token's value is den times qty; for example, loadTokens [{den 50, qty 2}] gives
            // a credit of 100.
            double creditamount = 0.00;
            for (int i = 0; i < loadTokens.length(); i++) {
                JSONObject token = loadTokens.getJSONObject(i);
                creditamount = creditamount + token.getDouble("den") * token.getInt("qty");
            }
            double debitamount = 0.00;
            for (int i = 0; i < useTokens.length(); i++) {
                JSONObject token = useTokens.getJSONObject(i);
                debitamount = debitamount + token.getDouble("den") * token.getInt("qty");
            }
            // A pure load: no tokens used and a credit equal to a nonzero amount; for example,
            // amount 100 with a credit of 100 passes.
            if ((useTokens.length() == 0) && (creditamount == txnAmount) && txnAmount != 0.00) {
                return true;
            } else if ((txnAmount == 0.00) && (debitamount == creditamount) && acStatus.equals("A")) {
                this.usedTokens = tokenStore.getTokens(useTokens);
                return true;
            }
            // The wallet balance is the sum of the amounts of all stored tokens.
            WalletToken[] tokenList = tokenStore.getAllTokens();
            double balance = 0.00;

            for (WalletToken token : tokenList) {
                balance = balance + Float.parseFloat(token.getAmount());
            }
            eTL = riskRules.getString("ETL");
            Double ETLvalue = Double.parseDouble(eTL);
            String payerAddress = txnDetails.getString("payerAddr");
            String payeeAddress = txnDetails.getString("payeeAddr");

            usedTokens = tokenStore.getTokens(useTokens);

            // Despite its name, this flag is just "amount is nonzero".
            clientBalanceNotRequired = (txnAmount != 0.00);
            // The amount must not exceed the ETL limit from the risk rules.
            withdrawalNotRequired = (txnAmount <= ETLvalue);
            payerAccountActive = (acStatus.equals("A"));
            payerAccountBalanceGood = (txnAmount <= balance);
            // The used value minus the loaded value must equal the amount; for example, using 200
            // and loading 100 change fits a payment of 100.
            tokensDomain = ((debitamount - creditamount) == txnAmount);

            // A normal payment: nonzero, within ETL, active account, covered by the balance and
            // matching the token totals.
            if (clientBalanceNotRequired && withdrawalNotRequired && payerAccountActive && payerAccountBalanceGood && tokensDomain) {
                return true;
            } else if (clientBalanceNotRequired && payeeAddress.equals(payerAddress) && payerAccountBalanceGood && debitamount == txnAmount && creditamount == 0.00) {
                return true;
            } else if (txnAmount == balance && payeeAddress.equals(payerAddress) && debitamount == txnAmount && creditamount == 0.00) {
                return true;
            }

        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged; the return
        // type lets callers write "throw sneakyThrow(e)" so that the compiler sees the statement
        // as ending there.
        throw (T) thrown;
    }
}
