/*
 * Takes a survey id from its intent, looks the survey up in the running library's store and closes
 * at once if the survey is not found. The index of the current question is the only state it keeps
 * itself. That index survives recreation through the saved instance state, and each confirm click
 * increments it. The layout, close button and background are set up once in onCreate, while
 * showQuestion rebuilds the question views and listeners for each question.
 */
package com.garralin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garralin.internal.SurveyStore;
import com.garralin.ui.render.Theme;
import com.garralin.ui.render.ThemeApplier;
import com.garralin.ui.render.widget.CheckableButton;
import com.garralin.ui.render.widget.CheckableTextRow;
import com.garralin.ui.render.widget.ListeningCheckableGroup;

import java.util.List;

import fi.lanvivia.R;

/**
 * Shows a fetched survey one question at a time: the choices in a ListeningCheckableGroup, an
 * "other" row with a text field when the question has one, and a confirm button that is enabled
 * once something is checked and moves to the next question (the last one closes the survey).
 */
public class SurveyActivity extends AppCompatActivity {
  /**
   * The library puts the survey id under this key when it starts the activity; without it,
   * components is null and the activity finishes.
   */
  static final String EXTRA_SURVEY_ID = "com.garralin.extra.SURVEY_ID";
  private static final String STATE_QUESTION_INDEX = "com.garralin.state.QUESTION_INDEX";

  private SurveyComponents components;
  private int questionIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Null when the library has not been initialised or its store holds no survey for this id.
    components = Garralin.components(getIntent().getStringExtra(EXTRA_SURVEY_ID));
    if (components == null) {
      // Returns before setContentView, so no views exist and showQuestion must not run.
      finish();
      return;
    }
    setContentView(R.layout.garralin__activity_survey);
    findViewById(ViewIds.garralin__survey_container)
        .setBackgroundColor(components.getTheme().getBackgroundColor());
    findViewById(ViewIds.garralin__survey_close).setOnClickListener(v -> finish());
    if (savedInstanceState != null) {
      // Restores the position after recreation, so a rotation on the second question reopens the
      // second question.
      questionIndex = savedInstanceState.getInt(STATE_QUESTION_INDEX, 0);
    }
    showQuestion();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_QUESTION_INDEX, questionIndex);
  }

  private void showQuestion() {
    List<SurveyStore.Survey.Question> questions = components.getSurvey().getQuestions();
    // Running past the last question is how the final confirm ends the survey; a survey with no
    // questions closes immediately.
    if (questionIndex >= questions.size()) {
      finish();
      return;
    }
    SurveyStore.Survey.Question question = questions.get(questionIndex);
    Theme theme = components.getTheme();
    TextView title = findViewById(ViewIds.garralin__question_title_top);
    title.setText(question.getTitle());
    title.setTextColor(theme.getTextColor());

    ViewGroup content = findViewById(ViewIds.garralin__question_content);
    // Removes the previous question's radio layout before inflating a new one, so the group found
    // next holds only this question's answers.
    content.removeAllViews();
    getLayoutInflater().inflate(R.layout.garralin__view_question_radio, content);
    ListeningCheckableGroup options = findViewById(ViewIds.garralin__question_radio_options);
    for (String choice : question.getChoices()) {
      options.addView(choiceButton(choice, theme));
    }
    if (question.getOther() != null) {
      CheckableTextRow other = new CheckableTextRow(this, choiceButton(question.getOther(), theme));
      other.setId(View.generateViewId());
      other.applyTheme(theme);
      options.addView(other);
    }

    final Button confirm = findViewById(ViewIds.garralin__question_radio_confirm);
    confirm.setTextColor(theme.getAccentColor());
    // Starts disabled on every question, because the new group has nothing checked.
    confirm.setEnabled(false);
    options.setOnCheckedChangeListener(
        (group, checkedId) -> confirm.setEnabled(checkedId != View.NO_ID));
    confirm.setOnClickListener(v -> {
      // The checked answer is not read here; the click only advances to the next question.
      questionIndex++;
      showQuestion();
    });
  }

  private CheckableButton choiceButton(String text, Theme theme) {
    CheckableButton button = new CheckableButton(this);
    // Each answer gets a distinct generated id, which the group passes to the listener as
    // checkedId.
    button.setId(View.generateViewId());
    button.setText(text);
    ThemeApplier.styleCompoundButton(button, theme);
    return button;
  }
}
