/*
 * Collects a delivery address: name, mobile, detail address and post code come from edit fields,
 * and a three-level area choice comes from a bottom dialog. Tapping the selector row fetches the
 * top-level areas and opens the dialog. Picking an item in one list stores its id and name in
 * activity fields and fetches that item's children into the next list, building the combined name
 * in the dialog header. OK copies the header into the form. Submit snapshots the edits and posts
 * them with the stored area ids, and a status of 0 opens TakeActivity. Intent extras prefill the
 * form when the "00" extra is present.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvezo.R;
import com.belvezo.bean.Address;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.StatusBarUtil;
import com.belvezo.widget.TitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteActivity extends AppCompatActivity {
    private Button submitButton ;
    private android.app.Dialog addressDialog;
    private EditText customerNameEdit;
    private EditText mobileEdit;
    private EditText detailAddressEdit;
    private EditText postCodeEdit;
    private RelativeLayout selectorLayout;
    private TextView showText,addressText;
    private FirstAreaAdapter firstAreaAdapter;
    private SecondAreaAdapter secondAreaAdapter;
    private FirstAreaHolder firstAreaHolder = null;
    /**
     * Backing list for FirstAreaAdapter, refilled in place by refresh; each item's selected flag
     * decides the row colour.
     */
    private List<Address.DataBean> firstAreaItems = new ArrayList<>();
    /**
     * Replaced as a whole by each loadSecondAreas/loadThirdAreas response; their adapters read
     * these fields directly, so they must be non-null before an adapter is attached.
     */
    private List<Address.DataBean> secondAreaItems,thirdAreaItems;
    private ListView secondAreaList,thirdAreaList;
    /**
     * The plain field holds the value passed in the intent; the Input field holds what the edit
     * box contained when submit was tapped.
     */
    private String customerName,customerNameInput;
    private String mobile,mobileInput;
    /**
     * Set by the dialog's list clicks and read later by loadSecondAreas, loadThirdAreas and
     * addAddress; they stay null until the user picks that level.
     */
    private String firstAreaId,firstAreaName;
    private String secondAreaId,secondAreaName;
    private String thirdAreaId,thirdAreaName;
    private String detailAddress,detailAddressInput;
    private String postCode,postCodeInput;
    private String userId;
    private String wholeAddress;
    private List<Address.DataBean> thirdAreaItemsCache = new ArrayList<>();
    private List<Address.DataBean> secondAreaItemsCache = new ArrayList<>();
    private TextView closeText,okText;
    private TitleWidget titleWidget;
    private void initTitleBar() {
        titleWidget.showTitleText("新增收货地址");
        titleWidget.setBackVisible(true);
    }

    private void initViews() {
        submitButton=(Button)findViewById(R.id.bt_loginout);
        selectorLayout = (RelativeLayout)findViewById(R.id.btn_selector);
        showText = (TextView)findViewById(R.id.tv_show);
        customerNameEdit = (EditText) findViewById(R.id.iv_userPhoto);
        mobileEdit = (EditText) findViewById(R.id.et_phone);
        detailAddressEdit = (EditText) findViewById(R.id.et_code);
        postCodeEdit = (EditText) findViewById(R.id.et_orred);
        // Every tap starts a fresh fetch, and a new dialog is built from its response.
        selectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProvinces();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addAddress reads these fields rather than the views, so the edit contents must
                // be copied here before it is called.
                postCodeInput = postCodeEdit.getText().toString();
                detailAddressInput = detailAddressEdit.getText().toString();
                mobileInput = mobileEdit.getText().toString();
                customerNameInput = customerNameEdit.getText().toString();
                addAddress();
            }
        });
    }

    /**
     * Uses the same endpoint as the lower levels, but with a fixed cityId instead of a parent id
     * taken from a selection.
     */
    public void loadProvinces(){
        Map<String,Object> params = new HashMap<>();
        params.put("cityId","1");
        ApiClient.getInstance().post("/address/getAreas",params, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Gson gson = new Gson();
                Address addressDta = gson.fromJson(result, Address.class);
                final List<Address.DataBean> areas = addressDta.getData();
                Logger.info(result);
                // A null data list opens no dialog; view work is posted to the UI thread because
                // the callback is not assumed to run there.
                if(areas!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddressDialog(areas);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call; the first-level adapter starts out empty and is filled by
     * refresh only after show.
     */
    public void showAddressDialog(List<Address.DataBean> items){
        addressDialog = new android.app.Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_address_first, null);
        addressText = (TextView)view.findViewById(R.id.tv_text);
        closeText = (TextView) view.findViewById(R.id.tvClose);
        okText = (TextView) view.findViewById(R.id.tvOk);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String show = addressText.getText().toString();
                showText.setText(show);
                addressDialog.dismiss();

            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressDialog.dismiss();
            }
        });
        ListView firstArea = (ListView) view.findViewById(R.id.lvAddressFirst);
        firstArea.setAdapter(firstAreaAdapter = new FirstAreaAdapter());
        secondAreaList = (ListView)view.findViewById(R.id.lvAddressSecond);
        thirdAreaList = (ListView)view.findViewById(R.id.lvAddressThird);
        firstArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears every other item's flag so only the tapped row is drawn in the highlight
                // colour after notifyDataSetChanged.
                for(int f = 0; f < firstAreaItems.size(); f++){
                    if(f==i){
                        firstAreaItems.get(f).setSelected(true);
                    }else{
                        firstAreaItems.get(f).setSelected(false);
                    }
                }
                firstAreaAdapter.notifyDataSetChanged();
                firstAreaId = firstAreaItems.get(i).getAreaId();
                firstAreaName = firstAreaItems.get(i).getAreaName();
                secondAreaId = null;
                thirdAreaId = null;
                // Resets the header to the first-level name alone, discarding any deeper choice
                // shown before.
                addressText.setText(firstAreaName);
                loadSecondAreas();
                // Registered anew on every first-level click, replacing the previous listener; it
                // reads secondAreaItems, which the pending loadSecondAreas response fills.
                secondAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        for(int s = 0; s < secondAreaItems.size(); s++){
                            if(s==i){
                                secondAreaItems.get(s).setSelected(true);
                            }else{
                                secondAreaItems.get(s).setSelected(false);
                            }
                        }
                        secondAreaAdapter.notifyDataSetChanged();
                        secondAreaId = secondAreaItems.get(i).getAreaId();
                        secondAreaName = secondAreaItems.get(i).getAreaName();
                        // Names are joined without separators, e.g. first "A" and second "B" show
                        // "AB".
                        addressText.setText(firstAreaName+secondAreaName);
                        loadThirdAreas();
                        // Same pattern one level down: each second-level click replaces this
                        // listener and triggers loadThirdAreas.
                        thirdAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                for(int t = 0; t < thirdAreaItems.size(); t++){
                                    if(t==i){
                                        thirdAreaItems.get(t).setSelected(true);
                                    }else{
                                        thirdAreaItems.get(t).setSelected(false);
                                    }
                                }
                                ((BaseAdapter) thirdAreaList.getAdapter()).notifyDataSetChanged();
                                thirdAreaName = thirdAreaItems.get(i).getAreaName();
                                thirdAreaId = thirdAreaItems.get(i).getAreaId();
                                // Shows all three names joined, e.g. "A"+"B"+"C" gives "ABC"; OK
                                // then copies this text into showText.
                                addressText.setText(firstAreaName+secondAreaName+thirdAreaName);
                                addressText.toString();

                            }
                        });
                    }
                });
            }
        });
        ListView lv = (ListView) view.findViewById(R.id.lvAddressThird);
        addressDialog.setContentView(view);
        Window dialogWindow = addressDialog.getWindow();
        // With bottom gravity, y is an offset of 20 pixels up from the bottom edge of the window.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        addressDialog.show();
        // If items is empty, refresh leaves firstAreaItems as it was, so a previous list is shown
        // again.
        firstAreaAdapter.refresh(items);
    }

    /**
     * Posts the stored userId and current field values with isDefault fixed at 0; the response is
     * only logged.
     */
    public void updateAddress(){
        Map<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("customerName",customerNameInput);
        params.put("mobile",mobileInput);
        params.put("cityId",firstAreaId);
        params.put("areaId",secondAreaId);
        params.put("provinceId",thirdAreaId);
        params.put("detailAddress",detailAddressInput);
        params.put("postCode",postCodeInput);
        params.put("isDefault",0);
        ApiClient.getInstance().post("/address/updateAddress",params, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
            }
        });
    }

    /**
     * Requests children of the chosen first-level id, replaces secondAreaItems, and attaches a new
     * adapter, which rebuilds the second list from scratch.
     */
    public void loadSecondAreas(){
        Map<String,Object> params = new HashMap<>();
        params.put("cityId",firstAreaId);
        ApiClient.getInstance().post("/address/getAreas",params, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Gson gson = new Gson();
                Address addressDta = gson.fromJson(result, Address.class);
                final List<Address.DataBean> areas = addressDta.getData();
                if(areas!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            secondAreaItems = areas;
                            secondAreaList.setAdapter( secondAreaAdapter = new SecondAreaAdapter());
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests children of the chosen second-level id; the third list gets a new adapter over the
     * replaced thirdAreaItems.
     */
    public void loadThirdAreas(){
        Map<String,Object> params = new HashMap<>();
        params.put("cityId",secondAreaId);
        ApiClient.getInstance().post("/address/getAreas",params, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Gson gson = new Gson();
                Address addressDta = gson.fromJson(result, Address.class);
                final List<Address.DataBean> areas = addressDta.getData();
                if(areas!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thirdAreaItems = areas;
                            thirdAreaList.setAdapter(new ThirdAreaAdapter());
                        }
                    });
                }
            }
        });
    }

    /**
     * Area ids that were never picked are sent as null. A status of 0 opens TakeActivity and
     * closes this screen; any other status shows a message dialog.
     */
    public void addAddress(){
        Map<String,Object> params = new HashMap<>();
        params.put("customerName",customerNameInput);
        params.put("mobile",mobileInput);
        params.put("cityId",firstAreaId);
        params.put("areaId",secondAreaId);
        params.put("provinceId",thirdAreaId);
        params.put("detailAddress",detailAddressInput);
        params.put("postCode",postCodeInput);
        ApiClient.getInstance().post("/address/addAddress",params, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Gson gson = new Gson();
                Response destData = gson.fromJson(result, Response.class);
                int status = destData.getHeader().getStatus();
                if(status==0){
                    Intent intent = new Intent(getApplication(), TakeActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    DialogUtils.showMessage(SiteActivity.this, "提示", "参数不能为空");
                }
                Logger.info(result);
            }
        });
    }

