/*
 * A single-line text label drawn onto a canvas with a cached typeface. setText stores the text and
 * measures its bounds and a vertically centred baseline. draw sets up the shared paint and places
 * the text left, right or centred using those stored values.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class LabelView extends BaseView
{
    public float  textSize;
    public int    textColor;
    public String text;
    
    public String fontName;
    
    public FontAlignment fontAlignment;
    
    /**
     * Shared by every label and keyed by font name. "default" maps to the bold system typeface;
     * any other name is loaded once from assets at fonts/<name>.
     */
    public static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
    
    /**
     * Set from width and height during field initialisation, which runs after the BaseView
     * constructor.
     */
    public int centerX   = this.width/2;
    public int baselineY = this.height/2;
    public Rect textBounds;
    
    public enum FontAlignment
    {
    	FONT_ALIGN_LEFT, FONT_ALIGN_CENTER, FONT_ALIGN_RIGHT;
    }
    
    public LabelView(BaseView parent,  int left, int top, int width, int height, String _fontName, float size, int color)
    {
        super(parent, left, top, width, height);
        
        fontName  = _fontName;
        textSize  = scale * size;
        textColor = color;

        if(!typefaceCache.containsKey(fontName))
        {
        	typefaceCache.put(fontName, (fontName.compareTo("default") == 0) ? Typeface.DEFAULT_BOLD : Typeface.createFromAsset(appContext.getAssets(), "fonts/"+fontName));
        }

        textBounds = new Rect();
        text = "";
        fontAlignment = FontAlignment.FONT_ALIGN_CENTER;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        paint.setTypeface(typefaceCache.get(fontName));
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAlpha(alpha);

        // A null alignment draws nothing, even though the paint has already been set up.
        if (fontAlignment == null)
        {
        	// nothing to do
        	return;
        }
        else switch(fontAlignment)
        {
        case FONT_ALIGN_LEFT:
        	canvas.drawText(text, 0, baselineY, paint);
        	break;
        case FONT_ALIGN_RIGHT:
        	// Right edge: a width of 200 and text 50 wide give x = 150.
        	canvas.drawText(text, width-textBounds.width(), baselineY, paint);
        	break;
        case FONT_ALIGN_CENTER:
        default:
        	// Centre: a centerX of 100 and text 50 wide give x = 75.
        	canvas.drawText(text, centerX-textBounds.width()/2f, baselineY, paint);
        }
    }

    public String getText()
    {
    	return text;
    }
    
    public void setText(final String _text)
    {
    	text = _text;

        paint.setTypeface(typefaceCache.get(fontName));
        paint.setTextSize(textSize);

        // Bounds are only refreshed here, so assigning the text field directly leaves draw using
        // stale bounds and baseline; a null text throws on length.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // ascent is negative and descent positive, so this centres the glyphs vertically: height
        // 40, ascent -28 and descent 8 give 20 - round(-10) = 30.
        baselineY = this.height/2 - Math.round((paint.ascent() + paint.descent())/2);
    }
}
