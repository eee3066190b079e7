package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * A Flickr photoset. Its own type tells it from the "Photostream" entry, a plain Album that lists
 * the user's photos rather than a set's.
 */
public class FlickrAlbum extends Album {
}
