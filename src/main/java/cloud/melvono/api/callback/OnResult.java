/*
 * Callback base: onResult is required, while onProgress defaults to doing nothing.
 */
package cloud.melvono.api.callback;

import cloud.melvono.api.entity.AResult;

public abstract class OnResult {
	public abstract void onResult(AResult result);
	public void onProgress(int progress){}
}
