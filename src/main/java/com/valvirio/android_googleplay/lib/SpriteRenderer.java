/*
 * Queues 2D draw calls per layer and replays them through OpenGL ES 2.0. Each draw method fills
 * positions, colours and texture coordinates from the shared vertexStore into a MeshBuffer taken
 * from a ring pool. It stamps that command with the current layer's scale, rotation, depth and
 * state bits and appends it with addCommand. drawLayer later builds the projection, binds the
 * screen or the layer's target framebuffer, clears it, and replays the list in order. During
 * replay it changes blend, depth, shader, texture and stencil clip only when a command needs it.
 * init must run first; pushLayer opens an offscreen layer and endLayer renders it and returns to
 * the layer below.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.GLES20;

import com.valvirio.android_googleplay.dq2_gp.Game;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class SpriteRenderer
{
	/**
	 * Layer 0 draws to the screen, and pushLayer allows at most two offscreen layers above it,
	 * indices 1 and 2.
	 */
	private static final int MAX_LAYERS = 3;
	/**
	 * Caps both the command ring and each layer's command list.
	 */
	private static final int MESH_POOL_SIZE = 1024;


	/**
	 * Per-layer current draw colour, line width and font size, which the draw methods read when
	 * they build commands.
	 */
	private static RenderState[] renderStates = new RenderState[MAX_LAYERS];


	private static int[] batchCounts = new int[MAX_LAYERS];


	/**
	 * Counts commands queued across every layer; only beginLayer on layer 0 resets it.
	 */
	private static int queuedCommands;


	/**
	 * Ring of reusable commands: each draw method takes commandPool[poolIndex], resets it and
	 * advances poolIndex, wrapping to 0 after 1024, so the same object is handed out again 1024
	 * draws later.
	 */
	private static MeshBuffer[] commandPool;
	private static int poolIndex;

	private static MeshBuffer[] spareCommands = MeshBuffer.createArray(MESH_POOL_SIZE);


	/**
	 * Two text renderers built with sizes 16 and 32; the text methods pick index 1 when the
	 * layer's font size exceeds 16.
	 */
	private static TextRenderer[] textRenderers = new TextRenderer[2];


	/**
	 * Per-layer record of which stencil bit marks which clip rectangle; drawLayer clears it
	 * together with the stencil buffer.
	 */
	private static StencilAllocator[] stencilPools = StencilAllocator.createArray(MAX_LAYERS);


	/**
	 * Per-layer clear colour used by drawLayer; init sets each alpha to 255.
	 */
	private static Color[] layerColors = Color.createArray(MAX_LAYERS);


	/**
	 * Per-layer signed depth offset in -255..255, added to depthBases when a command's depth is
	 * stamped.
	 */
	private static int[] zOffsets = new int[MAX_LAYERS];


	/**
	 * Per-layer depth base, a multiple of 64 from 0 to 448, set through setDepthLayer.
	 */
	private static int[] depthBases = new int[MAX_LAYERS];


	/**
	 * Per-layer scale and rotation copied into params[4..6] of each quad, strip, sprite and bitmap
	 * command at queue time.
	 */
	private static Vec2[] layerScales = Vec2.createArray(MAX_LAYERS);
	private static float[] rotations = new float[MAX_LAYERS];


	/**
	 * Number of commands queued on each layer, and the next free index in commandLists.
	 */
	private static int[] commandCounts = new int[MAX_LAYERS];


	private static MeshBuffer[][] commandLists = new MeshBuffer[MAX_LAYERS][MESH_POOL_SIZE];


	/**
	 * One-block scratch quad whose four vertices are opaque white; it is redrawn for stencil clip
	 * shapes and the invert pass.
	 */
	private static VertexBuffer quadVertices = new VertexBuffer();


	/**
	 * Shared pool the draw methods take vertex blocks from; it is reset only when layer 0 begins,
	 * so offscreen layers append to the same frame's data.
	 */
	private static VertexBuffer vertexStore = new VertexBuffer();


	/**
	 * Framebuffer bitmap for each offscreen layer; index 0 is never read because layer 0 binds the
	 * default framebuffer.
	 */
	private static SLBitmap[] layerTargets = new SLBitmap[MAX_LAYERS];


	private static Camera[] cameras = new Camera[MAX_LAYERS];


	/**
	 * Program in use; every attribute and uniform lookup goes through it, so the pointer and
	 * matrix helpers depend on it being set.
	 */
	private static ShaderProgram currentShader;
	private static ShaderProgram[] shaders = new ShaderProgram[2];

	/**
	 * Bit 0 drives u_flag0 (multiply by the texture) and bit 1 drives u_flag1 (discard fragments
	 * with alpha at or below zero in program 1); lastUniformFlags holds what was last uploaded.
	 */
	private static int uniformFlags;
	private static int lastUniformFlags;


	/**
	 * Scale applied to layer 0's base model-view in drawLayer; offscreen layers ignore it.
	 */
	private static Vec2 uiScale = new Vec2(1.0f, 1.0f);


	/**
	 * Index of the layer every per-layer setter and draw method acts on.
	 */
	private static int layer;


	/**
	 * drawLayer rebuilds the projection for each layer, while each command pushes and pops the
	 * model-view around its own transform.
	 */
	private static DirtyFlags projection = new DirtyFlags();
	private static DirtyFlags modelView = new DirtyFlags();
	private static float[] tmpMatrixA = new float[16];
	private static float[] tmpMatrixB = new float[16];


	/**
	 * Per-layer state bits copied onto commands by addCommand; bit 256 selects perspective
	 * projection in drawLayer.
	 */
	private static BitFlags[] stateFlags = BitFlags.createArray(MAX_LAYERS);

	private static int[] depthLevels = new int[8];


	/**
	 * baseWidth and baseHeight multiplied by SLFunc.getScale() give the viewport size; viewWidth
	 * sets the perspective near distance for offscreen layers.
	 */
	public static int baseWidth = 512;
	public static int baseHeight = 512;
	public static float pixelScale = 1.0f;
	public static int viewWidth = 320;
	public static int viewHeight = 480;
	/**
	 * Horizontal shift of the ortho projection, applied only outside overlay passes and while the
	 * app's game2 object exists and reports ready.
	 */
	public static int offsetX = 0;


	/**
	 * True while endLayer renders a layer, which keeps offsetX out of the projection.
	 */
	public static boolean overlayPass = false;


	/**
	 * Must run with a current GL context before any drawing because it compiles both programs; it
	 * also allocates the command ring, per-layer render states and vertex pools, and resets layer
	 * to 0.
	 */
	public static void init()
	{
		for (int i = 0; i < 2; i++)
			textRenderers[i] = new TextRenderer(16 * (i + 1));

		commandPool = MeshBuffer.createArray(MESH_POOL_SIZE);
		poolIndex = 0;

		for (int i = 0; i < MAX_LAYERS; i++)
		{
			renderStates[i] = new RenderState();
			commandCounts[i] = 0;
			// Every layer clears to an opaque colour by default.
			layerColors[i].setAlpha(255);
		}

		vertexStore.allocatePool(0x1000, 1024);

		quadVertices.allocateBlocks(1);
		// Sixteen bytes of -1 are 255 in each channel of four vertices, so the scratch quad is
		// opaque white, which the invert pass relies on.
		quadVertices.putColors(0, new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
		layer = 0;


		// Both programs share this vertex shader; colours arrive as unnormalized unsigned bytes
		// (see setColorPointer), so dividing by 255 maps them to 0..1.
		final String vertexShader = ""
				+ "uniform mat4 u_projMatrix;"
				+ "uniform mat4 u_modelMatrix;"
				+ "attribute vec4 a_pos;"
				+ "attribute vec4 a_texCoord;"
				+ "attribute vec4 a_color;"
				+ "varying highp vec2 v_texCoord;"
				+ "varying highp vec4 v_color;"
				+ "varying float v_bclip;"
				+ "uniform bool u_bclip;"
				+ "uniform bool u_bclip1;"
				+ "uniform bool u_bclip2;"
				+ "uniform bool u_bclip3;"
				+ "uniform bool u_bclip4;"
				+ "uniform vec4 u_clipPlane2;"
				+ "uniform vec4 u_clipPlane3;"
				+ "uniform vec4 u_clipPlane4;"
				+ "void main()"
				+ "{"
				+ "\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;"
				+ "\t\tv_texCoord = a_texCoord.xy;"
				+ "\tv_color = a_color/255.0;"
				+ "\t\t\t\t\t\t"
				+ "}";



		// Program 0 multiplies the texture sample by the vertex colour when u_flag0 is set;
		// program 1 does the same and also discards the fragment when u_flag1 is set and alpha is
		// at or below zero.
		final String fragmentShaders[] = new String[] {
				""
				+ "precision mediump float;"
				+ "\tvarying highp vec2 v_texCoord;"
				+ "varying highp vec4 v_color;"
				+ "varying float v_bclip;"
				+ "uniform lowp sampler2D s_texture0;"
				+ "uniform int u_flag0;"
				+ "uniform int u_flag1;"
				+ "void main()"
				+ "{"
				+ "\tif( u_flag0 != 0 ){"
				+ "\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;"
				+ "\t}else{"
				+ "\t\tgl_FragColor\t= v_color;"
				+ "\t}"
				+ "}"
			,
			""
				+ "precision mediump float;"
				+ "\tvarying highp vec2 v_texCoord;"
				+ "varying highp vec4 v_color;"
				+ "varying float v_bclip;"
				+ "uniform lowp sampler2D s_texture0;"
				+ "uniform int u_flag0;"
				+ "uniform int u_flag1;"
				+ "void main()"
				+ "{"
				+ "\tvec4 baseColor;"
				+ "\t\t "
				+ "\tif( u_flag0 != 0 ){"
				+ "\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; "
				+ "\t}else{ "
				+ "\t\tbaseColor\t= v_color;"
				+ "\t}"
				+ "\t\t\t "
				+ "\tif( u_flag1 != 0 && baseColor.a <= 0.0){"
				+ "\t "
				+ "\t\tdiscard;"
				+ "\t "
				+ "\t}else{"
				+ "\t\tgl_FragColor\t= baseColor;"
				+ "\t}"
				+ "}"
			,
		};



		for (int i = 0; i < 2; i++)
		{
			// The slots registered here are the numbers every getLocation call uses: 0 projection,
			// 1 model-view, 2 position, 3 texture coordinate, 4 colour, 5 sampler, 6 u_flag0, 7
			// u_flag1.
			shaders[i] = new ShaderProgram(vertexShader, fragmentShaders[i]);
			shaders[i].build();
			shaders[i].bindLocation(0, "u_projMatrix");
			shaders[i].bindLocation(1, "u_modelMatrix");
			shaders[i].bindLocation(2, "a_pos");
			shaders[i].bindLocation(4, "a_color");
			shaders[i].bindLocation(3, "a_texCoord");
			shaders[i].bindLocation(5, "s_texture0");
			shaders[i].bindLocation(6, "u_flag0");
			shaders[i].bindLocation(7, "u_flag1");
		}
	}


	/**
	 * Frees the text renderers, render states and programs, nulling each so a second call skips
	 * them, then releases both vertex buffers; init must run again before further drawing.
	 */
	public static void release()
	{
		if (textRenderers[0] != null)
		{
			SLFunc.dispose(textRenderers[0]);
			textRenderers[0] = null;
		}
		if (textRenderers[1] != null)
		{
			SLFunc.dispose(textRenderers[1]);
			textRenderers[1] = null;
		}

		for (int i = 0; i < MAX_LAYERS; i++)
		{
			if (renderStates[i] != null)
			{
				SLFunc.dispose(renderStates[i]);
				renderStates[i] = null;
			}
		}

		vertexStore.release();

		for (int i = 0; i < 2; i++)
		{
			if (shaders[i] != null)
			{
				SLFunc.dispose(shaders[i]);
				shaders[i] = null;
			}
		}

		quadVertices.release();
	}

	// Restricts drawing to the rectangle using a stencil bit, reusing the bit if the rectangle is already marked.
	public static void beginClipRect(float x, float y, float rectWidth, float rectHeight)
	{
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);

		// Returns the stencil bit already assigned to an identical rectangle on this layer, or -1.
		int poolId = stencilPools[layer].find(x, y, rectWidth, rectHeight);
		if (poolId == -1)
		{
			int bit;
			bit = stencilPools[layer].allocate(x, y, rectWidth, rectHeight);
			// With no free bit, every stencil bit is wiped and bit 0 reused, so clip shapes
			// stamped earlier are gone from the buffer.
			if (bit == -1)
			{
				GLES20.glStencilMask(0xff);
				GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
				bit = 0;
			}
			GLES20.glStencilMask(1 << bit);

			// GL_NEVER makes every fragment fail the depth test, so no colour is written while the
			// depth-fail REPLACE below still sets the bit; the depth test must be enabled for
			// that, hence the temporary enable.
			GLES20.glDepthFunc(GLES20.GL_NEVER);
			boolean depthWasDisabled = !GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
			if (depthWasDisabled != false)
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// Keeps the invisible quad from writing depth values.
			GLES20.glDepthMask(false);


			GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1 << bit, 1 << bit);
			GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);


			float halfW = rectWidth / 2.0f;
			float halfH = rectHeight / 2.0f;
			// Corners in triangle-strip order with y negated, matching the top-left-origin space
			// the projection sets up.
			quadVertices.putVertices(0, new float[] { x, -y, 0, x, -(y + rectHeight), 0, x + rectWidth, -y, 0, x + rectWidth, -(y + rectHeight), 0 });
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			setPositionPointer(3, quadVertices.vertexBuffer);
			setColorPointer(4, quadVertices.colorBuffer);


			// Uses the model-view current at the time, which during replay is the layer's base
			// matrix, including uiScale on layer 0.
			applyModelView();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			// Restores the depth state drawLayer expects and switches the stencil to pass only
			// where this bit is set, without altering the buffer.
			GLES20.glDepthMask(true);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1 << bit, 1 << bit);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);

			if (depthWasDisabled)
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		else
		{
			// Rectangle already stamped: only select its bit for testing and leave the buffer as
			// it is.
			GLES20.glStencilMask(1 << poolId);
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1 << poolId, 1 << poolId);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		}
	}

	/**
	 * Turns off stencil testing only; the bit stays in the buffer and in the pool, so a later
	 * identical rectangle reuses it.
	 */
	public static void endClipRect()
	{
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
	}

	/**
	 * Starts collecting commands for the current layer; on layer 0 it also rewinds the shared
	 * vertex store and the command total, so it marks the start of a frame's data.
	 */
	public static void beginLayer()
	{

		if (layer == 0)
		{
			vertexStore.reset();
			queuedCommands = 0;
		}
		commandCounts[layer] = 0;
		resetTransform();
		resetDepth();
		clearStateFlags();
	}


	public static void prepareFrame()
	{
	}


	/**
	 * Replays the current layer's queued commands; every command must still point at this frame's
	 * vertexStore data, which is flushed first.
	 */
	public static void drawLayer()
	{

		vertexStore.flush();

		// Viewport size in pixels; for example, baseWidth 512 at scale 1.5 gives 768.
		float vpWidth = baseWidth * SLFunc.getScale();
		float vpHeight = baseHeight * SLFunc.getScale();

		projection.loadIdentity();

		float zFar = 0.0f;
		// State bit 256 switches the layer to a perspective projection driven by its camera.
		boolean usePerspective = stateFlags[layer].has(256);
		Camera cam = cameras[layer];

		if (usePerspective)
		{
			Vec3 camPos = cam.getPosition();
			float fov = cam.getFov();
			float aspect = vpWidth / vpHeight;
			float halfWidth = vpWidth / 2.0f;
			float halfHeight = vpHeight / 2.0f;
			// The viewport is shifted by the camera's x and y position relative to the viewport
			// centre.
			GLES20.glViewport((int) -(halfWidth - camPos.x), (int) -(halfHeight - camPos.y), (int) vpWidth, (int) vpHeight);
			if (layer == 0)
			{
				// Near-plane distance from the field of view in degrees: vpWidth / tan(fov / 2),
				// so vpWidth 512 with fov 90 gives 512; the far plane is 65536.
				zFar = vpWidth / (float) Math.tan(fov * 0.5 * 3.141592653 / 180.0);
				projection.frustum(-halfWidth, halfWidth, -halfHeight, halfHeight, zFar, 65536.0f);
			}
			else
			{
				zFar = (float) viewWidth / (float) Math.tan(fov * 0.5 * 3.141592653 / 180.0);
				// Offscreen layers use viewWidth instead and swap top and bottom, flipping their
				// output vertically relative to layer 0.
				projection.frustum(-halfWidth, halfWidth, halfHeight, -halfHeight, zFar, 65536.0f);
			}
			// Pushes the scene back by the near distance plus 240.
			projection.translate(0, 0, -(240.0f + zFar));
		}
		else
		{
			// Ortho layers cover the whole viewport; offscreen layers again swap top and bottom.
			GLES20.glViewport(0, 0, (int) vpWidth, (int) vpHeight);

			if (layer == 0)
				projection.ortho(-vpWidth / 2.0f, vpWidth / 2.0f, -vpHeight / 2.0f, vpHeight / 2.0f, -100.0f, 65536.0f);
			else
				projection.ortho(-vpWidth / 2.0f, vpWidth / 2.0f, vpHeight / 2.0f, -vpHeight / 2.0f, -100.0f, 65536.0f);


			// The translate puts vertex (0, 0) at the top-left of the view; the draw methods store
			// y negated, so growing y moves down the screen.
			if (!overlayPass && ((Game)SLFunc.getApp()).game2 != null && ((Game)SLFunc.getApp()).game2.isReady())
				projection.translate(-vpWidth / 2.0f+offsetX, vpHeight / 2.0f, 0);
			else
				projection.translate(-vpWidth / 2.0f, vpHeight / 2.0f, 0);


		}

		if (usePerspective)
		{
			Vec3 camPos0 = cam.getPosition();
			Vec3 camRot = cam.getRotation();

			// Simplifies to (240 + zFar) / zFar whenever camDist is nonzero; for example, zFar 480
			// gives 1.5, making geometry at the pushed-back distance keep its pixel size.
			float camDist = MathUtil.tan(cam.getFov() / 2.0f);
			float fov_0 = camDist * (240.0f + zFar) / (zFar * camDist);
			projection.scale(fov_0, fov_0, 1.0f);
			// Applies the camera: move along z, tilt about x, then pan by its x and y, with y sign
			// matching the negated-y space.
			projection.translate(0, 0, -camPos0.z);
			projection.rotate(camRot.x, 1, 0, 0);
			projection.translate(-camPos0.x, camPos0.y, 0);

			// Perspective layers draw without depth testing, and each command's depth offset is
			// forced to 0 below.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		else
		{
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		}

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Replay state matching the GL setup above: blendMode 0 is ordinary alpha blending, and
		// depth test and zero-alpha discard both start on.
		int blendMode = 0;
		boolean depthTest = true;
		boolean alphaTest = true;

		// Offscreen layers need a target bitmap from pushLayer, since its framebuffer id is read
		// here.
		if (layer == 0)
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		else
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, layerTargets[layer].getFramebufferId());

		float[] clearRgba = new float[4];
		layerColors[layer].toFloats(clearRgba);
		GLES20.glClearColor(clearRgba[0], clearRgba[1], clearRgba[2], clearRgba[3]);
		batchCounts[layer] = 0;

		// The stencil buffer is cleared below, so the bit bookkeeping is cleared with it to keep
		// the two in step.
		stencilPools[layer].clear();
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		// Stencil writes must be fully unmasked here, or the clear would skip bits an earlier clip
		// left masked.
		GLES20.glStencilMask(0xff);
		GLES20.glClearStencil(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Program 1 with uniform bit 1 (value 2) on matches alphaTest starting true.
		currentShader = shaders[1];
		currentShader.use();

		// Only the position and colour arrays are enabled here; setTexCoordPointer enables the
		// texture-coordinate array on the first textured draw.
		int[] vertexAttribs = new int[] { 2, 4 };
		for (int i = 0; i < vertexAttribs.length; i++)
		{

			GLES20.glEnableVertexAttribArray(currentShader.getLocation(vertexAttribs[i]));
		}

		// Zeroing both lets the next addUniformFlag detect a change and upload to the program.
		uniformFlags = 0;
		lastUniformFlags = 0;
		addUniformFlag(2);
		applyUniformFlags();

		applyProjection();

		// This pushed base matrix, scaled by uiScale on layer 0 only, sits under every command's
		// own push and pop and is popped after the loop.
		modelView.loadIdentity();
		modelView.push();
		if (layer == 0)
			modelView.scale(uiScale.x, uiScale.y, 1.0f);

		if (!usePerspective)
		{
			float clipWidth;
			float clipHeight;
			if (layer == 0)
			{
				clipWidth = viewWidth;
				clipHeight = viewHeight;
			}
			else
			{
				clipWidth = layerTargets[layer].getWidth();
				clipHeight = layerTargets[layer].getHeight();
			}
		}
		else
		{
			cam.getPosition();
		}

		// lastCmdType -1 makes the first command count as a type change, and lastTexId 0 matches
		// the unbound texture.
		int lastCmdType = -1;
		int lastTexId = 0;

		for (int i = 0; i < commandCounts[layer]; i++)
		{
			MeshBuffer cmd = commandLists[layer][i];

			boolean typeChanged;
			if (cmd.type != lastCmdType)
				typeChanged = true;
			else
				typeChanged = false;

			// The stamped depth times 128 plus 1/16 per list index gives each command its own
			// depth; for example, depth 64 at index 32 gives -61568 + 8192 + 2 = -53374.
			float depth = -61568.0f + (float) ((int) cmd.depth * 128) + (float) i / 16.0f;
			// depthTest flips only when the command's bit 16 disagrees with it: a set bit turns
			// depth testing off, and a clear bit turns it back on.
			if (usePerspective)
				depth = 0.0f;
			else if (cmd.flags.has(16) == depthTest)
			{
				boolean newDepthState;
				if (!cmd.flags.has(16))
					newDepthState = true;
				else
					newDepthState = false;
				depthTest = newDepthState;
				if (depthTest)
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				else
					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			}

			// Same toggle for bit 32: a set bit selects program 0 and drops uniform bit 1 (value
			// 2), and a clear bit selects program 1 with the zero-alpha discard.
			if (cmd.flags.has(32) == alphaTest)
			{
				boolean newAlphaTestState;
				if (!cmd.flags.has(32))
					newAlphaTestState = true;
				else
					newAlphaTestState = false;

				alphaTest = newAlphaTestState;

				useShader(alphaTest ? 1 : 0);

				if (alphaTest)
					addUniformFlag(2);
				else
					removeUniformFlag(2);
			}

			// Bit 4 replaces the destination with GL_ONE/GL_ZERO, and bit 1 adds with
			// SRC_ALPHA/ONE.
			if (cmd.flags.has(4))
			{
				// Leaving subtractive mode re-inverts the target first; the invert pass unbinds
				// the texture and clears uniform bit 0, so typeChanged forces the next textured
				// draw to rebind.
				if (blendMode == 2)
				{
					drawInvertPass();
					typeChanged = true;
				}
				if (blendMode != 4)
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

				blendMode = 4;
			}
			else if (cmd.flags.has(1))
			{
				if (blendMode == 2)
				{
					drawInvertPass();
					typeChanged = true;
				}
				if (blendMode != 1)
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

				blendMode = 1;
			}
			else if (cmd.flags.has(2))
			{
				// additive drawing between two screen inversions acts as a subtractive blend
				if (blendMode != 2)
				{
					drawInvertPass();
					typeChanged = true;
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}
				blendMode = 2;
			}
			else
			{
				if (blendMode != 0)
				{
					if (blendMode == 2)
					{
						drawInvertPass();
						typeChanged = true;
					}
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
				blendMode = 0;
			}

			switch (cmd.type)
			{
				case 0: // line
					if (typeChanged)
					{
						// Untextured types unbind the texture and stop sampling only on a type
						// change, so runs of one type skip the repeated calls.
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
						removeUniformFlag(1);
					}
					// params[7] holds the width captured when drawLine queued the command, and
					// positions are two floats per vertex.
					GLES20.glLineWidth(cmd.params[7]);
					setPositionPointer(2, cmd.vertices);
					setColorPointer(4, cmd.colors);


					modelView.push();
					modelView.translate(0, 0, depth);
					applyModelView();
					GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
					modelView.pop();
					break;
				case 1: // filled quad
				case 3: // filled strip
					if (typeChanged)
					{
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
						removeUniformFlag(1);
					}


					setPositionPointer(3, cmd.vertices);


					setColorPointer(4, cmd.colors);

					// Moves the quad's centre so (params[2], params[3]) becomes its top-left
					// corner after scaling; for example, halfW 10, scale -2 and x 5 put the centre
					// at x 25. abs keeps mirrored quads anchored at the same corner; strips have
					// zero offsets.
					float halfW_2 = cmd.params[0] * MathUtil.abs(cmd.params[4]);
					float halfH_2 = cmd.params[1] * MathUtil.abs(cmd.params[5]);


					modelView.push();
					modelView.translate(halfW_2 + cmd.params[2], -(halfH_2 + cmd.params[3]), depth);
					modelView.rotate(cmd.params[6], 0, 0, -1);
					modelView.scale(cmd.params[4], cmd.params[5], 1);

					applyModelView();
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, cmd.vertexCount);
					modelView.pop();
					break;

				case 4: // textured
				case 5:
					if (typeChanged)
					{
						// On a type change, sampling is turned on and the texture bound; otherwise
						// the texture is rebound only when its id differs from the last one.
						addUniformFlag(1);
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cmd.textureId);
					}
					else if (lastTexId != cmd.textureId)
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cmd.textureId);

					setTexCoordPointer(2, cmd.texCoords);
					setPositionPointer(3, cmd.vertices);
					setColorPointer(4, cmd.colors);
					// For sprite batches params[0..1] hold the origin, so the origin becomes the
					// pivot for rotation and scale.
					float halfW = cmd.params[0] * MathUtil.abs(cmd.params[4]);
					float halfH = cmd.params[1] * MathUtil.abs(cmd.params[5]);
					modelView.push();
					modelView.translate(halfW + cmd.params[2], -(halfH + cmd.params[3]), depth);
					modelView.rotate(cmd.params[6], 0, 0, -1);
					modelView.scale(cmd.params[4], cmd.params[5], 1.0f);
					applyModelView();
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, cmd.vertexCount);
					modelView.pop();
					lastTexId = cmd.textureId;
					break;
				case 6: // set clip rectangle
					// Clip commands set up the stencil at replay time, in order with the draws
					// around them, from the params slots pushClipRect filled.
					beginClipRect(cmd.params[2], cmd.params[3], cmd.params[4], cmd.params[5]);
					break;
				case 7: // clear clip rectangle
					endClipRect();
					break;
				case 8: // nearest filtering
				case 9: // linear filtering
					// Filter commands change the magnification filter of cmd.textureId, which
					// stays bound, so lastTexId is updated to spare the next textured draw a bind.
					if (lastTexId != cmd.textureId)
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cmd.textureId);
					if (cmd.type == 8)
						GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
					else
						GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					lastTexId = cmd.textureId;
					break;
			}

			lastCmdType = cmd.type;

		}


		// Ending in subtractive mode would leave the target inverted, so one more pass restores
		// it.
		if (blendMode == 2)
			drawInvertPass();

		// Switches off any clip still active so it does not carry into the next layer.
		endClipRect();

		modelView.pop();
	}

	/**
	 * Sets flag bits and uploads them right away if the combined value changed.
	 */
	public static final void addUniformFlag(int flag)
	{
		uniformFlags |= flag;
		applyUniformFlags();
	}

	public static final void removeUniformFlag(int flag)
	{
		uniformFlags &= ~flag;
		applyUniformFlags();
	}

	/**
	 * Uploads only when the bits differ from the last upload, then sends bits 0 and 1 to u_flag0
	 * and u_flag1 as 0 or 1; higher bits have no uniform.
	 */
	public static final void applyUniformFlags()
	{
		if (uniformFlags != lastUniformFlags)
		{
			int changed = uniformFlags ^ lastUniformFlags;
			for (int i = 0; i < 2; i++)
			{
				boolean isSet = (uniformFlags & (1 << i)) != 0;
				GLES20.glUniform1i(currentShader.getLocation(6 + i), isSet ? 1 : 0);
			}
			lastUniformFlags = uniformFlags;
		}
	}

	/**
	 * Enables the texture-coordinate array on each call, because drawLayer and useShader enable
	 * only position and colour; the stride is size floats of 4 bytes.
	 */
	public static final void setTexCoordPointer(int size, FloatBuffer data)
	{
		int tc = currentShader.getLocation(3);
		if (tc != -1)
		{
			GLES20.glEnableVertexAttribArray(tc);
			GLES20.glVertexAttribPointer(tc, size, GLES20.GL_FLOAT, false, size * 4, data);
		}
	}

	/**
	 * The stride is size floats of 4 bytes each; location -1 means the program has no such
	 * attribute, and the call is skipped.
	 */
	public static final void setPositionPointer(int size, FloatBuffer data)
	{
		int pos = currentShader.getLocation(2);
		if (pos != -1)
		{
			GLES20.glVertexAttribPointer(pos, size, GLES20.GL_FLOAT, false, size * 4, data);
		}
	}

	/**
	 * Colours are packed unsigned bytes, size per vertex, passed unnormalized; the vertex shader
	 * divides them by 255.
	 */
	public static final void setColorPointer(int size, ByteBuffer data)
	{
		int c = currentShader.getLocation(4);
		if (c != -1)
		{
			GLES20.glVertexAttribPointer(c, size, GLES20.GL_UNSIGNED_BYTE, false, size, data);
		}
	}

	/**
	 * Each program keeps its own uniform values, so useShader calls this again after a switch.
	 */
	public static final void applyProjection()
	{
		int proj = currentShader.getLocation(0);
		if (proj != -1)
		{
			GLES20.glUniformMatrix4fv(proj, 1, false, projection.getMatrix(), 0);
		}
	}

	/**
	 * Every draw calls this after building its transform, since useShader does not upload the
	 * model-view.
	 */
	public static final void applyModelView()
	{
		int mv = currentShader.getLocation(1);
		if (mv != -1)
		{
			GLES20.glUniformMatrix4fv(mv, 1, false, modelView.getMatrix(), 0);
		}
	}

	/**
	 * Switches programs only when they differ, then re-enables the position and colour arrays and
	 * re-uploads flags and projection. Zeroing lastUniformFlags forces the flag upload unless
	 * uniformFlags is 0.
	 */
	public static void useShader(int shaderIdx)
	{
		if (shaders[shaderIdx] != currentShader)
		{
			currentShader = shaders[shaderIdx];
			currentShader.use();
			int[] attribs = new int[] { 2, 4 };
			for (int i = 0; i < attribs.length; i++)
				GLES20.glEnableVertexAttribArray(currentShader.getLocation(attribs[i]));
			lastUniformFlags = 0;
			applyUniformFlags();
			applyProjection();
		}
	}

	/**
	 * Appends cmd to the current layer and merges in its state bits: state 4 becomes command bit
	 * 4, otherwise state 1 becomes bit 2, and 16 and 32 copy through. At 1024 commands it returns
	 * false and leaves cmd untouched.
	 */
	public static boolean addCommand(MeshBuffer cmd)
	{
		boolean success = true;

		if (commandCounts[layer] >= MESH_POOL_SIZE)
			success = false;
		else
		{
			if (stateFlags[layer].has(4))
				cmd.flags.add(4);
			else if (stateFlags[layer].has(1))
				cmd.flags.add(2);
			if (stateFlags[layer].has(16))
				cmd.flags.add(16);
			if (stateFlags[layer].has(32))
				cmd.flags.add(32);
			commandLists[layer][commandCounts[layer]] = cmd;
			commandCounts[layer]++;
			queuedCommands++;
		}
		return success;
	}

	/**
	 * Clears every state bit of the current layer, as beginLayer does.
	 */
	public static void clearStateFlags()
	{
		stateFlags[layer].setValue(0);
	}

	/**
	 * Stores !enable in state bit 4, which addCommand copies onto later commands and drawLayer
	 * replays with GL_ONE/GL_ZERO blending.
	 */
	public static void setOpaqueBlend(boolean enable)
	{
		stateFlags[layer].set(4, !enable);
	}


	/**
	 * Stores !disable in state bit 16; drawLayer turns depth testing off for commands carrying it.
	 */
	public static void setDepthDisabled(boolean disable)
	{
		stateFlags[layer].set(16, !disable);
	}


	/**
	 * Stores !enable in state bit 32; commands carrying it are drawn with program 0, without the
	 * zero-alpha discard.
	 */
	public static void setClipping(boolean enable)
	{
		stateFlags[layer].set(32, !enable);
	}

	/**
	 * Changes the alpha of the layer's clear colour, not of the draw colour.
	 */
	public static void setColorAlpha(int alpha)
	{
		layerColors[layer].setAlpha(alpha);
	}

	public static void setColorRgba(int r, int g, int b, int a)
	{
		renderStates[layer].setColor(r, g, b, a);
	}


	public static void setColorState(int state)
	{
		renderStates[layer].setColor(state);
	}

	/**
	 * Queues a type 0 line in the layer's colour and line width; only two 2D positions are
	 * written, with y negated, though the end mark advances a full 18-float block.
	 */
	public static void drawLine(float x1, float y1, float x2, float y2)
	{
		VertexBuffer vb = vertexStore.obtain(1);
		MeshBuffer cmd = commandPool[poolIndex];
		cmd.reset();
		if (++poolIndex >= MESH_POOL_SIZE)
			poolIndex = 0;
		vb.putColor(0, renderStates[layer].getColor());
		vb.putColor(1, renderStates[layer].getColor());
		float[] verts = vb.vertexArray;
		int pos = vb.vertexOffset;
		verts[pos++] = x1;
		verts[pos++] = -y1;
		verts[pos++] = x2;
		verts[pos++] = -y2;
		vb.setVertexEnd(vb.vertexOffset + 18);
		cmd.type = 0;
		cmd.vertices = vb.getVertices();
		// Depth is the layer base plus offset; for example, depth layer 2 (128) with offset -5
		// stores 123.
		cmd.depth = (short) (depthBases[layer] + zOffsets[layer]);
		cmd.colors = vb.getColors();
		cmd.params[7] = renderStates[layer].getLineWidth();
		addCommand(cmd);
	}

	/**
	 * Queues a type 1 quad built around its own centre in strip order top-left, bottom-left,
	 * top-right, bottom-right; drawLayer later places (x, y) at its top-left corner.
	 */
	public static void drawQuad(float x, float y, float quadWidth, float quadHeight)
	{
		VertexBuffer vb = vertexStore.obtain(1);
		MeshBuffer cmd = commandPool[poolIndex];
		cmd.reset();
		if (++poolIndex >= MESH_POOL_SIZE)
			poolIndex = 0;

		cmd.type = 1;
		cmd.vertices = vb.getVertices();

		float halfW = quadWidth / 2.0f;
		float halfH = quadHeight / 2.0f;
		float[] verts = vb.vertexArray;
		int pos = vb.vertexOffset;

		verts[pos++] = -halfW;
		verts[pos++] = halfH;
		verts[pos++] = 0;
		verts[pos++] = -halfW;
		verts[pos++] = -halfH;
		verts[pos++] = 0;
		verts[pos++] = halfW;
		verts[pos++] = halfH;
		verts[pos++] = 0;
		verts[pos++] = halfW;
		verts[pos++] = -halfH;
		verts[pos++] = 0;
		vb.setVertexEnd(vb.vertexOffset + 18);


		cmd.depth = (short) (depthBases[layer] + zOffsets[layer]);

		cmd.params[0] = halfW;
		cmd.params[1] = halfH;
		cmd.params[2] = x;
		cmd.params[3] = y;
		cmd.params[4] = layerScales[layer].x;
		cmd.params[5] = layerScales[layer].y;
		cmd.params[6] = rotations[layer];

		cmd.colors = vb.getColors();
		for (int i = 0; i < 4; i++)
			vb.putColor(i, renderStates[layer].getColor());
		addCommand(cmd);
	}

	/**
	 * Draws with a temporary packed colour, then restores the previous packed value so the layer's
	 * colour is unchanged afterwards.
	 */
	public static void drawQuadWithColor(float x, float y, float quadWidth, float quadHeight, int color)
	{
		int prevColor = renderStates[layer].getColor().packed;
		setColorState(color);
		drawQuad(x, y, quadWidth, quadHeight);
		setColorState(prevColor);
	}

	/**
	 * Fewer than 3 points queue nothing; the buffer needs ceil(vertCount / 6) six-vertex blocks,
	 * so 7 points take 2 blocks.
	 */
	public static void drawStrip(float[] stripX, float[] stripY, int vertCount)
	{
		if (vertCount >= 3)
		{
			VertexBuffer vb = vertexStore.obtain((vertCount + 5) / 6);
			Color rs = renderStates[layer].getColor();
			byte r = (byte) (rs.red & 0xff);
			byte g = (byte) (rs.green & 0xff);
			byte b = (byte) (rs.blue & 0xff);
			byte a = (byte) (rs.alpha & 0xff);
			float[] verts = vb.vertexArray;
			int vertPos = vb.vertexOffset;
			byte[] colors = vb.colorArray;
			int colorPos = vb.colorOffset;

			// alternate between the front and back of the outline to form a triangle strip
			for (int i = 0; i < vertCount; i++)
			{
				int srcIdx;
				// With 5 points, i 0..4 read indices 0, 4, 1, 3, 2, working inward from both ends
				// of the outline.
				if (i % 2 == 0)
					srcIdx = i / 2;
				else
					srcIdx = vertCount - 1 - i / 2;

				verts[vertPos++] = stripX[srcIdx];
				verts[vertPos++] = -stripY[srcIdx];
				verts[vertPos++] = 0;

				colors[colorPos + 0] = r;
				colors[colorPos + 1] = g;
				colors[colorPos + 2] = b;
				colors[colorPos + 3] = a;
				colorPos += 4;
			}
			// The end mark covers whole blocks, even when the last one is only partly filled.
			vb.setVertexEnd(vb.vertexOffset + vb.blockCount * 18);

			MeshBuffer cmd = commandPool[poolIndex];
			cmd.reset();
			if (++poolIndex >= MESH_POOL_SIZE)
				poolIndex = 0;

			cmd.type = 3;
			cmd.vertices = vb.getVertices();
			cmd.colors = vb.getColors();

			cmd.depth = (short) (depthBases[layer] + zOffsets[layer]);
			// Zero offsets mean the points keep absolute coordinates, with the layer's scale and
			// rotation applied about the origin.
			cmd.params[0] = 0;
			cmd.params[1] = 0;
			cmd.params[2] = 0;
			cmd.params[3] = 0;
			cmd.params[4] = layerScales[layer].x;
			cmd.params[5] = layerScales[layer].y;
			cmd.params[6] = rotations[layer];

			cmd.vertexCount = (short) vertCount;
			addCommand(cmd);
		}
	}

	/**
	 * Same save-and-restore of the packed colour as drawQuadWithColor.
	 */
	public static void drawStripWithColor(float[] stripX, float[] stripY, int vertCount, int color)
	{
		int prevColor = renderStates[layer].getColor().packed;
		setColorState(color);
		drawStrip(stripX, stripY, vertCount);
		setColorState(prevColor);
	}

	public static void setLineWidth(float width)
	{
		renderStates[layer].setLineWidth(width);
	}

	/**
	 * Passes the layer's render state to text renderer 1 (built with 32) when its font size
	 * exceeds 16, otherwise to renderer 0 (built with 16).
	 */
	public static void drawText(String text, float x, float y)
	{
		int textLayer;
		if (renderStates[layer].getFontSize() > 16.0f)
			textLayer = 1;
		else
			textLayer = 0;
		textRenderers[textLayer].draw(text, x, y, renderStates[layer]);
	}

	/**
	 * The renderer is chosen from the current layer's font size, while the text is drawn with the
	 * passed rs.
	 */
	public static void drawTextWrapped(String text, float x, float y, float wrapWidth, RenderState rs)
	{
		int textLayer;
		if (renderStates[layer].getFontSize() > 16.0f)
			textLayer = 1;
		else
			textLayer = 0;
		textRenderers[textLayer].drawWrapped(text, x, y, true, wrapWidth, rs);
	}

	/**
	 * Fills cmd as a type 5 textured quad centred like drawQuad. A negative width or height means
	 * the bitmap's full size, and the rectangle is clamped to the texture: a 256-wide texture with
	 * rectX 200 and width 100 gives width 56. Vertices are white with the given alpha, and a null
	 * cmd is ignored.
	 */
	public static void setBitmapRegion(MeshBuffer cmd, SLBitmap srcBitmap, float offX, float offY, float rectX, float rectY, float rectWidth, float rectHeight, float scaleX,
			float scaleY, float rotation, int alpha, int depth)
	{
		if (cmd != null)
		{
			float textureWidth = srcBitmap.getTextureWidth();
			float textureHeight = srcBitmap.getTextureHeight();
			if (rectWidth < 0.0f)
				rectWidth = srcBitmap.getWidth();
			if (rectHeight < 0.0f)
				rectHeight = srcBitmap.getHeight();
			if (rectX + rectWidth > textureWidth)
				rectWidth = textureWidth - rectX;
			if (rectY + rectHeight > textureHeight)
				rectHeight = textureHeight - rectY;

			VertexBuffer vb = vertexStore.obtain(1);

			cmd.type = 5;
			float[] verts = vb.vertexArray;
			int pos = vb.vertexOffset;
			float halfW = rectWidth / 2.0f;
			float halfH = rectHeight / 2.0f;
			verts[pos++] = -halfW;
			verts[pos++] = halfH;
			verts[pos++] = 0;
			verts[pos++] = -halfW;
			verts[pos++] = -halfH;
			verts[pos++] = 0;
			verts[pos++] = halfW;
			verts[pos++] = halfH;
			verts[pos++] = 0;
			verts[pos++] = halfW;
			verts[pos++] = -halfH;
			verts[pos++] = 0;
			vb.setVertexEnd(vb.vertexOffset + 18);
			cmd.params[0] = halfW;
			cmd.params[1] = halfH;

			byte[] colors = vb.colorArray;
			int colorPos = vb.colorOffset;
			for (int i = 0; i < 4; i++)
			{
				colors[colorPos + 0] = -1;
				colors[colorPos + 1] = -1;
				colors[colorPos + 2] = -1;
				colors[colorPos + 3] = (byte) alpha;
				colorPos += 4;
			}


			cmd.depth = (short) depth;
			// Alpha minus one, floored at 0: 255 stores 254, while 0 and 1 both store 0.
			cmd.alphaIndex = (byte) (alpha <= 0 ? 0 : alpha - 1);

			// a quarter-texel inset keeps sampling inside the source rectangle
			float uvUpscale = 4.0f;
			// The inset is a quarter texel; a 256-wide texture gives uBias 1/1024, so rectX 32
			// maps to u 0.125 + 0.0009765625.
			float uBias = 1.0f / (uvUpscale * textureWidth);
			float vBias = 1.0f / (uvUpscale * textureHeight);

			float[] texCoords = vb.texCoordArray;
			int texOffset = vb.texCoordOffset;
			// Texture corners follow the vertex order: top-left, bottom-left, top-right,
			// bottom-right.
			texCoords[0 + texOffset] = rectX / textureWidth + uBias;
			texCoords[1 + texOffset] = rectY / textureHeight + vBias;

			texCoords[2 + texOffset] = texCoords[0 + texOffset];
			texCoords[3 + texOffset] = (rectHeight + rectY) / textureHeight - vBias;

			texCoords[4 + texOffset] = (rectX + rectWidth) / textureWidth - uBias;
			texCoords[5 + texOffset] = texCoords[1 + texOffset];

			texCoords[6 + texOffset] = texCoords[4 + texOffset];
			texCoords[7 + texOffset] = texCoords[3 + texOffset];

			cmd.vertices = vb.getVertices();
			cmd.texCoords = vb.getTexCoords();
			cmd.colors = vb.getColors();
			cmd.params[2] = offX;
			cmd.params[3] = offY;
			cmd.params[4] = scaleX;
			cmd.params[5] = scaleY;
			cmd.params[6] = rotation;
			cmd.textureId = srcBitmap.getTextureId();
		}
	}

	/**
	 * Writes spriteCount quads as one triangle strip in 18-float, six-vertex blocks: four corners,
	 * a repeat of the last corner, and a slot the next sprite fills with a copy of its first
	 * corner. The zero-area triangles from these repeats keep sprites apart. Positions are
	 * relative to the origin, with y negated.
	 */
	public static void buildSpriteVertices(SLBitmap srcBitmap, float originX, float originY, SpriteState[] sprites, VertexBuffer vb, int spriteCount)
	{
		int pos = vb.vertexOffset;
		int colorPos = vb.colorOffset;
		float[] verts = vb.vertexArray;
		byte[] colors = vb.colorArray;
		int colorIdx = 0;

		for (int i = 0; i < spriteCount; i++)
		{
			float width = sprites[i].srcWidth;
			float height = sprites[i].srcHeight;
			float sx = sprites[i].srcX;
			float sy = sprites[i].srcY;
			float drawWidth = sprites[i].drawWidth;
			float drawHeight = sprites[i].drawHeight;

			// A nonzero draw size overrides the source size for the on-screen quad, while texture
			// coordinates still use the source size.
			if (drawWidth != 0)
				width = drawWidth;
			if (drawHeight != 0)
				height = drawHeight;

			// z is the layer base plus the sprite's depth, times 128; base 64 with depth 2 gives
			// 8448.
			float zDepth = (float) ((depthBases[layer] + sprites[i].depth) * 128);

			int base = pos;

			verts[base + 0] = sprites[i].x - originX;
			verts[base + 1] = -sprites[i].y + originY;
			verts[base + 2] = zDepth;

			verts[base + 3] = verts[base + 0];
			verts[base + 4] = verts[base + 1] - height;
			verts[base + 5] = zDepth;

			verts[base + 6] = width + verts[base + 0];
			verts[base + 7] = verts[base + 1];
			verts[base + 8] = zDepth;

			verts[base + 9] = verts[base + 6];
			verts[base + 10] = verts[base + 4];
			verts[base + 11] = zDepth;

			verts[base + 12] = verts[base + 9];
			verts[base + 13] = verts[base + 10];
			verts[base + 14] = zDepth;

			// degenerate vertex joining this sprite to the previous one in the strip
			if (i > 0)
			{
				verts[base - 3] = verts[base + 0];
				verts[base - 2] = verts[base + 1];
				verts[base - 1] = verts[base + 2];
			}
			pos = base + 18;
			Color col = sprites[i].color;
			for (int c = 0; c < 4; c++)
			{
				colors[colorPos + colorIdx++] = (byte) (col.red & 0xff);
				colors[colorPos + colorIdx++] = (byte) (col.green & 0xff);
				colors[colorPos + colorIdx++] = (byte) (col.blue & 0xff);
				colors[colorPos + colorIdx++] = (byte) (col.alpha & 0xff);
			}
			// Skips the colour slots of the two joining vertices, keeping 24 bytes per sprite so
			// colours line up with the six-vertex blocks.
			colorIdx += 8;
		}

		// With a null bitmap, texture coordinates are left unwritten.
		if (srcBitmap != null)
		{
			float[] texCoords = vb.texCoordArray;
			int tpos = 0;
			int texOffset = vb.texCoordOffset;
			float textureWidth = srcBitmap.getTextureWidth();
			float textureHeight = srcBitmap.getTextureHeight();
			float uvUpscale = 4.0f;
			float uBias = 1.0f / (uvUpscale * textureWidth);
			float vBias = 1.0f / (uvUpscale * textureHeight);
			for (int i = 0; i < spriteCount; i++)
			{
				float width = sprites[i].srcWidth;
				float height = sprites[i].srcHeight;
				float sx = sprites[i].srcX;
				float sy = sprites[i].srcY;
				texCoords[texOffset + tpos + 0] = sx / textureWidth + uBias;
				texCoords[texOffset + tpos + 1] = sy / textureHeight + vBias;
				texCoords[texOffset + tpos + 2] = texCoords[texOffset + tpos + 0];
				texCoords[texOffset + tpos + 3] = (height + sy) / textureHeight - vBias;
				texCoords[texOffset + tpos + 4] = (width + sx) / textureWidth - uBias;
				texCoords[texOffset + tpos + 5] = texCoords[texOffset + tpos + 1];
				texCoords[texOffset + tpos + 6] = texCoords[texOffset + tpos + 4];
				texCoords[texOffset + tpos + 7] = texCoords[texOffset + tpos + 3];
				// Twelve floats per sprite: two per vertex across its six-vertex block.
				tpos += 12;
			}
		}
		vb.setVertexEnd(vb.vertexOffset + spriteCount * 18);
	}

	/**
	 * Queues all sprites as one type 5 strip drawn in a single call; the origin becomes the pivot
	 * for the layer's scale and rotation and is placed relative to (destX, destY).
	 */
	public static void drawSprites(SLBitmap srcBitmap, float destX, float destY, float originX, float originY, SpriteState[] sprites, int spriteCount)
	{
		if (spriteCount > 0)
		{
			VertexBuffer vb = vertexStore.obtain(spriteCount);
			MeshBuffer cmd = commandPool[poolIndex];
			cmd.reset();
			if (++poolIndex >= MESH_POOL_SIZE)
				poolIndex = 0;
			buildSpriteVertices(srcBitmap, originX, originY, sprites, vb, spriteCount);

			cmd.vertices = vb.getVertices();
			cmd.texCoords = vb.getTexCoords();
			cmd.colors = vb.getColors();


			// Six vertices per sprite minus the two trailing joiners of the last one: 1 sprite
			// draws 4 and 2 sprites draw 10.
			cmd.vertexCount = (short) (spriteCount * 3 * 2 - 2);
			cmd.type = 5;
			cmd.params[0] = originX;
			cmd.params[1] = originY;
			cmd.params[2] = destX;
			cmd.params[3] = destY;
			cmd.params[4] = layerScales[layer].x;
			cmd.params[5] = layerScales[layer].y;
			cmd.params[6] = rotations[layer];

			cmd.textureId = srcBitmap.getTextureId();
			addCommand(cmd);
		}
	}

	/**
	 * A null bitmap or a zero width or height queues nothing, while negative sizes pass through to
	 * mean full size; the alpha comes from the layer's current draw colour.
	 */
	public static void drawBitmap(SLBitmap srcBitmap, float offsetX, float offsetY, float rectX, float rectY, float rectWidth, float rectHeight)
	{
		if (srcBitmap != null && (rectWidth != 0.0f && rectHeight != 0.0f))
		{
			MeshBuffer cmd = commandPool[poolIndex];
			cmd.reset();
			if (++poolIndex >= MESH_POOL_SIZE)
				poolIndex = 0;
			setBitmapRegion(cmd, srcBitmap, offsetX, offsetY, rectX, rectY, rectWidth, rectHeight, layerScales[layer].x, layerScales[layer].y, rotations[layer],
					renderStates[layer].getColor().alpha, depthBases[layer] + zOffsets[layer]);
			addCommand(cmd);
		}
	}

	/**
	 * The -1 sizes make setBitmapRegion use the whole bitmap.
	 */
	public static void drawBitmapAt(SLBitmap srcBitmap, float offsetX, float offsetY)
	{
		drawBitmap(srcBitmap, offsetX, offsetY, 0.0f, 0.0f, -1.0f, -1.0f);
	}

	public static void resetTransform()
	{
		layerScales[layer].set(1.0f, 1.0f);
		rotations[layer] = 0.0f;
	}

	public static void setTexScale(float ts_x, float ts_y)
	{
		layerScales[layer].set(ts_x, ts_y);
	}

	public static void setTransform(float ts_x, float ts_y, float r)
	{
		layerScales[layer].set(ts_x, ts_y);
		rotations[layer] = r;
	}

	/**
	 * Values outside -255..255 are ignored, and the previous offset is kept.
	 */
	public static void setZOffset(int offset)
	{
		if (offset <= 255 && offset >= -255)
			zOffsets[layer] = offset;
	}

	/**
	 * Layers 0..7 map to bases 0, 64, … 448, so 3 gives 192; other values are ignored.
	 */
	public static void setDepthLayer(int depthLayer)
	{
		if (depthLayer >= 0 && depthLayer < 8)
			depthBases[layer] = (depthLayer << 6);
	}

	public static void resetDepth()
	{
		zOffsets[layer] = 0;
		depthBases[layer] = 0;
	}

	/**
	 * Queues a type 6 command so the stencil clip is built at replay; slots 2..5 match what
	 * drawLayer passes to beginClipRect.
	 */
	public static void pushClipRect(float x, float y, float clipWidth, float clipHeight)
	{
		MeshBuffer cmd = commandPool[poolIndex];
		cmd.reset();
		if (++poolIndex >= MESH_POOL_SIZE)
			poolIndex = 0;
		cmd.type = 6;
		cmd.params[2] = x;
		cmd.params[3] = y;
		cmd.params[4] = clipWidth;
		cmd.params[5] = clipHeight;
		addCommand(cmd);
	}

	/**
	 * Fails at the top layer (2). beginLayer runs after layer is incremented, so it resets the new
	 * layer's state, not the caller's.
	 */
	public static boolean pushLayer(SLBitmap target)
	{
		boolean success;
		if (layer >= MAX_LAYERS - 1)
			success = false;
		else
		{
			layer++;
			beginLayer();
			layerTargets[layer] = target;
			success = true;
		}
		return success;
	}

	/**
	 * Renders the current layer with overlayPass set, then steps back to the layer below; on layer
	 * 0 it renders but stays.
	 */
	public static void endLayer()
	{
		prepareFrame();
		overlayPass = true;
		drawLayer();
		overlayPass = false;
		if (layer > 0)
			layer--;
	}

	/**
	 * Sets both axes to the same factor; drawLayer reads it only for layer 0.
	 */
	public static void setUiScale(float scale)
	{
		uiScale.set(scale, scale);
	}

	// Inverts the colours of the whole render target.
	private static void drawInvertPass()
	{
		float vpWidth = baseWidth * SLFunc.getScale();
		float vpHeight = baseHeight * SLFunc.getScale();
		// Sampling is turned off so the white scratch quad supplies the colour.
		removeUniformFlag(1);
		// The result is (1 - dst) times the white source, which is 1 - dst; callers set the blend
		// function they need afterwards.
		GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ZERO);
		// The quad spans from the origin to (vpWidth, -vpHeight), the full viewport in the
		// top-left-origin space.
		quadVertices.putVertices(0, new float[] { 0, -0, 0, 0, -(0 + vpHeight), 0, 0 + vpWidth, -0, 0, vpWidth + 0, -(vpHeight + 0), 0 });
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		setPositionPointer(3, quadVertices.vertexBuffer);
		setColorPointer(4, quadVertices.colorBuffer);
		applyModelView();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
