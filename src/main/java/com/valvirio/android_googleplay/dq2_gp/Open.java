/*
 * Runs the title and save-file screen as a state machine driven one frame at a time: after setApp
 * and set(), the host calls sync() every frame, and sync switches on proc[0] (with proc[1] and
 * proc[2] as sub-steps) to read the save slots, show the title menu, license text, file list,
 * new-file creation with name entry, display speed and volume, deletion and the closing fade.
 * Drawing methods fill the shared mpUi slot array with controls parented to mpBackUi, which
 * setBackSize tears down and rebuilds for each layout. checkSelect turns a tapped slot into
 * miSelect for sync to act on. initUi builds the long-lived back button, dim overlay, name input
 * and license views once. sync returns flg: 1 while running, 0 once a file is chosen and the fade
 * has ended, 2 after leaving through state 1000.
 */
package com.valvirio.android_googleplay.dq2_gp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLSystem;
import com.valvirio.android_googleplay.lib.SLVec2;

import java.io.UnsupportedEncodingException;

/**
 * Owns every view it creates and frees them through SLFunc.ObjRelease in release(), deleteUiAll()
 * and deleteBaseUi(); callers must call setApp before set(), and set() before the first sync().
 */
public class Open extends SLObject
{
	/**
	 * Value that setMenuType always stores in menutype; it is also the row of open_cmd_tbl that
	 * drawMenu reads, and row 4 has a button only in column 0.
	 */
	public static final int TYTLE_MENU			= 4;
	public static final int TYTLE_LOG			= 2;
	public static final int TYTLE_LICENSE		= 5;
	public static final int TYTLE_OFFICIAL		= 6;
	/**
	 * Size of mpUi, so every slot index written by the drawing methods must stay below 20.
	 */
	public static final int OPEN_UI			= 20;	//管理UI個数
	/**
	 * First mpUi slot of the three save-file buttons; sync subtracts it from miSelect to get the
	 * file number, so slot 11 means file 1.
	 */
	public static final int FILEBASE_OFS		= 10;
	public static final int FILELEVEL_OFS		= 16;
	/**
	 * First mpUi slot of the name labels that drawFile nests inside each existing file's button
	 * (slots 13 to 15, written there as 13+no).
	 */
	public static final int FILENAME_OFS		= 13;
	public static final int SAVE_DUMMY			= 0;
	/**
	 * Vertical shift added only by setBackSize case 3 (TYPE_UPPER), which moves the title-menu
	 * panel 75 units above the position case 0 would give it.
	 */
	public static final int BACK_TITLE_Y		= -75;
	public static final int BACK_H2_HOSEI		= 30;
	/**
	 * Width of the list buttons; they are placed at the panel's half width minus 130, which is
	 * half of 260, so each button is centred horizontally.
	 */
	public static final int T_UI_WIDTH			= 260;

	/**
	 * Identifiers that GetTitleStr turns into text; most map to a getTextEx id, while
	 * T_STR_LICENSE reads titleStr at its own index.
	 */
	private static class title_num
	{
		public static final int T_STR_BOUKEN	= 0;
		public static final int T_STR_TUKURU	= 1;
		public static final int T_STR_DELETE	= 2;
		public static final int T_STR_UTSUSU	= 3;
		public static final int T_STR_OSOI      = 12;
		public static final int T_STR_HAYAI		= 11;
		public static final int T_STR_BATTLE	= 4;
		public static final int T_STR_NEIRO		= 5;
		public static final int T_STR_THUDAN    = 6;
		public static final int T_STR_AUTO      = 7;
		public static final int T_STR_SPEED		= 10;
		public static final int T_STR_ONNA		= 9;
		public static final int T_STR_OTOKO     = 8;
		public static final int T_STR_LICENSE   = 13;	// ライセンス
	};

	/**
	 * make_type values passed through createCtrlUi to CCtrlView.setParam; the code uses
	 * TYPE_SCROLL for tappable list buttons and TYPE_NORMALUI for labels.
	 */
	public static class CtrlUiType
	{
		public static final int TYPE_HIDE		= 0;
		public static final int TYPE_NORMALUI		= 1;
		public static final int TYPE_SCROLL		= 2;
		public static final int TYPE_MESSAGE		= 3;
		public static final int TYPE_PRICE			= 4;
	};

	/**
	 * Values used both as the size param of createCtrlUi and as the layout number of setBackSize;
	 * only 0 to 4 have a layout there, so TYPE_LICENSE (5) falls into its default branch.
	 */
	public static class sizetype
	{
		public static final int TYPE_NORMAL	= 0;
		public static final int TYPE_LARGE		= 1;
		public static final int TYPE_SETTING	= 2;
		public static final int TYPE_UPPER		= 3;
		public static final int TYPE_SETTING2	= 4;
		public static final int TYPE_LICENSE	= 5;
	}
	/**
	 * Result returned by sync(): set() makes it 1, state 999 sets 0 after the fade ends, and state
	 * 1000 sets 2.
	 */
	public int				flg;
	/**
	 * Message window taken from app.title.message in set(); most sync states do nothing while its
	 * flg is true, so input is ignored until the message closes.
	 */
	public Message 			message;
	/**
	 * Only id[0] is used: the tapped slot (state 50) or the command read from open_cmd_tbl (state
	 * 110).
	 */
	public int 				id[]        = new int[5];
	/**
	 * Filled by setFileMenu with the numbers of existing files, in slot order, padded with -1;
	 * tblcnt counts the valid entries.
	 */
	public int 				tbl[]       = new int[3];
	/**
	 * Filled by setClearFileMenu with the numbers of empty files, padded with -1; tblcnt2 counts
	 * them and drawClearFile draws them.
	 */
	public int 				tbl2[]      = new int[3];
	public int 				tblcnt;
	public int 				tblcnt2;

	/**
	 * proc[0] is the main sync state, proc[1] the step within it, and proc[2] a frame countdown
	 * used only while state 10 scans the files.
	 */
	public int 				proc[]      = new int[5];
	public int 				namebufcnt;
	public int 				labeldispno;
	public int 				menutype;
	/**
	 * Existence of each save slot; state 10 fills indexes 0 to 3, state 100 refreshes 0 to 2, and
	 * setFileMenu and setClearFileMenu read 0 to 2.
	 */
	public boolean 			file[]      = new boolean[4];

	public String 			namechar;
	/**
	 * Chooses which of the two nametbl tables drawNameBar indexes; sync resets it to 0 whenever
	 * name entry starts.
	 */
	public int 				namesel;

	public int[][]      namebuf     = new int[2][4];
	public String       name;
	public String       sName;

	public int 				miSelect;					// 選択メニューインデックス
	public int 				miActive;					// アクティブ
	public int				miMode;

	public int 				miBackType;					// 背景画像タイプ

	/**
	 * Slot layout used by the draw methods: 0 to 7 speed or volume buttons, 0 to 5 title-menu
	 * entries, 2 the drawLog heading, 10 to 12 file buttons, 13 to 16 name labels or volume
	 * captions. A slot is released before it is reused so a view is never leaked by overwriting.
	 */
	CCtrlView[] mpUi   = new CCtrlView[OPEN_UI];		// コントロールビュー（ボタン用）

	private static final String 	tempMessage_str   = "";
    /**
     * Read only by GetTitleStr for T_STR_LICENSE, which indexes it with 13.
     */
    private static final String[] titleStr =
    {
    	"",								//   0
    	"冒険の書をつくる" ,				//   1
    	"冒険の書を消す" ,				//   2
    	"冒険の書を移す" ,				//   3
    	"バトルメッセージのはやさ" ,		//   4
    	"たびのねいろ" ,					//   5
    	"中断した冒険をする" ,			//   6
    	"オートセーブから再開する",		//   7
    	"",								//	 8
    	"",								//	 9
    	"ひょうじそくど",				//  10
    	"",								//  11
    	"",								//  12
    	"",								//	13
    	"",								//	14
    	"",								//	15
    	"",								//	16
    	"",								//  17
    	"",								//  18
    	"",								//  19
    	"",								//	20
    	"",								//	21
    	"" 								//	22
	};
	/**
	 * Pairs a group of kana variants with an int flag; checkNameNum searches the moji arrays and
	 * returns the flag of the entry that holds the character.
	 */
	private static class NameTable
	{
		public NameTable( final char[] moji_,int flg_ )
		{
			moji = moji_;
			flg  = flg_;
		}
		public char[] moji;
		public int flg;
	};
    /**
     * Two tables of 60 entries each, laid out in groups of ten; getNamePosX and getNamePosY place
     * entry n on a 15-column grid, so 60 entries fill four rows. namesel selects the table.
     */
    private static NameTable nametbl[][] = {
	{
		new NameTable( new char[]{     }                             , 11 ),
		new NameTable( new char[]{     }                             , 12 ),
		new NameTable( new char[]{     }                             , 13 ),
		new NameTable( new char[]{     }                             , 14 ),
		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{ 'は','ば','ぱ',}                 ,  4 ),
		new NameTable( new char[]{ 'ひ','び','ぴ',}                 ,  5 ),
		new NameTable( new char[]{ 'ふ','ぶ','ぷ',}                 ,  6 ),
		new NameTable( new char[]{ 'へ','べ','ぺ',}                 ,  7 ),
		new NameTable( new char[]{ 'ほ','ぼ','ぽ',}                 ,  8 ),

		new NameTable( new char[]{     }                             , 11 ),
		new NameTable( new char[]{     }                             , 12 ),
		new NameTable( new char[]{     }                             , 13 ),
		new NameTable( new char[]{     }                             , 14 ),
		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{ 'か','が',}                       ,  0 ),
		new NameTable( new char[]{ 'き','ぎ',}                       ,  1 ),
		new NameTable( new char[]{ 'く','ぐ',}                       ,  2 ),
		new NameTable( new char[]{ 'け','げ',}                       ,  3 ),
		new NameTable( new char[]{ 'こ','ご',}                       ,  4 ),

		new NameTable( new char[]{     }                             ,  9 ),
		new NameTable( new char[]{     }                             , 10 ),
		new NameTable( new char[]{     }                             , 11 ),
		new NameTable( new char[]{     }                             , 12 ),
		new NameTable( new char[]{     }                             , 13 ),
		new NameTable( new char[]{     }                             , 10 ),
		new NameTable( new char[]{     }                             , 11 ),
		new NameTable( new char[]{     }                             , 12 ),
		new NameTable( new char[]{     }                             , -1 ),
		new NameTable( new char[]{     }                             , -2 ),

