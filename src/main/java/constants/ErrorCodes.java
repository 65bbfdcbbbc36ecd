package constants;

/**
 * Error codes the app sets itself, as opposed to the ones the server sends. Callers write them as
 * text with "" + code.
 */
public class ErrorCodes {

    // the reply could not be read into the model
    public static final int RESPONSE_PARSING_ERROR = 1001;

    // the server reported a failure without a code the screens use
    public static final int API_CALL_FAILURE = 1002;
}
