package com.fenravo.sanomakit.analytics.base;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type token for deserializing the list of backend class names passed to the worker.
 */
public class SKBackendNameListType extends TypeToken<ArrayList<String>> {
}