		new NameTable( new char[]{ 'さ','ざ',}                       ,  5 ),
		new NameTable( new char[]{ 'し','じ',}                       ,  6 ),
		new NameTable( new char[]{ 'す','ず',}                       ,  7 ),
		new NameTable( new char[]{ 'せ','ぜ',}                       ,  8 ),
		new NameTable( new char[]{ 'そ','ぞ',}                       ,  9 ),
		new NameTable( new char[]{     }                             , 14 ),
		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{     }                             ,  0 ),

		new NameTable( new char[]{ 'た','だ',}                       , 10 ),
		new NameTable( new char[]{ 'ち','ぢ',}                       , 11 ),
		new NameTable( new char[]{ 'つ','づ',}                       , 12 ),
		new NameTable( new char[]{ 'て','で',}                       , 13 ),
		new NameTable( new char[]{ 'と','ど',}                       , 14 ),
		new NameTable( new char[]{     }                             ,  1 ),
		new NameTable( new char[]{     }                             ,  2 ),
		new NameTable( new char[]{     }                             ,  3 ),
		new NameTable( new char[]{     }                             ,  4 ),
		new NameTable( new char[]{     }                             ,  5 ),

		new NameTable( new char[]{     }                             , 15 ),
		new NameTable( new char[]{     }                             ,  0 ),
		new NameTable( new char[]{     }                             ,  1 ),
		new NameTable( new char[]{     }                             ,  2 ),
		new NameTable( new char[]{     }                             ,  3 ),
		new NameTable( new char[]{     }                             ,  6 ),
		new NameTable( new char[]{     }                             ,  7 ),
		new NameTable( new char[]{     }                             ,  8 ),
		new NameTable( new char[]{     }                             ,  9 ),
		new NameTable( new char[]{     }                             ,  3 )
	},
	{
			new NameTable( new char[]{     }                             , 13 ),
			new NameTable( new char[]{     }                             , 14 ),
			new NameTable( new char[]{     }                             , 15 ),
			new NameTable( new char[]{     }                             ,  0 ),
			new NameTable( new char[]{     }                             ,  1 ),
			new NameTable( new char[]{ 'ハ','バ','パ',}                 ,  6 ),
			new NameTable( new char[]{ 'ヒ','ビ','ピ',}                 ,  7 ),
			new NameTable( new char[]{ 'フ','ブ','プ',}                 ,  8 ),
			new NameTable( new char[]{ 'ヘ','ベ','ペ',}                 ,  9 ),
			new NameTable( new char[]{ 'ホ','ボ','ポ',}                 , 10 ),

			new NameTable( new char[]{     }                             , 13 ),
			new NameTable( new char[]{     }                             , 14 ),
			new NameTable( new char[]{     }                             , 15 ),
			new NameTable( new char[]{     }                             ,  0 ),
			new NameTable( new char[]{     }                             ,  1 ),
			new NameTable( new char[]{ 'カ','ガ',}                       ,  2 ),
			new NameTable( new char[]{ 'キ','ギ',}                       ,  3 ),
			new NameTable( new char[]{ 'ク','グ',}                       ,  4 ),
			new NameTable( new char[]{ 'ケ','ゲ',}                       ,  5 ),
			new NameTable( new char[]{ 'コ','ゴ',}                       ,  6 ),

			new NameTable( new char[]{     }                             , 11 ),
			new NameTable( new char[]{     }                             , 12 ),
			new NameTable( new char[]{     }                             , 13 ),
			new NameTable( new char[]{     }                             , 14 ),
			new NameTable( new char[]{     }                             , 15 ),
			new NameTable( new char[]{     }                             , 12 ),
			new NameTable( new char[]{     }                             , 13 ),
			new NameTable( new char[]{     }                             , 14 ),
			new NameTable( new char[]{     }                             , -1 ),
			new NameTable( new char[]{     }                             , -2 ),

			new NameTable( new char[]{ 'サ','ザ',}                       ,  7 ),
			new NameTable( new char[]{ 'シ','ジ',}                       ,  8 ),
			new NameTable( new char[]{ 'ス','ズ',}                       ,  9 ),
			new NameTable( new char[]{ 'セ','ゼ',}                       , 10 ),
			new NameTable( new char[]{ 'ソ','ゾ',}                       , 11 ),
			new NameTable( new char[]{     }                             ,  0 ),
			new NameTable( new char[]{     }                             , 15 ),
			new NameTable( new char[]{     }                             ,  1 ),
			new NameTable( new char[]{     }                             , 15 ),
			new NameTable( new char[]{     }                             ,  2 ),

			new NameTable( new char[]{ 'タ','ダ',}                       , 12 ),
			new NameTable( new char[]{ 'チ','ヂ',}                       , 13 ),
			new NameTable( new char[]{ 'ツ','ヅ',}                       , 14 ),
			new NameTable( new char[]{ 'テ','デ',}                       , 15 ),
			new NameTable( new char[]{ 'ト','ド',}                       ,  0 ),
			new NameTable( new char[]{     }                             ,  3 ),
			new NameTable( new char[]{     }                             ,  4 ),
			new NameTable( new char[]{     }                             ,  5 ),
			new NameTable( new char[]{     }                             ,  6 ),
			new NameTable( new char[]{     }                             ,  7 ),

			new NameTable( new char[]{     }                             ,  1 ),
			new NameTable( new char[]{     }                             ,  2 ),
			new NameTable( new char[]{     }                             ,  3 ),
			new NameTable( new char[]{     }                             ,  4 ),
			new NameTable( new char[]{     }                             ,  5 ),
			new NameTable( new char[]{     }                             ,  8 ),
			new NameTable( new char[]{     }                             ,  9 ),
			new NameTable( new char[]{     }                             , 10 ),
			new NameTable( new char[]{     }                             , 11 ),
			new NameTable( new char[]{     }                             ,  3 )
		}
	};

	/**
	 * Twelve entries that checkNgName compares whole names against; a name equal to any of them is
	 * refused in the name-entry step of state 400.
	 */
	private static final String ng_name[] = {""
											,""
											,""
											,""
											,""
											,""
											,""
											,""
											,""
											,""
											,""
											,""
										};

	/**
	 * Leaves every view reference null; none is built until set() runs initUi.
	 */
	public Open()
	{
		mpCancelView	= null;
		for( int i=0; i<mpUi.length; i++ )
		{
			mpUi[i] = null;
		}
		mpNameInput = null;
		mpNameBase  = null;
		mpKetteiUi  = null;

		mpRect		= null;
	};

	/**
	 * Frees each owned view that is non-null and nulls the field, so calling it twice is harmless.
	 */
	@Override
	public void release()
	{
		Log.d( "Open", "release_OK" );

		if( mpCancelView != null )
		{
			SLFunc.ObjRelease( mpCancelView );
			mpCancelView = null;
		}
		for( int i=0; i<mpUi.length; i++ )
		{
			if( mpUi[i] != null )
			{
				SLFunc.ObjRelease( mpUi[i] );
				mpUi[i] = null;
			}
		}
		if( mpKetteiUi != null )
		{
			SLFunc.ObjRelease( mpKetteiUi );
			mpKetteiUi = null;
		}
		if( mpBackUi != null )
		{
			SLFunc.ObjRelease( mpBackUi );
			mpBackUi = null;
		}
		if( mpModoruUi != null )
		{
			SLFunc.ObjRelease( mpModoruUi );
			mpModoruUi = null;
		}
		if( mpNameInput != null )
		{
			SLFunc.ObjRelease( mpNameInput );
			mpNameInput = null;
		}
		if( mpNameBase != null )
		{
			SLFunc.ObjRelease( mpNameBase );
			mpNameBase = null;
		}
		if( mpRect != null )
		{
			SLFunc.ObjRelease( mpRect );
			mpRect = null;
		}
	};

//---------------------------------------------------------------------------
//
//	内部関数定義
//
//---------------------------------------------------------------------------

	public int getNamePosX(int num)
	{
		// Maps an entry index to an x offset on a 15-column grid with a one-cell gap after columns
		// 4 and 9; for num 23 the column is 8, which becomes 9 and gives 108, and num 12 becomes
		// 14 and gives 168.
		int tmp = num%15;

		if( tmp >= 10 )
		    tmp += 2;
	    else
	    if( tmp >= 5 )
	        tmp += 1;

		// Each column is 12 units wide, so the widest result is column 16 at 192.
		return tmp*12;
	};
	/**
	 * Rows are 20 units tall; num 23 is in row 1 and gives 20.
	 */
	public int getNamePosY( int num )
	{
		return (num/15)*20;
	};
	public void drawNameBar(int num)
	{
		int nPosX;
		int nPosY;

		// Offsets the grid position by 18 across and 91 down to get the entry's screen position.
		nPosX = getNamePosX( num )+18;
		nPosY = getNamePosY( num )+91;

		if( nametbl[namesel][num].flg == -10 )
		{
		}
		else
		if( nametbl[namesel][num].flg >= -10 )
		{
		}
	};

	// 文字が属する名前テーブルのフラグを返す（見つからなければ０）
	public int checkNameNum( char c )
	{
		// Searches table 0 before table 1 and returns on the first match, so a character present
		// in both gets table 0's flag; since 0 is also a real flag in the tables, a 0 result does
		// not prove the character was absent.
		for( int i=0; i<nametbl.length; i++ )
		{
			for( int j=0; j<nametbl[i].length; j++ )
			{
				for( int k=0; k<nametbl[i][j].moji.length; k++ )
				{
					if( c == nametbl[i][j].moji[k] )
						return nametbl[i][j].flg;
				}
			}
		}
		return 0;
	};

	// ＮＧ名に一致すれば false
	public boolean checkNgName( String str )
	{
		// Returns false as soon as str equals any of the 12 ng_name entries; a null str would
		// throw inside equals only if an entry were null, which none is.
		for( int i=0; i<12; i++ )
		{
			for( int j=0; j<10; j++ )
			{
				if( ng_name[i].equals( str ) )
					return false;
			}
		}
		return true;
	};

	/**
	 * Precondition: mpRect must already exist, because the dim overlay is shown on every call.
	 */
	public void checkSelect()
	{
		mpRect.visible();
		// Scans slots in index order and stops at the first selected one, so when two controls
		// report selection the lower slot wins and miSelect keeps it; miSelect is not reset here
		// when nothing is selected.
		for( int i=0; i<OPEN_UI; i++ )
		{
			if( (mpUi[i] != null) && (mpUi[i].getCtrlView() != null) )
			{
				// Plays sound effect 41 for each slot touched this frame, but only for slots
				// checked before the loop returns on a selection.
				if( mpUi[i].getCtrlView().isTouchTrig() )
				{
					app.sound.setSe( 41, 5 );
				}
				if( mpUi[i].getCtrlView().isSelect() )
				{
					miSelect = i;
					return;
				}
				if( mpUi[i].getCtrlView().isSelect() )
				{
					miActive = i;
					return;
				}
			}
		}
	};

//---------------------------------------------------------------------------
//
//	設定関数
//	in  : app : アプリ本体
//---------------------------------------------------------------------------

	public void setApp( Dq2 app )
	{
		// Must be called before set(), since set() and initUi read app.title, app.mpCommand and
		// app.registView.
		this.app = app;
	};

