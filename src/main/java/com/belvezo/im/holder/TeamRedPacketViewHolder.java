/*
 * Renders a group red-packet chat message and handles everything a tap on it sets off: a status
 * query, a slide-puzzle or image check, a grab dialog or popup, the grab request, a notice to the
 * group, and a detail or web screen. onItemClick posts the packet id and the group id. It stores
 * the reply in groupGeneral, grabAmount and type, then opens a result screen, shows a message or
 * starts verification. After a passed check, toValidate's touch handler or showw's captcha
 * listener builds the grab UI for the stored type. Those fields, the lazily built dialogs and the
 * message inherited from the base holder are shared by all of these callbacks, so onItemClick has
 * to have run before any later step.
 */
package com.belvezo.im.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.luozm.captcha.Captcha;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.activity.NormalRedPacketDetailActivity;
import com.belvezo.activity.WebViewRedActivity;
import com.belvezo.bean.TeamRed;
import com.belvezo.bean.UseradvData;
import com.belvezo.bean.redenvelope.GrabGroupRed;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.im.activity.GrabTeamQARPActivity;
import com.belvezo.im.activity.TeamRPInfoActivity;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.VerifyView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 红包专门用来处理群的，群专属红包
 */

public class TeamRedPacketViewHolder extends MsgViewHolderBase {
    /**
     * Views of the bubble for packets this user sent; inflateContentView looks them up once per
     * holder and bindContentView fills them when the message is not a received one.
     */
    private TextView sendTitleText;
    private TextView sendContentText;
    private RelativeLayout sendView;
    /**
     * Receiver-side versions of the three views above; after each bind exactly one of sendView and
     * revView is visible, because the same holder is recycled for both directions.
     */
    private TextView revTitleText;
    private TextView revContentText;
    private RelativeLayout revView;
    /**
     * Grab dialog inflated from pop_red_packet on the first tap and kept for later taps. Types 10,
     * 100 and 103 show it, and each path rewrites its title, tip, footer and grab listener before
     * showing it.
     */
    private Dialog dialog;
    private TeamRed teamRed;
    /**
     * Attachment of the message tapped most recently, set at the start of each onItemClick; the
     * grab requests, notices and detail screens take the packet id from here.
     */
    private TeamRedPacketAttachment messageAttachment;
    private ImageView ivClose;
    private ImageView ivGrab;
    /**
     * These views live inside dialog, so they exist only after onItemClick has inflated it; the
     * post-verification paths that write to them depend on that first call.
     */
    private TextView tvTitle, tvTip, tvFooter, tvMessage;

    /**
     * Second lazily built dialog, from pop_qa_red_packet, shown for type 101 after a passed check;
     * its grab button opens GrabTeamQARPActivity instead of sending a grab request.
     */
    private Dialog dialogQA;
    /**
     * Amount from the latest status reply. Null, zero or negative sends the user to verification,
     * and a positive value opens a detail screen: 0.00 compares equal to ZERO and leads to
     * toValidate, while 1.50 compares greater and opens the detail.
     */
    private BigDecimal grabAmount;
    /**
     * Group type from the latest status reply. The switch in onItemClick and the if-chains after a
     * passed check branch on it, and the grab requests for types 100 and 103 send it back to the
     * server.
     */
    private int type;
    private ImageView ivQaClose;
    private ImageView ivQaGrab;
    private TextView tvQaGrabTitle;
    /**
     * Intent field reused for the web screen of type 10; every other branch builds a local Intent
     * instead.
     */
    private Intent intent;
    /**
     * Whole parsed status reply. Later callbacks read the nickname, owner flag, over flag and the
     * answer or product URL from it, so each of them depends on onItemClick having stored it
     * first.
     */
    private GroupGeneral groupGeneral;
    /**
     * Captcha widget of the showw dialog, kept so a later showw can hand it the current picture
     * before showing the same dialog again.
     */
    private Captcha captcha;

