package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device-id SDK's id holder (the real SDK is not available here).
 */
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
