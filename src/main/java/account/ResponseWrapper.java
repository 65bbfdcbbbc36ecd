package account;

import com.google.gson.annotations.SerializedName;

import details.ParamList;

/**
 * The Payload of an envelope reply: a Head with the result, message and errCode attributes, and a
 * Body whose own Payload holds the Detail entries.
 */
public class ResponseWrapper {

    @SerializedName("Head")
    private Head head;

    @SerializedName("Body")
    private Body body;

    public Head getHead() { return head; }

    public Body getBody() { return body; }

    public static class Head {

        @SerializedName("result")
        private String result;

        @SerializedName("message")
        private String message;

        @SerializedName("errCode")
        private String errCode;

        public String getResult() { return result; }

        public String getMessage() { return message; }

        public String getErrCode() { return errCode; }
    }

    public static class Body {

        @SerializedName("Payload")
        private ParamList payload;

        public ParamList getPayload() { return payload; }
    }
}
