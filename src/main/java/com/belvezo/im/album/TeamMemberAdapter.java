/*
 * Lists a group's members with swipe actions to blacklist, mute or kick each one, and narrows the
 * list by a name substring. addMembers keeps its own copies in allMembers, while visibleMembers
 * holds the subset matching filterText and shares those same objects. A tap on an action stores
 * its kind in actionType (and, for a kick, the row's SwipeMenuLayout in swipeMenu) before calling
 * showActionDialog, whose confirm button posts the matching request and updates the member only
 * after a zero status comes back. Only the group owner, matched by accid against the value from
 * AppConfig, sees mute and kick, and no actions show on the user's own row. The context must be an
 * Activity.
 */
package com.belvezo.im.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.util.thread.TaskRunner;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.activity.HomeActivity;
import com.belvezo.net.service.model.Response;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamMemberAdapter extends BaseAdapter {

    /**
     * Clones of every member passed to addMembers, in arrival order; this is the source each
     * refilter reads from.
     */
    private List<IMUserDto> allMembers = new ArrayList<>();
    /**
     * The rows actually shown; every position passed to getView and showActionDialog indexes into
     * this list.
     */
    private List<IMUserDto> visibleMembers = new ArrayList<>();
    /**
     * Kept non-null: applyFilter stores an empty string for null, so addMembers can call contains
     * with it safely.
     */
    private String filterText = "";

    private Context context;
    private String currentAccid;
    private String ownerAccid;
    private String groupId;
    private Dialog dialog;
    /**
     * Written by a row's click listener right before showActionDialog and read again when confirm
     * is pressed, so the last tapped action decides which request is sent.
     */
    private int actionType; //0为黑名单操作，1为禁言操作，2为移除成员
    /**
     * Set only by the kick button; it is closed after a successful kick.
     */
    private SwipeMenuLayout swipeMenu;

    public TeamMemberAdapter(Context context, String ownerAccid, String groupId) {
        this.actionType = 0;
        this.context = context;
        this.ownerAccid = ownerAccid;
        this.groupId = groupId;
        // The IM_ACCID value must be present in AppConfig before construction, since toString is
        // called on it directly.
        this.currentAccid = AppConfig.get("IM_ACCID").toString();
    }

    /**
     * Builds the confirm dialog for the member at position in visibleMembers; both the tip text
     * and the request sent on confirm depend on actionType and on that member's current flags.
     */
    public void showActionDialog(int position) {
        dialog = new Dialog(context,R.style.edit_AlertDialog_stylee);  //样式
        dialog.setContentView(R.layout.item_dele);
        // Looking up the views, wiring them and showing the dialog all happen inside the Runnable
        // handed to TaskRunner.post, after setContentView has already run.
        TaskRunner.post(
            new Runnable() {
                @Override
                public void run() {
                    TextView sure = (TextView)dialog.findViewById(R.id.sure);
                    TextView cancel = (TextView)dialog.findViewById(R.id.cancel);
                    TextView tips = (TextView)dialog.findViewById(R.id.tips);
                    // The wording follows the member's current state: inBlacklist 1 asks to take
                    // the member off the blacklist, and any other value asks to add them.
                    if (actionType == 0) {
                        if (visibleMembers.get(position).getInBlacklist() == 1) {
                            tips.setText("确定要将该群员移出黑名单吗?");
                        } else {
                            tips.setText("确定要将该群员移入黑名单吗?");
                        }
                    } else if (actionType == 1) {
                        if (visibleMembers.get(position).getBanned() == 1) {
                            tips.setText("确定要将该成员从群中取消禁言？");
                        } else {
                            tips.setText("确定要将该成员从群中禁言？");
                        }
                    } else if (actionType == 2) {
                        tips.setText("确定将该成员从群中移除？");
                    }

                    //设置确定按钮的动作
                    sure.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> params;
                                ApiClient apiClient;
                                RequestCallback2 requestCallback;

                                // Each branch sends gid plus a uids list holding only this
                                // member's accid; only the endpoint, the extra mute flag and the
                                // local update differ.
                                if (actionType == 0) {
                                    if (visibleMembers.get(position).getInBlacklist() == 1) {
                                        params = new HashMap<>();
                                        params.put("gid", groupId);

                                        List<String> uids = new ArrayList<>();
                                        uids.add(visibleMembers.get(position).getAccid());
                                        params.put("uids", uids);

                                        apiClient = ApiClient.getInstance();
                                        requestCallback = new RequestCallback2() {
                                            @Override
                                            public void Fail(String msg) {
                                                DialogUtils.showDialog(context, R.string.tip_title, "移出黑名单错误");
                                            }

                                            @Override
                                            public void Success(String responseBody) {
                                                Response response = JsonUtils.fromJson(responseBody, Response.class);
                                                if (response.getHeader().getStatus() == 0) {
                                                    // The flag is changed on the shared object, so the
                                                    // row is labelled for blacklisting again on the next
                                                    // redraw and keeps that state across filter changes.
                                                    visibleMembers.get(position).setInBlacklist(0);

                                                    ((Activity)context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    DialogUtils.showDialog(context, R.string.tip_title, response.getHeader().getMsg());
                                                }
                                            }
                                        };

                                        apiClient.post("/im/group/delUserBlacklist", params, true, requestCallback);
                                    } else {
                                        params = new HashMap<>();
                                        params.put("gid", groupId);

                                        List<String> uids = new ArrayList<>();
                                        uids.add(visibleMembers.get(position).getAccid());
                                        params.put("uids", uids);

                                        apiClient = ApiClient.getInstance();
                                        requestCallback = new RequestCallback2() {
                                            @Override
                                            public void Fail(String msg) {
                                                DialogUtils.showDialog(context, R.string.tip_title, "加入黑名单错误");
                                            }

                                            @Override
                                            public void Success(String responseBody) {
                                                Response response = JsonUtils.fromJson(responseBody, Response.class);
                                                if (response.getHeader().getStatus() == 0) {
                                                    // Marks the member as blacklisted so getView
                                                    // switches the button to its undo label.
                                                    visibleMembers.get(position).setInBlacklist(1);

                                                    ((Activity)context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    DialogUtils.showDialog(context, R.string.tip_title, response.getHeader().getMsg());
                                                }
                                            }
                                        };

                                        apiClient.post("/im/group/addUserBlacklist", params, true, requestCallback);
                                    }
                                } else if (actionType == 1) {
                                    params = new HashMap<>();
                                    params.put("gid", groupId);

                                    List<String> uids = new ArrayList<>();
                                    uids.add(visibleMembers.get(position).getAccid());
                                    params.put("uids", uids);

                                    // mute is the opposite of the current banned flag: banned 1
                                    // sends 0, and any other value sends 1.
                                    params.put("mute", visibleMembers.get(position).getBanned() == 1 ? 0 : 1);

                                    apiClient = ApiClient.getInstance();
                                    requestCallback = new RequestCallback2() {
                                        @Override
                                        public void Fail(String msg) {
                                            DialogUtils.showDialog(context, R.string.tip_title, "禁言失败");
                                        }

                                        @Override
                                        public void Success(String responseBody) {
                                            Response response = JsonUtils.fromJson(responseBody, Response.class);
                                            if (response.getHeader().getStatus() == 0) {
                                                // Flips the local flag with the same rule once the
                                                // server agrees, so the label matches what was sent.
                                                visibleMembers.get(position).setBanned(visibleMembers.get(position).getBanned() == 1 ? 0 : 1);

                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                DialogUtils.showDialog(context, R.string.tip_title, response.getHeader().getMsg());
                                            }
                                        }
                                    };

                                    apiClient.post("/im/group/muteGroupUsers", params, true, requestCallback);
                                } else if (actionType == 2) {
                                    params = new HashMap<>();
                                    params.put("gid", groupId);

                                    List<String> uids = new ArrayList<>();
                                    uids.add(visibleMembers.get(position).getAccid());
                                    params.put("uids", uids);

                                    apiClient = ApiClient.getInstance();
                                    requestCallback = new RequestCallback2() {
                                        @Override
                                        public void Fail(String msg) {
                                            DialogUtils.showDialog(context, R.string.tip_title, "移出失败");
                                        }

                                        @Override
                                        public void Success(String responseBody) {
                                            Response response = JsonUtils.fromJson(responseBody, Response.class);
                                            if (response.getHeader().getStatus() == 0) {
                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Removes by index from visibleMembers, then removes
                                                        // the returned object from allMembers, so both lists
                                                        // drop the same member.
                                                        allMembers.remove(visibleMembers.remove(position));
                                                        // swipeMenu is the row stored when kick was tapped;
                                                        // closing it keeps the reused row from staying
                                                        // swiped open.
                                                        swipeMenu.quickClose();
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                DialogUtils.showDialog(context, R.string.tip_title, response.getHeader().getMsg());
                                            }
                                        }
                                    };

                                    apiClient.post("/im/group/kicks", params, true, requestCallback);
                                }

                                // The dialog closes as soon as the request is posted, without
                                // waiting for the reply; results only surface through the
                                // callbacks.
                                dialog.dismiss();
                            }
                        }
                    );

                    //设置取消按钮的动作
                    cancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }
                    );

                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);//点击对话框外部不消失

                    // Moves the dialog 40 pixels along y from its gravity position, with no
                    // horizontal offset.
                    WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
                    lParams.x = 0;
                    lParams.y = 40;
                    dialog.onWindowAttributesChanged(lParams);
                }
            }
        );
    }


	/**
	 * Rebuilds visibleMembers from allMembers for the given name substring, and a null or empty
	 * filter shows everyone. The match is String.contains, so it is case-sensitive: the filter
	 * "an" keeps "Jane" but not "ANNA".
	 */
	public void applyFilter(String filterText) {
            // The same text as before means nothing to redo. A null argument never returns here
            // because equals(null) is false, so it falls through and is stored as an empty string.
            if (this.filterText.equals(filterText)) {
                return;
            }
            this.filterText = filterText == null ? "" : filterText;
            visibleMembers.clear();

            // the rows are allMembers' own entries, so that what an action changes on a row stays after the filter changes
            if (filterText == null || "".equals(filterText)) {
                visibleMembers.addAll(allMembers);
            } else {
                for (IMUserDto dto : allMembers) {
                    if (dto.getName().contains(filterText)) {
                        visibleMembers.add(dto);
                    }
                }
            }

            ((Activity)context).runOnUiThread(
        		new Runnable() {
			        @Override
			        public void run() {
		        		notifyDataSetChanged();
			        }
		        }
	        );
	}

	/**
	 * Each member is cloned before it is stored, so later changes to the caller's objects do not
	 * reach the rows; a member whose clone throws is logged and skipped.
	 */
	public void addMembers(List<IMUserDto> members) {
		for (IMUserDto member : members) {
			try {
				allMembers.add((IMUserDto)member.clone());
				// Applies the current filter to the new entry with the same rule as applyFilter,
				// so an added member shows only if its name matches.
				if ("".equals(filterText) || allMembers.get(allMembers.size() - 1).getName().contains(filterText)) {
					visibleMembers.add(allMembers.get(allMembers.size() - 1));
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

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
		// Counts only the filtered rows, not allMembers.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder memberViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_member, null);
            memberViewHolder = new MemberViewHolder(convertView);
            convertView.setTag(memberViewHolder);
        } else {
            memberViewHolder = (MemberViewHolder) convertView.getTag();
        }

        //复用的条目先恢复显示
        memberViewHolder.blacklistView.setVisibility(View.VISIBLE);
        memberViewHolder.deleteView.setVisibility(View.VISIBLE);
        memberViewHolder.muteView.setVisibility(View.VISIBLE);

        //不是群主
        if (!currentAccid.equals(ownerAccid)) {
            // A non-owner keeps only the blacklist action.
            memberViewHolder.deleteView.setVisibility(View.GONE);
            memberViewHolder.muteView.setVisibility(View.GONE);
        }

        // A null or blank url uses the default drawable, and the catch falls back the same way if
        // the load call throws.
        if (visibleMembers.get(position).getPhotoUrl() == null || "".equals(visibleMembers.get(position).getPhotoUrl().trim())) {
            Glide.with(context).load(R.drawable.text_order).into(memberViewHolder.avatar);
        } else {
            try {
                Glide.with(context).load(visibleMembers.get(position).getPhotoUrl()).into(memberViewHolder.avatar);
            } catch (Exception e) {
                Glide.with(context).load(R.drawable.text_order).into(memberViewHolder.avatar);
            }
        }

        memberViewHolder.nameView.setText(visibleMembers.get(position).getName());

        // The button offers the undo label when the member is already blacklisted (inBlacklist 1).
        memberViewHolder.blacklistView.setText(visibleMembers.get(position).getInBlacklist() == 1 ? "取消\n拉黑" : "拉黑");

        // Listeners are set on every bind, replacing those from the row this view showed before,
        // and each one closes over this call's position.
        memberViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("accId", visibleMembers.get(position).getAccid());
                context.startActivity(intent);
            }
        });

        memberViewHolder.blacklistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionType must be set before showActionDialog, which reads it both to word the
                // tip and to choose the request.
                actionType = 0;
                showActionDialog(position);
            }
        });

        if (visibleMembers.get(position).getBanned() == 1) {
            memberViewHolder.muteView.setText("取消\n禁言");
        } else {
            memberViewHolder.muteView.setText("禁言");
        }

        memberViewHolder.muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 1;
                showActionDialog(position);
            }
        });

        memberViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = 2;
                swipeMenu = (SwipeMenuLayout) v.getParent();   // the row to close once its member is kicked
                showActionDialog(position);
            }
        });

        // This check runs last so it overrides the owner rule: on the user's own row all three
        // actions are hidden.
        if (currentAccid.equals(visibleMembers.get(position).getAccid())) {
            memberViewHolder.blacklistView.setVisibility(View.GONE);
            memberViewHolder.deleteView.setVisibility(View.GONE);
            memberViewHolder.muteView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every later
     * bind.
     */
    class MemberViewHolder {
        protected ConstraintLayout container;
        protected ImageView avatar;
        protected TextView nameView;
        protected TextView deleteView;
        protected TextView muteView;
        protected TextView blacklistView;

        public MemberViewHolder(View view) {
            container = view.findViewById(R.id.linearLayout3);
            avatar = view.findViewById(R.id.iv_photo);
            nameView = view.findViewById(R.id.team_member_nickname);
            deleteView = view.findViewById(R.id.tv_delete);
            muteView = view.findViewById(R.id.tv_mute);
            blacklistView = view.findViewById(R.id.tv_black);
        }
    }
}
