/*
 * Replacement for ConvenientBanner's CBPageAdapter: makes each page through a new holder, fills it
 * with the page's data and passes clicks to the banner's item click listener.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter {
    private final ConvenientBanner<T> banner;
    private final CBViewHolderCreator<? extends Holder<T>> holderCreator;
    private final List<T> data;

    CBPageAdapter(ConvenientBanner<T> banner, CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> data) {
        this.banner = banner;
        this.holderCreator = holderCreator;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Counts only the real pages, without the extra pages that ConvenientBanner's own adapter
        // adds for endless looping.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Holder<T> holder = holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        holder.UpdateUI(container.getContext(), position, data.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.onItemClickListener != null) {
                    banner.onItemClickListener.onItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Makes notifyDataSetChanged rebuild every page from the current data. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface Holder<T> {
        View createView(Context context);

        void UpdateUI(Context context, int position, T data);
    }
}
