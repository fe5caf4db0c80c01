package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera magnifier. Volume keys zoom, and the activity can switch the torch, colour effect and a
 * frozen frame. Zoom and effect are kept in preferences.
 */
public class VideoMagnifierActivity extends Activity implements SurfaceHolder.Callback {

    Runnable autoFocus = null;
    Runnable freezeFrame = null;
    boolean hasPendingParams = false; 
    boolean previewReady = false; 
    /** Last camera parameters applied to the camera. */
    private Camera.Parameters previousParams = null;
    /** Collection of camera parameters to apply. */
    Camera.Parameters unappliedParams = null;
    /** Root LinearLayout to which all views are added. */
    LinearLayout root = null;
    /** Holder for the visible preview SurfaceView. */
    private SurfaceHolder previewHolder = null;
    /** Preview surface showing the camera image. */
    MagnifierSurfaceView preview = null;
    /** Overlay view used to display a "freeze frame". */
    MagnifierImageView overlay = null;
    /** Reference to the device camera. */
    Camera camera = null;
    /** Touch listener shared by the preview and the overlay. */
    private View.OnTouchListener touchListener = null;
    /** One-shot preview callback used when freezing the frame. */
    private Camera.PreviewCallback previewCallback = null;
    /** The current zoom level. */
    private int zoom = 0;
    /** The current color effect being applied. */
    String effect = null;
    /** Flags used to determine if the device flash light is currently on or off. */
    private boolean flashOn = false;
    /** Whether the preview is currently frozen. */
    private boolean stopPreview = false;
    /** Preferences object used to remember and restore previous state the application was in. */
    private SharedPreferences prefs = null;
	
	public void showColorEffectDialog()
	{
		if (camera != null) {
			List<String> availableEffects = camera.getParameters().getSupportedColorEffects();
			// A camera without colour effects has nothing to choose from.
			if (availableEffects == null)
				return;
			// The array keeps the list's order, so the dialog's item index matches
			// availableEffectsArray.
			final String[] availableEffectsArray = availableEffects.toArray(new String[]{""});

			// パラメータ選択肢を表示するためのダイアログ
			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(getString(R.string.color_effect_dialog_title));
			aDialog.setItems(availableEffectsArray, new ColorEffectListener(this, availableEffectsArray));
			AlertDialog alert = aDialog.create();
			alert.show();
		}
	}
	
