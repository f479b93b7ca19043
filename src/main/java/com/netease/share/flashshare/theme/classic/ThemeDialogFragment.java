/*
 * Shows the share targets as a four-column grid in a dialog pinned to the bottom of the screen at
 * full screen width, and starts a share when a cell is tapped. setFlashShare must be called before
 * the view is created, because onViewCreated reads its theme list and onItemClick shares through
 * it. The window is set up in onCreateDialog and the grid in onViewCreated; each tap passes the
 * cell's ShareType and the current Activity to FlashShare.share.
 */
package com.netease.share.flashshare.theme.classic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.netease.share.R;
import com.netease.share.flashshare.FlashShare;
import com.netease.share.flashshare.FlashShareViewContract;
import com.netease.share.flashshare.theme.ThemeItem;
import com.netease.share.util.DeviceUtils;

/**
 * 切换分享一种主题 UI
 */
public class ThemeDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, FlashShareViewContract.View<FlashShare> {
    private FlashShare flashShare;
    private ThemeAdapter adapter;

    public void setFlashShare(FlashShare flashShare) {
        this.flashShare = flashShare;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            // The dim amount only shows because FLAG_DIM_BEHIND is added next; 0.5 darkens what
            // lies behind by half.
            dialog.getWindow().getAttributes().dimAmount = 0.5f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Width is the full screen width from DeviceUtils and height wraps the grid, so the
            // sheet spans edge to edge.
            dialog.getWindow().setLayout(DeviceUtils.getScreenWidth(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.base_bottom_in_out_animation);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flash_share_grid_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ThemeAdapter(getActivity(), flashShare.getThemes());
        GridView gridView = (GridView) view.findViewById(R.id.select_grid);
        // The column count is fixed here in code rather than taken from the layout.
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap that arrives after the fragment has left its Activity is ignored, since sharing
        // needs an Activity.
        if (getActivity() == null) return;

        // Reading through the view's own adapter yields the same ThemeItem as
        // adapter.getThemeItem(position).
        ThemeItem item = (ThemeItem) adapterView.getAdapter().getItem(position);
        flashShare.share(getActivity(), item.getShareType());
    }
}
