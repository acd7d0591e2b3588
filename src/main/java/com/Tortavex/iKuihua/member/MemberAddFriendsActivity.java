/*
 * Reads every phone number from the device contacts, shows them as name and number rows, and
 * returns the tapped number to the caller as the phoneName extra with RESULT_OK. The contacts are
 * read synchronously in onCreate, before the caller's progress dialog is closed.
 */
package com.Tortavex.iKuihua.member;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机通讯录选一个号码，以phoneName返回（调用方先显示了“读取通讯录”进度框）
 */
public class MemberAddFriendsActivity extends UMBaseActivity {

	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		readContacts();
		// The caller's dialog closes only after the query, so it stays up while the contacts are
		// read.
		CommonUtils.cancelProgressDialog();
		// An empty list shows no_data_text, including when the query threw or returned null.
		getView(R.id.no_data_text).setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) getView(R.id.friends_listview);
		listView.setAdapter(new SimpleAdapter(this, contacts, R.layout.phone_number_list_item,
				new String[] { "name", "number" }, new int[] { R.id.nameTextView, R.id.numberTextView }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("phoneName", contacts.get(position).get("number"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void readContacts() {
		Cursor cursor = null;
		try {
			// Rows are sorted by display name. Each row of this URI is one phone number, so a
			// contact with two numbers appears twice.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Rows with a blank number are skipped, so every row in the list has something to
			// return.
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			Map<String, String> contact = new HashMap<String, String>();
			contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			// Spaces and every "+86" are removed; for example, "+86 138 0000 0000" becomes
			// "13800000000".
			contact.put("number", number.replaceAll(" ", "").replace("+86", ""));
			contacts.add(contact);
		}
		cursor.close();
	}
}
