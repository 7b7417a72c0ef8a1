/*
 * Gathers the before-job photos and the check-in answers, and hands them on when the host activity
 * asks. Photo paths arrive in onActivityResult and go into the two static lists, which every
 * instance shares and which outlive the view; onCreate empties them for a fresh screen. The
 * questions and answers are lists owned by the host StartJobBookingDetailsActivity, shown through
 * the adapter and read by sendAnswerOnline or saveAnswerOffline. saveImages empties imgList after
 * handing it to the service, so where photos are required isImages must be asked before saveImages
 * is called.
 */
package au.jallemex.app.fragment.bookingdetials.startJob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.StartJobBookingDetailsActivity;
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.adapter.bookingdetails.UpdateBookingQuestionsAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.models.ImageRequestObject;
import au.jallemex.app.service.UploadImageService;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Step two of starting a job (arguments "booking_id", "status", "is_before", "service_id"): the
 * photos taken before the job and the check-in questions of the start-job screen. The photos go to
 * the server through UploadImageService once the job is started.
 */
public class BeforePhotoBookingDetailsFragment extends Fragment {
    // The photos of the step, as paths and as taken; kept while the screen is shown.
    public static ArrayList<String> mUrls = new ArrayList<>();
    /**
     * Kept in step with mUrls: each returned path goes into both lists, here with an empty
     * comment, and saveImages clears both together. mUrls feeds the grid and imgList feeds the
     * upload.
     */
    public static ArrayList<ImageRequestObject> imgList = new ArrayList<>();

    public ProgressBar pb_done;
    public TextView tv_done;
    public UpdateBookingQuestionsAdapter updateBookingQuestionsAdapter;
    private GridView gv_photos;
    /**
     * Set once this instance has emptied the lists, so a later onCreate on the same instance with
     * no saved state keeps the photos; a new instance starts with it false.
     */
    private boolean listsReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new start-job screen starts without the last one's photos; coming back to this step keeps them.
        if (savedInstanceState == null && !listsReset) {
            listsReset = true;
            mUrls.clear();
            imgList.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_start_before_photo, container, false);
        gv_photos = view.findViewById(R.id.gv_photos);
        pb_done = view.findViewById(R.id.pb_done);
        tv_done = view.findViewById(R.id.tv_done);
        RecyclerView rvQuestion = view.findViewById(R.id.rvQuestion);
        // The adapter is built over mUrls itself, so photos already in the static list, including
        // ones from an earlier view of this step, show as soon as the view is made.
        gv_photos.setAdapter(new LocalPhotoViewAdapter(mUrls));
        StartJobBookingDetailsActivity activity = (StartJobBookingDetailsActivity) getActivity();
        rvQuestion.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares the activity's questions list, the same list saveAnswerOffline walks
        // for attachments.
        updateBookingQuestionsAdapter = new UpdateBookingQuestionsAdapter(activity, this, activity.questions);
        rvQuestion.setAdapter(updateBookingQuestionsAdapter);
        view.findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Annca(new AnncaConfiguration.Builder(getActivity(), 200).build(), false, false).launchCamera();
            }
        });
        return view;
    }

    /**
     * A photo taken (request 368): "file_path_arg", or the "images" picked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and a null intent skip the photo handling and
        // only reach the superclass.
        if (requestCode == 368 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("images");
            // A pick of several photos arrives as the "images" list; without it, a single
            // capture's path is read from "file_path_arg". Example: no "images" and
            // "file_path_arg" = "/a.jpg" gives one photo, and neither extra gives an empty list,
            // so nothing is added.
            if (images == null) {
                images = new ArrayList<>();
                if (data.getStringExtra("file_path_arg") != null)
                    images.add(data.getStringExtra("file_path_arg"));
            }
            for (String path : images) {
                mUrls.add(path);
                imgList.add(new ImageRequestObject(path, ""));
            }
            // The grid exists only after onCreateView; a result that arrives earlier still lands
            // in the static lists, and the grid shows them once the view is made.
            if (gv_photos != null)
                gv_photos.setAdapter(new LocalPhotoViewAdapter(mUrls));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Whether the step has its photos: some, when the user must add them.
     */
    public boolean isImages() {
        // Example: a user whose type does not require check-in photos gets true even with none,
        // while one who must upload gets false until imgList holds at least one photo.
        return !MainApplication.getLoginUser().isType_upload_photos_check_in() || !imgList.isEmpty();
    }

    /**
     * The check-in answers as the server takes them.
     */
    public JSONArray sendAnswerOnline() {
        return Utils.getAnswersToSave(((StartJobBookingDetailsActivity) getActivity()).updateBookingAnswerList);
    }

    /**
     * Keeps the check-in answers, and their photos, with the booking until they can be sent.
     */
    public void saveAnswerOffline() {
        StartJobBookingDetailsActivity activity = (StartJobBookingDetailsActivity) getActivity();
        int bookingId = getArguments().getInt("booking_id");
        Booking booking = Booking.getByID(bookingId);
        // Nothing is written when the booking is not in the local database or there are no
        // answers, so answers saved earlier stay as they were.
        if (booking == null || activity.updateBookingAnswerList.isEmpty())
            return;
        // The booking's earlier answers are deleted first, so saving again replaces them instead
        // of adding a second set.
        UpdateBookingAnswer.delete(bookingId);
        for (UpdateBookingAnswer answer : activity.updateBookingAnswerList) {
            answer.setBooking(booking);
            answer.save();
        }
        // Each attachment of each question becomes its own ImageOffline row, holding the
        // compressed file's path, the booking id and the question id.
        for (UpdateBookingQuestions question : activity.questions) {
            for (AnswerAttachment attachment : question.getAnswer_attachment()) {
                ImageOffline image = new ImageOffline();
                image.setImagePath(attachment.getCompressed_file());
                image.setBooking(bookingId);
                image.setQuestion_id(question.getId());
                image.save();
            }
        }
    }

    /**
     * Sends the step's photos to the booking through UploadImageService, as before-job photos of
     * the visit's service.
     */
    public void saveImages() {
        if (imgList.isEmpty())
            return;
        int bookingId = getArguments().getInt("booking_id");
        ArrayList<ImageRequestObjectBookingDetails> images = new ArrayList<>();
        for (ImageRequestObject photo : imgList) {
            ImageRequestObjectBookingDetails image = new ImageRequestObjectBookingDetails();
            image.setBookingId(String.valueOf(bookingId));
            // Every photo in one call gets the same service id and the same type. A missing
            // "is_before" argument reads as false, so those photos are marked "after".
            image.setService(getArguments().getInt("service_id"));
            image.setImageType(getArguments().getBoolean("is_before") ? "before" : "after");
            image.setComment(photo.getComment());
            image.setImageFile(photo.getImagePath());
            images.add(image);
        }
        Intent intent = new Intent(MainApplication.getContext(), UploadImageService.class);
        intent.putExtra("imgList", images);
        intent.putExtra("bookingID", bookingId);
        intent.putExtra("UploadImageLocation", 1);
        getActivity().startService(intent);
        // The lists are cleared only after startService, so a second call sends nothing, and
        // isImages turns false where photos are required.
        imgList.clear();
        mUrls.clear();
    }
}
