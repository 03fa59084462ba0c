// A small stand-in for AndroidX's ObjectsCompat.hash, used for text paint attributes
// (members this app calls only).
package hashing;

import java.util.Objects;

public class TextPaintHasher
{
	public static int hash(Object... values)
	{
		return Objects.hash(values);
	}
}
