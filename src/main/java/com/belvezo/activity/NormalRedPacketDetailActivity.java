/*
 * Shows the result of grabbing a red envelope. initData reads the envelope id, group id,
 * grab-failure flag and sender account from the "red" bundle. initView binds the layout and
 * prepares a pager. loadData then posts the ids to the group-general endpoint, so it reads fields
 * and views that the other two must already have set. On a zero status the response either fills
 * one page with the grabbed amount, when an adv object is present, or builds one hidden page per
 * content item, whose pictures are shown through the repeating RedPacketPagerAdapter and whose
 * taps are forwarded to those hidden pages.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.im.ExContent;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The summary area (money, title, intro and image views) and the ViewPager are both filled from
 * the same response, so most fields here are written from callback runnables rather than in
 * initView.
 */
public class NormalRedPacketDetailActivity extends BaseActivity {
    private TextView textView80;
    private ImageView backButton;
    private RelativeLayout outLayout;

    TextView redMoneyTotal;
    ImageView imagesView;
    TextView introText;

    TextView moneyText;
    RelativeLayout redLayout;
    TextView redGoodText;
    TextView viewGoodText;
    TextView viewTitleText;
    TextView goodsLabel;
    LinearLayout goodLayout;

    RelativeLayout feelingLayout;
    RelativeLayout recommendLayout;

    /**
     * Indicator images that RedPacketPagerAdapter shows or hides by the current item; note that
     * imgSecondMark and imgThirdMark are both bound to the view id im_imgs2 in initView.
     */
    private ImageView imgFirst;
    private ImageView imgSecond;
    private ImageView imgMiddle;
    private ImageView imgFirstMark;
    private ImageView imgSecondMark;
    private ImageView imgThirdMark;

    /**
     * In the adv case pageViews are the pager's real pages via pagerAdapter; otherwise they are
     * never attached and only hold the click handlers that the pictures forward to.
     */
    ViewPager viewPager;
    List<View> pageViews;
    private PagerAdapter pagerAdapter;

