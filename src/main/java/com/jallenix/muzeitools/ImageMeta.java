/*
 * Immutable description of one image page: its title, author, the sizes offered and the size
 * actually fetched. The array is stored as passed, not copied.
 */
package com.jallenix.muzeitools;

public class ImageMeta {

	public final String url;
	public final String title;
	/**
	 * The art source uses title and author as the artwork title and byline. baseUrl is what
	 * PersistenceUtil stores as the last fetched page.
	 */
	public final String author;
	public final String resIndependentUrl;
	public final Dimension[] availableResolutions;
	public final Dimension fetchedResolution;
	public final String baseUrl;

	public ImageMeta(String url, String title, String author,
			String resIndependentUrl, Dimension[] availableResolution,
			Dimension fetchedResolution, String baseUrl) {
		this.url = url;
		this.title = title;
		this.author = author;
		this.resIndependentUrl = resIndependentUrl;
		this.availableResolutions = availableResolution;
		this.fetchedResolution = fetchedResolution;
		this.baseUrl = baseUrl;
	}
}
