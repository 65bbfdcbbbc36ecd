package envelope;

import com.google.gson.annotations.SerializedName;

import account.ResponseWrapper;

/**
 * A whole reply in envelope form, read by Gson from the converted XML:
 * Envelope with a Header (orgId and msgId attributes) and a Payload (Head and Body).
 */
public class EnvelopeWrapper {

    @SerializedName("Envelope")
    private Envelope envelope;

    public Envelope getEnvelope() { return envelope; }

    public static class Envelope {

        @SerializedName("Header")
        private Header header;

        @SerializedName("Payload")
        private ResponseWrapper payload;

        public Header getHeader() { return header; }

        public ResponseWrapper getPayload() { return payload; }
    }

    public static class Header {

        @SerializedName("orgId")
        private String orgId;

        @SerializedName("msgId")
        private String msgId;

        public String getOrgId() { return orgId; }

        public String getMsgId() { return msgId; }
    }
}
