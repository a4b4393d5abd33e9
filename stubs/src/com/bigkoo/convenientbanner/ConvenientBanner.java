// Stand-in for ConvenientBanner (not served here): a pager of banner pages on ViewPager2 that can
// loop and turn by itself.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager2 pager;
    private final List<T> pages = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<?>> creator;
    private OnItemClickListener clickListener;
    private boolean canLoop;
    private long turningMillis;
    /**
     * Turning here goes on while a page is being touched; ConvenientBanner itself stops turning on
     * a touch and starts again when the touch ends.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pages.size();
            if (count > 1) {
                int next = pager.getCurrentItem() + 1;
                if (next < count) {
                    pager.setCurrentItem(next);
                } else if (canLoop) {
                    pager.setCurrentItem(0, false);
                }
            }
            postDelayed(this, turningMillis);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<?>> creator, List<T> data) {
        this.creator = creator;
        pages.clear();
        pages.addAll(data);
        pager.setAdapter(new PageAdapter());
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ConvenientBanner<T> startTurning(long millis) {
        stopTurning();
        turningMillis = millis;
        postDelayed(turn, millis);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder<T>> {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Holder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            return (Holder<T>) creator.createHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder<T> holder, int position) {
            holder.updateUI(pages.get(position));
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
