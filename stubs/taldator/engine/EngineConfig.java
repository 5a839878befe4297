package taldator.engine;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's engine configuration (a plain stand-in written from its callers): the
 * definitions are stored in the app's files dir, updated from the URL in the string resource
 * "engine_update_url", and shipped as the app's asset "definitions.txt".
 */
public class EngineConfig {

    static final String FILE_NAME = "definitions.txt";

    private final Context context;
    private final File definitionsFile;
    private final String updateUrl;

    public EngineConfig(Context context) {
        this.context = context.getApplicationContext();
        this.definitionsFile = new File(context.getFilesDir(), FILE_NAME);
        int id = context.getResources().getIdentifier("engine_update_url", "string",
                context.getPackageName());
        this.updateUrl = context.getString(id);
    }

    /** Where the updated definitions are stored. */
    public File getDefinitionsFile() {
        return definitionsFile;
    }

    /** Where the definitions update from. */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /** The definitions bundled with the app. */
    public InputStream openBundledDefinitions() throws IOException {
        return context.getAssets().open(FILE_NAME);
    }
}
