/*
 * Renders a group-buying message in the chat list: a title, a text body and up to two product
 * previews taken from a TeamRedBulkAttachment. bindContentView fills the views and also copies the
 * title, the group-buying id, the first product's image URL and the stored account id into fields,
 * which the share handler reads later. Tapping the panel opens GroupUnderActivity for that group
 * buy. Tapping share builds a WeChat mini-program message on the UI thread, then downloads and
 * shrinks the cover image on a worker thread and sends the request from there.
 */
package com.belvezo.im.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.AppConfig;
import com.belvezo.activity.GroupUnderActivity;
import com.belvezo.im.attachment.TeamRedBulkAttachment;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.utils.BitmapCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class TeamRedBulkrViewHolder extends MsgViewHolderBase {
    private TextView title;
    private TextView content;
    /**
     * groupBuyingId, im_accid, pic and title1 are rewritten on every bind and read only when share
     * is tapped, so they reflect the message last bound to this holder.
     */
    private String groupBuyingId;
    private String im_accid;
    private TextView pTitle0;
    private TextView pTitle1;
    private TextView pPrice0;
    private TextView pPrice1;
    private XCRoundRectImageView pImage0;
    private XCRoundRectImageView pImage1;
    private ConstraintLayout cl;
    private View share;
    private Bitmap bitmap;
    private Bitmap myBitmap;
    private InputStream  input;
    private String pic;
    private String title1;
    private String content1;

    public TeamRedBulkrViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        cl = findViewById(R.id.panel);
        title = findViewById(R.id.tv_title);
        pImage0 = findViewById(R.id.iv_p_img0);
        pImage1 = findViewById(R.id.iv_p_img1);
        pTitle0 = findViewById(R.id.tv_p_title0);
        pTitle1 = findViewById(R.id.tv_p_title1);
        pPrice0 = findViewById(R.id.tv_p_price0);
        pPrice1 = findViewById(R.id.tv_p_price1);
        content = findViewById(R.id.tv_content);
        share = findViewById(R.id.share);

    }

    @Override
    protected int getContentResId() {
        return R.layout.view_holder_team_bulk_packet;
    }

    @Override
    protected void bindContentView() {

        TeamRedBulkAttachment attachment = (TeamRedBulkAttachment) message.getAttachment();
        title.setText(attachment.getTitle());
        content.setText(attachment.getContent());


        // Holders are reused across messages, so every product slot is hidden first; otherwise a
        // message with fewer products would still show the previous message's items. A slot is
        // shown again only when its product exists.
        pImage0.setVisibility(View.GONE);
        pTitle0.setVisibility(View.GONE);
        pPrice0.setVisibility(View.GONE);
        pImage1.setVisibility(View.GONE);
        pTitle1.setVisibility(View.GONE);
        pPrice1.setVisibility(View.GONE);
        title1=attachment.getTitle();
        content1=attachment.getContent();
        groupBuyingId=attachment.getGroupBuyingId();
        // Reads the account id saved under the key im_accid; when none is saved the result is an
        // empty string, and the share path then carries an empty suid.
        im_accid = context.getSharedPreferences("im_accid", Activity.MODE_PRIVATE).getString("im_accid", "");
        // Cleared on each bind so that a message without products does not keep the previous
        // message's image URL; with no URL the share thread gets no image and sends nothing.
        pic = null;
        if (attachment.getProducts().size() > 0) {
            pic=attachment.getProducts().get(0).getPic();
            Glide.with(context).load(attachment.getProducts().get(0).getPic()).into(pImage0);
            pTitle0.setText(attachment.getProducts().get(0).getName());
            // The price is divided by 100 as an exact BigDecimal, so a stored 1250 shows as 12.5
            // and 1200 as 12, followed by the currency character and the product unit.
            BigDecimal bigDecimal = new BigDecimal(attachment.getProducts().get(0).getPrice().longValue()).divide(new BigDecimal(100));
            pPrice0.setText(bigDecimal.toString() + "元/" + attachment.getProducts().get(0).getUnit());
            pImage0.setVisibility(View.VISIBLE);
            pTitle0.setVisibility(View.VISIBLE);
            pPrice0.setVisibility(View.VISIBLE);
        }

        if (attachment.getProducts().size() > 1) {
            Glide.with(context).load(attachment.getProducts().get(1).getPic()).into(pImage1);
            pTitle1.setText(attachment.getProducts().get(1).getName());
            BigDecimal bigDecimal = new BigDecimal(attachment.getProducts().get(1).getPrice().longValue()).divide(new BigDecimal(100));
            pPrice1.setText(bigDecimal.toString() + "元/" + attachment.getProducts().get(1).getUnit());
            pImage1.setVisibility(View.VISIBLE);
            pTitle1.setVisibility(View.VISIBLE);
            pPrice1.setVisibility(View.VISIBLE);
        }
        // This listener reads the attachment captured in this bind rather than the fields, and
        // sets the countt3 flag to 1 before the activity starts.
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("groupBuyingId",attachment.getGroupBuyingId());
                bundle.putBoolean("createNew", true);
                bundle.putString("getContent",attachment.getContent());
                Intent intent=new Intent(context, GroupUnderActivity.class);
                intent.putExtra("red",bundle);
                AppConfig.put("countt3", 1, true);
                context.startActivity(intent);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINIPROGRAM_USERNAME";     // 小程序原始id
                // The mini-program page receives the group-buying id as gbid and the stored
                // account id as suid in its query string.
                miniProgramObj.path = "pages/index/index?gbid="+groupBuyingId+"&suid="+im_accid;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title1;                    // 小程序消息title
                msg.description = "消息内容";               // 小程序消息desc

                // A one-element array lets the inner Runnable assign the connection while the
                // variable stays effectively final, so the finally block can disconnect it.
                final HttpURLConnection[] con = {null};
                // Network access and decoding run off the UI thread; msg gets its cover and is
                // sent from this worker thread once the image is ready.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            URL url=new URL(pic);
                            con[0] = (HttpURLConnection) url.openConnection();
                            //把流解析生Bitmap
                            InputStream in = con[0].getInputStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            if (con[0] != null) {
                                con[0].disconnect();
                            }
                        }
                        // decodeStream returns null for data it cannot decode; in that case, as on
                        // an IOException, no share request is sent.
                        if (bitmap == null) {
                            return;
                        }
                        // 图片下载完成后再生成封面并发送
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        bitmap.recycle();
                        byte[] bytes= BitmapCompressor.compress(thumbBmp,true);
                        msg.thumbData = bytes; // 小程序消息封面图片，小于128k
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "";   // transaction字段用于唯一标识一个请求
                        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                        req.message = msg;
                        MyApp.wxApi.sendReq(req);
                    }
                }).start();
            }
        });

    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {

    }
    /**
     * Sets the alpha of the hosting window; context must be an Activity or the cast fails.
     */
    public void setBackgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
