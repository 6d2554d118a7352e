/*
 * Resizes a built view when layout changes, following an autoresizing bitmap over width, height
 * and margins. The constructor snapshots the view's size and margins and the parent builder's
 * size, and every later change is measured against these fixed values. Each onLayoutChange call
 * whose bounds differ from the previous ones computes how far the reported width and height differ
 * from the initial parent size. It gives that difference to the width, height or margins the
 * bitmap selects, clamps negatives other than the match-parent and wrap-content constants to zero
 * and writes the layout params back. applyMask and removeMask may change the bitmap between
 * callbacks.
 */
package co.midalor.xmlscene.attr.autoresize_mask;

import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.ui.view.OnLayoutChangeListenerCompatible;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

public class OnAutoresizeLayoutListener implements OnLayoutChangeListenerCompatible
{
   /**
    * Combination of AutoresizingMask flags; it is read on every callback, so mask changes apply
    * from the next layout change.
    */
   private int maskBitmap;
   private final BuildingResult buildingResult;
   private int initialHeight;
   private int initialWidth;
   private int initialParentWidth;
   private int initialParentHeight;
   /**
    * Boxed so that null marks a margin not yet known; margins missing at construction are filled
    * from the current layout params on the first changed layout.
    */
   private Integer initialLeft;
   private Integer initialTop;
   private Integer initialRight;
   private Integer initialBottom;
   /**
    * Share of the total margin on each side, used to split a size difference when both opposite
    * margins are flexible; computed once by initMarginParts.
    */
   private float initialTopMarginPart;
   private float initialBottomMarginPart;
   private float initialLeftMarginPart;
   private float initialRightMarginPart;
   private boolean marginPartsInitialized = false;

   /**
    * Result of the most recent bounds comparison; it starts true, so isLayoutWasChanged returns
    * false until a callback reports new bounds.
    */
   protected boolean layoutWasNotChanged = true;


   public OnAutoresizeLayoutListener(BuildingResult buildingResult, int maskBitmap)
   {
      this.maskBitmap = maskBitmap;
      this.buildingResult = buildingResult;

      ViewGroup.LayoutParams currentLayoutParams = buildingResult.view.getLayoutParams();
      if (currentLayoutParams != null)
      {
         initialHeight = currentLayoutParams.height;
         initialWidth = currentLayoutParams.width;
      }

      // init initial parent Layout
      IXMLSceneConcreteViewBuilder parentBuilder = buildingResult.builder.getParentBuilder();
      // Parent size comes from the parent builder's declared width and height, converted with
      // getDipValue and truncated to int.
      if (parentBuilder != null)
      {
         initialParentWidth = (int) parentBuilder.getWidth().getDipValue(buildingResult.view.getContext());
         initialParentHeight = (int) parentBuilder.getHeight().getDipValue(buildingResult.view.getContext());
      }

      // With no parent builder, or a parent size that is not positive, the view's own initial size
      // is used in its place.
      if (initialParentWidth <= 0)
         initialParentWidth = initialWidth;
      if (initialParentHeight <= 0)
         initialParentHeight = initialHeight;


      if (currentLayoutParams instanceof ViewGroup.MarginLayoutParams)
      {
         ViewGroup.MarginLayoutParams marginsLayoutParams = (ViewGroup.MarginLayoutParams) currentLayoutParams;
         initialLeft = marginsLayoutParams.leftMargin;
         initialTop = marginsLayoutParams.topMargin;
         initialRight = marginsLayoutParams.rightMargin;
         initialBottom = marginsLayoutParams.bottomMargin;

         // A zero right margin is replaced by the space left on the right: parent width 320, view
         // width 100 and left margin 20 give 200. If the view fills the parent, the candidate is
         // not positive and the margin stays 0.
         int rightMarginCandidate = initialParentWidth - initialWidth - initialLeft;
         if (initialRight == 0 && rightMarginCandidate > 0)
         {
            initialRight = rightMarginCandidate;
         }

         int bottomMarginCandidate = initialParentHeight - initialHeight - initialTop;
         if (initialBottom == 0 && bottomMarginCandidate > 0)
         {
            // try to calc bottom margin based on parent height, view height and top margin.
            initialBottom = bottomMarginCandidate;
         }
      }
   }

   public void applyMask(AutoresizingMask mask)
   {
      if (mask != null)
      {
         // OR adds the flag without disturbing the others; a null mask is ignored.
         maskBitmap |= mask.maskFlag;
      }
   }

   public void removeMask(AutoresizingMask mask)
   {
      // Without the isOn check, removeFlag would set an absent flag instead of leaving the bitmap
      // unchanged.
      if (mask != null && mask.isOn(maskBitmap))
      {
         maskBitmap = (mask.removeFlag(maskBitmap));
      }
   }

   public boolean isLayoutWasChanged()
   {
      return !layoutWasNotChanged;
   }

