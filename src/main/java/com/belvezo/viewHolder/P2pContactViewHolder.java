/*
 * Plain holder with public fields for a friend entry: its layout, image, name, divider, the
 * DragPointView seal_num, and the dialog_recent and dialog_time labels.
 */
package com.belvezo.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.utils.DragPointView;

public class P2pContactViewHolder {
    public RelativeLayout friends;
    public ImageView friend_img;
    public TextView friend_name;
    public View divider;
    public DragPointView seal_num;
    public TextView dialog_recent;
    public TextView dialog_time;
}
