/*
 * Turns the current key state into one step of player movement, provided the game is idle; setGame
 * must run before TouchJudg, because both methods read the game through mpGame.
 */
package com.valvirio.android_googleplay.dq2_gp;

public class Button
{
	public GameMain mpGame;

	public static final int BUTTON_LEN_MIN = 30;
	public static final int BUTTON_LEN_MAX = 120;

	public static final int BUTTON_BASEX = 100;
	public static final int BUTTON_BASEY = 380;

	public static final int MENU_BASEX = 20;
	public static final int MENU_BASEY = 410;

	public int ID = -1;

	public void setGame(GameMain game)
	{
		this.mpGame = game;
	};

	public void setMap(Map map)
	{
	};

	public void setMask(Mask mask)
	{
	};

	public void setChara(Player chara)
	{
	};

	public Button(int groupID)
	{
	};

	public void release()
	{
	};

	public void Touch()
	{
		// Only the four single-bit key values move the player, each with a second argument of 1;
		// for example ID 4 calls MoveChara(1, 1), and any other ID does nothing.
		switch ( this.ID ) {
		case 1: this.mpGame.mpChara.MoveChara( 2, 1 ); break;
		case 2: this.mpGame.mpChara.MoveChara( 3, 1 ); break;
		case 4: this.mpGame.mpChara.MoveChara( 1, 1 ); break;
		case 8: this.mpGame.mpChara.MoveChara( 0, 1 ); break;
		}
	};

	public void TouchJudg( int x, int y )
	{
		// No movement is taken while any map, menu, battle, event, message or mask activity is
		// running, while the player's wait counter is above zero, or while no key is held.
		if ( APP.mpMap().changedemoflg
		  || APP.mpCommand().flg
		  || APP.mpMap().mbRoofAnim
		  || APP.mpMap().mbChanging
		  || APP.mpMask().mbEnable
			|| APP.mpMap().mbMove
		  || APP.battle().flg
		  || APP.event().flg
		  || APP.mpMessage().flg
			|| APP.mpChara().wait > 0
		  || APP.mpCKeyView().getKeyState() == 0 ) {

			return;
		}

		int key = this.mpGame.mpCKeyView.getKeyState();
		switch ( key ) {
		case 1: case 2: case 4: case 8: {
			this.ID = key;
			this.Touch();
		} break;

		// A value other than the four single-bit keys, such as two bits held together, clears ID
		// to -1 and skips Touch.
		default: {
			this.ID = -1;
		} break;
		}
	};

}
