/*
 * Lists one Dropbox folder as folder and image items for the generic photo-source navigator.
 * onLoadMedia picks the folder path, which is null for the root, and passes it to
 * loadDropboxFolder. loadDropboxFolder starts Dropbox.fetchMetadata with a callback and blocks on
 * waitOnResult until that callback fills and readies the result. showPreview arms
 * pendingDropboxNotice, and the next listing that parses turns it into a one-time notice message.
 */
package unnamed;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;

public class DropboxPhotoSourceNavigator
  extends DefaultPhotoSourceNavigator<DropboxPhotoSource>
{
  /**
   * Set by showPreview and cleared only after the notice is attached to a parsed listing. A failed
   * fetch or an unparsable answer leaves it set for the next load.
   */
  private boolean pendingDropboxNotice;
  
  public DropboxPhotoSourceNavigator(DropboxPhotoSource photoSource, PhotoSourceNavigatorHolder navigatorHolder)
  {
    super(photoSource, navigatorHolder);
  }
  
  protected BackItem createBackItem()
  {
    return new DropboxBackItem();
  }
  
  private DefaultPhotoSourceNavigator.LoadMediaResult loadDropboxFolder(final String folderPath)
  {
    // Filled on the callback side. Each path through onResult ends in ready(), and the JSON-error
    // branch calls it itself because its early return skips the final call.
    final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
    Dropbox.fetchMetadata(this.activity, folderPath, new FlickrResponseListener()
    {
      public void onResult(boolean success, String response)
      {
        if (success)
        {
          List items = new ArrayList();
          // Image files are recognised by these suffixes on the lower-cased path, compared without
          // a dot.
          List extensions = Arrays.asList(new String[] { "jpg", "jpeg", "png", "bmp" });
          try
          {
            JSONObject json = new JSONObject(response);
            // optString gives "" when the key is absent, so an empty string means success. A
            // non-empty error is shown as a toast, and the listing still completes with an empty
            // item list.
            String error = json.optString("error");
            if (error.length() == 0)
            {
              JSONArray contents = json.optJSONArray("contents");
              if (contents != null)
              {
                int count = contents.length();
                for (int k = 0; k < count; k++)
                {
                  JSONObject entry = contents.optJSONObject(k);
                  if (entry != null)
                  {
                    boolean isDir = entry.optBoolean("is_dir");
                    boolean hasThumbnail = entry.optBoolean("thumb_exists");
                    // Entries that are neither a directory nor a file with a thumbnail are
                    // skipped.
                    if ((isDir) || (hasThumbnail))
                    {
                      String path = entry.optString("path");
                      // The name is the text after the last slash: "/Photos/a.jpg" gives "a.jpg".
                      // A path with no slash gives index 0, so the whole path is used.
                      int nameStart = 1 + path.lastIndexOf("/");
                      String name = path.substring(nameStart);
                      // Every character a URL path cannot hold as is gets escaped, the slashes kept:
                      // "/My [1] #2.jpg" becomes "/My%20%5B1%5D%20%232.jpg".
                      String encodedPath = Uri.encode(path, "/");
                      if (isDir)
                      {
                        String metadataUrl = String.format("https://api.dropbox.com/1/metadata/dropbox%s", encodedPath);
                        // Folder items carry the full metadata URL built above, together with the
                        // display name.
                        items.add(new DropboxFolderItem(name, metadataUrl));
                      }
                      else if (hasThumbnail)
                      {
                        String lowerCasePath = path.toLowerCase(Locale.US);
                        Iterator extensionIterator = extensions.iterator();
                        while (extensionIterator.hasNext())
                        {
                          String extension = (String)extensionIterator.next();
                          if (lowerCasePath.endsWith(extension))
                          {
                            String fileUrl = String.format("https://api-content.dropbox.com/1/files/dropbox%s", encodedPath);
                            // Each image gets a full-file URL, a thumbnail URL and its name. The
                            // break keeps a file to one item even if several suffixes match.
                            items.add(new DropboxImageItem(fileUrl, String.format("https://api-content.dropbox.com/1/thumbnails/dropbox%s", encodedPath), name));
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            else
            {
              Toast.makeText(DropboxPhotoSourceNavigator.this.activity, error, Toast.LENGTH_SHORT).show();
            }
          }
          catch (JSONException e)
          {
            // Only an answer that is not JSON lands here: a failed fetch, so the notice stays pending.
            e.printStackTrace();
            result.setMessage(DropboxPhotoSourceNavigator.this.activity.getString(R.string.please_try_again));
            result.ready();
            return;
          }
          // The notice goes out once per showPreview, attached to the first listing that parses
          // after it.
          if (DropboxPhotoSourceNavigator.this.pendingDropboxNotice)
          {
            result.setMessage(DropboxPhotoSourceNavigator.this.activity.getString(R.string.drop_box_notification,
                DropboxPhotoSourceNavigator.this.activity.getString(R.string.dropbox)));
            DropboxPhotoSourceNavigator.this.pendingDropboxNotice = false;
          }
          result.setItems(items);
        }
        else
        {
          // The fetch itself failed, so the result holds only the retry message and no items.
          result.setMessage(DropboxPhotoSourceNavigator.this.activity.getString(R.string.please_try_again));
        }
        result.ready();
      }
    }, this.photoSource.getConsumerKey(), this.photoSource.getConsumerSecret());
    return result.waitOnResult();
  }
  
  protected DefaultPhotoSourceNavigator.LoadMediaResult onLoadMedia(Folder folder, int pageIndex, int pageSize)
  {
    // A null folder means the root, and null is passed on as the path. pageIndex and pageSize are
    // not used, so a whole folder comes back in one result.
    if (folder == null) {
      return loadDropboxFolder(null);
    }
    // Assumes every folder opened here is a DropboxFolderItem, as built in loadDropboxFolder; any
    // other Folder type throws ClassCastException.
    return loadDropboxFolder(((DropboxFolderItem)folder).getFolderPath());
  }
  
  public void showPreview(ViewGroup previewArea)
  {
    super.showPreview(previewArea);
    this.pendingDropboxNotice = true;
  }
}
