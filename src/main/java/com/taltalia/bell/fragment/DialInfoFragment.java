/*
 * Hosts the call-log screen: three tabs (all activity, rings, motion) backed by a ViewPager whose
 * pages come from MainPagerAdapter. Radio buttons and underline views mirror the selected page.
 * Three listeners, one per tab, are set from outside through the setters. They get onSelected when
 * their tab is chosen or the log is cleared, and onDeselected when a drag settles on another page.
 * The listener calls are not null-checked, so all three must be set before the user can touch the
 * tabs or the pager. The delete icon asks for confirmation and then deletes every call-log row.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.adapter.MainPagerAdapter;
import com.taltalia.bell.callback.impl.LoadingDialog;
import com.taltalia.bell.db.DeviceDatabase;
import com.tantos.vhOme.R;

public class DialInfoFragment extends Fragment implements View.OnClickListener {

    public ViewPager viewPager;
    private AllActivityListener allActivityListener;
    private RingsListener ringsListener;
    private MotionListener motionListener;
    private Activity activity;
    public ImageView deleteIcon;
    public LoadingDialog callLogManager;
    public RadioButton allActivityTab;
    public RadioButton ringsTab;
    public RadioButton motionTab;
    public ImageView allActivityLine;
    public ImageView ringsLine;
    public ImageView motionLine;
    private RadioGroup tabGroup;
    private LinearLayout typeLayout;
    /**
     * Page recorded when a drag starts; -1 until the first drag.
     */
    private int currentPage = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used for the confirm dialog, the database and underline colors.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_dial_info, null);
        viewPager = view.findViewById(R.id.dial_info_viewpager);
        callLogManager = new LoadingDialog(getActivity());
        allActivityTab = view.findViewById(R.id.tv_all_activity);
        ringsTab = view.findViewById(R.id.tv_rings);
        motionTab = view.findViewById(R.id.tv_motion);
        allActivityLine = view.findViewById(R.id.line_all_activity);
        ringsLine = view.findViewById(R.id.line_rings);
        motionLine = view.findViewById(R.id.line_motion);
        deleteIcon = view.findViewById(R.id.iv_del_all);
        tabGroup = view.findViewById(R.id.rg_alarm_type);
        typeLayout = view.findViewById(R.id.ll_alarm_type);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog is built on the stored activity. Nothing is deleted unless
                // the positive button is pressed.
                AlertDialog confirmDialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.CL_ConfirmDelete))
                        .setPositiveButton(getString(R.string.CL_OK),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The "where 1=1" condition matches every row, so the
                                        // whole call log is cleared whichever tab is showing.
                                        String sql = "delete from tb_call_log where 1=1";
                                        new DeviceDatabase(activity).execute(sql);
                                        // After the delete, the listener of the visible page gets
                                        // onSelected again, the same call it gets when its tab is
                                        // chosen.
                                        switch (viewPager.getCurrentItem()) {
                                            case 0:
                                                Logger.debug("0");
                                                allActivityListener.onSelected();
                                                break;
                                            case 1:
                                                Logger.debug("1");
                                                ringsListener.onSelected();
                                                break;
                                            case 2:
                                                Logger.debug("2");
                                                motionListener.onSelected();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.CL_Cancel),
                                new android.content.DialogInterface.OnClickListener() {
                                    // Cancel has no action; the dialog just closes.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                confirmDialog.show();
            }
        });
        setupPager();
        setupPageListener();
        return view;
    }

    private void setupPager() {
        allActivityTab.setOnClickListener(this);
        ringsTab.setOnClickListener(this);
        motionTab.setOnClickListener(this);
        // The child fragment manager makes the pager's pages children of this fragment.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Besides notifying the page's listener, each case checks its radio button and paints
            // its text and underline in fm_fragment_text_selected, resetting the other two tabs to
            // the normal colors.
            @Override
            public void onPageSelected(int position) {
                // Page positions match the tabs in every layout direction, as in the tab clicks.
                switch (position) {
                    case 0:
                        allActivityListener.onSelected();
                        allActivityTab.setChecked(true);
                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 1:
                        ringsListener.onSelected();
                        ringsTab.setChecked(true);
                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 2:
                        motionListener.onSelected();
                        motionTab.setChecked(true);
                        motionTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        ringsTab.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example: the user is on page 0 and starts a drag, so currentPage becomes 0. When
                // the drag settles on page 1, 0 differs from 1, so allActivityListener gets
                // onDeselected and currentPage becomes 1.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentPage = viewPager.getCurrentItem();
                }

                // 是否切换了
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Logger.debug("---进入正常模式" + currentPage);
                    // A tab click moves the pager without a drag, so the page compared here is the
                    // one recorded by the last drag or idle. With the initial -1, no listener is
                    // deselected, but currentPage still catches up.
                    if (currentPage != viewPager.getCurrentItem()) {
                        switch (currentPage) {
                            case 0:
                                allActivityListener.onDeselected();
                                break;
                            case 1:
                                ringsListener.onDeselected();
                                break;
                            case 2:
                                motionListener.onDeselected();
                                break;
                            default:
                                break;
                        }
                        currentPage = viewPager.getCurrentItem();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab clicks notify the tab's listener and then move the pager to the matching page.
        switch (v.getId()) {
            case R.id.tv_all_activity:
                allActivityListener.onSelected();
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_rings:
                ringsListener.onSelected();
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_motion:
                if (viewPager.getCurrentItem() != 0) {
                    motionListener.onSelected();
                }
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * The three setters store the listeners used by the tab, pager and delete handlers. They must
     * run before those handlers fire.
     */
    public void setOnDiaInfoSideAllActivityListener(AllActivityListener allActivityListener) {
        this.allActivityListener = allActivityListener;
    }

    public void setOnDiaInfoSideRingsListener(RingsListener ringsListener) {
        this.ringsListener = ringsListener;
    }

    public void setOnDiaInfoSideMotionListener(MotionListener motionListener) {
        this.motionListener = motionListener;
    }

    /**
     * Callback pair for one tab. onSelected follows a tab choice or a log clear, and onDeselected
     * follows a drag that leaves the tab's page.
     */
    public interface TabListener {
        void onSelected();

        void onDeselected();
    }

    /**
     * The three sub-interfaces add no methods; they only give each tab its own listener type.
     */
    public interface AllActivityListener extends TabListener {

    }

    public interface RingsListener extends TabListener {

    }

    public interface MotionListener extends TabListener {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
