/*
 * Turns the callback-based permission request into an Observable. On each subscription, request
 * checks every permission. If some are missing, it adds a RequestFragment that carries them and
 * the emitter. The fragment asks the system, completes the emitter from its result callback, and
 * then removes itself.
 */
package com.obtetec.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Asks for runtime permissions. The Observable emits once: true when every permission given is
 * granted (at once if they already are), false when the user refuses any.
 */
public class PermissionRequester {

    private static final String TAG = "PermissionRequester";

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // The body runs on every subscription, and adding the fragment is a fragment transaction,
        // which needs the main thread.
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.emitter = emitter;
            // commitNow adds the fragment at once, so its onCreate starts the request right away.
            // Allowing state loss keeps the call from throwing after onSaveInstanceState.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        });
    }

    /**
     * Headless fragment that asks the system and hands the answer to the emitter.
     */
    public static class RequestFragment extends Fragment {

        /**
         * Both fields are set by request and not saved in any Bundle, so they are null in a
         * fragment the system recreates.
         */
        String[] permissions;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after a configuration change, it has nobody left to answer.
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Only the missing permissions are asked for. The result callback ignores request code
            // 1, since this fragment makes only one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // Starting from results.length > 0 makes an interrupted request, which returns no
            // results, count as refused; {GRANTED, DENIED} also ends false.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            emitter.onNext(granted);
            emitter.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
