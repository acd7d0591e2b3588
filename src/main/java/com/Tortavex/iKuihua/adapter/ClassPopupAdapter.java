/*
 * Turns a mixed list of ClassVO, KindVO, CourseVO and String entries into popup rows. Each row
 * shows a name, a check icon for the selected entry and, for classes and courses, a tag image.
 * getView first resets the row's icons, then branches on the entry's runtime type, and marks an
 * entry only when selectObj has the same type and a matching ID or text. setClassIcon picks the
 * tag image from a school-stage name and writes it into the holder that getView bound most
 * recently, which the two methods share through the holderChild field. The depart flag swaps the
 * default tag image for the department one.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.KindVO;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ClassPopupAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolderChild holderChild;
	/**
	 * Set through setObjs or the three-argument constructor. While it is null, getCount reports
	 * zero rows.
	 */
	private List<Object> objs;
	private int depart = 0;// 1代表部门类管理
	/**
	 * Compared against each row according to type: ClassVO by class ID, KindVO by kind ID,
	 * CourseVO by course ID, and String by equals.
	 */
	Object selectObj;
	
	public void setObjs(List<Object> objs) {
		this.objs = objs;
	}

	public Object getSelectObj() {
		return selectObj;
	}

	public void setSelectObj(Object selectObj) {
		this.selectObj = selectObj;
	}

	public ClassPopupAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public ClassPopupAdapter(List<Object> objs,Object selectObj, Context mContext) {
		super();
		this.objs = objs;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.selectObj = selectObj;
	}
	
	@Override
	public int getCount() {
		return objs != null && objs.size() != 0 ? objs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolderChild {
		TextView name;
		ImageView icon;
		ImageView classes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// holder is stored under a per-position tag key
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			convertView = inflater
					.inflate(R.layout.class_pop_child_item, null);
			holderChild = new ViewHolderChild();
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
			holderChild.classes = (ImageView) convertView
					.findViewById(R.id.classes);
			convertView.setTag(2130838327 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		// Reset on every bind: the check icon starts hidden and the tag image starts shown, so
		// each branch below only has to turn on the check or hide the tag.
		holderChild.icon.setVisibility(View.GONE);
		holderChild.classes.setVisibility(View.VISIBLE);
		holderChild.classes.setBackgroundResource(R.drawable.icon_tag_qi_);
		// When depart is 1, the department tag image replaces the default one. A class or course
		// with a recognised season name overwrites it again below.
		if(depart==1){
			//部门类
			holderChild.classes.setBackgroundResource(R.drawable.icon_manger_section);
		}else{
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_qi_);
		}
		Object object = objs.get(position);

		if (object instanceof ClassVO) {
			ClassVO classvo = (ClassVO) object;
			holderChild.name.setText(classvo.getName());

			String seasonName = classvo.getSeason_Name();
			setClassIcon(seasonName);

			if (selectObj instanceof ClassVO) {
				ClassVO selectvo = (ClassVO) selectObj;

				if (selectvo.getClass_ID().equals(classvo.getClass_ID())) {
					holderChild.icon.setVisibility(View.VISIBLE);
				}

			}

		} else if (object instanceof KindVO) {
			// Kinds and plain strings carry no school stage, so their tag image is hidden.
			holderChild.classes.setVisibility(View.GONE);
			KindVO kindvo = (KindVO) object;
			holderChild.name.setText(kindvo.getKindName());

			if (selectObj instanceof KindVO) {
				KindVO selectvo = (KindVO) selectObj;

				if (selectvo.getKindID().equals(kindvo.getKindID())) {
					holderChild.icon.setVisibility(View.VISIBLE);
				}

			}

		} else if (object instanceof CourseVO) {
			CourseVO coursevo = (CourseVO) object;


			String seasonName = coursevo.getSeason_Name();
			// The course name is shown either way. Only a non-null season name gets a tag image
			// from setClassIcon.
			if(seasonName!=null && seasonName!=""){
				holderChild.name.setText(coursevo.getCourse_Name());
				setClassIcon(seasonName);
			}else{
				holderChild.name.setText(coursevo.getCourse_Name());
			}
			

			if (selectObj instanceof CourseVO) {
				CourseVO selectvo = (CourseVO) selectObj;

				// A selected course with a null ID marks no row.
				if(selectvo.getCourse_ID() != null){
					if (selectvo.getCourse_ID().equals(coursevo.getCourse_ID())) {
						holderChild.icon.setVisibility(View.VISIBLE);
					}
				}

			}
			
		} else if (object instanceof String) {
			holderChild.classes.setVisibility(View.GONE);
			String str = (String) object;
			holderChild.name.setText(str);

			if (selectObj instanceof String) {
				String selectstr = (String) selectObj;

				if (selectstr.equals(str)) {
					holderChild.icon.setVisibility(View.VISIBLE);
				}

			}

		}

		return convertView;
	}

	/**
	 * Uses the shared holderChild, so it must be called from getView after the holder for the
	 * current row has been assigned. A null season name, or one outside the eight listed stages,
	 * leaves the tag image that was already set.
	 */
	public void setClassIcon(String seasonName) {
		if ("幼儿园".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_you);
		} else if ("小学".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_xiao);
		} else if ("初中".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_chu);
		} else if ("高中".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_gao);
		} else if ("职校".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_zhi);
		} else if ("院校".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_yuan);
		} else if ("培训机构".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_pei);
		} else if ("其他".equals(seasonName)) {
			holderChild.classes.setBackgroundResource(R.drawable.icon_tag_qi_);
		} 
	}

	public int getDepart() {
		return depart;
	}

	public void setDepart(int depart) {
		this.depart = depart;
	}
	
	
}
