/*
 * Shows an order confirmation screen built from goods and pickup-address JSON passed in the
 * launching intent, then hands the chosen pickup point and the total to a WeChat payment screen.
 * initData decodes the intent bundle, binds views and wires clicks, while loadData and onResume
 * fetch the bound mobile number and the user's profile over the network and switch layouts on the
 * UI thread. GoodsAdapter renders each product. When it binds the last product row it also builds
 * AddressAdapter for the pickup list, which computes distances and offers navigation through
 * installed map apps. The chosen pickup point is kept in AppConfig under "ids", and the "packs"
 * flag decides whether the first address is the default.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.BuyingData;
import com.belvezo.bean.ConfirmData;
import com.belvezo.bean.HomeData;
import com.belvezo.bean.ListData;
import com.belvezo.bean.MobileData;
import com.belvezo.utils.AmountTextWatcher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.MyListView;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * Activity for one order. Its fields hold views, decoded intent data and selection state shared by
 * initData, the two adapters and the click handlers.
 */
public class MakeOrderActivity extends BaseActivity {
    private XCRoundRectImageView avatarView;
    private TextView sideNameView;
    private TextView groupNameView;
    private TextView descView;
    private MyListView goodsListView;
    private RelativeLayout backLayout;
    private TextView loginView;
    private TextView priceView;
    private TextView countView;
    private LinearLayout hasAddressLayout;
    private LinearLayout noAddressLayout;
    private ImageView teamIconView;
    private ImageView teamIconView2;
    private TextView mobileView;
    private RelativeLayout boundLayout;
    private RelativeLayout unboundLayout;
    private XCRoundRectImageView sideAvatar;
    private TextView sideTitleView;
    /**
     * Item count string from the intent, forwarded unchanged to the payment screen.
     */
    private String itemCount;
    private ListData listData;
    /**
     * Pickup addresses decoded in initData. The submit check and AddressAdapter both read this
     * list.
     */
    private List<ConfirmData.DataBean.ListDeliverAddressBean> addressList;
    private MyListView addressListView;
    private AddressAdapter addressAdapter;
    private String totalPrice;
    /**
     * Total as an int parsed from totalPrice; it stays 0 when that string is not a valid integer.
     */
    private int priceValue;
    private String mobile;
    private TextView titleView;
    /**
     * Name of the last tapped pickup point, read back from AppConfig and compared against each row
     * while binding to choose its icon.
     */
    private String selectedName;
    private double userLat;
    private double userLng;
    private double destLat;
    private double destLng;
    private TextView deliverTypeView;
    private String deliverType;
    private String delivery;
    private PromptDialog promptDialog;
    private RelativeLayout noMobileLayout;
    private String orderId;
    private String groupId;
    private LoadingDialog loadingDialog;
    /**
     * Delivery id of the last tapped address row, set in the row click handler.
     */
    private String selectedDeliverId;
    private ArrayList<String> idList;
    private String groupName;
    private String imAccountId;
    private String extraId;

