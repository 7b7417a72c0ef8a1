package net.authorize.acceptsdk.datamodel.transaction.response;

/**
 * Stand-in for the Authorize.Net Accept SDK's encryption reply: the opaque data (descriptor and
 * value) that stands for the card.
 */
public class EncryptTransactionResponse {
    private final String dataDescriptor;
    private final String dataValue;

    public EncryptTransactionResponse(String dataDescriptor, String dataValue) {
        this.dataDescriptor = dataDescriptor;
        this.dataValue = dataValue;
    }

    public String getDataDescriptor() {
        return dataDescriptor;
    }

    public String getDataValue() {
        return dataValue;
    }
}
