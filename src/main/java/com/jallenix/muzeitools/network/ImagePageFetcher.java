package com.jallenix.muzeitools.network;

import com.jallenix.muzeitools.Configuration;
import com.jallenix.muzeitools.Dimension;
import com.jallenix.muzeitools.ImageMeta;
import com.jallenix.muzeitools.util.Sort;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches the page of a side with the highest available resolution for the
 * device.
 * <p/>
 * Note: This is running synchronously. Use {@link AsyncImagePageFetcher}.
 */
public class ImagePageFetcher {
    /**
     * This is the destination resolution on devices that have the free version.
     * The first element is the width and the second is the height.
     */
    public static final int[][] RES_PRESET = {{1280, 800}, {1366, 768},
            {1680, 1050}, {1920, 1080}, {1920, 1200}, {2560, 1440}};

    /**
     * This is the destination resolution on devices that have the premium
     * version.
     */
    public static final int[][] RES_PRESET_PREMIUM = {{1280, 720},
            {1366, 768}, {1680, 1050}, {1920, 1080}, {1920, 1200},
            {2560, 1440}, {2880, 1620}, {3554, 1999}, {3840, 2160},
            {5120, 3200}};

    private String url;
    /**
     * Target {width, height}; the chosen download must fit inside both.
     */
    private int[] dres;

    /**
     * Creates a new instance.
     *
     * @param url       This is the part that is being
     *                  appended to the main url (the second part).
     * @param prefres_id   The resolution that is memorized and used for
     *                  downloading (note: this has to be the same entry in the arrays
     *                  {@link #RES_PRESET} and
     *                  {@link #RES_PRESET_PREMIUM}). Define
     *                  exact resolution for the depending on the settings
     * @param appendBaseUrl If this should append the base url (else it takes the
     *                      {@code url} parameter directly)
     */
    public ImagePageFetcher(String url, int prefres_id, boolean appendBaseUrl) {
        if (appendBaseUrl) {
            this.url = Configuration.get().urlBasePath + url;
        } else {
            this.url = url;
        }


        // prefres_id indexes whichever array applies: 0–5 for free, 0–9 for premium. The same
        // index can mean different sizes, e.g. 0 is 1280x800 free but 1280x720 premium.
        dres = Configuration.get().premium ? RES_PRESET_PREMIUM[prefres_id] : RES_PRESET[prefres_id];
    }

    /**
     * Fetches the page and checks the maximum available resolution for the
     * current device and Configuration#premium.
     *
     * @return A resulting {@link ImageMeta} instance
     * @throws IOException
     */
    public ImageMeta fetchForMaxAvaibleResolution() throws IOException {
        Connection con = Jsoup.connect(url);
        con.userAgent(Configuration.get().userAgent);
        Document doc = con.get();
        // getElementById returns null when the block is absent; the next line then throws
        // NullPointerException, not IOException.
        Element ddiv = doc.getElementById("wallpaper-resolutions");

        Elements links = ddiv.getElementsByAttribute("href");

        Element use = null;
        ArrayList<ImageSortItem> list = new ArrayList<>();
        for (Element h : links) {

            // Link text must be "WIDTHxHEIGHT", e.g. "1920x1080"; anything else throws
            // NumberFormatException.
            String r = h.ownText();
            String[] a = r.split("x");
            int width = Integer.parseInt(a[0]);
            int height = Integer.parseInt(a[1]);
            list.add(new ImageSortItem(h, width, height));
        }
        ArrayList<Dimension> allres = new ArrayList<>();
        ArrayList<Dimension> avres = new ArrayList<>();
        int[][] resPresetUse;
        if (Configuration.get().premium) {
            resPresetUse = RES_PRESET_PREMIUM;
        } else {
            resPresetUse = RES_PRESET;
        }
        for (int[] a : resPresetUse) {
            allres.add(new Dimension(a[0], a[1]));
        }

        // Descending pixel count, so the first entry fitting dres is the largest that fits. For
        // dres 1920x1080, 2560x1440 and 1920x1200 are skipped and 1920x1080 is chosen.
        ArrayList<ImageSortItem> sort = Sort.sort(list, Sort.SortMode.DESCENDING);
        for (ImageSortItem h : sort) {
            if (h.X <= dres[0] && h.Y <= dres[1] && use == null) {
                use = h.jsoupElement;
            }
            // avres keeps only offered sizes that are also presets, in descending area order.
            for (Dimension d : allres) {
                if (h.X == d.x && h.Y == d.y) {
                    avres.add(d);
                }
            }
        }
        // No offered size fits inside dres.
        if (use == null)
            return null;

        Element cont = doc.getElementById("content");
        Element h3 = cont.getElementsByTag("h3").get(0);
        // E.g. "Download Blue Sky wallpaper" becomes "Blue Sky".
        String title = h3.ownText().replace("Download ", "").replace(" wallpaper", "");
        Element a = cont.getElementsContainingOwnText("Author:").get(0);
        String author;
        if (a.ownText().equalsIgnoreCase("Author: unknown")) {
            author = "Unknown author";
        } else {
            // The name is the element following the "Author:" element in document order.
            int ind = cont.getAllElements().indexOf(a);
            Element h = cont.getAllElements().get(ind + 1);
            author = "By " + h.ownText();
        }
        Dimension[] avresarr = new Dimension[avres.size()];
        Dimension useres = null;
        // useres is the preset equal to the chosen size, else the first (largest) available
        // preset; null when avres is empty.
        for (int i = 0; i < avresarr.length; i++) {
            avresarr[i] = avres.get(i);
            if (use.ownText().equalsIgnoreCase(avresarr[i].x + "x" + avresarr[i].y) || useres == null) {
                useres = avresarr[i];
            }
        }
        String link = use.attr("href");
        // The template swaps "-WIDTHxHEIGHT" for %RES%, which ImageDownloader reverses for the
        // requested size.
        return new ImageMeta(link, title, author, link.replace("-" + use.ownText(), "%RES%"), avresarr, useres, url);
    }

    /**
     * Sort key is pixel area; the largest preset, 5120x3200 = 16,384,000, fits in an int.
     */
    private static class ImageSortItem extends Sort.SortItem {
        public ImageSortItem(Element e, int x, int y) {
            this.jsoupElement = e;
            this.X = x;
            this.Y = y;
        }

        public final Element jsoupElement;
        public final int X;
        public final int Y;


        @Override
        public double getRelatedValue() {
            return X * Y;
        }
    }
}
