/*
 * Holds the paint, text direction, break strategy and hyphenation frequency used to lay out text,
 * with value equality defined over them for Android PrecomputedText parameters. An instance is
 * built either from existing PrecomputedText.Params or from the four values directly. equals and
 * hashCode compare paint attributes one by one rather than TextPaint identity, so two objects with
 * separate but matching paints are equal. Locale handling switches between a locale list and a
 * single locale by API level.
 */
package textcompat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextDirectionHeuristic textDirection;
    /**
     * Equality and hashing read this paint's attributes at call time, so changing the paint after
     * construction changes what equals and hashCode return.
     */
    public final TextPaint textPaint;

    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams other = (TextLayoutParams) o;
        // Break strategy and hyphenation frequency count toward equality only on API 23 and above;
        // on older versions, objects that differ only in these two values compare equal.
        if (Build.VERSION.SDK_INT >= 23 && (this.breakStrategy != other.breakStrategy || this.hyphenationFrequency != other.hyphenationFrequency)) {
            return false;
        }
        // From API 24 locales compare as lists, and below that as a single locale. Typefaces
        // compare with equals, with two nulls counted as equal, and text direction compares by
        // reference.
        return this.textPaint.getTextSize() == other.textPaint.getTextSize() && this.textPaint.getTextScaleX() == other.textPaint.getTextScaleX() && this.textPaint.getTextSkewX() == other.textPaint.getTextSkewX() && this.textPaint.getLetterSpacing() == other.textPaint.getLetterSpacing() && this.textPaint.isElegantTextHeight() == other.textPaint.isElegantTextHeight() && TextUtils.equals(this.textPaint.getFontFeatureSettings(), other.textPaint.getFontFeatureSettings()) && this.textPaint.getFlags() == other.textPaint.getFlags() && (Build.VERSION.SDK_INT >= 24 ? other.textPaint.getTextLocales().equals(this.textPaint.getTextLocales()) : this.textPaint.getTextLocale().equals(other.textPaint.getTextLocale())) && (this.textPaint.getTypeface() == null ? other.textPaint.getTypeface() == null : this.textPaint.getTypeface().equals(other.textPaint.getTypeface())) && this.textDirection == other.textDirection;
    }

    @Override
    public final int hashCode() {
        // This uses the same API 24 switch as equals to choose between the locale list and the
        // single locale; font feature settings are not hashed.
        if (Build.VERSION.SDK_INT >= 24) {
            return Objects.hash(this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getLetterSpacing(), this.textPaint.getFlags(), this.textPaint.getTextLocales(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        }
        return Objects.hash(this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getLetterSpacing(), this.textPaint.getFlags(), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=").append(this.textPaint.getTextSize());
        builder.append(", textScaleX=").append(this.textPaint.getTextScaleX());
        builder.append(", textSkewX=").append(this.textPaint.getTextSkewX());
        builder.append(", letterSpacing=").append(this.textPaint.getLetterSpacing());
        builder.append(", elegantTextHeight=").append(this.textPaint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=").append(this.textPaint.getTextLocales());
        } else {
            builder.append(", textLocale=").append(this.textPaint.getTextLocale());
        }
        builder.append(", typeface=").append(this.textPaint.getTypeface());
        // Font variation settings are included only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=").append(this.textPaint.getFontVariationSettings());
        }
        builder.append(", textDir=").append(this.textDirection);
        builder.append(", breakStrategy=").append(this.breakStrategy);
        builder.append(", hyphenationFrequency=").append(this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * The arguments are stored as given; on API 29 and above they are also passed through
     * PrecomputedText.Params.Builder.
     */
    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir, int strategy, int frequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(strategy).setHyphenationFrequency(frequency).setTextDirection(textDir).build();
        }
        this.textPaint = paint;
        this.textDirection = textDir;
        this.breakStrategy = strategy;
        this.hyphenationFrequency = frequency;
    }
}