    /**
     * Acts only when the state changes. Unfreezing makes the live preview root's only child again;
     * freezing asks the camera for a single preview frame.
     */
    public synchronized void setFrozen(boolean stopPreview) {
    	if (this.stopPreview != stopPreview) {
    		this.stopPreview = stopPreview;
    		if (!this.stopPreview) {
    			root.removeAllViews();
    			root.addView(preview);
    		} else {
    			camera.setOneShotPreviewCallback(previewCallback);
    		}
    	}
    }
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnifier);

		preview = new MagnifierSurfaceView(this, this);
		overlay = new MagnifierImageView(this, this);
		freezeFrame = new FreezeFrameRunnable(this);
		
		// プレビューとオーバーレイに同じTouchListenerを設定
		touchListener = new MagnifierTouchListener(this);
		// The preview and the overlay share one listener, so touches behave the same whether
		// frozen or not.
		preview.setOnTouchListener(touchListener);
		overlay.setOnTouchListener(touchListener);
		
		previewCallback = new FramePreviewCallback(this);
		
		root = (LinearLayout) findViewById(R.id.rootView);
		root.addView(preview);
		
		preview.setKeepScreenOn(true);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(this);
		// Push buffers are required for camera preview surfaces on older Android versions.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		autoFocus = new AutoFocusTask(this);
		
		final Button openMenuButton = (Button) findViewById(R.id.button1);
		openMenuButton.setOnClickListener(new OpenMenuClickListener(this));
	}
	
    /**
     * オプションメニューを生成する。
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	MenuItem color = menu.add(0, 0, 0, getString(R.string.color_effect_button_text));
    	color.setIcon(android.R.drawable.ic_menu_manage);
        MenuItem freeze = menu.add(0, 1, 0, getString(R.string.toggle_freeze_frame_button_text));
        freeze.setIcon(android.R.drawable.ic_menu_camera);
        MenuItem flash = menu.add(0, 2, 0, getString(R.string.toggle_light_button_text));
        flash.setIcon(android.R.drawable.ic_menu_view);
        MenuItem exit = menu.add(0, 3, 0, "長按音量鍵可調整放大縮小");
        exit.setIcon(android.R.drawable.ic_menu_search);
        MenuItem exit2 = menu.add(0, 4, 0, "離開");
        exit2.setIcon(android.R.drawable.ic_menu_search);
    	 
        return true;
    }
    
	/** Handles zoom, light and freeze-frame keys. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// With no camera, zoom and torch keys fall through to the checks below.
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			switch (keyCode) {
				// ズームインする
				case KeyEvent.KEYCODE_VOLUME_UP:
					++zoom;
					// Zoom stays within 0 to getMaxZoom().
					if (zoom > params.getMaxZoom())
						zoom = params.getMaxZoom();
					params.setZoom(zoom);
					applyParameters(params);
					return handled;
					// ズームアウトする
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					--zoom;
					if (zoom < 0)
						zoom = 0;
					params.setZoom(zoom);
					applyParameters(params);
					return handled;
				case KeyEvent.KEYCODE_SEARCH:
					// ライトの「オン／オフ」をトグル
					if (flashOn) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						flashOn = false;
					} else {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						flashOn = true;
					}
					applyParameters(params);
					return handled;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_CAMERA
		|| keyCode == KeyEvent.KEYCODE_ENTER
		|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
		|| (keyCode == KeyEvent.KEYCODE_BACK && stopPreview == true)) {
			// フリーズフレームを切り替える
			setFrozen(!stopPreview ? true : false);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 0:
				showColorEffectDialog();
				break;
			case 1:
				setFrozen(!stopPreview ? true : false);
				break;
			// After the torch toggle, control falls into default, so item 2 reports false. Item 3
			// is only a hint and does nothing.
			case 2: {
				Camera.Parameters params = camera.getParameters();
				if (flashOn) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashOn = false;
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					flashOn = true;
				}
				applyParameters(params);
			}
			// falls through
			default:
				handled = false;
				break;
			case 4:
				finish();
				break;
		}
		return handled;
	}
	
	/** Applies a new set of parameters to the live preview Camera object. */
	void applyParameters(Camera.Parameters params) {
		// キャッシュしていた自動聚焦タスクを削除して、新しい自動聚焦タスクを再実行
		preview.removeCallbacks(autoFocus);
		// カメラの設定変更中にパラメータ設定できないため、ライブプレビューを一旦中止して、設定後ライブプレビューを再開始する
		if (!previewReady) {
			camera.stopPreview();
			camera.setParameters(params);
			camera.startPreview();
			previousParams = params;
		} else {
			hasPendingParams = true;
			unappliedParams = params;
		}
		// 自動聚焦タスクを750ミリ秒後に実行
		preview.postDelayed(autoFocus, 750);
	}
		
	/** Called when the activity is paused; stores current state. */
	@Override
	public void onPause() {
		super.onPause();
		// Nothing was loaded yet when the surface has not reported a change.
		if (prefs == null)
			return;
		SharedPreferences.Editor edit = prefs.edit();
		// Saved here and read back in surfaceChanged.
		edit.putInt(getString(R.string.zoom_level_pref), zoom);
		edit.putString(
				getString(R.string.camera_mode_pref),
				effect);
		edit.commit();
	}
	
	/** Called when the preview surface changes; restores zoom and color effect. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Rotates the preview 90 degrees for portrait display.
		camera.setDisplayOrientation(90);
		previewHolder.setFixedSize(width, height);
		// 開始Camera即時影像的資訊顯示
		camera.startPreview();
		
		// カメラパラメータの取得
		Camera.Parameters params = camera.getParameters();
		
		prefs = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// 保存されたズームレベル（既定は最大値の半分）
		zoom = prefs.getInt(getString(R.string.zoom_level_pref),
				camera.getParameters().getMaxZoom() / 2);
		// 保存されたカラーエフェクト（既定は最初の対応エフェクト、対応なしならnone）
		List<String> effects = camera.getParameters().getSupportedColorEffects();
		effect = prefs.getString(
				getString(R.string.camera_mode_pref),
				effects == null ? Camera.Parameters.EFFECT_NONE : effects.get(0));
		params.setZoom(zoom);
		params.setColorEffect(effect);
		// 新しいカメラパラメータをライブプレビューもしくは「フリーズ」モードにセットする
		applyParameters(params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// カメラのインスタンスがnull値であれば、ビューファインダーはまだ起動されていない
		if (camera == null) {
			// Camera.open() opens the first back-facing camera.
			camera = Camera.open();
		}
		previewReady = false;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 既存の設定があれば再利用する
		Camera.Parameters params;
		// Reusing the last applied parameters keeps zoom and effect when the surface is recreated.
		if (previousParams != null) {
			params = previousParams;
		} else {
			params = camera.getParameters();
			previousParams = params;
		}
		// プレビュー形式をNV21に設定
		params.setPreviewFormat(ImageFormat.NV21);
		applyParameters(params);
	}
	
	/** Called when this surface has been destroyed. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
 		// カメラの接続を遮断し、以後のアクションを終了
		camera.stopPreview();
		camera.release();
		// Cleared so that surfaceCreated opens the camera again.
		camera = null;
	}
	
}