   @Override
   public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
   {
      // Identical bounds end the call here, so once the bounds stop moving, the layout requested
      // by setLayoutParams below triggers no further changes.
      if (!layoutWasNotChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom))
      {
         ViewGroup.LayoutParams layoutParams = buildingResult.view.getLayoutParams();
         ViewGroup.MarginLayoutParams marginsLayoutParams = null;
         if (layoutParams instanceof ViewGroup.MarginLayoutParams)
         {
            marginsLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
         }

         // init initial margins
         if (marginsLayoutParams != null)
         {
            // Margins unknown at construction are captured now, before any adjustment. Every
            // branch below that reads them runs only when marginsLayoutParams is non-null, so they
            // are set by then.
            if (initialBottom == null)
               initialBottom = marginsLayoutParams.bottomMargin;
            if (initialLeft == null)
               initialLeft = marginsLayoutParams.leftMargin;
            if (initialRight == null)
               initialRight = marginsLayoutParams.rightMargin;
            if (initialTop == null)
               initialTop = marginsLayoutParams.topMargin;
         }

         int layoutWidth = right - left;
         int layoutHeight = bottom - top;

         // Differences are taken against the initial parent size, not the previous bounds.
         // Example: initial parent width 320 and reported width 480 give 160; with FlexibleWidth
         // an initial width of 100 becomes 260.
         int widthDifference = layoutWidth - initialParentWidth;
         int heightDifference = layoutHeight - initialParentHeight;


         // Width flexibility takes precedence: when it is on, the margin flags for this axis are
         // ignored.
         if (AutoresizingMask.FlexibleWidth.isOn(maskBitmap))
         {
            layoutParams.width = initialWidth + widthDifference;
         }
         else if (AutoresizingMask.FlexibleLeftMargin.isOn(maskBitmap) && AutoresizingMask.FlexibleRightMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               if (!marginPartsInitialized)
               {
                  initMarginParts();
               }

               // Continuing the example with margins 20 and 200, the shares are 20/220 and
               // 200/220, so 160 splits into 14 and 145 after truncation, giving margins of 34 and
               // 345.
               marginsLayoutParams.leftMargin = initialLeft + (int)((float) widthDifference * initialLeftMarginPart);
               marginsLayoutParams.rightMargin = initialRight + (int)((float) widthDifference * initialRightMarginPart);
            }
            else
            {
               // Without margin params the difference goes to the width.
               layoutParams.width = initialWidth + widthDifference;
            }
         }
         else if (AutoresizingMask.FlexibleLeftMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               // Width and right margin keep their initial values and the left margin takes the
               // rest: reported width 480, right 200 and width 100 give 180.
               marginsLayoutParams.leftMargin = layoutWidth - initialRight - initialWidth;
            }
         }
         else if (AutoresizingMask.FlexibleRightMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               // The right margin takes what remains after the initial left margin and width.
               marginsLayoutParams.rightMargin = layoutWidth - initialLeft - initialWidth;
            }
         }


         // The vertical axis follows the same rules and precedence, using height and top and
         // bottom margins.
         if (AutoresizingMask.FlexibleHeight.isOn(maskBitmap))
         {
            layoutParams.height = initialHeight + heightDifference;
         }
         else if (AutoresizingMask.FlexibleTopMargin.isOn(maskBitmap) && AutoresizingMask.FlexibleBottomMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               if (!marginPartsInitialized)
               {
                  initMarginParts();
               }

               marginsLayoutParams.topMargin = initialTop + (int)((float) heightDifference * initialTopMarginPart);
               marginsLayoutParams.bottomMargin = initialBottom + (int)((float) heightDifference * initialBottomMarginPart);
            }
            else
            {
               layoutParams.height = initialHeight + heightDifference;
            }
         }
         else if (AutoresizingMask.FlexibleTopMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               marginsLayoutParams.topMargin = layoutHeight - initialBottom - initialHeight;
            }
         }
         else if (AutoresizingMask.FlexibleBottomMargin.isOn(maskBitmap))
         {
            if (marginsLayoutParams != null)
            {
               marginsLayoutParams.bottomMargin = layoutHeight - initialTop - initialHeight;
            }
         }

         // correcting negative values
         if (layoutParams.width < 0 && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
         {
            // Sizes other than the match-parent and wrap-content constants are clamped at zero and
            // margins get the same treatment below.
            layoutParams.width = 0;
         }

         if (layoutParams.height < 0 && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
         {
            layoutParams.height = 0;
         }

         if (marginsLayoutParams != null)
         {
            if (marginsLayoutParams.leftMargin < 0)
            {
               marginsLayoutParams.leftMargin = 0;
            }
            if (marginsLayoutParams.rightMargin < 0)
            {
               marginsLayoutParams.rightMargin = 0;
            }
            if (marginsLayoutParams.topMargin < 0)
            {
               marginsLayoutParams.topMargin = 0;
            }
            if (marginsLayoutParams.bottomMargin < 0)
            {
               marginsLayoutParams.bottomMargin = 0;
            }
         }


         // Reassigning the modified params object makes the view request a new layout with them.
         buildingResult.view.setLayoutParams(layoutParams);
      }
   }

   private boolean layoutWasNotChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
   {
      // The result is stored as well as returned, so isLayoutWasChanged reflects the latest
      // callback.
      layoutWasNotChanged = (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom);

      return layoutWasNotChanged;
   }

   private void initMarginParts()
   {
      // Both axes are computed together on first need and kept, because the initial margins never
      // change afterwards. If both margins on an axis are 0, float division gives NaN, which the
      // int cast in onLayoutChange turns into 0, so those margins keep their initial values.
      int marginsWidthSum = initialLeft + initialRight;
      int marginsHeightSum = initialTop + initialBottom;

      initialTopMarginPart = (float) initialTop / marginsHeightSum;
      initialBottomMarginPart = (float) initialBottom / marginsHeightSum;
      initialLeftMarginPart = (float) initialLeft / marginsWidthSum;
      initialRightMarginPart = (float) initialRight / marginsWidthSum;

      marginPartsInitialized = true;
   }


}
