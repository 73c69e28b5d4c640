/*
 * Tests the survey library against a local SurveyServer stub. setUp points the library at the stub
 * and initialises it. Each showSurvey call fetches in the background and, when the survey applies,
 * starts SurveyActivity, which awaitSurvey catches and builds. The tests check how a question and
 * its choices render, the single-choice group, the row with a free-text field, audience targeting
 * by user property, and that unknown or non-matching surveys start nothing.
 */
package com.garralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.stubs.SurveyServer;
import com.garralin.ui.render.widget.CheckableTextRow;
import com.garralin.ui.render.widget.ListeningCheckableGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The survey library on its own: a plain Application, so the app's start sets no user properties. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarralinTest {
  private SurveyServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = SurveyServer.start();
    app = RuntimeEnvironment.getApplication();
    // Set before init, so the library's requests go to the stub.
    Garralin.setServerUrl(app, server.url());
    Garralin.initializeWith(app).setApiKey("YOUR_GARRALIN_API_KEY").init();
  }

  @After
  public void tearDown() {
    server.close();
  }

  /** Waits for the fetch and opens the survey activity that showSurvey started. */
  private SurveyActivity awaitSurvey() throws InterruptedException {
    // Allows thirty seconds for the fetch to finish and for the activity start to be recorded.
    long deadline = System.currentTimeMillis() + 30_000;
    Intent started;
    // Each round idles the main looper so a start posted there is recorded. The assert fails the
    // test once the deadline passes.
    while ((started = shadowOf(app).getNextStartedActivity()) == null) {
      assertTrue("no survey shown", System.currentTimeMillis() < deadline);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // setup drives the activity through create, start and resume with the captured intent, so its
    // views exist.
    return Robolectric.buildActivity(SurveyActivity.class, started).setup().get();
  }

  private static String text(SurveyActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void showSurveyFetchesAndShowsQuestionWithChoices() throws Exception {
    Garralin.getInstance().showSurvey("article_feedback");
    SurveyActivity survey = awaitSurvey();

    assertEquals("How useful was this article?", text(survey, ViewIds.garralin__question_title_top));
    ListeningCheckableGroup options = survey.findViewById(ViewIds.garralin__question_radio_options);
    // Three plain choices plus a fourth row for free text.
    assertEquals(4, options.getChildCount());
    assertEquals("Very useful", ((TextView) options.getChildAt(0)).getText().toString());
    assertEquals("Not useful", ((TextView) options.getChildAt(2)).getText().toString());
    CheckableTextRow other = (CheckableTextRow) options.getChildAt(3);
    // In that row the label is child 0; child 1 is the text field a later test uses.
    assertEquals("Something else", ((TextView) other.getChildAt(0)).getText().toString());

    Button confirm = survey.findViewById(ViewIds.garralin__question_radio_confirm);
    // Confirm stays disabled until a choice is made.
    assertFalse(confirm.isEnabled());
    options.getChildAt(1).performClick();
    assertTrue(confirm.isEnabled());
    confirm.performClick();
    // Confirming the choice finishes the activity.
    assertTrue(survey.isFinishing());
  }

  @Test
  public void choiceChecksAndUnchecksThroughGroup() throws Exception {
    Garralin.getInstance().showSurvey("article_feedback");
    ListeningCheckableGroup options =
        awaitSurvey().findViewById(ViewIds.garralin__question_radio_options);
    CompoundButton first = (CompoundButton) options.getChildAt(0);
    CompoundButton second = (CompoundButton) options.getChildAt(1);

    first.performClick();
    // The group reports the clicked row's id as checked.
    assertEquals(first.getId(), options.getCheckedId());
    second.performClick();
    assertEquals(second.getId(), options.getCheckedId());
    // Only one row stays checked: clicking the second unchecks the first.
    assertFalse(first.isChecked());
    assertTrue(second.isChecked());
    // NO_ID clears the selection, leaving no row checked.
    options.check(View.NO_ID);
    assertFalse(second.isChecked());
    assertEquals(View.NO_ID, options.getCheckedId());
  }

  @Test
  public void otherRowShowsItsTextFieldWhileChecked() throws Exception {
    Garralin.getInstance().showSurvey("article_feedback");
    ListeningCheckableGroup options =
        awaitSurvey().findViewById(ViewIds.garralin__question_radio_options);
    CompoundButton first = (CompoundButton) options.getChildAt(0);
    CheckableTextRow other = (CheckableTextRow) options.getChildAt(3);
    EditText field = (EditText) other.getChildAt(1);
    first.performClick();

    // Toggling the free-text row checks it and unchecks the first, as clicking another choice
    // would.
    other.toggle();
    assertTrue(other.isChecked());
    assertFalse(first.isChecked());
    // The text field shows only while its row is checked.
    assertEquals(View.VISIBLE, field.getVisibility());
    field.setText("A podcast");
    // The row's text is what the user typed, not its label.
    assertEquals("A podcast", other.getText());

    first.performClick();
    assertFalse(other.isChecked());
    // Choosing another row hides the field with GONE, not INVISIBLE.
    assertEquals(View.GONE, field.getVisibility());
  }

  @Test
  public void userPropertyReachesTheRequest() throws Exception {
    Garralin garralin = Garralin.getInstance();
    garralin.setUserProperty("weekly_percentile", "10");
    // Removed again, so the first request goes out with no percentile.
    garralin.removeUserProperty("weekly_percentile");
    garralin.showSurvey("reader_panel"); // no percentile: outside the panel's audience
    garralin.setUserProperty("weekly_percentile", "90");
    garralin.showSurvey("reader_panel"); // outside 0-20
    garralin.setUserProperty("weekly_percentile", "10");
    // Only this third request, with percentile 10 inside 0-20, matches the panel.
    garralin.showSurvey("reader_panel");

    // The one started activity is the panel survey.
    SurveyActivity survey = awaitSurvey();
    assertEquals("Would you join our reader panel?",
        text(survey, ViewIds.garralin__question_title_top));
    // requests run in call order, so the first two have been answered by now
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void unknownSurveyIdShowsNothing() throws Exception {
    // The unknown id goes first. Awaiting the later known survey means its answer has arrived as
    // well.
    Garralin.getInstance().showSurvey("no_such_survey");
    Garralin.getInstance().showSurvey("article_feedback");

    SurveyActivity survey = awaitSurvey();
    assertEquals("How useful was this article?", text(survey, ViewIds.garralin__question_title_top));
    // Nothing else started, so the unknown id opened no survey.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
