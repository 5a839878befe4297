/*
 * A process-wide singleton signature scanner that holds its parsed definitions in a volatile
 * field, so scans read one consistent snapshot while an update replaces it. Either init or
 * initialize must run first: it loads the stored definitions file, or the bundled asset while none
 * is stored; scan and updateDefinitions throw IllegalStateException before then. updateDefinitions
 * downloads and parses the new text, writes it to a ".new" file, renames that over the stored
 * file, and only then swaps the snapshot. Listeners added with addListener get onComplete from the
 * next update and are then cleared. scan carries the last longest-1 bytes of each read into the
 * next buffer, so a match that spans two reads is still found.
 */
package taldator.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's scan engine (a plain stand-in written from its callers): a signature
 * scanner. The definitions are a text file: a first line "version yyyy-MM-dd", then one
 * "name=hex bytes" signature a line. A scan reports the first signature found in the data.
 * Call init or initialize before scanning or updating.
 */
public class ScanEngine {

    private static final int BUFFER_SIZE = 8192;

    private static ScanEngine instance;

    private EngineConfig config;
    private volatile Definitions definitions;
    private final List<EngineListener> listeners = new ArrayList<>();

    private ScanEngine() {
    }

    public static synchronized ScanEngine getInstance() {
        if (instance == null) {
            instance = new ScanEngine();
        }
        return instance;
    }

    /** Loads the stored definitions, or the bundled ones while none are stored. */
    public synchronized void init(EngineConfig config) {
        this.config = config;
        try {
            File stored = config.getDefinitionsFile();
            InputStream in = stored.exists() ? new FileInputStream(stored)
                    : config.openBundledDefinitions();
            try {
                definitions = Definitions.parse(readAll(in, null, null, -1));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("definitions unreadable", e);
        }
    }

    /** init with the config of the given context. */
    public void initialize(Context context) {
        init(new EngineConfig(context));
    }

    /** 0 until initialised, then 1. */
    public int getStatus() {
        return definitions == null ? 0 : 1;
    }

    public String getVersion() {
        return definitions == null ? null : definitions.version;
    }

    public Date getUpdateDate() {
        return definitions == null ? null : definitions.date;
    }

    /** The listener is told onComplete once, when the next update ends. */
    public void addListener(EngineListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Blocking: fetches the definitions from the config's URL and, when they parse, stores them
     * and loads them; otherwise the definitions in force stay. Tells listener its progress, then
     * onError (on failure) and onComplete, and then the added listeners onComplete.
     */
    public void updateDefinitions(EngineListener listener) {
        Exception error = null;
        try {
            EngineConfig current;
            synchronized (this) {
                current = config;
            }
            if (current == null) {
                throw new IllegalStateException("engine not initialised");
            }
            String url = current.getUpdateUrl();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            byte[] data;
            try {
                data = readAll(connection.getInputStream(), listener, url,
                        connection.getContentLength());
            } finally {
                connection.disconnect();
            }
            Definitions parsed = Definitions.parse(data);
            synchronized (this) {
                File target = current.getDefinitionsFile();
                File temp = new File(target.getPath() + ".new");
                OutputStream out = new FileOutputStream(temp);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot replace " + target);
                }
                definitions = parsed;
            }
        } catch (Exception e) {
            error = e;
            listener.onError(e);
        }
        listener.onComplete(error);
        List<EngineListener> told;
        synchronized (listeners) {
            told = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (EngineListener added : told) {
            added.onComplete(error);
        }
    }

    /** The name of the first threat found in the stream, or null; matches span read buffers. */
    public String scan(InputStream in) throws IOException {
        Definitions defs = definitions;
        if (defs == null) {
            throw new IllegalStateException("engine not initialised");
        }
        int keep = defs.longest - 1;
        byte[] window = new byte[keep + BUFFER_SIZE];
        int carried = 0;
        int read;
        while ((read = in.read(window, carried, BUFFER_SIZE)) != -1) {
            int length = carried + read;
            for (Signature signature : defs.signatures) {
                if (indexOf(window, length, signature.bytes) >= 0) {
                    return signature.name;
                }
            }
            carried = Math.min(keep, length);
            System.arraycopy(window, length - carried, window, 0, carried);
        }
        return null;
    }

    /** scan over the file's content. */
    public String scanFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return scan(in);
        } finally {
            in.close();
        }
    }

    private static int indexOf(byte[] data, int length, byte[] pattern) {
        outer:
        for (int i = 0; i <= length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in, EngineListener listener, String url, int total)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            if (listener != null) {
                listener.onProgress(url, out.size(), total);
            }
        }
        return out.toByteArray();
    }

    /** One named byte signature. */
    private static final class Signature {
        final String name;
        final byte[] bytes;

        Signature(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** A parsed definitions file. */
    private static final class Definitions {
        final String version;
        final Date date;
        final List<Signature> signatures = new ArrayList<>();
        int longest = 1;

        private Definitions(String version, Date date) {
            this.version = version;
            this.date = date;
        }

        /** Parses the text, or throws IOException naming the first malformed line. */
        static Definitions parse(byte[] data) throws IOException {
            String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
            String[] header = lines[0].trim().split("\\s+");
            if (header.length != 2) {
                throw new IOException("malformed definitions header: " + lines[0]);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            Definitions defs;
            try {
                defs = new Definitions(header[0], format.parse(header[1]));
            } catch (ParseException e) {
                throw new IOException("malformed definitions date: " + header[1], e);
            }
            for (String line : Arrays.asList(lines).subList(1, lines.length)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int equals = line.indexOf('=');
                String hex = line.substring(equals + 1).replaceAll("\\s", "");
                if (equals <= 0 || hex.isEmpty() || hex.length() % 2 != 0
                        || !hex.matches("[0-9A-Fa-f]+")) {
                    throw new IOException("malformed signature: " + line);
                }
                byte[] bytes = new byte[hex.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                defs.signatures.add(new Signature(line.substring(0, equals).trim(), bytes));
                defs.longest = Math.max(defs.longest, bytes.length);
            }
            if (defs.signatures.isEmpty()) {
                throw new IOException("no signatures in definitions");
            }
            return defs;
        }
    }
}
