/*
 * Reads the add-user reply through the parsing it inherits from DeviceInfoResponse, and gives the
 * inherited int a token name.
 */
package app.apartment.ble.message;

/**
 * Reply to command 0x3001 (add user), in DeviceInfoResponse's layout: 2 cmdId, 40 name, the int
 * and status. The int is the token of the lock's auth challenge (status 6).
 */
public class AddUserResponse extends DeviceInfoResponse {

    public AddUserResponse() {
    }

    public int getToken() {
        return deviceId;
    }
}
