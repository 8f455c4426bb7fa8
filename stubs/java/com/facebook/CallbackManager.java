// Stand-in for the Facebook SDK (a sign-in service), written for this project: hands the activity
// results that a fragment or activity receives to the receivers registered with it (the login's).
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {
    public interface Receiver {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<Receiver> receivers = new ArrayList<>();

    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (Receiver receiver : new ArrayList<>(receivers)) {
            handled |= receiver.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
