/*
 * Lists collected files of other kinds with name, add time and a checkbox, reusing row views
 * through ViewHolder. A user toggle changes the entry's checked flag and edits the static
 * selection list in FileChooseViewPage. It then rewrites that page's confirm label with the list
 * size. The list is the same one the other collection adapters write to.
 */
package com.Tortavex.iKuihua.choosefile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectionListVo;

import java.util.ArrayList;
import java.util.List;

public class CollecetionOtherAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Holds no entries until setListItems is called.
     */
    private List<CollectionListVo> collectionListVos = new ArrayList<CollectionListVo>();

    public CollecetionOtherAdapter(Context ctx) {
        context = ctx;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Hands back the live list; the cast holds only when setListItems was given an ArrayList.
     */
    public ArrayList<CollectionListVo> getListItems() {
        return (ArrayList<CollectionListVo>) collectionListVos;
    }

    public void setListItems(List<CollectionListVo> files) {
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

    /**
     * Recovers the cached holder from a reused row, so the text, checkbox state and listener are
     * all rebound for the current entry.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(R.layout.collection_other_list_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        final CollectionListVo collectionListVo = collectionListVos.get(position);
        holder.collection_doc_name.setText(collectionListVo.getSF_FileName());
        holder.collection_doc_time.setText(collectionListVo.getFa_AddTime());
        // Without this, setting the state of a reused row would fire the listener left from its
        // earlier entry and edit the shared selection.
        holder.isselected.setOnCheckedChangeListener(null);
        holder.isselected.setChecked(false);
        // Restores the checkbox from the entry's flag so it survives scrolling.
        if (collectionListVo.isChecked()) {
            holder.isselected.setChecked(true);
        } else {
            holder.isselected.setChecked(false);
        }
        holder.isselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reached only from user taps. A check adds the entry to the shared list, and an
                // uncheck removes it by equality.
                if (isChecked) {
                    collectionListVo.setChecked(true);
                    FileChooseViewPage.collectionListVos.add(collectionListVo);
                } else {
                    collectionListVo.setChecked(false);
                    FileChooseViewPage.collectionListVos.remove(collectionListVo);
                }
                // The count is taken from the shared list, e.g. one checked file here plus one
                // elsewhere gives "确定(2)".
                FileChooseViewPage.confirm_TV.setText("确定(" + FileChooseViewPage.collectionListVos.size() + ")");
            }
        });

        return row;
    }

    /**
     * Finds the row's subviews once when the row is inflated.
     */
    static class ViewHolder {
        TextView collection_doc_name, collection_doc_time;
        CheckBox isselected;

        ViewHolder(View row) {
            collection_doc_name = (TextView) row.findViewById(R.id.collection_doc_name);
            collection_doc_time = (TextView) row.findViewById(R.id.collection_doc_time);
            isselected = (CheckBox) row.findViewById(R.id.isselected);
        }
    }

}
