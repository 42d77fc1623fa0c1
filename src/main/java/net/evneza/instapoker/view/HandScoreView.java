/*
 * Shows one score row, a title and a value side by side, sized either as a header or as a cell.
 * The two text views are public and are not created here, so they must be assigned before any
 * setter runs.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HandScoreView extends LinearLayout
{
	public enum HandScoreType
	{
		HS_TYPE_HEADER,  HS_TYPE_CELL
	}
	
    public TextView titleView;
    public TextView valueView;

    public HandScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setScoreTitle(String title)
    {
        titleView.setText(title);
        invalidate();
    }
    
    public void setScoreValue(String value)
    {
    	// Only the exact string "0" becomes a dash; "0.0", an empty string or null go straight to
    	// setText.
    	if ("0".equals(value))
    	{
    		valueView.setText("-");
    	}
    	else
    	{
    		valueView.setText(value);
    	}
    	
        invalidate();
    }
    
    public void setType(HandScoreType type)
    {
    	// A header uses 15dip for both texts; a cell uses 13dip for the title and 14dip for the
    	// value.
    	if(type == HandScoreType.HS_TYPE_HEADER)
    	{
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	}
    	else
    	{
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    	}
        invalidate();
    }
}
