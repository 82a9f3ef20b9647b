/*
 * Shows one paid order for a chat group and lets the user save its details as an image. initView
 * reads the order id from the "red" bundle, and loadOrderInfo then uses it to fetch the order. The
 * response fills the views, draws a QR code from the verify string, and stores serviceUrl and wxId
 * for later use. Tapping the screenshot area captures the whole scroll content, saves it to the
 * photo album, and opens a dialog that uses those stored values. The back area finishes the
 * screen, and first opens WeixinActivity when the screen was reached from a payment.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.yhq.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.InfoWX;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.CustomToast;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信群验证
 */
public class WeixinGroupActivity extends BaseActivity {

	private ImageView qrCodeView;

	private TextView totalPayView; // 总计

	private TextView orderNoView; // 订单编号
	private TextView tradeNoView; // 交易编号
	private TextView createTimeView; // 下单时间
	private TextView payModeView; // 支付方式

	private TextView groupNameView; // 订购的微信群名称
	private TextView phoneView; // 手机号

	/**
	 * Comes from the "id" key of the launch bundle and is the only input to the order request in
	 * loadOrderInfo.
	 */
	private String orderId;

	private String createTime;
	private String productName;
	private String orderNumber;
	private String tradeId;
	private double payAmount;
	/**
	 * Image URL loaded into the dialog by showQrDialog; it stays null until loadOrderInfo has
	 * succeeded.
	 */
	private String serviceUrl;
	private String wxId;
	private int payMode;
	/**
	 * Content encoded into the on-screen QR code; the order response supplies it.
	 */
	private String verifyCode; // 二维码

	private RelativeLayout screenshotLayout;
	private RelativeLayout leftOutLayout;
	private Dialog qrDialog;

	private ScrollView scrollView;
	private ImageView stampView;

