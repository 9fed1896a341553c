/*
 * Animates a full-screen colour overlay whose alpha rises, falls, or rises then falls, moving by
 * one step per update call while input is locked. startFade turns a duration into per-update alpha
 * steps and picks phase 1 or 2, while fadeTo and setFadeParams set the steps directly for the
 * combined phase 0. update moves alpha through stepFadeIn or stepFadeOut, then draw copies colour
 * and alpha into the sprite. Each start path calls setActive, which clears the started, halfDone
 * and finished flags that update checks in order.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.RectSprite;
import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLFunc;

public class FadeOverlay extends Releasable {
	// フェードのフェイズ
	// 0:連続フェード（フェードイン→フェードアウト）
	// 1:フェードイン
	// 2:フェードアウト
	public int phase;

	// フェードの種類
	// 0:黒フェード
	// 1:白フェード
	public int mode;
	// フェード色
	public Color color = new Color();
	// フェード色パレット
	public static final Color colorPalette[] = {
		new Color(  0,  0,  0,  0 ),		// ステップ開始状態:黒
		new Color(255,255,255,  0 ),		// ステップ開始状態:白
		new Color(  0,  0,  0,255 ),		// ステップ終了状態:黒
		new Color(255,255,255,255 ),		// ステップ終了状態:白
	};
	// 有効かどうか
	public boolean active = false;
	// 開始したかどうか
	public boolean started = false;
	// 折り返したかどうか
	public boolean halfDone = false;
	// 完了したかどうか
	public boolean finished = false;
	// 完了後も表示を保持するかどうか
	public boolean instant = false;
	// フェードインの傾き
	private int stepUp = 1;
	// フェードアウトの傾き
	private int stepDown = 1;
	// フェードの濃度
	public int alpha = 0;
	
	// 自前のフェード描画処理用のスプライト
	public RectSprite overlay;
	
	/**
	 * The sprite is 320 wide and screen-high, sits on layer 2 and stays hidden until a step method
	 * shows it.
	 */
	public FadeOverlay() {
		// 塗りつぶし色生成
		color.setRgba( 0, 0, 0, alpha );
		
		
		// 描画用インスタンスを作成
		overlay = new RectSprite( 0.0f, 0.0f, 320.0f, Game2.getScreen().height, 0 );
		Game2.addToLayer( 2, overlay );
		overlay.hide();
	}
	
	@Override
	public void release() {
		if ( overlay != null ) {
			SLFunc.freeSprite(overlay);
			overlay.dispose();
		}
	}
	
	/**
	 * The sign of duration picks the direction: positive raises alpha from 0, negative lowers it
	 * from 255, and zero covers the screen at once. flash becomes instant, which keeps a finished
	 * fade on screen; negative durations force it off.
	 */
	public void startFade(int duration,int fadeMode,boolean flash){
		
		setActive(false);
		
		int step;
		
		if ( duration > 0 ) {
			// A duration is turned into a step count, and alpha moves 255/steps per update: 90
			// gives 3 steps of 85, while values under 30 are first scaled by 10, so 15 gives 5
			// steps of 51.
			if(duration < 30) {
				step = (10 * duration) / 30;
			}else {
				step = duration / 30;
			}
			stepUp = (int) (255.0f/step);
			stepDown = 0;
			phase = 1;
			
			Game2.getScene().root.detach();
			Game2.sortLayers();
		} else if ( duration < 0 ) {
			int abs;
			// Example: -60 keeps abs at -60, so step is 2 and stepDown 127, and alpha goes 255,
			// 128, 1, then clamps to 0 on the third update.
			if(-duration < 30) {
				abs = 10 * duration;
			}else {
				abs = duration;
			}
			step = -abs / 30;
			stepUp = 0;
			stepDown = (int)(255.0f/step);
			phase = 2;
			
			Game2.getScene().root.detach();
			Game2.sortLayers();
			flash = false;
		} else if ( duration == 0) {
			// フルフェードを瞬時に実行
			stepUp = 0;
			stepDown = 0;
			mode = fadeMode;
			color.setArgb( colorPalette[fadeMode == 1 ? 1 : 0].argb );
			
			active = true;
			started = true;
			halfDone = true;
			finished = true;
			instant = true;
			alpha = 255;
			
			Game2.getScene().root.detach();
			Game2.addToLayer( 2, Game2.getScene().root );
			for ( int i = 0 ; i < 4 ; ++i ) {
				Game2.getScene().layers[i].detach();
				Game2.getScene().root.attach( Game2.getScene().layers[i] );
			}
			
			return;
		}
		
		// フェードの種類指定
		mode = fadeMode;
		// Phase 1 starts from the transparent palette entries 0/1 and phase 2 from the opaque
		// entries 2/3. A fadeMode other than 0 or 1 keeps the previous colour.
		if ( fadeMode == 0 ) {
			if ( phase == 1 ) {
				color.setArgb( colorPalette[0].argb );
			} else {
				color.setArgb( colorPalette[2].argb );
			}
		} else if ( fadeMode == 1 ) {
			if ( phase == 1 ) {
				color.setArgb( colorPalette[1].argb );
			} else {
				color.setArgb( colorPalette[3].argb );
			}
		}
		
		alpha = color.alpha;
		
		// スプライトの初期設定
		overlay.setColor( color.argb );
		overlay.refresh();
		
		// その他の設定を見て有効化
		instant = flash;
		setActive(true);
		
		// フェード中は操作不能
		Game2.setInputLocked( true );
	}
	
	/**
	 * 連続フェードを開始する
	 * @param fadeTo フェードの種類 0:黒／1:白
	 * @param _val1 フェードインの傾き
	 * @param _val2 フェードアウトの傾き
	 */
	public void fadeTo(int fadeTo,int _val1,int _val2){
		// The two values are raw per-update alpha changes: 17 reaches 255 in 15 updates.
		setFadeParams( fadeTo, _val1, _val2, 0 );
	}
	
	/**
	 * フェードのパラメータを設定
	 * @param fadeTo フェードの種類 0:黒／1:白
	 * @param _val1 フェードインの傾き
	 * @param _val2 フェードアウトの傾き
	 * @param _zoder フェードのフェイズ
	 */
	public void setFadeParams(int fadeTo,int _val1,int _val2,int _zoder){
		mode = fadeTo;
		stepUp = _val1;
		stepDown = _val2;
		phase = _zoder;
		setActive( true );
	}
	
	/**
	 * 更新
	 */
	public void update() {
		// フェード処理が起動しているとき
		if ( active ) {
			// 0:連続フェード
			if ( phase == 0 ) {
				// The first update of phase 0 only resets the colour and locks input; ramping
				// begins on the next call.
				if ( !started ) {
					switch(mode) {
					case 0:
						alpha = 0;
						color.setRgba( 0, 0, 0, alpha );
						break;
					case 1:
						alpha = 0;
						color.setRgba( 255, 255, 255, alpha );
						break;
					}
					started = true;
					Game2.setInputLocked( true );
				} else if ( !halfDone ) {
					if ( stepFadeIn() )
						halfDone = true;
				} else if ( !finished ) {
					if ( stepFadeOut() ) {
						finished = true;
						active = false;
						Game2.setInputLocked( false );
						overlay.hide();
					}
				}
			} 
			// 1:フェードイン
			else if ( phase == 1 ) {
				// In phases 1 and 2 the first update only sets started, so alpha first moves one
				// call later.
				if ( !finished && !started ) {
					started = true;
				} else if ( !finished && !halfDone && !finished && stepFadeIn() ) {
					// Without instant the run ends and the overlay hides. With instant it stays
					// active at its end alpha and is still drawn; only input is released.
					if ( !instant ) {
						halfDone = true;
						finished = true;
						active = false;
						Game2.setInputLocked( false );
						overlay.hide();
					} else {
						finished = true;
						Game2.setInputLocked( false );
					}
				}
			} 
			// 2:フェードアウト
			else if ( phase == 2 ) {
				if ( !finished && !started ) {
					switch(mode) {
					default:
						started = true;
						break;
					}
				} else if ( !finished && !halfDone && !finished && stepFadeOut() ) {
					if ( !instant ) {
						halfDone = true;
						finished = true;
						active = false;
						Game2.setInputLocked( false );
						overlay.hide();
					} else {
						finished = true;
						Game2.setInputLocked( false );
					}
				}
			}
			// 描画処理を実行する
			draw();
		} else {
			// While inactive, each update hides the overlay and unlocks input, which undoes the
			// lock that setActive(false) applies.
			overlay.hide();
			Game2.setInputLocked( false );
		}
	}
	
	/**
	 * フェードイン
	 */
	public boolean stepFadeIn() {
		// Clamping lets an overshoot, such as 250+17, land on 255 and report completion.
		alpha += stepUp;
		if ( alpha > 255 )
			alpha = 255;
			
		// 濃度をもとにカラー値を生成
		color.setRgba( color.red, color.green, color.blue, alpha );
		
		// 自前フェード描画処理
		overlay.show();
		overlay.setAlpha( alpha );
		
		return ( alpha >= 255 );
	}
	
	
	/**
	 * フェードアウト
	 */
	public boolean stepFadeOut() {
		boolean result = false;
		alpha -= stepDown;
		if ( alpha < 0 )
			alpha = 0;
		
		// 濃度をもとにカラー値を生成
		color.setRgba( color.red, color.green, color.blue, alpha );
		
		// 自前フェード描画処理
		overlay.show();
		overlay.setAlpha( alpha );
		overlay.refresh();
		
		return ( alpha <= 0 ) ? true : result;
	}
	
	public void draw() {
		int x = (int)( 0+Game2.getScreen().height );
		int col = color.argb;
		
		// 自前フェード描画処理
		overlay.setColor( col );
		overlay.refresh();
		overlay.setAlpha( alpha );
		overlay.refresh();
		overlay.show();
	}
	
	/**
	 * 有効状態を設定し、進行状況をリセットする
	 * @param _active 有効にするかどうか
	 */
	public void setActive(boolean _active) {
		// Input is locked even when deactivating; the next inactive update unlocks it.
		active = _active;
		// 有効にするときにも、処理中処理で操作不可にする
		started = false;
		halfDone = false;
		finished = false;
		Game2.setInputLocked(true);
	}
}