    Dialog dia;
    /**
     * Captcha dialog, built by showw on its first call and reused by every later call.
     */
    Dialog diaa;
    /**
     * Slide-puzzle view of the dialog that toValidate created most recently; initAvd's image
     * callback draws into whichever view this field points to when the picture arrives.
     */
    private VerifyView verifyView;
    /**
     * Picture address from the last initAvd reply with status 0; until such a reply arrives it
     * keeps its previous value, or null.
     */
    private String advPic;
    private Bitmap bitmap1;
    private Bitmap bit_pic;
    private Bitmap bitmaps;
    /**
     * Created in inflateContentView; used to show the error for a type 101 packet that was
     * answered wrongly before.
     */
    private PromptDialog promptDialog;
    public TeamRedPacketViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Returns a new bitmap holding src turned by angle degrees around its origin. createBitmap
     * sizes the output to the rotated bounds, so 90 degrees on a 200 by 100 bitmap gives 100 by
     * 200, and the filter flag smooths the resampling.
     */
    private Bitmap rotateBimap(Context context, float angle, Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    protected void bindContentView() {
        // The cast has no check, so this holder must only be bound to messages whose attachment is
        // a TeamRedPacketAttachment.
        TeamRedPacketAttachment attachment = (TeamRedPacketAttachment) message.getAttachment();
        // Both branches set both visibilities, because a recycled holder may still show the other
        // direction's bubble from its previous message.
        if (!isReceivedMessage()) {
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            sendContentText.setText(attachment.getRpContent());
            sendTitleText.setText(attachment.getRpTitle());
        } else {
            // Received packets use the rev views; the title and content come from the same
            // attachment fields as on the sending side.
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            revContentText.setText(attachment.getRpContent());
            revTitleText.setText(attachment.getRpTitle());
        }
    }

    @Override
    protected int getContentResId() {
        // Content layout for this holder; the ids looked up in inflateContentView must exist in
        // it.
        return R.layout.view_holder_team_red_packet;
    }

    @Override
    protected void inflateContentView() {
        sendContentText = (TextView) findViewById(R.id.tv_bri_mess_send); //自己发的红包内容
        sendTitleText = (TextView) findViewById(R.id.tv_bri_name_send); //自己发的红包标题
        sendView = (RelativeLayout) findViewById(R.id.bri_send);  //自己发的红包
        revContentText = (TextView) findViewById(R.id.tv_bri_mess_rev);  //别人发的红包内容
        revTitleText = (TextView) findViewById(R.id.tv_bri_name_rev);   //别人发的红包标题
        revView = (RelativeLayout) findViewById(R.id.bri_rev);   //别人发的红包
        // PromptDialog is built with the context cast to Activity, so the holder's context must be
        // an Activity; the many other casts of context to Activity in this class rely on the same
        // rule.
        promptDialog = new PromptDialog((Activity) context);
    }

    @Override
    protected void onItemClick() {
        // Builds the grab dialog only once per holder. Later taps skip this block, and the
        // per-type code only swaps texts and the grab listener.
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_red_packet, null, false);
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view);
            ivClose = view.findViewById(R.id.grab_rp_close);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button only hides the dialog; the instance and its views stay for
                    // the next tap.
                    dialog.dismiss();
                }
            });
            // The grab button's listener is not set here; each path sets it just before showing
            // the dialog, so it always acts on the current packet and type.
            ivGrab = view.findViewById(R.id.grab_rp);
            tvTitle = view.findViewById(R.id.grab_rp_title);
            tvTip = view.findViewById(R.id.grab_rp_tip);
            tvFooter = view.findViewById(R.id.grab_rp_footer);
            tvMessage = view.findViewById(R.id.tv_message);

        }

        // Same one-time construction for the question dialog; its title view and grab button are
        // filled in only after a type 101 check passes.
        if (dialogQA == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_qa_red_packet, null, false);
            dialogQA = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialogQA.setContentView(view);
            tvQaGrabTitle = view.findViewById(R.id.grab_rp_title);
            ivQaClose = view.findViewById(R.id.grab_rp_close);
            ivQaClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogQA.dismiss();
                }
            });
            ivQaGrab = view.findViewById(R.id.iv_grab);
        }

        // Stored in a field so callbacks that run after this request, including those set up by
        // toValidate and showw, act on the packet tapped last.
        messageAttachment = (TeamRedPacketAttachment) message.getAttachment();
        // Request body: the packet id plus the session id, which in a group chat is the group id.
        Map<String, Object> map = new HashMap<>();
        map.put("id", messageAttachment.getRpId());
        map.put("groupId", message.getSessionId());
        messageAttachment.getRedPacketType();
        // Asks the server for this user's state on the packet. Nothing appears until the reply,
        // and every UI step in the callbacks is posted to the main thread with runOnUiThread,
        // whatever thread ApiClient calls back on.
        ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/groupGeneral", map, true, new RequestCallback2() {

            @Override
            public void Fail(String msg) {
                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed request only a generic network error dialog appears; there
                        // is no retry, and the user can tap the message again.
                        DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                    }
                });
            }

            @Override
            public void Success(String bodyStr) {
                // Overwrites the shared groupGeneral for this tap. A header status other than 0 or
                // 1 falls through both branches below and shows nothing.
                groupGeneral = JsonUtils.fromJson(bodyStr, GroupGeneral.class);
                // Status 0 means the reply carries data; every case below reads
                // groupGeneral.getData().
                if (groupGeneral.getHeader().getStatus() == 0) {
                    // Kept on the holder, not as locals, because toValidate and showw read them
                    // after their own user interaction, long after this callback returns.
                    grabAmount = groupGeneral.getData().getGrabAmount();
                    type = groupGeneral.getData().getGroupType();
                    // Each case picks, from grabAmount and the reply's flags, whether to open a
                    // result screen at once or start verification. A type other than 1, 2, 10,
                    // 100, 101 and 103 reaches default and nothing happens.
                    switch (type) {
                        case 1:
                            // The null test comes first because compareTo on null would throw. For
                            // type 1, no positive amount means verification: 0 leads to
                            // toValidate, and 2.00 opens TeamRPInfoActivity.
                            if (grabAmount == null || grabAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toValidate();

                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen gets a single extra named red holding this
                                        // bundle; lastOne here carries the over flag from the
                                        // status reply, not a grab result.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", messageAttachment.getRpId());
                                        bundle.putString("groupId", message.getSessionId());
                                        // Type is written as 1 directly, matching this case, where
                                        // later cases pass the type field.
                                        bundle.putInt("type", 1);
                                        bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                        bundle.putString("fromAccount", message.getFromAccount());
                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                        intent.putExtra("red", bundle);
                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                    }
                                });
                            }
                            break;
                        case 2:
                            // For type 2 the wrong-answer flag is checked before the amount: a
                            // wrong answer goes straight to the info screen without any
                            // verification.
                            if (groupGeneral.getData().isAnswerWrong()) {
                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", messageAttachment.getRpId());
                                        bundle.putString("groupId", message.getSessionId());
                                        bundle.putInt("type", 2);
                                        bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                        bundle.putString("fromAccount", message.getFromAccount());
                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                        intent.putExtra("red", bundle);
                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                    }
                                });
                            } else {
                                // When the answer is not marked wrong, the same amount rule as
                                // type 1 applies.
                                if (grabAmount == null || grabAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toValidate();
                                        }
                                    });
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", messageAttachment.getRpId());
                                            bundle.putString("groupId", message.getSessionId());
                                            // Same bundle as the wrong-answer branch above, so the
                                            // info screen cannot tell the two routes apart from
                                            // these keys.
                                            bundle.putInt("type", 2);
                                            bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                            bundle.putString("fromAccount", message.getFromAccount());
                                            Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                            intent.putExtra("red", bundle);
                                            TeamRedPacketViewHolder.this.context.startActivity(intent);
                                        }
                                    });
                                }
                            }
                            break;
                        // The whole case runs inside one main-thread block, because it may either
                        // start an activity or show the shared dialog.
                        case 10:
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Boxed Boolean, so a reply without the field gives null; null
                                    // and false both lead to the grab dialog below.
                                    Boolean hasAnswer = groupGeneral.getData().getHasAnswer();
                                    if (hasAnswer != null && hasAnswer) {
                                        // With an answer recorded, the web screen opens with the
                                        // answer URL; the verified path later uses the product URL
                                        // instead.
                                        intent = new Intent(TeamRedPacketViewHolder.this.context, WebViewRedActivity.class);
                                        intent.putExtra("redEnvelopeId", messageAttachment.getRpId());
                                        intent.putExtra("groupId", message.getSessionId());
                                        intent.putExtra("url", groupGeneral.getData().getAnswerUrl());
                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                    } else {
                                        // Rewrites the shared dialog for this type. Its grab
                                        // button only starts verification, and after a passed
                                        // check toValidate opens the product page for type 10
                                        // without sending a grab request.
                                        tvTitle.setText("一次挑战机会");
                                        tvTip.setText("随\n机");
                                        tvFooter.setText("挑战成功将获得红包奖励");
                                        // Clearing before setting leaves exactly one listener, the
                                        // new one, bound to the state of this tap.
                                        ivGrab.setOnClickListener(null);
                                        ivGrab.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                toValidate();
                                            }
                                        });
                                        // dialog is never null here, because the top of this
                                        // method built it.
                                        dialog.show();
                                    }
                                }
                            });
                            break;
                        // Type 100 follows the amount rule, but a positive amount opens
                        // NormalRedPacketDetailActivity instead of the team info screen.
                        case 100:
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (grabAmount == null || grabAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                        toValidate();
                                    } else {
                                        ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", messageAttachment.getRpId());
                                                bundle.putString("groupId", message.getSessionId());
                                                // Passes the type field, which is 100 on this path,
                                                // where the type 1 and 2 cases write literal values.
                                                bundle.putInt("type", type);
                                                bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                                bundle.putString("fromAccount", message.getFromAccount());
                                                Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                intent.putExtra("red", bundle);
                                                TeamRedPacketViewHolder.this.context.startActivity(intent);
                                            }
                                        });

                                    }
                                }
                            });

                            break;
                        // For type 101 a wrong answer ends with an error prompt only; no screen
                        // opens and no verification starts.
                        case 101:
                            if (groupGeneral.getData().isAnswerWrong()) {
                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        promptDialog.showError("之前答错了");
                                    }
                                });


                            } else {
                                // Without a wrong answer, type 101 uses the usual amount rule; a
                                // positive amount opens TeamRPInfoActivity.
                                if (grabAmount == null || grabAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toValidate();
                                        }
                                    });
                                } else {
                                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", messageAttachment.getRpId());
                                            bundle.putString("groupId", message.getSessionId());
                                            // The type field holds 101 here, so the info screen
                                            // receives the real type.
                                            bundle.putInt("type", type);
                                            bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                            bundle.putString("fromAccount", message.getFromAccount());
                                            Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                            intent.putExtra("red", bundle);
                                            TeamRedPacketViewHolder.this.context.startActivity(intent);
                                        }
                                    });

                                }

                            }
                            break;
                        // Type 103 follows the amount rule but adds an owner check before
                        // verification.
                        case 103:
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (grabAmount == null || grabAmount.compareTo(BigDecimal.ZERO) <= 0) {
                                        // The owner flag is checked only on the no-amount path;
                                        // with a positive amount the detail screen opens whoever
                                        // the user is.
                                        boolean box=groupGeneral.getData().isOwner();
                                        //含有群主标识，不能领取
                                        if(box){
                                            DialogUtils.show(TeamRedPacketViewHolder.this.context, R.string.tip_title,"群主无法领取");
                                            // Leaves the Runnable, so toValidate is skipped and
                                            // the owner only sees the dialog.
                                            return;
                                        }
                                        toValidate();
                                    } else {
                                        ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Closes the grab dialog first, in case an earlier
                                                // tap left it showing, before the detail screen
                                                // opens.
                                                dialog.dismiss();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", messageAttachment.getRpId());
                                                bundle.putString("groupId", message.getSessionId());
                                                bundle.putInt("type", type);
                                                bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                                bundle.putString("fromAccount", message.getFromAccount());
                                                Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                intent.putExtra("red", bundle);
                                                TeamRedPacketViewHolder.this.context.startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            });

                            break;
                        default:
                            break;
                    }
                } else if (groupGeneral.getHeader().getStatus() == 1) {
                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", groupGeneral.getHeader().getMsg());
                        }
                    });
                }
            }
        });
    }

    //调整窗口背景透明度
    public void setBackgroundAlpha(float bgAlpha)
    {
        // Sets the alpha of the Activity's whole window, not a dim amount: 0.5 makes the screen
        // half transparent while a popup is up, and 1 restores it. The popups below pair the two
        // calls through their dismiss listeners.
        WindowManager.LayoutParams lp = ((Activity)(context)).getWindow().getAttributes();
        // The attributes object is edited in place and then passed back with setAttributes;
        // without that second step the window keeps its old alpha.
        lp.alpha = bgAlpha;
        ((Activity)(context)).getWindow().setAttributes(lp);
    }
    /**
     * Fetches the verification picture. On status 0 it records the address in advPic and has Glide
     * load it as a bitmap into verifyView. The call returns at once and the picture arrives later;
     * a failure is only logged and leaves the previous picture in place.
     */
    public void initAvd() {
        Map<String, Object> params = new HashMap<>();
        params.put("", "");
        // Posts with an empty string body; the callback parses the reply with Gson directly rather
        // than through JsonUtils.
        ApiClient.getInstance().post("/adv/getValidatePic", "", true, new RequestCallback2() {
            @Override
            public void Success(String bodyStr) {
                Logger.info(bodyStr);
                // Declared final so the Runnable below can capture it.
                final UseradvData useradvData = new Gson().fromJson(bodyStr, UseradvData.class);
                // A status other than 0 leaves advPic and the puzzle image as they were, with no
                // message to the user.
                if (useradvData.getHeader().getStatus() == 0) {
                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UseradvData.DataBean dataBean = useradvData.getData();
                            // advPic is updated only here, on the main thread, so showw and
                            // toValidate see the new address only after this runs.
                            advPic = dataBean.getAdvPic();
                            // Glide decodes the address into a Bitmap and hands it to the
                            // SimpleTarget callback, which runs on the main thread.
                            Glide.with(TeamRedPacketViewHolder.this.context)
                                    .asBitmap()
                                    .load(advPic)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            // verifyView is read when the bitmap arrives, not when
                                            // initAvd was called. toValidate runs on the main
                                            // thread and assigns the field right after calling
                                            // initAvd, and this callback is posted to the same
                                            // thread, so the field already points at the new
                                            // dialog's view.
                                            verifyView.setImageBitmap(resource);
                                        }
                                    });

                        }
                    });
                }
            }

            @Override
            public void Fail(String errorMsg) {
                // Failures are only written to the log; the dialog keeps showing whatever image it
                // had.
                Logger.error(errorMsg);
            }
        });

    }
    /**
     * Shows an image captcha dialog as a second way to verify. The first call builds and shows it;
     * later calls only give it a picture and show it again. On a passed check, onAccess opens the
     * same per-type grab UI as toValidate's touch handler.
     */
    public void showw() {
        // initAvd is asynchronous, so the setBitmap calls below receive advPic as it stood before
        // this call's fetch completes.
        initAvd();
        if (diaa != null) {
            // Later calls reuse the dialog and its listeners; only the picture is refreshed before
            // showing.
            captcha.setBitmap(advPic);
            diaa.show();
        } else {
            // First call: builds the dialog from item_pict with its own style and wires every
            // listener once.
            diaa = new Dialog(context, R.style.edit_AlertDialog_stylee);
            diaa.setContentView(R.layout.item_pict);
            // The field keeps the widget for later showw calls; the final local of the same view
            // below is the one the listeners capture.
            captcha = (Captcha) diaa.findViewById(R.id.captCha);
            final Button btn_mode = (Button) diaa.findViewById(R.id.btn_mode);
            final Captcha captcha = (Captcha) diaa.findViewById(R.id.captCha);
            ImageView im_cuowu = (ImageView) diaa.findViewById(R.id.im_cuowu);
            // The widget receives the picture address string, not a decoded bitmap.
            captcha.setBitmap(advPic);
            btn_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the captcha mode between 1 and 2 and relabels the button to
                    // match.
                    if (captcha.getMode() == 1) {
                        captcha.setMode(2);
                        btn_mode.setText("滑动条模式");
                    } else {
                        captcha.setMode(1);
                        btn_mode.setText("无滑动条模式");
                    }
                }
            });
            // The close image only hides the dialog; it keeps its state for the next showw.
            im_cuowu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    diaa.dismiss();
                }
            });
            // Only onAccess acts on the result; onFailed and onMaxFailed just return text, so
            // failing leaves the dialog open and the user can try again or close it.
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time)
                {
                    // Closes the captcha dialog before building the grab UI so the two are not on
                    // screen together.
                    diaa.dismiss();
                    // Applied to the already built dialog, so it also holds for later showw calls.
                    diaa.setCanceledOnTouchOutside(true);
                    // Branches on the type stored by the last status reply; the order and bodies
                    // match the chain in toValidate's touch handler.
                    if (type == 100) {
                        String sendNickName = groupGeneral.getData().getNickname();
                        // Titles longer than three characters are cut with an ellipsis: a nickname
                        // of Alexander becomes Ale...的红包, while Amy stays whole as Amy的红包.
                        if (sendNickName.length() > 3) {
                            tvTitle.setText(sendNickName.substring(0, 3) + "...的红包");
                        } else {
                            tvTitle.setText(sendNickName + "的红包");
                        }
                        // The newline stacks the two characters vertically in the tip view.
                        tvTip.setText("手\n气");
                        tvFooter.setText("手快有，手慢无");
                        ivGrab.setOnClickListener(null);
                        // The grab listener reads the type field and messageAttachment when
                        // clicked, not when set, so it always sends the state of the latest tap.
                        ivGrab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {/*抢红包*/
                                // Grab request body: packet id, group id and the stored type,
                                // which is 100 on this path.
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", messageAttachment.getRpId());
                                map.put("groupId", message.getSessionId());
                                map.put("type", type);
                                // Sends the actual grab; the status reply is not consulted again,
                                // only this request's result.
                                ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                    @Override
                                    public void Success(String bodyStr) {
                                        GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                        // Status 0 means the grab succeeded; any other status is
                                        // handled as a failed grab.
                                        if (grabGroupRed.getHeader().getStatus() == 0) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This user's IM account id is read from AppConfig
                                                    // and goes into the notice together with the
                                                    // sender's account and the packet id.
                                                    String uid = AppConfig.get("IM_ACCID").toString();
                                                    // The last-one flag is always false for type 100,
                                                    // where the type 1 path passes the flag from the
                                                    // grab reply.
                                                    RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), false);
                                                    SessionTypeEnum sessionType = message.getSessionType();
                                                    String sessionId = message.getSessionId();
                                                    String pushContent = attachment.getDesc(sessionType, sessionId);
                                                    // The notice is built with history, push and unread
                                                    // counting all off, so it does not enter message
                                                    // history, send a push or raise anyone's unread
                                                    // count.
                                                    CustomMessageConfig config = new CustomMessageConfig();
                                                    config.enableHistory = false;
                                                    config.enablePush = false;
                                                    config.enableUnreadCount = false;
                                                    // Built with the same session as the tapped message,
                                                    // so the notice goes to that group, and it is sent
                                                    // through the chat container's proxy.
                                                    IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                    ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                    // After the notice is sent the grab dialog closes
                                                    // and the detail screen opens; both happen on the
                                                    // main thread inside this Runnable.
                                                    dialog.dismiss();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", messageAttachment.getRpId());
                                                    bundle.putString("groupId", message.getSessionId());
                                                    bundle.putString("fromAccount", message.getFromAccount());
                                                    bundle.putInt("type", type);
                                                    // Also false here; the detail screen learns the
                                                    // outcome from the grabErr key, which is absent on
                                                    // success.
                                                    bundle.putBoolean("lastOne", false);
                                                    Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                    intent.putExtra("red", bundle);
                                                    TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Guarded because the user may already have closed
                                                    // the dialog while the request was in flight.
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    // A rejected grab still opens the detail screen,
                                                    // marked with grabErr true, instead of showing a
                                                    // message here.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", messageAttachment.getRpId());
                                                    bundle.putString("groupId", message.getSessionId());
                                                    bundle.putString("fromAccount", message.getFromAccount());
                                                    bundle.putInt("type", type);
                                                    bundle.putBoolean("lastOne", false);
                                                    bundle.putBoolean("grabErr", true);
                                                    Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                    intent.putExtra("red", bundle);
                                                    TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void Fail(String error) {
                                        ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A network failure keeps the grab dialog open, so
                                                // the user can press the grab button again.
                                                DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                            }
                                        });

                                    }
                                });
                            }
                        });
                        // Shown only after the texts and listener are rewritten, so the user never
                        // sees a previous type's content.
                        dialog.show();
                    } else if (type == 101) {//答题红包
                        String sendNickName = groupGeneral.getData().getNickname();
                        // The question dialog allows five characters before the ellipsis:
                        // Alexander becomes Alexa...发了一个红包, while Anna stays whole as Anna发了一个红包.
                        if (sendNickName.length() > 5) {
                            tvQaGrabTitle.setText(sendNickName.substring(0, 5) + "...发了一个红包");
                        } else {
                            tvQaGrabTitle.setText(sendNickName + "发了一个红包");
                        }

                        // No null reset here, but setOnClickListener replaces the previous
                        // listener anyway, so only this one remains.
                        ivQaGrab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Closes the question dialog before the answer screen
                                        // opens on top of the chat.
                                        dialogQA.dismiss();
                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, GrabTeamQARPActivity.class);
                                        // The data object goes into the Intent as an extra, so its
                                        // type has to be Parcelable or Serializable; the message
                                        // is passed the same way.
                                        intent.putExtra("red", groupGeneral.getData());
                                        intent.putExtra("message", message);
                                        // FLAG_ACTIVITY_NO_HISTORY keeps the answer screen off the
                                        // back stack once the user leaves it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                    }
                                });
                            }
                        });
                        dialogQA.show(); //弹出答题红包需要显示的内容
                    } else if (type == 103) { //新人见面礼
                        // Type 103 reuses the shared grab dialog with fixed texts instead of the
                        // sender's nickname.
                        tvTitle.setText("新人奖励红包");
                        tvTip.setText("随\n机");
                        tvFooter.setText("随机红包");
                        // Like type 100, the listener is swapped so a click sends the grab for the
                        // current packet.
                        ivGrab.setOnClickListener(null);
                        ivGrab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {/*抢红包*/
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", messageAttachment.getRpId());
                                map.put("groupId", message.getSessionId());
                                // The type field is 103 here, sent to the same grab endpoint as
                                // type 100.
                                map.put("type", type);
                                ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                    @Override
                                    public void Success(String bodyStr) {
                                        GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                        // The success and failure handling below mirrors type 100:
                                        // a notice plus the detail screen, or the detail screen
                                        // with grabErr.
                                        if (grabGroupRed.getHeader().getStatus() == 0) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String uid = AppConfig.get("IM_ACCID").toString();
                                                    RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), false);
                                                    SessionTypeEnum sessionType = message.getSessionType();
                                                    String sessionId = message.getSessionId();
                                                    String pushContent = attachment.getDesc(sessionType, sessionId);
                                                    CustomMessageConfig config = new CustomMessageConfig();
                                                    config.enableHistory = false;
                                                    config.enablePush = false;
                                                    config.enableUnreadCount = false;
                                                    IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                    ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                    // dialog was shown for this type just below, so it
                                                    // is open when the grab succeeds, unless the user
                                                    // has closed it.
                                                    dialog.dismiss();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", messageAttachment.getRpId());
                                                    bundle.putString("groupId", message.getSessionId());
                                                    bundle.putString("fromAccount", message.getFromAccount());
                                                    bundle.putInt("type", type);
                                                    bundle.putBoolean("lastOne", false);
                                                    Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                    intent.putExtra("red", bundle);
                                                    TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                }

                                            });
                                        } else {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    // As with type 100, a failed grab opens the detail
                                                    // screen marked with grabErr rather than showing a
                                                    // message here.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", messageAttachment.getRpId());
                                                    bundle.putString("groupId", message.getSessionId());
                                                    bundle.putString("fromAccount", message.getFromAccount());
                                                    bundle.putInt("type", type);
                                                    bundle.putBoolean("lastOne", false);
                                                    // grabErr is set only on this failure route, so its
                                                    // presence is what separates the two detail-screen
                                                    // launches.
                                                    bundle.putBoolean("grabErr", true);
                                                    Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                    intent.putExtra("red", bundle);
                                                    TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void Fail(String error) {
                                        ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                            }
                                        });

                                    }
                                });
                            }

                        });
                        // Shows the shared dialog with the type 103 texts and the fresh listener.
                        dialog.show();
                    } else if (type == 10) {
                        // After a passed check, type 10 opens the web screen with the product URL,
                        // where the status reply path used the answer URL.
                        intent = new Intent(TeamRedPacketViewHolder.this.context, WebViewRedActivity.class);
                        intent.putExtra("redEnvelopeId", messageAttachment.getRpId());
                        intent.putExtra("groupId", message.getSessionId());
                        // The URL comes straight from the stored reply; no grab request is sent
                        // for this type.
                        intent.putExtra("url", groupGeneral.getData().getProductUrl());
                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                        // Closes the grab dialog that case 10 in onItemClick showed before
                        // starting verification.
                        dialog.dismiss();
                    }else if(type==1){
                        // Type 1 does not use the shared dialog: each pass inflates a new
                        // pop_red_packet view and wraps it in a new PopupWindow.
                        View inflate = LayoutInflater.from(TeamRedPacketViewHolder.this.context).inflate(R.layout.pop_red_packet, null, false);
                        // Full width, content height, and focusable from construction, so the
                        // popup takes key and touch input while it is open.
                        PopupWindow window = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // These locals, and tvTitle further down, belong to the new popup and hide
                        // the fields of the same names inside this block.
                        ImageView ivClose = inflate.findViewById(R.id.grab_rp_close);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                            }
                        });

                        // Grab button of this popup only; the shared dialog's ivGrab field is
                        // untouched.
                        ImageView ivGrab = inflate.findViewById(R.id.grab_rp);
                        ivGrab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The body has the same keys as the other grab requests, but the
                                // type is read from the reply instead of the field.
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", messageAttachment.getRpId());
                                map.put("groupId", message.getSessionId());
                                // For this branch getGroupType() returns 1, the value that
                                // selected it.
                                map.put("type", groupGeneral.getData().getGroupType());

                                // Success sends a notice and opens the info screen; a rejected
                                // grab shows the server message and leaves the popup open.
                                ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                    @Override
                                    public void Success(String bodyStr) {
                                        GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                        // Only status 0 counts as a grab; the data, including the
                                        // last-one flag, is read only on that path.
                                        if (grabGroupRed.getHeader().getStatus() == 0) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    String uid = AppConfig.get("IM_ACCID").toString();
                                                    // Unlike types 100 and 103, the notice carries the
                                                    // server's last-one flag from this grab reply.
                                                    RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), grabGroupRed.getData().getLastOne());
                                                    SessionTypeEnum sessionType = message.getSessionType();
                                                    String sessionId = message.getSessionId();
                                                    String pushContent = attachment.getDesc(sessionType, sessionId);
                                                    CustomMessageConfig config = new CustomMessageConfig();
                                                    config.enableHistory = false;
                                                    config.enablePush = false;
                                                    config.enableUnreadCount = false;
                                                    IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                    ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                    // Dismissing the popup also fires its dismiss
                                                    // listener, which restores the window alpha to 1.
                                                    window.dismiss();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("id", messageAttachment.getRpId());
                                                    bundle.putString("groupId", message.getSessionId());
                                                    // The info screen gets type 1 and the grab's
                                                    // last-one flag, but no fromAccount key on this
                                                    // path.
                                                    bundle.putInt("type", 1);
                                                    bundle.putBoolean("lastOne", grabGroupRed.getData().getLastOne());
                                                    Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                                    intent.putExtra("red", bundle);
                                                    TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                }
                                            });

                                        } else {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The popup stays open on a rejected grab; the user
                                                    // sees the server's reason and can close it with the
                                                    // close button.
                                                    DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", grabGroupRed.getHeader().getMsg());
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void Fail(String error) {
                                        ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                            }
                                        });
                                    }
                                });

                            }
                        });
                        // The popup's own title view shows the raw nickname, with no length cut as
                        // in the dialog paths.
                        TextView tvTitle = inflate.findViewById(R.id.grab_rp_title);
                        // Set after the listeners but before showing, so the title is in place on
                        // first display.
                        tvTitle.setText(groupGeneral.getData().getNickname());

                        // Outside touches do not close the popup, so it goes away only through the
                        // close button or a successful grab.
                        window.setFocusable(true);
                        window.setOutsideTouchable(false);

                        //win变暗
                        setBackgroundAlpha(0.5f);
                        // Pairs with the 0.5 alpha set just above: any dismissal of this popup
                        // brings the window back to full opacity.
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                //win变亮
                                setBackgroundAlpha(1f);
                            }
                        });
                        // Shown with CENTER_VERTICAL gravity and no offset, using the popup's own
                        // content view as the anchor.
                        window.showAtLocation(inflate, Gravity.CENTER_VERTICAL, 0, 0);
                    }
                    else if (type == 2) { //群答题红包
                        // Type 2 builds its own popup from pop_qa_red_packet instead of using
                        // dialogQA, and its grab button opens the answer screen.
                        View inflate = LayoutInflater.from(TeamRedPacketViewHolder.this.context).inflate(R.layout.pop_qa_red_packet, null, false);
                        PopupWindow window = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        ImageView ivClose = inflate.findViewById(R.id.grab_rp_close);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (window != null && window.isShowing()) {
                                    window.dismiss();
                                }
                            }
                        });

                        // The grab button needs no request here; the answer screen is where type 2
                        // is handled.
                        ImageView ivGrab = inflate.findViewById(R.id.grab_rp);
                        ivGrab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Closing the popup first runs its dismiss listener, so
                                        // the alpha is back to 1 before the answer screen opens.
                                        window.dismiss();
                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, GrabTeamQARPActivity.class);
                                        // Same extras and flag as the type 101 dialog path: the
                                        // reply data and the chat message.
                                        intent.putExtra("red", groupGeneral.getData());
                                        intent.putExtra("message", message);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                    }
                                });
                            }
                        });
                        // The title shows the raw nickname, as in the type 1 popup.
                        TextView tvTitle = inflate.findViewById(R.id.grab_rp_title);
                        tvTitle.setText(groupGeneral.getData().getNickname());

                        // Same focus and outside-touch rules as the type 1 popup, so only the
                        // close button or the grab button closes it.
                        window.setFocusable(true);
                        window.setOutsideTouchable(false);
                        //win变暗
                        setBackgroundAlpha(0.5f);
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                //win变亮
                                setBackgroundAlpha(1f);
                            }
                        });
                        // Anchored to the popup's own content view, like the type 1 popup in this
                        // method.
                        window.showAtLocation(inflate, Gravity.CENTER_VERTICAL, 0, 0);
                    }
                    // Returned to the Captcha widget after the grab UI for the current type has
                    // been set up.
                    return "验证通过";
                }

                @Override
                public String onFailed(int count) {
                    // A single failure only returns text; the dialog stays and no grab UI appears.
                    return "验证失败";
                }

                @Override
                public String onMaxFailed() {
                    // Reaching the failure limit also only returns text; nothing here closes or
                    // resets the dialog.
                    return "验证失败";
                }
            });

            // Shown before the window attributes are edited, so the position change below applies
            // to the window already on screen.
            diaa.show();
            // Taps outside close the captcha dialog; onAccess sets the same flag again after a
            // pass.
            diaa.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams = diaa.getWindow().getAttributes();
            layoutParams.x = 0;
            layoutParams.y = 40;  //dialog顶部距离状态栏的距离
            // Applies the edited offsets to the dialog's window; only the first showw runs this,
            // and later calls reuse the placed dialog.
            diaa.onWindowAttributesChanged(layoutParams);

        }
    }

    @Override
    protected int leftBackground() {
        // Both directions return transparent, so sent and received packets get the same clear
        // bubble background.
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        // Kept the same as leftBackground so that neither side draws a colored bubble.
        return R.color.transparent;
    }

    /**
     * Opens a new slide-puzzle dialog on every call and starts a picture fetch for it. Releasing
     * the slider at a passing position closes the dialog and builds the grab UI for the stored
     * type, with the same branches as showw's onAccess. It depends on onItemClick having run,
     * because groupGeneral, type and the dialog views are used after a pass.
     */
    public void toValidate() {
        // Started before the dialog exists; the picture reaches the new verifyView through
        // initAvd's callback once Glide has loaded it.
        initAvd();
        // Final so the SeekBar and button listeners below can capture it.
        final Dialog dialogs;
        // A new Dialog each time, unlike dialog, dialogQA and diaa, so several taps produce
        // several independent puzzle dialogs.
        dialogs = new Dialog(context, R.style.edit_AlertDialog_style);
        dialogs.setContentView(R.layout.item_popuwindos);
        // Replaces the field, so from here on initAvd's image callback draws into this dialog's
        // view.
        verifyView = (VerifyView) dialogs.findViewById(R.id.verifyView1);

        BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        BitmapFactory.decodeFile(advPic);


        // Hint views: tv_view and im_image appear after a failed check, tv_good after every
        // release, and all three are hidden when a new drag begins.
        TextView tv_view = (TextView) dialogs.findViewById(R.id.tv_view);
        // Final because the touch listener and the refresh button both reset it.
        final SeekBar seekBar =(SeekBar) dialogs.findViewById(R.id.seekBar1);
        ImageView im_up=(ImageView) dialogs.findViewById(R.id.im_up);
        TextView tv_updata=(TextView) dialogs.findViewById(R.id.tv_updata);
        ImageView im_image=(ImageView) dialogs.findViewById(R.id.im_image);
        TextView tv_good=(TextView) dialogs.findViewById(R.id.tv_good);
        // With a maximum of 10000, setMove below receives a fraction from 0 to 1: progress 2500
        // gives 0.25, and 10000 gives 1.0.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, so the puzzle piece follows the thumb during the
                // drag.
                verifyView.setMove(0.0001 * progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Hides the hints from the previous try as soon as a new drag starts.
                tv_view.setVisibility(View.GONE);
                im_image.setVisibility(View.GONE);
                tv_good.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Every release resets the puzzle and the slider to 0 and shows tv_good, whether
                // or not the check passed.
                reInit();
            }
            // A plain method of the anonymous listener, callable only from inside it.
            void reInit(){
                verifyView.reset();
                seekBar.setProgress(0);
                tv_good.setVisibility(View.VISIBLE);
            }
        });
        // A touch listener runs before the SeekBar's own touch handling, so on ACTION_UP the check
        // sees the released position before onStopTrackingTouch resets it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift triggers the check; down and move events pass through
                // untouched.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The check runs on the puzzle view's current offset with a value of 0.02, and
                    // its result alone decides whether the grab UI appears.
                    boolean verified = verifyView.verify(0.02);
                    if (verified) {
                        // Closes the puzzle dialog before any grab UI opens; the SeekBar still
                        // receives this event afterwards because the listener returns false.
                        dialogs.dismiss();
                        // Same branch order and bodies as in showw's onAccess, reading the type
                        // stored by the last status reply.
                        if (type == 100) {
                            // A nickname of Alexander becomes Ale...的红包 in the title; three
                            // characters or fewer are shown whole.
                            String sendNickName = groupGeneral.getData().getNickname();
                            if (sendNickName.length() > 3) {
                                tvTitle.setText(sendNickName.substring(0, 3) + "...的红包");
                            } else {
                                tvTitle.setText(sendNickName + "的红包");
                            }
                            tvTip.setText("手\n气");
                            tvFooter.setText("手快有，手慢无");
                            ivGrab.setOnClickListener(null);
                            // The listener reads type and messageAttachment at click time, so it
                            // always grabs the packet of the latest tap.
                            ivGrab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {/*抢红包*/
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("id", messageAttachment.getRpId());
                                    map.put("groupId", message.getSessionId());
                                    // Type 100 is sent back to the grab endpoint together with the
                                    // packet and group ids.
                                    map.put("type", type);
                                    ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                        @Override
                                        public void Success(String bodyStr) {
                                            GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                            // Status 0 is the only success; everything else opens
                                            // the detail screen with the grabErr flag.
                                            if (grabGroupRed.getHeader().getStatus() == 0) {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String uid = AppConfig.get("IM_ACCID").toString();
                                                        // As in showw, the last-one flag is false for type
                                                        // 100.
                                                        RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), false);
                                                        SessionTypeEnum sessionType = message.getSessionType();
                                                        String sessionId = message.getSessionId();
                                                        String pushContent = attachment.getDesc(sessionType, sessionId);
                                                        // The notice is kept out of history, push and unread
                                                        // counts, exactly as in the showw path.
                                                        CustomMessageConfig config = new CustomMessageConfig();
                                                        config.enableHistory = false;
                                                        config.enablePush = false;
                                                        config.enableUnreadCount = false;
                                                        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                        ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                        // The dialog closes only after the notice has been
                                                        // handed to the proxy.
                                                        dialog.dismiss();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", messageAttachment.getRpId());
                                                        bundle.putString("groupId", message.getSessionId());
                                                        bundle.putString("fromAccount", message.getFromAccount());
                                                        bundle.putInt("type", type);
                                                        bundle.putBoolean("lastOne", false);
                                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                    }

                                                });
                                            } else {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Guarded because the user may have closed the
                                                        // dialog while the grab request was pending.
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", messageAttachment.getRpId());
                                                        bundle.putString("groupId", message.getSessionId());
                                                        bundle.putString("fromAccount", message.getFromAccount());
                                                        bundle.putInt("type", type);
                                                        bundle.putBoolean("lastOne", false);
                                                        // Marks the detail screen launch as a failed grab;
                                                        // the success path leaves this key out.
                                                        bundle.putBoolean("grabErr", true);
                                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void Fail(String error) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                                }
                                            });

                                        }
                                    });
                                }
                            });
                            // Shown after the rewrite so the nickname title and the new listener
                            // are in place.
                            dialog.show();
                        } else if (type == 101) {//答题红包
                            // The five-character cut matches the showw path: Alexander becomes
                            // Alexa...发了一个红包.
                            String sendNickName = groupGeneral.getData().getNickname();
                            if (sendNickName.length() > 5) {
                                tvQaGrabTitle.setText(sendNickName.substring(0, 5) + "...发了一个红包");
                            } else {
                                tvQaGrabTitle.setText(sendNickName + "发了一个红包");
                            }
                            // Replaces any listener from an earlier pass, so the answer screen
                            // always gets the current reply data.
                            ivQaGrab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogQA.dismiss();
                                            Intent intent = new Intent(TeamRedPacketViewHolder.this.context, GrabTeamQARPActivity.class);
                                            intent.putExtra("red", groupGeneral.getData());
                                            intent.putExtra("message", message);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            TeamRedPacketViewHolder.this.context.startActivity(intent);
                                        }
                                    });
                                }
                            });
                            // Unlike types 1 and 2, type 101 uses the shared question dialog
                            // rather than a new popup.
                            dialogQA.show(); //弹出答题红包需要显示的内容
                        } else if (type == 103) { //新人见面礼
                            // Fixed texts for type 103, the same as in showw's onAccess.
                            tvTitle.setText("新人奖励红包");
                            tvTip.setText("随\n机");
                            tvFooter.setText("随机红包");
                            ivGrab.setOnClickListener(null);
                            // Swaps in a listener bound to the current packet before the dialog is
                            // shown.
                            ivGrab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {/*抢红包*/
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("id", messageAttachment.getRpId());
                                    map.put("groupId", message.getSessionId());
                                    map.put("type", type);
                                    // Same grab request as for type 100, with the type field
                                    // holding 103.
                                    ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                        @Override
                                        public void Success(String bodyStr) {
                                            GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                            if (grabGroupRed.getHeader().getStatus() == 0) {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String uid = AppConfig.get("IM_ACCID").toString();
                                                        // Last-one is false here as well; only the type 1
                                                        // path passes the server's flag.
                                                        RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), false);
                                                        SessionTypeEnum sessionType = message.getSessionType();
                                                        String sessionId = message.getSessionId();
                                                        String pushContent = attachment.getDesc(sessionType, sessionId);
                                                        CustomMessageConfig config = new CustomMessageConfig();
                                                        config.enableHistory = false;
                                                        config.enablePush = false;
                                                        config.enableUnreadCount = false;
                                                        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                        ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                        // Closes the grab dialog after sending the notice
                                                        // and before opening the detail screen.
                                                        dialog.dismiss();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", messageAttachment.getRpId());
                                                        bundle.putString("groupId", message.getSessionId());
                                                        bundle.putString("fromAccount", message.getFromAccount());
                                                        bundle.putInt("type", type);
                                                        bundle.putBoolean("lastOne", false);
                                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                    }

                                                });
                                            } else {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Guarded because the dialog may already be closed
                                                        // when the rejected reply arrives.
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", messageAttachment.getRpId());
                                                        bundle.putString("groupId", message.getSessionId());
                                                        bundle.putString("fromAccount", message.getFromAccount());
                                                        bundle.putInt("type", type);
                                                        bundle.putBoolean("lastOne", false);
                                                        // Only the failure route adds grabErr, so the detail
                                                        // screen can tell it apart from a success.
                                                        bundle.putBoolean("grabErr", true);
                                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void Fail(String error) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                                }
                                            });

                                        }
                                    });
                                }

                            });
                            // Shows the shared dialog once its texts and listener are set for type
                            // 103.
                            dialog.show();
                        } else if (type == 10) {
                            // Opens the product page with the product URL and sends no grab
                            // request for type 10.
                            intent = new Intent(TeamRedPacketViewHolder.this.context, WebViewRedActivity.class);
                            intent.putExtra("redEnvelopeId", messageAttachment.getRpId());
                            intent.putExtra("groupId", message.getSessionId());
                            intent.putExtra("url", groupGeneral.getData().getProductUrl());
                            TeamRedPacketViewHolder.this.context.startActivity(intent);
                            // Closes the dialog that case 10 in onItemClick showed before this
                            // verification.
                            dialog.dismiss();
                        }
                        else if(type==1){
                            // As in showw, type 1 inflates a new popup on every pass instead of
                            // reusing the shared dialog.
                            View inflate = LayoutInflater.from(TeamRedPacketViewHolder.this.context).inflate(R.layout.pop_red_packet, null, false);
                            // Full width, content height, focusable from construction.
                            PopupWindow window = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            ImageView ivClose = inflate.findViewById(R.id.grab_rp_close);
                            ivClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (window != null && window.isShowing()) {
                                        window.dismiss();
                                    }
                                }
                            });

                            ImageView ivGrab = inflate.findViewById(R.id.grab_rp);
                            // Grab handler of this popup; its locals hide the fields of the same
                            // names.
                            ivGrab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("id", messageAttachment.getRpId());
                                    map.put("groupId", message.getSessionId());
                                    // Sends the type from the reply, which for this branch is 1.
                                    map.put("type", groupGeneral.getData().getGroupType());

                                    ApiClient.getInstance().postWithHeaders("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                        @Override
                                        public void Success(String bodyStr) {
                                            GrabGroupRed grabGroupRed = JsonUtils.fromJson(bodyStr, GrabGroupRed.class);
                                            // A non-zero status shows the server's message and
                                            // leaves the popup open.
                                            if (grabGroupRed.getHeader().getStatus() == 0) {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        String uid = AppConfig.get("IM_ACCID").toString();
                                                        // The notice carries the last-one flag from this
                                                        // grab's reply, unlike types 100 and 103.
                                                        RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), uid, messageAttachment.getRpId(), grabGroupRed.getData().getLastOne());
                                                        SessionTypeEnum sessionType = message.getSessionType();
                                                        String sessionId = message.getSessionId();
                                                        String pushContent = attachment.getDesc(sessionType, sessionId);
                                                        CustomMessageConfig config = new CustomMessageConfig();
                                                        config.enableHistory = false;
                                                        config.enablePush = false;
                                                        config.enableUnreadCount = false;
                                                        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, pushContent, attachment, config);
                                                        ((MsgAdapter) TeamRedPacketViewHolder.this.adapter).getContainer().proxy.sendMessage(customMessage);//给群发送一条消息，告知群有人抢了红包
                                                        // Dismissing the popup also restores the window
                                                        // alpha through the dismiss listener.
                                                        window.dismiss();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", messageAttachment.getRpId());
                                                        bundle.putString("groupId", message.getSessionId());
                                                        // The info screen gets type 1 and the grab's
                                                        // last-one flag, without a fromAccount key.
                                                        bundle.putInt("type", 1);
                                                        bundle.putBoolean("lastOne", grabGroupRed.getData().getLastOne());
                                                        Intent intent = new Intent(TeamRedPacketViewHolder.this.context, TeamRPInfoActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        TeamRedPacketViewHolder.this.context.startActivity(intent);
                                                    }
                                                });

                                            } else {
                                                ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Shows the server's reason; the user can try again
                                                        // or close the popup.
                                                        DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", grabGroupRed.getHeader().getMsg());
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void Fail(String error) {
                                            ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogUtils.show(TeamRedPacketViewHolder.this.context, "提示", "网络错误，请稍后再试。");
                                                }
                                            });
                                        }
                                    });

                                }
                            });
                            // Raw nickname as the popup title, with no length cut.
                            TextView tvTitle = inflate.findViewById(R.id.grab_rp_title);
                            tvTitle.setText(groupGeneral.getData().getNickname());

                            // Only the close button or a successful grab closes the popup, since
                            // outside touches are ignored.
                            window.setFocusable(true);
                            window.setOutsideTouchable(false);

                            //win变暗
                            setBackgroundAlpha(0.5f);
                            // Undoes the 0.5 alpha set above whenever this popup closes, whatever
                            // the cause.
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    //win变亮
                                    setBackgroundAlpha(1f);
                                }
                            });
                            // Here the popup is anchored to the Activity's decor view, with
                            // CENTER_VERTICAL gravity and no offset.
                            window.showAtLocation(((Activity) TeamRedPacketViewHolder.this.context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                        }
                        else if (type == 2) { //群答题红包
                            // Type 2 builds its own question popup; the answer screen receives the
                            // reply data and the message.
                            View inflate = LayoutInflater.from(TeamRedPacketViewHolder.this.context).inflate(R.layout.pop_qa_red_packet, null, false);
                            PopupWindow window = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            ImageView ivClose = inflate.findViewById(R.id.grab_rp_close);
                            ivClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (window != null && window.isShowing()) {
                                        window.dismiss();
                                    }
                                }
                            });

                            ImageView ivGrab = inflate.findViewById(R.id.grab_rp);
                            // Opens the answer screen instead of sending a grab request, the same
                            // as the showw path.
                            ivGrab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((Activity) TeamRedPacketViewHolder.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closing first restores the window alpha before the
                                            // answer screen starts.
                                            window.dismiss();
                                            Intent intent = new Intent(TeamRedPacketViewHolder.this.context, GrabTeamQARPActivity.class);
                                            intent.putExtra("red", groupGeneral.getData());
                                            intent.putExtra("message", message);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            TeamRedPacketViewHolder.this.context.startActivity(intent);
                                        }
                                    });
                                }
                            });
                            // Raw nickname as the title, as in the type 1 popup.
                            TextView tvTitle = inflate.findViewById(R.id.grab_rp_title);
                            tvTitle.setText(groupGeneral.getData().getNickname());

                            window.setFocusable(true);
                            window.setOutsideTouchable(false);
                            //win变暗
                            setBackgroundAlpha(0.5f);
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    //win变亮
                                    setBackgroundAlpha(1f);
                                }
                            });
                            // Anchored to the decor view, like the type 1 popup of this method.
                            window.showAtLocation(((Activity) TeamRedPacketViewHolder.this.context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                        }

                    } else {
                        // A failed check shows the failure hints; the SeekBar then fires
                        // onStopTrackingTouch, which resets the slider and shows tv_good.
                        tv_view.setVisibility(View.VISIBLE);
                        im_image.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets the SeekBar handle every event itself, including the UP
                // that triggers its stop-tracking reset.
                return false;
            }
        });
        // Closes the puzzle dialog without verifying; the dialog is not kept, so the next
        // toValidate builds a new one.
        im_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        // Refresh asks for a new picture and returns the puzzle, slider and hints to their
        // starting state.
        tv_updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new picture arrives asynchronously and lands in this dialog's view, because
                // verifyView still points at it unless another toValidate has run since.
                initAvd();
                verifyView.reset();
                seekBar.setProgress(0);
                tv_view.setVisibility(View.GONE);
                im_image.setVisibility(View.GONE);
                tv_good.setVisibility(View.VISIBLE);
            }
        });

        // Shown at the end, once every listener is attached, so no input can arrive before the
        // handlers exist.
        dialogs.show();


    }
}
