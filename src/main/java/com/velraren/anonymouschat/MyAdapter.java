package com.velraren.anonymouschat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of Chatrooms' ViewPager, in the order of its tabs: the room chat, the users and the
 * messages list.
 */
public class MyAdapter extends FragmentPagerAdapter {
    Context context;
    int totalTabs;

    public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.totalTabs = totalTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new UsersFragment();
            case 2:
                return new MessagesFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
