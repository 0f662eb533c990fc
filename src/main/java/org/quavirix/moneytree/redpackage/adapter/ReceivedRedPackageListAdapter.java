/*
 * Shows received red packages in a RecyclerView, choosing a row layout from each entity's type and
 * filling it from the entity's title and JSON body. getItemViewType returns the type,
 * onCreateViewHolder maps it to a layout, and the holder's render branches on the same type to
 * decide which views to fill.
 */
package org.quavirix.moneytree.redpackage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.adapter.BaseAdapter;
import org.quavirix.moneytree.entity.ReceivedRedPackageEntity;
import org.json.JSONObject;

public class ReceivedRedPackageListAdapter extends BaseAdapter<ReceivedRedPackageEntity, ReceivedRedPackageListAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.render(getItemData(position));
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 2 and 3 get their own layouts; every other type, including 1, falls back to this
        // default.
        int layout = R.layout.item_received_layout;
        switch (viewType) {
            case 2:
                layout = R.layout.item_received_2_layout;
                break;
            case 3:
                layout = R.layout.item_received_3_layout;
                break;
        }
        View view = LayoutInflater.from(parent.getContext())
            .inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemData(position).getType();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mPriceView;
        private ImageView mCoverView;
        private TextView mTitleView;
        private TextView mContentView;
        private ImageView mContentCoverView;

        /**
         * Every view is looked up once per holder whatever the layout; render then touches only
         * the views tied to the item's type.
         */
        public ViewHolder(View view) {
            super(view);
            mPriceView = view.findViewById(R.id.tv_price);
            mTitleView = view.findViewById(R.id.tv_title);
            mCoverView = view.findViewById(R.id.iv_cover);
            mContentCoverView = view.findViewById(R.id.iv_content_cover);
            mContentView = view.findViewById(R.id.tv_content);
        }

        public void render(ReceivedRedPackageEntity received) {
            mTitleView.setText(received.getTitle());

            if (received.getType() == 1) {
                JSONObject jsonBody = received.getBody();
                // %f prints six decimals, so a price of 12.5 shows as 获得12.500000矿石; a missing
                // price key gives NaN from optDouble.
                mPriceView.setText(String.format("获得%f矿石", jsonBody.optDouble("price"))); // 矿石
            } else if (received.getType() == 2) {
                JSONObject jsonBody = received.getBody();
                // optString yields an empty string when content or image is missing.
                mContentView.setText(jsonBody.optString("content"));
                Picasso.with(itemView.getContext()).load(jsonBody.optString("image")).into(mContentCoverView);
            } else if (received.getType() == 3) {
                JSONObject jsonBody = received.getBody();
                mContentView.setText(jsonBody.optString("content"));
                Picasso.with(itemView.getContext()).load(jsonBody.optString("image")).into(mContentCoverView);
            }
        }
    }
}
