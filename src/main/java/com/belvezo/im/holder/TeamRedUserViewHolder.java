/*
 * Shows a red-packet message sent by a user, with title and content text from a
 * TeamRedUserAttachment. Tapping the bri_send view opens a full-screen share popup and dims the
 * hosting activity window to half alpha; any dismissal of the popup restores full alpha through
 * its dismiss listener. The im_duo button in the popup opens TeamInfoActivity for the message's
 * session with tage set to 9. The handlers cast the holder's context to Activity, so the holder
 * must be shown inside an Activity.
 */
package com.belvezo.im.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.belvezo.GuideView;
import com.belvezo.R;
import com.belvezo.im.activity.TeamInfoActivity;
import com.belvezo.im.attachment.TeamRedUserAttachment;

public class TeamRedUserViewHolder extends MsgViewHolderBase {
    private RelativeLayout sendView, revView;
    private TextView userContentText, userTitleText,tv_user_send;
    private TextView chat;
    private  RelativeLayout bri_send;
    private String sessionId;
    private ImageView im_duo;
    private RelativeLayout rl_duo_delt;
    private PopupWindow window;
    private GuideView guideView;


    public TeamRedUserViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);

    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void inflateContentView() {
        // The popup listener is attached once here rather than on each bind; showPopup reads the
        // current message only when tapped, so a reused holder still opens the right session.
        userContentText = (TextView) findViewById(R.id.tv_user_mess_send);
        userTitleText = (TextView) findViewById(R.id.tv_bri_user_send);
        tv_user_send=findViewById(R.id.tv_user_send);
        bri_send=findViewById(R.id.bri_send);

        bri_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

    }


    @Override
    protected int getContentResId() {
        return R.layout.view_holder_team_reduser_packet;
    }

    @Override
    protected void bindContentView() {
        TeamRedUserAttachment attachment = (TeamRedUserAttachment) message.getAttachment();

        userContentText.setText(attachment.getRpContent());
        userTitleText.setText(attachment.getRpTitle());

    }

    @Override
    protected void onItemClick() {

    }

    /**
     * Builds a guide overlay whose image, when tapped, dismisses the guide and opens
     * TeamInfoActivity with the same extras as the popup. The group id here comes from the
     * sessionId preference rather than from the message, and is an empty string when none is
     * saved.
     */
    private void setGuideView() {
        sessionId=context.getSharedPreferences("sessionId", Activity.MODE_PRIVATE).getString("sessionId", "");
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.img_new_task);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        guideView = GuideView.Builder
                .from(context)
                .customView(imageView)
                .direction(GuideView.Direction.BOTTOM)
                .shape(GuideView.Shape.ELLIPSE)
                .clickListener(new GuideView.ClickListener() {
                    @Override
                    public void onClickedGuideView() {

                        guideView.dismiss();
                        Intent intent=new Intent(context, TeamInfoActivity.class);
                        intent.putExtra("groupId",sessionId);
                        intent.putExtra("tage","9");
                        context.startActivity(intent);
                    }
                })
                .build();
        guideView.show();
    }
    private void showPopup() {
        // Taken from the message at tap time, so the popup's handlers open the session of the
        // message currently bound.
        sessionId=message.getSessionId();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popupdow_share_reds, null, false);
        // Full-screen and focusable, so the popup takes touches until it is dismissed; the window
        // behind is dimmed to 0.5 before it shows.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) view.getContext(), 1.0f);

            }
        });
        backgroundAlpha((Activity) view.getContext(), 0.5f);

        im_duo=popupView.findViewById(R.id.im_duo);
        rl_duo_delt=popupView.findViewById(R.id.rl_duo_delt);
        View rootview = ((Activity) context).getWindow().getDecorView();
        window.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        im_duo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, TeamInfoActivity.class);
                intent.putExtra("groupId",sessionId);
                intent.putExtra("tage","9");
                context.startActivity(intent);
                // The activity is started before the popup closes; alpha returns to 1.0 both here
                // and through the dismiss listener.
                window.dismiss();
                backgroundAlpha((Activity) view.getContext(), 1.0f);

            }
        });
        rl_duo_delt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                backgroundAlpha((Activity) view.getContext(), 1.0f);
            }
        });
    }
    /**
     * Sets the alpha of the whole activity window, for example 0.5 while the popup is open and 1.0
     * after it closes, and adds FLAG_DIM_BEHIND; this method never clears that flag.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    public void setBackgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
