/*
 * Builds the group tab: initViews wires the pager, the two tab labels and the create-group entry,
 * and showTab keeps the indicators in step with the selected page, whether it changed by swipe or
 * by tap. The adapter holds both page fragments for as long as it exists, so the outer fragment
 * can reach the my-groups page directly and have it rebuild its team list each time the tab is
 * shown again. The my-groups page reads the team list from the IM SDK and turns each team into a
 * plain text row that opens that team's chat.
 */
package com.belvezo.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.belvezo.R;
import com.belvezo.activity.TeamGroupActivity;
import com.belvezo.base.BaseFragment;
import com.belvezo.im.session.ChatLauncher;

import java.util.List;

/**
 * 群 tab of the main screen: a header (behavior.TitleBehavior folds it while the pages scroll) over two
 * pages, the hot groups (HotGroupFragment) and my groups (the IM teams the user is in).
 */
public class MessageFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ImageView recommendIndicator;
    private ImageView myGroupIndicator;
    private View allGroupView;
    private View createGroupView;

    public MessageFragment() {
        this.title = "群";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_layout;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        recommendIndicator = (ImageView) rootView.findViewById(R.id.iv_recommend_ind);
        myGroupIndicator = (ImageView) rootView.findViewById(R.id.iv_my_group_ind);
        allGroupView = rootView.findViewById(R.id.all_group);
        createGroupView = rootView.findViewById(R.id.cl_create_group);

        // The child fragment manager is used because the pages live inside this fragment; the
        // adapter is kept in a field so onHiddenChanged can reach its my-groups page.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swipes and tab taps both end here, since setCurrentItem also fires onPageSelected when
        // the page actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        rootView.findViewById(R.id.tab_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        rootView.findViewById(R.id.tab_my_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TeamGroupActivity.class));
            }
        });
        // Sets the starting state for page 0, the page shown first.
        showTab(0);
    }

    /**
     * The indicator under the current page's label; "all groups" on the my-groups page while the header is
     * unfolded (folded, TitleBehavior shows the create-group button in its place).
     */
    private void showTab(int position) {
        recommendIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        myGroupIndicator.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        // While the create-group button is visible, the all-groups view is left as it is;
        // otherwise selecting page 1 shows it and selecting page 0 hides it with GONE, so it takes
        // no space.
        if (createGroupView.getVisibility() != View.VISIBLE) {
            allGroupView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // pagerAdapter is null until initViews has run, so a hide or show before the views exist
        // does nothing.
        if (!hidden && pagerAdapter != null) {
            pagerAdapter.myGroupFragment.loadTeams();
        }
    }

    /**
     * The two pages; getItem gives the same fragment each time (TitleBehavior looks into their views).
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        private final HotGroupFragment hotGroupFragment = new HotGroupFragment();
        private final MyGroupFragment myGroupFragment = new MyGroupFragment();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the my-groups page; getCount limits positions to 0
            // and 1.
            return position == 0 ? hotGroupFragment : myGroupFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * My groups: the IM teams the user is in; a tap opens the team's chat.
     */
    public static class MyGroupFragment extends BaseFragment {
        private LinearLayout groupList;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_my_group_layout;
        }

        @Override
        protected void initViews() {
            groupList = (LinearLayout) rootView.findViewById(R.id.ll_my_group);
        }

        @Override
        public void onResume() {
            super.onResume();
            loadTeams();
        }

        /**
         * Package-private so MessageFragment can call it when the tab is shown again; it runs from
         * there as well as from onResume.
         */
        void loadTeams() {
            // groupList is set in initViews, so a call before the view exists returns with nothing
            // drawn.
            if (groupList == null) {
                return;
            }
            // Old rows are cleared first so that each reload does not append duplicates.
            groupList.removeAllViews();
            // queryTeamListBlock returns its result synchronously on the calling thread.
            List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
            for (final Team team : teams) {
                TextView row = new TextView(activity);
                // Padding is in pixels and text size in sp; a team named Hiking with 12 members
                // reads "Hiking (12)".
                row.setPadding(40, 30, 40, 30);
                row.setTextSize(16);
                row.setText(team.getName() + " (" + team.getMemberCount() + ")");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // team is final per loop pass, so each row's listener opens the chat of
                        // its own team.
                        ChatLauncher.startTeamChat(activity, team.getId());
                    }
                });
                groupList.addView(row);
            }
        }
    }
}
