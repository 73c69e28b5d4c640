/*
 * Runs every fetch on one daemon background thread, so requests run one after another in the order
 * fetch was called, and posts each result back to the main thread through a Handler. load sends a
 * POST to the configured server with the API key header and the user properties as a JSON body. It
 * turns a missing address, a non-200 status, or an I/O or parse failure into a null result.
 * Surveys that load are kept in a concurrent map by id, which getSurvey reads from any thread, and
 * a failed fetch leaves an earlier copy in place.
 */
package com.garralin.internal;

import android.os.Handler;
import android.os.Looper;

import com.garralin.Log2;
import com.garralin.internal.model.Settings;
import com.garralin.internal.model.Theme;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches surveys from the back end (POST {server}/v1/surveys/{id} with the user properties, one
 * request at a time, in call order) and keeps the ones it got.
 */
public class SurveyStore {

  public interface Callback {
    /**
     * Runs on the main thread; survey is null when the back end has none for this user.
     */
    void onResult(Survey survey);
  }

  private final Settings settings;
  private final Gson gson = new Gson();
  /**
   * Written on the worker thread and read from the main thread, so it needs to be a concurrent
   * map.
   */
  private final Map<String, Survey> surveys = new ConcurrentHashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "garralin-store");
    // A daemon thread, so the idle worker does not keep the process's JVM from exiting.
    thread.setDaemon(true);
    return thread;
  });

  public SurveyStore(Settings settings) {
    this.settings = settings;
  }

  public Survey getSurvey(String surveyId) {
    return surveys.get(surveyId);
  }

  public void fetch(final String surveyId, final Map<String, String> userProperties,
                    final Callback callback) {
    executor.execute(() -> {
      final Survey survey = load(surveyId, userProperties);
      if (survey != null) {
        surveys.put(surveyId, survey);
      }
      // The callback receives null on every failure as well as when the back end has no survey.
      mainHandler.post(() -> callback.onResult(survey));
    });
  }

  private Survey load(String surveyId, Map<String, String> userProperties) {
    String server = settings.getServerUrl();
    if (server == null) {
      Log2.warn("No survey server address set");
      return null;
    }
    HttpURLConnection connection = null;
    try {
      // The id is URL-encoded, so an id such as "a/b" becomes "a%2Fb" instead of an extra path
      // segment; the server value is used as stored, so a trailing slash there gives a double
      // slash.
      URL url = new URL(server + "/v1/surveys/" + URLEncoder.encode(surveyId, "UTF-8"));
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      // Required before getOutputStream, which refuses to write a request body otherwise.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setRequestProperty("X-Api-Key", settings.getApiKey());
      try (Writer writer =
               new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
        // The body wraps the properties in one field, for example
        // {"userProperties":{"plan":"pro"}}.
        gson.toJson(Collections.singletonMap("userProperties", userProperties), writer);
      }
      // Reading the status sends the request, so the writer above must already be closed and the
      // body complete.
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        Log2.warnFormatted("Survey %s not available (HTTP %d)", surveyId, status);
        return null;
      }
      try (Reader reader =
               new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
        // Gson fills the private fields by name; an empty body gives null here instead of an
        // exception.
        return gson.fromJson(reader, Survey.class);
      }
    } catch (IOException | JsonParseException e) {
      Log2.logError(e);
      return null;
    } finally {
      // The connection is still null if the URL could not be built or opened, leaving nothing to
      // close.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * A survey as the back end sends it: an id, a theme and single-choice questions.
   */
  public static class Survey {
    private String id;
    private Theme theme;
    private List<Question> questions;

    public String getId() {
      return id;
    }

    public Theme getTheme() {
      // A fresh default Theme when the back end sent none, so callers never receive null.
      return theme != null ? theme : new Theme();
    }

    public List<Question> getQuestions() {
      // An empty list instead of null, which SurveyActivity treats as a survey with nothing to
      // show.
      return questions != null ? questions : Collections.<Question>emptyList();
    }

    /**
     * A question with its choices; other, when set, is the label of a free-text answer.
     */
    public static class Question {
      private String title;
      private List<String> choices;
      private String other;

      public String getTitle() {
        return title;
      }

      public List<String> getChoices() {
        // An empty list when choices are missing, so a question may show only its "other" row or
        // no answers at all.
        return choices != null ? choices : Collections.<String>emptyList();
      }

      public String getOther() {
        return other;
      }
    }
  }
}
