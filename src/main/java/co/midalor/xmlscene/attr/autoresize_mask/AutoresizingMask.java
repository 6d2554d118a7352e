/*
 * Defines single-bit flags that combine into an int bitmap saying which size and margins of a view
 * may stretch, with helpers to test, clear and set a flag.
 */
package co.midalor.xmlscene.attr.autoresize_mask;

public enum AutoresizingMask
{
   None(0 /* 0b0000000 */),
   FlexibleLeftMargin(1 /* 0b0000001 */),
   FlexibleWidth(2 /* 0b0000010 */),
   FlexibleRightMargin(4 /* 0b0000100 */),
   FlexibleTopMargin(8 /* 0b0001000 */),
   FlexibleHeight(16 /* 0b0010000 */),
   FlexibleBottomMargin(32 /* 0b0100000 */);


   public final int maskFlag;

   private AutoresizingMask(int maskFlag)
   {
      this.maskFlag = maskFlag;
   }

   public boolean isOn(int maskBitmap)
   {
      return (maskFlag & maskBitmap) == maskFlag;
   }

   public int removeFlag(int maskBitmap)
   {
      // XOR flips the bit, so the result clears it only when it was set.
      return maskBitmap ^ maskFlag;
   }

   public int setFlag(int mask)
   {
      return mask | maskFlag;
   }

}
