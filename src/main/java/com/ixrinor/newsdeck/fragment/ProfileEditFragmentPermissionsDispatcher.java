/*
 * Runs the fragment's selectPicture only once storage and camera permissions are held. The check
 * either calls it at once or asks the system. The fragment must then forward the permission result
 * to onRequestPermissionsResult, which calls it on grant or else picks one of two denial
 * callbacks.
 */
package com.ixrinor.newsdeck.fragment;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class ProfileEditFragmentPermissionsDispatcher {

  /**
   * The only request code matched in onRequestPermissionsResult; results with any other code are
   * ignored.
   */
  private static final int REQUEST_SELECTPICTURE = 0;

  private static final String[] PERMISSION_SELECTPICTURE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private ProfileEditFragmentPermissionsDispatcher() {
  }

  static void selectPictureWithPermissionCheck(ProfileEditFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SELECTPICTURE)) {
      target.selectPicture();
    } else {
      target.requestPermissions(PERMISSION_SELECTPICTURE, REQUEST_SELECTPICTURE);
    }
  }

  static void onRequestPermissionsResult(ProfileEditFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SELECTPICTURE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.selectPicture();
      } else {
        // When the system would show a rationale for none of the three permissions, the denial is
        // taken as permanent and the never-ask callback runs.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SELECTPICTURE)) {
          target.showNeverAskForReadExternalStorage();
        } else {
          target.showDeniedForReadExternalStorage();
        }
      }
      break;
      default:
      break;
    }
  }
}
