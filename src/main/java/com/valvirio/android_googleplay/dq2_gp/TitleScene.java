/*
 * Runs the title sequence as a per-frame state machine: each update() call first clears all sprite
 * placements, then advances on states[0] (0 setup, 5 logo, 10 staff images, 20 adventure-book
 * menu, 999 teardown). Within each state, states[1] is the sub-step and states[2] is an index or
 * counter. Up to three sprites are loaded into fixed slots, placed into cells with their shown
 * flags set, and released when the state moves on. When a save or backup file exists,
 * skipRequested is used to jump past the logo and staff steps straight to the menu. The fader and
 * message window are updated at the end of each frame.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.util.Log;

import com.valvirio.android_googleplay.lib.FontMetrics;
import com.valvirio.android_googleplay.lib.Releasable;
import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.Sprite;
import com.valvirio.android_googleplay.lib.TextRenderer;
import com.valvirio.android_googleplay.lib.Vec2;

import java.util.ArrayList;

/**
 * Owns the three sprite slots, the optional background and the menu scene, and frees them in
 * release() and reset().
 */
public class TitleScene extends Releasable {

	/** 制作スタッフ名 */
	private final String[] staffNames = {
		"\uff34\uff21\uff32\uff2f\u3000\uff29\uff34\uff2f",
		"\uff2a\uff29\uff32\uff2f\u3000\uff2d\uff2f\uff32\uff29",
		"\uff2b\uff25\uff2e\u3000\uff35\uff25\uff2e\uff2f",
	};
	
	/** 制作スタッフ名画像 */
	private final String[] staffImages = {
		"ITO.png",
		"MORI.png",
		"UENO.png",
	};

	/** 著作権表記文字列 */
	private final String[] copyrightLines = {
		"NORTHWIND WORKS/BLUE HARBOR LABS/MAPLE GAMES/RIVERSTONE INTERACTIVE",
		"All Rights Reserved.",						// 半角英数
		"HOSHINO OFFICE",							// 半角英数
	};
	
	/**
	 * Base image list for the menu sprites; slot 2 is the subtitle image, which getSubtitleList
	 * swaps per language.
	 */
	private static final String titleImages[] = {
		"title_tate2.png",
		"title_1.png",
		"subtitle1.png",
	};
	
	/**
	 * Per-language lists built lazily and cached in static fields, so they are shared by every
	 * instance and built at most once per language.
	 */
	private static ArrayList<String> englishSubtitles = null;
	private static ArrayList<String> koreanSubtitles  = null;
	private static ArrayList<String>  chinaSubtitles1  = null;
	private static ArrayList<String>  chinaSubtitles2  = null;
	
	/**
	 * Picks the cache for the screen's language code: 2, 3 and 4 have their own lists, and any
	 * other value uses the English list. For example, language 3 yields the three base names with
	 * index 2 replaced by the China1 subtitle.
	 */
	private static ArrayList<String> getSubtitleList() {
		ArrayList<String> list;
		switch (Game2.getScreen().language) {
		case 2:
			list = koreanSubtitles;
			break;
		
		case 3:
			list = chinaSubtitles1;
			break;
		
		case 4:
			list = chinaSubtitles2;
			break;
			
		default:
			list = englishSubtitles;
			break;
		}
		
		// 未生成なら言語ごとのサブタイトル画像に差し替えたリストを作ってキャッシュする
		if (list == null) {
			// The names are copied into a new list, so the static titleImages array stays
			// unchanged and only index 2 differs.
			list = new ArrayList<String>();
			for (String name : titleImages) {
				list.add(name);
			}
			switch (Game2.getScreen().language) {
			case 2:
				list.set(2, "subtitle1_Korea.png");
				koreanSubtitles = list;
				break;
			
			case 3:
				list.set(2, "subtitle1_China1.png");
				chinaSubtitles1 = list;
				break;
			
			case 4:
				list.set(2, "subtitle1_China2.png");
				chinaSubtitles2 = list;
				break;
				
			default:
				list.set(2, "subtitle1_English.png");
				englishSubtitles = list;
				break;
			}
		}
		return list;
	}
	
	// コンストラクタ
	public TitleScene(BattleContext scene) {
		// setScene must run before menu.setGame, because setGame is passed the scene field that
		// setScene assigns.
		setScene(scene);
		menu = new AdventureBookScene();
		menu.setGame(this.scene);
		transition = Game2.createMessageWindow();
		pendingReset = false;
		
		for (int i=0; i<3; i++) {
			this.sprites[i] = null;
			this.shown[i] = false;
		}
		this.overlay = null;
		this.skipRequested = false;
	}
	
