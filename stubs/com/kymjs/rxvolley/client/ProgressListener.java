// Stand-in for the RxVolley HTTP library (not served by any registry): progress of a reply body,
// reported on the main looper only when its length is known.
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
