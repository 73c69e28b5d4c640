/*
 * Radio button usable as a CheckableItem, so checkable groups handle it like other items.
 */
package com.garralin.ui.render.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CheckableButton extends AppCompatRadioButton implements CheckableItem {

  public CheckableButton(Context context) {
    super(context);
  }
}
