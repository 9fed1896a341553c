/*
 * Pairs a sprite with a sized text label. The sprite's alpha holds the dimmed state, which
 * isDimmed reads back. updateBlink recolors the label and, only when not dimmed, wraps the sprite
 * frame into a period-long band chosen by focus.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Sprite;

class BlinkingCursor extends WidgetBase
{
  private Sprite          sprite;
  private SizedLabel label;
  /**
   * Frames per band: the unfocused band is 0 to period-1 and the focused band is period to
   * 2*period-1.
   */
  private int period;

  public BlinkingCursor( Sprite s, int max )
  {
    super();
    sprite = s;
    period = max;
    label = new SizedLabel( "", -252647169 );
    addChild( sprite );
    addChild( label );
  }

  @Override
  public void setDimmed(boolean dimmed)
  {
    sprite.setAlpha( ( dimmed )? 192 : 255 );
    updateBlink();
  }

  @Override
  public boolean isDimmed()
  {
    return ( sprite.getAlpha() != 255 );
  }

  @Override
  public void setTextSize( float size )
  {
    label.setFontSize( size );
  }

  @Override
  public void onStateChanged()
  {
    updateBlink();
  }

  public void updateBlink()
  {
    final boolean selected = isDimmed();
    label.setColor( ( selected )? -1734831873 : -252647169);
    int tick = sprite.getFrame();
    if( !selected )
    {
      // focused cursors use the second half of the frames
      if( isFocused() )
      {
        // With period 4 and frame 6: 6 % 4 = 2, then 2 + 4 = 6.
        tick = tick % period;
        tick += period;
      }
      else
      {
        tick = tick % period;
      }
      sprite.setFrame( tick );
    }
  }
}
