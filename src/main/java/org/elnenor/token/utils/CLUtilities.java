/*
 * Builds the request parts for a credential-capture service held by SessionManager and turns its
 * replies into DataItem lists. requestCredential maps an OnboardingStep to a flow string. From the
 * same inputs and one random key it derives a Salt, a Configuration, Controls and a Trust
 * signature, serialises them with Gson and hands them to getCredential; a ResultReceiver then
 * parses the returned credential blocks. computeSignature and registerDeviceBinding2 apply the
 * same hash-and-encrypt step to device binding, and buildChallengeBlocks forms a challenge item
 * from stored preferences. The device id is read from DeviceInfo's shared details, which
 * collectDeviceInfo fills.
 */
package org.elnenor.token.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.elnenor.token.R;
import org.elnenor.token.getCredential.model.request.Configuration;
import org.elnenor.token.getCredential.model.request.Controls;
import org.elnenor.token.getCredential.model.request.CredAllowed;
import org.elnenor.token.getCredential.model.request.Salt;
import org.elnenor.token.getCredential.model.request.Trust;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.upi.security.services.CLRemoteResultReceiver;
import app.api.model.ApiResponse;
import session.SessionManager;
import text.StringConcatenator;
import token.TokenDetails;
import app.model.transfer.DataItem;
import app.wallet.OnboardingStep;

public class CLUtilities {

    private static CLUtilities mInstance;

    /**
     * Opens a raw certificate resource through the app context held by TspInteractionManager; the
     * caller owns the returned stream and must close it.
     */
    public static InputStream getCertificateStream() {
        InputStream inputStream = new BufferedInputStream
                (TspInteractionManager.getAppContext().getResources().openRawResource(R.raw.uat_nfinite));

        return inputStream;
    }

    private CLUtilities() {
    }

