/*
 * Stand-in for the wallpaper website, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 that serves the landscape category's listing pages, the image pages and the images,
 * all computed from a catalogue file. Each line of the catalogue is one wallpaper:
 *     Title | author or unknown | 1920x1080 1280x800 ...
 * Clients reach it by pointing the JVM's http.proxyHost / http.proxyPort at it, so the URLs keep
 * their real host name.
 */
package wallpapersite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WallpaperSite {

	private static final Pattern LISTING = Pattern.compile("/landscape-desktop-wallpapers/page/(\\d+)");
	private static final Pattern PAGE = Pattern.compile("/(\\w+)-wallpapers\\.html");
	private static final Pattern IMAGE = Pattern.compile("/download/(\\w+)-wallpaper-(\\d+x\\d+)\\.jpg");

	private static class Wallpaper {
		String title, author, slug;
		List<String> sizes;
	}

	private final List<Wallpaper> catalogue = new ArrayList<>();
	private final int perPage;
	private HttpServer server;

	public WallpaperSite(File catalogueFile, int perPage) throws IOException {
		this.perPage = perPage;
		for (String line : Files.readAllLines(catalogueFile.toPath())) {
			String[] parts = line.split("\\|");
			if (parts.length < 3)
				continue;
			Wallpaper w = new Wallpaper();
			w.title = parts[0].trim();
			w.author = parts[1].trim();
			w.slug = w.title.toLowerCase().replaceAll("[^a-z0-9]+", "_");
			w.sizes = Arrays.asList(parts[2].trim().split("\\s+"));
			catalogue.add(w);
		}
	}

	/** Starts serving on a free port of 127.0.0.1 and returns that port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		Matcher m;
		if ((m = LISTING.matcher(path)).matches()) {
			body = html(listing(Integer.parseInt(m.group(1))));
		} else if ((m = PAGE.matcher(path)).matches() && find(m.group(1)) != null) {
			body = html(page(find(m.group(1))));
		} else if ((m = IMAGE.matcher(path)).matches() && find(m.group(1)) != null
				&& find(m.group(1)).sizes.contains(m.group(2))) {
			body = image(m.group(1), m.group(2));
			type = "image/jpeg";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private Wallpaper find(String slug) {
		for (Wallpaper w : catalogue)
			if (w.slug.equals(slug))
				return w;
		return null;
	}

	private String listing(int page) {
		StringBuilder b = new StringBuilder("<ul class=\"wallpapers\">\n");
		int from = Math.max(0, (page - 1) * perPage);
		for (int i = from; page > 0 && i < Math.min(catalogue.size(), from + perPage); i++) {
			Wallpaper w = catalogue.get(i);
			b.append("<li class=\"wall\"><a href=\"/").append(w.slug).append("-wallpapers.html\">")
					.append(w.title).append("</a></li>\n");
		}
		return b.append("</ul>").toString();
	}

	private String page(Wallpaper w) {
		StringBuilder b = new StringBuilder("<div id=\"content\">\n<h3>Download ").append(w.title)
				.append(" wallpaper</h3>\n");
		if (w.author.equalsIgnoreCase("unknown"))
			b.append("<p>Author: unknown</p>\n");
		else
			b.append("<p>Author: <a href=\"/author/").append(w.slug).append("\">").append(w.author)
					.append("</a></p>\n");
		b.append("<div id=\"wallpaper-resolutions\">\n");
		for (String size : w.sizes)
			b.append("<a href=\"/download/").append(w.slug).append("-wallpaper-").append(size)
					.append(".jpg\">").append(size).append("</a>\n");
		return b.append("</div>\n</div>").toString();
	}

	private static byte[] html(String content) {
		return ("<!DOCTYPE html>\n<html><body>\n" + content + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A JPEG of the requested size in one colour that follows from the wallpaper's name. */
	private static byte[] image(String slug, String size) throws IOException {
		String[] wh = size.split("x");
		BufferedImage img = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Every image is one flat colour taken from the slug's hash, unlike the site, which serves
		// the wallpaper picture itself.
		g.setColor(new Color(slug.hashCode() & 0xffffff));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
