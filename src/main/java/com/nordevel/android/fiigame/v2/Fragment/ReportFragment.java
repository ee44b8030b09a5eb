/*
 * Collects a new problem report: a category and subcategory from API.problemCategories, an email
 * prefilled from API.userInfo, an app name, a description and one picked image. The spinner
 * listeners keep selectSubCategory current and show or hide the app name and content fields by
 * that subcategory's flags. Send asks for confirmation, then calls API.postProblem with the
 * current inputs. On success a host ProblemActivity opened in report mode finishes; otherwise the
 * form is backed out of and a RecordDetailFragment for API.problemRecord replaces it. The host is
 * cast to ProblemActivity both on view creation and on success.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.nordevel.android.fiigame.v2.Activity.ProblemActivity;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemCategory;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemSubcategory;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.Utility;

import java.io.File;
import java.util.ArrayList;

import trikita.log.Log;

public class ReportFragment extends Fragment {

    private static final String TAG = ReportFragment.class.getSimpleName();
    private ImageView iconImageView;
    private EditText emailEditText;

    private Spinner categorySpinner;
    private LinearLayout subcategoryLayout;
    private Spinner subcategorySpinner;
    private LinearLayout contentLayout;
    private EditText contentEditText;
    private LinearLayout imageLayout;
    private ImageButton uploadButton;
    private Button sendButton;

    private EditText appNameEditText;
    private LinearLayout appNameLayout;

    /**
     * Set only by the spinner listeners; the spinners' first selection event fills them, and
     * sending reads selectSubCategory.subcategoryId.
     */
    private ProblemCategory selectCategory;
    private ProblemSubcategory selectSubCategory;
    /**
     * Stays -1 unless the host is in report mode and supplies its own id; it is passed to
     * postProblem as is.
     */
    private int currentId=-1;
    /**
     * Null until an image is picked, and then passed to postProblem as is; a new pick replaces the
     * previous file.
     */
    private File uploadFile;

    public static ReportFragment newInstance(){
        ReportFragment fragment= new ReportFragment();
        return fragment;
    }
    public ReportFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_report, container, false);

        iconImageView=(ImageView)view.findViewById(R.id.icon_imageview);
        emailEditText=(EditText)view.findViewById(R.id.email_edittext);

        categorySpinner=(Spinner)view.findViewById(R.id.category_spinner);
        subcategoryLayout=(LinearLayout)view.findViewById(R.id.subcategory_layout);
        subcategorySpinner=(Spinner)view.findViewById(R.id.subcategory_spinner);
        appNameLayout=(LinearLayout)view.findViewById(R.id.appname_layout);
        appNameEditText=(EditText)view.findViewById(R.id.appname_edittext);
        contentLayout=(LinearLayout)view.findViewById(R.id.content_layout);
        contentEditText=(EditText)view.findViewById(R.id.content_edittext);
        imageLayout=(LinearLayout)view.findViewById(R.id.image_layout);
        uploadButton=(ImageButton)view.findViewById(R.id.upload_button);
        sendButton=(Button)view.findViewById(R.id.send_button);


        // In report mode the host supplies the app name and id for this report.
        ProblemActivity activity=(ProblemActivity) getActivity();
        if(activity.isReport){
            appNameEditText.setText(activity.appName);
            currentId=activity.currentId;
        }

        // Prefilled from the stored user info; the user may edit it before sending.
        emailEditText.setText(API.userInfo.email);

        ImageOptions imageOptions = new ImageOptions();
        imageOptions.round= (int)Utility.dpToPixel(getContext(), (int)Utility.dpToPixel(getContext(), 40));
        AQuery aq=new AQuery(getContext());
        aq.id(iconImageView).image(API.userInfo.image, imageOptions);

        //spinner init
        ArrayList<String> list = new ArrayList<String>();
        // Names are added in array order, so spinner position i is index i in
        // API.problemCategories, which the listener relies on.
        for(ProblemCategory category : API.problemCategories){
            list.add(category.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, list);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectCategory=API.problemCategories[i];
                // The first subcategory is the default, so selectSubCategory has a value even when
                // its spinner is hidden. Each category therefore needs at least one subcategory,
                // and one whose name is the string "null" marks a category shown without a
                // subcategory choice.
                selectSubCategory=selectCategory.problemSubcategories[0];
                if(!selectCategory.problemSubcategories[0].name.equals("null")){
                    subcategoryLayout.setVisibility(View.VISIBLE);
                    ArrayList<String> list = new ArrayList<String>();
                    for(ProblemSubcategory subcategory:API.problemCategories[i].problemSubcategories){
                        list.add(subcategory.name);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_dropdown_item, list);
                    // The list follows selectCategory's array order, so the position in the
                    // listener below indexes that same array.
                    subcategorySpinner.setAdapter(adapter);
                }else{
                    subcategoryLayout.setVisibility(View.GONE);
                }

                // A flag of 1 shows the field; any other value hides it.
                appNameLayout.setVisibility(selectSubCategory.appNameRequired==1?View.VISIBLE:View.GONE);
                contentLayout.setVisibility(selectSubCategory.contentRequired==1?View.VISIBLE:View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectSubCategory=selectCategory.problemSubcategories[i];
                appNameLayout.setVisibility(selectSubCategory.appNameRequired==1?View.VISIBLE:View.GONE);
                contentLayout.setVisibility(selectSubCategory.contentRequired==1?View.VISIBLE:View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog dialog=new AlertDialog.Builder(getContext())
                        .setTitle("確定回報此問題嗎？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // All inputs are read when the user confirms, including the text
                                // of fields that are hidden.
                                API.postProblem(getContext(), selectSubCategory.subcategoryId, appNameEditText.getText().toString(), currentId, emailEditText.getText().toString(), contentEditText.getText().toString(), uploadFile, new APIHandler() {
                                    @Override
                                    public void callback() {
                                        // In report mode the whole activity closes; otherwise back
                                        // is pressed and then a RecordDetailFragment for whatever
                                        // API.problemRecord holds replaces main_layout, with a
                                        // back stack entry and fades.
                                        ProblemActivity activity=((ProblemActivity)getActivity());
                                        if(activity.isReport){
                                            activity.finish();
                                        }else{
                                            getActivity().onBackPressed();
                                            getFragmentManager().beginTransaction()
                                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                                            android.R.anim.fade_in, android.R.anim.fade_out)
                                                    .replace(R.id.main_layout, RecordDetailFragment.newInstance(API.problemRecord))
                                                    .addToBackStack(null).commit();
                                        }
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                                // Cleared right after the request is issued, not in the callback,
                                // so both fields empty whatever the result.
                                appNameEditText.setText("");
                                contentEditText.setText("");
                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .create();
                // Only the buttons or Back close the dialog; a touch outside does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "resultCode = " +resultCode +", requestCode = " + requestCode);
        if ( resultCode == Activity.RESULT_OK ) {
            Bitmap bitmap= BitmapFactory.decodeFile(getPath(data.getData()));
            // A picked item with no readable file, such as a cloud photo, is not attached.
            if (bitmap == null)
                return;
            // Scales to a width of 512 and keeps the aspect ratio: 1024x768 becomes 512x384.
            int height = (int)(bitmap.getHeight() * (512d/bitmap.getWidth()));
            Bitmap scaledBM = Bitmap.createScaledBitmap(bitmap, 512, height, true);
            // The scaled bitmap is only a preview on the button; the original file is what is
            // uploaded.
            uploadButton.setImageBitmap(scaledBM);
            // Resolves the same URI a second time to keep the file for the report.
            uploadFile=new File(getPath(data.getData()));
        }
    }

    /**
     * Same lookup as the record screen: the MediaStore DATA column, else the URI's own path, and
     * null for a null URI.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {

            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else
                path = uri.getPath();
        }
        return path;
    }
}
