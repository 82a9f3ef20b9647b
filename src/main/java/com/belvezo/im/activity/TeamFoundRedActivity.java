/*
 * Shows one group's red-envelope rows from a paged server query and runs the claim flow behind
 * each row. loadRedList posts groupId and currentPage, replaces foundList with the reply and binds
 * a fresh RedFoundAdapter, while loadValidatePic separately caches advPic for the slider captcha.
 * Rows with a type above zero get buttons that fetch envelope info and then open a detail screen
 * when an amount was already grabbed. Otherwise they require the captcha, after which a dialog
 * chosen by groupType opens. The per-click fields (redEnvelopeId, fromAccount, redType,
 * productUrl, groupGeneral, groupType) are shared: each click overwrites them, and every later
 * callback reads whatever they hold at that moment.
 */
package com.belvezo.im.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luozm.captcha.Captcha;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.activity.NormalRedPacketDetailActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.activity.WebViewRedActivity;
import com.belvezo.bean.RedFoundData;
import com.belvezo.bean.UseradvData;
import com.belvezo.bean.redenvelope.GrabGroupRed;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.im.customView.OpenWithWebViewTextView;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity hosting the list: the layout comes from getLayoutId, views are wired in initView, and
 * list requests start from loadData and onResume. The three Dialog fields and the Captcha are
 * created lazily on the first row click that needs them and are then kept for the activity's life.
 * Their child-view fields (titleText, tipText, footerText, grabButton, qaTitleText, qaGrabButton,
 * messageText) are therefore null until that first click has built the dialogs.
 */
public class TeamFoundRedActivity extends BaseActivity {


    private RelativeLayout backLayout;
    private TitleWidget titleWidget;
    private ListView redListView;

    /**
     * Shown by the refresh text before a retry and dismissed in both loadRedList callbacks, so
     * every reply or failure hides it whether or not it was shown.
     */
    private LoadingDialog loadingDialog;
    private ImageView showNextButton;
    private RelativeLayout emptyLayout;
    private TextView refreshText;
    /**
     * Rows of the page last returned by /search-red/ungrab. Each successful reply replaces the
     * list wholesale, and the adapter reads it at bind time and again inside click handlers. It
     * stays null until the first reply arrives, which the failure path checks before deciding to
     * show the empty layout.
     */
    private List<RedFoundData.DataBean> foundList;
    /**
     * redEnvelopeIds of found rows the user marked not interested. The set lives on the activity
     * rather than in the adapter, so the hidden state survives the new adapter set on every
     * reload. Because it is a HashSet, repeated clicks on the same row store the id only once.
     */
    private Set<String> lostIds = new HashSet<>();
    /**
     * Page number sent as pageNumber. Because it is static, every instance of this activity in the
     * process shares it. initView resets it to 1, and the next button only ever increments it;
     * nothing here decrements it.
     */
    private static int currentPage = 1;

    private TextView titleText;
    private TextView tipText;
    private TextView footerText;
    private ImageView qaGrabButton;
    private TextView qaTitleText;
    private ImageView qaCloseButton;

    /**
     * Sent as the "message" extra to GrabTeamQARPActivity in the groupType 2 and 101 flows,
     * carrying whatever value the field holds when the user taps.
     */
    protected IMMessage message;
    /**
     * Parsed reply of the last /grabRedEnvelope/groupGeneral call. Its data supplies the nickname
     * shown in titles and isRedOver for the detail screen. It is also passed whole as the "red"
     * extra to GrabTeamQARPActivity, so it must stay set until those taps happen.
     */
    private GroupGeneral groupGeneral;
    /**
     * Amount taken from the groupGeneral reply. A non-null value above zero sends the user
     * straight to the detail screen and skips the captcha entirely.
     */
    private BigDecimal grabAmount;
    private ImageView closeButton;
    /**
     * Selects which claim UI the captcha success path opens. The listener handles 100, 1, 2, 10,
     * 101 and 103; for any other value the captcha closes and nothing further opens.
     */
    private int groupType;
    private TeamRedPacketAttachment attachment;
    private ImageView grabButton;
    /**
     * Image string handed to Captcha.setBitmap. Only loadValidatePic's success callback writes it,
     * and only when the reply status is 0, so before that reply it is still null.
     */
    private String advPic;
    /**
     * Shared claim dialog built from pop_red_packet on the first row click. groupType 100 and 103
     * refill and show it, and groupType 10 dismisses it.
     */
    private Dialog redPacketDialog;
    /**
     * Second shared dialog built from pop_qa_red_packet on the first row click. In this class only
     * the groupType 101 branch shows it.
     */
    private Dialog qaRedPacketDialog;
    /**
     * Slider captcha dialog, created by the first click whose envelope needs it. Later clicks only
     * reload the bitmap and show it again, and they keep the listener attached at creation.
     */
    Dialog captchaDialog;
    /**
     * Set once when captchaDialog is built and used by the reuse branch to refresh the image
     * before showing the dialog again.
     */
    private Captcha captcha;

    /**
     * Group key from the launching Intent's "groupId" extra, sent with every list, envelope and
     * grab request made by this screen.
     */
    private String groupId;
    /**
     * Copied from the clicked row just before its envelope request and read afterwards by network
     * callbacks and the captcha listener, so they describe the most recently clicked row, not
     * necessarily the one whose reply is arriving.
     */
    private String redEnvelopeId;
    private String fromAccount;
    private TextView messageText;
    private int redType;
    private String answerUrl;
    private String productUrl;