//---------------------------------------------------------------------------
//
//	初期化
//
//---------------------------------------------------------------------------

	public void set()
	{
		// Restarts the state machine at state 0, so the next sync() initializes the message and
		// rereads the save data.
		flg         = 1;
		proc[0]     = 0;
		proc[1]     = 0;
		proc[2]     = 0;
		labeldispno = -1;
		// The message window is shared with app.title rather than created here, so its state
		// carries over between the two screens.
		message     = app.title.message;

		// Tears down per-screen controls first and then the base panels, so initUi never registers
		// a second copy of a view that is still alive.
		deleteUiAll();			// 全てのＵＩを破棄する
		deleteBaseUi();
		initUi();
		// -1 means nothing tapped; sync checks this before acting on a selection.
		miSelect  = -1;
		miActive  = -1;
	};

	/**
	 * Scrolling license text built by initUi from ste and hosted inside mpLicenseBase, which is
	 * registered at layer 1 only while state 75 is showing it.
	 */
	public CLicenseView   		mpLicenseView;
	public CCtrlView			mpLicenseBase;
	/**
	 * Icon drawn inside the back button mpModoruUi; it is released separately in release().
	 */
	SLImageView					mpCancelView;

	/**
	 * One row per license line: the first string holds three numbers separated by "/" (font size,
	 * line type, colour choice) and the second the text. The row whose text is "<END" ends the
	 * table, and initUi's loop relies on it to stop, so any new row must go before it.
	 */
	private static final String[][] ste =
		{{"14/1/0" ,"Android Support Library"},
		 {"14/1/0" ,"/ Android SDK Terms and Conditions,"},
		 {"14/1/0" ,"Apache License 2.0"},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,"Support Library"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/tools/support-library/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Android SDK"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Terms and Conditions"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/terms.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Copyright (c) 2005-2008, The Android Open Source Project"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."},
		 {"14/1/0" ,"You may obtain a copy of the License at"},
		 {"14/1/0" ,""},
		 {"12/1/0" ,"http://www.apache.org/licenses"},
		 {"12/1/0" ,"/LICENSE-2.0"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."},
		 {"14/1/0" ,"See the License for the specific language governing permissions and limitations under the License."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Google Cloud Messaging for Android Library"},
		 {"14/1/0" ," / Android SDK Terms and Conditions, Apache License 2.0"},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,"Google Cloud Messaging for Android Library"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/google/gcm/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Android SDK"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Terms and Conditions"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/terms.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Copyright 2012 Google Inc."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."},
		 {"14/1/0" ,"You may obtain a copy of the License at"},
		 {"14/1/0" ,""},
		 {"12/1/0" ,"http://www.apache.org/licenses"},
		 {"12/1/0" ,"/LICENSE-2.0"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."},
		 {"14/1/0" ,"See the License for the specific language governing permissions and limitations under the License."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Google Play Billing Library"},
		 {"14/1/0" ," / Android SDK Terms and Conditions, Apache License 2.0"},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,"Google Play In-app Billing"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/google/play/billing/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Android SDK"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/index.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Terms and Conditions"},
		 {"12/1/0" ,"http://developer.android.com"},
		 {"12/1/0" ,"/sdk/terms.html"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Copyright (C) 2012 The Android Open Source Project"},
		 {"14/1/0" ,"Copyright (C) 2012 Google Inc. All Rights Reserved."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"},
		 {"14/1/0" ,""},
		 {"12/1/0" ,"http://www.apache.org/licenses"},
		 {"12/1/0" ,"/LICENSE-2.0"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Google Play Billing Library SubComponent:"},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,"Base64.java (Google) / Apache License 2.0"},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,"Copyright 2002, Google, Inc."},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"},
		 {"14/1/0" ,""},
		 {"12/1/0" ,"http://www.apache.org/licenses"},
		 {"12/1/0" ,"/LICENSE-2.0"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."},
		 {"14/1/0" ,"-----------------------------------------"},
		 {"14/1/0" ,""},
		 {"14/1/0" ,"<END"}};


	/**
	 * Replaces slot 2 with a large heading centred on the panel; mode is miMode, so 0, 1 and 2
	 * show the texts GetTitleStr gives for ids 0, 1 and 2.
	 */
	public void drawLog( int mode )
	{
		int nPosY =  0;
		// The heading sits at y 12 on layout 0 and at 107 on any other layout, which clears the
		// file list that drawFile shifts down by 110 on layout 1.
		if( miBackType == 0 )
		    nPosY =  12;
		else
			nPosY =  107;
		if( mpUi[2] != null )
		{
			SLFunc.ObjRelease( mpUi[2] );
			mpUi[2] = null;
		}
	    // parentKind 1 makes the heading a child of mpBackUi, so mpBackUi must exist when this
	    // runs.
	    mpUi[2] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
	    					   ,sizetype.TYPE_LARGE
	                           ,mpBackUi.getSize().x/2
	                           ,nPosY
	                           ,0
	                           ,0
	                           ,GetTitleStr( mode )
	                           ,1
	                           ,false );
	};
	public void setGrayAll( boolean flg )
	{
	};

	/**
	 * Name-entry widget built in initUi and placed inside mpNameBase, a control with no parent
	 * that sync registers at layer 1 when naming starts and removes with removeFromParent when
	 * naming ends.
	 */
	CNameInput             mpNameInput;
	CCtrlView 			   mpNameBase;
	/**
	 * Decide button on the speed and volume screens; it is attached to mpBackUi and freed by
	 * deleteUiAll with the other per-screen controls.
	 */
	CCtrlView              mpKetteiUi;

	/**
	 * Counts the existing files among 0 to 2, yet menutype is set to TYTLE_MENU whatever that
	 * count is.
	 */
	public void setMenuType()
	{
		// メニュー種類設定
		int num = 0;
		for(int i=0; i<3; i++ )
		{
			if( app.datafile.checkfile( i ) == 1 )
				num ++;
		}
		menutype = TYTLE_MENU;
	};

	/**
	 * Rows are indexed by menutype and columns by button slot; -1 means no button in that slot. A
	 * non-negative value is both the message id for the button text and the command that state 110
	 * turns into a next state (0 to 200, 1 to 300, 2 to 400, 3 to 500, 4 to 600, anything else to
	 * 700).
	 */
	private static final int open_cmd_tbl[][] =
	{
			{ 2, -1,-1,-1,-1,-1 },
			{ 0, 1, 5, 4, -1,-1 },
			{ 0, 3, 4, -1,-1,-1 },
			{ 4, -1,-1,-1,-1,-1 },
			{ 0, -1,-1,-1,-1,-1 }
	};

	// セットタイプのエレメントサイズ
	private static final int open_cmd_size[] =
	{
		 1,4,	6
	};

	/**
	 * Guards initUi so its body runs only while this is false; it becomes true at the end of the
	 * first run.
	 */
	public boolean initflg = false;
	/**
	 * Host application object; this class reaches sound, data files, touch input and view
	 * registration through it as well as through the static APP accessors.
	 */
	public Dq2 app;
	/**
	 * Current content panel and parent of most controls; setBackSize releases and recreates it for
	 * each layout, and leaves it null for an unknown layout.
	 */
	CUIView mpBackUi     	= null;
	/**
	 * Back button polled with isSelect in almost every sync state, usually together with the
	 * hardware back key.
	 */
	CUIView mpModoruUi     = null;
	/**
	 * Semi-transparent full-screen dim layer; sync raises its priority while a message is open,
	 * and it is shown or hidden around the menus.
	 */
	SLRectView mpRect;

//---------------------------------------------------------------------------
//
//	初期化
//
//---------------------------------------------------------------------------
	public void initUi()
	{
		// Everything built below lives across screens; each field is released first when not null
		// so a repeated build never leaks the earlier view.
		if( !initflg )
		{
			if (mpModoruUi != null)
			{
				SLFunc.ObjRelease(mpModoruUi);
				mpModoruUi = null;
			}
			// Puts the back button in the bottom-right corner of a 320 by 480 layout: x is 320
			// minus its width and y is 480 minus its height, then moved down by DISP_Y.
			float fx = 320 - APP.v().BACK_VIEW_W;
			float fy = (480 - APP.v().BACK_VIEW_H);
			mpModoruUi = createUi(fx
					, APP.v().DISP_Y + fy, APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H, "", false, 1);
			// Priority 2 keeps the back button above the other views that are registered at layer
			// 0.
			mpModoruUi.setPriority(2);
			mpCancelView = new SLImageView();
			// Uses only the left half of the cancel image (width divided by 2) at full height.
			mpCancelView.setImage(app.mpCommand.mpCancel, 0, 0, app.mpCommand.mpCancel.getWidth() / 2, app.mpCommand.mpCancel.getHeight());
			mpCancelView.setOffsetType(0);
			// Places the icon at the midpoint of the back button's size.
			mpCancelView.setPos(mpModoruUi.getSize().x / 2, mpModoruUi.getSize().y / 2);
			mpModoruUi.addChild(mpCancelView);
			if( mpBackUi != null )
			{
				SLFunc.ObjRelease( mpBackUi );
				mpBackUi = null;
			}
			// This first panel does not last: setBackSize(TYPE_NORMAL) just below releases it and
			// builds the layout-0 panel in its place.
			mpBackUi = createUi( 0
			        			 , 480 - APP.v().BACK_VIEW_H - APP.v().BACK_H2
						         , 320
						         , APP.v().BACK_H2
							 	 , ""
							 	 , false, 0 );
			mpBackUi.setPageMax(2, 0 , 0);
			mpBackUi.setPageMax(1, 0, 0);
			setBackSize(sizetype.TYPE_NORMAL);
			// The back button starts hidden; drawMenu and drawFile make it visible on the screens
			// that need it.
			app.registView( 0, mpModoruUi );
			mpModoruUi.hide();
			mpBackUi.setTouchAction( false );
			mpBackUi.getFrameView().hide();

			if( mpNameInput != null )
			{
				SLFunc.ObjRelease( mpNameInput );
				mpNameInput = null;
			}
			if( mpNameBase != null )
			{
				SLFunc.ObjRelease( mpNameBase );
				mpNameBase = null;
			}
			mpNameInput = new CNameInput();
			// LANGAUGE 0 initializes the name input with 4 and any other value with 8; the same
			// split recurs wherever the input is reset.
			if(APP.v().LANGAUGE == 0)
			{
				mpNameInput.initialize( 4 );
			}
			else
			{
				mpNameInput.initialize( 8 );
			}
			// int parentKind 0 leaves this container without a parent; it only appears when sync
			// registers it at layer 1 for name entry.
			mpNameBase = createCtrlUi( CtrlUiType.TYPE_NORMALUI
					                  ,sizetype.TYPE_NORMAL
					                  ,0        ,APP.v().DISP_Y
					                  ,0		,0
							          ,""
							          ,0
							          ,true );
			mpNameBase.addChildSub( mpNameInput );

			if( mpLicenseView != null )
			{
				SLFunc.ObjRelease( mpLicenseView );
				mpLicenseView = null;
			}
			if( mpLicenseBase != null )
			{
				SLFunc.ObjRelease( mpLicenseBase );
				mpLicenseBase = null;
			}
			// The license view is filled line by line from ste before being put into its own
			// parentless container, which state 50 registers when the license entry is tapped.
			mpLicenseView = new CLicenseView();
			mpLicenseView.initialize( 4 );
			// 各行は "フォントサイズ/種別/色" と本文の組
			for( int i=0; !ste[i][1].equals( "<END" ); i ++ )
			{
				// Splits the format field, so "12/1/0" gives font size 12, line type 1 and colour
				// choice 0.
				String[] retmp = ste[i][0].split( "/" );
				int fontSize  = GameSys.strtoval( retmp[0] );
				int lineType  = GameSys.strtoval( retmp[1] );
				int colorType = GameSys.strtoval( retmp[2] );
			    // Text is passed through getConvLFString with the default font and width 240 (320
			    // minus 80); colour choice 0 gives 0xFFFFFFFF and any other value 0x3333FFFF.
			    mpLicenseView.addTextEx( Main_Function.getConvLFString( ste[i][1],APP.DefaultFont(),(float)(320-80) ),fontSize,lineType,colorType==0?0xFFFFFFFF:0x3333FFFF );
			}

			mpLicenseBase = new CCtrlView();
			// Like mpNameBase, this container has no parent and touch enabled.
			mpLicenseBase = createCtrlUi( CtrlUiType.TYPE_NORMALUI
					                    ,sizetype.TYPE_NORMAL
					                    ,0        ,APP.v().DISP_Y
					                    ,0		,0
							            ,""
							            ,0
							            ,true );
			mpLicenseBase.addChildSub( mpLicenseView );

			if( mpRect != null )
			{
				SLFunc.ObjRelease( mpRect );
				mpRect = null;
			}

			// Rect
			mpRect = new SLRectView( 0
					                ,0
			        				,320
			        				,APP.v().DISP_HEIGHT
			        				,SLColor.RGBA( 0,0,0,128 )
			        				);
			// Registered at layer 0 once here; later code only shows, hides or reprioritizes it.
			app.registView( 0, mpRect );

			SLBinary data;
			// The name-page data comes from a resource file chosen by LANGAUGE, one file for 0 and
			// another for any other value.
			if(APP.v().LANGAUGE == 0)
			{
				data = APP.mpRes().getData("nameJa.bin");
			}
			else
			{
				data = APP.mpRes().getData("nameEn.bin");
			}
			// Raw buffer used to find each string's terminating zero byte while the SLBinary
			// cursor is advanced with skip.
			byte buf[] = data.getBuffer();

			// Layout of the data: a short page count, then that many zero-terminated UTF-8 page
			// titles, then for each page a short string count followed by that many
			// zero-terminated UTF-8 strings.
			int namemax   = data.getShort();
			// Holds the page titles, so the resource must declare no more than 3 pages.
			String[] nmStrTbl = new String[3];
			for( int i=0; i<namemax;  i++ )
			{
				// Counts bytes from the cursor up to the zero terminator; for the bytes 41 42 00
				// len is 2, and skip(len+1) below steps over the terminator to the next string.
				int dataEnd =  data.getPtrIdx();
				int len = 0;
				while( buf[dataEnd+len] != 0 ) len++;

				// UTF-8 is a charset every Java platform must support, so the empty catch is not
				// expected to run.
				try{
					nmStrTbl[i] = new String( buf, data.getPtrIdx(),len, "UTF-8" );
				}
				catch( UnsupportedEncodingException e ){ }
				data.skip( len + 1 );
			}

			for( int i=0; i<namemax;  i++ )
			{
				// Concatenates all strings of one page into a single string and pairs it with that
				// page's title, so page i's title and characters come from matching positions in
				// the file.
				int namecnt =  data.getShort();
				String tmpStr = "";
				for( int j=0; j<namecnt; j++ )
				{
					int dataEnd =  data.getPtrIdx();
					int len = 0;
					while( buf[dataEnd+len] != 0 ) len++;

					try{
						tmpStr += new String( buf, dataEnd, len, "UTF-8" );
					}
					catch( UnsupportedEncodingException e ){ }
					data.skip( len + 1 );
				}
				// Pages are added in file order, after the initialize call made when the widget
				// was created.
				mpNameInput.addPage( nmStrTbl[i] , tmpStr );
			}

			// Initializes again now that the pages exist; for LANGAUGE other than 0 the button
			// captions are first replaced with text ids 167 to 170.
			if(APP.v().LANGAUGE == 0)
			{
				mpNameInput.initialize( 4 );
			}
			else
			{
				mpNameInput.changeTextLittle( APP.gamedata().getTextEx(167), APP.gamedata().getTextEx(168) );
				mpNameInput.changeTextDelete( APP.gamedata().getTextEx(169) );
				mpNameInput.changeTextfinish( APP.gamedata().getTextEx(170) );
				mpNameInput.initialize( 8 );
			}
			// Recomputes the widget layout after pages and captions have changed.
			mpNameInput.updateLayout();

			/// フラグ
			initflg = true;
		}
	};
	/**
	 * Frees only the per-screen controls (all mpUi slots and the decide button); the base panels,
	 * dim layer, name input and license views stay.
	 */
	public void deleteUiAll()
	{
		for( int i=0; i<OPEN_UI; i++ )
		{
			if( mpUi[i] != null )
			{
				SLFunc.ObjRelease( mpUi[i] );
				mpUi[i] = null;
			}
		}
		if( mpKetteiUi != null )
		{
			SLFunc.ObjRelease( mpKetteiUi );
			mpKetteiUi = null;
		}
	};
	/**
	 * Frees the long-lived views built by initUi together with the content panel; the fields end
	 * null.
	 */
	public void deleteBaseUi()
	{
		if( mpBackUi != null )
		{
			SLFunc.ObjRelease( mpBackUi );
			mpBackUi = null;
		}
		if(mpModoruUi!=null){
			SLFunc.ObjRelease(mpModoruUi);
			mpModoruUi = null;
		}
		if( mpNameInput != null )
		{
			SLFunc.ObjRelease( mpNameInput );
			mpNameInput = null;
		}
		if( mpNameBase != null )
		{
			SLFunc.ObjRelease( mpNameBase );
			mpNameBase = null;
		}
		if( mpRect != null )
		{
			SLFunc.ObjRelease( mpRect );
			mpRect= null;
		}
		// LICENSE
		if( mpLicenseBase != null )
		{
			SLFunc.ObjRelease( mpLicenseBase );
			mpLicenseBase = null;
		}
		if( mpLicenseView != null )
		{
			SLFunc.ObjRelease( mpLicenseView );
			mpLicenseView = null;
		}
	};

//---------------------------------------------------------------------------
//
//	タイトル文字列取得
//
//---------------------------------------------------------------------------
	public String GetTitleStr( int cmd )
	{
		String str;
		// Unknown ids return the string "error", and several known ids return an empty string.
		switch( cmd )
		{
		case title_num.T_STR_BOUKEN	:	str = APP.gamedata().getTextEx(96);		break;
		case title_num.T_STR_TUKURU	:	str = APP.gamedata().getTextEx(100);	break;
		case title_num.T_STR_DELETE	:	str = APP.gamedata().getTextEx(102);	break;
		case title_num.T_STR_UTSUSU	:	str = APP.gamedata().getTextEx(101);	break;
		case title_num.T_STR_BATTLE	:	str = "";								break;
		case title_num.T_STR_NEIRO	:	str = APP.gamedata().getTextEx(50);	    break;
		case title_num.T_STR_THUDAN	:	str = APP.gamedata().getTextEx(97);		break;
		case title_num.T_STR_AUTO	:	str = APP.gamedata().getTextEx(98);		break;
		case title_num.T_STR_OTOKO	:	str = "";								break;
		case title_num.T_STR_ONNA	:	str = "";								break;
		case title_num.T_STR_SPEED	:	str = APP.gamedata().getTextEx(93);	    break;
		case title_num.T_STR_HAYAI 	:   str = APP.gamedata().getTextEx(79);		break;
		case title_num.T_STR_OSOI	:	str = APP.gamedata().getTextEx(80);		break;
		// The only case that reads titleStr, at index 13.
		case title_num.T_STR_LICENSE:	str = titleStr[cmd];						break;
		default						:	str = "error";							break;
		}
		return str;
	};

//---------------------------------------------------------------------------
//
//	メニュー描画
//
//---------------------------------------------------------------------------

	public void drawMenu( boolean sw )
	{
		// Row height of the list buttons, taken from the battle command height setting.
		float heightSize = APP.v().BATTLE_CMD_H;
		// For the title menu the panel is rebuilt as TYPE_UPPER, which also empties mpUi through
		// setBackSize, so slot 5 further down does not need releasing first.
		if( menutype == TYTLE_MENU )
			setBackSize( sizetype.TYPE_UPPER );
		if( menutype == TYTLE_MENU )
			mpBackUi.getFrameView().hide();
		else
			mpBackUi.getFrameView().hide();
		// For the title-menu row only column 0 is non-negative, so slot 0 comes from the table and
		// slots 1 and 2 are decided by the save-file checks below.
		for( int i=0; i<6; i++ )
		{
			// Other menu types stack rows at i times the row height plus 24; the title menu
			// instead uses (12 plus height) times i plus 12, so with height 40 the rows sit at 12,
			// 64 and 116.
			if( open_cmd_tbl[menutype][i] >= 0 )
			{
				if( menutype != TYTLE_MENU )
				{
					if( mpUi[i] != null )
					{
						SLFunc.ObjRelease( mpUi[i] );
						mpUi[i] = null;
					}
					mpUi[i] = createCtrlUi( CtrlUiType.TYPE_SCROLL
					                       ,sizetype.TYPE_NORMAL
					                       ,mpBackUi.getSize().x/2 - 130
					                       ,i*heightSize+24
					                       ,T_UI_WIDTH
					                       ,heightSize
					                       ,APP.mpData().getMessageData( 4,1,open_cmd_tbl[menutype][i] )
					                       ,true
					                       ,true );
				}
				// Slot 0 of the title menu gets its text from message data (4, 1, 0), because
				// open_cmd_tbl[4][0] is 0.
				if( (menutype == TYTLE_MENU) && (i == 0) )
				{
					if( mpUi[i] != null )
					{
						SLFunc.ObjRelease( mpUi[i] );
						mpUi[i] = null;
					}
					mpUi[i] = createCtrlUi( CtrlUiType.TYPE_SCROLL
					                       ,sizetype.TYPE_NORMAL
					                       ,mpBackUi.getSize().x/2 - 130
					                       ,(12+heightSize)*i+12
					                       ,T_UI_WIDTH
					                       ,heightSize
					                       ,APP.mpData().getMessageData( 4,1,open_cmd_tbl[menutype][i] )
					                       ,true
					                       ,true );
				}
			}
			// Slot 1 exists only when checkfile(3) is non-zero and slot 2 only when checkfile(4)
			// is non-zero; state 50 loads file 3 or 4 when these are tapped.
			if( (menutype == TYTLE_MENU) && (i != 0) )
			{
				if( (i == 1) && (app.datafile.checkfile( 3 ) != 0) )
				{
					if( mpUi[i] != null )
					{
						SLFunc.ObjRelease( mpUi[i] );
						mpUi[i] = null;
					}
					mpUi[i] = createCtrlUi( CtrlUiType.TYPE_SCROLL
					                       ,sizetype.TYPE_NORMAL
					                       ,mpBackUi.getSize().x/2 - 130
					                       ,(12+heightSize)*i+12
					                       ,T_UI_WIDTH
					                       ,heightSize
					                       ,GetTitleStr( title_num.T_STR_THUDAN )
					                       ,true
					                       ,true );
				}
				else
				if( (i == 2) && (app.datafile.checkfile( 4 ) != 0) )
				{
					if( mpUi[i] != null )
					{
						SLFunc.ObjRelease( mpUi[i] );
						mpUi[i] = null;
					}
					mpUi[i] = createCtrlUi( CtrlUiType.TYPE_SCROLL
					                       ,sizetype.TYPE_NORMAL
					                       ,mpBackUi.getSize().x/2 - 130
					                       ,(12+heightSize)*i+12
					                       ,T_UI_WIDTH
					                       ,heightSize
					                       ,GetTitleStr( title_num.T_STR_AUTO )
					                       ,true
					                       ,true );
				}
			}
		}
		// Slot 5 is the license entry: it is created with no parent and registered at layer 0
		// directly, and state 50 opens the license view when it is selected.
		if( menutype == TYTLE_MENU )
		{
			String str[] = {"",""
			               ,""
			               ,"",""
			               };
			// Its y is three back-button heights above the bottom of the 480 layout, moved by
			// DISP_Y; the caption is picked from str by LANGAUGE, so LANGAUGE must stay within 0
			// to 4.
			mpUi[5] = createCtrlUi( CtrlUiType.TYPE_SCROLL
			                       ,sizetype.TYPE_NORMAL
			                       ,mpBackUi.getSize().x/2 - 130
			                       ,480.0f - APP.v().BACK_VIEW_H*3.0f + APP.v().DISP_Y
			                       ,APP.v().BACK_VIEW_W
			                       ,APP.v().BACK_VIEW_H
			                       ,str[APP.v().LANGAUGE]
			                       ,0
			                       ,true );
			app.registView( 0, mpUi[5] );
		}
		else
		{
			// The back button is shown only for menu types other than the title menu, which leaves
			// through the finish dialog instead.
			mpModoruUi.visible();
		}
	};

//---------------------------------------------------------------------------
//
//	ファイル描画
//
//---------------------------------------------------------------------------

	public void drawSubMenu()
	{
		// Slots 0 and 1 become the create and delete buttons; state 200 reads miSelect 0 and 1 as
		// those actions.
		if( mpUi[0] != null )
		{
			SLFunc.ObjRelease( mpUi[0] );
			mpUi[0] = null;
		}
		if( mpUi[1] != null )
		{
			SLFunc.ObjRelease( mpUi[1] );
			mpUi[1] = null;
		}
		float heightSize = APP.v().BATTLE_CMD_H;
	    // Both buttons start at x 30 with width 260; the delete button sits one row height plus 10
	    // below the create button at y 15.
	    mpUi[0] = createCtrlUi( CtrlUiType.TYPE_SCROLL
		                       ,sizetype.TYPE_NORMAL
	                           , 30
	                           , (0+15)
				               , 260
				               , heightSize
				               , GetTitleStr( title_num.T_STR_TUKURU )
				               , 1
					           , true );
	    // Stops at the first existing file among 0 to 2; for example, with file 0 empty and file 1
	    // present, tmpB ends true.
	    boolean tmpB = false;
	    tmpB = false;
	    for(int i=0; i<3; i++ )
	    {
	    	if( app.datafile.checkfile( i ) != 0 )
	    		tmpB = true;
	    	else
	    		tmpB = false;
	    	if( tmpB == true )
	    		break;
	    }
	    // The delete button is touchable only when a file exists and is greyed otherwise, so
	    // delete cannot be chosen with no files.
	    mpUi[1] = createCtrlUi( CtrlUiType.TYPE_SCROLL
	    		               ,sizetype.TYPE_NORMAL
	                           , 30
	                           , (15+(10+heightSize))
				               , 260
				               , heightSize
				               , GetTitleStr( title_num.T_STR_DELETE )
				               , 1
					           , tmpB );
		mpUi[1].setGray( tmpB==true?false:true );
	}
	/**
	 * Builds one button per save slot 0 to 2 at slots 10 to 12, showing the name and level for an
	 * existing file or a placeholder text for an empty one.
	 */
	public void drawFile( boolean exec )
	{
		float nPosY;

		float heightSize = APP.v().BATTLE_CMD_H;
		// Layout 0 shifts the list down by 15, layout 1 by 110, and any other layout by 0.
		nPosY  = miBackType == 0 ? 15:0;
		nPosY += miBackType == 1 ? 110:0;
		// Placeholder texts for empty slots, taken from message data (4, 2, n) for slot n.
		String str[]   = {APP.gamedata().getMessageData(4,  2,  0),
		           	  	  APP.gamedata().getMessageData(4,  2,  1),
				          APP.gamedata().getMessageData(4,  2,  2)};
		String gomi[] = {"",""
		  		        ,""
		 		        };
		for( int no=0; no<3; no++ )
		{
			// Any non-zero checkfile result is treated as an existing file here.
			int csts = app.datafile.checkfile( no );
			if( csts != 0 )
			{
				// The visible name is the gomi prefix for that slot plus the stored name at index
				// 0; the level is formatted as "Lv 5" for level 5.
				String str2 = gomi[no] + app.datafile.getNameString( no,0 );
				String str3 = "";
				str3 += String.format( "Lv %d"
				                       ,app.datafile.getlevel( no ) );
				if( mpUi[10+no] != null )
				{
					SLFunc.ObjRelease( mpUi[10+no] );
					mpUi[10+no] = null;
				}
	    		// Rows are spaced by the row height plus 12, starting at 18; with height 40 and
	    		// layout 0, slot 2 sits at 18 + 80 + 24 + 15 = 137.
	    		mpUi[10+no] = createCtrlUi( CtrlUiType.TYPE_SCROLL
					                       ,sizetype.TYPE_LARGE
				                           ,mpBackUi.getSize().x/2 - 130
				                           ,(18+heightSize*no+(12*no))+nPosY
				                           ,T_UI_WIDTH
				                           ,heightSize
				                           ,""
				                           ,1
				            			   ,true );

		    	// The name label has no parent of its own; it is nested in the file button, with
		    	// auto-delete switched off and the level drawn as sub text at x 150.
		    	mpUi[13+no] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
    			                           ,sizetype.TYPE_NORMAL
                                           , 40
                                           , ( 10	)
			                	   		   , 0
			                	   		   , 0
			    			               , str2
    			    		               , false
    			    		               , false );
		    	mpUi[13+no].setAutoDelete( false );
		    	mpUi[13+no].setSubText( str3,150,0,17,0 );
		    	mpUi[10+no].addChildSub( mpUi[13+no] );
			}
			else
			{
				if( mpUi[10+no] != null )
				{
					SLFunc.ObjRelease( mpUi[10+no] );
					mpUi[10+no] = null;
				}
	    		// An empty slot's button has no child touch by default; only in create mode
	    		// (miMode 1) is touch enabled, otherwise it is greyed.
	    		mpUi[10+no] = createCtrlUi( CtrlUiType.TYPE_SCROLL
            					           ,sizetype.TYPE_LARGE
		                                   ,mpBackUi.getSize().x/2 - 130
		                                   ,(18+heightSize*no+(12*no))+nPosY
		                                   ,T_UI_WIDTH
		                                   ,heightSize
		                                   ,str[no]
		                                   ,1
		                                   ,false );
				if( miMode != 1 )
			    	mpUi[10+no].setGray( true );
				else
					mpUi[10+no].setTouchActionChild( true );
			}
		}

		// miMode 0 is the plain file list, which adds the create and delete buttons.
		if( miMode == 0 )
		{
			drawSubMenu();
		}
		// The heading text follows miMode, so create and delete screens get their own titles.
		drawLog( miMode );

		if(miBackType == 1)
		{
			// On layout 1 a 2-unit white line is drawn 15 above the list offset, at y 95, between
			// the heading and the files.
			SLRectView _rect = new SLRectView(0, (nPosY-15), 319, 2, SLColor.RGB(255,255,255));
			mpBackUi.addChild(_rect);
		}


		mpModoruUi.visible();
	};

	/**
	 * Builds a control and attaches it according to parentKind: 1 adds it to mpBackUi, 2 to
	 * mpBackUi's scroll area, 3 to the message text view, and any other value leaves it without a
	 * parent for the caller to register or nest.
	 */
	public CCtrlView createCtrlUi( int make_type, int param, float px, float py, float sx, float sy
										,String text, int parentKind, boolean touchAction )
	{
		CCtrlView mCtrl = new CCtrlView();
		mCtrl.setParam( make_type
				       ,px
                       ,py
                       ,sx
                       ,sy
                       ,text
                       ,param);
		// Kinds 1 and 2 dereference mpBackUi, so they must not be used while setBackSize has left
		// it null.
		if(parentKind == 1)
		{
			mpBackUi.addChild(mCtrl);
		}
		else if(parentKind == 2)
		{
			mpBackUi.addScrollChild(mCtrl);
		}
		else if(parentKind == 3)
		{
			app.mpMessage.mpTextView.addChild(mCtrl);
		}
		// Only controls built with touchAction true react to taps, and checkSelect can report
		// them.
		if( touchAction )
    	    mCtrl.setTouchActionChild( true );
		return mCtrl;
	}
	/**
	 * Convenience overload: true means parent kind 1 (mpBackUi) and false means no parent.
	 */
	public CCtrlView createCtrlUi( int make_type, int param, float px, float py, float sx, float sy
								   	,String text, boolean parentKind, boolean touchAction )
	{
		return createCtrlUi( make_type, param, px, py, sx, sy, text, parentKind?1:0, touchAction );
	}
	/**
	 * Builds a panel-style view with the given frame type; setBackSize and initUi pass false for
	 * parentKind, since the new view may be mpBackUi itself.
	 */
	public CUIView createUi( float px, float py, float sx, float sy, String text, boolean parentKind, int param )
	{
		CUIView mCtrl = new CUIView();
		mCtrl.setFrameType( param );
		mCtrl.setPos( px, py );
		mCtrl.setSize( sx, sy );
		mCtrl.setText( text );
		if( parentKind )
			mpBackUi.addChild( mCtrl );
		return mCtrl;
	}
	public int 				miSelect2;

	/**
	 * Display-speed screen used in the new-file flow: eight numbered buttons in slots 0 to 7,
	 * three labels in slots 8 to 10, and a decide button.
	 */
	public void drawSpeed()
	{
		SLVec2 vec = new SLVec2();
		String text[] = {APP.gamedata().getTextEx(93),
				APP.gamedata().getTextEx(79),
				APP.gamedata().getTextEx(80)};

		// Clears every slot first, since the loop below writes slots 0 to 7 without releasing
		// them.
		deleteUiAll();	// 全てのＵＩを破棄する

		// 表示速度
		int i;
		for(i=0; i<8; i++ )
		{
			// Two rows of four buttons 45 apart: i 5 gives column 1 at x 117 on the second row at
			// y 82.
			int index = i >= 4 ? (i-4) : i;
			vec.x = 72  + index*45;
			vec.y = 37 + (i >= 4 ? 1 : 0)*45;

			mpUi[i] = new CCtrlView();
			mpUi[i].setParam( 7
					,vec.x
					,vec.y
					,40
					,40
					,""+String.format( "%d",i+1 )
					,1);
			mpBackUi.addChild( mpUi[i] );
			mpUi[i].setTouchActionChild( true );
			// Marks the button that matches the stored disp_speed as active, so a redraw after a
			// tap moves the highlight.
			if(i == APP.mpData().disp_speed)
				mpUi[i].setTouchActive();
	    }
    	// The loop left i at 8, so the heading, the left caption and the right caption go into
    	// slots 8, 9 and 10.
    	mpUi[i++] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
    			                 ,sizetype.TYPE_LARGE
		                         ,160
		                         ,14
		                         ,0
		                         ,0
		                         ,text[0]
		                         ,1
			                     ,false );
    	mpUi[i++] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
                                 ,sizetype.TYPE_LARGE
		                         ,36
		                         ,37
		                         ,0
		                         ,0
		                         ,text[1]
		                         ,1
			                     ,false );
    	mpUi[i++] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
                                 ,sizetype.TYPE_LARGE
		                         ,282
		                         ,109
		                         ,0
		                         ,0
		                         ,text[2]
		                         ,1
			                     ,false );
		// Frees any earlier decide button before building a new one so redrawing this screen does
		// not leak it.
		if( mpKetteiUi != null )
		{
			SLFunc.ObjRelease( mpKetteiUi );
			mpKetteiUi = null;
		}
		mpKetteiUi = new CCtrlView();
		// Centred horizontally and placed 14 units above the bottom of the panel.
		mpKetteiUi.setParam( CtrlUiType.TYPE_SCROLL
				, mpBackUi.getSize().x/2 - APP.v().KETTEI_W/2
				, mpBackUi.getSize().y - APP.v().KETTEI_H - 14
				, APP.v().KETTEI_W
				, APP.v().KETTEI_H
				, APP.gamedata().getTextEx(134)
				,1);
		mpKetteiUi.setTouchActionChild( true );
		mpBackUi.addChild( mpKetteiUi );
	};

	/**
	 * Volume screen: two rows of five level buttons, music in slots 0 to 4 and sound effects in
	 * slots 5 to 9, with captions in slots 10 to 16 and a decide button.
	 */
	public void drawNeiro()
	{
		SLVec2 vec = new SLVec2();
		String text[] = {APP.gamedata().getTextEx(50),
				APP.gamedata().getTextEx(76),
				APP.gamedata().getTextEx(77),
				APP.gamedata().getTextEx(107),
				APP.gamedata().getTextEx(108)};

		// Frees the old controls and any decide button before setBackSize builds the larger
		// TYPE_SETTING2 panel.
		deleteUiAll();
		// 数値表示
		float py[] = {58,138};
		int i;
		if( mpKetteiUi != null )
		{
			SLFunc.ObjRelease( mpKetteiUi );
			mpKetteiUi = null;
		}

		setBackSize( sizetype.TYPE_SETTING2 );

	   // Row 0 writes slots 0 to 4 and row 1 writes slots 5 to 9; buttons are labelled 1 to 5
	   // although the stored level runs from 0 to 4.
	   for( i=0; i<2; i++ )
	    {
		   int val = 5;
		   if( i == 0 )
			   val = 0;
		   else
			   val = 5;
	       for( int j=0;j<5; j++ )
	       {
		      // Buttons are 43 apart, drawn 2 units right of 51 + 43j, so level button 3 (j 2) is
		      // at x 139.
		      vec.x = 51 + 43*j;
		      vec.y = py[i];

		      mpUi[val+j] = new CCtrlView();
		      mpUi[val+j].setParam( 7
			                       ,vec.x+2
			                       ,vec.y
			        			   ,40
			        			   ,40
			        			   ,""+String.format( "%d",j+1  )
			        			   ,1);
		      mpBackUi.addChild( mpUi[val+j] );
		      mpUi[val+j].setTouchActionChild( true );

		      // The button matching the current volume level is marked active, which is how the
		      // decide branch in sync later reads the choice.
		      if(i==0)//音量
		      {
		        if(app.mpData.sound_volume == j)mpUi[val+j].setTouchActive();
		      }
		      else//効果音
		      {
		    	  if(app.mpData.se_volume == j)mpUi[val+j].setTouchActive();

		      }
	       }
	    }
		// Slot 10 holds the screen heading centred at x 160.
		mpUi[10] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
                                 ,sizetype.TYPE_LARGE
					             ,160
					             ,(0+14)
					             ,0
					             ,0
					             ,text[0]
					             ,1
						         ,false );
		// For each row, the minimum and maximum captions and the row title go into slots 11 to 13
		// for music and 14 to 16 for sound effects.
		for( int j=0; j<2; j++ )
		{
			// Row title sits 20 units above its row and uses text ids 107 and 108.
			int escapeCount = 11+(j==0?0:3);
			int posY        = (int)py[j];
			mpUi[escapeCount+0] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
	                                           ,sizetype.TYPE_SETTING
						                       ,45
						                       ,posY
						                       ,0
						                       ,0
						                       ,text[1]
						                       ,1
								               ,false );
			mpUi[escapeCount+1] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
					                           ,sizetype.TYPE_NORMAL
					                           ,268
					                           ,posY
					                           ,0
					                           ,0
					                           ,text[2]
					                           ,1
										       ,false );
			mpUi[escapeCount+2] = createCtrlUi( CtrlUiType.TYPE_NORMALUI
					                           ,sizetype.TYPE_LARGE
					                           ,mpBackUi.getSize().x/2
					                           ,posY-20
					                           ,0
					                           ,0
					                           ,text[3+j]
					                           ,1
							                   ,false );
		}

		mpKetteiUi = new CCtrlView();
		// Same placement as drawSpeed's decide button: centred, 14 above the panel bottom.
		mpKetteiUi.setParam( CtrlUiType.TYPE_SCROLL
				,mpBackUi.getSize().x/2 - APP.v().KETTEI_W/2
				,mpBackUi.getSize().y - APP.v().KETTEI_H - 14
				,APP.v().KETTEI_W
				,APP.v().KETTEI_H
				,APP.gamedata().getTextEx(134)
				,1);
		mpKetteiUi.setTouchActionChild( true );
		mpBackUi.addChild( mpKetteiUi );
	}

	/**
	 * Rebuilds mpBackUi for a layout and records it in miBackType; every per-screen control is
	 * freed first, so callers must redraw their controls afterwards.
	 */
	public void setBackSize( int type )
	{
		deleteUiAll();
		if( mpBackUi != null )
		{
			SLFunc.ObjRelease( mpBackUi );
			mpBackUi = null;
		}
	    int sel = type;
	    // miBackType is updated even for an unknown layout, which drawFile and drawLog then treat
	    // like layout 0's opposite case.
	    miBackType = sel;
	    switch( miBackType )
	    {
	    // 0;メインメニュー
	    // 1;つくる上書き元選択
	    // 2;速度選択
	    case 0:
	    	{
	    	// For layouts 0, 1, 2 and 4 the panel's bottom edge lands at 480 minus the back button
	    	// height: here height is BACK_H2 minus 65 and top is 480 minus BACK_VIEW_H minus that
	    	// height.
	    	float PY = 480-APP.v().BACK_VIEW_H-(APP.v().BACK_H2-65 );
		    mpBackUi = createUi( 0, APP.v().DISP_Y + PY, 320, APP.v().BACK_H2-65, "", false, 0 );
	    	}
		    break;
	    case 1:
	    {
		    // Layout 1 is 30 taller than BACK_H2 and starts 30 higher, keeping the same bottom
		    // edge.
		    float PY = 480-APP.v().BACK_VIEW_H-APP.v().BACK_H2-30;
		    mpBackUi = createUi( 0, APP.v().DISP_Y + PY, 320, APP.v().BACK_H2+30, "", false, 0 );
		}
		    break;
	    case 2:
	    	{
	    	float PY = 480-APP.v().BACK_VIEW_H-(APP.v().BACK_H2-48);
		    mpBackUi = createUi( 0, APP.v().DISP_Y + PY, 320, APP.v().BACK_H2-48, "", false, 0 );
	    }
	        break;
	    case 3:
	    	{
	    	float PY = 480-APP.v().BACK_VIEW_H-(APP.v().BACK_H2-65 );
	        // Same size as layout 0 but raised by 75 through BACK_TITLE_Y, for the title menu.
	        mpBackUi = createUi( 0, BACK_TITLE_Y+(PY+APP.v().DISP_Y), 320, APP.v().BACK_H2-65, "", false, 0 );
	    	}
	        break;
	    case 4:
	    	{
	    	float PY = 480-APP.v().BACK_VIEW_H-APP.v().BACK_H2-15;
		    mpBackUi = createUi( 0, APP.v().DISP_Y + PY, 320, APP.v().BACK_H2+15, "", false, 0 );
	    	}
	        break;
	    // Unknown layouts leave mpBackUi null and register nothing; the license path calls this
	    // with -1 to clear the panel while the license view is shown.
	    default:return;
	    }
	    // The panel itself does not take touches; only its child controls with touch enabled do.
	    mpBackUi.setTouchAction(false);
	    app.registView( 0, mpBackUi );
	};

	/**
	 * Starts another installed app's activity through an explicit class name; if it starts, this
	 * app ends itself through SLSystem.EndApp.
	 */
	void startPortalApp(){
		Context context = SLFunc.GetContext();
		Intent intent = new Intent();
		intent.setClassName("com.valvirio.android_googleplay.dqportal_gp",
			"com.valvirio.android_googleplay.dqportal_gp.PortalActivity");
			// Ending the app is done only after startActivity returns without throwing.
			try{
				context.startActivity(intent);
				SLSystem.EndApp();
			}catch(ActivityNotFoundException e){
				// If the target app is not installed the exception is swallowed and this app keeps
				// running.
				return;
			}
			return;
		}

