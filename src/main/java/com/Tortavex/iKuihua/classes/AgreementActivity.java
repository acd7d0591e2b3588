/*
 * Shows the agreement text from a string resource as HTML in a WebView; the back button closes the
 * screen.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends UMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		getView(R.id.web_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = getView(R.id.web_agreement);
		// No base URL or history URL is given; the HTML comes from resources, not the network.
		web.loadDataWithBaseURL(null, getString(R.string.agreement_content), "text/html", "utf-8", null);
	}
}
