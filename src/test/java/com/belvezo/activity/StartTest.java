/*
 * Covers the app's launch flow, where Host.launch returns a different screen depending on earlier
 * launches. In the same test, the first call lands on the guide pager and the second on
 * SplashActivity. The splash tests check several behaviours: the ad image and the skip countdown,
 * going on to MainActivity after four seconds, the skip button, tapping the ad to open
 * WebViewActivity at a backend URL, and that pausing and resuming twice after an ad tap still
 * starts MainActivity only once.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

/** The first launch's guide pages, and the splash ad of later launches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void firstLaunchShowsTheGuideAndLaterLaunchesTheSplash() throws Exception {
        Activity guide = Host.launch();
        assertTrue(guide instanceof BootPageTwoActivity);
        ViewPager pages = guide.findViewById(R.id.viewPage_boot_page);
        // The pager is moved to index 1, its second page, before btn_start is clicked.
        pages.setCurrentItem(1);
        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(Host.follow(guide) instanceof MainActivity);

        assertTrue(Host.launch() instanceof SplashActivity);
    }

    /**
     * Every splash test needs two launches. The first would show the guide, and only the second is
     * asserted to be the splash.
     */
    private Activity splash() throws Exception {
        Host.launch();
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        return splash;
    }

    @Test
    public void theSplashShowsTheAdCountsDownAndGoesOn() throws Exception {
        Activity splash = splash();
        assertNotNull(((ImageView) splash.findViewById(R.id.image_activity_main)).getDrawable());
        assertTrue(((TextView) splash.findViewById(R.id.text_boot_page_daojishi)).getText().toString().startsWith("跳过"));
        // After Host.pass of four seconds, the countdown is expected to have gone on to
        // MainActivity without any click.
        Host.pass(Duration.ofSeconds(4));
        assertTrue(Host.follow(splash) instanceof MainActivity);
    }

    @Test
    public void skipLeavesAtOnce() throws Exception {
        Activity splash = splash();
        // No time is passed here. Skipping must finish the splash and start MainActivity at once,
        // and the started intent is read from the shadow.
        splash.findViewById(R.id.rl_tiao).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdOpensItsLink() throws Exception {
        Activity splash = splash();
        splash.findViewById(R.id.image_activity_main).performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The ad's link is the backend's base URL followed by the page path, passed to
        // WebViewActivity as the url extra.
        assertEquals(Host.backend().getBaseUrl() + "pages/spring-festival", opened.getStringExtra("url"));
    }

    @Test
    public void comingBackFromTheAdTwiceGoesOnOnce() throws Exception {
        Activity splash = splash();
        splash.findViewById(R.id.image_activity_main).performClick();
        Host.startedActivities();
        // Each round pauses and resumes the splash, as returning from the ad page would, then
        // passes one second. With the five seconds after the loop that makes seven, more than the
        // four the countdown needs, so a second timer started on resume would have time to fire.
        for (int i = 0; i < 2; i++) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(splash);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(splash);
            Host.pass(Duration.ofSeconds(1));
        }
        Host.pass(Duration.ofSeconds(5));
        assertEquals(1, Host.startedActivities().stream()
                .filter(i -> i.getComponent().getClassName().equals(MainActivity.class.getName())).count());
    }
}
