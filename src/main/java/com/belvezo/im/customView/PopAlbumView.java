/*
 * Shows a group's images as an auto-advancing ViewPager carousel with up to four images per page.
 * loadGroupInfo posts the group id to the getGroupInfo endpoint and then, on the UI thread,
 * rebuilds pageViews, which is the list the inline PagerAdapter reads. It then restarts a Handler
 * task that advances one page every scrollInterval milliseconds and wraps back to the first page.
 * The pager's private scroller is replaced with a DurationScroller, so each page change animates
 * over 3000 ms. Attaching and detaching resume and pause the task. A non-zero status or an empty
 * image list clears the pages and hides the view.
 */
package com.belvezo.im.customView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.activity.GroupUnderActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.bean.im.GroupImg;
import com.belvezo.bean.im.GroupMangeDto;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Objective 用于显示在AppBar内部的卡片图片轮播图像的view
 */
public class PopAlbumView extends LinearLayout{

    /**
     * Pages built by loadGroupInfo. The adapter indexes this list directly, so it is only changed
     * on the UI thread and each change is followed by notifyDataSetChanged.
     */
    private List<View> pageViews = new ArrayList<>();

    private Context context ;
    public PopAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept so the network callback can cast it to Activity for runOnUiThread and can start
        // activities on click. The view therefore has to be inflated with an Activity context.
        this.context = context ;
        PopAlbumView.this.inflate(context,R.layout.pop_album_view,this) ;
        pager = (ViewPager) findViewById(R.id.album_pager);

