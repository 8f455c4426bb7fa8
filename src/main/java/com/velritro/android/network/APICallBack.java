package com.velritro.android.network;

/**
 * Reports a finished request's tag, success flag, and JSON or error text.
 */
public interface APICallBack {
    public void onResult(int tag, boolean status, String resJson);
}
