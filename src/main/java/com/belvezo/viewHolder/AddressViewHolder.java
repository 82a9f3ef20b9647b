/*
 * Plain holder with public fields for a name text view, a panel layout and an image view named
 * next.
 */
package com.belvezo.viewHolder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddressViewHolder {
    public TextView name;
    public LinearLayout panel;
    public ImageView next;
}
