/*
 * Lists saved login histories for a drop-down, one row per history showing only its account. The
 * rows come from one list kept for the adapter's life; getView reuses recycled rows and fills
 * their account text.
 */
package com.daldara.game.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the saved-accounts drop-down, one account each.
 */
public class SelectHistoriesListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * The adapter reads this list and never changes it.
     */
    private final List<LoginHistory> histories;

    public SelectHistoriesListAdapter(Activity activity, List<LoginHistory> histories, boolean showAll) {
        this.activity = activity;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.histories = histories == null ? new ArrayList<>() : histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public LoginHistory getItem(int position) {
        // Throws for a position outside 0 to getCount() - 1.
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated against the parent for its
        // layout params but not attached, because the list attaches it.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(UtilResources.getLayoutId("ll_select_account_item"), parent, false);
        ((TextView) view.findViewById(UtilResources.getId("ll_item_account"))).setText(getItem(position).getAccount());
        return view;
    }
}
