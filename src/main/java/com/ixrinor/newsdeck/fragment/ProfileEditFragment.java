/*
 * Lets the user edit a stored profile (title, birthday, city, email, password and avatar pictures)
 * and sends the changes as one chain of web requests. onCreateView loads a detached copy of the
 * stored profile and connects the horizontal avatar list to ImageLoadingUtils.
 * onRetrieveBusinessObjects then builds the title choices and downloads the current avatars as
 * bitmaps. onFulfillDisplayObjects either shows a retrieval error with a retry or binds the
 * fields. Validation compares every field with the stored copy to pick which requests to chain.
 * Avatar edits arrive as broadcast intents and picked images through onActivityResult, and back
 * navigation asks before discarding changes.
 */
package com.ixrinor.newsdeck.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.ixrinor.newsdeck.bo.realm.Avatar;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.data.query.ProfileDataQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.ImageLoadingUtils;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.DeleteAllAvatarUserRequest;
import com.ixrinor.newsdeck.ws.request.EditUserEmailRequest;
import com.ixrinor.newsdeck.ws.request.EditUserPasswordRequest;
import com.ixrinor.newsdeck.ws.request.EditUserProfileRequest;
import com.ixrinor.newsdeck.ws.request.GetUserOptionsRequest;
import com.ixrinor.newsdeck.ws.request.UpdateAvatarUserRequest;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.SmartRecyclerViewWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicyAnnotation
@ActivityAnnotations.FragmentAnnotation(fragmentTitleIdentifier = R.string.edit_my_profile, homeAsBack = true, layoutIdentifier = R.layout.profile_edit_fragment,
    surviveOnConfigurationChanged = true)
