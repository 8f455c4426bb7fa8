// Stand-in for TheCheeseLibrary's ActivityResultBus, written for this project: carries activity
// results from an activity to the fragments registered with it (resumed StatedFragments), on the
// main thread. A result posted while no fragment is registered waits for the next one to register.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultBus {
    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    private final List<Fragment> receivers = new ArrayList<>();
    private final List<ActivityResultEvent> queue = new ArrayList<>();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void postQueue(ActivityResultEvent event) {
        if (receivers.isEmpty()) {
            queue.add(event);
        } else {
            deliver(event);
        }
    }

    public void register(Fragment fragment) {
        receivers.add(fragment);
        for (ActivityResultEvent event : queue) {
            deliver(event);
        }
        queue.clear();
    }

    public void unregister(Fragment fragment) {
        receivers.remove(fragment);
    }

    private void deliver(ActivityResultEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (receivers.isEmpty()) {
                queue.add(event);
            }
            for (Fragment fragment : new ArrayList<>(receivers)) {
                fragment.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
            }
        });
    }
}
