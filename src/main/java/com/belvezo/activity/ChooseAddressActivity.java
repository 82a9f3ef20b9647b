/*
 * Two-level region picker. Each screen lists the areas under cityId and either opens a child copy
 * of itself or saves the choice to the user profile. The level and the name built so far travel in
 * intent extras: a level-0 list drills into a level-1 list, and a pick at level 1 is final. A
 * final pick posts regionId and the joined region name to /user/info, returns the name as the
 * result and finishes. Each parent then forwards that result from onActivityResult and finishes
 * too, so the whole chain closes back to the first caller.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.adapter.HolderListAdapter;
import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.AddressApi;
import com.belvezo.net.service.ServiceFactory;
import com.belvezo.net.service.consumer.ErrorConsumer;
import com.belvezo.net.service.transformer.RxTransformers;
import com.belvezo.net.service.model.common.AddressReq;
import com.belvezo.net.service.model.common.AddressResp;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.viewHolder.AddressViewHolder;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置选择地址
 */

public class ChooseAddressActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private ListView addressList;
    private AddressAdapter addressAdapter;

    /**
     * Depth of this screen: 0 for the first list and one more for each child opened. Only level 0
     * offers drilling down.
     */
    private int level;
    private String cityId;
    /**
     * Names picked on parent screens, joined with spaces and starting with a space once a name is
     * added, e.g. " P" on a child of the first list.
     */
    private String areaName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_address;
    }

    @Override
    protected void initData() {
        // Missing extras fall back to cityId "1", level 0 and an empty name, which is how the
        // first screen starts.
        this.cityId = getIntent().getStringExtra("cityId");
        if (this.cityId == null) {
            this.cityId = "1";
        }

        this.level = getIntent().getIntExtra("level", 0);

        this.areaName = getIntent().getStringExtra("areaName");
        if (this.areaName == null) {
            this.areaName = "";
        }
    }

    @Override
    protected void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.titleWidget);
        titleWidget.setTitle("设置地区");
        titleWidget.setBackVisible(true);
        addressAdapter = new AddressAdapter(context, AddressViewHolder.class);
        addressList = (ListView) findViewById(R.id.lv_addresses);
        addressList.setAdapter(addressAdapter);
    }

    @Override
    protected void loadData() {
        AddressReq addressReq = new AddressReq();
        addressReq.setCityId(cityId);
        // Areas under cityId arrive through the response transformer as a list. The adapter's
        // items are replaced and redrawn, and errors go to ErrorConsumer.
        ServiceFactory.create(AddressApi.class)
                .getAreas(addressReq)
                .compose(RxTransformers.responseTransformer)
                .subscribe(new Consumer<List<AddressResp>>() {
                    @Override
                    public void accept(List<AddressResp> list) {
                        addressAdapter.setItems(list);
                        addressAdapter.notifyDataSetChanged();
                    }
                }, new ErrorConsumer(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    class AddressAdapter extends HolderListAdapter<AddressResp,AddressViewHolder> {

        AddressAdapter(Context ctx, Class<AddressViewHolder> holderClass) {
            super(ctx, holderClass);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_choose_address;
        }

        @Override
        protected void initHolder(View view, AddressViewHolder holder) {
            holder.panel = (LinearLayout) view.findViewById(R.id.item_choose_address);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.next = (ImageView) view.findViewById(R.id.next);
        }

        @Override
        protected void bindItem(AddressViewHolder holder, int itemPosition, final AddressResp address) {
            holder.name.setText(address.getAreaName());
            // A row drills down only when the area has children and this screen is at level 0, so
            // at most two lists are shown. The arrow's visibility follows the same flag.
            final boolean goNext = address.isHasCity() && (level <= 0);
            holder.next.setVisibility(goNext ? View.VISIBLE : View.GONE);
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goNext) {
                        Intent intent = new Intent(ChooseAddressActivity.this, ChooseAddressActivity.class);
                        // The child screen gets the mapped id, the next level and the path
                        // extended by this name. Request code 3000 is matched in onActivityResult.
                        intent.putExtra("cityId", mapCityCode(address.getAreaId()));
                        intent.putExtra("level", level + 1);
                        intent.putExtra("areaName", areaName + " " + address.getAreaName());
                        ChooseAddressActivity.this.startActivityForResult(intent, 3000);
                    } else {
                        /**设置所在地区*/
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("regionId", address.getAreaId());
                        // The posted region is trimmed, but the result extra below keeps the
                        // leading space. With areaName " P" and pick "C", region is "P C" and the
                        // returned areaName is " P C". regionId uses the raw area id, not
                        // mapCityCode.
                        params.put("region", (areaName + " " + address.getAreaName()).trim());
                        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                Logger.error(error);
                                DialogUtils.show(getApplicationContext(), "错误信息", "设置所在地区失败");
                            }

                            @Override
                            public void Success(final String result) {
                                Logger.info(result);
                                //解析json
                                final Response response = new Gson().fromJson(result, Response.class);
                                // Status 0 hands the name back to the caller and closes this
                                // screen. Any other status shows the server's message and keeps
                                // the list open.
                                if (response.getHeader().getStatus() == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("areaName", areaName + " " + address.getAreaName());
                                    ChooseAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                                    ChooseAddressActivity.this.finish();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.show(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
        /**
         *  北京、天津、上海、重庆要传对应的地区编码，如北京传 110000
         */
        private String mapCityCode(String areaId) {
            // Ids "11" to "14" are swapped for six-digit codes before they become the child's
            // cityId. Any other id is passed through unchanged.
            switch (areaId) {
                case "12":
                    return "120000";
                case "11":
                    return "110000";
                case "13":
                    return "310000";
                case "14":
                    return "500000";
                default:
                    return areaId;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful child result is forwarded. If the user backs out of the child, this
        // list stays open for another pick.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            ChooseAddressActivity.this.setResult(Activity.RESULT_OK, data);
            ChooseAddressActivity.this.finish();
        }
    }
}