//请求码300：回填表单并提交地址更新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned data only gates this branch; the values written come from the fields set in
        // onCreate. Concatenating "" with a null field shows the text "null".
        if (requestCode == 300) {
            if (data == null) {
                return ;
            }
            customerNameEdit.setText(""+customerName);
            mobileEdit.setText(""+mobile);
            detailAddressEdit.setText(""+detailAddress);
            updateAddress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false);
        setContentView(R.layout.activity_site);
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        // Reads the user id from the "im_accid" preferences, defaulting to an empty string when it
        // was never stored.
        SharedPreferences im_accid = this.getSharedPreferences("im_accid", Context.MODE_PRIVATE);
        userId = im_accid.getString("im_accid","");
        Intent intent = getIntent();
        customerName = intent.getStringExtra("CustomerName");
        mobile = intent.getStringExtra("Mobile");
        wholeAddress = intent.getStringExtra("WholeAddress");
        detailAddress = intent.getStringExtra("DetailAddress");
        postCode = intent.getStringExtra("postCode");
        // Only the presence of this extra matters: non-null switches on the prefill below.
        String state = intent.getStringExtra("00");
        intent.getStringExtra("amend");
        initViews();
        initTitleBar();
        if(state!=null){
            // The "" prefix turns a missing extra into the text "null" rather than failing on a
            // null argument.
            customerNameEdit.setText(""+customerName);
            mobileEdit.setText(""+mobile);
            detailAddressEdit.setText(""+detailAddress);
            postCodeEdit.setText(""+postCode);
            showText.setText(""+wholeAddress);

        }

    }

    /**
     * Reads and writes the activity's firstAreaItems directly instead of holding its own copy.
     */
    private class FirstAreaAdapter extends BaseAdapter{

        public void refresh(List<Address.DataBean> dataFirsts){
            // A null or empty list is ignored, so the current items and selection stay visible.
            if(dataFirsts==null||dataFirsts.size()<=0){
                return;
            }
            firstAreaItems.clear();
            firstAreaItems.addAll(dataFirsts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return firstAreaItems.size();
        }

        @Override
        public Object getItem(int i) {
            return firstAreaItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is given; otherwise it reuses the holder
         * stored as the view's tag.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            if(view==null){
                convertView = View.inflate(SiteActivity.this, R.layout.add_dialog_list_layout, null);
                // Unlike the other adapters, the holder goes into an activity field, which is
                // overwritten on every row drawn.
                firstAreaHolder = new FirstAreaHolder();
                firstAreaHolder.nameText = (TextView)convertView.findViewById(R.id.tvAddName);
                convertView.setTag(firstAreaHolder);
            }else{
                firstAreaHolder = (FirstAreaHolder) view.getTag();
            }
            Address.DataBean dataFirst = firstAreaItems.get(i);
            firstAreaHolder.nameText.setText(""+dataFirst.getAreaName());
            // Selected items use colorPrimaryDarkk, others black, so the highlight follows the
            // flags set in the click listener.
            firstAreaHolder.nameText.setTextColor(getResources().getColor(dataFirst.isSelected() ? R.color.colorPrimaryDarkk :R.color.black));
            return convertView;
        }
    }

    /**
     * Reads secondAreaItems live; a new instance is attached after each load, so count and items
     * match the latest response.
     */
    private class  SecondAreaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return secondAreaItems.size();
        }

        @Override
        public Object getItem(int i) {
            return secondAreaItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView =view;
            SecondAreaHolder secondAreaHolder =null;
            if(view ==null){
                convertView = View.inflate(SiteActivity.this,R.layout.add_dialog_list_layout, null);
                secondAreaHolder = new SecondAreaHolder();
                secondAreaHolder.nameText = (TextView)convertView.findViewById(R.id.tvAddName);
                convertView.setTag(secondAreaHolder);
            }else{
                secondAreaHolder =(SecondAreaHolder) view.getTag();
            }
            Address.DataBean data = secondAreaItems.get(i);
            secondAreaHolder.nameText.setText(""+data.getAreaName());
            secondAreaHolder.nameText.setTextColor(getResources().getColor(data.isSelected() ? R.color.colorPrimaryDarkk :R.color.black));
            return convertView;
        }
    }

    /**
     * Reads thirdAreaItems live and is recreated by each loadThirdAreas response.
     */
    private class ThirdAreaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return thirdAreaItems.size();
        }

        @Override
        public Object getItem(int i) {
            return thirdAreaItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView =view;
            ThirdAreaHolder thirdAreaHolder =null;
            if(view ==null){
                convertView = View.inflate(SiteActivity.this,R.layout.add_dialog_list_layout, null);
                thirdAreaHolder = new ThirdAreaHolder();
                thirdAreaHolder.nameText = (TextView)convertView.findViewById(R.id.tvAddName);
                convertView.setTag(thirdAreaHolder);
            }else{
                thirdAreaHolder = (ThirdAreaHolder) view.getTag();
            }
            Address.DataBean data = thirdAreaItems.get(i);
            thirdAreaHolder.nameText.setText(""+data.getAreaName());
            thirdAreaHolder.nameText.setTextColor(getResources().getColor(data.isSelected() ? R.color.colorPrimaryDarkk :R.color.black));
            return convertView;
        }
    }


    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private class  FirstAreaHolder{
        private TextView nameText;
    }

    private class SecondAreaHolder{
        private TextView nameText;
    }

    private class ThirdAreaHolder{
        private TextView nameText;
    }
}
