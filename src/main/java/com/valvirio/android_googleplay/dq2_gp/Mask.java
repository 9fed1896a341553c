/*
 * Drives a full-screen coloured rectangle that fades the display to or from black or white. A
 * caller arms it with setFade or BeginMask, and Control is then called once per frame. Control
 * steps miAlpha through WaitMaskIn or WaitMaskOut according to miFadeMode, and DrawMask pushes the
 * colour and alpha to the rectangle. The flags mbMaskBegin, mbMaskComp and mbMaskEnd record which
 * stage has been reached, and checkFade reads them to report whether a fade is still running.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;

public class Mask extends SLObject {
    public static final int FADE_BLACK_IN = 0;
    public static final int FADE_WHITE_IN = 1;
    public static final int FADE_BLACK_OUT = 2;
    public static final int FADE_WHITE_OUT = 3;
    /**
     * Indexed by the FADE_* constants: the "in" colours start fully transparent and the "out"
     * colours start fully opaque, so setFade can take its starting alpha from the chosen entry.
     */
    public static final SLColor[] FADE_COL = {new SLColor(0, 0, 0, 0), new SLColor(255, 255, 255, 0), new SLColor(0, 0, 0, 255), new SLColor(255, 255, 255, 255)};
    public static final int MASK_BLACK = 0;
    public static final int MASK_DRAWTYPE = 1;
    public static final int MASK_WHITE = 1;
    public Dq2 app;
    public int miMode;
    public SLColor mColor;
    public boolean mbEnable;
    public boolean mbMaskBegin;
    public boolean mbMaskComp;
    public boolean mbMaskEnd;
    public boolean mbFadeKeep;
    /**
     * Alpha added or removed per Control call, so 255 divided by it gives the number of frames a
     * fade takes.
     */
    private int miMaskInSpeed;
    private int miMaskOutSpeed;
    public int miAlpha;
    /**
     * 0 masks in and then out, 1 only masks in, 2 only masks out; Control branches on this value.
     */
    public int miFadeMode;
    public SLRectView mpRect;

    
    public void setGame(Dq2 g)
    {
        app = g;
    }

    public Mask()
    {
        mColor = new SLColor();
        mbEnable = false;
        mbMaskBegin = false;
        mbMaskComp = false;
        mbMaskEnd = false;
        mbFadeKeep = false;
        miMaskInSpeed = 1;
        miMaskOutSpeed = 1;
        miAlpha = 0;
        mColor.set(0, 0, 0, miAlpha);
        // The rectangle spans 320 units wide by the display height and stays hidden until a fade
        // draws it.
        mpRect = new SLRectView(0.0F, 0.0F, 320.0F, (float)APP.v().DISP_HEIGHT, 0);
        APP.S_registView(2, mpRect);
        mpRect.hide();
    }

    @Override
    public void release()
    {
        if(mpRect != null)
        {
            SLFunc.ObjRelease(mpRect);
            mpRect.release();
        }
    }

    /**
     * The sign of time picks the mode: positive fades in, negative fades out, and zero covers the
     * screen at once.
     */
    public void setFade(int time, int mode, boolean keep)
    {
        InitFlag(false);
        if(time > 0)
        {
            // Values under 30 are scaled by ten before dividing by 30; for example, time 10
            // becomes 100, 100/30 is 3, the speed is 85, and alpha reaches 255 after three Control
            // calls.
            if(time < 30)
                time *= 10;
            miMaskInSpeed = (int)(255F / (time / 30));
            miMaskOutSpeed = 0;
            miFadeMode = 1;
            APP.mpMessage().mpTextView.removeFromParent();
            APP.S_initView();
        } else
        if(time < 0)
        {
            int k = -time;
            if(k < 30)
                k *= 10;
            miMaskInSpeed = 0;
            miMaskOutSpeed = (int)(255F / (k / 30));
            miFadeMode = 2;
            // A fade-out always ends by disabling the mask, because keep is forced to false here.
            keep = false;
            APP.mpMessage().mpTextView.removeFromParent();
            APP.S_initView();
        } else
        if(time == 0)
        {
            miMaskInSpeed = 0;
            miMaskOutSpeed = 0;
            miMode = mode;
            // In the immediate case, alpha is full and every stage flag is set, so Control only
            // redraws the mask and checkFade returns false.
            mColor.set(FADE_COL[mode == MASK_WHITE ? FADE_WHITE_IN : FADE_BLACK_IN].color);
            mbEnable = true;
            mbMaskBegin = true;
            mbMaskComp = true;
            mbMaskEnd = true;
            mbFadeKeep = true;
            miAlpha = 255;
            APP.mpMessage().mpTextView.removeFromParent();
            // The message text view is re-registered on layer 2, the same layer as the rectangle,
            // and its four text lines are moved back under it.
            APP.S_registView(2, APP.mpMessage().mpTextView);
            for(int l = 0; l < 4; l++)
            {
                APP.mpMessage().mpText[l].removeFromParent();
                APP.mpMessage().mpTextView.addChild(APP.mpMessage().mpText[l]);
            }

            return;
        }
        miMode = mode;
        if(mode == MASK_BLACK)
        {
            if(miFadeMode == 1)
                mColor.set(FADE_COL[FADE_BLACK_IN].color);
            else
                mColor.set(FADE_COL[FADE_BLACK_OUT].color);
        } else
        	if(mode == MASK_WHITE)
        	{
            if(miFadeMode == 1)
                mColor.set(FADE_COL[FADE_WHITE_IN].color);
            else
                mColor.set(FADE_COL[FADE_WHITE_OUT].color);
        }
        // The starting alpha comes from the preset: 0 for a fade-in, 255 for a fade-out.
        miAlpha = mColor.a;
        mpRect.setColor(mColor.color);
        mpRect.calc();
        mbFadeKeep = keep;
        InitFlag(true);
        APP.S_setFadeFlg(true);
    }

    public void BeginMask(int mode, int inSpeed, int outSpeed)
    {
        BeginMask(mode, inSpeed, outSpeed, 0);
    }

    /**
     * fadeMode selects the Control branch, and the three-argument overload passes 0, which masks
     * in and then out. The speeds are alpha units per frame.
     */
    public void BeginMask(int mode, int inSpeed, int outSpeed, int fadeMode)
    {
        miMode = mode;
        miMaskInSpeed = inSpeed;
        miMaskOutSpeed = outSpeed;
        miFadeMode = fadeMode;
        InitFlag(true);
    }

    /**
     * Clears the stage flags so Control restarts from the first stage; flag decides whether
     * Control runs a fade at all.
     */
    public void InitFlag(boolean flag)
    {
        mbEnable = flag;
        mbMaskBegin = false;
        mbMaskComp = false;
        mbMaskEnd = false;
        APP.S_setFadeFlg(true);
    }

    public boolean WaitMaskIn()
    {
        // Alpha is clamped at 255 and the method returns true once the mask is fully opaque. An
        // in-speed of 0 never completes.
        miAlpha += miMaskInSpeed;
        if(miAlpha > 255)
            miAlpha = 255;
        mColor.set(mColor.r, mColor.g, mColor.b, miAlpha);
        mpRect.visible();
        mpRect.setAlpha(miAlpha);
        return miAlpha >= 255;
    }

    public boolean WaitMaskOut()
    {
        boolean lr = false;
        // Alpha is clamped at 0 and the method returns true once the mask is fully transparent.
        miAlpha -= miMaskOutSpeed;
        if(miAlpha < 0)
            miAlpha = 0;
        mColor.set(mColor.r, mColor.g, mColor.b, miAlpha);
        mpRect.visible();
        mpRect.setAlpha(miAlpha);
        mpRect.calc();
        return miAlpha <= 0;
    }

    public void DrawMask()
    {
        int i = (int)(0.0F + APP.v().DISP_HEIGHT);
        mpRect.setColor(mColor.color);
        mpRect.calc();
        mpRect.setAlpha(miAlpha);
        mpRect.calc();
        mpRect.visible();
    }

    public void Control()
    {
        if(mbEnable)
        {
            if(miFadeMode == 0)
            {
                // The first frame of mode 0 only resets alpha and colour; the alpha ramp starts on
                // the next call.
                if(!mbMaskBegin)
                {
                    switch(miMode)
                    {
                    case 0:
                        miAlpha = 0;
                        mColor.set(0, 0, 0, miAlpha);
                        break;

                    case 1:
                        miAlpha = 0;
                        mColor.set(255, 255, 255, miAlpha);
                        break;
                    }
                    mbMaskBegin = true;
                    APP.S_setFadeFlg(true);
                } else
                if(!mbMaskComp)
                {
                    if(WaitMaskIn())
                        mbMaskComp = true;
                } else
                if(!mbMaskEnd)
                    if(WaitMaskOut())
                    {
                        mbMaskEnd = true;
                        mbEnable = false;
                        APP.S_setFadeFlg(false);
                        mpRect.hide();
                    }
            } else
            if(miFadeMode == 1)
            {
                if(!mbMaskEnd && !mbMaskBegin)
                {
                    mbMaskBegin = true;
                } else
                if((!mbMaskEnd && !mbMaskComp && !mbMaskEnd) && WaitMaskIn())
                    if(!mbFadeKeep)
                    {
                        mbMaskComp = true;
                        mbMaskEnd = true;
                        mbEnable = false;
                        APP.S_setFadeFlg(false);
                        mpRect.hide();
                    } else
                    {
                        mbMaskEnd = true;
                        APP.S_setFadeFlg(false);
                    }
            } else
            if(miFadeMode == 2)
            {
                if(!mbMaskEnd && !mbMaskBegin)
                {
                    switch(miMode)
                    {
                    case 0:
                        mbMaskBegin = true;
                        break;
                    default:
                        mbMaskBegin = true;
                        break;
                    }
                } else
                if((!mbMaskEnd && !mbMaskComp && !mbMaskEnd) && WaitMaskOut())
                    if(!mbFadeKeep)
                    {
                        mbMaskComp = true;
                        mbMaskEnd = true;
                        mbEnable = false;
                        APP.S_setFadeFlg(false);
                        mpRect.hide();
                    } else
                    {
                        mbMaskEnd = true;
                        APP.S_setFadeFlg(false);
                    }
            }

                // Runs on every enabled frame, including setup frames, so the rectangle always
                // matches the current mColor and miAlpha.
                DrawMask();
        } else
        {
            // While disabled, the rectangle is hidden and the fade flag is cleared on every call.
            mpRect.hide();
            APP.S_setFadeFlg(false);
        }
    }

    /**
     * Returns true while a fade is still moving: with keep, until the last stage ends; without
     * keep, until Control disables the mask.
     */
    public boolean checkFade()
    {
        boolean flag = false;
        if(mbEnable)
            if(mbFadeKeep)
            {
                if(!mbMaskEnd)
                    flag = true;
            } else
            {
                flag = mbEnable;
            }
        return flag;
    }

}
