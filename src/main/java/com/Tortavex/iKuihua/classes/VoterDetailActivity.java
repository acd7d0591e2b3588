/*
 * Shows who chose one option of a vote: the vote ID, option string and option text come from the
 * intent, and a GET request fetches the voters. initView first binds an adapter over the empty vos
 * list. When the response has no error, the parsed Data array replaces vos, and message 0 on
 * handler hands it to the adapter and fills the header with the option text and voter count. Each
 * row shows the voter's avatar, name and vote time, with votes from the last hour shown as minutes
 * ago.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.VoterDetailVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoterDetailActivity extends UMBaseActivity{
	private ListView voter_listview;//列表
	private RelativeLayout layout_back;//返回
	/**
	 * Taken from the "VoteID" extra, 0 when absent, and sent as the VoteID query parameter.
	 */
	private long VoteID;//调查问卷ID
	/**
	 * Appended to the request URL exactly as received.
	 */
	private String Options;//投票项，逗号拼接
	private VoterAdapter adapter;//调查列表
	private TextView option_title;//选择项标题
	private TextView option_number;//选择人数
	private String Content;//调查选项
	/**
	 * Replaced by a new list when data arrives, so the adapter has to be given it again through
	 * setVoterDetailVos.
	 */
	private List<VoterDetailVo> vos = new ArrayList<>();//调查问卷详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voter_detail);
		Intent intent = getIntent();
		VoteID = intent.getLongExtra("VoteID", 0L);
		Options = intent.getStringExtra("Options");
		Content = intent.getStringExtra("Content");
		initView();
		// initView runs first so the adapter exists before handler message 0 uses it.
		getData();
	}

	private void getData() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school-api.example:8080/Api/Vote/ApiVoteOptionsInfo?VoteID=" + VoteID + "&Options=" + Options, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(arg0, arg1);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					Gson gson = new Gson();
					// On HasError the server's Message and ErrorCode go to a toast and the list
					// stays as it was.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(VoterDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
					else{
						JSONArray ja = jsonObject.getJSONArray("Data");
						// A missing Data array or a Gson failure throws into the catch below,
						// which only dismisses the progress dialog.
						vos = gson.fromJson(ja.toString(), new TypeToken<List<VoterDetailVo>>(){}.getType());
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
		
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.setVoterDetailVos(vos);
				adapter.notifyDataSetChanged();

				// The count is the number of records returned, e.g. three voter rows give
				// 共有3人选择此项.
				option_number.setText("共有"+ vos.size() + "人选择此项");
				option_title.setText("选项："+Content);
				break;

			default:
				break;
			}
		}
		
	};

	private void initView() {
		voter_listview = (ListView)getView(R.id.voter_listview);
		layout_back = (RelativeLayout)getView(R.id.layout_back);
		
		option_title = (TextView) getView(R.id.option_title);
		option_number = (TextView) getView(R.id.option_number);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		adapter = new VoterAdapter(vos);
		voter_listview.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private class VoterAdapter extends BaseAdapter{

		private List<VoterDetailVo> voterDetailVos;
		public VoterAdapter(List<VoterDetailVo> vos){
			this.voterDetailVos = vos;
		}
		
		public void setVoterDetailVos(List<VoterDetailVo> voterDetailVos) {
			// Only swaps the reference; the caller has to follow with notifyDataSetChanged, as
			// handler case 0 does.
			this.voterDetailVos = voterDetailVos;
		}


		@Override
		public int getCount() {
			return voterDetailVos.size();
		}

		@Override
		public Object getItem(int position) {
			return voterDetailVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a layout is inflated only when no old view is offered.
			if(convertView == null){
				convertView = LayoutInflater.from(VoterDetailActivity.this).inflate(R.layout.read_list_item, null);
			}
			TextView name = (TextView) ViewHolder.get(convertView, R.id.read_name);
			ImageView avatar  = (ImageView) ViewHolder.get(convertView, R.id.read_avatar);
			MyApplication.AQUERY.id(avatar).image(voterDetailVos.get(position).getURL(), Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
			name.setText(voterDetailVos.get(position).getTrueName());
			// 投票时间，一小时内显示为几分钟前
			TextView voting_time = (TextView) ViewHolder.get(convertView, R.id.voting_time);
			voting_time.setVisibility(View.VISIBLE);
			Date time = DateUtil.str2Date(voterDetailVos.get(position).getVotekTime());
			long timeL = time.getTime();
			long now = System.currentTimeMillis();
			// The raw VotekTime string is shown first and stays unless the vote falls within the
			// last hour.
			voting_time.setText(voterDetailVos.get(position).getVotekTime());
			// Elapsed milliseconds strictly between 0 and 3,600,000 become whole minutes, e.g.
			// 150,000 / 60,000 = 2 gives 2分钟前; under a minute gives 0分钟前, and a future or older
			// time keeps the raw string.
			if(now -  timeL > 0 && now -  timeL < 60 *60*1000){
				voting_time.setText(((now -  timeL)/(60 *1000)) + "分钟前");
			}
			return convertView;
		}
		
	}
}
