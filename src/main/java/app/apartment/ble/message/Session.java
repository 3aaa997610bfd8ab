package app.apartment.ble.message;

/**
 * state is a plain short starting at 0, and nothing here maps it to State. request and response
 * are both created up front; BleSession reassembles every reply into response.
 */
public class Session {
    public SecureFrame request;
    public SecureFrame response;
    public String name;
    public short state;

    public enum State {
        INIT, RUNNING, FINISH
    }

    public Session() {
        request = new SecureFrame();
        response = new SecureFrame();
        state = 0;
    }

    public short getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public SecureFrame getRequest() {
        return request;
    }

    public SecureFrame getResponse() {
        return response;
    }

    public void setState(short state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequest(SecureFrame request) {
        this.request = request;
    }

    public void setResponse(SecureFrame response) {
        this.response = response;
    }

}