    String groupId;
    String fromAccount;
    /**
     * Boxed, but filled from Bundle.getBoolean, which yields false for a missing key, so it is not
     * null once initData has run.
     */
    Boolean grabErr;
    /**
     * Set from the response before either adapter is attached; RedPacketPagerAdapter takes its
     * page count and pictures from this list.
     */
    List<ExContent> exContents;
    private String redId;
    private int redType;
    private boolean lastOne;
    int[] colorPalette = {Color.BLACK, Color.BLUE, Color.GRAY, Color.GREEN, Color.RED, R.drawable.logo, R.drawable.logo, R.drawable.logo};
    private int duration = 6000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_red_packet_detail;
    }


    @Override
    protected void initData() {

        // The "red" bundle is read without a null check, so callers must always put it in the
        // intent.
        Bundle bundle = getIntent().getBundleExtra("red");
        redId = bundle.getString("id");
        groupId = bundle.getString("groupId");
        redType = bundle.getInt("type");
        lastOne = bundle.getBoolean("lastOne");
        grabErr = bundle.getBoolean("grabErr");
        fromAccount = bundle.getString("fromAccount");

    }

    @Override
    protected void initView() {
        moneyText = (TextView) findViewById(R.id.tv_redmoney);
        redGoodText = (TextView) findViewById(R.id.tv_red_good);
        redLayout = (RelativeLayout) findViewById(R.id.rl_red);


        viewGoodText = (TextView) findViewById(R.id.tv_view_good);
        viewTitleText = (TextView) findViewById(R.id.tv_view_title);
        feelingLayout = (RelativeLayout) findViewById(R.id.rl_xinqing);
        goodsLabel = (TextView) findViewById(R.id.tv_view_goods);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_tuijian);

        redMoneyTotal = (TextView) findViewById(R.id.tv_redmoneys);
        imagesView = (ImageView) findViewById(R.id.im_images);
        introText = (TextView) findViewById(R.id.tv_into);

        imgFirst = (ImageView) findViewById(R.id.im_img);
        imgSecond = (ImageView) findViewById(R.id.im_img1);
        imgMiddle = (ImageView) findViewById(R.id.im_img2);
        imgFirstMark = (ImageView) findViewById(R.id.im_imgs);
        imgSecondMark = (ImageView) findViewById(R.id.im_imgs2);
        imgThirdMark = (ImageView) findViewById(R.id.im_imgs2);
        goodLayout = (LinearLayout) findViewById(R.id.rl_good);

        backButton = (ImageView) findViewById(R.id.title_back);
        outLayout = (RelativeLayout) findViewById(R.id.ly_out);
        // Any touch event, including the first press, closes the screen; returning true consumes
        // the event so nothing else sees it.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        // Touching the outer layout also finishes the activity on the first touch event.
        outLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        pageViews = new ArrayList<>();


        // Adapter for the single-page adv case: positions map straight onto pageViews, and the
        // page view itself is the key object, which isViewFromObject compares by identity.
        pagerAdapter = new PagerAdapter() {
            //viewpager中的组件数量
            @Override
            public int getCount() {
                return pageViews.size();
            }

            //滑动切换的时销毁组件
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            //每次滑动的时候生成的组建
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            //判断是否由对象生成界面
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        viewPager = (ViewPager) findViewById(R.id.vp_red_packet);
        viewPager.setPageMargin(1);
        // Keeps up to three pages on each side alive, so instantiateItem also runs for
        // neighbouring pages before they are swiped to.
        viewPager.setOffscreenPageLimit(3);

        // The first argument asks for reverse drawing order; the transformer shrinks pages as they
        // move off centre.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        textView80 = (TextView) findViewById(R.id.textView80);
    }

    @Override
    protected void loadData() {
        Map map = new HashMap();
        map.put("id", redId);
        map.put("groupId", groupId);
        // The callback only hands back raw JSON or an error message; every view change below is
        // wrapped in runOnUiThread.
        ApiClient.getInstance().post("/grabRedEnvelope/groupGeneral", map, true, new RequestCallback2() {
            @Override
            public void Success(String json) {
                GroupGeneral result = JsonUtils.fromJson(json, GroupGeneral.class);
                Logger.info(json);
                // Status 0 means success; any other status skips page building and shows the
                // header's message in a dialog.
                if (result.getHeader().getStatus() == 0) {
                    // Captured by the inner runnables below, which is why it is read once here.
                    BigDecimal grabAmount = result.getData().getGrabAmount();

                    final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    exContents = result.getData().getListExContent();
                    // A non-null adv object selects a single page built from
                    // item_normal_red_packet_detail; otherwise one item_normal_red_packet_details
                    // page is built per content item.
                    if (result.getData().getAdv() != null) {
                        View inflate = inflater.inflate(R.layout.item_normal_red_packet_detail, null);
                        final ImageView photoView = (ImageView) inflate.findViewById(R.id.iv_photo);
                        final TextView introView = (TextView) inflate.findViewById(R.id.tv_intro);
                        final TextView amountView = (TextView) inflate.findViewById(R.id.tv_amount);
                        final TextView redTitleView = (TextView) inflate.findViewById(R.id.tv_red_title);
                        final TextView redFooterView = (TextView) inflate.findViewById(R.id.tv_red_footer);
                        final TextView redUnitView = (TextView) inflate.findViewById(R.id.tv_red_unit);
                        final TextView errorView = (TextView) inflate.findViewById(R.id.tv_error);
                        final TextView textView80View = (TextView) inflate.findViewById(R.id.textView80);


                        // Read outside the runnable so the final local can be captured by it.
                        final int groupType = result.getData().getGroupType();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Hides the summary's goods and intro parts and shows the feeling,
                                // goods label and recommend sections instead.
                                photoView.setVisibility(View.GONE);
                                viewGoodText.setVisibility(View.GONE);
                                goodLayout.setVisibility(View.GONE);
                                introText.setVisibility(View.GONE);
                                redLayout.setVisibility(View.GONE);

                                feelingLayout.setVisibility(View.VISIBLE);
                                goodsLabel.setVisibility(View.VISIBLE);
                                recommendLayout.setVisibility(View.VISIBLE);
                                introView.setText("\n\n\n");
                                // On a failed grab the amount, unit, title and textView80 are
                                // hidden and the error view and a come-earlier footer take their
                                // place.
                                if (grabErr != null && grabErr == true) {
                                    redTitleView.setVisibility(View.GONE);
                                    redUnitView.setVisibility(View.GONE);
                                    amountView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    textView80View.setVisibility(View.GONE);

                                    redFooterView.setText("记得下次早点来哦～");
                                } else {
                                    amountView.setText(grabAmount.toString());
                                    moneyText.setText(grabAmount.toString());
                                    redMoneyTotal.setText(grabAmount.toString());
                                    // Loads the first content item's picture, so this branch needs
                                    // exContents to hold at least one item; get(0) on an empty
                                    // list throws.
                                    Glide.with((Activity) activity).load(exContents.get(0).getPic()).
                                            into(imagesView);//图片信息
                                    // Only group types 103 and 100 set a title; any other type
                                    // keeps whatever title the layout defines.
                                    switch (groupType) {

                                        case 103:
                                            redTitleView.setText("恭喜你获得新人礼包");
                                            break;
                                        case 100:
                                            redTitleView.setText("恭喜你获得红包");
                                            break;
                                    }
                                }

                            }
                        });
                        // The page is added before the adapter is attached, so getCount returns 1
                        // when the pager first asks.
                        pageViews.add(inflate);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setAdapter(pagerAdapter);
                            }
                        });
                    } else {
                        // An empty list builds no pages and attaches no adapter, leaving the pager
                        // blank.
                        for (final ExContent content : exContents) {
                            // Each content item gets its own details page that is never added to
                            // the pager; only its click handler is used, reached through
                            // RedPacketPagerAdapter's pictures.
                            final View inflate = inflater.inflate(R.layout.item_normal_red_packet_details, null);
                            final ImageView photoView = (ImageView) inflate.findViewById(R.id.iv_photo);
                            final TextView introView = (TextView) inflate.findViewById(R.id.tv_intro);
                            final TextView amountView = (TextView) inflate.findViewById(R.id.tv_amount);
                            final TextView redTitleView = (TextView) inflate.findViewById(R.id.tv_red_title);
                            final TextView redFooterView = (TextView) inflate.findViewById(R.id.tv_red_footer);
                            final TextView redUnitView = (TextView) inflate.findViewById(R.id.tv_red_unit);
                            final TextView errorView = (TextView) inflate.findViewById(R.id.tv_error);
                            final TextView textView80View = (TextView) inflate.findViewById(R.id.textView80);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with((Activity) activity).load(content.getPic()).
                                            into(photoView);//图片信息
                                    // introText is shared, so after all runnables run in order it
                                    // holds the last content item's description.
                                    introText.setText(content.getDescription());

                                    // Posted once per content item, so a fresh
                                    // RedPacketPagerAdapter replaces the old one each time.
                                    // Starting at size times 10 lets the user swipe both ways:
                                    // with 3 items the pager has 300 positions and opens at 30,
                                    // and 30 % 3 = 0 is the first item.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewPager.setAdapter(new RedPacketPagerAdapter());
                                            viewPager.setCurrentItem(exContents.size() * 10, false);
                                        }
                                    });
                                    // Same failure handling as the adv branch, plus the shared
                                    // redGoodText and viewTitleText show the come-earlier message.
                                    if (grabErr != null && grabErr == true) {
                                        redTitleView.setVisibility(View.GONE);
                                        redUnitView.setVisibility(View.GONE);
                                        amountView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.VISIBLE);
                                        textView80View.setVisibility(View.GONE);
                                        redGoodText.setVisibility(View.VISIBLE);

                                        redFooterView.setText("记得下次早点来哦～");
                                        viewTitleText.setText("记得下次早点来哦～");
                                    } else {
                                        amountView.setText(grabAmount.toString());
                                        moneyText.setText(grabAmount.toString());
                                        // Titles are set on both the page and the shared
                                        // viewTitleText; types other than 103 and 100 leave both
                                        // unchanged.
                                        final int groupType = result.getData().getGroupType();
                                        switch (groupType) {

                                            case 103:
                                                redTitleView.setText("恭喜你获得新人礼包");
                                                viewTitleText.setText("恭喜你获得新人礼包");
                                                break;
                                            case 100:
                                                redTitleView.setText("恭喜你获得红包");
                                                viewTitleText.setText("恭喜你获得红包");
                                                break;
                                        }
                                    }
                                    // The click handler is attached only when this runnable runs,
                                    // so a tap forwarded before then finds no listener.
                                    final String link = content.getLinkUrl();
                                    inflate.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // Null or whitespace-only links do nothing at all, not
                                            // even the record request.
                                            if (link != null) {
                                                if (!"".equals(link.trim())) {
                                                    //记录跳转情况
                                                    try {
                                                        Map map = new HashMap();
                                                        map.put("id", content.getId());
                                                        // advId joins the group id and the content's red
                                                        // envelope id with an underscore, e.g. group g1 and
                                                        // envelope 7 give "g1_7"; city joins province, city
                                                        // and district with single spaces.
                                                        map.put("advId", groupId + "_" + content.getRedEnvelopeId());
                                                        map.put("city", AppConfig.get("PROVINCE") + " " + AppConfig.get("CITY") + " " + AppConfig.get("DISTRICT"));
                                                        // The record is fire-and-forget: the reply is only
                                                        // logged, a failure is ignored, and any thrown
                                                        // exception is swallowed so the link still opens.
                                                        ApiClient.getInstance().post("/adv/addRecord", map, true, new RequestCallback2() {
                                                            @Override
                                                            public void Success(String json) {
                                                                Logger.info(json);
                                                            }

                                                            @Override
                                                            public void Fail(String errorMessage) {

                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                    }
                                                    //去广告界面
                                                    if (AppConfig.has("TRUSTED_USER")) {
                                                        // If the TRUSTED_USER config map has the sender's
                                                        // account as a key, the untrimmed link opens in the
                                                        // in-app WebViewActivity; in every other case,
                                                        // including no such config, the trimmed link goes to
                                                        // an ACTION_VIEW intent that the system resolves to
                                                        // an app.
                                                        Map<String, String> map = (Map) AppConfig.get("TRUSTED_USER");
                                                        if (map.containsKey(fromAccount)) {
                                                            Intent i = new Intent(activity, WebViewActivity.class);
                                                            i.putExtra("url", link);
                                                            activity.startActivity(i);
                                                            return;
                                                        } else {
                                                            Uri uri = Uri.parse(link.trim());
                                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                            activity.startActivity(it);
                                                        }
                                                    } else {
                                                        Uri uri = Uri.parse(link.trim());
                                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                        activity.startActivity(it);
                                                    }

                                                }
                                            }
                                        }
                                    });

                                }
                            });
                            // Added in list order from the callback thread, so pageViews index i
                            // matches exContents index i, which the picture click in
                            // RedPacketPagerAdapter relies on.
                            pageViews.add(inflate);
                        }
                    }
                } else {
                    DialogUtils.showDialog(activity, R.string.tip_title, result.getHeader().getMsg());
                }

            }

            @Override
            public void Fail(String errorMessage) {
                // A network or request failure is logged and reported with a fixed retry-later
                // dialog; no pages are built.
                Logger.error(errorMessage);
                DialogUtils.showDialog(activity, R.string.tip_title, "网络请求失败，请稍后再试");

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing of its own; the init and load steps come from BaseActivity.
        super.onCreate(savedInstanceState);
    }

    //页卡适配器
    class RedPacketPagerAdapter extends PagerAdapter {
        //viewpager中的组件数量
        @Override
        public int getCount() {
            // One hundred copies of the list make the pager look endless, and instantiateItem
            // wraps positions back with modulo. An empty list gives 0 pages, so no modulo by zero
            // is reached.
            return exContents.size() * 100;
        }

        //滑动切换的时销毁组件
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes whatever view instantiateItem returned, since the object is that ImageView.
            container.removeView((View) object);
        }

        //每次滑动的时候生成的组建
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per position with no caching, so pages dropped beyond the offscreen
            // limit are rebuilt and their picture loaded again.
            final ImageView imageView = new ImageView(activity);
            container.addView(imageView);
            // Maps the virtual position to a content item, e.g. 3 items and position 31 give index
            // 1.
            final int index = position % exContents.size();
            // a tap on the sponsor's picture is a tap on its page (pageViews: record the tap, open the link)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the tap to the hidden details page of the same index, which records
                    // it and opens the link.
                    pageViews.get(index).performClick();
                }
            });
            String pic = exContents.get(index).getPic();
            final int size = exContents.size();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads into a SimpleTarget as a Bitmap and sets it by hand so the indicator
                    // update can run exactly when each picture is ready.
                    Glide.with((Activity) activity).
                            asBitmap().load(exContents.get(index).getPic()).
                            into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(bitmap);
                                    Log.e("33", index + "");
                                    // Indicators follow the pager's current item, not the page
                                    // being loaded, and change only when some picture finishes
                                    // loading, not on each swipe. With 3 items and current item
                                    // 32, shown is 2 and the last branch runs.
                                    final int shown = viewPager.getCurrentItem() % size;
                                    // A single item shows just imgFirstMark; shown 0 adds
                                    // imgMiddle; shown 1 and every higher value set the same
                                    // images, imgFirst and imgThirdMark.
                                    if (size == 1) {
                                        imgFirst.setVisibility(View.GONE);
                                        imgFirstMark.setVisibility(View.VISIBLE);
                                        imgSecond.setVisibility(View.GONE);
                                        imgSecondMark.setVisibility(View.GONE);
                                        imgMiddle.setVisibility(View.GONE);
                                        imgThirdMark.setVisibility(View.GONE);
                                    } else if (shown == 0) {
                                        imgFirst.setVisibility(View.GONE);
                                        imgFirstMark.setVisibility(View.VISIBLE);
                                        imgSecond.setVisibility(View.GONE);
                                        imgSecondMark.setVisibility(View.GONE);
                                        imgMiddle.setVisibility(View.VISIBLE);
                                        imgThirdMark.setVisibility(View.GONE);
                                        Log.e("第一个", index + "");
                                    } else if (shown == 1) {
                                        imgFirst.setVisibility(View.VISIBLE);
                                        imgFirstMark.setVisibility(View.GONE);
                                        imgSecond.setVisibility(View.GONE);
                                        imgSecondMark.setVisibility(View.GONE);
                                        imgMiddle.setVisibility(View.GONE);
                                        imgThirdMark.setVisibility(View.VISIBLE);
                                    } else {
                                        imgFirst.setVisibility(View.VISIBLE);
                                        imgFirstMark.setVisibility(View.GONE);
                                        imgSecond.setVisibility(View.GONE);
                                        imgSecondMark.setVisibility(View.GONE);
                                        imgMiddle.setVisibility(View.GONE);
                                        imgThirdMark.setVisibility(View.VISIBLE);
                                        Log.e("第三个", index + "");
                                    }
                                }
                            });
                }
            });

            return imageView;
        }


        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides whether a view
            // belongs to a key.
            return view == object;
        }

    }

    /**
     * Shrinks pages in proportion to their distance from the centre, down to a floor of MIN_SCALE.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(View page, float position) {
            // For example, position 0 gives 1.0, position 0.1 gives 0.9, and position 0.5 or
            // further on either side is held at 0.85.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // The condition is true for every position that is not NaN, so every page gets the
            // computed scale on both axes.
            if (position < -1 || position < 0 || position >= 0 && position < 1 || position >= 1) {
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }

}
