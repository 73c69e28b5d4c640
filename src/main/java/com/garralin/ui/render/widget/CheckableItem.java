package com.garralin.ui.render.widget;

import android.widget.Checkable;
import android.widget.CompoundButton;

/**
 * A checkable survey answer that a ListeningCheckableGroup can listen to.
 */
public interface CheckableItem extends Checkable {
  void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);
}
