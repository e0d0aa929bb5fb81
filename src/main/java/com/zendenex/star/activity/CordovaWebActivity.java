/*
 * Hosts a Cordova web view that loads the URL and shows the title passed in the launching intent,
 * with a thin progress bar that follows page loading. The web view client makes the bar visible at
 * each page start, and the chrome client animates it toward each new progress value, then fades it
 * out once loading reaches 100. The message handler is shared with MyCordovaPlugin through a
 * static field, so plugin code can ask this screen to show a login prompt (what 1) or dismiss the
 * progress dialog (what 2). The back key walks the web history before it closes the activity.
 */
package com.zendenex.star.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.BeeFramework.view.MyProgressDialog;
import com.zendenex.star.R;
import com.zendenex.star.cordova.MyCordovaPlugin;
import com.zendenex.star.popup.LoginConfirmPopup;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView tv_title;
	private Handler msgHandler = null;
	private MyProgressDialog pd = null;
    private ProgressBar mProgressBar = null;
    /**
     * Set when the fade-out starts and cleared when it ends, so repeated 100 callbacks during one
     * fade start no second fade.
     */
    private boolean isAnimStart = false; //动画是否开始
    /**
     * Bar value read at the latest progress callback; the next progress animation starts from it.
     */
    private int currentProgress;
	private SystemWebView cwv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cordovaweb);
        mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        pd = new MyProgressDialog(this, getResources()
                .getString(R.string.hold_on));
        // Created on the main thread in onCreate, so messages sent by the plugin are handled on
        // the UI thread, where the popup and dialog can be touched.
        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 提示先登录
                if (msg.what == 1) {
                    LoginConfirmPopup loginConfirmPopup = new LoginConfirmPopup(
                            CordovaWebActivity.this, msgHandler);
                    loginConfirmPopup.setMessage("请先登录后再操作");
                    loginConfirmPopup.showAsDropDown(tv_title);
                    
                } else if (msg.what == 2) {
                    pd.dismiss();
                }
            }
        };
        // Static assignment: the plugin sends to whichever instance ran onCreate last.
        MyCordovaPlugin.handler = msgHandler;
        
		back = (ImageView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		back.setOnClickListener(this);
        cwv = (SystemWebView) findViewById(R.id.cordova_webview);
        // The parsed plugin entries and preferences feed init, which has to run before loadUrl
        // below.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        final SystemWebViewEngine sysEngine = new SystemWebViewEngine(cwv);
        CordovaWebView cwebView = new CordovaWebViewImpl(sysEngine);
        cwebView.init(new CordovaInterfaceImpl(this), parser.getPluginEntries(), parser.getPreferences());
        cwv.setWebViewClient(new SystemWebViewClient(sysEngine) {         	
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// A finished fade leaves the bar invisible at alpha 0, so both are reset before a
            	// new load shows progress.
            	mProgressBar.setVisibility(View.VISIBLE);
            	mProgressBar.setAlpha(1f);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        cwv.setWebChromeClient(new SystemWebChromeClient(sysEngine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// Read before branching so a new animation starts from where the bar currently is,
            	// even mid-animation.
            	currentProgress = mProgressBar.getProgress();
                // Example: callbacks of 30, 70, 100 animate 0→30 and 30→70, then the bar is set to
                // 100 and faded; a further 100 while fading falls to the else branch.
                if (newProgress >= 100 && !isAnimStart) {
                    // 防止调用多次动画
                    isAnimStart = true;
                    mProgressBar.setProgress(newProgress);
                    startDismissAnimation(mProgressBar.getProgress());
                } else {
                    startProgressAnimation(newProgress);
                }
            }
        });
        
        cwv.loadUrl(getIntent().getStringExtra("url"));
    }
    
    private void startProgressAnimation(int newProgress) {
        // Animates the bar's progress property from currentProgress to the new value over 300 ms,
        // slowing near the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
    
    private void startDismissAnimation(final int progress) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500); // 动画时长
        anim.setInterpolator(new DecelerateInterpolator());
        // 关键，添加动画进度监听器
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();      // 0.0f ~ 1.0f
                // The caller passes the bar's value right after setting the final progress, so
                // offset is normally 0 and the bar holds full while fading; with 60 passed,
                // fraction 0.5 would show 60 + 40 × 0.5 = 80.
                int offset = 100 - progress;
                mProgressBar.setProgress((int) (progress + offset * fraction));
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 and hiding the bar lets the next page start from empty; clearing
                // the flag allows the next fade.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.INVISIBLE);
                isAnimStart = false;
            }
        });
        anim.start();
    }
    
    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  // Back goes through the web view's history first and only falls through to the
	    	  // default (closing) when no earlier page exists.
	    	  if(cwv.canGoBack()){
	    		  cwv.goBack();
	    		  return true;
	    	  }
	    	  return super.onKeyDown(keyCode, event);
	      }
	      return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener.
		switch(v.getId()){
			case R.id.btn_back: //返回
				finish();
				break;
		}
	}
	
}
