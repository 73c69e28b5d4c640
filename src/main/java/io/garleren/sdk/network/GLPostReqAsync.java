/*
 * Sends the first request passed to execute as a JSON POST in the background, then reports back on
 * the main thread through a RequestCallback. doInBackground stores the outcome in a map keyed by
 * code. A 200 maps to a ResponseHolder with the parsed body, other statuses map to the server's
 * response message, and exceptions map to their message under key 1. onPostExecute turns a 200
 * holder into onSuccess and anything else into a single onFailure.
 */
package io.garleren.sdk.network;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GLPostReqAsync extends AsyncTask<GLRequest, Void, HashMap<Integer,Object>> {

    /**
     * May be null, in which case onPostExecute drops the result.
     */
    private final RequestCallback requestDone;

    private final String mApiToken;

    public GLPostReqAsync(String apiToken, RequestCallback requestDone){
        this.requestDone = requestDone;
        this.mApiToken = apiToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HashMap<Integer,Object> doInBackground(GLRequest... glRequests) {

        HashMap<Integer,Object> map = new HashMap<>();

        GLRequest request = glRequests[0];
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            // Request
            URL url = new URL(request.url);
            // The cast assumes the URL yields an HTTP connection; if it does not, the
            // ClassCastException is caught below and reported under key 1.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Chunk length 0 lets HttpURLConnection choose its default chunk size, so the body
            // streams without a Content-Length header.
            conn.setChunkedStreamingMode(0);

            // headers that will be sent with the request
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("API_TOKEN", this.mApiToken);

            // Start write
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The payload uses a plain Gson instance; the Integer adapter below applies only when
            // parsing the response.
            String jsonBody = new Gson().toJson(request.payloadObject);
            writer.write(jsonBody);

            // Flush through the pipe
            writer.flush();
            writer.close();
            os.close();

            // Call and see what happened
            int responseCode = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes take the error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                GsonBuilder builder = new GsonBuilder();
                // Integer fields in the response go through IntegerTypeAdapter, so a bad number
                // becomes -1 instead of failing the whole parse.
                builder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
                Gson gson = builder.create();

                // Without an expected class, the body is parsed into a generic string-keyed map.
                if(request.expectedClass == null) {
                    Map<String,Object> m = gson.fromJson(
                            reader,
                            new TypeToken<Map<String,Object>>(){}.getType()
                    );
                    ResponseHolder holder = new ResponseHolder(m);
                    map.put(responseCode, holder);
                }else{
                    Object object = gson.fromJson(reader, request.expectedClass);
                    ResponseHolder holder = new ResponseHolder(object);
                    map.put(responseCode, holder);
                }

                reader.close();
                conn.disconnect();

            } else {
                String logMsg = "#Server responded with status code: " + responseCode;
                // The response message can be null, so onFailure may receive a null message.
                map.put(responseCode,conn.getResponseMessage());
            }
        }
        catch (Exception e) {
            String logMsg = "#Failed to send HTTP POST request due to: " + e.getMessage();
            // Key 1 is not an HTTP status, so onFailure receives 1 as its code for network, URL or
            // parse failures.
            map.put(1, e.getMessage());
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return map;
    }

    @Override
    protected void onPostExecute(HashMap<Integer, Object> responseMap) {
        super.onPostExecute(responseMap);

        Integer OK = HttpURLConnection.HTTP_OK;

        // A 200 entry counts only when it holds a ResponseHolder. Its body may still be null, so
        // callers must check it.
        if(responseMap.containsKey(OK)
                && responseMap.get(OK) != null
                && (responseMap.get(OK) instanceof ResponseHolder)){
            ResponseHolder responseHolder = (ResponseHolder) responseMap.get(OK);
            if(requestDone != null) {
                requestDone.onSuccess(responseHolder);
            }
        }else {
            // The map normally holds one entry, so this reports that code and message once and
            // stops.
            for (Integer key : responseMap.keySet()) {

                String result = (String) responseMap.get(key);

                // return just the first error
                if(requestDone != null)
                    requestDone.onFailure(key, result);
                break;
            }
        }
    }

    public class IntegerTypeAdapter extends TypeAdapter<Integer> {

        @Override
        public Integer read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // on int parse issue, return -1;
            final String stringValue = reader.nextString();
            try {
                return Integer.valueOf(stringValue);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public void write(JsonWriter writer, Integer value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
