/*
 * A full-width dialog fragment anchored to the bottom, with two tabs over a pager that cannot be
 * swiped and whose adapter can dismiss the dialog through a close listener. onCreateView inflates
 * the layout, binds views, sets up the pager and then wires the clicks; bindViews must run first
 * because the other two steps use its fields. A tab switch changes the header background, swaps
 * two pairs of selected and unselected views, moves the pager and reports a statistic.
 */
package tv.panda.live.xy.xylove;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tv.panda.session.AppSession;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.NoScrollViewPager;

public class XYLoveDialog extends DialogFragment {
    Context context;

    NoScrollViewPager viewPager;
    View titleBg;
    View taskClickView;
    View listClickView;
    View taskTextNoSelect;
    View taskTextSelect;
    View taskListNoSelect;
    View taskListSelect;
    View closeView;

    /**
     * The no-argument constructor lets the system re-create the fragment; on that path context
     * stays null.
     */
    public XYLoveDialog() {
    }

    public XYLoveDialog(@NonNull Context context) {
        this.context = context;
    }


    /**
     * Passed to the pager adapter so its pages can close this dialog.
     */
    interface OnCloseListener{
        public void onClose();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params do not come from container.
        View convertView = inflater.inflate(R.layout.pl_libxy_xy_love_task_dialog, null);
        bindViews(convertView);
        setupPager();
        bindClicks();
        return convertView;
    }

    private void bindClicks(){
        taskClickView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Acts only when taskTextSelect is visible, which is the state set for page 1. It
                // moves back to page 0 with the task background and reports tab "1".
                if (taskTextSelect.getVisibility() == View.VISIBLE){
                    setTaskTabSelected(false);
                    setListTabSelected(true);
                    titleBg.setBackgroundResource(R.drawable.pl_libxy_xy_love_task_bg);
                    viewPager.setCurrentItem(0);
                    StatisticsReporter.report(StatisticsReporter.LOVE_DIALOG_TAB,"1", AppSession.getInstance().getUserInfo().rid);
                }
            }
        });
        listClickView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Acts only when taskListSelect is visible, which is the state set for page 0. It
                // moves to page 1 with the list background and reports tab "2".
                if (taskListSelect.getVisibility() == View.VISIBLE){
                    setTaskTabSelected(true);
                    setListTabSelected(false);
                    titleBg.setBackgroundResource(R.drawable.pl_libxy_xy_love_list_bg);
                    StatisticsReporter.report(StatisticsReporter.LOVE_DIALOG_TAB,"2", AppSession.getInstance().getUserInfo().rid);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.pl_libutil_translucent_no_title);
    }

    private void setupPager(){
        // The child fragment manager ties the pager's pages to this dialog's lifecycle.
        XYLovePagerAdapter xyPagerAdapter = new XYLovePagerAdapter(getChildFragmentManager(),new OnCloseListener(){
            @Override
            public void onClose(){
                dismiss();
            }
        });
        // With swiping off, the two tab click views are the only way to change pages.
        viewPager.setNoScroll(true);
        viewPager.setAdapter(xyPagerAdapter);
        // Initial view state matches page 0, the pager's default page, so the list click view is
        // the one that responds first.
        setTaskTabSelected(false);
        setListTabSelected(true);
        titleBg.setBackgroundResource(R.drawable.pl_libxy_xy_love_task_bg);
    }

    private void bindViews(View rootview){
        viewPager = (NoScrollViewPager)rootview.findViewById(R.id.xy_love_task_viewpager);
        titleBg = rootview.findViewById(R.id.xy_lovetask_title_bg);
        taskClickView = rootview.findViewById(R.id.xy_love_task_clickview);
        listClickView = rootview.findViewById(R.id.xy_love_list_clickview);
        taskTextNoSelect = rootview.findViewById(R.id.xy_love_task_text_no_select);
        taskTextSelect = rootview.findViewById(R.id.xy_love_task_text_select);
        taskListNoSelect = rootview.findViewById(R.id.xy_love_task_list_no_select);
        taskListSelect = rootview.findViewById(R.id.xy_love_task_list_select);
        closeView = rootview.findViewById(R.id.xy_love_close);
    }


    @Override
    public void onStart(){
        super.onStart();
        // The dialog exists by onStart, so getDialog is used here rather than in onCreate.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The window is widened to full width and pinned to the bottom each time the fragment
        // resumes.
        Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(mLayoutParams);
        mWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Shows exactly one of the two task text views; the two are never visible together.
     */
    private void setTaskTabSelected(boolean isSelect) {
        if (isSelect) {
            taskTextNoSelect.setVisibility(View.GONE);
            taskTextSelect.setVisibility(View.VISIBLE);
        } else {
            taskTextNoSelect.setVisibility(View.VISIBLE);
            taskTextSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the two list views, in the same way as the task text pair.
     */
    private void setListTabSelected(boolean isSelect) {
        if (isSelect) {
            taskListNoSelect.setVisibility(View.GONE);
            taskListSelect.setVisibility(View.VISIBLE);
        } else {
            taskListNoSelect.setVisibility(View.VISIBLE);
            taskListSelect.setVisibility(View.GONE);
        }
    }
}
