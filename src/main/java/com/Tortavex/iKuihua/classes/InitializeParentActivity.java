/*
 * Shows a class's teachers, parents, students, inactive users, class managers or search results as
 * a list grouped by first pinyin letter, with search. onCreate reads the "type" and "list" extras,
 * sets the title and registers the receiver, then getPhoneContracts turns the typed list into
 * ContactVO rows and calls initViews. initViews builds SourceDateList through filledData and
 * attaches the adapter, the scroll listener for the floating letter header and the search watcher.
 * The SectionIndexer methods map rows to letter char codes for that header. Broadcasts from other
 * screens edit SourceDateList in place and push it back to the adapter; the receiver lives from
 * onCreate to onDestroy.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.OrderByAttributeAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CharacterParser;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class InitializeParentActivity  extends UMBaseActivity implements SectionIndexer {
	
	private OrderByAttributeAdapter adapter; // 根据拼音排序后的Adapter
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private ListView sortListView; // 要排列的ListView
	private ClearEditText mClearEditText; // 输入搜索区域

	private Intent intent;
	/**
	 * Starts at -1 so the first onScroll call always differs from it and sets the header text.
	 */
	private int lastFirstVisibleItem = -1;
	private LinearLayout titleLayout;
	private TextView title;
	/**
	 * The full list built by filledData; filterData reads it as the source, and every broadcast
	 * handler changes it directly.
	 */
	private List<ContactVO> SourceDateList; // 排序后的显示数据
	private List<ContactVO> contactVOMangers;
	private List<StudentVO> dbStudentList;
	private List<ParentVO> dbParentVO; // 家长除包含名字外还有账号
	private List<TeacherVO> dbTeachList;
	private List<ContactVO> contactVOs;
	
	private List<ContactVO> mListContact;
	
    private TextView tvNofriends;
	/**
	 * Picks the list kind, 1 to 6; it drives the title, the conversion in getPhoneContracts, the
	 * adapter and whether rows are clickable.
	 */
	private int  type;
	private String titlename;
	private String className;
	private SharedPreferences preference;
	
	private TextView tv_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initialize_parent);
		
		preference = getSharedPreferences(Constant.PREFS_NAME, 0);	
		// Copies the saved invite string into the shared Constant field before any list is built;
		// if nothing was saved it becomes the empty string.
		Constant.INVITE_LIST=preference.getString("INVITE_LIST_STR","");
		intent = getIntent();
		type=intent.getIntExtra("type", 0);
		className=intent.getStringExtra("className");
		titlename=intent.getStringExtra("title");
		tv_title=(TextView) getView(R.id.tv_title);
		
		// Types 1 to 3 read their typed list from the "list" extra here; types 4 to 6 read it
		// later in getPhoneContracts as ContactVO rows.
		switch (type) {
		case 1:

			tv_title.setText("教师");
			dbTeachList  = (List<TeacherVO>) getIntent().getSerializableExtra("list");
			
			
			
			break;
		case 2:
			tv_title.setText("家长");
			dbParentVO   = (List<ParentVO>) getIntent().getSerializableExtra("list");
			
			
			
			
			break;
		case 3:
			tv_title.setText("学生");
			dbStudentList= (List<StudentVO>) getIntent().getSerializableExtra("list");

				
			break;
		case 4:
			tv_title.setText("未激活用户");
			// A non-empty "title" extra replaces the default title for inactive users.
			if(!"".equals(titlename) &&titlename!=null){
				tv_title.setText(titlename.toString());
				
			}
			
			
			break;
		case 5:
			tv_title.setText("班级管理员");
			break;
		case 6:
			tv_title.setText("搜索");
			break;
		}
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("DELETE_MEMBER");
		intentFilter.addAction("CHANGE_PHONE_NUMBER");
		intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
		intentFilter.addAction("AVATAR_UPDATE");
		// Registered before the list exists, so the receiver checks for a null adapter and ignores
		// early broadcasts.
		registerReceiver(broadcast, intentFilter);
		
		// Builds the rows and then calls initViews, so all view setup happens through this call.
		getPhoneContracts();
	
	}
	
	private void initViews() {
		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) this.findViewById(R.id.title_layout_catalog);
		tvNofriends = (TextView) this.findViewById(R.id.title_layout_no_friends);
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		// 根据拼音来排列ListView里面的数据类
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		
		// Search results (type 6) get no row click.
		if(type!=6){
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent=new Intent(InitializeParentActivity.this, ClassMemberActivity.class);
					// The row is taken from the adapter, so after filtering the position matches
					// the shown list, not SourceDateList.
					ContactVO contactVO = (ContactVO) adapter.getItem(position);
					intent.putExtra("user_type", contactVO.getUser_type());
					intent.putExtra("UserID", contactVO.getUserID());
					intent.putExtra("Class_ID", contactVO.getClass_ID());
					intent.putExtra("SID", contactVO.getSID());
					intent.putExtra("parentName", contactVO.getName());
					intent.putExtra("className", className);
					startActivity(intent);
				}
			});
		}
		
		// With no rows the method stops here, so no adapter, scroll listener or search watcher is
		// set up.
		if (mListContact == null || mListContact.size() == 0) {
			return;
		}
		SourceDateList = filledData(mListContact);
		
		adapter = new OrderByAttributeAdapter(this, SourceDateList, preference,type);
		sortListView.setAdapter(adapter);
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The floating header is only managed when there are more than two rows.
				if (SourceDateList.size() > 2) {
					// A section is the char code of the row's sort letter, e.g. 'B' gives 66.
					int section = getSectionForPosition(firstVisibleItem);
					int nextSection = getSectionForPosition(firstVisibleItem + 1);
					// nextSecPosition is the first row with the next row's letter; it equals
					// firstVisibleItem + 1 exactly when the next row starts a new letter group.
					int nextSecPosition = getPositionForSection(+nextSection);
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);
						title.setText(SourceDateList.get(
								getPositionForSection(section)).getType());
					}
					if (nextSecPosition == firstVisibleItem + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
									.getLayoutParams();
							// As the last row of a group scrolls out, the header is pushed up by
							// the overlap: header height 60 and row bottom 40 give topMargin -20.
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
							} else {
								if (params.topMargin != 0) {
									params.topMargin = 0;
									titleLayout.setLayoutParams(params);
								}
							}
						}
					}

					// Remembered so the header text is only reset when the top row changes.
					lastFirstVisibleItem = firstVisibleItem;
				}
				
				
				
				
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				titleLayout.setVisibility(View.GONE);
				// Hides the floating header while filtering, then rebuilds the adapter's list from
				// the query.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	
	}

	// 根据类型把传入的列表转换成联系人列表
	private void getPhoneContracts() {
		// A fresh list each call; only one of the type branches below adds to it.
		mListContact=new ArrayList<ContactVO>();
		if (type==1) {
			 // Teachers show TrueName, with UserName in the phone field.
			 for(TeacherVO teacherVO:dbTeachList){
					 ContactVO contractInfo = new ContactVO();
					 contractInfo.setName(teacherVO.getTrueName());
					 contractInfo.setPhoneNumber(teacherVO.getUserName());
					 mListContact.add(contractInfo);
				 }
		}  
		
		if (type==2) {
			 for(ParentVO parentVO:dbParentVO){
					 ContactVO contractInfo = new ContactVO();
					 // Parents show their relation text (Rela) as the name.
					 contractInfo.setName(parentVO.getRela());
					 contractInfo.setPhoneNumber(parentVO.getUserName());
					 mListContact.add(contractInfo);
				 }
		}  
		
		if (type==3) {
			 for(StudentVO studentVO:dbStudentList){
					 ContactVO contractInfo = new ContactVO();
					 contractInfo.setName(studentVO.getSName());
					 // For students the phone field holds the parent count as text, e.g. "2".
					 contractInfo.setPhoneNumber(studentVO.getParent().size()+"");
					 mListContact.add(contractInfo);
				 }
		} 
		if (type==4) {
			 contactVOs  = (List<ContactVO>) getIntent().getSerializableExtra("list");
			 mListContact.addAll(contactVOs);
		} 
		if (type==5) {
			contactVOMangers  = (List<ContactVO>) getIntent().getSerializableExtra("list");
			mListContact.addAll(contactVOMangers);
		} 
		
		if (type==6) {
			contactVOs  = (List<ContactVO>) getIntent().getSerializableExtra("list");
			mListContact.clear();
			mListContact.addAll(contactVOs);
		} 
		
		
		initViews();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<ContactVO> filledData(List<ContactVO> date) {
		// Copies each entry into a new ContactVO and adds pinyin fields and a sort letter; the
		// result keeps the input order.
		List<ContactVO> mSortList = new ArrayList<ContactVO>();

		for (int i = 0; i < date.size(); i++) {
			ContactVO sortModel = new ContactVO();
			sortModel.setSID(date.get(i).getSID());
			sortModel.setName(date.get(i).getName());
			sortModel.setPhoneNumber(date.get(i).getPhoneNumber());
			// 汉字转换成拼音
			sortModel.setAllPinyin(characterParser.getSelling(date.get(i).getName()));
			sortModel.setFirstPinyin(characterParser.getFistSpelling(date.get(i).getName()));
			sortModel.setIsInitialize(date.get(i).getIsInitialize());
			sortModel.setType(date.get(i).getType());
			sortModel.setUrl(date.get(i).getUrl());
			sortModel.setUserID(date.get(i).getUserID());
			sortModel.setClass_ID(date.get(i).getClass_ID());
			sortModel.setUser_type(date.get(i).getUser_type());
			sortModel.setPosition(date.get(i).getPosition());
			
			// 正则表达式，判断首字母是否是英文字母
			String sortString = characterParser.getSelling(sortModel.getName()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		List<ContactVO> filterDateList = new ArrayList<ContactVO>();

		// An empty query hands the adapter SourceDateList itself, not a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
			tvNofriends.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			for (ContactVO sortModel : SourceDateList) {
				String name = sortModel.getName();
				String phone=sortModel.getPhoneNumber();
				String allPinyin=sortModel.getAllPinyin();
				String firstPinyin=sortModel.getFirstPinyin();
				
				// A row matches if its name contains the query, or its full pinyin or initials
				// start with the query as typed or lowercased, or its phone field starts with it;
				// e.g. "zs" or "ZS" matches initials "zs".
				if (name.indexOf(filterStr.toString()) != -1
				        || allPinyin.startsWith(filterStr.toString())
						|| allPinyin.startsWith(filterStr.toString().toLowerCase())
						|| firstPinyin.startsWith(filterStr.toString())
						|| firstPinyin.startsWith(filterStr.toString().toLowerCase())
						|| phone.startsWith(filterStr.toString())
						) {
					filterDateList.add(sortModel);
				}
			}
		}

		adapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
			// 如果过滤后列表没有数据,显示列表为空的提示
			tvNofriends.setVisibility(View.VISIBLE);
		} else {
			tvNofriends.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char code, which getPositionForSection compares against.
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row with that letter; -1 if none.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			if (sortStr.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
	
	
	private BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing to update until initViews has built the list and adapter.
			if (adapter == null || SourceDateList == null) {
				return;
			}
			String action=intent.getAction();
			
			if("AVATAR_UPDATE".equals(action)){
				adapter.notifyDataSetChanged();
			}
			if("CHANGE_PHONE_NUMBER".equals(action)){
				// Both edits use the "name" extra: type 1 sets the name, type 2 sets the phone
				// field; only the first row with that UserID is changed.
				long UserID=intent.getLongExtra("UserID", 0);
				String name=intent.getStringExtra("name");
				int type=intent.getIntExtra("type", 0);
				for(ContactVO contactVO:SourceDateList){
					if(UserID==contactVO.getUserID()){
						if(type==1){
							contactVO.setName(name);
						}
						if(type==2){
							contactVO.setPhoneNumber(name);
						}
						break;
					}
				}
				
				adapter.updateListView(SourceDateList);
			}
			if("DELETE_MEMBER".equals(action)){
				long id=intent.getLongExtra("id", 0);
				for(ContactVO contactVO:SourceDateList){
					if(id==contactVO.getUserID()){
						// The break right after removing is needed, because continuing the
						// for-each over a changed ArrayList throws
						// ConcurrentModificationException.
						SourceDateList.remove(contactVO);
						break;
					}
				}
				
				adapter.updateListView(SourceDateList);
			}
			if("INVITE_PARENT_SELECT_ROLE".equals(action)){
				String User_ID=intent.getStringExtra("User_ID");
				String SID=intent.getStringExtra("SID");
				String rolestr=intent.getStringExtra("rolestr");
				
				Integer.parseInt(User_ID);
				for(ContactVO contactVO:SourceDateList){
					if(User_ID.equals(contactVO.getUserID()+"")){
						if(SID.equals(contactVO.getSID()+"")){
							// Matches on both User_ID and SID as strings, then swaps the last two
							// characters of the name for the new role, e.g. "张三爸爸" with "妈妈"
							// becomes "张三妈妈".
							String name=contactVO.getName().substring(0,contactVO.getName().length()-2);
							contactVO.setName(name+rolestr);
							break;
						}
					}
				}
				
				adapter.updateListView(SourceDateList);
			}
			
			
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcast);
	}
	
	
	
}
