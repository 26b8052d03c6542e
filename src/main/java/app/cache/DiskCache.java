package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * ImageLoader's artwork files on disk: one file per image URL, named by the URL's SHA-256, in
 * {@code directory}. A sizeLimit of -1 keeps every file; otherwise the oldest files go once the
 * folder is past the limit.
 */
public final class DiskCache {
    public File directory;

    public long sizeLimit;

    public final File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return new File(directory, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final boolean contains(String url) {
        return fileFor(url).isFile();
    }

    /** Writes through a temporary file, so a reader never sees half an image. */
    public final void put(String url, byte[] data) {
        File target = fileFor(url);
        File temp = new File(directory, target.getName() + ".tmp");
        try {
            directory.mkdirs();
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(data);
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } catch (Exception e) {
            temp.delete();
            return;
        }
        if (sizeLimit >= 0) {
            trim();
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= sizeLimit) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }
}
