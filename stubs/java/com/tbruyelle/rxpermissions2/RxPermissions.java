// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2, not served by any registry):
// requests runtime permissions through a headless fragment of the activity and emits one
// Permission per name, in the order asked.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;
    private final RequestFragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment found = (RequestFragment) fm.findFragmentByTag(TAG);
        if (found == null) {
            found = new RequestFragment();
            fm.beginTransaction().add(found, TAG).commitNow();
        }
        fragment = found;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        for (String name : permissions) {
            if (isGranted(name)) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            PublishSubject<Permission> subject = fragment.subjects.get(name);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.subjects.put(name, subject);
                toRequest.add(name);
            }
            results.add(subject);
        }
        if (!toRequest.isEmpty()) {
            fragment.requestPermissions(toRequest.toArray(new String[0]), RequestFragment.REQUEST_CODE);
        }
        return Observable.concat(results);
    }

    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
