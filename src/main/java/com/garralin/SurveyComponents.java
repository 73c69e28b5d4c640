package com.garralin;

import com.garralin.internal.Session;
import com.garralin.internal.SurveyStore;
import com.garralin.internal.model.Settings;
import com.garralin.internal.model.Theme;

/**
 * Package-private and abstract, so only subclasses inside com.garralin can supply these four
 * values.
 */
abstract class SurveyComponents {
  abstract SurveyStore.Survey getSurvey();

  abstract Theme getTheme();

  abstract Settings getSettings();

  abstract Session getSession();
}
