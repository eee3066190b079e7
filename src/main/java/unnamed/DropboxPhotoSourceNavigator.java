package unnamed;

import android.app.Activity;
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

/**
 * Lists Dropbox folders and image files by fetching folder metadata, one folder per load.
 */
public class DropboxPhotoSourceNavigator
  extends DefaultPhotoSourceNavigator<DropboxPhotoSource>
{
  /**
   * Set by showPreview and cleared after the next successful load attaches the notice, so the
   * notice appears once per preview.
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
  
  /**
   * Blocks until the callback calls ready(), which every path reaches. A null path is passed when
   * no folder is given.
   */
  private DefaultPhotoSourceNavigator.LoadMediaResult loadDropboxFolder(final String paramString)
  {
    final AsyncLoadMediaResult localAsyncLoadMediaResult = new AsyncLoadMediaResult();
    Dropbox.fetchMetadata(this.activity, paramString, new FlickrResponseListener()
    {
      public void onResult(boolean paramAnonymousBoolean, String paramAnonymousString)
      {
        if (paramAnonymousBoolean)
        {
          List localList = new ArrayList();
          // Extensions are matched as suffixes of the lowercased path.
          List localList1 = Arrays.asList(new String[] { "jpg", "jpeg", "png", "bmp" });
          try
          {
            JSONObject localJSONObject = new JSONObject(paramAnonymousString);
            String str = localJSONObject.optString("error");
            // optString returns "" for a missing key, so an empty error means success. Otherwise
            // the error text is toasted and no items are added.
            if (str.length() == 0)
            {
              JSONArray localJSONArray = localJSONObject.optJSONArray("contents");
              if (localJSONArray != null)
              {
                int j = localJSONArray.length();
                for (int k = 0; k < j; k++)
                {
                  JSONObject localJSONObject1 = localJSONArray.optJSONObject(k);
                  if (localJSONObject1 != null)
                  {
                    boolean bool1 = localJSONObject1.optBoolean("is_dir");
                    boolean bool2 = localJSONObject1.optBoolean("thumb_exists");
                    // Entries that are neither folders nor files with thumbnails are skipped.
                    if ((bool1) || (bool2))
                    {
                      String str2 = localJSONObject1.optString("path");
                      // The display name is the text after the last slash: "/Photos/a.jpg" gives
                      // "a.jpg", and a path without a slash is kept whole.
                      int m = 1 + str2.lastIndexOf("/");
                      String str3 = str2.substring(m);
                      // Every character a URL path cannot hold as is gets escaped, the slashes kept:
                      // "/My [1] #2.jpg" becomes "/My%20%5B1%5D%20%232.jpg".
                      String str4 = Uri.encode(str2, "/");
                      // The folder check comes first, so a directory with thumb_exists set is
                      // still listed as a folder.
                      if (bool1)
                      {
                        // A folder item stores this full metadata URL as its path, and onLoadMedia
                        // passes it back to fetchMetadata.
                        String str5 = String.format("https://api.dropbox.com/1/metadata/dropbox%s", new Object[] { str4 });
                        localList.add(new DropboxFolderItem(str3, str5));
                      }
                      else if (bool2)
                      {
                        String str6 = str2.toLowerCase(Locale.US);
                        Iterator localIterator1 = localList1.iterator();
                        while (localIterator1.hasNext())
                        {
                          String str7 = (String)localIterator1.next();
                          if (str6.endsWith(str7))
                          {
                            // The file and thumbnail URLs share the escaped path; break keeps one
                            // item per file.
                            String str8 = String.format("https://api-content.dropbox.com/1/files/dropbox%s", new Object[] { str4 });
                            DropboxImageItem localDropboxImageItem = new DropboxImageItem(str8, String.format("https://api-content.dropbox.com/1/thumbnails/dropbox%s", new Object[] { str4 }), str3);
                            localList.add(localDropboxImageItem);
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
              Toast.makeText(DropboxPhotoSourceNavigator.this.activity, str, Toast.LENGTH_SHORT).show();
            }
          }
          catch (JSONException localJSONException)
          {
            // Only an answer that is not JSON lands here: a failed fetch, so the notice stays pending.
            localJSONException.printStackTrace();
            localAsyncLoadMediaResult.setMessage(DropboxPhotoSourceNavigator.this.activity.getString(R.string.please_try_again));
            localAsyncLoadMediaResult.ready();
            return;
          }
          // The notice is attached only after a successful fetch.
          if (DropboxPhotoSourceNavigator.this.pendingDropboxNotice)
          {
            AsyncLoadMediaResult localAsyncLoadMediaResult1 = localAsyncLoadMediaResult;
            Activity localActivity = DropboxPhotoSourceNavigator.this.activity;
            int i = R.string.drop_box_notification;
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = DropboxPhotoSourceNavigator.this.activity.getString(R.string.dropbox);
            String str1 = localActivity.getString(i, arrayOfObject);
            localAsyncLoadMediaResult1.setMessage(str1);
            DropboxPhotoSourceNavigator.this.pendingDropboxNotice = false;
          }
          localAsyncLoadMediaResult.setItems(localList);
        }
        else
        {
          // A failed fetch sets a retry message and no items.
          AsyncLoadMediaResult localAsyncLoadMediaResult2 = localAsyncLoadMediaResult;
          Activity localActivity2 = DropboxPhotoSourceNavigator.this.activity;
          int n = R.string.please_try_again;
          String str9 = localActivity2.getString(n);
          localAsyncLoadMediaResult2.setMessage(str9);
        }
        localAsyncLoadMediaResult.ready();
      }
    }, this.photoSource.getConsumerKey(), this.photoSource.getConsumerSecret());
    return localAsyncLoadMediaResult.waitOnResult();
  }
  
  protected DefaultPhotoSourceNavigator.LoadMediaResult onLoadMedia(Folder paramFolder, int paramInt1, int paramInt2)
  {
    // No folder means the root listing; any other folder must be a DropboxFolderItem, or the cast
    // throws.
    if (paramFolder == null) {
      return loadDropboxFolder(null);
    }
    return loadDropboxFolder(((DropboxFolderItem)paramFolder).getFolderPath());
  }
  
  public void showPreview(ViewGroup paramViewGroup)
  {
    super.showPreview(paramViewGroup);
    // The flag is set after the base preview is shown, so the next load carries the notice.
    this.pendingDropboxNotice = true;
  }
}
