/*
 * Holds an auth code for one lock command as a plain bean. authKey is text, so a 16-byte key
 * arrives as 32 hex characters. Nothing is checked or converted.
 */
package com.obtetec.smartlock.model.bean;

/**
 * An auth code from the server for a lock command.
 */
public class AuthCodeBean {
    /** Hex string of 16 bytes. */
    private String authKey;
    private int authTime;

    public AuthCodeBean() {
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getAuthTime() {
        return authTime;
    }

    public void setAuthTime(int authTime) {
        this.authTime = authTime;
    }
}
