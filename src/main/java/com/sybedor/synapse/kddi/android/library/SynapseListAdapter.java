package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A holder is stored as the row view's tag and reused for recycled rows. onCreateViewHolder must
 * return a holder whose getView is that row view.
 */
public abstract class SynapseListAdapter<T extends SynapseViewHolder>
        extends ArrayAdapter<SynapseAppItem> {

    public interface Listener {
        void onPartnerServiceLaunched(String serviceName);
    }

    public SynapseListAdapter(Activity activity, Listener listener) {

        super(activity, 0);

        mActivity = activity;
        mListener = listener;

        init();
    }

    abstract public void onBindViewHolder(T holder, SynapseAppItem item);
    abstract public T onCreateViewHolder(Context context, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SynapseViewHolder holder;
        View convertedView;
        if (convertView == null) {
            holder = onCreateViewHolder(getContext(), parent);
            convertedView = holder.getView();
            convertedView.setTag(holder);
        } else {
            holder = (SynapseViewHolder) convertView.getTag();
            convertedView = convertView;
        }

        final SynapseAppItem appItem = getItem(position);

        // A shown event is tracked only for a position beyond the furthest one reached so far, so
        // scrolling back does not track again. setItems resets this.
        if (mLastMaxPosition < position) {
            mLastMaxPosition = position;
            SynapseAnalytics.trackServiceListItemShownEvent(
                    getContext(),
                    appItem.getId(),
                    appItem.getLastNotificationId());
        }

        onBindViewHolder((T) holder, appItem);

        // The listener is bound again on every call, so a recycled row launches the item it
        // currently shows.
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launchApp changes appItem in place. update puts it back at the same position,
                // and notifyDataSetChanged redraws it.
                SynapseAppItem item = Synapse.launchApp(appItem, mActivity);
                if (item != null) {
                    update(item);
                }
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onPartnerServiceLaunched(appItem.getServiceName());
                }
            }
        });
        return convertedView;
    }

    public void setItems(List<SynapseAppItem> items) {
        // Change notifications stay off while the items are replaced, so the list redraws once at
        // the end.
        setNotifyOnChange(false);
        clear();
        init();
        for (SynapseAppItem item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    private void init() {
        mLastMaxPosition = -1;
    }

    private boolean update(SynapseAppItem item) {
        if (item == null) {
            return false;
        }

        int position = getPosition(item);
        if (position < 0) {
            return false;
        }

        // Notifying is off between remove and insert so the list is not redrawn with the item
        // missing.
        setNotifyOnChange(false);
        remove(item);
        insert(item, position);
        setNotifyOnChange(true);

        return true;
    }

    private final Listener mListener;
    private final Activity mActivity;
    private int mLastMaxPosition = -1;
}
