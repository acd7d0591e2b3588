/*
 * Lists collected pictures grouped by time. Each row shows a time header and a nested MyGridView
 * of that group's items. getView reuses row views through ViewHolder and gives the inner grid a
 * new CollectionGridAdapter for the group at that position. Nothing here tracks selection; any
 * per-picture handling belongs to the inner adapter.
 */
package com.Tortavex.iKuihua.choosefile;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectionParentList;
import com.Tortavex.iKuihua.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CollecetionPicAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Groups to show, each carrying its own item list; empty until setListItems is called.
     */
    private List<CollectionParentList> collectionListVos = new ArrayList<CollectionParentList>();
    private int width;

    public CollecetionPicAdapter(Context ctx) {
        context = ctx;
        mInflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        width = displayMetrics.widthPixels;
    }

    /**
     * The cast holds only when setListItems was given an ArrayList.
     */
    public ArrayList<CollectionParentList> getListItems() {
        return (ArrayList<CollectionParentList>) collectionListVos;
    }

    public void setListItems(List<CollectionParentList> files) {
        this.collectionListVos = files;
        notifyDataSetChanged();
    }

    public int getCount() {
        return collectionListVos.size();
    }

    public Object getItem(int position) {
        return collectionListVos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(R.layout.collection_list_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        final CollectionParentList collectionListVo = collectionListVos.get(position);
        // Prefixes the group's time with a fixed label.
        holder.collection_Pic_Time.setText("收藏时间  " + collectionListVo.getTime());
        // Set on every bind so a reused row always shows its grid.
        holder.collection_Pic_Gridview.setVisibility(View.VISIBLE);
        // A new inner adapter is built on each bind, so a reused row shows only the current
        // group's pictures.
        holder.collection_Pic_Gridview.setAdapter(new CollectionGridAdapter(collectionListVos.get(position).getCollectionListVos(), context));
        return row;

    }

    /**
     * Keeps the header and inner grid found once per inflated row.
     */
    static class ViewHolder {
        TextView collection_Pic_Time;
        MyGridView collection_Pic_Gridview;

        ViewHolder(View row) {
            collection_Pic_Time = (TextView) row.findViewById(R.id.collection_Pic_Time);
            collection_Pic_Gridview = (MyGridView) row.findViewById(R.id.collection_Pic_Gridview);
        }
    }

}
