/*
 * A SurfaceView that runs a side-scrolling runner game. A background thread (run) ticks the game:
 * it drops off-screen objects, checks for collisions, raises the score and speed, spawns obstacles
 * and ghosts, moves them, steps the runner's run or jump animation and repaints through redraw.
 * Touches arrive on the UI thread and toggle sound or pause, throw a dart, start a jump, or pick
 * exit or restart on the end dialog. Both threads share the lists, rectF and the flags, and list
 * changes and drawing are wrapped in synchronized(myHolder). init resets one game's state; the
 * constructor calls it once and the end dialog calls it to restart.
 */
package com.torsalio.runningmatchman;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.torsalio.runningmatchman.trap.Ghost;
import com.torsalio.runningmatchman.trap.GhostBoss;
import com.torsalio.runningmatchman.trap.Pendant;
import com.torsalio.runningmatchman.trap.Pit;
import com.torsalio.runningmatchman.trap.Railing;
import com.torsalio.runningmatchman.trap.Trap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Runnable so that the view itself is the body of the game-loop thread, and
 * OnTouchListener so that the constructor can register it as its own touch handler.
 */
public class Ground extends SurfaceView implements Runnable, View.OnTouchListener {
	//=====================初始化图片=======================
	Bitmap run1 = BitmapFactory.decodeResource(getResources(),
			R.drawable.run1);// 人物图片
	Bitmap run2 = BitmapFactory.decodeResource(getResources(), R.drawable.run2);
	Bitmap run3 = BitmapFactory.decodeResource(getResources(), R.drawable.run3);
	Bitmap run4 = BitmapFactory.decodeResource(getResources(), R.drawable.run4);
	Bitmap run5 = BitmapFactory.decodeResource(getResources(), R.drawable.run5);

	Bitmap jump1 = BitmapFactory
			.decodeResource(getResources(), R.drawable.jump1);// 人物图片
	Bitmap jump2 = BitmapFactory
			.decodeResource(getResources(), R.drawable.jump2);
	Bitmap jump3 = BitmapFactory
			.decodeResource(getResources(), R.drawable.jump3);
	Bitmap jump4 = BitmapFactory
			.decodeResource(getResources(), R.drawable.jump4);
	Bitmap jump5 = BitmapFactory
			.decodeResource(getResources(), R.drawable.jump5);

	Bitmap pause = BitmapFactory.decodeResource(getResources(),
			R.drawable.pause);
	Bitmap conti = BitmapFactory.decodeResource(getResources(), R.drawable.conti);

	Bitmap fly = BitmapFactory.decodeResource(getResources(), R.drawable.fly);

	Bitmap flyButton2 = BitmapFactory.decodeResource(getResources(),
			R.drawable.flybutton2);
	Bitmap flyButton = flyButton2;

