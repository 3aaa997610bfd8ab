/*
 * Sets up the app process and keeps a static list of live activities. In onCreate it stores itself
 * as the static context, loads the encrypted-database native libraries, then configures push and
 * analytics, crash reporting and the BLE manager. Push registration saves the device token and
 * posts it as a sticky bus event, and incoming messages whose msgtype extra is 1 or 2 are
 * forwarded on the bus. A lifecycle callback adds and removes activities in the static list, which
 * finishAll walks, and reports resume and pause to the analytics agent.
 */
package com.obtetec.smartlock;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import app.util.LogUtils;
import app.model.event.DeviceTokenEvent;
import app.model.event.PushMessageEvent;
import app.lock.AppPrefs;
import app.lock.DeviceInfo;
import app.lock.RxBus;

import com.clj.fastble.BleManager;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.obtetec.smartlock.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

import me.weishu.reflection.Reflection;

import net.sqlcipher.database.SQLiteDatabase;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class App extends MultiDexApplication {

    /**
     * Filled and emptied by the lifecycle callbacks registered in onCreate, so it holds the
     * activities that have been created and not yet destroyed.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Returns the list object itself with a raw type, so anything a caller adds or removes changes
     * what finishAll closes.
     */
    public static List getActivities() {
        return activities;
    }

    /**
     * 关闭Activity列表中的所有Activity
     */
    public static void finishAll() {
        // finish only asks for the activity to be destroyed; the removal in onActivityDestroyed
        // comes later, so this loop does not change the list while walking it.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stays null until onCreate assigns it, so getAppContext returns null if called earlier, for
     * example from attachBaseContext.
     */
    public static Context appContext = null;

    private void initCrashReport() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // Compared with the package name to decide whether this process uploads crash reports;
        // when it cannot be determined and is null, uploading stays on.
        String processName = DeviceInfo.Companion.getProcessName(context);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Read from the manifest meta-data key UMENG_CHANNEL, the same key initPush passes to
        // UMConfigure, so both report the same channel.
        String channel = DeviceInfo.Companion.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
        LogUtils.debug("appVersion:1.3.3,channel:" + channel + ",processName:" + processName);
        strategy.setAppChannel(channel);  //设置渠道
        strategy.setAppVersion("1.3.3");      //App的版本
        strategy.setAppPackageName(packageName);  //App的包名
        // 仅主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // The false argument turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

    }

    private void initPush() {
        // Configures the shared analytics and push SDK with the app key, the manifest channel, the
        // phone device type and the push secret, ahead of the push agent set up below.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", DeviceInfo.Companion.getMetaData(this, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        MobclickAgent.setCatchUncaughtExceptions(true);
        UMConfigure.setLogEnabled(false);
        // When DeviceInfo asks for it, page views are reported by the activities instead of being
        // collected automatically.
        if (DeviceInfo.Companion.shouldCollectPagesManually(this)) {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        }
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PushAgent pushAgent = PushAgent.getInstance(this);
        // 初始化并注册
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.debug("注册成功：deviceToken：-------->  " + deviceToken);
                // The token is both saved and posted as sticky, so a subscriber that registers
                // after this callback still receives the latest token.
                AppPrefs.Companion.setDeviceToken(deviceToken);
                RxBus.getInstance().postSticky(new DeviceTokenEvent(deviceToken));
            }

            @Override
            public void onFailure(String errorCode, String errorDescription) {
                LogUtils.error("注册失败：-------->  " + "s:" + errorCode + ",s1:" + errorDescription);
            }
        });
        //点击通知的点击事件处理
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the application, which is why FLAG_ACTIVITY_NEW_TASK is added;
                // every custom click action opens MainActivity whatever the message holds.
                App.this.startActivity(intent);
            }
        });
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posted to the main looper so the Toast is shown on the main thread whichever
                // thread delivers this callback.
                new Handler(getMainLooper()).post(() -> {
                    Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogUtils.debug(new Gson().toJson(msg));
                // Only messages with a msgtype extra reach the bus: types 1 and 2 both post the
                // whole extra map as a PushMessageEvent, other values post nothing, and the
                // default notification from super is returned in every case.
                if (msg.extra != null) {
                    String msgtype = msg.extra.get("msgtype");
                    if (msgtype != null)
                        switch (Integer.parseInt(msgtype)) {
                            case 1:
                                RxBus.getInstance().post(new PushMessageEvent(msg.extra));
                                break;
                            case 2:
                                RxBus.getInstance().post(new PushMessageEvent(msg.extra));
                                break;
                        }
                }
                return super.getNotification(context, msg);
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        // 华为通道
        HuaWeiRegister.register(this);
        // 小米通道
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // attachBaseContext runs before onCreate, so on Android P and later this call happens
            // ahead of every SDK initialized there.
            Reflection.unseal(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getAppContext already works for everything initialized after it.
        appContext = this;
        LogUtils.init(this);
        // Loads the native libraries for the encrypted database before anything started here or
        // later can open one.
        SQLiteDatabase.loadLibs(this);
        initPush();
        initCrashReport();
        BleManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Adding on create and removing on destroy keep the static list matching the
            // activities currently alive.
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                // 把当前Activity放入集合中
                getActivities().add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            // Resume and pause are reported here for every activity, so single activities need no
            // analytics calls of their own.
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // 把当前Activity从集合中移除
                getActivities().remove(activity);
            }
        });
    }

}
