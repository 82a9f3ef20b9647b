/*
 * Screen with no data loading: both the group-view button and the return area only close it, and
 * no result is set.
 */
package com.belvezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvezo.BaseActivity;
import com.belvezo.R;

public class DeliverActivity extends BaseActivity {

   private Button groupSeeButton;
   private RelativeLayout returnLayout;

   @Override
   protected int getLayoutId() {
       return R.layout.activity_deliver;
   }

   @Override
   protected void initData() {

   }

   @Override
   protected void initView() {
       // The view with id rl_group_see is cast to Button, so the layout must declare it as a
       // Button or a subclass, or the cast throws when the view is built.
       groupSeeButton = (Button) findViewById(R.id.rl_group_see);
       returnLayout = (RelativeLayout) findViewById(R.id.rl_layout_return);

       groupSeeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               finish();
           }
       });

       returnLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               finish();
           }
       });
   }

   @Override
   protected void loadData() {

   }
}
