// Stand-in for the RxVolley HTTP library (not served by any registry): request results, called on
// the main looper.
package com.kymjs.rxvolley.client;

public class HttpCallback {

    /** The reply body of a request, or the saved file path of a download. */
    public void onSuccess(String t) {
    }

    /** The HTTP status of a non-2xx reply, or -1 for an I/O failure. */
    public void onFailure(int errorNo, String strMsg) {
    }
}
