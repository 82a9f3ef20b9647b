/*
 * Backs a group photo album grid in which each GroupImg is a tile with a delete button and one
 * extra trailing tile opens the picker for adding photos. The host Context must be an Activity
 * that also implements OnPickListener, because the adapter casts it for UI-thread posting and for
 * the add-tile click. Deleting posts the image's gid and id to the server and drops the image from
 * the list only after a zero status comes back. addImage and setImages change the list and then
 * refresh the grid on the UI thread.
 */
package com.belvezo.im.album;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belvezo.R;
import com.belvezo.bean.common.Header;
import com.belvezo.bean.im.GroupImg;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.ImageHelper;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAlbumAdapter extends BaseAdapter {

	private Context context;
	private List<GroupImg> images;

	public GroupAlbumAdapter(Context context, List<GroupImg> images) {
		this.context = context;
		this.images = images;
	}

	/**
	 * Any index at or past the image count is the add tile; with 3 images, index 3 is the add
	 * tile.
	 */
	private boolean isAddItem(int index) {
		return index >= getImageCount();
	}

	private int getImageCount() {
		return images.size();
	}

	public List<GroupImg> getImages() {
		return images;
	}

    /**
     * Appends to the list the adapter holds and then redraws on the UI thread; the cast means the
     * context must be an Activity.
     */
    public void addImage(GroupImg image) {
        images.add(image);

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
     * Replaces the list reference, so later adds and deletes work on the caller's new list.
     */
    public void setImages(List<GroupImg> images) {
        this.images = images;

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
        // One more than the image count for the trailing add tile, so an empty album still shows
        // one tile.
        return getImageCount() + 1;
    }

    @Override
    public Object getItem(int index) {
        // The add slot has no stored GroupImg, so a fresh one is built on each call.
        if (isAddItem(index)) {
            GroupImg addImg = new GroupImg();
            addImg.setImgUrl("R.drawable.camera");
            return addImg;
        } else {
            return images.get(index);
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        GroupAlbumHolder groupAlbumHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_album, null);
            groupAlbumHolder = new GroupAlbumHolder();
            groupAlbumHolder.photo = convertView.findViewById(R.id.iv_team_album_photo);
            groupAlbumHolder.deleteButton = convertView.findViewById(R.id.iv_team_album_del);
            convertView.setTag(groupAlbumHolder);
        } else {
            groupAlbumHolder = (GroupAlbumHolder) convertView.getTag();
        }

        if (isAddItem(pos)) {
            // The add tile shows a fixed drawable instead of a stored image.
            Glide.with(convertView).load(R.drawable.paishe).into(groupAlbumHolder.photo);
            // Tells the host the pick is for the album before the pick dialog opens; the context
            // must implement OnPickListener or the cast throws.
            groupAlbumHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnPickListener)context).onPick(PickType.ALBUM);
                    ImageHelper.showPickDialog(context);
                }
            });

            // A recycled view may come from an image tile, so the delete button is hidden here and
            // made visible again in the other branch.
            groupAlbumHolder.deleteButton.setVisibility(View.GONE);
        } else {
            Glide.with(convertView).load(images.get(pos).getImgUrl()).into(groupAlbumHolder.photo);
            // Clears any add-tile listener left on a recycled view, so tapping a photo does
            // nothing.
            groupAlbumHolder.photo.setOnClickListener(null);
            groupAlbumHolder.deleteButton.setVisibility(View.VISIBLE);
            groupAlbumHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image is looked up at click time and kept, so the success handler
                    // removes that object rather than whatever sits at pos by then.
                    final GroupImg img = images.get(pos);
                    Map<String, Object> params = new HashMap<>();
                    params.put("gid", img.getGid());
                    params.put("id", img.getId());

                    ApiClient apiclient = ApiClient.getInstance();

                    apiclient.post("/im/group/delImg", params, true, new RequestCallback2() {

                        @Override
                        public void Fail(String msg) {
                            Logger.error(msg);
                            DialogUtils.showDialog(context, "提示","删除群相册失败");
                        }

                        @Override
                        public void Success(String json) {
                            Logger.info(json);
                            Header header = JsonUtils.fromJson(json, Header.class);
                            // Only status 0 counts as deleted; any other status shows the server's
                            // message and leaves the list unchanged.
                            if (header.getStatus() == 0) {
                                ((Activity)context).runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list change and the redraw run together on the
                                            // UI thread, so the grid never draws from a list it
                                            // has not been told about.
                                            images.remove(img);
                                            notifyDataSetChanged();
                                        }
                                    }
                                );
                            } else {
                                DialogUtils.showDialog(context, "提示", header.getMsg());
                            }
                        }
                    });
                }
            });
        }

        return convertView;
    }

    static class GroupAlbumHolder {
        public ImageView photo;
	    public ImageView deleteButton;
    }

    public enum PickType {
        HEAD,
        ALBUM,
        RED
    }

    public interface OnPickListener {
        void onPick(PickType type);
    }
}
