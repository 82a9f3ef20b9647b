/*
 * Runs the app's main screen: a bottom tab bar that swaps fragments in one container, a Baidu map
 * that shows nearby groups as image markers, and a swipeable card pager of groups. onCreate reads
 * the stored credentials and binds the views. Without an Authorization entry it only shows the
 * login dialog. Otherwise it checks the app version, starts the permitPwdLogin request, whose
 * callback logs in to NIM and taps the group tab, and sets up the map controls, listeners, pager,
 * fragments and location. The first location fix stores the coordinates and starts the card and
 * activity requests. Network callbacks post their UI work through runOnUiThread. mapGroups,
 * groupOverlays, radiusOverlays, showAllGroups and currentTab are shared by the marker and badge
 * code. onResume exchanges a pending WeChat code for tokens and restarts the activity.
 */
package com.belvezo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.belvezo.adapter.GroupBannerPagerAdapter;
import com.belvezo.adapter.TeamPopupPagerAdapter;
import com.belvezo.activity.GroupcanActivity;
import com.belvezo.activity.HomeActivity;
import com.belvezo.activity.ItemActivity;
import com.belvezo.activity.LocalActivity;
import com.belvezo.activity.LogActivity;
import com.belvezo.activity.MessageActivty;
import com.belvezo.activity.PickActivity;
import com.belvezo.activity.RadarActivity;
import com.belvezo.activity.SecondActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.bean.ActivityData;
import com.belvezo.bean.Config;
import com.belvezo.bean.CountGroup;
import com.belvezo.bean.Group;
import com.belvezo.bean.GroupCan;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.GroupRecommend;
import com.belvezo.bean.Judata;
import com.belvezo.bean.MapGroup;
import com.belvezo.bean.PickData;
import com.belvezo.bean.PwdData;
import com.belvezo.bean.ShowData;
import com.belvezo.bean.SsateData;
import com.belvezo.bean.WxLoginResp;
import com.belvezo.bean.common.Header;
import com.belvezo.net.service.model.Response;
import com.belvezo.fragment.ActivityFragment;
import com.belvezo.fragment.ConterFragment;
import com.belvezo.fragment.HomeFragment;
import com.belvezo.fragment.MessageFragment;
import com.belvezo.fragment.MineFragment;
import com.belvezo.im.RecentSessionManager;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.MyReceiver;
import com.belvezo.utils.RedPacketConfigLoader;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.SoftKeyboardAdjuster;
import com.belvezo.utils.UrlParser;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;
import com.belvezo.widget.cardView.CardPageTransformer;
import com.belvezo.widget.cardView.CardViewPager;
import com.yalantis.ucrop.UCrop;

