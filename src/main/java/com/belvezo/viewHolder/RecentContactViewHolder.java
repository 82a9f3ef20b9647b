/*
 * Plain holder with public fields for a recent-contact entry: panel, round-rect icon, name, member
 * count, DragPointView point, description, ivRed image and tvAit label.
 */
package com.belvezo.viewHolder;

import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.utils.DragPointView;
import com.belvezo.utils.XCRoundRectImageView;

public class RecentContactViewHolder {
    public ConstraintLayout clPanel;
    public XCRoundRectImageView ivIcon;
    public TextView tvName;
    public TextView tvMemberCount;
    public DragPointView dpvPoint;
    public TextView tvDesc;
    public ImageView ivRed;
    public TextView tvAit;
}
