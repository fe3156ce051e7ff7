/*
 * String slicing helpers that reject a negative count and clamp a count larger than the string
 * instead of throwing. For example, "hello".take(9) gives "hello", "hello".dropLast(7) gives "",
 * and "hello".takeLastChars(2) computes substring(3), giving "lo".
 */
package app.text

public inline fun String.drop(
  n: Int
): String {
  require(n >= 0) {
    "Requested character count $n is less than zero."
  }
  return substring(n.coerceAtMost(length))
}

public inline fun String.dropLast(
  n: Int
): String {
  require(n >= 0) {
    "Requested character count $n is less than zero."
  }
  return take((length - n).coerceAtLeast(0))
}

/**
 * Out-of-range indexes, negative ones included, give null instead of throwing.
 */
public fun CharSequence.getOrNull(
  index: Int
): Char? =
    if (index >= 0 && index <= lastIndex)
      this[index]
    else
      null

public inline fun String.take(
  n: Int
): String {
  require(n >= 0) {
    "Requested character count $n is less than zero."
  }
  return substring(0, n.coerceAtMost(length))
}

public inline fun String.takeLastChars(
  n: Int
): String {
  require(n >= 0) {
    "Requested character count $n is less than zero."
  }
  return substring(length - n.coerceAtMost(length))
}
