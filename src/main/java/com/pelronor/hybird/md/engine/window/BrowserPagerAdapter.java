/*
 * Supplies a ViewPager with pages taken directly from a list of MDBrowser views, and each page's
 * key object is the view itself.
 */
package com.pelronor.hybird.md.engine.window;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.List;

class BrowserPagerAdapter extends PagerAdapter {

    List<MDBrowser> browsers;

    public BrowserPagerAdapter(List<MDBrowser> browsers) {
        this.browsers = browsers;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of an exception.
        return browsers == null ? 0 : browsers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MDBrowser view = browsers.get(position);
        // A View may have only one parent, so a browser that is still attached elsewhere is
        // detached before it is added here.
        if (view.getParent() == null) {
            container.addView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(browsers.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view as its key.
        return view == object;
    }

}
