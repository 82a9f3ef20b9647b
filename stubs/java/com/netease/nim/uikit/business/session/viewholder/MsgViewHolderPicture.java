/* Part of the NetEase IM UI kit stand-in: the bubble of a picture message (the local file for the sender, else its URL through Glide). */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import java.io.File;

/**
 * The bubble view is built in code and capped at 160 dp a side. getContentResId gives 0 and
 * inflateContentView is empty, whereas the kit inflates a layout resource.
 */
public class MsgViewHolderPicture extends MsgViewHolderBase {
    private ImageView imageView;

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    View createContentView(ViewGroup parent) {
        imageView = new ImageView(parent.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(dp(160));
        imageView.setMaxHeight(dp(160));
        return imageView;
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        ImageAttachment a = (ImageAttachment) message.getAttachment();
        if (a == null) {
            imageView.setImageDrawable(null);
        } else if (a.getPath() != null && new File(a.getPath()).exists()) {
            Bitmap b = ImageUtil.decodeSampled(a.getPath(), dp(160));
            imageView.setImageBitmap(b);
        } else if (a.getUrl() != null) {
            Glide.with(context).load(a.getUrl()).into(imageView);
        }
    }
}
