/*
 * Shared string keys and values for the wallet app: extra and argument keys, preference keys with
 * a PF_ prefix, status words, transaction types, bank names and a few numbers. Every field is
 * implicitly public static final. Those with constant values are inlined into the classes that
 * read them, so changing a value means rebuilding those classes. Keys and values are matched as
 * exact strings, and several constants here share one value.
 */
package app.wallet;

public interface ExtraKeys {
    String payTransactionResponseKey = "KEY_PAY_TRANSACTION_RESPONSE";
    String transactionErrorCodeKey = "TRANSACTION_ERROR_CODE";
    String bankNameKey = "KEY_BANK_NAME";
    String bankDetailsKey = "KEY_BANK_DETAILS";
    String walletSelectedDetailsKey="KEY_WALLET_SELECTED_DETAILS";
    String isExistingUserKey = "IS_EXISTING_USER";
    String kycCompletedKey="KYC_COMPLETED";
    String newUserKey ="NEW_USER";
    String apiResponseKey="API_RESPONSE";
    String fromProfileKey = "FROM_PROFILE";

    String tabPositionKey ="KEY_TAB_POSITION";
    String linkedAccountsKey = "KEY_LINKED_ACCOUNTS";
    String bankIdKey = "KEY_BANK_ID";

    /**
     * isFromFlagKey and isFromExtraKey hold different strings (IS_FROM and KEY_IS_FROM), so data
     * put under one key is not found under the other.
     */
    String isFromFlagKey ="IS_FROM";
    String isFromExtraKey ="KEY_IS_FROM";
    /**
     * These are value words, not keys. TRUE and FALSE are upper-case strings, not booleans:
     * Boolean.parseBoolean ignores case and reads them correctly, but equals("true") does not
     * match.
     */
    String unloadType = "UNLOAD" ;
    String loadType = "LOAD";
    String custodianValue = "custodian";
    String userHeldValue = "userHeld";
    String trueValue = "TRUE";
    String falseValue ="FALSE";


    /**
     * failedStatus and failureStatus differ (FAILED versus FAILURE), so a check against one misses
     * the other.
     */
    String successStatus="SUCCESS";
    String failedStatus="FAILED";
    String raisedStatus ="RAISED";
    String pendingStatus ="PENDING";
    String inProgressStatus ="IN-PROGRESS";
    String resolvedStatus ="RESOLVED";
    String failureStatus = "FAILURE";

    String disputeRaisedFromKey = "KEY_DISPUTE_RAISED_FROM";
    String disputeDetailsKey = "KEY_DISPUTE_DETAILS";
    String phoneNumberKey = "PHONE_NUMBER";
    String walletAmountKey = "KEY_WV_AMOUNT";
    String walletTypeKey = "WALLET_TYPE";

    String fromTransactionHistoryKey = "FROM_TRANSACTION_HISTORY";
    String fromDashboardKey ="FROM_DASHBOARD";
    String fromDashboardTransactionHistoryKey = "FROM_DASHBOARD_TRANSACTION_HISTORY";
    String fromDeRegInstructionKey = "FROM_DE_REG_INSTRUCTION";
    String isRecoveryRequiredKey="KEY_IS_RECOVERY_REQUIRED";
    String isTokenLockedKey = "IS_TOKEN_LOCKED";

    String sdkLogTag= "SDK-LOG";
    /**
     * iciciName and iciciShortName both hold ICICI, so a string switch cannot use both as case
     * labels without a duplicate-label compile error.
     */
    String kotakName = "KOTAK";
    String iciciName = "ICICI";
    String upiName= "UPI";
    String ubiName = "UBI";
    String idfcFirstName = "IDFC FIRST";
    String iciciBankName = "ICICI BANK";
    String noValue = "NO";
    String yesValue = "YES";
    String idfcFirstBankName = "IDFC FIRST BANK";
    String idfcBankName = "IDFC BANK";

    /**
     * Preference keys all start with PF_. Renaming one loses any value already saved under the old
     * key.
     */
    String registrationCompletePrefKey = "PF_REGISTRATION_COMPLETE";
    String pinSetupCompletePrefKey = "PF_PIN_SETUP_COMPLETE";
    String logoutFromDashboardPrefKey = "PF_LOGOUT_FROM_DASHBOARD";
    String tokenLockedDetailsPrefKey = "PF_TOKEN_LOCKED_DETAILS";
    String peopleDetailsPrefKey = "PF_PEOPLE_DETAILS";
    String clTokenPrefKey = "PF_CL_TOKEN";
    String metaTspWalletAddressPrefKey = "PF_META_TSP_WALLET_ADDRESS";
    String metaTspVpaPrefKey = "PF_META_TSP_VPA";
    String metaTspHandlePrefKey = "PF_META_TSP_HANDLE";
    String metaTspNamePrefKey = "PF_META_TSP_NAME";
    String listKeyPrefKey = "PF_LIST_KEY_KEY";
    String getWalletKeyPayloadPrefKey ="PF_GET_WALLET_KEY_PAYLOAD";
    String selectedTspPrefKey = "PF_SELECTED_TSP";
    String recoveryCodePrefKey = "PF_RECOVERY_CODE";
    String finallyTag = "TAG_FINALLY";

