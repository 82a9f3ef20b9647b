/*
 * Lists team members for selection with a text search, in one of two modes. Members passed to
 * addMembers are cloned into allMembers, and visibleMembers holds those same objects when they
 * match the filter. Toggling a row therefore changes the flag that getSelectedMembers later reads
 * from allMembers. In RED mode, rows and checkboxes toggle selection; in AIT mode, a click returns
 * the chosen account to the calling Activity and closes it. Every change posts
 * notifyDataSetChanged through runOnUiThread, so the context must be an Activity.
 */
package com.belvezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvezo.R;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.bean.im.TeamMemberImpl;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberSelectAdapter extends BaseAdapter {

    /**
     * RED and AIT carry the ints 0 and 1. fromValue maps them back and returns null for any other
     * number.
     */
    public enum MemberSelectMode {
        RED(0), AIT(1);

        private int value;

        MemberSelectMode(int value) { this.value = value; }

        public int getValue() { return value; }

        public static MemberSelectMode fromValue(int value) {
            switch (value) {
                case 0:
                    return RED;
                case 1:
                    return AIT;
                default:
                    return null;
            }
        }
    }

    private Context context;

    /**
     * Fixed at construction. getView switches on it for each row to decide how clicks behave.
     */
    private MemberSelectMode selectMode;

    /**
     * Owns the clones made in addMembers. This class only appends to it and never removes entries.
     */
    private List<IMUserDto> allMembers = new ArrayList<>();

    /**
     * A filtered view of allMembers that holds the same objects, never copies.
     */
    private List<IMUserDto> visibleMembers = new ArrayList<>();

    /**
     * Empty text means no filter, so every member added is visible.
     */
    private String filterText = "";

    public TeamMemberSelectAdapter(Context context, MemberSelectMode selectMode) {
        this.context = context;
        this.selectMode = selectMode;

    }

    /**
     * Walks allMembers rather than the filtered rows, so members hidden by the search still count.
     * Each selected member is returned as a fresh clone, and one that fails to clone is left out
     * silently.
     */
    public List<IMUserDto> getSelectedMembers() {

        List<IMUserDto> result = new ArrayList<>();

        for (IMUserDto imUserDto : allMembers) {

            try {

                if (imUserDto.isSelected())
                    result.add(imUserDto.clone());

            } catch (CloneNotSupportedException e) {
            }

        }

        return result;
    }

    public void filterMembers(final String source) {

        // Null-safe equality test. Repeating the current text, or passing null after null, returns
        // early and skips the refresh.
        if (filterText == null ? source == null : filterText.equals(source))
            return;

        filterText = source;

        visibleMembers.clear();

        // the rows are allMembers' own entries, so that a selection stays when the search text changes
        if (source == null || "".equals(source)) {

            visibleMembers.addAll(allMembers);

        } else {

            for (IMUserDto imUserDto : allMembers) {

                // A plain, case-sensitive substring match on the name. With the members Anna, Ann
                // and Bob, the text "Ann" keeps Anna and Ann.
                if (imUserDto.getName().contains(source)) {
                    visibleMembers.add(imUserDto);
                }

            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only rows visible under the current filter are marked, so a matching account hidden by the
     * search stays unselected. An account listed twice is simply marked twice.
     */
    public void selectByAccounts(List<String> accounts) {

        for (String accId : accounts) {

            for (IMUserDto imUserDto : visibleMembers) {
                if (imUserDto.getAccid().equals(accId))
                    imUserDto.setSelected(true);
            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Like selectByAccounts, this touches only the visible rows. Selecting all while a search is
     * active leaves hidden members as they were.
     */
    public void selectAll(boolean checked) {

        for (IMUserDto imUserDto : visibleMembers) {

            imUserDto.setSelected(checked);
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void addMembers(List<IMUserDto> members) {

        for (IMUserDto imUserDto : members) {

            try {

                // The adapter keeps the clone, so the selection flag is set on the clone and not
                // on the caller's object.
                allMembers.add(imUserDto.clone());
                // The new clone joins the visible rows at once when no filter is set or its name
                // matches the current text. This keeps visibleMembers consistent with
                // filterMembers.
                if (filterText == null || "".equals(filterText)
                        || allMembers.get(allMembers.size() - 1).getName().contains(filterText))
                    visibleMembers.add(allMembers.get(allMembers.size() - 1));

            } catch (CloneNotSupportedException e) {
                // A member that cannot be cloned is skipped, and the rest are still added.
                e.printStackTrace();
            }

        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return visibleMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MemberViewHolder holder;

        // A holder is made once per inflated view and kept in its tag, so recycled rows skip the
        // lookups.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_team_select_member, null);

            holder = new MemberViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (MemberViewHolder) convertView.getTag();
        }

        // A missing or blank photo URL falls back to the app logo. trim makes a URL of only spaces
        // count as blank.
        if (visibleMembers.get(position).getPhotoUrl() != null
                && !"".equals(visibleMembers.get(position).getPhotoUrl().trim()))
            Glide.with(context).load(visibleMembers.get(position).getPhotoUrl()).into(holder.headImage);
        else
            Glide.with(context).load((Object) R.drawable.logo).into(holder.headImage);

        holder.nickname.setText(visibleMembers.get(position).getName());

        // Set on every bind, because a recycled row still shows the previous member's state.
        holder.checkBox.setChecked(visibleMembers.get(position).isSelected());

        switch (selectMode) {

            // The checkbox and the whole row flip the same flag. The list is then refreshed, so
            // the checkbox is redrawn from the flag.
            case RED:
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        visibleMembers.get(position).setSelected(!visibleMembers.get(position).isSelected());

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        visibleMembers.get(position).setSelected(!visibleMembers.get(position).isSelected());

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                break;

            case AIT:
                // In this mode the checkbox is hidden, and choosing a member finishes the screen
                // at once.
                holder.checkBox.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag on the shared object is flipped first. The result below carries
                        // only the account.
                        visibleMembers.get(position).setSelected(!visibleMembers.get(position).isSelected());

                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Intent data = new Intent();

                                // The result Intent holds type 2 and, under the key data, a
                                // TeamMemberImpl with the member's account. It is set with
                                // RESULT_OK before the Activity finishes.
                                data.putExtra("type", 2);

                                TeamMemberImpl teamMember = new TeamMemberImpl();
                                teamMember.setAccount(visibleMembers.get(position).getAccid());

                                data.putExtra("data", teamMember);

                                ((Activity) context).setResult(Activity.RESULT_OK, data);

                                ((Activity) context).finish();

                            }

                        });
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's three widgets for reuse when the row is recycled.
     */
    class MemberViewHolder {

        protected ImageView headImage;
        protected TextView nickname;
        protected CheckBox checkBox;

        public MemberViewHolder(View root) {
            checkBox = (CheckBox) root.findViewById(R.id.checkBox2);
            headImage = (ImageView) root.findViewById(R.id.team_member_head);
            nickname = (TextView) root.findViewById(R.id.team_member_nickname);
        }

    }
}
