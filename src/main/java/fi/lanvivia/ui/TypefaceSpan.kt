package fi.lanvivia.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Style any text as by supplying a custom type face.
 *
 * @param typeface the typeface to be applied.
 */
class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan()
{
	/**
	 * Draw and measure set the same typeface, so measured widths match the drawn glyphs.
	 */
	override fun updateDrawState(paint: TextPaint)
	{
		paint.typeface = typeface
	}

	override fun updateMeasureState(paint: TextPaint)
	{
		paint.typeface = typeface
	}
}
