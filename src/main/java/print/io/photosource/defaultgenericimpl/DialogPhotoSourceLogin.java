package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import print.io.R;

import unnamed.ProgressDialogFragment;

/**
 * Login dialog for a generic photo source. The caller must set the login callback and source name
 * before the view is created, since both are read without null checks.
 */
public class DialogPhotoSourceLogin extends ProgressDialogFragment implements View.OnClickListener
{
	public static interface DialogPhotoSourceLoginCallback
	{
		/** Executed on different thread and must be finished before call to onLoginComplete, or infinite loading screen will show.
		 * @return true if login attempt was successful or false if login attempt was not successful. */
		public boolean attemptLogin(String username, String password);

		public void onCancel();

		/** Login is complete. Update UI accordingly. */
		public void onLoginComplete(boolean success, String message);
	}

	private boolean cancelled;

	private EditText editTextUsername;
	private EditText editTextPassword;

	private DialogPhotoSourceLoginCallback loginCallback;

	private String photoSourceName;

	private boolean isProgressDialogShown;

	private void onClickCancel()
	{
		// Set before the callback so a login thread still running sees it and skips
		// onLoginComplete and dismiss.
		cancelled = true;
		loginCallback.onCancel();
		dismiss();
	}

	private void onClickLoginPhotobucket()
	{
		final String username = editTextUsername.getText().toString();
		final String password = editTextPassword.getText().toString();

		// Empty fields never start a login thread; the callback gets failure with a prompt message
		// instead.
		if (username.isEmpty() || password.isEmpty())
		{
			loginCallback.onLoginComplete(false, getString(R.string.enter_username_and_password));
		}
		else
		{
			showProgressDialog();
			// Lets onDismiss close the progress dialog if this dialog goes away while the login
			// thread runs.
			isProgressDialogShown = true;
			final Activity activity = getActivity();

			new Thread()
			{
				@Override
				public void run()
				{
					// Only attemptLogin runs on the background thread, so it blocks only this thread;
					// the result is handled on the main thread, where onLoginComplete may update views
					// and dismiss may remove this dialog.
					final boolean success = loginCallback.attemptLogin(username, password);
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							isProgressDialogShown = false;
							dismissProgressDialog();

							// After a cancel the progress dialog is still closed, but no result is
							// reported.
							if (cancelled)
							{
								return;
							}

							String message = null;

							if (!success)
							{
								message = getString(R.string.wrong_username_or_password);
							}

							loginCallback.onLoginComplete(success, message);

							if (success	)
							{
								// A failed login keeps the dialog open so the user can retry.
								dismiss();
							}
						}
					});
				}
			}
			.start();
		}
	}

	public DialogPhotoSourceLoginCallback getLoginCallback()
	{
		return loginCallback;
	}

	public String getPhotoSourceName()
	{
		return photoSourceName;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Back-press or outside-touch cancel; like onClickCancel it sets cancelled, so a login
		// thread still running reports nothing.
		cancelled = true;
		super.onCancel(dialog);
		loginCallback.onCancel();
	}

	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.button_login)
		{
			onClickLoginPhotobucket();
		}
		else if (id == R.id.button_cancel)
		{
			onClickCancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_photo_source_login, container);

		((TextView)view.findViewById(R.id.textview_dialog_title)).setText(getActivity().getString(R.string.log_in_to, photoSourceName));

		editTextUsername = (EditText)view.findViewById(R.id.edittext_username);
		editTextPassword = (EditText)view.findViewById(R.id.edittext_password);

		view.findViewById(R.id.button_login).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (isProgressDialogShown)
		{
			dismissProgressDialog();
		}

		super.onDismiss(dialog);
	}

	public void setLoginCallback(DialogPhotoSourceLoginCallback loginCallback)
	{
		this.loginCallback = loginCallback;
	}

	public void setPhotoSourceName(String photoSourceName)
	{
		this.photoSourceName = photoSourceName;
	}
}
