/*
 * Records draw requests (filled and outlined rectangles, lines, polygons, images, text entries,
 * clip and texture-filter changes) into per-buffer command stacks during a frame, then replays
 * them through OpenGL ES 2.0 in Render. All mutable state is static and indexed by gBuffIdx: index
 * 0 draws to the default framebuffer, and higher indices draw into a bitmap's framebuffer, entered
 * with SwapSubBuffer and left with SwapReset. Each draw call takes a recycled SLStackObj from the
 * ring gpStackList, writes vertices into the shared pool gVtxData, copies the current paint,
 * transform and priority, and AddStack turns the buffer's render flags into entry flags.
 * Initialize must run before any drawing, RenderBegin resets a buffer before recording, and Render
 * uploads the pool, sets projection, clears, and walks the stack, changing blend, shader, depth
 * and texture state only when an entry needs a different one.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** 描画クラス */
public class SLRender3D
{
	/**
	 * With no bits set, AddStack adds no flags, so Render draws the entry with normal alpha
	 * blending, depth test on (2D) and the alpha-test shader.
	 */
	public static final int		RENDER_PARAM_DEAFULT		= 0;
	/**
	 * AddStack maps these bits to different entry-flag bits: BLEND_NONE becomes 4, BLEND_SUB 2,
	 * BLEND_ADD 1, DEPTH_TEST_OFF 16 and ALPHA_TEST_OFF 32; Render tests those entry bits.
	 */
	public static final int		RENDER_PARAM_BLEND_SUB		= (1<<0);															// サブブレンド
	public static final int		RENDER_PARAM_BLEND_ADD		= (1<<1);																	// 加算ブレンド
	public static final int		RENDER_PARAM_BLEND_NONE		= (1<<2);																		// ブレンド無し
	/**
	 * Not copied into entry flags; Render reads this bit directly and applies 3D projection to the
	 * whole buffer.
	 */
	public static final int		RENDER_PARAM_3D				= (1<<8);																			// ３Dビュー
	public static final int		RENDER_PARAM_DEPTH_TEST_OFF	= (1<<4);														// 深度テスト無効（2Dのみ対応）
	public static final int		RENDER_PARAM_ALPHA_TEST_OFF	= (1<<5);														// アルファテスト無効

	/**
	 * Indices into gShader; Render selects index 1 while alpha test is on and index 0 while it is
	 * off.
	 */
	public static final int		SHADER_DEFAULT				= (0);						// テクスチャのみ
	public static final int		SHADER_ALPHA				= (1);					// ＋アルファテスト
	public static final int		SHADER_MAX					= (2);

	/**
	 * Slot numbers for SLShader.setHandle/getHandle; Initialize binds slots 0 to 5 to these names
	 * and slots 6 and 7 to u_flag0 and u_flag1, which UpdateFlag addresses as 6+i.
	 */
	private static final int	SHADER_UNI_MATRIX_P			= 0;
	private static final int	SHADER_UNI_MATRIX_MV		= 1;
	private static final int	SHADER_ATTR_VERTEX			= 2;
	private static final int	SHADER_ATTR_COORD			= 3;
	private static final int	SHADER_ATTR_COLOR			= 4;
	private static final int	SHADER_SAMPLER				= 5;

	/** プライオリティ最大値化 */
	public static final int		PRIORITY_SIZE				= (64 * 2);
	/**
	 * Buffer 0 is the main screen and indices 1 and 2 are sub-buffers; SwapSubBuffer refuses to go
	 * past index 2.
	 */
	private static final int	BUFF_MAX					= 3;							/** 描画バッファ最大数 */
	/**
	 * Caps the entries per buffer in AddStack and sizes the gpStackList ring.
	 */
	private static final int	STACK_MAX					= 1024;

	/**
	 * One paint per buffer holding the current color, stroke width and text size that draw calls
	 * read at call time.
	 */
	private static SLPaint[]		mPaint						= new SLPaint[ BUFF_MAX ];
	/**
	 * DrawText uses index 1 when the current paint's text size is above 16, for example 17 or 32,
	 * and index 0 otherwise.
	 */
	private static SLTextContext[]	gpTextContext				= new SLTextContext[ 2 ];				// 16px用、32px用
	/**
	 * Clear color per buffer, applied with glClearColor at the start of Render.
	 */
	private static SLColor[]		gBgColor					= SLColor.CreateArray( BUFF_MAX );					// 背景の色

	// 描画設定
	private static int[]			gBasePriority				= new int[ BUFF_MAX ];								// ベース優先順位
	/**
	 * Per-buffer fine priority, limited to -255..255 by SetPriority; gBasePriority holds 0..7
	 * times 64, and each entry stores their sum in stack.pri.
	 */
	private static int[]			gPriority					= new int[ BUFF_MAX ];
	/**
	 * Reset to zero at the start of each Render.
	 */
	private static int[]			gStencil					= new int[ BUFF_MAX ];		/** ステンシルバッファ管理用 */
	/**
	 * Current scale and rotation of the buffer, copied into stack.fd[4], fd[5] and fd[6] when an
	 * entry is recorded.
	 */
	private static SLVec2[]			gTransScale					= SLVec2.CreateArray( BUFF_MAX );							/** 拡縮値 */
	private static float[]			gTransRotate				= new float[ BUFF_MAX ];						/** 回転値 */
	/**
	 * Per-buffer RENDER_PARAM bit set; AddStack reads the blend, depth and alpha bits and Render
	 * reads the 3D bit.
	 */
	private static SLBit[]			gRenderParam				= SLBit.CreateArray( BUFF_MAX );							/** 描画設定フラグ */

	// 描画物スタック
	private static SLStackObj[]		gStack						= SLStackObj.CreateArray( STACK_MAX );
	/**
	 * gpStack[buffer][i] points at objects taken from gpStackList; gStackCnt[buffer] gives how
	 * many are valid.
	 */
	private static SLStackObj[][]	gpStack						= new SLStackObj[ BUFF_MAX ][ STACK_MAX ];		// サブレンダリングで描画物が関係なくなるので、サブバッファ毎に保持
	private static int[]			gStackCnt					= new int[ BUFF_MAX ];								// 現在積んでいるスタック数
	/**
	 * Total across all buffers, reset only when buffer 0 begins a frame.
	 */
	private static int				gStackCntAll;																			// 全部の数
	/**
	 * Index of the next ring object to hand out; every draw method wraps it to 0 at STACK_MAX, so
	 * after STACK_MAX takes the same objects are handed out again.
	 */
	private static int				gpStackListCnt;																			// ポインタリストのカウント
	/**
	 * Ring of reusable entries created once in Initialize and shared by all buffers.
	 */
	private static SLStackObj[]		gpStackList;																				// ポインタリスト

	// バッファ
	private static SLClipObj[]		gClipObj					= SLClipObj.CreateArray( BUFF_MAX );						// クリップ情報
	/**
	 * Render target for each sub-buffer; Render binds its framebuffer for indices above 0 and
	 * framebuffer 0 for index 0.
	 */
	private static SLBitmap[]		gRenderBmp					= new SLBitmap[ BUFF_MAX ];							// サブバッファ用テクスチャ
	/**
	 * Shared vertex pool: get(n) reserves room, RenderBegin on buffer 0 resets it, and Render
	 * uploads it with putData before drawing.
	 */
	private static SLVtxData		gVtxData					= new SLVtxData();

	// ビュー管理
	private static SLCamera[]		gCamera						= new SLCamera[ BUFF_MAX ];	/** カメラ */

	/**
	 * Applied to the outer model matrix in Render only when drawing buffer 0.
	 */
	private static SLVec2			gDefaultScale				= new SLVec2( 1.0f , 1.0f );						/** デフォルトのスケール値 */
	
	/**
	 * Multiplied by SLFunc.GetDpiScale to give the viewport and projection size in Render and the
	 * quad size in BlendSubDraw.
	 */
	public static int RENDER_WIDTH							= 512;							/** レンダリングする幅、高さ */
	public static int RENDER_HEIGHT							= 512;
	public static float RENDER_SCALE						= 1.0f;

	/**
	 * Used by Render as the 2D main-buffer extent and as the width for the 3D sub-buffer camera
	 * distance.
	 */
	public static int CLIP_WIDTH							= 320;							/** クリップ作成時ベースとなる幅、高さ */
	public static int CLIP_HEIGHT							= 480;
	/**
	 * A single quad whose four vertex colors Initialize fills with white; clipRect and
	 * BlendSubDraw overwrite its positions each time.
	 */
	private static SLVtxData		gClipVtxData				= new SLVtxData();

	// マトリクス
	private static SLMatrix gProjMtx						= new SLMatrix();
	/**
	 * Render pushes this matrix around each entry and pops it afterwards, so one entry's transform
	 * never leaks into the next.
	 */
	private static SLMatrix gModelMtx						= new SLMatrix();
	private static float[] gVPMtx							= new float[16];
	private static float[] gViewMtx							= new float[16];
	/**
	 * Selects the buffer that every per-buffer array and every draw call uses.
	 */
	private static int						gBuffIdx;

	// シェーダー用
	private static SLShader[]				gShader				= new SLShader[ 2 ];
	/**
	 * Program currently in use; the pointer and uniform helpers read their handles from it, so a
	 * shader must be selected first, as Render does before its loop.
	 */
	private static SLShader				gShaderNow;

	// フラグ
	private static int						gGlFlagOld;
	/**
	 * Bitmask of GL_FLAG_* bits where bit i is sent as uniform u_flag i; gGlFlagOld holds the last
	 * value sent so UpdateFlag can skip work when nothing changed.
	 */
	private static int						gGlFlag;
	private static int						gGlFlagList[]		= new int[ 8 ];

	/**
	 * Bit 0 drives u_flag0, which makes the fragment shaders sample the texture; bit 1 drives
	 * u_flag1, which makes the alpha shader discard fragments whose alpha is 0 or less.
	 */
	private static final int GL_FLAG_TEXTURE				= 0x00000001;
	private static final int GL_FLAG_ALPHA_TEST				= 0x00000002;

