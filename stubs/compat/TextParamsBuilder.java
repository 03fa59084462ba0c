// A small stand-in for AndroidX's PrecomputedText.Params builder helper (members this app calls only).
package compat;

import android.text.PrecomputedText;
import android.text.TextPaint;

public class TextParamsBuilder
{
	public static PrecomputedText.Params.Builder newBuilder(TextPaint paint)
	{
		return new PrecomputedText.Params.Builder(paint);
	}

	public static PrecomputedText.Params build(PrecomputedText.Params.Builder builder)
	{
		return builder.build();
	}
}
