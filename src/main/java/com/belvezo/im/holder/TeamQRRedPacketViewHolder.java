/*
 * Shows a group QR red-packet message as a QR code image and, on tap, asks the server for the
 * packet's state before deciding what to open. The click posts the attachment's QR id and the chat
 * session id to the group-general endpoint; the parsed reply is kept in a one-slot array so the
 * nested callbacks can read it. A status of 0 for group type 3 either opens the packet detail
 * screen directly or first shows a grab popup, while status 1 and request failures show a message
 * dialog. Each UI step is posted with runOnUiThread, and context must be an Activity for those
 * casts to succeed.
 */
package com.belvezo.im.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvezo.R;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.im.activity.TeamRPInfoActivity;
import com.belvezo.im.attachment.TeamQRRedPacketAttachment;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 群二维码红包
 */
public class TeamQRRedPacketViewHolder extends MsgViewHolderBase {
    /**
     * Set in inflateContentView and read in bindContentView, so inflation has to run before
     * binding.
     */
    private ImageView ivQR;

    public TeamQRRedPacketViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.view_holder_team_qr_red_packet;
    }

    @Override
    protected void inflateContentView() {
        ivQR = findViewById(R.id.team_qrrp_image);
    }

    @Override
    protected void bindContentView() {
        TeamQRRedPacketAttachment attachment = (TeamQRRedPacketAttachment) message.getAttachment();
        // Encodes the attachment's QR string into a 400 by 400 bitmap, passing the app logo as the
        // overlay image; the bitmap is rebuilt on every bind.
        Bitmap bitmap =  CodeUtils.createImage(attachment.getQrCodeImage(),400,400, BitmapFactory.decodeResource(context.getResources(),R.drawable.logo));
        ivQR.setImageBitmap(bitmap);
    }

    /**
     * Both the left and right sides use a transparent bubble, so only the QR image is visible.
     */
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
        final TeamQRRedPacketAttachment attachment = (TeamQRRedPacketAttachment) message.getAttachment();

        Map<String,Object> params = new HashMap<>();
        params.put("id",attachment.getQrCodeId());
        params.put("groupId", message.getSessionId());

        // A one-element array lets the anonymous callback and its nested Runnables assign and
        // share the parsed response, since captured locals must be effectively final.
        final GroupGeneral[] groups = new GroupGeneral[1];
        ApiClient.getInstance().post("/grabRedEnvelope/groupGeneral", params, true, new RequestCallback2() {
            @Override
            public void Success(String response) {
                groups[0] = JsonUtils.fromJson(response, GroupGeneral.class);
                // Only status 0 and status 1 are handled; any other status does nothing.
                if(groups[0].getHeader().getStatus() == 0){
                    BigDecimal grabAmount = groups[0].getData().getGrabAmount();
                    // Group types other than 3 end the click silently, with no dialog.
                    if(groups[0].getData().getGroupType() != 3){
                        return;
                    }
                    // compareTo ignores scale, so a grab amount of 0.00 counts as zero; null or
                    // non-positive amounts lead to the popup, and positive ones go straight to the
                    // detail screen.
                    if(grabAmount != null && grabAmount.compareTo(BigDecimal.ZERO) > 0) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", attachment.getQrCodeId());
                                bundle.putString("groupId", message.getSessionId());
                                // This path adds type 1 to the bundle, while the popup path passes
                                // sendUserAccount instead.
                                bundle.putInt("type" , 1);
                                Intent intent = new Intent(context, TeamRPInfoActivity.class);
                                intent.putExtra("red", bundle);
                                context.startActivity(intent);
                            }
                        });
                    }else {
                        ((Activity)context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                View popView = LayoutInflater.from(context).inflate(R.layout.pop_red_packet, null,false);
                                // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; true
                                // makes the popup focusable.
                                final PopupWindow window = new PopupWindow(popView, -1, -2, true);
                                ImageView close = popView.findViewById(R.id.grab_rp_close);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(window != null && window.isShowing()){
                                            window.dismiss();
                                        }
                                    }
                                });
                                ImageView open = popView.findViewById(R.id.grab_rp);
                                open.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing here also fires the dismiss listener, so the
                                        // window alpha is restored before the detail screen
                                        // starts.
                                        window.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", attachment.getQrCodeId());
                                        bundle.putString("groupId", message.getSessionId());
                                        bundle.putString("sendUserAccount" , message.getFromAccount());
                                        Intent intent = new Intent(context, TeamRPInfoActivity.class);
                                        intent.putExtra("red", bundle);
                                        context.startActivity(intent);
                                    }
                                });
                                TextView textView = popView.findViewById(R.id.grab_rp_title);
                                // The title shows the nickname from the same response that was
                                // stored in groups[0].
                                textView.setText(groups[0].getData().getNickname());
                                window.setFocusable(true);
                                window.setOutsideTouchable(false);
                                // Dims the whole activity window to half opacity while the popup
                                // is open; the dismiss listener below sets it back to 1.0.
                                setBackgroundAlpha(0.5f);//设置屏幕透明度
                                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        //popupWindow隐藏时恢复屏幕正常透明度
                                        setBackgroundAlpha(1.0f);
                                    }
                                });
                                // The decor view serves only as the window token anchor; with zero
                                // offsets the popup is centred vertically.
                                window.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                            }
                        });
                    }

                }else if(groups[0].getHeader().getStatus() == 1){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 1 shows the server's header message in a dialog.
                            DialogUtils.showMessage(context, "提示",groups[0].getHeader().getMsg());
                        }
                    });

                }
            }

            @Override
            public void Fail(String response) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failed request shows the same fixed retry message.
                        DialogUtils.showMessage(context, "提示", "请求失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the activity window's own alpha, which dims everything under the popup; it
        // throws if context is not an Activity.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }
}
