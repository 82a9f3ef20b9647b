/*
 * Backs an AdapterView of team album photos: each ExContent's picture with a delete button, then a
 * trailing camera tile that opens ImageHelper's pick dialog. Photos are added through addPhoto and
 * removed by the delete button. Both change the caller's list in place and refresh on the UI
 * thread, which needs context to be an Activity.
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
import com.belvezo.bean.im.ExContent;
import com.belvezo.bean.im.GroupImg;
import com.belvezo.utils.ImageHelper;

import java.util.List;

public class TeamPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<ExContent> photos;

    /**
     * With 2 photos, getCount is 3 and position 2 is the camera tile.
     */
    private boolean isAddPosition(int position) {
        return position >= getPhotoCount();
    }

    private int getPhotoCount() {
        return photos.size();
    }

    public TeamPhotoAdapter(Context context, List<ExContent> photos) {
        this.context = context;
        this.photos = photos;
    }

    public List<ExContent> getPhotos() {
        return photos;
    }

    public void addPhoto(ExContent photo) {
        photos.add(photo);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return getPhotoCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The camera tile has no ExContent, so a GroupImg is returned there instead, and callers
        // get a different type at that position.
        if (isAddPosition(position)) {
            GroupImg img = new GroupImg();
            img.setImgUrl("R.drawable.camera");
            return img;
        }
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are reused through the holder stored as the view's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_album, null);
            viewHolder = new ViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_team_album_photo);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_team_album_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isAddPosition(position)) {
            //在最后一个位置显示相机入口
            Glide.with(convertView).load(R.drawable.paishe).into(viewHolder.photoView);
            viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //实现调用系相机功能的逻辑
                    ImageHelper.showPickDialog(context);
                }
            });
            //隐藏删除按钮
            viewHolder.deleteView.setVisibility(View.GONE);
        } else {
            Glide.with(convertView).load(photos.get(position).getPic()).into(viewHolder.photoView);
            // Drops the camera listener that a reused view may still carry.
            viewHolder.photoView.setOnClickListener(null);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one this view was built for; the whole list redraws after
                    // the removal.
                    photos.remove(position);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                }
            });
        }
        return convertView;
    }


    static class ViewHolder {
        public ImageView photoView;
        public ImageView deleteView;
    }
}