    /*
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    private boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not present, so
            // reaching the return means the package is installed.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_order;
    }

    /**
     * Sets a list view's height to the sum of all its rows plus dividers, so the list shows every
     * row at once instead of scrolling within its own bounds. Each row is built through the
     * adapter's getView and measured without constraints. Example: three rows of 100 px with a 2
     * px divider give 300 + 2 × 2 = 304 px. With an empty adapter the loop is skipped and the
     * height becomes minus one divider height.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 高度 : 总计
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter inflate a fresh row, so any side
            // effects in getView also run during this measuring.
            View listViewItem = adapter.getView(i, null, listView);

            // 计算子view的高度
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();//统计所有子项的总高度
        }
        // 获取ListView的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        /*
         *最后得到整个ListView完整显示需要的高度
         */
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Decodes the "red" bundle from the launching intent, binds views and registers click
     * handlers. The goods and address strings are parsed by fastjson into ListData and
     * ConfirmData, which supply goodsList, addressList and totalPrice. A missing bundle or JSON
     * that does not map to these beans fails here, before any view is set up.
     */
    @Override
    protected void initData() {
        // Resets the "packs" flag to 1 on each entry, so the address list starts with its first
        // row checked and stored as the default pickup id.
        AppConfig.put("packs", 1, true);
        // The IM account id is later sent as userId by loadUserInfo.
        imAccountId = AppConfig.get("IM_ACCID").toString();
        Bundle b = getIntent().getBundleExtra("red");
        String listDto = b.getString("list");
        String listAdd = b.getString("listadd");
        itemCount = b.getString("countt");
        deliverType = b.getString("deliverType");
        delivery = b.getString("delivery");
        orderId = b.getString("orderId");
        groupName = b.getString("groupName");
        groupId = b.getString("groupId");
        // Each string is parsed to a generic JSON tree and converted to a JSON object so that
        // toJavaObject can map it onto the bean class.
        Object parse = JSON.parse(listDto);
        Object json1 = JSONObject.toJSON(parse);
        Object parse2 = JSON.parse(listAdd);
        Object json2 = JSONObject.toJSON(parse2);
        listData = JSONObject.toJavaObject((JSON) json1, ListData.class);
        ConfirmData confirmData = JSONObject.toJavaObject((JSON) json2, ConfirmData.class);
        goodsList = listData.getListProductDto();
        addressList = confirmData.getData().getListDeliverAddress();
        totalPrice = listData.getTotalPrice();
        int size = listData.getListProductDto().size();
        idList = new ArrayList<>();
        idList.add(extraId);
        hasAddressLayout = (LinearLayout) findViewById(R.id.btn_suggest);
        addressListView = (MyListView) findViewById(R.id.lv_viewv);
        deliverTypeView = (TextView) findViewById(R.id.tv_Sinces);
        deliverTypeView.setText(deliverType);
        noAddressLayout = (LinearLayout) findViewById(R.id.btn_nosuggest);
        countView = (TextView) findViewById(R.id.tv_count);
        priceView = (TextView) findViewById(R.id.tv_make_page);
        // A non-numeric total is only logged, leaving priceValue at 0 for the price line instead
        // of stopping the screen.
        try {
            priceValue = Integer.parseInt(totalPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        priceView.setText("¥ " + AmountTextWatcher.centsToYuan(priceValue));
        // The count shown is the number of product entries, not the sum of their quantities.
        countView.setText("共" + size + "件商品");
        goodsListView = (MyListView) findViewById(R.id.lv_under_list);
        backLayout = (RelativeLayout) findViewById(R.id.rl_make_bake);
        boundLayout = (RelativeLayout) findViewById(R.id.rl_out);
        avatarView = (XCRoundRectImageView) findViewById(R.id.item_make_img);
        groupNameView = (TextView) findViewById(R.id.item_make_name);
        groupNameView.setText(groupName);
        descView = (TextView) findViewById(R.id.item_bulk_desc);
        teamIconView2 = (ImageView) findViewById(R.id.item_team_number2);
        mobileView = (TextView) findViewById(R.id.item_team_number3);
        unboundLayout = (RelativeLayout) findViewById(R.id.rl_outl);
        // The unbound-phone layout opens the login screen. Coming back triggers onResume, which
        // refreshes the bound number.
        unboundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MakeOrderActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        sideAvatar = (XCRoundRectImageView) findViewById(R.id.itemm_make_img);
        sideNameView = (TextView) findViewById(R.id.tv_tview);
        sideTitleView = (TextView) findViewById(R.id.itemm_make_name);
        sideTitleView.setText("【" + groupName + "】");
        teamIconView = (ImageView) findViewById(R.id.item_team_number1);
        loginView = (TextView) findViewById(R.id.item_team_number4);
        noMobileLayout = (RelativeLayout) findViewById(R.id.rl_make_no);
        titleView = (TextView) findViewById(R.id.title_group);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder()
                .touchAble(true)
                .round(3f)
                .loadingDuration(3000L);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MakeOrderActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        // Submit handler. It only proceeds when at least one pickup address exists, and sends the
        // id stored under "ids" by AddressAdapter as deliverId, together with the order id, group
        // id, item count and total as an int.
        hasAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "ids" holds the first address's id by default, or the id of the last tapped
                // address once a row has been tapped.
                String name = AppConfig.get("ids").toString();
                if (addressList.size() > 0) {
                    loadingDialog.show();
                    Bundle b = new Bundle();
                    b.putString("id", orderId);
                    b.putString("groupId", groupId);
                    b.putString("countt", itemCount);
                    b.putString("deliverId", name);
                    b.putInt("totalPrice", Integer.parseInt(totalPrice));
                    Intent intent = new Intent(getApplication(), PayWeixinActivity.class);
                    intent.putExtra("red", b);
                    startActivity(intent);
                    loadingDialog.dismiss();
                } else {
                    Toast.makeText(context, "请选择取货点地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        goodsListView.setAdapter(new GoodsAdapter());
        // Measuring every goods row here also binds the last one, which is where the address list
        // gets its adapter and height.
        setListViewHeight(goodsListView);
    }

    private List<BuyingData> goodsList;
    private int selectedIndex = 0;

    /**
     * Creates the loading dialog that the submit handler shows and dismisses around starting the
     * payment screen.
     */
    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
    }

    /**
     * Starts both network requests. Their callbacks update different views, so either may finish
     * first.
     */
    @Override
    protected void loadData() {
        loadBindMobile();
        loadUserInfo();
    }

    //小组的信息
    public void loadUserInfo() {
        // Requests the home page profile for the IM account id. On header status 0 the nickname
        // and photo fill both the order card and the side card; otherwise the server message is
        // toasted.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", imAccountId);
        ApiClient.getInstance().post("/home/homepage", params, true, new RequestCallback2() {
            @Override
            public void Fail(String errorMsg) {
                Logger.error(errorMsg);
            }

            @Override
            public void Success(String responseBody) {
                Logger.info(responseBody);
                // View updates from the response are posted to the UI thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        HomeData homeData = gson.fromJson(responseBody, HomeData.class);
                        HomeData.DataBean data = homeData.getData();
                        HomeData.HeaderBean header = homeData.getHeader();
                        if (header.getStatus() == 0) {
                            String WeChatname = data.getNickname();
                            String url = data.getPhotoUrl();
                            descView.setText(String.valueOf(WeChatname));
                            sideNameView.setText(String.valueOf(WeChatname));
                            Glide.with(getApplication()).load(url).into(avatarView);
                            Glide.with(getApplication()).load(url).into(sideAvatar);
                        } else {
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the bound mobile number and swaps between two sets of layouts. With status 0 and a
     * null mobile, the login prompt, the no-address layout and the no-mobile notice are shown and
     * the submit layout is hidden, so an order can only be submitted once a number is bound. Any
     * other status leaves visibility as it was.
     */
    public void loadBindMobile() {
        ApiClient.getInstance().get("/user/getBindMobile", true, new RequestCallback2() {
            @Override
            public void Fail(String errorMsg) {
                Logger.error(errorMsg);
            }

            @Override
            public void Success(String responseBody) {
                Logger.info(responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        MobileData mobileData = gson.fromJson(responseBody, MobileData.class);
                        MobileData.HeaderBean header = mobileData.getHeader();
                        header.getStatus();
                        if (header.getStatus() == 0) {
                            MobileData.DataBean data = mobileData.getData();
                            mobile = data.getMobile();
                            if (mobile == null) {
                                unboundLayout.setVisibility(View.VISIBLE);
                                boundLayout.setVisibility(View.GONE);
                                noAddressLayout.setVisibility(View.VISIBLE);
                                hasAddressLayout.setVisibility(View.GONE);
                                noMobileLayout.setVisibility(View.VISIBLE);
                            } else {
                                unboundLayout.setVisibility(View.GONE);
                                boundLayout.setVisibility(View.VISIBLE);
                                noAddressLayout.setVisibility(View.GONE);
                                hasAddressLayout.setVisibility(View.VISIBLE);
                                noMobileLayout.setVisibility(View.GONE);
                                mobileView.setText(mobile);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries the bound number again each time the screen returns to the front, so a phone bound
     * on the login screen takes effect on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBindMobile();
    }

    /**
     * Renders goodsList rows with image, name, unit price and quantity. It reads the activity's
     * goodsList directly, so it must only be attached after initData has set that list.
     */
    class GoodsAdapter extends BaseAdapter {
        public GoodsAdapter() {}

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            GoodsViewHolder holder;
            if (view == null) {
                view = View.inflate(MakeOrderActivity.this, R.layout.item_make, null);
                holder = new GoodsViewHolder();
                holder.imageView = (XCRoundRectImageView) view.findViewById(R.id.item_bulk_img);
                holder.nameView = (TextView) view.findViewById(R.id.item_team_name);
                holder.descButton = (Button) view.findViewById(R.id.item_team_desc);
                holder.addView = (TextView) view.findViewById(R.id.im_bulk_add);
                holder.specificView = (TextView) view.findViewById(R.id.tv_specific);
                holder.sinceView = (TextView) view.findViewById(R.id.tv_Since);
                holder.listView = (ListView) view.findViewById(R.id.lv_view);
                view.setTag(holder);
            } else {
                holder = (GoodsViewHolder) view.getTag();
            }
            Glide.with(getApplication()).load(goodsList.get(i).getPic()).into(holder.imageView);
            holder.nameView.setText(goodsList.get(i).getRemark());
            // The price goes through centsToYuan before the unit text is appended.
            holder.descButton.setText("¥" + AmountTextWatcher.centsToYuan(goodsList.get(i).getPrice()) + goodsList.get(i).getUnit());
            holder.addView.setText(goodsList.get(i).getNumber() + "");
            // Only the last goods row shows the delivery type, the delivery text and the nested
            // list. Binding it recreates AddressAdapter and resizes addressListView each time, so
            // the address list is rebuilt whenever this row is bound or measured.
            if (i == goodsList.size() - 1) {
                holder.sinceView.setText(deliverType);
                holder.specificView.setText(delivery);
                holder.listView.setVisibility(View.VISIBLE);
                addressListView.setVisibility(View.VISIBLE);
                addressAdapter = new AddressAdapter();
                addressListView.setAdapter(addressAdapter);
                setListViewHeight(addressListView);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches a goods row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class GoodsViewHolder {
        public XCRoundRectImageView imageView;
        public TextView nameView;
        public TextView specificView;
        public TextView sinceView;
        public Button descButton;
        public TextView addView;
        public ListView listView;
    }

    /**
     * Renders pickup points with name, address, distance from the stored user position and a
     * checked or unchecked icon. Tapping a row stores it as the chosen pickup point, and tapping
     * the distance opens navigation.
     */
    class AddressAdapter extends BaseAdapter {
        /**
         * Value of the "packs" flag read at bind time. While it is "1" the first row is forced to
         * be the checked default.
         */
        private String PARAM;

        public AddressAdapter() {}

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int i) {
            return addressList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final AddressViewHolder2 holder;
            if (view == null) {
                view = View.inflate(MakeOrderActivity.this, R.layout.item_address, null);
                holder = new AddressViewHolder2();
                holder.nameView = (TextView) view.findViewById(R.id.friend_name);
                holder.addressView = (TextView) view.findViewById(R.id.dialog_recent);
                holder.distanceView = (TextView) view.findViewById(R.id.dialog_time);
                holder.container = (RelativeLayout) view.findViewById(R.id.friends);
                holder.iconView = (ImageView) view.findViewById(R.id.friend_image);
                view.setTag(holder);
            } else {
                holder = (AddressViewHolder2) view.getTag();
            }
            holder.nameView.setText(addressList.get(position).getDeliverName());
            holder.addressView.setText(addressList.get(position).getDeliverAddress());

            AppConfig.get("LAT").toString();
            AppConfig.get("LNG").toString();
            // The user position is read from AppConfig "LAT" and "LNG" on every bind and kept in
            // the activity fields.
            userLat = Double.parseDouble(AppConfig.get("LAT").toString());
            userLng = Double.parseDouble(AppConfig.get("LNG").toString());
            // Distance in meters between the user and this pickup point, using the stored latitude
            // and longitude of both.
            Double distance = DistanceUtil.getDistance(new LatLng(userLat, userLng),
                    new LatLng(Double.parseDouble(addressList.get(position).getDeliverLat() + ""), Double.parseDouble(addressList.get(position).getDeliverLng() + "")));
            // The distance is rounded to whole meters without grouping so the text parses back as
            // an int, and the comma replace strips any separator left. Example: 750.4 becomes
            // "750".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(0);
            nf.setGroupingUsed(false);
            String format = nf.format(distance);
            String replace = format.replace(",", "");
            int meters = Integer.valueOf(replace);
            // At 1000 m or more the value is shown in kilometers with two decimals, so 2468 m
            // gives "距离2.47千米". Below that, 750 m gives "距离750米".
            if (meters >= 1000) {
                Double km = meters / 1000.0;
                String s = String.format("%.2f", km);
                holder.distanceView.setText("距离" + s + "千米");
            } else {
                holder.distanceView.setText("距离" + meters + "米");
            }
            // The list-level click listener is installed again on every bind. It records the
            // tapped index, toasts it and redraws; the row container below has its own listener
            // that stores the selection.
            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    Toast.makeText(MakeOrderActivity.this, String.valueOf(selectedIndex), Toast.LENGTH_SHORT).show();
                    addressAdapter.notifyDataSetChanged();
                }
            });
            // When the row's name matches the last tapped name, the row is marked checked and its
            // id is stored in "ids".
            if (selectedName == addressList.get(position).getDeliverName()) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.yesaddress));
                AppConfig.put("ids", addressList.get(position).getDeliverId(), true);
            } else {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.noaddress));
            }
            // The first-row default runs after the name check, so while "packs" is "1" it wins.
            // Row 0 is checked and its id stored in "ids", and every other row is shown unchecked.
            PARAM = AppConfig.get("packs").toString();
            if (PARAM.equals("1")) {
                if (position == 0) {
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.yesaddress));
                    AppConfig.put("ids", addressList.get(0).getDeliverId(), true);
                } else {
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.noaddress));
                }
            }

            // Tapping a row saves its name and id, checks it, sets "packs" to 0 and then redraws
            // the list. On that redraw PARAM is read again as "0", so the first-row default no
            // longer overrides the tapped row.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedDeliverId = addressList.get(position).getDeliverId();
                    AppConfig.put("name", addressList.get(position).getDeliverName(), true);
                    selectedName = AppConfig.get("name").toString();
                    if (selectedName == addressList.get(position).getDeliverName()) {
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.yesaddress));
                        AppConfig.put("packs", 0, true);
                        AppConfig.put("ids", addressList.get(position).getDeliverId(), true);
                    } else {
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.noaddress));
                    }
                    // PARAM still holds the value read at bind time. On the first tap, a tap on
                    // row 0 keeps it checked, while a tap on another row sets its icon unchecked
                    // but leaves its id in "ids"; the redraw that follows reads the flag again.
                    if (PARAM.equals("1")) {
                        if (position == 0) {
                            holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.yesaddress));
                            AppConfig.put("ids", addressList.get(0).getDeliverId(), true);
                        } else {
                            holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.noaddress));
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                }
            });
            // Tapping the distance offers navigation to this pickup point in whichever of the two
            // map apps are installed.
            holder.distanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The raw stored coordinates are used for the Baidu link, while the converted
                    // ones computed below go to Amap.
                    destLat = addressList.get(position).getDeliverLat();
                    destLng = addressList.get(position).getDeliverLng();
                    // 百度坐标转换为高德坐标
                    double x = addressList.get(position).getDeliverLng() - 0.0065;
                    double y = addressList.get(position).getDeliverLat() - 0.006;
                    // The offset point is turned into a radius and an angle, each nudged by a
                    // small sine or cosine term, and pathLat and pathLng are then taken back from
                    // that polar form.
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
                    double pathLat = z * Math.sin(theta);
                    double pathLng = z * Math.cos(theta);
                    // Installation results are stored as codes: 1 or 2 under "pack", 3 or 4 under
                    // "mess". The pair 2 and 4 means neither app was found.
                    AppConfig.put("pack", isAppInstalled("com.autonavi.minimap") ? 1 : 2, true);
                    AppConfig.put("mess", isAppInstalled("com.baidu.BaiduMap") ? 3 : 4, true);
                    String PACK = AppConfig.get("pack").toString();
                    String MESS = AppConfig.get("mess").toString();
                    if (PACK.equals("2") && MESS.equals("4")) {
                        Toast.makeText(context, "您的设备上没有发现地图", Toast.LENGTH_SHORT).show();
                    } else {
                        PromptButton cancel = new PromptButton("取消", null);
                        cancel.setTextColor(Color.parseColor("#47DACA"));
                        // These code values are captured for the two button handlers, which run
                        // later when a sheet button is pressed.
                        String amapState = AppConfig.get("pack").toString();
                        String baiduState = AppConfig.get("mess").toString();
                        promptDialog.showAlertSheet("", true, cancel, new PromptButton("百度地图", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton pd) {
                                if (baiduState.equals("3")) {
                                    Intent intent = new Intent();
                                    // Only the data URI is set, with no action or package, so the
                                    // system resolves the baidumap scheme itself.
                                    intent.setData(Uri.parse("baidumap://map/direction?destination=" + destLat + "," + destLng + "&mode=walking"));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您的设备上没有发现百度地图", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }), new PromptButton("高德地图", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton pd) {
                                if (amapState.equals("1")) {
                                    // The route URI carries the converted destination and the
                                    // URL-encoded pickup name. The intent is bound to the Amap
                                    // package so only that app handles it.
                                    StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap")
                                            .append("&dlat=").append(pathLat).append("&dlon=").append(pathLng)
                                            .append("&dname=").append(Uri.encode(addressList.get(position).getDeliverName()))
                                            .append("&dev=").append(0).append("&t=").append(4);
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                                    intent.setPackage("com.autonavi.minimap");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您的设备上没有发现高德地图", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                    }
                }
            });
            return view;
        }

        /**
         * Child views of one address row, cached in the row's tag by getView.
         */
        class AddressViewHolder2 {
            public ImageView iconView;
            public RelativeLayout container;
            public TextView nameView;
            public TextView addressView;
            public TextView distanceView;
        }
    }
}
