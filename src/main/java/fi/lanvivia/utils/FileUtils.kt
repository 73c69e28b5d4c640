/*
 * Reads, writes and deletes named files in the app's private internal storage, and reads a whole
 * stream as text. The file helpers log and return null or false on failure; only readTextAndClose
 * lets IOException reach the caller.
 */
package fi.lanvivia.utils

import android.content.Context
import android.util.Log
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object FileUtils {

    private val tag = FileUtils::class.java.simpleName

    @JvmStatic
    fun deleteFile(context: Context, fileName: String?): Boolean {
        return context.getFileStreamPath(fileName).delete()
    }

    @JvmStatic
    fun readFile(context: Context, fileName: String): ByteArray? {
        val file = context.getFileStreamPath(fileName)
        // A missing file returns null without logging, the same result as a failed read.
        if (!file.exists())
            return null

        try {
            context.openFileInput(fileName).use { fileInputStream ->
                val input = BufferedInputStream(fileInputStream)
                // The buffer is sized from the file length measured before the stream opened.
                val data = ByteArray(file.length().toInt())
                input.read(data)
                return data
            }
        }
        catch (e: Exception) {
            Log.e(tag, "Failed to read data from file: $fileName")
        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun readTextAndClose(input: InputStream, charset: Charset = Charsets.UTF_8): String {
        // use closes the reader, and with it the stream, even when reading throws.
        return input.bufferedReader(charset).use { it.readText() }
    }

    @JvmStatic
    fun writeFile(context: Context, fileName: String, data: ByteArray): Boolean {
        try {
            // MODE_PRIVATE replaces any existing content instead of appending.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { output ->
                output.write(data)
                return true
            }
        }
        catch (e: Exception) {
            Log.e(tag, "Failed to write data to: $fileName")
        }
        return false
    }
}
