/*
 * Shows the chosen red-packet recipients as photo tiles, each with a delete button, plus one
 * trailing tile that opens SelectTeamMembersActivity in RED mode with the current picks. The
 * member list is shared: getMembers returns it and deletes change it in place, while setMembers
 * swaps in a new list. Both refresh the whole view on the UI thread, so context must be an
 * Activity.
 */
package com.belvezo.im.album;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvezo.R;
import com.belvezo.adapter.TeamMemberSelectAdapter;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.im.activity.SelectTeamMembersActivity;

import java.util.ArrayList;
import java.util.List;

public class RedPacketMembersAdapter extends RecyclerView.Adapter {

	private Context           context;
	private String            teamId;
	private List<IMUserDto>         members;

    public RedPacketMembersAdapter(Context context, String teamId, List<IMUserDto> members) {
		this.context = context;
		this.teamId = teamId;
		this.members = members;
	}

	/**
	 * Positions at or past the member count are the add tile; with 3 members, positions 0 to 2 are
	 * members and 3 is the add tile.
	 */
	private boolean isAddItem(int index) {
		return index >= getMemberCount();
	}

	private int getMemberCount() {
		return members.size();
	}

    @NonNull
    public AlbumViewHolder inflateHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every position uses the same item layout; the view type argument is ignored.
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_album, viewGroup, false));
    }

    public List<IMUserDto> getMembers() {
		return members;
	}

    public void bindItem(@NonNull AlbumViewHolder holder, int pos) {
        if (isAddItem(pos)) {
            // The add tile shows a colour resource as its image and hides the delete button below.
            Glide.with(context).load(R.color.ditu).into(holder.photo);

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The accids of the current members are passed along as the already selected
                    // list.
                    ArrayList<String> selectedMembers = new ArrayList<>();
                    for (IMUserDto member : members) {
                        selectedMembers.add(member.getAccid());
                    }
                    SelectTeamMembersActivity.start(context, TeamMemberSelectAdapter.MemberSelectMode.RED, teamId, selectedMembers, 20000);
                }
            });

            holder.deleteButton.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(members.get(pos).getPhotoUrl()).into(holder.photo);
            // Clears any listener left on a recycled holder that was last bound as the add tile.
            holder.photo.setOnClickListener(null);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the position this holder was bound with; the whole list redraws after
                    // the removal.
                    members.remove(pos);
                    ((Activity)context).runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }
                    );
                }
            });
        }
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
    public int getItemCount() {
        // Always one more than the member count, so an empty list still shows the add tile.
        return getMemberCount() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((AlbumViewHolder) viewHolder, i);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView deleteButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.iv_team_album_photo);
            deleteButton = itemView.findViewById(R.id.iv_team_album_del);
        }
    }
}