    /**
     * Layout holding the list, the empty-state layout with its refresh text, the next-page button
     * and the title bar.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_found_red;
    }


    /**
     * Sets the activity window's alpha. The claim PopupWindows use it to dim the screen to 0.5
     * while they are up, and their dismiss listeners set it back to 1.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        // setAttributes pushes the changed alpha to the window; editing the params object without
        // this call would not apply it.
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Posts the given id as goodsId to /search-red/lost-interest. The reply is only logged,
     * success or failure. The caller hides the row whatever the outcome, so a failed request still
     * leaves the row hidden locally through lostIds.
     */
    public void markNotInterested(String goodsId) {
        Map map = new HashMap();
        map.put("goodsId", goodsId);
        // Both callbacks only write to the log, and nothing in the UI depends on this request
        // finishing.
        ApiClient.getInstance().post("/search-red/lost-interest", map, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String json) {
                Logger.info(json);

            }
        });

    }

    /**
     * Left empty; the Intent is read and the state reset in initView instead.
     */
    @Override
    protected void initData() {

    }

    /**
     * Looks up the views, resets paging to page 1, reads groupId from the Intent and attaches the
     * retry, next-page, scroll and back handlers. It issues no network request itself.
     */
    @Override
    protected void initView() {

        backLayout = (RelativeLayout) findViewById(R.id.rl_left);
        // Created once here and reused for every reload; it is shown only on the retry path,
        // though both loadRedList callbacks dismiss it.
        loadingDialog = new LoadingDialog(TeamFoundRedActivity.this, R.style.CustomDialog);


        // Needed because currentPage is static: without this reset a new instance of the screen
        // would start at the page an earlier instance had reached.
        currentPage = 1;

        // If the launcher omitted the extra, this is null, and it then goes into every request map
        // as null.
        groupId = getIntent().getStringExtra("groupId");

        redListView = (ListView) findViewById(R.id.lv_red_listview);

        showNextButton = (ImageView) findViewById(R.id.show_next);
        titleWidget = (TitleWidget) findViewById(R.id.tilte);

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_deta_red);
        refreshText = findViewById(R.id.tv_text);

        // Retry from the empty state. It hides the empty layout and shows loading before
        // reloading, because both loadRedList callbacks dismiss loadingDialog and decide again
        // whether the empty layout is needed.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                loadingDialog.show();
                loadRedList();
            }
        });

        // Advances one page and reloads. The reply replaces foundList, so one click from page 1
        // shows only page 2's rows, not pages 1 and 2 together. An empty later page switches to
        // the empty layout and hides the list.
        showNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = currentPage + 1;
                loadRedList();
            }
        });

        // When scrolling comes to rest, the listener writes log lines at the top or bottom of the
        // list. Paging is driven by showNextButton, not by this listener.
        redListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 当前滚动状态为空闲
                        if (redListView.getLastVisiblePosition() == (redListView.getCount() - 1)) {
                            //listview已滚动到底部
                            Log.e("list", "滚动到底部");
                        }
                        // getFirstVisiblePosition is 0 at the top. With a list short enough to fit
                        // on one screen, both this check and the bottom check above match at once,
                        // and both lines are logged.
                        if (redListView.getFirstVisiblePosition() == 0) {
                            //listview已滚动到dingbu
                            Log.e("list", "滚动到dingbu");
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Back arrow closes the screen; the static page counter keeps its value until the next
        // initView resets it.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Starts the list request and the captcha picture request together. Neither waits for the
     * other, so advPic may still be null if the user reaches the captcha before the picture reply.
     */
    @Override
    protected void loadData() {

        loadRedList();
        loadValidatePic();
    }


    /**
     * Posts groupId, pageNumber and pageSize to /search-red/ungrab. On success the rows replace
     * foundList and a new RedFoundAdapter is set; an empty result shows emptyLayout instead. On
     * failure the empty layout appears only when no rows were ever loaded, so a failed refresh
     * keeps the old rows on screen.
     */
    public void loadRedList() {
        Map map = new HashMap();

        map.put("groupId",groupId);
        // A boxed Integer goes in here; the map is raw, so any value type is accepted next to the
        // String entries.
        map.put("pageNumber", currentPage);
        map.put("pageSize", "");


        // Called from loadData, onResume, the retry text and the next-page button, so overlapping
        // requests are possible, and the last reply to arrive decides what the list shows.
        ApiClient.getInstance().post("/search-red/ungrab", map, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
                // runOnUiThread runs the block at once when already on the main thread and queues
                // it otherwise, so the view changes happen on the main thread either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // A null or empty foundList means nothing is on screen, so only then does
                        // the failure switch to the empty layout.
                        if (foundList == null || foundList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            redListView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void Success(String json) {
                Logger.info(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        // Gson maps the whole reply onto RedFoundData, and getData supplies the
                        // rows for this page.
                        RedFoundData redFoundData = gson.fromJson(json, RedFoundData.class);
                        foundList = redFoundData.getData();
                        // Zero rows, whether on page 1 or on a later page reached with the next
                        // button, switch to the empty layout and hide the list.
                        if (foundList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            redListView.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            redListView.setVisibility(View.VISIBLE);
                            // A new adapter on every reply. The adapter reads foundList directly
                            // rather than keeping a copy, so it shows the list just stored here.
                            redListView.setAdapter(new RedFoundAdapter());
                            loadingDialog.dismiss();

                        }

                    }
                });
            }
        });


    }


    /**
     * Fetches the captcha background image from /adv/getValidatePic. The result is stored in
     * advPic only when the header status is 0; other statuses and failures leave the previous
     * value in place.
     */
    public void loadValidatePic() {
        Map map = new HashMap();

        map.put("", "");

        ApiClient.getInstance().post("/adv/getValidatePic", "", true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String json) {
                Logger.info(json);
                Gson gson = new Gson();
                // Parsed directly in the callback with no main-thread hop, because it only writes
                // a field and touches no view.
                UseradvData userAdvData = gson.fromJson(json, UseradvData.class);

                // Status 0 is treated as success here, as in every other reply check in this
                // class, and only then is the data block read.
                if (userAdvData.getHeader().getStatus() == 0) {
                    UseradvData.DataBean data = userAdvData.getData();

                    advPic = data.getAdvPic();
                }


            }
        });

    }

    /**
     * Reloads the current page each time the screen comes back to the front. After a detail or web
     * screen opened from here closes, the rows therefore reflect what the server returns at that
     * moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Uses currentPage as it stands, so returning to the screen re-queries the page the user
        // had reached, not page 1.
        loadRedList();
    }

    /**
     * Binds foundList with two row layouts: item_red for rows whose type is above zero and
     * item_red_found for the rest. Each row keeps its holder in the view tag. Because there are
     * two view types, ListView passes back as convertView only a view of the same type, so the tag
     * casts in getView match.
     */
    class RedFoundAdapter extends BaseAdapter {

        /**
         * View type ids. ListView requires them to lie in 0..getViewTypeCount()-1, which is why
         * they are 0 and 1 with a count of 2.
         */
        final int TYPE_RED = 0;
        final int TYPE_FOUND = 1;

        /**
         * foundList is non-null whenever this adapter exists, since the adapter is created only
         * after a reply has filled the list.
         */
        @Override

        public int getCount() {
            return foundList.size();
        }

        @Override
        public Object getItem(int position) {
            return foundList.get(position);
        }

        /**
         * The position doubles as the id, so ids do not stay tied to a row across reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;

        }

        /**
         * Must match the number of distinct values getItemViewType returns; raising one without
         * the other breaks ListView's recycling.
         */
        @Override

        public int getViewTypeCount() {

            return 2;
        }


        /**
         * Example: row types [3, 1, 0] give TYPE_RED, TYPE_RED, TYPE_FOUND. A type of 0 or below
         * always makes a found row.
         */
        @Override
        public int getItemViewType(int position) {
            if (foundList.get(position).getType() > 0) {
                return TYPE_RED;
            } else {
                return TYPE_FOUND;
            }
        }

        /**
         * Inflates or reuses a row for the position's type, then rebinds every listener and
         * visibility so a recycled view carries nothing over from its previous row. Listeners
         * capture the final position and read foundList when clicked, so a click after a reload
         * reads whatever row now sits at that index.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only one of the two holders is filled, depending on the branch taken below.
            RedItemHolder redHolder = null;
            FoundItemHolder holder = null;

            int type = getItemViewType(position);

            if (type == TYPE_RED) {


                // Inflates only when nothing is recycled; the holder caches the view lookups so
                // later binds skip findViewById.
                if (convertView == null) {

                    convertView = View.inflate(TeamFoundRedActivity.this, R.layout.item_red, null);
                    redHolder = new RedItemHolder();

                    redHolder.coverImage = (XCRoundRectImageView) convertView.findViewById(R.id.xc_red_image);
                    redHolder.contentText = (TextView) convertView.findViewById(R.id.tv_red_text);
                    redHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);

                    redHolder.openButton = (Button) convertView.findViewById(R.id.bt_red);
                    redHolder.goodButton = (Button) convertView.findViewById(R.id.bt_red_good);
                    redHolder.goodText = (TextView) convertView.findViewById(R.id.tv_red_good);
                    redHolder.normalLine = (View) convertView.findViewById(R.id.v_line_normal);
                    redHolder.endLine = (View) convertView.findViewById(R.id.v_line_end);
                    redHolder.bottomLine = (View) convertView.findViewById(R.id.v_line_bottom);


                    // The tag carries the holder to the recycle branch below.
                    convertView.setTag(redHolder);


                } else {

                    redHolder = (RedItemHolder) convertView.getTag();

                }

                // Default divider setup for a red row inside a run of red rows. It is reset on
                // every bind because a recycled view may still carry the end-of-run state.
                redHolder.normalLine.setVisibility(View.VISIBLE);
                redHolder.endLine.setVisibility(View.GONE);
                redHolder.bottomLine.setVisibility(View.VISIBLE);
                boolean tag = false;
                // A red row ends its run when it is the last row or when the next row is a found
                // row. Example: types [2, 2, 0] make position 1 an end, because its next row is
                // found, but not position 0. In this else branch position is below getCount() - 1,
                // so position + 1 is a valid index.
                if (position == getCount() - 1) {
                    tag = true;
                } else {
                    if (position < getCount() - 1) {
                        int nextType = getItemViewType(position + 1);
                        if (nextType == TYPE_FOUND) {
                            tag = true;

                        }
                    }
                }

                // End rows swap the normal divider for the end divider and drop the bottom line.
                if (tag) {
                    redHolder.normalLine.setVisibility(View.GONE);
                    redHolder.endLine.setVisibility(View.VISIBLE);
                    redHolder.bottomLine.setVisibility(View.GONE);
                }

                // Claim flow for this row. It copies the row's values into the shared fields,
                // builds the two reusable dialogs once, then posts id and groupId to
                // /grabRedEnvelope/groupGeneral. A status 0 reply routes by grabAmount: above zero
                // opens the detail screen, otherwise the captcha. Status 1 shows the server
                // message and other statuses show nothing. A failed request is only logged here.
                redHolder.goodButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // These fields are read later by async callbacks. A second click before
                        // the first reply arrives overwrites them, and the first reply then acts
                        // on the second row's values.
                        redEnvelopeId = foundList.get(position).getRedEnvelopeId();
                        fromAccount = foundList.get(position).getFromAccount();
                        redType = foundList.get(position).getType();
                        answerUrl = foundList.get(position).getAnswerUrl();
                        productUrl = foundList.get(position).getProductUrl();

                        // Built on the first click only. The child views found here are kept in
                        // fields and refilled per groupType in the captcha listener. The close
                        // button only dismisses, so the dialog stays available for reuse.
                        if (null == redPacketDialog) {
                            View redItem = LayoutInflater.from(activity).inflate(R.layout.pop_red_packet, null, false);
                            redPacketDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
                            redPacketDialog.setContentView(redItem);

                            closeButton = redItem.findViewById(R.id.grab_rp_close);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    redPacketDialog.dismiss();

                                }


                            });
                            // The title, tip, footer and grab button are reconfigured by the
                            // groupType 100 and 103 branches on every captcha success.
                            grabButton = (ImageView) redItem.findViewById(R.id.grab_rp);
                            titleText = (TextView) redItem.findViewById(R.id.grab_rp_title);
                            tipText = (TextView) redItem.findViewById(R.id.grab_rp_tip);
                            footerText = (TextView) redItem.findViewById(R.id.grab_rp_footer);
                            messageText = redItem.findViewById(R.id.tv_message);

                        }


                        // The same lazy setup for the question-style dialog. Only the groupType
                        // 101 branch sets qaTitleText and qaGrabButton's listener and shows it.
                        if (null == qaRedPacketDialog) {
                            View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_qa_red_packet, null, false);
                            qaRedPacketDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
                            qaRedPacketDialog.setContentView(savedContainer);

                            qaTitleText = (TextView) savedContainer.findViewById(R.id.grab_rp_title);
                            qaCloseButton = (ImageView) savedContainer.findViewById(R.id.grab_rp_close);
                            qaCloseButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    qaRedPacketDialog.dismiss();

                                }


                            });
                            qaGrabButton = (ImageView) savedContainer.findViewById(R.id.iv_grab);

                        }

                        // Only id and groupId are sent here; the type is added later, in the grab
                        // request.
                        Map map = new HashMap();

                        map.put("id", redEnvelopeId);
                        map.put("groupId", groupId);


                        // Returns the envelope's current amount for this user, its groupType, the
                        // sender's nickname and isRedOver, all of which the steps below read.
                        ApiClient.getInstance().post("/grabRedEnvelope/groupGeneral", map, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                Logger.error(error);
                            }

                            @Override
                            public void Success(String json) {
                                Logger.info(json);

                                // Stored in the field because the captcha listener and the
                                // groupType branches read its data after this callback has
                                // returned.
                                groupGeneral = JsonUtils.fromJson(json, GroupGeneral.class);
                                if (groupGeneral.getHeader().getStatus() == 0) {
                                    // Both values come from the same data block. groupType keeps
                                    // the value the last reply set until the next reply arrives.
                                    grabAmount = groupGeneral.getData().getGrabAmount();
                                    groupType = groupGeneral.getData().getGroupType();


                                    // Hops to the main thread. The nested runOnUiThread below then
                                    // runs at once, because it is already on the main thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            // compareTo ignores scale, so an amount of 0.00 equals
                                            // ZERO and takes the captcha path, while 0.01 opens
                                            // the detail screen. A null amount also takes the
                                            // captcha path.
                                            if (grabAmount != null && grabAmount.compareTo(BigDecimal.ZERO) > 0) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", redEnvelopeId);

                                                        bundle.putString("groupId", groupId);
                                                        bundle.putInt("type", redType);
                                                        // lastOne comes from isRedOver on this path, whereas
                                                        // the groupType 100 and 103 grab paths pass false.
                                                        bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                                        bundle.putString("fromAccount", fromAccount);
                                                        Intent intent = new Intent();

                                                        intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        activity.startActivity(intent);
                                                    }


                                                });
                                            } else {

                                                // The captcha is already built, so only its image is
                                                // refreshed from advPic. The listener attached at
                                                // creation reads the shared fields, so it acts on
                                                // the row clicked now.
                                                if (captchaDialog != null) {
                                                    captcha.setBitmap(advPic);
                                                    captchaDialog.show();
                                                } else {
                                                    // First captcha: builds the dialog, its mode toggle,
                                                    // its close icon and the success listener, in that
                                                    // order, before showing it.
                                                    captchaDialog = new Dialog(activity, R.style.edit_AlertDialog_stylee);

                                                    captchaDialog.setContentView(R.layout.item_pict);
                                                    // The field keeps this Captcha for the reuse branch
                                                    // above. The local declared below is looked up by
                                                    // the same id in the same dialog, so both refer to
                                                    // one view.
                                                    captcha = captchaDialog.findViewById(R.id.captCha);
                                                    //截取滑动模式按钮点击事件
                                                    final Button b_mode = captchaDialog.findViewById(R.id.btn_mode);

                                                    //获取控件句柄
                                                    final Captcha captcha = captchaDialog.findViewById(R.id.captCha);
                                                    ImageView cuowu = captchaDialog.findViewById(R.id.im_cuowu);

                                                    // advPic may still be null if the picture request
                                                    // has not answered yet.
                                                    captcha.setBitmap(advPic);

                                                    // 添加按钮点击事件
                                                    b_mode.setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            // Flips between mode 1 and mode 2 and relabels the
                                                            // button to match the mode just set.
                                                            if (captcha.getMode() == 1) {
                                                                captcha.setMode(2);
                                                                b_mode.setText("滑动条模式");
                                                            } else {
                                                                captcha.setMode(1);
                                                                b_mode.setText("无滑动条模式");
                                                            }
                                                        }
                                                    });

                                                    // The close icon dismisses without resetting
                                                    // anything. The next click that needs the captcha
                                                    // shows this same dialog again.
                                                    cuowu.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            captchaDialog.dismiss();

                                                        }
                                                    });
                                                    // 添加滑动监听事件
                                                    captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                                                        // Called by the Captcha widget after a successful
                                                        // slide. It closes the captcha and opens the claim
                                                        // UI for the current groupType, and its string
                                                        // return goes back to the widget. onFailed and
                                                        // onMaxFailed below only return text and do nothing
                                                        // else here.
                                                        @Override
                                                        public String onAccess(long time) {
                                                            // 将验证码组件隐藏
                                                            captchaDialog.dismiss();
                                                            // Set again after dismissing so that the next
                                                            // showing of the reused dialog can also be cancelled
                                                            // by an outside touch.
                                                            captchaDialog.setCanceledOnTouchOutside(true);


                                                            // groupType 100 fills and shows the shared
                                                            // redPacketDialog. Its grab button posts to
                                                            // /grabRedEnvelope/grabGroupRed and opens the detail
                                                            // screen whatever status comes back.
                                                            if (groupType == 100) {

                                                                String nickName = groupGeneral.getData().getNickname();
                                                                // A nickname longer than 3 characters keeps only its
                                                                // first 3 plus a suffix. Example: a 6-character
                                                                // nickname shows its first 3 characters followed by
                                                                // the suffix, while a nickname of exactly 3
                                                                // characters is used whole.
                                                                if (nickName.length() > 3) {
                                                                    titleText.setText(nickName.substring(0, 3) + "...的红包");
                                                                } else {
                                                                    titleText.setText(nickName + "的红包");
                                                                }

                                                                tipText.setText("手\n气");
                                                                footerText.setText("手快有，手慢无");

                                                                // setOnClickListener replaces any earlier listener
                                                                // anyway. Either way the reused dialog's button acts
                                                                // on the shared values as they are when tapped.
                                                                grabButton.setOnClickListener(null);
                                                                grabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        // The grab request adds the row's type to id and
                                                                        // groupId.
                                                                        map.put("type", redType);

                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                // Transport failure shows only a tip. The dialog
                                                                                // stays open, so the user can tap again.
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                GrabGroupRed groupGrabRed = JsonUtils.fromJson(json, GrabGroupRed.class);
                                                                                // Status 0 closes the dialog and opens the detail
                                                                                // screen with lastOne false. Any other status also
                                                                                // opens the detail screen, with grabErr set to true.
                                                                                if (groupGrabRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            AppConfig.get("IM_ACCID").toString();

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;

                                                                                            redPacketDialog.dismiss();

                                                                                            // The bundle is passed under the single "red" extra;
                                                                                            // the detail screen reads id, groupId, fromAccount,
                                                                                            // type and lastOne from it.
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putString("fromAccount", fromAccount);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            // Guarded because the user may have closed the
                                                                                            // dialog before the reply arrived.
                                                                                            if (redPacketDialog != null && redPacketDialog.isShowing()) {
                                                                                                redPacketDialog.dismiss();
                                                                                            }
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putString("fromAccount", fromAccount);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            // The only difference from the success bundle; the
                                                                                            // same screen opens either way.
                                                                                            bundle.putBoolean("grabErr", true);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });
                                                                                }


                                                                            }
                                                                        });

                                                                    }
                                                                });
                                                                // Shown after title, tip, footer and listener have
                                                                // all been updated for the current row.
                                                                redPacketDialog.show();


                                                            } else if (groupType == 1) {
                                                                //普通红包处理
                                                                View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_red_packet, null, false);
                                                                // groupType 1 builds a new PopupWindow from
                                                                // pop_red_packet on every pass instead of reusing
                                                                // redPacketDialog. The last constructor argument
                                                                // makes it focusable, so it takes touch input.
                                                                final PopupWindow popupWindow = new PopupWindow(savedContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp_close)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // popupWindow is final and set above; the isShowing
                                                                        // check keeps repeat taps from dismissing an already
                                                                        // closed popup.
                                                                        if (popupWindow != null && popupWindow.isShowing()) {
                                                                            popupWindow.dismiss();
                                                                        }

                                                                    }
                                                                });

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        // The same three fields as the groupType 100 grab;
                                                                        // only the handling of the reply differs.
                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        map.put("type", redType);

                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                GrabGroupRed groupGrabRed = JsonUtils.fromJson(json, GrabGroupRed.class);

                                                                                // Success opens TeamRPInfoActivity with type fixed
                                                                                // at 1 and lastOne from the grab reply. A non-zero
                                                                                // status shows the server's message and leaves the
                                                                                // popup open.
                                                                                if (groupGrabRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            String accid = AppConfig.get("IM_ACCID").toString();

                                                                                            RedPacketOpenedAttachment.obtain(fromAccount, accid, redEnvelopeId, groupGrabRed.getData().getLastOne()).getDesc(SessionTypeEnum.Team, groupId);

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;


                                                                                            // Dismissing triggers the OnDismissListener set
                                                                                            // below, which restores the window alpha to 1.
                                                                                            popupWindow.dismiss();

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            // Fixed at 1 instead of redType, matching the
                                                                                            // groupType that led here.
                                                                                            bundle.putInt("type", 1);
                                                                                            // Taken from the grab reply, not from isRedOver in
                                                                                            // groupGeneral.
                                                                                            bundle.putBoolean("lastOne", groupGrabRed.getData().getLastOne());
                                                                                            Intent intent = new Intent();
                                                                                            intent.setClass(activity, TeamRPInfoActivity.class);
                                                                                            intent.putExtra("red", bundle);

                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // The header message from the grab reply is shown
                                                                                            // as-is.
                                                                                            DialogUtils.showTip(activity, "提示", groupGrabRed.getHeader().getMsg());
                                                                                        }
                                                                                    });

                                                                                }
                                                                            }
                                                                        });


                                                                    }
                                                                });


                                                                ((TextView) savedContainer.findViewById(R.id.grab_rp_title)).setText(groupGeneral.getData().getNickname());

                                                                // Focusable and not outside-touchable, so a tap
                                                                // outside does not close it. In this code it closes
                                                                // through the close icon or a successful grab.
                                                                popupWindow.setFocusable(true);
                                                                popupWindow.setOutsideTouchable(false);

                                                                // Dims the screen before showing. The dismiss
                                                                // listener undoes this, so every path that closes
                                                                // the popup restores brightness.
                                                                setWindowAlpha(0.5f);
                                                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss() {

                                                                        setWindowAlpha(1f);

                                                                    }
                                                                });

                                                                // Centred vertically over the decor view; the popup
                                                                // spans the full width and wraps its height.
                                                                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                                                            } else if (groupType == 2) {
                                                                // groupType 2 uses the same popup pattern with
                                                                // pop_qa_red_packet. Its grab icon posts nothing; it
                                                                // hands groupGeneral's data and message to
                                                                // GrabTeamQARPActivity.
                                                                View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_qa_red_packet, null, false);


                                                                final PopupWindow popupWindow = new PopupWindow(savedContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp_close)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (popupWindow != null && popupWindow.isShowing()) {
                                                                            popupWindow.dismiss();
                                                                        }

                                                                    }
                                                                });

                                                                //抢口令按钮处理
                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Click handlers already run on the main thread, so
                                                                        // this block runs immediately.
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                //启动一个新的activity


                                                                                popupWindow.dismiss();
                                                                                Intent intent = new Intent();

                                                                                intent.setClass(activity, GrabTeamQARPActivity.class);
                                                                                // The whole data block from the groupGeneral reply
                                                                                // is passed as the extra, so its type must be
                                                                                // storable in an Intent.
                                                                                intent.putExtra("red", groupGeneral.getData());
                                                                                intent.putExtra("message", message);
                                                                                // FLAG_ACTIVITY_NO_HISTORY keeps the question screen
                                                                                // off the back stack once the user leaves it.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                                activity.startActivity(intent);


                                                                            }
                                                                        });


                                                                    }
                                                                });


                                                                ((TextView) savedContainer.findViewById(R.id.grab_rp_title)).setText(groupGeneral.getData().getNickname());


                                                                popupWindow.setFocusable(true);
                                                                popupWindow.setOutsideTouchable(false);

                                                                // The same dim-and-restore pairing as in the
                                                                // groupType 1 popup.
                                                                setWindowAlpha(0.5f);
                                                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss() {

                                                                        setWindowAlpha(1f);

                                                                    }
                                                                });
                                                                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);


                                                            } else if (groupType == 10) {

                                                                // groupType 10 opens WebViewRedActivity with the
                                                                // envelope id, the group id and the row's
                                                                // productUrl. No grab request is made from this
                                                                // class on this path.
                                                                Intent intent = new Intent(activity, WebViewRedActivity.class);

                                                                intent.putExtra("redEnvelopeId", redEnvelopeId);
                                                                intent.putExtra("groupId", groupId);
                                                                intent.putExtra("url", productUrl);

                                                                activity.startActivity(intent);

                                                                // Dismissing a dialog that is not showing has no
                                                                // effect, so this also works when redPacketDialog
                                                                // was never shown.
                                                                redPacketDialog.dismiss();

                                                            } else if (groupType == 101) {
                                                                // groupType 101 fills the shared qaRedPacketDialog,
                                                                // whose grab icon leads to the question screen
                                                                // instead of a grab request.
                                                                String nickName = groupGeneral.getData().getNickname();
                                                                // Cut at 5 characters here, not 3. Example: an
                                                                // 8-character nickname shows its first 5 plus the
                                                                // suffix, while one of 5 characters is used whole.
                                                                if (nickName.length() > 5) {
                                                                    qaTitleText.setText(nickName.substring(0, 5) + "...发了一个红包");
                                                                } else {
                                                                    qaTitleText.setText(nickName + "发了一个红包");
                                                                }


                                                                // Set on every pass, replacing the previous
                                                                // listener. It closes the dialog and opens the
                                                                // question screen with the current groupGeneral
                                                                // data.
                                                                qaGrabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                qaRedPacketDialog.dismiss();
                                                                                Intent intent = new Intent();

                                                                                intent.setClass(activity, GrabTeamQARPActivity.class);
                                                                                intent.putExtra("red", groupGeneral.getData());
                                                                                intent.putExtra("message", message);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                                activity.startActivity(intent);


                                                                            }
                                                                        });

                                                                    }
                                                                });
                                                                qaRedPacketDialog.show();

                                                            } else if (groupType == 103) {
                                                                // groupType 103 reuses redPacketDialog with fixed
                                                                // texts instead of the nickname. The grab flow
                                                                // matches groupType 100, except that the detail
                                                                // bundle carries no fromAccount.
                                                                titleText.setText("新人奖励红包");
                                                                tipText.setText("随\n机");
                                                                footerText.setText("随机红包");
                                                                grabButton.setOnClickListener(null);
                                                                grabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        //开启抢红包
                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        map.put("type", redType);

                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                // A non-zero status below still opens the detail
                                                                                // screen, flagged with grabErr.
                                                                                GrabGroupRed grabGroupRed = JsonUtils.fromJson(json, GrabGroupRed.class);

                                                                                if (grabGroupRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            AppConfig.get("IM_ACCID").toString();

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;

                                                                                            redPacketDialog.dismiss();

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putInt("type", redType);
                                                                                            // lastOne is false and fromAccount is absent on both
                                                                                            // outcomes of this branch.
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            Intent intent = new Intent();
                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);

                                                                                            intent.putExtra("red", bundle);

                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            if (redPacketDialog != null && redPacketDialog.isShowing()) {
                                                                                                redPacketDialog.dismiss();
                                                                                            }
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            bundle.putBoolean("grabErr", true);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);
                                                                                        }
                                                                                    });
                                                                                }

                                                                            }
                                                                        });


                                                                    }
                                                                });
                                                                // Shown after the fixed texts and the new listener
                                                                // are in place.
                                                                redPacketDialog.show();


                                                            }

                                                            // Returned whatever groupType was, including values
                                                            // no branch above handles.
                                                            return "验证通过";
                                                        }

                                                        // Returns text only; the captcha stays on screen for
                                                        // another attempt.
                                                        @Override
                                                        public String onFailed(int failCount) {
                                                            return "验证失败";
                                                        }

                                                        // Returns text only; the dialog is not closed here,
                                                        // so the user closes it with the close icon.
                                                        @Override
                                                        public String onMaxFailed() {
                                                            return "验证失败";
                                                        }
                                                    });
                                                    // Shown before the window attributes are touched, so
                                                    // the dialog's window exists when lp is applied.
                                                    captchaDialog.show();
                                                    captchaDialog.setCanceledOnTouchOutside(true);

                                                    Window dialogWindow = captchaDialog.getWindow();
                                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                                    // LayoutParams x and y are pixel offsets from the
                                                    // window's gravity position; here only y moves, by
                                                    // 40.
                                                    lp.x = 0;
                                                    lp.y = 40;

                                                    // Applies the changed params to the dialog's window.
                                                    captchaDialog.onWindowAttributesChanged(lp);

                                                }
                                            }


                                        }
                                    });
                                } else if (groupGeneral.getHeader().getStatus() == 1) {
                                    // Status 1 shows the server's header message. Any other
                                    // non-zero status produces no visible reaction.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.showTip(activity, "提示", groupGeneral.getHeader().getMsg());
                                        }
                                    });

                                }


                            }
                        });


                    }
                });

                // Second entry point into the same claim flow, used by rows in state 2 (see the
                // visibility switch at the end of this branch). It repeats the goodButton handler
                // step for step, but a failed groupGeneral request also shows a network tip, and
                // the reply is parsed before it is logged. A change to one handler usually needs
                // the same change in the other.
                redHolder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Overwrites the shared fields with this row, exactly as the goodButton
                        // handler does, so the same overlap between quick clicks applies.
                        redEnvelopeId = foundList.get(position).getRedEnvelopeId();
                        fromAccount = foundList.get(position).getFromAccount();
                        redType = foundList.get(position).getType();
                        answerUrl = foundList.get(position).getAnswerUrl();
                        productUrl = foundList.get(position).getProductUrl();

                        // Whichever button is clicked first builds the shared dialogs; the other
                        // button then finds them non-null and reuses them.
                        if (null == redPacketDialog) {
                            View redItem = LayoutInflater.from(activity).inflate(R.layout.pop_red_packet, null, false);
                            redPacketDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
                            redPacketDialog.setContentView(redItem);

                            closeButton = redItem.findViewById(R.id.grab_rp_close);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    redPacketDialog.dismiss();

                                }


                            });
                            grabButton = (ImageView) redItem.findViewById(R.id.grab_rp);
                            titleText = (TextView) redItem.findViewById(R.id.grab_rp_title);
                            tipText = (TextView) redItem.findViewById(R.id.grab_rp_tip);
                            footerText = (TextView) redItem.findViewById(R.id.grab_rp_footer);
                            messageText = redItem.findViewById(R.id.tv_message);

                        }


                        // The same one-time build of the question dialog as in the other handler.
                        if (null == qaRedPacketDialog) {
                            View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_qa_red_packet, null, false);
                            qaRedPacketDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
                            qaRedPacketDialog.setContentView(savedContainer);

                            qaTitleText = (TextView) savedContainer.findViewById(R.id.grab_rp_title);
                            qaCloseButton = (ImageView) savedContainer.findViewById(R.id.grab_rp_close);
                            qaCloseButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    qaRedPacketDialog.dismiss();

                                }


                            });
                            qaGrabButton = (ImageView) savedContainer.findViewById(R.id.iv_grab);

                        }

                        Map map = new HashMap();

                        map.put("id", redEnvelopeId);
                        map.put("groupId", groupId);


                        // The same endpoint and parameters as the goodButton path; only the
                        // failure handling differs.
                        ApiClient.getInstance().post("/grabRedEnvelope/groupGeneral", map, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                Logger.error(error);
                                // Unlike the goodButton handler, a transport failure here is shown
                                // to the user.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                    }
                                });
                            }

                            @Override
                            public void Success(String json) {

                                // Stored before the main-thread hop so that the captcha listener
                                // and the branches read this reply.
                                groupGeneral = JsonUtils.fromJson(json, GroupGeneral.class);
                                Logger.info(json);
                                if (groupGeneral.getHeader().getStatus() == 0) {
                                    grabAmount = groupGeneral.getData().getGrabAmount();
                                    groupType = groupGeneral.getData().getGroupType();


                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            // The same routing as before. Example: an amount of 5
                                            // goes to the detail screen, while 0, 0.000 or null go
                                            // to the captcha.
                                            if (grabAmount != null && grabAmount.compareTo(BigDecimal.ZERO) > 0) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", redEnvelopeId);


                                                        bundle.putString("groupId", groupId);
                                                        bundle.putInt("type", redType);
                                                        // isRedOver fills lastOne on this path, as in the
                                                        // goodButton handler.
                                                        bundle.putBoolean("lastOne", groupGeneral.getData().isRedOver());
                                                        bundle.putString("fromAccount", fromAccount);
                                                        Intent intent = new Intent();

                                                        intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                        intent.putExtra("red", bundle);
                                                        activity.startActivity(intent);
                                                    }


                                                });
                                            } else {

                                                // Reuse branch: the listener attached by whichever
                                                // handler built the dialog first keeps serving both
                                                // buttons.
                                                if (captchaDialog != null) {
                                                    captcha.setBitmap(advPic);
                                                    captchaDialog.show();
                                                } else {
                                                    // Reached only if the goodButton path has not
                                                    // already built the captcha, since both paths store
                                                    // it in the same field.
                                                    captchaDialog = new Dialog(activity, R.style.edit_AlertDialog_stylee);

                                                    captchaDialog.setContentView(R.layout.item_pict);
                                                    captcha = captchaDialog.findViewById(R.id.captCha);
                                                    //截取滑动模式按钮点击事件
                                                    final Button b_mode = captchaDialog.findViewById(R.id.btn_mode);

                                                    //获取控件句柄
                                                    final Captcha captcha = captchaDialog.findViewById(R.id.captCha);
                                                    ImageView cuowu = captchaDialog.findViewById(R.id.im_cuowu);

                                                    // advPic as cached at this moment; the picture
                                                    // request may still be in flight.
                                                    captcha.setBitmap(advPic);

                                                    // 添加按钮点击事件
                                                    b_mode.setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            // Toggle between mode 1 and mode 2, identical to the
                                                            // goodButton copy.
                                                            if (captcha.getMode() == 1) {
                                                                captcha.setMode(2);
                                                                b_mode.setText("滑动条模式");
                                                            } else {
                                                                captcha.setMode(1);
                                                                b_mode.setText("无滑动条模式");
                                                            }
                                                        }
                                                    });

                                                    // Closes without a reply to the server; the envelope
                                                    // stays unclaimed.
                                                    cuowu.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            captchaDialog.dismiss();

                                                        }
                                                    });
                                                    // 添加滑动监听事件
                                                    captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                                                        // The same success handling as in the goodButton
                                                        // copy, reading the shared fields at the time of the
                                                        // slide.
                                                        @Override
                                                        public String onAccess(long time) {
                                                            // 将验证码组件隐藏
                                                            captchaDialog.dismiss();
                                                            // Keeps the reused dialog cancellable by an outside
                                                            // touch on its next showing.
                                                            captchaDialog.setCanceledOnTouchOutside(true);


                                                            if (groupType == 100) {

                                                                String nickName = groupGeneral.getData().getNickname();
                                                                // Example: a 2-character nickname is used whole with
                                                                // the suffix, and a 4-character one is cut to its
                                                                // first 3.
                                                                if (nickName.length() > 3) {
                                                                    titleText.setText(nickName.substring(0, 3) + "...的红包");
                                                                } else {
                                                                    titleText.setText(nickName + "的红包");
                                                                }

                                                                tipText.setText("手\n气");
                                                                footerText.setText("手快有，手慢无");

                                                                // Replaces the grab handler of the reused dialog so
                                                                // it acts on the values current at tap time.
                                                                grabButton.setOnClickListener(null);
                                                                grabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        map.put("type", redType);


                                                                        // The grab request carries id, groupId and type, as
                                                                        // in the other copy.
                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                // Tip only; the dialog stays open for another tap.
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });

                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                GrabGroupRed groupGrabRed = JsonUtils.fromJson(json, GrabGroupRed.class);

                                                                                // Success and failure both open the detail screen;
                                                                                // failure adds grabErr.
                                                                                if (groupGrabRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            AppConfig.get("IM_ACCID").toString();

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;


                                                                                            // Closes the shared dialog before leaving, so it is
                                                                                            // hidden when the user comes back.
                                                                                            redPacketDialog.dismiss();

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putString("fromAccount", fromAccount);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            if (redPacketDialog != null && redPacketDialog.isShowing()) {
                                                                                                redPacketDialog.dismiss();
                                                                                            }
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putString("fromAccount", fromAccount);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            // Marks this detail launch as coming from a refused
                                                                                            // grab.
                                                                                            bundle.putBoolean("grabErr", true);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);
                                                                                        }
                                                                                    });
                                                                                }


                                                                            }
                                                                        });

                                                                    }
                                                                });
                                                                redPacketDialog.show();


                                                            } else if (groupType == 1) {
                                                                //普通红包处理
                                                                View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_red_packet, null, false);
                                                                // New popup per pass, as in the goodButton copy;
                                                                // nothing from an earlier popup is reused.
                                                                final PopupWindow popupWindow = new PopupWindow(savedContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp_close)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Repeat taps on the close icon do nothing once the
                                                                        // popup is gone.
                                                                        if (popupWindow != null && popupWindow.isShowing()) {
                                                                            popupWindow.dismiss();
                                                                        }

                                                                    }
                                                                });

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        map.put("type", redType);

                                                                        // Uses the shared fields as they are when the grab
                                                                        // icon is tapped.
                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });

                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                GrabGroupRed groupGrabRed = JsonUtils.fromJson(json, GrabGroupRed.class);
                                                                                // Status 0 leads to TeamRPInfoActivity; anything
                                                                                // else shows the header message and keeps the popup.
                                                                                if (groupGrabRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            String accid = AppConfig.get("IM_ACCID").toString();

                                                                                            RedPacketOpenedAttachment.obtain(fromAccount, accid, redEnvelopeId, groupGrabRed.getData().getLastOne()).getDesc(SessionTypeEnum.Team, groupId);

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;

                                                                                            // Triggers the dismiss listener, which restores the
                                                                                            // window alpha.
                                                                                            popupWindow.dismiss();


                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            // Fixed at 1, as in the other copy, not redType.
                                                                                            bundle.putInt("type", 1);
                                                                                            bundle.putBoolean("lastOne", groupGrabRed.getData().getLastOne());
                                                                                            Intent intent = new Intent();
                                                                                            intent.setClass(activity, TeamRPInfoActivity.class);
                                                                                            intent.putExtra("red", bundle);

                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    // The popup stays open after this tip, so the user
                                                                                    // can retry or close it.
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            DialogUtils.showTip(activity, "提示", groupGrabRed.getHeader().getMsg());
                                                                                        }
                                                                                    });
                                                                                }

                                                                            }
                                                                        });


                                                                    }
                                                                });
                                                                ((TextView) savedContainer.findViewById(R.id.grab_rp_title)).setText(groupGeneral.getData().getNickname());

                                                                popupWindow.setFocusable(true);
                                                                popupWindow.setOutsideTouchable(false);

                                                                // Dim paired with the restore in the dismiss
                                                                // listener below.
                                                                setWindowAlpha(0.5f);
                                                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss() {

                                                                        setWindowAlpha(1f);

                                                                    }
                                                                });

                                                                // Shown over the decor view, centred vertically.
                                                                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
                                                            } else if (groupType == 2) {
                                                                // Question-style popup for groupType 2, built anew
                                                                // on each pass.
                                                                View savedContainer = LayoutInflater.from(activity).inflate(R.layout.pop_qa_red_packet, null, false);


                                                                final PopupWindow popupWindow = new PopupWindow(savedContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp_close)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (popupWindow != null && popupWindow.isShowing()) {
                                                                            popupWindow.dismiss();
                                                                        }

                                                                    }
                                                                });

                                                                //抢口令按钮处理
                                                                ((ImageView) savedContainer.findViewById(R.id.grab_rp)).setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Runs immediately, since the click arrives on the
                                                                        // main thread.
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                //启动一个新的activity

                                                                                popupWindow.dismiss();
                                                                                Intent intent = new Intent();

                                                                                intent.setClass(activity, GrabTeamQARPActivity.class);
                                                                                intent.putExtra("red", groupGeneral.getData());
                                                                                intent.putExtra("message", message);
                                                                                // Keeps the question screen out of the back stack.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                                activity.startActivity(intent);


                                                                            }
                                                                        });


                                                                    }
                                                                });


                                                                ((TextView) savedContainer.findViewById(R.id.grab_rp_title)).setText(groupGeneral.getData().getNickname());


                                                                // Outside taps do not close this popup; the close
                                                                // icon does.
                                                                popupWindow.setFocusable(true);
                                                                popupWindow.setOutsideTouchable(false);

                                                                setWindowAlpha(0.5f);
                                                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss() {

                                                                        setWindowAlpha(1f);

                                                                    }
                                                                });
                                                                // Centred vertically over the activity's decor view.
                                                                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);


                                                            } else if (groupType == 10) {

                                                                // Web flow for groupType 10 with the row's
                                                                // productUrl, as in the other copy.
                                                                Intent intent = new Intent(activity, WebViewRedActivity.class);

                                                                intent.putExtra("redEnvelopeId", redEnvelopeId);
                                                                intent.putExtra("groupId", groupId);
                                                                intent.putExtra("url", productUrl);

                                                                activity.startActivity(intent);

                                                                // No effect when redPacketDialog is not showing.
                                                                redPacketDialog.dismiss();

                                                            } else if (groupType == 101) {
                                                                String nickName = groupGeneral.getData().getNickname();
                                                                // The 5-character cut used for this dialog's title,
                                                                // as in the other copy.
                                                                if (nickName.length() > 5) {
                                                                    qaTitleText.setText(nickName.substring(0, 5) + "...发了一个红包");
                                                                } else {
                                                                    qaTitleText.setText(nickName + "发了一个红包");
                                                                }


                                                                // Replaces the earlier listener on the shared grab
                                                                // icon each pass.
                                                                qaGrabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                qaRedPacketDialog.dismiss();
                                                                                Intent intent = new Intent();

                                                                                intent.setClass(activity, GrabTeamQARPActivity.class);
                                                                                intent.putExtra("red", groupGeneral.getData());
                                                                                intent.putExtra("message", message);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                                activity.startActivity(intent);


                                                                            }
                                                                        });

                                                                    }
                                                                });

                                                                // Shown after its title and listener are set for the
                                                                // current row.
                                                                qaRedPacketDialog.show();

                                                            } else if (groupType == 103) {
                                                                // Fixed texts instead of the nickname; no truncation
                                                                // happens on this path.
                                                                titleText.setText("新人奖励红包");
                                                                tipText.setText("随\n机");
                                                                footerText.setText("随机红包");
                                                                // Resets the grab handler before installing the one
                                                                // for the current values.
                                                                grabButton.setOnClickListener(null);
                                                                grabButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        //开启抢红包
                                                                        Map map = new HashMap();

                                                                        map.put("id", redEnvelopeId);
                                                                        map.put("groupId", groupId);
                                                                        map.put("type", redType);

                                                                        // Same grab endpoint and fields as the groupType 100
                                                                        // path.
                                                                        ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                                                                            @Override
                                                                            public void Fail(String error) {
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        DialogUtils.showTip(activity, "提示", "网络错误，请稍后再试。");
                                                                                    }

                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void Success(String json) {
                                                                                GrabGroupRed grabGroupRed = JsonUtils.fromJson(json, GrabGroupRed.class);

                                                                                // Both statuses end on the detail screen, differing
                                                                                // only in grabErr.
                                                                                if (grabGroupRed.getHeader().getStatus() == 0) {


                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            AppConfig.get("IM_ACCID").toString();

                                                                                            CustomMessageConfig config = new CustomMessageConfig();
                                                                                            config.enableHistory = false;
                                                                                            config.enablePush = false;
                                                                                            config.enableUnreadCount = false;

                                                                                            // Closes the shared dialog before starting the
                                                                                            // detail screen.
                                                                                            redPacketDialog.dismiss();

                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putInt("type", redType);
                                                                                            // lastOne is false with no fromAccount key, unlike
                                                                                            // the groupType 100 bundle.
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            Intent intent = new Intent();
                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);

                                                                                            intent.putExtra("red", bundle);

                                                                                            activity.startActivity(intent);


                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {

                                                                                            if (redPacketDialog != null && redPacketDialog.isShowing()) {
                                                                                                redPacketDialog.dismiss();
                                                                                            }
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("id", redEnvelopeId);
                                                                                            bundle.putString("groupId", groupId);
                                                                                            bundle.putInt("type", redType);
                                                                                            bundle.putBoolean("lastOne", false);
                                                                                            // Flags the detail launch as coming from a refused
                                                                                            // grab.
                                                                                            bundle.putBoolean("grabErr", true);
                                                                                            Intent intent = new Intent();

                                                                                            intent.setClass(activity, NormalRedPacketDetailActivity.class);
                                                                                            intent.putExtra("red", bundle);
                                                                                            activity.startActivity(intent);
                                                                                        }
                                                                                    });
                                                                                }

                                                                            }
                                                                        });


                                                                    }
                                                                });
                                                                // Shown after the texts and listener for this row
                                                                // are in place.
                                                                redPacketDialog.show();


                                                            }

                                                            // Handed back to the widget after the branch has
                                                            // run.
                                                            return "验证通过";
                                                        }

                                                        // No dismissal; the user may slide again.
                                                        @Override
                                                        public String onFailed(int failCount) {
                                                            return "验证失败";
                                                        }

                                                        @Override
                                                        public String onMaxFailed() {
                                                            return "验证失败";
                                                        }
                                                    });
                                                    // Show first, then adjust the window, as in the
                                                    // other copy.
                                                    captchaDialog.show();
                                                    captchaDialog.setCanceledOnTouchOutside(true);

                                                    Window dialogWindow = captchaDialog.getWindow();
                                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                                    lp.x = 0;
                                                    // A 40-pixel vertical offset from the gravity
                                                    // position, x unchanged.
                                                    lp.y = 40;

                                                    // Applies lp to the now-showing dialog window.
                                                    captchaDialog.onWindowAttributesChanged(lp);
                                                }
                                            }


                                        }
                                    });
                                } else if (groupGeneral.getHeader().getStatus() == 1) {
                                    // Status 1 shows the header message; other non-zero statuses
                                    // stay silent.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.showTip(activity, "提示", groupGeneral.getHeader().getMsg());
                                        }
                                    });
                                }


                            }
                        });


                    }
                });

                // Red rows hand pic to Glide as a load source, while found rows decode the same
                // field as Base64; the row type decides how pic is read.
                Glide.with(TeamFoundRedActivity.this).load(foundList.get(position).getPic()).into(redHolder.coverImage);
                redHolder.contentText.setText(foundList.get(position).getContent());
                // The time tag text is shown as received, with no formatting here.
                redHolder.tagText.setText(foundList.get(position).getTimeTag());


                // State 2 shows openButton alone; every other state shows goodButton with its
                // label. Both are set on every bind because the views are recycled.
                if (foundList.get(position).getState() == 2) {
                    redHolder.openButton.setVisibility(View.VISIBLE);
                    redHolder.goodButton.setVisibility(View.GONE);
                    redHolder.goodText.setVisibility(View.GONE);

                } else {
                    redHolder.openButton.setVisibility(View.GONE);
                    redHolder.goodButton.setVisibility(View.VISIBLE);
                    redHolder.goodText.setVisibility(View.VISIBLE);

                }


            } else {


                // Found rows use a separate layout and holder; recycling keeps them apart through
                // getItemViewType.
                if (convertView == null) {

                    convertView = View.inflate(TeamFoundRedActivity.this, R.layout.item_red_found, null);
                    holder = new FoundItemHolder();
                    // Cached lookups for the found layout, stored in the tag below.
                    holder.backgroundImage = (XCRoundRectImageView) convertView.findViewById(R.id.xc_found_image);
                    holder.contentText = (OpenWithWebViewTextView) convertView.findViewById(R.id.tv_found_text);
                    holder.lostButton = (Button) convertView.findViewById(R.id.bt_lost);
                    holder.moreButton = (ImageView) convertView.findViewById(R.id.im_ad_more);

                    holder.friendsLayout = (LinearLayout) convertView.findViewById(R.id.friends);

                    convertView.setTag(holder);
                } else {
                    holder = (FoundItemHolder) convertView.getTag();

                }

                // Final copy so the click listener can hide this row's layout directly.
                final FoundItemHolder finalHolder = holder;
                // Hidden for ids in lostIds and shown otherwise. It is set on every bind so a
                // recycled view does not keep another row's hidden state.
                holder.friendsLayout.setVisibility(lostIds.contains(foundList.get(position).getRedEnvelopeId()) ? View.GONE : View.VISIBLE);
                holder.lostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the id before posting and then hides the layout at once; the
                        // server's reply does not affect the UI. The row's redEnvelopeId is what
                        // gets sent as goodsId.
                        lostIds.add(foundList.get(position).getRedEnvelopeId());
                        markNotInterested(foundList.get(position).getRedEnvelopeId());
                        finalHolder.friendsLayout.setVisibility(View.GONE);
                    }
                });


                // Opens the row's link in WebViewActivity. The URL comes from the view tag set in
                // the span step below, so it is null when the content had no URLSpan.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", (String) v.getTag());
                        activity.startActivity(intent);

                    }
                });
                String pictStr = foundList.get(position).getPic();
                // Decodes with Base64.DEFAULT. Malformed input throws IllegalArgumentException,
                // and bytes that are not an image make decodeByteArray return null, which clears
                // the image view.
                byte[] outputByte = Base64.decode(pictStr, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(outputByte, 0, outputByte.length);

                holder.backgroundImage.setImageBitmap(bitmap);
                holder.contentText.setText(foundList.get(position).getContent());
                // Setting a movement method makes a TextView keep its text as a Spannable, so the
                // instanceof check below normally passes.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());


                CharSequence text = holder.contentText.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) holder.contentText.getText();
                    // Collects every URLSpan over the full text length, from 0 to end.
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // The copy keeps the characters but loses all spans, including the links just
                    // collected.
                    style.clearSpans();
                    // keep the row's last link on its "more" button; the shown text loses its spans
                    holder.moreButton.setTag(null);
                    // With spans for link A then link B, the loop leaves B as the tag. The null
                    // reset above stops a recycled view from keeping a previous row's link when
                    // this row has none.
                    for (URLSpan span : urls) {
                        holder.moreButton.setTag(span.getURL());
                    }
                    // After this the text itself carries no link spans, so the more button is the
                    // way to reach the link.
                    holder.contentText.setText(style);
                }


            }
            // Returned with its tag holding the holder for the type it was built as.
            return convertView;
        }


    }

    /**
     * View cache for item_red rows, stored as the row's tag. Its fields are filled once at inflate
     * and rebound for each position.
     */
    static class RedItemHolder {

        public XCRoundRectImageView coverImage;
        public TextView contentText;
        public TextView tagText;
        public Button openButton;
        public Button goodButton;
        public TextView goodText;
        /**
         * Divider views: getView shows normalLine and bottomLine for rows inside a run of red rows
         * and endLine alone at the end of a run.
         */
        public View normalLine;
        public View endLine;
        public View bottomLine;

    }

    /**
     * View cache for item_red_found rows, stored as the row's tag.
     */
    static class FoundItemHolder {
        public XCRoundRectImageView backgroundImage;
        public OpenWithWebViewTextView contentText;
        public Button lostButton;
        /**
         * Its tag holds the bound row's link URL, which its click handler reads.
         */
        public ImageView moreButton;
        /**
         * Visibility follows lostIds membership for the bound row.
         */
        public LinearLayout friendsLayout;


    }
}
