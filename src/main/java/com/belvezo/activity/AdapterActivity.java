/*
 * Lets the user edit a delivery address and submit it to the server. initData reads the stored
 * account ids and the name, phone and detail address passed in the launching intent, and loadData
 * copies them into the form. The selector row starts a three-level area picker: each level is
 * fetched from "/address/getAreas" with its parent's id and shown in a bottom dialog, and each tap
 * stores the chosen id and name in shared fields before fetching the next level. The submit button
 * posts the form fields and the three stored ids to "/address/updateAddress" and closes the screen
 * when the reply status is 0.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.Address;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterActivity extends BaseActivity {
    private TitleWidget titleWidget;
    private EditText userPhotoEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText orredEdit;
    private TextView addressShow;
    private Button logoutButton;
    /**
     * One holder field shared by every getView call of FirstAreaAdapter; it is reassigned to the
     * current row's holder before use, so it never carries data from one row to another.
     */
    private FirstAreaHolder firstAreaHolder = null;
    /**
     * Backing list for FirstAreaAdapter; setAreas replaces its contents and the first-level click
     * handler flips the selected flag of its elements.
     */
    private List<Address.DataBean> firstAreas = new ArrayList<>();
    private List<Address.DataBean> spareAreas = new ArrayList<>();
    /**
     * Replaced by the list from each second-level reply before a new SecondAreaAdapter is
     * attached, so the adapter always reads the latest level; it stays null until the first reply
     * arrives.
     */
    private List<Address.DataBean> secondAreas;
    /**
     * Replaced by each third-level reply in the same way, and null until the first one arrives.
     */
    private List<Address.DataBean> thirdAreas;
    private List<Address.DataBean> backupAreas = new ArrayList<>();
    /**
     * Ids chosen in the picker and sent by updateAddress. They stay null until the matching level
     * is tapped, and a new first-level pick resets the lower two to null.
     */
    private String firstAreaId;
    private String secondAreaId;
    private String thirdAreaId;
    /**
     * Names are concatenated into the dialog's header text; a first name "A" and a second name "B"
     * give "AB", with no separator.
     */
    private String firstAreaName;
    private String secondAreaName;
    private String thirdAreaName;
    private Dialog addressDialog;
    private TextView selectedText;
    private TextView okView;
    private TextView closeView;
    private FirstAreaAdapter firstAreaAdapter;
    private SecondAreaAdapter secondAreaAdapter;
    private ListView secondAreaList;
    private ListView thirdAreaList;
    private String user_im_accid;
    private String user_id;
    private String name;
    private String phone;
    private String detailaddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adapter;
    }

    /**
     * Builds a new bottom-sheet dialog on each call, with three lists wired in a cascade: the
     * second list only gets a click handler after a first-level tap, and the third list only after
     * a second-level tap. The given areas are loaded into the first list after the dialog is
     * shown.
     */
    public void showAddressDialog(final List<Address.DataBean> areas) {
        addressDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View addView = LayoutInflater.from(this).inflate(R.layout.dialog_address_first, null);
        selectedText = (TextView) addView.findViewById(R.id.tv_text);
        closeView = (TextView) addView.findViewById(R.id.tvClose);
        okView = (TextView) addView.findViewById(R.id.tvOk);
        okView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the visible text is copied; the ids were already stored by the click
                // handlers, so closing with tvClose also keeps any picks made so far.
                String address = selectedText.getText().toString();
                addressShow.setText(address);
                addressDialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addressDialog.dismiss();
            }
        });
        ListView firstAreaList = (ListView) addView.findViewById(R.id.lvAddressFirst);
        firstAreaList.setAdapter(firstAreaAdapter = new FirstAreaAdapter());

        secondAreaList = (ListView) addView.findViewById(R.id.lvAddressSecond);
        thirdAreaList = (ListView) addView.findViewById(R.id.lvAddressThird);
        firstAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Marks only the tapped row selected so that getView colors exactly one row;
                // tapping index 2 of five rows leaves indices 0, 1, 3 and 4 unselected.
                for (int j = 0; j < firstAreas.size(); j++) {
                    if (j == i) {
                        firstAreas.get(j).setSelected(true);
                    } else {
                        firstAreas.get(j).setSelected(false);
                    }
                }
                firstAreaAdapter.notifyDataSetChanged();
                firstAreaId = firstAreas.get(i).getAreaId();
                // Lower-level ids are cleared so that a submit after changing the first level
                // cannot carry ids from the previous branch until they are picked again.
                secondAreaId = null;
                thirdAreaId = null;
                firstAreaName = firstAreas.get(i).getAreaName();
                selectedText.setText(firstAreaName);
                // Starts the async fetch of the children of firstAreaId; the second list is
                // repopulated only when the reply arrives.
                loadSecondAreas();
                // Attached anew on every first-level tap, replacing the previous handler; at tap
                // time it reads secondAreas, the same list the attached adapter displays.
                secondAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        for (int j = 0; j < secondAreas.size(); j++) {
                            if (j == i) {
                                secondAreas.get(j).setSelected(true);
                            } else {
                                secondAreas.get(j).setSelected(false);
                            }
                        }
                        secondAreaAdapter.notifyDataSetChanged();
                        secondAreaId = secondAreas.get(i).getAreaId();
                        secondAreaName = secondAreas.get(i).getAreaName();
                        selectedText.setText(firstAreaName + secondAreaName);
                        // Fetches the children of secondAreaId and repopulates the third list when
                        // the reply arrives.
                        loadThirdAreas();
                        thirdAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                                for (int j = 0; j < thirdAreas.size(); j++) {
                                    if (j == i) {
                                        thirdAreas.get(j).setSelected(true);
                                    } else {
                                        thirdAreas.get(j).setSelected(false);
                                    }
                                }
                                ((BaseAdapter) thirdAreaList.getAdapter()).notifyDataSetChanged();
                                thirdAreaName = thirdAreas.get(i).getAreaName();
                                thirdAreaId = thirdAreas.get(i).getAreaId();
                                // The header shows the full path: "A" + "B" + "C" gives "ABC".
                                selectedText.setText(firstAreaName + secondAreaName + thirdAreaName);
                                String address = selectedText.toString();
                            }
                        });
                    }
                });
            }
        });

        ListView thirdList = (ListView) addView.findViewById(R.id.lvAddressThird);

        addressDialog.setContentView(addView);
        Window dialogWindow = addressDialog.getWindow();
        // Anchors the dialog to the bottom of the screen; lp.y then offsets it from that edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;//设置Dialog距离底部的距离
        dialogWindow.setAttributes(lp);
        addressDialog.show();
        // Runs after show(), so the rows appear in the dialog that is already visible; a null or
        // empty list leaves whatever firstAreas held before.
        firstAreaAdapter.setAreas(areas);
    }


    @Override
    protected void initData() {
        // Both values fall back to "" when nothing is stored; user_im_accid is sent as userId and
        // user_id as id in updateAddress.
        SharedPreferences imAccid = getSharedPreferences("im_accid", MODE_PRIVATE);
        user_im_accid = imAccid.getString("im_accid", "");
        SharedPreferences userlout = getSharedPreferences("id", MODE_PRIVATE);
        user_id = userlout.getString("id", "");
        Intent intent = getIntent();
        // Extras absent from the intent come back as null.
        name = intent.getStringExtra("CustomerName");
        phone = intent.getStringExtra("Mobile");
        intent.getStringExtra("WholeAddress");
        detailaddress = intent.getStringExtra("DetailAddress");

    }

    @Override
    public void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        userPhotoEdit = (EditText) findViewById(R.id.iv_userPhoto);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        orredEdit = (EditText) findViewById(R.id.et_orred);
        logoutButton = (Button) findViewById(R.id.bt_loginout);
        RelativeLayout selectorButton = (RelativeLayout) findViewById(R.id.btn_selector);
        addressShow = (TextView) findViewById(R.id.tv_show);
        // The dialog opens only once the top-level request succeeds with a non-null list; a
        // failure is only logged, so the tap then shows nothing.
        selectorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadFirstAreas();
            }
        });

        // Submits the edited address through updateAddress.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddress();
            }
        });
    }

    @Override
    protected void loadData() {
        titleWidget.setTitle("修改收货地址");
        titleWidget.setBackVisible(true);
        // Prefixing "" turns a null extra into the text "null", whereas codeEdit receives
        // detailaddress as it is.
        userPhotoEdit.setText("" + name);
        phoneEdit.setText("" + phone);
        codeEdit.setText(detailaddress);
    }

    public void updateAddress() {
        // Raw map posted as the request body; every value is a String except isDefault, which is
        // the Integer 0, and the area ids are null when not picked.
        Map map = new HashMap();
        map.put("userId", user_im_accid);
        map.put("customerName", userPhotoEdit.getText().toString()); //名字
        map.put("mobile", phoneEdit.getText().toString()); //电话
        map.put("cityId", firstAreaId); //一级
        map.put("areaId", secondAreaId); //二级
        map.put("provinceId", thirdAreaId); //三级
        map.put("detailAddress", codeEdit.getText().toString()); //地址
        map.put("isDefault", 0); //是否默认
        map.put("id", user_id);

        ApiClient.getInstance().post("/address/updateAddress", map, true, new RequestCallback2() {
            @Override
            public void Fail(final String failReason) {
                Logger.error(failReason);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessage(AdapterActivity.this, "提示", failReason);
                    }
                });
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                final Response result = new Gson().fromJson(response, Response.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 closes the screen; any other status shows the server message
                        // and keeps the form open for another try.
                        if (result.getHeader().getStatus() != 0) {
                            DialogUtils.showMessage(AdapterActivity.this, "提示", result.getHeader().getMsg());
                            return;
                        }
                        finish();
                    }
                });
            }
        });
    }

    public void loadFirstAreas() {
        Map map = new HashMap();
        // The top level is requested with this fixed parent id, while the lower levels send the id
        // picked one level above.
        map.put("cityId", "1");
        ApiClient.getInstance().post("/address/getAreas", map, true, new RequestCallback2() {
            @Override
            public void Fail(String failReason) {
                Logger.error(failReason);

            }

            @Override
            public void Success(String response) {
                // A null data list ends the call silently, with no dialog and no message.
                Address address = new Gson().fromJson(response, Address.class);
                final List<Address.DataBean> areas = address.getData();
                Logger.info(response);
                if (areas != null) {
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

    public void loadSecondAreas() {
        Map map = new HashMap();
        map.put("cityId", firstAreaId);
        ApiClient.getInstance().post("/address/getAreas", map, true, new RequestCallback2() {
            @Override
            public void Fail(String failReason) {
                Logger.error(failReason);

            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                Address address = new Gson().fromJson(response, Address.class);
                final List<Address.DataBean> areas = address.getData();
                if (areas != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is assigned before the adapter is attached, so getCount
                            // and getView read the new list; a fresh SecondAreaAdapter replaces
                            // the previous one, and the field keeps it for the click handler's
                            // refresh.
                            secondAreas = areas;
                            secondAreaList.setAdapter(secondAreaAdapter = new SecondAreaAdapter());
                        }
                    });
                }
            }
        });
    }

    public void loadThirdAreas() {
        Map map = new HashMap();
        map.put("cityId", secondAreaId);
        ApiClient.getInstance().post("/address/getAreas", map, true, new RequestCallback2() {
            @Override
            public void Fail(String failReason) {
                Logger.error(failReason);
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                Address address = new Gson().fromJson(response, Address.class);
                final List<Address.DataBean> areas = address.getData();
                if (areas != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same order as the second level: assign thirdAreas first, then attach
                            // a fresh adapter that reads it.
                            thirdAreas = areas;
                            thirdAreaList.setAdapter(new ThirdAreaAdapter());
                        }
                    });
                }
            }
        });
    }

    private class FirstAreaAdapter extends BaseAdapter {
        /**
         * Ignores null and empty input and keeps the current rows; otherwise copies the given
         * elements into firstAreas instead of keeping the caller's list, and then refreshes the
         * list view.
         */
        public void setAreas(List<Address.DataBean> areas) {
            {
                if (areas != null) {
                    if (areas.size() <= 0) {
                        return;
                    }
                    firstAreas.clear();
                    firstAreas.addAll(areas);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return firstAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return firstAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            // Inflates a row and caches its TextView only when the ListView offers no recycled
            // view; a recycled view brings its holder along through the tag.
            if (converView == null) {
                converView = View.inflate(AdapterActivity.this, R.layout.add_dialog_list_layout, null);
                firstAreaHolder = new FirstAreaHolder();
                firstAreaHolder.nameView = (TextView) converView.findViewById(R.id.tvAddName);
                converView.setTag(firstAreaHolder);
            } else {
                firstAreaHolder = (FirstAreaHolder) converView.getTag();
            }
            Address.DataBean firstAreas = AdapterActivity.this.firstAreas.get(position);
            firstAreaHolder.nameView.setText("" + firstAreas.getAreaName());
            // Selected rows are drawn in colorPrimaryDarkk and all others in black; because
            // recycled views are rebound here, the color is reset on every bind.
            firstAreaHolder.nameView.setTextColor(getResources().getColor(firstAreas.isSelected() ? R.color.colorPrimaryDarkk : R.color.black));
            return converView;
        }
    }

    private class SecondAreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Valid only once secondAreas is set; loadSecondAreas attaches this adapter only after
            // that assignment.
            return secondAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return secondAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            SecondAreaHolder secondAreaHolder;
            if (converView == null) {
                converView = View.inflate(AdapterActivity.this, R.layout.add_dialog_list_layout, null);
                secondAreaHolder = new SecondAreaHolder();
                secondAreaHolder.nameView = (TextView) converView.findViewById(R.id.tvAddName);
                converView.setTag(secondAreaHolder);
            } else {
                secondAreaHolder = (SecondAreaHolder) converView.getTag();
            }
            Address.DataBean dataBean = secondAreas.get(position);
            secondAreaHolder.nameView.setText("" + dataBean.getAreaName());
            secondAreaHolder.nameView.setTextColor(getResources().getColor(dataBean.isSelected() ? R.color.colorPrimaryDarkk : R.color.black));
            return converView;
        }
    }

    private class ThirdAreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // thirdAreas is likewise assigned in loadThirdAreas before this adapter is attached.
            return thirdAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return thirdAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ThirdAreaHolder thirdAreaHolder;
            if (converView == null) {
                converView = View.inflate(AdapterActivity.this, R.layout.add_dialog_list_layout, null);
                thirdAreaHolder = new ThirdAreaHolder();
                thirdAreaHolder.nameView = (TextView) converView.findViewById(R.id.tvAddName);
                converView.setTag(thirdAreaHolder);
            } else {
                thirdAreaHolder = (ThirdAreaHolder) converView.getTag();
            }
            Address.DataBean dataBean = thirdAreas.get(position);
            thirdAreaHolder.nameView.setText("" + dataBean.getAreaName());
            thirdAreaHolder.nameView.setTextColor(getResources().getColor(dataBean.isSelected() ? R.color.colorPrimaryDarkk : R.color.black));
            return converView;
        }
    }

    /**
     * Caches the row's name TextView in the view tag so that rebinding a recycled row skips
     * findViewById; the other two holders do the same for their levels.
     */
    private class FirstAreaHolder {
        public FirstAreaHolder() {

        }

        private TextView nameView;
    }

    private class SecondAreaHolder {
        public SecondAreaHolder() {

        }

        private TextView nameView;
    }

    private class ThirdAreaHolder {
        public ThirdAreaHolder() {

        }

        private TextView nameView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