	@SuppressLint("ResourceAsColor")
	public static Bitmap captureScrollView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		scrollView.draw(canvas);
		return bitmap;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_weixin;
	}

	/**
	 * Writes the bitmap as a lossless PNG in the public DCIM folder, named by the current
	 * millisecond time, so repeated saves do not overwrite each other. If the PNG cannot be
	 * written, the method returns without a toast. A failure of insertImage is only logged, and
	 * the scan broadcast and success toast still follow.
	 */
	public void saveBitmapToAlbum(Bitmap bitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			ToastUtil.show(this, "sdcard未使用");
			return;
		}
		// 获取系统相册目录
		File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();

		if (!dirPath.exists()) {
			// mkdir creates only the last directory level, and its result is not checked; a
			// failure shows up as an exception from the FileOutputStream below.
			dirPath.mkdir();
		}

		FileOutputStream fos = null;
		String file = System.currentTimeMillis() + ".png";
		File fileName = new File(dirPath, file);

		try {
			fos = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// 保存文件到媒体数据库（相册）
		try {
			// Registers the saved file in MediaStore under the file name as its title, so gallery
			// apps can list it.
			MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), fileName.getAbsolutePath(), file, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 通知更新
		getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileName)));
		CustomToast.show(context, "验证码已保存到相册", CustomToast.Duration.LENGTH_SHORT);
	}

	@Override
	protected void initData() {

	}

	private boolean fromPay;

	@Override
	protected void initView() {
		// The launch intent must carry a "red" bundle, or this line throws NullPointerException.
		// payWxActivity builds this bundle after a confirmed payment.
		Bundle bu = getIntent().getBundleExtra("red");
		orderId = bu.getString("id");
		// The boolean is stored under the literal key "true"; it is false when the key is absent.
		fromPay = bu.getBoolean("true");
		totalPayView = (TextView) findViewById(R.id.tv_money);
		scrollView = (ScrollView) findViewById(R.id.sc_view);

		groupNameView = (TextView) findViewById(R.id.tv_group_name);
		orderNoView = (TextView) findViewById(R.id.tv_dindan);
		tradeNoView = (TextView) findViewById(R.id.tv_bianhao);
		createTimeView = (TextView) findViewById(R.id.tv_shijian);
		payModeView = (TextView) findViewById(R.id.tv_pay_time);
		qrCodeView = (ImageView) findViewById(R.id.im_code);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		stampView = (ImageView) findViewById(R.id.im_view);

		screenshotLayout = (RelativeLayout) findViewById(R.id.view5);
		// 截屏分享
		screenshotLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Capture, save and dialog run in this order on every tap, and each tap writes a
				// new album file and builds a new dialog.
				Bitmap bp = captureScrollView(scrollView);
				saveBitmapToAlbum(bp);
				showQrDialog();
			}
		});
		leftOutLayout = (RelativeLayout) findViewById(R.id.rl_left_out);
		leftOutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a screen opened from payment goes on to WeixinActivity, passing along the
				// "teamId" that the payment screen forwarded.
				if (fromPay) {
					Intent open = new Intent(getApplication(), WeixinActivity.class);
					Bundle market = new Bundle();
					market.putString("groupid", getIntent().getBundleExtra("red").getString("teamId"));
					open.putExtra("red", market);
					startActivity(open);
				}
				finish();

			}
		});
	}

	@Override
	protected void loadData() {
		loadOrderInfo();
	}

	/**
	 * Fetches the order by id through GET and applies the result on the UI thread. A status other
	 * than 0 changes nothing on screen, and a failed request is ignored, so the views keep their
	 * layout defaults.
	 */
	public void loadOrderInfo() {
		ApiClient.getInstance().get("/market/orderInfo/" + orderId, true, new RequestCallback2() {

			@Override
			public void Success(final String response) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.info(response);
						InfoWX wx = new Gson().fromJson(response, InfoWX.class);
						if (wx.getHeader().getStatus() == 0) {
							InfoWX.DataBean wxData = wx.getData();

							productName = wxData.getProductName();
							createTime = wxData.getCreateTime();
							orderNumber = wxData.getId();
							tradeId = wxData.getTradeId();
							payAmount = wxData.getPayAmount();
							serviceUrl = wxData.getService();
							wxId = wxData.getWxId();
							payMode = wxData.getPayMode();
							verifyCode = wxData.getVerify();
							// The stamp image appears only for the exact state "COMPLETE" and is
							// never hidden again.
							if (wxData.getState().equals("COMPLETE")) {
								stampView.setVisibility(View.VISIBLE);
							}

							Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
							// Encodes verifyCode as a 400 by 400 QR bitmap with the app logo
							// placed over it.
							Bitmap qrBitmap = CodeUtils.createImage(verifyCode, 400, 400, logo);
							qrCodeView.setImageBitmap(qrBitmap);
							// payAmount is a double, so 12.5 shows as "¥12.5" and 10 shows as
							// "¥10.0".
							totalPayView.setText("¥" + payAmount);
							groupNameView.setText(productName);
							orderNoView.setText("订单编号: " + orderNumber);
							tradeNoView.setText("交易编号: " + tradeId);
							createTimeView.setText("下单时间: " + createTime);
							TextView qrView;
							// Maps the pay mode code to a label: 1 WeChat, 2 Alipay, 3 balance, 4
							// bank card, and any other value "unknown".
							if (payMode == 1) {
								qrView = payModeView;
								qrView.setText("支付方式: 微信支付");
							} else if (payMode == 2) {
								qrView = payModeView;
								qrView.setText("支付方式: 支付宝支付");
							} else if (payMode == 3) {
								qrView = payModeView;
								qrView.setText("支付方式: 余额支付");
							} else if (payMode == 4) {
								qrView = payModeView;
								qrView.setText("支付方式: 银行卡支付");
							} else {
								qrView = payModeView;
								qrView.setText("支付方式: 未知");
							}

						}
					}
				});
			}

			@Override
			public void Fail(String error) {
			}
		});
	}

	/**
	 * Builds a new styled dialog showing the image at serviceUrl and the wxId, closed by its
	 * cancel icon or by a touch outside.
	 */
	public void showQrDialog() {
		qrDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
		qrDialog.setContentView(R.layout.item_wx_group);
		runOnUiThread(new Runnable() {
			private ImageView codeView;
			private ImageView cancelView;
			private TextView wxIdView;

			@Override
			public void run() {
				codeView = (ImageView) qrDialog.findViewById(R.id.xc_image_code);
				cancelView = (ImageView) qrDialog.findViewById(R.id.iv_wx_cuo);
				wxIdView = (TextView) qrDialog.findViewById(R.id.tv_wxId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Glide loads the image asynchronously into the dialog's image view.
						Glide.with(getApplication()).load(serviceUrl).into(codeView);
					}
				});
				wxIdView.setText("微信ID：" + wxId);
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						qrDialog.dismiss();
					}
				});
				qrDialog.show();
				qrDialog.setCanceledOnTouchOutside(true);
				// Window attributes are changed after show(), placing the dialog 40 px down from
				// its gravity position.
				WindowManager.LayoutParams params = qrDialog.getWindow().getAttributes();
				params.x = 0;
				params.y = 40;
				qrDialog.onWindowAttributesChanged(params);
			}
		});
	}
}
