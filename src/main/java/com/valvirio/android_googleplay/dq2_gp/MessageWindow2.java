/*
 * Message box widget that puts a frame and a centred label into a non-interactive container node.
 * The constructor builds these parts and reset restores the default look. Changes to visibility,
 * state, focus or dimming all go through updateAppearance, which picks the frame colour, alpha and
 * pattern and the label colour. The dimmed flag is kept in active and passed on to every
 * WidgetBase child.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Color;
import com.valvirio.android_googleplay.lib.SceneNode;
import com.valvirio.android_googleplay.lib.Texture;

class MessageWindow2 extends WidgetBase
{
  private Texture                             backdrop   = null;
  private SizedLabel                          label      = null;
  private SceneNode                           container  = null;
  private WindowFrame                         frame      = null;
  private boolean                             open       = false;
  private boolean                             visible    = true;
  private boolean                             active     = false;
  private int                                 state      = 0;
  private int color = 0;

  public MessageWindow2()
  {
    // The frame and label must exist before setSize, because the overridden setSize resizes the
    // frame and moves the label.
    backdrop = TextureCache.get( 3 );
    label = new SizedLabel( "", -252647169 );
    frame = new WindowFrame( backdrop );
    frame.setTexture( backdrop , 1 );
    setSize( 50.0f , 100.0f );
    container = new SceneNode();
    container.setInteractive( false );
    container.addChild( frame );
    container.addChild( label );
    // reset adds the container as a child, so the constructor does not add it itself.
    reset();
  }

  public void reset()
  {
    setLocked( false );
    setVisible( true );
    frame.setBlinking( false );
    endHide();

    // The default text colour is stored so updateAppearance can restore it when the window is not
    // open.
    color = -252647169;
    label.setFontName( "" );
    label.setShadowVisible( false );
    label.setFontSize( 14.0f );
    label.updateLayout();
    // setState only redraws when the value differs, so calling it with the current state does
    // nothing.
    setState( 0 );

    addChild( container );

    setFrameVisible( true );

    setNodeVisible( true );
    setShown( true );
    setFrameHidden( false );
    setDimmed( false );
    updateAppearance();
    endShow();
    setModal( false );
    SceneGraphManager.setOrderType( 32 );

  }

  @Override
  public void setTextSize( float size )
  {
    label.setFontSize( size );
  }

  public void setFrameVisible( boolean visible )
  {
    frame.setShown( visible );
  }

  public void setFrameHidden( boolean hidden )
  {
    frame.setShown( !hidden );
  }

  @Override
  public void setSize( float width , float height )
  {
    super.setSize( width , height );
    frame.setSize( width , height );
    // Centres the label, e.g. a 50 by 100 size puts it at (25, 50).
    label.setPosition( width / 2.0f , height / 2.0f );

  }

  public boolean getOpen()
  {
    return open;
  }

  public void setVisible( boolean visible )
  {
    // Redraws only on a real change of the flag.
    if( this.visible != visible )
    {
      this.visible = visible;
      updateAppearance();
    }
  }

  public void setText( String message )
  {
    label.setText( message );
  }

  public void setState( int state )
  {
    if( state != this.state )
    {
      this.state = state;
      updateAppearance();
    }
  }

  @Override
  public void setDimmed( boolean dimmed )
  {
    // Only a change of the flag redraws, but the loop below always passes the value to the
    // children.
    if( dimmed != this.active )
    {
      this.active = dimmed;
      updateAppearance();
    }
    // pass the dimmed state on to child widgets
    SceneNode[] childArray = getChildren();
    int i = 0;
    while( i < childArray.length )
    {
      WidgetBase widget;
      // Children that are not WidgetBase are skipped.
      if( childArray[i] instanceof WidgetBase )
      {
        widget = (WidgetBase)childArray[i];
      }
      else
      {
        widget = null;
      }
      if( widget != null )
      {
        widget.setDimmed( dimmed );
      }
      i++;
    }
  }

  @Override
  public boolean isDimmed()
  {
    return this.active;
  }

  private void updateAppearance()
  {
    // highlighted frame while visible, enabled and focused
    if( visible && isEnabled() && isFocused() )
    {
      frame.setColor( -2139062080 , true );
    }
    else if( active )
    {
      frame.setColor( 128 , false );
    }
    else
    {
      frame.setColor( 128 , false );// normal
    }
    // The frame alpha uses the same 192 and 255 levels that BlinkingCursor uses.
    frame.setAlpha( active ? 192 : 255 );
    // While dimmed, the label colour and frame pattern are left as they were.
    if( !active )
    {
      // When open, the label uses rgb(255, 192, 0) in place of the stored colour.
      if( getOpen() )
      {
        int textColor = color;
        frame.setPattern( 0 );
        frame.setColor( -2139062080 , true );
        textColor = Color.rgb( 255, 192, 0 );

        label.setColor( textColor );
      }
      else
      {
        label.setColor( color );
        frame.setPattern( 0 );
      }
    }
  }

  @Override
  public void onStateChanged()
  {
    // Any change of widget state redraws the frame and label.
    updateAppearance();
  }
}
