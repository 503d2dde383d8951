/*
 * Lets a user request a password reset for an e-mail address. The validate button triggers the
 * Saripaar validator. On success, onClickValidate posts a ResetPasswordRequest on the IO scheduler
 * behind a blocking progress dialog, then reports the outcome in a dialog. A broadcast listener
 * follows connectivity broadcasts, shows a snackbar for each change and enables or disables the
 * validate button to match. That listener uses the button bound in onCreateView, so the view must
 * exist before such a broadcast is handled.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.ResetPasswordRequest;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment used by the user to reset his password
 * Manage validation with saripaar
 */
@ActivityAnnotations.FragmentAnnotation(fragmentTitleIdentifier = R.string.forgot_password,
                    layoutIdentifier = R.layout.forgotten_password_fragment)
public final class ForgottenPasswordFragment
    extends NewsDeckFragment
    implements View.OnClickListener, Validator.ValidationListener, AppPublics.BroadcastListenerProvider
{

  /**
   * Created with the fragment instance so Saripaar can inspect its annotated fields; its listener
   * is attached later, in onCreateView.
   */
  private final Validator validator = new Validator(this);

  /**
   * Both rules apply to this one field, each failure carrying its own message resource.
   */
  @Email(messageResId = R.string.error_invalid_field_email)
  @NotEmpty(messageResId = R.string.error_empty_field_email, sequence = 1)
  private EditText mail;

  private Button validate;

  /**
   * Holds the snackbar currently shown for connectivity, so the next change can dismiss it before
   * showing its own; only one is visible at a time.
   */
  private Snackbar snackbar;


  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {
    return new AppPublics.BroadcastListener()
    {

      @Override
      public IntentFilter getIntentFilter()
      {
        final IntentFilter intentFilter = new IntentFilter();
        // Only this action is received, and onReceive checks the same string again before acting.
        intentFilter.addAction("connectivityChangedAction");
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent)
      {
        if ("connectivityChangedAction".equals(intent.getAction()) == true)
        {
          // A broadcast without this extra counts as connected, which enables the button.
          final boolean hasConnectivity = intent.getBooleanExtra("hasConnectivity", true);
          if (snackbar != null)
          {
            snackbar.dismiss();
            snackbar = null;
          }
          // The snackbar anchors to the activity's mainLayout. If the activity has none, nothing
          // is shown and the button state is left as it was.
          ViewGroup viewGroup = getActivity().findViewById(R.id.mainLayout);
          if (viewGroup != null)
          {
            snackbar = Snackbar.make(viewGroup,
                hasConnectivity == false ? getString(R.string.no_network) : getString(R.string.network_on),
                hasConnectivity == false ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
            // snackbar_text is the design library's message view inside the snackbar, recoloured
            // white here.
            final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            // When connected, the button gets full opacity and is clickable. When offline, it is
            // disabled and dimmed to half alpha, so no reset can be sent.
            if (hasConnectivity == true)
            {
              validate.setEnabled(true);
              validate.setAlpha(1);
              // The action does nothing itself. Clicking a snackbar action dismisses the snackbar,
              // which gives the indefinite connected message a way to close.
              snackbar.setAction(getString(R.string.ok), new View.OnClickListener()
              {
                @Override
                public void onClick(final View view)
                {
                }
              });
            }
            else
            {
              validate.setEnabled(false);
              validate.setAlpha(0.5f);
            }
            snackbar.show();
          }
        }
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
  {
    final View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    validator.setValidationListener(this);
    mail = rootView.findViewById(R.id.email);
    validate = rootView.findViewById(R.id.validate);
    return rootView;
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();
    // The click listener is attached only once display objects are filled, so earlier taps on the
    // button do nothing.
    validate.setOnClickListener(this);
  }

  @Override
  public void onValidationSucceeded()
  {
    onClickValidate();
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors)
  {
    for (ValidationError error : errors)
    {
      final View view = error.getView();
      String message = error.getCollatedErrorMessage(getContext());

      if (view instanceof EditText) {
        ((EditText) view).setError(message);
      }
      else
      {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
      }
    }
  }


  @Override
  public void onClick(View view)
  {
    // The click never sends directly; validate() reports back through onValidationSucceeded or
    // onValidationFailed.
    if (view == validate)
    {
      validator.validate();
    }
  }

  public void onClickValidate()
  {
    // The dialog cannot be cancelled, so a second request cannot be fired while one runs;
    // onCompleted and onError both dismiss it.
    final ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);
    progressDialog.show();

    // The address is read as typed, after it passed validation. The network call runs on IO and
    // the callbacks on the main thread.
    subscriptions.add(new ResetPasswordRequest(mail.getText().toString())
        .asObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SmartSubscriber<String>()
        {
          @Override
          public void onCompleted()
          {
            progressDialog.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage(getString(R.string.email_sent));
            alertDialog.setNeutralButton(R.string.ok, null);
            alertDialog.show();
            // The fragment backs out right after showing the confirmation, without waiting for OK.
            // The null and isFinishing checks skip this when the fragment is detached or the
            // activity is already closing.
            if (getActivity() != null && !getActivity().isFinishing())
            {
              getActivity().onBackPressed();
            }
          }

          @Override
          public void onError(Throwable throwable)
          {
            super.onError(throwable);
            progressDialog.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage(getString(R.string.error_reset_password));
            alertDialog.setNeutralButton(R.string.ok, null);
            alertDialog.show();
            // Unlike onCompleted, an error keeps the user on this screen to retry with the same
            // address.
            if (Smartable.log.isErrorEnabled())
            {
              Smartable.log.error("Error while reseting the password ", throwable);
            }
          }

          @Override
          public void onNext(String responseData)
          {
            // The response body is only logged; the user sees the fixed email_sent message
            // whatever it holds.
            if (Smartable.log.isDebugEnabled())
            {
              Smartable.log.debug(responseData);
            }
          }
        }));
  }

}
