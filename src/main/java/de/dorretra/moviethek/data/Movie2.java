/*
 * Holds one row of the movies table in memory, one field per column, and is filled by MovieDao
 * from a cursor or passed to it for insert and update. Most values are kept as text, including
 * year, rating and runtime. runtimeInt, ratingReal and watchDate are numeric companions that
 * MovieDao stores in integer and real columns. The class does no checking or conversion, so
 * keeping the text and numeric values consistent is up to whoever sets them.
 */
package de.dorretra.moviethek.data;

public class Movie2 {
	/**
	 * Row key from the _id column. It stays 0 until MovieDao builds the object from a database row
	 * and sets it there.
	 */
	private long id;
	private String title;
	private String director;
	private String actor;
	private String year;
	private String cover;
	private String rating;
	private String plot;
	private String genre;
	/**
	 * Runtime as text. The migration to version 10 filled runtimeInt by casting this text, for
	 * example '120' to 120. After that the two fields are set independently.
	 */
	private String runtime;
	/**
	 * Written to the integer column runtimeInteger, not to runtime.
	 */
	private int runtimeInt;
	private String imdbId;
	private String in3D;
	private String media;
	private String coverUrl;
	private String coverFileName;
	private String rentName;
	private String rentDate;
	private String extraInfo;
	/**
	 * Numeric rating for the real column ratingReal. The version 10 migration derived it from
	 * rating, for example '7.5' became 7.5.
	 */
	private float ratingReal;
	/**
	 * Stored in an integer column. Rows migrated from before version 11 hold 0 here.
	 */
	private long watchDate;
	private String wishlist;
	private String tvId;
	private String tvSeasonNr;
	

	/**
	 * Used by MovieDao.readMovie, which then sets every field, id included, through the setters.
	 */
	public Movie2() {

	}

	/**
	 * Takes every field except id, which stays 0; the object returned by MovieDao.insert carries
	 * the real id instead. Every String argument must be non-null for an insert to succeed,
	 * because each table column is declared NOT NULL.
	 */
	public Movie2(String title, String director, String actor,
			String year, String cover, String rating, String plot,
			String genre, String runtime, String imdbId, String in3D,
			String media, String coverUrl, String coverFileName,
			String rentName, String rentDate, String extraInfo,
			int runtimeInt, float ratingReal, long watchDate, String wishlist,
			String tvId, String tvSeasonNr) {
		this.title = title;
		this.director = director;
		this.actor = actor;
		this.year = year;
		this.cover = cover;
		this.rating = rating;
		this.plot = plot;
		this.genre = genre;
		this.runtime = runtime;
		this.imdbId = imdbId;
		this.in3D = in3D;
		this.media = media;
		this.coverUrl = coverUrl;
		this.coverFileName = coverFileName;
		this.rentName = rentName;
		this.rentDate = rentDate;
		this.extraInfo = extraInfo;
		this.runtimeInt = runtimeInt;
		this.ratingReal = ratingReal;
		this.watchDate = watchDate;
		this.wishlist = wishlist;
		this.tvId = tvId;
		this.tvSeasonNr = tvSeasonNr;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getIn3D() {
		return in3D;
	}

	/**
	 * The parameter differs from the field only in letter case, so the assignment reaches the
	 * field without this.
	 */
	public void setIn3D(String in3d) {
		in3D = in3d;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public String getImdbId() {
		return imdbId;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getCoverFileName() {
		return coverFileName;
	}

	public void setCoverFileName(String coverFileName) {
		this.coverFileName = coverFileName;
	}

	public String getRentName() {
		return rentName;
	}

	public void setRentName(String rentName) {
		this.rentName = rentName;
	}

	public String getRentDate() {
		return rentDate;
	}

	public void setRentDate(String rentDate) {
		this.rentDate = rentDate;
	}

	public long getWatchDate() {
		return watchDate;
	}

	public void setWatchDate(long watchDate) {
		this.watchDate = watchDate;
	}

	public String getWishlist() {
		return wishlist;
	}

	public void setWishlist(String wishlist) {
		this.wishlist = wishlist;
	}

	public String getTvId() {
		return tvId;
	}

	public void setTvId(String tvId) {
		this.tvId = tvId;
	}

	public String getTvSeasonNr() {
		return tvSeasonNr;
	}

	public void setTvSeasonNr(String tvSeasonNr) {
		this.tvSeasonNr = tvSeasonNr;
	}
	
	public int getRuntimeInt() {
		return runtimeInt;
	}

	public void setRuntimeInt(int runtimeInt) {
		this.runtimeInt = runtimeInt;
	}
	
	public float getRatingReal() {
		return ratingReal;
	}

	public void setRatingReal(float ratingReal) {
		this.ratingReal = ratingReal;
	}
	
}