    String payCollectType = "PAY_COLLECT";
    String receiveCollectType="RECEIVE_COLLECT";
    String payType = "PAY";
    String receiveType = "RECEIVE";
    String creditType = "CREDIT";
    String debitType = "DEBIT";

    String userNameKey = "USER_NAME";
    String userWalletAddressKey = "USER_WALLET_ADDRESS";
    String userVpaKey = "USER_VPA";

    String tokenListKey = "KEY_TOKEN_LIST";
    String tokenListPositionKey = "KEY_TOKEN_LIST_POSITION";
    String iciciShortName = "ICICI";

    /**
     * Three ascending float thresholds. 0.19999999F is a distinct float just below 0.2F, so x >=
     * lowThreshold holds for x = 0.2F.
     */
    float lowThreshold = 0.19999999F;
    float midThreshold = 0.7F;
    float highThreshold = 0.9F;
    String userIdKey = "USER_ID";
    /**
     * Kept as a string so all four zero digits survive; as an int it would be 0.
     */
    String zeroPin = "0000";
    /**
     * Same value as ApiOperations.deregisterOp, so the two compare equal.
     */
    String deregisterType = "DEREGISTER";

    String idfcName = "IDFC";
    int limit15 = 15;
    int limit80  = 80;

    String approveAction="APPROVE";
    String declineAction="DECLINE";
    String gtzCode="GTZ";

    String fragmentDataKey="KEY_FRAGMENT_DATA";
    String bankA="BANK_A";
    String bankB="BANK_B";
    String bankC="BANK_C";
    String bankD="BANK_D";
    String fragmentUserActionKey="KEY_FRAGMENT_USER_ACTION";
    String fragmentValidateResponseKey="KEY_FRAGMENT_VALIDATE_RESPONSE";
    String fragmentLoadTokenAmountKey="KEY_FRAGMENT_LOAD_TOKEN_AMOUNT";
    String fragmentTokenTransactionDetailsKey="KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS";
    String fragmentTokenDetailsKey="KEY_FRAGMENT_TOKEN_DETAILS";
    String fragmentApproveKey="KEY_FRAGMENT_APPROVE";
    String fragmentWalletTransactionDetailsKey="KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS";
    String fragmentLoadTokenTransactionDetailsKey="KEY_FRAGMENT_LOAD_TOKEN_TRANSACTION_DETAILS";
    String fragmentBankSelectedKey="KEY_FRAGMENT_BANK_SELECTED";
    String fragmentBankNameKey="KEY_FRAGMENT_BANK_NAME";
    String fragmentMaskedAccountNumberKey="KEY_FRAGMENT_MASKED_ACCOUNT_NUMBER";
    String fragmentIsFromProfileKey="KEY_FRAGMENT_IS_FROM_PROFILE";
    String fragmentIsFromProfileJourneyKey="KEY_FRAGMENT_IS_FROM_PROFILE_JOURNEY";
    /**
     * noChoice and noValue both hold NO, so they compare equal.
     */
    String noChoice ="NO";
    String naValue ="NA";
    String payeeDetailsKey = "KEY_PAYEE_DETAILS";


    String linkedAccPvdsKey = "KEY_LINKED_ACC_PVDS";
    String sarvatraName = "SARVATRA";
    String sbiName = "SBI";
    String sbiBankName = "STATE BANK OF INDIA";
    String wvTransactionIdKey = "KEY_WV_TRANSACTION_ID";

    String SendType = "SEND";
    String fullType = "FULL";
    String redeemType = "REDEEM";
    String transferType = "TRANSFER";
    String minType = "MIN";
    String aadhaarType = "AADHAAR";
    String accountType = "ACCOUNT";

    String payloadKey = "payload";
    String appPwdKey = "APP_PWD";

    String challengeStringKey = "CHALLENGE_STRING";
    String timestampKey="TIMESTAMP_KEY";

    String testPhoneNumber="+910000000000";

    /**
     * The IPv4 loopback address, which always refers to the device itself.
     */
    String localhostAddress="127.0.0.1";
    String intentKey="intent";
    String platformAndroid="Android";
    String currencyInr="INR";
    String qrSuffix="_QR";

    /**
     * Bank codes are strings; stored as an int, code001 would lose its leading zeros.
     */
    String drIcicCode="dricic";
    String drIdfcCode="dridfc";
    String code159022="159022";
    String drSbiCode="drsbi";
    String code001="001";
    String drYesbCode="dryesb";


    String deviceBindingSimInfoKey="DEVICE_BINDING_SIM_INFO";
    String deviceBindingTokenKey = "DEVICE_BINDING_TOKEN";

    /**
     * String.split takes a regex, so dotRegex escapes the dot. "1.50".split(dotRegex) gives [1,
     * 50], while split(dotChar) gives an empty array because every character matches.
     */
    String dotRegex="\\.";
    String dotChar=".";
    String commaChar=",";

    String walletCategory="Wallet";
    String notesCategory="Notes";
    String phoneCategory="Phone";
    String coinsCategory="Coins";
    /**
     * Plain int values with no unit stated here; the unit depends on each caller.
     */
    int defaultDelay=1000;
    int defaultTimeout=1200;

    String yesBankName = "YES BANK";
}
