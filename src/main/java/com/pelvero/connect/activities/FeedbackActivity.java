/*
 * Shows a feedback screen inside the drawer layout with two tabs, PSF and CDM, each backed by a
 * fragment in a ViewPager. Both fragments receive the same FeedbackPresenter, which is set up with
 * this activity before the adapter is built. Two listeners keep the pager and the tabs in step in
 * both directions.
 */
package com.pelvero.connect.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvero.connect.R;
import com.pelvero.connect.fragments.FragmentCDM;
import com.pelvero.connect.fragments.FragmentPSF;
import com.pelvero.connect.presenter.FeedbackPresenter;

public class FeedbackActivity extends BaseDrawerActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    public FeedbackPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);
        setDrawerComponents(1);
        ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_feedback, drawerAddLayout, false);
        drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
        tvTitle.setText(getResources().getString(R.string.feedback_));

        // The drawer view is hidden on this screen.
        drawer.setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText("PSF"));
        tabLayout.addTab(tabLayout.newTab().setText("CDM"));

        // The presenter must be set up before the adapter, because getItem hands this same
        // instance to each fragment it creates.
        presenter = new FeedbackPresenter();
        presenter.init(this);

        // The tab count of 2 sets how many pages the adapter reports.
        final MyAdapter adapter = new MyAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Swiping pages moves the tab indicator, and the tab listener below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * An inner class rather than a static one, so that getItem can reach the activity's presenter.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        private Context myContext;
        int totalTabs;

        public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
            super(fm);
            myContext = context;
            this.totalTabs = totalTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new FragmentPSF(presenter);
                case 1:
                    return new FragmentCDM(presenter);

                // Only positions 0 and 1 are requested, because getCount returns the tab count of
                // 2.
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return totalTabs;
        }
    }


}
