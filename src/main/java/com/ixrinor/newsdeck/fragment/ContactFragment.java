/*
 * Collects a name, e-mail, subject and message and sends them as a support request. A tap on send
 * goes through the Saripaar validator built in onCreateView, which calls back
 * onValidationSucceeded to post a ContactRequest, or onValidationFailed to mark the bad fields.
 * The hasSend flag is set after a successful send or a confirmed exit. While it is false, back
 * asks for confirmation; once true, back finishes the activity at once. The close button always
 * asks. Name and e-mail are prefilled from the signed-in user when there is one.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.ContactRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment used to send a message to the support
 * Manage Validation by saripaar
 */
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "contact")
@ActivityAnnotations.FragmentAnnotation(
    layoutIdentifier = R.layout.contact_fragment)
public final class ContactFragment
    extends NewsDeckFragment
    implements View.OnClickListener, Validator.ValidationListener
{

  /**
   * Saripaar reads these annotations when validate() runs; each empty field yields an error built
   * from the given message resource.
   */
  @NotEmpty(messageResId = R.string.error_empty_field_name)
  protected TextView name;

  /**
   * The e-mail field must be both non-empty and well-formed; when both rules fail, their messages
   * are collated into one for this view.
   */
  @Email
  @NotEmpty(messageResId = R.string.error_empty_field_email)
  protected TextView email;

  @NotEmpty(messageResId = R.string.error_empty_field_message_object)
  protected TextView object;

  @NotEmpty(messageResId = R.string.error_empty_field_message)
  protected TextView message;

  protected ImageView userImage;

  protected Button contactSend;

  protected ImageView close;

  private Validator validator;

  /**
   * While false, a back press shows the exit confirmation instead of closing. It turns true after
   * a successful send or after the user confirms leaving.
   */
  private boolean hasSend = false;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    final View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    this.name = rootView.findViewById(R.id.name);
    this.email = rootView.findViewById(R.id.email);
    this.object = rootView.findViewById(R.id.object);
    this.message = rootView.findViewById(R.id.message);
    this.userImage = rootView.findViewById(R.id.userImage);
    this.contactSend = rootView.findViewById(R.id.contactSend);
    this.contactSend.setOnClickListener(this);
    this.close = rootView.findViewById(R.id.close);
    this.close.setOnClickListener(this);
    // Built only after the annotated fields are bound above, since validate() checks the views
    // those fields hold.
    validator = new Validator(this);
    validator.setValidationListener(this);
    return rootView;
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();
    // Only signed-in users get name and e-mail prefilled; otherwise the fields keep whatever the
    // layout gives them and must be filled to pass validation.
    if (AuthManager.isAuthenticated())
    {
      final UserData currentUser = AuthManager.getCurrentUser(realm);
      this.name.setText(currentUser.getUsername());
      this.email.setText(currentUser.getEmail());
    }
  }

  @Override
  public void onValidationSucceeded()
  {
    sendSupportMessage();
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors)
  {
    // Each view with broken rules gets one collated message. EditTexts show it inline, and any
    // other view falls back to a toast, one toast per such view.
    for (ValidationError error : errors)
    {
      final View view = error.getView();
      String message = error.getCollatedErrorMessage(getContext());

      if (view instanceof EditText)
      {
        final EditText etErrorView = (EditText) view;
        etErrorView.setError(message);
      }
      else
      {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public boolean onBackPressed()
  {
    // Before a send, back goes through the same confirmation as the close button, so an unsent
    // message is never dropped without asking.
    if (!hasSend)
    {
      showConfirmation();
    }
    else
    {
      getActivity().finish();
    }
    return true;
  }

  @Override
  public void onClick(View view)
  {
    // Send does not post directly: it runs validation, and only onValidationSucceeded goes on to
    // sendSupportMessage.
    if (view == this.contactSend)
    {
      validator.validate();
    }
    else if (view == this.close)
    {
      showConfirmation();
    }
  }

  private void showConfirmation()
  {
    new AlertDialog.Builder(getContext())
      .setMessage(R.string.warning_exit_contact_not_empty)
      .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
      {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // The isFinishing check skips a finish already under way. hasSend is set first, so a
          // later back press finishes without asking again.
          if (!getActivity().isFinishing())
          {
            hasSend = true;
            getActivity().finish();
          }
        }
      })
      .setPositiveButton(R.string.stay, null)
      .show();
  }

  private void sendSupportMessage()
  {

    // The progress dialog cannot be cancelled, so send cannot be pressed again until the request
    // ends. Both onCompleted and onError dismiss it.
    final ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getString(R.string.sending_message));
    progressDialog.setCancelable(false);
    progressDialog.show();

    // The request runs on the IO scheduler and its callbacks come back on the main thread, where
    // the dialogs are shown. Adding it to subscriptions keeps it with the fragment's other
    // subscriptions.
    subscriptions.add(new ContactRequest(
        name.getText().toString(),
        email.getText().toString(),
        object.getText().toString(),
        message.getText().toString())
        .asObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SmartSubscriber<ResponseData>()
        {

          @Override
          public void onCompleted()
          {
            progressDialog.dismiss();
            // Marking the message as sent before the dialog appears means that, if the OK button's
            // onBackPressed reaches this fragment, it finishes without the exit confirmation.
            hasSend = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.
                setMessage(getString(R.string.support_success_message))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                {

                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                    if (!getActivity().isFinishing())
                    {
                      getActivity().onBackPressed();
                    }
                  }
                }).show();
          }

          @Override
          public void onError(Throwable throwable)
          {
            // hasSend stays false on failure, so the typed message is kept and leaving still asks
            // for confirmation.
            super.onError(throwable);
            progressDialog.dismiss();
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.error_title)
                .setMessage(R.string.error)
                .setNeutralButton(R.string.ok, null)
                .show();
          }
        }));

  }
}