	Bitmap ghostBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.ghost);

	Bitmap onBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.on);
	Bitmap offBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.off);
	Bitmap endBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.dialog);

	//=====================初始化变量=======================
	private int flyCount = 0;
	/**
	 * Hover counter at the top of a jump: it starts at 5 and loses 0.5 per tick at frame 8, so the
	 * runner stays there for 10 ticks.
	 */
	private float count = 5;
	private boolean isEnd = false;
	AudioManager audioManager;
	float maxVolume;
	float volume;
	/**
	 * Divides the per-tick step of traps, ghosts and darts; with Width 1920 and moveTime 2
	 * everything moves Width/60/2 = 16 px per tick.
	 */
	private double moveTime = 2;
	/**
	 * Grows by 0.05 per unpaused tick, so the shown distance result goes up by 1 every 20 ticks.
	 */
	private double countResult;
	private boolean isSoundOn = true;
	private boolean isThrowing;
	private boolean isOnJump = false;
	private Thread thread;
	/**
	 * Field initializers run in textual order, so the run and jump bitmaps above are already
	 * decoded when these arrays are built.
	 */
	private Bitmap[] run = new Bitmap[] { run1, run2, run3, run4, run5 };
	private Bitmap[] jump = new Bitmap[] { jump1, jump2, jump3, jump4, jump5 };
	private Bitmap[] man;
	SurfaceHolder.Callback callback;
	private SurfaceHolder myHolder;
	private RectF rectF;
	private int Width, Height;
	/**
	 * Tick counter for the animation rather than a frame number: redraw shows man[whichMan / 4],
	 * so each picture stays for four ticks, and the counter wraps at man.length * 4.
	 */
	private int whichMan;
	/**
	 * The loop sleeps sleepTime / 4 ms per tick, so the starting value of 52 gives 13 ms.
	 */
	private long sleepTime;
	private float scale;
	private ArrayList<Trap> traps;
	private ArrayList<Fly> flies;
	private ArrayList<Ghost> ghosts;
	SharedPreferences sharedPreferences;
	private int result;
	private int best;
	/**
	 * Set by the pause button, by surfaceDestroyed and by end; while it is true the loop skips
	 * updates and redraws.
	 */
	boolean isOnPause = false;
	private SoundPool soundPool;
	private HashMap<String, Integer> soundMap;

	public Ground(Context context) {
		super(context);
		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = maxVolume;
		sharedPreferences = getContext().getSharedPreferences("best", 0);
		best = sharedPreferences.getInt("best", 0);

		// 匿名内部类
		callback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("_______________________________", "SurfaceView Destroyed");
				// Only pauses the game; the loop thread keeps running and stops drawing because
				// paused ticks skip redraw.
				isOnPause = true;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.v("_______________________________", "SurfaceView Created");
				myHolder = getHolder();
				// The game loop runs on while the surface is gone, so a new surface starts a thread
				// only when no loop runs.
				if (thread == null || !thread.isAlive()) {
					thread = new Thread(Ground.this);
					thread.start();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.v("_______________________________", "SurfaceView Changed");
				// Repaints once so that a resized or re-created surface shows the current frame
				// before the next tick.
				synchronized (myHolder) {
					redraw();
				}
			}

		};
		Log.v("+++++++++++++++++++++++++++", "Ground is building");
		myHolder = this.getHolder();
		myHolder.addCallback(callback);
		whichMan = 0;
		traps = new ArrayList<Trap>();
		flies = new ArrayList<Fly>();
		ghosts = new ArrayList<Ghost>();
		Width = MainActivity.getWidth();
		Height = MainActivity.getHeight();
		// Sizes the runner to a quarter of the screen height; for example, Height 1080 and a
		// bitmap 270 px high give scale 1.
		scale = Height / 4.0F / run1.getHeight();
		// Runner box at a tenth of the width; with Height 1080 the top is 540 + 22 = 562 and the
		// bottom is 832, which is 22 px below the ground line at 810. The same box is rebuilt in
		// init.
		rectF = new RectF(Width / 10, Height / 2 + Height / 49, Width / 10
				+ run1.getWidth() * scale, Height / 2 + Height / 49 + scale
				* run1.getHeight());

		synchronized (myHolder) {
			redraw();
		}
		init();
		initSoundPool();
		setOnTouchListener(this);
	}

	/**
	 * Paints a whole frame in this order: ground, runner, texts, traps by kind, ghosts, pause and
	 * sound icons, darts, dart button and the end dialog. Sizes are scaled against a 1080 px
	 * height. Any exception is logged and swallowed, and the canvas is posted in finally only if
	 * it was locked.
	 */
	private void redraw() {
		Canvas canvas = null;
		try {
			canvas = myHolder.lockCanvas();
			Paint paint = new Paint();
			if (canvas != null) {
				// 清屏，绘制地面，绘制小人
				canvas.drawColor(Color.WHITE);
				paint.setColor(Color.GRAY);
				canvas.drawRect(0, 3 * Height / 4, Width, Height, paint);

				canvas.drawBitmap(man[whichMan / 4], null, rectF, null);
				paint.setColor(Color.BLACK);
				paint.setTextSize(60 * Height / 1080);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				canvas.drawText("Distance: " + result + "m", 10 * Height / 1080,
						70 * Height / 1080, paint);
				canvas.drawText("Best: " + best + "m", 10 * Height / 1080,
						145 * Height / 1080, paint);
				// 画障碍
				for (int i = 0; i < traps.size(); i++) {
					Trap tempTrap = traps.get(i);
					// A pit is a white box from the trap position to the bottom of the screen,
					// which cuts a gap in the gray ground.
					if (tempTrap instanceof Pit) {
						paint.setColor(Color.WHITE);
						canvas.drawRect(tempTrap.getPosition().x,
								tempTrap.getPosition().y, tempTrap.getPosition().x
										+ tempTrap.getLength(), Height, paint);

					} else if (tempTrap instanceof Railing) {
						paint.setColor(Color.DKGRAY);
						Railing temp = (Railing) tempTrap;
						canvas.drawRect(temp.getPosition().x + 4,
								temp.getPosition().y - temp.getHeight()
										+ temp.getLength() / 2,
								temp.getPosition().x + temp.getLength() - 4,
								temp.getPosition().y, paint);
						canvas.drawCircle(temp.getPosition().x
								+ temp.getLength() / 2, temp.getPosition().y
								- temp.getHeight() + temp.getLength() / 2,
								temp.getLength() / 2, paint);
					} else if (tempTrap instanceof Pendant) {
						paint.setColor(Color.DKGRAY);
						Pendant temp = (Pendant) tempTrap;
						canvas.drawRect(temp.getPosition().x + 4, 0,
								temp.getPosition().x + temp.getLength() - 4,
								temp.getHeight() - temp.getLength() / 2, paint);
						canvas.drawCircle(temp.getPosition().x
								+ temp.getLength() / 2, temp.getHeight()
								- temp.getLength() / 2, temp.getLength() / 2,
								paint);
					}
				}
				for (int i = 0; i < ghosts.size(); i++) {
					Ghost tempGhost = ghosts.get(i);
					RectF ghostRectF = new RectF(tempGhost.getPosition().x,
							tempGhost.getPosition().y - tempGhost.getHeight(),
							tempGhost.getPosition().x + tempGhost.getLength(),
							tempGhost.getPosition().y);
					canvas.drawBitmap(ghostBitmap, null, ghostRectF, paint);
				}

				// Makes the pause icon 80 px high per 1080 px of screen height; onTouch repeats
				// this formula for its hit boxes, so the two must stay in step.
				float tempScale = ((float) 80 * Height / pause.getHeight() / 1080);
				RectF pauseRectF = new RectF(Width - pause.getWidth()
						* tempScale, 0, Width, pause.getHeight() * tempScale);
				if (isOnPause) {
					canvas.drawBitmap(conti, null, pauseRectF, null);
				} else {
					canvas.drawBitmap(pause, null, pauseRectF, null);
				}
				// The sound icon sits directly to the left of the pause icon, sharing its scale.
				RectF soundRectF = new RectF(Width - pause.getWidth()
						* tempScale - onBitmap.getWidth() * tempScale, 0, Width
						- pause.getWidth() * tempScale, onBitmap.getHeight()
						* tempScale);

				if (isSoundOn)
					canvas.drawBitmap(onBitmap, null, soundRectF, null);
				else
					canvas.drawBitmap(offBitmap, null, soundRectF, null);

				// Darts move here instead of in moveAll, with the same step as the traps; delOlds
				// removes them once they pass Width + 20.
				for (int i = 0; i < flies.size(); i++) {
					if (!isOnPause) {
						flies.get(i).move((int) (Width / 60 / moveTime));
					}

					drawFly(canvas, flies.get(i).getX(), flies.get(i).getY(),
							(float) (7.5 * flyCount));
				}
				// Dart button at the lower left, drawn at 1.2 times the runner scale; the circle
				// that onTouch tests for it uses half of this size, 0.6.
				RectF tempRectF = new RectF(Width / 30, Height * 31 / 40,
						(float) (Width / 30 + scale * flyButton.getWidth() * 1.2),
						(float) (Height * 31 / 40 + scale
								* flyButton.getHeight() * 1.2));
				canvas.drawBitmap(flyButton, null, tempRectF, paint);

				// Dims the frame, then draws a dialog of 1200 x 800 scaled units centered on
				// screen, with the final distance in it.
				if (isEnd) {
					canvas.drawColor(0x55000000);
					RectF endRectF = new RectF(Width / 2 - 600 * scale,
							Height / 2 - 400 * scale,
							Width / 2 + 600 * scale, Height / 2 + 400 * scale);
					canvas.drawBitmap(endBitmap, null, endRectF, null);
					paint.setColor(Color.BLACK);
					paint.setTextSize(100 * scale);
					canvas.drawText("距离:" + result + "m", Width / 2 - 250 * scale,
							Height / 2, paint);
				}
			}

		} catch (Exception e) {
			Log.v("Ground++++++++++++=", "Draw failed");
		} finally {
			if (canvas != null)
				myHolder.unlockCanvasAndPost(canvas); // 结束锁定画图，并提交改变。
		}
	}

	/**
	 * The pre-calls prepend, so the bitmap is rotated first, then scaled, then moved to (x, y).
	 */
	private void drawFly(Canvas canvas, int x, int y, float degree) {
		try {
			Matrix matrix = new Matrix();
			matrix.setTranslate(x, y);
			matrix.preScale(scale, scale);
			matrix.preRotate(degree, fly.getWidth() * scale / 2, fly.getHeight()
					* scale / 2);

			canvas.drawBitmap(fly, matrix, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The game loop. The order in each tick matters: removal, collision check, score and speed,
	 * spawning, moving, then animation and redraw. Any exception escapes the outer try, which ends
	 * the loop for good and posts a Toast to the UI thread. An interrupted sleep is only printed,
	 * and the loop goes on.
	 */
	@Override
	public void run() {
		float throwsTime = 0;
		try {
			while (true) {
				try {
					Thread.sleep(sleepTime / 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isOnPause) {
					// player is throwing arrow
					if (isThrowing) {
						// Dart cooldown: after 9 ticks throwsTime reaches 2.25 > 2, which clears
						// isThrowing so that onTouch accepts another dart.
						throwsTime += 0.25;
						if (throwsTime > 2) {
							isThrowing = false;
							throwsTime = 0;
						}
					}
					// 删除过往障碍、飞镖和幽灵
					synchronized (myHolder) {
						delOlds();
						delGhosts();
					}
					// 是否撞到障碍或幽灵 游戏结束
					if (isEnd()) {
						end();
					}
					if (!isOnPause) {
						// update score
						countResult += 0.05;
						result = (int) countResult;
						// update sleep time for difficulty
						if (result > 400) {
							sleepTime = 15;
						} else if (result > 240) {
							sleepTime = 16;
						} else if (result > 180) {
							sleepTime = 18;
						} else if (result > 150) {
							sleepTime = 22;
						} else if (result > 120) {
							sleepTime = 26;
						} else if (result > 90) {
							sleepTime = 31;
						} else if (result > 60) {
							sleepTime = 37;
						} else if (result > 30) {
							sleepTime = 43;
						} else {
							sleepTime = 52;
						}

						// add new traps
						addNewTrap();
						// move traps and ghosts
						moveAll();

						// jump
						if (isOnJump) {
							switch (whichMan) {
							case 0:
								rectF.offset(0, (float) (-Height * 0.07));
								break;
							case 2:
								rectF.offset(0, (float) (-Height * 0.05));
								break;
							case 4:
								rectF.offset(0, (float) (-Height * 0.04));
								break;
							case 6:
								rectF.offset(0, (float) (-Height * 0.04));
								break;
							// Apex: decrementing before the increment below keeps whichMan at 8
							// until count reaches 0.
							case 8:
								rectF.offset(0, 0);
								count -= 0.5;
								if (count <= 0) {
									count = 5;
								} else {
									whichMan--;
								}
								break;
							case 10:
								rectF.offset(0, (float) (Height * 0.07));
								break;
							case 12:
								rectF.offset(0, (float) (Height * 0.05));
								break;
							case 14:
								rectF.offset(0, (float) (Height * 0.04));
								break;
							case 16:
								rectF.offset(0, (float) (Height * 0.04));
								break;
							// At 19 the runner switches back to the run frames, and the increment
							// below moves whichMan on to 1.
							case 19:
								man = run;
								whichMan = 0;
								isOnJump = false;
								break;
							}
						}
						whichMan++;
						whichMan %= man.length * 4;

						flyCount++;
						flyCount %= 12;
					}
					synchronized (myHolder) {
						redraw();
					}
				}
			}
		} catch (Exception e) {
			post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), "Err", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Pauses so that the loop stops updating, and saves a new record with a synchronous commit.
	 * The last redraw shows the dialog because isEnd() has already set the isEnd field.
	 */
	private void end() {
		playSound("die", 0);
		isOnPause = true;
		if (best < result) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("best", result);
			editor.commit();
		}
		synchronized (myHolder) {
			redraw();
		}
	}

	// init all variable
	void init() {
		countResult = 0;
		result = 0;
		whichMan = 0;
		moveTime = 2;
		best = sharedPreferences.getInt("best", 0);
		man = run;
		sleepTime = 52;
		traps.clear();
		flies.clear();
		ghosts.clear();
		isEnd = false;
		isOnJump = false;
		rectF = new RectF(Width / 10, Height / 2 + Height / 49, Width / 10
				+ run1.getWidth() * scale, Height / 2 + Height / 49 + scale
				* run1.getHeight());
		isOnPause = false;
		Log.v(")))))))))))))))))))))))))))))))))))))))))))", "init");
	}

	/**
	 * On the end screen, any touch returns true and is handled by two areas of the dialog.
	 * Otherwise only ACTION_DOWN is handled: the sound icon is checked first, then the pause icon,
	 * then, unless paused, the dart button, and any other point starts a jump.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isEnd) {
			float x = event.getX();
			float y = event.getY();
			// `- -172 * scale` adds 172 * scale, so both dialog buttons lie in a band from 172 to
			// 332 scaled units below the center; the left one exits the process and the right one
			// restarts through init.
			if (x > Width / 2 - 484 * scale && x < Width / 2 - 84 * scale
					&& y > Height / 2 - -172 * scale
					&& y < Height / 2 - -332 * scale) {
				System.out.println("++++");
				System.exit(0);
			} else if (x > Width / 2 - -80 * scale
					&& x < Width / 2 - -480 * scale
					&& y > Height / 2 - -172 * scale
					&& y < Height / 2 - -332 * scale) {
				init();
			}
			return true;
		} else
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float tempScale = ((float) 80 * Height / pause.getHeight() / 1080);
				if (event.getX() > Width - pause.getWidth() * tempScale
						- onBitmap.getWidth() * tempScale
						&& event.getX() < Width - pause.getWidth()
								* tempScale
						&& event.getY() < onBitmap.getHeight() * tempScale) {
					isSoundOn = !isSoundOn;

					String str_temp;
					if (isSoundOn) {
						volume = maxVolume;
						str_temp = "SoundOn";
					} else {
						volume = 0;
						str_temp = "SoundOff";
					}

					// Sends "SoundOn" or "SoundOff" as the message object to the handler that
					// MainActivity returns.
					Message message = Message.obtain();
					message.obj = str_temp;// 声音状态读回去
					MainActivity.getHandler().sendMessage(message);
					synchronized (myHolder) {
						redraw();
					}
				} else if (event.getX() > Width - pause.getWidth() * tempScale
						&& event.getY() < pause.getHeight() * tempScale) {
					playSound("pause", 0);
					isOnPause = !isOnPause;
					synchronized (myHolder) {
						redraw();
					}
				} else {
					if (!isOnPause) {
						double tempx = Width / 30 + scale
								* flyButton.getWidth() * 0.6;
						double tempy = Height * 31 / 40 + scale
								* flyButton.getHeight() * 0.6;
						double touchX = event.getX();
						double touchY = event.getY();
						// Circle test centered at 0.6 of the drawn button size, with a radius of
						// 0.6 times its scaled width.
						if (Math.pow((touchX - tempx), 2)
								+ Math.pow((touchY - tempy), 2) <= Math.pow(
								(scale * flyButton.getWidth() * 0.6), 2)) {
							// 飞镖按钮被点到
							flyButton = flyButton2;
							// Only one dart can be in its cooldown; the run loop clears isThrowing
							// after 9 ticks.
							if (!isThrowing) {
								// The dart starts at the runner's horizontal center and at a
								// height of (0.65 * top + bottom) / 2.
								Fly fly = new Fly((int) (rectF.left + rectF.right) / 2,
										(int) (rectF.top * 0.65 + rectF.bottom) / 2);
								synchronized (myHolder) {
									flies.add(fly);
								}
								playSound("fly", 0);
								isThrowing = true;
							}
						} else {
							// 跳跃逻辑
							if (!isOnJump) {
								playSound("jump", 0);
								isOnJump = true;
								count = 5;// 悬浮时长
								whichMan = 0;// 跳跃图片从第一张播放
								man = jump; // 图片变成跳跃一组的图片

							}
						}
					}
				}
				break;
			}

		return false;
	}

	public int getResult() {
		return result;
	}

	/**
	 * At most 5 streams play at once; each sound id is stored under the name that playSound looks
	 * up.
	 */
	private void initSoundPool() {
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<String, Integer>();
		soundMap.put("jump", soundPool.load(getContext(), R.raw.jump, 1));
		soundMap.put("die", soundPool.load(getContext(), R.raw.die, 1));
		soundMap.put("pause", soundPool.load(getContext(), R.raw.pause, 1));
		soundMap.put("fly", soundPool.load(getContext(), R.raw.fly, 1));
	}

	/**
	 * num is the loop count, so 0 plays once. When sound is off, volume is 0, and sounds still
	 * play but silently.
	 */
	private void playSound(String key, int num) {
		soundPool.play(soundMap.get(key), volume, volume, 1, num, 1);
	}

	public void setPause() {
		isOnPause = true;

	}

	public void setContinue() {
		isOnPause = true;

	}

	/**
	 * Only the head of each list is checked, so at most one trap and one dart are removed per
	 * tick. Traps all move at the same speed, so the first one added is the leftmost.
	 */
	private void delOlds() {
		if (!traps.isEmpty()) {
			int x = traps.get(0).getPosition().x;
			if (traps.get(0).getLength() + x <= 0)
				traps.remove(0);
		}
		if (!flies.isEmpty() && flies.get(0).getX() > Width + 20) {
			flies.remove(0);
		}
	}

	/**
	 * Only the front ghost is tested against the darts, each dart being a square of 0.6 times the
	 * button width below its point. A boss loses health through bleeding until isDead. A dart that
	 * hits is removed and the loop breaks, so each tick allows at most one hit.
	 */
	private void delGhosts() {
		if (!ghosts.isEmpty()) {
			int x = ghosts.get(0).getPosition().x;
			if (ghosts.get(0).getLength() + x <= 0)
				ghosts.remove(0);
			// 判断幽灵是否被飞镖击中
			for (int i = 0; i < flies.size() && !ghosts.isEmpty(); i++) {
				Fly f = flies.get(i);
				if (ghosts.get(0)
						.isTrapped(
								new Point(f.getX(), (int) (f.getY() + scale
										* flyButton.getWidth() * 0.6)),
								(int) (scale * flyButton.getWidth() * 0.6),
								(int) (scale * flyButton.getWidth() * 0.6))) {
					if (ghosts.get(0) instanceof GhostBoss) {
						GhostBoss ghostBoss = (GhostBoss) ghosts.get(0);
						ghostBoss.bleeding();
						if (ghostBoss.isDead()) {
							ghosts.remove(0);
						}
					} else {
						ghosts.remove(0);
					}

					flies.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * The runner box is passed as its bottom-left point plus width and height. Every trap is
	 * tested but only the front ghost; a hit sets the isEnd field that redraw and onTouch read.
	 */
	private boolean isEnd() {

		if (!traps.isEmpty()) {
			for (int i = 0; i < traps.size(); i++) {
				Trap temp = traps.get(i);

				if (temp.isTrapped(new Point((int) rectF.left,
						(int) rectF.bottom), (int) (rectF.right - rectF.left),
						(int) (rectF.bottom - rectF.top))) {
					isEnd = true;
					return true;
				}
			}
		}
		if (!ghosts.isEmpty()
				&& ghosts.get(0).isTrapped(
						new Point((int) rectF.left, (int) rectF.bottom),
						(int) (rectF.right - rectF.left),
						(int) (rectF.bottom - rectF.top))) {
			isEnd = true;
			return true;
		}
		return false;
	}

	/**
	 * One random draw in [0, 100) picks at most one kind of trap: railing in [0, 0.7 + 0.1L), pit
	 * in [25, 25.7 + 0.1L), pendant in [50, 50.7 + 0.1L). For example, result 250 gives L = 2 and
	 * a 0.9% chance of a railing. With the cap of 243 the ranges end at 25, 50 and 75, so they
	 * touch but never overlap.
	 */
	private void addNewTrap() {
		double temp = Math.random() * 100;
		int level = result / 100;
		if (level > 243)
			level = 243;
		if (temp < 0.7 + 0.1 * level) {
			Trap trap = new Railing(new Point(Width, 3 * Height / 4),
					(int) (scale * run1.getWidth() / 5),
					(int) (scale * run1.getHeight() / 2));
			// 只有new出来的trap与traps的最后一个不冲突时才add进去
			if (traps.isEmpty() || !trap.inRange(traps.get(traps.size() - 1))) {
				traps.add(trap);
			}

		} else if (temp >= 25 && temp < 25.7 + 0.1 * level) {
			Trap trap = new Pit(new Point(Width, 3 * Height / 4),
					(int) (scale * run1.getWidth() * 1.5));
			if (traps.isEmpty() || !trap.inRange(traps.get(traps.size() - 1)))
				traps.add(trap);
		} else if (temp >= 50 && temp < 50.7 + 0.1 * level) {
			Trap trap = new Pendant(new Point(Width, 0),
					(int) (scale * run1.getWidth() / 5), Height / 2);
			if (traps.isEmpty() || !trap.inRange(traps.get(traps.size() - 1)))
				traps.add(trap);
		}

		// The ghost range starts at 99.4 - 0.1L, which is 75.1 at the cap, so it never overlaps
		// the pendant range.
		if (temp > 99.4 - 0.1 * level) {
			Ghost ghost = new Ghost(new Point(Width, 29 * Height / 40),
					(int) (scale * ghostBitmap.getWidth()),
					(int) (scale * ghostBitmap.getHeight()));
			// 同上
			if (ghosts.isEmpty()
					|| !ghost.inRange(ghosts.get(ghosts.size() - 1))) {
				ghosts.add(ghost);
			}
		}

		// Passes only when countResult is less than 0.05 past a multiple of 50. The boss is added
		// without the inRange check.
		if (countResult % 50 < 0.05) {
			GhostBoss ghostBoss = new GhostBoss(new Point(Width, 29 * Height
					/ 40), (int) (scale * ghostBitmap.getWidth() * 2),
					(int) (scale * ghostBitmap.getHeight() * 2));
			ghosts.add(ghostBoss);

		}

	}

	/**
	 * Traps and ghosts move by the same step; darts are moved in redraw instead.
	 */
	private void moveAll() {
		for (int i = 0; i < traps.size(); i++) {
			traps.get(i).move((int) (Width / 60.0 / moveTime));
		}
		for (int i = 0; i < ghosts.size(); i++) {
			ghosts.get(i).move((int) (Width / 60.0 / moveTime));
		}

	}
}