//---------------------------------------------------------------------------
//
//	同期
//
//---------------------------------------------------------------------------
		public int sync()
		{
			// Called once per frame; each branch handles one proc[0] state, and most branches wait
			// for the message window to close before reading input.
			int i;
			if( mpRect != null )
			{
				// While a message is open the dim layer is raised to priority 1 and shown;
				// otherwise it drops back to priority 0.
				if( app.mpMessage.flg )
				{
					mpRect.setPriority( 1 );
					mpRect.visible();
				}
				else
				{
					mpRect.setPriority( 0 );
					if( (proc[0] != 55) && (proc[0] != 65) && (proc[0] == 55) )
						mpRect.hide();
				}
			}

			// Entry state: clears the message, reads the save data and moves to the file scan.
			if( proc[0] == 0 )
			{
					proc[0] = 10;
					proc[1] = 0;
					proc[2] = 0;
					message.init();
					app.datafile.read();	// ファイルの読み込み
			}
			else
			if( proc[0] == 10 )
			{
				if( !message.flg )
				{
					// proc[2] 0 means ready to check the next slot; proc[1] walks the slots 0 to
					// 3, one per frame.
					if( proc[2] == 0 )
					{
						// After slot 3 has been checked, the scan is complete and the title menu
						// is built.
						if( proc[1] >= 4 )
						{
							proc[0] = 20;
							proc[1] = 0;
						}
						else
						{
							// Result 0 marks the slot empty and 1 marks it present; any other
							// result deletes that file and starts a 7-frame countdown in proc[2].
							int no = app.datafile.checkfile( proc[1] );
							if( no == 0 )
								file[proc[1]] = false;
							else
							if( no == 1 )
								file[proc[1]] = true;
							else
							{
								// The countdown runs 7, 6 ... down to 1 and the message (4, 0, 0)
								// is shown at 1, after which the scan resumes with the next slot.
								proc[2] = 7;
								app.datafile.kill( proc[1] );
								file[proc[1]] = false;
							}
							proc[1]++;
						}
					}
					else
					if( proc[2] == 1 )
					{
						message.set( APP.mpData().getMessageData( 4,0,0 ) );
						proc[2] = 0;
					}
					else
						proc[2]--;
				}
			}
			else
			if( proc[0] == 20 )
			{
				// メニュータイプ設定
				proc[0] = 50;
				// Builds the title panel and menu once, then hands input to state 50 on the next
				// frame.
				proc[1] = 0;

				// The panel must exist before drawMenu, which positions buttons from its size.
				setBackSize( sizetype.TYPE_NORMAL );
				setMenuType();
				// メニュー表示
				drawMenu( true );
			}
			else
			// タイトルメニュー
			if( proc[0] == 50 )
			{
				// Title menu state: the tapped slot decides the next state, with slot numbers as
				// drawMenu laid them out.
				if( !message.flg )
				{
					// checkSelect fills miSelect; the overlay is then hidden because proc[0] is
					// still 50 at this point.
					checkSelect();
					if( (proc[0] == 55) || (proc[0]==65) )
						mpRect.visible();
					else
					if( proc[0] <= 50 )
						mpRect.hide();
					else
						mpRect.visible();
					if( !mpModoruUi.isSelect() )
						app.mpTouchPanel.pushBackKey();
					// Back on the title menu opens the application's finish dialog instead of
					// changing state.
					if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
					{
						app.showFinishDialog();
					}
					else
					if( miSelect != -1 )
					{
						// Clears miSelect once copied so one tap is acted on only once.
						id[0] = miSelect;
						miSelect = -1;
						// Slot 0 hides the title panel and starts the fade into the file list
						// (state 55) in create-or-load mode.
						if( id[0] == 0 )
						{
							miMode = 0;
							mpBackUi.hide();
							proc[0] = 55;
							proc[1] = 0;
						}
						else
						if( id[0] == 1 )
						{
							deleteUiAll();	// 全てのＵＩを破棄する
							// Slots 1 and 2 load save file 3 or 4 directly, matching the
							// checkfile(3) and checkfile(4) tests drawMenu used to show them.
							app.datafile.fileno  = 3;
							app.datafile.loadflg = true;
							proc[0]        = 900;
						}
						else
						if( id[0] == 2 )
						{
							deleteUiAll();	// 全てのＵＩを破棄する
							app.datafile.fileno  = 4;
							app.datafile.loadflg = true;
							proc[0]        = 900;
						}
						else
						if(id[0] == 5) // ライセンス
						{
							// Slot 5 removes the panel and registers the license container at
							// layer 1, then state 75 drives its scrolling.
							setBackSize( -1 );
							APP.S_registView(1,mpLicenseBase);
							proc[0] = 75;
						}
					}
				}
			}
			else
			if( proc[0] == 55 )
			{
				// Three steps: start the fade, then when it has ended switch the music and build
				// the file screen behind a fade back, then when it completes enter state 200.
				if( proc[1] == 0 )
				{
					// The fade's first argument is positive here and negative on the return fade
					// below.
					app.mpMask.setFade(500,0,true);
					proc[1] = 1;
				}
				else
				if( (proc[1] == 1)&&(app.mpMask.mbMaskEnd) )
				{
					// The file screen uses music 2, while state 65 restores music 1 for the title.
					app.sound.setBgm( 2 );
					app.mpMask.setFade(-500,0,false);

		 			mpRect.visible();
					mpBackUi.getFrameView().visible();

				    // The large panel (layout 1) is built before setFileMenu draws the file
				    // buttons into it.
				    setBackSize( sizetype.TYPE_LARGE );
				    setFileMenu( 1 );
				    mpBackUi.visible();

					proc[1] = 2;
				}
				else
				if( (proc[1] == 2) && (app.mpMask.mbMaskComp) )
				{
					// State 200 is the file list with create, delete and load actions.
					proc[0] = 200;
					proc[1] = 0;
				}
			}
			else
			if( proc[0] == 65 )
			{
				// Same three steps as state 55 in reverse: fade, rebuild the title menu with music
				// 1, then return to state 50.
				if( proc[1] == 0 )
				{
					app.mpMask.setFade(500,0,true);
					proc[1] = 1;
				}
				else
				if( (proc[1] == 1)&&(app.mpMask.mbMaskEnd) )
				{
					app.sound.setBgm( 1 );
					app.mpMask.setFade(-500,0,false);

					// miMode is reset to 0 and the dim layer and back button are hidden, matching
					// the title menu's look.
					setBackSize( sizetype.TYPE_NORMAL );
					setMenuType();
					drawMenu( false );
					miMode = 0;
					mpRect.hide();
					mpModoruUi.hide();
					proc[1] = 2;
				}
				else
				if( (proc[1] == 2) && (app.mpMask.mbMaskComp) )
				{
					// Back on the title menu, input is handled by state 50 again.
					proc[0] = 50;
					proc[1] = 0;
				}
			}
			// ライセンス
			else
			if( proc[0] == 75 )
			{
				// updateCheck returns bit flags: bit 2 means a touch that should make a sound and
				// bit 1 means the view asked to close.
				int getv = mpLicenseView.updateCheck( APP.S_getTouchPanel() );
				// The sound bit is checked first, so a frame with both bits set only plays the
				// sound and closes on a later frame.
				if( (getv & 2) != 0 )
				{
					APP.sound().setSe( 41, 5 );
				}
				else
				if( (getv & 1)  != 0 )
				{
					// Closing detaches the license container and rebuilds the title panel and menu
					// before returning to state 50.
					mpLicenseBase.removeFromParent();
					setBackSize( sizetype.TYPE_NORMAL );
					proc[0] = 50;
					drawMenu( false );
				}
			}
			else
			if( proc[0] == 100 )
			{
				// Refreshes file existence for slots 0 to 2 (only checkfile result 1 counts) and
				// rebuilds the menu before waiting for input in state 110.
				if( !message.flg )
				{
					for( i=0; i<3; i++ )
					{
						if( app.datafile.checkfile( i ) == 1 )
								file[i] = true;
						else
								file[i] = false;
					}
					// The large layout is built before setMenuType and drawMenu.
					setBackSize( sizetype.TYPE_LARGE );
					setMenuType();

					drawMenu( true );
					proc[0] = 110;
					proc[1] = 0;
					proc[2] = 0;
				}
			}
			else
			if( proc[0] == 110 )
			{
				if( !message.flg )
				{
					checkSelect();
					// Back from this menu rebuilds layout 0 and goes to state 1000, which returns
					// 2 from sync.
					if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
					{
						proc[0] = 1000;
						setBackSize( 0 );
					}
					else
					if( miSelect != -1 )
					{
						// The tapped slot is turned into a command through the current menutype
						// row of open_cmd_tbl.
						id[0] = open_cmd_tbl[menutype][miSelect];
						miSelect = -1;
						deleteUiAll();	// 全てのＵＩを破棄する
						// All old controls are freed and the panel frame is shown before the
						// chosen screen is drawn.
						mpBackUi.getFrameView().visible();

						if( id[0] == 0 )
						{
							setFileMenu( 1 );
							proc[0] = 200;
						}
						else
						if( id[0] == 1 )
						{
							setFileMenu( 1 );
							proc[0] = 300;
							proc[1] = 0;
						}
						else
						if( id[0] == 2 )
						{
							setClearFileMenu( 1 );
							proc[0] = 400;
						}
						else
						if( id[0] == 3 )
						{
							setFileMenu( 1 );
							proc[0] = 500;
							proc[1] = 0;
						}
						else
						if( id[0] == 4 )
						{
							setFileMenu( 1 );
							proc[0] = 600;
							proc[1] = 0;
						}
						else
						{
							setFileMenu( 1 );
							proc[0] = 700;
							proc[1] = 0;
						}
					}
				}
			}
			else
			if( proc[0] == 200 )
			{
				// File list state: slots 10 to 12 load a file, slot 0 starts creation and slot 1
				// starts deletion.
				if( !message.flg )
				{
					checkSelect();
					// Back returns to the title through the fade in state 65.
					if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
					{
						proc[0] = 65;
					}
					else
					if( (miSelect != -1)&&(miSelect>=FILEBASE_OFS) )
					{
						// For example miSelect 12 loads file 2; loadflg tells the data file code
						// to load it once this screen closes.
						app.datafile.fileno  = miSelect - FILEBASE_OFS;
						app.datafile.loadflg = true;
						proc[0]        = 900;
						miSelect            = -1;
					}
					else
					if( (miSelect != -1)&&(miSelect <= FILEBASE_OFS) ) {

						// Only slots 0 and 1 have actions; any other slot below 10 just clears
						// miSelect.
						switch (miSelect) {
							// Create: layout 0 with miMode 1 makes empty slots tappable and greys
							// existing ones is not the case; drawFile gives existing files a name
							// label and enables empty slots for the new file.
							case 0:
								proc[0] = 400;
								proc[1] = 0;
								setBackSize(sizetype.TYPE_NORMAL);
								miMode = 1;
								deleteUiAll();	// 全てのＵＩを破棄する
								drawFile(false);
								break;
							// Delete: layout 0 with miMode 2 greys the empty slots, so only
							// existing files can be picked in state 600.
							case 1:
								proc[0] = 600;
								proc[1] = 0;
								setBackSize(sizetype.TYPE_NORMAL);
								miMode = 2;
								deleteUiAll();	// 全てのＵＩを破棄する
								drawFile(false);
								miSelect = -1;
								break;
						}
						miSelect = -1;
					}
				}
			}
			else
			if( proc[0] == 300 )
			{
				if( !message.flg )
				{
					// Step 0 waits for a pick and then redraws the file list; step 10 applies the
					// choice.
					if( proc[1] == 0 )
					{
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							proc[0] = 100;
						}
						else
						if( miSelect != -1 )
						{
							drawFile( false );
							proc[1] = 10;
						}
					}
					else
					if( proc[1] == 10 )
					{
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							drawMenu(false);
							drawFile(true);
							proc[1] = 0;
						}
						else
						{
							// A pick other than slot 1 sets the speed through tbl, which
							// setFileMenu filled with existing file numbers, then writes the data
							// and shows message (4, 0, 5).
							int no = miSelect;
							if( no != 1 )
							{
								app.datafile.setspeed( tbl[no],no );
								app.datafile.write();
								// 情報データ書き込み
								message.set(APP.mpData().getMessageData( 4,0,5 ) );

								proc[0] = 100;
							}
						}
					}
				}
			}
			else
			if( proc[0] == 400 )
			{
				// Creation state with steps 0 (pick slot), 5 (confirm overwrite), 10 (enter name),
				// 30 (pick speed) and 40 (pick volume and create).
				if( !message.flg )
				{
					if( proc[1] == 0 )
					{
						checkSelect();
						// Back returns to the file list on the large layout with miMode 0.
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							proc[0] = 200;
							miMode = 0;
							setBackSize(sizetype.TYPE_LARGE);
							drawFile(false);
						}
						else
						if( miSelect != -1 )
						{
							// 上書用
							if( app.datafile.checkfile( miSelect-FILEBASE_OFS ) == 1 )
							{
								// Picking an existing file asks for confirmation with message (4,
								// 0, 9) and remembers the file number for the later save.
								message.set(APP.mpData().getMessageData( 4,0,9 ) );

								proc[1] = 5;
								setGrayAll( true );
								app.datafile.fileno = miSelect-FILEBASE_OFS;
							}
							else
							{
								// Picking an empty slot goes straight to name entry: the name
								// container is registered at layer 1 and the list panel is hidden.
								namesel         = 0;
								proc[1]         = 10;
								app.registView( 1, mpNameBase );
								app.datafile.fileno = miSelect-FILEBASE_OFS;
								mpBackUi.hide();
							}
						}
					}
					else
					if( proc[1] == 5 )
					{
						checkSelect();
						// The message stores the answer in val[0]; 1 cancels back to the slot list
						// and any other value continues to name entry.
						int result = message.val[0];
						if( result==1 ){
							proc[0] = 400;
							proc[1] = 0;
							setGrayAll( false );
							setBackSize(sizetype.TYPE_NORMAL);
							drawFile(false);
							miSelect = -1;
						}
						else
						{
							namesel         = 0;
							proc[1]         = 10;
							app.registView( 1, mpNameBase );
							mpBackUi.hide();
							setGrayAll( false );
						}
					}
					else
					if( proc[1] == 10 )
					{	// 決定処理
						checkSelect();
		    			// Same flag bits as the license view: bit 2 only plays a sound, and any
		    			// other non-zero value means the name was submitted.
		    			int getvl = mpNameInput.updateCheck( APP.S_getTouchPanel() );
		    			if( (getvl & 2) != 0 )
		    			{
			    			APP.sound().setSe( 41, 5 );
		    			}
		    			else
		    			if( getvl != 0 )
		    			{
		    				sName = mpNameInput.getName(false);
		    				// An empty name or one matching ng_name leaves the player in name
		    				// entry; an accepted name moves to the speed screen on the
		    				// TYPE_SETTING layout.
		    				if( (sName.length() > 0 )&&( checkNgName( sName )) )
		    				{
		    					mpNameBase.removeFromParent();
		    					proc[1]     = 30;
		    					miSelect  = -1;
		    					mpBackUi.visible();
		    					setBackSize( sizetype.TYPE_SETTING );
		    					drawSpeed();
		    				}
		    			}
		    			else
		    			if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
		    			{
		    				// Back from name entry resets the input widget so the half-typed name
		    				// is discarded, then redraws the slot list in create mode.
		    				proc[0]     = 400;
							proc[1]     = 0;
			    			if( APP.v().LANGAUGE == 0 )
			    			{
									mpNameInput.initialize( 4 );
			    			}
			    			else
			    			{
									mpNameInput.initialize( 8 );
			    			}
							mpNameBase.removeFromParent();
							miSelect = -1;
							mpBackUi.visible();
							setBackSize( sizetype.TYPE_NORMAL );
							miMode = 1;
							drawFile(false);
		    			}
					}
					else
					if( proc[1] == 20 )
					{
						checkSelect();
					}
					else
					if( proc[1] == 30 )
					{
						checkSelect();
						if( mpKetteiUi.getCtrlView().isTouchTrig() )
						{
							app.sound.setSe( 41, 5 );
						}
						// Back from the speed screen returns to name entry, keeping the typed name
						// because the widget is not reset.
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							proc[1]     = 10;
							app.registView( 1, mpNameBase );
							mpBackUi.hide();
						}
						else
						if( miSelect != -1 )
						{
							Window.drawSpeed(false);
							Window.drawVolume(true);

							// A tapped button stores its slot number as the speed and redraws,
							// which moves the active mark to the new button.
							APP.mpData().disp_speed = miSelect;
							drawSpeed();
							miSelect = -1;
						}
						else
						{
							// The decide button reads the speed from whichever of slots 0 to 7 is
							// active rather than from the last tap.
							if( mpKetteiUi.getCtrlView().isSelect() )
							{
								for( int j=0; j<8; j++ )
								{
									if( (mpUi[j] != null) && (mpUi[j].getCtrlView() != null) )
									{
										if( mpUi[j].getCtrlView().isActive() )
										{
											APP.mpData().disp_speed = j;
											proc[1] = 40;
											miSelect = -1;
											drawNeiro();
											break;
										}
									}
								}
							}
						}
					}
					else
					if( proc[1] == 40 )
					{
						// This step scans for a selection itself instead of calling checkSelect,
						// so no tap sound is played for the level buttons here.
						mpRect.visible();

						for(i = 0; i<OPEN_UI; i++ )
						{
							if( (mpUi[i] != null) && (mpUi[i].getCtrlView() != null) )
							{
								if( mpUi[i].getCtrlView().isSelect() )
								{
									miSelect = i;
									break;
								}
								else
								if( mpUi[i].getCtrlView().isSelect() )
								{
									miActive = i;
									break;
								}
							}
						}

						if( mpKetteiUi.getCtrlView().isTouchTrig() )
						{
							app.sound.setSe( 41, 5 );
						}

						// Back from the volume screen rebuilds the speed screen and returns to
						// step 30.
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							Window.drawSpeed(true);
							proc[1] = 30;
							if( mpKetteiUi != null )
							{
								SLFunc.ObjRelease( mpKetteiUi );
								mpKetteiUi = null;
							}
							setBackSize( sizetype.TYPE_SETTING );
							drawSpeed();
						}
						else
						if( miSelect != -1 )
						{
							// Slots 0 to 4 set the music level and slots 5 to 9 the effect level;
							// for example slot 7 gives effect level 2.
							if( miSelect <5 )
							{
									APP.mpData().sound_volume = miSelect;
									// Hardware volume is the level times 25, so level 4 gives 100
									// and level 0 gives 0.
									app.sound.data[0].volume( app.gamedata.sound_volume*25, 0 );

							}
							else
							{
								APP.mpData().se_volume=miSelect-5;
								// The effect level is applied to sound channels 1, 2 and 3.
								for( i=1;i<4; i++ )
								{
								      app.sound.data[i].volume( app.gamedata.se_volume*25, 1 );
								}
							}

							app.sound.setSe( 41, 5 );
							deleteUiAll();	// 全てのＵＩを破棄する
							drawNeiro();
							miSelect = -1;
						}
						else
						if( mpKetteiUi.getCtrlView().isSelect() )
						{
							// The music level chosen on decide is the first active slot among 0 to
							// 4, kept in miSelect for the save below.
							for( i=0; i<5; i++  )
							{
								if( (mpUi[i] != null) && (mpUi[i].getCtrlView() != null) )
								{
									if( mpUi[i].getCtrlView().isActive() )
									{
										int val = i;
										miSelect = val;
										break;
									}
								}
							}
							// The name container is detached before the party is filled in, so it
							// is not left on screen during the fade.
							mpNameBase.removeFromParent();

							//ここでデータの取り出し
							sName = mpNameInput.getName(false);

							// The typed name fills all three name fields of party member 0.
							app.playerdata.nameStr[0] = mpNameInput.getName(false);
							app.playerdata.name[0]    = mpNameInput.getName(false);
							app.playerdata.name2[0]   = mpNameInput.getName(false);

							int tcount;
							int sex;

							// Names of four or more characters sum one random value per character;
							// shorter names, or a negative sum, use 15.
							if( sName.length() >=4 )
							{
								tcount = 0;
								for( int s = 0; s < sName.length(); s++ )
									tcount += SLFunc.GetRand(-2, 16);
							}
							else
								tcount = 15;

							if( tcount < 0 )
								tcount = 15;

							// Member 1's name is text 58 plus (tcount/8)&7 and member 2's is text
							// 66 plus tcount&7; with tcount 15 these are texts 59 and 73.
							sex = (tcount/8)&7;

							app.playerdata.nameStr[1] = APP.gamedata().getTextEx(58+sex);
							sName = APP.gamedata().getTextEx(58+sex);
							app.playerdata.name[1]    = sName;
							app.playerdata.name2[1]   = sName;
							app.datafile.player.flg[1] = false;

							sex = (tcount&7)+8;
							app.playerdata.nameStr[2] = APP.gamedata().getTextEx(58+sex);
							sName = APP.gamedata().getTextEx(58+sex);
							app.playerdata.name[2]    = sName;
							app.playerdata.name2[2]   = sName;
							app.datafile.player.flg[2] = false;

							// datafile.init resets the sound settings, so the chosen speed and
							// effect level are saved first and put back afterwards along with the
							// music level from miSelect.
							int dispspeed=APP.mpData().disp_speed;
							int sevolume=APP.mpData().se_volume;
							app.datafile.init();//リセットがかかってサウンド系の数値が起動時オリジナルに

							APP.mpData().disp_speed=dispspeed;
							APP.mpData().sound_volume=miSelect;
							APP.mpData().se_volume=sevolume;

							// Sets event flag 136 and marks the data for saving before the
							// starting items are given.
							APP.mpData().eventflg[136]   = true;

							app.datafile.saveflg     = true;

							// Each member gets its starting items and then has its status
							// recalculated; members 1 and 2 get two items each.
							app.datafile.player.addItem( 0, 274 );
							app.datafile.player.calcStatus( 0 );
							app.datafile.player.addItem( 1, 258 );
							app.datafile.player.addItem( 1, 274 );
							app.datafile.player.calcStatus( 1 );
							app.datafile.player.addItem( 2, 257 );
							app.datafile.player.addItem( 2, 273 );
							app.datafile.player.calcStatus( 2 );
							proc[0] = 900;
						}
					}
				}
			}
			else
			if( proc[0] == 600 )
			{
				if( !message.flg )
				{
					// Delete state: step 0 picks a file, step 10 acts on the confirmation, step 20
					// returns to the file list.
					if( proc[1] == 0 )
					{
						checkSelect();
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							proc[0] = 200;
							miMode = 0;
							setBackSize(sizetype.TYPE_LARGE);
							drawFile(false);
						}
						else
						if( (miSelect != -1) && (miSelect - FILEBASE_OFS) != -1 )
						{
			                // The confirmation message (4, 0, 3) has the slot's name text from (4,
			                // 2, n) inserted as value 2.
			                message.setValueName( app.gamedata.getMessageData( 4, 2, miSelect - FILEBASE_OFS ),2 );
			                message.set(APP.mpData().getMessageData( 4, 0, 3 ) );
							proc[1] = 10;
							setGrayAll( true );
						}
					}
					else
					if( proc[1]  == 10 )
					{
						// Answer 0 deletes the file and shows message (4, 0, 4); any other answer
						// redraws the list and waits for a new pick.
						if( message.val[0] == 0 )
						{
							 app.datafile.kill( miSelect-FILEBASE_OFS );
							 message.setContinuelocal(APP.mpData().getMessageData( 4, 0, 4 ),true);
							 proc[1] = 20;
						}
						else
						{
							setGrayAll( false );
							setBackSize( sizetype.TYPE_NORMAL );
							drawFile(true);proc[1] = 0;
							miSelect = -1;
						}
					}
					else
					if( proc[1] == 20 )
					{
					    // After deletion the file list is rebuilt on the large layout with miMode
					    // 0.
					    proc[0] = 200;
					    proc[1] = 0;
					    miMode = 0;
					    setGrayAll( false );
						setBackSize( sizetype.TYPE_LARGE );
						drawFile(true);
						miSelect = -1;
					}
				}
			}
			else
			if( proc[0] == 700 )
			{
				// Volume state: step 0 waits for a pick and redraws the file list; step 10 applies
				// it.
				if( !message.flg )
				{
					if( proc[1] == 0 )
					{
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							proc[0] = 100;
						}
						else
						if( miSelect != -1 )
						{
							drawFile( false );
							Window.drawVolume(true);
							proc[1] = 10;

						}
					}
					else
					if( proc[1] == 10 )
					{
						if( mpModoruUi.isSelect() || (app.mpTouchPanel.pushBackKey()) )
						{
							drawMenu(false);
							drawFile(true);
							proc[1] = 0;
						}
						else
						if( miSelect !=-1 )
						{
							Window.drawVolume( false );
							// The picked slot is passed both as the volume and as the target, then
							// the data is written and message (4, 0, 7) shown.
							app.datafile.setvolume( miSelect,miSelect );
							app.datafile.write();
							// 情報データ書き込み
							message.set(APP.mpData().getMessageData( 4,0,7 ) );
							proc[0] = 100;
						}

					}
				}
			}
			else
			if( proc[0] == 900 )
			{
				if( !message.flg )
				{
					// Starts the closing fade once any message has gone and shows the dim layer.
					APP.mpMask().setFade( 300,0,true );
					mpRect.visible();
					proc[0] = 999;
				}
			}
			else
			if( proc[0] == 999 )
			{
				if( !message.flg )
				{
						// When the fade has ended, flg becomes 0 and every view is freed; sync
						// stays in state 999, so it keeps returning 0.
						if( app.mpMask.mbMaskEnd )
						{
								flg = 0;
								deleteUiAll();
								deleteBaseUi();
						}
				}
			}
			else
			if( proc[0] == 1000 )
			{
			  if( !message.flg )
			  {
				// Returns 2 once any message has closed.
				flg             = 2;
			  }
			}
			// 1 means still running, 0 means a file was chosen and the screen has closed, and 2
			// means the player backed out of the menu in state 110.
			return flg;
	}