	/** スタック追加 */
	public static boolean AddStack( SLStackObj stack )
	{
		// スタック数オーバー
		if( gStackCnt[ gBuffIdx ] >= STACK_MAX )
		{
			// A full buffer drops the entry; the draw methods in this class ignore the return
			// value.
			return false;
		}
		// The blend bits are exclusive here: BLEND_NONE wins over BLEND_SUB, which wins over
		// BLEND_ADD, so SetBlend(false) overrides an earlier SetBlendAdd.
		if( gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_BLEND_NONE ) )
		{	// ブレンドなし
			stack.flag.on( 4 );
		}
		else if( gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_BLEND_SUB ) )
		{	// サブブレンド
			stack.flag.on( 2 );
		}
		else if( gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_BLEND_ADD ) )
		{	// 加算ブレンド
			stack.flag.on( 1 );
		}
		// Render honours entry flag 16 only for 2D buffers; in 3D it skips the depth toggling.
		if( gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_DEPTH_TEST_OFF ) )
		{		// 2D描画用（深度テストOFF）
			stack.flag.on( 16 );
		}
		if( gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_ALPHA_TEST_OFF ) )
		{		// アルファテストOFF
			stack.flag.on( 32 );
		}
		// スタックに詰む
		gpStack[ gBuffIdx ][ gStackCnt[ gBuffIdx ] ] = stack;
		// Incremented after storing so the count always equals the number of valid slots for this
		// buffer.
		gStackCnt[ gBuffIdx ]++;
		gStackCntAll++;
		return true;
	}
	/**
	 * Draws a white quad over the whole render area with the blend (1 - dst) * 1 + src * 0,
	 * inverting every color drawn so far. Render calls it when entering subtract mode and again
	 * when leaving, and the additive draws in between give 1 - ((1 - d) + s) = d - s, clamped at
	 * 0.
	 */
	private static void BlendSubDraw()
	{
		float		bw,bh,bx,by;

		bw	= RENDER_WIDTH;
		bh	= RENDER_HEIGHT;
		bx	= 0.0f;
		by	= 0.0f;
		// Scaled the same way as the viewport in Render so the quad covers the whole target.
		bw *= SLFunc.GetDpiScale();
		bh *= SLFunc.GetDpiScale();

		// Clearing the texture flag makes the fragment shader output the white vertex color only.
		GLFlagOff( GL_FLAG_TEXTURE );
		// 画面の色を反転する
		GLES20.glBlendFunc( GLES20.GL_ONE_MINUS_DST_COLOR , GLES20.GL_ZERO );
		// Corners run from (0,0) to (bw,-bh) because the 2D projection puts the origin at the
		// top-left with screen y on negative GL y.
		gClipVtxData.setV( 0 , new float[]{
			bx     ,-by     ,0, bx     ,-(by+bh),0,
			bx+bw  ,-by     ,0, bx+bw  ,-(by+bh),0
		} );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , 0 );
		VertexPointer( 3 , gClipVtxData.vBuf );
		ColorPointer( 4 , gClipVtxData.cBuf );
		// Uploads the current model matrix; inside Render's loop that is the outer matrix, because
		// each entry pops its own transform before the next step.
		UpdateModelMatrix();
		// 描画
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP , 0 , 4 );
	}
	/**
	 * Switches programs only when the requested one differs from gShaderNow. The new program gets
	 * its vertex and color arrays enabled, its flags and projection re-sent, and each later draw
	 * uploads the model matrix itself.
	 */
	public static void ChangeShader( int idx )
	{
		int			[]aidx;
		if( gShader[ idx ] != gShaderNow )
		{
			gShaderNow	= gShader[ idx ];
			gShaderNow.useProgram();
			
			aidx = new int[]{
		SHADER_ATTR_VERTEX	,
		SHADER_ATTR_COLOR	,
			};
			for( int i=0; i<aidx.length; i++  )
			{	// 有効にする
				GLES20.glEnableVertexAttribArray( gShaderNow.getHandle( aidx[ i ] ) );
			}

			// Uniforms belong to each program, so zeroing the last-sent value makes UpdateFlag
			// send every set bit to the new program even when gGlFlag did not change.
			gGlFlagOld	= 0;
			UpdateFlag();
			UpdateProjMatrix();
		}
	}
	/** カラーポインタをセット */
	public final static void ColorPointer( int size, ByteBuffer ptr )
	{
		// A handle of -1 means the program has no such attribute, and the pointer call is skipped.
		int handle	= gShaderNow.getHandle( SHADER_ATTR_COLOR );
		if( handle != -1 )
		{
			// Colors stay unnormalized unsigned bytes with a stride of size bytes, 4 for RGBA; the
			// vertex shader divides by 255.
			GLES20.glVertexAttribPointer( handle , size , GLES20.GL_UNSIGNED_BYTE , false , size , ptr );
		}
	}

	/**
	 * For example, base priority 2 (stored as 128) plus priority 3 gives 131 * 128 = 16768.
	 */
	public static int GetPriorityZ()
	{
		return ( gBasePriority[ gBuffIdx ] + gPriority[ gBuffIdx ] ) * PRIORITY_SIZE;
	}

	
	/** 長方形塗りつぶし描画 */
	public static void DrawFillRect( float x, float y, float w, float h )
	{
		SLVtxData			vtx;
		float				dw,dh;
		SLStackObj		stack;
		
		// One pool unit holds 18 floats, six xyz vertices; the rectangle writes four of them.
		vtx	= gVtxData.get( 1 );	// 1四角形分

		// Takes the next ring object; init clears whatever the previous user left in it.
		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
		// スタック設定
		stack.type	= 1;
		stack.vtx	= vtx.getVBuf();
		stack.pri	= (short)( gBasePriority[ gBuffIdx ] + gPriority[ gBuffIdx ] );

		dw	= w/2.0f;
		dh	= h/2.0f;

		// Corners are centred on the origin so rotation and scale in Render act about the
		// rectangle's centre; the order is top-left, bottom-left, top-right, bottom-right, which a
		// strip turns into two triangles.
		vtx.vtx[ vtx.sV+ 0 ]	= -dw;
		vtx.vtx[ vtx.sV+ 1 ]	= dh;
		vtx.vtx[ vtx.sV+ 2 ]	= 0;

		vtx.vtx[ vtx.sV+ 3 ]	= -dw;
		vtx.vtx[ vtx.sV+ 4 ]	= -dh;
		vtx.vtx[ vtx.sV+ 5 ]	= 0;

		vtx.vtx[ vtx.sV+ 6 ]	= dw;
		vtx.vtx[ vtx.sV+ 7 ]	= dh;
		vtx.vtx[ vtx.sV+ 8 ]	= 0;

		vtx.vtx[ vtx.sV+ 9 ]	= dw;
		vtx.vtx[ vtx.sV+10 ]	= -dh;
		vtx.vtx[ vtx.sV+11 ]	= 0;

		// Advances by a whole unit even though 12 floats were written, so the next request starts
		// on a unit boundary.
		vtx.setPos( vtx.sV+18 );

		// fd[0] and fd[1] hold half sizes and fd[2] and fd[3] the top-left; Render translates to x
		// + fd[0]*|sx| and -(y + fd[1]*|sy|). For example, x=10, y=20, w=40, h=30 at scale 1 puts
		// the centre at (30,-35) and the top-left corner at screen (10,20).
		stack.fd[  0 ]						= dw;
		stack.fd[  1 ]						= dh;
		stack.fd[  2 ]						= x;
		stack.fd[  3 ]						= y;
		stack.fd[  4 ]						= gTransScale[ gBuffIdx ].x;
		stack.fd[  5 ]						= gTransScale[ gBuffIdx ].y;
		stack.fd[  6 ]						= gTransRotate[ gBuffIdx ];

		stack.color							= vtx.getCBuf();
		// Every corner gets the paint color of this moment, so later SetColor calls do not change
		// an entry already recorded.
		for( int i=0; i<4; i++ ){ vtx.setColor( i , mPaint[ gBuffIdx ].getColor() ); }
		
		AddStack( stack );
	}
	/** 長方形塗りつぶし描画 */
	public static void DrawFillRect( float x, float y, float w, float h, int rgb )
	{
		// Saves the packed color, draws with the temporary one and restores it; the entry keeps
		// the temporary color because it is copied into the vertices during the call.
		int c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawFillRect( x, y, w, h );
		SetColor( c );
	}
	/**
	 * 長方形塗りつぶし描画
	 * @param s 拡大縮小情報格納分の配列　割り当ては外部で
	 * @param max 長さ
	 */
	public static void DrawFillRect( float x, float y, float w, float h,SLStackData[] s,int max )
	{
		SLVtxData				vtx;
		SLStackObj			stack;
		// A count of 0 or less records nothing.
		if( max > 0 )
		{
			// Reserves one pool unit per quad, and SetVtxData fills them in order.
			vtx	= gVtxData.get( max );
			stack	= gpStackList[ gpStackListCnt ];
			stack.init();
			gpStackListCnt++;
			if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
			// スタック設定
			SetVtxData( null , w , h , s , vtx , max );
			stack.vtx	= vtx.getVBuf();
			stack.uv	= vtx.getUBuf();
			stack.color	= vtx.getCBuf();

			// Each quad takes six strip vertices (four corners, a repeated last corner and the
			// next quad's first corner), and the last quad's two extra slots are not drawn. For
			// example, max=3 gives 16 vertices.
			stack.cnt	= (short)( ( 6*max ) - 2 );
			stack.type	= 1;
			// Here fd[0] and fd[1] hold the full w and h; SetVtxData subtracts them from each
			// quad's position and Render adds them back scaled, so at scale 1 a quad lands at (x +
			// s.x, y + s.y).
			stack.fd[ 0 ]						= w;
			stack.fd[ 1 ]						= h;
			stack.fd[ 2 ]						= x;
			stack.fd[ 3 ]						= y;
			stack.fd[ 4 ]						= gTransScale[ gBuffIdx ].x;
			stack.fd[ 5 ]						= gTransScale[ gBuffIdx ].y;
			stack.fd[ 6 ]						= gTransRotate[ gBuffIdx ];
			AddStack( stack );
		}
	}
	/** 長方形塗りつぶし描画（線幅指定） */
	public static void DrawFillRectEx( float x, float y, float w, float h , float lw )
	{
		// The stroke width stays changed on the paint, so later DrawLine and DrawRect calls use it
		// too.
		SetLineWidth( lw );
		DrawFillRect( x, y, w, h );
	}
	/** 長方形塗りつぶし描画（線幅指定） */
	public static void DrawFillRectEx( float x, float y, float w, float h, int rgb, float lw )
	{
		int c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawFillRectEx( x, y ,w,h, lw );
		SetColor( c );
	}
	/**　画像描画 */
	public static void DrawImage( SLBitmap bmp,float x,float y )
	{
		// Negative source width and height make SetImageStack use the bitmap's full size.
		DrawImage( bmp , x , y , 0.0f, 0.0f ,-1.0f ,-1.0f );
	}
	/**　画像描画 */
	public static void DrawImage( SLBitmap bmp,float x,float y,float bx,float by,float bw,float bh )
	{
		// A null bitmap or a zero source size records nothing; negative sizes pass through and
		// mean full size.
		if( bmp ==null || bw==0 || bh==0 ){ return; }

		SLStackObj			stack;
		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
		// Image entries take the paint's alpha but white RGB, so texture colors pass through
		// unchanged.
		SetImageStack( stack , bmp , x ,y ,bx ,by ,bw ,bh, gTransScale[ gBuffIdx ].x, gTransScale[ gBuffIdx ].y, gTransRotate[ gBuffIdx ] , mPaint[ gBuffIdx ].getColor().a , gBasePriority[  gBuffIdx  ] + gPriority[  gBuffIdx  ] );
		AddStack( stack );
	}
	/**
	 * 画像描画
	 * @param s 拡大縮小情報格納分の配列　割り当ては外部で
	 * @param max 長さ
	 */
	public static void DrawImage( SLBitmap bmp, float x, float y, float w, float h ,SLStackData[]s ,int max )
	{
		SLVtxData				vtx;
		SLStackObj			stack;
		if( max > 0 )
		{
			vtx	= gVtxData.get( max );
			stack	= gpStackList[ gpStackListCnt ];
			stack.init();
			gpStackListCnt++;
			if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
			// スタック設定
			SetVtxData( bmp , w , h , s , vtx , max );
			stack.vtx	= vtx.getVBuf();
			stack.uv	= vtx.getUBuf();
			stack.color	= vtx.getCBuf();

			stack.cnt	= (short)( ( 6*max ) - 2 );

			// Type 5 goes through Render's textured path, which binds texName and sets the
			// texture-coordinate pointer.
			stack.type	= 5;
			stack.fd[ 0 ]						= w;
			stack.fd[ 1 ]						= h;
			stack.fd[ 2 ]						= x;
			stack.fd[ 3 ]						= y;
			stack.fd[ 4 ]						= gTransScale[ gBuffIdx ].x;
			stack.fd[ 5 ]						= gTransScale[ gBuffIdx ].y;
			stack.fd[ 6 ]						= gTransRotate[ gBuffIdx ];
			stack.texName	= bmp.getTexName();
			AddStack( stack );
		}
	}
	/** 線を一本描画 */
	public static void DrawLine( float x0,float y0,float x1,float y1 )
	{
		SLVtxData				vtx;
		SLStackObj			stack;
		// A whole unit is reserved, but only four floats are used, as two (x, y) pairs that Render
		// reads with a vertex size of 2.
		vtx				= gVtxData.get( 1 );

		stack			= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }

		// Only the two endpoint colors are written, matching the two vertices drawn with GL_LINES.
		for( int i=0; i<2; i++ ){ vtx.setColor( i , mPaint[ gBuffIdx ].getColor() ); }

		// ライン設定
		vtx.vtx[ vtx.sV+ 0 ]	=  x0;
		// Negated because screen y maps to negative GL y in the 2D projection.
		vtx.vtx[ vtx.sV+ 1 ]	= -y0;
		vtx.vtx[ vtx.sV+ 2 ]	=  x1;
		vtx.vtx[ vtx.sV+ 3 ]	= -y1;

		vtx.setPos( vtx.sV+18 );

		// スタック設定
		stack.type				= 0;
		stack.vtx				= vtx.getVBuf();
		stack.pri				= (short)( gBasePriority[ gBuffIdx ] + gPriority[ gBuffIdx ] );
		stack.color				= vtx.getCBuf();

		// ライン設定
		stack.fd[ 7 ]			= mPaint[ gBuffIdx ].getStrokeWidth();
		AddStack( stack );
	}
	/** 線を一本描画 */
	public static void DrawLine( float x0,float y0,float x1,float y1,int rgb )
	{
		int	c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawLine( x0 , y0 ,x1, y1 );
		SetColor( c );
	}
	/** 線を一本描画 */
	public static void DrawLineEx( float x0, float y0, float x1, float y1, float lw )
	{
	}
	/** 線を一本描画 */
	public static void DrawLineEx( float x0, float y0, float x1, float y1, int rgb, float lw )
	{
		int	c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawLineEx( x0,y0,x1,y1, lw );
		SetColor( c );
	}
	/** ポリゴンを一枚描画 */
	public static void DrawPolygon( float[] xs, float[] ys,int max )
	{
		SLVtxData	vtx;
		SLStackObj	stack;
		byte			cr,cg,cb,ca;
		int				vi,ci;

		// Fewer than three points cannot form a polygon, so nothing is recorded.
		if( max < 3 ){ return; }
		// Each unit holds six vertices, so this rounds up; for example, max=7 reserves 2 units.
		vtx		= gVtxData.get( ( max+5 )/6 );

		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }

		// Read once as bytes so every vertex gets the same RGBA.
		cr	= (byte)( mPaint[ gBuffIdx ].getColor().r & 255 );
		cg	= (byte)( mPaint[ gBuffIdx ].getColor().g & 255 );
		cb	= (byte)( mPaint[ gBuffIdx ].getColor().b & 255 );
		ca	= (byte)( mPaint[ gBuffIdx ].getColor().a & 255 );

		float[]			v	= vtx.vtx;
		int				vs	= vtx.sV;
		byte[]			c	= vtx.color;
		int				x0;
		int				cs	= vtx.sC;

		vi	= 0;
		ci	= 0;
		// Alternating between the front and back of the point list turns points given in order
		// around a convex outline into triangle-strip order. For example, max=5 gives 0,4,1,3,2,
		// whose triangles (0,4,1), (4,1,3) and (1,3,2) cover the shape.
		for( int i=0; i<max; i++ )
		{
			if( ( i % 2) == 0 )
			{	// 右周り
				x0	= i / 2;
			}
			else
			{	// 左周り
				x0	= max - 1 - ( i / 2 );
			}
			v[ vs + vi++ ]	= xs[ x0 ];
			v[ vs + vi++ ]	= -ys[ x0 ];
			v[ vs + vi++ ]	= 0;
			for( int n=0; n<1; n++ )
			{
				c[ cs + ci++ ]	= cr;
				c[ cs + ci++ ]	= cg;
				c[ cs + ci++ ]	= cb;
				c[ cs + ci++ ]	= ca;
			}
		}
		
		vtx.setPos( vtx.sV + vtx.max * 18 );

		// スタック設定
		stack.type				= 3;
		stack.vtx				= vtx.getVBuf();
		stack.color				= vtx.getCBuf();
		stack.pri				= (short)( gBasePriority[ gBuffIdx ] + gPriority[ gBuffIdx ] );
		stack.fd[ 0 ]			= 0;
		stack.fd[ 1 ]			= 0;
		stack.fd[ 2 ]			= 0;
		stack.fd[ 3 ]			= 0;
		stack.fd[ 4 ]			= gTransScale[ gBuffIdx ].x;
		stack.fd[ 5 ]			= gTransScale[ gBuffIdx ].y;
		stack.fd[ 6 ]			= gTransRotate[ gBuffIdx ];
		
		// The strip is drawn with exactly one vertex per point.
		stack.cnt				= (short)( max );
		AddStack( stack );
	}
	/** ポリゴンを一枚描画 */
	public static void DrawPolygon( float[] xs, float[] ys,int max,int rgb )
	{
		int	c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawPolygon( xs , ys , max );
		SetColor( c );
	}
	/** 長方形枠描画 */
	public static void DrawRect( float x, float y, float w, float h )
	{
		SLVtxData				vtx;
		SLStackObj			stack;
		// One unit is reserved for the four 2D corners, which Render draws with GL_LINE_LOOP.
		vtx				= gVtxData.get( 1 );

		stack			= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }


		// 枠設定
		vtx.vtx[ vtx.sV+ 0 ]	=  x;
		vtx.vtx[ vtx.sV+ 1 ]	= -y;
		vtx.vtx[ vtx.sV+ 2 ]	=  x+w;
		vtx.vtx[ vtx.sV+ 3 ]	= -y;
		vtx.vtx[ vtx.sV+ 4 ]	=  x+w;
		vtx.vtx[ vtx.sV+ 5 ]	= -(y+h);
		vtx.vtx[ vtx.sV+ 6 ]	=  x;
		vtx.vtx[ vtx.sV+ 7 ]	= -(y+h);

		vtx.setPos( vtx.sV+18 );

		// スタック設定
		stack.type				= 2;
		stack.vtx				= vtx.getVBuf();
		stack.pri				= (short)( gBasePriority[ gBuffIdx ] + gPriority[ gBuffIdx ] );
		stack.fd[ 2 ]			= x;
		stack.fd[ 3 ]			= y;
		stack.fd[ 4 ]			= w;
		stack.fd[ 5 ]			= h;
		stack.fd[ 7 ]			= mPaint[ gBuffIdx ].getStrokeWidth();
		stack.color				= vtx.getCBuf();
		for( int i=0; i<4; i++ ){ vtx.setColor( i , mPaint[ gBuffIdx ].getColor() ); }

		AddStack( stack );
	}
	/** 長方形枠描画 */
	public static void DrawRect( float x,float y,float bw,float bh,int rgb )
	{
		int	c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawRect( x,y,bw,bh );
		SetColor( c );
	}
	/** 長方形枠描画 */
	public static void DrawRectEx( float x, float y, float w, float h, float lw )
	{
		SetLineWidth( lw );
		DrawRect( x,y,w,h );
	}
	/** 長方形枠描画 */
	public static void DrawRectEx( float x, float y, float w, float h, int rgb, float lw )
	{
		int	c	= mPaint[ gBuffIdx ].getColor().color;
		SetColor( rgb );
		DrawRectEx( x,y, w, h, lw );
		SetColor( c );
	}
	/** テキストの描画 */
	public static void DrawText( String str ,float x,float y )
	{
		int index	= 0;
		// The context is chosen from the current paint's text size: above 16 uses the 32 px
		// context.
		if( mPaint[ gBuffIdx ].getTextSize() > 16 ) index	= 1;
		gpTextContext[ index ].drawString( str, x, y , mPaint[ gBuffIdx ] );
	}
	/** テキストの描画　拡張版 */
	public static void DrawText( String str, float x, float y, SLPaint paint )
	{
		int index	= 0;
		// The context is chosen from the buffer's current paint, while the text itself is drawn
		// with the paint passed in.
		if( mPaint[ gBuffIdx ].getTextSize() > 16 ) index	= 1;
		gpTextContext[ index ].drawString( str, x, y , paint );
	}

	/** テキストの描画　指定幅で自動Ｗｒａｐ */
	public static void DrawTextEx( String str, float x,float y,  float w, SLPaint paint )
	{
		int index	= 0;
		if( mPaint[ gBuffIdx ].getTextSize() > 16 ) index	= 1;
		// The true argument and w ask the context to wrap lines at width w.
		gpTextContext[ index ].drawString( str , x , y , true , w , paint );
	}
	/** システムの終了 */
	public static void Finalize()
	{
		// Each resource is nulled after release, so a second call skips the text contexts, paints
		// and shaders; Initialize must run again before drawing.
		if( gpTextContext[ 0 ] != null )
		{
			SLFunc.ObjRelease( gpTextContext[ 0 ] );
			gpTextContext[ 0 ]	= null;
		}
		if( gpTextContext[ 1 ] != null )
		{
			SLFunc.ObjRelease( gpTextContext[ 1 ] );
			gpTextContext[ 1 ]	= null;
		}
		
		for( int i=0; i<BUFF_MAX; i++ )
		{
			if( mPaint[ i ] != null )
			{	// ペイント開放
				SLFunc.ObjRelease( mPaint[ i ] );
				mPaint[ i ]	= null;
			}
		}
		gVtxData.release();

		for( int i=0; i<SHADER_MAX; i++ )
		{
			if( gShader[ i ] != null )
			{
				SLFunc.ObjRelease( gShader[ i ] );
				gShader[ i ]	= null;
			}
		}
		gClipVtxData.release();
	}

	/** シェーダーのフラグをOFFにする */
	public static final void GLFlagOff(int flag)
	{
		// Clears the bits and sends the new mask to the current shader at once.
		gGlFlag	&= ~flag;
		UpdateFlag();
	}
	/** シェーダーのフラグをONにする */
	public final static  void GLFlagOn(int flag)
	{
		// Sets the bits and sends the new mask to the current shader at once.
		gGlFlag	|= flag;
		UpdateFlag();
	}

	/**
	 * Clears the blend, depth, alpha and 3D bits of the current buffer; the buffer's camera
	 * reference is left as it was.
	 */
	public static void InitParam(){ gRenderParam[ gBuffIdx ].set( RENDER_PARAM_DEAFULT ); }
	public static void InitPriority(){ gPriority[ gBuffIdx ] = 0; gBasePriority[ gBuffIdx ]=0; }
	public static void InitTransform(){ gTransScale[ gBuffIdx ].set( 1,1 ); gTransRotate[ gBuffIdx ] = 0; }
	/** システムの初期化 */
	public static void Initialize()
	{
		// Must run before any draw call, since every draw method dereferences the ring, paints and
		// shaders created here.
		gpTextContext[ 0 ]	= new SLTextContext( 16 );	// 16px用
		gpTextContext[ 1 ]	= new SLTextContext( 32 );	// 32px用

		// The ring is created once; later frames reuse these objects.
		gpStackList	= SLStackObj.CreateArray( STACK_MAX );
		gpStackListCnt	= 0;

		for( int i=0; i<BUFF_MAX; i++ )
		{
			mPaint[ i ]		= new SLPaint();
			gStackCnt[ i ]	= 0;
			gBgColor[ i ].set( 255 );
		}

		gVtxData.create( 4096 , STACK_MAX );
		gClipVtxData.create( 1 );		// クリップ描画オブジェクト
		// Sixteen bytes, four vertices times RGBA, all 255, so BlendSubDraw's inversion works at
		// full strength.
		byte[] cclip = { (byte)255,(byte)255,(byte)255,(byte)255, (byte)255,(byte)255,(byte)255,(byte)255, (byte)255,(byte)255,(byte)255,(byte)255, (byte)255,(byte)255,(byte)255,(byte)255 };
		gClipVtxData.setC( 0 , cclip );		// 色は白で全部埋めておく

		// Recording starts on the main buffer.
		gBuffIdx	= 0;

		//	------------------------------------
		// 全バッファシェーダー
		//	------------------------------------
		final String vShaderSource	= "" +
			"uniform mat4 u_projMatrix;" +			// 射影マトリクス
			"uniform mat4 u_modelMatrix;" +			// モデルマトリクス
			"attribute vec4 a_pos;" +				// 頂点座標
			"attribute vec4 a_texCoord;" +			// テクスチャ座標
			"attribute vec4 a_color;" +				// カラー値
			"varying highp vec2 v_texCoord;" +		// テクスチャ座標
			"varying highp vec4 v_color;" +			// フラグメントシェーダー側に渡すカラー
			"varying float v_bclip;" +				// クリップ値
			"uniform bool u_bclip;" +		// クリップ有効フラグ
			"uniform bool u_bclip1;" +		// クリップ有効フラグ
			"uniform bool u_bclip2;" +		// クリップ有効フラグ
			"uniform bool u_bclip3;" +		// クリップ有効フラグ
			"uniform bool u_bclip4;" +		// クリップ有効フラグ
			"uniform vec4 u_clipPlane2;" +	// クリッピング情報
			"uniform vec4 u_clipPlane3;" +	// クリッピング情報
			"uniform vec4 u_clipPlane4;" +	// クリッピング情報
			"" +
			"void main()" +
			"{" +
			"\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;" +
			"\t" +
			"\tv_texCoord = a_texCoord.xy;" +
			"\tv_color = a_color/255.0;" +
			"\t\t\t" +
			"\t\t\t" +
			"}";
			// Index 0 only multiplies texture and vertex color; index 1 also discards fragments
			// with alpha 0 or less while u_flag1 is set, so fully transparent pixels write neither
			// color nor depth and do not hide later entries.
			final String[] fShaderSource = new String[]{
			// アルファテスト無しフラグメントシェーダー
			"" +
			"precision mediump float;\t" +
			"varying highp vec2 v_texCoord;" + // テクスチャ座標
			"varying highp vec4 v_color;" + // フラグメントシェーダー側に渡すカラー
			"varying float v_bclip;" + // クリップ値
			"uniform lowp sampler2D s_texture0;" + // サンプラー
			"uniform int u_flag0;" + // 各種フラグ
			"uniform int u_flag1;" + // 各種フラグ
			"void main()" +
			"{" +
			"\tif( u_flag0 != 0 )" +
			"{" +
			"\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;" + // テクスチャあり
			"\t}else{" +
			"\t\tgl_FragColor\t= v_color;" + // テクスチャなし
			"\t}" +
			"}" +
			"",
			// アルファテスト付きフラグメントシェーダー
			"" +
			"precision mediump float;\t" +
			"varying highp vec2 v_texCoord;" +			// テクスチャ座標
			"varying highp vec4 v_color;" +			// フラグメントシェーダー側に渡すカラー
			"varying float v_bclip;" +	// クリップ値
			"uniform lowp sampler2D s_texture0;" +		// サンプラー
			"uniform int u_flag0;" +					// 各種フラグ
			"uniform int u_flag1;" +					// 各種フラグ
			"" +
			"void main()" +
			"{" +
			"\tvec4 baseColor;" +
			"\t\t " +
			"\tif( u_flag0 != 0 )" +
			"{" +
			"\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; " +// テクスチャあり
			"\t}else{ " +
			"\t\tbaseColor\t= v_color;" +				// テクスチャなし
			"\t}" +
			"\t\t\t " +
			// アルファテスト
			"\tif( u_flag1 != 0 && baseColor.a <= 0.0)" +
			"{" +
			"\t " +
			"\t\tdiscard;" +									// フラグメントはレンダリングしない
			"\t " +
			"\t}else{" +
			"\t\tgl_FragColor\t= baseColor;" +
			"\t}" +
			"}" +
			"",
		};
		// Handle slots match the SHADER_* constants, and slots 6 and 7 hold the flag uniforms that
		// UpdateFlag sends.
		for( int i=0; i<SHADER_MAX; i++ )
		{
			gShader[ i ]	= new SLShader( vShaderSource , fShaderSource[ i ] );
			gShader[ i ].setup();
			gShader[ i ].setHandle( 0, "u_projMatrix" );
			gShader[ i ].setHandle( 1, "u_modelMatrix" );
			gShader[ i ].setHandle( 2, "a_pos" );
			gShader[ i ].setHandle( 4, "a_color" );
			gShader[ i ].setHandle( 3, "a_texCoord" );
			gShader[ i ].setHandle( 5, "s_texture0" );
			gShader[ i ].setHandle( 6, "u_flag0" );
			gShader[ i ].setHandle( 7, "u_flag1" );
		}
	}

	/** 実際のレンダリング処理 */
	public static void Render()
	{
		SLStackObj		stack;
		SLCamera		cam;

		int			mode		= 0;
		boolean	blend1	= true;		// アルファテスト
		boolean	dtf		= true;		// デプステスト
		float		z;

		// The pool is shared by all buffers, so everything recorded so far is uploaded before any
		// pointer into it is used.
		gVtxData.putData();	// 中身を送る
		// Pixel size of the target, used for the viewport, the projection bounds and the camera
		// distance.
		float rw = RENDER_WIDTH * SLFunc.GetDpiScale();
		float rh = RENDER_HEIGHT * SLFunc.GetDpiScale();

		
		//	------------------------------------
		// プロジェクション変換行列の初期化
		//	------------------------------------
		gProjMtx.identity();

		//	------------------------------------
		// ビュー変換行列
		//	------------------------------------
		boolean is3D	= gRenderParam[ gBuffIdx ].isOn( RENDER_PARAM_3D );
		// In 2D this may be null; it is only dereferenced when the 3D bit is set, so SetView3D
		// must be given a camera.
		cam	= gCamera[ gBuffIdx ];
		
		float	camD	= 1.0f;
		if( is3D )
		{	// ３Ｄ
			SLVec3	p			= cam.getPos();
			float		fovy	= cam.getFovy();
			float		asp		= rw / rh;
			float		hw		= rw / 2.0f;
			float		hh		= rh / 2.0f;
			GLES20.glViewport( (int)-(hw-p.x) , (int)-(hh-p.y),(int)rw , (int)rh );
			if( gBuffIdx == 0 )
			{	// バッファがメインのとき
				// camD is the distance at which a frustum of half-width hw spans the full field of
				// view; for example, a fovy of 90 gives tan 45 = 1 and camD = rw.
				camD	= rw / (float)Math.tan( fovy*0.5 * 3.141592653 / 180.0 );
				gProjMtx.frustum( -hw, hw, -hh, hh , camD , 64*1024 );		// 視野範囲
			}
			else
			{	// サブバッファの時、テクスチャーがひっくり返っている
				camD	= (float)CLIP_WIDTH / (float)Math.tan( fovy*0.5 * 3.141592653 / 180.0 );
				// Bottom and top are swapped for sub-buffers so the texture they produce is not
				// upside down when sampled.
				gProjMtx.frustum( -hw, hw, hh, -hh , camD , 64*1024 );		// 視野範囲
			}
			gProjMtx.translate( 0, 0, -( 240 + camD ) );
		}else{	// ２Ｄ
			GLES20.glViewport( 0, 0, (int)rw, (int)rh );
			if( gBuffIdx == 0 )
			{	// バッファがメインのとき
				// Centred orthographic bounds; the translate below moves the origin to the
				// top-left, so screen x runs 0..rw and screen y maps to GL y 0..-rh, which is why
				// draw calls negate y.
				gProjMtx.ortho( -rw / 2.0f, rw / 2.0f, -rh / 2.0f, rh / 2.0f, -100, 64 * 1024 );
			}
			else
			{	// サブバッファの時、テクスチャーがひっくり返っている
				gProjMtx.ortho( -rw / 2.0f, rw / 2.0f, rh / 2.0f, -rh / 2.0f, -100, 64 * 1024 );
			}
			gProjMtx.translate( -rw / 2.0f, rh / 2.0f, 0 );
		}

		if( is3D )
		{
			SLVec3	p	= cam.getPos();
			SLVec3	r	= cam.getRotate();
			float		// 拡大率
						cL,cR;

			// The cosines cancel, leaving (240 + camD) / camD, the factor by which the translate
			// above shrinks content at z=0; scaling by it restores pixel size, for example 752/512
			// when camD is 512.
			cL	 = 240;
			cL	+= camD;
			cL	*= SLMath.CosDeg( cam.getFovy() / 2 );
			cR	 = SLMath.CosDeg( cam.getFovy() / 2 );
			cR	*= camD;
			cL	/= cR;
			gProjMtx.scale( cL, cL, 1.0f );

			// 軸移動
			gProjMtx.translate( 0, 0, -p.z );

			// 軸回転
			gProjMtx.rotate( r.x, 1, 0, 0 );

			// 視野変換
			gProjMtx.translate( -p.x, p.y, 0 );
			// 深度テストの無効
			GLES20.glDisable( GLES20.GL_DEPTH_TEST );

		}
		else
		{
			// In 2D, LEQUAL lets an entry pass when its z equals that of an earlier one.
			GLES20.glEnable( GLES20.GL_DEPTH_TEST );
			GLES20.glDepthFunc( GLES20.GL_LEQUAL );
		}

		// Mode 0 in the loop assumes this normal alpha blend is active at the start.
		GLES20.glEnable( GLES20.GL_BLEND );
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		// 背景塗りつぶし
		if( gBuffIdx == 0 )
		{	/** 通常面 */
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER,0 );
		}
		else
		{
			/** サブバッファ */
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER,gRenderBmp[  gBuffIdx  ].getFrameBuffer() );
		}

		float[] tgCol	= new float[ 4 ];
		gBgColor[ gBuffIdx ].conv( tgCol );
		GLES20.glClearColor( tgCol[ 0 ], tgCol[ 1 ], tgCol[ 2 ], tgCol[ 3 ] );

		// Clip bits and the clip list start empty each frame; the stencil mask is opened first
		// because glClear only clears the stencil bits the mask allows.
		gStencil[ gBuffIdx ]	= 0;
		gClipObj[ gBuffIdx ].clear();
		GLES20.glDisable( GLES20.GL_STENCIL_TEST );
		GLES20.glStencilMask( 0xFF );							// 全ビットにステンシルを可能にする。
		GLES20.glClearStencil( 0 );
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		// 変数の初期化
		gShaderNow	= gShader[ SHADER_ALPHA ];
		gShaderNow.useProgram();

	    int	[]aidx	= new int[]{ SHADER_ATTR_VERTEX, SHADER_ATTR_COLOR };
	    for( int i = 0; i<aidx.length; i++  )
		{	// 有効にする
	    	GLES20.glEnableVertexAttribArray( gShaderNow.getHandle( aidx[ i ] ) );
	    }
		gGlFlag		= 0;
		gGlFlagOld	= 0;

		GLFlagOn( GL_FLAG_ALPHA_TEST );
		UpdateFlag();
		UpdateProjMatrix();
		// 模型変換行列の初期化
		gModelMtx.identity();
		// Matches the popMatrix at the end of Render, so the default scale applies only within
		// this frame.
		gModelMtx.pushMatrix();
		if( gBuffIdx == 0 )
		{	// メインのときのサイズ２重補正
			gModelMtx.scale( gDefaultScale.x, gDefaultScale.y, 1.0f );
		}


		float		camX	= 0.0f;
		float		camY	= 0.0f;
		float		camZ	= 0.0f;
		float		camH	= 0.0f;
		float		camW	= 0.0f;
		if( !is3D )
		{
			if( gBuffIdx == 0 )
			{	// バッファがメインのとき
				camW			= CLIP_WIDTH;
				camH			= CLIP_HEIGHT;
			}
			else
			{	// サブバッファの時
				camW			= gRenderBmp[  gBuffIdx  ].getWidth();
				camH			= gRenderBmp[  gBuffIdx  ].getHeight();
			}
		}
		else
		{
			SLVec3	p	= cam.getPos();
			camX	= p.x;
			camY	= p.y;
			camZ	= p.z;
		}

		// 描画物スタックの展開
		int oldType	= -1;
		int oldtex	= 0;
		for( int j=0; j<gStackCnt[ gBuffIdx ]; j++ )
		{
			stack		= gpStack[ gBuffIdx ][ j ];
			// 描写タイプ切り替わり
			boolean typeChange	= ( stack.type != oldType );
			// 本来の優先順位に加え、数値補正をかけているので値が変わる
			z	= -61568.0f + stack.pri * PRIORITY_SIZE + j / 16.0f;
			if( is3D )
			{
				// In 3D depth testing is off, so draw order alone decides what ends up on top.
				z	= 0;
			}
			else
			{
				// dtf is whether depth testing is on, and flag 16 asks for it off, so equality
				// means the entry wants the other state; for example, dtf true and flag 16 set
				// turns testing off.
				if( stack.flag.isOn( 16 ) == dtf )
				{	// 深度テスト切り替え
					if( stack.flag.isOn( 16 ) )
					{
						dtf	= false;
					}
					else
					{
						dtf	= true;
					}
					if( dtf ){ GLES20.glEnable( GLES20.GL_DEPTH_TEST ); }else{ GLES20.glDisable( GLES20.GL_DEPTH_TEST ); }
				}
			}

			// アルファテスト
			if( stack.flag.isOn( 32 ) == blend1 )
			{
				if( stack.flag.isOn( 32 ) )
				{
					blend1	= false;
				}
				else
				{
					blend1	= true;
				}
				ChangeShader( blend1 ? 1 : 0 );
				if( blend1 ){ GLFlagOn( GL_FLAG_ALPHA_TEST ); }else{ GLFlagOff( GL_FLAG_ALPHA_TEST );}
			}

			// ブレンド設定
			if( stack.flag.isOn( 4 ) )
			{	// ブレンド無効
				if( mode == 2 )
				{
					BlendSubDraw();
					typeChange	= true;
				}
				if( mode != 4 )
				{
					GLES20.glBlendFunc( GLES20.GL_ONE , GLES20.GL_ZERO );
				}
				mode	= 4;
			}
			else if( stack.flag.isOn( 1 ) )
			{	// 加算ブレンド
				if( mode == 2 )
				{
					BlendSubDraw();
					typeChange	= true;
				}
				if( mode != 1 )
				{
					GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA , GLES20.GL_ONE );
				}
				mode	= 1;
			}
			else if( stack.flag.isOn( 2 ) )
			{	// サブブレンド
				// Entering subtract mode inverts the target and then blends additively; the
				// inversion on leaving turns the result into destination minus source.
				if( mode != 2 )
				{	// 反転描画
					BlendSubDraw();
					typeChange	= true;
					GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA , GLES20.GL_ONE );
				}
				mode	= 2;
			}
			else
			{
				if( mode != 0 )
				{
					if( mode == 2 )
					{
						BlendSubDraw();
						typeChange	= true;
					}
					GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA , GLES20.GL_ONE_MINUS_SRC_ALPHA );
				}
				mode	= 0;
			}
			
			switch( stack.type )
			{
				case 3:		// ポリゴン
				case 1:		// 塗りつぶし長方形
				{
		        	if( typeChange )
		        	{	// テクスチャなし
		        		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , 0 );
		        		GLFlagOff( GL_FLAG_TEXTURE );
		        	}

		        	// 頂点などのポインタを指定
		        	VertexPointer( 3 , stack.vtx );
		        	ColorPointer( 4 , stack.color );
					gModelMtx.pushMatrix();
					// Adds half size times absolute scale to the top-left position to reach the
					// centre, then rotates about -z and scales there, since the vertices are
					// centred on the origin.
					float x	= stack.fd[ 2 ] + ( stack.fd[ 0 ] * SLMath.Abs( stack.fd[ 4 ] ) );
					float y	= stack.fd[ 3 ] + ( stack.fd[ 1 ] * SLMath.Abs( stack.fd[ 5 ] ) );
					gModelMtx.translate( x, -y, z );
					gModelMtx.rotate( stack.fd[ 6 ], 0, 0, -1 );
					gModelMtx.scale( stack.fd[ 4 ], stack.fd[ 5 ], 1.0f );
				      UpdateModelMatrix();
			        // 描画
			        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP , 0 , stack.cnt );
					gModelMtx.popMatrix();
				}
				break;
				case 0:		// ライン
				case 2:		// 長方形枠
				{
		        	if( typeChange )
		        	{	// テクスチャなし
		        		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , 0 );
		        		GLFlagOff( GL_FLAG_TEXTURE );
		        	}
		        	// Each line entry applies its own stored width.
		        	GLES20.glLineWidth( stack.fd[ 7 ] );
		        	// 頂点などのポインタを指定
		        	VertexPointer( 2 , stack.vtx );
		        	ColorPointer( 4 , stack.color );
					gModelMtx.pushMatrix();
					gModelMtx.translate( 0, 0, z );
				    UpdateModelMatrix();
			        if( stack.type == 2 ){ GLES20.glDrawArrays( GLES20.GL_LINE_LOOP , 0 , 4 ); }
			        else{ GLES20.glDrawArrays( GLES20.GL_LINES , 0 , 2 ); }
					gModelMtx.popMatrix();
				}
				break;
				case 4:		// テキスト
				case 5:		// 画像
				{
		        	// After a type change the texture flag is turned on and the texture bound;
		        	// otherwise a rebind happens only when texName differs from the last bound
		        	// one.
		        	if( typeChange )
		        	{	// テクスチャあり
		        		GLFlagOn( GL_FLAG_TEXTURE );
		        		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , stack.texName );
		        	}else{
		        		if( oldtex != stack.texName ){ GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , stack.texName ); }
		        	}
        			// TexCoordPointer enables the coordinate array itself, because only the vertex
        			// and color arrays are enabled at program setup.
        			TexCoordPointer( 2 , stack.uv );	// テクスチャポインタ指定

					VertexPointer( 3 , stack.vtx );
					ColorPointer( 4 , stack.color );
					gModelMtx.pushMatrix();
					float x	= stack.fd[ 2 ] + ( stack.fd[ 0 ] * SLMath.Abs( stack.fd[ 4 ] ) );
					float y	= stack.fd[ 3 ] + ( stack.fd[ 1 ] * SLMath.Abs( stack.fd[ 5 ] ) );
					gModelMtx.translate( x, -y, z );
					gModelMtx.rotate( stack.fd[ 6 ], 0, 0, -1 );

					gModelMtx.scale( stack.fd[ 4 ], stack.fd[ 5 ], 1.0f );

				    UpdateModelMatrix();
			        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP , 0 , stack.cnt );
					gModelMtx.popMatrix();
					oldtex	= stack.texName;
				}
				break;
				case 6:		// クリップ
				{
					// The clip rectangle comes from fd[2..5] as stored by setClipRect.
					clipRect( stack.fd[ 2 ],stack.fd[ 3 ],stack.fd[ 4 ],stack.fd[ 5 ] );
				}break;

				case 7:		// クリップ解除
				{
					clearClip();
				}break;

				// The filter is set on the texture object bound here, so it stays with that
				// texture after this frame; oldtex is updated so the next image with the same
				// texture skips a rebind.
				case 9:		// リニア
				{
		        	if( oldtex != stack.texName ){ GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , stack.texName ); }
		        	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		        	oldtex	= stack.texName;
				}break;

				case 8:		// ニアレスト
				{
		        	if( oldtex != stack.texName ){ GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , stack.texName ); }
		        	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		        	oldtex	= stack.texName;
				}break;

			}
			oldType	= stack.type;
		}
		// If the last entries were in subtract mode, the final inversion still has to run to
		// finish destination minus source.
		if( mode == 2 )
		{
			BlendSubDraw();
		}
		clearClip();
		// Balances the pushMatrix made before the loop.
		gModelMtx.popMatrix();
	}
	/** テキストの描画要素を用意 */
	public static void SetTextStack( SLStackObj stack, SLBitmap bmp, float x, float y, float bx, float by, float bw, float bh )
	{
		SLVtxData			vtx;
		vtx			= gVtxData.get( 1 );
		stack.uv	= vtx.getUBuf();
		stack.color	= vtx.getCBuf();
		SetImageStack( stack , bmp , x , y, bx , by , bw , bh , gTransScale[ gBuffIdx ].x , gTransScale[ gBuffIdx ].y , gTransRotate[ gBuffIdx ] , mPaint[ gBuffIdx ].getColor().a , gBasePriority[  gBuffIdx  ] + gPriority[  gBuffIdx  ] );
		// Text entries take the same textured path as images in Render; this method does not call
		// AddStack.
		stack.type			= 4;
		stack.alphaTest		= 0;
	}

	public static void RenderBegin()
	{
		// The pool and the total count are reset only on the main buffer, so sub-buffer data
		// recorded in the same frame stays valid until Render uploads it.
		if( gBuffIdx == 0 )
		{
			gVtxData.reset();
			gStackCntAll	= 0;
		}
		// Resets the entry count, transform, priority and render flags of the current buffer only.
		gStackCnt[ gBuffIdx ]	= 0;
		InitTransform();
		InitPriority();
		InitParam();
	}
	public static void RenderEnd()
	{
	}
	/** データをリセットするためにポインタを無効にする */
	public static final void ResetPointer()
	{
		int handle;
		int	[]aidx	= new int[]{
			SHADER_ATTR_VERTEX		,
			SHADER_ATTR_COORD		,
			SHADER_ATTR_COLOR		,
			SHADER_SAMPLER
		};
		// Disables each listed array slot that the current program has.
		for( int i=0; i<aidx.length; i++  )
		{
			handle	= gShaderNow.getHandle( aidx[ i ] );
			if( handle != -1 )
			{
				GLES20.glDisableVertexAttribArray( handle );
			}
		}
	}

	public static void SetAlphaTest( boolean flag )
	{
		// Passing false sets ALPHA_TEST_OFF, and AddStack then marks later entries with flag 32.
		gRenderParam[ gBuffIdx ].setBool( RENDER_PARAM_ALPHA_TEST_OFF , flag == false );
	}

	/** 常時背景色の設定 */
	public static void SetBGColor( int r, int g, int b )
	{
		gBgColor[ gBuffIdx ].set( r, g, b );
	}

	/** 常時背景色の設定 */
	public static void SetBGColor( int c )
	{
		gBgColor[ gBuffIdx ].set( c );
	}

	/**
	 * 優先順位を設定する
	 * @param p 優先順位
	 */
	public static void SetBasePriority( int p )
	{
		// Only 0..7 are accepted and other values are ignored; the value is stored times 64, for
		// example 3 becomes 192.
		if( p < 0 || p >= 8 )
		{
			return;
		}
		gBasePriority[ gBuffIdx ]	= p * 64;
	}

	/** ブレンドにするか */
	public static void SetBlend( boolean flag )
	{
		// Passing false sets BLEND_NONE, which AddStack checks before add and subtract, so it
		// overrides either.
		gRenderParam[ gBuffIdx ].setBool( RENDER_PARAM_BLEND_NONE , flag == false );
	}
	/** 加算風ブレンドを設定する */
	public static void SetBlendAdd()
	{
		// Add and subtract are kept exclusive, but BLEND_NONE is left as it was.
		gRenderParam[ gBuffIdx ].on( RENDER_PARAM_BLEND_ADD );
		gRenderParam[ gBuffIdx ].off( RENDER_PARAM_BLEND_SUB );
	}
	/** 通常ブレンドに戻す */
	public static void SetBlendDefault()
	{
		// Clears all three blend bits, including BLEND_NONE through SetBlend(true).
		gRenderParam[ gBuffIdx ].off( RENDER_PARAM_BLEND_ADD );
		gRenderParam[ gBuffIdx ].off( RENDER_PARAM_BLEND_SUB );
		SetBlend( true );
	}

	/** サブブレンドを設定する */
	public static void SetBlendSub()
	{
		gRenderParam[ gBuffIdx ].on( RENDER_PARAM_BLEND_SUB );
		gRenderParam[ gBuffIdx ].off( RENDER_PARAM_BLEND_ADD );
	}
	/** 色設定 */
	public static void SetColor( int r, int g, int b, int a )
	{
		mPaint[ gBuffIdx ].setColor( r, g, b, a );
	}
	/** 色設定 */
	public static void SetColor( int rgb )
	{
		mPaint[ gBuffIdx ].setColor( rgb );
	}
	/**
	 * デフォルトの拡大率の変更
	 * @param scale スケール値
	 */
	public static void SetDefaultScale( float scale )
	{
		// Render applies this only to buffer 0.
		gDefaultScale.set( scale, scale );
	}
	public static void SetDepthTest( boolean flag )
	{
		gRenderParam[ gBuffIdx ].setBool( RENDER_PARAM_DEPTH_TEST_OFF , flag == false );
	}
	/** 画像の描画要素を用意 */
	public static void SetImageStack( SLStackObj stack, SLBitmap bmp, float x, float y ,float bx, float by, float bw, float bh, float sw, float sh , float angle , int alpha , int priority )
	{
		float				tw,th;

		// A null entry is ignored; the bitmap is dereferenced right away, so it must not be null.
		if( stack == null ){ return; }
		
		tw = bmp.getTexWidth();
		th = bmp.getTexHeight();

		// A negative size means the bitmap's full width or height.
		bw = bw < 0 ? bmp.getWidth() : bw;
		bh = bh < 0 ? bmp.getHeight(): bh;
		
		// Clamps the source region to the texture; for example, tw=256, bx=200 and bw=100 give
		// bw=56.
		if( bx + bw > tw ){ bw = tw - bx; }
		if( by + bh > th ){ bh = th - by; }

		SLVtxData vtx = gVtxData.get( 1 );
		stack.type	= 5;
		int				offset	= vtx.sV;
		float dw	= bw/2;
		float dh	= bh/2;
		
		// Vertex order is top-left, bottom-left, top-right, bottom-right, centred on the origin
		// like DrawFillRect.
		vtx.vtx[ offset+ 0 ]	= -dw;
		vtx.vtx[ offset+ 1 ]	= dh;
		vtx.vtx[ offset+ 2 ]	= 0;
		
		vtx.vtx[ offset+ 3 ]	= -dw;
		vtx.vtx[ offset+ 4 ]	= -dh;
		vtx.vtx[ offset+ 5 ]	= 0;
		
		vtx.vtx[ offset+ 6 ]	= dw;
		vtx.vtx[ offset+ 7 ]	= dh;
		vtx.vtx[ offset+ 8 ]	= 0;
		
		vtx.vtx[ offset+ 9 ]	= dw;
		vtx.vtx[ offset+ 10]	= -dh;
		vtx.vtx[ offset+ 11]	= 0;
		
		vtx.setPos( offset+18 );
		
		stack.fd[ 0 ]			= dw;
		stack.fd[ 1 ]			= dh;
		
		// カラーの設定を行う
		byte[] color = vtx.color;
		int colorS	= vtx.sC;
		for( int j = 0; j<4; j++ )
		{
			// White RGB with the paint alpha on all four corners, so the shader multiplies the
			// texture only by alpha.
			color[ colorS + 0] = (byte)255;
			color[ colorS + 1] = (byte)255;
			color[ colorS + 2] = (byte)255;
			color[ colorS + 3] = (byte)alpha;
			colorS += 4;
		}
		
		stack.pri = (short)priority;
		// Alpha 0 or less gives 0, otherwise alpha - 1; for example, 255 gives 254.
		stack.alphaTest = (byte) ( alpha<=0 ? 0 : alpha -1 );
		
		// テクスチャ設定を行う
		float its	= 1.0f/( 4.0f*tw );
		float itt	= 1.0f/( 4.0f*th );
		float[] texCoord = vtx.uv;
		int texCoordS = vtx.sU;
		int i = 0;
		
		//  0 - 1
		//  |   |
		//  2 - 3
		texCoord[ texCoordS + i++ ]	= ( bx 	/ tw ) + its;
		texCoord[ texCoordS + i++ ]	= ( by 	/ th ) + itt;

		texCoord[ texCoordS + i++ ]	= texCoord[ texCoordS + 0 ];
		texCoord[ texCoordS + i++ ]	= ( ( by + bh )/th ) - itt;

		texCoord[ texCoordS + i++ ]	= (bx+bw)/tw-its;
		texCoord[ texCoordS + i++ ]	= texCoord[ texCoordS + 1 ];

		texCoord[ texCoordS + i++ ]	= texCoord[ texCoordS + 4 ];
		texCoord[ texCoordS + i  ]	= texCoord[ texCoordS + 3 ];

		stack.vtx		= vtx.getVBuf();
		stack.uv		= vtx.getUBuf();
		stack.color		= vtx.getCBuf();
		
		// Same fd layout as DrawFillRect, so Render places the image's top-left at (x, y) at
		// rotation 0.
		stack.fd[ 2 ]	= x;
		stack.fd[ 3 ]	= y;
		stack.fd[ 4 ]	= sw;
		stack.fd[ 5 ]	= sh;
		stack.fd[ 6 ]	= angle;
		stack.texName						= bmp.getTexName();
	}
	public static void SetLineWidth( float w )
	{
		mPaint[ gBuffIdx ].setStrokeWidth( w );
	}
	public static void SetLinear( SLBitmap bmp )
	{
		SLStackObj 			stack;
		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
		
		// Recorded as an entry so the filter change happens in order with the draws during Render.
		stack.type		= 9;
		stack.texName	= bmp.getTexName();
		AddStack( stack );
	}

	public static void SetNearest( SLBitmap bmp )
	{
		SLStackObj			stack;
		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
		// Like SetLinear, the nearest filter changes the texture object itself and stays after the
		// frame.
		stack.type		= 8;
		stack.texName	= bmp.getTexName();
		AddStack( stack );
	}

	/**
	 * 優先順位を設定する
	 * @param p 優先順位
	 */
	public static void SetPriority( int p )
	{
		// Values outside -255..255 are ignored and the previous priority remains.
		if( p > 255 || p < -255 )
		{
			return;
		}
		gPriority[ gBuffIdx ]	= p;
	}
	/** Ｚ軸回転を設定する */
	public static void SetRotate( float r )	{ gTransRotate[ gBuffIdx ] = r; }
	/** ２Ｄ系描画の拡大縮小を設定する */
	public static void SetScale( float sx, float sy ){ gTransScale[ gBuffIdx ].set( sx, sy ); }
	/**
	 * テキストサイズの設定
	 * @param size テキストサイズ
	 */
	public static void  SetTextSize( float size )
	{
		mPaint[ gBuffIdx ].setTextSize( size );
	}

	/** 拡大縮小回転のトランスフォーム描画を設定する */
	public static void SetTransform( float sx, float sy, float angle )
	{
		gTransScale[ gBuffIdx ].set( sx, sy );
		gTransRotate[ gBuffIdx ] = angle;
	}
	/** ２Ｄビューの設定 */
	public static void SetView2D()
	{
		gRenderParam[ gBuffIdx ].off( SLRender3D.RENDER_PARAM_3D );
		// The camera is dropped because Render reads it only while the 3D bit is set.
		gCamera[ gBuffIdx ] = null;
	}
	/** ３Ｄビューの設定 */
	public static void SetView3D( SLCamera cam )
	{
		gRenderParam[ gBuffIdx ].on( SLRender3D.RENDER_PARAM_3D );
		// Render dereferences this camera whenever the 3D bit is set, so a null camera must not be
		// passed.
		gCamera[ gBuffIdx ] = cam;
	}
	/** 頂点データの設定 */
	public static void SetVtxData( SLBitmap bmp , float cx , float cy , SLStackData[] s , SLVtxData vtx , int max )
	{
		float[]				v,u;
		byte[]				c;
		float					w,h,dw,dh,tx,ty;
		int					vi,ui,ci,cs;
		int					z;
		int					vs;

		// Each quad takes 18 floats of positions (six xyz vertices) and 24 color bytes, of which
		// the four corners are written and the last 8 bytes skipped.
		vs	= vtx.sV;
		cs	= vtx.sC;
		v	= vtx.vtx;
		c	= vtx.color;
		vi	= 0;
		ci	= 0;
		
		for( int i=0; i<max; i++ )
		{
			w	= s[ i ].w;
			h	= s[ i ].h;
			tx	= s[ i ].cx;
			ty	= s[ i ].cy;
			dw	= s[ i ].dw;
			dh	= s[ i ].dh;
			
			// A zero drawn size falls back to the source size, so a quad with w=16 and dw=0 is
			// drawn 16 wide.
			if( dw == 0 ){ dw = w; }
			if( dh == 0 ){ dh = h; }

			// Each quad carries its own z from base priority plus s[i].pri, times 128, instead of
			// the per-entry z that Render adds.
			z	= ( gBasePriority[ gBuffIdx ] + s[ i ].pri ) * PRIORITY_SIZE;
			
			// 左上
			v[ vs + vi + 0 ]	= s[ i ].x - cx;
			v[ vs + vi + 1 ]	= -s[ i ].y + cy;
			v[ vs + vi + 2 ]	= z;
			
			// 左下
			v[ vs + vi + 3 ]	= v[ vs + vi + 0 ];
			v[ vs + vi + 4 ]	= v[ vs + vi + 1 ] - dh;
			v[ vs + vi + 5 ]	= z;

			// 右上
			v[ vs + vi + 6 ]	= v[ vs + vi + 0 ] + dw;
			v[ vs + vi + 7 ]	= v[ vs + vi + 1 ];
			v[ vs + vi + 8 ]	= z;
			
			// 右下
			v[ vs + vi + 9 ]	= v[ vs + vi + 6 ];
			v[ vs + vi + 10 ]	= v[ vs + vi + 4 ];
			v[ vs + vi + 11 ]	= z;

			// 右下（縮退用）
			v[ vs + vi + 12 ]	= v[ vs + vi + 9 ];
			v[ vs + vi + 13 ]	= v[ vs + vi + 10 ];
			v[ vs + vi + 14 ]	= z;
			
			if( i > 0 )
			{	// 前の四角形との繋ぎに先頭頂点を入れる
				// Fills the previous quad's sixth slot with this quad's first vertex.
				v[ vs + vi - 3 ] = v[ vs + vi + 0 ];
				v[ vs + vi - 2 ] = v[ vs + vi + 1 ];
				v[ vs + vi - 1 ] = v[ vs + vi + 2 ];
			}
			vi+=18;
			
			// カラーの設定を行う
			SLColor col	= s[ i ].color;
			for( int j=0; j<4; j++ )
			{
				c[ cs + ci + 0] = (byte)( col.r & 255 );
				c[ cs + ci + 1] = (byte)( col.g & 255 );
				c[ cs + ci + 2] = (byte)( col.b & 255 );
				c[ cs + ci + 3] = (byte)( col.a & 255 );
				ci += 4;
			}
			ci += 8;
		}

		if( bmp != null )
		{
			// Each quad gets 12 float slots of texture coordinates (six pairs to match the
			// positions), of which the four corners are written.
			u = vtx.uv;
			int texCoordS = vtx.sU;
			float its = 1.0f/(4.0f * bmp.getTexWidth() );
			float itt = 1.0f/(4.0f * bmp.getTexHeight() );
			
			ui	= 0;
			for( int i=0; i<max; i++ )
			{
				w	= s[ i ].w;
				h	= s[ i ].h;
				tx	= s[ i ].cx;
				ty	= s[ i ].cy;
				
				// てきすちゃー
				//  0 - 1
				//  |   |
				//  2 - 3
				u[ texCoordS + ui + 0 ]	= tx/bmp.getTexWidth() + its;
				u[ texCoordS + ui + 1 ]	= ty/bmp.getTexHeight()+ itt;

				u[ texCoordS + ui + 2 ]	= u[ texCoordS + ui + 0 ];
				u[ texCoordS + ui + 3 ]	= ( ty+h )/bmp.getTexHeight() - itt;

				u[ texCoordS + ui + 4 ]	= ( tx+w )/bmp.getTexWidth() - its;
				u[ texCoordS + ui + 5 ]	= u[ texCoordS + ui + 1 ];

				u[ texCoordS + ui + 6 ]	= u[ texCoordS + ui + 4 ];
				u[ texCoordS + ui + 7 ]	= u[ texCoordS + ui + 3 ];
				ui	+= 12;
			}
		}
		// Moves the pool cursor past all max units reserved for this batch.
		vtx.setPos( vtx.sV + max * 18 );
	}
	/** リソース作り直し用にレンダリングを開始 */
	public static void SwapReset()
	{
		// Draws the current buffer at once, then steps back to the previous buffer; on buffer 0 it
		// draws the main screen and the index stays at 0.
		RenderEnd();
		Render();
		if (gBuffIdx > 0) {
			gBuffIdx--;
		}
	}
	/** バッファを切り替えする */
	public static boolean SwapSubBuffer( SLBitmap renderBmp )
	{
		// Index 2 is the last sub-buffer, so a third nested call returns false and recording stays
		// where it was.
		if( gBuffIdx + 1 >= BUFF_MAX ){ return false; }

		gBuffIdx++;		// サブレンダに切り替え
		
		// RenderBegin with an index above 0 leaves the shared pool alone, so the parent buffer's
		// vertices stay valid.
		RenderBegin();
		gRenderBmp[ gBuffIdx ]	= renderBmp;
		return true;
	}

	/** UVをセットする */
	public final static void TexCoordPointer( int vsize , FloatBuffer ptr )
	{

		int handle	= gShaderNow.getHandle( SHADER_ATTR_COORD );
		if( handle != -1 )
		{
			GLES20.glEnableVertexAttribArray( handle );
			// Stride is vsize floats of 4 bytes each.
			GLES20.glVertexAttribPointer( handle , vsize , GLES20.GL_FLOAT , false , vsize * 4 , ptr );			//４＝FLOATのサイズ

		}
	}

	public final static  void UpdateFlag()
	{
		int id;
		boolean	on;
		if( gGlFlag != gGlFlagOld )
		{
			int f = gGlFlag ^ gGlFlagOld;
			// Sends every flag bit, not only the changed ones, to u_flag0 and u_flag1 of the
			// current program; for example, gGlFlag 3 sends 1 to both.
			for( int i=0; i< SHADER_MAX; i++ )
			{		// フラグの更新
				on	= ( ( gGlFlag & ( 1<<i ) ) != 0 );

				id	= 6+i;
				GLES20.glUniform1i( gShaderNow.getHandle( id ) , (int) ( on ? 1 : 0 ) );
			}
			
			gGlFlagOld	= gGlFlag;
		}
	}
	public final static void UpdateModelMatrix()
	{
		int handle	= gShaderNow.getHandle( SHADER_UNI_MATRIX_MV );
		if( handle != -1 )
		{
			// OpenGL ES 2.0 requires transpose to be false, so the matrix array must already be
			// column-major.
			GLES20.glUniformMatrix4fv( handle , 1 , false , gModelMtx.get() , 0 );
		}
	}
	public final static void UpdateProjMatrix()
	{
		int handle	= gShaderNow.getHandle( SHADER_UNI_MATRIX_P );
		if( handle != -1 )
		{
			GLES20.glUniformMatrix4fv( handle , 1 , false , gProjMtx.get() , 0 );
		}
	}
	/** 頂点ポインタをセット */
	public final static void VertexPointer( int vsize , FloatBuffer ptr )
	{
		int handle	= gShaderNow.getHandle( SHADER_ATTR_VERTEX );
		if( handle != -1 )
		{
			GLES20.glVertexAttribPointer( handle , vsize , GLES20.GL_FLOAT , false , vsize * 4 , ptr );			//４＝FLOATのサイズ
		}
	}
	
	public static void clearClip()
	{
		// Only the test is disabled; the stencil bits remain, so clipRect can reuse a bit already
		// drawn this frame.
		GLES20.glDisable( GLES20.GL_STENCIL_TEST );
	}
	/** クリッピングのクリアを予約 */
	public static void clearClipRect()
	{
		SLStackObj			stack;

		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }
		// スタック設定
		stack.type	= 7;
		AddStack( stack );
	}

	public static void clipRect( float x, float y, float width, float height )
	{
		GLES20.glEnable( GLES20.GL_STENCIL_TEST );
		// checkRect returns the stencil bit of an existing matching rectangle, or -1 when the
		// rectangle must be drawn.
		int r	= gClipObj[ gBuffIdx ].checkRect( x, y, width, height );
		if( r == -1 )
		{
			r	= gClipObj[ gBuffIdx ].setRect( x, y, width, height );
			// With no free bit left, the whole stencil is cleared and bit 0 reused, which drops
			// any earlier clip regions.
			if( r == -1 )
			{
				r	= 0;
				GLES20.glStencilMask( 0xFF );
				GLES20.glClear( GLES20.GL_STENCIL_BUFFER_BIT );
			}
			GLES20.glStencilMask( 1 << r );
			// Depth func NEVER with depth writes off makes the quad fail the depth test, so it
			// writes no color or depth, while stencil op REPLACE on depth-fail still sets bit r.
			GLES20.glDepthFunc( GLES20.GL_NEVER );
			boolean depthOff	= false;
			// GL_NEVER only rejects fragments while depth testing is on, so it is enabled for this
			// quad and restored afterwards.
			if( !GLES20.glIsEnabled( GLES20.GL_DEPTH_TEST ) )
			{
				GLES20.glEnable( GLES20.GL_DEPTH_TEST );
				depthOff	= true;
			}
			GLES20.glDepthMask( false );
			// ステンシルを設定
			GLES20.glStencilFunc( GLES20.GL_ALWAYS , ( 1 << r ) , ( 1 << r ) );
			GLES20.glStencilOp( GLES20.GL_REPLACE , GLES20.GL_REPLACE , GLES20.GL_REPLACE );
			
			float	hw= width/2.0f;
			float	hh= height/2.0f;
			gClipVtxData.setV( 0,new float[]{
				x      ,-y      ,0, x      ,-(y+height),0,
				x+width,-y      ,0, x+width,-(y+height),0
			} );
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D , 0 );
			VertexPointer( 3 , gClipVtxData.vBuf );
			ColorPointer( 4 , gClipVtxData.cBuf );
			UpdateModelMatrix();
			// 描画
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP , 0 , 4 );

			GLES20.glDepthMask( true );
			GLES20.glDepthFunc( GLES20.GL_LEQUAL);
			// Later draws pass only where bit r is set; for example, r=2 tests with mask 4.
			GLES20.glStencilFunc( GLES20.GL_EQUAL , ( 1 << r ) , ( 1 << r ) );
			GLES20.glStencilOp( GLES20.GL_KEEP , GLES20.GL_KEEP , GLES20.GL_KEEP );
			if( depthOff ){ GLES20.glDisable( GLES20.GL_DEPTH_TEST ); }
		}else{
			// A known rectangle already has its bit drawn this frame, so only the test is
			// re-pointed at it.
			GLES20.glStencilMask( 1 << r );
			GLES20.glStencilFunc( GLES20.GL_EQUAL , ( 1 << r ) , ( 1 << r ) );
			GLES20.glStencilOp( GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP );
		}
	}

	/** クリッピングを予約 */
	public static void setClipRect( float x,float y,float width,float height )
	{
		SLStackObj				stack;

		stack	= gpStackList[ gpStackListCnt ];
		stack.init();
		gpStackListCnt++;
		if( gpStackListCnt >= STACK_MAX ){ gpStackListCnt = 0; }

		// スタック設定
		stack.type		= 6;
		stack.fd[ 2 ]	= x;
		stack.fd[ 3 ]	= y;
		stack.fd[ 4 ]	= width;
		stack.fd[ 5 ]	= height;
		AddStack( stack );
	}
}
