package com.sybedor.synapse.kddi.android.library;

import java.util.List;

/**
 * Receives the service list from Synapse.loadList.
 */
public interface SynapseListCallback {
    void onLoadingListFinished(List<SynapseAppItem> items);
}
