/*
 * Holds plain int helpers. divide and remainder truncate toward zero and throw ArithmeticException
 * for a zero divisor.
 */
package fenronor.positioning.internal;

public final class IntMath
  {
    public static int divide(int dividend, int divisor)
      {
        return dividend / divisor;
      }
    
    
    public static int remainder(int dividend, int divisor)
      {
        return dividend % divisor;
      }
    
    
    /**
     * Wraps below zero: index 0 with size 5 gives (0 + 5 - 1) % 5 = 4. index must be at least 0
     * and size positive.
     */
    public static int previousIndex(int index, int size)
      {
        int result = ((index + size) - 1) % size;
        return result;
      }
    
    
    public static int multiplyAdd(int value, int addend, int multiplier)
      {
        return value * multiplier + addend;
      }
  }