        pagerAdapter =new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position,  Object object) {
                // Removes the view at that position in pageViews; the object argument is not
                // consulted.
                container.removeView(pageViews.get(position));

            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                // The page view itself serves as the key object, which is why isViewFromObject
                // compares by identity.
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject( View view,  Object object) {
                return view == object;
            }
        };

        try {
            // ViewPager keeps its scroller in a private field named mScroller, so it is replaced
            // by reflection. If the field is missing or cannot be set, the exception is swallowed
            // and the default animation stays.
            Field mScroller= ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            DurationScroller durationScroller = new DurationScroller(context) ;
            // A slide takes 3000 ms here, overriding the DurationScroller default of 1500.
            durationScroller.setDuration(3000);

            mScroller.set(pager,durationScroller);
        }catch (Exception e){
            // 替换失败时保留默认滚动器
        }

        pager.setAdapter(pagerAdapter);
    }

    private ViewPager pager ;

    private PagerAdapter pagerAdapter ;

    private Handler    handler      = new Handler() ;

    /**
     * Delay in milliseconds between automatic page advances, passed to postDelayed.
     */
    private int        scrollInterval = 6000 ;

    /**
     * Stays null until a load succeeds with images. The task reposts itself, so only
     * removeCallbacks stops the loop.
     */
    private Runnable   autoScrollTask ;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollTask != null) {
            // Removing before posting keeps a single copy queued if the view is attached again
            // while a post is still pending.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, scrollInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollTask != null) {
            // Stops the self-reposting loop so no page change is scheduled while the view is
            // detached.
            handler.removeCallbacks(autoScrollTask);
        }
        super.onDetachedFromWindow();
    }

    private void showNextPage(){
        // Wraps to the first page after the last one. For example, with 3 pages and currentItem 2
        // the next value is 3, which is at least the count, so it becomes 0. With no pages it also
        // becomes 0.
        int nextPageNumber = pager.getCurrentItem()+1;
        if(nextPageNumber>=pagerAdapter.getCount()){
            nextPageNumber=0 ;
        }
        pager.setCurrentItem(nextPageNumber);
    }

    /**
     * key is looked up in the TRUSTED_USER config map on image click to choose between the in-app
     * WebViewActivity and an external viewer.
     */
    public void loadGroupInfo(String groupId, final String key){
        Map map = new HashMap() ;
        map.put("groupId",groupId) ;
        ApiClient.getInstance().post("/im/group/getGroupInfo", map, true, new RequestCallback2() {
            @Override
            public void Fail(String data) {
                Logger.error(data);
            }

            @Override
            public void Success(String data) {
                Logger.info(data);

                final GroupMangeDto dto = JsonUtils.fromJson(data, GroupMangeDto.class);
                // Status 0 builds the carousel; any other status clears it in the else branch
                // below.
                if (dto.getHeader().getStatus() == 0){
                    // 在主线程更新UI
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Old pages are dropped before rebuilding, and each branch then
                            // notifies the adapter so getCount matches the list.
                            pageViews.clear();
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;

                            final  List<GroupImg> groupImgs = dto.getData().getGroupImgs();
                            dto.getData().getExt().isWxTeamMarket() ;
                            if ( groupImgs == null || groupImgs.size() ==0){
                                pagerAdapter.notifyDataSetChanged();
                                // With no images the view is hidden after the adapter sees the
                                // empty list.
                                setVisibility(GONE);
                            }else{
                                setVisibility(VISIBLE);

                                View v = null;
                                for(int i=0;i<groupImgs.size();i++){
                                    ImageView view = null;
                                    // Images are packed four to a page. Index i goes into slot i %
                                    // 4, and when i % 4 is 0 the previous page is added and a new
                                    // one inflated. For example, 6 images give page one with
                                    // indices 0 to 3 and page two with 4 and 5, leaving that
                                    // page's last two slots empty.
                                    switch (i % 4) {
                                        case 0:
                                            if (v != null){
                                                pageViews.add(v);
                                            }
                                            v = inflater.inflate(R.layout.pop_album_view_page, null) ;
                                            view = (ImageView) v.findViewById(R.id.imageView1);

                                            break;

                                        case 1:
                                            view = (ImageView) v.findViewById(R.id.imageView2);
                                            break;
                                        case 2:
                                            view = (ImageView) v.findViewById(R.id.imageView3);
                                            break;
                                        case 3:
                                            view = (ImageView) v.findViewById(R.id.imageView4);
                                            break;
                                    }

                                    // Glide loads each image URL asynchronously into its slot.
                                    Glide.with(context).load(groupImgs.get(i).getImgUrl()).into(view);

                                    // 添加图片点击事件，应该区分图片的逻辑， ---->开放图片链接
                                    final String url = groupImgs.get(i).getTargetUrl();
                                    // Captured per iteration so each click listener reads its own
                                    // image entry.
                                    final int position = i ;
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent ;
                                            Log.e("群信息急急急","www");
                                            Log.e("进来啦",""+groupImgs.get(position).getTargetType());
                                            // Target type 2 opens GroupUnderActivity with
                                            // groupBuyingId and createNew packed in a Bundle under
                                            // the extra "red"; every other type goes through the
                                            // URL handling.
                                            if (groupImgs.get(position).getTargetType() == 2){
                                                // 打开群采消息
                                                Bundle bundle = new Bundle() ;
                                                bundle.putString("groupBuyingId",groupImgs.get(position).getGroupBuyingId());
                                                bundle.putBoolean("createNew",true);

                                                intent = new Intent(context,GroupUnderActivity.class) ;
                                                intent.putExtra("red",bundle) ;
                                            }else {
                                                // A missing or blank URL makes the click do nothing.
                                                if(url == null || "".equals(url.trim())){
                                                    return;
                                                }

                                                // 点击打开浏览器
                                                if(AppConfig.has("TRUSTED_USER")){
                                                    Map<String,String> d = (Map<String, String>) AppConfig.getConfig("TRUSTED_USER");
                                                    if(d.containsKey(key)){
                                                        // 受信任用户在应用内 WebView 打开
                                                        intent = new Intent(context, WebViewActivity.class) ;
                                                        intent.putExtra("url",url);
                                                        context.startActivity(intent);
                                                        // Returns after starting the activity itself, so the
                                                        // shared startActivity below does not run a second
                                                        // time.
                                                        return;
                                                    }else {
                                                        Uri uri     = Uri.parse(url);
                                                        intent     = new Intent(Intent.ACTION_VIEW,uri);
                                                    }
                                                }else {
                                                    Uri uri     = Uri.parse(url);
                                                    intent     = new Intent(Intent.ACTION_VIEW,uri);
                                                }
                                            }

                                            context.startActivity(intent);
                                        }
                                    });
                                }

                                // The loop only adds a page when the next page starts, so the
                                // final page, which may be partly filled, is added here.
                                if (v!=null){
                                    pageViews.add(v);
                                }

                                if (autoScrollTask!= null) {
                                    // Cancels the loop from an earlier load before autoScrollTask
                                    // is replaced, so only one loop drives the pager.
                                    handler.removeCallbacks(autoScrollTask);
                                }
                                pagerAdapter.notifyDataSetChanged();

                                autoScrollTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        showNextPage();
                                        // Reposts through the field rather than this, so
                                        // removeCallbacks with the field stops the current task.
                                        handler.postDelayed(autoScrollTask, scrollInterval);
                                    }
                                };
                                // The first advance comes one interval, 6000 ms, after the pages
                                // are set.
                                handler.postDelayed(autoScrollTask, scrollInterval);

                            }

                        }
                    });
                }else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a non-zero status the loop stops, the pages are cleared and the
                            // view is hidden.
                            if (autoScrollTask!= null) {
                                handler.removeCallbacks(autoScrollTask);
                            }
                            pageViews.clear();
                            pagerAdapter.notifyDataSetChanged();
                            setVisibility(GONE);
                        }
                    });

                }
            }
        });
    }

}