	// 初期化
	public void setScene(BattleContext argScene) {
		scene = argScene;
	}
	
	// 解放
	@Override
	public void release() {
		Log.d("Title", "release_OK");

		// Each reference is nulled after it is released, so a second call releases nothing again.
		if (menu != null) { SLFunc.release(menu); menu = null; }
		if (background != null) {
			SLFunc.release(background);
			background = null;
		}
		for (int i=0; i<3; i++) {
			if (sprites[i] != null) {
				SLFunc.release(sprites[i]);
				sprites[i] = null;
			}
		}
	}
	
	// 汎用的なリセット。画像類はクリアされるので要注意
	public void reset() {
		// Returns the machine to state 0, so the next update() runs the setup step again. It also
		// frees every sprite and the overlay, which must then be reloaded by the later steps.
		states[0] = 0;
		states[1] = 0;
		states[2] = 0;
		for (int i=0; i<3; i++) {
			// スプライト破棄
			if (sprites[i] != null) {
				SLFunc.release(sprites[i]);
				sprites[i] = null;
			}
			// 非表示に
			shown[i] = false;
		}
		waitTimer = 0;
		step = 0;
		if (overlay != null) { SLFunc.release(overlay); overlay = null; }
		skipRequested = false;

		// リセット
		resetSprites();
	}
	
	// スプライトの状態をリセットする
	public void resetSprites() {
		// Called at the start of every update(), so only the sprites placed during the current
		// frame end up shown. Each cell goes back to (0, 0).
		for (int i=0; i<3; i++) {
			shown[i] = false;
			cells[i].set(0.0f, 0.0f);
		}
		for (int i=0; i<2; i++) {
			done[i] = false;
		}
	}

	
	// スプライト座標の設定
	public void placeSprite(int spriteIndex, float px, float py) {
		// Only slots 0–2 exist; a larger index returns without effect.
		if (spriteIndex > 2) { return; }

		float zoom = 1.45f;						// ズーム比率
		int safeTop = (int) Game2.getScreen().offsetX;		// 必要なセーフエリアを確保
		// While states[0] is 5 or less, the 0.55 zoom is used. Example: px 60, py 100 and offsetX
		// 10 give (33, 65), because the safe offset is added after scaling.
		if (states[0] <= 5) zoom = 0.55f;					// まだタイトル演出中は強制的にズームOUTさせる
		// ズーム処理
		shown[spriteIndex] = true;
		cells[spriteIndex].set(px * zoom, py * zoom + safeTop);
	}
	
	// 縮小版配置
	public void placeSpriteSmall(int spriteIndex, float px, float py) {
		// Always uses the 0.55 scale, whatever the current state.
		if (spriteIndex <= 2) {
			int safeTop = (int) Game2.getScreen().offsetX;
			shown[spriteIndex] = true;
			cells[spriteIndex].set(px * 0.55f, safeTop + py * 0.55f);
		}
	}

