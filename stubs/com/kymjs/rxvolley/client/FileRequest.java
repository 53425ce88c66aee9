// Stand-in for the RxVolley HTTP library (not served by any registry): the handle of a started
// download; the download itself runs in RxVolley.download.
package com.kymjs.rxvolley.client;

public class FileRequest {
}
