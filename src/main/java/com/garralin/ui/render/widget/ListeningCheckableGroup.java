package com.garralin.ui.render.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.IdRes;

/**
 * Vertical LinearLayout that keeps at most one CheckableItem child checked and reports its id.
 * View.NO_ID (-1) means nothing is checked.
 */
public class ListeningCheckableGroup extends LinearLayout {
  /**
   * Interface definition for a callback to be invoked when the checked
   * CheckableItem changed in this group.
   */
  public interface OnCheckedChangeListener {
    /**
     * Called when the checked radio button has changed. When the
     * selection is cleared, checkedId is {@code NO_ID}.
     *
     * @param group     the group in which the checked radio button has changed
     * @param checkedId the unique identifier of the newly checked radio button
     */
    void onGroupCheckedChanged(ListeningCheckableGroup group,
                               @IdRes int checkedId);
  }

  // holds the checked id; the selection is empty by default
  private int checkedId = View.NO_ID;
  // tracks children radio buttons checked state
  private CompoundButton.OnCheckedChangeListener checkChangeListener;
  // when true, checkChangeListener discards events
  private boolean ignoreChanges = false;
  // the callback to call upon checked state change
  private OnCheckedChangeListener checkedCallback;
  // forwards hierarchy changes to the user's listener
  private HierarchyChangeForwarder hierarchyListener;

