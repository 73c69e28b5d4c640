/*
 * A font-size dialog whose seek bar previews the size live and then saves it. onCreate injects the
 * preference and font managers and reads the cacheable id from the arguments. onCreateDialog seeds
 * the seek bar from the stored size and registers this fragment as its listener. Each drag step
 * publishes the size with the flag true. Releasing the bar publishes it with false and saves it.
 * Cancel restores the size captured when the dialog was built.
 */
package fi.lanvivia.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.FontManager;

public class FontSizeDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

  PreferenceManager preferenceManager;
  FontManager fontSizeTracker;

  /**
   * Passed unchanged to every publishFontSize call; it is -1 when the arguments carry no
   * "cacheable_id".
   */
  private long cacheableId;

  /**
   * Used only by Cancel. The dialog and which arguments are ignored, and the restored size is
   * published as final (false) and stored again.
   */
  private void applyFontSize(int fontSize, DialogInterface dialog, int which) {
    fontSizeTracker.publishFontSize(fontSize, false, cacheableId);
    preferenceManager.setFontSize(fontSize);
  }

  /**
   * Keeping the id in the arguments Bundle lets Android restore it when it re-creates the
   * fragment; onCreate reads it back under the same key.
   */
  public static FontSizeDialogFragment newInstance(long cacehableId) {
    FontSizeDialogFragment fragment = new FontSizeDialogFragment();
    Bundle args = new Bundle();
    args.putLong("cacheable_id", cacehableId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LanviViaApplication.getComponent(getActivity()).inject(this);
    // getArguments() is dereferenced directly, so the fragment must be created through
    // newInstance.
    cacheableId = getArguments().getLong("cacheable_id", -1l);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    fontSizeTracker.publishFontSize(progress, true, cacheableId);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onResume() {
    super.onResume();
    // Use only a light dim behind the dialog
    if (getDialog() != null) {
      getDialog().getWindow().getAttributes().dimAmount = 0.1f;
      getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    fontSizeTracker.publishFontSize(seekBar.getProgress(), false, cacheableId);
    preferenceManager.setFontSize(seekBar.getProgress());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialog = getActivity().getLayoutInflater().inflate(R.layout.fragment_font_size, null);
    SeekBar fontSizeSeekBar = (SeekBar) dialog.findViewById(R.id.font_size_seekbar);
    fontSizeSeekBar.setProgress(preferenceManager.getFontSize());
    fontSizeSeekBar.setOnSeekBarChangeListener(this);

    // Captured before the user touches the bar. For example, stored 3, dragged to 6: release saves
    // 6, then Cancel publishes and saves 3 again.
    final int fontSize = preferenceManager.getFontSize();

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getResources().getString(R.string.font_size_dialog_title));
    // A null listener just closes the dialog; the value was already saved when the drag ended.
    builder.setPositiveButton(getResources().getString(R.string.font_size_dialog_ok), null);
    builder.setNegativeButton(getResources().getString(R.string.font_size_dialog_cancel),
        (dialog1, which) -> applyFontSize(fontSize, dialog1, which));
    builder.setView(dialog);
    return builder.create();
  }
}