	// 更新
	public void update() {
		// スプライトの状態を毎回クリア
		resetSprites();

		if (Game2.getScreen().offsetX != 0) {
		}

		// 汎用の停止用時間処理
		{
			// 待機
			waitTimer -= this.scene.frameCount;
			if (waitTimer < 0) { waitTimer = 0; }
		}
		
		// ■状態：タイトル画面0
		if (states[0] == 0) {
			// フェードイン準備
			if (pendingReset) {
				// The queued script runs once; state 5 then waits until the message window is no
				// longer active.
				transition.startScript(0, 6, 0, false);
				pendingReset = false;
			}
			
			states[0] = 5;
			Game2.getFader().setActive(false);
		}
		// ■状態：タイトル画面5（スクウェニロゴ）
		else if (states[0] == 5) {
			// メッセージ送りを待機
			if (!transition.active) {
				float scaledHeight = 26.95f;
				// The first term centers a height of 26.95 on the screen. Dividing by 0.55 undoes
				// the scale that placeSprite applies. Example: height 480 and offsetX 0 give
				// 226.525 / 0.55 = 411, and placeSprite maps that back to y 226.
				int centerY = (int) (((Game2.getScreen().height - scaledHeight) / 2.0f - Game2.getScreen().offsetX) / 0.55f);
				// セーブデータの有無に応じた分岐。あればロゴ演出を飛ばす
				boolean fadeIn = false;
				// With a save present, this fires once (skipRequested is then true) while the
				// sub-step is 20 or less. It jumps straight to sub-step 30 and starts the fader.
				if (scene.getSaveManager().hasSaveFile() || scene.getSaveManager().hasBackupFile()) {
					if (skipRequested == false && states[1] <= 20) {
						// ロゴ画像があれば作り直す
						if (sprites[0] != null) {
							SLFunc.release(sprites[0]);
							sprites[0] = null;
							// The logo is recreated only if a logo sprite was already loaded.
							sprites[0] = Sprite.create(scene.resourceFile.loadBitmap("squeni_logo.png"), 4);
							sprites[0].setVisible(true);
						}
						
						// フェード演出10より前なら待ち時間なしで進める
						if (states[1] < 10) { fadeIn = true; }
						
						skipRequested = true;
						startTime = 0;
						placeSprite(0, 60.0f, centerY);
						states[1] = 30;
						Game2.getFader().start(75, 0, true);
					}
				}
				
				// フェード演出0
				if (states[1] == 0) {
					states[1] = 10;
					waitTimer = 0;
				}
				// フェード演出10
				else if (states[1] == 10) {
					// タイマー待機
					if (this.waitTimer == 0) {
						// スクウェニロゴを読み込んでフェードイン
						if (sprites[0] != null) {
							SLFunc.release(sprites[0]);
							sprites[0] = null;
						}
						// The logo's display time is measured from startTime, which is set
						// together with this fade.
						sprites[0] = Sprite.create(scene.resourceFile.loadBitmap("squeni_logo.png"), 4);
						sprites[0].setVisible(true);
						
						Game2.getFader().start(-500, 0, true);
						
						states[1] = 20;
						startTime = SLFunc.getTime();
					}
				}
				// フェード演出20
				else if (states[1] == 20) {
					placeSprite(0, 60.0f, centerY);

					// フェード完了後、3.5秒経過かスキップで次のフェード演出25へ
					if ((Game2.getFader().finished == true) || (fadeIn == true)) {
						// Moves on only when the fade has finished and either 3500 ms have passed
						// since the logo loaded or a skip was requested.
						if (SLFunc.getTime()-startTime >= 3500 || skipRequested == true) {
							startTime = 0;
							waitTimer = 0;
							states[1] = 25;
						}
					}
				}
				// フェード演出25
				else if (states[1] == 25) {
					placeSprite(0, 60.0f, centerY);
					if (this.waitTimer == 0) {
						Game2.getFader().start(500, 0, true);

						states[1] = 30;
					}
				}
				// フェード演出30
				else if (states[1] == 30) {
					// Holds the logo until scene.ready turns false. It then frees the logo and
					// enters state 10 with both sub-counters at 0.
					if (scene.ready == false) {
						// ロゴ画像破棄
						if (sprites[0] != null) {
							SLFunc.release(sprites[0]);
							sprites[0] = null;
						}
						
						// タイトル選択画面へ
						states[0] = 10;
						states[1] = 0;
						states[2] = 0;
					}
					else {
						if (Game2.getFader().alpha != 240) {
							// The logo stays placed while the fader alpha is anything other than
							// 240.
							placeSprite(0, 60.0f, centerY);
						}						
					}
				}
			}
		}
		// ■状態：タイトル画面10（タイトル選択）
		else if (states[0] == 10) {
			float zoom = 0.55f;														// ズーム比率
			float scaledHeight = 26.95f;
			int centerY = (int) (((Game2.getScreen().height - scaledHeight) / 2.0f - Game2.getScreen().offsetX) / zoom);
			// セーブデータの有無に応じた分岐。あればスタッフ表示をスキップ
			if (scene.getSaveManager().hasSaveFile() || scene.getSaveManager().hasBackupFile()) {
				// Save-data shortcut: frees all slots, loads the three title images for the
				// current language, opens menu scene 1 and jumps to state 20, sub-step 40. If
				// sub-step 20 was already reached, alpha is set to 0 and no fade is started.
				if (skipRequested == false) {
					if (sprites[0] != null) { SLFunc.release(sprites[0]); sprites[0] = null;}
					if (sprites[1] != null) { SLFunc.release(sprites[1]); sprites[1] = null;}
					if (sprites[2] != null) { SLFunc.release(sprites[2]); sprites[2] = null;}
					
					// そのまま「冒険の書」に
					if (states[1] < 20) {
						// 基本ステップへ
						states[0] = 20;
						states[1] = 40;
						states[2] = 0;
						
						// 画像の動的ロード
						for (int index = 0; index < 3; index++) {
							if (sprites[index] != null) { SLFunc.release(sprites[index]); sprites[index] = null; }
							sprites[index] = Sprite.create(scene.resourceFile.loadBitmap(getSubtitleList().get(index)), 4);
							sprites[index].setVisible(true);
						}

						// フェード開始と同時に再描画
						scene.menuScene.open(1);
						Game2.getFader().start(75, 0, true);
					}
					// フェードを開始せずに「冒険の書」に
					else {
						// 基本ステップへ
						states[0] = 20;
						states[1] = 40;
						states[2] = 0;
						
						// 画像の動的ロード
						for (int index = 0; index < 3; index++) {
							if (sprites[index] != null) { SLFunc.release(sprites[index]); sprites[index] = null; }
							sprites[index] = Sprite.create(scene.resourceFile.loadBitmap(getSubtitleList().get(index)), 4);
							sprites[index].setVisible(true);
						}

						scene.menuScene.open(1);
						Game2.getFader().alpha = 0;
					}
					skipRequested = true;
					// Returning here skips the fader and message-window updates at the end of
					// update() for this frame.
					return;
				}
			}
			// セーブデータが無い場合はスタッフ名画像を順に表示
			
			// フェード演出0
			if (states[1] == 0) {
				// Starts the fades, disables the scene menu and records startTime for the 2700 ms
				// hold in sub-step 15.
				EffectPlayer.startFade(-500);
				// メニューは無効化
				scene.sceneMenu.setActive(false);

				Game2.getFader().start(-500, 0, true);

				states[1] = 10;
				this.waitTimer = 0;
				startTime = SLFunc.getTime();
				// スキップリクエストクリア
				skipRequested = false;
			}
			// フェード演出10
			else if (states[1] == 10) {
				// 画像破棄
				if (sprites[0] != null) {
					SLFunc.release(sprites[0]);
					sprites[0] = null;
				}
				// 画像差し替え
				{
					// スプライト読み込み
					sprites[0] = Sprite.create(scene.resourceFile.loadBitmap(staffImages[states[2]]), 4);
					sprites[0].setVisible(true);
					// 座標の計算
					centerY = (int) (((Game2.getScreen().height - sprites[0].getHeight() * zoom) / 2.0f - Game2.getScreen().offsetX) / zoom);
					placeSpriteSmall(0, (581.8182f-sprites[0].getWidth())/2.0f, centerY);
				}
				states[1] = 15;
			}
			// フェード演出15 表示待ち
			else if (states[1] == 15) {
				// 座標の計算
				centerY = (int) (((Game2.getScreen().height - sprites[0].getHeight() * zoom) / 2.0f - Game2.getScreen().offsetX) / zoom);
				placeSpriteSmall(0, (581.8182f-sprites[0].getWidth())/2.0f, centerY);
				
				if (SLFunc.getTime()-startTime >= 2700) {
					EffectPlayer.startFade(500);
					Game2.getFader().start(500, 0, true);

					states[1] = 20;
				}
			}
			// フェード演出20 2.7秒後
			else if (states[1] == 20) {
				// メニュー終了待ち
				if (states[1] == 20) {
					// After the menu reports done, the next staff image is shown while states[2] <
					// 2 and no skip was requested. Otherwise the machine enters state 20, at
					// sub-step 40 if a skip was requested and at 0 if not.
					if (scene.sceneMenu.done) {
						// 次の画像へ配置を繰り返す
						if (states[2] < 2 && skipRequested == false) {
							states[2]++;
							states[1] = 0;
						}
						else {
							// 次のステップへ
							states[0] = 20;
							states[1] = 0;
							states[2] = 0;
							if (skipRequested) { states[1] = 40; }
						}
					}
					else {
						// 座標の計算
						centerY = (int) (((Game2.getScreen().height - sprites[0].getHeight() * zoom) / 2.0f - Game2.getScreen().offsetX) / zoom);
						placeSpriteSmall(0, (581.8182f-sprites[0].getWidth())/2.0f, centerY);
					}
				}
			}
		}
		// ■状態：タイトル画面20（冒険の書画面）
		else if (states[0] == 20) {
			// 動的ロード
			if (states[1] < 40) {
				// Save-data entry into state 20 when an earlier sub-step was reached without a
				// skip: loads the images, restarts the menu and goes to sub-step 40.
				if ((scene.getSaveManager().hasSaveFile() || scene.getSaveManager().hasBackupFile()) && skipRequested == false) {
					// そのまま「冒険の書」に
					// 基本ステップへ
					states[0] = 20;
					states[1] = 40;
					states[2] = 0;

					// 画像の動的ロード
					for (int index = 0; index < 3; index++) {
						if (sprites[index] != null) { SLFunc.release(sprites[index]); sprites[index] = null; }
						sprites[index] = Sprite.create(scene.resourceFile.loadBitmap(getSubtitleList().get(index)), 4);
						sprites[index].setVisible(true);
					}

					menu.ready = false;
					scene.sceneMenu.setActive(false);
					menu.start();
					menu.dimmer.clear();
					
					skipRequested = false;
					Game2.getFader().setActive(false);
				}
			}
			
			// フェード演出0
			if (states[1] == 0) {
				// states[2] is reused here as a vertical scroll offset, starting at half the
				// screen height (240 for a height of 480).
				scene.menuScene.open(1);

				this.waitTimer = 0;
				startTime = SLFunc.getTime();
				states[1] = 10;
				scene.sceneMenu.setActive(false);
				// スキップリクエストクリア
				skipRequested = false;

				// 初期状態
				states[2] = (int) (Game2.getScreen().height / 2.0f);

				for (int index = 0; index < 3; index++) {
					// スプライト破棄
					if (sprites[index] != null) { SLFunc.release(sprites[index]); sprites[index] = null; }
					
					// メニューコマンドのロード
					sprites[index] = Sprite.create(scene.resourceFile.loadBitmap(getSubtitleList().get(index)), 4);
					sprites[index].setVisible(true);
				}
				Game2.getFader().setActive(false);
			}
			// フェード演出10
			else if (states[1] == 10) {
				if (this.waitTimer == 0) {
					if (sprites[1] != null) {
					}
					EffectPlayer.startFade(-1000);
					states[1] = 20;
				}
				// タイマーが回ったら解除
				else {
					// Once 11500 ms have passed, waitTimer is cleared so sub-step 20 can begin.
					if (SLFunc.getTime()-startTime >= 11500) { waitTimer = 0; startTime = 0; }
				}
			}
			// フェード演出20
			else if (states[1] == 20) {
				states[1] = 30;
				startTime = SLFunc.getTime();
				flag = 0;
			}
			// フェード演出30
			else if (states[1] == 30) {
				// Yの基準値を毎フレーム1ずつ減らし、0で止める
				{
					// The offset drops by 1 each frame. Sprite 0 sits at y 55 − s and sprite 1 at
					// 55 + s, so both reach y 55, the positions placeAllSprites uses, when s hits
					// 0. Example: s 240 puts them at −185 and 295 before scaling.
					states[2]--;
					if (states[2] < 0) { states[2] = 0; }
					
					placeSprite(0, 85, 55-states[2]);
					placeSprite(1, 14, states[2]+55);
				}

				// 11.5秒経過かつ基準値0で次の状態へ
				if (SLFunc.getTime()-startTime >= 11500 && states[2] == 0) {
					((Game)SLFunc.getActivity()).closeMenu();
					// Leaves only after both 11.5 s have passed and the scroll has finished.
					// states[2] = 10 marks the menu as started, for sub-step 40.
					states[1] = 40;
					
					menu.ready = false;
					menu.start();
					menu.dimmer.clear();
					menu.update();
					states[2] = 10;

					Game2.getFader().setActive(false);
				}
			}
			// フェード演出40
			else if (states[1] == 40) {
				// 通常メニューコマンドの描画
				placeAllSprites(1);

				// States[2] 0 means the menu has not been started yet, which is the case after the
				// save shortcut. It is started once, and the state then moves to 10.
				if (states[2] == 0) {
					((Game)SLFunc.getActivity()).closeMenu();
					
					menu.ready = false;
					menu.start();
					if (menu.dimmer != null) {
						menu.dimmer.clear();
					}
					menu.update();
					states[2] = 10;
					scene.sceneMenu.setActive(false);
				}
				// メニューコマンドの選択結果
				else if (states[2] == 10) {
					// Result 0 ends the title (state 999), and result 2 restarts the whole
					// sequence through reset(). Any other result keeps waiting.
					int menuResult = menu.update();
					if (menuResult == 0) {
						states[0] = 999;
					} else if (menuResult == 2) {
						reset();
					}
				}
				
				// When the scene manager's first state has a dialog that is no longer showing, the
				// machine moves to sub-step 50 and starts a fade.
				if (Game2.getSceneManager().states[0].dialog != null) {
					if (Game2.getSceneManager().states[0].dialog.isShowing() == false) {
						states[1] = 50;
						Game2.getFader().start(1000, 0, true);
					}
				}
			}
			// フェード演出50
			else if (states[1] == 50) {
				// Once the scene menu is done, the machine returns to the staff sequence in state
				// 10, clears the scene manager, closes the menu and frees its images.
				if (scene.sceneMenu.done) {
					states[0] = 10;
					states[1] = 0;
					states[2] = 0;

					Game2.getSceneManager().clear();
					Game2.getSceneManager().setMode(0);
					menu.close();
					
					menu.releaseImages();
				}
				// 通常メニューコマンドの描画
				else {
					placeAllSprites(1);
				}
			}
		}
		// ■状態：タイトル画面終了、リソース破棄
		else if (states[0] == 999) {
			// Frees all sprites before handing control back through finishTitle and setting the
			// scene state to 2.
			for (int i=0; i<3; i++) {
				if (sprites[i] != null) {
					SLFunc.release(sprites[i]);
					sprites[i] = null;
				}
			}
			((Game)SLFunc.getActivity()).finishTitle();

			scene.state = 2;
			Game2.getFader().start(-300, 0, false);
		}

		// フェード更新
		Game2.getFader().update();
		// メッセージウィンドウのタップ送り処理
		transition.onTapToAdvance(true);
		transition.update();
	}