public final class ProfileEditFragment
    extends NewsDeckFragment
    implements View.OnClickListener, Validator.ValidationListener, AppPublics.BroadcastListenerProvider
{

  /**
   * Broadcast actions this fragment listens for; getBroadcastListener registers all three and
   * dispatches on them in onReceive.
   */
  public static final String ADD_PHOTO_ACTION = "addPhotoAction";

  public static final String DELETE_PHOTO_ACTION = "deletePhotoAction";

  public static final String ROTATE_PHOTO_ACTION = "rotatePhotoAction";

  /**
   * Passed to startActivityForResult in selectPicture and matched in onActivityResult to recognise
   * the picker's answer.
   */
  private static final int PICTURE_REQUEST_CODE = 1;

  /**
   * Built with this fragment as target, so it checks the annotated fields here, such as email, and
   * reports back through onValidationSucceeded or onValidationFailed.
   */
  private final Validator validator = new Validator(this);

  /**
   * Filled by copyAvatars with the downloaded avatars and also given to ImageLoadingUtils;
   * onValidationSucceeded uploads its contents when the pictures were changed.
   */
  private final List<PicturesWithIndex> avatarsToSend = new ArrayList<>();

  private final List<SmartRecyclerViewWrapper<?>> avatarWrappers = new ArrayList<>();

  /**
   * One entry per UserTitle value, rebuilt on each retrieval; the spinner selection is read back
   * through SpinnerItem.value.
   */
  private final List<SpinnerItem<UserTitle>> titles = new ArrayList<>();

  /**
   * Used both to show the birthday and to compare it in checkForProfileUpdates, so the comparison
   * only sees day, month and year.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

  protected ArrayAdapter<SpinnerItem<UserTitle>> titlesAdapter;

  /**
   * A Realm-detached copy taken when the view is created; all change checks compare the screen
   * against this snapshot.
   */
  private ProfileData profileData;

  private long profileDataIdentifier;

  /**
   * Set when avatar download fails during retrieval and cleared by the retry action in
   * checkForIssues.
   */
  private Throwable error;

  private RecyclerView recyclerView;

  private Spinner titleSpinner;

  private TextView birthday;

  private EditText location;

  private EditText password;

  private EditText confirmPassword;

  // Check that the entered text is an email address
  @Email(messageResId = R.string.error_invalid_field_email)
  private EditText email;

  private Button validate;

  private SmartRecyclerAdapter avatarsAdapter;

  private ImageLoadingUtils imageLoadingUtils;

  /**
   * The three flags are recomputed by readUpdateFlags before each use, so their starting values
   * are never read.
   */
  private boolean updateEmail = false;

  private boolean updatePassword = false;

  private boolean updateProfile = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View view = super.onCreateView(inflater, container, savedInstanceState);

    recyclerView = view.findViewById(R.id.recyclerView);
    titleSpinner = view.findViewById(R.id.title);
    birthday = view.findViewById(R.id.birthday);
    location = view.findViewById(R.id.location);
    password = view.findViewById(R.id.password);
    confirmPassword = view.findViewById(R.id.confirmPassword);
    email = view.findViewById(R.id.email);
    validate = view.findViewById(R.id.validate);

    // The profile to edit comes from the "businessObject" argument when present, otherwise it is
    // the signed-in user.
    profileDataIdentifier = getArguments() != null && getArguments().containsKey("businessObject")
        ? getArguments().getLong("businessObject") : AuthManager.getCurrentUserId();
    // copyFromRealm gives an unmanaged copy, so later reads of profileData do not change when the
    // stored record changes.
    profileData = realm.copyFromRealm(ProfileDataQuery.findFirst(realm, profileDataIdentifier));

    avatarsAdapter = new SmartRecyclerAdapter(getActivity(), inflater, true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    recyclerView.setAdapter(avatarsAdapter);

    // The helper receives the same avatar list, wrapper list and adapter, so picture edits it
    // makes show up in the recycler view.
    imageLoadingUtils = new ImageLoadingUtils(getContext(), avatarsToSend, avatarWrappers, avatarsAdapter, true);

    validator.setValidationListener(this);

    getAggregate().setToolbarTitle(getString(R.string.my_profile));

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean superResult = false;
    // The toolbar home button goes through onBackPressed so it gets the same unsaved-changes
    // warning as the system back key.
    if (item.getItemId() == android.R.id.home)
    {
      this.onBackPressed();
      superResult = true;
    }
    else
    {
      superResult = super.onOptionsItemSelected(item);
    }
    return superResult;
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    super.onRetrieveBusinessObjects();

    // Cleared first because retrieval can run again through the retry in checkForIssues, which
    // would otherwise duplicate every title.
    titles.clear();
    for (int i = 0; i < UserTitle.values().length; ++i)
    {
      final UserTitle userTitle = UserTitle.values()[i];
      titles.add(new SpinnerItem<>(ProfileDetailFragment.computeUserTitle(userTitle), userTitle));
    }
    titlesAdapter = new SpinnerAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);


    try
    {
      // Download failures are kept in error instead of thrown, so onFulfillDisplayObjects can show
      // them with a retry action.
      copyAvatars(ProfileDetailFragment.extractAvatars(profileData));
    }
    catch (final ExecutionException | InterruptedException e)
    {
      error = e;
    }
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    checkForIssues();
  }

  @Override
  public boolean onBackPressed()
  {
    boolean superResult = false;

    // The three update flags are read as onValidationSucceeded reads them, so a change of any
    // field triggers the discard warning.
    readUpdateFlags();
    // If any picture or field differs from the stored profile, a dialog asks before leaving; true
    // is returned so the back press counts as handled while the dialog is open.
    if (imageLoadingUtils.arePicturesUpdated() || updateProfile || updateEmail || updatePassword)
    {
      final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
      alertDialogBuilder.setMessage(R.string.profile_edit_exit_no_save);
      alertDialogBuilder.setTitle(R.string.warning);
      alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Finishes the whole activity without sending anything, so all edits are lost.
          getActivity().finish();
        }
      });
      alertDialogBuilder.setNegativeButton(R.string.no, null);
      alertDialogBuilder.show();
      superResult = true;
    }
    else
    {
      superResult = super.onBackPressed();
    }

    return superResult;
  }

  private void readUpdateFlags()
  {
    // Any non-empty trimmed password counts as a change; the stored password is never compared.
    updatePassword = !TextUtils.isEmpty(password.getText().toString().trim());
    // Email counts as changed when the trimmed text differs from the stored address, so trailing
    // spaces alone do not trigger a request.
    updateEmail = !email.getText().toString().trim().equals(profileData.getUserData().getEmail());
    updateProfile = checkForProfileUpdates();
  }

  @Override
  public void onValidationSucceeded()
  {
    // Flags are recomputed here because the user may have changed fields since the last back
    // press.
    readUpdateFlags();

    Observable updateRequests = null;

    // Changed avatars are sent by first deleting all of them on the server and then uploading the
    // current list; with an empty list only the deletion is sent.
    if (imageLoadingUtils != null && imageLoadingUtils.arePicturesUpdated())
    {
      updateRequests = new DeleteAllAvatarUserRequest(profileDataIdentifier).asObservable();

      if (avatarsToSend != null && avatarsToSend.size() > 0)
      {
        // flatMap creates the next request from the item the previous one emits, so each request
        // in the chain starts only after the one before it emits. The resulting order is avatars,
        // profile, password, email.
        updateRequests = updateRequests.flatMap(new Func1<Void, Observable<Void>>()
        {
          @Override
          public Observable<Void> call(Void ignored)
          {
            return new UpdateAvatarUserRequest(profileDataIdentifier, avatarsToSend).asObservable();
          }
        });
      }
    }
    if (updateProfile)
    {
      // The birthday comes from the view's tag, which bindBirthday and the date picker keep as a
      // Date, not from the formatted text.
      final EditUserProfileRequest request = new EditUserProfileRequest(profileDataIdentifier, (Date) birthday.getTag()
          , ((SpinnerItem<UserTitle>) titleSpinner.getSelectedItem()).value, location.getText().toString().trim
          ());
      if (updateRequests == null)
      {
        updateRequests = request.asObservable();
      }
      else
      {
        updateRequests = updateRequests.flatMap(new Func1<Void, Observable<Void>>()
        {
          @Override
          public Observable<Void> call(Void ignored)
          {
            return request.asObservable();
          }
        });
      }
    }
    if (updatePassword)
    {
      // Both values are sent; onClickValidate has already checked that they match after trimming.
      final EditUserPasswordRequest request = new EditUserPasswordRequest(profileDataIdentifier, password.getText
          ().toString().trim(), confirmPassword.getText().toString().trim());
      if (updateRequests == null)
      {
        updateRequests = request.asObservable();
      }
      else
      {
        updateRequests = updateRequests.flatMap(new Func1<Void, Observable<Void>>()
        {
          @Override
          public Observable<Void> call(Void ignored)
          {
            return request.asObservable();
          }
        });
      }
    }
    if (updateEmail)
    {
      final EditUserEmailRequest request = new EditUserEmailRequest(profileDataIdentifier, email.getText().toString()
          .trim());
      if (updateRequests == null)
      {
        updateRequests = request.asObservable();
      }
      else
      {
        updateRequests = updateRequests.flatMap(new Func1<Void, Observable<Void>>()
        {
          @Override
          public Observable<Void> call(Void ignored)
          {
            return request.asObservable();
          }
        });
      }
    }

    // With nothing changed no request is made and the screen simply closes, without setting
    // RESULT_OK.
    if (updateRequests != null)
    {
      final ProgressDialog progressDialog = new ProgressDialog(getContext());
      progressDialog.setMessage(getResources().getString(R.string.loading));
      progressDialog.show();

      subscriptions.add(updateRequests.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
          (new SmartSubscriber<Void>()
          {
            @Override
            public void onCompleted()
            {
              progressDialog.dismiss();
              // The activity may already be gone or closing when the chain completes on the main
              // thread, so the result is set only if it is still alive.
              if (getActivity() != null && !getActivity().isFinishing())
              {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
              }
            }

            @Override
            public void onError(Throwable throwable)
            {
              super.onError(throwable);

              if (Smartable.log.isErrorEnabled())
              {
                Smartable.log.error("Cannot update the users informations", throwable);
              }
              // On failure the screen stays open with the user's edits, so they can press validate
              // again.
              displayErrorSnackBar(throwable);
              progressDialog.dismiss();
            }

            @Override
            public void onNext(Void ignored)
            {
            }
          }));
    }
    else
    {
      if (getActivity() != null && !getActivity().isFinishing())
      {
        getActivity().finish();
      }
    }
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors)
  {
    // Each failing rule is reported separately: EditText fields get an inline error and any other
    // view falls back to a long toast.
    for (final ValidationError error : errors)
    {
      final View view = error.getView();
      final String message = error.getCollatedErrorMessage(getContext());

      if (view instanceof EditText)
      {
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
    if (view == birthday)
    {
      onClickBirthday();
    }
    else if (view == validate)
    {
      onClickValidate();
    }
  }

  protected void onClickBirthday()
  {
    // The dialog is built with today's date and then moved to the stored birthday, or to today if
    // none is stored.
    final Calendar now = Calendar.getInstance();
    final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
        new DatePickerDialog.OnDateSetListener()
        {
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
          {
            final Calendar date = Calendar.getInstance();
            // Calendar.getInstance keeps the current time of day, and only year, month and day are
            // replaced. checkForProfileUpdates compares formatted text, so this time does not
            // count as a change.
            date.set(year, monthOfYear, dayOfMonth);
            // The tag holds the Date that EditUserProfileRequest sends, and the text shows the
            // same date as dd/MM/yyyy.
            birthday.setTag(date.getTime());
            birthday.setText(dateFormat.format(date.getTime()));
          }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    final Date profileBirthday = profileData.getUserData().getBirthday();
    now.setTime(profileBirthday == null ? new Date() : profileBirthday);
    datePickerDialog.getDatePicker().updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    // Limits the picker to today and earlier, so a future birthday cannot be chosen.
    datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

    datePickerDialog.show();
  }

  protected void onClickValidate()
  {
    // Passwords are compared after trimming, so "abc " and "abc" match. On a mismatch only the
    // confirmation field gets an error and the annotation rules are not run.
    if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim()))
    {
      confirmPassword.setError(getString(R.string.error_field_password_confirmation_must_match));
    }
    else
    {
      validator.validate();
    }
  }

  private void checkForIssues()
  {
    // error is only non-null when avatar download failed during retrieval.
    if (error != null)
    {
      showLoading(false);
      getAggregate().getLoadingErrorAndRetryAggregate().showException(getActivity(), (Smartable) getActivity(), error,
          new Runnable()
          {
            @Override
            public void run()
            {
              // The retry clears the error, retrieves everything again and then calls
              // checkForIssues once more, so a second failure shows the same retry prompt again.
              error = null;
              showLoading(true);
              refreshBusinessObjectsAndDisplay(true, new Runnable()
              {

                @Override
                public void run()
                {
                  checkForIssues();
                }
              }, true);
            }
          });
    }
    else
    {
      updateUI();
      showLoading(false);
    }
  }

  private void updateUI()
  {
    // The options request result is ignored (Actions.empty), and a failure is only logged, so the
    // form is bound whether or not it succeeds.
    subscriptions.add(new GetUserOptionsRequest(profileDataIdentifier).asObservable().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(Actions.empty(), new Action1<Throwable>()
        {
          @Override
          public void call(Throwable throwable)
          {
            if (log.isErrorEnabled())
            {
              log.error("Can not retrieve the user options", throwable);
            }
          }
        }));

    if (imageLoadingUtils != null)
    {
      imageLoadingUtils.bindPictures();
    }
    bindTitleSpinner(profileData.getUserData().getTitleEnum());
    bindBirthday(profileData.getUserData().getBirthday());
    bindCity(profileData.getUserData().getCity());
    bindEmail(profileData.getUserData().getEmail());

    // Listeners are attached only after the fields are bound, so the birthday picker and validate
    // button do nothing before the data is shown.
    birthday.setOnClickListener(this);
    validate.setOnClickListener(this);
  }

  private void displayErrorSnackBar(Throwable throwable)
  {
    View coordinatorLayout = getActivity().findViewById(R.id.mainLayout);
    if (coordinatorLayout != null)
    {
      // A connectivity failure shows the no-network message, and any other failure shows a generic
      // problem message; nothing is shown if the layout has no mainLayout view.
      Snackbar.make(coordinatorLayout, ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable) ? R.string
          .no_network : R.string.problem, Snackbar.LENGTH_LONG).show();
    }
  }

  private void bindCity(String city)
  {
    location.setText(city);
  }

  private boolean checkForProfileUpdates()
  {
    // Titles are enum values, so the identity comparison works.
    if (((SpinnerItem<UserTitle>) titleSpinner.getSelectedItem()).value != profileData.getUserData().getTitleEnum())
    {
      return true;
    }
    else if (profileData.getUserData().getBirthday() == null || !birthday.getText().toString().equals(dateFormat
        .format(profileData.getUserData().getBirthday())))
    {
      return true;
    }
    else if (!location.getText().toString().trim().equals(profileData.getUserData().getCity()))
    {
      return true;
    }

    return false;
  }

  private void copyAvatars(List<Avatar> avatars)
      throws ExecutionException, InterruptedException
  {
    // Emptied first, so a retry through checkForIssues does not add the avatars a failed attempt
    // already copied.
    avatarsToSend.clear();
    for (int i = 0; i < avatars.size(); i++)
    {
      // submit(500, 500).get() blocks until Glide has loaded each bitmap. Each one is paired with
      // its position in the avatar list.
      final Bitmap bitmap = Glide.with(this).asBitmap().load(avatars.get(i).getUrl()).submit(500, 500).get();
      avatarsToSend.add(new PicturesWithIndex(i, bitmap));
    }
  }

  private void bindEmail(String email)
  {
    this.email.setText(email);
  }

  private void bindBirthday(Date birthdayDate)
  {
    // format receives either a Date or a millisecond Long; SimpleDateFormat accepts both, so a
    // missing birthday displays today.
    birthday.setText(dateFormat.format(birthdayDate != null ? birthdayDate : new Date().getTime()));
    // Keeps the tag in step with the text, so an untouched form sends today's date when the
    // birthday was missing.
    birthday.setTag(birthdayDate == null ? new Date() : birthdayDate);
  }

  private void bindTitleSpinner(UserTitle userTitle)
  {
    titleSpinner.setAdapter(titlesAdapter);
    // Selects the first title matching the stored one. If none matches, the spinner keeps its
    // default first entry.
    for (int i = 0; i < titles.size(); ++i)
    {
      if (titles.get(i).value == userTitle)
      {
        titleSpinner.setSelection(i);
        break;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == Activity.RESULT_OK && requestCode == PICTURE_REQUEST_CODE)
    {
      Uri uri = null;
      // An "inline-data" action means the image came back as a bitmap in the "data" extra instead
      // of as a URI. It is written as a JPEG at quality 80 to a timestamped file in the public
      // Pictures directory.
      if (TextUtils.equals("inline-data", data.getAction()))
      {
        final File resultFile = new File(Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_PICTURES), "vdm_avatar_" + System.currentTimeMillis() + ".jpg");
        try
        {
          final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
          // mkdirs creates the Pictures directory if it does not exist yet; otherwise opening the
          // output stream fails.
          resultFile.getParentFile().mkdirs();
          final FileOutputStream outputStream = new FileOutputStream(resultFile);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
          outputStream.close();
        }
        catch (IOException e)
        {
          if (log.isErrorEnabled())
          {
            log.error("An error occured while saving the image");
          }
          Crashlytics.logException(e);
        }
        // The URI is built from the file path even when writing failed, and the failure is only
        // logged and reported to Crashlytics.
        uri = Uri.fromFile(resultFile);
      }
      else
      {
        // If the result carries no URI, the picture is assumed to have been written to the output
        // file ImageLoadingUtils prepared for the picker.
        uri = data.getData() == null ? imageLoadingUtils.getOutputFileUri() : data.getData();
      }
      imageLoadingUtils.addPictures(uri);
    }
    // super is called for every result, including those with other request codes or cancelled
    // results.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the user's answer to the dispatcher that selectPictureWithPermissionCheck goes
    // through.
    ProfileEditFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  void selectPicture()
  {
    // The intent comes from ImageLoadingUtils; its answer is handled in onActivityResult under
    // PICTURE_REQUEST_CODE.
    startActivityForResult(imageLoadingUtils.createImagePickerIntent(), PICTURE_REQUEST_CODE);
  }

  void showNeverAskForReadExternalStorage()
  {
    final View coordinatorLayout = getActivity().findViewById(R.id.mainLayout);
    if (coordinatorLayout != null)
    {
      Snackbar.make(coordinatorLayout, R.string.permission_photos_never_ask_justification, Snackbar.LENGTH_LONG)
          .setAction(R.string.settings, new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              // The snackbar action opens this app's system details screen, where the user can
              // grant storage access by hand.
              final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
              startActivity(intent);
            }
          }).show();
    }
  }

  void showDeniedForReadExternalStorage()
  {
    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
    alertDialog.setMessage(R.string.permission_photos_denied_justification);
    alertDialog.setPositiveButton(android.R.string.ok, null);
    alertDialog.show();
  }

  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {
    return new AppPublics.BroadcastListener()
    {

      @Override
      public IntentFilter getIntentFilter()
      {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_PHOTO_ACTION);
        intentFilter.addAction(DELETE_PHOTO_ACTION);
        intentFilter.addAction(ROTATE_PHOTO_ACTION);
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent)
      {
        if (TextUtils.equals(DELETE_PHOTO_ACTION, intent.getAction()))
        {
          // The position to delete travels in the "businessObject" extra; -1 means the extra was
          // absent and nothing is removed.
          final int index = intent.getIntExtra("businessObject", -1);
          if (index != -1)
          {
            imageLoadingUtils.removePicture(index);
          }
        }
        else if (TextUtils.equals(ADD_PHOTO_ACTION, intent.getAction()))
        {
          // Adding a photo goes through the permission check first instead of calling
          // selectPicture directly.
          ProfileEditFragmentPermissionsDispatcher.selectPictureWithPermissionCheck(ProfileEditFragment.this);
        }
        else if (TextUtils.equals(ROTATE_PHOTO_ACTION, intent.getAction()))
        {
          // The position to rotate is passed as received, -1 when the extra is absent.
          imageLoadingUtils.rotateImage(intent.getIntExtra("businessObject", -1));
        }
      }
    };
  }

  /**
   * Shows SpinnerItem labels, which are string resource ids, so the adapter sets text from the id
   * instead of relying on toString.
   */
  private final static class SpinnerAdapter<T extends SpinnerItem>
      extends ArrayAdapter<T>
  {

    public SpinnerAdapter(Context context, int resource)
    {
      super(context, resource);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId)
    {
      super(context, resource, textViewResourceId);
    }

    public SpinnerAdapter(Context context, int resource, T[] objects)
    {
      super(context, resource, objects);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects)
    {
      super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(Context context, int resource, List<T> objects)
    {
      super(context, resource, objects);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
    {
      super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new row is inflated on each call from the app's own simple_spinner_item layout, which
      // must contain a view with id title.
      final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      final View rowView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
      final TextView title = rowView.findViewById(R.id.title);
      final SpinnerItem item = getItem(position);
      title.setText(item.label);
      return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Drop-down rows use the platform one-line layout and its text1 view.
      final View rowView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
      final TextView text1 = rowView.findViewById(android.R.id.text1);
      final SpinnerItem item = getItem(position);
      text1.setText(item.label);
      return rowView;
    }

  }

  /**
   * Pairs a value with the string resource id shown for it; Serializable so items can be put into
   * a Bundle or Intent.
   */
  public final static class SpinnerItem<T>
      implements Serializable
  {

    public final T value;

    public final int label;

    public SpinnerItem(int label, T value)
    {
      this.label = label;
      this.value = value;
    }

  }


}
