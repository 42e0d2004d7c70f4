/*
 * A TextView that always reports itself focused, so a marquee ellipsize set on it keeps scrolling
 * even while another view holds real focus; the three constructors only forward to TextView.
 */
package com.welnelio.restaurant.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMarqueeForever extends TextView
{

    public TextViewMarqueeForever(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public TextViewMarqueeForever(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextViewMarqueeForever(Context context)
    {
        super(context);
    }

    @Override
    public boolean isFocused() 
    {
        //重写isFocused的目的是为了让TextView始终处于焦点状态
        return true;
    }

}
