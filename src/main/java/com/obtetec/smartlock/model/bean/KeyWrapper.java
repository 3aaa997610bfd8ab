/*
 * Pairs one key with the owner and granting user it inherits from BaseKeyWrapper. keyInfo stays
 * null until it is set.
 */
package com.obtetec.smartlock.model.bean;

/**
 * A key with its owner and the user who granted it.
 */
public class KeyWrapper extends BaseKeyWrapper {
    private KeyBean keyInfo;

    public KeyWrapper() {
    }

    public KeyBean getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyBean keyInfo) {
        this.keyInfo = keyInfo;
    }
}
