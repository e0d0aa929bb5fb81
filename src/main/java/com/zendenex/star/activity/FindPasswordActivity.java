/*
 * Shows the server's password recovery page inside a Cordova web view, with a back button that
 * closes the screen. onCreate parses the Cordova config, wraps the layout's SystemWebView in a
 * system engine and initialises it with that config's plugin entries and preferences before
 * loading the page.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zendenex.BeeFramework.AppConst;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class FindPasswordActivity extends BaseActivity implements OnClickListener{
	private SystemWebView cwv;
	private ImageView back;//返回  
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
			setContentView(R.layout.findpassword);
			
			back = (ImageView) findViewById(R.id.btn_back);
			back.setOnClickListener(this);
			
	        cwv = (SystemWebView) findViewById(R.id.cordova_webview);
	        
	        ConfigXmlParser parser = new ConfigXmlParser();
	        parser.parse(this);
	        
	        CordovaWebViewImpl webViewImpl = new CordovaWebViewImpl(new SystemWebViewEngine(cwv));
	        CordovaInterfaceImpl faceImpl = new CordovaInterfaceImpl(this);
	        // Init runs before loadUrl so the page loads with the configured plugins and
	        // preferences in place.
	        webViewImpl.init(faceImpl, parser.getPluginEntries(), parser.getPreferences());
	        // The os=ANDROID query parameter tells the server which platform the request comes
	        // from.
	        cwv.loadUrl(AppConst.SERVER_URL + "/password/find.jhtm?os=ANDROID");
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				// Called after finish, this replaces the default closing animation with the
				// push-up pair.
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
		}
	}
}
