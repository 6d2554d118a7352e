/*
 * Static helpers for equality and emptiness checks that accept null arguments.
 */
package co.midalor.sdk.ui.util;

import java.util.List;

public class RaveUtils {
  
  /**
   * Returns {@code true} if the arguments are equal to each other and returns {@code false} if the arguments are not equal.  This method
   * will not cause null pointer exceptions.  If {@code left} is equal to {@code right} then the return value will be
   * {@code true} otherwise the return value will be {@code false}.
   * 
   * @param left The left object
   * @param right The right object
   * @return Returns {@code true} if the arguments are equal to each other and returns {@code false} if the arguments are not equal.
   */
  public static boolean equals(Object left, Object right) {
    // When either side is null, reference comparison is true only if both are null: equals(null,
    // null) is true, while equals(null, "a") is false.
    if (left == null || right == null) {
      return left == right;
    } else {
      // left is non-null here, so its own equals decides, and any asymmetry in that method carries
      // through, so swapping the arguments can change the result.
      return left.equals(right);
    }
  }
  
  /**
   * Returns true if the parameter is null or empty.
   * 
   * @param check The object to test
   * @return true if null or empty
   */
  public static boolean isNullOrEmpty(String check) {
    return (check == null || check.isEmpty());
  }
  
  /**
   * Returns true if the parameter is null or empty.
   * 
   * @param check The object to test
   * @return true if null or empty
   */
  public static boolean isNullOrEmpty(List check) {
    // Uses the raw List type, so a list with any element type is accepted; only whether it is
    // empty matters.
    return (check == null || check.isEmpty());
  }

}
