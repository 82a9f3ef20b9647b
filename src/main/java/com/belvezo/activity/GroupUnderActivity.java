/*
 * Shows one group-buying campaign as a checkable product list, lets the user pick items and
 * quantities, and submits the selection as an order. The campaign is fetched in loadGroupDetail,
 * and the products list it stores is the shared model that GroupAdapter, the select-all box,
 * updateBottomBar and submitOrder all read and change in place. Each row tap changes the model,
 * then redraws the list, recomputes the totals in cents and syncs the select-all box. submitOrder
 * posts the checked rows for confirmation and, if the server accepts, opens MakeOrderActivity with
 * the request and the raw response. A share action sends a WeChat mini-program card whose
 * thumbnail is downloaded on a background thread.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.bean.BuyingAdds;
import com.belvezo.bean.BuyingData;
import com.belvezo.bean.ConfirmData;
import com.belvezo.bean.ListAdds;
import com.belvezo.bean.ListData;
import com.belvezo.bean.ListProductDtoBean;
import com.belvezo.bean.UnderData;
import com.belvezo.utils.AmountTextWatcher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.BitmapCompressor;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupUnderActivity extends BaseActivity {


    private static int sCount;
    private GroupAdapter adapter;
    private ListView listView;
    private CheckBox selectAllBox;
    private TextView countText, priceText;

    /**
     * The products loaded from the server. It stays null until the fetch succeeds, and the
     * adapter, bottom bar, select-all box and submit all mutate or read the same item objects.
     */
    private ArrayList<ListProductDtoBean> products;
    /**
     * The selection passed in when an existing order is reopened (createNew false). It is matched
     * by id onto the freshly loaded products so that checks, quantities and units carry over.
     */
    private ArrayList<ListProductDtoBean> savedProducts;
    private TitleWidget titleWidget;
    private List<BuyingData> buyingList = new ArrayList<>();
    private String groupId, content, groupBuyingId, groupName;
    private RelativeLayout backView;
    /**
     * Boxed, but assigned from bundle.getBoolean, which returns a primitive, so it is never null
     * once initData has run.
     */
    private Boolean createNew = false;
    /**
     * Request body of the most recent confirm call. The success callback reads it back to build
     * the next screen's extras.
     */
    private Map<String, Object> orderParams;
    /**
     * Empty string for a new order; otherwise the id of the order being edited, sent back on
     * confirm.
     */
    private String orderId;
    private String productName;
    private LinearLayout suggestButton;
    /**
     * Set from the first product's picture each time a row is drawn, then used as the share
     * thumbnail source.
     */
    private String picUrl;
    private LinearLayout noButton;
    private LinearLayout goodButton;
    /**
     * Opaque value received as "countt" and handed unchanged to MakeOrderActivity.
     */
    private String count;
    private JSONArray orderItems;
    private LoadingDialog loadingDialog;
    /**
     * state is the campaign state from the server, and 2 is the only value that enables ordering.
     * totalPrice is in cents, as its use with centsToYuan shows.
     */
    private int state, totalPrice = 0;
    private TextView shareText;
    private String imAccid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_under;
    }
    private ArrayList<ListProductDtoBean> selectedProducts;

    @Override
    protected void initData() {
        // The account id is read with an empty-string default and later placed in the shared
        // card's path as suid.
        SharedPreferences sharedPreferences = getSharedPreferences("im_accid", MODE_PRIVATE);
        imAccid = sharedPreferences.getString("im_accid", "");

        Intent intent = getIntent();
        // All extras arrive inside a nested Bundle under the key "red". A caller that omits it
        // makes the next line throw a NullPointerException.
        Bundle bundle = intent.getBundleExtra("red");
        groupBuyingId = bundle.getString("groupBuyingId");
        createNew = bundle.getBoolean("createNew");
        count = bundle.getString("countt");
        content = bundle.getString("getContent");
        orderId = "";
        // Reopening an order restores its previous selection, its total in cents and its order id.
        // A new order keeps an empty orderId and a zero total.
        if (!createNew) {
            savedProducts = (ArrayList<ListProductDtoBean>) bundle.getSerializable("data");
            totalPrice = bundle.getInt("totalPrice");
            orderId = bundle.getString("orderId");
        }
        buyingList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        // Created here but attached to the ListView only after the fetch, because getCount reads
        // products, which is null until then.
        adapter = new GroupAdapter();
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        noButton = findViewById(R.id.btn_suggest_no);
        titleWidget = findViewById(R.id.tilte);
        goodButton = findViewById(R.id.btn_suggest_good);
        suggestButton = findViewById(R.id.btn_suggest);
        priceText = findViewById(R.id.tv_under_page);
        listView = findViewById(R.id.lv_under_list);
        selectAllBox = findViewById(R.id.cb_bulk);
        shareText = findViewById(R.id.tv_share);
        backView = findViewById(R.id.im_view);
        countText = findViewById(R.id.tv_number);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before submitting. Each outcome handled in submitOrder
                // dismisses it: zero total, network failure, rejected status and accepted order.
                loadingDialog.show();
                submitOrder();
            }
        });
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap before the list has loaded.
                if (products == null) {
                    return;
                }
                // A CheckBox toggles before its click listener runs, so this is already the new
                // state that every item should copy.
                boolean checked = selectAllBox.isChecked();

                for (int i = 0; i < products.size(); i++) {
                    products.get(i).setChecked(checked);
                }
                // syncSelectAll is not needed here because every item now matches the box.
                adapter.notifyDataSetChanged();
                updateBottomBar();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //微信小程序被分享出去的卡片封面
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                String url = "http://www.qq.com";
                miniProgramObj.webpageUrl = url;
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
                // Query values are concatenated as they are, without URL encoding, so the campaign
                // id and account id must not contain characters that need escaping.
                miniProgramObj.path = "pages/index/index"
                        +"?gbid="+ GroupUnderActivity.this.groupBuyingId
                        +"&suid="+imAccid;
                final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = groupName;
                msg.description = "消息内容";
                // A one-element array lets the anonymous Runnable assign the connection, since
                // captured locals must be effectively final, while the finally block can still
                // reach it to disconnect.
                final HttpURLConnection[] conn = {null};
                // download the first product picture as the share thumbnail
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new thread because Android forbids network access on the main
                        // thread. The SDK request is therefore also sent from this background
                        // thread.
                        try {
                            URL picUrls = new URL(picUrl);
                            conn[0] = (HttpURLConnection) picUrls.openConnection();
                            Bitmap thumbBitmap = BitmapFactory.decodeStream(conn[0].getInputStream());
                            // If the stream cannot be decoded, the share is silently skipped. The
                            // finally block still closes the connection.
                            if (thumbBitmap == null) {
                                return;
                            }
                            // The thumbnail is forced to 200x200 whatever the aspect ratio.
                            // createScaledBitmap can return the same instance when no scaling is
                            // needed, which is why the original is recycled only when it differs.
                            Bitmap bmp = Bitmap.createScaledBitmap(thumbBitmap, 200, 200, true);
                            if (bmp != thumbBitmap) {
                                thumbBitmap.recycle();
                            }
                            msg.thumbData = BitmapCompressor.compress(bmp, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "";
                            req.scene = 0;
                            req.message = msg;
                            MyApp.wxApi.sendReq(req);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (conn[0] != null) {
                                conn[0].disconnect();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void loadData() {
        titleWidget.setTitle("群团购");
        titleWidget.setBackVisible(true);
        loadGroupDetail();
    }


    public void loadGroupDetail() {
        // Clears any previous buying list before every fetch.
        buyingList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("groupBuyingId", groupBuyingId);

        ApiClient.getInstance().post("/groupbuying/get", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                // Failure is only logged. products stays null and no adapter is attached, which is
                // why the select-all handler checks for null.
                Logger.error(msg);
            }

            @Override
            public void Success(final String response) {
                Logger.info(response);
                // The callback's thread is not guaranteed to be the main one, so parsing and every
                // view update are posted to the UI thread.
                GroupUnderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnderData underData = JsonUtils.fromJson(response, UnderData.class);
                        UnderData.DataBean dataBean = underData.getData();
                        groupName = underData.getData().getGroupBuyingName();
                        state = dataBean.getState();
                        groupId = dataBean.getGroupId();
                        // The cast assumes the parsed list really is an ArrayList. Any other List
                        // implementation would throw a ClassCastException here.
                        products = (ArrayList<ListProductDtoBean>) dataBean.getListProductDto();

                        selectedProducts = new ArrayList<>();

                        orderItems = new org.json.JSONArray();


                        // Nested matching by id, comparing every loaded product with every saved
                        // one. For example, if loaded ids are A and B and the saved list holds B
                        // checked with number 3, then B becomes checked with 3 and A is unchanged.
                        // If a saved id repeats, the last match wins. Each loaded product needs a
                        // non-null id for equals to be called.
                        if (savedProducts != null) {

                            for (int i = 0; i < products.size(); i++) {

                                for (int j = 0; j < savedProducts.size(); j++) {
                                    if (products.get(i).getId().equals(savedProducts.get(j).getId())) {
                                        products.get(i).setChecked(savedProducts.get(j).isChecked());
                                        products.get(i).setNumber(savedProducts.get(j).getNumber());
                                        products.get(i).setUnit(savedProducts.get(j).getUnit());
                                    }
                                }
                            }
                        }

                        // Attaching the adapter draws the rows, and drawing a row is what sets
                        // picUrl and productName.
                        listView.setAdapter(adapter);
                        // Shows the total that was passed in (zero for a new order), not one
                        // recomputed from the restored rows. updateBottomBar recomputes it on the
                        // first change.
                        priceText.setText("¥ " + AmountTextWatcher.centsToYuan(totalPrice));
                        // For a new order the buttons and item count keep their layout defaults
                        // until the user first changes a row.
                        if (!createNew) {
                            String price = String.valueOf(totalPrice);
                            // Here state 2 shows only the submit button whatever the total, and
                            // any other state shows only noButton.
                            if (state == 2) {
                                noButton.setVisibility(View.GONE);
                                suggestButton.setVisibility(View.VISIBLE);
                                goodButton.setVisibility(View.GONE);

                                if (price.equals("0")) {
                                    goodButton.setVisibility(View.GONE);
                                    suggestButton.setVisibility(View.VISIBLE);
                                    noButton.setVisibility(View.GONE);

                                } else {
                                    goodButton.setVisibility(View.GONE);
                                    suggestButton.setVisibility(View.VISIBLE);
                                    noButton.setVisibility(View.GONE);
                                }

                            } else {
                                noButton.setVisibility(View.VISIBLE);
                                suggestButton.setVisibility(View.GONE);
                                goodButton.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the order only from rows that are both checked and have a quantity above zero, so a
     * checked row at zero is left out. Example: rows at 500 cents × 3 and 200 × 1 give subtotals
     * 1500 and 200, for a total of 1700. This needs products to be loaded, since the loop
     * dereferences it.
     */
    public void submitOrder() {

        // A fresh list on every call. The same list object then goes into orderParams as
        // listProductDto.
        buyingData = new ArrayList<>();
        // This local shadows the field, so the field totalPrice keeps the value passed in at
        // start-up.
        int totalPrice = 0;

        for (ListProductDtoBean product : products) {
            if (product.getNumber() > 0 && product.isChecked()) {
                BuyingData bd = new BuyingData();
                bd.setId(product.getId());
                bd.setChecked(true);
                bd.setNumber(product.getNumber());
                bd.setPic(product.getPic());
                bd.setUnit(product.getUnit());
                bd.setPrice(product.getPrice());
                bd.setRemark(product.getRemark());
                bd.setSubtotalMoney(product.getPrice() * product.getNumber());
                buyingData.add(bd);
                totalPrice += product.getPrice() * product.getNumber();
            }
        }

        // With nothing selected, no request is sent and the user gets no message; only the dialog
        // is closed.
        if (totalPrice <= 0) {
            loadingDialog.dismiss();
            return;
        }


        orderParams = new HashMap<>();
        orderParams.put("groupBuyingId", groupBuyingId);
        orderParams.put("totalPrice", totalPrice);
        orderParams.put("orderId", orderId);
        orderParams.put("listProductDto", buyingData);


        ApiClient.getInstance().post("/groupbuying/order/confirm", orderParams, true, new RequestCallback2() {
            @Override
            public void Fail(final String msg) {
                Logger.error(msg);
                GroupUnderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(GroupUnderActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String response) {
                Logger.info(response);
                GroupUnderActivity.this.runOnUiThread(new Runnable() {
                    // These fields belong to the Runnable and shadow activity fields of the same
                    // names, such as totalPrice and groupName, so the assignments below leave the
                    // activity's own state unchanged.
                    private int totalPrice;
                    private String productId;
                    private int number;
                    private Object name;
                    private String pic;
                    private String remark;
                    private String deliverType;
                    private String delivery;
                    private Object groupName;
                    private BuyingAdds buyingAdds;

                    @Override
                    public void run() {
                        final ConfirmData confirmData = JsonUtils.fromJson(response, ConfirmData.class);

                        // A non-zero header status means the server rejected the order. Its
                        // message is shown and nothing else is done.
                        if (confirmData.getHeader().getStatus() != 0) {
                            GroupUnderActivity.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GroupUnderActivity.this, confirmData.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                            return;
                        }

                        totalPrice = confirmData.getData().getTotalPrice();
                        String orderId = confirmData.getData().getOrderId();
                        deliverType = confirmData.getData().getDeliverType();
                        delivery = confirmData.getData().getDelivery();
                        groupName = confirmData.getData().getGroupName();
                        // The new order id is stored under "orderid" with commit, which writes
                        // synchronously before continuing.
                        SharedPreferences sharedPreferences = getSharedPreferences("orderid", MODE_PRIVATE);

                        sharedPreferences.edit().putString("orderid", "" + confirmData.getData().getOrderId()).commit();

                        List<ConfirmData.DataBean.ListProductDtoBean> listProductDto = confirmData.getData().getListProductDto();
                        for (int j = 0; j < listProductDto.size(); j++) {
                            productId = listProductDto.get(j).getId();
                            number = listProductDto.get(j).getNumber();
                            name = listProductDto.get(j).getName();
                            pic = listProductDto.get(j).getPic();
                            remark = listProductDto.get(j).getRemark();
                            remark = listProductDto.get(j).getRemark();

                        }
                        List<ConfirmData.DataBean.ListDeliverAddressBean> listDeliverAddress = confirmData.getData().
                                getListDeliverAddress();
                        for (int a = 0; a < listDeliverAddress.size(); a++) {
                            buyingAdds = new BuyingAdds();
                            String deliverName = listDeliverAddress.get(a).getDeliverName();
                            String deliverAddress = listDeliverAddress.get(a).getDeliverAddress();
                            double deliverLat = listDeliverAddress.get(a).getDeliverLat();
                            double deliverLng = listDeliverAddress.get(a).getDeliverLng();
                            buyingAdds.setDeliverName(deliverName);
                            buyingAdds.setDeliverAddress(deliverAddress);
                            buyingAdds.setDeliverLat(deliverLat);
                            buyingAdds.setDeliverLng(deliverLng);

                        }
                        if (confirmData.getHeader().getStatus() == 0) {
                            Map<String, Object> findParams = new HashMap<>();
                            ListData listData = new ListData();
                            ListAdds listAdds = new ListAdds();

                            // These values are read back from what was sent, not from the confirm
                            // response, and the price is the cents total as a string.
                            String groupBuyingId = orderParams.get("groupBuyingId").toString();
                            String price = orderParams.get("totalPrice").toString();

                            listAdds.setGroupBuyingId(groupBuyingId);
                            listAdds.setTotalPrice(price);
                            listData.setGroupBuyingId(groupBuyingId);
                            listData.setTotalPrice(price);
                            listData.setListProductDto((List) orderParams.get("listProductDto"));
                            listAdds.setlistDeliverAddress((List) orderParams.get("listDeliverAddress"));


                            Bundle bundle = new Bundle();
                            // The whole request is serialised with fastjson as "list", and the raw
                            // confirm response is passed as "listadd" for the next screen to
                            // parse.
                            bundle.putString("list", JSON.toJSONString(orderParams));
                            bundle.putString("deliverType", deliverType);
                            bundle.putString("delivery", delivery);

                            bundle.putString("orderId", orderId);
                            // groupName here is the Runnable's Object field, so this cast throws
                            // if the server value is not a String.
                            bundle.putString("groupName", (String) groupName);
                            bundle.putString("groupId", GroupUnderActivity.this.groupId);
                            bundle.putString("countt", count);
                            bundle.putString("listadd", response);

                            // The next screen receives its extras under the same "red" key that
                            // this screen reads its own extras from.
                            Intent intent = new Intent(getApplication(), MakeOrderActivity.class);
                            intent.putExtra("red", bundle);
                            startActivity(intent);


                        } else {

                            Toast.makeText(GroupUnderActivity.this, confirmData.getHeader().getMsg(), Toast.LENGTH_SHORT).show();

                        }
                        // The dialog is dismissed after the next activity has been requested,
                        // which keeps it up until navigation starts.
                        loadingDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * The rows sent with the most recent confirm request.
     */
    private List<BuyingData> buyingData;

    /**
     * Recomputes the footer from the model. Every checked row is counted, whatever its quantity,
     * while the price only adds price × number. Example: A checked at 300 cents × 2 and B checked
     * × 0 give "2 items" and 600 cents.
     */
    public void updateBottomBar() {
        int totalPrice = 0;
        int total = 0;
        for (ListProductDtoBean product : products) {
            if (product.isChecked()) {
                totalPrice += product.getPrice() * product.getNumber();

                if (product.isChecked()) {
                    total++;
                }
            }
        }
        countText.setText("共" + total + "件商品");
        priceText.setText("¥ " + AmountTextWatcher.centsToYuan(totalPrice));
        Log.e("666", total + "");
        String price = String.valueOf(totalPrice);

        // Unlike the initial layout in loadGroupDetail, state 2 with a zero total shows goodButton
        // in place of the submit button, so submitting needs a positive total.
        if (state == 2) {
            noButton.setVisibility(View.GONE);
            suggestButton.setVisibility(View.VISIBLE);
            goodButton.setVisibility(View.GONE);

            if (price.equals("0")) {
                goodButton.setVisibility(View.VISIBLE);
                suggestButton.setVisibility(View.GONE);
            } else {
                goodButton.setVisibility(View.GONE);
                suggestButton.setVisibility(View.VISIBLE);
            }

            noButton.setVisibility(View.GONE);

        } else {

            noButton.setVisibility(View.VISIBLE);
            suggestButton.setVisibility(View.GONE);
            goodButton.setVisibility(View.GONE);
        }

    }

    /**
     * True only when every product is checked. An empty list leaves it true, so the box would show
     * as checked.
     */
    public void syncSelectAll() {
        boolean allChecked = true;

        for (ListProductDtoBean product : products) {
            if (!product.isChecked()) {
                allChecked = false;
                break;
            }
        }

        selectAllBox.setChecked(allChecked);
    }

    /**
     * Reads the activity's products directly instead of a copy, so callers mutate items and then
     * call notifyDataSetChanged.
     */
    class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListProductDtoBean product = products.get(position);
            ViewHolder holder;
            // Views are reused. Child lookups happen once per inflated row and are cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = View.inflate(GroupUnderActivity.this, R.layout.item_under, null);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.cb_bulk);
                holder.image = convertView.findViewById(R.id.item_bulk_img);
                holder.teamName = convertView.findViewById(R.id.item_team_name);
                holder.descButton = convertView.findViewById(R.id.item_team_desc);
                holder.addButton = convertView.findViewById(R.id.im_bulk_add);
                holder.deleteButton = convertView.findViewById(R.id.im_bulk_delete);
                holder.numberText = convertView.findViewById(R.id.tv_bulk_page);
                holder.amountText = convertView.findViewById(R.id.tv_numaber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(getApplication())
                    .load(products.get(position).getPic())
                    .into(holder.image);
            holder.teamName.setText(products.get(position).getRemark());
            // Every bind overwrites picUrl and productName with the first product's values, so the
            // share thumbnail is the first product's picture once any row has been drawn.
            picUrl = products.get(0).getPic();
            productName = products.get(0).getName();
            int price = products.get(position).getPrice();
            holder.descButton.setText("¥" + AmountTextWatcher.centsToYuan(price) + products.get(position).getUnit());
            holder.numberText.setText(null);
            if (product.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.numberText.setText(String.valueOf(products.get(position).getNumber()));
            int price1 = products.get(position).getPrice() * products.get(position).getNumber();
            // The minus control is hidden at zero, so the quantity cannot be taken below zero from
            // the UI. INVISIBLE keeps its space so the row layout does not shift.
            if (products.get(position).getNumber() <= 0) {
                holder.deleteButton.setVisibility(View.INVISIBLE);

            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.amountText.setText("¥" + AmountTextWatcher.centsToYuan(price1));
            // Listeners are set again on every bind so that a recycled view acts on its current
            // position and not on the row it last showed.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the model's flag instead of reading the box, then redraws, so the
                    // model stays the only source of truth.
                    products.get(position).setChecked(!products.get(position).isChecked());
                    adapter.notifyDataSetChanged();
                    updateBottomBar();
                    syncSelectAll();
                }
            });

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding a unit also checks the row, so a single tap on plus makes it count
                    // toward the total.
                    products.get(position).setChecked(true);
                    products.get(position).setNumber(products.get(position).getNumber() + 1);
                    adapter.notifyDataSetChanged();
                    updateBottomBar();
                    syncSelectAll();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    products.get(position).setNumber(products.get(position).getNumber() - 1);
                    // At zero the row is unchecked, so empty rows leave the item count and the
                    // select-all state.
                    if (products.get(position).getNumber() <= 0) {
                        products.get(position).setChecked(false);
                    }
                    adapter.notifyDataSetChanged();
                    updateBottomBar();
                    syncSelectAll();
                }
            });
            return convertView;
        }
    }

    /**
     * Nothing is reloaded on resume, so returning from the order screen keeps the current
     * selection and quantities.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        public CheckBox checkBox;
        public XCRoundRectImageView image;

        public TextView teamName;
        public Button descButton;
        public ImageView deleteButton;
        public TextView numberText;
        public TextView amountText;
        public ImageView addButton;

    }

}
