/*
 * Lets an activity or fragment get a picture as a Bitmap from a gallery picker, a camera app, or a
 * chooser offering both. Each open method first checks storage and camera permissions; if any are
 * missing, it requests them and returns without launching, so the caller must open again after the
 * grant. The caller passes the activity result to handleActivityResult, which decodes the image
 * and hands it to the listener. outputFileUri is state shared by openChooser, which sets it, and
 * handleActivityResult, which reads it.
 */
package com.mivevik.dearcar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.mivevik.dearcar.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageChooser {

	/**
	 * Request code for image from camera or gallery.
	 */
	public static final int IMAGE = 1123;

	/**
	 * Request code for storage and camera permissions.
	 */
	public static final int IMAGE_PERMISSION = 606;
	/**
	 * The activity used to start the image choosing intent.
	 */
	private Activity activity;

	/**
	 * This is null when the object is built from an Activity. When it is set, launches and
	 * permission requests go through the fragment instead of the activity.
	 */
	private Fragment fragment;

	/**
	 * The output uri used by camera image intent.
	 */
	private Uri outputFileUri;

	public ImageChooser(Activity activity) {
		this.activity = activity;
	}

	public ImageChooser(Fragment fragment) {
		this.activity = fragment.getActivity();
		this.fragment = fragment;
	}


	/**
	 * Returns true for every successful IMAGE result, even when no bitmap could be decoded. It
	 * returns false for other request codes or cancelled results, so the caller can handle those
	 * itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data, ContentResolver contentResolver, OnImageHandledListener imageHandledListener) {
		if(resultCode==Activity.RESULT_OK && requestCode==IMAGE) {
			// A null data intent counts as a camera result, so the file at outputFileUri is read
			// and data.getData() is never reached.
			boolean isCamera = true;
			if (data != null) {
				String action = data.getAction();
				isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				// A result with no uri, extras or action also counts as a camera result when a
				// capture file was prepared. A gallery pick that returns a content uri leaves
				// isCamera false and uses data.getData().
				isCamera = (isCamera || data.getData() == null && data.getExtras() == null && data.getAction() == null && outputFileUri != null);
			}
			Uri imageUri = isCamera ? outputFileUri : data.getData();
			Bitmap bitmap = null;
			if (imageUri != null) {
				bitmap = PictureUtils.getBitmapFromUri(imageUri,contentResolver);
			} else if (data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap == null) {
					Uri uri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);
					bitmap = PictureUtils.getBitmapFromUri(uri,contentResolver);
				}
			}
			if (bitmap != null && imageHandledListener != null) {
				imageHandledListener.onImageHandled(bitmap);
			}
			return true;
		}
		return false;
	}

	public void openChooser() {
		if (!arePermissionsGranted()) return;
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooserIntent = Intent.createChooser(galleryIntent, getActivity().getString(R.string.add_photo_title));
		// Add camera apps to the chooser, each writing its picture to outputFileUri.
		PackageManager packageManager = activity.getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// Camera output goes to a Photos folder at the root of external storage, which is
			// created if it is missing.
			File camFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Photos" + File.separator);
			boolean success = camFolder.exists();
			if (!success) {
				success = camFolder.mkdirs();
			}
			if (success) {
				// The timestamp has one-second resolution, so two opens within the same second
				// target the same file name.
				String imageName = "profile_picture_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
				// This is set before launching so handleActivityResult can find the capture. It
				// stays set after the call.
				outputFileUri = Uri.fromFile(new File(camFolder, imageName));
				List<Intent> cameraIntents = new ArrayList<>();
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
				// Each camera app gets its own explicit intent carrying the output uri, so each
				// one shows as a separate entry in the chooser next to the gallery options.
				for (ResolveInfo res : listCam) {
					String packageName = res.activityInfo.packageName;
					Intent intent = new Intent(captureIntent);
					intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					intent.setPackage(packageName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					cameraIntents.add(intent);
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
			} else {
				// If the folder cannot be made, the chooser opens with gallery entries only, and
				// outputFileUri keeps its earlier value.
				Toast.makeText(activity, "Could not access device storage", Toast.LENGTH_LONG).show();
			}
		}
		// Starting through the fragment sends the result to the fragment's onActivityResult with
		// IMAGE as the request code.
		if (fragment != null) {
			fragment.startActivityForResult(chooserIntent, IMAGE);
		} else {
			activity.startActivityForResult(chooserIntent, IMAGE);
		}
	}


	/**
	 * Open chooser image from gallery chooser dialog.
	 */
	public void openGallery() {
		if (!arePermissionsGranted()) return;
		// Start an activity for the user to pick an image.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// ACTION_PICK on the external images collection returns a content uri in data.getData(),
		// which handleActivityResult decodes.
		if (fragment != null) {
			fragment.startActivityForResult(pickIntent, IMAGE);
		} else {
			activity.startActivityForResult(pickIntent, IMAGE);
		}
	}

	/**
	 * Open the camera intent; the result is delivered to handleActivityResult.
	 */
	public void openCamera() {
		if (!arePermissionsGranted()) return;
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app handles image capture; in that case a dialog is
		// shown instead of starting the intent.
		if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
			if (fragment != null) {
				fragment.startActivityForResult(captureIntent, IMAGE);
			} else {
				activity.startActivityForResult(captureIntent, IMAGE);
			}
		} else {
			DialogUtils.showConfirmDialog("Take picture", "Fail to open device camera.", activity, "Ok", null);
		}
	}

	/**
	 * @return Are permissions granted, if not request them.
	 */
	private boolean arePermissionsGranted() {
		// Below Android 6.0 these permissions are granted at install time, so no check is made and
		// true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// All three permissions are requested even if only one is missing. The answer
				// arrives in onRequestPermissionsResult with code IMAGE_PERMISSION, on the
				// fragment when there is one.
				if (fragment == null) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, IMAGE_PERMISSION);
				} else {
					fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA}, IMAGE_PERMISSION);
				}
				return false;
			}
		}
		return true;
	}


	public Activity getActivity() {
		return activity;
	}

	/**
	 * handleActivityResult reads outputFileUri from this object, so a new instance must have it
	 * set back here before a camera result can find its file.
	 */
	public void setOutputFileUri(Uri outputFileUri) {
		this.outputFileUri = outputFileUri;
	}

	public Uri getOutputFileUri() {
		return outputFileUri;
	}

	/**
	 * onImageHandled is called only when a bitmap was decoded and a non-null listener was passed.
	 */
	public interface OnImageHandledListener {
		/**
		 * Invoked when an image has been extracted from the result of image chooser action (chooser/gallery/camera).
		 */
		void onImageHandled(Bitmap imageBitmap);
	}
}
