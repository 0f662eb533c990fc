/*
 * Shows a RecyclerView of users as avatars only: every row uses the same layout, and each holder
 * loads the user's avatar URL into its single ImageView through Picasso.
 */
package org.quavirix.moneytree.redpackage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.adapter.BaseAdapter;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.util.CropSquareTransformation;

public class RedPackageUserListAdapter extends BaseAdapter<UserEntity, RedPackageUserListAdapter.ViewHolder> {

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.render(getItemData(position));
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.item_redpackage_user_layout, parent, false);
		return new ViewHolder(view);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView mAvatarView;
		public ViewHolder(View view) {
			super(view);
			mAvatarView = view.findViewById(R.id.iv_avatar);
		}

		public void render(UserEntity data) {

			// The image passes through CropSquareTransformation before display and the launcher
			// icon shows until the load finishes; a recycled holder starts a new request for its
			// new row's URL on the same ImageView.
			Picasso.with(itemView.getContext())
				.load(data.getAvator())
				.transform(new CropSquareTransformation())
				.placeholder(R.mipmap.ic_launcher)
				.into(mAvatarView);
		}
	}
}
