/*
 * Pairs a supplied compound button with a text field that is shown below it only while the button
 * is checked. The row's checked state, enabled state and check listener all pass through to the
 * button. Its view id and typed text can be saved as a parcelable CheckableTextState and restored
 * later.
 */
package com.garralin.ui.render.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.garralin.ui.render.Theme;
import com.garralin.ui.render.ThemeApplier;

public class CheckableTextRow extends LinearLayout implements CheckableItem {
  private final CompoundButton checkBox;
  private final EditText editText;

  public CheckableTextRow(Context context, CompoundButton checkBox) {
    super(context);
    setOrientation(VERTICAL);
    editText = new AppCompatEditText(context);
    // The field starts hidden and is shown only by the listener installed in
    // setOnCheckedChangeListener, so without that call it never appears.
    editText.setVisibility(GONE);
    this.checkBox = checkBox;

    // Animates the field appearing and disappearing; CHANGING transitions are only available from
    // Jelly Bean, hence the version check.
    setLayoutTransition(new LayoutTransition());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }
    addView(checkBox);
    addView(editText);
  }

  public void applyTheme(Theme theme) {
    ThemeApplier.styleCompoundButton(checkBox, theme);
    ThemeApplier.styleEditText(editText, theme);
  }

  /**
   * Restores only the text; the checked state and the field's visibility are left to the caller.
   */
  public void restoreState(CheckableTextState state) {
    editText.setText(state.text);
  }

  /**
   * Captures the row's view id together with the text, so a saved state can be matched back to its
   * row.
   */
  public CheckableTextState getState() {
    return new CheckableTextState(
        getId(),
        editText.getText().toString()
    );
  }

  public String getText() {
    return editText.getText().toString();
  }

  @Override
  public boolean isChecked() {
    return checkBox.isChecked();
  }

  @Override
  public void setChecked(boolean checked) {
    checkBox.setChecked(checked);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    checkBox.setEnabled(enabled);
  }

  @Override
  public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
    // Wraps the caller's listener so the text field's visibility still follows the check state
    // even when the listener is null.
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
          listener.onCheckedChanged(buttonView, isChecked);
        }

        EditText editText = CheckableTextRow.this.editText;
        if (isChecked) {
          editText.setVisibility(VISIBLE);
          // Focus moves to the field so the user can type right after checking.
          editText.requestFocus();
        } else {
          editText.setVisibility(GONE);
        }
      }
    });
  }

  @Override
  public void toggle() {
    checkBox.toggle();
  }

  public static class CheckableTextState implements Parcelable {
    public final int id;
    public final String text;

    CheckableTextState(int id, String text) {
      this.id = id;
      this.text = text;
    }

    /**
     * Reads in the same order writeToParcel writes, id first and then text; changing one order
     * without the other corrupts restored state.
     */
    protected CheckableTextState(Parcel in) {
      id = in.readInt();
      text = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(text);
    }

    @SuppressWarnings("unused")
    public static final Creator<CheckableTextState> CREATOR = new Creator<CheckableTextState>() {
      @Override
      public CheckableTextState createFromParcel(Parcel in) {
        return new CheckableTextState(in);
      }

      @Override
      public CheckableTextState[] newArray(int size) {
        return new CheckableTextState[size];
      }
    };
  }
}
