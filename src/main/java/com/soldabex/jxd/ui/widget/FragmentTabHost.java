/*
 * Tab host whose tabs show fragments in a separate container instead of their own views. setup
 * must be called first: it stores the context, the fragment manager and the container, and makes
 * the host its own tab-change listener. addTab then registers each tab. Each switch detaches the
 * previous tab's fragment and attaches the new one, creating it on first display. Fragments are
 * only detached, never removed, so each keeps its state between switches, and setCurrentTab lets
 * an outside listener veto a switch.
 */
package com.soldabex.jxd.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 以Fragment为内容的TabHost，切换前可由OnTabChangingListener拦截
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Keyed by tab tag. onTabChanged looks tabs up here, so every tag it receives must have come
     * through addTab.
     */
    private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The tab whose fragment is currently attached; null until the first switch.
     */
    private TabInfo lastTab;
    private OnTabChangingListener onTabChangingListener;

    private static class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        /**
         * Null until the tab is first shown, unless a fragment with the same tag was restored.
         */
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 需在addTab之前调用；containerId为放置Fragment的容器
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // The host listens to itself. Setting another OnTabChangeListener afterwards replaces this
        // one, and fragments stop switching.
        super.setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs some content per tab: an empty view, the fragment lives in containerId
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        // a fragment restored with the activity's state is reused; it is detached until its tab shows
        info.fragment = fragmentManager.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            fragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        tabs.put(tag, info);
        super.addTab(tabSpec);
        // TabHost selects the first tab while adding it; a TabHost that does not (Robolectric's
        // shadow) would otherwise show no fragment until the first switch
        if (lastTab == null) {
            onTabChanged(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = tabs.get(tabId);
        // Reselecting the current tab leaves the fragments alone.
        if (newTab == lastTab) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // A fragment is created only once per tab, with its stored args, and added under its
            // tag. That tag is how addTab finds it again after a restore.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        ft.commit();
    }

    /**
     * 监听器返回false时不切换
     */
    @Override
    public void setCurrentTab(int index) {
        // A false answer drops the switch, so the current tab and its fragment stay.
        if (onTabChangingListener != null && !onTabChangingListener.onTabChanging(index)) return;
        super.setCurrentTab(index);
    }

    public void setOnTabChangingListener(OnTabChangingListener onTabChangingListener) {
        this.onTabChangingListener = onTabChangingListener;
    }

    public interface OnTabChangingListener {
        /**
         * @return false to refuse switching to tabIndex
         */
        boolean onTabChanging(int tabIndex);
    }
}
