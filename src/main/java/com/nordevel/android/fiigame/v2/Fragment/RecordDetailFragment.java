/*
 * Shows the message thread of one problem record and lets the user reply with text or with a photo
 * picked from the gallery. The record comes from newInstance, or from the arguments when the
 * system re-creates the fragment. Each send or upload goes through API, and its success callback
 * calls reloadData, which fetches the thread into the static array API.problemMessages and
 * attaches a fresh MessageAdapter. The adapter keeps no copy of its own: it reads that shared
 * array on every count and bind.
 */
package com.nordevel.android.fiigame.v2.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.nordevel.android.fiigame.v2.Activity.ScreenshotActivity;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemMessage;
import com.nordevel.android.fiigame.v2.DataStructure.ProblemRecord;
import com.nordevel.android.fiigame.v2.R;
import com.nordevel.android.fiigame.v2.Tools.API;
import com.nordevel.android.fiigame.v2.Tools.APIHandler;
import com.nordevel.android.fiigame.v2.Tools.Utility;
import com.nordevel.android.fiigame.v2.View.ContentTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import trikita.log.Log;

public class RecordDetailFragment extends Fragment {

    private static final String TAG = RecordDetailFragment.class.getSimpleName();
    /**
     * Set directly by newInstance, or null after the system re-creates the fragment, in which case
     * onCreateView reads it back from the arguments; its recordId names the thread in every API
     * call below.
     */
    private ProblemRecord problemRecord;
    private EditText contentEditText;
    private ImageButton sendButton;
    private ImageButton photoButton;
    private RecyclerView recyclerView;
    private TextView titleTextView;

    /**
     * The record is kept in the arguments too, so a fragment re-created by the system shows it
     * again.
     */
    public static RecordDetailFragment newInstance(ProblemRecord problemRecord){
        RecordDetailFragment fragment= new RecordDetailFragment();
        // Stored directly as well, so the normal path uses the same object without reading it back
        // from the Bundle.
        fragment.problemRecord=problemRecord;
        Bundle arguments = new Bundle();
        arguments.putSerializable("problemRecord", problemRecord);
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Fragments need a public no-argument constructor so the system can re-create them; such an
     * instance starts with problemRecord null.
     */
    public RecordDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_record_detail, container, false);
        // Must run before the title is set and before any listener or reloadData can use
        // problemRecord.
        if (problemRecord == null)
            problemRecord = (ProblemRecord) getArguments().getSerializable("problemRecord");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        contentEditText=(EditText)view.findViewById(R.id.content_edittext);

        sendButton=(ImageButton)view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the field holds, an empty string included, as a new message on
                // this record.
                API.updateProblem(getContext(), contentEditText.getText().toString(), problemRecord.recordId, new APIHandler() {
                    @Override
                    public void callback() {
                        // A successful send reloads the thread so the new message appears;
                        // onFailed does nothing.
                        reloadData();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                // Cleared as soon as the request is issued, not in the callback, so the field
                // empties whether or not the send succeeds.
                contentEditText.setText("");
            }
        });

