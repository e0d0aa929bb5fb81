/*
 * Maps a gravity to a slide animation resource for showing or hiding a picker view; only
 * Gravity.BOTTOM is mapped, and any other gravity returns -1.
 */
package com.zendenex.star.component.pickerview.utils;

import android.view.Gravity;

import com.zendenex.star.R;

public class PickerViewAnimateUtil
{
  private static final int INVALID = -1;
  
  public static int getAnimationResource(int gravity, boolean isInAnimation)
  {
    int resource;
    switch (gravity)
    {
    case Gravity.BOTTOM:
      resource = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
      break;
    default:
      resource = INVALID;
      break;
    }
    return resource;
  }
}
