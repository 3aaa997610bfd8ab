/*
 * Callback that reports a transfer's start, its success or a failure message.
 */
package app.apartment.ble.callback;

public interface TransferCallback {

    public void onStart();

    public void onSuccess();

    public void onError(String message);
}
