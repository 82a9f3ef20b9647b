/*
 * Shows red envelopes found by a location-based radar query and walks the user through grabbing
 * one. initData reads the coordinates and a starting grab count from the launching intent's
 * "all_key" bundle. loadData asks the server for the current grab count and, at the same time,
 * posts the coordinates to the radar list endpoint, then fills the ListView on the UI thread.
 * Tapping an item's button copies that envelope's details into activity fields. A captcha dialog
 * must then pass before the order dialog opens, and its submit button starts DetailsActivity for a
 * result. A returned "index" removes the matching envelope from the list.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luozm.captcha.Captcha;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.NumberData;
import com.belvezo.bean.RaderData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadarActivity extends BaseActivity {

    private ListView radarList;
    private TextView radarCountView;
    private RefreshLayout refreshLayout;
    private double lat, lng;
    /**
     * Holds the envelopes from the latest radar response. The adapter, the order dialog's submit
     * handler and onActivityResult all read it, and onActivityResult removes entries in place, so
     * stored positions are indices into this list.
     */
    private List<RaderData.DataBean.RedEnvelopeBean> redEnvelopes;
    private RelativeLayout backLayout;
    private int radarNum;
    /**
     * Index of the tapped row, saved by the grab button and read back when the order dialog builds
     * the DetailsActivity intent.
     */
    private int selectedPosition;
    /**
     * These fields carry the tapped envelope's details from the grab button to showOrderDialog.
     * loadData's loop also overwrites nickname, actualAmount and redEnvelopeNumber, leaving them
     * at the last list entry's values.
     */
    private String nickname;
    private String photoUrl;
    private double actualAmount;
    private int redEnvelopeNumber;
    private String redEnvelopeId;
    Dialog orderDialog;
    Dialog captchaDialog;
    /**
     * Starts from the intent's "redNum" value and is replaced by the server count when that
     * request succeeds. The grab button is blocked only when this is exactly 0.
     */
    private int remainingGrabCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radar;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("all_key");
        // Keys missing from the bundle read as the Bundle defaults: 0.0 for the coordinates and 0
        // for "redNum".
        lat = bundle.getDouble("lat");
        lng = bundle.getDouble("lng");
        remainingGrabCount = bundle.getInt("redNum");
    }

    @Override
    public void initView() {
        radarCountView = (TextView) findViewById(R.id.tv_view1);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_receipt);
        radarList = (ListView) findViewById(R.id.id_rada_list);
        //返回图片
        backLayout = (RelativeLayout) findViewById(R.id.tv_lift);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {

        // The grab-count request and the radar list request are both started here and neither
        // waits for the other. The list can therefore appear while remainingGrabCount still holds
        // the intent value.
        requestGrabNumber();

        Map<String, Object> params = new HashMap<>();
        // The coordinates are sent as strings built by concatenating with "", while pageSize is
        // sent as the Integer 100.
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("pageSize", 100);
        Log.e("雷达红包", lat + "");
        Log.e("雷达红包", lng + "");
        ApiClient.getInstance().postWithHeaders("/radar/list", params, true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
            }

            @Override
            public void Success(String res) {
                Logger.info(res);
                Gson gson = new Gson();
                // Parsing happens in the callback, and every field and view update is posted
                // through runOnUiThread.
                final RaderData raderData = gson.fromJson(res, RaderData.class);
                final RaderData.DataBean dataBean = raderData.getData();
                final int status = raderData.getHeader().getStatus();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 fills the list. Status 1 resets the shown count to "0" and
                        // shows a toast. Any other status leaves the screen unchanged.
                        if (status == 0) {

                            radarNum = dataBean.getRadarNum();
                            RaderData.DataBean dataBean1 = raderData.getData();
                            redEnvelopes = dataBean1.getRedEnvelope();
                            radarCountView.setText("" + radarNum);
                            // Each pass copies the current entry's nickname, amount and number
                            // into the activity fields and sets a fresh adapter. The list ends up
                            // backed by redEnvelopes. With an empty list no adapter is set at all.
                            for (int i = 0; i < redEnvelopes.size(); i++) {

                                RaderData.DataBean.RedEnvelopeBean redEnvelopeBean = redEnvelopes.get(i);
                                nickname = redEnvelopeBean.getNickname();
                                actualAmount = redEnvelopeBean.getActualAmount();
                                redEnvelopeNumber = redEnvelopeBean.getNumber();
                                radarList.setAdapter(new RedEnvelopeAdapter());
                            }
                        } else if (status == 1) {
                            radarCountView.setText("0");
                            Toast.makeText(RadarActivity.this, "今天的红包雷达次数已用完，请明天再来", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    //查询剩余抢红包次数
    public void requestGrabNumber() {
        ApiClient.getInstance().get("/grabRedEnvelope/getGrabRedNumber", true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
            }

            @Override
            public void Success(String res) {
                Logger.info(res);
                Gson gson = new Gson();
                final NumberData numberData = gson.fromJson(res, NumberData.class);
                final NumberData.HeaderBean header = numberData.getHeader();
                final Integer status = header.getStatus();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // status is an Integer and is unboxed for this comparison. On 0 the server
                        // count replaces the intent value. Otherwise the header message is toasted
                        // and the old count is kept.
                        if (status == 0) {
                            remainingGrabCount = numberData.getData();
                        } else {
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Every method reads redEnvelopes directly, so an in-place removal followed by
     * notifyDataSetChanged is enough to refresh the rows.
     */
    class RedEnvelopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return redEnvelopes.size();
        }

        @Override
        public Object getItem(int position) {
            return redEnvelopes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated, and its views cached in a ViewHolder tag, only when there is no
            // recycled view to reuse. Otherwise the cached views are reused, and every field is
            // rebound below.
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_radar, null);

                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_rade_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_nuber);
                holder.grabButton = (Button) convertView.findViewById(R.id.bt_come);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText("" + redEnvelopes.get(position).getNickname());
            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 5.0 shows
            // as "5" and 3.456 shows as "3.46".
            DecimalFormat df = new DecimalFormat("#.##");
            double actualAmount = redEnvelopes.get(position).getActualAmount();
            String money = df.format(actualAmount);
            holder.amountView.setText("" + money);
            holder.numberView.setText("" + redEnvelopes.get(position).getNumber());
            String photoUrl = redEnvelopes.get(position).getPhotoUrl();
            Glide.with((Activity) context).load(photoUrl).into(holder.avatarView);

            // The listener is set again on every bind, so a recycled row's button always acts on
            // its current position.
            holder.grabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an exact 0 shows the "used up" dialog. Otherwise the envelope's details
                    // are stored in activity fields before the captcha opens, because the order
                    // dialog and its submit handler read them later rather than taking arguments.
                    if (remainingGrabCount == 0) {
                        cn.yhq.dialog.core.DialogBuilder.messageDialog(RadarActivity.this).setMessage("您的抢红包次数已使用完啦!!!").show();
                    } else {
                        nickname = redEnvelopes.get(position).getNickname();
                        RadarActivity.this.photoUrl = redEnvelopes.get(position).getPhotoUrl();
                        RadarActivity.this.actualAmount = redEnvelopes.get(position).getActualAmount();
                        redEnvelopeId = redEnvelopes.get(position).getId();
                        redEnvelopeNumber = redEnvelopes.get(position).getNumber();
                        selectedPosition = position;
                        showCaptchaDialog();
                    }
                }
            });

            return convertView;
        }
    }

    static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView amountView;
        public TextView numberView;
        public Button grabButton;
    }

    //抢红包对话框
    public void showOrderDialog() {
        // Each call builds a new Dialog and overwrites orderDialog, and the close and submit
        // handlers dismiss through that field.
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        orderDialog = dialog;
        dialog.setContentView(R.layout.popupdow_order);

        Button submit = (Button) dialog.findViewById(R.id.bt_button);
        TextView nameText = (TextView) dialog.findViewById(R.id.tv_view_name);
        nameText.setText("" + nickname);

        ImageView cancelImageView = (ImageView) dialog.findViewById(R.id.im_cuowu);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
        ImageView avatarImageView = (ImageView) dialog.findViewById(R.id.im_main);
        // The avatar is loaded from the photoUrl field with a CircleCrop transform, so it shows as
        // a circle.
        Glide.with(getApplication()).load(photoUrl).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(avatarImageView);
        TextView amount = (TextView) dialog.findViewById(R.id.tips);
        // The amount is shown as a raw double, so 5.0 appears as "5.0", unlike the "#.##" list
        // format.
        amount.setText("" + actualAmount);
        TextView num = (TextView) dialog.findViewById(R.id.cancel);
        num.setText("" + redEnvelopeNumber);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), DetailsActivity.class);
                // The envelope is looked up again by selectedPosition. Its id, position, groupId
                // and redCount are passed as extras.
                RaderData.DataBean.RedEnvelopeBean redEnvelopeBean = redEnvelopes.get(selectedPosition);
                intent.putExtra("id", redEnvelopeBean.getId());
                intent.putExtra("position", selectedPosition);
                intent.putExtra("groupId", redEnvelopeBean.getGroupId());
                intent.putExtra("redCount", redEnvelopeBean.getRedCount());
                orderDialog.dismiss();
                // onActivityResult does not check this request code, so any result carrying data
                // is handled there.
                startActivityForResult(intent, 999);
            }
        });
        dialog.show();
        // Touches outside do not cancel this dialog, unlike the captcha dialog, which allows it.
        dialog.setCanceledOnTouchOutside(false);
        // The window's y offset is set to 40 after show, and the changed attributes are applied
        // through onWindowAttributesChanged.
        android.view.WindowManager.LayoutParams lp = orderDialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 40;
        orderDialog.onWindowAttributesChanged(lp);
    }

    //显示验证码对话框
    public void showCaptchaDialog() {
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        // captchaDialog is overwritten on each call, and both the close button and a successful
        // check dismiss through it.
        captchaDialog = dialog;
        dialog.setContentView(R.layout.item_pict);
        ImageView close = (ImageView) dialog.findViewById(R.id.im_cuowu);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaDialog.dismiss();
            }
        });
        final Captcha captcha = (Captcha) dialog.findViewById(R.id.captCha);
        final Button btn_mode = (Button) dialog.findViewById(R.id.btn_mode);
        btn_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 switches to 2 and any other mode switches to 1. The label text changes
                // with each switch.
                if (captcha.getMode() == 1) {
                    captcha.setMode(2);
                    btn_mode.setText("滑动条模式");
                } else {
                    captcha.setMode(1);
                    btn_mode.setText("无滑动条模式");
                }
            }
        });
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                Toast.makeText(RadarActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                showOrderDialog();
                captchaDialog.dismiss();
                return "验证通过";
            }

            @Override
            public String onFailed(int count) {
                // count is the number of failures reported by the Captcha view, and it is shown in
                // the toast.
                Toast.makeText(RadarActivity.this, "验证失败,失败次数" + count, Toast.LENGTH_SHORT).show();
                return "验证失败";
            }

            @Override
            public String onMaxFailed() {
                // Reaching the failure limit only shows a toast; the dialog stays open until it is
                // closed.
                Toast.makeText(RadarActivity.this, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show();
                return "可以走了";
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        android.view.WindowManager.LayoutParams lp = captchaDialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 40;
        captchaDialog.onWindowAttributesChanged(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result is handled; requestCode and resultCode are not checked. A missing
        // "index" reads as -1 and skips removal.
        if (data != null) {
            String redId = data.getStringExtra("redId");
            int index = data.getIntExtra("index", -1);

            if (index > -1) {
                if (redEnvelopes.size() > index) {
                    // Removal shifts later items down by one. For example, removing index 2 of 5
                    // makes the former index 3 become 2. notifyDataSetChanged then redraws the
                    // rows from the shortened list.
                    redEnvelopes.remove(index);
                    ((RedEnvelopeAdapter) radarList.getAdapter()).notifyDataSetChanged();
                    radarList.invalidate();
                }
            }
        }

    }
}
