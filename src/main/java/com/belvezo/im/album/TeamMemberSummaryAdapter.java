/*
 * Shows a short strip of group member avatars: up to four members, then a fifth tile that opens
 * TeamMembersActivity with the owner and group ids. Tapping a member's avatar opens HomeActivity
 * for that member's accid. The context must be an Activity because setMembers refreshes the strip
 * through runOnUiThread.
 */
package com.belvezo.im.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belvezo.R;
import com.belvezo.activity.HomeActivity;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.im.activity.TeamMembersActivity;

import java.util.List;

public class TeamMemberSummaryAdapter extends BaseAdapter {

	private Context context;
	private List<IMUserDto> members;
	private String ownerId;
    private String groupId;

	public TeamMemberSummaryAdapter(Context context, List<IMUserDto> members, String ownerId, String groupId) {
		this.members = members;
		this.context = context;
		this.ownerId = ownerId;
        this.groupId = groupId;

	}

	/**
	 * Four or more members give five slots, the fifth being the more tile: 10 members give 5
	 * tiles, while 3 members give 3 tiles and no more tile.
	 */
	private int getDisplayCount() {
		if (members.size() >= 4) {
			return 5;
		} else {
			return members.size();
		}
	}

	/**
	 * Position 4 is only reached when getDisplayCount returned 5.
	 */
	private boolean isMoreItem(int index) {
		return index >= 4;
	}

	public void setMembers(List<IMUserDto> members) {
		this.members = members;

		((Activity)context).runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			}
		);
	}

	@Override
	public int getCount() {
		return getDisplayCount();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_member_summary, null);
            holder = new SummaryViewHolder();
            holder.avatar = convertView.findViewById(R.id.team_member_head);
            convertView.setTag(holder);
        } else {
            holder = (SummaryViewHolder) convertView.getTag();
        }

        if (isMoreItem(position)) {
            // The more tile reuses the default avatar drawable instead of a member photo.
            Glide.with(convertView).load(R.drawable.text_order).into(holder.avatar);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeamMembersActivity.class);
                    intent.putExtra("ownerId", ownerId);
                    intent.putExtra("groupId", groupId);
                    context.startActivity(intent);
                }
            });
        } else {
            // The listener is replaced on every bind, so a recycled tile always opens the member
            // now at this position.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("accId", members.get(position).getAccid());
                    context.startActivity(intent);
                }
            });

            RequestBuilder<?> rb = null;

            // Only a null url falls back to the default drawable; any other value, including an
            // empty one, goes to Glide as it is.
            if (members.get(position).getPhotoUrl() == null) {
                rb = Glide.with(context).load(R.drawable.text_order);
            } else {
                rb = Glide.with(convertView).load(members.get(position).getPhotoUrl());
            }

            rb.into(holder.avatar);
        }

        return convertView;
    }

    static class SummaryViewHolder {
	    public ImageView avatar;
    }
}
