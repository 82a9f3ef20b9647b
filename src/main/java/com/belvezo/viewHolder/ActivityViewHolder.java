/*
 * Plain holder with public fields for an image view and a beginTime text view, and no behavior.
 */
package com.belvezo.viewHolder;

import android.widget.ImageView;
import android.widget.TextView;

public class ActivityViewHolder {
    public ImageView ivImage;
    public TextView beginTime;
}
