/*
 * Sign-in screen offering email and password, Facebook and Twitter. The email path first runs the
 * annotated-field validator; the social paths start at once. Each path shows an uncancelable
 * progress dialog and hands it, on success, to the push sender, whose callbacks in the base class
 * finish navigation. On error the dialog is dismissed and an alert is shown. A connectivity
 * broadcast listener enables or dims the login buttons and shows a snackbar. API error ids
 * reported by the client are kept and used for the email error message.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinor.newsdeck.MainActivity;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.SignUpActivity;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.data.query.UserDataQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.NewsDeckClient;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import io.realm.RealmResults;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.login_fragment, fragmentTitleIdentifier = R.string.applicationName, homeAsBack = true)
@AnalyticsLogger.AnalyticsTagLoggerAnnotation(tag = "login")
public final class SignInFragment extends SignBaseFragment implements View.OnClickListener, NewsDeckClient.OnAPIRequestErrorListener, AppPublics.BroadcastListenerProvider {

  /**
   * -1 means no API error message has been reported; onReceiveError overwrites it and
   * displayErrorDialog maps -1 to the generic error text.
   */
  private int errorMessageResId = -1;

  private TextView forgottenPassword;

  private TextView loginSignUp;

  private Button facebookLoginButton;

  private Button twitterLoginButton;

  private Button loginValidate;

  /**
   * Rules with sequence 1 are checked before sequence 2, so an empty password is reported before
   * the password rule runs; min 0 sets no length floor.
   */
  @NotEmpty(messageResId = R.string.error_empty_field_email, trim = true, sequence = 1)
  private EditText editLogin;

  @NotEmpty(messageResId = R.string.error_empty_field_password, trim = true, sequence = 1)
  @Password(min = 0, messageResId = R.string.field_wrong_password, sequence = 2)
  private EditText editPassword;

  private ProgressDialog progressDialog;

  private Snackbar snackbar;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled result aborts the Twitter authorization in progress and closes the dialog; any
    // other result goes to AuthManager.
    if (resultCode == Activity.RESULT_CANCELED) {
      AuthManager.cancelTwitterAuthorize();
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } else {
      AuthManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public AppPublics.BroadcastListener getBroadcastListener() {
    // A new listener object is built on each call; it only reacts to the connectivity action.
    return new AppPublics.BroadcastListener() {

      @Override
      public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("connectivityChangedAction");
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent) {
        if ("connectivityChangedAction".equals(intent.getAction())) {
          // A broadcast without the extra is treated as connected.
          boolean hasConnectivity = intent.getBooleanExtra("hasConnectivity", true);
          // The previous snackbar is dismissed first, so at most one is on screen.
          if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
          }
          View mainView = getActivity().findViewById(R.id.mainLayout);
          if (mainView != null) {
            // Offline shows a long-duration message; back online shows an indefinite one that
            // stays until its OK action, whose empty handler only lets the snackbar close.
            snackbar = Snackbar.make(mainView, !hasConnectivity ? getString(R.string.no_network) : getString(R.string.network_on), !hasConnectivity ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
            TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);
            if (hasConnectivity) {
              loginValidate.setEnabled(true);
              loginValidate.setAlpha(1.0f);
              facebookLoginButton.setEnabled(true);
              facebookLoginButton.setAlpha(1.0f);
              twitterLoginButton.setEnabled(true);
              twitterLoginButton.setAlpha(1.0f);
              snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View view) {}
              });
            } else {
              // While offline, the three login buttons are disabled and dimmed to half opacity;
              // the links stay active.
              loginValidate.setEnabled(false);
              loginValidate.setAlpha(0.5f);
              facebookLoginButton.setEnabled(false);
              facebookLoginButton.setAlpha(0.5f);
              twitterLoginButton.setEnabled(false);
              twitterLoginButton.setAlpha(0.5f);
            }
            snackbar.show();
          }
        }
      }

    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    editLogin = view.findViewById(R.id.login);
    editPassword = view.findViewById(R.id.password);
    twitterLoginButton = view.findViewById(R.id.loginTwitterButton);
    facebookLoginButton = view.findViewById(R.id.loginFacebookButton);
    forgottenPassword = view.findViewById(R.id.loginForgottenPassword);
    loginSignUp = view.findViewById(R.id.loginSignUp);
    loginValidate = view.findViewById(R.id.loginValidate);

    // Prefills the login saved by the email success path; a missing or empty value leaves the
    // field untouched.
    final String userLogin = getPreferences().getString("userLoginPreferencesKey", null);
    if (!TextUtils.isEmpty(userLogin)) {
      editLogin.setText(getPreferences().getString("userLoginPreferencesKey", ""));
    }
    forgottenPassword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    loginSignUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    twitterLoginButton.setOnClickListener(this);
    facebookLoginButton.setOnClickListener(this);
    forgottenPassword.setOnClickListener(this);
    loginSignUp.setOnClickListener(this);
    loginValidate.setOnClickListener(this);
    // Registers this fragment with the client so API failures report an error id through
    // onReceiveError.
    NewsDeckClient.setAPIErrorListener(this);

    // A one-space title keeps the toolbar free of visible title text.
    getAggregate().setToolbarTitle(" ");
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // An already signed-in user skips this screen once local user data exists; an empty result
    // does nothing.
    if (AuthManager.isAuthenticated()) {
      subscriptions.add(UserDataQuery.findAllAsync(realm).subscribe(new Action1<RealmResults<UserData>>() {

        @Override
        public void call(RealmResults<UserData> userData) {
          if (!userData.isEmpty()) {
            startActivity(new Intent(getContext(), MainActivity.class));
            getActivity().finish();
          }
        }
      }));
    }
  }

  @Override
  public void onValidationSucceeded() {
    // This dialog cannot be cancelled. It is dismissed on error, or handed to the push sender once
    // sign-in completes.
    progressDialog = generateProgressDialog(R.string.identification, false);
    progressDialog.show();
    // Sign-in runs on the IO scheduler and its callbacks on the main thread, so the dialog and
    // views are touched safely from them.
    subscriptions.add(AuthManager.signInWithEmailAndPassword(editLogin.getText().toString(), editPassword.getText().toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SmartSubscriber<String>() {

      @Override
      public void onCompleted() {
        final SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        // The login is stored for the next visit's prefill; apply writes it asynchronously.
        preferencesEditor.putString("userLoginPreferencesKey", editLogin.getText().toString()).apply();
        getAggregate().getAnalyticsSender().logEvent("signup_login", "login", "Mail");
        // Navigation continues in SignBaseFragment's push-sender callbacks, which dismiss the dialog.
        getAggregate().getPushSender().retrieveUserData(getContext(), realm, progressDialog, SignInFragment.this);
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        progressDialog.dismiss();
        // The message the API error listener stored, else the generic one.
        displayErrorDialog(throwable, errorMessageResId);
      }

      @Override
      public void onNext(String username) {
        // Only logs; navigation waits for onCompleted.
        if (Smartable.log.isDebugEnabled()) {
          Smartable.log.debug("User " + username + "is authenticated");
        }
      }
    }));
  }

  @Override
  public void onReceiveError(int errorId) {
    // Kept until overwritten; it is read when an email sign-in fails.
    errorMessageResId = errorId;
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors) {
    // Each failed field gets its message: EditTexts show it inline, any other view gets a long
    // toast.
    for (ValidationError error : errors) {
      View view = error.getView();
      String message = error.getCollatedErrorMessage(getContext());

      // Display error messages ;)
      if (view instanceof EditText) {
        EditText editText = (EditText) view;
        editText.setError(message);
      } else {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Views are matched by reference to the fields bound in onCreateView.
    if (v == twitterLoginButton) {
      onClickLoginTwitterButton();
    } else if (v == facebookLoginButton) {
      onClickLoginFacebookButton();
    } else if (v == forgottenPassword) {
      onClickLoginForgottenPasswordFragment();
    } else if (v == loginSignUp) {
      onClickSignUp();
    } else if (v == loginValidate) {
      onClickLoginValidate();
    }
  }

  public void onClickLoginForgottenPasswordFragment() {
    // Sent as a local broadcast for another component to open the forgotten-password screen.
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("OPEN_FORGOTTEN_PASSWORD"));
  }

  public void onClickSignUp() {
    final Intent intent = new Intent(getContext(), SignUpActivity.class);
    // Forwards the calling intent to sign-up under the same extra key, so the screen that required
    // sign-in can still be reopened afterwards.
    if (ActivityController.extractCallingIntent(getActivity()) != null) {
      intent.putExtra("com.smartnsoft.droid4me.callingIntent", ActivityController.extractCallingIntent(getActivity()));
    }
    startActivity(intent);
  }

  protected void onClickLoginFacebookButton() {
    progressDialog = generateProgressDialog(R.string.identification, false);
    progressDialog.show();
    subscriptions.add(AuthManager.signInWithFacebook(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new SmartSubscriber<String>() {

      @Override
      public void onCompleted() {
        getAggregate().getAnalyticsSender().logEvent("signup_login", "login", "Facebook");
        getAggregate().getPushSender().retrieveUserData(getContext(), realm, progressDialog, SignInFragment.this);
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        progressDialog.dismiss();
        // Social sign-in failures always show the generic error, never a stored API message.
        displayErrorDialog(throwable, R.string.error);
      }

      @Override
      public void onNext(String username) {
        if (Smartable.log.isDebugEnabled()) {
          Smartable.log.debug("User " + username + "is authenticated");
        }
      }
    }));
  }

  protected void onClickLoginTwitterButton() {
    progressDialog = generateProgressDialog(R.string.identification, false);
    progressDialog.show();
    subscriptions.add(AuthManager.signInWithTwitter(getActivity()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SmartSubscriber<String>() {

      @Override
      public void onCompleted() {
        getAggregate().getAnalyticsSender().logEvent("signup_login", "login", "Twitter");
        getAggregate().getPushSender().retrieveUserData(getContext(), realm, progressDialog, SignInFragment.this);
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        progressDialog.dismiss();
        displayErrorDialog(throwable, R.string.error);
      }

      @Override
      public void onNext(String username) {
        if (Smartable.log.isDebugEnabled()) {
          Smartable.log.debug("User " + username + " is authenticated");
        }
      }
    }));
  }

  protected void onClickLoginValidate() {
    // Results arrive in onValidationSucceeded or onValidationFailed.
    validator.validate();
  }

  private void displayErrorDialog(Throwable throwable, int errorMsg) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
    dialogBuilder.setTitle(R.string.error_title);
    // For example, with no API error reported errorMsg is -1 and the generic error string is
    // shown.
    dialogBuilder.setMessage(errorMsg == -1 ? R.string.error : errorMsg);
    dialogBuilder.setCancelable(true);
    dialogBuilder.setPositiveButton(R.string.ok, null);
    dialogBuilder.show();
    // The failure is logged at error level along with the alert.
    if (log.isErrorEnabled()) {
      log.error("Can not login", throwable);
    }
  }

  /**
   * With cancelable false, only code can close the dialog.
   */
  private ProgressDialog generateProgressDialog(int resourceId, boolean cancelable) {
    ProgressDialog dialog = new ProgressDialog(getContext());
    dialog.setMessage(getResources().getString(resourceId));
    dialog.setCancelable(cancelable);
    return dialog;
  }
}
