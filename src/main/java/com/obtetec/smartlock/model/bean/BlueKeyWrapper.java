/*
 * Pairs one fob with the owner and granting user it inherits from BaseKeyWrapper. blueKeyInfo
 * stays null until it is set.
 */
package com.obtetec.smartlock.model.bean;

/**
 * A Bluetooth fob with its owner and the user who granted it.
 */
public class BlueKeyWrapper extends BaseKeyWrapper {
    private BlueKeyBean blueKeyInfo;

    public BlueKeyWrapper() {
    }

    public BlueKeyBean getBlueKeyInfo() {
        return blueKeyInfo;
    }

    public void setBlueKeyInfo(BlueKeyBean blueKeyInfo) {
        this.blueKeyInfo = blueKeyInfo;
    }
}