        photoButton=(ImageButton)view.findViewById(R.id.photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The request code is not checked in onActivityResult, which treats any OK result
                // as a picked image.
                startActivityForResult(intent, 1);
            }
        });

        titleTextView=(TextView)view.findViewById(R.id.title_textview);
        titleTextView.setText(problemRecord.title);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "resultCode = " +resultCode +", requestCode = " + requestCode);
        // A cancelled pick returns a code other than RESULT_OK and is ignored.
        if ( resultCode == Activity.RESULT_OK ) {
            // A picked item with no file path, such as a cloud photo, is not sent.
            String path = getPath(data.getData());
            if (path != null)
                postPhoto(new File(path));
        }
    }

    /**
     * Turns a picked content URI into a file path by reading the MediaStore DATA column; when the
     * query gives no cursor it falls back to the URI's own path, and a null URI gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {

            String[] projection = { MediaStore.Images.Media.DATA };
            // managedQuery leaves the cursor to be managed by the activity.
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; one picked item gives one row.
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else
                path = uri.getPath();
        }
        return path;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume covers first display and the return from the gallery picker or
        // the screenshot view.
        reloadData();
    }

    private void reloadData(){
        // A new adapter is set rather than the old one notified, so getItemCount runs again and
        // rebuilds isFirstDay for the new array.
        API.getProblemMessages(getContext(), problemRecord.recordId, new APIHandler() {
            @Override
            public void callback() {
                recyclerView.setAdapter(new MessageAdapter());
                // Jumps to the last index of the array; with 5 messages that is position 4.
                recyclerView.scrollToPosition(API.problemMessages.length-1);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Uploads the file as a message on this record; success reloads the thread, and onFailed does
     * nothing.
     */
    public void postPhoto(File file){
        API.postPhoto(getContext(), file, problemRecord.recordId, new APIHandler() {
            @Override
            public void callback() {
                reloadData();
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * Renders API.problemMessages by position; updateView builds each row, and isFirstDay, filled
     * in getItemCount, decides which rows show a date header.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView dateTextView;
            private ImageView iconImageView;
            private TextView nameTextView;
            private LinearLayout lastLayout;
            private LinearLayout contentLayout;
            public ViewHolder(View view) {
                super(view);
                dateTextView=(TextView)view.findViewById(R.id.date_textview);
                iconImageView=(ImageView)view.findViewById(R.id.icon_imageview);
                nameTextView=(TextView)view.findViewById(R.id.name_textview);
                contentLayout=(LinearLayout)view.findViewById(R.id.content_layout);
                lastLayout=(LinearLayout)view.findViewById(R.id.last_layout);
            }
            /**
             * Builds the row's dynamic children from scratch on every bind: text only goes in
             * lastLayout beside the time; with images, the text and all images but the last go in
             * contentLayout, and the last image sits beside the time.
             */
            public void updateView(int position){
                AQuery aq=new AQuery(getContext());
                ProblemMessage problemMessage=API.problemMessages[position];

                // Recycled holders still carry the views of their previous position, so both
                // layouts are emptied first.
                contentLayout.removeAllViews();
                lastLayout.removeAllViews();

                ContentTextView messageTextView=new ContentTextView(getContext());
                messageTextView.setMaxLines(10);
                messageTextView.setSingleLine(false);
                messageTextView.setTextColor(Color.BLACK);
                messageTextView.setGravity(Gravity.CENTER_VERTICAL);
                // With empty content the text view stays blank; it is only added to a layout
                // further down when content is non-empty.
                if(!problemMessage.content.equals("")){
                    messageTextView.setText(problemMessage.content);
                }

                TextView timeTextView=new TextView(getContext());
                timeTextView.setTextColor(Color.WHITE);
                timeTextView.setGravity(Gravity.BOTTOM);
                // The time label fills the row height and sits at the bottom, so it lines up with
                // the foot of the bubble or image next to it.
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity=Gravity.BOTTOM;
                // The time is always the first child, so lastLayout's direction picks its side:
                // RTL for isStaff rows puts it right of the bubble, LTR for the others puts it
                // left.
                lastLayout.addView(timeTextView, layoutParams);

                // One params object, with 5 dp side margins, serves the text and the images that
                // follow.
                layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity=Gravity.BOTTOM;
                int margin=(int)Utility.dpToPixel(getContext(), 5);
                layoutParams.setMargins(margin,0,margin,0);
                // With no previews and empty content, the whole lastLayout, time included, is
                // hidden; with no previews but some text, the bubble goes beside the time.
                if(problemMessage.previewUrls.length==0){
                    if(problemMessage.content.equals("")){
                        lastLayout.setVisibility(View.GONE);
                    }else{
                        lastLayout.setVisibility(View.VISIBLE);
                        lastLayout.addView(messageTextView, layoutParams);
                    }
                }else{
                    lastLayout.setVisibility(View.VISIBLE);
                    // Adds the horizontal side to BOTTOM: left for isStaff messages, right for the
                    // others.
                    layoutParams.gravity|=problemMessage.isStaff?Gravity.LEFT:Gravity.RIGHT;

                    if(!problemMessage.content.equals("")){
                        contentLayout.addView(messageTextView, layoutParams);
                    }

                    layoutParams.setMargins(margin,margin,margin,margin);
                    // Stops one short of the end: with 3 previews, indices 0 and 1 go to
                    // contentLayout and index 2 goes to lastLayout below. imageUrls is read at the
                    // same indices, so it must be at least as long as previewUrls.
                    for(int i=0; i<problemMessage.previewUrls.length-1; i++){
                        ImageView imageView=new ImageView(getContext());
                        Picasso.with(getContext()).load(problemMessage.previewUrls[i]).into(imageView);
                        contentLayout.addView(imageView, layoutParams);
                        imageView.setOnClickListener(imageListener);
                        // The tag holds the full-size URL that imageListener opens.
                        imageView.setTag(problemMessage.imageUrls[i]);
                    }

                    // the last image sits in lastLayout next to the time
                    ImageView imageView=new ImageView(getContext());
                    imageView.setOnClickListener(imageListener);
                    imageView.setTag(problemMessage.imageUrls[problemMessage.previewUrls.length-1]);
                    Picasso.with(getContext()).load(problemMessage.previewUrls[problemMessage.previewUrls.length-1]).into(imageView);
                    lastLayout.addView(imageView, layoutParams);

                }

                // Only the time of day is shown here; the day appears in the date header.
                SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("HH:mm");
                String dateStr=dateOnlyFormat.format(problemMessage.createTime);
                timeTextView.setText(dateStr);

                ImageOptions imageOptions = new ImageOptions();
                imageOptions.round= (int)Utility.dpToPixel(getContext(), 30);
                // isStaff rows show the sender name and icon and align left with one bubble
                // drawable; other rows hide both and align right with another.
                if(problemMessage.isStaff){
                    nameTextView.setVisibility(View.VISIBLE);
                    iconImageView.setVisibility(View.VISIBLE);
                    aq.id(nameTextView).text(problemMessage.senderName);
                    contentLayout.setGravity(Gravity.LEFT);
                    lastLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    lastLayout.setGravity(Gravity.LEFT|Gravity.BOTTOM);
                    messageTextView.setBackgroundResource(R.drawable.talk_b_2);
                }else{
                    iconImageView.setVisibility(View.GONE);
                    nameTextView.setVisibility(View.GONE);
                    contentLayout.setGravity(Gravity.RIGHT);
                    lastLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    lastLayout.setGravity(Gravity.RIGHT);
                    messageTextView.setBackgroundResource(R.drawable.talk_a_2);
                }
                // isFirstDay is filled in getItemCount, which the RecyclerView queries before it
                // binds rows.
                if(isFirstDay[position]){
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String date=df.format(problemMessage.createTime);
                    dateTextView.setText(date);
                    dateTextView.setVisibility(View.VISIBLE);
                }else{
                    dateTextView.setVisibility(View.GONE);
                }
            }
            private void addRule(View view, int id){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                params.addRule(id);
                view.setLayoutParams(params);
            }
            private void addRule(View view, int id, int anchor){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                params.addRule(id, anchor);
                view.setLayoutParams(params);
            }
        }

        /**
         * isFirstDay[i] is true when message i is the first one or falls on a different calendar
         * day from message i-1.
         */
        private boolean isFirstDay[];
        public MessageAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.message_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.updateView(position);
        }

        /**
         * Recomputes isFirstDay on every call. Example: Mon 09:00, Mon 18:00, Tue 08:00 gives
         * true, false, true, and the count 3.
         */
        @Override
        public int getItemCount() {
            Date lastDate=null;
            isFirstDay=new boolean[API.problemMessages.length];
            for(int i=0; i<API.problemMessages.length; i++){
                ProblemMessage problemMessage=API.problemMessages[i];
                // Only neighbours are compared, so if the array is not in time order the same date
                // header can appear more than once.
                isFirstDay[i]=lastDate==null?true:!compareDate(lastDate, problemMessage.createTime);
                lastDate=problemMessage.createTime;
            }
            return API.problemMessages.length;
        }
        /**
         * True when both dates share year and day of year in the default time zone; the time of
         * day is ignored.
         */
        private boolean compareDate(Date date1, Date date2) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            return cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR)
                    &&cal1.get(Calendar.DAY_OF_YEAR)==cal2.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Opens ScreenshotActivity on a one-element array holding the tapped image's full URL,
         * taken from its tag, starting at index 0.
         */
        private View.OnClickListener imageListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), ScreenshotActivity.class);
                String screenshots[] = {(String)view.getTag()};
                intent.putExtra("screenshots",screenshots);
                intent.putExtra("index",0);
                getContext().startActivity(intent);
            }
        };
    }
}
