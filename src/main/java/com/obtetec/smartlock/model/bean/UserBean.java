/*
 * Models the signed-in account as a mutable bean: phone, display name, token and account type.
 * Password and SMS code fill the same object for a registration request. Fields stay null or 0
 * until set. A static helper turns a lock-relation code into its display label and needs no
 * instance.
 */
package com.obtetec.smartlock.model.bean;

/**
 * The logged-in account.
 */
public class UserBean {
    private String phone;
    /** Sent as is in the Authorization header. */
    private String token;
    private String userName;
    /** Kind of account; 2 is an installer. */
    private int userType;
    /** Only sent when registering. */
    private String password;
    /** The SMS code, only sent when registering. */
    private String code;

    public UserBean() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Label of a user's relation to a lock: 1 landlord, 2 agent, 3 tenant, 4 guest.
     */
    public static String getTag(int userType) {
        // Takes the code as an argument and never reads the userType field. Any code outside 1 to
        // 4, such as 0 or 5, gives an empty label rather than null, so callers can show the result
        // directly.
        switch (userType) {
            case 1:
                return "房东";
            case 2:
                return "代理人";
            case 3:
                return "租客";
            case 4:
                return "访客";
            default:
                return "";
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
