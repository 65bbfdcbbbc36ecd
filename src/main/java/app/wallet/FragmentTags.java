/*
 * String tags naming the app's fragments, one per screen or parent container. The fields are
 * implicitly public static final and are inlined where used. Every value here is distinct, so each
 * tag identifies one fragment by exact string equality. Most values end in _FRAGMENT but not all,
 * so use the constants rather than build tags from names.
 */
package app.wallet;

public interface FragmentTags {
    String splashScreenTag = "SPLASH_FRAGMENT";
    String walletLinkOptionTag = "WALLET_LINK_OPTION_FRAGMENT";
    String listAccountTag = "LIST_ACCOUNT_FRAGMENT";
    String chooseWalletTag = "CHOOSE_WALLET_FRAGMENT";
    String walletSelectBankTag = "WALLET_SELECT_BANK_FRAGMENT";
    String walletBankLinkStatusTag = "WALLET_BANK_LINK_STATUS_FRAGMENT";
    String simSelectionTag = "SIM_SELECTION_FRAGMENT";
    String simVerificationTag = "SIM_VERIFICATION_FRAGMENT";
    String walletCreateWalletAddressTag = "WALLET_CREATE_WALLET_ADDRESS_FRAGMENT";
    String walletCreatePinSuccessTag = "WALLET_CREATE_WALLET_PIN_SUCCESS_FRAGMENT";
    String walletProfileTag = "WALLET_PROFILE_FRAGMENT";
    String walletProfileNameTag = "WALLET_PROFILE_NAME_FRAGMENT";
    String walletSaveRecoveryCodeTag = "WALLET_SAVE_RECOVERY_CODE_FRAGMENT";
    String receiveTokenEnterWalletAddressTag = "RECEIVE_TOKEN_ENTER_WALLET_ADDRESS_FRAGMENT";
    String receiveTokenEnterAmountTag = "RECEIVE_TOKEN_ENTER_AMOUNT_FRAGMENT";

    /**
     * This receive-token tag's value also contains SEND_TOKEN, yet it stays distinct from
     * sendTokenStatusTag below.
     */
    String receiveTokenRequestSendTokenStatusTag = "RECEIVE_TOKEN_REQUEST_SEND_TOKEN_STATUS_FRAGMENT";

    String confirmReceiveTokenRequestTag = "CONFIRM_RECEIVE_TOKEN_REQUEST_FRAGMENT";
    String dashboardTag = "DASHBOARD_FRAGMENT";
    String receiveTokenScanQrCodeTag = "RECEIVE_TOKEN_SCAN_QR_CODE_FRAGMENT";
    String receiveTokenGenerateQrCodeTag = "RECEIVE_TOKEN_GENERATE_QR_CODE_FRAGMENT";
    String loadTokenParentTag = "LOAD_TOKEN_PARENT_FRAGMENT";
    /**
     * This parent tag spells UNLOAD as one word, while the unload status and confirmation values
     * below use UN_LOAD.
     */
    String unloadLoadTokenParentTag = "UNLOAD_LOAD_TOKEN_PARENT_FRAGMENT";
    String loadTokenStatusTag = "LOAD_TOKEN_STATUS_FRAGMENT";// load status screen .
    String unloadTokenStatusTag = "UN_LOAD_TOKEN_STATUS_FRAGMENT"; // unload status screen.
    String loadTokenConfirmationTag = "LOAD_TOKEN_CONFIRMATION_FRAGMENT";
    String unloadTokenConfirmationTag = "UN_LOAD_TOKEN_CONFIRMATION_FRAGMENT";
    /**
     * These two values contain a space rather than an underscore. profileTag also differs from
     * walletProfileTag, which holds WALLET_PROFILE_FRAGMENT.
     */
    String profileTag = "PROFILE FRAGMENT";
    String aboutWalletTag = "ABOUT WALLET";
    /**
     * The bank tags have no _FRAGMENT suffix and differ from ExtraKeys.bankDetailsKey
     * (KEY_BANK_DETAILS), so one cannot stand in for the other.
     */
    String bankDetailsTag="BANK_DETAILS";
    String bankListTag = "BANK_LIST";
    String transactionHistoryTag = "TRANSACTION_HISTORY_FRAGMENT";
    String changePinTag = "CHANGE_PIN_FRAGMENT";
    String helpSupportTag = "HELP_SUPPORT_FRAGMENT";
    String recoverableWalletTag = "RECOVERABLE_WALLET_FRAGMENT";
    String enterAadhaarDetailsTag = "ENTER_AADHAAR_DETAILS_FRAGMENT";
    String kycTableTag = "KYC_TABLE_FRAGMENT";
    String sendTokenUserDetailsTag = "SEND_TOKEN_USER_DETAILS_FRAGMENT";

    String sendTokenStatusTag = "SEND_TOKEN_STATUS_FRAGMENT";

    /**
     * requestTokenStatusTag and sendTokenStatusTag are separate values, so each status screen is
     * found only under its own tag.
     */
    String requestTokenStatusTag = "REQUEST_TOKEN_STATUS_FRAGMENT";

    String sendTokenEnterWalletAndPhoneTag = "SEND_TOKEN_ENTER_WALLET_AND_PHONE_NUMBER_FRAGMENT";

    String sendTokenOptionsTag = "SEND_TOKEN_OPTIONS_FRAGMENT";

    String userWalletParentTag = "USER_WALLET_PARENT_FRAGMENT";

    String sendTokenViewPagerParentTag = "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT";

    String notificationTag = "NOTIFICATION_FRAGMENT";

    String minimumKycSuccessfulTag = "MINIMUM_KYC_SUCCESSFUL_FRAGMENT";
    String deregisterInstructionTag="DEREGISTER_INSTRUCTION_FRAGMENT";
    String deregisterStatusTag="DEREGISTER_STATUS_FRAGMENT";
    /**
     * reportTransactionTag and reportDisputeStatusTag, like the bank tags, carry no _FRAGMENT
     * suffix.
     */
    String reportTransactionTag="REPORT_TRANSACTION";
    String scanQrCodeTag="SCAN_QR_CODE_FRAGMENT";
    String infoTag="INFO_FRAGMENT";
    String reportDisputeStatusTag="REPORT_DISPUTE_STATUS";
    String termsAndConditionTag = "TERMS_AND_CONDITION_FRAGMENT";
    String setAppPinTag="SET_APP_PIN_FRAGMENT";
}
