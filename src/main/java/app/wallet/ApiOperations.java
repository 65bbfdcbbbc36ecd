/*
 * Operation names for wallet API calls, held as interface constants. Letter case varies between
 * values (META, SetCre, Otp), so any comparison must use each value exactly as it is spelled.
 */
package app.wallet;

public interface ApiOperations {
    String metaOp = "META";
    String createOp = "CREATE";
    String bankOp = "BANK";
    String pinOp = "PIN";
    String payOp = "PAY";
    String syncOp = "SYNC";
    String deregisterOp = "DEREGISTER";
    String setCreOp = "SetCre";
    String listAccountOp = "ListAccount";
    String getWalletKeyOp = "GetWalletKey";
    String listAccPvdOp = "ListAccPvd";
    String valAddOp = "ValAdd";
    String getTokenOp = "GetToken";
    String fetchOp = "FETCH";
    String kycOp = "KYC";
    String otpOp = "Otp";
    String loadOp = "LOAD";
    String listKeysOp = "ListKeys";
    String uidaiOp = "UIDAI";
}
