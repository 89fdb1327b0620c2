package com.intel.context.item;

/**
 * Class that represents music activity.
 */
public final class Music extends Item {
	/**
	 * Name of the play item.
	 */
	private String title = null;
	/**
	 * Name of the artist or group.
	 */
	private String author = null;
	/**
	 * Title of the parent album of the play item.
	 */
	private String album = null;
	/**
	 * Gets the play item name.
	 * @return the the name of the play item
	 */
	public final String getTitle() {
		// The title, author and album fields start null, and each getter returns null until its
		// setter runs.
		return title; 
	}
	/**
	 * Sets the play item name.
	 * @param title the name of the play item
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Gets the artist (or group) name of the playing item.
	 * @return the name of the artist or group of the play item
	 */
	public final String getAuthor() {
		return author;
	}
	/**
	 * Sets the artist (or group) name of the playing item
	 * @param author the name of the artist or group of the play item
	 */
	public final void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * Gets album title of the playing item.
	 * @return the parent album title of the play item
	 */
	public final String getAlbum() {
		return album;
	}
	/**
	 * Sets album title of the playing item.
	 * @param albumName the parent album title of the play item
	 */
	public final void setAlbum(String albumName) {
		// The albumName parameter is stored in the album field without any check, and null is
		// accepted.
		this.album = albumName;
	}
	@Override
	public final String getContextType() {
		// The type identifier comes from ContextType.MUSIC.
		return ContextType.MUSIC.getIdentifier();
	}
}
