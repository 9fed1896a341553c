/*
 * Widget that holds one sprite as its child and shows dimming as sprite alpha, 128 when dimmed and
 * 255 otherwise.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Sprite;

class SpriteHolder extends WidgetBase
{
  private Sprite sprite = null;
  public SpriteHolder(Sprite s)
  {
    super();
    sprite = s;
    addChild( sprite );
  }
  public Sprite getSprite()
  {
    return sprite;
  }
  @Override
  public void onEvent( int eventCode )
  {
    // Any event code ends the show, whatever its value.
    super.endShow();
  }
  @Override
  public void setDimmed( boolean dimmed )
  {
    sprite.setAlpha( ( dimmed )? 128 : 255 );
  }
  @Override
  public boolean isDimmed()
  {
    return ( sprite.getAlpha() != 255 );
  }
}