import cn.yhq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick handles every tab button wired in
 * initListeners. Each tap builds, and at the end commits, one fragment transaction.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    private static int count;
    /**
     * Installed versionName, filled by readAppVersion during onCreate. It is sent to /state under
     * two keys and as the appversion header of the WeChat login request.
     */
    private static String appVersion;

    /**
     * Written only when LocationListener handles its first fix. They are 0 until then, so
     * requests, intents and the home fragment's arguments built earlier carry 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Address parts from that same first fix. loadLbsGroups and loadCardGroups join province, city
     * and district with single spaces into the city parameter.
     */
    private String addrStr;
    private String province;
    private String city;
    private String district;

    /**
     * Taken from mapView in bindViews. bindViews runs before the login check in onCreate, so
     * onStart and onStop can use it even when the rest of the setup was skipped.
     */
    private BaiduMap baiduMap;

    private UiSettings uiSettings;

    private Context appContext;
    private TitleWidget titleWidget;
    private CardViewPager cardViewPager;
    private LinearLayout ivData;
    private LinearLayout llBottom;
    private ImageView vwView;
    private TextView tvTview;
    private TextView vvBtton;
    private TextView tvBtton;
    private TextView tvText;
    private View viewDivider;
    private TextView tvGroup;
    private TextView tvHuo;
    private TextView tvWo;
    private TextView tvFa;
    private RelativeLayout rlMapGroup;
    private TextView tvNameMap;
    private TextView tvGroupInter;
    private XCRoundRectImageView xcrMapImage;
    private ImageView imFound;
    private ImageView imGroup;
    private ConterFragment counterFragment;
    private ImageView imActivity;
    private ImageView imFounds;
    private ImageView imHome;
    private ImageView imHongbao;
    private ImageView imHomes;
    private RelativeLayout rlLayoutGroup;
    private RelativeLayout rlLayoutFound;
    private RelativeLayout rlLayoutActivity;
    private RelativeLayout rlLayoutMy;
    private TextView tvHomeImage;
    private TextView tvMessageImage;
    private TextView tvMineImage;
    private ImageView ivOrderImage;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MessageFragment messageFragment;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private ActivityFragment activityFragment;
    private RelativeLayout rlRod;
    private ImageView ivMessage;
    private ImageView ivXiaoxi;
    /**
     * Version-check results. checkAppVersion's callback writes them and the update dialogs read
     * them when their runnables run on the UI thread.
     */
    private boolean forceUpdate;

    private String updateUrl;
    private String newVersionName;
    private int nearbyCount;
    private String currentAddress;

    private String authorization;
    private String imAccid;
    private String imAccidPref;
    private String appToken;
    private String phone;
    private String code;
    private String appVersionPref;
    private String channel;

    private RelativeLayout locateButton;
    private int redEnvelopeNum;
    PopupMenu popupMenu = null;

    ArrayList<HashMap<String, Double>> locationHistory = new ArrayList<>();

    /**
     * When false, groups the user already joined get no marker. loadLbsGroups and vvBtton set it
     * false and tvBtton sets it true. addGroupMarker and clearMapGroupMarkers read the field
     * directly, so it must be set before they are called.
     */
    private Boolean showAllGroups = false;
    private Boolean pendingCheck = false;

    private TextureMapView mapView = null;
    private LocationClient locationClient;
    private MyLocationConfiguration.LocationMode locationMode;
    private LocationListener locationListener;
    private int retryCount = 0;
    private BitmapDescriptor locationIcon;
    private float bearing;

    /**
     * Group image markers added by addGroupMarker. Each carries an extra Bundle with a MapGroup
     * under "info" and an "isSelected" flag. Additions happen in Glide callbacks, so the list is a
     * Vector, whose methods are synchronized.
     */
    private List<Overlay> groupOverlays = new Vector<>();
    /**
     * Markers added by showGroupMarkers for the radius query. Only ivQunDitu's handler removes
     * them and empties this list.
     */
    private List<Overlay> radiusOverlays = new ArrayList<>();
    /**
     * The single shaded range circle. drawLocationCircle removes the previous one before adding
     * its replacement, so at most one stays referenced.
     */
    private Overlay locationCircle;
    /**
     * Set by loadRecommendGroup the first time a recommendation is acted on, so that later NIM
     * logins of the same instance do nothing more.
     */
    private boolean recommendOpened;
    private boolean overviewMode = true;
    private boolean pendingLoad = false;
    private String mobile;
    private LatLng currentLatLng;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter imFilter = new IntentFilter(RecentSessionManager.RECENT_CONTACT_CHANGED_ACTION);
    private ImReceiver imReceiver = new ImReceiver();
    private MyReceiver myReceiver;
    private List<GroupCan.DataBean> groupCards;
    /**
     * Tab index set by onClick: 0 for the group tab, 1 for the map tab, 2 for the activity tab and
     * 3 for the "my" tab. updateUnreadBadges reads it to pick which icons show the unread state,
     * so onClick sets it first.
     */
    private int currentTab = 0;
    private int scanSpan = 5000;
    /**
     * True while the radius markers are shown. The group tab then skips reloading the card groups.
     */
    private Boolean showMarkersFlag = false;
    private RelativeLayout mapLayout;
    private ImageView ivHongbaoDitu;
    private ImageView ivQunDitu;
    /**
     * Latest nearby groups from loadLbsGroups. clearMapGroupMarkers, refreshGroupMarkers and
     * vvBtton rebuild or count markers from it.
     */
    private List<MapGroup> mapGroups = new ArrayList<>();
    private List<CountGroup.DataBean> groupRedCounts;
    private ImageView ivLove;
    private RelativeLayout backButton;
    /**
     * Group whose marker was tapped last. The info panel rlMapGroup only becomes visible after
     * this is set, so its click handler reads it without a null check.
     */
    private MapGroup selectedGroup;

    /**
     * Device id read in onCreate when READ_PHONE_STATE is already granted. Otherwise it is null,
     * and onResume still passes it as the imei header.
     */
    private String imei;
    private static int countdownSeconds = 60;
    Dialog loadingDialog;

    /**
     * Dismisses loadingDialog, when there is one, on any message. The no-argument Handler
     * constructor binds it to the looper of the thread that constructs the activity.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Lazily creates the local broadcast manager under a class-level lock. It passes appContext to
     * getInstance, so it must not run before onCreate assigns appContext. bindViews calls it only
     * after that assignment.
     */
    private LocalBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            synchronized (MainActivity.class) {
                if (broadcastManager == null) {
                    broadcastManager = LocalBroadcastManager.getInstance(appContext);
                }
            }
        }

        return broadcastManager;
    }

    /**
     * Sends the current point to /im/group/radiusGroups. The Group parse and the marker drawing
     * are posted to the UI thread because they touch the map.
     */
    private void loadRadiusGroups(double lng, double lat) {
        Map<String, Object> params = new HashMap<>();
        params.put("lng", lng);
        params.put("lat", lat);
        ApiClient.getInstance().postWithCommonParams("/im/group/radiusGroups", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                // Each success appends new overlays to radiusOverlays. They are removed only by
                // ivQunDitu's handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        Group group = gson.fromJson(data, Group.class);
                        showGroupMarkers(group);
                    }
                });
            }
        });
    }

    /**
     * Null-safe because fragments are created lazily on the first tap of their tab. A tab never
     * opened has nothing to hide.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction fragmentTransaction) {
        if (fragment != null)
            fragmentTransaction.hide(fragment);
    }


    /**
     * Switches the my-location layer to FOLLOWING with the local icon. It then pushes
     * currentLatLng and bearing, and redraws the circle around latLng. currentLatLng is set only
     * by the first location fix, so calls before then would dereference null.
     */
    private void drawLocationCircle(LatLng latLng, int rangeMeters) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.local);
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, false, icon);
        baiduMap.setMyLocationConfiguration(configuration);
        // The location dot always uses currentLatLng, not the latLng parameter. Every caller
        // passes currentLatLng or an equal point, so both agree.
        MyLocationData locData1 = new MyLocationData.Builder().direction(bearing)
                .latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
        baiduMap.setMyLocationData(locData1);
        // The fill is ARGB with alpha 0x0F, about 6% black. The stroke is transparent, so only the
        // faint disk shows. The radius is in meters and comes from lbsRedRange, which stays 0
        // until /system/load answers.
        CircleOptions circleOverlay = new CircleOptions()
                .fillColor(0x0F000000)
                .center(latLng)
                .stroke(new Stroke(1, Color.TRANSPARENT))
                .radius(rangeMeters);
        // Removing the old circle first keeps a single range disk on the map. It would otherwise
        // stack a darker ring at each redraw.
        if (locationCircle != null) {
            locationCircle.remove();
        }
        locationCircle = baiduMap.addOverlay(circleOverlay);


    }

    /**
     * Adds one marker per entry of the radius response, using the icon variant for entries that
     * have red packets. Both branches build the same options and extras. The else branch differs
     * only in skipping groups the user already joined.
     */
    private void showGroupMarkers(Group group) {
        for (Group.GroupData data : group.getData()) {

            MarkerOptions options;
            Bundle bundle;
            // Unboxed in the else branch and stored in MapGroup, so each entry is expected to
            // carry this value.
            Boolean aBoolean = data.getIsJoined();

            if (showAllGroups) {
                BitmapDescriptor descriptor = data.isHasRed()
                        ? BitmapDescriptorFactory.fromResource(R.drawable.qun_r)
                        : BitmapDescriptorFactory.fromResource(R.drawable.qun_n);
                options = new MarkerOptions()
                        .position(new LatLng(data.getLat(), data.getLng()))
                        .icon(descriptor);

                bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("id", data.getGroupId());
                bundle.putString("name", data.getName());
                bundle.putString("intro", data.getIntro());
                bundle.putString("photoUrl", data.getPhotoUrl());
                bundle.putInt("memberCnt", data.getMemberCnt());
                bundle.putString("mapLat", data.getLat() + "");
                bundle.putString("mapLng", data.getLng() + "");
                bundle.putInt("redCnt", data.getRedCnt());
            } else {
                // only groups already joined are shown here
                if (!aBoolean) {
                    continue;
                }
                BitmapDescriptor descriptor = data.isHasRed()
                        ? BitmapDescriptorFactory.fromResource(R.drawable.qun_r)
                        : BitmapDescriptorFactory.fromResource(R.drawable.qun_n);

                options = new MarkerOptions()
                        .position(new LatLng(data.getLat(), data.getLng()))
                        .icon(descriptor);

                bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("id", data.getGroupId());
                bundle.putString("name", data.getName());
                bundle.putString("intro", data.getIntro());
                bundle.putString("photoUrl", data.getPhotoUrl());
                bundle.putInt("memberCnt", data.getMemberCnt());
                bundle.putInt("redCnt", data.getRedCnt());
                bundle.putString("mapLat", data.getLat() + "");
                bundle.putString("mapLng", data.getLng() + "");
            }
            // The MapGroup under "info" is what the shared marker click listener reads. No
            // "isSelected" key is set, so a tap on one of these markers takes the selection path.
            MapGroup info = new MapGroup();
            info.setId(data.getGroupId());
            info.setName(data.getName());
            info.setIntro(data.getIntro());
            info.setPhotoUrl(data.getPhotoUrl());
            info.setMemberCnt(data.getMemberCnt() + "");
            info.setLat(data.getLat());
            info.setLng(data.getLng());
            info.setJoined(aBoolean);
            bundle.putParcelable("info", info);
            Overlay overlay = baiduMap.addOverlay(options);
            overlay.setExtraInfo(bundle);
            radiusOverlays.add(overlay);
        }
    }

    /**
     * 添加群标记
     *
     * @param group    群的部分数据
     */
    private void addGroupMarker(final MapGroup group, final boolean selected) {
        // Builds a marker from an inflated view: the selected layout for a tapped group, the plain
        // layout otherwise. The view is filled in and snapshotted once the images arrive.
        final View root = selected ? View.inflate(appContext, R.layout.item_map_group, null)
                : View.inflate(appContext, R.layout.item_map_marker, null);
        final ImageView background = root.findViewById(R.id.iv_background);
        final TextView nameView = root.findViewById(R.id.tv_map_name);
        final ImageView imageView = root.findViewById(R.id.iv_map_image);
        final LatLng position = new LatLng(group.getLat(), group.getLng());

        nameView.setText(group.getName() + " (" + group.getMemberCnt() + ")");
        // The two loads are chained. The marker is created only inside the inner onResourceReady,
        // so it appears after the background and the group photo have both loaded, and the
        // snapshot includes both.
        Glide.with(appContext).load(selected ? R.drawable.map_group : R.drawable.hongbao).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                background.setBackground(resource);
                Glide.with(appContext).load(group.getPhotoUrl()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource1, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource1);
                        // fromView renders the view as it is now, so the text and both drawables
                        // must already be set at this point.
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(root);
                        // A non-selected joined group is added but hidden unless showAllGroups is
                        // set. The selected copy gets zIndex plus 1000 to sit above the rest, e.g.
                        // 3 becomes 1003.
                        MarkerOptions options = new MarkerOptions()
                                .visible(selected || showAllGroups || !group.isJoined())
                                .zIndex(selected ? group.getzIndex() + 1000 : group.getzIndex())
                                .position(position)
                                .icon(icon);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("info", group);
                        bundle.putBoolean("isSelected", selected);
                        Overlay overlay = baiduMap.addOverlay(options);
                        overlay.setExtraInfo(bundle);
                        groupOverlays.add(overlay);
                    }
                });
            }
        });
    }

    /**
     * @param showAll 是否显示已加入的群
     */
    private void refreshGroupMarkers(boolean showAll) {
        // Drops the selected marker in both modes. When showAll is false it also removes every
        // joined-group marker. When true it adds markers for the joined groups in mapGroups, whose
        // visibility comes from showAllGroups, which tvBtton sets before calling.
        List<Overlay> removed = new ArrayList<>();
        for (Overlay overlay : groupOverlays) {
            Bundle bundle = overlay.getExtraInfo();
            MapGroup group = bundle.getParcelable("info");

            if (bundle.getBoolean("isSelected")) {
                overlay.remove();
                // Removals are collected and applied after the loop, so the Vector is not modified
                // while it is being iterated. A selected joined marker lands in the list twice,
                // which removeAll tolerates.
                removed.add(overlay);
            }
            if (!showAll && group.isJoined()) {
                overlay.remove();
                removed.add(overlay);
            }
        }
        if (showAll) {
            for (MapGroup mapGroup : mapGroups) {
                if (mapGroup.isJoined()) {
                    addGroupMarker(mapGroup, false);
                }
            }
        }
        groupOverlays.removeAll(removed);
    }

    /**
     * 展示数据里的群数据
     *
     * @param data
     */
    private void showMapGroups(List<MapGroup> data) {
        // Starts a new Vector instead of removing overlays one by one. Markers already on the map
        // go away when backButton calls baiduMap.clear().
        groupOverlays = new Vector<>();
        for (int i = 0; i < data.size(); i++) {
            MapGroup group = data.get(i);
            // Only groups not yet joined get a marker here, which matches the hidden count that
            // loadLbsGroups writes into tvTview.
            if (!group.isJoined()) {
                addGroupMarker(data.get(i), false);
            }

        }
    }

    /**
     * Configures the pager to show 3 stacked cards with 16 units of spacing. onCreate calls it
     * with an empty list, and each red-count response calls it again.
     */
    private void setupCardPager() {
        cardViewPager.setShowCard(3);
        cardViewPager.setSpaceHeight(16);
        cardViewPager.setPageTransformer(true, new CardPageTransformer(this));

        // With cards, the pager starts at a multiple of the list size, e.g. 4 cards give item
        // 4000, leaving room to swipe backward. With no cards a placeholder adapter is shown and
        // paging is disabled.
        if (groupCards.size() > 0) {
            GroupBannerPagerAdapter adapter = new GroupBannerPagerAdapter(this, groupCards);
            cardViewPager.setAdapter(adapter);
            cardViewPager.setPagingEnable(true);
            cardViewPager.setCurrentItem(groupCards.size() * 1000, false);
        } else {
            TeamPopupPagerAdapter adapter = new TeamPopupPagerAdapter(this);
            cardViewPager.setAdapter(adapter);
            cardViewPager.setPagingEnable(false);
            cardViewPager.setCurrentItem(0, false);
        }
        cardViewPager.setOffscreenPageLimit(3);
        // Swiping the card stack up enters map-browsing mode. It hides the card area and title,
        // shows the back button and the group hint bar, loads the nearby groups and redraws the
        // circle. backButton in initListeners undoes these changes.
        cardViewPager.setScrollUpCb(new CardViewPager.OnScrollUpListener() {
            @Override
            public void onScrollUp() {
                ivData.setVisibility(View.GONE);
                llBottom.setVisibility(View.GONE);
                vwView.setVisibility(View.GONE);

                vvBtton.setVisibility(View.GONE);
                tvBtton.setVisibility(View.VISIBLE);
                titleWidget.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.GONE);
                rlMapGroup.setVisibility(View.GONE);
                rlGroup.setVisibility(View.VISIBLE);

                loadLbsGroups(longitude, latitude, true);
                uiSettings.setScrollGesturesEnabled(true);
                drawLocationCircle(currentLatLng, lbsRedRange);

            }
        });
    }

    /**
     * Binds the title and map-toggle views. onCreate calls it only for a logged-in user, and
     * setupMapButtons and onClick use these fields, so it has to run before them.
     */
    private void findTitleViews() {
        titleWidget = findViewById(R.id.tilte);
        ivHongbaoDitu = findViewById(R.id.hongbaoditu);
        ivQunDitu = findViewById(R.id.qunditu);
        mapLayout = findViewById(R.id.rl_layout);
    }

    /**
     * The two map buttons toggle each other: exactly one of ivHongbaoDitu and ivQunDitu is visible
     * after either tap. showMarkersFlag records which state is active.
     */
    private void setupMapButtons() {
        ivHongbaoDitu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawLocationCircle(currentLatLng, lbsRedRange);
                ivHongbaoDitu.setVisibility(View.GONE);
                ivQunDitu.setVisibility(View.VISIBLE);
                rlGroup.setVisibility(View.VISIBLE);
                loadRadiusGroups(longitude, latitude);

                showMarkersFlag = true;
            }
        });
        ivQunDitu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawLocationCircle(currentLatLng, lbsRedRange);
                ivHongbaoDitu.setVisibility(View.VISIBLE);
                ivQunDitu.setVisibility(View.GONE);
                rlGroup.setVisibility(View.GONE);
                // Every radius marker is removed from the map before the list is cleared, so none
                // stay behind without a reference.
                for (Overlay overlay : radiusOverlays) {
                    overlay.remove();
                }
                radiusOverlays.clear();
                showMarkersFlag = false;
            }
        });
    }

    /**
     * Binds the content views, registers imReceiver for recent-contact changes and configures the
     * map at zoom 11, flat (overlook 0), without the scale and zoom controls. It also installs the
     * locate, scan, rich-man, marker and map-click handlers.
     */
    private void bindViews() {
        imHongbao = findViewById(R.id.im_hongbao);
        cardViewPager = findViewById(R.id.cardView);
        ivData = findViewById(R.id.iv_data);
        tvTview = findViewById(R.id.tv_tview);
        rlGroup = findViewById(R.id.rl_group);
        vvBtton = findViewById(R.id.vv_btton);
        tvBtton = findViewById(R.id.tv_btton);
        tvText = findViewById(R.id.tv_text);
        tvFa = findViewById(R.id.tv_fa);
        ivRichMan = findViewById(R.id.richMan);

        ivScanQr = findViewById(R.id.title_scan_qr);

        tvNameMap = findViewById(R.id.tv_name_map);
        tvGroupInter = findViewById(R.id.tv_group_inter);
        xcrMapImage = findViewById(R.id.xcr_map_image);
        tvGroup = findViewById(R.id.tv_group);
        tvHuo = findViewById(R.id.tv_huo);
        tvWo = findViewById(R.id.tv_wo);

        backButton = findViewById(R.id.im_fanhui);
        rlMapGroup = findViewById(R.id.rl_map_group);
        viewDivider = findViewById(R.id.view);
        imFound = findViewById(R.id.im_found);
        imFounds = findViewById(R.id.im_founds);
        imGroup = findViewById(R.id.im_group);
        imActivity = findViewById(R.id.im_activity);
        imHome = findViewById(R.id.im_home);
        imHomes = findViewById(R.id.im_homes);

        vwView = findViewById(R.id.vw_view);
        ivView = findViewById(R.id.iv_view);
        llBottom = findViewById(R.id.ll_bottom);
        ivMessage = findViewById(R.id.im_message);
        ivXiaoxi = findViewById(R.id.im_xiaoxi);
        rlLayoutGroup = findViewById(R.id.rl_layout_group);
        rlLayoutFound = findViewById(R.id.rl_layout_found);
        rlRod = findViewById(R.id.rl_rod);
        rlLayoutMy = findViewById(R.id.rl_layout_my);
        rlLayoutActivity = findViewById(R.id.rl_layout_activity);
        tvHomeImage = findViewById(R.id.home_image_view);
        tvMessageImage = findViewById(R.id.message_image_view);
        tvMineImage = findViewById(R.id.mine_image_view);
        ivOrderImage = findViewById(R.id.order_image_view);
        ivLove = findViewById(R.id.iv_love);
        tvNearbyCount = findViewById(R.id.tv_nubare);
        // The receiver registered here is unregistered in onDestroy through the same manager.
        broadcastManager = getBroadcastManager();
        broadcastManager.registerReceiver(imReceiver, imFilter);

        mapView = findViewById(R.id.bmapView);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        MapStatusUpdate netoPoi = MapStatusUpdateFactory.zoomTo(11);
        baiduMap.setMapStatus(netoPoi);
        MapStatusUpdate botoPoint = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().overlook(0).build());
        baiduMap.setMapStatus(botoPoint);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        // Scroll and rotate gestures stay on. Tilt gestures are off, so the overlook set above
        // stays at 0.
        uiSettings.setOverlookingGesturesEnabled(false);
        locateButton = findViewById(R.id.id_bn_getMyLocation);
        // Recenters on the stored coordinates, then opens RadarActivity with them packed in a
        // Bundle under "all_key".
        locateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation();
                Intent intenttx = new Intent(getApplication(), RadarActivity.class);
                Bundle bundletx = new Bundle();
                bundletx.putDouble("lat", latitude);
                bundletx.putDouble("lng", longitude);
                bundletx.putInt("redNum", redEnvelopeNum);
                intenttx.putExtra("all_key", bundletx);
                startActivity(intenttx);
            }
        });

        ivScanQr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
        ivRichMan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), LocalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", latitude);
                bundle.putDouble("lng", longitude);
                intent.putExtra("all_key", bundle);
                startActivity(intent);
            }
        });
        // A tap on an already selected copy returns at once. Otherwise the markers are rebuilt
        // without a selection, a raised selected copy is added and the tapped marker is hidden.
        // The info panel is filled, and then the team chat opens for a joined group or
        // GroupcanActivity for any other.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                MapGroup group = bundle.getParcelable("info");

                // The selected copy carries isSelected true, so tapping it again neither
                // re-selects nor launches anything.
                if (bundle.getBoolean("isSelected")) {
                    return false;
                }
                clearMapGroupMarkers();
                addGroupMarker(group, true);

                marker.setVisible(false);
                tvNameMap.setText(group.getName() + " (" + group.getMemberCnt() + ")");
                tvGroupInter.setText(group.getIntro());
                Glide.with(getApplication()).load(group.getPhotoUrl()).into(xcrMapImage);
                rlMapGroup.setVisibility(View.VISIBLE);
                selectedGroup = group;

                if (selectedGroup.isJoined()) {
                    ChatLauncher.startTeamChat(appContext, selectedGroup.getId());
                    return false;
                }
                Intent intent = new Intent(appContext, GroupcanActivity.class);
                intent.putExtra("groupId", selectedGroup.getId());
                intent.putExtra("number", selectedGroup.getMemberCnt());
                startActivity(intent);
                return false;
            }
        });
        // A tap on empty map or on a map POI clears the selection and hides the info panel.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                clearMapGroupMarkers();
                rlMapGroup.setVisibility(View.GONE);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                clearMapGroupMarkers();
                rlMapGroup.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * On API 23 and later the scanner opens only if READ_EXTERNAL_STORAGE is already granted.
     * Otherwise three permissions are requested with code 300 and the method returns.
     * onRequestPermissionsResult has no case for 300, so the scanner opens on a later tap once the
     * permission is granted.
     */
    private void openScanner() {
        Intent qrIntent;
        if (Build.VERSION.SDK_INT > 22) {
            int isManagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (isManagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
                return;
            } else {
                qrIntent = new Intent(getApplication(), SecondActivity.class);
            }
        } else {
            qrIntent = new Intent(getApplication(), SecondActivity.class);
        }
        // The scanner result comes back to onActivityResult under request code 103.
        startActivityForResult(qrIntent, 103);
    }

    /**
     * Removes every group marker, the selected copy included, then re-adds the plain markers from
     * mapGroups. Groups not joined always return, and joined ones only while showAllGroups is
     * true.
     */
    private void clearMapGroupMarkers() {
        List<Overlay> removed = new ArrayList<>();
        for (Overlay overlay : groupOverlays) {
            overlay.remove();
            removed.add(overlay);
        }
        groupOverlays.removeAll(removed);

        for (MapGroup group : mapGroups) {
            if (!group.isJoined() || showAllGroups) {
                addGroupMarker(group, false);
            }
        }
    }

    /**
     * Refreshes the unread indicators from the NIM recent-contact lists. P2P chats and the
     * unread-notice flag drive ivXiaoxi, or the home icon swap while on tab 3. Team chats drive
     * imFounds on tab 0 and ivMessage on the other tabs.
     */
    private void updateUnreadBadges() {
        List<RecentContact> teams = RecentSessionManager.getRecentContacts(SessionTypeEnum.Team);
        List<RecentContact> contacts = RecentSessionManager.getRecentContacts(SessionTypeEnum.P2P);

        boolean isUnreadNoticeEnabled = RecentSessionManager.isUnreadNoticeEnabled();

        // When the notice flag is already set, the P2P loop is skipped. One unread P2P chat is
        // enough to give the same result, e.g. counts 0, 0 and 2 stop at the third contact.
        if (isUnreadNoticeEnabled) {
            if (currentTab != 3) {
                ivXiaoxi.setVisibility(View.VISIBLE);
            } else {
                imHome.setVisibility(View.GONE);
                imHomes.setVisibility(View.VISIBLE);
                ivXiaoxi.setVisibility(View.GONE);
            }
        } else {
            for (RecentContact recent : contacts) {
                int unreadCount = recent.getUnreadCount();
                Log.e("好友未读消息个数", String.valueOf(unreadCount));
                if (unreadCount > 0) {
                    isUnreadNoticeEnabled = true;
                    break;
                }
            }

            if (isUnreadNoticeEnabled) {
                if (currentTab != 3) {
                    ivXiaoxi.setVisibility(View.VISIBLE);
                } else {
                    imHome.setVisibility(View.GONE);
                    imHomes.setVisibility(View.VISIBLE);
                    ivXiaoxi.setVisibility(View.GONE);
                }
            } else {
                ivXiaoxi.setVisibility(View.GONE);
                if (currentTab == 3) {
                    imHome.setVisibility(View.VISIBLE);
                    imHomes.setVisibility(View.GONE);
                }
            }
        }

        // ivMessage is hidden up front and imFound reset on tab 0, so the team loop below only has
        // to switch on. Without a team having unread messages both remain in their plain state.
        ivMessage.setVisibility(View.GONE);

        if (currentTab == 0) {
            imFound.setVisibility(View.VISIBLE);
            imFounds.setVisibility(View.GONE);
        }

        // Stops at the first team with unread messages. Only the presence of unread messages
        // matters, not their count.
        for (RecentContact recent : teams) {
            int unreadCount = recent.getUnreadCount();
            Log.e("群未读消息个数", String.valueOf(unreadCount));
            if (unreadCount > 0) {
                if (currentTab == 0) {
                    imFound.setVisibility(View.GONE);
                    imFounds.setVisibility(View.VISIBLE);
                    ivMessage.setVisibility(View.GONE);
                } else {
                    ivMessage.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Builds a fresh LocationClient with bd09ll coordinates, address lookup, GPS and a fix every
     * 10 000 ms. It does not start the client: onStart, the permission result and the 999 settings
     * return each call start afterwards.
     */
    private void initLocation() {
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        locationClient = new LocationClient(this);
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(10000);
        locationClient.setLocOption(option);
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
        // Replaced together with the client on each call. The 999 path stops the old helper before
        // calling this method.
        locationHelper = new LocationHelper(appContext);

    }

    /**
     * Sets the starting visibility of the back button, the divider and the info panel, and routes
     * the tab buttons to onClick. It also fetches /common/config and installs the back-button and
     * info-panel handlers.
     */
    private void initListeners() {
        backButton.setVisibility(View.GONE);
        viewDivider.setVisibility(View.VISIBLE);
        rlMapGroup.setVisibility(View.GONE);

        ivView.setOnClickListener(this);
        rlLayoutGroup.setOnClickListener(this);
        rlLayoutFound.setOnClickListener(this);
        rlRod.setOnClickListener(this);
        rlLayoutMy.setOnClickListener(this);
        rlLayoutActivity.setOnClickListener(this);
        rlLayoutMy.setClickable(true);
        rlLayoutFound.setClickable(true);
        rlLayoutGroup.setClickable(true);
        rlLayoutActivity.setClickable(true);
        ivLove.setOnClickListener(this);


        findViewById(R.id.iv_love).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return false;
            }
        });

        // The commission rate is stored as the number followed by a percent sign, e.g. 5 becomes
        // "5%". A non-zero status stores a fixed wording instead, so readers of
        // commissionRateBySend always find a string.
        ApiClient.getInstance().postWithCommonParams("/common/config", null, false, new RequestCallback2() {
            @Override
            public void Fail(String msg) {

            }

            @Override
            public void Success(String data) {
                Config config = JsonUtils.fromJson(data, Config.class);
                if (config.getHeader().getStatus() == 0) {
                    AppConfig.put("commissionRateBySend", config.getData().getCommissionRateBySend() + "%", true);
                } else {
                    AppConfig.put("commissionRateBySend", "一定比例", true);
                }
            }
        });

        // Leaves map-browsing mode. baiduMap.clear() removes every overlay, the range circle
        // included, which is why the circle is redrawn right after. groupOverlays is emptied first
        // so that it does not keep references to removed markers.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cardViewPager.show();

                groupOverlays.clear();
                baiduMap.clear();
                drawLocationCircle(currentLatLng, lbsRedRange);
                ivData.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                vwView.setVisibility(View.VISIBLE);

                titleWidget.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                viewDivider.setVisibility(View.VISIBLE);
                rlGroup.setVisibility(View.GONE);
                rlMapGroup.setVisibility(View.GONE);

                overviewMode = true;
            }
        });
        // Opens the team chat when the selected group is joined, otherwise its join page with the
        // member count, as the marker tap does.
        rlMapGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGroup.isJoined()) {
                    ChatLauncher.startTeamChat(appContext, selectedGroup.getId());
                    return;
                }

                Intent intent = new Intent(appContext, GroupcanActivity.class);
                intent.putExtra("groupId", selectedGroup.getId());
                intent.putExtra("number", selectedGroup.getMemberCnt());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the trusted-user id list and stores it in AppConfig as a map from each id to true,
     * so lookups are a containsKey check. A non-zero status shows the server message in a dialog.
     */
    private void loadTrustedUsers() {
        ApiClient.getInstance().postWithCommonParams("/user/trusted", null, false, new RequestCallback2() {
            @Override
            public void Fail(String msg) {

            }

            @Override
            public void Success(String data) {
                Response response = JsonUtils.fromJson(data, Response.class);

                if (response.getHeader().getStatus() == 0) {
                    Map<String, Boolean> trustedUsers = new HashMap<>();
                    List<String> ids = (List<String>) response.getData();

                    for (String id : ids) {
                        trustedUsers.put(id, true);
                    }

                    AppConfig.put("TRUSTED_USER", trustedUsers, false);
                } else {
                    DialogUtils.show(appContext, "提示", response.getHeader().getMsg());
                }
            }
        });
    }

    /**
     * Posts the installed version, platform and channel to /state. Any server version name that
     * differs from the installed one opens a dialog, forced or optional depending on the
     * isForceUpdate flag, e.g. 1.3 against installed 1.2. An identical name returns quietly.
     */
    private void checkAppVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("versionApp", appVersion);
        params.put("appversion", appVersion);
        params.put("appType", "android");
        // AppConfig.get("CHANNEL") is dereferenced without a check, so a CHANNEL entry must exist
        // before this runs. onCreate reads the same entry earlier.
        params.put("channel", AppConfig.get("CHANNEL").toString());
        ApiClient.getInstance().postWithHeaders("/state", params, null, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                Gson gson = new Gson();
                SsateData ssateData = gson.fromJson(data, SsateData.class);

                SsateData.HeaderBean header = ssateData.getHeader();
                if (header.getStatus() == 0) {
                    SsateData.VersionInfoBean versionInfo = ssateData.getVersionInfo();

                    if (versionInfo != null) {
                        newVersionName = versionInfo.getVersionApp();
                        updateUrl = versionInfo.getVersionUrl();
                        forceUpdate = versionInfo.isIsForceUpdate();

                        if (newVersionName.equals(appVersion)) {
                            return;
                        }

                        if (forceUpdate) {
                            showForceUpdateDialog();
                        } else {
                            showNewVersionDialog();
                        }
                    }
                } else {
                    DialogUtils.show(MainActivity.this, "提示", header.getMsg());
                }
            }
        });
    }

    /**
     * Posted to the UI thread because checkAppVersion's callback calls it. The dialog cannot be
     * cancelled by back or an outside tap, so the user must pick a button. The download button
     * opens updateUrl in a browser.
     */
    private void showNewVersionDialog() {
        runOnUiThread(new Runnable() {
            private AlertDialog.Builder builder;

            @Override
            public void run() {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("发现新版本:" + newVersionName);
                builder.setCancelable(false);
                builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setData(Uri.parse(updateUrl));
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Same dialog as the optional one but with only the download button. Its handler launches the
     * browser and calls builder.show() again, so a fresh copy of the dialog reappears and the
     * prompt stays up.
     */
    private void showForceUpdateDialog() {
        runOnUiThread(new Runnable() {
            private AlertDialog.Builder builder;

            @Override
            public void run() {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("发现新版本:" + newVersionName);
                builder.setCancelable(false);
                builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setData(Uri.parse(updateUrl));
                        startActivity(intent);
                        builder.show();
                    }
                });
                builder.show();
            }
        });
    }

    private PopupWindow sharePopup;

    /**
     * Shows a full-screen overlay and halves the window alpha. The dismiss listener and both close
     * handlers restore alpha 1.0. Tapping rl_duo_delt stores ADAPTER "0", which stops the map tab
     * from showing the overlay again.
     */
    private void showSharePopup() {
        View contentView = LayoutInflater.from(appContext).inflate(R.layout.popupdow_shares, null, false);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                setWindowAlpha(MainActivity.this, 1.0f);
            }
        });
        setWindowAlpha(this, 0.5f);
        ImageView imClose = contentView.findViewById(R.id.im_duo);
        RelativeLayout relativeLayout = contentView.findViewById(R.id.rl_duo_delt);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        imClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                sharePopup.dismiss();
                setWindowAlpha(MainActivity.this, 1.0f);
            }
        });
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                sharePopup.dismiss();
                setWindowAlpha(MainActivity.this, 1.0f);
                AppConfig.put("ADAPTER", "0", true);

            }
        });

    }

    /**
     * Stores the version name in appVersion and writes the header values (app version, OS, OS
     * release, device model, API version) into AppConfig. The single return gives null, so callers
     * read appVersion instead of the result.
     */
    public String readAppVersion(Context context) {

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            AppConfig.put("appversion", appVersion, true);
            AppConfig.put("os", "Android", true);
            AppConfig.put("osversion", Build.VERSION.RELEASE, true);
            AppConfig.put("company", Build.MODEL, true);
            AppConfig.put("device", Build.MODEL, true);
            AppConfig.put("api-version", "v1.0.0", true);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean permitPwdLogin;

    /**
     * Reads whether password login is allowed and stores it. It then opens LogActivity with code
     * 9811 when there is no authorization, or logs in to NIM with the stored IM account and token.
     */
    public void loadPermitPwdLogin() {
        ApiClient.getInstance().get("/user/permitPwdLogin", false, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                Gson gson = new Gson();
                PwdData pwdData = gson.fromJson(data, PwdData.class);

                if (pwdData.getHeader().getStatus() == 0) {
                    PwdData.DataBean dataBean = pwdData.getData();
                    permitPwdLogin = dataBean.isPermitPwdLogin();
                    AppConfig.put("permitPwdLogin", permitPwdLogin, true);
                }

                if (authorization == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplication(), LogActivity.class);
                            startActivityForResult(intent, 9811);
                        }
                    });
                } else {
                    // After login the tabs are made clickable and the recommended group and
                    // trusted users are requested. performClick on the group tab then runs onClick
                    // as if tapped, which sets currentTab 0 and shows the message fragment.
                    NimUIKit.login(new LoginInfo(AppConfig.get("IM_ACCID").toString(), AppConfig.get("IM_TOKEN").toString()), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            rlLayoutGroup.setClickable(true);
                            rlLayoutFound.setClickable(true);
                            rlLayoutMy.setClickable(true);
                            rlLayoutActivity.setClickable(true);
                            loadRecommendGroup();
                            loadTrustedUsers();
                            rlLayoutGroup.performClick();
                            Intent intent = getIntent();
                            // A "jump" bundle, which onResume forwards after a WeChat login, names
                            // a session to open. Its sessionType must be a decimal string, since
                            // parseInt throws on null or other text. Type 3 switches to the "my"
                            // tab and opens the message list.
                            Bundle jump = intent.getBundleExtra("jump");
                            if (jump != null) {
                                int sessionType = Integer.parseInt(jump.getString("sessionType"));
                                String sessionId = jump.getString("sessionId");
                                if (sessionType == SessionTypeEnum.Team.getValue()) {
                                    ChatLauncher.startTeamChat(appContext, sessionId);
                                } else if (sessionType == SessionTypeEnum.P2P.getValue()) {

                                    ChatLauncher.startP2PChat(appContext, sessionId);
                                } else if (sessionType == 3) {
                                    rlLayoutMy.performClick();
                                    Intent mainIntent = new Intent(MainActivity.this, MessageActivty.class);
                                    startActivity(mainIntent);
                                }
                            }
                            RecentSessionManager.notifyChanged(1);
                        }

                        @Override
                        public void onFailed(int code) {
                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
                }
            }
        });
    }

    /**
     * The request uses the latitude and longitude fields, not the parameters of the same names. On
     * status 0 it rebuilds mapGroups with zIndex 0, 1, 2 … in response order. It then resets to
     * hiding joined groups, draws the markers and writes the hidden count into the hint, e.g. 5
     * groups with 2 joined give 3 markers and a count of 2.
     */
    public void loadLbsGroups(double longitude, double latitude, boolean fromlocal) {
        Map<String, Object> params = new HashMap<>();
        params.put("lng", String.valueOf(this.longitude));
        params.put("lat", String.valueOf(this.latitude));
        params.put("city", province + " " + city + " " + district);

        ApiClient.getInstance().postWithCommonParams("/im/group/lbsGroup", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        ShowData showData = gson.fromJson(data, ShowData.class);

                        // The status is converted with Integer.valueOf, so it must be numeric text
                        // or a number.
                        int status = Integer.valueOf(showData.getHeader().getStatus());
                        if (status == 0) {
                            mapGroups.clear();
                            int factor = 0;
                            int count = 0;

                            for (ShowData.DataBean bean : showData.getData()) {
                                MapGroup group = new MapGroup();
                                group.setId(bean.getGroupId());
                                group.setName(bean.getName());
                                group.setIntro(bean.getIntro());
                                group.setPhotoUrl(bean.getPhotoUrl());
                                group.setOwnerName(bean.getOwnerName());
                                group.setMemberCnt(bean.getMemberCnt());
                                group.setLat(bean.getLat());
                                group.setLng(bean.getLng());
                                group.setJoined(bean.isIsJoined());
                                group.setzIndex(factor++);

                                mapGroups.add(group);
                                if (group.isJoined()) {
                                    count ++;
                                }
                            }

                            showAllGroups = false;
                            showMapGroups(mapGroups);
                            tvTview.setText("温馨提示：帮您隐藏了"+count+"个已加入的群");
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies the alpha to the window attributes and sets FLAG_DIM_BEHIND. showSharePopup passes
     * 0.5 to dim the screen and 1.0 to restore it.
     */
    public void setWindowAlpha(Activity activity, float f) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Used for scanned text without a type parameter: the whole text is sent as the request
     * address. A reply that fails to parse or has no header gets the unrecognized-code toast.
     * Status 0 stores the text under "result" and opens PickActivity with it, and any other status
     * shows the server message.
     */
    public void openPickUrl(final String url) {
        ApiClient.getInstance().postWithCommonParams(url, null, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(data);

                        Gson gson = new Gson();
                        PickData pickData = null;
                        try {
                            pickData = gson.fromJson(data, PickData.class);
                        } catch (JsonSyntaxException e) {
                            Logger.error(e.getMessage());
                        }
                        if (pickData == null || pickData.getHeader() == null) {
                            ToastUtil.show(MainActivity.this, "未识别的二维码");
                            return;
                        }
                        if (pickData.getHeader().getStatus() == 0) {
                            AppConfig.put("result", url, false);
                            Intent response = new Intent(getApplication(), PickActivity.class);
                            response.putExtra("url", url);
                            startActivity(response);
                        } else {
                            ToastUtil.show(MainActivity.this, pickData.getHeader().getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the card group ids with type "card". The reply's counts are copied onto the matching
     * cards by group id, and the pager is rebuilt. For example, cards A and B with counts for B=3
     * give B a red count of 3 while A keeps its own.
     */
    public void loadGroupRedCounts(final List<String> allIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("listGroupId", allIds);
        params.put("type", "card");

        ApiClient.getInstance().postWithCommonParams("/group-red-count/group-red-count-byid", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                Gson gson = new Gson();
                CountGroup countGroup = gson.fromJson(data, CountGroup.class);
                // Parsed and stored on the callback's thread. Only the matching and
                // setupCardPager, which touch views, are posted to the UI thread.
                groupRedCounts = countGroup.getData();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (groupCards!=null&&groupRedCounts!=null) {
                            for (int i = 0; i < groupCards.size(); i++) {
                                for (int j = 0; j < groupRedCounts.size(); j++) {
                                    if (groupCards.get(i).getGroupId().equals(groupRedCounts.get(j).getGroup_id())) {
                                        GroupCan.DataBean dataBean = groupCards.get(i);
                                        dataBean.setRedCount(groupRedCounts.get(j).getCount());
                                    }
                                }
                            }
                        }
                        setupCardPager();
                    }
                });
            }
        });
    }

    /**
     * 移动到自己的位置
     */
    public void moveToMyLocation() {
        // Only pans: the zoom stays unchanged. Before the first fix the point is 0,0.
        LatLng location = new LatLng(latitude, longitude);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(location);
        baiduMap.setMapStatus(update);
    }

    /**
     * Asks the server to join the group. On success the reply is parsed twice: with Gson for the
     * header and group id, and with org.json for the raw data object. A validate field in the data
     * is shown in a dialog instead of opening the chat, and a non-zero status shows its message as
     * a toast.
     */
    public void joinGroup(String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        ApiClient.getInstance().postWithCommonParams("/im/group/join", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                runOnUiThread(new Runnable() {
                    private String groupId;
                    private JSONObject extra;

                    @Override
                    public void run() {
                        Logger.info(data);
                        Gson gson = new Gson();
                        GroupData groupData = gson.fromJson(data, GroupData.class);

                        try {
                            // When data is missing or not an object the JSONException is caught,
                            // extra stays null and the chat opens directly.
                            extra = new JSONObject(data).getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Header header = groupData.getHeader();
                        if (header.getStatus() == 0) {
                            groupId = groupData.getData().getGroupId();

                            if (extra != null && extra.has("validate")) {
                                String validate = "";
                                try {
                                    validate = extra.getString("validate");
                                } catch (JSONException e) {
                                }
                                DialogUtils.show(MainActivity.this, "提示", validate);
                            } else {
                                ChatLauncher.startTeamChat(MainActivity.this, groupId);
                            }
                        } else {
                            Toast.makeText(appContext, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the card groups for the current point. Status -10 opens LogActivity and stops. An
     * empty list only logs and leaves the pager as it was. Otherwise the group ids go to
     * loadGroupRedCounts, whose reply rebuilds the pager.
     */
    public void loadCardGroups() {
        Map<String, Object> params = new HashMap<>();
        params.put("lng", String.valueOf(longitude));
        params.put("lat", String.valueOf(latitude));
        params.put("city", province + " " + city + " " + district);

        ApiClient.getInstance().postWithCommonParams("/im/group/cardGroup", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                Gson gson = new Gson();
                GroupCan canData = gson.fromJson(data, GroupCan.class);
                if (canData.getHeader().getStatus() == -10) {
                    Intent response = new Intent(getApplication(), LogActivity.class);
                    startActivity(response);
                    return;
                }
                groupCards = canData.getData();

                final int count=groupCards.size();
                groupCards.equals("");
                if (groupCards.size() == 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("卡片数据为空",String.valueOf(count));

                        }
                    });
                    return;
                }
                // Only the list of group ids is passed on. The index list is filled alongside it
                // but not sent.
                List<String> allIds = new ArrayList<>();
                List<String> allIds2 = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    allIds.add(String.valueOf(i));
                    allIds2.add(groupCards.get(i).getGroupId());
                }

                loadGroupRedCounts(allIds2);
            }
        });
    }

    /**
     * 获取推荐群
     */
    public void loadRecommendGroup() {
        // Asks for a recommended group after each NIM login. A user already in it gets the team
        // chat, and otherwise the group is joined through joinGroup. An empty group id stops
        // without joining, and a non-zero status shows the server message.
        ApiClient.getInstance().postWithCommonParams("/gb/group/getRecommendGroup", null, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                final GroupRecommend recommend = JsonUtils.fromJson(data, GroupRecommend.class);
                final GroupRecommend.HeaderBean header = recommend.getHeader();
                header.getStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (header.getStatus() == 0) {
                            GroupRecommend.DataBean dataBean = recommend.getData();
                            // once for this screen: every NIM login (each tap on a tab) asks again
                            if (dataBean != null && !recommendOpened) {
                                recommendOpened = true;
                                boolean inGroup = dataBean.isInGroup();
                                if (inGroup) {
                                    ChatLauncher.startTeamChat(getApplication(), dataBean.getGroupId());
                                } else {
                                    if (dataBean.getGroupId().equals("")){
                                        return;
                                    }
                                    joinGroup(dataBean.getGroupId());
                                }
                            }
                        } else {
                            Toast.makeText(appContext, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private LocationHelper locationHelper;
    private TextView tvNearbyCount;
    private ImageView ivRichMan;
    private ImageView ivScanQr;
    private ImageView ivView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public String getParentData() {
        return addrStr;
    }

    /**
     * Initializes location only when coarse location, external write, camera and phone state are
     * all granted. Otherwise it shows a toast and requests all four with code 100. The result
     * handler checks only the first entry, coarse location, before initializing and starting the
     * client.
     */
    public void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        } else {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
        }
    }

    //判断是否联网
    public void loginIfOnline() {
        // Logs in to NIM only when an active network is available; otherwise it shows a toast. On
        // success it enables the tabs and requests the recommendation and trusted users, like the
        // other login paths, but without a tab click or jump handling.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
          NimUIKit.login(new LoginInfo(AppConfig.get("IM_ACCID").toString(), AppConfig.get("IM_TOKEN").toString()), new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    rlLayoutGroup.setClickable(true);
                    rlLayoutFound.setClickable(true);
                    rlLayoutMy.setClickable(true);
                    rlLayoutActivity.setClickable(true);
                    loadRecommendGroup();
                    loadTrustedUsers();
                    RecentSessionManager.notifyChanged(1);
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        } else {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private RelativeLayout rlGroup;

    /**
     * Fetches a pending activity the user joined and, when data is present, fills typeTip and
     * targetUrl and shows the activity dialog. The inner runOnUiThread is called from the UI
     * thread, where it runs at once.
     */
    public void loadPrejoinActivity() {
        ApiClient.getInstance().postWithCommonParams("/activity/prejoin/get", null, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String json) {
                Logger.info(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        ActivityData activityData = gson.fromJson(json, ActivityData.class);

                        final ActivityData.DataBean data = activityData.getData();
                        if (data == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                typeTip = data.getTypeTip();
                                targetUrl = data.getTargetUrl();
                                showActivityDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shared by the login and activity dialogs; each show replaces the reference. onDestroy
     * dismisses whichever was created last.
     */
    Dialog popupDialog;

    /**
     * Shows the full-height login dialog, whose buttons are wired when the runnable runs. The
     * WeChat button sends an auth request with scope snsapi_userinfo when the WeChat app is
     * installed. onResume later exchanges the code that AppConfig holds under wxCode. The two text
     * links open privacy pages in WebViewActivity.
     */
    public void showLoginDialog() {
        popupDialog = new Dialog(appContext, R.style.edit_AlertDialog_style);
        popupDialog.setContentView(R.layout.login_popw);
        Window window = popupDialog == null ? null : popupDialog.getWindow();
        if (popupDialog != null && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button wxLogin = popupDialog.findViewById(R.id.im_weixin);
                TextView tvForgetPwd = popupDialog.findViewById(R.id.tv_user);
                TextView tvPwdLogin = popupDialog.findViewById(R.id.tv_yinsi);
                wxLogin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean installed = MyApp.wxApi.isWXAppInstalled();
                        if (installed) {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "sampleapp";
                            MyApp.wxApi.sendReq(req);
                        } else {
                            Toast.makeText(MainActivity.this, "您还未安装微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                tvForgetPwd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "http://www.site-one.example/Privacy.html");
                        startActivity(intent);
                    }
                });
                tvPwdLogin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "http://www.site-two.example/Privacy.html");
                        startActivity(intent);
                    }
                });
                // Touches outside the dialog are ignored, and the window is placed 40 pixels down.
                // onWindowAttributesChanged applies the edited attributes to the dialog that is
                // already showing.
                popupDialog.show();
                popupDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                popupDialog.onWindowAttributesChanged(params);
            }
        });
    }

    private String typeTip;
    private String targetUrl;

    /**
     * Asks whether to open the activity named by typeTip. Confirming opens targetUrl in
     * WebViewActivity, and both buttons close the dialog. Both fields must be set first, which
     * loadPrejoinActivity does just before calling.
     */
    public void showActivityDialog() {
        popupDialog = new Dialog(appContext, R.style.edit_AlertDialog_style);
        popupDialog.setContentView(R.layout.activity_popw);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvSure = popupDialog.findViewById(R.id.sure);
                TextView tvTips = popupDialog.findViewById(R.id.tips);
                TextView tvCancel = popupDialog.findViewById(R.id.cancel);
                tvTips.setText("系统检测到您参加了“" + typeTip + "”您是否需要立刻进入活动页面？");
                tvSure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("url", targetUrl);
                        intent.setClass(MainActivity.this, WebViewActivity.class);
                        startActivity(intent);
                        popupDialog.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupDialog.dismiss();
                    }
                });
                popupDialog.show();
                popupDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                popupDialog.onWindowAttributesChanged(params);
            }
        });
    }

    /**
     * Called first in onCreate. On status 0 it publishes the system config to MyApp.systemConfig
     * and takes the red-packet range for the circle, so circles drawn before the reply use radius
     * 0.
     */
    public void loadSystemConfig() {
        ApiClient.getInstance().postWithCommonParams("/system/load", null, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {

            }

            @Override
            public void Success(final String json) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(json);
                        Gson gson = new Gson();
                        Judata judata = gson.fromJson(json, Judata.class);
                        if (judata.getHeader().getStatus() == 0) {
                            Judata.DataBean data = MyApp.systemConfig = judata.getData();
                            lbsRedRange = data.getLbsRedEnvelopeRange();
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives each fix of locationClient. Only the first fix after the user has an Authorization
     * entry drives the screen. Every fix refreshes the location entries in AppConfig.
     */
    public class LocationListener implements BDLocationListener {
        private boolean firstFix = true;

        public LocationListener() {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // firstFix stays true while Authorization is absent, so the fix handled here is the
            // first one received with credentials present. Later fixes skip this block and never
            // move the map or reload.
            if (firstFix && AppConfig.contains("Authorization")) {
                firstFix = false;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // The coordinates are also saved as text in two separate preference files, each
                // under a key of the same name.
                SharedPreferences preferences1 = getSharedPreferences("mLatitude", MODE_PRIVATE);
                preferences1.edit().putString("mLatitude", latitude + "").commit();
                SharedPreferences preferences2 = getSharedPreferences("mLongitude", MODE_PRIVATE);
                preferences2.edit().putString("mLongitude", longitude + "").commit();

                currentLatLng = new LatLng(latitude, longitude);
                LatLng cenpt = new LatLng(latitude, longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);

                baiduMap.setMapStatus(u);
                addrStr = location.getAddrStr();    //获取详细地址信息
                String country = location.getCountry();    //获取国家
                province = location.getProvince();    //获取省份
                district = location.getDistrict();    //获取地区
                String cityCode = location.getCityCode();    //获取城市编码

                city = location.getCity();
                String coorType = location.getCoorType();
                Log.e("经度 ：", "" + latitude);
                Log.e("纬度", "" + longitude);
                Log.e("省信息：", "" + province);
                Log.e("城区信息：", "" + district);
                Log.e("城市编码：", "" + cityCode);
                Log.e("您当前为：", "" + city);
                Log.e("您当前coorType：", "" + coorType);
                Log.e("您当前的位置为：", "" + location.getAddrStr());
                tvNearbyCount.setText(nearbyCount + "");
                // The circle, the card load and the activity check all need the coordinates just
                // stored, so they come after them. The local broadcast then announces
                // LOCATION_ACTION to other listeners.
                drawLocationCircle(cenpt, lbsRedRange);
                loadCardGroups();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPrejoinActivity();

                    }
                });

                Intent intent = new Intent(MyApp.LOCATION_ACTION);
                broadcastManager.sendBroadcast(intent);

            }
            String cit = location.getDistrict();

            // A fix without a district is stored as the text "0" in every field. The map tab reads
            // LNG "0", or a missing LNG, as having no location and offers the location settings. A
            // usable fix stores LNG as a number.
            if (cit != null) {
                AppConfig.put("LNG", location.getLongitude(), false);
                AppConfig.put("LAT", location.getLatitude(), false);
                AppConfig.put("CITY", location.getCity(), false);
                AppConfig.put("ADDR", location.getAddrStr(), false);
                AppConfig.put("PROVINCE", location.getProvince(), false);
                AppConfig.put("DISTRICT", location.getDistrict(), false);
            } else {
                AppConfig.put("LNG", "0", false);
                AppConfig.put("LAT", "0", false);
                AppConfig.put("CITY", "0", false);
                AppConfig.put("ADDR", "0", false);
                AppConfig.put("PROVINCE", "0", false);
                AppConfig.put("DISTRICT", "0", false);
            }


        }
    }

    private int lbsRedRange;

    /**
     * Refreshes the unread badges when the broadcast's type carries a team, P2P or unread-notice
     * flag. A missing type extra reads as 0.
     */
    class ImReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);

            if (RecentSessionManager.hasTeamFlag(type)
                    || RecentSessionManager.hasP2pFlag(type)
                    || RecentSessionManager.hasUnreadNoticeFlag(type)) {
                updateUnreadBadges();
            }
        }
    }

    /**
     * Every branch runs inside one try block whose catch prints and swallows the exception, so a
     * failing handler leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 999 returns from the location settings screen. The old client and helper are
            // stopped and unregistered, then new ones are built and started so they pick up the
            // changed setting.
            if (requestCode == 999) {
                if (locationClient != null) {
                    locationClient.stop();
                    locationClient.unRegisterLocationListener(locationListener);
                    locationHelper.stop();
                }
                initLocation();
                locationClient.start();
                locationHelper.start();
            }
            // Code 9811 returns from LogActivity. NIM login is attempted with whatever IM account
            // and token AppConfig holds, whatever the result code.
            if (requestCode == 9811) {

                NimUIKit.login(new LoginInfo(AppConfig.get("IM_ACCID").toString(), AppConfig.get("IM_TOKEN").toString()), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        rlLayoutGroup.setClickable(true);
                        rlLayoutFound.setClickable(true);
                        rlLayoutMy.setClickable(true);
                        rlLayoutActivity.setClickable(true);
                        loadRecommendGroup();
                        loadTrustedUsers();
                        RecentSessionManager.notifyChanged(1);
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.e("IM", "onFailed: " + code);

                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.e("IM", "onException: ", exception);

                    }
                });

            }
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);

                homeFragment.uploadPickedImage(resultUri);

            }
            // Code 400 starts MainActivity again, whatever the result code.
            if (requestCode == 400) {

                Intent intentm = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(intentm);

            }
            // Code 103 returns from the scanner. result_type 1 carries text: without a type
            // parameter it goes to openPickUrl; with type=1 and accid it opens that user's page;
            // with type=2 and groupid it joins the group, e.g. type=2&groupid=g7 joins g7.
            // Anything else shows the unrecognized-code toast, and result_type 2 reports a
            // decoding failure.
            if (requestCode == 103) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    int qrKind = -1;
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        String stringExtra = bundle.getString("result_string");
                        Map<String, String> urlParams = UrlParser.parse(stringExtra);
                        String type = null;
                        if (urlParams.containsKey("type")) {
                            type = urlParams.get("type");
                        }

                        if (type == null) {
                            openPickUrl(stringExtra);
                            return;
                        }

                        switch (type) {
                            case "1":
                                qrKind = 0;
                                break;
                            case "2":
                                qrKind = 1;
                                break;
                            default:
                                break;
                        }

                        switch (qrKind) {
                            case 0:
                                if (urlParams.containsKey("accid")) {
                                    String accid = urlParams.get("accid");
                                    Intent intenthome = new Intent(getApplication(), HomeActivity.class);
                                    intenthome.putExtra("accId", accid);
                                    startActivity(intenthome);
                                    return;
                                }
                                break;
                            case 1:
                                if (urlParams.containsKey("groupid")) {
                                    String groupId = urlParams.get("groupid");
                                    joinGroup(groupId);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        ToastUtil.show(this, "未识别的二维码");
                        return;
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each tap sets currentTab before updating the badges, hides the other fragments and sets the
     * icon states. It then adds the tab's fragment on its first tap or shows it on later taps. The
     * transaction is committed once at the end.
     */
    @Override
    public void onClick(View v) {
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.rl_layout_my:
                // The "my" tab: logs in again when online and hides the map and both map buttons.
                currentTab = 3;

                loginIfOnline();
                updateUnreadBadges();

                hideFragment(messageFragment, fragmentTransaction);
                hideFragment(homeFragment, fragmentTransaction);
                hideFragment(activityFragment, fragmentTransaction);
                hideFragment(counterFragment, fragmentTransaction);
                titleWidget.setVisibility(View.GONE);
                ivHongbaoDitu.setVisibility(View.GONE);
                ivQunDitu.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);

                imFound.setVisibility(View.GONE);
                imFounds.setVisibility(View.GONE);
                imGroup.setVisibility(View.GONE);
                imActivity.setVisibility(View.GONE);
                tvMineImage.setVisibility(View.GONE);
                tvWo.setVisibility(View.GONE);

                tvMessageImage.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
                ivOrderImage.setVisibility(View.VISIBLE);
                tvHuo.setVisibility(View.VISIBLE);
                tvHomeImage.setVisibility(View.VISIBLE);
                tvFa.setVisibility(View.VISIBLE);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();

                    fragmentTransaction.add(R.id.content_layout, mineFragment);
                } else {
                    currentFragment = mineFragment;
                    fragmentTransaction.show(mineFragment);
                }

                break;
            case R.id.rl_layout_activity:
                currentTab = 2;

                // The global broadcast is picked up by myReceiver, which onCreate registers for
                // this action on the application context.
                sendBroadcast(new Intent("HL_MESSAGE_RECEIVE"));
                updateUnreadBadges();

                hideFragment(counterFragment, fragmentTransaction);
                hideFragment(homeFragment, fragmentTransaction);
                hideFragment(mineFragment, fragmentTransaction);
                hideFragment(messageFragment, fragmentTransaction);
                titleWidget.setVisibility(View.VISIBLE);
                titleWidget.setTitle("活动");
                mapView.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                imFound.setVisibility(View.GONE);
                imFounds.setVisibility(View.GONE);
                imGroup.setVisibility(View.GONE);
                imActivity.setVisibility(View.VISIBLE);
                imHome.setVisibility(View.GONE);
                imHomes.setVisibility(View.GONE);
                ivOrderImage.setVisibility(View.GONE);

                tvHuo.setVisibility(View.GONE);
                tvHomeImage.setVisibility(View.VISIBLE);
                tvFa.setVisibility(View.VISIBLE);
                tvMessageImage.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);

                tvMineImage.setVisibility(View.VISIBLE);
                tvWo.setVisibility(View.VISIBLE);

                if (activityFragment == null) {
                    activityFragment = new ActivityFragment();
                    fragmentTransaction.add(R.id.content_layout, activityFragment);
                } else {
                    currentFragment = activityFragment;
                    fragmentTransaction.show(activityFragment);
                }
                break;
            case R.id.rl_layout_group:
                currentTab = 0;
                updateUnreadBadges();

                hideFragment(homeFragment, fragmentTransaction);
                hideFragment(mineFragment, fragmentTransaction);
                hideFragment(counterFragment, fragmentTransaction);
                hideFragment(activityFragment, fragmentTransaction);
                titleWidget.setVisibility(View.GONE);

                mapView.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);

                imGroup.setVisibility(View.GONE);
                imActivity.setVisibility(View.GONE);
                imHome.setVisibility(View.GONE);
                imHomes.setVisibility(View.GONE);

                tvHomeImage.setVisibility(View.GONE);
                tvFa.setVisibility(View.GONE);
                tvMessageImage.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
                tvWo.setVisibility(View.VISIBLE);
                tvMineImage.setVisibility(View.VISIBLE);
                ivOrderImage.setVisibility(View.VISIBLE);
                tvHuo.setVisibility(View.VISIBLE);
                tvGroup.setVisibility(View.VISIBLE);
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.content_layout, messageFragment);
                } else {
                    currentFragment = messageFragment;
                    fragmentTransaction.show(messageFragment);
                }
                // While the radius markers are shown the card groups are not reloaded, and only
                // the NIM login runs.
                if (showMarkersFlag) {
                    loginIfOnline();
                } else {
                    loadCardGroups();
                    loginIfOnline();
                }
                break;
            case R.id.rl_layout_found:
                boolean presence;
                String isPre;
                // The share overlay shows on every visit to the map tab until its button stores
                // ADAPTER "0". A WeChat login stores "1", which brings it back.
                if (!AppConfig.contains("ADAPTER")) {
                    isPre = "";
                } else {
                    isPre = AppConfig.get("ADAPTER").toString();
                }
                if (!"0".equals(isPre)) {
                    showSharePopup();
                }
                Log.e("蒙层", isPre);
                currentTab = 1;
                updateUnreadBadges();

                // The settings dialog appears only when neither the GPS nor the network provider
                // is enabled and no usable location is stored. Returning from settings arrives in
                // onActivityResult as code 999.
                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                presence = service.isProviderEnabled(LocationManager.GPS_PROVIDER) || service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!presence) {
                    if (!AppConfig.contains("LNG") || "0".equals(AppConfig.get("LNG"))) {
                        DialogUtils.showConfirmDialog(this, "提示", "查看您身边的群，需要开启定位服务。", "立刻开启", "取消", new DialogUtils.DialogListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 999);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
                sendBroadcast(new Intent("HL_MESSAGE_RECEIVE"));
                hideFragment(messageFragment, fragmentTransaction);
                hideFragment(homeFragment, fragmentTransaction);
                hideFragment(mineFragment, fragmentTransaction);
                hideFragment(activityFragment, fragmentTransaction);
                titleWidget.showTitleBar();
                titleWidget.setVisibility(View.VISIBLE);
                ivHongbaoDitu.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
                imFound.setVisibility(View.GONE);
                imFounds.setVisibility(View.GONE);
                imGroup.setVisibility(View.VISIBLE);
                imActivity.setVisibility(View.GONE);
                imHome.setVisibility(View.GONE);
                imHomes.setVisibility(View.GONE);

                tvMessageImage.setVisibility(View.GONE);
                tvGroup.setVisibility(View.GONE);
                ivOrderImage.setVisibility(View.VISIBLE);
                tvHuo.setVisibility(View.VISIBLE);
                tvHomeImage.setVisibility(View.VISIBLE);
                tvFa.setVisibility(View.VISIBLE);
                tvMineImage.setVisibility(View.VISIBLE);
                tvWo.setVisibility(View.VISIBLE);
                if (counterFragment == null) {
                    counterFragment = new ConterFragment();
                    fragmentTransaction.add(R.id.content_layout, counterFragment);

                    loadCardGroups();
                    loginIfOnline();
                } else {
                    currentFragment = counterFragment;
                    fragmentTransaction.show(counterFragment);
                    loadCardGroups();
                    loginIfOnline();
                }
                break;
            // The three home entries share one branch. The home fragment receives the location
            // once, at creation, so a first tap before the first fix gives it 0 coordinates and a
            // null city and address.
            case R.id.rl_rod:
            case R.id.iv_view:
            case R.id.iv_love:
                hideFragment(messageFragment, fragmentTransaction);
                hideFragment(mineFragment, fragmentTransaction);
                hideFragment(activityFragment, fragmentTransaction);
                hideFragment(counterFragment, fragmentTransaction);
                titleWidget.setVisibility(View.GONE);
                ivHongbaoDitu.setVisibility(View.GONE);
                ivQunDitu.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    Bundle lbsBundle = new Bundle();
                    lbsBundle.putString("lng", longitude + "");
                    lbsBundle.putString("lat", latitude + "");
                    lbsBundle.putString("city", city);
                    lbsBundle.putString("location", addrStr);
                    homeFragment.setArguments(lbsBundle);
                    fragmentTransaction.add(R.id.content_layout, homeFragment);
                } else {
                    currentFragment = homeFragment;
                    fragmentTransaction.show(homeFragment);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadSystemConfig runs before anything else so that the range for the circle can arrive
        // early.
        super.onCreate(savedInstanceState);
        loadSystemConfig();
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // The Baidu SDK has to be initialized before setContentView inflates the map view.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        SoftKeyboardAdjuster.attach(this);
        if (AppConfig.contains("Authorization")) {
            authorization = AppConfig.get("Authorization").toString();
            imAccid = AppConfig.get("IM_ACCID").toString();
        }
        // Stored account values are read from separate preference files, each under a key equal to
        // its file name. Missing entries read as empty strings.
        SharedPreferences spImAccid = this.getSharedPreferences("im_accid", Context.MODE_PRIVATE);
        imAccidPref = spImAccid.getString("im_accid", "");
        SharedPreferences spAppToken = this.getSharedPreferences("app_token", Context.MODE_PRIVATE);
        appToken = spAppToken.getString("app_token", "");
        SharedPreferences spMobile = this.getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = spMobile.getString("mobile", "");
        SharedPreferences spPhone = this.getSharedPreferences("phone", Context.MODE_PRIVATE);
        phone = spPhone.getString("phone", "");
        SharedPreferences spCode = this.getSharedPreferences("code", Context.MODE_PRIVATE);
        code = spCode.getString("code", "");
        appVersionPref = AppConfig.getString("appversion", "");
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HL_MESSAGE_RECEIVE");
        // Registered on the application context, so onDestroy unregisters through getApplication()
        // as well.
        getApplication().registerReceiver(myReceiver, intentFilter);
        int i = intentFilter.countActions();
        System.out.println(i);
        channel = AppConfig.get("CHANNEL").toString();
        // When the activity is not the task root and was started from the launcher, it finishes so
        // that the existing task is shown instead of a second copy.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // appContext must be set before bindViews, because getBroadcastManager passes it to
        // LocalBroadcastManager.
        appContext = this;
        readAppVersion(appContext);


        // requestPermissions does not wait for the answer. On a first run the check below still
        // finds the permission missing, so imei stays null for this launch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

        // 获取设备的唯一标识码
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        imei = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : null;
        if (imei != null) {
            AppConfig.put("imei", imei, true);
        }
        // bindViews runs before the login check, so baiduMap exists even when the method returns
        // for the login dialog. onStart and onStop then find locationClient null and stop there.
        bindViews();

        // Without authorization only the login dialog is shown. Version check, NIM login, map
        // buttons, listeners, fragments and location are all skipped until the WeChat path
        // restarts the activity with credentials.
        if (authorization == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog();

                }


            });
            return;
        }
        checkAppVersion();
        // Its callback performs the NIM login, and after success it taps the group tab, so
        // fragmentManager must be assigned below before that reply can arrive.
        loadPermitPwdLogin();
        findTitleViews();
        setupMapButtons();

        titleWidget.bringToFront();


        initListeners();
        groupCards = new ArrayList<>();
        // Starts with an empty list, so the placeholder adapter shows until a red-count reply
        // rebuilds the pager.
        setupCardPager();

        tvText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), ItemActivity.class);
                startActivity(intent);
            }
        });
        // Show-all mode. showAllGroups is set before refreshGroupMarkers because the markers it
        // adds read the field for their visibility. The hint then reports zero hidden groups.
        tvBtton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllGroups = true;
                refreshGroupMarkers(showAllGroups);
                tvTview.setText("温馨提示：帮您隐藏了"+0+"个已加入的群");
                vvBtton.setVisibility(View.VISIBLE);
                tvBtton.setVisibility(View.GONE);
                rlMapGroup.setVisibility(View.GONE);
            }
        });

        // Back to hiding joined groups. The hidden count is recomputed from mapGroups, e.g. 2
        // joined of 5 gives 2.
        vvBtton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllGroups = false;
                refreshGroupMarkers(showAllGroups);
                int count=0;
                for (MapGroup group: mapGroups){
                    if(group.isJoined()){
                        count++;
                    }
                }
                tvTview.setText("温馨提示：帮您隐藏了"+count+"个已加入的群");
                vvBtton.setVisibility(View.GONE);

                tvBtton.setVisibility(View.VISIBLE);
                rlMapGroup.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.textView);
        findViewById(R.id.textView);

        findViewById(R.id.id_bn_getMyLocation);
        messageFragment = new MessageFragment();
        fragmentManager = getSupportFragmentManager();

        ivQunDitu.setVisibility(View.GONE);
        // The message fragment is placed with replace, so the first group-tab tap finds
        // messageFragment already created and only shows it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, messageFragment);
        fragmentTransaction.commit();
        // From API 23 permissions are granted at runtime, so they are checked first. Older
        // versions get them at install and initialize location directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        } else {
            initLocation();
        }
        if (authorization != null) {
            if (AppConfig.contains("mobile") && AppConfig.get("mobile") != null) {
                String Mbole = AppConfig.get("mobile").toString().trim();
                "".equals(Mbole);
            }

        }
        updateUnreadBadges();
        // A link that carries an accid opens that user's page, unless the id equals the user's own
        // IM account.
        if (AppConfig.contains("Authorization")) {
            Intent linkIntent = getIntent();
            Uri uri = linkIntent.getData();
            if (uri != null) {
                String accid = uri.getQueryParameter("accid");
                if (accid != null) {
                    String imAccid = AppConfig.contains("IM_ACCID") ? AppConfig.get("IM_ACCID").toString() : null;
                    if (accid.equals(imAccid)) {
                        return;
                    }
                    Intent intent = new Intent(getApplication(), HomeActivity.class);
                    intent.putExtra("accId", accid);
                    startActivity(intent);
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        // The dialog, the map view and both receivers are released here: the local receiver
        // through broadcastManager, the global one through the application context it was
        // registered on.
        super.onDestroy();
        if (popupDialog != null) {
            popupDialog.dismiss();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }


        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(imReceiver);
        if (myReceiver != null) {
            getApplication().unregisterReceiver(myReceiver);
        }
    }

    private long lastBackPressed = 0L;

    /**
     * Back exits only when pressed twice within 2000 ms. A press at 0 s shows a toast, one at 1.5
     * s finishes, and one at 2.5 s shows the toast again and restarts the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressed > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressed = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);//其余情况调用原方法
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TextureMapView needs the activity's pause and resume forwarded to it.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 from checkLocationPermission is handled, and only its first result, coarse
        // location, decides.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                    locationClient.start();   // onStart has passed already: the new client starts here
                } else {
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // A WeChat auth code left in AppConfig is exchanged for tokens with lng and lat 0 and
        // device headers. On success the new tokens replace the stored ones, the share overlay is
        // re-armed, and a new MainActivity is started carrying this intent's jump bundle while
        // this one finishes. The new onCreate then sees Authorization.
        if (AppConfig.contains("wxCode")) {
            Map<String, Object> params = new HashMap<>();
            params.put("code", AppConfig.get("wxCode"));
            params.put("lng", 0);
            params.put("lat", 0);
            Map<String, String> headers = new HashMap<>();
            headers.put("imei", imei);
            headers.put("appversion", appVersion);
            String phone = getSharedPreferences("mobile", MODE_PRIVATE).getString("mobile", "");
            headers.put("mobile", phone);
            headers.put("os", "Android");
            if (Build.VERSION.SDK != "") {
                headers.put("osversion", Build.VERSION.SDK);
            }
            headers.put("company", Build.MODEL);
            if (AppConfig.get("CHANNEL").toString() != "") {
                headers.put("channel", AppConfig.get("CHANNEL").toString());
            }
            if (Build.VERSION.RELEASE != "") {
                headers.put("device", Build.VERSION.RELEASE);
            }
            ApiClient.getInstance().postWithHeaders("/user/wx_login", headers, params, new RequestCallback2() {
                @Override
                public void Fail(String msg) {
                    Logger.error(msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void Success(final String json) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            WxLoginResp wxLoginResp = gson.fromJson(json, WxLoginResp.class);
                            if (wxLoginResp.getHeader().getStatus() == 0) {
                                String app_token = wxLoginResp.getData().getApp_token();
                                String im_accid = wxLoginResp.getData().getIm_accid();
                                String token = wxLoginResp.getData().getIm_token();
                                String mobile = wxLoginResp.getData().getMobile();
                                Object photoUrl = wxLoginResp.getData().getPhotoUrl();

                                SharedPreferences spMobile = getSharedPreferences("mobile", MODE_PRIVATE);
                                spMobile.edit().putString("mobile", wxLoginResp.getData().getMobile() + "").commit();
                                SharedPreferences spImAccid = getSharedPreferences("im_accid", MODE_PRIVATE);
                                spImAccid.edit().putString("im_accid", wxLoginResp.getData().getIm_accid() + "").commit();
                                SharedPreferences spImToken = getSharedPreferences("im_token", MODE_PRIVATE);
                                spImToken.edit().putString("im_token", wxLoginResp.getData().getIm_token() + "").commit();
                                SharedPreferences spAppToken = getSharedPreferences("app_token", MODE_PRIVATE);
                                spAppToken.edit().putString("app_token", wxLoginResp.getData().getApp_token() + "").commit();

                                SharedPreferences spNinkname = getSharedPreferences("wxNickname", MODE_PRIVATE);
                                spNinkname.edit().putString("wxNickname", wxLoginResp.getData().getWxNickname() + "").commit();

                                AppConfig.remove("Authorization");
                                AppConfig.remove("IM_ACCID");
                                AppConfig.remove("IM_TOKEN");
                                AppConfig.put("api-version", "v1.0.0", true);
                                AppConfig.put("os", "Android", true);
                                AppConfig.put("osversion", Build.VERSION.RELEASE, true);
                                AppConfig.put("company", Build.MODEL, true);
                                AppConfig.put("device", Build.MODEL, true);
                                AppConfig.put("Authorization", wxLoginResp.getData().getApp_token(), true);
                                AppConfig.put("app_token", wxLoginResp.getData().getApp_token(), true);
                                AppConfig.put("IM_ACCID", wxLoginResp.getData().getIm_accid(), true);
                                AppConfig.put("IM_TOKEN", wxLoginResp.getData().getIm_token(), true);
                                AppConfig.put("USER_SIGN", wxLoginResp.getData().getSign(), true);
                                AppConfig.put("USER_REGION", wxLoginResp.getData().getRegion(), true);
                                AppConfig.put("mobile", wxLoginResp.getData().getMobile(), true);
                                AppConfig.put("HOME", wxLoginResp.getData().getPhotoUrl(), true);
                                // Sex "1" maps to one label and any other value to the other.
                                AppConfig.put("USER_SEX", (wxLoginResp.getData().getSex().equals("1") ? "男" : "女"), true);
                                AppConfig.put("ADAPTER", "1", true);

                                AppConfig.remove("wxCode");
                                MainActivity.this.setResult(RESULT_OK);
                                Intent intent = new Intent(getApplication(), MainActivity.class);
                                Bundle jump = MainActivity.this.getIntent().getBundleExtra("jump");
                                intent.putExtra("jump", jump);
                                MainActivity.this.startActivity(intent);
                                MainActivity.this.finish();
                            } else {
                                Toast.makeText(appContext, wxLoginResp.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // The code is removed right after the request is sent, so a second onResume before the
            // reply does not send it again.
            AppConfig.remove("wxCode");
        }

        // The red-packet settings are loaded on each resume once the user has credentials.
        if (AppConfig.contains("Authorization")) {
            RedPacketConfigLoader.fetchRedPacketSetting(this, this);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The my-location layer is enabled even when location was never initialized. The early
        // return covers the logged-out case and a location setup still waiting for permission.
        baiduMap.setMyLocationEnabled(true);
        if (locationClient == null) {
            return;
        }
        // The isStarted check avoids restarting a client that the permission result has already
        // started.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        locationHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: the location layer is disabled and the client and helper are stopped
        // whenever the activity is no longer visible.
        baiduMap.setMyLocationEnabled(false);
        if (locationClient == null) {
            return;
        }
        locationClient.stop();
        locationHelper.stop();
    }

    public class BroadcastMain extends MyReceiver {

    }
}
