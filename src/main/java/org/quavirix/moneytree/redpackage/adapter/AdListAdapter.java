/*
 * Feeds a ViewPager one page per image URL: addDatas appends URLs and notifies the pager,
 * instantiateItem inflates a page and loads its URL with Picasso, and the inflated view itself
 * serves as the page key, which isViewFromObject matches by identity and destroyItem removes.
 */
package org.quavirix.moneytree.redpackage.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.quavirix.moneytree.R;

public class AdListAdapter extends PagerAdapter {

	protected List<String> datas = new ArrayList<>();

	/**
	 * Appends without clearing, so repeated calls accumulate pages, and duplicate URLs become
	 * separate pages.
	 */
	public void addDatas(List<String> data) {
		datas.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_advlist_layout, null);
		ImageView coverView = view.findViewById(R.id.iv_cover);
		Picasso.with(container.getContext()).load(datas.get(position)).into(coverView);
		// PagerAdapter expects instantiateItem to attach the page itself; returning the view alone
		// would leave it off screen.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

}