//---------------------------------------------------------------------------
//
//	ファイルの選択状態
//
//---------------------------------------------------------------------------

	public void setFileMenu( int sw )
	{
		// Resets all three entries to -1 before refilling, so stale numbers from an earlier call
		// are not left behind.
		for( int i=0; i<3; i++ )
				tbl[i] = -1;
		// 移すのメニュー作成
		tblcnt = 0;
		// For file {true, false, true} this gives tbl {0, 2, -1} and tblcnt 2.
		for( int i=0; i<3; i++ )
		{
			if( file[i] ){
				tbl[tblcnt++] = i;
			}
		}

		// Redraws the file buttons for the current miMode and layout.
		drawFile( true );
	};

//---------------------------------------------------------------------------
//
//	ファイルの選択状態
//
//---------------------------------------------------------------------------

	public void drawClearFile( boolean sw)
	{
	    // The window height grows with the list: 18 per entry plus 12, so two entries give 48.
	    Window.draw( 74, 88, 140
	    					,(tblcnt2*18)+12
	    					,sw );

    	for( int i=0; i<tblcnt2; i++ )
    	{
    		if( tbl2[i] >= 0 )
    		{
    			// Entries are shown numbered from 1, one every 18 units from y 108.
    			GameSys.drawValue( tbl2[i]+1, 192, 108+(i*18) );
    		}
    	}
	};
	public void setClearFileMenu( int sw )
	{
		// Resets all three entries to -1 before refilling.
		for( int i=0; i<3; i++ )
			tbl2[i] = -1;
		int no = 0;
		// 移すのメニュー作成
		tblcnt2 = 0;
		// Collects the empty slots in order; for file {true, false, true} this gives tbl2 {1, -1,
		// -1} and tblcnt2 1.
		while( no < 3 )
		{
			int i = no;
			if( !file[i] )
				tbl2[tblcnt2++] = i;
			no++;
		}

		// Draws the list of empty slots just built.
		drawClearFile( true );
	};
	public void setSoftLabel( int str )
	{
	}
}
