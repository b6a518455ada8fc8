/*
 * Holds one advert's image, target URL and pixel size.
 */
package hu.obratix.android.hirkereso.model;

public class Advert extends ChildItem {
	private String image;
	private String url;
	private Integer width;
	private Integer height;

	public Advert(String image,
			String url,
			Integer width,
			Integer height) {
		this.image = image;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Height divided by width as a double; for example, height 250 and width 300 give about 0.833.
	 */
	public Double getRatio() {
		return height / (double) width;
	}
}
