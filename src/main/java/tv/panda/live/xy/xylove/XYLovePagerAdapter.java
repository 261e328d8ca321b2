/*
 * Supplies two pages to a pager: the love task page at position 0 and the ranking page for other
 * positions. Only the task page receives the stored close listener.
 */
package tv.panda.live.xy.xylove;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tv.panda.live.view.BaseFragment;

public class XYLovePagerAdapter extends FragmentPagerAdapter {
    XYLoveDialog.OnCloseListener dialogClickListener;

    public XYLovePagerAdapter(FragmentManager fm,XYLoveDialog.OnCloseListener dialogClickListener) {
        super(fm);
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // Every position but 0 yields the list page; with getCount at 2, that is only position 1.
        if (position == 0) {
            XYLoveTaskFragment fragment1 = XYLoveTaskFragment.newInstance();
            fragment = fragment1;
            fragment1.setDialogClickListener(dialogClickListener);
        } else {
            fragment = XYLoveListFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
