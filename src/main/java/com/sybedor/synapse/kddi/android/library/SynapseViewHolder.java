package com.sybedor.synapse.kddi.android.library;

import android.view.View;

/**
 * Holds the view of one row of a SynapseListAdapter.
 */
public class SynapseViewHolder {
    private final View mView;

    public SynapseViewHolder(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }
}
