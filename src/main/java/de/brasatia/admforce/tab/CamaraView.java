/*
 * Takes one photo through an external camera app for a field named by the "identifier" extra and
 * stores the generated file name on the visit protocol. onCreate picks a branch value and the
 * identifier and puts them in static fields. It then calls getOutputMediaFile, which builds the
 * file name from them and stores it in the static filename. onActivityResult later reads that same
 * static filename, so the name must be generated before the capture starts. The statics outlive
 * each instance, so a launch without the extra reuses the previous identifier.
 */
package de.brasatia.admforce.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Activity that launches an external camera app for one photo and records the resulting file name
 * on the visit protocol. It finishes after that single result, or at once when no camera app is
 * there.
 */
public class CamaraView extends Activity {
    /**
     * Target of the capture; it is only set when a new capture starts, not when the activity is
     * recreated.
     */
    private Uri fileUri;
    /**
     * Passed to startActivityForResult; onActivityResult reacts to the result code without
     * comparing this value.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;


    /**
     * Type selectors for getOutputMediaFile; only MEDIA_TYPE_IMAGE is requested here.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;


    /**
     * Static so the static file helpers can read them, and so the value survives recreation while
     * the camera app is in front.
     */
    private static String identifier = "visit";
    private static String filename = "";
    private static int count = 1;
    private static String branche_number = "";

    private MainModel mainModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Kamera");
        setContentView(R.layout.main);


        // The application object is the shared MainModel that holds the current visit protocol.
        mainModel = (MainModel) getApplicationContext();



        // Fallback chain for the branch part of the file name: the branch number, then the base
        // branch number, then the numeric branch id as text, then a random 0 to 99999. Example:
        // empty number and base number with id 42 give "42".
        branche_number = mainModel.getVisitprotocoll().getBranche_number();
        if(branche_number.equals("")){
            branche_number = mainModel.getVisitprotocoll().getBase_branche_number();
        }
        if(branche_number.equals("")){
            branche_number = String.valueOf(mainModel.getVisitprotocoll().getBranche_id());
        }
        if(branche_number.equals("")){
            Random r = new Random();
            int i1 = r.nextInt(100000);
            branche_number = String.valueOf(i1);
        }




        // The identifier both selects the protocol field in onActivityResult and becomes part of
        // the file name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String photoIdentify = extras.getString("identifier");
            if(photoIdentify != null){
                identifier = photoIdentify;
            }
        }

        // Recreated while the camera app is in front: its result comes to this instance for the
        // capture and file name already started, so no second capture starts.
        if (savedInstanceState != null) {
            return;
        }

        // create Intent to take a picture and return control to the calling application
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if(Build.VERSION.SDK_INT < 24){

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        }else{
            //Build FileProvider URL from File
            File newFile = new File(fileUri.getPath());
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }


        // Lets the camera app use the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // start the image capture Intent
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            finish();
        }

    }


    @Override
    public void onResume(){
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than a cancel counts as a taken photo. The name stored earlier is
        // written to the field that matches the identifier. An identifier not listed here records
        // nothing, but the activity still finishes.
        if (resultCode != RESULT_CANCELED) {

            if(identifier.equals("hot_spot_poster_photo_after")){
                mainModel.getVisitprotocoll().setHot_spot_poster_photo_after(filename);
            }else if(identifier.equals("hot_spot_poster_photo_before")){
                mainModel.getVisitprotocoll().setHot_spot_poster_photo_before(filename);
            }else if(identifier.equals("photo_inside")){
                mainModel.getVisitprotocoll().setPhoto_inside(filename);
            }else if(identifier.equals("photo_outside")){
                mainModel.getVisitprotocoll().setPhoto_outside(filename);
            }else if(identifier.equals("poster1_inside_photo")){
                mainModel.getVisitprotocoll().setPoster1_inside_photo(filename);
            }else if(identifier.equals("poster2_inside_photo")){
                mainModel.getVisitprotocoll().setPoster2_inside_photo(filename);
            }else if(identifier.equals("poster3_inside_photo")){
                mainModel.getVisitprotocoll().setPoster3_inside_photo(filename);
            }else if(identifier.equals("poster1_outside_photo")){
                mainModel.getVisitprotocoll().setPoster1_outside_photo(filename);
            }else if(identifier.equals("poster2_outside_photo")){
                mainModel.getVisitprotocoll().setPoster2_outside_photo(filename);
            }else if(identifier.equals("poster3_outside_photo")){
                mainModel.getVisitprotocoll().setPoster3_outside_photo(filename);
            }else if(identifier.equals("special_promo_made_photo")){
                mainModel.getVisitprotocoll().setSpecial_promo_made_photo(filename);
            }else if(identifier.equals("button_wrong_branding_photo_1")){
                mainModel.getVisitprotocoll().setWrong_branding_photo_1(filename);
            }else if(identifier.equals("button_wrong_branding_photo_2")){
                mainModel.getVisitprotocoll().setWrong_branding_photo_2(filename);
            }else if(identifier.equals("button_wrong_branding_photo_3")){
                mainModel.getVisitprotocoll().setWrong_branding_photo_3(filename);
            } else if (identifier.equals("ortel_display")) {
                mainModel.getVisitprotocoll().setOrtel_display_photo(filename);
            }




        }
        finish();
    }

    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Creates the image directory when it is absent and returns a File that does not exist yet. As
     * a side effect it sets the static filename, which onActivityResult later records. Example:
     * branch "17" and identifier "photo_inside" give "IMG_17_photo_inside_<yyyyMMdd-HHmmss>.jpg".
     * A type other than the two constants returns null and leaves filename unchanged.
     */
    private static File getOutputMediaFile(int type) {

        String dir = MainModel.PATH + MainModel.IMAGE_DIRECTORY;

        File mediaStorageDir = new File(dir);
        if (!(mediaStorageDir.exists() && mediaStorageDir.isDirectory())) {
            Log.d("MyCameraApp", "failed to create directory");
            mediaStorageDir.mkdirs();

        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            filename = "IMG_" + branche_number + "_" + identifier + "_" + timeStamp + ".jpg";

            mediaFile = new File(dir + File.separator + filename);
        } else if(type == MEDIA_TYPE_VIDEO) {
            filename = "VID_" + branche_number + "_" + identifier + "_" + timeStamp + ".mp4";

            mediaFile = new File(dir + File.separator + filename);
        }
        return mediaFile;
    }

}
