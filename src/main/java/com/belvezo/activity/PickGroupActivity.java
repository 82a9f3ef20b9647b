/*
 * Lists the user's group-buying orders, each with a nested list of its products, and offers
 * per-order actions that depend on the order state. loadOrders runs from loadData and again on
 * each onResume. It posts to the order-list endpoint, parses the reply into GroupPickData and
 * passes it to OrderAdapter on the UI thread. OrderAdapter builds one GoodsAdapter per order and
 * keeps that list aligned by index with its orders. Cancelling goes through showCancelDialog and
 * then cancelOrder, which patches the adapter's own list in place rather than reloading. All
 * prices arrive as integer cents and are divided by 100 with BigDecimal for display.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.GroupPickData;
import com.belvezo.bean.ListProductDtoBean;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickGroupActivity extends BaseActivity {
    /**
     * Holds the most recent confirmation dialog. showCancelDialog replaces it on every call, and
     * its button listeners dismiss through this field.
     */
    Dialog dialog;
    private Toolbar toolbar;

    private RelativeLayout returnLayout;

    private RecyclerView orderRecyclerView;
    private OrderAdapter adapter;
    private RelativeLayout noPickLayout;

    /**
     * Asks the server to cancel one order. On a zero status it does not refetch: it sets state 2
     * on every order in the adapter's list whose id matches, then redraws, so bindHolder shows the
     * cancelled label and hides the modify and cancel buttons.
     */
    public void cancelOrder(final String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);

        ApiClient.getInstance().post("/groupbuying/order/request-cancel", map, true, new RequestCallback2() {
            @Override
            public void Fail(final String tips) {
                Logger.error(tips);
                // Callback work that touches views is posted with runOnUiThread, here for the
                // toast and below for the redraw.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PickGroupActivity.this, tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                final Response response = JsonUtils.fromJson(data, Response.class);
                // A non-zero header status means the server refused the cancel. It is sent through
                // Fail so the server's message is logged and toasted.
                if (response.getHeader().getStatus() != 0) {
                    Fail(response.getHeader().getMsg());
                    return;
                }
                // getOrders returns the adapter's own list, so setOrderState changes the data the
                // adapter binds from. The loop does not stop at the first match, so duplicate ids
                // are all updated.
                ArrayList<GroupPickData.DataBean> ordersCp = adapter.getOrders();
                for (int i = 0; i < ordersCp.size(); i++)
                    if (orderId.equals(ordersCp.get(i).getOrderId())) {
                        ordersCp.get(i).setOrderState(2);
                    }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_group;
    }

    @Override
    protected void initData() {

    }

    /**
     * Binds one order's products into item_goods rows. OrderAdapter creates one instance per order
     * and attaches it to that order's inner RecyclerView. It keeps the list reference it was
     * given.
     */
    class GoodsAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<ListProductDtoBean> goods;

        public GoodsAdapter(Context context, ArrayList<ListProductDtoBean> goods) {
            this.context = context;
            this.goods = goods;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // viewType is ignored because there is only one row type.
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because createHolder is the only source of holders for this adapter.
            bindHolder((GoodsHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }

        @NonNull
        public GoodsHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return new GoodsHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false));
        }

        public void bindHolder(@NonNull GoodsHolder holder, final int position) {
            Glide.with(context).load(goods.get(position).getPic()).into(holder.goodsImage);
            holder.goodsName.setText(goods.get(position).getName());
            // prices are stored in cents
            BigDecimal priceFen = new BigDecimal(goods.get(position).getPrice());
            BigDecimal fenPerYuan = new BigDecimal(100);
            BigDecimal priceYuan = priceFen.divide(fenPerYuan);
            holder.goodsPrice.setText("¥" + priceYuan.toString());
            // Shows the quantity of this product line with an "x" prefix, for example "x3".
            holder.goodsNum.setText("x" + goods.get(position).getNumber());
            Log.e("总价格: ", goods.size() + "" );
        }

        /**
         * Caches the four views of an item_goods row. The price is shown in a Button.
         */
        class GoodsHolder extends RecyclerView.ViewHolder {
            private XCRoundRectImageView goodsImage;
            private TextView goodsName;
            private Button goodsPrice;
            private TextView goodsNum;

            public GoodsHolder(View view) {
                super(view);
                goodsImage = view.findViewById(R.id.goods_img);
                goodsName = view.findViewById(R.id.goods_name);
                goodsPrice = view.findViewById(R.id.goods_price);
                goodsNum = view.findViewById(R.id.goods_num);
            }
        }
    }

    /**
     * Binds orders into item_order rows. productAdapters is parallel to orders: entry i serves
     * orders.get(i), and bindHolder picks the adapter by position. Replace the list only through
     * setOrders so the two stay the same length and order.
     */
    class OrderAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<GroupPickData.DataBean> orders;
        private List<GoodsAdapter> productAdapters;

        public OrderAdapter(Context context, ArrayList<GroupPickData.DataBean> orders) {
            this.context = context;
            this.orders = orders;
            productAdapters = new ArrayList<GoodsAdapter>();
            buildProductAdapters();
        }

        /**
         * Rebuilds the product adapters from scratch, one per order, in order. The cast requires
         * getListProductDto to return an ArrayList; any other List type throws ClassCastException
         * here.
         */
        private void buildProductAdapters() {
            productAdapters.clear();

            for (int i = 0; i < orders.size(); i++) {
                productAdapters.add(new GoodsAdapter(context, (ArrayList<ListProductDtoBean>) orders.get(i).getListProductDto()));
            }

            for (int i = 0; i < productAdapters.size(); i++) {
                productAdapters.get(i).notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Returns the live list, not a copy. A caller that changes it must call
         * notifyDataSetChanged afterwards, as cancelOrder does.
         */
        public ArrayList<GroupPickData.DataBean> getOrders() {
            return orders;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((OrderHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @NonNull
        public OrderHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);

            return new OrderHolder(view);
        }

        /**
         * Swaps the list and rebuilds productAdapters but does not notify. loadOrders calls
         * notifyDataSetChanged right after.
         */
        public void setOrders(ArrayList<GroupPickData.DataBean> orders) {
            this.orders = orders;
            buildProductAdapters();
        }

        /**
         * Fills an order row and sets its button labels, visibility and click actions from the
         * order state. Everything is reset on each bind because holders are reused across orders.
         */
        public void bindHolder(@NonNull OrderHolder holder, final int position) {
            holder.orderName.setText(orders.get(position).getGroupName());
            // The order time is shown as its raw string form, with no formatting.
            holder.orderTime.setText(orders.get(position).getOrderTime() + "");

            // A recycled holder may last have shown another order, so the inner list gets a fresh
            // layout manager and this order's product adapter on every bind.
            holder.goodsList.setLayoutManager(new LinearLayoutManager(context));
            holder.goodsList.setAdapter(productAdapters.get(position));
            // Counts product entries, not units. Two products with quantities 3 and 1 show
            // "共2件商品".
            int sum = orders.get(position).getListProductDto().size();
            holder.goodsCount.setText("共" + sum + "件商品");
            // Total in cents, converted like item prices: 4550 becomes 45.5 and shows as "¥45.5".
            int Totalprice = orders.get(position).getTotalPrice();
            BigDecimal aa = new BigDecimal(Totalprice);
            BigDecimal bb = new BigDecimal(100);
            BigDecimal sumprice = aa.divide(bb);
            holder.totalMoney.setText("¥" + sumprice.toString());

            // Tip views are hidden first because states 2, 3, 4, 6 and 7 never touch them. Without
            // this, a recycled row could keep a visible tip from an earlier order.
            holder.tipText.setVisibility(View.GONE);
            holder.tipImage.setVisibility(View.GONE);
            // Going by the labels: 1 is awaiting payment, 2 and 7 are cancelled, 3 is refunding, 4
            // is refunded, 5 is ready for pickup and 6 is shipped. A state outside 1 to 7 leaves
            // the button text, colours and visibility from the holder's previous binding.
            switch (orders.get(position).getOrderState()) {
                case 1:
                    holder.doButton.setText("待支付");
                    holder.doButton.setTextColor(Color.parseColor("#FF5147"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_red));

                    // When groupBuyingState is 3, the modify and cancel buttons are hidden and the
                    // tip text and image are shown instead. INVISIBLE keeps their space in the
                    // layout.
                    if (orders.get(position).getGroupBuyingState() == 3) {
                        holder.modifyButton.setVisibility(View.INVISIBLE);
                        holder.cancelButton.setVisibility(View.INVISIBLE);
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipImage.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.modifyButton.setVisibility(View.VISIBLE);
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.tipText.setVisibility(View.GONE);
                        holder.tipImage.setVisibility(View.GONE);
                        break;

                    }
                // Both branches above end with break, so state 1 never falls through into this
                // case.
                case 2:
                    holder.doButton.setText("已取消");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_onerr));
                    holder.modifyButton.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.doButton.setText("退款中");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_onerr));
                    holder.modifyButton.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.INVISIBLE);

                    break;
                case 4:
                    holder.doButton.setText("已退款");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_onerr));
                    holder.modifyButton.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    holder.doButton.setText("去提货");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_on));
                    if (orders.get(position).getGroupBuyingState() == 3) {
                        holder.modifyButton.setVisibility(View.INVISIBLE);
                        holder.cancelButton.setVisibility(View.INVISIBLE);
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipImage.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.modifyButton.setVisibility(View.VISIBLE);
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.tipText.setVisibility(View.GONE);
                        holder.tipImage.setVisibility(View.GONE);
                        break;

                    }
                case 6:
                    holder.doButton.setText("已发货");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_onerr));
                    holder.modifyButton.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    holder.doButton.setText("已取消");
                    holder.doButton.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.doButton.setBackground(getResources().getDrawable(R.drawable.shape_track_onerr));
                    holder.modifyButton.setVisibility(View.INVISIBLE);
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                    break;
            }

            // Listeners are set again on every bind so a recycled holder acts on its current
            // order. Clicks read the state at click time. In state 1, modify opens
            // GroupUnderActivity; in state 5 it opens SaveActivity with "create" set to "3". Both
            // get the bundle under the "red" extra. In other states the click does nothing.
            holder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orders.get(position).getOrderState() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("groupBuyingId", orders.get(position).getGroupBuyingId());
                        bundle.putBoolean("createNew", false);
                        // The product list goes into the bundle with putSerializable, which needs
                        // the list and its items to be Serializable.
                        ArrayList<ListProductDtoBean> listProductDto = (ArrayList<ListProductDtoBean>) orders.get(position).getListProductDto();
                        bundle.putSerializable("data", listProductDto);
                        bundle.putString("orderId", orders.get(position).getOrderId());
                        bundle.putInt("totalPrice", orders.get(position).getTotalPrice());
                        Intent intent = new Intent(getApplication(), GroupUnderActivity.class);
                        intent.putExtra("red", bundle);
                        startActivity(intent);

                    } else if (orders.get(position).getOrderState() == 5) {
                        Bundle bundle = new Bundle();
                        bundle.putString("groupBuyingId", orders.get(position).getGroupBuyingId());
                        bundle.putBoolean("createNew", false);
                        ArrayList<ListProductDtoBean> listProductDto = (ArrayList<ListProductDtoBean>) orders.get(position).getListProductDto();
                        bundle.putSerializable("data", listProductDto);
                        bundle.putString("orderId", orders.get(position).getOrderId());
                        bundle.putString("create", "3");
                        bundle.putInt("totalPrice", orders.get(position).getTotalPrice());
                        Intent intent = new Intent(getApplication(), SaveActivity.class);
                        intent.putExtra("red", bundle);
                        startActivity(intent);
                    }

                }
            });

            // In state 1, cancel asks for confirmation before calling cancelOrder. In state 5 it
            // opens NoMoneyActivity with the order id under the lower-case "orderid" key. Other
            // states do nothing.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (orders.get(position).getOrderState() == 1) {
                        showCancelDialog(orders.get(position).getOrderId());
                    } else if (orders.get(position).getOrderState() == 5) {
                        Intent intent = new Intent(getApplication(), NoMoneyActivity.class);
                        intent.putExtra("orderid", orders.get(position).getOrderId());

                        startActivity(intent);
                    }
                }
            });

            // The main button gets a click action here only in states 1 and 5. The listener checks
            // the state again when clicked, so if the order has since moved to state 2 through
            // cancelOrder, a click does nothing.
            switch (orders.get(position).getOrderState()) {
                case 1:
                case 5:
                    holder.doButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (orders.get(position).getOrderState() == 5) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", orders.get(position).getOrderId());
                                bundle.putBoolean("create", false);
                                Intent intent = new Intent(getApplication(), GroupBulkActivity.class);
                                intent.putExtra("red", bundle);
                                // Stores 2 under the "countt3" key before opening
                                // GroupBulkActivity. The pay branch below stores 3 instead.
                                AppConfig.put("countt3", 2, true);

                                startActivity(intent);
                            } else if (orders.get(position).getOrderState() == 1) {

                                // The deliverId comes from the "ids" config value. It is passed to
                                // PayWeixinActivity with the order id and the total in cents.
                                String deliverId = AppConfig.get("ids").toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", orders.get(position).getOrderId());
                                bundle.putInt("totalPrice",orders.get(position).getTotalPrice());
                                bundle.putString("deliverId", deliverId);
                                Intent intent = new Intent(getApplication(), PayWeixinActivity.class);
                                AppConfig.put("countt3", 3, true);
                                intent.putExtra("red", bundle);
                                startActivity(intent);
                            }
                        }
                    });
            }

        }
        /**
         * Caches the views of an item_order row, including the nested product RecyclerView.
         */
        class OrderHolder extends RecyclerView.ViewHolder {
            private TextView orderName;
            private Button doButton;
            private Button cancelButton;
            private Button modifyButton;
            private TextView orderTime;
            private TextView goodsCount;
            private TextView totalMoney;
            private ImageView tipImage;
            private RecyclerView goodsList;
            private TextView tipText;

            public OrderHolder(View view) {
                super(view);

                orderName = view.findViewById(R.id.tv_order_name);
                orderTime = view.findViewById(R.id.tv_order_time);
                goodsList = view.findViewById(R.id.rv_goodses);
                doButton = view.findViewById(R.id.btn_do);
                cancelButton = view.findViewById(R.id.btn_cancel);
                modifyButton = view.findViewById(R.id.btn_modify);
                tipText = view.findViewById(R.id.textView22);
                tipImage = view.findViewById(R.id.imageView25);
                goodsCount = view.findViewById(R.id.tv_number);
                totalMoney = view.findViewById(R.id.tv_money);
            }
        }
    }

    /**
     * Builds a new confirm dialog on each call and stores it in the dialog field. Listener setup
     * and show run through runOnUiThread, so this can be called from any thread. Confirming starts
     * cancelOrder and dismisses at once, without waiting for the server's reply.
     */
    public void showCancelDialog(final String orderId) {
        dialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
        dialog.setContentView(R.layout.item_delee);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                TextView sure = dialog.findViewById(R.id.sure);
                TextView cancel = dialog.findViewById(R.id.cancel);
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelOrder(orderId);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                // Touching outside the dialog does not dismiss it; only its two buttons do.
                dialog.setCanceledOnTouchOutside(false);
                // After showing, the window is moved to x 0 and y 40, and
                // onWindowAttributesChanged applies the change.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

                params.x = 0;
                params.y = 40;
                dialog.onWindowAttributesChanged(params);
            }
        });
    }

    @Override
    protected void initView() {
        // The adapter starts with an empty list so the RecyclerView has an adapter before any data
        // arrives. loadOrders later replaces the data through setOrders.
        returnLayout = findViewById(R.id.rl_layout_return);
        orderRecyclerView = findViewById(R.id.rv_orders);
        noPickLayout = findViewById(R.id.rl_nopick);

        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter(this, new ArrayList<GroupPickData.DataBean>());
        orderRecyclerView.setAdapter(adapter);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The return area and the toolbar home arrow both close the screen with finish.
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        loadOrders();
    }

    public void loadOrders() {
        // Posts with no parameters. On failure it only logs, so the list keeps whatever it showed
        // before and the user sees no message.
        ApiClient.getInstance().post("/groupbuying/order/mygroupbuying", null, true, new RequestCallback2() {
            @Override
            public void Fail(String tips) {
                Logger.error(tips);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens inside the UI runnable. The empty-state layout is shown
                        // when the parsed list is empty and hidden otherwise. setOrders rebuilds
                        // the product adapters before the redraw.
                        final GroupPickData orders = JsonUtils.fromJson(data, GroupPickData.class);
                        if (orders.getData().size() > 0) {
                            noPickLayout.setVisibility(View.GONE);
                        } else {
                            noPickLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.setOrders(orders.getData());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in initView.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Fetches again every time the screen returns to the foreground, so orders changed in the
        // screens launched above appear in their current server state.
        super.onResume();
        loadOrders();
    }
}
