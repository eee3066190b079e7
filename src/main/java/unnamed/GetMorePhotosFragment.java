/*
 * Confirmation dialog titled with the get_more_photos string that also shows a status text.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class GetMorePhotosFragment extends ConfirmationDialogs {

    private String statusText;

    /**
     * The text is kept so onCreateView can apply it if it was set before the view existed;
     * statusView is null until then.
     */
    public void setStatusText(String s) {
        statusText = s;
        if (statusView != null) {
            statusView.setText(statusText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(getString(R.string.get_more_photos));
        setStatusText(statusText);
        return view;
    }

}
