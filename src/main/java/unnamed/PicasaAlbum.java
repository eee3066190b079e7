package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * A Picasa album: id, title, photo count and cover thumbnail as the album feed gives them.
 */
public class PicasaAlbum extends Album {
}