  /**
   * There is only the XML constructor. The orientation is set after super, so it overrides any
   * orientation given in XML.
   */
  public ListeningCheckableGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    init();
  }

  /**
   * The forwarder is installed through super because the overridden setOnHierarchyChangeListener
   * only sets the delegate. Calling it here would leave the forwarder unregistered, and no child
   * would get checkChangeListener.
   */
  private void init() {
    checkChangeListener = new CheckedStateListener();

    //noinspection ThisEscapedInObjectConstruction
    hierarchyListener = new HierarchyChangeForwarder();
    //noinspection ThisEscapedInObjectConstruction
    super.setOnHierarchyChangeListener(hierarchyListener);
  }

  /**
   * Only a Checkable view found by id, in this view or its descendants, is changed. A missing id or
   * any other view type is ignored.
   */
  private void setChildChecked(@IdRes int id, boolean checked) {
    View view = findViewById(id);
    if (view != null && view instanceof Checkable) {
      ((Checkable) view).setChecked(checked);
    }
  }

  /**
   * The callback fires on every call, even when id equals the previous value.
   */
  private void setCheckedId(final int id) {
    checkedId = id;
    if (checkedCallback != null) {
      checkedCallback.onGroupCheckedChanged(this, checkedId);
    }
  }

  @Override
  public GroupLayoutParams generateLayoutParams(AttributeSet attrs) {
    return new GroupLayoutParams(getContext(), attrs);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // A child added already checked takes over the selection. The old child is unchecked while
    // ignoreChanges is set, so CheckedStateListener does not react, and then the new id is
    // published. This runs before super.addView, so the forwarder has not yet attached the
    // listener to the new child.
    if (child instanceof CheckableItem) {
      final CheckableItem button = (CheckableItem) child;
      if (button.isChecked()) {
        ignoreChanges = true;
        if (checkedId != View.NO_ID) {
          setChildChecked(checkedId, false);
        }
        ignoreChanges = false;
        setCheckedId(child.getId());
      }
    }
    super.addView(child, index, params);
  }

  /**
   * <p>Sets the selection to the radio button whose identifier is passed in
   * parameter. Using -1 as the selection identifier clears the selection.</p>
   *
   * @param id the unique id of the radio button to select in this group
   * @see #getCheckedId()
   */
  public void check(@IdRes int id) {
    // don't even bother
    if (id != -1 && (id == checkedId)) {
      // Skipping an already selected id avoids a redundant callback. Clearing (-1) always passes
      // through and always notifies.
      return;
    }

    // These setChecked calls are not guarded by ignoreChanges, so child listeners may change
    // checkedId in between. setCheckedId(id) comes last, so the requested id is the one kept and
    // reported last.
    if (checkedId != -1) {
      setChildChecked(checkedId, false);
    }

    if (id != -1) {
      setChildChecked(id, true);
    }

    setCheckedId(id);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Only GroupLayoutParams are accepted as they are.
    return p instanceof GroupLayoutParams;
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new GroupLayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
  }

  @Override
  public CharSequence getAccessibilityClassName() {
    return ListeningCheckableGroup.class.getName();
  }

  /**
   * <p>Returns the identifier of the selected radio button in this group.
   * Upon empty selection, the returned value is -1.</p>
   *
   * @return the unique id of the selected radio button in this group
   * @see #check(int)
   */
  @IdRes
  public int getCheckedId() {
    return checkedId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onFinishInflate() {
    // Once children exist, the stored id is re-checked without triggering CheckedStateListener,
    // and the callback fires once.
    super.onFinishInflate();

    // re-applies the current selection once the children are inflated
    if (checkedId != View.NO_ID) {
      ignoreChanges = true;
      setChildChecked(checkedId, true);
      ignoreChanges = false;
      setCheckedId(checkedId);
    }
  }

  /**
   * <p>Register a callback to be invoked when the checked radio button
   * changes in this group.</p>
   *
   * @param listener the callback to call on checked state change
   */
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    checkedCallback = listener;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
    // the user listener is delegated to our pass-through listener
    hierarchyListener.delegate = listener;
  }

  /**
   * <p>This set of layout parameters defaults the width and the height of
   * the children to {@link #WRAP_CONTENT} when they are not specified in the
   * XML file. Otherwise, this class uses the value read from the XML file.</p>
   */
  public static class GroupLayoutParams extends LinearLayout.LayoutParams {
    /**
     * Unlike the base class, a missing layout_width or layout_height does not throw.
     */
    public GroupLayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

    public GroupLayoutParams(int w, int h) {
      super(w, h);
    }

    @Override
    protected void setBaseAttributes(TypedArray a,
                                     int widthAttr, int heightAttr) {

      // getLayoutDimension throws for an absent attribute, so hasValue is checked first and
      // WRAP_CONTENT is used instead.
      if (a.hasValue(widthAttr)) {
        width = a.getLayoutDimension(widthAttr, "layout_width");
      } else {
        width = WRAP_CONTENT;
      }

      if (a.hasValue(heightAttr)) {
        height = a.getLayoutDimension(heightAttr, "layout_height");
      } else {
        height = WRAP_CONTENT;
      }
    }
  }

  /**
   * <p>Pass-through listener.</p>
   */
  private class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
    /**
     * The user's listener; null when none is set.
     */
    private OnHierarchyChangeListener delegate;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
      // Only direct CheckableItem children get the internal listener, so nested checkables never
      // change this group's selection.
      if (parent == ListeningCheckableGroup.this && child instanceof CheckableItem) {
        ((CheckableItem) child).setOnCheckedChangeListener(
            checkChangeListener);
      }

      if (delegate != null) {
        delegate.onChildViewAdded(parent, child);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
      // Detaching the listener stops a removed child from updating checkedId.
      if (parent == ListeningCheckableGroup.this && child instanceof CheckableItem) {
        ((CheckableItem) child).setOnCheckedChangeListener(null);
      }

      if (delegate != null) {
        delegate.onChildViewRemoved(parent, child);
      }
    }
  }

  /**
   * <p>A {@link CompoundButton.OnCheckedChangeListener} that listens to state changes in the
   * button inside this {@code ListeningCheckableGroup}. Whenever a button state changes,
   * it attempts to clear the previous selection and select the new
   * checked state.</p>
   */
  private class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Unchecking the old child below fires this handler again. The flag turns that nested call
      // into a no-op.
      if (ignoreChanges) {
        return;
      }

      ignoreChanges = true;
      if (checkedId != -1) {
        setChildChecked(checkedId, false);
      }
      ignoreChanges = false;

      final int id = buttonView.getId();
      setCheckedId(id);
    }
  }
}
