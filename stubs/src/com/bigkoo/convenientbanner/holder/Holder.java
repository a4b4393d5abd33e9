// Stand-in for ConvenientBanner (not served here): shows one item on a banner page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    public abstract void updateUI(T data);
}
