package com.torsalio.runningmatchman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;

public class MainActivity extends Activity{

	/**
	 * Created in onCreate and null before that. Messages must carry "SoundOff" or "SoundOn" as a
	 * String in obj.
	 */
	private static Handler handler;
	private Ground ground;
	private MediaPlayer mediaPlayer;
	private boolean isPlaying=true;
	private int playingPosition=0;
	private static int Width;
	private static int Height;
	private static MainActivity mainActivity;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static self reference, so other classes can reach this activity through
		// getMainActivity.
		mainActivity=this;
		Log.v("++++++++++++++++++++++++++","MainActivity Oncreate");
		DisplayMetrics dm = new DisplayMetrics();// 创建，这个是用来装载屏幕分辨率的
        getWindowManager().getDefaultDisplay().getMetrics(dm);   //这就是把当前系统的参数弄进去
        // Screen size is read once here and served by the static getters.
        Width=dm.widthPixels;
        Height=dm.heightPixels;
		ground=new Ground(this);
        playMusic();
	    handler=new Handler(){  
            
            @Override  
            public void handleMessage(Message msg) {  
                // Any obj that is not a String throws ClassCastException. A null obj throws
                // NullPointerException.
                String temp=(String) msg.obj;  
                if(temp.equals("SoundOff"))
                {
                	try
                	{
                		// Cleared before release, so that onPause, onRestart and onResume skip the
                		// released player.
                		isPlaying=false;
	        	        mediaPlayer.stop();
	    				mediaPlayer.reset();
	    				mediaPlayer.release();
                	}catch(Exception e)
                	{
                		
                	}
                }
                else if(temp.equals("SoundOn"))
                {
                	try
                	{
                		isPlaying=true;
						// Starts a new player from the beginning. Only onRestart and onResume seek
						// back to a saved position.
						playMusic();
					}catch(Exception e)
                	{
                		
                	}
				}
		};
		};
		setContentView(ground);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	public static Handler getHandler()
	{
		return handler;
	}
	public void onPause()
	{
		super.onPause();
		ground.setPause();
		if(isPlaying)
		{
			// The position is saved before release, so onRestart or onResume can seek back to it.
			playingPosition= mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	public void onResume()
	{
		super.onResume();
		// Paused without being stopped, onRestart is skipped, so the music is played on here.
		if(isPlaying && mediaPlayer==null)
		{
			playMusic();
			mediaPlayer.seekTo(playingPosition);
		}
	}
	private void playMusic() {
		// Every call creates a new player, so any earlier one must already be released.
		mediaPlayer = MediaPlayer.create(this, R.raw.background);
		mediaPlayer.setLooping(true);
		// 设置音量: a fifth of full volume, as the 0..1 fraction that setVolume takes
		mediaPlayer.setVolume(0.2f, 0.2f);
		
		mediaPlayer.start();
	}

	public void onRestart()
	{
		Log.v("++++++++++++++++++++++++","Restarting");
		super.onRestart();
		ground.setContinue();
		Log.v("++++++++++++++++++","setContinued");
		if(isPlaying)
		{
			playMusic();
			mediaPlayer.seekTo(playingPosition);
		}	
		Log.v("++++++++++++++++++++++++","Restarted");
	}
	public static MainActivity getMainActivity() 
	{
		return mainActivity;
	}
	public static int getWidth() {


		return Width;
	}
	public static int getHeight() {
		return Height;
	}
	public void init()
	{
		ground.init();
		ground.setFocusable(true);
		setContentView(ground);
	}
}
