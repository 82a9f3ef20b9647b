/*
 * Shows a pickup order: it fetches the order from the url given in the intent, lists its products
 * through PickAdapter, and on bt_loginout posts the order id to the delivery-confirmation
 * endpoint. The confirm response fills the customer and message fields, which showSuccessDialog
 * renders as a success or failure dialog. When the server allows it, the dialog offers an
 * exception report, which posts the same order id and message and then moves to DeliverActivity.
 * The confirm button reads pickData, so it depends on loadPickInfo having returned first.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yhq.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.PickData;
import com.belvezo.bean.PickconData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickActivity extends BaseActivity {
  private RelativeLayout backLayout;    // 返回布局
  private ListView       pickList;      // 提货列表
  /**
   * Triggers confirmDeliver with the loaded order's id.
   */
  private Button         logoutButton;
  private String         url;           // 接口
  /**
   * Whole response of loadPickInfo, stored whatever its status; the confirm button reads its order
   * id, so it is null until that request returns.
   */
  private PickData       pickData;
  private List<PickData.DataBean.ListProductDtoBean> productList;      // 商品列表
  private String                             message;          // 提示信息
  private String                             displayOrderId;   // 订单编号
  private String                             orderIdValue;     // 用户订单id
  /**
   * Set only by status 0 or -1 confirm responses; showSuccessDialog picks its styling from it.
   */
  private int                                status;           // 状态码
  /**
   * Set from a -1 confirm response and cleared by a status 0 confirm response; it starts as
   * false.
   */
  private boolean                            canSubmitException;
  private String                             mobile;           // 电话
  private String                             nickname;         // 昵称
  private String                             photoUrl;         // 图片
  /**
   * Built again on each showSuccessDialog call; its buttons and reportDeliverException dismiss it.
   */
  Dialog successDialog;
  
  @Override
  protected int getLayoutId() {
    return R.layout.activity_pick;
  }

  @Override
  protected void initData() {
    Intent intent  = getIntent();
    url            = intent.getStringExtra("url");
  }

  @Override
  protected void initView() {
    pickList      = (ListView) findViewById(R.id.list_pick);
    backLayout    = (RelativeLayout) findViewById(R.id.rl_make_bake);
    logoutButton  = (Button) findViewById(R.id.bt_loginout);
    
    // The back area closes the screen without confirming anything.
    backLayout.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        
        finish();
      }
    }); 
    logoutButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Remembers the order id so reportDeliverException can send the same id later.
        if (pickData == null || pickData.getData() == null) {
          return;
        }
        orderIdValue = pickData.getData().getOrderId();
        confirmDeliver(orderIdValue);
      }
    });
  }

  @Override
  protected void loadData() {
    loadPickInfo();
  }
  public void loadPickInfo() {

    // Posts with no parameters to the url from the intent; the product list is filled only when
    // the header status is 0.
    ApiClient.getInstance().postWithHeaders(
        url, 
        null, 
        true, 
        new RequestCallback2() {
        
        @Override
        public void Fail(String errJson) {
          Logger.error(errJson);
        }
        
        @Override
        public void Success(final String data) {
          runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
              Logger.info(data);
              
              Gson gson = new Gson();
              pickData = gson.fromJson(data, PickData.class);
              if (pickData.getHeader().getStatus() == 0) {
                productList = pickData.getData().getListProductDto();
                pickList.setAdapter(new PickAdapter());
              }else {
                // Any non-zero status only shows a toast and leaves the list empty.
                ToastUtil.showToast(PickActivity.this, "权限不足");
              }
            
            }
          });
        }
      });
  }
  /*
   * 确认提货接口
   */
  public void confirmDeliver(String orderId) {
    // Sends just the order id; the response decides which dialog to show.
    Map<String, String> map  = new HashMap<String, String>();
    map.put("orderId",           orderId);
    ApiClient.getInstance().postWithHeaders("/gb/pickup/deliverConfirm",map,true,
        new RequestCallback2() {
          
          @Override
          public void Fail(String errJson) {
            Logger.error(errJson);
          }
          
          @Override
          public void Success(final String data) {
            Logger.info(data);
            runOnUiThread(new Runnable() {

              @Override
              public void run() {

                Gson gson         = new Gson();
                PickconData pickconData    = gson.fromJson(data, PickconData.class);
                PickconData.HeaderBean headeBean      = pickconData.getHeader();
                PickconData.DataBean dataBean        = pickconData.getData();
                // Statuses 0 and -1 both copy the customer's photo, mobile, nickname, the display
                // order id and the message, then show the dialog; -1 also records whether an
                // exception may be submitted. Any other status only shows a toast and returns
                // before the dialog.
                if (headeBean.getStatus() == 0 ) {
                  canSubmitException = false;
                  status          = headeBean.getStatus();
                  photoUrl        = dataBean.getUserInfo().getPhotoUrl();
                  mobile          = dataBean.getUserInfo().getMobile();
                  nickname        = dataBean.getUserInfo().getNickname();
                  displayOrderId  = dataBean.getOrderId();
                  message         = headeBean.getMsg();
                }else if (headeBean.getStatus() == -1) {
                  status          = headeBean.getStatus();
                  photoUrl        = dataBean.getUserInfo().getPhotoUrl();
                  mobile          = dataBean.getUserInfo().getMobile();
                  nickname        = dataBean.getUserInfo().getNickname();
                  displayOrderId  = dataBean.getOrderId();
                  message         = headeBean.getMsg();
                  
                  canSubmitException = dataBean.isCanSubmitException();
                }else {
                  Toast.makeText(PickActivity.this, headeBean.getMsg(), Toast.LENGTH_SHORT).show();
                  return;
                }
                showSuccessDialog();
              }
            });
          }
      });
  }
  public void showSuccessDialog(){
    // Content comes from item_successful, and the views below are looked up inside this dialog
    // rather than the activity.
    successDialog   = new Dialog(this, R.style.edit_AlertDialog_stylee);
    successDialog.setContentView(R.layout.item_successful);
    
    // Lookup and binding run in posted runnables; the dialog is shown only at the end of the outer
    // one, after the listeners are attached.
    PickActivity.this.runOnUiThread(new Runnable() {
      private XCRoundRectImageView       xc_image;
      private TextView                   tv_view_yes;
      private TextView                   tv_view_no;
      private ImageView                  xc_image_yes;
      private ImageView                  xc_image_no;
      private TextView                   tv_view_number;
      private TextView                   tv_view_name;
      private TextView                   tv_view_order;
      private TextView                   tv_view_text;
      private ImageView                  im_cuowu;
      private View                       vw_good;
      private Button                     bt_button_determine;
      private Button                     bt_buttonn_abnormal;
     

      @Override
      public void run() {
        xc_image             = (XCRoundRectImageView) successDialog.findViewById(R.id.xc_image);
        tv_view_yes          = (TextView) successDialog.findViewById(R.id.tv_view_yes);
        tv_view_no           = (TextView) successDialog.findViewById(R.id.tv_view_no);
        xc_image_yes         = (ImageView) successDialog.findViewById(R.id.xc_image_yes);
        xc_image_no          = (ImageView) successDialog.findViewById(R.id.xc_image_no);
        tv_view_number       = (TextView) successDialog.findViewById(R.id.tv_view_number);
        tv_view_name         = (TextView) successDialog.findViewById(R.id.tv_view_name);
        tv_view_order        = (TextView) successDialog.findViewById(R.id.tv_view_order);
        tv_view_text         = (TextView) successDialog.findViewById(R.id.tv_view_text);
        im_cuowu             = (ImageView) successDialog.findViewById(R.id.im_cuowu);
        vw_good              = (View) successDialog.findViewById(R.id.vw_good);
        bt_button_determine  = (Button) successDialog.findViewById(R.id.bt_button_determine);
        bt_buttonn_abnormal  = (Button) successDialog.findViewById(R.id.bt_buttonn_abnormal);
         

        runOnUiThread(new Runnable() {
          
          @Override
          public void run() {
            // Masks the middle of the mobile number, which needs at least 11 characters: for
            // example "12345678901" becomes "1234" + "***" + "8901".
            if (mobile.length() >= 11) {
              tv_view_number.setText(mobile.substring(0, 4) + "***" +mobile.substring(7, 11));
            }
            tv_view_name.setText(nickname);
            Glide.with(PickActivity.this.getApplication()).load(photoUrl).into(xc_image);
            tv_view_order.setText("订单号:"+displayOrderId);
         // Status 0 keeps the success layout and only colors the message; -1 switches to the
         // failure icon and text and underlines the message in the tip color.
         if (status == 0 ) {  
              tv_view_text.setText("提示信息:"+message);
              tv_view_text.setTextColor(getResources().getColor(R.color.editTextColor));
              
            } else if (status == -1 ) {
              tv_view_text.setText("提示信息:"+message);
              tv_view_yes.setVisibility(View.GONE);  
              tv_view_no.setVisibility(View.VISIBLE);
              vw_good.setVisibility(View.GONE);
              xc_image_yes.setVisibility(View.GONE);
              xc_image_no.setVisibility(View.VISIBLE);
              tv_view_text.setTextColor(getResources().getColor(R.color.tipTextColor));
              tv_view_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
              tv_view_text.getPaint().setColor(getResources().getColor(R.color.tipTextColor));
            
            }
            // Runs after the status branch, so it takes precedence: the exception button replaces
            // the confirm button and the failure styling is applied.
            if (canSubmitException == true ) {
              bt_buttonn_abnormal.setVisibility(View.VISIBLE);
              bt_button_determine.setVisibility(View.GONE);
              tv_view_yes.setVisibility(View.GONE);  
              tv_view_no.setVisibility(View.VISIBLE);
              xc_image_yes.setVisibility(View.GONE);
              xc_image_no.setVisibility(View.VISIBLE);
              vw_good.setVisibility(View.GONE);
              tv_view_text.setTextColor(getResources().getColor(R.color.tipTextColor));
              tv_view_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
              tv_view_text.getPaint().setColor(getResources().getColor(R.color.tipTextColor));
            }
          }
        });
        // Confirming closes both the dialog and this screen.
        bt_button_determine.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            successDialog.dismiss();
            PickActivity.this.finish();
          }
        });
        bt_buttonn_abnormal.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            // 异常提货
            reportDeliverException();
          }
        });
        // The close icon only dismisses the dialog, so the screen stays and the order can be
        // confirmed again.
        im_cuowu.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            successDialog.dismiss();
          }
        });
        successDialog.show();
        // Taps outside the dialog do not close it, so it can only be left through its own buttons.
        successDialog.setCanceledOnTouchOutside(false);
        // Sets the window offset to x=0 and y=40 and passes the changed attributes back so the
        // offset takes effect.
        WindowManager.LayoutParams params = successDialog.getWindow().getAttributes();    
        params.x=0;   
        params.y=40;   
        successDialog.onWindowAttributesChanged(params); 
      }
    }
    );
  }
  /**
   * Sends the order id saved on the confirm tap, with the message from the last confirm response
   * as errMsg.
   */
  public void reportDeliverException() {
     Map<String , String> map  =  new HashMap<String , String>();
     map.put("orderId" , orderIdValue);
     map.put("errMsg", message);
     ApiClient.getInstance().postWithHeaders(
         "/gb/pickup/deliverException", 
         map, 
         true, 
         new RequestCallback2() {
          
        @Override
        public void Fail(String errJson) {
          Logger.error(errJson);
        }
        
        @Override
        public void Success(final String data) {
          runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
               Logger.info(data);
               Intent intent         = null;
               PickconData pickconData    = new Gson().fromJson(data, PickconData.class);
               PickconData.HeaderBean headeBean       = pickconData.getHeader();
               // Both outcomes open DeliverActivity; the dialog and this screen then close.
               if (headeBean.getStatus() == 0 ) {
                 intent = new Intent(PickActivity.this,DeliverActivity.class);
               }else {
                 intent = new Intent(PickActivity.this,DeliverActivity.class);
               }
               startActivity(intent);
               successDialog.dismiss();
               finish();
            }
          });
          Logger.info(data);
        }
    });
}

  /**
   * Backed by productList; it is only attached after a status 0 response has set that list.
   */
  class PickAdapter extends BaseAdapter {
    
    public PickAdapter() {
      
    }

    @Override
    public int getCount() {
      return productList.size();
    }

    @Override
    public Object getItem(int position) {
      return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position serves as the id, because no stable id is read from the products.
      return position;
    }
    
    
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycles rows: a new row is inflated and its views cached in a ViewHolder tag only when
      // convertView is null, and later rows reuse the tag.
      ViewHolder viewHolder = null;
      if (convertView == null) {
        convertView  = View.inflate(PickActivity.this, R.layout.item_picks, null);
        viewHolder   = new ViewHolder();
        // 商品展示图片
        viewHolder.avatar    = (XCRoundRectImageView) convertView.findViewById(R.id.item_pick_img);
        // 商品名
        viewHolder.nameText  = (TextView) convertView.findViewById(R.id.item_pick_name);
        // 商品数量
        viewHolder.countText = (TextView) convertView.findViewById(R.id.im_bulk_add);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Each row shows the product picture, its remark as the name, and its number as the count.
      Glide.with(PickActivity.this.getApplication()).load(productList.get(position).getPic()).into(viewHolder.avatar);
      viewHolder.nameText.setText(productList.get(position).getRemark());
      viewHolder.countText.setText(productList.get(position).getNumber()+"");
      return convertView;
    }

  }
  /**
   * Static holder for one row's views, so getView skips findViewById on recycled rows.
   */
  static class ViewHolder {
    public        XCRoundRectImageView avatar;
    public        TextView nameText;
    public        TextView countText;
  }

}
