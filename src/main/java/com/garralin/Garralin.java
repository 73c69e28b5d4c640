package com.garralin;

import android.content.Context;
import android.content.Intent;

import com.garralin.internal.Session;
import com.garralin.internal.SurveyStore;
import com.garralin.internal.model.Settings;
import com.garralin.internal.model.Theme;

/**
 * The survey library's entry point: {@code Garralin.initializeWith(context).setApiKey(key).init()},
 * then {@code Garralin.getInstance().showSurvey(id)}. The back end's address is a setting,
 * {@link #setServerUrl(Context, String)}.
 */
public final class Garralin {
  private static volatile Garralin instance;

  private final Context context;
  private final Settings settings;
  private final Session session;
  private final SurveyStore store;

  private Garralin(Context context, String apiKey) {
    this.context = context;
    settings = new Settings(context, apiKey);
    session = new Session(context);
    store = new SurveyStore(settings);
  }

  public static Builder initializeWith(Context context) {
    return new Builder(context.getApplicationContext());
  }

  /**
   * @throws IllegalStateException before init()
   */
  public static Garralin getInstance() {
    Garralin garralin = instance;
    if (garralin == null) {
      throw new IllegalStateException("Garralin.initializeWith(context)...init() not called");
    }
    return garralin;
  }

  /**
   * Sets the survey back end's base URL (kept across app starts); it may be called before init.
   */
  public static void setServerUrl(Context context, String url) {
    Settings.setServerUrl(context, url);
  }

  /**
   * Fetches the survey for the current user properties and, when the back end has one, opens it.
   */
  public void showSurvey(String surveyId) {
    store.fetch(surveyId, session.getUserProperties(), survey -> {
      if (survey == null) {
        Log2.warnFormatted("No survey %s to show", surveyId);
        return;
      }
      context.startActivity(new Intent(context, SurveyActivity.class)
          .putExtra(SurveyActivity.EXTRA_SURVEY_ID, surveyId)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    });
  }

  public void setUserProperty(String key, String value) {
    session.setUserProperty(key, value);
  }

  public void removeUserProperty(String key) {
    session.removeUserProperty(key);
  }

  /**
   * The parts a fetched survey is shown with, or null when it is not in the store (or the library
   * was not started).
   */
  static SurveyComponents components(String surveyId) {
    final Garralin garralin = instance;
    final SurveyStore.Survey survey = garralin == null ? null : garralin.store.getSurvey(surveyId);
    if (survey == null) {
      return null;
    }
    return new SurveyComponents() {
      @Override
      SurveyStore.Survey getSurvey() {
        return survey;
      }

      @Override
      Theme getTheme() {
        return survey.getTheme();
      }

      @Override
      Settings getSettings() {
        return garralin.settings;
      }

      @Override
      Session getSession() {
        return garralin.session;
      }
    };
  }

  public static final class Builder {
    private final Context context;
    private String apiKey;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setApiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    public Garralin init() {
      instance = new Garralin(context, apiKey);
      return instance;
    }
  }
}
