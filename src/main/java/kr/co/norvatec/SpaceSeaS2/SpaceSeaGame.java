/*
 * Runs a sequence-memory game on a 3x3 grid of star covers. Each stage plays back a random path as
 * long as the stage number, and the player must touch the same covers in the same order. Control
 * moves through messages on one Handler: a loading dialog appears while a worker thread loads
 * sounds, drawables and views; then a random constellation fades in, a 3-2-1 count runs, and the
 * path is built and played back by timed runnables. Touches count only while m_UserInput_Flag is
 * set. A wrong cover ends the game with a dialog, while a fully matched path may add a time bonus
 * and starts the next, longer stage. The best score lives in the default shared preferences and is
 * written once it has been beaten.
 */
package kr.co.norvatec.SpaceSeaS2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;

import kr.co.norvatec.DnsAdM.DnsAdM;
import kr.co.norvatec.rank.RankActivity;

public class SpaceSeaGame extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Five constellation layouts; setGameViews inflates one picked at random for each new grid,
	 * and each must contain the nine cover ids, the nine animation ids and Constellation_BgView
	 * that it looks up.
	 */
	private final int[] m_GameLayoutId = new int[] { R.layout.constellation_01, R.layout.constellation_02, R.layout.constellation_03, R.layout.constellation_04, R.layout.constellation_05 };
	private ImageView m_ImageView_Constellation;
	private Animation m_Constellation_Animation;
	private FrameLayout m_FrameLayout_Constellation;
	
	/**
	 * Ids for showDialog and onCreateDialog: the alert shown when there is no best score yet, and
	 * the end-of-game dialog.
	 */
	private final int DIALOG_RANK_GAME			= 0x100;
	private final int DIALOG_END_GAME			= 0x101;
	
	/**
	 * Preference key under which the best score is stored in the default shared preferences.
	 */
	private static final String TOP_SCORE     = "SpaceSeaGame.TOP_SCORE";
	
	/**
	 * Number of covers in the 3x3 grid; it sizes every per-cover array and bounds the random cover
	 * index.
	 */
	private static final int MAX_COVER_SIZE = 9;
	/**
	 * Milliseconds between two path steps at stage 0; the path runnable lowers it by 2 per stage
	 * down to MIN_GAME_SPEED, so stage 10 gives 580 and every stage from 75 on gives 450. It also
	 * becomes the cover fade-out duration.
	 */
	private static final int INIT_GAME_SPEED = 600;
	private static final int MIN_GAME_SPEED = 450;
	private static final int INIT_POSITION = 0;
	private static final int INIT_STAGE = 1;
	private static final int INIT_SCORE = 0;
	/**
	 * Return codes of chkCompleteUserInput and chkSelectedCoverByUserInput; PLAYING_GAME is the
	 * go-on value of both.
	 */
	private static final int USER_INPUT_COMPLTE = 0;
	private static final int END_GAME = 1;
	private static final int PLAYING_GAME = 2;
	/**
	 * Capacity of m_CoverPaths; a stage uses as many entries as its number.
	 */
	private static final int COVER_PATHS_SIZE = 1024;
	
	// 핸들러 메시지용 상수
	private final int DIALOG_PROGESS_OPEN		= 0x201;
	/**
	 * Handler message codes follow on from DIALOG_PROGESS_OPEN, 0x201 to 0x204, and must stay
	 * distinct.
	 */
	private final int DIALOG_PROGESS_CLOSE		= DIALOG_PROGESS_OPEN + 1;
	private final int CHANGING_GAME_VIEWS	= DIALOG_PROGESS_OPEN + 2;
	private final int READY_GAME = DIALOG_PROGESS_OPEN + 3;

	private AudioManager m_AudioManager;
	
	// 핸들러
	private Handler m_Handle;
	
	/**
	 * Loading dialog shown while the worker thread prepares resources; dismissed and cleared on
	 * DIALOG_PROGESS_CLOSE.
	 */
	private Dialog m_ProgressDialog_Loading;
	/**
	 * End-dialog content, inflated once by createDialogView and reused as the content of
	 * DIALOG_END_GAME.
	 */
	private View m_Dialog_EndGameView;
	
	private SoundEff m_SoundEff;
	
	// Sound 데이타 로딩용 쓰레드
	private Thread m_Thread_Sound;

	// 랜덤 객체
	private Random m_Random;
	
	// UI 컨트롤
	private ImageButton m_ImageButton_RestartGame;
	private TextView m_TextView_Score;
	private TextView m_TextView_TopScore;
	private TextView m_TextView_Stage;
	private ImageView m_ImageView_TurnMessage;
	private ImageView m_ImageView_Count;
	
	// 커버 이미지 컨트롤러
	private ImageView[] m_Cover_ImageView = new ImageView[MAX_COVER_SIZE];
	/**
	 * Overlay views that show the star frames over each cover; made visible when a cover is
	 * pressed and hidden again when its fade-out ends.
	 */
	private ImageView[] m_Cover_ImageViewAnimation = new ImageView[MAX_COVER_SIZE];
	
	// 커버 애니메이션
	private Animation[] m_Cover_Animation = new Animation[MAX_COVER_SIZE];
	/**
	 * Per-cover idle shake, started at random by m_StarShake_Animation.
	 */
	private Animation[] m_Cover_Shake_Animation = new Animation[MAX_COVER_SIZE];

	/**
	 * One fade-out listener per cover; it swaps the cover image while the fade runs and gates the
	 * idle shake.
	 */
	private CoverAnimationListener[] m_CoverAnimationListener = new CoverAnimationListener[MAX_COVER_SIZE];
	
	/**
	 * One frame stepper per cover that plays the seven star frames on the overlay.
	 */
	private StarCoverRunnable[] m_StarCover_Animation = new StarCoverRunnable[MAX_COVER_SIZE];
	/**
	 * Static, so the seven frames and the three count images are shared by every instance of the
	 * activity; each loading thread fills them again.
	 */
	private static Drawable[] m_StarCover_Resource = new Drawable[7];
	
	// 알림 메시지 애니메이션, 리소스 데이타
	private static Drawable[] m_Drawable = new Drawable[3];
	private Animation m_TrunMessage_Animation;
	private Animation m_CountMessage_Animation;
	
	// 게임 정보
	private boolean m_UserInput_Flag;
	private int m_Game_Speed;
	private int m_Stage;
	private int m_Score;
	/**
	 * Best score known so far; loaded from preferences and raised by isTopScore as soon as the
	 * current score beats it.
	 */
	private int m_TopScore;
	/**
	 * Set once the current score has beaten the stored best, and never cleared afterwards, so each
	 * save point writes m_TopScore back from then on.
	 */
	private boolean m_SaveTopScore_Flag;
	
	/**
	 * Passed as string extras to RankActivity along with the best score.
	 */
	private String m_GameIdx = "13";
	private String m_GameCode = "22126";
	
	// 키 버튼 종료용
	private boolean m_FinishActivity_Flag;
	
	// 커버 클릭 위치값 메뉴얼
	// -------------------------
	// | 1   2   3 |
	// |
	// | 4   5   6 |
	// |
	// | 7   8   9 |
	// -------------------------
	// 게임 시작 시 m_CoverPaths에 시작 코드를 저장하고, 순서대로 재생한다.
	private int[] m_CoverPaths = new int[COVER_PATHS_SIZE];
	/**
	 * Index of the next path entry to play back; reset by showCoverPaths and advanced by
	 * CoverPathRunnable.
	 */
	private int m_CoverActionPosition;
	/**
	 * True from a restart press until playback of the new path ends, so further restart presses
	 * are ignored in between.
	 */
	private boolean m_CoverAction_Flag;
	
	/**
	 * Single reused runnable that plays back the path and then shows and hides the turn message.
	 */
	private CoverPathRunnable m_CoverPathRunnable = new CoverPathRunnable();
	
	
	// 타이머
	private Timer m_Timer_CoverAction;
	
	// 사용자 입력 순서 위치
	private int m_CurrentPostion_UserInput;
	
	private DnsAdM m_DnsAdM;
	
	/**
	 * Per-cover gate for the idle shake: cleared while that cover's fade-out or shake runs, so the
	 * two never overlap, and set again when they end.
	 */
	private boolean[] m_ShakeAnimationEnabled = new boolean[MAX_COVER_SIZE];
	
	/**
	 * Idle effect with no end of its own. Each run picks a random cover, shakes it for half the
	 * delay if its gate allows, and reposts itself 500 to 1900 ms later while the handler exists.
	 * onDestroy removes it and nulls the handler to end the loop.
	 */
	private Runnable m_StarShake_Animation = new Runnable() {
		
		public void run() {
			
			m_StarShakeIdx = m_Random.nextInt(MAX_COVER_SIZE);
			// Example: nextInt(15) returning 3 gives (3+5)*100 = 800 ms until the next run and a
			// 400 ms shake.
			int time = (m_Random.nextInt(15) + 5) * 100;
			
			if (m_ShakeAnimationEnabled[m_StarShakeIdx] && m_Cover_ImageView[m_StarShakeIdx] != null && m_Cover_Shake_Animation[m_StarShakeIdx] != null) {
				
				m_Cover_Shake_Animation[m_StarShakeIdx].setDuration((long)(time * 0.5));
				m_Cover_ImageView[m_StarShakeIdx].startAnimation( m_Cover_Shake_Animation[m_StarShakeIdx] );
				
			}
			
			if (m_Handle != null) m_Handle.postDelayed(this, time);
			
		}
		
	};
	
	/**
	 * Builds the path for the current stage, sets the step speed and schedules playback; startGame
	 * runs it on a new thread.
	 */
	private Runnable m_CalculatePathRunnable = new Runnable() {
		
		public void run() {
			
			// One entry per stage: stage 1 plays one cover and stage 5 plays five, and the whole
			// path is drawn anew for every stage.
			int pathLength = m_Stage;
			
			if (pathLength < m_CoverPaths.length) {
				
				for (int i = 0, max = pathLength; i < max; i++) {
					
					// nextInt(MAX_COVER_SIZE) gives 0..8, so path entries name all nine covers of
					// the grid.
					m_CoverPaths[i] = m_Random.nextInt(MAX_COVER_SIZE);
					
					// When the two previous entries are equal, this one is drawn again until it
					// differs, so no cover comes three times in a row; for example, 4, 4 followed
					// by a draw of 4 is redrawn.
					if ((i - 2 >= 0) && (m_CoverPaths[i - 2] == m_CoverPaths[i - 1])) {
						
						while (m_CoverPaths[i - 2] == m_CoverPaths[i]) {
							m_CoverPaths[i] = m_Random.nextInt(MAX_COVER_SIZE);
						}
						
					}
					
				}
				
			}
			
			// Stage 1 gives 598 ms and stage 40 gives 520 ms; from stage 75 the value is clamped
			// to 450.
			m_Game_Speed = INIT_GAME_SPEED - ( m_Stage * 2 );
			if (m_Game_Speed < MIN_GAME_SPEED) {
				
				m_Game_Speed = MIN_GAME_SPEED;
				
			}
			
			// Playback starts on the handler 1.5 s later, and input opens only after it ends, so
			// resetting the expected position after this call still comes before any counted
			// touch.
			showCoverPaths();
			
			m_CurrentPostion_UserInput = INIT_POSITION;
			
		}
	};
	
	// 레디 카운트
	private Runnable m_Runnable_ReadyCount = new Runnable() {
		
		// Shows 3, 2 and 1 one second apart, then starts the game. readyCount sets the count to 3
		// and m_StartCountTime to now; each run adds 1000 ms and reposts at that uptime. The run
		// that finds the count at 0 hides the image and calls startGame, three seconds after the
		// first run.
		public void run() {
			
			if (m_ReadyCount == 0) {
				
				m_ImageView_Count.setVisibility(View.INVISIBLE);
				
				startGame();
				
			} else {
				
				switch (m_ReadyCount) {
					
					case 1:
						// m_Drawable holds game_dialog_count_1 to _3 at indices 0 to 2, so index 0
						// comes last.
						m_ImageView_Count.setImageDrawable(m_Drawable[0]);
						m_ImageView_Count.startAnimation(m_CountMessage_Animation);
						m_StartCountTime += 1000;
						break;
					case 2:
						m_ImageView_Count.setImageDrawable(m_Drawable[1]);
						m_ImageView_Count.startAnimation(m_CountMessage_Animation);
						m_StartCountTime += 1000;
						break;
					case 3:
						// The image is made visible only on the first step; setInitScore has
						// already put the 3 image into it.
						m_ImageView_Count.setVisibility(View.VISIBLE);
						m_ImageView_Count.setImageDrawable(m_Drawable[2]);
						m_ImageView_Count.startAnimation(m_CountMessage_Animation);
						m_StartCountTime += 1000;
						break;
			
				}
				
				m_ReadyCount--;
				
				// After showing 1 the count is 0, which still reposts once so that the next run
				// starts the game; only that run ends the chain.
				if (m_ReadyCount > -1) {
				
					if (m_Handle != null) m_Handle.postAtTime(this, m_StartCountTime);
				
				}
				
			}
			
		}
	};
	
	/**
	 * Remaining steps of m_Runnable_ReadyCount; set to 3 at the start of every game.
	 */
	private int m_ReadyCount;
	/**
	 * Uptime in ms at which the next ready count step runs.
	 */
	private long m_StartCountTime;
	private int m_StarShakeIdx;
	
	/**
	 * The effect image is put on a cover while its fade-out runs, and the cover image is put back
	 * when the fade-out ends.
	 */
	private Drawable m_EffectDrawable = null;
	private Drawable m_CoverDrawable = null;
	
	/**
	 * A quarter of the display height, measured when loading starts; it places the bonus toast.
	 */
	private int m_TopPadding;
	/**
	 * Uptime when input opened for the current stage; the bonus shrinks as the time since then
	 * grows.
	 */
	private long m_UserInputStartTimes;
	
    /**
     * Sets up only the window, the ad view and the audio manager here; everything else waits for
     * the DIALOG_PROGESS_OPEN message sent at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	setContentView(R.layout.game);
    	
    	m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	
    	m_DnsAdM = new DnsAdM(this);
    	LinearLayout adLayout = (LinearLayout) findViewById(R.id.LinearLayout_Ads);
    	adLayout.addView(m_DnsAdM);
    	
    	Message progress_msg = new Message();
    	
    	progress_msg.what = DIALOG_PROGESS_OPEN;
    	// m_Handle is created by the instance initializer before onCreate, so the loading sequence
    	// starts here.
    	if (m_Handle != null) m_Handle.sendMessage(progress_msg);
    	
    }
    
    public void onStart() {
    	
    	super.onStart();
    	
    }
    
    public void onStop() {
    	
    	// A back press made before leaving no longer counts as the first of two.
    	if (m_FinishActivity_Flag) m_FinishActivity_Flag = false;
    	
    	// 탑 스코어 저장 - 하이 스코어 달성 시 저장
    	if (m_SaveTopScore_Flag) {

    		saveTopScore();
    		
    	}

    	if (m_Timer_CoverAction != null) {
    		
    		m_Timer_CoverAction.cancel();
    		
    	}
    	
    	super.onStop();
    	
    }
    
    public void onRestart() {
    	
    	if (m_Timer_CoverAction != null) {
    		
    		showCoverPaths();
    		
    	}
    	
    	super.onRestart();
    	
    }
    
    @Override
    protected void onPause() {

    	// The ad view follows the activity's pause and resume.
    	if(m_DnsAdM != null) {
    		
    		m_DnsAdM.onPause();
    		
    	}
    	
    	super.onPause();
    	
    }
    
    @Override
    protected void onResume() {
   
    	if(m_DnsAdM != null) {
    	
    		m_DnsAdM.onResume();
    	
    	}
    	
    	super.onResume();
    	
    }
    
    @Override
    public void onDestroy() {
    	
    	if(m_DnsAdM != null) {
    		
    		m_DnsAdM.onDestroy();
    		m_DnsAdM = null;
    		
    	}
    	
    	if (m_Timer_CoverAction != null) {
    		
    		m_Timer_CoverAction.cancel();
    		m_Timer_CoverAction = null;
    		
    	}
    	
    	// Nulling the handler also ends the star frame stepper, the ready count and the shake
    	// loop, since each of them reposts only while m_Handle is non-null.
    	if (m_Handle != null) {
    		m_Handle.removeCallbacks(m_StarShake_Animation);
    		m_Handle.removeCallbacks(m_CoverPathRunnable);
    		m_Handle = null;
    	}
    	
    	if (m_SoundEff != null) {
    		
    		m_SoundEff.release();
    		m_SoundEff = null;
    		
    	}
    	
    	// 탑 스코어 저장
    	if (m_SaveTopScore_Flag) {

    		saveTopScore();
    		
    	}
    	
    	super.onDestroy();
    	
    }
    
	/**
	 * Restart counts only while covers may be touched and no new path is being prepared. It blocks
	 * input and the button, then CHANGING_GAME_VIEWS rebuilds the grid, which leads to a new ready
	 * count and to setInitScore resetting stage and score.
	 */
	public void onClick(View v) {

		if (m_UserInput_Flag) {
			
			if (v.getId() == R.id.ImageButton_RestartGame) {
			
				if (m_CoverAction_Flag == false) {
					
					m_UserInput_Flag = false;
					
					m_CoverAction_Flag = true;
					m_ImageButton_RestartGame.setClickable(false);
					
					
					Message progress_msg = new Message();
					
					progress_msg.what = CHANGING_GAME_VIEWS;
					if (m_Handle != null) m_Handle.sendMessage(progress_msg);
				}
				
				// 탑 스코어 저장
				if (m_SaveTopScore_Flag) {

					saveTopScore();
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Back must be pressed twice. The first press shows a toast, sets m_FinishActivity_Flag and
	 * returns false without the default handling; only a press made while the flag is set goes to
	 * Activity. Touching a cover or stopping the activity clears the flag. Volume keys move the
	 * music stream by one step and are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch(keyCode){
		
		// 백 버튼 처리
		case KeyEvent.KEYCODE_BACK:
			
			// 탑 스코어 저장 - 하이 스코어 달성 시 저장
			if (m_SaveTopScore_Flag) {

				saveTopScore();
				
			}
			
			if (m_FinishActivity_Flag) {
				
					handled = super.onKeyDown(keyCode, event);
					
				
			} else {
				
				m_FinishActivity_Flag = true;
				
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,
				  (ViewGroup) findViewById(R.id.toast_layout_root));
				 
				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
				
				handled = false;
				
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}
    
    // 다이얼로그 처리
	protected Dialog onCreateDialog(int id) {
		
		// showDialog calls this the first time each id is shown, and the dialog is then kept and
		// reused.
		Dialog dialog_EndMessage;
		
		switch (id) {
		// Shown from the end dialog's rank button when the best score is still 0, in place of the
		// ranking screen.
		case DIALOG_RANK_GAME:
			
			dialog_EndMessage = new AlertDialog.Builder(SpaceSeaGame.this)
			.setIcon(R.drawable.main_icon)
			.setTitle(R.string.alert)
			.setMessage(R.string.alert_error)
			.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {

					dismissDialog(DIALOG_RANK_GAME);
					
				}})
			.create();
			
			break;
		case DIALOG_END_GAME:

			// Made again on a restore before the loading thread has built its view: none yet.
			if (m_Dialog_EndGameView == null) return null;
			// No title, a transparent background and not cancelable, so the end dialog closes only
			// through its three buttons.
			dialog_EndMessage = new Dialog(this);
			dialog_EndMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window_dialog = dialog_EndMessage.getWindow();
			window_dialog.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog_EndMessage.setContentView(m_Dialog_EndGameView);
			dialog_EndMessage.setCancelable(false);
			
			break;
		default:
			dialog_EndMessage = null;
			break;
		}
		
		return dialog_EndMessage;
	}

	/**
	 * Maps a touched cover to its grid index 0 to 8. Ids 01 to 09 follow the same order that
	 * setGameViews uses for m_Cover_ImageView. The cover is then animated and sounded and checked
	 * against the path. While input is blocked, touches are ignored and false is returned.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean touch_flag = false;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			event.getX();
			event.getY();
			
		}
		
		if (m_UserInput_Flag) {
			int i = -1;
			
			switch (v.getId()) {
			
			case R.id.ImageView_Cover_01:
				i = 0;
				break;
			case R.id.ImageView_Cover_02:
				i = 1;
				break;
			case R.id.ImageView_Cover_03:
				i = 2;
				break;
			case R.id.ImageView_Cover_04:
				i = 3;
				break;
			case R.id.ImageView_Cover_05:
				i = 4;
				break;
			case R.id.ImageView_Cover_06:
				i = 5;
				break;
			case R.id.ImageView_Cover_07:
				i = 6;
				break;
			case R.id.ImageView_Cover_08:
				i = 7;
				break;
			case R.id.ImageView_Cover_09:
				i = 8;
				break;
			default:
				break;
				
			}
			
			if (i != -1) {
				
				if (m_FinishActivity_Flag) m_FinishActivity_Flag = false;
				
				// A touched cover plays the same frame and fade effect as during playback.
				pressedCover(i, SystemClock.uptimeMillis());
				
				// A correct cover advances the expected position and adds the stage number to the
				// score; a wrong one blocks input and opens the end dialog.
				if (chkSelectedCoverByUserInput(i) == PLAYING_GAME) {
					
					updateScore();
					
				} else {
					
					m_UserInput_Flag = false;
					
					// 탑 스코어 저장 - 하이 스코어 달성 시 저장
					if (m_SaveTopScore_Flag) {

						saveTopScore();
						
					}
					
					showDialog(DIALOG_END_GAME);
					
				}
				
				// A wrong cover does not advance the position, so this fires only after the last
				// correct entry, for example the third correct touch in stage 3.
				if (chkCompleteUserInput() == USER_INPUT_COMPLTE) {
					
					m_UserInput_Flag = false;
					m_ImageButton_RestartGame.setClickable(false);
					
					// The bonus is computed before the stage goes up, so it uses the stage just
					// finished.
					calculatePlusPoint();
					
					// 스테이지 증가
					
					m_Stage++;
					
					m_TextView_Stage.setText( String.valueOf(m_Stage) );
					
					// The next path is one entry longer because m_Stage was just raised; input
					// stays blocked until its playback ends.
					startGame();
					
				}
				
			}
			
			touch_flag = super.onTouchEvent(event);
			
		}
		
		return touch_flag;
		
	}
	
	private void setLayoutPosition() {
		
		Display display = getWindow().getWindowManager().getDefaultDisplay(); 
		
		// Example: an 800 px tall display gives 200, and the bonus toast then sits 150 px below
		// the top.
		m_TopPadding = (int)(display.getHeight() * 0.25f);
		
	}
	
    /**
     * Loads everything on a worker thread and then hands back to the handler. DIALOG_PROGESS_CLOSE
     * goes on with startup and the shake loop starts. Both are sent only after setMainLayout and
     * createDialogView have run, so the views, animations and m_Random they use exist by then.
     */
    private void loadData() {
    	
    	m_Thread_Sound = new Thread(new Runnable() {
			
			public void run() {
				
				if (m_SoundEff == null) {
					
					m_SoundEff = new SoundEff( SpaceSeaGame.this );
					
				}
				
				m_Random = new Random();
				m_Random.setSeed(System.currentTimeMillis());
			
				Resources resources = getResources();
				
				m_Drawable[0] = resources.getDrawable(R.drawable.game_dialog_count_1);
				m_Drawable[1] = resources.getDrawable(R.drawable.game_dialog_count_2);
				m_Drawable[2] = resources.getDrawable(R.drawable.game_dialog_count_3);
				
				m_StarCover_Resource[0] = resources.getDrawable(R.drawable.star_cover0);
				m_StarCover_Resource[1] = resources.getDrawable(R.drawable.star_cover1);
				m_StarCover_Resource[2] = resources.getDrawable(R.drawable.star_cover2);
				m_StarCover_Resource[3] = resources.getDrawable(R.drawable.star_cover3);
				m_StarCover_Resource[4] = resources.getDrawable(R.drawable.star_cover4);
				m_StarCover_Resource[5] = resources.getDrawable(R.drawable.star_cover5);
				m_StarCover_Resource[6] = resources.getDrawable(R.drawable.star_cover6);

				m_EffectDrawable = resources.getDrawable(R.drawable.chr_bongsil_effect);
				m_CoverDrawable = resources.getDrawable(R.drawable.cover);
				
				setMainLayout();
				
				createDialogView();
				
				Message progress_msg = new Message();
				
		    	progress_msg.what = DIALOG_PROGESS_CLOSE;
		    	
		    	Handler handler = m_Handle;
		    	if (handler != null) {
		    		
		    		handler.sendMessage(progress_msg);
		    		handler.post(m_StarShake_Animation);
		    		
		    	}
				
			}
		});
		
    	m_Thread_Sound.start();
    	
    }
    
    /**
     * Binds the views that live in the game layout and prepares each animation once. Each cover's
     * fade-out and shake gets its own listener bound to the cover index. The restart button stays
     * unclickable until the first playback ends.
     */
    private final void setMainLayout() {
    	
    	m_FrameLayout_Constellation = (FrameLayout) findViewById(R.id.RelativeLayout_Constellation);
    	
    	m_ImageButton_RestartGame = (ImageButton) findViewById(R.id.ImageButton_RestartGame);
    	m_ImageButton_RestartGame.setOnClickListener(this);
    	m_ImageButton_RestartGame.setClickable(false);

    	m_TextView_Stage = (TextView) findViewById(R.id.TextView_Stage);
    	m_TextView_Score = (TextView) findViewById(R.id.TextView_Score);
    	m_TextView_TopScore = (TextView) findViewById(R.id.TextView_TopScore);
    	m_ImageView_Count = (ImageView) findViewById(R.id.ImageView_Count);
    	m_ImageView_TurnMessage = (ImageView) findViewById(R.id.ImageView_TurnMessage);

    	m_Constellation_Animation = AnimationUtils.loadAnimation(this, R.anim.game_views_fade_in);
    	
    	m_Constellation_Animation.setRepeatCount(0);
    	// When the constellation fade-in ends, its listener sends READY_GAME, which starts the
    	// count.
    	m_Constellation_Animation.setAnimationListener(new ConstellationAnimationListener());
    	
    	for (int i = 0; i < MAX_COVER_SIZE; i++) {
    		
    		m_CoverAnimationListener[i] = new CoverAnimationListener(i);
    		
    		// Fade-out played on a cover when it is pressed; StarCoverRunnable sets its duration
    		// to the current step speed at each start.
    		m_Cover_Animation[i] = AnimationUtils.loadAnimation(this, R.anim.star_fade_out);
            m_Cover_Animation[i].setRepeatCount(0);
            m_Cover_Animation[i].setAnimationListener(m_CoverAnimationListener[i]);
            
            m_StarCover_Animation[i] = new StarCoverRunnable(i);
    		
            // 커버 애니메이션(별 흔들리기)
    		m_Cover_Shake_Animation[i] = AnimationUtils.loadAnimation(this, R.anim.star_shake);	
    		m_Cover_Shake_Animation[i].setAnimationListener( new StarShakeAnimationListener(i) );
    		
    	}
    	
    	m_TrunMessage_Animation = AnimationUtils.loadAnimation(this, R.anim.turn_message_fade_in);
    	m_TrunMessage_Animation.setRepeatCount(0);
    	
    	m_CountMessage_Animation = AnimationUtils.loadAnimation(this, R.anim.count_message_fade_in);
    	m_CountMessage_Animation.setRepeatCount(0);
    	
    }
    
    // 스코어 초기화
    private void setInitScore() {
    	
    	// Resets a new game to stage 1 and score 0 and reloads the best score from preferences,
    	// including any value saved earlier; the count image is preset to the 3 image for the
    	// first count step.
    	m_UserInput_Flag = false;
			
		m_Game_Speed = INIT_GAME_SPEED;
		m_Stage = INIT_STAGE;
		m_Score = INIT_SCORE;
		
		m_TopScore = getTopScore( this );
		
		m_TextView_Stage.setText( String.valueOf(m_Stage) );
		m_TextView_Score.setText( String.valueOf(m_Score) );
		m_TextView_TopScore.setText( String.valueOf(m_TopScore) );

		m_ReadyCount = 3;
		m_ImageView_Count.setImageDrawable( m_Drawable[2] );
    	
    }
    
    /**
     * Replaces the grid with a random constellation layout and binds all nine covers, their
     * overlays and the background again. The cover order here must match the id switch in onTouch.
     * Each shake gate is enabled again because the new covers have no running animation. The
     * background fade-in drives the rest of startup through ConstellationAnimationListener.
     */
    private void setGameViews() {
    	
    	if (m_FrameLayout_Constellation == null) {
    		
    		m_FrameLayout_Constellation = (FrameLayout) findViewById(R.id.RelativeLayout_Constellation);
    		
    	} else {
    		
    		m_FrameLayout_Constellation.removeAllViews();
    		
    	}
    	
    	LayoutInflater inflater = getLayoutInflater();
    	View view = inflater.inflate(m_GameLayoutId[ m_Random.nextInt(m_GameLayoutId.length) ], null);
    	
		m_Cover_ImageView[0] = (ImageView) view.findViewById(R.id.ImageView_Cover_01);
    	m_Cover_ImageView[0].setOnTouchListener(this);
    	m_Cover_ImageView[1]  = (ImageView) view.findViewById(R.id.ImageView_Cover_02);
    	m_Cover_ImageView[1] .setOnTouchListener(this);
    	m_Cover_ImageView[2]  = (ImageView) view.findViewById(R.id.ImageView_Cover_03);
    	m_Cover_ImageView[2] .setOnTouchListener(this);
    	m_Cover_ImageView[3]  = (ImageView) view.findViewById(R.id.ImageView_Cover_04);
    	m_Cover_ImageView[3] .setOnTouchListener(this);
    	m_Cover_ImageView[4]  = (ImageView) view.findViewById(R.id.ImageView_Cover_05);
    	m_Cover_ImageView[4] .setOnTouchListener(this);
    	m_Cover_ImageView[5]  = (ImageView) view.findViewById(R.id.ImageView_Cover_06);
    	m_Cover_ImageView[5] .setOnTouchListener(this);
    	m_Cover_ImageView[6]  = (ImageView) view.findViewById(R.id.ImageView_Cover_07);
    	m_Cover_ImageView[6] .setOnTouchListener(this);
    	m_Cover_ImageView[7]  = (ImageView) view.findViewById(R.id.ImageView_Cover_08);
    	m_Cover_ImageView[7] .setOnTouchListener(this);
    	m_Cover_ImageView[8]  = (ImageView) view.findViewById(R.id.ImageView_Cover_09);
    	m_Cover_ImageView[8] .setOnTouchListener(this);
    	
		m_Cover_ImageViewAnimation[0] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_01);
		m_Cover_ImageViewAnimation[1] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_02);
		m_Cover_ImageViewAnimation[2] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_03);
		m_Cover_ImageViewAnimation[3] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_04);
		m_Cover_ImageViewAnimation[4] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_05);
		m_Cover_ImageViewAnimation[5] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_06);
		m_Cover_ImageViewAnimation[6] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_07);
		m_Cover_ImageViewAnimation[7] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_08);
		m_Cover_ImageViewAnimation[8] = (ImageView) view.findViewById(R.id.ImageView_Cover_Animation_09);
		
		m_ShakeAnimationEnabled[0] = true;
		m_ShakeAnimationEnabled[1] = true;
		m_ShakeAnimationEnabled[2] = true;
		m_ShakeAnimationEnabled[3] = true;
		m_ShakeAnimationEnabled[4] = true;
		m_ShakeAnimationEnabled[5] = true;
		m_ShakeAnimationEnabled[6] = true;
		m_ShakeAnimationEnabled[7] = true;
		m_ShakeAnimationEnabled[8] = true;
		
		m_FrameLayout_Constellation.addView(view);
    	
    	m_ImageView_Constellation = (ImageView) view.findViewById(R.id.Constellation_BgView);
    	
    	m_ImageView_Constellation.startAnimation(m_Constellation_Animation);
    	
    }
    
    private void updateScore() {
    	
    	// Each correct touch is worth the stage number: stage 4 adds 4 per cover, 16 for a full
    	// path before any bonus.
    	m_Score += m_Stage;
		
		m_TextView_Score.setText( String.valueOf(m_Score) );
		
		// isTopScore also raises m_TopScore; once the best is beaten the flag stays set.
		m_SaveTopScore_Flag = isTopScore(m_Score) || m_SaveTopScore_Flag;
		
		if (m_SaveTopScore_Flag) m_TextView_TopScore.setText( String.valueOf(m_TopScore) );
    	
    }
    
    /**
     * Path building runs on a fresh thread; playback itself is posted to the handler from there.
     */
    private void startGame() {
    	
    	new Thread(m_CalculatePathRunnable).start();
    	
    }
    
    //최고 점수 읽기
	protected static int getTopScore(Context context) {
		// Returns 0 when no best score has been saved yet.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(TOP_SCORE, 0);
	}
	
	// 최고 점수 저장
	private void saveTopScore() {
		
		// commit writes synchronously, so the value is stored before the caller goes on.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(TOP_SCORE, m_TopScore);
		editor.commit();
	}
	
	// 최고 점수 비교
	private boolean isTopScore(int score) {

		// Also raises m_TopScore to the new score, so callers need not update it themselves; an
		// equal score does not count.
		boolean isTop = false;
		if (score > m_TopScore) {
			
			m_TopScore = score;
			isTop = true;
			
		}
		
		return isTop;
		
	}
	
    // 사용자 입력 완료 여부 판단
    private int chkCompleteUserInput() {
    	
    	// Complete once the expected position reaches the stage number, that is, once every path
    	// entry has been matched.
    	int result = PLAYING_GAME;
    	
    	if (m_CurrentPostion_UserInput == m_Stage) {
    		
    		result = USER_INPUT_COMPLTE;
    		
    	}
    	
    	return result;
    	
    }
    
    private void pressedCover(int idx, long time) {
    	
    	m_Cover_ImageViewAnimation[idx].setVisibility(View.VISIBLE);
		
		m_StarCover_Animation[idx].setAnimationSettings(time);
		
		if (m_Handle != null) m_Handle.postAtTime(m_StarCover_Animation[idx], time);
		
		// Sound plays only when SoundEff has been loaded and Prefs.getSound is true; the sound
		// chosen follows the cover index.
		if (m_SoundEff != null && Prefs.getSound(this)) m_SoundEff.playSound(idx);
    	
    }
    
    // 사용자 터치 값 비교
    private int chkSelectedCoverByUserInput(int i) {
    	
    	// Compares the touched index with the expected path entry and advances the position only
    	// on a match.
    	int result = PLAYING_GAME;
		
    	if (i == m_CoverPaths[m_CurrentPostion_UserInput]) {

    		// 다음 커버 위치값 체크
			m_CurrentPostion_UserInput++;
			
    	} else {
    		
    		result = END_GAME;
    		
    	}
    	
    	
    	return result;
    	
    }
    
    // 커버 애니메이션 시작
    private void showCoverPaths() {
    	
    	// Restarts playback from the first entry 1.5 s from now. setTime and postDelayed use the
    	// same offset, so the runnable's own timeline begins when it first runs.
    	m_CoverActionPosition = INIT_POSITION;
    	
    	int time = 1500;
    	if (m_Handle != null) {
    	
    		m_CoverPathRunnable.setTime(SystemClock.uptimeMillis() + time);
    		
    		m_Handle.postDelayed(m_CoverPathRunnable, time);
    		
    	}
    	
    }
    
    /**
     * Inflates the end-dialog content once and wires its rank, restart and finish buttons;
     * onCreateDialog reuses this view.
     */
    private void createDialogView() {
    	
    	LayoutInflater inflater = getLayoutInflater();
    	m_Dialog_EndGameView = inflater.inflate(R.layout.dialog_end_game,
                (ViewGroup) findViewById(R.id.LinearLayout_dialog_end_game_root));
    	
    	View rankButton = m_Dialog_EndGameView.findViewById(R.id.Dialog_ImageButton_Rank);
    	rankButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// With no best score there is nothing to submit, so the alert is shown instead.
				if (m_TopScore == 0) {
					
					showDialog(DIALOG_RANK_GAME);
					
				} else {
					
					Intent intent = new Intent(SpaceSeaGame.this, RankActivity.class);
					
					// The ranking screen gets the game ids and the best score, not the last game's
					// score, all as strings; this activity then closes.
					intent.putExtra("kr.co.dns.gameidx", m_GameIdx);
					intent.putExtra("kr.co.dns.gamecode", m_GameCode);
					intent.putExtra("kr.co.dns.gamescore", String.valueOf(m_TopScore));
					
					startActivity(intent);
					dismissDialog(DIALOG_END_GAME);
					finish();
					
				}
				
			}
		});
    	
    	View restartbutton = m_Dialog_EndGameView.findViewById(R.id.Dialog_ImageButton_Restart_Game);
    	restartbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Message progress_msg = new Message();
				
				// Restart goes through CHANGING_GAME_VIEWS, which builds a new grid and in turn
				// resets stage and score.
				progress_msg.what = CHANGING_GAME_VIEWS;
				if (m_Handle != null) m_Handle.sendMessage(progress_msg);
					
				dismissDialog(DIALOG_END_GAME);
				
			}
		});
    	
    	View finishButton = m_Dialog_EndGameView.findViewById(R.id.Dialog_ImageButton_Finish);
    	finishButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				dismissDialog(DIALOG_END_GAME);
				finish();
				
			}
		});
    	
    }
    
    /**
     * Resets the game state and starts the 3-2-1 count from the current uptime.
     */
    private void readyCount() {
    	
    	setInitScore();
		
		if (m_Handle != null) {
			
			m_StartCountTime = SystemClock.uptimeMillis();
			m_Handle.post(m_Runnable_ReadyCount);
			
		}
    	
    }
    
    /**
     * The time allowance is 0.6 s per path entry, counted from when input opened, and the bonus is
     * the stage times the seconds left, truncated. Example: stage 5 allows 3.0 s; finishing in 1.8
     * s leaves 1.2 and adds (int)(5*1.2) = 6 points. Taking 3.0 s or more adds nothing and shows
     * no toast.
     */
    private void calculatePlusPoint() {
    	
    	long mil = SystemClock.uptimeMillis() - m_UserInputStartTimes;
    	double count = m_Stage * 0.6;
    	
    	count = count - (mil / 1000.0);

    	int point = 0;
    	
    	if (count > 0.0) {
    	
    		point = (int)(m_Stage * count); 
    		
    		m_Score += point;
    		
    		m_TextView_Score.setText( String.valueOf(m_Score) );

    		// The bonus can also set a new best; this is handled the same way as in updateScore.
    		m_SaveTopScore_Flag = isTopScore(m_Score) || m_SaveTopScore_Flag;

    		if (m_SaveTopScore_Flag) {

    			m_TextView_TopScore.setText( String.valueOf(m_TopScore) );

    		}
    	
    	}
    	
    	if (point > 0) {
    		
    		LayoutInflater inflater = getLayoutInflater();
    		View layout = inflater.inflate(R.layout.toast_bonus_score_layout,(ViewGroup) findViewById(R.id.toast_plus_score_layout_root));

    		StringBuilder sb = new StringBuilder();
    		// The toast text is the bonus with a plus sign, for example "+ 6 ".
    		sb.append("+ ").append(String.valueOf(point)).append(' ');
    		
    		TextView textView_PlusScore = (TextView) layout.findViewById(R.id.TextView_Toast_Plus_Score);
    		textView_PlusScore.setText(sb.toString());

    		Toast toast = new Toast(getApplicationContext());
    		toast.setGravity(Gravity.TOP, 0, (int)(m_TopPadding * 0.75));

    		toast.setDuration(Toast.LENGTH_SHORT);
    		toast.setView(layout);
    		toast.show();

    	}
    	
    }
    
    /**
     * Three-state timeline on the handler. SHOW_COVER_ACTION presses one path entry per run,
     * spaced by m_Game_Speed. After the last entry it waits 1000 ms, shows the turn message for
     * 900 ms, then hides it and opens input. Example for stage 2 at 596 ms starting at T: covers
     * at T and T+596, turn message at T+1596, input at T+2496. Steps are posted at absolute
     * uptimes kept in startTimes.
     */
    private class CoverPathRunnable implements Runnable {
    
		private long startTimes;
		private int state;
		
		private final int SHOW_COVER_ACTION = 0x100;
		private final int SHOW_TURN_MESSAGE = SHOW_COVER_ACTION + 1;
		private final int DISMISS_TURN_MESSAGE = SHOW_COVER_ACTION + 2;
		
		public CoverPathRunnable() {
			
			super();
			
		}
		
		/**
		 * Must be called before posting: it sets the uptime of the first step and resets the state
		 * to cover playback.
		 */
		public void setTime(long time) {
			
			startTimes = time;
			state = SHOW_COVER_ACTION;
			
		}
		
		public void run() {
			
			if (state == SHOW_COVER_ACTION) {
				
				// The star effect is scheduled 60 ms after the step's own time.
				pressedCover(m_CoverPaths[m_CoverActionPosition++], startTimes + 60);
				
				if (m_CoverActionPosition == m_Stage) {
					
					state = SHOW_TURN_MESSAGE;
					startTimes += 1000;
					
				} else {
					
					startTimes += m_Game_Speed;
					
				}
				
				m_Handle.postAtTime(this, startTimes);
				
			} else if (state == SHOW_TURN_MESSAGE) {
				
				m_ImageView_TurnMessage.setVisibility(View.VISIBLE);
				m_ImageView_TurnMessage.startAnimation(m_TrunMessage_Animation);
				
				startTimes += 900;
				
				m_Handle.postAtTime(this, startTimes);
				
				state = DISMISS_TURN_MESSAGE;
				
			} else if (state == DISMISS_TURN_MESSAGE) {
				
				m_ImageView_TurnMessage.setVisibility(View.INVISIBLE);
				m_ImageView_TurnMessage.clearAnimation();
				
				// Input opens only here; the restart button and the bonus timer start at the same
				// moment.
				m_UserInput_Flag = true;
				
				m_CoverAction_Flag = false;
				if (m_Timer_CoverAction != null) {
					
					m_Timer_CoverAction.cancel();
					m_Timer_CoverAction = null;
					
				}
				
				m_ImageButton_RestartGame.setClickable(true);
				
				m_UserInputStartTimes = SystemClock.uptimeMillis();
				
			}
			
		}
    	
    }

    /**
     * Handles a cover's fade-out. While it runs, the cover shows the effect image and cannot
     * shake; at its end the overlay is hidden and the normal cover returns. started guards the
     * end: setNoEnd(false) clears it before the animation is cleared, so an end call for an
     * interrupted fade-out restores nothing until the new fade-out starts.
     */
    private final class CoverAnimationListener implements Animation.AnimationListener {
    	
    	private final int Id;
    	private boolean started;
		
    	private CoverAnimationListener(int id) {
    		
    	    Id = id;
    	    
    	}
    	
    	public void onAnimationStart(Animation animation) {
    		
    		m_ShakeAnimationEnabled[Id] = false;
    		m_Cover_ImageView[Id].setImageDrawable( m_EffectDrawable );
    		
    		started = true;
    		
    	}
    	
    	public void onAnimationEnd(Animation animation) {
    		
    		if (started) {
    			
    			m_Cover_ImageViewAnimation[Id].setVisibility(View.INVISIBLE);
    			m_Cover_ImageView[Id].setImageDrawable( m_CoverDrawable );
    			
    			m_ShakeAnimationEnabled[Id] = true;
    			
    		}
    		
    	}
    	
    	public void onAnimationRepeat(Animation animation) {
    		
    	}
    	
    	/**
    	 * Sets the shake gate and the started guard together; StarCoverRunnable passes false
    	 * before restarting a cover.
    	 */
    	public void setNoEnd(boolean f) {
    		
    		m_ShakeAnimationEnabled[Id] = started = f;
    		
    	}
    }
     
    /**
     * Plays the pressed-cover effect. The first run starts the cover's fade-out, and each run
     * shows the next of the seven star frames on the overlay and reposts 55 ms later. Frames land
     * at t, t+55 and so on up to t+330; the eighth run at t+385 finds FrameIdx at 7 and stops.
     */
    public class StarCoverRunnable implements Runnable {
    	
    	private long startTimes;
    	
    	private int Id;
    	private int FrameIdx;
    	
    	public StarCoverRunnable(int id) {
    		
    		super();
    		
    		Id = id;
    		
    	}
    	
    	/**
    	 * Resets to frame 0 at the given uptime, so pressing the same cover again restarts its
    	 * effect.
    	 */
    	public void setAnimationSettings(long time) {
    	
    		m_CoverAnimationListener[Id].setNoEnd(false);
    		m_Cover_ImageView[Id].clearAnimation();
    		
    		startTimes = time;
    		FrameIdx = 0;
    		
    	}
    	
    	public void run() {
    		
    		if (FrameIdx == 0) {
    			
    			m_Cover_Animation[Id].setDuration(m_Game_Speed);
    			m_Cover_ImageView[Id].startAnimation(m_Cover_Animation[Id]);
    			
    		}
    		
    		if (FrameIdx <= 6) {
    			
    			m_Cover_ImageViewAnimation[Id].setImageDrawable( m_StarCover_Resource[FrameIdx++] );
    			
    			if (m_Handle != null) {
    				
    				m_Handle.postAtTime(this, startTimes += 55);
    		    	
    			}
    			
    		}
    		
    	}
    	
    }
    
    private final class ConstellationAnimationListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}
		
		/**
		 * 400 ms after the constellation has faded in, READY_GAME starts the count.
		 */
		public void onAnimationEnd(Animation animation) {
			
			Message progress_msg = new Message();
	    	progress_msg.what = READY_GAME;
	    	
	    	if (m_Handle != null) m_Handle.sendMessageDelayed(progress_msg, 400);
			
		}

		public void onAnimationRepeat(Animation animation) {
		}
    	
    }

    /**
     * Keeps the shake gate cleared for the length of one shake, so m_StarShake_Animation skips
     * this cover in the meantime.
     */
    private final class StarShakeAnimationListener implements Animation.AnimationListener {
    	
    	private final int Id;
    	private boolean flag;
    	
    	private StarShakeAnimationListener(int id) {
    		
    		Id = id;
    		
    	}
    	
    	public void onAnimationStart(Animation animation) {
    		
    		m_ShakeAnimationEnabled[Id] = false;
    		
    	}
    	
    	public void onAnimationEnd(Animation animation) {

    		m_ShakeAnimationEnabled[Id] = true;
    		
    	}
    	
    	public void onAnimationRepeat(Animation animation) {
    		
    	}
    	
    }
    
    // 핸들러
    {
    	// Created in an instance initializer, so it exists before onCreate and is bound to the
    	// thread that constructs the activity; the loading thread posts here to get back to that
    	// thread. Messages run startup in order: OPEN shows the loading dialog and starts
    	// loadData; CLOSE dismisses it and sends CHANGING_GAME_VIEWS 100 ms later, which builds
    	// the grid; READY_GAME starts the count.
    	m_Handle = new Handler() {
    		public void handleMessage(Message msg)
    		{
    			// 진행 다이얼로그 처리
    			if(msg.what == DIALOG_PROGESS_OPEN)
    			{
    				m_ProgressDialog_Loading = new Dialog(SpaceSeaGame.this); 
    				m_ProgressDialog_Loading.requestWindowFeature( Window.FEATURE_NO_TITLE );
    				Window win = m_ProgressDialog_Loading.getWindow();
    				win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    				win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    				m_ProgressDialog_Loading.setContentView( R.layout.dialog_progress_layout);
    				m_ProgressDialog_Loading.setCancelable(false);
    				m_ProgressDialog_Loading.show();
    				// The display height is read before loading, so m_TopPadding is set before any
    				// bonus toast.
    				setLayoutPosition();
    				loadData();
    			}
    			else if (msg.what == DIALOG_PROGESS_CLOSE)
    			{
    				if(m_ProgressDialog_Loading != null)
    				{
    					m_ProgressDialog_Loading.dismiss();
    					m_ProgressDialog_Loading = null;
    					
    				}
    				
    				Message progress_msg = new Message();
	    			progress_msg.what = CHANGING_GAME_VIEWS;
	    			if (m_Handle != null) m_Handle.sendMessageDelayed(progress_msg, 100);
    					
    			}
    			// 게임 뷰 초기화
    			else if (msg.what == CHANGING_GAME_VIEWS)
    			{
    				setGameViews();
    				
    			}
    			else if (msg.what == READY_GAME) {
    				
    				readyCount();
    				
    			}
    			
    		}
    	};
    }
    
}
