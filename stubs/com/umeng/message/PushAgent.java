// Stand-in for the Umeng push SDK (PushAgent): register hands back a device token made here on the
// main looper; the handlers are kept. Nothing is sent anywhere.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class PushAgent {

    private static PushAgent instance;

    private final String deviceToken;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
        byte[] bytes = new byte[22];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        deviceToken = token.toString();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        // Registration always succeeds here, one main-looper turn later. The SDK reports a failed
        // registration through onFailure, which this stub never calls, and no message ever reaches
        // the kept handlers.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceToken));
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }
}
