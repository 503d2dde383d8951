/*
 * Base for the sign-in screens. It gives subclasses a form validator wired to their validation
 * callbacks, and it handles the end of the push-sender user-data step. Success and failure are
 * handled the same way: dismiss the dialog, restart the calling intent if one is present, then
 * broadcast the action that closes the connection screens.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrinor.newsdeck.app.PushSender;
import com.mobsandgeeks.saripaar.Validator;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

public abstract class SignBaseFragment extends NewsDeckFragment implements PushSender.OnPushSenderDataRetrievedListener, Validator.ValidationListener {

  protected Validator validator;

  /**
   * Kept for the close broadcast, which may come after the fragment has lost its own context.
   */
  private Context applicationContext;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    // Taken from the inflater while a context is surely available, for use after the fragment may
    // have been detached.
    applicationContext = inflater.getContext().getApplicationContext();
    validator = new Validator(this);
    // The subclass receives onValidationSucceeded or onValidationFailed after validator.validate()
    // runs.
    validator.setValidationListener(this);
    return view;
  }

  @Override
  public void onPushSenderDataRetrieved(ProgressDialog progressDialog) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    openNextActivity();
  }

  @Override
  public void onPushSenderDataFailed(ProgressDialog progressDialog, Throwable throwable) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // A failed data retrieval does not block navigation; the user moves on as if it had succeeded.
    openNextActivity();
  }

  private void openNextActivity() {
    // Restarting the calling intent is skipped when there is no activity or it is finishing.
    if (getActivity() == null || getActivity().isFinishing()) {
      // the activity is terminating
    } else {
      final Intent callingIntent = ActivityController.extractCallingIntent(getActivity());
      if (callingIntent != null) {
        startActivity(callingIntent);
      }
    }
    // Sent in every case, including when the activity is finishing, through the stored application
    // context.
    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent("closeConnectScreensAction"));
  }

}
