/*
 * Opens HTTP streams, reads streams into byte arrays and unpacks a zip archive from an open
 * connection into a directory on disk. unzip creates the target directory, then walks the entries
 * in stream order, checking that each resolved path stays inside the canonical target before
 * creating parent directories and copying the entry's bytes with writeToFile. The caller owns the
 * connection passed to unzip and the stream returned by openStream; none of these methods closes
 * or disconnects them.
 */
package com.zallavex.spns.client.android;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An utility for downloading a file.
 */
public class FileDownloader {
  /**
   * An existing path returns early; otherwise mkdirs creates it with any missing parents, and a
   * false result becomes an IOException.
   */
  private static void createDirectory(final String directoryPath) throws IOException {
    final File directory = new File(directoryPath);

    if (directory.exists()) {
      if (LogSettings.LOG_ENABLED) {
        String.format("Directory already exists with path: %s", directoryPath);
      }
      return;
    }

    if (!directory.mkdirs()) {
      throw new IOException("Failed to create directory: " + directory);
    }

    if (LogSettings.LOG_ENABLED) {
      String.format("Directory created with path: %s", directoryPath);
    }
  }

  /**
   * Copies 4096-byte chunks until read returns -1, leaving inputStream open for the caller to
   * close, as BitmapLoader does with its try-with-resources.
   */
  public static byte[] readFully(InputStream inputStream) throws IOException {
    byte[] buffer = new byte[4096];
    int bytesRead;
    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
      output.flush();
      return output.toByteArray();
    }
  }

  public static InputStream openStream(String urlStr) throws IOException {
    URL url = new URL(urlStr);
    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    connection.setDoInput(true);
    // For an HTTP error status, getInputStream throws an IOException instead of returning the
    // error body.
    connection.connect();
    return connection.getInputStream();
  }

  public static void unzip(final HttpURLConnection connection, final String directoryName)
      throws IOException {
    try (ZipInputStream inputStream = new ZipInputStream(
        new BufferedInputStream(connection.getInputStream()))) {
      createDirectory(directoryName);
      if (LogSettings.LOG_ENABLED) {
        String.format(Locale.ROOT, "Unpacking zip content to: %s", directoryName);
      }
      // Computed once, after the directory exists, so that ".." segments and links resolve the
      // same way as they do for each entry path.
      final String canonicalDirectory = new File(directoryName).getCanonicalPath();
      ZipEntry entry;
      while ((entry = inputStream.getNextEntry()) != null) {
        final String path = directoryName + File.separator + entry.getName();

        // Reject entries that would be written outside of the target directory
        final String canonicalPath = new File(path).getCanonicalPath();
        // Example: with target "/data/x", the entry "../evil" resolves to "/data/evil" and is
        // rejected; the separator suffix also stops a sibling such as "/data/xy" from passing the
        // prefix test.
        if (!canonicalPath.equals(canonicalDirectory)
            && !canonicalPath.startsWith(canonicalDirectory + File.separator)) {
          throw new IOException("Zip entry outside of target directory: " + entry.getName());
        }

        if (entry.isDirectory()) {
          createDirectory(path);
        } else {
          // File entries can arrive without their directory entries, so the parent is created
          // first.
          createDirectory(new File(path).getParent());
          writeToFile(inputStream, path);
          if (LogSettings.LOG_ENABLED) {
            String.format("File created with path: %s", path);
          }
          inputStream.closeEntry();
        }
      }
    }
  }

  public static void writeToFile(InputStream inputStream, String dst) throws IOException {
    final int BUFFER_SIZE = 4 * 1024;
    byte[] buffer = new byte[BUFFER_SIZE];
    int length;

    // The read loop ends at -1, which for a ZipInputStream marks the end of the current entry, not
    // of the archive; an existing file at dst is overwritten.
    try (FileOutputStream outputStream = new FileOutputStream(dst)) {
      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }
    }
  }
}
