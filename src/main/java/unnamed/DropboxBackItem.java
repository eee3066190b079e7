package unnamed;

import print.io.photosource.defaultgenericimpl.items.BackItem;

/** The back cell inside a Dropbox folder; it looks and acts as the generic one. */
public class DropboxBackItem extends BackItem {
}
