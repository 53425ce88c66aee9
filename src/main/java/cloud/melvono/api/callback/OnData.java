/*
 * Callback that receives one AData record.
 */
package cloud.melvono.api.callback;

import cloud.melvono.api.entity.AData;

public interface OnData {
	void onData(AData data);
}
