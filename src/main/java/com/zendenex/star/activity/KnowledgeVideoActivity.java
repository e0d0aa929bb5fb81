/*
 * Plays the video whose path or URL arrives in the "videoUrl" intent extra, in a VideoView that
 * starts as soon as the screen is created.
 */
package com.zendenex.star.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;

public class KnowledgeVideoActivity extends BaseActivity{
	
	private String TAG = "PlayYoukuActivity";
	
	public static final String CONSTANCE_PLAY_ID = "playId";
	
	private int point = 0;
	
	private String playId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_video);
        
		parseExtra();
		
		init();
	}
	
	private void parseExtra() {
	}
	
	private void init() {
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// Playback starts right after the path is set, and no media controller is attached.
		videoView.setVideoPath(getIntent().getStringExtra("videoUrl"));
		videoView.start();
	}
}
