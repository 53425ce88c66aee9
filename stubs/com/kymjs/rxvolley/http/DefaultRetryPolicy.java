// Stand-in for the RxVolley HTTP library (not served by any registry): the default retry policy,
// accepted by the request builder and without effect here.
package com.kymjs.rxvolley.http;

public class DefaultRetryPolicy {
}
