/*
 * Stand-in for the BaseViewHolder of the support-library era, which no registry here serves. It is
 * written from this app's callers and holds only what they call.
 */
package com.chad.library.adapter.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row's views, filled by id; each setter returns the holder, so that calls chain.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) itemView.findViewById(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) itemView.findViewById(viewId)).setImageDrawable(drawable);
        return this;
    }
}
