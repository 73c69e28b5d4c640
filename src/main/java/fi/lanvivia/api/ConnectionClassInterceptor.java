package fi.lanvivia.api;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Samples bandwidth for the duration of each request using the process-wide sampler. If proceed
 * throws, stopSampling is still called and the exception propagates.
 */
class ConnectionClassInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    DeviceBandwidthSampler manager = DeviceBandwidthSampler.getInstance();
    Request request = chain.request();
    manager.startSampling();
    try {
      Response response = chain.proceed(request);
      return response;
    } finally {
      manager.stopSampling();
    }
  }
}
