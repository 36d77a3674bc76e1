package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device-id SDK's listener (the real SDK is not available here).
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
