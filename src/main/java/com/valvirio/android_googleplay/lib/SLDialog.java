package com.valvirio.android_googleplay.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
* ダイアログクラス.
* シンプルなダイアログを制御するクラスです.<BR>
*/
public class SLDialog extends SLObject {
	/**
	 * OK and YES share 1, so isYes also reports an OK press. Results are stored as bit 1<<index in
	 * mFlag.
	 */
	static public final int RESULT_OK = 1;
	static public final int RESULT_YES = 1;
	static public final int RESULT_NO = 2;
	static public final int RESULT_OTHER = 3;

	protected AlertDialog		mDialog;
	protected SLBit				mFlag;
	protected String			mTitle;
	protected String			mMes;
	protected String			mYes;
	protected String			mNo;
	protected String			mOther;

	/**
	* ダイアログを作成する(UIスレッドで非同期に作成).
	* @param[in]		title		タイトル
	* @param[in]		mes			メッセージ
	* @param[in]		yes			"はい"部分のテキスト
	* @param[in]		no			"いいえ"部分のテキスト
	* @param[in]		other		"その他"部分のテキスト
	*/
	public void create( String title, String mes, final String yes, final String no, final String other ) {
		//作成待ち状態のパラメータを保存する。
		mTitle = title;
		mMes = mes;
		mYes = yes;
		mNo = no;
		mOther = other;

		// The posted runnable reads the fields, not the arguments, so a second create before it
		// runs changes what is shown.
		SLActivity activity = (SLActivity) (SLFunc.GetContext());
		activity.PostRunnable(new Runnable() {
        	@Override
        	public void run() {
      			// ダイアログの作成
        		AlertDialog.Builder alertDlg = new AlertDialog.Builder(SLFunc.GetContext());

        		/** 題名 */
        		if (mTitle!=null)	alertDlg.setTitle(mTitle);

        		/** メッセージ */
        		if (mMes!=null)	alertDlg.setMessage(mMes);

        		if (mYes!=null)	alertDlg.setPositiveButton(mYes, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
						setIndex(RESULT_YES);
        			}
        		});
				if (mNo!=null)	alertDlg.setNegativeButton(mNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setIndex(RESULT_NO);
					}
				});
				if (mOther!=null)	alertDlg.setNeutralButton(mOther, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setIndex(RESULT_OTHER);
					}
				});

        		//キャンセル可否設定
        		alertDlg.setCancelable(false);
				// Not cancelable, so the dialog only closes through one of its buttons.
				AlertDialog alert = alertDlg.create();
				alert.show();
				// Set only after show on the UI thread, so isUsed stays false between create and
				// the runnable running.
				mDialog = alert;
        	}
		});
	}

	/**
	* ダイアログを作成する.
	* 選択肢が1つのみのダイアログを作成します.<BR>    
	* @param[in]		title		タイトル
	* @param[in]		mes			メッセージ
	* @param[in]		yes			"はい"部分のテキスト
	*/
	public void createOk( String title, String mes, String yes ) {
		create(title,  mes, yes, null, null);
	}

	/**
	* ダイアログを作成する.
	* 選択肢が2つのみのダイアログを作成します.<BR>    
	* @param[in]		title		タイトル
	* @param[in]		mes			メッセージ
	* @param[in]		yes			"はい"部分のテキスト
	* @param[in]		no			"いいえ"部分のテキスト
	*/
	public void createYesNo( String title, String mes, String yes, String no ) {
		create(title,  mes, yes, no, null);
	}

	/**
	* ノーボタンが押されたかの取得を行う.
	* @return ボタンが押された場合trueを返す<BR>
	*/
	public  boolean isNo() {
		return isPushed(RESULT_NO);
	}

	/**
	* その他のボタンが押されたかの取得を行う.
	* @return ボタンが押された場合trueを返す<BR>
	*/
	public  boolean isOther() {
		return isPushed(RESULT_OTHER);
	}

	/**
	* ボタンが押されたかどうかを取得する.
	* @return 押されたらtrueを返す<BR>
	*/
	public  boolean isPushed( int index ) {
		// index must stay below 32 for the shift; results 1..3 use bits 2, 4 and 8.
		return	(mFlag.isOn(1<<index));
	}

	/**
	* ダイアログが使用中かどうかをチェックします.
	* 使用中にtrueが返ります.<BR>
	* @return ダイアログの使用状態<BR>
	* @retval		true	ダイアログ使用中<BR>
	* @retval		false	ダイアログ未使用<BR>
	*/
	public boolean isUsed() {
		return ((mDialog == null)?false:true);
	}

	/**
	* イエスボタンが押されたかの取得を行う.
	* @return 押された場合trueを返す<BR>
	*/
	public  boolean isYes() {
		return isPushed(RESULT_YES);
	}

	/**
	 * Clears the flags and texts and drops the dialog reference, so isUsed returns false
	 * afterwards.
	 */
	@Override
	public void release() {
		super.release();
		init();
	}

	/**
	* ボタンが押されステータスをセットする.
	* @param[in]		index	設定するインデックス<BR>
	*/
	public void setIndex( int index ) {
		mFlag.on( 1<<index );
	}

	private void init()
	{
		mDialog = null;
		mFlag.clear();
		mTitle = null;
		mMes = null;
		mYes = null;
		mNo = null;
		mOther = null;
	}

	//	----------------------------------------------------------------------
	//		コンストラクタ
	//	----------------------------------------------------------------------
	public SLDialog()
	{
		mDialog = null;
		// Must exist before init, which calls mFlag.clear().
		mFlag = new SLBit();
		init();
	}
}