    public static CLUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new CLUtilities();
        }
        return mInstance;
    }

    /**
     * Takes a random string from AppUtils and Base64-encodes its UTF-8 bytes without line breaks,
     * so the result is longer than the input. For example, a 16-character ASCII string gives 24
     * characters.
     */
    public String generateRandomString(int noOfBytes) {
        return Base64.encodeToString(AppUtils.getInstance().generateRandomString(noOfBytes)
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * getAppCode and getVersionCode return the same fixed value.
     */
    public String getAppCode() {
        return "129026";
    }

    public String getVersionCode() {
        return "129026";
    }

    public CredAllowed createCredAllowed(String type, String subType, String dType, String dLength) {
        CredAllowed credAllowed = new CredAllowed();
        credAllowed.setType(type);
        credAllowed.setSubtype(subType);
        credAllowed.setdType(dType);
        credAllowed.setdLength(dLength);

        return credAllowed;
    }

    /**
     * Builds the salt sent with a credential request. The orderId goes in as a one-element
     * transaction id list. Amount, payer, payee and the stored wallet address are set only when
     * non-empty, and token details only for the pay flow. Amount, payer and payee must not be
     * null, since isEmpty is called on them directly.
     */
    public Salt createSalt(Context context, String flow, String orderId, String mobile, String payer, String payee, String amount, String txnTimeStamp, TokenDetails tokenDetails, String random) {
        Salt salt = new Salt();
        String walletAddress = "";

        if (PreferenceHelper.getInstance(context).contains("USER_WALLET_ADDRESS")) {
            walletAddress = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");
        }

        ArrayList<String> txnIds = new ArrayList<>();
        txnIds.add(orderId);
        salt.setTxnId(txnIds);

        if (!amount.isEmpty()) {
            salt.setTxnAmount(amount);
        }

        // The device id is the Android ID that DeviceInfo.collectDeviceInfo stores in the
        // payer-name slot of its details.
        salt.setDeviceId(DeviceInfo.getInstance().getDeviceDetails().getPayerName());
        salt.setTxnTimestamp(txnTimeStamp);
        salt.setAppId("org.elnenor.erupeeUBI");
        salt.setMobileNumber(mobile);

        if (!payer.isEmpty()) {
            salt.setPayerAddr(payer);
        }
        if (!payee.isEmpty()) {
            salt.setPayeeAddr(payee);
        }

        // The flow string (binding, pay, kyc or changeTpin, as chosen in requestCredential) also
        // serves as the credential type.
        salt.addCredType(flow);
        salt.setRandom(random);
        if (!walletAddress.isEmpty()) {
            salt.seteRupeeWalletAddress(walletAddress);
        }

        if (flow.equals("pay")) {
            salt.setTokenDetails(tokenDetails);
        }


        return salt;
    }

    public String getCurrentTimestamp() {
        // Current local time to the second, with a literal T and no zone or milliseconds.
        return AppUtils.getInstance().getCurrentDateFormatted("yyyy-MM-dd'T'HH:mm:ss");
    }

    public String getCurrentDate() {
        return AppUtils.getInstance().getCurrentDateFormatted("yyyyMMdd");
    }

    /**
     * Returns true only when a stored millisecond timestamp exists, is non-empty and is more than
     * 30 whole days old. The day count uses integer division by 86,400,000 ms, so an age of 30
     * days and 23 hours still counts as 30 and is not expired.
     */
    public boolean isTimestampExpired(Context context) {
        boolean isExpired = false;

        long prefTimestamp;

        if (PreferenceHelper.getInstance(context).contains("TIMESTAMP_KEY") && !PreferenceHelper.getInstance(context).getString("TIMESTAMP_KEY", "").equals("")) {
            prefTimestamp = Long.parseLong(PreferenceHelper.getInstance(context).getString("TIMESTAMP_KEY", ""));
            long currentTimestamp = new Date().getTime();
            long diff = currentTimestamp - prefTimestamp;
            long days = diff / (1000 * 60 * 60 * 24);
            if (days > 30) {
                isExpired = true;
            }
        }
        return isExpired;
    }

    public Drawable getBankIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_bank);
    }

    public Drawable getPoweredByLogo(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_powered_by);
    }

    public String getBankCode() {
        return "UBI";
    }

    /**
     * Only the binding flow turns user authentication off; every other flow gets a Configuration
     * with this field left unset.
     */
    public Configuration createConfiguration(String flow) {
        Configuration configuration = new Configuration();

        if (flow.equals("binding")) {
            configuration.setEnableUserAuth("false");
        }
        return configuration;
    }

    /**
     * Chooses the credential inputs requested for each onboarding step. Each entry gives a type, a
     * subtype, a data kind (NUM or ALPH) and a length. A step not listed here yields an empty
     * list, not null.
     */
    public Controls buildControls(OnboardingStep flow) {
        Controls controls;
        CredAllowed credAllowed;
        ArrayList<CredAllowed> credAllowedArrayList = new ArrayList<>();
        switch (flow) {
            case IDENTITY:
                credAllowed = createCredAllowed("DEVICE", "IDENTITY", "ALPH", "2048");
                credAllowedArrayList.add(credAllowed);
                break;
            case AADHAAR:
                credAllowed = createCredAllowed("CARD", "AADHAR", "NUM", "12");
                credAllowedArrayList.add(credAllowed);
                break;
            case DEREGISTER:
                credAllowed = createCredAllowed("PIN", "TPIN", "ALPH", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            case SET_PIN:
                credAllowed = createCredAllowed("PIN", "NTPIN", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            // A full reset takes a debit-card entry and a new PIN; the minimal reset below uses an
            // OTP in place of the card.
            case SET_FORGET_PIN_FULL:
                credAllowed = createCredAllowed("CARD", "DEBITCARD", "NUM", "12");
                credAllowedArrayList.add(credAllowed);
                credAllowed = createCredAllowed("PIN", "NTPIN", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            case SET_FORGET_PIN_MIN:
                credAllowed = createCredAllowed("PIN", "OTP", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                credAllowed = createCredAllowed("PIN", "NTPIN", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            case FULL_KYC:
                credAllowed = createCredAllowed("CARD", "DEBITCARD", "NUM", "12");
                credAllowedArrayList.add(credAllowed);
                break;
            case OTP:
                credAllowed = createCredAllowed("PIN", "OTP", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            // Payment asks for the transaction PIN plus a 2048-long signature block.
            case PAY:
                credAllowed = createCredAllowed("PIN", "TPIN", "ALPH", "6");
                credAllowedArrayList.add(credAllowed);
                credAllowed = createCredAllowed("ARQC", "SIGNATURE", "ALPH", "2048");
                credAllowedArrayList.add(credAllowed);
                break;
            case CHANGE_PIN:
                credAllowed = createCredAllowed("PIN", "TPIN", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                credAllowed = createCredAllowed("PIN", "NTPIN", "NUM", "6");
                credAllowedArrayList.add(credAllowed);
                break;
            default:
                break;

        }

        // The list keeps the order of the adds above; for example, PAY yields the TPIN entry, then
        // the SIGNATURE entry.
        controls = new Controls();
        controls.setCredAllowed(credAllowedArrayList);

        return controls;
    }

    public String getCertificateName() {

        return new StringConcatenator().concat("C", "E", "R", "T", ".", "V", "E", "N", "D", "O", "R", ".",
                "E", "X", "A", "M", "P", "L", "E");
    }

    /**
     * Computes the trust value. The non-empty inputs are joined with '|' in a fixed order and
     * hashed with SHA-256, prefixed by the decoded random key. The hash is then encrypted by
     * CryptoHelper with the stored PF_CL_TOKEN key and the same random key, and Base64-encoded.
     * The order of the appends fixes the hashed bytes, so any reordering changes the result.
     */
    public Trust createTrust(Context context, String flow, String orderId, String mobile, String payer, String payee, String amount, String timeStamp, TokenDetails tokenDetails, String randomKey) {
        Trust trust = new Trust();
        StringBuilder raw = new StringBuilder(150);
        String pfClToken;
        String deviceId;
        String walletAddr;
        pfClToken = PreferenceHelper.getInstance(context).getString("PF_CL_TOKEN", "");
        deviceId = DeviceInfo.getInstance().getDeviceDetails().getPayerName();
        walletAddr = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");

        // A null or empty field is skipped together with its separator. For example, flow "kyc",
        // orderId "A1" and no mobile give "kyc|A1|" followed by the fixed package string, with no
        // empty slots.
        if (flow != null && !flow.isEmpty()) {
            raw.append(flow);
            raw.append("|");
        }
        if (orderId != null && !orderId.isEmpty()) {
            raw.append(orderId);
            raw.append("|");
        }
        // The fixed package string is always appended, unlike every other part.
        raw.append("org.elnenor.erupeeUBI");
        raw.append("|");
        if (mobile != null && !mobile.isEmpty()) {
            raw.append(mobile);
            raw.append("|");
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            raw.append(deviceId);
            raw.append("|");
        }
        if (payer != null && !payer.isEmpty()) {
            raw.append(payer);
            raw.append("|");
        }
        if (payee != null && !payee.isEmpty()) {
            raw.append(payee);
            raw.append("|");
        }
        if (amount != null && !amount.isEmpty()) {
            raw.append(amount);
            raw.append("|");
        }
        if (timeStamp != null && !timeStamp.isEmpty()) {
            raw.append(timeStamp);
            raw.append("|");
        }
        if (walletAddr != null && !walletAddr.isEmpty()) {
            raw.append(walletAddr);
            raw.append("|");
        }
        if (tokenDetails != null && !tokenDetails.isEmpty()) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            raw.append(gson.toJson(tokenDetails));
            raw.append("|");
        }

        // Drop the trailing separator
        int stringIndex = raw.lastIndexOf("|");

        // The fixed package part always adds a separator, so the text ends with '|' at this point;
        // the check still limits the removal to a final character.
        if (stringIndex != -1 && stringIndex == raw.length() - 1) {
            raw.deleteCharAt(stringIndex);
        }

        try {
            byte[] pfClTokenEnc = Base64.decode(pfClToken, Base64.DEFAULT);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The random key is fed to the digest first, so the hash covers the key bytes followed
            // by the UTF-8 text.
            messageDigest.update(Base64.decode(randomKey, Base64.NO_WRAP));
            byte[] toBeEncrypted = messageDigest.digest(raw.toString().getBytes("UTF-8"));
            String trustRes =
                    Base64.encodeToString(CryptoHelper.getInstance().encrypt(toBeEncrypted, pfClTokenEnc, Base64.decode(randomKey, Base64.NO_WRAP)), Base64.DEFAULT);
            // Only the field matching the flow is set, and an unknown flow leaves the Trust empty.
            // A null flow throws inside the try; the exception is logged and an empty Trust is
            // returned.
            switch (flow) {
                case "binding":
                    trust.setBinding(trustRes);
                    break;
                case "pay":
                    trust.setPay(trustRes);
                    break;
                case "kyc":
                    trust.setKyc(trustRes);
                    break;
                case "changeTpin":
                    trust.setChangeTpin(trustRes);
                    break;
            }
        } catch (Exception e) {
            // Any failure in decoding, hashing or encryption is logged, and a Trust without a
            // value is returned instead of an exception.
            ErrorLogger.getInstance().logException(e);
        }

        return trust;
    }

    /**
     * Receives the items parsed by requestCredential; the optional value is carried along for the
     * subclass to use.
     */
    public abstract static class ResultCallback {
        public String value;

        public ResultCallback(String value) {
            this.value = value;
        }

        public ResultCallback() {
        }

        public abstract void onResult(List<DataItem> credentialList);
    }

    /**
     * Starts credential capture. The step picks the flow string, and one random key is shared by
     * createSalt and createTrust so both describe the same request. Results arrive later through a
     * ResultReceiver whose Handler is bound to the calling thread's Looper. appId is passed as the
     * order or transaction id. If SessionManager holds no service, nothing is sent and the
     * callback never runs.
     */
    public void requestCredential(Context context, String appId, String phoneNumber, String amount, OnboardingStep flow, String payer, String payee, TokenDetails tokenDetails, ResultCallback resultCallback, String txnTimeStamp) {

        String type = "";
        switch (flow) {
            case FULL_KYC:
            case SET_PIN:
            case SET_FORGET_PIN_MIN:
            case SET_FORGET_PIN_FULL:
            case AADHAAR:
            case OTP:
                type = "kyc";
                break;
            case CHANGE_PIN:
                type = "changeTpin";
                break;
            case IDENTITY:
                type = "binding";
                break;
            case DEREGISTER:
            case PAY:
                type = "pay";
                break;
            default:
                break;
        }
        // Made once per request: the salt carries it as is, while createTrust uses it as the
        // digest prefix and as an encryption input.
        String randomKey = generateRandomString(16);
        Salt salt = createSalt(context, type, appId, phoneNumber, payer, payee, amount, txnTimeStamp, tokenDetails, randomKey);
        Configuration configuration = createConfiguration(type);
        Controls controls = buildControls(flow);

        // Sent as an empty JSON array.
        String[] dryRunCredTypes = {};
        Trust trust = createTrust(context, type, appId, phoneNumber, payer, payee, amount, txnTimeStamp, tokenDetails, randomKey);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String pfListKey = PreferenceHelper.getInstance(context).getString("PF_LIST_KEY_KEY", "");

        CLRemoteResultReceiver cLRemoteResultReceiver = new CLRemoteResultReceiver(new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle bundle) {
                super.onReceiveResult(resultCode, bundle);
                List<DataItem> dataItems = new ArrayList<>();
                JsonParser parser = new JsonParser();

                try {
                    // The reply holds a serialised map of credential blocks. A missing map gives
                    // an empty list, and a parse error is logged while the items parsed before it
                    // are kept.
                    HashMap<String, String> map = (HashMap<String, String>) bundle.getSerializable("credBlocks");

                    if (map != null) {
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> entry : entries) {

                            // The "det" entry is skipped in any letter case.
                            if (entry.getKey().equalsIgnoreCase("det")) {
                                continue;
                            }
                            DataItem dataItem = new DataItem();
                            JSONObject jsonObject = new JSONObject(entry.getValue());
                            // Each block value is JSON whose first key wraps another JSON object
                            // holding type, subType and a data string; only that first key is
                            // read.
                            if (jsonObject.names().length() > 0) {
                                String key = jsonObject.names().getString(0);
                                JSONObject jsonObject2 = new JSONObject(jsonObject.getString(key));
                                String dataType = jsonObject2.getString("type");
                                String credType = jsonObject2.getString("subType");
                                dataItem.setType(dataType);
                                // The SIGNATURE subtype is renamed to DS in the items handed back.
                                if (credType.equalsIgnoreCase("SIGNATURE")) {
                                    credType = "DS";
                                }
                                dataItem.setSubType(credType);
                                JSONObject jsonObject1 = new JSONObject(jsonObject2.getString("data"));
                                // The same data string is parsed twice: as a JSONObject to read
                                // encryptedBase64String, and as an ApiResponse for the other
                                // fields.
                                ApiResponse apiResponse = new Gson().fromJson(jsonObject2.getString("data"), ApiResponse.class);

                                // For identity binding the name becomes device id, fixed package
                                // string, phone number and encrypted block joined by '|', the same
                                // layout buildChallengeBlocks uses. Other steps keep only the
                                // encrypted block.
                                if (flow == OnboardingStep.IDENTITY) {
                                    String finalData = DeviceInfo.getInstance().getDeviceDetails().getPayerName() + "|org.elnenor.erupeeUBI" + "|" + phoneNumber + "|" + jsonObject1.getString("encryptedBase64String");
                                    apiResponse.setName(finalData);
                                } else {
                                    apiResponse.setName(jsonObject1.getString("encryptedBase64String"));
                                }

                                dataItem.setData(apiResponse);
                                dataItems.add(dataItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                }
                // Called once per reply, even when the list is empty.
                resultCallback.onResult(dataItems);
            }
        });
        if (SessionManager.getInstance().getClServices() != null) {
            SessionManager.getInstance().getClServices().getCredential("NPCI", pfListKey, gson.toJson(controls), gson.toJson(configuration), gson.toJson(salt), gson.toJson(dryRunCredTypes), gson.toJson(trust), "en_US", cLRemoteResultReceiver);
        }
    }

    /**
     * Hashes mobile|captcha|identityBlock with SHA-256, prefixed by the decoded random key. It
     * encrypts the digest through CryptoHelper with the decoded list key and random key, then
     * returns it Base64-encoded with DEFAULT flags. On any failure it logs and returns null.
     */
    public String computeSignature(String mobileNumber, String captcha, String pfClListKey, String identityBlock, String randomKey) {
        String response = null;

        try {
            String toBeDigestedString = "";
            toBeDigestedString = mobileNumber + "|" + captcha + "|" + identityBlock;
            byte[] pfListKey = Base64.decode(pfClListKey, Base64.DEFAULT);
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(Base64.decode(randomKey, Base64.NO_WRAP));
            pfListKey = sha256.digest(toBeDigestedString.getBytes("UTF-8"));
            byte[] signature = CryptoHelper.getInstance()
                    .encrypt(pfListKey, Base64.decode(pfClListKey, Base64.DEFAULT),
                            Base64.decode(randomKey, Base64.NO_WRAP));
            response = Base64.encodeToString(signature, Base64.DEFAULT);

        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return response;
    }

    /**
     * Returns false when the key is empty, the signature can't be made or no service is held;
     * otherwise it returns the service's own answer. A fresh random key is sent to the service
     * together with the signature built from it.
     */
    public boolean registerDeviceBinding2(String mobileNumber, String captcha, String clListKey, String identityBlock) {

        if (!clListKey.isEmpty()) {
            String randomKey = generateRandomString(16);
            String signature = computeSignature(mobileNumber, captcha, clListKey, identityBlock, randomKey);
            if (signature != null) {
                if (SessionManager.getInstance().getClServices() != null) {
                    return SessionManager.getInstance().getClServices().registerDeviceBinding(mobileNumber, captcha, identityBlock, signature, randomKey);
                }
            }
        }

        return false;
    }

    /**
     * Builds a one-item list: a challenge/initial entry whose key identifier is today's yyyyMMdd
     * date. Its name joins the device id, fixed package string, stored phone number and stored
     * challenge string with '|'. Missing preferences become empty strings, which leave empty
     * segments between the separators.
     */
    public List<DataItem> buildChallengeBlocks(Context context) {

        List<DataItem> challengeBlocks = new ArrayList<>();

        String challengeString = PreferenceHelper.getInstance(context).getString("CHALLENGE_STRING", "");
        String mobileNumber = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");

        DataItem dataItem = new DataItem();
        dataItem.setType("challenge");

        dataItem.setSubType("initial");
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setKeyIdentifier(getCurrentDate());
        apiResponse.setCode("NPCI");
        String token = DeviceInfo.getInstance().getDeviceDetails().getPayerName() + "|org.elnenor.erupeeUBI" +
                "|" + mobileNumber + "|" + challengeString;

        apiResponse.setName(token);
        dataItem.setData(apiResponse);
        challengeBlocks.add(dataItem);

        return challengeBlocks;
    }
}
