package common.utils.resources.assets;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads asset files as text and maps asset names from configuration JSON to drawable ids.
 */
public final class AssetResolver {

    private AssetResolver() {
    }

    /**
     * Reads the whole asset file as UTF-8 text; throws IOException when it cannot be opened.
     */
    public static String readAssetText(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Returns the drawable id of the given name in the app package, or 0 for a null, empty or
     * unknown name.
     */
    public static int getAssetResourceId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
