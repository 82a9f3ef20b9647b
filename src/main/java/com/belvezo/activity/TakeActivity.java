/*
 * Lists the current user's shipping addresses and lets each one be deleted or opened for editing.
 * The user id comes from private preferences, and loadAddresses posts it to the address endpoint.
 * The reply's list is stored in addressList and shown through a new AddressAdapter. A row's delete
 * action stores that row's id in addressId and calls deleteAddress, which reloads the list when
 * the server succeeds. The list is fetched from loadData and again on every onResume, so coming
 * back from SiteActivity or AdapterActivity refreshes it.
 */
package com.belvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.TakeData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeActivity extends BaseActivity {
    /**
     * Replaced as a whole on each successful load. The adapter reads this field directly, so it
     * must be set before an adapter is attached.
     */
    private List<TakeData.DataBean> addressList;
    private Button takeButton;
    private TitleWidget titleWidget;
    private ListView listView;
    private String userId;
    /**
     * Id of the address chosen for deletion, set by a row's delete click just before deleteAddress
     * reads it.
     */
    private String addressId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_take;
    }
    @Override
    protected void initData() {
        SharedPreferences preferences = this.getSharedPreferences("im_accid", Context.MODE_PRIVATE);
        // An empty string is used when no id has been saved, and it is sent as the userId
        // unchanged.
        userId = preferences.getString("im_accid","");
    }

    @Override
    protected void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        titleWidget.setTitle("收货地址");
        titleWidget.setBackVisible(true);
        listView = (ListView) findViewById(R.id.lv_list);
        takeButton = (Button) findViewById(R.id.btn_take);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SiteActivity; onResume reloads the list when the user comes back.
                Intent intent = new Intent(getApplication(), SiteActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        loadAddresses();
    }
    /**
     * Builds the request from userId and parses the reply on the callback's thread. Assigning the
     * list and the adapter is moved to the UI thread, because views may only be changed there. A
     * failure is only logged, and the current list stays on screen.
     */
    public void loadAddresses(){
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        ApiClient.getInstance().post("/address/getAddress",map,true,new RequestCallback2(){

            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                Gson gson = new Gson();
                final TakeData takeData = gson.fromJson(response,TakeData.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addressList = takeData.getData();
                        // A new adapter for each reply makes the ListView read the new list from
                        // the start.
                        listView.setAdapter(new AddressAdapter());
                    }
                });
            }
        });
    }

    /**
     * Sends only addressId. On success the reply is not read and the list is fetched again to show
     * the removal; on failure a toast is posted to the UI thread.
     */
    public void deleteAddress(){
        Map<String,String> map = new HashMap<>();
        map.put("id",addressId);
        ApiClient.getInstance().post("/address/delAddress",map,true,new RequestCallback2(){

            @Override
            public void Fail(String error) {
                Logger.error(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(String response) {
                // Runs on the callback's thread; loadAddresses moves its own UI work to the main
                // thread.
                loadAddresses();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    /**
     * Reads the activity's addressList field on every call; getItemId simply returns the position.
     */
    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();

        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressViewHolder2 holder = null;
            // Only newly inflated rows look up their child views and store them in a holder set as
            // the tag. Recycled rows take the holder back from the tag, so findViewById runs once
            // per row view.
            if(convertView == null){
                convertView = View.inflate(TakeActivity.this.getApplication(), R.layout.item_take, null);
                holder = new AddressViewHolder2();
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_address_name);
                holder.phoneView = (TextView)convertView.findViewById(R.id.tv_address_phone);
                holder.locationView = (TextView)convertView.findViewById(R.id.tv_address_location);
                holder.editView = (TextView) convertView.findViewById(R.id.tv_address_edit);
                holder.deleteView = (TextView) convertView.findViewById(R.id.tv_address_delect);
                holder.defaultSwitch = (Switch) convertView.findViewById(R.id.item_team_default);
                // Attached once per inflated row. Changes not made by a press are ignored, and a
                // press that turns the switch off sets it off again; nothing is stored or sent.
                holder.defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(!compoundButton.isPressed()){
                            return;
                        }
                        if(!b){
                            compoundButton.setChecked(false);
                        }
                    }
                });
                convertView.setTag(holder);
            }else {
                holder = (AddressViewHolder2) convertView.getTag();
            }
            // Concatenating with an empty string turns a null field into the text "null" instead
            // of throwing.
            holder.nameView.setText("" + addressList.get(position).getCustomerName());
            holder.phoneView.setText("" + addressList.get(position).getMobile());
            holder.locationView.setText(addressList.get(position).getWholeAddress() + addressList.get(position).getDetailAddress());

            // Listeners are set on every bind, not at inflate time, because a recycled row shows a
            // different position and must act on that entry.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressId = addressList.get(position).getId();
                    deleteAddress();
                }
            });
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressList.get(position).getId();
                    // Saves the row's id under the preference key "id" with a synchronous commit,
                    // so it is written before AdapterActivity starts; the other fields travel as
                    // Intent extras.
                    getSharedPreferences("id", Context.MODE_PRIVATE).edit()
                            .putString("id", "" + addressList.get(position).getId())
                            .commit();
                    Intent intent = new Intent(getApplication(), AdapterActivity.class);
                    intent.putExtra("CustomerName", addressList.get(position).getCustomerName());
                    intent.putExtra("Mobile", addressList.get(position).getMobile());
                    intent.putExtra("WholeAddress", addressList.get(position).getWholeAddress());
                    intent.putExtra("DetailAddress", addressList.get(position).getDetailAddress());
                    intent.putExtra("postCode",addressList.get(position).getPostCode());
                    intent.putExtra("00", "11");
                    startActivityForResult(intent, 0x12c);
                }
            });

            return convertView;
        }
    }
    /**
     * Holds a row's child views so getView can rebind recycled rows without looking them up again.
     */
    static class AddressViewHolder2{
        public TextView nameView;
        public TextView phoneView;
        public TextView locationView;
        public TextView editView;
        public TextView deleteView;
        Switch defaultSwitch;
    }
}
