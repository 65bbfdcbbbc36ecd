/*
 * Error codes shared across the wallet: string codes matched as exact strings, plus a few ints.
 * Constant names do not always match their values letter for letter (errBindDvic holds
 * ERRBINDVIC), so go by the value.
 */
package app.wallet;

public interface ErrorCodes {
    String errDsPraised = "ERRDSPRAISED" ;
    String genericError = "ERR" ;
    String error1 = "ERR1";
    /**
     * An int among string codes, so equals never treats it as equal to a string such as "101".
     */
    int code101 = 101;
    String errInterServer = "ERRINTERSERVER";
    String errCrtDvic = "ERRCRTDVIC";
    String errRtyDvic = "ERRRTYDVIC";
    String errBindDvic = "ERRBINDVIC";
    String errRegFailed = "ERRREGFAILED";
    String invWalletAddr = "INVWALLETADDR"; // Invalid Wallet Address
    String invRecvrCode = "INVRECVRCODE";
    String errSetPinFailed = "ERRSETPINFAILED";
    String errNoBank = "ERRNOBANK";
    String errNoAcct = "ERRNOACCT";
    String errUtFetch = "ERRUTFETCH";
    String errLinkFailed = "ERRLINKFAILED";
    String errUpdateDefault = "ERRUPDATEDEFUALT";
    String errCredBl = "ERRCREDBL";
    String errInvPin = "ERRINVPIN";
    String errFailDebit = "ERRFAILDEBIT";
    String errPsoReject = "ERRPSOREJECT";
    String errNoToken = "ERRNOTOKEN";
    String errInvLtkn = "ERRINVLTKN";
    String errFailCredit = "ERRFAILCREDIT";
    String errNoChng = "ERRNOCHNG";
    String errFailDreg = "ERRFAILDREG";
    String errNoArpc = "ERRNOARPC";
    String zzCode = "ZZ";
    /**
     * Kept as strings so that 00 keeps both of its digits.
     */
    String zeroCode = "00";
    // set by the app itself: a reply that could not be read, and a failed call without a code
    int RESPONSE_PARSING_ERROR = 1001;
    int API_CALL_FAILURE = 1002;
}