	// 配置系を関数にまとめる
	public void placeAllSprites(int step) {
		// Fixed layout that matches where the scroll in sub-step 30 ends.
		placeSprite(0, 85, 55);
		placeSprite(1, 14, 55);
		placeSprite(2, 31, 109);
	}

	// 著作権表記の描画
	public void drawCopyright() {
		// The top line sits above the footer and the bottom margin. The three lines are 15 apart,
		// and a © mark is drawn before the first and third lines.
		int top = (int) (Game2.getScreen().height - Game2.getScreen().bottomMargin - FooterArea.getHeight());
		TextRenderer.setFontSize(9.0f);
		FontMetrics font = new FontMetrics(9.0f);
		float textWidth = SLFunc.measureText(copyrightLines[0], font);
		float markWidth = SLFunc.measureText("\u00a9", font);
		// Centers the mark plus the first line within a 320 width. Example: a text width of 280
		// and a mark width of 8 give left 16.
		float left = (320.0f - textWidth - markWidth) / 2.0f;
		TextRenderer.drawText("\u00a9", left, top);
		TextRenderer.drawText("\u00a9", left, top + 30);
		TextRenderer.drawText(copyrightLines[0], left + markWidth, top);
		TextRenderer.drawText(copyrightLines[1], left + markWidth, top + 15);
		TextRenderer.drawText(copyrightLines[2], left + markWidth, top + 30);
		SLFunc.release(font);
	}

	
	/**
	 * [0] is the top-level state, [1] the sub-step, and [2] an image index, scroll offset or menu
	 * flag, depending on the state.
	 */
	public int[] states = new int[3];
	public AdventureBookScene menu = null;
	public MessageWindow transition;
	// 次回開始時にスクリプトを実行するか
	public boolean pendingReset;

	/** 汎用処理停止用 */
	public int waitTimer;
	
	/**
	 * Time value from SLFunc.getTime, compared against the 2700, 3500 and 11500 ms holds.
	 */
	public long startTime;

	public int step;

	public int flag;
	
	// セル配置
	public Sprite[] sprites = new Sprite[3];
	public boolean[] shown = new boolean[3];
	/**
	 * Per-slot positions written by placeSprite and placeSpriteSmall and zeroed every frame; they
	 * apply only where the matching shown flag is true.
	 */
	public Vec2 cells[] = Vec2.createArray(3);
	public SLBitmap background;
	public Sprite overlay = null;
	// 強制メニュー移行リクエスト
	public boolean skipRequested = false;
	
	/**
	 * Cleared each frame by resetSprites.
	 */
	public boolean[] done = new boolean[2];
	public BattleContext scene;
	public String[] labels = new String[2];
	public Vec2[] texts = Vec2.createArray(2);
	public int[] counters = new int[2];
}
