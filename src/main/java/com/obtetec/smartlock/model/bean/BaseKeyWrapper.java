/*
 * Carries the two users tied to a key: the owner and the user who granted it. The key wrapper and
 * the fob wrapper both extend this class and keep their own key object beside these users. Both
 * users start as null and nothing checks them. User is Serializable too, so a wrapper can be
 * serialized with both users in it.
 */
package com.obtetec.smartlock.model.bean;

import java.io.Serializable;

/**
 * A key or a Bluetooth fob of a lock, with its owner and the user who granted it.
 */
public abstract class BaseKeyWrapper implements Serializable {
    private User ownerUserInfo;
    private User authUserInfo;

    public BaseKeyWrapper() {
    }

    public User getOwnerUserInfo() {
        return ownerUserInfo;
    }

    public void setOwnerUserInfo(User ownerUserInfo) {
        this.ownerUserInfo = ownerUserInfo;
    }

    public User getAuthUserInfo() {
        return authUserInfo;
    }

    public void setAuthUserInfo(User authUserInfo) {
        this.authUserInfo = authUserInfo;
    }

    /**
     * Static, so a User needs no wrapper instance to exist. userType is a boxed Integer, so an
     * absent value stays null instead of reading as 0.
     */
    public static class User implements Serializable {
        private String userName;
        private String phoneNumber;
        /** Relation to the lock: 1 landlord, 2 agent, 3 tenant, 4 guest. */
        private Integer userType;

        public User() {
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public Integer getUserType() {
            return userType;
        }

        public void setUserType(Integer userType) {
            this.userType = userType;
        }
    }
}
