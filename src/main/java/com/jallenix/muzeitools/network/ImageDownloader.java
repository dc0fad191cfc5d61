/*
 * Downloads one image into an album folder under the public Pictures directory, reporting
 * percentage progress, the finished File or an error to a DownloadProgressListener. The
 * constructor resolves the shared album path, builds the resolution-specific URL and chooses the
 * target name; run() then does all file and network I/O on whatever thread calls it. In numbered
 * mode the new file is named one past PersistenceUtil's current picture number, and the file with
 * the current number is deleted first.
 */
package com.jallenix.muzeitools.network;

import android.content.Context;
import android.os.Environment;

import com.jallenix.muzeitools.Configuration;
import com.jallenix.muzeitools.Dimension;
import com.jallenix.muzeitools.DownloadProgressListener;
import com.jallenix.muzeitools.ImageMeta;
import com.jallenix.muzeitools.PersistenceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader implements Runnable {
    /**
     * Path where to save the image
     */
    public static String albumPath;
    /**
     * Buffer size in bytes -> used in
     * {@link #run()}
     */
    public static final int BUF_SIZE = 0x400;

    /**
     * Initializes the album path if it is not set yet.
     */
    public static void init() {
        // The null check means only the first call decides the path; later calls change nothing.
        if (albumPath == null) {
            File path = Environment
                    .getExternalStoragePublicDirectory((Environment.DIRECTORY_PICTURES));
            path = new File(path, Configuration.localAlbumName);
            albumPath = path.getAbsolutePath();

        }
    }

    private String filename;

    /**
     * Only assigned in numbered mode.
     */
    private String filenameDelete;
    private String url;

    private DownloadProgressListener list;

    private final Context con;

    /**
     * Creates a new downloader, that downloads in the current
     * thread.
     *
     * @param con               Application context
     * @param result            The {@link ImageMeta} instance to download
     * @param res               Resolution to download
     * @param list              A callback
     * @param useCustomFilename Use a filename that is different to the formerly
     *                          used ones.
     */
    public ImageDownloader(Context con, ImageMeta result, Dimension res,
                           DownloadProgressListener list, boolean useCustomFilename) {
        init();

        this.list = list;
        this.con = con;
        // The %RES% placeholder becomes "-WIDTHxHEIGHT"; e.g. a path ending "pic%RES%.jpg" with
        // 1920x1080 becomes "pic-1920x1080.jpg", appended to the configured base path.
        url = Configuration.get().urlBasePath
                + result.resIndependentUrl.replace("%RES%", "-" + res.x + "x"
                + res.y);

        if (useCustomFilename) {
            // The extension is the text after the last dot of the URL, and spaces in the title
            // become underscores; e.g. title "Blue Sky" with a ".jpg" URL gives "Blue_Sky.jpg".
            String[] spl = result.resIndependentUrl.split("\\.");
            filename = result.title.replace(" ", "_") + "."
                    + spl[spl.length - 1];
        } else {
            // E.g. current number 4 writes fileNameCurrent5 and marks fileNameCurrent4 for
            // deletion in run().
            filename = Configuration.fileNameCurrent + (PersistenceUtil.getCurrentPictureNumber() + 1);
            filenameDelete = Configuration.fileNameCurrent + PersistenceUtil.getCurrentPictureNumber();
        }
    }

    @Override
    public void run() {
        try {
            File newdir = new File(albumPath);
            newdir.mkdirs();
            File f = new File(albumPath + "/" + filename);
            // Canonical paths resolve ".." segments, so a title that would escape the album folder
            // fails here with an IOException before anything is created.
            if (!isInsideDirectory(newdir, f)) {
                throw new IOException("File name leaves the album folder: " + filename);
            }
            File fdelete = new File(albumPath + "/" + filenameDelete);
            if (fdelete.exists()) {
                fdelete.delete();
            }
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);

            URL imageUrl = new URL(url);
            HttpURLConnection conec = (HttpURLConnection) imageUrl
                    .openConnection();
            conec.setRequestProperty("User-Agent", Configuration.get().userAgent);
            conec.connect();

            BufferedInputStream in = new BufferedInputStream(
                    conec.getInputStream());

            int is = 0;
            int perc = 0;
            // Returns -1 when the server sends no length, which makes the ratio below negative;
            // the max > 0 test then suppresses progress reports.
            final int max = conec.getContentLength();

            byte[] data = new byte[BUF_SIZE];
            int read;

            while (true) {

                read = in.read(data, 0, BUF_SIZE);
                // End of stream is the only path that closes the streams and reports onDone.
                if (read == -1) {
                    in.close();
                    out.flush();
                    out.close();
                    list.onDone(f);
                    return;

                }

                out.write(data, 0, read);
                is += read;
                // E.g. 51200 of 102400 bytes gives 0.5, then 50 percent.
                double prog = (double) is / max;
                prog = prog * 100;
                int nperc = (int) prog;
                // Reported only when the length is known and the whole percentage changes.
                if (max > 0 && nperc != perc) {
                    perc = nperc;

                    list.onProgress(perc);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Every failure, including a rejected file name, is reported as error code 0.
            list.onError(0);
        }

    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling folder such as "Album2" from matching a base of
        // "Album".
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
