/*
 * Lists SeasonEntity items as cells showing each season's name. The cell whose name equals
 * defaultClass's name gets the selected background and green text; every other cell gets the plain
 * background and grey text. setSeasonEntity replaces the list and notifies, while setClassInfos
 * replaces it without notifying. defaultClass must be set before any cell is drawn, since every
 * getView reads its name.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.SeasonEntity;

import java.util.List;

/**
 * 学期选择适配器
 */
@SuppressLint("ResourceAsColor")
public class SeasonPopAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SeasonEntity> SeasonEntity;
    /**
     * A single field overwritten on each getView call, so it is valid only during that call.
     */
    private ViewHolderChild holderChild;
    /**
     * Matched against list items by season name, not by object identity.
     */
    private SeasonEntity defaultClass;

    public void setSeasonEntity(List<SeasonEntity> seasonEntity) {
        SeasonEntity = seasonEntity;
        // Notifying here redraws the cells with the new list; setClassInfos does not.
        notifyDataSetChanged();
    }

    public SeasonEntity getDefaultClass() {
        return defaultClass;
    }

    public void setDefaultClass(SeasonEntity defaultClass) {
        this.defaultClass = defaultClass;
    }

    public List<SeasonEntity> getClassInfos() {
        return SeasonEntity;
    }

    public void setClassInfos(List<SeasonEntity> classInfos) {
        this.SeasonEntity = classInfos;
    }

    public SeasonPopAdapter(List<SeasonEntity> classInfos, Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.SeasonEntity = classInfos;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as no cells.
        return (SeasonEntity == null || SeasonEntity.size() == 0) ? 0
                : SeasonEntity.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null and id 0, so callers read items through getClassInfos rather
        // than getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SeasonEntity classVO;
        // 每个位置使用各自的 tag key 缓存 ViewHolder
        if (convertView != null && convertView.getTag(2130838327 + position) != null) {
            // The holder is reused only when this view was built for the same position, keyed by a
            // fixed base plus the position.
            holderChild = (ViewHolderChild)convertView.getTag(2130838327+position);
        } else {
            convertView = inflater.inflate(R.layout.class_zone_grid_item, null);
            holderChild = new ViewHolderChild();
            holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
            convertView.setTag(2130838327+position,holderChild);
        }
        classVO = SeasonEntity.get(position);
        holderChild.class_name.setText(classVO.getSeasonName());
        // Every cell whose name equals the default's name is highlighted, so duplicate names
        // highlight together. A null name on defaultClass throws here.
        if (defaultClass.getSeasonName().equals(classVO.getSeasonName())){
            holderChild.class_name.setBackgroundResource(R.drawable.text_bg_grid_item);      //选择
            holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
        }
        else{
            holderChild.class_name.setBackgroundResource(R.drawable.text_bg__grid_item_none);
            holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
        }
        return convertView;
    }



    class ViewHolderChild {
        TextView class_name;
    }
}
