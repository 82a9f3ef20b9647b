/*
 * Loads the profile each time the tab resumes or is shown again. On a successful reply it stores
 * the data, fills the header views and keeps the data in profile. Every entry tap goes to one
 * listener. Entries with their own case open their screen at once. The avatar, nickname,
 * signature, QR card and settings entries go through profileIntent, which needs both profile and
 * the stored reply. If either is missing, the tap only starts another load and opens nothing.
 */
package com.belvezo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.activity.CodeActivity;
import com.belvezo.activity.CreateTeamActivity;
import com.belvezo.activity.MessageActivty;
import com.belvezo.activity.MoneyActivity;
import com.belvezo.activity.PickGroupActivity;
import com.belvezo.activity.RedActivity;
import com.belvezo.activity.SetActivity;
import com.belvezo.activity.SetNickNameActivity;
import com.belvezo.activity.SetSignActivity;
import com.belvezo.activity.SettingActivity;
import com.belvezo.activity.TakeActivity;
import com.belvezo.base.BaseFragment;
import com.belvezo.bean.HomeData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的 tab of the main screen: the user's avatar, nickname and signature from /home/homepage, and the
 * entries to the wallet, messages, QR card, red envelopes, orders, addresses, group creation and settings.
 * The homepage reply is kept as "mineSettingData" (SettingActivity and SetActivity read it) and the
 * nickname as "nickname" (CodeActivity reads it), so the screens that need them open once it has come
 * (SetNickNameActivity drops "mineSettingData"; it comes again on the next onResume).
 */
public class MineFragment extends BaseFragment {
    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView signText;
    private HomeData.DataBean profile;

    public MineFragment() {
        this.title = "我的";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_layout;
    }

    @Override
    protected void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_mine_avatar);
        nickNameText = (TextView) rootView.findViewById(R.id.tv_mine_nickname);
        signText = (TextView) rootView.findViewById(R.id.tv_mine_sign);
        // Ids listed here without their own case in entryListener fall to its default branch,
        // which needs the homepage data.
        int[] entries = {R.id.iv_mine_avatar, R.id.tv_mine_nickname, R.id.tv_mine_sign, R.id.tv_mine_money,
                R.id.tv_mine_message, R.id.tv_mine_code, R.id.tv_mine_red, R.id.tv_mine_order, R.id.tv_mine_take,
                R.id.tv_mine_create_team, R.id.tv_mine_set};
        for (int id : entries) {
            rootView.findViewById(id).setOnClickListener(entryListener);
        }
    }

    /**
     * As a field initializer this is set when the fragment is constructed, before initViews runs,
     * so the listener is never null when it is attached there.
     */
    private final View.OnClickListener entryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_mine_money:
                    intent = new Intent(activity, MoneyActivity.class);
                    break;
                case R.id.tv_mine_message:
                    intent = new Intent(activity, MessageActivty.class);
                    break;
                case R.id.tv_mine_red:
                    // RedActivity gets an empty "groupid" wrapped in a Bundle under the extra
                    // "red", not as a direct extra.
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", "");
                    intent = new Intent(activity, RedActivity.class);
                    intent.putExtra("red", bundle);
                    break;
                case R.id.tv_mine_order:
                    intent = new Intent(activity, PickGroupActivity.class);
                    break;
                case R.id.tv_mine_take:
                    intent = new Intent(activity, TakeActivity.class);
                    break;
                case R.id.tv_mine_create_team:
                    intent = new Intent(activity, CreateTeamActivity.class);
                    break;
                default:
                    // For example, tapping the nickname before the first reply arrives, or after
                    // SetNickNameActivity has removed "mineSettingData", only requests the
                    // homepage again; the user must tap once more after it loads.
                    if (profile == null || !AppConfig.contains("mineSettingData")) {
                        loadHomepage();
                        return;
                    }
                    intent = profileIntent(v.getId());
                    break;
            }
            startActivity(intent);
        }
    };

    /**
     * The entries that need the homepage data.
     */
    private Intent profileIntent(int id) {
        Intent intent;
        switch (id) {
            case R.id.tv_mine_nickname:
                intent = new Intent(activity, SetNickNameActivity.class);
                intent.putExtra("nickName", profile.getNickname());
                break;
            case R.id.tv_mine_sign:
                intent = new Intent(activity, SetSignActivity.class);
                intent.putExtra("sign", profile.getSign());
                break;
            case R.id.tv_mine_code:
                intent = new Intent(activity, CodeActivity.class);
                break;
            case R.id.tv_mine_set:
                intent = new Intent(activity, SetActivity.class);
                break;
            // Reached for the avatar, the one remaining id sent here by entryListener.
            default:
                intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("nickName", profile.getNickname());
                break;
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made in the nickname or signature screens show
        // on return.
        loadHomepage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by show and hide does not call onResume, so the reload is repeated here.
        if (!hidden) {
            loadHomepage();
        }
    }

    private void loadHomepage() {
        Map<String, Object> params = new HashMap<>();
        // The signed-in IM account id is sent as userId.
        params.put("userId", AppConfig.get("IM_ACCID"));
        ApiClient.getInstance().post("/home/homepage", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(String data) {
                // The reply is parsed before switching to the UI thread, where the status check
                // and the view updates run.
                final HomeData homeData = new Gson().fromJson(data, HomeData.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero status shows the server's message and leaves profile and the
                        // stored data as they were.
                        if (homeData.getHeader().getStatus() != 0) {
                            Toast.makeText(activity, homeData.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showProfile(homeData);
                    }
                });
            }
        });
    }

    private void showProfile(HomeData homeData) {
        // Set before the stores so that, once this returns, entryListener's check passes.
        profile = homeData.getData();
        AppConfig.put("mineSettingData", homeData, false);
        // A null nickname is stored as an empty string.
        AppConfig.put("nickname", profile.getNickname() == null ? "" : profile.getNickname(), false);
        // The photo URL goes to its own preferences file, "photoUrl", under a key of the same
        // name.
        activity.getSharedPreferences("photoUrl", Context.MODE_PRIVATE).edit()
                .putString("photoUrl", profile.getPhotoUrl()).apply();
        nickNameText.setText(profile.getNickname());
        // Shows a fixed default line when the user has no signature.
        signText.setText(profile.getSign() == null ? "群够够,福多多" : profile.getSign());
        Glide.with(activity).load(profile.getPhotoUrl()).into(avatarImage);
    }
}
