package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the device-id SDK's id holder (the real SDK is not available here): empty and
 * unsupported unless created with an OAID.
 */
public class IdSupplierImpl implements IdSupplier {
    private final String oaid;

    public IdSupplierImpl() {
        this(null);
    }

    public IdSupplierImpl(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public boolean isSupported() {
        return oaid != null;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return oaid;
    }
}
