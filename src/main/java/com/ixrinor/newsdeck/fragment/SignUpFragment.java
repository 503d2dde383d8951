/*
 * Lets a new user create an account from a form of username, email, password and password
 * confirmation, and tracks network status while the form is open. A click on the validate button
 * runs the field validator, whose success and failure callbacks either start account creation or
 * mark the invalid fields. Account creation runs on an IO thread and reports back on the main
 * thread, where a blocking progress dialog is either dismissed on error or handed on after the
 * login is saved. A connectivity broadcast listener shows a snackbar on each change and enables or
 * disables the validate button.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.ixrinor.newsdeck.SignInActivity;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.signup_fragment)
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "login")
public final class SignUpFragment
    extends
    SignBaseFragment
    implements
    View.OnClickListener,
    AppPublics.BroadcastListenerProvider
{

  /**
   * Preference key under which the entered username is stored once account creation completes.
   */
  public final static String USER_LOGIN_PREFERENCES_KEY = "userLoginPreferencesKey";

  private TextView alreadyHaveAccount;

  private Button validate;

  /**
   * Each sequence-1 empty check, with surrounding whitespace trimmed, runs before the sequence-2
   * password rule, so an empty field reports its own message first.
   */
  @NotEmpty(messageResId = R.string.error_empty_field_username, sequence = 1, trim = true)
  private EditText login;

  @NotEmpty(messageResId = R.string.error_empty_field_email, sequence = 1, trim = true)
  @Email
  private EditText email;

  /**
   * With min set to 0, any non-empty password passes this rule.
   */
  @NotEmpty(messageResId = R.string.error_empty_field_password, sequence = 1, trim = true)
  @Password(messageResId = R.string.field_wrong_password, min = 0, sequence = 2)
  private EditText password;

  /**
   * The confirmation rule compares this field with the field annotated as the password.
   */
  @NotEmpty(messageResId = R.string.error_password_not_confirmed, sequence = 1, trim = true)
  @ConfirmPassword(messageResId = R.string.error_field_password_confirmation_must_match)
  private EditText repeatPassword;

  /**
   * Holds the snackbar on screen so the next connectivity change can dismiss it before showing a
   * new one.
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
        final IntentFilter filter = new IntentFilter();
        filter.addAction("connectivityChangedAction");
        return filter;
      }

      @Override
      public void onReceive(Intent intent)
      {
        // A broadcast without the hasConnectivity extra is treated as connected, because the
        // default passed below is true.
        if ("connectivityChangedAction".equals(intent.getAction()) == true)
        {
          final boolean connected = intent.getBooleanExtra("hasConnectivity", true);
          if (snackbar != null)
          {
            snackbar.dismiss();
            snackbar = null;
          }
          // When the host layout has no mainLayout view, no snackbar is shown and the validate
          // button keeps its current state.
          final ViewGroup mainLayout = getActivity().findViewById(R.id.mainLayout);
          if (mainLayout != null)
          {
            final String message = connected == false ? getString(R.string.no_network) : getString(R.string.network_on);
            // An offline notice lasts LENGTH_LONG, while the back-online notice stays until the
            // user presses its OK action.
            snackbar = Snackbar.make(mainLayout, message, connected == false ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
            final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            if (connected == true)
            {
              validate.setEnabled(true);
              validate.setAlpha(1f);
              // The OK listener does nothing itself; giving the snackbar an action is what lets
              // the user press OK to close it.
              snackbar.setAction(getString(R.string.ok), new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {

                }
              });
            }
            else
            {
              // While offline the button cannot be pressed, and its alpha of 0.5 shows it as
              // disabled.
              validate.setEnabled(false);
              validate.setAlpha(.5f);
            }

            snackbar.show();
          }
        }
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The views below must be bound here, because onFulfillDisplayObjects uses validate and
    // alreadyHaveAccount.
    final View content = super.onCreateView(inflater, container, savedInstanceState);

    alreadyHaveAccount = content.findViewById(R.id.alreadyHaveAccount);
    validate = content.findViewById(R.id.validate);

    login = content.findViewById(R.id.login);
    email = content.findViewById(R.id.email);
    password = content.findViewById(R.id.password);
    repeatPassword = content.findViewById(R.id.repeatPassword);
    // The toolbar title is a single space, so no title text is displayed.
    getAggregate().setToolbarTitle(" ");

    return content;
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();

    // Underlines the sign-in link so it reads as clickable text.
    alreadyHaveAccount.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    validate.setOnClickListener(this);
    alreadyHaveAccount.setOnClickListener(this);
  }

  @Override
  public void onValidationSucceeded()
  {
    // The dialog cannot be cancelled, so the form stays blocked until the dialog is dismissed in
    // onError or passed on in onCompleted.
    final ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getResources().getString(R.string.sign_up_display_message));
    progressDialog.setCancelable(false);
    progressDialog.show();
    // The request receives all four field values, and the subscription is added to subscriptions
    // so it is held alongside the fragment's other subscriptions.
    subscriptions.add(AuthManager.createAccountWithEmail(login.getText().toString(),
        email.getText().toString(),
        password.getText().toString(),
        repeatPassword.getText().toString())
                                 .subscribeOn(Schedulers.io())
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(new SmartSubscriber<String>()
                                 {
                                   @Override
                                   public void onCompleted()
                                   {
                                     // Stores the login typed in the form, not the username
                                     // emitted through onNext.
                                     getPreferences().edit().putString(USER_LOGIN_PREFERENCES_KEY, login.getText().toString()).apply();
                                     getAggregate().getAnalyticsSender().logEvent("signup_login", "signup");
                                     // The progress dialog is handed on here rather than dismissed.
                                     getAggregate().getPushSender().retrieveUserData(getContext(), realm, progressDialog, SignUpFragment.this);
                                   }

                                   @Override
                                   public void onError(Throwable throwable)
                                   {
                                     // Every creation error, whatever its cause, shows the same
                                     // message saying the username or email is already in use.
                                     super.onError(throwable);
                                     progressDialog.dismiss();
                                     if (Smartable.log.isWarnEnabled())
                                     {
                                       Smartable.log.warn("Can not create user", throwable);
                                     }
                                     new AlertDialog.Builder(getContext()).setCancelable(true)
                                         .setMessage(R.string.this_user_name_or_e_mail_address_is_already_in_use_on_the_website_please_select_another)
                                         .setPositiveButton(R.string.ok, null).show();
                                   }

                                   @Override
                                   public void onNext(String userName)
                                   {
                                     // The emitted username is only logged and is not stored.
                                     if (Smartable.log.isDebugEnabled())
                                     {
                                       Smartable.log.debug("Created user with username: " + userName);
                                     }
                                   }
                                 }));
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors)
  {
    // Validator errors are shown per field: an EditText gets an inline error, while any other view
    // gets a long toast.
    for (ValidationError error : errors)
    {
      final View view = error.getView();
      String message = error.getCollatedErrorMessage(getContext());
      if (view instanceof EditText)
      {
        EditText editText = (EditText) view;
        editText.setError(message);
      }
      else
      {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onClick(View clickedView)
  {
    // Matches the clicked view by reference against the views bound in onCreateView.
    if (clickedView == validate)
    {
      onClickValidate();
    }
    else if (clickedView == alreadyHaveAccount)
    {
      onClikAlreadyHaveAnAccount();
    }
  }

  protected void onClikAlreadyHaveAnAccount()
  {
    final Intent intent = new Intent(getContext(), SignInActivity.class);
    startActivity(intent);
    // The host activity is finished so that pressing back from the sign-in screen does not return
    // to sign-up; an activity that is already finishing is skipped.
    if (getActivity() != null && getActivity().isFinishing() == false)
    {
      getActivity().finish();
    }
  }

  protected void onClickValidate()
  {
    // Only starts validation; the result arrives through onValidationSucceeded or
    // onValidationFailed.
    validator.validate();
  }

}
