/*
 * Feeds a list of ThemeItem to an AdapterView, inflating one grid cell layout per item and filling
 * in its icon and label. Cells are reused through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a cell is first inflated. The list is held by reference, so changes
 * the caller makes to it show up here.
 */
package com.netease.share.flashshare.theme.classic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.share.R;
import com.netease.share.flashshare.theme.ThemeItem;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ThemeItem> items;

    public ThemeAdapter(Context context, List<ThemeItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ThemeItem getThemeItem(int index) {
        return items.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getThemeItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so listeners must go by position rather than id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ThemeItem item = getThemeItem(position);

        ViewHolder holder;
        if (view == null) {
            // Inflating with a null parent drops the layout params declared on the cell's root
            // element.
            view = inflater.inflate(R.layout.flash_share_grid_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.label = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            // A recycled cell carries the holder set in the branch above, because each new cell
            // gets one before it is returned.
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(item.getName());
        // The icon id must name a drawable, otherwise Resources throws NotFoundException.
        holder.icon.setImageDrawable(view.getContext().getResources().getDrawable(item.getIconRes()));

        return view;
    }

    private static class ViewHolder {
        public TextView label;
        public ImageView icon;
    }
}
