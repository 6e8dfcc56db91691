/*
 * Sizes an ImageView from its drawable's intrinsic aspect ratio. A square flag, read from the
 * styleable attribute or passed to the two-argument constructor, picks one of two sizing rules in
 * onMeasure. Anything else falls back to ImageView's default measuring.
 */
package hu.evveto.TVPaprika.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import hu.evveto.TVPaprika.R;

public class DynamicImageView extends ImageView
{
	/**
	 * When true, onMeasure fits the drawable inside the view's current laid-out size. When false,
	 * it scales the drawable to the sizes offered by the measure specs.
	 */
	boolean square = false;
	
	public DynamicImageView(Context context)
	{
		super(context);
	}
	
	public DynamicImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = null;
		
		try
		{
			// Recycling in the finally block returns the TypedArray even if reading the attribute
			// throws.
			a = getContext().obtainStyledAttributes(attrs, R.styleable.DynamicImageView);
			
			// It defaults to false when the attribute is not set.
			square = a.getBoolean(R.styleable.DynamicImageView_square, false);
		}
		finally
		{
			if (a != null)
				a.recycle();
		}
	}

	public DynamicImageView(Context context, boolean square)
	{
		this(context);
		
		this.square = square;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        
        // getWidth and getHeight are 0 before the first layout, so a square view falls through to
        // super.onMeasure on its first pass and only uses this rule afterwards.
        if (square && drawable != null && w != 0 && h !=0) {
            int iw = drawable.getIntrinsicWidth();
            int ih = drawable.getIntrinsicHeight();
            
            // For a wider drawable, caps the height at the view height and scales the width by the
            // same ratio. Example: intrinsic 200x100 with h=80 gives ih=80 and
            // iw=ceil(80*200/100)=160.
            if (iw > ih)
            {
            	if (h < ih)
            		ih = h;
            	
            	iw = (int) Math.ceil((float) ih * iw / drawable.getIntrinsicHeight());
            }
            else
            {
            	// For a tall or square drawable, caps the width instead. Example: intrinsic
            	// 100x200 with w=50 gives iw=50 and ih=ceil(50*200/100)=100.
            	if (w < iw)
            		iw = w;
            	
            	ih = (int) Math.ceil((float) iw * ih / drawable.getIntrinsicWidth());
            }
            
            setMeasuredDimension(iw, ih);
        } else if (drawable != null && !square) {
            int width;
            int height;
            
            // Only the spec sizes are used, not their modes. The drawable fills the offered height
            // if that exceeds its intrinsic height, and otherwise the offered width; the other
            // side is derived and rounded up. Example: intrinsic 100x50 with specs 300x120 gives
            // height 120 and width 240.
            if (MeasureSpec.getSize(heightMeasureSpec) > drawable.getIntrinsicHeight()) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = (int) Math.ceil((float) height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            }
            
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
