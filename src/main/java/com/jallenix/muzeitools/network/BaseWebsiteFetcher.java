package com.jallenix.muzeitools.network;

import com.jallenix.muzeitools.Configuration;
import com.jallenix.muzeitools.HGSMuzeiArtworkSource;
import com.jallenix.muzeitools.PersistenceUtil;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Walks the paged wallpaper listing of the configured category and picks image page links in
 * listing order.
 */
public class BaseWebsiteFetcher {
    /**
     * The source to use for the fetch
     */
    private HGSMuzeiArtworkSource source;

    /**
     * Creates the fetcher.
     *
     * @param source The source to use for the fetch
     */
    public BaseWebsiteFetcher(HGSMuzeiArtworkSource source) {
        this.source = source;
    }

    /**
     * Just fetches the specific url on the page
     *
     * @param chosen_page The page
     * @param chosen_img  The image on that page
     * @return The full url
     * @throws IOException
     */
    public String fetchUrl(int chosen_page, int chosen_img) throws IOException {
        // urlCategoryPath carries a $PAGE_NR$ placeholder that is replaced by the page number.
        String url = Configuration.get().urlBasePath + Configuration.get().urlCategoryPath;

        url = url.replace("$PAGE_NR$", String.valueOf(chosen_page));

        Connection con = Jsoup.connect(url);
        con.userAgent(Configuration.get().userAgent);
        Elements list = con.get().getElementsByClass("wallpapers");
        Element l = list.get(0);
        // Any count other than two uses the first list; a page with no "wallpapers" list throws at
        // get(0).
        if (list.size() == 2) {
            // if there are two lists, the items are in the second one
            l = list.get(1);
        }
        url = l.getElementsByClass("wall").get(chosen_img).getElementsByAttribute("href").get(0).attr("href");
        return url;
    }

    /**
     * Returns the next url that is to be downloaded.
     *
     * @return The next url
     * @throws IOException
     */
    public String fetchNextUrl() throws IOException {
        /*
		 * Strategy: we check page for page for the last seen entry (we stop
		 * when a page has 0 entries). Now, we always set the url that is after
		 * the last seen one as next. Only if the last element of a page was
		 * seen, we take the first one on the next page, as the next element.
		 */
        String lastkey = null;
        // With nothing fetched before, the first image on page 1 is returned.
        if (PersistenceUtil.getLastFetched() != null) {
            lastkey = PersistenceUtil.getLastFetched();
        } else {
            return fetchUrl(1, 0);
        }


        int page = 1;
        boolean exit = false;
        boolean check_next_page_first = false;
        while (!exit) {
            String url = Configuration.get().urlBasePath
                    + Configuration.get().urlCategoryPath;

            url = url.replace("$PAGE_NR$", String.valueOf(page));

            Document doc = Jsoup.connect(url).get();
            Elements list = doc.getElementsByClass("wallpapers");
            Element l = list.get(0);
            if (list.size() == 2) {
                // if there are two lists, the items are in the second one
                l = list.get(1);
            }
            Elements items = l.getElementsByClass("wall");
            if (items.size() == 0) {
                // no more entries
                break;
            }
            // Set when the last item of the previous page matched; its successor is the first item
            // here.
            if (check_next_page_first) {
                // After first seen key -> link to the next page
                return fetchUrl(page, 0);
            }

            for (int i = 0; i < items.size(); i++) {
                Element h = items.get(i);
                Elements es = h.getElementsByAttribute("href");

                Element q = es.get(0);

                // Suffix match, case-insensitive, so a stored full URL matches the page's relative
                // href.
                if (lastkey.toLowerCase().endsWith(
                        q.attr("href").toLowerCase())) {
                    // matched

                    if (i != (items.size() - 1)) {
                        // this is not the last, but a "middle" one
                        // -> simply return the next link from the model in the
                        // list
                        return fetchUrl(page, i + 1);
                    } else {
                        // Last entry in the list has been seen ->
                        // proceed to next page, take the first of then
                        check_next_page_first = true;
                        break;

                    }
                }

            }

            // A page whose items were all searched without a match moves the search on to the next
            // page.
            page++;
        }
        // No match on any page, or the match was the very last item overall: wraps around to the
        // first image.
        return fetchUrl(1, 0);
    }
}
