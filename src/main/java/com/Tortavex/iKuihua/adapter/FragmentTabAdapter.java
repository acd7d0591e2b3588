/*
 * Switches the visible page of a five-tab screen when the RadioGroup selection changes. It adds,
 * hides and shows fragments inside one container instead of replacing them. Each checked change
 * opens a transaction through obtainFragmentTransaction, which hides the fragment at currentTab.
 * The target fragment is then added on first use, or every other added fragment is hidden and the
 * target is shown, and the new index goes into currentTab. Buttons map to list positions 0 to 4,
 * so the list must hold at least five fragments in that order.
 */
package com.Tortavex.iKuihua.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.Tortavex.iKuihua.R;

import java.util.List;

/**
 * FragmentActivity中的RadioButton都在这里添加事件监听
 *
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener{
	
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	private Fragment fragment;
	private FragmentTransaction ft;
	/**
	 * Static, so every instance of this adapter shares it and it outlives any one adapter. It
	 * starts at 0, so the first switch hides fragment 0 if that fragment was added.
	 */
	private static int currentTab = 0; // 当前Tab页面索引
	private int fragmentContentId; // Activity中所要被替换的控件的ID
	private FragmentActivity fragmentActivity;

	/**
	 *
	 * @param fragmentActivity
	 *            传入的Activity
	 * @param fragments
	 *            要分换显示的fragment的ArrayList,从左到右
	 * @param fragmentContentId
	 *            activity中的控件
	 * @param rgs
	 *            用来控制tab切换的RadioGroup
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// 让RadioButton才能添加CheckedChanged监听
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case maps one button ID to a fixed list index. Any other ID falls to default, which
        // builds no transaction and leaves currentTab unchanged.
        switch (checkedId) {
            case R.id.radio_msg:
                fragment = fragments.get(0);
                ft = obtainFragmentTransaction(currentTab); // 开启一个Fragment事务
                // Example: going from tab 0 to tab 1 for the first time, the transaction has
                // already hidden fragment 0, so fragment 1 is just added into the container and is
                // the only visible page.
                if(!fragment.isAdded()){
                    ft.add(fragmentContentId, fragment).commit();
                }else{//fragment已际存在,则隐藏其它tab并显示
                    // Only fragments already added are hidden, and every one except the target is
                    // checked, not only the one at currentTab.
                    if (fragments.get(1).isAdded()) {
                        ft.hide(fragments.get(1));//隐藏当前的fragment
                    }
                    if (fragments.get(2).isAdded()) {
                        ft.hide(fragments.get(2));
                    }
                    if (fragments.get(3).isAdded()) {
                        ft.hide(fragments.get(3));//隐藏当前的fragment
                    }
                    if (fragments.get(4).isAdded()) {
                        ft.hide(fragments.get(4));
                    }
                    ft.show(fragment).commit();//显示该fragment
                }
                // Set after the transaction is built, so obtainFragmentTransaction above still
                // received the index of the tab being left.
                currentTab = 0; // 更新目标tab为当前tab
                break;
            case R.id.radio_zone:
                fragment = fragments.get(1);
                ft = obtainFragmentTransaction(currentTab); // 开启一个Fragment事务
                if(!fragment.isAdded()){
                    ft.add(fragmentContentId, fragment).commit();
                }else{//fragment已际存在,则隐藏其它tab并显示
                    if (fragments.get(0).isAdded()) {
                        ft.hide(fragments.get(0));//隐藏当前的fragment
                    }
                    if (fragments.get(2).isAdded()) {
                        ft.hide(fragments.get(2));
                    }
                    if (fragments.get(3).isAdded()) {
                        ft.hide(fragments.get(3));//隐藏当前的fragment
                    }
                    if (fragments.get(4).isAdded()) {
                        ft.hide(fragments.get(4));
                    }
                    ft.show(fragment).commit();//显示该fragment
                }
                currentTab = 1; // 更新目标tab为当前tab
                break;
            case R.id.radio_work:
                fragment = fragments.get(2);
                ft = obtainFragmentTransaction(currentTab); // 开启一个Fragment事务
                if(!fragment.isAdded()){
                    ft.add(fragmentContentId, fragment).commit();
                }else{//fragment已际存在,则隐藏其它tab并显示
                    if (fragments.get(0).isAdded()) {
                        ft.hide(fragments.get(0));//隐藏当前的fragment
                    }
                    if (fragments.get(1).isAdded()) {
                        ft.hide(fragments.get(1));
                    }
                    if (fragments.get(3).isAdded()) {
                        ft.hide(fragments.get(3));//隐藏当前的fragment
                    }
                    if (fragments.get(4).isAdded()) {
                        ft.hide(fragments.get(4));
                    }
                    ft.show(fragment).commit();//显示该fragment
                }
                currentTab = 2; // 更新目标tab为当前tab
                break;
            case R.id.radio_member:
                fragment = fragments.get(3);
                ft = obtainFragmentTransaction(currentTab); // 开启一个Fragment事务
                if(!fragment.isAdded()){
                    ft.add(fragmentContentId, fragment).commit();
                }else{//fragment已际存在,则隐藏其它tab并显示
                    if (fragments.get(0).isAdded()) {
                        ft.hide(fragments.get(0));//隐藏当前的fragment
                    }
                    if (fragments.get(1).isAdded()) {
                        ft.hide(fragments.get(1));
                    }
                    if (fragments.get(2).isAdded()) {
                        ft.hide(fragments.get(2));
                    }
                    if (fragments.get(4).isAdded()) {
                        ft.hide(fragments.get(4));
                    }
                    ft.show(fragment).commit();//显示该fragment
                }
                currentTab = 3; // 更新目标tab为当前tab
                break;
            case R.id.radio_me:
                fragment = fragments.get(4);
                ft = obtainFragmentTransaction(currentTab); // 开启一个Fragment事务
                if(!fragment.isAdded()){
                    ft.add(fragmentContentId, fragment).commit();
                }else{//fragment已际存在,则隐藏其它tab并显示
                    if (fragments.get(0).isAdded()) {
                        ft.hide(fragments.get(0));//隐藏当前的fragment
                    }
                    if (fragments.get(1).isAdded()) {
                        ft.hide(fragments.get(1));
                    }
                    if (fragments.get(2).isAdded()) {
                        ft.hide(fragments.get(2));
                    }
                    if (fragments.get(3).isAdded()) {
                        ft.hide(fragments.get(3));
                    }
                    ft.show(fragment).commit();//显示该fragment
                }
                currentTab = 4; // 更新目标tab为当前tab
                break;
            default:
                break;
        }
	}
	
	/**
	 * 获取一个FragmentTransaction，并隐藏当前显示的tab，首次add的fragment才不会叠在它上面
	 * 
	 * @param index 当前tab
	 * @return
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		// Each call begins a fresh transaction from the activity's support FragmentManager. The
		// caller must commit it, as every case in onCheckedChanged does.
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		// Hiding the outgoing fragment here keeps it from being drawn under a newly added
		// fragment. index must be a valid position in the list.
		if (fragments.get(index).isAdded()) {
			ft.hide(fragments.get(index));
		}
		return ft;
	}
	
	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		// Because currentTab is static, this reflects the last switch made by any instance. It
		// assumes this instance's list has an entry at that index.
		return fragments.get(currentTab);
	}
	
	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index) {
		}
	}
}
