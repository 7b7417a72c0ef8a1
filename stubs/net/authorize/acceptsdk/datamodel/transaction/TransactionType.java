package net.authorize.acceptsdk.datamodel.transaction;

/**
 * Stand-in for the Authorize.Net Accept SDK's transaction types.
 */
public enum TransactionType {
    SDK_TRANSACTION_ENCRYPTION
}
