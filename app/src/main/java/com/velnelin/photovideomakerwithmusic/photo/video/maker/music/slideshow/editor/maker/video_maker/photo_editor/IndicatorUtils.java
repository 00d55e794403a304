package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class is meant for common utilities
 */

//CLASS THAT HOLDS A FEW METHODS THAT DETERMINE IF A VIEW IS COVERED AND CONVERT DP AND SP TO PX
public class IndicatorUtils {
    //DETERMINE IF A VIEW IS CLIPPED, HIDDEN OR COVERED BY ANOTHER VIEW
    public static boolean isViewCovered(View currentView) {

        //GET THE RECTANGLE OF THE VIEW THAT WAS PASSED IN
        Rect currentViewRect = new Rect();

        //WHETHER ANY PART OF THE VIEW IS VISIBLE ON SCREEN
        boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);

        //BOOLEANS THAT DETERMINE IF THE FULL HEIGHT AND WIDTH OF THE VIEW ARE VISIBLE
        boolean totallyHeightVisible = (currentViewRect.bottom - currentViewRect.top) >= currentView.getMeasuredHeight();
        boolean totallyWidthVisible = (currentViewRect.right - currentViewRect.left) >= currentView.getMeasuredWidth();

        //FINAL BOOLEAN FOR TELLING IF THE WHOLE VIEW IS VISIBLE
        boolean totallyViewVisible = partVisible && totallyHeightVisible && totallyWidthVisible;

        // ANY CLIPPING COUNTS AS COVERED, SO A VIEW THAT IS PARTLY OFF SCREEN RETURNS TRUE BEFORE
        // ANY SIBLING IS CHECKED.
        if (!totallyViewVisible)
            return true;

        View testView = currentView;

        //FOLLOWING UP THE VIEW PARENT HIERARCHY
        while (testView.getParent() instanceof ViewGroup) {
            ViewGroup check = (ViewGroup)testView.getParent();

            //IS THE PARENT HIDDEN
            if (check.getVisibility() != View.VISIBLE)
                return true;

            //CHECKS TO SEE IF ANY SIBLINGS DRAWN AFTER THIS VIEW OVERLAP THE ORIGINAL VIEW
            for (int index = indexOfViewInParent(testView, check) + 1; index < check.getChildCount(); index++){
                //RECTANGLES TO CHECK THE VIEWS AGAINST ONE ANOTHER
                Rect currentViewRect2 = new Rect();
                currentView.getGlobalVisibleRect(currentViewRect2);
                // ONLY CHILDREN AFTER THE VIEW ARE TESTED BECAUSE THEY DRAW ON TOP OF IT. ANY
                // OVERLAP COUNTS, BUT RECTS THAT ONLY SHARE AN EDGE DO NOT INTERSECT.
                View viewAbove = check.getChildAt(index);
                Rect aboveViewRect = new Rect();
                viewAbove.getGlobalVisibleRect(aboveViewRect);
                if (Rect.intersects(currentViewRect2, aboveViewRect)) {
                    return true;
                }
            }
            // MOVE UP ONE LEVEL SO THE PARENT'S OWN LATER SIBLINGS ARE CHECKED TOO. THE LOOP STOPS
            // AT THE FIRST PARENT THAT IS NOT A VIEWGROUP.
            testView = check;
        }

        //OTHERWISE THE VIEW IS NOT COVERED
        return false;
    }
    //INDEX OF THE VIEW AMONG ITS PARENT'S CHILDREN (THE CHILD COUNT IF IT IS NOT FOUND)
    private static int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view) {
                break;
            }
        }
        // IF THE VIEW IS NOT FOUND, THE CHILD COUNT IS RETURNED, SO THE CALLER'S SIBLING LOOP RUNS
        // ZERO TIMES.
        return index;
    }
    //METHOD TO CONVERT DENSITY INDEPENDENT PIXELS TO DEVICE PIXELS
    static int dpToPx(Context context, float dp) {
        // THE CAST TRUNCATES. FOR EXAMPLE, 1.5 DP AT DENSITY 1.5 IS 2.25 AND BECOMES 2.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    //SCALABLE PIXEL TO REGULAR DEVICE PIXEL
    static int spToPx(Context context, float sp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // ADDING 0.5 ROUNDS POSITIVE VALUES TO THE NEAREST PIXEL. FOR EXAMPLE, 10 SP AT SCALED
        // DENSITY 2.75 IS 27.5 AND BECOMES 28. NEGATIVE VALUES DO NOT ROUND TO NEAREST.
        return (int) (sp * displayMetrics.scaledDensity + 0.5f);
    }
    //REVERSE: DEVICE PIXEL TO SCALABLE PIXEL
    static int pxToSp(Context context, float px){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // SAME ROUNDING AS ABOVE. 28 PX AT 2.75 IS 10.18 AND BECOMES 10, SO A ROUND TRIP MAY NOT
        // GIVE BACK THE EXACT START VALUE.
        return (int) (px / displayMetrics.scaledDensity + 0.5f);
    }
}
