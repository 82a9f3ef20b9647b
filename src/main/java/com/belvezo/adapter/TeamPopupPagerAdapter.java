/*
 * Gives a pager three pages built from the same layout, with nothing that varies by position. Each
 * page's button starts GroupTeamActivity from the stored context. Pages are added to and removed
 * from the container as the pager asks.
 */
package com.belvezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvezo.R;
import com.belvezo.activity.GroupTeamActivity;

// 每页的按钮打开GroupTeamActivity
public class TeamPopupPagerAdapter extends PagerAdapter {

    private Context context;

    public TeamPopupPagerAdapter(Context context) {
        this.context = context;
    }

    // 在这里返回需要填充的View个数
    @Override
    public int getCount() {
        // Fixed at three, and instantiateItem never reads the position.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated without attaching. addView below attaches it, and the returned view serves as
        // the page key.
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_shod, container, false);

        Button bt = (Button) inflate.findViewById(R.id.bt_button);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, GroupTeamActivity.class);

                context.startActivity(intent);
            }
        });

        container.addView(inflate);

        return inflate;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }
}
