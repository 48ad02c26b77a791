package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.elvovia.ad.ExceptionReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/* Downloads files into the cache. */
public final class MovieCache {

    /* Copies url into file through a temporary file, so the file exists only when complete. */
    @WorkerThread
    public static void fill(@NonNull String url, @NonNull File file) {
        // A file that is present is taken as complete, since only a finished copy is renamed to
        // this name.
        if (file.exists()) {
            return;
        }
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream()) {
            // REPLACE_EXISTING overwrites any .part file left by an earlier copy that was cut off.
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            part.renameTo(file);
        } catch (IOException e) {
            // On failure the partial file is removed and the target stays absent, so the next fill
            // tries again.
            part.delete();
            ExceptionReporter.report(e);
        }
    }
}
