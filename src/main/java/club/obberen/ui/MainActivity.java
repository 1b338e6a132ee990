/*
 * Hosts three tab pages in a ViewPager linked to a TabLayout, and refreshes each page the first
 * time it is shown in this window. The page-change listener and a post scheduled after the first
 * layout both call refreshPage. refreshPage checks a per-position flag in the application-wide
 * refresh map and sets it after a successful refresh, so each page's refresh runs at most once
 * until the map is reset. The activity also listens on the default EventBus and closes itself when
 * the finish-main-page constant is posted.
 */
package club.obberen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import club.obberen.MyAppliaction;
import club.obberen.R;
import club.obberen.ui.activity.ProfileActivity;
import club.obberen.ui.fragment.FitnessHisFragment;
import club.obberen.ui.fragment.FitnessHomeFragment;
import club.obberen.ui.fragment.FitnessTrainFragment;
import club.obberen.ui.fragment.FragmentFactory;
import club.obberen.utils.EventConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页：首页、训练、历史三个标签页。每个标签页在每个主页窗口中第一次显示时刷新一次，记录在
 * MyAppliaction.refreshMap 中（创建主页和退出登录时清空）。
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The array length sets the page count and the offscreen limit, and index order must match the
     * casts in refreshPage: 0 home, 1 train, 2 history.
     */
    private static final String[] TITLES = new String[]{"首页", "训练", "历史"};

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with unregister in onDestroy; without it, finishPage would never receive events.
        EventBus.getDefault().register(this);
        // 新的主页窗口拿到的是FragmentFactory中同样的Fragment，视图重新创建，每个标签页都要重新加载
        MyAppliaction.resetRefreshMap();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // 三个页面的视图都保留，刷新时视图已绑定
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // onPageSelected fires only when the page changes, so the first page needs the separate
        // post below.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPage(position);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // 初始页面：等第一次布局后（Fragment的视图已创建）再刷新
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                refreshPage(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The subscription matches any posted Integer; every value except the finish constant is
     * ignored.
     */
    @Subscribe
    public void finishPage(Integer i) {
        if (EventConstants.FINISH_MAIN_PAGE.equals(i)) finish();
    }

    /**
     * 切换到指定页面
     */
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * 页面在这个窗口中第一次显示时刷新
     */
    private void refreshPage(int position) {
        // Boolean.TRUE.equals treats a missing entry (null) as not yet refreshed, for example
        // after resetRefreshMap.
        if (Boolean.TRUE.equals(MyAppliaction.getRefreshMap().get(position))) {
            return;
        }
        // Uses the same factory as the adapter, so the view check applies to the instance the
        // pager shows.
        Fragment fragment = FragmentFactory.creatFragment(position);
        // 视图还没创建时不刷新，下次显示时再刷新
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        // Each position is cast to a specific fragment type, so reordering TITLES requires
        // changing these branches.
        if (position == 0) {
            ((FitnessHomeFragment) fragment).fillValue();
        } else if (position == 1) {
            ((FitnessTrainFragment) fragment).showRefreshing();
        } else if (position == 2) {
            ((FitnessHisFragment) fragment).checkUnloaded();
        }
        // Set only after a refresh has actually run; the early returns leave the flag unset, so
        // the next selection retries.
        MyAppliaction.getRefreshMap().put(position, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        }
        // 其他菜单项交给当前的Fragment处理
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment in the
     * FragmentManager yet.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.creatFragment(position);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position stays below getCount, so indexing TITLES stays in range.
            return TITLES[position];
        }
    }
}
